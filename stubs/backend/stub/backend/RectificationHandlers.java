// Stand-in for the app's backend (tests and the start command): completion rectification bills
// (整改单, problem_bills of type "3") and the project's rectification acceptance form.
// A bill moves through its states: "1" 整改中 (the rectifier hands in a round: Reform) -> "2"
// 待验收 (the creator accepts it: Confirm; "1" passes -> "3" 已完成, "0" sends it back -> "1"
// with the next deadline); the creator may withdraw it ("4" 已撤回) until it is done.
// Collections:
// "problem_bills" (type "3") {code, global_id, type, content, status, status_name, notice_status,
//   deadline (yyyy-MM-dd), mall_group, problem_files:[{url, name, type, size}],
//   user:{main:[{uid, eid, username, group_name}], create:[{uid, username, group_name}]},
//   process (newest round first): [{manage, manage_file (JSON text), created_at, created_name,
//   created_group_name, opinion, confirm_file (JSON text), deadline_next, confirm_at, confirm_name,
//   confirm_group_name, process_status ("3" passed, "4" sent back)}], created_at};
// "construction_projects" {project_id, global_id, project_name, completed ("1": completed), share_url};
// "project_users" {xmid (= project_id), uid, group_name}: the user's role on the project (shown beside names);
// "jg_check_files" {global_id, files:[{url, name, type, size}]}: the rectification acceptance form.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class RectificationHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> NAMES = Map.of("1", "整改中", "2", "待验收", "3", "已完成", "4", "已撤回");

    private RectificationHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_id, optional keyword (in the content) and status ("0"/"" all, "1", "2", "3") ->
        // {total_list {all, zg, ys, wc}, items (newest first), has_com, share_url,
        // show_has_jgcheck_files ("green" uploaded, "yellow" not yet, "" no bills), button}
        h.put("V3En.ProblemBills.Jgitems", r -> {
            String globalId = r.require("global_id");
            JsonObject project = project(store, globalId);
            String keyword = r.field("keyword");
            String status = r.field("status");
            List<JsonObject> bills = bills(store, globalId);
            JsonObject total = new JsonObject();
            total.addProperty("all", String.valueOf(bills.size()));
            total.addProperty("zg", count(bills, "1"));
            total.addProperty("ys", count(bills, "2"));
            total.addProperty("wc", count(bills, "3"));
            JsonArray items = new JsonArray();
            String uid = Store.str(r.account(), "uid");
            for (JsonObject b : bills) {
                if ((keyword.isEmpty() || Store.str(b, "content").contains(keyword))
                        && (status.isEmpty() || status.equals("0") || Store.str(b, "status").equals(status))) {
                    items.add(view(store, b, uid));
                }
            }
            boolean completed = Store.str(project, "completed").equals("1");
            boolean uploaded = store.find("jg_check_files", "global_id", globalId) != null;
            JsonObject button = new JsonObject();
            button.addProperty("create", String.valueOf(completed));
            button.addProperty("export", String.valueOf(!bills.isEmpty()));
            button.addProperty("share", String.valueOf(!bills.isEmpty()));
            button.addProperty("upload", String.valueOf(allDone(bills)));
            JsonObject data = new JsonObject();
            data.add("total_list", total);
            data.add("items", items);
            data.add("button", button);
            data.addProperty("has_com", String.valueOf(completed));
            data.addProperty("share_url", Store.str(project, "share_url"));
            data.addProperty("show_has_jgcheck_files", uploaded ? "green" : bills.isEmpty() ? "" : "yellow");
            return data;
        });

        // code, manage (the note), files (JSON) -> nothing; only the bill's rectifier, while it is 整改中
        h.put("V3En.ProblemBills.Reform", r -> {
            JsonObject bill = bill(store, r.require("code"));
            if (!Store.str(bill, "status").equals("1")) {
                throw new ApiError(10006, "整改单当前不可整改");
            }
            if (!inRole(bill, "main", Store.str(r.account(), "uid"))) {
                throw new ApiError(10003, "您不是该整改单的整改人");
            }
            JsonArray files = parseArray(r.require("files"));
            JsonObject round = new JsonObject();
            round.addProperty("manage", r.require("manage"));
            round.addProperty("manage_file", files.toString());
            round.addProperty("created_at", LocalDateTime.now().format(TIME));
            round.addProperty("created_name", Store.str(r.account(), "username"));
            round.addProperty("created_group_name", group(store, bill, Store.str(r.account(), "uid")));
            round.addProperty("confirm_at", "");
            JsonArray process = process(bill);
            JsonArray rounds = new JsonArray();
            rounds.add(round);
            rounds.addAll(process);
            bill.add("process", rounds);
            setStatus(bill, "2");
            TabsHandlers.closeJobs(store, "销项整改", "code", Store.str(bill, "code"));
            return null;
        });

        // code, outcome_status ("1" passed, "0" sent back: opinion and deadline_next needed),
        // optional files, opinion, deadline_next -> nothing; only the creator, while it is 待验收
        h.put("V3En.ProblemBills.Confirm", r -> {
            JsonObject bill = bill(store, r.require("code"));
            if (!Store.str(bill, "status").equals("2")) {
                throw new ApiError(10006, "整改单当前不可验收");
            }
            if (!inRole(bill, "create", Store.str(r.account(), "uid"))) {
                throw new ApiError(10003, "您不是该整改单的验收人");
            }
            String outcome = r.require("outcome_status");
            boolean passed = outcome.equals("1");
            if (!passed && !outcome.equals("0")) {
                throw new ApiError(10002, "验收结果不正确");
            }
            JsonObject round = process(bill).get(0).getAsJsonObject();
            round.addProperty("opinion", r.field("opinion"));
            round.addProperty("confirm_file", parseArray(r.field("files")).toString());
            round.addProperty("confirm_at", LocalDateTime.now().format(TIME));
            round.addProperty("confirm_name", Store.str(r.account(), "username"));
            round.addProperty("confirm_group_name", group(store, bill, Store.str(r.account(), "uid")));
            if (passed) {
                round.addProperty("process_status", "3");
                setStatus(bill, "3");
            } else {
                LocalDate next = day(r.require("deadline_next"));
                if (next == null) {
                    throw new ApiError(10002, "下次整改期限格式不正确");
                }
                r.require("opinion");
                round.addProperty("process_status", "4");
                round.addProperty("deadline_next", next.toString());
                bill.addProperty("deadline", next.toString());
                setStatus(bill, "1");
            }
            TabsHandlers.closeJobs(store, "整改验收", "code", Store.str(bill, "code"));
            return null;
        });

        // code, status ("1": withdraw) -> nothing; only the creator, before the bill is done
        h.put("V3En.ProblemBills.ChangeStatus", r -> {
            JsonObject bill = bill(store, r.require("code"));
            if (!r.require("status").equals("1")) {
                throw new ApiError(10002, "状态不正确");
            }
            if (!inRole(bill, "create", Store.str(r.account(), "uid"))) {
                throw new ApiError(10003, "只有发起人可以撤回");
            }
            String status = Store.str(bill, "status");
            if (status.equals("3") || status.equals("4")) {
                throw new ApiError(10006, "整改单已" + NAMES.get(status).substring(1) + "，不能撤回");
            }
            setStatus(bill, "4");
            return null;
        });

        // global_id -> the rectification acceptance form's files ([] before an upload)
        h.put("V3Tj.CompletedBills.GetJgCheckFiles", r -> {
            JsonObject form = store.find("jg_check_files", "global_id", r.require("global_id"));
            return form == null ? new JsonArray() : form.getAsJsonArray("files").deepCopy();
        });

        // global_id, files (JSON) -> nothing; once every rectification bill of the project is done
        h.put("V3Tj.CompletedBills.UpdateJgCheckFiles", r -> {
            String globalId = r.require("global_id");
            project(store, globalId);
            if (!allDone(bills(store, globalId))) {
                throw new ApiError(10006, "整改项尚未全部完成，不能上传整改验收单");
            }
            JsonArray files = parseArray(r.require("files"));
            JsonObject form = store.find("jg_check_files", "global_id", globalId);
            if (form == null) {
                form = new JsonObject();
                form.addProperty("global_id", globalId);
                store.insert("jg_check_files", form);
            }
            form.add("files", files);
            TabsHandlers.closeJobs(store, "整改验收单", "global_id", globalId);
            return null;
        });
    }

    /**
     * V3En.ProblemBills.CreateOrUpdate for type "3": global_id, deadline, content, files (JSON),
     * users (JSON [{eid, uid, role}]: the rectifier), notice, mall_group, optional code (an edit of
     * a bill still 整改中 with no round handed in) -> the bill's code.
     */
    static JsonElement createOrUpdate(Store store, Request r) throws ApiError {
        String globalId = r.require("global_id");
        project(store, globalId);
        String content = r.require("content");
        LocalDate deadline = day(r.require("deadline"));
        if (deadline == null) {
            throw new ApiError(10002, "整改期限格式不正确");
        }
        JsonArray files = parseArray(r.require("files"));
        JsonArray main = new JsonArray();
        for (JsonElement e : parseArray(r.require("users"))) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject account = store.find("accounts", "uid", Store.str(sent, "uid"));
            if (account == null) {
                throw new ApiError(10004, "用户不存在：" + Store.str(sent, "uid"));
            }
            JsonObject u = person(store, globalId, account);
            u.addProperty("eid", Store.str(sent, "eid"));
            main.add(u);
        }
        if (main.isEmpty()) {
            throw new ApiError(10002, "请选择整改人");
        }
        String code = r.field("code");
        JsonObject bill;
        if (code.isEmpty()) {
            String prefix = "ZG" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
            code = prefix + String.format("%04d", store.where("problem_bills",
                    b -> Store.str(b, "code").startsWith(prefix)).size() + 1);
            bill = new JsonObject();
            bill.addProperty("code", code);
            bill.addProperty("global_id", globalId);
            bill.addProperty("type", "3");
            JsonObject user = new JsonObject();
            JsonArray create = new JsonArray();
            create.add(person(store, globalId, r.account()));
            user.add("create", create);
            bill.add("user", user);
            bill.add("process", new JsonArray());
            bill.addProperty("created_at", LocalDateTime.now().format(TIME));
            setStatus(bill, "1");
            store.insert("problem_bills", bill);
        } else {
            bill = bill(store, code);
            if (!inRole(bill, "create", Store.str(r.account(), "uid"))) {
                throw new ApiError(10003, "只有发起人可以编辑");
            }
            if (!Store.str(bill, "status").equals("1") || !process(bill).isEmpty()) {
                throw new ApiError(10006, "整改单已整改，不能编辑");
            }
        }
        bill.addProperty("content", content);
        bill.addProperty("deadline", deadline.toString());
        bill.add("problem_files", files);
        bill.getAsJsonObject("user").add("main", main);
        bill.addProperty("notice_status", r.field("notice").equals("1") ? "1" : "0");
        bill.addProperty("mall_group", r.field("mall_group"));
        return new JsonPrimitive(code);
    }

    /**
     * V3En.ProblemBills.Item for type "3": the bill with its project, its rounds, a tip and colour
     * for its state, and the buttons the signed-in user may use (整改, 验收, 编辑, 撤回).
     */
    static JsonElement detail(Store store, JsonObject bill, JsonObject account) {
        JsonObject d = view(store, bill, Store.str(account, "uid"));
        JsonObject project = store.find("construction_projects", "global_id", Store.str(bill, "global_id"));
        d.addProperty("project_name", Store.str(project, "project_name"));
        d.addProperty("project_id", Store.str(project, "project_id"));
        d.addProperty("global_project_id", Store.str(bill, "global_id"));
        d.add("process", process(bill).deepCopy());
        String uid = Store.str(account, "uid");
        String status = Store.str(bill, "status");
        boolean creator = inRole(bill, "create", uid);
        JsonArray button = new JsonArray();
        if (status.equals("1") && inRole(bill, "main", uid)) {
            button.add("整改");
        }
        if (status.equals("2") && creator) {
            button.add("验收");
        }
        if (status.equals("1") && creator && process(bill).isEmpty()) {
            button.add("编辑");
        }
        if ((status.equals("1") || status.equals("2")) && creator) {
            button.add("撤回");
        }
        d.add("button", button);
        return d;
    }

    /** A bill as lists show it: its fields plus a tip and colour for its state. */
    private static JsonObject view(Store store, JsonObject bill, String uid) {
        JsonObject v = bill.deepCopy();
        v.remove("process");
        String status = Store.str(bill, "status");
        String tip;
        String color;
        if (status.equals("1")) {
            LocalDate deadline = day(Store.str(bill, "deadline"));
            long days = deadline == null ? 0 : java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), deadline);
            tip = days < 0 ? "整改已超期" + (-days) + "天" : "距整改期限还有" + days + "天";
            color = days < 0 ? "red" : "yellow";
        } else if (status.equals("2")) {
            tip = "已整改，待验收";
            color = "yellow";
        } else if (status.equals("3")) {
            tip = "整改已完成";
            color = "green";
        } else {
            tip = "整改单已撤回";
            color = "grey";
        }
        v.addProperty("tip", tip);
        v.addProperty("color", color);
        return v;
    }

    private static JsonObject project(Store store, String globalId) throws ApiError {
        JsonObject project = store.find("construction_projects", "global_id", globalId);
        if (project == null) {
            throw new ApiError(10004, "项目不存在");
        }
        return project;
    }

    private static JsonObject bill(Store store, String code) throws ApiError {
        JsonObject bill = store.find("problem_bills", "code", code);
        if (bill == null || !Store.str(bill, "type").equals("3")) {
            throw new ApiError(10004, "整改单不存在");
        }
        return bill;
    }

    /** The project's bills, newest first. */
    private static List<JsonObject> bills(Store store, String globalId) {
        List<JsonObject> found = store.where("problem_bills", b -> Store.str(b, "global_id").equals(globalId)
                && Store.str(b, "type").equals("3"));
        found.sort(Comparator.comparing((JsonObject b) -> Store.str(b, "created_at")).reversed());
        return found;
    }

    /** Whether there are bills and every one not withdrawn is done. */
    private static boolean allDone(List<JsonObject> bills) {
        boolean any = false;
        for (JsonObject b : bills) {
            String s = Store.str(b, "status");
            if (s.equals("1") || s.equals("2")) {
                return false;
            }
            any |= s.equals("3");
        }
        return any;
    }

    private static String count(List<JsonObject> bills, String status) {
        return String.valueOf(bills.stream().filter(b -> Store.str(b, "status").equals(status)).count());
    }

    private static void setStatus(JsonObject bill, String status) {
        bill.addProperty("status", status);
        bill.addProperty("status_name", NAMES.get(status));
    }

    private static JsonArray process(JsonObject bill) {
        JsonElement p = bill.get("process");
        return p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray();
    }

    /** Whether uid is among the bill's user.main (the rectifier) or user.create (the creator). */
    private static boolean inRole(JsonObject bill, String role, String uid) {
        JsonElement user = bill.get("user");
        JsonElement list = user != null && user.isJsonObject() ? user.getAsJsonObject().get(role) : null;
        if (list != null && list.isJsonArray()) {
            for (JsonElement u : list.getAsJsonArray()) {
                if (u.isJsonObject() && Store.str(u.getAsJsonObject(), "uid").equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String group(Store store, JsonObject bill, String uid) {
        return groupName(store, Store.str(bill, "global_id"), uid);
    }

    /** The user's role on the project (project_users.group_name), or "". */
    private static String groupName(Store store, String globalId, String uid) {
        String projectId = Store.str(store.find("construction_projects", "global_id", globalId), "project_id");
        return store.where("project_users", p -> Store.str(p, "xmid").equals(projectId) && Store.str(p, "uid").equals(uid))
                .stream().findFirst().map(p -> Store.str(p, "group_name")).orElse("");
    }

    private static JsonObject person(Store store, String globalId, JsonObject account) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", Store.str(account, "uid"));
        u.addProperty("username", Store.str(account, "username"));
        u.addProperty("group_name", groupName(store, globalId, Store.str(account, "uid")));
        return u;
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray parseArray(String json) throws ApiError {
        if (json.isEmpty()) {
            return new JsonArray();
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        } catch (RuntimeException ignored) {
        }
        throw new ApiError(10002, "参数格式不正确");
    }
}
