/*
 * Holds one photo's image and thumbnail URLs, pixel size, a public-access flag and a position
 * index, as public fields with matching getters and setters. Equality and hashing use only the two
 * URLs and the flag, so two instances that differ only in size or index are equal. findByImageUrl
 * scans a list for an image URL match.
 */
package print.io.piopublic;

import java.util.List;

public class PhotoData {
	public String imageUrl;
	public String thumbnailUrl;
	public int width;
	public int height;
	/**
	 * Starts as true for both constructors, because field initializers run before either
	 * constructor body.
	 */
	public boolean isImageUrlPubliclyAccessible = true;
	/**
	 * Stays -1 until setIndexOfPhoto is called, since neither constructor sets it.
	 */
	public int indexOfPhoto = -1;
	
	public PhotoData() {
		this.width = 0;
		this.height = 0;
	}

	public PhotoData(String imageUrl, String thumbnailUrl, int width, int height) {
		this.imageUrl = imageUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.width = width;
		this.height = height;
	}

	/**
	 * Width, height and indexOfPhoto are ignored here and in hashCode, which keeps the two
	 * consistent: equal objects always get equal hashes.
	 */
	@Override
	public boolean equals(Object obj) {
		// When both references are the same object, every check is skipped and control falls
		// through to return true.
		if (this != obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof PhotoData)) {
				return false;
			}

			PhotoData objPhotoData = (PhotoData) obj;

			if (this.imageUrl == null) {
				if (objPhotoData.imageUrl != null) {
					return false;
				}
			} else if (!this.imageUrl.equals(objPhotoData.imageUrl)) {
				return false;
			}

			if (this.isImageUrlPubliclyAccessible != objPhotoData.isImageUrlPubliclyAccessible) {
				return false;
			}

			if (this.thumbnailUrl == null) {
				if (objPhotoData.thumbnailUrl != null) {
					return false;
				}
			} else if (!this.thumbnailUrl.equals(objPhotoData.thumbnailUrl)) {
				return false;
			}
		}

		return true;
	}

	public int getHeight() {
		return height;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((this.imageUrl == null) ? 0 : this.imageUrl.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = (prime * result) + (this.isImageUrlPubliclyAccessible ? 1231 : 1237);
		result = (prime * result) + ((this.thumbnailUrl == null) ? 0 : this.thumbnailUrl.hashCode());
		return result;
	}

	public boolean isImageUrlPubliclyAccessible() {
		return isImageUrlPubliclyAccessible;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageUrlPubliclyAccessible(boolean isImageUrlPubliclyAccessible) {
		this.isImageUrlPubliclyAccessible = isImageUrlPubliclyAccessible;
	}

	public void setIndexOfPhoto(int indexOfPhoto) {
		this.indexOfPhoto = indexOfPhoto;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Returns the first element whose imageUrl equals the argument exactly. It returns null when
	 * the list or the URL is null, or when nothing matches, and an element whose imageUrl is null
	 * never matches.
	 */
	public static <T extends PhotoData> T findByImageUrl(List<T> photoDataList, String imageUrl) {
		if ((photoDataList != null) && (imageUrl != null)) {
			for (T photoData : photoDataList) {
				if (imageUrl.equals(photoData.imageUrl)) {
					return photoData;
				}
			}
		}
		
		return null;
	}
}
