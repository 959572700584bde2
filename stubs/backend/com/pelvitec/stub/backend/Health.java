package com.pelvitec.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the backend's health side of the home module (HomeApi): daily protection, inspection prescriptions,
 * famous doctors, receiving addresses, the SOS location, the health record (user detail, visits and their details,
 * physical exams, daily health data, wearables) and the record privacy switches. Seeded from health.json; what the
 * app posts is kept in the tables, lists are filtered and paged by the parameters the app sends.
 */
final class Health implements Backend.Routes {
    private static final String API = "/nps-medical-base/dataApi/";
    private static final String ADDRESS = "T_BASE_RECEIVING_ADDRESS_";

    Health(Backend b) {
        b.load("health.json");
    }

    @Override
    public Object route(Backend b, String path, Map<String, String> p, Map<String, List<byte[]>> files, JsonObject me) {
        if (path.equals("/nps-auth/frm/getUserDetailByGkey")) {
            for (JsonObject u : b.users.values()) {
                if (u.get("GKEY").getAsString().equals(p.get("GKEY"))) return Backend.ok(Backend.publicView(u), "查询成功");
            }
            return Backend.fail("用户不存在");
        }
        if (!path.startsWith(API)) return null;
        switch (path.substring(API.length())) {
            case "queryDailyProtection":
                return page(like(b.table("dailyProtection"), "T_BASE_DAILY_PRO_TITLE", p), p, null, null);
            case "queryInspectionPrescription":
                return page(is(like(b.table("inspectionPrescription"), "T_BASE_INSPECTION_PRESCRIPTION_TITLE", p),
                        "T_BASE_INSPECTION_PRESCRIPTION_GKEY", p.get("T_BASE_INSPECTION_PRESCRIPTION_GKEY"), true), p, null, null);
            case "queryFamousDoctor":
                return page(is(like(b.table("famousDoctor"), "T_BASE_FAMOUS_DOCTOR_DOCTOR_NAME", p),
                        "T_BASE_FAMOUS_DOCTOR_GKEY", p.get("T_BASE_FAMOUS_DOCTOR_GKEY"), true), p, "PAGE_INDEX", "PAGE_SIZE");
            case "queryReceivingAddress":
                if (!mine(me, p)) return Backend.fail("无权查询");
                return page(is(b.table("receivingAddress"), ADDRESS + "RESIDENT_GKEY", gkey(me), false), p, null, null);
            case "insertReceivingAddress":
                return saveAddress(b, p, me, null);
            case "updateReceivingAddress":
                JsonObject row = address(b, me, p.get(ADDRESS + "GKEY"));
                return row == null ? Backend.fail("地址不存在") : saveAddress(b, p, me, row);
            case "deleteReceivingAddress":
                JsonObject gone = address(b, me, p.get(ADDRESS + "GKEY"));
                if (gone == null) return Backend.fail("地址不存在");
                b.table("receivingAddress").remove(gone);
                return Backend.ok(null, "删除成功");
            case "saveHelpLocation":
                return saveHelpLocation(b, p, me);
            case "queryPatientRegisterInfo":
                return page(is(b.table("outpatientEmergency"), "T_BASE_OUTPATIENT_EMERGENCY_RESIDENT_GKEY", p.get("RESIDENT_GKEY"), false), p, null, null);
            case "queryCureInfo":
                return byDocNo(b, "outpatientEmergency", "T_BASE_OUTPATIENT_EMERGENCY_", p);
            case "queryPrescriptionDetailsVo":
                return byDocNo(b, "prescriptionDetails", "T_BASE_PRESCRIPTION_DETAILS_", p);
            case "queryInpatientRecord":
                return byDocNo(b, "inpatientRecord", "T_BASE_INPATIENT_RECORD_", p);
            case "queryInspectionReport":
                return byDocNo(b, "inspectionReport", "T_BASE_INSPECTION_REPORT_", p);
            case "queryOperation":
                return byDocNo(b, "operation", "T_BASE_OPERATION_", p);
            case "queryPhysicalExamination":
                if ("2".equals(p.get("emeType"))) return page(inpatientRecords(b, p.get("RESIDENT_GKEY")), p, null, null);
                return page(is(is(b.table("physicalExamination"), "T_BASE_PHYSICAL_EXAMINATION_RESIDENT_GKEY", p.get("RESIDENT_GKEY"), false),
                        "T_BASE_PHYSICAL_EXAMINATION_EME_TYPE", p.get("emeType"), true), p, null, null);
            case "queryPhyExType":
                return phyExType(b, p.get("EXAMINATION_ID_GKEY"));
            case "queryUserHealthy":
                return userHealthy(b, p.get("RESIDENT_GKEY") != null ? p.get("RESIDENT_GKEY") : p.get("TRUSTEESHIP_GKEY"), p);
            case "querySmartWearable":
                return page(is(b.table("smartWearable"), "T_BASE_SMART_WEARABLE_RESIDENT_GKEY", p.get("GKEY"), false), p, null, null);
            case "privacyOutpatientEmergency":
                return privacy(b, "outpatientEmergency", "T_BASE_OUTPATIENT_EMERGENCY_", p);
            case "privacyInpatientRecord":
                return privacy(b, "inpatientRecord", "T_BASE_INPATIENT_RECORD_", p);
            case "privacyPhysicalExamination":
                return privacy(b, "physicalExamination", "T_BASE_PHYSICAL_EXAMINATION_", p);
            default:
                return null;
        }
    }

