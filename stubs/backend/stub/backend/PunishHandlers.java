// Stand-in for the app's backend (tests and the start command): penalties (处罚) of a project's or
// a maintenance order's firms.
// Collections:
// "punish_items" (the penalty standards) {id, punish_type ("1" 项目处罚, "2" 维修/接单处罚), type (the
//   category, e.g. 质量类), name, level ("1" 破土, "2" 红线, "3" 核心), description, points_penalty,
//   monetary_fine, deposit_deduction, freeze_days, is_blacklisted ("1"/"0")};
// "punish_levels" {punish_type, level, name, remark};
// "projects" {global_id, project_name};
// "project_ents" (a project's firms that can be penalized) {global_id, eid, uid, ent_info:{enterprise_name}};
// "maintenance_ents" (a maintenance order's firms) {code, eid, uid, enterprise_name};
// "punishments" {id, code, global_project_id | maintenance_code, item_id, punish_info:{the item},
//   punish_name, level, points_penalty, monetary_fine, deposit_deduction, freeze_days,
//   is_blacklisted (copied from the item, for the list), punish_eid, punish_uid, enterprise_name,
//   project_name, content, date (yyyy-MM-dd), files (JSON text of [{url, name, ...}]), ctime,
//   create_uid, create_name}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PunishHandlers {
    private PunishHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_project_id -> {items:[punishment, ...]}, newest first
        h.put("V3En.Punish.List", r -> {
            String globalId = r.require("global_project_id");
            List<JsonObject> found = store.where("punishments", p -> Store.str(p, "global_project_id").equals(globalId));
            found.sort(Comparator.comparing((JsonObject p) -> Store.str(p, "ctime")).reversed());
            JsonObject data = new JsonObject();
            data.add("items", Store.copies(found));
            return data;
        });

        // id -> the punishment
        h.put("V3En.Punish.Detail", r -> {
            JsonObject p = store.find("punishments", "id", r.require("id"));
            if (p == null) {
                throw new ApiError(10004, "处罚单不存在：" + r.field("id"));
            }
            return p.deepCopy();
        });

        // type ("tree": [{type, items:[item, ...]}, ...] by category; "list": [item, ...]),
        // punish_type ("1"/"2")
        h.put("V3En.Punish.GetPunishItem", r -> {
            String punishType = r.require("punish_type");
            List<JsonObject> items = store.where("punish_items", i -> Store.str(i, "punish_type").equals(punishType));
            if (!r.field("type").equals("tree")) {
                return Store.copies(items);
            }
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject i : items) {
                groups.computeIfAbsent(Store.str(i, "type"), k -> new JsonArray()).add(i.deepCopy());
            }
            JsonArray tree = new JsonArray();
            groups.forEach((type, list) -> {
                JsonObject g = new JsonObject();
                g.addProperty("type", type);
                g.add("items", list);
                tree.add(g);
            });
            return tree;
        });

        // id (a punish type) -> [{name, remark}, ...] by level
        h.put("V3En.Punish.GetPunishLevel", r -> {
            String punishType = r.require("id");
            List<JsonObject> levels = store.where("punish_levels", l -> Store.str(l, "punish_type").equals(punishType));
            levels.sort(Comparator.comparing(l -> Store.str(l, "level")));
            return Store.copies(levels);
        });

        // global_id -> [{eid, uid, ent_info:{enterprise_name}}, ...]: the project's firms
        h.put("V3En.Punish.GetCmEnt", r -> {
            String globalId = r.require("global_id");
            return Store.copies(store.where("project_ents", e -> Store.str(e, "global_id").equals(globalId)));
        });

        // code (a maintenance order) -> [{eid, uid, enterprise_name}, ...]
        h.put("V3En.Punish.GetCanPunishEnt", r -> {
            String code = r.require("code");
            return Store.copies(store.where("maintenance_ents", e -> Store.str(e, "code").equals(code)));
        });

        // global_project_id, item_id, punish_eid, punish_uid, content, date, optional files ->
        // the new punishment's id
        h.put("V3En.Punish.Set", r -> {
            String globalId = r.require("global_project_id");
            JsonObject item = item(store, r, "1");
            String eid = r.require("punish_eid");
            JsonObject ent = store.where("project_ents", e -> Store.str(e, "global_id").equals(globalId)
                    && Store.str(e, "eid").equals(eid)).stream().findFirst().orElse(null);
            if (ent == null) {
                throw new ApiError(10005, "该单位不是本项目的合作单位");
            }
            JsonObject p = create(store, r, item);
            p.addProperty("global_project_id", globalId);
            p.addProperty("enterprise_name", Store.str(ent.getAsJsonObject("ent_info"), "enterprise_name"));
            JsonObject project = store.find("projects", "global_id", globalId);
            p.addProperty("project_name", Store.str(project, "project_name"));
            store.insert("punishments", p);
            return p.get("id");
        });

        // code (a maintenance order), item_id, punish_eid, punish_uid, content, date, optional
        // files -> the new punishment's id
        h.put("V3En.Punish.SetForMaintenance", r -> {
            String code = r.require("code");
            JsonObject item = item(store, r, "2");
            String eid = r.require("punish_eid");
            JsonObject ent = store.where("maintenance_ents", e -> Store.str(e, "code").equals(code)
                    && Store.str(e, "eid").equals(eid)).stream().findFirst().orElse(null);
            if (ent == null) {
                throw new ApiError(10005, "该单位不可处罚");
            }
            JsonObject p = create(store, r, item);
            p.addProperty("maintenance_code", code);
            p.addProperty("enterprise_name", Store.str(ent, "enterprise_name"));
            p.addProperty("project_name", "");
            store.insert("punishments", p);
            return p.get("id");
        });
    }

    /** The request's penalty standard, which must be of this punish type. */
    private static JsonObject item(Store store, Request r, String punishType) throws ApiError {
        JsonObject item = store.find("punish_items", "id", r.require("item_id"));
        if (item == null || !Store.str(item, "punish_type").equals(punishType)) {
            throw new ApiError(10004, "处罚类型不存在：" + r.field("item_id"));
        }
        return item;
    }

    /** A new punishment from the request's common fields and the standard. */
    private static JsonObject create(Store store, Request r, JsonObject item) throws ApiError {
        String content = r.require("content");
        String date = r.require("date");
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new ApiError(10003, "日期格式错误：" + date);
        }
        String files = r.field("files");
        if (!files.isEmpty()) {
            try {
                JsonElement parsed = JsonParser.parseString(files);
                if (!parsed.isJsonArray()) {
                    throw new IllegalStateException();
                }
            } catch (RuntimeException e) {
                throw new ApiError(10003, "附件格式错误");
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId(store));
        p.addProperty("code", newCode(store));
        p.addProperty("item_id", Store.str(item, "id"));
        p.add("punish_info", item.deepCopy());
        p.addProperty("punish_name", Store.str(item, "name"));
        for (String f : new String[]{"level", "points_penalty", "monetary_fine", "deposit_deduction", "freeze_days",
                "is_blacklisted"}) {
            p.addProperty(f, Store.str(item, f));
        }
        p.addProperty("punish_eid", r.field("punish_eid"));
        p.addProperty("punish_uid", r.field("punish_uid"));
        p.addProperty("content", content);
        p.addProperty("date", date);
        p.addProperty("files", files);
        p.addProperty("ctime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        p.addProperty("create_uid", Store.str(r.account(), "uid"));
        p.addProperty("create_name", Store.str(r.account(), "username"));
        return p;
    }

    /** One more than the largest numeric id so far. */
    private static String nextId(Store store) {
        long max = 0;
        for (JsonObject p : new ArrayList<>(store.all("punishments"))) {
            try {
                max = Math.max(max, Long.parseLong(Store.str(p, "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** CF + today + a sequence number not yet used, e.g. CF202406100003. */
    private static String newCode(Store store) {
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        int n = store.all("punishments").size() + 1;
        while (store.find("punishments", "code", String.format("CF%s%04d", day, n)) != null) {
            n++;
        }
        return String.format("CF%s%04d", day, n);
    }
}
