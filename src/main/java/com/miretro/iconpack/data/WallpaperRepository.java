/*
 * Loads a wallpaper feed from a web address and keeps the last good copy in the cache. load
 * fetches through a Transport into a temporary file and parses it. It renames the file over the
 * cached copy only after the parse succeeds, and on failure it parses the cached copy instead.
 * parse accepts a bare array or an object holding a "wallpapers" array, and normalize maps
 * alternate field names onto title, thumbnailUrl, imageUrl and id.
 */
package com.miretro.iconpack.data;

import android.content.Context;

import com.miretro.iconpack.Navigator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class WallpaperRepository {
    /**
     * This is the download step used by load. The one-argument constructor plugs in
     * RemoteFiles.download, and the other constructor accepts any replacement.
     */
    public interface Transport {
        void download(String url, File output, long maximum) throws IOException;
    }

    /**
     * cached is true only when the items come from the saved copy after a failed refresh. message
     * is empty after a fresh load that returns items.
     */
    public static final class Result {
        public final List<JSONObject> items;
        public final boolean cached;
        public final String message;
        Result(List<JSONObject> items, boolean cached, String message) {
            this.items = items;
            this.cached = cached;
            this.message = message;
        }
    }

    private final File directory;
    private final Transport transport;

    public WallpaperRepository(Context context) {
        this(context, RemoteFiles::download);
    }

    public WallpaperRepository(Context context, Transport transport) {
        this.directory = new File(context.getCacheDir(), "wallpaper-feeds");
        this.directory.mkdirs();
        this.transport = transport;
    }

    public Result load(String url) {
        if (url == null || url.trim().isEmpty()) {
            return new Result(Collections.emptyList(), false, "No wallpaper feed has been configured for this pack.");
        }
        if (!Navigator.safeUrl(url)) {
            return new Result(Collections.emptyList(), false, "The wallpaper feed address is invalid.");
        }
        File cache = new File(directory, RemoteFiles.key(url) + ".json");
        File temporary = null;
        try {
            temporary = File.createTempFile("feed-", ".tmp", directory);
            // Capped at 2 MiB. A response that fails to parse throws before the rename, so it
            // never replaces the saved feed.
            transport.download(url, temporary, 2L * 1024L * 1024L);
            List<JSONObject> items = parse(new String(RemoteFiles.readBytes(temporary), StandardCharsets.UTF_8));
            RemoteFiles.replace(temporary, cache);
            return new Result(items, false, items.isEmpty() ? "The wallpaper collection is currently empty." : "");
        } catch (Exception exception) {
            // Any error falls back to the saved copy. If that copy also fails to read or parse, an
            // empty result is returned.
            if (cache.isFile()) {
                try {
                    return new Result(parse(new String(RemoteFiles.readBytes(cache), StandardCharsets.UTF_8)),
                            true, "Couldn't refresh. Showing the last saved collection.");
                } catch (Exception ignored) {
                }
            }
            return new Result(Collections.emptyList(), false, "Couldn't load wallpapers. Check your connection and try again.");
        } finally {
            if (temporary != null) temporary.delete();
        }
    }

    public static List<JSONObject> parse(String value) throws JSONException {
        Object root = new JSONTokener(value).nextValue();
        JSONArray array;
        if (root instanceof JSONArray) array = (JSONArray) root;
        else if (root instanceof JSONObject && ((JSONObject) root).optJSONArray("wallpapers") != null) {
            array = ((JSONObject) root).getJSONArray("wallpapers");
        } else {
            throw new JSONException("Expected an array or a wallpapers array");
        }
        // A feed over 5000 entries fails as a whole, and load then treats it as a failed refresh.
        if (array.length() > 5000) throw new JSONException("Feed exceeds 5000 entries");
        Set<String> identifiers = new HashSet<>();
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject source = array.getJSONObject(i);
            JSONObject item = normalize(source);
            // A repeated id fails the feed if the entry gave its own id or lacks name or url. An
            // entry with name and url but no id takes its id from the hash of its image URL, so a
            // repeat of that URL is quietly dropped.
            if (!identifiers.add(item.getString("id"))) {
                if (source.has("id") || !source.has("name") || !source.has("url")) {
                    throw new JSONException("Duplicate wallpaper id");
                }
                continue;
            }
            result.add(item);
        }
        return result;
    }

    public static JSONObject normalize(JSONObject source) throws JSONException {
        // The text round trip works on a copy and leaves the caller's object unchanged. A field
        // under its main name wins over its aliases.
        JSONObject item = new JSONObject(source.toString());
        if (!item.has("title") && item.has("name")) item.put("title", item.get("name"));
        if (!item.has("thumbnailUrl") && item.has("thumbUrl")) item.put("thumbnailUrl", item.get("thumbUrl"));
        if (!item.has("thumbnailUrl") && item.has("thumbnail")) item.put("thumbnailUrl", item.get("thumbnail"));
        if (!item.has("imageUrl") && item.has("url")) item.put("imageUrl", item.get("url"));
        if (!item.has("id") && item.has("imageUrl")) item.put("id", RemoteFiles.key(item.getString("imageUrl")));
        for (String field : new String[]{"id", "title", "thumbnailUrl"}) {
            Object value = item.opt(field);
            // Each required field must be a non-blank string, so a numeric id fails here.
            if (!(value instanceof String) || item.getString(field).trim().isEmpty()) {
                throw new JSONException("Missing " + field);
            }
        }
        // When fullResolutionUrl is present, it replaces imageUrl, so readers get the full-size
        // address from imageUrl.
        String full = item.optString("fullResolutionUrl", item.optString("imageUrl"));
        if (!Navigator.safeUrl(full) || !Navigator.safeUrl(item.getString("thumbnailUrl"))) {
            throw new JSONException("Wallpaper images must use HTTPS");
        }
        item.put("imageUrl", full);
        return item;
    }
}
