// Part of the stand-in for the app's backend server (see Backend): the JSON shapes of the app's
// models (qq_common.model Driver, Quick, DriverBankLog ... as Jackson 1.x names their properties),
// value coercion to those types, and the server's time format.
package stub.backend;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Property name and type (i int, l long, d double, b boolean, s String, o object) of Driver. */
    static final Map<String, Character> DRIVER = schema("driverNo:i", "phone:s", "pass:s", "name:s",
            "pic:s", "bankAccount:s", "email:s", "created:s", "bankCode:s", "freeMoney:l", "paidMoney:l",
            "ios:b", "idcardPic:s", "accept:b", "transType:i", "registrationImgUrl:s",
            "idcardPicAbsolute:s", "driverRegistPicAbsolute:s", "carNum:s", "insuranceInfo:s",
            "residentRegistrationImgUrl:s", "residentRegistrationAbsolute:s", "bankAccountName:s",
            "addOrderWorking:b", "cancelCnt:l", "completeCnt:l", "todayCompleteCnt:i", "todayCancelCnt:i",
            "displayNo:s", "owncar:b", "regId:s");

    /** The same for Quick. */
    static final Map<String, Character> QUICK = schema("quickNo:l", "userNo:i", "driverNo:i",
            "latDepart:d", "lonDepart:d", "addr1Depart:s", "addr2Depart:s", "latDest:d", "lonDest:d",
            "addr1Dest:s", "addr2Dest:s", "premium:b", "status:i", "created:s", "updated:s", "pic:s",
            "phoneDepart:s", "phoneDest:s", "phoneClient:s", "payType:i", "fare:i", "usePoint:i",
            "transType:i", "itemType:i", "savePoint:i", "items:o", "subwayRoute:o", "memo:s",
            "check_status:i", "reserve:b", "consign:b", "passedPoint:b", "consingPrice:i",
            "managerDepart:s", "managerDest:s", "corpDest:s", "corpDepart:s", "assignTime:s",
            "completeTime:s", "deliveringTime:s", "driverFare:i", "reservedTime:s", "optionFare:i",
            "driverPic:s", "driverName:s", "driverPhone:s", "nameClient:s", "vBankCode:s", "vBankName:s",
            "vBankAccount:s", "vBankDate:s", "quickCompanyType:s", "payStatus:i", "nameDepart:s",
            "nameDest:s", "divDest:s", "divDepart:s", "callCenterNumber:s", "callCenterName:s",
            "adminMemo:s", "optionDest:s", "optionDepart:s", "truck:b", "shared:b");

    /** The same for DriverBankLog. */
    static final Map<String, Character> BANK_LOG = schema("seq:i", "driverNo:i", "freeMoney:i",
            "paidMoney:i", "driverBalance:i", "reason:i", "created:s", "reasonStr:s");

    private Json() {
    }

    private static Map<String, Character> schema(String... fields) {
        Map<String, Character> m = new LinkedHashMap<String, Character>();
        for (String f : fields) {
            m.put(f.substring(0, f.indexOf(':')), f.charAt(f.length() - 1));
        }
        return m;
    }

    /** A model with every property of the schema, taken from src where present, else its default. */
    static Map<String, Object> make(Map<String, Character> schema, Map<String, Object> src) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Character> e : schema.entrySet()) {
            m.put(e.getKey(), coerce(e.getValue(), src == null ? null : src.get(e.getKey())));
        }
        return m;
    }

    /** Copies the schema properties present in changes onto target, except the ones in skip. */
    static void apply(Map<String, Character> schema, Map<String, Object> target, Map<String, Object> changes,
                      Collection<String> skip) {
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            Character type = schema.get(e.getKey());
            if (type != null && !skip.contains(e.getKey())) {
                target.put(e.getKey(), coerce(type, e.getValue()));
            }
        }
    }

    static Object coerce(char type, Object v) {
        switch (type) {
            case 'i':
                return (int) asLong(v);
            case 'l':
                return asLong(v);
            case 'd':
                return asDouble(v);
            case 'b':
                return asBool(v);
            case 's':
                return v == null ? null : String.valueOf(v);
            default:
                return v instanceof Map ? v : null;
        }
    }

    static long asLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v == null ? "" : String.valueOf(v).trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(s);
        }
    }

    static int asInt(Object v) {
        return (int) asLong(v);
    }

    static double asDouble(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        String s = v == null ? "" : String.valueOf(v).trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static boolean asBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && "true".equalsIgnoreCase(String.valueOf(v).trim());
    }

    static String asStr(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    /** The ints of a JSON array (or of one number). */
    static List<Integer> asIntList(Object v) {
        List<Integer> list = new ArrayList<Integer>();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                list.add(asInt(o));
            }
        } else if (v != null) {
            list.add(asInt(v));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(InputStream in) throws IOException {
        return MAPPER.readValue(in, LinkedHashMap.class);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(byte[] bytes) throws IOException {
        if (bytes.length == 0 || new String(bytes, "UTF-8").trim().isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        return MAPPER.readValue(bytes, LinkedHashMap.class);
    }

    static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the form the app splits on a space. */
    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** That many days ago, in the same form. */
    static String daysAgo(int days) {
        return LocalDateTime.now().minusDays(days).format(TIME);
    }

    /** Today as "yyyy-MM-dd". */
    static String today() {
        return LocalDate.now().toString();
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}
