package print.io;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.view.swipe.ShippingAddressItemView;
import print.io.view.swipe.SwipeItemView;

/**
 * The saved shipping addresses as swipe rows (edit and delete behind each row); all rows share
 * one SwipeGroup, so opening one closes the others and a touch outside closes them all.
 */
public class AddressAdapter extends BaseAdapter {

	public Context context;
	public SwipeItemView.SwipeItemListener<Address> listener;
	public List<Country> countries;
	public List<Address> items = new ArrayList<Address>();
	public SwipeGroup swipeGroup = new SwipeGroup();

	public AddressAdapter(Context context, SwipeItemView.SwipeItemListener<Address> listener, List<Country> countries) {
		this.context = context;
		this.listener = listener;
		this.countries = countries;
		// Hands the listener the group's touch listener once, at construction, so touches on the
		// scrolling list reach the swipe group.
		listener.onScrollTouch(swipeGroup.getTouchListener());
	}

	public void setItems(List<Address> addresses) {
		// null becomes an empty list, so getCount and getView never see null.
		items = addresses != null ? addresses : new ArrayList<Address>();
		refresh();
	}

	/** Closes every row and redraws the list. */
	public void refresh() {
		swipeGroup.closeAll();
		notifyDataSetChanged();
	}

	/** false ends the swipe state: every row closes. */
	public void setEnabled(boolean enabled) {
		swipeGroup.setAllOpen(false);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Address getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows can be cast safely because only this method creates them.
		ShippingAddressItemView view = (ShippingAddressItemView) convertView;
		if (view == null) {
			view = new ShippingAddressItemView(context);
			// Only new rows join the group; a recycled row is already in it, so the group holds
			// each view once.
			view.setSwipeGroup(swipeGroup);
			swipeGroup.addSwipeView(view);
			view.setItemListener(listener);
			view.setCountries(countries);
		}
		// Rebinds every time, because a recycled view still shows the address of its previous
		// position.
		view.setItem(items.get(position));
		return view;
	}
}
