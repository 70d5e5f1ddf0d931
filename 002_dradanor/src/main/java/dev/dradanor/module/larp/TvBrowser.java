package dev.dradanor.module.larp;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Addresses for the TV's web browser. The browser itself (a web engine) is not part of this build, so back
 * and reload answer with the problem instead of acting.
 */
public final class TvBrowser {
    private static final String NO_BROWSER = "The TV browser isn't available here";

    private TvBrowser() {
    }

    /** What was typed as a URL: kept when it has a scheme, https added to a bare address, anything else searched. */
    public static String toUrl(String typed) {
        String t = typed.trim();
        if (t.matches("(?i)[a-z][a-z0-9+.-]*://.*")) return t;
        if (!t.contains(" ") && t.matches("[^/]+\\.[a-zA-Z]{2,}(/.*)?")) return "https://" + t;
        return "https://duckduckgo.com/?q=" + URLEncoder.encode(t, StandardCharsets.UTF_8);
    }

    /** The site's host name without "www.", or the URL itself when it has none. */
    public static String host(String url) {
        try {
            String host = URI.create(url).getHost();
            if (host == null) return url;
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    /** Goes back a page; returns a problem to show, or null. */
    public static String back() {
        return NO_BROWSER;
    }

    /** Reloads the page; returns a problem to show, or null. */
    public static String reload() {
        return NO_BROWSER;
    }
}
