// Stand-in for the app's backend (tests and the start command): process acceptance (工序验收) and
// repairs (维修).
// Collection "check_accept_bills" {main_id, project_id, mall_group, name, type, status ("1" 待申请,
// "2" 待验收, "3" 整改中, "4" 合格, "6" 待核实), remark, remind_info, gantt_can_apply,
// gantt_can_apply_msg, applicant_uid, acceptor_uid, items:[part {type "部", name, is_key, children}
// or term {id, name, description, status (as the bill's, "5" 不涉及, "7" 整改中 after a failed check),
// has_site_image, has_standard_image, hint, report_file, ...}], flow:[{role, name, time, color}]}.
// Collection "project_contracts" {id, project_id, contract_name, contract_code, type_name, status}.
// Collection "maintenances" {id, global_id, contract_id, contract_name, content, files (JSON text),
// created_user, created_at}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ProcessRepairHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ProcessRepairHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // project_id, main_id, mall_group -> {base (with the caller's button and the term counts), items, flow}
        h.put("V3Tj.CheckAcceptBills.Detail", r -> {
            JsonObject bill = bill(store, r);
            String uid = uid(r);
            String status = Store.str(bill, "status");
            boolean applicant = Store.str(bill, "applicant_uid").equals(uid);
            boolean acceptor = Store.str(bill, "acceptor_uid").equals(uid);
            String button = status.equals("1") && applicant ? "APPLY"
                    : status.equals("2") && acceptor ? "ACCEPT"
                    : status.equals("2") && applicant ? "RECALL"
                    : status.equals("6") && acceptor ? "CHECK" : "";
            JsonObject base = new JsonObject();
            for (String f : new String[]{"name", "type", "status", "remark", "remind_info", "gantt_can_apply", "gantt_can_apply_msg"}) {
                base.addProperty(f, Store.str(bill, f));
            }
            base.addProperty("button", button);
            List<JsonObject> terms = terms(bill.getAsJsonArray("items"));
            base.addProperty("total", String.valueOf(terms.size()));
            base.addProperty("qualified_total", String.valueOf(terms.stream().filter(t -> Store.str(t, "status").equals("4")).count()));
            base.addProperty("unqualified_total", String.valueOf(terms.stream()
                    .filter(t -> Store.str(t, "status").equals("3") || Store.str(t, "status").equals("7")).count()));
            JsonObject data = new JsonObject();
            data.add("base", base);
            data.add("items", bill.get("items").deepCopy());
            data.add("flow", bill.has("flow") ? bill.get("flow").deepCopy() : new JsonArray());
            return data;
        });

        // the applicant asks for acceptance of a 待申请 bill: it and its terms become 待验收
        h.put("V3Tj.CheckAcceptBills.Apply", r -> {
            JsonObject bill = bill(store, r);
            if (!Store.str(bill, "status").equals("1") || !Store.str(bill, "applicant_uid").equals(uid(r))) {
                throw new ApiError(10005, "当前状态不能申请验收");
            }
            if (Store.str(bill, "gantt_can_apply").equals("false")) {
                throw new ApiError(10005, "请先完成施工任务填报");
            }
            setTerms(bill, "1", "2");
            bill.addProperty("status", "2");
            flow(bill, "申请人", r, "green");
            TabsHandlers.closeJobs(store, "过程验收", "main_id", Store.str(bill, "main_id"));
            return new JsonObject();
        });

        // the applicant takes a 待验收 request back: the bill and its terms are 待申请 again
        h.put("V3Tj.CheckAcceptBills.Revoke", r -> {
            JsonObject bill = bill(store, r);
            if (!Store.str(bill, "status").equals("2") || !Store.str(bill, "applicant_uid").equals(uid(r))) {
                throw new ApiError(10005, "当前状态不能撤回");
            }
            setTerms(bill, "2", "1");
            bill.addProperty("status", "1");
            JsonArray flow = bill.getAsJsonArray("flow");
            for (int i = flow.size() - 1; i >= 0; i--) {
                if (Store.str(flow.get(i).getAsJsonObject(), "role").equals("申请人")) {
                    flow.remove(i);
                    break;
                }
            }
            return new JsonObject();
        });

        // the acceptor's results for every term of a 待验收 bill: items [{id, status 4/3/5, content,
        // deadline, files}]; a failed term keeps its requirement as rectify; any failure -> 整改中
        h.put("V3Tj.CheckAcceptBills.Accept", r -> results(store, r, "2", false));

        // the acceptor's verification of the 待核实 terms: 4 合格 or 3 (the term goes back to 整改中, "7")
        h.put("V3Tj.CheckAcceptBills.Check", r -> results(store, r, "6", true));

        // project_id, type_name, status -> [contract, ...]
        h.put("V3En.ProjectContract.GetCanSelectContract", r -> {
            String projectId = r.require("project_id");
            return Store.copies(store.where("project_contracts", c -> Store.str(c, "project_id").equals(projectId)
                    && (r.field("type_name").isEmpty() || Store.str(c, "type_name").equals(r.field("type_name")))
                    && (r.field("status").isEmpty() || Store.str(c, "status").equals(r.field("status")))));
        });

        // global_id, page, perpage, optional keyword (in content or contract name) -> {items (newest first), total}
        h.put("V3Tj.Maintenance.Items", r -> {
            String globalId = r.require("global_id");
            String keyword = r.field("keyword");
            List<JsonObject> found = new ArrayList<>(store.where("maintenances", m -> Store.str(m, "global_id").equals(globalId)
                    && (keyword.isEmpty() || Store.str(m, "content").contains(keyword) || Store.str(m, "contract_name").contains(keyword))));
            found.sort(Comparator.comparing((JsonObject m) -> Store.str(m, "created_at")).reversed());
            int page = Math.max(1, parseInt(r.field("page"), 1));
            int per = Math.max(1, parseInt(r.field("perpage"), 10));
            int from = Math.min(found.size(), (page - 1) * per);
            JsonObject data = new JsonObject();
            data.add("items", Store.copies(found.subList(from, Math.min(found.size(), from + per))));
            data.addProperty("total", found.size());
            return data;
        });

        // id -> the repair
        h.put("V3Tj.Maintenance.Item", r -> {
            JsonObject m = store.find("maintenances", "id", r.require("id"));
            if (m == null) {
                throw new ApiError(10004, "维修记录不存在");
            }
            return m.deepCopy();
        });

        // global_id, contract_id, content, files -> the new repair's id
        h.put("V3Tj.Maintenance.Create", r -> {
            JsonObject contract = store.find("project_contracts", "id", r.require("contract_id"));
            if (contract == null) {
                throw new ApiError(10004, "合同不存在");
            }
            String content = r.field("content").trim();
            if (content.isEmpty()) {
                throw new ApiError(10002, "请输入维修内容");
            }
            JsonElement files = JsonParser.parseString(r.field("files").isEmpty() ? "[]" : r.field("files"));
            if (!files.isJsonArray() || files.getAsJsonArray().isEmpty()) {
                throw new ApiError(10002, "请上传验收单");
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(store.all("maintenances").size() + 1));
            m.addProperty("global_id", r.require("global_id"));
            m.addProperty("contract_id", Store.str(contract, "id"));
            m.addProperty("contract_name", Store.str(contract, "contract_name"));
            m.addProperty("content", content);
            m.addProperty("files", files.toString());
            JsonObject account = r.account();
            m.addProperty("created_user", account == null ? "" : Store.str(account, "username"));
            m.addProperty("created_at", LocalDateTime.now().format(TIME));
            store.insert("maintenances", m);
            TabsHandlers.closeJobs(store, "维修", "global_id", r.require("global_id"));
            JsonObject data = new JsonObject();
            data.addProperty("id", Store.str(m, "id"));
            return data;
        });
    }

    private static JsonObject results(Store store, Request r, String state, boolean check) throws ApiError {
        JsonObject bill = bill(store, r);
        if (!Store.str(bill, "status").equals(state) || !Store.str(bill, "acceptor_uid").equals(uid(r))) {
            throw new ApiError(10005, check ? "当前状态不能核实" : "当前状态不能验收");
        }
        List<JsonObject> terms = terms(bill.getAsJsonArray("items"));
        JsonArray given = JsonParser.parseString(r.require("items")).getAsJsonArray();
        for (JsonObject t : terms) {
            if (check && !Store.str(t, "status").equals("6")) {
                continue;
            }
            JsonObject res = null;
            for (JsonElement e : given) {
                if (Store.str(e.getAsJsonObject(), "id").equals(Store.str(t, "id"))) {
                    res = e.getAsJsonObject();
                }
            }
            String status = res == null ? "" : Store.str(res, "status");
            if (!(status.equals("4") || status.equals("3") || (!check && status.equals("5")))) {
                throw new ApiError(10002, "请完成所有条目：" + Store.str(t, "name"));
            }
            if (status.equals("3")) {
                if (Store.str(res, "content").trim().isEmpty() || Store.str(res, "deadline").isEmpty()) {
                    throw new ApiError(10002, "请填写整改要求和整改期限：" + Store.str(t, "name"));
                }
                JsonObject rectify = new JsonObject();
                rectify.addProperty("content", Store.str(res, "content"));
                rectify.addProperty("deadline", Store.str(res, "deadline"));
                rectify.add("files", res.has("files") ? res.get("files") : new JsonArray());
                t.add("rectify", rectify);
            } else if (status.equals("4") && res.has("files") && !res.getAsJsonArray("files").isEmpty()) {
                t.addProperty("site_image", res.get("files").toString());
            }
            t.addProperty("status", check && status.equals("3") ? "7" : status);
        }
        boolean failed = terms.stream().anyMatch(t -> Store.str(t, "status").equals("3") || Store.str(t, "status").equals("7"));
        bill.addProperty("status", failed ? "3" : "4");
        flow(bill, check ? "核实人" : "验收人", r, failed ? "red" : "green");
        return new JsonObject();
    }

    private static JsonObject bill(Store store, Request r) throws ApiError {
        JsonObject bill = store.find("check_accept_bills", "main_id", r.require("main_id"));
        if (bill == null || !Store.str(bill, "project_id").equals(r.field("project_id"))) {
            throw new ApiError(10004, "验收单不存在");
        }
        return bill;
    }

    private static String uid(Request r) {
        return r.account() == null ? "" : Store.str(r.account(), "uid");
    }

    /** The terms (non-part nodes) under the parts, in order. */
    private static List<JsonObject> terms(JsonArray items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (Store.str(o, "type").equals("部")) {
                out.addAll(terms(o.has("children") ? o.getAsJsonArray("children") : new JsonArray()));
            } else {
                out.add(o);
            }
        }
        return out;
    }

    private static void setTerms(JsonObject bill, String from, String to) {
        for (JsonObject t : terms(bill.getAsJsonArray("items"))) {
            if (Store.str(t, "status").equals(from)) {
                t.addProperty("status", to);
            }
        }
    }

    private static void flow(JsonObject bill, String role, Request r, String color) {
        if (!bill.has("flow")) {
            bill.add("flow", new JsonArray());
        }
        JsonObject f = new JsonObject();
        f.addProperty("role", role);
        f.addProperty("name", r.account() == null ? "" : Store.str(r.account(), "username"));
        f.addProperty("time", LocalDateTime.now().format(TIME));
        f.addProperty("color", color);
        bill.getAsJsonArray("flow").add(f);
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
