package com.pridalio.gamebase.server;

import org.json.JSONObject;

/**
 * Stand-in for the game's Gamebase server: the part that answers the APIs of one product
 * ("launching", "gateway", "presence").
 */
public interface ApiHandler {
    /**
     * Answers one request.
     *
     * @param apiId   the request's apiId.
     * @param request the client message (productId, apiId, version, appId, parameters, headers)
     *                with "payload" parsed to a JSONObject (empty when the client sent none).
     * @return the API's own fields, put at the top level of the response beside "header".
     * @throws ServerError when the API fails, or for an apiId this product does not have.
     */
    JSONObject handle(String apiId, JSONObject request) throws ServerError;
}
