package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapFileCacheTest {

    @Test
    public void keepsOneFilePerUrlAndSizeAndDeletesIt() throws Exception {
        BitmapFileCache cache = new BitmapFileCache(RuntimeEnvironment.getApplication());
        String url = "http://localhost/photos/a.jpg";

        File small = cache.getFile(new CacheKey(url, 100, 100));
        assertEquals(small, cache.getFile(new CacheKey(url, 100, 100)));
        assertNotEquals(small, cache.getFile(new CacheKey(url, 200, 200)));
        // the loader saves JPEG or PNG by the file name
        assertTrue(small.getName().endsWith(".jpg"));
        assertTrue(cache.getFile(new CacheKey("http://localhost/s.png", 1, 1)).getName().endsWith(".png"));

        assertTrue(small.createNewFile());
        cache.deleteFile(new CacheKey(url, 100, 100));
        assertFalse(small.exists());
    }
}
