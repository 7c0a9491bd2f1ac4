/*
 * Stand-in for the prison back-end server (HTTP API and SIP server) that cannot be had: its HTTP
 * API, over TLS with the key build/prepare.sh makes (target/tls/server.p12). Answers the paths of
 * the app's PrisonListApi (under Constants.PRISONS_URL) and Api (under each prison's baseApiUrl +
 * "app/") as {"code","msg","data"} (ResponseEntity), and serves the uploaded files back.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class HttpApi implements HttpHandler {

    private static final String PRISONS = "/campus/system/app/";
    private static final String API = "/campus/app/";
    private static final String FILES = "/campus/files/";

    private final PrisonBackend backend;
    private final File filesDir;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final AtomicLong fileCounter = new AtomicLong();

    HttpApi(PrisonBackend backend, int port, File filesDir) throws Exception {
        this.backend = backend;
        this.filesDir = filesDir;
        filesDir.mkdirs();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(FILES) && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring(FILES.length()));
                return;
            }
            JsonObject answer = null;
            if (path.equals(PRISONS + "school/select")) {
                answer = prisons(json(ex));
            } else if (path.startsWith(API)) {
                answer = api(ex, path.substring(API.length()));
            }
            if (answer == null) {
                send(ex, 404, fail(404, "接口不存在"));
            } else {
                send(ex, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, fail(500, "服务器错误：" + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex, String path) throws IOException {
        switch (path) {
            case "msg/send":
                return sendCode(query(ex).get("phone"));
            case "register":
                return register(json(ex));
            case "login":
                return login(json(ex));
            case "msg/record":
                return records(json(ex), "msgRecords");
            case "call/record":
                return records(json(ex), "callRecords");
            case "recharge/record":
                return records(json(ex), "rechargeRecords");
            case "file/upload":
                return upload(ex);
            case "file/delete":
                return delete(json(ex));
            default:
                return null;
        }
    }

    private JsonObject prisons(JsonObject body) {
        JsonArray all = backend.prisons();
        int pageNum = Math.max(1, num(body, "pageNum", 1));
        int pageSize = Math.max(1, num(body, "pageSize", 20));
        JsonArray records = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
            records.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("records", records);
        page.addProperty("total", all.size());
        page.addProperty("pageNum", pageNum);
        page.addProperty("pageSize", pageSize);
        return ok(page);
    }

    private JsonObject sendCode(String phone) {
        if (isEmpty(phone)) {
            return fail(400, "请输入手机号");
        }
        backend.sendCode(phone);
        return ok("验证码已发送");
    }

    private JsonObject register(JsonObject body) {
        String phone = str(body, "phone");
        if (isEmpty(phone)) {
            return fail(400, "请输入手机号");
        }
        if (backend.user(phone) != null) {
            return fail(409, "该手机号已注册");
        }
        if (!backend.codeValid(phone, str(body, "msgCode"))) {
            return fail(400, "验证码错误");
        }
        JsonObject user = new JsonObject();
        for (String key : new String[]{"phone", "familyName", "prisonName", "relationShip", "prisonIdCard", "familyIdCard"}) {
            user.addProperty(key, str(body, key));
        }
        user.addProperty("examineStatus", 0); // 待审核
        user.add("idCardPic", body.has("idCardPic") ? body.get("idCardPic") : new JsonArray());
        user.add("relativeProvePic", body.has("relativeProvePic") ? body.get("relativeProvePic") : new JsonArray());
        if (!backend.addUser(user)) {
            return fail(409, "该手机号已注册");
        }
        backend.consumeCode(phone);
        return ok("注册成功，等待审核");
    }

    private JsonObject login(JsonObject body) {
        String phone = str(body, "phone");
        if (isEmpty(phone)) {
            return fail(400, "请输入手机号");
        }
        JsonObject user = backend.user(phone);
        if (user == null) {
            return fail(404, "用户未注册");
        }
        if (!backend.codeValid(phone, str(body, "msgCode"))) {
            return fail(400, "验证码错误");
        }
        backend.consumeCode(phone);
        JsonObject answer = new JsonObject();
        synchronized (backend) {
            for (String key : new String[]{"phone", "familyName", "prisonName", "sipPassword", "examineStatus", "relationShip"}) {
                answer.add(key, user.get(key));
            }
        }
        return ok(answer);
    }

    private JsonObject records(JsonObject body, String kind) {
        JsonObject user = backend.user(str(body, "phone"));
        if (user == null) {
            return fail(404, "用户未注册");
        }
        synchronized (backend) {
            return ok(user.getAsJsonArray(kind).deepCopy());
        }
    }

    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return fail(400, "未收到文件");
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = readAll(ex.getRequestBody());
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // Prefixing CRLF lets the first delimiter be found like the others.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(all, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
            if ("file".equals(param(headers, "name"))) {
                String fileName = param(headers, "filename");
                String name = storedName(fileName);
                Files.write(new File(filesDir, name).toPath(),
                        Arrays.copyOfRange(all, headersEnd + 4, next));
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "localhost";
                }
                host = host.replaceFirst(":\\d+$", "");
                return ok("https://" + host + ":" + port() + FILES + name);
            }
            at = next;
        }
        return fail(400, "未收到文件");
    }

    private String storedName(String fileName) {
        String ext = "";
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            ext = fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        }
        return System.currentTimeMillis() + "-" + fileCounter.incrementAndGet() + ext;
    }

    private JsonObject delete(JsonObject body) {
        String path = str(body, "filePath");
        int at = path == null ? -1 : path.indexOf(FILES);
        File file = at < 0 ? null : stored(path.substring(at + FILES.length()));
        if (file == null || !file.delete()) {
            return fail(404, "文件不存在");
        }
        return ok("删除成功");
    }

    private File stored(String name) {
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".")) {
            return null;
        }
        File file = new File(filesDir, name);
        return file.isFile() ? file : null;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = stored(name);
        if (file == null) {
            send(ex, 404, fail(404, "文件不存在"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- helpers ----

    private static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "success");
        answer.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return answer;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static void send(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The request body as a JSON object (empty when there is none or it is no object). */
    private static JsonObject json(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A quoted parameter of the part's Content-Disposition, e.g. name="file". */
    private static String param(String headers, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
