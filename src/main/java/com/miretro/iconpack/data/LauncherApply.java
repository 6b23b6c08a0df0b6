/*
 * Helps apply the icon pack through a home-screen launcher. directIntent builds a
 * launcher-specific apply intent for a few known package names. available checks that such an
 * intent would reach an exported, enabled activity in that same package. installed lists the home
 * apps a user could pick, packages maps a short host key to the launcher package names it covers,
 * and manual writes setup steps for launchers without a usable direct intent. Every method is
 * static and no state is kept.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Launcher detection, direct apply intents and manual setup instructions. */
public final class LauncherApply {
    private LauncherApply() {}

    /**
     * Returns false unless the intent names a package and default-only resolution lands on an
     * exported, enabled activity of an enabled app with that exact package. A SecurityException
     * from the package manager also counts as unavailable.
     */
    public static boolean available(Context context, Intent intent) {
        if(intent == null || intent.getPackage() == null) return false;
        try {
            ResolveInfo match = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return match != null && match.activityInfo != null && match.activityInfo.exported && match.activityInfo.enabled
                    && match.activityInfo.applicationInfo.enabled && intent.getPackage().equals(match.activityInfo.packageName);
        } catch(SecurityException ignored) {
            return false;
        }
    }

    /**
     * Returns null for any launcher not listed, so callers need another route. The two package
     * names that share one case get the same intent.
     */
    public static Intent directIntent(String launcher, String pack) {
        Intent intent;
        switch(launcher) {
            case "com.miretro.launcher":
                intent = new Intent("com.miretro.launcher.APPLY_ICON_PACK")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setClassName(launcher, "com.miretro.launcher.icons.IconPackApplyActivity")
                        .putExtra("package", pack);
                break;
            case "com.teslacoilsw.launcher":
                intent = new Intent("com.teslacoilsw.launcher.APPLY_ICON_THEME")
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO")
                        .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE", pack);
                break;
            case "ginlemon.flowerfree":
            case "ginlemon.flowerpro":
                intent = new Intent("ginlemon.smartlauncher.setGSLTHEME").putExtra("package", pack);
                break;
            case "bitpit.launcher":
                intent = new Intent("bitpit.launcher.APPLY_ICONS").putExtra("packageName", pack);
                break;
            // Other launchers have no direct apply intent here.
            default:
                return null;
        }
        // Pins the intent to the launcher's package, which available requires, and adds NEW_TASK
        // so the intent can be started from a non-activity context.
        return intent.setPackage(launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Queries every activity that answers MAIN with the HOME category and keeps only enabled,
     * labelled entries.
     */
    public static List<ResolveInfo> installed(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> result = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for(ResolveInfo home : pm.queryIntentActivities(query, 0)) {
            ActivityInfo activity = home.activityInfo;
            if(activity == null || !activity.enabled || !activity.applicationInfo.enabled) continue;
            // Skip the Settings fallback Home activity.
            if("com.android.settings".equals(activity.packageName) && activity.name.endsWith(".FallbackHome")) continue;
            // Skip entries without a visible label.
            if(home.loadLabel(pm).toString().trim().isEmpty()) continue;
            // Keeps only the first activity seen for each package, so a launcher with several home
            // activities appears once.
            if(packages.add(activity.packageName)) result.add(home);
        }
        // Sorted by label through the package manager, so the order follows what the user sees
        // rather than the query order.
        result.sort(new ResolveInfo.DisplayNameComparator(pm));
        return result;
    }

    /**
     * Unknown keys give an empty array rather than null; some keys map to several package names.
     */
    public static String[] packages(String hostKey) {
        switch(hostKey) {
            case "pixel": return new String[] { "com.google.android.apps.nexuslauncher" };
            case "adw": return new String[] { "org.adw.launcher" };
            case "apex": return new String[] { "com.anddoes.launcher" };
            case "niagara": return new String[] { "bitpit.launcher" };
            case "smart": return new String[] { "ginlemon.flowerfree", "ginlemon.flowerpro" };
            case "nova": return new String[] { "com.teslacoilsw.launcher" };
            case "action": return new String[] { "com.actionlauncher.playstore" };
            case "lucid": return new String[] { "com.powerpoint45.launcher" };
            case "solo": return new String[] { "home.solo.launcher.free" };
            case "lawnchair": return new String[] {
                    "ch.deletescape.lawnchair.plah", "ch.deletescape.lawnchair",
                    "ch.deletescape.lawnchair.ci", "ch.deletescape.lawnchair.dev",
            };
            case "go_ex": return new String[] { "com.gau.go.launcherex" };
            case "holo": return new String[] { "com.mobint.hololauncher" };
            case "holo_hd": return new String[] { "com.mobint.hololauncher.hd" };
            case "cm_theme": return new String[] { "org.cyanogenmod.theme.chooser", "org.cyanogenmod.theme.chooser2", "com.cyngn.theme.chooser" };
            case "lg_home": return new String[] { "com.lge.launcher2" };
            case "samsung_one_ui": return new String[] { "com.sec.android.app.launcher" };
            case "microsoft": return new String[] { "com.microsoft.launcher" };
            case "miretro": return new String[] { "com.miretro.launcher" };
            default: return new String[0];
        }
    }

    /**
     * Picks instructions by launcher package and appends a closing note; label and pack are
     * inserted as given.
     */
    public static String manual(String packageName, String label, String pack) {
        String finish = "\n\nSelect “" + pack + "” only in " + label
                + ". This app has not applied the pack or changed your default launcher.";
        switch(packageName) {
            case "bitpit.launcher": return "Open Niagara settings → Look → App icons → Icon pack." + finish;
            case "com.teslacoilsw.launcher": return "Open Nova Settings → Look & feel → Icon style → Icon theme." + finish;
            case "ginlemon.flowerfree":
            case "ginlemon.flowerpro":
                return "Open Smart Launcher settings and its global appearance / icon-pack controls. Menu names vary by version." + finish;
            case "com.microsoft.launcher":
                return "Open Microsoft Launcher’s own settings (the gear with its logo), then find its icon appearance / icon-pack selector. Menu names vary by version." + finish;
            case "com.sec.android.app.launcher":
                return "One UI Home has no verified direct protocol in this dashboard. Use Samsung’s supported theme/icon tools if they accept installed icon packs; stock Home settings may not offer this pack." + finish;
            // Any other launcher gets generic steps that include both its label and its package
            // name.
            default:
                return "Open " + label + " (" + packageName + ") and look in its own appearance/theme settings for an installed icon-pack selector. If absent, this launcher version has no confirmed setup route for this pack." + finish;
        }
    }
}
