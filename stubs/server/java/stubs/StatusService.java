// Stand-in for the status pages (ping.service.example and status.vendor.example /Ping.html), for
// tests and runs: online they hold the marker from stubs/data/status.properties, offline they fail.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

public class StatusService implements HttpHandler {

	private static volatile boolean online = true;

	/** Off, both status pages answer 503 without the marker, so the app sees no connection. */
	public static void setOnline(boolean on) {
		online = on;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equalsIgnoreCase("/Ping.html")) {
			StubServer.reply(ex, 404, "text/plain", "not found");
		} else if (!online) {
			StubServer.reply(ex, 503, "text/plain", "service unavailable");
		} else {
			Properties data = new Properties();
			try (Reader r = Files.newBufferedReader(StubServer.data("status.properties"))) {
				data.load(r);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			StubServer.reply(ex, 200, "text/html", "<html><head><title>Ping</title></head><body>" + StubServer.esc(host) + " "
					+ data.getProperty("marker") + "</body></html>");
		}
	}
}
