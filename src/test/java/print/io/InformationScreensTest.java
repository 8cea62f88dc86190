/*
 * Opens each information screen of the SDK, with a config pointing at the local server. Each must
 * show its string resource in the native content area with tappable links. The quality guarantee's
 * back button must finish that screen, and the how-it-works text must appear once in its window.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import localserver.PrintApiServer;

@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    private PrintApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The native_content area must be visible, and the text view must show the given string
     * exactly. It must also use LinkMovementMethod, so links in the text respond to taps.
     */
    private static void assertShowsText(ActivitySideMenu screen, int textId, int stringId) {
        TextView text = screen.findViewById(textId);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.native_content).getVisibility());
        assertEquals(screen.getString(stringId), text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void aboutHelpHowItWorksAndQualityGuaranteeShowTheirTexts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new PrintApiServer(0);
        server.useForSdk();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("recipe");
        PIO.setConfig(app, config);

        assertShowsText(Robolectric.buildActivity(ActivityAbout.class).setup().get(),
                R.id.textview_about_text, R.string.pio_about_native_text);
        assertShowsText(Robolectric.buildActivity(ActivityHelp.class).setup().get(),
                R.id.textview_help_text, R.string.help_text);
        ActivityQualityGuarantee quality = Robolectric.buildActivity(ActivityQualityGuarantee.class).setup().get();
        assertShowsText(quality, R.id.textview_quality_guarantee_text, R.string.quality_guarantee_text);
        // The back layout's click handler finishes the screen, which isFinishing reports at once.
        quality.findViewById(R.id.layout_back_button).performClick();
        assertTrue(quality.isFinishing());

        ActivityHowItWorks howItWorks = Robolectric.buildActivity(ActivityHowItWorks.class).setup().get();
        ArrayList<View> found = new ArrayList<View>();
        // Searches the whole decor view tree for views carrying the how-it-works string.
        howItWorks.getWindow().getDecorView().findViewsWithText(found,
                howItWorks.getString(R.string.pio_how_it_works_text), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match; none or a duplicate both fail.
        assertEquals(1, found.size());
    }
}
