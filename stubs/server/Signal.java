// Stand-in for the app's signalling WebSocket server: sign-in by credential, matching of waiting
// users, calls to a friend, a history entry or a direct-call code, and the relay of messages
// between the two sides of a call. Frames are JSON arrays [header, body].
package server;

import static server.Store.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class Signal extends WebSocketServer {
	private static final class Session {
		final WebSocket socket;
		Store.User user;
		JsonObject filters = new JsonObject();
		int cost;
		Call call;

		Session(WebSocket socket) {
			this.socket = socket;
		}
	}

	/** The caller is the side that makes the offer: the one who called or waited longer. */
	private static final class Call {
		final String cid = Store.random(16), proxy;
		String start = "video";
		Session caller, callee;
		Store.User calleeUser;
		boolean connected;
		JsonObject callerHistory, calleeHistory;
		final Set<Session> videoOn = new HashSet<>();

		Call(String proxy) {
			this.proxy = proxy;
		}

		Session partner(Session s) {
			return s == caller ? callee : caller;
		}
	}

	private final Store store;
	private final List<Session> waiting = new ArrayList<>();
	private final Map<String, Call> calls = new HashMap<>();

	Signal(Store store, InetSocketAddress address) {
		super(address);
		this.store = store;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onOpen(WebSocket socket, ClientHandshake handshake) {
		socket.setAttachment(new Session(socket));
	}

	@Override
	public void onClose(WebSocket socket, int code, String reason, boolean remote) {
		Session s = socket.getAttachment();
		if (s == null)
			return;
		synchronized (store) {
			leave(s);
			s.user = null;
		}
	}

	@Override
	public void onError(WebSocket socket, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onMessage(WebSocket socket, String text) {
		Session s = socket.getAttachment();
		JsonObject header, body;
		try {
			JsonArray message = JsonParser.parseString(text).getAsJsonArray();
			header = message.get(0).getAsJsonObject();
			body = message.size() > 1 ? message.get(1).getAsJsonObject() : new JsonObject();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		synchronized (store) {
			if (header.has("peer")) {
				relay(s, "peer", header.get("peer").getAsString(), body);
				return;
			}
			String request = str(header, "request");
			if (request.equals("login"))
				login(s, str(body, "login_credential"));
			else if (s.user == null)
				return;
			else if (request.equals("keepalive"))
				send(s, json("response", "keepalive"), json("message", "ok"));
			else if (request.equals("call") && str(header, "proxy").equals("discover_call"))
				discover(s, body);
			else if (request.equals("call"))
				targetCall(s, str(body, "type"), str(body, "uid"), str(body, "code"));
			else if (request.equals("cancel")) {
				leave(s);
				send(s, json("response", "cancel", "from", Arrays.asList(s.user.uid, str(header, "proxy"))), json("success", true));
			}
			else if (request.equals("answer"))
				answer(s, str(body, "cid"));
			else
				relay(s, "request", request, body);
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static void send(Session to, JsonObject header, JsonObject body) {
		JsonArray message = new JsonArray();
		message.add(header);
		if (body != null)
			message.add(body);
		if (to.socket.isOpen())
			to.socket.send(message.toString());
	}

	private static List<String> from(Session s, Call c) {
		return Arrays.asList(s.user.uid, c.proxy, c.cid);
	}

	/** A second sign-in of the same user takes over; the earlier socket is told and let go. */
	private void login(Session s, String credential) {
		Store.User u = store.byCredential(credential);
		if (u == null) {
			send(s, json("response", "login"), json("success", false, "reason", "invalid_credential"));
			return;
		}
		for (WebSocket socket : getConnections()) {
			Session other = socket.getAttachment();
			if (other != null && other != s && other.user == u) {
				send(other, json("notify", "obsoleted"), json("reason", "login_elsewhere"));
				leave(other);
				other.user = null;
			}
		}
		s.user = u;
		send(s, json("response", "login"), json("success", true));
	}

	/** After sign-out the user's sockets are no longer signed in. */
	void signedOut(Store.User u) {
		for (WebSocket socket : getConnections()) {
			Session s = socket.getAttachment();
			if (s != null && s.user == u) {
				leave(s);
				s.user = null;
			}
		}
	}

	private void callFailed(Session s, String proxy, JsonObject reply) {
		reply.addProperty("success", false);
		send(s, json("response", "call", "from", Arrays.asList(s.user.uid, proxy)), reply);
	}

	private void discover(Session s, JsonObject filters) {
		leave(s);
		s.filters = filters;
		s.cost = paidFilter(s) ? Store.FILTER_STAR : 0;
		if (s.user.star < s.cost) {
			int lack = s.cost - s.user.star;
			callFailed(s, "discover_call", json("reason", "not_enough_star", "not_enough_star", lack,
					"details", json("balance", s.user.star, "cost", s.cost, "lack", lack)));
			return;
		}
		send(s, json("response", "call", "from", Arrays.asList(s.user.uid, "discover_call")), json("success", true));
		for (Session w : waiting) {
			if (w.user != s.user && !store.blockedEither(w.user, s.user) && accepts(w, s.user) && accepts(s, w.user)) {
				waiting.remove(w);
				Call c = new Call("discover_call");
				c.caller = w;
				c.callee = s;
				if (str(w.filters, "start").equals("photo") || str(s.filters, "start").equals("photo"))
					c.start = "photo";
				List<String> shared = new ArrayList<>(interests(w));
				shared.retainAll(interests(s));
				for (Session side : Arrays.asList(w, s)) {
					side.user.star -= side.cost;
					side.call = c;
					store.addHistory(side.user, "discover_call", Store.historyUser(c.partner(side).user));
				}
				calls.put(c.cid, c);
				connect(c, shared);
				return;
			}
		}
		waiting.add(s);
	}

	private static List<String> interests(Session s) {
		List<String> list = new ArrayList<>();
		if (s.filters.has("interest") && s.filters.get("interest").isJsonArray())
			for (JsonElement e : s.filters.getAsJsonArray("interest"))
				list.add(e.getAsString());
		return list;
	}

	/** Filters other than "all", "global" and "local" cost stars, unless a ticket covers them. */
	private static boolean paidFilter(Session s) {
		return (choice(s, "gender") && !s.user.hasTicket("gender")) || (choice(s, "age") && !s.user.hasTicket("age"))
				|| (included(s, "region") && !s.user.hasTicket("region")) || (included(s, "language") && !s.user.hasTicket("language"));
	}

	private static boolean choice(Session s, String key) {
		String value = str(s.filters, key);
		return !value.isEmpty() && !value.equals("all");
	}

	private static boolean included(Session s, String key) {
		return s.filters.has(key) && s.filters.get(key).isJsonObject() && str(s.filters.getAsJsonObject(key), "type").equals("include");
	}

	private static boolean accepts(Session s, Store.User other) {
		if (choice(s, "gender") && !str(s.filters, "gender").equals(other.gender))
			return false;
		if (choice(s, "age")) {
			String[] range = str(s.filters, "age").split("-");
			int age = Calendar.getInstance().get(Calendar.YEAR) - other.birthYear;
			try {
				if (other.birthYear == 0 || age < Integer.parseInt(range[0]) || age > Integer.parseInt(range[range.length - 1]))
					return false;
			}
			catch (NumberFormatException e) {
				return false;
			}
		}
		return place(s, "region", s.user.countryCode, other.countryCode) && place(s, "language", s.user.locale, other.locale);
	}

	private static boolean place(Session s, String key, String mine, String others) {
		if (!s.filters.has(key) || !s.filters.get(key).isJsonObject())
			return true;
		JsonObject filter = s.filters.getAsJsonObject(key);
		if (str(filter, "type").equals("local"))
			return mine.equalsIgnoreCase(others);
		if (!str(filter, "type").equals("include"))
			return true;
		for (JsonElement e : filter.getAsJsonArray("value"))
			if (e.getAsString().equalsIgnoreCase(others))
				return true;
		return false;
	}

	/** Both sides get the other as partner; exactly one makes the offer. */
	private void connect(Call c, List<String> shared) {
		c.connected = true;
		for (Session side : Arrays.asList(c.caller, c.callee)) {
			Session partner = c.partner(side);
			send(side, json("notify", "connected", "from", from(partner, c)), json("cid", c.cid,
					"partner_info", Store.profile(partner.user), "shared_interest", shared, "star", side.user.star,
					"stun", new JsonArray(), "turn", new JsonArray(), "offer", side == c.caller, "start", c.start));
		}
	}

	private void targetCall(Session s, String type, String uid, String code) {
		leave(s);
		Store.User callee = type.equals("direct") ? store.byDirectCode(code) : store.users.get(uid);
		String reason = null;
		if (!type.matches("friend|history|direct") || callee == null || store.blockedEither(s.user, callee))
			reason = "not_found";
		else if (callee == s.user)
			reason = "self";
		else
			for (Call other : calls.values())
				if (other.calleeUser == callee && !other.connected)
					reason = "busy";
		if (reason != null) {
			callFailed(s, "target_call", json("reason", reason));
			return;
		}
		Call c = new Call("target_call");
		c.caller = s;
		c.calleeUser = callee;
		s.call = c;
		calls.put(c.cid, c);
		c.callerHistory = Store.historyUser(callee);
		c.callerHistory.addProperty("do", "call");
		c.calleeHistory = Store.historyUser(s.user);
		c.calleeHistory.addProperty("do", "answer");
		for (JsonObject h : Arrays.asList(c.callerHistory, c.calleeHistory)) {
			h.addProperty("success", false);
			h.addProperty("direct_code", code);
		}
		if (!type.equals("direct")) { // the app's history has no rows for direct calls
			store.addHistory(s.user, type + "_call", c.callerHistory);
			store.addHistory(callee, type + "_call", c.calleeHistory);
		}
		store.push(callee, "push", "target_call", "request", "call", "type", type, "uid", s.user.uid,
				"display_name", s.user.nameDisplay, "cid", c.cid, "code", code);
		send(s, json("response", "call", "from", from(s, c)), json("success", true, "cid", c.cid, "type", type, "uid", uid, "code", code));
	}

	private void answer(Session s, String cid) {
		Call c = calls.get(cid);
		List<String> from = Arrays.asList(s.user.uid, "target_call", cid);
		if (c == null || c.connected || c.calleeUser != s.user || !c.caller.socket.isOpen()) {
			send(s, json("response", "answer", "from", from), json("success", false, "reason", "not_found", "cid", cid));
			return;
		}
		leave(s);
		c.callee = s;
		s.call = c;
		c.callerHistory.addProperty("success", true);
		c.calleeHistory.addProperty("success", true);
		send(s, json("response", "answer", "from", from), json("success", true, "cid", cid));
		connect(c, new ArrayList<>());
	}

	/** The callee declines by REST; the caller hears of it. */
	boolean reject(Store.User callee, String cid) {
		Call c = calls.get(cid);
		if (c == null || c.connected || c.calleeUser != callee)
			return false;
		calls.remove(cid);
		c.caller.call = null;
		send(c.caller, json("notify", "rejected", "from", Arrays.asList(callee.uid, "target_call", cid)), json("cid", cid));
		return true;
	}

	/**
	 * Ends whatever the session is in: it leaves the queue, an unanswered call is called off and
	 * the partner of a connected call gets a bye.
	 */
	private void leave(Session s) {
		waiting.remove(s);
		Call c = s.call;
		if (c == null)
			return;
		s.call = null;
		calls.remove(c.cid);
		if (!c.connected) {
			store.push(c.calleeUser, "push", "target_call", "request", "cancel", "cid", c.cid);
			return;
		}
		Session partner = c.partner(s);
		if (partner.call == c) {
			partner.call = null;
			send(partner, json("peer", "bye", "from", from(s, c)), null);
		}
	}

	/** Messages for the partner go to the other side of the sender's call, stamped with its cid. */
	private void relay(Session s, String kind, String name, JsonObject body) {
		Call c = s.call;
		if (s.user == null || c == null || !c.connected)
			return;
		if (name.equals("bye")) {
			leave(s);
			return;
		}
		Session partner = c.partner(s);
		send(partner, json(kind, name, "from", from(s, c)), body);
		if (name.equals("video")) {
			if (str(body, "video").equals("on"))
				c.videoOn.add(s);
			else
				c.videoOn.remove(s);
			if (c.videoOn.size() == 2)
				for (Session side : Arrays.asList(s, partner))
					send(side, json("notify", "video_start", "from", from(s, c)), json("cid", c.cid));
		}
	}
}
