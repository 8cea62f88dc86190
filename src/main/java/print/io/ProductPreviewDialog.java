/*
 * Dialog for editing a product layer's image. setEditData clones the layer and stores the bitmap
 * and crop values, and applyEdits pushes them into the touch image view once it exists. Buttons
 * can save a copy of the cropped container to the listener, go back, rotate, or toggle an info
 * panel that locks editing while it is shown. pendingTasks runs Task threads one after another,
 * and save and info toggling act only while it is empty. Analytics calls record the screen and
 * button taps.
 */
package print.io;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.piopublic.ProductType;
import print.io.view.TouchImageView;

public class ProductPreviewDialog extends StyledDialogFragment implements View.OnClickListener {

    /**
     * Thread that, after its runnable returns, removes itself from pendingTasks and starts the
     * next queued task, so queued work runs one task at a time.
     */
    public class Task extends Thread {

        public Task(Runnable r) {
            super(r);
        }

        @Override
        public void run() {
            super.run();
            ProductPreviewDialog.onTaskFinished(ProductPreviewDialog.this, this);
        }

    }

    public interface Listener {

        public void onCancelled();

        public void onSaved(LayerImageContainer container);

    }

    public View infoLayout;
    public TextView infoText;
    public TouchImageView imageView;

    /**
     * Every access here holds this list's own monitor. The first element is the task that has been
     * started, and the rest wait their turn.
     */
    public List<Task> pendingTasks = new LinkedList<Task>();
    /**
     * Read only by getStyle to choose the theme.
     */
    public boolean fullscreen;

    public Listener listener;

    public Layer layer;
    public Bitmap bitmap;
    public int imageScale;
    public float zoom;
    public boolean isFixed;
    public ProductType productType;
    public String templateName;

