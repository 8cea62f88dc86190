/*
 * Builds the browsable view of photos stored on the device from the MediaStore external images
 * table. With no folder it groups every image row by bucket into albums. With a folder it lists
 * that album's photos, newest first, leaving out GIFs. Both queries run on the calling thread,
 * close their cursor, and wrap the list in a DefaultLoadMediaResult. A null cursor gives an empty
 * list.
 */
package print.io.photosource.impl.phone;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Album;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class PhonePhotoSourceNavigator extends DefaultPhotoSourceNavigator<PhonePhotoSource> {

	public PhonePhotoSourceNavigator(PhonePhotoSource photoSource, PhotoSourceNavigatorHolder holder) {
		super(photoSource, holder);
	}

	@SuppressLint({ "InlinedApi" })
	private LoadMediaResult getAlbumPhotos(String albumId) {
		List<Photo> photos = new ArrayList<Photo>();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH,
				MediaStore.Images.Media.HEIGHT };
		// The two values bind, in order, to the two ? placeholders: the bucket id must match and
		// the MIME type must differ from image/gif.
		String[] selectionArgs = { albumId, "image/gif" };
		Cursor c = activity.getContentResolver().query(uri, projection,
				Media.BUCKET_ID + "==? AND " + Media.MIME_TYPE + "!=?", selectionArgs,
				Media.DATE_TAKEN + " DESC");

		if (c != null) {
			// The column indexes are looked up once, before the loop, and reused for every row.
			int pathColumnIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
			int widthColumnIndex = c.getColumnIndex(Media.WIDTH);
			int heightColumnIndex = c.getColumnIndex(Media.HEIGHT);
			while (c.moveToNext()) {
				String pathStr = c.getString(pathColumnIndex);
				int width = c.getInt(widthColumnIndex);
				int height = c.getInt(heightColumnIndex);
				// Rows with no file path are skipped. The path serves as both the image and the
				// thumbnail location.
				if (pathStr != null) {
					photos.add(new Photo(pathStr, pathStr, width, height));
				}
			}
			c.close();
		}
		return new DefaultLoadMediaResult(photos);
	}

	private LoadMediaResult getAlbums() {
		Map<String, Album> albumsMap = new HashMap<String, Album>();
		List<Album> albums = new ArrayList<Album>();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA,
				Media.DATE_ADDED };
		// Rows come oldest-added first. So each album is created from its oldest image, which
		// supplies the album's cover path, and albums are listed in order of their oldest image.
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
				Media.DATE_ADDED + " ASC");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID));
				// The cast holds because only PhoneAlbum instances are put into the map.
				PhoneAlbum album = (PhoneAlbum) albumsMap.get(bucketId);
				if (album == null) {
					album = new PhoneAlbum(
							bucketId,
							cursor.getString(cursor
									.getColumnIndex(Media.BUCKET_DISPLAY_NAME)),
							cursor.getString(cursor.getColumnIndex(Media.DATA)));
					// A new album counts the row that created it. For example, three rows sharing
					// one bucket id produce a single album with a count of 3.
					album.incPhotosCount();
					albumsMap.put(bucketId, album);
					albums.add(album);
				} else {
					album.incPhotosCount();
				}
			}
			cursor.close();
		}
		return new DefaultLoadMediaResult(albums);
	}

	@Override
	public LoadMediaResult onLoadMedia(Folder folder, int page, int defaultItemsCount) {
		// Any non-null folder is cast to PhoneAlbum, so folders passed here must come from
		// getAlbums. The page and defaultItemsCount arguments are not used.
		return folder == null ? getAlbums() : getAlbumPhotos(((PhoneAlbum) folder).getId());
	}

}
