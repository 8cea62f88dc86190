/*
 * Lets the user pick a currency from a searchable list and returns RESULT_OK to the caller once it
 * is stored. Each resume calls fetchCurrencies, which in the background loads the stored country
 * and currency, then runs a batch whose response fills currencies; when the batch finishes,
 * showCurrencies puts them in the list. The dataFetched flag skips fetching on later resumes until
 * onNewIntent clears it, and onPause cancels a batch still running. The list is shown in the order
 * received and no earlier selection is kept on this screen.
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

import java.util.List;

import print.io.beans.Currency;
import print.io.beans.response.CurrenciesResponse;

public class ActivityCurrency extends ActivitySideMenu {

/* DECLARATIONS */
public static final Logger LOGGER = new Logger(ActivityCurrency.class);

// Variable data members
public boolean dataFetched = false;
/**
 * Batch grouping the currencies request, kept so a later fetch or onPause can cancel it.
 */
public ApiBatch fetchCallback;
/**
 * Set by the response callback; null or empty after the batch means the fetch failed.
 */
public List<Currency> currencies;

// UI data members
public ListView listView;
public EditText searchEditText;
public TextWatcher searchWatcher;

/* UTILS */

private void fetchCurrencies() {
    // Set only after a non-empty list was shown, so failed fetches are retried on the next resume.
    if (dataFetched) {
        return;
    }
    ViewUtils.runInBackground(new Runnable() {

        @Override
        public void run() {
            showProgress();
            // An earlier batch is cancelled before this field is replaced.
            ViewUtils.cancelTask(fetchCallback);
            boolean isSuccessful = loadCountryAndCurrency();
            // On failure the spinner is hidden first, and the error dialog appears only while the
            // activity is active.
            if (!isSuccessful) {
                hideProgress();
                if (isActive()) {
                    DialogUtils.showApiErrorDialog(ActivityCurrency.this);
                }
                return;
            }
            fetchCallback = new ApiBatch(ActivityCurrency.this) {

                @Override
                public void onFinish() {
                    // Empty or missing data leaves dataFetched false, so the next onResume
                    // retries.
                    if (ViewUtils.isEmpty(currencies)) {
                        DialogUtils.showApiErrorDialog(ActivityCurrency.this);
                        LOGGER.error("Something was not fetched by batch API call.");
                        return;
                    }
                    LOGGER.info("Data fetched successfully.");
                    dataFetched = true;
                    showCurrencies();
                }

                @Override
                public void onCancel() {
                    // A cancelled batch closes the screen.
                    finish();
                }
            };
            // The callback only stores the list; display waits for onFinish.
            PrintApi.getAllCurrencies(fetchCallback, ActivityCurrency.this, new ResponseCallback<CurrenciesResponse>() {

                @Override
                public void onResponse(CurrenciesResponse response) {
                    currencies = response.getCurrencies();
                }
            });
            fetchCallback.start();
            // Progress is hidden once start returns, before onFinish runs.
            hideProgress();
        }
    });
}

/* LOGIC */
@Override
public String getScreenName() {
    return "Select Currency";
}

private void showCurrencies() {
    // Currencies are shown in response order; each call replaces the adapter.
    CurrencyAdapter currencyAdapter = new CurrencyAdapter(ActivityCurrency.this, currencies);
    listView.setAdapter(currencyAdapter);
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
    setContentView(R.layout.activity_currency);
    // Attach listeners
    findViewById(R.id.layout_back_button).setOnClickListener(this);
    // Set UI resources
    listView = (ListView) findViewById(R.id.listview_choose_currency);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewUtils.hideKeyboard(ActivityCurrency.this, searchEditText);
            Currency currency = (Currency) listView.getAdapter().getItem(position);
            // A null item is ignored and the screen stays open.
            if (currency != null) {
                // When setCurrency returns true, RESULT_OK and finish wait for the price-refresh
                // dialog to be confirmed; otherwise they happen at once.
                boolean invalidates = setCurrency(currency);
                if (invalidates) {
                    Dialogs.forceRefreshPrices(ActivityCurrency.this, new ConfirmCallback(ActivityCurrency.this) {

                        @Override
                        public void onConfirmed() {
                            // Set result and finish
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // Set result and finish
                    setResult(RESULT_OK);
                    finish();
                }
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
            // filtered.
            if (listView.getAdapter() != null) {
                ((CurrencyAdapter) listView.getAdapter()).getFilter().filter(s);
            }
        }
    };
    searchEditText = (EditText) findViewById(R.id.edittext_search);
    searchEditText.addTextChangedListener(searchWatcher);
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Done, IME_NULL or Enter drops focus, hides the keyboard and consumes the event;
            // anything else returns false for default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                v.clearFocus();
                ViewUtils.hideKeyboard(ActivityCurrency.this, searchEditText);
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
    // Cancels a pending batch; since dataFetched only turns true in onFinish, an unfinished fetch
    // restarts on the next resume.
    ViewUtils.cancelTask(fetchCallback);
}

@Override
public void onResume() {
    super.onResume();
    fetchCurrencies();
    trackScreen();
}
}
