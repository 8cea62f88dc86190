package print.io;

/**
 * Relays the warning dialog's choices to the gesture listener and adapter.
 */
public class ResolutionWarningListener implements 
		ResolutionCheckTask.Listener {

	public final StickerGestureListener owner;
	
	public ResolutionWarningListener(StickerGestureListener stickerGestureListener) {
        owner = stickerGestureListener;
	}

	@Override
	public void onWarningDismissed(ResolutionResult result) {
		owner.layer.dismissResolutionWarnings();
		// Redraws rows so the dismissed warning disappears.
		StickerGestureListener.getOwner(owner).notifyDataSetChanged();
	}

	@Override
	public void onReplacePhoto(ResolutionResult result) {
		StickerBookAdapter.getListener(StickerGestureListener.getOwner(owner)).onPositionChanged(owner.position);
	}

	@Override
	public void onClosed(ResolutionResult result, boolean doShow) {
		// Allows a new warning dialog to be opened.
		owner.resolutionCheck = null;
	}
}
