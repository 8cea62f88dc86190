/*
 * Loads Picasa Web Albums content for the photo picker: with no folder it lists the user's albums,
 * and with an album it lists that album's photos. Both paths call getFeed, which makes a blocking
 * HTTP GET with the saved OAuth token and hands the outcome to a listener. The listener parses the
 * feed's entry array through parseAlbum or parsePhoto into an AsyncLoadMediaResult, or sets a
 * retry message, and then marks the result ready. Because getFeed invokes the listener before it
 * returns, ready() has already been called when waitOnResult() runs. Auth failures either clear
 * the stored token or log the source out.
 */
package print.io.photosource.impl.picasa;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.AsyncRestClient;
import print.io.HttpUtils;
import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Album;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class PicasaPhotoSourceNavigator extends DefaultPhotoSourceNavigator<PicasaPhotoSource> {

    /**
     * Keys of the feed's JSON form; scalar values sit under "$t" inside each named object, so
     * titles, ids, counts and sizes are read as obj.optString or obj.optInt of "$t".
     */
    public static final String JSON_$T = "$t";
    public static final String JSON_CONTENT = "content";
    public static final String JSON_GPHOTO$HEIGHT = "gphoto$height";
    public static final String JSON_GPHOTO$ID = "gphoto$id";
    public static final String JSON_GPHOTO$NUMPHOTOS = "gphoto$numphotos";
    public static final String JSON_GPHOTO$WIDTH = "gphoto$width";
    public static final String JSON_MEDIA$GROUP = "media$group";
    public static final String JSON_MEDIA$THUMBNAIL = "media$thumbnail";
    public static final String JSON_SRC = "src";
    public static final String JSON_TITLE = "title";
    public static final String JSON_TYPE = "type";
    public static final String JSON_URL = "url";

    /**
     * MIME types accepted by isPhotoType; entries with any other content type are dropped from
     * album photo listings.
     */
    public static final List<String> VALID_PHOTO_TYPES = Arrays.asList("image/jpeg", "image/png");

    public PicasaPhotoSourceNavigator(final PicasaPhotoSource photoSource, final PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
        super(photoSource, photoSourceNavigatorHolder);
    }

    @Override
    public LoadMediaResult onLoadMedia(final Folder folder, final int page, final int itemsPerPage) {
        // A null folder means the root level, so albums are listed; any other folder must be a
        // PicasaAlbum or the cast throws ClassCastException.
        return folder == null ? getAlbums() : getAlbumPhotos(((PicasaAlbum) folder).getId());
    }

    /**
     * Fetches one album feed by id and returns its photos; entries that parsePhoto rejects (null,
     * unsupported type or throwing while parsed) are skipped rather than failing the load.
     */
    private LoadMediaResult getAlbumPhotos(final String albumId) {
        final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
        String url = String.format("https://picasaweb.google.com/data/feed/api/user/default/albumid/%s", albumId);

        getFeed(url, new OnRequestCompleteListener() {
            @Override
            public void onRequestComplete(boolean network, boolean server, int responseCode, String text) {
                // A false network flag, a false server flag, a null body or a body starting with
                // "Token invalid" each end with the retry message instead of items.
                if (network) {
                    if (server) {
                        if (text != null) {
                            // The stored access token is cleared when the body begins "Token
                            // invalid", so the next getFeed builds its Authorization header
                            // without the old token.
                            if (!text.startsWith("Token invalid")) {
                                final List<Photo> list = new ArrayList<Photo>();
                                try {
                                    // A missing "feed" or "entry" leaves the list empty, giving an
                                    // empty result with no message; malformed JSON throws, and the
                                    // catch still delivers whatever photos were added before the
                                    // error.
                                    JSONObject feedObj = new JSONObject(text).optJSONObject("feed");
                                    if (feedObj != null) {
                                        JSONArray entryArray = feedObj.optJSONArray("entry");
                                        if (entryArray != null) {
                                            for (int i = 0, len = entryArray.length(); i < len; ++i) {
                                                final JSONObject photoObj = entryArray.optJSONObject(i);
                                                final Photo photo = parsePhoto(photoObj);
                                                if (photo != null) {
                                                    list.add(photo);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                result.setItems(list);
                            } else {
                                PicasaPhotoSource.saveAccessToken(activity, null);
                                result.setMessage(activity.getString(R.string.please_try_again));
                            }
                        } else {
                            result.setMessage(activity.getString(R.string.please_try_again));
                        }
                    } else {
                        //invalid response
                        if (responseCode == 403) {
                            photoSource.logout(activity);
                        }
                        result.setMessage(activity.getString(R.string.please_try_again));
                    }
                } else {
                    //connection problem
                    result.setMessage(activity.getString(R.string.please_try_again));
                }
                // Reached on every branch, so the result is always completed, either with items or
                // with a message.
                result.ready();
            }
        });
        // getFeed has already run the listener synchronously, so ready() precedes this call.
        return result.waitOnResult();
    }

    /**
     * Lists the user's albums from the user feed; parsing and error handling mirror
     * getAlbumPhotos.
     */
    private LoadMediaResult getAlbums() {
        final AsyncLoadMediaResult result = new AsyncLoadMediaResult();

        getFeed("https://picasaweb.google.com/data/feed/api/user/default", new OnRequestCompleteListener() {

            @Override
            public void onRequestComplete(boolean network, boolean server, int responseCode, String text) {
                if (network) {
                    if (server) {
                        if (text != null) {
                            if (!text.startsWith("Token invalid")) {
                                final List<Folder> list = new ArrayList<Folder>();
                                try {
                                    JSONObject feedObj = new JSONObject(text).optJSONObject("feed");
                                    if (feedObj != null) {
                                        JSONArray entryArray = feedObj.optJSONArray("entry");
                                        if (entryArray != null) {
                                            for (int i = 0, len = entryArray.length(); i < len; ++i) {
                                                final JSONObject albumObj = entryArray.optJSONObject(i);
                                                // Null entries are skipped here because parseAlbum
                                                // would return null for them and getPhotosCount
                                                // would then throw.
                                                if (albumObj != null) {
                                                    final Album album = parseAlbum(albumObj);
                                                    // Albums reporting zero photos are hidden; for
                                                    // example an entry with gphoto$numphotos {"$t": 0}
                                                    // is parsed but not added.
                                                    if (album.getPhotosCount() != 0) {
                                                        list.add(album);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                result.setItems(list);
                            } else {
                                PicasaPhotoSource.saveAccessToken(activity, null);
                                result.setMessage(activity.getString(R.string.please_try_again));
                            }
                        } else {
                            result.setMessage(activity.getString(R.string.please_try_again));
                        }
                    } else {
                        //invalid response
                        if (responseCode == 403) {
                            photoSource.logout(activity);
                        }
                        result.setMessage(activity.getString(R.string.please_try_again));
                    }
                } else {
                    //connection problem
                    result.setMessage(activity.getString(R.string.please_try_again));
                }
                result.ready();
            }
        });
        return result.waitOnResult();
    }

    /**
     * Builds a PicasaAlbum from one feed entry and returns null only for a null input; each field
     * is set only when its wrapper object exists, so absent fields keep whatever default
     * PicasaAlbum gives them.
     */
    public static PicasaAlbum parseAlbum(final JSONObject albumObj) {
        PicasaAlbum album = null;
        if (albumObj != null) {
            album = new PicasaAlbum();

            {
                JSONObject obj = albumObj.optJSONObject(JSON_TITLE);
                if (obj != null) {
                    album.setTitle(obj.optString(JSON_$T));
                }
            }

            {
                JSONObject obj = albumObj.optJSONObject(JSON_GPHOTO$ID);
                if (obj != null) {
                    album.setId(obj.optString(JSON_$T));
                }
            }
            {
                JSONObject obj = albumObj.optJSONObject(JSON_GPHOTO$NUMPHOTOS);
                if (obj != null) {
                    album.setPhotosCount(obj.optInt(JSON_$T));
                }
            }
            {
                JSONObject obj = albumObj.optJSONObject(JSON_MEDIA$GROUP);
                if (obj != null) {
                    JSONArray array = obj.optJSONArray(JSON_MEDIA$THUMBNAIL);
                    if (array != null) {
                        // Albums use the first thumbnail, whereas parsePhoto takes the last; an
                        // empty array yields null here and no URL is set.
                        JSONObject thumbnailObj = array.optJSONObject(0);
                        if (thumbnailObj != null) {
                            album.setThumbnailUrl(thumbnailObj.optString(JSON_URL));
                        }
                    }
                }
            }
        }

        return album;
    }

    /**
     * Returns null for a null entry, for a content type outside VALID_PHOTO_TYPES, or when parsing
     * throws; the image URL comes from content.src, while width, height and thumbnail are
     * optional.
     */
    public static Photo parsePhoto(final JSONObject photoObj) {
        Photo photo = null;
        try {
            // An entry without a "content" object makes optJSONObject return null and the chained
            // call throw, which the catch below turns into a null photo; a missing type reads as
            // "", which isPhotoType rejects.
            if (photoObj != null && isPhotoType(photoObj.optJSONObject(JSON_CONTENT).optString(JSON_TYPE))) {
                photo = new Photo();

                photo.setImageUrl(photoObj.optJSONObject(JSON_CONTENT).optString(JSON_SRC));

                {
                    JSONObject obj = photoObj.optJSONObject(JSON_GPHOTO$WIDTH);
                    if (obj != null) {
                        photo.setWidth(obj.optInt(JSON_$T));
                    }
                }
                {
                    JSONObject obj = photoObj.optJSONObject(JSON_GPHOTO$HEIGHT);
                    if (obj != null) {
                        photo.setHeight(obj.optInt(JSON_$T));
                    }
                }
                {
                    JSONObject obj = photoObj.optJSONObject(JSON_MEDIA$GROUP);
                    if (obj != null) {
                        JSONArray thumbnailArray = obj.optJSONArray(JSON_MEDIA$THUMBNAIL);
                        if (thumbnailArray != null) {
                            // Takes the last thumbnail in the list; with an empty array the index
                            // is -1, optJSONObject returns null and no thumbnail is set.
                            JSONObject thumbnailObj = thumbnailArray.optJSONObject(thumbnailArray.length() - 1);
                            if (thumbnailObj != null) {
                                photo.setThumbnailUrl(thumbnailObj.optString("url"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drops the partly filled photo so a half-built entry never reaches the caller's list.
            photo = null;
        }
        return photo;
    }

    /**
     * Performs a blocking GET of url with alt=json so the feed comes back as JSON, then passes the
     * connected flag, success flag, status code and body to callback; a null callback still makes
     * the request.
     */
    private void getFeed(final String url, final OnRequestCompleteListener callback) {
        final Bundle requestParams = new Bundle(1);
        requestParams.putString("alt", "json");

        final Bundle headers = new Bundle(2);
        headers.putString("GData-Version", "2");
        // The token is read on every call, so one cleared or replaced after a failure takes effect
        // on the next request.
        headers.putString("Authorization", "OAuth " + PicasaPhotoSource.getAccessToken(activity));
        HttpUtils.Response result = HttpUtils.get(AsyncRestClient.route(url), requestParams, headers);
        if (callback != null) {
            callback.onRequestComplete(result.connected, result.success, result.responseCode, result.body);
        }
    }

    /**
     * Case-insensitive match against VALID_PHOTO_TYPES, so "IMAGE/JPEG" passes; a null or empty
     * type matches nothing and returns false.
     */
    public static boolean isPhotoType(final String type) {
        for (final String validType : VALID_PHOTO_TYPES) {
            if (validType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the outcome of getFeed: network and server carry the response's connected and
     * success flags, responseCode its status, and text the raw body, which may be null.
     */
    public interface OnRequestCompleteListener {

        void onRequestComplete(boolean network, boolean server, int responseCode, String text);
    }
}
