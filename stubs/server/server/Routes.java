/*
 * Looks up a handler by the request's host, matched exactly, plus its lower-cased path, in a table
 * that the constructor fills through on(), and runs it while holding a lock on the shared Store,
 * so handlers never interleave their reads and writes. A handler either returns the body or throws
 * Fail, which handle turns into the error shape of the host's family. A request that matches no
 * route gets a stored file only if it is a GET, with a content type guessed from the path's
 * extension, and otherwise gets null.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.domain.Aes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every endpoint the app calls, by original host and path (case-insensitive), each answering from
 * the {@link Store} in the shape its caller parses: the account and device hosts with
 * {@code ResultCode} and {@code ErrorMessage} ("Success" on success) and {@code Data}; the
 * community and portal hosts with {@code reason} (0 on success), {@code err} and {@code rest}.
 */
class Routes {
    static final String A = "service-a.example", B = "service-b.example", LEGACY = "legacy.service.example",
            APP = "app.service.example", SVC = "service.example", VENDOR = "api.vendor.example", PORTAL = "portal.example",
            C10 = "203.0.113.10", C20 = "203.0.113.20:8081", C25 = "203.0.113.25:8081";
    static final Set<String> REASON_HOSTS = Set.of(PORTAL, C10, C20, C25);
    /** Seconds from 1970 to 2000-01-01 UTC: device clocks count from 2000. */
    static final long EPOCH2000 = 946684800L;
    static final String[] PROFILE = {"UserID", "Email", "NickName", "Phone", "Photo", "Brithday", "Gender", "API_KEY", "KeyExpireUtcSeconds"};
    static final Set<String> NUMERIC = Set.of("DeviceType", "VersionMain", "VersionSub", "WorkMode", "UtcOffset");
    static final String[] SERIES = {"EC", "Temperature", "Light", "Moisture"};

    private final Store st;
    private final Map<String, Function<Server.Req, Object>> routes = new HashMap<>();

    /** A refusal: answered as ResultCode/ErrorMessage, or reason/err on the community hosts. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Object handle(Server.Req r) {
        Function<Server.Req, Object> route = routes.get(r.host + " " + r.path.toLowerCase());
        synchronized (st) {
            if (route != null) {
                try {
                    return route.apply(r);
                } catch (Fail f) {
                    return REASON_HOSTS.contains(r.host) ? obj("reason", f.code, "err", f.getMessage())
                            : obj("ResultCode", f.code, "ErrorMessage", f.getMessage());
                }
            }
            byte[] file = r.method.equals("GET") ? st.file(r.path) : null;
            return file == null ? null : new Server.Blob(type(r.path), file);
        }
    }

    private void on(String hosts, String paths, Function<Server.Req, Object> handler) {
        for (String host : hosts.split(" ")) for (String path : paths.split(" ")) routes.put(host + " " + path.toLowerCase(), handler);
    }

    Routes(Store st) {
        this.st = st;
        accounts();
        devices();
        gardensAndRules();
        community();
        on("query.yahooapis.com", "/v1/public/yql", this::weather);
    }

    // ---- accounts: one account store for hosts A, B and the legacy host ----

    private void accounts() {
        on(B + " " + LEGACY, "/api/Account/GetVerificationCode", r -> {
            if (r.s("email").isEmpty()) throw new Fail(1, "EmailError");
            st.mail(r.s("email"));
            return ok(null);
        });
        on(A, "/api/Account/GetResetPasswordCode", r -> {
            st.mail(existing(r.s("email")).getString("Email"));
            return ok(null);
        });
        on(A, "/api/Account/Register", r -> {
            String email = r.s("Email");
            if (st.userByEmail(email) != null) throw new Fail(5, "EmailExists");
            code(r, email);
            return profile(st.addUser(email, r.s("Password")));
        });
        on(A, "/api/Account/Login", r -> {
            JSONObject u = existing(r.s("email"));
            if (!u.getString("Password").equals(r.s("password"))) throw new Fail(2, "PasswordError");
            return profile(renew(u));
        });
        on(A, "/api/Account/Update", r -> {
            JSONObject u = user(r);
            if (!r.s("nickname").isEmpty()) u.put("NickName", r.s("nickname"));
            if (!r.s("email").isEmpty()) u.put("Email", r.s("email"));
            if (r.files.containsKey("image")) u.put("Photo", "http://" + C10 + "/" + st.saveImage("Users", r.files.get("image")));
            return profile(u);
        });
        on(A, "/api/Account/ChangePassword", r -> {
            JSONObject u = user(r);
            if (!u.getString("Password").equals(r.s("Password"))) throw new Fail(2, "PasswordError");
            u.put("Password", r.s("NewPassword"));
            return ok(null);
        });
        on(B, "/api/Account/ResetPassword", r -> {
            JSONObject u = existing(r.s("email"));
            code(r, r.s("email"));
            u.put("Password", r.s("Password"));
            return ok(null);
        });
        on(LEGACY, "/api/Account/ResetEmail", r -> {
            JSONObject u = user(r);
            if (!u.getString("Password").equals(r.s("Password"))) throw new Fail(2, "PasswordError");
            code(r, r.s("Email"));
            u.put("Email", r.s("Email"));
            return profile(u);
        });
    }

    private JSONObject existing(String email) {
        JSONObject u = st.userByEmail(email);
        if (u == null) throw new Fail(4, "EmailNotExist");
        return u;
    }

    private void code(Server.Req r, String email) {
        if (!r.s("VerificationCode").equals(st.codes.get(email.toLowerCase()))) throw new Fail(1, "VerificationCodeError");
        st.codes.remove(email.toLowerCase());
    }

    /** The account of the request's API_KEY. */
    private JSONObject user(Server.Req r) {
        JSONObject u = st.userByKey(r.key());
        if (u == null) throw new Fail(3, "APIKeyError");
        if (u.getLongValue("KeyExpireUtcSeconds") < Store.now()) throw new Fail(3, "APIKeyExpired");
        return u;
    }

