// Stand-in for the app's three HTTPS servers, which cannot be reached here: the store
// www.store.example (net/HttpsUrl.url) and the push servers app.push-sync.example and
// push.backend.example (/sync_3.aspx). It answers the app's requests from
// data.json and from members, orders, comments, uploads and devices kept in memory.
// Run (JDK 17, as root for port 443): java stubs/server/StoreServer.java <data.json> <keystore.p12> <password> [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

    static final String BASE = "https://www.store.example", NEWS = "6";
    static final int PAGE = 5;
    // form field -> member field; the first eight are the ones memberinfo_update changes
    static final String[][] FIELDS = {{"txtCallName", "Call"}, {"txtTrueName", "TrueName"}, {"txtName", "MemberName"}, {"txtMobile", "Mobile"},
            {"txtFax", "QQ"}, {"txtCompany", "Company"}, {"txtAddress", "Address"}, {"txtAddress2", "Office"}, {"txtEmail", "Email"}, {"txtPhone", "Phone"}};
    static Map<String, Object> data;
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final Map<String, String> devices = new HashMap<>();

    public static void main(String[] a) throws Exception {
        data = obj(new Json(Files.readString(Path.of(a[0]))).value());
        char[] pw = a[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[1])) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = a.length > 3 ? Integer.parseInt(a[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StoreServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("StoreServer listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            byte[] body = ex.getRequestBody().readAllBytes(), file = null;
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (type != null && type.startsWith("multipart/form-data")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            Object r = route(path, p, file);
            if (r == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (r instanceof byte[]) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) r);
            } else if (r instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static synchronized Object route(String path, Map<String, String> p, byte[] file) throws IOException {
        if (path.contains("/admin/") || path.matches(".*\\.(jpg|jpeg|png|gif)")) {
            return image(path.contains("/admin/../") ? path.substring(path.lastIndexOf("/admin/../") + 10) : path.substring(1));
        }
        Map<String, Object> m = find("members", "Id", p.get("Id"));
        switch (path) {
            case "/addregister_app.aspx": return register(p);
            case "/login_app.html": return login(p);
            case "/forgotpass_app.html":
                m = find("members", "Phone", p.getOrDefault("txtEmail", "").trim());
                return m == null ? "此電話號碼尚未註冊" : "此電話號碼已註冊，密碼已發送至註冊電郵 " + s(m, "Email");
            case "/memberinfo_app.html":
                if (p.containsKey("txtCouponNum")) return coupon(p.get("txtCouponNum").trim());
                if (m == null) return map();
                Map<String, Object> r = map();
                for (String k : new String[]{"TrueName", "MemberName", "Call", "Email", "Phone", "Mobile", "QQ", "Company", "Office", "Address"}) r.put(k, s(m, k));
                return r;
            case "/memberinfo_update.html":
                if (m == null) return map("result", "0");
                for (int i = 0; i < 8; i++) if (p.containsKey(FIELDS[i][0])) m.put(FIELDS[i][1], p.get(FIELDS[i][0]));
                return map("result", "1");
            case "/memberinfo_pwd.html":
                if (m == null) return map("result", "0");
                if (!s(m, "PassWord").equals(p.get("oldPwd"))) return map("result", "1");
                m.put("PassWord", p.getOrDefault("newPwd", ""));
                return map("result", "2");
            case "/integral_app.html": return m == null ? map() : integral(m);
            case "/orderlist_app.html":
                List<Object> l = new ArrayList<>();
                for (Object o : list("orders")) {
                    if (m != null && s(obj(o), "MemberId").equals(s(m, "Id"))) {
                        l.add(0, pick(obj(o), "OrderId", "OrderCode", "PaymentStatus", "TotalPrice", "InputTime", "AnnexUrl"));
                    }
                }
                return l;
            case "/orderinfo_app.html":
                Map<String, Object> order = find("orders", "OrderId", p.get("Id"));
                return order == null ? map() : order;
            case "/paycart_app.html": return paycart(p);
            case "/upload_img.html":
                order = find("orders", "OrderId", p.getOrDefault("orderId", "").trim());
                if (order == null || file == null || file.length == 0) return map("path", "");
                String key = "upload/" + s(order, "OrderId") + "-" + (uploads.size() + 1) + ".jpg";
                uploads.put(key, file);
                order.put("AnnexUrl", key);
                return map("path", key);
            case "/feedback_app.html": return page("list", list("feedback"), p.get("page"));
            case "/addmessage_app.html":
                if (p.getOrDefault("txtDetail", "").trim().isEmpty()) return map("result", "請填寫留言內容");
                String food = String.valueOf(Math.round(dbl(p.get("hiddenFoodName"))));
                list("feedback").add(0, map("InputTime", LocalDate.now().toString(), "FoodName", food, "ItemName", p.getOrDefault("selBuyText", ""),
                        "ServicesScore", String.valueOf(Math.round(dbl(p.get("hiddenItemName")))), "FoodScore", food, "Company", p.getOrDefault("txtCompany", ""),
                        "Detail", p.get("txtDetail"), "BuyId", p.getOrDefault("selBuyId", ""), "Survey", p.getOrDefault("invoiceNO", ""), "Invoice", p.getOrDefault("Question", "")));
                return map("result", "ok");
            case "/getbuylist.html": return list("buy");
            case "/getquestion.html": return list("questions");
            case "/Meeting_app.html": return list("meetings");
            case "/menu_app.html": return list("menu");
            case "/register_app.html": return list("districts");
            case "/channel_app.html": return channel(p);
            case "/gfood_app.html":
                l = new ArrayList<>();
                for (Object o : list("products")) if (obj(o).containsKey("Stocks")) l.add(product(obj(o)));
                return page("List", l, p.get("page"));
            case "/index_app.html":
                Map<String, Object> idx = obj(data.get("index"));
                l = new ArrayList<>();
                for (Object id : (List<?>) idx.get("Left")) {
                    Map<String, Object> n = find("news", "Id", id.toString());
                    l.add(map("ChannelId", NEWS, "ArticleId", s(n, "Id"), "ImgUrl", "img/n" + s(n, "Id") + ".jpg", "Title", s(n, "Title"), "Summary", s(n, "Summary")));
                }
                return map("Right", idx.get("Right"), "Left", l, "Top", idx.get("Top"));
            case "/popup_app.html":
                String ad = s(obj(data.get("adverts")), p.getOrDefault("channelId", ""));
                return ad.isEmpty() ? map("IsPop", "0") : map("IsPop", "1", "Url", BASE + "/admin/../" + ad);
            case "/sync_3.aspx": return push(p);
            default: return null;
        }
    }

    static Object register(Map<String, String> p) {
        String phone = p.getOrDefault("txtPhone", "").trim();
        if (phone.isEmpty() || p.getOrDefault("txtPassWord", "").isEmpty()) return map("result", "3");
        if (find("members", "Phone", phone) != null) return map("result", "4");
        Map<String, Object> m = map("Id", newId("members", "Id", 1001));
        for (String[] f : FIELDS) m.put(f[1], p.getOrDefault(f[0], "").trim());
        m.putAll(map("PassWord", p.get("txtPassWord"), "Tag", p.getOrDefault("chkTag", "0"), "EmailType", p.getOrDefault("emailType", ""), "Disabled", "0"));
        list("members").add(m);
        return map("result", "2");
    }

    static Object login(Map<String, String> p) {
        Map<String, Object> m = find("members", "Phone", p.getOrDefault("txtEmail", "").trim());
        if (m == null) return map("result", "3");
        if (!s(m, "PassWord").equals(p.get("txtPassWord"))) return map("result", "1");
        return "1".equals(s(m, "Disabled")) ? map("result", "0") : map("result", "2", "id", s(m, "Id"));
    }

    static Object coupon(String code) {
        if (code.isEmpty()) return map();
        Map<String, Object> c = find("coupons", "Code", code);
        if (c == null) return map("couponTip", "優惠號碼無效");
        if (!s(c, "Expire").isEmpty() && LocalDate.parse(s(c, "Expire")).isBefore(LocalDate.now())) return map("couponTip", "優惠號碼已過期");
        return map("couponTip", "優惠號碼有效", "discount", s(c, "Discount"));
    }

    // One point per `gift` HKD of each order's total; an order's Integral is the HKD paid with
    // points, i.e. Integral * transForm points spent.
    static Object integral(Map<String, Object> m) {
        double gift = dbl(s(data, "gift")), rate = dbl(s(data, "transForm"));
        long points = 0;
        for (Object o : list("orders")) {
            if (s(obj(o), "MemberId").equals(s(m, "Id"))) {
                points += (long) (dbl(s(obj(o), "TotalPrice")) / gift) - Math.round(dbl(s(obj(o), "Integral")) * rate);
            }
        }
        points = Math.max(0, points);
        return map("integral", String.valueOf(points), "gift", s(data, "gift"), "transForm", s(data, "transForm"),
                "integralTime", (LocalDate.now().getYear() + 1) + "-12-31", "integralMoney", String.valueOf((long) (points / rate)));
    }

    static String paycart(Map<String, String> p) {
        Map<String, Object> m = find("members", "Id", p.get("memberId"));
        if (m == null) return "會員不存在，請重新登入";
        List<?> lines;
        try {
            lines = (List<?>) new Json(p.getOrDefault("json", "")).value();
        } catch (Exception e) {
            lines = null;
        }
        if (lines == null || lines.isEmpty()) return "購物車是空的";
        List<Object> detail = new ArrayList<>();
        for (Object o : lines) {
            Map<String, Object> d = find("products", "Id", s(obj(o), "ProductId"));
            if (d == null) return "商品不存在：" + s(obj(o), "ProductId");
            double q = dbl(s(obj(o), "Quantity")), t = dbl(s(obj(o), "Price"));
            detail.add(map("ImgSrc", "img/p" + s(d, "Id") + ".jpg", "ProductNO", "GF" + s(d, "Id"), "ProductName", s(d, "Name"),
                    "Parameter", s(obj(o), "Para"), "Quantity", num(q), "UnitPrice", num(q == 0 ? 0 : t / q), "TotalPrice", num(t)));
        }
        String id = newId("orders", "OrderId", 5001);
        Map<String, Object> meeting = find("meetings", "Id", p.get("txtReceiverStatus"));
        list("orders").add(map("OrderId", id, "MemberId", s(m, "Id"), "OrderCode", "GF" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id,
                "InputTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "PaymentStatus", "未付款",
                "Name", (p.getOrDefault("txtName", "") + p.getOrDefault("txtName2", "") + " " + p.getOrDefault("txtSubject", "")).trim(),
                "ReceiverPhone", p.getOrDefault("txtPhone", ""), "ReceiverMobile", p.getOrDefault("txtMobile", ""), "Company", p.getOrDefault("txtCompany", ""),
                "Discount", num(dbl(p.get("hiddenDiscount"))), "OrderPrice", num(dbl(p.get("hiddenCartprice"))), "SendPrice", num(dbl(p.get("hiddenBsendprice"))),
                "Integral", num(dbl(p.get("Integral"))), "TotalPrice", num(dbl(p.get("hiddenTotalprice"))), "Dinner", p.getOrDefault("hiddenDinner", "0"),
                "Shipping", "pay".equals(p.get("Shipping")) ? "0" : "1",
                "DeliveryTime", p.getOrDefault("txtInDate", "") + " " + p.getOrDefault("seltime1", "") + ":" + p.getOrDefault("seltime2", ""),
                "DealFlag", "", "Address", (p.getOrDefault("hiddenOffice", "") + " " + p.getOrDefault("txtAddress", "")).trim(),
                "MeetingId", p.getOrDefault("txtReceiverStatus", ""), "MeetingName", s(meeting, "Name"), "Note", p.getOrDefault("txtNote", ""),
                "AnnexUrl", "", "Detail", detail));
        return "提交訂單成功";
    }

    static Object channel(Map<String, String> p) {
        String c = p.getOrDefault("channelId", ""), k = p.get("ClassId");
        List<Object> l = new ArrayList<>();
        if (NEWS.equals(c)) {
            if (p.containsKey("articleId")) {
                Map<String, Object> n = find("news", "Id", p.get("articleId"));
                return n == null ? map() : map("Title", s(n, "Title"), "Detail", "img/n" + s(n, "Id") + "b.jpg");
            }
            for (Object o : list("news")) {
                String id = s(obj(o), "Id");
                l.add(map("Id", id, "ImgUrl", "img/n" + id + ".jpg", "Title", s(obj(o), "Title"), "Summary", s(obj(o), "Summary")));
            }
            return page("list", l, p.get("page"));
        }
        if (k == null) {
            for (Object o : list("classes")) if (c.equals(s(obj(o), "Channel"))) l.add(pick(obj(o), "ClassId", "ClassName", "Type"));
            return map("list", l, "AppNote", s(obj(data.get("notes")), c));
        }
        for (Object o : list("products")) if (k.equals(s(obj(o), "Class"))) l.add(product(obj(o)));
        return page("ProductList", l, p.get("page"));
    }

    // A product as the lists show it; portions become "1份($80)", set meals list their dishes.
    static Map<String, Object> product(Map<String, Object> d) {
        String id = s(d, "Id");
        List<Object> mater = new ArrayList<>(), pack = new ArrayList<>();
        List<?> portions = d.containsKey("Mater") ? (List<?>) d.get("Mater") : List.of();
        for (int j = 0; j < portions.size(); j++) {
            List<?> pt = (List<?>) portions.get(j);
            mater.add(map("ParameterID", id + "0" + (j + 1), "ParameterName", pt.get(0) + "($" + pt.get(1) + ")"));
        }
        Map<String, Object> m = map("Id", id, "ProductName", s(d, "Name"), "ProductNo", "GF" + id,
                "Price", portions.isEmpty() ? s(d, "Price") : ((List<?>) portions.get(0)).get(1), "SmallImg", "img/p" + id + ".jpg", "BigImg", "img/p" + id + "b.jpg",
                "Stocks", d.containsKey("Stocks") ? s(d, "Stocks") : "0", "MaterList", mater);
        if (d.containsKey("Person")) {
            for (Object o : (List<?>) d.get("Pack")) {
                List<?> pk = (List<?>) o;
                String pid = pk.get(0).toString();
                pack.add(map("ParamterName", pk.get(1), "ProductName", s(find("products", "Id", pid), "Name"), "ProductNO", "GF" + pid,
                        "Quantity", pk.get(2), "SmallImg", "img/p" + pid + ".jpg", "BigImg", "img/p" + pid + "b.jpg"));
            }
            m.put("Person", s(d, "Person"));
            m.put("PackageList", pack);
        }
        return m;
    }

    // The push hosts' sync_3.aspx; the action comes as a form field (POST) or in the query (GET).
    static Object push(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if ("RegClientAppUserDevice".equals(action)) {
            String token = p.getOrDefault("devtoken", "");
            if (token.isEmpty()) return map("devid", "");
            return map("devid", devices.computeIfAbsent(token, t -> String.valueOf(9001 + devices.size())));
        }
        if (!"GetMsg".equals(action) && !"GetTopMsg".equals(action)) return map("error", "unknown action");
        List<Object> l = new ArrayList<>();
        List<Object> msgs = list("push");
        for (int i = 0; i < msgs.size(); i++) {
            List<?> g = (List<?>) msgs.get(i);
            l.add(0, map("id", (long) (i + 1), "image", BASE + "/admin/../img/m" + (i + 1) + ".jpg", "subject", g.get(1), "content", g.get(2),
                    "sendtime", g.get(0), "url", "http://www.store.example/message_" + (i + 1) + ".html"));
        }
        return l;
    }

    // A placeholder picture in one colour taken from its path, or the bytes uploaded under it.
    static byte[] image(String key) throws IOException {
        if (uploads.containsKey(key)) return uploads.get(key);
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[320 * 200];
        Arrays.fill(px, Color.HSBtoRGB((key.hashCode() & 255) / 255f, 0.5f, 0.9f));
        img.setRGB(0, 0, 320, 200, px, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, key.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static Map<String, Object> page(String key, List<?> all, String pg) {
        int n = Math.max(1, (int) dbl(pg)), from = Math.min(all.size(), (n - 1) * PAGE);
        return map("Pages", String.valueOf((all.size() + PAGE - 1) / PAGE), key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE))));
    }

    // Text fields go into p; the file part's bytes are returned.
    static byte[] multipart(byte[] b, String boundary, Map<String, String> p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), file = null;
        for (int i = indexOf(b, delim, 0), next; i >= 0; i = next) {
            int start = i + delim.length, head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), end;
            next = indexOf(b, delim, start);
            if (next < 0 || head < 0 || head > next) break;
            for (end = next; end - 2 >= head + 4 && b[end - 2] == '\r' && b[end - 1] == '\n' && next - end < 4; end -= 2) ;
            byte[] part = Arrays.copyOfRange(b, head + 4, end);
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
            if (h.contains("filename=")) file = part;
            else if (name.find()) p.put(name.group(1), new String(part, StandardCharsets.UTF_8));
        }
        return file;
    }

    static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = from; i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(String key) {
        return (List<Object>) data.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o == null ? Collections.emptyMap() : (Map<String, Object>) o;
    }

    static Map<String, Object> find(String key, String field, String value) {
        for (Object o : list(key)) if (value != null && value.equals(s(obj(o), field))) return obj(o);
        return null;
    }

    static String newId(String key, String field, long base) {
        long max = base - 1;
        for (Object o : list(key)) max = Math.max(max, (long) dbl(s(obj(o), field)));
        return String.valueOf(max + 1);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i].toString(), kv[i + 1]);
        return m;
    }

    static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, s(m, k));
        return r;
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString();
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, strings, Long/Double, booleans, null.
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isObj = c == '{';
                char close = isObj ? '}' : ']';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) != close) {
                    do {
                        ws();
                        if (isObj) {
                            String k = str();
                            ws();
                            if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                            m.put(k, value());
                        } else {
                            l.add(value());
                        }
                        ws();
                    } while (s.charAt(i++) == ',');
                    i--;
                }
                if (s.charAt(i++) != close) throw new IllegalArgumentException(close + " expected at " + i);
                return isObj ? m : l;
            }
            if (c == '"') return str();
            int j = i;
            while (i < s.length() && "+-0123456789.eEtrufalsn".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(j, i);
            if (t.equals("null")) return null;
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        String str() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + i);
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
            }
            return b.toString();
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Number || v instanceof Boolean) return v.toString();
            if (v instanceof Map || v instanceof List) {
                boolean isMap = v instanceof Map;
                StringJoiner j = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
                if (isMap) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(write(e.getKey().toString()) + ":" + write(e.getValue()));
                else for (Object o : (List<?>) v) j.add(write(o));
                return j.toString();
            }
            StringBuilder b = new StringBuilder("\"");
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
