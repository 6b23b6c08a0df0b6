/*
 * Draws a rounded card as an anti-aliased fill and border whose colours, stroke width and corner
 * radius are all read from PackTheme once, in the constructor. The shorter constructors pass false
 * for hero and tile. draw only fits the stored rectangle to the current bounds, so one instance
 * can be redrawn at any size without reading the theme again.
 */
package com.miretro.iconpack.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The rounded card behind panels, buttons and tiles. filled tints the card with the accent,
 * selected and hero draw an accent border, tile uses a smaller corner for grid cells.
 */
public final class ThemedPanel extends Drawable {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final RectF bounds = new RectF();

    public ThemedPanel(PackTheme theme, float density, boolean filled, boolean selected) {
        this(theme, density, filled, selected, false, false);
    }

    public ThemedPanel(PackTheme theme, float density, boolean filled, boolean selected, boolean hero) {
        this(theme, density, filled, selected, hero, false);
    }

    public ThemedPanel(PackTheme theme, float density, boolean filled, boolean selected, boolean hero, boolean tile) {
        int accent = theme.color("accent");
        fill.setColor(theme.color("surface"));
        // A filled card lays the accent at about 20% over the surface, so theme text stays readable.
        if(filled) fill.setColor(blend(theme.color("surface"), accent, 0.2f));
        border.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp for selected or hero cards and 1dp otherwise. At density 3 that is 6
        // px or 3 px.
        border.setStrokeWidth(density * (selected || hero ? 2 : 1));
        // Unselected borders use the muted colour's RGB at alpha 0x40, about 25%.
        border.setColor(selected || hero ? accent : (theme.color("muted") & 0x00ffffff) | 0x40000000);
        // The corner radius is 10dp for grid tiles and 16dp otherwise.
        radius = density * (tile ? 10 : 16);
    }

    /**
     * Mixes each RGB channel linearly and forces full opacity, which drops both inputs' alpha. For
     * example, base channel 0x20, over 0xF0 and amount 0.2 give 32 + (240 − 32) × 0.2 = 73.6,
     * which rounds to 74 (0x4A).
     */
    private static int blend(int base, int over, float amount) {
        int result = 0xff000000;
        for(int shift = 0; shift < 24; shift += 8) {
            int a = (base >> shift) & 0xff, b = (over >> shift) & 0xff;
            result |= Math.round(a + (b - a) * amount) << shift;
        }
        return result;
    }

    @Override public void draw(Canvas canvas) {
        // The stroke straddles the path, so the rectangle is inset by half the stroke width to
        // keep the outer edge of the border inside the bounds.
        float inset = border.getStrokeWidth() / 2;
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        // The fill is drawn first and the border second, so the border stays on top.
        canvas.drawRoundRect(bounds, radius, radius, fill);
        canvas.drawRoundRect(bounds, radius, radius, border);
    }

    @Override public void setAlpha(int alpha) { fill.setAlpha(alpha); border.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter filter) { fill.setColorFilter(filter); border.setColorFilter(filter); }
    /**
     * Reported as translucent even when the colours are opaque, because the rounded corners leave
     * the corners of the bounds undrawn.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
