/*
 * Test stand-in: StubServer is the project's small local replacement for the app's HTTP servers
 * (the novel API at UrlConstants.serverUrl, the legacy module/op API of UserAccountApi, the SMS
 * code host and the pay hosts), which cannot be reached here. Written for this project on the
 * JDK's com.sun.net.httpserver, Gson and zip4j 1.3.3. It listens on 127.0.0.1 only.
 *
 * Every answer is computed from the sample catalogue (SampleCatalogue) and from the state it keeps
 * (accounts, tokens, shelves, read records, check-ins, tasks, comments); nothing is canned.
 * Sign-in is a plain stand-in: it accepts well-formed input, keeps what it is told and sends no
 * SMS (codes are kept, returned and logged). Billing is a plain stand-in: purchases, recharges and
 * order checks always answer unpaid / not enough balance; only a test's own Java call
 * (setBalance, grantPurchase, setVipDays) changes a balance or a purchase,
 * apart from the gift coins that a check-in or a finished task pays.
 *
 * Start: StubServer.start(0) returns the real port (tests); or
 *   java -cp <classes>:<gson>:<zip4j> com.free.hot.stubserver.StubServer [port]
 */
package com.free.hot.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class StubServer {

    // ------------------------------------------------------------------ static start / stop

    private static StubServer instance;

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns the real port. */
    public static synchronized int start(int port) throws IOException {
        if (instance != null) {
            return instance.port();
        }
        StubServer s = new StubServer(Catalogue.sample());
        s.open(port);
        instance = s;
        return s.port();
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /** The running server, for a test's own calls (balances, purchases, SMS codes); null if stopped. */
    public static synchronized StubServer get() {
        return instance;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8030;
        int real = start(port);
        System.out.println("[stubserver] listening on http://127.0.0.1:" + real);
    }

    // ------------------------------------------------------------------ state

    private final Catalogue cat;
    private HttpServer http;
    private final String keySecret;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<Long, Integer> extraReads = new HashMap<>();
    private final List<Comment> comments = SampleComments.load();
    private final List<String> suggestions = new ArrayList<>();
    private long nextUserId = 100001;
    private long nextShelfId = 1;

    static final class SmsCode {
        String code;
        String action;
        long time;
    }

    static final class Comment {
        long id;
        long bookId;
        String user;
        int avatar;
        String text;
        int praise;
        String time;
    }

    static final class ShelfEntry {
        long bsid;
        long bookId;
        Map<String, String> fields = new LinkedHashMap<>();
    }

    static final class Recharge {
        int rc;
        int gc;
        String title;
        String time;
    }

    /** A recharge order: who, which channel, money and coins; it stays unpaid (billing stand-in). */
    static final class TradeOrder {
        String tid;
        long userId;
        int channel;
        String amount;
        String coins;
        String state = "unpaid";
    }

    private final Map<String, TradeOrder> tradeOrders = new LinkedHashMap<>();
    private long nextTradeNo = 1;

    /**
     * Pay channels offered for recharge: id, kind, name, rate (yuan per coin) and amounts in yuan; the
     * last field marks the default channel.
     */
    private static final Object[][] PAY_CHANNELS = {
            {14, "wx", "微信支付", 0.01, "6,30,50,100,200", 0},
            {2, "alipay", "支付宝快捷支付", 0.01, "6,30,50,100,200", 0},
            {3, "tenpay", "财付通账号支付", 0.01, "6,30,50,100", 1},
    };

    /** The pay configuration of the legacy "getpayconfig": channels with their amounts, default channel, user id. */
    private JsonObject payConfig(User u) {
        JsonArray pcs = new JsonArray();
        for (int i = 0; i < PAY_CHANNELS.length; i++) {
            Object[] c = PAY_CHANNELS[i];
            pcs.add(obj("pcid", c[0], "pcht", c[1], "pwy", c[2], "aup", c[3], "dmy", c[4], "isd", c[5]));
        }
        JsonObject o = obj("pcs", pcs);
        if (u != null) {
            o.addProperty("uid", u.id);
        }
        return o;
    }

    /** Records an unpaid recharge order for the user and answers its trade id. */
    private JsonObject createTradeOrder(User u, Req r) {
        TradeOrder o = new TradeOrder();
        o.tid = String.format("T%08d", nextTradeNo++);
        o.userId = u.id;
        o.channel = r.i("pcid", 0);
        o.amount = r.p("amt");
        o.coins = r.p("my");
        tradeOrders.put(o.tid, o);
        return obj("tid", o.tid, "uid", String.valueOf(u.id), "st", "0");
    }

    static final class User {
        long id;
        String userName;
        String nickName = "";
        String mobile = "";
        /** As the newer client sends it (PasswordEncoder: MD5 hex); the legacy API's plain one is encoded to compare. */
        String password = "";
        String email = "";
        String avatar = "";
        String sex = "";
        int age;
        String deviceId = "";
        String loginWay = "ul";
        int rechargeCoins;
        int giftCoins;
        int vipDays;
        String created;
        String modified;
        String token;
        String legacyToken;
        LocalDate lastSign;
        int signDays;
        int totalSigns;
        final Set<String> purchases = new LinkedHashSet<>();
        final Map<Long, ShelfEntry> shelf = new LinkedHashMap<>();
        final Set<Integer> themeShelf = new LinkedHashSet<>();
        final Set<String> tasksDone = new LinkedHashSet<>();
        final Map<Long, Long> readTime = new LinkedHashMap<>();
        long totalReadTime;
        int totalReadBooks;
        final List<Recharge> recharges = new ArrayList<>();
        final List<String> buyRecords = new ArrayList<>();
    }

    StubServer(Catalogue cat) {
        this.cat = cat;
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        this.keySecret = hex(b);
    }

    private void open(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StubServer.this.handle(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
    }

    private void close() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the app's server-url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ------------------------------------------------------------------ a test's own calls

    /** State of a recharge order made through the legacy "submittrade" ("unpaid"), or null if unknown. */
    public String tradeOrderState(String tid) {
        synchronized (lock) {
            TradeOrder o = tradeOrders.get(tid);
            return o == null ? null : o.state;
        }
    }

    /** Sets a user's recharge and gift coins (the only way a balance changes). */
    public void setBalance(String userName, int rechargeCoins, int giftCoins) {
        synchronized (lock) {
            User u = requireUser(userName);
            u.rechargeCoins = rechargeCoins;
            u.giftCoins = giftCoins;
        }
    }

    /** Marks one chapter as bought by the user. */
    public void grantPurchase(String userName, long bookId, int oid) {
        synchronized (lock) {
            User u = requireUser(userName);
            Catalogue.Book b = cat.book(bookId);
            u.purchases.add(bookId + ":" + oid);
            u.buyRecords.add(0, bookId + ":" + oid + ":" + (b == null ? 0 : b.price) + ":" + now());
        }
    }

    /** The app version code the version info (GetVersionInfo / GetCurVersionInfo) offers as the latest. */
    public void setLatestVersion(int versionCode) {
        synchronized (lock) {
            cat.data.latestVersion = versionCode;
        }
    }

    /** The feedback texts users have sent, oldest first (user name, then a tab, then the rest). */
    public java.util.List<String> suggestions() {
        synchronized (lock) {
            return new ArrayList<>(suggestions);
        }
    }

    public void setVipDays(String userName, int days) {
        synchronized (lock) {
            requireUser(userName).vipDays = days;
        }
    }

    public int rechargeCoins(String userName) {
        synchronized (lock) {
            return requireUser(userName).rechargeCoins;
        }
    }

    public int giftCoins(String userName) {
        synchronized (lock) {
            return requireUser(userName).giftCoins;
        }
    }

    /** The last SMS code issued for a phone number, or null. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            SmsCode c = smsCodes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** Creates (or finds) an account directly and returns its token. */
    public String createUser(String userName, String password, String mobile) {
        synchronized (lock) {
            User u = findByName(userName);
            if (u == null) {
                u = newUser(userName);
                u.password = password == null ? "" : md5(password);
                u.mobile = mobile == null ? "" : mobile;
            }
            return issueToken(u);
        }
    }

    /** The book ids on a user's online shelf. */
    public List<Long> shelfOf(String userName) {
        synchronized (lock) {
            return new ArrayList<>(requireUser(userName).shelf.keySet());
        }
    }

    /** The reading time (seconds) a user's reports add up to for a book; 0 before any. */
    public long readTimeOf(String userName, long bookId) {
        synchronized (lock) {
            return requireUser(userName).readTime.getOrDefault(bookId, 0L);
        }
    }

    /** The chapter key (pid) for a chapter, as the chapter address answer gives it. */
    public String chapterKey(long bookId, int oid) {
        return sha256(keySecret + ":" + bookId + ":" + oid).substring(0, 16);
    }

    /**
     * The zip password the app computes from that key: SecretKeyCodec encode then decode, which
     * gives the key with the suffix encode appends.
     */
    public static String zipPassword(String chapterKey) {
        return chapterKey + "hold?fish:palm";
    }

    private User requireUser(String userName) {
        User u = findByName(userName);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userName);
        }
        return u;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static final class Req {
        String path;
        String lower;
        Map<String, String> params = new LinkedHashMap<>();
        String base;
        /** The request's Cookie header, or null. */
        String cookie;

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        String first(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return "";
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        /** A Set-Cookie header to send, or null. */
        String setCookie;

        static Reply json(JsonElement e) {
            Reply r = new Reply();
            r.body = new Gson().toJson(e).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(int code, String s) {
            Reply r = new Reply();
            r.code = code;
            r.type = "text/plain; charset=utf-8";
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply bytes(String type, byte[] b) {
            Reply r = new Reply();
            r.type = type;
            r.body = b;
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = parse(ex);
            synchronized (lock) {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.setCookie);
        }
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.path = ex.getRequestURI().getRawPath();
        String p = req.path.replaceAll("/+", "/");
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        req.lower = p.toLowerCase(Locale.ROOT);
        req.cookie = ex.getRequestHeaders().getFirst("Cookie");
        String host = ex.getRequestHeaders().getFirst("Host");
        req.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8);
            String trimmed = text.trim();
            if (ct.contains("multipart/")) {
                parseMultipart(text, ct, req.params);
            } else if (ct.contains("json") || trimmed.startsWith("{") || trimmed.startsWith("[")) {
                parseJsonBody(trimmed, req.params);
            } else {
                parseForm(text, req.params);
            }
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseJsonBody(String text, Map<String, String> out) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    JsonElement v = en.getValue();
                    out.put(en.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                out.put("", e.toString());
            }
        } catch (Exception ignored) {
            parseForm(text, out);
        }
    }

    private static void parseMultipart(String text, String ct, Map<String, String> out) {
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            Matcher m = name.matcher(part.substring(0, sep));
            if (m.find()) {
                String v = part.substring(sep + 4);
                if (v.endsWith("\r\n")) {
                    v = v.substring(0, v.length() - 2);
                }
                out.put(m.group(1), v);
            }
        }
    }

    // ------------------------------------------------------------------ envelopes

    /** Newer API envelope: {st: 1, em: "", dt: data}. */
    private static Reply ok(JsonElement dt) {
        JsonObject o = new JsonObject();
        o.addProperty("st", 1);
        o.addProperty("em", "");
        o.add("dt", dt == null ? JsonNull.INSTANCE : dt);
        return Reply.json(o);
    }

    private static Reply ok(Object dt) {
        return ok(toJson(dt));
    }

    private static Reply fail(int st, String em) {
        JsonObject o = new JsonObject();
        o.addProperty("st", st);
        o.addProperty("em", em);
        o.add("dt", JsonNull.INSTANCE);
        return Reply.json(o);
    }

    /** Legacy module/op envelope (as ResultCallback reads it): {rs: 1, em: "", dt: [ ... ]}; rs -1 is a bad token. */
    private static Reply lok(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return lokArray(a);
    }

    private static Reply lokArray(JsonArray a) {
        JsonObject o = new JsonObject();
        o.addProperty("rs", 1);
        o.addProperty("em", "");
        o.add("dt", a);
        return Reply.json(o);
    }

    private static Reply lfail(int rs, String ms) {
        JsonObject o = new JsonObject();
        o.addProperty("rs", rs);
        o.addProperty("em", ms);
        o.add("dt", new JsonArray());
        return Reply.json(o);
    }

    private static JsonElement toJson(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object o : (List<?>) v) {
                a.add(toJson(o));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add(String.valueOf(kv[i]), toJson(kv[i + 1]));
        }
        return o;
    }

    // ------------------------------------------------------------------ routing

    private Reply route(Req r) throws Exception {
        String p = r.lower;
        if (p.startsWith("/zip/")) {
            return chapterZip(r);
        }
        if (p.startsWith("/file/")) {
            return chapterFile(r);
        }
        if (p.startsWith("/cover/") || p.startsWith("/avatar/") || p.startsWith("/title/")) {
            return image(r);
        }
        if (p.startsWith("/hotnovel/account/sms")) {
            return sms(r);
        }
        if (p.startsWith("/he/")) {
            return heSource(r, p.substring(4));
        }
        if (p.startsWith("/wo/")) {
            return woSource(r, p.substring(4));
        }
        if (p.equals("/api/order.action")) {
            return woSource(r, "order.action");
        }
        if (p.equals("/wap") || p.startsWith("/wap/")) {
            return new WapPages(cat).page(r);
        }
        if (p.startsWith("/book/") && p.endsWith(".json")) {
            return new WapPages(cat).bookJson(r);
        }
        if (p.contains("/b/bs/") || p.contains("/u/us/") || p.contains("/pf/pfs/")) {
            return novelApi(r, p.substring(p.lastIndexOf('/') + 1));
        }
        String last = p.substring(p.lastIndexOf('/') + 1);
        if (!r.p("op").isEmpty() && LEGACY_MODULES.contains(last)) {
            return legacy(r);
        }
        return Reply.text(404, "not found: " + r.path);
    }

    private static final Set<String> LEGACY_MODULES = new LinkedHashSet<>(
            List.of("system", "user", "book", "category", "trade", "promotion", "helpinfo"));

    private Reply novelApi(Req r, String name) throws Exception {
        User u = tokens.get(r.p("tk"));
        switch (name) {
            // book city and catalogue
            case "getbookstoremodulesnew": return ok(modules(r));
            case "getbooktypes": return ok(bookTypes(r));
            case "getbookrankingtypes": return ok(nodes(cat.data.rankings));
            case "getbooktypeclassification": return ok(classification(r));
            case "getbooklist": return ok(bookList(r));
            case "getbookthemes": return ok(themes(r));
            case "getbookthemebyid": return themeById(r);
            case "getbookthemelist": return ok(themeBookList(r, r.i("id", 0), r.i("sn", 0), r.i("num", 10)));
            case "gettextlist": return ok(themeBooks(r, r.i("btid", 0), r.i("sn", 0), r.i("cnt", 10)));
            case "getbookdetailnew": return bookDetail(r);
            case "guessyoulike":
            case "recommendbook": return ok(related(r, 0, r.i("bookTypeId", 0), 6));
            case "getbookendpagelist": return ok(related(r, r.l("bookId", 0), -1, r.i("num", 6) <= 0 ? 6 : r.i("num", 6)));
            case "getbooklastupdatetime": return lastUpdate(r);
            case "getbookchapterlist": return chapterList(r);
            case "getbookafterchaptercount": return afterCount(r);
            case "getchapterprice": return chapterPrice(r);
            case "downloadsingleaddress": return chapterAddress(r, r.l("bid", 0), r.i("oid", 0), 1);
            case "downloadaddress": return chapterAddress(r, r.l("bid", 0), r.i("soid", 0), Math.max(1, r.i("rgc", 1)));
            case "getsearchrelatedbooklist": return ok(search(r));
            case "getremkeyword": return ok(keywords(r.i("num", 0)));
            case "getad": return ok(new JsonArray());
            case "getcommentlist": return ok(commentList(r));
            case "givepraise": return praise(r);
            // platform
            case "getversioninfo": return ok(obj("vid", cat.data.latestVersion, "nu", r.i("vid", 0) < cat.data.latestVersion ? 1 : 0));
            case "getcurversioninfo": return ok(obj("vid", cat.data.latestVersion));
            case "gettabs": return ok(new JsonArray());
            case "gettaskinfo": return ok(taskInfo(r));
            // accounts
            case "register": return register(r);
            case "signin": return signIn(r);
            case "getuserinfo": return u == null ? signInFirst() : ok(userInfo(u));
            case "bindmobile": return bindMobile(r);
            case "updateuserinfo": return updateUserInfo(r);
            case "forgotpwd": return forgotPwd(r);
            case "modifypwd": return modifyPwd(r);
            case "getheadimages": return ok(headImages(r));
            // shelves and records
            case "adduseronlinebookshelf":
            case "updateuseronlinebookshelf": return u == null ? signInFirst() : ok(shelfJson(r, putShelf(u, r.params)));
            case "adduseronlinebookshelflist": return u == null ? signInFirst() : addShelfList(r, u);
            case "getuseronlinebookshelf": return u == null ? signInFirst() : ok(shelfList(r, u));
            case "deleteuseronlinebookshelf": return u == null ? signInFirst() : ok(deleteShelf(u, r.p("bkid")));
            case "getbookshelfpreset": return ok(preset(r));
            case "getuserbookinfo": return ok(userBookInfo(r));
            case "adduseronlinebookthemeshelf": return u == null ? signInFirst() : ok(u.themeShelf.add(r.i(r.params.containsKey("btid") ? "btid" : "id", 0)) ? 1 : 0);
            case "deleteuseronlinebookthemeshelf": return u == null ? signInFirst() : ok(u.themeShelf.remove(r.i(r.params.containsKey("btid") ? "btid" : "id", 0)) ? 1 : 0);
            case "bookrecordreadtimestatistics": return u == null ? signInFirst() : ok(readTimeStats(u, r));
            case "userrecordstatistics": return u == null ? signInFirst() : ok(userRecordStats(u, r));
            case "bookrecordstatistics": return ok(bookRecordStats(r));
            case "getuserreadstatistics": return u == null ? signInFirst() : ok(readStatistics(u));
            // check-in, tasks, messages
            case "getsignstatus": return u == null ? signInFirst() : ok(signIn(u));
            case "getsignremarks": return ok(toJson(cat.data.signRemarks));
            case "finishtask": return u == null ? signInFirst() : ok(finishTasks(u, r.p("tids")));
            case "getpushinfo": return ok(pushInfo(r));
            case "getfeedbacktype": return ok(nodes(cat.data.feedbackTypes));
            case "summitusersuggest": return submitSuggestion(r);
            // billing stand-in: never paid
            case "buybook": return buyBook(r);
            case "createpayorder": return fail(0, "支付暂不可用");
            case "getcoinorder": return u == null ? signInFirst() : ok(coinOrders(u, r.i("bn", 0), r.i("cnt", 20)));
            case "getbuyorder": return u == null ? signInFirst() : ok(buyOrders(u, r.i("bn", 0), r.i("cnt", 20)));
            default: return fail(0, "未知接口: " + name);
        }
    }

    /** The answer to a request that needs a signed-in user (token tk) and has none. */
    private static Reply signInFirst() {
        return fail(-1, "请先登录");
    }

    // ------------------------------------------------------------------ books

    private String cover(Req r, Catalogue.Book b) {
        return r.base + "/cover/" + b.id + ".png";
    }

    /** A book entry as BookClickParser / BookModuleParser read it. */
    private JsonObject bookClick(Req r, Catalogue.Book b, int serial) {
        return obj("IconUrl", cover(r, b), "Name", b.name, "Summary", b.summary, "Author", b.author,
                "Tag", b.tag, "TagBgColor", String.valueOf(b.color), "Category", cat.categoryName(b.cat),
                "BookId", b.id, "ClickType", 1, "OperationId", 0, "ClickWebViewUrl", "",
                "SerialNumber", serial, "Btid", b.cat, "ChapterCount", b.chapterCount(),
                "Finished", b.finished ? 1 : 0, "Reads", Catalogue.reads(b, extraReads));
    }

    private JsonArray bookClicks(Req r, List<Catalogue.Book> books) {
        JsonArray a = new JsonArray();
        int sn = 1;
        for (Catalogue.Book b : books) {
            a.add(bookClick(r, b, sn++));
        }
        return a;
    }

    /** A book entry as SimpleBookParser reads it. */
    private JsonObject simpleBook(Req r, Catalogue.Book b, int sn) {
        return obj("iu", cover(r, b), "na", b.name, "ct", 1, "bkid", b.id, "sbkid", String.valueOf(b.id),
                "sn", sn, "oi", 0, "cwvu", "");
    }

    /**
     * Book-city modules. Each module: {Id, Type (11 is the banner), Title, More (footer text),
     * MoreType (1 ranking / 3 module / 4 theme list), MoreId, List: [book entries], Themes: [...]},
     * and a titled module its title image, Image: {IconUrl (/title/{Id}.png), Name}.
     */
    private JsonArray modules(Req r) {
        JsonArray a = new JsonArray();
        for (Catalogue.Module m : cat.data.modules) {
            List<Catalogue.Book> books;
            int moreType = 3;
            int moreId = m.Id;
            if (m.rk > 0) {
                books = cat.ranking(m.rk, extraReads);
                moreType = 1;
                moreId = m.rk;
            } else {
                books = cat.books(m.books);
            }
            if (m.num > 0 && books.size() > m.num) {
                books = books.subList(0, m.num);
            }
            JsonArray themes = new JsonArray();
            for (Integer id : m.themes) {
                Catalogue.Theme t = cat.theme(id);
                if (t != null) {
                    themes.add(themeJson(r, t));
                }
            }
            if (!m.themes.isEmpty()) {
                moreType = 4;
            }
            JsonObject module = obj("Id", m.Id, "Type", m.Type, "Title", m.Title, "More", m.More == null ? "" : m.More,
                    "MoreType", moreType, "MoreId", moreId, "List", bookClicks(r, books), "Themes", themes);
            if (m.Title != null && !m.Title.isEmpty()) {
                module.add("Image", obj("IconUrl", r.base + "/title/" + m.Id + ".png", "Name", m.Title));
            }
            a.add(module);
        }
        return a;
    }

    private JsonArray nodes(List<Catalogue.Node> list) {
        JsonArray a = new JsonArray();
        for (Catalogue.Node n : list) {
            JsonArray children = new JsonArray();
            for (Catalogue.Node c : n.List) {
                children.add(obj("Id", c.Id, "Name", c.Name));
            }
            a.add(obj("Id", n.Id, "Name", n.Name, "List", children));
        }
        return a;
    }

    /** Categories in both forms the app reads: Id/Name/List and btid/na/icu/sm. */
    private JsonArray bookTypes(Req r) {
        JsonArray a = new JsonArray();
        for (Catalogue.Node top : cat.data.categories) {
            for (Catalogue.Node c : top.List) {
                List<Catalogue.Book> books = cat.byCategory(c.Id);
                String icon = books.isEmpty() ? "" : cover(r, books.get(0));
                a.add(obj("Id", c.Id, "Name", c.Name, "ParentId", top.Id, "btid", c.Id, "na", c.Name,
                        "icu", icon, "imu", icon, "rm", "", "sm", books.size() + "本", "List", new JsonArray()));
            }
        }
        return a;
    }

    /** Category sections as BookSectionParser reads them (Title, TitleId, List...). */
    private JsonArray classification(Req r) {
        JsonArray a = new JsonArray();
        for (Catalogue.Node top : cat.data.categories) {
            JsonArray children = new JsonArray();
            for (Catalogue.Node c : top.List) {
                List<Catalogue.Book> books = cat.byCategory(c.Id);
                children.add(obj("Title", c.Name, "Info", books.size() + "本", "TitleId", c.Id,
                        "IconUrl", books.isEmpty() ? "" : cover(r, books.get(0)), "BgColor", "", "TitleColor", "",
                        "List", new JsonArray()));
            }
            a.add(obj("Title", top.Name, "Info", cat.byCategory(top.Id).size() + "本", "TitleId", top.Id,
                    "IconUrl", "", "BgColor", "", "TitleColor", "", "List", children));
        }
        return a;
    }

    /**
     * Book lists: type 1 ranking (id = ranking id), 2 category (id, or bktcid when given),
     * 3 book-city module, 4 theme. bookId is the last book already shown (0 = from the start).
     */
    private JsonArray bookList(Req r) {
        int type = r.i("type", 1);
        int id = r.i("id", 0);
        List<Catalogue.Book> books;
        switch (type) {
            case 2:
                int sub = r.i("bktcid", 0);
                books = cat.byCategory(sub > 0 ? sub : id);
                break;
            case 3:
                Catalogue.Module m = cat.module(id);
                books = m == null ? new ArrayList<>() : m.rk > 0 ? cat.ranking(m.rk, extraReads) : cat.books(m.books);
                break;
            case 4:
                Catalogue.Theme t = cat.theme(id);
                books = t == null ? new ArrayList<>() : cat.books(t.books);
                break;
            default:
                books = cat.ranking(id, extraReads);
                break;
        }
        return bookClicks(r, page(books, r.l("bookId", 0), r.i("num", 10)));
    }

    private static List<Catalogue.Book> page(List<Catalogue.Book> books, long afterId, int num) {
        int start = 0;
        if (afterId > 0) {
            for (int i = 0; i < books.size(); i++) {
                if (books.get(i).id == afterId) {
                    start = i + 1;
                }
            }
        }
        int n = num <= 0 ? 10 : num;
        return new ArrayList<>(books.subList(Math.min(start, books.size()), Math.min(books.size(), start + n)));
    }

    private JsonObject themeJson(Req r, Catalogue.Theme t) {
        List<Catalogue.Book> books = cat.books(t.books);
        String icon = books.isEmpty() ? "" : cover(r, books.get(0));
        return obj("btid", t.btid, "btgid", t.btgid, "icu", icon, "imu", icon, "na", t.na, "rm", books.size() + "本",
                "sm", t.sm);
    }

    private JsonArray themes(Req r) {
        int group = r.i("btgid", 0);
        JsonArray a = new JsonArray();
        for (Catalogue.Theme t : cat.data.themes) {
            if (group <= 0 || t.btgid == group) {
                a.add(themeJson(r, t));
            }
        }
        return a;
    }

    private Reply themeById(Req r) {
        Catalogue.Theme t = cat.theme(r.i("btid", 0));
        return t == null ? fail(0, "书单不存在") : ok(themeJson(r, t));
    }

    /** Books of a theme after serial number sn (1-based serials), SimpleBookParser form. */
    private JsonArray themeBooks(Req r, int btid, int sn, int num) {
        JsonArray a = new JsonArray();
        Catalogue.Theme t = cat.theme(btid);
        if (t == null) {
            return a;
        }
        List<Catalogue.Book> books = cat.books(t.books);
        int n = num <= 0 ? 10 : num;
        for (int i = Math.max(0, sn); i < books.size() && a.size() < n; i++) {
            a.add(simpleBook(r, books.get(i), i + 1));
        }
        return a;
    }

    /** Books of a theme after the first sn, as BookClickParser reads them (the book list screen's rows). */
    private JsonArray themeBookList(Req r, int btid, int sn, int num) {
        Catalogue.Theme t = cat.theme(btid);
        List<Catalogue.Book> books = t == null ? new ArrayList<Catalogue.Book>() : cat.books(t.books);
        int from = Math.min(Math.max(0, sn), books.size());
        return bookClicks(r, books.subList(from, Math.min(books.size(), from + (num <= 0 ? 10 : num))));
    }

    private Reply bookDetail(Req r) {
        Catalogue.Book b = cat.book(r.l("bid", 0));
        if (b == null) {
            return fail(0, "书籍不存在");
        }
        Catalogue.Chapter last = b.chapter(b.chapterCount());
        JsonArray des = new JsonArray();
        des.add(obj("Text", "共" + b.chapterCount() + "章"));
        des.add(obj("Text", b.finished ? "已完结" : "连载中"));
        des.add(obj("Text", b.words() + "字"));
        des.add(obj("Text", b.so > b.chapterCount() ? "全本免费" : "前" + (b.so - 1) + "章免费"));
        JsonArray types = new JsonArray();
        types.add(cat.categoryName(b.cat));
        types.add(b.tag);
        JsonObject dt = obj("IconUrl", cover(r, b), "Name", b.name, "Author", b.author, "Summary", b.summary,
                "ReturnMessage", "", "Tag", b.tag, "TagBgColor", String.valueOf(b.color),
                "LastChapterName", last == null ? "" : last.na, "BookSource", "", "VipPrice", b.price,
                "BookId", b.id, "Btid", b.cat, "DesList", des, "BookTypeList", types,
                "ChapterCount", b.chapterCount(), "FreeChapterCount", Math.min(b.chapterCount(), b.so - 1),
                "Finished", b.finished ? 1 : 0, "UpdateTime", b.updated);
        return ok(dt);
    }

    /** Books like a given one: same category first (bookTypeId, or the book's own), others after. */
    private JsonArray related(Req r, long exceptId, int typeId, int num) {
        Catalogue.Book self = cat.book(exceptId);
        int cid = typeId >= 0 ? typeId : self == null ? 0 : self.cat;
        List<Catalogue.Book> same = new ArrayList<>();
        List<Catalogue.Book> other = new ArrayList<>();
        for (Catalogue.Book b : cat.ranking(11, extraReads)) {
            if (b.id == exceptId) {
                continue;
            }
            (b.cat == cid ? same : other).add(b);
        }
        same.addAll(other);
        return bookClicks(r, same.subList(0, Math.min(num, same.size())));
    }

    private Reply lastUpdate(Req r) {
        Catalogue.Book b = cat.book(r.l("bid", 0));
        return b == null ? fail(0, "书籍不存在") : ok(b.updated);
    }

    private Reply chapterList(Req r) {
        Catalogue.Book b = cat.book(r.l("bid", 0));
        if (b == null) {
            return fail(0, "书籍不存在");
        }
        User u = tokens.get(r.p("tk"));
        int ps = r.i("ps", 50) <= 0 ? 50 : r.i("ps", 50);
        int pi = Math.max(1, r.i("pi", 1));
        JsonArray a = new JsonArray();
        for (int oid = (pi - 1) * ps + 1; oid <= b.chapterCount() && a.size() < ps; oid++) {
            boolean free = b.isFree(oid);
            a.add(obj("oid", oid, "na", b.chapter(oid).na, "ic", free ? 0 : 1, "pr", free ? 0 : b.price,
                    "isb", !free && owns(u, b, oid) ? 1 : 0));
        }
        return ok(a);
    }

    private Reply afterCount(Req r) {
        Catalogue.Book b = cat.book(r.l("bid", 0));
        if (b == null) {
            return fail(0, "书籍不存在");
        }
        return ok(Math.max(0, b.chapterCount() - r.i("oid", 0)));
    }

    private boolean owns(User u, Catalogue.Book b, int oid) {
        return b.isFree(oid) || (u != null && u.purchases.contains(b.id + ":" + oid));
    }

    /** Price of cnt chapters from oid that the user must still buy, with the user's coins. */
    private Reply chapterPrice(Req r) {
        Catalogue.Book b = cat.book(r.l("bid", 0));
        if (b == null) {
            return fail(0, "书籍不存在");
        }
        User u = tokens.get(r.p("tk"));
        int oid = Math.max(1, r.i("oid", 1));
        int cnt = Math.max(1, r.i("cnt", 1));
        int price = 0;
        for (int i = oid; i < oid + cnt && i <= b.chapterCount(); i++) {
            if (!owns(u, b, i)) {
                price += b.price;
            }
        }
        int rest = 0;
        for (int i = oid; i <= b.chapterCount(); i++) {
            if (!owns(u, b, i)) {
                rest += b.price;
            }
        }
        return ok(obj("ppc", price, "sbppc", rest, "rc", u == null ? 0 : u.rechargeCoins,
                "gc", u == null ? 0 : u.giftCoins, "ourc", false, "cnt", cnt));
    }

    private String chapterFileName(long bookId, int oid) {
        return bookId + "_" + oid;
    }

    /**
     * Chapter addresses as PermissionParser.parseChapters reads them: dt {ic, so, st, vet, vp,
     * data: [{oid, pid, fn, fu, na, tag}]}. tag 0: readable when pid (the chapter key), fn and fu
     * (the zip) are given; tag 0 with them empty: not bought (PermissionParser marks it invalid,
     * and PermissionRequester buys it or asks its price); tag 3: past the last chapter. (tag 1
     * makes the app show its "being edited" placeholder, so it is not used here.)
     */
    private Reply chapterAddress(Req r, long bid, int from, int count) {
        Catalogue.Book b = cat.book(bid);
        if (b == null) {
            return fail(0, "书籍不存在");
        }
        User u = tokens.get(r.p("tk"));
        int start = Math.max(1, from);
        JsonArray data = new JsonArray();
        boolean anyPaid = false;
        for (int oid = start; oid < start + count; oid++) {
            Catalogue.Chapter c = b.chapter(oid);
            if (c == null) {
                data.add(obj("oid", oid, "tag", 3));
                break;
            }
            anyPaid |= !b.isFree(oid);
            if (owns(u, b, oid)) {
                String fn = chapterFileName(b.id, oid);
                data.add(obj("oid", oid, "na", c.na, "pid", chapterKey(b.id, oid), "fn", fn,
                        "fu", r.base + "/zip/" + b.id + "/" + fn + ".zip", "tag", 0));
            } else {
                data.add(obj("oid", oid, "na", c.na, "pid", "", "fn", "", "fu", "", "tag", 0, "pr", b.price));
            }
        }
        return ok(obj("ic", anyPaid ? 1 : 0, "so", b.so, "st", "", "vet", "", "vp", 1, "data", data));
    }

    /** The chapter zip: one entry "<fn>.txt", zip4j standard encryption, password pid + salt. */
    private Reply chapterZip(Req r) throws Exception {
        Matcher m = Pattern.compile("^/zip/(\\d+)/(\\d+)_(\\d+)\\.zip$").matcher(r.lower);
        if (!m.find()) {
            return Reply.text(404, "not found");
        }
        long bid = Long.parseLong(m.group(1));
        int oid = Integer.parseInt(m.group(3));
        Catalogue.Book b = cat.book(bid);
        if (b == null || Long.parseLong(m.group(2)) != bid || b.chapter(oid) == null) {
            return Reply.text(404, "not found");
        }
        Catalogue.Chapter c = b.chapter(oid);
        String text = c.na + "\n\n" + c.text + "\n";
        File dir = Files.createTempDirectory("stubzip").toFile();
        File zip = new File(dir, chapterFileName(bid, oid) + ".zip");
        try {
            ZipFile zf = new ZipFile(zip);
            ZipParameters zp = new ZipParameters();
            zp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            zp.setEncryptFiles(true);
            zp.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zp.setPassword(zipPassword(chapterKey(bid, oid)));
            zp.setSourceExternalStream(true);
            zp.setFileNameInZip(chapterFileName(bid, oid) + ".txt");
            zf.addStream(new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), zp);
            return Reply.bytes("application/zip", Files.readAllBytes(zip.toPath()));
        } finally {
            zip.delete();
            dir.delete();
        }
    }

    /** Plain chapter text of the legacy download address: /file/<bid>_<oid>.txt?tk=... */
    private Reply chapterFile(Req r) {
        Matcher m = Pattern.compile("^/file/(\\d+)_(\\d+)\\.txt$").matcher(r.lower);
        if (!m.find()) {
            return Reply.text(404, "not found");
        }
        Catalogue.Book b = cat.book(Long.parseLong(m.group(1)));
        int oid = Integer.parseInt(m.group(2));
        if (b == null || b.chapter(oid) == null) {
            return Reply.text(404, "not found");
        }
        if (!owns(tokens.get(r.p("tk")), b, oid)) {
            return Reply.text(403, "not bought");
        }
        Catalogue.Chapter c = b.chapter(oid);
        return Reply.text(200, c.na + "\n\n" + c.text + "\n");
    }

    /** Books whose name, author, tag or category holds the keyword bn, after book bid. */
    private JsonArray search(Req r) {
        List<Catalogue.Book> found = cat.search(r.first("bn", "kw", "keyword"));
        return bookClicks(r, page(found, r.l("bid", 0), r.i("num", 10)));
    }

    private JsonArray keywords(int num) {
        List<String> words = new ArrayList<>(cat.data.keywords);
        for (Catalogue.Book b : cat.ranking(11, extraReads)) {
            words.add(b.name);
        }
        int n = num <= 0 ? words.size() : Math.min(num, words.size());
        return (JsonArray) toJson(words.subList(0, n));
    }

    /**
     * A book's comments as BookCommentTO reads them, newest first: cnt of them after the comment id
     * begin (0: from the newest). The time goes in "co", which the comment row shows as its time.
     */
    private JsonArray commentList(Req r) {
        long bid = r.l("bkid", 0);
        long begin = r.l("begin", 0);
        int cnt = r.i("cnt", 20) <= 0 ? 20 : r.i("cnt", 20);
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0 && a.size() < cnt; i--) {
            Comment c = comments.get(i);
            if (c.bookId == bid && (begin <= 0 || c.id < begin)) {
                a.add(obj("cmid", c.id, "nm", c.user, "ic", r.base + "/avatar/" + c.avatar + ".png", "cmm", c.text,
                        "co", c.time, "pc", c.praise));
            }
        }
        return a;
    }

    private Reply praise(Req r) {
        for (Comment c : comments) {
            if (String.valueOf(c.id).equals(r.p("id"))) {
                c.praise++;
                return ok(c.praise);
            }
        }
        return fail(0, "评论不存在");
    }

    private JsonObject pushInfo(Req r) {
        List<Catalogue.Book> books = cat.books();
        Catalogue.Book b = cat.book(r.l("id", 0));
        if (b == null) {
            b = books.get(LocalDate.now().getDayOfYear() % books.size());
        }
        return obj("ti", "今日推荐：" + b.name, "iu", cover(r, b), "des", b.summary, "bc", "去看看", "ct", 1,
                "bid", String.valueOf(b.id), "oid", "1", "cwvu", "", "sbid", "");
    }

    private Reply submitSuggestion(Req r) {
        String text = r.first("ct", "content", "sug", "txt", "msg");
        if (text.trim().isEmpty()) {
            return fail(0, "内容不能为空");
        }
        User u = tokens.get(r.p("tk"));
        suggestions.add((u == null ? "" : u.userName) + "\t" + r.p("tp") + "\t" + text);
        return ok(1);
    }

    private JsonArray headImages(Req r) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= cat.data.avatars; i++) {
            a.add(obj("Id", i, "Url", r.base + "/avatar/" + i + ".png"));
        }
        return a;
    }

    // ------------------------------------------------------------------ accounts

    private User newUser(String userName) {
        User u = new User();
        u.id = nextUserId++;
        u.userName = userName == null || userName.isEmpty() ? "书友" + u.id : userName;
        u.created = now();
        u.modified = u.created;
        users.put(u.id, u);
        return u;
    }

    private User findByName(String name) {
        for (User u : users.values()) {
            if (u.userName.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private User findByMobile(String mob) {
        for (User u : users.values()) {
            if (!mob.isEmpty() && u.mobile.equals(mob)) {
                return u;
            }
        }
        return null;
    }

    private User findByDevice(String device) {
        for (User u : users.values()) {
            if (!device.isEmpty() && "dl".equals(u.loginWay) && u.deviceId.equals(device)) {
                return u;
            }
        }
        return null;
    }

    /** A new token for the user's session of the newer client; its old one stops working. */
    private String issueToken(User u) {
        u.token = newToken(u, u.token);
        return u.token;
    }

    /** A new token for the user's session of the legacy API, kept beside the newer client's; its old one stops working. */
    private String issueLegacyToken(User u) {
        u.legacyToken = newToken(u, u.legacyToken);
        return u.legacyToken;
    }

    private String newToken(User u, String old) {
        if (old != null) {
            tokens.remove(old);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, u);
        return token;
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String displayName(User u) {
        return u.nickName.isEmpty() ? u.userName : u.nickName;
    }

    private JsonObject loginReply(User u) {
        return obj("tk", issueToken(u), "un", u.userName, "in", false, "gc", 0, "uid", String.valueOf(u.id));
    }

    /**
     * Register: lp is a phone number (ti must be the SMS code issued for it), or a login type:
     * "dl" device account (by imei), "ul" account (un + pw; made when new; un may be the account's
     * phone number), "tl" third party (un). Refusals answer st 0 with em: the app reads st -1 as
     * "signed out, sign in again" (AccountClient calls onComplete), and shows em otherwise.
     */
    private Reply register(Req r) {
        String lp = r.p("lp");
        String pw = r.p("pw");
        String un = r.p("un");
        if (isPhone(lp)) {
            SmsCode code = smsCodes.get(lp);
            if (code == null || !code.code.equals(r.p("ti"))) {
                return fail(0, "验证码错误");
            }
            if (findByMobile(lp) != null) {
                return fail(0, "该手机号已注册");
            }
            if (pw.isEmpty()) {
                return fail(0, "密码不能为空");
            }
            smsCodes.remove(lp);
            User u = newUser(un.isEmpty() || findByName(un) != null ? null : un);
            u.mobile = lp;
            u.password = pw;
            u.nickName = un;
            return ok(loginReply(u));
        }
        switch (lp) {
            case "dl": {
                String device = r.first("imei", "mac");
                if (device.isEmpty()) {
                    return fail(0, "缺少设备信息");
                }
                User u = findByDevice(device);
                if (u == null) {
                    u = newUser(null);
                    u.loginWay = "dl";
                    u.deviceId = device;
                }
                return ok(loginReply(u));
            }
            case "ul": {
                if (un.isEmpty() || pw.isEmpty()) {
                    return fail(0, "请输入账号和密码");
                }
                User u = findByName(un);
                if (u == null && isPhone(un)) {
                    u = findByMobile(un);
                }
                if (u == null) {
                    u = newUser(un);
                    u.password = pw;
                } else if (!u.password.equals(pw)) {
                    return fail(0, "账号或密码错误");
                }
                return ok(loginReply(u));
            }
            case "tl": {
                if (un.isEmpty()) {
                    return fail(0, "缺少第三方账号");
                }
                User u = findByName(un);
                if (u == null) {
                    u = newUser(un);
                    u.loginWay = "tl";
                }
                return ok(loginReply(u));
            }
            default:
                return fail(0, "手机号格式错误");
        }
    }

    /** Sign in by mobile number and password. */
    private Reply signIn(Req r) {
        String mob = r.p("mob");
        if (!isPhone(mob) || r.p("pw").isEmpty()) {
            return fail(0, "请输入正确的手机号和密码");
        }
        User u = findByMobile(mob);
        if (u == null) {
            return fail(0, "账号不存在");
        }
        if (!u.password.equals(r.p("pw"))) {
            return fail(0, "账号或密码错误");
        }
        return ok(loginReply(u));
    }

    private String vipEnd(User u) {
        return u.vipDays > 0 ? LocalDate.now().plusDays(u.vipDays).toString() : "";
    }

    /** User info as AccountClient.saveUserInfo reads it. */
    private JsonObject userInfo(User u) {
        return obj("un", u.userName, "on", u.nickName, "mob", u.mobile, "ic", u.avatar, "sex", u.sex, "age", u.age,
                "iv", u.vipDays > 0, "tsc", u.totalSigns, "gc", u.giftCoins, "rc", u.rechargeCoins,
                "hr", !u.recharges.isEmpty(), "ulve", vipEnd(u), "ulvr", u.vipDays, "cysc", u.signDays,
                "its", today(u), "uid", String.valueOf(u.id), "eml", u.email, "ctm", u.created);
    }

    private Reply bindMobile(Req r) {
        User u = tokens.get(r.p("tk"));
        if (u == null) {
            return fail(-1, "请先登录");
        }
        String mob = r.p("mob");
        if (!isPhone(mob)) {
            return fail(0, "手机号格式错误");
        }
        User other = findByMobile(mob);
        if (other != null && other != u) {
            return fail(0, "该手机号已绑定其他账号");
        }
        u.mobile = mob;
        if (!r.p("pw").isEmpty()) {
            u.password = r.p("pw");
        }
        u.modified = now();
        return ok(userInfo(u));
    }

    private Reply updateUserInfo(Req r) {
        User u = tokens.get(r.p("tk"));
        if (u == null) {
            return fail(-1, "请先登录");
        }
        if (r.params.containsKey("ic")) {
            u.avatar = r.p("ic");
        }
        if (r.params.containsKey("on")) {
            u.nickName = r.p("on");
        }
        if (r.params.containsKey("sex")) {
            u.sex = r.p("sex");
        }
        if (r.params.containsKey("age")) {
            u.age = r.i("age", u.age);
        }
        u.modified = now();
        return ok(userInfo(u));
    }

    /** New password for the account of the token (a token the SMS validation gave). */
    private Reply forgotPwd(Req r) {
        User u = tokens.get(r.p("tk"));
        if (u == null) {
            return fail(-1, "请先验证手机号");
        }
        if (r.p("pw").isEmpty()) {
            return fail(-1, "密码不能为空");
        }
        u.password = r.p("pw");
        return ok(obj("tk", issueToken(u), "un", u.userName));
    }

    private Reply modifyPwd(Req r) {
        User u = tokens.get(r.p("tk"));
        if (u == null) {
            return fail(-1, "请先登录");
        }
        if (r.p("opw").isEmpty() || r.p("npw").isEmpty()) {
            return fail(0, "密码不能为空");
        }
        if (!u.password.equals(r.p("opw"))) {
            return fail(0, "原密码错误");
        }
        u.password = r.p("npw");
        return ok(obj("tk", issueToken(u), "un", u.userName));
    }

    /**
     * SMS stand-in: /hotnovel/account/sms/<action>?type=<channel> issues a 6-digit code for the
     * phone (kept, logged and returned; nothing is sent); /hotnovel/account/sms/validate checks it
     * and gives the token of the account with that phone, if any.
     */
    private Reply sms(Req r) {
        String phone = r.first("mob", "phone", "mobile", "lp", "pn", "tel");
        if (!isPhone(phone)) {
            return fail(-1, "手机号格式错误");
        }
        if (r.lower.endsWith("/validate")) {
            SmsCode c = smsCodes.get(phone);
            String given = r.first("code", "ti", "vc", "yzm", "sms");
            if (c == null || !c.code.equals(given) || System.currentTimeMillis() - c.time > 10 * 60 * 1000L) {
                return fail(0, "验证码错误");
            }
            User u = findByMobile(phone);
            return ok(obj("tk", u == null ? "" : issueToken(u), "un", u == null ? "" : u.userName));
        }
        String action = r.lower.substring(r.lower.lastIndexOf('/') + 1);
        if ("sms".equals(action)) {
            action = r.first("act", "action");
        }
        if ("zc".equals(action) && findByMobile(phone) != null) {
            return fail(-1, "该手机号已注册");
        }
        if ("zh".equals(action) && findByMobile(phone) == null) {
            return fail(-1, "该手机号未注册");
        }
        SmsCode c = new SmsCode();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.action = action;
        c.time = System.currentTimeMillis();
        smsCodes.put(phone, c);
        System.out.println("[stubserver] SMS code for " + phone + " (" + action + "): " + c.code);
        return ok(obj("code", c.code, "ttl", 600));
    }

    // ------------------------------------------------------------------ shelves and records

    private static final String[] SHELF_KEYS = {"lrt", "lrbk", "lrboi", "lrbon", "lrop", "bn", "lrpt", "lrp",
            "lvut", "lrc", "fm", "gpn", "islk", "obt"};

    private ShelfEntry putShelf(User u, Map<String, String> p) {
        long bid;
        try {
            bid = Long.parseLong(p.getOrDefault("bkid", "0").trim());
        } catch (NumberFormatException e) {
            bid = 0;
        }
        ShelfEntry e = u.shelf.get(bid);
        if (e == null) {
            e = new ShelfEntry();
            e.bsid = nextShelfId++;
            e.bookId = bid;
            u.shelf.put(bid, e);
        }
        for (String k : SHELF_KEYS) {
            if (p.containsKey(k)) {
                e.fields.put(k, p.get(k));
            }
        }
        return e;
    }

    /** A shelf entry: the fields the app sent (lrt, lrbk, lrboi, lrbon, lrop) and the book's data. */
    private JsonObject shelfJson(Req r, ShelfEntry e) {
        JsonObject o = obj("bkid", e.bookId, "bsid", e.bsid);
        for (Map.Entry<String, String> f : e.fields.entrySet()) {
            o.addProperty(f.getKey(), f.getValue());
        }
        Catalogue.Book b = cat.book(e.bookId);
        if (b != null) {
            Catalogue.Chapter last = b.chapter(b.chapterCount());
            o.addProperty("na", b.name);
            o.addProperty("au", b.author);
            o.addProperty("iu", cover(r, b));
            o.addProperty("vct", b.chapterCount());
            o.addProperty("vlun", last == null ? "" : last.na);
            o.addProperty("lut", b.updated);
            o.addProperty("es", b.finished ? 1 : 0);
        }
        return o;
    }

    private JsonArray shelfList(Req r, User u) {
        JsonArray a = new JsonArray();
        for (ShelfEntry e : u.shelf.values()) {
            a.add(shelfJson(r, e));
        }
        return a;
    }

    private Reply addShelfList(Req r, User u) {
        JsonArray out = new JsonArray();
        for (String v : r.params.values()) {
            String t = v.trim();
            if (!t.startsWith("[")) {
                continue;
            }
            JsonArray items = JsonParser.parseString(t).getAsJsonArray();
            for (JsonElement el : items) {
                if (el.isJsonObject()) {
                    Map<String, String> p = new HashMap<>();
                    for (Map.Entry<String, JsonElement> f : el.getAsJsonObject().entrySet()) {
                        p.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
                    }
                    out.add(shelfJson(r, putShelf(u, p)));
                }
            }
        }
        return ok(out);
    }

    private int deleteShelf(User u, String ids) {
        int n = 0;
        for (String s : ids.split("[;,]")) {
            try {
                if (u.shelf.remove(Long.parseLong(s.trim())) != null) {
                    n++;
                }
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return n;
    }

    private JsonArray preset(Req r) {
        return bookClicks(r, cat.books(cat.data.preset));
    }

    private JsonArray userBookInfo(Req r) {
        JsonArray a = new JsonArray();
        for (String s : r.p("bids").split("[;,]")) {
            try {
                Catalogue.Book b = cat.book(Long.parseLong(s.trim()));
                if (b != null) {
                    Catalogue.Chapter last = b.chapter(b.chapterCount());
                    a.add(obj("bkid", b.id, "na", b.name, "vct", b.chapterCount(), "vlun", last == null ? "" : last.na,
                            "lut", b.updated, "es", b.finished ? 1 : 0));
                }
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return a;
    }

    private static JsonArray arrayParam(Req r, String... keys) {
        for (String k : keys) {
            String v = r.params.get(k);
            if (v != null && v.trim().startsWith("[")) {
                return JsonParser.parseString(v.trim()).getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    private static long num(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? Long.parseLong(o.get(k).getAsString().trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** [{CreateOn, BookId, ReadBookTime}]: adds reading time per book; each report counts as a read. */
    private int readTimeStats(User u, Req r) {
        int n = 0;
        for (JsonElement el : arrayParam(r, "", "list", "data")) {
            if (el.isJsonObject()) {
                JsonObject o = el.getAsJsonObject();
                long bid = num(o, "BookId");
                long t = num(o, "ReadBookTime");
                u.readTime.put(bid, u.readTime.getOrDefault(bid, 0L) + t);
                if (cat.book(bid) != null) {
                    extraReads.put(bid, extraReads.getOrDefault(bid, 0) + 1);
                }
                n++;
            }
        }
        return n;
    }

    /** [{ReadBookCount, ReadBookTime}]: adds to the user's totals. */
    private int userRecordStats(User u, Req r) {
        int n = 0;
        for (JsonElement el : arrayParam(r, "", "list", "data")) {
            if (el.isJsonObject()) {
                JsonObject o = el.getAsJsonObject();
                u.totalReadBooks += (int) num(o, "ReadBookCount");
                u.totalReadTime += num(o, "ReadBookTime");
                n++;
            }
        }
        return n;
    }

    /** bidList: book ids (or objects with bid/bkid/BookId) read on the device; each counts as a read. */
    private int bookRecordStats(Req r) {
        int n = 0;
        for (JsonElement el : arrayParam(r, "bidList", "")) {
            long bid = 0;
            if (el.isJsonPrimitive()) {
                try {
                    bid = Long.parseLong(el.getAsString().trim());
                } catch (NumberFormatException ignored) {
                    bid = 0;
                }
            } else if (el.isJsonObject()) {
                JsonObject o = el.getAsJsonObject();
                bid = Math.max(num(o, "bid"), Math.max(num(o, "bkid"), num(o, "BookId")));
            }
            if (cat.book(bid) != null) {
                extraReads.put(bid, extraReads.getOrDefault(bid, 0) + 1);
                n++;
            }
        }
        return n;
    }

    private JsonObject readStatistics(User u) {
        long books = Math.max(u.totalReadBooks, u.readTime.size());
        long time = u.totalReadTime;
        for (Long t : u.readTime.values()) {
            time += t;
        }
        return obj("ReadBookCount", books, "ReadBookTime", time, "ShelfCount", u.shelf.size(),
                "SignDays", u.totalSigns);
    }

    // ------------------------------------------------------------------ check-in and tasks

    /**
     * Once a day: st 1 granted now (gc the day's reward, egc the 7th-day extra), st 0 already
     * claimed today. The reward goes to the user's gift coins (shown as "gc" by the user info).
     */
    private JsonObject signIn(User u) {
        LocalDate today = LocalDate.now();
        if (today.equals(u.lastSign)) {
            return obj("st", 0, "gc", 0, "egc", 0, "cysc", u.signDays, "tsc", u.totalSigns);
        }
        u.signDays = today.minusDays(1).equals(u.lastSign) ? u.signDays + 1 : 1;
        u.lastSign = today;
        u.totalSigns++;
        List<Integer> rewards = cat.data.signRewards;
        int gc = rewards.isEmpty() ? 0 : rewards.get((u.signDays - 1) % rewards.size());
        int egc = !rewards.isEmpty() && u.signDays % rewards.size() == 0 ? cat.data.signExtra : 0;
        u.giftCoins += gc + egc;
        return obj("st", 1, "gc", gc, "egc", egc, "cysc", u.signDays, "tsc", u.totalSigns);
    }

    private String taskKey(Catalogue.Task t) {
        return t.daily ? t.tid + "@" + LocalDate.now() : t.tid;
    }

    /** Tasks as TaskItem reads them, grouped by gt; "id" 1 means done. */
    private JsonArray taskInfo(Req r) {
        User u = tokens.get(r.p("tk"));
        JsonArray a = new JsonArray();
        for (Catalogue.Task t : cat.data.tasks) {
            boolean done = u != null && u.tasksDone.contains(taskKey(t));
            a.add(obj("id", done ? 1 : 0, "na", t.na, "ds", t.ds, "vd", t.vd, "rc", t.rc, "gc", t.gc, "bt", t.bt,
                    "op", t.op == null ? "" : t.op.toString(), "tid", t.tid, "gt", t.gt));
        }
        return a;
    }

    /**
     * tids: ";"-joined task ids whose first four digits the app replaces with random ones, so a
     * task matches on the rest. dt 1 when every id matched a task; a task newly done pays its gc.
     */
    private int finishTasks(User u, String tids) {
        if (tids.trim().isEmpty()) {
            return 0;
        }
        boolean all = true;
        for (String id : tids.split(";")) {
            String sent = id.trim();
            Catalogue.Task found = null;
            for (Catalogue.Task t : cat.data.tasks) {
                boolean match = t.tid.length() <= 4 ? t.tid.equals(sent)
                        : sent.length() == t.tid.length() && sent.substring(4).equals(t.tid.substring(4));
                if (match) {
                    found = t;
                }
            }
            if (found == null) {
                all = false;
            } else if (u.tasksDone.add(taskKey(found))) {
                u.giftCoins += found.gc;
            }
        }
        return all ? 1 : 0;
    }

    // ------------------------------------------------------------------ billing stand-in

    /** Always unpaid: checks the request and answers "not enough balance" (or unpaid). */
    private Reply buyBook(Req r) {
        User u = tokens.get(r.p("tk"));
        if (u == null) {
            return fail(-1, "请先登录");
        }
        long bid = r.l("bid", 0);
        int oid = r.i("oid", 0);
        int cnt = r.i("cnt", 1);
        String sign = md5("bid=" + bid + "&cnt=" + cnt + "&oid=" + oid + "buyBook");
        if (!sign.equalsIgnoreCase(r.p("sign"))) {
            return fail(0, "签名错误");
        }
        Catalogue.Book b = cat.book(bid);
        if (b == null || b.chapter(oid) == null) {
            return fail(0, "章节不存在");
        }
        int price = 0;
        for (int i = oid; i < oid + Math.max(1, cnt) && i <= b.chapterCount(); i++) {
            if (!owns(u, b, i)) {
                price += b.price;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("st", 0);
        o.addProperty("em", u.rechargeCoins + u.giftCoins < price ? "余额不足" : "暂不支持购买");
        o.addProperty("dt", "Fail");
        return Reply.json(o);
    }

    private JsonArray coinOrders(User u, int offset, int cnt) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, offset); i < u.recharges.size() && a.size() < Math.max(1, cnt); i++) {
            Recharge rc = u.recharges.get(i);
            a.add(obj("rc", rc.rc, "gc", rc.gc, "dd", rc.time, "tl", rc.title == null ? "充值" : rc.title));
        }
        return a;
    }

    private JsonArray buyOrders(User u, int offset, int cnt) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, offset); i < u.buyRecords.size() && a.size() < Math.max(1, cnt); i++) {
            String[] f = u.buyRecords.get(i).split(":", 4);
            Catalogue.Book b = cat.book(Long.parseLong(f[0]));
            Catalogue.Chapter c = b == null ? null : b.chapter(Integer.parseInt(f[1]));
            a.add(obj("bkid", Long.parseLong(f[0]), "bn", b == null ? "" : b.name, "na", c == null ? "" : c.na,
                    "pc", Integer.parseInt(f[2]), "dd", f[3]));
        }
        return a;
    }

    // ------------------------------------------------------------------ third-party sources (He, Wo)
    //
    // Stand-ins for the two third-party book sources the reader's loaders (reader.loader
    // ContentManager/VolumeListService) talk to. Their books are the catalogue's books under
    // other ids: "he<bookId>" for the He source, "wo<bookId>" for the Wo source (the book
    // detail's heid/woid). Chapter ids are the catalogue oids. Purchases answer unpaid; the Wo
    // order page (WoWebWap, /api/order.action) shows the chapter's price and leaves it unbought.

    /** He sessions (cookie "hesession") the He stand-in has signed in. */
    private final Set<String> heSessions = new java.util.HashSet<>();
    /** Access tokens the Wo stand-in has given. */
    private final Set<String> woTokens = new java.util.HashSet<>();
    /** Chapters ("bookId:oid") bought on the third-party sources: only a test's own call adds one. */
    private final Set<String> sourcePurchases = new java.util.HashSet<>();

    /** Marks one paid chapter of a book as bought on its third-party sources. */
    public void grantSourcePurchase(long bookId, int oid) {
        synchronized (lock) {
            sourcePurchases.add(bookId + ":" + oid);
        }
    }

    /** Whether a third-party source hands the chapter out: free, or bought there. */
    private boolean sourceOwns(Catalogue.Book b, int oid) {
        return b.isFree(oid) || sourcePurchases.contains(b.id + ":" + oid);
    }

    private String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private Catalogue.Book sourceBook(String id, String prefix) {
        if (id == null || !id.toLowerCase(Locale.ROOT).startsWith(prefix)) {
            return null;
        }
        try {
            return cat.book(Long.parseLong(id.substring(prefix.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String heSession(Req r) {
        if (r.cookie == null) {
            return null;
        }
        for (String part : r.cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("hesession") && heSessions.contains(kv[1])) {
                return kv[1];
            }
        }
        return null;
    }

    /** A source's chapter entry of its volume list. */
    private JsonObject sourceVolume(Catalogue.Book b, int oid) {
        boolean free = b.isFree(oid);
        return obj("index", oid - 1, "id", String.valueOf(oid), "name", b.chapter(oid).na,
                "purchaseType", free ? 1 : 0, "iscp", !free && sourceOwns(b, oid) ? 1 : 0,
                "bookVolumeType", "1");
    }

    private static String yuan(int fen) {
        return String.format(Locale.ROOT, "%.2f", fen / 100.0);
    }

    private Reply heSource(Req r, String op) {
        switch (op) {
            case "checklogin": {
                String session = heSession(r);
                if (session == null) {
                    session = newId();
                    heSessions.add(session);
                    Reply reply = Reply.json(obj("login", 1, "user", "he-" + session.substring(0, 6)));
                    reply.setCookie = "hesession=" + session + "; Path=/";
                    return reply;
                }
                return Reply.json(obj("login", 1, "user", "he-" + session.substring(0, 6)));
            }
            case "config":
                return Reply.json(obj("appid", r.p("appid"), "pageSize", 20));
            case "volumes": {
                Catalogue.Book b = sourceBook(r.p("bid"), "he");
                if (b == null) {
                    return Reply.text(404, "no such book");
                }
                int start = Math.max(1, r.i("start", 1));
                int count = Math.max(0, r.i("count", b.chapterCount()));
                JsonArray list = new JsonArray();
                boolean desc = "desc".equalsIgnoreCase(r.p("order"));
                for (int k = 0; k < count; k++) {
                    int n = start + k;
                    if (n > b.chapterCount()) {
                        break;
                    }
                    int oid = desc ? b.chapterCount() - n + 1 : n;
                    list.add(sourceVolume(b, oid));
                }
                return Reply.json(obj("total", b.chapterCount(), "volumes", list));
            }
            case "content":
            case "order": {
                Catalogue.Book b = sourceBook(r.p("bid"), "he");
                int oid = r.i("cid", 0);
                if (b == null || b.chapter(oid) == null) {
                    return Reply.text(404, "no such chapter");
                }
                Catalogue.Chapter c = b.chapter(oid);
                if (sourceOwns(b, oid)) {
                    return Reply.json(obj("content", c.na + "\n\n" + c.text + "\n"));
                }
                if (heSession(r) == null) {
                    return Reply.json(obj("login", 0));
                }
                // A paid chapter: its buy terms. Ordering ("order") is a billing stand-in and
                // answers unpaid, so the terms come back again.
                String q = "/order?bid=" + enc(r.p("bid")) + "&cid=" + oid;
                int ten = Math.min(10, b.chapterCount() - oid + 1);
                int twenty = Math.min(20, b.chapterCount() - oid + 1);
                return Reply.json(obj("showName", c.na, "paid", 0,
                        "orderMsg", "本章价格：" + b.price + "阅点", "orderUrl", q + "&n=1",
                        "marketPrice", yuan(b.price),
                        "buyTenMsg", ten > 1 ? "购买" + ten + "章" : "", "buyTenUrl", q + "&n=" + ten,
                        "tenPrice", yuan(b.price * ten),
                        "buyTwentyMsg", twenty > 10 ? "购买" + twenty + "章" : "", "buyTwentyUrl", q + "&n=" + twenty,
                        "twentyPrice", yuan(b.price * twenty)));
            }
            default:
                return Reply.text(404, "not found: " + r.path);
        }
    }

    private Reply woSource(Req r, String op) {
        if (op.equals("token")) {
            String token = newId();
            woTokens.add(token);
            return Reply.json(obj("accessToken", token));
        }
        if (!woTokens.contains(r.first("accesstoken", "accessToken"))) {
            return Reply.text(401, "no access token");
        }
        Catalogue.Book b = sourceBook(r.p("cntindex"), "wo");
        if (b == null) {
            return Reply.text(404, "no such book");
        }
        switch (op) {
            case "volumes": {
                int size = Math.max(1, r.i("pagesize", 200));
                int page = Math.max(1, r.i("pageno", 1));
                JsonArray list = new JsonArray();
                for (int oid = (page - 1) * size + 1; oid <= b.chapterCount() && list.size() < size; oid++) {
                    list.add(sourceVolume(b, oid));
                }
                return Reply.json(obj("total", b.chapterCount(), "volumes", list));
            }
            case "content": {
                int oid = r.i("chapterallindex", 0);
                Catalogue.Chapter c = b.chapter(oid);
                if (c == null) {
                    return Reply.text(404, "no such chapter");
                }
                if (sourceOwns(b, oid)) {
                    return Reply.json(obj("content", c.na + "\n\n" + c.text + "\n"));
                }
                // Paid: what the order page needs; billing stand-in, so never bought here.
                return Reply.json(obj("content", null, "order", 1, "volumeallindex", "1",
                        "chapterseno", String.valueOf(oid), "price", yuan(b.price)));
            }
            case "order.action": {
                // The order page (WoWebWap): the chapter and its price; ordering is a billing
                // stand-in, so the chapter stays unbought.
                Catalogue.Chapter c = b.chapter(r.i("chapterallindex", 0));
                if (c == null) {
                    return Reply.text(404, "no such chapter");
                }
                String page = "<html><body><h3>" + c.na + "</h3><p>本章价格：" + yuan(b.price)
                        + "元</p><p>订购暂不可用，本章未购买</p></body></html>";
                return Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            default:
                return Reply.text(404, "not found: " + r.path);
        }
    }

    // ------------------------------------------------------------------ legacy module/op API

    /** Legacy volume id of a chapter: bookId * 1000 + oid. */
    private static long vid(long bookId, int oid) {
        return bookId * 1000 + oid;
    }

    private JsonObject volume(Catalogue.Book b, int oid, User u) {
        Catalogue.Chapter c = b.chapter(oid);
        boolean paid = !b.isFree(oid);
        return obj("vn", c.na, "ext", "txt", "vid", String.valueOf(vid(b.id, oid)), "oid", oid, "isc", paid ? 1 : 0,
                "bvt", "txt", "isuc", paid && owns(u, b, oid) ? 1 : 0, "bid", String.valueOf(b.id));
    }

    private Reply legacy(Req r) {
        String op = r.p("op").toLowerCase(Locale.ROOT);
        User u = tokens.get(r.p("tk"));
        switch (op) {
            case "login": return legacyLogin(r);
            case "register": {
                String un = r.p("un");
                if (un.isEmpty() || r.p("pw").isEmpty()) {
                    return lfail(0, "请输入用户名和密码");
                }
                User existing = findByName(un);
                if (existing != null && existing != u) {
                    return lfail(0, "用户名已存在");
                }
                User nu = u != null ? u : newUser(un);
                nu.userName = un;
                nu.password = md5(r.p("pw"));
                nu.email = r.p("eml");
                nu.loginWay = "ul";
                return lok(obj("tk", issueLegacyToken(nu), "un", nu.userName));
            }
            case "getdefaultusername": {
                String name = "书友" + nextUserId;
                for (long n = nextUserId; findByName(name) != null; n++) {
                    name = "书友" + n;
                }
                return lok(obj("un", name));
            }
            case "forgetpassword": {
                User f = findByName(r.p("un"));
                return f == null ? lfail(0, "用户不存在")
                        : lok(obj("ms", f.email.isEmpty() ? "该账号未设置邮箱，请通过手机找回" : "重置邮件未发送（测试服务器）"));
            }
            case "getbookdetail": return legacyBookDetail(r);
            case "getbookfrombton": return new WapPages(cat).booksFromBton(r);
            case "getremkeyword": return new WapPages(cat).hotWords(r);
            case "getbookvolumelist": return legacyVolumes(r, u);
            case "getbookvolumerecord": {
                long v = r.l("vid", 0);
                Catalogue.Book b = cat.book(v / 1000);
                if (b == null || b.chapter((int) (v % 1000)) == null) {
                    return lfail(0, "章节不存在");
                }
                return lok(volume(b, (int) (v % 1000), u));
            }
            case "getpayconfig":
                return lok(payConfig(u));
            case "getcustomcontent":
            case "memberconfig":
            case "getsharesigninfo":
            case "gethelpinfocontent":
                return lokArray(new JsonArray());
            case "checktradestatus": {
                TradeOrder o = tradeOrders.get(r.p("tid"));
                return lok(obj("st", "0", "tid", r.p("tid"), "ms", o == null ? "订单不存在" : "未支付"));
            }
            default:
                break;
        }
        if (op.equals("submittrade") && u != null) {
            return lok(createTradeOrder(u, r));
        }
        if (op.startsWith("submittrade") || op.startsWith("submitpromotion") || op.equals("submituserpaychannel")
                || op.equals("wxconfigv2") || op.equals("changebookpaymode") || op.equals("aopalipay")
                || op.equals("hdwxpay") || op.equals("smschargeautolosses")) {
            return lfail(0, "支付暂不可用");
        }
        if (u == null) {
            return lfail(-1, "请先登录");
        }
        switch (op) {
            case "getuserinfo":
                return lok(obj("un", u.userName, "ic", u.avatar, "ulv", u.vipDays > 0 ? "1" : "0",
                        "issn", today(u) ? 1 : 0, "ufut", u.modified, "on", u.nickName, "eml", u.email, "sex", u.sex,
                        "mob", u.mobile, "bindmob", u.mobile.isEmpty() ? 0 : 1, "uva", String.valueOf(u.rechargeCoins),
                        "ulvr", u.vipDays, "ctm", u.created, "ulve", vipEnd(u), "uid", String.valueOf(u.id)));
            case "updateuserinfo":
                if (r.params.containsKey("eml")) {
                    u.email = r.p("eml");
                }
                if (r.params.containsKey("on")) {
                    u.nickName = r.p("on");
                }
                if (r.params.containsKey("ic")) {
                    u.avatar = r.p("ic");
                }
                if (r.params.containsKey("sex")) {
                    u.sex = r.p("sex");
                }
                u.modified = now();
                return lok(obj("ufut", u.modified));
            case "changepassword":
                if (!u.password.equals(md5(r.p("opw")))) {
                    return lfail(0, "原密码错误");
                }
                if (r.p("npw").isEmpty()) {
                    return lfail(0, "新密码不能为空");
                }
                u.password = md5(r.p("npw"));
                return lok(obj("ms", "修改成功"));
            case "getuseraccountinfo":
                return lok(obj("ramt", u.rechargeCoins, "rpot", u.giftCoins));
            case "getuseronlinebookshelfs": {
                JsonArray a = new JsonArray();
                int ps = r.i("ps", 0);
                int pi = Math.max(1, r.i("pi", 1));
                int idx = 0;
                for (ShelfEntry e : u.shelf.values()) {
                    idx++;
                    if (ps > 0 && (idx <= (pi - 1) * ps || idx > pi * ps)) {
                        continue;
                    }
                    a.add(legacyShelf(e, u));
                }
                return lokArray(a);
            }
            case "adduseronlinebookshelf":
                if (cat.book(r.l("bkid", 0)) == null && r.l("bkid", 0) <= 0) {
                    return lfail(0, "书籍不存在");
                }
                return lok(obj("bsid", String.valueOf(putShelf(u, r.params).bsid)));
            case "updateuseronlinebookshelf": {
                ShelfEntry e = shelfById(u, r.l("bsid", 0));
                if (e == null) {
                    return lfail(0, "书架记录不存在");
                }
                Map<String, String> p = new HashMap<>(r.params);
                p.put("bkid", String.valueOf(e.bookId));
                putShelf(u, p);
                return lok(obj("ms", "ok"));
            }
            case "deleteuseronlinebookshelf": {
                int n = 0;
                for (String s : r.p("bsids").split("[;,]")) {
                    try {
                        ShelfEntry e = shelfById(u, Long.parseLong(s.trim()));
                        if (e != null) {
                            u.shelf.remove(e.bookId);
                            n++;
                        }
                    } catch (NumberFormatException ignored) {
                        // not an id
                    }
                }
                return lok(obj("ms", "ok", "cnt", n));
            }
            case "updatebatchuseronlinebookshelf": {
                int n = 0;
                for (JsonElement el : arrayParam(r, "uuos")) {
                    if (el.isJsonObject()) {
                        JsonObject o = el.getAsJsonObject();
                        ShelfEntry e = shelfById(u, num(o, "bsid"));
                        if (e != null) {
                            Map<String, String> p = new HashMap<>();
                            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                                p.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
                            }
                            p.put("bkid", String.valueOf(e.bookId));
                            putShelf(u, p);
                            n++;
                        }
                    }
                }
                return lok(obj("ms", "ok", "cnt", n));
            }
            case "getbookrembatchdowncount": {
                Catalogue.Book b = cat.book(r.l("bid", 0));
                if (b == null) {
                    return lfail(0, "书籍不存在");
                }
                int rest = 0;
                for (int oid = 1; oid <= b.chapterCount(); oid++) {
                    if (!owns(u, b, oid)) {
                        rest++;
                    }
                }
                return lok(obj("rgc", rest, "isrm", rest > 0 ? 1 : 0));
            }
            case "downloadbookvalid":
            case "downloadcachekey":
            case "downloadbatchcachekey":
                return legacyDownloadCheck(r, u);
            case "downloadbookcdn": {
                long v = r.l("vid", 0);
                Catalogue.Book b = cat.book(v / 1000);
                int oid = (int) (v % 1000);
                if (b == null || b.chapter(oid) == null) {
                    return Reply.text(404, "");
                }
                if (!owns(u, b, oid)) {
                    return Reply.text(403, "");
                }
                return Reply.text(200, r.base + "/file/" + chapterFileName(b.id, oid) + ".txt?tk=" + enc(r.p("tk")));
            }
            case "getprivatekey":
            case "getprivatekeydecode": {
                long v = r.l("pks", 0);
                Catalogue.Book b = cat.book(v / 1000);
                int oid = (int) (v % 1000);
                if (b == null || b.chapter(oid) == null || !owns(u, b, oid)) {
                    return lfail(0, "没有权限");
                }
                return lok(obj("tcttr", chapterKey(b.id, oid)));
            }
            case "summitusersign": {
                JsonObject s = signIn(u);
                s.addProperty("ms", s.get("st").getAsInt() == 1 ? "签到成功" : "今天已经签到过了");
                return lok(s);
            }
            case "getusertask": {
                JsonArray a = new JsonArray();
                for (JsonElement e : taskInfo(r)) {
                    Catalogue.Task t = cat.task(e.getAsJsonObject().get("tid").getAsString());
                    if (t != null && !t.daily) {
                        a.add(e);
                    }
                }
                return lokArray(a);
            }
            case "submittotaldt":
                u.totalReadTime += Math.max(0, r.l("ct", 0));
                return lok(obj("ms", "ok"));
            case "submituserlocalbookdata":
            case "touserinvite":
                return lok(obj("ms", "ok"));
            case "submitusersharebook":
                return cat.book(r.l("bid", 0)) == null ? lfail(0, "书籍不存在") : lok(obj("ms", "分享成功"));
            case "submitusersign": {
                JsonObject s = signIn(u);
                if (s.get("st").getAsInt() == 0) {
                    return lfail(0, "今天已经签到过了");
                }
                return lok(obj("ms", "签到成功，获得" + (s.get("gc").getAsInt() + s.get("egc").getAsInt()) + "金币"));
            }
            case "summitusertask": {
                String tid = r.p("taskid");
                u.tasksDone.add("legacy:" + tid);
                return lok(obj("rs", 1, "taskid", tid));
            }
            case "summitusersuggest": {
                // the legacy client sends the text as "usgt" and the contacts as "qq" / "mob"
                String text = r.first("usgt", "ct", "content", "sug", "txt", "msg");
                if (text.trim().isEmpty()) {
                    return lfail(0, "内容不能为空");
                }
                suggestions.add(u.userName + "\t" + java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
                        + "\t" + text);
                return lok(obj("ms", "提交成功"));
            }
            case "getusersuggest": {
                JsonArray a = new JsonArray();
                for (String s : suggestions) {
                    String[] f = s.split("\t", -1);
                    if (f[0].equals(u.userName)) {
                        // lines from the newer API hold "user, type, text"; legacy ones "user, time, text"
                        String date = f.length > 2 && f[1].contains(":") ? f[1] : "";
                        a.add(obj("ct", f[f.length - 1], "un", u.userName, "nvContent", f[f.length - 1],
                                "dCreateDate", date, "nvReply", "", "dRepDate", ""));
                    }
                }
                return lokArray(a);
            }
            default:
                return lfail(0, "不支持的操作: " + op);
        }
    }

    private boolean today(User u) {
        return LocalDate.now().equals(u.lastSign);
    }

    private ShelfEntry shelfById(User u, long bsid) {
        for (ShelfEntry e : u.shelf.values()) {
            if (e.bsid == bsid) {
                return e;
            }
        }
        return null;
    }

    /**
     * Legacy login: lw "dl" device account by tk (the device token) or imei; lw "ul" account by
     * un (its name or phone number) + pw, or by a saved account token alone.
     */
    private Reply legacyLogin(Req r) {
        String lw = r.p("lw");
        User u;
        if ("dl".equals(lw)) {
            String device = r.first("tk", "imei");
            if (device.isEmpty()) {
                return lfail(0, "缺少设备标识");
            }
            User byToken = tokens.get(device);
            u = byToken != null ? byToken : findByDevice(device);
            if (u == null) {
                u = newUser(null);
                u.loginWay = "dl";
                u.deviceId = device;
            }
        } else if (!r.p("un").isEmpty()) {
            u = findByName(r.p("un"));
            if (u == null && isPhone(r.p("un"))) {
                u = findByMobile(r.p("un"));
            }
            if (u == null || !u.password.equals(md5(r.p("pw")))) {
                return lfail(0, "用户名或密码错误");
            }
            if (isPhone(r.p("mob")) && u.mobile.isEmpty()) {
                u.mobile = r.p("mob");
            }
        } else {
            u = tokens.get(r.p("tk"));
            if (u == null) {
                return lfail(-1, "登录已过期");
            }
        }
        return lok(obj("tk", issueLegacyToken(u), "lw", u.loginWay, "un", u.userName,
                "bsrv", String.valueOf(cat.data.latestVersion), "ufut", u.modified));
    }

    private Reply legacyBookDetail(Req r) {
        Catalogue.Book b = cat.book(r.l("bid", 0));
        if (b == null) {
            return lfail(0, "书籍不存在");
        }
        Catalogue.Chapter last = b.chapter(b.chapterCount());
        return lok(obj("bid", String.valueOf(b.id), "bn", b.name, "au", b.author, "ds", b.summary,
                "ic", cover(r, b), "cat", cat.categoryName(b.cat), "vct", b.chapterCount(),
                "es", b.finished ? "1" : "0", "lvn", last == null ? "" : last.na, "vlut", b.updated,
                "so", b.so, "pr", b.price));
    }

    private Reply legacyVolumes(Req r, User u) {
        Catalogue.Book b = cat.book(r.l("bid", 0));
        if (b == null) {
            return lfail(0, "书籍不存在");
        }
        List<Integer> oids = new ArrayList<>();
        for (int oid = 1; oid <= b.chapterCount(); oid++) {
            oids.add(oid);
        }
        if ("0".equals(r.p("orw")) || "desc".equalsIgnoreCase(r.p("orw"))) {
            java.util.Collections.reverse(oids);
        }
        int ps = r.i("ps", 0);
        int pi = Math.max(1, r.i("pi", 1));
        JsonArray a = new JsonArray();
        for (int i = 0; i < oids.size(); i++) {
            if (ps > 0 && (i < (pi - 1) * ps || i >= pi * ps)) {
                continue;
            }
            a.add(volume(b, oids.get(i), u));
        }
        return lokArray(a);
    }

    private JsonObject legacyShelf(ShelfEntry e, User u) {
        JsonObject o = obj("bsid", e.bsid, "bkid", e.bookId, "obt", "line", "islb", 0, "now", now());
        for (Map.Entry<String, String> f : e.fields.entrySet()) {
            o.addProperty(f.getKey(), f.getValue());
        }
        if (o.has("lrbk")) {
            try {
                o.addProperty("lrbk", Integer.parseInt(o.get("lrbk").getAsString().trim()));
            } catch (NumberFormatException ex) {
                o.remove("lrbk");
            }
        }
        if (o.has("lrp")) {
            try {
                o.addProperty("lrp", Long.parseLong(o.get("lrp").getAsString().trim()));
            } catch (NumberFormatException ex) {
                o.remove("lrp");
            }
        }
        Catalogue.Book b = cat.book(e.bookId);
        if (b != null) {
            Catalogue.Chapter last = b.chapter(b.chapterCount());
            o.addProperty("bn", b.name);
            o.addProperty("vct", String.valueOf(b.chapterCount()));
            o.addProperty("es", b.finished ? "1" : "0");
            o.addProperty("lvn", last == null ? "" : last.na);
            o.addProperty("vlut", b.updated);
            o.addProperty("fm", "txt");
        }
        return o;
    }

    /**
     * Legacy download check for rgc chapters from vid/oid: all owned gives {vok: 1, ms, data of
     * keys}; otherwise the unpaid answer {st: 0, ppc (price), ramt, rpot}.
     */
    private Reply legacyDownloadCheck(Req r, User u) {
        long v = r.l("vid", r.l("svid", 0));
        Catalogue.Book b = cat.book(r.l("bid", v / 1000));
        if (b == null) {
            return lfail(0, "书籍不存在");
        }
        int from = r.i("oid", r.i("soid", v > 0 ? (int) (v % 1000) : 1));
        long rgc = Math.max(1, r.l("rgc", 1));
        int price = 0;
        JsonArray keys = new JsonArray();
        for (int oid = Math.max(1, from); oid <= b.chapterCount() && oid - from < rgc; oid++) {
            if (owns(u, b, oid)) {
                keys.add(obj("vid", String.valueOf(vid(b.id, oid)), "oid", oid, "tcttr", chapterKey(b.id, oid)));
            } else {
                price += b.price;
            }
        }
        if (price > 0) {
            return lok(obj("st", 0, "ppc", price, "ramt", u.rechargeCoins, "rpot", u.giftCoins,
                    "ms", u.rechargeCoins + u.giftCoins < price ? "余额不足" : "未购买"));
        }
        return lok(obj("vok", 1, "ms", "ok", "data", keys));
    }

    // ------------------------------------------------------------------ images

    /** Small solid PNG covers (the book's colour), avatars and module title bars, drawn here. */
    private Reply image(Req r) {
        Matcher m = Pattern.compile("^/(cover|avatar|title)/(\\d+)\\.png$").matcher(r.lower);
        if (!m.find()) {
            return Reply.text(404, "not found");
        }
        int color;
        int w;
        int h;
        if ("cover".equals(m.group(1))) {
            Catalogue.Book b = cat.book(Long.parseLong(m.group(2)));
            if (b == null) {
                return Reply.text(404, "not found");
            }
            color = b.color;
            w = 60;
            h = 80;
        } else if ("title".equals(m.group(1))) {
            Catalogue.Module module = cat.module(Integer.parseInt(m.group(2)));
            if (module == null || module.Title == null || module.Title.isEmpty()) {
                return Reply.text(404, "not found");
            }
            color = (0x3F51B5 * module.Id) & 0xFFFFFF;
            w = 360;
            h = 40;
        } else {
            int n = Integer.parseInt(m.group(2));
            if (n < 1 || n > cat.data.avatars) {
                return Reply.text(404, "not found");
            }
            color = (0x3F51B5 * n) & 0xFFFFFF;
            w = 48;
            h = 48;
        }
        return Reply.bytes("image/png", png(w, h, color));
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write((rgb >> 16) & 0xFF);
                    raw.write((rgb >> 8) & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    // ------------------------------------------------------------------ small helpers

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    private static String digest(String alg, String s) {
        try {
            return hex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return digest("MD5", s);
    }

    static String sha256(String s) {
        return digest("SHA-256", s);
    }
}