    public ProductPreviewDialog(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    private void trackEditScreen() {
        AnalyticsDispatcher.trackProductAction(getActivity(), productType, "Edit image", templateName);
    }

    /**
     * Flips the info panel only while no task is pending; a tap during queued work is ignored.
     */
    private void toggleInfo(View view) {

        synchronized (pendingTasks) {

            if (pendingTasks.isEmpty()) {

                if (infoLayout.isShown()) {
                    setInfoHighlighted(false);

                } else {
                    setInfoHighlighted(true);
                }
            }

        }
    }

    /**
     * A task starts only when it is the sole entry; otherwise it waits for the running task's
     * dequeue. Example: enqueuing A then B starts A, and when A ends, dequeue removes A and starts
     * B.
     */
    private void enqueue(Runnable runnable) {

        synchronized (pendingTasks) {

            pendingTasks.add(new Task(runnable));

            if (pendingTasks.size() == 1) {
                pendingTasks.get(0).start();
            }

        }
    }

    /**
     * Runs on the finishing task's own thread. After onClickBack has cleared the list, the remove
     * finds nothing and no new task starts.
     */
    private void dequeue(Task task) {

        synchronized (pendingTasks) {

            pendingTasks.remove(task);

            if (!pendingTasks.isEmpty()) {
                pendingTasks.get(0).start();
            }

        }
    }

    public static void onTaskFinished(ProductPreviewDialog dialog, Task task) {
        dialog.dequeue(task);
    }

    /**
     * Showing the panel disables editing on the image view and switches the info button to its
     * pressed icon and colours. Hiding it restores editing and the default look, with a background
     * colour of 0.
     */
    private void setInfoHighlighted(boolean isHighlighted) {

        if (isHighlighted) {
            imageView.setEnabledForEditing(false);
            infoLayout.setVisibility(View.VISIBLE);

            infoText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_edit_image_info_pressed, 0, 0);
            infoText.setBackgroundColor(getResources().getColor(R.color.edit_image_info_background_highlight));
            infoText.setTextColor(getResources().getColor(R.color.edit_image_info_text_pressed));

        } else {
            imageView.setEnabledForEditing(true);
            infoLayout.setVisibility(View.GONE);

            infoText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_edit_image_info_default, 0, 0);
            infoText.setBackgroundColor(0);
            infoText.setTextColor(getResources().getColor(R.color.edit_image_info_text_default));
        }

    }

    /**
     * Does nothing until onCreateView has set imageView. Each call hands the view a fresh clone,
     * so edits in the view never change the stored layer; layer must be set by then.
     */
    private void applyEdits() {

        if (imageView != null) {
            infoLayout.setVisibility(View.GONE);

            imageView.setLayerImage((Layer) layer.clone(), bitmap, imageScale, zoom, isFixed);

            imageView.setEnabledForEditing(true);
        }
    }

    private void onClickRotate(View view) {
        if (!infoLayout.isShown()) {
            // A refused rotation shows the info panel. If the panel is already visible, a tap only
            // hides it.
            setInfoHighlighted(!imageView.rotate());
        } else {
            setInfoHighlighted(false);
        }
        // The tap is tracked whether or not the rotation happened.
        AnalyticsDispatcher.trackButtonClick(getActivity(), "Dialog Edit Image", "Tool Rotate");
    }

    private void onClickText(View view) {
        Toast.makeText(getActivity(), R.string.add_text_coming_soon, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing the list drops waiting tasks, but a task already running is not stopped. Unlike
     * onCancel, this path does not call the listener.
     */
    private void onClickBack(View view) {

        synchronized (pendingTasks) {
            pendingTasks.clear();
        }

        dismiss();
        AnalyticsDispatcher.trackButtonClick(getActivity(), "Dialog Edit Image", "Edit Image Cancel");
    }

    private void onClickClose(View view) {
        setInfoHighlighted(false);
    }

    private void onClickEffects(View view) {
        Toast.makeText(getActivity(), R.string.effects_coming_soon, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignored while tasks are pending. The listener gets a copy, so later changes in the view do
     * not reach it. A null cropped container skips the callback but still dismisses the dialog.
     * The listener must be set.
     */
    private void onClickSave(View view) {

        synchronized (pendingTasks) {

            if (pendingTasks.isEmpty()) {

                LayerImageContainer container = imageView.getCroppedContainer();

                if (container != null) {
                    LayerImageContainer copy = new LayerImageContainer();
                    copy.copyFrom(container);
                    listener.onSaved(copy);
                }

                dismiss();
                AnalyticsDispatcher.trackButtonClick(getActivity(), "Dialog Edit Image", "Edit Image Save");
            }

        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The layer is cloned here and again in applyEdits, while the bitmap is kept by reference. If
     * the view already exists, the edits are applied at once.
     */
    public void setEditData(Layer layer, Bitmap bitmap, int imageScale, float zoom, boolean isFixed, ProductType productType, String templateName) {

        this.layer = (Layer) layer.clone();
        this.bitmap = bitmap;
        this.imageScale = imageScale;
        this.zoom = zoom;
        this.isFixed = isFixed;
        this.productType = productType;
        this.templateName = templateName;

        applyEdits();
    }

    /**
     * The status-bar theme is used only when fullscreen is false and the config does not hide the
     * status bar. If either is true, the no-status-bar theme is chosen.
     */
    @Override
    public int getStyle() {

        if (!fullscreen && !PIO.getRestoredPIOConfig(getActivity()).isHideStatusBar()) {
            return R.style.ThemePrintIODialogFullscreen;
        }

        return R.style.ThemePrintIODialogFullscreenNoStatusBar;
    }

    /**
     * Tracks the edit screen on each attach, using productType and templateName as set at that
     * point; both are null if setEditData has not yet run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        trackEditScreen();
    }

    /**
     * Cancelling the dialog reaches here and reports to the listener, which must be non-null.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancelled();
        AnalyticsDispatcher.trackButtonClick(getActivity(), "Dialog Edit Image", "Edit Image Cancel");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids not listed below are ignored.
        int id = v.getId();

        if (id == R.id.textview_save) {
            onClickSave(v);

        } else if (id == R.id.imageview_close) {
            onClickClose(v);

        } else if (id == R.id.textview_back) {
            onClickBack(v);

        } else if (id == R.id.textview_info) {
            toggleInfo(v);

        } else if (id == R.id.textview_rotate) {
            onClickRotate(v);

        } else if (id == R.id.textview_abc) {
            onClickText(v);

        } else if (id == R.id.textview_effects) {
            onClickEffects(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_edit_image, parent);

        imageView = (TouchImageView) root.findViewById(R.id.touchimageview_edit_image);

        infoLayout = root.findViewById(R.id.layout_info);
        infoText = (TextView) root.findViewById(R.id.textview_info);

        root.findViewById(R.id.textview_save).setOnClickListener(this);
        root.findViewById(R.id.imageview_close).setOnClickListener(this);
        root.findViewById(R.id.textview_back).setOnClickListener(this);
        root.findViewById(R.id.textview_info).setOnClickListener(this);
        root.findViewById(R.id.textview_rotate).setOnClickListener(this);
        root.findViewById(R.id.textview_abc).setOnClickListener(this);
        root.findViewById(R.id.textview_effects).setOnClickListener(this);

        PIOConfig config = PIO.getRestoredPIOConfig(getActivity());

        // The rotate, text and effects buttons, with their separators where present, are shown
        // only when the restored config allows each one.
        ViewUtils.setVisible(config.isRotateAllowedInCropScreen(), new View[]{root.findViewById(R.id.textview_rotate), root.findViewById(R.id.separator_2)});

        ViewUtils.setVisible(config.isTextAllowedInCropScreen(), new View[]{root.findViewById(R.id.textview_abc), root.findViewById(R.id.separator_3)});

        ViewUtils.setVisible(config.isEffectsAllowedInCropScreen(), new View[]{root.findViewById(R.id.textview_effects)});

        // Applies the data stored by an earlier setEditData now that imageView exists; layer must
        // already be set.
        applyEdits();

        return root;
    }

}
