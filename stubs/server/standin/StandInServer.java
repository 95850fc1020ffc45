/*
 * Stand-in for the two servers the SDK talks to, which can't be had here: the KKUU account server
 * (http://api-host.example/api/*.do, called by KKUUApiManager) and the fusion server (the
 * fs_server_url of the settings file, called by JyApiManager). A small in-memory HTTP server on
 * 127.0.0.1, started in-process by tests and by the example. useAsProxy() points the JVM's proxy
 * setting at it, so the hosts written in the code stay as they are.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is computed from the request and the store: a wrong password, an unknown account
 * or a wrong verify code gets a non-zero code and a message. Verify codes are random; a run reads
 * them with verifyCode(mobile).
 */
public class StandInServer {
    /** The key the SDK decrypts AES pay_args with. */
    private static final String PAY_ARGS_KEY = "YOUR_16_BYTE_KEY";

    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger billNo = new AtomicInteger(1000);
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Set<String> checkedLogins = new HashSet<>();
    private final List<JSONObject> payNotifies = new ArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String oldProxyHost;
    private String oldProxyPort;
    private volatile int payType = 1;
    private volatile boolean encryptPayArgs;
    private volatile boolean available = true;

    private static class Account {
        String pwd;
        String mobile;
        String token;
    }

    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes the JVM's plain-HTTP requests here until stop(). */
    public void useAsProxy() {
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** pay_type of new orders: 1 the SDK's own payment screens, 2 the channel, 3 a third-party SDK. */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    /** Whether new orders carry AES-encrypted pay_args. */
    public void setEncryptPayArgs(boolean encryptPayArgs) {
        this.encryptPayArgs = encryptPayArgs;
    }

    /** false: every request gets 503, as from a server that is down. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** Requests received so far, answered or not. */
    public int requestCount() {
        return requests.get();
    }

    /** The last verify code sent to this mobile, or null. */
    public synchronized String verifyCode(String mobile) {
        for (Map.Entry<String, String> e : verifyCodes.entrySet()) {
            if (e.getKey().endsWith("|" + mobile)) {
                return e.getValue();
            }
        }
        return null;
    }

    public synchronized List<JSONObject> payNotifies() {
        return new ArrayList<>(payNotifies);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        int status = 200;
        String answer;
        if (!available) {
            status = 503;
            answer = "service unavailable";
        } else {
            try {
                answer = answer(exchange).toString();
            } catch (JSONException e) {
                status = 400;
                answer = "bad request: " + e.getMessage();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/api/")) {
            return account(new JSONObject(body(exchange)));
        }
        switch (action) {
            case "login_check.do":
                return loginCheck(new JSONObject(body(exchange)));
            case "pay_request.do":
                return payRequest(new JSONObject(body(exchange)));
            case "pay_notify.do":
                payNotifies.add(new JSONObject(body(exchange)));
                return ok("已记录");
            case "check_sdk.do":
                return checkSdk(new JSONObject(body(exchange)));
            case "ext_info.do":
                return extInfo(exchange.getRequestURI().getRawQuery());
            default:
                return fail(404, "未知接口 " + path);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("err_msg", msg);
    }

    // ---- the KKUU account server

    private JSONObject account(JSONObject req) throws JSONException {
        String action = req.optString("action");
        String name = req.optString("account_name");
        Account account = accounts.get(name);
        switch (action) {
            case "new_guest":
                do {
                    name = "guest" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                account = new Account();
                account.pwd = Long.toString(Math.abs(random.nextLong()), 36);
                accounts.put(name, account);
                return loggedIn(name, account).put("pwd", account.pwd);
            case "new_account":
                if (name.isEmpty() || req.optString("pwd").isEmpty()) {
                    return fail(4, "账号和密码不能为空");
                }
                if (account != null) {
                    return fail(3, "账号已存在");
                }
                account = new Account();
                account.pwd = req.optString("pwd");
                accounts.put(name, account);
                return loggedIn(name, account);
            default:
                break;
        }
        if (account == null) {
            return fail(1, "账号不存在");
        }
        String mobile = req.optString("mobile");
        switch (action) {
            case "login":
                return account.pwd.equals(req.optString("pwd")) ? loggedIn(name, account) : fail(2, "密码错误");
            case "change_pwd":
                if (!account.pwd.equals(req.optString("password"))) {
                    return fail(2, "原密码错误");
                }
                account.pwd = req.optString("new_pwd");
                return ok("密码修改成功");
            case "find_pwd_code":
                if (account.mobile == null || !account.mobile.equals(mobile)) {
                    return fail(5, "手机号码与账号绑定的不一致");
                }
                return sendCode(action, name, mobile);
            case "bind_mobile_code":
                return sendCode(action, name, mobile);
            case "bind_mobile":
                if (!useCode("bind_mobile_code", name, mobile, req.optString("verify_code"))) {
                    return fail(6, "验证码错误");
                }
                account.mobile = mobile;
                return ok("绑定成功");
            case "find_pwd":
                if (!useCode("find_pwd_code", name, mobile, req.optString("verify_code"))) {
                    return fail(6, "验证码错误");
                }
                account.pwd = req.optString("new_pwd");
                return ok("密码已重置");
            default:
                return fail(9, "未知操作 " + action);
        }
    }

    private JSONObject loggedIn(String name, Account account) throws JSONException {
        account.token = UUID.randomUUID().toString();
        return ok("登录成功").put("account_name", name).put("login_token", account.token);
    }

    private JSONObject sendCode(String action, String name, String mobile) throws JSONException {
        verifyCodes.put(action + "|" + name + "|" + mobile, String.valueOf(100000 + random.nextInt(900000)));
        return ok("验证码已发送");
    }

    private boolean useCode(String action, String name, String mobile, String code) {
        String key = action + "|" + name + "|" + mobile;
        if (!code.isEmpty() && code.equals(verifyCodes.get(key))) {
            verifyCodes.remove(key);
            return true;
        }
        return false;
    }

    // ---- the fusion server

    /** A KKUU login must carry the token the account server issued; other channels any token. */
    private JSONObject loginCheck(JSONObject req) throws JSONException {
        String name = req.optString("account_name");
        JSONObject exts = req.optJSONObject("exts");
        String token = exts == null ? "" : exts.optString("token");
        if (name.isEmpty() || token.isEmpty()) {
            return fail(1, "登录验证失败：缺少账号或token");
        }
        if ("kkuu".equals(req.optString("sdk_name"))) {
            Account account = accounts.get(name);
            if (account == null || !token.equals(account.token)) {
                return fail(1, "登录验证失败：token无效");
            }
        }
        checkedLogins.add(name);
        return ok("验证通过").put("fs_uid", req.optInt("fs_app_id") + "_" + name)
                .put("account_name", name).put("token", UUID.randomUUID().toString());
    }

    private JSONObject payRequest(JSONObject req) throws JSONException {
        String name = req.optString("account_name");
        if (!checkedLogins.contains(name)) {
            return fail(1018, "请重新登录").put("pay_args", new JSONObject().put("need_relogin", 1));
        }
        long money;
        try {
            money = Long.parseLong(req.optString("pay_money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return fail(1012, "支付金额错误");
        }
        String bill = "FS" + billNo.incrementAndGet();
        JSONObject args = payType == 1 ? ownPayArgs(req, bill, money)
                : new JSONObject().put("fs_notify_url", "http://fusion-host.example/fusion/pay_notify.do")
                .put("fs_goods_id", req.optString("goods_id"));
        JSONObject answer = ok("下单成功").put("fs_bill_no", bill).put("pay_type", payType);
        if (encryptPayArgs) {
            return answer.put("enc_type", "AES").put("pay_args", encrypt(args.toString()));
        }
        return answer.put("pay_args", args);
    }

    private JSONObject ownPayArgs(JSONObject req, String bill, long money) throws JSONException {
        String pay = "http://pay-host.example/";
        String query = "?bill=" + bill + "&money=" + money;
        JSONArray paydata = new JSONArray()
                .put(new JSONObject().put("paytype", "alipay").put("subject", req.optString("goods_name"))
                        .put("body", req.optString("goods_desc")).put("rmb", String.valueOf(money / 100.0))
                        .put("notifyurl", pay + "alipay/notify").put("outtradeNo", bill)
                        .put("partner", "2088000000000000").put("sellerid", "seller@pay-host.example")
                        .put("myprivateKey", privateKey()))
                .put(new JSONObject().put("paytype", "alipaywap").put("alipayWapUrl", pay + "alipay/wap" + query)
                        .put("alipaySuccessUrl", pay + "alipay/success"))
                .put(new JSONObject().put("paytype", "yeepay").put("yeepayurl", pay + "yeepay" + query)
                        .put("yeepaysuccessurl", pay + "yeepay/success"))
                .put(new JSONObject().put("paytype", "weixinheepay2").put("heepayUrl", pay + "heepay/h5" + query)
                        .put("heepaysuccessUrl", pay + "heepay/h5/result"));
        return new JSONObject().put("paydata", paydata).put("weixinPayType", "weixinheepay").put("is_weixin_yeepay", "0");
    }

    private String privateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PAY_ARGS_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject checkSdk(JSONObject req) throws JSONException {
        String name = req.optString("account_name");
        if (!checkedLogins.contains(name)) {
            return fail(1018, "请重新登录");
        }
        return ok("检查通过").put("account_name", name).put("user_exts", req.optJSONObject("user_exts"));
    }

    private JSONObject extInfo(String query) throws JSONException {
        JSONObject answer = ok("ok");
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                answer.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return answer;
    }
}
