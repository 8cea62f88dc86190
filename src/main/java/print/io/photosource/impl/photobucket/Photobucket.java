/*
 * Static helpers for a Photobucket account. login goes through the print API backend and stores
 * the username, base API URL, access token and refresh token in the app preferences. The loaders
 * read those values, falling back to the PhotobucketPhotoSource getters, and fetch albums or one
 * album's photos on a new background thread. They report once through a listener. A 404, 400 or
 * 401 response refreshes the token and retries with a decreasing tries count.
 */
package print.io.photosource.impl.photobucket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.PrintApi;
import print.io.HttpUtils;
import print.io.HttpUtils.Response;
import print.io.PIO;
import print.io.ViewUtils;
import print.io.StringUtils;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.photobucket.PhotobucketConstants.Params;
import print.io.photosource.impl.photobucket.PhotobucketConstants.Prefs;

public class Photobucket {

	public static interface PhotobucketAlbumsLoadCompleteListener {
		public void onComplete(boolean success, int statusCode, List<PhotobucketAlbum> albums);
	}

	public static interface PhotobucketPhotosLoadCompleteListener {
		public void onComplete(boolean success, int statusCode, List<Photo> photos);
	}

	public static String getAccessToken(Context context, String defaultValue) {
		return ViewUtils.getPreferences(context).getString(Prefs.ACCESS_TOKEN, defaultValue);
	}

	public static String getBaseApiUrl(Context context, String defaultValue) {
		return ViewUtils.getPreferences(context).getString(Prefs.BASE_API_URL, defaultValue);
	}

	public static String getRefreshToken(Context context, String defaultValue) {
		return ViewUtils.getPreferences(context).getString(Prefs.REFRESH_TOKEN, defaultValue);
	}

	public static String getUsername(Context context, String defaultValue) {
		return ViewUtils.getPreferences(context).getString(Prefs.USERNAME, defaultValue);
	}

	/**
	 * The account counts as authorized when the stored token, or the given fallback, is non-empty.
	 */
	public static boolean isAuthorized(Context context, String defaultAccessToken) {
		return StringUtils.isNotEmpty(getAccessToken(context, defaultAccessToken));
	}

