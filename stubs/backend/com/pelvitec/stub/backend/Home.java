package com.pelvitec.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in for the home module's part of the backend (HomeApi): banners, recommended doctors and their profiles,
 * the hospitals of the medical alliance, the booking links of the two hospitals that book on their own web pages,
 * the hospitals' departments and doctors (the HIS answers as a JSON string), bookings (shared table "appointments")
 * and the family members a resident looks after (table "trusteeship"). Seeded from home.json.
 */
final class Home implements Backend.Routes {
    private static final String NMB = "/nps-medical-base/dataApi/";
    private static final String TRUST = "T_BASE_TRUSTEESHIP_";
    private final Gson gson = new Gson();

    Home(Backend b) {
        b.load("home.json");
        // staff and extra residents of the seed are accounts like the core's users
        for (JsonObject u : b.table("accounts")) {
            JsonObject user = u.deepCopy();
            user.addProperty("PWD", Backend.sha256(user.get("PWD").getAsString()));
            b.users.putIfAbsent(user.get("ID").getAsString(), user);
        }
        b.tables.remove("accounts");
    }

    @Override
    public Object route(Backend b, String path, Map<String, String> p, Map<String, List<byte[]>> files, JsonObject me) {
        switch (path) {
            case NMB + "queryBannerInfo":
                return page(b.table("banner"), r -> r.get("T_BASE_BANNER_INFO_IS_DELETED").getAsInt() == 0, p);
            case NMB + "queryDoctorRecommend":
                return page(b.table("doctorRecommend"), r -> eq(r, "T_BASE_DOCTOR_RECOMMEND_RECOMMENDED",
                        p.get("T_BASE_DOCTOR_RECOMMEND_RECOMMENDED")), p);
            case "/nps-auth/frm/getUsersByType":
                return usersByType(b, p);
            case "/nps-auth/dataApi/selectOrganizationListBySearchValue":
                return organizations(b, p.get("SEARCH_VALUE"));
            case NMB + "dataEncryption":
            case NMB + "dataEncryptionPeoplesHospital":
                return bookingLink(b, p);
            case NMB + "queryDeptInfo":
                return his(b.table("departments"), r -> eq(r, "ORG_CODE", p.get("orgCode")));
            case NMB + "queryDoctorInfo":
                return his(b.table("deptDoctors"), r -> eq(r, "ORG_CODE", p.get("orgCode")) && eq(r, "DEPT_CODE", p.get("deptCode")));
            case NMB + "queryOutpatientInfo":
                return book(b, p, me);
            case NMB + "queryTrusteeship":
                return page(b.table("trusteeship"), r -> eq(r, TRUST + "RESIDENT_GKEY", p.get(TRUST + "RESIDENT_GKEY")), p);
            case NMB + "insertTrusteeship":
                return saveTrustee(b, p, null);
            case NMB + "updateTrusteeship":
                JsonObject row = find(b.table("trusteeship"), TRUST + "GKEY", p.get(TRUST + "GKEY"));
                return row == null || !eq(row, TRUST + "RESIDENT_GKEY", p.get(TRUST + "RESIDENT_GKEY"))
                        ? Backend.fail("家人不存在") : saveTrustee(b, p, row);
            case NMB + "deleteTrusteeship":
                JsonObject gone = find(b.table("trusteeship"), TRUST + "GKEY", p.get(TRUST + "GKEY"));
                if (gone == null) return Backend.fail("家人不存在");
                b.table("trusteeship").remove(gone);
                return Backend.ok(null, "解绑成功");
            default:
                return null;
        }
    }

