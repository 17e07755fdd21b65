/*
 * Serves HTTP requests on a loopback JDK HttpServer and answers each one from handlers held in
 * memory. start() creates the server on a free port once per JVM and records that port in a system
 * property, so later calls just return it. It then invokes each listed class's static register()
 * by reflection and passes the port to Net.install. dispatch takes the raw path's first segment as
 * the host and runs the handler with the longest registered prefix matching host plus path. No
 * match gives 404, and any exception gives 500.
 */
package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for every backend the app talks to: one JDK HttpServer on 127.0.0.1 with in-memory
 * state. {@link Net} routes each non-loopback URL here as /<original host><original path>, and a
 * route is keyed by "<original host><path prefix>". The parts' route classes register themselves
 * in {@link #start()}.
 */
public final class Backend {
	/** Route classes, each with a static register() that calls {@link #route}. */
	private static final String[] ROUTES = {
		"host.OpsRoutes",
		"host.ConsentRoutes",
		"host.PayRoutes",
		"host.LibsRoutes",
		"host.SupportRoutes",
	};
	private static final String PORT_PROPERTY = "host.backend.port";
	private static final List<Object[]> routes = new ArrayList<>();
	private static HttpServer server;

	private Backend() {
	}

	/** One answer, computed from the request. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final String query;
		public final Headers headers;
		public final String body;

		Request(String method, String host, String path, String query, Headers headers, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		/** The query string's parameters, then a form body's. */
		public Map<String, String> params() {
			Map<String, String> map = new LinkedHashMap<>();
			parse(query, map);
			String type = headers.getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(body, map);
			}
			return map;
		}

		public JSONObject json() throws Exception {
			return new JSONObject(body == null || body.trim().isEmpty() ? "{}" : body);
		}

		private static void parse(String text, Map<String, String> map) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	public static final class Reply {
		public final int status;
		public final String body;
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}

		public static Reply json(Object json) {
			return new Reply(200, String.valueOf(json)).header("Content-Type", "application/json");
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** Adds a route: prefix is "<host><path prefix>", e.g. "notify.example/apps/". Longest prefix wins. */
	public static synchronized void route(String prefix, Handler handler) {
		routes.add(new Object[] {prefix, handler});
		routes.sort((a, b) -> ((String) b[0]).length() - ((String) a[0]).length());
	}

	/** Starts the server and the routing once per JVM; returns the port. */
	public static synchronized int start() {
		String running = System.getProperty(PORT_PROPERTY);
		if (running != null) {
			return Integer.parseInt(running);
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", Backend::dispatch);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		int port = server.getAddress().getPort();
		for (String name : ROUTES) {
			try {
				Class.forName(name).getMethod("register").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
		Net.install(port);
		System.setProperty(PORT_PROPERTY, String.valueOf(port));
		return port;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String raw = exchange.getRequestURI().getRawPath().substring(1);
		int slash = raw.indexOf('/');
		String host = slash < 0 ? raw : raw.substring(0, slash);
		String path = slash < 0 ? "/" : raw.substring(slash);
		Reply reply;
		try {
			Request request = new Request(exchange.getRequestMethod(), host, path,
					exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
					read(exchange.getRequestBody()));
			Handler handler = find(host + path);
			reply = handler == null ? new Reply(404, "no route for " + host + path) : handler.handle(request);
		} catch (Exception e) {
			reply = new Reply(500, String.valueOf(e));
		}
		byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static synchronized Handler find(String target) {
		for (Object[] r : routes) {
			if (target.startsWith((String) r[0])) {
				return (Handler) r[1];
			}
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}
}
