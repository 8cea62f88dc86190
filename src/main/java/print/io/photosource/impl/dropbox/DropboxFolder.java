package print.io.photosource.impl.dropbox;

import print.io.photosource.defaultgenericimpl.items.Folder;

/**
 * A Dropbox folder; its path is the metadata URL that lists it.
 */
public class DropboxFolder extends Folder {

	public String path;

	public DropboxFolder(String name, String path) {
		super(null, name);
		this.path = path;
	}

	/**
	 * Passed as the path to Dropbox.asyncGetPath to list this folder's contents.
	 */
	public String getPath() {
		return path;
	}
}
