// Stand-in for the app's backend (tests and the start command): the lists behind the project page's
// list screens — a project's acceptance bills, its construction log month and its data folders.
// The real service names for these lists are not known; the names here are the stand-in's.
// The project page lists these screens under menu ids chosen here too (beside ProjectAuthHandlers'):
// 715 工序验收, 716 完工验收, 717 施工日志, 718 项目资料.
// Reads ProcessRepairHandlers' "check_accept_bills" (with group_name: the title of its mall_group)
// and ConstructionProgressHandlers' "construction_projects", "construction_logs" and
// "construction_shut_dates". Collection of its own: "project_data" (a project's data folders and
// files) {id, project_id, parent_id ("0" at the top), kind ("folder" or "file"), name, createtime,
// creator_name, filepath, view_size, file_size, file_suffix, type, prjid, brand_id, canSetVisual}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ModuleListHandlers {
    private ModuleListHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // project_id, type (e.g. 工序验收, 完工验收; "" for all) -> the bills by mall group:
        // [{mall_group, group_name, items:[{main_id, name, type, status, status_name, remind_info,
        // apply_user_name:[..], last_accept_user_name, last_check_user_name, list_check_user_name:[..]}]}]
        h.put("V3Tj.CheckAcceptBills.List", r -> {
            String projectId = r.require("project_id");
            String type = r.field("type");
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject b : store.where("check_accept_bills", b -> Store.str(b, "project_id").equals(projectId)
                    && (type.isEmpty() || Store.str(b, "type").equals(type)))) {
                String mallGroup = Store.str(b, "mall_group");
                JsonObject group = groups.computeIfAbsent(mallGroup, k -> {
                    JsonObject g = new JsonObject();
                    g.addProperty("mall_group", k);
                    g.addProperty("group_name", Store.str(b, "group_name").isEmpty() ? k : Store.str(b, "group_name"));
                    g.add("items", new JsonArray());
                    return g;
                });
                group.getAsJsonArray("items").add(summary(store, b));
            }
            JsonArray out = new JsonArray();
            groups.values().forEach(out::add);
            return out;
        });

        // project_id, month (yyyy-MM; "" for today's month, kept within the plan's months) ->
        // {month, days:[{date, plan ("true": a day of the plan), plan_type (停工 on a shut-down day),
        // real_type (the log's status, 确认停工, or 未填报 for a past plan day without a log),
        // submit ("true": the day's log is in)}]}
        h.put("V3En.Construction.GetReportCalendar", r -> {
            JsonObject project = store.find("construction_projects", "project_id", r.require("project_id"));
            if (project == null) {
                throw new ApiError(10004, "项目不存在");
            }
            String projectId = Store.str(project, "project_id");
            LocalDate today = LocalDate.now();
            YearMonth month;
            try {
                month = r.field("month").isEmpty() ? YearMonth.from(today) : YearMonth.parse(r.field("month"));
            } catch (RuntimeException e) {
                throw new ApiError(10002, "月份格式错误");
            }
            String start = Store.str(project, "plan_start");
            String end = Store.str(project, "plan_end");
            if (r.field("month").isEmpty() && !start.isEmpty() && !end.isEmpty()) {
                YearMonth first = YearMonth.parse(start.substring(0, 7));
                YearMonth last = YearMonth.parse(end.substring(0, 7));
                month = month.isBefore(first) ? first : month.isAfter(last) ? last : month;
            }
            JsonArray days = new JsonArray();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                String date = month.atDay(d).toString();
                boolean plan = !start.isEmpty() && date.compareTo(start) >= 0 && date.compareTo(end) <= 0;
                JsonObject log = first(store.where("construction_logs",
                        o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "date").equals(date)));
                boolean shut = !store.where("construction_shut_dates",
                        o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "shut_date").equals(date)).isEmpty();
                String real = log != null ? Store.str(log, "status") : shut ? "确认停工"
                        : plan && !month.atDay(d).isAfter(today) ? "未填报" : "";
                JsonObject day = new JsonObject();
                day.addProperty("date", date);
                day.addProperty("plan", String.valueOf(plan));
                day.addProperty("plan_type", shut ? "停工" : "");
                day.addProperty("real_type", real);
                day.addProperty("submit", String.valueOf(log != null));
                days.add(day);
            }
            JsonObject data = new JsonObject();
            data.addProperty("month", month.toString());
            data.add("days", days);
            return data;
        });

        // project_id, parent_id ("" or "0": the top) -> {folders:[...], files:[...]} in that folder
        h.put("V3En.ProjectData.List", r -> {
            String projectId = r.require("project_id");
            String parent = r.field("parent_id").isEmpty() ? "0" : r.field("parent_id");
            JsonObject data = new JsonObject();
            data.add("folders", Store.copies(store.where("project_data", o -> Store.str(o, "project_id").equals(projectId)
                    && Store.str(o, "parent_id").equals(parent) && Store.str(o, "kind").equals("folder"))));
            data.add("files", Store.copies(store.where("project_data", o -> Store.str(o, "project_id").equals(projectId)
                    && Store.str(o, "parent_id").equals(parent) && !Store.str(o, "kind").equals("folder"))));
            return data;
        });

        // project_id, id -> the folder (with everything in it) or file is deleted
        h.put("V3En.ProjectData.Delete", r -> {
            String projectId = r.require("project_id");
            JsonObject item = first(store.where("project_data",
                    o -> Store.str(o, "project_id").equals(projectId) && Store.str(o, "id").equals(r.field("id"))));
            if (item == null) {
                throw new ApiError(10004, "文件不存在");
            }
            synchronized (store) {
                delete(store, item);
            }
            return new JsonObject();
        });
    }

    private static JsonObject summary(Store store, JsonObject b) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"main_id", "name", "type", "status", "remind_info"}) {
            o.addProperty(f, Store.str(b, f));
        }
        String status = Store.str(b, "status");
        o.addProperty("status_name", status.equals("1") ? "待申请" : status.equals("2") ? "待验收" : status.equals("3") ? "整改中"
                : status.equals("4") ? "合格" : status.equals("5") ? "不涉及" : status.equals("6") ? "待核实" : "");
        JsonArray applicants = new JsonArray();
        applicants.add(name(store, Store.str(b, "applicant_uid")));
        o.add("apply_user_name", applicants);
        String acceptor = name(store, Store.str(b, "acceptor_uid"));
        JsonArray checkers = new JsonArray();
        checkers.add(acceptor);
        o.add("list_check_user_name", checkers);
        String accepted = "";
        String checked = "";
        if (b.has("flow")) {
            for (int i = 0; i < b.getAsJsonArray("flow").size(); i++) {
                JsonObject f = b.getAsJsonArray("flow").get(i).getAsJsonObject();
                if (Store.str(f, "role").equals("验收人")) {
                    accepted = Store.str(f, "name");
                } else if (Store.str(f, "role").equals("核实人")) {
                    checked = Store.str(f, "name");
                }
            }
        }
        o.addProperty("last_accept_user_name", accepted.isEmpty() ? acceptor : accepted);
        o.addProperty("last_check_user_name", checked);
        return o;
    }

    private static String name(Store store, String uid) {
        return Store.str(store.find("accounts", "uid", uid), "username");
    }

    private static JsonObject first(List<JsonObject> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    private static void delete(Store store, JsonObject item) {
        for (JsonObject child : store.where("project_data", o -> Store.str(o, "project_id").equals(Store.str(item, "project_id"))
                && Store.str(o, "parent_id").equals(Store.str(item, "id")))) {
            delete(store, child);
        }
        store.all("project_data").remove(item);
    }
}
