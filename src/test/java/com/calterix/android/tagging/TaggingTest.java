/*
 * Checks that a property and a location added through CalterixTagging reach the devices stub under
 * a newly generated UID, and that the property parser reads indented XML.
 */
package com.calterix.android.tagging;

import static com.calterix.android.sbbbeaconinstallation.TestTools.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import stubs.DevicesService;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaggingTest {

    @Before
    public void servers() {
        StubServer.start();
    }

    @Test
    public void propertiesAndLocationReachDevicesServiceUnderNewUid() {
        Context context = RuntimeEnvironment.getApplication();
        String old = ITUID.getGeneratedUID(context);
        // generateNewUID replaces the stored UID, so later writes go to the new one and none reach
        // the old one.
        CalterixTagging.generateNewUID(context);
        String uid = ITUID.getGeneratedUID(context);
        assertNotEquals(old, uid);

        CalterixTagging.addProperty(context, "TYP", "Rangierlok", false);
        CalterixTagging.addLocation(context, 1201, 12.5, 40.25, 1);
        // Uploads are asynchronous; addLocation yields two properties, LOCATIONID 1201 and COORD
        // as (12.5|40.25|1), so three are awaited in all.
        waitUntil(() -> DevicesService.properties(uid).size() == 3);
        assertTrue(DevicesService.properties(old).isEmpty());

        // A TreeMap sorts the keys so the expected string is stable.
        Map<String, String> read = new TreeMap<>();
        for (ITDeviceProperty p : new ITDevicesWebServices().getProperties(uid)) {
            read.put(p.key, p.value);
        }
        assertEquals("{COORD=(12.5|40.25|1), LOCATIONID=1201, TYP=Rangierlok}", read.toString());
    }

    @Test
    public void indentedPropertiesAnswerIsRead() {
        // Newlines and indentation between elements must not break parsing.
        ArrayList<ITDeviceProperty> props = ITDevicePropertyParser.parse("<GetPropertiesResult>\n <DeviceProperty>\n"
                + "  <Key>TYP</Key>\n  <Value>Rangierlok</Value>\n </DeviceProperty>\n</GetPropertiesResult>");
        assertEquals("TYP=Rangierlok", props.get(0).key + "=" + props.get(0).value);
    }
}
