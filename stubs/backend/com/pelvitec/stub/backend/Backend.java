package com.pelvitec.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own servers, which can't be had here: the REST backend (nps-auth, nps-text,
 * nps-medical-base), the agreement pages and the update file. It runs on loopback; the app reaches it through
 * the one address setting (system property "pelvitec.server", see lib Config.serverUrl). It keeps users,
 * validation codes and tokens in memory, seeded from seed.json beside this file, and checks what it is sent.
 */
public final class Backend {
    static final String RESIDENT = "居民";
    static final String DOCTOR = "医护";
    static final int MAX_FAILURES = 5;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final JsonObject seed;
    /** users by login id; each holds the MineResult fields plus PWD (a SHA-256 hex) and IDENTITY */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** codeKey -> {phone, value, template}: what an SMS gateway would have delivered */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodeByPhone = new ConcurrentHashMap<>();
    /** access token -> user id */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** the modules' records by table name (appointments, family members, ...), each row a JSON object */
    final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    /** uploaded files by their path ("/bucket/name"), served back by GET as the image server does */
    final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    /** the routes of each app module, tried in turn for a signed-in request */
    private final List<Routes> modules = new ArrayList<>();

    /** One app module's routes, in a file of its own beside this one. */
    interface Routes {
        /** The answer for [path] (as handle() sends it), or null when the path is not this module's. */
        Object route(Backend b, String path, Map<String, String> p, Map<String, List<byte[]>> files, JsonObject me);
    }

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            user.addProperty("PWD", sha256(user.get("PWD").getAsString()));
            users.put(user.get("ID").getAsString(), user);
        }
        // each module's routes: modules.add(new Home(this)) and so on, one line a module
        modules.add(new Mine(this));
        modules.add(new Health(this));
        modules.add(new Home(this));
        modules.add(new News(this));
        modules.add(new Business(this));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        new IndoorCloud(this, server); // the location SDK's servers: paths of their own, answered without an app sign-in
        server.start();
    }

    /** Starts a backend on the loopback port the "pelvitec.server" setting names, or on a free one. */
    public static Backend start() throws IOException {
        String url = System.getProperty("pelvitec.server");
        return new Backend(url == null ? 0 : Math.max(java.net.URI.create(url).getPort(), 0));
    }

    /** The base address to give the app's "pelvitec.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last validation code sent to [phone], as the phone would receive it by SMS. */
    public String lastCode(String phone) {
        return lastCodeByPhone.get(phone);
    }

    /** The rows the modules keep in table [name]: what the server stored, and where an operator adds rows. */
    public List<JsonObject> rows(String name) {
        return table(name);
    }

    /** Publishes a newer app version in the update file, as a release does. */
    public void release(int version, String url, String content) {
        JsonObject update = seed.getAsJsonObject("update");
        update.addProperty("version", version);
        update.addProperty("url", url);
        update.addProperty("content", content);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> p = new HashMap<>();
            Map<String, List<byte[]>> files = new HashMap<>();
            params(ex, p, files);
            byte[] file = stored.get(path);
            if (file != null) {
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            Object answer = route(path, p, files, ex.getRequestHeaders().getFirst("Authorization"));
            if (answer instanceof Integer) {
                send(ex, (Integer) answer, "application/json", "{\"error\":\"unauthorized\"}");
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", (String) answer);
            } else if (answer == null) {
                send(ex, 404, "application/json", "{\"error\":\"not found\"}");
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", gson.toJson(fail(String.valueOf(e.getMessage()))));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query string, url-encoded form fields and multipart text parts together into [p]; multipart files into [files]. */
    private static void params(HttpExchange ex, Map<String, String> p, Map<String, List<byte[]>> files) throws IOException {
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(body.toString("UTF-8"), p);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), p, files);
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, List<byte[]>> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int start = at + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            int headerEnd = text.indexOf("\r\n\r\n", start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            String key = name.find() ? name.group(1) : "";
            if (headers.contains("filename=")) {
                files.computeIfAbsent(key, k -> new ArrayList<>()).add(content);
            } else {
                p.put(key, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static void decode(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static Map<String, Object> ok(Object result, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("desc", desc);
        m.put("result", result);
        return m;
    }

    static Map<String, Object> fail(String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 500);
        m.put("desc", desc);
        return m;
    }

    // ---- routes ----

    private Object route(String path, Map<String, String> p, Map<String, List<byte[]>> files, String auth) {
        switch (path) {
            case "/UserAgreement.html":
            case "/PrivacyAgreement.html":
                return page(seed.getAsJsonObject("pages").get(path.substring(1)).getAsString());
            case "/update.json":
                return seed.get("update");
            case "/nps-auth/public/login":
                return login(p.get("id"), p.get("pwd"), p.get("identity"), RESIDENT);
            case "/nps-auth/public/login2":
                return login(p.get("id"), p.get("pwd"), p.get("identity"), DOCTOR);
            case "/nps-auth/oauth/token":
                return token(p.get("username"), p.get("password"), p.get("grant_type"), auth);
            case "/nps-text/public/sendValidationCode":
                return sendCode(p.get("phoneNum"), p.get("ID"), p.get("templateName"));
            case "/nps-text/public/login":
                return codeLogin(p.get("phoneNum"), p.get("codeKey"), p.get("codeValue"), p.get("identity"));
            case "/nps-text/public/phoneRegister":
                return register(p);
            case "/nps-text/public/getPhoneNum":
                JsonObject u = find(p.get("ID"));
                return u == null ? fail("账号不存在") : ok(u.get("TELPHONE").getAsString(), "查询成功");
            case "/nps-text/public/resetPwd":
                return resetPwd(p.get("ID"), p.get("newPwd"), p.get("codeKey"), p.get("codeValue"));
            default:
                break;
        }
        JsonObject me = user(auth);
        if (me == null) return 401;
        switch (path) {
            case "/nps-text/frm/resetPhone":
                return resetPhone(me, p.get("codeKey"), p.get("newPhoneNum"), p.get("codeValue"));
            case "/nps-auth/dataApi/getPersonalInfomation":
                return ok(list(list(publicView(me))), "查询成功");
            case "/nps-medical-base/images/uploadImages":
            case "/nps-medical-base/frm/uploadFiles":
                return upload(p.get("bucketName"), files);
            default:
                break;
        }
        for (Routes m : modules) {
            Object answer = m.route(this, path, p, files, me);
            if (answer != null) return answer;
        }
        return null;
    }

    /** Adds the rows of a module's seed file beside this class ({"table": [rows], ...}) to the tables. */
    void load(String resource) {
        try (InputStream in = Backend.class.getResourceAsStream(resource)) {
            JsonObject all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : all.entrySet()) {
                for (JsonElement row : t.getValue().getAsJsonArray()) table(t.getKey()).add(row.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    /** The rows of table [name], made empty on first use. */
    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Keeps each uploaded file under "/<bucket>/<new name>", where GET serves it back. */
    private Object upload(String bucket, Map<String, List<byte[]>> files) {
        JsonArray result = new JsonArray();
        for (List<byte[]> each : files.values()) {
            for (byte[] content : each) {
                String name = UUID.randomUUID().toString().replace("-", "") + ".png";
                stored.put("/" + bucket + "/" + name, content);
                JsonObject e = new JsonObject();
                e.addProperty("bucketName", bucket);
                e.addProperty("contentType", "image/png");
                e.addProperty("fileName", name);
                e.addProperty("fileSize", content.length);
                result.add(e);
            }
        }
        return result.size() == 0 ? fail("没有文件") : ok(result, "上传成功");
    }

    private static String page(String title) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    /** The user an "Authorization: bearer <token>" header names, or null. */
    private JsonObject user(String auth) {
        if (auth == null || !auth.toLowerCase().startsWith("bearer ")) return null;
        String id = tokens.get(auth.substring(7).trim());
        return id == null ? null : users.get(id);
    }

    /** Ends every session of [user] (logout): their tokens are refused from now on. */
    void endSessions(JsonObject user) {
        tokens.values().removeIf(user.get("ID").getAsString()::equals);
    }

    /** A user by login id or by phone number. */
    JsonObject find(String idOrPhone) {
        if (idOrPhone == null) return null;
        JsonObject u = users.get(idOrPhone);
        if (u != null) return u;
        for (JsonObject each : users.values()) {
            if (idOrPhone.equals(each.get("TELPHONE").getAsString())) return each;
        }
        return null;
    }

    private Object login(String id, String pwd, String identity, String side) {
        JsonObject u = find(id);
        if (u == null || !side.equals(identity) || !side.equals(u.get("IDENTITY").getAsString())) {
            return fail("账号不存在");
        }
        String key = u.get("ID").getAsString();
        int failed = failures.getOrDefault(key, 0);
        if (failed >= MAX_FAILURES) return fail("密码错误次数超过" + MAX_FAILURES + "次，请找回密码");
        if (pwd == null || !sha256(pwd).equals(u.get("PWD").getAsString())) {
            failures.put(key, failed + 1);
            return fail(failed + 1 >= MAX_FAILURES ? "密码错误次数超过" + MAX_FAILURES + "次，请找回密码" : "密码错误");
        }
        failures.remove(key);
        return ok(loginResult(u, side), "登录成功");
    }

    private Map<String, Object> loginResult(JsonObject u, String side) {
        String id = u.get("ID").getAsString();
        String encoded = u.get("PWD").getAsString();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("authCode", Base64.getEncoder().encodeToString((id + ":" + encoded).getBytes(StandardCharsets.UTF_8)));
        if (DOCTOR.equals(side)) {
            r.put("departments", new JsonArray());
            r.put("resources", new JsonArray());
            r.put("gatewayProxy", "");
        } else {
            r.put("loginId", id);
            r.put("pwdEncoded", encoded);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("loginId", id);
            info.put("nickname", u.get("USER_NAME").getAsString());
            info.put("mobile", u.get("TELPHONE").getAsString());
            r.put("userinfo", info);
        }
        return r;
    }

    /** OAuth password grant: the client sends the login's "Basic <authCode>" and the account's password (or its encoded form). */
    private Object token(String username, String password, String grantType, String auth) {
        JsonObject u = find(username);
        boolean basicMatches = u != null && auth != null && auth.startsWith("Basic ")
                && new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
                .startsWith(u.get("ID").getAsString() + ":");
        String stored = u == null ? null : u.get("PWD").getAsString();
        if (!"password".equals(grantType) || !basicMatches || password == null
                || !(stored.equals(sha256(password)) || stored.equals(password))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 400);
            m.put("desc", "invalid_grant");
            return m;
        }
        String access = UUID.randomUUID().toString();
        tokens.put(access, u.get("ID").getAsString());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", access);
        m.put("token_type", "bearer");
        m.put("refresh_token", UUID.randomUUID().toString());
        m.put("expires_in", "43199");
        m.put("scope", "all");
        return m;
    }

    private Object sendCode(String phone, String id, String template) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        JsonObject owner = find(phone);
        if ("USER_REGISTER".equals(template) || "TELPHONE_RESET".equals(template)) {
            if (owner != null) return fail("该手机号已注册");
        } else if (owner == null) {
            return fail("该手机号未注册");
        }
        String key = UUID.randomUUID().toString();
        String value = String.format("%06d", random.nextInt(1000000));
        codes.put(key, new String[]{phone, value, template});
        lastCodeByPhone.put(phone, value);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 200);
        r.put("codeKey", key);
        r.put("msg", "发送成功");
        return ok(r, "验证码已发送");
    }

    /** Checks and uses up a code that was sent to [phone]. */
    private boolean useCode(String phone, String key, String value) {
        String[] sent = key == null ? null : codes.get(key);
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(value)) return false;
        codes.remove(key);
        return true;
    }

    private Object codeLogin(String phone, String key, String value, String identity) {
        JsonObject u = find(phone);
        if (u == null || !useCode(u.get("TELPHONE").getAsString(), key, value)) return fail("验证码错误");
        return ok(loginResult(u, RESIDENT), "登录成功");
    }

    private Object register(Map<String, String> p) {
        String phone = p.get("phoneNum");
        String id = p.get("ID") == null || p.get("ID").isEmpty() ? phone : p.get("ID");
        if (find(phone) != null || find(id) != null) return fail("该手机号已注册");
        if (!useCode(phone, p.get("codeKey"), p.get("codeValue"))) return fail("验证码错误");
        JsonObject u = new JsonObject();
        u.addProperty("ID", id);
        u.addProperty("GKEY", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("PWD", sha256(p.get("pwd")));
        u.addProperty("IDENTITY", p.get("identity") == null ? RESIDENT : p.get("identity"));
        u.addProperty("TELPHONE", phone);
        u.addProperty("USER_NAME", "");
        u.addProperty("REAL_NAME_AUTHENTICATED", "N");
        users.put(id, u);
        return ok(null, "注册成功");
    }

    private Object resetPwd(String id, String newPwd, String key, String value) {
        JsonObject u = find(id);
        if (u == null) return fail("账号不存在");
        if (!useCode(u.get("TELPHONE").getAsString(), key, value)) return fail("验证码错误");
        u.addProperty("PWD", sha256(newPwd));
        failures.remove(u.get("ID").getAsString());
        return ok(null, "密码修改成功");
    }

    private Object resetPhone(JsonObject me, String key, String newPhone, String value) {
        if (find(newPhone) != null) return fail("该手机号已注册");
        if (!useCode(newPhone, key, value)) return fail("验证码错误");
        me.addProperty("TELPHONE", newPhone);
        return ok(null, "手机号修改成功");
    }

    /** A user as the app sees it: without password and login type. */
    static JsonObject publicView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("PWD");
        v.remove("IDENTITY");
        return v;
    }

    /** One page of [rows] as the app's lists carry it: {data, pageIndex, pageSize, total, totalPage}. */
    static JsonObject page(Iterable<? extends JsonElement> rows, int index, int size) {
        JsonArray data = new JsonArray();
        int total = 0;
        for (JsonElement r : rows) if (total++ >= (index - 1) * size && data.size() < size) data.add(r);
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("pageIndex", index);
        page.addProperty("pageSize", size);
        page.addProperty("total", total);
        page.addProperty("totalPage", (total + size - 1) / size);
        return page;
    }

    /** A row's field as text, "" when it is missing or null. */
    static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray list(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement i : items) a.add(i);
        return a;
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
