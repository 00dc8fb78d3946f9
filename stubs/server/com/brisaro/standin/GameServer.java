// Stand-in for the game's platform and game servers: a plain HTTP server on 127.0.0.1 that keeps
// its players in memory and answers the app's requests with JSON, as the response classes read it.
// App errors come back as the "code" field of an HTTP 200 answer; an unknown path gets HTTP 404.
package com.brisaro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {

	public interface Handler {
		/** Returns the answer: a JSON text, or a byte[] with its content type in Answer. */
		Answer handle(String[] pathArgs, Map<String, String> params);
	}

	public static class Answer {
		final String contentType;
		final byte[] body;

		Answer(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		static Answer json(String text) {
			return new Answer("application/json", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer server;
	private final Map<String, Handler> handlers = new HashMap<>();

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
	}

	/** Registers a handler for a path under /platform/rest/ (platform) or / (game server). */
	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value for the app's platform URL setting (slots.platform.url). */
	public String platformUrl() {
		return "127.0.0.1:" + port() + "/platform";
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		if (path.startsWith("/platform/rest/")) {
			path = path.substring("/platform/rest/".length());
		} else if (path.startsWith("/")) {
			path = path.substring(1);
		}
		Answer answer = null;
		// The longest registered prefix wins; what follows it are the path arguments.
		for (String key = path; key != null; key = key.contains("/") ? key.substring(0, key.lastIndexOf('/')) : null) {
			Handler handler = handlers.get(key);
			if (handler != null) {
				String rest = path.substring(key.length());
				String[] args = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
				answer = handler.handle(args, params);
				break;
			}
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", answer.contentType);
		exchange.sendResponseHeaders(200, answer.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer.body);
		}
	}

	private static void parse(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
