/*
 * Builds a tag map for one tracking event and hands it to a subclass's send method with a fixed
 * version string. trackEvent starts the session, builds a key from prefix, category and event
 * name, and stores it under two tags. A third tag adds the event's label built from the config
 * settings. Subclasses may add tags in addExtras before the optional selected option is added and
 * the map is sent.
 */
package print.io;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AnalyticsTracker2 {

    public final TrackerConfig config;

    public AnalyticsTracker2(TrackerConfig config) {
        this.config = config;
    }

    public TrackerConfig getConfig() {
        return config;
    }

    public abstract String getCategory();

    public abstract void send(String trackerVersion, Map tags);

    public void addExtras(Map tags, TrackingEvent event, String selectedOption, String label) {}

    private String buildKey(TrackingEvent event, boolean isError) {

        String key = TrackingConstants.PREFIX + ":" + getCategory() + ":" + event.getName();

        if (isError) {
            key += "|error";
        }

        return key;
    }

    public void trackEvent(TrackingEvent event, boolean isError, String selectedOption, String date, String label) {

        AnalyticsSession.start();

        String locale = Locale.getDefault().toString();

        Map<String, String> tags = new HashMap<String, String>();

        // The error suffix on the keys depends only on selectedOption being non-empty; the isError
        // argument only reaches buildLabel.
        boolean isErrorBoolean = !Strings.isEmpty(selectedOption);

        tags.put("gn", buildKey(event, isErrorBoolean));

        tags.put("v31", buildKey(event, isErrorBoolean));

        // Example: event name "x" with a non-empty selectedOption gives c25 =
        // PREFIX:category:x|error:label|error, with the suffix added once by buildKey and once
        // below.
        String c25 = buildKey(event, isErrorBoolean) + ":" + event.buildLabel(config.getSettings(), isError);

        if (isErrorBoolean) {
            c25 += "|error";
        }

        tags.put("c25", c25);
        tags.put("v25", "D=c25");

        tags.put("c37", TrackingConstants.APP_ID + "::");

        tags.put("c50", locale);

        tags.put("c35", "out");

        // The date argument is passed in the selectedOption slot of addExtras, so overrides
        // receive the date there.
        addExtras(tags, event, date, label);

        if (selectedOption != null) {
            tags.put("c29", selectedOption);
        }

        send("2.13.3", tags);
    }

}
