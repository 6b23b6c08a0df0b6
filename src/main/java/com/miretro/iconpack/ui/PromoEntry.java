/*
 * Builds a clickable promo card whose art, panel style and tags depend on whether it advertises
 * watch faces or icon packs. A top row holds artwork, taken from the promo's images or a fallback
 * cue, next to a right-aligned accent category; below it sit the title, a flexible spacer and an
 * "EXPLORE →" call to action. The whole card is announced as one button: its children are hidden
 * from accessibility and a click runs the given action.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class PromoEntry extends LinearLayout {
    public PromoEntry(Context context, PackTheme theme, JSONObject promo, boolean watch, Runnable action) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(dp(12), dp(12), dp(12), dp(12));
        setGravity(Gravity.TOP);
        float density = getResources().getDisplayMetrics().density;
        // watch is passed in the slot HomeSection.panel uses for filled, so watch cards get the
        // filled panel.
        setBackground(new ThemedPanel(theme, density, watch, false, false));
        int accent = theme.color("accent");
        // Ripple alpha 0x33, about 20%, is stronger than HomeSection's 0x22; the accent's RGB is
        // kept.
        CompatRipple.apply(this, ColorStateList.valueOf((accent & 0x00ffffff) | 0x33000000),
                new ThemedPanel(theme, density, false, false, false));

        LinearLayout visualRow = new LinearLayout(context);
        visualRow.setGravity(Gravity.CENTER_VERTICAL);
        // With no images, watch cards show a WatchDialCue and others a Glyph labelled ICONS; with
        // images, PackIconPreview gets 1 for watch and 2 otherwise.
        View art = promo.optJSONArray("images") == null || promo.optJSONArray("images").length() == 0
                ? watch ? new WatchDialCue(context, theme) : new Glyph(context, theme, "ICONS")
                : new PackIconPreview(context, promo.optJSONArray("images"), watch ? 1 : 2);
        if (watch) {
            visualRow.setTag("watch_visual_row");
            art.setTag("watch_visual");
        }
        // Art is 54 dp wide for watch cards and 68 dp otherwise, both 52 dp high to match the row.
        visualRow.addView(art, new LayoutParams(dp(watch ? 54 : 68), dp(52)));
        TextView category = ThemedActionButton.label(context, theme,
                promo.optString("category"), 8, true);
        category.setTextColor(theme.color("accent"));
        // End gravity with weight 1 pushes the category text to the far side of the row.
        category.setGravity(Gravity.END);
        category.setLetterSpacing(0.05f);
        visualRow.addView(category, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(visualRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(52)));

        // The default title applies only when the key is missing or null; a present empty string
        // stays empty.
        String title = promo.optString("title",
                watch ? "EXPLORE WATCH FACES" : "FIND YOUR NEXT ICON PACK");
        TextView titleView = UiStyle.text(context, theme, title, UiStyle.Role.CARD);
        // Two minimum lines keep the card the same height whether the title takes one line or two.
        titleView.setMinLines(2);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(8);
        addView(titleView, titleParams);

        View spacer = new View(context);
        // Zero height with weight 1 absorbs any extra height, pinning the call to action to the
        // bottom when the card is taller than its content.
        addView(spacer, new LayoutParams(1, 0, 1));
        TextView cta = UiStyle.action(context, theme, "EXPLORE →");
        cta.setMinHeight(dp(28));
        LayoutParams ctaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ctaParams.topMargin = dp(4);
        addView(cta, ctaParams);

        setMinimumHeight(dp(94));
        setFocusable(true);
        setClickable(true);
        setContentDescription(title + ". Explore");
        setTag(watch ? "promo_watch_faces" : "promo_icon_packs");
        // Children are hidden from accessibility so screen readers announce only the card's
        // description, "title. Explore".
        for (int index = 0; index < getChildCount(); index++)
            getChildAt(index).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        setOnClickListener(current -> action.run());
    }

    /**
     * Reported as a Button so accessibility services treat the card as a single button.
     */
    @Override public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    /**
     * Same rounding as HomeSection.dp, since this card does not extend HomeSection.
     */
    private int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }
}
