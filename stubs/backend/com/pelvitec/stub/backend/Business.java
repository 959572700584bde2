package com.pelvitec.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the business (doctor app) endpoints of BusinessApi: the statistics of the doctor's organisation,
 * its served-resident records (list, add, edit, delete), finding and registering residents' accounts, and the face
 * records (a photo scored against the subject's stored photo, the corrections). Seeded from business.json.
 */
final class Business implements Backend.Routes {
    private static final String BASE = "/nps-medical-base/dataApi/";
    private static final String RECORD = "T_BASE_SERVICES_RESIDENTS_";
    /** the least score (0-100) at which a photo counts as the subject's */
    private static final double MATCH_SCORE = 80;

    Business(Backend b) {
        b.load("business.json");
        // the seeded residents join the users; their stored face photos go where GET serves them
        for (JsonObject u : b.table("business.residents")) {
            u.addProperty("PWD", Backend.sha256(u.get("PWD").getAsString()));
            JsonElement photo = u.remove("PHOTO");
            if (photo != null) b.stored.put("/" + u.get("FACE_PATH").getAsString(), Base64.getDecoder().decode(photo.getAsString()));
            b.users.put(u.get("ID").getAsString(), u);
        }
        b.tables.remove("business.residents");
    }

    @Override
    public Object route(Backend b, String path, Map<String, String> p, Map<String, List<byte[]>> files, JsonObject me) {
        switch (path) {
            case BASE + "queryColleFaceGbOrg":
                return count(b, p.get("ORG_KEY"), false);
            case BASE + "queryPatientcCountToDay":
                return count(b, p.get("ORG_CODE_GKEY"), true);
            case BASE + "queryServicesResidentsVo":
                return records(b, p, me);
            case BASE + "insertServicesResidents":
                return saveRecord(b, p, me, null);
            case BASE + "ServicesResidentsUpdate":
                JsonObject old = record(b, p.get(RECORD + "GKEY"), me);
                return old == null ? Backend.fail("记录不存在") : saveRecord(b, p, me, old);
            case BASE + "ServicesResidentsDelete":
                JsonObject gone = record(b, p.get(RECORD + "GKEY"), me);
                if (gone == null) return Backend.fail("记录不存在");
                b.table("service_records").remove(gone);
                return Backend.ok(null, "删除成功");
            case "/nps-auth/dataApi/auth_user_select_all_info":
                return findResident(b, p.get("ID_CARD"));
            case "/nps-auth/dataApi/auth_user_insert_by_service":
                return register(b, p, me);
            case "/nps-auth/frm/successFace":
                return Backend.ok(b.table("face_records").stream()
                        .filter(f -> same(f, "ORG_CODE", me) && f.get("MATCH").getAsBoolean())
                        .sorted(newest("VERIFY_TIME")).collect(Collectors.toList()), "查询成功");
            case "/nps-auth/frm/faceVerifyExternal2":
                return verify(b, p, files, me);
            case BASE + "addCompareFace":
                return compare(b, p);
            case BASE + "insertReplaceDiagnosisInfo":
                return correction(b, p);
            default:
                return null;
        }
    }

    /** The app's list shape: result[0] = {success, result}. */
    private static JsonArray wrap(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("result", result);
        return Backend.list(o);
    }

    private static boolean same(JsonObject row, String key, JsonObject me) {
        return Backend.text(row, key).equals(Backend.text(me, "ORG_CODE"));
    }

    private static Comparator<JsonObject> newest(String key) {
        return Comparator.comparing((JsonObject o) -> Backend.text(o, key)).reversed();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- statistics ----

    /** Distinct residents (by ID card) in the organisation's service and face records, all or today's. */
    private static Object count(Backend b, String org, boolean today) {
        if (org == null || org.isEmpty()) return Backend.fail("机构编码不能为空");
        String day = now().substring(0, 10);
        Set<String> people = new HashSet<>();
        for (JsonObject r : b.table("service_records")) {
            if (org.equals(Backend.text(r, "ORG_CODE")) && (!today || Backend.text(r, RECORD + "SERVICE_TIME").startsWith(day))) {
                people.add(Backend.text(r, RECORD + "IDCARD"));
            }
        }
        for (JsonObject f : b.table("face_records")) {
            if (org.equals(Backend.text(f, "ORG_CODE")) && (!today || Backend.text(f, "VERIFY_TIME").startsWith(day))) {
                people.add(Backend.text(f, "PHOTO_USER_ID_CARD"));
            }
        }
        people.remove("");
        JsonObject n = new JsonObject();
        if (today) {
            n.addProperty("EXT_HEAD_COUNT", people.size());
        } else {
            n.addProperty("EXT_DIS_COUNT", people.size());
            n.addProperty("EXT_ADMISSION_DATE", day);
            n.addProperty("T_BASE_COLLE_FACE_ORG_NAME", b.users.values().stream().filter(u -> org.equals(Backend.text(u, "ORG_CODE")))
                    .map(u -> Backend.text(u, "ORG_NAME")).findFirst().orElse(""));
        }
        return Backend.ok(wrap(Backend.list(n)), "查询成功");
    }

    // ---- served residents ----

    private static Object records(Backend b, Map<String, String> p, JsonObject me) {
        int size, index;
        try {
            size = Integer.parseInt(p.getOrDefault("PAGE_SIZE", "15"));
            index = Integer.parseInt(p.getOrDefault("PAGE_INDEX", "1"));
        } catch (NumberFormatException e) {
            return Backend.fail("分页参数错误");
        }
        if (size < 1 || index < 1) return Backend.fail("分页参数错误");
        String from = p.getOrDefault(RECORD + "SERVICE_TIME_START", "");
        String to = p.getOrDefault(RECORD + "SERVICE_TIME_END", "");
        String idCard = p.getOrDefault(RECORD + "IDCARD", "");
        List<JsonObject> mine = b.table("service_records").stream()
                .filter(r -> same(r, "ORG_CODE", me))
                .filter(r -> idCard.isEmpty() || idCard.equals(Backend.text(r, RECORD + "IDCARD")))
                .filter(r -> from.isEmpty() || Backend.text(r, RECORD + "SERVICE_TIME").compareTo(from) >= 0)
                .filter(r -> to.isEmpty() || Backend.text(r, RECORD + "SERVICE_TIME").compareTo(to) <= 0)
                .sorted(newest(RECORD + "SERVICE_TIME")).collect(Collectors.toList());
        return Backend.ok(wrap(Backend.page(mine, index, size)), "查询成功");
    }

    private static JsonObject record(Backend b, String gkey, JsonObject me) {
        for (JsonObject r : b.table("service_records")) {
            if (Backend.text(r, RECORD + "GKEY").equals(gkey) && same(r, "ORG_CODE", me)) return r;
        }
        return null;
    }

    /** Adds a record ([old] null) or updates [old] with the fields the app posts. */
    private static Object saveRecord(Backend b, Map<String, String> p, JsonObject me, JsonObject old) {
        if (p.getOrDefault(RECORD + "RESIDENT_NAME", "").isEmpty()) return Backend.fail("居民姓名不能为空");
        String resident = p.getOrDefault(RECORD + "RESIDENT_GKEY", old == null ? "" : Backend.text(old, RECORD + "RESIDENT_GKEY"));
        if (b.users.values().stream().noneMatch(u -> Backend.text(u, "GKEY").equals(resident))) return Backend.fail("居民不存在");
        for (String photo : p.getOrDefault(RECORD + "SERVICE_PHOTO", "").split(",")) {
            if (!photo.isEmpty() && !photo.startsWith("http") && !b.stored.containsKey("/" + photo)) {
                return Backend.fail("图片不存在：" + photo);
            }
        }
        JsonObject r = old != null ? old : new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith(RECORD) && !e.getKey().equals(RECORD + "GKEY")) r.addProperty(e.getKey(), e.getValue());
        }
        if (old == null) {
            r.addProperty(RECORD + "GKEY", UUID.randomUUID().toString().replace("-", ""));
            r.addProperty(RECORD + "DOCTOR_ID_GKEY", Backend.text(me, "GKEY"));
            r.addProperty(RECORD + "DOCTOR_NAME", Backend.text(me, "USER_NAME"));
            r.addProperty("ORG_CODE", Backend.text(me, "ORG_CODE"));
            b.table("service_records").add(r);
        }
        return Backend.ok(null, "保存成功");
    }

    // ---- residents' accounts ----

    private static Object findResident(Backend b, String idCard) {
        if (idCard == null || idCard.isEmpty()) return Backend.fail("身份证号不能为空");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : b.users.values()) {
            if (Backend.RESIDENT.equals(Backend.text(u, "IDENTITY")) && idCard.equalsIgnoreCase(Backend.text(u, "ID_CARD"))) {
                JsonObject v = new JsonObject();
                for (String k : new String[]{"BIRTH", "GENDER", "GKEY", "ID", "ID_CARD", "MEDICARE_CARD", "TELPHONE", "USER_NAME"}) {
                    v.addProperty("T_AUTH_USER_" + k, Backend.text(u, k));
                }
                found.add(v);
            }
        }
        return Backend.ok(wrap(Backend.page(found, 1, Math.max(found.size(), 1))), "查询成功");
    }

    /** A resident without an account, registered by the doctor: a new user (no password until the resident sets one). */
    private static Object register(Backend b, Map<String, String> p, JsonObject me) {
        String name = p.getOrDefault("T_AUTH_USER_USER_NAME", "");
        String idCard = p.getOrDefault("T_AUTH_USER_ID_CARD", "").toUpperCase();
        String phone = p.getOrDefault("T_AUTH_USER_TELPHONE", "");
        if (name.isEmpty()) return Backend.fail("姓名不能为空");
        if (!idCard.matches("\\d{17}[\\dX]")) return Backend.fail("身份证号格式不正确");
        if (b.users.values().stream().anyMatch(u -> idCard.equalsIgnoreCase(Backend.text(u, "ID_CARD")))) return Backend.fail("该身份证号已注册");
        if (!phone.isEmpty() && b.find(phone) != null) return Backend.fail("该手机号已注册");
        JsonObject u = new JsonObject();
        u.addProperty("ID", phone.isEmpty() ? idCard : phone);
        u.addProperty("GKEY", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("PWD", Backend.sha256(UUID.randomUUID().toString()));
        u.addProperty("IDENTITY", Backend.RESIDENT);
        u.addProperty("TELPHONE", phone);
        u.addProperty("USER_NAME", name);
        u.addProperty("ID_CARD", idCard);
        u.addProperty("BIRTH", idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14));
        u.addProperty("GENDER", (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        u.addProperty("EMERGENCY_CONTACT", p.getOrDefault("T_AUTH_USER_EMERGENCY_CONTACT", ""));
        u.addProperty("EMERGENCY_CONTACT_NUMBER", p.getOrDefault("T_AUTH_USER_EMERGENCY_CONTACT_NUMBER", ""));
        u.addProperty("REAL_NAME_AUTHENTICATED", "N");
        u.addProperty("ORG_CODE", Backend.text(me, "ORG_CODE"));
        u.addProperty("ORG_NAME", Backend.text(me, "ORG_NAME"));
        b.users.put(u.get("ID").getAsString(), u);
        JsonObject r = new JsonObject();
        for (String k : new String[]{"GKEY", "ID", "ID_CARD", "USER_NAME", "BIRTH"}) r.addProperty("T_AUTH_USER_" + k, Backend.text(u, k));
        return Backend.ok(wrap(r), "添加成功");
    }

    // ---- faces ----

    /** Scores the photo against the subject's stored face photo and keeps the record. */
    private static Object verify(Backend b, Map<String, String> p, Map<String, List<byte[]>> files, JsonObject me) {
        String idCard = p.getOrDefault("photoUserIdCard", "");
        String name = p.getOrDefault("photoUserName", "");
        List<byte[]> image = files.get("image");
        if (image == null || image.isEmpty()) return Backend.fail("请上传照片");
        JsonObject subject = b.users.values().stream().filter(u -> idCard.equalsIgnoreCase(Backend.text(u, "ID_CARD"))).findFirst().orElse(null);
        if (subject == null) return Backend.fail("未找到该人员信息");
        if (!name.equals(Backend.text(subject, "USER_NAME"))) return Backend.fail("姓名与身份证号不一致");
        byte[] known = b.stored.get("/" + Backend.text(subject, "FACE_PATH"));
        if (known == null) return Backend.fail("该人员未采集人脸照片");
        double score;
        try {
            score = similarity(known, image.get(0));
        } catch (IOException e) {
            return Backend.fail("照片无法识别");
        }
        boolean match = score >= MATCH_SCORE;
        String file = "face/" + UUID.randomUUID().toString().replace("-", "") + ".png";
        b.stored.put("/" + file, image.get(0));
        String time = now();
        JsonObject f = new JsonObject();
        f.addProperty("GKEY", UUID.randomUUID().toString().replace("-", ""));
        f.addProperty("CALL_TIME", time);
        f.addProperty("VERIFY_TIME", time);
        f.addProperty("MATCH", match);
        f.addProperty("MATCH_FACTOR", score);
        f.addProperty("MESSAGE", match ? "比对成功" : "人脸比对不一致");
        f.addProperty("FACE_IMAGE_PATH_URL", file);
        f.addProperty("HISTORY_FACE_IMAGE_URL", Backend.text(subject, "FACE_PATH"));
        f.addProperty("PHOTO_PATH", file);
        f.addProperty("MEDICAL_FILE_URL", "");
        f.addProperty("MEDICARE_CARD", Backend.text(subject, "MEDICARE_CARD"));
        f.addProperty("PHOTO_USER_ID_CARD", Backend.text(subject, "ID_CARD"));
        f.addProperty("PHOTO_USER_NAME", name);
        f.addProperty("OPERATOR_ID_CARD", Backend.text(me, "ID_CARD"));
        f.addProperty("OPERATOR_USER_GKEY", Backend.text(me, "GKEY"));
        f.addProperty("OPERATOR_USER_NAME", Backend.text(me, "USER_NAME"));
        f.addProperty("ORG_GKEY", Backend.text(me, "ORG_GKEY"));
        f.addProperty("ORG_NAME", Backend.text(me, "ORG_NAME"));
        f.addProperty("ORG_CODE", Backend.text(me, "ORG_CODE"));
        f.addProperty("CORRECTION_DONE", "0");
        b.table("face_records").add(f);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("bucketName", "face");
        r.put("faceCorrection", f);
        r.put("facePath", file);
        r.put("match", match);
        r.put("message", Backend.text(f, "MESSAGE"));
        r.put("score", String.format("%.1f", score));
        r.put("uploadMsg", "上传成功");
        return Backend.ok(r, Backend.text(f, "MESSAGE"));
    }

    /** 100 for the same picture, lower as the 16x16 grey thumbnails of the two photos differ. */
    static double similarity(byte[] a, byte[] b) throws IOException {
        int[] x = thumbnail(a), y = thumbnail(b);
        double diff = 0;
        for (int i = 0; i < x.length; i++) diff += Math.abs(x[i] - y[i]);
        return 100 - diff / x.length * 100 / 255;
    }

    private static int[] thumbnail(byte[] image) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
        if (in == null) throw new IOException("not an image");
        BufferedImage small = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, 16, 16, null);
        g.dispose();
        int[] px = new int[256];
        small.getRaster().getPixels(0, 0, 16, 16, px);
        return px;
    }

    /** A doctor's verdict on a missed comparison, kept against that face record. */
    private static Object compare(Backend b, Map<String, String> p) {
        String photo = p.getOrDefault("T_BASE_COMPARE_FACE_FACE_IMAGE_PATH_URL", "");
        if (photo.isEmpty() || b.table("face_records").stream().noneMatch(f -> photo.equals(Backend.text(f, "FACE_IMAGE_PATH_URL")))) {
            return Backend.fail("比对记录不存在");
        }
        JsonObject c = new JsonObject();
        p.forEach((k, v) -> { if (k.startsWith("T_BASE_COMPARE_FACE_")) c.addProperty(k, v); });
        String gkey = UUID.randomUUID().toString().replace("-", "");
        c.addProperty("T_BASE_COMPARE_FACE_GKEY", gkey);
        b.table("compare_faces").add(c);
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("result", gkey);
        return Backend.ok(Backend.list(r), "保存成功");
    }

    /** Type 1: the photo is not the subject's; 2: it is (the score was wrong). Marks the face record corrected. */
    private static Object correction(Backend b, Map<String, String> p) {
        String type = p.getOrDefault("T_BASE_REPLACE_DIAGNOSIS_INFO_TYPE", "");
        String gkey = p.getOrDefault("T_BASE_REPLACE_DIAGNOSIS_INFO_COMPARE_FACE_GKEY", "");
        if (!type.equals("1") && !type.equals("2")) return Backend.fail("类型错误");
        JsonObject c = b.table("compare_faces").stream().filter(x -> gkey.equals(Backend.text(x, "T_BASE_COMPARE_FACE_GKEY"))).findFirst().orElse(null);
        if (c == null) return Backend.fail("比对记录不存在");
        JsonObject d = new JsonObject();
        p.forEach((k, v) -> { if (k.startsWith("T_BASE_REPLACE_DIAGNOSIS_INFO_")) d.addProperty(k, v); });
        b.table("replace_diagnosis").add(d);
        String photo = Backend.text(c, "T_BASE_COMPARE_FACE_FACE_IMAGE_PATH_URL");
        b.table("face_records").stream().filter(f -> photo.equals(Backend.text(f, "FACE_IMAGE_PATH_URL")))
                .forEach(f -> {
                    f.addProperty("CORRECTION_DONE", type);
                    f.addProperty("MATCH", type.equals("2"));
                });
        return Backend.ok(null, "提交成功");
    }
}
