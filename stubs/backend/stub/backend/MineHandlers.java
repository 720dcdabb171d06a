// Stand-in for the app's backend (tests and the start command): the "mine" page's report form
// and its documents. Collections: "reports" {id, uid, name, phone, email, title, content,
// files:[{url, name, type, size}] (url: the attachment's object key in "oss_objects"),
// created_at}; "point_rules" {title, content}; "settlement_letters" {code, title, content};
// "contents" {id, type, title, detail}; "agreements" {type, title, content}.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

final class MineHandlers {
    private MineHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // report_name, report_phone, report_email, report_title, report_content, optional
        // report_files (JSON [{url, name, type, size}], url an uploaded object's key) -> {id}
        h.put("Tj.Report.Create", r -> {
            String name = r.require("report_name");
            String phone = r.require("report_phone");
            String email = r.require("report_email");
            String title = r.require("report_title");
            String content = r.require("report_content");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError(10002, "手机号码格式不正确");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiError(10002, "邮箱格式不正确");
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", String.valueOf(store.all("reports").size() + 1));
            report.addProperty("uid", Store.str(r.account(), "uid"));
            report.addProperty("name", name);
            report.addProperty("phone", phone);
            report.addProperty("email", email);
            report.addProperty("title", title);
            report.addProperty("content", content);
            report.add("files", files(r.field("report_files"), store));
            report.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            store.insert("reports", report);
            JsonObject data = new JsonObject();
            data.addProperty("id", Store.str(report, "id"));
            return data;
        });

        // title ("积分规则", "应急维保积分规则") -> {title, content}
        h.put("Enterprise.User.PointRule", r -> page(store.find("point_rules", "title", r.require("title")), "积分规则不存在"));

        // code (a settlement's) -> its contact letter {title, content}
        h.put("Task.Settlement.Item", r -> page(store.find("settlement_letters", "code", r.require("code")), "结算联系函不存在"));

        // type ("1".."6": the framework agreements and deposit rules) -> {title, content}
        h.put("V3Tj.Agreement.Detail", r -> page(store.find("agreements", "type", r.require("type")), "协议不存在"));

        // id, type -> the learning content {id, type, title, detail}
        h.put("App.Content.GetContentDetail", r -> {
            String id = r.require("id");
            String type = r.field("type");
            for (JsonObject c : store.where("contents", c -> Store.str(c, "id").equals(id)
                    && (type.isEmpty() || Store.str(c, "type").equals(type)))) {
                return c.deepCopy();
            }
            throw new ApiError(10004, "内容不存在");
        });
    }

    private static JsonObject page(JsonObject record, String missing) throws ApiError {
        if (record == null) {
            throw new ApiError(10004, missing);
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", Store.str(record, "title"));
        data.addProperty("content", Store.str(record, "content"));
        return data;
    }

    /** The attachments as sent, each of them an object the app uploaded. */
    private static JsonArray files(String json, Store store) throws ApiError {
        JsonArray out = new JsonArray();
        if (json.isEmpty()) {
            return out;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new ApiError(10002, "附件格式不正确");
        }
        if (!parsed.isJsonArray()) {
            throw new ApiError(10002, "附件格式不正确");
        }
        for (JsonElement e : parsed.getAsJsonArray()) {
            JsonObject f = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String url = Store.str(f, "url");
            if (store.find("oss_objects", "key", url) == null) {
                throw new ApiError(10002, "附件未上传：" + Store.str(f, "name"));
            }
            JsonObject file = new JsonObject();
            file.addProperty("url", url);
            file.addProperty("name", Store.str(f, "name"));
            file.addProperty("type", Store.str(f, "type"));
            file.addProperty("size", Store.str(f, "size"));
            out.add(file);
        }
        return out;
    }
}
