/*
 * Loads a bitmap from a URL into an ImageView off the main thread, on a shared pool of two worker
 * threads, and posts the result back to the main thread. Each call stamps the view with a fresh
 * token in its tag, so a newer load on the same view makes older loads drop their result, and a
 * weak reference lets a discarded view be collected. Callers must not use the view's tag for
 * anything else.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.miretro.iconpack.data.RemoteMedia;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RemoteImage {
    private static final ExecutorService WORK = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RemoteImage() {
    }

    public static void load(Context context, ImageView target, String url, Runnable onFailure) {
        // Clears the old image at once so a reused view does not show stale content while loading.
        target.setImageDrawable(null);
        Object token = new Object();
        target.setTag(token);
        WeakReference<ImageView> reference = new WeakReference<>(target);
        // The worker captures only the application context, not the caller's context.
        Context appContext = context.getApplicationContext();
        WORK.execute(() -> {
            ImageView view = reference.get();
            // Skips the fetch if the view is gone or a newer load has replaced the token.
            if (view == null || view.getTag() != token) return;
            android.graphics.Bitmap bitmap;
            try {
                // 640 is passed on to RemoteMedia.bitmap; any exception from the fetch or the
                // decode counts as a failure.
                bitmap = RemoteMedia.bitmap(RemoteMedia.fetch(appContext, url), 640);
            } catch (Exception failure) {
                bitmap = null;
            }
            final android.graphics.Bitmap result = bitmap;
            MAIN.post(() -> {
                ImageView live = reference.get();
                // Re-checked on the main thread, since the view may have been reused during the
                // fetch; a stale load calls neither setImageBitmap nor onFailure.
                if (live == null || live.getTag() != token) return;
                if (result != null) live.setImageBitmap(result);
                else onFailure.run();
            });
        });
    }
}
