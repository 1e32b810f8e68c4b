package com.pridalio.android.unity.core.uri;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * URI of a Unity plugin message, e.g. "toast://logger/{projectKey}/log". Every part after the
 * scheme is a segment; a segment written as "{name}" is a path variable that matches any value.
 */
public final class ToastUnityUri {
    private static final String SCHEME_SEPARATOR = "://";

    private final String uriString;
    private final String scheme;
    private final String[] segments;

    private ToastUnityUri(@NonNull String uriString, @NonNull String scheme, @NonNull String[] segments) {
        this.uriString = uriString;
        this.scheme = scheme;
        this.segments = segments;
    }

    /**
     * @param uriString e.g. "toast://core/initialize"; text without a scheme gets an empty one
     */
    @NonNull
    public static ToastUnityUri parse(@NonNull String uriString) {
        int index = uriString.indexOf(SCHEME_SEPARATOR);
        String scheme = index < 0 ? "" : uriString.substring(0, index);
        String rest = index < 0 ? uriString : uriString.substring(index + SCHEME_SEPARATOR.length());
        return new ToastUnityUri(uriString, scheme, rest.split("/"));
    }

    /**
     * Matches a received URI against this one as a pattern.
     *
     * @param uri the received URI
     * @return the path variables by name (empty when the pattern has none), or null if the URI
     * does not match
     */
    @Nullable
    public Map<String, String> match(@NonNull ToastUnityUri uri) {
        if (!scheme.equals(uri.scheme) || segments.length != uri.segments.length) {
            return null;
        }
        Map<String, String> pathVariables = new HashMap<>();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}")) {
                pathVariables.put(segment.substring(1, segment.length() - 1), uri.segments[i]);
            } else if (!segment.equals(uri.segments[i])) {
                return null;
            }
        }
        return pathVariables;
    }

    @Override
    public String toString() {
        return uriString;
    }
}
