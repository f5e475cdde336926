package com.telsario.stub.api;

// A stand-in for the app's JSON API server, not the real one. The real server cannot be had, so
// this small replacement serves every path the app calls from its own data (api-seed.json, loaded
// fresh at each start) and computes every answer from that data and the request. The app reaches
// it as an HTTP proxy (http.proxyHost/http.proxyPort): it routes on the URI's path alone,
// case-insensitively, whatever host the URL names, GET or POST. The proxy port takes plain proxy
// requests and CONNECT tunnels; a tunnel leads to an HTTPS server with the same routes, whose
// certificate for the https host names is made at the first start (see keyStore()). Errors are
// HTTP 200 with {"ret_result":{"ret_code":0,"ret_message":"..."}}. Any other path (images) gets a
// tiny PNG.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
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
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

	/** One API path's work: the request in, the whole JSON answer out. */
	interface Api {
		Map<String, Object> handle(Req r);
	}

	/** The host names of the app's https URLs: the certificate's names. */
	private static final String HTTPS_HOSTS =
			"dns:if.novelapp.example,dns:api.reader.example,dns:api.novels.example";
	/** The password of keyStore(), which is the trust store for the stand-in's certificate too. */
	public static final String STORE_PASSWORD = "stand-in";

	/** The proxy port: CONNECT goes to https, any other request to http. */
	private final ServerSocket front;
	private final HttpServer http;
	/** Made at the first CONNECT (see httpsPort()). */
	private HttpsServer https;
	private final ExecutorService pool;
	/** The paths (as routed) that have come in over https. */
	private final Set<String> overTls = ConcurrentHashMap.newKeySet();
	private volatile Store store;
	private volatile Map<String, Api> routes;
	private volatile boolean down;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private ApiServer(int port) throws IOException {
		reset();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
		pool.execute(this::accept);
	}

	/** Starts a fresh server on 127.0.0.1; port 0 takes any free port. */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("API stand-in cannot listen on port " + port, e);
		}
	}

	/**
	 * The https server's port. It is made at the first CONNECT, so its TLS comes from the security
	 * providers then in place: under Robolectric, Conscrypt, put first as a test begins (the JDK's
	 * own TLS then fails to start: it takes Conscrypt's EC parameters).
	 */
	private synchronized int httpsPort() throws IOException {
		if (https == null) {
			try {
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keyStore())) {
					keys.load(in, STORE_PASSWORD.toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, STORE_PASSWORD.toCharArray());
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(kmf.getKeyManagers(), null, null);
				https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
			} catch (GeneralSecurityException e) {
				throw new IOException("API stand-in cannot serve https", e);
			}
			https.setExecutor(pool);
			https.createContext("/", this::serve);
			https.start();
		}
		return https.getAddress().getPort();
	}

	/**
	 * The stand-in's key pair and self-signed certificate for the https host names, a PKCS12 file
	 * (password STORE_PASSWORD) made by the JDK's keytool in a temp dir once per JVM; its path is
	 * kept in the property api.stand-in.keystore, so every server in the JVM shows the same one.
	 */
	public static File keyStore() throws IOException {
		String made = System.getProperty("api.stand-in.keystore");
		if (made != null) {
			return new File(made);
		}
		File dir = Files.createTempDirectory("api-stand-in").toFile();
		File f = new File(dir, "api.p12");
		dir.deleteOnExit();
		f.deleteOnExit();
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", f.getPath(), "-storetype", "PKCS12",
				"-storepass", STORE_PASSWORD, "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=api-stand-in", "-ext", "SAN=" + HTTPS_HOSTS).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		System.setProperty("api.stand-in.keystore", f.getPath());
		return f;
	}

	/** Drops every change: the data is the seed's again. */
	public void reset() {
		Store fresh = new Store();
		Map<String, Api> r = new HashMap<>();
		new UserApi(fresh).register(r);
		new BookApi(fresh).register(r);
		new PayApi(fresh).register(r);
		store = fresh;
		routes = r;
		down = false;
	}

	/** For tests: while down, every request is answered HTTP 503, as a server that cannot serve. */
	public void down(boolean down) {
		this.down = down;
	}

	/** For tests: until reset, a path (as the app names it) is answered with this JSON, whatever is asked. */
	public void answer(String path, Map<String, Object> answer) {
		routes.put(key(path), r -> answer);
	}

	/** Whether a request for this path (as the app names it) has come in over https. */
	public boolean servedOverTls(String path) {
		return overTls.contains(key(path));
	}

	/** A path as routed: without its leading slashes, in lower case. */
	private static String key(String path) {
		return path.replaceAll("^/+", "").toLowerCase(Locale.ROOT);
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		synchronized (this) {
			if (https != null) {
				https.stop(0);
			}
		}
		pool.shutdownNow();
	}

	/** The validate code last issued to a phone by User/ValidateCode (what the SMS would carry). */
	public String issuedCode(String phone) {
		synchronized (store) {
			return store.codes.get(phone);
		}
	}

	/** A user's balance, or -1 when there is no such user. */
	public int balance(String username) {
		synchronized (store) {
			Store.User u = store.byName(username);
			return u == null ? -1 : u.fee;
		}
	}

	/** Adds a book without chapters by an author, as the publishing side would; its id. */
	public int addBook(String title, int authorId) {
		synchronized (store) {
			Store.Book b = new Store.Book();
			b.id = store.newId();
			b.title = title;
			b.authorid = authorId;
			store.books.add(b);
			return b.id;
		}
	}

	/** Renames a recommendation class, as the publishing side would. */
	public void renameClass(String id, String name) {
		synchronized (store) {
			store.recClass(id).name = name;
		}
	}

	/** The id of the book a user is reading (reported online), or null when offline. */
	public Integer reading(String username) {
		synchronized (store) {
			Store.User u = store.byName(username);
			return u == null ? null : store.online.get(u.id);
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("API stand-in listening on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
		try {
			System.out.println("its certificate: " + keyStore() + " (password " + STORE_PASSWORD + ")");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- proxy port ----

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * A CONNECT is answered "200 Connection established" and its tunnel joined to the https server;
	 * any other request goes to the http server as it came.
	 */
	private void relay(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			String first = line(in);
			boolean connect = first.startsWith("CONNECT ");
			int to = connect ? httpsPort() : http.getAddress().getPort();
			Socket server = new Socket(InetAddress.getLoopbackAddress(), to);
			if (connect) {
				while (!line(in).isEmpty()) {
					// the rest of the CONNECT's head
				}
				String ok = "HTTP/1.1 200 Connection established\r\n\r\n";
				client.getOutputStream().write(ok.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				server.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			}
			pool.execute(() -> pipe(server, client));
			pipe(client, server);
		} catch (IOException e) {
			// the client has gone
		}
	}

	/** One line of a request's head, read byte by byte (nothing past it), without its CRLF. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			out.write(c);
		}
		return out.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
	}

	/** Copies from's input to to's output until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other side has closed
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			if (down) {
				send(ex, 503, "text/plain", new byte[0]);
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
			String key = key(path);
			if (ex instanceof HttpsExchange) {
				overTls.add(key);
			}
			Api api = routes.get(key);
			if (api == null && !key.endsWith(".aspx") && !key.endsWith(".ashx")) {
				send(ex, 200, "image/png", png(key));
				return;
			}
			Map<String, List<String>> params = new LinkedHashMap<>();
			parse(uri.getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).contains("urlencoded"))) {
				parse(new String(body, StandardCharsets.UTF_8), params);
			}
			Req r = new Req(params, ex.getRequestHeaders().getFirst("ClientId"), ex.getRequestHeaders().getFirst("V"));
			Map<String, Object> answer;
			if (api == null) {
				answer = fail("没有这个接口: " + path);
			} else {
				try {
					synchronized (store) {
						answer = api.handle(r);
					}
				} catch (RuntimeException e) {
					answer = fail("服务器内部错误: " + e);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Reads k=v&k=v (UTF-8, URL-encoded); names are kept lower-case. */
	private static void parse(String raw, Map<String, List<String>> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				k = URLDecoder.decode(k, StandardCharsets.UTF_8);
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// keep the raw text
			}
			into.computeIfAbsent(k.toLowerCase(Locale.ROOT), x -> new ArrayList<>()).add(v);
		}
	}

	// ---- answers ----

	static Map<String, Object> ok(String message) {
		return result(1, message);
	}

	static Map<String, Object> fail(String message) {
		return result(0, message);
	}

	static Map<String, Object> result(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ret_result", Store.map("ret_code", code, "ret_message", message));
		return m;
	}

	/**
	 * One page of rows as {"list":{count, pageindex, pagesize, pagecount, item:[...]}}. pagecount
	 * is a JSON string: several parsers cast it with (String).
	 */
	static Map<String, Object> page(Map<String, Object> answer, List<?> rows, Req r, int defSize) {
		int size = r.num(defSize, "pagesize");
		size = size > 0 ? size : defSize;
		int index = Math.max(1, r.num(1, "pageindex"));
		int from = Math.min(rows.size(), (index - 1) * size);
		int to = Math.min(rows.size(), from + size);
		int pages = (rows.size() + size - 1) / size;
		answer.put("list", Store.map("count", rows.size(), "pageindex", index, "pagesize", size,
				"pagecount", String.valueOf(pages), "item", new ArrayList<>(rows.subList(from, to))));
		return answer;
	}

	// ---- request ----

	static final class Req {
		/** clientId and appVersion are the app's ClientId and V headers (null when absent). */
		final String clientId, appVersion;
		final Map<String, List<String>> params;

		Req(Map<String, List<String>> params, String clientId, String appVersion) {
			this.params = params;
			this.clientId = clientId;
			this.appVersion = appVersion;
		}

		/** The first value of the parameter (names are matched lower-cased), else null. */
		String get(String name) {
			List<String> v = params.get(name.toLowerCase(Locale.ROOT));
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		/** As get, trimmed, and "" when absent. */
		String str(String name) {
			String v = get(name);
			return v == null ? "" : v.trim();
		}

		int num(int def, String name) {
			return Store.toInt(get(name), def);
		}
	}

	// ---- images ----

	/** A tiny solid PNG whose colour comes from the path. */
	private static byte[] png(String path) throws IOException {
		int w = 12, h = 16, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 255);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[1024];
		int n = d.deflate(buf);
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
	}
}
