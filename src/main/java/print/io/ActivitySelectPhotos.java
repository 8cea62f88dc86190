/*
 * Lets the user pick photos for a product from configured photo sources, keeps that selection
 * across pauses, and sends it on to the next customization screen. onCreate builds up to six
 * source buttons and a holder through which each source's navigator reads and changes
 * selectedPhotos. onResume rebuilds the selection from saved state, then loadProductData fetches
 * product, variant and build options in one batch, or reuses cart or earlier data. loadProduct
 * then sets productType, customizeProduct and maxPhotos, and opens the pending default source.
 * Several methods share the navigator fields, so a source must be selected through
 * selectPhotoSource before they act on it.
 */
package print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.piopublic.Dimension;
import print.io.piopublic.PhotoData;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.view.TextViewFontLight;
import print.io.view.TextViewNoOverlap;

/**
 * Activity responsible for photo selection.
 */
@SuppressLint("NewApi")
public class ActivitySelectPhotos extends ActivitySideMenu {

    /**
     * Shared logger for the error and info messages written while loading product data.
     */
    public static final Logger logger = new Logger(ActivitySelectPhotos.class);

    /**
     * Container used to display previews for supported photosources.
     */
    public RelativeLayout previewContainer;

    /**
     * A view that displays when all the views in preview are empty.
     */
    public TextView emptyView;

    /**
     * View to set number of pictures.
     */
    public TextViewFontLight picCountView;

    /**
     * Used by onClickSelectAllButton onClick.
     */
    public TextView selectAllButton;

    /**
     * Photos that have already been chosen to be added to the product.
     */
    public List<GenericPhoto> selectedPhotos;

    /**
     * Photos that are available by default.
     */
    public List<GenericPhoto> defaultPhotos;

    /**
     * Contains all the views for accessable photo sources.
     */
    public AbstractMap<Integer, View> photoSourceViews;

    /**
     * Currently selected view.
     */
    public View selectedView;

    /**
     * Batch task.
     */
    public ApiBatch batchTask;

    /**
     * Product.
     */
    public Product product;

    /**
     * Product type description.
     */
    public ProductType productType;

    /**
     * Selected product variant.
     */
    public ProductVariant productVariant;

    /**
     * Build options.
     */
    public List<ProductBuildOption> buildOptions;

    /**
     * Cart item.
     */
    public CartItem cartItem;

    /**
     * Supporting object for Customize Product screen.
     */
    public CustomizeProduct customizeProduct;

    /**
     * Whether data has been fetched by batch HTTP API call.
     */
    public boolean dataFetched;

    /**
     * Max number of photos.
     */
    public int maxPhotos;

    /**
     * Selected photo source.
     */
    public PhotoSource currentPhotoSource;

    /**
     * Photo source previously clicked that needs to be authorized before opening.
     */
    public PhotoSource pendingAuthSource;

    /**
     * Default photo source, selected once the product data is loaded.
     */
    public PhotoSource pendingDefaultPhotoSource;

    /**
     * Photo source navigator.
     */
    public PhotoSourceNavigator<?> photoSourceNavigator;

    /**
     * Photo source navigator holder.
     */
    public PhotoSourceNavigatorHolder navigatorHolder;

    @Override
    public String getScreenName() {
        return "Select Photos";
    }

    /**
     * Builds a bundle of photos keyed by image URL.
     *
     * @param photos Photos.
     * @return Bundle.
     */
    private Bundle buildPhotoBundle(final List<GenericPhoto> photos) {
        // Photos are keyed by image URL, so two photos with the same URL collapse into one entry
        // and the later one wins; onResume reads this bundle back through
        // ViewUtils.getSelectedPhotos.
        final Bundle bundle = new Bundle();
        for (GenericPhoto photo : photos) {
            bundle.putParcelable(photo.getImageUrl(), photo);
        }
        return bundle;
    }

    /**
     * Updates the photo counter text.
     */
    private void updatePhotoCount() {
        // Does nothing until loadProduct has set productType, which also means maxPhotos has been
        // computed for the current product.
        if (productType != null) {
            // Default photo count
            String str = getResources().getQuantityString(R.plurals.Images, maxPhotos, selectedPhotos.size() + "/" + maxPhotos);

            // For these types the limit is not shown; with 3 selected, both the plural choice and
            // the argument are 3.
            if (productType == ProductType.METAL_MAGNETS || productType == ProductType.PRINTS || productType == ProductType.PROFESSIONAL_PRINTS) {
                // These types show only the selected count
                str = getResources().getQuantityString(R.plurals.Images, selectedPhotos.size(), selectedPhotos.size());
            }

            picCountView.setText(str);
        }
    }

