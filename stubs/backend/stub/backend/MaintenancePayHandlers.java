// Stand-in for the app's backend (tests and the start command): a maintenance order's settlement
// (维修/应急结算) and its payment (维修请款).
// Reads "maintenance_orders" {code, type ("0" 维修, "1" 应急), status, dispatch_id, eid,
// project_name, content, created_at, visit_time, curr_ent_info:{enterprise_name, work_type,
// contact, contact_number}} with its team ("maintenance_teams" {eid, enterprise_name, ...}), the
// clock records of its dispatch ("clock_records", see labour()), its
// penalties ("punishments" with maintenance_code, as PunishHandlers stores them), its invoices
// ("receipts" with maintenance_code) and the payment's archive files ("pay_archive_files" with
// maintenance_id = the payment's id).
// Collections:
// "maintenance_settle_rules" {eid ("" for all teams), day_shift_price, night_shift_price,
//   night_shift_time_range (e.g. "22:00:00-06:00:00"), management_fee_tax_rate, profit_tax_rate,
//   deposit_tax_rate, repair_user:{uid, nickname, phone}, cost_user:{uid, nickname, phone}};
// "maintenance_team_deposits" {eid, deposit_amount (what the team owes in all), paid_amount};
// "maintenance_settlements" {code (WXJS/YJJS + number), type (WXJS 维修, YJJS 应急),
//   maintenance_code, dispatch_id, eid, project_name, maintenance_content, maintenance_created_at,
//   maintenance_info:{code, content, type, created_at}, ent_info, status (待核项, 审批拒绝, 待核价,
//   待确认, 已结算), settlement_amount, settlement_confirm_amount, repair_user, cost_user,
//   apply_info / verify_info (the amounts as the app worked them out and sent them, its lists
//   parsed, with updated_at, updated_name), approval_info {is_pass, remark, files, updated_at,
//   updated_name}, confirm_info {settlement_confirm_amount, payment_confirm_files, deposit_files,
//   confirm_content, confirm_at, confirm_name}, cycle (1 + times re-applied), operations:[{id,
//   operation_type (申请/核项/核价/确认), cycle, is_pass, data, created_at}], created_at};
// "maintenance_pays" (made when a settlement is confirmed) {id, code, maintenance_code,
//   dispatch_id, enterprise_eid, settlement_code, project_name, content, maintenance_created_at,
//   maintenance_info, ent_info, name (结算款), proportion, payable_amount, paid_actual_amount,
//   status_name (待请款, 待付款, 已付款), plan_date, last_pay_date, requests:[{id, code, status,
//   request_amount, remain_paid_amount, apply_account_info (JSON text), account_name,
//   actual_amount, remain_paid_amount_after_pay, plan_time, pay_time, attachment, remark,
//   flow:[...], created_at}] oldest first, created_at}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MaintenancePayHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] STEPS = {"申请", "核项", "核价", "确认"};
    /** Fields of Save that are JSON lists, stored parsed. */
    private static final Set<String> LISTS = Set.of("labor_cost_list", "labor_items", "material_items", "detuction_list");
    /** Fields of Save kept in apply_info / verify_info. */
    private static final String[] INFO = {"labor_cost", "labor_cost_list", "labor_items", "material_cost", "material_items",
            "purchase_files", "site_files", "detuction_amount", "detuction_list", "total_cost", "management_fee",
            "management_fee_tax_rate", "profit", "profit_tax_rate", "settlement_notax_amount", "tax_rate",
            "settlement_amount", "night_shift_time_range", "settlement_confirm_amount", "deposit_amount",
            "deposit_tax_rate", "current_payment_amount"};
    static final String[] SHEET_COLUMNS = {"code", "project_name", "maintenance_code", "maintenance_content", "status",
            "labor_cost", "material_cost", "detuction_amount", "total_cost", "management_fee", "profit",
            "settlement_notax_amount", "tax_rate", "settlement_amount", "settlement_confirm_amount", "deposit_amount",
            "current_payment_amount"};

    private MaintenancePayHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // dispatch_id -> true when the order is finished (已完成) and has no settlement yet
        h.put("V3Tj.MaintenanceSettle.CheckIsCanApply", r -> {
            JsonObject order = orderByDispatch(store, r.require("dispatch_id"));
            return new com.google.gson.JsonPrimitive(Store.str(order, "status").equals("已完成")
                    && settlementOf(store, Store.str(order, "dispatch_id")) == null);
        });

        // dispatch_id -> {rule, apply_info:{labor_cost_list, labor_items:{day_shift_count_man_days,
        // night_shift_count_man_days, items}, detuction_amount, detuction_list}}: the man-days from
        // the clock records and the team's penalties on the order, for a new application
        h.put("V3Tj.MaintenanceSettle.GetApplyInfo", r -> {
            JsonObject order = orderByDispatch(store, r.require("dispatch_id"));
            JsonObject rule = rule(store, order);
            JsonObject labour = labour(store, order, Store.str(rule, "night_shift_time_range"));
            JsonArray costs = new JsonArray();
            costs.add(laborCost("白班", Store.str(rule, "day_shift_price"), Store.str(labour, "day_shift_count_man_days")));
            costs.add(laborCost("夜班", Store.str(rule, "night_shift_price"), Store.str(labour, "night_shift_count_man_days")));
            JsonObject apply = new JsonObject();
            apply.add("labor_cost_list", costs);
            apply.add("labor_items", labour);
            BigDecimal fines = BigDecimal.ZERO;
            JsonArray deductions = new JsonArray();
            for (JsonObject p : store.where("punishments", p -> Store.str(p, "maintenance_code").equals(Store.str(order, "code"))
                    && Store.str(p, "punish_eid").equals(Store.str(order, "eid")))) {
                BigDecimal fine = number(Store.str(p, "monetary_fine"));
                fines = fines.add(fine);
                JsonObject d = new JsonObject();
                d.addProperty("code", Store.str(p, "code"));
                d.addProperty("name", Store.str(p, "punish_name"));
                d.addProperty("amount", money(fine.negate()));
                d.addProperty("date", Store.str(p, "date"));
                deductions.add(d);
            }
            apply.addProperty("detuction_amount", money(fines.negate()));
            apply.add("detuction_list", deductions);
            JsonObject data = new JsonObject();
            data.add("rule", ruleOut(rule));
            data.add("apply_info", apply);
            return data;
        });

        // page_operate "apply" (dispatch_id; a new settlement, or again after a refusal),
        // "price_verify" or "edit" (code; the verified amounts, the deposit withheld and what is
        // to be paid), with the lists and amounts the app worked out -> {code}; a deposit above
        // what the team still owes answers {refresh_type: "deposit", refresh_msg,
        // surplus_unpaid_deposit} and saves nothing
        h.put("V3Tj.MaintenanceSettle.Save", r -> {
            String operate = r.require("page_operate");
            LocalDateTime now = LocalDateTime.now();
            JsonObject s;
            if (operate.equals("apply")) {
                JsonObject order = orderByDispatch(store, r.require("dispatch_id"));
                if (!Store.str(order, "status").equals("已完成")) {
                    throw new ApiError(10005, "维修事项完成后才能申请结算");
                }
                s = settlementOf(store, Store.str(order, "dispatch_id"));
                if (s != null && !Store.str(s, "status").equals("审批拒绝")) {
                    throw new ApiError(10005, "该事项已申请结算");
                }
                JsonObject info = info(r);
                if (s == null) {
                    s = newSettlement(store, order, now);
                } else {
                    s.addProperty("cycle", cycle(s) + 1);
                    s.remove("approval_info");
                    s.remove("verify_info");
                }
                stamp(info, r, now);
                s.add("apply_info", info);
                s.addProperty("settlement_amount", Store.str(info, "settlement_amount"));
                s.addProperty("status", "待核项");
                operation(store, s, "申请", "", info, now);
            } else if (operate.equals("price_verify") || operate.equals("edit")) {
                s = settlement(store, r.require("code"));
                String want = operate.equals("edit") ? "待确认" : "待核价";
                if (!Store.str(s, "status").equals(want)) {
                    throw new ApiError(10005, "结算单当前状态为" + Store.str(s, "status") + "，不能" + (operate.equals("edit") ? "编辑" : "核价"));
                }
                JsonObject info = info(r);
                r.require("settlement_confirm_amount");
                BigDecimal surplus = surplus(store, Store.str(s, "eid"));
                if (number(Store.str(info, "deposit_amount")).compareTo(surplus) > 0) {
                    JsonObject data = new JsonObject();
                    data.addProperty("refresh_type", "deposit");
                    data.addProperty("refresh_msg", "剩余未缴纳保证金已变为" + money(surplus) + "元，本次缴纳保证金已重新计算，请核对后提交");
                    data.addProperty("surplus_unpaid_deposit", money(surplus));
                    return data;
                }
                stamp(info, r, now);
                s.add("verify_info", info);
                s.addProperty("status", "待确认");
                if (operate.equals("price_verify")) {
                    operation(store, s, "核价", "", info, now);
                }
            } else {
                throw new ApiError(10002, "未知的操作：" + operate);
            }
            JsonObject data = new JsonObject();
            data.addProperty("code", Store.str(s, "code"));
            return data;
        });

        // code (a settlement waiting for its items to be approved, 待核项), is_pass ("1" passes it
        // on to price verification, "0" refuses it: a remark is then needed), optional remark,
        // files (JSON text) -> null
        h.put("V3Tj.MaintenanceSettle.Approval", r -> {
            JsonObject s = settlement(store, r.require("code"));
            if (!Store.str(s, "status").equals("待核项")) {
                throw new ApiError(10005, "结算单当前状态为" + Store.str(s, "status") + "，不能审批");
            }
            String pass = r.require("is_pass");
            if (!pass.equals("1") && !pass.equals("0")) {
                throw new ApiError(10002, "审批结果只能是通过或退回");
            }
            if (pass.equals("0") && r.field("remark").isEmpty()) {
                throw new ApiError(10002, "请输入意见");
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject approval = new JsonObject();
            approval.addProperty("is_pass", pass);
            approval.addProperty("remark", r.field("remark"));
            approval.addProperty("files", r.field("files"));
            stamp(approval, r, now);
            s.add("approval_info", approval);
            s.addProperty("status", pass.equals("1") ? "待核价" : "审批拒绝");
            operation(store, s, "核项", pass, approval, now);
            return null;
        });

        // code (a verified settlement, 待确认), settlement_confirm_amount, payment_confirm_files,
        // deposit_files (JSON text), optional confirm_content -> null; the settlement is settled
        // (已结算), the deposit withheld counts as paid by the team, and its payment (结算款: the
        // confirmed amount less that deposit) waits to be requested
        h.put("V3Tj.MaintenanceSettle.Confirm", r -> {
            JsonObject s = settlement(store, r.require("code"));
            if (!Store.str(s, "status").equals("待确认")) {
                throw new ApiError(10005, "结算单当前状态为" + Store.str(s, "status") + "，不能确认");
            }
            BigDecimal amount = number(r.require("settlement_confirm_amount"));
            if (amount.signum() <= 0) {
                throw new ApiError(10002, "请输入确认金额");
            }
            r.require("payment_confirm_files");
            r.require("deposit_files");
            LocalDateTime now = LocalDateTime.now();
            JsonObject confirm = new JsonObject();
            confirm.addProperty("settlement_confirm_amount", money(amount));
            confirm.addProperty("payment_confirm_files", r.field("payment_confirm_files"));
            confirm.addProperty("deposit_files", r.field("deposit_files"));
            confirm.addProperty("confirm_content", r.field("confirm_content"));
            confirm.addProperty("confirm_at", now.format(TIME));
            confirm.addProperty("confirm_name", Store.str(r.account(), "username"));
            s.add("confirm_info", confirm);
            s.addProperty("settlement_confirm_amount", money(amount));
            s.addProperty("status", "已结算");
            operation(store, s, "确认", "", confirm, now);

            BigDecimal deposit = number(Store.str(s.getAsJsonObject("verify_info"), "deposit_amount"));
            JsonObject owed = store.find("maintenance_team_deposits", "eid", Store.str(s, "eid"));
            if (owed != null) {
                owed.addProperty("paid_amount", money(number(Store.str(owed, "paid_amount")).add(deposit)));
            }
            JsonObject pay = new JsonObject();
            pay.addProperty("id", nextId(store, "maintenance_pays"));
            pay.addProperty("code", "WXQK" + Store.str(s, "code").substring(4));
            for (String f : new String[]{"maintenance_code", "dispatch_id", "project_name", "maintenance_created_at"}) {
                pay.addProperty(f, Store.str(s, f));
            }
            pay.addProperty("enterprise_eid", Store.str(s, "eid"));
            pay.addProperty("settlement_code", Store.str(s, "code"));
            pay.addProperty("content", Store.str(s, "maintenance_content"));
            pay.add("maintenance_info", s.get("maintenance_info").deepCopy());
            pay.add("ent_info", s.get("ent_info").deepCopy());
            pay.addProperty("name", "结算款");
            pay.addProperty("proportion", "100");
            pay.addProperty("payable_amount", money(amount.subtract(deposit)));
            pay.addProperty("paid_actual_amount", "0.00");
            pay.addProperty("status_name", "待请款");
            pay.addProperty("plan_date", "");
            pay.addProperty("last_pay_date", "");
            pay.add("requests", new JsonArray());
            pay.addProperty("created_at", now.format(TIME));
            store.insert("maintenance_pays", pay);
            return null;
        });

        // code (the maintenance order's) -> its settlement with the step bars (short_flow: this
        // round; full_flow: earlier rounds too, should_expand "true" when there are any), the
        // buttons its state allows and what the team still owes as deposit; no data when the order
        // has no settlement
        h.put("V3Tj.MaintenanceSettle.Detail", r -> {
            String code = r.require("code");
            JsonObject s = null;
            for (JsonObject o : store.where("maintenance_settlements", o -> Store.str(o, "maintenance_code").equals(code))) {
                s = o;
            }
            if (s == null) {
                return null;
            }
            JsonObject data = s.deepCopy();
            data.remove("operations");
            data.remove("cycle");
            JsonArray shortFlow = flow(s, cycle(s));
            JsonArray fullFlow = new JsonArray();
            for (int c = 1; c < cycle(s); c++) {
                fullFlow.addAll(flow(s, c));
            }
            data.addProperty("should_expand", fullFlow.isEmpty() ? "false" : "true");
            fullFlow.addAll(shortFlow);
            data.add("short_flow", shortFlow);
            data.add("full_flow", fullFlow);
            data.add("button", buttons(Store.str(s, "status")));
            data.addProperty("surplus_unpaid_deposit", money(surplus(store, Store.str(s, "eid"))));
            return data;
        });

        // id (a step of a settlement's flow) -> what was sent at that step: an application's
        // amounts and lists, or an approval {is_pass, remark, files, updated_at, updated_name}
        h.put("V3Tj.MaintenanceSettle.OperationDetail", r -> {
            String id = r.require("id");
            for (JsonObject s : store.all("maintenance_settlements")) {
                JsonElement ops = s.get("operations");
                if (ops != null && ops.isJsonArray()) {
                    for (JsonElement e : ops.getAsJsonArray()) {
                        if (Store.str(e.getAsJsonObject(), "id").equals(id)) {
                            return e.getAsJsonObject().get("data").deepCopy();
                        }
                    }
                }
            }
            throw new ApiError(10004, "记录不存在");
        });

        // code (a settlement's) -> the settlement sheet as a CSV file (header SHEET_COLUMNS, one
        // row: the verified amounts, else the applied ones)
        h.put("V3En.MaintenanceSettlementExport.ExportWxjs", r -> {
            JsonObject s = settlement(store, r.require("code"));
            JsonObject row = new JsonObject();
            JsonObject info = s.has("verify_info") ? s.getAsJsonObject("verify_info") : s.getAsJsonObject("apply_info");
            for (String c : SHEET_COLUMNS) {
                row.addProperty(c, Store.str(info, c));
            }
            for (String c : new String[]{"code", "project_name", "maintenance_code", "maintenance_content", "status",
                    "settlement_confirm_amount"}) {
                if (!Store.str(s, c).isEmpty()) {
                    row.addProperty(c, Store.str(s, c));
                }
            }
            r.replyFile(Csv.of(SHEET_COLUMNS, List.of(row)));
            return null;
        });

        // code (the maintenance order's), optional dispatch_id -> {stage: "none"} when the order
        // has no payment; {stage: "condition", id, button, is_repair_manager, condtion:[{name,
        // desc, status}]} before it is first requested (档案要求: the payment's archive files all
        // signed; 发票要求: the approved invoices cover what is payable); else {stage:
        // "show_detail", detail}: the payment with its latest request (last_apply_pay_info, price,
        // flow) and the earlier ones (history, newest first); button "true" once the latest was
        // paid and something is left
        h.put("V3Tj.MaintenancePay.Detail", r -> {
            String code = r.require("code");
            String dispatchId = r.field("dispatch_id");
            JsonObject pay = null;
            for (JsonObject p : store.where("maintenance_pays", p -> Store.str(p, "maintenance_code").equals(code)
                    && (dispatchId.isEmpty() || Store.str(p, "dispatch_id").equals(dispatchId)))) {
                pay = p;
            }
            JsonObject data = new JsonObject();
            if (pay == null) {
                data.addProperty("stage", "none");
                return data;
            }
            JsonArray reqs = pay.getAsJsonArray("requests");
            if (reqs.isEmpty()) {
                data.addProperty("stage", "condition");
                data.addProperty("id", Store.str(pay, "id"));
                data.addProperty("button", "true");
                JsonObject rule = ruleFor(store, Store.str(pay, "enterprise_eid"));
                JsonObject manager = rule == null ? null : rule.getAsJsonObject("repair_user");
                data.addProperty("is_repair_manager", String.valueOf(manager != null
                        && Store.str(manager, "uid").equals(Store.str(r.account(), "uid"))));
                data.add("condtion", conditions(store, pay));
                return data;
            }
            JsonObject latest = reqs.get(reqs.size() - 1).getAsJsonObject();
            boolean paidOut = Store.str(latest, "status").equals("已付款");
            JsonObject detail = new JsonObject();
            for (String f : new String[]{"id", "project_name", "name", "proportion", "payable_amount"}) {
                detail.addProperty(f, Store.str(pay, f));
            }
            detail.addProperty("code", Store.str(latest, "code"));
            detail.addProperty("status_name", Store.str(latest, "status"));
            detail.add("ent_info", pay.get("ent_info").deepCopy());
            detail.add("maintenance_info", pay.get("maintenance_info").deepCopy());
            detail.add("last_apply_pay_info", latest.deepCopy());
            JsonObject price = new JsonObject();
            price.addProperty("plan_time", Store.str(latest, "plan_time"));
            price.addProperty("date", Store.str(latest, "pay_time"));
            detail.add("price", price);
            detail.add("flow", latest.has("flow") ? latest.get("flow").deepCopy() : new JsonArray());
            JsonArray history = new JsonArray();
            for (int i = reqs.size() - 2; i >= 0; i--) {
                history.add(reqs.get(i).deepCopy());
            }
            detail.add("history", history);
            detail.addProperty("is_show_payinfo", paidOut ? "true" : "false");
            detail.addProperty("button", paidOut && remain(pay).signum() > 0 ? "true" : "false");
            data.addProperty("stage", "show_detail");
            data.add("detail", detail);
            return data;
        });

        // id (a payment) -> what a request shows: the payment and its order, has_apply ("0" before
        // the first request), the account of the last request (last_apply_account_info, JSON text),
        // remain_paid_amount and can_request_amount (what is left to pay)
        h.put("V3Tj.MaintenancePay.GetStartInfo", r -> {
            JsonObject pay = pay(store, r.require("id"));
            JsonArray reqs = pay.getAsJsonArray("requests");
            JsonObject data = new JsonObject();
            for (String f : new String[]{"id", "project_name", "name", "proportion", "payable_amount"}) {
                data.addProperty(f, Store.str(pay, f));
            }
            data.add("maintenance_info", pay.get("maintenance_info").deepCopy());
            data.add("ent_info", pay.get("ent_info").deepCopy());
            data.addProperty("has_apply", reqs.isEmpty() ? "0" : "1");
            data.addProperty("last_apply_account_info",
                    reqs.isEmpty() ? "" : Store.str(reqs.get(reqs.size() - 1).getAsJsonObject(), "apply_account_info"));
            data.addProperty("remain_paid_amount", money(remain(pay)));
            data.addProperty("can_request_amount", money(remain(pay)));
            return data;
        });

        // id (a payment), order_info (the account, JSON {name, bank, card}) -> null; a request of
        // what is left waits for payment (待付款); refused while one waits, when nothing is left or
        // a requirement is not met
        h.put("V3Tj.MaintenancePay.Start", r -> {
            JsonObject pay = pay(store, r.require("id"));
            JsonArray reqs = pay.getAsJsonArray("requests");
            if (!reqs.isEmpty() && Store.str(reqs.get(reqs.size() - 1).getAsJsonObject(), "status").equals("待付款")) {
                throw new ApiError(10005, "该款项已在请款中");
            }
            for (JsonElement c : conditions(store, pay)) {
                if (Store.str(c.getAsJsonObject(), "status").equals("false")) {
                    throw new ApiError(10005, "所有请款要求合规才能请款");
                }
            }
            BigDecimal remain = remain(pay);
            if (remain.signum() <= 0) {
                throw new ApiError(10005, "该款项已付清");
            }
            JsonObject account;
            try {
                account = JsonParser.parseString(r.require("order_info")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(10003, "账户信息格式错误");
            }
            for (String f : new String[]{"name", "bank", "card"}) {
                if (Store.str(account, f).trim().isEmpty()) {
                    throw new ApiError(10002, "请填写完整的账户信息");
                }
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject req = new JsonObject();
            req.addProperty("id", Store.str(pay, "id") + "-" + (reqs.size() + 1));
            req.addProperty("code", Store.str(pay, "code") + "-" + (reqs.size() + 1));
            req.addProperty("status", "待付款");
            req.addProperty("request_amount", money(remain));
            req.addProperty("remain_paid_amount", money(remain));
            req.addProperty("apply_account_info", account.toString());
            req.addProperty("account_name", Store.str(account, "name"));
            req.addProperty("actual_amount", "");
            req.addProperty("remain_paid_amount_after_pay", "");
            req.addProperty("plan_time", now.toLocalDate().plusDays(15).toString());
            req.addProperty("pay_time", "");
            req.addProperty("attachment", "");
            req.addProperty("remark", "");
            JsonArray flow = new JsonArray();
            flow.add(step("请款人", Store.str(r.account(), "username"), now.format(TIME), "green"));
            flow.add(step("付款人", "财务", "", "blue"));
            req.add("flow", flow);
            req.addProperty("created_at", now.format(TIME));
            reqs.add(req);
            pay.addProperty("status_name", "待付款");
            pay.addProperty("plan_date", Store.str(req, "plan_time"));
            return null;
        });
    }

    // ---- the order, its rule and its team ----

    private static JsonObject orderByDispatch(Store store, String dispatchId) throws ApiError {
        JsonObject o = store.find("maintenance_orders", "dispatch_id", dispatchId);
        if (o == null) {
            throw new ApiError(10004, "维修事项不存在");
        }
        return o;
    }

    /** The rule for the team (eid), else the one for all teams ("" eid), else null. */
    private static JsonObject ruleFor(Store store, String eid) {
        JsonObject all = null;
        for (JsonObject rule : store.all("maintenance_settle_rules")) {
            if (Store.str(rule, "eid").equals(eid)) {
                return rule;
            }
            if (Store.str(rule, "eid").isEmpty()) {
                all = rule;
            }
        }
        return all;
    }

    private static JsonObject rule(Store store, JsonObject order) throws ApiError {
        JsonObject rule = ruleFor(store, Store.str(order, "eid"));
        if (rule == null) {
            throw new ApiError(10004, "未配置结算规则");
        }
        return rule;
    }

    private static JsonObject ruleOut(JsonObject rule) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"day_shift_price", "night_shift_price", "night_shift_time_range",
                "management_fee_tax_rate", "profit_tax_rate", "deposit_tax_rate"}) {
            out.addProperty(f, Store.str(rule, f));
        }
        return out;
    }

    /** What the team still owes as quality deposit (0 when nothing is recorded). */
    private static BigDecimal surplus(Store store, String eid) throws ApiError {
        JsonObject d = store.find("maintenance_team_deposits", "eid", eid);
        if (d == null) {
            return BigDecimal.ZERO.setScale(2);
        }
        BigDecimal left = number(Store.str(d, "deposit_amount")).subtract(number(Store.str(d, "paid_amount")));
        return left.signum() < 0 ? BigDecimal.ZERO.setScale(2) : left;
    }

    /** The order's team: its curr_ent_info, what that lacks taken from "maintenance_teams". */
    private static JsonObject entInfo(Store store, JsonObject order) {
        JsonObject ent = order.has("curr_ent_info") && order.get("curr_ent_info").isJsonObject()
                ? order.getAsJsonObject("curr_ent_info").deepCopy() : new JsonObject();
        JsonObject team = store.find("maintenance_teams", "eid", Store.str(order, "eid"));
        for (String f : new String[]{"enterprise_name", "work_type", "contact", "contact_number"}) {
            if (Store.str(ent, f).isEmpty()) {
                ent.addProperty(f, Store.str(team, f));
            }
        }
        return ent;
    }

    /**
     * The order's man-days from its team's clock records ("clock_records" of the order's dispatch,
     * each {nickname, clock_in_time, clock_out_time}): hours between the two, a man-day per 8
     * hours. A record is a night shift (夜班) when the clock-in time, or the repair start (the
     * order's visit_time) if the worker clocked in before it, falls within the night range.
     */
    private static JsonObject labour(Store store, JsonObject order, String nightRange) {
        LocalDateTime start = time(Store.str(order, "visit_time"));
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal night = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (JsonObject c : store.where("clock_records", c -> Store.str(c, "dispatch_id").equals(Store.str(order, "dispatch_id")))) {
            LocalDateTime in = time(Store.str(c, "clock_in_time"));
            LocalDateTime out = time(Store.str(c, "clock_out_time"));
            if (in == null || out == null || !out.isAfter(in)) {
                continue;
            }
            BigDecimal hours = BigDecimal.valueOf(Duration.between(in, out).toMinutes())
                    .divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP);
            BigDecimal days = hours.divide(BigDecimal.valueOf(8), 2, RoundingMode.HALF_UP);
            LocalDateTime counted = start != null && in.isBefore(start) ? start : in;
            boolean isNight = inRange(counted.toLocalTime(), nightRange);
            if (isNight) {
                night = night.add(days);
            } else {
                day = day.add(days);
            }
            JsonObject item = new JsonObject();
            item.addProperty("nickname", Store.str(c, "nickname"));
            item.addProperty("type", isNight ? "夜班" : "白班");
            item.addProperty("man_days", plain(days));
            item.addProperty("man_hours", plain(hours));
            item.addProperty("clock_in_time", Store.str(c, "clock_in_time"));
            item.addProperty("clock_out_time", Store.str(c, "clock_out_time"));
            items.add(item);
        }
        JsonObject labour = new JsonObject();
        labour.addProperty("day_shift_count_man_days", plain(day));
        labour.addProperty("night_shift_count_man_days", plain(night));
        labour.add("items", items);
        return labour;
    }

    /** Whether t is within "HH:mm:ss-HH:mm:ss", a range that may run past midnight. */
    private static boolean inRange(LocalTime t, String range) {
        String[] parts = range.split("-");
        if (parts.length != 2) {
            return false;
        }
        LocalTime from = LocalTime.parse(parts[0].trim());
        LocalTime to = LocalTime.parse(parts[1].trim());
        return from.isBefore(to) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to);
    }

    private static JsonObject laborCost(String type, String price, String days) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("labor_price", price);
        o.addProperty("man_days", days);
        return o;
    }

    // ---- settlements ----

    /** The order's (dispatch's) settlement, or null. */
    private static JsonObject settlementOf(Store store, String dispatchId) {
        return store.find("maintenance_settlements", "dispatch_id", dispatchId);
    }

    private static JsonObject settlement(Store store, String code) throws ApiError {
        JsonObject s = store.find("maintenance_settlements", "code", code);
        if (s == null) {
            throw new ApiError(10004, "结算单不存在：" + code);
        }
        return s;
    }

    private static JsonObject newSettlement(Store store, JsonObject order, LocalDateTime now) throws ApiError {
        JsonObject rule = rule(store, order);
        String type = Store.str(order, "type").equals("0") ? "WXJS" : "YJJS";
        String day = now.toLocalDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        int n = store.all("maintenance_settlements").size() + 1;
        while (store.find("maintenance_settlements", "code", String.format("%s%s%04d", type, day, n)) != null) {
            n++;
        }
        JsonObject s = new JsonObject();
        s.addProperty("code", String.format("%s%s%04d", type, day, n));
        s.addProperty("type", type);
        s.addProperty("maintenance_code", Store.str(order, "code"));
        s.addProperty("dispatch_id", Store.str(order, "dispatch_id"));
        s.addProperty("eid", Store.str(order, "eid"));
        s.addProperty("project_name", Store.str(order, "project_name"));
        s.addProperty("maintenance_content", Store.str(order, "content"));
        s.addProperty("maintenance_created_at", Store.str(order, "created_at"));
        JsonObject m = new JsonObject();
        for (String f : new String[]{"code", "content", "type", "created_at"}) {
            m.addProperty(f, Store.str(order, f));
        }
        s.add("maintenance_info", m);
        s.add("ent_info", entInfo(store, order));
        s.add("repair_user", rule.has("repair_user") ? rule.get("repair_user").deepCopy() : new JsonObject());
        s.add("cost_user", rule.has("cost_user") ? rule.get("cost_user").deepCopy() : new JsonObject());
        s.addProperty("settlement_confirm_amount", "");
        s.addProperty("cycle", 1);
        s.add("operations", new JsonArray());
        s.addProperty("created_at", now.format(TIME));
        store.insert("maintenance_settlements", s);
        return s;
    }

    private static int cycle(JsonObject s) {
        return s.has("cycle") ? s.get("cycle").getAsInt() : 1;
    }

    /** The amounts and lists of a Save as sent; the lists (JSON text) parsed. */
    private static JsonObject info(Request r) throws ApiError {
        r.require("labor_cost_list");
        r.require("settlement_amount");
        JsonObject info = new JsonObject();
        for (String f : INFO) {
            if (!r.fields.containsKey(f)) {
                continue;
            }
            String v = r.field(f);
            if (LISTS.contains(f)) {
                try {
                    info.add(f, v.isEmpty() ? new JsonArray() : JsonParser.parseString(v).getAsJsonArray());
                } catch (RuntimeException e) {
                    throw new ApiError(10003, "格式错误：" + f);
                }
            } else {
                info.addProperty(f, v);
            }
        }
        return info;
    }

    private static void stamp(JsonObject info, Request r, LocalDateTime now) {
        info.addProperty("updated_at", now.format(TIME));
        info.addProperty("updated_name", Store.str(r.account(), "username"));
    }

    private static void operation(Store store, JsonObject s, String type, String pass, JsonObject data, LocalDateTime now) {
        JsonArray ops = s.getAsJsonArray("operations");
        JsonObject op = new JsonObject();
        int n = 1;
        for (JsonObject o : store.all("maintenance_settlements")) {
            n += o.has("operations") ? o.getAsJsonArray("operations").size() : 0;
        }
        while (hasOperation(store, "op" + n)) {
            n++;
        }
        op.addProperty("id", "op" + n);
        op.addProperty("operation_type", type);
        op.addProperty("cycle", cycle(s));
        op.addProperty("is_pass", pass);
        op.add("data", data.deepCopy());
        op.addProperty("created_at", now.format(TIME));
        ops.add(op);
    }

    private static boolean hasOperation(Store store, String id) {
        for (JsonObject o : store.all("maintenance_settlements")) {
            if (o.has("operations")) {
                for (JsonElement e : o.getAsJsonArray("operations")) {
                    if (Store.str(e.getAsJsonObject(), "id").equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A round's steps 申请 → 核项 → 核价 → 确认: a done step is blue (a refused approval red) with
     * its id, the next one blue and not done, the rest gray; an earlier round's steps are gray and
     * done.
     */
    private static JsonArray flow(JsonObject s, int round) {
        boolean current = round == cycle(s);
        boolean ended = !current || Store.str(s, "status").equals("审批拒绝") || Store.str(s, "status").equals("已结算");
        JsonArray out = new JsonArray();
        boolean nextMarked = false;
        for (String step : STEPS) {
            JsonObject op = null;
            for (JsonElement e : s.getAsJsonArray("operations")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("cycle").getAsInt() == round && Store.str(o, "operation_type").equals(step)) {
                    op = o;
                }
            }
            JsonObject node = new JsonObject();
            node.addProperty("operation_type", step);
            if (op != null) {
                node.addProperty("id", Store.str(op, "id"));
                node.addProperty("done", "true");
                node.addProperty("color", Store.str(op, "is_pass").equals("0") ? "red" : current ? "blue" : "gray");
                node.addProperty("created_at", Store.str(op, "created_at"));
            } else {
                if (!current) {
                    continue;
                }
                node.addProperty("id", "");
                node.addProperty("done", "false");
                node.addProperty("color", !ended && !nextMarked ? "blue" : "gray");
                nextMarked = true;
            }
            out.add(node);
        }
        return out;
    }

    private static JsonArray buttons(String status) {
        JsonArray b = new JsonArray();
        switch (status) {
            case "待核项":
                b.add("approval");
                break;
            case "审批拒绝":
                b.add("reapply");
                break;
            case "待核价":
                b.add("price_verify");
                break;
            case "待确认":
                b.add("confirm");
                b.add("edit");
                b.add("excel");
                break;
            case "已结算":
                b.add("excel");
                break;
            default:
                break;
        }
        return b;
    }

    // ---- payments ----

    private static JsonObject pay(Store store, String id) throws ApiError {
        JsonObject p = store.find("maintenance_pays", "id", id);
        if (p == null) {
            throw new ApiError(10004, "请款单不存在");
        }
        return p;
    }

    /** What is left to pay: payable less what the paid requests paid out. */
    private static BigDecimal remain(JsonObject pay) throws ApiError {
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonElement e : pay.getAsJsonArray("requests")) {
            if (Store.str(e.getAsJsonObject(), "status").equals("已付款")) {
                paid = paid.add(number(Store.str(e.getAsJsonObject(), "actual_amount")));
            }
        }
        return number(Store.str(pay, "payable_amount")).subtract(paid);
    }

    private static JsonArray conditions(Store store, JsonObject pay) throws ApiError {
        JsonArray out = new JsonArray();
        int open = store.where("pay_archive_files", f -> Store.str(f, "maintenance_id").equals(Store.str(pay, "id"))
                && !Store.str(f, "signed").equals("1")).size();
        JsonObject archive = new JsonObject();
        archive.addProperty("name", "档案要求");
        archive.addProperty("desc", open == 0 ? "资料已全部归档" : "资料未归档" + open + "项");
        archive.addProperty("status", open == 0 ? "true" : "false");
        out.add(archive);
        BigDecimal invoiced = BigDecimal.ZERO;
        for (JsonObject rec : store.where("receipts", o -> Store.str(o, "maintenance_code").equals(Store.str(pay, "maintenance_code"))
                && Store.str(o, "status").equals("审批通过"))) {
            invoiced = invoiced.add(number(Store.str(rec, "amount")));
        }
        BigDecimal payable = number(Store.str(pay, "payable_amount"));
        JsonObject invoice = new JsonObject();
        invoice.addProperty("name", "发票要求");
        invoice.addProperty("desc", "已开票" + money(invoiced) + "元，应开票" + money(payable) + "元");
        invoice.addProperty("status", invoiced.compareTo(payable) >= 0 ? "true" : "false");
        out.add(invoice);
        return out;
    }

    private static JsonObject step(String key, String name, String time, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("name", name);
        o.addProperty("ad_name", "");
        o.addProperty("time", time);
        o.addProperty("color", color);
        o.addProperty("remark", "");
        o.addProperty("file", "");
        return o;
    }

    // ---- values ----

    private static BigDecimal number(String v) throws ApiError {
        try {
            return v == null || v.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(10003, "金额格式错误：" + v);
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String plain(BigDecimal v) {
        return v.stripTrailingZeros().toPlainString();
    }

    private static LocalDateTime time(String v) {
        try {
            return v.isEmpty() ? null : LocalDateTime.parse(v, TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String nextId(Store store, String collection) {
        int n = store.all(collection).size() + 1;
        while (store.find(collection, "id", String.valueOf(n)) != null) {
            n++;
        }
        return String.valueOf(n);
    }
}
