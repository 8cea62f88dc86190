/*
 * Applies or discards the result of the preview dialog. On cancel it recycles the decoded bitmap.
 * On save it copies the edited container over the original, writes a new thumbnail file in place
 * of the old one, and asks the activity to refresh its list.
 */
package print.io;

import android.graphics.Bitmap;

import java.io.IOException;

import print.io.beans.producttemplate.LayerImageContainer;

public class PreviewSaveListener implements
		ProductPreviewDialog.Listener {

	public final PreviewLoadCallback owner;

    public final Bitmap bitmap;

    public final LayerImageContainer container;

    public final ProductPreviewDialog dialog;

	public PreviewSaveListener(PreviewLoadCallback previewLoadCallback,
			Bitmap bitmap, LayerImageContainer container,
			ProductPreviewDialog cropDialog) {
        owner = previewLoadCallback;
		this.bitmap = bitmap;
		this.container = container;
		dialog = cropDialog;
	}

	@Override
	public void onCancelled() {
		ViewUtils.recycle(bitmap);
	}

	@Override
	public void onSaved(LayerImageContainer savedContainer) {
		// Copying first means the new thumbnail is drawn from the edited bitmap.
		container.copyFrom(savedContainer);
		try {
			// delete the old thumbnail
			FileUtils.deleteFile(container.photoData.getLocalThumbnailUrl());
			String thumbnailUrl = FileUtils.saveThumbnail(
					StickerBookAdapter.getActivity(StickerGestureListener.getOwner(PreviewLoadCallback.getOwner(owner))),
					container.bitmap);			
			container.photoData.setLocalThumbnailUrl(thumbnailUrl);
		} catch (IOException e) {
			// A failed thumbnail write is only logged, and the refresh below still happens.
			e.printStackTrace();
		}
		
		// drop the reference to the bitmap
		container.bitmap = null;
		
		((ActivityCustomizeList)dialog.getActivity()).refreshAdapter();
	}
}
