// Stand-in for the app's backend (tests and the start command): what the app's start needs —
// the version check and the signed-in user's menu rights.
// Collections: "app_versions" {platform ("android"/"ios"), version (a version code, e.g. "5640"),
// force (the highest version code that must update), url, content};
// "menus" the menu tree {id, name, attribute ("ROUTE" for an entry of the mine tab), type
// (the client, "app" when absent), auth (the right when no account has its own), children:[...]};
// "menu_rights" {uid, id, auth ("R", "RW" or "BAN")}: an account's own right on a menu.
// An account with passwd_option "DENY" gets that value in GetMenu's x-passwd-option header.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class StartHandlers {
    private StartHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // (no fields) -> {android: newest android version, ios: newest ios version}
        h.put("Tj.App.CheckVersion", r -> {
            Map<String, JsonObject> newest = new LinkedHashMap<>();
            for (JsonObject v : store.all("app_versions")) {
                String platform = Store.str(v, "platform");
                JsonObject known = newest.get(platform);
                if (known == null || code(v) > code(known)) {
                    newest.put(platform, v);
                }
            }
            JsonObject data = new JsonObject();
            newest.forEach((platform, v) -> {
                JsonObject out = v.deepCopy();
                out.remove("platform");
                data.add(platform, out);
            });
            return data;
        });

        // type ("app") -> [menu {id, name, attribute, auth, children:[...]}, ...] with the signed-in
        // account's rights; header x-passwd-option: DENY for an account that must change its password
        h.put("Enterprise.User.GetMenu", r -> {
            String uid = Store.str(r.account(), "uid");
            String type = r.field("type").isEmpty() ? "app" : r.field("type");
            Map<String, String> rights = new LinkedHashMap<>();
            for (JsonObject right : store.where("menu_rights", m -> Store.str(m, "uid").equals(uid))) {
                rights.put(Store.str(right, "id"), Store.str(right, "auth"));
            }
            JsonArray data = new JsonArray();
            for (JsonObject menu : store.all("menus")) {
                String menuType = Store.str(menu, "type");
                if (menuType.isEmpty() ? type.equals("app") : menuType.equals(type)) {
                    data.add(withRights(menu, rights));
                }
            }
            if (Store.str(r.account(), "passwd_option").equals("DENY")) {
                r.replyHeader("x-passwd-option", "DENY");
            }
            return data;
        });
    }

    /** A copy of the menu and its children, each with the account's right ("BAN" when none is set). */
    private static JsonObject withRights(JsonObject menu, Map<String, String> rights) {
        JsonObject out = menu.deepCopy();
        out.remove("type");
        String id = Store.str(menu, "id");
        String auth = rights.containsKey(id) ? rights.get(id) : Store.str(menu, "auth");
        out.addProperty("auth", auth.isEmpty() ? "BAN" : auth);
        JsonArray children = new JsonArray();
        JsonElement c = menu.get("children");
        if (c != null && c.isJsonArray()) {
            for (JsonElement child : c.getAsJsonArray()) {
                children.add(withRights(child.getAsJsonObject(), rights));
            }
        }
        out.add("children", children);
        return out;
    }

    private static long code(JsonObject version) {
        try {
            return Long.parseLong(Store.str(version, "version").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
