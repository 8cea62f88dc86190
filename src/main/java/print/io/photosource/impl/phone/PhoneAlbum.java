package print.io.photosource.impl.phone;

import print.io.photosource.defaultgenericimpl.items.Album;

/**
 * A MediaStore bucket: its id selects the bucket's photos, the thumbnail is a file path.
 */
public class PhoneAlbum extends Album {

    /**
     * The MediaStore bucket id as a string; setId can replace it after construction.
     */
    public String id;

    public PhoneAlbum(String bucketId, String name, String thumbPath) {
        // counted from 0: the navigator increments once per image of the bucket
        super(thumbPath, name, 0);
        this.id = bucketId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
