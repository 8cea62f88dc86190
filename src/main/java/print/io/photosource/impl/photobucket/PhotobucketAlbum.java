/*
 * An album subclass that also carries the Photobucket album id. The four-argument constructor
 * fills the inherited title, thumbnail URL and photo count. The one-argument form sets only the
 * id.
 */
package print.io.photosource.impl.photobucket;

import print.io.photosource.defaultgenericimpl.items.Album;

public class PhotobucketAlbum extends Album {

	public String id;

	public PhotobucketAlbum(String id) {
		this.id = id;
	}

	public PhotobucketAlbum(String id, String title, String thumbnailUrl, int photosCount) {
		this.id = id;
		this.title = title;
		this.thumbnailUrl = thumbnailUrl;
		this.photosCount = photosCount;
	}

	public String getId() {
		return id;
	}

}
