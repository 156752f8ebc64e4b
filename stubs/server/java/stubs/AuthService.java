// Stand-in for the authentication server (auth.vendor.example/LocationServices.asmx), for tests and
// runs: SOAP 1.2 GetLocations answers the locations of a user for a role, from stubs/data/auth.xml.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuthService implements HttpHandler {

	static final String NS = "http://auth.vendor.example";

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Element call = StubServer.soapCall(ex, "/LocationServices.asmx", NS, null, "GetLocations");
			if (call != null) StubServer.soapReply(ex, NS, "GetLocations", locations(StubServer.text(call, "userName"),
					StubServer.text(call, "password"), StubServer.text(call, "role")));
		} catch (Exception e) {
			StubServer.soapFault(ex, "bad request: " + e);
		}
	}

	/** AuthLocation elements of the user's locations for role; none for an unknown user or a wrong password. */
	static String locations(String user, String password, String role) throws Exception {
		StringBuilder sb = new StringBuilder();
		NodeList users = StubServer.xml(StubServer.data("auth.xml")).getElementsByTagName("user");
		for (int i = 0; i < users.getLength(); i++) {
			Element u = (Element) users.item(i);
			if (!u.getAttribute("name").equalsIgnoreCase(user) || !u.getAttribute("password").equals(password)) continue;
			NodeList locs = u.getElementsByTagName("location");
			for (int j = 0; j < locs.getLength(); j++) {
				Element l = (Element) locs.item(j);
				if (!l.getAttribute("role").equals(role)) continue;
				sb.append("<AuthLocation><UID>").append(l.getAttribute("uid")).append("</UID><LocationID>").append(l.getAttribute("id"))
						.append("</LocationID><Name>").append(StubServer.esc(l.getAttribute("name"))).append("</Name><Properties>");
				NodeList props = l.getElementsByTagName("property");
				for (int k = 0; k < props.getLength(); k++) {
					Element p = (Element) props.item(k);
					sb.append("<AuthProperty><Key>").append(StubServer.esc(p.getAttribute("key"))).append("</Key><Value>")
							.append(StubServer.esc(p.getAttribute("value"))).append("</Value></AuthProperty>");
				}
				sb.append("</Properties></AuthLocation>");
			}
		}
		return sb.toString();
	}
}
