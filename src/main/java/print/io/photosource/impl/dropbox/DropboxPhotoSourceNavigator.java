/*
 * Browses a Dropbox account one folder at a time. Each load sends a listing request, turns the
 * JSON contents into folder and photo items, and blocks the calling thread until the response is
 * handled. Folders are kept, and so are images in a supported format that have a thumbnail. Photos
 * are marked as not publicly reachable, so downloads go through DropboxPhotoSource, which adds the
 * access token.
 */
package print.io.photosource.impl.dropbox;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.AsyncRestClient;
import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.piopublic.PhotoData;

public class DropboxPhotoSourceNavigator extends DefaultPhotoSourceNavigator<DropboxPhotoSource> {

	public DropboxPhotoSourceNavigator(DropboxPhotoSource photoSource, PhotoSourceNavigatorHolder navigatorHolder) {
		super(photoSource, navigatorHolder);
	}

	@Override
	public BackItem createBackItem() {
		return new DropboxBackItem();
	}

	@Override
	public PhotoData createPhotoData(Photo photo) {
		PhotoData data = super.createPhotoData(photo);
		data.setImageUrlPubliclyAccessible(false);
		return data;
	}

	// Loads the folder listing and blocks until the request has completed
	private LoadMediaResult getDropboxPath(String path) {
		// The callback fills this result and calls ready(), and waitOnResult at the end hands it
		// back, so every branch of the callback has to reach ready() or the caller stays blocked.
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
		Dropbox.asyncGetPath(activity, path, new AsyncRestClient.Callback() {
			@Override
			public void onRequestComplete(boolean success, String response) {
				if (success) {
					final ArrayList<Item> photos = new ArrayList<Item>();
					final List<String> extensions = Arrays.asList("jpg", "jpeg", "png", "bmp");

					try {
						JSONObject json = new JSONObject(response);

						// optString gives an empty string when there is no error key, so only a
						// non-empty message is shown, and in that case the listing is skipped.
						String error = json.optString("error");
						if (error.length() != 0) {
							Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
						} else {
							JSONArray array = json.optJSONArray("contents");
							if (array != null) {
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject obj = array.optJSONObject(i);
									if (obj != null) {
										boolean isDir = obj.optBoolean("is_dir");
										boolean hasThumb = obj.optBoolean("thumb_exists");
										if (isDir || hasThumb) {
											String photoPath = obj.optString("path");

											// The display name is taken before encoding, so "/My
											// Photos/a b.jpg" gives the name "a b.jpg", while the
											// path used in URLs becomes "/My%20Photos/a%20b.jpg".
											String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1);

											photoPath = photoPath.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D");

											Item item;
											if (isDir) {
												String url = String.format("https://api.dropbox.com/1/metadata/dropbox%s", photoPath);

												item = new DropboxFolder(photoName, url);
											} else {
												if (!hasThumb) continue;

												Boolean photoFormatIsSupported = false;

												// Case is ignored, so "IMG.JPG" matches "jpg"; a
												// file such as "clip.gif" is left out even when it
												// has a thumbnail.
												for (String extension : extensions)
													if (photoPath.toLowerCase(Locale.US).endsWith(extension)) {
														photoFormatIsSupported = true;
														break;
													}

												if (!photoFormatIsSupported) continue;

												String imageUrl = String.format("https://api-content.dropbox.com/1/files/dropbox%s", photoPath);
												String thumbUrl = String.format("https://api-content.dropbox.com/1/thumbnails/auto%s?size=m", photoPath);

												item = new DropboxPhoto(imageUrl, thumbUrl, photoName);
											}

											photos.add(item);
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// On a parse error, the items collected before it are still set as the
						// result.
						e.printStackTrace();
					}

					result.setItems(photos);
				} else {
					// A failed request leaves the item list unset and reports a retry message
					// instead.
					result.setMessage(activity.getString(R.string.please_try_again));
				}
				result.ready();
			}
		}, photoSource.getConsumerKey(), photoSource.getConsumerSecret());

		return result.waitOnResult();
	}

	@Override
	public LoadMediaResult onLoadMedia(Folder folder, int page, int count) {
		// A null folder loads the root. Page and count are not used, so each call returns the
		// whole folder listing.
		return getDropboxPath(folder == null ? null : ((DropboxFolder) folder).getPath());
	}
}
