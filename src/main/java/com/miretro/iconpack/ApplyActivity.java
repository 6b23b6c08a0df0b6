package com.miretro.iconpack;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.miretro.iconpack.data.LauncherApply;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/** The installed launchers; a tap applies the pack directly where the launcher allows it. */
public final class ApplyActivity extends ScreenActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shell("Apply", repository.name());
        LinearLayout content = scrolling();
        // The launchers whose host keys the pack lists as supported.
        Set<String> supported = new HashSet<>();
        JSONArray hosts = repository.pack.optJSONArray("launchers");
        for(int i = 0; hosts != null && i < hosts.length(); i++) supported.addAll(Arrays.asList(LauncherApply.packages(hosts.optString(i))));
        List<ResolveInfo> launchers = LauncherApply.installed(this);
        if(launchers.isEmpty()) {
            ui.add(content, ui.empty("No launchers found", "Install a launcher that supports icon packs, then come back.", ui.cue(repository.cues(Destination.APPLY), 60, 60)), 0);
            return;
        }
        ui.add(content, ui.eyebrow("INSTALLED LAUNCHERS"), 0);
        for(ResolveInfo launcher : launchers) {
            String packageName = launcher.activityInfo.packageName;
            String label = launcher.loadLabel(getPackageManager()).toString();
            LinearLayout card = ui.panel(supported.contains(packageName));
            card.setTag("launcher_" + packageName);
            ui.add(card, ui.text(label, 15, true), 0);
            ui.add(card, ui.muted(supported.contains(packageName) ? "SUPPORTED · " + packageName : packageName, 11), 3);
            ui.clickable(card, label, () -> apply(packageName, label));
            ui.add(content, card, 10);
        }
    }

    private void apply(String packageName, String label) {
        Intent direct = LauncherApply.directIntent(packageName, getPackageName());
        if(LauncherApply.available(this, direct)) startActivity(direct);
        else new AlertDialog.Builder(this).setTitle("Apply in " + label)
                .setMessage(LauncherApply.manual(packageName, label, repository.name()))
                .setPositiveButton("OK", null).show();
    }
}
