/*
 * Lets the user review the photos picked for a product, with one list row ("space") per photo,
 * change how many copies each photo gets, and save the result to the shopping cart. On resume it
 * reads a cart position from the intent. When editing a cart item it rebuilds the item from a
 * clone; otherwise it first fetches the product, variant and build options in one batched API
 * call. Initialization matches the CustomizeProduct's spaces against the selected-photos bundle. A
 * background worker then measures the preview size from a dummy list item, loads every photo
 * through the PhotoLoader and waits on a latch before setting up the adapter. A static
 * ProductCache keeps the CustomizeProduct across instances until finish or a confirmed back press
 * resets it.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.PhotoData;
import print.io.piopublic.ProductType;

public class ActivityCustomizeList extends ActivitySideMenu {
    public static final Logger logger;
    /**
     * Static, so it is shared by every instance of this activity; its CustomizeProduct wins over a
     * freshly built one until reset() marks it empty.
     */
    public static ProductCache productCache;
    /**
     * Set once the user confirms leaving; the thumbnail callbacks check it and skip their work but
     * still count the latch down.
     */
    public boolean cancelled;
    public List<ProductBuildOption> buildOptions;
    public ApiBatch fetchCallback;
    /**
     * Becomes true only after the batch fetch delivered everything, so later resumes skip
     * refetching; onNewIntent clears it.
     */
    public boolean handled;
    /**
     * Guards measurePreviewSizes so the dummy item is measured once per instance, unless that
     * measuring was interrupted.
     */
    public boolean initialized;
    public Intent intent;
    public Product product;
    public ProductType productType;
    public ProductVariant productVariant;
    public PhotoLoader photoLoader;
    /**
     * Blocks repeated submits; it is reset only when submitOrder finds missing product data.
     */
    public boolean submitted = false;
    public TextView quantityView;
    public CustomizeProduct customizeProduct;
    public ListView listView;
    public CartItem cartItem;
    public StickerBookAdapter adapter;
    public View headerView;
    /**
     * Index of the cart item being edited, or -1 for a new item; it is read from the
     * CART_ITEM_POSITION extra in onResume.
     */
    public int cartPosition = -1;
    /**
     * Edge length in pixels passed to ImageLoader.loadAsyncSquare for each thumbnail decode.
     */
    public int targetSize;
    /**
     * Futures of pending thumbnail decodes; onPause cancels them with interruption and clears the
     * list.
     */
    public List<Future<?>> tasks = new ArrayList<Future<?>>();
    /**
     * Background thread running the measure-and-load pass; onPause interrupts it, which ends its
     * latch wait.
     */
    public Thread worker;
    // Measured from view
    public int previewWidth;
    /**
     * Filled in by the pre-draw listener in measurePreviewSizes; every preview and thumbnail is
     * rendered at this width and height.
     */
    public int previewHeight;
    public int containerWidth;
    public int containerHeight;
    /**
     * Smaller of the preview/layer ratios for width and height, so the template layer fits inside
     * the preview.
     */
    public float scale;

    /**
     * Created per load pass with one count per collected photo; each path of the photo callback
     * counts it down exactly once.
     */
    public CountDownLatch latch;
    /**
     * Set by any failed download or decode; the worker shows one toast for all failures once
     * loading ends.
     */
    public boolean downloadFailed;
    public AddressValidationListener progressDelegate;

    /**
     * Requires product and productVariant to be set, and buildOptions too for a new item; they
     * come from the cart item or from the batch fetch.
     */
    private void initializeAndLoadThumbnails() {
        intent = getIntent();

        if (cartItem != null) {
            product = cartItem.getProduct();
            productType = CartUtils.getProductType(getPioConfig(), product.getId());
            productVariant = cartItem.getProductVariant();
            customizeProduct = cartItem.getCustomizeProduct();

            // Set the photos
            if (ViewUtils.getSelectedPhotos(this) == null) {
                Bundle bundle = new Bundle();

                for (int i = 0; i < cartItem.getSelectedPhotosNames().size(); i++) {
                    try {
                        bundle.putParcelable(cartItem.getSelectedPhotosNames().get(i),
                                new GenericPhoto(new JSONObject(cartItem.getSelectedPhotosJson().get(i))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ViewUtils.setSelectedPhotos(this, bundle);
            }
        } else {
            // A new item is built from the fetched variant and build options plus the intent's
            // build option names, with coaster type 1 when that extra is absent.
            productType = CartUtils.getProductType(getPioConfig(), product.getId());
            customizeProduct = CartUtils.createCustomizeProduct(
                    productType,
                    productVariant,
                    buildOptions,
                    intent.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"),
                    intent.getIntExtra("PRODUCT_COASTERS_TYPE", 1)
            );
        }

        // Keep the cache always in sync if not used
        if (productCache.empty) {
            productCache.customizeProduct = customizeProduct;
            productCache.empty = false;
        } else
            customizeProduct = productCache.customizeProduct;

        // Customize info view
        TextView infoView = (TextView) headerView.findViewById(R.id.textview_product_info);

        // Coasters show no hint; thick prints announce a white border; every other type says
        // images print in random order.
        if (CartUtils.isCoaster(productType)) {
            infoView.setVisibility(View.GONE);
        } else {
            if (productType == ProductType.THICK_PRINTS) {
                infoView.setText(R.string.images_print_with_white_border);
                infoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_images_print_with_white_border, 0, 0, 0);
            } else {
                infoView.setText(R.string.images_print_in_random_order);
                infoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_images_print_in_random_order, 0, 0, 0);
            }
        }

        // Reconciles the spaces with the selection before the total quantity is shown.
        syncPhotosFromBundle(ViewUtils.getSelectedPhotos(this));
        updateQuantityText();
        progressDelegate.showProgress();

        // Load the thumbnails in the background
        worker = ViewUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (initialized == false) {
                    measurePreviewSizes();
                    // measurePreviewSizes restores the interrupt flag on interruption; returning
                    // here leaves initialized false, so the next pass measures again.
                    if (Thread.currentThread().isInterrupted())
                        return;
                    initialized = true;
                }

                List<GenericPhoto> photos = collectPhotos();
                // The count equals the number of photos, so await returns only after every photo's
                // callback finished; with no photos it returns at once.
                latch = new CountDownLatch(photos.size());
                photoLoader.load(photos);

                try {
                    latch.await();

                    // Check if activity is active
                    if (isActive() == false)
                        return;

                    progressDelegate.hideProgress();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadFailed) {
                                Toast.makeText(ActivityCustomizeList.this, getString(R.string.image_failed_to_download), Toast.LENGTH_LONG).show();
                            }

                            setupAdapter();
                        }
                    });
                    ViewUtils.runInBackground(new ProductsReloader(ActivityCustomizeList.this));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        trackScreen();
    }

    /**
     * Layer 1 of a space holds the image container and layer 0 the text layer. The method drops
     * spaces whose photo is no longer selected, refreshes or adds spaces for selected photos,
     * sorts by photo index, then normalizes quantities.
     */
    private void syncPhotosFromBundle(Bundle bundle) {
        ArrayList<GenericPhoto> photos = new ArrayList<GenericPhoto>();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                photos.add((GenericPhoto) bundle.getParcelable(key));
            }
        }

        // Remove spaces that don't have their images in the bundle
        Iterator<Space> iter = customizeProduct.getSpaces().iterator();
        while (iter.hasNext()) {
            Space space = iter.next();
            // A space with no container or no photo is removed as well, because only the
            // matching-URL case skips the removal.
            LayerImageContainer container = space.getLayers().get(1).getContainer();

            if (container != null && container.photoData != null) {
                if (PhotoData.findByImageUrl(photos, container.photoData.getImageUrl()) != null)
                    continue;
            }

            iter.remove();
        }

        // Add the photos that are not mapped yet
        int maxImages = CartUtils.isMagnetOrPrint(productType) ? Integer.MAX_VALUE : getMaxImages();

        for (GenericPhoto photo : photos) {
            boolean found = false;

            for (Space space : customizeProduct.getSpaces()) {
                LayerImageContainer container = space.getLayers().get(1).getContainer();

                if (container == null)
                    continue;

                // Photos are matched by image URL; the bundle's object replaces the stored one so
                // fields such as the photo index come from the current selection.
                if (container.photoData != null && container.photoData.getImageUrl().equals(photo.getImageUrl())) {
                    // Update photo data
                    container.photoData = photo;
                    found = true;
                    break;
                }
            }

            // Add a new space with the new photo
            if (found == false && maxImages > customizeProduct.getSpacesWithPhotosCount()) {
                // New spaces are clones of the product's template, so every row has the same layer
                // layout.
                Space space = (Space) customizeProduct.getSpaceTemplate().clone();
                Layer layer = space.getLayers().get(1);
                LayerImageContainer container = new LayerImageContainer();
                container.photoData = photo;
                layer.setContainer(container);
                customizeProduct.getSpaces().add(space);
            }
        }

        // Sort spaces by index
        Collections.sort(customizeProduct.getSpaces(), new Comparator() {
            // Orders spaces without a container first, then spaces without photo data, then by
            // ascending photo index. For indexes 3 and 1 it returns 2, so the photo with index 1
            // comes first.
            public int compareSpaces(Space spaceA, Space spaceB) {
                Layer layerA = spaceA.getLayers().get(1);
                Layer layerB = spaceB.getLayers().get(1);
                LayerImageContainer containerA = layerA.getContainer();
                LayerImageContainer containerB = layerB.getContainer();

                if (containerA == null && containerB == null)
                    return 0;
                else if (containerA == null)
                    return -1;
                else if (containerB == null)
                    return 1;

                if (containerA.photoData == null && containerB.photoData == null)
                    return 0;
                else if (containerA.photoData == null)
                    return -1;
                else if (containerB.photoData == null)
                    return 1;

                return containerA.photoData.getIndexOfPhoto() - layerB.getContainer().photoData.getIndexOfPhoto();
            }

            @Override
            public int compare(Object obj1, Object obj2) {
                Space spaceA = (Space) obj1;
                Space spaceB = (Space) obj2;
                return compareSpaces(spaceA, spaceB);
            }
        });

        customizeProduct.normalizeSpaceQuantities(getMaxImages());
    }

    /**
     * The space must be in the list. Removing it only reopens the photo picker when no cart item
     * is being edited.
     */
    private void removeSpace(Space space) {
        removeSpaceAt(customizeProduct.getSpaces().indexOf(space), cartItem == null);
    }

    /**
     * Keeps photo indexes contiguous: removing index 2 from photos 0..4 turns 3 and 4 into 2 and
     * 3. The bundle from ViewUtils.getSelectedPhotos must not be null here.
     */
    private void removeSpaceAt(int position, boolean pickPhotos) {
        Space space = customizeProduct.getSpaces().get(position);
        LayerImageContainer container = space.getLayers().get(1).getContainer();

        // Shift the indexes of the following photos
        int removedIndex = container.photoData.getIndexOfPhoto();
        Bundle bundle = ViewUtils.getSelectedPhotos(this);
        bundle.remove(container.photoData.getImageUrl());

        for (String url : bundle.keySet()) {
            GenericPhoto photo = (GenericPhoto) bundle.get(url);
            if (photo.getIndexOfPhoto() > removedIndex)
                photo.setIndexOfPhoto(photo.getIndexOfPhoto() - 1);
        }

        ViewUtils.setSelectedPhotos(this, bundle);

        setIntent(intent);

        // Frees the preview bitmap before the space is dropped, so no list row still refers to it.
        ViewUtils.recycle(container.bitmap);
        container.bitmap = null;

        customizeProduct.getSpaces().remove(position);

        // Pick more photos
        if (pickPhotos && customizeProduct.getTotalQuantity() == 0) {
            if (cartPosition != -1) {
                getShoppingCart().removeItem(cartPosition);
                checkCartChanged();
                cartPosition = -1;
                setResult(RESULT_OK);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else
                openPhotoPicker(false);
        }

        // Callers include download callbacks off the main thread, so the list and total are
        // refreshed on the main thread.
        ViewUtils.runOnMainThread(ActivityCustomizeList.this, new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                updateQuantityText();
            }
        });
    }

    /**
     * With photo sources disabled this only finishes. Otherwise the picker opens with this
     * intent's extras, the add-more flag and the variant SKU; this activity stays below it only
     * when adding more photos.
     */
    private void openPhotoPicker(boolean addMore) {
        if (getPioConfig().isPhotosourcesDisabled() == false) {
            Intent intent = new Intent(ActivityCustomizeList.this, ActivitySelectPhotos.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(getIntent());
            intent.putExtra("ADD_MORE_PHOTOS", addMore);
            intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
            startActivityForResult(intent, ActivityNavigator.REQUEST_CODE);

            if (addMore == false)
                finish();
        } else
            finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * True only for a landscape target and a portrait bitmap. A 300x200 target with a 100x150
     * bitmap needs rotation; a square target never does.
     */
    public static boolean needsRotation(Bitmap bitmap, int targetWidth, int targetHeight) {
        return targetWidth > targetHeight && bitmap.getWidth() < bitmap.getHeight();
    }

    public static Bitmap renderBitmap(Bitmap bitmap, int width, int height, LayerImageContainer container) {
        return drawBitmapWithMatrix(bitmap, width, height, container);
    }

    /**
     * Draws the source through the container's matrix onto a new ARGB_8888 bitmap of the given
     * size, so anything the matrix moves outside that area is cropped.
     */
    public static Bitmap drawBitmapWithMatrix(Bitmap bitmap, int width, int height, LayerImageContainer container) {
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, container.matrix, null);
        return resultBitmap;
    }

    /**
     * Stops pending loads first, then drops bitmaps held by the product and the adapter, so no
     * load refills a released bitmap.
     */
    private void cancelLoadingAndReleaseBitmaps() {
        if (photoLoader != null)
            photoLoader.cancel();

        if (customizeProduct != null)
            customizeProduct.stripBitmaps();

        if (adapter != null)
            adapter.release();

        System.gc();
    }

    /**
     * Blocks until the UI thread runs a pre-draw pass, so it must run on a background thread as
     * the worker does. From the main thread, runOnUiThread would run inline and the await would
     * keep the pre-draw from ever happening.
     */
    private void measurePreviewSizes() {
        // Measure the views of a list item to size the previews
        final View container = findViewById(R.id.dummy_list_item);
        final Space space = customizeProduct.getSpaceTemplate();
        final Layer textLayer = space.getLayers().get(0);
        final Layer layer = space.getLayers().get(1);
        final StickerBookAdapter.ViewHolder holder = new StickerBookAdapter.ViewHolder(
                container,
                layer,
                textLayer,
                null
        );
        final CountDownLatch latch = new CountDownLatch(1);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The image views measure from their new layers, so they are laid out again.
                holder.imageView.requestLayout();
                holder.overlayView.requestLayout();

                ViewTreeObserver viewTreeObserver = holder.imageView.getViewTreeObserver();

                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        previewWidth = holder.imageView.getMeasuredWidth();
                        previewHeight = holder.imageView.getMeasuredHeight();
                        containerWidth = holder.overlayView.getMeasuredWidth();
                        containerHeight = holder.overlayView.getMeasuredHeight();
                        // Calculate scale
                        scale = Math.min((float) previewWidth / layer.getWidth(), (float) previewHeight / layer.getHeight());
                        // Layout has not sized the view yet; returning without counting down keeps
                        // the listener for the next pass.
                        if (previewWidth == 0 || previewHeight == 0)
                            return true;
                        // Measuring is done: the worker is released, the listener removed and the
                        // dummy item hidden.
                        latch.countDown();
                        holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewUtils.setVisible(false, new View[]{container});
                        return true;
                    }
                });
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the worker's isInterrupted check sees it and stops.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The progress delegate and loader must exist before initializeAndLoadThumbnails, which uses
     * both; onCreate therefore calls this first.
     */
    private void setupPhotoLoader() {
        progressDelegate = new PausableDelegate(this);
        photoLoader = new PhotoLoader(this, getPioConfig().getPhotoSources());

        photoLoader.setCallback(new PhotoDownloadCallback(this, this) {
            @Override
            public void onPhotoLoaded(final GenericPhoto photo, boolean downloadResult) {
                // Locks on the callback object itself, so photo results are handled one at a time.
                // Every branch below counts the latch down exactly once.
                synchronized (this) {
                    final Space currentSpace = Space.findSpaceByPhotoUrl(customizeProduct.getSpaces(), photo.getImageUrl());

                    if (downloadResult == false) {
                        logger.error("Error downloading image:" + photo.getImageUrl());
                        downloadFailed = true;
                        removeSpace(currentSpace);
                        latch.countDown();
                        return;
                    }

                    final LayerImageContainer container = currentSpace.getLayers().get(1).getContainer();
                    String image = FileUtils.getImagePath(ActivityCustomizeList.this, container.photoData);

                    /* If thumbnail not exists */
                    if (FileUtils.fileExists(container.photoData.getLocalThumbnailUrl()) == false) {
                        tasks.add(ImageLoader.loadAsyncSquare(ActivityCustomizeList.this, image, targetSize, new ImageLoader.ImageLoadListener() {
                            @Override
                            public void onImageLoadComplete(boolean preloaded, final DecodedImage decodedImage) {
                                // When the activity is gone or cancelled, the result is ignored,
                                // but the bitmap is still recycled and the latch counted down.
                                if (isActive() && cancelled == false) {
                                    if (decodedImage == null) {
                                        logger.error("Bitmap is null:" + photo.getImageUrl());
                                        downloadFailed = true;
                                        removeSpace(currentSpace);
                                    } else {
                                        // When the bitmap is loaded
                                        if (container.matrix.isIdentity())
                                            fitBitmapToPreview(container, decodedImage);
                                        else
                                            applyBitmapSize(container, decodedImage);

                                        try {
                                            // Create photo thumbnail
                                            Bitmap created = renderBitmap(decodedImage.getBitmap(), previewWidth, previewHeight, container);
                                            String thumbUrl = FileUtils.saveThumbnail(ActivityCustomizeList.this, created);
                                            container.photoData.setLocalThumbnailUrl(thumbUrl);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                ViewUtils.recycle(decodedImage);
                                latch.countDown();
                            }
                        }));
                    } else {
                        latch.countDown();
                    }
                }
            }
        });
    }

    /**
     * Collects photos in the current space order, skipping spaces without a container or photo;
     * the latch is sized from this list.
     */
    private List<GenericPhoto> collectPhotos() {
        List<GenericPhoto> photos = new ArrayList<GenericPhoto>();

        for (Space space : customizeProduct.getSpaces()) {
            Layer layer = space.getLayers().get(1);

            if (layer.getContainer() != null) {
                GenericPhoto photo = layer.getContainer().photoData;

                if (photo != null)
                    photos.add(photo);
            }
        }

        return photos;
    }

    /**
     * Records the decoded size and decoder scale but leaves the matrix alone, keeping a crop set
     * earlier.
     */
    public void applyBitmapSize(LayerImageContainer container, DecodedImage decodedImage) {
        Bitmap bitmap = decodedImage.getBitmap();
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        container.photoData.setWidth(imageWidth);
        container.photoData.setHeight(imageHeight);
        container.bitmapManagerScale = decodedImage.getScale();
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Builds a center-crop matrix that fills the preview. With a 200x200 preview and a 400x100
     * image, dx = 0, dy = 50 and scale = max(0.5, 2) = 2, so the height fills and the width is
     * cropped. The local scale hides the field of the same name, which stays unchanged.
     */
    public void fitBitmapToPreview(LayerImageContainer container, DecodedImage decodedImage) {
        Bitmap bitmap = decodedImage.getBitmap();
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        container.photoData.setWidth(imageWidth);
        container.photoData.setHeight(imageHeight);
        container.bitmapManagerScale = decodedImage.getScale();

        boolean needsRotation = needsRotation(bitmap, previewWidth, previewHeight);

        // Create cropping matrix
        float dx, dy, scale;
        container.matrix = new Matrix();
        // Integer division centers the image in the preview before scaling; with a 200x100 preview
        // and a 100x200 image, dx = 50 and dy = -50.
        dx = previewWidth / 2 - imageWidth / 2;
        dy = previewHeight / 2 - imageHeight / 2;

        // Calculate scale (center, cropping)
        if (needsRotation)
            scale = Math.max((float) previewWidth / imageHeight, (float) previewHeight / imageWidth);
        else
            scale = Math.max((float) previewWidth / imageWidth, (float) previewHeight / imageHeight);

        // Apply matrix
        container.matrix.postTranslate(dx, dy);
        container.matrix.postScale(scale, scale, (float) previewWidth / 2, (float) previewHeight / 2);

        // The rotation is applied last, about the preview center, so the translation and scale
        // above stay centered.
        if (needsRotation)
            container.matrix.postRotate(90, (float) previewWidth / 2, (float) previewHeight / 2);
    }

    private void setupAdapter() {
        customizeProduct.normalizeSpaceQuantities(getMaxImages());

        // Row removals reported by the adapter go through removeSpaceAt with picking enabled, so
        // emptying the list returns to the picker or removes the cart item.
        adapter = new StickerBookAdapter(this, new StickerBookAdapter.PositionListener() {
            @Override
            public void onPositionChanged(int index) {
                removeSpaceAtIndex(index);
            }
        }, productType, customizeProduct, previewWidth, previewHeight, containerWidth, containerHeight, scale);

        listView.setAdapter(adapter);
    }

    private void removeSpaceAtIndex(int index) {
        removeSpaceAt(index, true);
    }

    /**
     * Coasters use their slot count instead of the variant's maximum image count.
     */
    private int getMaxImages() {
        int maxImages = productVariant.getMaxImages();

        if (CartUtils.isCoaster(productType)) {
            maxImages = CartUtils.getSlotCount(productType);
        }

        return maxImages;
    }

    /**
     * Hands out the missing copies round-robin from the first space. With a maximum of 10 and
     * three spaces of 1 each, 7 are left, and the quantities become 4, 3, 3. There must be at
     * least one space while copies are left, or the modulo divides by zero.
     */
    private void distributeQuantities() {
        int numberOfImages = customizeProduct.getSpaces().size();
        int quantityLeft = getMaxImages() - customizeProduct.getTotalQuantity();
        int index = 0;

        while (quantityLeft > 0) {
            int position = index % numberOfImages;
            Space space = customizeProduct.getSpaces().get(position);
            space.incrementQuantity();
            quantityLeft--;
            index++;
        }
    }

    private void submitOrder() {
        // Ignore panic clicks
        if (submitted == true)
            return;

        // The flag is set on the UI thread before the background work starts, so a second click
        // returns straight away.
        submitted = true;
        showProgress();

        ViewUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Modify existing item.
                if (cartPosition != -1)
                    getShoppingCart().removeItem(cartPosition);

                // Do not handle incorrect state.
                if (product == null || productVariant == null || customizeProduct == null) {
                    submitted = false;
                    return;
                }

                int quantity = 1;
                int remaining = -1;

                // Manually modify quantity.
                if (productType == ProductType.METAL_MAGNETS || productType == ProductType.PRINTS || productType == ProductType.PROFESSIONAL_PRINTS)
                    quantity = customizeProduct.getTotalQuantity();

                // Set remaining coasters count.
                if (CartUtils.isCoaster(productType))
                    remaining = 4;

                // Coasters get a remaining count of 4; other types get -1.
                CartItem item = new CartItem(product, productVariant, customizeProduct, adapter.createCartIcon(), quantity, productVariant.getPriceInfo().getPrice(), remaining);

                // Get all selected photos and create CartItem with it
                Bundle bundle = ViewUtils.getSelectedPhotos(ActivityCustomizeList.this);
                ArrayList<String> selectedPhotosNames = new ArrayList<String>();
                ArrayList<String> selectedPhotosJson = new ArrayList<String>();

                if (bundle != null) {
                    for (String name : bundle.keySet()) {
                        selectedPhotosNames.add(name);
                        GenericPhoto photo = bundle.getParcelable(name);
                        selectedPhotosJson.add(photo.toJson().toString());
                    }
                }

                // Set mapping information.
                if (selectedPhotosNames.size() != 0) {
                    item.setSelectedPhotosNames(selectedPhotosNames);
                    item.setSelectedPhotosJson(selectedPhotosJson);
                }

                if (cartPosition != -1) {
                    getShoppingCart().addItem(item, cartPosition);
                    cartPosition = -1;
                } else
                    getShoppingCart().addItem(item);

                checkCartChanged();

                // Only newly created items send the saved-to-cart analytics event.
                if (cartItem == null)
                    AnalyticsDispatcher.trackProductAction(ActivityCustomizeList.this, productType, "Product saved to cart", null);

                // The result and finish happen whatever success value the callback receives.
                runProgressAction(new AddressValidationListener.Callback() {
                    @Override
                    public void onResult(boolean success) {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }
        });
    }

    /**
     * Chooses a plural resource by product type; coaster types, magnets and thick prints have
     * their own wording, and all other types count "Photos".
     */
    private void updateQuantityText() {
        int quantityTotal = customizeProduct.getTotalQuantity();

        if (productType == ProductType.COASTERS) {
            quantityView.setText(getResources().getQuantityString(R.plurals.Coasters, quantityTotal, quantityTotal));
        } else if (productType == ProductType.STONE_COASTERS) {
            quantityView.setText(getResources().getQuantityString(R.plurals.StoneCoasters, quantityTotal, quantityTotal));
        } else if (productType == ProductType.PREMIUM_COASTERS) {
            quantityView.setText(getResources().getQuantityString(R.plurals.PremiumCoasters, quantityTotal, quantityTotal));
        } else if (productType == ProductType.DISPOSABLE_COASTERS) {
            quantityView.setText(getResources().getQuantityString(R.plurals.DisposableCoasters, quantityTotal, quantityTotal));
        } else if (productType == ProductType.MAGNETGRAM || productType == ProductType.METAL_MAGNETS) {
            quantityView.setText(getResources().getQuantityString(R.plurals.Magnets, quantityTotal, quantityTotal));
        } else {
            if (productType == ProductType.THICK_PRINTS) {
                quantityView.setText(getResources().getQuantityString(R.plurals.Prints, quantityTotal, quantityTotal));
            } else {
                quantityView.setText(getResources().getQuantityString(R.plurals.Photos, quantityTotal, quantityTotal));
            }
        }
    }

    private void addMorePhotos() {
        openPhotoPicker(true);
    }

    /**
     * A cart item is edited without any network fetch. Otherwise three requests share one batch:
     * products, variants, and build info, which is requested only after a variant has been chosen.
     */
    private void fetchProductData() {
        if (handled)
            return;

        if (cartItem != null) {
            initializeAndLoadThumbnails();
            return;
        }

        ViewUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                showProgress();
                // Cancels any earlier batch before a new one replaces fetchCallback.
                ViewUtils.cancelTask(fetchCallback);

                if (loadCountryAndCurrency() == false) {
                    hideProgress();

                    if (isActive() == true)
                        DialogUtils.showApiErrorDialog(ActivityCustomizeList.this);

                    return;
                }

                // PRODUCT_ID is required; a variant SKU is required only when product options were
                // not skipped.
                final boolean productOptionsSkipped = getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
                final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);

                if (productId == -1) {
                    logger.error("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                final String productVariantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");

                // Skip the check when Product Options were skipped.
                if (productOptionsSkipped == false && StringUtils.isBlank(productVariantSku)) {
                    logger.error("Product variant SKU must be defined.");
                    finish();
                    return;
                }

                fetchCallback = new ApiBatch(ActivityCustomizeList.this) {
                    @Override
                    public void onFinish() {
                        // All three results must be present, including non-empty build options;
                        // otherwise an error dialog is shown and handled stays false.
                        if (product == null || productVariant == null || ViewUtils.isEmpty(buildOptions)) {
                            DialogUtils.showApiErrorDialog(ActivityCustomizeList.this);
                            logger.error("Something was not fetched by batch API call.");
                            return;
                        }

                        logger.info("Data fetched successfully.");
                        handled = true;
                        initializeAndLoadThumbnails();
                    }

                    @Override
                    public void onCancel() {
                        ActivityCustomizeList.this.finish();
                    }
                };

                // Make API call.
                PrintApi.getAllProductsInBatch(fetchCallback, ActivityCustomizeList.this, new ResponseCallback<ProductsResponse>() {
                    @Override
                    public void onResponse(final ProductsResponse response) {
                        product = Product.findById(response.getProducts(), productId);
                    }
                });

                PrintApi.getProductVariantsInBatch(productId, fetchCallback, ActivityCustomizeList.this, new ResponseCallback<ProductVariantsResponse>() {
                    @Override
                    public void onResponse(final ProductVariantsResponse response) {
                        // Select the variant
                        if (response.getProductVariants().isEmpty() == false) {
                            // A given SKU must match one of the variants; without a SKU the first
                            // variant is used. With no match, productVariant stays null and
                            // onFinish reports the error.
                            if (StringUtils.isNotBlank(productVariantSku))
                                productVariant = ProductVariant.findBySku(response.getProductVariants(), productVariantSku);
                            else
                                productVariant = response.getProductVariants().get(0);

                            if (productVariant != null) {
                                PrintApi.getProductBuildInfoInBatch(productVariant.getSku(), fetchCallback, ActivityCustomizeList.this, new ResponseCallback<ProductBuildInfoResponse>() {
                                    @Override
                                    public void onResponse(final ProductBuildInfoResponse response) {
                                        buildOptions = response.getOptions();
                                    }
                                });
                            }
                        }
                    }
                });

                // Start the callback.
                fetchCallback.start();
                hideProgress();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Customize Product List";
    }

    /**
     * Clears the shared cache on every finish, so the next instance builds its product from
     * scratch.
     */
    @Override
    public void finish() {
        // Reset product data (preserve memory)
        productCache.reset();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Nothing is reset unless the user confirms leaving the design.
        DialogUtils.showMessageDialog(this, getString(R.string.confirm_leaving_design), new ConfirmDialogFragment.Listener() {
            @Override
            public void onResult(StyledDialogFragment fragment, boolean confirmed) {
                if (confirmed) {
                    // Set before the cancel task and cache reset so running thumbnail callbacks
                    // stop changing the product.
                    cancelled = true;
                    ViewUtils.runInBackground(new CustomizeCancelTask(ActivityCustomizeList.this));
                    // Release cache
                    productCache.reset();

                    // Editing an existing cart item
                    if (cartItem != null) {
                        // An edited cart item uses the normal back navigation; a new design
                        // returns to the photo picker.
                        ActivityCustomizeList.super.onBackPressed();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        AnalyticsDispatcher.trackProductAction(ActivityCustomizeList.this, productType, "Product customization cancelled", null);
                        openPhotoPicker(false);
                    }

                    cancelLoadingAndReleaseBitmaps();
                }
            }
        });
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    public void onClickMinus(View view) {
        // Finds the row from the clicked button's parent, minus the header row, to index into the
        // spaces.
        final int position = listView.getPositionForView((View) view.getParent()) - listView.getHeaderViewsCount();
        Space space = customizeProduct.getSpaces().get(position);

        // Quantities stop at 1; going below that asks to remove the photo, with print-specific
        // wording for prints.
        if (space.getQuantity() > 1) {
            space.decrementQuantity();
            updateQuantityText();
            adapter.notifyDataSetChanged();
        } else {
            int messageId = R.string.remove_item_question;

            if (productType == ProductType.PRINTS || productType == ProductType.PROFESSIONAL_PRINTS)
                messageId = R.string.remove_print_from_order;

            DialogUtils.showMessageDialog(ActivityCustomizeList.this, getString(messageId), new ConfirmDialogFragment.Listener() {
                @Override
                public void onResult(StyledDialogFragment fragment, boolean confirmed) {
                    if (confirmed) {
                        removeSpaceAtIndex(position);
                    }
                }
            });
        }
    }

    /**
     * Nothing is ordered at zero. Metal magnets and full designs go straight to submit; short
     * designs either get copies duplicated or send the user to add photos, and duplication is
     * automatic when photo sources are disabled.
     */
    public void onClickOrder(View view) {
        int totalQuantity = customizeProduct.getTotalQuantity();

        if (totalQuantity == 0) {
            return;
        }

        // Metal magnets are ordered as they are
        if (productType == ProductType.METAL_MAGNETS) {
            submitOrder();
            return;
        }

        if (totalQuantity >= getMaxImages()) {
            submitOrder();
            return;
        }

        if (getPioConfig().isPhotosourcesDisabled() == false) {
            DialogUtils.showProductDialog(ActivityCustomizeList.this, productType, totalQuantity, getMaxImages(), new OrderConfirmationListener.Listener() {
                @Override
                public void onDuplicateImages() {
                    distributeQuantities();
                    submitOrder();
                    trackEvent("Duplicate Images");
                }

                @Override
                public void onAddMoreImages() {
                    addMorePhotos();
                    trackEvent("Add More Images");
                }
            });
        } else {
            distributeQuantities();
            submitOrder();
        }
    }

    /**
     * Magnets and (professional) prints have no cap; other types grow only while the total is
     * below the maximum, and at the cap a centered toast names the product and its limit.
     */
    public void onClickPlus(View view) {
        final int position = listView.getPositionForView((View) view.getParent()) - listView.getHeaderViewsCount();
        Space space = customizeProduct.getSpaces().get(position);

        if (productType == ProductType.METAL_MAGNETS || productType == ProductType.PRINTS || productType == ProductType.PROFESSIONAL_PRINTS) {
            space.incrementQuantity();
            updateQuantityText();
            adapter.notifyDataSetChanged();
            return;
        }

        if (customizeProduct.getTotalQuantity() < getMaxImages()) {
            space.incrementQuantity();
            updateQuantityText();
            adapter.notifyDataSetChanged();
            return;
        }

        Toast toast = null;

        if (productType == ProductType.THICK_PRINTS || productType == ProductType.MAGNETGRAM)
            toast = Toast.makeText(ActivityCustomizeList.this, getString(R.string.max_image_count_exceed_thickprints, product.getName(), getMaxImages()), Toast.LENGTH_SHORT);
        else
            toast = Toast.makeText(ActivityCustomizeList.this, getString(R.string.max_image_count_exceed, product.getName(), getMaxImages()), Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_list);

        listView = (ListView) findViewById(R.id.listview_customize_list);
        quantityView = (TextView) findViewById(R.id.textview_quantity);
        // The header is inflated into the list and holds the product info text that
        // initializeAndLoadThumbnails sets.
        headerView = layoutInflater.inflate(R.layout.activity_stickerbook_list_headerview, listView, false);
        listView.addHeaderView(headerView, null, false);
        targetSize = ViewUtils.getThumbnailSize(this);
        setupPhotoLoader();
    }

    @Override
    public void onDestroy() {
        // Releases loaders and bitmaps before the base class tears the activity down.
        cancelLoadingAndReleaseBitmaps();
        super.onDestroy();
    }

    /**
     * The new intent replaces the old one and handled is cleared, so the next onResume fetches
     * again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handled = false;
    }

    /**
     * Stops every kind of background work: the batch fetch, the photo loader, the worker (its
     * await throws) and pending decodes.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cancel active fetch request.
        ViewUtils.cancelTask(fetchCallback);

        if (photoLoader != null)
            photoLoader.cancel();

        if (worker != null) {
            worker.interrupt();
            worker = null;
        }

        for (Future<?> task : tasks) {
            task.cancel(true);
        }

        tasks.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the cart position and item are re-read from the current intent
        // each time.
        cartPosition = getIntent().getIntExtra("CART_ITEM_POSITION", -1);
        // The screen works on the object returned by clone rather than the cart's entry, and
        // writes back only through submitOrder.
        cartItem = (cartPosition == -1) ? null : (CartItem) getShoppingCart().getItems().get(cartPosition).clone();
        fetchProductData();
    }

    /**
     * Holds one CustomizeProduct; empty, not a null check, decides whether
     * initializeAndLoadThumbnails stores or reuses it.
     */
    public static class ProductCache {
        public CustomizeProduct customizeProduct;
        public boolean empty;

        public ProductCache() {
            reset();
        }

        /**
         * Strips the held product's bitmaps before dropping it, then marks the cache empty for the
         * next store.
         */
        public void reset() {
            // Release permanent cache
            if (customizeProduct != null)
                customizeProduct.stripBitmaps();

            customizeProduct = null;
            empty = true;
        }
    }

    static {
        // Creates the shared logger and cache once when the class loads, before any instance uses
        // them.
        logger = new Logger(new Class[]{ActivityCustomizeList.class});
        productCache = new ProductCache();
    }
}
