/*
 * Builds the top hero banner of the home screen from config: an eyebrow line, the upper-cased pack
 * name, a fixed "ICON PACK" kicker, an optional subtitle, an italic footer line, and the app icon
 * image on the right. The text sits in a weighted column beside a fixed-size preview, and the
 * banner is not clickable.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PackHero extends HomeSection {
    public PackHero(Context context, PackTheme theme, JSONObject config) {
        super(context, theme);
        setTag("home_hero");
        float density = getResources().getDisplayMetrics().density;
        // The inset keeps the panel drawable off the bottom 8 dp of the view, so the card ends
        // above the view's edge.
        setBackground(new InsetDrawable(
                new ThemedPanel(theme, density, false, false, false),
                0, 0, 0, dp(8)));
        // The 18 dp bottom padding includes that 8 dp inset, leaving about 10 dp of panel below
        // the content.
        setPadding(dp(12), dp(10), dp(12), dp(18));
        // Falls back to publisher when heroEyebrow is missing; if both are absent, optString gives
        // an empty string and an empty eyebrow line.
        TextView eyebrow = muted(config.optString("heroEyebrow",
                config.optString("publisher")), 8);
        eyebrow.setLetterSpacing(0.16f);
        addView(eyebrow);

        LinearLayout headline = new LinearLayout(context);
        headline.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout copy = new LinearLayout(context);
        copy.setOrientation(VERTICAL);
        // Upper-cases with Locale.ROOT so the result does not change with the device language.
        TextView pack = text(config.optString("displayName").toUpperCase(java.util.Locale.ROOT), 42, true);
        pack.setMaxLines(1);
        // Kept to one line; CompatText.autoSize gets 24 and 42 as bounds, matching the 42 starting
        // size.
        CompatText.autoSize(pack, 24, 42);
        copy.addView(pack);
        TextView kicker = accent("ICON PACK", 18);
        kicker.setLetterSpacing(0.16f);
        copy.addView(kicker);
        String subtitle = config.optString("subtitle");
        // An empty subtitle is skipped entirely, so no blank line or 10 dp gap appears.
        if (!subtitle.isEmpty()) {
            TextView lead = muted(subtitle, 12);
            LayoutParams leadParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            leadParams.topMargin = dp(10);
            copy.addView(lead, leadParams);
        }
        // heroFooter has no such check, so a missing value still adds an empty line with its 10 dp
        // margin.
        TextView meta = muted(config.optString("heroFooter"), 12);
        meta.setTypeface(android.graphics.Typeface.create(theme.font(false),
                android.graphics.Typeface.ITALIC));
        LayoutParams metaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        metaParams.topMargin = dp(10);
        copy.addView(meta, metaParams);
        headline.addView(copy, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The preview box is fixed at 158 by 148 dp; the text column at weight 1 takes the
        // remaining width.
        headline.addView(new PackIconPreview(context, new JSONArray()
                .put(config.optString("applicationIconImage")), 1),
                new LayoutParams(dp(158), dp(148)));
        addView(headline);
    }
}
