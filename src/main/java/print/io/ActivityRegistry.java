package print.io;

/**
 * Names an activity class of the SDK.
 */
public class ActivityRegistry {
    /**
     * Set once at construction and final, so it never changes.
     */
    public final Class<?> activityClass;

    public ActivityRegistry(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
