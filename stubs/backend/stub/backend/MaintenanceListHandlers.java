// Stand-in for the app's backend (tests and the start command): the maintenance tab — repair
// (type "0", 维修) and emergency (type "1", 应急) orders listed with their settlements and payment
// requests, and new orders with their project, matters and team pickers.
// Collections:
// "maintenance_orders" (shared by the maintenance handler files) {code, type ("0"/"1"), status
//   (待派单, 待接单, 待上门, 待维修, 待验收, 已完成, 已关闭, 已拒单, 已退回, 超时未接单, 超时未上门),
//   project_id, global_id, project_name, expire_date (the project's warranty end), content (the
//   matters, joined by "，"), description, contact_person, contact_number, files:[{url, type, name,
//   size}], enterprise_eid (the project's firm, sent as "eid" on create), created_at, create_uid,
//   maintenance_user:{uid, nickname, phone} (the order's manager: its creator), dispatch_id,
//   eid (the team it is dispatched to), curr_ent_info:{contact, contact_number, work_type} (that
//   team), expected_accept_time, expected_visit_time, visit_time, repair_plan, repair_work_time,
//   check_time, eva_score, close_remark};
// "projects" {global_id, project_id, project_name, enterprise_eid, stage, p3_time (completed on),
//   expire_date (warranty end), contract_start_date, wg_deadline (days left, negative when late),
//   report_finish_date}; "project_users" {xmid (= project_id), uid, e_role, ...};
// "maintenance_base_items" (the repair matters to pick) {id, name};
// "maintenance_teams" {eid, enterprise_name, work_type, contact, contact_number, city,
//   global_ids:[the projects it built: its "原工队"]};
// "maintenance_workers" {uid, eid (the team), ...} — a user in it is a team's worker;
// "maintenance_settlements" {id, maintenance_code, status (待核项, 待核价, 待确认, 已结算, 审批拒绝),
//   settlement_amount, settlement_confirm_amount, repair_user:{nickname, phone},
//   cost_user:{nickname, phone}};
// "maintenance_pays" {id, maintenance_code, status_name (待请款, 待付款, 已付款), payable_amount,
//   paid_actual_amount, plan_date, last_pay_date};
// "punishments" (PunishHandlers) {punish_eid, freeze_days, date, create_uid}: a firm's freeze.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class MaintenanceListHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] ORDER_STATUSES = {"待派单", "待接单", "待上门", "待维修", "待验收", "已完成", "已关闭"};
    private static final String[] SETTLE_STATUSES = {"待核项", "待核价", "待确认", "已结算", "审批拒绝"};
    private static final String[] PAY_STATUSES = {"待请款", "待付款", "已付款"};

    private MaintenanceListHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // -> true when the user is a brand's member (品牌方) of some project
        h.put("User.Auth.CheckIsBrandManager", r -> new JsonPrimitive(
                !store.where("project_users", u -> Store.str(u, "uid").equals(uid(r))
                        && Store.str(u, "e_role").equals("品牌方")).isEmpty()));

        // status_type ("全部" or a status), keyword, page, perpage, type -> {items, total (the
        // type's count under "维修" and per status; "待派单" only for the projects' side),
        // type_total ({"维修事项", "应急事项"})}; a team's worker sees the orders dispatched to it
        h.put("V3Tj.MaintenanceEmergency.GetAppList", r -> orderList(store, r, o -> canSee(store, r, o)));
        // the same for a brand manager: the orders of the projects where the user is the brand
        h.put("V3Tj.MaintenanceEmergency.GetAppListForPPF", r -> orderList(store, r,
                o -> member(store, r, Store.str(o, "project_id"), "品牌方")));

        // settle_status_type, keyword, page, perpage, type -> {list, total, type_total}
        h.put("V3Tj.MaintenanceSettle.GetList", r -> rowList(store, r, "maintenance_settlements", "status",
                r.field("settle_status_type"), "结算", SETTLE_STATUSES, MaintenanceListHandlers::settleRow));

        // pay_status_type, keyword, page, perpage, type -> {list, total, type_total}
        h.put("V3Tj.MaintenancePay.GetList", r -> rowList(store, r, "maintenance_pays", "status_name",
                r.field("pay_status_type"), "请款", PAY_STATUSES, MaintenanceListHandlers::payRow));

        // -> {isConstructor ("true" for a team's worker), con_eid (the team)}
        h.put("V3Tj.MaintenanceEmergency.CheckIsWorker", r -> {
            JsonObject worker = store.find("maintenance_workers", "uid", uid(r));
            JsonObject data = new JsonObject();
            data.addProperty("isConstructor", worker == null ? "false" : "true");
            data.addProperty("con_eid", Store.str(worker, "eid"));
            return data;
        });

        // con_eid, source -> {type ("冻结" while a penalty freezes the firm, else ""), remark,
        // phone (of who issued the penalty)}
        h.put("V3En.Bid.CheckFreeze", r -> {
            String eid = r.require("con_eid");
            LocalDate today = LocalDate.now();
            JsonObject data = new JsonObject();
            data.addProperty("type", "");
            data.addProperty("remark", "");
            LocalDate until = null;
            JsonObject by = null;
            for (JsonObject p : store.where("punishments", p -> Store.str(p, "punish_eid").equals(eid))) {
                LocalDate end = freezeEnd(p);
                if (end != null && !end.isBefore(today) && (until == null || end.isAfter(until))) {
                    until = end;
                    by = p;
                }
            }
            if (until != null) {
                data.addProperty("type", "冻结");
                data.addProperty("remark", "贵司因处罚被冻结至" + until + "，冻结期间不可接单，如有疑问请联系专员");
                data.addProperty("phone", Store.str(store.find("accounts", "uid", Store.str(by, "create_uid")), "phone"));
            }
            return data;
        });

        // keyword, type -> [project, ...]: the user's projects an order of this type can be made
        // for (repair: completed and under warranty; emergency: not completed yet)
        h.put("V3Tj.MaintenanceEmergency.getCanSelectProjectList", r -> {
            String keyword = r.field("keyword");
            String type = r.require("type");
            return Store.copies(store.where("projects", p -> selectable(store, r, p, type)
                    && Store.str(p, "project_name").contains(keyword)));
        });

        // -> [{id, name}, ...]: the repair matters
        h.put("V3Tj.MaintenanceEmergency.GetBaseItem", r -> Store.copies(store.all("maintenance_base_items")));

        // global_project_id, content, description, contact_person, contact_number, files (JSON
        // array, at least one), eid, type -> the new order's code (status 待派单)
        h.put("V3Tj.MaintenanceEmergency.Create", r -> {
            String type = r.require("type");
            if (!type.equals("0") && !type.equals("1")) {
                throw new ApiError(10002, "类型错误：" + type);
            }
            JsonObject project = store.find("projects", "global_id", r.require("global_project_id"));
            if (project == null || !selectable(store, r, project, type)) {
                throw new ApiError(10005, type.equals("0") ? "该项目不在质保期内，不能报修" : "该项目不能新建应急事项");
            }
            JsonArray files;
            try {
                JsonElement f = JsonParser.parseString(r.require("files"));
                files = f.isJsonArray() ? f.getAsJsonArray() : new JsonArray();
            } catch (RuntimeException e) {
                files = new JsonArray();
            }
            if (files.isEmpty()) {
                throw new ApiError(10002, "请上传故障图频");
            }
            LocalDateTime now = LocalDateTime.now();
            String prefix = (type.equals("0") ? "WX" : "YJ") + now.format(DateTimeFormatter.BASIC_ISO_DATE);
            int seq = store.where("maintenance_orders", o -> Store.str(o, "code").startsWith(prefix)).size() + 1;
            JsonObject o = new JsonObject();
            o.addProperty("code", prefix + String.format("%04d", seq));
            o.addProperty("type", type);
            o.addProperty("status", "待派单");
            o.addProperty("project_id", Store.str(project, "project_id"));
            o.addProperty("global_id", Store.str(project, "global_id"));
            o.addProperty("project_name", Store.str(project, "project_name"));
            o.addProperty("expire_date", Store.str(project, "expire_date"));
            o.addProperty("content", r.require("content"));
            o.addProperty("description", r.require("description"));
            o.addProperty("contact_person", r.require("contact_person"));
            o.addProperty("contact_number", r.require("contact_number"));
            o.add("files", files);
            o.addProperty("enterprise_eid", r.field("eid"));
            o.addProperty("created_at", now.format(TIME));
            o.addProperty("create_uid", uid(r));
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid(r));
            user.addProperty("nickname", Store.str(r.account(), "username"));
            user.addProperty("phone", Store.str(r.account(), "phone"));
            o.add("maintenance_user", user);
            o.addProperty("dispatch_id", "");
            o.addProperty("eid", "");
            store.insert("maintenance_orders", o);
            return o.get("code");
        });

        // code -> {old: the teams that built the order's project, new: the other teams}
        h.put("V3Tj.MaintenanceEmergency.GetCanSelectCon", r -> {
            JsonObject order = store.find("maintenance_orders", "code", r.require("code"));
            if (order == null) {
                throw new ApiError(10004, "工单不存在：" + r.field("code"));
            }
            String globalId = Store.str(order, "global_id");
            JsonArray old = new JsonArray();
            JsonArray fresh = new JsonArray();
            for (JsonObject t : store.all("maintenance_teams")) {
                (Store.arrayHas(t, "global_ids", globalId) ? old : fresh).add(t.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("old", old);
            data.add("new", fresh);
            return data;
        });
    }

    private static String uid(Request r) {
        return Store.str(r.account(), "uid");
    }

    /** Whether the user is on the project (of this role, or any when role is null). */
    private static boolean member(Store store, Request r, String projectId, String role) {
        return !store.where("project_users", u -> Store.str(u, "xmid").equals(projectId)
                && Store.str(u, "uid").equals(uid(r))
                && (role == null || Store.str(u, "e_role").equals(role))).isEmpty();
    }

    /** The team the user works for, "" when none. */
    private static String team(Store store, Request r) {
        return Store.str(store.find("maintenance_workers", "uid", uid(r)), "eid");
    }

    /** An order the user sees: one of the user's projects, or dispatched to the user's team. */
    private static boolean canSee(Store store, Request r, JsonObject o) {
        String team = team(store, r);
        return member(store, r, Store.str(o, "project_id"), null)
                || (!team.isEmpty() && team.equals(Store.str(o, "eid")));
    }

    private static boolean selectable(Store store, Request r, JsonObject p, String type) {
        if (!member(store, r, Store.str(p, "project_id"), null)) {
            return false;
        }
        boolean completed = !Store.str(p, "p3_time").isEmpty();
        if (type.equals("0")) {
            String expire = Store.str(p, "expire_date");
            return completed && !expire.isEmpty()
                    && expire.substring(0, Math.min(10, expire.length())).compareTo(LocalDate.now().toString()) >= 0;
        }
        return !completed;
    }

    private static boolean matches(JsonObject o, String keyword) {
        if (keyword.isEmpty()) {
            return true;
        }
        for (String f : new String[]{"code", "content", "project_name", "contact_person"}) {
            if (Store.str(o, f).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject orderList(Store store, Request r, Predicate<JsonObject> sees) throws ApiError {
        String type = r.require("type");
        String keyword = r.field("keyword");
        String status = r.field("status_type");
        List<JsonObject> seen = store.where("maintenance_orders", o -> sees.test(o) && matches(o, keyword));
        List<JsonObject> ofType = new ArrayList<>();
        for (JsonObject o : seen) {
            if (Store.str(o, "type").equals(type)) {
                ofType.add(o);
            }
        }
        JsonObject total = new JsonObject();
        total.addProperty("维修", ofType.size());
        // orders awaiting dispatch are the projects' side's: a team's worker alone has no such tab
        boolean projectSide = ofType.stream().anyMatch(o -> member(store, r, Store.str(o, "project_id"), null))
                || team(store, r).isEmpty();
        for (String s : ORDER_STATUSES) {
            if (projectSide || !s.equals("待派单")) {
                total.addProperty(s, ofType.stream().filter(o -> Store.str(o, "status").equals(s)).count());
            }
        }
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject o : ofType) {
            if (status.isEmpty() || status.equals("全部") || Store.str(o, "status").equals(status)) {
                picked.add(o);
            }
        }
        picked.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "created_at")).reversed());
        JsonArray items = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonObject o : page(picked, r)) {
            JsonObject row = o.deepCopy();
            row.addProperty("accept_countdown_time",
                    Store.str(o, "status").equals("待接单") ? secondsUntil(now, Store.str(o, "expected_accept_time")) : 0);
            row.addProperty("visit_countdown_time",
                    Store.str(o, "status").equals("待上门") ? secondsUntil(now, Store.str(o, "expected_visit_time")) : 0);
            items.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.add("total", total);
        data.add("type_total", typeTotal(seen, o -> o));
        return data;
    }

    /** Settlement or payment rows of the orders the user sees, with their order's fields. */
    private static JsonObject rowList(Store store, Request r, String collection, String statusField, String status,
                                      String allKey, String[] statuses, RowView view) throws ApiError {
        String type = r.require("type");
        String keyword = r.field("keyword");
        Map<JsonObject, JsonObject> orderOf = new LinkedHashMap<>();
        for (JsonObject rec : store.all(collection)) {
            JsonObject o = store.find("maintenance_orders", "code", Store.str(rec, "maintenance_code"));
            if (o != null && canSee(store, r, o) && matches(o, keyword)) {
                orderOf.put(rec, o);
            }
        }
        List<JsonObject> ofType = new ArrayList<>();
        orderOf.forEach((rec, o) -> {
            if (Store.str(o, "type").equals(type)) {
                ofType.add(rec);
            }
        });
        JsonObject total = new JsonObject();
        total.addProperty(allKey, ofType.size());
        for (String s : statuses) {
            total.addProperty(s, ofType.stream().filter(x -> Store.str(x, statusField).equals(s)).count());
        }
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject rec : ofType) {
            if (status.isEmpty() || status.equals("全部") || Store.str(rec, statusField).equals(status)) {
                picked.add(rec);
            }
        }
        picked.sort(Comparator.comparing((JsonObject x) -> Store.str(orderOf.get(x), "created_at")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject rec : page(picked, r)) {
            list.add(view.row(rec, orderOf.get(rec)));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("total", total);
        data.add("type_total", typeTotal(new ArrayList<>(orderOf.keySet()), orderOf::get));
        return data;
    }

    private interface RowView {
        JsonObject row(JsonObject rec, JsonObject order);
    }

    /** A settlement row: the record, with what it lacks of its order's fields. */
    private static JsonObject settleRow(JsonObject rec, JsonObject o) {
        JsonObject row = rec.deepCopy();
        JsonObject info = new JsonObject();
        for (String f : new String[]{"code", "content", "type", "created_at"}) {
            info.addProperty(f, Store.str(o, f));
        }
        fill(row, "maintenance_info", info);
        fill(row, "project_name", o.get("project_name"));
        fill(row, "eid", o.get("eid"));
        fill(row, "dispatch_id", o.get("dispatch_id"));
        fill(row, "ent_info", entInfo(o));
        return row;
    }

    /** A payment row: the record, with what it lacks of its order's fields. */
    private static JsonObject payRow(JsonObject rec, JsonObject o) {
        JsonObject row = rec.deepCopy();
        fill(row, "content", o.get("content"));
        fill(row, "maintenance_created_at", o.get("created_at"));
        fill(row, "project_name", o.get("project_name"));
        fill(row, "dispatch_id", o.get("dispatch_id"));
        fill(row, "enterprise_eid", o.get("enterprise_eid"));
        fill(row, "ent_info", entInfo(o));
        return row;
    }

    private static void fill(JsonObject row, String field, JsonElement value) {
        if (!row.has(field) && value != null) {
            row.add(field, value.deepCopy());
        }
    }

    private static JsonObject entInfo(JsonObject o) {
        JsonElement e = o.get("curr_ent_info");
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private static JsonObject typeTotal(List<JsonObject> recs, Function<JsonObject, JsonObject> orderOf) {
        JsonObject t = new JsonObject();
        t.addProperty("维修事项", recs.stream().filter(x -> Store.str(orderOf.apply(x), "type").equals("0")).count());
        t.addProperty("应急事项", recs.stream().filter(x -> Store.str(orderOf.apply(x), "type").equals("1")).count());
        return t;
    }

    private static List<JsonObject> page(List<JsonObject> all, Request r) {
        int page = Math.max(1, number(r.field("page"), 1));
        int perpage = Math.max(1, number(r.field("perpage"), 20));
        int from = Math.min(all.size(), (page - 1) * perpage);
        return all.subList(from, Math.min(all.size(), from + perpage));
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Seconds from now to the time (negative once past), 0 when there is none. */
    private static long secondsUntil(LocalDateTime now, String time) {
        try {
            return Duration.between(now, LocalDateTime.parse(time, TIME)).getSeconds();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    /** The last day a penalty freezes its firm, or null when it freezes none. */
    private static LocalDate freezeEnd(JsonObject p) {
        int days = number(Store.str(p, "freeze_days"), 0);
        if (days <= 0) {
            return null;
        }
        try {
            return LocalDate.parse(Store.str(p, "date").substring(0, 10)).plusDays(days);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
