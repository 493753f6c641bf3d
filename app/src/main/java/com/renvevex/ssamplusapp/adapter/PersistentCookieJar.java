/*
 * Stores OkHttp cookies in a private preference file, one string entry per cookie, and reads them
 * back for each request. Reads and writes go through one static lock and commit synchronously, so
 * a read in any thread sees a save that came before it. Every read parses the whole file again and
 * deletes entries that have expired or no longer parse, so a cookie the server expires by sending
 * a past date is stored once and then dropped on the next request.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * HttpHelper's cookie jar. The cookies live in one preference file, so they outlast the process and every
 * jar of the process sees the same ones; expired cookies are dropped when read.
 */
public class PersistentCookieJar implements CookieJar {

    private static final String PREFS = "http_cookies";
    /**
     * Static because every jar of the process shares the one file; a lock per instance would not
     * order their writes.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    public PersistentCookieJar(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store(cookies);
    }

    private void store(List<Cookie> cookies) {
        synchronized (LOCK) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Cookie cookie : cookies) {
                // The same name, domain and path give the same key, so a newer cookie replaces the
                // older one rather than adding a second.
                editor.putString(key(cookie), cookie.toString());
            }
            editor.commit();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : getAllCookies()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    /** Every cookie not yet expired. */
    public List<Cookie> getAllCookies() {
        List<Cookie> cookies = new ArrayList<>();
        synchronized (LOCK) {
            SharedPreferences.Editor expired = prefs.edit();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String key = entry.getKey();
                HttpUrl origin = HttpUrl.parse("http://" + key.substring(key.lastIndexOf('|') + 1));
                Cookie cookie = origin == null ? null : Cookie.parse(origin, String.valueOf(entry.getValue()));
                if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                    expired.remove(key);
                } else {
                    cookies.add(cookie);
                }
            }
            expired.commit();
        }
        return cookies;
    }

    /** Sets a cookie for the host and path, as if the host had sent it. */
    public void addCookie(String name, String value, String host, String path) {
        store(Collections.singletonList(
                new Cookie.Builder().name(name).value(value).domain(host).path(path).build()));
    }

    public void clear() {
        synchronized (LOCK) {
            prefs.edit().clear().commit();
        }
    }

    /** name|domain/path: one entry per cookie, and the address its text is read back against. */
    private static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + cookie.path();
    }
}
