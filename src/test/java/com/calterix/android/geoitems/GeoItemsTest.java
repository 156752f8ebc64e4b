/*
 * Checks the binary file and XML round trips of GeoItems, the geometry of GeoAreaItem, GeoPoint's
 * text parsing and distance, GeoItemComparator's ordering and SearchAliasCollection. posItem
 * builds a position item whose name holds the XML-special characters & and <. square builds a
 * four-corner area whose corners are 0.01 degree apart.
 */
package com.calterix.android.geoitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GeoItemsTest {

    private static GeoPosItem posItem() {
        GeoPosItem item = new GeoPosItem();
        // toString prints the third argument last. Points made with two arguments print 0 there.
        item.setPos(new GeoPoint(47.05, 8.31, 2));
        item.setLocationID(1201);
        // Stored as "Name" but read back as "name" and "NAME", so property keys match regardless
        // of case.
        item.addProperty("Name", "Re 460 & <Zug 7>");
        item.addProperty("KIND", "IWFAHRZEUG");
        return item;
    }

    private static GeoAreaItem square() {
        GeoAreaItem area = new GeoAreaItem();
        area.getPoints().addAll(Arrays.asList(new GeoPoint(47.0, 8.0), new GeoPoint(47.0, 8.01),
                new GeoPoint(47.01, 8.01), new GeoPoint(47.01, 8.0)));
        area.addProperty("TYP", "Depot");
        return area;
    }

    @Test
    public void fileRoundTripKeepsPosAndAreaItemsAndRefusesUnknownTypesAndForeignFiles() throws Exception {
        GeoPosItem pos = posItem();
        // UTF-16LE byte sums weighted by position: both keys give 263
        pos.addProperty("AB", "1");
        pos.addProperty("DA", "2");
        GeoAreaItem area = square();
        // Sets the private field level directly. After loading, the area's center must report it.
        ReflectionHelpers.setField(area, "level", 2);
        File file = File.createTempFile("geoitems", ".bin");
        assertTrue(new GeoItems(new GeoItem[] {pos, area}).saveToFile(file));

        GeoItems loaded = new GeoItems();
        assertTrue(loaded.loadFromFile(file));
        GeoPosItem p = (GeoPosItem) loaded.getItems()[0];
        GeoAreaItem a = (GeoAreaItem) loaded.getItems()[1];
        assertEquals(pos.getUid(), p.getUid());
        assertEquals("(47.05|8.31|2)", p.getPos().toString());
        assertEquals("Re 460 & <Zug 7>", p.getProperty("name"));
        assertEquals("IWFAHRZEUG", p.getProperty("KIND"));
        // Both keys with the same weighted sum keep their own value after the round trip.
        assertEquals("1 2", p.getProperty("AB") + " " + p.getProperty("DA"));
        assertEquals(area.getUid(), a.getUid());
        // The corners keep their order, and each comes back with level 0.
        assertEquals("[(47.0|8.0|0), (47.0|8.01|0), (47.01|8.01|0), (47.01|8.0|0)]", a.getPoints().toString());
        assertEquals("Depot", a.getProperty("TYP"));
        assertEquals(2, a.getCenter().getLevel());

        // Saving a plain GeoItem succeeds. Only loading rejects the type.
        assertTrue(new GeoItems(new GeoItem[] {new GeoItem()}).saveToFile(file));
        assertFalse(new GeoItems().loadFromFile(file));
        Files.write(file.toPath(), "<geoitems></geoitems>".getBytes("UTF-8"));
        assertFalse(new GeoItems().loadFromFile(file));
    }

    @Test
    public void xmlRoundTripKeepsPosItems() {
        GeoPosItem pos = posItem();
        GeoPosItem p = (GeoPosItem) GeoItems.fromXml(new GeoItems(new GeoItem[] {pos}).toXml()).getItems()[0];
        assertEquals(pos.getUid(), p.getUid());
        assertEquals(1201, p.getLocationID());
        assertEquals("(47.05|8.31|2)", p.getPos().toString());
        assertEquals("Re 460 & <Zug 7>", p.getProperty("NAME"));
        // Parsing one item's XML and writing it again gives identical text.
        assertEquals(pos.toXml(), GeoPosItem.fromXml(pos.toXml()).toXml());
    }

    @Test
    public void areaInsideAndCenterPointParsingAndDistance() {
        GeoAreaItem area = square();
        assertTrue(area.isInside(47.005, 8.005, 0));
        assertFalse(area.isInside(47.02, 8.005, 0));
        // A point inside the square but on another level counts as outside.
        assertFalse(area.isInside(47.005, 8.005, 1));
        GeoPoint center = area.getCenter();
        assertEquals(47.005, center.getLatitude(), 1e-9);
        assertEquals(8.005, center.getLongitude(), 1e-9);

        // Two text forms are parsed: "GeoPoint{[lat|lon|level]}" and "lat#lon#level".
        GeoPoint from = new GeoPoint("GeoPoint{[47.0|8.0|1]}");
        assertEquals("(47.0|8.0|1)", from.toString());
        // A step of 0.01 degree in latitude is about 1109.5 m. The same step in longitude at 47° N
        // is about 759.2 m, roughly the cosine of the latitude times as much.
        assertEquals(1109.5, from.getDistanceInMeters(new GeoPoint("47.01#8.0#1")), 0.5);
        assertEquals(759.2, from.getDistanceInMeters(new GeoPoint(47.0, 8.01)), 0.5);
    }

    @Test
    public void comparatorSortsByKeysInTurnAndReversed() {
        ArrayList<GeoItem> items = new ArrayList<>();
        // R2 has no NAME property.
        for (String[] kv : new String[][] {{"S1", "b"}, {"s1", "a"}, {"R2", null}}) {
            GeoItem item = new GeoItem();
            item.addProperty("LINE", kv[0]);
            if (kv[1] != null) item.addProperty("NAME", kv[1]);
            items.add(item);
        }
        GeoItemComparator comparator = new GeoItemComparator(new String[] {"LINE", "NAME"});
        comparator.sort(items);
        // "R2 s1 S1" shows that LINE compares regardless of case. "s1" and "S1" tie on LINE, and
        // their NAMEs "a" and "b" break the tie. Case-sensitive order would have put "S1" before
        // "s1".
        assertEquals("R2 s1 S1", lines(items));
        // Setting multi to -1 reverses every comparison, which gives "S1 s1 R2".
        comparator.multi = -1;
        comparator.sort(items);
        assertEquals("S1 s1 R2", lines(items));
    }

    private static String lines(ArrayList<GeoItem> items) {
        return items.stream().map(i -> i.getProperty("LINE")).collect(Collectors.joining(" "));
    }

    @Test
    public void searchAliasesApplyInTurn() {
        SearchAliasCollection aliases = new SearchAliasCollection();
        aliases.add("strasse", "str.");
        aliases.add("str.", "Str");
        // Each alias works on the previous one's result: "Bahnhofstrasse 3" becomes "Bahnhofstr.
        // 3", then "BahnhofStr 3".
        assertEquals("BahnhofStr 3", aliases.apply("Bahnhofstrasse 3"));
    }
}
