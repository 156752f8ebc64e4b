package com.calterix.android.sbbbeaconinstallation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper (and its clock) until the app's worker threads have delivered what a test waits for.
 */
public class TestTools {

    /** Grants the permissions the manifest asks for, as installing the app and accepting its requests does. */
    public static void grantManifestPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** An iBeacon advertisement (scan record) with the given proximity UUID, major and minor. */
    public static byte[] iBeacon(String uuid, int major, int minor) {
        String hex = String.format("0201061AFF4C000215%s%04X%04XC5", uuid.replace("-", ""), major, minor);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            run(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
