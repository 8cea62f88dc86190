/*
 * Abstract base whose callbacks all do nothing: activity lifecycle events plus identify, track,
 * alias, screen and flush payloads, so a subclass overrides only the ones it needs.
 */
package print.io;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityLifecycleHooks<T> {

    /**
     * Builds a hooks instance from HooksSettings and Config, and getName reports the name the
     * factory goes by.
     */
    public interface Factory {
        ActivityLifecycleHooks<?> createHooks(HooksSettings settings, Config config);

        String getName();
    }

    public void onIdentify(IdentifyPayload payload) {
    }

    public void onFlush(AliasPayload payload) {
    }

    public void onSaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onScreen(GroupPayload payload) {
    }

    public void onAlias(AliasPayload2 payload) {
    }

    public void onTrack(TrackPayload payload) {
    }

    public void onStart() {
    }

    public void onResume(Activity activity) {
    }

    public void onCreate(Activity activity, Bundle bundle) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy() {
    }

    public void onDetach(Activity activity) {
    }

    public void onDestroyActivity(Activity activity) {
    }
}
