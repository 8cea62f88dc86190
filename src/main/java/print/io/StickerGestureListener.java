/*
 * Handles taps on sticker book rows. A warning tap opens a replace dialog for that row's first
 * image layer. A preview tap loads the layer's photo and passes it to PreviewLoadCallback. The
 * position and layer saved here are read later by ResolutionWarningListener.
 */
package print.io;

import android.view.View;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageViewBookProduct;
import print.io.piopublic.Dimension;

public class StickerGestureListener implements GestureListener {
	// for resolution warning dialogs
	public ResolutionCheckTask resolutionCheck;
	public int position;
	public Layer layer;
	public final StickerBookAdapter adapter;
	
	public StickerGestureListener(StickerBookAdapter adapter) {
		this.adapter = adapter;
	}

	public static StickerBookAdapter getOwner(StickerGestureListener listener) {
		return listener.adapter;
	}
	
	@Override
	public void showResolutionWarning(View view) {
		// Only one warning dialog opens at a time; ResolutionWarningListener clears
		// resolutionCheck when the dialog closes.
		if (resolutionCheck == null) {
			// The view must be a row's item view, whose tag getView sets to its ViewHolder.
			StickerBookAdapter.ViewHolder holder = (StickerBookAdapter.ViewHolder) view.getTag();
			
			// save the layer responsible for the warning
			position = holder.position;
			Space space = (Space) adapter.getItem(position);
			layer = space.getFirstImageLayer();
			
			Dimension required = new Dimension(
				layer.getMinRequiredPhotoWidth(), layer.getMinRequiredPhotoHeight());
			resolutionCheck = DialogUtils.showReplaceDialog(StickerBookAdapter.getActivity(adapter), 
				required, new ResolutionWarningListener(this));
		}
	}
	
	@Override
	public void showPreview(View view) {
		Layer layer = ((MyImageViewBookProduct)view).getLayer();
		LayerImageContainer container = layer.getContainer();
		// A layer without a container has no photo to preview, so the tap is ignored.
		if (container != null) {
			String filePath = FileUtils.getImagePath(StickerBookAdapter.getActivity(adapter), container.photoData);
			ImageLoader.loadAsyncSquare(StickerBookAdapter.getActivity(adapter), 
                    filePath, StickerBookAdapter.getDensity(adapter), new PreviewLoadCallback(this, layer, container));
		}
	}
}
