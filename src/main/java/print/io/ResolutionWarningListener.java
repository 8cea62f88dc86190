/*
 * Reacts to the resolution warning dialog. Dismissing clears the saved layer's warnings and
 * redraws the list, replacing reports the saved position to the adapter's listener, and closing
 * lets a new warning dialog open.
 */
package print.io;

public class ResolutionWarningListener implements 
		ResolutionCheckTask.Listener {

	public final StickerGestureListener owner;
	
	public ResolutionWarningListener(StickerGestureListener stickerGestureListener) {
        owner = stickerGestureListener;
	}

	@Override
	public void onWarningDismissed(ResolutionCheckTask dialog) {
		owner.layer.dismissResolutionWarnings();
		StickerGestureListener.getOwner(owner).notifyDataSetChanged();
	}

	@Override
	public void onReplacePhoto(ResolutionCheckTask dialog) {
		StickerBookAdapter.getListener(StickerGestureListener.getOwner(owner)).onPositionChanged(owner.position);
	}

	@Override
	public void onClosed(ResolutionCheckTask dialog, boolean warningShown) {
		owner.resolutionCheck = null;
	}
}
