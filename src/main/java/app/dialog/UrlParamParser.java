/*
 * parse takes the text after the first '#', keeps only what follows the first '?' in it if there
 * is one, and splits that on '&' into decoded pairs. A null url or one without '#' gives an empty
 * map.
 */
package app.dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Reads the query parameters that follow the '#' of a url, as single-page web apps put them
 * (".../index.html#/page?a=1&b=2"). Names and values are URL-decoded; a name without '=' maps to
 * "".
 */
public class UrlParamParser {

    public static HashMap<String, String> parse(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        // Only the fragment is read; a query before the '#' is ignored.
        int hash = url.indexOf('#');
        if (hash < 0) {
            return params;
        }
        String fragment = url.substring(hash + 1);
        int question = fragment.indexOf('?');
        String query = question >= 0 ? fragment.substring(question + 1) : fragment;
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            // Without a '?', parts that have no '=' are dropped; e.g. "#/page" gives no entries
            // while "#a=1" gives a=1.
            if (name.length() == 0 || (question < 0 && eq < 0)) {
                continue;
            }
            // A repeated name keeps its last value.
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            // Also turns '+' into a space; a malformed escape such as "%zz" makes the text come
            // back undecoded.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
