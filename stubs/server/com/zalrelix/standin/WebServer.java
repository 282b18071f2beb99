/*
 * A stand-in for the fixed web hosts the app fetches files from (gaps/servers.md B-E:
 * http://config.example/productconfig/, the strip-test config and image hosts, the upgrade files and
 * the test box at 192.168.1.1:8080). Those hosts can't be had. It listens on 127.0.0.1 at a free port
 * as a plain HTTP proxy; the setting is the JVM's http.proxyHost/http.proxyPort (useAsProxy()), so
 * the code's URLs stay as written and no request leaves this machine. A proxied request carries its
 * full URL: the stand-in answers it from the route of its host (route(...)), else from the file
 * stubs/server/web/<host>/<path>, else 404. A small front on its port hands each connection to the
 * JDK's HTTP server with the request line's raw spaces encoded (the box's display text is sent
 * unencoded, and that server would end the URI at the first space), one request a connection.
 */
package com.zalrelix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
	private ServerSocket front;

	/** host: as in the URL, with ":port" when it isn't 80 (e.g. "192.168.1.1:8080"). */
	public void route(String host, Route route) {
		routes.put(host, route);
	}

	/** Listens on 127.0.0.1 at a free port. */
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::exchange);
		http.start();
		front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket client = front.accept();
					daemon(() -> relay(client));
				}
			} catch (IOException e) {
				// stopped
			}
		});
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run, "web stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private static void pump(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		out.flush();
	}

	/** One request: its head with the URI's spaces encoded and "Connection: close", then both ways as is. */
	private void relay(Socket client) {
		try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b, ends = 0; ends < 4 && (b = in.read()) != -1; ends = (b == '\r' || b == '\n') ? ends + 1 : 0) {
				head.write(b);
			}
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			int first = lines[0].indexOf(' '), last = lines[0].lastIndexOf(' ');
			StringBuilder out = new StringBuilder(lines[0].substring(0, first + 1))
					.append(lines[0].substring(first + 1, last).replace(" ", "%20")).append(lines[0].substring(last)).append("\r\n");
			for (int i = 1; i < lines.length; i++) {
				if (!lines[i].isEmpty() && !lines[i].toLowerCase().matches("(proxy-)?connection:.*")) out.append(lines[i]).append("\r\n");
			}
			server.getOutputStream().write(out.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
			daemon(() -> {
				try {
					pump(in, server.getOutputStream());
				} catch (IOException e) {
					// the connection ended
				}
			});
			pump(server.getInputStream(), c.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// the connection ended or held no request
		}
	}

	/** The setting: plain-HTTP requests of this JVM go through the stand-in (127.* and localhost don't). */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		try {
			if (front != null) front.close();
		} catch (IOException e) {
			// already closed
		}
		if (http != null) http.stop(0);
		http = null;
	}

	public int getPort() {
		return front.getLocalPort();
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
