/*
 * Queues analytics events onto one background thread and sends each one to up to two trackers: a
 * default tracker and one taken from the restored PIO config. The convenience methods build
 * ScreenViewEvent or ActionEvent objects, and they all funnel into trackEvent. trackEvent drops
 * null input and submits a TrackingTask. Both trackers are cached in static fields that are filled
 * lazily on first use, and TrackingTask resolves them under the AnalyticsDispatcher class lock.
 * The executor has a single thread, so tasks run one at a time in submission order.
 */
package print.io;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import print.io.analytics.ActionEvent;
import print.io.analytics.AnalyticsTracker;
import print.io.analytics.BaseEvent;
import print.io.analytics.ItemEvent;
import print.io.analytics.ScreenViewEvent;
import print.io.analytics.TransactionEvent;
import print.io.piopublic.ProductType;

public class AnalyticsDispatcher {

     /**
      * Single worker thread, so tracker calls never overlap and events reach the trackers in the
      * order trackEvent submitted them.
      */
     public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Cached default tracker. getDefaultTracker fills it with a NoOpAnalyticsTracker only while it
     * is null, so a tracker assigned here beforehand is used instead.
     */
    public static AnalyticsTracker defaultTracker;
    /**
     * Cached tracker from the restored config. While the config yields null it stays null, and the
     * lookup is repeated for each task.
     */
    public static AnalyticsTracker configTracker;

    /**
     * Carries one event and a context to the executor thread and delivers the event to both
     * trackers there.
     */
    public static class TrackingTask implements Runnable {
        public Context appContext;
        public BaseEvent event;

        public TrackingTask(Context appContext, BaseEvent event){
            // Keeps the application context rather than the passed one, so a queued task holds no
            // reference to a shorter-lived context such as an Activity. A null context would throw
            // here, which trackEvent prevents by checking first.
            this.appContext = appContext.getApplicationContext();
            this.event = event;
        }
        @Override
        public void run() {
            // Holds the same class lock as trackEvent while the trackers are resolved. The lazy
            // tracker fields are then never set while a task is reading them.
            AnalyticsTracker tracker;
            AnalyticsTracker restoredTracker;
            synchronized (AnalyticsDispatcher.class) {
                tracker = AnalyticsDispatcher.getTracker(appContext);
                restoredTracker = AnalyticsDispatcher.getConfigTracker(appContext);
            }
            // Stamps the event with the anonymous user id on the worker thread, outside the lock,
            // before either tracker sees it.
            event.setAnonymousId(AnonymousIdProvider.getUserId(appContext));

            // The event's runtime type picks the tracker method. A type outside the four handled
            // subclasses raises PIOException, which the catch below only logs. A failing tracker
            // therefore neither stops the second tracker nor ends the executor thread.
            if (tracker != null) {
                try {
                    if (event instanceof ActionEvent) {
                        tracker.trackAction(appContext, (ActionEvent) event);
                    } else if (event instanceof ScreenViewEvent) {
                        tracker.trackScreen(appContext, (ScreenViewEvent) event);
                    } else if (event instanceof TransactionEvent) {
                        tracker.trackTransaction(appContext, (TransactionEvent) event);
                    } else if (event instanceof ItemEvent) {
                        tracker.trackItem(appContext, (ItemEvent) event);
                    } else {
                        throw new PIOException("Unknown Event type");
                    }
                } catch (Exception e) {
                    Logger.logException(AnalyticsTracker.class, "PIO track", e);
                }
            }

            // Repeats the same dispatch for the config tracker. It runs even when the default
            // tracker was null or threw.
            tracker = restoredTracker;
            if (tracker != null) {
                try {
                    if(event instanceof ActionEvent){
                        tracker.trackAction(appContext, (ActionEvent)event);
                    }else if(event instanceof ScreenViewEvent){
                        tracker.trackScreen(appContext, (ScreenViewEvent)event);
                    }else if(event instanceof TransactionEvent){
                        tracker.trackTransaction(appContext, (TransactionEvent)event);
                    }else if(event instanceof ItemEvent){
                        tracker.trackItem(appContext, (ItemEvent)event);
                    }else{
                        throw new PIOException("Unknown Event type");
                    }
                }catch (Exception e){
                    Logger.logException(AnalyticsTracker.class, tracker.getClass().getSimpleName()+".trackEvent threw an exception", e);
                }
            }
        }
    }