    private static String gkey(JsonObject me) {
        return me.get("GKEY").getAsString();
    }

    /** The address requests name the signed-in resident by gkey. */
    private static boolean mine(JsonObject me, Map<String, String> p) {
        return gkey(me).equals(p.get(ADDRESS + "RESIDENT_GKEY"));
    }

    /** Rows whose [field] contains the parameter of that name (all rows when it is empty). */
    private static List<JsonObject> like(List<JsonObject> rows, String field, Map<String, String> p) {
        String value = p.get(field);
        List<JsonObject> out = new ArrayList<>();
        synchronized (rows) {
            for (JsonObject r : rows) if (value == null || Backend.text(r, field).contains(value)) out.add(r);
        }
        return out;
    }

    /** Rows whose [field] equals [value]; an empty value filters nothing when [optional]. */
    private static List<JsonObject> is(List<JsonObject> rows, String field, String value, boolean optional) {
        if (optional && (value == null || value.isEmpty())) return rows;
        List<JsonObject> out = new ArrayList<>();
        synchronized (rows) {
            for (JsonObject r : rows) if (Backend.text(r, field).equals(value)) out.add(r);
        }
        return out;
    }

    /** The app's list reply: result[0].result = {data, pageIndex, pageSize, total, totalPage}; paged when the request pages. */
    private static Object page(List<JsonObject> rows, Map<String, String> p, String indexKey, String sizeKey) {
        int total = rows.size();
        int size = sizeKey != null && p.get(sizeKey) != null ? Integer.parseInt(p.get(sizeKey)) : Math.max(total, 1);
        int index = indexKey != null && p.get(indexKey) != null ? Integer.parseInt(p.get(indexKey)) : 1;
        if (size < 1 || index < 1) return Backend.fail("分页参数错误");
        return Backend.ok(Backend.list(wrap(Backend.page(rows, index, size))), "查询成功");
    }

    private static JsonObject wrap(JsonElement result) {
        JsonObject r = new JsonObject();
        r.add("result", result);
        r.addProperty("success", true);
        return r;
    }

    private static Object byDocNo(Backend b, String table, String prefix, Map<String, String> p) {
        String no = p.get("REG_DOC_NO");
        if (no == null || no.isEmpty()) return Backend.fail("就诊号不能为空");
        return page(is(b.table(table), prefix + "REG_DOC_NO", no, false), p, null, null);
    }

    private static JsonObject address(Backend b, JsonObject me, String key) {
        for (JsonObject r : is(b.table("receivingAddress"), ADDRESS + "GKEY", key, false)) {
            if (Backend.text(r, ADDRESS + "RESIDENT_GKEY").equals(gkey(me))) return r;
        }
        return null;
    }

