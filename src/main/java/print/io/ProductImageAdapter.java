/*
 * Adapts a product list for display, filling each row with name, price, a coming-soon badge and a
 * square thumbnail. When binding a row, the adapter shows a thumbnail already recorded as loaded,
 * loads one found at its built path, or submits a ThumbnailCreator to a thread pool shared by all
 * instances. Two concurrent maps keyed by product type record whether generation started and
 * whether a thumbnail loaded. The creator callback updates those maps and asks every registered
 * view holder to redisplay its image. setCategory replaces the shown items with a filtered copy of
 * the full list and refreshes.
 */
package print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.imageloader.MyImageView;
import print.io.piopublic.ProductType;
import print.io.view.TextViewNoOverlap;

@SuppressLint("UseSparseArrays")
public class ProductImageAdapter  extends ItemListAdapter<Product> implements ProductListAdapter {

    private final List<Product> products;
    private List<ProductViewHolder> viewHolders;
    private final Currency currency;
    private final ProductsFetcher fetcher;
    private final String productImageUrl;
    private final String baseUrl;
    private final ExecutorService executor;
    private DecodedImage loadedImage;
    private int selectedCategory;
    private AbstractMap<ProductType, Boolean> loadingStarted;
    private ThumbnailCreator.Callback callback;

    private int thumbnailSize;

    private AbstractMap<ProductType, Boolean> loadedFlags;

    private static ExecutorService sharedExecutor;

    /**
     * Builds the pool only on the first call, so later adapters reuse it whatever thread count
     * they pass; synchronized stops two first calls from creating two pools.
     */
    private static synchronized ExecutorService getSharedExecutor(int threadsCount) {
        if (sharedExecutor == null) {
            sharedExecutor = Executors.newFixedThreadPool(threadsCount);
        }
        return sharedExecutor;
    }

