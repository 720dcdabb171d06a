// Stand-in for the app's backend (tests and the start command): the workers of a project and the
// category counts of the rectification list.
// Collections: "project_workers" {global_id, uid, eid (the worker's construction firm), poly_id,
// nickname, phone, worker_type, is_admin ("true"/"false")}; "team_members" (read, as TabsHandlers)
// {leader_uid, uid, nickname, phone, worker_type}: a foreman adds the members of his team;
// "workers" (read) {uid, eid}: the firm a foreman adds his members for.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class ProjectWorkerHandlers {
    /** total_list keys of V3En.ProblemBills.Items -> the main_id each one counts. */
    private static final String[][] CATEGORIES = {{"zb", "1"}, {"fs", "2"}, {"yb", "3"}, {"wg", "4"}, {"fh", "5"}, {"qt", "0"}};

    private ProjectWorkerHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_id -> [worker]
        h.put("V3Tj.Worker.GetProjectWorker", r -> {
            String globalId = r.require("global_id");
            return Store.copies(store.where("project_workers", w -> Store.str(w, "global_id").equals(globalId)));
        });

        // global_id, uid, eid -> nothing; the worker becomes the admin of his firm's workers there
        h.put("V3Tj.Worker.SetWorkerAdmin", r -> {
            String globalId = r.require("global_id");
            String uid = r.require("uid");
            String eid = r.field("eid");
            List<JsonObject> firm = store.where("project_workers", w -> Store.str(w, "global_id").equals(globalId)
                    && Store.str(w, "eid").equals(eid));
            if (firm.stream().noneMatch(w -> Store.str(w, "uid").equals(uid))) {
                throw new ApiError(10004, "该工人不在本项目");
            }
            for (JsonObject w : firm) {
                w.addProperty("is_admin", Store.str(w, "uid").equals(uid) ? "true" : "false");
            }
            return null;
        });

        // global_id, add and/or delete (comma-joined uids), optional constructor_eid -> nothing;
        // add takes members of the signed-in foreman's team
        h.put("V3Tj.Worker.WorkerToProject", r -> {
            String globalId = r.require("global_id");
            List<String> add = uids(r.field("add"));
            List<String> delete = uids(r.field("delete"));
            if (add.isEmpty() && delete.isEmpty()) {
                throw new ApiError(10001, "请选择工人");
            }
            String eid = r.field("constructor_eid");
            if (!delete.isEmpty()) {
                store.all("project_workers").removeIf(w -> Store.str(w, "global_id").equals(globalId)
                        && delete.contains(Store.str(w, "uid")) && (eid.isEmpty() || Store.str(w, "eid").equals(eid)));
            }
            String leader = Store.str(r.account(), "uid");
            JsonObject firm = store.find("workers", "uid", leader);
            for (String uid : add) {
                JsonObject member = store.where("team_members", m -> Store.str(m, "leader_uid").equals(leader)
                        && Store.str(m, "uid").equals(uid)).stream().findFirst().orElse(null);
                if (member == null) {
                    throw new ApiError(10004, "工人不在您的班组");
                }
                if (!store.where("project_workers", w -> Store.str(w, "global_id").equals(globalId)
                        && Store.str(w, "uid").equals(uid)).isEmpty()) {
                    continue;
                }
                JsonObject w = new JsonObject();
                w.addProperty("global_id", globalId);
                w.addProperty("uid", uid);
                w.addProperty("eid", eid.isEmpty() ? Store.str(firm, "eid") : eid);
                w.addProperty("poly_id", globalId + "-" + uid);
                w.addProperty("nickname", Store.str(member, "nickname"));
                w.addProperty("phone", Store.str(member, "phone"));
                w.addProperty("worker_type", Store.str(member, "worker_type"));
                w.addProperty("is_admin", "false");
                store.insert("project_workers", w);
            }
            return null;
        });
    }

    /** {all, zb, fs, yb, wg, fh, qt}: how many of the bills fall in each category (main_id). */
    static JsonObject categoryTotals(List<JsonObject> bills) {
        JsonObject totals = new JsonObject();
        totals.addProperty("all", bills.size());
        for (String[] c : CATEGORIES) {
            totals.addProperty(c[0], bills.stream().filter(b -> Store.str(b, "main_id").equals(c[1])).count());
        }
        return totals;
    }

    private static List<String> uids(String joined) {
        return joined.isEmpty() ? List.of() : Arrays.asList(joined.split(","));
    }
}
