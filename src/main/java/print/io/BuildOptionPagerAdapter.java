/*
 * Pager adapter whose build-option steps are each a new BuildOptionGridStep over the shared
 * wizard.
 */
package print.io;

public class BuildOptionPagerAdapter extends BasePagerAdapter {

    public BuildOptionPagerAdapter(OptionsProvider wizard) {
        super(wizard);
    }

    @Override
    public ViewProvider createBuildOptionStep(int index) {
        return new BuildOptionGridStep(wizard, 2, true);
    }

    @Override
    public int getStepLevel(int position) {
        // Positions below getPageCount() are level 0 and any later position is level 1; with 4
        // pages, position 4 gives 1.
        if (position < getPageCount()) {
            return 0;
        } else {
            return 1;
        }
    }
}
