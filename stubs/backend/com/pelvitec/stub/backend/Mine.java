package com.pelvitec.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in routes of the mine module (MineApi): personal information and avatar, the region tree, insurance payments,
 * use and settlements, appeals, feedback, health entries of family members, my appointments (the "appointments"
 * rows the home booking writes), real-name authentication against a face registry, and logout. Seeds come from
 * mine.json beside this file.
 */
final class Mine implements Backend.Routes {
    private static final String BASE = "/nps-medical-base/dataApi/";
    /** the lowest face score (0-100) counted as a match */
    private static final double FACE_MATCH = 80;

    Mine(Backend b) {
        b.load("mine.json");
    }

    @Override
    public Object route(Backend b, String path, Map<String, String> p, Map<String, List<byte[]>> files, JsonObject me) {
        switch (path) {
            case "/nps-auth/dataApi/updatePersonalInfomation":
                return updateInfo(me, p);
            case "/nps-auth/dataApi/updateAvatar":
                return avatar(b, me, p.get("GKEY"), files.get("avatar"));
            case "/nps-auth/frm/getProvincesByCountry":
                return regions(b, "", "province");
            case "/nps-auth/frm/getCitiesByProvince":
                return regions(b, p.get("PARENT_GKEY"), "city");
            case "/nps-auth/frm/getCountiesByCity":
                return regions(b, p.get("PARENT_GKEY"), "county");
            case "/nps-auth/frm/getTownsByCounty":
                return regions(b, p.get("PARENT_GKEY"), "town");
            case "/nps-auth/frm/getCommitteesByTown":
                return regions(b, p.get("PARENT_GKEY"), "village");
            case BASE + "queryResidentPaymentDetail":
                return payments(b, p);
            case BASE + "queryMedicalInsurance":
                return dated(b, "insuranceUse", "T_BASE_MEDICAL_INSURANCE_DOCUMENT_NUMBER", "T_BASE_MEDICAL_INSURANCE_SETTLEMENT_DATE", p, null);
            case BASE + "queryMedicalInsuranceSetEmptyApp":
                return dated(b, "settlements", "T_BASE_MEDICAL_INSURANCE_SET_SOCIAL_SECURITY_NUMBER",
                        "T_BASE_MEDICAL_INSURANCE_SET_SETTLEMENT_DATE", p, p.get("PAGE_SIZE"));
            case BASE + "queryAboutUsInfo": {
                JsonObject r = new JsonObject();
                r.add("result", rows(b, "aboutUs", a -> true));
                return Backend.ok(Backend.list(r), "查询成功");
            }
            case BASE + "insertFeedbackInfo":
                return feedback(b, me, p);
            case BASE + "queryAppealInfo": {
                String key = p.get("T_BASE_APPEAL_INFO_RESIDENT_GKEY");
                JsonArray all = rows(b, "appeals", a -> key != null && key.equals(Backend.text(a, "T_BASE_APPEAL_INFO_RESIDENT_GKEY")));
                return page(sortDesc(all, "T_BASE_APPEAL_INFO_CREATED"), null, null);
            }
            case BASE + "insertAppealInfo":
                return appeal(b, me, p);
            case BASE + "queryOrderRegistrInfoVo":
                return appointments(b, me, p);
            case BASE + "insertUserHealthy":
                return healthy(b, me, p);
            case "/nps-auth/frm/isRealNameAuthorized":
                return authorized(me);
            case "/nps-auth/frm/faceVerifyV2":
                return faceVerify(b, me, p.get("name"), p.get("id_card_number"), files.get("image"));
            case "/nps-auth/frm/logout":
                b.endSessions(me);
                return Backend.ok(null, "退出成功");
            default:
                return null;
        }
    }

    private static final String[] INFO_FIELDS = {"USER_NAME", "GENDER", "BLOOD_TYPE", "BIRTH", "MARITAL_STATUS", "NATIVE_PLACE",
            "MEDICARE_CARD", "DRUG_ALLERGY", "FAMILY_HISTORY", "EMERGENCY_CONTACT", "EMERGENCY_CONTACT_NUMBER", "ADDRESS", "CODE"};

