/*
 * Stand-in for the SDK's game server (the real one can't be had here), for tests and example runs.
 * It serves every path in NetworkAPI's URL map, on the product host and the test host alike (it
 * routes on the path only; the SDK reaches it through the JVM's http.proxyHost/http.proxyPort, so
 * requests arrive in proxy form). Answers use the envelope JsonResponseRequest parses: HTTP 200 plus
 * a ResponseCode header, JSON {code, msg, datas}; code 0 with a datas object is success, a refusal
 * is a nonzero code with its msg and no datas. State is kept in memory: users, tokens, SMS codes
 * (printed on stdout, readable through lastCode), real-name results, orders (unpaid until a test
 * calls markPaid). Run on its own: java ... GameServerStub [port] (0 or none = a free port).
 */
package com.mk.game.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServerStub {

    /** Path of the small APK the stand-in serves when an update is set without a URL. */
    public static final String APK_PATH = "/stub/update.apk";
    private static final String WECHAT_PARTNER_ID = "1900000001";
    private static final String ALIPAY_APP_ID = "2021000000000001";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    static class User {
        String uid, username, password, phone, token, source, wechatCode, realName, idCard;
        boolean verified, oldPhoneChecked;
        final Set<LocalDate> loginDays = new HashSet<>();
    }

    static class Order {
        String orderId, uid, gameOrderId, goodsName, money, payChannel, ext;
        boolean paid;
        Map<String, String> request;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /**
     * A random key made per instance, so the WeChat Pay sign built in order() matches no merchant
     * API key that WeChat holds, unlike the real server, which signs with the merchant key
     * registered with WeChat Pay.
     */
    private final String wechatKey = hex(32);
    /**
     * The pair is made fresh on every start and Alipay never receives its public key, so Alipay
     * would not accept the order string signed in order(); the real server signs with the app's
     * private key whose public half is registered with Alipay.
     */
    private final KeyPair alipayKeys;
    private HttpServer server;
    private ExecutorService executor;

    // All state below is guarded by this.
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private int nextUid = 100001;
    private int nextOrder = 1;
    private String lastOrderId;
    private boolean realNameRequired;
    private String wechatAppId = "wx0123456789abcdef";
    private String kf = "800012345";
    private int reportResult, randomOpen;
    private String updateUrl;
    private boolean updateForce;
    private List<Long> splitReport;
    private int updateVersionCode = -1;

    private GameServerStub() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        alipayKeys = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        GameServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("GameServerStub listening on 127.0.0.1:" + stub.getPort());
    }

    public static GameServerStub start(int port) throws Exception {
        GameServerStub stub = new GameServerStub();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.executor = Executors.newFixedThreadPool(4);
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- test-facing settings and queries

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Whether login answers ask users who have not passed real-name verification to do it. */
    public synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** Offers an update to apps whose version is below versionCode; a null url serves APK_PATH. */
    public synchronized void setUpdate(String url, boolean force, int versionCode) {
        updateUrl = url;
        updateForce = force;
        updateVersionCode = versionCode;
    }

    /** The values gameUser/open answers: WeChat app id (openWechatLogin) and customer-service QQ (kf). */
    public synchronized void setInitInfo(String openWechatLogin, String kf) {
        this.wechatAppId = openWechatLogin;
        this.kf = kf;
    }

    /** The values user/getReportConfig answers. */
    public synchronized void setReportConfig(int reportResult, int randomOpen) {
        this.reportResult = reportResult;
        this.randomOpen = randomOpen;
    }

    /** The split amounts (fen) that later pay/order answers ask the SDK to report one by one; null for none. */
    public synchronized void setSplitReport(List<Long> amounts) {
        splitReport = amounts;
    }

    /** Marks an order paid; false if there is no such order. */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The parameters of the pay/order request that made this order, or null. */
    public synchronized Map<String, String> orderRequest(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : new HashMap<>(order.request);
    }

    /** Events reported through user/reportEvent, as "userId:eventType". */
    public synchronized List<String> reportedEvents() {
        return new ArrayList<>(events);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] out;
            String type;
            if (APK_PATH.equals(path)) {
                out = apk();
                type = "application/vnd.android.package-archive";
            } else {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getAuthority()
                        : ex.getRequestHeaders().getFirst("Host");
                Map<String, Object> answer;
                synchronized (this) {
                    answer = route(path, p, ex.getRequestHeaders().getFirst("token"), host);
                }
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String json = gson.toJson(answer);
                log("  -> " + json);
                out = json.getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("ResponseCode", "200");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p, String token, String host) throws Exception {
        switch (path) {
            case "/portal/gameUser/open":
                return ok(map("openWechatLogin", wechatAppId, "kf", kf));
            case "/portal/gameUser/getUpdateInfo": {
                Map<String, Object> d = new LinkedHashMap<>();
                boolean update = updateVersionCode > toInt(p.get("version"));
                if (update) {
                    String url = updateUrl != null ? updateUrl : "http://" + host + APK_PATH;
                    d.put("advUpdate", map("forceUpdate", updateForce, "updateUrl", url));
                }
                d.put("result", map("result", update ? "1" : "0"));
                return ok(d);
            }
            case "/portal/user/getReportConfig":
                return ok(map("reportResult", reportResult, "randomOpen", randomOpen));
            case "/portal/user/reportEvent":
                events.add(p.get("userId") + ":" + p.get("eventType"));
                return done();
            case "/portal/user/sendSMS":
            case "/portal/user/sendCommonSMS": {
                String phone = p.get("phoneNum");
                if (!validPhone(phone)) {
                    return fail("请输入正确的手机号");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                sentCodes.put(phone, code);
                pendingCodes.put(phone, code);
                log("SMS code for " + phone + ": " + code);
                return done();
            }
            case "/portal/user/getPhoneNum": {
                String jgToken = p.get("jiGuangToken");
                return empty(jgToken) ? fail("一键登录授权失败") : ok(map("phoneNum", oneTapPhone(jgToken)));
            }
            case "/portal/user/login":
                return login(p, token);
            case "/portal/user/changePwd": {
                User u = byToken(token);
                if (u == null) {
                    return fail("登录已失效，请重新登录");
                }
                if (!(u.password == null ? "" : u.password).equals(p.get("oldPwd"))) {
                    return fail("原密码错误");
                }
                String pwd = p.get("newPwd1");
                if (!validPassword(pwd)) {
                    return fail("密码长度为5-8位");
                }
                if (!pwd.equals(p.get("newPwd2"))) {
                    return fail("两次输入的密码不一致");
                }
                u.password = pwd;
                return done();
            }
            case "/portal/user/bindPhone":
            case "/portal/user/checkOldPhone":
            case "/portal/user/checkNewPhone":
                return phoneChange(path, p, byToken(token));
            case "/portal/user/quit": {
                User u = byToken(token);
                if (u == null) {
                    return fail("登录已失效，请重新登录");
                }
                u.token = null;
                return done();
            }
            case "/portal/user/verify": {
                User u = users.get(p.get("userId"));
                if (u == null) {
                    return fail("用户不存在");
                }
                if (empty(p.get("nameCn"))) {
                    return fail("请输入真实姓名");
                }
                if (!validIdCard(p.get("idcard"))) {
                    return fail("身份证号码不正确");
                }
                u.realName = p.get("nameCn");
                u.idCard = p.get("idcard").toUpperCase();
                u.verified = true;
                return ok(map("realNameAuthResult", 1, "authTips", "实名认证成功"));
            }
            case "/portal/pay/order":
                return order(p, byToken(token));
            case "/portal/pay/query": {
                Order order = orders.get(p.get("orderId"));
                return order == null ? fail("订单不存在") : ok(map("result", order.paid ? 1 : 0));
            }
            default:
                return null;
        }
    }

    private Map<String, Object> login(Map<String, String> p, String headerToken) {
        User u;
        boolean isNew = false;
        switch (p.getOrDefault("loginType", "")) {
            case "1": {
                String phone = p.get("phoneNum");
                if (!validPhone(phone)) {
                    return fail("请输入正确的手机号");
                }
                if (!useCode(phone, p.get("captcha"))) {
                    return fail("验证码错误或已失效");
                }
                u = byPhone(phone);
                if (u == null) {
                    u = register("1");
                    u.phone = phone;
                    isNew = true;
                }
                break;
            }
            case "2": {
                String code = p.get("code");
                if (empty(code)) {
                    return fail("微信授权失败");
                }
                u = null;
                for (User each : users.values()) {
                    if (code.equals(each.wechatCode)) {
                        u = each;
                    }
                }
                if (u == null) {
                    u = register("2");
                    u.wechatCode = code;
                    isNew = true;
                }
                break;
            }
            case "3": {
                String name = p.get("username"), pwd = p.get("password");
                if (empty(name)) {
                    return fail("请输入账号");
                }
                u = null;
                for (User each : users.values()) {
                    if (name.equals(each.username)) {
                        u = each;
                    }
                }
                if (u == null) {
                    if (!validPassword(pwd)) {
                        return fail("密码长度为5-8位");
                    }
                    u = register("3");
                    u.username = name;
                    u.password = pwd;
                    isNew = true;
                } else if (!u.password.equals(pwd)) {
                    return fail("账号或密码错误");
                }
                break;
            }
            case "4":
                u = byToken(headerToken);
                if (u == null) {
                    return fail("登录已失效，请重新登录");
                }
                break;
            case "5": {
                String jgToken = p.get("jiGuangToken");
                if (empty(jgToken)) {
                    return fail("一键登录授权失败");
                }
                String phone = oneTapPhone(jgToken);
                u = byPhone(phone);
                if (u == null) {
                    u = register("5");
                    u.phone = phone;
                    isNew = true;
                }
                break;
            }
            default:
                return fail("不支持的登录方式");
        }
        u.token = hex(16);
        u.loginDays.add(LocalDate.now());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userId", u.uid);
        d.put("token", u.token);
        d.put("gameId", p.get("gameId"));
        d.put("sourceId", u.source);
        d.put("loginDay", u.loginDays.size());
        d.put("needBindPhone", u.phone == null);
        d.put("phone", u.phone);
        d.put("newUser", isNew);
        d.put("kf", kf);
        // The game's own pages for this user (the stand-in's own addresses).
        d.put("gameUrl", "http://test.api.gamesdk.example/h5/game?userId=" + u.uid);
        d.put("yuanshenUrl", "http://test.api.gamesdk.example/native/game?userId=" + u.uid);
        d.put("openH5Pay", "0");
        d.put("openRealName", realNameRequired ? 1 : 0);
        d.put("realNameAuthResult", u.verified ? 1 : 0);
        d.put("authTips", realNameRequired && !u.verified ? "根据国家规定，游戏用户需要进行实名认证" : "");
        d.put("discount", 0);
        return ok(d);
    }

    private Map<String, Object> phoneChange(String path, Map<String, String> p, User u) {
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        String phone = p.get("phoneNum");
        if (!validPhone(phone)) {
            return fail("请输入正确的手机号");
        }
        boolean old = path.endsWith("checkOldPhone");
        if (old && !phone.equals(u.phone)) {
            return fail("手机号与绑定的手机号不一致");
        }
        if (path.endsWith("bindPhone") && u.phone != null) {
            return fail("该账号已绑定手机号");
        }
        if (path.endsWith("checkNewPhone") && u.phone != null && !u.oldPhoneChecked) {
            return fail("请先验证原手机号");
        }
        if (!old && byPhone(phone) != null) {
            return fail("该手机号已被绑定");
        }
        if (!useCode(phone, p.get("captcha"))) {
            return fail("验证码错误或已失效");
        }
        u.oldPhoneChecked = old;
        if (!old) {
            u.phone = phone;
        }
        return done();
    }

    private Map<String, Object> order(Map<String, String> p, User u) throws Exception {
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        double money;
        try {
            money = Double.parseDouble(p.get("money"));
        } catch (Exception e) {
            money = 0;
        }
        if (money <= 0) {
            return fail("支付金额不正确");
        }
        String channel = p.getOrDefault("payChannel", "");
        if (!channel.equals("1") && !channel.equals("2")) {
            return fail("不支持的支付方式");
        }
        Order o = new Order();
        o.orderId = String.format("MK%d%04d", System.currentTimeMillis(), nextOrder++);
        o.uid = u.uid;
        o.gameOrderId = p.get("gameOrderId");
        o.goodsName = p.get("goodsName");
        o.money = p.get("money");
        o.payChannel = channel;
        o.ext = p.get("ext");
        o.request = new HashMap<>(p);
        orders.put(o.orderId, o);
        lastOrderId = o.orderId;
        log("order " + o.orderId + " user " + u.uid + " money " + o.money + " channel " + channel);

        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orderId", o.orderId);
        d.put("payChannel", Integer.parseInt(channel));
        d.put("reportMoney", (int) Math.round(money));
        d.put("splitReport", splitReport == null ? 0 : 1);
        d.put("reportMoneyList", splitReport == null ? new ArrayList<Long>() : splitReport);
        if (channel.equals("1")) {
            Map<String, String> pay = new TreeMap<>();
            pay.put("appid", wechatAppId);
            pay.put("noncestr", hex(16));
            pay.put("package", "Sign=WXPay");
            pay.put("partnerid", WECHAT_PARTNER_ID);
            // WeChat Pay issues real prepay ids through its unified-order API; this one is only
            // "wx" plus the local order id, which WeChat has not issued.
            pay.put("prepayid", "wx" + o.orderId);
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : pay.entrySet()) {
                s.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest((s + "key=" + wechatKey).getBytes(StandardCharsets.UTF_8));
            pay.put("sign", toHex(md5).toUpperCase());
            d.put("pay", pay);
        } else {
            Map<String, String> a = new TreeMap<>();
            a.put("app_id", ALIPAY_APP_ID);
            a.put("biz_content", gson.toJson(map("out_trade_no", o.orderId, "total_amount", String.format(Locale.ROOT, "%.2f", money),
                    "subject", o.goodsName, "product_code", "QUICK_MSECURITY_PAY")));
            a.put("charset", "utf-8");
            a.put("method", "alipay.trade.app.pay");
            a.put("sign_type", "RSA2");
            a.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            a.put("version", "1.0");
            StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
            for (Map.Entry<String, String> e : a.entrySet()) {
                String sep = plain.length() == 0 ? "" : "&";
                plain.append(sep).append(e.getKey()).append('=').append(e.getValue());
                encoded.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(alipayKeys.getPrivate());
            rsa.update(plain.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(rsa.sign());
            d.put("pay", encoded + "&sign=" + URLEncoder.encode(sign, "UTF-8"));
        }
        return ok(d);
    }

    // ---------------------------------------------------------------- state helpers

    private User register(String source) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.source = source;
        users.put(u.uid, u);
        log("registered user " + u.uid + " (login type " + source + ")");
        return u;
    }

    private User byToken(String token) {
        for (User u : users.values()) {
            if (!empty(token) && token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** A pending code is used up by the first request that presents it. */
    private boolean useCode(String phone, String code) {
        if (empty(code) || !code.equals(pendingCodes.get(phone))) {
            return false;
        }
        pendingCodes.remove(phone);
        return true;
    }

    /** The phone number a one-tap token stands for; the same token always gives the same number. */
    private static String oneTapPhone(String token) {
        // The real server gets the SIM's number from the carrier, while here the number comes from
        // the token's hash. The hash is masked to non-negative, taken mod 100000000 and
        // zero-padded to 8 digits after "170". That gives 11 digits starting with 1, which
        // validPhone accepts. Since each OneTapService token is fresh, a new token almost always
        // gives a new phone, so login type 5 makes a new user.
        return "170" + String.format("%08d", (token.hashCode() & 0x7fffffff) % 100000000);
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean validPassword(String pwd) {
        return pwd != null && pwd.length() >= 5 && pwd.length() <= 8;
    }

    /** 18-character Chinese ID number whose last character is the ISO 7064 mod 11-2 check. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---------------------------------------------------------------- envelope and plumbing

    private static Map<String, Object> ok(Map<String, ?> datas) {
        return map("code", 0, "msg", "请求成功", "datas", datas);
    }

    /** Success for requests whose answer carries no data (CommonResponse, DynamicCaptchaResponse). */
    private static Map<String, Object> done() {
        return ok(map("result", map("result", "1")));
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 1, "msg", msg);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\r\nCreated-By: GameServerStub\r\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void log(String line) {
        System.out.println("[GameServerStub] " + line);
        System.out.flush();
    }
}
