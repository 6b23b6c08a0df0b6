package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A drawn stand-in for missing art: an accent rounded square with the kind's first letter. */
public final class Glyph extends View {
    private final Paint shape = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String initial;

    public Glyph(Context context, PackTheme theme, String kind) {
        super(context);
        shape.setColor(theme.color("accent"));
        letter.setColor(theme.color("background"));
        letter.setTypeface(theme.font(true));
        letter.setTextAlign(Paint.Align.CENTER);
        initial = kind.isEmpty() ? "" : kind.substring(0, 1);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        canvas.drawRoundRect(left, top, left + size, top + size, size / 4, size / 4, shape);
        letter.setTextSize(size / 2);
        canvas.drawText(initial, getWidth() / 2f, getHeight() / 2f - (letter.ascent() + letter.descent()) / 2, letter);
    }
}