    static JSONObject renew(JSONObject u) {
        u.put("KeyExpireUtcSeconds", Store.now() + 30 * Store.DAY);
        return u;
    }

    private static JSONObject profile(JSONObject u) {
        JSONObject o = ok(null);
        for (String k : PROFILE) o.put(k, u.get(k));
        o.put("KeyExpire", "/Date(" + u.getLongValue("KeyExpireUtcSeconds") * 1000 + ")/");
        o.put("KeyExpireString", Store.time(u.getLongValue("KeyExpireUtcSeconds")));
        return o;
    }

    // ---- devices, gateways, histories, sensors ----

    private void devices() {
        on(SVC, "/api/Device/Add", r -> {
            JSONObject d = st.addDevice(user(r), r.s("DeviceMAC"));
            if (d == null) throw new Fail(4, "DeviceNotExist");
            return ok(view(update(d, r)));
        });
        on(VENDOR + " " + APP, "/get/devices", r -> {
            JSONObject u = user(r);
            JSONArray list = new JSONArray();
            for (JSONObject d : mine(st.devices.values(), u)) list.add(view(d));
            for (JSONObject g : mine(st.gateways.values(), u))
                list.add(obj("DeviceType", 254, "Mac", g.get("Mac"), "SN", g.get("SN"), "GatewayName", g.get("GatewayName"),
                        "NetStatus", g.get("NetStatus"), "VersionMain", g.get("MainVersion"), "VersionSub", g.get("SubVersion")));
            return ok(list);
        });
        on(SVC, "/api/Device/Get", r -> ok(view(device(r, "DeviceMAC"))));
        on(SVC + " " + LEGACY + " " + B, "/api/Device/Update", r -> ok(view(update(device(r, "DeviceMAC"), r))));
        on(SVC + " " + LEGACY + " " + B, "/api/Device/Delete", r -> {
            String mac = Store.mac(device(r, "DeviceMAC").getString("DeviceMAC"));
            st.devices.remove(mac);
            for (JSONObject g : st.gardens) g.getJSONArray("Macs").remove(mac);
            st.rules.removeIf(rule -> rule.getString("Mac").equals(mac));
            return ok(null);
        });
        on(SVC, "/api/Device/Order", r -> {
            JSONObject d = device(r, "DeviceMAC");
            String order = r.s("Order");
            boolean online = !filter(mine(st.gateways.values(), user(r)), g -> g.getIntValue("NetStatus") == 1).isEmpty();
            if (online && order.startsWith("50")) told(run(d, true, Long.parseLong(Aes.tz16(order.substring(4, 12)), 16)));
            if (online && order.startsWith("51")) told(run(d, false, 0));
            return obj("ResultCode", 0, "ErrorMessage", "CmdResult", "GatewayResultCode", online ? "0" : "1", "GatewayResultData", order);
        });
        on(SVC + " " + APP, "/remote/set", r -> {
            JSONObject d = device(r, "Mac");
            String mac = Store.mac(d.getString("DeviceMAC")), ruleId = r.s("RuleId");
            if (ruleId.equals("-1")) {
                st.currentRule.remove(mac);
                run(d, false, 0);
            } else if (!ruleId.isEmpty()) {
                st.currentRule.put(mac, rule(ruleId, r).getString("RuleId"));
                run(d, true, 0);
            } else {
                told(run(d, r.s("Action").equals("1"), r.s("Runtime").matches("\\d+") ? Long.parseLong(r.s("Runtime")) : 0));
            }
            return ok(view(d));
        });
        on(SVC, "/api/History/Add", r -> {
            JSONObject d = device(r, "DeviceMAC");
            for (Object record : r.p.getJSONArray("Data")) history(d.getString("DeviceMAC"), ((String) record).toLowerCase());
            return ok(null);
        });
        on(SVC, "/api/History/PageList", r -> {
            String mac = device(r, "DeviceMAC").getString("DeviceMAC");
            List<JSONObject> list = filter(st.histories, h -> h.getString("DeviceMAC").equals(mac));
            list.sort((x, y) -> Long.compare(y.getLongValue("TimeStampInt"), x.getLongValue("TimeStampInt")));
            int index = Math.max(1, num(r.s("PageIndex"), 1));
            JSONObject o = ok(page(list, index, num(r.s("PageSize"), 50)));
            o.put("PageIndex", index);
            return o;
        });
        on(SVC + " " + LEGACY, "/api/Gateway/List", r -> ok(mine(st.gateways.values(), user(r))));
        on(SVC + " " + LEGACY, "/api/Gateway/Add", r -> {
            JSONObject u = user(r);
            String name = r.s("Name").isEmpty() ? r.s("GatewayName") : r.s("Name");
            JSONObject g = obj("Mac", Store.mac(r.s("Mac")), "SN", r.s("SN"), "GatewayName", name, "GatewayMode", 1, "GatewayModeName", "WiFi",
                    "NetStatus", 1, "NetStatusName", "Online", "BleVer", 1.0, "BleMac", "", "Location", "", "MainVersion", 1, "SubVersion", 0,
                    "TimeStamp", Store.now(), "UserID", u.get("UserID"), "UserEmail", u.get("Email"));
            st.gateways.put(Store.mac(r.s("Mac")), g);
            return ok(g);
        });
        on(LEGACY, "/api/Gateway/Delete", r -> {
            st.gateways.remove(Store.mac(gateway(r).getString("Mac")));
            return ok(null);
        });
        on(SVC, "/api/Gateway/CheckNetStatus", r -> {
            String mac = Store.mac(r.s("Mac"));
            if (st.gateways.containsKey(mac)) return ok(obj("NetStatus", gateway(r).get("NetStatus")));
            user(r);
            return ok(obj("NetStatus", st.gatewaysOnline.contains(mac) ? 1 : 0));
        });
        on(SVC, "/api/Sensor/BindSensor", r -> {
            JSONObject d = device(r, "DeviceMAC");
            d.put("BindDeviceSensor", Store.mac(r.s("DeviceSensorMAC")));
            d.put("SensorType", r.s("DeviceType"));
            return ok(view(d));
        });
        on(SVC, "/api/Sensor/UnBindSensor", r -> {
            JSONObject d = device(r, "DeviceMAC");
            if (!d.getString("BindDeviceSensor").equals(Store.mac(r.s("DeviceSensorMAC")))) throw new Fail(4, "SensorNotBound");
            d.put("BindDeviceSensor", "");
            return ok(view(d));
        });
        on(SVC, "/add/sensor/history", r -> {
            String mac = device(r, "DeviceMAC").getString("DeviceMAC");
            long time = EPOCH2000 + num(r.s("TimeStamp"), (int) (Store.now() - EPOCH2000));
            for (Object record : r.p.getJSONArray("Data")) {
                // a sensor record holds its readings where the sensor's live "20" reply does:
                // [10,12) moisture %, [12,16) light, [16,20) temperature in tenths, [20,24) EC (little-endian)
                String h = (String) record;
                if (h.length() >= 24)
                    st.sensorHistories.add(obj("DeviceMAC", mac, "Time", time, "Moisture", le(h.substring(10, 12)), "Light", le(h.substring(12, 16)),
                            "Temperature", (short) le(h.substring(16, 20)) / 10.0, "EC", le(h.substring(20, 24))));
            }
            return ok(null);
        });
        on(SVC, "/get/sensor/histories", r -> {
            String mac = device(r, "DeviceMAC").getString("DeviceMAC");
            long now = Store.now();
            JSONObject data = obj("DayInfo", Store.time(now - Store.DAY) + " - " + Store.time(now),
                    "WeekInfo", Store.time(now - 7 * Store.DAY) + " - " + Store.time(now), "MonthInfo", Store.time(now - 35 * Store.DAY) + " - " + Store.time(now));
            for (String s : SERIES)
                data.put(s, obj("day", series(mac, s, 24, 3600), "week", series(mac, s, 7, Store.DAY), "month", series(mac, s, 5, 7 * Store.DAY)));
            return ok(data);
        });
    }

