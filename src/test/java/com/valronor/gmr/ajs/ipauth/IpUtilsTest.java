/*
 * Runs IpUtils against a local HTTP server on the port of ip_auth_url, which answers 200 to the
 * first request and 500 to the second. The first run must store is_authenticated 1 and tell the
 * listener true; the second must leave both the row and the listener's list unchanged.
 */
package com.valronor.gmr.ajs.ipauth;

import static com.valronor.gmr.ajs.receiver.NetworkChangeReceiverTest.ipRow;
import static com.valronor.gmr.ajs.receiver.NetworkChangeReceiverTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.valronor.gmr.ajs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IpUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyAnAnswerOf200Or403IsStored() throws Exception {
        // AuthenticationTbl is cleared first, so any ip row read afterwards can only come from
        // this test.
        app.getContentResolver().delete(Uri.parse("content://com.valronor.gmr.ajs.database.provider/AuthenticationTbl"), null, null);
        ConcurrentLinkedQueue<Integer> answers = new ConcurrentLinkedQueue<>(List.of(200, 500));
        int port = Uri.parse(app.getString(R.string.ip_auth_url)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // poll hands out the queued codes in order, one per request, and a length of -1 sends
            // the response with no body.
            exchange.sendResponseHeaders(answers.poll(), -1);
            exchange.close();
        });
        server.start();
        try {
            List<Boolean> told = new CopyOnWriteArrayList<>();
            new IpUtils().performIpAuthInBackground(app, told::add);
            waitFor(() -> !told.isEmpty());
            assertEquals(List.of(true), told);
            assertEquals("1", ipRow(app));

            new IpUtils().performIpAuthInBackground(app, told::add);
            waitFor(answers::isEmpty);
            // The server has already answered 500, but the worker may still be running; the pause
            // gives it time to show that it neither writes nor calls back.
            Thread.sleep(500);
            assertEquals(List.of(true), told);
            assertEquals("1", ipRow(app));
        } finally {
            server.stop(0);
        }
    }
}
