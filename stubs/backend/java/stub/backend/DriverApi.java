// Part of the stand-in for the app's backend server (see Backend): the JSON endpoints under
// Common.API_BASE_URL that the driver app calls (Common.Api.*), plus the customer app's
// addorder.php and cancelorder.php. Each takes the request body and answers the fields the app
// reads; a refusal is thrown as Backend.Refusal and goes out as success false with its reason.
package stub.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class DriverApi {

    private static final List<String> NOT_EDITABLE = Arrays.asList("driverNo", "phone", "pass", "accept",
            "freeMoney", "paidMoney", "cancelCnt", "completeCnt", "todayCompleteCnt", "todayCancelCnt", "created");
    private static final List<Integer> UNDONE = Arrays.asList(3, 7, 10, 20, 30, 40);

    private final Backend b;

    DriverApi(Backend b) {
        this.b = b;
    }

    /** The answer's fields besides "success", or null for a path that is not an endpoint. */
    Map<String, Object> handle(String name, Map<String, Object> body) {
        synchronized (b) {
            if ("logindriver.php".equals(name)) return login(body);
            if ("adddriver.php".equals(name)) return signup(body);
            if ("getsmsauthnum.php".equals(name)) return smsCode(body);
            if ("verifysmsauthnum.php".equals(name)) return verifySmsCode(body);
            if ("checkdriverdisplayno.php".equals(name)) return checkDisplayNo(body);
            if ("getTerms.php".equals(name)) return terms();
            if ("getservicekeylist.php".equals(name)) return Json.obj("serviceKeys", Json.asList(b.data.get("serviceKeys")));
            if ("getApplicationVersion.php".equals(name)) return Json.obj("appVersion", Json.asList(b.data.get("appVersion")));
            if ("getnoticedriver.php".equals(name)) return Json.obj("notices", Json.asList(b.data.get("notices")));
            if ("acceptorder.php".equals(name)) return accept(body);
            if ("getorderbyno.php".equals(name)) return Json.obj("quick", Backend.copy(b.order(Json.asLong(body.get("quickNo")), true)));
            if ("modorderstatus.php".equals(name)) return changeStatus(body);
            if ("cancelorderbydriver.php".equals(name)) return cancelByDriver(body);
            if ("denyDriverOrder.php".equals(name)) return denyAssigned(body);
            if ("getavailableorderlist.php".equals(name)) return availableOrders(body);
            if ("getorderbydriver.php".equals(name)) return driverOrders(body, Json.asIntList(body.get("status")));
            if ("getundoneorderbydriver.php".equals(name)) return delivering(body);
            if ("getuser.php".equals(name)) return user(body);
            if ("getdriver.php".equals(name)) return Json.obj("driver", driverOut(driver(body)));
            if ("modifyDriver.php".equals(name)) return modifyDriver(body);
            if ("getDriverBankLog.php".equals(name)) return bankLogs(body);
            if ("addAdminBankDemand.php".equals(name)) return withdrawDemand(body);
            if ("getvaccount.php".equals(name)) return issueVirtualAccount(body);
            if ("getVbank.php".equals(name)) return virtualAccount(body);
            if ("getDriverCalculate.php".equals(name)) return Json.obj("calculate", calculate(driver(body)));
            if ("getAddressDong.php".equals(name)) return addressDong();
            if ("addorder.php".equals(name)) return Json.obj("quick", b.addOrder(body));
            if ("cancelorder.php".equals(name)) return cancelByCustomer(body);
            return null;
        }
    }

    // ---- drivers

    private Map<String, Object> login(Map<String, Object> body) {
        String phone = Json.asStr(body.get("phone"));
        Map<String, Object> d = byPhone(phone);
        if (d == null || !Json.asStr(body.get("pass")).equals(d.get("pass"))) {
            throw new Backend.Refusal(b.texts.get("alert_invalid_pass"));
        }
        if (body.get("regId") != null) {
            d.put("regId", Json.asStr(body.get("regId")));
        }
        int driverNo = (Integer) d.get("driverNo");
        String ak = b.authKeys.get(driverNo);
        if (ak == null) {
            ak = Long.toHexString(b.random.nextLong()) + Long.toHexString(b.random.nextLong());
            b.authKeys.put(driverNo, ak);
        }
        Map<String, Object> settings = Json.asMap(b.data.get("settings"));
        Map<String, Object> out = Json.obj("driver", driverOut(d), "ak", ak,
                "centerCall", Json.asStr(settings.get("centerCall")),
                "gps_interval", Json.asInt(settings.get("gpsInterval")),
                "gps_mode", Json.asInt(settings.get("gpsMode")));
        if (settings.containsKey("driverTermVersion")) {
            out.put("driverTermVersion", Json.asStr(settings.get("driverTermVersion")));
        }
        if (settings.containsKey("driverAssignTimeLimit")) {
            out.put("driverAssignTimeLimit", Json.asInt(settings.get("driverAssignTimeLimit")));
        }
        return out;
    }

    private Map<String, Object> signup(Map<String, Object> body) {
        String phone = Json.asStr(body.get("phone")).trim();
        if (phone.isEmpty()) {
            throw new Backend.Refusal("Enter a phone number.");
        }
        if (byPhone(phone) != null) {
            throw new Backend.Refusal(b.texts.get("alert_already_phone"));
        }
        Map<String, Object> d = Json.make(Json.DRIVER, body);
        int driverNo = b.drivers.isEmpty() ? 1 : b.drivers.lastKey() + 1;
        d.put("driverNo", driverNo);
        for (String zero : Arrays.asList("accept", "freeMoney", "paidMoney", "cancelCnt", "completeCnt",
                "todayCompleteCnt", "todayCancelCnt")) {
            d.put(zero, Json.coerce(Json.DRIVER.get(zero), null));
        }
        d.put("created", Json.now());
        b.drivers.put(driverNo, d);
        System.out.println("[backend] driver " + driverNo + " (" + phone + ") signed up, waiting for approval");
        return Json.obj("driver", driverOut(d));
    }

    private Map<String, Object> smsCode(Map<String, Object> body) {
        String phone = Json.asStr(body.get("phone")).trim();
        if (phone.isEmpty()) {
            throw new Backend.Refusal("Enter a phone number.");
        }
        if (Json.asBool(body.get("findPass")) && byPhone(phone) == null) {
            throw new Backend.Refusal(b.texts.unknownPhone());
        }
        String code = String.format("%06d", b.random.nextInt(1000000));
        b.pendingSmsCodes.put(phone, code);
        b.lastSmsCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": verification code " + code);
        return Json.obj();
    }

    private Map<String, Object> verifySmsCode(Map<String, Object> body) {
        String phone = Json.asStr(body.get("phone")).trim();
        String code = b.pendingSmsCodes.get(phone);
        if (code == null || !code.equals(Json.asStr(body.get("smsAuthNum")).trim())) {
            throw new Backend.Refusal("The verification code is not correct.");
        }
        b.pendingSmsCodes.remove(phone);
        return Json.obj();
    }

    private Map<String, Object> checkDisplayNo(Map<String, Object> body) {
        String displayNo = Json.asStr(body.get("displayNo")).trim();
        boolean taken = displayNo.isEmpty();
        for (Map<String, Object> d : b.drivers.values()) {
            taken |= displayNo.equals(d.get("displayNo"));
        }
        if (taken) {
            throw new Backend.Refusal(b.texts.get("error_display_no"));
        }
        return Json.obj();
    }

    private Map<String, Object> terms() {
        Map<String, Object> settings = Json.asMap(b.data.get("settings"));
        return Json.obj("terms", Json.asList(b.data.get("terms")), "version", Json.asStr(settings.get("termsVersion")),
                "centerCall", Json.asStr(settings.get("centerCall")));
    }

    private Map<String, Object> modifyDriver(Map<String, Object> body) {
        Map<String, Object> d = driver(body);
        Json.apply(Json.DRIVER, d, body, NOT_EDITABLE);
        return Json.obj("driver", driverOut(d));
    }

    // ---- orders

    private Map<String, Object> accept(Map<String, Object> body) {
        Map<String, Object> d = driver(body);
        Map<String, Object> q = b.order(Json.asLong(body.get("quickNo")), true);
        int driverNo = (Integer) d.get("driverNo");
        int status = (Integer) q.get("status");
        if (!Json.asBool(d.get("accept"))) {
            throw new Backend.Refusal("This driver is not approved yet.");
        }
        if (status == 5) {
            return withUser(q); // check_status 1: the app tells the driver it was cancelled
        }
        if (Json.asBool(body.get("preAccept"))) {
            if (!(status == 0 || (status == 3 && (Integer) q.get("driverNo") == driverNo))) {
                throw new Backend.Refusal(b.texts.get("failed_aleady_ing"));
            }
            if (!carries((Integer) d.get("transType"), (Integer) q.get("transType"))) {
                throw new Backend.Refusal("This order needs another kind of vehicle.");
            }
            if (Json.asLong(d.get("paidMoney")) < Json.asLong(Json.asMap(b.data.get("settings")).get("minAcceptPoints"))) {
                throw new Backend.Refusal(b.texts.pointsTooLow());
            }
            q.put("status", 7);
            Backend.setDriver(q, d);
            q.put("assignTime", Json.now());
            q.put("updated", Json.now());
            b.sendToOthers(driverNo, b.message("notifyAcceptQuick", false, q));
        } else {
            if (status != 7 || (Integer) q.get("driverNo") != driverNo) {
                throw new Backend.Refusal(b.texts.get("failed_aleady_ing"));
            }
            q.put("status", 10);
            q.put("updated", Json.now());
        }
        return withUser(q);
    }

    private Map<String, Object> changeStatus(Map<String, Object> body) {
        Map<String, Object> q = b.order(Json.asLong(body.get("quickNo")), true);
        int status = (Integer) q.get("status");
        int newStatus = Json.asInt(body.get("newStatus"));
        if (status == 5) {
            return Json.obj("quick", Backend.copy(q)); // check_status 1: the app shows it cancelled
        }
        if ((Integer) q.get("driverNo") != Json.asInt(body.get("driverNo"))) {
            throw new Backend.Refusal("This order is not yours.");
        }
        if (!Arrays.asList(20, 30, 40, 50).contains(newStatus) || status < 7 || newStatus < status) {
            throw new Backend.Refusal("The order can't take this status now.");
        }
        String now = Json.now();
        q.put("status", newStatus);
        q.put("updated", now);
        if (newStatus >= 40 && q.get("deliveringTime") == null) {
            q.put("deliveringTime", now);
        }
        if (newStatus == 50) {
            if (body.get("pic") != null) {
                q.put("pic", Json.asStr(body.get("pic")));
            }
            if (status != 50) {
                complete(q);
            }
        }
        return Json.obj("quick", Backend.copy(q));
    }

    /** An order is delivered: its done time, and one more done order for its driver. */
    void complete(Map<String, Object> q) {
        q.put("completeTime", Json.now());
        q.put("check_status", 2);
        Map<String, Object> d = b.driver((Integer) q.get("driverNo"), false);
        if (d != null) {
            d.put("completeCnt", (Long) d.get("completeCnt") + 1);
            d.put("todayCompleteCnt", (Integer) d.get("todayCompleteCnt") + 1);
        }
    }

    private Map<String, Object> cancelByDriver(Map<String, Object> body) {
        Map<String, Object> q = b.order(Json.asLong(body.get("quickNo")), true);
        int driverNo = Json.asInt(body.get("driverNo"));
        if ((Integer) q.get("status") != 7 || (Integer) q.get("driverNo") != driverNo) {
            throw new Backend.Refusal("This order can no longer be cancelled.");
        }
        q.put("status", 0);
        Backend.setDriver(q, null);
        q.put("updated", Json.now());
        Map<String, Object> d = b.driver(driverNo, false);
        if (d != null) {
            d.put("cancelCnt", (Long) d.get("cancelCnt") + 1);
            d.put("todayCancelCnt", (Integer) d.get("todayCancelCnt") + 1);
        }
        return Json.obj("quick", Backend.copy(q));
    }

    private Map<String, Object> denyAssigned(Map<String, Object> body) {
        Map<String, Object> q = b.order(Json.asLong(body.get("quickNo")), true);
        if ((Integer) q.get("status") != 3 || (Integer) q.get("driverNo") != Json.asInt(body.get("driverNo"))) {
            throw new Backend.Refusal("This order is not assigned to you.");
        }
        q.put("status", 2);
        Backend.setDriver(q, null);
        q.put("updated", Json.now());
        return Json.obj();
    }

    private Map<String, Object> cancelByCustomer(Map<String, Object> body) {
        long quickNo = Json.asLong(body.get("quickNo"));
        Map<String, Object> q = b.order(quickNo, true);
        if (body.containsKey("userNo") && Json.asInt(body.get("userNo")) != (Integer) q.get("userNo")) {
            throw new Backend.Refusal("This order is not yours.");
        }
        return Json.obj("quick", b.cancelOrder(quickNo));
    }

    private Map<String, Object> availableOrders(Map<String, Object> body) {
        List<Integer> types = Json.asIntList(body.get("transType"));
        double lat = Json.asDouble(body.get("lat"));
        double lon = Json.asDouble(body.get("lon"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> q : b.orders.values()) {
            int fare = (Integer) q.get("driverFare");
            if ((Integer) q.get("status") == 0
                    && (types.isEmpty() || types.contains(q.get("transType")))
                    && (!body.containsKey("maxKm") || distanceKm(lat, lon, (Double) q.get("latDepart"),
                    (Double) q.get("lonDepart")) <= Json.asDouble(body.get("maxKm")))
                    && (!body.containsKey("minFare") || fare >= Json.asInt(body.get("minFare")))
                    && (!body.containsKey("maxFare") || fare <= Json.asInt(body.get("maxFare")))) {
                list.add(Backend.copy(q));
            }
        }
        return Json.obj("quicks", list, "serverTime", Json.now(),
                "validTime", Json.asInt(Json.asMap(b.data.get("settings")).get("validTime")));
    }

    private Map<String, Object> driverOrders(Map<String, Object> body, List<Integer> statuses) {
        int driverNo = Json.asInt(body.get("driverNo"));
        String start = Json.asStr(body.get("startDtm"));
        String end = Json.asStr(body.get("endDtm"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> q : b.orders.values()) {
            String day = Json.asStr(q.get("updated")).substring(0, 10);
            if ((Integer) q.get("driverNo") == driverNo && statuses.contains(q.get("status"))
                    && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                list.add(Backend.copy(q));
            }
        }
        return Json.obj("quicks", list);
    }

    /** The driver's orders under way; with none, no "quicks" (an empty list would hold the app's start-up). */
    private Map<String, Object> delivering(Map<String, Object> body) {
        Map<String, Object> out = driverOrders(body, UNDONE);
        if (Json.asList(out.get("quicks")).isEmpty()) {
            out.remove("quicks");
        }
        return out;
    }

    private Map<String, Object> user(Map<String, Object> body) {
        Map<String, Object> u = b.users.get(Json.asInt(body.get("userNo")));
        if (u == null) {
            throw new Backend.Refusal("There is no user " + body.get("userNo") + ".");
        }
        return Json.obj("user", u);
    }

    private Map<String, Object> withUser(Map<String, Object> q) {
        Map<String, Object> out = Json.obj("quick", Backend.copy(q));
        Map<String, Object> u = b.users.get((Integer) q.get("userNo"));
        if (u != null) {
            out.put("user", u);
        }
        return out;
    }

    // ---- money

    private Map<String, Object> bankLogs(Map<String, Object> body) {
        Map<String, Object> d = driver(body);
        String start = Json.asStr(body.get("startDtm"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> log : b.bankLogs) {
            if (log.get("driverNo").equals(d.get("driverNo"))
                    && (start.isEmpty() || Json.asStr(log.get("created")).substring(0, 10).compareTo(start) >= 0)) {
                list.add(log);
            }
        }
        return Json.obj("bankLogs", list, "driver", driverOut(d));
    }

    private Map<String, Object> withdrawDemand(Map<String, Object> body) {
        Map<String, Object> d = driver(body);
        long money;
        try {
            money = Json.asLong(body.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            throw new Backend.Refusal(b.texts.get("failedWithdrawRequestMsg"));
        }
        long balance = (Long) d.get("paidMoney");
        if (money > balance) {
            throw new Backend.Refusal("The amount is more than your balance.");
        }
        d.put("paidMoney", balance - money);
        b.bankLogs.add(Json.make(Json.BANK_LOG, Json.obj("seq", b.bankLogs.size() + 1, "driverNo", d.get("driverNo"),
                "paidMoney", -money, "driverBalance", balance - money, "reason", 2, "created", Json.now(),
                "reasonStr", "Withdrawal to " + Json.asStr(body.get("bankAccount")))));
        System.out.println("[backend] driver " + d.get("driverNo") + " asks to withdraw " + money);
        return Json.obj();
    }

    private Map<String, Object> issueVirtualAccount(Map<String, Object> body) {
        Map<String, Object> d = driver(body);
        String bankName = null;
        for (Object o : Json.asList(b.data.get("banks"))) {
            if (Json.asStr(body.get("vcdbank")).equals(Json.asStr(Json.asMap(o).get("code")))) {
                bankName = Json.asStr(Json.asMap(o).get("name"));
            }
        }
        if (bankName == null || Json.asInt(body.get("money")) <= 0) {
            throw new Backend.Refusal(b.texts.get("error_get_vbank_info"));
        }
        String payDate = Json.asStr(body.get("payDate"));
        String day = payDate.matches("\\d{8}")
                ? payDate.substring(0, 4) + "-" + payDate.substring(4, 6) + "-" + payDate.substring(6) : Json.today();
        Map<String, Object> v = Json.obj("nminput", bankName,
                "vaccount", String.format("%04d-%04d-%04d", b.random.nextInt(10000), b.random.nextInt(10000), b.random.nextInt(10000)),
                "dtinput", day + " 23:59:59");
        b.vbanks.put((Integer) d.get("driverNo"), v);
        return Json.obj("vbank", v);
    }

    private Map<String, Object> virtualAccount(Map<String, Object> body) {
        Map<String, Object> v = b.vbanks.get((Integer) driver(body).get("driverNo"));
        if (v == null) {
            throw new Backend.Refusal("No deposit account has been issued.");
        }
        return Json.obj("vbank", v);
    }

    /** The day's settlement (OneDayDeposit) from the driver's orders done today and today's bank log. */
    private Map<String, Object> calculate(Map<String, Object> d) {
        String today = Json.today();
        int fareCash = 0, fareCashCount = 0, fareCard = 0, fareCardCount = 0, income = 0, cardIncome = 0;
        for (Map<String, Object> q : b.orders.values()) {
            if (q.get("driverNo").equals(d.get("driverNo")) && (Integer) q.get("status") == 50
                    && Json.asStr(q.get("completeTime")).startsWith(today)) {
                int payType = (Integer) q.get("payType");
                if (payType == 1 || payType == 2) {
                    fareCash += (Integer) q.get("fare");
                    fareCashCount++;
                } else {
                    fareCard += (Integer) q.get("fare");
                    fareCardCount++;
                    cardIncome += (Integer) q.get("driverFare");
                }
                income += (Integer) q.get("driverFare");
            }
        }
        int deposit = 0, withdraw = 0;
        for (Map<String, Object> log : b.bankLogs) {
            if (log.get("driverNo").equals(d.get("driverNo")) && Json.asStr(log.get("created")).startsWith(today)) {
                int money = (Integer) log.get("paidMoney");
                if (money > 0) {
                    deposit += money;
                } else {
                    withdraw -= money;
                }
            }
        }
        int balance = (int) (long) (Long) d.get("paidMoney");
        return Json.obj("fareCash", fareCash, "fareCashCount", fareCashCount, "fareCard", fareCard,
                "fareCardCount", fareCardCount, "todayIncome", income, "yesterdayMoney", balance - deposit + withdraw,
                "creditIncome", cardIncome, "cardIncome", cardIncome, "bonus", 0, "totalVat", 0, "cancelFee", 0,
                "bankDeposit", deposit, "bankWithdraw", withdraw, "totalBalance", balance, "etcFee", 0);
    }

    // ---- areas

    private Map<String, Object> addressDong() {
        List<Object> groups = new ArrayList<Object>();
        List<Object> dongs = new ArrayList<Object>();
        for (Object o : Json.asList(b.data.get("addressGroup"))) {
            Map<String, Object> g = Json.asMap(o);
            List<Object> list = new ArrayList<Object>();
            for (Object name : Json.asList(g.get("dongs"))) {
                list.add(Json.obj("siName", g.get("siName"), "guName", g.get("guName"), "dongName", name));
            }
            groups.add(Json.obj("siName", g.get("siName"), "guName", g.get("guName"), "dongDataList", list));
            dongs.addAll(list);
        }
        return Json.obj("version", Json.asInt(b.data.get("addressVersion")), "addressGroup", groups, "addressDong", dongs);
    }

    // ---- helpers

    private Map<String, Object> driver(Map<String, Object> body) {
        return b.driver(Json.asInt(body.get("driverNo")), true);
    }

    /** The driver with this phone, as the app sends it with or without the country code. */
    private Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> d : b.drivers.values()) {
            String p = Json.asStr(d.get("phone"));
            if (!phone.isEmpty() && (p.equals(phone) || p.equals(b.texts.get("countryCode") + phone))) {
                return d;
            }
        }
        return null;
    }

    /** A driver as the app gets it: every Driver property, the password left out. */
    Map<String, Object> driverOut(Map<String, Object> d) {
        Map<String, Object> out = Backend.copy(d);
        out.put("pass", null);
        if (d.get("pic") != null && !Json.asStr(d.get("pic")).startsWith("http")) {
            out.put("pic", b.fileBaseUrl() + "/" + d.get("pic"));
        }
        return out;
    }

    /** Whether a driver of this transport type may carry an order of that one (the app's own rule). */
    static boolean carries(int driverType, int orderType) {
        if (driverType == 4 || orderType == 4) {
            return driverType == orderType;
        }
        if (driverType >= 5 && driverType <= 9) {
            return orderType >= 5 && orderType <= driverType;
        }
        if (driverType == 2) {
            return orderType == 1 || orderType == 2 || orderType == 3;
        }
        if (driverType == 3) {
            return orderType == 1 || orderType == 3;
        }
        return orderType == 1;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
