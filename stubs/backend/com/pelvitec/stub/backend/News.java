package com.pelvitec.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in routes of the news, access and circle modules (NewsApi, AccessApi, CircleApi): notice categories and
 * notices with a read mark per user, the signed QR pass of a resident, the insurance-policy dictionary and articles,
 * and the disease circle's posts and comments. Seeds come from news.json beside this file.
 */
final class News implements Backend.Routes {
    private static final String BASE = "/nps-medical-base/dataApi/";
    private final byte[] passKey = new byte[32];

    News(Backend b) {
        b.load("news.json");
        new SecureRandom().nextBytes(passKey);
    }

    @Override
    public Object route(Backend b, String path, Map<String, String> p, Map<String, List<byte[]>> files, JsonObject me) {
        String user = me.get("ID").getAsString();
        switch (path) {
            case "/nps-auth/websocket/selectNotices":
                return Backend.ok(Backend.list(notices(b, user, n -> true)), "查询成功");
            case "/nps-auth/websocket/selectNoticeTypes":
                return Backend.ok(Backend.list(rows(b, "noticeTypes", t -> true)), "查询成功");
            case "/nps-auth/websocket/selectNotReadNoticesByType": {
                String type = p.get("typeName");
                if (empty(type)) return Backend.fail("通知类型不能为空");
                JsonArray all = notices(b, user, n -> type.equals(n.get("TYPE_NAME").getAsString()));
                JsonObject page = new JsonObject();
                page.add("list", page(all, p.get("pageIndex"), p.get("pageSize")));
                page.addProperty("total", all.size());
                return Backend.ok(Backend.list(page), "查询成功");
            }
            case "/nps-auth/websocket/readNotice":
                return readNotice(b, user, p.get("NOTICE_GKEY"));
            case BASE + "queryEWM":
                return pass(b, me, p);
            case BASE + "selectCodeDictionaryList": {
                String code = p.get("dictionaryTypeCode");
                if (empty(code)) return Backend.fail("字典类型不能为空");
                return Backend.ok(Backend.list(rows(b, "dictionary", d -> code.equals(d.get("typeCode").getAsString()))), "查询成功");
            }
            case BASE + "queryMedicalInsuranceColumn": {
                String subject = p.get("T_BASE_MEDICAL_INSURANCE_COLUMN_SUBJECT");
                return paged(b, "medicalColumns", "T_BASE_MEDICAL_INSURANCE_COLUMN_", p.get("PAGE_INDEX"), p.get("PAGE_SIZE"),
                        a -> empty(subject) || subject.equals(a.get("SUBJECT").getAsString()));
            }
            case BASE + "queryCircleInfo": {
                String gkey = p.get("T_BASE_CIRCLE_INFO_GKEY");
                String title = p.get("T_BASE_CIRCLE_INFO_TITLE");
                return paged(b, "circles", "T_BASE_CIRCLE_INFO_", null, null, c -> empty(gkey)
                        ? empty(title) || c.get("TITLE").getAsString().contains(title)
                        : gkey.equals(c.get("GKEY").getAsString()));
            }
            case BASE + "queryCircleComment": {
                String circle = p.get("T_BASE_CIRCLE_COMMENT_CIRCLE_GKEY");
                return paged(b, "circleComments", "T_BASE_CIRCLE_COMMENT_", null, null,
                        c -> c.get("CIRCLE_GKEY").getAsString().equals(circle));
            }
            case BASE + "insertCircleInfo":
                return insert(b, "circles", "T_BASE_CIRCLE_INFO_", p, user, "TITLE", "CONTENT");
            case BASE + "insertCircleComment":
                if (rows(b, "circles", c -> c.get("GKEY").getAsString().equals(p.get("T_BASE_CIRCLE_COMMENT_CIRCLE_GKEY"))).size() == 0) {
                    return Backend.fail("分享不存在");
                }
                return insert(b, "circleComments", "T_BASE_CIRCLE_COMMENT_", p, user, "CIRCLE_GKEY", "CONTENT");
            default:
                return null;
        }
    }

