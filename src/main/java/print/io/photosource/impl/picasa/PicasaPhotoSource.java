/*
 * Connects the picker to Picasa through the Android AccountManager. Login reuses the remembered
 * Google account when it still exists, or asks through a selection dialog, and then requests an
 * OAuth2 token for the Picasa data scope. LogginManagerCallback receives that request's result,
 * saves the token or launches the user-interaction intent AccountManager returns, and reports to
 * the caller's callback. Token and account name live in shared preferences through static helpers,
 * so all instances share one authorization state. Logout invalidates the token with AccountManager
 * before removing both entries.
 */
package print.io.photosource.impl.picasa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import print.io.ActivitySideMenu;
import print.io.SelectionDialog;
import print.io.StringUtils;
import print.io.ViewUtils;
import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

public class PicasaPhotoSource extends DefaultPhotoSource {
	public static final long serialVersionUID = 1223370272293048174L;

	/**
	 * Turns the outcome of getAuthToken into saved preferences and one callback call; the callback
	 * is not called on the path that launches an intent.
	 */
	public static class LogginManagerCallback implements AccountManagerCallback<Bundle> {
	
		public Context context;
		public PhotoSource.AuthorizationCompleteCallback authorizationCompleteCallback;
	
		public LogginManagerCallback(Context context, PhotoSource.AuthorizationCompleteCallback authorizationCompleteCallback) {
			this.context = context;
			this.authorizationCompleteCallback = authorizationCompleteCallback;
		}

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				// getResult blocks until the request finishes and throws if it was canceled or
				// failed, which the catch below reports.
				Bundle bundle = future.getResult();
				String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
	            String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
	            Intent intent = (Intent)bundle.getParcelable(AccountManager.KEY_INTENT);
	            // Missing name or token with an intent means the user must still act on the system
	            // screen, and the token is fetched again on a later login.
	            if (accountName == null || authToken == null) {	            
		            if (intent != null) {
		            	if (context instanceof Activity) {
			            	// Clearing FLAG_ACTIVITY_NEW_TASK matters because
			            	// startActivityForResult with that flag delivers a canceled result at
			            	// once instead of waiting for the screen.
			            	intent.setFlags(~Intent.FLAG_ACTIVITY_NEW_TASK & intent.getFlags());
	
			            	Activity activity = (Activity) context;
			            	// Request code for the account authorization screen
			            	activity.startActivityForResult(intent, ActivitySideMenu.PHOTOSOURCE_AUTHORIZATION_REQUEST_CODE);
		            	} else {
		            		// Starting an activity from a non-Activity context requires
		            		// FLAG_ACTIVITY_NEW_TASK.
		            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		context.startActivity(intent);
		            	}
		            } else {
		            	// No token and no intent counts as a failed login, so the remembered
		            	// account is cleared and the next login shows the account dialog again.
		            	saveAccountName(context, null);
		            	if (authorizationCompleteCallback != null) {
		            		authorizationCompleteCallback.call(false, false, accountName);
		            	}
		            }
	            } else {
	            	saveAccessToken(context, authToken);
	            	if (authorizationCompleteCallback != null) {
	            		authorizationCompleteCallback.call(false, true, accountName);
	            	}
	            }
			} catch (Exception e) {
				e.printStackTrace();
				if (authorizationCompleteCallback != null) {
					// The cancel flag is true only for OperationCanceledException; every other
					// exception is reported as a plain failure with no account name.
					authorizationCompleteCallback.call(e instanceof OperationCanceledException, false, null);
				}
			}
		}
	}

	/**
	 * Returns null when no token has been saved, which isAuthorized treats as logged out.
	 */
	public static String getAccessToken(Context context) {
		SharedPreferences prefs = ViewUtils.getPreferences(context);
		
		return prefs.getString(PicasaConstants.Prefs.AUTH_TOKEN, null);
	}

	public static String getAccountName(Context context) {
		SharedPreferences prefs = ViewUtils.getPreferences(context);
		
		return prefs.getString(PicasaConstants.Prefs.ACCOUNT_NAME, null);
	}
	
	public static void saveAccessToken(Context context, String accessToken) {
		SharedPreferences prefs = ViewUtils.getPreferences(context);
    	// commit() writes synchronously, so the token is stored before the callback below reports
    	// success.
    	prefs.edit().putString(PicasaConstants.Prefs.AUTH_TOKEN, accessToken).commit();
	}
	
	public static void saveAccountName(Context context, String accountName) {
		SharedPreferences prefs = ViewUtils.getPreferences(context);
    	prefs.edit().putString(PicasaConstants.Prefs.ACCOUNT_NAME, accountName).commit();
	}
	
	@Override
	public PhotoSourceNavigator<PicasaPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
		return new PicasaPhotoSourceNavigator(this, photoSourceNavigatorHolder);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.picasa);
	}
	
	@Override
	public int getServiceId() {
		return PicasaConstants.SERVICE_ID;
	}
	
	@Override
	public Drawable getSideMenuIcon(Context context) {
		boolean isAuthorized = isAuthorized(context);
		return context.getResources().getDrawable(isAuthorized ? R.drawable.icon_side_menu_ps_picasa_logged : R.drawable.icon_side_menu_ps_picasa);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_picasa_60);
	}
	
	@Override
	public boolean isAuthorized(Context context) {
		// Authorization means only that a non-empty token is stored; it is not checked with the
		// server.
		return StringUtils.isNotEmpty(getAccessToken(context));
	}
	
	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void login(final Activity context, final PhotoSource.AuthorizationCompleteCallback authorizationCompleteCallback) {
		AccountManager am = AccountManager.get(context);
		final Account[] array = am.getAccountsByType(PicasaConstants.ACCOUNT_TYPE);
		// With no Google account on the device, login fails at once with no dialog.
		if (array == null || array.length == 0) {
			if (authorizationCompleteCallback != null) {
				authorizationCompleteCallback.call(false, false, null);
			}
		} else {
			String accountName = getAccountName(context);
			for (Account account : array) {
				// A saved name that no longer matches any device account falls through to the
				// selection dialog.
				if (accountName != null && accountName.equals(account.name)) {
					am.getAuthToken(account, PicasaConstants.AUTH_TOKEN_TYPE, null, true,new LogginManagerCallback(context, authorizationCompleteCallback), null);
					return;
				}
			}
			final SelectionDialog<Account> dialog = new SelectionDialog<>(Arrays.asList(array));
			dialog.setTitle(context.getString(R.string.select_account));
			dialog.setViewFactory(new SelectionDialog.ViewFactory<Account>() {

				@Override
				public View createSeparatorView(LayoutInflater layoutInflater, ViewGroup parent) {
					return layoutInflater.inflate(R.layout.item_dialog_separator, parent, false);
				}

				@Override
				public View createView(LayoutInflater layoutInflater, ViewGroup parent, Account item) {
					View result = layoutInflater.inflate(R.layout.item_dialog_single_choice, parent, false);
					TextView textView = (TextView) result.findViewById(R.id.item_text);
					textView.setText(item.name);
					return result;
				}

			});
			dialog.setListener(new SelectionDialog.SelectionListener<Account>() {

				@Override
				public void onItemSelected(int position, Account selectedItem) {
					// Saving the name before requesting the token lets a later login skip the
					// dialog even if this request ends with an intent.
					saveAccountName(context, selectedItem.name);
					AccountManager.get(context).getAuthToken(selectedItem, PicasaConstants.AUTH_TOKEN_TYPE, null, true, new LogginManagerCallback(context, authorizationCompleteCallback), null);
					dialog.dismiss();
				}

				@Override
				public void onSelectionCanceled() {
					if (authorizationCompleteCallback != null) {
						authorizationCompleteCallback.call(true, false, null);
					}					
				}
			});
			// The cast throws ClassCastException unless the activity is a FragmentActivity; the
			// class name serves as the fragment tag.
			dialog.show(((FragmentActivity) context).getSupportFragmentManager(), PicasaPhotoSource.class.getName());
		}

	}
	
	@Override
	public void logout(Activity context) {
		// The token is read from preferences before the entries are removed, so the invalidation
		// still has the value.
		AccountManager.get(context).invalidateAuthToken(PicasaConstants.ACCOUNT_TYPE, getAccessToken(context));
		
		SharedPreferences prefs = ViewUtils.getPreferences(context);
		prefs.edit().remove(PicasaConstants.Prefs.ACCOUNT_NAME).commit();
		prefs.edit().remove(PicasaConstants.Prefs.AUTH_TOKEN).commit();
	}

}
