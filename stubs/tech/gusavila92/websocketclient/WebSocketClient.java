/*
 * Stand-in for tech.gusavila92:java-android-websocket-client (served by no registry reached
 * here), written from the app's calls, on OkHttp's WebSocket: a message sent before the socket
 * opens is queued until it does. Callbacks come on OkHttp's threads; pings are answered by OkHttp
 * itself, so onPingReceived and onPongReceived are not called.
 */
package tech.gusavila92.websocketclient;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public abstract class WebSocketClient {
    private final URI uri;
    private int connectTimeout;
    private int readTimeout;
    private long reconnectInterval = -1;
    private volatile boolean closed;
    private WebSocket webSocket;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();

    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
    }

    public void enableAutomaticReconnection(long waitTimeBeforeReconnection) {
        reconnectInterval = waitTimeBeforeReconnection;
    }

    public synchronized void connect() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        webSocket = client.newWebSocket(new Request.Builder().url(uri.toString()).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                WebSocketClient.this.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                onTextReceived(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                onBinaryReceived(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onCloseReceived();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                onException(t instanceof Exception ? (Exception) t : new Exception(t));
                if (reconnectInterval >= 0 && !closed) {
                    new Timer(true).schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!closed) {
                                connect();
                            }
                        }
                    }, reconnectInterval);
                }
            }
        });
    }

    public synchronized void send(String message) {
        webSocket.send(message);
    }

    public synchronized void close() {
        closed = true;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }
}
