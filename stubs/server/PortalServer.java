/*
 * Stand-in server for the billing portal (www.billing-portal.example) and the install tracker
 * (tracker.example), which stubs/hosts points at 127.0.0.1. It listens on port 80 and answers
 * form-encoded POSTs with JSON worked out from the request. Run: java stubs/server/PortalServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PortalServer {
	/** The apiKey that src/main/AndroidManifest.xml gives as com.quadetra.apiKey. */
	static final String API_KEY = "demo-api-key";
	static int lastId = 0;
	static final Set<String> billingAuths = new HashSet<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api/", exchange -> {
			String answer = api(exchange.getRequestURI().getPath().substring(5), form(exchange));
			answer(exchange, answer == null ? 404 : 200, answer == null ? "no such page" : answer);
		});
		server.createContext("/cpi/sendcpi.php", exchange -> answer(exchange, 200, "sent " + form(exchange).get("app_track_code")));
		server.start();
		System.out.println("PortalServer listening on 127.0.0.1:80");
	}

	static synchronized String api(String api, Map<String, String> form) {
		String auth = form.get("auth");
		if (!API_KEY.equals(form.get("apiKey")) || auth == null || auth.isEmpty()) {
			return json("ERR_CODE", 2, "ERR_MSG", "apiKey or auth missing");
		}
		switch (api) {
		case "user/getUser":
			return json("ERR_CODE", 1, "uid", auth);
		case "billing/getTradeId":
			return json("ERR_CODE", 1, "tradeId", "T" + ++lastId, "gid", "1", "gname", "Server 1", "uid", auth);
		case "billing/getAuth":
			String billingAuth = "B" + ++lastId;
			billingAuths.add(billingAuth);
			return json("ERR_CODE", 1, "billingAuth", billingAuth);
		case "billing/googleComplete":
			if (!billingAuths.remove(form.get("billingAuth"))) {
				return json("ERR_CODE", 3, "ERR_MSG", "billingAuth not issued");
			}
			return json("ERR_CODE", 1, "productId", form.get("productId"), "point", Integer.parseInt(form.get("price").replaceAll("\\D", "")));
		case "billing/pointDeduct":
			return json("ERR_CODE", 1, "productId", form.get("productId"), "point", form.get("point"));
		default:
			return null;
		}
	}

	/** A JSON object of the given keys and values; numbers stay unquoted. */
	static String json(Object... keysAndValues) {
		String json = "";
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			json += (i == 0 ? "" : ",") + quote(keysAndValues[i]) + ":" + (value instanceof Integer ? value : quote(value));
		}
		return "{" + json + "}";
	}

	static String quote(Object value) {
		return value == null ? "null" : "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
