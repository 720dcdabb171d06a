// Stand-in for the app's backend (tests and the start command): a maintenance or emergency order's
// detail and the steps it moves through — dispatch to a team, accept or reject, visit, repair,
// the owner's acceptance with its rating, return and close — with the history of every step, the
// order's repair records, invoices and penalties.
// Collections:
// "maintenance_orders" (created by MaintenanceListHandlers) {code, type ("0" 维修, "1" 应急), status
//   (待派单, 待接单, 待上门, 待维修, 待验收, 已完成, 已关闭, 已拒单, 已退回, 超时未接单, 超时未上门),
//   global_id, project_name, expire_date, content, description, files, contact_person, contact_number,
//   enterprise_eid (the project's firm), created_at, create_uid, maintenance_user:{uid, nickname,
//   phone} (the order's manager), and what this file keeps up to date: dispatch_id and eid (the
//   current dispatch and its team), curr_ent_info, expected_accept_time, expected_visit_time,
//   visit_time, repair_plan, repair_work_time, check_time, eva_score, close_remark};
// "projects" (read) {global_id, address}; "maintenance_teams" (read) {eid, enterprise_name,
//   work_type, contact, contact_number, global_ids}; "maintenance_workers" (read) {uid, eid,
//   is_admin} — a team's people; "workers" (read) {uid, eid} — an account's enterprise;
// "maintenance_dispatches" {id, code, eid, ent_info:{work_type, contact, contact_number,
//   enterprise_name}, expected_visit_time, expected_accept_time, remark, action_type ("1" system),
//   status (the order's status while the dispatch is current, then how it ended), created_at,
//   dispatch_uid};
// "maintenance_operations" {id, code, dispatch_id, operation_type (派单, 接单, 拒单, 上门, 维修, 验收,
//   关闭, 退回, 超时未接单, 超时未上门), remark, files, repair_plan, repair_photo, evaluate, uid,
//   created_at} — one per step, oldest first;
// "maintenance_evaluate_tags" {obj_type (维修 / 应急), name, label:[{id, name}]};
// "maintenance_ents", "punishments" as PunishHandlers keeps them; "receipts" as DepositHandlers
// keeps them; "clock_records" as the clock-in handlers keep them (records with files).
// Ids are numbers counted up per collection.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MaintenanceHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The steps of an order that goes well, in order. */
    private static final List<String> STEPS = Arrays.asList("报修", "派单", "接单", "上门", "维修", "验收");
    /** The status while each step is awaited (index as STEPS; 报修 is never awaited). */
    private static final List<String> AWAITING = Arrays.asList("", "待派单", "待接单", "待上门", "待维修", "待验收");
    /** The section of the detail each step's record goes to. */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("接单", "accept");
        KEYS.put("上门", "visit");
        KEYS.put("维修", "finish");
        KEYS.put("验收", "check");
        KEYS.put("关闭", "close");
        KEYS.put("拒单", "refuse");
        KEYS.put("退回", "return");
        KEYS.put("超时未接单", "cswjd");
        KEYS.put("超时未上门", "cswsm");
    }

    private MaintenanceHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        registerDetail(h, store);
        registerSteps(h, store);
        registerRecords(h, store);
    }

    // ---- the detail ----

    private static void registerDetail(Map<String, Handler> h, Store store) {
        // code, optional dispatch_id (one team's dispatch of it) -> the order as that dispatch sees
        // it: its sections, the viewer's buttons and the flow
        h.put("V3Tj.MaintenanceEmergency.GetDetail", r -> {
            JsonObject o = order(store, r.require("code"));
            JsonObject d = r.field("dispatch_id").isEmpty() ? current(store, o) : dispatch(store, o, r.field("dispatch_id"));
            boolean isCurrent = d == null || Store.str(d, "id").equals(Store.str(o, "dispatch_id"));
            String status = isCurrent ? Store.str(o, "status") : Store.str(d, "status");
            boolean main = !inTeam(store, r.account(), d) || ownerSide(r.account(), o);

            JsonObject data = o.deepCopy();
            data.addProperty("status", status);
            data.addProperty("global_project_id", Store.str(o, "global_id"));
            data.addProperty("address", Store.str(store.find("projects", "global_id", Store.str(o, "global_id")), "address"));
            data.add("created_user", user(store, Store.str(o, "create_uid")));
            data.addProperty("is_main", String.valueOf(main));
            if (d != null) {
                JsonObject dv = new JsonObject();
                for (String f : new String[]{"id", "created_at", "expected_visit_time", "remark", "action_type"}) {
                    dv.addProperty(f, Store.str(d, f));
                }
                data.add("dispatch", dv);
                data.add("dispatch_ent_info", d.get("ent_info").deepCopy());
                data.add("dispatch_user", user(store, Store.str(d, "dispatch_uid")));
                data.addProperty("expected_accept_time", Store.str(d, "expected_accept_time"));
                data.addProperty("expected_visit_time", Store.str(d, "expected_visit_time"));
            }
            for (JsonObject op : ops(store, o, d)) {
                String key = KEYS.get(Store.str(op, "operation_type"));
                if (key == null) {
                    continue;
                }
                data.add(key, opView(op));
                data.add(key + "_user", user(store, Store.str(op, "uid")));
                if (key.equals("check")) {
                    data.add("evaluate", op.get("evaluate").deepCopy());
                }
            }
            data.addProperty("accept_countdown_time", status.equals("待接单") ? secondsTo(Store.str(d, "expected_accept_time")) : 0);
            data.addProperty("visit_countdown_time", status.equals("待上门") ? secondsTo(Store.str(d, "expected_visit_time")) : 0);
            data.add("button", buttons(store, r.account(), o, d, isCurrent, status));
            data.add("flow", flow(store, o, d, status, main));
            return data;
        });

        // operation_id -> the step as it was: operation_info, its dispatch (dispatch_info), the
        // team (ent_info) and who did it (op_user)
        h.put("V3Tj.MaintenanceEmergency.GetOperationDetail", r -> {
            JsonObject op = store.find("maintenance_operations", "id", r.require("operation_id"));
            if (op == null) {
                throw new ApiError(10004, "操作记录不存在");
            }
            JsonObject info = opView(op);
            info.addProperty("operation_type", Store.str(op, "operation_type"));
            JsonObject data = new JsonObject();
            data.add("operation_info", info);
            JsonObject d = store.find("maintenance_dispatches", "id", Store.str(op, "dispatch_id"));
            if (d != null) {
                data.add("dispatch_info", d.deepCopy());
                data.add("ent_info", d.get("ent_info").deepCopy());
            }
            data.add("op_user", user(store, Store.str(op, "uid")));
            return data;
        });

        // obj_type (维修 / 应急) -> [{name, label:[{id, name}]}, ...], the rating tags of that kind
        h.put("Tj.Dict.GetEvaluateServiceType", r -> {
            String objType = r.require("obj_type");
            JsonArray out = new JsonArray();
            for (JsonObject t : store.where("maintenance_evaluate_tags", t -> Store.str(t, "obj_type").equals(objType))) {
                JsonObject v = new JsonObject();
                v.addProperty("name", Store.str(t, "name"));
                v.add("label", t.get("label").deepCopy());
                out.add(v);
            }
            return out;
        });
    }

    /** What the viewer may do with the order in this status (names as the detail page knows them). */
    private static JsonObject buttons(Store store, JsonObject account, JsonObject o, JsonObject d, boolean isCurrent,
                                      String status) {
        List<String> names = new ArrayList<>();
        boolean visited = status.equals("待维修") || status.equals("待验收") || status.equals("已完成");
        if (isCurrent && ownerSide(account, o)) {
            if (status.equals("待派单")) {
                names.add("派单");
                names.add("自动派单");
            }
            if (status.equals("待验收")) {
                names.add("验收");
            }
            if (status.equals("待派单") || status.equals("待接单") || status.equals("待上门")) {
                names.add("关闭");
            }
        }
        if (isCurrent && inTeam(store, account, d)) {
            if (status.equals("待接单")) {
                names.add("接单");
                names.add("拒绝");
            } else if (status.equals("待上门")) {
                names.add("上门");
            } else if (status.equals("待维修")) {
                names.add("维修");
                names.add("签到管理");
            }
            if (status.equals("待上门") || status.equals("待维修")) {
                names.add("维修人员管理");
                names.add("退回");
            }
        }
        if (visited && (ownerSide(account, o) || inTeam(store, account, d))) {
            names.add("签到记录");
            names.add("维修记录");
        }
        JsonObject b = new JsonObject();
        b.addProperty("main", names.isEmpty() ? "" : names.get(0));
        JsonArray more = new JsonArray();
        names.stream().skip(1).forEach(more::add);
        b.add("more", more);
        return b;
    }

    /**
     * short_flow: the steps of this dispatch (done in blue, the awaited one blue, the rest grey, an
     * end that went wrong in red); full_flow (main order only): every step of the order, those of
     * earlier dispatches in grey; should_expand when there were earlier dispatches.
     */
    private static JsonObject flow(Store store, JsonObject o, JsonObject d, String status, boolean main) {
        List<JsonObject> mine = ops(store, o, d);
        JsonArray shortFlow = new JsonArray();
        shortFlow.add(node("报修", true, "blue", null));
        for (int i = 1; i < STEPS.size(); i++) {
            JsonObject op = last(mine, STEPS.get(i));
            if (op != null) {
                shortFlow.add(node(STEPS.get(i), true, "blue", op));
            } else {
                break;
            }
        }
        addRest(shortFlow, mine, status);

        JsonObject flow = new JsonObject();
        boolean earlier = false;
        JsonArray fullFlow = new JsonArray();
        if (main) {
            fullFlow.add(node("报修", true, "blue", null));
            String currentId = d == null ? "" : Store.str(d, "id");
            for (JsonObject op : store.where("maintenance_operations", x -> Store.str(x, "code").equals(Store.str(o, "code")))) {
                String type = Store.str(op, "operation_type");
                boolean ofCurrent = Store.str(op, "dispatch_id").equals(currentId);
                earlier |= !ofCurrent;
                if (STEPS.contains(type)) {
                    fullFlow.add(node(type, true, ofCurrent ? "blue" : "gray", op));
                } else {
                    fullFlow.add(node(type.equals("拒单") ? "已拒单" : type, true, "red", op));
                }
            }
            addRest(fullFlow, null, status);
        }
        flow.addProperty("should_expand", String.valueOf(main && earlier));
        flow.add("short_flow", shortFlow);
        flow.add("full_flow", fullFlow);
        return flow;
    }

    /**
     * The awaited step and those after it, or (when mine, the dispatch's steps, are given) the red
     * end of an order that went wrong.
     */
    private static void addRest(JsonArray flow, List<JsonObject> mine, String status) {
        int awaited = AWAITING.indexOf(status);
        if (awaited > 0) {
            for (int i = awaited; i < STEPS.size(); i++) {
                flow.add(node(STEPS.get(i), false, i == awaited ? "blue" : "gray", null));
            }
        } else if (mine != null && !status.equals("已完成")) {
            for (String end : new String[]{"关闭", "拒单", "退回", "超时未接单", "超时未上门"}) {
                JsonObject op = last(mine, end);
                if (op != null) {
                    flow.add(node(end.equals("拒单") ? "已拒单" : end, true, "red", op));
                    break;
                }
            }
        }
    }

    private static JsonObject node(String label, boolean done, String color, JsonObject op) {
        JsonObject n = new JsonObject();
        n.addProperty("operation_type", label);
        n.addProperty("done", String.valueOf(done));
        n.addProperty("color", color);
        n.addProperty("id", Store.str(op, "id"));
        n.addProperty("dispatch_id", Store.str(op, "dispatch_id"));
        return n;
    }

    // ---- the steps ----

    private static void registerSteps(Map<String, Handler> h, Store store) {
        // code, expected_visit_time (yyyy-MM-dd HH:mm:ss, later than now), optional remark and
        // team_eid (without it the system picks a team: 自动派单) -> the new dispatch's id; only an
        // order awaiting dispatch, by its manager or the one who reported it
        h.put("V3Tj.MaintenanceEmergency.DispatchOrder", r -> {
            JsonObject o = order(store, r.require("code"));
            owner(r, o, "派单");
            inStatus(o, "派单", "待派单");
            LocalDateTime visit = time(r.require("expected_visit_time"));
            if (!visit.isAfter(LocalDateTime.now())) {
                throw new ApiError(10005, "上门时间需大于当前时间");
            }
            String eid = r.field("team_eid");
            JsonObject team = eid.isEmpty() ? autoTeam(store, o) : store.find("maintenance_teams", "eid", eid);
            if (team == null) {
                throw new ApiError(10004, eid.isEmpty() ? "暂无可派单的维修工队" : "维修工队不存在");
            }
            LocalDateTime acceptBy = LocalDateTime.now().plusMinutes(30);
            JsonObject d = new JsonObject();
            d.addProperty("id", nextId(store, "maintenance_dispatches"));
            d.addProperty("code", Store.str(o, "code"));
            d.addProperty("eid", Store.str(team, "eid"));
            JsonObject ent = new JsonObject();
            for (String f : new String[]{"work_type", "contact", "contact_number", "enterprise_name"}) {
                ent.addProperty(f, Store.str(team, f));
            }
            d.add("ent_info", ent);
            d.addProperty("expected_visit_time", visit.format(TIME));
            d.addProperty("expected_accept_time", (acceptBy.isBefore(visit) ? acceptBy : visit).format(TIME));
            d.addProperty("remark", r.field("remark"));
            d.addProperty("action_type", eid.isEmpty() ? "1" : "0");
            d.addProperty("status", "待接单");
            d.addProperty("created_at", now());
            d.addProperty("dispatch_uid", Store.str(r.account(), "uid"));
            store.insert("maintenance_dispatches", d);

            o.addProperty("dispatch_id", Store.str(d, "id"));
            o.addProperty("eid", Store.str(team, "eid"));
            o.add("curr_ent_info", ent.deepCopy());
            o.addProperty("expected_visit_time", Store.str(d, "expected_visit_time"));
            o.addProperty("expected_accept_time", Store.str(d, "expected_accept_time"));
            move(o, d, "待接单");
            record(store, r, o, d, "派单");
            String code = Store.str(o, "code");
            if (store.where("maintenance_ents", e -> Store.str(e, "code").equals(code)
                    && Store.str(e, "eid").equals(Store.str(team, "eid"))).isEmpty()) {
                JsonObject e = new JsonObject();
                e.addProperty("code", code);
                e.addProperty("eid", Store.str(team, "eid"));
                JsonObject admin = store.where("maintenance_workers", w -> Store.str(w, "eid").equals(Store.str(team, "eid")))
                        .stream().filter(w -> Store.str(w, "is_admin").equals("1")).findFirst().orElse(null);
                e.addProperty("uid", Store.str(admin, "uid"));
                e.addProperty("enterprise_name", Store.str(team, "enterprise_name"));
                store.insert("maintenance_ents", e);
            }
            return d.get("id");
        });

        // code -> the dispatched team takes the order; it now awaits the visit
        h.put("V3Tj.MaintenanceEmergency.AcceptOrder", r -> {
            JsonObject o = order(store, r.require("code"));
            JsonObject d = team(store, r, o, "接单", "待接单");
            move(o, d, "待上门");
            record(store, r, o, d, "接单");
            return null;
        });

        // code, remark -> the team turns the order down; it awaits another dispatch
        h.put("V3Tj.MaintenanceEmergency.RejectOrder", r -> {
            JsonObject o = order(store, r.require("code"));
            String remark = r.require("remark");
            JsonObject d = team(store, r, o, "拒单", "待接单");
            record(store, r, o, d, "拒单").addProperty("remark", remark);
            release(o, d, "已拒单");
            return null;
        });

        // code, remark -> the team gives an accepted order back; it awaits another dispatch
        h.put("V3Tj.MaintenanceEmergency.ReturnOrder", r -> {
            JsonObject o = order(store, r.require("code"));
            String remark = r.require("remark");
            JsonObject d = team(store, r, o, "退回", "待上门", "待维修");
            record(store, r, o, d, "退回").addProperty("remark", remark);
            release(o, d, "已退回");
            return null;
        });

        // code, remark -> the manager closes an order nobody has visited yet
        h.put("V3Tj.MaintenanceEmergency.CloseOrder", r -> {
            JsonObject o = order(store, r.require("code"));
            String remark = r.require("remark");
            owner(r, o, "关闭");
            inStatus(o, "关闭", "待派单", "待接单", "待上门");
            JsonObject d = current(store, o);
            o.addProperty("close_remark", remark);
            move(o, d, "已关闭");
            record(store, r, o, d, "关闭").addProperty("remark", remark);
            return null;
        });

        // code, files (the pictures before the repair, JSON), optional remark -> the team is on
        // site; the order awaits the repair
        h.put("V3Tj.MaintenanceEmergency.RepairOnSite", r -> {
            JsonObject o = order(store, r.require("code"));
            JsonArray files = files(r.field("files"), "请上传维修前图频");
            JsonObject d = team(store, r, o, "上门", "待上门");
            o.addProperty("visit_time", now());
            move(o, d, "待维修");
            JsonObject op = record(store, r, o, d, "上门");
            op.add("files", files);
            op.addProperty("remark", r.field("remark"));
            return null;
        });

        // code, remark (the fault), repair_plan, files (after the repair), repair_photo (the repair
        // sheet) -> the repair is done; the order awaits the owner's acceptance
        h.put("V3Tj.MaintenanceEmergency.Repair", r -> {
            JsonObject o = order(store, r.require("code"));
            String remark = r.require("remark");
            String plan = r.require("repair_plan");
            JsonArray files = files(r.field("files"), "请上传维修后图频");
            JsonArray sheet = files(r.field("repair_photo"), "请上传维修单");
            JsonObject d = team(store, r, o, "维修", "待维修");
            o.addProperty("repair_plan", plan);
            o.addProperty("repair_work_time", now());
            move(o, d, "待验收");
            JsonObject op = record(store, r, o, d, "维修");
            op.addProperty("remark", remark);
            op.addProperty("repair_plan", plan);
            op.add("files", files);
            op.add("repair_photo", sheet);
            return null;
        });

        // code, sx_score / zl_score / fw_score (1-5; a score of 1 or 2 needs its tags),
        // sx_label / zl_label / fw_label (JSON arrays of tag names), optional content -> the owner
        // accepts the repair and rates it; the order is done
        h.put("V3Tj.MaintenanceEmergency.Accept", r -> {
            JsonObject o = order(store, r.require("code"));
            owner(r, o, "验收");
            inStatus(o, "验收", "待验收");
            JsonObject evaluate = new JsonObject();
            double sum = 0;
            for (String part : new String[]{"sx", "zl", "fw"}) {
                int score;
                try {
                    score = Integer.parseInt(r.require(part + "_score"));
                } catch (NumberFormatException e) {
                    score = 0;
                }
                if (score < 1 || score > 5) {
                    throw new ApiError(10002, "请完成评分");
                }
                JsonArray labels = labels(r.field(part + "_label"));
                if (score <= 2 && labels.isEmpty()) {
                    throw new ApiError(10002, "请选择评价标签");
                }
                evaluate.addProperty(part + "_score", String.valueOf(score));
                evaluate.addProperty(part + "_label", labels.toString());
                sum += score;
            }
            evaluate.addProperty("content", r.field("content"));
            JsonObject d = current(store, o);
            o.addProperty("check_time", now());
            o.addProperty("eva_score", String.format("%.1f", sum / 3));
            move(o, d, "已完成");
            record(store, r, o, d, "验收").add("evaluate", evaluate);
            TabsHandlers.closeJobs(store, "维保事项", "code", Store.str(o, "code"));
            return null;
        });
    }

    /** The dispatched team's member acting on the current dispatch in one of these statuses. */
    private static JsonObject team(Store store, Request r, JsonObject o, String action, String... statuses) throws ApiError {
        inStatus(o, action, statuses);
        JsonObject d = current(store, o);
        if (!inTeam(store, r.account(), d)) {
            throw new ApiError(10005, "您不是该工单的维修工队成员，无法" + action);
        }
        return d;
    }

    private static void owner(Request r, JsonObject o, String action) throws ApiError {
        if (!ownerSide(r.account(), o)) {
            throw new ApiError(10005, "您没有" + action + "权限");
        }
    }

    private static void inStatus(JsonObject o, String action, String... statuses) throws ApiError {
        if (!Arrays.asList(statuses).contains(Store.str(o, "status"))) {
            throw new ApiError(10005, "工单" + Store.str(o, "status") + "，不可" + action);
        }
    }

    /** The order (and its current dispatch) moves to this status. */
    private static void move(JsonObject o, JsonObject d, String status) {
        o.addProperty("status", status);
        if (d != null) {
            d.addProperty("status", status);
        }
    }

    /** The dispatch ends as this status and the order awaits another dispatch. */
    private static void release(JsonObject o, JsonObject d, String end) {
        d.addProperty("status", end);
        o.addProperty("status", "待派单");
        for (String f : new String[]{"dispatch_id", "eid", "expected_visit_time", "expected_accept_time"}) {
            o.addProperty(f, "");
        }
        o.remove("curr_ent_info");
    }

    /** Records the step the caller (or, without a caller, the system) took now. */
    private static JsonObject record(Store store, Request r, JsonObject o, JsonObject d, String type) {
        JsonObject op = new JsonObject();
        op.addProperty("id", nextId(store, "maintenance_operations"));
        op.addProperty("code", Store.str(o, "code"));
        op.addProperty("dispatch_id", Store.str(d, "id"));
        op.addProperty("operation_type", type);
        op.addProperty("remark", "");
        op.addProperty("uid", r == null ? "" : Store.str(r.account(), "uid"));
        op.addProperty("created_at", now());
        store.insert("maintenance_operations", op);
        return op;
    }

    /** The team the system picks (automatic dispatch): one that built the project, else the first. */
    private static JsonObject autoTeam(Store store, JsonObject o) {
        List<JsonObject> teams = store.all("maintenance_teams");
        for (JsonObject t : teams) {
            if (Store.arrayHas(t, "global_ids", Store.str(o, "global_id"))) {
                return t;
            }
        }
        return teams.isEmpty() ? null : teams.get(0);
    }

    // ---- records, invoices and penalties of an order ----

    private static void registerRecords(Map<String, Handler> h, Store store) {
        // dispatch_id -> [{date, children:[{files, remark, created_name}, ...]}, ...], the repair
        // records the team wrote when clocking out, newest day first
        h.put("V3Tj.MaintenanceWorker.GetMaintenanceRecordsByDispatchId", r -> byDate(store, r.require("dispatch_id")));

        // code -> [{name: the team, children: [{date, children}, ...]}, ...], one group per dispatch
        h.put("V3Tj.MaintenanceWorker.GetMaintenanceRecordsByCode", r -> {
            JsonObject o = order(store, r.require("code"));
            JsonArray out = new JsonArray();
            for (JsonObject d : store.where("maintenance_dispatches", x -> Store.str(x, "code").equals(Store.str(o, "code")))) {
                JsonArray days = byDate(store, Store.str(d, "id"));
                if (days.isEmpty()) {
                    continue;
                }
                JsonObject ent = d.getAsJsonObject("ent_info");
                JsonObject g = new JsonObject();
                g.addProperty("name", "(" + Store.str(ent, "work_type") + ") " + Store.str(ent, "enterprise_name"));
                g.add("children", days);
                out.add(g);
            }
            return out;
        });

        // code, optional dispatch_id -> {items:[invoice with its order (maintenance), project_name
        // and who is to approve it (manager)], button:["上传发票"] for the team of a finished order}
        h.put("V3Tj.Receipt.Maintenances", r -> {
            JsonObject o = order(store, r.require("code"));
            String dispatchId = r.field("dispatch_id");
            JsonArray items = new JsonArray();
            List<JsonObject> found = store.where("receipts", x -> Store.str(x, "maintenance_code").equals(Store.str(o, "code"))
                    && (dispatchId.isEmpty() || Store.str(x, "dispatch_id").equals(dispatchId)));
            found.sort(Comparator.comparing((JsonObject x) -> Store.str(x, "created_at")).reversed());
            for (JsonObject rec : found) {
                JsonObject v = rec.deepCopy();
                JsonObject m = new JsonObject();
                for (String f : new String[]{"code", "content", "created_at", "type"}) {
                    m.addProperty(f, Store.str(o, f));
                }
                v.add("maintenance", m);
                v.addProperty("project_name", Store.str(o, "project_name"));
                JsonArray manager = new JsonArray();
                if (Store.str(rec, "status").equals("待审批") && rec.get("flow") != null) {
                    for (JsonElement s : rec.getAsJsonArray("flow")) {
                        if (Store.str(s.getAsJsonObject(), "key").equals("审批人")) {
                            manager.add(Store.str(s.getAsJsonObject(), "name"));
                        }
                    }
                }
                v.add("manager", manager);
                items.add(v);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            JsonArray button = new JsonArray();
            if (Store.str(o, "status").equals("已完成") && inTeam(store, r.account(), current(store, o))) {
                button.add("上传发票");
            }
            data.add("button", button);
            return data;
        });

        // code, optional dispatch_id (only that team's) -> {items:[punishment, ...]}, newest first
        h.put("V3En.Punish.ListForMaintenance", r -> {
            JsonObject o = order(store, r.require("code"));
            JsonObject d = r.field("dispatch_id").isEmpty() ? null : dispatch(store, o, r.field("dispatch_id"));
            List<JsonObject> found = store.where("punishments", p -> Store.str(p, "maintenance_code").equals(Store.str(o, "code"))
                    && (d == null || Store.str(p, "punish_eid").equals(Store.str(d, "eid"))));
            found.sort(Comparator.comparing((JsonObject p) -> Store.str(p, "ctime")).reversed());
            JsonObject data = new JsonObject();
            data.add("items", Store.copies(found));
            return data;
        });

        // code -> what the viewer is to the order: is_repair_manager (its maintenance manager),
        // is_prj_ent (of the project's enterprise, which penalizes in the project instead),
        // is_ppf_or_worker (of a team it was dispatched to), can_create
        h.put("V3En.Punish.CheckCanCreate", r -> {
            JsonObject o = order(store, r.require("code"));
            String uid = Store.str(r.account(), "uid");
            boolean manager = uid.equals(Store.str(o.getAsJsonObject("maintenance_user"), "uid"));
            boolean prjEnt = !Store.str(o, "enterprise_eid").isEmpty() && !store.where("workers", w -> Store.str(w, "uid").equals(uid)
                    && Store.str(w, "eid").equals(Store.str(o, "enterprise_eid"))).isEmpty();
            boolean worker = false;
            for (JsonObject d : store.where("maintenance_dispatches", x -> Store.str(x, "code").equals(Store.str(o, "code")))) {
                worker |= inTeam(store, r.account(), d);
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_repair_manager", String.valueOf(manager));
            data.addProperty("is_prj_ent", String.valueOf(prjEnt));
            data.addProperty("is_ppf_or_worker", String.valueOf(worker && !manager));
            data.addProperty("can_create", String.valueOf(manager && !prjEnt));
            return data;
        });
    }

    /** The repair records (clock records with pictures) of a dispatch, grouped by day. */
    private static JsonArray byDate(Store store, String dispatchId) {
        Map<String, JsonArray> days = new LinkedHashMap<>();
        List<JsonObject> found = store.where("clock_records", c -> Store.str(c, "dispatch_id").equals(dispatchId)
                && c.get("files") != null && !files(c.get("files")).isEmpty());
        found.sort(Comparator.comparing((JsonObject c) -> Store.str(c, "created_at")).reversed());
        for (JsonObject c : found) {
            String at = Store.str(c, "created_at");
            JsonObject v = new JsonObject();
            v.add("files", files(c.get("files")));
            v.addProperty("remark", Store.str(c, "remark"));
            v.addProperty("created_name", Store.str(c, "created_name"));
            days.computeIfAbsent(at.length() >= 10 ? at.substring(0, 10) : at, k -> new JsonArray()).add(v);
        }
        JsonArray out = new JsonArray();
        days.forEach((date, children) -> {
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.add("children", children);
            out.add(day);
        });
        return out;
    }

    // ---- helpers ----

    /** The order by code, with the deadlines that passed applied. */
    private static JsonObject order(Store store, String code) throws ApiError {
        JsonObject o = store.find("maintenance_orders", "code", code);
        if (o == null) {
            throw new ApiError(10004, "工单不存在：" + code);
        }
        expire(store, o);
        return o;
    }

    /**
     * A team that has not accepted by the accept deadline, or not come an hour after the visit
     * time, loses the order: the system closes it (超时未接单 / 超时未上门).
     */
    private static void expire(Store store, JsonObject o) {
        JsonObject d = current(store, o);
        String status = Store.str(o, "status");
        LocalDateTime now = LocalDateTime.now();
        String end = null;
        if (status.equals("待接单") && now.isAfter(parse(Store.str(d, "expected_accept_time")))) {
            end = "超时未接单";
        } else if (status.equals("待上门") && now.minusHours(1).isAfter(parse(Store.str(d, "expected_visit_time")))) {
            end = "超时未上门";
        }
        if (end != null) {
            move(o, d, end);
            record(store, null, o, d, end).addProperty("remark", end + "，系统自动关闭");
        }
    }

    private static JsonObject current(Store store, JsonObject o) {
        String id = Store.str(o, "dispatch_id");
        return id.isEmpty() ? null : store.find("maintenance_dispatches", "id", id);
    }

    private static JsonObject dispatch(Store store, JsonObject o, String id) throws ApiError {
        JsonObject d = store.find("maintenance_dispatches", "id", id);
        if (d == null || !Store.str(d, "code").equals(Store.str(o, "code"))) {
            throw new ApiError(10004, "派单记录不存在：" + id);
        }
        return d;
    }

    /** The steps of this dispatch (of the order itself when there is none), oldest first. */
    private static List<JsonObject> ops(Store store, JsonObject o, JsonObject d) {
        String dispatchId = Store.str(d, "id");
        return store.where("maintenance_operations", op -> Store.str(op, "code").equals(Store.str(o, "code"))
                && Store.str(op, "dispatch_id").equals(dispatchId));
    }

    private static JsonObject last(List<JsonObject> ops, String type) {
        JsonObject found = null;
        for (JsonObject op : ops) {
            if (Store.str(op, "operation_type").equals(type)) {
                found = op;
            }
        }
        return found;
    }

    private static JsonObject opView(JsonObject op) {
        JsonObject v = new JsonObject();
        for (String f : new String[]{"id", "created_at", "remark", "repair_plan"}) {
            v.addProperty(f, Store.str(op, f));
        }
        for (String f : new String[]{"files", "repair_photo"}) {
            if (op.get(f) != null) {
                v.add(f, op.get(f).deepCopy());
            }
        }
        return v;
    }

    /** The one who reported the order or its manager. */
    private static boolean ownerSide(JsonObject account, JsonObject o) {
        String uid = Store.str(account, "uid");
        return !uid.isEmpty() && (uid.equals(Store.str(o, "create_uid"))
                || uid.equals(Store.str(o.getAsJsonObject("maintenance_user"), "uid")));
    }

    /** Whether the account belongs to the dispatch's team. */
    private static boolean inTeam(Store store, JsonObject account, JsonObject d) {
        String uid = Store.str(account, "uid");
        return d != null && !uid.isEmpty() && !store.where("maintenance_workers", w -> Store.str(w, "uid").equals(uid)
                && Store.str(w, "eid").equals(Store.str(d, "eid"))).isEmpty();
    }

    /** {uid, nickname, phone} of an account; empty fields for none (the system). */
    private static JsonObject user(Store store, String uid) {
        JsonObject a = uid.isEmpty() ? null : store.find("accounts", "uid", uid);
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("nickname", a == null ? "系统" : Store.str(a, "username"));
        u.addProperty("phone", Store.str(a, "phone"));
        return u;
    }

    /** A non-empty JSON array of files; the message otherwise. */
    private static JsonArray files(String json, String message) throws ApiError {
        JsonArray files = files(json.isEmpty() ? null : parseJson(json));
        if (files.isEmpty()) {
            throw new ApiError(10002, message);
        }
        return files;
    }

    /** Files stored as an array or as its JSON text; empty for anything else. */
    private static JsonArray files(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            e = parseJson(e.getAsString());
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray labels(String json) throws ApiError {
        if (json.isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = parseJson(json);
        if (e == null || !e.isJsonArray()) {
            throw new ApiError(10003, "评价标签格式错误");
        }
        return e.getAsJsonArray();
    }

    private static JsonElement parseJson(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalDateTime time(String text) throws ApiError {
        try {
            return LocalDateTime.parse(text, TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError(10003, "时间格式错误：" + text);
        }
    }

    /** A stored time; far in the future when there is none (no deadline). */
    private static LocalDateTime parse(String text) {
        try {
            return LocalDateTime.parse(text, TIME);
        } catch (DateTimeParseException e) {
            return LocalDateTime.MAX;
        }
    }

    private static long secondsTo(String text) {
        LocalDateTime t = parse(text);
        return t.equals(LocalDateTime.MAX) ? 0 : Duration.between(LocalDateTime.now(), t).getSeconds();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** One more than the largest numeric id so far. */
    private static String nextId(Store store, String collection) {
        long max = 0;
        for (JsonObject o : new ArrayList<>(store.all(collection))) {
            try {
                max = Math.max(max, Long.parseLong(Store.str(o, "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }
}