    /** The caller's device named by a field. */
    private JSONObject device(Server.Req r, String field) {
        JSONObject u = user(r), d = st.devices.get(Store.mac(r.s(field)));
        if (d == null || !d.getString("UserID").equals(u.getString("UserID"))) throw new Fail(4, "DeviceNotExist");
        return d;
    }

    private JSONObject gateway(Server.Req r) {
        JSONObject u = user(r), g = st.gateways.get(Store.mac(r.s("Mac")));
        if (g == null || !g.getString("UserID").equals(u.getString("UserID"))) throw new Fail(4, "GatewayNotExist");
        return g;
    }

    /** Takes the device fields a request sends (non-empty ones), a ZonePhoto file included. */
    private JSONObject update(JSONObject d, Server.Req r) {
        for (String f : new String[]{"ZoneName", "Location", "Loaction", "ZonePhoto", "JsonData", "IsRainDelay", "WorkMode", "VersionMain", "VersionSub", "DeviceType", "UtcOffset"}) {
            String v = r.s(f);
            if (!v.isEmpty()) d.put(f.equals("Loaction") ? "Location" : f, NUMERIC.contains(f) && v.matches("-?\\d+") ? Integer.valueOf(v) : v);
        }
        if (r.files.containsKey("ZonePhoto")) d.put("ZonePhoto", "http://" + C10 + "/" + st.saveImage("Devices", r.files.get("ZonePhoto")));
        return d;
    }

