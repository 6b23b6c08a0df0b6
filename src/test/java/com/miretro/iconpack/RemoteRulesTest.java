/*
 * Tests the download, cache and feed rules of RemoteFiles, RemoteMedia and WallpaperRepository
 * against a local HTTPS server on port 8443. setUp writes a 9-byte JSON feed and a PNG into a
 * fresh temporary folder and serves it through Screens.serve. It also adds two handlers of its
 * own: /go, for redirects, and /stream, for a body of unannounced length. tearDown stops whatever
 * server the field holds, so a test that starts a replacement must store it there. The feed test
 * replaces the network with a downloader lambda whose body the test switches between valid JSON,
 * invalid JSON and a thrown failure.
 */
package com.miretro.iconpack;

import static com.miretro.iconpack.Screens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.miretro.iconpack.data.RemoteFiles;
import com.miretro.iconpack.data.RemoteMedia;
import com.miretro.iconpack.data.WallpaperRepository;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteRulesTest {
    /**
     * Its port must match the one Screens.serve binds; every address here is built from it except
     * the ones that check that plain HTTP is refused.
     */
    private static final String HOST = "https://localhost:8443/";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpsServer server;
    /**
     * A fresh temporary file for each test that downloads write into; the streaming case later
     * checks its length.
     */
    private File output;

    @Before public void setUp() throws Exception {
        Path folder = Files.createTempDirectory("feed");
        Files.writeString(folder.resolve("feed.json"), "[1, 2, 3]");
        // This path is relative, so the tests must run from the project folder.
        Files.copy(Paths.get("stubs/feed/images/dunes.png"), folder.resolve("image.png"));
        server = serve(folder.toString());
        // Redirects to the address in the query, or to itself without one.
        server.createContext("/go", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // With ?feed.json the Location is the relative address feed.json, which resolves
            // against /go to /feed.json; with no query, /go redirects to itself forever, which
            // exercises the redirect limit.
            exchange.getResponseHeaders().set("Location", query == null ? "/go" : query);
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // Sends 64 bytes with no announced length.
        server.createContext("/stream", exchange -> {
            // A length of 0 makes HttpServer send a chunked body, so the client can't know the
            // size in advance and must count bytes as it reads.
            exchange.sendResponseHeaders(200, 0);
            try(OutputStream body = exchange.getResponseBody()) { body.write(new byte[64]); }
        });
        output = File.createTempFile("download", ".tmp");
    }

    /**
     * This stops the server that is current at the end, which is the replacement in the media
     * test.
     */
    @After public void tearDown() { server.stop(0); }

    /**
     * A download that succeeds reaches fail(url), which throws AssertionError; that is not an
     * IOException, so the catch below doesn't swallow it.
     */
    private void downloadFails(String url, long maximum, String message) {
        try {
            RemoteFiles.download(url, output, maximum);
            fail(url);
        } catch(IOException expected) {
            assertEquals(url, message, expected.getMessage());
        }
    }

    @Test public void downloadFollowsHttpsRedirectsWithinItsLimits() throws Exception {
        // The 9-byte feed fits under the 100-byte cap when reached through one redirect.
        RemoteFiles.download(HOST + "go?feed.json", output, 100);
        assertEquals("[1, 2, 3]", Files.readString(output.toPath()));
        downloadFails(HOST + "go", 100, "Too many redirects.");
        // A redirect to an http address is refused just as a direct one is, so the HTTPS rule
        // holds on every hop.
        downloadFails(HOST + "go?http://localhost:8443/feed.json", 100, "A valid HTTPS address is required.");
        downloadFails("http://localhost:8443/feed.json", 100, "A valid HTTPS address is required.");
        downloadFails(HOST + "missing.json", 100, "Server returned HTTP 404.");
        // A cap of 8 is one byte short of the feed, whose length the server announces up front.
        downloadFails(HOST + "feed.json", 8, "This download exceeds the size limit.");
        // A cap of 63 is one byte short of the 64 streamed bytes, so the limit has to be caught
        // while reading.
        downloadFails(HOST + "stream", 63, "This download exceeds the size limit.");
        // The test requires that a failed stream leaves no more than the cap in the output file.
        assertTrue(output.length() <= 63);
    }

    @Test public void mediaIsCachedAndMustBeAnImage() throws Exception {
        File image = RemoteMedia.fetch(context, HOST + "image.png");
        // With the server stopped, the second fetch can only be answered from the cache, and it
        // must return the same file.
        server.stop(0);
        assertEquals(image, RemoteMedia.fetch(context, HOST + "image.png"));
        // The replacement server serves stubs/feed, and storing it in the field lets tearDown stop
        // it.
        server = serve("stubs/feed");
        try {
            RemoteMedia.fetch(context, HOST + "wallpapers.json");
            fail();
        } catch(IOException expected) {
            assertEquals("The downloaded file isn't an image.", expected.getMessage());
        }
        // The rejected download must leave nothing behind: the cache folder still holds only the
        // first image.
        assertEquals(1, image.getParentFile().list().length);
        File wide = File.createTempFile("wide", ".png");
        try(OutputStream stream = new FileOutputStream(wide)) { Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream); }
        // For the 400x100 image, a requested size of 50 must yield a width of 100, and a size of
        // 200 must keep all 400 pixels.
        assertEquals(100, RemoteMedia.bitmap(wide, 50).getWidth());
        assertEquals(400, RemoteMedia.bitmap(wide, 200).getWidth());
    }

    @Test public void wallpaperFeedFallsBackToTheLastGoodCopy() {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must see each new body the test assigns.
        String[] body = { "{\"wallpapers\": [{\"id\": \"a\", \"title\": \"A\", \"thumbnailUrl\": \"https://h/a.png\", \"imageUrl\": \"https://h/a.png\"}]}" };
        WallpaperRepository repository = new WallpaperRepository(context, (url, file, maximum) -> {
            if(body[0] == null) throw new IOException("offline");
            Files.writeString(file.toPath(), body[0]);
        });
        WallpaperRepository.Result fresh = repository.load(HOST + "w.json");
        assertEquals(1, fresh.items.size());
        assertFalse(fresh.cached);
        assertEquals("", fresh.message);
        // An unparseable body must fall back to the copy saved by the first load, marked as
        // cached.
        body[0] = "not json";
        assertTrue(repository.load(HOST + "w.json").cached);
        body[0] = null;
        WallpaperRepository.Result saved = repository.load(HOST + "w.json");
        assertEquals("Couldn't refresh. Showing the last saved collection.", saved.message);
        assertEquals("a", saved.items.get(0).optString("id"));
        // Nothing was ever saved for this address, so the failure gives the connection message
        // instead of a cached list.
        assertEquals("Couldn't load wallpapers. Check your connection and try again.", repository.load(HOST + "other.json").message);
        assertEquals("The wallpaper feed address is invalid.", repository.load("http://h/w.json").message);
        assertEquals("No wallpaper feed has been configured for this pack.", repository.load(" ").message);
        // A valid but empty list is reported as empty, not as a failure.
        body[0] = "[]";
        assertEquals("The wallpaper collection is currently empty.", repository.load(HOST + "w.json").message);
    }

    @Test public void feedEntriesAcceptLegacyFieldsAndRejectDuplicatesAndPlainHttp() throws Exception {
        // Three entries give two items. The second entry shares the first's url, and so its
        // derived id, and does not appear. For the first entry, thumbUrl t.png wins over thumbnail
        // x.png, and for the third, fullResolutionUrl f.png wins over imageUrl i.png.
        List<JSONObject> items = WallpaperRepository.parse("[{\"name\": \"Old\", \"url\": \"https://h/o.png\", \"thumbUrl\": \"https://h/t.png\", \"thumbnail\": \"https://h/x.png\"},"
                + "{\"name\": \"Again\", \"url\": \"https://h/o.png\", \"thumbnail\": \"https://h/t.png\"},"
                + "{\"id\": \"n\", \"title\": \"New\", \"thumbnailUrl\": \"https://h/n.png\", \"imageUrl\": \"https://h/i.png\", \"fullResolutionUrl\": \"https://h/f.png\"}]");
        assertEquals(2, items.size());
        assertEquals("Old", items.get(0).getString("title"));
        assertEquals("https://h/t.png", items.get(0).getString("thumbnailUrl"));
        assertEquals(RemoteFiles.key("https://h/o.png"), items.get(0).getString("id"));
        assertEquals("https://h/f.png", items.get(1).getString("imageUrl"));
        // The inputs are a repeated id, an http thumbnail, a numeric title, and an object in place
        // of an array.
        for(String bad : new String[] {
                "[{\"id\": \"d\", \"title\": \"A\", \"thumbnailUrl\": \"https://h/a.png\"}, {\"id\": \"d\", \"title\": \"B\", \"thumbnailUrl\": \"https://h/b.png\"}]",
                "[{\"id\": \"a\", \"title\": \"A\", \"thumbnailUrl\": \"http://h/a.png\", \"imageUrl\": \"https://h/a.png\"}]", "[{\"id\": \"a\", \"title\": 7, \"thumbnailUrl\": \"https://h/a.png\"}]",
                "{\"items\": []}" }) {
            try {
                // A single bad entry must fail the whole parse with a JSONException, and fail(bad)
                // throws an AssertionError, which this catch doesn't take.
                WallpaperRepository.parse(bad);
                fail(bad);
            } catch(JSONException expected) {
                // Rejected as a whole.
            }
        }
    }
}
