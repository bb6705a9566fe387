/*
 * Checks that ServerTimeInterceptor sets ServerTime from a response's Date header. call() serves
 * exactly one raw HTTP response on a loopback socket while an OkHttp client with the interceptor
 * fetches it. The test first gives a valid header and then an unparsable one. Both times the
 * server time must stay near the value from the valid header.
 */
package com.allaren.base.util;

import com.allaren.base.ServerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeInterceptorTest {

    /**
     * Answers one request on 127.0.0.1 with the given Date header. (The JDK's HttpServer writes
     * its own Date, so a plain socket serves here.)
     */
    private static void call(String date) throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 1 fits the single expected
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread thread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Request header lines are read and discarded up to the blank line that ends
                    // them, so the response is only written once the whole request has arrived.
                    while (!in.readLine().isEmpty()) {
                    }
                    // A 204 has no body, and Connection: close ends the exchange, so the client
                    // call can finish.
                    socket.getOutputStream().write(("HTTP/1.1 204 No Content\r\nDate: " + date
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                }
            });
            thread.start();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerTimeInterceptor()).build();
            // execute runs synchronously, so the interceptor has seen the response before close
            // releases it.
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/").build()).execute().close();
            // Waits for the server thread, so the socket is closed only after it has answered.
            thread.join();
        }
    }

    @Test
    public void takesServerTimeFromDateHeaderAndIgnoresUnparsable() throws Exception {
        // The expected milliseconds for the header sent below. The 5000 ms delta allows the
        // returned time to have moved on a little from that value.
        long serverTime = 784111777000L; // Sun, 06 Nov 1994 08:49:37 GMT
        call("Sun, 06 Nov 1994 08:49:37 GMT");
        assertEquals(serverTime, ServerTime.getInstance().getCurrentTime(), 5000);

        // The header cannot be parsed, so the earlier server time must survive unchanged.
        call("yesterday");
        assertEquals(serverTime, ServerTime.getInstance().getCurrentTime(), 5000);
    }
}
