// Stand-in for the app's backend (tests and the start command): what a subcontract settlement
// (分包结算) starts from, and the list of a project's subcontract settlements.
// Collection "fb_contracts": a project's subcontracts {id, project_id, global_project_id, company_id,
//   company_name, type_name (专业分包/劳务分包), contract_name, profession_type, contract_amount,
//   contract_replenish:[{name, amount}], mall_group};
// "fb_changes" {id, contract_id, code, name, content, reason, days (ahead of plan; negative is a
//   delay), status ("已生效"/"未生效"), price2_tax};
// "fb_rewards" {contract_id, name, amount} (the reward lines the settlement fills in);
// "fb_deductions" {contract_id, reason, amount (negative), date} (violation deductions);
// the contract's measurement sheet is the "scenes" record of its id (HarvestHandlers), its
// penalties the "punishments" of its project and firm (PunishHandlers).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

final class SubcontractSettlementHandlers {
    private SubcontractSettlementHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // project_id -> {fbjscs: a row per subcontract (id: the subcontract's; its FBJSCS first review, or
        // 待初审 while it has none), fbjs: the subcontracts' FBJS settlement books}. (The real service
        // name for the subcontract settlement list is not known; this name is the stand-in's.)
        h.put("V3Tj.Settlement.GetFbAppList", r -> {
            String projectId = r.require("project_id");
            JsonArray fbjscs = new JsonArray();
            JsonArray fbjs = new JsonArray();
            for (JsonObject c : store.where("fb_contracts", x -> Store.str(x, "project_id").equals(projectId))) {
                String contractId = Store.str(c, "id");
                String group = Store.str(c, "mall_group");
                JsonObject row = new JsonObject();
                row.addProperty("id", contractId);
                row.addProperty("type_name", Store.str(c, "type_name"));
                row.addProperty("contract_name", Store.str(c, "contract_name"));
                row.addProperty("company_name", Store.str(c, "company_name"));
                // the group's two-character tag, as the app shows a mall_group
                row.addProperty("left_name", group.equals("6") ? "维保" : group.length() > 2 ? group.substring(0, 2) : group);
                List<JsonObject> reviews = settlements(store, contractId, "FBJSCS");
                JsonObject s = reviews.isEmpty() ? null : reviews.get(0);
                row.addProperty("status", s == null ? "待初审" : Store.str(s, "status"));
                row.addProperty("code", Store.str(s, "code"));
                row.addProperty("settlement_amount", Store.str(s, "settlement_amount"));
                row.addProperty("ctime", Store.str(s, "created_at"));
                fbjscs.add(row);
                for (JsonObject b : settlements(store, contractId, "FBJS")) {
                    JsonObject book = b.deepCopy();
                    book.addProperty("contract_name", Store.str(c, "contract_name"));
                    book.addProperty("company_name", Store.str(c, "company_name"));
                    book.addProperty("mall_group", group);
                    fbjs.add(book);
                }
            }
            JsonObject data = new JsonObject();
            data.add("fbjscs", fbjscs);
            data.add("fbjs", fbjs);
            return data;
        });

