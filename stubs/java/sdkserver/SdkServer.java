// Stand-in for the SDK's servers (sign-in, configuration, ads, role upload, billing, SMS), which are not rebuilt:
// one HTTP server on a loopback port that keeps its state in memory and computes each answer from the request.
// Billing answers unpaid unless a test's own call to markPaid marked the order paid.
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** account → {roleName, roleLevel, zoneName, balance} */
    public final Map<String, List<String>> roles = new ConcurrentHashMap<>();
    /** orderId → {account, subject, price} */
    public final Map<String, List<String>> orders = new ConcurrentHashMap<>();
    /** mobile → {account, password} sent by SMS */
    public final Map<String, List<String>> sms = new ConcurrentHashMap<>();
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    private final Random random = new Random();
    private int guests;
    private HttpServer server;
    private String base;

    /** Starts on a free loopback port and returns its base, e.g. http://127.0.0.1:40000 */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** What a third-party site's page does: signs its user in and hands back {account, token}. */
    public synchronized String[] thirdLogin(String site) {
        String name = site + "_" + (tokens.size() + 1);
        return new String[] { name, issueToken(name) };
    }

    private String issueToken(String name) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name);
        return token;
    }

    private Map<String, Object> user(String name) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userName", name);
        data.put("token", issueToken(name));
        return data;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, "image/png", Files.readAllBytes(new File("stubs", path.substring(5)).toPath()));
                return;
            }
            if (path.startsWith("/third/")) {
                String[] account = thirdLogin(path.substring(7));
                send(ex, "text/html", ("<html><body><script>pjsdk.doThirdLogin('" + account[0] + "','" + account[1]
                        + "');</script></body></html>").getBytes("UTF-8"));
                return;
            }
            if (path.startsWith("/page/")) {
                send(ex, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes("UTF-8"));
                return;
            }
            Map<String, String> p = form(ex.getRequestBody());
            Object data = answer(path, p);
            boolean error = data instanceof String;
            reply(ex, error ? 1 : 0, error ? (String) data : "ok", error ? null : data);
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** Returns the reply's data, or a String: the error message. */
    private synchronized Object answer(String path, Map<String, String> p) {
        String name = p.get("userName");
        switch (path) {
            case "/user/reg.do":
                if (passwords.containsKey(name)) {
                    return "用户名已被注册";
                }
                passwords.put(name, p.get("password"));
                return user(name);
            case "/user/login.do":
                if (!p.get("password").equals(passwords.get(name))) {
                    return "用户名或密码错误";
                }
                return user(name);
            case "/user/quickLogin.do": {
                String guest = String.format("pj%06d", ++guests);
                String password = Integer.toString(100000 + random.nextInt(900000));
                passwords.put(guest, password);
                Map<String, Object> data = user(guest);
                data.put("password", password);
                return data;
            }
            case "/user/tokenVerify.do": {
                String account = tokens.get(p.get("token"));
                return account == null ? "登录已失效，请重新登录" : user(account);
            }
            case "/sdk/configuration.do":
                return map("title", map("img", "", "text", "索尼维奥游戏"), "thirdPartyLogin",
                        Arrays.asList(map("name", "QQ", "logo", base + "/img/logo_qq.png", "url", base + "/third/qq")));
            case "/sdk/adPopup.do":
                return Arrays.asList(map("id", "1", "url", base + "/page/ad1", "title", "新服火爆开启", "titleIcon",
                        base + "/img/banner.png"));
            case "/role/upload.do":
                if (!passwords.containsKey(name) && !tokens.containsValue(name)) {
                    return "请先登录";
                }
                roles.put(name, Arrays.asList(p.get("roleName"), p.get("roleLevel"), p.get("zoneName"), p.get("balance")));
                return map();
            case "/pay/order.do":
                if (!passwords.containsKey(name) && !tokens.containsValue(name)) {
                    return "请先登录";
                }
                orders.put(p.get("orderId"), Arrays.asList(name, p.get("subject"), p.get("price")));
                return map("orderId", p.get("orderId"), "paid", paid.contains(p.get("orderId")));
            case "/sms/sendUserInfo.do":
                if (!p.get("password").equals(passwords.get(name))) {
                    return "账号或密码错误";
                }
                sms.put(p.get("mobile"), Arrays.asList(name, p.get("password")));
                return map();
            default:
                return "unknown request " + path;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void reply(HttpExchange ex, int code, String msg, Object data) throws Exception {
        send(ex, "application/json", new Gson().toJson(map("code", code, "msg", msg, "data", data)).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
