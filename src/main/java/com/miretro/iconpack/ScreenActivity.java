package com.miretro.iconpack;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.ui.PackTheme;
import com.miretro.iconpack.ui.ScreenUi;

/** Base of the app's screens: the pack, its theme, and a themed page whose body is host. */
public abstract class ScreenActivity extends Activity {
    protected PackRepository repository;
    protected PackTheme theme;
    protected ScreenUi ui;
    protected LinearLayout host;
    private LinearLayout page;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new PackRepository(this);
        theme = new PackTheme(repository.pack);
        ui = new ScreenUi(this, theme);
        page = ui.column();
        page.setBackgroundColor(theme.color("background"));
        page.setPadding(ui.dp(18), ui.dp(16), ui.dp(18), 0);
        host = ui.column();
        page.addView(host, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
    }

    /** The screen's heading above host. */
    protected void shell(String title, String subtitle) {
        setTitle(title);
        LinearLayout header = ui.column();
        header.addView(ui.text(title, 24, true));
        TextView detail = ui.muted(subtitle, 12);
        ui.add(header, detail, 2);
        page.addView(header, 0);
        ((LinearLayout.LayoutParams)host.getLayoutParams()).topMargin = ui.dp(14);
    }

    /** A vertical scrolling body in host; returns the column to fill. */
    protected LinearLayout scrolling() {
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = ui.column();
        content.setPadding(0, 0, 0, ui.dp(24));
        scroll.addView(content);
        host.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return content;
    }

    protected void feedback(String message) { Toast.makeText(this, message, Toast.LENGTH_LONG).show(); }

    /** The destination named by the intent's "destination" extra, or fallback. */
    protected Destination destination(Destination fallback) {
        String name = getIntent().getStringExtra("destination");
        try {
            return name == null ? fallback : Destination.valueOf(name);
        } catch(IllegalArgumentException unknown) {
            return fallback;
        }
    }
}
