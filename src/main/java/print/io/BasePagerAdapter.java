package print.io;

import java.util.List;

import print.io.beans.productvariants.Option;

/**
 * The generic advisor: one grid step per product option, in the order the API lists them, all on
 * page level 0, then one layout step on the next level.
 */
public class BasePagerAdapter implements PageProvider {

    public OptionsProvider wizard;

    public BasePagerAdapter(OptionsProvider wizard) {
        this.wizard = wizard;
    }

    public int getPageCount() {
        return wizard.getProductOptions().size();
    }

    /**
     * options are the ones chosen in the steps before this page.
     */
    public ViewProvider createPageWithOptions(int page, List<Option> options) {
        // page must be below getPageCount; it indexes the wizard's product options.
        return new ProductOptionGridStep(wizard, options, wizard.getProductOptions().get(page).getId());
    }

    public ViewProvider createBuildOptionStep(int index) {
        // index is not used: there is always exactly one build step, with 4 and false passed as
        // they stand.
        return new BuildOptionGridStep(wizard, 4, false);
    }

    public int getPageType(int page) {
        // With 3 options, pages 0 to 2 are type 0 and page 3 is type 1.
        return page < getPageCount() ? 0 : 1;
    }

    public int getStepLevel(int position) {
        return getPageType(position);
    }

    @Override
    public int getPageLevel(int stepIndex) {
        return getStepLevel(stepIndex);
    }

    @Override
    public ViewProvider getOptionStep(int index) {
        // Every step is built with all the wizard's options.
        return createPageWithOptions(index, wizard.getAllOptions());
    }

    @Override
    public ViewProvider getBuildOptionStep(int index) {
        return createBuildOptionStep(index);
    }

    @Override
    public int getOptionStepCount() {
        return getPageCount();
    }

    @Override
    public int getBuildOptionStepCount() {
        return 1;
    }
}
