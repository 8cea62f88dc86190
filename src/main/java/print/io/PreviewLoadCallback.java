/*
 * Handles the finished load of a full-size photo by opening a ProductPreviewDialog to edit it. The
 * layer and container given at construction go to the dialog. The adapter, reached through the
 * gesture listener, supplies the scale, product type, template name and the activity whose
 * fragment manager shows the dialog.
 */
package print.io;

import android.graphics.Bitmap;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;

public class PreviewLoadCallback implements ImageLoader.ImageLoadListener {
	public final StickerGestureListener owner;

    public final Layer layer;

    public final LayerImageContainer container;

	public PreviewLoadCallback(StickerGestureListener stickerGestureListener,
			Layer layer, LayerImageContainer container) {
        owner = stickerGestureListener;
		this.layer = layer;
		this.container = container;
	}

	public static StickerGestureListener getOwner(PreviewLoadCallback callback) {
		return callback.owner;
	}

	@Override
	public void onImageLoadComplete(boolean success,
			DecodedImage decodedImage) {
		// A failed load opens no dialog and leaves the container unchanged.
		if (decodedImage != null) {
			Bitmap bitmap = decodedImage.getBitmap();
			final ProductPreviewDialog cropDialog = new ProductPreviewDialog(false);
			// From here the save listener owns the decoded bitmap and recycles it if the dialog is
			// cancelled.
			cropDialog.setListener(new PreviewSaveListener(this, bitmap, container, cropDialog));
			cropDialog.setEditData(layer, 
				bitmap, decodedImage.getScale(), StickerBookAdapter.getScale(StickerGestureListener.getOwner(owner)), false, 
				StickerBookAdapter.getProductType(StickerGestureListener.getOwner(owner)), 
				StickerBookAdapter.getProduct(StickerGestureListener.getOwner(owner)).getTemplateName());
			cropDialog.show(StickerBookAdapter.getActivity(StickerGestureListener.getOwner(owner)).getSupportFragmentManager(), null);
		}
	}
}
