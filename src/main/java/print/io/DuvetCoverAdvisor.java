package print.io;

/**
 * Advisor of one product type (AdvisorFactory). Its option ids are not known here, so it takes
 * the generic path: one grid step per option, then the layout step.
 */
public class DuvetCoverAdvisor extends BasePagerAdapter {

    /**
     * Adds no steps of its own; BasePagerAdapter builds them from wizard.
     */
    public DuvetCoverAdvisor(OptionsProvider wizard) {
        super(wizard);
    }
}
