/*
 * Runs an in-app update through Google Play's app update API: on creation it asks Play for update
 * info, then shows a restart prompt for an update already downloaded, resumes or starts an
 * immediate flow, starts a flexible one, or finishes when nothing is pending. The flags checking,
 * flowActive and dialogVisible stop overlapping queries, flows and dialogs across onCreate,
 * onResume, onActivityResult and the install-state listener. A flexible download reports
 * completion through the listener, which opens the restart prompt. Failures open a dialog offering
 * a retry or the store page.
 */
package com.miretro.iconpack.updates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class UpdateActivity extends Activity {
    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult; results
     * with any other code are ignored there.
     */
    private static final int UPDATE_REQUEST = 1702;

    private AppUpdateManager manager;
    private boolean dialogVisible;
    /**
     * True from the moment a flow is requested until it fails or returns, and set again after a
     * successful flexible result so onResume does not restart a download that is still running.
     */
    private boolean flowActive;
    /**
     * Set while a query from checkAndStart is outstanding, so a retry or onResume does not send a
     * second one; for example the onResume that follows onCreate returns early.
     */
    private boolean checking;
    /**
     * Type of the most recently started flow, -1 until start runs; onActivityResult reads it to
     * tell a flexible download from an immediate install.
     */
    private int activeType = -1;

    /**
     * Registered in onCreate and removed in onDestroy; FAILED clears flowActive so that TRY AGAIN
     * in the failure dialog can start a new flow.
     */
    private final InstallStateUpdatedListener listener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showInstallReady();
        } else if (state.installStatus() == InstallStatus.FAILED) {
            flowActive = false;
            showFailure("Google Play could not install the update.");
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = AppUpdateManagerFactory.create(this);
        manager.registerListener(listener);
        checkAndStart();
    }

    @Override protected void onResume() {
        super.onResume();
        if (manager == null || flowActive || checking) return;
        manager.getAppUpdateInfo().addOnSuccessListener(this, info -> {
            // Only re-enters an immediate flow that Play reports as still in progress, or shows
            // the restart prompt again; other states are left alone, and a failed query is ignored
            // here.
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                start(info, AppUpdateType.IMMEDIATE);
            else if (info.installStatus() == InstallStatus.DOWNLOADED)
                showInstallReady();
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != UPDATE_REQUEST) return;
        // Cleared first so a retry from the failure dialog can start a new flow.
        flowActive = false;
        // A successful flexible result only means the download was accepted, so the activity stays
        // open and waits for the listener's DOWNLOADED event; a successful immediate result
        // finishes the activity.
        if (resultCode != RESULT_OK) {
            showFailure("The update was not installed.");
        } else if (activeType == AppUpdateType.FLEXIBLE) {
            flowActive = true;
            Toast.makeText(this, "Downloading update…", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

    @Override protected void onDestroy() {
        // Unregistering keeps install events from opening dialogs on a destroyed activity.
        if (manager != null) manager.unregisterListener(listener);
        super.onDestroy();
    }

    private void checkAndStart() {
        if (checking) return;
        checking = true;
        // Both outcomes clear checking before acting, so a later retry can query again.
        manager.getAppUpdateInfo()
                .addOnSuccessListener(this, info -> {
                    checking = false;
                    handleInfo(info);
                })
                .addOnFailureListener(this, error -> {
                    checking = false;
                    showFailure("Google Play could not check for the update.");
                });
    }

    /**
     * States are checked in priority order: a finished download, then an immediate flow in
     * progress, then a new update preferring IMMEDIATE over FLEXIBLE; an update that allows only
     * FLEXIBLE starts a background download.
     */
    private void handleInfo(AppUpdateInfo info) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showInstallReady();
        } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            start(info, AppUpdateType.IMMEDIATE);
        } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) start(info, AppUpdateType.IMMEDIATE);
            else if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) start(info, AppUpdateType.FLEXIBLE);
            else showFailure("This update cannot be started automatically on this device.");
        } else {
            // Any other availability, such as no update at all, ends the activity after a toast.
            Toast.makeText(this, "No pending Google Play update was found.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void start(AppUpdateInfo info, int type) {
        // Ignores a second start while a flow is pending, as when onResume and handleInfo both
        // find an immediate update in progress.
        if (flowActive) return;
        // Set before the call so onResume and onActivityResult see the flow as active; both
        // failure paths below reset it.
        activeType = type; flowActive = true;
        try {
            boolean started = manager.startUpdateFlowForResult(info, this,
                    AppUpdateOptions.newBuilder(type).build(), UPDATE_REQUEST);
            if (!started) { flowActive = false; showFailure("Google Play did not start the update."); }
        } catch (Exception error) {
            flowActive = false;
            showFailure("Google Play did not start the update.");
        }
    }

    private void showInstallReady() {
        // Only one dialog at a time; a message arriving while one is shown is dropped. A button
        // handler, or cancelling the failure dialog, clears the flag.
        if (dialogVisible || isFinishing()) return;
        dialogVisible = true;
        // Not cancelable, so only the two buttons close it; INSTALL NOW asks Play to install the
        // downloaded update.
        new AlertDialog.Builder(this)
                .setTitle("Update downloaded")
                .setMessage("Restart the icon pack now to finish installing the update.")
                .setCancelable(false)
                .setPositiveButton("INSTALL NOW", (dialog, which) -> { dialogVisible = false; manager.completeUpdate(); })
                .setNegativeButton("LATER", (dialog, which) -> { dialogVisible = false; finish(); })
                .show();
    }

    private void showFailure(String message) {
        if (dialogVisible || isFinishing()) return;
        dialogVisible = true;
        // Unlike the install prompt, this dialog can be cancelled, which only clears the flag and
        // leaves the activity open.
        new AlertDialog.Builder(this)
                .setTitle("Update not installed")
                .setMessage(message)
                .setOnCancelListener(dialog -> dialogVisible = false)
                .setPositiveButton("TRY AGAIN", (dialog, which) -> { dialogVisible = false; checkAndStart(); })
                .setNegativeButton("OPEN GOOGLE PLAY", (dialog, which) -> { dialogVisible = false; openStore(); })
                .show();
    }

    private void openStore() {
        // Tries the Play Store app first and falls back to the web page when no activity handles
        // the market link; the activity then finishes.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()))
                    .setPackage("com.android.vending"));
        } catch (ActivityNotFoundException error) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        finish();
    }
}
