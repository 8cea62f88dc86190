/*
 * Browses Photobucket for the generic navigator: with no folder it lists the user's albums, and
 * inside an album it loads one page of photos. Each loader starts a Photobucket request and
 * returns AsyncLoadMediaResult.waitOnResult, which the listener fills with items or a message
 * before calling ready(). On failure, error codes 401 and -1 log out and reload the navigator, 200
 * gives a server-error message, and any other code shows a toast. A non-empty default album id on
 * the source seeds the folder path at construction.
 */
package print.io.photosource.impl.photobucket;

import android.widget.Toast;

import java.util.List;

import print.io.StringUtils;
import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class PhotobucketPhotoSourceNavigator extends DefaultPhotoSourceNavigator<PhotobucketPhotoSource> {

	public PhotobucketPhotoSourceNavigator(final PhotobucketPhotoSource photoSource, final PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
		super(photoSource, photoSourceNavigatorHolder);
		// A null or empty default album id leaves folderPath as the superclass set it.
		if (StringUtils.isNotEmpty(photoSource.getDefaultAlbumId())) {
			PhotobucketAlbum photobucketAlbum = new PhotobucketAlbum(photoSource.getDefaultAlbumId());
			folderPath.add(photobucketAlbum);
		}
	}

	private LoadMediaResult getAlbumPhotos(String albumId, int offset, final int count) {
		final AsyncLoadMediaResult asyncLoadMediaResult = new AsyncLoadMediaResult();
		Photobucket.loadPhotosForAlbum(activity, albumId, count, offset, new Photobucket.PhotobucketPhotosLoadCompleteListener() {
			@Override
			public void onComplete(boolean success, int errorCode, List<Photo> photos) {
				if (success) {
					asyncLoadMediaResult.setItems(photos);
					// A full page is taken to mean more may follow: with count 20, getting 20
					// photos sets hasMoreMedia to true and getting 15 sets it to false.
					boolean moreMediaExists = photos.size() == count;
					asyncLoadMediaResult.setHasMoreMedia(moreMediaExists);
				} else {
					// Both 401 and -1 drop the session and rebuild the navigator, so the user is
					// sent back to the logged-out state instead of seeing an empty album.
					if (errorCode == 401) {
						Photobucket.logout(activity);
						reloadNavigator();
					} else if (errorCode == -1) {
						/* Logout and reopen the menu options */
						Photobucket.logout(activity);
						reloadNavigator();
					} else if (errorCode == 200) {
						// A 200 code reaching the failure branch is turned into a message on the
						// result rather than a toast.
						asyncLoadMediaResult.setMessage(activity.getString(R.string.photobucket_server_error));
					} else {
						// The listener may run off the main thread, and a Toast must be shown on
						// the UI thread, hence runOnUiThread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, activity.getString(R.string.photobucket_error_loading_albums), Toast.LENGTH_SHORT).show();							
							}
						});
					}
				}
				// ready() is reached after every branch, including the logout ones, so the result
				// is marked ready whatever the outcome.
				asyncLoadMediaResult.ready();
			}
		}, photoSource);
		return asyncLoadMediaResult.waitOnResult();
	}

	/**
	 * Albums come back in one call with no offset or count, and hasMoreMedia is never set here,
	 * unlike the photo loader.
	 */
	private LoadMediaResult getAlbums() {
		final AsyncLoadMediaResult asyncLoadMediaResult = new AsyncLoadMediaResult();
		Photobucket.loadAlbums(activity, new Photobucket.PhotobucketAlbumsLoadCompleteListener() {
			@Override
			public void onComplete(boolean success, int errorCode, List<PhotobucketAlbum> albums) {
				if (success) {
					asyncLoadMediaResult.setItems(albums);
				} else {
					if (errorCode == 401) {
						Photobucket.logout(activity);
						reloadNavigator();
					} else if (errorCode == -1) {
						/* Logout and reopen the menu options */
						Photobucket.logout(activity);
						reloadNavigator();
					} else if (errorCode == 200) {
						asyncLoadMediaResult.setMessage(activity.getString(R.string.photobucket_server_error));
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, activity.getString(R.string.photobucket_error_loading_albums), Toast.LENGTH_SHORT).show();							
							}
						});
					}
				}
				asyncLoadMediaResult.ready();
				
			}
		}, photoSource);
		return asyncLoadMediaResult.waitOnResult();
	}

	@Override
	public LoadMediaResult onLoadMedia(final Folder folder, final int pageNumber, final int mediaCountPerPage) {
		if (folder == null) {
			return getAlbums();
		} else {
			// Page 0 starts at 0, and later pages start one past pageNumber times the page size:
			// with 20 per page, page 1 gives 21 and page 2 gives 41.
			int offset = pageNumber == 0 ? 0 : pageNumber * mediaCountPerPage + 1;
			// Any non-null folder must be a PhotobucketAlbum, or the cast throws
			// ClassCastException.
			PhotobucketAlbum album = (PhotobucketAlbum) folder;
			return getAlbumPhotos(album.getId(), offset, mediaCountPerPage);
		}
	}
}
