/*
 * Stand-in for the delivery app's backend (the product's own server cannot be had), written from the
 * app's calls: the requests its screens build and the fields their onSuccesOperation reads.
 * JDK HttpServer on 127.0.0.1, state in memory, loaded from a seed file (stubs/server/seed.json).
 * Every call is a POST (form or multipart) with API=<api name>, TOKEN, CLIENT_API, CLIENT_OS, CITY_ID
 * and data=<JSON>; the answer is {"error":"0","message":"success","data":{...}}, all values strings.
 * Runs in-process (start/url/stop) or on its own: main(seed path, port).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

public class StandInServer {

    private static final int PAGE_SIZE = 10;
    /** APIs answered without a token. */
    private static final List<String> OPEN = Arrays.asList(
            "staff/login", "staff/signup", "staff/forgot", "magic/sendsms", "data/bank");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Random random = new Random();
    private final Seed state;
    private final Map<String, Staff> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Datelines answered by staff/order/tixing -> the last order sequence number at that moment. */
    private final Map<String, Long> tixingMarks = new HashMap<>();
    private long seq;
    private double[] lastLocation;
    private HttpServer server;

    // ---- seed model (field names as in seed.json) ----

    static class Seed {
        List<Staff> staff = new ArrayList<>();
        List<String> banks = new ArrayList<>();
        List<Shop> shops = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
    }

    static class Staff {
        String staff_id, city_id, city_name, name, mobile, passwd, face;
        String account_type = "", account_name = "", account_number = "";
        /** "0" not passed yet, "1" passed, "2" refused; with verify_submitted telling the two "0" cases apart. */
        String verify_name = "0";
        boolean verify_submitted;
        String lat = "", lng = "";
        List<Msg> messages = new ArrayList<>();
        List<MoneyLog> money_log = new ArrayList<>();
        List<Tixian> tixian = new ArrayList<>();
        transient String id_name, id_number;
        transient byte[] id_photo;
    }

    static class Shop {
        String shop_id, title, addr, phone, logo, lat, lng;
    }

    static class Product {
        String product_id, product_name, product_number, product_price;
    }

    static class Order {
        String order_id, uid = "0", shop_id, staff_id = "0", pei_type, order_status;
        String online_pay = "1", pay_status = "1", pay_code = "wxpay";
        String contact, mobile, addr, house = "", lat, lng, note = "", pei_time = "0";
        String pei_amount, freight = "0", package_price = "0", first_youhui = "0", hongbao = "0";
        /** "1" when the customer urged the order. */
        String cui = "0";
        double days_ago, minutes_ago;
        List<Product> products = new ArrayList<>();
        transient long dateline, endtime, seq;
    }

    static class Msg {
        String msg_id, title, content, is_read = "0";
        double days_ago, minutes_ago;
        transient long dateline;
    }

    static class MoneyLog {
        String log_id, money, intro;
        double days_ago, minutes_ago;
        transient long dateline;
    }

    static class Tixian {
        String tixian_id, money, account_info, status = "0", reason = "";
        double days_ago, minutes_ago;
        transient long dateline, updatetime;
    }

    // ---- start / stop and the accessors tests read ----

    private StandInServer(Seed seed) {
        this.state = seed;
    }

    /** Starts on a free loopback port with the given seed file. */
    public static StandInServer start(Path seed) throws IOException {
        return start(seed, 0);
    }

    private static StandInServer start(Path seedFile, int port) throws IOException {
        Seed seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        StandInServer s = new StandInServer(seed);
        s.load();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a grab-able order of pei_type "1" or "2" at the first shop, placed now; returns its order_id. */
    public synchronized String addOrder(String peiType) {
        Order o = new Order();
        o.order_id = String.valueOf(nextId(state.orders, x -> x.order_id));
        o.uid = "900";
        o.shop_id = state.shops.get(0).shop_id;
        o.pei_type = peiType;
        o.order_status = "1".equals(peiType) ? "1" : "0";
        o.contact = "新顾客";
        o.mobile = "13900009999";
        o.addr = "东城区王府井大街100号";
        o.house = "3单元501";
        o.lat = "39.9105";
        o.lng = "116.4102";
        o.note = "请尽快送达";
        o.pei_amount = "6.00";
        o.freight = "4.00";
        o.package_price = "1.00";
        Product p = new Product();
        p.product_id = "1";
        p.product_name = "黄焖鸡米饭";
        p.product_number = "1";
        p.product_price = "22.00";
        o.products.add(p);
        o.dateline = now();
        o.seq = ++seq;
        state.orders.add(o);
        return o.order_id;
    }

    /** The last code magic/sendsms sent to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Balance of the seed's first staff account. */
    public synchronized String balance() {
        return money(balanceOf(state.staff.get(0)));
    }

    public synchronized String orderStatus(String orderId) {
        Order o = order(orderId);
        return o == null ? null : o.order_status;
    }

    public synchronized String orderStaff(String orderId) {
        Order o = order(orderId);
        return o == null ? null : o.staff_id;
    }

    /** The last position uploaded by staff/location as {lat, lng}, or null. */
    public synchronized double[] lastLocation() {
        return lastLocation;
    }

    /** Identity data kept by staff/verify for the seed's first staff account: id_name, id_number. */
    public synchronized String[] verifyData() {
        Staff s = state.staff.get(0);
        return new String[]{s.id_name, s.id_number};
    }

    public synchronized byte[] verifyPhoto() {
        return state.staff.get(0).id_photo;
    }

    /** Bank account kept by staff/account for the seed's first staff account: type, name, number. */
    public synchronized String[] account() {
        Staff s = state.staff.get(0);
        return new String[]{s.account_type, s.account_name, s.account_number};
    }

    /** The administrator's decision on the first staff account's identity: "1" passed, "2" refused. */
    public synchronized void setVerifyName(String verifyName) {
        state.staff.get(0).verify_name = verifyName;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StandInServer s = start(seed, port);
        System.out.println("stand-in backend at " + s.url());
        // Runs until the process is stopped (Ctrl-C).
        Thread.currentThread().join();
    }

    // ---- seed loading ----

    private void load() {
        long now = now();
        for (Order o : state.orders) {
            o.dateline = ago(now, o.days_ago, o.minutes_ago);
            o.seq = ++seq;
            if ("8".equals(o.order_status)) {
                o.endtime = Math.min(o.dateline + 1800, now);
            }
        }
        for (Staff s : state.staff) {
            for (Msg m : s.messages) {
                m.dateline = ago(now, m.days_ago, m.minutes_ago);
            }
            for (MoneyLog l : s.money_log) {
                l.dateline = ago(now, l.days_ago, l.minutes_ago);
            }
            for (Tixian t : s.tixian) {
                t.dateline = ago(now, t.days_ago, t.minutes_ago);
                t.updatetime = "0".equals(t.status) ? t.dateline : Math.min(t.dateline + 86400, now);
            }
            // Delivered orders of the seed are credited in the money log like staff/order/delivered does.
            for (Order o : state.orders) {
                if ("8".equals(o.order_status) && s.staff_id.equals(o.staff_id)) {
                    addMoneyLog(s, o.pei_amount, "订单配送费(订单号:" + o.order_id + ")", o.endtime);
                }
            }
        }
    }

    private static long ago(long now, double days, double minutes) {
        return now - (long) (days * 86400 + minutes * 60);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, fields, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        Map<String, Object> answer;
        try {
            answer = answer(fields, files);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("1", "服务器错误");
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so positions in the text are positions in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headerParam(head, "filename") != null) {
                files.put(name, bytes);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String head, String param) {
        String key = " " + param + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + param + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        return head.substring(start, head.indexOf('"', start));
    }

    private Map<String, Object> answer(Map<String, String> fields, Map<String, byte[]> files) {
        String api = fields.getOrDefault("API", "");
        JsonObject data = new JsonObject();
        String raw = fields.get("data");
        if (raw != null && !raw.isEmpty()) {
            data = JsonParser.parseString(raw).getAsJsonObject();
        }
        Staff me = null;
        if (!OPEN.contains(api)) {
            me = tokens.get(fields.get("TOKEN"));
            if (me == null) {
                return error("101", "登录已失效，请重新登录");
            }
        }
        switch (api) {
            case "staff/login":
                return login(data);
            case "staff/signup":
                return signup(data);
            case "staff/forgot":
                return forgot(data);
            case "magic/sendsms":
                return sendsms(data);
            case "data/bank":
                return bank();
            case "staff/info":
                return ok(info(me));
            case "staff/account":
                return account(me, data);
            case "staff/updatemobile":
                return updatemobile(me, data);
            case "staff/verify":
                return verify(me, data, files);
            case "staff/msg":
                return msg(me, data);
            case "staff/msg/read":
                return msgRead(me, data);
            case "staff/money/log":
                return moneyLog(me, data);
            case "staff/money/tixian":
                return tixian(me, data);
            case "staff/money/txlog":
                return txlog(me, data);
            case "staff/order":
                return orders(me, data);
            case "staff/order/detail":
                return detail(data);
            case "staff/order/qiang":
                return qiang(me, data);
            case "staff/order/pei":
                return pei(me, data);
            case "staff/order/delivered":
                return delivered(me, data);
            case "staff/order/tixing":
                return tixing(me, data);
            case "staff/location":
                return location(me, data);
            case "staff/tongji/order":
                return tongji(me, false);
            case "staff/tongji/money":
                return tongji(me, true);
            default:
                return error("1", "接口不存在");
        }
    }

    // ---- account APIs ----

    private Map<String, Object> login(JsonObject data) {
        Staff s = staffByMobile(str(data, "mobile"));
        if (s == null || !s.passwd.equals(str(data, "passwd"))) {
            return error("1", "手机号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s);
        Map<String, Object> d = info(s);
        d.put("token", token);
        return ok(d);
    }

    private Map<String, Object> signup(JsonObject data) {
        String mobile = str(data, "mobile");
        if (!codeMatches(mobile, str(data, "sms_code"))) {
            return error("1", "验证码不正确");
        }
        if (staffByMobile(mobile) != null) {
            return error("1", "该手机号已注册");
        }
        Staff s = new Staff();
        s.staff_id = String.valueOf(nextId(state.staff, x -> x.staff_id));
        s.name = str(data, "name");
        s.mobile = mobile;
        s.passwd = str(data, "passwd");
        Staff first = state.staff.get(0);
        s.city_id = first.city_id;
        s.city_name = first.city_name;
        s.face = "";
        state.staff.add(s);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> forgot(JsonObject data) {
        String mobile = str(data, "mobile");
        Staff s = staffByMobile(mobile);
        if (s == null) {
            return error("1", "该手机号未注册");
        }
        if (!codeMatches(mobile, str(data, "sms_code"))) {
            return error("1", "验证码不正确");
        }
        s.passwd = str(data, "new_passwd");
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> sendsms(JsonObject data) {
        String mobile = str(data, "mobile");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[stand-in backend] 短信验证码 " + mobile + ": " + code);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> bank() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("bank_list", state.banks);
        return ok(d);
    }

    private Map<String, Object> info(Staff s) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("staff_id", s.staff_id);
        d.put("city_id", s.city_id);
        d.put("city_name", s.city_name);
        d.put("name", s.name);
        d.put("mobile", s.mobile);
        d.put("face", s.face);
        d.put("money", money(balanceOf(s)));
        d.put("account_type", s.account_type);
        d.put("account_name", s.account_name);
        d.put("account_number", s.account_number);
        d.put("verify_name", s.verify_name);
        d.put("verify_status", verifyStatus(s));
        d.put("lat", s.lat);
        d.put("lng", s.lng);
        d.put("msg_new_count", String.valueOf(s.messages.stream().filter(m -> "0".equals(m.is_read)).count()));
        d.put("order_jie_count", String.valueOf(count(this::grabable)));
        d.put("order_pei_count", String.valueOf(count(o -> isMine(s, o) && inDelivery(o))));
        d.put("order_end_count", String.valueOf(count(o -> isMine(s, o) && "8".equals(o.order_status))));
        return d;
    }

    private static String verifyStatus(Staff s) {
        switch (s.verify_name) {
            case "1":
                return "身份认证已通过";
            case "2":
                return "身份认证未通过";
            default:
                return s.verify_submitted ? "已提交认证资料等待管理员审核" : "您还未提交身份认证资料";
        }
    }

    private Map<String, Object> account(Staff me, JsonObject data) {
        me.account_type = str(data, "account_type");
        me.account_name = str(data, "account_name");
        me.account_number = str(data, "account_number");
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> updatemobile(Staff me, JsonObject data) {
        String mobile = str(data, "new_mobile");
        if (!me.passwd.equals(str(data, "passwd"))) {
            return error("1", "密码不正确");
        }
        if (!codeMatches(mobile, str(data, "sms_code"))) {
            return error("1", "验证码不正确");
        }
        Staff other = staffByMobile(mobile);
        if (other != null && other != me) {
            return error("1", "该手机号已被使用");
        }
        me.mobile = mobile;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mobile", mobile);
        return ok(d);
    }

    private Map<String, Object> verify(Staff me, JsonObject data, Map<String, byte[]> files) {
        me.id_name = str(data, "id_name");
        me.id_number = str(data, "id_number");
        me.id_photo = files.get("id_photo");
        me.verify_name = "0";
        me.verify_submitted = true;
        return ok(new LinkedHashMap<>());
    }

    // ---- messages and money ----

    private Map<String, Object> msg(Staff me, JsonObject data) {
        String isRead = str(data, "is_read");
        List<Msg> list = new ArrayList<>();
        for (Msg m : newestFirst(me.messages, m -> m.dateline)) {
            if (!"0".equals(isRead) && !"1".equals(isRead) || isRead.equals(m.is_read)) {
                list.add(m);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Msg m : page(list, data)) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("msg_id", m.msg_id);
            i.put("title", m.title);
            i.put("content", m.content);
            i.put("is_read", m.is_read);
            i.put("dateline", String.valueOf(m.dateline));
            items.add(i);
        }
        return ok(items(items));
    }

    private Map<String, Object> msgRead(Staff me, JsonObject data) {
        List<String> ids = Arrays.asList(str(data, "msg_ids").split(","));
        for (Msg m : me.messages) {
            if (ids.contains(m.msg_id)) {
                m.is_read = "1";
            }
        }
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> moneyLog(Staff me, JsonObject data) {
        List<Object> items = new ArrayList<>();
        for (MoneyLog l : page(newestFirst(me.money_log, l -> l.dateline), data)) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("log_id", l.log_id);
            i.put("money", l.money);
            i.put("intro", l.intro);
            i.put("dateline", String.valueOf(l.dateline));
            items.add(i);
        }
        Map<String, Object> d = items(items);
        d.put("money", money(balanceOf(me)));
        return ok(d);
    }

    private Map<String, Object> tixian(Staff me, JsonObject data) {
        if (!me.passwd.equals(str(data, "passwd"))) {
            return error("1", "支付密码不正确");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(data, "money"));
        } catch (NumberFormatException e) {
            return error("1", "提现金额不正确");
        }
        if (amount.signum() <= 0) {
            return error("1", "提现金额不正确");
        }
        if (amount.compareTo(balanceOf(me)) > 0) {
            return error("1", "可提现金额不足");
        }
        if (me.account_number.isEmpty()) {
            return error("1", "请先设置提现账户");
        }
        long now = now();
        Tixian t = new Tixian();
        t.tixian_id = String.valueOf(nextId(me.tixian, x -> x.tixian_id));
        t.money = money(amount);
        t.account_info = me.account_type + " " + me.account_name + " " + me.account_number;
        t.status = "0";
        t.dateline = now;
        t.updatetime = now;
        me.tixian.add(t);
        addMoneyLog(me, "-" + money(amount), "申请提现", now);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> txlog(Staff me, JsonObject data) {
        List<Object> items = new ArrayList<>();
        for (Tixian t : page(newestFirst(me.tixian, t -> t.dateline), data)) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("tixian_id", t.tixian_id);
            i.put("money", t.money);
            i.put("account_info", t.account_info);
            i.put("status", t.status);
            i.put("reason", t.reason);
            i.put("dateline", String.valueOf(t.dateline));
            i.put("updatetime", String.valueOf(t.updatetime));
            items.add(i);
        }
        Map<String, Object> d = items(items);
        d.put("money", money(balanceOf(me)));
        return ok(d);
    }

    private void addMoneyLog(Staff s, String amount, String intro, long dateline) {
        MoneyLog l = new MoneyLog();
        l.log_id = String.valueOf(nextId(s.money_log, x -> x.log_id));
        l.money = amount;
        l.intro = intro;
        l.dateline = dateline;
        s.money_log.add(l);
    }

    /** The balance is the sum of the money log: delivery fees in, withdrawals out. */
    private static BigDecimal balanceOf(Staff s) {
        BigDecimal sum = BigDecimal.ZERO;
        for (MoneyLog l : s.money_log) {
            sum = sum.add(new BigDecimal(l.money));
        }
        return sum;
    }

    // ---- orders ----

    /** The app's own condition for an order that can be grabbed (OrderDetailsActivity, ToCompleteFragment). */
    private boolean grabable(Order o) {
        return "1".equals(o.pei_type) && ("1".equals(o.order_status) || "2".equals(o.order_status)) && "0".equals(o.staff_id)
                || "2".equals(o.pei_type) && "0".equals(o.order_status) && "1".equals(o.online_pay)
                && ("1".equals(o.pay_status) || "0".equals(o.pay_status)) && "0".equals(o.staff_id)
                || "2".equals(o.pei_type) && "0".equals(o.order_status) && "0".equals(o.online_pay) && "0".equals(o.staff_id);
    }

    private static boolean isMine(Staff me, Order o) {
        return me.staff_id.equals(o.staff_id);
    }

    private static boolean inDelivery(Order o) {
        return "1".equals(o.order_status) || "2".equals(o.order_status) || "3".equals(o.order_status);
    }

    private Map<String, Object> orders(Staff me, JsonObject data) {
        String status = str(data, "status");
        List<Order> list;
        if ("1".equals(status)) {
            list = newestFirst(filter(this::grabable), o -> o.dateline);
        } else if ("2".equals(status)) {
            list = newestFirst(filter(o -> isMine(me, o) && inDelivery(o)), o -> o.dateline);
        } else {
            list = newestFirst(filter(o -> isMine(me, o) && "8".equals(o.order_status)), o -> o.endtime);
        }
        List<Object> items = new ArrayList<>();
        for (Order o : page(list, data)) {
            items.add(orderMap(o));
        }
        return ok(items(items));
    }

    private Map<String, Object> detail(JsonObject data) {
        Order o = order(str(data, "order_id"));
        if (o == null) {
            return error("1", "订单不存在");
        }
        Map<String, Object> order = orderMap(o);
        List<Object> products = new ArrayList<>();
        int pid = 0;
        for (Product p : o.products) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pid", String.valueOf(++pid));
            m.put("order_id", o.order_id);
            m.put("product_id", p.product_id);
            m.put("product_name", p.product_name);
            m.put("product_number", p.product_number);
            m.put("product_price", p.product_price);
            m.put("package_price", "0.00");
            m.put("amount", money(new BigDecimal(p.product_price).multiply(new BigDecimal(p.product_number))));
            products.add(m);
        }
        order.put("products", products);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order", order);
        return ok(d);
    }

    private Map<String, Object> qiang(Staff me, JsonObject data) {
        Order o = order(str(data, "order_id"));
        if (o == null) {
            return error("1", "订单不存在");
        }
        if (!grabable(o)) {
            return error("1", "该订单已被抢或不能接单");
        }
        o.staff_id = me.staff_id;
        o.order_status = "2";
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> pei(Staff me, JsonObject data) {
        Order o = order(str(data, "order_id"));
        if (o == null) {
            return error("1", "订单不存在");
        }
        if (!isMine(me, o) || !("1".equals(o.order_status) || "2".equals(o.order_status))) {
            return error("1", "订单状态不正确，不能开始配送");
        }
        o.order_status = "3";
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> delivered(Staff me, JsonObject data) {
        Order o = order(str(data, "order_id"));
        if (o == null) {
            return error("1", "订单不存在");
        }
        if (!isMine(me, o) || !"3".equals(o.order_status)) {
            return error("1", "订单状态不正确，不能完成配送");
        }
        o.order_status = "8";
        o.endtime = now();
        addMoneyLog(me, o.pei_amount, "订单配送费(订单号:" + o.order_id + ")", o.endtime);
        return ok(new LinkedHashMap<>());
    }

    private Map<String, Object> tixing(Staff me, JsonObject data) {
        String dateline = str(data, "dateline");
        Long mark = tixingMarks.get(dateline);
        long since = dateline.matches("\\d+") ? Long.parseLong(dateline) : 0;
        // After a dateline this server answered, "newer" means added after that answer, even within the same second.
        long newOrders = count(o -> grabable(o) && (mark != null ? o.seq > mark : o.dateline > since));
        long cuiOrders = count(o -> isMine(me, o) && inDelivery(o) && "1".equals(o.cui));
        String next = String.valueOf(now());
        tixingMarks.put(next, seq);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("new_order", String.valueOf(newOrders));
        d.put("cui_order", String.valueOf(cuiOrders));
        d.put("dateline", next);
        return ok(d);
    }

    private Map<String, Object> location(Staff me, JsonObject data) {
        me.lat = str(data, "lat");
        me.lng = str(data, "lng");
        lastLocation = new double[]{Double.parseDouble(me.lat), Double.parseDouble(me.lng)};
        return ok(new LinkedHashMap<>());
    }

    /** Last 30 days of delivered orders, oldest first, plus today / 7 days / 30 days / all figures. */
    private Map<String, Object> tongji(Staff me, boolean money) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = Instant.ofEpochSecond(now()).atZone(zone).toLocalDate();
        int[] counts = new int[30];
        BigDecimal[] sums = new BigDecimal[30];
        Arrays.fill(sums, BigDecimal.ZERO);
        int total = 0;
        BigDecimal totalMoney = BigDecimal.ZERO;
        for (Order o : filter(o -> isMine(me, o) && "8".equals(o.order_status))) {
            BigDecimal fee = new BigDecimal(o.pei_amount);
            total++;
            totalMoney = totalMoney.add(fee);
            LocalDate day = Instant.ofEpochSecond(o.endtime).atZone(zone).toLocalDate();
            long back = today.toEpochDay() - day.toEpochDay();
            if (back >= 0 && back < 30) {
                counts[29 - (int) back]++;
                sums[29 - (int) back] = sums[29 - (int) back].add(fee);
            }
        }
        List<Object> items = new ArrayList<>();
        int week = 0, month = 0;
        BigDecimal weekMoney = BigDecimal.ZERO, monthMoney = BigDecimal.ZERO;
        for (int i = 0; i < 30; i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("date", today.minusDays(29 - i).toString());
            if (money) {
                item.put("money", money(sums[i]));
            } else {
                item.put("count", String.valueOf(counts[i]));
            }
            items.add(item);
            month += counts[i];
            monthMoney = monthMoney.add(sums[i]);
            if (i >= 23) {
                week += counts[i];
                weekMoney = weekMoney.add(sums[i]);
            }
        }
        Map<String, Object> d = items(items);
        if (money) {
            d.put("today_money", money(sums[29]));
            d.put("week_money", money(weekMoney));
            d.put("month_money", money(monthMoney));
            d.put("total_money", money(totalMoney));
        } else {
            d.put("today_count", String.valueOf(counts[29]));
            d.put("week_count", String.valueOf(week));
            d.put("month_count", String.valueOf(month));
            d.put("total_count", String.valueOf(total));
        }
        return ok(d);
    }

    private Map<String, Object> orderMap(Order o) {
        BigDecimal productPrice = BigDecimal.ZERO;
        int productNumber = 0;
        for (Product p : o.products) {
            productPrice = productPrice.add(new BigDecimal(p.product_price).multiply(new BigDecimal(p.product_number)));
            productNumber += Integer.parseInt(p.product_number);
        }
        BigDecimal amount = productPrice.add(new BigDecimal(o.package_price)).add(new BigDecimal(o.freight));
        BigDecimal paid = amount.subtract(new BigDecimal(o.hongbao)).subtract(new BigDecimal(o.first_youhui));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_id", o.order_id);
        m.put("city_id", state.staff.get(0).city_id);
        m.put("uid", o.uid);
        m.put("shop_id", o.shop_id);
        m.put("staff_id", o.staff_id);
        m.put("pei_type", o.pei_type);
        m.put("order_status", o.order_status);
        m.put("order_status_label", statusLabel(o.order_status));
        m.put("online_pay", o.online_pay);
        m.put("pay_status", o.pay_status);
        m.put("pay_code", o.pay_code);
        m.put("pay_time", "1".equals(o.pay_status) ? String.valueOf(o.dateline) : "0");
        m.put("contact", o.contact);
        m.put("mobile", o.mobile);
        m.put("addr", o.addr);
        m.put("house", o.house);
        m.put("lat", o.lat);
        m.put("lng", o.lng);
        m.put("note", o.note);
        m.put("dateline", String.valueOf(o.dateline));
        m.put("pei_time", o.pei_time);
        m.put("pei_amount", o.pei_amount);
        m.put("freight", o.freight);
        m.put("package_price", o.package_price);
        m.put("first_youhui", o.first_youhui);
        m.put("hongbao", o.hongbao);
        m.put("hongbao_id", "0");
        m.put("order_youyi", "0");
        m.put("product_price", money(productPrice));
        m.put("product_number", String.valueOf(productNumber));
        m.put("amount", money(amount));
        m.put("total_money", money(amount));
        m.put("money", money(paid));
        m.put("shop", shopMap(shop(o.shop_id)));
        return m;
    }

    private static String statusLabel(String status) {
        switch (status) {
            case "0":
                return "待接单";
            case "1":
                return "商家已接单";
            case "2":
                return "配送员已接单";
            case "3":
                return "配送中";
            case "8":
                return "已完成";
            default:
                return "已取消";
        }
    }

    private static Map<String, Object> shopMap(Shop s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shop_id", s.shop_id);
        m.put("title", s.title);
        m.put("addr", s.addr);
        m.put("phone", s.phone);
        m.put("logo", s.logo);
        m.put("lat", s.lat);
        m.put("lng", s.lng);
        return m;
    }

    // ---- helpers ----

    private Order order(String id) {
        for (Order o : state.orders) {
            if (o.order_id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private Shop shop(String id) {
        for (Shop s : state.shops) {
            if (s.shop_id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private Staff staffByMobile(String mobile) {
        for (Staff s : state.staff) {
            if (s.mobile.equals(mobile)) {
                return s;
            }
        }
        return null;
    }

    private boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    private List<Order> filter(Predicate<Order> p) {
        List<Order> list = new ArrayList<>();
        for (Order o : state.orders) {
            if (p.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    private long count(Predicate<Order> p) {
        return filter(p).size();
    }

    /** Newest first; of equal times the one added last comes first. */
    private static <T> List<T> newestFirst(List<T> list, ToLongFunction<T> time) {
        List<T> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparingLong(time));
        Collections.reverse(copy);
        return copy;
    }

    private static <T> List<T> page(List<T> list, JsonObject data) {
        String p = str(data, "page");
        int page = p.matches("\\d+") ? Math.max(1, Integer.parseInt(p)) : 1;
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private static <T> long nextId(List<T> list, java.util.function.Function<T, String> id) {
        long max = 0;
        for (T t : list) {
            max = Math.max(max, Long.parseLong(id.apply(t)));
        }
        return max + 1;
    }

    private static String str(JsonObject data, String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Map<String, Object> items(List<Object> items) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("items", items);
        return d;
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", "0");
        m.put("message", "success");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", code);
        m.put("message", message);
        m.put("data", new LinkedHashMap<>());
        return m;
    }
}
