/*
 * Declares what the wizard's steps read and call back into: the loaded product data, the option
 * lists per step index, and calls that record a step's selection or options, keyed by the step
 * object itself.
 */
package print.io;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import print.io.beans.Country;
import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

/**
 * The options wizard as its steps and advisors see it: the loaded product data and the choices
 * made so far. ActivityProductOptions implements it.
 */
public interface OptionsProvider {

    FragmentActivity getContext();

    Country getCountry();

    int getMaxSteps();

    Product getProduct();

    List<ProductVariant> getProductVariants();

    List<ProductOption> getProductOptions();

    List<ProductBuildOption> getBuildOptions();

    int indexOfStep(ViewProvider step);

    List<Option> getAllOptions();

    List<Option> getOptionsAt(int stepIndex);

    void onSkuSelected(String sku);

    void setStepSelection(ViewProvider step, String selection);

    void setStepOptions(ViewProvider step, Option... options);

    /**
     * ProductOptionStep adds 1 to this count to number its own title.
     */
    int countSelectedUpTo(ViewProvider until);

    /**
     * ProductOptionStep.selectOptions returns this result unchanged, passing itself as after and
     * its chosen values.
     */
    boolean canAutoSelectRest(ViewProvider after, Option[] exceptOptions);

    int getStepCount();

    void submitSelection();

    boolean isShowCouchHint();

    List<String> getSelectedNames();
}
