/*
 * Tests the icon request screen and RequestArchive against fake launcher apps. Each app comes from
 * Screens.install, with its sourceDir set to this build's resource APK and its icon taken from R,
 * and the ApkByPath shadow lets the resource loader open that APK by its path. The first test
 * searches and selects in the list, presses share, and then opens the zip that the shared intent
 * points to in the cache's icon-requests folder. The other tests call RequestArchive directly,
 * checking that a stale selection fails the request and that drawable names come out readable,
 * unique and prefixed where needed.
 */
package com.miretro.iconpack;

import static com.miretro.iconpack.Screens.activity;
import static com.miretro.iconpack.Screens.await;
import static com.miretro.iconpack.Screens.install;
import static com.miretro.iconpack.Screens.open;
import static com.miretro.iconpack.Screens.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ApkAssets;
import android.content.res.loader.ResourcesProvider;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.miretro.iconpack.data.RequestArchive;
import com.miretro.iconpack.data.RequestDraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestActivityTest.ApkByPath.class)
public class RequestActivityTest {
    /** The APK of every app the tests install: this build's own resources. */
    static final String APK = "target/resources.ap_";

    /**
     * Robolectric reads every APK handed over as a file descriptor as a bare resource table, so
     * ResourcesProvider.loadFromApk fails on a real APK; this loads the test apps' APK by its path.
     */
    @Implements(ResourcesProvider.class)
    public static class ApkByPath {
        /**
         * The descriptor is ignored, and the provider is always built from the APK at APK by
         * calling ResourcesProvider's ApkAssets constructor through reflection, so every loaded
         * app sees this build's resources.
         */
        @Implementation protected static ResourcesProvider loadFromApk(ParcelFileDescriptor file) throws IOException {
            return ReflectionHelpers.callConstructor(ResourcesProvider.class,
                    ReflectionHelpers.ClassParameter.from(ApkAssets.class, ApkAssets.loadFromPath(new File(APK).getAbsolutePath())));
        }
    }

