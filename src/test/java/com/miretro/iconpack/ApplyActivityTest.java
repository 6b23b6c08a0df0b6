/*
 * Tests how launchers are found and how the pack is applied. Fake launchers and apply activities
 * are registered in Robolectric's package manager. The Apply screen and LauncherApply are then
 * checked for which launchers get a direct intent, which get manual instructions and which are
 * left out of the list.
 */
package com.miretro.iconpack;

import static com.miretro.iconpack.Screens.activity;
import static com.miretro.iconpack.Screens.install;
import static com.miretro.iconpack.Screens.open;
import static com.miretro.iconpack.Screens.shows;
import static com.miretro.iconpack.Screens.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.miretro.iconpack.data.LauncherApply;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {
    /**
     * Registers an activity that answers ACTION_MAIN with CATEGORY_HOME, which is what makes it
     * count as a launcher here.
     */
    private static ActivityInfo home(String packageName, String activityName, String label) throws Exception {
        return install(activity(packageName, activityName, label), Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
    }

    /**
     * Registers an activity named <package>.Apply for the given action with CATEGORY_DEFAULT and
     * an empty label.
     */
    private static ActivityInfo applyAction(String packageName, String action) throws Exception {
        return install(activity(packageName, packageName + ".Apply", ""), action, Intent.CATEGORY_DEFAULT);
    }

    @Test public void marksSupportedLaunchersAppliesDirectlyOrExplainsHow() throws Exception {
        home("com.teslacoilsw.launcher", "com.teslacoilsw.launcher.Launcher", "Nova Launcher");
        applyAction("com.teslacoilsw.launcher", "com.teslacoilsw.launcher.APPLY_ICON_THEME");
        home("com.example.home", "com.example.home.Home", "Example Home");
        Activity apply = open(ApplyActivity.class, new Intent());
        // Only the launcher with a registered apply action is labelled SUPPORTED.
        assertTrue(shows(apply, "SUPPORTED · com.teslacoilsw.launcher"));
        assertFalse(shows(apply, "SUPPORTED · com.example.home"));

        // Each launcher row is tagged launcher_ followed by its package name.
        tagged(apply, "launcher_com.teslacoilsw.launcher").performClick();
        Intent direct = shadowOf(apply).getNextStartedActivity();
        assertEquals("com.teslacoilsw.launcher.APPLY_ICON_THEME", direct.getAction());
        // The direct intent carries this app's package name in the launcher's theme extra.
        assertEquals(apply.getPackageName(), direct.getStringExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE"));

        tagged(apply, "launcher_com.example.home").performClick();
        // A launcher without an apply action starts nothing. It shows a dialog whose text equals
        // LauncherApply.manual for that package, label and pack title.
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertEquals(LauncherApply.manual("com.example.home", "Example Home", "Neon Grid"),
                shadowOf((AlertDialog)ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test public void directApplyNeedsAnExportedEnabledActivityOfThatLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        applyAction("bitpit.launcher", "bitpit.launcher.APPLY_ICONS");
        assertTrue(LauncherApply.available(context, LauncherApply.directIntent("bitpit.launcher", "p")));
        // The class belongs to the launcher but the intent is pinned to another package, so it
        // must not count as available.
        Intent elsewhere = new Intent().setClassName("bitpit.launcher", "bitpit.launcher.Apply").setPackage("com.example.other");
        assertFalse(LauncherApply.available(context, elsewhere));
        // A null intent is never available.
        assertFalse(LauncherApply.available(context, null));
        // A package with no known apply action gets no direct intent at all.
        assertNull(LauncherApply.directIntent("com.example.home", "p"));

        ActivityInfo hidden = applyAction("ginlemon.flowerpro", "ginlemon.smartlauncher.setGSLTHEME");
        // Here the action is known, but a non-exported apply activity is still rejected. The
        // disabled case below is rejected the same way.
        hidden.exported = false;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(hidden);
        assertFalse(LauncherApply.available(context, LauncherApply.directIntent("ginlemon.flowerpro", "p")));
        ActivityInfo disabled = applyAction("ginlemon.flowerfree", "ginlemon.smartlauncher.setGSLTHEME");
        disabled.enabled = false;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(disabled);
        assertFalse(LauncherApply.available(context, LauncherApply.directIntent("ginlemon.flowerfree", "p")));
    }

    /**
     * Two home activities of one package collapse to a single entry. A launcher whose label is
     * only a space and the settings fallback home are dropped, and the two remaining launchers
     * come back with alpha before zed.
     */
    @Test public void installedKeepsOneLabelledEntryPerLauncherWithoutSettingsFallback() throws Exception {
        home("com.example.zed", "com.example.zed.Home", "Zed Home");
        home("com.example.zed", "com.example.zed.Other", "Zed Other");
        home("com.example.alpha", "com.example.alpha.Home", "Alpha Home");
        home("com.example.blank", "com.example.blank.Home", " ");
        home("com.android.settings", "com.android.settings.FallbackHome", "Settings");
        List<ResolveInfo> launchers = LauncherApply.installed(RuntimeEnvironment.getApplication());
        assertEquals(2, launchers.size());
        assertEquals("com.example.alpha", launchers.get(0).activityInfo.packageName);
        assertEquals("com.example.zed", launchers.get(1).activityInfo.packageName);
    }
}
