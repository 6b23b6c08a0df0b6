/*
 * Unit tests for the pure rules: PackRepository's filtering, ordering and captions, IconCoverage's
 * component names and coverage, and Navigator's address check.
 */
package com.miretro.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miretro.iconpack.data.IconCoverage;
import com.miretro.iconpack.data.PackRepository;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackRulesTest {
    /**
     * The JSON literals use single quotes, which org.json's parser accepts.
     */
    private static JSONObject item(String json) throws Exception { return new JSONObject(json); }

    @Test public void filterMatchesTitleDescriptionAndCategoryAndSortsNewIcons() throws Exception {
        List<JSONObject> items = Arrays.asList(item("{'label':'Zeta','category':'New icons'}"),
                item("{'title':'alpha','category':'New icons','description':'Sunny'}"), item("{'label':'Mail','category':'Social'}"));
        // A whitespace-only query with an empty category keeps all three items.
        assertEquals(3, PackRepository.filter(items, "  ", "").size());
        // Queries are trimmed and case-insensitive, and they also match the description.
        assertEquals("alpha", PackRepository.title(PackRepository.filter(items, " SUNNY ", "").get(0)));
        // The category text also counts as a match for the query.
        assertEquals(1, PackRepository.filter(items, "social", "").size());
        // Query and category must both match, and Mail is not in New icons.
        assertEquals(0, PackRepository.filter(items, "mail", "New icons").size());
        List<JSONObject> sorted = PackRepository.filter(items, "", "New icons");
        // Inside New icons, alpha comes before Zeta, so the order ignores case, since plain string
        // order would put Zeta first. With no category, the input order is kept.
        assertEquals("alpha", PackRepository.title(sorted.get(0)));
        assertEquals("Zeta", PackRepository.title(PackRepository.filter(items, "", "").get(0)));
    }

    @Test public void captionPrefersIntegrationStateThenJoinsStatusAndDescription() throws Exception {
        // integrationState takes priority over type and status, so BUILT_IN gives "clock ·
        // Functional".
        assertEquals("clock · Functional", PackRepository.caption(item("{'integrationState':'BUILT_IN','type':'clock','status':'NEW'}")));
        assertEquals("weather · Preview only", PackRepository.caption(item("{'integrationState':'WEATHER_UNCONFIGURED'}")));
        // Without an integration state, status and description are joined by a middle dot, and
        // type is left out when a description is present.
        assertEquals("NEW · Dial", PackRepository.caption(item("{'status':'NEW','description':'Dial','type':'face'}")));
        assertEquals("face", PackRepository.caption(item("{'type':'face'}")));
        assertEquals("NEW", PackRepository.caption(item("{'status':'NEW'}")));
    }

    @Test public void canonicalComponentsAndCoverage() {
        // A ComponentInfo string is unwrapped, and its short class name is expanded with the
        // package.
        assertEquals("com.android.deskclock/com.android.deskclock.DeskClock", IconCoverage.canonical("ComponentInfo{com.android.deskclock/.DeskClock}"));
        // Surrounding whitespace is trimmed, and $ in nested class names is kept.
        assertEquals("a.b/c.D$Inner", IconCoverage.canonical(" a.b/c.D$Inner "));
        // Null, a missing package or class, spaces, or a package starting with a digit all give an
        // empty string.
        for(String invalid : new String[] { null, "", "com.example", "com.example/", "/.Main", "com example/.Main", "1pkg/.Main" })
            assertEquals(String.valueOf(invalid), "", IconCoverage.canonical(invalid));
        IconCoverage coverage = IconCoverage.load(RuntimeEnvironment.getApplication());
        assertTrue(coverage.covers("com.android.deskclock/com.android.deskclock.DeskClock"));
        // The short .Settings form is covered, but only for a listed class, since .Other in the
        // same package is not.
        assertTrue(coverage.covers("com.android.settings/.Settings"));
        assertFalse(coverage.covers("com.android.settings/.Other"));
        assertFalse(coverage.covers("not a component"));
    }

    /**
     * safeUrl accepts https in any letter case with a host, including one with a port. It rejects
     * null, empty strings, other schemes and https addresses without a host.
     */
    @Test public void onlyHttpsAddressesWithAHostAreSafe() {
        assertTrue(Navigator.safeUrl("https://example.com/feed.json"));
        assertTrue(Navigator.safeUrl("HTTPS://localhost:8443/x"));
        for(String unsafe : new String[] { null, "", "http://example.com", "https://", "https:///path", "javascript:alert(1)", "file:///sdcard/a" })
            assertFalse(String.valueOf(unsafe), Navigator.safeUrl(unsafe));
    }
}
