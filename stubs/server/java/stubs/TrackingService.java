// Stand-in for the tracking server (tracking.webservices.example), for tests and runs: answers the
// active tag ids from stubs/data/tracking.properties and records beacon installations in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TrackingService implements HttpHandler {

	private static final List<Map<String, String>> records = new ArrayList<>();

	/** The installations recorded so far (query parameters of each accepted UWB request), oldest first. */
	public static synchronized List<Map<String, String>> records() {
		return new ArrayList<>(records);
	}

	public static synchronized void clearRecords() {
		records.clear();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Properties data = new Properties();
		try (Reader r = Files.newBufferedReader(StubServer.data("tracking.properties"))) {
			data.load(r);
		}
		Map<String, String> q = StubServer.query(ex);
		String path = ex.getRequestURI().getPath();
		if (!data.getProperty("apikey").equals(q.get("apikey"))) {
			StubServer.reply(ex, 401, "text/plain", "invalid apikey");
		} else if (path.equalsIgnoreCase("/api/BeaconInstallController/ActiveTags")) {
			StringBuilder sb = new StringBuilder("[");
			for (String tag : data.getProperty("activeTags").split(",")) {
				if (sb.length() > 1) sb.append(',');
				sb.append('"').append(tag.trim()).append('"');
			}
			StubServer.reply(ex, 200, "application/json", sb.append(']').toString());
		} else if (path.equalsIgnoreCase("/api/BeaconInstallController/UWB")) {
			String missing = missing(q, "uwbLeftID", "uwbRightID", "fahrzeugNR");
			if (missing != null) {
				StubServer.reply(ex, 200, "text/plain", "error: " + missing + " missing");
				return;
			}
			q.remove("apikey");
			synchronized (TrackingService.class) {
				records.add(q);
				StubServer.log("tracking: installation " + q);
			}
			StubServer.reply(ex, 200, "text/plain", "uploadOK");
		} else {
			StubServer.reply(ex, 404, "text/plain", "not found");
		}
	}

	private static String missing(Map<String, String> q, String... names) {
		for (String n : names) {
			String v = q.get(n);
			if (v == null || v.trim().isEmpty() || v.equals("null")) return n;
		}
		return null;
	}
}
