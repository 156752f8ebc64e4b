/*
 * Runs BeaconManagementThread end to end on the Robolectric BLE scanner. A test starts the thread,
 * waits until it has registered a scan callback, then passes iBeacon advertisements straight into
 * that callback. BeaconsService records uploads and update jobs, so the tests check what was
 * uploaded, which configuration KontaktCloud.applied reports and which jobs are marked done. The
 * set-up method starts StubServer before every test. The last test calls UpdateJobParser directly,
 * without the thread.
 */
package android.calterix.com.beaconmanagementlibrary;

import static com.calterix.android.sbbbeaconinstallation.TestTools.waitUntil;

import com.calterix.android.sbbbeaconinstallation.TestTools;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.common.model.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.BeaconsService;
import stubs.StubServer;

/**
 * The thread is started as MainActivity starts it, on a plain activity, so that none of
 * MainActivity's other workers run alongside.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconManagementTest {

    private static final int LOCATION = 101593;
    private static final String KONTAKT_KEY = "YOUR_API_SECRET";
    /**
     * Set by startThread from the activity's Bluetooth adapter. advertise reads its callbacks, so
     * advertise only works after startThread.
     */
    private BluetoothLeScanner scanner;

    @Before
    public void servers() {
        StubServer.start();
    }

    /** Starts the thread and runs until its first cycle has started the BLE scan (about 5 s). */
    private void startThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BeaconManagementThread(activity, LOCATION, "YOUR_API_KEY", KONTAKT_KEY).start();
        scanner = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        // Polls until a callback is registered. Without this wait, iterator().next() in advertise
        // would throw on an empty set.
        waitUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    /** Delivers an iBeacon advertisement of the address to the running scan. */
    private void advertise(String address, int major, int minor) {
        // The proximity UUID built into the record is the one the upload test expects back as
        // PROXIMITYUUID.
        byte[] bytes = TestTools.iBeacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", major, minor);
        // The RSSI of -60 given here is the "-60" the upload test expects in the RSSI property.
        ScanResult r = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(bytes), -60, SystemClock.elapsedRealtimeNanos());
        // Only the first registered callback receives the result.
        shadowOf(scanner).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
    }

    @Test
    public void seenBeaconIsUploaded() {
        startThread();
        advertise("C4:BE:84:00:00:0A", 200, 10);
        // The upload happens on the thread, so the test polls instead of checking at once.
        waitUntil(() -> BeaconsService.uploaded(LOCATION, 200, 10) != null);
        Map<String, String> props = BeaconsService.uploaded(LOCATION, 200, 10);
        assertEquals("C4:BE:84:00:00:0A", props.get("MAC"));
        // The expected UNIQUEID is the MAC address in lower case without colons, e.g.
        // C4:BE:84:00:00:0A gives c4be8400000a.
        assertEquals("c4be8400000a", props.get("UNIQUEID"));
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", props.get("PROXIMITYUUID"));
        assertEquals("-60", props.get("RSSI"));
    }

    @Test
    public void beaconWithPendingJobIsConfiguredAndJobReportedDone() {
        // The job is queued before startThread, keyed by major 200, minor 11 and the beacon UID
        // that advertise uses below.
        String job = BeaconsService.addJob(LOCATION, 200, 11, "INTERVAL", "500", "c4be8400000b");
        startThread();
        advertise("C4:BE:84:00:00:0B", 200, 11);
        // Read right after advertise without any wait, so the configuration must already be
        // applied when the scan callback returns.
        Config applied = KontaktCloud.applied(KONTAKT_KEY, "c4be8400000b");
        // The secure response is Base64 text. Decoded, it must begin with the key in lower case
        // and the value, "interval=500;".
        assertTrue(new String(Base64.decode(applied.getSecureResponse(), Base64.NO_WRAP)).startsWith("interval=500;"));
        waitUntil(() -> BeaconsService.isDone(job));
    }

    @Test
    public void badJobValueLeavesBeaconUnconfiguredAndLaterDiscoveryTriesAgain() {
        // "abc" is not a number for INTERVAL. Nothing may be applied for this beacon and its job
        // must stay open, while a valid job in the same run still completes.
        String bad = BeaconsService.addJob(LOCATION, 200, 12, "INTERVAL", "abc", "c4be8400000c");
        String good = BeaconsService.addJob(LOCATION, 200, 13, "INTERVAL", "400", "c4be8400000d");
        startThread();
        advertise("C4:BE:84:00:00:0C", 200, 12);
        assertNull(KontaktCloud.applied(KONTAKT_KEY, "c4be8400000c"));
        advertise("C4:BE:84:00:00:0D", 200, 13);
        assertNotNull(KontaktCloud.applied(KONTAKT_KEY, "c4be8400000d"));
        waitUntil(() -> BeaconsService.isDone(good));
        // Checked only after the good job is done, so the bad job had at least as long to finish
        // and still did not.
        assertFalse(BeaconsService.isDone(bad));
    }

    @Test
    public void interruptEndsTheThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeaconManagementThread thread = new BeaconManagementThread(activity, LOCATION, "YOUR_API_KEY", KONTAKT_KEY);
        thread.start();
        // Interrupted right after start, possibly before its first cycle. join gives the thread up
        // to 10 s to end.
        thread.interrupt();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void indentedJobFeedIsRead() {
        // The line breaks and indentation between tags must not break parsing.
        HashMap<String, ArrayList<UpdateJob>> jobs = UpdateJobParser.parse("<GetUpdateJobsResult>\n <BeaconUpdateJob>\n"
                + "  <UID>6d2f1c8e-0a4b-4c3d-9e8f-112233445566</UID>\n  <Major>200</Major>\n  <Minor>14</Minor>\n"
                + "  <Key>INTERVAL</Key>\n  <Value>300</Value>\n  <BeaconUID>c4be8400000e</BeaconUID>\n"
                + " </BeaconUpdateJob>\n</GetUpdateJobsResult>");
        // The same job is stored under "major:minor" and under the beacon UID. The last assertion
        // checks that both keys lead to the same object.
        UpdateJob job = jobs.get("200:14").get(0);
        assertEquals("INTERVAL=300", job.getKey() + "=" + job.getValue());
        assertEquals(job, jobs.get("c4be8400000e").get(0));
    }
}
