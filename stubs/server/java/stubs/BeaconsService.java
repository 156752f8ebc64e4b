// Stand-in for the beacons server (beacons.webservices.calterix.com/Services.asmx), for tests and runs:
// SOAP 1.2 GetUpdateJobs, Update and SetUpdateJobSuccess on beacon update jobs kept in memory, seeded
// from stubs/data/beacons.xml, and the beacon properties uploaded per location.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeaconsService implements HttpHandler {

	static final String NS = "http://beacons.webservices.calterix.com";

	private static final class Job {
		int location, major, minor;
		String key, value, beaconUID;
		boolean done;
	}

	/** Jobs by uid (lower case), and the last uploaded properties by "location/major:minor". */
	private static final Map<String, Job> jobs = new LinkedHashMap<>();
	private static final Map<String, Map<String, String>> updates = new HashMap<>();
	private static String apiKey;

	BeaconsService() throws Exception {
		Element root = StubServer.xml(StubServer.data("beacons.xml")).getDocumentElement();
		apiKey = root.getAttribute("apiKey");
		NodeList locs = root.getElementsByTagName("location");
		for (int i = 0; i < locs.getLength(); i++) {
			Element l = (Element) locs.item(i);
			NodeList list = l.getElementsByTagName("job");
			for (int k = 0; k < list.getLength(); k++) {
				Element j = (Element) list.item(k);
				add(j.getAttribute("uid"), Integer.parseInt(l.getAttribute("id")), Integer.parseInt(j.getAttribute("major")),
						Integer.parseInt(j.getAttribute("minor")), j.getAttribute("key"), j.getAttribute("value"), j.getAttribute("beaconUID"));
			}
		}
	}

	private static void add(String uid, int location, int major, int minor, String key, String value, String beaconUID) {
		Job j = new Job();
		j.location = location;
		j.major = major;
		j.minor = minor;
		j.key = key;
		j.value = value;
		j.beaconUID = beaconUID;
		synchronized (jobs) {
			jobs.put(uid.toLowerCase(), j);
		}
	}

	/** Test hook: adds a pending job and gives its uid. */
	public static String addJob(int location, int major, int minor, String key, String value, String beaconUID) {
		String uid = UUID.randomUUID().toString();
		add(uid, location, major, minor, key, value, beaconUID);
		return uid;
	}

	/** Test hook: whether the job was reported done. */
	public static boolean isDone(String uid) {
		synchronized (jobs) {
			return jobs.get(uid.toLowerCase()).done;
		}
	}

	/** Test hook: the properties last uploaded for the beacon at the location, null if none. */
	public static Map<String, String> uploaded(int location, int major, int minor) {
		synchronized (updates) {
			return updates.get(location + "/" + major + ":" + minor);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Element call = StubServer.soapCall(ex, "/Services.asmx", NS, apiKey, "GetUpdateJobs", "Update", "SetUpdateJobSuccess");
			if (call != null) {
				String method = call.getLocalName();
				int location = Integer.parseInt(StubServer.text(call, "locationID"));
				StubServer.soapReply(ex, NS, method, method.equals("GetUpdateJobs") ? pending(location)
						: method.equals("Update") ? update(location, call) : done(location, call));
			}
		} catch (Exception e) {
			StubServer.soapFault(ex, "bad request: " + e);
		}
	}

	/** BeaconUpdateJob elements of the location's pending jobs. */
	private static String pending(int location) {
		StringBuilder sb = new StringBuilder();
		synchronized (jobs) {
			for (Map.Entry<String, Job> e : jobs.entrySet()) {
				Job j = e.getValue();
				if (j.location != location || j.done) continue;
				sb.append("<BeaconUpdateJob><UID>").append(e.getKey()).append("</UID><Major>").append(j.major).append("</Major><Minor>")
						.append(j.minor).append("</Minor><Key>").append(StubServer.esc(j.key)).append("</Key><Value>")
						.append(StubServer.esc(j.value)).append("</Value><BeaconUID>").append(StubServer.esc(j.beaconUID))
						.append("</BeaconUID></BeaconUpdateJob>");
			}
		}
		return sb.toString();
	}

	/** Records the properties of each BeaconUpdate. */
	private static String update(int location, Element call) {
		NodeList list = call.getElementsByTagNameNS("*", "BeaconUpdate");
		for (int i = 0; i < list.getLength(); i++) {
			Element u = (Element) list.item(i);
			Map<String, String> props = new LinkedHashMap<>();
			NodeList p = u.getElementsByTagNameNS("*", "BeaconUpdateProperty");
			for (int k = 0; k < p.getLength(); k++)
				props.put(StubServer.text((Element) p.item(k), "Key"), StubServer.text((Element) p.item(k), "Value"));
			synchronized (updates) {
				updates.put(location + "/" + StubServer.text(u, "Major") + ":" + StubServer.text(u, "Minor"), props);
			}
			StubServer.log("beacons: location " + location + " saw " + props);
		}
		return "true";
	}

	/** Marks the location's jobs named in jobUIDs done; true if every uid named one. */
	private static String done(int location, Element call) {
		NodeList uids = call.getElementsByTagNameNS("*", "guid");
		boolean all = true;
		synchronized (jobs) {
			for (int i = 0; i < uids.getLength(); i++) {
				Job j = jobs.get(uids.item(i).getTextContent().trim().toLowerCase());
				if (j != null && j.location == location) {
					j.done = true;
					StubServer.log("beacons: job " + j.key + "=" + j.value + " done for " + j.major + ":" + j.minor);
				}
				else all = false;
			}
		}
		return String.valueOf(all);
	}
}
