/*
 * Runs WebSocketClient against a Java-WebSocket server on a loopback port that is started before
 * each test and stopped after it. The server records each handshake's three headers and every text
 * frame in serverSaw, and answers a frame with one text and one binary frame. The test class is
 * itself the client's Listener and records each callback as a word in clientSaw. Both sides run on
 * library threads, so the test reads the queues through next, which waits up to five seconds and
 * yields null instead of blocking forever.
 */
package com.zenrorix.qq_common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WebSocketClientTest implements WebSocketClient.Listener {

    private final BlockingQueue<String> serverSaw = new LinkedBlockingQueue<String>();
    private final BlockingQueue<String> clientSaw = new LinkedBlockingQueue<String>();
    private WebSocketServer server;
    private URI uri;

    @Before
    public void startLoopbackServer() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back by getPort once onStart has counted
        // the latch down.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // A header the client did not send reads as an empty value, which the reconnect
                // check at the end of the first test relies on.
                serverSaw.add("Cookie=" + handshake.getFieldValue("Cookie") + " userNo=" + handshake.getFieldValue("userNo")
                        + " driver=" + handshake.getFieldValue("driver"));
            }

            public void onMessage(WebSocket conn, String message) {
                if (message.equals("hold")) { // this connection's next frames, a close too, wait half a second
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    return;
                }
                serverSaw.add(message);
                conn.send("{\"msg\":\"quickResponse\"}");
                // The text reply always comes before the binary one, the order the first test
                // asserts.
                conn.send(ByteBuffer.wrap(new byte[]{1, 2}));
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
                started.countDown();
            }
        };
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        uri = URI.create("ws://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.stop(1000);
    }

    @Test
    public void sendsExtraHeadersOnHandshakeAndRelaysFrames() throws Exception {
        WebSocketClient client = new WebSocketClient(uri, this, Arrays.asList(
                new BasicNameValuePair("Cookie", "session=abcd"), new BasicNameValuePair("userNo", "7"),
                new BasicNameValuePair("driver", "true")));
        client.connect();
        // serverSaw and clientSaw are separate queues, so it does not matter whether the server's
        // handshake record or the client's onConnect lands first.
        assertEquals("Cookie=session=abcd userNo=7 driver=true", next(serverSaw));
        assertEquals("connect", next(clientSaw));
        assertTrue(client.isConnected());

        client.send("{\"msg\":\"driverKeepAliveGps\"}");
        assertEquals("{\"msg\":\"driverKeepAliveGps\"}", next(serverSaw));
        assertEquals("text {\"msg\":\"quickResponse\"}", next(clientSaw));
        assertEquals("bytes [1, 2]", next(clientSaw));

        client.disconnect();
        assertEquals("disconnect", next(clientSaw));
        assertFalse(client.isConnected());

        // A later connect opens a new connection with the headers set in between.
        client.setmExtraHeaders(Arrays.asList(new BasicNameValuePair("userNo", "8")));
        client.connect();
        assertEquals("Cookie= userNo=8 driver=", next(serverSaw));
        assertEquals("connect", next(clientSaw));
        client.disconnect();
    }

    @Test
    public void aReconnectRightAfterADisconnectReportsNoCloseOfTheReplacedConnection() throws Exception {
        WebSocketClient client = new WebSocketClient(uri, this, null);
        client.connect();
        assertEquals("connect", next(clientSaw));
        // The hold keeps the first connection's close pending until after the new connect, so its
        // onClose arrives while the second connection is current. The one-second poll outlasts the
        // 500 ms hold.
        client.send("hold");
        client.disconnect(); // as the service's stop and start actions do
        client.connect();
        assertEquals("connect", next(clientSaw));
        assertNull(clientSaw.poll(1, TimeUnit.SECONDS)); // the first connection's close has come by then
        // The stale close must not mark the new connection as down either.
        assertTrue(client.isConnected());
        client.disconnect();
    }

    @Test
    public void aRefusedConnectionReportsAnErrorThenADisconnect() throws Exception {
        // Stopping the server first leaves the port closed, so connect is refused.
        server.stop(1000);
        WebSocketClient client = new WebSocketClient(uri, this, null);
        client.connect();
        assertEquals("error", next(clientSaw));
        assertEquals("disconnect", next(clientSaw));
        assertFalse(client.isConnected());
    }

    private static String next(BlockingQueue<String> queue) throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }

    public void onConnect() {
        clientSaw.add("connect");
    }

    public void onMessage(String message) {
        // The text and bytes prefixes tell the two onMessage overloads apart in one queue.
        clientSaw.add("text " + message);
    }

    public void onMessage(byte[] data) {
        clientSaw.add("bytes " + Arrays.toString(data));
    }

    public void onDisconnect(int code, String reason) {
        clientSaw.add("disconnect");
    }

    public void onError(Exception error) {
        clientSaw.add("error");
    }
}
