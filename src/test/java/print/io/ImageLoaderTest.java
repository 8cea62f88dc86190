/*
 * Checks the image loader's two caches. A first load from the local server fills them, after which
 * a second request for the same URL is served from memory even with the source file gone. After
 * the memory cache is cleared, the disk cache still yields the bitmap. The server serves a
 * temporary folder holding a copy of the catalog, so test images can be added beside it.
 */
package print.io;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.sharing.ShareUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import de.vellalia.deeparteffects.app.MainActivity;
import localserver.PrintApiServer;
import print.io.imageloader.MyImageView;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PrintApiServer server;

    @Before
    public void setUp() throws Exception {
        // The catalog is copied into the temporary root the server will serve, next to the images
        // folder created later.
        Files.copy(new File("stubs/localserver/catalog.json").toPath(), tmp.getRoot().toPath().resolve("catalog.json"));
        server = new PrintApiServer(0, tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void secondLoadOfAnImageComesFromTheCaches() throws Exception {
        File picture = new File(tmp.newFolder("images"), "pic.png");
        // A 300 by 200 PNG under images/, reachable at the server's base URL plus that relative
        // path.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        String url = server.getBaseUrl() + "images/pic.png";

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareUtils.openStore(null, host, FirebaseAnalytics.getInstance(host));

        final MyImageView first = new MyImageView(host);
        // Requested at size 100; the cache key below uses 100 by 100 for the same URL to find the
        // disk entry.
        ImageLoader.displayDefault(null, host, url, first, ImageView.ScaleType.CENTER_CROP, 0, null, 100, null);
        SelectPhotosTest.await(() -> first.getDrawable() instanceof DecodedImage);
        final CacheKey key = new CacheKey(url, 100, 100);
        final File cached = ImageLoader.getDiskCache(host).getFile(key);
        // The disk file is polled separately, since the view may show the image before the file
        // has its bytes.
        SelectPhotosTest.await(() -> cached.length() > 0);

        // the server no longer has it: the memory cache answers at once, with the same image
        assertTrue(picture.delete());
        MyImageView second = new MyImageView(host);
        ImageLoader.displayDefault(null, host, url, second, ImageView.ScaleType.CENTER_CROP, 0, null, 100, null);
        // assertSame requires the very same Drawable instance, which only the memory cache can
        // return now that the file is deleted.
        assertSame(first.getDrawable(), second.getDrawable());

        // and without it, the disk cache
        MemoryCache.clear();
        // The same key locates the disk entry, with both the server file and the memory cache
        // gone.
        assertNotNull(ImageLoader.loadBitmap(null, host, url, 100, 100, key));
    }
}
