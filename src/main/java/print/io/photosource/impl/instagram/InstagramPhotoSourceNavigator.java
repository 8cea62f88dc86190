/*
 * Loads the signed-in user's recent Instagram media and returns its image entries as Photo items.
 * The public onLoadMedia starts the private overload with a retry count of 0. That overload
 * requests the first page through getFeed. Its callback parses each page into one shared photos
 * list and follows the pagination link until none is left. On the last page or on an error it
 * fills an AsyncLoadMediaResult and calls ready(), while the calling thread waits in waitOnResult.
 * On an OAuth token error it asks the user to sign in again once, then runs a fresh load whose
 * result replaces this one.
 */
package print.io.photosource.impl.instagram;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.AsyncRestClient;
import print.io.AsyncRestClient.Callback;
import print.io.Logger;
import print.io.HttpUtils;
import print.io.HttpUtils.Response;
import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class InstagramPhotoSourceNavigator extends DefaultPhotoSourceNavigator<InstagramPhotoSource> {

	public static final String IMAGE_TYPE = "image";

	public static final String JSON_HEIGHT = "height";

	public static final String JSON_IMAGES = "images";

	public static final String JSON_STANDARD_RESOLUTION = "standard_resolution";

	public static final String JSON_THUMBNAIL = "thumbnail";

	public static final String JSON_TYPE = "type";

	public static final String JSON_URL = "url";

	public static final String JSON_WIDTH = "width";

	public InstagramPhotoSourceNavigator(InstagramPhotoSource photoSource, PhotoSourceNavigatorHolder holder) {
		super(photoSource, holder);
	}

	/**
	 * Runs the request on the calling thread and hands the outcome to the callback before
	 * returning. An UnsupportedEncodingException from building the URL is reported as a failure
	 * with a null body.
	 */
	public static void getFeed(String url, Bundle params, final Callback callback) {
		try {
			Response response = HttpUtils.get(AsyncRestClient.route(HttpUtils.buildUrl(url, params)));
			callback.onRequestComplete(response.success, response.body);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callback.onRequestComplete(false, null);
		}
	}

	/**
	 * retriesCount limits re-authorization: only a call made with 0 may sign in again and retry,
	 * and the retry passes 1. The folder, page and defaultItemsCount arguments are passed through
	 * to that retry but are not used in the request itself.
	 */
	private LoadMediaResult onLoadMedia(final Folder folder, final int page, final int defaultItemsCount,
			final int retriesCount) {
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
		final List<Photo> photos = new ArrayList<Photo>();
		Bundle params = new Bundle(1);
		params.putString("access_token", Instagram.getAccessToken(activity));

		getFeed("https://api.instagram.com/v1/users/self/media/recent", params, new Callback() {
			@Override
			public void onRequestComplete(boolean success, String body) {
				if (success) {
					try {
						JSONObject json = new JSONObject(body);
						JSONObject pagination = json.optJSONObject("pagination");
						String nextUrl = null;
						if (pagination != null) {
							// The null fallback means a response without next_url leaves nextUrl
							// null, which ends pagination below.
							nextUrl = pagination.optString("next_url", null);
						}
						JSONObject meta = json.optJSONObject("meta");
						if (meta != null) {
							// Items are collected only when meta.code is 200. Any other code goes
							// to the error branch, which reads error_type.
							if (meta.optInt("code") == 200) { // success
								JSONArray data = json.optJSONArray("data");
								if (data != null) {
									for (int i = 0, l = data.length(); i < l; ++i) {
										// parsePhoto returns null for entries it skips, so those
										// entries add nothing to photos.
										Photo photo = parsePhoto(data.optJSONObject(i));
										if (photo != null) {
											photos.add(photo);
										}
									}
								}
								if (nextUrl != null) {
									// No params are passed, so the next page URL is requested
									// exactly as given. Passing this reuses the same callback and
									// photos list, so every page adds to one list. Each further
									// page also nests one more call on the stack.
									getFeed(nextUrl, null, this);
								} else {
									result.setItems(photos);
									result.ready();
								}
							} else {
								String errorType = meta.optString("error_type");
								// Only the first attempt (retriesCount 0) re-authorizes. A second
								// token error, on the retry with count 1, falls through to the
								// error_message branch.
								if ("OAuthAccessTokenException".equals(errorType) && (retriesCount < 1)) {
									// retry auth and load feed again
									Instagram.authorize(activity, new PhotoSource.AuthorizationCompleteCallback() {
										@Override
										public void call(final boolean cancelled, final boolean success, String error) {
											// The login screen calls this on the UI thread; the nested load
											// fetches and blocks, so it runs on a thread of its own.
											new Thread() {
												@Override
												public void run() {
													if (!cancelled) {
														if (success) {
															// The nested load blocks this thread and its
															// result replaces this one's.
															result.setResult(onLoadMedia(folder, page,
																	defaultItemsCount, retriesCount + 1));
														} else {
															result.setMessage(activity.getString(R.string.please_try_again));
														}
													}
													// Runs in every case. When sign-in was cancelled,
													// ready is called without setting items or a
													// message.
													result.ready();
												}
											}.start();
										}
									}, photoSource.getClientId(), photoSource.getCallbackUri());
								} else {
									// Any other API error reports the server's error_message text
									// to the caller.
									result.setMessage(meta.optString("error_message"));
									// error
									result.ready();
								}
							}
						}
					} catch (JSONException e) {
						Logger.log(InstagramPhotoSourceNavigator.class, body);
						e.printStackTrace();
						// A malformed body ends the load like a failed request, releasing waitOnResult.
						result.setMessage(activity.getString(R.string.please_try_again));
						result.ready();
					}
				} else {
					result.setMessage(activity.getString(R.string.please_try_again));
					// error
					result.ready();
				}
			}
		});
		// Blocks until ready() is called, either from the callback chain above or from the
		// re-authorization thread.
		return result.waitOnResult();
	}

	/**
	 * Returns null for a null entry or for any type other than "image". An entry with no images
	 * object gives a Photo with no URLs. Missing width or height fall back to 0 through optInt.
	 */
	public static Photo parsePhoto(JSONObject json) {
		final Photo photo;
		if (json == null || !IMAGE_TYPE.equals(json.optString(JSON_TYPE))) {
			photo = null;
		} else {
			photo = new Photo();
			JSONObject images = json.optJSONObject(JSON_IMAGES);
			if (images != null) {
				JSONObject thumbnail = images.optJSONObject(JSON_THUMBNAIL);
				if (thumbnail != null) {
					photo.setThumbnailUrl(thumbnail.optString(JSON_URL));
				}
				JSONObject standardResolution = images.optJSONObject(JSON_STANDARD_RESOLUTION);
				if (standardResolution != null) {
					photo.setImageUrl(standardResolution.optString(JSON_URL));
					photo.setWidth(standardResolution.optInt(JSON_WIDTH));
					photo.setHeight(standardResolution.optInt(JSON_HEIGHT));
				}
			}
		}
		return photo;
	}

	@Override
	public LoadMediaResult onLoadMedia(Folder folder, int page, int defaultItemsCount) {
		return onLoadMedia(folder, page, defaultItemsCount, 0);
	}

}
