/*
 * Builds the tappable "What's New" card: a small preview icon, a title over a one-line summary of
 * the latest release, and a "VIEW UPDATES" link, all in one row. The summary comes from config,
 * from the first entry of "updates" if that array is non-empty, otherwise from the "releaseNotes"
 * object. The same summary text feeds the card's spoken description before the whole card is wired
 * to openUpdates.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeUpdates extends HomeSection {
    public HomeUpdates(Context context, PackTheme theme, JSONObject config, Runnable openUpdates) {
        super(context, theme);
        panel(false, false);
        // Overrides the 12 dp padding that panel just set, trimming top and bottom to 8 dp.
        setPadding(dp(12), dp(8), dp(12), dp(8));
        setMinimumHeight(dp(56));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout copy = new LinearLayout(context);
        copy.setOrientation(VERTICAL);

        TextView title = UiStyle.text(context, theme, "WHAT'S NEW", UiStyle.Role.CARD);
        copy.addView(title);
        JSONArray updates = config.optJSONArray("updates");
        // An empty or missing updates array falls back to releaseNotes; if that is also missing,
        // latest stays null.
        JSONObject latest = updates != null && updates.length() > 0
                ? updates.optJSONObject(0) : config.optJSONObject("releaseNotes");
        // A present latest with no summary yields an empty string here, which the counts below or
        // the final fallback then fill.
        String summary = latest == null ? "No release notes yet." : latest.optString("summary", "").trim();
        if (latest != null) {
            ArrayList<String> parts = new ArrayList<>();
            String[] keys = {"newIcons", "updatedIcons", "wallpapers", "widgets"};
            String[] labels = {"new icons", "updated icons", "wallpapers", "widgets"};
            for (int index = 0; index < keys.length; index++)
                if (!latest.isNull(keys[index]) && latest.optInt(keys[index], -1) >= 0)
                    parts.add(latest.optInt(keys[index]) + " " + labels[index]);
            if (summary.isEmpty() && !parts.isEmpty()) summary = String.join(" · ", parts);
        }
        // Covers a latest object that has neither a summary nor any usable count.
        if (summary.isEmpty()) summary = "No release notes yet.";
        TextView body = UiStyle.text(context, theme, summary, UiStyle.Role.SECONDARY);
        // Kept to one line, cut with an ellipsis at the end.
        body.setMaxLines(1);
        body.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = dp(4);
        copy.addView(body, bodyParams);
        // config is expected to hold a panelPreviews object, since the result of optJSONObject is
        // used directly.
        row.addView(new PackIconPreview(context, config.optJSONObject("panelPreviews")
                .optJSONArray("UPDATES"), 1), new LayoutParams(dp(42), dp(42)));
        // Zero width with weight 1 lets the text column take whatever the icon and the link leave,
        // so a long summary is ellipsized instead of pushing the link off the row.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.setMarginStart(dp(8));
        textParams.setMarginEnd(dp(8));
        row.addView(copy, textParams);
        TextView action = link("VIEW UPDATES");
        // Drops the 30 dp minimum that link sets so the link does not force the compact row
        // taller.
        action.setMinHeight(0);
        row.addView(action);
        addView(row);
        // Called last, once the final summary is known, so the spoken description matches the
        // shown text.
        actionable("What's New. " + summary + " View updates", openUpdates);
    }
}
