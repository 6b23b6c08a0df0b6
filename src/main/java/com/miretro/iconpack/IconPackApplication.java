package com.miretro.iconpack;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.miretro.iconpack.updates.UpdateCheckWorker;

import java.util.concurrent.TimeUnit;

/** Starts WorkManager on demand and schedules the daily update check. */
public final class IconPackApplication extends Application implements Configuration.Provider {
    @Override public void onCreate() {
        super.onCreate();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("update_check", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(UpdateCheckWorker.class, 1, TimeUnit.DAYS).build());
    }

    @Override public Configuration getWorkManagerConfiguration() { return new Configuration.Builder().build(); }
}
