/*
 * Drives a product customization screen: it fetches a product, its variants and its build options
 * in one API batch, builds a CustomizeProduct with one Space per page, loads the chosen photos
 * into image layers and finally writes the design into the shopping cart. onCreate wires the
 * views, the photo loader and any cart item being edited. onResume rebuilds chosenPhotos and calls
 * fetchData, whose batch onFinish runs initializeView, which then runs refreshPage and
 * loadPendingPhotos. Page navigation, auto-arrange and saving all share currentPage, totalPages,
 * placedPhotos, loadLatch and blockAutoArrange. Subclasses supply the layout, gesture listeners
 * and UI reactions through abstract hooks.
 */
package print.io.superactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.ActivityOptionBackground;
import print.io.ActivitySelectPhotos;
import print.io.ActivitySideMenu;
import print.io.AnalyticsDispatcher;
import print.io.ApiBatch;
import print.io.AutoPopulateDialog;
import print.io.CartUtils;
import print.io.ColorChangeListener;
import print.io.ColorPickerCallbacks;
import print.io.ConfirmDialogFragment;
import print.io.DialogUtils;
import print.io.FontApplier;
import print.io.FileUtils;
import print.io.Logger;
import print.io.PhotoDownloadCallback;
import print.io.PhotoLoader;
import print.io.PrintApi;
import print.io.ProductsReloader;
import print.io.R;
import print.io.ResponseCallback;
import print.io.ResultCallback2;
import print.io.StatusBarUtils;
import print.io.StringUtils;
import print.io.StyledDialogFragment;
import print.io.ViewUtils;
import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Font;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.ProductType;
import print.io.view.ColorPickerStripe;
import print.io.view.ColorPreviewView;
import print.io.view.CustomizeProductView;

