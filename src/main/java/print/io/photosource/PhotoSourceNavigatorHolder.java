package print.io.photosource;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import print.io.piopublic.PhotoData;

/**
 * Container holding a {@link PhotoSourceNavigator} and providing access to
 * relevant application information the navigator may need
 */
public interface PhotoSourceNavigatorHolder {

    FragmentActivity getActivity();

    List<PhotoData> getSelectedPhotos();

    /**
     * The returned int's meaning is not fixed here.
     */
    int onPhotoSelected(PhotoData photo);

    void onPhotoUnselected(String photoId);

    boolean isMaxPhotosSelected();

    /**
     * Compares a photo's width and height with the product's minimum to decide whether a resolution
     * warning applies.
     */
    boolean hasResolutionWarning(int width, int height);

    void onPreviewChanged();

    void showInformationDialog(String message);

    void showProgressDialog();

    void dismissProgressDialog();

    /**
     * Selects which bulk selection action the button offers, or NONE to offer none.
     */
    void setSelectionButtonMode(SelectionButtonMode selectButtonMode);

    public enum SelectionButtonMode {
        SELECT_ALL,
        DESELECT_ALL,
        NONE
    }
}
