package com.miretro.iconpack.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** The live watch-face feed, with the last good copy kept in the cache. */
public final class WatchCatalogRepository {
    private final File directory;

    public WatchCatalogRepository(Context context) {
        directory = new File(context.getCacheDir(), "watch-feeds");
        directory.mkdirs();
    }

    /** Downloads and checks the feed; false keeps the last good copy. */
    public boolean refresh(String url) {
        File temporary = null;
        try {
            temporary = File.createTempFile("feed-", ".tmp", directory);
            RemoteFiles.download(url, temporary, 2L * 1024L * 1024L);
            parse(RemoteFiles.readBytes(temporary));
            RemoteFiles.replace(temporary, cache(url));
            return true;
        } catch(IOException | JSONException failure) {
            return false;
        } finally {
            if(temporary != null) temporary.delete();
        }
    }

    /** The last good feed for url, or bundled when there is none. */
    public List<JSONObject> cached(String url, List<JSONObject> bundled) {
        File cache = cache(url);
        if(!cache.isFile()) return bundled;
        try {
            return parse(RemoteFiles.readBytes(cache));
        } catch(IOException | JSONException unreadable) {
            return bundled;
        }
    }

    private File cache(String url) { return new File(directory, RemoteFiles.key(url) + ".json"); }

    /** A bare array of watch faces, or an object with a "watchFaces" array. */
    private static List<JSONObject> parse(byte[] feed) throws JSONException {
        Object root = new JSONTokener(new String(feed, StandardCharsets.UTF_8)).nextValue();
        JSONArray array = root instanceof JSONObject ? ((JSONObject)root).optJSONArray("watchFaces") : root instanceof JSONArray ? (JSONArray)root : null;
        if(array == null) throw new JSONException("Expected an array or a watchFaces array");
        List<JSONObject> result = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }
}
