// Stand-in for the app's backend (tests and the start command): tenders and the bids on them.
// Collections: "bid_enterprises" {eid, name, uids:[uid, ...]} (the bidding enterprises and who
// works for them); "bids" {bid_id, code, name, is_pre ("1" a pre-tender), enterprise_eid,
// enterprise_name, area, address, group_name, bid_method, plan_entry_date, completion_date,
// plan_cycle, construction_period, store_location, guide_price, guide_tax (percent),
// guide_price_tax, ctime, deadline, contact_user, remark, price_file, other_file, evalute_time,
// euser, win_price_tax, professions:[{profession_id, name}], quotas:[{storage_id, quota_id,
// profession_id, group, name, unit, quota_character, quantity, ori_price_tax, has_res,
// confirm_price_tax}]} (the guide price list); "bid_partners" {id, bid_id, partner_eid, status
// ("0" invited, "1" bid handed in / signed up, "2" not taking part, "3" not won, "4" won), read,
// bid_time, tuser, bid_price, bid_tax (a fraction), bid_price_tax, remark, result_remark,
// avg_score, competence_key, point_level, composite_level, bid_schedule_id, fi_score, ev_score,
// re_score, score}; "bid_price_schedules" {id, bid_id, partner_eid, enterprise_eid, ratio, rate
// and bid_rate (fractions: being edited / handed in), remark and bid_remark, confirm_rate,
// confirm_remark, items:[a quota with tmp_price (being edited) and bid_price_tax (handed in)]}.
// Amounts handed in are stored as the app sends them; a list's sums are quantity x unit price.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class BidHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] NUMERALS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /** The participation fields the tender's details read, each answered ("" when unset). */
    private static final String[] PARTNER_FIELDS = {"id", "status", "bid_time", "tuser", "bid_price", "bid_tax",
            "bid_price_tax", "remark", "result_remark", "avg_score", "competence_key", "point_level", "composite_level"};

    private BidHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // tab_type (待投标, 投标报名, 已投标, 已定标, 未参与), page, perpage -> {list:[{bid_id, code, name,
        // partner_eid, status, status_text, show_time_name, show_time}], total:{待投标: n, 投标报名: n}}
        // for the signed-in user's enterprises, newest tender first
        h.put("V3En.Bid.GetMyBidList", r -> {
            String tab = r.require("tab_type");
            Predicate<String[]> inTab = switch (tab) {
                case "待投标" -> s -> s[0].equals("0") && s[1].equals("0");
                case "投标报名" -> s -> s[0].equals("1");
                case "已投标" -> s -> s[0].equals("0") && s[1].equals("1");
                case "已定标" -> s -> s[0].equals("0") && (s[1].equals("3") || s[1].equals("4"));
                case "未参与" -> s -> s[0].equals("0") && s[1].equals("2");
                default -> throw new ApiError(10002, "未知的分类：" + tab);
            };
            Set<String> eids = enterpriseIds(store, r);
            List<JsonObject[]> rows = new ArrayList<>();
            int toBid = 0;
            int toSignUp = 0;
            for (JsonObject p : store.where("bid_partners", p -> eids.contains(Store.str(p, "partner_eid")))) {
                JsonObject bid = store.find("bids", "bid_id", Store.str(p, "bid_id"));
                if (bid == null) {
                    continue;
                }
                String[] state = {Store.str(bid, "is_pre").equals("1") ? "1" : "0", Store.str(p, "status")};
                if (state[1].equals("0")) {
                    if (state[0].equals("1")) {
                        toSignUp++;
                    } else {
                        toBid++;
                    }
                }
                if (inTab.test(state)) {
                    rows.add(new JsonObject[]{bid, p});
                }
            }
            rows.sort(Comparator.comparing((JsonObject[] o) -> Store.str(o[0], "ctime")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject[] o : page(rows, r)) {
                list.add(listItem(o[0], o[1]));
            }
            JsonObject total = new JsonObject();
            total.addProperty("待投标", String.valueOf(toBid));
            total.addProperty("投标报名", String.valueOf(toSignUp));
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("total", total);
            return data;
        });

        // bid_id, partner_eid -> the tender (without its price list) with the enterprise's part in it
        // under enterprise; win_enterprise_name once it is decided
        h.put("V3En.Bid.GetMyBidDetail", r -> {
            JsonObject p = partner(store, r, r.require("bid_id"), r.require("partner_eid"));
            JsonObject bid = store.find("bids", "bid_id", Store.str(p, "bid_id"));
            JsonObject data = bid.deepCopy();
            data.remove("quotas");
            data.remove("professions");
            if (!data.has("other_file")) {
                data.add("other_file", new JsonArray());
            }
            JsonObject enterprise = new JsonObject();
            for (String f : PARTNER_FIELDS) {
                enterprise.addProperty(f, Store.str(p, f));
            }
            String schedule = Store.str(p, "bid_schedule_id");
            enterprise.addProperty("bid_schedule_id", schedule.isEmpty() ? "0" : schedule);
            data.add("enterprise", enterprise);
            data.addProperty("bid_price_tax", Store.str(p, "bid_price_tax"));
            JsonObject winner = winner(store, Store.str(bid, "bid_id"));
            data.addProperty("win_enterprise_name", winner == null ? "" : enterpriseName(store, Store.str(winner, "partner_eid")));
            return data;
        });

        // bid_id, constructionId (the bidding enterprise) -> marks the tender read for it
        h.put("V3En.Bid.ReadBid", r -> {
            JsonObject p = partner(store, r, r.require("bid_id"), r.require("constructionId"));
            p.addProperty("read", "1");
            return null;
        });

        // bid_id, partner_eid, status "1" (the bid: bid_price, bid_tax, bid_price_tax, remark
        // optional; the price list being edited becomes the one handed in) or "2" (not taking part:
        // remark, the reason); only while invited and before the deadline
        h.put("V3En.Bid.StartBid", r -> startBid(store, r, false));
        // the same for a pre-tender (signing up)
        h.put("V3En.Bid.JoinPreBid", r -> startBid(store, r, true));

        // bid_id, partner_eid -> {projectInfo, winInfo, bidEvaluationResult:[{bidEnName (中标单位 /
        // 我的单位), fi_score, ev_score, re_score, score}]} once the tender is decided
        h.put("V3En.Bid.GetWinningAnnouncement", r -> {
            JsonObject mine = partner(store, r, r.require("bid_id"), r.require("partner_eid"));
            JsonObject bid = store.find("bids", "bid_id", Store.str(mine, "bid_id"));
            JsonObject winner = winner(store, Store.str(bid, "bid_id"));
            if (winner == null) {
                throw new ApiError(10005, "尚未定标");
            }
            JsonObject project = new JsonObject();
            project.addProperty("code", Store.str(bid, "code"));
            project.addProperty("project_name", Store.str(bid, "name"));
            for (String f : new String[]{"enterprise_name", "address", "group_name", "area", "plan_cycle", "bid_method"}) {
                project.addProperty(f, Store.str(bid, f));
            }
            JsonObject win = new JsonObject();
            win.addProperty("enterprise_name", enterpriseName(store, Store.str(winner, "partner_eid")));
            win.addProperty("bid_price", Store.str(winner, "bid_price"));
            String decided = Store.str(bid, "evalute_time");
            win.addProperty("evalute_date", decided.length() >= 10 ? decided.substring(0, 10) : decided);
            JsonArray scores = new JsonArray();
            scores.add(scores(winner, "中标单位"));
            scores.add(scores(mine, "我的单位"));
            JsonObject data = new JsonObject();
            data.add("projectInfo", project);
            data.add("winInfo", win);
            data.add("bidEvaluationResult", scores);
            return data;
        });

        // bid_id, rel_id (the enterprise's part in the tender), enterprise_eid (the tenderer) -> the
        // id of the enterprise's price list, its prices back to the guide prices (what was not
        // handed in is not kept)
        h.put("V3En.BidPriceSchedule.InitBidPrice", r -> {
            JsonObject p = store.find("bid_partners", "id", r.require("rel_id"));
            if (p == null || !Store.str(p, "bid_id").equals(r.require("bid_id"))) {
                throw new ApiError(10004, "投标信息不存在");
            }
            partner(store, r, Store.str(p, "bid_id"), Store.str(p, "partner_eid"));
            JsonObject bid = store.find("bids", "bid_id", Store.str(p, "bid_id"));
            if (!Store.str(bid, "enterprise_eid").equals(r.require("enterprise_eid"))) {
                throw new ApiError(10004, "招标不存在");
            }
            open(bid, p);
            JsonObject s = store.where("bid_price_schedules", o -> Store.str(o, "bid_id").equals(Store.str(p, "bid_id"))
                    && Store.str(o, "partner_eid").equals(Store.str(p, "partner_eid"))).stream().findFirst().orElse(null);
            if (s == null) {
                s = new JsonObject();
                int n = store.all("bid_price_schedules").size() + 1;
                while (store.find("bid_price_schedules", "id", "S" + n) != null) {
                    n++;
                }
                s.addProperty("id", "S" + n);
                s.addProperty("bid_id", Store.str(p, "bid_id"));
                s.addProperty("partner_eid", Store.str(p, "partner_eid"));
                s.addProperty("enterprise_eid", Store.str(bid, "enterprise_eid"));
                s.add("items", bid.getAsJsonArray("quotas").deepCopy());
                store.insert("bid_price_schedules", s);
            }
            s.addProperty("ratio", "1");
            s.addProperty("rate", percentToFraction(Store.str(bid, "guide_tax")));
            s.addProperty("remark", "");
            for (JsonObject item : items(s)) {
                item.addProperty("tmp_price", Store.str(item, "ori_price_tax"));
            }
            return new JsonPrimitive(Store.str(s, "id"));
        });

        // id, eid -> {bid_id, con_eid, price (the list being edited, in total), guide_price_for_bid,
        // profession:[{profession_id, name, number (its quotas)}]}
        h.put("V3En.BidPriceSchedule.Detail", r -> {
            JsonObject s = schedule(store, r);
            JsonObject bid = store.find("bids", "bid_id", Store.str(s, "bid_id"));
            JsonObject data = new JsonObject();
            data.addProperty("bid_id", Store.str(s, "bid_id"));
            data.addProperty("con_eid", Store.str(s, "partner_eid"));
            data.addProperty("price", money(sum(items(s), "tmp_price", null)));
            data.addProperty("guide_price_for_bid", money(sum(items(s), "ori_price_tax", null)));
            JsonArray professions = new JsonArray();
            for (JsonElement e : bid.getAsJsonArray("professions")) {
                JsonObject pro = e.getAsJsonObject().deepCopy();
                String id = Store.str(pro, "profession_id");
                pro.addProperty("number", String.valueOf(items(s).stream()
                        .filter(i -> Store.str(i, "profession_id").equals(id)).count()));
                professions.add(pro);
            }
            data.add("profession", professions);
            return data;
        });

        // id, is_edit ("1" the list being edited, "0" the one handed in), eid -> the summary rows:
        // each profession's total, 税前造价, 税率 (percent) and 说明; ForConfirm adds the decided
        // values (confirm_*) and the 中标含税价 row
        h.put("V3En.BidPriceSchedule.GetSumList", r -> sumList(store, r, false));
        h.put("V3En.BidPriceSchedule.GetSumListForConfirm", r -> sumList(store, r, true));

        // id, profession_id, is_edit, eid -> the profession's quotas by group: [{name, children:[{storage_id,
        // quota_id, name, unit, quota_character, quantity, ori_price_tax, bid_price_tax, bid_price_sum,
        // has_res}]}]; ForConfirm adds confirm_price_tax and confirm_price_sum
        h.put("V3En.BidPriceSchedule.GetQuotaList", r -> quotaList(store, r, false));
        h.put("V3En.BidPriceSchedule.GetQuotaListForConfirm", r -> quotaList(store, r, true));

        // id, is_edit, eid -> {profession:[{profession_id, diff_number (quotas priced off the guide)}]}
        h.put("V3En.BidPriceSchedule.GetDiffList", r -> {
            JsonObject s = schedule(store, r);
            String priceField = r.field("is_edit").equals("1") ? "tmp_price" : "bid_price_tax";
            Map<String, Integer> diff = new LinkedHashMap<>();
            for (JsonObject item : items(s)) {
                String id = Store.str(item, "profession_id");
                diff.putIfAbsent(id, 0);
                if (number(Store.str(item, priceField)).compareTo(number(Store.str(item, "ori_price_tax"))) != 0) {
                    diff.put(id, diff.get(id) + 1);
                }
            }
            JsonArray professions = new JsonArray();
            diff.forEach((id, n) -> {
                JsonObject o = new JsonObject();
                o.addProperty("profession_id", id);
                o.addProperty("diff_number", String.valueOf(n));
                professions.add(o);
            });
            JsonObject data = new JsonObject();
            data.add("profession", professions);
            return data;
        });

        // id, eid -> every unit price back to the guide price, the ratio back to 1
        h.put("V3En.BidPriceSchedule.ResetPrice", r -> {
            JsonObject s = editable(store, r);
            for (JsonObject item : items(s)) {
                item.addProperty("tmp_price", Store.str(item, "ori_price_tax"));
            }
            s.addProperty("ratio", "1");
            return null;
        });

        // id, rate (a fraction, "0.09"), eid
        h.put("V3En.BidPriceSchedule.UpdateRate", r -> {
            JsonObject s = editable(store, r);
            String rate = r.require("rate");
            if (!rate.matches("\\d+(\\.\\d+)?") || new BigDecimal(rate).compareTo(BigDecimal.ONE) >= 0) {
                throw new ApiError(10002, "税率格式错误");
            }
            s.addProperty("rate", rate);
            return null;
        });

        // id, remark, eid
        h.put("V3En.BidPriceSchedule.UpdateRemark", r -> {
            editable(store, r).addProperty("remark", r.field("remark"));
            return null;
        });

        // id, storage_id, price, eid -> the unit price of that quota, wherever it is in the list
        h.put("V3En.BidPriceSchedule.SetTmpPrice", r -> {
            JsonObject s = editable(store, r);
            String storageId = r.require("storage_id");
            JsonObject item = items(s).stream().filter(i -> Store.str(i, "storage_id").equals(storageId)).findFirst()
                    .orElseThrow(() -> new ApiError(10004, "定额不存在：" + storageId));
            if (Store.str(item, "has_res").equals("false")) {
                throw new ApiError(10005, "该定额不能修改");
            }
            String price = r.require("price");
            if (!price.matches("\\d+(\\.\\d+)?")) {
                throw new ApiError(10002, "单价格式错误");
            }
            for (JsonObject same : items(s)) {
                if (Store.str(same, "quota_id").equals(Store.str(item, "quota_id"))) {
                    same.addProperty("tmp_price", price);
                }
            }
            return null;
        });

        // id, eid -> {ori_guide_price, current_guide_price (the list being edited), ratio}
        h.put("V3En.BidPriceSchedule.GetCurrentRatio", r -> {
            JsonObject s = schedule(store, r);
            JsonObject data = new JsonObject();
            data.addProperty("ori_guide_price", money(sum(items(s), "ori_price_tax", null)));
            data.addProperty("current_guide_price", money(sum(items(s), "tmp_price", null)));
            data.addProperty("ratio", Store.str(s, "ratio"));
            return data;
        });

        // id, ratio (above 0), eid -> each unit price that may change becomes its guide price x ratio
        h.put("V3En.BidPriceSchedule.SetRatio", r -> {
            JsonObject s = editable(store, r);
            String ratio = r.field("ratio");
            if (!ratio.matches("\\d+(\\.\\d+)?") || new BigDecimal(ratio).signum() <= 0) {
                throw new ApiError(10002, "请输入正确的报价系数");
            }
            for (JsonObject item : items(s)) {
                if (!Store.str(item, "has_res").equals("false")) {
                    item.addProperty("tmp_price", money(number(Store.str(item, "ori_price_tax")).multiply(new BigDecimal(ratio))));
                }
            }
            s.addProperty("ratio", ratio);
            return null;
        });
    }

    private static JsonElement startBid(Store store, Request r, boolean preTender) throws ApiError {
        JsonObject p = partner(store, r, r.require("bid_id"), r.require("partner_eid"));
        JsonObject bid = store.find("bids", "bid_id", Store.str(p, "bid_id"));
        if (preTender && !Store.str(bid, "is_pre").equals("1")) {
            throw new ApiError(10005, "该招标不是预招标");
        }
        open(bid, p);
        String status = r.require("status");
        String remark = r.field("remark");
        String name = Store.str(r.account(), "username");
        if (status.equals("2")) {
            if (remark.isEmpty()) {
                throw new ApiError(10002, "请输入不参与原因");
            }
        } else if (status.equals("1")) {
            JsonObject s = null;
            for (JsonObject o : store.all("bid_price_schedules")) {
                if (Store.str(o, "bid_id").equals(Store.str(p, "bid_id")) && Store.str(o, "partner_eid").equals(Store.str(p, "partner_eid"))) {
                    s = o;
                }
            }
            if (s == null) {
                throw new ApiError(10005, "请先生成投标清单");
            }
            for (JsonObject item : items(s)) {
                item.addProperty("bid_price_tax", Store.str(item, "tmp_price"));
            }
            s.addProperty("bid_rate", Store.str(s, "rate"));
            s.addProperty("bid_remark", remark);
            p.addProperty("bid_price", r.require("bid_price"));
            p.addProperty("bid_tax", r.require("bid_tax"));
            p.addProperty("bid_price_tax", r.require("bid_price_tax"));
            p.addProperty("bid_schedule_id", Store.str(s, "id"));
        } else {
            throw new ApiError(10002, "状态错误：" + status);
        }
        p.addProperty("status", status);
        p.addProperty("remark", remark);
        p.addProperty("tuser", name);
        p.addProperty("bid_time", LocalDateTime.now().format(TIME));
        TabsHandlers.closeJobs(store, "投标管理", "bid_id", Store.str(p, "bid_id"), "constructionId", Store.str(p, "partner_eid"));
        return null;
    }

    private static JsonElement sumList(Store store, Request r, boolean confirm) throws ApiError {
        JsonObject s = schedule(store, r);
        JsonObject bid = store.find("bids", "bid_id", Store.str(s, "bid_id"));
        boolean edit = !confirm && r.field("is_edit").equals("1");
        String priceField = edit ? "tmp_price" : "bid_price_tax";
        JsonArray rows = new JsonArray();
        int n = 0;
        for (JsonElement e : bid.getAsJsonArray("professions")) {
            String id = Store.str(e.getAsJsonObject(), "profession_id");
            Predicate<JsonObject> of = i -> Store.str(i, "profession_id").equals(id);
            JsonObject row = sumRow(NUMERALS[n++ % NUMERALS.length], Store.str(e.getAsJsonObject(), "name"));
            row.addProperty("quote", money(sum(items(s), priceField, of)));
            row.addProperty("ori_quote", money(sum(items(s), "ori_price_tax", of)));
            if (confirm) {
                row.addProperty("confirm_quote", money(sum(items(s), "confirm_price_tax", of)));
            }
            rows.add(row);
        }
        JsonObject pre = sumRow(NUMERALS[n++ % NUMERALS.length], "税前造价");
        pre.addProperty("quote", money(sum(items(s), priceField, null)));
        pre.addProperty("ori_quote", money(sum(items(s), "ori_price_tax", null)));
        if (confirm) {
            pre.addProperty("confirm_quote", money(sum(items(s), "confirm_price_tax", null)));
        }
        rows.add(pre);
        JsonObject rate = sumRow(NUMERALS[n++ % NUMERALS.length], "税率");
        rate.addProperty("rate", fractionToPercent(Store.str(s, edit ? "rate" : "bid_rate")));
        rate.addProperty("ori_rate", Store.str(bid, "guide_tax"));
        if (confirm) {
            rate.addProperty("confirm_rate", fractionToPercent(Store.str(s, "confirm_rate")));
        }
        rows.add(rate);
        if (confirm) {
            JsonObject win = sumRow(NUMERALS[n++ % NUMERALS.length], "中标含税价");
            JsonObject p = store.find("bid_partners", "bid_schedule_id", Store.str(s, "id"));
            win.addProperty("quote", Store.str(p, "bid_price_tax"));
            win.addProperty("ori_quote", Store.str(bid, "guide_price_tax"));
            win.addProperty("confirm_quote", Store.str(bid, "win_price_tax"));
            rows.add(win);
        }
        JsonObject remark = sumRow("", "说明");
        remark.addProperty("remark", Store.str(s, edit ? "remark" : "bid_remark"));
        if (confirm) {
            remark.addProperty("confirm_remark", Store.str(s, "confirm_remark"));
        }
        rows.add(remark);
        return rows;
    }

    private static JsonElement quotaList(Store store, Request r, boolean confirm) throws ApiError {
        JsonObject s = schedule(store, r);
        String professionId = r.require("profession_id");
        String priceField = !confirm && r.field("is_edit").equals("1") ? "tmp_price" : "bid_price_tax";
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject item : items(s)) {
            if (!Store.str(item, "profession_id").equals(professionId)) {
                continue;
            }
            JsonObject child = new JsonObject();
            for (String f : new String[]{"storage_id", "quota_id", "name", "unit", "quota_character", "quantity",
                    "ori_price_tax", "has_res"}) {
                child.addProperty(f, Store.str(item, f));
            }
            String price = Store.str(item, priceField);
            child.addProperty("bid_price_tax", price);
            child.addProperty("bid_price_sum", money(times(item, price)));
            if (confirm) {
                child.addProperty("confirm_price_tax", Store.str(item, "confirm_price_tax"));
                child.addProperty("confirm_price_sum", money(times(item, Store.str(item, "confirm_price_tax"))));
            }
            groups.computeIfAbsent(Store.str(item, "group"), g -> new JsonArray()).add(child);
        }
        JsonArray data = new JsonArray();
        groups.forEach((name, children) -> {
            JsonObject g = new JsonObject();
            g.addProperty("name", name);
            g.add("children", children);
            data.add(g);
        });
        return data;
    }

    private static JsonObject sumRow(String serial, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("serial_number", serial);
        row.addProperty("name", name);
        return row;
    }

    private static JsonObject listItem(JsonObject bid, JsonObject p) {
        String status = Store.str(p, "status");
        boolean pre = Store.str(bid, "is_pre").equals("1");
        String text;
        String timeName;
        String time;
        switch (status) {
            case "1" -> {
                text = pre ? "已报名" : "已投标";
                timeName = pre ? "报名时间" : "投标时间";
                time = Store.str(p, "bid_time");
            }
            case "2" -> {
                text = pre ? "未报名" : "未参与";
                timeName = "截止时间";
                time = Store.str(bid, "deadline");
            }
            case "3", "4" -> {
                text = status.equals("4") ? "已中标" : "未中标";
                timeName = "定标时间";
                time = Store.str(bid, "evalute_time");
            }
            default -> {
                text = pre ? "待报名" : "未投标";
                timeName = "截止时间";
                time = Store.str(bid, "deadline");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("bid_id", Store.str(bid, "bid_id"));
        o.addProperty("code", Store.str(bid, "code"));
        o.addProperty("name", Store.str(bid, "name"));
        o.addProperty("partner_eid", Store.str(p, "partner_eid"));
        o.addProperty("status", status);
        o.addProperty("status_text", text);
        o.addProperty("show_time_name", timeName);
        o.addProperty("show_time", time);
        return o;
    }

    private static JsonObject scores(JsonObject p, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("bidEnName", label);
        for (String f : new String[]{"fi_score", "ev_score", "re_score", "score"}) {
            o.addProperty(f, Store.str(p, f));
        }
        return o;
    }

    /** The enterprises the signed-in user bids for. */
    private static Set<String> enterpriseIds(Store store, Request r) {
        String uid = Store.str(r.account(), "uid");
        Set<String> eids = new java.util.HashSet<>();
        for (JsonObject e : store.where("bid_enterprises", e -> Store.arrayHas(e, "uids", uid))) {
            eids.add(Store.str(e, "eid"));
        }
        return eids;
    }

    private static String enterpriseName(Store store, String eid) {
        return Store.str(store.find("bid_enterprises", "eid", eid), "name");
    }

    /** The enterprise's part in the tender, when the user works for that enterprise. */
    private static JsonObject partner(Store store, Request r, String bidId, String partnerEid) throws ApiError {
        if (store.find("bids", "bid_id", bidId) == null) {
            throw new ApiError(10004, "招标不存在");
        }
        if (!enterpriseIds(store, r).contains(partnerEid)) {
            throw new ApiError(10003, "无权查看该招标");
        }
        return store.where("bid_partners", p -> Store.str(p, "bid_id").equals(bidId)
                        && Store.str(p, "partner_eid").equals(partnerEid)).stream().findFirst()
                .orElseThrow(() -> new ApiError(10004, "未受邀参与该招标"));
    }

    private static JsonObject winner(Store store, String bidId) {
        return store.where("bid_partners", p -> Store.str(p, "bid_id").equals(bidId) && Store.str(p, "status").equals("4"))
                .stream().findFirst().orElse(null);
    }

    /** Bidding is open to an invited enterprise that has not answered, until the deadline. */
    private static void open(JsonObject bid, JsonObject p) throws ApiError {
        if (!Store.str(p, "status").equals("0")) {
            throw new ApiError(10005, "已处理过该招标，不能重复提交");
        }
        String deadline = Store.str(bid, "deadline");
        try {
            if (!deadline.isEmpty() && LocalDateTime.parse(deadline, TIME).isBefore(LocalDateTime.now())) {
                throw new ApiError(10005, "投标已截止");
            }
        } catch (DateTimeParseException ignored) {
            // no readable deadline: open
        }
    }

    /** The price list named by id, when eid is its tenderer and the user works for its bidder. */
    private static JsonObject schedule(Store store, Request r) throws ApiError {
        JsonObject s = store.find("bid_price_schedules", "id", r.require("id"));
        if (s == null || !Store.str(s, "enterprise_eid").equals(r.field("eid"))) {
            throw new ApiError(10004, "投标清单不存在");
        }
        if (!enterpriseIds(store, r).contains(Store.str(s, "partner_eid"))) {
            throw new ApiError(10003, "无权查看该投标清单");
        }
        return s;
    }

    /** A price list that may still change: its bid is not handed in. */
    private static JsonObject editable(Store store, Request r) throws ApiError {
        JsonObject s = schedule(store, r);
        JsonObject p = store.where("bid_partners", o -> Store.str(o, "bid_id").equals(Store.str(s, "bid_id"))
                && Store.str(o, "partner_eid").equals(Store.str(s, "partner_eid"))).stream().findFirst().orElse(null);
        if (p == null || !Store.str(p, "status").equals("0")) {
            throw new ApiError(10005, "投标已提交，不能修改");
        }
        return s;
    }

    private static List<JsonObject> items(JsonObject s) {
        List<JsonObject> out = new ArrayList<>();
        s.getAsJsonArray("items").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The sum of quantity x unit price (priceField) over the items that match. */
    private static BigDecimal sum(List<JsonObject> items, String priceField, Predicate<JsonObject> which) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject item : items) {
            if (which == null || which.test(item)) {
                total = total.add(times(item, Store.str(item, priceField)));
            }
        }
        return total;
    }

    private static BigDecimal times(JsonObject item, String price) {
        return number(Store.str(item, "quantity")).multiply(number(price)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal n) {
        return n.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "9" -> "0.09". */
    private static String percentToFraction(String percent) {
        return number(percent).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** "0.09" -> "9"; "" stays "". */
    private static String fractionToPercent(String fraction) {
        if (fraction.isEmpty()) {
            return "";
        }
        BigDecimal n = number(fraction).multiply(BigDecimal.valueOf(100)).stripTrailingZeros();
        return n.scale() < 0 ? n.setScale(0).toPlainString() : n.toPlainString();
    }

    private static <T> List<T> page(List<T> all, Request r) {
        int page = Math.max(1, toInt(r.field("page"), 1));
        int perpage = Math.max(1, toInt(r.field("perpage"), 20));
        int from = Math.min(all.size(), (page - 1) * perpage);
        return all.subList(from, Math.min(all.size(), from + perpage));
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
