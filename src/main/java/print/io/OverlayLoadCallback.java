package print.io;

/**
 * Stores a loaded overlay in the adapter, or re-arms the load while retries remain.
 */
public class OverlayLoadCallback implements ImageLoader.ImageLoadListener {
	public final StickerBookAdapter adapter;
	public final StickerBookAdapter.ViewHolder holder;

	public OverlayLoadCallback(StickerBookAdapter adapter, StickerBookAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public static StickerBookAdapter getOwner(OverlayLoadCallback callback) {
		return callback.adapter;
	}
	
	@Override
	public void onImageLoadComplete(boolean success, final DecodedImage decodedImage) {
		if (decodedImage != null) {
			// Posting through the view moves the swap and the refresh onto the UI thread, so no row
			// draws the old overlay after it is recycled.
			holder.overlayView.post(new Runnable() {
				@Override
				public void run() {
					// recycle the old overlay
					ViewUtils.recycle(StickerBookAdapter.getOverlayBitmap(adapter));

					StickerBookAdapter.setOverlayBitmap(adapter, decodedImage.getBitmap());
					new NotifyRunnable(OverlayLoadCallback.this).run();
				}
			});
	        
	    // unsuccessful; try again if possible
		} else if (StickerBookAdapter.getRetryCount(adapter) > 0) {
			// The next getView queues the load again; once the count reaches 0 failures stop
			// retrying.
			StickerBookAdapter.setOverlayPending(adapter, true);
			StickerBookAdapter.setRetryCount(adapter, StickerBookAdapter.getRetryCount(adapter) - 1);
		}
	}
}
