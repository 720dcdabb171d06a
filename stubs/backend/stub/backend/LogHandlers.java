// Stand-in for the app's backend (tests and the start command): the click log. Collections
// "sts_keys" {access_key_id, access_key_secret, security_token, uid} (keys given out) and
// "logs" (the records received).
package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class LogHandlers {
    static final String[] LOG_FIELDS = {"uid", "current_module", "source_page", "current_page", "click_event",
            "duration_of_stay", "created_at", "version", "tj_version", "model"};

    private LogHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // (no fields) -> {access_key_id, access_key_secret, security_token}, new each call
        h.put("Log.Sts.GetSls", r -> {
            JsonObject key = new JsonObject();
            key.addProperty("access_key_id", "STS." + random());
            key.addProperty("access_key_secret", random());
            key.addProperty("security_token", random() + random());
            JsonObject data = key.deepCopy();
            key.addProperty("uid", Store.str(r.account(), "uid"));
            store.insert("sts_keys", key);
            return data;
        });

        // access_key_id + LOG_FIELDS -> appends one record to "logs"; data null
        h.put("Log.AddLog", r -> {
            String keyId = r.field("access_key_id");
            if (keyId.isEmpty() || store.find("sts_keys", "access_key_id", keyId) == null) {
                throw new ApiError(10103, "日志凭证无效");
            }
            JsonObject log = new JsonObject();
            for (String f : LOG_FIELDS) {
                log.addProperty(f, r.field(f));
            }
            log.addProperty("access_key_id", keyId);
            store.insert("logs", log);
            return null;
        });
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
