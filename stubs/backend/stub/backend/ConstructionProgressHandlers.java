// Stand-in for the app's backend (tests and the start command): a project's construction —
// the daily construction logs with their comments, the progress plan's tasks, shut-down days,
// problem reports, the start preparation checklist and the start order.
// Collections:
// "construction_projects" {project_id, global_id, project_name, address, plan_start, plan_end
//   (yyyy-MM-dd), is_report_finish, gantt_adjusting ("1": the plan is being adjusted), picture_check
//   ("true": the log's repeated-picture switch), closed ("1": no new problem reports), share_url,
//   project_stage (e.g. "M2"), start_cycle (default period, days), plan_date (expected entry),
//   isHasDecorate, start_file / cover_note / safety_liability_insurance ([{url}]), real_start,
//   order_cycle, order_end, order_ctime (set when the project starts), prework_updated_at,
//   prework_user};
// "construction_gantt" (the plan's tasks) {id, project_id, name, planed_start, planed_end,
//   real_progress, status (正常/延迟非关键/延迟关键/提前/超期/未填报), before_gantt:[id]};
// "construction_logs" {daily_id, project_id, date, status, status_text, plan_progress,
//   real_progress, plan_worker, real_worker, msg, remark, overview:[{group_name, gantt:[{name,
//   planed_start, planed_end, plan_progress, real_progress, status, file, check}], labour:[{name,
//   plan, real}], remark, file, problem:[bill], created_at, daily_date_id, detection_button}]};
// "construction_mark_files" {daily_date_id, url}: pictures the picture check marked;
// "construction_comments" {id, daily_id, content, uid, username, ancestor_id, parent_id, created_at};
// "construction_shut_dates" {project_id, shut_date, reason};
// "problem_bills" (type "1": problem reports, "2": rectifications with main_id, "3": see RectificationHandlers) {code, global_id, type, content, status ("2" open,
//   "3" withdrawn), problem_status ("1"/"4" to handle, "2" to confirm, "3" solved), notice_status,
//   deadline, task_date, users:{main:[{uid, username}], copy, create}, files:[{url, name}],
//   process (newest round first): [{manage, manage_file, created_name, created_at, process_status
//   ("3" done, else sent back), opinion, confirm_file, deadline_next, confirm_name, confirm_at}],
//   resolved, resolved_file, resolved_at, created_at};
// "prework_items" {global_id, myid, type ("部" a section, else an item), name, status ("0", "1"
//   doing, "2" done), required ("1"), value_type ("date": value, the expected entry, is plan_date),
//   special_mark ("0"/"1"), remark};
// "prework_history" {id, global_id, date, nickname, updated_at, items:[...]}.
// The start preparation's edit and start (its buttons and services) need the user's "RW" on 713
// (开工准备) in the project (ProjectAuthHandlers' "project_users" role).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ConstructionProgressHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ConstructionProgressHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // ---- construction logs and their comments ----

        // project_id, date -> the day's log (or an empty one) with the project's name, share link,
        // shut-down reason (shutdate) and the buttons: "edit" when the log exists, "insert" when it
        // may be filled (inside the plan, not shut down), else ""
        h.put("V3En.Construction.GetReportDetailNew", r -> {
            JsonObject project = project(store, r.require("project_id"));
            String date = r.require("date");
            JsonObject log = log(store, Store.str(project, "project_id"), date);
            JsonObject shut = shutDay(store, Store.str(project, "project_id"), date);
            JsonObject data = log == null ? emptyLog() : log.deepCopy();
            data.addProperty("global_project_id", Store.str(project, "global_id"));
            data.addProperty("project_name", Store.str(project, "project_name"));
            data.addProperty("share_url", Store.str(project, "share_url") + "?date=" + date);
            data.addProperty("daily_id", log == null ? "" : Store.str(log, "daily_id"));
            data.addProperty("is_comment", log == null ? "false" : "true");
            JsonObject shutdate = new JsonObject();
            if (shut != null) {
                shutdate.addProperty("status", "1");
                shutdate.addProperty("reason", Store.str(shut, "reason"));
            }
            data.add("shutdate", shutdate);
            boolean inPlan = inRange(date, Store.str(project, "plan_start"), Store.str(project, "plan_end"));
            data.addProperty("button", log != null ? "edit" : inPlan && shut == null ? "insert" : "");
            return data;
        });

        // project_id, type "2" -> whether the log shows its repeated-picture switch
        h.put("V3En.Construction.CheckHasButton", r -> {
            JsonObject project = project(store, r.require("project_id"));
            return new JsonPrimitive(Store.str(project, "picture_check").equals("true"));
        });

        // project_id, type ("1" planned, "2" actual) -> {total, items:[{date, group_name, name,
        // number}]}: the labour rows of the project's logs, oldest first, and their sum (the latest
        // log's plan_worker / real_worker). (The real service name for
        // Manual_for_detailsActivity is not known; this name is the stand-in's.)
        h.put("V3En.Construction.GetLabourList", r -> {
            String projectId = Store.str(project(store, r.require("project_id")), "project_id");
            String field = r.require("type").equals("1") ? "plan" : "real";
            List<JsonObject> logs = store.where("construction_logs", l -> Store.str(l, "project_id").equals(projectId));
            logs.sort(Comparator.comparing(l -> Store.str(l, "date")));
            JsonArray items = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject l : logs) {
                for (JsonElement g : l.has("overview") ? l.getAsJsonArray("overview") : new JsonArray()) {
                    JsonObject group = g.getAsJsonObject();
                    for (JsonElement w : group.has("labour") ? group.getAsJsonArray("labour") : new JsonArray()) {
                        String number = Store.str(w.getAsJsonObject(), field);
                        JsonObject row = new JsonObject();
                        row.addProperty("date", Store.str(l, "date"));
                        row.addProperty("group_name", Store.str(group, "group_name"));
                        row.addProperty("name", Store.str(w.getAsJsonObject(), "name"));
                        row.addProperty("number", number);
                        items.add(row);
                        total = total.add(new BigDecimal(number.isEmpty() ? "0" : number));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", total.stripTrailingZeros().toPlainString());
            data.add("items", items);
            return data;
        });

        // id (a log group's daily_date_id) -> [{url}] the pictures the picture check marked
        h.put("V3En.Construction.GetMarkFile", r -> {
            String id = r.require("id");
            JsonArray out = new JsonArray();
            for (JsonObject f : store.where("construction_mark_files", f -> Store.str(f, "daily_date_id").equals(id))) {
                JsonObject o = new JsonObject();
                o.addProperty("url", Store.str(f, "url"));
                out.add(o);
            }
            return out;
        });

        // daily_id -> the log's comments, oldest first, each with its replies (children, with
        // reply_username: whom they answer)
        h.put("V3En.DailyComment.GetComment", r -> {
            String dailyId = r.require("daily_id");
            List<JsonObject> all = store.where("construction_comments", c -> Store.str(c, "daily_id").equals(dailyId));
            all.sort(Comparator.comparing(c -> Store.str(c, "created_at")));
            JsonArray out = new JsonArray();
            for (JsonObject c : all) {
                if (!Store.str(c, "ancestor_id").isEmpty()) {
                    continue;
                }
                JsonObject top = comment(c);
                JsonArray children = new JsonArray();
                for (JsonObject reply : all) {
                    if (Store.str(reply, "ancestor_id").equals(Store.str(c, "id"))) {
                        JsonObject o = comment(reply);
                        JsonObject answered = store.find("construction_comments", "id", Store.str(reply, "parent_id"));
                        o.addProperty("reply_username", Store.str(answered, "username"));
                        children.add(o);
                    }
                }
                top.add("children", children);
                out.add(top);
            }
            return out;
        });

        // daily_id, content, ancestor_id and parent_id ("" for a top-level comment) -> the new
        // comment's id; the signed-in user writes it
        h.put("V3En.DailyComment.AddComment", r -> {
            String dailyId = r.require("daily_id");
            if (store.find("construction_logs", "daily_id", dailyId) == null) {
                throw new ApiError(10004, "施工日志不存在");
            }
            String content = r.field("content");
            if (content.isEmpty()) {
                throw new ApiError(10002, "请输入评论内容");
            }
            String parentId = r.field("parent_id");
            String ancestorId = r.field("ancestor_id");
            if (!parentId.isEmpty()) {
                JsonObject parent = store.find("construction_comments", "id", parentId);
                if (parent == null || !Store.str(parent, "daily_id").equals(dailyId)) {
                    throw new ApiError(10004, "评论不存在");
                }
                String parentAncestor = Store.str(parent, "ancestor_id");
                ancestorId = parentAncestor.isEmpty() ? parentId : parentAncestor;
            }
            JsonObject c = new JsonObject();
            String id = String.valueOf(nextId(store, "construction_comments"));
            c.addProperty("id", id);
            c.addProperty("daily_id", dailyId);
            c.addProperty("content", content);
            c.addProperty("uid", Store.str(r.account(), "uid"));
            c.addProperty("username", Store.str(r.account(), "username"));
            c.addProperty("ancestor_id", parentId.isEmpty() ? "" : ancestorId);
            c.addProperty("parent_id", parentId);
            c.addProperty("created_at", LocalDateTime.now().format(TIME));
            store.insert("construction_comments", c);
            return new JsonPrimitive(id);
        });

        // ---- problem reports ----

        // global_id, type, page, page_size, optional keyword (in the content), status ("1" to
        // handle, "2" to confirm, "3" solved, "0" withdrawn), with_me ("1": open ones the user is
        // responsible for) -> {items (newest first), hidden_create_button}
        h.put("V3En.ProblemBills.Items", r -> {
            String globalId = r.require("global_id");
            String type = r.require("type");
            String keyword = r.field("keyword");
            String status = r.field("status");
            boolean withMe = r.field("with_me").equals("1");
            String uid = Store.str(r.account(), "uid");
            JsonObject project = store.find("construction_projects", "global_id", globalId);
            List<JsonObject> found = store.where("problem_bills", b -> Store.str(b, "global_id").equals(globalId)
                    && Store.str(b, "type").equals(type)
                    && (keyword.isEmpty() || Store.str(b, "content").contains(keyword))
                    && (status.isEmpty() || state(b).equals(status))
                    && (!withMe || (state(b).equals("1") || state(b).equals("2")) && responsible(b, uid)));
            found.sort(Comparator.comparing((JsonObject b) -> Store.str(b, "created_at")).reversed());
            // rectifications have a category (main_id); total_list counts each one under the other filters
            JsonObject totals = ProjectWorkerHandlers.categoryTotals(found);
            String mainId = r.field("main_id");
            found.removeIf(b -> !mainId.isEmpty() && !Store.str(b, "main_id").equals(mainId));
            int page = Math.max(1, toInt(r.field("page"), 1));
            int size = Math.max(1, toInt(r.field("page_size"), 30));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                items.add(found.get(i).deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.add("total_list", totals);
            data.addProperty("hidden_create_button", Store.str(project, "closed").equals("1") ? "true" : "false");
            return data;
        });

        // global_id, main_id (a rectification's category), data: the bill (the app's wttb_post)
        // {deadline, content, users [{eid, uid, role}]: role "copy" the people copied, else those
        // responsible; one responsible at least, notice, type, task_date, files [{url, type, name,
        // size}]} -> the new bill's code; the signed-in user raises it. (The field name "data" is
        // this stand-in's own.)
        h.put("V3En.ProblemBills.CreateOrUpdate", r -> {
            if (r.field("type").equals("3")) {
                return RectificationHandlers.createOrUpdate(store, r);
            }
            JsonObject post = JsonParser.parseString(r.require("data")).getAsJsonObject();
            String globalId = r.require("global_id");
            JsonObject project = store.find("construction_projects", "global_id", globalId);
            if (project == null) {
                throw new ApiError(10004, "项目不存在");
            }
            if (Store.str(project, "closed").equals("1")) {
                throw new ApiError(10005, "项目已关闭，不能新建");
            }
            String content = Store.str(post, "content");
            if (content.isEmpty()) {
                throw new ApiError(10002, "请输入问题描述");
            }
            LocalDate deadline = day(Store.str(post, "deadline"));
            if (deadline == null) {
                throw new ApiError(10002, "处理期限格式不正确");
            }
            JsonArray main = new JsonArray();
            JsonArray copy = new JsonArray();
            for (JsonElement e : parseArray(Store.str(post, "users"))) {
                String uid = Store.str(e.getAsJsonObject(), "uid");
                JsonObject account = store.find("accounts", "uid", uid);
                if (account == null) {
                    throw new ApiError(10004, "用户不存在：" + uid);
                }
                (Store.str(e.getAsJsonObject(), "role").equals("copy") ? copy : main).add(user(account));
            }
            if (main.isEmpty()) {
                throw new ApiError(10002, "请选择责任人");
            }
            JsonArray create = new JsonArray();
            create.add(user(r.account()));
            JsonObject users = new JsonObject();
            users.add("main", main);
            users.add("copy", copy);
            users.add("create", create);
            String type = Store.str(post, "type").isEmpty() ? "1" : Store.str(post, "type");
            String prefix = (type.equals("1") ? "WT" : "ZG") + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
            String code = prefix + String.format("%04d", store.where("problem_bills",
                    b -> Store.str(b, "code").startsWith(prefix)).size() + 1);
            JsonObject bill = new JsonObject();
            bill.addProperty("code", code);
            bill.addProperty("global_id", globalId);
            bill.addProperty("type", type);
            bill.addProperty("content", content);
            bill.addProperty("status", "2");
            bill.addProperty("problem_status", "1");
            bill.addProperty("notice_status", Store.str(post, "notice").equals("1") ? "1" : "0");
            bill.addProperty("deadline", deadline + " 23:59:59");
            bill.addProperty("task_date", Store.str(post, "task_date").isEmpty() ? "null" : Store.str(post, "task_date") + " 00:00:00");
            bill.add("files", parseArray(Store.str(post, "files")));
            bill.addProperty("source_work_manager", "");
            bill.addProperty("is_expired", "0");
            if (type.equals("2")) {
                bill.addProperty("main_id", r.field("main_id"));
            }
            bill.add("users", users);
            bill.addProperty("created_at", LocalDateTime.now().format(TIME));
            store.insert("problem_bills", bill);
            return new JsonPrimitive(code);
        });

        // code -> the bill as its page reads it: type "problem" (a report) or "rectification",
        // its people under user, files ([] when none) and its rounds (process)
        h.put("V3En.ProblemBills.Item", r -> {
            JsonObject bill = store.find("problem_bills", "code", r.require("code"));
            if (bill == null) {
                throw new ApiError(10004, "问题不存在");
            }
            if (Store.str(bill, "type").equals("3")) {
                return RectificationHandlers.detail(store, bill, r.account());
            }
            JsonObject d = bill.deepCopy();
            d.addProperty("type", Store.str(bill, "type").equals("1") ? "problem" : "rectification");
            d.add("user", d.has("users") ? d.get("users") : new JsonObject());
            if (!d.has("files")) {
                d.add("files", new JsonArray());
            }
            if (!d.has("process")) {
                d.add("process", new JsonArray());
            }
            return d;
        });

        // ---- the progress plan and filling a log ----

        // project_id, type -> nothing; refused while the plan is being adjusted
        h.put("V3En.Construction.CheckGanttIsAdjust", r -> {
            JsonObject project = project(store, r.require("project_id"));
            if (Store.str(project, "gantt_adjusting").equals("1")) {
                throw new ApiError(10006, "进度计划调整中，暂不能填报日志");
            }
            return null;
        });

        // project_id, date -> {fill_status (the day's log exists), hidden_create_button, remark,
        // gantt: the tasks to fill (those of the log, else those planned for the day)}
        h.put("V3En.Construction.CheckReportStatus", r -> {
            JsonObject project = project(store, r.require("project_id"));
            String projectId = Store.str(project, "project_id");
            String date = r.require("date");
            JsonObject log = log(store, projectId, date);
            JsonArray gantt = new JsonArray();
            if (log != null) {
                for (String id : Store.str(log, "gantt_ids").split(",")) {
                    JsonObject task = task(store, projectId, id);
                    if (task != null) {
                        gantt.add(fillRow(task, date, "true"));
                    }
                }
            } else {
                for (JsonObject task : tasks(store, projectId)) {
                    if (inRange(date, Store.str(task, "planed_start"), Store.str(task, "planed_end"))) {
                        gantt.add(fillRow(task, date, "false"));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("fill_status", log != null ? "true" : "false");
            data.addProperty("hidden_create_button", Store.str(project, "closed").equals("1") ? "true" : "false");
            data.addProperty("remark", log == null ? "" : Store.str(log, "remark"));
            data.add("gantt", gantt);
            return data;
        });

        // project_id, optional exclude_id (ids, comma-separated) and finish_gantt_id -> the
        // project's other tasks, by planned start
        h.put("V3En.Construction.GetAheadGantt", r -> {
            JsonObject project = project(store, r.require("project_id"));
            List<String> excluded = new ArrayList<>(Arrays.asList(r.field("exclude_id").split("\\s*,\\s*")));
            excluded.add(r.field("finish_gantt_id"));
            JsonArray out = new JsonArray();
            for (JsonObject task : tasks(store, Store.str(project, "project_id"))) {
                if (!excluded.contains(Store.str(task, "id"))) {
                    out.add(task.deepCopy());
                }
            }
            return out;
        });

        // project_id, id (task ids, comma-separated), date -> the tasks as rows to fill that day
        h.put("V3En.Construction.GetGanttDetail", r -> {
            JsonObject project = project(store, r.require("project_id"));
            String date = r.require("date");
            JsonArray out = new JsonArray();
            for (String id : r.require("id").split("\\s*,\\s*")) {
                JsonObject task = task(store, Store.str(project, "project_id"), id);
                if (task == null) {
                    throw new ApiError(10004, "任务不存在：" + id);
                }
                out.add(fillRow(task, date, "true"));
            }
            return out;
        });

        // project_id, date, gantt (JSON [{id, real_progress}]), optional remark -> nothing; the
        // tasks take the progress and the day's log is written (or rewritten)
        h.put("V3En.Construction.SaveReport", r -> {
            JsonObject project = project(store, r.require("project_id"));
            String projectId = Store.str(project, "project_id");
            String date = r.require("date");
            if (day(date) == null) {
                throw new ApiError(10002, "日期格式不正确");
            }
            if (shutDay(store, projectId, date) != null) {
                throw new ApiError(10005, "当天已停工，不能填报日志");
            }
            JsonArray rows = parseArray(r.require("gantt"));
            if (rows.size() == 0) {
                throw new ApiError(10002, "请添加施工任务");
            }
            JsonArray groupGantt = new JsonArray();
            List<String> ids = new ArrayList<>();
            int plan = 0;
            int real = 0;
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                JsonObject task = task(store, projectId, Store.str(row, "id"));
                if (task == null) {
                    throw new ApiError(10004, "任务不存在：" + Store.str(row, "id"));
                }
                int progress = toInt(Store.str(row, "real_progress"), -1);
                if (progress < 0 || progress > 100) {
                    throw new ApiError(10002, "进度须在0到100之间：" + Store.str(task, "name"));
                }
                task.addProperty("real_progress", String.valueOf(progress));
                JsonObject shown = fillRow(task, date, "false");
                plan += toInt(Store.str(shown, "plan_progress"), 0);
                real += progress;
                shown.addProperty("file", row.has("file") ? row.get("file").toString() : "[]");
                groupGantt.add(shown);
                ids.add(Store.str(task, "id"));
            }
            JsonObject group = new JsonObject();
            group.addProperty("group_name", "施工进度");
            group.add("gantt", groupGantt);
            group.add("labour", new JsonArray());
            group.addProperty("remark", r.field("remark"));
            group.addProperty("file", "");
            group.add("problem", new JsonArray());
            group.addProperty("created_at", LocalDateTime.now().format(TIME));
            JsonObject log = log(store, projectId, date);
            if (log == null) {
                log = new JsonObject();
                log.addProperty("daily_id", "D" + nextId(store, "construction_logs"));
                log.addProperty("project_id", projectId);
                log.addProperty("date", date);
                store.insert("construction_logs", log);
            }
            group.addProperty("daily_date_id", Store.str(log, "daily_id") + "-1");
            int planAvg = plan / rows.size();
            int realAvg = real / rows.size();
            String status = realAvg > planAvg ? "提前" : realAvg == planAvg ? "正常" : "延迟";
            log.addProperty("status", status);
            log.addProperty("status_text", status);
            log.addProperty("plan_progress", String.valueOf(planAvg));
            log.addProperty("real_progress", String.valueOf(realAvg));
            log.addProperty("plan_worker", "0");
            log.addProperty("real_worker", "0");
            log.addProperty("msg", "");
            log.addProperty("remark", r.field("remark"));
            log.addProperty("gantt_ids", String.join(",", ids));
            JsonArray overview = new JsonArray();
            overview.add(group);
            log.add("overview", overview);
            return null;
        });

        // ---- shut-down days ----

        // project_id -> {shut_date:[{shut_date, reason}], report_date (the days with a log),
        // shut_calendar:{plan_start, plan_end, is_report_finish}, plan_start, plan_end}
        h.put("V3En.Construction.GetInvalidDate", r -> {
            JsonObject project = project(store, r.require("project_id"));
            String projectId = Store.str(project, "project_id");
            JsonArray shut = new JsonArray();
            for (JsonObject s : store.where("construction_shut_dates", s -> Store.str(s, "project_id").equals(projectId))) {
                JsonObject o = new JsonObject();
                o.addProperty("shut_date", Store.str(s, "shut_date"));
                o.addProperty("reason", Store.str(s, "reason"));
                shut.add(o);
            }
            JsonArray reported = new JsonArray();
            for (JsonObject l : store.where("construction_logs", l -> Store.str(l, "project_id").equals(projectId))) {
                reported.add(Store.str(l, "date"));
            }
            JsonObject calendar = new JsonObject();
            calendar.addProperty("plan_start", Store.str(project, "plan_start"));
            calendar.addProperty("plan_end", Store.str(project, "plan_end"));
            calendar.addProperty("is_report_finish", Store.str(project, "is_report_finish").equals("true") ? "true" : "false");
            JsonObject data = new JsonObject();
            data.add("shut_date", shut);
            data.add("report_date", reported);
            data.add("shut_calendar", calendar);
            data.addProperty("plan_start", Store.str(project, "plan_start"));
            data.addProperty("plan_end", Store.str(project, "plan_end"));
            return data;
        });

        // project_id, dates (comma-separated), reason -> nothing; the days are shut down and the
        // plan's end moves on by as many days. Each day must lie in the plan, after its first
        // day, without a log and not shut down already.
        h.put("V3En.Construction.SetShutDate", r -> {
            JsonObject project = project(store, r.require("project_id"));
            String projectId = Store.str(project, "project_id");
            String reason = r.require("reason");
            List<String> dates = Arrays.asList(r.require("dates").split("\\s*,\\s*"));
            String start = Store.str(project, "plan_start");
            for (String date : dates) {
                if (!inRange(date, start, Store.str(project, "plan_end"))) {
                    throw new ApiError(10005, "不在进度计划日期范围内，无法设置停工：" + date);
                }
                if (date.equals(start)) {
                    throw new ApiError(10005, "项目第一天，无法设置停工：" + date);
                }
                if (log(store, projectId, date) != null) {
                    throw new ApiError(10005, "当天已填报日志，无法设置停工：" + date);
                }
                if (shutDay(store, projectId, date) != null) {
                    throw new ApiError(10005, "当天已停工：" + date);
                }
            }
            for (String date : dates) {
                JsonObject s = new JsonObject();
                s.addProperty("project_id", projectId);
                s.addProperty("shut_date", date);
                s.addProperty("reason", reason);
                store.insert("construction_shut_dates", s);
            }
            project.addProperty("plan_end", day(Store.str(project, "plan_end")).plusDays(dates.size()).toString());
            return null;
        });

        // ---- the start order and the start preparation ----

        // global_id, optional is_share "1" -> the start order (and its share_url)
        h.put("V3En.Polymerized.GetGlobalProjectInfo", r -> {
            JsonObject project = projectByGlobal(store, r.require("global_id"));
            JsonObject data = new JsonObject();
            for (String f : new String[]{"project_name", "address", "real_start", "order_cycle", "order_end", "order_ctime",
                    "isHasDecorate"}) {
                data.addProperty(f, Store.str(project, f));
            }
            for (String f : new String[]{"start_file", "cover_note", "safety_liability_insurance"}) {
                data.addProperty(f, project.has(f) ? Store.str(project, f) : "[]");
            }
            if (r.field("is_share").equals("1")) {
                data.addProperty("share_url", Store.str(project, "share_url") + "?order=start");
            }
            return data;
        });

        // global_id, status "1", real_start (yyyy-MM-dd), order_cycle (days) -> nothing; the project
        // starts: its start order gets the dates. Refused when it has started, when the winning team
        // is not confirmed (stage M2) or a required preparation item is not done.
        h.put("V3En.Polymerized.ProStatus", r -> {
            JsonObject project = projectByGlobal(store, r.require("global_id"));
            mayPrepare(store, r, project);
            if (!r.require("status").equals("1")) {
                throw new ApiError(10002, "不支持的状态");
            }
            if (!Store.str(project, "real_start").isEmpty()) {
                throw new ApiError(10005, "项目已开工");
            }
            if (!Store.str(project, "project_stage").equals("M2")) {
                throw new ApiError(10005, "请先确认中标工队");
            }
            if (requiredDoing(items(store, Store.str(project, "global_id"))) > 0) {
                throw new ApiError(10005, "请先取得物业开工许可证及购买相关保险");
            }
            LocalDate start = day(r.require("real_start"));
            int cycle = toInt(r.require("order_cycle"), 0);
            if (start == null || cycle <= 0) {
                throw new ApiError(10002, "开工日期或工期不正确");
            }
            project.addProperty("real_start", start + " 00:00:00");
            project.addProperty("order_cycle", String.valueOf(cycle));
            project.addProperty("order_end", start.plusDays(cycle - 1L) + " 00:00:00");
            project.addProperty("order_ctime", LocalDateTime.now().format(TIME));
            return null;
        });

        // global_id, optional id and date (a saved state), optional share_date -> {count:{doing,
        // required_doing, done}, items, proect_name, plan_date, updated_at, project_stage,
        // button:{start, edit}, last_user:{nickname}, share_url when shared}
        h.put("V3Tj.PreWork.Detail", r -> {
            JsonObject project = projectByGlobal(store, r.require("global_id"));
            String globalId = Store.str(project, "global_id");
            JsonArray items;
            String updatedAt;
            String nickname;
            if (!r.field("id").isEmpty()) {
                JsonObject saved = store.find("prework_history", "id", r.field("id"));
                if (saved == null || !Store.str(saved, "global_id").equals(globalId)) {
                    throw new ApiError(10004, "记录不存在");
                }
                items = saved.getAsJsonArray("items").deepCopy();
                updatedAt = Store.str(saved, "updated_at");
                nickname = Store.str(saved, "nickname");
            } else {
                items = Store.copies(items(store, globalId));
                updatedAt = Store.str(project, "prework_updated_at");
                nickname = Store.str(project, "prework_user");
            }
            List<JsonObject> list = new ArrayList<>();
            items.forEach(e -> list.add(e.getAsJsonObject()));
            JsonObject count = new JsonObject();
            count.addProperty("doing", String.valueOf(list.stream().filter(i -> isItem(i) && Store.str(i, "status").equals("1")).count()));
            count.addProperty("required_doing", String.valueOf(requiredDoing(list)));
            count.addProperty("done", String.valueOf(list.stream().filter(i -> isItem(i) && Store.str(i, "status").equals("2")).count()));
            boolean mayChange = Store.str(project, "real_start").isEmpty()
                    && ProjectAuthHandlers.right(store, r, Store.str(project, "project_id"), "713").equals("RW");
            JsonObject button = new JsonObject();
            button.addProperty("start", mayChange);
            button.addProperty("edit", mayChange);
            JsonObject lastUser = new JsonObject();
            lastUser.addProperty("nickname", nickname);
            JsonObject data = new JsonObject();
            data.add("count", count);
            data.add("items", items);
            data.addProperty("proect_name", Store.str(project, "project_name"));
            data.addProperty("plan_date", Store.str(project, "plan_date"));
            data.addProperty("updated_at", updatedAt);
            data.addProperty("project_stage", Store.str(project, "project_stage"));
            data.add("button", button);
            data.add("last_user", lastUser);
            if (!r.field("share_date").isEmpty()) {
                data.addProperty("share_url", Store.str(project, "share_url") + "?prework=" + r.field("share_date"));
            }
            return data;
        });

        // global_id -> the default construction period in days
        h.put("V3Tj.PreWork.GetCycle", r -> new JsonPrimitive(Store.str(projectByGlobal(store, r.require("global_id")), "start_cycle")));

        // global_id -> the saved states [{id, date, nickname}], newest first
        h.put("V3Tj.PreWork.History", r -> {
            String globalId = Store.str(projectByGlobal(store, r.require("global_id")), "global_id");
            List<JsonObject> saved = store.where("prework_history", s -> Store.str(s, "global_id").equals(globalId));
            saved.sort(Comparator.comparing((JsonObject s) -> toInt(Store.str(s, "id"), 0)).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject s : saved) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(s, "id"));
                o.addProperty("date", Store.str(s, "date"));
                o.addProperty("nickname", Store.str(s, "nickname"));
                out.add(o);
            }
            return out;
        });

        // global_id, items (JSON [{myid, status, optional remark, value (a date item's date, which
        // becomes the project's plan_date)}]) -> nothing; the items take them, and the new state is
        // kept in the history under today's date
        h.put("V3Tj.PreWork.Save", r -> {
            JsonObject project = projectByGlobal(store, r.require("global_id"));
            String globalId = Store.str(project, "global_id");
            mayPrepare(store, r, project);
            if (!Store.str(project, "real_start").isEmpty()) {
                throw new ApiError(10005, "项目已开工");
            }
            JsonArray changes = parseArray(r.require("items"));
            for (JsonElement e : changes) {
                String myid = Store.str(e.getAsJsonObject(), "myid");
                String status = Store.str(e.getAsJsonObject(), "status");
                JsonObject item = null;
                for (JsonObject i : items(store, globalId)) {
                    if (Store.str(i, "myid").equals(myid)) {
                        item = i;
                    }
                }
                if (item == null || !isItem(item) || !List.of("0", "1", "2").contains(status)) {
                    throw new ApiError(10002, "准备项不正确：" + myid);
                }
                if (e.getAsJsonObject().has("remark")) {
                    item.addProperty("remark", Store.str(e.getAsJsonObject(), "remark"));
                }
                String value = Store.str(e.getAsJsonObject(), "value");
                if (Store.str(item, "value_type").equals("date") && !value.isEmpty()) {
                    if (day(value) == null) {
                        throw new ApiError(10002, "日期格式不正确：" + value);
                    }
                    item.addProperty("value", value);
                    project.addProperty("plan_date", value);
                }
                item.addProperty("status", status);
            }
            String now = LocalDateTime.now().format(TIME);
            String name = Store.str(r.account(), "username");
            project.addProperty("prework_updated_at", now);
            project.addProperty("prework_user", name);
            JsonObject saved = new JsonObject();
            saved.addProperty("id", String.valueOf(nextId(store, "prework_history")));
            saved.addProperty("global_id", globalId);
            saved.addProperty("date", LocalDate.now().toString());
            saved.addProperty("nickname", name);
            saved.addProperty("updated_at", now);
            saved.add("items", Store.copies(items(store, globalId)));
            store.insert("prework_history", saved);
            return null;
        });
    }

    // ---- helpers ----

    private static JsonObject project(Store store, String projectId) throws ApiError {
        JsonObject p = store.find("construction_projects", "project_id", projectId);
        if (p == null) {
            throw new ApiError(10004, "项目不存在");
        }
        return p;
    }

    private static JsonObject projectByGlobal(Store store, String globalId) throws ApiError {
        JsonObject p = store.find("construction_projects", "global_id", globalId);
        if (p == null) {
            throw new ApiError(10004, "项目不存在");
        }
        return p;
    }

    /** Refuses the start preparation's changes to a user without "RW" on 713 in the project. */
    private static void mayPrepare(Store store, Request r, JsonObject project) throws ApiError {
        if (!ProjectAuthHandlers.right(store, r, Store.str(project, "project_id"), "713").equals("RW")) {
            throw new ApiError(10005, "您没有开工准备的编辑权限");
        }
    }

    private static JsonObject log(Store store, String projectId, String date) {
        List<JsonObject> l = store.where("construction_logs",
                o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "date").equals(date));
        return l.isEmpty() ? null : l.get(0);
    }

    private static JsonObject shutDay(Store store, String projectId, String date) {
        List<JsonObject> l = store.where("construction_shut_dates",
                o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "shut_date").equals(date));
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<JsonObject> tasks(Store store, String projectId) {
        List<JsonObject> t = store.where("construction_gantt", o -> Store.str(o, "project_id").equals(projectId));
        t.sort(Comparator.comparing(o -> Store.str(o, "planed_start")));
        return t;
    }

    private static JsonObject task(Store store, String projectId, String id) {
        List<JsonObject> t = store.where("construction_gantt",
                o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "id").equals(id));
        return t.isEmpty() ? null : t.get(0);
    }

    private static List<JsonObject> items(Store store, String globalId) {
        return store.where("prework_items", i -> Store.str(i, "global_id").equals(globalId));
    }

    private static boolean isItem(JsonObject item) {
        return !Store.str(item, "type").equals("部");
    }

    /** The required items not done yet. */
    private static long requiredDoing(List<JsonObject> items) {
        return items.stream().filter(i -> isItem(i) && Store.str(i, "required").equals("1")
                && !Store.str(i, "status").equals("2")).count();
    }

    /** A log for a day without one. */
    private static JsonObject emptyLog() {
        JsonObject data = new JsonObject();
        data.addProperty("status", "未填报");
        data.addProperty("status_text", "未填报");
        data.addProperty("plan_progress", "0");
        data.addProperty("real_progress", "0");
        data.addProperty("plan_worker", "0");
        data.addProperty("real_worker", "0");
        data.addProperty("msg", "");
        data.add("overview", new JsonArray());
        return data;
    }

    /**
     * A task as a row to fill on the day: its planned progress that day (even over the planned
     * period), its progress so far as the least it may go back to, and whether it may be removed.
     */
    private static JsonObject fillRow(JsonObject task, String date, String deleteAllow) {
        JsonObject row = task.deepCopy();
        LocalDate d = day(date);
        LocalDate s = day(Store.str(task, "planed_start"));
        LocalDate e = day(Store.str(task, "planed_end"));
        int plan = 0;
        if (d != null && s != null && e != null) {
            long total = ChronoUnit.DAYS.between(s, e) + 1;
            long done = ChronoUnit.DAYS.between(s, d) + 1;
            plan = (int) Math.max(0, Math.min(100, done * 100 / total));
        }
        String real = Store.str(task, "real_progress").isEmpty() ? "0" : Store.str(task, "real_progress");
        row.addProperty("plan_progress", String.valueOf(plan));
        row.addProperty("real_progress", real);
        row.addProperty("min", real);
        row.addProperty("max", "100");
        row.addProperty("delete_allow", deleteAllow);
        if (!row.has("check")) {
            row.add("check", new JsonArray());
        }
        if (!row.has("file")) {
            row.add("file", new JsonArray());
        }
        return row;
    }

    /** A day's state of a bill: "0" withdrawn, "1" to handle, "2" to confirm, "3" solved. */
    private static String state(JsonObject bill) {
        if (Store.str(bill, "status").equals("3")) {
            return "0";
        }
        String p = Store.str(bill, "problem_status");
        return p.equals("4") ? "1" : p;
    }

    private static boolean responsible(JsonObject bill, String uid) {
        JsonObject users = bill.has("users") && bill.get("users").isJsonObject() ? bill.getAsJsonObject("users") : null;
        JsonElement main = users == null ? null : users.get("main");
        if (main != null && main.isJsonArray()) {
            for (JsonElement u : main.getAsJsonArray()) {
                if (u.isJsonObject() && Store.str(u.getAsJsonObject(), "uid").equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject user(JsonObject account) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", Store.str(account, "uid"));
        u.addProperty("username", Store.str(account, "username"));
        return u;
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "content", "username", "created_at"}) {
            o.addProperty(f, Store.str(c, f));
        }
        return o;
    }

    private static int nextId(Store store, String collection) {
        return store.all(collection).size() + 1;
    }

    private static boolean inRange(String date, String start, String end) {
        LocalDate d = day(date);
        LocalDate s = day(start);
        LocalDate e = day(end);
        return d != null && s != null && e != null && !d.isBefore(s) && !d.isAfter(e);
    }

    /** The day a "yyyy-MM-dd..." text starts with, or null. */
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

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
