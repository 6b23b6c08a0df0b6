/*
 * Builds the home "Icon Library" section: a header with a title, a subtitle and a "VIEW ALL" link
 * that runs openLibrary, then a grid of up to ten icons from the icons array, four per row. Each
 * grid cell shows one icon's image through PackIconPreview above its label and is tagged with its
 * index. Cells past the last icon stay empty so the final row keeps the same column widths. Only
 * the link is clickable here; the section itself is never made actionable.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IconLibraryShowcase extends HomeSection {
    public IconLibraryShowcase(Context context, PackTheme theme, JSONArray icons,
            Runnable openLibrary) {
        super(context, theme);
        setTag("home_library");
        panel(false, false);
        // Overrides panel's 12 dp padding with a tighter 8 dp on every side.
        setPadding(dp(8), dp(8), dp(8), dp(8));
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        titles.addView(UiStyle.text(context, theme, "ICON LIBRARY", UiStyle.Role.SECTION));
        TextView subtitle = UiStyle.text(context, theme, "Made for your home screen",
                UiStyle.Role.SECONDARY);
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = dp(4);
        titles.addView(subtitle, subtitleParams);
        header.addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView action = link("VIEW ALL");
        action.setMinHeight(dp(40));
        // The link alone gets focus and the click handler, with its own spoken description.
        action.setFocusable(true);
        action.setContentDescription("View all icons");
        action.setOnClickListener(view -> openLibrary.run());
        header.addView(action);
        addView(header);

        // A plain HomeSection serves as the vertical container for the rows; it gets no panel
        // background.
        HomeSection grid = new HomeSection(context, theme);
        // Caps the grid at 10 icons; a null array yields no rows at all, while the header still
        // shows.
        int count = icons == null ? 0 : Math.min(icons.length(), 10);
        // Rows start at indices 0, 4 and 8, so 10 icons give three rows holding 4, 4 and 2.
        for (int row = 0; row < count; row += 4) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setGravity(Gravity.TOP);
            // Baseline alignment is off so the vertical cell layouts line up by their tops rather
            // than by text baselines.
            rowView.setBaselineAligned(false);
            // Every row gets four cells, even when fewer icons remain.
            for (int column = row; column < row + 4; column++) {
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(dp(2), dp(4), dp(2), dp(5));
                // Cells at or past count are added empty, with no background, so a short last row
                // stays aligned with the columns above; with 10 icons, cells 10 and 11 are blanks.
                if (column < count) {
                    // Each entry is expected to be a JSON object, since the result is used without
                    // a null check.
                    JSONObject icon = icons.optJSONObject(column);
                    // Wraps the single image string in a one-element array, the form
                    // PackIconPreview takes.
                    JSONArray image = new JSONArray().put(icon.optString("image"));
                    cell.setBackground(new ThemedPanel(theme, getResources().getDisplayMetrics().density,
                            false, false, false, true));
                    cell.addView(new PackIconPreview(context, image, 1),
                            new LayoutParams(LayoutParams.MATCH_PARENT, dp(62)));
                    TextView label = UiStyle.text(context, theme, icon.optString("label"),
                            UiStyle.Role.ICON);
                    label.setGravity(Gravity.CENTER);
                    label.setMaxLines(2);
                    label.setMinHeight(dp(14));
                    LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    labelParams.topMargin = dp(4);
                    cell.addView(label, labelParams);
                    // Tags use the absolute index: the first cell of the second row is
                    // library_icon_4.
                    cell.setTag("library_icon_" + column);
                    cell.setContentDescription(icon.optString("label"));
                }
                // Zero width with weight 1 splits each row into four equal columns.
                LayoutParams cellParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                cellParams.setMargins(dp(2), dp(2), dp(2), dp(2));
                rowView.addView(cell, cellParams);
            }
            grid.addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        add(grid, 8);
    }
}
