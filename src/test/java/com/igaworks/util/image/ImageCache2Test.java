package com.igaworks.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubs.server.PromotionServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCache2Test {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void anImageIsDownloadedOnceAndKeptOnDiskAndInMemory() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCache2 loader = new ImageCache2(activity, "imagecache");
        String path = "/adbrix/img/loader-test.png";
        final String url = StubServer.BASE + path;
        final Bitmap[] ready = new Bitmap[1];
        ImageCache cache = ImageCacheManager.getInstance().getCache("imagecache");

        final ImageView first = new ImageView(activity);
        loader.loadImage(url, first, null, null, new ImageViewTarget(url, first, cache, null) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ready[0] = bitmap;
            }
        });
        waitFor(() -> first.getDrawable() != null);
        assertNotNull(ready[0]);
        assertEquals(1, PromotionServer.imagesServed(path));

        FileStorage storage = CacheManager.getInstance().getFileStorage("imagecache");
        assertEquals("imagecache", storage.getEntry(url).getFile().getParentFile().getName());
        assertNotNull(new FileImageCache("imagecache").getBitmap(url));

        storage.clear();
        ImageView second = new ImageView(activity);
        loader.loadImage(url, second, null, null, new ImageViewTarget(url, second, cache, null) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
            }
        });
        assertNotNull(second.getDrawable());
        assertEquals(1, PromotionServer.imagesServed(path));
    }
}
