/*
 * Shows an Address inside a swipeable row. The constructor inflates the address layout into the
 * content container built by SwipeItemView and finds the five text views. Each setItem stores the
 * item through the superclass and then fills the views. Binding happens only in setItem, so
 * setCountries must come before it for the country name to be looked up.
 */
package print.io.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import print.io.FormatUtils;
import print.io.StringUtils;
import print.io.R;
import print.io.beans.Country;
import print.io.beans.productvariants.Address;

/**
 * View merging individual strings into cohesive address
 */
public class ShippingAddressItemView extends SwipeItemView<Address, SwipeItemView.SwipeItemListener<Address>> {

	public TextView nameView;
	public TextView addressView;
	public TextView cityZipView;
	public TextView countryView;
	public TextView phoneView;
	public List<Country> countries;

	public ShippingAddressItemView(Context context) {
		this(context, null);
	}

	public ShippingAddressItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShippingAddressItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);

		// Runs after the superclass constructor, which creates contentContainer.
		LinearLayout.inflate(getContext(), R.layout.shipping_address_item_view, contentContainer);
		nameView = (TextView) contentContainer.findViewById(R.id.textview_name);
		addressView = (TextView) contentContainer.findViewById(R.id.textview_address);
		cityZipView = (TextView) contentContainer.findViewById(R.id.textview_city_zip);
		countryView = (TextView) contentContainer.findViewById(R.id.textview_country);
		phoneView = (TextView) contentContainer.findViewById(R.id.textview_shipping_number);
	}
	
	private void bindAddress() {
		// With a null item the texts from a previous item stay in place.
		if (this.item != null) {
			nameView.setText(FormatUtils.joinWithSpace(this.item.getFirstName(),
					this.item.getLastName()));
			
			addressView.setText(this.item.getLine1());
			
			cityZipView.setText(FormatUtils.joinParts(this.item.getCity(),
					this.item.getState(), this.item.getPostalCode()));
			
			final Country country = Country.findByCode(countries, this.item.getCountryCode());
			
			// No matching country leaves the country line empty.
			countryView.setText(country != null ? StringUtils.capitalize(country.getName()) : "");
			
			phoneView.setText(this.item.getPhone());
		}
	}

	/**
	 * Set countries used to resolve the country name from its code
	 * @param countries
	 */
	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}
	
	@Override
	public void setItem(Address item) {
		super.setItem(item);
		// Binds after super.setItem so this.item already holds the new address.
		bindAddress();
	}

}
