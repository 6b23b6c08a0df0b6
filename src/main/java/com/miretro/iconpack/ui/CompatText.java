package com.miretro.iconpack.ui;

import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

/** Shrinks text to fit its view, where the platform can (API 26 on). */
public final class CompatText {
    private CompatText() {}

    public static void autoSize(TextView text, int minSp, int maxSp) {
        if(Build.VERSION.SDK_INT >= 26)
            text.setAutoSizeTextTypeUniformWithConfiguration(minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_SP);
    }
}
