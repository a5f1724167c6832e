package com.zenrorix.qq_common.util;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client side of a WebSocket; the protocol is handed to org.java-websocket. Every connect() opens
 * a new connection whose opening handshake carries the extra headers. The listener is called on
 * the connection's own thread; a connection that a later connect() replaced reports no close or
 * error.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI mURI;
    private final Listener mListener;
    private List<BasicNameValuePair> mExtraHeaders;
    private volatile org.java_websocket.client.WebSocketClient mClient;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        mURI = uri;
        mListener = listener;
        mExtraHeaders = extraHeaders;
    }

    /**
     * The headers are sent on the next connect().
     */
    public void setmExtraHeaders(List<BasicNameValuePair> extraHeaders) {
        mExtraHeaders = extraHeaders;
    }

    /**
     * Starts connecting and returns at once; onConnect or onError (then onDisconnect) follows.
     */
    public void connect() {
        mClient = null; // the connection held until now no longer reports its close or errors
        Map<String, String> headers = new LinkedHashMap<String, String>();
        if (mExtraHeaders != null) {
            for (BasicNameValuePair header : mExtraHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        mClient = new org.java_websocket.client.WebSocketClient(mURI, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mListener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                mListener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                mListener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (mClient == this) {
                    mListener.onDisconnect(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (mClient == this) {
                    mListener.onError(ex);
                }
            }
        };
        mClient.connect();
    }

    /**
     * Closes the connection without waiting; onDisconnect follows unless connect() is called first.
     */
    public void disconnect() {
        if (mClient != null) {
            mClient.close();
        }
    }

    public boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    /**
     * Sends one text frame; the connection must be open.
     */
    public void send(String text) {
        mClient.send(text);
    }
}
