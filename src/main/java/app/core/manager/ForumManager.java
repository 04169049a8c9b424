/*
 * Sends HTTP requests to the forum site and parses its JSON answers into per-module ForumSession
 * objects. Every call goes through request, which attaches the current token as a bearer header
 * and turns any non-200 answer into null. signIn sets the token that later loadUser and signOut
 * calls rely on; resetSession clears it. Calls block on network I/O, so they must run off the main
 * thread.
 */
package app.core.manager;

import android.content.Context;

import app.core.data.model.ForumConfig;
import app.core.data.model.ForumSession;
import app.core.data.model.ForumUser;
import com.nunnasia.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Talks to the forum site at forum_url (HTTP, JSON answers); keeps one session a module and the login token. */
public class ForumManager {

    /**
     * Paths such as config or login are appended directly, so this must end with a slash.
     */
    public String forumUrl;
    public Map<Long, ForumSession> sessions = new HashMap<>();
    /**
     * One token for all modules; volatile so a value written on one thread is seen by requests
     * made on another.
     */
    public volatile String token;

    public ForumManager(Context context) {
        forumUrl = context.getString(R.string.forum_url);
    }

    /**
     * Synchronized, so concurrent calls for a new module create one session, not two.
     */
    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        // The same config path is fetched for every module; moduleId only picks the session that
        // receives the result, and a refusal throws, leaving the old config in place.
        JSONObject json = request("GET", "config", null);
        if (json == null) {
            throw new IOException("The forum refused its config");
        }
        ForumConfig config = new ForumConfig();
        config.guestSearchAllowed = json.optBoolean("guestSearchAllowed");
        config.signUpEnabled = json.optBoolean("signUpEnabled");
        config.messageEnabled = json.optBoolean("messageEnabled");
        config.conversationEnabled = json.optBoolean("conversationEnabled");
        config.peopleEnabled = json.optBoolean("peopleEnabled");
        config.statisticsEnabled = json.optBoolean("statisticsEnabled");
        getSession(moduleId).forumConfig = config;
    }

    /** Logs in; true when the forum accepted the user name and password. */
    public boolean signIn(String userName, String password) throws IOException, JSONException {
        // Missing credentials clear the token without any request; an empty string is not null and
        // is still sent.
        if (userName == null || password == null) {
            token = null;
            return false;
        }
        String body = "userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        JSONObject json = request("POST", "login", body);
        // A refusal clears the token; an accepted answer without a token key throws before the
        // assignment, so the previous token is kept.
        token = json == null ? null : json.getString("token");
        return isLoggedIn();
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    /** Fetches the logged-in user into the module's session; none when not logged in. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        JSONObject json = isLoggedIn() ? request("GET", "user", null) : null;
        ForumUser user = null;
        if (json != null) {
            user = new ForumUser();
            // getString throws on a missing userId or userName, leaving the previous user in
            // place; a missing avatarUrl becomes an empty string.
            user.userId = json.getString("userId");
            user.userName = json.getString("userName");
            user.avatarUrl = json.optString("avatarUrl");
        }
        getSession(moduleId).user = user;
    }

    /** Ends the login at the forum; false on any failure. */
    public boolean signOut(long moduleId) {
        try {
            // Short-circuits when not logged in; the empty non-null body still makes this a form
            // POST. The token is not cleared here; resetSession does that.
            return isLoggedIn() && request("POST", "logout", "") != null;
        } catch (Exception ex) {
            return false;
        }
    }

    public void resetSession() {
        token = null;
    }

    /** The answer's JSON, or null when the forum refused the request. */
    private JSONObject request(String method, String path, String body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(forumUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including other 2xx codes, counts as a refusal.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Bytes are collected whole before decoding, so a UTF-8 character split across two
                // 4096-byte reads still decodes correctly.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                return new JSONObject(text.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
