package host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The network stand-in: every http/https URL whose host is not loopback is opened as
 * http://127.0.0.1:<port>/<host><path and query> on the backend stand-in instead.
 */
final class Net {
	private Net() {
	}

	static void install(int port) {
		URLStreamHandler http = handlerOf("http://localhost/");
		URLStreamHandler https = handlerOf("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> {
			if ("http".equals(protocol)) {
				return new Routing(http, http, port);
			}
			if ("https".equals(protocol)) {
				return new Routing(https, http, port);
			}
			return null;
		});
	}

	private static URLStreamHandler handlerOf(String spec) {
		try {
			Field field = URL.class.getDeclaredField("handler");
			field.setAccessible(true);
			return (URLStreamHandler) field.get(new URL(spec));
		} catch (Exception e) {
			throw new IllegalStateException("run with --add-opens java.base/java.net=ALL-UNNAMED", e);
		}
	}

	private static final class Routing extends URLStreamHandler {
		private final URLStreamHandler own;
		private final URLStreamHandler http;
		private final int port;

		Routing(URLStreamHandler own, URLStreamHandler http, int port) {
			this.own = own;
			this.http = http;
			this.port = port;
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			return target(u).openConnection();
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy p) throws IOException {
			return target(u).openConnection(p);
		}

		private URL target(URL u) throws IOException {
			String host = u.getHost();
			if (host.isEmpty() || host.startsWith("127.") || "localhost".equals(host) || host.contains("::1")) {
				return new URL(null, u.toExternalForm(), own);
			}
			// Unlike the JDK handlers, which reach the URL's own host, other hosts go to the local
			// backend over plain http, https included, with the host as the first path segment.
			return new URL(null, "http://127.0.0.1:" + port + "/" + host + u.getFile(), http);
		}
	}
}
