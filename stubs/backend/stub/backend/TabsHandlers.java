// Stand-in for the app's backend (tests and the start command): the main page's to-do, project and
// "mine" tabs — the user's to-do items, projects (with following), team members and work types,
// learning contents, changing the user's name and signing out.
// Collections:
// "jobs" {id, uid (whose item), title, content, project_name, global_id, type (the screen that
//   handles it, see the app's BacklogJump.intentOf), params:{the extras of that screen}, limit_at,
//   finished_at, status ("0" open, "1" done; the operation it asks for closes it: closeJobs),
//   version, viewable, created_at};
// "projects" {global_id, project_id, project_name, stage (B2/B3/M1/M2 not started, P1/P2 being
//   built, P3 completed), construction_type, plan_start, plan_end, plan_cycle, enterprise_id,
//   enterprise_eid, ...} and "project_users" {xmid (the project_id), uid, position:[duty name],
//   role:[{id, auth}] (the user's menu rights in the project)} as the other handlers keep them;
// "project_concerns" {uid, global_id}: the projects a user follows;
// "team_members" {leader_uid (the foreman), team_name, uid, nickname, phone, worker_type};
// "worker_types" {id, name}; "contents" {id, type, title, detail} (as MineHandlers).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TabsHandlers {
    private static final Set<String> NOT_STARTED = Set.of("B2", "B3", "M1", "M2");
    private static final Set<String> BUILDING = Set.of("P1", "P2");
    private static final String[] GROUPS = {"全部", "待开工", "施工中", "已完工"};

    private TabsHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // job_status ("false" open, "true" done), page, perpage -> {list:[item], total:{待办, 已办}};
        // open items newest first, done ones last finished first
        h.put("User.Job.GetList", r -> {
            String uid = Store.str(r.account(), "uid");
            boolean done = r.field("job_status").equals("true");
            List<JsonObject> mine = store.where("jobs", j -> Store.str(j, "uid").equals(uid));
            List<JsonObject> rows = new ArrayList<>();
            int open = 0;
            for (JsonObject j : mine) {
                boolean isDone = Store.str(j, "status").equals("1");
                if (!isDone) {
                    open++;
                }
                if (isDone == done) {
                    rows.add(j);
                }
            }
            rows.sort(Comparator.comparing((JsonObject j) -> Store.str(j, done ? "finished_at" : "created_at")).reversed());
            JsonObject total = new JsonObject();
            total.addProperty("待办", open);
            total.addProperty("已办", mine.size() - open);
            JsonObject data = new JsonObject();
            data.add("list", page(r, rows));
            data.add("total", total);
            return data;
        });

        // status (全部, 待开工, 施工中, 已完工), optional keyword (in the name), page, perpage ->
        // {list:[project with concern, role, duty], total:{group: count for the keyword}}
        h.put("V3En.Project.Items", r -> {
            String uid = Store.str(r.account(), "uid");
            String keyword = r.field("keyword");
            String status = r.field("status").isEmpty() ? "全部" : r.field("status");
            JsonObject total = new JsonObject();
            for (String g : GROUPS) {
                total.addProperty(g, 0);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : store.all("projects")) {
                JsonObject member = member(store, uid, p);
                if (member == null || !Store.str(p, "project_name").contains(keyword)) {
                    continue;
                }
                String group = group(Store.str(p, "stage"));
                total.addProperty("全部", total.get("全部").getAsInt() + 1);
                if (group != null) {
                    total.addProperty(group, total.get(group).getAsInt() + 1);
                }
                if (status.equals("全部") || status.equals(group)) {
                    JsonObject row = p.deepCopy();
                    row.addProperty("concern", concern(store, uid, Store.str(p, "global_id")) != null ? "1" : "0");
                    row.add("role", array(member, "role"));
                    row.add("duty", array(member, "position"));
                    rows.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", page(r, rows));
            data.add("total", total);
            return data;
        });

        // global_id (one of the user's projects), concern ("1" follow, "0" stop following)
        h.put("V3En.Project.Concern", r -> {
            String uid = Store.str(r.account(), "uid");
            String globalId = r.require("global_id");
            String concern = r.require("concern");
            JsonObject p = store.find("projects", "global_id", globalId);
            if (p == null || member(store, uid, p) == null) {
                throw new ApiError(10004, "项目不存在");
            }
            if (!concern.equals("1") && !concern.equals("0")) {
                throw new ApiError(10002, "参数错误：concern");
            }
            JsonObject known = concern(store, uid, globalId);
            if (concern.equals("1") && known == null) {
                JsonObject c = new JsonObject();
                c.addProperty("uid", uid);
                c.addProperty("global_id", globalId);
                store.insert("project_concerns", c);
            } else if (concern.equals("0") && known != null) {
                store.all("project_concerns").remove(known);
            }
            return null;
        });

        // page, perpage -> {items:[member {uid, nickname, phone, worker_type}], total}: the signed-in
        // foreman's team
        h.put("V3Tj.Worker.MyWorker", r -> {
            String uid = Store.str(r.account(), "uid");
            List<JsonObject> rows = store.where("team_members", m -> Store.str(m, "leader_uid").equals(uid));
            JsonObject data = new JsonObject();
            data.add("items", page(r, rows));
            data.addProperty("total", rows.size());
            return data;
        });

        // page, perpage -> {items:[{leader_uid, team_name, nickname, phone (the foreman's)}], total}:
        // the teams the signed-in worker has joined
        h.put("V3Tj.Worker.ConstructorList", r -> {
            String uid = Store.str(r.account(), "uid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : store.where("team_members", m -> Store.str(m, "uid").equals(uid))) {
                JsonObject leader = store.find("accounts", "uid", Store.str(m, "leader_uid"));
                JsonObject row = new JsonObject();
                row.addProperty("leader_uid", Store.str(m, "leader_uid"));
                row.addProperty("team_name", Store.str(m, "team_name"));
                row.addProperty("nickname", Store.str(leader, "username"));
                row.addProperty("phone", Store.str(leader, "phone"));
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("items", page(r, rows));
            data.addProperty("total", rows.size());
            return data;
        });

        // (no fields) -> [{id, name}]
        h.put("V3Tj.Worker.GetWorkerType", r -> Store.copies(store.all("worker_types")));

        // type -> {items:[{id, type, title}]}: the contents of the type, without their bodies
        h.put("App.Content.GetContentList", r -> {
            String type = r.require("type");
            JsonArray items = new JsonArray();
            for (JsonObject c : store.where("contents", c -> Store.str(c, "type").equals(type))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "type", "title"}) {
                    row.addProperty(f, Store.str(c, f));
                }
                items.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        });

        // username (1 to 20 characters) -> {uid, username, phone, avatar}: the user's details
        h.put("User.Login.SetUserInfo", r -> {
            String name = r.require("username").trim();
            if (name.isEmpty() || name.length() > 20) {
                throw new ApiError(10002, "姓名长度为1-20个字");
            }
            JsonObject account = r.account();
            account.addProperty("username", name);
            JsonObject data = new JsonObject();
            for (String f : new String[]{"uid", "username", "phone", "avatar"}) {
                data.addProperty(f, Store.str(account, f));
            }
            return data;
        });

        // (no fields): the request's token is given up, later calls with it get 10101
        h.put("User.Auth.Logout", r -> {
            String token = r.header("token");
            store.all("tokens").removeIf(t -> Store.str(t, "token").equals(token));
            return null;
        });
    }

    /**
     * Closes the open to-do items of the type whose params hold these key-value pairs (key, value,
     * key, value, ...): the operation they ask for was done.
     */
    static void closeJobs(Store store, String type, String... keyValues) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (JsonObject j : store.where("jobs", j -> Store.str(j, "type").equals(type) && !Store.str(j, "status").equals("1"))) {
            JsonObject params = j.get("params") != null && j.get("params").isJsonObject() ? j.getAsJsonObject("params") : new JsonObject();
            boolean match = true;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                match &= !keyValues[i + 1].isEmpty() && Store.str(params, keyValues[i]).equals(keyValues[i + 1]);
            }
            if (match) {
                j.addProperty("status", "1");
                j.addProperty("finished_at", now);
            }
        }
    }

    /** The user's membership of the project, or null. */
    private static JsonObject member(Store store, String uid, JsonObject project) {
        String xmid = Store.str(project, "project_id");
        for (JsonObject m : store.where("project_users", m -> Store.str(m, "uid").equals(uid)
                && Store.str(m, "xmid").equals(xmid))) {
            return m;
        }
        return null;
    }

    private static JsonObject concern(Store store, String uid, String globalId) {
        for (JsonObject c : store.where("project_concerns", c -> Store.str(c, "uid").equals(uid)
                && Store.str(c, "global_id").equals(globalId))) {
            return c;
        }
        return null;
    }

    /** The stage's group, null for a stage in none. */
    private static String group(String stage) {
        if (NOT_STARTED.contains(stage)) {
            return "待开工";
        } else if (BUILDING.contains(stage)) {
            return "施工中";
        } else if (stage.equals("P3")) {
            return "已完工";
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** Copies of the asked page of rows (page from 1, perpage rows; all rows without perpage). */
    private static JsonArray page(Request r, List<JsonObject> rows) throws ApiError {
        int size;
        int page;
        try {
            size = r.field("perpage").isEmpty() ? Math.max(rows.size(), 1) : Math.max(Integer.parseInt(r.field("perpage")), 1);
            page = r.field("page").isEmpty() ? 1 : Math.max(Integer.parseInt(r.field("page")), 1);
        } catch (NumberFormatException e) {
            throw new ApiError(10002, "分页参数错误");
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i).deepCopy());
        }
        return out;
    }
}
