/*
 * Lets the user pick a shipping country from a searchable list, storing the country together with
 * its currency. Each resume calls fetchCountries, which in the background loads the stored country
 * and currency, reads the current selections, then runs a batch request whose response fills
 * countries. When the batch finishes, showCountries sorts the list and shows it. The dataFetched
 * flag stops later resumes from fetching again until onNewIntent clears it, and onPause cancels a
 * batch in flight. A tap sets selectedCountry and selectedCurrency, then saveSelectionAndFinish
 * stores them and closes the screen, first showing the forceRefreshPrices dialog when either
 * setter returns true.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.response.CountriesResponse;

public class ActivityCountry extends ActivitySideMenu {

    /* DECLARATIONS */

    public static final Logger LOGGER = new Logger(ActivityCountry.class);
    // Variable data members
    public boolean dataFetched = false;
    /**
     * Batch that groups the countries request, kept so a later fetch or onPause can cancel it
     * through ViewUtils.cancelTask.
     */
    public ApiBatch fetchCallback;
    /**
     * Filled by the response callback and sorted in place by showCountries; a null or empty list
     * after the batch counts as a failed fetch.
     */
    public List<Country> countries;
    public Currency selectedCurrency;
    /**
     * saveSelectionAndFinish stores nothing while either selection field is null.
     */
    public Country selectedCountry;
    // UI data members
    public ListView listView;
    public EditText searchEditText;
    public TextWatcher searchWatcher;

    /* UTILS */

    private void fetchCountries() {
        // The flag turns true only after a non-empty list was shown, so a failed fetch is retried
        // on the next resume, while a successful one is reused until onNewIntent clears it.
        if (dataFetched) {
            return;
        }
        ViewUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                showProgress();
                // A batch from an earlier run is cancelled before this field is replaced by a new
                // one.
                ViewUtils.cancelTask(fetchCallback);
                boolean isSuccessful = loadCountryAndCurrency();
                // When loading the stored country and currency fails, the spinner is hidden and
                // the error dialog appears only if the activity is still active; dataFetched stays
                // false.
                if (!isSuccessful) {
                    hideProgress();
                    if (isActive()) {
                        DialogUtils.showApiErrorDialog(ActivityCountry.this);
                    }
                    return;
                }
                // The stored selections are read before the fetch, so the shipping dialog in
                // showCountries can name the country already chosen.
                selectedCountry = getSelectedCountry();
                selectedCurrency = getSelectedCurrency();
                fetchCallback = new ApiBatch(ActivityCountry.this) {

                    @Override
                    public void onFinish() {
                        // Empty or missing data leaves dataFetched false, so the next onResume
                        // starts the fetch again.
                        if (ViewUtils.isEmpty(countries)) {
                            DialogUtils.showApiErrorDialog(ActivityCountry.this);
                            LOGGER.error("Something was not fetched by batch API call.");
                            return;
                        }
                        LOGGER.info("Data fetched successfully.");
                        dataFetched = true;
                        showCountries();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled batch closes the screen instead of leaving an empty list.
                        finish();
                    }
                };
                // The response callback only stores the list; showing it waits for onFinish, so
                // the emptiness check sees the whole batch result.
                PrintApi.getAllCountries(fetchCallback, ActivityCountry.this, new ResponseCallback<CountriesResponse>() {

                    @Override
                    public void onResponse(CountriesResponse response) {
                        countries = response.getCountries();
                    }
                });
                fetchCallback.start();
                // The progress indicator is hidden as soon as start returns, not in onFinish.
                hideProgress();
            }
        });
    }

    /* LOGIC */

    @Override
    public String getScreenName() {
        return "Select Country";
    }

    /* SUB-FUNCTIONS */

    private void showCountries() {
        // Sorts by name with String.compareTo, which is case-sensitive: "Zambia" sorts before
        // "albania" because 'Z' (90) is lower than 'a' (97).
        Collections.sort(countries, new Comparator<Country>() {

            @Override
            public int compare(Country country1, Country country2) {
                return country1.getName().compareTo(country2.getName());
            }
        });
        // Each call builds a new adapter, so a refetch after onNewIntent replaces the old list.
        CountryAdapter countryAdapter = new CountryAdapter(ActivityCountry.this, countries);
        listView.setAdapter(countryAdapter);

        // Search text made only of whitespace, such as three spaces, is reset to empty; real
        // search text is left in place.
        if(StringUtils.isBlank(searchEditText.getText().toString())) {
            searchEditText.setText("");
        }

        //SHIPPING DIALOG
        if (selectedCountry != null) {
            ConfirmDialogFragment shippingDialogFragment = new ConfirmDialogFragment();
            shippingDialogFragment.setMessage(getString(R.string.shipping_to,
                    selectedCountry.getName()));
            shippingDialogFragment.setListener(new ConfirmDialogFragment.Listener() {

                @Override
                public void onResult(StyledDialogFragment dialog, boolean result) {
                    if (result) {
                        finish();
                    }
                }
            });
            shippingDialogFragment.show(getSupportFragmentManager(), ActivityCountry.class.getName());
        }
    }

    private void saveSelectionAndFinish() {
        // Both parts of the selection are required; with either missing nothing is stored and the
        // screen stays open.
        if (selectedCountry == null || selectedCurrency == null) {
            return;
        }
        // The two setters are separate statements, so both values are stored even when the first
        // already returns true.
        boolean countryInvalidates = setCountry(selectedCountry);
        boolean currencyInvalidates = setCurrency(selectedCurrency);
        boolean needsPriceRefresh = (true && (countryInvalidates || currencyInvalidates));
        // When either setter returned true, the screen closes only after the price-refresh dialog
        // is confirmed; otherwise it closes at once.
        if (needsPriceRefresh) {
            Dialogs.forceRefreshPrices(ActivityCountry.this, new ConfirmCallback(ActivityCountry.this) {

                @Override
                public void onConfirmed() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /*
     * ANDROID FUNCTIONS
     */

    public void onClickClearText(View v) {
        searchEditText.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        // Attach listeners
        findViewById(R.id.layout_back_button).setOnClickListener(this);
        // Set UI resources
        listView = (ListView) findViewById(R.id.listview_choose_country);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewUtils.hideKeyboard(ActivityCountry.this, searchEditText);
                final Country country = (Country) listView.getAdapter().getItem(position);

                // A different country with a non-empty cart asks before changing. saveSelectionAndFinish
                // runs on either answer of that dialog.
                if(selectedCountry != null && country != null && !country.getCode().equals(selectedCountry.getCode())
                        && getShoppingCart().getItems().size() > 0) {
                    DialogUtils.showErrorDialog(ActivityCountry.this, getString(R.string.change_country_notification),new ColorPickerCallbacks.Listener() {

                        @Override
                        public void onResult(boolean success) {
                            saveSelectionAndFinish();
                        }
                    });
                    // The fields are assigned right after the dialog is shown, while it is still
                    // open, so saveSelectionAndFinish sees the new country when the user answers.
                    selectedCountry = country;
                    selectedCurrency = selectedCountry.getCurrency();
                }else {
                    // With no stored country, the same country code, or an empty cart, the choice
                    // is saved straight away.
                    selectedCountry = country;
                    selectedCurrency = selectedCountry.getCurrency();
                    saveSelectionAndFinish();
                }
            }
        });
        searchWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No adapter exists before the first successful fetch, so typing earlier is not
                // filtered; afterwards each change filters with the full current text.
                if (listView.getAdapter() != null) {
                    ((CountryAdapter) listView.getAdapter()).getFilter().filter(s);
                }
            }
        };
        searchEditText = (EditText) findViewById(R.id.edittext_search);
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done, an IME_NULL action or an Enter key press end the search: focus is dropped,
                // the keyboard hidden and the event consumed; any other action returns false so
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    v.clearFocus();
                    ViewUtils.hideKeyboard(ActivityCountry.this, searchEditText);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClickShoppingCart(View v) {
        super.onClickShoppingCart(v);
        // Closes this screen after the parent has handled the cart tap.
        finish();
    }

    @Override
    public void onDestroy() {
        // Detaches the watcher added in onCreate before the parent's teardown.
        searchEditText.removeTextChangedListener(searchWatcher);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dataFetched = false;// fetch the data again on next resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending batch; since dataFetched only turns true in onFinish, a fetch that had
        // not completed starts again on the next resume.
        ViewUtils.cancelTask(fetchCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns at once when data is already loaded, so only tracking runs on such resumes.
        fetchCountries();
        trackScreen();
    }
}
