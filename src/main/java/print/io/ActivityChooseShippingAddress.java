/*
 * Lists the saved shipping addresses and lets the user pick, edit or delete one through swipe
 * callbacks. onResume reloads the addresses from AddressStore and opens the add-address screen
 * when there are none. It fetches the country list once before building the adapter. Picking an
 * address records selectedIndex, may first switch the selected country, then requests shipping
 * prices through an ApiBatch and opens the shipment review with that index. selectedIndex links
 * these steps and is kept across recreation through the saved instance state.
 */
package print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.piopublic.ScreenVersion;
import print.io.view.swipe.SwipeItemView;

@SuppressLint("NewApi")
public class ActivityChooseShippingAddress extends ActivitySideMenu
        implements SwipeItemView.SwipeItemListener<Address> {

    /**
     * Reloaded from AddressStore on each onResume; positions in this list are what selectedIndex,
     * CHOSEN_ADDRESS and ADDRESS_TO_EDIT refer to.
     */
    public List<Address> addresses;
    public AddressAdapter adapter;
    public List<Country> countries;
    /**
     * Stays -1 until an address is tapped or swiped; it is set from indexOf before a delete or a
     * price fetch.
     */
    public int selectedIndex = -1;
    /**
     * Kept in a field so a new fetch cancels the batch still running from an earlier tap.
     */
    public ApiBatch pricesTask;

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_shipping_address);
        // When the checkout progress bar is enabled, this screen marks step 2 of 5.
        if (getPioConfig().isShownCheckoutProgress()) {
            ViewUtils.setupCheckoutProgress(this, R.id.view_dummy_title_separator, 2, 5);
        }
        // The V_2 layout also shows the cart subtotal, with discount, in the selected currency.
        if (getPioConfig().getProductDetailsScreenVersion() == ScreenVersion.V_2) {
            TextView tvSubTotal = (TextView) findViewById(R.id.textview_subtotal);
            tvSubTotal.setVisibility(View.VISIBLE);
            tvSubTotal.setText(FormatUtils.formatCurrency(getSelectedCurrency(), getShoppingCart().getTotalWithDiscount()));
        }
    }

    private void showAddresses() {
        // The adapter is built once, after countries are known, and reused; later calls only swap
        // in the newly loaded address list.
        if (adapter == null) {
            adapter = new AddressAdapter(this, this, countries);
            ((ListView) findViewById(R.id.listview_addresses)).setAdapter(adapter);
        }
        adapter.setItems(addresses);
    }

    private void fetchShippingPrices() {
        ViewUtils.runOnMainThread(new Runnable() {
            ShippingPricesResponse shippingPrices;

            @Override
            public void run() {
                showProgress();
                ViewUtils.cancelTask(pricesTask);
                // onFinish reads shippingPrices, which the response callback registered below
                // stores. On success the review screen gets the chosen index; on error the first
                // error's message is shown and the screen closes when the dialog is dismissed.
                pricesTask = new ApiBatch(ActivityChooseShippingAddress.this) {
                    @Override
                    public void onFinish() {
                        if (!shippingPrices.isHadError()) {
                            Intent intent = new Intent(ActivityChooseShippingAddress.this, ActivityShipmentReview.class);
                            intent.putExtra("CHOSEN_ADDRESS", selectedIndex);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            DialogUtils.showErrorDialog(ActivityChooseShippingAddress.this, shippingPrices.getErrors().get(0).getErrorMessage(), new ColorPickerCallbacks.Listener() {
                                @Override
                                public void onResult(boolean success) {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the batch also closes this screen.
                        finish();
                    }
                };
                // The request is built from every cart item, the address at selectedIndex, the
                // selected currency code and the language.
                ShippingPricesRequest request = ShippingPricesRequest.create(getShoppingCart().getItems(),
                        addresses.get(selectedIndex),
                        getSelectedCurrency().getCode(),
                        getLanguage());
                PrintApi.getShippingPrices(request, pricesTask, ActivityChooseShippingAddress.this, new ResponseCallback<ShippingPricesResponse>() {
                    @Override
                    public void onResponse(ShippingPricesResponse shippingPricesResponse) {
                        shippingPrices = shippingPricesResponse;
                    }
                });
                pricesTask.start();
                hideProgress();
            }
        });
    }

    @Override
    public void onResume() {
        // An existing adapter is refreshed before the base onResume runs; the address list itself
        // is reloaded just after.
        if (adapter != null)
            adapter.refresh();

        super.onResume();

        addresses = AddressStore.loadShippingAddresses(this);
        // With no saved address the add screen opens with -1, as in onClickAddAddress, under
        // request code 49157. If it returns cancelled, onActivityResult closes this screen; the
        // return here skips the country fetch and tracking.
        if (ViewUtils.isEmpty(addresses)) {
            Intent intent = new Intent(this, ActivityAddAddress.class);
            intent.putExtra("ADDRESS_TO_EDIT", -1);
            startActivityForResult(intent, 49157);
            return;
        }
        // Countries are fetched only once per instance. Since the adapter needs them,
        // showAddresses waits for the response.
        if (countries == null) {
            PrintApi.getAllCountriesDefault(this, new ResponseCallback<CountriesResponse>() {
                @Override
                public void onResponse(CountriesResponse response) {
                    countries = response.getCountries();
                    showAddresses();
                }
            });
        } else {
            showAddresses();
        }
        trackScreen();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoring the index lets a dialog answer that arrives after recreation still point at
        // the same list position.
        selectedIndex = savedInstanceState.getInt("selectedAddressIndex");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedAddressIndex", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getScreenName() {
        return "Choose Shipping Address";
    }

    @Override
    public void onScrollTouch(View.OnTouchListener touchListener) {
        findViewById(R.id.view_outside).setOnTouchListener(touchListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leave when the first address was not created
        if (requestCode == 49157 && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    public void onClickAddAddress(View view) {
        Intent intent = new Intent(this, ActivityAddAddress.class);
        intent.putExtra("ADDRESS_TO_EDIT", -1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        trackEvent("Add Address");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onDelete(Address address) {
        // The index is captured before the confirm dialog opens, so the callback removes the
        // address that was swiped.
        selectedIndex = addresses.indexOf(address);
        DialogUtils.showMessageDialog(this, getString(R.string.delete_address), new ConfirmDialogFragment.Listener() {
            @Override
            public void onResult(StyledDialogFragment dialog, boolean success) {
                if (success) {
                    // The removal is saved to AddressStore at once. If the list becomes empty, the
                    // add-address screen opens so a new address can be entered.
                    addresses.remove(selectedIndex);
                    adapter.setItems(addresses);
                    AddressStore.saveShippingAddresses(ActivityChooseShippingAddress.this, addresses);
                    if (ViewUtils.isEmpty(addresses)) {
                        Intent intent = new Intent(ActivityChooseShippingAddress.this, ActivityAddAddress.class);
                        intent.putExtra("ADDRESS_TO_EDIT", -1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    trackEvent("Remove Address");
                } else {
                    if (adapter != null)
                        adapter.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onEdit(Address address) {
        Intent intent = new Intent(this, ActivityAddAddress.class);
        // The position comes from the list loaded in onResume, the same list saveShippingAddresses
        // writes after a delete.
        intent.putExtra("ADDRESS_TO_EDIT", addresses.indexOf(address));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onContentClick(Address address) {
        selectedIndex = addresses.indexOf(address);
        // An address in the selected country goes straight to the price fetch. Otherwise, if the
        // config allows changing country, the user is asked to switch. If it does not, a dialog
        // names the current country and nothing is fetched.
        if (address.getCountryCode().equalsIgnoreCase(getSelectedCountry().getCode())) {
            fetchShippingPrices();
        } else if (getPioConfig().isChangeableCountry()) {
            DialogUtils.showMessageDialog(this, getString(R.string.ship_to_different_country), new ConfirmDialogFragment.Listener() {
                @Override
                public void onResult(StyledDialogFragment dialog, boolean success) {
                    if (success) {
                        // For example, with the selected country US and an address in CA,
                        // confirming looks up CA in countries. If setCountry returns true, prices
                        // must be force-refreshed and confirmed before fetching; if it returns
                        // false, the fetch starts at once.
                        Country toCountry = Country.findByCode(countries, addresses.get(selectedIndex).getCountryCode());
                        if (setCountry(toCountry)) {
                            Dialogs.forceRefreshPrices(ActivityChooseShippingAddress.this, new ConfirmCallback(ActivityChooseShippingAddress.this) {
                                @Override
                                public void onConfirmed() {
                                    fetchShippingPrices();
                                }
                            });
                        } else {
                            fetchShippingPrices();
                        }
                    }
                }
            });
        } else {
            DialogUtils.showConfirmDialog(this, getString(R.string.ship_to_different_country_not_changeable, getSelectedCountry().getName()));
        }
    }
}
