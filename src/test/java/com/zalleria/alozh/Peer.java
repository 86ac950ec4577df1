package com.zalleria.alozh;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A second user on another phone: signs up and acts straight through the stand-in server's REST API. */
final class Peer {
	private static final String REST = "https://www.app.example:10443/v1/";
	final String uid, credential, name;

	private Peer(JsonObject auth) {
		credential = auth.get("login_credential").getAsString();
		uid = auth.getAsJsonObject("user_info").get("uid").getAsString();
		name = auth.getAsJsonObject("user_info").get("name_display").getAsString();
	}

	private Peer(String credential) {
		this.credential = credential;
		uid = name = null;
	}

	/** The app's own user as the server knows it, to read what the server holds. */
	static Peer of(String credential) {
		return new Peer(credential);
	}

	static Peer signUp(String name) {
		return new Peer(send("users", "email=" + JobTest.newEmail(name) + "&password=secret1&birth_year=1995&gender=female&gcm_token="));
	}

	/** A request of this user, e.g. get("add", "uid", someone); the reply must be a success. */
	JsonObject get(String tag, String... params) {
		StringBuilder form = new StringBuilder("login_credential=" + credential);
		for (int i = 0; i + 1 < params.length; i += 2)
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		JsonObject reply = send(tag, form.toString());
		if (!reply.get("success").getAsBoolean())
			throw new AssertionError(tag + ": " + reply);
		return reply;
	}

	/** An image the server serves, e.g. image("get_profile_main", uid); null when it has none. */
	static byte[] image(String tag, String uid) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(REST + tag + "/" + uid).openConnection();
			if (c.getResponseCode() != 200)
				return null;
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static JsonObject send(String tag, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(REST + tag).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
