package print.io.photosource.impl.dropbox;

import print.io.photosource.defaultgenericimpl.items.BackItem;

/**
 * The "up one folder" cell of the Dropbox navigator.
 */
public class DropboxBackItem extends BackItem {
}
