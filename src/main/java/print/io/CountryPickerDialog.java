/*
 * Dialog fragment that fetches all countries, lists them sorted by name, filters the list as the
 * user types and reports the outcome to a CountrySelectionListener. onResume starts the load
 * unless a previous fetch already succeeded, and onPause cancels the pending batch. A pause before
 * the fetch finishes therefore triggers a fresh fetch on the next resume. The response callback
 * only stores the list, and the batch's onFinish then either fills the list or shows an API error
 * dialog. A cancel button tap reports (null, false), a dialog cancel reports (null, true) and an
 * item tap reports (country, false).
 */
package print.io;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.response.CountriesResponse;

public class CountryPickerDialog extends StyledDialogFragment implements View.OnClickListener {
   public static final Logger logger = new Logger(new Class[]{CountryPickerDialog.class});
   public CountrySelectionListener callback;
   public ListView countryListView;
   public List<Country> countries;
   /**
    * Set only after a successful fetch; it stops onResume from fetching again.
    */
   public boolean dataLoaded;
   public ApiBatch fetchCallback;
   public EditText searchEditText;
   public TextWatcher searchWatcher;


   private void loadCountries() {
      if(!this.dataLoaded) {
         ViewUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
               // The hosting activity must be an ActivitySideMenu, since its progress methods are
               // called.
               final ActivitySideMenu activity = (ActivitySideMenu)CountryPickerDialog.this.getActivity();
               activity.showProgress();
               // Any batch still pending is cancelled before the new one replaces it.
               ViewUtils.cancelTask(CountryPickerDialog.this.fetchCallback);
               CountryPickerDialog.this.fetchCallback = new ApiBatch(activity) {
                  @Override
                  public void onCancel() {
                     // A cancelled batch closes the dialog.
                     CountryPickerDialog.this.dismiss();
                  }

                  @Override
                  public void onFinish() {
                     // An unset or empty list counts as failure, whether the request failed or
                     // returned no countries.
                     if(ViewUtils.isEmpty(CountryPickerDialog.this.countries)) {
                        activity.hideProgress();
                        DialogUtils.showApiErrorDialog(activity);
                        CountryPickerDialog.logger.debug("Something was not fetched by batch API call.");
                     } else {
                        CountryPickerDialog.logger.info("Data fetched successfully.");
                        CountryPickerDialog.this.dataLoaded = true;
                        CountryPickerDialog.this.populateList();
                        activity.hideProgress();
                     }
                  }
               };
               // The response handler only stores the countries; whether that counts as success is
               // decided later in onFinish.
               PrintApi.getAllCountries(CountryPickerDialog.this.fetchCallback, activity, new ResponseCallback<CountriesResponse>() {
                  @Override
                  public void onResponse(CountriesResponse countriesResponse) {
                     CountryPickerDialog.this.countries = countriesResponse.getCountries();
                  }
               });
               // Started only after the request has been registered on the batch.
               CountryPickerDialog.this.fetchCallback.start();
            }
         });
      }
   }

   /**
    * Dismisses first, then reports cancelled as false, unlike a dialog cancel, which reports true.
    */
   private void onClickCancel() {
      this.dismiss();
      if(this.callback != null) {
         CountryPickerDialog.CountrySelectionListener listener = this.callback;
         boolean cancelled = false;
         Country country = null;
         listener.onCountrySelected(country, cancelled);
      }
   }

   private void populateList() {
      // Sorts the fetched list in place by String.compareTo on names, which is case-sensitive.
      Collections.sort(this.countries, new Comparator<Country>() {
         @Override
         public int compare(Country first, Country second) {
            return first.getName().compareTo(second.getName());
         }
      });
      this.countryListView.setAdapter(new CountryAdapter(this.getActivity(), this.countries));
      // Setting the empty search text again passes through the text watcher against the new
      // adapter.
      if(StringUtils.isEmpty(this.searchEditText.getText().toString())) {
         this.searchEditText.setText("");
      }

   }

   @Override
   public View createView(LayoutInflater inflater, ViewGroup root) {
      // Builds the dialog body from the dialog_choose_country layout.
      return inflater.inflate(R.layout.dialog_choose_country, root);
   }

   public void onClickClearText() {
      this.searchEditText.setText("");
   }

   public void setCallback(CountrySelectionListener listener) {
      this.callback = listener;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      if(this.callback != null) {
         CountrySelectionListener listener = this.callback;
         boolean cancelled = true;
         Country country = null;
         listener.onCountrySelected(country, cancelled);
      }

   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if(id == R.id.button_cancel) {
         this.onClickCancel();
      } else if(id == R.id.imageview_clear_text) {
         this.onClickClearText();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
      View view = super.onCreateView(inflater, root, savedInstanceState);
      this.getDialog().getWindow().setSoftInputMode(16);
      view.findViewById(R.id.button_cancel).setOnClickListener(this);
      view.findViewById(R.id.imageview_clear_text).setOnClickListener(this);
      this.countryListView = (ListView)view.findViewById(R.id.listview_choose_country);
      this.countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Read from the adapter rather than the countries list, because after filtering the
            // positions refer to the adapter's filtered contents.
            Country country = (Country)CountryPickerDialog.this.countryListView.getAdapter().getItem(position);
            CountryPickerDialog.this.callback.onCountrySelected(country, false);
            CountryPickerDialog.this.dismiss();
         }
      });
      this.searchWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {}

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The adapter is null until populateList runs, so typing before the data arrives
            // filters nothing.
            if(CountryPickerDialog.this.countryListView.getAdapter() != null) {
               ((CountryAdapter)CountryPickerDialog.this.countryListView.getAdapter()).getFilter().filter(s);
            }

         }
      };
      this.searchEditText = (EditText)view.findViewById(R.id.edittext_search);
      this.searchEditText.addTextChangedListener(this.searchWatcher);
      this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            boolean handled;
            // "Done", an unspecified action or the Enter key closes the keyboard
            if(actionId != 6 && actionId != 0 && (event == null || event.getKeyCode() != 66)) {
               handled = false;
            } else {
               textView.clearFocus();
               ViewUtils.hideKeyboard(CountryPickerDialog.this.getActivity(), new View[]{CountryPickerDialog.this.searchEditText});
               handled = true;
            }

            return handled;
         }
      });
      return view;
   }

   @Override
   public void onDestroy() {
      // Detaches the watcher added in onCreateView.
      this.searchEditText.removeTextChangedListener(this.searchWatcher);
      super.onDestroy();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Because dataLoaded stays false after a cancelled fetch, the next onResume fetches again.
      ViewUtils.cancelTask(this.fetchCallback);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.loadCountries();
   }

   /**
    * cancelled is true only for a dialog cancel; the cancel button and item taps both pass false.
    */
   public interface CountrySelectionListener {
      void onCountrySelected(Country country, boolean cancelled);
   }
}
