/*
 * Represents a folder grid cell that shows only a title, and serves as the base that Album
 * extends. Folder inflates its own layout and creates a FolderViewHolder, which finds the name
 * label and sets it from the folder's title on update.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.R;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter.ItemViewHolder;

public class Folder extends Item {

    public String title;

    public Folder() {
    }

    public Folder(String thumbnail, String title) {
        this.thumbnailUrl = thumbnail;
        this.title = title;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.grid_item_photosource_folder, parent, false);
    }

    @Override
    public ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new FolderViewHolder(view, adapter);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class FolderViewHolder implements ItemViewHolder {

        public TextView textViewFolderName;

        public FolderViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            textViewFolderName = (TextView) view.findViewById(R.id.textview_folder_name);
        }

        @Override
        public boolean canUpdate(Item item) {
            // Album extends Folder, so the instanceof Folder test alone would also accept albums;
            // the extra check leaves them to AlbumViewHolder.
            return item instanceof Folder && !(item instanceof Album);
        }

        @Override
        public void update(Item item) {
            // A folder carries a thumbnailUrl, but this holder never shows it.
            Folder folder = (Folder) item;
            textViewFolderName.setText(folder.title);
        }

    }

}
