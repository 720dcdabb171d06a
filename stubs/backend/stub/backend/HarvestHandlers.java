// Stand-in for the app's backend (tests and the start command): measurement sheets (收方, V3Tj.Scene.*).
// Collection "scene_contracts": a project's subcontracts {id, global_id, project_name, type ("1" 劳务分包,
// "2" 专业分包, "3" 其他), type_name, profession_type, contract_name, company_name, data_version_ids,
// quotas:[{unique_code, profession_name, type_name, quota_name, plan_quantity, quota_unit}]} (no quotas:
// the contract takes paper sheets only).
// Collection "scenes": one sheet per contract {id, code, global_project_id, contract_id, type ("1" paper,
// "2" online), remark, files (JSON text [{name, size, type, url}]), items [{unique_code, real_quantity,
// remark}] (online), data_version_ids, created_uid, created_name, created_at, updated_at}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HarvestHandlers {
    /** The contract kinds, by their type code, as the list's tags name them. */
    private static final String[][] KINDS = {{"1", "劳务分包"}, {"2", "专业分包"}, {"3", "其他"}};

    private HarvestHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_id, type (the contracts' kind), keyword (in contract_name, company_name or type_name)
        // -> {type_num:[{name, num}] (matching contracts of each kind), items:[contract with scene_id,
        // scene_type, scene_time, button ("insert" while it has no sheet)]}
        h.put("V3Tj.Scene.GetList", r -> {
            String globalId = r.require("global_id");
            String type = r.field("type");
            String keyword = r.field("keyword");
            List<JsonObject> found = store.where("scene_contracts", c -> Store.str(c, "global_id").equals(globalId)
                    && (keyword.isEmpty() || Store.str(c, "contract_name").contains(keyword)
                        || Store.str(c, "company_name").contains(keyword) || Store.str(c, "type_name").contains(keyword)));
            JsonArray typeNum = new JsonArray();
            for (String[] kind : KINDS) {
                JsonObject t = new JsonObject();
                t.addProperty("name", kind[1]);
                t.addProperty("num", String.valueOf(found.stream().filter(c -> Store.str(c, "type").equals(kind[0])).count()));
                typeNum.add(t);
            }
            JsonArray items = new JsonArray();
            for (JsonObject c : found) {
                if (!type.isEmpty() && !Store.str(c, "type").equals(type)) {
                    continue;
                }
                JsonObject row = contractInfo(c);
                JsonObject sheet = store.find("scenes", "contract_id", Store.str(c, "id"));
                row.addProperty("scene_id", Store.str(sheet, "id"));
                row.addProperty("scene_type", Store.str(sheet, "type"));
                row.addProperty("scene_time", Store.str(sheet, "updated_at"));
                row.addProperty("button", sheet == null ? "insert" : "");
                items.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("type_num", typeNum);
            data.add("items", items);
            return data;
        });

        // global_id, contract_id -> {data_version_ids, items: the contract's quota tree, each actual
        // quantity starting at the planned one}; no quotas -> items []
        h.put("V3Tj.Scene.GetInitItems", r -> {
            JsonObject c = contract(store, r.require("global_id"), r.require("contract_id"));
            JsonObject data = new JsonObject();
            data.addProperty("data_version_ids", Store.str(c, "data_version_ids"));
            data.add("items", tree(c, null));
            return data;
        });

        // global_id, type ("1" paper: files, remark; "2" online: online_scene_items [{unique_code,
        // real_quantity, remark}], data_version_ids), contract_id, id (edits that sheet; none: a new
        // sheet, one per contract) -> the sheet's id
        h.put("V3Tj.Scene.Save", r -> {
            String type = r.require("type");
            if (!type.equals("1") && !type.equals("2")) {
                throw new ApiError(10002, "收方类型错误");
            }
            JsonObject c = contract(store, r.require("global_id"), r.require("contract_id"));
            String uid = Store.str(r.account(), "uid");
            String id = r.field("id");
            JsonObject sheet;
            if (id.isEmpty()) {
                if (store.find("scenes", "contract_id", Store.str(c, "id")) != null) {
                    throw new ApiError(10005, "该合同已收方");
                }
                sheet = null;
            } else {
                sheet = store.find("scenes", "id", id);
                if (sheet == null || !Store.str(sheet, "contract_id").equals(Store.str(c, "id"))) {
                    throw new ApiError(10004, "收方单不存在");
                }
                if (!Store.str(sheet, "created_uid").equals(uid)) {
                    throw new ApiError(10005, "无权编辑该收方单");
                }
                if (!Store.str(sheet, "type").equals(type)) {
                    throw new ApiError(10005, "不能更改收方类型");
                }
            }
            JsonArray files = null;
            JsonArray items = null;
            if (type.equals("1")) {
                files = array(r.field("files"), "收方单格式错误");
                if (files.isEmpty()) {
                    throw new ApiError(10002, "请上传收方单");
                }
                for (JsonElement f : files) {
                    if (Store.str(f.getAsJsonObject(), "url").isEmpty()) {
                        throw new ApiError(10003, "收方单格式错误");
                    }
                }
            } else {
                if (c.getAsJsonArray("quotas") == null || c.getAsJsonArray("quotas").isEmpty()) {
                    throw new ApiError(10005, "当前供应商不支持线上收方");
                }
                items = array(r.require("online_scene_items"), "收方明细格式错误");
                for (JsonElement e : items) {
                    JsonObject item = e.getAsJsonObject();
                    if (quota(c, Store.str(item, "unique_code")) == null) {
                        throw new ApiError(10003, "清单项不存在：" + Store.str(item, "unique_code"));
                    }
                    try {
                        new BigDecimal(Store.str(item, "real_quantity"));
                    } catch (NumberFormatException ex) {
                        throw new ApiError(10003, "实际工程量格式错误：" + Store.str(quota(c, Store.str(item, "unique_code")), "quota_name"));
                    }
                }
            }
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            if (sheet == null) {
                sheet = new JsonObject();
                sheet.addProperty("id", DepositHandlers.nextId(store, "scenes"));
                sheet.addProperty("code", newCode(store));
                sheet.addProperty("global_project_id", Store.str(c, "global_id"));
                sheet.addProperty("contract_id", Store.str(c, "id"));
                sheet.addProperty("type", type);
                sheet.addProperty("data_version_ids", r.field("data_version_ids"));
                sheet.addProperty("created_uid", uid);
                sheet.addProperty("created_name", Store.str(r.account(), "username"));
                sheet.addProperty("created_at", now);
                store.insert("scenes", sheet);
            }
            sheet.addProperty("remark", r.field("remark"));
            if (files != null) {
                sheet.addProperty("files", files.toString());
            }
            if (items != null) {
                sheet.add("items", items);
            }
            sheet.addProperty("updated_at", now);
            return new JsonPrimitive(Store.str(sheet, "id"));
        });

        // id -> the sheet with its contract's fields, button ("edit" for its creator) and, for an
        // online sheet, remark_list [{unique_code, quota_name, remark}]
        h.put("V3Tj.Scene.Detail", r -> {
            JsonObject sheet = sheet(store, r.require("id"));
            JsonObject c = store.find("scene_contracts", "id", Store.str(sheet, "contract_id"));
            JsonObject data = contractInfo(c);
            for (Map.Entry<String, JsonElement> e : sheet.entrySet()) {
                if (!e.getKey().equals("items") && !e.getKey().equals("created_uid")) {
                    data.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            data.addProperty("button", Store.str(sheet, "created_uid").equals(Store.str(r.account(), "uid")) ? "edit" : "");
            if (Store.str(sheet, "type").equals("2")) {
                JsonArray remarks = new JsonArray();
                for (JsonElement e : sheet.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("unique_code", Store.str(item, "unique_code"));
                    row.addProperty("quota_name", Store.str(quota(c, Store.str(item, "unique_code")), "quota_name"));
                    row.addProperty("remark", Store.str(item, "remark"));
                    remarks.add(row);
                }
                data.add("remark_list", remarks);
            }
            return data;
        });

        // id (an online sheet), type "scene" -> {items: the contract's quota tree with the sheet's
        // actual quantities and remarks}
        h.put("V3Tj.Scene.GetItems", r -> {
            if (r.require("type").equals("settlement")) {
                return SettlementHandlers.items(store, r);
            }
            if (!r.require("type").equals("scene")) {
                throw new ApiError(10002, "类型错误");
            }
            JsonObject sheet = sheet(store, r.require("id"));
            if (!Store.str(sheet, "type").equals("2")) {
                throw new ApiError(10005, "纸质收方没有收方明细");
            }
            JsonObject c = store.find("scene_contracts", "id", Store.str(sheet, "contract_id"));
            JsonObject data = new JsonObject();
            data.add("items", tree(c, sheet.getAsJsonArray("items")));
            return data;
        });
    }

    private static JsonObject contract(Store store, String globalId, String contractId) throws ApiError {
        JsonObject c = store.find("scene_contracts", "id", contractId);
        if (c == null || !Store.str(c, "global_id").equals(globalId)) {
            throw new ApiError(10004, "合同不存在");
        }
        return c;
    }

    private static JsonObject sheet(Store store, String id) throws ApiError {
        JsonObject sheet = store.find("scenes", "id", id);
        if (sheet == null) {
            throw new ApiError(10004, "收方单不存在");
        }
        return sheet;
    }

    /** The contract's fields that the list and the sheet show. */
    private static JsonObject contractInfo(JsonObject c) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"id", "project_name", "type", "type_name", "profession_type", "contract_name",
                "company_name"}) {
            row.addProperty(f, Store.str(c, f));
        }
        return row;
    }

    private static JsonObject quota(JsonObject c, String uniqueCode) {
        JsonArray quotas = c == null ? null : c.getAsJsonArray("quotas");
        if (quotas != null) {
            for (JsonElement q : quotas) {
                if (Store.str(q.getAsJsonObject(), "unique_code").equals(uniqueCode)) {
                    return q.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The quotas grouped by profession_name, then type_name; each row's real_quantity and remark come
     * from the sheet's items, or (no items) start at the planned quantity and "".
     */
    private static JsonArray tree(JsonObject c, JsonArray items) {
        Map<String, JsonObject> measured = new LinkedHashMap<>();
        if (items != null) {
            items.forEach(e -> measured.put(Store.str(e.getAsJsonObject(), "unique_code"), e.getAsJsonObject()));
        }
        Map<String, Map<String, JsonArray>> groups = new LinkedHashMap<>();
        JsonArray quotas = c.getAsJsonArray("quotas");
        for (JsonElement e : quotas == null ? new JsonArray() : quotas) {
            JsonObject q = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("unique_code", Store.str(q, "unique_code"));
            row.addProperty("quota_name", Store.str(q, "quota_name"));
            row.addProperty("plan_quantity", Store.str(q, "plan_quantity"));
            row.addProperty("quota_unit", Store.str(q, "quota_unit"));
            JsonObject m = measured.get(Store.str(q, "unique_code"));
            row.addProperty("real_quantity", items == null ? Store.str(q, "plan_quantity") : Store.str(m, "real_quantity"));
            row.addProperty("remark", Store.str(m, "remark"));
            groups.computeIfAbsent(Store.str(q, "profession_name"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(Store.str(q, "type_name"), k -> new JsonArray()).add(row);
        }
        JsonArray out = new JsonArray();
        groups.forEach((profession, types) -> {
            JsonObject p = new JsonObject();
            p.addProperty("profession_name", profession);
            JsonArray children = new JsonArray();
            types.forEach((typeName, rows) -> {
                JsonObject t = new JsonObject();
                t.addProperty("type_name", typeName);
                t.add("children", rows);
                children.add(t);
            });
            p.add("children", children);
            out.add(p);
        });
        return out;
    }

    private static JsonArray array(String text, String error) throws ApiError {
        try {
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(10003, error);
        }
    }

    /** SF + today + a sequence number not yet used, e.g. SF202406100001. */
    private static String newCode(Store store) {
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        int n = store.all("scenes").size() + 1;
        while (store.find("scenes", "code", String.format("SF%s%04d", day, n)) != null) {
            n++;
        }
        return String.format("SF%s%04d", day, n);
    }
}
