package print.io.superactivities;

import androidx.fragment.app.FragmentActivity;

/**
 * Plain base activity of the photo source sign-in screens.
 */
public class SuperActivity extends FragmentActivity {
}
