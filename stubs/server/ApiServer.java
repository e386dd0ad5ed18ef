// Stand-in for the app's own backend (the camera-api server behind network.ApiService), which
// cannot be had: a small HTTP server on 127.0.0.1 (a free port) that speaks the app's protocol as
// network.SignInterceptor and network.JsonConverterFactory define it, with its state in memory.
//
// Use: ApiServer.start() starts it once (later calls return the same URL), sets the system
// property api.base.url to its base URL (ending in "/") and returns that URL; its threads are
// daemons. Its lists come from stubs/server/data.json, read from the working directory (the
// repository root, as in mvn test). Uploads: PUT files/NAME stores the body, GET files/NAME
// serves it. Image work is a plain stand-in computed from the request: a stored, simply
// transformed copy of the uploaded image, or a description of it. Tests mark a user paid with
// markPaid(token), start afresh with reset(), read what was recorded with recorded(path), and
// read a sent SMS code with smsCode(mobile) (the code is also printed).
package server;

import com.dortera.qiancamera.mvp.model.AppRequest;
import com.dortera.qiancamera.utils.CryptoUtils;
import com.dortera.qiancamera.utils.HashUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    private static final String PREFIX = "/camera-api/";
    /** Paths anyone may call; every other path needs the token of a signed-in user (else 401). */
    private static final Set<String> PUBLIC = Set.of("api/user/visitorlogin", "api/user/mobilelogin",
            "api/user/sendMobileCode", "api/user/wechatlogin", "appNa/checkUpgrade", "appNa/reportPoint",
            "api/vip/getVipProducts", "api/ai/homeV1Types", "api/ai/homeV1List", "api/ai/homeV1Msg",
            "api/ai/homepageImagePageList", "api/ai/hairPageList", "api/ai/hairPageList2", "api/ai/vedioPageList");
    private static final Gson GSON = new Gson();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, User> users = new ConcurrentHashMap<>();   // by token
    private static final Map<String, User> signIns = new ConcurrentHashMap<>(); // by device, mobile or WeChat id
    private static final Map<String, List<JsonObject>> records = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> jobs = new ConcurrentHashMap<>();
    private static final List<JsonObject> history = new CopyOnWriteArrayList<>();
    private static final AtomicInteger seq = new AtomicInteger(1000);
    private static String base;
    private static JsonObject data;

    /** A reply other than 200: its status, message and (for 600) data. */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject data;

        Fail(int status, String message, JsonObject data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    private static Fail fail(int status, String message) {
        return new Fail(status, message, null);
    }

    private static final class User {
        final String userId = String.valueOf(seq.incrementAndGet()), token = UUID.randomUUID().toString();
        String mobile, nickname;
        long expireTime;
        boolean renewalCancelled;

        JsonObject bean(boolean withToken) {
            JsonObject o = obj("userId", userId, "expireTime", expireTime > System.currentTimeMillis() ? expireTime : 0,
                    "isForever", false, "mobile", mobile, "nickname", nickname,
                    "account", mobile != null ? mobile : "qc" + userId, "avatar", str(data, "avatar"));
            if (withToken) o.addProperty("token", token);
            return o;
        }
    }

    public static synchronized String start() {
        if (base == null) try {
            System.setProperty("java.awt.headless", "true");
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
            String text = Files.readString(Path.of("stubs/server/data.json"));
            Matcher m = Pattern.compile("\\{base}files/([\\w.-]+)").matcher(text);
            while (m.find()) files.put(m.group(1), m.group(1).endsWith(".mp4") ? video("sample " + m.group(1)) : png(sample(m.group(1))));
            data = JsonParser.parseString(text.replace("{base}", url)).getAsJsonObject();
            server.createContext(PREFIX, ApiServer::handle);
            // The dispatcher thread takes the daemon state of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("the server did not start", e);
        }
        System.setProperty("api.base.url", base);
        return base;
    }

    /** Forgets every user, sign-in, record and job, as a test begins; stored files stay. */
    public static void reset() {
        users.clear();
        signIns.clear();
        records.clear();
        smsCodes.clear();
        jobs.clear();
        history.clear();
    }

    /** Marks the user with this token paid: VIP for 30 days from now. */
    public static void markPaid(String token) {
        User user = Objects.requireNonNull(users.get(token), "unknown token");
        user.expireTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        user.renewalCancelled = false;
    }

    /** The params of every call recorded on this path, with userId and time (orders add tid). */
    public static List<JsonObject> recorded(String path) {
        return records.getOrDefault(path, List.of());
    }

    public static String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                String name = path.substring("files/".length());
                boolean put = ex.getRequestMethod().equals("PUT");
                if (put) files.put(name, body);
                byte[] file = put ? new byte[0] : files.get(name);
                if (file == null) send(ex, 404, "text/plain", "no such file".getBytes(UTF_8));
                else send(ex, 200, contentType(name), file);
                return;
            }
            JsonObject pages = data.getAsJsonObject("pages");
            if (ex.getRequestMethod().equals("GET") && pages.has(path)) { // the agreement pages: their names only
                String title = str(pages, path);
                String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes(UTF_8));
                return;
            }
            JsonObject reply;
            try {
                reply = obj("status", 200, "message", "success", "data", call(path, ex.getRequestHeaders(), new String(body, UTF_8)));
            } catch (Fail f) {
                reply = obj("status", f.status, "message", f.getMessage(), "data", f.data);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = obj("status", 500, "message", "服务器错误：" + e, "data", null);
            }
            // The reply's data travels encrypted, as SignInterceptor expects; a reply without data has no key.
            if (reply.get("data").isJsonNull()) reply.remove("data");
            else reply.addProperty("data", CryptoUtils.encrypt(reply.get("data").toString(), CryptoUtils.getKey()));
            send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** Unwraps and checks the AppRequest envelope, then answers the path with the reply's data. */
    private static JsonObject call(String path, Headers headers, String body) {
        AppRequest request = GSON.fromJson(body, AppRequest.class);
        if (request == null) throw fail(400, "请求格式错误");
        String token = Objects.toString(headers.getFirst("token"), "");
        String plain = request.getData() == null || request.getData().isEmpty() ? ""
                : CryptoUtils.decrypt(request.getData(), CryptoUtils.getKey());
        String time = new String(Base64.getDecoder().decode(Objects.toString(headers.getFirst("last-session"), "")), UTF_8);
        String signed = token + ":" + request.getChannel() + ":" + time;
        if (!HashUtils.hash(signed).equals(request.getSign()) || !HashUtils.hash(signed + ":" + plain).equals(request.getCheck())) {
            throw fail(403, "签名校验失败");
        }
        JsonObject p = plain.isEmpty() ? new JsonObject() : JsonParser.parseString(plain).getAsJsonObject();
        User user = users.get(token);
        if (user == null && !PUBLIC.contains(path)) throw fail(401, "登录已失效，请重新登录");
        return switch (path) {
            case "api/user/visitorlogin" -> {
                if (str(p, "device").isEmpty()) throw fail(400, "缺少设备号");
                yield signIn("device:" + str(p, "device"), null).bean(true);
            }
            case "api/user/sendMobileCode" -> {
                String mobile = str(p, "mobile"), code = String.format("%06d", new Random().nextInt(1_000_000));
                if (!mobile.matches("1\\d{10}")) throw fail(400, "手机号格式不正确");
                smsCodes.put(mobile, code);
                System.out.println("[ApiServer] SMS code for " + mobile + ": " + code);
                yield new JsonObject();
            }
            case "api/user/mobilelogin" -> {
                String mobile = str(p, "mobile");
                if (!str(p, "smsCode").equals(smsCodes.get(mobile))) throw fail(400, "验证码错误");
                smsCodes.remove(mobile);
                User u = signIn("mobile:" + mobile, "用户" + mobile.substring(7));
                u.mobile = mobile;
                yield u.bean(true);
            }
            case "api/user/wechatlogin" -> {
                JsonObject wx = new JsonObject();
                try {
                    wx = JsonParser.parseString(str(p, "wxInfo")).getAsJsonObject();
                } catch (RuntimeException notAuthorised) {
                    // no WeChat user in it
                }
                String id = str(wx, "unionid").isEmpty() ? str(wx, "openid") : str(wx, "unionid");
                if (id.isEmpty()) throw fail(400, "微信授权失败，请重试");
                yield signIn("wx:" + id, str(wx, "nickname").isEmpty() ? "微信用户" : str(wx, "nickname")).bean(true);
            }
            case "api/user/baseMsg" -> user.bean(false);
            case "appNa/checkUpgrade" -> new JsonObject();
            case "api/user/saveTerminalInfo", "api/vip/payError", "api/vip/reqfundV1", "appNa/reportPoint" -> {
                record(path, p, user);
                yield new JsonObject();
            }
            case "api/vip/getVipProducts" -> data.getAsJsonObject("vip");
            case "api/vip/getVipPayParams" -> payParams(p, user);
            case "api/vip/queryVipOrder" -> {
                if (orders(user).stream().noneMatch(o -> str(o, "tid").equals(str(p, "tid")))) throw fail(404, "订单不存在");
                yield obj("tid", str(p, "tid"), "paid", false);
            }
            case "api/vip/getOrderList" -> {
                JsonArray list = new JsonArray();
                for (JsonObject order : orders(user)) {
                    JsonObject product = product(str(order, "pid"));
                    list.add(obj("orderid", str(order, "tid"), "title", str(product, "title"),
                            "time", format("yyyy-MM-dd HH:mm:ss", order.get("time").getAsLong()), "balance", str(product, "price")));
                }
                yield obj("agreement", agreement(user), "records", list);
            }
            case "api/vip/unSign" -> {
                if (agreement(user) == null) throw fail(400, "当前没有自动续费");
                user.renewalCancelled = true;
                record(path, p, user);
                yield new JsonObject();
            }
            case "api/ai/homeV1Types" -> obj("list", types());
            case "api/ai/homeV1List" -> obj("list", page(filter("styles", s -> s.get("typeId").getAsInt() == num(p, "typeId", 0)), p));
            case "api/ai/homepageImagePageList" -> obj("list", page(data.getAsJsonArray("styles"), p));
            case "api/ai/homeV1Msg" -> obj("types", types(), "images", data.get("styles"));
            case "api/ai/hairPageList", "api/ai/hairPageList2" -> obj("list", filter("hair", h -> h.get("sex").getAsInt() == num(p, "sex", 0)
                    && (path.endsWith("List") || h.get("hot").getAsBoolean()))); // the second: the hot ones
            case "api/ai/vedioPageList" -> obj("list", page(data.getAsJsonArray("videos"), p));
            case "api/ai/dealImage" -> data.getAsJsonObject("scanTypes").has(str(p, "type")) ? card(p, user) : dealImage(record(path, p, user));
            case "api/ai/createIDPhoto" -> idPhoto(record(path, p, user));
            case "api/ai/completeCreateIDPhoto" -> {
                if (str(p, "result").isEmpty()) throw fail(400, "缺少证件照地址");
                record(path, p, user);
                yield p;
            }
            case "api/ai/fanyi" -> {
                JsonObject langs = data.getAsJsonObject("languages");
                String from = str(langs, str(p, "from")), to = str(langs, str(p, "to"));
                if (from.isEmpty() || to.isEmpty()) throw fail(400, "不支持的语言");
                BufferedImage in = image(str(p, "imgUrl"));
                String text = fileName(str(p, "imgUrl")) + " " + in.getWidth() + "×" + in.getHeight();
                JsonArray all = new JsonArray();
                all.add(obj("src", "[" + from + "] " + text, "dst", "[" + to + "] " + text));
                yield obj("from", "[" + from + "] " + text, "to", "[" + to + "] " + text, "all", all);
            }
            case "api/ai/dealVedio" -> {
                if (filter("videos", v -> v.get("tempId").getAsInt() == num(p, "tempId", -1)).isEmpty()) throw fail(400, "模板不存在");
                bytes(str(p, "imgUrl"));
                String jobId = "job" + seq.incrementAndGet();
                jobs.put(jobId, obj("userId", user.userId, "imgUrl", str(p, "imgUrl"), "tempId", str(p, "tempId"), "polls", 0));
                yield obj("jobId", jobId);
            }
            case "api/ai/queryVedio" -> { // ready at the second poll
                JsonObject job = jobs.get(str(p, "jobId"));
                if (job == null || !str(job, "userId").equals(user.userId)) throw fail(404, "任务不存在");
                job.addProperty("polls", job.get("polls").getAsInt() + 1);
                if (job.get("polls").getAsInt() < 2) yield obj("errorCode", 201, "errorMsg", "视频合成中，请稍候");
                String name = "merge_" + str(p, "jobId") + ".mp4";
                files.putIfAbsent(name, video("template " + str(job, "tempId") + " with " + str(job, "imgUrl")));
                yield obj("errorCode", 0, "mergeVideoUrl", base + "files/" + name);
            }
            case "api/imghistory/list" -> {
                JsonArray list = new JsonArray();
                for (JsonObject h : history) {
                    if (str(h, "userId").equals(user.userId) && str(h, "type").equals(str(p, "type"))) list.add(h);
                }
                yield obj("dataList", list);
            }
            case "api/imghistory/delete" -> {
                for (JsonObject h : history) {
                    if (str(h, "userId").equals(user.userId) && str(h, "historyId").equals(str(p, "historyId"))) {
                        history.remove(h);
                        yield h.getAsJsonObject("result");
                    }
                }
                throw fail(404, "记录不存在");
            }
            default -> throw fail(404, "接口不存在");
        };
    }

    private static User signIn(String key, String nickname) {
        return signIns.computeIfAbsent(key, k -> {
            User u = new User();
            u.nickname = nickname != null ? nickname : "游客" + u.userId;
            users.put(u.token, u);
            return u;
        });
    }

    private static JsonObject record(String path, JsonObject p, User user) {
        JsonObject r = p.deepCopy();
        r.addProperty("userId", user == null ? null : user.userId);
        r.addProperty("time", System.currentTimeMillis());
        records.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(r);
        return r;
    }

    private static List<JsonObject> orders(User user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : recorded("api/vip/getVipPayParams")) if (str(o, "userId").equals(user.userId)) list.add(o);
        return list;
    }

    private static JsonObject product(String pid) {
        for (JsonElement e : data.getAsJsonObject("vip").getAsJsonArray("list")) {
            if (str(e.getAsJsonObject(), "pid").equals(pid)) return e.getAsJsonObject();
        }
        throw fail(400, "商品不存在");
    }

    /** Records an unpaid order and returns the parameters the pay SDK would be given. */
    private static JsonObject payParams(JsonObject p, User user) {
        JsonObject product = product(str(p, "pid")), params;
        String channel = str(p, "payChannel"), tid = "QC" + System.currentTimeMillis() + seq.incrementAndGet();
        if (!channel.equals("WEIXIN") && !channel.equals("ALIPAY")) throw fail(400, "不支持的支付方式");
        record("api/vip/getVipPayParams", p, user).addProperty("tid", tid);
        if (channel.equals("ALIPAY")) {
            // A real Alipay app order string is signed and carries fields such as app_id, method
            // and biz_content; this one holds only out_trade_no, total_amount and subject,
            // unsigned, with isSign false.
            params = obj("isSign", false, "params", "out_trade_no=" + tid + "&total_amount=" + str(product, "price") + "&subject=" + str(product, "title"));
        } else {
            String nonce = UUID.randomUUID().toString().replace("-", ""), now = String.valueOf(System.currentTimeMillis() / 1000);
            // WeChat Pay's app parameters normally include appid, and their sign is computed with
            // the merchant key over every parameter; here there is no appid, and the sign is
            // HashUtils over only the prepay id, nonce and timestamp.
            params = obj("prepayid", "wx" + tid, "partnerid", "qiancamera", "noncestr", nonce, "timestamp", now,
                    "package", "Sign=WXPay", "sign", HashUtils.hash("wx" + tid + nonce + now));
        }
        return obj("tid", tid, "params", params);
    }

    /** The renewal agreement: a paid user whose last auto-renewing order was not cancelled. */
    private static JsonObject agreement(User user) {
        if (user.expireTime <= System.currentTimeMillis() || user.renewalCancelled) return null;
        JsonObject found = null;
        for (JsonObject order : orders(user)) if (product(str(order, "pid")).get("isShowCycTips").getAsBoolean()) found = order;
        if (found == null) return null;
        JsonObject product = product(str(found, "pid"));
        return obj("nextDay", format("yyyy-MM-dd", user.expireTime), "balance", str(product, "price"),
                "payChannel", str(found, "payChannel").equals("ALIPAY") ? "支付宝" : "微信支付", "topText", str(product, "title") + "（自动续费中）");
    }

    private static JsonObject dealImage(JsonObject p) {
        String type = str(p, "type");
        BufferedImage in = image(str(p, "imgUrl")), out;
        switch (type) {
            case "bodySeg" -> out = cutOut(in);
            case "image_color" -> // sepia
                    out = map(in, (r, g, b, a) -> argb(a, .393 * r + .769 * g + .189 * b, .349 * r + .686 * g + .168 * b, .272 * r + .534 * g + .131 * b));
            case "image_clarity" -> // more contrast
                    out = map(in, (r, g, b, a) -> argb(a, (r - 128) * 1.4 + 128, (g - 128) * 1.4 + 128, (b - 128) * 1.4 + 128));
            case "changeToYoung", "changeToOld" -> { // brighter when young, greyer and darker with age
                double t = Math.min(1, num(p, "age", type.equals("changeToYoung") ? 10 : 60) / 100.0), k = 1.3 - t * 0.6;
                out = map(in, (r, g, b, a) -> {
                    double grey = (r + g + b) / 3.0 * t;
                    return argb(a, (r * (1 - t) + grey) * k, (g * (1 - t) + grey) * k, (b * (1 - t) + grey) * k);
                });
            }
            case "faceTwoFace" -> { // the template laid over the photo at half strength
                BufferedImage template = image(str(p, "aliTemp"));
                out = map(in, (r, g, b, a) -> argb(a, r, g, b));
                Graphics2D g = out.createGraphics();
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                g.drawImage(template, 0, 0, out.getWidth(), out.getHeight(), null);
                g.dispose();
            }
            case "facebody" -> { // posterised, the number of levels chosen by the style
                double step = 255.0 / (1 + Math.floorMod(str(p, "faceType").hashCode(), 4));
                out = map(in, (r, g, b, a) -> argb(a, Math.round(r / step) * step, Math.round(g / step) * step, Math.round(b / step) * step));
            }
            default -> throw fail(400, "不支持的处理类型：" + type);
        }
        return obj("outUrl", save(out, type));
    }

    /** A recognition result describing the image (name, size, main colour), kept in the history. */
    private static JsonObject card(JsonObject p, User user) {
        String type = str(p, "type"), imgUrl = str(p, "imgUrl");
        JsonObject scan = data.getAsJsonObject("scanTypes").getAsJsonObject(type);
        BufferedImage in = image(imgUrl);
        int avg = average(in), showType = scan.get("showType").getAsInt();
        String label = str(scan, "label"), name = fileName(imgUrl), size = in.getWidth() + "×" + in.getHeight();
        String hex = String.format("#%06X", avg), what = colourName(avg) + label;
        JsonObject card = obj("showType", showType, "innerUrl", imgUrl);
        if (showType == 2) {
            String desc = "图片 " + name + "（" + size + "）中的" + what + "，主色 " + hex + "。", page = "wiki_" + seq.incrementAndGet() + ".html";
            files.put(page, ("<html><body><h1>" + what + "</h1><p>" + desc + "</p></body></html>").getBytes(UTF_8));
            card.add("wiki", obj("name", what, "baikeUrl", base + "files/" + page, "baikeDescription", desc));
            JsonArray sims = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                sims.add(obj("skuId", Math.abs((long) Objects.hash(name, i)), "skuName", what + " 同款 " + i, "imageUrl", imgUrl,
                        "wareLabel", label, "skuPrice", String.format(Locale.ROOT, "%.2f", 9.9 * i + (avg & 0xff) / 10.0)));
            }
            card.add("sims", sims);
        } else if (showType == 0) {
            JsonArray fields = new JsonArray();
            for (JsonObject field : List.of(obj("类型", label), obj("图片", name), obj("尺寸", size), obj("主色", hex))) fields.add(field);
            card.add("cardList", fields);
        } else {
            card.addProperty("fontText", label + "\n" + name + "\n" + size + "\n" + hex);
        }
        history.add(0, obj("historyId", "h" + seq.incrementAndGet(), "imgUrl", imgUrl, "time", System.currentTimeMillis(),
                "result", card, "userId", user.userId, "type", type));
        return card;
    }

    /** The photo scaled to the spec's size on the chosen background; status 600 lists why not. */
    private static JsonObject idPhoto(JsonObject p) {
        JsonArray spec = data.getAsJsonObject("idSpecs").getAsJsonArray(str(p, "specID"));
        String colours = str(data.getAsJsonObject("idColors"), str(p, "bkColor"));
        if (spec == null || colours.isEmpty()) throw fail(400, "不支持的证件照规格或底色");
        BufferedImage in = decode(bytes(str(p, "imgUrl")));
        JsonArray errors = new JsonArray();
        if (in == null) errors.add("照片无法识别，请重新上传");
        else if (in.getWidth() < 200 || in.getHeight() < 200) errors.add("照片尺寸过小（" + in.getWidth() + "×" + in.getHeight() + "），请上传至少200×200的照片");
        else if (in.getWidth() > in.getHeight()) errors.add("请上传竖版的正面人像照片");
        if (errors.size() > 0) throw new Fail(600, "照片检测未通过", obj("errList", errors));
        int w = spec.get(0).getAsInt(), h = spec.get(1).getAsInt();
        String[] c = colours.split(",");
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.decode(c[0]), 0, h, Color.decode(c[c.length - 1])));
        g.fillRect(0, 0, w, h);
        g.drawImage(cutOut(in), 0, 0, w, h, null);
        g.dispose();
        return obj("result", save(out, "idphoto"), "bkColor", str(p, "bkColor"), "specID", str(p, "specID"), "errList", new JsonArray());
    }

    private interface Pixel {
        int apply(int r, int g, int b, int a);
    }

    private static BufferedImage map(BufferedImage in, Pixel f) {
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int c = in.getRGB(x, y);
                out.setRGB(x, y, f.apply(c >> 16 & 255, c >> 8 & 255, c & 255, c >>> 24));
            }
        }
        return out;
    }

    private static int argb(int a, double r, double g, double b) {
        return a << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    /** The person cut out: pixels close to the top-left corner's colour become transparent. */
    private static BufferedImage cutOut(BufferedImage in) {
        int bg = in.getRGB(0, 0);
        return map(in, (r, g, b, a) -> Math.abs(r - (bg >> 16 & 255)) + Math.abs(g - (bg >> 8 & 255)) + Math.abs(b - (bg & 255)) < 60
                ? 0 : argb(a, r, g, b));
    }

    private static int average(BufferedImage in) {
        long[] sum = new long[3];
        map(in, (r, g, b, a) -> {
            sum[0] += r;
            sum[1] += g;
            sum[2] += b;
            return 0;
        });
        long n = (long) in.getWidth() * in.getHeight();
        return (int) (sum[0] / n) << 16 | (int) (sum[1] / n) << 8 | (int) (sum[2] / n);
    }

    private static String colourName(int rgb) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
        if (hsb[1] < 0.2f) return hsb[2] > 0.8f ? "白色" : hsb[2] < 0.2f ? "黑色" : "灰色";
        return "红橙黄绿绿青青蓝蓝紫紫红".charAt((int) (hsb[0] * 12) % 12) + "色";
    }

    /** The bytes of a file this server serves; anything else is refused. */
    private static byte[] bytes(String url) {
        int i = url.indexOf("/files/");
        byte[] b = i < 0 ? null : files.get(url.substring(i + "/files/".length()));
        if (b == null) throw fail(400, "图片不存在，请先上传");
        return b;
    }

    private static BufferedImage image(String url) {
        BufferedImage img = decode(bytes(url));
        if (img == null) throw fail(400, "无法识别的图片");
        return img;
    }

    private static BufferedImage decode(byte[] b) {
        try {
            return ImageIO.read(new ByteArrayInputStream(b));
        } catch (IOException e) {
            return null;
        }
    }

    private static String save(BufferedImage img, String prefix) {
        String name = prefix + "_" + seq.incrementAndGet() + ".png";
        files.put(name, png(img));
        return base + "files/" + name;
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A small portrait-like picture (head and shoulders on a plain ground), its colours from the name. */
    private static BufferedImage sample(String name) {
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((h & 255) / 255f, 0.35f, 0.95f));
        g.fillRect(0, 0, 96, 128);
        g.setColor(Color.getHSBColor((h >> 8 & 255) / 255f, 0.8f, 0.5f));
        g.fillOval(30, 18, 36, 40);
        g.fillRoundRect(18, 62, 60, 80, 24, 24);
        g.dispose();
        return img;
    }

    /** A placeholder video file: an MP4 file-type box, then a free box naming what it stands for. */
    private static byte[] video(String note) {
        byte[] text = note.getBytes(UTF_8);
        // The ftyp box takes 24 bytes (size, type, major brand, minor version, two compatible
        // brands) and the free box takes 8 plus the note, hence 32 + text.length; with no moov or
        // mdat box, the file holds no playable track, unlike a real MP4 video.
        return ByteBuffer.allocate(32 + text.length).putInt(24).put("ftypisom".getBytes(UTF_8)).putInt(512)
                .put("isomiso2".getBytes(UTF_8)).putInt(8 + text.length).put("free".getBytes(UTF_8)).put(text).array();
    }

    /** A JSON object of the given keys and values (null, strings, numbers, booleans, JSON). */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonArray filter(String key, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) if (keep.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    /** The style types, each with the number of its styles. */
    private static JsonArray types() {
        JsonArray types = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("types")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            type.addProperty("imageCount", filter("styles", s -> s.get("typeId").equals(type.get("id"))).size());
            types.add(type);
        }
        return types;
    }

    /** One page (page from 1, size) of the list. */
    private static JsonArray page(JsonArray all, JsonObject p) {
        int size = num(p, "size", 10), from = (Math.max(1, num(p, "page", 1)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) out.add(all.get(i));
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key, int fallback) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : fallback;
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static String contentType(String name) {
        return switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "mp4" -> "video/mp4";
            case "html" -> "text/html; charset=UTF-8";
            default -> "application/octet-stream";
        };
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
