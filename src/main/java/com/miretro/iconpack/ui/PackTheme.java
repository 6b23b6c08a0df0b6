package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** The pack's colours and numbers, from the "theme" object of pack.json. */
public final class PackTheme {
    private final JSONObject values;

    public PackTheme(JSONObject pack) {
        JSONObject theme = pack.optJSONObject("theme");
        values = theme == null ? new JSONObject() : theme;
    }

    /** Reads a bundled JSON asset. The pack ships it, so a missing or broken file is a build fault. */
    public static JSONObject read(Context context, String assetPath) {
        try(InputStream input = context.getAssets().open(assetPath); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for(int read; (read = input.read(buffer)) != -1;) output.write(buffer, 0, read);
            return new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8));
        } catch(IOException | JSONException error) {
            throw new IllegalStateException("Cannot read " + assetPath, error);
        }
    }

    /** A "#RRGGBB" or "#AARRGGBB" value of the theme. */
    public int color(String name) { return Color.parseColor(values.optString(name)); }

    public Typeface font(boolean bold) { return bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT; }

    public float number(String name) { return (float)values.optDouble(name, 0); }
}
