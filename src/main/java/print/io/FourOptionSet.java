/*
 * Describes a four-page option flow with a fixed preselected option id for each page. Pages 0 to 2
 * are OptionPage views and page 3 is an ExtraOptionPage, each built from the shared options source
 * and the given option list.
 */
package print.io;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class FourOptionSet extends PreselectedOptionsBase
{
    public FourOptionSet(OptionsProvider optionsPage) {

        super(optionsPage);
    }

    public static final String FIRST_OPTION_ID = "cf302b79a4b246b69f1bc12df066053f";
    public static final String SECOND_OPTION_ID = "ff8047047dfb412da9789377136890b3";
    public static final String THIRD_OPTION_ID = "bf2954fad44141e5ab8410c4aab8b5b1";
    public static final String EXTRA_OPTION_ID = "9dc5427af45843338e2393ec2c873ebf";

    @Override
    public int getPageCount() {

        return 4;
    }

    @Override
    public ViewProvider createPageWithOptions(int page, List<Option> options) {

        // Indexes outside 0 to 3 get null.
        if (page == 0)
            return new OptionPage(optionsSource, options, FIRST_OPTION_ID);
        if (page == 1)
            return new OptionPage(optionsSource, options, SECOND_OPTION_ID);
        if (page == 2)
            return new OptionPage(optionsSource, options, THIRD_OPTION_ID);
        if (page == 3)
            return new ExtraOptionPage(optionsSource, options, EXTRA_OPTION_ID);
        else
            return null;
    }

    @Override
    public int getPageType(int page) {
        int pageType;
        // Type 0 covers the three OptionPage pages and 1 the extra page; any other index, for
        // example 4 or -1, gets 2.
        if (page == 0 || page == 1 || page == 2)
            pageType = 0;
        else if (page == 3)
            pageType = 1;
        else
            pageType = 2;
        return pageType;
    }

    @Override
    public List<String> getPreselectedIds() {
        // Ids are listed in page order.
        return Arrays.asList(FIRST_OPTION_ID, SECOND_OPTION_ID, THIRD_OPTION_ID, EXTRA_OPTION_ID);
    }

}
