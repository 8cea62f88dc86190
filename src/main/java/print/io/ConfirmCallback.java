/*
 * Reacts to the result of a cart price refresh by showing progress on construction and then, once
 * the activity is resumed, hiding it. It then either shows an error dialog that offers a retry or
 * calls onConfirmed. A retry passes this same callback to Dialogs.refreshPrices, so a failing
 * refresh can repeat until it succeeds or the user cancels.
 */
package print.io;

import android.widget.Toast;

/**
 * Handles the result of refreshing the shopping cart prices
 */
public abstract class ConfirmCallback implements SideMenuListener.Callback {

	public ActivitySideMenu activity;
	
	public ConfirmCallback(ActivitySideMenu activity) {
		this.activity = activity;
		// Progress is shown as soon as the callback exists, and the runnable in onResult hides it.
		activity.showProgress();
	}

    public abstract void onConfirmed();
	
	@Override
	public void onResult(final boolean connectionError, final boolean pricesError,
			final boolean itemsRemoved) {

		// All UI work is held back until the activity is resumed.
		activity.runWhenResumed(new Runnable() {
			
			@Override
			public void run() {
				activity.hideProgress();
				String message = null;
		    	if (connectionError) {
		    		message = getActivity(ConfirmCallback.this).getString(R.string.internet_connection_error);			
		    	}
		    	else if (pricesError) {
		    		message = getActivity(ConfirmCallback.this).getString(R.string.error_getting_shopping_cart_items_prices);
		    	}
		    	else {
		    		// Removed items still count as success: the toast is shown and onConfirmed
		    		// still runs.
		    		if (itemsRemoved) {
		    			Toast.makeText(getActivity(ConfirmCallback.this), R.string.error_some_items_were_removed_from_shopping_cart, Toast.LENGTH_LONG).show();    		   			
		    		}		    	  
		    		onConfirmed();
		    	}
		    	
		    	if (StringUtils.isNotBlank(message)) {
		    		DialogUtils.showErrorDialog(getActivity(ConfirmCallback.this), message, new CartRefreshCallback.Listener(){

						@Override
						public void onRetry() {
				    		getActivity(ConfirmCallback.this).showProgress();
				    		Dialogs.refreshPrices(getActivity(ConfirmCallback.this), ConfirmCallback.this);
						}

						@Override
						public void onCancel() {
                            // Cancelling the error dialog closes the whole activity rather than
                            // only the dialog.
                            getActivity(ConfirmCallback.this).finish();
						}		    			
		    		});
		    	}				
			}
		});
	}
	
	/**
	 * Used by inner class to access outer property
	 */
	public static ActivitySideMenu getActivity(ConfirmCallback instance) {
		return instance.activity;
	}

}