    /** Personal information: the signed-in user's own record only; the phone changes through resetPhone. */
    private static Object updateInfo(JsonObject me, Map<String, String> p) {
        if (!Backend.text(me, "GKEY").equals(p.get("GKEY"))) return Backend.fail("无权修改他人信息");
        if (empty(p.get("USER_NAME"))) return Backend.fail("姓名不能为空");
        String birth = p.get("BIRTH");
        if (!empty(birth) && !birth.matches("\\d{4}-\\d{2}-\\d{2}.*")) return Backend.fail("出生日期格式不正确");
        for (String f : INFO_FIELDS) {
            if (p.containsKey(f)) me.addProperty(f, p.get(f));
        }
        return Backend.ok(null, "修改成功");
    }

    private static Object avatar(Backend b, JsonObject me, String gkey, List<byte[]> images) {
        if (!Backend.text(me, "GKEY").equals(gkey)) return Backend.fail("无权修改他人信息");
        if (images == null || images.isEmpty() || images.get(0).length == 0) return Backend.fail("没有文件");
        String path = "/avatar/" + UUID.randomUUID().toString().replace("-", "") + ".png";
        b.stored.put(path, images.get(0));
        me.addProperty("AVATAR_URL", b.url() + path);
        return Backend.ok(null, "上传成功");
    }

    /** One level of the region tree: the children of [parent] (the top level for ""), of the level the path asks. */
    private static Object regions(Backend b, String parent, String level) {
        if (parent == null || (parent.isEmpty() && !"province".equals(level))) return Backend.fail("上级区域不能为空");
        JsonArray found = rows(b, "regions", r -> parent.equals(Backend.text(r, "PARENT_GKEY")) && level.equals(Backend.text(r, "LEVEL")));
        return Backend.ok(Backend.list(found), "查询成功");
    }

    /** Payments of a person: by social security number (the ID card) or, from home, by a family member's key; by year or date range. */
    private static Object payments(Backend b, Map<String, String> p) {
        String number = "T_BASE_RESIDENT_PAYMENT_DETAIL_SOCIAL_SECURITY_NUMBER", key = p.get(number);
        Map<String, String> q = new java.util.HashMap<>(p);
        for (JsonObject t : snapshot(b, "trusteeship")) {
            if (key != null && key.equals(Backend.text(t, "T_BASE_TRUSTEESHIP_GKEY"))) q.put(number, Backend.text(t, "T_BASE_TRUSTEESHIP_IDCARD"));
        }
        String year = p.get("T_BASE_RESIDENT_PAYMENT_DETAIL_PAYMENT_YEAR");
        if (!empty(year)) {
            q.put("START_TIME", year + "-01-01");
            q.put("END_TIME", year + "-12-31 23:59:59");
        }
        return dated(b, "payments", number, "T_BASE_RESIDENT_PAYMENT_DETAIL_PAYMENT_DATE", q, null);
    }

    /** Rows of [table] whose [keyField] is the sent key and whose [dateField] lies in START_TIME..END_TIME (either may be empty). */
    private static Object dated(Backend b, String table, String keyField, String dateField, Map<String, String> p, String size) {
        String key = p.get(keyField);
        if (empty(key)) return Backend.fail("证件号不能为空");
        String start = p.get("START_TIME"), end = p.get("END_TIME");
        if (!empty(start) && !empty(end) && start.compareTo(end) > 0) return Backend.fail("开始时间不能晚于结束时间");
        JsonArray all = rows(b, table, r -> key.equals(Backend.text(r, keyField))
                && (empty(start) || Backend.text(r, dateField).compareTo(start) >= 0)
                && (empty(end) || Backend.text(r, dateField).compareTo(end) <= 0));
        return page(sortDesc(all, dateField), p.get("PAGE_INDEX"), size);
    }

