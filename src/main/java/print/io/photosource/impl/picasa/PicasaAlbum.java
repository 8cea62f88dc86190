package print.io.photosource.impl.picasa;

import print.io.photosource.defaultgenericimpl.items.Album;

/**
 * Album of a Picasa feed album; its id selects the album's photos.
 */
public class PicasaAlbum extends Album {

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
