package com.obdatia.networkapp.network;

import java.net.URI;

/**
 * The one setting that points the app at another backend: the system property
 * {@code bbcat.server} (e.g. {@code http://127.0.0.1:8080}). When set, every outgoing call keeps its
 * path and query but takes the scheme, host and port of that address. Unset, URLs stay as written.
 */
public class HostSetting {

    public static final String PROPERTY = "bbcat.server";

    private static URI server() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : URI.create(value);
    }

    public static String rewrite(String url) {
        URI server = server();
        if (server == null || url == null) {
            return url;
        }
        URI original = URI.create(url.replace(" ", "%20"));
        String rest = original.getRawPath() + (original.getRawQuery() == null ? "" : "?" + original.getRawQuery());
        return server.getScheme() + "://" + server.getRawAuthority() + rest;
    }

    /** The host of a socket connection: the setting's host, else {@code host}. */
    public static String host(String host) {
        URI server = server();
        return server == null ? host : server.getHost();
    }

    /** The port of a socket connection: the setting's port (its scheme's default when none is written), else {@code port}. */
    public static int port(int port) {
        URI server = server();
        if (server == null) {
            return port;
        }
        return server.getPort() != -1 ? server.getPort() : "https".equals(server.getScheme()) ? 443 : 80;
    }
}
