package print.io.photosource.impl.dropbox;

import print.io.photosource.defaultgenericimpl.items.Photo;

/**
 * A Dropbox image file, with its file name.
 */
public class DropboxPhoto extends Photo {

	/**
	 * The file name, kept apart from the image and thumbnail URLs.
	 */
	public String name;

	public DropboxPhoto(String imageUrl, String thumbUrl, String name) {
		super(imageUrl, thumbUrl);
		this.name = name;
	}
}
