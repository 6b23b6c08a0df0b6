/*
 * Static helpers for the cache code: a size-limited HTTPS download that follows redirects itself,
 * a SHA-256 hex key that turns a URL into a file name, a whole-file reader, and a rename that
 * moves a finished file into place. Callers in this package download into a temporary file in the
 * cache folder, check it, and only then call replace.
 */
package com.miretro.iconpack.data;

import android.system.ErrnoException;
import android.system.Os;

import com.miretro.iconpack.Navigator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public final class RemoteFiles {
    private RemoteFiles() {}

    public static void download(String source, File output, long maximum) throws IOException {
        // Four passes at most, so three redirects are followed; a redirect on the fourth pass
        // leaves the loop and reaches the "Too many redirects" error. Each new address is checked
        // again by Navigator.safeUrl at the top of the loop.
        for (int redirects = 0; redirects <= 3; redirects++) {
            if (!Navigator.safeUrl(source)) throw new IOException("A valid HTTPS address is required.");
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json,image/*;q=0.9,*/*;q=0.5");
            try {
                int code = connection.getResponseCode();
                if (code >= 300 && code < 400) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) throw new IOException("Invalid redirect.");
                    source = new URL(new URL(source), location).toString();
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("Server returned HTTP " + code + ".");
                // getContentLength is -1 when no length is sent, which passes this check. The byte
                // count in the copy loop then enforces the limit.
                long announced = connection.getContentLength();
                if (announced > maximum) throw new IOException("This download exceeds the size limit.");
                try (InputStream input = connection.getInputStream(); OutputStream stream = new FileOutputStream(output)) {
                    byte[] buffer = new byte[16_384];
                    long written = 0L;
                    for (int read; (read = input.read(buffer)) != -1;) {
                        written += read;
                        if (written > maximum) throw new IOException("This download exceeds the size limit.");
                        stream.write(buffer, 0, read);
                    }
                }
                return;
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("Too many redirects.");
    }

    public static String key(String url) {
        try {
            // The result is 64 lowercase hex digits. %02x prints a Byte as unsigned, so -1 becomes
            // "ff". The same URL always gives the same key, which is how cache files are found
            // again.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder value = new StringBuilder();
            for (byte item : digest) value.append(String.format(Locale.ROOT, "%02x", item));
            return value.toString();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static byte[] readBytes(File input) throws IOException {
        try (InputStream stream = new FileInputStream(input); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = stream.read(buffer)) != -1;) output.write(buffer, 0, read);
            return output.toByteArray();
        }
    }

    public static void replace(File source, File target) throws IOException {
        try {
            // Os.rename replaces an existing target in one step on the same file system, which is
            // why the callers create their temporary files in the target's folder.
            Os.rename(source.getAbsolutePath(), target.getAbsolutePath());
        } catch (ErrnoException exception) {
            throw new IOException("Cannot replace cached file", exception);
        }
    }
}
