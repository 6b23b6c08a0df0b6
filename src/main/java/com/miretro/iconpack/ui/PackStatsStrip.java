/*
 * Shows a row of up to three stats from the stats object (icons, categories and widgets), each as
 * a large localized number over a small label, then a centered version and build line. Stats with
 * missing, null or negative values are left out, and the remaining cells share the row width
 * equally.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretro.iconpack.BuildConfig;

import java.text.NumberFormat;

import org.json.JSONObject;

public final class PackStatsStrip extends HomeSection {
    public PackStatsStrip(Context context, PackTheme theme, JSONObject stats) {
        super(context, theme);
        panel(false, true);
        setPadding(dp(12), dp(12), dp(12), dp(8));
        LinearLayout row = new LinearLayout(context);
        String[] keys = {"iconCount", "categoryCount", "widgetsCount"};
        String[] labels = {"ICONS", "CATEGORIES", "WIDGETS"};
        for (int index = 0; index < keys.length; index++) {
            // isNull catches both a missing key and an explicit JSON null; the -1 default also
            // drops negative values, while a zero count is still shown.
            if (stats.isNull(keys[index]) || stats.optInt(keys[index], -1) < 0) continue;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // Formatted with the default locale's grouping, so 1234 becomes "1,234" in English.
            TextView number = text(NumberFormat.getIntegerInstance().format(stats.optInt(keys[index])), 22, true);
            number.setGravity(Gravity.CENTER);
            cell.addView(number);
            TextView label = muted(labels[index], 8);
            label.setGravity(Gravity.CENTER);
            label.setLetterSpacing(0.12f);
            cell.addView(label);
            // Zero width with weight 1: if two stats survive, each takes half the row.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
        // The version and build come from BuildConfig, not from stats.
        TextView status = muted("VERSION " + BuildConfig.VERSION_NAME + "   /   BUILD " + BuildConfig.VERSION_CODE, 9);
        status.setGravity(Gravity.CENTER);
        status.setLetterSpacing(0.1f);
        // Placed below the row with an 8 dp gap through add.
        add(status, 8);
    }
}
