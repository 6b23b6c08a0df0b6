/*
 * Draws a solid circle in the theme's accent colour, centred in the view, and keeps the view out
 * of the accessibility tree.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A drawn stand-in for watch art: a solid accent dial. */
public final class WatchDialCue extends View {
    private final Paint dial = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WatchDialCue(Context context, PackTheme theme) {
        super(context);
        dial.setColor(theme.color("accent"));
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override protected void onDraw(Canvas canvas) {
        // The radius is 45% of the shorter side, so a 200×120 view gets a 54 px radius and the
        // circle never touches the edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) * 0.45f, dial);
    }
}
