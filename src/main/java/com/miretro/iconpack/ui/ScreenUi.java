/*
 * Builds the themed views that the app's screens are made of: rows, columns, card panels, text,
 * tappable actions, a search field and an empty-state card. Every factory takes its colours from
 * the shared PackTheme. Every dp size goes through the display density of the stored Context, so
 * one instance belongs to that context's screens. Card backgrounds come from ThemedPanel through
 * card. The clickable method sets focus, the accessibility description, a ripple and the click
 * handler in one step, and action and the caller's own views reuse it.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

/** Themed view factory for the app's screens. */
public final class ScreenUi {
    final Context context;
    final PackTheme theme;

    public ScreenUi(Context context, PackTheme theme) {
        this.context = context;
        this.theme = theme;
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, dp(12) is 12 × 2.75 = 33 px and dp(44) is 121
     * px.
     */
    public int dp(float value) { return Math.round(value * context.getResources().getDisplayMetrics().density); }

    /**
     * This helper never marks a card selected, and filled only switches on the accent tint. Each
     * call makes a new drawable, so every view gets its own bounds.
     */
    private ThemedPanel card(boolean filled) { return new ThemedPanel(theme, context.getResources().getDisplayMetrics().density, filled, false); }

    /**
     * A LinearLayout is horizontal by default, so this lays its children side by side and centres
     * them vertically.
     */
    public LinearLayout row() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    public LinearLayout column() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /**
     * A vertical column on an unselected card, with 12dp of padding on every side.
     */
    public LinearLayout panel(boolean filled) {
        LinearLayout panel = column();
        panel.setBackground(card(filled));
        panel.setPadding(dp(12), dp(12), dp(12), dp(12));
        return panel;
    }

    /** Bundled preview images in a box of the given size. */
    public View cue(JSONArray images, int widthDp, int heightDp) {
        View cue = new PackIconPreview(context, images, 3);
        // Width and height are both fixed in dp, so the preview fills the requested box whatever
        // it holds.
        cue.setLayoutParams(new LinearLayout.LayoutParams(dp(widthDp), dp(heightDp)));
        return cue;
    }

    public void add(LinearLayout parent, View child, int topDp) {
        // Each child fills the parent's width and wraps its height. topDp is the gap above the
        // child, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topDp);
        parent.addView(child, params);
    }

    public TextView text(String value, float size, boolean bold) { return ThemedActionButton.label(context, theme, value, size, bold); }

    /**
     * Regular-weight text whose colour is replaced by the theme's muted value.
     */
    public TextView muted(String value, float size) {
        TextView text = text(value, size, false);
        text.setTextColor(theme.color("muted"));
        return text;
    }

    /**
     * An 11sp bold label in the accent colour, with 0.12em letter spacing.
     */
    public TextView eyebrow(String value) {
        TextView text = text(value, 11, true);
        text.setTextColor(theme.color("accent"));
        text.setLetterSpacing(0.12f);
        return text;
    }

    /** A tappable label; filled ones sit on an accent-tinted card. */
    public TextView action(String label, boolean filled, Runnable action) {
        TextView text = UiStyle.action(context, theme, label);
        // The 44dp minimum keeps even a short label at least that tall.
        text.setMinHeight(dp(44));
        text.setGravity(Gravity.CENTER_VERTICAL);
        if(filled) {
            // A filled action replaces the vertical-only gravity with full centring and adds 14dp
            // side padding on an accent-tinted card.
            text.setBackground(card(true));
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(14), 0, dp(14), 0);
        }
        // The label also becomes the view's content description.
        clickable(text, label, action);
        return text;
    }

    public void clickable(View view, String description, Runnable action) {
        view.setFocusable(true);
        view.setClickable(true);
        view.setContentDescription(description);
        // The ripple colour keeps the accent's RGB and sets its alpha to 0x33, about 20%. For
        // example, accent 0xFF00E5FF becomes 0x3300E5FF. An unfilled card goes with it as the
        // second argument.
        CompatRipple.apply(view, ColorStateList.valueOf((theme.color("accent") & 0x00ffffff) | 0x33000000),
                card(false));
        // The clicked view is ignored and action runs on each click. A null action is only noticed
        // at click time, when it throws.
        view.setOnClickListener(current -> action.run());
    }

    /**
     * A single-line plain-text field with the theme's text and hint colours on an unfilled card.
     */
    public EditText search(String hint) {
        EditText search = new EditText(context);
        search.setHint(hint);
        search.setSingleLine(true);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setTextColor(theme.color("text"));
        search.setHintTextColor(theme.color("muted"));
        search.setBackground(card(false));
        search.setPadding(dp(12), dp(10), dp(12), dp(10));
        return search;
    }

    /** A centred message card with optional 60dp art above it. */
    public LinearLayout empty(String title, String body, View art) {
        // Art, when given, comes first at 60×60dp. The heading sits 10dp below it and the body 4dp
        // below the heading, all centred.
        LinearLayout card = panel(false);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        if(art != null) card.addView(art, new LinearLayout.LayoutParams(dp(60), dp(60)));
        TextView heading = text(title, 16, true);
        heading.setGravity(Gravity.CENTER);
        add(card, heading, 10);
        TextView detail = muted(body, 12);
        detail.setGravity(Gravity.CENTER);
        add(card, detail, 4);
        return card;
    }
}
