package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUtilsTest {

    @Test
    public void savedPictureCarriesTheWatermarkInItsCorner() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);

        File saved = ShareUtils.saveBitmap(app, ShareUtils.addWatermark(app, picture));

        assertNotNull(saved);
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, read.getWidth());
        assertTrue(Color.red(read.getPixel(10, 10)) < 30);
        assertTrue(Color.red(read.getPixel(290, 290)) > 120);
        assertTrue(Color.red(read.getPixel(290, 10)) < 30);
    }
}
