package print.io;

import android.widget.ListAdapter;

/**
 * The product grid of ActivityProductsV2, with image tiles (ProductImageAdapter) or text tiles
 * (ProductTextAdapter).
 */
public interface ProductListAdapter extends ListAdapter {

    /**
     * Shows only the products of the category; -1 shows all.
     */
    void setCategory(int categoryId);

    /**
     * Releases images held for the tiles.
     */
    void clearImage();
}
