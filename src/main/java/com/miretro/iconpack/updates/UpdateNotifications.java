/*
 * Registers the notification channel for update notices under a fixed id. Creating a channel with
 * an id that already exists adds no duplicate.
 */
package com.miretro.iconpack.updates;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The channel that UpdateCheckWorker posts to. */
public final class UpdateNotifications {
    private UpdateNotifications() {}

    public static void createChannel(Context context) {
        // Notification channels exist only from API 26 on, so earlier versions skip this.
        if(Build.VERSION.SDK_INT < 26) return;
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("icon_pack_updates", "Icon pack updates", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
