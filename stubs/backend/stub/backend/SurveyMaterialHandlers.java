// Stand-in for the app's backend (tests and the start command): survey reports (踏勘报告) and the
// materials snapshot of the construction navigation.
// "survey_types" {project_id, type, type_name}: the report types a project offers.
// "survey_forms" {type, items:[page {name, children:[item {id, name, layout_type, required "0"/"1",
//   unit, options:[{value, name}], logic, children (under a "页内二级标题" item)}]}]}: a type's form.
// "surveys" {id, project_id, type, type_name, name, status (未提交 / 已生效 / 已失效), mtime, created_by,
//   help_user_name, help_user_phone, values:{form item id: value}}.
// "projects" (read) {project_id, project_name}; "project_users" (read) {xmid, uid, duty, position}.
// "material_snapshots" {project_id, date, code, name, supply_mode, status, msg, color, version, stage:[...]}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class SurveyMaterialHandlers {
    private SurveyMaterialHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // project_id -> [{type, type_name}, ...]
        h.put("V3En.ProjectSurvey.GetProjectSurveyType", r -> {
            String projectId = r.require("project_id");
            JsonArray out = new JsonArray();
            for (JsonObject t : store.where("survey_types", t -> Store.str(t, "project_id").equals(projectId))) {
                JsonObject o = new JsonObject();
                o.addProperty("type", Store.str(t, "type"));
                o.addProperty("type_name", Store.str(t, "type_name"));
                out.add(o);
            }
            return out;
        });

        // project_id -> {items:[report, newest first]}
        h.put("V3En.ProjectSurvey.GetSurveyListNew", r -> {
            String projectId = r.require("project_id");
            List<JsonObject> found = store.where("surveys", s -> Store.str(s, "project_id").equals(projectId));
            found.sort(Comparator.comparing((JsonObject s) -> Store.str(s, "mtime")).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject s : found) {
                JsonObject o = s.deepCopy();
                o.remove("values");
                items.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        });

        // project_id, survey_id (0: a new report of the type), type, need_share_url -> the form's
        // pages with the report's values, the report's info, the project's managers and the pages'
        // addresses
        h.put("V3En.ProjectSurvey.GetSurveyDetailNew", r -> {
            String projectId = r.require("project_id");
            String surveyId = r.field("survey_id");
            JsonObject survey = null;
            String type = r.field("type");
            if (!surveyId.isEmpty() && !surveyId.equals("0")) {
                survey = survey(store, surveyId);
                type = Store.str(survey, "type");
            }
            JsonObject form = store.find("survey_forms", "type", type);
            if (form == null) {
                throw new ApiError(10004, "踏勘类型不存在：" + type);
            }
            JsonObject values = survey == null || !survey.has("values") ? new JsonObject() : survey.getAsJsonObject("values");
            JsonArray pages = form.getAsJsonArray("items").deepCopy();
            for (JsonElement page : pages) {
                fill(page.getAsJsonObject().getAsJsonArray("children"), values);
            }
            JsonObject typeRecord = store.where("survey_types", t -> Store.str(t, "project_id").equals(projectId)).stream()
                    .filter(t -> Store.str(t, "type").equals(Store.str(form, "type"))).findFirst().orElse(null);
            String typeName = survey != null ? Store.str(survey, "type_name") : Store.str(typeRecord, "type_name");
            JsonObject info = new JsonObject();
            if (survey != null) {
                info = survey.deepCopy();
                info.remove("values");
            }
            JsonObject data = new JsonObject();
            data.add("items", pages);
            data.add("survey_info", info);
            data.addProperty("survey_status", Store.str(survey, "status"));
            data.add("project_manager_uids", uids(store, projectId, "项目经理"));
            data.add("project_admin_uids", uids(store, projectId, "项目负责人"));
            data.addProperty("project_name", Store.str(store.find("projects", "project_id", projectId), "project_name"));
            data.addProperty("effect_type_name", typeName);
            String id = survey == null ? "0" : Store.str(survey, "id");
            // the report's page, served by this same server (page(): GET /survey/detail, /survey/share)
            String here = "http://" + r.header("Host");
            data.addProperty("long_url", here + "/survey/detail?survey_id=" + id + "&type=" + type);
            if (r.field("need_share_url").equals("1")) {
                data.addProperty("share_url", here + "/survey/share?survey_id=" + id);
            }
            return data;
        });

        // survey_id ("0" or empty: a new report), project_id, status (未提交 saves, 已生效 submits),
        // type, items ([{form_item_id, value}]), optional help_user_name / help_user_phone -> the
        // report's id; a submitted report makes the project's earlier effective one of its type 已失效
        h.put("V3En.ProjectSurvey.SetProjectSurvey", r -> {
            String projectId = r.require("project_id");
            String status = r.require("status");
            if (!status.equals("未提交") && !status.equals("已生效")) {
                throw new ApiError(10002, "状态不正确：" + status);
            }
            String surveyId = r.field("survey_id");
            JsonObject survey;
            if (surveyId.isEmpty() || surveyId.equals("0")) {
                String type = r.require("type");
                if (store.find("survey_forms", "type", type) == null) {
                    throw new ApiError(10004, "踏勘类型不存在：" + type);
                }
                String typeName = store.where("survey_types", t -> Store.str(t, "project_id").equals(projectId)
                        && Store.str(t, "type").equals(type)).stream().map(t -> Store.str(t, "type_name")).findFirst().orElse(type);
                survey = new JsonObject();
                survey.addProperty("id", String.valueOf(nextId(store)));
                survey.addProperty("project_id", projectId);
                survey.addProperty("type", type);
                survey.addProperty("type_name", typeName);
                survey.addProperty("name", typeName);
                survey.addProperty("created_by", Store.str(r.account(), "uid"));
                survey.add("values", new JsonObject());
                store.insert("surveys", survey);
            } else {
                survey = survey(store, surveyId);
            }
            JsonObject values = survey.getAsJsonObject("values");
            for (JsonElement e : JsonParser.parseString(r.field("items").isEmpty() ? "[]" : r.field("items")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                values.addProperty(Store.str(item, "form_item_id"), Store.str(item, "value"));
            }
            if (r.fields.containsKey("help_user_name")) {
                survey.addProperty("help_user_name", r.field("help_user_name"));
                survey.addProperty("help_user_phone", r.field("help_user_phone"));
            }
            if (status.equals("已生效")) {
                JsonObject saved = survey;
                for (JsonObject other : store.where("surveys", s -> s != saved && Store.str(s, "project_id").equals(projectId)
                        && Store.str(s, "type").equals(Store.str(saved, "type")) && Store.str(s, "status").equals("已生效"))) {
                    other.addProperty("status", "已失效");
                }
                TabsHandlers.closeJobs(store, "踏勘管理", "xm_id", projectId, "type", Store.str(survey, "type"));
            }
            survey.addProperty("status", status);
            survey.addProperty("mtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return survey.get("id");
        });

        // survey_id -> true; the report is gone
        h.put("V3En.ProjectSurvey.DeleteSurveyNew", r -> {
            JsonObject survey = survey(store, r.require("survey_id"));
            store.all("surveys").remove(survey);
            return new JsonPrimitive(true);
        });

        // project_id, date, optional supply_mode -> [material, ...] of that day's snapshot
        h.put("Task.Snapshot.Materials", r -> {
            String projectId = r.require("project_id");
            String date = r.field("date");
            String mode = r.field("supply_mode");
            return Store.copies(store.where("material_snapshots", m -> Store.str(m, "project_id").equals(projectId)
                    && (date.isEmpty() || Store.str(m, "date").equals(date))
                    && (mode.isEmpty() || Store.str(m, "supply_mode").equals(mode))));
        });
    }

    /**
     * The report's page (the stand-in's name for the h5 page long_url and share_url point at):
     * GET /survey/detail?survey_id=&type= (and /survey/share?survey_id=) answers the report's
     * stored values as plain HTML, page by page, an option shown by its name; type picks the
     * form of a new report (survey_id 0).
     */
    static void registerPage(HttpServer http, Store store) {
        http.createContext("/survey/", ex -> {
            try (ex) {
                Map<String, String> q = new java.util.HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
                int status = 200;
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
                synchronized (store) {
                    JsonObject survey = store.find("surveys", "id", q.getOrDefault("survey_id", ""));
                    String type = survey == null ? q.getOrDefault("type", "") : Store.str(survey, "type");
                    JsonObject form = store.find("survey_forms", "type", type);
                    if (form == null) {
                        status = 404;
                        html.append("踏勘报告不存在</title></head><body><p>踏勘报告不存在或已删除</p>");
                    } else {
                        JsonObject values = survey == null || !survey.has("values") ? new JsonObject() : survey.getAsJsonObject("values");
                        String name = survey == null ? "" : Store.str(survey, "type_name");
                        html.append(esc(name)).append("</title></head><body><h1>").append(esc(name)).append("</h1>");
                        if (survey != null) {
                            html.append("<p>状态：").append(esc(Store.str(survey, "status"))).append("</p><p>更新时间：")
                                    .append(esc(Store.str(survey, "mtime"))).append("</p>");
                        }
                        for (JsonElement page : form.getAsJsonArray("items")) {
                            html.append("<h2>").append(esc(Store.str(page.getAsJsonObject(), "name"))).append("</h2>");
                            rows(page.getAsJsonObject().getAsJsonArray("children"), values, html);
                        }
                    }
                }
                byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            }
        });
    }

    /** One line per item ("name：value unit"), a title's children under its heading. */
    private static void rows(JsonArray items, JsonObject values, StringBuilder html) {
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("children") && item.get("children").isJsonArray()) {
                html.append("<h3>").append(esc(Store.str(item, "name"))).append("</h3>");
                rows(item.getAsJsonArray("children"), values, html);
                continue;
            }
            String value = Store.str(values, Store.str(item, "id"));
            if (item.has("options")) {
                for (JsonElement o : item.getAsJsonArray("options")) {
                    if (Store.str(o.getAsJsonObject(), "value").equals(value)) {
                        value = Store.str(o.getAsJsonObject(), "name");
                    }
                }
            }
            String unit = value.isEmpty() ? "" : Store.str(item, "unit");
            html.append("<p>").append(esc(Store.str(item, "name"))).append("：").append(esc(value + unit)).append("</p>");
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject survey(Store store, String id) throws ApiError {
        JsonObject s = store.find("surveys", "id", id);
        if (s == null) {
            throw new ApiError(10004, "踏勘报告不存在或已删除");
        }
        return s;
    }

    /** Puts each item's stored value (or "") into its "value", the children of titles too. */
    private static void fill(JsonArray children, JsonObject values) {
        if (children == null) {
            return;
        }
        for (JsonElement e : children) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("children") && item.get("children").isJsonArray()) {
                fill(item.getAsJsonArray("children"), values);
            }
            item.addProperty("value", Store.str(values, Store.str(item, "id")));
            if (!item.has("required")) {
                item.addProperty("required", "0");
            }
            if (!item.has("logic")) {
                item.add("logic", new JsonArray());
            }
        }
    }

    private static JsonArray uids(Store store, String projectId, String position) {
        JsonArray out = new JsonArray();
        for (JsonObject u : store.where("project_users", u -> Store.str(u, "xmid").equals(projectId)
                && Store.arrayHas(u, "position", position))) {
            out.add(Store.str(u, "uid"));
        }
        return out;
    }

    private static int nextId(Store store) {
        int max = 0;
        for (JsonObject s : store.all("surveys")) {
            try {
                max = Math.max(max, Integer.parseInt(Store.str(s, "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }
}
