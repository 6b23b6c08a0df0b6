/*
 * Maps each text Role to a size and weight through ThemedActionButton.label. It also builds the
 * accent call-to-action label that ScreenUi.action starts from.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.widget.TextView;

/** Text roles shared by the home sections and promo cards. */
public final class UiStyle {
    public enum Role { SECTION, CARD, SECONDARY, ICON }

    private UiStyle() {}

    public static TextView text(Context context, PackTheme theme, String value, Role role) {
        switch(role) {
            case SECTION: return ThemedActionButton.label(context, theme, value, 15, true);
            case CARD: return ThemedActionButton.label(context, theme, value, 13, true);
            case ICON: return ThemedActionButton.label(context, theme, value, 10, false);
            // SECONDARY, and any other role without its own case, becomes 11sp regular text
            // recoloured to the theme's muted value.
            default:
                TextView text = ThemedActionButton.label(context, theme, value, 11, false);
                text.setTextColor(theme.color("muted"));
                return text;
        }
    }

    /** An accent call to action such as "VIEW ALL →". */
    public static TextView action(Context context, PackTheme theme, String label) {
        // 11sp bold in the accent colour with 0.08em letter spacing. ScreenUi.action adds the
        // minimum height and click handling on top.
        TextView text = ThemedActionButton.label(context, theme, label, 11, true);
        text.setTextColor(theme.color("accent"));
        text.setLetterSpacing(0.08f);
        return text;
    }
}
