// Stand-in for the app's backend (tests and the start command): payment requests (请款) on a
// project's contracts.
// Collections: "pay_contracts" {id, global_id, project_name, contract_name, contract_code, type_name,
// company_name, contract_amount, supply_deduction_amount, help_amount_total, zbj_deduct,
// receipt_amount (invoices received), pay_days (days from a request to its planned payment),
// is_default, has_clear, has_stop_pay_stage};
// "pay_accounts" {contract_id, name, bank, card};
// "pay_items" (payment stages of a contract) {id, contract_id, name, proportion, payable_amount, all_help,
// detail:[{name, desc, result}]} — the 档案要求 and 材料要求 rows are worked out from the archive files
// and the materials;
// "pay_requests" {id, item_id, code, status (待付款 / 已付款), request_amount, detuction_amount,
// the_remain_paid_amount, apply_account_info (JSON text), account_name, actual_amount,
// remain_paid_amount_after_pay, plan_time, date, pay_time, attachment, remark, flow:[{key, name,
// ad_name, time, color, remark, file}], created_by, created_at}, oldest first;
// "pay_deductions" {id, contract_id, reason, date, amount, request_id ("" until a request takes it)};
// "pay_materials" {global_id, contract_id, code, name, supply_mode, cost_type, status, tip, color,
// is_main, stage:[..]};
// "pay_archive_files" {global_id, contract_id or maintenance_id, category, type, name, signed ("1")}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaymentHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private PaymentHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_id, contract_id -> [payment item of the contract with its state, amounts and
        // requirement rows]
        h.put("V3En.ContractPayment.List", r -> {
            JsonObject contract = contract(store, r.require("contract_id"));
            if (!Store.str(contract, "global_id").equals(r.require("global_id"))) {
                throw new ApiError(10004, "合同不存在");
            }
            JsonArray out = new JsonArray();
            for (JsonObject item : store.where("pay_items", i -> Store.str(i, "contract_id").equals(Store.str(contract, "id")))) {
                JsonArray detail = requirements(store, contract, item);
                int ok = 0;
                for (JsonElement d : detail) {
                    if (!Store.str(d.getAsJsonObject(), "result").equals("false")) {
                        ok++;
                    }
                }
                JsonObject latest = latest(store, item);
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(item, "id"));
                row.addProperty("name", Store.str(item, "name"));
                if (latest == null) {
                    row.addProperty("status", "0");
                    row.addProperty("status_name", ok == detail.size() ? "待请款" : "未达到请款要求");
                    row.addProperty("time", "");
                    row.addProperty("time_name", "");
                } else if (Store.str(latest, "status").equals("待付款")) {
                    row.addProperty("status", "1");
                    row.addProperty("status_name", "待付款");
                    row.addProperty("time", Store.str(latest, "plan_time"));
                    row.addProperty("time_name", "计划付款时间");
                } else {
                    row.addProperty("status", "2");
                    row.addProperty("status_name", Store.str(latest, "status"));
                    row.addProperty("time", Store.str(latest, "date"));
                    row.addProperty("time_name", "付款时间");
                }
                row.addProperty("amount", money(amount(item, "payable_amount")));
                row.addProperty("actual_amount", money(paid(store, item)));
                row.addProperty("total_num", String.valueOf(detail.size()));
                row.addProperty("ok_num", String.valueOf(ok));
                row.addProperty("has_clear", flag(contract, "has_clear"));
                row.addProperty("has_stop_pay_stage", flag(contract, "has_stop_pay_stage"));
                row.addProperty("all_help", Store.str(item, "all_help").isEmpty() ? "0" : Store.str(item, "all_help"));
                row.add("detail", detail);
                out.add(row);
            }
            return out;
        });

        // global_id -> {contract_id: the project's default contract, contract:[{id, contract_name,
        // type_name, contract_code}]}
        h.put("V3En.ContractPayment.GetDefaultContractId", r -> {
            String globalId = r.require("global_id");
            List<JsonObject> contracts = store.where("pay_contracts", c -> Store.str(c, "global_id").equals(globalId));
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            String def = "";
            for (JsonObject c : contracts) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(c, "id"));
                o.addProperty("contract_name", Store.str(c, "contract_name"));
                o.addProperty("type_name", Store.str(c, "type_name"));
                o.addProperty("contract_code", Store.str(c, "contract_code"));
                list.add(o);
                if (def.isEmpty() && Store.str(c, "is_default").equals("1")) {
                    def = Store.str(c, "id");
                }
            }
            if (def.isEmpty() && !contracts.isEmpty()) {
                def = Store.str(contracts.get(0), "id");
            }
            data.addProperty("contract_id", def);
            data.add("contract", list);
            return data;
        });

        // id (payment item), need_new_detuct ("1": the deductions not yet taken go into this
        // request), include_this ("0": the paid total leaves this item's own payments out) -> the
        // contract's figures and the item's, with price {accumulated_paid_amount,
        // remain_paid_amount, remain_receipt_amount, the_remain_paid_amount, detuction_amount,
        // request_amount}
        h.put("V3En.ContractPayment.GetStartInfo", r -> {
            JsonObject item = item(store, r.require("id"));
            JsonObject contract = contract(store, Store.str(item, "contract_id"));
            JsonObject data = contractInfo(contract);
            data.addProperty("id", Store.str(item, "id"));
            data.addProperty("name", Store.str(item, "name"));
            data.addProperty("proportion", Store.str(item, "proportion"));
            data.addProperty("payable_amount", money(amount(item, "payable_amount")));
            data.addProperty("has_apply", requests(store, item).isEmpty() ? "0" : "1");

            BigDecimal contractPaid = BigDecimal.ZERO;
            for (JsonObject other : store.where("pay_items", i -> Store.str(i, "contract_id").equals(Store.str(contract, "id")))) {
                contractPaid = contractPaid.add(paid(store, other));
            }
            BigDecimal itemPaid = paid(store, item);
            BigDecimal remain = amount(item, "payable_amount").subtract(itemPaid);
            BigDecimal deduct = r.field("need_new_detuct").equals("1") ? pendingDeductions(store, contract) : BigDecimal.ZERO;
            JsonObject price = new JsonObject();
            price.addProperty("id", "");
            price.addProperty("accumulated_paid_amount",
                    money(r.field("include_this").equals("0") ? contractPaid.subtract(itemPaid) : contractPaid));
            price.addProperty("remain_paid_amount", money(total(contract).subtract(contractPaid)));
            price.addProperty("remain_receipt_amount", money(amount(contract, "receipt_amount").subtract(contractPaid)));
            price.addProperty("the_remain_paid_amount", money(remain));
            price.addProperty("detuction_amount", money(deduct));
            price.addProperty("request_amount", money(remain.subtract(deduct)));
            data.add("price", price);
            return data;
        });

        // id (payment item), account_info ({"name","bank","card"}) -> {id} of the new request; it
        // waits for payment (待付款) on the contract's planned day and takes the deductions not yet
        // taken
        h.put("V3En.ContractPayment.Start", r -> {
            JsonObject item = item(store, r.require("id"));
            JsonObject contract = contract(store, Store.str(item, "contract_id"));
            if (flag(contract, "has_clear").equals("true")) {
                throw new ApiError(10005, "工队已清场，剩余未支付的款项金额，结算确认后，统一通过结算款支付");
            }
            if (flag(contract, "has_stop_pay_stage").equals("true")) {
                throw new ApiError(10005, "合同已结算，剩余未支付的款项金额，统一通过结算款支付");
            }
            JsonObject latest = latest(store, item);
            if (latest != null && Store.str(latest, "status").equals("待付款")) {
                throw new ApiError(10005, "该款项已在请款中");
            }
            for (JsonElement d : requirements(store, contract, item)) {
                if (Store.str(d.getAsJsonObject(), "result").equals("false")) {
                    throw new ApiError(10005, "所有请款要求合规才能请款");
                }
            }
            BigDecimal remain = amount(item, "payable_amount").subtract(paid(store, item));
            if (remain.signum() <= 0) {
                throw new ApiError(10005, "该款项已付清");
            }
            JsonObject account;
            try {
                account = JsonParser.parseString(r.require("account_info")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(10003, "账户信息格式错误");
            }
            if (Store.str(account, "name").isEmpty()) {
                throw new ApiError(10002, "请选择账户");
            }
            BigDecimal deduct = pendingDeductions(store, contract);
            if (remain.subtract(deduct).signum() <= 0) {
                throw new ApiError(10005, "扣款后无可请款金额");
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject apply = new JsonObject();
            apply.addProperty("name", Store.str(account, "name"));
            apply.addProperty("bank", Store.str(account, "bank"));
            apply.addProperty("card", Store.str(account, "card"));
            int days = Store.str(contract, "pay_days").isEmpty() ? 15 : Integer.parseInt(Store.str(contract, "pay_days"));

            JsonObject req = new JsonObject();
            req.addProperty("id", newId(store));
            req.addProperty("item_id", Store.str(item, "id"));
            req.addProperty("code", newCode(store));
            req.addProperty("status", "待付款");
            req.addProperty("request_amount", money(remain.subtract(deduct)));
            req.addProperty("detuction_amount", money(deduct));
            req.addProperty("the_remain_paid_amount", money(remain));
            req.addProperty("apply_account_info", apply.toString());
            req.addProperty("account_name", Store.str(account, "name"));
            req.addProperty("actual_amount", "");
            req.addProperty("remain_paid_amount_after_pay", "");
            req.addProperty("plan_time", now.toLocalDate().plusDays(days).toString());
            req.addProperty("date", "");
            req.addProperty("pay_time", "");
            req.addProperty("attachment", "");
            req.addProperty("remark", "");
            JsonArray flow = new JsonArray();
            flow.add(step("请款人", Store.str(r.account(), "username"), now.format(TIME), "green"));
            flow.add(step("付款人", "财务", "", "blue"));
            req.add("flow", flow);
            req.addProperty("created_by", Store.str(r.account(), "uid"));
            req.addProperty("created_at", now.format(TIME));
            store.insert("pay_requests", req);
            for (JsonObject d : store.where("pay_deductions", d -> Store.str(d, "contract_id").equals(Store.str(contract, "id"))
                    && Store.str(d, "request_id").isEmpty())) {
                d.addProperty("request_id", Store.str(req, "id"));
            }
            TabsHandlers.closeJobs(store, "请款管理", "id", Store.str(item, "id"));
            JsonObject data = new JsonObject();
            data.addProperty("id", Store.str(req, "id"));
            return data;
        });

        // id (payment item) -> the item with its latest request (price, flow) and the earlier ones
        // (history, newest first)
        h.put("V3En.ContractPayment.Detail", r -> {
            JsonObject item = item(store, r.require("id"));
            JsonObject contract = contract(store, Store.str(item, "contract_id"));
            List<JsonObject> reqs = requests(store, item);
            if (reqs.isEmpty()) {
                throw new ApiError(10004, "请款单不存在");
            }
            JsonObject latest = reqs.get(reqs.size() - 1);
            boolean paidOut = Store.str(latest, "status").equals("已付款");
            JsonObject data = contractInfo(contract);
            data.addProperty("id", Store.str(item, "id"));
            data.addProperty("code", Store.str(latest, "code"));
            data.addProperty("status_name", Store.str(latest, "status"));
            data.addProperty("name", Store.str(item, "name"));
            data.addProperty("proportion", Store.str(item, "proportion"));
            data.addProperty("payable_amount", money(amount(item, "payable_amount")));
            data.addProperty("is_show_payinfo", paidOut ? "true" : "false");
            data.addProperty("has_clear", flag(contract, "has_clear"));
            data.addProperty("has_stop_pay_stage", flag(contract, "has_stop_pay_stage"));
            boolean left = amount(item, "payable_amount").subtract(paid(store, item)).signum() > 0;
            data.addProperty("button", paidOut && left ? "true" : "false");
            data.add("flow", latest.has("flow") ? latest.get("flow").deepCopy() : new JsonArray());
            JsonArray history = new JsonArray();
            for (int i = reqs.size() - 2; i >= 0; i--) {
                history.add(price(reqs.get(i)));
            }
            data.add("history", history);
            data.add("price", price(latest));
            return data;
        });

        // global_project_id, contract_id -> [material of the contract]
        h.put("V3En.ContractPayment.GetMatrerialDetail", r -> {
            String globalId = r.require("global_project_id");
            String contractId = r.require("contract_id");
            return Store.copies(store.where("pay_materials", m -> Store.str(m, "global_id").equals(globalId)
                    && Store.str(m, "contract_id").equals(contractId)));
        });

        // detail_id (a request: the deductions it took), or main_id (a payment item: the
        // deductions of its contract not yet taken, with need_new_detuct "1" those taken too), or
        // contract_id (all of the contract's) -> {items:[{id, reason, date, amount}], total}
        h.put("V3En.ContractPayment.GetDeductDetail", r -> {
            List<JsonObject> found;
            if (!r.field("detail_id").isEmpty()) {
                String requestId = r.field("detail_id");
                found = store.where("pay_deductions", d -> Store.str(d, "request_id").equals(requestId));
            } else if (!r.field("main_id").isEmpty()) {
                JsonObject item = item(store, r.field("main_id"));
                boolean taken = r.field("need_new_detuct").equals("1");
                found = store.where("pay_deductions", d -> Store.str(d, "contract_id").equals(Store.str(item, "contract_id"))
                        && (taken || Store.str(d, "request_id").isEmpty()));
            } else if (!r.field("contract_id").isEmpty()) {
                String contractId = r.field("contract_id");
                found = store.where("pay_deductions", d -> Store.str(d, "contract_id").equals(contractId));
            } else {
                throw new ApiError(10002, "缺少参数：detail_id");
            }
            BigDecimal total = BigDecimal.ZERO;
            JsonArray items = new JsonArray();
            for (JsonObject d : found) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(d, "id"));
                o.addProperty("reason", Store.str(d, "reason"));
                o.addProperty("date", Store.str(d, "date"));
                o.addProperty("amount", money(amount(d, "amount")));
                items.add(o);
                total = total.add(amount(d, "amount"));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("total", money(total));
            return data;
        });

        // global_project_id, contract_id -> the contract's files not yet archived:
        // [{name: category, children:[{name: type, children:[{name: file}]}]}]
        h.put("V3En.ContractPayment.GetFileSign", r -> {
            String globalId = r.require("global_project_id");
            String contractId = r.require("contract_id");
            return archiveTree(store.where("pay_archive_files", f -> Store.str(f, "global_id").equals(globalId)
                    && Store.str(f, "contract_id").equals(contractId) && !Store.str(f, "signed").equals("1")));
        });

        // id (a maintenance payment) -> its files not yet archived, as above
        h.put("V3Tj.MaintenancePay.GetFileSign", r -> {
            String id = r.require("id");
            return archiveTree(store.where("pay_archive_files", f -> Store.str(f, "maintenance_id").equals(id)
                    && !Store.str(f, "signed").equals("1")));
        });

        // contract_id -> [{name, bank, card}] the accounts the contract may be paid to
        h.put("V3En.ProjectContract.AccountList", r -> {
            String contractId = contract(store, r.require("contract_id")).get("id").getAsString();
            JsonArray out = new JsonArray();
            for (JsonObject a : store.where("pay_accounts", a -> Store.str(a, "contract_id").equals(contractId))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", Store.str(a, "name"));
                o.addProperty("bank", Store.str(a, "bank"));
                o.addProperty("card", Store.str(a, "card"));
                out.add(o);
            }
            return out;
        });
    }

    private static JsonObject contract(Store store, String id) throws ApiError {
        JsonObject c = store.find("pay_contracts", "id", id);
        if (c == null) {
            throw new ApiError(10004, "合同不存在");
        }
        return c;
    }

    private static JsonObject item(Store store, String id) throws ApiError {
        JsonObject i = store.find("pay_items", "id", id);
        if (i == null) {
            throw new ApiError(10004, "款项不存在");
        }
        return i;
    }

    /** The item's requests, oldest first. */
    private static List<JsonObject> requests(Store store, JsonObject item) {
        return store.where("pay_requests", q -> Store.str(q, "item_id").equals(Store.str(item, "id")));
    }

    private static JsonObject latest(Store store, JsonObject item) {
        List<JsonObject> reqs = requests(store, item);
        return reqs.isEmpty() ? null : reqs.get(reqs.size() - 1);
    }

    /** What the item's paid requests paid out. */
    private static BigDecimal paid(Store store, JsonObject item) throws ApiError {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject q : requests(store, item)) {
            if (Store.str(q, "status").equals("已付款")) {
                sum = sum.add(amount(q, "actual_amount"));
            }
        }
        return sum;
    }

    private static BigDecimal pendingDeductions(Store store, JsonObject contract) throws ApiError {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject d : store.where("pay_deductions", d -> Store.str(d, "contract_id").equals(Store.str(contract, "id"))
                && Store.str(d, "request_id").isEmpty())) {
            sum = sum.add(amount(d, "amount"));
        }
        return sum;
    }

    /** The contract's amount with its supplementary and aid agreements (negative when they reduce it). */
    private static BigDecimal total(JsonObject contract) throws ApiError {
        return amount(contract, "contract_amount").add(amount(contract, "supply_deduction_amount"))
                .add(amount(contract, "help_amount_total"));
    }

    /**
     * The item's requirement rows: 档案要求 passes when every archive file of the contract is
     * signed, 材料要求 when every material of the contract has arrived (已到验); others as stored.
     */
    private static JsonArray requirements(Store store, JsonObject contract, JsonObject item) {
        JsonArray out = new JsonArray();
        JsonElement stored = item.get("detail");
        if (stored == null || !stored.isJsonArray()) {
            return out;
        }
        String contractId = Store.str(contract, "id");
        for (JsonElement e : stored.getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String name = Store.str(row, "name");
            if (name.equals("档案要求")) {
                int open = store.where("pay_archive_files", f -> Store.str(f, "contract_id").equals(contractId)
                        && !Store.str(f, "signed").equals("1")).size();
                row.addProperty("result", open == 0 ? "true" : "false");
                row.addProperty("desc", open == 0 ? "资料已全部归档" : "资料未归档" + open + "项");
            } else if (name.equals("材料要求")) {
                int open = store.where("pay_materials", m -> Store.str(m, "contract_id").equals(contractId)
                        && !Store.str(m, "status").equals("已到验")).size();
                row.addProperty("result", open == 0 ? "true" : "false");
                row.addProperty("desc", open == 0 ? "材料已全部到验" : "材料未到验" + open + "项");
            }
            out.add(row);
        }
        return out;
    }

    /** The fields of a contract both the start form and the details show. */
    private static JsonObject contractInfo(JsonObject contract) {
        JsonObject data = new JsonObject();
        for (String f : new String[]{"project_name", "company_name", "contract_name", "contract_amount",
                "supply_deduction_amount", "help_amount_total", "zbj_deduct"}) {
            data.addProperty(f, Store.str(contract, f));
        }
        data.addProperty("contract_id", Store.str(contract, "id"));
        return data;
    }

    /** A request as the details show it (price, history rows). */
    private static JsonObject price(JsonObject q) {
        JsonObject p = new JsonObject();
        for (String f : new String[]{"id", "code", "status", "request_amount", "detuction_amount", "the_remain_paid_amount",
                "apply_account_info", "account_name", "actual_amount", "remain_paid_amount_after_pay", "plan_time",
                "date", "pay_time", "attachment", "remark"}) {
            p.addProperty(f, Store.str(q, f));
        }
        return p;
    }

    private static JsonArray archiveTree(List<JsonObject> files) {
        Map<String, Map<String, JsonArray>> tree = new LinkedHashMap<>();
        for (JsonObject f : files) {
            JsonObject leaf = new JsonObject();
            leaf.addProperty("name", Store.str(f, "name"));
            tree.computeIfAbsent(Store.str(f, "category"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(Store.str(f, "type"), k -> new JsonArray()).add(leaf);
        }
        JsonArray out = new JsonArray();
        tree.forEach((category, types) -> {
            JsonObject c = new JsonObject();
            c.addProperty("name", category);
            JsonArray children = new JsonArray();
            types.forEach((type, leaves) -> {
                JsonObject t = new JsonObject();
                t.addProperty("name", type);
                t.add("children", leaves);
                children.add(t);
            });
            c.add("children", children);
            out.add(c);
        });
        return out;
    }

    private static JsonObject step(String key, String name, String time, String color) {
        JsonObject s = new JsonObject();
        s.addProperty("key", key);
        s.addProperty("name", name);
        s.addProperty("ad_name", "");
        s.addProperty("time", time);
        s.addProperty("color", color);
        s.addProperty("remark", "");
        s.addProperty("file", "");
        return s;
    }

    private static String flag(JsonObject contract, String field) {
        return Store.str(contract, field).equals("true") ? "true" : "false";
    }

    private static BigDecimal amount(JsonObject o, String field) throws ApiError {
        String v = Store.str(o, field);
        try {
            return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw new ApiError(10003, "金额格式错误：" + field);
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String newId(Store store) {
        int n = store.all("pay_requests").size() + 1;
        while (store.find("pay_requests", "id", "R" + n) != null) {
            n++;
        }
        return "R" + n;
    }

    /** QK + today + a sequence number not yet used, e.g. QK202405200003. */
    private static String newCode(Store store) {
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        int n = store.all("pay_requests").size() + 1;
        while (store.find("pay_requests", "code", String.format("QK%s%04d", day, n)) != null) {
            n++;
        }
        return String.format("QK%s%04d", day, n);
    }
}
