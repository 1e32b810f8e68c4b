package com.pridalio.gamebase.server;

import org.json.JSONObject;

/**
 * Stand-in for the game's Gamebase server: an error answer of one API.
 * The server sends it back as a header with isSuccessful false and this result code and message,
 * the header's authPolicy and, beside the header, the answer's own fields when they are given.
 */
public class ServerError extends Exception {
    public final int resultCode;
    public final JSONObject answer;
    public final JSONObject authPolicy;

    public ServerError(int resultCode, String message) {
        this(resultCode, message, null, null);
    }

    public ServerError(int resultCode, String message, JSONObject answer, JSONObject authPolicy) {
        super(message);
        this.resultCode = resultCode;
        this.answer = answer;
        this.authPolicy = authPolicy;
    }
}