    /** A device as sent: its TransKey encrypted with the app's key. */
    private static JSONObject view(JSONObject d) {
        JSONObject v = obj("Mac", d.get("DeviceMAC"), "SN", d.get("DeviceSN"), "MainVersion", d.get("VersionMain"), "SubVersion", d.get("VersionSub"),
                "DeviceTimeString", Store.time(Store.now()));
        v.putAll(d);
        try {
            v.put("TransKey", Aes.encrypt16(Aes.TRANSKEY, d.getString("TransKey")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    /** Passes a remote start or stop on to the simulated device behind d, when one is linked. */
    private void told(JSONObject d) {
        java.util.function.Consumer<JSONObject> device = st.linked.get(Store.mac(d.getString("DeviceMAC")));
        if (device != null) device.accept(d);
    }

    static JSONObject run(JSONObject d, boolean running, long seconds) {
        d.put("Status", running ? 0 : 1);
        d.put("StatusName", running ? "Running" : "Stopped");
        d.put("RunTime", seconds);
        return d;
    }

    /** Stores a history record: a read-history frame holds one ("08") or two ("10") records of time since 2000 and valve state. */
    private void history(String mac, String h) {
        int n = h.startsWith("08", 6) ? 1 : h.startsWith("10", 6) ? 2 : 0;
        for (int i = 0; i < n && h.length() >= 22 + 16 * i; i++)
            st.histories.add(obj("DeviceMAC", mac, "TimeStampInt", le(h.substring(8 + 16 * i, 16 + 16 * i)), "Language", "en",
                    "Message", h.startsWith("01", 20 + 16 * i) ? "Watering started" : "Watering stopped",
                    "Icon", "http://" + SVC + "/icons/" + (h.startsWith("01", 20 + 16 * i) ? "water_on.png" : "water_off.png"), "Record", h));
    }

    /** Averages of a sensor reading over n periods of step seconds up to now, oldest first ("0" where none). */
    private List<String> series(String mac, String field, int n, long step) {
        List<String> out = new ArrayList<>();
        long start = Store.now() - n * step;
        for (int i = 0; i < n; i++) {
            long from = start + i * step;
            double sum = 0;
            int count = 0;
            for (JSONObject s : st.sensorHistories)
                if (s.getString("DeviceMAC").equals(mac) && s.getLongValue("Time") >= from && s.getLongValue("Time") < from + step) {
                    sum += s.getDoubleValue(field);
                    count++;
                }
            out.add(count == 0 ? "0" : String.valueOf(Math.round(sum / count * 10) / 10.0));
        }
        return out;
    }

    private static long le(String hex) {
        return Long.parseLong(Aes.tz16(hex), 16);
    }

    // ---- gardens (scenes) and rules ----

    private void gardensAndRules() {
        on(APP, "/create/garden", r -> {
            JSONObject u = user(r);
            if (!filter(mine(st.gardens, u, "UserId"), g -> g.getString("GardenName").equals(r.s("GardenName"))).isEmpty())
                throw new Fail(5, "GardenNameExists");
            JSONObject g = obj("GardenId", st.nextId(), "GardenName", r.s("GardenName"), "Location", r.s("Location"), "Environment", r.s("Environment"),
                    "IsVacationMode", Boolean.parseBoolean(r.s("IsVacationMode")), "Background", "", "UserId", u.get("UserID"), "Macs", new JSONArray());
            st.gardens.add(g);
            return ok(gardenView(g));
        });
        on(APP, "/get/garden", r -> ok(gardenView(garden(r, "GardenName"))));
        on(APP, "/get/gardens", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject g : mine(st.gardens, user(r), "UserId")) list.add(gardenView(g));
            return ok(list);
        });
        on(APP, "/set/garden", r -> {
            JSONObject g = garden(r, "GardenId");
            for (String f : new String[]{"GardenName", "Background", "Location", "Environment"}) g.put(f, r.s(f));
            g.put("IsVacationMode", r.p.getBooleanValue("IsVacationMode"));
            g.getJSONArray("Macs").clear();
            return ok(gardenView(bind(g, r)));
        });
        on(APP, "/update/garden", r -> {
            JSONObject g = garden(r, "GardenId");
            for (String f : new String[]{"GardenName", "Background"}) if (!r.s(f).isEmpty()) g.put(f, r.s(f));
            return ok(gardenView(g));
        });
        on(APP, "/delete/garden", r -> {
            st.gardens.remove(garden(r, "GardenId"));
            return ok(null);
        });
        on(APP, "/bind/garden/device", r -> ok(gardenView(bind(garden(r, "GardenName"), r))));
        on(APP, "/unbind/garden/device", r -> {
            JSONObject g = garden(r, "GardenName");
            g.getJSONArray("Macs").remove(Store.mac(device(r, "Mac").getString("DeviceMAC")));
            return ok(gardenView(g));
        });
        on(APP, "/get/unbound/devices", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject d : mine(st.devices.values(), user(r)))
                if (gardenOf(d.getString("DeviceMAC")) == null) list.add(obj("Mac", d.get("DeviceMAC"), "DeviceType", d.get("DeviceType"), "SN", d.get("DeviceSN")));
            return ok(list);
        });
        on(APP, "/set/rule", r -> {
            String mac = Store.mac(device(r, "Mac").getString("DeviceMAC"));
            JSONObject rule = r.s("RuleId").isEmpty() ? null : rule(r.s("RuleId"), r);
            if (rule == null) st.rules.add(rule = obj("RuleId", st.nextId(), "Mac", mac));
            for (String f : new String[]{"Name", "RuleType", "Cmd"}) rule.put(f, r.s(f));
            String id = rule.getString("RuleId");
            if (r.s("IsActive").equals("1")) st.currentRule.put(mac, id);
            if (r.s("IsActive").equals("0")) st.currentRule.remove(mac, id);
            return ok(rule);
        });
        on(APP, "/get/rules", r -> {
            String mac = Store.mac(device(r, "Mac").getString("DeviceMAC"));
            JSONObject garden = gardenOf(mac);
            return ok(obj("CurrentRuleId", st.currentRule.getOrDefault(mac, ""), "Rules", filter(st.rules, x -> x.getString("Mac").equals(mac)),
                    "Garden", garden == null ? "" : gardenView(garden)));
        });
        on(APP, "/delete/rule", r -> {
            JSONObject rule = rule(r.s("RuleId"), r);
            st.rules.remove(rule);
            st.currentRule.remove(rule.getString("Mac"), rule.getString("RuleId"));
            return ok(null);
        });
        on(APP, "/feedback/add", r -> {
            JSONObject u = user(r);
            st.feedback.add(obj("UserID", u.get("UserID"), "Message", r.s("Message"), "Contacts", r.s("Contacts"), "Time", Store.time(Store.now())));
            return ok(null);
        });
    }

