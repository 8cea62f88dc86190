/*
 * Lists the preselected images as one flat set of photos, read from the restored PIO configuration
 * of the holder's activity rather than from any remote service.
 */
package print.io.photosource.impl.preselected;

import java.util.ArrayList;
import java.util.List;

import print.io.ViewUtils;
import print.io.PIO;
import print.io.StringUtils;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class PreselectedPhotoSourceNavigator extends DefaultPhotoSourceNavigator<PreselectedPhotoSource> {

    public PreselectedPhotoSourceNavigator(final PreselectedPhotoSource photoSource, final PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
        super(photoSource, photoSourceNavigatorHolder);
    }

    @Override
    public LoadMediaResult onLoadMedia(final Folder folder, final int page, final int itemsPerPage) {
        final List<Photo> photos = new ArrayList<>();
        // The config is restored on every load, so each call returns the URIs it holds at that
        // moment.
        final List<String> imageUris = PIO.getRestoredPIOConfig(holder.getActivity()).getImageUris();

        if (ViewUtils.isNotEmpty(imageUris)) {
            for (String imageUri : imageUris) {
                // Empty URIs are skipped; each remaining URI is passed as both Photo constructor
                // arguments, and a list that ViewUtils.isNotEmpty rejects yields an empty result.
                if (StringUtils.isNotEmpty(imageUri)) {
                    photos.add(new Photo(imageUri, imageUri));
                }
            }
        }

        return new DefaultLoadMediaResult(photos);
    }
}
