/*
 * Contract for sending four kinds of analytics events, each with an Android Context; every
 * implementation is also Serializable.
 */
package print.io.analytics;

import android.content.Context;

import java.io.Serializable;

public interface AnalyticsTracker extends Serializable {

	void trackAction( Context context, ActionEvent aEvent );

	void trackItem( Context context, ItemEvent iEvent );

	void trackScreen( Context context, ScreenViewEvent sEvent );

	void trackTransaction( Context context, TransactionEvent tEvent );

}