    private static Object feedback(Backend b, JsonObject me, Map<String, String> p) {
        String content = p.get("T_BASE_FEEDBACK_INFO_CONTENT");
        if (empty(content)) return Backend.fail("反馈内容不能为空");
        String phone = p.get("T_BASE_FEEDBACK_INFO_PHONE_NUM");
        if (!empty(phone) && !phone.matches("1\\d{10}")) return Backend.fail("手机号格式不正确");
        String image = p.get("T_BASE_FEEDBACK_INFO_FEEDBACK_IMAGEPATH");
        for (String each : empty(image) ? new String[0] : image.split(",")) {
            if (!b.stored.containsKey("/" + each)) return Backend.fail("图片不存在");
        }
        JsonObject row = new JsonObject();
        row.addProperty("T_BASE_FEEDBACK_INFO_GKEY", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("T_BASE_FEEDBACK_INFO_RESIDENT_GKEY", Backend.text(me, "GKEY"));
        row.addProperty("T_BASE_FEEDBACK_INFO_CONTENT", content);
        row.addProperty("T_BASE_FEEDBACK_INFO_FEEDBACK_IMAGEPATH", image == null ? "" : image);
        row.addProperty("T_BASE_FEEDBACK_INFO_PHONE_NUM", phone == null ? "" : phone);
        row.addProperty("T_BASE_FEEDBACK_INFO_CREATED", now());
        b.table("feedback").add(row);
        return Backend.ok(null, "提交成功");
    }

    private static Object appeal(Backend b, JsonObject me, Map<String, String> p) {
        String type = p.get("T_BASE_APPEAL_INFO_TYPE");
        if (!"1".equals(type) && !"2".equals(type)) return Backend.fail("请选择申诉类型");
        String content = p.get("T_BASE_APPEAL_INFO_CONTENT");
        if (empty(content)) return Backend.fail("申诉内容不能为空");
        String title = p.get("T_BASE_APPEAL_INFO_TITLE");
        JsonObject row = new JsonObject();
        String created = now();
        row.addProperty("T_BASE_APPEAL_INFO_GKEY", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("T_BASE_APPEAL_INFO_RESIDENT_GKEY", Backend.text(me, "GKEY"));
        row.addProperty("T_BASE_APPEAL_INFO_RESIDENT_NAME", Backend.text(me, "USER_NAME"));
        row.addProperty("T_BASE_APPEAL_INFO_PHONE", Backend.text(me, "TELPHONE"));
        row.addProperty("T_BASE_APPEAL_INFO_TITLE", title == null ? "" : title);
        row.addProperty("T_BASE_APPEAL_INFO_TYPE", type);
        row.addProperty("T_BASE_APPEAL_INFO_CONTENT", content);
        row.addProperty("T_BASE_APPEAL_INFO_PROGRESS", "1");
        row.addProperty("T_BASE_APPEAL_INFO_RESULT", "");
        row.addProperty("T_BASE_APPEAL_INFO_HANDLER_NAME", "");
        row.addProperty("T_BASE_APPEAL_INFO_COMPLANINT_DATE", created);
        row.addProperty("T_BASE_APPEAL_INFO_CREATED", created);
        row.addProperty("T_BASE_APPEAL_INFO_CREATOR", Backend.text(me, "GKEY"));
        row.addProperty("T_BASE_APPEAL_INFO_IS_DELETED", 0);
        b.table("appeals").add(row);
        return Backend.ok(null, "提交成功");
    }

    /** The signed-in resident's bookings (as the home booking stored them), in the fields of the appointment list. */
    private static Object appointments(Backend b, JsonObject me, Map<String, String> p) {
        String name = p.get("T_BASE_ORDER_REGISTR_RESIDENT_NAME"), idCard = p.get("T_BASE_ORDER_REGISTR_ID_CARD");
        if (empty(idCard)) return Backend.fail("身份证号不能为空");
        JsonArray out = new JsonArray();
        for (JsonObject a : snapshot(b, "appointments")) {
            if (!Backend.text(me, "ID").equals(Backend.text(a, "USER_ID")) || !idCard.equals(Backend.text(a, "idcardNo"))
                    || (!empty(name) && !name.equals(Backend.text(a, "patientName")))) continue;
            // the booking posts codes; the home's hospital doctors table names them
            JsonObject doctor = new JsonObject();
            for (JsonObject d : snapshot(b, "deptDoctors")) {
                if (Backend.text(a, "orgCode").equals(Backend.text(d, "ORG_CODE")) && Backend.text(a, "deptCode").equals(Backend.text(d, "DEPT_CODE"))
                        && Backend.text(a, "doctCode").equals(Backend.text(d, "DOCTOR_CODE"))) doctor = d;
            }
            JsonObject r = new JsonObject();
            r.addProperty("T_BASE_ORDER_REGISTR_IDCARD", Backend.text(a, "idcardNo"));
            r.addProperty("T_BASE_ORDER_REGISTR_MI_NO", Backend.text(a, "GKEY"));
            r.addProperty("T_BASE_ORDER_REGISTR_ORG_NAME", or(Backend.text(doctor, "MEDICAL_NAME"), Backend.text(a, "orgCode")));
            r.addProperty("T_BASE_ORDER_REGISTR_PATIENT_CONTACT_NUMBER", Backend.text(a, "resitel"));
            r.addProperty("T_BASE_ORDER_REGISTR_REGISTRATION_DEPARTMENT_NAME", or(Backend.text(doctor, "DEPT_NAME"), Backend.text(a, "deptCode")));
            r.addProperty("T_BASE_ORDER_REGISTR_REGISTRATION_RESERVATION_TIME", Backend.text(a, "seedDate"));
            r.addProperty("T_BASE_ORDER_REGISTR_RESIDENT_NAME", Backend.text(a, "patientName"));
            r.addProperty("T_BASE_ORDER_REGISTR_VISITING_DOCTOR_NAME", or(Backend.text(doctor, "DOCTOR_NAME"), Backend.text(a, "doctCode")));
            out.add(r);
        }
        return page(sortDesc(out, "T_BASE_ORDER_REGISTR_REGISTRATION_RESERVATION_TIME"), p.get("PAGE_INDEX"), p.get("PAGE_SIZE"));
    }

    private static final String[] HEALTHY_FIELDS = {"HEIGHT", "WEIGHT", "HEART", "PULSE", "BLOOD_PRESSURE", "STEPS", "IS_DRINK",
            "IS_SMOKING", "DIETARY_STRUCTURE", "OTHER_INFO", "MOTION_TIME", "CHANGER", "CREATOR", "TRUSTEESHIP_GKEY", "RESIDENT_NAME"};

    /** A health entry of a family member of the signed-in user (the member's key must be one of their trusteeships, or their own). */
    private static Object healthy(Backend b, JsonObject me, Map<String, String> p) {
        String member = p.get("T_BASE_USER_HEALTHY_TRUSTEESHIP_GKEY");
        if (empty(member)) return Backend.fail("请选择家庭成员");
        boolean mine = member.equals(Backend.text(me, "GKEY"));
        for (JsonObject t : snapshot(b, "trusteeship")) {
            mine |= member.equals(Backend.text(t, "T_BASE_TRUSTEESHIP_GKEY")) && Backend.text(me, "GKEY").equals(Backend.text(t, "T_BASE_TRUSTEESHIP_RESIDENT_GKEY"));
        }
        if (!mine) return Backend.fail("家庭成员不存在");
        JsonObject row = new JsonObject();
        for (String f : HEALTHY_FIELDS) {
            String v = p.get("T_BASE_USER_HEALTHY_" + f);
            if (v != null) row.addProperty("T_BASE_USER_HEALTHY_" + f, v);
        }
        row.addProperty("T_BASE_USER_HEALTHY_GKEY", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("T_BASE_USER_HEALTHY_CREATED", now());
        b.table("userHealthy").add(row);
        return Backend.ok(null, "保存成功");
    }

    private static Object authorized(JsonObject me) {
        JsonObject r = new JsonObject();
        boolean yes = "Y".equals(Backend.text(me, "REAL_NAME_AUTHENTICATED"));
        r.addProperty("match", yes);
        r.addProperty("authenticatedBefore", yes);
        r.addProperty("hasDuplicateUser", false);
        r.addProperty("imageFile", !Backend.text(me, "FACE_PATH").isEmpty());
        r.addProperty("score", yes ? 100.0 : 0.0);
        r.addProperty("userName", Backend.text(me, "USER_NAME"));
        r.addProperty("idCard", Backend.text(me, "ID_CARD"));
        r.addProperty("facePath", Backend.text(me, "FACE_PATH"));
        return Backend.ok(r, "查询成功");
    }

    /**
     * Real-name check: the name must be the one the face registry holds for the ID card, and the photo is scored against the
     * registry's face (an 8x8 average hash: 100 = every bit alike). A match marks the account authenticated.
     */
    private static Object faceVerify(Backend b, JsonObject me, String name, String idCard, List<byte[]> images) {
        if (empty(name) || empty(idCard)) return Backend.fail("姓名和身份证号不能为空");
        if (images == null || images.isEmpty()) return Backend.fail("请上传人脸照片");
        long hash;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(images.get(0)));
            if (image == null) return Backend.fail("照片无法识别");
            hash = averageHash(image);
        } catch (IOException e) {
            return Backend.fail("照片无法识别");
        }
        JsonObject face = null;
        for (JsonObject f : snapshot(b, "faceRegistry")) {
            if (idCard.equals(Backend.text(f, "ID_CARD"))) face = f;
        }
        boolean duplicate = false;
        for (JsonObject u : b.users.values()) {
            duplicate |= u != me && idCard.equals(Backend.text(u, "ID_CARD")) && "Y".equals(Backend.text(u, "REAL_NAME_AUTHENTICATED"));
        }
        double score = face == null || !name.equals(Backend.text(face, "NAME")) ? 0
                : 100.0 * (64 - Long.bitCount(hash ^ Long.parseUnsignedLong(Backend.text(face, "FACE"), 16))) / 64;
        boolean match = !duplicate && score >= FACE_MATCH;
        JsonObject r = new JsonObject();
        r.addProperty("authenticatedBefore", "Y".equals(Backend.text(me, "REAL_NAME_AUTHENTICATED")));
        r.addProperty("hasDuplicateUser", duplicate);
        r.addProperty("imageFile", true);
        r.addProperty("match", match);
        r.addProperty("score", score);
        r.addProperty("idCard", idCard);
        r.addProperty("userName", name);
        if (match) {
            String path = "/face/" + UUID.randomUUID().toString().replace("-", "") + ".png";
            b.stored.put(path, images.get(0));
            me.addProperty("REAL_NAME_AUTHENTICATED", "Y");
            me.addProperty("USER_NAME", name);
            me.addProperty("ID_CARD", idCard);
            me.addProperty("FACE_PATH", b.url() + path);
        }
        return Backend.ok(r, match ? "认证成功" : "认证失败");
    }

    /** 64 bits: each of 8x8 cells brighter than the image's mean, row by row, most significant first. */
    static long averageHash(BufferedImage image) {
        double[] cell = new double[64];
        int w = image.getWidth(), h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                double grey = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                cell[(y * 8 / h) * 8 + x * 8 / w] += grey;
            }
        }
        double mean = 0;
        for (double c : cell) mean += c / 64;
        long bits = 0;
        for (double c : cell) bits = bits << 1 | (c > mean ? 1 : 0);
        return bits;
    }

    // ---- helpers ----

    /** The app's paged shape: result[0].result = {data, pageIndex, pageSize, total, totalPage}; no size means all rows. */
    private static Object page(JsonArray all, String index, String size) {
        int n = parse(size, Math.max(all.size(), 1)), at = Math.max(parse(index, 1), 1);
        JsonObject outer = new JsonObject();
        outer.add("result", Backend.page(all, at, n));
        outer.addProperty("success", true);
        return Backend.ok(Backend.list(outer), "查询成功");
    }

    private static JsonArray sortDesc(JsonArray rows, String field) {
        List<JsonElement> list = new ArrayList<>();
        rows.forEach(list::add);
        list.sort((x, y) -> Backend.text(y.getAsJsonObject(), field).compareTo(Backend.text(x.getAsJsonObject(), field)));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static JsonArray rows(Backend b, String table, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject r : snapshot(b, table)) {
            if (keep.test(r)) out.add(r);
        }
        return out;
    }

    private static List<JsonObject> snapshot(Backend b, String table) {
        List<JsonObject> rows = b.table(table);
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }

    private static String or(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
