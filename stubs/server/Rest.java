// Stand-in for the app's REST backend: every request the app sends, under /v1/<request tag>, with
// the parameter names of RequestParameterInfo. Replies are JSON objects with "success", and
// "error" whenever success is false.
package server;

import static server.Store.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles each /v1/ request: it decodes query, form or multipart parameters, then picks the
 * request by its tag and builds the JSON reply under the store's lock; profile images take a
 * separate path that skips the parameter decoding.
 */
final class Rest implements HttpHandler {
	/**
	 * ticketShop makes two products for each subject, of 1 and 7 days, so the ticket shop lists 8
	 * products.
	 */
	private static final List<String> TICKET_SUBJECTS = Arrays.asList("gender", "region", "age", "interest");
	/**
	 * The first entry of each row is the continent's display name and the rest are its country
	 * codes, which params offers together as one region choice.
	 */
	private static final String[][] CONTINENTS = {
			{"Asia", "KR", "JP", "CN", "TW", "HK", "SG", "TH", "VN", "PH", "ID", "MY", "IN"},
			{"Europe", "GB", "DE", "FR", "IT", "ES", "NL", "SE", "PL", "RU", "TR"},
			{"North America", "US", "CA", "MX"},
			{"South America", "BR", "AR", "CL", "CO", "PE"},
			{"Oceania", "AU", "NZ"},
			{"Africa", "ZA", "EG", "NG", "KE", "MA"}};
	/**
	 * Pairs of display name and language code, each offered as one language choice.
	 */
	private static final String[][] LANGUAGES = {{"English", "en"}, {"Korean", "ko"}, {"Japanese", "ja"},
			{"Chinese", "zh"}, {"Spanish", "es"}, {"French", "fr"}, {"German", "de"}, {"Portuguese", "pt"}};
	/**
	 * Each row becomes one interest entry holding its keywords.
	 */
	private static final String[][] INTERESTS = {{"music", "movies", "travel"}, {"sports", "games", "food"},
			{"books", "art", "photography"}};

	/**
	 * The ";" or whitespace before name= keeps the match off filename=, since there an "e" comes
	 * before "name".
	 */
	private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

	private final Store store;
	private final Signal signal;
	/**
	 * params and files belong to the request being answered; they are set and read only inside
	 * synchronized (store), so requests cannot mix their parameters.
	 */
	private Map<String, List<String>> params;
	private final Map<String, byte[]> files = new HashMap<>();

