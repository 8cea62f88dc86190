package print.io;

import java.util.List;

import print.io.beans.productvariants.Option;

/**
 * An advisor whose pages are tied to fixed option ids; AdvisorFactory uses it only when those ids
 * are exactly the product's options.
 */
public abstract class PreselectedOptionsBase extends BasePagerAdapter {

    /**
     * The same provider that was passed to BasePagerAdapter, kept for subclasses.
     */
    public OptionsProvider optionsSource;

    public PreselectedOptionsBase(OptionsProvider optionsSource) {
        super(optionsSource);
        this.optionsSource = optionsSource;
    }

    @Override
    public abstract int getPageCount();

    @Override
    public abstract ViewProvider createPageWithOptions(int page, List<Option> options);

    /**
     * The option ids the pages are tied to; AdvisorFactory compares them with the product's
     * options.
     */
    public abstract List<String> getPreselectedIds();
}