    /** The notices [keep] selects, newest first, each with IS_DELETED = 1 when [user] has read it. */
    private static JsonArray notices(Backend b, String user, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows(b, "notices", keep)) {
            JsonObject n = e.getAsJsonObject();
            String gkey = n.get("GKEY").getAsString();
            n.addProperty("IS_DELETED", rows(b, "noticeReads",
                    r -> user.equals(r.get("USER_ID").getAsString()) && gkey.equals(r.get("NOTICE_GKEY").getAsString())).size() > 0 ? 1 : 0);
            out.add(n);
        }
        return out;
    }

    private static Object readNotice(Backend b, String user, String gkey) {
        if (rows(b, "notices", n -> n.get("GKEY").getAsString().equals(gkey)).size() == 0) return Backend.fail("通知不存在");
        if (notices(b, user, n -> n.get("GKEY").getAsString().equals(gkey)).get(0).getAsJsonObject().get("IS_DELETED").getAsInt() == 0) {
            JsonObject read = new JsonObject();
            read.addProperty("USER_ID", user);
            read.addProperty("NOTICE_GKEY", gkey);
            read.addProperty("CREATED", now());
            b.table("noticeReads").add(read);
        }
        return Backend.ok(null, "已读");
    }

    /** A pass for the signed-in resident: what the app sent, the time, and the stand-in's signature over both; kept in "passes". */
    private Object pass(Backend b, JsonObject me, Map<String, String> p) {
        String idCard = p.get("idcard");
        if (empty(idCard)) return Backend.fail("身份证号不能为空");
        if (!"Y".equals(me.get("REAL_NAME_AUTHENTICATED").getAsString())) return Backend.fail("请先进行实名认证");
        if (!idCard.equals(me.get("ID_CARD").getAsString())) return Backend.fail("身份证号与账号不符");
        String payload = String.join("|", idCard, String.valueOf(p.get("name")), String.valueOf(p.get("organizeLocation")),
                String.valueOf(p.get("UUID")), String.valueOf(System.currentTimeMillis()));
        String pass = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8))
                + "." + sign(payload);
        JsonObject row = new JsonObject();
        row.addProperty("USER_ID", me.get("ID").getAsString());
        row.addProperty("PASS", pass);
        row.addProperty("CREATED", now());
        b.table("passes").add(row);
        JsonObject r = new JsonObject();
        r.addProperty("result", pass);
        r.addProperty("success", true);
        return Backend.ok(Backend.list(r), "生成成功");
    }

    private String sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(passKey, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte x : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One page of a table's rows (newest first), their columns named with [prefix] as the app's entities read them. */
    private static Object paged(Backend b, String table, String prefix, String index, String size, Predicate<JsonObject> keep) {
        JsonArray all = new JsonArray();
        for (JsonElement e : rows(b, table, keep)) {
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                row.add(c.getKey().startsWith("EXT_") ? c.getKey() : prefix + c.getKey(), c.getValue());
            }
            all.add(row);
        }
        int pageSize = number(size, Math.max(all.size(), 1));
        JsonObject x = new JsonObject();
        x.add("data", page(all, index, String.valueOf(pageSize)));
        x.addProperty("pageIndex", number(index, 1));
        x.addProperty("pageSize", pageSize);
        x.addProperty("total", all.size());
        x.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        JsonObject r = new JsonObject();
        r.add("result", x);
        r.addProperty("success", true);
        r.addProperty("total", all.size());
        return Backend.ok(Backend.list(r), "查询成功");
    }

    private static Object insert(Backend b, String table, String prefix, Map<String, String> p, String user, String... required) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith(prefix)) row.addProperty(e.getKey().substring(prefix.length()), e.getValue());
        }
        for (String r : required) {
            if (!row.has(r) || empty(row.get(r).getAsString())) return Backend.fail("请填写完整信息");
        }
        if (p.containsKey("COVER")) row.addProperty("EXT_COVER", p.get("COVER"));
        row.addProperty("GKEY", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("CREATOR", user);
        row.addProperty("CREATED", now());
        row.addProperty("IS_DELETED", 0);
        b.table(table).add(row);
        return Backend.ok(null, "发布成功");
    }

    /** Copies of the rows of [table] that [keep] selects, newest (by CREATED) first. */
    private static JsonArray rows(Backend b, String table, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (b.table(table)) {
            for (JsonObject r : b.table(table)) if (keep.test(r)) out.add(r.deepCopy());
        }
        out.sort((x, y) -> created(y).compareTo(created(x)));
        JsonArray a = new JsonArray();
        out.forEach(a::add);
        return a;
    }

    private static String created(JsonObject r) {
        return r.has("CREATED") ? r.get("CREATED").getAsString() : r.has("created") ? r.get("created").getAsString() : "";
    }

    private static JsonArray page(JsonArray all, String index, String size) {
        int pageSize = number(size, Math.max(all.size(), 1));
        int from = (number(index, 1) - 1) * pageSize;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + pageSize, all.size()); i++) out.add(all.get(i));
        return out;
    }

    private static int number(String s, int otherwise) {
        try {
            return Math.max(Integer.parseInt(s), 1);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
