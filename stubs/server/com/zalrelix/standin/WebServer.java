/*
 * A stand-in for the fixed web hosts the app fetches files from (gaps/servers.md B-E:
 * http://config.example/productconfig/, the strip-test config and image hosts, the upgrade files and
 * the test box at 192.168.1.1:8080). Those hosts can't be had. It listens on 127.0.0.1 at a free port
 * as a plain HTTP proxy; the setting is the JVM's http.proxyHost/http.proxyPort (useAsProxy()), so
 * the code's URLs stay as written and no request leaves this machine. A proxied request carries its
 * full URL: the stand-in answers it from the route of its host (route(...)), else from the file
 * stubs/server/web/<host>/<path>, else 404.
 */
package com.zalrelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class WebServer {

	/** Answers the requests for one host. */
	public interface Route {
		void handle(HttpExchange ex) throws IOException;
	}

	/** The folder of the served files: one sub-folder per host. */
	public static final File ROOT = new File("stubs/server/web");

	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer http;

	/** host: as in the URL, with ":port" when it isn't 80 (e.g. "192.168.1.1:8080"). */
	public void route(String host, Route route) {
		routes.put(host, route);
	}

	/** Listens on 127.0.0.1 at a free port. */
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** The setting: plain-HTTP requests of this JVM go through the stand-in (127.* and localhost don't). */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (http != null) http.stop(0);
		http = null;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The host a request is for: from its full URL, or from its Host header. */
	static String host(HttpExchange ex) {
		URI uri = ex.getRequestURI();
		if (uri.getHost() != null) return uri.getPort() == -1 || uri.getPort() == 80 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
		String header = ex.getRequestHeaders().getFirst("Host");
		return header == null ? "" : header.endsWith(":80") ? header.substring(0, header.length() - 3) : header;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String host = host(ex);
			Route route = routes.get(host);
			if (route != null) {
				route.handle(ex);
				return;
			}
			File file = new File(new File(ROOT, host.replace(':', '_')), ex.getRequestURI().getPath());
			if ("GET".equals(ex.getRequestMethod()) && !host.isEmpty() && file.isFile()
					&& file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator)) {
				send(ex, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(ex, 404, new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	/** Sends a whole answer. */
	public static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