	public static void loadAlbums(final Context context, final PhotobucketAlbumsLoadCompleteListener listener,
			final int tries, final PhotobucketPhotoSource photoSource) {
		final List<PhotobucketAlbum> albums = new ArrayList<PhotobucketAlbum>();
		final String username = getUsername(context, photoSource.getUsername());
		final String baseApiUrl = getBaseApiUrl(context, photoSource.getBaseApiUrl());
		final String accessToken = getAccessToken(context, photoSource.getAccessToken());
		// If any credential is missing, no request is made and the listener is called at once, on
		// the caller's thread, with status -1.
		if (baseApiUrl != null && accessToken != null && username != null) {
			new Thread() {
				@Override
				public void run() {
					String url = baseApiUrl + "/v2/users/" + username + "/albums?a=stats";
					Bundle headers = new Bundle(1);
					headers.putString("Authorization", "Bearer " + accessToken);
					Response response = HttpUtils.fetch(url, headers);
					boolean success = true;
					int statusCode = 0;
					try {
						statusCode = response.responseCode;
						if (statusCode == HttpURLConnection.HTTP_OK) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response.body);
								// getJSONArray, getJSONObject, getInt and getString throw when a
								// field is missing. The catch below then keeps the albums parsed
								// so far, and success stays true.
								JSONArray jsonAlbums = jsonObject.getJSONArray("albums");
								for (int q = 0; q < jsonAlbums.length(); ++q) {
									JSONObject jsonAlbum = jsonAlbums.getJSONObject(q);
									int photosCount = jsonAlbum.getJSONObject("stats")
											.getInt("imageCount");
									// Albums with no images are left out of the list.
									if (photosCount > 0) {
										String title = jsonAlbum.optString("title");
										if (StringUtils.isEmpty(title)) {
											title = PhotobucketConstants.PHOTOBUCKET_DEFAULT_ALBUM_TITLE;
										}
										String thumbnailUrl = jsonAlbum.optString("thumbnailUrl");
										String id = jsonAlbum.getString("id");
										PhotobucketAlbum album = new PhotobucketAlbum(id, title,
												thumbnailUrl, photosCount);
										albums.add(album);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND
								|| statusCode == HttpURLConnection.HTTP_BAD_REQUEST
								|| statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							// The token is refreshed on this background thread, then a new attempt
							// starts its own thread. This thread returns without calling the
							// listener, so only the final attempt reports. With tries = 2 that
							// means at most three requests.
							if (tries > 0) {
								refreshToken(context, photoSource);
								loadAlbums(context, listener, tries - 1, photoSource);
								return;
							} else {
								// loading albums failed
								success = false;
							}
						} else {
							// loading albums failed
							success = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}
					// The listener receives the status code, or 0 if reading the response failed,
					// along with whatever albums were collected.
					if (listener != null) {
						listener.onComplete(success, statusCode, albums);
					}
				}
			}.start();
		} else {
			listener.onComplete(false, -1, albums);
		}
	}

	public static void loadAlbums(Context context, PhotobucketAlbumsLoadCompleteListener listener,
			PhotobucketPhotoSource photoSource) {
		// The default of 2 allows up to two refresh-and-retry rounds after the first request.
		loadAlbums(context, listener, 2, photoSource);
	}

	public static void loadPhotosForAlbum(final Context context, final String albumId,
			final int limit, final int offset, final PhotobucketPhotosLoadCompleteListener listener,
			final int tries, final PhotobucketPhotoSource photoSource) {
		final List<Photo> photos = new ArrayList<Photo>();
		final String username = getUsername(context, photoSource.getUsername());
		final String baseApiUrl = getBaseApiUrl(context, photoSource.getBaseApiUrl());
		final String accessToken = getAccessToken(context, photoSource.getAccessToken());
		if (baseApiUrl != null && accessToken != null && username != null && albumId != null) {
			new Thread() {
				@SuppressLint("DefaultLocale")
				@Override
				public void run() {
					boolean success = true;
					int statusCode = 0;
					try {
						// limit and offset page through the album on the server. For example,
						// limit 20 with offset 40 asks for the third page of 20.
						String url = String
								.format("%s/v2/users/%s/albums/%s/media?filter=image&limit=%d&offset=%d",
										baseApiUrl, username, albumId, limit, offset);
						Bundle headers = new Bundle(1);
						headers.putString("Authorization", "Bearer " + accessToken);
						Response response = HttpUtils.fetch(url, headers);
						statusCode = response.responseCode;
						if (statusCode == HttpURLConnection.HTTP_OK) {
							// This parse sits outside the inner try. A malformed body therefore
							// reaches the outer catch and reports success = false. A missing media
							// array, by contrast, keeps success true with an empty list.
							JSONObject jsonObject = new JSONObject(response.body);
							try {
								JSONArray jsonPhotos = jsonObject.getJSONArray("media");
								for (int q = 0; q < jsonPhotos.length(); ++q) {
									JSONObject jsonPhoto = jsonPhotos.getJSONObject(q);
									String thumbnailUrl = jsonPhoto.optString("thumbnailUrl");
									// getString throws when originalUrl is absent. That stops the
									// loop and keeps the photos added before it.
									String originalUrl = jsonPhoto.getString("originalUrl");
									Photo photo = new Photo(originalUrl, thumbnailUrl);
									photos.add(photo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND
								|| statusCode == HttpURLConnection.HTTP_BAD_REQUEST
								|| statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							if (tries > 0) {
								refreshToken(context, photoSource);
								loadPhotosForAlbum(context, albumId, limit, offset, listener,
										tries - 1, photoSource);
								return;
							} else {
								// loading photos failed
								success = false;
							}
						} else {
							// loading photos failed
							success = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}
					if (listener != null) {
						listener.onComplete(success, statusCode, photos);
					}
				}
			}.start();
		} else {
			listener.onComplete(false, -1, photos);
		}
	}

	public static void loadPhotosForAlbum(Context context, String albumId, int limit, int offset,
			PhotobucketPhotosLoadCompleteListener listener, PhotobucketPhotoSource photoSource) {
		loadPhotosForAlbum(context, albumId, limit, offset, listener, 2, photoSource);
	}

	/**
	 * Runs the whole login on the calling thread. The credentials are URL-encoded and appended
	 * with &, so the URL from buildUrl is expected to already carry a query string. It returns
	 * true only after all four values are stored. Any exception gives false.
	 */
	public static boolean login(Context context, String username, String password) {
		try {
			String url = PrintApi.buildUrl(PIO.getRestoredPIOConfig(context), "photobucketv2");
			String urlStr = url + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8");
			Response r = HttpUtils.fetch(urlStr);
			if (r.success) {
				PhotobucketAccess access = PhotobucketAccess.fromJson(r.body);
				if (access != null && !access.isHadError()) {
					saveUsername(context, access.getUsername());
					saveBaseApiUrl(context, access.getBase_api_url());
					saveAccessToken(context, access.getAccess_token());
					saveRefreshToken(context, access.getRefresh_token());
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void logout(Context context) {
		SharedPreferences preferences = ViewUtils.getPreferences(context);
		// Each removal commits on its own, and the stored refresh token is left in place.
		preferences.edit().remove(Prefs.BASE_API_URL).commit();
		preferences.edit().remove(Prefs.ACCESS_TOKEN).commit();
		preferences.edit().remove(Prefs.USERNAME).commit();
	}

	/**
	 * Posts a refresh_token grant with the client id and secret to the base URL's /v2/oauth/token
	 * endpoint. On success it stores the new access and refresh tokens. It returns false if any
	 * input is missing, the request fails, or the reply carries an error. It runs on the calling
	 * thread, which for the loaders is their background thread.
	 */
	public static boolean refreshToken(Context context, PhotobucketPhotoSource photoSource) {
		String baseApiUrl = getBaseApiUrl(context, photoSource.getBaseApiUrl());
		String currentRefreshToken = getRefreshToken(context, photoSource.getRefreshToken());
		String clientSecret = photoSource.getClientSecret();
		String clientId = photoSource.getClientId();
		if (clientId != null && clientSecret != null && baseApiUrl != null
				&& currentRefreshToken != null) {
			try {
				String url = String.format("%s%s", baseApiUrl, "/v2/oauth/token");
				Bundle params = new Bundle(4);
				params.putString(Params.GRANT_TYPE, "refresh_token");
				params.putString(Params.REFRESH_TOKEN, currentRefreshToken);
				params.putString(Params.CLIENT_ID, clientId);
				params.putString(Params.CLIENT_SECRET, clientSecret);
				Response response = HttpUtils.post(url, params);
				if (response.success) {
					PhotobucketAccess access = PhotobucketAccess.fromJson(response.body);
					if (access != null && !access.isHadError()) {
						saveAccessToken(context, access.getAccess_token());
						saveRefreshToken(context, access.getRefresh_token());
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * commit writes synchronously, so the loaders' next read sees the new value.
	 */
	public static void saveAccessToken(Context context, String accessToken) {
		ViewUtils.getPreferences(context).edit().putString(Prefs.ACCESS_TOKEN, accessToken)
				.commit();
	}

	public static void saveBaseApiUrl(Context context, String baseApiUrl) {
		ViewUtils.getPreferences(context).edit().putString(Prefs.BASE_API_URL, baseApiUrl)
				.commit();
	}

	public static void saveRefreshToken(Context context, String refreshToken) {
		ViewUtils.getPreferences(context).edit().putString(Prefs.REFRESH_TOKEN, refreshToken)
				.commit();
	}

	public static void saveUsername(Context context, String username) {
		ViewUtils.getPreferences(context).edit().putString(Prefs.USERNAME, username).commit();
	}

}
