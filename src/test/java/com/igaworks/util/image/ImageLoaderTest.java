/*
 * Covers the image cache layers. ImageLoader fetches from the test server into the cache named
 * "imagecache", DiskCache counts sizes by key, and ChainedImageCache skips recycled bitmaps. The
 * first test counts downloads with PromotionServer.imagesServed to show that a second load, made
 * after the disk storage is cleared, needs no new download.
 */
package com.igaworks.util.image;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import stubs.server.PromotionServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    @Test
    public void anImageIsDownloadedOnceAndKeptOnDiskAndInMemory() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader loader = new ImageLoader(activity, "imagecache");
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
        await(() -> first.getDrawable() != null);
        assertNotNull(ready[0]);
        // Exactly one download so far. The later check expects this same count.
        assertEquals(1, PromotionServer.imagesServed(path));

        FileStorage storage = CacheManager.getInstance().getFileStorage("imagecache");
        // The stored file sits in a directory named after the cache, and a new FileImageCache with
        // the same name can read the bitmap back.
        assertEquals("imagecache", storage.getEntry(url).getFile().getParentFile().getName());
        assertNotNull(new FileImageCache("imagecache").getBitmap(url));

        storage.clear();
        ImageView second = new ImageView(activity);
        loader.loadImage(url, second, null, null, new ImageViewTarget(url, second, cache, null) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
            }
        });
        // This check has no wait, so the second load must set the drawable during loadImage
        // itself, from a layer other than the cleared disk storage.
        assertNotNull(second.getDrawable());
        assertEquals(1, PromotionServer.imagesServed(path));
    }

    @Test
    public void aFileStoredAgainUnderItsKeyIsCountedOnceAndNothingIsEvicted() throws Exception {
        // The limit is 250 bytes. Storing "a" twice and then "b" totals 200 bytes if a replaced
        // entry counts once, but 300 if both copies of "a" counted, which would force an eviction.
        DiskCache disk = new DiskCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "twice"), 250);
        String hundredBytes = "x".repeat(100);
        disk.put("a", StreamWriters.fromString(hundredBytes));
        disk.put("a", StreamWriters.fromString(hundredBytes));
        disk.put("b", StreamWriters.fromString(hundredBytes));
        assertNotNull(disk.get("a"));
        assertNotNull(disk.get("b"));
    }

    @Test
    public void aRecycledBitmapInTheLastLayerIsAMissAndIsNotCopiedForward() {
        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        MemoryImageCache memory = new MemoryImageCache(1 << 20);
        MemoryImageCache last = new MemoryImageCache(1 << 20);
        last.putBitmap("http://img/a.png", recycled);
        ChainedImageCache chain = new ChainedImageCache(Arrays.<ImageCache>asList(memory, last));
        // The chain treats the recycled bitmap as a miss and does not copy it into the earlier
        // memory layer.
        assertNull(chain.getBitmap("http://img/a.png"));
        assertNull(memory.getBitmap("http://img/a.png"));
    }
}
