package print.io;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

/**
 * One wizard step choosing a value of the product option optionId. It offers only the values of
 * the variants that still match the options chosen before it.
 */
public abstract class ProductOptionStep implements ViewProvider {

    public OptionsProvider callbacks;
    public Context context;
    public LayoutInflater inflater;
    /**
     * The product's options, each holding only the values some remaining variant has.
     */
    public List<ProductOption> productOptions;
    /**
     * Variants matching the options chosen before this step.
     */
    public List<ProductVariant> productVariants;
    public String optionId;
    public boolean editMode;

    public ProductOptionStep(OptionsProvider callbacks, List<Option> options, String optionId) {
        this.callbacks = callbacks;
        this.context = callbacks.getContext();
        this.inflater = LayoutInflater.from(context);
        this.optionId = optionId;
        // Must run before the loop below, which keeps only the values these matching variants
        // have.
        this.productVariants = ProductVariant.filterProductVariants(callbacks.getProductVariants(), options);

        // Every option is kept, even one left with no values, so lookups by id still find it.
        productOptions = new ArrayList<>(callbacks.getProductOptions().size());
        for (ProductOption productOption : callbacks.getProductOptions()) {
            List<Option> values = new ArrayList<>(productOption.getValues().size());
            for (Option value : productOption.getValues()) {
                if (isOffered(productVariants, value)) {
                    values.add(value);
                }
            }
            // Built anew, so the lists returned by callbacks.getProductOptions() are not changed.
            productOptions.add(new ProductOption(productOption.getName(), values));
        }

        ProductOption own = ProductOption.findById(productOptions, optionId);
        if (own != null) {
            // Called from this constructor: subclass field initialisers have not run yet when
            // updateOptions executes.
            updateOptions(own);
        }
    }

    private static boolean isOffered(List<ProductVariant> variants, Option value) {
        for (ProductVariant variant : variants) {
            for (Option option : variant.getOptions()) {
                if (sameOption(option, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sameOption(Option one, Option another) {
        // Option ids match ignoring case; values must match exactly.
        return StringUtils.toLowerCase(one.getOptionId()).equals(StringUtils.toLowerCase(another.getOptionId()))
                && one.getValue().equals(another.getValue());
    }

    /**
     * The option name, numbered by the steps shown so far.
     */
    public CharSequence getTitle() {
        ProductOption productOption = ProductOption.findById(productOptions, optionId);
        String name = productOption != null ? productOption.getName() : "";
        return Html.fromHtml(context.getString(R.string.step_choose_option,
                callbacks.countSelectedUpTo(this) + 1, name));
    }

    /**
     * Records the choice with the wizard's other choices; true when nothing is left to choose, so
     * the caller can pick the SKU.
     */
    public boolean selectOptions(Option[] options) {
        return callbacks.canAutoSelectRest(this, options);
    }

    public List<Option> getSelectedOptions() {
        return callbacks.getAllOptions();
    }

    /**
     * The only value left for this step, or null when there is a choice to make.
     */
    public Option getSingleOption() {
        ProductOption productOption = ProductOption.findById(productOptions, optionId);
        // No values at all also gives null, the same as when there is a real choice.
        if (productOption != null && productOption.getValues().size() == 1) {
            return productOption.getValues().get(0);
        }
        return null;
    }

    /**
     * The value of this step that every variant matching selected has, or null when they differ
     * or none matches.
     */
    public Option findMatchingOption(List<Option> selected) {
        Option match = null;
        // Narrows further from the variants that already match the earlier choices.
        for (ProductVariant variant : ProductVariant.filterProductVariants(productVariants, selected)) {
            for (Option option : variant.getOptions()) {
                if (optionId.equalsIgnoreCase(option.getOptionId())) {
                    if (match == null) {
                        match = option;
                    } else if (!sameOption(match, option)) {
                        // Two different values mean the choice is still open.
                        return null;
                    }
                }
            }
        }
        // Also null when no matching variant has this option.
        return match;
    }

    public abstract void updateOptions(ProductOption option);

    public abstract void setLast(boolean isLast);

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
