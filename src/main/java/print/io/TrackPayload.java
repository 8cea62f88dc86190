package print.io;

/**
 * Builds a payload of type track from a sender and options, storing the event name under "event"
 * and the properties under "properties" through BasePayload's put.
 */
public class TrackPayload extends BasePayload {
    public TrackPayload(Sender sender, PayloadOptions alias, String name, FluentParams properties) {
        super(PayloadType.track, sender, alias);

        put("event", name);
        put("properties", properties);
    }

    /**
     * Reads the name back from the "event" entry, which toString shows as the payload's only
     * field.
     */
    public String getEvent() {
        return super.getString("event");
    }

    @Override
    public String toString() {
        return "TrackPayload{"
                + "event=\""
                + getEvent()
                + "\""
                + "}";
    }
}
