// Stand-in for the app's backend data: accounts, friends, history, stars and gifts, tickets,
// profile photos and the pushes the backend would send. Everything lives in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {
	static final String REST = "https://www.app.example:10443/v1";
	static final String WEBSOCKET = "wss://www.app.example:10444/";
	static final long DAY = 24L * 60 * 60 * 1000;
	/** Stars of a new account; a filtered match costs FILTER_STAR without a ticket for it. */
	static final int START_STAR = 100;
	static final int FILTER_STAR = 5;
	static final int REWARD_STAR = 10;
	private static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();

	static final class User {
		String uid, credential, idType, id, email = "", password = "", nameDisplay = "", gender = "others";
		String whatsup = "", allowScreenshot = "on", directCode = "", gcmToken = "", locale = "en", countryCode = "US";
		int birthYear, like, dislike, star = START_STAR;
		long friendStamp = System.currentTimeMillis();
		byte[] photo, background;
		final Map<String, Long> tickets = new HashMap<>();
		final List<JsonObject> inbox = new ArrayList<>();
		final List<JsonObject> history = new ArrayList<>();
		final Set<String> friends = new LinkedHashSet<>(), requests = new LinkedHashSet<>();
		final Set<String> requestsSent = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
		final List<Map<String, String>> pushes = new ArrayList<>();

		String countryName() {
			return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
		}

		boolean hasTicket(String subject) {
			Long end = tickets.get(subject);
			return end != null && end > System.currentTimeMillis();
		}
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final List<JsonObject> announcements = new ArrayList<>();
	final Set<String> rewardedPhones = new LinkedHashSet<>();
	final List<JsonObject> reports = new ArrayList<>();
	private long lastTid;

	static String random(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/** Transaction ids grow with time, so paging compares them as numbers. */
	String newTid() {
		lastTid = Math.max(lastTid + 1, System.currentTimeMillis() * 1000);
		return String.valueOf(lastTid);
	}

	User newUser(String idType, String id) {
		User u = new User();
		u.uid = random(8);
		u.credential = random(24);
		u.idType = idType;
		u.id = id;
		users.put(u.uid, u);
		return u;
	}

	User byCredential(String credential) {
		for (User u : users.values())
			if (u.credential.equals(credential))
				return u;
		return null;
	}

	User byId(String idType, String id) {
		for (User u : users.values())
			if (u.idType.equals(idType) && u.id.equalsIgnoreCase(id))
				return u;
		return null;
	}

	User byDirectCode(String code) {
		for (User u : users.values())
			if (u.directCode.length() > 0 && u.directCode.equals(code))
				return u;
		return null;
	}

	boolean blockedEither(User a, User b) {
		return a.blocked.contains(b.uid) || b.blocked.contains(a.uid);
	}

	void push(User to, String... pairs) {
		Map<String, String> data = new LinkedHashMap<>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			data.put(pairs[i], pairs[i + 1]);
		to.pushes.add(data);
	}

	/** Adds an entry at the top of the user's history and returns its object for later changes. */
	JsonObject addHistory(User to, String type, JsonObject object) {
		to.history.add(json("tid", newTid(), "timestamp", System.currentTimeMillis(), "type", type, "object", object));
		return object;
	}

	void changedFriends(User... us) {
		for (User u : us)
			u.friendStamp = Math.max(u.friendStamp + 1, System.currentTimeMillis());
	}

	/** The sign-in and sign-up reply. */
	JsonObject auth(User u) {
		return json("success", true, "login_credential", u.credential, "rest", REST, "websocket", WEBSOCKET,
				"user_info", json("uid", u.uid, "id", u.id, "id_type", u.idType, "email", u.email, "email_verified", false,
						"name", u.nameDisplay, "name_first", "", "name_last", "", "name_display", u.nameDisplay,
						"birth_year", u.birthYear, "birth_month", 0, "birth_day", 0, "age_min", 0,
						"whatsup", u.whatsup, "like", u.like, "dislike", u.dislike, "property", property(u),
						"setting", json("allow_screenshot", u.allowScreenshot), "gender", u.gender));
	}

	static JsonObject property(User u) {
		return json("locale", u.locale, "country_code", u.countryCode, "country_name", u.countryName(),
				"city_name", "", "timezone", "UTC");
	}

	/** A user as others see them: profile replies and the partner of a call. */
	static JsonObject profile(User u) {
		return json("uid", u.uid, "name_display", u.nameDisplay, "gender", u.gender, "whatsup", u.whatsup,
				"like", u.like, "dislike", u.dislike, "property", property(u),
				"setting", json("allow_screenshot", u.allowScreenshot));
	}

	/** The other user of a history entry. */
	static JsonObject historyUser(User u) {
		return json("uid", u.uid, "display_name", u.nameDisplay, "whatsup", u.whatsup,
				"like", u.like, "dislike", u.dislike, "city", "", "country", u.countryName());
	}

	static JsonObject json(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			o.add((String) pairs[i], tree(pairs[i + 1]));
		return o;
	}

	static JsonElement tree(Object value) {
		if (value instanceof JsonElement)
			return (JsonElement) value;
		if (value instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) value)
				a.add(tree(x));
			return a;
		}
		return GSON.toJsonTree(value);
	}
}
