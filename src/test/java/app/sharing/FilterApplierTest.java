/*
 * Checks FilterApplier with GPUImage: a null filter returns the input bitmap untouched. A real
 * filter reaches the renderer and fails there for lack of an EGL config, after which the applier
 * is expected to hold a fresh GPUImage instead of the one that failed.
 */
package app.sharing;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GPUImage renders through OpenGL ES (EGL), which Robolectric cannot run (the tests' EGL stand-in has
 * no config): the filter goes to the renderer, and the test stops there (README).
 */
@RunWith(RobolectricTestRunner.class)
public class FilterApplierTest {

    @Test
    public void filterGoesToTheRendererAndTheApplierStartsOver() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 encodes OpenGL ES 2.0, major version in the upper 16 bits; reporting it lets
        // GPUImage accept the device.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FilterApplier applier = new FilterApplier(context);
        assertSame(picture, applier.applyFilter(picture, null));

        // Kept so the failure path can be shown to have replaced the renderer rather than reused
        // it.
        GPUImage renderer = applier.gpuImage;
        try {
            applier.applyFilter(picture, new GPUImageSepiaToneFilter());
            fail("rendered without EGL");
        } catch (ArrayIndexOutOfBoundsException renderingNeedsEgl) {
            assertNotSame(renderer, applier.gpuImage);
        }
    }
}
