// Stand-in for the app's backend (tests and the start command): the construction navigation of a
// day (calendar, header, critical route, the day's plan, construction methods) and a project's
// attendance statistics.
// Reads the collections ConstructionProgressHandlers keeps: "construction_projects" {project_id,
// global_id, project_name, plan_start, plan_end (the navigation's calendar)}, "construction_gantt"
// (the plan's tasks) {id, project_id, name, planed_start, planed_end}, "construction_logs" {daily_id,
// project_id, date, status, real_progress, overview:[{gantt:[{id, real_progress}], labour:[{name,
// real}]}]} and "construction_shut_dates" {project_id, shut_date, reason}; and these fields of
// theirs: on a project contract_start_date, contract_end_date, is_history_project ("true"),
// notice / notice_id (the smart recommendation), method_version_id (its construction methods),
// report_finish_date (the day its work was all done); on a task group_name (its section of the
// plan), is_key ("1": on the critical route), plan_nature ("OUTSIDE": outside the plan), check
// ([{name, isCheckFinish, group_name}]: its acceptance items).
// The material details read SurveyMaterialHandlers' "material_snapshots" {project_id, date, code,
// name, supply_mode, status, msg, stage}; the material order (下单) moves one on to its next stage.
// Invented service name (the real one is not known): Task.Material.PlaceOrder.
// Collections of its own:
// "nav_labour_plans" {project_id, group_name, name, type ("custom": added by hand), labor_need_dialy
//   (workers a day), planed_start, planed_end};
// "enterprise_methods" {method_version_id, id, name, check (the acceptance standard), image:[{url,
//   name}]};
// "attendance_records" (one per person and day of a project's clock-in) {global_project_id, uid,
//   nickname, clock_day, clock_in_time, clock_out_time ("yyyy-MM-dd HH:mm:ss", "" for none),
//   clock_in_address, clock_out_address}; a day with neither time is a day of absence;
// "material_orders" {id, code, global_id, project_id, materials:[{name, ..., number, subtotal}],
//   persons:[{name, uid, eid, e_role, uid_long}], remark, created_by, created_at}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ConstructionNavHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private ConstructionNavHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // ---- the construction navigation ----

        // project_id (the project's global id) -> {project_id, calendar_start_date,
        // calendar_end_date (the plan's days), is_history_project, notice, notice_id}
        h.put("V3En.Construction.NavigationCalendar", r -> {
            JsonObject project = byField(store, "global_id", r.require("project_id"));
            JsonObject data = new JsonObject();
            data.addProperty("project_id", Store.str(project, "project_id"));
            data.addProperty("calendar_start_date", Store.str(project, "plan_start"));
            data.addProperty("calendar_end_date", Store.str(project, "plan_end"));
            data.addProperty("is_history_project", Store.str(project, "is_history_project").equals("true") ? "true" : "false");
            data.addProperty("notice", Store.str(project, "notice"));
            data.addProperty("notice_id", Store.str(project, "notice_id"));
            return data;
        });

        // project_id, show_date -> the header of the day: {project_name, contract_start_date,
        // contract_end_date, tip / tip_color (days left of the contract, or overrun), shut_date
        // [dates], plan_progress (the tasks' planned share done by the day), real_progress (the
        // latest log's up to the day), status (正常 / 提前 / 延迟 / 超期) with status_text,
        // method_version_id, today_progress:{plan_start (the plan's first day, "" for no plan), msg,
        // msg_color}}
        h.put("V3En.Construction.NavigationHeader", r -> {
            JsonObject project = byField(store, "project_id", r.require("project_id"));
            String projectId = Store.str(project, "project_id");
            String date = r.require("show_date");
            LocalDate day = day(date);
            if (day == null) {
                throw new ApiError(10002, "日期格式不正确");
            }
            List<JsonObject> tasks = tasks(store, projectId);
            JsonArray shutDates = new JsonArray();
            for (JsonObject s : store.where("construction_shut_dates", s -> Store.str(s, "project_id").equals(projectId))) {
                shutDates.add(Store.str(s, "shut_date"));
            }
            int plan = 0;
            for (JsonObject t : tasks) {
                plan += planProgress(t, day);
            }
            plan = tasks.isEmpty() ? 0 : plan / tasks.size();
            JsonObject last = latestLog(store, projectId, day);
            int real = last == null ? 0 : toInt(Store.str(last, "real_progress"));
            String contractEnd = Store.str(project, "contract_end_date");
            LocalDate end = day(contractEnd);
            String status;
            String statusText;
            if (end != null && day.isAfter(end) && real < 100) {
                status = "超期";
                statusText = "已超期";
            } else {
                status = real > plan ? "提前" : real == plan ? "正常" : "延迟";
                statusText = "进度" + status;
            }
            String tip = "";
            String tipColor = "";
            if (end != null) {
                long left = ChronoUnit.DAYS.between(day, end);
                if (left >= 0) {
                    tip = "剩余" + (left + 1) + "天";
                } else {
                    tip = "超期" + (-left) + "天";
                    tipColor = "red";
                }
            }
            JsonObject shut = shutDay(store, projectId, date);
            int planned = 0;
            for (JsonObject t : tasks) {
                if (active(t, day)) {
                    planned++;
                }
            }
            JsonObject today = new JsonObject();
            today.addProperty("plan_start", tasks.isEmpty() ? "" : Store.str(tasks.get(0), "planed_start"));
            if (shut != null) {
                today.addProperty("msg", "今日停工：" + Store.str(shut, "reason"));
                today.addProperty("msg_color", "red");
            } else {
                today.addProperty("msg", "今日计划施工任务" + planned + "项");
                today.addProperty("msg_color", "blue");
            }
            JsonObject data = new JsonObject();
            data.addProperty("project_name", Store.str(project, "project_name"));
            data.addProperty("contract_start_date", Store.str(project, "contract_start_date"));
            data.addProperty("contract_end_date", contractEnd);
            data.addProperty("tip", tip);
            data.addProperty("tip_color", tipColor);
            data.add("shut_date", shutDates);
            data.addProperty("plan_progress", String.valueOf(plan));
            data.addProperty("real_progress", String.valueOf(real));
            data.addProperty("status", status);
            data.addProperty("status_text", statusText);
            data.addProperty("method_version_id", Store.str(project, "method_version_id"));
            data.add("today_progress", today);
            return data;
        });

        // project_id -> the critical route, one entry a day from the first key task's start to the
        // last one's end: {date, status (the day's log: 正常 / 提前 / 延迟; today 进行中; a day ahead
        // or without a log ""), is_surpass ("0" a delayed day, else "1"), gantt (the key tasks of
        // the day), labour [{name, labor_need_dialy}], check (the acceptance items of the key tasks
        // ending that day), shutDate {reason} on a shut-down day}
        h.put("V3En.Construction.CriticalRoute", r -> {
            JsonObject project = byField(store, "project_id", r.require("project_id"));
            String projectId = Store.str(project, "project_id");
            List<JsonObject> keys = new ArrayList<>();
            for (JsonObject t : tasks(store, projectId)) {
                if (Store.str(t, "is_key").equals("1") && day(Store.str(t, "planed_start")) != null
                        && day(Store.str(t, "planed_end")) != null) {
                    keys.add(t);
                }
            }
            JsonArray out = new JsonArray();
            if (keys.isEmpty()) {
                return out;
            }
            LocalDate first = null;
            LocalDate lastDay = null;
            for (JsonObject t : keys) {
                LocalDate s = day(Store.str(t, "planed_start"));
                LocalDate e = day(Store.str(t, "planed_end"));
                first = first == null || s.isBefore(first) ? s : first;
                lastDay = lastDay == null || e.isAfter(lastDay) ? e : lastDay;
            }
            LocalDate now = LocalDate.now();
            for (LocalDate d = first; !d.isAfter(lastDay); d = d.plusDays(1)) {
                String date = d.toString();
                JsonObject entry = new JsonObject();
                entry.addProperty("date", date);
                JsonArray gantt = new JsonArray();
                JsonArray check = new JsonArray();
                for (JsonObject t : keys) {
                    if (active(t, d)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", Store.str(t, "id"));
                        row.addProperty("name", Store.str(t, "name"));
                        row.addProperty("planed_start", Store.str(t, "planed_start"));
                        row.addProperty("planed_end", Store.str(t, "planed_end"));
                        gantt.add(row);
                    }
                    if (Store.str(t, "planed_end").startsWith(date) && t.has("check") && t.get("check").isJsonArray()) {
                        check.addAll(t.getAsJsonArray("check").deepCopy());
                    }
                }
                JsonArray labour = new JsonArray();
                for (JsonObject l : labourPlans(store, projectId, d)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", Store.str(l, "name"));
                    row.addProperty("labor_need_dialy", Store.str(l, "labor_need_dialy"));
                    labour.add(row);
                }
                JsonObject log = log(store, projectId, date);
                String status = d.isAfter(now) ? "" : d.isEqual(now) ? "进行中" : log == null ? "" : Store.str(log, "status");
                entry.addProperty("status", status);
                entry.addProperty("is_surpass", status.equals("延迟") ? "0" : "1");
                entry.add("gantt", gantt);
                entry.add("labour", labour);
                entry.add("check", check);
                JsonObject shut = shutDay(store, projectId, date);
                if (shut != null) {
                    JsonObject shutDate = new JsonObject();
                    shutDate.addProperty("reason", Store.str(shut, "reason"));
                    entry.add("shutDate", shutDate);
                }
                out.add(entry);
            }
            return out;
        });

        // project_id, date -> the plan of the day: {shut_reason (a shut-down day), report_finish_date
        // (when the work was all done by the day), daily_id (the day's log, "0" none), gantt
        // [{group_name, items:[{id, name, planed_start, planed_end, planProgress, progress, status,
        // plan_nature}]}] (the tasks of the day; status 未填报 without the day's log, else 提前 /
        // 正常 / 延迟关键 / 延迟非关键 against the plan), labour [{group_name, items:[{type, name,
        // plan, real}]}] (the labour plans of the day, real from the day's log)}
        h.put("V3En.Construction.Control", r -> {
            JsonObject project = byField(store, "project_id", r.require("project_id"));
            String projectId = Store.str(project, "project_id");
            String date = r.require("date");
            LocalDate d = day(date);
            if (d == null) {
                throw new ApiError(10002, "日期格式不正确");
            }
            JsonObject shut = shutDay(store, projectId, date);
            LocalDate finished = day(Store.str(project, "report_finish_date"));
            JsonObject log = log(store, projectId, date);
            Map<String, JsonArray> gantt = new LinkedHashMap<>();
            for (JsonObject t : tasks(store, projectId)) {
                if (!active(t, d)) {
                    continue;
                }
                int plan = planProgress(t, d);
                String reported = reportedProgress(store, projectId, Store.str(t, "id"), d);
                int progress = toInt(reported);
                String status;
                if (log == null) {
                    status = "未填报";
                } else if (progress > plan) {
                    status = "提前";
                } else if (progress == plan || progress >= 100) {
                    status = "正常";
                } else {
                    status = Store.str(t, "is_key").equals("1") ? "延迟关键" : "延迟非关键";
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(t, "id"));
                row.addProperty("name", Store.str(t, "name"));
                row.addProperty("planed_start", Store.str(t, "planed_start"));
                row.addProperty("planed_end", Store.str(t, "planed_end"));
                row.addProperty("planProgress", String.valueOf(plan));
                row.addProperty("progress", String.valueOf(progress));
                row.addProperty("status", status);
                row.addProperty("plan_nature", Store.str(t, "plan_nature").isEmpty() ? "INSIDE" : Store.str(t, "plan_nature"));
                gantt.computeIfAbsent(Store.str(t, "group_name"), k -> new JsonArray()).add(row);
            }
            Map<String, JsonArray> labour = new LinkedHashMap<>();
            for (JsonObject l : labourPlans(store, projectId, d)) {
                JsonObject row = new JsonObject();
                row.addProperty("type", Store.str(l, "type"));
                row.addProperty("name", Store.str(l, "name"));
                row.addProperty("plan", Store.str(l, "labor_need_dialy"));
                row.addProperty("real", reportedLabour(log, Store.str(l, "name")));
                labour.computeIfAbsent(Store.str(l, "group_name"), k -> new JsonArray()).add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("shut_reason", shut == null ? "" : Store.str(shut, "reason"));
            data.addProperty("report_finish_date", finished != null && !d.isBefore(finished) ? finished.toString() : "");
            data.addProperty("daily_id", log == null ? "0" : Store.str(log, "daily_id"));
            data.add("gantt", groups(gantt));
            data.add("labour", groups(labour));
            return data;
        });

        // project_id (the method version id) -> {items:[{id, name, check, image (a JSON text of
        // [{url, name}])}]}
        h.put("Enterprise.EnterpriseMethod.GetMethodList", r -> {
            String version = r.require("project_id");
            JsonArray items = new JsonArray();
            for (JsonObject m : store.where("enterprise_methods", m -> Store.str(m, "method_version_id").equals(version))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(m, "id"));
                o.addProperty("name", Store.str(m, "name"));
                o.addProperty("check", Store.str(m, "check"));
                o.addProperty("image", m.has("image") && m.get("image").isJsonArray() ? m.get("image").toString() : "[]");
                items.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        });

        // code -> the material as its latest snapshot (SurveyMaterialHandlers' "material_snapshots"
        // {project_id, date, code, name, supply_mode, status, msg, color, version, stage}) holds it
        h.put("Task.Material.Detail", r -> latestMaterial(store, r.require("code")).deepCopy());

        // code, global_id, project_id, materials (JSON [{name, brand_name, spec, unit,
        // budget_price_tax, remark, image, number, subtotal}]), persons (JSON
        // [{name, uid, eid, e_role, uid_long}]), remark -> the new order's id in "material_orders";
        // the material (its latest snapshot) must wait on 下单 and moves on to its next stage, without
        // the 下单 stage's notice (msg, color).
        // (The real service name for the material order is not known; this name is the stand-in's.)
        h.put("Task.Material.PlaceOrder", r -> {
            String code = r.require("code");
            JsonObject material = latestMaterial(store, code);
            if (!Store.str(material, "status").equals("待下单")) {
                throw new ApiError(10005, "材料当前不可下单：" + Store.str(material, "status"));
            }
            JsonArray materials;
            JsonArray persons;
            try {
                materials = com.google.gson.JsonParser.parseString(r.require("materials")).getAsJsonArray();
                persons = com.google.gson.JsonParser.parseString(r.require("persons")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ApiError(10003, "下单内容格式错误");
            }
            if (materials.isEmpty()) {
                throw new ApiError(10002, "请添加材料");
            }
            if (persons.isEmpty()) {
                throw new ApiError(10002, "请选择下单人");
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", String.valueOf(store.all("material_orders").size() + 1));
            order.addProperty("code", code);
            order.addProperty("global_id", r.field("global_id"));
            order.addProperty("project_id", r.field("project_id"));
            order.add("materials", materials);
            order.add("persons", persons);
            order.addProperty("remark", r.field("remark"));
            order.addProperty("created_by", Store.str(r.account(), "uid"));
            order.addProperty("created_at", LocalDateTime.now().format(TIME));
            store.insert("material_orders", order);
            JsonArray stage = material.has("stage") && material.get("stage").isJsonArray() ? material.getAsJsonArray("stage") : new JsonArray();
            for (int i = 0; i + 1 < stage.size(); i++) {
                if (stage.get(i).getAsString().equals("下单")) {
                    material.addProperty("status", "待" + stage.get(i + 1).getAsString());
                    // the notice was the 下单 stage's
                    material.addProperty("msg", "");
                    material.addProperty("color", "");
                }
            }
            return order.get("id");
        });

        // ---- attendance ----

        // type "4" (one person's month), global_project_id, optional date ("yyyy-MM"; none: the
        // default month) -> the signed-in user's month: {days (days clocked in), normal_days (in
        // and out), lak_clock_days (a clock missing), no_clock_days (absent), count_man_hour,
        // deadline (when the count was made), list [the days' records], daily_list:{start_month,
        // end_month (the plan's months up to this one), default_month (this month within them)}}
        h.put("V3Tj.Clock.Statistics", r -> {
            if (!r.require("type").equals("4")) {
                throw new ApiError(10002, "不支持的统计类型");
            }
            String globalId = r.require("global_project_id");
            JsonObject project = byField(store, "global_id", globalId);
            String uid = Store.str(r.account(), "uid");
            YearMonth start = month(Store.str(project, "plan_start"));
            YearMonth end = month(Store.str(project, "plan_end"));
            YearMonth now = YearMonth.now();
            if (start == null || end == null) {
                throw new ApiError(10005, "项目未设置施工计划，暂无考勤统计");
            }
            if (end.isAfter(now)) {
                end = now.isBefore(start) ? start : now;
            }
            YearMonth dflt = now.isBefore(start) ? start : now.isAfter(end) ? end : now;
            YearMonth asked = r.field("date").isEmpty() ? dflt : month(r.field("date"));
            if (asked == null) {
                throw new ApiError(10002, "月份格式不正确");
            }
            List<JsonObject> records = monthRecords(store, globalId, asked, uid);
            JsonObject data = totals(records);
            JsonArray list = new JsonArray();
            for (JsonObject c : records) {
                JsonObject o = new JsonObject();
                for (String f : new String[]{"clock_day", "clock_in_time", "clock_out_time", "clock_in_address", "clock_out_address"}) {
                    o.addProperty(f, Store.str(c, f));
                }
                list.add(o);
            }
            data.addProperty("deadline", deadline(asked));
            data.add("list", list);
            JsonObject daily = new JsonObject();
            daily.addProperty("start_month", start.toString());
            daily.addProperty("end_month", end.toString());
            daily.addProperty("default_month", dflt.toString());
            data.add("daily_list", daily);
            return data;
        });

        // global_project_id, date ("yyyy-MM") -> {deadline, list:[{uid, name, days, normal_days,
        // lak_clock_days, no_clock_days, count_man_hour}]}: everyone who clocked in that month
        h.put("V3Tj.Clock.MonthStatistics", r -> {
            String globalId = r.require("global_project_id");
            byField(store, "global_id", globalId);
            YearMonth asked = month(r.require("date"));
            if (asked == null) {
                throw new ApiError(10002, "月份格式不正确");
            }
            Map<String, List<JsonObject>> people = new LinkedHashMap<>();
            for (JsonObject c : monthRecords(store, globalId, asked, null)) {
                people.computeIfAbsent(Store.str(c, "uid"), k -> new ArrayList<>()).add(c);
            }
            JsonArray list = new JsonArray();
            people.forEach((uid, records) -> {
                JsonObject o = totals(records);
                o.addProperty("uid", uid);
                o.addProperty("name", Store.str(records.get(0), "nickname"));
                list.add(o);
            });
            JsonObject data = new JsonObject();
            data.addProperty("deadline", deadline(asked));
            data.add("list", list);
            return data;
        });
    }

    /** The material's latest snapshot (the live record); 10004 when there is none. */
    private static JsonObject latestMaterial(Store store, String code) throws ApiError {
        JsonObject found = null;
        for (JsonObject m : store.where("material_snapshots", m -> Store.str(m, "code").equals(code))) {
            if (found == null || Store.str(m, "date").compareTo(Store.str(found, "date")) > 0) {
                found = m;
            }
        }
        if (found == null) {
            throw new ApiError(10004, "材料不存在");
        }
        return found;
    }

    private static JsonObject byField(Store store, String field, String value) throws ApiError {
        JsonObject p = store.find("construction_projects", field, value);
        if (p == null) {
            throw new ApiError(10004, "项目不存在");
        }
        return p;
    }

    private static List<JsonObject> tasks(Store store, String projectId) {
        List<JsonObject> t = store.where("construction_gantt", o -> Store.str(o, "project_id").equals(projectId));
        t.sort(Comparator.comparing(o -> Store.str(o, "planed_start")));
        return t;
    }

    private static boolean active(JsonObject task, LocalDate d) {
        LocalDate s = day(Store.str(task, "planed_start"));
        LocalDate e = day(Store.str(task, "planed_end"));
        return s != null && e != null && !d.isBefore(s) && !d.isAfter(e);
    }

    /** The share of the task's planned days gone by the end of the day, 0 to 100. */
    private static int planProgress(JsonObject task, LocalDate d) {
        LocalDate s = day(Store.str(task, "planed_start"));
        LocalDate e = day(Store.str(task, "planed_end"));
        if (s == null || e == null) {
            return 0;
        }
        long total = ChronoUnit.DAYS.between(s, e) + 1;
        long done = ChronoUnit.DAYS.between(s, d) + 1;
        return (int) Math.max(0, Math.min(100, done * 100 / total));
    }

    private static JsonObject log(Store store, String projectId, String date) {
        List<JsonObject> l = store.where("construction_logs",
                o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "date").equals(date));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The project's last log on or before the day, or null. */
    private static JsonObject latestLog(Store store, String projectId, LocalDate d) {
        JsonObject best = null;
        for (JsonObject l : store.where("construction_logs", o -> Store.str(o, "project_id").equals(projectId))) {
            LocalDate ld = day(Store.str(l, "date"));
            if (ld != null && !ld.isAfter(d) && (best == null || ld.isAfter(day(Store.str(best, "date"))))) {
                best = l;
            }
        }
        return best;
    }

    /** The task's progress in the last log up to the day that reports it, "0" when none does. */
    private static String reportedProgress(Store store, String projectId, String taskId, LocalDate d) {
        String found = "0";
        LocalDate foundDay = null;
        for (JsonObject l : store.where("construction_logs", o -> Store.str(o, "project_id").equals(projectId))) {
            LocalDate ld = day(Store.str(l, "date"));
            if (ld == null || ld.isAfter(d) || (foundDay != null && !ld.isAfter(foundDay))) {
                continue;
            }
            for (JsonObject row : overviewRows(l, "gantt")) {
                if (Store.str(row, "id").equals(taskId)) {
                    found = Store.str(row, "real_progress");
                    foundDay = ld;
                }
            }
        }
        return found;
    }

    /** The workers of the trade the day's log reports, "" when it does not. */
    private static String reportedLabour(JsonObject log, String name) {
        if (log == null) {
            return "";
        }
        for (JsonObject row : overviewRows(log, "labour")) {
            if (Store.str(row, "name").equals(name)) {
                return Store.str(row, "real");
            }
        }
        return "";
    }

    private static List<JsonObject> overviewRows(JsonObject log, String key) {
        List<JsonObject> rows = new ArrayList<>();
        JsonElement overview = log.get("overview");
        if (overview == null || !overview.isJsonArray()) {
            return rows;
        }
        for (JsonElement g : overview.getAsJsonArray()) {
            JsonElement list = g.isJsonObject() ? g.getAsJsonObject().get(key) : null;
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    if (e.isJsonObject()) {
                        rows.add(e.getAsJsonObject());
                    }
                }
            }
        }
        return rows;
    }

    private static JsonObject shutDay(Store store, String projectId, String date) {
        List<JsonObject> l = store.where("construction_shut_dates",
                o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "shut_date").equals(date));
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<JsonObject> labourPlans(Store store, String projectId, LocalDate d) {
        return store.where("nav_labour_plans", l -> Store.str(l, "project_id").equals(projectId) && active(l, d));
    }

    private static JsonArray groups(Map<String, JsonArray> byName) {
        JsonArray out = new JsonArray();
        byName.forEach((name, items) -> {
            JsonObject g = new JsonObject();
            g.addProperty("group_name", name);
            g.add("items", items);
            out.add(g);
        });
        return out;
    }

    /** The month's clock-in records of the project (of one person when uid is not null), by day. */
    private static List<JsonObject> monthRecords(Store store, String globalId, YearMonth m, String uid) {
        List<JsonObject> records = store.where("attendance_records", c -> Store.str(c, "global_project_id").equals(globalId)
                && (uid == null || Store.str(c, "uid").equals(uid))
                && m.equals(month(Store.str(c, "clock_day"))));
        records.sort(Comparator.comparing(c -> Store.str(c, "clock_day")));
        return records;
    }

    /** The counts of records: days, normal_days, lak_clock_days, no_clock_days, count_man_hour. */
    private static JsonObject totals(List<JsonObject> records) {
        int days = 0;
        int normal = 0;
        int lack = 0;
        int absent = 0;
        long minutes = 0;
        LocalDate today = LocalDate.now();
        for (JsonObject c : records) {
            String in = Store.str(c, "clock_in_time");
            String out = Store.str(c, "clock_out_time");
            if (in.isEmpty() && out.isEmpty()) {
                absent++;
                continue;
            }
            if (!in.isEmpty()) {
                days++;
            }
            if (!in.isEmpty() && !out.isEmpty()) {
                normal++;
                try {
                    minutes += Duration.between(LocalDateTime.parse(in, TIME), LocalDateTime.parse(out, TIME)).toMinutes();
                } catch (RuntimeException ignored) {
                }
            } else if (in.isEmpty() || !today.toString().equals(Store.str(c, "clock_day"))) {
                // a clock missing on a day gone by; today the clock-out may still come
                lack++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("days", String.valueOf(days));
        o.addProperty("normal_days", String.valueOf(normal));
        o.addProperty("lak_clock_days", String.valueOf(lack));
        o.addProperty("no_clock_days", String.valueOf(absent));
        o.addProperty("count_man_hour", BigDecimal.valueOf(minutes).divide(BigDecimal.valueOf(60), 1, RoundingMode.HALF_UP).toPlainString() + "小时");
        return o;
    }

    /** When a month's count stops: its last minute for a month gone by, else now. */
    private static String deadline(YearMonth m) {
        return m.isBefore(YearMonth.now()) ? m.atEndOfMonth() + " 23:59" : LocalDateTime.now().format(MINUTE);
    }

    private static int toInt(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The day a "yyyy-MM-dd..." text starts with, or null. */
    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The month a "yyyy-MM..." text starts with, or null. */
    private static YearMonth month(String text) {
        try {
            return YearMonth.parse(text.trim().substring(0, 7));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
