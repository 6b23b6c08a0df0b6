package com.miretro.iconpack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's screens and outside links. */
public final class Navigator {
    private Navigator() {}

    public static void open(Activity activity, Destination destination) {
        Class<?> screen;
        switch(destination) {
            case WALLPAPERS: screen = WallpapersActivity.class; break;
            case APPLY: screen = ApplyActivity.class; break;
            case REQUEST: screen = RequestActivity.class; break;
            default: screen = CollectionActivity.class;
        }
        activity.startActivity(new Intent(activity, screen).putExtra("destination", destination.name()));
    }

    public static void detail(Activity activity, Destination destination, String id) {
        activity.startActivity(new Intent(activity, DetailActivity.class)
                .putExtra("destination", destination.name()).putExtra("id", id));
    }

    /** True only for an https address with a host. */
    public static boolean safeUrl(String url) {
        if(url == null) return false;
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isEmpty();
    }

    /** Opens an https link in another app; false when the address is unsafe or no app takes it. */
    public static boolean external(Context context, String url) {
        if(!safeUrl(url)) return false;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch(ActivityNotFoundException error) {
            return false;
        }
    }
}
