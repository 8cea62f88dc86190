/*
 * Base for analytics events: stamps creation time in epoch milliseconds and holds an optional
 * anonymous id, null until set.
 */
package print.io.analytics;

public abstract class BaseEvent {

	public String anonymousId;
	public long timestamp;

	public BaseEvent() {
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Keeps the source's time.
	 */
	public BaseEvent(BaseEvent aEvent) {
		this.timestamp = aEvent.timestamp;
		this.anonymousId = aEvent.anonymousId;
	}

	public String getAnonymousId() {
		return anonymousId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setAnonymousId(String anonymousId) {
		this.anonymousId = anonymousId;
	}

}
