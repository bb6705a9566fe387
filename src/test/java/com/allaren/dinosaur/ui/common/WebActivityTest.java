/*
 * Robolectric tests of WebActivity covering title handling, closing on the back URL, saving a
 * long-pressed image, and handing video or audio links to the system. open goes through
 * WebActivity.start and builds the activity from the intent it recorded, so the extras are the
 * ones start sets. The media tests run a local HttpServer that answers only with a Content-Type
 * header. The audio test turns on activity checking, so no app can play the link, and uses
 * RxJavaHooks to check that no error escapes.
 */
package com.allaren.dinosaur.ui.common;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.allaren.dinosaur.R;
import com.allaren.dinosaur.ServerTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.plugins.RxJavaHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends ServerTestBase {

    /**
     * Pops the next started intent from the application's shadow; null once none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebActivity open(String url, String title) {
        WebActivity.start(RuntimeEnvironment.getApplication(), url, title);
        return Robolectric.buildActivity(WebActivity.class, started()).setup().windowFocusChanged(true).get();
    }

    @Test
    public void showsTitleAndClosesOnBackUrl() {
        WebActivity web = open(server.getBaseUrl() + "/m/index.html", "Agreement");
        TextView title = web.findViewById(R.id.tv_title);
        assertEquals("Agreement", title.getText().toString());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(server.getBaseUrl() + "/m/index.html", shadowOf(view).getLastLoadedUrl());

        // A title reported by the page replaces the one passed in.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Page");
        assertEquals("Page", title.getText().toString());

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://back/");
        assertTrue(web.isFinishing());
    }

    @Test
    public void pressedImageIsSaved() throws Exception {
        WebActivity web = open(server.getBaseUrl() + "/m/index.html", null);
        web.onSaveImage(server.getBaseUrl() + "/avatar/pressed.png");    // the WebView's answer to a long press
        // The success toast comes only once the image file is written (else the failure toast).
        String saved = RuntimeEnvironment.getApplication().getString(R.string.photo_save_success);
        until(() -> shows(web, saved));
    }

    @Test
    public void videoGoesToTheSystem() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            // A length of -1 sends the headers with no body, so only the status and Content-Type
            // reach the client.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/clip.mp4";
            WebActivity web = open(server.getBaseUrl() + "/m/index.html", "###ignore");
            WebView view = web.findViewById(R.id.web_view);
            while (started() != null) ;
            // The intents left from opening were drained just above, so the wait below sees only
            // the viewer intent.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
            Intent[] viewer = new Intent[1];
            until(() -> (viewer[0] = started()) != null);
            assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
            assertEquals("video/*", viewer[0].getType());
            assertEquals(url, viewer[0].getDataString());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void audioWithoutAnAppToPlayItIsDropped() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Errors that nothing handles go to this list, which must stay empty.
        RxJavaHooks.setOnError(crashes::add);
        long[] served = {0};
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, -1);
            ex.close();
            // The answer time lets the wait below give the app 500 ms more to react.
            served[0] = System.currentTimeMillis();
        });
        http.start();
        try {
            // With checking on, startActivity throws when no activity can handle the intent, as
            // happens with this audio link.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            WebActivity web = open(server.getBaseUrl() + "/m/index.html", "###ignore");
            WebView view = web.findViewById(R.id.web_view);
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                    "http://127.0.0.1:" + http.getAddress().getPort() + "/song.mp3");
            until(() -> served[0] > 0 && System.currentTimeMillis() > served[0] + 500);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            http.stop(0);
            // Reset so the hook does not carry into later tests.
            RxJavaHooks.reset();
        }
    }
}
