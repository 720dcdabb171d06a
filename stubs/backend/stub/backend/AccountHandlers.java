// Stand-in for the app's backend (tests and the start command): sign-in and the signed-in
// account. Collections: "accounts" {uid, username, phone, password_md5}, "tokens" {token, uid,
// device_id, device_type}.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // phone, password (lowercase hex MD5), device_id, device_type -> {token}
        h.put("User.Auth.PasswordLogin", r -> {
            JsonObject account = store.find("accounts", "phone", r.field("phone"));
            if (account == null || !Store.str(account, "password_md5").equalsIgnoreCase(r.field("password"))) {
                throw new ApiError(10001, "账号或密码错误");
            }
            String token = issueToken(store, Store.str(account, "uid"));
            JsonObject t = store.find("tokens", "token", token);
            t.addProperty("device_id", r.field("device_id"));
            t.addProperty("device_type", r.field("device_type"));
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return data;
        });

        // app_name -> {uid, username, phone, avatar (an object key, "" when none)}
        h.put("User.Login.GetUserInfo", r -> {
            JsonObject data = new JsonObject();
            for (String f : new String[]{"uid", "username", "phone", "avatar"}) {
                data.addProperty(f, Store.str(r.account(), f));
            }
            return data;
        });
    }

    /** A new random token for the account, remembered in "tokens". */
    static String issueToken(Store store, String uid) {
        if (store.find("accounts", "uid", uid) == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        JsonObject t = new JsonObject();
        t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("uid", uid);
        store.insert("tokens", t);
        return Store.str(t, "token");
    }
}
