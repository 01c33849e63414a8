// Replaces the app's server for development and tests: answers every call the app makes under
// /appserver/ from the houses, meters and accounts in data.json, and keeps all state in memory.
// SMS codes are "sent" by printing "SMS <mobile>: <code>" to standard output.
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    static final String BASE = "/appserver/";
    static final String[] ITEM_NAMES = {"", "电费", "自来水费", "热水费", "中水费", "直饮水费", "燃气费", "供热费", "制冷费", "物业费"};
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static class Org { public String orgNo, orgDesc, telephone, logo; public int paysource; }
    public static class Meter {
        public String itemType, meterType, rtuId, mpId, price, priceDesc, quantity, lastCtrl = "";
        public BigDecimal remain;
        transient House house;
    }
    public static class House {
        public String id, gloResno, key, consDesc, orgNo, lineDesc, address, houseArea;
        public int payFlag, elecFeeOwnerFlag, heatPayFlag, coolPayFlag, oweFlag;
        public List<Meter> meters;
    }
    /** daily: one usage value a day, the last one being today's. */
    public static class SpecMeter { public String meterName; public int rtuId, mpId; public double base; public double[] daily; }
    public static class Special { public String elecNo, pwd, name; public BigDecimal remain; public List<SpecMeter> meters; }
    public static class User {
        public String userId, mobile, password;
        public List<String> houses = new ArrayList<>(), specials = new ArrayList<>();
    }
    public static class Code { public String code; public long expires; }
    public static class Order {
        public String wasteno, userId, gloResno, paySerialnumber;
        public long allMoney;
        public JsonArray items;
        public boolean paid;
    }
    public static class Record { public String wasteno, meterType, payMoney, date; }
    public static class Message { public String createYmd, createHms, content; }
    static class Data {
        List<Org> orgs; List<House> houses; List<Special> specials; List<User> users;
        JsonObject pay, version;
    }
    static class Refused extends RuntimeException {
        final int status;
        Refused(int status, String error) { super(error); this.status = status; }
    }

    public final Map<String, Org> orgs = new HashMap<>();
    public final Map<String, House> houses = new LinkedHashMap<>();      // by gloResno
    public final Map<String, Special> specials = new LinkedHashMap<>();  // by elecNo
    public final Map<String, User> users = new LinkedHashMap<>();        // by userId
    public final Map<String, String> tokens = new HashMap<>();           // token -> userId
    public final Map<String, Code> smsCodes = new HashMap<>();           // purpose:mobile -> code
    public final Map<String, String> latestCodes = new HashMap<>();      // mobile -> last code sent
    public final Set<String> cancelVerified = new HashSet<>();           // mobiles
    public final Map<String, Order> orders = new LinkedHashMap<>();      // by wasteno
    public final Map<String, List<Record>> payRecords = new HashMap<>(); // by userId, newest first
    public final Map<String, List<Message>> messages = new HashMap<>();  // by userId, newest first
    public long codeLifeMillis = 5 * 60 * 1000;
    final JsonObject pay, version;
    final LocalDate today = LocalDate.now();
    final SecureRandom random = new SecureRandom();
    int seq = 200000;
    HttpServer http;

    AppServer(Path dataFile) throws IOException {
        Data d;
        try (Reader r = Files.newBufferedReader(dataFile, UTF_8)) { d = GSON.fromJson(r, Data.class); }
        for (Org o : d.orgs) orgs.put(o.orgNo, o);
        for (House h : d.houses) {
            houses.put(h.gloResno, h);
            for (Meter m : h.meters) m.house = h;
        }
        for (Special s : d.specials) specials.put(s.elecNo, s);
        for (User u : d.users) users.put(u.userId, u);
        pay = d.pay;
        version = d.version;
    }

    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer(Path.of(System.getProperty("appserver.data", "stubs/appserver/data.json")));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext(BASE, s::serve);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last SMS code sent to this mobile, whatever it was for. */
    public synchronized String latestCode(String mobile) { return latestCodes.get(mobile); }

    public static void main(String[] args) throws IOException {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("App server at http://127.0.0.1:" + s.port() + BASE);
    }

    void serve(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getPath().substring(BASE.length());
            byte[] body;
            String type = "application/json;charset=utf-8";
            int code = 200;
            if (route.startsWith("images/") || route.startsWith("apk/")) {
                body = file(route);
                type = route.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            } else {
                Object answer;
                synchronized (this) {
                    try {
                        answer = answer(route, params(ex), "http://" + ex.getRequestHeaders().getFirst("Host") + BASE);
                    } catch (Refused r) {
                        answer = map("status", r.status, "error", r.getMessage());
                    } catch (RuntimeException e) {
                        answer = map("status", 1, "error", "请求参数有误");
                    }
                }
                body = answer == null ? null : GSON.toJson(answer).getBytes(UTF_8);
            }
            if (body == null) {
                body = "Not found".getBytes(UTF_8);
                type = "text/plain";
                code = 404;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if ("POST".equals(ex.getRequestMethod()) && !body.isBlank()) {
            for (Map.Entry<String, JsonElement> e : obj(body).entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return p;
    }

    Object answer(String route, Map<String, String> p, String base) {
        switch (route) {
            case "smsService/sendRegisterMessage.do": return sendCode("register", p.get("mobile"), false);
            case "smsService/sendChangePasswordSMS.do": return sendCode("password", p.get("mobile"), true);
            case "smsService/sendChangeMobileSMS.do": return sendCode("mobile", p.get("mobile"), false);
            case "/smsService/sendCancelAccountSMS.do": return sendCode("cancel", p.get("mobile"), true);
            case "addUser.do": return addUser(p);
            case "login.do": return login(obj(p.get("loginParam")));
            case "loginByToken.do": {
                JsonObject lp = obj(p.get("loginParam"));
                String token = lp.get("token").getAsString();
                User u = user(lp.get("userId").getAsString(), token);
                return ok("token", token, "userId", u.userId, "userName", u.mobile);
            }
            case "user/changePassword.do": {
                User u = registered(p.get("mobile"));
                useCode("password", u.mobile, p.get("sms"));
                u.password = p.get("password");
                return ok();
            }
            case "user/changeMobile.do": return changeMobile(p);
            case "verifyCancelAccountMsg.do": {
                User u = registered(p.get("mobile"));
                useCode("cancel", u.mobile, p.get("sms"));
                cancelVerified.add(u.mobile);
                return ok();
            }
            case "cancelAccount.do": {
                User u = registered(p.get("mobile"));
                if (!cancelVerified.remove(u.mobile)) throw refuse("请先完成短信验证");
                users.remove(u.userId);
                tokens.values().removeIf(u.userId::equals);
                return ok();
            }
            case "user/addUserHouseRelation.do": return bind(user(p), p.get("gloResno"), p.get("key"));
            case "spec/user/addUserSpecRelation.do": return bindSpecial(user(p), p.get("elecNo"), p.get("pwd"));
            case "user/delUserHouseRelation.do":
                if (!user(p).houses.remove(p.get("gloResno"))) throw refuse("未绑定该户号");
                return ok();
            case "spec/user/delUserSpecRelation.do":
                if (!user(p).specials.remove(p.get("elecNo"))) throw refuse("未绑定该表号");
                return ok();
            case "user/queryHouseInfoByUserId.do": return houseList(user(p));
            case "houseoper/queryAllMeterInfo.do": return meterInfo(house(user(p), p.get("gloResidentId")));
            case "houseoper/queryMeterDetailState.do": {
                Meter m = meter(user(p), p.get("rtuId"), p.get("mpId"));
                return ok("telephone", orgs.get(m.house.orgNo).telephone, "data", map(
                        "calcZyz", m.quantity, "calcBdYmd", today.format(YMD),
                        "calcZyzDesc", m.quantity, "calcBdYmdDesc", today.format(YMD),
                        "nowRemainDesc", money(m.remain) + "元", "csFhzStateDesc", switchState(m),
                        "cgFhzMdhmiDesc", m.lastCtrl));
            }
            case "taskOper/ctrlState.do": {
                Meter m = meter(user(p), p.get("rtuId"), p.get("mpId"));
                m.lastCtrl = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
                return ok("ctrlState", switchState(m));
            }
            case "payoper/addOrder.do": return addOrder(obj(p.get("payPara")));
            case "payoper/queryOrgAccountPara.do":
                return ok("paysource", orgs.get(house(user(p), p.get("gloResidentId")).orgNo).paysource);
            case "alxwPay/pay.do": return pay(p, base);
            case "alxwPay/notify.do": return notice(p.get("paySerialnumber"));
            case "payoper/isOrderFinishedConfirm.do": {
                User u = user(p);
                Order o = orders.get(p.get("wasteno"));
                if (o == null || !o.userId.equals(u.userId)) throw refuse("订单不存在");
                if (!o.paid) throw refuse("订单尚未支付");
                return ok("wasteno", o.wasteno);
            }
            case "payoper/queryPayRecord.do": {
                List<Record> all = payRecords.getOrDefault(user(p).userId, List.of());
                int size = Integer.parseInt(p.get("pageSize"));
                int from = Math.min(all.size(), (Integer.parseInt(p.get("page")) - 1) * size);
                return ok("data", all.subList(from, Math.min(all.size(), from + size)));
            }
            case "message/queryMsgByUserId.do": {
                List<Message> list = messages.getOrDefault(user(p).userId, List.of());
                return list.isEmpty() ? ok() : ok("data", list);
            }
            case "spec/gspecPara/getElecPayState.do": {
                Special s = special(user(p), p.get("elecNo"));
                return ok("data", map("meter_1", map("nowRemain", money(s.remain), "consDesc", s.name,
                        "calcBdymd", today.format(YMD))));
            }
            case "spec/gspecPara/getElecTable.do": return elecTable(special(user(p), p.get("elecNo")), p.get("ym"));
            case "version/checkAppVersion.do": return version;
            default: return null;
        }
    }

    // ---- accounts

    Object sendCode(String purpose, String mobile, boolean mustBeRegistered) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw refuse("手机号格式不正确");
        if (mustBeRegistered) registered(mobile);
        else if (byMobile(mobile) != null) throw refuse("该手机号已注册");
        Code c = new Code();
        c.code = purpose.equals("cancel") ? String.format("%04d", random.nextInt(10000)) : String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + codeLifeMillis;
        smsCodes.put(purpose + ":" + mobile, c);
        latestCodes.put(mobile, c.code);
        System.out.println("SMS " + mobile + ": " + c.code);
        return ok();
    }

    void useCode(String purpose, String mobile, String sms) {
        Code c = smsCodes.get(purpose + ":" + mobile);
        if (c == null || !c.code.equals(sms)) throw refuse("验证码错误");
        smsCodes.remove(purpose + ":" + mobile);
        if (c.expires < System.currentTimeMillis()) throw refuse("验证码已过期，请重新获取");
    }

    Object addUser(Map<String, String> p) {
        String mobile = p.get("mobile"), password = p.get("password");
        if (byMobile(mobile) != null) throw refuse("该手机号已注册");
        useCode("register", mobile, p.get("sms"));
        if (password == null || password.isEmpty()) throw refuse("密码不能为空");
        User u = new User();
        u.userId = String.valueOf(++seq);
        u.mobile = mobile;
        u.password = password;
        users.put(u.userId, u);
        return ok();
    }

    Object login(JsonObject lp) {
        User u = registered(lp.get("mobile").getAsString());
        if (!u.password.equals(lp.get("password").getAsString())) throw refuse("密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        return ok("token", token, "userId", u.userId, "userName", u.mobile);
    }

    Object changeMobile(Map<String, String> p) {
        User u = user(p);
        String mobile = p.get("newMobile");
        if (!u.password.equals(p.get("password"))) throw refuse("密码错误");
        if (byMobile(mobile) != null) throw refuse("该手机号已注册");
        useCode("mobile", mobile, p.get("sms"));
        u.mobile = mobile;
        return ok();
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User registered(String mobile) {
        User u = byMobile(mobile);
        if (u == null) throw refuse("该手机号未注册");
        return u;
    }

    User user(Map<String, String> p) { return user(p.get("userId"), p.get("token")); }

    User user(String userId, String token) {
        String id = token == null ? null : tokens.get(token);
        if (id == null || !id.equals(userId) || !users.containsKey(id)) throw new Refused(2, "登录已失效，请重新登录");
        return users.get(id);
    }

    // ---- houses and meters

    Object bind(User u, String gloResno, String key) {
        House h = houses.get(gloResno);
        if (h == null || !h.key.equals(key)) throw refuse("户号或密码错误");
        if (u.houses.contains(gloResno)) throw refuse("该户号已绑定");
        u.houses.add(gloResno);
        return ok();
    }

    Object bindSpecial(User u, String elecNo, String pwd) {
        Special s = specials.get(elecNo);
        if (s == null || !s.pwd.equals(pwd)) throw refuse("表号或密码错误");
        if (u.specials.contains(elecNo)) throw refuse("该表号已绑定");
        u.specials.add(elecNo);
        return ok();
    }

    Object houseList(User u) {
        List<Object> list = new ArrayList<>();
        for (String no : u.houses) {
            House h = houses.get(no);
            boolean debt = h.meters.stream().anyMatch(m -> m.remain.signum() < 0);
            list.add(map("id", h.id, "gloResno", h.gloResno, "consDesc", h.consDesc, "orgDesc", orgs.get(h.orgNo).orgDesc,
                    "address", h.address, "houseArea", h.houseArea, "isInDebt", debt ? "1" : "0",
                    "lineDesc", h.lineDesc, "flag", 1));
        }
        for (String no : u.specials) {
            Special s = specials.get(no);
            list.add(map("id", s.elecNo, "gloResno", s.elecNo, "consDesc", s.name, "orgDesc", "", "address", "",
                    "houseArea", "", "isInDebt", s.remain.signum() < 0 ? "1" : "0", "lineDesc", "", "flag", 2));
        }
        return ok("list", list);
    }

    House house(User u, String id) {
        for (String no : u.houses) if (houses.get(no).id.equals(id)) return houses.get(no);
        throw refuse("未绑定该户号");
    }

    Meter meter(User u, String rtuId, String mpId) {
        for (String no : u.houses)
            for (Meter m : houses.get(no).meters)
                if (m.rtuId.equals(rtuId) && m.mpId.equals(mpId)) return m;
        throw refuse("未找到该表计");
    }

    static String switchState(Meter m) { return m.remain.signum() < 0 ? "跳闸" : "合闸"; }

    Object meterInfo(House h) {
        Map<String, Object> data = new LinkedHashMap<>();
        int heatDebt = 0, coolDebt = 0;
        for (Meter m : h.meters) {
            boolean debt = m.remain.signum() < 0;
            if (debt && m.itemType.equals("7")) heatDebt = 1;
            if (debt && m.itemType.equals("8")) coolDebt = 1;
            data.put("meter_" + m.itemType, map("orgNo", h.orgNo, "meterType", m.meterType, "quantity", m.quantity,
                    "remain", money(m.remain), "price", m.price, "rtuId", m.rtuId, "priceDesc", m.priceDesc,
                    "mpId", m.mpId, "consDesc", h.consDesc, "nowState", debt ? "1" : "0", "itemType", m.itemType));
        }
        return ok("heatPayFlag", h.heatPayFlag, "coolPayFlag", h.coolPayFlag, "heatDebtFlag", heatDebt,
                "coolDebtFlag", coolDebt, "elecFeeOwnerFlag", h.elecFeeOwnerFlag, "payFlag", h.payFlag,
                "oweFlag", h.oweFlag, "images", List.of(map("url", "images/logo_" + h.orgNo + ".png")), "data", data);
    }

    Special special(User u, String elecNo) {
        if (!u.specials.contains(elecNo)) throw refuse("未绑定该表号");
        return specials.get(elecNo);
    }

    Object elecTable(Special s, String ym) {
        List<Object> out = new ArrayList<>();
        for (SpecMeter sm : s.meters) {
            List<Object> days = new ArrayList<>();
            double bd = sm.base;
            for (int i = 0; i < sm.daily.length; i++) {
                bd += sm.daily[i];
                LocalDate day = today.minusDays(sm.daily.length - 1 - i);
                if (day.format(DateTimeFormatter.ofPattern("yyyyMM")).equals(ym))
                    days.add(map("bd", Math.round(bd * 100) / 100.0, "dl", sm.daily[i], "date", day.format(YMD)));
            }
            if (!days.isEmpty()) out.add(map("meterName", sm.meterName, "rtuId", sm.rtuId, "mpId", sm.mpId, "elecDlList", days));
        }
        return ok("data", out);
    }

    // ---- orders and payment

    Object addOrder(JsonObject pp) {
        User u = user(pp.get("userId").getAsString(), pp.get("token").getAsString());
        String gloResno = pp.get("gloResno").getAsString();
        if (!u.houses.contains(gloResno)) throw refuse("未绑定该户号");
        JsonArray items = pp.getAsJsonArray("itemArray");
        if (items.size() == 0) throw refuse("请选择缴费项目");
        long sum = 0;
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            orderMeter(gloResno, it);
            long fen = it.get("payMoney").getAsLong();
            if (fen <= 0) throw refuse("缴费金额有误");
            sum += fen;
        }
        if (sum != pp.get("allMoney").getAsLong()) throw refuse("订单金额与缴费项目合计不符");
        Order o = new Order();
        o.wasteno = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
        o.userId = u.userId;
        o.gloResno = gloResno;
        o.allMoney = sum;
        o.items = items;
        orders.put(o.wasteno, o);
        return ok("wasteno", o.wasteno);
    }

    Meter orderMeter(String gloResno, JsonObject it) {
        for (Meter m : houses.get(gloResno).meters)
            if (m.itemType.equals(it.get("itemType").getAsString()) && m.rtuId.equals(it.get("rtuId").getAsString())
                    && m.mpId.equals(it.get("mpId").getAsString())) return m;
        throw refuse("缴费项目与户号不符");
    }

    Object pay(Map<String, String> p, String base) {
        Order o = orders.get(p.get("serialnumber"));
        if (o == null || !o.userId.equals(p.get("userId"))) throw refuse("订单不存在");
        if (o.paid) throw refuse("订单已支付");
        if (Long.parseLong(p.get("payAmount")) != o.allMoney) throw refuse("支付金额与订单不符");
        o.paySerialnumber = "P" + (++seq) + o.wasteno;
        String response;
        if ("1".equals(p.get("payType"))) {
            String biz = GSON.toJson(map("out_trade_no", o.paySerialnumber, "total_amount", yuan(o.allMoney),
                    "subject", "户号" + o.gloResno + "缴费", "product_code", "QUICK_MSECURITY_PAY"));
            response = "app_id=" + pay.get("alipayAppId").getAsString() + "&biz_content=" + enc(biz)
                    + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + enc(base + "alxwPay/notify.do")
                    + "&sign_type=RSA2&timestamp=" + enc(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                    + "&version=1.0";
            // The sign is a Base64 SHA-256 hash of the query string built above, made with no key,
            // whereas Alipay's RSA2 sign is a SHA256withRSA signature made with the app's private
            // key, so only its form matches a real one.
            response += "&sign=" + enc(Base64.getEncoder().encodeToString(digest("SHA-256", response)));
        } else if ("2".equals(p.get("payType"))) {
            // The prepayid is made here from the pay serial number, whereas WeChat Pay issues a
            // prepay_id from its own unified order call; the TreeMap sorts the keys in ascending
            // order for the string that is signed next.
            Map<String, Object> wx = new TreeMap<>(map("appid", pay.get("wxAppId").getAsString(),
                    "partnerid", pay.get("wxPartnerId").getAsString(), "prepayid", "wx" + o.paySerialnumber,
                    "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay"));
            StringBuilder signed = new StringBuilder();
            wx.forEach((k, v) -> signed.append(signed.length() == 0 ? "" : "&").append(k).append('=').append(v));
            StringBuilder hex = new StringBuilder();
            // This is an uppercase hex MD5 of the sorted key=value pairs alone, whereas WeChat
            // Pay's MD5 sign appends &key= and the merchant's API key before hashing.
            for (byte b : digest("MD5", signed.toString())) hex.append(String.format("%02X", b));
            wx.put("sign", hex.toString());
            response = GSON.toJson(wx);
        } else {
            throw refuse("不支持的支付方式");
        }
        return ok("data", map("paySerialnumber", o.paySerialnumber, "response", response));
    }

    /** The payment provider's notice: the order is paid. */
    Object notice(String serial) {
        Order o = null;
        for (Order x : orders.values()) if (x.paySerialnumber != null && x.paySerialnumber.equals(serial)) o = x;
        if (o == null) throw refuse("支付流水不存在");
        if (o.paid) return ok();
        o.paid = true;
        LocalDateTime now = LocalDateTime.now();
        StringBuilder detail = new StringBuilder();
        for (JsonElement e : o.items) {
            JsonObject it = e.getAsJsonObject();
            Meter m = orderMeter(o.gloResno, it);
            long fen = it.get("payMoney").getAsLong();
            BigDecimal amount = BigDecimal.valueOf(fen, 2);
            // a fee to settle (heating/cooling fee amount) goes down; a balance goes up; the
            // property fee's remain is its monthly amount and stays
            if (m.meterType.equals("64") || m.meterType.equals("65")) m.remain = m.remain.subtract(amount);
            else if (!m.itemType.equals("9")) m.remain = m.remain.add(amount);
            Record r = new Record();
            r.wasteno = o.wasteno;
            r.meterType = ITEM_NAMES[Integer.parseInt(m.itemType)];
            r.payMoney = yuan(fen);
            r.date = now.format(YMD) + " " + now.format(HMS);
            payRecords.computeIfAbsent(o.userId, k -> new ArrayList<>()).add(0, r);
            detail.append(detail.length() == 0 ? "" : "、").append(r.meterType).append(r.payMoney).append("元");
        }
        Message msg = new Message();
        msg.createYmd = now.format(YMD);
        msg.createHms = now.format(HMS);
        msg.content = "户号" + o.gloResno + "缴费成功（订单号" + o.wasteno + "）：" + detail + "，合计" + yuan(o.allMoney) + "元。";
        messages.computeIfAbsent(o.userId, k -> new ArrayList<>()).add(0, msg);
        return ok();
    }

    // ---- files

    byte[] file(String route) throws IOException {
        // The download is filelength zero bytes, not a package, so only its size agrees with the
        // filelength that version/checkAppVersion.do reports.
        if (route.equals("apk/MultimeterKE.apk")) return new byte[Integer.parseInt(version.get("filelength").getAsString())];
        if (route.equals("images/share_qr.png")) return png(0x202020, 120);
        for (Org o : orgs.values())
            if (route.equals("images/logo_" + o.orgNo + ".png")) return png(Integer.parseInt(o.logo.substring(1), 16), 64);
        return null;
    }

    /** A square PNG of one colour. */
    static byte[] png(int rgb, int size) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(UTF_8));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", 0);
        m.putAll(map(kv));
        return m;
    }

    static JsonObject obj(String json) { return GSON.fromJson(json, JsonObject.class); }

    static Refused refuse(String error) { return new Refused(1, error); }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String yuan(long fen) { return BigDecimal.valueOf(fen, 2).toPlainString(); }

    static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

    static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
