/*
 * Robolectric tests of AdoreImageView loading over HTTP from a local server that start() creates
 * before each test and stop() ends after it. The server returns a 4x3 PNG, encoded with ImageIO,
 * at /head.png and 404 for every other path. Each test calls displayImage, then polls with await
 * until a drawable appears.
 */
package com.allaren.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.allaren.base.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdoreImageViewTest {

    private HttpServer server;
    /**
     * Holds the port that was chosen when the server started, so URLs are built from it.
     */
    private String base;

    @Before
    public void start() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back when base is built; backlog
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/head.png");
            // A length of -1 sends no body for the 404, and the PNG length sets a fixed-length
            // body for the hit.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            if (found) exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Polls up to 250 times, about 5 seconds at 20 ms each, and idles the main looper each round
     * so results posted to the main thread run. It returns null if nothing arrives, which fails
     * the caller's instanceof check.
     */
    private static Drawable await(AdoreImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getDrawable();
    }

    @Test
    public void showsServedImage() throws Exception {
        AdoreImageView view = new AdoreImageView(RuntimeEnvironment.getApplication());
        view.getOptions().errorImage(R.drawable.ic_loading_gray_small);
        view.displayImage(base + "/head.png");

        Drawable drawable = await(view);
        assertTrue(drawable instanceof BitmapDrawable);
        // A width of 4 and a height of 3 match the image written in start(), so the served bytes
        // were decoded, not the error image.
        assertEquals(4, ((BitmapDrawable) drawable).getBitmap().getWidth());
        assertEquals(3, ((BitmapDrawable) drawable).getBitmap().getHeight());
    }

    @Test
    public void showsErrorImageWhenUrlFails() throws Exception {
        AdoreImageView view = new AdoreImageView(RuntimeEnvironment.getApplication());
        view.getOptions().errorImage(R.drawable.ic_loading_gray_small);
        view.displayImage(base + "/missing.png");

        // /missing.png gets a 404, so the test expects the error resource, which comes back as a
        // GradientDrawable rather than a BitmapDrawable.
        assertTrue(await(view) instanceof GradientDrawable);
    }
}
