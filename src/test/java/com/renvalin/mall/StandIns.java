package com.renvalin.mall;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The mall's hosts, played on this machine: its HTTP (port 80) and HTTPS (443) hosts answer each
 * path with what the test gave for it (else {"ret":0}); the chat's WebSocket server (8686, TLS) keeps
 * what it is sent.
 */
public class StandIns {
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();
    /**
     * Null until startChat is called; close checks for that.
     */
    public MockWebServer chat;
    /**
     * One TLS context, set up in the constructor, serves both the HTTPS server and the chat
     * server.
     */
    private final SSLContext tls = SSLContext.getInstance("TLS");
    /**
     * Keyed by exact encoded path; each queue hands out one response per request, in FIFO order.
     */
    private final Map<String, ConcurrentLinkedQueue<MockResponse>> answers = new ConcurrentHashMap<>();
    /**
     * A plain list guarded by synchronizing on itself, since server threads add to it while the
     * test thread scans and removes.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();
    /**
     * Filled on the chat server's thread and drained by chatMessage on the test thread.
     */
    public final BlockingQueue<String> chatReceived = new LinkedBlockingQueue<>();
    /**
     * Set on the server thread when the socket opens; volatile so the test thread sees it.
     */
    public volatile WebSocket chatSocket;

    public StandIns() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                // A path with no queue, or with an empty one, gets the default body, so unscripted
                // calls still succeed.
                ConcurrentLinkedQueue<MockResponse> queue = answers.get(request.getRequestUrl().encodedPath());
                MockResponse answer = queue == null ? null : queue.poll();
                return answer != null ? answer : json("{\"ret\":0}");
            }
        };
        http.setDispatcher(dispatcher);
        https.setDispatcher(dispatcher);
        // The JVM's trust store, named by the standard javax.net.ssl properties, also serves as
        // the servers' key store. Both properties must be set, or getProperty returns null and
        // this line throws.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Trust managers and the random source are left to the defaults; only the server keys
        // matter here.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // false means the server does not act as a tunnelling proxy.
        https.useHttps(tls.getSocketFactory(), false);
        // The ports are fixed, so they must be free and bindable; each instance must be closed
        // before the next one starts.
        http.start(InetAddress.getByName("127.0.0.1"), 80);
        https.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public static MockResponse json(String body) {
        // Connection: close ends each connection after its answer.
        return new MockResponse().setHeader("Connection", "close").setBody(body);
    }

    public void answer(String path, MockResponse response) {
        // Several answers for one path are served in the order they were given.
        answers.computeIfAbsent(path, k -> new ConcurrentLinkedQueue<>()).add(response);
    }

    public void answer(String path, String body) {
        answer(path, json(body));
    }

    /** Starts the chat server; it takes one connection. */
    public void startChat() throws Exception {
        // A fresh server is made on each call; its single enqueued upgrade answers only the first
        // connection.
        chat = new MockWebServer();
        chat.useHttps(tls.getSocketFactory(), false);
        chat.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                chatSocket = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                chatReceived.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers a client's close with the normal closure code 1000.
                webSocket.close(1000, null);
            }
        }));
        chat.start(InetAddress.getByName("127.0.0.1"), 8686);
    }

    /** Runs the main looper until the chat server has got a message, and returns it. */
    public String chatMessage() {
        String[] message = new String[1];
        // The poll inside the condition removes the message as soon as one is seen.
        idleUntil(() -> (message[0] = chatReceived.poll()) != null);
        // idleUntil returns quietly on timeout, so this assertion is what fails the test.
        assertNotNull("the chat server got no message", message[0]);
        return message[0];
    }

    /** Runs the main looper until the request for the path has come, and returns it. */
    public RecordedRequest await(String path) {
        RecordedRequest[] found = new RecordedRequest[1];
        idleUntil(() -> {
            synchronized (requests) {
                for (RecordedRequest request : requests) {
                    if (request.getRequestUrl().encodedPath().equals(path)) {
                        // Removing the match means a second await for the same path needs a second
                        // request.
                        requests.remove(request);
                        found[0] = request;
                        return true;
                    }
                }
            }
            return false;
        });
        assertNotNull("no request for " + path, found[0]);
        return found[0];
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is in real time because network replies arrive on other threads and post to
        // the looper, so real time must pass, not just looper time.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs everything due on the main looper before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep lets server and client threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the outcome to the caller's
                // assertion.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper for a while, for what must not come. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition watches the clock, so the looper keeps being idled for the whole span.
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The form's fields of those names, in that order. */
    public static String fields(String form, String... names) {
        StringBuilder fields = new StringBuilder();
        for (String name : names) {
            // The names set the order, not the form: with form a=1&b=2 and names b, a the result
            // is b=2&a=1. Matching on name= keeps type from matching bind_type. A repeated field
            // is appended each time it appears; an absent one is skipped.
            for (String field : form.split("&")) {
                if (field.startsWith(name + "=")) {
                    fields.append(fields.length() == 0 ? "" : "&").append(field);
                }
            }
        }
        return fields.toString();
    }

    public void close() throws Exception {
        http.shutdown();
        https.shutdown();
        // chat exists only after startChat has been called.
        if (chat != null) {
            chat.shutdown();
        }
    }
}
