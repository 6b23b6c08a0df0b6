/*
 * Exercises the collection screens built from the bundled pack. For icons it checks search, the
 * category filter, the empty state and opening a detail. For widgets, other packs and release
 * notes it checks item counts and captions. It also checks the home promo when the pack lists no
 * promotions or other packs.
 */
package com.miretro.iconpack;

import static com.miretro.iconpack.Screens.collection;
import static com.miretro.iconpack.Screens.described;
import static com.miretro.iconpack.Screens.open;
import static com.miretro.iconpack.Screens.shows;
import static com.miretro.iconpack.Screens.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretro.iconpack.data.PackRepository;
import com.miretro.iconpack.ui.PackTheme;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    @Test public void iconLibrarySearchesFiltersByCategoryAndOpensAnIcon() {
        Activity icons = collection(Destination.ICONS);
        TextView count = tagged(icons, "collection_count");
        GridView grid = tagged(icons, "collection_grid");
        // Unfiltered, the count reads "N ICONS · SUPPLIED COLLECTION". Once a query narrows the
        // list it reads "M OF N", so "CAM" leaves 1 of 12.
        assertEquals("12 ICONS · SUPPLIED COLLECTION", count.getText().toString());
        ((EditText)tagged(icons, "collection_search")).setText("CAM");
        assertEquals("1 OF 12 ICONS · SUPPLIED COLLECTION", count.getText().toString());
        ((EditText)tagged(icons, "collection_search")).setText("");
        // Category tabs are tagged category_ plus the category name. New icons holds three items,
        // and Calendar comes first.
        tagged(icons, "category_New icons").performClick();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Calendar", PackRepository.title((JSONObject)grid.getAdapter().getItem(0)));
        ((EditText)tagged(icons, "collection_search")).setText("zebra");
        // A query that matches nothing hides the grid entirely and shows the No matches message.
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(shows(icons, "No matches"));
        ((EditText)tagged(icons, "collection_search")).setText("");
        // With the query cleared, tapping position 1 opens the detail screen with that icon's id
        // in the id extra.
        shadowOf(grid).performItemClick(1);
        Intent detail = shadowOf(icons).getNextStartedActivity();
        assertEquals("music", detail.getStringExtra("id"));

        Activity shown = open(DetailActivity.class, detail);
        assertTrue(shows(shown, "Added in 1.9"));
        // The detail image is found by its content description, the icon's title, and must hold a
        // decoded bitmap.
        ImageView image = (ImageView)described(shown, "Music");
        assertNotNull(((BitmapDrawable)image.getDrawable()).getBitmap());
    }

    @Test public void widgetsOtherPacksAndReleaseNotesListTheirItems() {
        for(Destination destination : new Destination[] { Destination.WIDGETS, Destination.ICON_PACKS, Destination.UPDATES }) {
            Activity screen = collection(destination);
            // The destination name is the assertion message, so a failure says which screen did
            // not list exactly two items.
            assertEquals(destination.name(), "2 ITEMS", ((TextView)tagged(screen, "collection_count")).getText().toString());
        }
        Activity widgets = collection(Destination.WIDGETS);
        // Widget captions join the type and the integration state with a middle dot.
        assertTrue(shows(widgets, "weather · Preview only"));
        shadowOf((GridView)tagged(widgets, "collection_grid")).performItemClick(0);
        Intent detail = shadowOf(widgets).getNextStartedActivity();
        assertTrue(shows(open(DetailActivity.class, detail), "clock · Functional"));
    }

    /** The bundled pack with no promotions and no other packs. */
    @Implements(PackTheme.class)
    public static class PackWithoutPromotions {
        /**
         * Calls the real PackTheme.read through Robolectric's shadow bypass, then removes
         * promotions and iconPacks from the result. Every screen in this test therefore loads the
         * pack without them.
         */
        @Implementation public static JSONObject read(Context context, String assetPath) {
            JSONObject pack = Shadow.directlyOn(PackTheme.class, "read", ClassParameter.from(Context.class, context), ClassParameter.from(String.class, assetPath));
            pack.remove("promotions");
            pack.remove("iconPacks");
            return pack;
        }
    }

    /**
     * Robolectric only applies the shadow to PackTheme when the ui package is instrumented.
     */
    @Test @Config(shadows = PackWithoutPromotions.class, instrumentedPackages = "com.miretro.iconpack.ui")
    public void aPackWithoutPromotionsOrOtherPacksShowsItsEmptyIconPacks() {
        Activity home = open(HomeActivity.class, new Intent());
        // Home still shows the icon-pack promo heading when the pack has no promotions, and the
        // collection that promo opens shows an empty-list message.
        assertTrue(shows(home, "FIND YOUR NEXT ICON PACK"));
        tagged(home, "promo_icon_packs").performClick();
        assertTrue(shows(open(CollectionActivity.class, shadowOf(home).getNextStartedActivity()), "No other packs listed yet"));
    }
}
