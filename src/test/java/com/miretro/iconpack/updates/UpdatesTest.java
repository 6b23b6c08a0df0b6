/*
 * Tests the update check and the update screen against Play Core's FakeAppUpdateManager. The
 * FakePlay shadow makes AppUpdateManagerFactory.create return the fake in its static field, which
 * setUp replaces before every test. instrumentedPackages lets Robolectric shadow that factory's
 * package. check runs UpdateCheckWorker.doWork synchronously, and the tests drive the fake through
 * availability, acceptance, download and failure, then inspect the posted notifications or the
 * latest AlertDialog.
 */
package com.miretro.iconpack.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdatesTest.FakePlay.class, instrumentedPackages = "com.google.android.play.core.appupdate")
public class UpdatesTest {
    /** Google Play for the test: the package's own FakeAppUpdateManager, or the real factory when null. */
    @Implements(AppUpdateManagerFactory.class)
    public static class FakePlay {
        /**
         * Static, so the shadow instance that Robolectric creates and the tests see the same
         * manager; create reads it on every call, so a test can swap it between screens.
         */
        static FakeAppUpdateManager play;
        @Implementation public static AppUpdateManager create(Context context) {
            // directlyOn runs the factory's own code, bypassing this shadow, so a null field gives
            // the real manager.
            return play != null ? play : Shadow.directlyOn(AppUpdateManagerFactory.class, "create", ReflectionHelpers.ClassParameter.from(Context.class, context));
        }
    }

    private Application app;

    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new fake for each test, because the static field would otherwise carry the last test's
        // state.
        FakePlay.play = new FakeAppUpdateManager(app);
    }

    private void check() {
        // doWork runs on the test thread with Runnable::run as the executor; the parameters hold a
        // random id, no input, no tags and a run attempt count of 1.
        new UpdateCheckWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null)).doWork();
    }

    @Test public void theAppSchedulesTheCheckAndANewerVersionIsNotifiedOnce() throws Exception {
        // The test enqueues nothing itself, so finding this unique work proves the app scheduled
        // it.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("update_check").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        // WorkManager tags each request with its worker's class name.
        assertTrue(work.getTags().contains(UpdateCheckWorker.class.getName()));

        // Without this grant, posting a notification would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        FakePlay.play.setUpdateAvailable(12);
        check();
        // An available version 12 is expected to post nothing, while 13 posts one notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        FakePlay.play.setUpdateAvailable(13);
        check();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        notifications.cancelAll();
        // After the notification is cleared, a recheck of the same version 13 stays silent, so
        // each version is notified only once.
        check();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        FakePlay.play.setUpdateAvailable(14);
        // A newer version, 14, is notified again.
        check();
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("icon_pack_updates", posted.getChannelId());
        // Tapping the notification must open UpdateActivity; getSavedIntent reads the intent held
        // by the PendingIntent.
        assertEquals(UpdateActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private String dialogTitle() {
        // Idling first runs the posted work that shows the dialog.
        ShadowLooper.idleMainLooper();
        return shadowOf((AlertDialog)ShadowAlertDialog.getLatestDialog()).getTitle().toString();
    }

    @Test public void updateScreenPrefersImmediateFallsBackToFlexibleAndOffersInstall() {
        FakePlay.play.setUpdateAvailable(13);
        Robolectric.buildActivity(UpdateActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(FakePlay.play.isImmediateFlowVisible());

        // A fresh fake for the second screen, which reads it when it calls create.
        FakePlay.play = new FakeAppUpdateManager(app);
        // Only the flexible type is allowed here, so the screen must fall back from immediate to
        // flexible.
        FakePlay.play.setUpdateAvailable(13, AppUpdateType.FLEXIBLE);
        Robolectric.buildActivity(UpdateActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(FakePlay.play.isConfirmationDialogVisible());
        FakePlay.play.userAcceptsUpdate();
        FakePlay.play.downloadStarts();
        FakePlay.play.downloadCompletes();
        // After the download completes, the screen must offer to install it.
        assertEquals("Update downloaded", dialogTitle());
    }

    /** Google Play's update screen hands the flow's result back. */
    private static void playReturns(ActivityController<UpdateActivity> screen, int result) {
        // The private static request code is read by reflection, so the result reaches the screen
        // just as Google Play's flow would return it.
        shadowOf(screen.get()).callOnActivityResult(ReflectionHelpers.getStaticField(UpdateActivity.class, "UPDATE_REQUEST"), result, null);
    }

    @Test public void aFailureBackedOutOfDoesNotHideTheNextOne() {
        FakePlay.play.setUpdateAvailable(13);
        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class).setup();
        ShadowLooper.idleMainLooper();
        FakePlay.play.userAcceptsUpdate();
        playReturns(screen, Activity.RESULT_CANCELED);
        assertEquals("Update not installed", dialogTitle());
        // Backing out of the failure dialog and then pausing and resuming must start the flow
        // again, and a second cancel must show the dialog again rather than be suppressed.
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(FakePlay.play.isImmediateFlowVisible());
        playReturns(screen, Activity.RESULT_CANCELED);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test public void tryAgainAfterAFailedDownloadStartsTheUpdateAgain() {
        FakePlay.play.setUpdateAvailable(13, AppUpdateType.FLEXIBLE);
        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class).setup();
        ShadowLooper.idleMainLooper();
        FakePlay.play.userAcceptsUpdate();
        // RESULT_OK accepts the flexible download, whose later failure shows the dialog with a
        // retry button.
        playReturns(screen, Activity.RESULT_OK);
        FakePlay.play.downloadStarts();
        FakePlay.play.downloadFails();
        assertEquals("Update not installed", dialogTitle());
        ((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FakePlay.play.isConfirmationDialogVisible());
    }

    @Test public void withoutPlayTheScreenSaysItCouldNotCheck() {
        // With null, create falls through to the real factory, and the test expects the screen to
        // report that the check failed.
        FakePlay.play = null;
        Robolectric.buildActivity(UpdateActivity.class).setup();
        assertEquals("Update not installed", dialogTitle());
        assertEquals("Google Play could not check for the update.",
                shadowOf((AlertDialog)ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }
}
