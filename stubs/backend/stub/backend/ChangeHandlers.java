// Stand-in for the app's backend (tests and the start command): change orders (变更洽商).
// Collection "changes" {code, global_id, reason, content, type (设计变更/现场签证/工程洽商), status,
// cost_type ("0" 项目经理, "2" 装饰, "3" 暖通, "4" 拆除班组), price_tax,
// price2_tax, days, frozen, is_invalid, source_work_manager, next_user:{uid, username,
// group_name}, created_at}; a merge adds merged_from / merged_into.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChangeHandlers {
    static final String[] SHEET_COLUMNS = {"code", "reason", "content", "type", "status", "cost_type", "price_tax",
            "price2_tax", "days", "created_at"};

    private ChangeHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // global_id, optional type / status / cost_type (one value or several, comma-separated),
        // keyword (in code, reason or content), only_valid ("1": not invalid, not frozen)
        // -> {items:[change, ...]}
        h.put("Task.Change.Items", r -> {
            String globalId = r.require("global_id");
            String keyword = r.field("keyword");
            boolean onlyValid = r.field("only_valid").equals("1");
            List<JsonObject> found = store.where("changes", c -> Store.str(c, "global_id").equals(globalId)
                    && oneOf(r.field("type"), Store.str(c, "type"))
                    && oneOf(r.field("status"), Store.str(c, "status"))
                    && oneOf(r.field("cost_type"), Store.str(c, "cost_type"))
                    && (keyword.isEmpty() || Store.str(c, "code").contains(keyword)
                        || Store.str(c, "reason").contains(keyword) || Store.str(c, "content").contains(keyword))
                    && (!onlyValid || !Store.str(c, "is_invalid").equals("1") && !Store.str(c, "frozen").equals("1")));
            JsonObject data = new JsonObject();
            data.add("items", Store.copies(found));
            return data;
        });

        // codes "a,b,c" (two or more 待决策 changes of one project and one cost_type) -> the new
        // change's code; the new change is 待决策 with the amounts and days summed, and the merged
        // ones become 已合并
        h.put("Task.Change.Merge", r -> {
            Set<String> codes = new LinkedHashSet<>(Arrays.asList(r.require("codes").split("\\s*,\\s*")));
            if (codes.size() < 2) {
                throw new ApiError(10002, "请至少选择两条变更（洽商）数据");
            }
            List<JsonObject> parts = new ArrayList<>();
            for (String code : codes) {
                JsonObject c = store.find("changes", "code", code);
                if (c == null) {
                    throw new ApiError(10004, "变更单不存在：" + code);
                }
                if (!Store.str(c, "status").equals("待决策") || Store.str(c, "is_invalid").equals("1")
                        || Store.str(c, "frozen").equals("1")) {
                    throw new ApiError(10005, "变更单不可合并：" + code);
                }
                if (!parts.isEmpty() && (!Store.str(c, "global_id").equals(Store.str(parts.get(0), "global_id"))
                        || !Store.str(c, "cost_type").equals(Store.str(parts.get(0), "cost_type")))) {
                    throw new ApiError(10005, "只能合并同一项目、同一发起类型的变更");
                }
                parts.add(c);
            }
            JsonObject first = parts.get(0);
            BigDecimal price = BigDecimal.ZERO;
            BigDecimal price2 = BigDecimal.ZERO;
            int days = 0;
            List<String> reasons = new ArrayList<>();
            List<String> contents = new ArrayList<>();
            JsonArray from = new JsonArray();
            for (JsonObject c : parts) {
                price = price.add(amount(c, "price_tax"));
                price2 = price2.add(amount(c, "price2_tax"));
                days += Store.str(c, "days").isEmpty() ? 0 : Integer.parseInt(Store.str(c, "days"));
                reasons.add(Store.str(c, "reason"));
                contents.add(Store.str(c, "content"));
                from.add(Store.str(c, "code"));
            }
            JsonObject merged = new JsonObject();
            merged.addProperty("code", newCode(store));
            merged.addProperty("global_id", Store.str(first, "global_id"));
            merged.addProperty("reason", String.join("；", reasons));
            merged.addProperty("content", String.join("；", contents));
            merged.addProperty("type", Store.str(first, "type"));
            merged.addProperty("status", "待决策");
            merged.addProperty("cost_type", Store.str(first, "cost_type"));
            merged.addProperty("price_tax", price.setScale(2).toPlainString());
            merged.addProperty("price2_tax", price2.setScale(2).toPlainString());
            merged.addProperty("days", String.valueOf(days));
            merged.addProperty("frozen", "0");
            merged.addProperty("is_invalid", "0");
            merged.addProperty("source_work_manager", "");
            merged.addProperty("created_by", Store.str(r.account(), "uid"));
            merged.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            merged.add("merged_from", from);
            store.insert("changes", merged);
            for (JsonObject c : parts) {
                c.addProperty("status", "已合并");
                c.addProperty("merged_into", Store.str(merged, "code"));
            }
            return merged.get("code");
        });

        // code -> the change, with its cost lines
        h.put("Task.Change.Detail", r -> {
            JsonObject c = store.find("changes", "code", r.require("code"));
            if (c == null) {
                throw new ApiError(10004, "变更单不存在：" + r.field("code"));
            }
            return c.deepCopy();
        });

        // global_id, code ("" for a new change), reason, content, days, costs (JSON array of
        // {id, name, unit, quantity, price, price_total}) -> the change's code; saving submits
        // it for approval (待审批), its amount the sum of the lines
        h.put("Task.Change.Save", r -> {
            String code = r.field("code");
            JsonObject c = code.isEmpty() ? null : store.find("changes", "code", code);
            if (!code.isEmpty() && (c == null || !Store.str(c, "status").equals("待提交"))) {
                throw new ApiError(10005, "变更单不可编辑：" + code);
            }
            JsonArray costs;
            try {
                costs = com.google.gson.JsonParser.parseString(r.require("costs")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ApiError(10003, "费用清单格式错误");
            }
            if (costs.isEmpty()) {
                throw new ApiError(10002, "请添加费用清单");
            }
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < costs.size(); i++) {
                total = total.add(amount(costs.get(i).getAsJsonObject(), "price_total"));
            }
            if (c == null) {
                c = new JsonObject();
                c.addProperty("code", newCode(store));
                c.addProperty("global_id", r.require("global_id"));
                c.addProperty("type", "工程洽商");
                c.addProperty("cost_type", "0");
                c.addProperty("price2_tax", "");
                c.addProperty("frozen", "0");
                c.addProperty("is_invalid", "0");
                c.addProperty("source_work_manager", "");
                c.addProperty("created_by", Store.str(r.account(), "uid"));
                c.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                store.insert("changes", c);
            }
            c.addProperty("reason", r.require("reason"));
            c.addProperty("content", r.require("content"));
            c.addProperty("days", r.field("days").isEmpty() ? "0" : r.field("days"));
            c.add("costs", costs);
            c.addProperty("price_tax", total.setScale(2).toPlainString());
            c.addProperty("status", "待审批");
            return c.get("code");
        });

        // code -> the change as a CSV file (header SHEET_COLUMNS, one row); unknown code -> error
        h.put("V3En.ChangeExport.ConfirmationSheet", r -> {
            JsonObject c = store.find("changes", "code", r.require("code"));
            if (c == null) {
                throw new ApiError(10004, "变更单不存在：" + r.field("code"));
            }
            r.replyFile(Csv.of(SHEET_COLUMNS, List.of(c)));
            return null;
        });
    }

    /** Whether value is one of the comma-separated wanted values; an empty filter takes all. */
    private static boolean oneOf(String wanted, String value) {
        return wanted.isEmpty() || Arrays.asList(wanted.split("\\s*,\\s*")).contains(value);
    }

    private static BigDecimal amount(JsonObject c, String field) throws ApiError {
        String v = Store.str(c, field);
        try {
            return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw new ApiError(10003, "金额格式错误：" + Store.str(c, "code"));
        }
    }

    /** BG + today + a sequence number not yet used, e.g. BG202405200007. */
    private static String newCode(Store store) {
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        int n = store.all("changes").size() + 1;
        while (store.find("changes", "code", String.format("BG%s%04d", day, n)) != null) {
            n++;
        }
        return String.format("BG%s%04d", day, n);
    }
}
