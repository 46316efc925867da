// Stand-in for the remote servers the app talks to (not their code): one local HTTP server on
// 127.0.0.1 that runs and tests reach through the JVM's proxy setting, so that the code's URLs keep
// their hosts. Each host gets a handler that answers from the request and its own state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
	private static StandInServer running;

	private final HttpServer server;
	private final Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::dispatch);
	}

	/**
	 * Starts the server once and points the JVM's HTTP proxy
	 * at it.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer();
			running.server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * Answers for the host with the handler; the handler's state is its own.
	 */
	public synchronized void serve(String host, HttpHandler handler) {
		hosts.put(host, handler);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
		}
		HttpHandler handler;
		synchronized (this) {
			handler = hosts.get(host);
		}
		try {
			if (handler == null) {
				reply(exchange, 404, "text/plain", "no stand-in for " + host);
			} else {
				handler.handle(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	/** The query and, for a form post, the form fields of a request. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body(exchange), "UTF-8"), params);
		}
		return params;
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private static void decode(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}
}
