/*
 * Checks the products screen's side menu against a PIOConfig that is built fresh before each test,
 * while a local print API server runs for the test's duration. Tests adjust the config first and
 * then call openProducts, which installs it and builds ActivityProductsV2, so settings made after
 * that call come too late. Visible buttons are checked by the activity each click starts, read
 * from Robolectric's record of started intents. Hidden ones are checked by their visibility or by
 * being absent.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import de.vellalia.deeparteffects.app.MainActivity;
import localserver.PrintApiServer;
import print.io.piopublic.SideMenuButton;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PrintApiServer server;
    private PIOConfig config;

    @Before
    public void start() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        config = new PIOConfig();
        config.setRecipeID("recipe");
        config.setCountryCode("US");
        config.setCurrencyCode("USD");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Installs the config before the screen is built, so the screen is set up with the test's
     * settings.
     */
    private ActivityProductsV2 openProducts() {
        PIO.setConfig(app, config);
        return Robolectric.buildActivity(ActivityProductsV2.class).setup().get();
    }

    /**
     * getNextStartedActivity removes and returns the oldest recorded intent, so each call consumes
     * the intent this click produced. An explicit intent yields its class name and an implicit one
     * its action. A click that starts nothing leaves started null and throws.
     */
    private static String clickAndGetStarted(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    @Test
    public void sideMenuOpensEveryScreenAndExitsToTheHost() {
        config.setSupportEmail("help@shop.example");
        config.setHostAppActivity(MainActivity.class.getName());
        ActivityProductsV2 screen = openProducts();
        screen.onClickMenu(null);
        assertTrue(screen.getSlidingMenu().isMenuShowing());

        assertEquals(ActivityCountry.class.getName(), clickAndGetStarted(screen, R.id.layout_change_country));
        assertEquals(ActivityCurrency.class.getName(), clickAndGetStarted(screen, R.id.layout_change_currency));
        assertEquals(ActivityAbout.class.getName(), clickAndGetStarted(screen, R.id.side_menu_button_about_us));
        assertEquals(ActivityHelp.class.getName(), clickAndGetStarted(screen, R.id.side_menu_button_help));
        assertEquals(ActivityHowItWorks.class.getName(), clickAndGetStarted(screen, R.id.side_menu_button_how_it_works));
        assertEquals(ActivityQualityGuarantee.class.getName(), clickAndGetStarted(screen, R.id.side_menu_button_quality_guarantee));
        assertEquals(ActivityPastOrders.class.getName(), clickAndGetStarted(screen, R.id.side_menu_button_past_orders));
        assertEquals(ActivityOrderStatus.class.getName(), clickAndGetStarted(screen, R.id.side_menu_button_order_status));

        screen.findViewById(R.id.side_menu_button_contact_us).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Contact us starts a chooser whose EXTRA_INTENT wraps the actual SENDTO mailto intent,
        // addressed to the configured support email.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("help@shop.example", mail.getData().getSchemeSpecificPart());

        screen.onClickShoppingCart(null);
        assertEquals(ActivityShoppingCart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Exit starts the host activity named by setHostAppActivity and finishes the products
        // screen.
        assertEquals(MainActivity.class.getName(), clickAndGetStarted(screen, R.id.side_menu_button_exit));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sideMenuShowsOnlyTheConfiguredButtons() {
        config.setVisibleSideMenuButtons(Arrays.asList(SideMenuButton.HELP, SideMenuButton.EXIT));
        // With neither country nor currency changeable, the whole options block holding both is
        // gone, not just its rows.
        config.setChangeableCountry(false);
        config.setChangeableCurrency(false);
        ActivityProductsV2 screen = openProducts();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.side_menu_button_help).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.side_menu_button_exit).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.side_menu_button_about_us).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.side_menu_button_order_status).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_side_menu_options).getVisibility());
    }

    @Test
    public void sideMenuIsHiddenWhenDisabled() {
        config.setSideMenuEnabled(false);
        ActivityProductsV2 screen = openProducts();

        // A disabled menu has no buttons in the hierarchy at all, and onClickMenu leaves it
        // closed.
        assertNull(screen.findViewById(R.id.side_menu_button_about_us));
        assertFalse(screen.getSlidingMenu().isMenuShowing());
        screen.onClickMenu(null);
        assertFalse(screen.getSlidingMenu().isMenuShowing());
    }
}
