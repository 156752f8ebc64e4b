/*
 * Checks two helpers on their own: the MAC address derived from a beacon's major, minor and UUID,
 * and how TableAdapter groups items into index sections.
 */
package com.calterix.android.sbbbeaconinstallation;

import static org.junit.Assert.assertEquals;

import com.calterix.android.sbbbeaconinstallation.tableview.TableAdapter;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItem;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItemCreator;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItemProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void macAddressOfLocatorNodesAndOtherBeacons() {
        // With the first UUID the result is a fixed upper-case prefix, then the major as one byte
        // (10 = 0A) and the minor as two (0x1234 = 12:34); with the second, it is the UUID's first
        // two bytes in lower case, then major 258 = 01:02 and minor 772 = 03:04.
        assertEquals("34:0D:17:0A:12:34", MacTools.getMacAdress(10, 0x1234, "3dcdd6cf-971c-4a91-ad1c-1013b398ec99"));
        assertEquals("f7:82:01:02:03:04", MacTools.getMacAdress(258, 772, "f7826da6-4fa2-4e98-8024-bc5b71e0893e"));
    }

    private static ArrayList<TableItem> items(String... sections) {
        ArrayList<TableItem> items = new ArrayList<>();
        for (String section : sections) {
            items.add(TableItemCreator.createPendingItem().add(TableItemProperty.SectionIndicator, section));
        }
        return items;
    }

    @Test
    public void tableAdapterGroupsItemsIntoSections() {
        // Empty indicators are skipped and "a" joins "A", giving [A, B]; section 0 starts at
        // position 1 and section 1 at 4, the unknown section 2 gives 0, and position 3 ("a") is in
        // section 0.
        TableAdapter adapter = new TableAdapter(RuntimeEnvironment.getApplication(), items("", "A", "", "a", "B"));
        assertEquals("[A, B]", Arrays.toString(adapter.getSections()));
        assertEquals(1, adapter.getPositionForSection(0));
        assertEquals(4, adapter.getPositionForSection(1));
        assertEquals(0, adapter.getPositionForSection(2));
        assertEquals(0, adapter.getSectionForPosition(3));
        assertEquals(1, adapter.getSectionForPosition(4));

        // setItems rebuilds the sections from the new list.
        adapter.setItems(items("C", "D"));
        assertEquals("[C, D]", Arrays.toString(adapter.getSections()));
        assertEquals(1, adapter.getSectionForPosition(1));
    }
}
