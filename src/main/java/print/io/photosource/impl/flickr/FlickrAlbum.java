package print.io.photosource.impl.flickr;

import print.io.photosource.defaultgenericimpl.items.Album;

/**
 * Album of a photo set; its id selects the album's photos.
 */
public class FlickrAlbum extends Album {

	/**
	 * Null until setId is called; no constructor sets it.
	 */
	public String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
