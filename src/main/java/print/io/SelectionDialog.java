package print.io;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Lists items built by a ViewFactory and reports the chosen item or a cancel to the listener.
 * Title and items may be set before the view exists; onCreateView applies them.
 */
public class SelectionDialog<T> extends StyledDialogFragment implements
        View.OnClickListener {

    /**
     * Receives the result of the selection dialog.
     */
    public interface SelectionListener<T> {

        /**
         * On selection canceled.
         */
        void onSelectionCanceled();

        /**
         * On item selected.
         *
         * @param index the index
         * @param item the selected item
         */
        void onItemSelected(int index, T item);

    }

    /**
     * The title.
     */
    public String title;

    /**
     * The listener.
     */
    public SelectionListener<T> listener;

    /**
     * The items.
     */
    public List<T> items;

    /**
     * The title view.
     */
    public TextView titleView;

    /**
     * The items container.
     */
    public LinearLayout itemsContainer;

    /**
     * The inflater.
     */
    public LayoutInflater inflater;

    /**
     * The view factory.
     */
    public ViewFactory<T> viewFactory;

    /**
     * The Constructor.
     */
    public SelectionDialog() {
    }

    /**
     * The Constructor.
     *
     * @param options the options
     */
    public SelectionDialog(List<T> options) {
        // Called before any view exists, so populateItems does nothing yet and the items are only
        // stored.
        setItems(options);
    }

    /**
     * Creates the item and separator views of the dialog.
     *
     * @param <T> the generic type
     */
    public interface ViewFactory<T> {

        /**
         * Creates the view.
         *
         * @param inflater the inflater
         * @param parent   the parent
         * @param item     the item
         * @return the view
         */
        public View createView(LayoutInflater inflater, ViewGroup parent, T item);

        /**
         * Creates the separator view.
         *
         * @param inflater the inflater
         * @param parent   the parent
         * @return the view
         */
        public View createSeparatorView(LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        this.title = title;
        // The title is always stored; if the view is not built yet, onCreateView applies it later.
        // A blank title hides the title view.
        if (titleView != null) {
            titleView.setText(title);
            ViewUtils.setVisible(StringUtils.isNotBlank(title), titleView);
        }
    }

    public void setItems(List<T> options) {
        this.items = options;
        populateItems();
    }

    /**
     * Does nothing until both the container and the inflater are set, which happens in
     * onCreateView. Each call rebuilds the list from scratch. viewFactory must be set before this
     * runs with non-null items.
     */
    private void populateItems() {
        if (itemsContainer != null && inflater != null) {
            itemsContainer.removeAllViews();

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    final T item = items.get(i);
                    // Final copies so the click listener captures this item's own index and value.
                    final int position = i;
                    View itemView = viewFactory.createView(inflater, itemsContainer, item);
                    if (itemView != null) {
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicking an item does not dismiss the dialog; it only notifies
                                // the listener.
                                if (listener != null) {
                                    listener.onItemSelected(position, item);
                                }
                            }
                        });
                        itemsContainer.addView(itemView);
                        // Separators go only between items, for example 3 items get 2 separators.
                        // An item whose view is null also gets no separator.
                        if (i < items.size() - 1) {
                            View separatorView = viewFactory.createSeparatorView(inflater, itemsContainer);
                            if (separatorView != null) {
                                itemsContainer.addView(separatorView);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setViewFactory(ViewFactory<T> viewFactory) {
        this.viewFactory = viewFactory;
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Cancel dialog.
     */
    private void onClickCancel() {
        // dismiss() does not call onCancel, so the listener hears of this cancel only once, from
        // here.
        dismiss();
        if (listener != null) {
            listener.onSelectionCanceled();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onSelectionCanceled();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_cancel) {
            onClickCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so that later setItems calls can inflate item views.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.dialog_single_choice, container);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        itemsContainer = (LinearLayout) view
                .findViewById(R.id.layout_content_items);
        // Applies the title and items that were stored before the view existed.
        setTitle(title);
        populateItems();
        return view;
    }

}
