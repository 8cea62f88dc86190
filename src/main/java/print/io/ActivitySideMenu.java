/*
 * Base activity for the SDK's screens, built on a sliding-menu activity. It sets the theme, the
 * progress dialog and either a full side menu or a disabled placeholder menu. It keeps the chosen
 * country and currency as JSON in shared preferences, mirrors their codes into the restored
 * config, and can fetch them from the print API, blocking until the answers arrive. Progress show
 * and hide requests from any thread are counted in one shared counter under a lock, so the dialog
 * stays up until every show has a matching hide. The volatile active flag, set in onCreate and
 * onResume and cleared in onPause, onStop, finish and onBackPressed, decides whether UI work runs
 * now or waits in pendingRunnables for onPostResume.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;
import print.io.piopublic.SideMenuButton;

public abstract class ActivitySideMenu extends SlidingFragmentActivity implements View.OnClickListener, TaskOwner, AddressValidationListener {
    /**
     * The logger is tagged with both the runtime subclass and this base class.
     */
    public final Logger log = new Logger(new Class[]{getClass(), ActivitySideMenu.class});
    /**
     * Comes from the DIRECT_JUMP intent extra on first creation, or from the saved instance state
     * when the activity is recreated.
     */
    public boolean isDirectJump;

    private Country restoreSelectedCountry() {
        // Stored as JSON under COUNTRY; an empty string is passed when nothing has been saved yet,
        // and the result is whatever Country.fromJson gives for it.
        return Country.fromJson(getPreferences().getString("COUNTRY", ""));
    }

    private Currency restoreSelectedCurrency() {
        return Currency.fromJson(getPreferences().getString("CURRENCY", ""));
    }

    /**
     * Shows the currency symbol and the country flag in the side menu, only when a side menu
     * exists and is enabled in the config. The views are changed through runOnUiThread because
     * this is also reached from the API batch's onFinish in loadCountryAndCurrency.
     */
    private void updateCurrencyAndFlag() {
        if (hasSideMenu() && getPioConfig().isSideMenuEnabled()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedCurrency != null) {
                        ((TextView) findViewById(R.id.text_view_change_currency)).setText(FormatUtils.formatCurrencySymbol(selectedCurrency));
                    }
                    if (selectedCountry != null) {
                        // The flag image is loaded at a quarter of the screen width, so a
                        // 1080-pixel-wide screen requests a 270-pixel image.
                        int logoWidth = ViewUtils.getScreenWidth(ActivitySideMenu.this) / 4;
                        MyImageView imageview = (MyImageView) findViewById(R.id.image_view_country);
                        ImageLoader.displayDefault(ActivitySideMenu.this, selectedCountry.getFlagUrl(), imageview, R.drawable.placeholder_flag, logoWidth, null);
                    }
                }
            });
        }
    }

    private void setSideMenuIcon(PhotoSource source, ImageView menuButton) {
        menuButton.setImageDrawable(source.getSideMenuIcon(this));
    }

    /**
     * Each button starts enabled and is disabled on its first tap so a second tap can't start
     * another login or logout. It is enabled again by the logout dialog result or by the login
     * callback.
     */
    private void bindPhotoSourceButton(final PhotoSource source, final ImageView menuButton) {
        setSideMenuIcon(source, menuButton);
        menuButton.setEnabled(true);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuButton.setEnabled(false);
                // An authorized source offers logout; any other source starts a login.
                if (source.isAuthorized(ActivitySideMenu.this)) {
                    confirmLogout(source, menuButton);
                } else {
                    trackEvent("Photosource:" + source.getName(ActivitySideMenu.this) + " login (Side menu)");
                    performLogin(source, menuButton);
                }
            }
        });
    }

    /**
     * The button is enabled again whatever the answer. Only a confirmed answer logs out and swaps
     * the icon, which source.getSideMenuIcon picks afresh.
     */
    private void confirmLogout(final PhotoSource source, final ImageView menuButton) {
        DialogUtils.showMessageDialog(this, getString(R.string.logout_photo_source, source.getName(this)), new ConfirmDialogFragment.Listener() {
            @Override
            public void onResult(StyledDialogFragment fragment, boolean confirmed) {
                menuButton.setEnabled(true);
                if (confirmed) {
                    trackEvent("Photosource:" + source.getName(ActivitySideMenu.this) + " logout (Side menu)");
                    source.logout(ActivitySideMenu.this);
                    setSideMenuIcon(source, menuButton);
                }
            }
        });
    }

    /**
     * Source and button of the login in progress. onActivityResult reads them when a result with
     * PHOTOSOURCE_AUTHORIZATION_REQUEST_CODE arrives.
     */
    public PhotoSource pendingPhotoSource;
    public ImageView pendingImageView;

    /**
     * Records the pending source and button, then hands off to source.login. The callback clears
     * the pending fields, enables the button again through imageview.post, and on a finished login
     * refreshes the icon.
     */
    private void performLogin(PhotoSource source, ImageView imageview) {
        pendingPhotoSource = source;
        pendingImageView = imageview;
        source.login(this, new PhotoSource.AuthorizationCompleteCallback() {

            @Override
            public void call(boolean cancelled, boolean success, String message) {
                pendingPhotoSource = null;
                pendingImageView = null;

                imageview.post(new Runnable(){
                    @Override
                    public void run() {
                        imageview.setEnabled(true);
                    }});
                // A cancelled login only enables the button again; it shows no dialog and doesn't
                // refresh the icon.
                if (!cancelled) {
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            setSideMenuIcon(source, imageview);
                            final boolean success2 = success;
                            final PhotoSource source2 = source;
                            final String message2 = message;
                            // The result dialog goes through runWhenResumed so it is shown only
                            // while the activity is resumed. Success shows a fixed message,
                            // failure shows the source's message, and a blank failure message
                            // shows nothing.
                            runWhenResumed(new Runnable() {
                                @Override
                                public void run() {
                                    if (success2) {
                                        DialogUtils.showConfirmDialog(ActivitySideMenu.this, getString(R.string.successful_login_to_photo_source, source2.getName(ActivitySideMenu.this)));
                                    } else if (StringUtils.isNotBlank(message2)) {
                                        DialogUtils.showConfirmDialog(ActivitySideMenu.this, message2);
                                    }
                                }
                            });
                        }});
                }
            }

        });
    }

    /**
     * While active, the runnable runs at once on the main thread or is posted there from any other
     * thread. Otherwise it is queued under the list's lock, and onPostResume runs it later.
     */
    public void runWhenResumed(Runnable runnable) {
        if (active) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                runOnUiThread(runnable);
            }
        } else {
            synchronized(pendingRunnables) {
                pendingRunnables.add(runnable);
            }
        }
    }

    /**
     * The list is also its own lock: runWhenResumed adds under it and onPostResume drains it under
     * it.
     */
    public List<Runnable> pendingRunnables = new LinkedList<Runnable>();

    @Override
    public String getClientId() {
        return getPioConfig().getRecipeID();
    }

    @Override
    public boolean isAllProductsAndVariants() {
        return getPioConfig().isAllProductsAndVariants();
    }

    public boolean isDirectJump() {
        return isDirectJump;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public Currency getSelectedCurrency() {
        return selectedCurrency;
    }

    @Override
    public String getCountryCode() {
        // Null when no country has been chosen or restored.
        Country c = getSelectedCountry();
        if (c != null) {
            return c.getCode();
        } else {
            return null;
        }
    }

    @Override
    public String getCurrencyCode() {
        // Null when no currency has been chosen or restored.
        Currency c = getSelectedCurrency();
        if (c != null) {
            return c.getCode();
        } else {
            return null;
        }
    }

    @Override
    public String getLanguage() {
        // A language saved under LANGUAGE wins; otherwise the device locale's language code is
        // used.
        return getPreferences().getString("LANGUAGE", Locale.getDefault().getLanguage());
    }

    public SharedPreferences getPreferences() {
        return ViewUtils.getPreferences(this);
    }

    public void trackScreen() {
        AnalyticsDispatcher.trackScreen(this, getScreenName());
    }

    /**
     * These hold the in-memory choice. onCreate and onResume reload both from preferences, and
     * setCurrency and setCountry replace them.
     */
    public Currency selectedCurrency;
    public Country selectedCountry;

    public LayoutInflater layoutInflater;

    /**
     * Each call goes back to PIO.getRestoredPIOConfig, so the setters called on its result and
     * saveConfigInBackground act on whatever object that method returns.
     */
    public PIOConfig getPioConfig() {
        return PIO.getRestoredPIOConfig(this);
    }

    /**
     * Runs off the calling thread, so the config may not yet be written when this returns.
     */
    public void saveConfigInBackground() {
        ViewUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                ConfigStore.save(ActivitySideMenu.this, getPioConfig());
            }});
    }

    public ShoppingCart getShoppingCart() {
        return CartStore.getCart(this);
    }

    /**
     * Compares the persisted cart with the in-memory one and sends a local PIO_SDK_EVENTS
     * broadcast of type CART_CHANGED when their contents differ. The current cart is then
     * persisted, so the next call compares against this state and doesn't report the same change
     * twice.
     */
    public void checkCartChanged() {
        ShoppingCart savedCart = CartStore.loadCart(this);
        ShoppingCart currentCart = getShoppingCart();
        if (!ShoppingCart.haveSameContent(savedCart, currentCart)) {
            Intent intent = new Intent("PIO_SDK_EVENTS");
            intent.putExtra("TYPE", "CART_CHANGED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        CartStore.persistCurrentCart(this);
    }

    /**
     * Cached API answers are dropped first so that the forced price refresh fetches prices again.
     */
    private void clearCacheAndRefreshPrices() {
        PrintApi.clearCache();
        Dialogs.forceRefreshPrices(this, null);
    }

    /**
     * Returns true when a country and currency are selected, blocking the calling thread for up to
     * 20 seconds while missing data is fetched. User info is fetched only when a code is missing
     * from both the config and preferences; the country or currency list is fetched whenever the
     * stored choice doesn't match the config code. The batch's onFinish picks the codes, stores
     * them through setCountry and setCurrency, and releases the latch.
     */
    public boolean loadCountryAndCurrency() {
        selectedCurrency = restoreSelectedCurrency();
        selectedCountry = restoreSelectedCountry();
        final String configCountryCode = getPioConfig().getCountryCode();
        // Example: config country blank and nothing stored gives checkNewCountry true. Config "US"
        // with a stored "us" gives false for both flags, since the match ignores case. Config "US"
        // with nothing stored skips user info but still loads the country list.
        boolean checkNewCountry = StringUtils.isBlank(configCountryCode) && selectedCountry == null;
        // With a blank config code and a stored country, equalsIgnoreCase gets a blank or null
        // argument and returns false, so the country list is still fetched. onFinish then leaves
        // the stored country as it is.
        boolean needsCountryUpdate = checkNewCountry || !(selectedCountry != null && selectedCountry.getCode().equalsIgnoreCase(configCountryCode));
        final String configCurrency = getPioConfig().getCurrencyCode();
        boolean checkNewCurrency = StringUtils.isBlank(configCurrency) && selectedCurrency == null;
        boolean needsCurrencyUpdate = checkNewCurrency || !(selectedCurrency != null && selectedCurrency.getCode().equalsIgnoreCase(configCurrency));
        if (needsCountryUpdate || needsCurrencyUpdate) {
            // One count is enough: onFinish, onCancel or the first onError releases the waiter.
            // Any later countDown on a latch already at zero does nothing.
            final CountDownLatch latch = new CountDownLatch(1);
            // Stays false unless onFinish runs, so an error, cancel or timeout makes the method
            // return false.
            final ResultHolder<Boolean> result = new ResultHolder<Boolean>(false);
            final ResultHolder<List<Country>> countries = new ResultHolder<List<Country>>();
            final ResultHolder<List<Currency>> currencies = new ResultHolder<List<Currency>>();
            final ResultHolder<UserInfoResponse> userInfo = new ResultHolder<UserInfoResponse>();
            final ApiBatch completionTask = new ApiBatch(this) {

                @Override
                public void onFinish() {
                    // The config code comes first. The user-info code is used only when the config
                    // is blank and no country was stored, and it is upper-cased before the lookup.
                    String finalCountryCode = getPioConfig().getCountryCode();
                    if (StringUtils.isBlank(finalCountryCode) && selectedCountry == null && userInfo.value != null) {
                        finalCountryCode = StringUtils.toUpperCase(userInfo.value.getCountryCode());
                    }
                    if (StringUtils.isNotBlank(finalCountryCode) && (selectedCountry == null || !selectedCountry.getCode().equalsIgnoreCase(finalCountryCode))) {
                        // Country.findByCode searches the fetched list, and setCountry ignores a
                        // null argument, so a code missing from the list changes nothing.
                        setCountry(Country.findByCode(countries.value, finalCountryCode));
                    }
                    String finalCurrencyCode = getPioConfig().getCurrencyCode();
                    // As with the country, but the user-info currency code is passed on without a
                    // case change.
                    if (StringUtils.isBlank(finalCurrencyCode) && selectedCurrency == null && userInfo.value != null) {
                        finalCurrencyCode = userInfo.value.getCurrencyCode();
                    }
                    if (StringUtils.isNotBlank(finalCurrencyCode) && (selectedCurrency == null || !selectedCurrency.getCode().equalsIgnoreCase(finalCurrencyCode))) {
                        setCurrency(Currency.findByCode(currencies.value, finalCurrencyCode));
                    }

                    // Computed after both setters ran, so it shows whether the activity now has
                    // both values and not whether anything changed.
                    result.value = (selectedCurrency != null && selectedCountry != null);
                    refreshCountryAndCurrency(ActivitySideMenu.this);
                    latch.countDown();
                }

                @Override
                public void onCancel() {
                    latch.countDown();
                }};
            if (checkNewCountry || checkNewCurrency) {
                PrintApi.getUserInfo(completionTask, this, new ResponseCallback<UserInfoResponse>() {
                    @Override
                    public void onResponse(UserInfoResponse data) {
                        userInfo.value = data;
                    }

                    @Override
                    public void onError() {
                        // Any failed request stops the whole batch and releases the waiter with
                        // result still false.
                        completionTask.shutdown();
                        latch.countDown();
                    }});
            }
            if (needsCountryUpdate) {
                PrintApi.getAllCountries(completionTask, this, new ResponseCallback<CountriesResponse>() {
                    @Override
                    public void onResponse(CountriesResponse data) {
                        countries.value = data.getCountries();
                    }

                    @Override
                    public void onError() {
                        completionTask.shutdown();
                        latch.countDown();
                    }});
            }
            if (needsCurrencyUpdate) {
                PrintApi.getAllCurrencies(completionTask, this, new ResponseCallback<CurrenciesResponse>() {
                    @Override
                    public void onResponse(CurrenciesResponse data) {
                        currencies.value = data.getCurrencies();
                    }

                    @Override
                    public void onError() {
                        completionTask.shutdown();
                        latch.countDown();
                    }});
            }
            // Requests are registered before start so the batch knows every member it must wait
            // for.
            completionTask.start();
            try {
                // On timeout the batch is shut down so a late onFinish can't be expected, and
                // false is returned.
                if (!latch.await(20, TimeUnit.SECONDS)) {
                    log.info("Loading currency and country timed out.");
                    completionTask.shutdown();
                    return false;
                }
            } catch (InterruptedException e) {
                log.info("Loading currency and country interrupted.");
                completionTask.shutdown();
                e.printStackTrace();
                return false;
            }
            return result.value;
        } else {
            // Nothing needs fetching, so the side menu is refreshed straight from the restored
            // values.
            updateCurrencyAndFlag();
        }
        return true;
    }

    /**
     * The count badge is hidden for an empty cart and shown only while the cart icon is visible.
     * With the icon hidden and items present, the badge keeps its earlier state. Screens without
     * these views are skipped.
     */
    public void updateCartBadge() {
        ImageView cartImageview = (ImageView) findViewById(R.id.imageview_cart);
        TextView cartOverlayText = (TextView) findViewById(R.id.textview_overlay_num_items);
        final int numItems = getShoppingCart().getItems().size();
        if (cartImageview != null && cartOverlayText != null) {
            if (numItems == 0) {
                cartOverlayText.setVisibility(View.GONE);
            } else if (cartImageview.getVisibility() == View.VISIBLE) {
                cartOverlayText.setText(Integer.toString(numItems));
                cartOverlayText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static entry point so callers holding any ActivitySideMenu can refresh its currency symbol
     * and flag.
     */
    public static void refreshCountryAndCurrency(ActivitySideMenu activity) {
        activity.updateCurrencyAndFlag();
    }

    /**
     * The photo source area shows only when the side menu exists, is enabled, and the config
     * doesn't hide photo sources. The first six sources marked visible in the side menu are taken
     * in config order, and their count picks the grid shape.
     */
    private void showPhotoSourceButtons() {
        if (!(hasSideMenu() && getPioConfig().isSideMenuEnabled() && !getPioConfig().isPhotoSourcesHiddenInSideMenu())) {
            ViewUtils.setVisible(false, findViewById(R.id.layout_side_menu_photo_sources));
            return;
        }

        // at most six photo sources fit into the side menu grid
        List<PhotoSource> visibleSources = new ArrayList<PhotoSource>(6);
        if (getPioConfig().getPhotoSources() != null) {
            for (PhotoSource source : getPioConfig().getPhotoSources()) {
                if (source.isVisibleInSideMenu()) {
                    visibleSources.add(source);
                }
                if (visibleSources.size() == 6) {
                    break;
                }
            }
        }
        if (visibleSources.isEmpty()) {
            ViewUtils.setVisible(false, findViewById(R.id.layout_side_menu_photo_sources));
        } else {
            // Five or six sources use two rows of three, four use two rows of two, and one to
            // three use a single row.
            switch (visibleSources.size()) {
            case 6:
            case 5:
                layoutPhotoSources(visibleSources, 2, 3);
                break;
            case 4:
                layoutPhotoSources(visibleSources, 2, 2);
                break;
            case 3:
                layoutPhotoSources(visibleSources, 1, 3);
                break;
            case 2:
                layoutPhotoSources(visibleSources, 1, 2);
                break;
            case 1:
                layoutPhotoSources(visibleSources, 1, 1);
                break;
            }
        }
    }

    /**
     * rows must be 1 or 2, since only two row layouts exist. Cells are filled row by row, so the
     * source index is c + r * cols. For 2 by 3, the cell at row 1, column 2 gets index 5; with
     * five sources that cell is shown but no source is bound to it.
     */
    private void layoutPhotoSources(List<PhotoSource> visibleSources, int rows, int cols) {
        final LinearLayout[] rowLayouts = new LinearLayout[2];
        rowLayouts[0] = (LinearLayout) findViewById(R.id.layout_ps_row_1);
        rowLayouts[1] = (LinearLayout) findViewById(R.id.layout_ps_row_2);

        // The three separator views under the first row appear only in the two-row layout, one for
        // each column in use.
        ViewUtils.setVisible(cols >= 1 && rows == 2, findViewById(R.id.view_ps_row_separator_1));
        ViewUtils.setVisible(cols >= 2 && rows == 2, findViewById(R.id.view_ps_row_separator_2));
        ViewUtils.setVisible(cols >= 3 && rows == 2, findViewById(R.id.view_ps_row_separator_3));

        // buttons sit at even child positions, separators between them at odd ones
        for (int r = 0; r < rows; ++r) {
            rowLayouts[r].setVisibility(View.VISIBLE);
            for (int c = 0; c < cols; ++c) {
                rowLayouts[r].getChildAt(c * 2).setVisibility(View.VISIBLE);
                if (c > 0) {
                    rowLayouts[r].getChildAt(c * 2 - 1).setVisibility(View.VISIBLE);
                }
                int index = c + r * cols;
                if (index < visibleSources.size()) {
                    bindPhotoSourceButton(visibleSources.get(index), (ImageView) rowLayouts[r].getChildAt(c * 2));
                }
            }
        }
    }

    // --- progress dialog methods
    public AtomicInteger progressCount = new AtomicInteger(0);
    /**
     * Built in onCreate; cancelling it closes the activity.
     */
    public ProgressDialog progressDialog;
    /**
     * Volatile because the progress methods and runWhenResumed read it from background threads.
     */
    public volatile boolean active;
    /**
     * Both runnables are created at the end of onCreate and change the shared counter under its
     * lock, so they must exist before showProgress or hideProgress is called.
     */
    public Runnable showProgressRunnable;
    public Runnable hideProgressRunnable;

    /**
     * Used as the screen name for both screen tracking and button-click events.
     */
    public abstract String getScreenName();

    public void trackEvent(String value) {
        AnalyticsDispatcher.trackButtonClick(this, getScreenName(), value);
    }

    /**
     * Hides progress once and reports through the callback whether any progress is still pending.
     * From a background thread while active, the hide and the callback are posted to the UI
     * thread. While inactive, only the counter is lowered, and onResume later brings the dialog in
     * line with it. On the main thread the hide runs at once.
     */
    @Override
    public void runProgressAction(final AddressValidationListener.Callback callback) {
        synchronized (progressCount) {
            boolean mainthread = Looper.myLooper() == Looper.getMainLooper();
            if (!mainthread) {
                if (active) {
                    // With no callback the shared hide runnable is posted as is; otherwise the
                    // wrapper runs the hide and reports under the same lock.
                    Runnable r = callback == null ? hideProgressRunnable : new Runnable() {
                        @Override
                        public void run() {
                            synchronized (progressCount) {
                                hideProgressRunnable.run();
                                callback.onResult(progressCount.get() != 0);
                            }
                        }};
                    runOnUiThread(r);
                } else {
                    progressCount.decrementAndGet();
                    if (callback != null) {
                        callback.onResult(progressCount.get() != 0);
                    }
                }
            } else {
                hideProgressRunnable.run();
                if (callback != null) {
                    callback.onResult(progressCount.get() != 0);
                }
            }
        }
    }

    @Override
    public void showProgress() {
        synchronized (progressCount) {
            boolean mainthread = Looper.myLooper() == Looper.getMainLooper();
            if (!mainthread) {
                if (active) {
                    runOnUiThread(showProgressRunnable);
                } else {
                    progressCount.incrementAndGet();
                }
            } else {
                showProgressRunnable.run();
            }
        }
    }

    @Override
    public void hideProgress() {
        // Same path as runProgressAction, with no one told the result.
        runProgressAction(null);

    }

    @Override
    public ProgressDialog getProgressHost() {
        return progressDialog;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public void closeActivity() {
        finish();
    }

    /**
     * changed compares the new code, ignoring case, with the code stored in preferences, not with
     * selectedCurrency. Example: stored "USD" and new "usd" give false, yet preferences, config
     * and field are still rewritten. Only a real change clears the API cache, refreshes prices and
     * calls onCountryOrCurrencyChanged. A null currency changes nothing and returns false.
     */
    public boolean setCurrency(Currency currency) {
        boolean changed = false;
        if (currency != null) {
            Currency savedCurrency = restoreSelectedCurrency();
            changed = !currency.getCode().equalsIgnoreCase(savedCurrency != null ? savedCurrency.getCode() : "");
            // commit writes synchronously, so a following restoreSelectedCurrency already sees the
            // new value.
            getPreferences().
                edit().
                putString("CURRENCY", currency.toJson()).
                commit();
            getPioConfig().setCurrencyCode(currency.getCode());
            saveConfigInBackground();
            selectedCurrency = currency;
        }
        if (changed) {
            clearCacheAndRefreshPrices();
            onCountryOrCurrencyChanged();
        }
        return changed;
    }

    /**
     * Same rules as setCurrency, applied to the COUNTRY preference and the config's country code.
     */
    public boolean setCountry(Country country) {
        boolean changed = false;
        if (country != null) {
            Country savedCountry = restoreSelectedCountry();
            changed = !country.getCode().equalsIgnoreCase(savedCountry != null ? savedCountry.getCode() : "");
            getPreferences().
                edit().
                putString("COUNTRY", country.toJson()).
                commit();
            getPioConfig().setCountryCode(country.getCode());
            saveConfigInBackground();
            selectedCountry = country;
        }
        if (changed) {
            clearCacheAndRefreshPrices();
            onCountryOrCurrencyChanged();
        }
        return changed;
    }

    @Override
    public void finish() {
        active = false;
        super.finish();
    }

    /**
     * Subclasses return true to get the real side menu; this base version gives the disabled
     * placeholder.
     */
    public boolean hasSideMenu() {
        return false;
    }

    /**
     * A non-null value overrides the config's hide-status-bar setting when onCreate picks the
     * theme.
     */
    public Boolean getStatusBarOverride() {
        return null;
    }

    /**
     * Hook for subclasses, called after setCountry or setCurrency makes a change, and from
     * onResume when the stored choice differs from the one in memory.
     */
    public void onCountryOrCurrencyChanged() {

    }

    // --- activity lifecycle methods
    @Override
    public void onBackPressed() {
        active = false;
        super.onBackPressed();
    }

    /**
     * These request codes tell the activity results apart in onActivityResult; the authorization
     * code is public so other code can start an activity with it.
     */
    private static final int COUNTRY_ACTIVITY_REQUEST_CODE = 49156;
    private static final int CURRENCY_ACTIVITY_REQUEST_CODE = 49155;
    public static final int PHOTOSOURCE_AUTHORIZATION_REQUEST_CODE = 49160;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed country or currency choice toggles the sliding menu; other results leave it
        // as it is.
        if (requestCode == COUNTRY_ACTIVITY_REQUEST_CODE || requestCode == CURRENCY_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                toggle();
            }
        } else if (requestCode == PHOTOSOURCE_AUTHORIZATION_REQUEST_CODE) {
            // RESULT_OK runs the login again with the stored source and button. RESULT_CANCELED
            // only enables the button again, and the pending fields are cleared at the end either
            // way.
            if (pendingPhotoSource != null && pendingImageView != null) {
                if (resultCode == RESULT_OK) {
                    performLogin(pendingPhotoSource, pendingImageView);
                } else if (resultCode == RESULT_CANCELED) {
                    pendingImageView.setEnabled(true);
                }
                pendingPhotoSource = null;
                pendingImageView = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back_button) {
            onBackPressed();
        } else if (id == R.id.imageview_menu || id == R.id.imageview_menu_right) {
            onClickMenu(v);
        }
    }

    public void onClickAboutUs(View v) {
        startActivity(new Intent(this, ActivityAbout.class));
        trackEvent("About (Side menu)");
    }

    public void onClickChangeCountry(View v) {
        startActivityForResult(new Intent(this, ActivityCountry.class), COUNTRY_ACTIVITY_REQUEST_CODE);
        trackEvent("Change Country (Side menu)");
    }

    public void onClickChangeCurrency(View v) {
        startActivityForResult(new Intent(this, ActivityCurrency.class), CURRENCY_ACTIVITY_REQUEST_CODE);
        trackEvent("Change Currency (Side menu)");
    }

    public void onClickContactUs(View v) {
        // The menu is toggled first, then a mail chooser opens for the configured support address,
        // with a built-in default address when none is configured.
        toggle();
        String email = StringUtils.isBlank(getPioConfig().getSupportEmail()) ? "support@shop.example" : getPioConfig().getSupportEmail();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_support));
        startActivity(Intent.createChooser(intent, getString(R.string.email_support)));
        trackEvent("Contact Us (Side menu)");
    }

    public void onClickExitSDK(View v) {
        ActivityNavigator.exitSdk(this);
        trackEvent("Exit (Side menu)");
    }

    public void onClickHowItWorks(View v) {
        startActivity(new Intent(this, ActivityHowItWorks.class));
        trackEvent("How It Works (Side menu)");
    }

    /**
     * Does nothing, not even tracking, while the side menu is disabled in the config.
     */
    public void onClickMenu(View v) {
        if (getPioConfig().isSideMenuEnabled()) {
            trackEvent("Side Menu Toggle");
            toggle();
        }
    }

    public void onClickOrderStatus(View v) {
        startActivity(new Intent(this, ActivityOrderStatus.class));
        trackEvent("Order Status (Side menu)");
    }

    public void onClickPastOrders(View v) {
        startActivity(new Intent(this, ActivityPastOrders.class));
        trackEvent("Past Orders (Side menu)");
    }

    public void onClickQualityQuarantee(View v) {
        startActivity(new Intent(this, ActivityQualityGuarantee.class));
        trackEvent("Quality Guarantee (Side menu)");
    }

    public void onClickSMHelp(View v) {
        startActivity(new Intent(this, ActivityHelp.class));
        trackEvent("Help (Side menu)");
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back a cart activity already on the back stack instead of
     * stacking a new one, with a slide-in transition.
     */
    public void onClickShoppingCart(View v) {
        Intent intent = new Intent(this, ActivityShoppingCart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Picks the theme before super.onCreate, because the theme must be set before any views are
     * created. It then builds the progress dialog, restores the selection and sets up either the
     * full side menu or a placeholder with sliding turned off. The progress runnables are created
     * last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        PIOConfig config = PIO.getRestoredPIOConfig(this);
        boolean showStatusBar;
        // Reads the subclass override, if any, in place of the config's status-bar setting.
        if (getStatusBarOverride() != null) {
            showStatusBar = getStatusBarOverride();
        } else {
            showStatusBar = !getPioConfig().isHideStatusBar();
        }
        setTheme(showStatusBar ? R.style.ThemePrintIO : R.style.ThemePrintIONoStatusBar);
        super.onCreate(savedInstanceState);
        active = true;
        // restore isDirectJump from the saved state if there is one
        isDirectJump = savedInstanceState != null ? savedInstanceState.getBoolean("INSTANCE_STATE_IS_DIRECT_JUMP") : getIntent().getBooleanExtra("DIRECT_JUMP", false);
        // The extra is removed once read, so later reads of the intent see no DIRECT_JUMP; a
        // recreated activity gets the value from its saved state instead.
        getIntent().removeExtra("DIRECT_JUMP");
        if (StringUtils.isNotBlank(getPioConfig().getFacebookAppId())) {
            try {
                // The class lookup makes the setup a silent no-op when the Facebook SDK is absent
                // at runtime; ClassNotFoundException is swallowed.
                Class.forName("com.facebook.FacebookSdk");
                FacebookSdk.setApplicationId(getPioConfig().getFacebookAppId());
                FacebookSdk.sdkInitialize(getApplicationContext());
            } catch (ClassNotFoundException cnfe) {}
        }
        progressDialog = new ProgressDialog(this, !showStatusBar);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeActivity();
            }});
        selectedCurrency = restoreSelectedCurrency();
        selectedCountry = restoreSelectedCountry();

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (hasSideMenu() && getPioConfig().isSideMenuEnabled()) {
            setBehindContentView(R.layout.side_menu);
            findViewById(R.id.layout_change_country).setClickable(getPioConfig().isChangeableCountry());
            findViewById(R.id.layout_change_currency).setClickable(getPioConfig().isChangeableCurrency());
            // The options block is hidden only when neither country nor currency may be changed.
            if (!getPioConfig().isChangeableCountry() && !getPioConfig().isChangeableCurrency()) {
                findViewById(R.id.layout_side_menu_options).setVisibility(View.GONE);
            }

            showPhotoSourceButtons();

            // A copy is made so that removing EXIT leaves the config's list as it is. EXIT has its
            // own place in the menu, and the information block is hidden when no other button is
            // left.
            List<SideMenuButton> buttons = new ArrayList<SideMenuButton>(getPioConfig().getVisibleSideMenuButtons());
            ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.EXIT), findViewById(R.id.side_menu_button_exit));
            buttons.remove(SideMenuButton.EXIT);
            if (!buttons.isEmpty()) {
                ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.ABOUT), findViewById(R.id.side_menu_button_about_us));
                ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.HELP), findViewById(R.id.side_menu_button_help));
                ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.CONTACT_US), findViewById(R.id.side_menu_button_contact_us));
                ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.HOW_IT_WORKS), findViewById(R.id.side_menu_button_how_it_works));
                ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.ORDER_STATUS), findViewById(R.id.side_menu_button_order_status));
                ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.PAST_ORDERS), findViewById(R.id.side_menu_button_past_orders));
                ViewUtils.setVisible(ViewUtils.contains(buttons, SideMenuButton.QUALITY_GUARANTEE), findViewById(R.id.side_menu_button_quality_guarantee));
            } else {
                ViewUtils.setVisible(false, findViewById(R.id.layout_side_menu_information));
            }

            ViewUtils.setVisible(!getPioConfig().isVersionHiddenInSideMenu(), findViewById(R.id.linearlayout_version));
            TextView versionTextview = (TextView) findViewById(R.id.textview_version);
            versionTextview.setText(getString(R.string.version, "3.3.18", 132));

            getSlidingMenu().setBehindOffset(100);
            // mode 1 puts the menu on the right, 0 on the left
            getSlidingMenu().setMode(getPioConfig().isRightSideMenu() ? 1 : 0);
        } else {
            setBehindContentView(R.layout.side_menu_dummy);
            // touch mode 2 disables touch sliding
            getSlidingMenu().setTouchModeAbove(2);
            getSlidingMenu().setTouchModeBehind(2);
            getSlidingMenu().setSlidingEnabled(false);
            setSlidingActionBarEnabled(false);
        }
        // Always counts the request, but shows the dialog only while active and not already
        // showing.
        showProgressRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (progressCount) {
                    if (isActive() && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    progressCount.incrementAndGet();
                }
            }};
        // Dismisses only when the count reaches zero or below. A count below zero means more hides
        // than shows, so it is set back to zero and a warning is logged.
        hideProgressRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (progressCount) {
                    if (progressCount.decrementAndGet() <= 0) {
                        if (isActive() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (progressCount.get() < 0) {
                            progressCount.set(0);
                            log.warn("Progress dialog is dismissed more times than it was shown.");
                        }
                    }
                }
            }};
    }

    @Override
    public void onPostResume() {
        // Queued runnables run here after resume, each removed once it has run. The unlocked
        // isEmpty check only skips taking the lock when nothing is queued.
        super.onPostResume();
        if (!pendingRunnables.isEmpty()) {
            synchronized (pendingRunnables) {
                for (Iterator<Runnable> iter = pendingRunnables.iterator(); iter.hasNext();) {
                    iter.next().run();
                    iter.remove();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        log.info("onResume @" + Integer.toHexString(hashCode()));
        PIOConfig config = PIO.getRestoredPIOConfig(this);
        // Requests counted while the activity was inactive are applied here, for example two shows
        // and one hide leave a count of one and show the dialog.
        synchronized (progressCount) {
            // keep the dialog's visibility in line with the pending progress count
            if (progressCount.get() <= 0 && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if (progressCount.get() > 0 && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        // The extra is removed after use so the menu closes only once per intent.
        if (getIntent().getBooleanExtra("CLOSE_SIDE_MENU", false)) {
            getIntent().removeExtra("CLOSE_SIDE_MENU");
            showContent(false);
        }

        super.onResume();
        // Set after super.onResume; showProgressRunnable and hideProgressRunnable then act on the
        // dialog directly again.
        active = true;

        View helpLayout = findViewById(R.id.layout_help);
        // A header color of zero means none is configured. Otherwise the title bar and the help
        // badge take that color, the badge as a rounded single-color gradient.
        if (getPioConfig().getHeaderColor() != 0) {
            View titleLayout = findViewById(R.id.layout_titlebar);
            if (titleLayout != null) {
                titleLayout.setBackgroundColor(getPioConfig().getHeaderColor());
            }
            if (helpLayout != null) {
                GradientDrawable shape = new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] {getPioConfig().getHeaderColor(), getPioConfig().getHeaderColor()});
                shape.setCornerRadius(4);
                helpLayout.setBackground(shape);
            }
        }
        ViewUtils.setVisible(getPioConfig().isShowHelp(), helpLayout, findViewById(R.id.imageview_question_mark));
        if (StringUtils.isNotBlank(getPioConfig().getFacebookAppId())) {
            try {
                Class.forName("com.facebook.appevents.AppEventsLogger");
                AppEventsLogger.activateApp(this, getPioConfig().getFacebookAppId());
            } catch (ClassNotFoundException cnfe) {}
        }
        showPhotoSourceButtons();

        // Compares the in-memory choice with the stored one, for example after another screen
        // called setCurrency, and calls the subclass hook before the fields are reloaded from
        // preferences.
        boolean contentChanged = false;
        if ((selectedCurrency != null && !selectedCurrency.getCode().equalsIgnoreCase(restoreSelectedCurrency().getCode())) ||
            (selectedCountry != null && !selectedCountry.getCode().equalsIgnoreCase(restoreSelectedCountry().getCode()))) {
            contentChanged = true;
        }
        if (contentChanged) {
            onCountryOrCurrencyChanged();
        }
        selectedCurrency = restoreSelectedCurrency();
        selectedCountry = restoreSelectedCountry();
        updateCartBadge();
    }

    private static final String INSTANCE_STATE_IS_DIRECT_JUMP = "INSTANCE_STATE_IS_DIRECT_JUMP";

    @Override
    public void onSaveInstanceState(Bundle toSave) {
        // Written under the same key that onCreate reads when restoring.
        toSave.putBoolean(INSTANCE_STATE_IS_DIRECT_JUMP, isDirectJump);
        super.onSaveInstanceState(toSave);
    }

    @Override
    public void onStart() {
        // Called before super.onStart with this subclass's class name.
        ImageLoader.retargetViews(getClass().getName());
        log.info("onStart @" + Integer.toHexString(hashCode()));
        PIOConfig config = PIO.getRestoredPIOConfig(this);
        CrashReporter.registerActivity(this);

        super.onStart();
    }

    @Override
    public void onPause() {
        log.info("onPause @" + Integer.toHexString(hashCode()));
        // Cleared before super.onPause, so a background showProgress during the pause only counts
        // and waits for onResume.
        active = false;
        super.onPause();
        // Uses the same app-id check as onResume, so the logger is deactivated under the same
        // condition it was activated.
        if (StringUtils.isNotBlank(getPioConfig().getFacebookAppId())) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    public void onStop() {
        active = false;
        log.info("onStop @" + Integer.toHexString(hashCode()));
        // Undoes the CrashReporter.registerActivity call made in onStart.
        CrashReporter.unregisterActivity(this);
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (getPioConfig().isMenuIconGear()) {
            ImageView imageView1 = (ImageView) findViewById(R.id.imageview_menu);
            ImageView imageView2 = (ImageView) findViewById(R.id.imageview_menu_right);
            if (imageView1 != null) {
                imageView1.setImageResource(R.drawable.btn_menu_gear);
            }
            if (imageView2 != null) {
                imageView2.setImageResource(R.drawable.btn_menu_gear);
            }
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public AddressValidationListener getProgressIndicator() {
        return this;
    }

    @Override
    public String getClientSecret() {
        // The secret is taken from PrintApi.getApiKey for the current config.
        return PrintApi.getApiKey(getPioConfig());
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }
}
