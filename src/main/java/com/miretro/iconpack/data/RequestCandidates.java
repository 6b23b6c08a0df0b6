/*
 * Lists launcher activities on the device that the icon coverage doesn't include yet, each as a
 * JSON object with id, component, packageName and label, and filters such a list by a search
 * query. RequestArchive calls installed again to check a selection before exporting it.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestCandidates {
    private RequestCandidates() {}

    public static List<JSONObject> filter(List<JSONObject> candidates, String query) {
        List<JSONObject> filtered = new ArrayList<>();
        // The match ignores case and tests for a substring of label, package name and component
        // joined by spaces. A blank query trims to "" and matches every entry.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (JSONObject application : candidates) {
            String haystack = (
                    application.optString("label")
                            + " "
                            + application.optString("packageName")
                            + " "
                            + application.optString("component")
            ).toLowerCase(Locale.ROOT);
            if (haystack.contains(needle)) filtered.add(application);
        }
        return filtered;
    }

    public static List<JSONObject> installed(Context context, IconCoverage coverage) {
        PackageManager packages = context.getPackageManager();
        List<ResolveInfo> launchers = packages.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                0
        );
        List<JSONObject> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo resolveInfo : launchers) {
            ActivityInfo activity = resolveInfo.activityInfo;
            // Launcher entries whose activity or app is disabled are left out, and so are this
            // app's own entries.
            if (activity == null || !activity.enabled || !activity.applicationInfo.enabled) continue;
            if (context.getPackageName().equals(activity.packageName)) continue;
            String component = IconCoverage.canonical(activity.packageName + "/" + activity.name);
            // The canonical form drives both the duplicate check and the coverage check. Entries
            // that canonicalize to the same component appear once, and covered or empty ones are
            // dropped.
            if (component.isEmpty() || !seen.add(component) || coverage.covers(component)) continue;
            try {
                result.add(new JSONObject()
                        .put("id", component)
                        .put("component", component)
                        .put("packageName", activity.packageName)
                        .put("label", resolveInfo.loadLabel(packages).toString()));
            } catch (JSONException exception) {
                throw new IllegalStateException(exception);
            }
        }
        // Sorted by lowercased label, with ties broken by component so equal labels keep a fixed
        // order.
        result.sort(Comparator
                .comparing((JSONObject application) -> application.optString("label")
                        .toLowerCase(Locale.ROOT))
                .thenComparing(application -> application.optString("component")));
        return result;
    }
}
