/*
 * Stands in for the shop's API server (not the real one). A small HTTP server on 127.0.0.1 that answers the
 * app's API requests from shop-data.json (beside this class) and its own state: tokens, reminders, new users and
 * sms codes. It serves every host, routes on the query parameters action and control (and the path /hot.txt) and
 * reads parameters from the query string and a form-encoded POST body.
 * Command line (port defaults to 8080):
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=shopserver.ShopServer -Dexec.classpathScope=test -Dexec.args=8080
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ShopServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> reminders = new HashSet<>();
    private final Random random = new Random();
    private int shift;

    private ShopServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static ShopServer start(int port) throws IOException {
        JsonObject data;
        try (Reader r = new InputStreamReader(ShopServer.class.getResourceAsStream("shop-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ShopServer shop = new ShopServer(http, data);
        http.createContext("/", shop::handle);
        http.start();
        return shop;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last sms code sent to this tel (for tests). */
    public synchronized String lastCode(String tel) {
        return codes.get(tel);
    }

    /** Moves the server's clock by this many seconds, below 0 too (for tests: a session's end, the time before the first slot). */
    public synchronized void shift(int seconds) {
        shift = seconds;
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("商城接口替身已启动: http://127.0.0.1:" + shop.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (ex.getRequestURI().getPath().equals("/hot.txt")) {
                List<String> words = new ArrayList<>();
                for (JsonElement w : data.getAsJsonArray("hot")) {
                    words.add(w.getAsString());
                }
                body = String.join("|", words).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                body = GSON.toJson(answer(p)).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(Map<String, String> p) {
        JsonObject user = tokens.get(p.getOrDefault("token", ""));
        String tel = p.getOrDefault("tel", "");
        JsonObject r = ok();
        switch (p.get("action") + "&" + p.get("control")) {
            case "app&updateApp":
                r.add("android", data.getAsJsonObject("app").get("android"));
                r.add("updateUrl", data.getAsJsonObject("app").get("updateUrl"));
                return r;
            case "other&getNum": {
                if (user == null) return fail("请先登录");
                JsonObject num = new JsonObject();
                for (String t : p.getOrDefault("type", "").split(",")) {
                    String[] keys = t.equals("shopChar") ? new String[]{"cart"}
                            : t.equals("order") ? new String[]{"status_0", "status_1", "status_2", "status_3"}
                            : t.equals("shoucang") ? new String[]{"shoucang_product", "shoucang_pinpai"} : new String[0];
                    for (String k : keys) {
                        num.add(k.equals("cart") ? "shopChar" : k, user.get(k));
                    }
                }
                r.add("numArray", num);
                return r;
            }
            case "user&login":
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (str(u, "tel").equals(tel) && str(u, "password").equals(p.get("password"))) {
                        String token = UUID.randomUUID().toString().replace("-", "");
                        tokens.put(token, u);
                        r.addProperty("token", token);
                        return r;
                    }
                }
                return fail("账号或密码错误");
            case "user&info": {
                if (user == null) return fail("请先登录");
                JsonObject info = new JsonObject();
                for (String k : new String[]{"user_id", "name", "photo", "tel"}) {
                    info.add(k, user.get(k));
                }
                r.add("info", info);
                return r;
            }
            case "user&sms": {
                String type = p.getOrDefault("type", "");
                if (!type.equals("add") && !type.equals("forget")) return fail("参数错误");
                if (type.equals("add") && userByTel(tel) != null) return fail("该手机号已注册");
                if (type.equals("forget") && userByTel(tel) == null) return fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel, code);
                System.out.println("短信验证码 " + tel + ": " + code);
                return r;
            }
            case "user&operating": {
                if (!p.getOrDefault("code", "").equals(codes.get(tel))) return fail("验证码错误");
                if (userByTel(tel) != null) return fail("该手机号已注册");
                JsonArray users = data.getAsJsonArray("users");
                JsonObject u = users.get(0).getAsJsonObject().deepCopy();
                for (String k : u.keySet()) {
                    if (u.get(k).getAsJsonPrimitive().isNumber()) u.addProperty(k, 0);
                }
                u.addProperty("user_id", String.valueOf(1001 + users.size()));
                u.addProperty("tel", tel);
                u.addProperty("password", p.getOrDefault("password", ""));
                u.addProperty("name", "用户" + tel.substring(Math.max(0, tel.length() - 4)));
                u.addProperty("photo", "");
                users.add(u);
                return r;
            }
            case "user&forgetPassword": {
                if (!p.getOrDefault("code", "").equals(codes.get(tel))) return fail("验证码错误");
                JsonObject u = userByTel(tel);
                if (u == null) return fail("该手机号未注册");
                u.addProperty("password", p.getOrDefault("password", ""));
                return r;
            }
            case "home2.0&homeNav":
                r.add("list", data.get("nav"));
                return r;
            case "home2.0&homeListContent":
                r.add("homeList", homeList(p.getOrDefault("id", "")));
                return r;
            case "activity&list": {
                JsonArray slots = data.getAsJsonObject("xianshigou").getAsJsonArray("slots");
                if (slots.size() == 0) {
                    r.addProperty("qiangou", "");
                } else {
                    int c = current(slots, "at");
                    JsonObject share = data.getAsJsonObject("xianshigou").getAsJsonObject("share");
                    JsonObject q = new JsonObject();
                    q.addProperty("endtime", end(slots, "at", c) - now());
                    q.addProperty("next", c + 1 < slots.size() ? "下一场 " + hour(slots, "at", c + 1) : "下一场 明日" + hour(slots, "at", 0));
                    q.add("photo", share.get("img"));
                    q.add("url", share.get("url"));
                    r.add("qiangou", q);
                }
                JsonArray all = data.getAsJsonArray("activitys");
                JsonArray list = new JsonArray();
                for (JsonElement a : page(all, num(p, "page"), 10)) {
                    list.add(activity(a.getAsJsonObject()));
                }
                JsonObject acts = new JsonObject();
                acts.addProperty("num", all.size());
                acts.add("list", list);
                r.add("Activitys", acts);
                return r;
            }
            case "product&list":
                return productList(p, r);
            case "product&category":
                r.add("list", data.get("categories"));
                return r;
            case "product&pinpai":
                r.add("list", data.get("pinpai"));
                return r;
            case "product&xianshigouNav": {
                JsonObject x = data.getAsJsonObject("xianshigou");
                JsonArray slots = x.getAsJsonArray("slots");
                JsonArray times = new JsonArray();
                for (int i = 0; i < slots.size(); i++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("time", hour(slots, "at", i));
                    t.addProperty("status", new String[]{"已开抢", "进行中", "即将开始"}[state(slots, i)]);
                    t.add("at", slots.get(i).getAsJsonObject().get("at"));
                    times.add(t);
                }
                if (slots.size() > 0) {
                    JsonObject t = new JsonObject();
                    t.addProperty("time", hour(slots, "at", 0));
                    t.addProperty("status", "明日开抢");
                    t.addProperty("at", -1);
                    times.add(t);
                }
                r.add("gg", x.get("gg"));
                r.add("actionTime", times);
                r.add("share", x.get("share"));
                return r;
            }
            case "product&xianshigou": {
                JsonArray slots = data.getAsJsonObject("xianshigou").getAsJsonArray("slots");
                int i = slot(slots, p.get("at"));
                if (i < 0) return fail("活动不存在");
                int state = "-1".equals(p.get("at")) ? 3 : state(slots, i);
                JsonArray items = slots.get(i).getAsJsonObject().getAsJsonArray("list");
                JsonArray list = new JsonArray();
                for (JsonElement e : page(items, num(p, "page"), 10)) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    JsonObject prod = product(str(item, "pid"));
                    JsonObject pro = new JsonObject();
                    for (String k : new String[]{"photo", "name", "price_sc"}) {
                        pro.add(k, prod.get(k));
                    }
                    item.add("pro", pro);
                    list.add(item);
                }
                int start = slots.get(i).getAsJsonObject().get("at").getAsInt() * 3600;
                r.addProperty("num", items.size());
                r.addProperty("statusTime", state == 1 ? end(slots, "at", i) - now() : state == 2 ? start - now() : state == 3 ? 86400 + start - now() : 0);
                r.addProperty("statusName", new String[]{"本场已结束", "距本场结束", "距本场开始", "距本场开始"}[state]);
                r.addProperty("status", state);
                r.add("list", list);
                return r;
            }
            case "product&tehui_list": {
                JsonArray sessions = data.getAsJsonArray("tehui");
                int c = current(sessions, "start");
                JsonArray list = new JsonArray();
                for (int k = 0; k < sessions.size(); k++) {
                    int i = (c + k) % sessions.size();
                    JsonObject s = sessions.get(i).getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.add("id", s.get("id"));
                    o.addProperty("actionType", k == 0 ? 2 : 1);
                    o.addProperty("actionTime", k == 0 ? end(sessions, "start", c) - now()
                            : s.get("start").getAsInt() * 3600 + (i < c ? 86400 : 0) - now());
                    o.addProperty("startTime", hour(sessions, "start", i));
                    JsonArray products = new JsonArray();
                    for (JsonElement e : s.getAsJsonArray("list")) {
                        JsonObject item = e.getAsJsonObject();
                        JsonObject prod = product(str(item, "pid"));
                        JsonObject b = new JsonObject();
                        b.add("id", item.get("pid"));
                        b.add("name", prod.get("name"));
                        b.add("photo", prod.get("photo"));
                        b.add("price", item.get("price"));
                        b.add("price_sc", prod.get("price_sc"));
                        for (String key : new String[]{"inventory", "buy_num", "num"}) {
                            b.add(key, item.get(key));
                        }
                        boolean set = user != null && reminders.contains(str(user, "user_id") + "|id|" + str(s, "id") + "|" + str(item, "pid"));
                        b.addProperty("is_tixing", set ? "1" : "0");
                        products.add(b);
                    }
                    o.add("productList", products);
                    list.add(o);
                }
                r.add("list", list);
                return r;
            }
            case "product&tehui_tixing": {
                if (user == null) return fail("请先登录");
                boolean daily = p.containsKey("id");
                JsonArray groups = daily ? data.getAsJsonArray("tehui") : data.getAsJsonObject("xianshigou").getAsJsonArray("slots");
                String key = daily ? "id" : "at";
                int i = daily ? find(groups, key, p.get(key)) : slot(groups, p.get(key));
                JsonObject item = null;
                for (JsonElement e : i < 0 ? new JsonArray() : groups.get(i).getAsJsonObject().getAsJsonArray("list")) {
                    if (str(e.getAsJsonObject(), "pid").equals(p.get("pid"))) item = e.getAsJsonObject();
                }
                if (item == null) return fail("活动不存在");
                if (reminders.add(str(user, "user_id") + "|" + key + "|" + p.get(key) + "|" + p.get("pid")) && daily) {
                    item.addProperty("num", String.valueOf(Integer.parseInt(str(item, "num")) + 1));
                }
                return r;
            }
            default:
                return fail("接口不存在");
        }
    }

    private JsonArray homeList(String id) {
        JsonArray out = new JsonArray();
        JsonArray rows = data.getAsJsonObject("home").getAsJsonArray(id);
        for (JsonElement e : rows == null ? new JsonArray() : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String type = str(row, "type");
            if (type.equals("scrollBig") || type.equals("likeIcon")) {
                for (JsonElement c : row.getAsJsonArray("child")) {
                    JsonObject action = c.getAsJsonObject().getAsJsonObject("ActionClick");
                    c.getAsJsonObject().add("action_key", action.get("key"));
                    c.getAsJsonObject().addProperty("action_val", action.get("value").toString());
                }
            } else if (type.equals("Activity")) {
                JsonArray child = new JsonArray();
                for (JsonElement a : row.getAsJsonArray("child")) {
                    JsonArray acts = data.getAsJsonArray("activitys");
                    child.add(activity(acts.get(find(acts, "id", a.getAsString())).getAsJsonObject()));
                }
                row.add("child", child);
            } else if (type.equals("product")) {
                JsonObject prod = product(str(row, "pid"));
                JsonObject d = new JsonObject();
                for (String k : new String[]{"id", "name", "photo", "price", "price_sc"}) {
                    d.add(k, prod.get(k));
                }
                for (String k : new String[]{"pinglun", "title", "digest"}) {
                    d.add(k, row.remove(k));
                }
                JsonObject brand = brand(str(row, "pinpai"));
                JsonObject pinpai = new JsonObject();
                pinpai.add("id", brand.get("id"));
                pinpai.add("photo", brand.get("photo"));
                row.remove("pid");
                row.add("pinpai", pinpai);
                row.add("data", d);
            }
            out.add(row);
        }
        return out;
    }

    /** A promotion: photoList holds its products (iconType product) or its brands (iconType icon). */
    private JsonObject activity(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("photo", a.get("photo"));
        o.add("iconType", a.get("iconType"));
        boolean products = str(a, "iconType").equals("product");
        JsonArray photos = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("ids")) {
            JsonObject src = products ? product(id.getAsString()) : brand(id.getAsString());
            JsonObject item = new JsonObject();
            JsonObject action = new JsonObject();
            JsonObject value = new JsonObject();
            for (String k : new String[]{"id", "name", "photo"}) {
                item.add(k, src.get(k));
            }
            if (products) {
                item.add("price", src.get("price"));
                item.add("price_sc", src.get("price_sc"));
                item.addProperty("inventory", src.get("inventory").getAsInt());
                item.addProperty("biaoqian", src.get("is_tejia").getAsInt() == 1 ? "特价" : src.get("is_new").getAsInt() == 1 ? "新品" : "");
                item.addProperty("digest", "已售" + src.get("sales").getAsInt() + "件");
                action.addProperty("key", "product");
                value.add("id", src.get("id"));
            } else {
                item.add("digest", src.get("section"));
                action.addProperty("key", "url");
                value.addProperty("url", "http://m.shop.example/?control=pinpaiContent&id=" + str(src, "id"));
            }
            action.add("value", value);
            item.add("ActionClick", action);
            photos.add(item);
        }
        o.add("photoList", photos);
        return o;
    }

    private JsonObject productList(Map<String, String> p, JsonObject r) {
        String keyword = p.getOrDefault("keyword", "");
        String pid = p.getOrDefault("pid", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject prod = e.getAsJsonObject();
            if (str(prod, "name").contains(keyword) && (pid.isEmpty() || pid.equals(str(prod, "cat")) || pid.equals(parentOf(str(prod, "cat"))))) {
                found.add(prod);
            }
        }
        String sort = p.getOrDefault("sort", "");
        Comparator<JsonObject> by = sort.equals("1") ? Comparator.comparingInt(o -> -o.get("popularity").getAsInt())
                : sort.equals("2") ? Comparator.comparingInt(o -> -o.get("sales").getAsInt())
                : sort.equals("3") ? Comparator.comparingDouble(o -> -o.get("price").getAsDouble())
                : sort.equals("4") ? Comparator.comparingDouble(o -> o.get("price").getAsDouble()) : null;
        if (by != null) {
            found.sort(by);
        }
        JsonArray all = new JsonArray();
        found.forEach(all::add);
        JsonArray list = new JsonArray();
        for (JsonElement e : page(all, num(p, "page"), 12)) {
            JsonObject prod = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "photo", "price", "price_sc", "is_new", "is_tejia", "is_hot"}) {
                o.add(k, prod.get(k));
            }
            o.addProperty("inventory", str(prod, "inventory"));
            list.add(o);
        }
        r.addProperty("num", found.size());
        r.add("list", list);
        return r;
    }

    private String parentOf(String cat) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (find(e.getAsJsonObject().getAsJsonArray("child"), "id", cat) >= 0) return str(e.getAsJsonObject(), "id");
        }
        return null;
    }

    private JsonObject product(String id) {
        JsonArray products = data.getAsJsonArray("products");
        return products.get(find(products, "id", id)).getAsJsonObject();
    }

    /** A brand child, with its section's name as "section". */
    private JsonObject brand(String id) {
        for (JsonElement s : data.getAsJsonArray("pinpai")) {
            JsonArray child = s.getAsJsonObject().getAsJsonArray("child");
            int i = find(child, "id", id);
            if (i >= 0) {
                JsonObject b = child.get(i).getAsJsonObject().deepCopy();
                b.add("section", s.getAsJsonObject().get("name"));
                return b;
            }
        }
        return null;
    }

    private JsonObject userByTel(String tel) {
        JsonArray users = data.getAsJsonArray("users");
        int i = find(users, "tel", tel);
        return i < 0 ? null : users.get(i).getAsJsonObject();
    }

    private static int find(JsonArray a, String key, String value) {
        for (int i = 0; i < a.size(); i++) {
            if (str(a.get(i).getAsJsonObject(), key).equals(value)) return i;
        }
        return -1;
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = page * size; i >= 0 && i < Math.min(all.size(), (page + 1) * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** Slots and sessions start at an hour (key) and run until the next one starts, the last until midnight. */
    private int now() {
        return LocalTime.now().toSecondOfDay() + shift;
    }

    /** The one running, or -1 before the first. */
    private int current(JsonArray a, String key) {
        int c = -1;
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsJsonObject().get(key).getAsInt() * 3600 <= now()) c = i;
        }
        return c;
    }

    private static int end(JsonArray a, String key, int i) {
        return i + 1 < a.size() ? a.get(i + 1).getAsJsonObject().get(key).getAsInt() * 3600 : 86400;
    }

    /** The flash-sale slot for at; -1 is tomorrow's first slot. */
    private static int slot(JsonArray slots, String at) {
        return "-1".equals(at) && slots.size() > 0 ? 0 : find(slots, "at", at);
    }

    /** 0 ended, 1 running, 2 not started (3, tomorrow, is given by the caller). */
    private int state(JsonArray a, int i) {
        int c = current(a, "at");
        return i < c ? 0 : i == c ? 1 : 2;
    }

    private static String hour(JsonArray a, String key, int i) {
        return String.format("%02d:00", a.get(i).getAsJsonObject().get(key).getAsInt());
    }

    private static int num(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("returns", 1);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("returns", 0);
        r.addProperty("message", message);
        return r;
    }
}
