package dev.dradanor.module.larp;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Addresses for the TV's web browser, which shows pages through your Brave ({@link BrowserMirror}); back and
 * reload act on it, or answer why it can't.
 */
public final class TvBrowser {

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
        String problem = problem();
        if (problem == null) BrowserMirror.back();
        return problem;
    }

    /** Reloads the page; returns a problem to show, or null. */
    public static String reload() {
        String problem = problem();
        if (problem == null) BrowserMirror.reload();
        return problem;
    }

    /** Why the TV can't show pages now, or null when Brave is connected. */
    static String problem() {
        return BrowserMirror.state() == BrowserMirror.State.LIVE ? null
                : "The TV shows pages through your Brave, which isn't connected (the laptop's browser says why)";
    }
}
