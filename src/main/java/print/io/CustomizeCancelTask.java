package print.io;

import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Space;

/**
 * Runs after the user confirmed leaving the list customize screen: stops the photo downloads
 * and deletes the thumbnails made for an abandoned new design (a cart item keeps its own).
 */
public class CustomizeCancelTask implements Runnable {
    public final ActivityCustomizeList activity;

    public CustomizeCancelTask(ActivityCustomizeList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Downloads are stopped first, even when there is no design to clean up.
        if (activity.photoLoader != null) {
            activity.photoLoader.cancel();
        }
        // Nothing to delete without a design, and the thumbnails of an edited cart item are kept.
        if (activity.customizeProduct == null || activity.cartItem != null) {
            return;
        }
        for (Space space : activity.customizeProduct.getSpaces()) {
            for (Layer layer : space.getLayers()) {
                GenericPhoto photo = layer.getContainer() != null ? layer.getContainer().photoData : null;
                if (photo != null && photo.getLocalThumbnailUrl() != null) {
                    FileUtils.deleteFile(photo.getLocalThumbnailUrl());
                    // Cleared so the photo no longer points at the deleted file.
                    photo.setLocalThumbnailUrl(null);
                }
            }
        }
    }
}
