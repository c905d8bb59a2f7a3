package com.evmero.secureme.retrofit;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The one setting that points every back-end URL at another server. When the system property
 * "secureme.backend" holds a base such as "http://127.0.0.1:8089", a URL keeps its path and
 * query and takes that base in place of its scheme, host and port. When the property is not set,
 * URLs are returned unchanged.
 */
public class BackendUrl {

    public static final String PROPERTY = "secureme.backend";

    /**
     * For example, with the property set to "http://127.0.0.1:8089",
     * "https://backend.example/secureme_api_v3/" becomes "http://127.0.0.1:8089/secureme_api_v3/".
     * The property is read on every call.
     */
    public static String of(String url) {
        String base = System.getProperty(PROPERTY);
        if (url == null || base == null || base.trim().isEmpty()) {
            return url;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int authority = url.indexOf("://");
        if (authority < 0) {
            return url;
        }
        // The path starts at the first '/', '?' or '#' after the host; a URL with none has an
        // empty path.
        int path = url.length();
        for (int i = authority + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                path = i;
                break;
            }
        }
        return base + url.substring(path);
    }

    /**
     * Same as {@link #of(String)} for a URL object. A property that does not make a valid URL
     * throws, so a misconfigured run never falls back to the given host.
     */
    public static URL of(URL url) {
        try {
            return url == null ? null : new URL(of(url.toString()));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad " + PROPERTY + ": " + System.getProperty(PROPERTY), e);
        }
    }
}
