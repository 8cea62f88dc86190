package print.io;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.CustomizeProductView;

/**
 * Handles a double tap on a layer of the product view by loading a square preview of that layer's
 * photo and opening ProductPreviewDialog with it. Saving copies the edited container back into the
 * layer and redraws. Cancelling recycles the bitmap and clears the highlighted layer. The
 * activity, view and layer are kept in fields so the asynchronous callbacks can reach them, and
 * each later double tap overwrites them.
 */
public class LayerPhotoEditor implements CustomizeProductView.DoubleTapListener {
    public FragmentActivity activity;
    public CustomizeProductView productView;
    public Layer layer;

    @Override
    public void onLayerDoubleTapped(CustomizeProductView customizeProductView, String layerId) {
        productView = customizeProductView;
        activity = customizeProductView.getFragmentActivity();

        layer = productView.getSpace().getLayerById(layerId);
        // Taps on an unknown layer id or on a layer with a resolution warning open nothing.
        if (layer == null || layer.hasResolutionWarning(false)) {
            return;
        }

        LayerImageContainer layerContainer = layer.getContainer();
        if (layerContainer != null) {
            String previewUrl = FileUtils.getImagePath(activity, layerContainer.photoData);
            // The preview is a square half the screen width, so a 1080-pixel-wide screen gives 540
            // pixels.
            int size = ViewUtils.getScreenWidth(activity) / 2;
            ImageLoader.loadAsyncSquare(activity, previewUrl, size,
                    new ImageLoader.ImageLoadListener() {
                        // Last loaded bitmap, released when editing is cancelled
                        public Bitmap bitmap;

                        @Override
                        public void onImageLoadComplete(boolean success, DecodedImage decodedImage) {
                            // A null decoded image ends the flow without opening the dialog.
                            if (decodedImage == null) {
                                return;
                            }

                            bitmap = decodedImage.getBitmap();
                            // Ends up true only when the activity is an ActivitySideMenu whose
                            // getStatusBarOverride returns exactly FALSE; a null override or any
                            // other activity gives false.
                            Boolean needRemoveStatusBar = false;
                            if (activity instanceof ActivitySideMenu) {
                                needRemoveStatusBar = ((ActivitySideMenu) activity).getStatusBarOverride();
                                needRemoveStatusBar = Boolean.FALSE.equals(needRemoveStatusBar);
                            }

                            ProductPreviewDialog dialog = new ProductPreviewDialog(needRemoveStatusBar);
                            dialog.setListener(new ProductPreviewDialog.Listener() {
                                @Override
                                public void onSaved(LayerImageContainer newImageContainer) {
                                    // Copies into the layer's existing container instead of
                                    // replacing it, and postInvalidate schedules a redraw from any
                                    // thread.
                                    layer.getContainer().copyFrom(newImageContainer);
                                    productView.postInvalidate();
                                }

                                @Override
                                public void onCancelled() {
                                    // The bitmap is recycled only on cancel; a save leaves it
                                    // untouched.
                                    ViewUtils.recycle(bitmap);
                                    productView.clearHighlightedLayer();
                                }
                            });
                            dialog.setEditData(layer, bitmap, decodedImage.getScale(),
                                    productView.getGlobalScale(), false, productView.getProductType(),
                                    productView.getCustomizeProduct().getTemplateName());
                            dialog.show(activity.getSupportFragmentManager(), null);
                        }
                    });
        }
    }
}