    private static boolean eq(JsonObject row, String field, String value) {
        return row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value);
    }

    private static JsonObject find(List<JsonObject> table, String field, String value) {
        synchronized (table) {
            for (JsonObject r : table) if (eq(r, field, value)) return r;
        }
        return null;
    }

    private static List<JsonObject> select(List<JsonObject> table, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (table) {
            for (JsonObject r : table) if (keep.test(r)) out.add(r);
        }
        return out;
    }

    private static int number(String value, int orElse) {
        try {
            return value == null || value.isEmpty() ? orElse : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    /** The data service's list reply: result[0].result = {data, pageIndex, pageSize, total, totalPage}. */
    private static Object page(List<JsonObject> table, Predicate<JsonObject> keep, Map<String, String> p) {
        List<JsonObject> rows = select(table, keep);
        int size = number(p.get("PAGE_SIZE"), Math.max(rows.size(), 1));
        int index = number(p.get("PAGE_INDEX"), 1);
        return Backend.ok(Backend.list(wrap(Backend.page(rows, index, size))), "查询成功");
    }

    private static JsonObject wrap(Object result) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        if (result instanceof String) r.addProperty("result", (String) result);
        else r.add("result", (JsonObject) result);
        return r;
    }

    /** The HIS's answer passed through as a JSON string: {code, message, data}. */
    private Object his(List<JsonObject> table, Predicate<JsonObject> keep) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "0");
        answer.put("message", "成功");
        answer.put("data", select(table, keep));
        return Backend.ok(Backend.list(wrap(gson.toJson(answer))), "查询成功");
    }

    private static Object usersByType(Backend b, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : b.users.values()) {
            if (eq(u, "IDENTITY", p.get("USER_TYPE")) && (p.get("USER_GKEY") == null || p.get("USER_GKEY").isEmpty()
                    || eq(u, "GKEY", p.get("USER_GKEY")))) rows.add(Backend.publicView(u));
        }
        rows.sort(Comparator.comparing(u -> u.get("ID").getAsString()));
        int size = number(p.get("pageSize"), 10);
        int index = number(p.get("pageIndex"), 1);
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i >= 0 && i < Math.min(rows.size(), index * size); i++) list.add(rows.get(i));
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("total", rows.size());
        return Backend.ok(Backend.list(r), "查询成功");
    }

    private static Object organizations(Backend b, String search) {
        String q = search == null ? "" : search.trim();
        JsonArray list = new JsonArray();
        for (JsonObject o : select(b.table("organizations"), r -> r.get("orgName").getAsString().contains(q)
                || r.get("orgAddress").getAsString().contains(q))) list.add(o);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return Backend.ok(Backend.list(r), "查询成功");
    }

    /** The booking page of a hospital that books on its own site, with the resident's details encoded in the link. */
    private static Object bookingLink(Backend b, Map<String, String> p) {
        String mobile = p.get("mobileNo");
        if (mobile == null || mobile.isEmpty()) return Backend.fail("手机号不能为空");
        StringBuilder plain = new StringBuilder("origin=").append(p.get("origin")).append("&mobileNo=").append(mobile);
        if (p.containsKey("idCard")) plain.append("&idCard=").append(p.get("idCard")).append("&name=").append(p.get("Name"));
        String data = Base64.getUrlEncoder().encodeToString(plain.toString().getBytes(StandardCharsets.UTF_8));
        return Backend.ok(Backend.list(wrap(b.url() + "/h5/booking.html?data=" + data)), "成功");
    }

    /** A booking with a doctor of a department: stored with every posted field; the HIS's answer as a JSON string. */
    private Object book(Backend b, Map<String, String> p, JsonObject me) {
        Map<String, String> answer = new LinkedHashMap<>();
        String missing = null;
        for (String field : new String[]{"orgCode", "deptCode", "doctCode", "seedDate", "patientName", "idcardNo", "birthday"}) {
            if (missing == null && (p.get(field) == null || p.get(field).isEmpty())) missing = field;
        }
        if (missing != null) {
            answer.put("code", "1");
            answer.put("message", "缺少" + missing);
        } else if (select(b.table("deptDoctors"), r -> eq(r, "ORG_CODE", p.get("orgCode")) && eq(r, "DEPT_CODE", p.get("deptCode"))
                && eq(r, "DOCTOR_CODE", p.get("doctCode"))).isEmpty()) {
            answer.put("code", "1");
            answer.put("message", "该科室没有此医生");
        } else {
            JsonObject row = new JsonObject();
            p.forEach(row::addProperty);
            row.addProperty("USER_ID", me.get("ID").getAsString());
            row.addProperty("GKEY", UUID.randomUUID().toString().replace("-", ""));
            b.table("appointments").add(row);
            answer.put("code", "0");
            answer.put("message", "预约成功");
        }
        return Backend.ok(Backend.list(wrap(gson.toJson(answer))), "成功");
    }

    /** Adds a family member (row == null) or changes one, from the posted T_BASE_TRUSTEESHIP_* fields. */
    private static Object saveTrustee(Backend b, Map<String, String> p, JsonObject row) {
        String resident = p.get(TRUST + "RESIDENT_GKEY");
        if (resident == null || resident.isEmpty() || p.get(TRUST + "NAME") == null || p.get(TRUST + "NAME").isEmpty()) {
            return Backend.fail("姓名不能为空");
        }
        String idCard = p.get(TRUST + "IDCARD");
        for (JsonObject other : select(b.table("trusteeship"), r -> eq(r, TRUST + "RESIDENT_GKEY", resident) && eq(r, TRUST + "IDCARD", idCard))) {
            if (other != row) return Backend.fail("该家人已绑定");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        boolean added = row == null;
        if (added) {
            row = new JsonObject();
            row.addProperty(TRUST + "GKEY", UUID.randomUUID().toString().replace("-", ""));
            row.addProperty(TRUST + "CREATED", now);
            row.addProperty(TRUST + "IS_DELETED", 0);
            row.addProperty(TRUST + "IS_UNBIND", 0);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith(TRUST) && !e.getKey().equals(TRUST + "GKEY")) row.addProperty(e.getKey(), e.getValue());
        }
        row.addProperty(TRUST + "CHANGED", now);
        if (added) b.table("trusteeship").add(row);
        return Backend.ok(null, added ? "添加成功" : "修改成功");
    }
}
