// Stand-in for the appbox HTTP wrapper's CookieUtils (the library is not served): the cookies sent
// on every request (the signed-in user's "yid" among them).
package com.appbox.retrofithttp;

import android.text.TextUtils;

import com.appbox.baseutils.GlobalConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CookieUtils {

    private static final Map<String, String> COOKIES = new ConcurrentHashMap<>();

    /** (Re)reads the device's own cookies: device id, channel and version name. */
    public static void init() {
        GlobalConfig config = GlobalConfig.getInstance();
        addCookie("device_id", config.getDeviceId());
        addCookie("channel", config.getChannel());
        addCookie("version_name", config.getVersionName());
    }

    public static void addCookie(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (value == null) {
            COOKIES.remove(name);
        } else {
            COOKIES.put(name, value);
        }
    }

    public static void removeCookie(String name) {
        if (name != null) {
            COOKIES.remove(name);
        }
    }

    /** The Cookie header value for a request, or null when there is none. */
    public static String cookieHeader() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : COOKIES.entrySet()) {
            if (TextUtils.isEmpty(e.getValue())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(sanitize(e.getValue()));
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Keeps printable ASCII other than ';' and ',' (a header value can carry nothing else). */
    private static String sanitize(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c > 0x20 && c < 0x7f && c != ';' && c != ',') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