        // project_id, contract_id -> {contract, change:[{status, price2_tax, list}], reward:[{name,
        // amount}, ..., 奖励总金额], deduction:[违规扣款 {amount, list}, 扣款总金额], scene?, punish:{count, list}}
        h.put("V3En.SettlementConfig.GetFbStartInfo", r -> {
            String contractId = r.require("contract_id");
            JsonObject c = store.find("fb_contracts", "id", contractId);
            if (c == null || !Store.str(c, "project_id").equals(r.require("project_id"))) {
                throw new ApiError(10004, "分包合同不存在：" + contractId);
            }
            JsonObject data = new JsonObject();

            JsonObject contract = c.deepCopy();
            BigDecimal replenish = BigDecimal.ZERO;
            JsonElement lines = c.get("contract_replenish");
            if (lines != null && lines.isJsonArray()) {
                for (JsonElement e : lines.getAsJsonArray()) {
                    replenish = replenish.add(number(Store.str(e.getAsJsonObject(), "amount")));
                }
            }
            contract.addProperty("contract_id", contractId);
            contract.addProperty("contract_replenish_amount", replenish.toPlainString());
            contract.addProperty("contract_sum", number(Store.str(c, "contract_amount")).add(replenish).toPlainString());
            data.add("contract", contract);

            data.add("change", changes(store, contractId, null));

            JsonArray reward = new JsonArray();
            BigDecimal rewardSum = BigDecimal.ZERO;
            for (JsonObject x : store.where("fb_rewards", x -> Store.str(x, "contract_id").equals(contractId))) {
                reward.add(line(Store.str(x, "name"), Store.str(x, "amount")));
                rewardSum = rewardSum.add(number(Store.str(x, "amount")));
            }
            reward.add(line("奖励总金额", rewardSum.toPlainString()));
            data.add("reward", reward);

            data.add("deduction", deductions(store, contractId));

            JsonObject scene = store.find("scenes", "contract_id", contractId);
            if (scene != null) {
                data.add("scene", scene.deepCopy());
            }

            data.add("punish", punish(store, c));
            return data;
        });
    }

    private static List<JsonObject> settlements(Store store, String contractId, String type) {
        return store.where("settlements", x -> Store.str(x, "contract_id").equals(contractId) && Store.str(x, "type").equals(type));
    }

    /** The contract's change sheets (only those of ids when given) as 已生效 and 未生效 groups with their totals. */
    static JsonArray changes(Store store, String contractId, List<String> ids) {
        JsonArray change = new JsonArray();
        for (String status : new String[]{"已生效", "未生效"}) {
            List<JsonObject> found = store.where("fb_changes", x -> Store.str(x, "contract_id").equals(contractId)
                    && Store.str(x, "status").equals(status) && (ids == null || ids.contains(Store.str(x, "id"))));
            if (found.isEmpty()) {
                continue;
            }
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject x : found) {
                sum = sum.add(number(Store.str(x, "price2_tax")));
            }
            JsonObject group = new JsonObject();
            group.addProperty("status", status);
            group.addProperty("price2_tax", sum.toPlainString());
            group.add("list", Store.copies(found));
            change.add(group);
        }
        return change;
    }

    /** The violation deductions: 违规扣款 {amount, list} (when there are any) and 扣款总金额. */
    static JsonArray deductions(Store store, String contractId) {
        List<JsonObject> deductions = store.where("fb_deductions", x -> Store.str(x, "contract_id").equals(contractId));
        JsonArray deduction = new JsonArray();
        String total = deductionTotal(store, contractId);
        if (!deductions.isEmpty()) {
            JsonObject violations = line("违规扣款", total);
            violations.add("list", Store.copies(deductions));
            deduction.add(violations);
        }
        deduction.add(line("扣款总金额", total));
        return deduction;
    }

    /** The penalties of the contract's firm on its project: {count, list}. */
    static JsonObject punish(Store store, JsonObject c) {
        JsonArray punishList = new JsonArray();
        for (JsonObject p : store.where("punishments", p -> Store.str(p, "global_project_id").equals(Store.str(c, "global_project_id"))
                && Store.str(p, "punish_eid").equals(Store.str(c, "company_id")))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(p, "id"));
            item.addProperty("reason", Store.str(p, "punish_name"));
            item.addProperty("date", Store.str(p, "date"));
            item.addProperty("monetary_fine", Store.str(p, "monetary_fine"));
            punishList.add(item);
        }
        JsonObject punish = new JsonObject();
        punish.addProperty("count", punishList.size());
        punish.add("list", punishList);
        return punish;
    }

    /** The sum of the contract's violation deductions (negative, or "0" for none). */
    static String deductionTotal(Store store, String contractId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject x : store.where("fb_deductions", x -> Store.str(x, "contract_id").equals(contractId))) {
            sum = sum.add(number(Store.str(x, "amount")));
        }
        return sum.toPlainString();
    }

    private static JsonObject line(String name, String amount) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("amount", amount);
        return o;
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
