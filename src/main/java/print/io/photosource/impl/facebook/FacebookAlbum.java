/*
 * Holds a Facebook album's id and cover photo id on top of the inherited Album fields; the
 * constructor fills the inherited title and photosCount from name and count.
 */
package print.io.photosource.impl.facebook;

import print.io.photosource.defaultgenericimpl.items.Album;

public class FacebookAlbum extends Album {
	
	public String id;
	public String coverPhotoId;
	
	public FacebookAlbum(String id, String coverPhotoId, String name, int count) {
		this.id = id;
		this.coverPhotoId = coverPhotoId;
		title = name;
		photosCount = count;
	}
	
	public String getCoverPhotoId() {
		return coverPhotoId;
	}
	public String getId() {
		return id;
	}
	public void setCoverPhotoId(String coverPhotoId) {
		this.coverPhotoId = coverPhotoId;
	}
	public void setId(String id) {
		this.id = id;
	}
}
