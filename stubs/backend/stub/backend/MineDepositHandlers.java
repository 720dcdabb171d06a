// Stand-in for the app's backend (tests and the start command): the signed-in user's own security
// deposit (我的保证金) — the firm's account, its records, refund applications (退保证金) and their
// withdrawal — kept in DepositHandlers' collections:
// "workers" {uid, eid, ...} (as EnterpriseHandlers) — the firm an account works for;
// "deposit_enterprises" (as DepositHandlers) may also hold mall_group ("6" 应急维保队) and
//   last_settled_at (yyyy-MM-dd, when the firm's last project settlement was confirmed: a refund may
//   be asked for six months after it);
// "deposits" (as DepositHandlers): a refund is a record of type "3" whose status is "0" 待审批,
//   "4" 待退款 (approved, not paid yet), "1" 已退款 (the account counts it as refunded), "2" 审批拒绝
//   or "3" 已撤回; it is withdrawn through DepositHandlers' V3Tj.Deposit.Revocation;
// "deposit_deduct_records" {id, eid, amount, reason, created_at} — the deductions that make up the
//   firm's accumulated_deduct_amount.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class MineDepositHandlers {
    private MineDepositHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // (no fields) -> {eid, mall_group, ent_level, total ("" while the firm has paid nothing),
        // status (the latest refund's state, "" for none)}
        h.put("V3Tj.Deposit.MyRefundList", r -> {
            JsonObject ent = myFirm(store, r);
            JsonObject data = new JsonObject();
            data.addProperty("eid", Store.str(ent, "eid"));
            data.addProperty("mall_group", Store.str(ent, "mall_group"));
            data.addProperty("ent_level", Store.str(ent, "ent_level"));
            data.addProperty("total", ent != null && hasPaid(store, ent) ? Store.str(DepositHandlers.accountOf(store, ent), "total") : "");
            JsonObject latest = latestRefund(store, ent);
            String status = Store.str(latest, "status");
            data.addProperty("status", status.equals("0") ? "退款审批中" : status.equals("4") ? "待退款" : status.equals("1") ? "已退款" : "");
            return data;
        });

        // construction_eid -> {button: hide (nothing paid yet) / gray / normal, hint: why not}
        h.put("V3Tj.Deposit.CheckReplenishButtonStatus", r -> {
            JsonObject ent = store.find("deposit_enterprises", "eid", r.field("construction_eid"));
            String button = "normal";
            String hint = "";
            if (ent == null || !hasPaid(store, ent)) {
                button = "hide";
            } else if (refundOpen(store, ent)) {
                hint = "退保证金申请处理中，暂不能补缴";
            } else if (!store.where("deposits", d -> Store.str(d, "enterprise_eid").equals(Store.str(ent, "eid"))
                    && Store.str(d, "type").equals("4") && Store.str(d, "status").equals("0")).isEmpty()) {
                hint = "补缴保证金正在审批中";
            } else if (DepositHandlers.number(Store.str(DepositHandlers.accountOf(store, ent), "should_deposit_amount")).signum() <= 0) {
                hint = "保证金已足额，无需补缴";
            }
            JsonObject data = new JsonObject();
            data.addProperty("button", hint.isEmpty() ? button : "gray");
            data.addProperty("hint", hint);
            return data;
        });

        // optional id (a firm's eid, else the user's own firm), type (record types, comma-separated:
        // 1 缴纳, 2 退款, 3 扣除, 4 补缴), page, perpage -> {items, total, auth:{button, hint}} newest first
        h.put("V3Tj.Deposit.RecordsList", r -> {
            JsonObject ent = r.field("id").isEmpty() ? myFirm(store, r) : store.find("deposit_enterprises", "eid", r.field("id"));
            List<String> types = r.field("type").isEmpty() ? Arrays.asList("1", "2", "3", "4") : Arrays.asList(r.field("type").split(","));
            List<JsonObject> rows = new ArrayList<>();
            JsonObject auth = new JsonObject();
            if (ent != null) {
                String eid = Store.str(ent, "eid");
                for (JsonObject d : store.where("deposits", o -> Store.str(o, "enterprise_eid").equals(eid))) {
                    JsonObject row = record(store, d);
                    if (row != null && types.contains(Store.str(row, "type"))) {
                        rows.add(row);
                    }
                }
                if (types.contains("3")) {
                    for (JsonObject x : store.where("deposit_deduct_records", o -> Store.str(o, "eid").equals(eid))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", Store.str(x, "id"));
                        row.addProperty("type", "3");
                        row.addProperty("remark_name", "扣除保证金：" + Store.str(x, "reason"));
                        row.addProperty("amount", Store.str(x, "amount"));
                        row.addProperty("status", "");
                        row.addProperty("ctime", Store.str(x, "created_at"));
                        row.addProperty("created_at", Store.str(x, "created_at"));
                        rows.add(row);
                    }
                }
                String hint = refundHint(store, ent);
                auth.addProperty("button", !hasPaid(store, ent) ? "hide" : hint.isEmpty() ? "normal" : "gray");
                auth.addProperty("hint", hint);
            } else {
                auth.addProperty("button", "hide");
                auth.addProperty("hint", "");
            }
            JsonObject data = DepositHandlers.page(r, DepositHandlers.newestFirst(rows));
            data.add("auth", auth);
            return data;
        });

        // (no fields) -> what the refund form shows: {eid, enterprise_name, ent_level, amount (all
        // the deposit held)}
        h.put("V3Tj.Deposit.GetStratRefundInfo", r -> {
            JsonObject ent = refundable(store, r);
            JsonObject data = new JsonObject();
            data.addProperty("eid", Store.str(ent, "eid"));
            data.addProperty("enterprise_name", Store.str(ent, "enterprise_name"));
            data.addProperty("ent_level", Store.str(ent, "ent_level"));
            data.addProperty("amount", Store.str(DepositHandlers.accountOf(store, ent), "total"));
            return data;
        });

        // (no fields) -> the new refund's id: all the deposit held, awaiting approval
        h.put("V3Tj.Deposit.ApplyRefund", r -> {
            JsonObject ent = refundable(store, r);
            JsonObject d = new JsonObject();
            d.addProperty("id", DepositHandlers.nextId(store, "deposits"));
            d.addProperty("global_project_id", "");
            d.addProperty("project_id", "");
            d.addProperty("contract_id", "");
            d.addProperty("enterprise_eid", Store.str(ent, "eid"));
            d.addProperty("type", "3");
            d.addProperty("amount", Store.str(DepositHandlers.accountOf(store, ent), "total"));
            d.addProperty("date", LocalDate.now().toString());
            d.addProperty("remark", "");
            d.add("attachment", new JsonArray());
            JsonObject approver = new JsonObject();
            approver.addProperty("username", "财务");
            DepositHandlers.submitted(d, r, approver);
            store.insert("deposits", d);
            return d.get("id");
        });

        // A refund's details (other deposits keep DepositHandlers' answer): the record with its
        // firm, its state as text, the buttons (撤回 while awaiting approval, 再次申请 after it was
        // withdrawn or refused while a refund may be asked for) and the flow.
        Handler depositDetail = h.get("V3Tj.Deposit.Detail");
        h.put("V3Tj.Deposit.Detail", r -> {
            JsonObject d = store.find("deposits", "id", r.require("id"));
            if (d == null || !Store.str(d, "type").equals("3")) {
                return depositDetail.handle(r);
            }
            JsonObject ent = store.find("deposit_enterprises", "eid", Store.str(d, "enterprise_eid"));
            JsonObject data = d.deepCopy();
            data.addProperty("eid", Store.str(ent, "eid"));
            data.addProperty("enterprise_name", Store.str(ent, "enterprise_name"));
            data.addProperty("ent_level", Store.str(ent, "ent_level"));
            String status = Store.str(d, "status");
            data.addProperty("status", refundState(status));
            boolean mine = Store.str(d, "created_by").equals(Store.str(r.account(), "uid"));
            JsonObject button = new JsonObject();
            button.addProperty("撤回", String.valueOf(mine && status.equals("0")));
            button.addProperty("再次申请", String.valueOf(mine && (status.equals("2") || status.equals("3"))
                    && ent != null && refundHint(store, ent).isEmpty()));
            data.add("button", button);
            return data;
        });
    }

    /** The signed-in user's firm's deposit account, or null. */
    private static JsonObject myFirm(Store store, Request r) {
        JsonObject member = store.find("workers", "uid", Store.str(r.account(), "uid"));
        return member == null ? null : store.find("deposit_enterprises", "eid", Store.str(member, "eid"));
    }

    /** Whether an approved payment (a project's deposit or a top-up) ever came in. */
    private static boolean hasPaid(Store store, JsonObject ent) {
        return !store.where("deposits", d -> Store.str(d, "enterprise_eid").equals(Store.str(ent, "eid"))
                && !Store.str(d, "type").equals("3") && Store.str(d, "status").equals("1")).isEmpty();
    }

    private static List<JsonObject> refunds(Store store, JsonObject ent) {
        return store.where("deposits", d -> ent != null && Store.str(d, "enterprise_eid").equals(Store.str(ent, "eid"))
                && Store.str(d, "type").equals("3"));
    }

    private static JsonObject latestRefund(Store store, JsonObject ent) {
        List<JsonObject> all = DepositHandlers.newestFirst(refunds(store, ent));
        return all.isEmpty() ? null : all.get(0);
    }

    /** A refund awaiting approval or payment. */
    private static boolean refundOpen(Store store, JsonObject ent) {
        return refunds(store, ent).stream().anyMatch(d -> Store.str(d, "status").equals("0") || Store.str(d, "status").equals("4"));
    }

    /** Why the firm may not ask for its deposit back now ("" when it may). */
    private static String refundHint(Store store, JsonObject ent) {
        if (!hasPaid(store, ent)) {
            return "暂未缴纳保证金";
        }
        if (refundOpen(store, ent)) {
            return "退保证金申请处理中，请勿重复申请";
        }
        if (DepositHandlers.number(Store.str(DepositHandlers.accountOf(store, ent), "total")).signum() <= 0) {
            return "暂无可退还的保证金";
        }
        String settled = Store.str(ent, "last_settled_at");
        if (!settled.isEmpty()) {
            try {
                if (LocalDate.now().isBefore(LocalDate.parse(settled).plusMonths(6))) {
                    return "最后一个项目结算确认通过6个月，可申请退保证金";
                }
            } catch (DateTimeParseException ignored) {
                // a date that does not parse sets no limit
            }
        }
        return "";
    }

    /** The user's firm, when it may ask for its deposit back; else the reason as an error. */
    private static JsonObject refundable(Store store, Request r) throws ApiError {
        JsonObject ent = myFirm(store, r);
        if (ent == null) {
            throw new ApiError(10004, "未找到您的企业");
        }
        String hint = refundHint(store, ent);
        if (!hint.isEmpty()) {
            throw new ApiError(10005, hint);
        }
        return ent;
    }

    private static String refundState(String status) {
        switch (status) {
            case "0":
                return "待审批";
            case "4":
                return "待退款";
            case "1":
                return "已退款";
            case "2":
                return "审批拒绝";
            case "3":
                return "已撤回";
            default:
                return status;
        }
    }

    /**
     * A deposit as a row of the records list: type 1 (an approved project deposit), 2 (a refund:
     * status 0 待审批, 1 待退款, 2 审批拒绝, 3 已退款, -1 已撤回) or 4 (a top-up: 0, 1 审批通过, 2, -1);
     * null for a project deposit not approved.
     */
    private static JsonObject record(Store store, JsonObject d) {
        String type = Store.str(d, "type");
        String status = Store.str(d, "status");
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.str(d, "id"));
        row.addProperty("amount", Store.str(d, "amount"));
        row.addProperty("ctime", Store.str(d, "created_at"));
        row.addProperty("created_at", Store.str(d, "created_at"));
        switch (type) {
            case "1":
            case "2":
                if (!status.equals("1")) {
                    return null;
                }
                JsonObject project = store.find("projects", "global_id", Store.str(d, "global_project_id"));
                row.addProperty("type", "1");
                row.addProperty("remark_name", "缴纳保证金" + (project == null ? "" : "：" + Store.str(project, "project_name")));
                row.addProperty("status", status);
                break;
            case "3":
                row.addProperty("type", "2");
                row.addProperty("remark_name", "申请退保证金");
                row.addProperty("apply_refund_amount", Store.str(d, "amount"));
                row.addProperty("status", status.equals("4") ? "1" : status.equals("1") ? "3" : status.equals("3") ? "-1" : status);
                break;
            case "4":
                row.addProperty("type", "4");
                row.addProperty("remark_name", "补缴保证金");
                row.addProperty("status", status.equals("3") ? "-1" : status);
                break;
            default:
                return null;
        }
        return row;
    }
}