    /**
     * The app returned gets an icon that resolves: sourceDir points the package at the build's APK
     * and icon names a drawable in it, so the request screen can load and draw it.
     */
    static ActivityInfo app(String packageName, String activityName, String label) throws Exception {
        ActivityInfo activity = activity(packageName, activityName, label);
        activity.applicationInfo.sourceDir = APK;
        activity.icon = R.drawable.ic_update_notification;
        return install(activity, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    @Test public void sharesTheSelectedUncoveredAppsAsAZip() throws Exception {
        app("com.example.notes", "com.example.notes.Main", "Notes");
        app("com.example.maps", "com.example.maps.Main", "Maps");
        // The tests expect the pack to already cover Settings, so only the two apps above show as
        // uncovered.
        app("com.android.settings", "com.android.settings.Settings", "Settings");
        Activity request = open(RequestActivity.class, new Intent());
        // The list view appears after work handed to a worker thread, and await pumps the main
        // looper until it does.
        await(() -> tagged(request, "request_list") != null);
        ListView list = tagged(request, "request_list");
        assertEquals(2, list.getAdapter().getCount());
        ((EditText)tagged(request, "request_search")).setText("NOTES");
        // The search ignores case, so NOTES matches the label Notes and leaves one row.
        assertEquals(1, list.getAdapter().getCount());

        // Sharing with nothing checked only shows a toast.
        tagged(request, "request_share").performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No uncovered apps selected.", ShadowToast.getTextOfLatestToast());
        ((CheckBox)list.getAdapter().getView(0, null, list)).setChecked(true);
        // The check is stored in the draft under the package and the fully qualified activity
        // name.
        assertEquals(Collections.singleton("com.example.notes/com.example.notes.Main"), new RequestDraft(request).selected());
        tagged(request, "request_share").performClick();
        await(() -> shadowOf(request).peekNextStartedActivity() != null);
        // The started intent carries the send intent in its EXTRA_INTENT extra.
        Intent send = shadowOf(request).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.funkodark.iconpack.requestfiles", zip.getAuthority());
        // The receiver gets read access to the zip's content URI through this flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<String> names = new ArrayList<>();
        String appfilter = "";
        // The URI's last segment is the zip's file name inside cacheDir/icon-requests, so the test
        // reads the file there directly.
        try(ZipInputStream entries = new ZipInputStream(new FileInputStream(new File(new File(request.getCacheDir(), "icon-requests"), zip.getLastPathSegment())))) {
            for(ZipEntry entry; (entry = entries.getNextEntry()) != null;) {
                names.add(entry.getName());
                // appfilter.xml is read as text, and every other entry must decode as an image.
                if(entry.getName().equals("appfilter.xml")) appfilter = new String(entries.readAllBytes(), StandardCharsets.UTF_8);
                else assertNotNull(BitmapFactory.decodeStream(entries));
            }
        }
        // The expected order is the icon first and appfilter.xml second, with the drawable named
        // after the label Notes.
        assertEquals(Arrays.asList("drawable-nodpi/notes.png", "appfilter.xml"), names);
        assertTrue(appfilter, appfilter.contains("<item component=\"ComponentInfo{com.example.notes/com.example.notes.Main}\" drawable=\"notes\" />"));
    }

    @Test public void aSelectionThatIsNoLongerUncoveredFailsTheRequest() throws Exception {
        app("com.example.notes", "com.example.notes.Main", "Notes");
        // A package that isn't installed and one the pack already covers both make the selection
        // stale, even next to a valid entry; short names such as .Main are accepted.
        for(String component : new String[] { "com.example.gone/.Main", "com.android.settings/.Settings" }) {
            try {
                RequestArchive.create(RuntimeEnvironment.getApplication(), Arrays.asList(
                        new JSONObject().put("component", "com.example.notes/.Main"), new JSONObject().put("component", component)));
                fail(component);
            } catch(IOException expected) {
                assertEquals("Selection changed. Review the uncovered apps again.", expected.getMessage());
            }
        }
    }

    /**
     * Builds a selection entry with the three fields the naming code reads.
     */
    private static JSONObject named(String component, String label, String packageName) throws Exception {
        return new JSONObject().put("component", component).put("label", label).put("packageName", packageName);
    }

    @Test public void drawableNamesAreReadableUniqueAndSafe() throws Exception {
        // Three apps are labelled Camera, Camera and Camera 2. a.one gets camera and a.three keeps
        // camera_2, which leaves a.two, whose camera is taken, to get camera_3. The keys expand
        // .Main to the full class name.
        Map<String, String> names = RequestArchive.names(Arrays.asList(named("a.one/.Main", "Camera", "a.one"),
                named("a.two/.Main", "Camera", "a.two"), named("a.three/.Main", "Camera 2", "a.three")));
        assertEquals("camera", names.get("a.one/a.one.Main"));
        assertEquals("camera_2", names.get("a.three/a.three.Main"));
        assertEquals("camera_3", names.get("a.two/a.two.Main"));
        // Each case is a label, a package name and the expected name: accents and Greek are
        // transliterated, a leading digit, a Java keyword or a Windows device name gets an app_
        // prefix, a label with no usable letters falls back to the package, an empty label and
        // package give app, and 150 characters are cut to 100.
        String[][] cases = { { "Café 2Go", "", "cafe_2go" }, { "Ψυχή", "", "psychi" }, { "7zip", "", "app_7zip" },
                { "class", "", "app_class" }, { "COM1", "", "app_com1" }, { "!!!", "org.Example.App", "org_example_app" },
                { "", "", "app" }, { "x".repeat(150), "", "x".repeat(100) } };
        for(String[] name : cases)
            assertEquals(name[0], name[2], RequestArchive.readableName(named("a.b/.C", name[0], name[1])));
    }
}