	Rest(Store store, Signal signal) {
		this.store = store;
		this.signal = signal;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			// For example, "/v1/get_profile_main/abc" gives the tag "get_profile_main" and the id
			// "abc"; a path shorter than "/v1/" throws, and the catch below turns that into a 500
			// reply.
			String path = exchange.getRequestURI().getPath().substring("/v1/".length());
			int slash = path.indexOf('/');
			String tag = slash < 0 ? path : path.substring(0, slash);
			if (tag.startsWith("get_profile_")) {
				image(exchange, tag, slash < 0 ? "" : path.substring(slash + 1));
				return;
			}
			Map<String, List<String>> form = new HashMap<>();
			Map<String, byte[]> uploaded = new HashMap<>();
			// Query values are decoded before body values, so where a name appears in both, p()
			// returns the query's value.
			decode(exchange.getRequestURI().getRawQuery(), form);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			// The boundary is the text after "boundary=", e.g. "XyZ" for "multipart/form-data;
			// boundary=XyZ".
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9), form, uploaded);
			else
				decode(new String(body, StandardCharsets.UTF_8), form);
			JsonObject reply;
			// The store's lock makes requests run one at a time: they share params and files and
			// change users in place.
			synchronized (store) {
				params = form;
				files.clear();
				files.putAll(uploaded);
				reply = answer(tag);
			}
			// A null answer means the tag is unknown, which gives a 404 with "unknown_request".
			send(exchange, reply == null ? 404 : 200, reply == null ? fail("unknown_request") : reply);
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, fail(e.toString()));
		}
	}

	/**
	 * Returns "" for a missing parameter, so callers test isEmpty() and never meet null.
	 */
	private String p(String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	/**
	 * Gives -1 when the parameter is missing or not an integer, e.g. "" or "abc"; " 12 " gives 12
	 * after trimming.
	 */
	private int number(String name) {
		try {
			return Integer.parseInt(p(name).trim());
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JsonObject fail(String error) {
		return json("success", false, "error", error);
	}

	private static JsonObject ok(Object... pairs) {
		JsonObject reply = json(pairs);
		reply.addProperty("success", true);
		return reply;
	}

	/**
	 * Sign-up and the four sign-in tags need no credential; every other tag needs login_credential
	 * to name a user; tags about another user also need uid. A tag not handled at any step gives
	 * null.
	 */
	private JsonObject answer(String tag) {
		switch (tag) {
			case "users": return signUp();
			case "auth": return signIn(store.byCredential(p("login_credential")), "invalid_credential");
			case "auth0": {
				Store.User u = store.byId("email", p("email"));
				return signIn(u != null && u.password.equals(p("password")) ? u : null, "wrong_email_password");
			}
			case "auth1": return signIn(token("facebook", p("facebook_token")), "invalid_token");
			case "auth2": return signIn(token("google", p("google_token")), "invalid_token");
		}
		Store.User u = store.byCredential(p("login_credential"));
		if (u == null) {
			JsonObject reply = fail("invalid_credential");
			// A failed rejection still echoes the cid, so the app can match the reply to its call.
			if (tag.equals("callreceivereject"))
				reply.addProperty("cid", p("cid"));
			return reply;
		}
		switch (tag) {
			case "signout":
				// The old credential is replaced by a new random one before the signal is told of
				// the sign-out.
				u.credential = Store.random(24);
				signal.signedOut(u);
				return ok();
			case "params": return params(u);
			case "get_user_direct_code": return ok("user_direct_code", u.directCode);
			case "generate_user_direct_code":
				String code;
				// (int) (Math.random() * 90000000) lies between 0 and 89999999, so codes are 8
				// digits from 10000000 to 99999999; a code already held by another user is drawn
				// again.
				do {
					code = String.valueOf(10000000 + (int) (Math.random() * 90000000));
				} while (store.byDirectCode(code) != null);
				u.directCode = code;
				return ok("user_direct_code", code);
			case "inventory_all": return inventory(u, true, true, true);
			case "inventory_star": return inventory(u, true, false, false);
			case "inventory_ticket": return inventory(u, false, true, false);
			case "inventory_giftstar": return inventory(u, false, false, true);
			case "shoplist_all": return ok("shop_list", Arrays.asList(starShop(), ticketShop()));
			case "shoplist_store": return ok("shop", starShop());
			case "shoplist_ticket": return ok("shop", ticketShop());
			case "announcement": return ok("list", page(store.announcements));
			case "gethistorylist": return ok("list", page(u.history));
			case "historydelete":
				// Every history entry with that tid is removed; "not_found" only when none
				// matched.
				return u.history.removeIf(h -> h.get("tid").getAsString().equals(p("tid"))) ? ok() : fail("not_found");
			case "friendlist": return friendList(u);
			case "namedisplay": {
				String name = p("name_display").trim();
				// The trimmed name must be 1 to 20 characters.
				if (name.isEmpty() || name.length() > 20)
					return fail("invalid_name_display");
				u.nameDisplay = name;
				return ok();
			}
			case "whatsup":
				// Up to 40 characters; an empty value is allowed and is stored untrimmed.
				if (p("whatsup").length() > 40)
					return fail("invalid_whatsup");
				u.whatsup = p("whatsup");
				return ok();
			case "allowscreenshot":
				if (!p("allow_screenshot").equals("on") && !p("allow_screenshot").equals("off"))
					return fail("invalid_allow_screenshot");
				u.allowScreenshot = p("allow_screenshot");
				return ok();
			case "callreceivereject":
				// The cid is echoed whether or not the rejection succeeded.
				return signal.reject(u, p("cid")) ? ok("cid", p("cid")) : json("success", false, "cid", p("cid"), "error", "not_found");
			case "developerpayload":
				// A payload is issued only for a star-shop product id such as "star_550".
				if (product(starShop(), p("product_id")) == null)
					return fail("unknown_product");
				return ok("developer_payload", Store.random(16), "product_id", p("product_id"));
			case "verifyDeveloperPayload":
				// No payment is ever verified here.
				return fail("purchase_not_verified");
			case "purchase_ticket": return buyTicket(u);
			case "receivegift": return receiveGift(u);
			case "request_reward": return requestReward(u);
			case "set_profile_main":
			case "set_profile_bg":
				// The image comes from the multipart part named "file" that carries a file name;
				// image() serves these bytes later.
				byte[] file = files.get("file");
				if (file == null || file.length == 0)
					return fail("no_file");
				if (tag.equals("set_profile_main"))
					u.photo = file;
				else
					u.background = file;
				return ok();
		}
		// From here on a tag acts on the user named by uid: an unknown uid gives "not_found" for
		// those tags and null (404) for any other; naming oneself gives "self".
		Store.User other = store.users.get(p("uid"));
		if (other == null)
			return tag.matches("profile|add|accept|reject|hide|block|unblock|like|dislike|gift_star|siren") ? fail("not_found") : null;
		if (other == u)
			return fail("self");
		switch (tag) {
			case "profile": return ok("result", Store.profile(other));
			case "add": return addFriend(u, other);
			// Accepting works only where the other user had sent a request; both then become
			// friends and the pending request goes from both sides.
			case "accept":
				if (!u.requests.remove(other.uid))
					return fail("no_request");
				other.requestsSent.remove(u.uid);
				u.friends.add(other.uid);
				other.friends.add(u.uid);
				return friendDone(u, other, "accept");
			case "reject":
				if (!u.requests.remove(other.uid))
					return fail("no_request");
				other.requestsSent.remove(u.uid);
				return friendDone(u, other, "reject");
			case "hide":
				if (!u.friends.remove(other.uid))
					return fail("not_friend");
				other.friends.remove(u.uid);
				return friendDone(u, other, "hide");
			case "block":
				// A blocked friend stays a friend, listed under "normal" and marked by "block".
				u.blocked.add(other.uid);
				for (Set<String> s : Arrays.asList(u.requests, u.requestsSent))
					s.remove(other.uid);
				for (Set<String> s : Arrays.asList(other.requests, other.requestsSent))
					s.remove(u.uid);
				return friendDone(u, other, "block");
			case "unblock":
				// Fails when the user was not blocked.
				if (!u.blocked.remove(other.uid))
					return fail("not_blocked");
				return friendDone(u, other, "unblock");
			case "like":
			case "dislike":
				// Each call adds one to the counter with no limit, writes history for both users
				// and pushes only for a like; the "star" in the reply is the caller's balance,
				// which this does not change.
				boolean like = tag.equals("like");
				if (like)
					other.like++;
				else
					other.dislike++;
				likeHistory(u, other, tag, "give");
				likeHistory(other, u, tag, "receive");
				if (like)
					store.push(other, "push", "like", "display_name", u.nameDisplay);
				return ok("result", json("fid", other.uid, tag, like ? other.like : other.dislike, "star", u.star));
			case "gift_star": return giftStar(u, other);
			case "siren":
				// The whole reason must be "word", "behaviour" or "etc".
				if (!p("reason").matches("word|behaviour|etc"))
					return fail("invalid_reason");
				store.reports.add(json("from", u.uid, "uid", other.uid, "reason", p("reason"), "timestamp", System.currentTimeMillis()));
				return ok();
		}
		return null;
	}

	/**
	 * A null user gives the caller's error code; a non-empty gcm_token replaces the stored one
	 * before store.auth builds the reply.
	 */
	private JsonObject signIn(Store.User u, String error) {
		if (u == null)
			return fail(error);
		if (!p("gcm_token").isEmpty())
			u.gcmToken = p("gcm_token");
		return store.auth(u);
	}

	/** The sign-in services' stand-in tokens name the account, which the first sign-in creates. */
	private Store.User token(String idType, String token) {
		// An empty token gives null, which signIn turns into "invalid_token".
		if (token.isEmpty())
			return null;
		Store.User u = store.byId(idType, token);
		if (u == null) {
			u = store.newUser(idType, token);
			// A new account gets a display name from the first four characters of its uid.
			u.nameDisplay = "User " + u.uid.substring(0, 4);
		}
		return u;
	}

	private JsonObject signUp() {
		String email = p("email").trim();
		// Needs exactly one "@" with non-empty, space-free text on both sides; "a@b" passes.
		if (!email.matches("[^@\\s]+@[^@\\s]+"))
			return fail("invalid_email");
		if (store.byId("email", email) != null)
			return fail("registered_email");
		// At least 4 characters, untrimmed.
		if (p("password").length() < 4)
			return fail("invalid_password");
		if (!p("gender").matches("male|female|others"))
			return fail("invalid_gender");
		// A missing or non-numeric year gives -1 and fails; no upper bound is checked.
		int birthYear = number("birth_year");
		if (birthYear < 1900)
			return fail("invalid_birth_year");
		Store.User u = store.newUser("email", email);
		u.email = email;
		u.password = p("password");
		u.gender = p("gender");
		u.birthYear = birthYear;
		u.nameDisplay = email.substring(0, email.indexOf('@'));
		u.gcmToken = p("gcm_token");
		return store.auth(u);
	}

	/** The filter choices. Gender and age are chosen by position, and the first one is free. */
	private JsonObject params(Store.User u) {
		// Non-empty language and country first update the user's locale and country code
		// (uppercased, "kr" becomes "KR"), so the Local label below uses the new country.
		if (!p("language").isEmpty())
			u.locale = p("language");
		if (!p("country").isEmpty())
			u.countryCode = p("country").toUpperCase();
		List<JsonObject> regions = new ArrayList<>();
		regions.add(choice("Global (all)", json("type", "global")));
		regions.add(choice("Local (" + u.countryName() + ")", json("type", "local")));
		for (String[] c : CONTINENTS) {
			List<String> countries = Arrays.asList(c).subList(1, c.length);
			// For example, the Oceania choice shows "Oceania (AU, NZ)" with the JSON text of type
			// "continent" and those codes as its value.
			regions.add(choice(c[0] + " (" + String.join(", ", countries) + ")", json("type", "continent", "value", countries)));
		}
		List<JsonObject> languages = new ArrayList<>();
		languages.add(choice("Global (all)", json("type", "global")));
		for (String[] l : LANGUAGES)
			languages.add(choice(l[0] + " (" + l[1] + ")", json("type", "language", "value", Collections.singletonList(l[1]))));
		List<JsonObject> interests = new ArrayList<>();
		for (String[] group : INTERESTS)
			interests.add(json("keywords", Arrays.asList(group)));
		// The gender and age values are plain strings; "45+" is sent as the range "45-200".
		return ok("region", json("list", regions), "language", json("list", languages), "interest", json("list", interests),
				"gender", json("list", Arrays.asList(json("display", "All", "value", "all"),
						json("display", "Male", "value", "male"), json("display", "Female", "value", "female"))),
				"age", json("list", Arrays.asList(json("display", "All", "value", "all"), json("display", "18-24", "value", "18-24"),
						json("display", "25-34", "value", "25-34"), json("display", "35-44", "value", "35-44"),
						json("display", "45+", "value", "45-200"))));
	}

	/** region and language values are JSON text, as the app reads them. */
	private static JsonObject choice(String display, JsonObject value) {
		return json("display", display, "value", value.toString());
	}

	/**
	 * The three flags choose the star balance, tickets and inbox; inventory_all sets all three.
	 */
	private JsonObject inventory(Store.User u, boolean star, boolean tickets, boolean inbox) {
		JsonObject reply = ok();
		if (star)
			reply.addProperty("star", u.star);
		if (tickets) {
			JsonArray list = new JsonArray();
			// Only tickets whose end lies after now are listed; expired ones stay in the map.
			for (Map.Entry<String, Long> t : u.tickets.entrySet())
				if (t.getValue() > System.currentTimeMillis())
					list.add(json("subject", t.getKey(), "end", t.getValue()));
			reply.add("tickets", list);
		}
		if (inbox) {
			long now = System.currentTimeMillis();
			// Items past timestamp + ttl are removed from the inbox for good, not only left out of
			// this reply.
			u.inbox.removeIf(i -> i.get("timestamp").getAsLong() + i.get("ttl").getAsLong() < now);
			reply.add("inbox", Store.tree(u.inbox));
		}
		return reply;
	}

	private static JsonObject starShop() {
		List<JsonObject> products = new ArrayList<>();
		// Each pack is {stars, price in cents}; {550, 499} becomes id "star_550" at "$4.99".
		int[][] packs = {{100, 99}, {550, 499}, {1200, 999}};
		for (int[] pack : packs)
			products.add(json("type", "inapp", "id", "star_" + pack[0], "name_display", pack[0] + " stars",
					"price_display", String.format("$%d.%02d", pack[1] / 100, pack[1] % 100)));
		return json("id", "star_shop", "product_list", products);
	}

	private static JsonObject ticketShop() {
		List<JsonObject> products = new ArrayList<>();
		for (String subject : TICKET_SUBJECTS)
			for (int days : new int[] {1, 7}) {
				// One day costs 30 stars and seven days 150.
				int star = days == 1 ? 30 : 150;
				products.add(json("type", "ticket", "id", "ticket_" + subject + "_" + days,
						"name_display", subject + " " + days + (days == 1 ? " day" : " days"),
						"price_display", star + " stars", "subject", subject, "star", star, "days", days));
			}
		return json("id", "ticket_shop", "product_list", products);
	}

	/**
	 * Linear search by id; null when no product has it.
	 */
	private static JsonObject product(JsonObject shop, String id) {
		for (JsonElement p : shop.getAsJsonArray("product_list"))
			if (p.getAsJsonObject().get("id").getAsString().equals(id))
				return p.getAsJsonObject();
		return null;
	}

	private JsonObject buyTicket(Store.User u) {
		JsonObject product = product(ticketShop(), p("product_id"));
		if (product == null)
			return json("success", false, "error", "unknown_product", "product_id", p("product_id"));
		int price = product.get("star").getAsInt();
		// The reply carries the shortfall: a price of 150 with a balance of 100 gives 50.
		if (u.star < price)
			return json("success", false, "error", "not_enough_star", "not_enough_star", price - u.star, "product_id", p("product_id"));
		u.star -= price;
		String subject = product.get("subject").getAsString();
		// The time is added to the later of now and the current end, so a 7-day ticket bought
		// while 2 days remain ends 9 days from now.
		long end = Math.max(System.currentTimeMillis(), u.tickets.getOrDefault(subject, 0L)) + product.get("days").getAsInt() * Store.DAY;
		u.tickets.put(subject, end);
		return ok("product_id", p("product_id"), "star", u.star, "ticket", json("subject", subject, "end", end));
	}

	private JsonObject giftStar(Store.User u, Store.User other) {
		// A missing amount gives -1 and fails here; the amount must also not exceed the balance.
		int star = number("star");
		if (star <= 0)
			return fail("invalid_star");
		if (u.star < star)
			return fail("not_enough_star");
		u.star -= star;
		// The stars wait in the receiver's inbox for 7 days until receivegift claims them;
		// inventory drops them after that.
		other.inbox.add(json("type", "gift_star", "tid", store.newTid(), "timestamp", System.currentTimeMillis(), "ttl", 7 * Store.DAY,
				"object", json("id", u.uid, "display_name", u.nameDisplay, "star", star)));
		// Both users get a history entry, each naming the other and the direction.
		JsonObject given = Store.historyUser(other);
		given.addProperty("do", "give");
		given.addProperty("star", star);
		store.addHistory(u, "gift_star", given);
		JsonObject received = Store.historyUser(u);
		received.addProperty("do", "receive");
		received.addProperty("star", star);
		store.addHistory(other, "gift_star", received);
		store.push(other, "push", "inventory", "type", "gift_star");
		return ok("result", json("star_balance", u.star));
	}

	private JsonObject receiveGift(Store.User u) {
		for (Iterator<JsonObject> it = u.inbox.iterator(); it.hasNext(); ) {
			JsonObject item = it.next();
			// Both tid and type must match; the first match is removed and its object's star
			// added, which works for "reward" items too.
			if (item.get("tid").getAsString().equals(p("tid")) && item.get("type").getAsString().equals(p("type"))) {
				it.remove();
				int star = item.getAsJsonObject("object").get("star").getAsInt();
				u.star += star;
				return ok("result", json("type", p("type"), "tid", p("tid"), "star", star, "star_balance", u.star));
			}
		}
		return fail("not_found");
	}

	/** An invitation sent to a number earns a reward once per number. */
	private JsonObject requestReward(Store.User u) {
		// Only digits and "+" are kept, so "+82 10-1234" becomes "+82101234".
		String phone = p("phone_number").replaceAll("[^0-9+]", "");
		if (phone.isEmpty())
			return fail("invalid_phone_number");
		// A number already rewarded, by any user, gives an outer success with an inner "success":
		// false and an empty list.
		if (!store.rewardedPhones.add(phone))
			return ok("info", json("success", false, "list", Collections.emptyList()));
		u.inbox.add(json("type", "reward", "tid", store.newTid(), "timestamp", System.currentTimeMillis(), "ttl", 7 * Store.DAY,
				"object", json("reward_name", "invite", "star", Store.REWARD_STAR)));
		return ok("info", json("success", true, "list", Collections.singletonList(phone)));
	}

	private JsonObject friendList(Store.User u) {
		// Lists friends, blocked users and requests both ways; a blocked friend is listed in
		// "normal" and in "block".
		return ok("result", json("timestamp", u.friendStamp, "normal", friends(u.friends), "block", friends(u.blocked),
				"request", friends(u.requests), "request_sent", friends(u.requestsSent)));
	}

	private List<JsonObject> friends(Set<String> uids) {
		List<JsonObject> list = new ArrayList<>();
		// Each uid must name a stored user; otherwise f is null and the request ends as a 500.
		for (String uid : uids) {
			Store.User f = store.users.get(uid);
			list.add(json("uid", f.uid, "name_display", f.nameDisplay, "like", f.like, "dislike", f.dislike));
		}
		return list;
	}

	/** A request to someone who asked first makes both friends at once. */
	private JsonObject addFriend(Store.User u, Store.User other) {
		// A block in either direction stops the request.
		if (store.blockedEither(u, other))
			return fail("blocked");
		if (u.friends.contains(other.uid))
			return fail("already_friend");
		// If the other user had already asked, both become friends at once and the pending request
		// is dropped from both sides; otherwise a request is recorded and pushed.
		if (u.requests.remove(other.uid)) {
			other.requestsSent.remove(u.uid);
			u.friends.add(other.uid);
			other.friends.add(u.uid);
		}
		else {
			u.requestsSent.add(other.uid);
			other.requests.add(u.uid);
			store.push(other, "push", "friend", "type", "request", "display_name", u.nameDisplay);
		}
		return friendDone(u, other, "add");
	}

	private JsonObject friendDone(Store.User u, Store.User other, String action) {
		// Reports the change for both users to the store and echoes the action with the other
		// user's uid.
		store.changedFriends(u, other);
		return ok("result", json("do", action, "fid", other.uid));
	}

	/**
	 * Adds to the history of "to" an entry that names other, the like type and the direction.
	 */
	private void likeHistory(Store.User to, Store.User other, String likeType, String action) {
		JsonObject object = Store.historyUser(other);
		object.addProperty("like_dislike_type", likeType);
		object.addProperty("do", action);
		store.addHistory(to, "like_dislike", object);
	}

	/**
	 * order "desc" with no tid gives the newest entries, "asc" from a tid the newer ones (oldest
	 * first) and "desc" from a tid the older ones, at most count (20 by default).
	 */
	private List<JsonObject> page(List<JsonObject> all) {
		boolean asc = p("order").equals("asc");
		// A non-numeric tid throws here, giving a 500.
		long from = p("tid").isEmpty() ? (asc ? 0 : Long.MAX_VALUE) : Long.parseLong(p("tid"));
		// A count that is missing, zero or negative means 20.
		int count = number("count") > 0 ? number("count") : 20;
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject entry : all) {
			long tid = entry.get("tid").getAsLong();
			if (asc ? tid > from : tid < from)
				list.add(entry);
		}
		// With tids 1 to 5 in order, "desc" from tid 4 with count 2 keeps 1, 2 and 3, reverses
		// them and returns 3 and 2; "asc" from tid 2 returns 3, 4 and 5.
		if (!asc)
			Collections.reverse(list);
		return list.subList(0, Math.min(count, list.size()));
	}

	private void image(HttpExchange exchange, String tag, String uid) throws IOException {
		byte[] image = null;
		synchronized (store) {
			Store.User u = store.users.get(uid);
			// main and main_thumb both give the photo; back gives the background, or the photo
			// when no background is stored.
			if (u != null)
				image = tag.equals("get_profile_back") && u.background != null ? u.background : u.photo;
		}
		// A user with no image or an unknown suffix such as get_profile_x gives a 404.
		if (image == null || !tag.matches("get_profile_(main|main_thumb|back)")) {
			send(exchange, 404, fail("not_found"));
			return;
		}
		// 0x89 then "P" begins a PNG signature; anything else is labelled JPEG.
		boolean png = image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P';
		exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
		exchange.sendResponseHeaders(200, image.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(image);
		}
	}

	private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
		// The length is given in advance, and closing the body stream ends the exchange.
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void decode(String form, Map<String, List<String>> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs are split on "&"; a name without "=" gets "", repeated names keep every value
			// in order, and URLDecoder turns "+" into a space.
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	/**
	 * The upload sends the image as the part "file" with a file name, the credential URL-encoded
	 * and the file's name as a second text part also called "file".
	 */
	private static void multipart(byte[] body, String boundary, Map<String, List<String>> form, Map<String, byte[]> uploaded) {
		// ISO-8859-1 maps each byte to one char and back, so binary file bytes pass through split
		// and getBytes unchanged.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		// The preamble and the closing "--" piece have no blank line after their headers and are
		// skipped below.
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0)
				continue;
			String headers = part.substring(0, headerEnd);
			// Drops the CRLF that comes before the next boundary; Math.max keeps a too-short part
			// from giving a negative range.
			String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			Matcher name = PART_NAME.matcher(headers);
			if (!name.find())
				continue;
			// The part with a file name goes to files under its name, while the text part also
			// named "file" goes to the form, so files.get("file") gets the image; text is read as
			// UTF-8 and then URL-decoded.
			if (headers.contains("filename="))
				uploaded.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			else
				form.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(
						URLDecoder.decode(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
		}
	}
}
