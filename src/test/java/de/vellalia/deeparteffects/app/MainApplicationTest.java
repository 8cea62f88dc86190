/*
 * Robolectric creates the manifest's application class before the test runs, so these two checks
 * show that it is MainApplication and that its startup has already initialised the ImageLoader
 * singleton.
 */
package de.vellalia.deeparteffects.app;

import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startConfiguresTheImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
