/*
 * A cart row built on DeletableItemView that shows a CartItem's image, name, option description,
 * quantity and line price inside the swipeable content area. Deletes and quantity changes go to a
 * ChangeQuantityListener. Tapping the quantity text swaps it for a spinner whose adapter is
 * created on first use; the spinner's choice is handled by QuantitySelectionListener. refreshRow
 * redraws the row from the item, the currency and the country, and runs when a different item is
 * set or when setCurrencyAndCountry is called.
 */
package print.io.view.deletablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import print.io.CartUtils;
import print.io.ImageLoader;
import print.io.FormatUtils;
import print.io.QuantityAdapter;
import print.io.R;
import print.io.StringUtils;
import print.io.ViewUtils;
import print.io.beans.Country;
import print.io.beans.CountryCode;
import print.io.beans.Currency;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Option;
import print.io.imageloader.MyImageView;
import print.io.view.TextViewNoOverlap;

public class ShoppingCartItemView extends DeletableItemView<CartItem, ShoppingCartItemView.ChangeQuantityListener>
{
    public interface RefreshListener
    {
        void refresh();
    }

    public interface ChangeQuantityListener extends ItemListener<CartItem>
    {
        /**
         * quantity is the spinner position; the implementer calls refreshListener to put the
         * item's quantity back on screen.
         */
        void changeQuantity(CartItem item, int quantity, RefreshListener refreshListener);
    }

    public MyImageView image;

    public TextView
        nameView,
        priceView,
        quantityView;
    public ImageView
        deleteView;

    public TextViewNoOverlap descriptionView;
    public Spinner quantitySpinner;

    public String defaultDescription;
    public int imageSize;
    public Currency currency;
    public Country country;

    public ShoppingCartItemView(Context context)
    {
        this(context, null);
    }

    public ShoppingCartItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ShoppingCartItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Row content is inflated into the parent's content view, so it sits in the
        // one-screen-wide part that covers the delete button.
        View v = LinearLayout.inflate(getContext(), R.layout.list_item_shopping_cart, contentView);

        defaultDescription = context.getString(R.string.default_shopping_cart_description);

        image = (MyImageView) v.findViewById(R.id.imageview_shopping_cart);
        nameView = (TextView) v.findViewById(R.id.textview_item_name);
        descriptionView = (TextViewNoOverlap) v.findViewById(R.id.textview_item_description);
        priceView = (TextView) v.findViewById(R.id.textview_shopping_cart_price);
        quantityView = (TextView) v.findViewById(R.id.textview_shopping_cart_quantity);
        quantitySpinner = (Spinner) v.findViewById(R.id.spinner_shopping_cart_quantity);
        deleteView = (ImageView) v.findViewById(R.id.imageview_delete_item);


        // One third of the screen width, passed to the image loader as the target size.
        imageSize = ViewUtils.getScreenWidth(getContext()) / 3;

        quantityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantitySpinner.getAdapter() == null) {
                    quantitySpinner.setAdapter(new QuantityAdapter(getContext()));
                }
                // The quantity is used as the adapter position, which matches
                // QuantitySelectionListener passing the position back as the quantity.
                quantitySpinner.setSelection(item.getQuantity());
                quantityView.setVisibility(GONE);
                quantitySpinner.setVisibility(VISIBLE);
                // performClick opens the dropdown at once; if nothing is selected,
                // onNothingSelected swaps back to the text.
                quantitySpinner.performClick();
            }
        });

        // One listener per row, so its skip-first flag covers only this spinner's first selection
        // event.
        quantitySpinner.setOnItemSelectedListener(new QuantitySelectionListener(this));

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDelete(item);
                }
            }
        });
    }



    public void setCurrencyAndCountry(Currency _currency, Country _country) {
        currency = _currency;
        country = _country;
        refreshRow();
    }

    public void setDeleteButtonVisibility(boolean visible) {
        ViewUtils.setVisible(visible, deleteView);
    }

    @Override
    public void setItem(CartItem _item)
    {
        // Reference comparison: passing the same instance again does not redraw even if its fields
        // changed, while setCurrencyAndCountry always redraws.
        boolean changed = item != _item;
        if (changed) {
            super.setItem(_item);
            refreshRow();
        }
    }

    private void refreshRow()
    {
        // With a null item, the row keeps whatever it showed before.
        if (item != null) {

            // Quantity editing is disabled when the item's product is found to be unavailable.
            boolean enabled = !CartUtils.isUnavailable(CartUtils.findProduct(getContext(), item.getProductId()));
            quantityView.setEnabled(enabled);
            quantityView.setClickable(enabled);

            if (item.getProductVariant() != null) {
                // country is dereferenced here, so it must be set before an item with a variant is
                // shown.
                boolean us = CountryCode.US.equalsCode(country.getCode());
                String desc = "";
                for (Option option : item.getProductVariant().getOptions()) {
                    // The cm value is used outside the US unless it is blank; options "8x10" and
                    // "Matte" build "8x10 - Matte - ", which is then trimmed to "8x10 - Matte".
                    desc = new StringBuilder(desc).append(us || !StringUtils.isNotBlank(option.getCmValue()) ?
                                option.getValue() : option.getCmValue()
                            ).append(" - ").toString()
                    ;
                }
                // truncate the last " - "
                if (desc.length() >= 3) {
                    desc = desc.substring(0, desc.length() - 3);
                }

                // A variant with no options leaves an empty string, so the default description is
                // shown.
                desc = StringUtils.isEmpty(desc) ? defaultDescription : desc;

                descriptionView.setText(desc);
                descriptionView.applyFittingSize();
            } else {
                descriptionView.setText(null);
            }


            nameView.setText(item.getProductName());
            quantityView.setText(Integer.toString(item.getQuantity()));
            // The price stays unset until a currency is given; it is unit price times quantity,
            // for example 4.50 × 3 = 13.50.
            if (currency != null) {
                priceView.setText(FormatUtils.formatCurrency(currency, Double.valueOf(item.getPrice() * (double) item.getQuantity())));
            }
            ImageLoader.displayDefault(getContext(), item.getProductImage(), image, 0, imageSize, null);
        }
    }

}
