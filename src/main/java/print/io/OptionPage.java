package print.io;

import java.util.List;

import print.io.beans.productvariants.Option;

/**
 * A page of the fixed-option advisors; it shows its option as a grid, like the generic step.
 */
public class OptionPage extends ProductOptionGridStep {

    /**
     * Adds nothing to ProductOptionGridStep; options are the choices made before this page.
     */
    public OptionPage(OptionsProvider callbacks, List<Option> options, String optionId) {
        super(callbacks, options, optionId);
    }
}