    public ProductImageAdapter(Activity host, List<Product> data, Currency currency, ProductsFetcher fetcher,
                        String productImageUrl) {
        super(host, data);
        this.selectedCategory = -1;
        // Keeping a private copy of the full list lets setCategory always filter from every
        // product, not from the currently shown subset.
        this.products = new ArrayList<Product>(data);
        this.currency = currency;
        this.fetcher = fetcher;
        this.productImageUrl = productImageUrl;
        this.baseUrl = ImageUrlBuilder.getThumbnailDir(host, productImageUrl);
        this.loadingStarted = new ConcurrentHashMap<ProductType, Boolean>(products.size());
        this.loadedFlags = new ConcurrentHashMap<ProductType, Boolean>(products.size());
        this.viewHolders = new ArrayList<ProductViewHolder>(products.size());

        // Thumbnails are squares a third of the screen wide, e.g. 360 px on a 1080 px screen.
        thumbnailSize = ViewUtils.getScreenWidth(host)/3;

        // Leaves one core free but never goes below one thread: 4 cores give 3 threads, 1 core
        // gives 1.
        int threadsCount = Math.max(Runtime.getRuntime().availableProcessors() - 1, 1);
        executor = getSharedExecutor(threadsCount);
        callback = new ThumbnailCreator.Callback(){

            @Override
            public void onThumbnailCreated(ProductType type) {
                // Setting the flag before notifying means any later bind of this type displays the
                // image directly; only holders currently showing this type react in updateImage.
                loadedFlags.put(type, true);
                // Holds the same lock as createHolder and bind, so the list is not changed while
                // iterated and each holder's productType is read consistently.
                synchronized (viewHolders) {
                    for (ProductViewHolder holder : viewHolders) {
                        holder.updateImage(type);
                    }
                }
            }

            @Override
            public void onThumbnailFailed(ProductType type) {
                // Clearing the started flag lets a later bind submit a new creator for this type.
                loadingStarted.put(type, false);
                loadedFlags.put(type, false);
            }

            @Override
            public DecodedImage getImage() {
                // The decoded image is shared by this adapter's creators through getImage and
                // setImage until clearImage releases it.
                return loadedImage;
            }

            @Override
            public void setImage(DecodedImage image) {
                loadedImage = image;
            }
        };
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_all_products, parent, false);
    }

    @Override
    public ViewHolder createHolder(View view) {
        ProductViewHolder holder = new ProductViewHolder(view);
        synchronized (viewHolders) {
            viewHolders.add(holder);
        }
        return holder;
    }

    @Override
    public void clearImage() {
        // Nulling after recycling makes getImage return null rather than a recycled image.
        ViewUtils.recycle(loadedImage);
        loadedImage = null;
    }

    private class ProductViewHolder implements ViewHolder {

        private MyImageView imageView;
        private ImageView comingSoonView;
        private TextViewNoOverlap nameView;
        private ProductType productType;
        private TextView priceView;
        private ProgressBar progressBar;

        ProductViewHolder(View view) {
            imageView = (MyImageView) view.findViewById(R.id.imageview_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            comingSoonView = (ImageView) view.findViewById(R.id.imageview_coming_soon);
            nameView = (TextViewNoOverlap) view.findViewById(R.id.textview_product_name);
            nameView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    nameView.applyFittingSize();
                }
            });
            priceView = (TextView) view.findViewById(R.id.textview_starting_at);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            imageView.setLoadingView(progressBar);
        }

        private void updateImage(final ProductType type) {
            // A holder rebound to another product ignores notifications for types it no longer
            // shows.
            if(this.productType == type) {
                // Posting moves the load onto the view's message queue; run reads productType
                // again at run time, so a rebind in between loads the newer type.
                imageView.post(new Runnable() {

                    @Override
                    public void run() {
                        String imageUrl = ImageUrlBuilder.buildThumbnailPath(baseUrl,
                                thumbnailSize, thumbnailSize, productType);
                        ImageLoader.displayDefault(context, imageUrl, imageView,
                                0, thumbnailSize, null);
                    }
                });
            }
        }

        @Override
        public void bind(int pos) {
            Product product;
            // Writing productType under the viewHolders lock pairs with the callback's read inside
            // the same lock.
            synchronized (viewHolders) {
                product = getItemAt(pos);
                productType = CartUtils.getProductTypeById(context, product.getId());
            }
            nameView.setText(product.getName());
            double price = product.getPriceInfo().getPrice();
            // Prices below 1 show the under_1 text with a formatted 1, e.g. 0.50; otherwise the
            // integer-formatted price gets a "+", e.g. 12.99 with a trailing plus.
            priceView.setText(price < 1.0 ? context.getResources().getString(R.string.under_1,
                    FormatUtils.formatCurrencyInt(currency, 1)) :
                    FormatUtils.formatCurrencyInt(currency,
                            product.getPriceInfo().getPrice()) + "+");
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            comingSoonView.setVisibility(product.isComingSoon() ? View.VISIBLE : View.INVISIBLE);
            final ProductType type = productType;
            String imageUrl = ImageUrlBuilder.buildThumbnailPath(baseUrl, thumbnailSize, thumbnailSize,
                    type);
            // Only an explicit TRUE skips the file check; a missing entry or an earlier false
            // falls through to the other branches.
            Boolean loaded = loadedFlags.get(type);
            if (Boolean.TRUE.equals(loaded)) {
                ImageLoader.displayDefault(context, imageUrl, imageView, 0, thumbnailSize, null);
            } else if (!ImageUrlBuilder.thumbnailExists(imageUrl)) {
                // No thumbnail yet: generate it in the background, once per product type
                progressBar.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(null);
                Boolean isLoadingStarted = loadingStarted.get(type);
                // The flag is set before submitting, so later binds of the same type only show the
                // spinner instead of starting a second creator.
                if (!Boolean.TRUE.equals(isLoadingStarted)) {
                    loadingStarted.put(type, true);
                    // Computes the same value as thumbnailSize.
                    int size = ViewUtils.getScreenWidth(context) / 3;
                    ThumbnailCreator creator = new ThumbnailCreator(context, callback, fetcher,
                            type, thumbnailSize, baseUrl, size, productImageUrl);
                    executor.submit(creator);
                }
            } else {
                ImageLoader.displayDefault(context, imageUrl, imageView, 0, thumbnailSize, new ImageLoader.ImageLoadListener() {
                     @Override
                     public void onImageLoadComplete(boolean success, DecodedImage image) {
                         // Storing the result sends the next bind of this type to the first branch
                         // on success; a false keeps the file check in play.
                         loadedFlags.put(type, success);
                     }
                });
            }
        }
    }

    @Override
    public void setCategory(int categoryId) {
        // Skips refiltering for the current category; the initial -1 means the first call with any
        // other id always filters.
        if (selectedCategory != categoryId) {
            selectedCategory = categoryId;
            items = Product.getProductsWithCategory(products, categoryId);
            notifyDataSetChanged();
        }
    }
}
