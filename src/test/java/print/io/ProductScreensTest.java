/*
 * Robolectric tests that drive the SDK's product screens against a local print API server. Before
 * each test a plain host activity opens the store through ShareUtils, then each test reaches a
 * details, details V2 or options screen through ActivityNavigator.openProduct, waits for fetched
 * data, and checks the text shown or the next intent started. The await, openProductScreen and
 * nextStarted helpers share the host and server fields set up before each test. Config changes
 * such as screen version or disabled screens are made on PIO.getConfig() before the product is
 * opened, because they decide which screen openProduct starts.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import app.sharing.ShareUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import localserver.PrintApiServer;
import print.io.beans.productvariants.Option;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;

/** Product details, options and preview, opened as the host app's store opens them, on the local print API server. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /**
     * A new server per test, stopped after it; the coming-soon test reads the sign-ups it
     * recorded.
     */
    private PrintApiServer server;
    /**
     * Plain activity that starts the SDK screens; its shadow queues every intent it starts.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Built with port 0, then made the SDK's endpoint before any screen is opened.
        server = new PrintApiServer(0);
        server.useForSdk();
        PrintApi.clearCache();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the host app's "Print": ShareUtils builds the config and starts the SDK
        ShareUtils.openStore(null, host, FirebaseAnalytics.getInstance(host));
        // Pops the store's own start so that later getNextStartedActivity calls on the host see
        // only the product screen's intent.
        shadowOf(host).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the UI thread until the condition holds (10 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Checked once before idling, so a condition already true costs no wait.
        boolean met = condition.call();
        // At most 1000 rounds of idle plus a 10 ms sleep, about 10 s; the sleep gives background
        // work time to post results that the next idle runs.
        for (int i = 0; i < 1000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.call();
        }
        assertTrue("timed out", met);
    }

    /** The products list's way into a product: ActivityNavigator.openProduct, then the screen it started. */
    private <T extends Activity> T openProduct(int productId, Class<T> screen) {
        return openProductScreen(productId, screen).get();
    }

    private <T extends Activity> ActivityController<T> openProductScreen(int productId, Class<T> screen) {
        // The screen class started here depends on the config, which is why the caller passes the
        // class it expects.
        ActivityNavigator.openProduct(host, new Intent().putExtra("PRODUCT_ID", productId));
        Intent started = shadowOf(host).getNextStartedActivity();
        // Fails fast if config led to another screen, for example options instead of details when
        // details are disabled.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built from the started intent so PRODUCT_ID reaches the screen; setup runs create, start
        // and resume.
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static Intent nextStarted(final Activity activity) throws Exception {
        // One-element array, since the anonymous Callable can only capture final locals but must
        // hand the intent back.
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Each call pops one queued intent, so the first non-null one is returned and no
                // longer queued.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void detailsShowTheServersPriceAndGoOnToOptions() throws Exception {
        final ActivityProductDetails details = openProduct(43, ActivityProductDetails.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return details.dataFetched;
            }
        });
        // Text built from the price the local server returns for product 43.
        assertEquals("Starting at $29.99", details.priceStartingAtView.getText().toString());
        assertEquals("Canvas Wraps", ((TextView) details.findViewById(R.id.textview_product_name)).getText().toString());
        assertEquals(1, details.imagePager.getAdapter().getCount());

        // The button starts the next screen, which nextStarted waits for.
        details.createItButton.performClick();
        Intent next = nextStarted(details);
        assertEquals(ActivityProductOptions.class.getName(), next.getComponent().getClassName());
        assertEquals(43, next.getIntExtra("PRODUCT_ID", -1));
    }

    @Test
    public void detailsHandedAnotherProductShowThatProductAndItsTextOnce() throws Exception {
        ActivityController<ActivityProductDetails> screen = openProductScreen(43, ActivityProductDetails.class);
        final ActivityProductDetails details = screen.get();
        Callable<Boolean> fetched = new Callable<Boolean>() {
            public Boolean call() {
                return details.dataFetched;
            }
        };
        await(fetched);
        // the screen still on top is handed the mugs, and fetches them as it resumes
        ActivityNavigator.openProduct(host, new Intent().putExtra("PRODUCT_ID", 186));
        // Pause, newIntent, resume mirrors how the system delivers an intent to a resumed
        // activity.
        screen.pause().newIntent(shadowOf(host).getNextStartedActivity()).resume();
        await(fetched);
        assertEquals("Accent Mugs", ((TextView) details.findViewById(R.id.textview_product_name)).getText().toString());
        // A single child shows the description text was placed once, not appended on top of the
        // first product's text.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.layout_description_text)).getChildCount());
    }

    @Test
    public void imagePickerOpenOnTheDetailsComesBackWithTheScreen() throws Exception {
        ActivityController<ActivityProductDetails> screen = openProductScreen(43, ActivityProductDetails.class);
        final ActivityProductDetails details = screen.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return details.dataFetched;
            }
        });
        // Clicking the first pager image opens the ImagePickerDialog; the idle lets the fragment
        // be added before state is saved.
        details.imagePager.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the system stops the app in the background; the user comes back to the screen it saved
        Bundle saved = new Bundle();
        screen.pause().saveInstanceState(saved).stop();
        // A new instance built from the same intent and the saved bundle stands in for the
        // activity the system recreates.
        ActivityProductDetails restored = Robolectric.buildActivity(ActivityProductDetails.class, details.getIntent()).setup(saved).get();
        assertNotNull(CustomizeProductTest.fragment(restored, ImagePickerDialog.class));
    }

    @Test
    public void detailsV2ShowThePriceAndGoStraightOnForAProductWithNothingToChoose() throws Exception {
        // With V_2 set, openProduct starts ActivityProductDetailsV2, which the helper asserts.
        PIO.getConfig().setProductDetailsScreenVersion(ScreenVersion.V_2);
        final ActivityProductDetailsV2 details = openProduct(186, ActivityProductDetailsV2.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return details.dataFetched;
            }
        });
        assertEquals("$14.99", details.priceText.getText().toString());

        details.createButton.performClick();
        Intent next = nextStarted(details);
        assertEquals(ActivitySelectPhotos.class.getName(), next.getComponent().getClassName());
        // The mug has one variant, so the create button skips options and goes straight to photo
        // selection with its SKU.
        assertEquals("AccentMugs-Black", next.getStringExtra("PRODUCT_VARIANT_SKU"));
    }

    private static void choose(ActivityProductOptions options, String value) {
        // Steps are appended as choices are made, so the last child is the step still waiting for
        // a choice.
        View step = options.stepsContainer.getChildAt(options.stepsContainer.getChildCount() - 1);
        GridView grid = (GridView) step.findViewById(R.id.gridview_step_options);
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if (value.equals(((Option) grid.getAdapter().getItem(position)).getValue())) {
                // Uses the grid child at the same index as the adapter position, which holds while
                // the grid shows its items from the first.
                grid.performItemClick(grid.getChildAt(position), position, position);
                return;
            }
        }
        // Reached when no option in the last step has the value, so a wrong label fails the test
        // here.
        throw new AssertionError("no choice " + value);
    }

    @Test
    public void optionsEndOnTheSkuOfTheChosenValues() throws Exception {
        // With details disabled, openProduct starts the options screen directly.
        PIO.getConfig().setDisabledScreens(Arrays.asList(Screen.PRODUCT_DETAILS));
        final ActivityProductOptions options = openProduct(43, ActivityProductOptions.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return options.stepsContainer.getChildCount() == 1;
            }
        });
        choose(options, "16x20");
        // The first choice adds the second step; choosing in it completes the variant.
        assertEquals(2, options.stepsContainer.getChildCount());
        choose(options, "1.5\"");

        Intent next = nextStarted(options);
        assertEquals(ActivitySelectPhotos.class.getName(), next.getComponent().getClassName());
        // The two choices, 16x20 and 1.5", end on this SKU.
        assertEquals("CanvasWraps-16x20-15in", next.getStringExtra("PRODUCT_VARIANT_SKU"));
        assertEquals(Arrays.asList("Single"), next.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
    }

    @Test
    public void aProductWithASingleOptionHasItsStepSkipped() throws Exception {
        PIO.getConfig().setDisabledScreens(Arrays.asList(Screen.PRODUCT_DETAILS));
        ActivityProductOptions options = openProduct(186, ActivityProductOptions.class);

        Intent next = nextStarted(options);
        // No step was added, yet the next screen was started with the only variant's SKU.
        assertEquals(0, options.stepsContainer.getChildCount());
        assertEquals("AccentMugs-Black", next.getStringExtra("PRODUCT_VARIANT_SKU"));
    }

    @Test
    public void aOneChoiceOptionIsSkippedAmongOthers() throws Exception {
        PIO.getConfig().setDisabledScreens(Arrays.asList(Screen.PRODUCT_DETAILS));
        final ActivityProductOptions options = openProduct(42, ActivityProductOptions.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return options.stepsContainer.getChildCount() == 1;
            }
        });
        choose(options, "12x12");

        Intent next = nextStarted(options);
        // Product 42 has a second option, but with one choice it adds no step, so one step is
        // enough to reach the SKU.
        assertEquals(1, options.stepsContainer.getChildCount());
        assertEquals("MetalPrints-12x12-Glossy", next.getStringExtra("PRODUCT_VARIANT_SKU"));
    }

    @Test
    public void comingSoonEmailReachesTheServer() throws Exception {
        final ActivityProductDetails details = openProduct(205, ActivityProductDetails.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits on the product itself, since this test only needs it loaded before the
                // button is pressed.
                return details.product != null;
            }
        });
        // For product 205 the button opens a ComingSoonDialog instead of starting a screen.
        details.createItButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ComingSoonDialog dialog = null;
        // Scans the support fragments; the last ComingSoonDialog found is kept.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ComingSoonDialog) {
                dialog = (ComingSoonDialog) fragment;
            }
        }
        assertNotNull(dialog);
        View send = dialog.getView().findViewById(R.id.button_send);
        dialog.emailField.setText("not an address");
        send.performClick();
        // An invalid address shows the not-valid toast and leaves the dialog open.
        assertEquals(details.getString(R.string.not_valid_mail), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        dialog.emailField.setText("fan@example.com");
        send.performClick();

        // The sign-up is sent in the background, so the test waits until the server has recorded
        // one.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.getComingSoonSignUps().isEmpty();
            }
        });
        Map<String, String> signUp = server.getComingSoonSignUps().get(0);
        assertEquals("fan@example.com", signUp.get("email"));
        // The server stores the product id as the string 205.
        assertEquals("205", signUp.get("productId"));
    }

    @Test
    public void previewImageHasTheRequestedWidth() {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40x30 photo rendered into a canvas-wraps preview asked for 200 wide; only the width is
        // checked.
        Bitmap preview = PIO.createProductPreviewImage(host, ProductType.CANVAS_WRAPS, photo, 200);
        assertEquals(200, preview.getWidth());
    }
}
