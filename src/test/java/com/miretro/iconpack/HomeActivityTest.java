/*
 * Taps every entry point on the home screen and checks the class of each started activity and its
 * destination extra.
 */
package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test public void eachHomeTapOpensItsScreen() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each row holds the view tag, the expected activity's simple name and the expected
        // destination extra. About carries no destination, so null is expected for it.
        String[][] taps = {
                { "home_APPLY", "ApplyActivity", "APPLY" }, { "home_WALLPAPERS", "WallpapersActivity", "WALLPAPERS" },
                { "home_WIDGETS", "CollectionActivity", "WIDGETS" }, { "home_REQUEST", "RequestActivity", "REQUEST" },
                { "home_updates", "CollectionActivity", "UPDATES" }, { "promo_watch_faces", "CollectionActivity", "WATCH_FACES" },
                { "promo_icon_packs", "CollectionActivity", "ICON_PACKS" }, { "home_about", "AboutActivity", null } };
        for(String[] tap : taps) {
            home.getWindow().getDecorView().findViewWithTag(tap[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            // The tag serves as the assertion message, so a failure names the tap that went wrong.
            assertEquals(tap[0], "com.miretro.iconpack." + tap[1], started.getComponent().getClassName());
            assertEquals(tap[0], tap[2], started.getStringExtra("destination"));
        }
        java.util.ArrayList<android.view.View> viewAll = new java.util.ArrayList<>();
        // "View all icons" is found by content description rather than by tag, and must open the
        // ICONS destination.
        home.getWindow().getDecorView().findViewsWithText(viewAll, "View all icons", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        viewAll.get(0).performClick();
        assertEquals("ICONS", shadowOf(home).getNextStartedActivity().getStringExtra("destination"));
    }
}
