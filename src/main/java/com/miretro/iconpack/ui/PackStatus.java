/*
 * A single muted text line summarizing the pack: the icon count when valid, the app version from
 * BuildConfig marked as a preview, and the last update text when present, joined by slashes. The
 * version part is always added, so the line is never empty; with 1500 icons and no lastUpdate it
 * reads "1,500 icons   /   v" plus the version and " · Preview" under English formatting.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.widget.TextView;

import com.miretro.iconpack.BuildConfig;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public final class PackStatus extends TextView {
    public PackStatus(Context context, PackTheme theme, JSONObject stats) {
        super(context);
        ArrayList<String> parts = new ArrayList<>();
        if (!stats.isNull("iconCount") && stats.optInt("iconCount", -1) >= 0)
            parts.add(NumberFormat.getIntegerInstance().format(stats.optInt("iconCount")) + " icons");
        parts.add("v" + BuildConfig.VERSION_NAME + " · Preview");
        // An empty lastUpdate string is skipped just like a missing or null one.
        if (!stats.isNull("lastUpdate") && !stats.optString("lastUpdate").isEmpty())
            parts.add("Updated " + stats.optString("lastUpdate"));
        setText(String.join("   /   ", parts));
        setTextSize(11);
        setTextColor(theme.color("muted"));
        setTypeface(theme.font(false));
        setIncludeFontPadding(false);
    }
}
