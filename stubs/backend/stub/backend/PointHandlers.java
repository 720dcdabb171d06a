// Stand-in for the app's backend (tests and the start command): a user's points (我的积分) — the
// balance and level worked out from the point records, the point tasks, and claiming a finished
// task's points. Collections:
// "point_records" {id, uid, type (入驻积分, 定级积分, 工队积分, 砼龄积分), description, point (signed),
//   created_at};
// "point_tasks" {id, uid, name, description, point, type (the record type its points go under),
//   status ("0" to do, "1" done: its points wait to be claimed, "2" claimed), exam_id, exam_name,
//   form_id, content_id, content_name (the assessment that finishes it)};
// "point_levels" {level ("1" 铜匠, "2" 银匠, "3" 金匠), name, min_point}: a user is at the highest level
//   whose min_point the balance reaches;
// "workers" {uid, eid, user (contractor / normal / material; normal when missing)} (as
//   EnterpriseHandlers) and "deposit_enterprises" {eid, mall_group}: the user's kind and firm.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class PointHandlers {
    private PointHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // optional page, page_size -> {user, eid, mall_group, point, point_level, msg, items:[task
        // with point_id], total}
        h.put("App.Point.GetUserTask", r -> {
            String uid = Store.str(r.account(), "uid");
            JsonObject member = store.find("workers", "uid", uid);
            JsonObject ent = member == null ? null : store.find("deposit_enterprises", "eid", Store.str(member, "eid"));
            BigDecimal balance = balance(store, uid);
            JsonObject level = null;
            JsonObject next = null;
            List<JsonObject> levels = new ArrayList<>(store.all("point_levels"));
            levels.sort(Comparator.comparing(l -> DepositHandlers.number(Store.str(l, "min_point"))));
            for (JsonObject l : levels) {
                if (balance.compareTo(DepositHandlers.number(Store.str(l, "min_point"))) >= 0) {
                    level = l;
                } else if (next == null) {
                    next = l;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("user", member == null || Store.str(member, "user").isEmpty() ? "normal" : Store.str(member, "user"));
            data.addProperty("eid", Store.str(member, "eid"));
            data.addProperty("mall_group", Store.str(ent, "mall_group"));
            data.addProperty("point", balance.toPlainString());
            data.addProperty("point_level", Store.str(level, "level"));
            data.addProperty("msg", next != null
                    ? "再获得" + DepositHandlers.number(Store.str(next, "min_point")).subtract(balance).toPlainString() + "积分可升级为" + Store.str(next, "name")
                    : level != null ? "已达到最高等级" + Store.str(level, "name") : "");
            JsonArray tasks = new JsonArray();
            for (JsonObject t : store.where("point_tasks", o -> Store.str(o, "uid").equals(uid))) {
                JsonObject v = t.deepCopy();
                v.addProperty("point_id", Store.str(t, "id"));
                tasks.add(v);
            }
            paged(r, tasks, data);
            return data;
        });

        // point_id (a finished task) -> its points are credited to the user as a point record
        h.put("App.Point.GetPoint", r -> {
            String uid = Store.str(r.account(), "uid");
            JsonObject task = store.find("point_tasks", "id", r.require("point_id"));
            if (task == null || !Store.str(task, "uid").equals(uid)) {
                throw new ApiError(10004, "积分任务不存在");
            }
            if (Store.str(task, "status").equals("2")) {
                throw new ApiError(10005, "积分已领取");
            }
            if (!Store.str(task, "status").equals("1")) {
                throw new ApiError(10005, "任务尚未完成");
            }
            task.addProperty("status", "2");
            JsonObject rec = new JsonObject();
            rec.addProperty("id", DepositHandlers.nextId(store, "point_records"));
            rec.addProperty("uid", uid);
            rec.addProperty("type", Store.str(task, "type"));
            rec.addProperty("description", Store.str(task, "name"));
            rec.addProperty("point", Store.str(task, "point"));
            rec.addProperty("created_at", DepositHandlers.now());
            store.insert("point_records", rec);
            return null;
        });

        // exam_id -> the assessment's title page {exam_id, exam_name, description, question_count,
        // duration (minutes), pass_score} from "exams". (The real service name for
        // AssessmentTitleActivity is not known; App.Exam.GetExam is the stand-in's name.)
        h.put("App.Exam.GetExam", r -> {
            JsonObject exam = store.find("exams", "exam_id", r.require("exam_id"));
            if (exam == null) {
                throw new ApiError(10004, "考核不存在");
            }
            return exam.deepCopy();
        });

        // optional page, page_size -> {items:[point record, ...], total}, newest first
        h.put("App.Point.GetPointRecord", r -> {
            String uid = Store.str(r.account(), "uid");
            JsonArray rows = Store.copies(DepositHandlers.newestFirst(store.where("point_records", o -> Store.str(o, "uid").equals(uid))));
            JsonObject data = new JsonObject();
            paged(r, rows, data);
            return data;
        });
    }

    private static BigDecimal balance(Store store, String uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject rec : store.where("point_records", o -> Store.str(o, "uid").equals(uid))) {
            sum = sum.add(DepositHandlers.number(Store.str(rec, "point")));
        }
        return sum;
    }

    /** Puts the asked page (page from 1, page_size rows; all rows without page_size) as items, and total. */
    private static void paged(Request r, JsonArray rows, JsonObject into) {
        int size = r.field("page_size").isEmpty() ? Math.max(rows.size(), 1) : Math.max(Integer.parseInt(r.field("page_size")), 1);
        int page = r.field("page").isEmpty() ? 1 : Math.max(Integer.parseInt(r.field("page")), 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            items.add(rows.get(i));
        }
        into.add("items", items);
        into.addProperty("total", rows.size());
    }
}
