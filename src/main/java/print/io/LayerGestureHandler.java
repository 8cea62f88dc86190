package print.io;

import android.app.Activity;

import print.io.beans.producttemplate.Layer;
import print.io.view.CustomizeProductView;

/**
 * Single tap on the product view: ends text editing and selects the tapped image layer, or
 * clears the selection when that layer was already selected.
 */
public class LayerGestureHandler implements CustomizeProductView.SingleTapListener {
    public final Activity activity;

    public LayerGestureHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayerTapped(CustomizeProductView customizeProductView, String id) {
        Layer layer = customizeProductView.getSpace().getLayerById(id);
        // Clears any current selection and text editing before the tap is applied.
        customizeProductView.deselectAll();
        // Tapping the selected layer again, or an id with no layer, leaves nothing selected.
        if (layer == null || layer == customizeProductView.getSelectedLayer()) {
            customizeProductView.clearSelectedLayer();
        } else {
            customizeProductView.setSelectedLayer(layer);
        }
    }
}
