// Stand-in for the app's backend server, which can't be had: the HTTP API under
// Common.API_BASE_URL and FILE_BASE_URL, the WebSocket at Common.WEB_SOCKET_URL, the SMS gateway
// (a code printed on this console), Daum's transcoord service, the crash-log upload and the
// driver-terms page, plus what the customer app and the admin do to the orders and drivers. It
// works on in-memory data loaded from a JSON data file (stubs/backend/data.json, or one a test
// gives) and listens on 127.0.0.1 only: HTTP on the given port, the WebSocket on the port after it.
//
// Run: java stub.backend.Backend PORT [DATA_FILE]   (from the project folder)
// In a test: Backend b = Backend.start(port, file); ... b.stop();
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class Backend {

    /** A request the backend turns down: the text is the "reason" the app shows. */
    public static class Refusal extends RuntimeException {
        public Refusal(String reason) {
            super(reason);
        }
    }

    final Texts texts = new Texts();
    final Random random = new Random();
    private final byte[] dataBytes;

    // The data, guarded by this object's lock.
    Map<String, Object> data;
    final TreeMap<Integer, Map<String, Object>> drivers = new TreeMap<Integer, Map<String, Object>>();
    final TreeMap<Long, Map<String, Object>> orders = new TreeMap<Long, Map<String, Object>>();
    final Map<Integer, Map<String, Object>> users = new TreeMap<Integer, Map<String, Object>>();
    final List<Map<String, Object>> bankLogs = new ArrayList<Map<String, Object>>();
    final Map<Integer, Map<String, Object>> vbanks = new HashMap<Integer, Map<String, Object>>();
    final Map<Integer, String> authKeys = new HashMap<Integer, String>();
    final Map<String, String> pendingSmsCodes = new HashMap<String, String>();
    final Map<String, String> lastSmsCodes = new HashMap<String, String>();
    final Map<Integer, double[]> positions = new HashMap<Integer, double[]>();
    final List<Map<String, String>> crashLogs = new ArrayList<Map<String, String>>();

    final DriverApi api = new DriverApi(this);
    final File uploadDir;
    private HttpFront http;
    private SocketHub socket;

    private Backend(byte[] dataBytes) throws IOException {
        this.dataBytes = dataBytes;
        this.uploadDir = Files.createTempDirectory("backend-files").toFile();
        load();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        final Backend backend = start(port, data);
        System.out.println("[backend] API_BASE_URL        " + backend.apiBaseUrl());
        System.out.println("[backend] FILE_BASE_URL       " + backend.fileBaseUrl());
        System.out.println("[backend] WEB_SOCKET_URL      " + backend.webSocketUrl());
        System.out.println("[backend] DAUM_API_TRANS_COORD " + backend.transCoordUrl());
        System.out.println("[backend] DRIVER_AGREEMENT_URL " + backend.driverTermsUrl());
        System.out.println("[backend] crash-log upload    " + backend.crashLogUrl());
        System.out.println("[backend] other programs' actions: POST " + backend.apiBaseUrl()
                + "/addorder.php, /cancelorder.php; " + backend.adminUrl()
                + "/approveDriver, /assignOrder, /changeOrderStatus, /changeOrderInfo, /smsCode");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                backend.stop();
            }
        });
    }

    /** Starts the backend on 127.0.0.1: HTTP on port, the WebSocket on port + 1 (both free ones for 0). */
    public static Backend start(int port, File data) throws IOException {
        InputStream in = new FileInputStream(data);
        try {
            return start(port, in);
        } finally {
            in.close();
        }
    }

    public static Backend start(int port, InputStream data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = data.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        Backend backend = new Backend(bytes.toByteArray());
        backend.http = new HttpFront(backend, port);
        try {
            backend.socket = new SocketHub(backend, port == 0 ? 0 : port + 1);
        } catch (IOException e) {
            backend.stop();
            throw e;
        }
        return backend;
    }

    public void stop() {
        if (http != null) {
            http.stop();
        }
        if (socket != null) {
            socket.close();
        }
    }

    /** Puts the data back as the data file has it (the sockets stay connected). */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load() throws IOException {
        data = Json.read(dataBytes);
        drivers.clear();
        orders.clear();
        users.clear();
        bankLogs.clear();
        vbanks.clear();
        authKeys.clear();
        pendingSmsCodes.clear();
        lastSmsCodes.clear();
        positions.clear();
        String now = Json.now();
        for (Object o : Json.asList(data.get("drivers"))) {
            Map<String, Object> d = Json.make(Json.DRIVER, Json.asMap(o));
            if (d.get("created") == null) {
                d.put("created", now);
            }
            drivers.put((Integer) d.get("driverNo"), d);
        }
        for (Object o : Json.asList(data.get("orders"))) {
            Map<String, Object> q = Json.make(Json.QUICK, Json.asMap(o));
            if (q.get("created") == null) {
                q.put("created", now);
            }
            if (q.get("updated") == null) {
                q.put("updated", now);
            }
            orders.put((Long) q.get("quickNo"), q);
        }
        for (Object o : Json.asList(data.get("users"))) {
            Map<String, Object> u = new LinkedHashMap<String, Object>(Json.asMap(o));
            users.put(Json.asInt(u.get("userNo")), u);
        }
        for (Object o : Json.asList(data.get("bankLogs"))) {
            Map<String, Object> log = Json.make(Json.BANK_LOG, Json.asMap(o));
            if (log.get("created") == null) {
                log.put("created", Json.daysAgo(Json.asInt(Json.asMap(o).get("daysAgo"))));
            }
            bankLogs.add(log);
        }
        for (Object o : Json.asList(data.get("vbanks"))) {
            Map<String, Object> v = new LinkedHashMap<String, Object>(Json.asMap(o));
            vbanks.put(Json.asInt(v.remove("driverNo")), v);
        }
        for (Map.Entry<String, Object> f : Json.asMap(data.get("files")).entrySet()) {
            Files.write(new File(uploadDir, f.getKey()).toPath(), Base64.getDecoder().decode(Json.asStr(f.getValue())));
        }
    }

    // ---- where the app and the other programs reach it

    public String baseUrl() {
        return "http://127.0.0.1:" + http.port();
    }

    public String apiBaseUrl() {
        return baseUrl() + "/api";
    }

    public String fileBaseUrl() {
        return baseUrl() + "/files/service";
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + socket.getPort();
    }

    /** For Common.DAUM_API_TRANS_COORD: the same query, here. */
    public String transCoordUrl() {
        return baseUrl() + "/local/geo/transcoord?apikey=%s&fromCoord=WGS84&y=%s&x=%s&toCoord=CONGNAMUL&output=json";
    }

    /** For Common.DRIVER_AGREEMENT_URL: the same path, here. */
    public String driverTermsUrl() {
        return baseUrl() + "/driver_term_en.html";
    }

    /** The path of the app's crash-log upload, here. */
    public String crashLogUrl() {
        return baseUrl() + "/files/quickquick/uploadbug.php";
    }

    public String adminUrl() {
        return baseUrl() + "/admin";
    }

    // ---- what the customer app does (Common.Api.QUICK_REQUEST, CANCEL_QUICK_ODER)

    /**
     * A customer adds an order: the Quick properties given (addresses, lat/lon, fare, driverFare,
     * transType, payType, items ...); it gets the next quickNo and status 0, and goes as
     * quickResponse to the connected drivers whose transport type may carry it.
     */
    public synchronized Map<String, Object> addOrder(Map<String, Object> fields) {
        Map<String, Object> q = Json.make(Json.QUICK, fields);
        long quickNo = orders.isEmpty() ? 1001 : orders.lastKey() + 1;
        q.put("quickNo", quickNo);
        q.put("status", 0);
        q.put("driverNo", 0);
        q.put("check_status", 0);
        if ((Integer) q.get("driverFare") == 0) {
            q.put("driverFare", q.get("fare"));
        }
        if (q.get("items") == null) {
            q.put("items", Json.obj("doc", 1, "s", 0, "m", 0, "l", 0, "etc", 0));
        }
        String now = Json.now();
        q.put("created", now);
        q.put("updated", now);
        orders.put(quickNo, q);
        String message = message("quickResponse", false, q);
        for (Map<String, Object> d : drivers.values()) {
            if (Json.asBool(d.get("accept")) && DriverApi.carries((Integer) d.get("transType"), (Integer) q.get("transType"))) {
                socket.send((Integer) d.get("driverNo"), message);
            }
        }
        return copy(q);
    }

    /** A customer cancels an order not yet on its way: status 5; its driver gets cancelQuickResponse. */
    public synchronized Map<String, Object> cancelOrder(long quickNo) {
        Map<String, Object> q = order(quickNo, true);
        int status = (Integer) q.get("status");
        if (status == 5 || status >= 40) {
            throw new Refusal("This order can no longer be cancelled.");
        }
        q.put("status", 5);
        q.put("check_status", 1);
        q.put("updated", Json.now());
        socket.send((Integer) q.get("driverNo"), message("cancelQuickResponse", false, q));
        return copy(q);
    }

    // ---- what the admin does

    /** The admin approves a signed-up driver (accept true), who can then log in to the main menu. */
    public synchronized Map<String, Object> approveDriver(int driverNo) {
        Map<String, Object> d = driver(driverNo, true);
        d.put("accept", true);
        return api.driverOut(d);
    }

    /** The admin publishes a new app build: CHECK_VERSION answers it as androidVersion (a versionCode). */
    public synchronized void publishAppVersion(int versionCode) {
        data.put("appVersion", Arrays.asList(Json.obj("androidVersion", String.valueOf(versionCode))));
    }

    /** The admin assigns an open order to a driver: status 3; the driver gets assignQuickResponse. */
    public synchronized Map<String, Object> assignOrder(long quickNo, int driverNo) {
        Map<String, Object> q = order(quickNo, true);
        Map<String, Object> d = driver(driverNo, true);
        int status = (Integer) q.get("status");
        if (status == 5 || status >= 7) {
            throw new Refusal("This order is no longer open.");
        }
        if (!Json.asBool(d.get("accept"))) {
            throw new Refusal("This driver is not approved.");
        }
        q.put("status", 3);
        setDriver(q, d);
        q.put("assignTime", Json.now());
        q.put("updated", Json.now());
        socket.send(driverNo, message("assignQuickResponse", true, q));
        return copy(q);
    }

    /**
     * The admin sets an order's status (0 opens it again, 5 cancels it, 7..50 move it on, with
     * driverNo > 0 naming its driver when it has none yet); its driver gets changeQuickStatusResponse.
     */
    public synchronized Map<String, Object> changeOrderStatus(long quickNo, int status, int driverNo) {
        Map<String, Object> q = order(quickNo, true);
        Map<String, Object> d = driverNo > 0 ? driver(driverNo, true) : null;
        int previousDriver = (Integer) q.get("driverNo");
        if (status >= 7 && d == null && previousDriver == 0) {
            throw new Refusal("Name the driver of this order.");
        }
        if (d != null) {
            setDriver(q, d);
        }
        String now = Json.now();
        int previousStatus = (Integer) q.get("status");
        q.put("status", status);
        q.put("updated", now);
        if (status < 3) {
            q.put("check_status", 0);
            setDriver(q, null);
        } else if (status == 5) {
            q.put("check_status", 1);
        }
        if (status >= 7 && q.get("assignTime") == null) {
            q.put("assignTime", now);
        }
        if (status >= 40 && q.get("deliveringTime") == null) {
            q.put("deliveringTime", now);
        }
        if (status == 50 && previousStatus != 50) {
            api.complete(q);
        }
        String message = message("changeQuickStatusResponse", true, q);
        socket.send(previousDriver, message);
        if ((Integer) q.get("driverNo") != previousDriver) {
            socket.send((Integer) q.get("driverNo"), message);
        }
        return copy(q);
    }

    /**
     * The admin changes an order's details (any Quick property but quickNo, status and driverNo);
     * its driver gets changeQuickInfoResponse.
     */
    public synchronized Map<String, Object> changeOrderInfo(long quickNo, Map<String, Object> changes) {
        Map<String, Object> q = order(quickNo, true);
        Json.apply(Json.QUICK, q, changes, Arrays.asList("quickNo", "status", "driverNo"));
        q.put("updated", Json.now());
        socket.send((Integer) q.get("driverNo"), message("changeQuickInfoResponse", true, q));
        return copy(q);
    }

    // ---- what a test reads

    /** The last code the SMS stand-in made for this phone (as the app sent it), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    public synchronized Map<String, Object> getOrder(long quickNo) {
        Map<String, Object> q = orders.get(quickNo);
        return q == null ? null : copy(q);
    }

    public synchronized Map<String, Object> getDriver(int driverNo) {
        Map<String, Object> d = drivers.get(driverNo);
        return d == null ? null : copy(d);
    }

    /** The driver's last position from driverKeepAliveGps ({lat, lon}), or null. */
    public synchronized double[] lastPosition(int driverNo) {
        double[] p = positions.get(driverNo);
        return p == null ? null : p.clone();
    }

    /** The crash logs the app uploaded, oldest first: each one's text fields and, as "file", its file. */
    public synchronized List<Map<String, String>> crashLogs() {
        return new ArrayList<Map<String, String>>(crashLogs);
    }

    public boolean isConnected(int driverNo) {
        return socket.isConnected(driverNo);
    }

    // ---- shared by the parts

    synchronized void keepAlive(int driverNo, double lat, double lon) {
        positions.put(driverNo, new double[]{lat, lon});
    }

    void send(int driverNo, String message) {
        socket.send(driverNo, message);
    }

    void sendToOthers(int driverNo, String message) {
        socket.sendToOthers(driverNo, message);
    }

    String message(String msg, boolean admin, Map<String, Object> quick) {
        return Json.write(Json.obj("msg", msg, "admin", admin, "quick", quick));
    }

    Map<String, Object> order(long quickNo, boolean required) {
        Map<String, Object> q = orders.get(quickNo);
        if (q == null && required) {
            throw new Refusal("There is no order " + quickNo + ".");
        }
        return q;
    }

    Map<String, Object> driver(int driverNo, boolean required) {
        Map<String, Object> d = drivers.get(driverNo);
        if (d == null && required) {
            throw new Refusal("There is no driver " + driverNo + ".");
        }
        return d;
    }

    /** Names d (or no one, for null) as the order's driver. */
    static void setDriver(Map<String, Object> q, Map<String, Object> d) {
        q.put("driverNo", d == null ? 0 : d.get("driverNo"));
        q.put("driverName", d == null ? null : d.get("name"));
        q.put("driverPhone", d == null ? null : d.get("phone"));
        q.put("driverPic", d == null ? null : d.get("pic"));
        if (d == null) {
            q.put("assignTime", null);
        }
    }

    static Map<String, Object> copy(Map<String, Object> m) {
        return new LinkedHashMap<String, Object>(m);
    }
}
