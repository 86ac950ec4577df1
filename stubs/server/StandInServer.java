// Stand-in for the app's backend servers (REST on 10443, signalling WebSocket on 10444), both TLS
// with the self-signed key the build makes (target/standin/server.p12), on loopback only.
// Run it on its own with main(), or from tests with StandInServer.ensureStarted().
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.java_websocket.server.CustomSSLWebSocketServerFactory;

public final class StandInServer {
	public static final int REST_PORT = 10443, WEBSOCKET_PORT = 10444;
	static final String KEY_STORE = "target/standin/server.p12";
	static final char[] PASSWORD = "standin".toCharArray();

	private static StandInServer running;
	private final Store store = new Store();

	private StandInServer(String keyStore) throws Exception {
		// Java-WebSocket 1.3.9 asserts a TLS handshake state that its handshake tasks, run on
		// another thread, may have changed; under -ea that ends the server's selector thread.
		StandInServer.class.getClassLoader().setPackageAssertionStatus("org.java_websocket", false);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		setUpKeyExchange(tls);

		// Java-WebSocket 1.3.9 asserts a TLS handshake state that a client's close can leave (its
		// issue 190); with assertions on, as in tests, that assert ends the selector thread and the
		// listener with it. Its asserts stay off here, as on a server run without -ea.
		StandInServer.class.getClassLoader().setPackageAssertionStatus("org.java_websocket", false);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		Signal signal = new Signal(store, new InetSocketAddress(loopback, WEBSOCKET_PORT));
		signal.setReuseAddr(true);
		// Java-WebSocket 1.3.9's server channel stalls after a TLS 1.3 handshake (the WebSocket
		// handshake is never read), so this listener offers TLS 1.2.
		signal.setWebSocketFactory(new CustomSSLWebSocketServerFactory(tls, new String[] {"TLSv1.2"}, null));
		signal.start();

		HttpsServer rest = HttpsServer.create(new InetSocketAddress(loopback, REST_PORT), 0);
		rest.setHttpsConfigurator(new HttpsConfigurator(tls));
		rest.createContext("/v1/", new Rest(store, signal));
		rest.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-rest");
			t.setDaemon(true);
			return t;
		}));
		rest.start();
	}

	/**
	 * Robolectric puts Conscrypt first among the JVM's security providers, and the JDK's TLS sets up
	 * its key-exchange groups once, with whatever EC provider comes first, failing on Conscrypt. A
	 * first client hello made while Conscrypt is set aside sets them up with the JDK's own.
	 */
	private static void setUpKeyExchange(SSLContext tls) throws Exception {
		Provider conscrypt = Security.getProvider("Conscrypt");
		if (conscrypt != null)
			Security.removeProvider("Conscrypt");
		try {
			SSLEngine hello = tls.createSSLEngine();
			hello.setUseClientMode(true);
			hello.wrap(ByteBuffer.allocate(0), ByteBuffer.allocate(hello.getSession().getPacketBufferSize()));
		} finally {
			if (conscrypt != null)
				Security.insertProviderAt(conscrypt, 1);
		}
	}

	/**
	 * Starts the server once per JVM. Tests that run in a class loader of their own (Robolectric)
	 * reach the one instance of the system class loader, so all of them share one server.
	 */
	public static void ensureStarted() throws Exception {
		Class<?> shared = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		if (shared != StandInServer.class) {
			shared.getMethod("ensureStarted").invoke(null);
			return;
		}
		synchronized (StandInServer.class) {
			if (running == null)
				running = new StandInServer(KEY_STORE);
		}
	}

	/**
	 * The pushes the backend sent to a user since the last call (push, type, request, cid, uid,
	 * code, display_name, message, url), which a test hands to the app as a push would arrive.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> takePushes(String uid) throws Exception {
		Class<?> shared = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		if (shared != StandInServer.class)
			return (List<Map<String, String>>) shared.getMethod("takePushes", String.class).invoke(null, uid);
		ensureStarted();
		synchronized (running.store) {
			Store.User u = running.store.users.get(uid);
			if (u == null)
				return new ArrayList<>();
			List<Map<String, String>> pushes = new ArrayList<>(u.pushes);
			u.pushes.clear();
			return pushes;
		}
	}

	/** The reasons ("word", "behaviour", "etc") for which a user was reported, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> reportsAbout(String uid) throws Exception {
		Class<?> shared = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		if (shared != StandInServer.class)
			return (List<String>) shared.getMethod("reportsAbout", String.class).invoke(null, uid);
		ensureStarted();
		List<String> reasons = new ArrayList<>();
		synchronized (running.store) {
			for (JsonObject report : running.store.reports)
				if (report.get("uid").getAsString().equals(uid))
					reasons.add(report.get("reason").getAsString());
		}
		return reasons;
	}

	/** Publishes an announcement to everyone: it joins the announcement list and goes out as a push. */
	public static void announce(String message, String url) throws Exception {
		Class<?> shared = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		if (shared != StandInServer.class) {
			shared.getMethod("announce", String.class, String.class).invoke(null, message, url);
			return;
		}
		ensureStarted();
		Store store = running.store;
		synchronized (store) {
			JsonObject object = Store.json("display_name", "Alo", "message", message);
			if (url != null && !url.isEmpty())
				object.addProperty("url", url);
			store.announcements.add(Store.json("tid", store.newTid(), "timestamp", System.currentTimeMillis(), "type", "announcement",
					"object", object));
			for (Store.User u : store.users.values())
				store.push(u, "push", "announcement", "message", message, "url", url == null ? "" : url);
		}
	}

	/** Runs the stand-in on its own until the process ends. */
	public static void main(String[] args) throws Exception {
		running = new StandInServer(args.length > 0 ? args[0] : KEY_STORE);
		System.out.println("Stand-in server: " + Store.REST + " (port " + REST_PORT + "), " + Store.WEBSOCKET
				+ " (port " + WEBSOCKET_PORT + "), loopback only");
		Thread.currentThread().join();
	}
}
