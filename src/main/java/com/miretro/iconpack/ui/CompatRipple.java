package com.miretro.iconpack.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/** A touch ripple over a view, bounded by mask. */
public final class CompatRipple {
    private CompatRipple() {}

    public static void apply(View view, ColorStateList color, Drawable mask) {
        view.setForeground(new RippleDrawable(color, null, mask));
    }
}
