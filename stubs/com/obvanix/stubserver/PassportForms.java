/*
 * Stand-in for the SDK account server's form endpoints (pdcore.md section 6): S3 guest login by recovery
 * code (PD_GUEST_RECODE_URL), S4 a new guest for the device (PD_CREATE_DEVICE_URL, reSetGuest), S5 the
 * e-mail and SMS codes (PD_REGIST_PHONE_SEND_EMAIL_URL, PD_REGIST_PHONE_SEND_PHONEMSG_URL), S6 e-mail and
 * phone registration (PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL, PD_REGIST_PHONE_URL), S12/S13 password retrieval
 * (PD_RETIEVE_SEND_MSG_URL, PD_RETIEVE_RESET_URL) and S14 change password (PD_USER_CENTER_CHANGE_PASSWORD_URL).
 * It sends no mail and no SMS: the code it would send is kept by target (e-mail, phone number or account)
 * where sentCode(server, target) reads it. Code requests must carry pdsign =
 * md5(target + K2 + device + md5(K1 + pdseq)) (K1/K2 of PDRegisterRequest). Accounts are PassportAccounts'.
 */
package com.obvanix.stubserver;

import com.obvanix.stubserver.AccountEndpoint.Reply;
import com.obvanix.stubserver.PassportAccounts.Account;
import com.obvanix.utils.config.PDHttpContants;
import com.sun.net.httpserver.Headers;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PassportForms {

    public static final int ACCOUNT_EXISTS = 10111201;
    public static final int CODE_NEEDED = 10111207;
    public static final int WRONG_CODE = 10111208;
    public static final int BAD_SIGN = 10115101;

    private static final String PHONE_KEY2 = "!B6~y.X(A+cT";
    private static final String EMAIL_KEY2 = "z!UlI^p2c+R3";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** target -> the last code "sent" to it. */
    final Map<String, String> sent = new ConcurrentHashMap<String, String>();
    private final PassportAccounts accounts;

    private PassportForms(PassportAccounts accounts) {
        this.accounts = accounts;
    }

    /** The code last sent to target (e-mail, phone number or account), or null. */
    public static String sentCode(StubServer server, String target) {
        PassportForms forms = (PassportForms) server.store.get("passport.forms");
        return forms == null ? null : forms.sent.get(target);
    }

    private interface Answer {
        Reply answer(JSONObject p) throws Exception;
    }

    private static void serve(StubServer server, String path, final Answer answer) {
        server.register(path, new AccountEndpoint(server) {
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                return answer.answer(params);
            }
        });
    }

    public static void register(StubServer server) {
        final PassportForms f = new PassportForms(PassportAccounts.of(server));
        server.store.put("passport.forms", f);
        serve(server, PDHttpContants.PD_REGIST_PHONE_SEND_EMAIL_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception { return f.sendCode(p, p.optString("email"), PDHttpContants.EMAILKEY1, EMAIL_KEY2, false); }
        });
        serve(server, PDHttpContants.PD_REGIST_PHONE_SEND_PHONEMSG_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception { return f.sendCode(p, p.optString("mobile"), PDHttpContants.PHONEKEY1, PHONE_KEY2, false); }
        });
        serve(server, PDHttpContants.PD_RETIEVE_SEND_MSG_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception {
                String account = p.optString("account");
                boolean email = account.contains("@");
                return f.sendCode(p, account, email ? PDHttpContants.EMAILKEY1 : PDHttpContants.PHONEKEY1, email ? EMAIL_KEY2 : PHONE_KEY2, true);
            }
        });
        serve(server, PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception { return f.registWithCode(p.optString("email"), p); }
        });
        serve(server, PDHttpContants.PD_REGIST_PHONE_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception { return f.registWithCode(p.optString("mobile"), p); }
        });
        serve(server, PDHttpContants.PD_RETIEVE_RESET_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception { return f.reset(p); }
        });
        serve(server, PDHttpContants.PD_USER_CENTER_CHANGE_PASSWORD_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception { return f.changePassword(p); }
        });
        serve(server, PDHttpContants.PD_GUEST_RECODE_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception { return f.recodeLogin(p); }
        });
        serve(server, PDHttpContants.PD_CREATE_DEVICE_URL, new Answer() {
            public Reply answer(JSONObject p) throws Exception {
                if (p.optString("device").isEmpty() || p.optString("appkey").isEmpty()) {
                    return PassportAccounts.fail(PassportAccounts.BAD_PARAMS, "Missing device or app key.");
                }
                return PassportAccounts.guestLogin(f.accounts.addGuest(p.optString("device")));
            }
        });
    }

    /** Checks pdsign, then keeps a new 6-digit code for target; retrieval needs an existing account. */
    Reply sendCode(JSONObject p, String target, String key1, String key2, boolean mustExist) throws Exception {
        String pdseq = p.optString("pdseq");
        String sign = PassportAccounts.md5(target + key2 + p.optString("device") + PassportAccounts.md5(key1 + pdseq));
        if (target.isEmpty() || pdseq.isEmpty() || !sign.equalsIgnoreCase(p.optString("pdsign"))) {
            return PassportAccounts.fail(BAD_SIGN, "The request could not be verified.");
        }
        if (mustExist && accounts.find(target) == null) {
            return PassportAccounts.fail(PassportAccounts.NO_ACCOUNT, "This account does not exist.");
        }
        sent.put(target, String.format("%06d", RANDOM.nextInt(1000000)));
        return new Reply(1, 0, new JSONObject(), "");
    }

    /** A code that matches the one sent to target is used up. */
    private boolean takeCode(String target, String code) {
        return !code.isEmpty() && sent.remove(target, code);
    }

    Reply registWithCode(String target, JSONObject p) throws Exception {
        String password = p.optString("password");
        if (target.isEmpty() || password.isEmpty()) {
            return PassportAccounts.fail(PassportAccounts.BAD_PARAMS, "Missing account or password.");
        }
        if (accounts.find(target) != null) {
            return PassportAccounts.fail(ACCOUNT_EXISTS, "This account is already registered.");
        }
        String code = p.optString("code");
        if (code.isEmpty()) {
            return PassportAccounts.fail(CODE_NEEDED, "Please enter the verification code we sent you.");
        }
        if (!takeCode(target, code) || accounts.register(target, password) == null) {
            return PassportAccounts.fail(WRONG_CODE, "The verification code is wrong.");
        }
        return new Reply(1, 0, new JSONObject(), "");
    }

    Reply reset(JSONObject p) throws Exception {
        String account = p.optString("account");
        Account acc = accounts.find(account);
        if (acc == null || p.optString("password").isEmpty()) {
            return PassportAccounts.fail(PassportAccounts.NO_ACCOUNT, "This account does not exist.");
        }
        if (!takeCode(account, p.optString("code"))) {
            return PassportAccounts.fail(WRONG_CODE, "The verification code is wrong.");
        }
        acc.passwordMd5 = p.optString("password").toLowerCase();
        acc.token = null;
        return new Reply(1, 0, new JSONObject(), "");
    }

    Reply changePassword(JSONObject p) throws Exception {
        Account acc = accounts.findByToken(p.optString("userid"), p.optString("token"));
        if (acc == null) {
            return PassportAccounts.fail(PassportAccounts.BAD_TOKEN, "Your login has expired. Please log in again.");
        }
        if (acc.passwordMd5 == null || !acc.passwordMd5.equalsIgnoreCase(p.optString("oldpwd")) || p.optString("newpwd").isEmpty()) {
            return PassportAccounts.fail(PassportAccounts.WRONG_PASSWORD, "The password is wrong.");
        }
        acc.passwordMd5 = p.optString("newpwd").toLowerCase();
        return new Reply(1, 0, new JSONObject(), "");
    }

    Reply recodeLogin(JSONObject p) throws Exception {
        Account acc = accounts.findGuest(p.optString("id"));
        if (acc == null || !acc.recode.equals(p.optString("code"))) {
            return PassportAccounts.fail(PassportAccounts.NO_ACCOUNT, "The guest ID or the recovery code is wrong.");
        }
        return PassportAccounts.ok(acc, PassportAccounts.newToken(acc));
    }
}
