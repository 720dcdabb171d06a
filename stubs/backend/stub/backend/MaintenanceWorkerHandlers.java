// Stand-in for the app's backend (tests and the start command): a maintenance team's workers
// (维修人员管理) and their clock-in on an order's site (签到管理, 签到记录).
// Reads "maintenance_orders" {code, type, status, global_id (the project), dispatch_id, eid (the
// team it is dispatched to)}, "accounts" {uid, username, phone} and "workers" {uid, eid,
// worker_type} (an account's place in an enterprise, as EnterpriseHandlers keeps it; worker_type is
// the trade shown in the lists).
// Collections:
// "maintenance_workers" {id, eid (the team), uid, nickname, phone, worker_type, is_admin ("1" the
//   team's maintenance manager, "0" not), created_at};
// "clock_configs" (a site's clock-in) {global_project_id (= the order's global_id), position
//   ("latitude,longitude" in BD-09, as the app sends its fix), radius (metres), clock_out_deadline
//   ("HH:mm:ss": an open clock-in lapses after it), clock_permission ("1"/"3": clocking out needs
//   the repair record filled in first, "2": clocking out directly)};
// "clock_records" (one per clock-in, completed by the clock-out) {id, code (the order's),
//   dispatch_id, obj_type (维修/应急), uid, nickname, clock_in_time, clock_out_time, man_hour (hours
//   between the two), clock_in_position, clock_out_position, phone_brand_model, and when the
//   clock-out carried the repair record (填写维修记录): remark, files:[{url, name, ...}],
//   created_name (who wrote it), created_at}.
// Ids are numbers counted up.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MaintenanceWorkerHandlers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Mean earth radius, metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    private MaintenanceWorkerHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // ---- workers ----

        // dispatch_id -> [{id, uid, nickname, phone, worker_type, is_admin}] of the order's team
        h.put("V3Tj.MaintenanceWorker.GetMaintenanceWorker", r -> {
            JsonObject order = orderOf(store, r.require("dispatch_id"));
            return Store.copies(store.where("maintenance_workers", w -> Store.str(w, "eid").equals(Store.str(order, "eid"))));
        });

        // dispatch_id -> [{uid, nickname, phone, worker_type, eid}]: the team's people who are not
        // its maintenance workers yet
        h.put("V3Tj.MaintenanceWorker.GetWorkerList", r -> {
            String eid = Store.str(orderOf(store, r.require("dispatch_id")), "eid");
            JsonArray out = new JsonArray();
            for (JsonObject w : store.where("workers", w -> Store.str(w, "eid").equals(eid))) {
                String uid = Store.str(w, "uid");
                if (worker(store, eid, uid) != null) {
                    continue;
                }
                JsonObject account = store.find("accounts", "uid", uid);
                JsonObject row = new JsonObject();
                row.addProperty("uid", uid);
                row.addProperty("nickname", Store.str(account, "username"));
                row.addProperty("phone", Store.str(account, "phone"));
                row.addProperty("worker_type", Store.str(w, "worker_type"));
                row.addProperty("eid", eid);
                out.add(row);
            }
            return out;
        });

        // dispatch_id, constructor_eid (the order's team), uids "a,b" (its people) -> null; each
        // becomes a maintenance worker of the team (not a manager)
        h.put("V3Tj.MaintenanceWorker.InsertMaintenanceWorker", r -> {
            JsonObject order = orderOf(store, r.require("dispatch_id"));
            String eid = r.require("constructor_eid");
            if (!eid.equals(Store.str(order, "eid"))) {
                throw new ApiError(10005, "只能添加本工队的人员");
            }
            Set<String> uids = new LinkedHashSet<>();
            for (String uid : r.require("uids").split(",")) {
                if (!uid.trim().isEmpty()) {
                    uids.add(uid.trim());
                }
            }
            List<JsonObject> added = new ArrayList<>();
            for (String uid : uids) {
                JsonObject account = store.find("accounts", "uid", uid);
                JsonObject person = store.where("workers", w -> Store.str(w, "eid").equals(eid)
                        && Store.str(w, "uid").equals(uid)).stream().findFirst().orElse(null);
                if (person == null || account == null) {
                    throw new ApiError(10004, "人员不存在：" + uid);
                }
                if (worker(store, eid, uid) != null) {
                    throw new ApiError(10005, Store.str(account, "username") + "已是维修人员");
                }
                JsonObject w = new JsonObject();
                w.addProperty("eid", eid);
                w.addProperty("uid", uid);
                w.addProperty("nickname", Store.str(account, "username"));
                w.addProperty("phone", Store.str(account, "phone"));
                w.addProperty("worker_type", Store.str(person, "worker_type"));
                w.addProperty("is_admin", "0");
                w.addProperty("created_at", LocalDateTime.now().format(TIME));
                added.add(w);
            }
            for (JsonObject w : added) {
                w.addProperty("id", nextId(store, "maintenance_workers"));
                store.insert("maintenance_workers", w);
            }
            return null;
        });

        // id -> null; the worker leaves the team's maintenance workers
        h.put("V3Tj.MaintenanceWorker.DeleteMaintenanceWorker", r -> {
            JsonObject w = workerById(store, r.require("id"));
            synchronized (store) {
                store.all("maintenance_workers").remove(w);
            }
            return null;
        });

        // id -> null; the worker becomes a maintenance manager of the team
        h.put("V3Tj.MaintenanceWorker.SetMaintenanceWorkerAdmin", r -> {
            workerById(store, r.require("id")).addProperty("is_admin", "1");
            return null;
        });

        // ---- clock-in ----

        // global_project_id, clock_longitude_latitude ("lat,lng"), is_check ("1": refuse a
        // position outside the range) -> true / false: whether the position is within the site's
        // radius
        h.put("V3Tj.Clock.IsInRange", r -> {
            boolean in = inRange(config(store, r.require("global_project_id")), r.require("clock_longitude_latitude"));
            if (!in && r.field("is_check").equals("1")) {
                throw new ApiError(10005, "当前位置不在打卡范围内");
            }
            return new JsonPrimitive(in);
        });

        // global_project_id, obj_type, dispatch_id -> {clock_info:{clock_in_time, clock_out_time}
        // (the user's clock today on the order: "" for none), clock_out_deadline:{deadline},
        // clock_permission}
        h.put("V3Tj.Clock.ConfigDetail", r -> {
            JsonObject config = config(store, r.require("global_project_id"));
            JsonObject order = orderOf(store, r.require("dispatch_id"));
            JsonObject current = current(store, config, order, uid(r));
            JsonObject info = new JsonObject();
            info.addProperty("clock_in_time", Store.str(current, "clock_in_time"));
            info.addProperty("clock_out_time", Store.str(current, "clock_out_time"));
            JsonObject deadline = new JsonObject();
            deadline.addProperty("deadline", Store.str(config, "clock_out_deadline"));
            JsonObject data = new JsonObject();
            data.add("clock_info", info);
            data.add("clock_out_deadline", deadline);
            data.addProperty("clock_permission", Store.str(config, "clock_permission"));
            return data;
        });

        // obj_type, dispatch_id, clock_longitude_latitude, phone_brand_model, optional remark and
        // files (the repair record) -> null. The user (one of the team's maintenance workers, on
        // an order being worked on: 待上门 or 待维修, within the site's range) clocks out of the
        // clock-in still open today, else clocks in anew.
        h.put("V3Tj.Clock.ObjClock", r -> {
            String objType = r.require("obj_type");
            JsonObject order = orderOf(store, r.require("dispatch_id"));
            String position = r.require("clock_longitude_latitude");
            JsonObject me = worker(store, Store.str(order, "eid"), uid(r));
            if (me == null) {
                throw new ApiError(10005, "您不是该工单的维修人员");
            }
            String status = Store.str(order, "status");
            if (!status.equals("待上门") && !status.equals("待维修")) {
                throw new ApiError(10005, "当前工单状态不可打卡");
            }
            JsonObject config = config(store, projectOf(order));
            if (!inRange(config, position)) {
                throw new ApiError(10005, "当前位置不在打卡范围内");
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject current = current(store, config, order, uid(r));
            if (current != null && Store.str(current, "clock_out_time").isEmpty()) {
                current.addProperty("clock_out_time", now.format(TIME));
                current.addProperty("clock_out_position", position);
                current.addProperty("man_hour", hours(LocalDateTime.parse(Store.str(current, "clock_in_time"), TIME), now));
                if (!r.field("files").isEmpty()) {
                    JsonElement files;
                    try {
                        files = JsonParser.parseString(r.field("files"));
                    } catch (RuntimeException e) {
                        throw new ApiError(10003, "文件格式错误");
                    }
                    current.add("files", files);
                    current.addProperty("remark", r.field("remark"));
                    current.addProperty("created_name", Store.str(me, "nickname"));
                    current.addProperty("created_at", now.format(TIME));
                }
                return null;
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId(store, "clock_records"));
            c.addProperty("code", Store.str(order, "code"));
            c.addProperty("dispatch_id", Store.str(order, "dispatch_id"));
            c.addProperty("obj_type", objType);
            c.addProperty("uid", uid(r));
            c.addProperty("nickname", Store.str(me, "nickname"));
            c.addProperty("clock_in_time", now.format(TIME));
            c.addProperty("clock_out_time", "");
            c.addProperty("man_hour", "");
            c.addProperty("clock_in_position", position);
            c.addProperty("phone_brand_model", r.field("phone_brand_model"));
            store.insert("clock_records", c);
            return null;
        });

        // obj_type, dispatch_id, is_today ("1": today's only) -> [{name, children:[{clock_in_time,
        // clock_out_time, man_hour}]}]: one row per maintenance worker of the team (and anyone else
        // who clocked on the order)
        h.put("V3Tj.Clock.GetObjClockRecords", r -> {
            JsonObject order = orderOf(store, r.require("dispatch_id"));
            boolean today = r.field("is_today").equals("1");
            String day = LocalDate.now().toString();
            List<JsonObject> records = sorted(store.where("clock_records", c -> Store.str(c, "dispatch_id").equals(Store.str(order, "dispatch_id"))
                    && (!today || Store.str(c, "clock_in_time").startsWith(day))));
            Map<String, JsonObject> people = new LinkedHashMap<>();
            for (JsonObject w : store.where("maintenance_workers", w -> Store.str(w, "eid").equals(Store.str(order, "eid")))) {
                people.put(Store.str(w, "uid"), person(Store.str(w, "nickname")));
            }
            for (JsonObject c : records) {
                people.computeIfAbsent(Store.str(c, "uid"), k -> person(Store.str(c, "nickname")))
                        .getAsJsonArray("children").add(row(c));
            }
            JsonArray out = new JsonArray();
            people.values().forEach(out::add);
            return out;
        });

        // code -> [{name (a day), children:[{name (a worker), children:[{clock_in_time,
        // clock_out_time, man_hour}]}]}], the newest day first
        h.put("V3Tj.Clock.GetMaintenanceClockRecordsByCode", r -> {
            String code = r.require("code");
            if (store.find("maintenance_orders", "code", code) == null) {
                throw new ApiError(10004, "工单不存在：" + code);
            }
            Map<String, Map<String, JsonObject>> days = new LinkedHashMap<>();
            List<JsonObject> records = sorted(store.where("clock_records", c -> Store.str(c, "code").equals(code)));
            records.sort(Comparator.comparing((JsonObject c) -> day(c)).reversed());
            for (JsonObject c : records) {
                days.computeIfAbsent(day(c), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(c, "uid"), k -> person(Store.str(c, "nickname")))
                        .getAsJsonArray("children").add(row(c));
            }
            JsonArray out = new JsonArray();
            days.forEach((d, people) -> {
                JsonObject one = new JsonObject();
                one.addProperty("name", d);
                JsonArray children = new JsonArray();
                people.values().forEach(children::add);
                one.add("children", children);
                out.add(one);
            });
            return out;
        });
    }

    private static String uid(Request r) {
        return Store.str(r.account(), "uid");
    }

    /** The order dispatched under this id. */
    private static JsonObject orderOf(Store store, String dispatchId) throws ApiError {
        JsonObject order = store.find("maintenance_orders", "dispatch_id", dispatchId);
        if (order == null) {
            throw new ApiError(10004, "派工单不存在：" + dispatchId);
        }
        return order;
    }

    private static String projectOf(JsonObject order) {
        String id = Store.str(order, "global_id");
        return id.isEmpty() ? Store.str(order, "global_project_id") : id;
    }

    private static JsonObject worker(Store store, String eid, String uid) {
        return store.where("maintenance_workers", w -> Store.str(w, "eid").equals(eid) && Store.str(w, "uid").equals(uid))
                .stream().findFirst().orElse(null);
    }

    private static JsonObject workerById(Store store, String id) throws ApiError {
        JsonObject w = store.find("maintenance_workers", "id", id);
        if (w == null) {
            throw new ApiError(10004, "维修人员不存在：" + id);
        }
        return w;
    }

    private static JsonObject config(Store store, String globalProjectId) throws ApiError {
        JsonObject c = store.find("clock_configs", "global_project_id", globalProjectId);
        if (c == null) {
            throw new ApiError(10004, "项目未设置打卡范围");
        }
        return c;
    }

    /**
     * The user's clock-in today on the order, the latest one; an open one (no clock-out) lapses
     * once the day's clock-out deadline has passed.
     */
    private static JsonObject current(Store store, JsonObject config, JsonObject order, String uid) {
        String day = LocalDate.now().toString();
        List<JsonObject> mine = sorted(store.where("clock_records", c -> Store.str(c, "dispatch_id").equals(Store.str(order, "dispatch_id"))
                && Store.str(c, "uid").equals(uid) && Store.str(c, "clock_in_time").startsWith(day)));
        if (mine.isEmpty()) {
            return null;
        }
        JsonObject last = mine.get(mine.size() - 1);
        String deadline = Store.str(config, "clock_out_deadline");
        if (Store.str(last, "clock_out_time").isEmpty() && !deadline.isEmpty()
                && LocalTime.now().isAfter(LocalTime.parse(deadline))) {
            return null;
        }
        return last;
    }

    /** Whether "lat,lng" lies within the site's radius (great-circle distance). */
    private static boolean inRange(JsonObject config, String latLng) throws ApiError {
        double[] at = point(latLng);
        double[] site = point(Store.str(config, "position"));
        double radius = Double.parseDouble(Store.str(config, "radius"));
        return distance(at[0], at[1], site[0], site[1]) <= radius;
    }

    private static double[] point(String latLng) throws ApiError {
        String[] parts = latLng.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new NumberFormatException();
            }
            return new double[]{lat, lng};
        } catch (RuntimeException e) {
            throw new ApiError(10003, "定位信息错误：" + latLng);
        }
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String hours(LocalDateTime in, LocalDateTime out) {
        BigDecimal h = BigDecimal.valueOf(Duration.between(in, out).toMinutes())
                .divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP).stripTrailingZeros();
        return h.signum() == 0 ? "0" : h.toPlainString();
    }

    private static List<JsonObject> sorted(List<JsonObject> records) {
        records.sort(Comparator.comparing(c -> Store.str(c, "clock_in_time")));
        return records;
    }

    private static String day(JsonObject c) {
        String t = Store.str(c, "clock_in_time");
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }

    private static JsonObject person(String name) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.add("children", new JsonArray());
        return p;
    }

    private static JsonObject row(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("clock_in_time", Store.str(c, "clock_in_time"));
        o.addProperty("clock_out_time", Store.str(c, "clock_out_time"));
        o.addProperty("man_hour", Store.str(c, "man_hour"));
        return o;
    }

    private static String nextId(Store store, String collection) {
        int max = 0;
        for (JsonObject o : store.all(collection)) {
            try {
                max = Math.max(max, Integer.parseInt(Store.str(o, "id")));
            } catch (NumberFormatException ignored) {
                // ids of other forms are left alone
            }
        }
        return String.valueOf(max + 1);
    }
}
