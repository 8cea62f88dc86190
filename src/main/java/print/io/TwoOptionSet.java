/*
 * Describes a two-page option flow: page 0 is a SpecialOptionPage and page 1 an OptionPage, each
 * with its fixed preselected option id. getPageType is not overridden here.
 */
package print.io;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class TwoOptionSet extends PreselectedOptionsBase
{

    public TwoOptionSet(OptionsProvider optionsProvider) {
        super(optionsProvider);
    }

    public static final String FIRST_OPTION_ID = "db7b1f755f10457cb2aef7ee9bf58177";
    public static final String SECOND_OPTION_ID = "2729db9407ba441d9bd257cc158d8ce9";

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public ViewProvider createPageWithOptions(int page, List<Option> options) {

        // Any other index gets null.
        if (page == 0)
            return new SpecialOptionPage(optionsSource, options, FIRST_OPTION_ID);
        if (page == 1)
            return new OptionPage(optionsSource, options, SECOND_OPTION_ID);
        else
            return null;
    }

    @Override
    public List<String> getPreselectedIds() {
        // Ids are listed in page order.
        return Arrays.asList(FIRST_OPTION_ID, SECOND_OPTION_ID);
    }

}
