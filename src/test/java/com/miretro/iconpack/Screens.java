/*
 * Static helpers shared by the screen tests. Screens are started through Robolectric's
 * buildActivity with setup, and views are found by tag, text or content description, starting from
 * the window's decor view. await polls for the results of background work, serve starts the local
 * HTTPS feed server, and activity builds the fake app that install registers with the shadow
 * package manager as a handler of an intent.
 */
package com.miretro.iconpack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.FeedServer;

/** Test helpers: screens started as the app starts them, views found as a user sees them, apps installed in the host. */
final class Screens {
    private Screens() {}

    static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setClass points the intent at screen, so callers can pass an intent holding only extras;
        // setup runs the lifecycle up to a resumed, visible activity.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static Activity collection(Destination destination) {
        // The destination travels as its enum name string.
        return open(CollectionActivity.class, new Intent().putExtra("destination", destination.name()));
    }

    /**
     * Searches the whole window and gives null when no view has the tag; the cast to T is
     * unchecked, so a wrong type fails with a ClassCastException at the call site.
     */
    static <T extends View> T tagged(Activity activity, String tag) { return activity.getWindow().getDecorView().findViewWithTag(tag); }

    /**
     * findViewsWithText matches by case-insensitive containment, not by exact text.
     */
    static boolean shows(Activity activity, String text) { return !found(activity, text, View.FIND_VIEWS_WITH_TEXT).isEmpty(); }

    /**
     * When nothing matches, get(0) throws IndexOutOfBoundsException and the test fails at once.
     */
    static View described(Activity activity, String description) { return found(activity, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).get(0); }

    private static ArrayList<View> found(Activity activity, String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, flags);
        return found;
    }

    /** Runs the main looper until condition holds, for work the screens hand to a worker thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 400 tries of 25 ms, about 10 seconds, and the caller's next
        // assertion then reports the failure.
        for(int tries = 0; tries < 400 && !condition.getAsBoolean(); tries++) {
            // The sleep gives the worker thread time to post its result, which the idle that
            // follows then runs.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The stub feed server on the address pack.json names, serving folder. */
    static HttpsServer serve(String folder) throws Exception {
        // The port and the key file are fixed, and both paths are relative to the working
        // directory.
        return FeedServer.start(8443, Paths.get("stubs/localhost.p12"), Paths.get(folder));
    }

    /** An exported activity of an app labelled label, not yet installed. */
    static ActivityInfo activity(String packageName, String activityName, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.applicationInfo = new ApplicationInfo();
        // The same package name goes on the activity and on its app, since package manager lookups
        // use both.
        activity.applicationInfo.packageName = activity.packageName = packageName;
        // The activity has no label of its own, so its loaded label falls back to this one.
        activity.applicationInfo.nonLocalizedLabel = label;
        activity.name = activityName;
        activity.exported = true;
        return activity;
    }

    /** Installs the activity, and its app if new, answering action in category. */
    static ActivityInfo install(ActivityInfo activity, String action, String category) throws Exception {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        try {
            // A NameNotFoundException means the package is new; a second activity of a known
            // package is added without reinstalling it.
            manager.getPackageInfo(activity.packageName, 0);
        } catch(PackageManager.NameNotFoundException missing) {
            PackageInfo info = new PackageInfo();
            info.packageName = activity.packageName;
            info.applicationInfo = activity.applicationInfo;
            shadowOf(manager).installPackage(info);
        }
        shadowOf(manager).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // This filter is what lets queries for the action and category return the activity.
        shadowOf(manager).addIntentFilterForActivity(new ComponentName(activity.packageName, activity.name), filter);
        return activity;
    }
}
