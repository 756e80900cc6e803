/*
 * Stand-in for the app's backend (its PHP server can't be had): a small HTTP server on this
 * machine that does the backend's work in memory, seeded from stubs/server/services.json. It
 * answers each path as the app's callers expect: {"code": "200" | "400", "message", "data"},
 * every value a string. It also stands in for WeChat Pay's unified order, and serves uploaded
 * images under /images/.
 *
 * Start it alone: mvn -B test-compile exec:java (see README.md); tests call start(url).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lbh.pay.wxpay.MD5Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static StubServer running;

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> services = new LinkedHashMap<>();
    private final List<JSONObject> appraisals = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private int nextId = 1;

    /** Starts the server once per process at the address's port; later calls find it running. */
    public static synchronized void start(String url) throws IOException, JSONException {
        if (running != null) {
            return;
        }
        StubServer server = new StubServer();
        URL u = new URL(url);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
        } catch (BindException e) {
            return; // already serving, started by another class loader of this run
        }
        http.createContext("/", server::handle);
        http.start();
        running = server;
    }

    public static void main(String[] args) throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"url\">([^<]+)<").matcher(strings);
        m.find();
        start(m.group(1));
        System.out.println("stub server at " + m.group(1));
    }

    private StubServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/services.json")), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("services");
        for (int i = 0; i < list.length(); i++) {
            services.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("appraisals");
        for (int i = 0; i < list.length(); i++) {
            appraisals.add(list.getJSONObject(i));
        }
        list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            addUser(list.getJSONObject(i));
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json; charset=UTF-8";
        try {
            if (path.startsWith("/images/")) {
                answer = images.get(path.substring("/images/".length()));
                type = "image/jpeg";
            } else if (path.equals("/pay/unifiedorder")) {
                answer = unifiedOrder(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=UTF-8";
            } else if (path.equals("/iconupload/imageupload.php")) {
                answer = upload(ex, body).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                answer = api(path, new JSONObject(new String(body, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
        }
        ex.close();
    }

    private JSONObject api(String path, JSONObject in) throws JSONException {
        JSONObject user = users.get(in.optString("phone"));
        switch (path) {
            case "/user/login.php":
                return user != null && user.getString("password").equals(in.optString("password")) ? ok(null) : fail("用户名或密码错误");
            case "/user/userInfo.php":
                if (user == null) {
                    return fail("没有此用户");
                }
                JSONObject info = new JSONObject(user.toString());
                info.remove("password");
                return ok(info);
            case "/user/register.php":
                if (user != null) {
                    return fail("该手机号已注册");
                }
                addUser(in);
                return ok(null).put("message", "注册成功");
            case "/user/forgetPassword.php":
                return set(user, "password", in.optString("new_password"));
            case "/user/xuname.php":
                return set(user, "user_name", in.optString("user_name"));
            case "/user/xaddress.php":
                return set(user, "address", in.optString("address"));
            case "/iconupload/upload_icon_write.php":
                return set(user, "icon", in.optString("icon"));
            case "/user/chongzhi.php":
                if (user == null) {
                    return fail("没有此用户");
                }
                BigDecimal wallet = new BigDecimal(user.getString("wallet")).add(new BigDecimal(in.getString("money")));
                user.put("wallet", wallet.stripTrailingZeros().toPlainString());
                return ok(new JSONObject().put("wallet", user.getString("wallet")));
            case "/service/service_list.php": {
                JSONArray list = new JSONArray();
                for (JSONObject s : services.values()) {
                    if (s.getString("type").equals(in.optString("type"))) {
                        list.put(pick(s, "id", "small_icon", "ser_name", "price", "buy_count"));
                    }
                }
                return list.length() == 0 ? fail("没有数据") : ok(list);
            }
            case "/service/service_a_details_by_id.php": {
                JSONObject s = services.get(in.optString("id"));
                if (s == null) {
                    return fail("没有此服务");
                }
                return ok(pick(s, "picture", "price", "ser_name", "intro").put("appraise_count", String.valueOf(appraisalsOf(s).length())));
            }
            case "/service/service_appraise_by_id.php": {
                JSONObject s = services.get(in.optString("id"));
                JSONArray list = s == null ? new JSONArray() : appraisalsOf(s);
                return list.length() == 0 ? fail("没有评价") : ok(list);
            }
            case "/service/service_appraise_write.php": {
                JSONObject order = order(in.optString("order_id"), null, in.optString("user_id"));
                if (order == null || !order.getString("ispay").equals("1") || !order.getString("service_id").equals(in.optString("services_id"))) {
                    return fail("评价失败");
                }
                appraisals.add(new JSONObject().put("service_id", order.getString("service_id")).put("content", in.optString("content"))
                        .put("appraise_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                order.put("flag", "2");
                return ok(null);
            }
            case "/order/xorder.php": {
                JSONObject s = services.get(in.optString("service_id"));
                if (s == null || userById(in.optString("user_id")) == null) {
                    return fail("下单失败");
                }
                String id = String.valueOf(nextId++);
                JSONObject order = new JSONObject().put("id", id).put("user_id", in.getString("user_id"))
                        .put("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id)
                        .put("service_id", s.getString("id")).put("order_price", s.getString("price"))
                        .put("ispay", "0").put("flag", "1").put("status", "1");
                orders.add(order);
                return ok(pick(order, "order_num", "order_price").put("ser_name", s.getString("ser_name")).put("intro", s.getString("intro")));
            }
            case "/order/myorder_list.php": {
                JSONArray list = new JSONArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JSONObject o = orders.get(i);
                    if (o.getString("user_id").equals(in.optString("user_id"))) {
                        JSONObject s = services.get(o.getString("service_id"));
                        list.put(pick(o, "id", "order_num", "service_id", "order_price", "ispay", "flag", "status")
                                .put("ser_name", s.getString("ser_name")).put("small_icon", s.get("small_icon")).put("intro", s.getString("intro")));
                    }
                }
                return list.length() == 0 ? fail("没有订单") : ok(list);
            }
            case "/order/del_order.php": {
                JSONObject order = order(in.optString("id"), in.optString("order_num"), null);
                return order != null && orders.remove(order) ? ok(null) : fail("没有此订单");
            }
            case "/order/pay_success.php": {
                JSONObject order = order(null, in.optString("order_num"), in.optString("user_id"));
                if (order == null) {
                    return fail("没有此订单");
                }
                if (!order.getString("ispay").equals("1")) {
                    JSONObject s = services.get(order.getString("service_id"));
                    s.put("buy_count", String.valueOf(Integer.parseInt(s.getString("buy_count")) + 1));
                }
                order.put("ispay", "1");
                return ok(null);
            }
            default:
                return null;
        }
    }

    private void addUser(JSONObject in) throws JSONException {
        JSONObject user = pick(in, "phone", "password", "user_name", "address", "icon")
                .put("id", String.valueOf(nextId++)).put("access_token", UUID.randomUUID().toString().replace("-", ""))
                .put("wallet", "0");
        users.put(user.getString("phone"), user);
    }

    private JSONObject userById(String id) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** The order matching every one of id, order_num and user_id that is not null. */
    private JSONObject order(String id, String orderNum, String userId) throws JSONException {
        for (JSONObject o : orders) {
            if ((id == null || o.getString("id").equals(id)) && (orderNum == null || o.getString("order_num").equals(orderNum))
                    && (userId == null || o.getString("user_id").equals(userId))) {
                return o;
            }
        }
        return null;
    }

    private JSONArray appraisalsOf(JSONObject service) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = appraisals.size() - 1; i >= 0; i--) {
            if (appraisals.get(i).getString("service_id").equals(service.getString("id"))) {
                list.put(pick(appraisals.get(i), "content", "appraise_date"));
            }
        }
        return list;
    }

    private JSONObject set(JSONObject user, String key, String value) throws JSONException {
        if (user == null || value.isEmpty()) {
            return fail("修改失败");
        }
        user.put(key, value);
        return ok(null);
    }

    private JSONObject upload(HttpExchange ex, byte[] body) throws JSONException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, "name=\"file\"".getBytes(StandardCharsets.ISO_8859_1), 0);
        int start = part < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part);
        int end = start < 0 ? -1 : indexOf(body, boundary, start);
        if (end < 0) {
            return fail("上传失败");
        }
        String name = "icon_" + (nextId++) + ".jpg";
        byte[] file = new byte[end - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        images.put(name, file);
        return ok(new JSONObject().put("icon", "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + name));
    }

    /** WeChat Pay's unified order: checks the signature and issues a prepay id. */
    private String unifiedOrder(String xml) {
        SortedMap<Object, Object> params = new TreeMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</\\1>").matcher(xml.replaceAll("</?xml>", ""));
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        // Only the signature is checked here, so any set of fields passes as long as its sign
        // matches; WeChat Pay also rejects a unified order that lacks a required field such as
        // out_trade_no or total_fee.
        if (!MD5Util.createSign("UTF-8", params).equals(params.get("sign"))) {
            return "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
        }
        // Unlike WeChat Pay, whose success reply also carries nonce_str, result_code and a sign of
        // its own, this reply holds only the return code and message, the request's appid and
        // mch_id, a random prepay id and a fixed trade_type.
        return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><appid>" + params.get("appid")
                + "</appid><mch_id>" + params.get("mch_id") + "</mch_id><prepay_id>wx" + UUID.randomUUID().toString().replace("-", "")
                + "</prepay_id><trade_type>APP</trade_type></xml>";
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, from.has(k) ? from.get(k) : "");
        }
        return o;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "200").put("message", "成功").put("data", data == null ? "" : data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("code", "400").put("message", message).put("data", "");
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
