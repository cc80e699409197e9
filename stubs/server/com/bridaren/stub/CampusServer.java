// Backend stand-in (stubs/server): the stand-in for the app's campus backend, reached as an HTTP proxy.
// One port takes absolute-URI requests for every host and CONNECT tunnels answered with TLS on a self-signed
// certificate for the *.campus.example hosts and the other hosts in TLS_HOSTS. Areas register their ThinkPHP actions (index.php?m=..&a=..) with on().
package com.bridaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CampusServer {
	/** One action: returns a Map or List (sent as JSON), a String (sent as text) or byte[]. */
	public interface Route {
		Object handle(Request r) throws Exception;
	}

	/** The areas; each registers its actions. Add an area's install method here. */
	private static final List<Consumer<CampusServer>> AREAS = List.of(AccountApi::install, SocialApi::install, BoardApi::install, ServicesApi::install, ClubApi::install, CampApi::install, ProfileApi::install);
	private static final String PASS = "changeit";
	/** The other hosts that the app reaches over https. */
	private static final String TLS_HOSTS = "dns:api.drivingschool.example,dns:h.campusapp.example,dns:h.society-portal.example,"
			+ "dns:h.campus-portal.example,dns:h.society.example,dns:h.campus-club.example";
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	public final State state;
	private final Map<String, Route> routes = new HashMap<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "campus-stub");
		t.setDaemon(true);
		return t;
	});
	private ServerSocket front;
	private HttpServer http;
	private HttpsServer https;
	private SSLContext clientTls;
	private Path keystore;

	private CampusServer(State state) {
		this.state = state;
	}

	/** Starts the stand-in on port (0 = a free port), seeded from -Dstub.seed or stubs/server/seed.txt. */
	public static CampusServer start(int port) throws Exception {
		CampusServer s = new CampusServer(new State(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.txt"))));
		for (Consumer<CampusServer> area : AREAS) area.accept(s);
		s.listen(port);
		return s;
	}

	/** Registers the action index.php?g=mobile&m=module&a=action; also index.php?r=module/action and index.php?action=..; a module starting with "/" is a path, as in on("/GXT/notice", "noticeDetail"). */
	public CampusServer on(String module, String action, Route route) {
		if (routes.putIfAbsent(module + "/" + action, route) != null)
			throw new IllegalStateException("action registered twice: " + module + "/" + action);
		return this;
	}

	/** The action registered as module/action, or null. */
	Route route(String module, String action) {
		return routes.get(module + "/" + action);
	}

	public int port() {
		return front.getLocalPort();
	}

	public Path keystore() {
		return keystore;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException ignored) {
		}
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	/** Points this JVM's HTTP(S) proxy and trust store at s. */
	public static void useAsProxy(CampusServer s) {
		String port = String.valueOf(s.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		System.setProperty("javax.net.ssl.trustStore", s.keystore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		HttpsURLConnection.setDefaultSSLSocketFactory(s.clientTls.getSocketFactory());
	}

	public static void main(String[] args) throws Exception {
		CampusServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("Campus backend stand-in on 127.0.0.1:" + s.port() + "; start the JVM with -Dhttp.proxyHost=127.0.0.1"
				+ " -Dhttp.proxyPort=" + s.port() + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
				+ " -Djavax.net.ssl.trustStore=" + s.keystore + " -Djavax.net.ssl.trustStorePassword=" + PASS
				+ " -Djavax.net.ssl.trustStoreType=PKCS12");
	}

	private void listen(int port) throws Exception {
		keystore = Paths.get(System.getProperty("stub.keystore", System.getProperty("java.io.tmpdir") + "/campus-stub-tls.p12"));
		if (!Files.exists(keystore)) makeKeystore();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		clientTls = SSLContext.getInstance("TLS");
		clientTls.init(null, tmf.getTrustManagers(), null);

		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer h : new HttpServer[] {http, https}) {
			h.createContext("/", this::handle);
			h.setExecutor(pool);
			h.start();
		}
		front = new ServerSocket(port, 50, LOOPBACK);
		Thread t = new Thread(this::accept, "campus-stub-proxy");
		t.setDaemon(true);
		t.start();
	}

	private void makeKeystore() throws Exception {
		Path tmp = Files.createTempFile(keystore.toAbsolutePath().getParent(), "campus-stub", ".p12");
		Files.delete(tmp);
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "campus", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=h.campus.example", "-ext", "SAN=dns:h.campus.example,dns:*.campus.example,dns:campus.example," + TLS_HOSTS,
				"-storetype", "PKCS12", "-keystore", tmp.toString(), "-storepass", PASS, "-keypass", PASS)
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
		Files.move(tmp, keystore, StandardCopyOption.REPLACE_EXISTING);
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> tunnel(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the first request line: CONNECT goes to the TLS server, anything else (line included) to the plain one. */
	private void tunnel(Socket c) {
		try {
			InputStream in = c.getInputStream();
			String line = line(in);
			Socket b;
			if (line.startsWith("CONNECT ")) {
				while (!line(in).isEmpty()) {
				}
				b = new Socket(LOOPBACK, https.getAddress().getPort());
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			} else {
				b = new Socket(LOOPBACK, http.getAddress().getPort());
				b.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			}
			c.setTcpNoDelay(true);
			b.setTcpNoDelay(true);
			pool.execute(() -> pipe(b, c));
			pipe(c, b);
		} catch (IOException e) {
			close(c);
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) != '\n'; b.write(ch)) if (ch < 0) throw new IOException("closed");
		return b.toString(StandardCharsets.ISO_8859_1).replace("\r", "");
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException ignored) {
		}
		close(from);
		close(to);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			Request r = new Request(state, x);
			String path = x.getRequestURI().getPath();
			int code = 200;
			Object out;
			String action = path.startsWith("/index.php") ? r.p("r", r.p("m") + "/" + r.p("a", r.p("action"))) : path;
			Route route = routes.get(action);
			if (route != null) {
				synchronized (state) {
					if (!(x instanceof HttpsExchange)) state.cleartext.add(x.getRequestHeaders().getFirst("Host") + "/" + action);
					out = route.handle(r);
				}
			} else if (path.startsWith("/index.php")) {
				System.err.println("campus stand-in: no action for " + x.getRequestURI());
				code = 404;
				out = "no action";
			} else {
				synchronized (state) {
					out = state.files.get(path.substring(1));
				}
				if (out == null) {
					code = 404;
					out = "not found";
				}
			}
			byte[] body = out instanceof byte[] ? (byte[]) out
					: (out instanceof String ? (String) out : Json.write(out)).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream"
					: out instanceof String ? (((String) out).startsWith("<html") ? "text/html" : "text/plain") + "; charset=utf-8"
					: "application/json; charset=utf-8");
			if (r.setCookie != null) x.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.setCookie + "; path=/");
			x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream os = x.getResponseBody();
			os.write(body);
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
		} finally {
			x.close();
		}
	}
}
