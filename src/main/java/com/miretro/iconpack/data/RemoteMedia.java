/*
 * Downloads remote images into a cache folder and decodes them at reduced size. fetch reuses a
 * cached copy whose header decodes, or else downloads and checks a new one through RemoteFiles. It
 * then trims the folder to 80 MiB, dropping the least recently used files first.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public final class RemoteMedia {
    private RemoteMedia() {
    }

    public static Bitmap bitmap(File file, int shorter) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > shorter * 2) sample *= 2;
        bounds.inSampleSize = sample;
        bounds.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
    }

    /**
     * Synchronized on the class, so fetch calls run one at a time and never download into or trim
     * the folder together.
     */
    public static synchronized File fetch(Context context, String url) throws IOException {
        File directory = new File(context.getCacheDir(), "wallpaper-images");
        directory.mkdirs();
        File cached = new File(directory, RemoteFiles.key(url) + ".img");
        if (cached.isFile()) {
            BitmapFactory.Options check = new BitmapFactory.Options();
            check.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cached.getAbsolutePath(), check);
            // A cached file whose header won't decode is deleted and fetched again. A good one
            // gets a fresh timestamp, which trim uses as its recency order.
            if (check.outWidth > 0 && check.outHeight > 0) {
                cached.setLastModified(System.currentTimeMillis());
                return cached;
            }
            cached.delete();
        }
        File temporary = File.createTempFile("image-", ".tmp", directory);
        try {
            // The 40 MiB download goes to a temporary file and must decode before it is renamed to
            // the cache name. The finally delete does nothing after a successful rename.
            RemoteFiles.download(url, temporary, 41_943_040L);
            BitmapFactory.Options check = new BitmapFactory.Options();
            check.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(temporary.getAbsolutePath(), check);
            if (check.outWidth <= 0 || check.outHeight <= 0) {
                throw new IOException("The downloaded file isn't an image.");
            }
            RemoteFiles.replace(temporary, cached);
            trim(directory, cached);
        } finally {
            temporary.delete();
        }
        return cached;
    }

    private static void trim(File directory, File newest) {
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".img"));
        if (files == null) return;
        // Oldest first. For example, with 90 MiB stored, deleting a 12 MiB oldest file brings the
        // total to 78 MiB, and the loop skips every later file. The file just fetched is never
        // deleted.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) total += file.length();
        for (File file : files) {
            if (total <= 80L * 1024L * 1024L || file.equals(newest)) continue;
            long bytes = file.length();
            if (file.delete()) total -= bytes;
        }
    }
}
