// Part of the stand-in for the app's backend server (see Backend): its HTTP side on 127.0.0.1.
//   POST /api/<name>.php                 the JSON endpoints (DriverApi), incl. addorder/cancelorder
//   POST /files/service/uploadphoto.php  multipart uploads (also uploadidcard.php): keeps the file,
//   GET  /files/service/<filename>         answers its name, and serves it back
//   POST /files/.../uploadbug.php        the app's crash-log upload
//   GET  /local/geo/transcoord?x=&y=     Daum's WGS84 -> WCONGNAMUL conversion (kr.hyosang TransCoord)
//   GET  /driver_term_en.html            the driver-terms page
//   POST /admin/<action>                 the admin's actions (approveDriver, assignOrder,
//                                        changeOrderStatus, changeOrderInfo) and smsCode
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import kr.hyosang.coordinate.CoordPoint;
import kr.hyosang.coordinate.TransCoord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

final class HttpFront implements HttpHandler {

    private final Backend backend;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final AtomicInteger fileCount = new AtomicInteger();

    HttpFront(Backend backend, int port) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/uploadbug.php")) {
                crashLog(ex, body);
            } else if (path.startsWith("/files/service/upload")) {
                upload(ex, body, path.substring(path.lastIndexOf('/') + 1).replace(".php", ""));
            } else if (path.startsWith("/files/service/")) {
                serveFile(ex, path.substring("/files/service/".length()));
            } else if (path.startsWith("/api/")) {
                json(ex, path.substring("/api/".length()), body);
            } else if (path.startsWith("/admin/")) {
                admin(ex, path.substring("/admin/".length()), body);
            } else if (path.equals("/local/geo/transcoord")) {
                transCoord(ex);
            } else if (path.equals("/driver_term_en.html")) {
                send(ex, 200, "text/html; charset=utf-8", termsPage().getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(ex, 404, Json.obj("success", false, "reason", "Unknown path " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            sendJson(ex, 500, Json.obj("success", false, "reason", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, String name, byte[] body) throws IOException {
        Map<String, Object> request;
        try {
            request = Json.read(body);
        } catch (IOException e) {
            sendJson(ex, 200, Json.obj("success", false, "reason", "The request is not JSON."));
            return;
        }
        Map<String, Object> answer;
        try {
            answer = backend.api.handle(name, request);
        } catch (Backend.Refusal r) {
            sendJson(ex, 200, Json.obj("success", false, "reason", r.getMessage()));
            return;
        }
        if (answer == null) {
            sendJson(ex, 404, Json.obj("success", false, "reason", "Unknown endpoint " + name));
            return;
        }
        Map<String, Object> out = Json.obj("success", true);
        out.putAll(answer);
        sendJson(ex, 200, out);
    }

    private void admin(HttpExchange ex, String action, byte[] body) throws IOException {
        Map<String, Object> r = Json.read(body);
        Map<String, Object> query = query(ex);
        r.putAll(query);
        Map<String, Object> out = Json.obj("success", true);
        try {
            if ("approveDriver".equals(action)) {
                out.put("driver", backend.approveDriver(Json.asInt(r.get("driverNo"))));
            } else if ("assignOrder".equals(action)) {
                out.put("quick", backend.assignOrder(Json.asLong(r.get("quickNo")), Json.asInt(r.get("driverNo"))));
            } else if ("changeOrderStatus".equals(action)) {
                out.put("quick", backend.changeOrderStatus(Json.asLong(r.get("quickNo")), Json.asInt(r.get("status")),
                        Json.asInt(r.get("driverNo"))));
            } else if ("changeOrderInfo".equals(action)) {
                Map<String, Object> changes = r.containsKey("quick") ? Json.asMap(r.get("quick")) : r;
                out.put("quick", backend.changeOrderInfo(Json.asLong(r.get("quickNo")), changes));
            } else if ("smsCode".equals(action)) {
                out.put("code", backend.lastSmsCode(Json.asStr(r.get("phone"))));
            } else {
                sendJson(ex, 404, Json.obj("success", false, "reason", "Unknown action " + action));
                return;
            }
        } catch (Backend.Refusal refusal) {
            out = Json.obj("success", false, "reason", refusal.getMessage());
        }
        sendJson(ex, 200, out);
    }

    /** Keeps the uploaded file (any file field) and answers its name, under which it is served. */
    private void upload(HttpExchange ex, byte[] body, String kind) throws IOException {
        Multipart form = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (form.file == null) {
            sendJson(ex, 200, Json.obj("success", false, "reason", "No file was sent."));
            return;
        }
        String ext = form.fileName != null && form.fileName.contains(".")
                ? form.fileName.substring(form.fileName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
        String name = kind.replace("upload", "") + "_" + fileCount.incrementAndGet() + ext;
        Files.write(new File(backend.uploadDir, name).toPath(), form.file);
        System.out.println("[backend] " + kind + ": kept " + name + " (" + form.file.length + " bytes)");
        sendJson(ex, 200, Json.obj("success", true, "filename", name));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(backend.uploadDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void crashLog(HttpExchange ex, byte[] body) throws IOException {
        Multipart form = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        File dir = new File(backend.uploadDir, "crash");
        dir.mkdirs();
        String name = "crash_" + fileCount.incrementAndGet() + ".log";
        Files.write(new File(dir, name).toPath(), form.file == null ? body : form.file);
        Map<String, String> log = new LinkedHashMap<String, String>(form.fields);
        log.put("file", new String(form.file == null ? body : form.file, StandardCharsets.ISO_8859_1));
        synchronized (backend) {
            backend.crashLogs.add(log);
        }
        System.out.println("[backend] crash log " + form.fields + " kept as " + new File(dir, name));
        sendJson(ex, 200, Json.obj("success", true));
    }

    private void transCoord(HttpExchange ex) throws IOException {
        Map<String, Object> q = query(ex);
        if (!q.containsKey("x") || !q.containsKey("y")) {
            sendJson(ex, 400, Json.obj("error", "x and y are required"));
            return;
        }
        CoordPoint p = TransCoord.getTransCoord(new CoordPoint(Json.asDouble(q.get("x")), Json.asDouble(q.get("y"))), 5, 10);
        sendJson(ex, 200, Json.obj("x", p.x, "y", p.y));
    }

    private String termsPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Driver terms</title></head><body>");
        synchronized (backend) {
            for (Object o : Json.asList(backend.data.get("terms"))) {
                Map<String, Object> t = Json.asMap(o);
                html.append("<h2>").append(escape(Json.asStr(t.get("title")))).append("</h2><p>")
                        .append(escape(Json.asStr(t.get("content")))).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, Object> query(HttpExchange ex) throws IOException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, Map<String, Object> json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
        }
    }
}
