/*
 * Drives the SDK from the host launcher. A share intent with a picture opens the launcher, its
 * Print button starts the SDK, and the helpers follow each started intent into the next activity
 * until the products grid loads. Other tests cover refusing and restoring configs, the splash
 * screen's version check and timeout, category and search filtering, and opening a product's
 * details. Before each test a local print API server starts, and the SDK's static config and
 * PrintApi cache are reset so that no test sees another's settings or products. StartApp reuses
 * printPicture and loadedProducts.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import de.vellalia.deeparteffects.app.MainActivity;
import localserver.PrintApiServer;
import print.io.beans.Product;

/** The start: host launcher -> Print -> SDK config and start -> products list, and the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private PrintApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        PIO.config = null;
        PrintApi.clearCache();
    }

    @After
    public void stopServer() {
        server.stop();
        // the screens here are never stopped, so they stay registered with the crash reporter
        CrashReporter.reset();
    }

    /**
     * Opens MainActivity with a picture, taps Print and follows the SDK to the screen it opens.
     */
    static Activity printPicture(Uri picture) throws Exception {
        // The picture travels as EXTRA_STREAM of an ACTION_SEND intent, the way a share from
        // another app delivers it.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, picture);
        Activity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        activity.findViewById(de.vellalia.deeparteffects.app.R.id.button_print).performClick();
        // Print starts one SDK activity, which in turn starts the screen returned here, hence two
        // hops. Each hop needs the previous activity to have started something during setup.
        Activity pio = next(activity);
        return next(pio);
    }

    private static Uri picture() throws Exception {
        // Writes a blank 40×30 ARGB bitmap as a PNG into the app's files directory. The Uri is
        // parsed from the bare path, so its string form is that path, which
        // printListsTheServersProducts compares with the config's image URIs.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.parse(picture.getPath());
    }

    /** Starts the activity the given one started last. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent must be explicit. Its component's class is loaded, and the activity is built
        // with the same intent so that its extras reach the new screen. An unknown class name
        // throws ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the SDK works on background threads), at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10000 ms of wall-clock time. Before each check it runs all
        // queued main-looper work so that results posted from background threads are delivered;
        // past the deadline the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    static List<String> productNames(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // A null adapter yields an empty list, and every item must be a Product.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Product) adapter.getItem(i)).getName());
        }
        return names;
    }

    static ActivityProductsV2 loadedProducts(Activity activity) throws InterruptedException {
        final ActivityProductsV2 products = (ActivityProductsV2) activity;
        // The screen counts as loaded once its grid has an adapter. The cast above throws if the
        // activity is a different screen.
        waitFor(() -> products.productsGridView.getAdapter() != null);
        return products;
    }

    @Test
    public void printListsTheServersProducts() throws Exception {
        Uri picture = picture();
        ActivityProductsV2 products = loadedProducts(printPicture(picture));

        // the coming-soon product is hidden by the host's config
        assertEquals(Arrays.asList("Canvas Wraps", "Framed Prints", "Accent Mugs", "Prints", "Layflat Photobooks", "Metal Prints",
                "Woven Blankets"),
                productNames(products.productsGridView.getAdapter()));
        // The shared picture becomes the config's only image URI, equal to the path written by
        // picture().
        assertEquals(Arrays.asList(picture.toString()), PIO.getConfig().getImageUris());
    }

    @Test
    public void printOnADeviceWhoseLanguageHasNoCountryListsTheProducts() throws Exception {
        Locale device = Locale.getDefault();
        // A language-only locale has an empty country. The default is restored in finally so that
        // later tests run under the usual locale.
        Locale.setDefault(new Locale("en"));
        try {
            assertEquals(7, productNames(loadedProducts(printPicture(picture())).productsGridView.getAdapter()).size());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void configWithoutRecipeIdIsRefused() {
        try {
            PIO.setConfig(RuntimeEnvironment.getApplication(), new PIOConfig());
            fail("accepted");
        } catch (Exception e) {
            // A config without a recipe ID throws PIOException and leaves no config behind, since
            // startServer cleared PIO.config.
            assertTrue(e instanceof PIOException);
            assertEquals("Application must set recipe ID.", e.getMessage());
        }
        assertNull(PIO.getConfig());
    }

    @Test
    public void storedConfigIsRestored() {
        Context context = RuntimeEnvironment.getApplication();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("recipe-1");
        PIO.setConfig(context, config);
        // Dropping the in-memory config forces getRestoredPIOConfig to read back what setConfig
        // stored.
        PIO.config = null;

        assertEquals("recipe-1", PIO.getRestoredPIOConfig(context).getRecipeID());
    }

    @Test
    public void newerServerVersionShowsTheUpgradePrompt() throws Exception {
        // The server reports version 1.4.0, number 140. The splash shows its upgrade dialog with
        // that version and starts nothing while the dialog is up.
        server.setVersion("1.4.0", 140, false);
        PIO.setConfig(RuntimeEnvironment.getApplication(), recipe());
        final Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        waitFor(() -> splash.findViewById(R.id.layout_dialog).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) splash.findViewById(R.id.textview_upgrade_to)).getText().toString().contains("1.4.0"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterOnTheUpgradePromptTappedTwiceStartsTheSdkOnce() throws Exception {
        server.setVersion("1.4.0", 140, false);
        PIOConfig config = recipe();
        config.setSplashScreenTimeout(200);
        PIO.setConfig(RuntimeEnvironment.getApplication(), config);
        final Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.layout_dialog).getVisibility() == View.VISIBLE);

        Rect later = new Rect();
        splash.findViewById(R.id.button_no).getGlobalVisibleRect(later);
        // Two real taps on the Later button's centre, each followed by running the main looper,
        // simulate a double tap.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            View screen = splash.getWindow().getDecorView();
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, later.centerX(), later.centerY(), 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, later.centerX(), later.centerY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(splash::isFinishing);
        // Sleeping past the 200 ms timeout and idling again gives any second, delayed start a
        // chance to be recorded before the queue is checked.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, splash.findViewById(R.id.layout_dialog).getVisibility());
        assertEquals(PIOActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Exactly one PIOActivity start: the queue is empty once the first intent has been taken.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void currentServerVersionStartsTheSdkAfterTheTimeout() throws Exception {
        PIOConfig config = recipe();
        config.setSplashScreenTimeout(200);
        PIO.setConfig(RuntimeEnvironment.getApplication(), config);
        final Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        // With the current version no dialog appears, and the splash finishes on its own after the
        // 200 ms timeout.
        waitFor(splash::isFinishing);
        assertEquals(View.GONE, splash.findViewById(R.id.layout_dialog).getVisibility());
        assertEquals(PIOActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryAndSearchNarrowTheList() throws Exception {
        PIO.setConfig(RuntimeEnvironment.getApplication(), recipe());
        final ActivityProductsV2 products = loadedProducts(Robolectric.buildActivity(ActivityProductsV2.class).setup().get());

        products.onClickDropDownMenu(null);
        // Clicks the category labelled Home Decor. If no label matches, nothing is clicked and the
        // list assertion fails.
        for (int i = 0; i < products.dropDownMenu.getChildCount(); i++) {
            TextView category = (TextView) products.dropDownMenu.getChildAt(i);
            if (category.getText().toString().equals("Home Decor")) {
                category.performClick();
            }
        }
        assertEquals(Arrays.asList("Canvas Wraps", "Framed Prints"), productNames(products.productsGridView.getAdapter()));
        assertEquals("Home Decor", products.titleView.getText().toString());

        products.onClickSearch(null);
        products.searchEditText.setText("mug");
        // Search results update after the text changes rather than at once, so the test waits for
        // the single match.
        waitFor(() -> products.searchListView.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Accent Mugs"), productNames(products.searchListView.getAdapter()));
    }

    @Test
    public void productTapOpensItsDetailsScreen() throws Exception {
        ActivityProductsV2 products = loadedProducts(printPicture(picture()));
        AdapterView<?> grid = products.productsGridView;

        // Clicks position 1 with id 1, using a view made by the adapter, which reaches the grid's
        // item click handling.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent details = shadowOf(products).getNextStartedActivity();
        // the host keeps the first details screen version
        assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
        // Position 1 of the grid must carry product id 41 into the details intent.
        assertEquals(41, details.getIntExtra("PRODUCT_ID", -1));
    }

    private static PIOConfig recipe() {
        // The smallest config setConfig accepts, holding only a recipe ID.
        PIOConfig config = new PIOConfig();
        config.setRecipeID("recipe-1");
        return config;
    }
}
