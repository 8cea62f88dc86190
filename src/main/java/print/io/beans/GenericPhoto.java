package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.piopublic.PhotoData;

/**
 * A photo chosen for a product: the photo source's data plus the source's service id, the URL it
 * got once uploaded and the path of a local thumbnail. It is kept as JSON in the cart and passed
 * through Parcels and Bundles.
 */
public class GenericPhoto extends PhotoData implements Parcelable {
	public static final String JSON_IMAGE_URL = "imageUrl";
	public static final String JSON_THUMBNAIL_URL = "thumbnailUrl";
	public static final String JSON_WIDTH = "width";
	public static final String JSON_HEIGHT = "height";
	public static final String JSON_IS_PUBLIC = "isImageUrlPubliclyAccessible";
	public static final String JSON_INDEX_OF_PHOTO = "indexOfPhoto";
	public static final String JSON_SERVICE_ID = "serviceId";
	public static final String JSON_UPLOADED_IMAGE_URL = "uploadedImageUrl";
	public static final String JSON_LOCAL_THUMBNAIL_URL = "localThumbnailUrl";

	public int serviceId;
	public String uploadedImageUrl;
	public String localThumbnailUrl;

	public GenericPhoto(String imageUrl, String thumbnailUrl, int width, int height, boolean isImageUrlPubliclyAccessible,
			int serviceId, int indexOfPhoto) {
		super(imageUrl, thumbnailUrl, width, height);
		// These two fields come from PhotoData, whose constructor takes only the URLs and the
		// size.
		this.isImageUrlPubliclyAccessible = isImageUrlPubliclyAccessible;
		this.serviceId = serviceId;
		this.indexOfPhoto = indexOfPhoto;
	}

	public GenericPhoto(PhotoData photo, int serviceId, int indexOfPhoto) {
		// The uploaded URL and the local thumbnail of the new photo start null.
		this(photo.getImageUrl(), photo.getThumbnailUrl(), photo.getWidth(), photo.getHeight(),
				photo.isImageUrlPubliclyAccessible(), serviceId, indexOfPhoto);
	}

	public GenericPhoto(JSONObject json) {
		// Missing keys give null URLs, a size of 0 x 0, a public URL, service id 0 and photo index
		// -1.
		this(json.optString(JSON_IMAGE_URL, null), json.optString(JSON_THUMBNAIL_URL, null), json.optInt(JSON_WIDTH),
				json.optInt(JSON_HEIGHT), json.optBoolean(JSON_IS_PUBLIC, true), json.optInt(JSON_SERVICE_ID),
				json.optInt(JSON_INDEX_OF_PHOTO, -1));
		// The main constructor does not take these two fields, so they are read afterwards; they
		// stay null when absent.
		uploadedImageUrl = json.optString(JSON_UPLOADED_IMAGE_URL, null);
		localThumbnailUrl = json.optString(JSON_LOCAL_THUMBNAIL_URL, null);
	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	public GenericPhoto(Parcel in) {
		// Java evaluates arguments left to right, so the reads follow the write order: two URLs,
		// width, height, public flag, service id, index.
		this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readByte() == 1, in.readInt(), in.readInt());
		uploadedImageUrl = in.readString();
		localThumbnailUrl = in.readString();
	}

	public static final Creator<GenericPhoto> CREATOR = new Creator<GenericPhoto>() {
		@Override
		public GenericPhoto createFromParcel(Parcel in) {
			return new GenericPhoto(in);
		}

		@Override
		public GenericPhoto[] newArray(int size) {
			return new GenericPhoto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getLocalThumbnailUrl() {
		return localThumbnailUrl;
	}

	/**
	 * The photo's own pixel size, as its source or the decoded bitmap gave it.
	 */
	public int getOriginalHeight() {
		return height;
	}

	public int getOriginalWidth() {
		return width;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getUploadedImageUrl() {
		return uploadedImageUrl;
	}

	public void setLocalThumbnailUrl(String localThumbnailUrl) {
		this.localThumbnailUrl = localThumbnailUrl;
	}

	public void setUploadedImageUrl(String uploadedImageUrl) {
		this.uploadedImageUrl = uploadedImageUrl;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_IMAGE_URL, imageUrl);
			json.putOpt(JSON_THUMBNAIL_URL, thumbnailUrl);
			json.putOpt(JSON_WIDTH, width);
			json.putOpt(JSON_HEIGHT, height);
			json.putOpt(JSON_IS_PUBLIC, isImageUrlPubliclyAccessible);
			json.putOpt(JSON_INDEX_OF_PHOTO, indexOfPhoto);
			json.putOpt(JSON_SERVICE_ID, serviceId);
			json.putOpt(JSON_UPLOADED_IMAGE_URL, uploadedImageUrl);
			json.putOpt(JSON_LOCAL_THUMBNAIL_URL, localThumbnailUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(thumbnailUrl);
		dest.writeInt(width);
		dest.writeInt(height);
		// The flag travels as one byte, 1 or 0; the Parcel constructor treats only 1 as true.
		dest.writeByte((byte) (isImageUrlPubliclyAccessible ? 1 : 0));
		dest.writeInt(serviceId);
		dest.writeInt(indexOfPhoto);
		// Keep these last two writes matching the two reads after this(...) in the Parcel
		// constructor.
		dest.writeString(uploadedImageUrl);
		dest.writeString(localThumbnailUrl);
	}
}
