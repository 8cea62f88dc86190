/*
 * Screen-view event: adds a screen name, null until set, to the base time and anonymous id.
 */
package print.io.analytics;

public class ScreenViewEvent extends BaseEvent {

	public String screenName;

	public ScreenViewEvent() {
		super();
	}

	/**
	 * Keeps source timestamp.
	 */
	public ScreenViewEvent(ScreenViewEvent aEvent) {
		super(aEvent);
		this.screenName = aEvent.screenName;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

}
