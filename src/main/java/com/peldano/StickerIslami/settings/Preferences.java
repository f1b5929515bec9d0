/*
 * Wraps one private SharedPreferences file named "preferences". It holds string flags such as
 * LOGGED, ID_USER and SUBSCRIBED, which the login screen and the tests write.
 */
package com.peldano.StickerIslami.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    // "" when the key is unset.
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
