package print.io;

/**
 * Supplies the steps of the options wizard for one product: option steps first, then build option
 * (layout) steps, and the page level each step index is shown on.
 */
public interface PageProvider {

    /**
     * stepIndex spans both kinds of steps, option steps first.
     */
    int getPageLevel(int stepIndex);

    ViewProvider getOptionStep(int index);

    ViewProvider getBuildOptionStep(int index);

    int getOptionStepCount();

    int getBuildOptionStepCount();
}
