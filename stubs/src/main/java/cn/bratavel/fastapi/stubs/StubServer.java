/*
 * Serves SMS sends, WeChat sign-in and object storage on one local HTTP port: handle routes each
 * request by header, path and method, recording SMS bodies in messages and PUT bodies in objects,
 * which getMessages and getObject read back.
 */
package cn.bratavel.fastapi.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for three outside services that cannot be reached here, on one local port:
 * <ul>
 * <li>Tencent COS: reached as the COS client's HTTP proxy; PUT stores an object under its path
 * (answering its MD5 as ETag), GET serves it back.</li>
 * <li>Tencent SMS: a request with the X-TC-Action header is a SendSms call; it is recorded
 * (GET /sms lists the recorded bodies) and each number gets the status "Ok" when it is +86 and 11
 * digits, otherwise "InvalidParameterValue.IncorrectPhoneNumber".</li>
 * <li>WeChat open platform sign-in: /sns/oauth2/access_token answers an openid and access token
 * derived from the code, /sns/userinfo a profile derived from the openid.</li>
 * </ul>
 * Start: {@code java stubs/src/main/java/cn/bratavel/fastapi/stubs/StubServer.java [port]}
 * (default 9100).
 */
public class StubServer {

    private static final Pattern NUMBERS = Pattern.compile("\"PhoneNumberSet\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern STRING = Pattern.compile("\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("stub server on 127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 已保存的对象（键为路径，不含开头的/） */
    public byte[] getObject(String key) {
        return objects.get(key);
    }

    /** 已记录的短信请求 */
    public List<String> getMessages() {
        return messages;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            // Any request with X-TC-Action counts as SendSms whatever the action, and neither the
            // TC3 signature nor template, sign or app id is checked, unlike Tencent Cloud, which
            // rejects badly signed calls and unknown templates.
            if (ex.getRequestHeaders().containsKey("X-TC-Action")) {
                sendSms(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/sns/")) {
                wechat(ex, path);
            } else if ("GET".equals(method) && "/sms".equals(path)) {
                reply(ex, 200, "application/json", ("[" + String.join(",", messages) + "]").getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method)) {
                objects.put(path.substring(1), body);
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                ex.getResponseHeaders().set("x-cos-request-id", UUID.randomUUID().toString());
                reply(ex, 200, "text/plain", new byte[0]);
            } else if ("GET".equals(method) && objects.containsKey(path.substring(1))) {
                reply(ex, 200, "application/octet-stream", objects.get(path.substring(1)));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendSms(HttpExchange ex, String json) throws IOException {
        messages.add(json);
        StringBuilder set = new StringBuilder();
        Matcher m = NUMBERS.matcher(json);
        Matcher n = STRING.matcher(m.find() ? m.group(1) : "");
        while (n.find()) {
            String number = n.group(1);
            boolean ok = number.matches("\\+86\\d{11}");
            set.append(set.length() > 0 ? "," : "").append("{\"SerialNo\":\"").append(UUID.randomUUID())
                    .append("\",\"PhoneNumber\":\"").append(number).append("\",\"Fee\":").append(ok ? 1 : 0)
                    .append(",\"SessionContext\":\"\",\"Code\":\"").append(ok ? "Ok" : "InvalidParameterValue.IncorrectPhoneNumber")
                    .append("\",\"Message\":\"").append(ok ? "send success" : "incorrect phone number").append("\"}");
        }
        String resp = "{\"Response\":{\"SendStatusSet\":[" + set + "],\"RequestId\":\"" + UUID.randomUUID() + "\"}}";
        reply(ex, 200, "application/json", resp.getBytes(StandardCharsets.UTF_8));
    }

    private void wechat(HttpExchange ex, String path) throws Exception {
        Map<String, String> q = new ConcurrentHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String json;
        // The app secret is never read or checked here, unlike WeChat, which requires it to
        // exchange a code.
        if (path.equals("/sns/oauth2/access_token") && q.containsKey("code") && !q.get("code").isEmpty()) {
            String openId = "o" + md5((q.get("appid") + ":" + q.get("code")).getBytes(StandardCharsets.UTF_8));
            json = "{\"access_token\":\"AT" + md5(openId.getBytes(StandardCharsets.UTF_8)) + "\",\"expires_in\":7200,\"openid\":\""
                    + openId + "\",\"scope\":\"snsapi_login\"}";
        } else if (path.equals("/sns/userinfo") && ("AT" + md5(q.getOrDefault("openid", "").getBytes(StandardCharsets.UTF_8))).equals(q.get("access_token"))) {
            String openId = q.get("openid");
            json = "{\"openid\":\"" + openId + "\",\"nickname\":\"nick-" + openId.substring(1, 7) + "\",\"headimgurl\":\"http://127.0.0.1:"
                    + getPort() + "/head/" + openId + ".png\"}";
        } else {
            json = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        }
        reply(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
