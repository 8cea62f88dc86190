/*
 * Shows one option-selection step as a grid of option values and turns a tap into a selection and,
 * when a variant matches, a reported SKU. createView finds this step's ProductOption among
 * productOptions, reorders its values with sortByPhoneModel so entries close to the device's
 * Build.MODEL come first, and feeds them to OptionGridAdapter. sortByPhoneModel reorders the given
 * list in place, which updateOptions relies on since it ignores the return value;
 * levenshteinDistance supplies the closeness score.
 */
package print.io;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.view.ExpandableHeightGridView;

/**
 * Step in product option selection, that uses gridview
 */
public class ProductOptionGridStep extends ProductOptionStep {

    public ProductOptionGridStep(OptionsProvider callbacks, List<Option> options, String optionId) {
        super(callbacks, options, optionId);
    }

    @Override
    public View createView(ViewGroup parent) {
        View stepOptions = inflater.inflate(R.layout.item_custom_step_grid, parent, false);

        TextView title = (TextView) stepOptions.findViewById(R.id.textview_step_title);
        title.setText(getTitle());

        ExpandableHeightGridView optionsGrid = (ExpandableHeightGridView) stepOptions.findViewById(R.id.gridview_step_options);

        ProductOption productOption = ProductOption.findById(productOptions, optionId);
        final List<Option> optionList = sortByPhoneModel(productOption.getValues());

        final int maxColumns = 4;
        // At most four columns: three options give three columns, ten options give four.
        final int columns = optionList.size() < maxColumns ? optionList.size() : maxColumns;
        optionsGrid.setNumColumns(columns);

        final OptionGridAdapter adapter = new OptionGridAdapter(context, optionList, 0, columns);
        optionsGrid.setAdapter(adapter);
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public OptionGridAdapter adapter = (OptionGridAdapter) optionsGrid.getAdapter();

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is marked before the option is reported; only when selectOptions
                // accepts it are variants filtered by getSelectedOptions(), and the first match's
                // SKU is reported, with nothing reported when none match.
                adapter.setSelectedPosition(position);

                Option option = optionList.get(position);
                callbacks.setStepOptions(ProductOptionGridStep.this, option);
                if (selectOptions(new Option[]{option})) {
                    List<ProductVariant> variants = ProductVariant.filterProductVariants(productVariants, getSelectedOptions(), true);
                    if (ViewUtils.isNotEmpty(variants)) {
                        callbacks.onSkuSelected(variants.get(0).getSku());
                    }
                }
            }
        });
        return stepOptions;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void updateOptions(ProductOption option) {
        sortByPhoneModel(option.getValues());
    }

    @Override
    public void setLast(boolean isLast) {
    }

    /**
     * Implements Levenshtein distance in very simple and non-optimized form
     */
    public static int levenshteinDistance(String a, String b) {
        // Keeps one row of the edit-distance table; each cell's old value is saved before it is
        // overwritten so the next cell can use it as the diagonal. Example "ab" vs "b": the row
        // starts [0,1], becomes [1,1] after 'a' and [2,1] after 'b', so the distance is 1.
        int[] currentRow = new int[b.length() + 1];
        for (int i = 0; i < currentRow.length; i++) {
            currentRow[i] = i;
        }

        for (int i = 1; i <= a.length(); i++) {
            currentRow[0] = i;

            int previousRow = i - 1;
            int lastPreviousRow = previousRow;
            for (int j = 1; j <=b.length(); j++) {
                lastPreviousRow = currentRow[j];
                int insertion = currentRow[j - 1] + 1;
                int deletion = currentRow[j] + 1;

                int substitution = previousRow + (a.charAt(i-1) != b.charAt(j-1) ? 1 : 0);
                currentRow[j] = Math.min(insertion, Math.min(deletion, substitution));

                previousRow = lastPreviousRow;
            }
        }

        return currentRow[b.length()];
    }

    /**
     * Options whose lowercase trimmed value mentions iphone, blackberry or lumia, checked in that
     * order, are set aside; the rest are scored against the lowercase device model. A value
     * containing the model scores 0; any other counts only if its edit distance is below half the
     * model length. Example: model "pixel 7" (half 3) and option "pixel 8" score 1 and go first,
     * while "galaxy s9" joins the alphabetical rest. The passed list is cleared and refilled, so
     * it must be mutable.
     */
    public static List<Option> sortByPhoneModel(List<Option> options) {
        final Comparator<Option> byStringValue = new Comparator<Option>() {
            @Override
            public int compare(Option o1, Option o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        };

        final Comparator<ScoredOption> byScore = new Comparator<ScoredOption>() {
            public int compare(ScoredOption one, ScoredOption another) {
                // Lower score first; equal scores fall back to the value's natural string order.
                int result = one.score - another.score;
                return result == 0 ? one.option.getValue().compareTo(another.option.getValue()) : result;
            }
        };

        List<ScoredOption> mostPopular = new ArrayList<>();
        List<Option> lessPopular = new ArrayList<>();
        List<Option> iPhones = new ArrayList<>();
        List<Option> blackBerries = new ArrayList<>();
        List<Option> lumias = new ArrayList<>();

        String phoneModel = StringUtils.toLowerCase(Build.MODEL);
        // An empty model gives half 0 and is contained in every string, so every option not set
        // aside scores 0 and is ordered by value alone.
        int halfModelSize = phoneModel.length() / 2;

        for (Option option : options) {
            String optionValue = StringUtils.toLowerCase(option.getValue()).trim();
            if (optionValue.contains("iphone")) {
                iPhones.add(option);
            } else if (optionValue.contains("blackberry")) {
                blackBerries.add(option);
            } else if (optionValue.contains("lumia")) {
                lumias.add(option);
            }

            // Options naming the device model exactly go first
            else if (optionValue.contains(phoneModel)) {
                mostPopular.add(new ScoredOption(option, 0));
            } else {
                int score = levenshteinDistance(phoneModel, optionValue);
                if (score < halfModelSize) {
                    // Close enough to the device model
                    mostPopular.add(new ScoredOption(option, score));
                } else {
                    // Too far from the device model
                    lessPopular.add(option);
                }
            }
        }

        Collections.sort(mostPopular, byScore);
        Collections.sort(lessPopular, byStringValue);
        Collections.sort(iPhones, byStringValue);
        Collections.sort(blackBerries, byStringValue);
        Collections.sort(lumias, byStringValue);

        options.clear();
        for (ScoredOption option : mostPopular) {
            options.add(option.option);
        }
        options.addAll(lessPopular);

        // Models of other platforms go last
        options.addAll(lumias);
        options.addAll(iPhones);
        options.addAll(blackBerries);

        return options;
    }

    /**
     * Pairs an option with its distance from the device model for sorting; 0 also marks a value
     * that contains the model.
     */
    public static class ScoredOption {
        public Option option;
        public int score;

        public ScoredOption(Option option, int score) {
            this.option = option;
            this.score = score;
        }
    }
}
