/*
 * Shows a static how-it-works layout, tracks the screen on each resume and leaves with a
 * slide-out-right animation on hardware back or the back button.
 */
package print.io;

import android.os.Bundle;
import android.view.View;

public class ActivityHowItWorks extends ActivitySideMenu {

    @Override
    public String getScreenName() {
        return "How It Works";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        // Goes through onBackPressed so the back button gets the same transition animation.
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_how_it_works);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }
}
