/*
 * Loads Flickr media one page at a time for the generic navigator: the album list, the photos of
 * one album, or the plain photo list. Each loader starts an asynchronous Flickr request, parses
 * the JSON reply inside the callback into Album or Photo items, and fills an AsyncLoadMediaResult.
 * It then returns what waitOnResult gives back. onLoadMedia chooses the loader from the folder it
 * is given. Parsing keeps only entries that carry the needed fields and, for photos, a supported
 * original format.
 */
package print.io.photosource.impl.flickr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.AsyncRestClient;
import print.io.StringUtils;
import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Album;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class FlickrPhotoSourceNavigator extends
		DefaultPhotoSourceNavigator<FlickrPhotoSource> {
	/**
	 * Compared against the lowercased originalformat field. Entries in any other format, or with
	 * no format at all (an empty string), are left out of the results.
	 */
	public static final List<String> validExtensions = Arrays.asList(
			"jpg", "jpeg", "png", "bmp");
	public static final String JSON_PHOTOS = "photos";
	public static final String JSON_FARM = "farm";
	public static final String JSON_SERVER = "server";
	public static final String JSON_PRIMARY = "primary";
	public static final String JSON_ID = "id";
	public static final String JSON_SECRET = "secret";
	public static final String JSON_TITLE = "title";
	public static final String JSON_CONTENT = "_content";
	public static final String JSON_ORIGINAL_FORMAT = "originalformat";
	public static final String JSON_URL_O = "url_o";
	public static final String JSON_WIDTH_O = "width_o";
	public static final String JSON_HEIGHT_O = "height_o";

	private LoadMediaResult getAlbumPhotos(String albumId, final int page,
			final int itemsPerPage) {
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();

		// The navigator counts pages from zero and Flickr counts from one, so page 0 asks Flickr
		// for page 1.
		Flickr.asyncGetAlbumPhotos(albumId, page + 1, itemsPerPage,
				activity, new AsyncRestClient.Callback() {

					@Override
					public void onRequestComplete(boolean success, String response) {
						if (success) {
							ArrayList items = new ArrayList();
							int len = 0;
							try {
								JSONObject jsonObject = new JSONObject(response);
								String status = jsonObject.optString("stat");
								// Any reply whose stat is not "ok" still counts as a success here.
								// It yields an empty item list and no further pages.
								boolean ok = "ok".equals(status);
								if (ok) {
									JSONObject jsonPhotos = jsonObject
											.optJSONObject("photoset");
									if (jsonPhotos != null) {
										JSONArray jsonArray = jsonPhotos
												.optJSONArray("photo");
										if (jsonArray != null) {
											len = jsonArray.length();
											for (int i = 0; i < len; i++) {
												// parse all those items
												JSONObject jsonItem = jsonArray
														.optJSONObject(i);
												// parsePhoto returns null for null entries and
												// unsupported formats, so those are skipped. len
												// still counts them.
												Photo photo = parsePhoto(jsonItem);
												if (photo != null) {
													items.add(photo);
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								// Only the JSONObject constructor can throw here, because the opt
								// getters never do. A malformed reply therefore leaves len at 0
								// and the list empty.
								e.printStackTrace();
							}
							result.setItems(items);
							// a full page means there is probably more
							// media to load
							result.setHasMoreMedia(len == itemsPerPage);
						} else {
							// Only failure sets a message. No items are set on this path.
							result.setMessage(activity.getString(R.string.please_try_again));
						}
						// ready() runs on both branches, after the items or message are in place,
						// so the result is complete by the time waitOnResult returns.
						result.ready();
					}
				}, photoSource.getConsumerKey(), photoSource.getConsumerSecret());

		return result.waitOnResult();
	}

	private LoadMediaResult getAlbumsList(final int page,
			final int itemsPerPage) {
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();

		Flickr.asyncGetAlbumsList(page + 1, itemsPerPage, activity,
				new AsyncRestClient.Callback() {

					@Override
					public void onRequestComplete(boolean success, String response) {
						if (success) {
							ArrayList items = new ArrayList();
							// The first page starts with a synthetic "Photostream" Album that has
							// a null id. It is not a FlickrAlbum, so choosing it in onLoadMedia
							// leads to getPhotos.
							if (page == 0) {
								items.add(new Album(null, "Photostream"));
							}
							int len = 0;
							try {
								JSONObject jsonObject = new JSONObject(response);
								String status = jsonObject.optString("stat");
								boolean ok = "ok".equals(status);
								if (ok) {
									JSONObject jsonPhotosets = jsonObject
											.optJSONObject("photosets");
									if (jsonPhotosets != null) {
										JSONArray jsonArray = jsonPhotosets
												.optJSONArray("photoset");
										if (jsonArray != null) {
											len = jsonArray.length();
											for (int i = 0; i < len; i++) {
												// parse all those items
												JSONObject jsonItem = jsonArray
														.optJSONObject(i);
												// Null entries are skipped here. Entries missing a
												// required field are dropped by parseAlbum returning
												// null.
												if(jsonItem != null){
													FlickrAlbum album = parseAlbum(jsonItem);
													if (album != null) {
														items.add(album);
													}
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							result.setItems(items);
							// a full page means there is probably more
							// media to load
							result.setHasMoreMedia(len == itemsPerPage);
						} else {
							result.setMessage(activity.getString(R.string.please_try_again));
						}
						result.ready();
					}
				}, photoSource.getConsumerKey(), photoSource.getConsumerSecret());

		return result.waitOnResult();
	}

	private LoadMediaResult getPhotos(final int page, final int itemsPerPage) {
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();

		Flickr.asyncGetPhotos(page + 1, itemsPerPage, activity,
				new AsyncRestClient.Callback() {

					@Override
					public void onRequestComplete(boolean success, String response) {
						if (success) {
							ArrayList items = new ArrayList();
							int len = 0;
							try {
								JSONObject jsonObject = new JSONObject(response);
								String status = jsonObject.optString("stat");
								boolean ok = "ok".equals(status);
								if (ok) {
									JSONObject jsonPhotos = jsonObject
											.optJSONObject("photos");
									if (jsonPhotos != null) {
										JSONArray jsonArray = jsonPhotos
												.optJSONArray("photo");
										if (jsonArray != null) {
											len = jsonArray.length();
											for (int i = 0; i < len; i++) {
												// parse all those items
												JSONObject jsonItem = jsonArray
														.optJSONObject(i);
												Photo photo = parsePhoto(jsonItem);
												if (photo != null) {
													items.add(photo);
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							result.setItems(items);
							// a full page means there is probably more
							// media to load
							result.setHasMoreMedia(len == itemsPerPage);
						} else {
							result.setMessage(activity.getString(R.string.please_try_again));
						}
						result.ready();
					}
				}, photoSource.getConsumerKey(), photoSource.getConsumerSecret());

		return result.waitOnResult();
	}

	private FlickrAlbum parseAlbum(JSONObject jsonItem) {
		if (jsonItem != null) {
			FlickrAlbum album = new FlickrAlbum();
			try {
				// id, photos and title use getters that throw, so an album without any of them is
				// dropped through the catch below. The thumbnail fields use optString and fall
				// back to empty strings.
				String id = jsonItem.getString(JSON_ID);
				album.setId(id);
				String primary = jsonItem.optString(JSON_PRIMARY);
				String secret = jsonItem.optString(JSON_SECRET);
				String server = jsonItem.optString(JSON_SERVER);
				String farm = jsonItem.optString(JSON_FARM);
				int photosCount = jsonItem.getInt(JSON_PHOTOS);
				album.setPhotosCount(photosCount);
				// getJSONObject throws rather than returning null when the key is missing, so this
				// check never decides anything. The title sits in its "_content" field.
				JSONObject jsonObject = jsonItem.getJSONObject(JSON_TITLE);
				if (jsonObject != null) {
					String title = jsonObject.getString(JSON_CONTENT);
					album.setTitle(title);
				}
				String thumbnailUrl = String.format(
						"http://farm%s.staticflickr.com/%s/%s_%s_",
						farm, server, primary, secret)
						+ "m.jpg";
				album.setThumbnailUrl(thumbnailUrl);
			} catch (JSONException e) {
				return null;
			}
			return album;
		}
		return null;
	}

	private Photo parsePhoto(JSONObject jsonItem) {
		if (jsonItem != null) {
			String originalFormat = jsonItem.optString(JSON_ORIGINAL_FORMAT);
			// Lowercasing lets "JPG" or "Png" match the list.
			originalFormat = StringUtils.toLowerCase(originalFormat);
			if (validExtensions.contains(originalFormat)) {
				String farm = jsonItem.optString(JSON_FARM);
				String server = jsonItem.optString(JSON_SERVER);
				String id = jsonItem.optString(JSON_ID);
				String secret = jsonItem.optString(JSON_SECRET);

				// Built in the same form as album thumbnails, but from the photo's own id.
				String thumbnailUrl = String.format(
						"http://farm%s.staticflickr.com/%s/%s_%s_",
						farm, server, id, secret)
						+ "m.jpg";
				// The full image is the url_o link. optInt returns 0 for a missing width or
				// height, and an empty url_o becomes an empty string.
				Photo photo = new Photo(jsonItem.optString(JSON_URL_O),
						thumbnailUrl, jsonItem.optInt(JSON_WIDTH_O),
						jsonItem.optInt(JSON_HEIGHT_O));
				return photo;
			}
		}
		return null;
	}

	
	public FlickrPhotoSourceNavigator(FlickrPhotoSource photoSource,
			PhotoSourceNavigatorHolder container) {
		super(photoSource, container);
	}
	
	@Override
	public LoadMediaResult onLoadMedia(Folder folderData, int page,
			int itemsPerPage) {
		// A null folder means the root, which lists albums.
		if(folderData == null){
			return getAlbumsList(page, itemsPerPage);
		}else{
			if(folderData instanceof FlickrAlbum){
				FlickrAlbum album = (FlickrAlbum) folderData;
				String id = album.getId();
				return getAlbumPhotos(id, page, itemsPerPage);
			}else{
				// Any other folder loads the paged photo list without an album filter. The
				// Photostream entry lands here.
				return getPhotos(page, itemsPerPage);
			}
		}
	}

}
