// Part of the stand-in for the app's backend server (see Backend): the WebSocket at
// Common.WEB_SOCKET_URL. A driver connects with the headers userNo (its driverNo) and driver; its
// driverKeepAliveGps messages update its last position; the backend pushes the order messages
// (quickResponse, cancelQuickResponse, notifyAcceptQuick, assignQuickResponse,
// changeQuickStatusResponse, changeQuickInfoResponse) to the connected drivers they concern.
package stub.backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves a WebSocket on the loopback address only, so unlike the app's real backend it takes
 * connections from this machine alone. The constructor blocks up to ten seconds until onStart, or
 * onError with no connection, releases the latch. Each connection is tagged with a driver number
 * from its userNo header or first keep-alive, and send, sendToOthers and isConnected match on that
 * tag.
 */
final class SocketHub extends WebSocketServer {

    private final Backend backend;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    SocketHub(Backend backend, int port) throws IOException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.backend = backend;
        setReuseAddr(true);
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
                throw new IOException("WebSocket not started on port " + port, failure);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        try {
            conn.setAttachment(Integer.parseInt(handshake.getFieldValue("userNo").trim()));
        } catch (NumberFormatException e) {
            // identified later by its keep-alive
        }
        System.out.println("[backend] socket open: driver " + conn.getAttachment());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            Map<String, Object> json = Json.read(message.getBytes("UTF-8"));
            if ("driverKeepAliveGps".equals(json.get("msg"))) {
                Map<String, Object> gps = Json.asMap(json.get("keepAliveGps"));
                int driverNo = Json.asInt(gps.get("driverNo"));
                if (conn.getAttachment() == null && driverNo > 0) {
                    conn.setAttachment(driverNo);
                }
                backend.keepAlive(driverNo, Json.asDouble(gps.get("lat")), Json.asDouble(gps.get("lon")));
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[backend] socket message not understood: " + message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("[backend] socket closed: driver " + conn.getAttachment());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
        System.out.println("[backend] socket error: " + ex);
    }

    void send(int driverNo, String message) {
        for (WebSocket conn : getConnections()) {
            if (Integer.valueOf(driverNo).equals(conn.getAttachment()) && conn.isOpen()) {
                conn.send(message);
            }
        }
    }

    void sendToOthers(int driverNo, String message) {
        for (WebSocket conn : getConnections()) {
            if (conn.getAttachment() != null && !Integer.valueOf(driverNo).equals(conn.getAttachment()) && conn.isOpen()) {
                conn.send(message);
            }
        }
    }

    boolean isConnected(int driverNo) {
        for (WebSocket conn : getConnections()) {
            if (Integer.valueOf(driverNo).equals(conn.getAttachment()) && conn.isOpen()) {
                return true;
            }
        }
        return false;
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
