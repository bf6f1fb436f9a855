// Stand-in for the game center server: API calls echo their query with status "0" (user.active
// adds a user); shared.get_list is a page, .png the banner, the rest 404.
package com.norlerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class GameCenterServer {
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer http;

	public GameCenterServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		requests.add(uri.toString());
		byte[] body = null;
		if (path.endsWith(".png")) {
			body = Files.readAllBytes(Paths.get("stubs", "banner.png"));
		} else if (path.endsWith("/shared.get_list")) {
			body = "<html><body>More games</body></html>".getBytes();
		} else if (path.startsWith("/api-")) {
			JSONObject reply = new JSONObject();
			try {
				for (String pair : (uri.getQuery() + "&status=0").split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2)
						reply.put(kv[0], kv[1]);
				}
				if (path.endsWith("/user.active"))
					reply.put("muid", UUID.randomUUID()).put("username", "player" + requests.size()).put("token", UUID.randomUUID());
			} catch (Exception e) {
			}
			body = reply.toString().getBytes();
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}
}