    /** The caller's garden named by GardenId or GardenName. */
    private JSONObject garden(Server.Req r, String field) {
        for (JSONObject g : mine(st.gardens, user(r), "UserId")) if (g.getString(field).equals(r.s(field))) return g;
        throw new Fail(4, "GardenNotExist");
    }

    /** Moves the request's Macs (the caller's devices) into a garden. */
    private JSONObject bind(JSONObject g, Server.Req r) {
        for (Object m : r.p.getJSONArray("Macs")) {
            r.p.put("Mac", m);
            String mac = Store.mac(device(r, "Mac").getString("DeviceMAC"));
            for (JSONObject other : st.gardens) other.getJSONArray("Macs").remove(mac);
            g.getJSONArray("Macs").add(mac);
        }
        return g;
    }

    private JSONObject gardenOf(String mac) {
        for (JSONObject g : st.gardens) if (g.getJSONArray("Macs").contains(Store.mac(mac))) return g;
        return null;
    }

    private JSONObject gardenView(JSONObject g) {
        JSONObject v = new JSONObject(true);
        v.putAll(g);
        JSONArray devices = new JSONArray();
        for (Object m : (JSONArray) v.remove("Macs")) {
            JSONObject d = st.devices.get(m);
            devices.add(obj("Mac", d.get("DeviceMAC"), "SN", d.get("DeviceSN"), "DeviceType", d.get("DeviceType"), "Battery", d.get("Battery"),
                    "Rssi", d.get("RSSI"), "Status", d.get("Status"), "StatusName", d.get("StatusName"), "NextRunTime", 0));
        }
        v.put("Devices", devices);
        return v;
    }

