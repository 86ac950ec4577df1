package com.zalleria.alozh;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Another user of the backend, on another phone: talks to the stand-in server's REST side directly. */
final class OtherUser {
    private static final String REST = "https://www.app.example:10443/v1/";
    final String uid, credential, name;

    private OtherUser(String uid, String credential, String name) {
        this.uid = uid;
        this.credential = credential;
        this.name = name;
    }

    static OtherUser signUp(String name) throws Exception {
        JSONObject auth = post("users", "email", JobTest.newEmail(name), "password", "secret1", "gender", "female", "birth_year", "1999");
        JSONObject info = auth.getJSONObject("user_info");
        return new OtherUser(info.getString("uid"), auth.getString("login_credential"), info.getString("name_display"));
    }

    /** The same account used from another phone, through its credential. */
    static OtherUser session(String credential) {
        return new OtherUser("", credential, "");
    }

    /** A request of this user's, e.g. call("gift_star", "uid", x, "star", "60"). */
    JSONObject call(String tag, String... pairs) throws Exception {
        String[] all = new String[pairs.length + 2];
        all[0] = "login_credential";
        all[1] = credential;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return post(tag, all);
    }

    private static JSONObject post(String tag, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(REST + tag).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
