/*
 * Stand-in for the SDK account server's login API (pdcore.md section 6): S1 account login
 * (PD_LOGIN_URL), S2 auto login by token (PD_AUTO_LOGIN_URL) and S4 guest registration by device
 * (PD_REGIST_DEVICE_URL). It keeps accounts in memory (StubServer.store "passport.accounts"),
 * checks passwords (the client sends them as lower-case MD5 hex), and issues a token and a userid
 * at every login; only the latest token of a user logs in again. An account marked needsActivation is
 * refused at login with 10112110 (accountid in data). One marked needsCertification is refused (10112111 at
 * login, 10112410 at auto login, certification_flag in data) until a login carries name, idtype and idno,
 * which it then keeps. Other account endpoints (registration,
 * bind, retrieve: PassportForms) can add and find accounts through of(server).
 */
package com.obvanix.stubserver;

import com.obvanix.stubserver.AccountEndpoint.Reply;
import com.obvanix.utils.config.PDHttpContants;
import com.sun.net.httpserver.Headers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PassportAccounts {

    /** Error codes (info) and messages of this stand-in. */
    public static final int NO_ACCOUNT = 10112101;
    public static final int WRONG_PASSWORD = 10112102;
    public static final int BAD_TOKEN = 10112401;
    public static final int BAD_PARAMS = 10110001;
    public static final int NOT_ACTIVATED = 10112110;
    public static final int NEEDS_CERTIFICATION = 10112111;
    public static final int AUTO_NEEDS_CERTIFICATION = 10112410;

    /** One account of the server. */
    public static class Account {
        public final String account;
        public final String userid;
        public volatile String passwordMd5;
        public final String guestId;
        public final String recode;
        public volatile String token;
        /** Set by the server's operator: logins are refused (10112110, accountid in data) until it is activated. */
        public volatile boolean needsActivation;
        /** Set by the server's operator: the next logins are refused until they carry a certification. */
        public volatile boolean needsCertification;
        /** The certification the account was given: name, idtype, idno. */
        public volatile String certName, certIdtype, certIdno;

        Account(String account, String userid, String passwordMd5, String guestId, String recode) {
            this.account = account;
            this.userid = userid;
            this.passwordMd5 = passwordMd5;
            this.guestId = guestId;
            this.recode = recode;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Account> byAccount = new ConcurrentHashMap<String, Account>();
    final Map<String, Account> byUserid = new ConcurrentHashMap<String, Account>();
    final Map<String, Account> guestByDevice = new ConcurrentHashMap<String, Account>();
    private final AtomicLong nextUserid = new AtomicLong(20000001);

    /** The accounts kept by this server, made on first use. */
    public static synchronized PassportAccounts of(StubServer server) {
        Object accounts = server.store.get("passport.accounts");
        if (accounts == null) {
            accounts = new PassportAccounts();
            server.store.put("passport.accounts", accounts);
        }
        return (PassportAccounts) accounts;
    }

    /** Serves S1, S2 and S4 on server. */
    public static void register(final StubServer server) {
        final PassportAccounts accounts = of(server);
        server.register(PDHttpContants.PD_LOGIN_URL, new AccountEndpoint(server) {
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                return accounts.login(params);
            }
        });
        server.register(PDHttpContants.PD_AUTO_LOGIN_URL, new AccountEndpoint(server) {
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                return accounts.autoLogin(params);
            }
        });
        server.register(PDHttpContants.PD_REGIST_DEVICE_URL, new AccountEndpoint(server) {
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                return accounts.registByDevice(params);
            }
        });
    }

    /** Adds an account with a plain password (as a registration would), returns it. */
    public synchronized Account addAccount(String account, String password) {
        Account acc = new Account(account, String.valueOf(nextUserid.getAndIncrement()), md5(password), null, null);
        byAccount.put(account, acc);
        byUserid.put(acc.userid, acc);
        return acc;
    }

    public Account find(String account) {
        return byAccount.get(account);
    }

    public Account findUser(String userid) {
        return byUserid.get(userid);
    }

    /** Adds the guest account of device (as a guest registration on that device would), returns it. */
    public synchronized Account addGuest(String device) {
        String userid = String.valueOf(nextUserid.getAndIncrement());
        String guestId = userid.substring(userid.length() - 6);
        Account acc = new Account("Guest_" + guestId, userid, null, guestId, Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36));
        guestByDevice.put(device, acc);
        byUserid.put(userid, acc);
        return acc;
    }

    /** Adds an account whose password came as the client sends it (MD5 hex); null when the name is taken. */
    synchronized Account register(String account, String passwordMd5) {
        if (byAccount.containsKey(account)) {
            return null;
        }
        Account acc = new Account(account, String.valueOf(nextUserid.getAndIncrement()), passwordMd5.toLowerCase(), null, null);
        byAccount.put(account, acc);
        byUserid.put(acc.userid, acc);
        return acc;
    }

    Account findGuest(String guestId) {
        for (Account acc : byUserid.values()) {
            if (guestId.equals(acc.guestId)) {
                return acc;
            }
        }
        return null;
    }

    Account findByToken(String userid, String token) {
        Account acc = byUserid.get(userid);
        return acc != null && !token.isEmpty() && token.equals(acc.token) ? acc : null;
    }

    /** null when acc may log in; else the refusal with info code. A login carrying name and idno certifies it. */
    static Reply certification(Account acc, JSONObject params, int code) throws Exception {
        if (!acc.needsCertification) {
            return null;
        }
        String name = params.optString("name");
        String idno = params.optString("idno");
        if (name.isEmpty() || idno.isEmpty()) {
            return new Reply(0, code, new JSONObject().put("certification_flag", "1"), "Please verify your identity.");
        }
        acc.certName = name;
        acc.certIdtype = params.optString("idtype");
        acc.certIdno = idno;
        acc.needsCertification = false;
        return null;
    }

    Reply login(JSONObject params) throws Exception {
        String account = params.optString("account");
        String password = params.optString("password");
        if (account.isEmpty() || password.isEmpty() || params.optString("appkey").isEmpty()) {
            return fail(BAD_PARAMS, "Missing account, password or app key.");
        }
        Account acc = byAccount.get(account);
        if (acc == null || acc.passwordMd5 == null) {
            return fail(NO_ACCOUNT, "This account does not exist.");
        }
        if (!acc.passwordMd5.equalsIgnoreCase(password)) {
            return fail(WRONG_PASSWORD, "The password is wrong.");
        }
        if (acc.needsActivation) {
            return new Reply(0, NOT_ACTIVATED, new JSONObject().put("accountid", acc.userid), "This account is not activated.");
        }
        Reply refused = certification(acc, params, NEEDS_CERTIFICATION);
        if (refused != null) {
            return refused;
        }
        return ok(acc, newToken(acc));
    }

    Reply autoLogin(JSONObject params) throws Exception {
        Account acc = byUserid.get(params.optString("userid"));
        String token = params.optString("token");
        if (acc == null || token.isEmpty() || !token.equals(acc.token)) {
            return fail(BAD_TOKEN, "Your login has expired. Please log in again.");
        }
        Reply refused = certification(acc, params, AUTO_NEEDS_CERTIFICATION);
        if (refused != null) {
            return refused;
        }
        return ok(acc, newToken(acc));
    }

    synchronized Reply registByDevice(JSONObject params) throws Exception {
        String device = params.optString("device");
        if (device.isEmpty() || params.optString("appkey").isEmpty()) {
            return fail(BAD_PARAMS, "Missing device or app key.");
        }
        Account acc = guestByDevice.get(device);
        if (acc == null) {
            acc = addGuest(device);
        }
        return guestLogin(acc);
    }

    /** The guest's login reply: token, userid, id and recovery code. */
    static Reply guestLogin(Account acc) throws Exception {
        JSONObject data = data(acc, newToken(acc)).put("id", acc.guestId).put("recode", acc.recode);
        return new Reply(1, 0, data, "");
    }

    static String newToken(Account acc) {
        acc.token = new BigInteger(128, RANDOM).toString(16);
        return acc.token;
    }

    private static JSONObject data(Account acc, String token) throws Exception {
        return new JSONObject().put("token", token).put("userid", acc.userid);
    }

    static Reply ok(Account acc, String token) throws Exception {
        return new Reply(1, 0, data(acc, token), "");
    }

    static Reply fail(int info, String msg) {
        return new Reply(0, info, null, msg);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
