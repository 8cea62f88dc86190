/*
 * Robolectric tests for the product customising screens against a local print API server: each
 * test opens a screen with chosen photos and drives it through touches, clicks and activity
 * results. Photos are PNG files written by photo and handed over as the app's selected photos by
 * open or start, and every controller those helpers and the tests create is kept in screens so
 * tearDown can pause, stop and destroy it. waitFor advances the main looper in 100 ms steps until
 * a condition holds. placed, values, fragment and dialog read what the checks compare: whether a
 * layer has its bitmap, a matrix's numbers, and the fragments shown.
 */
package print.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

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
    /**
     * Static so the static helpers can record controllers; tearDown empties it after each test, so
     * index 0 is the first screen the current test opened.
     */
    private static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        app = RuntimeEnvironment.getApplication();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Runs before each test with a plain host activity and its analytics instance.
        ShareUtils.openStore(null, host, FirebaseAnalytics.getInstance(host));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Each screen is taken down through pause, stop and destroy, in the order it was
            // opened.
            screen.pause().stop().destroy();
        }
        screens.clear();
        // Clears the app-wide photo selection so the next test does not start with this test's
        // photos.
        ViewUtils.clearSelectedPhotos(app);
        server.stop();
    }

    static GenericPhoto photo(File dir, String name, int width, int height, int index) throws Exception {
        File file = new File(dir, name);
        // Missing parent folders are created before writing; a new TYPE_INT_RGB image is all
        // black, at the requested size.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return new GenericPhoto(file.getAbsolutePath(), file.getAbsolutePath(), width, height, true, 0, index);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 15-second deadline. The condition is checked before the deadline, so one that already
        // holds returns at once; the final idle runs whatever the last round posted.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the main looper's clock 100 ms, running tasks that fall due, then sleeps 10 ms
            // of real time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityCustomizeProduct open(Application app, int productId, String sku, GenericPhoto... chosen) throws Exception {
        Bundle photos = new Bundle();
        for (GenericPhoto photo : chosen) {
            // Keyed by image URL, so two photos with the same URL leave only the last one in the
            // bundle.
            photos.putParcelable(photo.getImageUrl(), photo);
        }
        // The photos travel through this app-wide selection; the intent carries only the product
        // id and SKU.
        ViewUtils.setSelectedPhotos(app, photos);
        Intent intent = new Intent(app, ActivityCustomizeProduct.class);
        intent.putExtra("PRODUCT_ID", productId);
        intent.putExtra("PRODUCT_VARIANT_SKU", sku);
        // setup creates, starts and resumes the screen; the controller is kept in screens for
        // teardown.
        ActivityController<ActivityCustomizeProduct> screen = Robolectric.buildActivity(ActivityCustomizeProduct.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    static boolean placed(Layer layer) {
        // True only when the layer, its container and the container's bitmap all exist; a layer
        // not yet filled gives false instead of throwing.
        return layer != null && layer.getContainer() != null && layer.getContainer().bitmap != null;
    }

    static float[] values(android.graphics.Matrix matrix) {
        // getValues fills nine entries in row-major order, so Matrix.MTRANS_Y picks the vertical
        // translation.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void movedPhotoKeepsItsPositionInTheStoredCartItem() throws Exception {
        // A 4000 by 4000 photo on the canvas; unlike the 800 by 600 photo of the next test, it
        // raises no resolution warning, and the editor opens.
        final ActivityCustomizeProduct activity = open(app, 43, "CanvasWraps-8x10-075in",
                photo(app.getCacheDir(), "square.png", 4000, 4000, 0));
        final CustomizeProductView view = activity.getCustomizeProductView();
        waitFor(() -> view.getSpace() != null && placed(view.getSpace().getFirstImageLayer()));
        final Layer layer = view.getSpace().getFirstImageLayer();
        assertFalse(layer.hasResolutionWarning(false));
        float[] before = values(layer.getContainer().matrix);

        // double tap on the photo opens the editor; drag the photo up and save
        view.doubleTapListener.onLayerDoubleTapped(view, layer.getId());
        // Waits for the preview dialog and for its image view to have a measured width, because
        // the touch points below come from its size.
        waitFor(() -> dialog(activity) != null && dialog(activity).imageView != null && dialog(activity).imageView.viewWidth > 0);
        ProductPreviewDialog dialog = dialog(activity);
        long t = android.os.SystemClock.uptimeMillis();
        float x = dialog.imageView.viewWidth / 2f;
        // Drag from the view's centre straight up 10 px over 100 ms: down, move, then up at the
        // moved point.
        float y = dialog.imageView.viewHeight / 2f;
        dialog.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dialog.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 10, 0));
        dialog.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 10, 0));
        // Save copies the edit onto the layer; the idle lets posted work finish before the matrix
        // is read.
        dialog.getView().findViewById(R.id.textview_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final float[] moved = values(layer.getContainer().matrix);
        // The vertical translation must have changed by more than 0.5 from its value before the
        // drag.
        assertNotEquals(before[android.graphics.Matrix.MTRANS_Y], moved[android.graphics.Matrix.MTRANS_Y], 0.5f);

        // add to cart
        activity.onClickOrder(activity.findViewById(R.id.relativelayout_shopping_cart));
        waitFor(() -> activity.isFinishing());
        ShoppingCart cart = PIO.getShoppingCart(app);
        // The newest cart item is the one just ordered; its first space's first image layer holds
        // the stored placement.
        Layer stored = ((CartItem) cart.getItems().get(cart.getItems().size() - 1)).getCustomizeProduct().getSpaces().get(0).getFirstImageLayer();
        // Every matrix entry must survive storing within 0.01 of the moved values.
        assertArrayEquals(moved, values(stored.getContainer().matrix), 0.01f);
    }

    @Test
    public void photoTooSmallForItsSpaceShowsTheResolutionWarningAndCannotBeEdited() throws Exception {
        final ActivityCustomizeProduct activity = open(app, 43, "CanvasWraps-8x10-075in",
                photo(app.getCacheDir(), "small.png", 800, 600, 0));
        final CustomizeProductView view = activity.getCustomizeProductView();
        waitFor(() -> view.getSpace() != null && placed(view.getSpace().getFirstImageLayer()));
        Layer layer = view.getSpace().getFirstImageLayer();
        // 800 by 600 is too small for this canvas, so the warning is set.
        assertTrue(layer.hasResolutionWarning(false));
        view.doubleTapListener.onLayerDoubleTapped(view, layer.getId());
        // 300 ms of real time plus an idle give any dialog the chance to appear before checking
        // that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(activity));
    }

    @Test
    public void photobookAutoPopulatesItsPagesWithTheChosenPhotos() throws Exception {
        GenericPhoto[] chosen = {photo(app.getCacheDir(), "a.png", 2000, 2000, 0),
                photo(app.getCacheDir(), "b.png", 2000, 2000, 1), photo(app.getCacheDir(), "c.png", 2000, 2000, 2)};
        final ActivityCustomizePhotobook activity = start(ActivityCustomizePhotobook.class, 111, "LayflatPhotobooks-8x8", chosen);
        java.util.Set<String> urls = new java.util.HashSet<>();
        for (GenericPhoto photo : chosen) {
            urls.add(photo.getImageUrl());
        }
        // Waits for five spaces, each with a placed photo, and for auto fill to stop; with three
        // photos on five pages, some photos repeat.
        waitFor(() -> activity.getCustomizeProduct() != null && activity.getCustomizeProduct().getSpaces().size() == 5
                && activity.getCustomizeProduct().getSpaces().stream().allMatch(space -> placed(space.getFirstImageLayer()))
                && !activity.autoFillRunning);
        for (print.io.beans.producttemplate.Space space : activity.getCustomizeProduct().getSpaces()) {
            // Each page's photo must be one of the chosen three, compared by image URL.
            assertTrue(urls.contains(space.getFirstImageLayer().getContainer().photoData.getImageUrl()));
        }
        assertEquals("FRONT COVER", shownTitle(activity));
        // page navigation
        activity.nextPage();
        waitFor(() -> activity.getCurrentPage() == 1);
        // After nextPage the view shows the second space itself, not a copy of it.
        assertSame(activity.getCustomizeProduct().getSpaces().get(1), activity.getCustomizeProductView().getSpace());
        assertEquals("PAGE 1", shownTitle(activity));
        assertFalse("the text editor covers the bottom bar", activity.isTextEditorShown());
    }

    /** The page title shown on the top bar, as the user reads it (white on the dark bar). */
    private static String shownTitle(ActivityCustomizePhotobook activity) {
        // Idle first so the spinner has laid out its selected view.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) activity.getPageTitleSpinner().getSelectedView();
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // The view's transformation method is applied, so a transformation such as all caps is
        // included in the text compared.
        return title.getTransformationMethod().getTransformation(title.getText(), title).toString();
    }

    @Test
    public void listMakesOneItemPerPhotoWithItsQuantity() throws Exception {
        GenericPhoto[] chosen = {photo(app.getCacheDir(), "p1.png", 1200, 1800, 0),
                photo(app.getCacheDir(), "p2.png", 1200, 1800, 1), photo(app.getCacheDir(), "p3.png", 1200, 1800, 2)};
        final ActivityCustomizeList activity = start(ActivityCustomizeList.class, 122, "Prints-4x6", chosen);
        // More than one child must be laid out because the row used below is child 1.
        waitFor(() -> activity.adapter != null && activity.listView.getChildCount() > 1);
        // One row per photo, each with quantity one, totalling 3.
        assertEquals(3, activity.adapter.getCount());
        assertEquals(3, activity.customizeProduct.getTotalQuantity());

        // plus on the first row, then order
        View quantity = activity.listView.getChildAt(1).findViewById(R.id.textview_quantity);
        // The plus button is the sibling right after the quantity text in the same row; child 1 of
        // the list belongs to the first space, as the check on space 0 shows.
        android.view.ViewGroup row = (android.view.ViewGroup) quantity.getParent();
        row.getChildAt(row.indexOfChild(quantity) + 1).performClick();
        assertEquals(2, activity.customizeProduct.getSpaces().get(0).getQuantity());
        activity.onClickOrder(null);
        waitFor(() -> activity.isFinishing());
        ShoppingCart cart = PIO.getShoppingCart(app);
        CartItem item = (CartItem) cart.getItems().get(cart.getItems().size() - 1);
        // The quantities 2 + 1 + 1 give 4 for the cart item, which still has three spaces.
        assertEquals(4, item.getQuantity());
        assertEquals(3, item.getCustomizeProduct().getSpaces().size());
    }

    /**
     * Native graphics mode draws real pixels, which the getPixel comparisons need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundColourPickedFromCustomizingShowsOnTheProduct() throws Exception {
        final ActivityCustomizeProduct activity = open(app, 99, "WovenBlankets-50x60",
                photo(app.getCacheDir(), "blanket.png", 3000, 3600, 0));
        final CustomizeProductView view = activity.getCustomizeProductView();
        waitFor(() -> view.getSpace() != null && placed(view.getSpace().getFirstImageLayer()) && view.backgroundBitmap != null);
        // Corner pixel before any colour is picked, the baseline for the tint check.
        final int before = view.backgroundBitmap.getPixel(0, 0);

        // Options, then "Change background"; customizing stays behind while the colour screen is up
        activity.findViewById(R.id.textview_options).performClick();
        View changeBackground = activity.findViewById(R.id.edit_tools_change_background);
        assertTrue(changeBackground.isShown());
        changeBackground.performClick();
        // The intent started for a result is taken now, since it is both the colour screen's
        // intent and the key for delivering its result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The customize screen is paused and stopped, as when the colour screen covers it.
        ActivityController<?> customize = screens.get(0);
        customize.pause().stop();
        // Built from the exact started intent so it gets the same extras.
        ActivityController<ActivityOptionBackground> screen = Robolectric.buildActivity(ActivityOptionBackground.class, started.intent).setup();
        screens.add(screen);
        final ActivityOptionBackground background = screen.get();
        // A non-empty step text shows the colour screen has finished loading.
        waitFor(() -> ((TextView) background.findViewById(R.id.textview_step_choose_color)).length() > 0);

        // the plus shows how to pick, then the picker: touch the band a fifth of the way along and confirm
        background.findViewById(R.id.image_view_plus_dummy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking OK on the help fragment is what brings up the ColorPickerDialog fetched next.
        fragment(background, ColorPickerCallbacks.class).getView().findViewById(R.id.button_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = fragment(background, ColorPickerDialog.class).getView();
        View band = picker.findViewById(R.id.color_picker);
        long t = android.os.SystemClock.uptimeMillis();
        // A single ACTION_DOWN, a fifth of the way along the band and 10 px down, sets the colour;
        // no move or up follows before OK.
        band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, band.getWidth() * 0.2f, 10, 0));
        picker.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the colour finishes the colour screen.
        assertTrue(background.isFinishing());

        // back on customizing, the product's background is tinted with the picked orange
        customize.restart();
        // Restart, delivery of the result and code the colour screen set, then resume, in the
        // order the system uses when returning to a screen.
        shadowOf(activity).receiveResult(started.intent, shadowOf(background).getResultCode(), shadowOf(background).getResultIntent());
        customize.resume();
        // The space stores the picked colour as an ARGB hex string.
        assertEquals("#ffff6600", view.getSpace().getBackgroundColor());
        waitFor(() -> view.backgroundBitmap != null && view.backgroundBitmap.getPixel(0, 0) != before);
        // Each channel of the old pixel is scaled by the picked colour's channel over 255: red by
        // 0xff (unchanged), green by 0x66, blue by 0. A white pixel (255, 255, 255) would become
        // (255, 102, 0).
        assertEquals(Color.rgb(Color.red(before), Color.green(before) * 0x66 / 255, 0), view.backgroundBitmap.getPixel(0, 0));
    }

    @Test
    public void backgroundHelpExplainsTheBlanketWhileItCannotBeFetched() throws Exception {
        server.stop(); // offline: the product never comes
        // No photos are chosen, so the selection bundle is empty.
        ActivityOptionBackground background = start(ActivityOptionBackground.class, 99, "WovenBlankets-50x60");
        // Help is asked for while the product has not been fetched.
        background.onClickHelp(null);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Collects the message of every shown ColorPickerCallbacks fragment; one of them must be
        // the blanket's step text.
        for (androidx.fragment.app.Fragment fragment : background.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ColorPickerCallbacks) {
                shown.add(((ColorPickerCallbacks) fragment).message.toString());
            }
        }
        assertTrue(shown.contains(background.getString(R.string.help_product_woven_blanket_step_3_4)));
    }

    /**
     * Same steps as open, generic over the activity class and using Robolectric's application.
     */
    static <T extends android.app.Activity> T start(Class<T> type, int productId, String sku, GenericPhoto... chosen) {
        Bundle photos = new Bundle();
        for (GenericPhoto photo : chosen) {
            photos.putParcelable(photo.getImageUrl(), photo);
        }
        ViewUtils.setSelectedPhotos(RuntimeEnvironment.getApplication(), photos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("PRODUCT_ID", productId);
        intent.putExtra("PRODUCT_VARIANT_SKU", sku);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Returns the first fragment of the given type, or null when none is shown.
     */
    static <T> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Null while no preview dialog is shown, which the too-small-photo test relies on.
     */
    static ProductPreviewDialog dialog(ActivityCustomizeProduct activity) {
        return fragment(activity, ProductPreviewDialog.class);
    }
}
