/*
 * Loads Facebook albums and their photos through the Graph API for the generic photo-source
 * navigator. onLoadMedia chooses the album list when no folder is given, and one album's photos
 * otherwise. Each path starts an asynchronous Graph request, then blocks on an
 * AsyncLoadMediaResult until the listener calls ready(). Album loading has two stages: one request
 * lists the albums, then a batch fetches each cover photo's thumbnail through SetAlbumUrlCallback.
 * Photo loading follows "next" paging links, re-running the same callback until no page remains
 * and appending every page into one shared list.
 */
package print.io.photosource.impl.facebook;

import android.os.Bundle;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.StringUtils;
import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;

/**
 * Tied to FacebookPhotoSource. It uses the activity field it does not declare to post follow-up
 * page requests on the UI thread.
 */
public class FacebookPhotoSourceNavigator extends DefaultPhotoSourceNavigator<FacebookPhotoSource> {

	/**
	 * Requests albumId/photos 100 at a time with the picture, height, width and source fields,
	 * appending parsed photos to the caller's list on every page. The listener fires once. It gets
	 * (false, true, 0, null) when a response is null, or (true, true, 0, null) once no further
	 * page is found. A page without "data" adds nothing, and without a paging link it ends the
	 * walk with what was gathered.
	 */
	private void asyncGetAlbumPhotos(String albumId, final List<Photo> photos, final OnRequestCompleteListener onComplete) {
		GraphRequest.Callback callback = new GraphRequest.Callback() {
			// Keeps a reference to this callback so the Runnable below can reattach it to the next
			// page request; inside the Runnable, this would be the Runnable itself.
			public GraphRequest.Callback that = this;
			
			@Override
			public void onCompleted(GraphResponse response) {
				if (response == null) {
					onComplete.onRequestComplete(false, true, 0, null);
					return;
				}
				
				JSONObject o = response.getJSONObject();
				if (o != null && o.has("data")) {
					JSONArray array = o.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.optJSONObject(i);
						// Entries that are not JSON objects come back null from optJSONObject, and
						// parsePhoto returns null for them, so they are skipped.
						Photo photo = parsePhoto(item);
						if (photo != null) photos.add(photo);
					}
				}
				
				// The direction is fixed to NEXT just above, so the ternary reads "next". A
				// missing or empty link leaves nextPageLink null.
				GraphResponse.PagingDirection pagingDirection = GraphResponse.PagingDirection.NEXT;
				JSONObject responseJSONObject = response.getJSONObject();
				String nextPageLink = null;
				
				if (responseJSONObject != null) {
					JSONObject pagingObject = responseJSONObject.optJSONObject("paging");
					if (pagingObject != null) {
						String link = pagingObject.optString(pagingDirection == GraphResponse.PagingDirection.NEXT ?
								"next" :
									"previous");
						
						if (!TextUtils.isEmpty(link)) {
							nextPageLink = link;
						}
					}
				}
				
				GraphRequest next = null;
				// The SDK stops when the next link equals the current request's URL, so a page
				// pointing at itself cannot loop forever.
				if (!TextUtils.isEmpty(nextPageLink)) {
					next = response.getRequestForPagedResults(pagingDirection);
				}
				
				// Both a missing link and a null request from the SDK end paging here.
				if (next == null) {
					onComplete.onRequestComplete(true, true, 0, null);
					return;
				}
				
				
				final GraphRequest nextRequest = next;
				// The follow-up request runs on the UI thread with the same callback, so the walk
				// repeats page by page. For example, an album of 250 photos takes requests of 100,
				// 100 and 50 before the listener fires.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						nextRequest.setCallback(that);
						Facebook.execute(nextRequest);						
					}
				});
			}
		};
		
		Bundle params = new Bundle();
		params.putInt("limit", 100);
		params.putString("fields",  "picture,height,width,source");
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), albumId + "/photos", callback);
		request.setParameters(params);
		Facebook.execute(request);
	}
	
	/**
	 * Lists the first page of me/albums (limit 100) and keeps the albums with a non-zero count.
	 * The listener gets (false, false, -1) on a null response and (true, false, error code,
	 * message) on a Graph error, preferring the user-facing message. It gets (true, false, -1)
	 * when there is no data. It gets (true, true, 200) after the cover batch, or (true, true, 404)
	 * when no kept album has a cover id.
	 */
	private void asyncGetAlbums(final List<FacebookAlbum> albums, final OnRequestCompleteListener onComplete) {
		GraphRequest.Callback callback = new GraphRequest.Callback() {
			
			@Override
			public void onCompleted(GraphResponse response) {
				if (response == null) {
					onComplete.onRequestComplete(false, false, -1, null);
					return;
				}
				
				FacebookRequestError error = response.getError();
				
				if (error != null) {
					if (onComplete != null)
						onComplete.onRequestComplete(true, false, error.getErrorCode(), 
								StringUtils.isNotEmpty(error.getErrorUserMessage()) ?
										error.getErrorUserMessage() :
											error.getErrorMessage());
					return;
				}
				
				JSONObject responseJSON = response.getJSONObject();
				if (responseJSON != null && responseJSON.has("data")) {
					JSONArray data = responseJSON.optJSONArray("data");
					
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.optJSONObject(i);
						if (item == null) continue;
						
						// optInt gives 0 when "count" is absent, so albums without a count are
						// dropped along with empty ones.
						int count = item.optInt("count");
						if (count == 0) continue;
						
						JSONObject cover = item.optJSONObject("cover_photo");
						// Without a cover_photo object the id is null, and the batch loop below
						// skips that album.
						String coverPhotoId = cover != null ? cover.optString("id") : null;
						
						FacebookAlbum album = new FacebookAlbum(item.optString("id"),
									coverPhotoId, 
									item.optString("name"), 
									count);
						albums.add(album);
					}
					
					// All cover lookups share one batch, so the listener fires once, from the
					// batch callback, after the requests in the batch complete.
					GraphRequestBatch batch = new GraphRequestBatch();
					if (onComplete != null) {
						GraphRequestBatch.Callback callback = new GraphRequestBatch.Callback() {
							@Override
							public void onBatchCompleted(GraphRequestBatch batch) {
								onComplete.onRequestComplete(true, true, 200, null);
							}
						};
						batch.addCallback(callback);
					}
					
					// One Bundle is shared by every cover request, and each request asks only for
					// the picture field.
					Bundle params = new Bundle();
					params.putString("fields", "picture");
					for (FacebookAlbum a : albums) {
						if (a.getCoverPhotoId() == null) continue;
						GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), a.getCoverPhotoId(), new SetAlbumUrlCallback(a));
						request.setParameters(params);
						batch.add(request);
					}
					
					if (!batch.isEmpty()) {
						Facebook.execute(batch);
					} else {
						onComplete.onRequestComplete(true, true, 404, null);
					}
				} else {
					onComplete.onRequestComplete(true, false, -1, null);
				}		
			}
		};
		
		Bundle params = new Bundle();
		params.putInt("limit", 100);
		params.putString("fields",  "id,cover_photo,name,count");
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/albums", callback);
		request.setParameters(params);
		Facebook.execute(request);
	}

	public FacebookPhotoSourceNavigator(FacebookPhotoSource mediaSource, PhotoSourceNavigatorHolder holder) {
		super(mediaSource, holder);
	}	
	
	/**
	 * Blocks in waitOnResult until the listener calls ready(). The photos gathered so far are set
	 * whatever the outcome, so a failure yields a partial or empty list rather than a message.
	 */
	private LoadMediaResult getAlbumPhotos(final String albumId) {
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
		
		final List<Photo> photos = new ArrayList<Photo>();
		asyncGetAlbumPhotos(albumId, photos, new OnRequestCompleteListener() {
			
			@Override
			public void onRequestComplete(boolean finish, boolean success, int code, String message) {
				result.setItems(photos);
				result.ready();
			}
		});
		
		return result.waitOnResult();
	}
	
	/**
	 * Blocks until asyncGetAlbums reports. Any outcome that is not both completed and successful
	 * sets the localized "please try again" message. For example, a Graph error arrives as (true,
	 * false, code, msg) and takes that branch, so the Graph text is not shown.
	 */
	private LoadMediaResult getAlbums() {
		final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
		final List<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
		
		asyncGetAlbums(albums, new OnRequestCompleteListener() {			
			@Override
			public void onRequestComplete(boolean completed, boolean success, int code, String message) {
				if (!completed || !success) {
					result.setMessage(activity.getString(R.string.please_try_again));
				} else {
					if (success) {
						result.setItems(albums);
					} else {
						String msg = code != -1 && StringUtils.isNotEmpty(message) ? message : null;
						result.setMessage(msg);
					}					
				}
				
				result.ready();
			}
		});
		
		return result.waitOnResult();
	}	
	
	/**
	 * Null in gives null out. Missing fields become "" for the URLs and 0 for the width and height
	 * through optString and optInt.
	 */
	private Photo parsePhoto(JSONObject item) {
		Photo photo = null;
		if (item != null) {
			photo = new Photo();
			photo.setThumbnailUrl(item.optString("picture"));
			photo.setImageUrl(item.optString("source"));
			photo.setWidth(item.optInt("width"));
			photo.setHeight(item.optInt("height"));
		}
		return photo;
	}
	
	/**
	 * A null folder means the root, which is the album list. Any other folder is cast to
	 * FacebookAlbum, so it must be one, or a ClassCastException is thrown.
	 */
	@Override
	public LoadMediaResult onLoadMedia(Folder folder, int page, int itemsPerPage) {
		LoadMediaResult result;
		if (folder == null)
			result = getAlbums();
		else
			result = getAlbumPhotos(((FacebookAlbum)folder).getId());
		
		return result;
	}
	
	/**
	 * The four values are chosen at each call site above. The code is a Graph error code or one of
	 * -1, 0, 200 and 404, and the message is filled only for Graph errors.
	 */
	public interface OnRequestCompleteListener {
		void onRequestComplete(boolean completed, boolean success, int code, String message);
	}
	
	/**
	 * Stores the cover photo's picture URL as the album's thumbnail. A missing JSON body or
	 * "picture" key throws inside the try and is only printed, leaving the thumbnail unset.
	 */
	public static class SetAlbumUrlCallback implements GraphRequest.Callback {
		public FacebookAlbum album;
		public SetAlbumUrlCallback(FacebookAlbum album) {
			this.album = album;
		}
		
		@Override
		public void onCompleted(GraphResponse response) {
			if (response != null) {
				JSONObject jsonObject;
				try {
					jsonObject = response.getJSONObject();
					album.setThumbnailUrl(jsonObject.getString("picture"));					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
