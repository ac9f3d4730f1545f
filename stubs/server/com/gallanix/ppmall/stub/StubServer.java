package com.gallanix.ppmall.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend stand-in: replaces the app's real backend server, which is not available here. One small
 * in-memory server (com.sun.net.httpserver + Gson) that starts empty and serves every endpoint of
 * shared/API.md on 127.0.0.1:80 (http) and :443 (https), under every host name (the Host header does
 * not route). Every reply is computed from what earlier requests stored.
 * - API calls: form POSTs (or multipart uploads) answered with JSON, "errorcode" -1 = success.
 * - GET /files/ID: an uploaded file; GET /doc/help_m.html, privacy_m.html, protocol_m.html: pages
 *   from the data folder (system property stub.data, default stubs/server/data).
 * - TLS key: PKCS12 file of system property stub.keystore (default target/stub-certs/server.p12),
 *   password "changeit", made by stubs/make-certs.sh.
 * Start with {@link #start()} (idempotent) or main().
 */
public final class StubServer {

	private static final String[] DOCS = { "help_m.html", "privacy_m.html", "protocol_m.html" };
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static StubServer running;
	private static volatile int failing = -1;
	private static final AtomicInteger plainApiRequests = new AtomicInteger();

	private final Store store = new Store();
	private final List<Api> apis = Arrays.<Api>asList(new AccountApi(store), new RelationApi(store),
			new OfficeApi(store), new CommentApi(store), new LeaveApi(store), new FileApi(store),
			new SystemApi(store));
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private StubServer() {
	}

	/** Starts the server on 127.0.0.1:80 and :443 and returns once both listen; later calls do nothing. */
	public static synchronized void start() {
		if (running != null) {
			return;
		}
		HttpServer http = null;
		try {
			final StubServer server = new StubServer();
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					server.serve(ex);
				}
			};
			ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			});
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", handler);
			http.setExecutor(pool);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", handler);
			https.setExecutor(pool);
			http.start();
			https.start();
			running = server;
		} catch (Exception e) {
			if (http != null) {
				http.stop(0);
			}
			throw new IllegalStateException("stand-in server could not start", e);
		}
	}

	/** The phone's SMS inbox: the last code the server sent to that mobile, or null. */
	public static String smsCode(String mobile) {
		synchronized (running.store) {
			return running.store.codes.get(mobile);
		}
	}

	/** The push channel id the backend holds for that user, or null when unbound. */
	public static String pushChannel(String userId) {
		synchronized (running.store) {
			String[] bind = running.store.pushBinds.get(Integer.valueOf(userId));
			return bind == null ? null : bind[0];
		}
	}

	/**
	 * For tests of the app's error paths: each later request is answered with this HTTP status, or
	 * with 0 its connection is closed unanswered (a network error); -1 serves again.
	 */
	public static void fail(int status) {
		failing = status;
	}

	/** How many API requests (paths under /api) came over plain http, not https, so far. */
	public static int plainApiRequests() {
		return plainApiRequests.get();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server listening on 127.0.0.1:80 and :443");
		new CountDownLatch(1).await();
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-certs/server.p12"));
		try {
			keys.load(in, PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** A file of the data folder as UTF-8 text. */
	static String readData(String name) {
		try {
			return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data file missing: " + name, e);
		}
	}

	private static File dataFile(String name) {
		return new File(System.getProperty("stub.data", "stubs/server/data"), name);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			if (failing >= 0) {
				if (failing > 0) {
					send(ex, failing, "text/plain; charset=UTF-8", new byte[0]);
				}
				return;
			}
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api") && !(ex instanceof HttpsExchange)) {
				plainApiRequests.incrementAndGet();
			}
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			if (path.startsWith("/doc/") && Arrays.asList(DOCS).contains(path.substring("/doc/".length()))) {
				send(ex, 200, "text/html; charset=UTF-8", readData(path.substring("/doc/".length()))
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req q = new Req(ex);
			Map<String, Object> reply = null;
			synchronized (store) {
				for (Api api : apis) {
					reply = api.handle(path, q);
					if (reply != null) {
						break;
					}
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String id) throws IOException {
		Store.StoredFile f;
		synchronized (store) {
			try {
				f = store.files.get(Integer.parseInt(id));
			} catch (NumberFormatException e) {
				f = null;
			}
		}
		if (f == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, contentType(f.bytes), f.bytes);
		}
	}

	private static String contentType(byte[] b) {
		if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
