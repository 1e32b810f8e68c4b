package com.facebook;

/**
 * Stand-in for the Facebook SDK error: a failed login or Graph request.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
