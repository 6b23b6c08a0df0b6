/*
 * Base vertical layout for home-screen sections: subclasses pass in a PackTheme, then call its
 * helpers to build themed text, give the section a panel background with padding, make the whole
 * section one clickable target, and append children with a top margin. Each helper reads colors
 * and fonts from the shared theme field and converts dp to pixels with the current display
 * density, so the theme is fixed at construction and used by every later call.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HomeSection extends LinearLayout {
    protected final PackTheme theme;

    public HomeSection(Context context, PackTheme theme) {
        super(context);
        this.theme = theme;
        setOrientation(VERTICAL);
    }

    protected TextView text(String value, float size, boolean bold) {
        return ThemedActionButton.label(getContext(), theme, value, size, bold);
    }

    protected TextView accent(String value, float size) {
        TextView text = text(value, size, true);
        text.setTextColor(theme.color("accent"));
        text.setLetterSpacing(0.07f);
        return text;
    }

    protected TextView muted(String value, float size) {
        TextView text = text(value, size, false);
        text.setTextColor(theme.color("muted"));
        return text;
    }

    protected void panel(boolean filled, boolean heroImage) {
        float density = getResources().getDisplayMetrics().density;
        setBackground(new ThemedPanel(theme, density, filled, false, heroImage));
        // Padding is reset here to 12 dp on every side, so a subclass that wants other padding
        // must call setPadding after panel, as HomeUpdates does.
        setPadding(dp(12), dp(12), dp(12), dp(12));
    }

    protected void actionable(String description, Runnable action) {
        setFocusable(true);
        setClickable(true);
        setContentDescription(description);
        // Clicks go straight to the runnable; a null action is only touched when the view is
        // tapped, not here.
        setOnClickListener(view -> action.run());
        float density = getResources().getDisplayMetrics().density;
        int accent = theme.color("accent");
        // The ripple keeps the accent's RGB and replaces its alpha with 0x22, about 13% opacity;
        // an accent of 0xFF3366CC becomes 0x223366CC.
        CompatRipple.apply(this, ColorStateList.valueOf((accent & 0x00ffffff) | 0x22000000),
                new ThemedPanel(theme, density, false, false, false));
    }

    protected TextView link(String title) {
        // Appends an arrow to the title, so "VIEW ALL" is shown as "VIEW ALL →", with a 30 dp
        // minimum height that callers may override.
        TextView text = UiStyle.action(getContext(), theme, title + " →");
        text.setMinHeight(dp(30));
        text.setGravity(Gravity.CENTER_VERTICAL);
        return text;
    }

    /**
     * Children always span the full width and wrap their height; topDp is in dp, not pixels.
     */
    protected void add(View child, int topDp) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topDp);
        addView(child, params);
    }

    protected int dp(float value) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 is 33 px, and 0.1 dp at density 1
        // rounds to 0.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
