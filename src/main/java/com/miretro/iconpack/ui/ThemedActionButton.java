/*
 * Builds a themed, elevated card used as a button: a top row with icon previews (or, for the
 * WALLPAPERS kind, a glyph) plus a trailing arrow, then a bold one-line heading and a muted detail
 * line. The card is one accessible button whose description joins heading and detail, and a click
 * runs the given action. The static label helper makes the plain themed TextViews that HomeSection
 * and PromoEntry also use.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

public final class ThemedActionButton extends LinearLayout {
    public ThemedActionButton(
            Context context, PackTheme theme, String kind, JSONArray previews,
            String heading, String detail, boolean filled, Runnable action)
    {
        super(context); float density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL); setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(14), dp(12), dp(14), dp(12));
        setBackground(new ThemedPanel(theme, density, filled, false));
        // The ripple keeps the accent's RGB at alpha 0x33, so 0xFF112233 becomes 0x33112233.
        CompatRipple.apply(this, ColorStateList.valueOf((theme.color("accent") & 0xffffff) | 0x33000000),
                new ThemedPanel(theme, density, false, false));
        // The theme's elevation number is taken as dp and rounded to pixels.
        setElevation(dp(theme.number("elevation")));
        // Shadow color setters exist only on API 28 and up, so older devices keep the default
        // shadow.
        if (Build.VERSION.SDK_INT >= 28) setOutlineAmbientShadowColor(theme.color("shadow"));
        if (Build.VERSION.SDK_INT >= 28) setOutlineSpotShadowColor(theme.color("shadow"));

        LinearLayout topRow = new LinearLayout(context);
        topRow.setGravity(Gravity.CENTER_VERTICAL);
        // Non-empty previews fill the row ahead of the arrow at weight 1, with PackIconPreview
        // given 3.
        if (previews != null && previews.length() > 0) {
            topRow.addView(new PackIconPreview(context, previews, 3),
                    new LinearLayout.LayoutParams(0, dp(42), 1));
        } else {
            // Without previews, only WALLPAPERS adds a 29 dp glyph plus a weighted spacer that
            // pushes the arrow to the end; other kinds leave the arrow alone at the start of the
            // row.
            if ("WALLPAPERS".equals(kind)) topRow.addView(
                    new Glyph(context, theme, kind),
                    new LinearLayout.LayoutParams(dp(29), dp(29)));
            if ("WALLPAPERS".equals(kind)) topRow.addView(new View(context),
                    new LinearLayout.LayoutParams(0, 1, 1));
        }
        TextView arrow = ThemedActionButton.label(context, theme, "\u2197", 19, false);
        arrow.setTextColor(theme.color("muted")); topRow.addView(arrow);
        // The top row is a fixed 42 dp high, the same height as the previews.
        addView(topRow,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(42)));

        TextView title = ThemedActionButton.label(context, theme, heading, 17, true);
        title.setLetterSpacing(theme.number("labelTracking"));
        // Kept to one line; CompatText.autoSize gets 14 and 17 as bounds around the 17 starting
        // size.
        title.setMaxLines(1); CompatText.autoSize(title, 14, 17); LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); titleParams.topMargin = dp(3);
        addView(title, titleParams);
        TextView subtitle = ThemedActionButton.label(context, theme, detail, 11, false);
        subtitle.setTextColor(theme.color("muted")); addView(subtitle);
        setFocusable(true); setClickable(true);
        // Reads "heading. detail"; the children are hidden below so only this description is
        // announced.
        setContentDescription(heading + ". " + detail);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        for (int index = 0; index < getChildCount(); index++)
            getChildAt(index).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        setOnClickListener(view -> action.run());
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    /**
     * Makes a plain TextView in the theme's text color with its regular or bold font. size is in
     * sp, the TextView default unit, and font padding is off so the text box hugs the glyphs.
     */
    public static TextView label(
            Context context, PackTheme theme, String value,
            float size, boolean bold)
    {
        TextView text = new TextView(context); text.setText(value);
        text.setTextSize(size); text.setTextColor(theme.color("text"));
        text.setTypeface(theme.font(bold));
        text.setIncludeFontPadding(false); return text;
    }
}
