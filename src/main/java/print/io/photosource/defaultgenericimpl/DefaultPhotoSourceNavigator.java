package print.io.photosource.defaultgenericimpl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import print.io.ViewUtils;
import print.io.R;
import print.io.StringUtils;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.piopublic.PhotoData;

/**
 * Common code for photo sources consisting of folders and photos. It manages a "currently shown"
 * list of items (photos and folders) into a grid view.
 * <p>
 * Access to the model is protected using a synchronization on this, to prevent race conditions
 * that might occur if someone navigates to another folder while a thread is still loading the
 * list of media in the old folder.
 */
public abstract class DefaultPhotoSourceNavigator<S extends PhotoSource> implements PhotoSourceNavigator<S> {
    public static final int DEFAULT_ITEMS_PER_PAGE = 40;

    /**
     * The selected photos among the currently loaded items.
     */
	public List<Photo> selectedPhotos = new LinkedList<Photo>();

    public S photoSource;
    public Activity activity;
    public PhotoSourceNavigatorHolder holder;
    public DefaultPhotoSourceAdapter<S> adapter;
    public Folder currentFolder;

	public Stack<Folder> folderPath = new Stack<Folder>();
    public List<Item> currentMediaItems = new ArrayList<Item>(100);
    public GridView gridView;

    /**
     * The index of the page of items loaded last.
     */
    public int currentPage;

    /**
     * Whether a page of media is currently being loaded.
     */
    public boolean fetchingInProgress;

    public DefaultPhotoSourceNavigator(S photoSource, PhotoSourceNavigatorHolder holder) {
        this.photoSource = photoSource;
        this.holder = holder;
        this.activity = holder.getActivity();
    }

    public abstract LoadMediaResult onLoadMedia(Folder currentFolder, int page, int limit);

    /**
     * How many images or videos to load per page.
     */
    public int getItemsPerPage() {
        return DEFAULT_ITEMS_PER_PAGE;
    }

    public DefaultPhotoSourceAdapter<S> createAdapter(Activity activity, S photoSource) {
        return new DefaultPhotoSourceAdapter<S>(activity, photoSource);
    }

    public BackItem createBackItem() {
        return new BackItem();
    }

