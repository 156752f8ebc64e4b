/*
 * Drives MainActivity under Robolectric against the stub services, signed in as "editor", and
 * checks vehicle picking, tag scanning, saving, clearing, the connection line, back-key handling
 * and the beacon chooser. Every test starts from the state start() builds: stubs running and
 * online, permissions granted, GPS off, and the activity built and waited on until its vehicle
 * list and active tags have arrived. Tests act only through views, key events and started intents,
 * and read results from view state, toasts and the tracking stub's records. pickVehicle, scan and
 * fillForm build on each other, so one call yields a form ready to save.
 */
package com.calterix.android.sbbbeaconinstallation;

import static com.calterix.android.sbbbeaconinstallation.TestTools.run;
import static com.calterix.android.sbbbeaconinstallation.TestTools.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.sbbbeaconinstallation.tableview.listitems.BeaconItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubs.StatusService;
import stubs.StubServer;
import stubs.TrackingService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The stubs are started and set online before the activity is built, because the wait at
        // the end of this method needs the vehicle list and the active tags to be loaded.
        StubServer.start();
        StatusService.setOnline(true);
        TestTools.grantManifestPermissions();
        // The connection line follows the network, not GPS.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("USERNAME", "editor")).setup().get();
        // waitUntil runs the main looper in 100 ms steps, up to 150 times, and sleeps as long each
        // time so worker threads can progress; activeTags is private, so it is read by reflection.
        waitUntil(() -> list(R.id.listChooseFz).getCount() > 0 && ReflectionHelpers.getField(activity, "activeTags") != null);
    }

    /**
     * T is inferred from the assignment target, so asking for the wrong widget type fails with a
     * ClassCastException at the caller.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private ListView list(int id) {
        return view(id);
    }

    /**
     * Searches under a given root rather than the activity, because ids such as R.id.mac occur
     * once in each side layout and once in each adapter row.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsVehiclesAndBeacons() {
        // The counts are those of the stub data: five vehicles and three beacons, the first of
        // kind IWBEACON.
        assertEquals(5, list(R.id.listChooseFz).getCount());
        assertEquals(3, BeaconData.getInstance().getBeacons().size());
        assertEquals("IWBEACON", BeaconData.getInstance().getBeacons().get(0).getProperty("KIND"));
    }

    /**
     * Opens the chooser, filters it and clicks row 0, so the filter must leave the wanted vehicle
     * in the first row.
     */
    private void pickVehicle(String filter) {
        ((Button) view(R.id.tpl)).performClick();
        assertEquals(View.VISIBLE, view(R.id.LayoutChooseFZ).getVisibility());
        ((EditText) view(R.id.findFZ)).setText(filter);
        ListView fz = list(R.id.listChooseFz);
        fz.performItemClick(fz.getAdapter().getView(0, null, fz), 0, 0);
    }

    @Test
    public void picksVehicleThroughFilter() {
        ((Button) view(R.id.tpl)).performClick();
        ((EditText) view(R.id.findFZ)).setText("017");
        // The filter takes effect at once: "017" leaves one of the five vehicles, checked without
        // waiting.
        assertEquals(1, list(R.id.listChooseFz).getCount());
        pickVehicle("017");
        // Picking puts the full name on the chooser button and the type part "RABe 511" into
        // editText2, and hides the chooser.
        assertEquals("RABe 511 017", ((Button) view(R.id.tpl)).getText().toString());
        assertEquals("RABe 511", text(activity.getWindow().getDecorView(), R.id.editText2));
        assertEquals(View.GONE, view(R.id.LayoutChooseFZ).getVisibility());
    }

    /**
     * Clicking a side starts a barcode scan for result; the test answers with the code in
     * SCAN_RESULT and copies the request's SIDE extra into the answer, so the result carries the
     * side that asked.
     */
    private void scan(int side, String code) {
        view(side).performClick();
        // This removes the request from Robolectric's queue, so each scan needs exactly one click
        // before it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SIDE", request.getStringExtra("SIDE")));
    }

    /**
     * A side counts as accepted when its "selected" image is in the selected state.
     */
    private boolean valid(int side) {
        return ((ImageView) view(side).findViewById(R.id.selected)).isSelected();
    }

    @Test
    public void scansBothSidesAndRejectsInactiveTag() {
        scan(R.id.left, "UWB-10A4");
        scan(R.id.right, "XYZ-1");
        assertEquals("UWB-10A4", text(view(R.id.left), R.id.mac));
        assertEquals("XYZ-1", text(view(R.id.right), R.id.mac));
        assertTrue(valid(R.id.left));
        // An unknown code is still shown on its side, but it is not marked selected, and a toast
        // names the rejected ID.
        assertFalse(valid(R.id.right));
        assertEquals("Der Tag mit der ID XYZ-1 scheint leer zu sein. Bitte nehmen Sie einen anderen.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsActiveTags() {
        view(R.id.activeTagsButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started activities, so the tag list activity is built by hand
        // from the captured intent; the four active tags come from the stubs.
        ListActiveTagsActivity tags = Robolectric.buildActivity(ListActiveTagsActivity.class, intent).setup().get();
        ListView listView = tags.findViewById(R.id.listView);
        assertEquals(4, listView.getCount());
        assertEquals("ID UWB-10A4", text(listView.getAdapter().getView(0, null, listView), R.id.activeID));
    }

    /**
     * Leaves a form that can be saved: vehicle 001, two accepted tags and a comment, with the save
     * button enabled.
     */
    private void fillForm() {
        pickVehicle("001");
        scan(R.id.left, "UWB-10A4");
        scan(R.id.right, "UWB-10A5");
        ((EditText) view(R.id.editText4)).setText("Kabine");
        assertTrue(view(R.id.speichern).isEnabled());
    }

    /**
     * The empty form: the default chooser text, no code on either side, no comment, and save
     * disabled.
     */
    private void assertCleared() {
        assertEquals("Auswahl", ((Button) view(R.id.tpl)).getText().toString());
        assertEquals("", text(view(R.id.left), R.id.mac));
        assertEquals("", text(view(R.id.right), R.id.mac));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.editText4));
        assertFalse(view(R.id.speichern).isEnabled());
    }

    @Test
    public void savesAndClearsOrKeepsInputOnFailure() {
        // Records are cleared first so that get(0) below is this save.
        TrackingService.clearRecords();
        fillForm();
        view(R.id.speichern).performClick();
        // The save completes off the main thread; once the success toast appears, the form must
        // already be reset.
        waitUntil(() -> "Speichern der Daten erfolgreich".equals(ShadowToast.getTextOfLatestToast()));
        assertCleared();
        Map<String, String> record = TrackingService.records().get(0);
        assertEquals("UWB-10A4", record.get("uwbLeftID"));
        assertEquals("UWB-10A5", record.get("uwbRightID"));
        assertEquals("RABe 511 001", record.get("fahrzeugNR"));
        assertEquals("Kabine", record.get("comment"));

        fillForm();
        // The failing case starts the installation thread directly with an empty second ID and two
        // null arguments; after the failure toast, the filled form must be unchanged.
        new BeaconInstallationThread(activity, "UWB-10A4", "", "RABe 511 001", "RABe 511", null, null).start();
        waitUntil(() -> "Speichern fehlgeschlagen".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("RABe 511 001", ((Button) view(R.id.tpl)).getText().toString());
        assertEquals("UWB-10A5", text(view(R.id.right), R.id.mac));
    }

    @Test
    public void newAndCancelClearTheForm() {
        fillForm();
        // Both neu and abbruch must reset the same fields.
        view(R.id.neu).performClick();
        assertCleared();
        fillForm();
        view(R.id.abbruch).performClick();
        assertCleared();
    }

    @Test
    public void connectionLineTurnsRedWithoutServer() {
        TextView label = view(R.id.labelInternet);
        LinearLayout background = view(R.id.background);
        // The label carries the time as hh:mm:ss, and the background is green while the status
        // stub is online.
        waitUntil(() -> label.getText().toString().matches("Internetverbindung vorhanden : \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Color.GREEN, ((ColorDrawable) background.getBackground()).getColor());
        StatusService.setOnline(false);
        waitUntil(() -> label.getText().toString().startsWith("Keine Internetverbindung vorhanden : "));
        assertEquals(Color.RED, ((ColorDrawable) background.getBackground()).getColor());
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesChooserThenPickerThenAsksToExit() {
        // Opens the beacon chooser first and then the vehicle picker, so each back press below can
        // be seen closing one layer.
        activity.openBeaconChooser("Rückseite");
        view(R.id.tpl).performClick();
        back();
        // The first back press hides the beacon chooser (INVISIBLE, not GONE) and leaves the
        // picker open.
        assertEquals(View.INVISIBLE, view(R.id.beaconChooser).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.LayoutChooseFZ).getVisibility());
        back();
        assertEquals(View.GONE, view(R.id.LayoutChooseFZ).getVisibility());
        back();
        // With nothing open, back asks for confirmation instead of finishing.
        assertEquals("App verlassen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void beaconChooserListsStrongestValidReading() {
        activity.openBeaconChooser("Rückseite");
        assertEquals(View.VISIBLE, view(R.id.beaconChooser).getVisibility());
        // Runs 600 ms so the chooser has started scanning and registered an LE scan callback on
        // the shadow adapter.
        run(600);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        String uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        // Three readings of one device at -70, -60 and -80, then one with another UUID at -50; the
        // list must keep one row with the strongest reading, -60, and leave out the other UUID
        // despite its stronger signal.
        callback.onLeScan(adapter.getRemoteDevice("C0:FF:EE:00:00:01"), -70, TestTools.iBeacon(uuid, 100, 1));
        callback.onLeScan(adapter.getRemoteDevice("C0:FF:EE:00:00:01"), -60, TestTools.iBeacon(uuid, 100, 1));
        callback.onLeScan(adapter.getRemoteDevice("C0:FF:EE:00:00:01"), -80, TestTools.iBeacon(uuid, 100, 1));
        callback.onLeScan(adapter.getRemoteDevice("C0:FF:EE:00:00:02"), -50, TestTools.iBeacon("11111111-2222-3333-4444-555555555555", 100, 2));
        ListView beacons = list(R.id.listView);
        waitUntil(() -> beacons.getCount() == 1);
        View row = beacons.getAdapter().getView(0, null, beacons);
        assertTrue(row instanceof BeaconItem);
        assertEquals("Beacon Olten 1", text(row, R.id.mac));
        assertEquals("100", text(row, R.id.major));
        assertEquals("1", text(row, R.id.minor));
        assertEquals("-60", text(row, R.id.rssi));
    }
}