    /**
     * Binds a photo source view with a photo source.
     *
     * @param photoSourceView Photo source view.
     * @param photoSource     Photo source.
     */
    private void bindPhotoSourceView(final View photoSourceView, final PhotoSource photoSource) {
        final ImageView icon = (ImageView) photoSourceView.findViewById(R.id.imageview_photo_icon);
        final TextViewNoOverlap text = (TextViewNoOverlap) photoSourceView.findViewById(R.id.textview_photo_text);

        // Zero width with weight 1 makes every source button take an equal share of its row,
        // whatever its label length.
        photoSourceView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        icon.setImageDrawable(photoSource.getSelectImagesIcon(this));
        text.setText(photoSource.getName(this));
        text.applyFittingSize();

        // The source is stored in the tag so the shared click handler can recover it from the
        // clicked view rather than from the captured parameter.
        photoSourceView.setTag(photoSource);
        photoSourceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final PhotoSource photoSource = (PhotoSource) v.getTag();
                selectPhotoSource(photoSource);
                trackEvent("Photosource:" + photoSource.getName(ActivitySelectPhotos.this));
            }
        });
    }

    /**
     * Sets selected photo source view.
     *
     * @param selectedView Selected photo source view.
     */
    private void setSelectedView(final View selectedView) {
        // The previous button is reset to unselected and clickable before the new one is
        // highlighted.
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
            this.selectedView.setEnabled(true);
        }
        this.selectedView = selectedView;
        this.selectedView.setSelected(true);
        // The selected button is disabled so tapping the source that is already open does not
        // reload it.
        this.selectedView.setEnabled(false);
    }

    /**
     * Sets scrollview invisible, cancels all API calls and enables photo source connection to display its content.
     *
     * @param photoSource Photo source to select.
     */
    private void selectPhotoSource(final PhotoSource photoSource) {
        // Cleared first so a source that was waiting for authorization is forgotten once another
        // selection starts; a null argument, as from onActivityResult with nothing pending, only
        // does this.
        pendingAuthSource = null;

        if (photoSource == null) {
            return;
        }

        setScrollVisible(false);
        setEmptyVisible(false);

        // Abort current load
        if (photoSourceNavigator != null) {
            // Stops the old navigator's loading before a new navigator replaces it or a login
            // screen opens.
            photoSourceNavigator.abortCurrentLoad();
        }

        // Authorized sources open at once; others are remembered in pendingAuthSource and sent
        // through login, so either the callback below or onActivityResult can finish the
        // selection.
        if (photoSource.isAuthorized(this)) {
            // Go ahead
            currentPhotoSource = photoSource;
            // Each selection creates a fresh navigator bound to the shared holder, so selection
            // state lives in this activity, not in the navigator.
            photoSourceNavigator = photoSource.createPhotoSourceNavigator(navigatorHolder);

            selectAllButton.setVisibility(View.GONE);

            // The map only holds views for the first six configured sources, keyed by service ID.
            setSelectedView(photoSourceViews.get(photoSource.getServiceId()));

            // Old preview content is removed before the new navigator fills the container.
            previewContainer.removeAllViews();
            photoSourceNavigator.showPreview(previewContainer);
        } else {
            // Lets remember that
            pendingAuthSource = photoSource;

            // Display auth
            photoSource.login(this, new PhotoSource.AuthorizationCompleteCallback() {

                @Override
                public void call(final boolean cancelled, final boolean success, final String error) {

                    // The login result may arrive while the activity is paused, so the view
                    // updates wait until it is resumed.
                    runWhenResumed(new Runnable() {
                        @Override
                        public void run() {
                            // cancelled refreshes only the empty state of the current navigator.
                            // It does not switch sources.
                            if (cancelled) {
                                if (photoSourceNavigator != null) {
                                    setEmptyVisible(!photoSourceNavigator.hasPrintableMedia());
                                }
                            } else {
                                if (success) {

                                    currentPhotoSource = photoSource;
                                    photoSourceNavigator = photoSource.createPhotoSourceNavigator(navigatorHolder);

                                    selectAllButton.setVisibility(View.GONE);

                                    setSelectedView(photoSourceViews.get(photoSource.getServiceId()));

                                    previewContainer.removeAllViews();
                                    photoSourceNavigator.showPreview(previewContainer);

                                } else {

                                    // On failure the previous navigator, if any, stays current;
                                    // only its empty state is refreshed before the error dialog.
                                    if (photoSourceNavigator != null) {
                                        setEmptyVisible(!photoSourceNavigator.hasPrintableMedia());
                                    }

                                    DialogUtils.showConfirmDialog(ActivitySelectPhotos.this, getString(R.string.failed_to_login_to_photo_source, photoSource.getName(ActivitySelectPhotos.this)));

                                }

                            }
                        }
                    });
                }
            });
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before any source is bound, because bindPhotoSourceView and the
        // holder use selectAllButton, previewContainer and emptyView.
        setContentView(R.layout.activity_select_photos);

        // Get views
        previewContainer = (RelativeLayout) findViewById(R.id.photosource_preview);
        emptyView = (TextView) findViewById(R.id.textview_empty);
        picCountView = (TextViewFontLight) findViewById(R.id.textview_pic_num);
        selectAllButton = (TextView) findViewById(R.id.textview_select_all_button);

        // Show the photo source list
        setScrollVisible(true);

        // Init variables
        photoSourceViews = new LinkedHashMap<Integer, View>();

        // Try initialize photo sources
        final List<PhotoSource> photoSources = getPioConfig().getPhotoSources();

        // With no configured sources, no buttons are built and pendingDefaultPhotoSource stays
        // null, so no source opens automatically.
        if (ViewUtils.isNotEmpty(photoSources)) {
            final LinearLayout layout1 = (LinearLayout) findViewById(R.id.dummy_1);
            final LinearLayout layout2 = (LinearLayout) findViewById(R.id.dummy_2);

            // Cleanup
            layout1.removeAllViews();
            // Both rows are emptied so the buttons added below are the only children.
            layout2.removeAllViews();

            // Calculate rows size
            int layout1size = Math.min(photoSources.size(), 6);
            final int layout2size;

            // One or two sources, or three, fit in the first row, so the second row is hidden.
            if (layout1size < 4) {
                layout2.setVisibility(View.GONE);
            }

            // Splits at most six sources over two rows: 4 gives 2+2, 5 gives 3+2, and 6 or more
            // gives 3+3, so sources past the sixth get no button.
            switch (layout1size) {
                case 1:
                case 2:
                case 3:
                    layout1size = layout1size;
                    layout2size = 0;
                    break;
                case 4:
                    layout1size = 2;
                    layout2size = 2;
                    break;
                case 5:
                    layout1size = 3;
                    layout2size = 2;
                    break;
                default:
                    layout1size = 3;
                    layout2size = 3;
                    break;
            }

            // Row 1
            for (int i = 0; i < layout1size; i++) {
                // The inflated view is not attached here, because bindPhotoSourceView replaces its
                // layout params before addView.
                final View view = layoutInflater.inflate(print.io.R.layout.item_photosource_name_and_icon, layout1, false);

                // Bind
                bindPhotoSourceView(view, photoSources.get(i));

                // Add to whole collection
                layout1.addView(view);

                // Save this view
                photoSourceViews.put(photoSources.get(i).getServiceId(), view);
            }

            // Row 2
            for (int i = 0; i < layout2size; i++) {
                // Second-row buttons continue from where the first row stopped; with five sources,
                // layout1size is 3 and this loop binds sources 3 and 4.
                final View view = layoutInflater.inflate(print.io.R.layout.item_photosource_name_and_icon, layout2, false);

                // Bind
                bindPhotoSourceView(view, photoSources.get(layout1size + i));

                // Add to whole collection
                layout2.addView(view);

                // Save this view
                photoSourceViews.put(photoSources.get(layout1size + i).getServiceId(), view);
            }

            // Default photo source
            final PhotoSource defaultPhotoSource = getPioConfig().getDefaultPhotoSource();

            // Selected once the product data is loaded
            pendingDefaultPhotoSource = defaultPhotoSource;
        }

        // Update simple photos
        defaultPhotos = new ArrayList<GenericPhoto>();

        // Empty URIs are skipped, and each photo's index is the list size at insertion, so the
        // kept photos are numbered 0, 1, 2 in order.
        if (ViewUtils.isNotEmpty(getPioConfig().getImageUris())) {
            for (final String uri : getPioConfig().getImageUris()) {
                if (StringUtils.isNotEmpty(uri)) {
                    // Has direct photo url to simple photo list
                    defaultPhotos.add(new GenericPhoto(uri, uri, 0, 0, true, 160, defaultPhotos.size()));
                }
            }
        }

        // Init holder
        navigatorHolder = new PhotoSourceNavigatorHolder() {

            /**
             * Minimum dimension required for printing.
             */
            private Dimension minDimension;

            // The holder is the navigator's only path back into this activity: it reads and
            // changes selectedPhotos, updates the counter and toggles the select-all button.
            @Override
            public FragmentActivity getActivity() {
                return ActivitySelectPhotos.this;
            }

            @Override
            public List<PhotoData> getSelectedPhotos() {
                // Returns a new list so the navigator cannot change the activity's selection
                // except through onPhotoSelected and onPhotoUnselected.
                return new ArrayList<PhotoData>(ActivitySelectPhotos.this.selectedPhotos);
            }

            @Override
            public boolean isMaxPhotosSelected() {
                // Fixed-count products are full at exactly maxPhotos; all others are capped at 500
                // photos.
                if (isFixedPhotoCount()) {
                    return ActivitySelectPhotos.this.selectedPhotos.size() == maxPhotos;
                } else {
                    return ActivitySelectPhotos.this.selectedPhotos.size() == 500;
                }
            }

            @Override
            public int onPhotoSelected(final PhotoData photo) {
                // The new photo's index is the list size before adding, so indices stay 0..n-1;
                // the source is currentPhotoSource, which must already be set by
                // selectPhotoSource.
                if (isMaxPhotosSelected() == false) {
                    final int photoSelectionIndex = ActivitySelectPhotos.this.selectedPhotos.size();

                    final int serviceId = currentPhotoSource.getServiceId();

                    ActivitySelectPhotos.this.selectedPhotos.add(new GenericPhoto(photo, serviceId, photoSelectionIndex));

                    updatePhotoCount();

                    return photoSelectionIndex;
                } else {
                    Toast.makeText(ActivitySelectPhotos.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
                    // Returning -1 tells the navigator the photo was refused because the limit was
                    // reached.
                    return -1;
                }
            }

            @Override
            public void onPhotoUnselected(final String photoUri) {
                // Photos are matched by image URL; a URL that is not selected is ignored.
                final PhotoData photoToRevert = PhotoData.findByImageUrl(ActivitySelectPhotos.this.selectedPhotos, photoUri);

                if (photoToRevert != null) {
                    if (ActivitySelectPhotos.this.selectedPhotos.remove(photoToRevert)) {

                        // Every later photo is shifted down by one to keep the indices dense;
                        // removing index 1 from 0, 1, 2, 3 turns 2 into 1 and 3 into 2.
                        final int indexToRehash = photoToRevert.getIndexOfPhoto();

                        for (PhotoData ph : ActivitySelectPhotos.this.selectedPhotos) {
                            if (ph.getIndexOfPhoto() > indexToRehash) {
                                ph.setIndexOfPhoto(ph.getIndexOfPhoto() - 1);
                            }
                        }

                        updatePhotoCount();

                    }
                }

            }

            @Override
            public void onPreviewChanged() {
                setScrollVisible(false);
                // The source list is hidden and the empty message follows whether the current
                // navigator has printable media.
                setEmptyVisible(!photoSourceNavigator.hasPrintableMedia());
            }

            @Override
            public void setSelectionButtonMode(final SelectionButtonMode mode) {
                // Select all is hidden once the limit is reached, because selecting more would be
                // refused.
                if (mode == SelectionButtonMode.SELECT_ALL) {
                    if (this.isMaxPhotosSelected()) {
                        selectAllButton.setVisibility(View.GONE);
                    } else {
                        selectAllButton.setText(getString(R.string.select_all));
                        selectAllButton.setVisibility(View.VISIBLE);
                    }
                } else if (mode == SelectionButtonMode.DESELECT_ALL) {
                    selectAllButton.setText(getString(R.string.deselect_all));
                    selectAllButton.setVisibility(View.VISIBLE);
                } else if (mode == SelectionButtonMode.NONE) {
                    selectAllButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void dismissProgressDialog() {
                hideProgress();
            }

            @Override
            public void showProgressDialog() {
                showProgress();
            }

            @Override
            public void showInformationDialog(final String message) {
                // Waits until resumed so the dialog is not shown while the activity is paused.
                ActivitySelectPhotos.this.runWhenResumed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmDialog(ActivitySelectPhotos.this, message);
                    }
                });
            }

            @Override
            public boolean hasResolutionWarning(final int width, final int height) {
                // The minimum size is read from customizeProduct only once and cached; a null
                // result becomes 0x0, which never warns for positive sizes.
                if (minDimension == null) {
                    minDimension = customizeProduct.getMinRequiredPhotoDimension();

                    if (minDimension == null) {
                        minDimension = new Dimension(0, 0);
                    }
                }
                // An unknown size, zero or negative, never produces a warning.
                if (width <= 0 || height <= 0) {
                    return false;
                }
                // List products compare long side with long side and short with short, so
                // orientation doesn't matter: with a 1200x1800 minimum, an 1800x1200 photo passes
                // here but would fail the per-axis check below.
                if (CartUtils.getScreen(productType) == Screen.CUSTOMIZE_LIST_PRODUCT) {
                    final int minWidthHeight = Math.max(minDimension.getWidth(), minDimension.getHeight());
                    final int minHeightWidth = Math.min(minDimension.getWidth(), minDimension.getHeight());
                    final int widthHeight = Math.max(width, height);
                    final int heightWidth = Math.min(width, height);

                    return widthHeight < minWidthHeight || heightWidth < minHeightWidth;
                } else {
                    return width < minDimension.getWidth() || height < minDimension.getHeight();
                }
            }
        };

    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one for onResume, and clearing dataFetched makes
        // loadProductData fetch again instead of reusing the old product.
        setIntent(intent);
        dataFetched = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update our variables
        final int cartItemIndex = getIntent().getIntExtra("CART_ITEM_POSITION", -1);
        // A copy of the cart entry is edited, so the cart itself is only changed by later screens.
        cartItem = cartItemIndex == -1 ? null : (CartItem) getShoppingCart().getItems().get(cartItemIndex).clone();

        // Load our variables
        selectedPhotos = new ArrayList<GenericPhoto>();

        // Load bundle and convert it to photos
        final Bundle savedPhotos = ViewUtils.getSelectedPhotos(this);

        // The selection is rebuilt from the bundle saved in onPause or proceedToNextScreen; with
        // nothing saved it starts empty.
        if (savedPhotos != null) {
            for (final String key : savedPhotos.keySet()) {
                selectedPhotos.add((GenericPhoto) savedPhotos.getParcelable(key));
            }
        }

        // Add default photo list
        if (!getIntent().getBooleanExtra("ADD_MORE_PHOTOS", false)) {
            // Configured image URIs are added only when this is not an add-more-photos visit.
            selectedPhotos.addAll(defaultPhotos);
        }

        // Cleared after the first resume so later resumes do not add the configured photos again.
        defaultPhotos.clear();

        // Init variables
        loadProductData();

        // Track current activity
        trackScreen();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop batch task
        ViewUtils.cancelTask(batchTask);

        // Save current files
        ViewUtils.setSelectedPhotos(this, buildPhotoBundle(selectedPhotos));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ActivityNavigator.REQUEST_CODE) {

            // When the next screen finishes with OK, the result is passed back and this screen
            // closes as well.
            if (resultCode == Activity.RESULT_OK) {

                setResult(Activity.RESULT_OK);
                finish();

            }

        } else if (requestCode == PHOTOSOURCE_AUTHORIZATION_REQUEST_CODE) {

            // Login if auth succeed
            if (resultCode == Activity.RESULT_OK) {
                // Finishes the selection that selectPhotoSource stored in pendingAuthSource before
                // sending the user to authorize.
                selectPhotoSource(pendingAuthSource);
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Check if back stack is empty
        if (photoSourceNavigator == null || !photoSourceNavigator.onNavigateBack()) {
            // Opened from cart?
            if (cartItem != null || getIntent().getBooleanExtra("ADD_MORE_PHOTOS", false)) {
                // Continue
                proceedToNextScreen(true);
            } else {
                // Back
                super.onBackPressed();
                // The reverse slide matches the forward transition used in proceedToNextScreen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    @Override
    public void closeActivity() {
        // Check if back stack is empty
        if (photoSourceNavigator == null || !photoSourceNavigator.onNavigateBack()) {
            super.closeActivity();
        }
    }

    /**
     * <p>Click handlers.</p>
     */

    public void onClickNext(final View view) {
        final Screen screen = CartUtils.getScreen(productType);

        // Products whose layout needs every slot filled warn when fewer than maxPhotos are chosen;
        // with 3 of 10 the dialog offers to continue with 3 images.
        if (selectedPhotos.size() < maxPhotos && (screen == Screen.CUSTOMIZE_PRODUCT || screen == Screen.CUSTOMIZE_PHOTOBOOK_PRODUCT
                || CartUtils.isCoaster(productType))) {
            final Resources res = getResources();

            final String selected = res.getQuantityString(R.plurals.images, selectedPhotos.size(), selectedPhotos.size());
            final String maxPhotosText = res.getQuantityString(R.plurals.images, maxPhotos, maxPhotos);
            final String messages = getString(R.string.less_photos, selected, maxPhotosText);
            final String positive = getString(R.string.continue_with, selected);

            DialogUtils.showSpannedMessageDialog(this, Html.fromHtml(messages), positive, new ConfirmDialogFragment.Listener() {

                @Override
                public void onResult(StyledDialogFragment dialog, boolean positive) {
                    if (positive) {
                        proceedToNextScreen(false);
                    }
                }
            });
        } else {
            proceedToNextScreen(false);
        }
    }

    public void onClickBack(final View view) {
        onBackPressed();
    }

    public void onClickHelp(final View view) {
        // A zero messageId means no type-specific help, so one of the general texts using the
        // product name is used.
        int messageId = 0;
        String message = null;
        final String title = getString(R.string.select_photos_title);

        if (productType == ProductType.CANVAS_WRAPS) {
            messageId = R.string.help_select_photos_canvas;
        } else if (productType == ProductType.METAL_MAGNETS) {
            messageId = R.string.help_select_photos_metal_magnets;
        }

        if (messageId != 0) {
            message = getString(messageId);
        } else {
            if (productType == ProductType.TINYBOOKS || productType == ProductType.MINIBOOKS || productType == ProductType.MAGNETGRAM || productType == ProductType.MOUSEPADS
                    || CartUtils.isCoaster(productType) || productType == ProductType.FLAT_CARDS || productType == ProductType.WALL_CALENDARS || productType == ProductType.THICK_PRINTS) {
                message = getString(R.string.help_select_photos_general, product.getName());
            } else {
                message = getString(R.string.help_select_photos_general_2, product.getName(), product.getName(), product.getName());
            }
        }

        DialogUtils.showConfirmDialog(this, message, title);
    }

    public void onClickSelectAllButton(final View view) {
        // The navigator decides whether the button selects or deselects, and reports the new mode
        // back through setSelectionButtonMode.
        if (photoSourceNavigator != null) {
            photoSourceNavigator.selectionButtonOnClick();
        }
    }

    /**
     * Checks if photo count is fixed to specific predefined count.
     *
     * @return <code>true</code> if photo count is set to specific count, <code>false</code> otherwise.
     * @see #maxPhotos
     */
    private boolean isFixedPhotoCount() {
        // && binds tighter than ||, so maxPhotos != 1 applies only to the coaster check; thick
        // prints, magnetgrams, minibooks and tinybooks are always fixed.
        return productType == ProductType.THICK_PRINTS || productType == ProductType.MAGNETGRAM || productType == ProductType.MINIBOOKS || productType == ProductType.TINYBOOKS
                || CartUtils.isCoaster(productType) && maxPhotos != 1;
    }

    /**
     * Hides or shows the scroll view for photo sources.
     *
     * @param isVisible If <code>true</code>, the scrollview is visible, <code>false</code> otherwise.
     */
    private void setScrollVisible(final boolean isVisible) {
        // The source list is shown only in onCreate and hidden as soon as a source is selected or
        // a preview changes.
        ViewUtils.setVisible(isVisible, findViewById(R.id.scrollview_select_photos_from));
    }

    /**
     * Shows or hides the empty photo source view.
     *
     * @param isEmpty Flag that indicates whether the preview is empty.
     */
    private void setEmptyVisible(final boolean isEmpty) {
        // The text is set each time the view is shown so the no-printable-media message is always
        // displayed.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (isEmpty == true) {
            emptyView.setText(R.string.no_printable_media);
        }
    }

    /**
     * <p>Helper methods.</p>
     */

    /**
     * Loads the product data, fetching it by a batch API call when it is not available yet.
     */
    private void loadProductData() {
        // Data check
        if (dataFetched && productVariant != null && productVariant.getSku().equalsIgnoreCase(getIntent().getStringExtra("PRODUCT_VARIANT_SKU"))) {
            loadProduct(false);
            return;
        }

        // Cart item check
        if (cartItem != null) {
            // Cart items carry their own product, variant and customization, so nothing needs
            // fetching.
            loadProduct(false);
            return;
        }

        // Start operations
        ViewUtils.runInBackground(new Runnable() {

            private int productId;

            private String productVariantSku;

            @Override
            public void run() {

                showProgress();

                // Any earlier batch is cancelled so two batches never write product,
                // productVariant and buildOptions at once.
                ViewUtils.cancelTask(batchTask);

                // Country and currency must load before product calls; on failure the error dialog
                // is shown only if the activity is still active.
                if (!loadCountryAndCurrency()) {
                    hideProgress();

                    if (isActive()) {
                        DialogUtils.showApiErrorDialog(ActivitySelectPhotos.this);
                    }

                    return;
                }

                final boolean optionsSkipped = getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);

                productId = getIntent().getIntExtra("PRODUCT_ID", -1);

                // -1 is the default for a missing extra; the screen cannot work without a product,
                // so it closes.
                if (productId == -1) {
                    logger.error("Product ID must be defined for this activity.");
                    finish();
                    return;
                }

                productVariantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");

                // The SKU may be missing only when the options step was skipped; then the first
                // variant is used.
                if (!optionsSkipped && StringUtils.isEmpty(productVariantSku)) {
                    logger.error("Product variant SKU must be defined.");
                    finish();
                    return;
                }

                batchTask = new ApiBatch(ActivitySelectPhotos.this) {

                    @Override
                    public void onFinish() {
                        // All three results are required; missing or empty build options count as
                        // a failed fetch and the product is not loaded.
                        if (product == null || productVariant == null || ViewUtils.isEmpty(buildOptions)) {
                            DialogUtils.showApiErrorDialog(ActivitySelectPhotos.this);
                            logger.error("Something was not fetched by batch API call.");
                        } else {
                            logger.info("Data fetched successfully.");
                            dataFetched = true;

                            loadProduct(true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled batch, such as the one stopped in onPause, closes this
                        // screen.
                        finish();
                    }

                };

                // Start with products
                PrintApi.getAllProductsInBatch(batchTask, ActivitySelectPhotos.this, new ResponseCallback<ProductsResponse>() {

                    @Override
                    public void onResponse(final ProductsResponse response) {
                        product = Product.findById(response.getProducts(), productId);
                    }
                });

                // Get variants too
                PrintApi.getProductVariantsInBatch(productId, batchTask, ActivitySelectPhotos.this, new ResponseCallback<ProductVariantsResponse>() {

                    @Override
                    public void onResponse(final ProductVariantsResponse response) {
                        // An empty list leaves productVariant as it was and adds no build-info
                        // call; onFinish reports the error when the variant or the build options
                        // are missing.
                        if (response.getProductVariants().isEmpty()) {
                            // Response does not contain variants, just ignore and let batchTask inform us later

                        } else {
                            if (StringUtils.isNotEmpty(productVariantSku)) {
                                productVariant = ProductVariant.findBySku(response.getProductVariants(), productVariantSku);
                            } else {
                                productVariant = response.getProductVariants().get(0);
                            }

                            if (productVariant != null) {
                                // The build-info request is added from inside the variants
                                // callback because it needs the chosen variant's SKU.
                                PrintApi.getProductBuildInfoInBatch(productVariant.getSku(), batchTask, ActivitySelectPhotos.this, new ResponseCallback<ProductBuildInfoResponse>() {

                                    @Override
                                    public void onResponse(final ProductBuildInfoResponse response) {
                                        buildOptions = response.getOptions();
                                    }

                                });
                            }
                        }
                    }

                });

                batchTask.start();

                // The progress indicator is dismissed as soon as the batch starts; completion is
                // handled in onFinish.
                hideProgress();
            }

        });
    }

    /**
     * Loads the product details and sets the maximum number of photos.
     */
    private void loadProduct(final boolean refresh) {
        // Check if cart item
        final int productId;

        // Cart items supply product, ID and variant; otherwise product must already have been
        // fetched by loadProductData.
        if (cartItem != null) {
            product = cartItem.getProduct();
            productId = cartItem.getProductId();
            productVariant = cartItem.getProductVariant();
        } else {
            productId = product.getId();
        }

        productType = CartUtils.getProductType(getPioConfig(), productId);

        // Instantiate
        if (refresh || customizeProduct == null) {
            if (cartItem != null) {
                customizeProduct = cartItem.getCustomizeProduct();
            } else {
                customizeProduct = CartUtils.createCustomizeProduct(productType, productVariant, buildOptions, getIntent().getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"),
                        getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1));
            }
        }

        // Check for forced count
        final int maxPhotosOverride = getIntent().getIntExtra("MAX_NUMBER_OF_IMAGES_OVERRIDE", -1);

        // An override from the intent wins; -1 means no override was given.
        if (maxPhotosOverride == -1) {
            final Screen productScreen = CartUtils.getScreen(productType);

            if (CartUtils.isCoaster(productType)) {
                // Fetch type to set specific number of photos
                final int type = cartItem != null ? cartItem.getProductType() : getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1);

                // Coaster type 4 uses all slots, for example one photo per coaster in a set, while
                // the other types take a single photo.
                if (type == 4) {
                    this.maxPhotos = CartUtils.getSlotCount(productType);
                } else {
                    this.maxPhotos = 1;
                }
            } else if (productScreen == Screen.CUSTOMIZE_PRODUCT || productScreen == Screen.CUSTOMIZE_PHOTOBOOK_PRODUCT) {
                // Customize screens need one photo for each image layer in the product's layouts.
                this.maxPhotos = customizeProduct.getTotalImageLayersCount();
            } else {
                this.maxPhotos = productVariant.getMaxImages();
            }
        } else {
            this.maxPhotos = maxPhotosOverride;
        }

        // Check photo view
        updatePhotoCount();

        // Select the pending photo source
        selectPendingPhotoSource();

        // An open navigator is told to refresh its highlighting from the rebuilt selection list.
        if (photoSourceNavigator != null) {
            // Update highlighting and counter
            photoSourceNavigator.updateSelectedPhotos();
        }

        ViewUtils.runInBackground(new ProductsReloader(this));
    }

    /**
     * Selects the pending default photo source, if there is one.
     */
    private void selectPendingPhotoSource() {
        // The default source is opened only once, the first time product data loads; later calls
        // do nothing.
        final PhotoSource defaultSource = pendingDefaultPhotoSource;
        if (defaultSource != null) {
            this.selectPhotoSource(defaultSource);
            pendingDefaultPhotoSource = null;
        }
    }

    /**
     * Proceeds to next screen in customize product activity cycle.
     */
    public void proceedToNextScreen(final boolean navigatingBack) {
        // Moving on with no photos only shows a toast.
        if (selectedPhotos.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_select_at_least_one_image), Toast.LENGTH_SHORT).show();

        } else {
            // Load destination screen
            final Intent screenIntent;

            if (CartUtils.isCoaster(productType)) {
                // Coaster type 4 goes to the list screen and type 1 to the single-product screen;
                // other types get no intent, so nothing happens.
                final int type = cartItem != null ? cartItem.getProductType() : getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1);

                if (type == 4) {
                    screenIntent = new Intent(this, ActivityCustomizeList.class);
                } else {
                    if (type == 1) {
                        screenIntent = new Intent(this, ActivityCustomizeProduct.class);
                    } else {
                        screenIntent = null;
                    }
                }
            } else {
                final Screen screen = CartUtils.getScreen(productType);
                // The destination for other products depends on the screen type and the configured
                // product details screen version.
                screenIntent = new Intent(this, screen.getScreenClass(getPioConfig().getProductDetailsScreenVersion()));
            }

            if (screenIntent != null) {

                // Flags
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Extras
                screenIntent.putExtras(getIntent());
                screenIntent.putExtra("PRODUCT_ID", product.getId());
                screenIntent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());

                // Save photos for the next screen
                if (!navigatingBack) {
                    ViewUtils.setSelectedPhotos(this, buildPhotoBundle(selectedPhotos));
                } else {
                    ViewUtils.clearSelectedPhotos(this);
                }

                // Removed so later back presses and resumes no longer treat this visit as adding
                // photos.
                getIntent().removeExtra("ADD_MORE_PHOTOS");

                startActivityForResult(screenIntent, ActivityNavigator.REQUEST_CODE);

                // Animate transition
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                // When editing a cart item, this screen is closed so returning does not land on it
                // again.
                if (cartItem != null) {
                    finish();
                }
            }
        }
    }
}
