// A small working replacement for the app's REST server, which can't be had here. It speaks the
// protocol as the app's APIClient does (code-notes/api.md): POST bodies in UTF-8 with the
// {"request": …} envelope ({"credentials": …} for IdentityService/Authenticate, a literal {} for
// GetWatermark), a session cookie set on sign-in and HTTP 401 when it is missing, JSON replies
// with "\/Date(ms)\/" dates, and the multipart photo upload. Photos are stored under
// <dataDir>/photos and served over GET without a session; emails that a share would send are
// written to <dataDir>/outbox. All other state lives in memory (see Services).
//
// Run: mvn -q compile exec:java -Dexec.mainClass=server.ReliveServer -Dexec.args="8080 server-data"
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReliveServer {

	static final String COOKIE = "ReliveSession";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern DATE_VALUE = Pattern.compile("\"/Date\\((-?\\d+)\\)/\"");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Services services;

	private ReliveServer(int port, File dataDir) throws IOException {
		services = new Services(dataDir);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts serving on localhost; port 0 takes a free port. dataDir holds photos and outbox/. */
	public static ReliveServer start(int port, File dataDir) {
		try {
			return new ReliveServer(port, dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataDir = new File(args.length > 1 ? args[1] : "server-data");
		final ReliveServer server = start(port, dataDir);
		System.out.println(server.getBaseUrl());
		final CountDownLatch stopped = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> { server.stop(); stopped.countDown(); }));
		stopped.await();
	}

	/** One request as the services see it: its session, its host, and the sign-in that sets a cookie. */
	class Call {
		private final HttpExchange exchange;
		private final String userId;

		Call(HttpExchange exchange) {
			this.exchange = exchange;
			String session = cookie(exchange, COOKIE);
			this.userId = session == null ? null : sessions.get(session);
		}

		/** The signed-in user's id; without a session the request ends with HTTP 401. */
		String user() {
			if (userId == null)
				throw new Unauthorized();
			return userId;
		}

		void signIn(String user) {
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, user);
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
		}

		/** The server's address as the client named it, for the absolute URLs in replies. */
		String baseUrl() {
			String host = exchange.getRequestHeaders().getFirst("Host");
			return "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
		}
	}

	static class Unauthorized extends RuntimeException {
	}

	/** A part of a multipart form: its file name (null for a plain field) and its bytes. */
	static class Part {
		final String fileName;
		final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			if (exchange.getRequestMethod().equals("GET")) {
				serveGet(exchange, path);
				return;
			}
			if (!exchange.getRequestMethod().equals("POST")) {
				send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			Call call = new Call(exchange);
			JsonObject reply;
			if (path.equals("Services/Mobile/Asset/Upload")) {
				reply = services.upload(call, multipart(body, exchange.getRequestHeaders().getFirst("Content-Type")));
			} else {
				JsonObject envelope = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				JsonElement inner = envelope.has("request") ? envelope.get("request") : envelope.get("credentials");
				reply = services.dispatch(path, call, inner != null && inner.isJsonObject() ? inner.getAsJsonObject() : envelope);
			}
			if (reply == null)
				send(exchange, 404, "text/plain", ("No endpoint " + path).getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Unauthorized e) {
			send(exchange, 401, "text/plain", "Sign in first".getBytes(StandardCharsets.UTF_8));
		} catch (JsonParseException | IllegalStateException | IllegalArgumentException | ClassCastException | UnsupportedOperationException e) {
			send(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Photos (public, as the app's thumbnail loader sends no cookie) and a shared story's page. */
	private void serveGet(HttpExchange exchange, String path) throws IOException {
		if (path.matches("photos/[A-Za-z0-9-]+\\.jpg")) {
			// Sent as a plain octet stream: for image/jpeg a JVM's URLConnection.getContent(), which
			// the app's getBitmap calls, gives an image producer instead of the stream it expects.
			File file = new File(services.dataDir, path);
			if (file.isFile()) {
				send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				return;
			}
		} else if (path.startsWith("story/")) {
			String page = services.storyPage(path.substring("story/".length()));
			if (page != null) {
				send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Gson's JSON, with each "/Date(ms)/" value written as the client's "\/Date(ms)\/". */
	static String toJson(JsonElement json) {
		return DATE_VALUE.matcher(GSON.toJson(json)).replaceAll("\"\\\\/Date($1)\\\\/\"");
	}

	private static String cookie(HttpExchange exchange, String name) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
			for (String pair : header.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name))
					return kv[1];
			}
		}
		return null;
	}

	/** Splits a multipart/form-data body into its parts by name. */
	static Map<String, Part> multipart(byte[] body, String contentType) {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!b.find())
			throw new IllegalStateException("not a multipart form");
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, headerEnd, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
			if (name.find())
				parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
