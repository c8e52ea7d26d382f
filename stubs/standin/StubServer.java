// Stand-in for the SDK server and the in-app messaging server: one local HTTP server that does their work.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Listens on 127.0.0.1:{@link #PORT}; answers each SDK form POST with {"code", "msg", "data"} (code 0
 * when it did the work), the messages as {"code": 0, "messages": [..]} and pictures as PNG, and keeps
 * records of what it received.
 */
public final class StubServer {
    public static final int PORT = 18931;
    private static final String DELIVERY_PATH = "/charge_android_sdk/pay_to_game/huawei/";
    private static final String IMAGE_PATH = "/appmessaging/image/";
    private static final Map<String, Color> IMAGES = new HashMap<>();

    static {
        IMAGES.put("card.png", new Color(0x3F51B5));
        IMAGES.put("card_land.png", new Color(0x009688));
        IMAGES.put("banner.png", new Color(0xFF9800));
        IMAGES.put("picture.png", new Color(0xE91E63));
    }

    private static StubServer instance;

    private final Map<String, String> uids = new HashMap<>();
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> deliveries = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Map<String, String>> antiAddictionReports = Collections.synchronizedList(new ArrayList<>());
    private int orderCount;

    private StubServer() {
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                StubServer server = new StubServer();
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                instance = server;
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stand-in server on port " + PORT, e);
            }
        }
        return instance;
    }

    /** The started server, or null before {@link #start()}. */
    public static synchronized StubServer get() {
        return instance;
    }

    /** Recorded events: maps with "event" (the code as posted) and "data" (JSON string). */
    public List<Map<String, String>> events() {
        return copy(events);
    }

    /** Recorded deliveries: maps with "order_id", "productId", "purchaseToken". */
    public List<Map<String, String>> deliveries() {
        return copy(deliveries);
    }

    /** Created orders: SDK order no -> the posted params. */
    public Map<String, Map<String, String>> orders() {
        synchronized (orders) {
            return new LinkedHashMap<>(orders);
        }
    }

    /** Recorded anti-addiction reports: maps with "pdata" and "extdata". */
    public List<Map<String, String>> antiAddictionReports() {
        return copy(antiAddictionReports);
    }

    /** Clears the records (uids per puid are kept) and publishes the messages file again. */
    public void reset() {
        events.clear();
        deliveries.clear();
        orders.clear();
        antiAddictionReports.clear();
        StubControl.publishMessages(null);
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(IMAGE_PATH)) {
                sendImage(exchange, path.substring(IMAGE_PATH.length()));
            } else if (path.equals("/appmessaging/messages")) {
                String json = StubControl.getMessagesJson().trim();
                JSONArray messages = json.startsWith("[") ? new JSONArray(json)
                        : new JSONObject(json).getJSONArray("messages");
                send(exchange, 200, new JSONObject().put("code", 0).put("messages", messages).toString());
            } else {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                JSONObject answer = answer(path, form);
                send(exchange, answer == null ? 404 : 200,
                        answer == null ? result(404, "not found", "").toString() : answer.toString());
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"code\":-1,\"msg\":" + JSONObject.quote(e.toString()) + ",\"data\":\"\"}");
        } finally {
            exchange.close();
        }
    }

    /** The SDK server's answer for a form POST, or null for an unknown path. */
    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        if (path.equals("/sdk/login/verify")) {
            return login(form);
        } else if (path.equals("/sdk/order/create")) {
            return createOrder(form);
        } else if (path.equals("/sdk/event/post")) {
            Map<String, String> event = new HashMap<>();
            event.put("event", form.get("event"));
            event.put("data", form.get("data"));
            events.add(event);
            return result(0, "ok", "");
        } else if (path.equals("/sdk/anti_addiction/report")) {
            Map<String, String> report = new HashMap<>();
            report.put("pdata", form.get("pdata"));
            report.put("extdata", form.get("extdata"));
            antiAddictionReports.add(report);
            return result(0, "ok", "");
        } else if (path.startsWith(DELIVERY_PATH)) {
            return deliver(form);
        }
        return null;
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        String puid = form.get("puid");
        if (isEmpty(puid) || isEmpty(form.get("ptoken"))) {
            return result(1001, "invalid token", "");
        }
        String uid;
        synchronized (uids) {
            uid = uids.get(puid);
            if (uid == null) {
                uid = String.valueOf(10001 + uids.size());
                uids.put(puid, uid);
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject()
                .put("uid", uid)
                .put("uname", puid)
                .put("token", token)
                .put("verify_token_extdata", new JSONObject().put("uid", uid).put("puid", puid).put("token", token).toString())
                .put("addiction_extdata", new JSONObject().put("uid", uid).toString());
        return result(0, "ok", data);
    }

    private JSONObject createOrder(Map<String, String> form) throws JSONException {
        String uid = form.get("uid");
        boolean known;
        synchronized (uids) {
            known = uid != null && uids.containsValue(uid);
        }
        if (!known) {
            return result(1002, "user not logged in", "");
        }
        String productId = form.get("product_id");
        if (isEmpty(productId)) {
            return result(1003, "invalid product", "");
        }
        int money = isEmpty(form.get("money")) ? 0 : Integer.parseInt(form.get("money"));
        String orderNo;
        synchronized (this) {
            orderNo = String.format("SDK%08d", ++orderCount);
        }
        orders.put(orderNo, form);
        JSONObject payData = new JSONObject()
                .put("productId", productId)
                .put("priceType", 0)
                .put("developerPayload", orderNo)
                .put("currency", "CNY")
                .put("amount", String.format("%d.%02d", money / 100, money % 100))
                .put("productName", form.get("product_name") == null ? "" : form.get("product_name"))
                .put("sdkChannel", "3")
                .put("serviceCatalog", "X6")
                .put("country", "CN");
        return result(0, "ok", new JSONObject().put("order_id", orderNo).put("pay_data", payData).toString());
    }

    private JSONObject deliver(Map<String, String> form) throws JSONException {
        if (isEmpty(form.get("notifycationSignature")) || isEmpty(form.get("statusUpdateNotification"))) {
            return result(-1, "invalid signature", "");
        }
        JSONObject purchase = new JSONObject(new String(
                Base64.getDecoder().decode(form.get("statusUpdateNotification")), StandardCharsets.UTF_8));
        String orderNo = purchase.optString("developerPayload");
        if (!orders.containsKey(orderNo)) {
            return result(-1, "unknown order", "");
        }
        Map<String, String> delivery = new HashMap<>();
        delivery.put("order_id", orderNo);
        delivery.put("productId", purchase.optString("productId"));
        delivery.put("purchaseToken", purchase.optString("purchaseToken"));
        deliveries.add(delivery);
        return result(0, "ok", "");
    }

    private static JSONObject result(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    private static void sendImage(HttpExchange exchange, String name) throws IOException {
        Color color = IMAGES.get(name);
        if (color == null) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