/**
 * Base activity that subclasses extend with a layout resource, gesture listeners and UI callbacks;
 * it also receives text colour changes from the colour picker stripe through ColorChangeListener.
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class SuperActivityCustomize extends ActivitySideMenu implements ColorChangeListener {
	public static final Logger LOG = new Logger(SuperActivityCustomize.class);

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * background-colour result from an add-more-photos result.
	 */
	private static final int REQUEST_ADD_MORE = 0xC001;
	private static final int REQUEST_CUSTOMIZE_BACKGROUND = 0xC007;

	public View titleBar;
	public RelativeLayout rootLayout;

	/**
	 * Filled by the build-info response inside the batch; onFinish treats an empty list as a
	 * failed fetch, and applyBuildOption falls back to the name of its first entry.
	 */
	public List<ProductBuildOption> buildOptions;
	public Spinner pageTitleSpinner;
	public View productOptionsView;

	public ProductType productType;
	public CartItem cartItem;
	/**
	 * -1 means a new product; any other value is the index of the edited entry in the shopping
	 * cart, and saveProduct replaces the entry at that same index.
	 */
	public int cartItemPosition;
	public Product product;
	public ProductVariant productVariant;
	/**
	 * Holds one Space per page, indexed by currentPage; totalPages is kept equal to its spaces
	 * count whenever it is replaced.
	 */
	public CustomizeProduct customizeProduct;
	public String productPreviewImageUrl;
	/**
	 * Guards saveDesign against running twice; it is cleared on every early return of saveDesign
	 * and at the end of saveProduct.
	 */
	public boolean isSaving;

	/**
	 * Set by initializeFromIntent and restored from saved state; once true, initializeView reuses
	 * the existing design and fetchDataForNewProduct no longer requests the full product list.
	 */
	public boolean productDataInitialized;
	/**
	 * The batch currently in flight; it is cancelled before a new batch starts and in onPause, so
	 * only one batch feeds the fields at a time.
	 */
	public ApiBatch dataFetchCallback;
	public List<ProductVariant> productVariants;

	public CustomizeProductView customizeProductView;
	public View customizeViewContainer;
	/**
	 * Set to true after a background colour change or after copying layers to the back page;
	 * cleared by page navigation, by removing unselected photos and by applying a build option
	 * with markDirty.
	 */
	public boolean blockAutoArrange;

	// text layer editing
	public View textEditorLayout;
	/**
	 * These four listeners are created lazily by the view listener's getters through the abstract
	 * factory methods, so each subclass factory runs at most once per activity.
	 */
	public CustomizeProductView.DoubleTapListener doubleTapListener;
	public CustomizeProductView.SingleTapListener gestureHandler;
	public View.OnTouchListener touchListener;
	public CustomizeProductView.SwipeListener swipeListener;
	public ImageView horizontalAlignmentButton;
	public ImageView verticalAlignmentButton;
	public LinearLayout fontContainer;
	/**
	 * Cache of the names under assets/fonts; null until getFontAssets first runs, after which it
	 * is never null.
	 */
	public String[] fontAssets = null;
	public ColorPickerStripe colorPicker;

	/**
	 * Count-one latch created by each loadPendingPhotos call; onAllPhotosLoaded or cancelLoading
	 * counts it down, and onEditingStarted waits on it before loading layer previews.
	 */
	public CountDownLatch loadLatch;
	/**
	 * Increased by the number of photos handed to the loader and decreased once per loader
	 * callback; reaching zero triggers onAllPhotosLoaded.
	 */
	public int pendingImageCount;
	public boolean photoLoadFailed; // set when at least one photo could not be placed

	public int currentPage;
	public int totalPages;

	/**
	 * chosenPhotos is rebuilt on each onResume from the selected-photos bundle; placedPhotos holds
	 * only the photos the loader delivered successfully.
	 */
	public List<GenericPhoto> chosenPhotos;
	public List<GenericPhoto> placedPhotos;
	public PhotoLoader photoLoader;

	/**
	 * Started marks that the balloon has been shown with auto-hide; finished marks that the hide
	 * task ran, after which showTooltipBalloon keeps the balloon gone.
	 */
	public boolean tooltipBalloonStarted;
	public boolean tooltipBalloonFinished;
	public RelativeLayout tooltipBalloon;
	public Runnable tooltipHideTask;

	/**
	 * Hides the progress once a layer preview is loaded and redraws the view on success.
	 */
	public ResultCallback2 renderCallback = new ResultCallback2() {
		@Override
		public void onComplete(boolean success) {
			// Runs once per image layer preview, so progress is hidden as each layer finishes
			// rather than once for the whole page.
			SuperActivityCustomize.this.hideProgress();

			if (success) {
				customizeProductView.postInvalidate();
			}
		}
	};

	/**
	 * Copies the layers of one page onto another.
	 *
	 * @param oldPage a zero-based index of page to copy from
	 * @param newPage a zero-based index of page to copy to
	 */
	private void copySpaceLayers(int oldPage, int newPage) {
		// Both indices go straight to List.get, so a page outside the spaces list throws
		// IndexOutOfBoundsException.
		Space.copyLayers(customizeProduct.getSpaces().get(oldPage), customizeProduct.getSpaces().get(newPage));
	}

	/**
	 * Replaces the design, mirrors it into the edited cart item when there is one, then redraws
	 * the current page and lets the subclass refresh its controls.
	 */
	private void setCustomizeProductAndRefresh(CustomizeProduct customizeProduct, boolean resetAutoArrange) {
		this.customizeProduct = customizeProduct;
		if (cartItem != null) {
			cartItem.setCustomizeProduct(customizeProduct);
		}

		if (resetAutoArrange) {
			blockAutoArrange = false;
		}

		refreshPage();
		onRefreshUi();
	}

	/**
	 * Must run after customizeProductView has been found in onCreate; the listener lets the view
	 * read this activity's product type and design and ask it to edit layers, report busy state
	 * and supply gesture handlers.
	 */
	private void setupListeners() {
		customizeProductView.init(this, rootLayout);
		customizeProductView.setCustomizeProductViewListener(new CustomizeProductView.CustomizeProductViewListener() {
			// Remembers the open error dialog so repeated editing-ended events show only one; it
			// is cleared when the dialog returns a result, just before the activity finishes.
			private StyledDialogFragment dialog;

			@Override
			public ProductType getProductType() {
				return productType;
			}

			@Override
			public void setLoading(boolean loading) {
				// The view's loading flag is passed through as the text editor visibility.
				setTextEditorVisible(loading);
			}

			@Override
			public boolean canEditLayer(Layer layer) {
				return SuperActivityCustomize.this.canEditLayer(layer);
			}

			@Override
			public CustomizeProduct getCustomizeProduct() {
				return customizeProduct;
			}

			@Override
			public void onEditingEnded() {
				// The dialog is shown through runWhenResumed rather than immediately, and
				// confirming it closes the activity.
				SuperActivityCustomize.this.runWhenResumed(new Runnable() {
					@Override
					public void run() {
						if (dialog == null) {
							dialog = DialogUtils.showErrorDialog(SuperActivityCustomize.this, SuperActivityCustomize.this.getString(R.string.problem_downloading_product_details), new ColorPickerCallbacks.Listener() {
								@Override
								public void onResult(boolean b) {
									dialog = null;
									finish();
								}
							});
						}
					}
				});
			}

			@Override
			public void onEditingStarted() {
				// Waits on a background thread for the current photo load to finish or be
				// cancelled, so previews are built only from placed photos; an interrupted wait is
				// logged and loading still proceeds.
				ViewUtils.runInBackground(new Runnable() {
					@Override
					public void run() {
						try {
							if (loadLatch != null) {
								loadLatch.await();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Called off the UI thread; each image layer reports back through
						// renderCallback, and progress is hidden again on the UI thread once the
						// loop has queued all loads.
						loadLayerPreviews();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgress();
								onDesignReady();
							}
						});
					}
				});
			}

			// Lazily creates the subclass listener and then hands back the same instance on every
			// later call.
			@Override
			public CustomizeProductView.DoubleTapListener getDoubleTapListener() {
				if (doubleTapListener == null) {
					doubleTapListener = createDoubleTapListener();
				}
				return doubleTapListener;
			}

			@Override
			public CustomizeProductView.SingleTapListener getSingleTapListener() {
				if (gestureHandler == null) {
					gestureHandler = createGestureHandler();
				}
				return gestureHandler;
			}

			@Override
			public View.OnTouchListener getTouchListener() {
				if (touchListener == null) {
					touchListener = createTouchListener();
				}
				return touchListener;
			}

			@Override
			public CustomizeProductView.SwipeListener getSwipeListener() {
				if (swipeListener == null) {
					swipeListener = createSwipeListener();
				}
				return swipeListener;
			}

			@Override
			public boolean isBusy() {
				// The view treats the activity as busy whenever the text editor layout is on
				// screen.
				return isTextEditorShown();
			}
		});
	}

	/**
	 * Runs from a batch onFinish once product, variant and build options are present;
	 * initializeFromIntent needs them to build the design, and refreshPage and loadPendingPhotos
	 * need that design before they can place photos on the current page.
	 */
	protected void initializeView() {
		if (!productDataInitialized) {
			initializeFromIntent();
		}

		refreshPage();
		loadPendingPhotos();
		initSpacesSpinner();

		ViewUtils.runInBackground(new ProductsReloader(this));
	}

	/**
	 * Edit mode (a cart item was loaded in onCreate) only needs variants and build options; a new
	 * product must also find the product and pick a variant.
	 */
	private void fetchData() {
		if (cartItem != null) {
			fetchDataForCartItem();
		} else {
			fetchDataForNewProduct();
		}
	}

	/**
	 * The work runs on a background thread; it stops early with an API error dialog when
	 * loadCountryAndCurrency fails, otherwise it queues two requests in one batch and starts it.
	 */
	private void fetchDataForCartItem() {
		ViewUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				showProgress();

				// Cancelling the previous batch keeps a batch from an earlier resume from
				// overwriting the fields this batch is about to fill.
				ViewUtils.cancelTask(dataFetchCallback);

				if (!loadCountryAndCurrency()) {
					hideProgress();
					DialogUtils.showApiErrorDialog(SuperActivityCustomize.this);
					return;
				}
				SuperActivityCustomize.this.dataFetchCallback = new ApiBatch(SuperActivityCustomize.this) {
					@Override
					public void onFinish() {
						// Both lists must have come back non-empty before the view is built;
						// otherwise an error dialog is shown and initializeView is not called.
						if (ViewUtils.isEmpty(productVariants) || ViewUtils.isEmpty(buildOptions)) {
							DialogUtils.showApiErrorDialog(SuperActivityCustomize.this);
							LOG.error("Something was not fetched by batch API call.");
							return;
						}

						LOG.info("Data fetched successfully.");
						initializeView();
					}

					@Override
					public void onCancel() {
						// A cancelled batch, such as one cancelled in onPause, closes the
						// activity.
						finish();
					}
				};

				PrintApi.getProductVariantsInBatch(cartItem.getProductId(), dataFetchCallback, SuperActivityCustomize.this, new ResponseCallback<ProductVariantsResponse>() {
					@Override
					public void onResponse(ProductVariantsResponse response) {
						productVariants = response.getProductVariants();
					}
				});

				// Build info is requested for the SKU stored on the cart item's own variant, not
				// for a variant chosen from the fetched list.
				PrintApi.getProductBuildInfoInBatch(cartItem.getProductVariant().getSku(), dataFetchCallback, SuperActivityCustomize.this, new ResponseCallback<ProductBuildInfoResponse>() {
					@Override
					public void onResponse(ProductBuildInfoResponse response) {
						buildOptions = response.getOptions();
					}
				});
				dataFetchCallback.start();
				hideProgress();
			}
		});
	}

	/**
	 * Reads PRODUCT_ID, PRODUCT_VARIANT_SKU and PRODUCT_OPTIONS_SKIPPED from the intent; the
	 * activity finishes when the id is missing (default -1) or when the SKU is blank although
	 * options were not skipped.
	 */
	private void fetchDataForNewProduct() {
		ViewUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				showProgress();

				ViewUtils.cancelTask(dataFetchCallback);

				if (!loadCountryAndCurrency()) {
					hideProgress();
					DialogUtils.showApiErrorDialog(SuperActivityCustomize.this);
					return;
				}

				boolean productOptionsSkipped = getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
				final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
				if (productId == -1) {
					LOG.error("Product ID must be defined for this activity.");
					finish();
					return;
				}

				final String productVariantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
				if (!productOptionsSkipped && StringUtils.isBlank(productVariantSku)) {
					LOG.error("Product variant SKU must be defined.");
					finish();
					return;
				}

				SuperActivityCustomize.this.dataFetchCallback = new ApiBatch(SuperActivityCustomize.this) {
					@Override
					public void onFinish() {
						// All four results must be present; a variant SKU that matched nothing
						// leaves productVariant null, so that case also ends here with an error
						// dialog.
						if (product == null
								|| productVariant == null
								|| ViewUtils.isEmpty(productVariants)
								|| ViewUtils.isEmpty(buildOptions)) {
							DialogUtils.showApiErrorDialog(SuperActivityCustomize.this);
							LOG.error("Something was not fetched by batch API call.");
							return;
						}

						LOG.info("Data fetched successfully.");
						initializeView();
					}

					@Override
					public void onCancel() {
						finish();
					}
				};

				// After restoring state the product is already known, so the product list is
				// fetched only on the first run.
				if (!productDataInitialized) {
					PrintApi.getAllProductsInBatch(dataFetchCallback, SuperActivityCustomize.this, new ResponseCallback<ProductsResponse>() {
						@Override
						public void onResponse(ProductsResponse response) {
							product = Product.findById(response.getProducts(), productId);
						}
					});
				}

				// The build-info request is queued from inside this response because its SKU is
				// only known once a variant has been picked; it joins the same batch, so onFinish
				// sees its result too.
				PrintApi.getProductVariantsInBatch(productId, dataFetchCallback, SuperActivityCustomize.this, new ResponseCallback<ProductVariantsResponse>() {
					@Override
					public void onResponse(ProductVariantsResponse response) {
						// An empty variant list stores nothing and queues no build-info request,
						// which leaves onFinish to report the failure.
						if (response.getProductVariants().isEmpty()) {
							return;
						}
						productVariants = response.getProductVariants();

						// without a SKU the first variant is used
						productVariant = StringUtils.isNotBlank(productVariantSku)
								? ProductVariant.findBySku(response.getProductVariants(), productVariantSku)
								: response.getProductVariants().get(0);

						if (productVariant != null) {
							PrintApi.getProductBuildInfoInBatch(productVariant.getSku(),
									dataFetchCallback, SuperActivityCustomize.this, new ResponseCallback<ProductBuildInfoResponse>() {
										@Override
										public void onResponse(ProductBuildInfoResponse response) {
											buildOptions = response.getOptions();
										}
									});
						}
					}
				});
				dataFetchCallback.start();
				hideProgress();
			}
		});
	}

	/**
	 * Initialize the data necessary for activity view.
	 */
	private void initializeFromIntent() {
		// In edit mode every field comes from the cart item; for a new product the fields filled
		// by the batch are combined with the build option names and the coasters type from the
		// intent, the latter defaulting to 1.
		Intent intent = getIntent();

		if (cartItem != null) { // it is edit mode
			product = cartItem.getProduct();
			productType = CartUtils.getProductType(getPioConfig(), product.getId());
			productVariant = cartItem.getProductVariant();
			customizeProduct = cartItem.getCustomizeProduct();
			customizeProduct.setProductPreviewImageUrl(cartItem.getProductImage());
		} else { // this is a new product
			productType = CartUtils.getProductType(getPioConfig(), product.getId());
			customizeProduct = CartUtils.createCustomizeProduct(productType, productVariant, buildOptions, intent.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"), intent.getIntExtra("PRODUCT_COASTERS_TYPE", 1));
			Space space = customizeProduct.getSpaces().get(currentPage);

			// A blank background colour on the current page is replaced by the default colour for
			// the product type.
			if (StringUtils.isBlank(space.getBackgroundColor())) {
				space.setBackgroundColor(CartUtils.getDefaultColor(productType));
			}
		}

		this.productDataInitialized = true;
		// totalPages must follow the design's spaces count, because page navigation and saveDesign
		// rely on it.
		this.totalPages = customizeProduct.getSpaces().size();
		this.trackScreen();
	}

	public View getCustomizeViewContainer() {
		return customizeViewContainer;
	}

	public CustomizeProductView getCustomizeProductView() {
		return customizeProductView;
	}

	public View getTextEditorLayout() {
		return textEditorLayout;
	}

	public CartItem getCartItem() {
		return cartItem;
	}

	public Product getProduct() {
		return product;
	}

	public CustomizeProduct getCustomizeProduct() {
		return customizeProduct;
	}

	public List<GenericPhoto> getPlacedPhotos() {
		return placedPhotos;
	}

	public View getProductOptionsView() {
		return productOptionsView;
	}

	public Spinner getPageTitleSpinner() {
		return pageTitleSpinner;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * True when assets/fonts lists at least one entry; onCreate uses it to decide whether to build
	 * the font buttons.
	 */
	public boolean hasFontAssets() {
		return getFontAssets().length != 0;
	}

	public abstract int getLayoutResourceId();

	public abstract CustomizeProductView.SingleTapListener createGestureHandler();

	public abstract View.OnTouchListener createTouchListener();

	public abstract CustomizeProductView.SwipeListener createSwipeListener();

	public abstract CustomizeProductView.DoubleTapListener createDoubleTapListener();

	/**
	 * Called after a new design replaces the old one, so the subclass can rebuild its page list
	 * for the new totalPages.
	 */
	public abstract void initSpacesSpinner();

	public abstract boolean canEditLayer(Layer layer);

	public abstract void onDesignReady();

	public abstract void onPhotoUpdated(GenericPhoto photo, boolean wasAdded);

	public abstract void onPhotoRemoved(GenericPhoto photo);

	public abstract void onRefreshUi();

	public abstract void onAutoArrangeCompleted();

	/**
	 * Receives photoLoadFailed, which is true when at least one photo in the last load failed.
	 */
	public abstract void onPhotosLoaded(boolean anyFailed);

	public abstract void setTextEditorVisible(boolean visible);

	public abstract void onPageChanged();

	/**
	 * Used by showLayoutOptions to fill the layout grid; the items it returns must be
	 * ProductBuildOption objects because the click handler casts them.
	 */
	public abstract BaseAdapter createAdapter(List<ProductBuildOption> buildOptions);

	/**
	 * Drops placed photos that the user has since deselected, removing each from the space shown
	 * in the view and notifying the subclass; Iterator.remove allows removal while looping.
	 */
	private void removeUnselectedPhotos() {
		for (Iterator<GenericPhoto> iterator = placedPhotos.iterator(); iterator.hasNext(); ) {
			GenericPhoto photo = iterator.next();

			// reorganize photos
			if (!chosenPhotos.contains(photo)) {
				iterator.remove();
				blockAutoArrange = false;

				customizeProductView.getSpace().removePhoto(photo);
				onPhotoRemoved(photo);
			}
		}
	}

	/**
	 * Loads only photos that are chosen but not yet placed; for example chosen A, B, C with A
	 * placed gives pending B and C and raises pendingImageCount by 2. While the loader is busy the
	 * call does nothing, so neither the progress nor the latch is replaced.
	 */
	private void loadPendingPhotos() {
		if (photoLoader.isLoading()) {
			return; // photos are being downloaded
		}
		showProgress();
		removeUnselectedPhotos();
		photoLoadFailed = false;

		List<GenericPhoto> pendingPhotos = new ArrayList<GenericPhoto>(chosenPhotos);
		pendingPhotos.removeAll(placedPhotos);
		loadLatch = new CountDownLatch(1);

		if (pendingPhotos.size() != 0) {
			pendingImageCount += pendingPhotos.size();
			photoLoader.load(pendingPhotos);
		} else { // photos are already loaded
			// With nothing to download, completion fires at once, which releases the latch just
			// created.
			onAllPhotosLoaded();
		}
	}

	/**
	 * Counting down first frees the background thread in onEditingStarted; hiding progress and the
	 * subclass callback then run on the UI thread.
	 */
	private void onAllPhotosLoaded() {
		loadLatch.countDown();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				onPhotosLoaded(photoLoadFailed);
			}
		});
	}

	/**
	 * Picks values from 0 to <tt>placedPhotos.size()</tt> - 1 in
	 * random order, one per image layer, repeating values
	 * when there are more layers than photos.
	 */
	private List<Integer> pickRandomPhotoIndices() {
		// With 3 photos and 5 image layers, [0,1,2] is shuffled to say [2,0,1] and then padded
		// with random existing entries to [2,0,1,0,2]; with 5 photos and 2 layers the shuffled
		// list is cut to its first two. No placed photos gives an empty list.
		int photoCount = placedPhotos.size();
		int imageLayers = customizeProductView.getSpace().getImageLayersCount();
		List<Integer> result = new ArrayList<Integer>(Math.max(imageLayers, photoCount));

		if (photoCount > 0) {
			for (int i = 0; i != photoCount; ++i) {
				result.add(i);
			}
			Collections.shuffle(result);

			while (result.size() > imageLayers) {
				result.remove(result.size() - 1);
			}

			while (result.size() < imageLayers) {
				double currentSize = (double) result.size();
				// The random pick draws from the entries present so far, including ones added in
				// earlier rounds of this loop.
				result.add(result.get((int) (Math.random() * currentSize)));
			}
		}
		return result;
	}

	private void refreshPage() {
		// The index goes to List.get before the null check, so a page outside the spaces list
		// throws rather than skipping the refresh.
		Space space = customizeProduct.getSpaces().get(currentPage);

		if (space != null) {
			// Progress shown here is hidden later by the preview or photo callbacks, not by this
			// method.
			showProgress();

			customizeProductView.setProduct(productType, space);
			onPageChanged();

			if (customizeProductView.getSpace().isEmpty()) {
				customizeProductView.fadeIn();
			}
		}
	}

	/**
	 * Shows a progress dialog and loads the corresponding previews.
	 */
	protected void loadLayerPreviews() {
		// Each image layer loads its preview at the view's current global scale and reports
		// through renderCallback, which hides progress and redraws the view on success.
		for (Layer layer : getCustomizeProductView().getSpace().getLayers()) {
			if (layer.getType() == Layer.LayerType.IMAGE) {
				showProgress();
				float globalScale = customizeProductView.getGlobalScale();
				layer.loadPreview(this, globalScale, renderCallback);
			}
		}
	}

	/**
	 * Recycles the view's bitmaps and strips bitmaps from the design; it runs before another page
	 * is shown, on leaving and on saving, so bitmaps are not held across those steps.
	 */
	private void releaseResources() {
		if (customizeProductView != null) {
			customizeProductView.recycle();
		}

		if (customizeProduct != null) {
			customizeProduct.stripBitmaps();
		}

		// explicitly invoke GC so we can free as much memory as possible
		System.gc();
	}

	/**
	 * On confirmation an edited item simply goes back with a slide animation, using the superclass
	 * back handling so this class's page logic is skipped, while a new product reports the
	 * cancellation and reopens the photo picker; both paths then cancel loading.
	 */
	private void confirmLeave() {
		DialogUtils.showMessageDialog(this, getString(R.string.confirm_leaving_design), new ConfirmDialogFragment.Listener() {
			@Override
			public void onResult(StyledDialogFragment dialogFragment, boolean isConfirmed) {
				if (isConfirmed) {
					if (cartItem != null) {
						SuperActivityCustomize.super.onBackPressed();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					} else {
						AnalyticsDispatcher.trackProductAction(SuperActivityCustomize.this, productType, "Product customization cancelled", null);
						openPhotoPicker(false);
					}
					cancelLoading();
				}
			}
		});
	}

	/**
	 * Fills every empty image layer on every page with a random placed photo, off the UI thread,
	 * and saves the product once every image layer has reported back.
	 */
	private void autoPopulateLayers() {
		ViewUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				showProgress();

				// The margin is doubled to cover both sides; for a 1000 by 800 container with 20
				// pixel margins the space is scaled to fit 960 by 760.
				int margin = Math.round(getResources().getDimension(R.dimen.customize_product_view_margins) * 2);
				int width = getCustomizeViewContainer().getWidth() - margin;
				int height = getCustomizeViewContainer().getHeight() - margin;

				final List<Space> spaces = getCustomizeProduct().getSpaces();
				int totalPendingLayers = 0;

				for (Space space : spaces) {
					totalPendingLayers += space.getImageLayersCount();
				}

				/* holds total count of layer counts from all the spaces */
				final AtomicInteger remaining = new AtomicInteger(totalPendingLayers);
				ResultCallback2 callback = new ResultCallback2() {
					@Override
					public void onComplete(boolean success) {
						if (remaining.decrementAndGet() == 0) {
							getCustomizeProductView().postInvalidate();
							hideProgress();
							saveProduct(); // save the populated product into the cart
						}
					}
				};

				for (Space space : spaces) {
					// Each space gets its own scale from the same available area, and it is stored
					// on the space so later rendering uses it.
					float globalScale = space.calculateGlobalScale(width, height);
					space.setGlobalScale(globalScale);

					for (Layer layer : space.getLayers()) {
						if (layer.getType() == Layer.LayerType.IMAGE) {
							// Only empty layers receive a photo, and photos may repeat; layers
							// that already hold an image count as completed straight away so the
							// counter can still reach zero.
							if (layer.getContainer() == null && !getPlacedPhotos().isEmpty()) {
								GenericPhoto photo = getPlacedPhotos().get((int) (Math.random() * getPlacedPhotos().size()));
								layer.populateLayerWithImage(SuperActivityCustomize.this,
										photo,
										globalScale,
										callback);
							} else {
								callback.onComplete(true);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Lists assets/fonts once; an IOException or a null listing is cached as an empty array, so
	 * the asset listing is not attempted again.
	 */
	private String[] getFontAssets() {
		if (fontAssets == null) {
			AssetManager assets = getResources().getAssets();

			try {
				fontAssets = assets.list("fonts");
			} catch (IOException e) {
				// ignore exception
			}

			if (fontAssets == null) {
				fontAssets = new String[0];
			}
		}
		return fontAssets;
	}

	/**
	 * Builds a new cart item from the current design and puts it into the shopping cart, then
	 * closes the activity with RESULT_OK; it does nothing once the activity is finishing.
	 */
	private void saveProduct() {
		if (isFinishing()) { // we are already done
			return;
		}

		// The preview URL is whatever the last renderPreview stored and can be null if no preview
		// was rendered or saving it failed.
		customizeProduct.setProductPreviewImageUrl(productPreviewImageUrl);
		// Writes the space shown in the view back into the design before it is stored.
		customizeProduct.getSpaces().set(currentPage, customizeProductView.getSpace());

		// For coasters of type 1 the current space's quantity is set to the product type's slot
		// count.
		if (CartUtils.isCoaster(productType) &&
				getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1) == 1) {
			customizeProductView.getSpace().setQuantity(CartUtils.getSlotCount(productType));
		}

		// This stops photo loading and also strips bitmaps from customizeProduct before the design
		// goes into the cart item.
		cancelLoading();

		// The new item starts with quantity 1 at the variant's listed price; for an edited entry
		// the quantity is replaced below.
		CartItem cartItem = new CartItem(product, productVariant, customizeProduct, customizeProduct.getProductPreviewImageUrl(), 1, productVariant.getPriceInfo().getPrice(), 1);

		// since many selected photos are Parcelable, have to unwrap them into JSON objects
		Bundle selectedPhotosBundle = ViewUtils.getSelectedPhotos(SuperActivityCustomize.this);
		ArrayList<String> selectedPhotosNames = new ArrayList<String>();
		ArrayList<String> selectedPhotosJson = new ArrayList<String>();
		if (selectedPhotosBundle != null) {
			for (String name : selectedPhotosBundle.keySet()) {
				selectedPhotosNames.add(name);
				selectedPhotosJson.add(((GenericPhoto) selectedPhotosBundle.getParcelable(name)).toJson().toString());
			}
		}
		if (selectedPhotosNames.size() != 0) {
			cartItem.setSelectedPhotosNames(selectedPhotosNames);
			cartItem.setSelectedPhotosJson(selectedPhotosJson);
		}

		// add to the cart
		if (cartItemPosition != -1) {
			// removeItem returns the old entry, so its quantity moves to the replacement at the
			// same index; an entry of quantity 3 stays at 3 even though the new item was built
			// with 1.
			int quantity = getShoppingCart().removeItem(cartItemPosition).getQuantity();
			cartItem.setQuantity(quantity); // intentionally keeping the quantity
			getShoppingCart().addItem(cartItem, cartItemPosition);
		} else {
			getShoppingCart().addItem(cartItem);
		}
		checkCartChanged();

		// The field, not the local cart item, decides this: only new products report being saved
		// to the cart.
		if (this.cartItem == null) {
			AnalyticsDispatcher.trackProductAction(this, productType, "Product saved to cart", null);
		}

		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		isSaving = false;
	}

	/**
	 * Called once per photo the loader finishes; failed photos are not placed but still count
	 * toward pendingImageCount. With 3 pending and one failure, the third callback brings the
	 * count to zero with photoLoadFailed set to true.
	 */
	private void addPhotoAndRefresh(final GenericPhoto photo, final boolean success) {
		if (success) {
			placedPhotos.add(photo);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPhotoUpdated(photo, success);
			}
		});

		int remaining = --pendingImageCount;
		photoLoadFailed |= !success;

		if (remaining == 0) {
			onAllPhotosLoaded();
		}
	}

	private void applyPage(final int page) {
		// Only a two-page product moving to its second page whose type has a back-side hint asks
		// first; confirming copies the current page's layers to the back page, blocks auto-arrange
		// and saves at once, while declining just shows the back page.
		if (totalPages == 2 && page == 1 && StringUtils.isNotBlank(CartUtils.getBackSideHint(this, productType))) {
			runWhenResumed(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showMessageDialog(SuperActivityCustomize.this, CartUtils.getBackSideHint(SuperActivityCustomize.this, productType), new ConfirmDialogFragment.Listener() {
						@Override
						public void onResult(StyledDialogFragment dialogFragment, boolean isConfirmed) {
							if (isConfirmed) {
								copySpaceLayers(currentPage, page);
								blockAutoArrange = true;
							}

							if (isConfirmed) {
								saveProduct();
							} else {
								currentPage = page;
								refreshPage();
							}
						}
					});
				}
			});
		} else { // show the second page normally
			currentPage = page;
			refreshPage();
		}
	}

	/**
	 * View.isShown is true only when the layout and all its ancestors are visible.
	 */
	public boolean isTextEditorShown() {
		return textEditorLayout.isShown();
	}

	/**
	 * Counting down the latch after cancelling lets a thread waiting in onEditingStarted continue;
	 * resources are released even when no loader exists.
	 */
	public void cancelLoading() {
		if (photoLoader != null) {
			photoLoader.cancel();
			if (loadLatch != null) {
				loadLatch.countDown();
			}
		}
		releaseResources();
	}

	/**
	 * Opens the photo picker when photo sources are enabled, when adding more photos, or when the
	 * config allows sources inside customization; otherwise the activity just finishes.
	 */
	private void openPhotoPicker(boolean addMorePhotos) {
		if (!getPioConfig().isPhotosourcesDisabled() || addMorePhotos || getPioConfig().isPhotoSourcesEnabledInCustomizeProduct()) {
			Intent intent = new Intent(SuperActivityCustomize.this, ActivitySelectPhotos.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// All current extras are copied, then the coasters type is forced to 1 for the picker.
			intent.putExtras(getIntent());
			intent.putExtra("ADD_MORE_PHOTOS", addMorePhotos);
			intent.putExtra("PRODUCT_COASTERS_TYPE", 1);
			if (addMorePhotos) {
				// When adding photos the picker may select up to the design's total image layer
				// count and receives this activity's saved state, which onPostCreate later reads
				// back from INSTANCE_STATE.
				intent.putExtra("MAX_NUMBER_OF_IMAGES_OVERRIDE", customizeProduct.getTotalImageLayersCount());
				intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());

				Bundle bundle = new Bundle();
				saveState(bundle);
				intent.putExtra("INSTANCE_STATE", bundle);
			}
			startActivityForResult(intent, REQUEST_ADD_MORE);

			// Only a fresh pick replaces this screen; when adding more photos the activity stays
			// open under the picker.
			if (!addMorePhotos) {
				finish();
			}
		} else { // photo sources are disabled
			finish();
		}

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CUSTOMIZE_BACKGROUND:
				// Auto-arrange is blocked even when the background picker was cancelled.
				blockAutoArrange = true;

				if (resultCode == Activity.RESULT_OK) {
					final String color = data.getStringExtra("PRODUCT_COLOR");
					final Space space = customizeProduct.getSpaces().get(currentPage);
					if (space != null) {
						space.setBackgroundColor(color);
					}
				}
				break;
			// A successful add-more result is passed on to this activity's caller and the activity
			// closes.
			case REQUEST_ADD_MORE:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK); // resend to preserve result code
					finish();
				}
				break;
		}
	}

	/**
	 * Back first closes text editing, then steps back one page, and only on the first page asks
	 * before leaving.
	 */
	@Override
	public void onBackPressed() {
		if (isTextEditorShown()) {
			customizeProductView.deselectAll();
		} else if (currentPage != 0) {
			previousPage();
		} else {
			confirmLeave();
		}
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * Cycles the focused text layer's horizontal alignment while keeping its vertical bits; for
	 * example CENTER_HORIZONTAL|TOP becomes RIGHT|TOP, and any value other than centre or right
	 * goes back to centre.
	 */
	@SuppressLint("RtlHardcoded")
	public void onClickTextAlignmentHorizontal(View view) {
		Layer focusedTextLayer = getCustomizeProductView().getFocusedTextLayer();
		if (focusedTextLayer != null) {
			EditText editText = focusedTextLayer.getEditText();
			int horizontalGravity = editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
			int verticalGravity = editText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			int newHorizontalGravity;

			// cycles center -> right -> left -> center
			if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
				focusedTextLayer.setFontHAlignment(Layer.FontHAlignment.RIGHT);
				horizontalAlignmentButton.setImageResource(R.drawable.button_text_align_right);
				newHorizontalGravity = Gravity.RIGHT;
			} else if (horizontalGravity == Gravity.RIGHT) {
				focusedTextLayer.setFontHAlignment(Layer.FontHAlignment.LEFT);
				horizontalAlignmentButton.setImageResource(R.drawable.button_text_align_left);
				newHorizontalGravity = Gravity.LEFT;
			} else {
				focusedTextLayer.setFontHAlignment(Layer.FontHAlignment.CENTER);
				horizontalAlignmentButton.setImageResource(R.drawable.button_text_align_center);
				newHorizontalGravity = Gravity.CENTER_HORIZONTAL;
			}
			editText.setGravity(newHorizontalGravity | verticalGravity);
		}
	}

	/**
	 * Same cycle for the vertical bits, keeping the horizontal ones; for example BOTTOM|LEFT
	 * becomes TOP|LEFT, and any value other than middle or bottom goes back to middle.
	 */
	public void onClickTextAlignmentVertical(View view) {
		Layer focusedTextLayer = getCustomizeProductView().getFocusedTextLayer();
		if (focusedTextLayer != null) {
			EditText editText = focusedTextLayer.getEditText();
			int horizontalGravity = editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
			int verticalGravity = editText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			int newVerticalGravity;

			// cycles middle -> bottom -> top -> middle
			if (verticalGravity == Gravity.CENTER_VERTICAL) {
				focusedTextLayer.setFontVAlignment(Layer.FontVAlignment.BOTTOM);
				verticalAlignmentButton.setImageResource(R.drawable.button_text_align_bottom);
				newVerticalGravity = Gravity.BOTTOM;
			} else if (verticalGravity == Gravity.BOTTOM) {
				focusedTextLayer.setFontVAlignment(Layer.FontVAlignment.TOP);
				verticalAlignmentButton.setImageResource(R.drawable.button_text_align_top);
				newVerticalGravity = Gravity.TOP;
			} else {
				focusedTextLayer.setFontVAlignment(Layer.FontVAlignment.MIDDLE);
				verticalAlignmentButton.setImageResource(R.drawable.button_text_align_middle);
				newVerticalGravity = Gravity.CENTER_VERTICAL;
			}
			editText.setGravity(newVerticalGravity | horizontalGravity);
		}
	}

	public void onClickTextClose(View view) {
		customizeProductView.deselectAll();
	}

	/**
	 * Font buttons carry their Font in the view tag, so the old font's button is found by
	 * comparing tags by reference and reset to the default colour before the clicked one is
	 * highlighted and applied.
	 */
	public void onClickTextFont(View view) {
		Layer focusedTextLayer = getCustomizeProductView().getFocusedTextLayer();
		if (focusedTextLayer != null) {
			Font currentFont = focusedTextLayer.getFont();

			// reset the color of the previously selected font button
			if (fontContainer != null && currentFont != null) {
				for (int i = 0; i < fontContainer.getChildCount(); i++) {
					if (currentFont == fontContainer.getChildAt(i).getTag() && fontContainer.getChildAt(i) instanceof TextView) {
						((TextView) fontContainer.getChildAt(i)).setTextColor(getResources().getColor(R.color.text_editor_font_default));
						break;
					}
				}
			}

			Font selectedFont = (Font) view.getTag();
			// A view with no Font tag only resets the previous button and leaves the layer's font
			// unchanged.
			if (selectedFont != null) {
				if (view instanceof TextView) {
					((TextView) view).setTextColor(getResources().getColor(R.color.text_editor_font_selected));
				}
				EditText editText = focusedTextLayer.getEditText();
				focusedTextLayer.setFont(selectedFont);
				FontApplier.applyFont(editText, selectedFont);
			}
		}
	}

	/**
	 * Grows the text by one pixel: the edit text's pixel size plus 1 is converted to sp, unscaled
	 * by the view's global scale and rounded into the layer's integer font size, which is then
	 * scaled back for display.
	 */
	public void onClickTextZoomIn(View view) {
		Layer focusedTextLayer = getCustomizeProductView().getFocusedTextLayer();
		if (focusedTextLayer != null) {
			EditText editText = focusedTextLayer.getEditText();
			focusedTextLayer.setFontSize(Math.round(ViewUtils.unscaleFontSize(ViewUtils.pxToSp(this, editText.getTextSize() + 1.0F),
					customizeProductView.getGlobalScale())));
			editText.setTextSize(ViewUtils.scaleFontSize(focusedTextLayer.getFontSize(), customizeProductView.getGlobalScale()));
		}
	}

	public void onClickTextZoomOut(View view) {
		Layer focusedTextLayer = getCustomizeProductView().getFocusedTextLayer();
		if (focusedTextLayer != null) {
			EditText editText = focusedTextLayer.getEditText();
			// The size is first computed one pixel smaller and only applied while it stays above
			// the unscaled value of 2, which keeps text from shrinking past that limit.
			float fontSize = ViewUtils.unscaleFontSize(ViewUtils.pxToSp(this, editText.getTextSize() - 1.0F), customizeProductView.getGlobalScale());
			if (fontSize > ViewUtils.unscaleFontSize(2.0F, customizeProductView.getGlobalScale())) {
				focusedTextLayer.setFontSize(Math.round(fontSize));
				editText.setTextSize(ViewUtils.scaleFontSize(focusedTextLayer.getFontSize(), customizeProductView.getGlobalScale()));
			}
		}
	}

	/**
	 * Adding photos keeps this activity open and passes its state to the picker.
	 */
	public void addMorePhotos() {
		openPhotoPicker(true);
	}

	/**
	 * Only soft products allow a background change; the picker receives the product id, SKU and
	 * the current page's colour, and its result arrives as REQUEST_CUSTOMIZE_BACKGROUND.
	 */
	public void openBackgroundOptions() {
		if (CartUtils.isSoftProduct(productType)) {
			Intent intent = new Intent(SuperActivityCustomize.this, ActivityOptionBackground.class);
			intent.putExtra("PRODUCT_ID", product.getId());
			intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());

			Space space = customizeProduct.getSpaces().get(currentPage);
			intent.putExtra("PRODUCT_COLOR", space.getBackgroundColor());
			startActivityForResult(intent, REQUEST_CUSTOMIZE_BACKGROUND);
		} else {
			Toast.makeText(getApplicationContext(), R.string.feature_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only when the layout grid was shown; wall calendars, the second page of flat
	 * cards and products with a single build option get a toast instead.
	 */
	public boolean openLayoutOptions() {
		if (CartUtils.isNotWallCalendar(productType)) {
			if (productType == ProductType.FLAT_CARDS && currentPage == 1) {
				Toast.makeText(getApplicationContext(), R.string.cannot_change_back_page_layout, Toast.LENGTH_SHORT).show();
			} else if (buildOptions.size() > 1) {
				showLayoutOptions();
				return true;
			} else {
				Toast.makeText(getApplicationContext(), R.string.single_layout_information, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.feature_not_available, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Shows provided product options at "Grid" look
	 */
	public void showLayoutOptions() {
		// A new adapter is set on each call, while the click listener is attached only once; a
		// click applies the chosen option with markDirty set.
		GridView gridView = (GridView) findViewById(R.id.gridview_product_options);
		gridView.setAdapter(createAdapter(buildOptions));
		if (gridView.getOnItemClickListener() == null) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ProductBuildOption buildOption = (ProductBuildOption) parent.getItemAtPosition(position);
					selectBuildOption(buildOption, true);
				}
			});
		}
		ViewUtils.setVisible(true, productOptionsView);
	}

	public void selectBuildOption(ProductBuildOption buildOption, boolean markDirty) {
		applyBuildOption(buildOption, markDirty);
	}

	/**
	 * Skips non-editable pages but stops at the last page either way; with 4 pages, page 1 locked
	 * and page 2 editable, moving on from page 0 lands on 2. From the last page newPage equals
	 * totalPages, which navigateToPage ignores.
	 */
	public void nextPage() {
		int newPage = currentPage;

		while (++newPage < totalPages - 1) {
			if (customizeProduct.getSpaces().get(newPage).isEditable()) { // skip non-editable pages
				break;
			}
		}

		navigateToPage(newPage);
	}

	/**
	 * Page 0 is always reachable whether or not it is editable; from page 0 the result is -1,
	 * which navigateToPage ignores.
	 */
	public void previousPage() {
		int newPage = currentPage;

		while (--newPage > 0) {
			if (customizeProduct.getSpaces().get(newPage).isEditable()) { // skip non-editable pages
				break;
			}
		}

		navigateToPage(newPage);
	}

	/**
	 * Ignores out-of-range pages and the current page; otherwise clears selection and unblocks
	 * auto-arrange before switching.
	 */
	public void navigateToPage(final int page) {
		if (page < 0 || page >= totalPages || page == currentPage) {
			return; // nothing to change
		}
		customizeProductView.deselectAll();
		customizeProductView.clearSelectedLayer();
		blockAutoArrange = false;

		// Leaving the first page renders it into the preview image first, and the switch happens
		// whether or not rendering succeeded.
		if (currentPage == 0) { // the first page is rendered into a preview before leaving it
			renderPreview(new ResultCallback2() {
				@Override
				public void onComplete(boolean success) {
					releaseResources(); // release resources before loading the other
					applyPage(page);
				}
			});
		} else {
			releaseResources();
			applyPage(page);
		}
	}

	/**
	 * Fills every image layer of the current page with the placed photos in random order.
	 */
	public void autoArrangePhotos() {
		// Clears the page's layers before refilling them.
		customizeProductView.resetLayers();

		if (!placedPhotos.isEmpty()) {
			showProgress();

			// One count per image layer; the background waiter allows 2 seconds per layer with at
			// least 10, so 3 layers wait up to 10 seconds and 8 layers up to 16, then calls
			// onAutoArrangeCompleted on the UI thread.
			final CountDownLatch latch = new CountDownLatch(customizeProductView.getSpace().getImageLayersCount());
			ViewUtils.runInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						int timeoutSeconds = Math.max(customizeProductView.getSpace().getImageLayersCount() * 2, 10);
						latch.await(timeoutSeconds, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					hideProgress();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onAutoArrangeCompleted();
						}
					});
				}
			});

			ResultCallback2 callback = new ResultCallback2() {
				@Override
				public void onComplete(boolean success) {
					hideProgress();
					if (success) {
						customizeProductView.postInvalidate();
					}
					latch.countDown();
				}
			};

			// The index list has one entry per image layer, so the i-th image layer gets the photo
			// at the i-th picked index.
			List<Integer> photoIndices = pickRandomPhotoIndices();
			int i = 0;
			for (Layer layer : customizeProductView.getSpace().getLayers(Layer.LayerType.IMAGE)) {
				showProgress();
				layer.populateLayerWithImage(this, placedPhotos.get(photoIndices.get(i)), customizeProductView.getGlobalScale(), callback);
				i++;
			}
			return;
		}
		onAutoArrangeCompleted();
	}

	/**
	 * Checks that every page is filled before saving; otherwise offers to populate the layout.
	 */
	public void saveDesign() {
		// Saving needs every page to be full; on a multi-page product the first non-full page
		// opens a dialog offering to fill all layers automatically, which saves when done, or to
		// go to that page and fill it by hand.
		if (isSaving) {
			return;
		}
		isSaving = true;

		if (getTotalPages() != 1) {
			for (int i = 0; i < customizeProduct.getSpaces().size(); i++) {
				if (!customizeProduct.getSpaces().get(i).isFull()) {
					final int page = i;
					DialogUtils.showAutoPopulateDialog(this, new AutoPopulateDialog.Listener() {
						@Override
						public void onAutoPopulate() {
							autoPopulateLayers();
							trackEvent("Populate Layout Auto");
						}

						@Override
						public void onManualSelect() {
							navigateToPage(page);
							trackEvent("Populate Layout Manual");
						}

						@Override
						public void onDialogClosed() {
						}
					});
					isSaving = false;
					return;
				}
			}
		} else if (!customizeProduct.getSpaces().get(0).isFull()) {
			DialogUtils.showErrorDialog(this, getString(R.string.complete_design));
			isSaving = false;
			return;
		}
		saveProduct();
	}

	/**
	 * Renders a preview of final look of product design.
	 *
	 * @param callback callback to be invoked after rendering is finished
	 */
	public void renderPreview(final ResultCallback2 callback) {
		// Draws the view without the selection and without resolution warnings into high-quality
		// drawing caches on the UI thread, then restores both before saving the image in the
		// background.
		showProgress();

		Layer selectedLayer = customizeProductView.getSelectedLayer();
		customizeProductView.clearSelectedLayer();

		// render image instead of view
		customizeProductView.setDrawResolutionWarnings(false); // disable drawing resolution warnings
		customizeProductView.invalidate();
		customizeProductView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		customizeProductView.buildDrawingCache();
		if (customizeProductView.getParent() instanceof FrameLayout) {
			FrameLayout parent = (FrameLayout) customizeProductView.getParent();
			parent.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			parent.buildDrawingCache();
		}

		customizeProductView.setDrawResolutionWarnings(true);
		customizeProductView.setSelectedLayer(selectedLayer);

		ViewUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// The parent's cache is used when the parent is a FrameLayout, otherwise the
					// view's own cache.
					Bitmap drawingCache = customizeProductView.getParent() instanceof FrameLayout
							? ((FrameLayout) customizeProductView.getParent()).getDrawingCache()
							: customizeProductView.getDrawingCache();

					// Clearing the URL first means a failed save leaves it null, and the callback
					// then reports failure because it tests for a non-null URL.
					productPreviewImageUrl = null;
					productPreviewImageUrl = FileUtils.saveCartIcon(SuperActivityCustomize.this, drawingCache);
				} catch (IOException e) {
					e.printStackTrace();
					runWhenResumed(new Runnable() {
						@Override
						public void run() {
							DialogUtils.showErrorDialog(SuperActivityCustomize.this, getString(R.string.complete_design));
						}
					});
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							if (callback != null) {
								callback.onComplete(productPreviewImageUrl != null);
							}
						}
					});
				}
			}
		});
	}

	public void setTitleBarVisible(boolean visible) {
		ViewUtils.setVisible(visible, titleBar);
	}

	/**
	 * True whenever a later page exists; for flat cards the next page must also be editable.
	 */
	public boolean hasNextEditablePage() {
		boolean retValue = currentPage < totalPages - 1;
		if (retValue && productType == ProductType.FLAT_CARDS) {
			retValue = customizeProduct.getSpaces().get(currentPage + 1).isEditable();
		}
		return retValue;
	}

	@Override
	public void onColorChanged(int color) {
		Layer focusedTextLayer = getCustomizeProductView().getFocusedTextLayer();
		if (focusedTextLayer != null) {
			focusedTextLayer.getEditText().setTextColor(color);
			// drop the alpha channel
			focusedTextLayer.setColor(String.format("#%s", Integer.toHexString(color).substring(2)));
		}
	}

	/**
	 * Callback that is invoked to perform the actual application of provided build option
	 * to current space.
	 *
	 * @param markDirty specifies whether the auto arrange block should be reset
	 */
	public void applyBuildOption(ProductBuildOption buildOption, boolean markDirty) {
		// Pillows and bags swap only the current page's space for the one built from the option;
		// other products replace the whole design, rebuild the page list and return to the first
		// page.
		if (CartUtils.isPillowOrBag(productType)) {
			CustomizeProduct product = new CustomizeProduct(buildOption);

			Space space = product.getSpaces().get(currentPage);
			customizeProduct.getSpaces().set(currentPage, space);
		} else {
			customizeProduct = new CustomizeProduct(buildOption);
			totalPages = customizeProduct.getSpaces().size();

			initSpacesSpinner();

			// For a new product the intent gets a build option name per page, by default the first
			// option's name repeated, so 3 pages give [name, name, name]; a list already in the
			// intent is put back unchanged.
			if (cartItem == null) {
				ArrayList<String> buildOptionNames = getIntent().getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES");
				if (buildOptionNames == null) {
					String buildOptionName = buildOptions.get(0).getName();
					buildOptionNames = new ArrayList<String>(totalPages);
					for (int i = 0; i < totalPages; ++i) {
						buildOptionNames.add(buildOptionName);
					}
				}
				getIntent().putExtra("PRODUCT_BUILD_OPTION_NAMES", buildOptionNames);
			}
			currentPage = 0; // always switch to the 1st page
		}

		ViewUtils.setVisible(false, productOptionsView);
		// markDirty is passed as resetAutoArrange, which clears blockAutoArrange so the new layout can
		// be auto-arranged.
		setCustomizeProductAndRefresh(customizeProduct, markDirty);
	}

	/**
	 * Sets both alignment icons from the layer, leaving an icon as it is when that alignment is
	 * null, then highlights the layer's font button and scrolls it into view.
	 */
	public void updateAlignmentButtons(Layer layer) {
		if (layer.getFontHAlignment() != null) {
			switch (layer.getFontHAlignment()) {
			case RIGHT:
				horizontalAlignmentButton.setImageResource(R.drawable.button_text_align_right);
				break;
			case LEFT:
				horizontalAlignmentButton.setImageResource(R.drawable.button_text_align_left);
				break;
			default:
				horizontalAlignmentButton.setImageResource(R.drawable.button_text_align_center);
				break;
			}
		}

		if (layer.getFontVAlignment() != null) {
			switch (layer.getFontVAlignment()) {
			case TOP:
				verticalAlignmentButton.setImageResource(R.drawable.button_text_align_top);
				break;
			case BOTTOM:
				verticalAlignmentButton.setImageResource(R.drawable.button_text_align_bottom);
				break;
			default:
				verticalAlignmentButton.setImageResource(R.drawable.button_text_align_middle);
				break;
			}
		}

		// update font colors
		if (fontContainer != null && layer.getFont() != null) {
			HorizontalScrollView scrollView = fontContainer.getParent() instanceof HorizontalScrollView ? (HorizontalScrollView) fontContainer.getParent() : null;

			for (int i = 0; i < fontContainer.getChildCount(); ++i) {
				if (fontContainer.getChildAt(i) instanceof TextView) {
					final TextView child = (TextView) fontContainer.getChildAt(i);

					if (layer.getFont() == child.getTag()) {
						child.setTextColor(getResources().getColor(R.color.text_editor_font_selected));
						if (scrollView != null) {
							final HorizontalScrollView finalScrollView = scrollView;
							// Scrolling is posted so the button's left position is read after
							// layout.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									finalScrollView.smoothScrollTo(child.getLeft(), 0);
								}
							});
						}
					} else {
						((TextView) fontContainer.getChildAt(i)).setTextColor(getResources().getColor(R.color.text_editor_font_default));
					}
				}
			}
		}
	}

	/**
	 * Fills the font container with one button per available font.
	 */
	public void populateFontButtons() {
		// Needs both the text editor layout and the font container; the buttons are rebuilt from
		// Font.values(), not from the listed font assets.
		if (textEditorLayout == null || fontContainer == null) {
			return;
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickTextFont(v);
			}
		};

		fontContainer.removeAllViews();

		// The width is divided before multiplying: a 1080 pixel screen gives 120 * 2 = 240 pixels
		// per button.
		int buttonWidth = ViewUtils.getScreenWidth(this) / 9 * 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		for (Font font : Font.values()) {
			TextView fontButton = (TextView) layoutInflater.inflate(R.layout.item_text_editor_font, fontContainer, false);
			fontButton.setLayoutParams(params);
			fontButton.setOnClickListener(onClickListener);
			FontApplier.applyFont(fontButton, font);
			fontButton.setText(font.getDisplayName());
			// The Font in the tag is what onClickTextFont and updateAlignmentButtons compare
			// against.
			fontButton.setTag(font);

			fontContainer.addView(fontButton);
		}
	}

	/**
	 * The balloon stays hidden once it has finished or when the configured visibility time is 0;
	 * with autoHide it animates in and is marked started, otherwise it simply shows again if it
	 * was started before.
	 */
	public void showTooltipBalloon(boolean autoHide) {
		if (tooltipBalloon != null) {
			final int doubleTapBalloonVisibilityTime = getPioConfig().getDoubleTapBalloonVisibilityTime();

			if (tooltipBalloonFinished || doubleTapBalloonVisibilityTime == 0) {
				tooltipBalloon.setVisibility(View.GONE);
			} else {

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tooltipBalloon.getLayoutParams();
				// The balloon sits at 35 percent of the screen height, for example a 672 pixel top
				// margin on a 1920 pixel screen.
				params.topMargin = (int) ((float) ViewUtils.getScreenHeight(this) * 0.35);

				if (autoHide) {
					ViewUtils.showAnimated(this, tooltipBalloon);
					tooltipBalloonStarted = true;
				} else {
					ViewUtils.setVisible(tooltipBalloonStarted, tooltipBalloon);
				}

				// do auto-hide feature
				if (doubleTapBalloonVisibilityTime > 0 && tooltipBalloonStarted) {
					if (tooltipHideTask != null) {
						tooltipBalloon.removeCallbacks(tooltipHideTask);
					}
					tooltipHideTask = new Runnable() {
						@Override
						public void run() {
							synchronized (tooltipBalloon) {
								ViewUtils.hideAnimated(SuperActivityCustomize.this, tooltipBalloon);
								tooltipBalloonFinished = true;
								tooltipHideTask = null;
							}
						}
					};
					// The configured time is in seconds, so a value of 5 posts the hide task 5000
					// milliseconds later.
					tooltipBalloon.postDelayed(tooltipHideTask, doubleTapBalloonVisibilityTime * 1000);
				}
			}
		}
	}

	/**
	 * The content view must be set before any findViewById, and setupListeners needs
	 * customizeProductView; the edited cart item is taken from clone() of the cart entry so the
	 * cart is only changed by saveProduct.
	 */
	@Override
	@SuppressLint({"HandlerLeak", "UseSparseArrays"})
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResourceId());
		StatusBarUtils.setup(this);

		titleBar = findViewById(R.id.layout_titlebar);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		pageTitleSpinner = (Spinner) findViewById(R.id.spinner_product_page_titles);
		productOptionsView = findViewById(R.id.layout_product_options);
		tooltipBalloon = (RelativeLayout) findViewById(R.id.layout_tooltip_balloon);

		this.customizeViewContainer = findViewById(R.id.customize_product_view_container);
		this.customizeProductView = (CustomizeProductView) findViewById(R.id.customize_product_view);
		setupListeners();

		this.textEditorLayout = findViewById(R.id.layout_text_editor);
		this.horizontalAlignmentButton = (ImageView) findViewById(R.id.button_text_alignment_horizontal);
		this.verticalAlignmentButton = (ImageView) findViewById(R.id.button_text_alignment_vertical);
		this.fontContainer = (LinearLayout) textEditorLayout.findViewById(R.id.container_fonts);

		if (hasFontAssets()) {
			this.populateFontButtons();
		}

		this.colorPicker = (ColorPickerStripe) textEditorLayout.findViewById(R.id.color_picker);
		ColorPreviewView colorPreview = (ColorPreviewView) findViewById(R.id.color_preview);
		colorPicker.setColorPreviewView(colorPreview);
		colorPicker.setOnColorChangedListener(this);

		this.chosenPhotos = new ArrayList<GenericPhoto>();
		this.placedPhotos = new ArrayList<GenericPhoto>();
		this.currentPage = 0; // on Activity creation we always select the first page

		// Every photo the loader finishes, failed or not, goes through addPhotoAndRefresh.
		this.photoLoader = new PhotoLoader(this, getPioConfig().getPhotoSources());
		this.photoLoader.setCallback(new PhotoDownloadCallback(this, this) {
			@Override
			public void onPhotoLoaded(GenericPhoto photo, boolean success) {
				addPhotoAndRefresh(photo, success);
			}

			@Override
			public void onProgress(GenericPhoto photo, int count) {
			}
		});

		cartItemPosition = getIntent().getIntExtra("CART_ITEM_POSITION", -1);
		cartItem = cartItemPosition == -1 ? null : (CartItem) getShoppingCart().getItems().get(cartItemPosition).clone();
	}

	/**
	 * Without a system bundle, state handed over in the INSTANCE_STATE extra is used; the extra is
	 * removed so it is applied only once.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState == null) { // state handed over through the intent
			savedInstanceState = getIntent().getBundleExtra("INSTANCE_STATE");
			getIntent().removeExtra("INSTANCE_STATE");
		}

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	/**
	 * Fills the bundle before calling the superclass, so the state is part of the bundle the
	 * superclass saves.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		restoreState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Deselection and cancelling the batch happen before the superclass pause; a cancelled batch
	 * finishes the activity through onCancel.
	 */
	@Override
	public void onPause() {
		getCustomizeProductView().deselectAll();
		ViewUtils.cancelTask(dataFetchCallback);
		super.onPause();
	}

	/**
	 * Each resume rebuilds chosenPhotos and fetches data again; in edit mode with no selection
	 * bundle, the bundle is rebuilt from the cart item's parallel name and JSON lists, skipping
	 * entries whose JSON fails to parse.
	 */
	@Override
	public void onResume() {
		super.onResume();

		showTooltipBalloon(false);

		Bundle selectedImagesBundle = ViewUtils.getSelectedPhotos(this);

		// rebuild the selected photos bundle from the cart item
		if (selectedImagesBundle == null && cartItem != null) {
			selectedImagesBundle = new Bundle();

			for (int i = 0; i < cartItem.getSelectedPhotosNames().size(); i++) {
				try {
					JSONObject jsonObject = new JSONObject(cartItem.getSelectedPhotosJson().get(i));
					selectedImagesBundle.putParcelable(cartItem.getSelectedPhotosNames().get(i), new GenericPhoto(jsonObject));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			ViewUtils.setSelectedPhotos(this, selectedImagesBundle);
		}

		chosenPhotos.clear();
		if (selectedImagesBundle != null) {
			for (String id : selectedImagesBundle.keySet()) {
				chosenPhotos.add(((GenericPhoto) selectedImagesBundle.getParcelable(id)));
			}
		}

		// Ascending by photo index, so indices 3, 1, 2 become 1, 2, 3.
		Collections.sort(chosenPhotos, new Comparator<GenericPhoto>() {
			@Override
			public int compare(GenericPhoto genericPhoto, GenericPhoto genericPhoto2) {
				return genericPhoto.getIndexOfPhoto() - genericPhoto2.getIndexOfPhoto();
			}
		});

		fetchData();
	}

	/**
	 * Removes a pending hide task so it does not run after the activity stops; it locks the same
	 * balloon monitor as the task.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (tooltipBalloon != null && tooltipHideTask != null) {
			synchronized (tooltipBalloon) {
				tooltipBalloon.removeCallbacks(tooltipHideTask);
			}
		}
	}

	/**
	 * Cancelling loading before the superclass destroy also releases any thread waiting on the
	 * latch.
	 */
	@Override
	public void onDestroy() {
		cancelLoading();
		super.onDestroy();
	}

	/**
	 * Storing the new intent makes later getIntent calls, such as those in fetchData on the next
	 * resume, read the new extras.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Preserves all needed information in provided bundle. Bitmaps of the
	 * customized product are stripped before it is stored.
	 *
	 * @param outState a passed object which acts as a simple map
	 */
	public void saveState(Bundle outState) {
		// Keys must match restoreState; bitmaps are stripped so the design is put into the bundle
		// without them.
		outState.putInt("CURRENT_PAGE", currentPage);
		outState.putInt("TOTAL_PAGES", totalPages);

		if (customizeProduct != null) {
			customizeProduct.stripBitmaps();
		}

		outState.putParcelable("CUSTOMIZE_PRODUCT", customizeProduct);
		outState.putParcelable("PRODUCT", product);
		outState.putString("PRODUCT_PREVIEW_IMAGE_URL", productPreviewImageUrl);
		outState.putParcelable("PRODUCT_VARIANT", productVariant);
		outState.putBoolean("IS_PRODUCT_DATA_INITIALIZED", productDataInitialized);
		outState.putBoolean("IS_SPINNER_PRODUCT_PAGE_TITLES_VISIBLE", getPageTitleSpinner().isShown());

		outState.putBoolean("IS_TOOLTIP_BALLOON_STARTED", tooltipBalloonStarted);
		outState.putBoolean("IS_TOOLTIP_BALLOON_FINISHED", tooltipBalloonFinished);
		outState.putBoolean("IS_TOOLTIP_BALLOON_FINISHED", tooltipBalloonFinished);
		outState.putBoolean("IS_BLOCK_AUTO_ARRANGE", blockAutoArrange);
	}

	/**
	 * Restores customize product view state from the passed object.
	 *
	 * @param inState a passed object which acts as a simple map
	 */
	public void restoreState(Bundle inState) {
		// productType is derived from the product's ID when the bundle holds a product.
		currentPage = inState.getInt("CURRENT_PAGE");
		// The page counters come first, and a missing key yields 0 through Bundle.getInt.
		totalPages = inState.getInt("TOTAL_PAGES");
		customizeProduct = inState.getParcelable("CUSTOMIZE_PRODUCT");
		product = inState.getParcelable("PRODUCT");
		if (product != null) {
			productType = CartUtils.getProductType(getPioConfig(), product.getId());
		}
		productPreviewImageUrl = inState.getString("PRODUCT_PREVIEW_IMAGE_URL");
		productVariant = inState.getParcelable("PRODUCT_VARIANT");
		productDataInitialized = inState.getBoolean("IS_PRODUCT_DATA_INITIALIZED");

		// The page spinner gets back the visibility it had when the state was saved.
		ViewUtils.setVisible(inState.getBoolean("IS_SPINNER_PRODUCT_PAGE_TITLES_VISIBLE"), getPageTitleSpinner());

		tooltipBalloonStarted = inState.getBoolean("IS_TOOLTIP_BALLOON_STARTED");
		tooltipBalloonFinished = inState.getBoolean("IS_TOOLTIP_BALLOON_FINISHED");
		blockAutoArrange = inState.getBoolean("IS_BLOCK_AUTO_ARRANGE");
	}
}
