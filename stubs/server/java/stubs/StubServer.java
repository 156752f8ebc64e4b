// Stand-in for the outside servers the app talks to, for tests and runs: one https (443) and one
// http (80) server on the loopback address, dispatching each request by its Host header.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

	private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
	private static boolean started;

	public static synchronized void start() {
		if (started) return;
		try {
			register("auth.vendor.example", new AuthService());
			register("tracking.webservices.example", new TrackingService());
			StatusService status = new StatusService();
			register("ping.service.example", status);
			register("status.vendor.example", status);
			register("devices.webservices.example", new DevicesService());
			register("tilesservices.webservice.example", new TilesService());
			register("beacons.webservices.calterix.com", new BeaconsService());

			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(Paths.get("stubs", "tls", "stubs.p12"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			InetAddress lo = InetAddress.getLoopbackAddress();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			for (HttpServer s : new HttpServer[] {https, http}) {
				s.createContext("/", StubServer::dispatch);
				s.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
			}
			// Started from a daemon thread, so the servers' dispatcher threads are daemons too and
			// do not keep the JVM alive.
			Thread t = new Thread(() -> {
				https.start();
				http.start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** Runs print what the servers record; tests leave it off. */
	public static boolean log;

	static void log(String line) {
		if (log) System.out.println("[server] " + line);
	}

	public static void register(String host, HttpHandler h) {
		handlers.put(host.toLowerCase(), h);
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
		HttpHandler h = handlers.get(host);
		try {
			if (h == null) reply(ex, 404, "text/plain", "unknown host " + host);
			else h.handle(ex);
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// Helpers for the service classes.

	static Path data(String file) {
		return Paths.get("stubs", "data", file);
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	static Document xml(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(in);
	}

	static Document xml(Path file) throws Exception {
		try (InputStream in = Files.newInputStream(file)) {
			return xml(in);
		}
	}

	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * The method element of a SOAP 1.2 POST to path, or null once the request is answered as refused: 404
	 * for another path, a fault for another namespace or method, or for another apiKey where one is given.
	 */
	static Element soapCall(HttpExchange ex, String path, String ns, String apiKey, String... methods) throws Exception {
		if (!ex.getRequestURI().getPath().equalsIgnoreCase(path) || !ex.getRequestMethod().equals("POST")) {
			reply(ex, 404, "text/plain", "not found");
			return null;
		}
		Node n = xml(ex.getRequestBody()).getElementsByTagNameNS(SOAP12, "Body").item(0).getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
		Element call = (Element) n;
		if (!ns.equals(call.getNamespaceURI()) || !Arrays.asList(methods).contains(call.getLocalName())) {
			soapFault(ex, "unknown method " + call.getLocalName());
		} else if (apiKey != null && !apiKey.equals(text(call, "apiKey"))) {
			soapFault(ex, "invalid apiKey");
		} else {
			return call;
		}
		return null;
	}

	/** Text of the first descendant element with that local name, null if there is none. */
	static String text(Element parent, String name) {
		Node n = parent.getElementsByTagNameNS("*", name).item(0);
		return n == null ? null : n.getTextContent().trim();
	}

	/** Answers method with methodResult holding resultXml, all without white space between tags. */
	static void soapReply(HttpExchange ex, String ns, String method, String resultXml) throws IOException {
		reply(ex, 200, "application/soap+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12
				+ "\"><soap:Body><" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + resultXml + "</" + method
				+ "Result></" + method + "Response></soap:Body></soap:Envelope>");
	}

	static void soapFault(HttpExchange ex, String reason) throws IOException {
		reply(ex, 500, "application/soap+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12
				+ "\"><soap:Body><soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
				+ esc(reason) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server running on ports 80 and 443");
		Thread.currentThread().join();
	}
}
