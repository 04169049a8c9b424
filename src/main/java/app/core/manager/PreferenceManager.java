/*
 * Reads and writes forum credentials in the app's private shared preferences, one key pair per
 * module: module 1 uses forum_user_name_1 and forum_password_1. Getters return null when nothing
 * is stored.
 */
package app.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.model.ForumSession;

/** Stored settings; a forum's credentials are kept per module. */
public class PreferenceManager {

    public SharedPreferences preferences;

    public PreferenceManager(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getForumUserName(ForumSession session) {
        return preferences.getString("forum_user_name_" + session.moduleId, null);
    }

    public void setForumUserName(ForumSession session, String userName) {
        put("forum_user_name_" + session.moduleId, userName);
    }

    public String getForumPassword(ForumSession session) {
        return preferences.getString("forum_password_" + session.moduleId, null);
    }

    public void setForumPassword(ForumSession session, String password) {
        put("forum_password_" + session.moduleId, password);
    }

    /** Stores the value; null removes the key. */
    private void put(String key, String value) {
        if (value == null) {
            // Removing the key rather than storing null makes the getters return their null
            // default; apply updates memory at once and writes to disk later.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
