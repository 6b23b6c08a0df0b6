/*
 * Builds a zip that requests icons for chosen uncovered apps and returns a FileProvider URI for
 * it. create checks the selection against the list from RequestCandidates.installed and gets
 * drawable names from names, which uses readableName. It then writes one PNG per app plus an
 * appfilter.xml mapping each component to its drawable. Everything is written in component order,
 * because the apps sit in a TreeMap.
 */
package com.miretro.iconpack.data;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Xml;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public final class RequestArchive {
    private RequestArchive() {}

    public static Uri create(Context context, List<JSONObject> selected) throws Exception {
        Map<String, JSONObject> candidates = new HashMap<>();
        for (JSONObject application : RequestCandidates.installed(
                context,
                IconCoverage.load(context)
        )) candidates.put(application.getString("component"), application);

        TreeMap<String, JSONObject> chosen = new TreeMap<>();
        for (JSONObject application : selected) {
            String id = IconCoverage.canonical(application.optString("component"));
            JSONObject local = candidates.get(id);
            // Every selected app must still be launchable and uncovered. One that has dropped off
            // the list fails the whole export instead of being skipped.
            if (local == null) throw new IOException("Selection changed. Review the uncovered apps again.");
            chosen.put(id, local);
        }
        if (chosen.isEmpty()) throw new IOException("No uncovered apps selected.");

        Map<String, String> names = names(new ArrayList<>(chosen.values()));
        File directory = new File(context.getCacheDir(), "icon-requests");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create request folder.");
        File[] previous = directory.listFiles();
        // Files older than 30 days (30 × 86,400,000 ms) are deleted before a new archive is added.
        if (previous != null) for (File cached : previous) {
            if (cached.isFile() && cached.lastModified() < System.currentTimeMillis() - 30L * 86_400_000L) {
                cached.delete();
            }
        }
        File archive = new File(
                directory,
                "icon_request_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".zip"
        );
        try {
            // The XML builds up in memory while the icons are written. It is added as the last zip
            // entry once every item tag exists.
            StringWriter xml = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(xml);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "resources");
            try (ZipOutputStream output = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(archive))
            )) {
                for (Map.Entry<String, JSONObject> application : chosen.entrySet()) {
                    String drawable = names.get(application.getKey());
                    Bitmap icon = OriginalAppIcon.load(
                            context,
                            ComponentName.unflattenFromString(application.getKey()),
                            256
                    );
                    try {
                        output.putNextEntry(new ZipEntry("drawable-nodpi/" + drawable + ".png"));
                        if (!icon.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                            throw new IOException("Cannot export an app icon.");
                        }
                        output.closeEntry();
                    } finally {
                        // Recycled even when compression fails, freeing the pixels before the next
                        // icon loads.
                        icon.recycle();
                    }
                    serializer.startTag(null, "item");
                    serializer.attribute(
                            null,
                            "component",
                            "ComponentInfo{" + application.getKey() + "}"
                    );
                    serializer.attribute(null, "drawable", drawable);
                    serializer.endTag(null, "item");
                    // The flush pushes buffered bytes to disk, so archive.length() counts the
                    // entries written so far. An oversized selection then stops early.
                    output.flush();
                    if (archive.length() > 20L * 1024L * 1024L) {
                        throw new IOException("Request exceeds 20 MB. Select fewer apps.");
                    }
                }
                serializer.endTag(null, "resources");
                serializer.endDocument();
                output.putNextEntry(new ZipEntry("appfilter.xml"));
                output.write(xml.toString().getBytes(StandardCharsets.UTF_8));
                output.closeEntry();
            }
            // Checked again after closing, because the final entry and the zip directory reach the
            // file only on close.
            if (archive.length() > 20L * 1024L * 1024L) {
                throw new IOException("Request exceeds 20 MB. Select fewer apps.");
            }
            return FileProvider.getUriForFile(context, context.getPackageName() + ".requestfiles", archive);
        } catch (Throwable error) {
            archive.delete();
            throw error;
        }
    }

    /**
     * Handles apps in component order, so the names repeat from run to run. For example, A and B
     * labelled "Mail" and C labelled "mail 2" give A=mail, B=mail_3 and C=mail_2.
     */
    public static Map<String, String> names(List<JSONObject> selected) {
        TreeMap<String, String> bases = new TreeMap<>();
        for (JSONObject application : selected) {
            bases.put(
                    IconCoverage.canonical(application.optString("component")),
                    readableName(application)
            );
        }
        Set<String> baseNames = new HashSet<>(bases.values());
        Set<String> used = new HashSet<>();
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> application : bases.entrySet()) {
            String base = application.getValue();
            String candidate = base;
            int suffix = 2;
            // A taken name gets a numbered suffix that avoids every other app's base name.
            while (used.contains(candidate)) {
                do {
                    candidate = base + "_" + suffix++;
                } while (baseNames.contains(candidate));
            }
            used.add(candidate);
            result.put(application.getKey(), candidate);
        }
        return result;
    }

    public static String readableName(JSONObject application) {
        // NFD splits accented letters into a base letter and a mark, and the marks are dropped, so
        // "Café" becomes "cafe".
        String text = Normalizer.normalize(application.optString("label"), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT);
        StringBuilder transliterated = new StringBuilder();
        for (char value : text.toCharArray()) {
            // Greek lowercase letters map by position to the Latin strings below. For example,
            // "Ωμέγα" lowercases and loses its accent to ωμεγα, which becomes "omega".
            int index = "αβγδεζηθικλμνξοπρσςτυφχψω".indexOf(value);
            transliterated.append(index < 0
                    ? String.valueOf(value)
                    : new String[]{
                    "a", "v", "g", "d", "e", "z", "i", "th", "i", "k", "l", "m", "n",
                    "x", "o", "p", "r", "s", "s", "t", "y", "f", "ch", "ps", "o"
            }[index]);
        }
        // Each run of other characters becomes one underscore, and edge underscores are trimmed,
        // so "cafe omega!" becomes "cafe_omega". An empty result falls back to the package name,
        // then to "app".
        text = transliterated.toString().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        if (text.isEmpty()) {
            text = application.optString("packageName")
                    .toLowerCase(Locale.ROOT)
                    .replaceAll("[^a-z0-9]+", "_")
                    .replaceAll("^_+|_+$", "");
        }
        if (text.isEmpty()) text = "app";

        Set<String> reserved = new HashSet<>(Arrays.asList(
                ("abstract assert boolean break byte case catch char class const continue default do double "
                        + "else enum extends final finally float for goto if implements import instanceof int "
                        + "interface long native new package private protected public return short static "
                        + "strictfp super switch synchronized this throw throws transient try void volatile "
                        + "while true false null con prn aux nul").split(" ")
        ));
        // Names that start with a digit, Java keywords and literals, and con, prn, aux, nul,
        // com1–9 and lpt1–9 get the prefix "app_". For example, "2048" becomes "app_2048". The
        // 100-character cut comes after the prefix.
        if (Character.isDigit(text.charAt(0)) || reserved.contains(text) || text.matches("(?:com|lpt)[1-9]")) {
            text = "app_" + text;
        }
        return text.length() > 100 ? text.substring(0, 100) : text;
    }
}
