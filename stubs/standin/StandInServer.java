// Stand-in for the app's backends (login, unlock, log monitor, static files such as the
// upgrade config) on 127.0.0.1.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.pritatix.sdk.crypto.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves one loopback HTTP context that answers every request in handle: a GET for an existing
 * file under root, with paths containing .. refused, returns its bytes; a POST under /api/ is
 * recorded in the synchronized reports list and acknowledged; POSTs to the login and unlock paths
 * are parsed as JSON and checked against the accounts properties file, reread on each check;
 * anything else gets an empty 404. Replies are JSON maps with a status field, plus fresh token and
 * session values on success.
 */
public class StandInServer {
    private final Gson gson = new Gson();
    private final File root, accounts;
    private final HttpServer server;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(int port, File root, File accounts) throws IOException {
        this.root = root;
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try (ex) {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        String post = ex.getRequestMethod().equals("POST") ? path : "";
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String file = ex.getRequestURI().getPath();
        Map<String, Object> reply = null;
        if (ex.getRequestMethod().equals("GET") && !file.contains("..") && new File(root, file).isFile()) {
            send(ex, 200, Files.readAllBytes(new File(root, file).toPath()));
            return;
        } else if (post.startsWith("/api/")) {
            reports.add(path + "\n" + body);
            reply = result(null);
        } else if (post.equals("/login/login.do")) {
            reply = login(parse(body));
        } else if (post.equals("/login/unlock.do")) {
            reply = unlock(parse(body));
        }
        if (reply == null) {
            send(ex, 404, new byte[0]);
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json");
            send(ex, 200, gson.toJson(reply).getBytes(UTF_8));
        }
    }

    private Map<String, Object> login(Map<?, ?> req) throws Exception {
        String user = s(req, "username"), pass = s(req, "password");
        String sign = "null%" + pass + "%" + s(req, "timestamp") + "%" + user + "%lt_sdk_login";
        String[] account = account(CryptoUtil.decrypt(user), CryptoUtil.decrypt(pass));
        if (s(req, "captcha").isEmpty()) return result("验证码校验失败");
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(sign.getBytes(UTF_8)));
        if (!md5.equals(s(req, "sign"))) return result("签名错误");
        if (account == null) return result("用户名或密码错误");
        Map<String, Object> reply = session();
        if (account.length > 1) reply.put("promptType", account[1]);
        return reply;
    }

    private Map<String, Object> unlock(Map<?, ?> req) throws Exception {
        String pass = null;
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("lt_sdk_login".getBytes(UTF_8), 8), "DES"));
            pass = new String(c.doFinal(HexFormat.of().parseHex(s(req, "password"))), UTF_8);
        } catch (Exception e) {
            // not DES hex: no match
        }
        String user = s(req, "username");
        if (account(user, pass) == null || s(req, "token").isEmpty()) return result("密码错误");
        return session();
    }

    // {password, promptType?} when the account exists and the password matches, else null.
    private String[] account(String user, String pass) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(accounts.toPath())) {
            p.load(r);
        }
        String line = user == null ? null : p.getProperty(user);
        String[] parts = line == null ? null : line.split(";", 2);
        return parts != null && parts[0].equals(pass) ? parts : null;
    }

    private Map<String, Object> session() {
        Map<String, Object> m = result(null);
        m.put("token", UUID.randomUUID().toString().replace("-", ""));
        m.put("session", UUID.randomUUID().toString().replace("-", ""));
        return m;
    }

    private static Map<String, Object> result(String error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", error == null ? "success" : "error");
        if (error != null) m.put("message", error);
        return m;
    }

    private Map<?, ?> parse(String body) {
        try {
            Map<?, ?> m = gson.fromJson(body, Map.class);
            return m == null ? Map.of() : m;
        } catch (RuntimeException e) {
            return Map.of(); // not a JSON object
        }
    }

    private static String s(Map<?, ?> m, String key) {
        return Objects.toString(m.get(key), "");
    }

    private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : "stubs/www"),
                new File(args.length > 2 ? args[2] : "stubs/accounts.properties"));
        s.start();
        System.out.println(s.url());
    }
}
