// Part of the stand-in for the app's backend (tests and the start command): completion acceptance
// (竣工验收). Collection "completed_bills" {code, global_id, type ("2" 竣工验收, "3" 确认开业), status
// ("1" 待验收, "2" 整改中, "3" 待提交, "4" 验收合格), apply_user:[name], check_user:[name], task,
// updated_at, content, files, files1 (竣工验收单), evaluate_star, start_business_date, confirm_user:[name]}.
// (V3Tj.CompletedBills.GetJgCheckFiles / UpdateJgCheckFiles are served by RectificationHandlers.)
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

final class CompletionAcceptanceHandlers {
    private CompletionAcceptanceHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_id, type ("2": the completion acceptance list: the project's acceptance bills and
        // its opening confirmation) -> [bill, ...]
        h.put("V3Tj.CompletedBills.ApplyList", r -> {
            String globalId = r.require("global_id");
            String type = r.field("type");
            List<JsonObject> found = store.where("completed_bills", b -> Store.str(b, "global_id").equals(globalId)
                    && (type.isEmpty() || Store.str(b, "type").equals(type) || Store.str(b, "type").equals("3")));
            return Store.copies(found);
        });

        // code, status ("1": passed), optional content, files, files1 (JSON lists), evaluate_star
        // (1-5) -> the bill is 验收合格, with the signed-in user as checker
        h.put("V3Tj.CompletedBills.Check", r -> {
            JsonObject bill = store.find("completed_bills", "code", r.require("code"));
            if (bill == null || !Store.str(bill, "type").equals("2")) {
                throw new ApiError(10004, "竣工验收单不存在：" + r.field("code"));
            }
            if (!r.require("status").equals("1")) {
                throw new ApiError(10002, "验收结果无效");
            }
            if (Store.str(bill, "status").equals("4") && bill.has("files1") && bill.get("files1").isJsonArray()) {
                throw new ApiError(10005, "该竣工验收已完成");
            }
            String star = r.field("evaluate_star");
            if (!star.isEmpty() && !star.matches("[1-5]")) {
                throw new ApiError(10002, "服务等级评价无效");
            }
            synchronized (store) {
                bill.addProperty("status", "4");
                if (!r.field("content").isEmpty()) bill.addProperty("content", r.field("content"));
                if (!r.field("files").isEmpty()) bill.add("files", jsonList(r.field("files")));
                if (!r.field("files1").isEmpty()) bill.add("files1", jsonList(r.field("files1")));
                if (!star.isEmpty()) bill.addProperty("evaluate_star", star);
                JsonArray checkers = new JsonArray();
                if (r.account() != null) checkers.add(Store.str(r.account(), "username"));
                bill.add("check_user", checkers);
                bill.addProperty("task", "");
                bill.addProperty("updated_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            }
            TabsHandlers.closeJobs(store, "竣工验收", "code", Store.str(bill, "code"));
            return bill.get("code");
        });

        // code -> the bill (an acceptance or an opening confirmation), for its details page
        h.put("V3Tj.CompletedBills.Detail", r -> {
            JsonObject bill = store.find("completed_bills", "code", r.require("code"));
            if (bill == null) {
                throw new ApiError(10004, "单据不存在：" + r.field("code"));
            }
            return bill.deepCopy();
        });

        // global_id, start_business_date (yyyy-MM-dd) -> the new opening confirmation's code; the
        // signed-in user confirms it. Refused before the completion acceptance has passed and once
        // the project has one. (The real service names for ConfirmOpeningActivity and the details
        // pages are not known; V3Tj.CompletedBills.ConfirmOpening and .Detail are this stand-in's names.)
        h.put("V3Tj.CompletedBills.ConfirmOpening", r -> {
            String globalId = r.require("global_id");
            String date = r.require("start_business_date");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new ApiError(10002, "开业日期格式不正确");
            }
            synchronized (store) {
                List<JsonObject> bills = store.where("completed_bills", b -> Store.str(b, "global_id").equals(globalId));
                if (bills.stream().anyMatch(b -> Store.str(b, "type").equals("3"))) {
                    throw new ApiError(10005, "该项目已确认开业");
                }
                if (bills.stream().noneMatch(b -> Store.str(b, "type").equals("2") && Store.str(b, "status").equals("4"))) {
                    throw new ApiError(10005, "竣工验收合格后才能确认开业");
                }
                JsonObject bill = new JsonObject();
                bill.addProperty("code", "KY" + (1001 + store.all("completed_bills").size()));
                bill.addProperty("global_id", globalId);
                bill.addProperty("type", "3");
                bill.addProperty("status", "4");
                bill.addProperty("start_business_date", date);
                JsonArray confirmer = new JsonArray();
                confirmer.add(Store.str(r.account(), "username"));
                bill.add("confirm_user", confirmer);
                bill.addProperty("updated_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                store.insert("completed_bills", bill);
                return bill.get("code");
            }
        });
    }

    private static JsonArray jsonList(String json) throws ApiError {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
        } catch (RuntimeException ignored) {
        }
        throw new ApiError(10002, "文件格式错误");
    }
}
