/*
 * ゲームサーバーのスタンドイン(代役)。
 * 本物のゲームサーバーはここでは使えないため、その代わりに 127.0.0.1 上で、アプリ(ServerApiUtil)が
 * Urls のパスに送る要求に応答する。応答は固定ではなく、アプリが送った内容から計算する
 * (作成したユーザー、発行したトークン、スタミナ、処理済みの注文IDを保持する)。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ゲームサーバーのスタンドイン.
 */
public final class GameServerStandIn implements HttpHandler {

    /** 画像パスで返す 1x1 の PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /** アクセストークンの有効期間(秒). */
    private static final int EXPIRES_IN = 3600;
    /** 購入データの注文ID. */
    private static final Pattern ORDER_ID = Pattern.compile("\"orderId\"\\s*:\\s*\"([^\"]*)\"");
    private static final String TRUE = "{\"result\":true}";
    private static final String INVALID_TOKEN = "{\"error\":\"invalid_token\"}";

    /** ユーザー. */
    private static final class User {
        int id;
        String password;
        int stamina; // ゲームの状態としてのスタミナ(0..99)
    }

    /** 発行したアクセストークン. */
    private static final class Token {
        String username;
        long expiresAt; // 有効期限(ミリ秒)
    }

    /** 応答. */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String realm; // 401 のときの realm

        Answer(int status, String type, byte[] body, String realm) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.realm = realm;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Token> accessTokens = new HashMap<String, Token>();
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    private final Set<String> orderIds = new HashSet<String>();
    private final List<String> requests = new ArrayList<String>();
    private boolean maintenance;
    private int requiredVersionCode;

    private GameServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** 127.0.0.1 の指定ポートで起動する. */
    public static GameServerStandIn start(int port) {
        try {
            return new GameServerStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start on port " + port, e);
        }
    }

    /** 停止する. */
    public void stop() {
        server.stop(0);
    }

    /** メンテナンス中にする(すべてのパスが 503). */
    public synchronized void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** これより小さい version_code には新しいバージョンを求める. */
    public synchronized void setRequiredVersionCode(int versionCode) {
        this.requiredVersionCode = versionCode;
    }

    /** 発行済みのアクセストークンをすべて期限切れにする. */
    public synchronized void expireTokens() {
        for (Token token : accessTokens.values()) {
            token.expiresAt = 0;
        }
    }

    /** 発行済みのリフレッシュトークンをすべて無効にする. */
    public synchronized void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    /** 受けたリクエスト(1件1行 "METHOD /path?query|form-body"、順番どおり). */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** 受けたリクエストの記録を消す. */
    public synchronized void clearRequests() {
        requests.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = read(exchange.getRequestBody());
            Map<String, String> params = new HashMap<String, String>();
            parse(query, params);
            parse(body, params);
            String line = exchange.getRequestMethod() + " " + path
                    + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : "|" + body);

            Answer answer = answer(line, path, params);
            if (answer.realm != null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + answer.realm + "\"");
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, answer.body.length);
            exchange.getResponseBody().write(answer.body);
        } finally {
            exchange.close();
        }
    }

    /** パスとパラメータから応答を決める. */
    private synchronized Answer answer(String line, String path, Map<String, String> p) {
        requests.add(line);
        if (maintenance) {
            return html(503, "メンテナンス中です", null);
        }
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            return new Answer(200, "image/png", PNG, null);
        }
        if ("/api/version/check".equals(path)) {
            return json(toInt(p.get("version_code")) < requiredVersionCode
                    ? "{\"result\":false,\"required_version\":" + requiredVersionCode + "}" : TRUE);
        }
        if ("/api/user/create".equals(path)) {
            User user = new User();
            user.id = users.size() + 1;
            user.password = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            user.stamina = random.nextInt(100);
            String username = "u" + user.id;
            users.put(username, user);
            return json("{\"entry\":{\"id\":" + user.id + ",\"username\":\"" + username
                    + "\",\"password\":\"" + user.password + "\"}}");
        }
        if ("/api/token/issue".equals(path)) {
            String username = null;
            if ("password".equals(p.get("grant_type"))) {
                User user = users.get(p.get("username"));
                if (user != null && user.password.equals(p.get("password"))) {
                    username = p.get("username");
                }
            } else if ("refresh_token".equals(p.get("grant_type"))) {
                username = refreshTokens.get(p.get("refresh_token"));
            }
            return json(username != null ? issueToken(username) : "{\"error\":\"invalid_grant\"}");
        }
        if ("/push/notice/reaction".equals(path)) {
            return json(TRUE);
        }

        Token token = accessTokens.get(p.get("access_token"));
        boolean valid = token != null && token.expiresAt > System.currentTimeMillis();
        if ("/api/groupId/assign".equals(path) || "/api/device/register".equals(path)) {
            return json(valid ? TRUE : INVALID_TOKEN);
        }
        if ("/api/googleplay/purchase".equals(path)) {
            return json("{\"result\":" + (valid && checkPurchase(p.get("purchase_data"), p.get("signature"))) + "}");
        }
        if ("/stamina/push/notice/settings".equals(path)) {
            return json(valid ? "{\"stamina\":" + users.get(token.username).stamina + "}" : INVALID_TOKEN);
        }
        // ページ: 有効なアクセストークンが必要
        if (token == null) {
            return html(401, "invalid_token", "invalid_token");
        }
        if (!valid) {
            return html(401, "expired_token", "expired_token");
        }
        return html(200, path, null);
    }

    /** トークンを発行して JSON を返す. */
    private String issueToken(String username) {
        Token token = new Token();
        token.username = username;
        token.expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, token);
        refreshTokens.put(refreshToken, username);
        return "{\"access_token\":\"" + accessToken + "\",\"refresh_token\":\"" + refreshToken
                + "\",\"token_type\":\"bearer\",\"expires_in\":" + EXPIRES_IN + "}";
    }

    /** 署名が Base64(SHA-256(購入データ)) で、注文IDが初めてのものなら true. */
    private boolean checkPurchase(String purchaseData, String signature) {
        if (purchaseData == null || signature == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            Matcher m = ORDER_ID.matcher(purchaseData);
            return Base64.getEncoder().encodeToString(digest).equals(signature)
                    && m.find() && orderIds.add(m.group(1));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer json(String json) {
        return new Answer(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Answer html(int status, String title, String realm) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1></body></html>";
        return new Answer(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), realm);
    }

    /** "a=1&b=2" 形式を読む(後のものが優先). */
    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
