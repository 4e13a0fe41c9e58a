/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cookie store kept in the app's SharedPreferences, so cookies outlive the process. Each
 * cookie is saved under "name|domain|path" as a small JSON object; expired cookies are dropped
 * when read.
 */
public class PreferencesCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";
    private static final String KEY_PREFIX = "cookie_";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (!e.getKey().startsWith(KEY_PREFIX) || !(e.getValue() instanceof String)) {
                continue;
            }
            Cookie cookie = decode((String) e.getValue());
            if (cookie == null || cookie.isExpired(new Date())) {
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(e.getKey());
            } else {
                cookies.put(e.getKey().substring(KEY_PREFIX.length()), cookie);
            }
        }
        if (editor != null) {
            editor.apply();
        }
    }

    @Override
    public void addCookie(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        String key = keyOf(cookie);
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(KEY_PREFIX + key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(KEY_PREFIX + key, encode(cookie)).apply();
        }
    }

    @Override
    public List<Cookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean removed = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> e = it.next();
            if (e.getValue().isExpired(date)) {
                it.remove();
                editor.remove(KEY_PREFIX + e.getKey());
                removed = true;
            }
        }
        if (removed) {
            editor.apply();
        }
        return removed;
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : cookies.keySet()) {
            editor.remove(KEY_PREFIX + key);
        }
        editor.apply();
        cookies.clear();
    }

    private static String keyOf(Cookie cookie) {
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    /**
     * Each cookie is saved here as JSON under "cookie_" plus name|domain|path, unlike xUtils,
     * which stores hex-encoded serialized cookies keyed by name and domain and keeps a separate
     * list of cookie names. A saved entry in that form fails to parse in decode, so the
     * constructor deletes it.
     */
    private static String encode(Cookie cookie) {
        try {
            JSONObject o = new JSONObject();
            o.put("name", cookie.getName());
            o.put("value", cookie.getValue());
            o.put("domain", cookie.getDomain());
            o.put("path", cookie.getPath());
            o.put("version", cookie.getVersion());
            o.put("secure", cookie.isSecure());
            if (cookie.getExpiryDate() != null) {
                o.put("expiry", cookie.getExpiryDate().getTime());
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String text) {
        try {
            JSONObject o = new JSONObject(text);
            BasicClientCookie c = new BasicClientCookie(o.getString("name"), o.optString("value", null));
            c.setDomain(o.optString("domain", null));
            c.setPath(o.optString("path", null));
            c.setVersion(o.optInt("version", 0));
            c.setSecure(o.optBoolean("secure", false));
            if (o.has("expiry")) {
                c.setExpiryDate(new Date(o.getLong("expiry")));
            }
            return c;
        } catch (JSONException e) {
            return null;
        }
    }
}
