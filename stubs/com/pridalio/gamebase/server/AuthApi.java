package com.pridalio.gamebase.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's Gamebase server: the "gateway" product (login and account APIs), kept in
 * memory.
 * <ul>
 * <li>A member is made at the first "idPLogin" of an IdP identity and found again by it. The IdP
 * must be one the launching settings offer ("idP"), with the same client id. The identity is the
 * credential (accessToken, else authorizationCode) up to its last '.', or all of it: the IdP
 * stand-ins issue "&lt;IdP user id&gt;.&lt;random&gt;", the guest credential is stable per device.</li>
 * <li>Each login issues an access token (a session of the member and IdP); "tokenLogin" logs in
 * again with it, "logout" ends it. Login answers carry "token" {sourceIdPCode, accessToken} and
 * "member" {userId, valid, appId, regDate, lastLoginDate, authList [{userId, idPCode, authKey,
 * regDate}]}.</li>
 * <li>"withdraw" releases the member's identities and sessions; a withdrawn member answers
 * {@link #ALREADY_WITHDRAWN}.</li>
 * <li>"addMapping" adds an IdP identity to the member (one per IdP); an identity of another member
 * fails with {@link #MAPPED_TO_OTHER_MEMBER} unless the payload's "forcing" is true, which moves it;
 * a guest session goes on as a session of the mapped IdP.
 * "removeMapping" removes one, but not the IdP of the current login.</li>
 * <li>"issueTransferKey" gives the member a transfer key of 8 letters and digits ("transfer"
 * {transferKey, regDate, expirationDate}); "transferKeyWithIdPLogin" with that key moves the
 * account to the requesting device: the member takes the device's guest identity, its other
 * sessions end, the key is used up.</li>
 * <li>{@link #ban(String, String, long, String)} bans a member: its logins and {@link #checkMember}
 * answer {@link #BANNED_MEMBER} with the ban's details. An unknown member, a wrong token or a
 * withdrawn member answers {@link #INVALID_MEMBER}.</li>
 * </ul>
 */
public class AuthApi implements ApiHandler {
    public static final int BANNED_MEMBER = -4010205;
    public static final int INVALID_MEMBER = -4010204;
    public static final int ALREADY_WITHDRAWN = -4100401;
    /** The IdP is not offered, its client id differs, or the credential is missing. */
    public static final int INVALID_IDP = -4010101;
    public static final int MAPPED_TO_OTHER_MEMBER = -4010301;
    public static final int IDP_ALREADY_MAPPED = -4010302;
    public static final int NOT_MAPPED = -4010303;
    public static final int REMOVE_LOGGED_IN_IDP = -4010304;
    public static final int INVALID_TRANSFER_KEY = -4010601;

    /** How long a transfer key can be used. */
    static final long TRANSFER_KEY_VALIDITY_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private static final String TRANSFER_KEY_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Member {
        final String userId;
        final String appId;
        final long regDate;
        long lastLoginDate;
        boolean withdrawn;
        /** idPCode -> mapping, in mapping order. */
        final Map<String, Mapping> mappings = new LinkedHashMap<>();

        Member(String userId, String appId, long now) {
            this.userId = userId;
            this.appId = appId;
            this.regDate = now;
            this.lastLoginDate = now;
        }
    }

    private static final class Mapping {
        final String idPCode;
        final String authKey;
        final long regDate = System.currentTimeMillis();

        Mapping(String idPCode, String authKey) {
            this.idPCode = idPCode;
            this.authKey = authKey;
        }
    }

    /** Who an access token was issued to, and with which IdP. */
    private static final class Session {
        final String userId;
        final String idPCode;

        Session(String userId, String idPCode) {
            this.userId = userId;
            this.idPCode = idPCode;
        }
    }

    private static final class TransferKey {
        final String userId;
        final long regDate = System.currentTimeMillis();
        final long expirationDate = regDate + TRANSFER_KEY_VALIDITY_MILLIS;

        TransferKey(String userId) {
            this.userId = userId;
        }
    }

    private final GamebaseServer mServer;
    private final Map<String, Member> mMembers = new HashMap<>();
    /** "idPCode/authKey" -> userId */
    private final Map<String, String> mIdentities = new HashMap<>();
    /** accessToken -> session */
    private final Map<String, Session> mSessions = new HashMap<>();
    /** transferKey -> key */
    private final Map<String, TransferKey> mTransferKeys = new HashMap<>();
    /** userId -> the ban ("userId", "banType", "beginDate", "endDate", "message") */
    private final Map<String, JSONObject> mBanned = new HashMap<>();

    public AuthApi(GamebaseServer server) {
        mServer = server;
    }

    @Override
    public synchronized JSONObject handle(String apiId, JSONObject request) throws ServerError {
        JSONObject payload = request.optJSONObject("payload");
        JSONObject parameters = request.optJSONObject("parameters");
        String accessToken = request.optJSONObject("headers").optString("X-TCGB-Access-Token", null);
        String userId = parameters.optString("userId", null);
        try {
            switch (apiId) {
                case "idPLogin":
                    return idPLogin(request.optString("appId"), payload.optJSONObject("idPInfo"));
                case "tokenLogin":
                    return tokenLogin(payload.optJSONObject("tokenInfo"));
                case "addMapping":
                    return addMapping(member(userId, accessToken), accessToken,
                            payload.optJSONObject("idPInfo"), payload.optBoolean("forcing", false));
                case "removeMapping":
                    return removeMapping(member(userId, accessToken), accessToken, parameters.optString("idPCode"));
                case "logout":
                    member(userId, accessToken);
                    mSessions.remove(accessToken);
                    return new JSONObject();
                case "withdraw":
                    return withdraw(userId, accessToken);
                case "issueTransferKey":
                    return issueTransferKey(member(userId, accessToken));
                case "transferKeyWithIdPLogin":
                    return transferKeyWithIdPLogin(payload.optString("transferKey"), accessToken, payload.optJSONObject("idPInfo"));
                default:
                    throw new ServerError(GamebaseServer.UNKNOWN_API, "Unknown API: gateway/" + apiId);
            }
        } catch (JSONException e) {
            throw new ServerError(GamebaseServer.INVALID_REQUEST, "Invalid request: " + e.getMessage());
        }
    }

    /**
     * @return 0 when the access token is a live session of the member, {@link #BANNED_MEMBER} when
     * the member is banned, else {@link #INVALID_MEMBER}.
     */
    public synchronized int checkMember(String userId, String accessToken) {
        try {
            member(userId, accessToken);
            return 0;
        } catch (ServerError e) {
            return e.resultCode;
        }
    }

    /**
     * Bans the member: from now on its logins and sessions answer {@link #BANNED_MEMBER} with the
     * ban's details, which begin now.
     *
     * @param banType "PERMANENT" or "TEMPORARY"
     * @param endDate when the ban ends (epoch millis), -1 for none
     * @param message the reason shown to the player
     */
    public synchronized void ban(String userId, String banType, long endDate, String message) {
        try {
            mBanned.put(userId, new JSONObject()
                    .put("userId", userId)
                    .put("banType", banType)
                    .put("beginDate", System.currentTimeMillis())
                    .put("endDate", endDate)
                    .put("message", message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject idPLogin(String appId, JSONObject idPInfo) throws ServerError, JSONException {
        String[] identity = identity(idPInfo);
        String userId = mIdentities.get(identity[0] + "/" + identity[1]);
        Member member;
        if (userId == null) {
            member = new Member(UUID.randomUUID().toString().replace("-", "").toUpperCase(), appId, System.currentTimeMillis());
            mMembers.put(member.userId, member);
            map(member, identity[0], identity[1]);
        } else {
            member = mMembers.get(userId);
        }
        checkBanned(member);
        return login(member, identity[0]);
    }

    private JSONObject tokenLogin(JSONObject tokenInfo) throws ServerError, JSONException {
        String accessToken = tokenInfo.optString("accessToken");
        Session session = mSessions.get(accessToken);
        if (session == null || !session.idPCode.equals(tokenInfo.optString("idPCode"))) {
            // The client's stored token is of no more use.
            throw new ServerError(INVALID_MEMBER, "INVALID_TOKEN", null,
                    new JSONObject().put("resetAuthToken", true).put("resetLastLoggedInProvider", false));
        }
        Member member = member(session.userId, accessToken);
        member.lastLoginDate = System.currentTimeMillis();
        return answer(member, accessToken);
    }

    private JSONObject addMapping(Member member, String accessToken, JSONObject idPInfo, boolean forcing)
            throws ServerError, JSONException {
        String[] identity = identity(idPInfo);
        if (member.mappings.containsKey(identity[0])) {
            throw new ServerError(IDP_ALREADY_MAPPED, "The member already has a " + identity[0] + " mapping");
        }
        String owner = mIdentities.get(identity[0] + "/" + identity[1]);
        if (owner != null) {
            if (!forcing) {
                throw new ServerError(MAPPED_TO_OTHER_MEMBER, "The " + identity[0] + " account belongs to another member");
            }
            mMembers.get(owner).mappings.remove(identity[0]);
        }
        map(member, identity[0], identity[1]);
        // A guest session goes on as a session of the newly mapped IdP.
        if (mSessions.get(accessToken).idPCode.equals("guest")) {
            mSessions.put(accessToken, new Session(member.userId, identity[0]));
        }
        return answer(member, accessToken);
    }

    private JSONObject removeMapping(Member member, String accessToken, String idPCode) throws ServerError, JSONException {
        Mapping mapping = member.mappings.get(idPCode);
        if (mapping == null) {
            throw new ServerError(NOT_MAPPED, "The member has no " + idPCode + " mapping");
        }
        if (mSessions.get(accessToken).idPCode.equals(idPCode)) {
            throw new ServerError(REMOVE_LOGGED_IN_IDP, "The IdP of the current login cannot be removed");
        }
        member.mappings.remove(idPCode);
        mIdentities.remove(idPCode + "/" + mapping.authKey);
        return answer(member, accessToken);
    }

    private JSONObject withdraw(String userId, String accessToken) throws ServerError {
        Member member = mMembers.get(userId);
        if (member != null && member.withdrawn) {
            throw new ServerError(ALREADY_WITHDRAWN, "ALREADY_WITHDRAWN_MEMBER");
        }
        member(userId, accessToken);
        member.withdrawn = true;
        for (Mapping mapping : member.mappings.values()) {
            mIdentities.remove(mapping.idPCode + "/" + mapping.authKey);
        }
        endSessions(member.userId);
        removeTransferKeys(member.userId);
        return new JSONObject();
    }

    private JSONObject issueTransferKey(Member member) throws JSONException {
        removeTransferKeys(member.userId);
        String transferKey;
        do {
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                letters.append(TRANSFER_KEY_LETTERS.charAt(RANDOM.nextInt(TRANSFER_KEY_LETTERS.length())));
            }
            transferKey = letters.toString();
        } while (mTransferKeys.containsKey(transferKey));

        TransferKey key = new TransferKey(member.userId);
        mTransferKeys.put(transferKey, key);
        return new JSONObject().put("transfer", new JSONObject()
                .put("transferKey", transferKey)
                .put("regDate", key.regDate)
                .put("expirationDate", key.expirationDate));
    }

    private JSONObject transferKeyWithIdPLogin(String transferKey, String accessToken, JSONObject idPInfo)
            throws ServerError, JSONException {
        TransferKey key = mTransferKeys.get(transferKey);
        if (key == null || key.expirationDate < System.currentTimeMillis()) {
            throw new ServerError(INVALID_TRANSFER_KEY, "Invalid or expired transfer key");
        }
        Member member = mMembers.get(key.userId);
        if (member.withdrawn) {
            throw new ServerError(INVALID_MEMBER, "INVALID_MEMBER");
        }
        checkBanned(member);
        String[] identity = identity(idPInfo);
        if (accessToken != null && mSessions.remove(accessToken) == null) {
            throw new ServerError(INVALID_MEMBER, "INVALID_TOKEN");
        }

        // The device's identity leaves the account it belonged to and replaces the member's own.
        String owner = mIdentities.get(identity[0] + "/" + identity[1]);
        if (owner != null) {
            mMembers.get(owner).mappings.remove(identity[0]);
        }
        Mapping previous = member.mappings.remove(identity[0]);
        if (previous != null) {
            mIdentities.remove(identity[0] + "/" + previous.authKey);
        }
        map(member, identity[0], identity[1]);

        endSessions(member.userId);
        mTransferKeys.remove(transferKey);
        return login(member, identity[0]);
    }

    /**
     * The member the access token is a live session of.
     *
     * @throws ServerError {@link #INVALID_MEMBER} for an unknown or withdrawn member or a token not
     *                     issued to it, {@link #BANNED_MEMBER} for a banned one.
     */
    private Member member(String userId, String accessToken) throws ServerError {
        Member member = (userId != null) ? mMembers.get(userId) : null;
        Session session = (accessToken != null) ? mSessions.get(accessToken) : null;
        if (member == null || member.withdrawn || session == null || !session.userId.equals(userId)) {
            throw new ServerError(INVALID_MEMBER, "INVALID_MEMBER");
        }
        checkBanned(member);
        return member;
    }

    private void checkBanned(Member member) throws ServerError {
        JSONObject ban = mBanned.get(member.userId);
        if (ban == null) {
            return;
        }
        try {
            throw new ServerError(BANNED_MEMBER, "BANNED_MEMBER", new JSONObject().put("ban", ban), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the IdP against the launching settings and tells the identity of the credential.
     *
     * @return {idPCode, authKey}
     */
    private String[] identity(JSONObject idPInfo) throws ServerError {
        if (idPInfo == null) {
            throw new ServerError(INVALID_IDP, "No idPInfo");
        }
        String idPCode = idPInfo.optString("idPCode");
        JSONObject offered = mServer.launching().settings().optJSONObject("idP");
        JSONObject settings = (offered != null) ? offered.optJSONObject(idPCode) : null;
        if (settings == null) {
            throw new ServerError(INVALID_IDP, "The app does not offer the IdP " + idPCode);
        }
        if (!settings.optString("clientId").equals(idPInfo.optString("clientId"))) {
            throw new ServerError(INVALID_IDP, "Wrong client id for " + idPCode);
        }
        String credential = idPInfo.optString("accessToken", idPInfo.optString("authorizationCode", ""));
        if (credential.isEmpty()) {
            throw new ServerError(INVALID_IDP, "No credential for " + idPCode);
        }
        int dot = credential.lastIndexOf('.');
        return new String[]{idPCode, (dot > 0) ? credential.substring(0, dot) : credential};
    }

    private void map(Member member, String idPCode, String authKey) {
        member.mappings.put(idPCode, new Mapping(idPCode, authKey));
        mIdentities.put(idPCode + "/" + authKey, member.userId);
    }

    private void endSessions(String userId) {
        for (Iterator<Session> sessions = mSessions.values().iterator(); sessions.hasNext(); ) {
            if (sessions.next().userId.equals(userId)) {
                sessions.remove();
            }
        }
    }

    /** A member has at most one transfer key. */
    private void removeTransferKeys(String userId) {
        for (Iterator<TransferKey> keys = mTransferKeys.values().iterator(); keys.hasNext(); ) {
            if (keys.next().userId.equals(userId)) {
                keys.remove();
            }
        }
    }

    /** Issues a new access token to the member for the IdP. */
    private JSONObject login(Member member, String idPCode) throws JSONException {
        String accessToken = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        mSessions.put(accessToken, new Session(member.userId, idPCode));
        member.lastLoginDate = System.currentTimeMillis();
        return answer(member, accessToken);
    }

    private JSONObject answer(Member member, String accessToken) throws JSONException {
        JSONArray authList = new JSONArray();
        for (Mapping mapping : member.mappings.values()) {
            authList.put(new JSONObject()
                    .put("userId", member.userId)
                    .put("idPCode", mapping.idPCode)
                    .put("authKey", mapping.authKey)
                    .put("regDate", mapping.regDate));
        }
        return new JSONObject()
                .put("token", new JSONObject()
                        .put("sourceIdPCode", mSessions.get(accessToken).idPCode)
                        .put("accessToken", accessToken))
                .put("member", new JSONObject()
                        .put("userId", member.userId)
                        .put("valid", "Y")
                        .put("appId", member.appId)
                        .put("regDate", member.regDate)
                        .put("lastLoginDate", member.lastLoginDate)
                        .put("authList", authList));
    }
}
