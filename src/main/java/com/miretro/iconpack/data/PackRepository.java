/*
 * Answers questions about the pack's manifest, which the constructor reads once from
 * pack/pack.json through PackTheme: name, publisher, preview cues, promotions and per-section item
 * lists. The static helpers title, caption and filter work on any item object, and screens such as
 * the wallpaper grid share them. Icon coverage is loaded lazily on first use, and mapsComponent
 * reuses it.
 */
package com.miretro.iconpack.data;

import android.content.Context;

import com.miretro.iconpack.Destination;
import com.miretro.iconpack.ui.PackTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Access to the bundled pack manifest. */
public final class PackRepository {
    public final JSONObject pack;
    private final Context context;
    /**
     * Null until coverage() first runs.
     */
    private IconCoverage coverage;

    public PackRepository(Context ctx) {
        context = ctx.getApplicationContext();
        pack = PackTheme.read(ctx, "pack/pack.json");
    }

    public String name() { return pack.optString("displayName"); }
    public String publisher() { return pack.optString("publisher"); }
    public JSONArray identity() { return new JSONArray().put(pack.optString("applicationIconImage")); }
    public boolean hasVerifiedMappings() { return pack.optJSONArray("componentMappings") != null; }

    /**
     * Synchronized so concurrent first callers load the coverage only once.
     */
    public synchronized IconCoverage coverage() {
        if(coverage == null) coverage = IconCoverage.load(context);
        return coverage;
    }

    /**
     * APPLY uses the app icon as its cue. Other sections read an array keyed by the section's enum
     * name and return null when the preview block or the array is absent.
     */
    public JSONArray cues(Destination section) {
        if(section == Destination.APPLY) return identity();
        JSONObject previews = pack.optJSONObject("panelPreviews");
        return previews == null ? null : previews.optJSONArray(section.name());
    }

    /** The promotion under key, or an empty one when the pack has none. */
    public JSONObject promotion(String key) {
        JSONObject promotions = pack.optJSONObject("promotions");
        JSONObject promotion = promotions == null ? null : promotions.optJSONObject(key);
        return promotion == null ? new JSONObject() : promotion;
    }

    /**
     * Sections not listed read the updates array, and non-object entries are skipped.
     */
    public List<JSONObject> items(Destination section) {
        String key;
        switch(section) {
            case ICONS: key = "iconCatalog"; break;
            case ICON_PACKS: key = "iconPacks"; break;
            case WALLPAPERS: key = "wallpapers"; break;
            case WIDGETS: key = "widgets"; break;
            case WATCH_FACES: key = "watchFaces"; break;
            default: key = "updates";
        }
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = pack.optJSONArray(key);
        if(array != null) {
            for(int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if(object != null) result.add(object);
            }
        }
        // For watch faces, the bundled list goes to WatchCatalogRepository together with the feed
        // URL, and that call's answer is returned instead.
        if(section == Destination.WATCH_FACES) {
            return new WatchCatalogRepository(context)
                    .cached(pack.optString("watchFaceFeedUrl"), result);
        }
        return result;
    }

    /**
     * Linear search over the current item list; id must not be null, and no match returns null.
     */
    public JSONObject find(Destination section, String id) {
        for(JSONObject object : items(section)) {
            if(id.equals(object.optString("id"))) return object;
        }
        return null;
    }

    public boolean mapsComponent(String component) {
        return coverage().covers(component);
    }

    /**
     * Prefers label, falls back to title, and gives empty text when both are missing.
     */
    public static String title(JSONObject object) { return object.optString("label", object.optString("title")); }
    public static String caption(JSONObject object) {
        if("BUILT_IN".equals(object.optString("integrationState")))
            return object.optString("type") + " · Functional";
        if("WEATHER_UNCONFIGURED".equals(object.optString("integrationState")))
            return "weather · Preview only";
        String status = object.optString("status");
        String type = object.optString("description", object.optString("type"));
        // For example, status New with type clock and no description gives New · clock.
        if(status.isEmpty()) return type;
        if(type.isEmpty()) return status;
        return status + " · " + type;
    }

    /**
     * An empty category turns off the category test. Every string contains the empty string, so a
     * blank query keeps all items. Matching ignores case over title, description and category,
     * using root-locale lowercasing.
     */
    public static List<JSONObject> filter(List<JSONObject> source, String query, String category) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> result = new ArrayList<>();
        for(JSONObject object : source) {
            if(!category.isEmpty() && !category.equals(object.optString("category"))) continue;
            String text = (title(object) + " " + object.optString("description") + " " + object.optString("category"))
                    .toLowerCase(Locale.ROOT);
            if(text.contains(needle)) result.add(object);
        }
        // The "New icons" category is listed alphabetically by title.
        if("New icons".equals(category)) {
            result.sort((left, right) -> title(left).compareToIgnoreCase(title(right)));
        }
        return result;
    }
}
