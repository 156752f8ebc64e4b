/*
 * Runs GeoItemProvider from a fresh Robolectric activity and records each callback result as text
 * in calls. Each test can then wait for, and compare, the exact sequence of results. Every
 * callback stops the provider, which lets a test start the same or a new provider afterwards. The
 * tests cover update-only loads against the server's revision, reads of the last downloaded local
 * file, parsing of a tiles answer, dropping a cut-off HTTP reply, and compressed building tiles.
 */
package com.calterix.android.geoitems;

import static com.calterix.android.sbbbeaconinstallation.TestTools.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calterix.android.sbbbeaconinstallation.TestTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import stubs.StubServer;
import stubs.TilesService;

@RunWith(RobolectricTestRunner.class)
public class GeoItemProviderTest {

    private static final String KEY = "YOUR_API_KEY";
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so the list starts empty every time. The
     * callbacks append to it, and await reads it.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        StubServer.start();
        // Grants the manifest's permissions before the activity is built.
        TestTools.grantManifestPermissions();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Notes each result; like MainActivity's, every result stops the provider. */
    private final IGeoItemProviderCallback callback = new IGeoItemProviderCallback() {
        public void OnCancel(GeoItemProvider provider) { provider.stop(); calls.add("cancel"); }
        public void OnError(GeoItemProvider provider) { provider.stop(); calls.add("error"); }
        public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items) { provider.stop(); calls.add("loaded " + items.size()); }
        public void onFinished(GeoItemProvider provider) { provider.stop(); calls.add("finished"); }
    };

    /** POIs at MainActivity's levels. */
    private GeoItemProvider pois(String apiKey) {
        // The kind is given as the string "POIS" here, while the Buildings test uses the
        // GeoItemKind constructor.
        return new GeoItemProvider(activity, apiKey, "POIS", new int[] {1, 12, 14, 15}, callback);
    }

    /**
     * Waits until at least as many results as expected have arrived, then requires the whole list
     * to match. Because calls keeps every earlier result, each await lists all results of the test
     * so far, and an extra or reordered result fails it.
     */
    private void await(String... expected) {
        waitUntil(() -> calls.size() >= expected.length);
        assertEquals(Arrays.asList(expected), calls);
    }

    private static String names(List<GeoItem> items) {
        // Each item becomes NAME, "@", location ID and kind joined, e.g. a NAME of X at location
        // 1201 of kind POIS gives "X@1201POIS". Sorting makes the string independent of load
        // order.
        return items.stream().map(i -> i.getProperty("NAME") + "@" + i.getLocationID() + i.getKind()).sorted().collect(Collectors.joining(", "));
    }

    private static boolean loaderRuns(Thread thread) {
        // Loader threads are recognised only by their name prefix.
        return thread.getName().startsWith("GeoItemProvider") && thread.isAlive();
    }

    @Test
    public void onlyUpdatesCancelsWithoutNewerRevisionAndStartsAgainAfterStopOrCancel() {
        // Snapshot taken before the test, so that only threads started by this test are checked
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        GeoItemProvider provider = pois(KEY);
        provider.start();
        await("loaded 8");
        // stop() ends the loader thread
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && loaderRuns(t)));
        // With only updates wanted and the server still at the revision just loaded, the start,
        // the cancel and the second start must together add exactly two cancel results and no
        // load.
        provider.setOnlyLoadingUpdates(true);
        provider.start();
        provider.cancel();
        provider.start();
        await("loaded 8", "cancel", "cancel");

        // Raises the server's revision to 4, so a new update-only provider finds something newer
        // and loads. The finally block puts 3 back for the other tests.
        TilesService.setRevision(4);
        try {
            GeoItemProvider updates = pois(KEY);
            updates.setOnlyLoadingUpdates(true);
            updates.start();
            await("loaded 8", "cancel", "cancel", "loaded 8");
            assertEquals(4, updates.getLoadedRevision());
        } finally {
            TilesService.setRevision(3);
        }
    }

    @Test
    public void localLoadsReadTheLastDownloadedTileWithoutServer() {
        GeoItemProvider provider = pois(KEY);
        // Before any download there is no local file, so the local load returns null.
        assertNull(provider.loadFromLocalData());
        assertFalse(provider.hasLocalFile());
        provider.start();
        await("loaded 8");

        // a key the server refuses: only local files can answer
        GeoItemProvider local = pois("NO_KEY");
        // The local load gives no callback result. The later await still expects only two entries.
        local.startLocalLoad();
        // Three items, all at location 1201, against eight from the server: the local file holds
        // only the last tile written.
        String lastTile = "RABe 511 001@1201POIS, RABe 511 002@1201POIS, RABe 511 017@1201POIS";
        assertEquals(lastTile, names(local.getGeoItems()));
        // A new provider that has loaded nothing yet still finds the file, and getGeoItems reads
        // it.
        GeoItemProvider other = pois("NO_KEY");
        assertTrue(other.hasLocalFile());
        assertEquals(lastTile, names(other.getGeoItems()));

        // the server's tiles replace the local ones instead of adding to them
        GeoItemProvider again = pois(KEY);
        assertTrue(again.hasLocalFile());
        again.start();
        // The second result is again eight items, not eight plus the three local ones.
        await("loaded 8", "loaded 8");
    }

    @Test
    public void indentedTilesAnswerIsRead() {
        // The line breaks and indentation inside the answer must not break parsing.
        TileInfo tile = new TilesWebService().parseTiles("<GetTilesByBoundingBoxResult>\n <Tile>\n  <LocationID>1201</LocationID>\n"
                + "  <TileName>POIS</TileName>\n  <Revision>3</Revision>\n  <DownloadURL>https://x/t1</DownloadURL>\n"
                + " </Tile>\n</GetTilesByBoundingBoxResult>").get(0);
        assertEquals("1201 https://x/t1", tile.getLocationID() + " " + tile.getUrl());
    }

    @Test
    public void brokenDownloadIsNotKeptAsAnswer() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Reads the request body before answering.
            exchange.getRequestBody().readAllBytes();
            // A length of 0 sends the body in chunks, so the reply can be cut after its first
            // part.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<answer>".getBytes("UTF-8"));
            // Only the first request fails: it sends "<answer>", flushes it, then throws before
            // the rest is written.
            if (requests.incrementAndGet() == 1) {
                exchange.getResponseBody().flush();
                throw new IOException("connection lost midway");
            }
            exchange.getResponseBody().write("complete</answer>".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        try {
            BaseWebService service = new BaseWebService("http://localhost:" + server.getAddress().getPort() + "/", "http://ns.example");
            // The first call gets the cut reply and must return an empty string, not the partial
            // "<answer>". The second call gets the whole body.
            assertEquals("", service.call(activity, "GetRevisionOfTiles", "", 3));
            assertEquals("<answer>complete</answer>", service.call(activity, "GetRevisionOfTiles", "", 3));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void compressedTilesNeedCompressionSet() {
        // Buildings loaded without compression set end in an error result.
        new GeoItemProvider(activity, KEY, GeoItemKind.Buildings, callback).start();
        await("error");
        GeoItemProvider buildings = new GeoItemProvider(activity, KEY, GeoItemKind.Buildings, callback);
        buildings.setUseCompression(true);
        buildings.start();
        // calls still holds the earlier error, so this await lists it first.
        await("error", "loaded 2");
        assertEquals("Bern Bahnhof@1201BUILDINGS, Zuerich HB@1201BUILDINGS", names(buildings.getGeoItems()));
    }
}
