// Stand-in for the app's backend (tests and the start command): whether a project still takes
// new changes. Collection "settlement_switch" {global_id, status ("2" blocks), msg}.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

final class SettlementHandlers {
    private SettlementHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_id -> {status, msg}; a project without a record is open (status "1", msg "")
        h.put("V3Tj.Settlement.ChangeSwitch", r -> {
            JsonObject s = store.find("settlement_switch", "global_id", r.require("global_id"));
            JsonObject data = new JsonObject();
            data.addProperty("status", s == null ? "1" : Store.str(s, "status"));
            data.addProperty("msg", s == null ? "" : Store.str(s, "msg"));
            return data;
        });
    }
}
