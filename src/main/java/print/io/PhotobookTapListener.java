package print.io;

import print.io.beans.producttemplate.Layer;
import print.io.view.CustomizeProductView;

/**
 * Single tap on a photobook page: a layer holding a photo opens the replace-photo drawer; any
 * other tap adds (or focuses) the page's text.
 */
public class PhotobookTapListener implements CustomizeProductView.SingleTapListener {
    @Override
    public void onLayerTapped(CustomizeProductView customizeProductView, String id) {
        // Taps in any other activity are ignored.
        if (!(customizeProductView.getFragmentActivity() instanceof ActivityCustomizePhotobook)) {
            return;
        }
        ActivityCustomizePhotobook activity = (ActivityCustomizePhotobook) customizeProductView.getFragmentActivity();
        Layer layer = customizeProductView.getSpace().getLayerById(id);
        // An id matching no layer, or a layer without a container, counts as a tap on empty space
        // and adds text.
        if (layer != null && layer.getContainer() != null) {
            activity.showReplacePhotoDrawerForLayer(layer);
        } else {
            activity.addTextLayer(customizeProductView);
        }
    }
}
