// Stand-in for the app's backend (tests and the start command): the user's messages (消息) and the
// projects they come from.
// Collection "messages" {id, uid (whose message it is), type (its category: 项目信息, 合同管理, 踏勘管理,
//   投标管理, 进度管理, 施工日志, 问题提报, 处罚管理, 材料管控, 过程验收, 销项整改, 变更洽商, 发票管理, 收款管理,
//   请款管理, 保证金, 竣工验收, 竣工结算, 分包结算, 扣质保金, or a to-do kind as TabsHandlers' "jobs"), title,
//   content, code, params (JSON text of the extras of the page it names), global_project_id,
//   project_name, warning ("1" an early warning), read_status ("0" unread, "1" read), version,
//   viewable ("0" when the user may not open the project), created_at}; the user's projects come
//   from "project_users" {xmid, uid} and "projects" {project_id (= xmid), global_id, project_name}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageHandlers {
    private MessageHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // page, perpage, type ("全部" or categories joined by ","), warning_status ("1": early
        // warnings only), global_project_id ("-1" or empty: every project), keyword (in the title,
        // content or project name) -> {items: the page, newest first; total; date (the server's now)}
        h.put("User.Message.GetList", r -> {
            String uid = Store.str(r.account(), "uid");
            String type = r.field("type");
            Set<String> types = type.isEmpty() || type.equals("全部") ? null : new HashSet<>(Arrays.asList(type.split(",")));
            boolean warning = r.field("warning_status").equals("1");
            String project = r.field("global_project_id");
            boolean allProjects = project.isEmpty() || project.equals("-1");
            String keyword = r.field("keyword");
            List<JsonObject> found = store.where("messages", m -> Store.str(m, "uid").equals(uid)
                    && (types == null || types.contains(Store.str(m, "type")))
                    && (!warning || Store.str(m, "warning").equals("1"))
                    && (allProjects || Store.str(m, "global_project_id").equals(project))
                    && (keyword.isEmpty() || Store.str(m, "title").contains(keyword)
                        || Store.str(m, "content").contains(keyword) || Store.str(m, "project_name").contains(keyword)));
            found.sort(Comparator.comparing((JsonObject m) -> Store.str(m, "created_at")).reversed());
            int page = Math.max(1, number(r.field("page"), 1));
            int perpage = Math.max(1, number(r.field("perpage"), 20));
            int from = Math.min(found.size(), (page - 1) * perpage);
            JsonObject data = new JsonObject();
            data.add("items", Store.copies(found.subList(from, Math.min(found.size(), from + perpage))));
            data.addProperty("total", found.size());
            data.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return data;
        });

        // id -> marks the user's message read
        h.put("User.Message.Read", r -> {
            String id = r.require("id");
            JsonObject m = store.find("messages", "id", id);
            if (m == null || !Store.str(m, "uid").equals(Store.str(r.account(), "uid"))) {
                throw new ApiError(10004, "消息不存在");
            }
            m.addProperty("read_status", "1");
            return null;
        });

        // keyword (in the project name) -> {items: [{global_project_id, project_name, message_num,
        // unread_num}]}: the user's projects with the counts of their messages to the user
        h.put("User.Message.GetProject", r -> {
            String uid = Store.str(r.account(), "uid");
            String keyword = r.field("keyword");
            Set<String> xmids = new HashSet<>();
            for (JsonObject u : store.where("project_users", u -> Store.str(u, "uid").equals(uid))) {
                xmids.add(Store.str(u, "xmid"));
            }
            JsonArray items = new JsonArray();
            for (JsonObject p : store.where("projects", p -> xmids.contains(Store.str(p, "project_id"))
                    && Store.str(p, "project_name").contains(keyword))) {
                String gid = Store.str(p, "global_id");
                List<JsonObject> mine = store.where("messages", m -> Store.str(m, "uid").equals(uid)
                        && Store.str(m, "global_project_id").equals(gid));
                JsonObject item = new JsonObject();
                item.addProperty("global_project_id", gid);
                item.addProperty("project_name", Store.str(p, "project_name"));
                item.addProperty("message_num", mine.size());
                item.addProperty("unread_num", mine.stream().filter(m -> Store.str(m, "read_status").equals("0")).count());
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        });
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
