/*
 * Shows a shopping cart's items as ShoppingCartItemView rows in an Android list and reuses a
 * recycled row when one is passed in. updateCart swaps the cart, currency and country.
 * enableDeleteMode and disableDeleteMode flip delete mode. All three call notifyDataSetChanged so
 * every visible row is bound again. In getView, a row is closed only in delete mode when the
 * per-row delete button is hidden, and is opened in every other case.
 */
package print.io;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.cart.ShoppingCart;
import print.io.view.deletablelist.ShoppingCartItemView;

public class CartItemAdapter extends BaseAdapter {
   /**
    * Fixed at construction; when true, delete mode never closes rows.
    */
   public boolean deleteButtonVisible;
   public Context context;
   public Currency currency;
   public boolean deleteMode;
   public ShoppingCartItemView.ChangeQuantityListener itemListener;
   public int margin;
   public ShoppingCart cart;
   public Country country;

   public CartItemAdapter(Context context, ShoppingCartItemView.ChangeQuantityListener listener, ShoppingCart cart, Currency cur, Country country, boolean deleteButton) {
      this.context = context;
      // Initial margin from the context; getView later overwrites it with the margin of any
      // recycled row.
      this.margin = ViewUtils.getMargin(context);
      this.itemListener = listener;
      this.cart = cart;
      this.currency = cur;
      this.country = country;
      this.deleteButtonVisible = deleteButton;
   }

   public void enableDeleteMode() {
      this.deleteMode = true;
      this.notifyDataSetChanged();
   }

   public void updateCart(ShoppingCart cart, Currency cur, Country country) {
      this.cart = cart;
      this.currency = cur;
      this.country = country;
      this.notifyDataSetChanged();
   }

   public void disableDeleteMode() {
      this.deleteMode = false;
      this.notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      // Count, items and rows all read the current cart's item list, so swapping the cart through
      // updateCart changes every position.
      return this.cart.getItems().size();
   }

   @Override
   public Object getItem(int position) {
      return this.cart.getItems().get(position);
   }

   @Override
   public long getItemId(int position) {
      // Every row reports id 0, so ids cannot tell rows apart.
      return 0L;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      boolean animate = false;
      ShoppingCartItemView view;
      if(convertView != null) {
         view = (ShoppingCartItemView)convertView;
         // Takes the recycled row's margin, so rows created later use that value rather than the
         // one computed from the context.
         this.margin = ((ShoppingCartItemView)convertView).getMargin();
      } else {
         view = new ShoppingCartItemView(this.context);
         // Only newly created rows animate their open or close; recycled rows change state without
         // animation.
         animate = true;
         // Delete button visibility and margin are set only on creation; recycled rows keep the
         // values they already hold.
         view.setDeleteButtonVisibility(this.deleteButtonVisible);
         view.setMargin(this.margin);
      }

      view.setCurrencyAndCountry(this.currency, this.country);
      view.setItemListener(this.itemListener);
      view.setItem(this.cart.getItems().get(position));
      // Example: with deleteMode true and deleteButtonVisible false the row closes; with
      // deleteButtonVisible true it stays open even in delete mode.
      if(this.deleteMode && !this.deleteButtonVisible) {
         view.close(animate);
      } else {
         view.open(animate);
      }

      return view;
   }
}
