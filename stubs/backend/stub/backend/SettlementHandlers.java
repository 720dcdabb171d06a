// Stand-in for the app's backend (tests and the start command): whether a project still takes
// new changes. Collection "settlement_switch" {global_id, status ("2" blocks), msg}.
// Completion settlements (竣工结算):
// "settlement_contracts": a project's contracts to settle {id, project_id, global_project_id, project_name, area,
//   company_id, company_name, type_name, contract_name, contract_amount, contract_replenish:[{contract_name, amount}],
//   settle_condition:[{name, status}], quota_items:{data_version_ids, tax, items:[{profession_name, children:[{type_name,
//   children:[{unique_code, quota_name, quota_unit, plan_quantity, real_quantity, quota_price, remark}]}]}]}};
// "settlement_changes": a project's change sheets {id, project_id, code, name, content, state ("已生效"/"未生效"),
//   status (shown), price_tax, price2_tax, days};
// "settlements": first reviews (type JGJSCS/FBJSCS, made by Save or SwJscsByOriContract) and settlement books
//   (type JGJS/FBJS; the FB types settle a subcontract of "fb_contracts", see SubcontractSettlementHandlers)
//   {id, code, type, status, project_id, contract_id, ... what Save was sent; books also
//   settlement_confirm_amount, other:{items, other_sum}, confirm_name, confirm_at, confirm_content}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

        // project_id -> {jgjscs: a row per contract (its first review, or 待初审 while it has none), jgjs: books}
        h.put("V3Tj.Settlement.GetAppList", r -> {
            String projectId = r.require("project_id");
            JsonArray jgjscs = new JsonArray();
            for (JsonObject c : store.where("settlement_contracts", x -> Store.str(x, "project_id").equals(projectId))) {
                JsonObject s = firstReview(store, Store.str(c, "id"));
                JsonObject row = new JsonObject();
                row.addProperty("contract_name", Store.str(c, "contract_name"));
                row.addProperty("type_name", Store.str(c, "type_name"));
                row.add("settle_condition", c.has("settle_condition") ? c.get("settle_condition").deepCopy() : new JsonArray());
                if (s == null) {
                    row.addProperty("status", "待初审");
                    row.addProperty("code", "");
                    row.addProperty("id", "");
                } else {
                    row.addProperty("status", Store.str(s, "status"));
                    row.addProperty("code", Store.str(s, "code"));
                    row.addProperty("id", Store.str(s, "id"));
                    row.addProperty("settlement_amount", Store.str(s, "settlement_amount"));
                    row.addProperty("ctime", Store.str(s, "created_at"));
                }
                jgjscs.add(row);
            }
            JsonArray jgjs = Store.copies(store.where("settlements",
                    x -> Store.str(x, "project_id").equals(projectId) && Store.str(x, "type").equals("JGJS")));
            JsonObject data = new JsonObject();
            data.add("jgjscs", jgjscs);
            data.add("jgjs", jgjs);
            return data;
        });

        // project_id -> {contract, change:[{status, price_tax, price2_tax, list}], quota_items}
        h.put("V3En.SettlementConfig.GetStartInfo", r -> {
            JsonObject c = projectContract(store, r.require("project_id"));
            JsonObject data = new JsonObject();
            data.add("contract", contractInfo(c));
            data.add("change", changeGroups(store, Store.str(c, "project_id"), null));
            JsonObject q = c.has("quota_items") ? c.getAsJsonObject("quota_items").deepCopy() : new JsonObject();
            q.add("items", tree(q, new HashMap<>(), false, ""));
            data.add("quota_items", q);
            return data;
        });

        // type, contract_id, settlement_amount (+ what the screen sends) -> the new first review's code
        h.put("V3Tj.Settlement.Save", r -> {
            String type = r.require("type");
            JsonObject c = store.find(type.startsWith("FB") ? "fb_contracts" : "settlement_contracts", "id", r.require("contract_id"));
            if (type.equals("JGJSCS") && c == null) {
                throw new ApiError(10004, "合同不存在");
            }
            r.require("settlement_amount");
            if (c != null && firstReview(store, Store.str(c, "id")) != null) {
                throw new ApiError(10005, "该合同已有结算初审");
            }
            JsonObject s = newReview(store, r, type, c);
            if (type.equals("FBJSCS")) {
                s.addProperty("fbjscs_create_method", "0");
            }
            r.fields.forEach((k, v) -> {
                if (!k.equals("service")) {
                    s.addProperty(k, v);
                }
            });
            store.insert("settlements", s);
            return new com.google.gson.JsonPrimitive(Store.str(s, "code"));
        });

        // project_id -> a first review at the contract's own amounts (no changes, no list) -> its code
        h.put("V3Tj.Settlement.SwJscsByOriContract", r -> {
            JsonObject c = projectContract(store, r.require("project_id"));
            if (firstReview(store, Store.str(c, "id")) != null) {
                throw new ApiError(10005, "该合同已有结算初审");
            }
            JsonObject s = newReview(store, r, "JGJSCS", c);
            s.addProperty("settlement_amount", Store.str(contractInfo(c), "contract_sum"));
            s.addProperty("has_quotas", "0");
            store.insert("settlements", s);
            return new com.google.gson.JsonPrimitive(Store.str(s, "code"));
        });

        // global_project_id, change_ids ("ch1,ch2": a settlement book's base.change_ids), type (JGJS: the
        // project's change sheets, FBJS: its subcontracts' "fb_changes") -> [change sheet], in the ids' order.
        // (The real service name for SettlementChangeDetailActivity is not known; this name is the stand-in's.)
        h.put("V3Tj.Settlement.GetChangeList", r -> {
            String globalId = r.require("global_project_id");
            boolean fb = r.require("type").startsWith("FB");
            JsonArray out = new JsonArray();
            for (String id : r.require("change_ids").split("\\s*,\\s*")) {
                JsonObject x = store.find(fb ? "fb_changes" : "settlement_changes", "id", id);
                JsonObject c = x == null ? null : fb ? store.find("fb_contracts", "id", Store.str(x, "contract_id"))
                        : store.find("settlement_contracts", "project_id", Store.str(x, "project_id"));
                if (c == null || !Store.str(c, "global_project_id").equals(globalId)) {
                    throw new ApiError(10004, "变更单不存在：" + id);
                }
                out.add(x.deepCopy());
            }
            return out;
        });

        // code -> {base, contract, change, change_count, other, settlement, quota_items, todo_list, button}
        h.put("V3Tj.Settlement.Detail", r -> {
            JsonObject s = store.find("settlements", "code", r.require("code"));
            if (s == null) {
                throw new ApiError(10004, "结算单不存在");
            }
            boolean fb = Store.str(s, "type").startsWith("FB");
            JsonObject c = store.find(fb ? "fb_contracts" : "settlement_contracts", "id", Store.str(s, "contract_id"));
            JsonObject project = fb ? store.find("settlement_contracts", "project_id", Store.str(c, "project_id")) : c;
            JsonObject data = new JsonObject();
            JsonObject base = new JsonObject();
            for (String f : new String[]{"id", "code", "type", "status", "created_name", "created_at", "change_ids",
                    "confirm_name", "confirm_at"}) {
                base.addProperty(f, Store.str(s, f));
            }
            base.addProperty("project_name", Store.str(project, "project_name"));
            base.addProperty("area", Store.str(project, "area"));
            base.addProperty("global_project_id", Store.str(c, "global_project_id"));
            data.add("base", base);
            data.add("contract", c == null ? new JsonObject() : contractInfo(c));
            String changeIds = Store.str(s, "change_ids");
            List<String> ids = new ArrayList<>();
            for (String id : changeIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
            data.add("change", fb ? SubcontractSettlementHandlers.changes(store, Store.str(c, "id"), ids)
                    : changeGroups(store, Store.str(s, "project_id"), ids));
            data.addProperty("change_count", String.valueOf(ids.size()));
            data.add("other", s.has("other") && s.get("other").isJsonObject() ? s.get("other").deepCopy() : new JsonObject());
            JsonObject settlement = new JsonObject();
            for (String f : new String[]{"id", "settlement_amount", "has_quotas", "settlement_confirm_amount", "content",
                    "confirm_content", "confirm_files", "retention_rate", "retention_money", "retention_time",
                    "nopayment_amount", "received_amount", "received_rate", "payment_amount", "payment_rate", "charge_basis",
                    "fbjscs_create_method"}) {
                settlement.addProperty(f, Store.str(s, f));
            }
            data.add("settlement", settlement);
            JsonObject counts = new JsonObject();
            int inc = 0;
            int dec = 0;
            for (JsonObject q : quotaRows(c, s)) {
                int sign = number(Store.str(q, "quantity_diff")).signum();
                inc += sign > 0 ? 1 : 0;
                dec += sign < 0 ? 1 : 0;
            }
            counts.addProperty("inc_count", String.valueOf(inc));
            counts.addProperty("dec_count", String.valueOf(dec));
            counts.addProperty("inc_and_dec_count", String.valueOf(inc + dec));
            data.add("quota_items", counts);
            data.add("todo_list", parsed(Store.str(s, "todo_list")));
            if (fb) {
                // a subcontract's reward lines and deductions as saved, its measurement sheet, its firm's penalties
                JsonObject reward = new JsonObject();
                reward.addProperty("reward_sum", Store.str(s, "reward_sum"));
                reward.add("items", parsed(Store.str(s, "reward")));
                data.add("reward", reward);
                JsonObject deduction = new JsonObject();
                deduction.addProperty("detuction_amount", Store.str(s, "detuction_amount"));
                deduction.add("items", SubcontractSettlementHandlers.deductions(store, Store.str(c, "id")));
                data.add("deduction", deduction);
                JsonObject scene = store.find("scenes", "id", Store.str(s, "scene_id"));
                data.add("scene", scene == null ? new JsonObject() : scene.deepCopy());
                data.add("punish", Store.str(s, "has_punish").equals("1") ? SubcontractSettlementHandlers.punish(store, c) : new JsonObject());
            }
            JsonArray button = new JsonArray();
            if (Store.str(s, "status").equals("待确认")) {
                button.add("confirm");
            }
            data.add("button", button);
            return data;
        });

        // code, settlement_confirm_amount, confirm_content -> the book takes effect
        h.put("V3Tj.Settlement.Confirm", r -> {
            JsonObject s = store.find("settlements", "code", r.require("code"));
            if (s == null) {
                throw new ApiError(10004, "结算单不存在");
            }
            if (!Store.str(s, "status").equals("待确认")) {
                throw new ApiError(10005, "该结算书不是待确认状态");
            }
            String amount = r.require("settlement_confirm_amount");
            number(amount);
            synchronized (store) {
                s.addProperty("settlement_confirm_amount", amount);
                // 待支付金额 = 结算确认金额 - 已收款金额 (分包: 已支付金额) - 质保金 (收款比例 is on 合同费用: it stays)
                String paid = Store.str(s, Store.str(s, "type").equals("FBJS") ? "payment_amount" : "received_amount");
                s.addProperty("nopayment_amount", number(amount).subtract(number(paid))
                        .subtract(number(Store.str(s, "retention_money"))).toPlainString());
                s.addProperty("confirm_content", r.field("confirm_content"));
                s.addProperty("status", "已生效");
                JsonObject who = r.account();
                s.addProperty("confirm_name", who == null ? "" : Store.str(who, "username"));
                s.addProperty("confirm_at", now());
            }
            return new JsonObject();
        });
    }

    /**
     * V3Tj.Scene.GetItems for a settlement (type "settlement", id its id): the contract's list with the
     * quantities the settlement saved; with tree_level "2", only the items that grew (inc_dec "inc") or
     * shrank ("dec"), grouped by profession only.
     */
    static JsonObject items(Store store, Request r) throws ApiError {
        JsonObject s = store.find("settlements", "id", r.require("id"));
        if (s == null) {
            throw new ApiError(10004, "结算单不存在");
        }
        JsonObject c = store.find("settlement_contracts", "id", Store.str(s, "contract_id"));
        JsonObject q = c != null && c.has("quota_items") ? c.getAsJsonObject("quota_items") : new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("tax", Store.str(q, "tax"));
        data.addProperty("data_version_ids", Store.str(q, "data_version_ids"));
        data.add("items", tree(q, savedQuotas(s), r.field("tree_level").equals("2"), r.field("inc_dec")));
        return data;
    }

    /** The list's tree with these saved quantities: three levels, or (two) professions holding the grown/shrunk items. */
    private static JsonArray tree(JsonObject q, Map<String, JsonObject> saved, boolean two, String incDec) {
        JsonArray out = new JsonArray();
        for (JsonElement pe : array(q, "items")) {
            JsonObject p = pe.getAsJsonObject();
            JsonArray areas = new JsonArray();
            JsonArray flat = new JsonArray();
            for (JsonElement ae : array(p, "children")) {
                JsonArray rows = new JsonArray();
                for (JsonElement ie : array(ae.getAsJsonObject(), "children")) {
                    JsonObject row = quotaRow(ie.getAsJsonObject(), saved);
                    int sign = number(Store.str(row, "quantity_diff")).signum();
                    if (!two || (incDec.equals("inc") && sign > 0) || (incDec.equals("dec") && sign < 0)) {
                        rows.add(row);
                        flat.add(row);
                    }
                }
                JsonObject area = new JsonObject();
                area.addProperty("type_name", Store.str(ae.getAsJsonObject(), "type_name"));
                area.add("children", rows);
                areas.add(area);
            }
            JsonObject prof = new JsonObject();
            prof.addProperty("profession_name", Store.str(p, "profession_name"));
            prof.add("children", two ? flat : areas);
            out.add(prof);
        }
        return out;
    }

    private static JsonObject firstReview(Store store, String contractId) {
        List<JsonObject> found = store.where("settlements", x -> Store.str(x, "contract_id").equals(contractId)
                && Store.str(x, "type").endsWith("JSCS"));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject projectContract(Store store, String projectId) throws ApiError {
        List<JsonObject> found = store.where("settlement_contracts", x -> Store.str(x, "project_id").equals(projectId));
        if (found.isEmpty()) {
            throw new ApiError(10004, "该项目没有商务合同");
        }
        return found.get(0);
    }

    private static JsonObject newReview(Store store, Request r, String type, JsonObject c) {
        JsonObject s = new JsonObject();
        int n = store.all("settlements").size() + 1;
        s.addProperty("id", "S" + (1000 + n));
        s.addProperty("code", "JSCS" + String.format("%04d", n));
        s.addProperty("type", type);
        s.addProperty("status", "已初审");
        s.addProperty("project_id", c == null ? r.field("project_id") : Store.str(c, "project_id"));
        s.addProperty("contract_id", c == null ? r.field("contract_id") : Store.str(c, "id"));
        s.addProperty("contract_name", c == null ? r.field("contract_name") : Store.str(c, "contract_name"));
        s.addProperty("type_name", Store.str(c, "type_name"));
        JsonObject who = r.account();
        s.addProperty("created_name", who == null ? "" : Store.str(who, "username"));
        s.addProperty("created_at", now());
        return s;
    }

    /** The contract's fields, with the supplements' total and the contract's sum. */
    private static JsonObject contractInfo(JsonObject c) {
        JsonObject info = c.deepCopy();
        info.remove("quota_items");
        info.remove("settle_condition");
        BigDecimal replenish = BigDecimal.ZERO;
        for (JsonElement e : array(c, "contract_replenish")) {
            replenish = replenish.add(number(Store.str(e.getAsJsonObject(), "amount")));
        }
        info.addProperty("contract_id", Store.str(c, "id"));
        info.addProperty("contract_replenish_amount", replenish.toPlainString());
        info.addProperty("contract_sum", number(Store.str(c, "contract_amount")).add(replenish).toPlainString());
        return info;
    }

    /** The project's change sheets (only those of ids when given) grouped as 已生效 and 未生效 with their totals. */
    private static JsonArray changeGroups(Store store, String projectId, List<String> ids) {
        JsonArray out = new JsonArray();
        for (String state : new String[]{"已生效", "未生效"}) {
            List<JsonObject> found = store.where("settlement_changes", x -> Store.str(x, "project_id").equals(projectId)
                    && Store.str(x, "state").equals(state) && (ids == null || ids.contains(Store.str(x, "id"))));
            BigDecimal price = BigDecimal.ZERO;
            BigDecimal price2 = BigDecimal.ZERO;
            for (JsonObject x : found) {
                price = price.add(number(Store.str(x, "price_tax")));
                price2 = price2.add(number(Store.str(x, "price2_tax")));
            }
            JsonObject group = new JsonObject();
            group.addProperty("status", state);
            group.addProperty("price_tax", price.toPlainString());
            group.addProperty("price2_tax", price2.toPlainString());
            group.add("list", Store.copies(found));
            out.add(group);
        }
        return out;
    }

    /** The quantities a settlement saved (its quota_items, a JSON list of {unique_code, real_quantity, remark}). */
    private static Map<String, JsonObject> savedQuotas(JsonObject s) {
        Map<String, JsonObject> saved = new HashMap<>();
        JsonElement e = parsed(Store.str(s, "quota_items"));
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                saved.put(Store.str(x.getAsJsonObject(), "unique_code"), x.getAsJsonObject());
            }
        }
        return saved;
    }

    private static List<JsonObject> quotaRows(JsonObject c, JsonObject s) {
        List<JsonObject> rows = new ArrayList<>();
        if (c == null || !c.has("quota_items")) {
            return rows;
        }
        Map<String, JsonObject> saved = savedQuotas(s);
        for (JsonElement pe : array(c.getAsJsonObject("quota_items"), "items")) {
            for (JsonElement ae : array(pe.getAsJsonObject(), "children")) {
                for (JsonElement ie : array(ae.getAsJsonObject(), "children")) {
                    rows.add(quotaRow(ie.getAsJsonObject(), saved));
                }
            }
        }
        return rows;
    }

    /** One list item with the saved quantity and remark, its difference from the plan and that difference's price. */
    private static JsonObject quotaRow(JsonObject item, Map<String, JsonObject> saved) {
        JsonObject row = item.deepCopy();
        JsonObject mine = saved.get(Store.str(item, "unique_code"));
        if (mine != null) {
            row.addProperty("real_quantity", Store.str(mine, "real_quantity"));
            row.addProperty("remark", Store.str(mine, "remark"));
        }
        if (Store.str(row, "real_quantity").isEmpty()) {
            row.addProperty("real_quantity", Store.str(item, "plan_quantity"));
        }
        BigDecimal diff = number(Store.str(row, "real_quantity")).subtract(number(Store.str(row, "plan_quantity")));
        row.addProperty("quantity_diff", diff.stripTrailingZeros().toPlainString());
        row.addProperty("sum_price", diff.multiply(number(Store.str(row, "quota_price"))).stripTrailingZeros().toPlainString());
        return row;
    }

    private static JsonArray array(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonElement parsed(String text) {
        try {
            return text.isEmpty() ? new JsonArray() : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static BigDecimal number(String text) {
        try {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