    /**
     * Runs on the caller's thread under the monitor: with page 0 the model is reset and the
     * adapter rebuilt on the UI thread before the worker starts; otherwise the worker starts at
     * once. "page" is a page index, not an item count.
     */
    private void loadMedia(final Folder folder, final int page) {
        synchronized (this) {
            holder.showProgressDialog();
            fetchingInProgress = true;

            currentFolder = folder;
            currentPage = page;

            final Thread loadMedia = new Thread() {
                @Override
                public void run() {
                    // Re-checked on the worker because the folder may change, or the load may be
                    // aborted, between scheduling and running; the fetch itself runs outside the
                    // monitor so a slow source does not block navigation.
                    synchronized (DefaultPhotoSourceNavigator.this) {
                        if (folder != currentFolder || !fetchingInProgress) {
                            // The list in the model and controller has been reset, probably
                            // because someone navigated to another folder.
                            return;
                        }
                    }

                    LoadMediaResult result = onLoadMedia(folder, page, getItemsPerPage());
                    loadMediaFinished(result, folder);
                }
            };

            // A first page replaces the whole list, so selection and items are cleared; later
            // pages only append.
            if (page == 0) {
                selectedPhotos.clear();
                currentMediaItems.clear();

                // Add the back button
                if (folder != null) {
                    currentMediaItems.add(createBackItem());
                }

                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = createAdapter(activity, photoSource);
                        adapter.setItems(currentMediaItems);
                        gridView.setAdapter(adapter);

                        // No paging while the first page is loading.
                        gridView.setOnScrollListener(null);

                        // Started from the UI runnable so the fetch cannot finish and append
                        // before the new adapter is attached to the grid.
                        loadMedia.start();
                    }
                });
            } else {
                loadMedia.start();
            }
        }
    }

    /**
     * Runs on the loader thread. A null result leaves fetchingInProgress true and the progress
     * dialog shown until abortCurrentLoad or another first-page load.
     */
    private void loadMediaFinished(final LoadMediaResult result, final Folder folder) {
        if (result == null) {
            return;
        }

        synchronized (this) {
            // Drops a result whose folder was left, or whose load was aborted, while onLoadMedia
            // ran.
            if (currentFolder != folder || !fetchingInProgress) {
                // The list in the model and controller has been reset, probably because someone
                // navigated to another folder.
                return;
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (DefaultPhotoSourceNavigator.this) {
                    // Checked again on the UI thread since navigation can happen between posting
                    // and running this runnable.
                    if (folder != currentFolder || !fetchingInProgress) {
                        // The list in the model and controller has been reset, probably because
                        // someone navigated to another folder.
                        return;
                    }

                    // The shown list and the selection change only here, on the UI thread, right
                    // before the adapter is told, so the grid and select-all never see them change
                    // underneath.
                    List<? extends Item> items = result.getItems();
                    // Deduplicates by image URL against items already shown, so overlapping pages
                    // do not list a photo twice; this mutates the list returned by the result.
                    removeDuplicatePhotos(items);

                    if (ViewUtils.isNotEmpty(items)) {
                        updateSelectedPhotos(items);
                        setResolutionWarnings(items);
                        currentMediaItems.addAll(items);
                    }

                    // Paging stays enabled only while the source reports more media; with no
                    // listener no further page is requested.
                    gridView.setOnScrollListener(result.hasMoreMedia() ? onScrollListener : null);
                    updateSelectionButtonMode();
                    adapter.notifyDataSetChanged();
                    holder.onPreviewChanged();
                    holder.dismissProgressDialog();

                    // Cleared last, after the view is updated, so the scroll listener cannot
                    // request the next page before this one is shown.
                    fetchingInProgress = false;

                    if (StringUtils.isNotEmpty(result.getMessage())) {
                        holder.showInformationDialog(result.getMessage());
                    }
                }
            }
        });
    }

    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Triggers when the last or second-to-last cell is visible, e.g. 40 items with cells
            // 30..38 visible gives 30 + 9 = 39 >= 39.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount - 1) {
                if (!fetchingInProgress) {
                    loadMedia(currentFolder, currentPage + 1);
                }
            }
        }
    };

    /**
     * Returns false when the holder refuses the photo (index -1), e.g. once the maximum is
     * reached, leaving the photo unselected.
     */
    private boolean onPhotoSelected(Photo photo) {
        PhotoData data = createPhotoData(photo);
        int indexOfPhoto = holder.onPhotoSelected(data);

        if (indexOfPhoto != -1) {
            photo.setSelected(true);
            photo.setIndexOfPhoto(indexOfPhoto);

            selectedPhotos.add(photo);
            updateSelectionButtonMode();

            return true;
        }

        return false;
    }

    public PhotoData createPhotoData(Photo photo) {
        // The image URL is passed for both URL arguments of PhotoData.
        return new PhotoData(photo.getImageUrl(), photo.getImageUrl(), photo.getWidth(), photo.getHeight());
    }

    /**
     * Indices are contiguous across selected photos: removing index 2 of 0..4 turns 3 and 4 into 2
     * and 3.
     */
    private void onPhotoUnselected(Photo photo) {
        int indexOfDeletedPhoto = photo.getIndexOfPhoto();

        holder.onPhotoUnselected(photo.getImageUrl());

        photo.setSelected(false);
        photo.setIndexOfPhoto(-1);

        // Decrease the index of each remaining photo that came after this photo.
        selectedPhotos.remove(photo);
        updateSelectionButtonMode();

        for (Photo selectedPhoto : selectedPhotos) {
            if (selectedPhoto.getIndexOfPhoto() > indexOfDeletedPhoto) {
                selectedPhoto.setIndexOfPhoto(selectedPhoto.getIndexOfPhoto() - 1);
            }
        }
    }

    /**
     * Removes the photos from the given list whose image URL is already among the currently
     * loaded items.
     *
     * @param items Is modified after this call.
     */
    private void removeDuplicatePhotos(List<? extends Item> items) {
        if (!ViewUtils.isNotEmpty(items)) {
            return;
        }

        List<Photo> existingPhotos = new ArrayList<Photo>(currentMediaItems.size());
        for (Item item : currentMediaItems) {
            if (item instanceof Photo) {
                existingPhotos.add((Photo) item);
            }
        }

        Iterator<? extends Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();

            if (item instanceof Photo) {
                Photo photo = (Photo) item;
                boolean isEqual = Photo.findByImageUrl(existingPhotos, photo.getImageUrl()) != null;
                if (isEqual) {
                    iterator.remove();
                }
            }
        }
    }

    private void setResolutionWarnings(List<? extends Item> items) {
        for (Item item : items) {
            if (item instanceof Photo) {
                Photo photo = (Photo) item;
                photo.setShowResolutionWarning(holder.hasResolutionWarning(photo.getWidth(), photo.getHeight()));
            }
        }
    }

    /**
     * Restores selection state for newly loaded photos from the holder's list, so photos selected
     * earlier keep their mark and index after reload or paging.
     */
    private void updateSelectedPhotos(List<? extends Item> items) {
        List<PhotoData> photoData = holder.getSelectedPhotos();
        for (Item item : items) {
            if (item instanceof Photo) {
                Photo photo = (Photo) item;
                PhotoData data = PhotoData.findByImageUrl(photoData, photo.getImageUrl());
                if (data != null) {
                    photo.setSelected(true);
                    photo.setIndexOfPhoto(data.getIndexOfPhoto());
                    selectedPhotos.add(photo);
                }
            }
        }
    }

    /**
     * Sets the selection button mode, depending on whether there are selectable photos and how
     * many of them are selected.
     */
    private void updateSelectionButtonMode() {
        if (hasSelectableMedia()) {
            if (holder.isMaxPhotosSelected()) {
                // No more photos can be selected, so only a deselect button should be shown.
                holder.setSelectionButtonMode(selectedPhotos.isEmpty() ?
                        PhotoSourceNavigatorHolder.SelectionButtonMode.NONE : PhotoSourceNavigatorHolder.SelectionButtonMode.DESELECT_ALL);
            } else {
                // Show the select all button while not every photo is selected.
                boolean showSelectAll = selectedPhotos.size() != getPhotosCount() && !holder.isMaxPhotosSelected();
                holder.setSelectionButtonMode(showSelectAll ?
                        PhotoSourceNavigatorHolder.SelectionButtonMode.SELECT_ALL : PhotoSourceNavigatorHolder.SelectionButtonMode.DESELECT_ALL);
            }
        } else {
            holder.setSelectionButtonMode(PhotoSourceNavigatorHolder.SelectionButtonMode.NONE);
        }
    }

    private int getPhotosCount() {
        int photosCount = 0;
        for (Item item : currentMediaItems) {
            if (item instanceof Photo) {
                photosCount++;
            }
        }
        return photosCount;
    }

    private boolean hasSelectableMedia() {
        for (Item item : currentMediaItems) {
            if (item instanceof Photo) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showPreview(ViewGroup preview) {
        createPreview(preview);
        // Reopening resumes from the last folder on the path (popping it), or the root when the
        // path is empty.
        loadMedia(folderPath.isEmpty() ? null : folderPath.pop(), 0);
    }

    public void createPreview(ViewGroup preview) {
        activity.getLayoutInflater().inflate(R.layout.item_photosource_preview_grid, preview, true);
        gridView = (GridView) preview.findViewById(R.id.gridview_photos);
        gridView.setOnItemClickListener(itemOnClickListener);
    }

	@Override
	public void selectionButtonOnClick() {
		// Same rule as the button mode: select all unless every loaded photo is selected or the
		// maximum is reached.
		boolean select = selectedPhotos.size() != getPhotosCount() && !holder.isMaxPhotosSelected();
	    if (select) {
	        for (Item item : currentMediaItems) {
                if (!(item instanceof Photo)) {
                    continue;
                }
                Photo photo = (Photo) item;
                if (!photo.isSelected()) {
                    boolean success = onPhotoSelected(photo);
                    if (!success) {
                        // Stops at the first refused photo; later photos stay unselected once the
                        // holder's limit is hit.
                        break;
                    }
                }
	        }
	        adapter.notifyDataSetChanged();
	        holder.setSelectionButtonMode(PhotoSourceNavigatorHolder.SelectionButtonMode.DESELECT_ALL);
	    } else {
	    	// Clears the holder entry of every selected photo one by one; indices are reset rather
	    	// than shifted since all go.
	    	for (Photo photo : selectedPhotos) {
                holder.onPhotoUnselected(photo.getImageUrl());
	    		photo.setSelected(false);
	    		photo.setIndexOfPhoto(-1);
	    	}
	    	selectedPhotos.clear();
	    	adapter.notifyDataSetChanged();
	    	holder.setSelectionButtonMode(PhotoSourceNavigatorHolder.SelectionButtonMode.SELECT_ALL);
	    }
	}

    public AdapterView.OnItemClickListener itemOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Item itemAtPosition = (Item) parent.getItemAtPosition(position);
            if (itemAtPosition instanceof BackItem) {
                loadMedia(folderPath.isEmpty() ? null : folderPath.pop(), 0);
            } else if (itemAtPosition instanceof Folder) {
                // The root is never pushed, so an empty path with a non-null current folder means
                // the parent is the root.
                if (currentFolder != null) {
                    folderPath.push(currentFolder);
                }
                loadMedia((Folder) itemAtPosition, 0);
            } else if (itemAtPosition instanceof Photo) {
                Photo photo = (Photo) itemAtPosition;
                if (!photo.isSelected()) {
                    onPhotoSelected(photo);
                } else {
                    onPhotoUnselected(photo);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onNavigateBack() {
        // Pops the path when not empty; otherwise a non-root folder returns to the root. Returns
        // false only at the root, leaving back handling to the caller.
        if (!folderPath.isEmpty()) {
            // Marks the running load stale so its result is dropped by the folder and flag checks.
            abortCurrentLoad();
            loadMedia(folderPath.pop(), 0);
            return true;
        } else if (currentFolder != null) {
            abortCurrentLoad();
            loadMedia(null, 0);
            return true;
        }
        return false;
    }

    @Override
    public void abortCurrentLoad() {
        synchronized (this) {
            if (fetchingInProgress) {
                holder.dismissProgressDialog();
                fetchingInProgress = false;
            }
        }
    }

    @Override
    public void updateSelectedPhotos() {
        List<PhotoData> newSelectedPhotoData = holder.getSelectedPhotos();
        boolean selectionButtonModeChanged = false;
        Iterator<Photo> iterator = selectedPhotos.iterator();

        while (iterator.hasNext()) {
            Photo photo = iterator.next();
            PhotoData photoData = PhotoData.findByImageUrl(newSelectedPhotoData, photo.getImageUrl());

            if (photoData != null) {
                photo.setIndexOfPhoto(photoData.getIndexOfPhoto());
            } else {
                // Photo was deselected
                photo.setSelected(false);
                photo.setIndexOfPhoto(-1);
                iterator.remove();
                selectionButtonModeChanged = true;
            }
        }

        if (selectionButtonModeChanged) {
            updateSelectionButtonMode();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasPrintableMedia() {
        for (Item item : currentMediaItems) {
            // Folders count as printable, so a folder with no photos still reports true.
            if (item instanceof Photo || item instanceof Folder) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always restarts at the root page 0 but keeps folderPath unchanged.
     */
    public void reloadNavigator() {
        loadMedia(null, 0);
    }

    public interface LoadMediaResult {
        List<? extends Item> getItems();
        String getMessage();
        boolean hasMoreMedia();
    }
}
