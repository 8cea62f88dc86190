package print.io;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.AutocompletePlace;

/**
 * Street suggestions for the address form: the typed text is sent to
 * PrintApi.getAutocompletePlaces (on the filter's worker thread) for the selected country, and
 * each row shows a place's description. getPlaces() lines up with the rows.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> {

	public List<AutocompletePlace> places = new ArrayList<AutocompletePlace>();
	public String countryCode;

	public PlaceAutocompleteAdapter(Context context, int layout) {
		super(context, layout, new ArrayList<String>());
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public List<AutocompletePlace> getPlaces() {
		return places;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint gives empty results with null values.
				if (constraint != null) {
					// Runs on the filter's worker thread, so the blocking API call does not stall
					// the UI.
					List<AutocompletePlace> found = PrintApi.getAutocompletePlaces(constraint.toString(), countryCode);
					if (found != null) {
						results.values = found;
						results.count = found.size();
					}
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// No results keep the old rows and places; the list is only invalidated.
				if (results.values == null) {
					notifyDataSetInvalidated();
					return;
				}
				// places is replaced together with the rows on the UI thread, so their indexes
				// stay in line.
				places = (List<AutocompletePlace>) results.values;
				clear();
				for (AutocompletePlace place : places) {
					add(place.description);
				}
				notifyDataSetChanged();
			}
		};
	}
}
