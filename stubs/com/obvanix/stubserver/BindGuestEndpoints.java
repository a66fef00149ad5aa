/*
 * Stand-in for the SDK account server's guest binding (pdcore.md section 6): S9 bind a guest account to a
 * platform identity (PD_BIND_GUEST_URL: token, userid of the guest, openname, openID), S10 unbind
 * (PD_UNBIND_GUEST_URL: token, userid; the device gets a new guest account: id, recode, token, userid,
 * millsec) and S11 PGS bind (PD_PGS_BIND_URL: token, userid, openID = PGS player id, openname, way;
 * kept in store "pgs.bindings", player id -> userid).
 * A bound identity signs in to the guest's account through the open login (OpenLoginEndpoint's
 * identities); a bound account is no longer the device's guest account.
 */
package com.obvanix.stubserver;

import com.obvanix.stubserver.AccountEndpoint.Reply;
import com.obvanix.utils.config.PDHttpContants;
import com.sun.net.httpserver.Headers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BindGuestEndpoints {

    public static final int NOT_GUEST = 10113101;
    public static final int IDENTITY_TAKEN = 10113102;
    public static final int NOT_BOUND = 10113103;

    public static void register(final StubServer server) {
        final PassportAccounts accounts = PassportAccounts.of(server);
        server.register(PDHttpContants.PD_BIND_GUEST_URL, new AccountEndpoint(server) {
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                synchronized (accounts) {
                    PassportAccounts.Account acc = signedIn(accounts, params);
                    if (acc == null) {
                        return new Reply(0, PassportAccounts.BAD_TOKEN, null, "Your login has expired. Please log in again.");
                    }
                    if (acc.guestId == null || !accounts.guestByDevice.containsValue(acc)) {
                        return new Reply(0, NOT_GUEST, null, "Only a guest account can be bound.");
                    }
                    String identity = params.optString("openname") + "|" + params.optString("openID");
                    Map<String, PassportAccounts.Account> identities = identities(server);
                    if (params.optString("openID").isEmpty() || identities.containsKey(identity)) {
                        return new Reply(0, IDENTITY_TAKEN, null, "This account is already bound to another player.");
                    }
                    identities.put(identity, acc);
                    accounts.guestByDevice.values().remove(acc);
                    return new Reply(1, 0, new JSONObject().put("userid", acc.userid), "");
                }
            }
        });
        server.register(PDHttpContants.PD_UNBIND_GUEST_URL, new AccountEndpoint(server) {
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                synchronized (accounts) {
                    PassportAccounts.Account acc = signedIn(accounts, params);
                    if (acc == null) {
                        return new Reply(0, PassportAccounts.BAD_TOKEN, null, "Your login has expired. Please log in again.");
                    }
                    if (!identities(server).containsValue(acc)) {
                        return new Reply(0, NOT_BOUND, null, "This account is not bound.");
                    }
                    accounts.guestByDevice.remove(params.optString("device"));
                    Reply guest = accounts.registByDevice(params);
                    if (guest.data != null) {
                        guest.data.put("millsec", System.currentTimeMillis());
                    }
                    return guest;
                }
            }
        });
        server.register(PDHttpContants.PD_PGS_BIND_URL, new AccountEndpoint(server) {
            @SuppressWarnings("unchecked")
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                PassportAccounts.Account acc = signedIn(accounts, params);
                if (acc == null || params.optString("openID").isEmpty()) {
                    return new Reply(0, PassportAccounts.BAD_TOKEN, null, "Your login has expired. Please log in again.");
                }
                server.store.putIfAbsent("pgs.bindings", new ConcurrentHashMap<String, String>());
                ((Map<String, String>) server.store.get("pgs.bindings")).put(params.optString("openID"), acc.userid);
                return new Reply(1, 0, new JSONObject().put("userid", acc.userid).put("token", acc.token), "");
            }
        });
    }

    /** The account of userid when token is its latest token, else null. */
    static PassportAccounts.Account signedIn(PassportAccounts accounts, JSONObject params) {
        PassportAccounts.Account acc = accounts.byUserid.get(params.optString("userid"));
        String token = params.optString("token");
        return acc != null && !token.isEmpty() && token.equals(acc.token) ? acc : null;
    }

    /** The open login's identities ("openname|openID" -> account), kept in the store. */
    @SuppressWarnings("unchecked")
    static Map<String, PassportAccounts.Account> identities(StubServer server) {
        synchronized (server.store) {
            Object kept = server.store.get("openlogin.accounts");
            if (kept == null) {
                kept = new ConcurrentHashMap<String, PassportAccounts.Account>();
                server.store.put("openlogin.accounts", kept);
            }
            return (Map<String, PassportAccounts.Account>) kept;
        }
    }
}
