package com.pelvitec.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the location SDK's servers (com.alveno.location, com.fenrovia.engine), which can't be had here, on the
 * backend's loopback port (the one address setting points them all there):
 * - the indoor map cloud: GET /sdk/globalVersion/read, /building/read/&lt;id&gt; and /building/getMapzip?mapzip=&lt;name&gt;,
 *   each checking the building's cloud token (header Authorization); a building's map is the zip of the folder
 *   stubs/indoor/&lt;mapzip&gt;/ (-Dindoor.dir to change), made on each request, its version the folder's newest file time.
 *   Errors come as the cloud sends them: a 302 whose body is the error text. Buildings: indoorcloud.json beside this file;
 * - the position upload: POST /user/UserLocation (JSON), its fields checked and kept in the table "userLocations";
 * - the Parse backend: /parse/... passed on as it comes to the parse-server that stubs/parse/start.sh runs (-Dparse.url).
 */
public final class IndoorCloud {
    private final Backend b;

    IndoorCloud(Backend b, HttpServer server) {
        this.b = b;
        b.load("indoorcloud.json");
        server.createContext("/sdk/", ex -> answer(ex, () -> json(ex, b.table("sdkVersions").get(0).toString())));
        server.createContext("/building/", ex -> answer(ex, () -> building(ex)));
        server.createContext("/user/UserLocation", ex -> answer(ex, () -> position(ex)));
        server.createContext("/parse/", ex -> answer(ex, () -> parse(ex)));
    }

    /** What /user/UserLocation received, oldest first. */
    public static List<JsonObject> positions(Backend b) {
        return b.table("userLocations");
    }

    private interface Reply {
        void send() throws IOException;
    }

    private static void answer(HttpExchange ex, Reply reply) throws IOException {
        try {
            reply.send();
        } catch (RuntimeException | IOException e) {
            send(ex, 502, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void building(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        JsonObject building = null;
        for (JsonObject row : b.table("buildings")) {
            if (path.startsWith("/building/read/") ? path.substring(15).equals(row.get("_id").getAsString())
                    : path.equals("/building/getMapzip") && query != null && query.equals("mapzip=" + string(row, "mapzip"))) {
                building = row;
            }
        }
        if (building == null) {
            send(ex, 302, "text/plain", "building not found".getBytes(StandardCharsets.UTF_8));
        } else if (!building.get("token").getAsString().equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 302, "text/plain", "invalid token".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/building/read/")) {
            JsonObject info = building.deepCopy();
            info.remove("token");
            File dir = mapDir(building);
            info.addProperty("mapzipUpdateTime", dir == null ? null : String.valueOf(newest(dir)));
            json(ex, info.toString());
        } else {
            File dir = mapDir(building);
            if (dir == null) {
                send(ex, 404, "text/plain", "no map zip".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                add(out, dir, "");
            }
            send(ex, 200, "application/zip", zip.toByteArray());
        }
    }

    /** The folder of a building's map, or null when it has none. */
    private static File mapDir(JsonObject building) {
        String name = string(building, "mapzip");
        File dir = name == null || !name.matches("[\\w-]+") ? null : new File(System.getProperty("indoor.dir", "stubs/indoor"), name);
        return dir != null && dir.isDirectory() ? dir : null;
    }

    private static long newest(File f) {
        long t = f.lastModified();
        File[] children = f.listFiles();
        if (children != null) for (File c : children) t = Math.max(t, newest(c));
        return t;
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) {
                out.putNextEntry(new ZipEntry(prefix + c.getName() + "/"));
                add(out, c, prefix + c.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + c.getName()));
                Files.copy(c.toPath(), out);
            }
        }
    }

    private void position(HttpExchange ex) throws IOException {
        JsonElement body = JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        if (!"POST".equals(ex.getRequestMethod()) || !body.isJsonObject()) {
            send(ex, 400, "application/json", "{\"code\":400,\"msg\":\"POST a JSON object\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject p = body.getAsJsonObject();
        for (String field : new String[]{"projectId", "userId", "floor", "latitude", "longitude"}) {
            if (string(p, field) == null || string(p, field).isEmpty()) {
                send(ex, 400, "application/json", ("{\"code\":400,\"msg\":\"" + field + " missing\"}").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        p.addProperty("receivedAt", System.currentTimeMillis());
        positions(b).add(p);
        json(ex, "{\"code\":200,\"msg\":\"ok\"}");
    }

    /** Passes the request on to parse-server and its answer back. */
    private static void parse(HttpExchange ex) throws IOException {
        URL url = new URL(System.getProperty("parse.url", "http://127.0.0.1:18766") + ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getKey().equalsIgnoreCase("Host") && !h.getKey().equalsIgnoreCase("Content-Length")) {
                for (String v : h.getValue()) c.addRequestProperty(h.getKey(), v);
            }
        }
        byte[] body = read(ex.getRequestBody());
        if (body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        send(ex, status, c.getContentType(), in == null ? new byte[0] : read(in));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
