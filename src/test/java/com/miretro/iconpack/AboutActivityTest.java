/*
 * Drives the About screen under Robolectric. It clears the request draft through its confirmation
 * dialog, then checks the intents started by the community link and the request shortcut.
 */
package com.miretro.iconpack;

import static com.miretro.iconpack.Screens.described;
import static com.miretro.iconpack.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.miretro.iconpack.data.RequestDraft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test public void clearsTheDraftAfterConfirmingAndOpensLinks() {
        Activity about = open(AboutActivity.class, new Intent());
        new RequestDraft(about).select("com.example.notes/com.example.notes.Main", true);
        described(about, "CLEAR REQUEST DRAFT").performClick();
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
        // Before the positive button is tapped, the draft still holds its one selection, so
        // clearing waits for confirmation.
        assertEquals(1, new RequestDraft(about).selected().size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the confirm handler finish before the
        // draft and the toast are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(new RequestDraft(about).selected().isEmpty());
        assertEquals("Request draft cleared", ShadowToast.getTextOfLatestToast());

        described(about, "community").performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        // The link opens as a plain ACTION_VIEW intent carrying the configured address.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://community.example.org/neon-grid", link.getDataString());
        described(about, "REQUEST ICONS →").performClick();
        // The request shortcut starts a screen whose destination extra is REQUEST.
        assertEquals("REQUEST", shadowOf(about).getNextStartedActivity().getStringExtra("destination"));
    }
}
