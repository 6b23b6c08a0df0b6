/*
 * Draws an installed activity's own icon resource into a square bitmap of a requested size. load
 * resolves the activity's icon resource id and then reads that resource in one of two ways. Below
 * API 30 it uses the package manager's Resources for the app; on API 30 and later it builds a
 * Resources object whose loader reads the app's APK files directly. Both paths end in render,
 * which fits the drawable into the square without distortion. Failures surface as IOException or
 * NameNotFoundException rather than as a fallback image.
 */
package com.miretro.iconpack.data;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.loader.ResourcesLoader;
import android.content.res.loader.ResourcesProvider;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/** Renders an app's original launcher icon into a square bitmap. */
public final class OriginalAppIcon {
    private OriginalAppIcon() {}

    public static Bitmap load(Context context, ComponentName launcher, int size)
            throws IOException, PackageManager.NameNotFoundException {
        if(launcher == null) throw new IOException("Invalid launcher component.");
        PackageManager packageManager = context.getPackageManager();
        // Throws NameNotFoundException when the component is not installed; GET_META_DATA also
        // fills meta-data on the returned info.
        ActivityInfo activity = packageManager.getActivityInfo(launcher, PackageManager.GET_META_DATA);
        // Zero means the activity has no icon resource id, and the next line rejects it.
        int resource = activity.getIconResource();
        if(resource == 0) throw new IOException("The app does not expose a launcher icon resource.");
        if(Build.VERSION.SDK_INT >= 30)
            return Api30.load(context, activity.applicationInfo, resource, size);
        try {
            Resources resources = packageManager.getResourcesForApplication(activity.applicationInfo);
            return render(resources.getDrawable(resource), size);
        } catch(Resources.NotFoundException error) {
            throw new IOException("Cannot read the original launcher icon.", error);
        }
    }

    /**
     * Scales the drawable to fit a bounded-by-bounded square, keeping its aspect ratio, and
     * centres it. A 192x96 drawable at size 108 gets scale min(0.5625, 1.125) = 0.5625, which
     * gives 108x54 placed at left 0, top 27.
     */
    private static Bitmap render(Drawable drawable, int size) throws IOException {
        if(drawable == null) throw new IOException("The original launcher icon is unavailable.");
        // A zero or negative size becomes 1 so the bitmap is always valid.
        int bounded = Math.max(1, size);
        int sourceWidth = drawable.getIntrinsicWidth();
        int sourceHeight = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as plain colour drawables, fill the whole square.
        if(sourceWidth <= 0 || sourceHeight <= 0) sourceWidth = sourceHeight = bounded;
        float scale = Math.min((float)bounded / sourceWidth, (float)bounded / sourceHeight);
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        int left = (bounded - width) / 2;
        int top = (bounded - height) / 2;
        Bitmap output = Bitmap.createBitmap(bounded, bounded, Bitmap.Config.ARGB_8888);
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(new Canvas(output));
        return output;
    }

    @TargetApi(30)
    private static final class Api30 {
        static Bitmap load(Context context, ApplicationInfo app, int resource, int size)
                throws IOException {
            // providers and files record every item opened so the finally block can close them,
            // including after a failure partway through.
            ResourcesLoader loader = new ResourcesLoader();
            ArrayList<ResourcesProvider> providers = new ArrayList<>();
            ArrayList<ParcelFileDescriptor> files = new ArrayList<>();
            Resources resources = null;
            try {
                // The base APK is required; splits that fail to open are skipped.
                ArrayList<String> sources = new ArrayList<>();
                sources.add(app.sourceDir);
                if(app.splitSourceDirs != null) Collections.addAll(sources, app.splitSourceDirs);
                for(int index = 0; index < sources.size(); index++) {
                    String source = sources.get(index);
                    if(source == null || source.isEmpty()) continue;
                    try {
                        ParcelFileDescriptor file = ParcelFileDescriptor.open(
                                new File(source), ParcelFileDescriptor.MODE_READ_ONLY);
                        files.add(file);
                        ResourcesProvider provider = ResourcesProvider.loadFromApk(file);
                        providers.add(provider);
                        loader.addProvider(provider);
                    } catch(IOException invalidSplit) {
                        // Only the base APK at index 0 is fatal; a split that cannot be opened is
                        // left out.
                        if(index == 0) throw invalidSplit;
                    }
                }
                // Starts from the system assets and layers the app's APKs through the loader, so
                // the resource id is looked up in the app's own tables with this context's display
                // metrics and configuration.
                resources = new Resources(Resources.getSystem().getAssets(),
                        context.getResources().getDisplayMetrics(),
                        context.getResources().getConfiguration());
                resources.addLoaders(loader);
                return render(resources.getDrawable(resource, null), size);
            } catch(Resources.NotFoundException error) {
                throw new IOException("Cannot read the original launcher icon from the APK.", error);
            } finally {
                // Loaders are detached before their providers are closed. Providers and then
                // descriptors are closed newest first, and close errors are ignored so every one
                // is attempted.
                if(resources != null) resources.removeLoaders(loader);
                for(int i = providers.size() - 1; i >= 0; i--) {
                    try { providers.get(i).close(); } catch(Exception ignored) {}
                }
                for(int i = files.size() - 1; i >= 0; i--) {
                    try { files.get(i).close(); } catch(Exception ignored) {}
                }
            }
        }
    }
}
