/*
 * Stand-in for the SDK account server's open login (pdcore.md section 6, S8: PDLoginRequest.PDOpenLogin,
 * PD_OPEN_LOGIN_URL): a sign-in with a third-party identity, openname (the platform: facebook, google,
 * line, twitter_a, ...) and openID (what the platform's SDK gave: a token, "token,openId", ...). The first
 * sign-in of an identity creates its account, later ones find it; each issues a new token. The accounts
 * are kept with the passport's (PassportAccounts), so auto-login by token works for them too.
 */
package com.obvanix.stubserver;

import com.obvanix.stubserver.AccountEndpoint.Reply;
import com.obvanix.utils.config.PDHttpContants;
import com.sun.net.httpserver.Headers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class OpenLoginEndpoint extends AccountEndpoint {

    public static final String PATH = PDHttpContants.PD_OPEN_LOGIN_URL;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Open accounts take userids of their own range, apart from the passport's. */
    private static final AtomicLong nextUserid = new AtomicLong(50000001);

    /** Accounts by "openname|openID". */
    private final Map<String, PassportAccounts.Account> byIdentity;

    @SuppressWarnings("unchecked")
    public OpenLoginEndpoint(StubServer server) {
        super(server);
        synchronized (server.store) {
            Object kept = server.store.get("openlogin.accounts");
            if (kept == null) {
                kept = new ConcurrentHashMap<String, PassportAccounts.Account>();
                server.store.put("openlogin.accounts", kept);
            }
            byIdentity = (Map<String, PassportAccounts.Account>) kept;
        }
    }

    @Override
    protected synchronized Reply answer(JSONObject params, Headers headers) throws Exception {
        String openname = params.optString("openname");
        String openID = params.optString("openID");
        if (openname.isEmpty() || openID.isEmpty() || params.optString("appkey").isEmpty()) {
            return new Reply(0, PassportAccounts.BAD_PARAMS, null, "Missing platform, platform id or app key.");
        }
        String identity = openname + "|" + openID;
        PassportAccounts.Account acc = byIdentity.get(identity);
        if (acc == null) {
            String userid = String.valueOf(nextUserid.getAndIncrement());
            acc = new PassportAccounts.Account(openname + "_" + userid, userid, null, null, null);
            byIdentity.put(identity, acc);
            PassportAccounts.of(server).byUserid.put(userid, acc);
        }
        acc.token = new BigInteger(128, RANDOM).toString(16);
        return new Reply(1, 0, new JSONObject().put("token", acc.token).put("userid", acc.userid), "");
    }
}
