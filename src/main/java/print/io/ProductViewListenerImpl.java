package print.io;

import print.io.superactivities.SuperActivityCustomize;
import print.io.view.CustomizeProductView;

/**
 * Page swipes on the product view turn the pages of the customize screen.
 */
public class ProductViewListenerImpl implements CustomizeProductView.SwipeListener {
    public final SuperActivityCustomize activity;

    public ProductViewListenerImpl(SuperActivityCustomize activity) {
        this.activity = activity;
    }

    @Override
    public void next() {
        // Only forward swipes are checked here, so they stop at the last editable page.
        if (activity.hasNextEditablePage()) {
            activity.nextPage();
        }
    }

    @Override
    public void previous() {
        activity.previousPage();
    }
}
