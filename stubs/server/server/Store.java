package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The replacement server's one in-memory store, shared by every host it answers for. It starts
 * from the seed file (stubs/server/seed.json, or the file named by -Dserver.seed). Tests read it
 * directly, e.g. {@code codes.get(email)} for a mailed verification code.
 */
public class Store {
    public static final long DAY = 86400;

    public JSONObject seed;
    /** Verification codes mailed, by e-mail address (the last one sent). */
    public final Map<String, String> codes = new LinkedHashMap<>();
    public final List<JSONObject> users = new ArrayList<>();
    /** Devices the factory made, by MAC: the simulated devices with their keys. */
    public final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Devices registered to accounts, by MAC. */
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final Map<String, JSONObject> gateways = new LinkedHashMap<>();
    /** MACs of the gateways on the internet, registered or not (a gateway stand-in adds its own once it joins a network). */
    public final Set<String> gatewaysOnline = ConcurrentHashMap.newKeySet();
    /** Simulated devices reached through a gateway, by MAC: each is told the remote starts and stops. */
    public final Map<String, java.util.function.Consumer<JSONObject>> linked = new ConcurrentHashMap<>();
    public final List<JSONObject> gardens = new ArrayList<>();
    public final List<JSONObject> rules = new ArrayList<>();
    /** Rule running on each device, by MAC. */
    public final Map<String, String> currentRule = new LinkedHashMap<>();
    public final List<JSONObject> histories = new ArrayList<>();
    public final List<JSONObject> sensorHistories = new ArrayList<>();
    public final List<JSONObject> posts = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    /** Likes as "userId:postId". */
    public final Set<String> likes = new HashSet<>();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<JSONObject> bugs = new ArrayList<>();
    public final List<JSONObject> articles = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    /** Served files by path: seeded pages and pictures, and every uploaded image. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private int lastId = 100;
    private final SecureRandom random = new SecureRandom();

    public Store() {
        reset();
    }

    /** Forgets everything and loads the seed file again. */
    public synchronized void reset() {
        for (Map<?, ?> m : List.of(codes, catalogue, devices, gateways, currentRule, files)) m.clear();
        for (List<?> l : List.of(users, gardens, rules, histories, sensorHistories, posts, comments, messages, bugs, articles, feedback)) l.clear();
        likes.clear();
        gatewaysOnline.clear();
        linked.clear();
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed file not found (run from the project folder or set -Dserver.seed)", e);
        }
        for (Object d : seed.getJSONArray("devices")) catalogue.put(mac(((JSONObject) d).getString("DeviceMAC")), (JSONObject) d);
        for (Map.Entry<String, Object> f : seed.getJSONObject("files").entrySet()) {
            String v = (String) f.getValue();
            files.put(f.getKey(), v.startsWith("png:") ? png(Integer.parseInt(v.substring(4), 16)) : v.getBytes(StandardCharsets.UTF_8));
        }
    }

    public int nextId() {
        return ++lastId;
    }

    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** "Mails" a new six-digit code: prints it and keeps it for the address. */
    public void mail(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(), code);
        System.out.println("[server mail] to " + email + ": your verification code is " + code);
    }

    public JSONObject userByEmail(String email) {
        for (JSONObject u : users) if (u.getString("Email").equalsIgnoreCase(email)) return u;
        return null;
    }

    public JSONObject userById(String id) {
        for (JSONObject u : users) if (u.getString("UserID").equals(id)) return u;
        return null;
    }

    public JSONObject userByKey(String key) {
        for (JSONObject u : users) if (u.getString("API_KEY").equals(key)) return u;
        return null;
    }

    /** A new account, its API_KEY valid for 30 days. */
    public JSONObject addUser(String email, String password) {
        JSONObject u = Routes.obj("UserID", nextId(), "Email", email, "Password", password, "NickName", email.replaceAll("@.*", ""),
                "Phone", "", "Photo", "", "Brithday", "", "Gender", "", "API_KEY", hex(16));
        users.add(Routes.renew(u));
        return u;
    }

    /** Registers a device the factory made to an account; null for a MAC it never made. */
    public JSONObject addDevice(JSONObject user, String mac) {
        JSONObject made = catalogue.get(mac(mac));
        if (made == null) return null;
        JSONObject d = Routes.obj("DeviceMAC", made.get("DeviceMAC"), "DeviceSN", made.get("DeviceSN"), "DeviceType", made.get("DeviceType"),
                "TransKey", made.get("TransKey"), "VersionMain", made.get("VersionMain"), "VersionSub", made.get("VersionSub"),
                "ZoneName", made.get("DeviceSN"), "Location", "", "ZonePhoto", "", "JsonData", "", "IsRainDelay", "0", "WorkMode", 0,
                "NetStatus", 0, "NetStatusName", "Offline", "Battery", 100, "RSSI", -60, "UtcOffset", 0, "BindDeviceSensor", "",
                "UserID", user.get("UserID"), "UserEmail", user.get("Email"));
        devices.put(mac(mac), Routes.run(d, false, 0));
        return d;
    }

    /** Stores an uploaded picture under a new path and returns that path (no leading slash). */
    public String saveImage(String folder, byte[] data) {
        String path = "UploadFiles/" + folder + "/" + nextId() + ".png";
        files.put("/" + path, data);
        return path;
    }

    /**
     * A served file for a request path; thumbnails ("!c100x100.png", "...thumbnail.png") are the
     * picture itself, and a path that holds a whole upload URL (a base prefixed to an absolute
     * Photo) is that upload.
     */
    public byte[] file(String path) {
        byte[] f = files.get(path);
        return f != null ? f : files.get(path.replaceAll("^.*(/UploadFiles/)", "$1").replaceAll("!c\\d+x\\d+\\.png$", "").replaceAll("thumbnail\\.png$", ".png"));
    }

    public static String mac(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String time(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochSeconds * 1000));
    }

    /** Items of a seeded list in a language, or the English ones when it has none. */
    public JSONArray inLanguage(String list, String language) {
        JSONArray all = seed.getJSONArray(list), out = new JSONArray();
        for (String l : new String[]{language, "en"}) {
            for (Object o : all) if (l.equalsIgnoreCase(((JSONObject) o).getString("LanguageCode"))) out.add(o);
            if (!out.isEmpty()) break;
        }
        return out;
    }

    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
