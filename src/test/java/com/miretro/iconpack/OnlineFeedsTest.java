/*
 * Tests the network-backed wallpaper and watch-face feeds against a local HTTPS server that serves
 * stub files. It also checks what each screen shows after the server stops and the saved copy is
 * used, how retry refreshes the list, and how a single-item feed and an empty feed are shown.
 */
package com.miretro.iconpack;

import static com.miretro.iconpack.Screens.await;
import static com.miretro.iconpack.Screens.collection;
import static com.miretro.iconpack.Screens.described;
import static com.miretro.iconpack.Screens.open;
import static com.miretro.iconpack.Screens.serve;
import static com.miretro.iconpack.Screens.shows;
import static com.miretro.iconpack.Screens.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * Conscrypt mode is off, so Robolectric does not install Conscrypt as its TLS provider. Native
 * graphics mode decodes bitmaps with their real pixel sizes, which the width checks below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineFeedsTest {
    /**
     * Returns an empty string while the count view is absent, so await conditions can poll before
     * the screen has been built.
     */
    private static String count(Activity screen) {
        TextView count = tagged(screen, "collection_count");
        return count == null ? "" : count.getText().toString();
    }

    @Test public void wallpapersLoadSearchShowTheFullImageAndFallBackToTheSavedFeed() throws Exception {
        HttpsServer server = serve("stubs/feed");
        try {
            Activity wallpapers = open(WallpapersActivity.class, new Intent());
            // Loading is asynchronous, so each check first awaits the view or drawable it needs.
            await(() -> tagged(wallpapers, "wallpaper_grid") != null);
            assertTrue(shows(wallpapers, "3 WALLPAPERS"));
            GridView grid = tagged(wallpapers, "wallpaper_grid");
            // Each grid cell holds an array of views in its tag, and the first entry is the
            // thumbnail image.
            ImageView thumbnail = (ImageView)((View[])grid.getChildAt(0).getTag())[0];
            await(() -> thumbnail.getDrawable() != null);
            // Thumbnails decode at 90 px wide, while the full image on the detail screen decodes
            // at 180 px.
            assertEquals(90, ((BitmapDrawable)thumbnail.getDrawable()).getBitmap().getWidth());
            ((EditText)tagged(wallpapers, "wallpaper_search")).setText("sky");
            assertTrue(shows(wallpapers, "1 OF 3 WALLPAPERS"));
            shadowOf(grid).performItemClick(0);
            Activity detail = open(DetailActivity.class, shadowOf(wallpapers).getNextStartedActivity());
            ImageView full = (ImageView)described(detail, "Aurora Glow");
            await(() -> full.getDrawable() != null);
            assertEquals(180, ((BitmapDrawable)full.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
        // After the server stops, a fresh screen must still list the same three wallpapers, now
        // marked SAVED.
        Activity offline = open(WallpapersActivity.class, new Intent());
        await(() -> tagged(offline, "wallpaper_grid") != null);
        assertTrue(shows(offline, "3 WALLPAPERS · SAVED"));
    }

    @Test public void watchFacesRefreshFromTheFeedAndFallBackOfflineWithARetry() throws Exception {
        Activity screen = collection(Destination.WATCH_FACES);
        // With no server running, watch faces fall back to an offline collection of two items that
        // carries a retry action.
        await(() -> shows(screen, "OFFLINE COLLECTION · RETRY →"));
        assertEquals("2 ITEMS", count(screen));
        HttpsServer server = serve("stubs/feed");
        try {
            // Once the server is up, retry must refresh the list to the feed's three items.
            described(screen, "OFFLINE COLLECTION · RETRY →").performClick();
            await(() -> count(screen).equals("3 ITEMS"));
            assertEquals("3 ITEMS", count(screen));
        } finally {
            server.stop(0);
        }
        // With the server gone again, the count stays at the three items last fetched, while the
        // offline retry banner returns.
        Activity offline = collection(Destination.WATCH_FACES);
        assertEquals("3 ITEMS", count(offline));
        await(() -> shows(offline, "OFFLINE COLLECTION · RETRY →"));
        assertTrue(shows(offline, "OFFLINE COLLECTION · RETRY →"));
    }

    @Test public void aSingleWatchFaceIsFeaturedAndAnEmptyFeedSaysSo() throws Exception {
        Path folder = Files.createTempDirectory("feed");
        // A feed holding one watch face must show it as the featured product, and its action opens
        // that face's detail.
        Files.writeString(folder.resolve("watchfaces.json"), "{\"watchFaces\": [{\"id\": \"solo\", \"title\": \"Solo Dial\", \"image\": \"images/watch_amber.png\"}]}");
        HttpsServer server = serve(folder.toString());
        try {
            Activity single = collection(Destination.WATCH_FACES);
            await(() -> tagged(single, "featured_product") != null);
            tagged(single, "featured_product_action").performClick();
            assertTrue(shows(open(DetailActivity.class, shadowOf(single).getNextStartedActivity()), "Solo Dial"));
            // Overwriting the feed with an empty JSON array must produce the empty message on a
            // fresh screen.
            Files.writeString(folder.resolve("watchfaces.json"), "[]");
            Activity empty = collection(Destination.WATCH_FACES);
            await(() -> shows(empty, "No watch faces listed yet"));
            assertTrue(shows(empty, "No watch faces listed yet"));
        } finally {
            server.stop(0);
        }
    }
}
