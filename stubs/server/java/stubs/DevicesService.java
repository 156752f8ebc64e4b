// Stand-in for the devices server (devices.webservices.example/Services.asmx), for tests and runs:
// SOAP 1.2 GetDevices and UpdateDevices on device properties kept in memory, seeded from
// stubs/data/devices.xml.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DevicesService implements HttpHandler {

	static final String NS = "http://devices.webservices.example";

	/** Device uid (lower case) to key to {value, validTo or null}. */
	private static final Map<String, Map<String, String[]>> devices = new HashMap<>();
	private static String apiKey;

	DevicesService() throws Exception {
		Element root = StubServer.xml(StubServer.data("devices.xml")).getDocumentElement();
		synchronized (devices) {
			apiKey = root.getAttribute("apiKey");
			NodeList list = root.getElementsByTagName("device");
			for (int i = 0; i < list.getLength(); i++) {
				Element d = (Element) list.item(i);
				NodeList props = d.getElementsByTagName("property");
				for (int k = 0; k < props.getLength(); k++) {
					Element p = (Element) props.item(k);
					put(d.getAttribute("uid"), p.getAttribute("key"), p.getAttribute("value"), null, true);
				}
			}
		}
	}

	/** The current (not expired) properties of a device, key to value; empty for an unknown device. */
	public static Map<String, String> properties(String uid) {
		Map<String, String> ret = new LinkedHashMap<>();
		synchronized (devices) {
			for (Map.Entry<String, String[]> e : devices.getOrDefault(uid.toLowerCase(), new HashMap<>()).entrySet()) {
				String validTo = e.getValue()[1];
				if (validTo == null || LocalDateTime.parse(validTo).isAfter(LocalDateTime.now())) ret.put(e.getKey(), e.getValue()[0]);
			}
		}
		return ret;
	}

	private static void put(String uid, String key, String value, String validTo, boolean override) {
		if (override || !properties(uid).containsKey(key))
			devices.computeIfAbsent(uid.toLowerCase(), u -> new LinkedHashMap<>()).put(key, new String[] {value, validTo});
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Element call = StubServer.soapCall(ex, "/Services.asmx", NS, apiKey, "GetDevices", "UpdateDevices");
			if (call == null) return;
			String method = call.getLocalName();
			if (method.equals("GetDevices")) {
				StringBuilder sb = new StringBuilder();
				NodeList uids = call.getElementsByTagNameNS("*", "guid");
				for (int i = 0; i < uids.getLength(); i++) {
					String uid = uids.item(i).getTextContent().trim();
					Map<String, String> props = properties(uid);
					if (props.isEmpty()) continue;
					sb.append("<Device><UID>").append(StubServer.esc(uid)).append("</UID><Properties>");
					for (Map.Entry<String, String> p : props.entrySet())
						sb.append("<DeviceProperty><Key>").append(StubServer.esc(p.getKey())).append("</Key><Value>")
								.append(StubServer.esc(p.getValue())).append("</Value></DeviceProperty>");
					sb.append("</Properties></Device>");
				}
				StubServer.soapReply(ex, NS, method, sb.toString());
			} else {
				NodeList updates = call.getElementsByTagNameNS("*", "DevicePropertyUpdate");
				int stored = 0;
				synchronized (devices) {
					for (int i = 0; i < updates.getLength(); i++) {
						Element u = (Element) updates.item(i);
						String uid = StubServer.text(u, "DeviceUID"), key = StubServer.text(u, "Key"), validTo = StubServer.text(u, "ValidToTS");
						if (uid == null || uid.isEmpty() || key == null || key.isEmpty()) continue;
						String value = StubServer.text(u, "Value");
						put(uid, key, value == null ? "" : value, validTo == null || validTo.isEmpty() ? null : validTo,
								"true".equals(StubServer.text(u, "Override")));
						stored++;
					}
				}
				StubServer.soapReply(ex, NS, method, String.valueOf(stored == updates.getLength()));
			}
		} catch (Exception e) {
			StubServer.soapFault(ex, "bad request: " + e);
		}
	}
}
