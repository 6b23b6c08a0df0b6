/*
 * Background job that asks Google Play for update info, waits up to 20 seconds for the answer, and
 * posts one notification per newer version that opens UpdateActivity. doWork turns the
 * asynchronous query into a blocking call with a latch. notifyOnce checks the permission, whether
 * notifications are enabled and whether this version was already announced, then records the
 * version in shared preferences so later runs stay silent for it. Every path returns success, so a
 * failed or timed-out check is not reported as a failure.
 */
package com.miretro.iconpack.updates;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.miretro.iconpack.BuildConfig;
import com.miretro.iconpack.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class UpdateCheckWorker extends Worker {
    private static final String PREFS = "update_notifications";
    /**
     * Highest version code already announced; it reads as 0 when absent, so any positive newer
     * version qualifies.
     */
    private static final String NOTIFIED_VERSION = "notified_version";
    private static final int NOTIFICATION_ID = 1701;

    public UpdateCheckWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override public Result doWork() {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<AppUpdateInfo> result = new AtomicReference<>();
        // Runnable::run calls the callbacks directly on whichever thread completes the task, so
        // they do not need this worker thread while it waits; a failure leaves result null.
        AppUpdateManagerFactory.create(getApplicationContext()).getAppUpdateInfo()
                .addOnSuccessListener(Runnable::run, info -> { result.set(info); latch.countDown(); })
                .addOnFailureListener(Runnable::run, error -> latch.countDown());
        // A timeout also falls through with result still null, so nothing is posted.
        try { latch.await(20, TimeUnit.SECONDS); }
        catch (InterruptedException ignored) { Thread.currentThread().interrupt(); return Result.success(); }

        AppUpdateInfo info = result.get();
        // The version comparison also skips a reported update that is not newer than this build.
        if (info != null
                && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.availableVersionCode() > BuildConfig.VERSION_CODE) {
            notifyOnce(info.availableVersionCode());
        }
        return Result.success();
    }

    private void notifyOnce(int versionCode) {
        Context context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= 33
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) return;

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) return;
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Example: after 42 was announced, a later run that sees 42 returns here, while 43 passes.
        if (versionCode <= preferences.getInt(NOTIFIED_VERSION, 0)) return;

        UpdateNotifications.createChannel(context);
        // The version code as request code keeps the PendingIntents for different versions apart;
        // NEW_TASK is needed to start an activity from the application context.
        PendingIntent intent = PendingIntent.getActivity(
                context, versionCode,
                new Intent(context, UpdateActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id makes a newer version's notice replace an earlier one rather than add a
        // second.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, "icon_pack_updates")
                .setSmallIcon(R.drawable.ic_update_notification)
                .setContentTitle(context.getString(R.string.app_name) + " update available")
                .setContentText("A new icon pack version is ready on Google Play.")
                .setContentIntent(intent).setAutoCancel(true).setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_STATUS).build());
        // Stored only after notify, so runs that returned early above leave the version eligible
        // on a later run.
        preferences.edit().putInt(NOTIFIED_VERSION, versionCode).apply();
    }
}