    /** Adds ([row] null) or changes an address with the posted fields; one default address per resident. */
    private static Object saveAddress(Backend b, Map<String, String> p, JsonObject me, JsonObject row) {
        if (!mine(me, p)) return Backend.fail("无权操作");
        for (String f : new String[]{"NAME", "PHONE", "PROVINCE", "DETAIL_ADDR"}) {
            if (p.get(ADDRESS + f) == null || p.get(ADDRESS + f).trim().isEmpty()) return Backend.fail("收货信息不完整");
        }
        if (!p.get(ADDRESS + "PHONE").matches("1\\d{10}")) return Backend.fail("手机号格式不正确");
        boolean added = row == null;
        if (added) {
            row = new JsonObject();
            row.addProperty(ADDRESS + "GKEY", UUID.randomUUID().toString().replace("-", ""));
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith(ADDRESS) && !e.getKey().equals(ADDRESS + "GKEY")) row.addProperty(e.getKey(), e.getValue());
        }
        if ("1".equals(p.get(ADDRESS + "IS_DEFAULT"))) {
            for (JsonObject other : is(b.table("receivingAddress"), ADDRESS + "RESIDENT_GKEY", gkey(me), false)) {
                other.addProperty(ADDRESS + "IS_DEFAULT", "0");
            }
            row.addProperty(ADDRESS + "IS_DEFAULT", "1");
        }
        if (added) b.table("receivingAddress").add(row);
        return Backend.ok(null, added ? "新增成功" : "修改成功");
    }

    private static Object saveHelpLocation(Backend b, Map<String, String> p, JsonObject me) {
        String prefix = "T_BASE_HELP_LOCATION_";
        JsonObject row = new JsonObject();
        try {
            row.addProperty(prefix + "LONGITUDE", Double.parseDouble(p.get(prefix + "LONGITUDE")));
            row.addProperty(prefix + "LATITUDE", Double.parseDouble(p.get(prefix + "LATITUDE")));
        } catch (RuntimeException e) {
            return Backend.fail("位置信息不正确");
        }
        String phone = p.get(prefix + "PHONE");
        if (phone == null || phone.isEmpty()) return Backend.fail("手机号不能为空");
        row.addProperty(prefix + "PHONE", phone);
        row.addProperty(prefix + "USER_ID", me.get("ID").getAsString());
        row.addProperty(prefix + "CREATED", System.currentTimeMillis());
        b.table("helpLocation").add(row);
        return Backend.ok(null, "求助位置已上报");
    }

    /** An exam's items grouped by check type, sent as the JSON text [{"type": [items...]}] the app parses. */
    private static Object phyExType(Backend b, String key) {
        if (key == null || key.isEmpty()) return Backend.fail("体检编号不能为空");
        JsonObject groups = new JsonObject();
        for (JsonObject r : is(b.table("phyExType"), "T_BASE_PHY_EX_TYPE_EXAMINATION_GKEY", key, false)) {
            String type = Backend.text(r, "T_BASE_PHY_EX_TYPE_TYPE_NAME");
            if (!groups.has(type)) groups.add(type, new JsonArray());
            groups.getAsJsonArray(type).add(r);
        }
        JsonObject one = new JsonObject();
        one.addProperty("result", Backend.list(groups).toString());
        return Backend.ok(Backend.list(one), "查询成功");
    }

    /** Daily health data kept for a family member (by gkey) or a person named by ID card (the user or a member). */
    private static Object userHealthy(Backend b, String key, Map<String, String> p) {
        if (key == null || key.isEmpty()) return Backend.fail("查询对象不能为空");
        Set<String> keys = new HashSet<>();
        keys.add(key);
        for (JsonObject u : b.users.values()) if (Backend.text(u, "ID_CARD").equals(key)) keys.add(Backend.text(u, "GKEY"));
        for (JsonObject m : is(b.table("trusteeship"), "T_BASE_TRUSTEESHIP_IDCARD", key, false)) keys.add(Backend.text(m, "T_BASE_TRUSTEESHIP_GKEY"));
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> rows = b.table("userHealthy");
        synchronized (rows) {
            for (JsonObject r : rows) if (keys.contains(Backend.text(r, "T_BASE_USER_HEALTHY_TRUSTEESHIP_GKEY"))) out.add(r);
        }
        return page(out, p, null, null);
    }

    /** A resident's inpatient records (by the visits' REG_DOC_NO), in the exam fields the privacy list reads. */
    private static List<JsonObject> inpatientRecords(Backend b, String resident) {
        String visit = "T_BASE_OUTPATIENT_EMERGENCY_", in = "T_BASE_INPATIENT_RECORD_", exam = "T_BASE_PHYSICAL_EXAMINATION_";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : is(b.table("outpatientEmergency"), visit + "RESIDENT_GKEY", resident, false)) {
            for (JsonObject r : is(b.table("inpatientRecord"), in + "REG_DOC_NO", Backend.text(v, visit + "REG_DOC_NO"), false)) {
                JsonObject row = new JsonObject();
                row.addProperty(exam + "GKEY", Backend.text(r, in + "GKEY"));
                row.addProperty(exam + "CREATED", Backend.text(r, in + "ADMISSION_TIME"));
                row.addProperty(exam + "ORG_NAME", Backend.text(v, visit + "ORG_NAME"));
                row.addProperty(exam + "IS_PRIVACY", Backend.text(r, in + "IS_PRIVACY"));
                out.add(row);
            }
        }
        return out;
    }

    private static Object privacy(Backend b, String table, String prefix, Map<String, String> p) {
        String value = p.get(prefix + "IS_PRIVACY");
        if (!"0".equals(value) && !"1".equals(value)) return Backend.fail("隐私状态不正确");
        List<JsonObject> rows = is(b.table(table), prefix + "GKEY", p.get(prefix + "GKEY"), false);
        if (rows.isEmpty()) return Backend.fail("记录不存在");
        rows.get(0).addProperty(prefix + "IS_PRIVACY", value);
        return Backend.ok(null, "设置成功");
    }
}
