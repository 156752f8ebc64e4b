/*
 * Splits each step into a command, a target and a rest, and carries it out through the shown
 * activity's views. Every step is followed by 1.5 s of looper time and a printout titled with the
 * step. The fields current and controller name the shown screen and are assigned only in show.
 * runLooper calls show when an activity starts another or finishes, and below and dialogsBefore
 * change with it. print uses collect to gather view texts with a sortable position prefix, and
 * strips that prefix before output.
 */
package com.calterix.android.sbbbeaconinstallation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stubs.StubServer;

/**
 * The host's part of a run: starts the stand-in servers and the manifest's launcher activity, keeps
 * the main looper running, keeps the opened screens as a back stack, answers the outside scanner
 * app, prints the screen and saves it as PNG.
 * Input comes from -Dsteps="type editUserName anna; click buttonSignin; ..." (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private Activity current;
    private ActivityController<? extends Activity> controller;
    /** The screens below the current one; an activity that finished itself is not kept. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    /**
     * Numbers the PNG files in the order they are saved.
     */
    private int shot = 0;
    /**
     * Number of dialogs already shown when the current screen appeared. print skips those.
     */
    private int dialogsBefore = 0;

    @Test
    public void run() throws Exception {
        StubServer.start();
        StubServer.log = true;
        TestTools.grantManifestPermissions();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers MAIN with the LAUNCHER category in this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        show(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup());
        runLooper(3000);
        print("start");
        // Steps are separated by ";". An unset property gives a single empty step, which is
        // skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            // With a limit of 3 the rest stays whole, e.g. "type editUserName anna maria" types
            // "anna maria" and "beacon ADDR 200 10" keeps "200 10" together.
            String[] a = step.trim().split(" ", 3);
            if (a[0].isEmpty()) continue;
            switch (a[0]) {
                // A type step without text clears the field.
                case "type": ((EditText) view(a[1])).setText(a.length > 2 ? a[2] : ""); break;
                case "click": if (active(a[1])) view(a[1]).performClick(); break;
                case "item": if (!active(a[1])) break;
                    AdapterView<?> list = (AdapterView<?>) view(a[1]);
                    int pos = Integer.parseInt(a[2]);
                    // Builds the row view through the adapter and passes the position as both
                    // position and id.
                    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos); break;
                // Back is sent as a key-down followed by a key-up, as a real key press delivers
                // it.
                case "back": current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); break;
                // The number is an AlertDialog button constant, e.g. -1 for the positive button.
                case "dialog": ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.parseInt(a[1])).performClick(); break;
                // Answers the next activity the screen started for a result. The result carries
                // the step's text as SCAN_RESULT and echoes the request's SIDE extra.
                case "scan": Intent request = shadowOf(current).getNextStartedActivityForResult().intent;
                    Intent result = new Intent().putExtra("SCAN_RESULT", a[1]).putExtra("SIDE", request.getStringExtra("SIDE"));
                    shadowOf(current).receiveResult(request, Activity.RESULT_OK, result); break;
                case "beacon": beacon(a[1], a[2].split(" ")); break;
                // "wait N" runs the looper for N seconds, on top of the 1.5 s every step gets.
                case "wait": runLooper(1000 * Long.parseLong(a[1])); break;
                // An unknown command ends the run with an exception.
                default: throw new IllegalArgumentException(step);
            }
            runLooper(1500);
            print(step.trim());
        }
    }

    /** The radio's part: an iBeacon advertisement of the address reaches every running BLE scan. */
    private void beacon(String address, String[] majorMinor) {
        byte[] record = TestTools.iBeacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", Integer.parseInt(majorMinor[0]), Integer.parseInt(majorMinor[1]));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The callback sets are copied before iterating, so a callback that stops its scan cannot
        // change the set being walked. Both the older LeScanCallback and the ScanCallback receive
        // the same record.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A tap on a view that is not enabled does nothing. */
    private boolean active(String idName) {
        if (view(idName).isEnabled()) return true;
        System.out.println("(" + idName + " is inactive: the tap does nothing)");
        return false;
    }

    private View view(String idName) {
        // The view id is looked up by name at run time. An unknown name gives the id 0.
        return current.findViewById(current.getResources().getIdentifier(idName, "id", current.getPackageName()));
    }

    /**
     * Keeps the main looper running, opens the activity the app started, and returns to the one below
     * when the shown one finishes, as the system would.
     */
    private void runLooper(long millis) throws Exception {
        // Works in 100 ms slices. Each slice advances the main looper's clock and also sleeps in
        // real time, so background threads make progress alongside.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // Activities started through the application are checked before those started by the
            // shown activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(current).getNextStartedActivity();
            // Intents without a component are skipped.
            if (next != null && next.getComponent() != null) {
                controller.pause().stop();
                // A finishing activity is destroyed instead of being kept below, so back never
                // returns to it.
                if (current.isFinishing()) controller.destroy();
                else below.push(controller);
                show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            } else if (current.isFinishing() && !below.isEmpty()) {
                controller.pause().stop().destroy();
                show(below.pop().restart().resume());
            }
        }
    }

    /** Makes the activity the shown one; only dialogs shown from now on are printed with it. */
    private void show(ActivityController<? extends Activity> shown) {
        controller = shown;
        current = shown.get();
        dialogsBefore = ShadowDialog.getShownDialogs().size();
    }

    private void print(String title) throws Exception {
        System.out.println("==== " + title + " : " + current.getClass().getSimpleName());
        if (current.isFinishing()) System.out.println("(finished, no screen below it)");
        List<String> lines = new ArrayList<>();
        collect(current.getWindow().getDecorView(), lines);
        // Drops the position prefix up to and including "|".
        for (String line : lines) System.out.println(line.substring(line.indexOf('|') + 1));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
            // Dismissed dialogs are skipped.
            if (!dialog.isShowing()) continue;
            System.out.println("[Dialog]");
            collect(dialog.getWindow().getDecorView(), lines = new ArrayList<>());
            for (String line : lines) System.out.println("  " + line.substring(line.indexOf('|') + 1));
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
        // Reset, so that each toast is printed only once.
        ShadowToast.reset();
        View decor = current.getWindow().getDecorView();
        // Draws the decor view into a bitmap of its own size. The NATIVE graphics mode on the
        // class gives real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/screen-" + (shot++) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }

    /** Texts of the shown views, sorted top to bottom, then left to right. */
    private void collect(View v, List<String> lines) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), lines);
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            // An empty edit field shows its hint in parentheses inside the brackets, e.g.
            // "[(Name)]".
            if (v instanceof EditText) text = "[" + (text.isEmpty() && tv.getHint() != null ? "(" + tv.getHint() + ")" : text) + "]";
            if (v instanceof CheckBox) text = (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + text;
            // Disabled views get the suffix " (inaktiv)", so a disabled view with empty text is
            // still listed.
            if (!v.isEnabled()) text += " (inaktiv)";
            if (text.isEmpty()) return;
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            // Zero-padded y, then x, make string order match screen order, e.g. y 40 and x 16 give
            // "000040000016|text".
            lines.add(String.format("%06d%06d|%s", xy[1], xy[0], text));
            // Sorted after each addition, so the list stays in screen order while the recursion
            // fills it.
            lines.sort(null);
        }
    }
}
