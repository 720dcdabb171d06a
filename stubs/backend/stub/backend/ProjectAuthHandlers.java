// Stand-in for the app's backend (tests and the start command): the people of a project that a
// bill can be handed to, and the project page's project and the signed-in user's rights in it.
// Collections: "project_users" {id (the membership), xmid, uid, eid, name, nickname, phone, duty:[duty ids],
// position:[duty names], e_role, enterprise_name, mall_group, role:[{id, auth}] (the user's rights
// by menu id)}; "projects" (read) {global_id, project_id, project_name, stage, ...};
// "project_menus" {id, name, children:[{id, name}]}: the project page's modules. The services
// V3En.Project.Detail and V3En.ProjectAuth.GetMenu are names chosen here (the app names none), and
// so are these menu ids (the app itself fixes only 690, 396, 769/770 and 708): 690 变更洽商,
// 396 考勤统计, 708 维修管理, 768 扣质保金 (769 商务扣款, 770 分包扣款), 701 竣工验收, 702 竣工结算,
// 703 收方管理, 704 处罚管理, 705 请款管理, 706 保证金, 707 收款管理, 709 勘察管理, 710 销项整改,
// 711 项目工人, 712 停工日期, 713 开工准备, 714 问题提报 (the page's problem reports), 715 工序验收,
// 716 完工验收, 717 施工日志, 718 项目资料, 719 分包结算, 720 发票管理.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ProjectAuthHandlers {
    private ProjectAuthHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // xmid, optional code (the bill being audited; accepted, not used to filter), optional
        // duty (a duty id, "5" = 生产经理) -> [person, ...]
        h.put("V3En.ProjectAuth.GetCanSelectUser", r -> {
            String xmid = r.require("xmid");
            String duty = r.field("duty");
            return Store.copies(store.where("project_users", u -> Store.str(u, "xmid").equals(xmid)
                    && (duty.isEmpty() || Store.arrayHas(u, "duty", duty))));
        });

        // global_id (one of the user's projects) -> the project with the user's duty:[duty names]
        h.put("V3En.Project.Detail", r -> {
            JsonObject project = store.find("projects", "global_id", r.require("global_id"));
            JsonObject member = member(store, r, project);
            JsonObject data = project.deepCopy();
            data.add("duty", member.has("position") ? member.get("position").deepCopy() : new JsonArray());
            return data;
        });

        // global_id -> the project's menu tree [{id, name, auth, children}], each auth the user's
        // right in the project ("BAN" where the user has none)
        h.put("V3En.ProjectAuth.GetMenu", r -> {
            JsonObject member = member(store, r, store.find("projects", "global_id", r.require("global_id")));
            JsonArray out = new JsonArray();
            for (JsonObject m : store.all("project_menus")) {
                out.add(withAuth(m, member));
            }
            return out;
        });
    }

    /** The signed-in user's membership of the project; 10004 when there is none. */
    private static JsonObject member(Store store, Request r, JsonObject project) throws ApiError {
        String uid = Store.str(r.account(), "uid");
        String xmid = project == null ? null : Store.str(project, "project_id");
        for (JsonObject m : store.where("project_users", m -> Store.str(m, "xmid").equals(xmid) && Store.str(m, "uid").equals(uid))) {
            return m;
        }
        throw new ApiError(10004, "项目不存在");
    }

    /** The signed-in user's right on the menu id in the project (xmid); "BAN" where there is none. */
    static String right(Store store, Request r, String xmid, String menuId) {
        String uid = Store.str(r.account(), "uid");
        for (JsonObject m : store.where("project_users", m -> Store.str(m, "xmid").equals(xmid) && Store.str(m, "uid").equals(uid))) {
            return auth(m, menuId);
        }
        return "BAN";
    }

    private static String auth(JsonObject member, String menuId) {
        String auth = "BAN";
        if (member.has("role")) {
            for (JsonElement e : member.getAsJsonArray("role")) {
                if (Store.str(e.getAsJsonObject(), "id").equals(menuId)) {
                    auth = Store.str(e.getAsJsonObject(), "auth");
                }
            }
        }
        return auth;
    }

    /** A copy of the menu entry and its children with the member's rights. */
    private static JsonObject withAuth(JsonObject menu, JsonObject member) {
        JsonObject out = new JsonObject();
        out.addProperty("id", Store.str(menu, "id"));
        out.addProperty("name", Store.str(menu, "name"));
        out.addProperty("auth", auth(member, Store.str(menu, "id")));
        JsonArray children = new JsonArray();
        if (menu.has("children")) {
            for (JsonElement c : menu.getAsJsonArray("children")) {
                children.add(withAuth(c.getAsJsonObject(), member));
            }
        }
        out.add("children", children);
        return out;
    }
}
