/*
 * Describes a three-page option flow, each page tied to a fixed preselected option id. Pages 0 and
 * 1 are OptionPage views and page 2 is an OptionPickerPage.
 */
package print.io;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class ThreeOptionSet extends PreselectedOptionsBase
{
    public ThreeOptionSet(OptionsProvider optionsProvider) {

        super(optionsProvider);
    }

    public static final String FIRST_OPTION_ID = "cf3680a63ef14bc89a44b9feea3bb513";
    public static final String SECOND_OPTION_ID = "081de454b7324e0fbf87d2ef6e9e2d2c";
    public static final String THIRD_OPTION_ID = "9796c9d4f74a496c97ef5b50fec25bd7";

    @Override
    public int getPageCount() {

        return 3;
    }

    @Override
    public ViewProvider createPageWithOptions(int page, List<Option> options) {

        // Indexes outside 0 to 2 get null.
        if (page == 0)
            return new OptionPage(optionsSource, options, FIRST_OPTION_ID);
        if (page == 1)
            return new OptionPage(optionsSource, options, SECOND_OPTION_ID);
        if (page == 2)
            return new OptionPickerPage(optionsSource, options, THIRD_OPTION_ID);
        else
            return null;
    }

    @Override
    public int getPageType(int page) {
        int pageType;
        // Type 0 is for the two OptionPage pages and 1 for the picker page; any other index, for
        // example 3, gets 2.
        if (page == 0 || page == 1)
            pageType = 0;
        else if (page == 2)
            pageType = 1;
        else
            pageType = 2;
        return pageType;
    }

    @Override
    public List<String> getPreselectedIds() {
        // Ids are listed in page order.
        return Arrays.asList(FIRST_OPTION_ID, SECOND_OPTION_ID, THIRD_OPTION_ID);
    }

}
