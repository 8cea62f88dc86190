/*
 * Runs the screen where a user edits a product design one page (space) at a time, combining the
 * superclass's lifecycle hooks (onDesignReady, onPageChanged, onPhotosLoaded) with click handlers
 * for the tab bar and buttons. The order button drives a chain: checkDesignComplete, then
 * checkDefaultTexts, then nextPage or saveDesign, and both of those run renderPreview first on
 * page 0. The photo strip adapter mirrors the photos in the current space's image layers and is
 * rebuilt on page changes, auto-arrange and layer edits. Shared state includes layoutPopulator,
 * which is non-null while the auto-arrange dialog is open, and the inherited blockAutoArrange
 * flag. The layer-modified listener is registered in onResume and cleared in onStop.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.pio.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.piopublic.ProductType;
import print.io.superactivities.SuperActivityCustomize;
import print.io.view.CustomizeProductView;

@SuppressLint("ClickableViewAccessibility")
public class ActivityCustomizeProduct extends SuperActivityCustomize implements Layer.OnLayersModifiedListener {

    public final static ActivityRegistry ACTIVITY_REGISTRY = new ActivityRegistry(
            ActivityCustomizeProduct.class);

    public TextView infoText;
    /**
     * Stays null when the config hides photos on this screen, so every method that touches it
     * checks for null first.
     */
    public PhotoAdapter<GenericPhoto> photoAdapter;
    public HListView photosList;
    public View addMorePhotosView;

    public View shoppingCartLayout;
    public View nextButtonLayout;

    public View tabBar;
    public TextView textTab;
    public TextView effectsTab;
    public TextView layoutTab;
    public TextView optionsTab;
    public View effectsUnderline;

    /**
     * Wraps the edit_tools panel; the options tab toggles it, and its padding weight becomes 2
     * when the effects tab is hidden.
     */
    public PaddingViewHolder editTools;
    /**
     * Non-null only while the auto-arrange dialog is open; autoArrangeOrShowDialog does nothing
     * while it is set, and onDismissed clears it.
     */
    public AutoArrangeDialog layoutPopulator;
    /**
     * Set in onDesignReady; while true, canEditLayer allows edits only with the text editor open.
     */
    public boolean hasImageLayers;

    /**
     * Passes the callback whether the flow may continue, flagging text layers whose non-blank
     * default text still equals their current text. With a next editable page only the current
     * space is scanned, otherwise every space. The first match shows a dialog and the callback
     * fires later with the user's choice; with no match the callback gets true at once.
     */
    private void checkDefaultTexts(final ResultCallback2 callback) {
        if (hasNextEditablePage()) {
            List<Layer> layers = getCustomizeProductView().getSpace().getLayers(Layer.LayerType.TEXT);
            for (final Layer layer : layers) {
                if (StringUtils.isNotBlank((layer).getDefaultText()) && (layer.getDefaultText().equals(layer.getText()))) {
                    DialogUtils.showMessageDialog(ActivityCustomizeProduct.this, getString(R.string.default_text_not_changed),
                            new ConfirmDialogFragment.Listener() {
                                @Override
                                public void onResult(StyledDialogFragment dialog, boolean positiveResult) {
                                    callback.onComplete(positiveResult);
                                }
                            });

                    // Returning here stops further dialogs and the trailing onComplete(true), so
                    // the callback runs exactly once.
                    return;
                }
            }
        } else {
            for (int j = 0; j < getCustomizeProduct().getSpaces().size(); j++) {
                List<Layer> layers = getCustomizeProduct().getSpaces().get(j).getLayers(Layer.LayerType.TEXT);
                for (final Layer layer : layers) {
                    // A final copy of j is needed because the anonymous listener cannot capture
                    // the changing loop variable.
                    final int index = j;
                    if (StringUtils.isNotBlank((layer).getDefaultText()) && (layer.getDefaultText().equals(layer.getText()))) {
                        DialogUtils.showMessageDialog(ActivityCustomizeProduct.this, getString(R.string.default_text_not_changed),
                                new ConfirmDialogFragment.Listener() {
                                    @Override
                                    public void onResult(StyledDialogFragment dialog, boolean positiveResult) {
                                        // A negative answer jumps to the page holding the
                                        // unchanged text, e.g. a match in space 2 calls
                                        // navigateToPage(2).
                                        if (!positiveResult) {
                                            navigateToPage(index);
                                        }
                                        callback.onComplete(positiveResult);
                                    }
                                });

                        return;
                    }
                }
            }
        }

        callback.onComplete(true);
    }

    /**
     * Clears the adapter and re-adds the photoData of each image layer in the current space that
     * has both a container and photo data; the change notice is posted to the UI thread.
     */
    private void refreshPhotoStrip() {
        if(photoAdapter != null) {
            photoAdapter.clearPhotos();
            for (Layer layer : getCustomizeProductView().getSpace().getLayers()) {
                if (layer.getType() == Layer.LayerType.IMAGE) {
                    LayerImageContainer container = layer.getContainer();
                    if (container != null) {
                        GenericPhoto originalData = container.photoData;
                        if (originalData != null) {
                            photoAdapter.addPhoto(originalData);
                        }
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    photoAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The Next and cart layouts are mutually exclusive; the cart shows only when no later editable
     * page remains.
     */
    private void showNextOrCartButton() {
        if (hasNextEditablePage()) {
            showNextButton();
        } else {
            showCartButton();
        }
    }

    private void showCartButton() {
        // The badge is refreshed before the cart layout becomes visible.
        updateCartBadge();
        nextButtonLayout.setVisibility(View.GONE);
        shoppingCartLayout.setVisibility(View.VISIBLE);
    }

    private void showNextButton() {
        nextButtonLayout.setVisibility(View.VISIBLE);
        shoppingCartLayout.setVisibility(View.GONE);
    }

    private void deselectAllTabs() {
        textTab.setSelected(false);
        effectsTab.setSelected(false);
        layoutTab.setSelected(false);
        optionsTab.setSelected(false);
    }

    /**
     * Runs only when no dialog is open and photos are placed. One image layer is arranged
     * directly; with more, the config either arranges them directly or a dialog asks the user.
     * Zero image layers does nothing.
     */
    private void autoArrangeOrShowDialog() {
        if (layoutPopulator == null && getPlacedPhotos().size() != 0) {
            int imagesCount = getCustomizeProductView().getSpace().getImageLayersCount();
            if (imagesCount == 1) {
                autoArrangePhotos();
                showTooltipBalloon(true);
            } else if (imagesCount > 1) {
                if (getPioConfig().isAutoArrange()) {
                    autoArrangePhotos();
                    showTooltipBalloon(true);
                } else {
                    if (isActive()) {
                        layoutPopulator = DialogUtils.showAutoArrangeDialog(this, new AutoArrangeDialog.Listener() {
                            @Override
                            public void onManualArrange() {
                                trackEvent("Populate Layout Manual");
                            }

                            @Override
                            public void onRandomArrange() {
                                // The random choice in the dialog performs the same arrangement as
                                // the automatic path.
                                autoArrangePhotos();
                                trackEvent("Populate Layout Auto");
                            }

                            @Override
                            public void onDismissed() {
                                // Clearing the field lets a later call open the dialog again; the
                                // tooltip appears after dismissal whatever was chosen.
                                layoutPopulator = null;
                                showTooltipBalloon(true);
                            }
                        });
                    } else {
                        // When the activity is not active no dialog is shown, and the flag is
                        // cleared so a later onDesignReady can try again.
                        blockAutoArrange = false;
                    }
                }
            }
        }
    }

    private void hideLayoutOptions() {
        if (getProductOptionsView().isShown()) {
            ViewUtils.setVisible(false, getProductOptionsView());
        }
    }

    private void hideEditTools() {
        if (editTools.isShown()) {
            editTools.setVisibility(View.GONE);
        }
    }

    /**
     * Complete only when a current space exists and reports isFull. Unlike checkDefaultTexts, the
     * callback always runs synchronously, after the error dialog if one was shown.
     */
    private void checkDesignComplete(ResultCallback2 callback) {
        boolean isComplete = true;
        if (getCustomizeProductView().getSpace() == null || !getCustomizeProductView().getSpace().isFull()) {
            isComplete = false;
            if (isActive()) {
                DialogUtils.showErrorDialog(ActivityCustomizeProduct.this, getString(R.string.complete_design));
            }
        }
        callback.onComplete(isComplete);
    }

    @Override
    public BaseAdapter createAdapter(List<ProductBuildOption> options) {
        // Options are numbered only for products with more than one page.
        boolean numbered = getTotalPages() > 1;
        return new BuildOptionAdapter(this, options, 0, 4, numbered);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_customize_product;
    }

    @Override
    public String getScreenName() {
        return "Customize Product";
    }

    /**
     * Back closes open panels first, edit tools before layout options, and leaves the screen only
     * when neither is shown.
     */
    @Override
    public void onBackPressed() {
        if (editTools.isShown()) {
            deselectAllTabs();
            hideEditTools();
        } else if (getProductOptionsView().isShown()) {
            deselectAllTabs();
            hideLayoutOptions();
            onRefreshUi();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void cancelLoading() {
        // The adapter is released before the superclass cancels loading.
        if (photoAdapter != null) {
            photoAdapter.release();
        }
        super.cancelLoading();
    }

    @Override
    public void onPhotoUpdated(GenericPhoto data, boolean wasAdded) {
        if (photoAdapter != null) {
            photoAdapter.getPhotos().add(data);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPhotoRemoved(GenericPhoto data) {
        if (photoAdapter != null) {
            photoAdapter.getPhotos().remove(data);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The text editor and the tab bar swap visibility. The photo strip and add-more button are
     * toggled too, but only when the config shows photos here. Hiding the editor also resets its
     * views.
     */
    @Override
    public void setTextEditorVisible(boolean visible) {
        ViewUtils.setVisible(visible, getTextEditorLayout());
        ViewUtils.setVisible(!visible, tabBar);
        if (getPioConfig().isShowPhotosInCustomize()) {
            ViewUtils.setVisible(!visible, photosList, addMorePhotosView);
        }
        if (!visible) {
            ViewUtils.resetViews(this, getTextEditorLayout());
        }
    }

    @Override
    public CustomizeProductView.DoubleTapListener createDoubleTapListener() {
        return new LayerPhotoEditor();
    }

    @Override
    public CustomizeProductView.SingleTapListener createGestureHandler() {
        return new LayerGestureHandler(this);
    }

    @Override
    public View.OnTouchListener createTouchListener() {
        return new LayerDragListener(this);
    }

    @Override
    public CustomizeProductView.SwipeListener createSwipeListener() {
        return null;
    }

    /**
     * A page-title spinner is built only for multi-page products that are neither blankets nor
     * pouches, with one description per space; otherwise the spinner is left untouched here.
     */
    @Override
    public void initSpacesSpinner() {
        SpinnerTitleAdapter spacesAdapter = null;
        // A page selector is only offered for multi-page products
        if (getTotalPages() > 1 && !CartUtils.isBlanketOrPouch(productType)) {
            ArrayList<String> descriptions = new ArrayList<String>(getTotalPages());
            for (int index = 0; index < getTotalPages(); index++) {
                descriptions.add(getCustomizeProduct().getSpaces().get(index).getDescription());
            }
            spacesAdapter = new SpinnerTitleAdapter(this, descriptions);
        }
        if (spacesAdapter != null) {
            getPageTitleSpinner().setAdapter(spacesAdapter);
            getPageTitleSpinner().setSelection(getCurrentPage());
            // Picking a page in the spinner navigates to it.
            getPageTitleSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    navigateToPage(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            ViewUtils.setVisible(true, getPageTitleSpinner());
        }
    }

    @Override
    public void onAutoArrangeCompleted() {
        // Arranging changes which photos sit in layers, so the strip is rebuilt.
        refreshPhotoStrip();
    }

    @SuppressLint({"HandlerLeak", "UseSparseArrays"})
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        nextButtonLayout = findViewById(R.id.layout_next_button);
        shoppingCartLayout = findViewById(R.id.relativelayout_shopping_cart);
        infoText = (TextView) findViewById(R.id.textview_info_text);
        tabBar = findViewById(R.id.tab_bar);
        textTab = (TextView) tabBar.findViewById(R.id.textview_text);
        effectsTab = (TextView) tabBar.findViewById(R.id.textview_effects);
        layoutTab = (TextView) tabBar.findViewById(R.id.textview_layout);
        optionsTab = (TextView) tabBar.findViewById(R.id.textview_options);
        effectsUnderline = tabBar.findViewById(R.id.undercolor_effects);
        editTools = new PaddingViewHolder(findViewById(R.id.edit_tools));
        addMorePhotosView = findViewById(R.id.imageview_add_more_photos);

        // When options are hidden, the tab bar is shrunk to one pixel high rather than removed.
        if (!getPioConfig().isShowOptionsInCustomize()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabBar.getLayoutParams();
            params.height = 1;
            tabBar.setLayoutParams(params);
        }

        if (!getPioConfig().isEffectsShownInCustomizeProductScreen()) {
            ViewUtils.setVisible(false, effectsTab, effectsUnderline);
            editTools.setPaddingWeight(2);
        }

        photosList = (HListView) findViewById(R.id.hlistview_photos);
        // The adapter is only created here; when photos are hidden it stays null.
        if (getPioConfig().isShowPhotosInCustomize()) {
            photoAdapter = new PhotoAdapter<GenericPhoto>(this, getCustomizeProduct());
            photosList.setAdapter(photoAdapter);
        } else {
            photosList.setVisibility(View.GONE);
        }

        // The add-more button shows when photos are shown and photo sources are not disabled, or
        // whenever photo sources are enabled for this screen.
        ViewUtils.setVisible((getPioConfig().isShowPhotosInCustomize() && !getPioConfig().isPhotosourcesDisabled())
                || getPioConfig().isPhotoSourcesEnabledInCustomizeProduct(), addMorePhotosView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Layer keeps its listener through a static setter, so it is set on each resume and
        // cleared in onStop; no layer notifications arrive while the screen is stopped.
        Layer.setOnLayersModifiedListener(this);
    }

    @Override
    public void onStop() {
        Layer.setOnLayersModifiedListener(null);
        super.onStop();
    }

    @Override
    public void nextPage() {
        // On the first page renderPreview runs before advancing; later pages advance at once.
        if (getCurrentPage() == 0) {
            renderPreview(new ResultCallback2() {
                @Override public void onComplete(boolean success) {
                    // The outer-class qualified super is needed because a plain super inside the
                    // anonymous callback would refer to the callback's own superclass; it runs
                    // whatever value success has.
                    ActivityCustomizeProduct.super.nextPage();
                }
            });
        } else {
            super.nextPage();
        }
    }

    @Override
    public void onPageChanged() {
        // Each page change updates the Next/cart button, the photo strip, the info tooltip, the
        // spinner selection and the change-background tool.
        showNextOrCartButton();
        refreshPhotoStrip();

        String tooltip = null;
        // Phone and tablet cases share one tooltip string; other product types leave the info text
        // as it was.
        if (productType == ProductType.PHONE_CASES) {
            tooltip = getString(R.string.phone_tablet_customize_info_text);
        } else if (productType == ProductType.TABLET_CASES) {
            tooltip = getString(R.string.phone_tablet_customize_info_text);
        }

        if (tooltip != null) {
            infoText.setText(tooltip);
            ViewUtils.setVisible(true, infoText);
            ViewUtils.setVisible(!getPioConfig().isShowPhotosInCustomize()
                && !getPioConfig().isShowOptionsInCustomize(), findViewById(R.id.view_info_text_margin));
        }
        // The adapter exists only if initSpacesSpinner built one, so single-page products skip
        // this.
        if (getPageTitleSpinner().getAdapter() != null) {
            getPageTitleSpinner().setSelection(getCurrentPage());
        }

        // The change-background tool is always hidden for non-soft products. For soft products it
        // is hidden when the config disables it, or for a throw pillow with exactly two pages.
        if (CartUtils.isSoftProduct(productType)) {
            if (!getPioConfig().isChangeBackgroundColorShownInCustomizeProductScreen()
                    || (productType == ProductType.THROW_PILLOWS && getTotalPages() == 2)) {
                ViewUtils.setVisible(false, findViewById(R.id.edit_tools_change_background));
            }
        } else {
            ViewUtils.setVisible(false, findViewById(R.id.edit_tools_change_background));
        }
    }

    @Override
    public void onDesignReady() {
        // Computed here so canEditLayer can use it without querying the space again.
        hasImageLayers = getCustomizeProductView().getSpace().getImageLayersCount() != 0;
        // The flag is set before the call so auto-arrange runs once. autoArrangeOrShowDialog may
        // clear it again if the activity was inactive.
        if (!blockAutoArrange) {
            blockAutoArrange = true;
            if (getCustomizeProductView().getSpace().isEmpty()) {
                autoArrangeOrShowDialog();
            } else {
                showTooltipBalloon(true);
            }
        }
    }

    @Override
    public void onRefreshUi() {
        deselectAllTabs();
    }

    @Override
    public boolean canEditLayer(Layer layer) {
        // For example, a design with two image layers and the editor closed returns false.
        return isTextEditorShown() || !hasImageLayers;
    }

    /**
     * Closes every panel and clears tab selection; the click handlers below repeat these steps
     * inline in the same order.
     */
    public void resetTabsAndPanels() {
        deselectAllTabs();
        hideLayoutOptions();
        hideEditTools();
    }

    public void onClickAddMorePhotos(View view) {
        resetTabsAndPanels();
        addMorePhotos();
        trackEvent("Add More Images");
    }

    public void onClickChangeBackground(View view) {
        deselectAllTabs();
        hideLayoutOptions();
        hideEditTools();
        openBackgroundOptions();
        // The product type comes from the config and the current product's id.
        AnalyticsDispatcher.trackProductAction(
                this,
                CartUtils.getProductType(getPioConfig(), getProduct().getId()),
                "Change background",
                null);
        trackEvent("Tools - Change Background");
    }

    /**
     * Effects only closes panels and shows a short notice.
     */
    public void onClickEffects(View view) {
        deselectAllTabs();
        hideLayoutOptions();
        hideEditTools();
        Toast.makeText(getApplicationContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles the layout options; when opening, the tab's selected state follows whatever
     * openLayoutOptions returns.
     */
    public void onClickLayout(View view) {
        deselectAllTabs();
        hideEditTools();
        if (getProductOptionsView().isShown()) {
            view.setSelected(false);
            hideLayoutOptions();
            onRefreshUi();
        } else {
            view.setSelected(openLayoutOptions());
        }
        trackEvent("Tools - Change Layout");
    }

    /**
     * Toggles the edit tools panel and closes the layout options first; the tab's selection
     * matches the panel's new visibility.
     */
    public void onClickOptions(View view) {
        deselectAllTabs();
        hideLayoutOptions();
        if (editTools.isShown()) {
            view.setSelected(false);
            editTools.setVisibility(View.GONE);
        } else {
            view.setSelected(true);
            editTools.setVisibility(View.VISIBLE);
        }
        trackEvent("Tools - Options");
    }

    /**
     * A false result from either check stops the chain. For example, on the last page with a full
     * space and all default texts edited, saveDesign runs.
     */
    public void onClickOrder(View view) {
        deselectAllTabs();
        hideLayoutOptions();
        hideEditTools();
        checkDesignComplete(new ResultCallback2() {
            @Override public void onComplete(boolean isDoneEditing) {
                if (isDoneEditing) {
                    checkDefaultTexts(new ResultCallback2() {
                        @Override
                        public void onComplete(boolean isDoneEditing) {
                            if (isDoneEditing) {
                                if (hasNextEditablePage()) {
                                    nextPage();
                                } else {
                                    saveDesign();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Rearranges the photos directly without the dialog.
     */
    public void onClickRandomize(View view) {
        deselectAllTabs();
        hideLayoutOptions();
        hideEditTools();
        autoArrangePhotos();
        trackEvent("Tools - Randomize");
    }

    /**
     * Focuses and selects only the first text layer, syncs the alignment buttons and opens the
     * editor; with no text layers a notice is shown instead.
     */
    public void onClickText(View view) {
        deselectAllTabs();
        hideLayoutOptions();
        hideEditTools();
        List<Layer> textLayers = getCustomizeProductView().getTextLayers();
        if (!textLayers.isEmpty()) {
            Layer textLayer = textLayers.get(0);
            getCustomizeProductView().setFocusedTextLayer(textLayer);
            getCustomizeProductView().setSelectedLayer(textLayer);
            updateAlignmentButtons(textLayer);
            setTextEditorVisible(true);
            trackEvent("Tools - Add Text");
        } else {
            Toast.makeText(getApplicationContext(), R.string.product_does_not_support_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLayersModified() {
        // Any layer change may add or remove photos, so the strip is rebuilt.
        refreshPhotoStrip();
    }

    @Override
    public void saveDesign() {
        // As in nextPage, only the first page passes through renderPreview.
        if (getCurrentPage() == 0) {
            renderPreview(new ResultCallback2() {
                @Override public void onComplete(boolean success) {
                    // Qualified super reaches the activity's superclass from inside the callback,
                    // as in nextPage.
                    ActivityCustomizeProduct.super.saveDesign();
                }
            });
        } else {
            super.saveDesign();
        }
    }

    @Override
    public void onPhotosLoaded(boolean anyFailed) {
        // Only anyFailed == true has an effect.
        if (anyFailed) {
            DialogUtils.showErrorDialog(ActivityCustomizeProduct.this,
                getString(R.string.problem_downloading_some_photos));
        }
    }
}
