// Stand-in for the app's backend (tests and the start command): the user's enterprise (我的企业) and
// the applications to adjust it (申请调整), the city and product options the form picks from, and
// the business-licence reading (OCR).
// Collections:
// "workers" {uid, eid, qrcode} — an account's place in an enterprise (its worker card);
// "enterprises" {eid, personalInfo:{contact, contact_number, card, card_img_font, card_img_back},
//   serviceInfo:{work_type (e.g. 施工承接 / 应急维保 / 材料商家), engage_capacity, primary, second:[city],
//   product_labels:[{type, name}]}, enterpriseInfo:{enterprise_name, address, leader, license_code,
//   license_img, leader_card_img, authorization_letter, is_labour, labour, is_construction,
//   construction, bank_account_license, factory_imgs, safety_production_license,
//   trademark_registration_certificate, brand_authorization_letter, profession_certificate,
//   worker_accident_insurance}, behalfInfo:[{contract_amount, files:[{url, name}]}],
//   authorization_letter_template, behalf_template:[key]} (pictures are object keys at the file host);
// "enterprise_applies" {id, eid, status (待审核, 已通过, 不通过), personalInfo, serviceInfo,
//   enterpriseInfo, behalfInfo (as the enterprise's, what the application asks for), created_uid,
//   created_name, created_at, audit_name, audit_time, remark, notice_closed ("1" once the
//   applicant closed the audit notice)};
// "regions" {name, children:[{name}]} — provinces and their cities;
// "product_configs" {title, options:[name]} — the product categories a material merchant picks from.
// Ids are numbers counted up.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class EnterpriseHandlers {
    static final String PENDING = "待审核";
    private static final String[] SECTIONS = {"personalInfo", "serviceInfo", "enterpriseInfo", "behalfInfo"};

    private EnterpriseHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // (no fields) -> {uid, eid, qrcode}: the signed-in account's worker card
        h.put("V3Tj.Worker.GetQrcode", r -> worker(store, r).deepCopy());

        // eid -> the enterprise's sections, templates, status (its latest application's, "" when
        // none) and, while the latest audited application's notice is open, notice:{id, status}
        h.put("App.EnterpriseAdjust.GetEnterpriseDetail", r -> {
            JsonObject ent = ownEnterprise(store, r, r.require("eid"));
            JsonObject data = new JsonObject();
            for (String s : SECTIONS) {
                data.add(s, section(ent, s));
            }
            data.addProperty("authorization_letter_template", Store.str(ent, "authorization_letter_template"));
            data.add("behalf_template", ent.has("behalf_template") ? ent.get("behalf_template").deepCopy() : new JsonArray());
            List<JsonObject> applies = appliesOf(store, Store.str(ent, "eid"));
            JsonObject latest = applies.isEmpty() ? null : applies.get(0);
            data.addProperty("status", Store.str(latest, "status"));
            if (latest != null && !Store.str(latest, "status").equals(PENDING) && !Store.str(latest, "notice_closed").equals("1")) {
                JsonObject notice = new JsonObject();
                notice.addProperty("id", Store.str(latest, "id"));
                notice.addProperty("status", Store.str(latest, "status"));
                data.add("notice", notice);
            }
            return data;
        });

        // eid -> the enterprise's applications, newest first: [{id, status, created_name, created_at, audit_time}]
        h.put("App.EnterpriseAdjust.ApplyList", r -> {
            JsonObject ent = ownEnterprise(store, r, r.require("eid"));
            JsonArray out = new JsonArray();
            for (JsonObject a : appliesOf(store, Store.str(ent, "eid"))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "status", "created_name", "created_at", "audit_time"}) {
                    row.addProperty(f, Store.str(a, f));
                }
                out.add(row);
            }
            return out;
        });

        // id -> the application: its sections, status, msg (the prompt while it waits), created_at,
        // created_name, audit_time, audit_name, remark
        h.put("App.EnterpriseAdjust.ApplyDetail", r -> {
            JsonObject a = apply(store, r, r.require("id"));
            JsonObject data = a.deepCopy();
            data.remove("notice_closed");
            data.addProperty("msg", Store.str(a, "status").equals(PENDING)
                    ? "您的调整申请正在审核中，审核通过后企业信息将按申请内容更新" : "");
            return data;
        });

        // apply_id -> closes the application's audit notice
        h.put("App.EnterpriseAdjust.CloseNotice", r -> {
            apply(store, r, r.require("apply_id")).addProperty("notice_closed", "1");
            return null;
        });

        // eid, data (JSON {personalInfo, serviceInfo, enterpriseInfo, behalfInfo}) -> the new
        // application's id; it waits for the audit (待审核). One waiting application at a time.
        h.put("App.EnterpriseAdjust.Apply", r -> {
            JsonObject ent = ownEnterprise(store, r, r.require("eid"));
            JsonObject body;
            try {
                body = JsonParser.parseString(r.require("data")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(10003, "申请内容格式错误");
            }
            String eid = Store.str(ent, "eid");
            for (JsonObject a : appliesOf(store, eid)) {
                if (Store.str(a, "status").equals(PENDING)) {
                    throw new ApiError(10005, "已有待审核的调整申请，请等待审核结果");
                }
            }
            JsonObject info = body.has("enterpriseInfo") && body.get("enterpriseInfo").isJsonObject()
                    ? body.getAsJsonObject("enterpriseInfo") : new JsonObject();
            if (Store.str(info, "enterprise_name").isEmpty() || Store.str(info, "license_img").isEmpty()) {
                throw new ApiError(10002, "请填写企业名称并上传营业执照");
            }
            if (Store.str(info, "license_code").length() != 18) {
                throw new ApiError(10002, "纳税人识别号必须18位");
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", String.valueOf(nextId(store)));
            a.addProperty("eid", eid);
            a.addProperty("status", PENDING);
            for (String s : SECTIONS) {
                a.add(s, section(body, s));
            }
            // the form sends the picked products as JSON text; they are kept as the list they are
            JsonObject service = a.getAsJsonObject("serviceInfo");
            String labels = Store.str(service, "product_labels");
            if (service.has("product_labels") && service.get("product_labels").isJsonPrimitive()) {
                try {
                    service.add("product_labels", JsonParser.parseString(labels).getAsJsonArray());
                } catch (RuntimeException e) {
                    throw new ApiError(10003, "主营商品格式错误");
                }
            }
            a.addProperty("created_uid", Store.str(r.account(), "uid"));
            a.addProperty("created_name", Store.str(r.account(), "username"));
            a.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            a.addProperty("audit_name", "");
            a.addProperty("audit_time", "");
            a.addProperty("remark", "");
            a.addProperty("notice_closed", "0");
            store.insert("enterprise_applies", a);
            return a.get("id");
        });

        // (no fields) -> the provinces with their cities: [{name, children:[{name}]}]
        h.put("Tj.Region.GetRegionOption", r -> Store.copies(store.all("regions")));

        // (no fields) -> the product categories: [{title, options:[name]}]
        h.put("V3Tj.Contractor.GetProductConfig", r -> Store.copies(store.all("product_configs")));

        // url (the licence picture's key, uploaded first) -> {companyName, businessAddress,
        // creditCode, legalPerson}: the stand-in reads them from the account's stored enterprise
        h.put("V3Tj.Ocr.RecognizeBusinessLicense", r -> {
            String url = r.require("url");
            if (store.find("oss_objects", "key", url) == null) {
                throw new ApiError(10004, "未找到营业执照图片");
            }
            JsonObject ent = store.find("enterprises", "eid", Store.str(worker(store, r), "eid"));
            if (ent == null) {
                throw new ApiError(10004, "无法识别营业执照");
            }
            JsonObject info = section(ent, "enterpriseInfo").getAsJsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("companyName", Store.str(info, "enterprise_name"));
            data.addProperty("businessAddress", Store.str(info, "address"));
            data.addProperty("creditCode", Store.str(info, "license_code"));
            data.addProperty("legalPerson", Store.str(info, "leader"));
            return data;
        });
    }

    /** The signed-in account's worker record. */
    private static JsonObject worker(Store store, Request r) throws ApiError {
        JsonObject w = store.find("workers", "uid", Store.str(r.account(), "uid"));
        if (w == null) {
            throw new ApiError(10004, "您还没有加入企业");
        }
        return w;
    }

    /** The enterprise, which must be the signed-in account's own. */
    private static JsonObject ownEnterprise(Store store, Request r, String eid) throws ApiError {
        JsonObject ent = store.find("enterprises", "eid", eid);
        if (ent == null) {
            throw new ApiError(10004, "企业不存在");
        }
        if (!Store.str(worker(store, r), "eid").equals(eid)) {
            throw new ApiError(10003, "无权查看该企业");
        }
        return ent;
    }

    /** The application, which must be of the signed-in account's enterprise. */
    private static JsonObject apply(Store store, Request r, String id) throws ApiError {
        JsonObject a = store.find("enterprise_applies", "id", id);
        if (a == null) {
            throw new ApiError(10004, "申请不存在");
        }
        ownEnterprise(store, r, Store.str(a, "eid"));
        return a;
    }

    /** The enterprise's applications, newest first. */
    private static List<JsonObject> appliesOf(Store store, String eid) {
        List<JsonObject> list = store.where("enterprise_applies", a -> Store.str(a, "eid").equals(eid));
        list.sort(Comparator.comparingLong((JsonObject a) -> number(Store.str(a, "id"))).reversed());
        return list;
    }

    /** A copy of the record's section; behalfInfo an array, the others objects, empty when missing. */
    private static JsonElement section(JsonObject o, String name) {
        JsonElement e = o.get(name);
        boolean array = name.equals("behalfInfo");
        if (e == null || (array ? !e.isJsonArray() : !e.isJsonObject())) {
            return array ? new JsonArray() : new JsonObject();
        }
        return e.deepCopy();
    }

    private static long nextId(Store store) {
        long max = 0;
        for (JsonObject a : store.all("enterprise_applies")) {
            max = Math.max(max, number(Store.str(a, "id")));
        }
        return max + 1;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
