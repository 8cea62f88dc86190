package print.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sharing.ShareUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import localserver.PrintApiServer;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.view.CustomizeProductView;
import print.io.beans.producttemplate.Layer;

@RunWith(RobolectricTestRunner.class)
public class CustomizeProductTest {

    private PrintApiServer server;
    private Application app;
    private static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        app = RuntimeEnvironment.getApplication();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShareUtils.openStore(null, host, FirebaseAnalytics.getInstance(host));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        server.stop();
    }

    static GenericPhoto photo(File dir, String name, int width, int height, int index) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return new GenericPhoto(file.getAbsolutePath(), file.getAbsolutePath(), width, height, true, 0, index);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityCustomizeProduct open(Application app, int productId, String sku, GenericPhoto... chosen) throws Exception {
        Bundle photos = new Bundle();
        for (GenericPhoto photo : chosen) {
            photos.putParcelable(photo.getImageUrl(), photo);
        }
        ViewUtils.setSelectedPhotos(app, photos);
        Intent intent = new Intent(app, ActivityCustomizeProduct.class);
        intent.putExtra("PRODUCT_ID", productId);
        intent.putExtra("PRODUCT_VARIANT_SKU", sku);
        ActivityController<ActivityCustomizeProduct> screen = Robolectric.buildActivity(ActivityCustomizeProduct.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    static boolean placed(Layer layer) {
        return layer != null && layer.getContainer() != null && layer.getContainer().bitmap != null;
    }

    static float[] values(android.graphics.Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void movedPhotoKeepsItsPositionInTheStoredCartItem() throws Exception {
        final ActivityCustomizeProduct activity = open(app, 43, "CanvasWraps-8x10-075in",
                photo(app.getCacheDir(), "square.png", 4000, 4000, 0));
        final CustomizeProductView view = activity.getCustomizeProductView();
        waitFor(() -> view.getSpace() != null && placed(view.getSpace().getFirstImageLayer()));
        final Layer layer = view.getSpace().getFirstImageLayer();
        assertFalse(layer.hasResolutionWarning(false));
        float[] before = values(layer.getContainer().matrix);

        // double tap on the photo opens the editor; drag the photo up and save
        view.doubleTapListener.onLayerDoubleTapped(view, layer.getId());
        waitFor(() -> dialog(activity) != null && dialog(activity).imageView != null && dialog(activity).imageView.viewWidth > 0);
        ProductPreviewDialog dialog = dialog(activity);
        long t = android.os.SystemClock.uptimeMillis();
        float x = dialog.imageView.viewWidth / 2f;
        float y = dialog.imageView.viewHeight / 2f;
        dialog.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dialog.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 10, 0));
        dialog.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 10, 0));
        dialog.getView().findViewById(R.id.textview_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final float[] moved = values(layer.getContainer().matrix);
        assertNotEquals(before[android.graphics.Matrix.MTRANS_Y], moved[android.graphics.Matrix.MTRANS_Y], 0.5f);

        // add to cart
        activity.onClickOrder(activity.findViewById(R.id.relativelayout_shopping_cart));
        waitFor(() -> activity.isFinishing());
        ShoppingCart cart = PIO.getShoppingCart(app);
        assertEquals(1, cart.getItems().size());
        Layer stored = ((CartItem) cart.getItems().get(0)).getCustomizeProduct().getSpaces().get(0).getFirstImageLayer();
        assertArrayEquals(moved, values(stored.getContainer().matrix), 0.01f);
    }

    static ProductPreviewDialog dialog(ActivityCustomizeProduct activity) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProductPreviewDialog) {
                return (ProductPreviewDialog) fragment;
            }
        }
        return null;
    }
}
