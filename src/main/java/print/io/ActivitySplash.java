/*
 * Shows the SDK splash screen and decides when to launch the SDK. In the live environment it first
 * asks PrintApi for version info and either shows an upgrade dialog or begins the timed splash; in
 * other environments it begins the timed splash at once. The timed splash fades in the logo, runs
 * SplashTimeoutTask in the background, and calls startPio once the configured timeout has passed.
 * The lifecycle callbacks and the timer share the paused and timeoutExpired flags, so a timeout
 * that ends while the activity is paused is deferred until onResume.
 */
package print.io;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;

import print.io.beans.response.VersionResponse;
import print.io.piopublic.Environment;

/**
 * Splash screen that checks for a newer SDK version in the live environment and then starts the SDK
 * once the splash screen timeout has passed.
 */
public class ActivitySplash extends FragmentActivity {

    public ImageView logoImage, splashImage;
    /**
     * paused is kept up to date by onPause and onResume; timeoutExpired records that the timer
     * fired while paused, so onResume restarts the timeout instead of the SDK being launched from
     * the background.
     */
    public boolean paused, timeoutExpired;
    public Animation fadeInAnimation;
    /**
     * Holds the last version result; onClickNo does nothing while it is still null.
     */
    public VersionResponse versionResponse;

    /**
     * Goes through PIO.getRestoredPIOConfig, which reloads the stored config when none is set in
     * memory.
     */
    private PIOConfig getPioConfig() {
        return PIO.getRestoredPIOConfig(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        this.logoImage = (ImageView) findViewById(R.id.imageview_splash_screen_logo);
        splashImage = (ImageView) findViewById(R.id.imageview_splash_screen);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Resets the animation so it plays from its first frame each time startSplashTimeout
        // starts it.
        fadeInAnimation.reset();

        // Crash reporting starts only when a key is configured, and the library is looked up by
        // reflection; any exception from the lookup or the call is printed and the splash carries
        // on.
        if (StringUtils.isNotBlank(getPioConfig().getBugSenseKey())) {
            try {
                Class<?> clazz = Class.forName("com.bugsense.trace.BugSenseHandler");
                Method method = clazz.getDeclaredMethod("initAndStartSession", Context.class, String.class);
                if (method != null) {
                    method.invoke(null, this, getPioConfig().getBugSenseKey());
                } else {
                    Logger.warn(this.getClass(), "BugSense is not started. Reason: BugSense library v3.5 was not found in the build path.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // check if update is required
        if (getPioConfig().getEnvironment() == Environment.LIVE) {
            // View changes in these callbacks are posted through runOnUiThread so they run on the
            // main thread.
            PrintApi.getVersion(new ResponseCallback<VersionResponse>() {
                // Closes the splash when the error dialog reports a result, so after a failed
                // version check the SDK is not started; revertSelection is ignored.
                private ColorPickerCallbacks.Listener dismissListener = new ColorPickerCallbacks.Listener() {

                    @Override
                    public void onResult(boolean revertSelection) {
                        finish();
                    }
                };

                @Override
                public void onResponse(VersionResponse result) {
                    versionResponse = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a version number above 132 shows the upgrade dialog, e.g. 133
                            // shows it, while 132 goes straight to the timed splash.
                            if (132 < versionResponse.getNumberOfVersion()) {
                                TextView textview = (TextView) findViewById(R.id.textview_upgrade_to);
                                // A forced upgrade changes both the message and the negative
                                // button, which reads exit, and onClickNo then finishes instead of
                                // continuing.
                                String message = versionResponse.isForceUpgrade() ? getString(R.string.upgrade_to_force_upgrade, versionResponse.getVersion())
                                        : getString(R.string.upgrade_to, versionResponse.getVersion());
                                textview.setText(message);

                                Button button = (Button) findViewById(R.id.button_no);
                                button.setText(versionResponse.isForceUpgrade() ? getString(R.string.exit) : getString(R.string.later));
                                findViewById(R.id.layout_dialog).setVisibility(View.VISIBLE);
                            } else {
                                startSplashTimeout();
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorDialog(ActivitySplash.this, dismissListener);
                        }
                    });
                }

                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorDialog(ActivitySplash.this, dismissListener);
                        }
                    });
                }
            });
        } else {
            startSplashTimeout();
        }
    }

    /**
     * A timeout of zero or less skips the animation and the background task and starts the SDK
     * immediately.
     */
    private void startSplashTimeout() {
        long splashScreenTimeout = getPioConfig().getSplashScreenTimeout();
        if (splashScreenTimeout > 0) {
            logoImage.clearAnimation();
            logoImage.startAnimation(fadeInAnimation);
            splashImage.setVisibility(View.VISIBLE);
            // run the task, then start PIO once the splash screen timeout has passed
            ViewUtils.runInBackground(
                    new SplashTimeoutTask(ActivitySplash.this, new ResultCallback2() {
                        // Captured when the callback is built, just before the task starts, so the
                        // task's own run time counts toward the timeout.
                        long start = System.currentTimeMillis();

                        @Override
                        public void onComplete(boolean result) {
                            // E.g. timeout 3000 ms and task took 1200 ms gives a 1800 ms delay; if
                            // the task took 3500 ms, timeLeft is negative and the start happens
                            // immediately.
                            long timeLeft =
                                    getPioConfig().getSplashScreenTimeout() - (System.currentTimeMillis() - start);
                            if (timeLeft > 0) {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // paused is checked when the delay ends, not when it is
                                        // scheduled, so pausing during the wait defers the start.
                                        if (!paused) {
                                            startPio();
                                        } else {
                                            timeoutExpired = true;
                                        }
                                    }
                                };
                                // Posting to the main looper makes the runnable run on the main
                                // thread whatever thread onComplete was called on.
                                new Handler(Looper.getMainLooper()).postDelayed(runnable, timeLeft);
                            } else {
                                if (!paused) {
                                    startPio();
                                } else {
                                    timeoutExpired = true;
                                }
                            }
                        }
                    })
            );
        } else {
            startPio();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (timeoutExpired) {
            // Clearing the flag first stops a later resume from restarting again; the restart runs
            // the whole timeout, animation and task again, not only the time that was left.
            timeoutExpired = false;
            startSplashTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * finish runs only after a successful start; on PIOException the message is shown as a toast
     * and the splash stays open.
     */
    private void startPio() {
        try {
            PIO.start(ActivitySplash.this);
            finish();
        } catch (PIOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickYes(View view) {
        // Opens the configured store URL; if no activity can handle it the error is only printed
        // and the dialog stays visible.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPioConfig().getGooglePlayAppUrl()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown only after a version result arrives, so versionResponse is normally set
     * by the time this button is pressed.
     */
    public void onClickNo(View view) {
        if (versionResponse != null) {
            if (versionResponse.isForceUpgrade()) {
                finish();
            } else {
                // start the splash screen timeout
                findViewById(R.id.layout_dialog).setVisibility(View.GONE);
                startSplashTimeout();
            }
        }
    }
}
