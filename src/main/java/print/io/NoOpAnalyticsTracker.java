/*
 * Implements every AnalyticsTracker callback as an empty method, so each event passed in is
 * dropped without reading the context or the event; it can stand wherever a tracker is required.
 */
package print.io;

import android.content.Context;

import print.io.analytics.ActionEvent;
import print.io.analytics.AnalyticsTracker;
import print.io.analytics.ItemEvent;
import print.io.analytics.ScreenViewEvent;
import print.io.analytics.TransactionEvent;

/**
 * The default tracker: records nothing.
 */
public class NoOpAnalyticsTracker implements AnalyticsTracker {

	@Override
	public void trackAction(Context context, ActionEvent aEvent) {
	}

	@Override
	public void trackItem(Context context, ItemEvent iEvent) {
	}

	@Override
	public void trackScreen(Context context, ScreenViewEvent sEvent) {
	}

	@Override
	public void trackTransaction(Context context, TransactionEvent tEvent) {
	}
}
