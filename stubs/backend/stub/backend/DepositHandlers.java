// Stand-in for the app's backend (tests and the start command): a project's money records other
// than payment requests — security deposits (保证金), warranty deductions (扣质保金), invoices
// (发票) and collections (收款) — with their details, withdrawal, deletion and approval.
// Collections:
// "projects" {global_id, project_id, project_name, project_volume, fund_approver:{uid, username,
//   group_name}} (the one who approves the project's deductions and collects its money);
// "fund_contracts" {id, global_id, project_id, contract_name, contract_code, type_name,
//   contract_type ("5" 品牌方合同, "6" 分包合同), company_name, eid, warranty_amount (质保金)};
// "deposit_enterprises" {eid, enterprise_name, mall_group_name, ent_level, max_deposit (保证金标准),
//   accumulated_deduct_amount} — a firm's deposit account; paid, topped-up and refunded sums are
//   worked out from its approved deposits;
// "deposit_accounts" {name, bank, card_num} — the first is the account deposits are paid into;
// "deposits" {id, global_project_id, project_id, contract_id, enterprise_eid, type ("1" 期初保证金,
//   "2" 保证金, "3" 退还, "4" 补缴), amount, date, remark, attachment:[{url, name, type, size}],
//   status ("0" 待审批, "1" 审批通过, "2" 审批拒绝, "3" 已撤回), created_by, creator_name,
//   created_at, flow:[{key, name, ad_name, time, color, remark}]};
// "deduct_reasons" {id, name, description, points_penalty, deposit_deduction, freeze_days,
//   is_blacklisted};
// "warranty_deductions" {id, project_id, global_project_id, contract_id, type ("0" 分包扣款,
//   "1" 商务扣款), amount, content (the reason), item_id, description, points_penalty,
//   deposit_deduction, freeze_days, is_blacklisted, files:[...], status (as deposits), approver_uid,
//   created_by, creator_name, created_at, flow};
// "receipt_maintenances" {code, project_id, dispatch_id, type ("0" 维修, "1" 应急), content,
//   created_at, total_amount, paid_amount};
// "receipts" {id, project_id, dispatch_id, maintenance_code, global_id, contract_id, receipt_type
//   (maintenance / emergency / contract), amount, attachment:[...], remark, status (待审批, 审批通过,
//   审批拒绝, 已撤回, 已作废), created_by, creator_name, created_at, flow};
// "collections" {id, project_id, contract_id, contract_name, payment_name, plan_amount, status (待收款, 已收款,
//   已撤回), cashier, files:[...], remark, actual_amount, receive_date, created_by, creator_name,
//   created_at, flow}.
// Ids are numbers counted up per collection.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class DepositHandlers {
    private static final String PENDING = "0";
    private static final String PASSED = "1";
    private static final String REFUSED = "2";
    private static final String WITHDRAWN = "3";

    private DepositHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        registerDeposits(h, store);
        registerDeductions(h, store);
        registerReceipts(h, store);
        registerCollections(h, store);
    }

    // ---- security deposits ----

    private static void registerDeposits(Map<String, Handler> h, Store store) {
        // global_project_id, optional status, page, perpage -> {items:[deposit, ...], total},
        // newest first
        h.put("V3Tj.Deposit.List", r -> {
            String globalId = r.require("global_project_id");
            String status = r.field("status");
            List<JsonObject> found = store.where("deposits", d -> Store.str(d, "global_project_id").equals(globalId)
                    && (status.isEmpty() || Store.str(d, "status").equals(status)));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : found) {
                rows.add(depositView(store, d));
            }
            return page(r, newestFirst(rows));
        });

        // global_id -> {button: "" (nothing to pay) / gray (all paid or awaiting approval) / normal
        // (one contract to pay for) / select (several), hint}
        h.put("V3Tj.Deposit.CheckButtonStatus", r -> {
            String globalId = r.require("global_id");
            JsonObject data = new JsonObject();
            List<JsonObject> candidates = depositContracts(store, globalId);
            List<JsonObject> open = payableContracts(store, globalId);
            String button = candidates.isEmpty() ? "" : open.isEmpty() ? "gray" : open.size() == 1 ? "normal" : "select";
            data.addProperty("button", button);
            data.addProperty("hint", button.equals("gray") ? "保证金已足额缴纳或正在审批中" : "");
            return data;
        });

        // global_id -> [contract, ...] whose firm still owes a deposit and has none awaiting approval
        h.put("V3Tj.Deposit.GetCanSelectContract", r -> Store.copies(payableContracts(store, r.require("global_id"))));

        // global_id, optional contract_id (else the project's one contract to pay for) -> what the
        // deposit form shows
        h.put("V3Tj.Deposit.GetStartDepositInfo", r -> {
            JsonObject project = store.find("projects", "global_id", r.require("global_id"));
            if (project == null) {
                throw new ApiError(10004, "项目不存在");
            }
            JsonObject contract = depositContract(store, Store.str(project, "global_id"), r.field("contract_id"));
            JsonObject ent = enterprise(store, Store.str(contract, "eid"));
            JsonObject data = accountOf(store, ent);
            data.addProperty("eid", Store.str(ent, "eid"));
            data.addProperty("project_name", Store.str(project, "project_name"));
            data.addProperty("project_volume", Store.str(project, "project_volume"));
            data.addProperty("contract_id", Store.str(contract, "id"));
            data.add("account_info", payInto(store));
            return data;
        });

        // eid -> the firm's deposit account (standard, paid, deducted, refunded, current)
        h.put("V3Tj.Deposit.GetDepositDetail", r -> accountOf(store, enterprise(store, r.require("eid"))));

        // construction_eid -> the firm's account, what it must top up and where to pay it
        h.put("V3Tj.Deposit.GetReplenishReportInfo", r -> {
            JsonObject data = accountOf(store, enterprise(store, r.require("construction_eid")));
            data.add("account_info", payInto(store));
            return data;
        });

        // enterprise_eid, type (1/2 a project's deposit: project_id and optional contract_id too;
        // 4 a top-up), amount, date, optional remark, attachment (JSON array) and the start info
        // -> the new deposit's id; it awaits approval
        h.put("V3Tj.Deposit.SetDeposit", r -> {
            JsonObject ent = enterprise(store, r.require("enterprise_eid"));
            String type = r.require("type");
            if (!type.equals("1") && !type.equals("2") && !type.equals("4")) {
                throw new ApiError(10002, "缴款类型错误");
            }
            BigDecimal amount = positive(r.field("amount"));
            String date = r.field("date");
            if (date.isEmpty()) {
                throw new ApiError(10002, "请选择缴纳日期");
            }
            BigDecimal should = new BigDecimal(Store.str(accountOf(store, ent), "should_deposit_amount"));
            JsonObject d = new JsonObject();
            if (type.equals("4")) {
                if (should.signum() <= 0) {
                    throw new ApiError(10005, "当前无需补缴保证金");
                }
                if (amount.compareTo(should) > 0) {
                    throw new ApiError(10005, "本次补缴金额不能大于应补缴保证金");
                }
                d.addProperty("global_project_id", "");
                d.addProperty("project_id", "");
                d.addProperty("contract_id", "");
            } else {
                JsonObject project = store.find("projects", "project_id", r.require("project_id"));
                if (project == null) {
                    throw new ApiError(10004, "项目不存在");
                }
                String globalId = Store.str(project, "global_id");
                JsonObject contract = r.field("contract_id").isEmpty()
                        ? first(store.where("fund_contracts", c -> Store.str(c, "global_id").equals(globalId)
                            && Store.str(c, "eid").equals(Store.str(ent, "eid"))))
                        : store.find("fund_contracts", "id", r.field("contract_id"));
                if (contract == null || !Store.str(contract, "global_id").equals(globalId)) {
                    throw new ApiError(10004, "合同不存在");
                }
                if (!store.where("deposits", o -> Store.str(o, "enterprise_eid").equals(Store.str(ent, "eid"))
                        && Store.str(o, "global_project_id").equals(globalId)
                        && Store.str(o, "status").equals(PENDING)).isEmpty()) {
                    throw new ApiError(10005, "已有待审批的保证金，请勿重复提交");
                }
                if (amount.compareTo(should) > 0) {
                    throw new ApiError(10005, "本次缴纳金额不能大于应缴纳保证金");
                }
                d.addProperty("global_project_id", globalId);
                d.addProperty("project_id", Store.str(project, "project_id"));
                d.addProperty("contract_id", Store.str(contract, "id"));
            }
            d.addProperty("id", nextId(store, "deposits"));
            d.addProperty("enterprise_eid", Store.str(ent, "eid"));
            d.addProperty("type", type);
            d.addProperty("amount", money(amount));
            d.addProperty("date", date);
            d.addProperty("remark", r.field("remark"));
            d.add("attachment", files(r.field("attachment")));
            JsonObject approver = new JsonObject();
            approver.addProperty("username", "财务");
            submitted(d, r, approver);
            store.insert("deposits", d);
            TabsHandlers.closeJobs(store, "保证金", "project_id", Store.str(d, "project_id"));
            return d.get("id");
        });

        // id -> the deposit with its firm, project and contract, the firm's account, the buttons
        // (撤回, 再次提交, 删除) and the flow
        h.put("V3Tj.Deposit.Detail", r -> {
            JsonObject d = found(store, "deposits", r.require("id"), "保证金");
            JsonObject data = depositView(store, d);
            JsonObject ent = store.find("deposit_enterprises", "eid", Store.str(d, "enterprise_eid"));
            JsonObject account = accountOf(store, ent);
            for (Map.Entry<String, JsonElement> e : account.entrySet()) {
                if (!data.has(e.getKey())) {
                    data.add(e.getKey(), e.getValue());
                }
            }
            data.addProperty("eid", Store.str(d, "enterprise_eid"));
            JsonObject project = store.find("projects", "global_id", Store.str(d, "global_project_id"));
            data.addProperty("project_name", Store.str(project, "project_name"));
            data.add("button", buttons(r, d, PENDING, WITHDRAWN, REFUSED));
            return data;
        });

        h.put("V3Tj.Deposit.Revocation", r -> withdraw(r, found(store, "deposits", r.require("id"), "保证金"), PENDING, WITHDRAWN));
        h.put("V3Tj.Deposit.Delete", r -> delete(r, store, "deposits", WITHDRAWN, REFUSED));
    }

    /** The project's contracts whose firm keeps a deposit account. */
    private static List<JsonObject> depositContracts(Store store, String globalId) {
        return store.where("fund_contracts", c -> Store.str(c, "global_id").equals(globalId)
                && store.find("deposit_enterprises", "eid", Store.str(c, "eid")) != null);
    }

    /** Those whose firm still owes a deposit and has none awaiting approval on the project. */
    private static List<JsonObject> payableContracts(Store store, String globalId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : depositContracts(store, globalId)) {
            JsonObject ent = store.find("deposit_enterprises", "eid", Store.str(c, "eid"));
            boolean owes = new BigDecimal(Store.str(accountOf(store, ent), "should_deposit_amount")).signum() > 0;
            boolean pending = !store.where("deposits", d -> Store.str(d, "enterprise_eid").equals(Store.str(c, "eid"))
                    && Store.str(d, "global_project_id").equals(globalId) && Store.str(d, "status").equals(PENDING)).isEmpty();
            if (owes && !pending) {
                out.add(c);
            }
        }
        return out;
    }

    private static JsonObject depositContract(Store store, String globalId, String contractId) throws ApiError {
        if (!contractId.isEmpty()) {
            JsonObject c = store.find("fund_contracts", "id", contractId);
            if (c == null || !Store.str(c, "global_id").equals(globalId)) {
                throw new ApiError(10004, "合同不存在");
            }
            return c;
        }
        List<JsonObject> open = payableContracts(store, globalId);
        if (open.isEmpty()) {
            throw new ApiError(10005, "暂无需要缴纳保证金的合同");
        }
        return open.get(0);
    }

    private static JsonObject enterprise(Store store, String eid) throws ApiError {
        JsonObject ent = store.find("deposit_enterprises", "eid", eid);
        if (ent == null) {
            throw new ApiError(10004, "企业不存在");
        }
        return ent;
    }

    /** The firm's deposit account, worked out from its approved deposits. */
    static JsonObject accountOf(Store store, JsonObject ent) {
        String eid = Store.str(ent, "eid");
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal replenished = BigDecimal.ZERO;
        BigDecimal refunded = BigDecimal.ZERO;
        for (JsonObject d : store.where("deposits", o -> Store.str(o, "enterprise_eid").equals(eid)
                && Store.str(o, "status").equals(PASSED))) {
            BigDecimal a = number(Store.str(d, "amount"));
            switch (Store.str(d, "type")) {
                case "1":
                case "2":
                    paid = paid.add(a);
                    break;
                case "3":
                    refunded = refunded.add(a);
                    break;
                case "4":
                    replenished = replenished.add(a);
                    break;
                default:
                    break;
            }
        }
        BigDecimal max = number(Store.str(ent, "max_deposit"));
        BigDecimal deducted = number(Store.str(ent, "accumulated_deduct_amount"));
        BigDecimal total = paid.add(replenished).subtract(deducted).subtract(refunded);
        JsonObject a = new JsonObject();
        a.addProperty("enterprise_name", Store.str(ent, "enterprise_name"));
        a.addProperty("mall_group_name", Store.str(ent, "mall_group_name"));
        a.addProperty("ent_level", Store.str(ent, "ent_level"));
        a.addProperty("max_deposit", money(max));
        a.addProperty("accumulated_deposited_amount", money(paid));
        a.addProperty("accumulated_deduct_amount", money(deducted));
        a.addProperty("accumulated_refund_amount", money(refunded));
        a.addProperty("accumulated_replenish_amount", money(replenished));
        a.addProperty("total", money(total));
        a.addProperty("remain_deposit_amount", money(max.subtract(paid).max(BigDecimal.ZERO)));
        a.addProperty("should_deposit_amount", money(max.subtract(total).max(BigDecimal.ZERO)));
        return a;
    }

    private static JsonObject payInto(Store store) {
        List<JsonObject> accounts = store.all("deposit_accounts");
        return accounts.isEmpty() ? new JsonObject() : accounts.get(0).deepCopy();
    }

    private static JsonObject depositView(Store store, JsonObject d) {
        JsonObject v = d.deepCopy();
        JsonObject contract = store.find("fund_contracts", "id", Store.str(d, "contract_id"));
        v.addProperty("contract_name", Store.str(contract, "contract_name"));
        JsonObject ent = store.find("deposit_enterprises", "eid", Store.str(d, "enterprise_eid"));
        v.addProperty("enterprise_name", Store.str(ent, "enterprise_name"));
        v.addProperty("mall_group_name", Store.str(ent, "mall_group_name"));
        return v;
    }

    // ---- warranty deductions ----

    private static void registerDeductions(Map<String, Handler> h, Store store) {
        // project_id, optional status and type, page, perpage -> {items:[deduction, ...], total},
        // newest first
        h.put("V3Tj.WarrantyDeposit.List", r -> {
            String projectId = r.require("project_id");
            String status = r.field("status");
            String type = r.field("type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : store.where("warranty_deductions", o -> Store.str(o, "project_id").equals(projectId)
                    && (status.isEmpty() || Store.str(o, "status").equals(status))
                    && (type.isEmpty() || Store.str(o, "type").equals(type)))) {
                rows.add(deductionView(store, d));
            }
            return page(r, newestFirst(rows));
        });

        // global_id, type (contract type: 5 品牌方, 6 分包) -> {hint}: empty when a deduction can be
        // made, else why not
        h.put("V3Tj.WarrantyDeposit.ButtonGray", r -> {
            String globalId = r.require("global_id");
            String type = r.require("type");
            List<JsonObject> contracts = store.where("fund_contracts", c -> Store.str(c, "global_id").equals(globalId)
                    && Store.str(c, "contract_type").equals(type));
            String hint = "";
            if (contracts.isEmpty()) {
                hint = type.equals("5") ? "当前项目暂无品牌方合同" : "当前项目暂无分包合同";
            } else if (contracts.stream().allMatch(c -> warrantyLeft(store, c).signum() <= 0)) {
                hint = "合同质保金已扣完";
            }
            JsonObject data = new JsonObject();
            data.addProperty("hint", hint);
            return data;
        });

        // project_id, contract_type -> [contract, ...] with total_amount the warranty money left
        h.put("V3Tj.WarrantyDeposit.GetContractList", r -> {
            String projectId = r.require("project_id");
            String type = r.field("contract_type");
            JsonArray out = new JsonArray();
            for (JsonObject c : store.where("fund_contracts", o -> Store.str(o, "project_id").equals(projectId)
                    && (type.isEmpty() || Store.str(o, "contract_type").equals(type)))) {
                JsonObject v = c.deepCopy();
                v.addProperty("total_amount", money(warrantyLeft(store, c)));
                out.add(v);
            }
            return out;
        });

        // (no fields) -> [reason, ...]
        h.put("V3Tj.WarrantyDeposit.GetItem", r -> Store.copies(store.all("deduct_reasons")));

        // project_id, contract_id, amount, content (商务扣款, on a 品牌方 contract) or item_id and
        // description (分包扣款, on a 分包 contract), optional files -> the new deduction's id; it
        // awaits the project's approver
        h.put("V3Tj.WarrantyDeposit.SetDeduct", r -> {
            String projectId = r.require("project_id");
            if (r.field("contract_id").isEmpty()) {
                throw new ApiError(10002, "请选择合同");
            }
            JsonObject contract = store.find("fund_contracts", "id", r.field("contract_id"));
            if (contract == null || !Store.str(contract, "project_id").equals(projectId)) {
                throw new ApiError(10004, "合同不存在");
            }
            BigDecimal amount = positive(r.field("amount"));
            if (amount.compareTo(warrantyLeft(store, contract)) > 0) {
                throw new ApiError(10005, "扣减金额已超出质保金金额");
            }
            JsonObject d = new JsonObject();
            d.addProperty("id", nextId(store, "warranty_deductions"));
            d.addProperty("project_id", projectId);
            d.addProperty("global_project_id", Store.str(contract, "global_id"));
            d.addProperty("contract_id", Store.str(contract, "id"));
            d.addProperty("amount", money(amount));
            if (Store.str(contract, "contract_type").equals("5")) {
                if (r.field("content").isEmpty()) {
                    throw new ApiError(10002, "请输入扣款原因");
                }
                d.addProperty("type", "1");
                d.addProperty("content", r.field("content"));
            } else {
                JsonObject reason = store.find("deduct_reasons", "id", r.field("item_id"));
                if (reason == null) {
                    throw new ApiError(10002, "请选择扣款原因");
                }
                d.addProperty("type", "0");
                d.addProperty("item_id", Store.str(reason, "id"));
                d.addProperty("content", Store.str(reason, "name"));
                d.addProperty("description", r.field("description"));
                for (String f : new String[]{"points_penalty", "deposit_deduction", "freeze_days", "is_blacklisted"}) {
                    d.addProperty(f, Store.str(reason, f));
                }
            }
            d.add("files", files(r.field("files")));
            JsonObject project = store.find("projects", "global_id", Store.str(contract, "global_id"));
            JsonObject approver = project == null || !project.has("fund_approver") ? new JsonObject()
                    : project.getAsJsonObject("fund_approver");
            d.addProperty("approver_uid", Store.str(approver, "uid"));
            submitted(d, r, approver);
            store.insert("warranty_deductions", d);
            return d.get("id");
        });

        // id -> the deduction with its contract (flag "1" when the contract is gone), the buttons
        // (撤回, 再次提交, 删除, 审批) and the flow
        h.put("V3Tj.WarrantyDeposit.Detail", r -> {
            JsonObject d = found(store, "warranty_deductions", r.require("id"), "扣款");
            JsonObject data = deductionView(store, d);
            JsonObject contract = store.find("fund_contracts", "id", Store.str(d, "contract_id"));
            data.addProperty("flag", contract == null ? "1" : "0");
            if (contract != null) {
                JsonObject c = contract.deepCopy();
                c.addProperty("total_amount", money(warrantyLeft(store, contract)));
                data.add("contract", c);
            }
            JsonObject button = buttons(r, d, PENDING, WITHDRAWN, REFUSED);
            button.addProperty("审批", String.valueOf(Store.str(d, "status").equals(PENDING)
                    && Store.str(d, "approver_uid").equals(Store.str(r.account(), "uid"))));
            data.add("button", button);
            return data;
        });

        // id, status (1 pass, 2 refuse), remark (needed to refuse) -> the deduction is decided by
        // its approver
        h.put("V3Tj.WarrantyDeposit.Approve", r -> {
            JsonObject d = found(store, "warranty_deductions", r.require("id"), "扣款");
            String status = r.require("status");
            if (!status.equals(PASSED) && !status.equals(REFUSED)) {
                throw new ApiError(10002, "审批结果错误");
            }
            if (!Store.str(d, "status").equals(PENDING)) {
                throw new ApiError(10005, "当前状态不可审批");
            }
            if (!Store.str(d, "approver_uid").equals(Store.str(r.account(), "uid"))) {
                throw new ApiError(10005, "您不是当前审批人");
            }
            if (status.equals(REFUSED) && r.field("remark").isEmpty()) {
                throw new ApiError(10002, "请输入审批意见");
            }
            d.addProperty("status", status);
            JsonArray flow = d.getAsJsonArray("flow");
            JsonObject step = flow.get(flow.size() - 1).getAsJsonObject();
            step.addProperty("name", Store.str(r.account(), "username"));
            step.addProperty("time", now());
            step.addProperty("color", status.equals(PASSED) ? "green" : "red");
            step.addProperty("remark", r.field("remark"));
            return null;
        });

        h.put("V3Tj.WarrantyDeposit.Withdraw",
                r -> withdraw(r, found(store, "warranty_deductions", r.require("id"), "扣款"), PENDING, WITHDRAWN));
        h.put("V3Tj.WarrantyDeposit.Delete", r -> delete(r, store, "warranty_deductions", WITHDRAWN, REFUSED));
    }

    /** The contract's warranty money not yet deducted (deductions awaiting approval count). */
    private static BigDecimal warrantyLeft(Store store, JsonObject contract) {
        BigDecimal left = number(Store.str(contract, "warranty_amount"));
        for (JsonObject d : store.where("warranty_deductions", o -> Store.str(o, "contract_id").equals(Store.str(contract, "id"))
                && (Store.str(o, "status").equals(PENDING) || Store.str(o, "status").equals(PASSED)))) {
            left = left.subtract(number(Store.str(d, "amount")));
        }
        return left.max(BigDecimal.ZERO);
    }

    private static JsonObject deductionView(Store store, JsonObject d) {
        JsonObject v = d.deepCopy();
        JsonObject contract = store.find("fund_contracts", "id", Store.str(d, "contract_id"));
        v.addProperty("contract_name", Store.str(contract, "contract_name"));
        v.addProperty("company_name", Store.str(contract, "company_name"));
        return v;
    }

    // ---- invoices ----

    private static void registerReceipts(Map<String, Handler> h, Store store) {
        // code (a maintenance order's) -> the order with what it cost, what was paid and what
        // invoices came in
        h.put("V3Tj.Receipt.UploadInfo", r -> {
            JsonObject m = store.find("receipt_maintenances", "code", r.require("code"));
            if (m == null) {
                throw new ApiError(10004, "维修单不存在");
            }
            JsonObject data = m.deepCopy();
            data.addProperty("accumulated_receipted_amount", money(receipted(store, Store.str(m, "dispatch_id"))));
            return data;
        });

        // project_id, dispatch_id (a maintenance order's; "" for a contract's invoice), status,
        // receipt_type, amount, optional attachment (JSON array), remark, contract_id, global_id,
        // id (an invoice to submit again) -> the invoice's id
        h.put("V3Tj.Receipt.SetReceipt", r -> {
            String projectId = r.require("project_id");
            BigDecimal amount = positive(r.field("amount"));
            String receiptType = r.require("receipt_type");
            String id = r.field("id");
            JsonObject rec = id.isEmpty() ? null : found(store, "receipts", id, "发票");
            if (rec != null && (!mine(r, rec) || !(Store.str(rec, "status").equals("已撤回")
                    || Store.str(rec, "status").equals("审批拒绝")))) {
                throw new ApiError(10005, "当前发票不可再次提交");
            }
            JsonObject fresh = new JsonObject();
            if (receiptType.equals("maintenance") || receiptType.equals("emergency")) {
                JsonObject m = store.find("receipt_maintenances", "dispatch_id", r.require("dispatch_id"));
                if (m == null) {
                    throw new ApiError(10004, "维修单不存在");
                }
                BigDecimal left = number(Store.str(m, "total_amount")).subtract(receipted(store, Store.str(m, "dispatch_id")));
                if (amount.compareTo(left) > 0) {
                    throw new ApiError(10005, "本次发票金额不能大于剩余发票金额");
                }
                if (files(r.field("attachment")).isEmpty()) {
                    throw new ApiError(10002, "请上传发票图片");
                }
                fresh.addProperty("dispatch_id", Store.str(m, "dispatch_id"));
                fresh.addProperty("maintenance_code", Store.str(m, "code"));
            } else {
                JsonObject contract = store.find("fund_contracts", "id", r.field("contract_id"));
                if (contract == null) {
                    throw new ApiError(10004, "合同不存在");
                }
                fresh.addProperty("contract_id", Store.str(contract, "id"));
                fresh.addProperty("global_id", Store.str(contract, "global_id"));
            }
            if (rec == null) {
                rec = fresh;
                rec.addProperty("id", nextId(store, "receipts"));
                store.insert("receipts", rec);
            }
            rec.addProperty("project_id", projectId);
            rec.addProperty("receipt_type", receiptType);
            rec.addProperty("amount", money(amount));
            rec.add("attachment", files(r.field("attachment")));
            rec.addProperty("remark", r.field("remark"));
            JsonObject approver = new JsonObject();
            approver.addProperty("username", "财务");
            submitted(rec, r, approver);
            rec.addProperty("status", r.field("status").isEmpty() ? "待审批" : r.field("status"));
            return rec.get("id");
        });

        // project_id -> [the project's contract invoices, each with its contract's name, code and
        // type], newest first (V3Tj.Receipt.List: a name chosen here, the app names no service for
        // the 发票管理 list; maintenance and emergency invoices belong to their orders)
        h.put("V3Tj.Receipt.List", r -> {
            String projectId = r.require("project_id");
            List<JsonObject> rows = store.where("receipts", o -> Store.str(o, "project_id").equals(projectId)
                    && Store.str(o, "receipt_type").equals("contract"));
            rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "created_at")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject rec : rows) {
                JsonObject v = rec.deepCopy();
                JsonObject contract = store.find("fund_contracts", "id", Store.str(rec, "contract_id"));
                v.addProperty("contract_name", Store.str(contract, "contract_name"));
                v.addProperty("contract_code", Store.str(contract, "contract_code"));
                v.addProperty("type_name", Store.str(contract, "type_name"));
                out.add(v);
            }
            return out;
        });

        // id -> the invoice with its maintenance order or contract, the buttons and the flow
        h.put("V3Tj.Receipt.Detail", r -> {
            JsonObject rec = found(store, "receipts", r.require("id"), "发票");
            JsonObject data = rec.deepCopy();
            JsonObject m = store.find("receipt_maintenances", "code", Store.str(rec, "maintenance_code"));
            if (m != null) {
                data.add("maintenance", m.deepCopy());
            }
            JsonObject contract = store.find("fund_contracts", "id", Store.str(rec, "contract_id"));
            data.addProperty("contract_name", Store.str(contract, "contract_name"));
            data.addProperty("contract_code", Store.str(contract, "contract_code"));
            data.addProperty("global_project_id", Store.str(rec, "global_id"));
            data.add("button", buttons(r, rec, "待审批", "已撤回", "审批拒绝"));
            return data;
        });

        h.put("V3Tj.Receipt.Withdraw", r -> withdraw(r, found(store, "receipts", r.require("id"), "发票"), "待审批", "已撤回"));
        h.put("V3Tj.Receipt.Delete", r -> delete(r, store, "receipts", "已撤回", "审批拒绝"));
    }

    /** The invoices of a maintenance order that count (awaiting approval or approved). */
    private static BigDecimal receipted(Store store, String dispatchId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject rec : store.where("receipts", o -> Store.str(o, "dispatch_id").equals(dispatchId)
                && (Store.str(o, "status").equals("待审批") || Store.str(o, "status").equals("审批通过")))) {
            sum = sum.add(number(Store.str(rec, "amount")));
        }
        return sum;
    }

    // ---- collections ----

    private static void registerCollections(Map<String, Handler> h, Store store) {
        // project_id -> [the project's collections], newest first (V3Tj.Finance.List: a name chosen
        // here, the app names no service for the project page's list of collections)
        h.put("V3Tj.Finance.List", r -> {
            String projectId = r.require("project_id");
            List<JsonObject> rows = store.where("collections", c -> Store.str(c, "project_id").equals(projectId));
            rows.sort(Comparator.comparing((JsonObject c) -> Store.str(c, "created_at")).reversed());
            return Store.copies(rows);
        });

        // id -> the collection, the buttons and the flow
        h.put("V3Tj.Finance.Detail", r -> {
            JsonObject c = found(store, "collections", r.require("id"), "收款");
            JsonObject data = c.deepCopy();
            data.add("button", buttons(r, c, "待收款", "已撤回", "已撤回"));
            return data;
        });

        // project_id, payment_name, plan_amount, optional contract_id (one of the project's), files
        // (the vouchers, JSON array), remark and id (a withdrawn collection to submit again) -> the
        // collection's id; it awaits the project's cashier
        h.put("V3Tj.Finance.Set", r -> {
            JsonObject project = store.find("projects", "project_id", r.require("project_id"));
            if (project == null) {
                throw new ApiError(10004, "项目不存在");
            }
            String name = r.field("payment_name");
            if (name.isEmpty()) {
                throw new ApiError(10002, "请输入收款名称");
            }
            BigDecimal amount = positive(r.field("plan_amount"));
            JsonObject contract = r.field("contract_id").isEmpty() ? null : store.find("fund_contracts", "id", r.field("contract_id"));
            if (!r.field("contract_id").isEmpty() && (contract == null
                    || !Store.str(contract, "project_id").equals(Store.str(project, "project_id")))) {
                throw new ApiError(10004, "合同不存在");
            }
            String id = r.field("id");
            JsonObject c;
            if (id.isEmpty()) {
                c = new JsonObject();
                c.addProperty("id", nextId(store, "collections"));
                c.addProperty("project_id", Store.str(project, "project_id"));
                store.insert("collections", c);
            } else {
                c = found(store, "collections", id, "收款");
                if (!mine(r, c) || !Store.str(c, "status").equals("已撤回")) {
                    throw new ApiError(10005, "当前收款不可再次提交");
                }
            }
            JsonObject cashier = project.has("fund_approver") ? project.getAsJsonObject("fund_approver") : new JsonObject();
            c.addProperty("payment_name", name);
            c.addProperty("plan_amount", money(amount));
            c.addProperty("remark", r.field("remark"));
            if (contract != null) {
                c.addProperty("contract_id", Store.str(contract, "id"));
                c.addProperty("contract_name", Store.str(contract, "contract_name"));
            }
            c.add("files", files(r.field("files")));
            c.addProperty("cashier", Store.str(cashier, "username"));
            submitted(c, r, cashier);
            c.addProperty("status", "待收款");
            return c.get("id");
        });

        h.put("V3Tj.Finance.Withdraw", r -> withdraw(r, found(store, "collections", r.require("id"), "收款"), "待收款", "已撤回"));
        h.put("V3Tj.Finance.Delete", r -> delete(r, store, "collections", "已撤回", "已撤回"));
    }

    // ---- shared ----

    /** Marks the record as submitted now by the caller: awaiting approval, with a new flow. */
    static void submitted(JsonObject rec, Request r, JsonObject approver) {
        String time = now();
        rec.addProperty("status", PENDING);
        rec.addProperty("created_by", Store.str(r.account(), "uid"));
        rec.addProperty("creator_name", Store.str(r.account(), "username"));
        rec.addProperty("created_at", time);
        JsonArray flow = new JsonArray();
        flow.add(step("发起人", Store.str(r.account(), "username"), "", time, "green"));
        flow.add(step("审批人", Store.str(approver, "username"), Store.str(approver, "group_name"), "", "blue"));
        rec.add("flow", flow);
    }

    private static JsonObject step(String key, String name, String role, String time, String color) {
        JsonObject s = new JsonObject();
        s.addProperty("key", key);
        s.addProperty("name", name);
        s.addProperty("ad_name", role);
        s.addProperty("time", time);
        s.addProperty("color", color);
        s.addProperty("remark", "");
        return s;
    }

    /** What the caller may do with the record: withdraw it while pending, resubmit or delete it after. */
    private static JsonObject buttons(Request r, JsonObject rec, String pending, String withdrawn, String refused) {
        String status = Store.str(rec, "status");
        boolean mine = mine(r, rec);
        boolean closed = status.equals(withdrawn) || status.equals(refused);
        JsonObject b = new JsonObject();
        b.addProperty("撤回", String.valueOf(mine && status.equals(pending)));
        b.addProperty("再次提交", String.valueOf(mine && closed));
        b.addProperty("删除", String.valueOf(mine && closed));
        return b;
    }

    private static boolean mine(Request r, JsonObject rec) {
        return Store.str(rec, "created_by").equals(Store.str(r.account(), "uid"));
    }

    private static JsonElement withdraw(Request r, JsonObject rec, String pending, String withdrawn) throws ApiError {
        if (!mine(r, rec) || !Store.str(rec, "status").equals(pending)) {
            throw new ApiError(10005, "当前状态不可撤回");
        }
        rec.addProperty("status", withdrawn);
        rec.getAsJsonArray("flow").add(step("撤回", Store.str(r.account(), "username"), "", now(), "red"));
        return null;
    }

    private static JsonElement delete(Request r, Store store, String collection, String withdrawn, String refused) throws ApiError {
        JsonObject rec = found(store, collection, r.require("id"), "记录");
        String status = Store.str(rec, "status");
        if (!mine(r, rec) || !(status.equals(withdrawn) || status.equals(refused))) {
            throw new ApiError(10005, "当前状态不可删除");
        }
        store.all(collection).remove(rec);
        return null;
    }

    private static JsonObject found(Store store, String collection, String id, String what) throws ApiError {
        JsonObject rec = store.find(collection, "id", id);
        if (rec == null) {
            throw new ApiError(10004, what + "不存在");
        }
        return rec;
    }

    /** The rows of the asked page (page from 1, perpage rows; all rows without perpage). */
    static JsonObject page(Request r, List<JsonObject> rows) {
        int perpage = r.field("perpage").isEmpty() ? Math.max(rows.size(), 1) : Math.max(Integer.parseInt(r.field("perpage")), 1);
        int page = r.field("page").isEmpty() ? 1 : Math.max(Integer.parseInt(r.field("page")), 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perpage; i < Math.min(rows.size(), page * perpage); i++) {
            items.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("total", rows.size());
        return data;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "created_at"))
                .thenComparing(o -> number(Store.str(o, "id"))).reversed());
        return rows;
    }

    private static JsonObject first(List<JsonObject> records) {
        return records.isEmpty() ? null : records.get(0);
    }

    static String nextId(Store store, String collection) {
        BigDecimal max = BigDecimal.ZERO;
        for (JsonObject o : store.all(collection)) {
            max = max.max(number(Store.str(o, "id")));
        }
        return max.add(BigDecimal.ONE).toPlainString();
    }

    /** The files sent as a JSON array; an empty array for none or text that is no array. */
    private static JsonArray files(String json) {
        try {
            JsonElement e = json.isEmpty() ? null : JsonParser.parseString(json);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static BigDecimal positive(String amount) throws ApiError {
        BigDecimal a = number(amount);
        if (a.signum() <= 0) {
            throw new ApiError(10002, "请输入大于0元的金额");
        }
        return a;
    }

    static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
