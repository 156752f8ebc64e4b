// Stand-in for the tiles server (tilesservices.webservice.example/TilesServiceV2.asmx), for tests and
// runs: SOAP 1.2 GetRevisionOfTiles and GetTilesByBoundingBox on the geo items of stubs/data/tiles.csv,
// and each tile under /Tiles/<kind>/<level>/<x>/<y> in the app's binary GeoItems format (gzip if the
// kind says so).
package stubs;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItems;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TilesService implements HttpHandler {

	static final String NS = "http://tilesservices.webservice.example";

	private static volatile int revision;

	/** Kind name to {level it is tiled at, locationid, 1 if served gzip-compressed}. */
	private final Map<String, int[]> kinds = new HashMap<>();
	/** Item lines: kind, latitude, longitude, uuid, then PROPERTY=value fields. */
	private final List<String[]> items = new ArrayList<>();
	private String apiKey;

	/** The revision answered for all kinds from now on (tiles.csv holds the first one). */
	public static void setRevision(int r) {
		revision = r;
	}

	TilesService() throws IOException {
		for (String line : Files.readAllLines(StubServer.data("tiles.csv"))) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split(";");
			if (f[0].equals("apiKey")) apiKey = f[1];
			else if (f[0].equals("revision")) revision = Integer.parseInt(f[1]);
			else if (f[0].equals("kind")) kinds.put(f[1], new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4].equals("gzip") ? 1 : 0});
			else items.add(f);
		}
	}

	/** Tile {x, y} holding the item at that level, counted as the app's MapTileSystem does. */
	private static int[] tile(String[] item, int level) {
		double lat = Math.min(Math.max(Double.parseDouble(item[1]), -85.05112878), 85.05112878);
		double sin = Math.sin(lat * Math.PI / 180), size = Math.pow(2, level);
		return new int[] {(int) ((Double.parseDouble(item[2]) + 180) / 360 * size),
				(int) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size)};
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/Tiles/")) {
			sendTile(ex, path.substring(7).split("/"));
		} else {
			try {
				Element call = StubServer.soapCall(ex, "/TilesServiceV2.asmx", NS, apiKey, "GetRevisionOfTiles", "GetTilesByBoundingBox");
				if (call == null) return;
				String method = call.getLocalName();
				if (method.equals("GetRevisionOfTiles")) {
					StubServer.soapReply(ex, NS, method, String.valueOf(revision));
				} else {
					int level = Integer.parseInt(StubServer.text(call, "levelOfDetails"));
					int x1 = Integer.parseInt(StubServer.text(call, "tileX1")), y1 = Integer.parseInt(StubServer.text(call, "tileY1"));
					int x2 = Integer.parseInt(StubServer.text(call, "tileX2")), y2 = Integer.parseInt(StubServer.text(call, "tileY2"));
					String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/Tiles/";
					// tile path to its kind, each tile once and in a fixed order
					Map<String, String> tiles = new TreeMap<>();
					NodeList names = call.getElementsByTagNameNS("*", "string");
					for (int i = 0; i < names.getLength(); i++) {
						String kind = names.item(i).getTextContent().trim();
						int[] k = kinds.get(kind);
						if (k == null || k[0] != level) continue;
						for (String[] item : items) {
							int[] t = tile(item, level);
							if (item[0].equals(kind) && t[0] >= x1 && t[0] <= x2 && t[1] >= y1 && t[1] <= y2)
								tiles.put(kind + "/" + level + "/" + t[0] + "/" + t[1], kind);
						}
					}
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> t : tiles.entrySet())
						sb.append("<tile><locationid>").append(kinds.get(t.getValue())[1]).append("</locationid><tilename>").append(t.getValue())
								.append("</tilename><revision>").append(revision).append("</revision><DownloadURL>")
								.append(StubServer.esc(base + t.getKey())).append("</DownloadURL></tile>");
					StubServer.soapReply(ex, NS, method, sb.toString());
				}
			} catch (Exception e) {
				StubServer.soapFault(ex, "bad request: " + e);
			}
		}
	}

	/** Answers the items of the tile kind/level/x/y as GeoItems, built and written by the app's own classes. */
	private void sendTile(HttpExchange ex, String[] p) throws IOException {
		int[] k = p.length == 4 ? kinds.get(p[0]) : null;
		if (k == null || !p[1].equals(String.valueOf(k[0]))) {
			StubServer.reply(ex, 404, "text/plain", "no such tile");
			return;
		}
		ArrayList<GeoItem> list = new ArrayList<>();
		for (String[] f : items) {
			int[] t = tile(f, k[0]);
			if (!f[0].equals(p[0]) || !String.valueOf(t[0]).equals(p[2]) || !String.valueOf(t[1]).equals(p[3])) continue;
			GeoPosItem item = new GeoPosItem();
			item.setPos(new GeoPoint(Double.parseDouble(f[1]), Double.parseDouble(f[2])));
			item.setUid(UUID.fromString(f[3]));
			for (int i = 4; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				item.addProperty(f[i].substring(0, eq), f[i].substring(eq + 1));
			}
			list.add(item);
		}
		GeoItems geoItems = new GeoItems();
		geoItems.setItems(list);
		File tmp = File.createTempFile("tile", ".bin");
		byte[] b;
		try {
			if (!geoItems.saveToFile(tmp)) throw new IOException("tile not written");
			b = Files.readAllBytes(tmp.toPath());
		} finally {
			tmp.delete();
		}
		if (k[2] == 1) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(b);
			}
			b = zipped.toByteArray();
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}
}
