/*
 * Shows a list of image URLs as a grid of thumbnails, each loaded at a third of the screen width,
 * with the cell at current drawn as selected. Tapping a cell stores its position in current, tells
 * the listener and dismisses the dialog, while the close icon only dismisses. The adapter exists
 * only after onCreateView, so refresh does nothing before then; afterwards it rebinds the shown
 * cells, redrawing their images and the selection.
 */
package print.io;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.List;

import print.io.imageloader.MyImageView;

/**
 * Shows the product images as a grid of thumbnails; a tap reports the image's position and closes
 * the dialog.
 */
public class ImagePickerDialog extends StyledDialogFragment {

    public interface OnImageSelectedListener {
        void onImageSelected(int position);
    }

    public List<String> urls;
    public int current;
    public OnImageSelectedListener listener;
    public ItemListAdapter<String> adapter;

    public ImagePickerDialog() {
    }

    public ImagePickerDialog(List<String> urls, int current) {
        this.urls = urls;
        this.current = current;
    }

    public void setListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the images again, e.g. once a preview file has been made or has failed.
     */
    public void refresh() {
        // Null until the view has been created, so a refresh that arrives earlier is dropped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_image_picker, container);
        // Thumbnail size passed to ImageLoader: a 1080 px wide screen gives 1080 / 3 = 360.
        final int size = ViewUtils.getScreenWidth(getActivity()) / 3;
        adapter = new ItemListAdapter<String>(getActivity(), urls) {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                return inflater.inflate(R.layout.item_image_picker, parent, false);
            }

            @Override
            public ViewHolder createHolder(View view) {
                final View frame = view;
                final MyImageView imageView = (MyImageView) view.findViewById(R.id.imageview_image);
                imageView.setLoadingView((ProgressBar) view.findViewById(R.id.progressbar));
                return new ViewHolder() {
                    @Override
                    public void bind(int position) {
                        // Selection is recomputed on each bind, so a new value of current shows
                        // once the cells are rebound, for example by refresh.
                        frame.setSelected(position == current);
                        // The preview image is looked up by the URL at this position and drawn at
                        // the size computed above.
                        ImageLoader.displayDefault(context, getItemAt(position), imageView, 0, size, null);
                    }
                };
            }
        };
        GridView grid = (GridView) root.findViewById(R.id.gridview_images);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // current changes before the listener runs, so a listener that calls refresh
                // already sees the new selection.
                current = position;
                if (listener != null) {
                    listener.onImageSelected(position);
                }
                // The tap closes the dialog whether or not a listener is set.
                dismiss();
            }
        });
        root.findViewById(R.id.imageview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