    /**
     * Alias of getDefaultTracker; that lookup does not use the context argument.
     */
    public static AnalyticsTracker getTracker(final Context context) {
        return getDefaultTracker(context);
    }

    /**
     * Used to track screen usage
     * @param screenName The screen being viewed
     */
    public static void trackScreen(Context context, String screenName) {
        ScreenViewEvent event = new ScreenViewEvent();
        event.setScreenName(screenName);
        trackEvent(context, event);
    }

    /**
     * Used to track button click usage.
     * @param identifier String identifying the pressed button.
     * @param screenName The screen the button is located on.
     */
    public static void trackButtonClick(Context context, String screenName, String identifier) {
        ActionEvent event = new ActionEvent();
        event.setCategory("Button clicks");
        event.setAction(identifier);
        event.setLabel(screenName);
        trackEvent(context, event);
    }

    /**
     * @param action The action.
     * @param label The label.
     */
    public static void trackAction(Context context, String category, String action, String label) {
        ActionEvent event = new ActionEvent();
        event.setCategory(category);
        event.setAction(action);
        event.setLabel(label);
        trackEvent(context, event);
    }

    /**
     * @param action The action.
     * @param label The label.
     * @param value The value.
     */
    public static void trackActionWithValue(Context context, String category, String action, String label, int value) {
        ActionEvent event = new ActionEvent();
        event.setCategory(category);
        event.setAction(action);
        event.setLabel(label);
        event.setValue(value);
        trackEvent(context, event);
    }

    /**
     * @param coupons list with the names of the applied coupons
     */
    public static void trackCoupons(Context context, List<String> coupons) {
        // Sends one "Coupons" action per coupon, labelled with the coupon name. An empty list
        // sends nothing, and a null list throws NullPointerException from the loop.
        for(String coupon: coupons){
            trackAction(context, "Coupons", "Coupon applied", coupon);
        }
    }

    public static void trackEvent(Context context, BaseEvent event) {
        // Serializes submissions on the same class lock that TrackingTask.run takes while it
        // resolves the trackers.
        synchronized (AnalyticsDispatcher.class) {
            if ((context == null) || (event == null)) {
                // Names the null argument in the log. When both are null the message names the
                // event, so trackEvent(null, null) logs "Event is null".
                String object = (event == null) ? "Event" : "Context";
                StringBuilder sb = new StringBuilder(object).append(" is null");
                Logger.logMessage(AnalyticsTracker.class, sb.toString());
            } else {
                // Only queues the task. Tracking and any failure happen later on the executor
                // thread, so this call returns at once.
                executor.execute(new TrackingTask(context, event));
            }
        }
    }

    public static void trackItem(final Context context, ItemEvent event) {
        trackEvent(context, event);
    }

    public static void trackTransaction(Context context, TransactionEvent event) {
        trackEvent(context, event);
    }

    /**
     * Tracks an action for a product type.
     * @param productType PIO product type.
     * @param action Action to track.
     * @param screenName The screen the action is on.
     */
    public static void trackProductAction(Context context, ProductType productType, String action, String screenName) {
        // A null product type drops the action silently. Otherwise the enum constant's name()
        // becomes the category, with the screen name as label.
        if (productType != null) {
            trackAction(context, productType.name(), action, screenName);
        }
    }

    /**
     * Returns the AnalyticsTracker from the restored PIO config.
     * @return tracker
     */
     public static AnalyticsTracker getConfigTracker(final Context context) {
         return getRestoredConfigTracker(context);
    }

    /**
     * <p>Used to setup the DefaultTracker.</p>
     * @return tracker
     */
    public static AnalyticsTracker getDefaultTracker(Context context) {
        // Lazy initialization with no lock of its own; TrackingTask calls it while holding the
        // class lock.
        if (defaultTracker == null){
          defaultTracker = new NoOpAnalyticsTracker();
        }
        return defaultTracker;
    }

    public static AnalyticsTracker getRestoredConfigTracker(Context context) {
        if (configTracker == null) {
            // Asks the restored PIO config for its tracker until it returns a non-null one. A null
            // result leaves the field null, so the next call asks again.
            configTracker = PIO.getRestoredPIOConfig(context).getAnalyticsTracker();
        }
        return configTracker;
    }

}
