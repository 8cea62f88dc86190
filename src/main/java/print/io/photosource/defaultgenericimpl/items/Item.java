/*
 * Defines the abstract grid entry that every item here extends: a thumbnail URL plus a pair of
 * factory methods, one inflating the item's cell view and one wrapping that view in a holder bound
 * to the given adapter.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter.ItemViewHolder;

public abstract class Item {

    public String thumbnailUrl;

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter);

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

}