    /** A rule on one of the caller's devices. */
    private JSONObject rule(String id, Server.Req r) {
        JSONObject u = user(r);
        for (JSONObject rule : st.rules) {
            JSONObject d = st.devices.get(rule.getString("Mac"));
            if (rule.getString("RuleId").equals(id) && d != null && d.getString("UserID").equals(u.getString("UserID"))) return rule;
        }
        throw new Fail(4, "RuleNotExist");
    }

    // ---- community, support and tips ----

    private void community() {
        on(C20, "/getposts", r -> {
            List<JSONObject> list = newest(st.posts, p -> r.s("languageCode").isEmpty() || r.s("languageCode").equalsIgnoreCase(p.getString("LanguageCode")));
            return rest(views(page(list, r), r.s("userID")));
        });
        on(C10, "/getuserpost", r -> rest(views(page(newest(st.posts, p -> p.getString("UserID").equals(r.s("userid"))), r), r.s("userid"))));
        on(C20, "/addpost", r -> {
            JSONObject u = poster(r.s("UserID"));
            StringBuilder images = new StringBuilder();
            for (String image : r.s("ImageUrl").split(",")) if (!image.trim().isEmpty()) images.append(images.length() > 0 ? "," : "").append(image.trim());
            long time = num(r.s("TimeStamp"), (int) Store.now());
            JSONObject p = obj("Id", st.nextId(), "Title", r.s("Title"), "Content", r.s("Content"), "Time", Store.time(time), "UserID", u.get("UserID"),
                    "UserName", u.get("NickName"), "UserImageUrl", r.s("UserImageUrl"), "UserEmail", u.get("Email"), "PostTypeID", num(r.s("PostTypeID"), 0),
                    "ReadNumber", 0, "ImagesUrls", images.toString(), "AtUserID", r.s("AtUserID"),
                    "LanguageCode", r.s("LanguageCode").isEmpty() ? r.s("LanguageCod") : r.s("LanguageCode"));
            st.posts.add(p);
            return rest(p.get("Id"));
        });
        on(C20, "/AddComment", r -> {
            JSONObject p = post(r.s("Postid")), u = poster(r.s("UserID"));
            int parent = num(r.s("CommentID"), 0);
            if (parent != 0 && filter(st.comments, c -> c.getIntValue("Id") == parent).isEmpty()) throw new Fail(6, "CommentNotExist");
            st.comments.add(obj("Id", st.nextId(), "Postid", p.get("Id"), "UserID", u.get("UserID"), "Username", u.get("NickName"),
                    "UserImageUrl", r.s("UserImageUrl"), "UserEmail", u.get("Email"), "Time", Store.time(num(r.s("TimeStamp"), (int) Store.now())),
                    "Content", r.s("Content"), "OncommentID", parent));
            return obj("reason", 0, "err", "");
        });
        on(C20, "/addisgooduser", r -> {
            String like = poster(r.s("userid")).getString("UserID") + ":" + post(r.s("postid")).getString("Id");
            if (!st.likes.remove(like)) st.likes.add(like);
            return rest(st.likes.contains(like) ? 1 : 0);
        });
        on(C20, "/getcommentoftwo", r -> rest(page(filter(st.comments, c -> c.getString("Postid").equals(r.s("postid"))
                && c.getString("OncommentID").equals(r.s("commentid"))), r)));
        on(C20, "/GetPostInfo", r -> {
            JSONObject p = post(r.s("postid"));
            p.put("ReadNumber", p.getIntValue("ReadNumber") + 1);
            JSONArray comments = new JSONArray();
            for (Object c : page(filter(st.comments, x -> x.getString("Postid").equals(p.getString("Id")) && x.getIntValue("OncommentID") == 0), r))
                comments.add(obj("TwoComment", filter(st.comments, x -> x.getIntValue("OncommentID") == ((JSONObject) c).getIntValue("Id"))).fluentPutAll((JSONObject) c));
            return rest(obj("PsotInfo", views(List.of(p), "").get(0), "ConentInfo", comments));
        });
        on(C10, "/getusercommpost", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : page(newest(st.comments, c -> c.getString("UserID").equals(r.s("userid"))), r)) {
                JSONObject p = filter(st.posts, x -> x.getString("Id").equals(c.getString("Postid"))).get(0);
                list.add(obj("Title", p.get("Title"), "Content", c.get("Content"), "UserImageUrl", c.get("UserImageUrl"), "Time", c.get("Time"), "Postid", p.get("Id")));
            }
            return rest(list);
        });
        on(C10, "/getdonumber", r -> {
            Predicate<JSONObject> mine = x -> x.getString("UserID").equals(r.s("userid"));
            return rest(obj("PostSum", "" + filter(st.posts, mine).size(), "CommentSum", "" + filter(st.comments, mine).size(),
                    "AiticleSum", "" + filter(st.articles, mine).size(), "MessageSum", "" + filter(st.messages, mine).size()));
        });
        on(C10, "/getbug", r -> rest(page(newest(st.bugs, b -> true), r)));
        on(C10, "/getmessages", r -> rest(page(newest(st.messages, m -> m.getString("UserID").equals(r.s("userID"))), r)));
        on(C10, "/getaiticleofuser", r -> rest(page(newest(st.articles, a -> a.getString("UserID").equals(r.s("userid"))), r)));
        on(PORTAL, "/AddMessage", r -> {
            JSONObject u = st.userById(r.s("userID"));
            st.messages.add(obj("MessageID", st.nextId(), "UserID", r.s("userID"), "UserName", u == null ? "" : u.get("NickName"), "Title", r.s("title"),
                    "Content", r.s("content"), "ImageUrl", r.s("imageUrl"), "AdminID", r.s("adminID"), "Time", Store.time(Store.now())));
            return obj("reason", 0, "err", "");
        });
        on(PORTAL, "/AddAiticle", r -> {
            st.articles.add(obj("Id", st.nextId(), "Title", r.s("title"), "Content", r.s("content"), "ImageUrls", r.s("imageUrls"), "Titme", Store.time(Store.now()),
                    "IsHot", 0, "UserID", r.s("userID"), "UserName", r.s("userName"), "UserImageUrl", r.s("userImageUrl")));
            return obj("reason", 0, "err", "");
        });
        on(PORTAL, "/addbug", r -> {
            st.bugs.add(obj("Id", st.nextId(), "Title", r.s("title"), "Conetn", r.s("content"), "ImageUrls", r.s("imageUrls"), "UserID", r.s("userID"),
                    "UserName", r.s("userName"), "UserImageUrl", r.s("userImageUrl"), "BugType", r.s("bugType"), "Time", Store.time(Store.now())));
            return obj("reason", 0, "err", "");
        });
        on(PORTAL, "/GetFAQ", r -> rest(st.seed.getJSONArray("faq")));
        on(C20, "/GetPushType", r -> st.inLanguage("pushTypes", r.s("languageCode")));
        on(C20, "/GetBanner", r -> {
            JSONArray banners = st.inLanguage("banners", r.s("languageCode"));
            return rest(banners.subList(0, Math.min(banners.size(), num(r.s("number"), banners.size()))));
        });
        on(C20 + " " + C25, "/getpushofall", r -> {
            JSONArray list = new JSONArray();
            for (Object a : st.inLanguage("articles", r.s("languageCode"))) {
                JSONObject article = (JSONObject) ((JSONObject) a).clone();
                for (Object t : st.seed.getJSONArray("pushTypes"))
                    if (((JSONObject) t).getIntValue("Id") == article.getIntValue("Type")) article.put("TypeName", ((JSONObject) t).get("Name"));
                list.add(article);
            }
            return rest(list);
        });
        on(C20, "/uploadimage", r -> {
            if (!r.files.containsKey("Picture")) throw new Fail(1, "NoPicture");
            return obj("imageUrl", "0", "message", st.saveImage("Posts", r.files.get("Picture")));
        });
        on(C25, "/uploadimage", r -> {
            if (!r.files.containsKey("Picture")) throw new Fail(1, "NoPicture");
            StringBuilder paths = new StringBuilder();
            for (String part : new String[]{"Picture", "Picture1", "Picture2", "Picture3"})
                if (r.files.containsKey(part)) paths.append(paths.length() > 0 ? "," : "").append(st.saveImage("Image", r.files.get(part)));
            return rest(paths.toString());
        });
    }

    private JSONObject post(String id) {
        for (JSONObject p : st.posts) if (p.getString("Id").equals(id)) return p;
        throw new Fail(6, "PostNotExist");
    }

    private JSONObject poster(String id) {
        JSONObject u = st.userById(id);
        if (u == null) throw new Fail(5, "UserNotExist");
        return u;
    }

    /** Posts as listed, with their counts and whether the viewer likes them. */
    private JSONArray views(List<JSONObject> posts, String viewer) {
        JSONArray out = new JSONArray();
        for (JSONObject p : posts) {
            JSONObject v = (JSONObject) p.clone();
            v.put("Postid", p.get("Id"));
            v.put("IsLike", st.likes.contains(viewer + ":" + p.get("Id")) ? 1 : 0);
            v.put("IsGoodNumber", filter(new ArrayList<>(st.likes), l -> l.endsWith(":" + p.get("Id"))).size());
            v.put("CommentNumber", filter(st.comments, c -> c.getString("Postid").equals(p.getString("Id"))).size());
            out.add(v);
        }
        return out;
    }

    // ---- weather by place ----

    private Object weather(Server.Req r) {
        // Only the place name inside text="..." is read, with a trailing ", ak" dropped, and it is
        // lower-cased to look up the seed's weather table. The public YQL service runs the whole
        // query, including the selected fields and units, but here the rest of the query is
        // ignored.
        Matcher m = Pattern.compile("text=\"(.*?)(, ak)?\"").matcher(r.s("q"));
        JSONObject w = st.seed.getJSONObject("weather").getJSONObject(m.find() ? m.group(1).trim().toLowerCase() : "");
        JSONObject query = obj("count", w == null ? 0 : 1, "created", Store.time(Store.now()), "lang", "en-US");
        if (w == null) return obj("query", query);
        JSONArray forecast = new JSONArray();
        for (int i = 0; i < 7; i++) {
            long day = Store.now() + i * Store.DAY;
            // Here "code" is just the day's index, 0 to 6, where Yahoo's weather forecast gives a
            // condition code. The date and weekday are formatted with the server's default locale
            // and time zone.
            forecast.add(obj("code", i, "date", String.format("%1$td %1$tb %1$tY", day * 1000), "day", String.format("%ta", day * 1000),
                    "high", w.getJSONArray("high").get(i), "low", w.getJSONArray("low").get(i), "text", w.getJSONArray("text").get(i)));
        }
        JSONObject channel = obj("location", obj("city", w.get("city"), "country", w.get("country"), "region", ""),
                "item", obj("condition", obj("temp", w.get("temp"), "text", w.getJSONArray("text").get(0), "date", Store.time(Store.now())), "forecast", forecast),
                "lastBuildDate", Store.time(Store.now()), "atmosphere", obj("humidity", w.get("humidity")), "wind", obj("speed", w.get("wind")));
        query.put("results", obj("channel", channel));
        return obj("query", query);
    }

    // ---- helpers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject ok(Object data) {
        return obj("ResultCode", 0, "ErrorMessage", "Success", "Data", data);
    }

    static JSONObject rest(Object rest) {
        return obj("reason", 0, "err", "", "rest", rest);
    }

    static int num(String s, int fallback) {
        return s.matches("-?\\d+") ? Integer.parseInt(s) : fallback;
    }

    static <T> List<T> filter(Iterable<T> items, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : items) if (keep.test(t)) out.add(t);
        return out;
    }

    static List<JSONObject> mine(Iterable<JSONObject> items, JSONObject user) {
        return mine(items, user, "UserID");
    }

    static List<JSONObject> mine(Iterable<JSONObject> items, JSONObject user, String field) {
        return filter(items, x -> x.getString(field).equals(user.getString("UserID")));
    }

    static List<JSONObject> newest(List<JSONObject> items, Predicate<JSONObject> keep) {
        List<JSONObject> out = filter(items, keep);
        java.util.Collections.reverse(out);
        return out;
    }

    /** The page of the request's page (from 1) and number. */
    static List<JSONObject> page(List<JSONObject> items, Server.Req r) {
        return page(items, Math.max(1, num(r.s("page"), 1)), num(r.s("number"), items.size()));
    }

    static List<JSONObject> page(List<JSONObject> items, int page, int size) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) out.add(items.get(i));
        return out;
    }

    static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.contains(".png!") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : p.endsWith(".html") ? "text/html; charset=utf-8"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }
}
