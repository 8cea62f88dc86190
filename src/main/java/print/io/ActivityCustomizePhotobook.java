/*
 * Drives the photobook customization screen on top of the hooks of SuperActivityCustomize: button
 * handlers, a page spinner, a bottom drawer for swapping one layer's photo, template switching and
 * automatic photo filling. When the current space is full, saving to cart chains asynchronous
 * steps through ResultCallback2: a check for unchanged default text, then a preview render if on
 * the first page, then saveDesign. The replace drawer is tied to replaceLayerId, which is set when
 * the drawer opens, cleared when it closes and kept across saveState/restoreState so onDesignReady
 * can refill the drawer. autoFillRunning stops fills from overlapping and blocks page advance and
 * the fullness check while photos are still being placed.
 */
package print.io;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageView;
import print.io.piopublic.ProductType;
import print.io.superactivities.SuperActivityCustomize;
import print.io.view.CustomizeProductView;

@SuppressLint("ClickableViewAccessibility")
public class ActivityCustomizePhotobook extends SuperActivityCustomize {

    public static final Logger logger = new Logger(new Class[]{ActivityCustomizePhotobook.class});

    /**
     * Bundle keys used by saveState and restoreState; each key must match in both methods or the
     * restored value falls back to the Bundle default.
     */
    private static final String IS_DRAWER_REPLACE_PHOTO_SHOWN = "IS_DRAWER_REPLACE_PHOTO_SHOWN";
    private static final String IS_CHANGE_BOOK_TEMPLATE_SHOWN = "IS_CHANGE_BOOK_TEMPLATE_SHOWN";
    private static final String REPLACE_PHOTO_LAYER_ID = "REPLACE_PHOTO_LAYER_ID";

    public View forwardButtonLayout;
    public View saveToCartView;

    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    /**
     * Shows the photo the layer being replaced currently holds, at the top of the replace drawer.
     */
    public MyImageView currentImageView;
    public GridView replacePhotoGrid;
    public ReplacePhotoAdapter<GenericPhoto> photoAdapter;

    public ViewGroup replacePhotoDrawer;
    /**
     * Id of the layer the replace drawer targets; non-null only while the drawer is open for a
     * layer, and read by onClickReplace and onDesignReady.
     */
    public String replaceLayerId;

    /**
     * Recorded by showLayoutOptions and cleared by onRefreshUi, so onDesignReady can reopen the
     * layout options after state is restored.
     */
    public boolean changeTemplateShown;
    /**
     * Set once the first auto-fill finishes; stops onDesignReady from auto-filling the first page
     * again when it is empty later.
     */
    public boolean initialFillDone;
    /**
     * True from the start of autoFillPhotos until its last populate callback; while set,
     * onClickNext does nothing and checkSpaceFull reports false.
     */
    public boolean autoFillRunning;

    public void onClickSaveToCart(View view) {
        // When the space is not full the design is saved straight away; when it is full, unchanged
        // default text must be confirmed first, and a false result from that dialog stops the
        // save.
        checkSpaceFull(new ResultCallback2() {
            @Override
            public void onComplete(boolean result) {
                if (result) {
                    checkDefaultText(new ResultCallback2() {
                        @Override
                        public void onComplete(boolean result) {
                            if (result) {
                                // On page 0 the preview is rendered before saving; the render
                                // result is ignored and saveDesign runs either way.
                                if (getCurrentPage() == 0) {
                                    renderPreview(new ResultCallback2() {
                                        @Override
                                        public void onComplete(boolean result) {
                                            saveDesign();
                                        }
                                    });
                                } else {
                                    saveDesign();
                                }
                            }
                        }
                    });
                } else {
                    saveDesign();
                }
            }
        });
    }

    public void onClickNext(View view) {
        // Advances only when the visible space is full and no auto-fill is running; on the last
        // editable page the tap saves to cart instead.
        if (!autoFillRunning && getCustomizeProductView().getSpace().isFull()) {
            boolean hasNext = hasNextEditablePage();
            if (hasNext) nextPage();
            else onClickSaveToCart(view);
        }
    }

    public void onClickCloseReplacePhotoDrawer(View v) {
        closeReplacePhotoDrawer();
    }

    public void onClickReplace(final View v) {
        // The layer is looked up before closeReplacePhotoDrawer runs, because closing clears
        // replaceLayerId.
        Layer layer = getCustomizeProductView().getSpace().getLayerById(replaceLayerId);
        GenericPhoto photo = photoAdapter.getSelected();
        // Population is asynchronous; the view is redrawn only on success, while the drawer closes
        // at once without waiting for the callback.
        layer.populateLayerWithImage(this, photo, getCustomizeProductView().getGlobalScale(), new ResultCallback2() {

            @Override
            public void onComplete(boolean result) {
                if (result) {
                    getCustomizeProductView().postInvalidate();
                }
            }
        });
        closeReplacePhotoDrawer();
    }

    public void onClickLayout(View view) {
        openLayoutOptions();
        trackEvent("Tools - Change Layout");
    }

    public void onClickAddMorePhotos(View v) {
        addMorePhotos();
        trackEvent("Add More Images");
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_customize_photobook;
    }

    @Override
    public BaseAdapter createAdapter(List<ProductBuildOption> options) {
        return new BuildOptionAdapter(this, options, 0, 4, true);
    }

    @Override
    public void onPhotosLoaded(boolean hadErrors) {
        if (hadErrors) {
            DialogUtils.showErrorDialog(this, getString(R.string.problem_downloading_some_photos));
        }
    }

    @SuppressLint({ "HandlerLeak", "UseSparseArrays" })
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveToCartView = findViewById(R.id.textview_save_to_cart);
        forwardButtonLayout = findViewById(R.id.layout_forward_button);

        replacePhotoDrawer = (ViewGroup) findViewById(R.id.drawer_replace_photo);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);

        currentImageView = (MyImageView) findViewById(R.id.imageview_current_image);
        replacePhotoGrid = (GridView) replacePhotoDrawer.findViewById(R.id.gridview_drawer_replace_photo);
        photoAdapter = new ReplacePhotoAdapter<GenericPhoto>(this);

        replacePhotoGrid.setAdapter(photoAdapter);
        replacePhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping a grid cell only marks that photo as selected; nothing is applied until
                // onClickReplace.
                photoAdapter.select(position);
            }
        });
    }

    @Override
    public void initSpacesSpinner() {
        SpinnerTitleAdapter spinnerAdapter = null;
        // Only layflat photobooks get a page spinner; for other product types the adapter stays
        // null and the spinner is left untouched.
        if (productType == ProductType.LAYFLAT_PHOTOBOOKS) {
            // The count of editable spaces is passed to the labeller before any label is asked
            // for.
            int editableSpaces = 0;
            for (Space space : getCustomizeProduct().getSpaces()) {
                if (space.isEditable()) ++editableSpaces;
            }
            SpaceLabelProvider labeller = new SpaceLabelProvider(this, editableSpaces);

            ArrayList<Pair<Object, String>> titles = new ArrayList<Pair<Object, String>>();
            int page = 0;
            for (Space space : getCustomizeProduct().getSpaces()) {
                if (space.isEditable()) {
                    Integer key = space.getIndex();

                    // Keys are the space index minus one so they can be matched against
                    // getCurrentPage; for example editable spaces with indexes 1, 2 and 3 give
                    // keys 0, 1 and 2 with labels for positions 0, 1 and 2.
                    key = key - 1;

                    // The label position counts editable spaces only, so skipped non-editable
                    // spaces leave no gaps in the labels.
                    String title = labeller.getLabel(page++);
                    titles.add(new Pair<Object, String>(key, title));
                }
            }
            spinnerAdapter = new SpinnerTitleAdapter(this, titles, true);
        }
        if (spinnerAdapter != null) {
            getPageTitleSpinner().setAdapter(spinnerAdapter);
            int selected = spinnerAdapter.findPositionById(getCurrentPage());
            // findPositionById returns -1 when the current page has no entry, and the selection is
            // then left unchanged.
            if (selected != -1) {
                getPageTitleSpinner().setSelection(selected);
            }
            getPageTitleSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof Pair<?, ?>) {
                        Pair<?, ?> pair = (Pair<?, ?>) item;
                        // Only Integer keys lead to navigation; other items are ignored.
                        if (pair.first instanceof Integer) {
                            navigateToPage((Integer) pair.first);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            ViewUtils.setVisible(true, new View[]{getPageTitleSpinner()});
        }
    }

    @Override
    public CustomizeProductView.SwipeListener createSwipeListener() {
        return new ProductViewListenerImpl(this);
    }

    @Override
    public CustomizeProductView.DoubleTapListener createDoubleTapListener() {
        return new LayerPhotoEditor();
    }

    @Override
    public CustomizeProductView.SingleTapListener createGestureHandler() {
        return new PhotobookTapListener();
    }

    @Override
    public View.OnTouchListener createTouchListener() {
        return null;
    };

    @Override
    public Boolean getStatusBarOverride() {
        return false;
    };

    @Override
    public String getScreenName() {
        return "Customize Photobook";
    }

    @Override
    public void onRefreshUi() {
        // Resets the layout-options flag and restores the save buttons; the spinner is shown again
        // only if initSpacesSpinner gave it an adapter.
        changeTemplateShown = false;
        setSaveButtonsVisible(true);
        if (getPageTitleSpinner().getAdapter() != null) ViewUtils.setVisible(true, new View[]{getPageTitleSpinner()});
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putString(REPLACE_PHOTO_LAYER_ID, replaceLayerId);
        // Drawer visibility is saved from isShown, so restoreState can show it again without the
        // slide animation.
        outState.putBoolean(IS_DRAWER_REPLACE_PHOTO_SHOWN, replacePhotoDrawer.isShown());
        outState.putBoolean(IS_CHANGE_BOOK_TEMPLATE_SHOWN, changeTemplateShown);
    }

    private void closeChangeTemplate() {
        ViewUtils.setVisible(false, new View[]{getProductOptionsView()});
        onRefreshUi();
    }

    private void closeReplacePhotoDrawer() {
        // The selection and the target layer are cleared before hiding, so a later open starts
        // with no selection.
        this.replaceLayerId = null;
        photoAdapter.clearSelected();
        replacePhotoDrawer.startAnimation(slideOutAnimation);
        ViewUtils.setVisible(false, new View[]{replacePhotoDrawer});
    }

    @Override
    public void restoreState(Bundle inState) {
        super.restoreState(inState);
        this.replaceLayerId = inState.getString(REPLACE_PHOTO_LAYER_ID);
        // Only visibility and the target layer id come back here; the drawer's image and selection
        // are refilled by onDesignReady through showReplacePhotoDrawer.
        ViewUtils.setVisible(inState.getBoolean(IS_DRAWER_REPLACE_PHOTO_SHOWN), new View[]{replacePhotoDrawer});
        this.changeTemplateShown = inState.getBoolean(IS_CHANGE_BOOK_TEMPLATE_SHOWN);
    }

    @Override
    public void onBackPressed() {
        // Back closes the layout options first, then the replace drawer, and leaves the screen
        // only when neither is shown.
        if (getProductOptionsView().isShown()) {
            closeChangeTemplate();
            return;
        }
        if (replacePhotoDrawer.isShown()) {
            closeReplacePhotoDrawer();
            return;
        }
        super.onBackPressed();
    }

    private void setSaveButtonsVisible(boolean visible) {
        ViewUtils.setVisible(visible, new View[]{saveToCartView});
        if (visible) {
            // The forward button is not simply shown: updateForwardButton keeps it hidden on the
            // last page.
            updateForwardButton();
        } else {
            ViewUtils.setVisible(false, new View[]{forwardButtonLayout});
        }
    }

    @Override
    public void cancelLoading() {
        super.cancelLoading();
    }

    @Override
    public void onPhotoRemoved(GenericPhoto photo) {
        // Keeps the replace drawer's photo list in step with photos removed elsewhere in the
        // screen.
        photoAdapter.getPhotos().remove(photo);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoUpdated(GenericPhoto photo, boolean wasAdded) {
        // Appends the photo to the drawer's list and refreshes the grid; wasAdded is not
        // consulted.
        photoAdapter.getPhotos().add(photo);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void nextPage() {
        // Leaving page 0 first renders its preview, and the superclass advance runs only from the
        // render callback.
        if (getCurrentPage() == 0) {
            renderPreview(new ResultCallback2() {
                @Override
                public void onComplete(boolean result) {
                    ActivityCustomizePhotobook.super.nextPage();
                }
            });
        } else {
            super.nextPage();
        }
    }

    @Override
    public void selectBuildOption(ProductBuildOption buildOption, boolean markDirty) {
        boolean applyOption = false;
        String originalTemplate = getCustomizeProduct().getTemplateName();
        // With no current template name applyOption stays false, so the user is asked to confirm
        // that changes will be lost.
        if (originalTemplate != null) {
            String newTemplate = buildOption.getName();
            if (originalTemplate.equalsIgnoreCase(newTemplate)) {
                closeChangeTemplate();
                return;
            } else {

                // Names are reversed so the search finds spaces from the end; after the loop each
                // index is the second space in the reversed name, or -1 when the name has fewer
                // than two spaces.
                String reverseOriginalTemplate = new StringBuilder(originalTemplate).reverse().toString();
                String reverseNewTemplate = new StringBuilder(newTemplate).reverse().toString();

                int firstIndexOfSpace = -1;
                for (int i = 0; i < 2; i++) {
                    firstIndexOfSpace = reverseOriginalTemplate.indexOf(' ', ++firstIndexOfSpace);
                }
                int firstIndexOfSpace2 = -1;
                for (int i = 0; i < 2; i++) {
                    firstIndexOfSpace2 = reverseNewTemplate.indexOf(' ', ++firstIndexOfSpace2);
                }

                // Cutting the reversed names at that space drops the last two words; for example
                // "A B C D" reversed is "D C B A", the second space is at 3, and " B A" remains,
                // which equals the result for "A B X Y", so that switch keeps the layers.
                if (firstIndexOfSpace != -1 && firstIndexOfSpace2 != -1) {
                    reverseOriginalTemplate = reverseOriginalTemplate.substring(firstIndexOfSpace);
                    reverseNewTemplate = reverseNewTemplate.substring(firstIndexOfSpace2);

                    if (reverseOriginalTemplate.equalsIgnoreCase(reverseNewTemplate)) {
                        applyOption = true;
                    }

                }
            }
        }

        if (applyOption) {
            // The reference to the product is taken before applyBuildOption so copyImageLayersFrom
            // can read the previous image layers from it.
            CustomizeProduct clonedProduct = getCustomizeProduct();
            applyBuildOption(buildOption, false);
            boolean copied = getCustomizeProduct().copyImageLayersFrom(clonedProduct);
            // If the layers cannot be copied the user is told and the new template is filled with
            // random photos instead.
            if (!copied) {
                DialogUtils.showErrorDialog(this, getString(R.string.copy_template_unsuccessful));
                autoFillPhotos();
            }
        } else {
            DialogUtils.showMessageDialog(this, getString(R.string.change_template_changes_will_be_lost), new ConfirmDialogFragment.Listener() {
                @Override
                public void onResult(StyledDialogFragment dialog, boolean ok) {
                    // The activity comes from the dialog, so the answer is applied to whichever
                    // instance the dialog is attached to when it is answered.
                    ActivityCustomizePhotobook a = (ActivityCustomizePhotobook) dialog.getActivity();
                    if (ok) a.applyBuildOption(buildOption, true);
                    else a.closeChangeTemplate();
                }
            });
        }

    }

    private void updateForwardButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout on the last page; for
        // example with 10 pages the button is hidden only on page 9.
        ViewUtils.setVisibility(getCurrentPage() == getTotalPages() - 1 ? View.INVISIBLE : View.VISIBLE, new View[]{forwardButtonLayout});
    }

    @Override
    public void onPageChanged() {
        // The spinner adapter is null for products other than layflat photobooks, in which case
        // only the forward button is updated.
        SpinnerTitleAdapter adapt = (SpinnerTitleAdapter) getPageTitleSpinner().getAdapter();
        if (adapt != null) {
            int selected = adapt.findPositionById(getCurrentPage());
            if (selected != -1) {
                getPageTitleSpinner().setSelection(selected);
            }
        }
        updateForwardButton();
    }

    @Override
    public void onAutoArrangeCompleted() {
    }

    public void showReplacePhotoDrawerForLayer(Layer layer) {
        // A null layer leaves the drawer closed and replaceLayerId unchanged.
        if (layer == null) return;

        showReplacePhotoDrawer(layer);
        replacePhotoDrawer.startAnimation(slideInAnimation);
        ViewUtils.setVisible(true, new View[]{replacePhotoDrawer});
    }

    private void showReplacePhotoDrawer(Layer imageLayer) {
        if (imageLayer != null) {
            this.replaceLayerId = imageLayer.getId();

            GenericPhoto photo = null;
            // The drawer preselects the photo matching the layer's current photo data; a layer
            // with no container keeps the previous selection.
            if (imageLayer.getContainer() != null) {
                photo = photoAdapter.findPhoto(imageLayer.getContainer().photoData);
                photoAdapter.setSelected(photo);
            }

            // The old image is cleared first so a stale photo is not shown while the new one loads
            // or when no photo matches.
            currentImageView.setImageBitmap((Bitmap) null);

            if (photo != null) {
                // Loaded at half the screen width.
                ImageLoader.displayDefault(this, photo.getImageUrl(), currentImageView, 0, ViewUtils.getScreenWidth(this) / 2, null);
            }
        }
    }

    @Override
    public void setTextEditorVisible(boolean visible) {
        ViewUtils.setVisible(visible, new View[]{getTextEditorLayout()});
        // The title bar is hidden while the text editor is open and returns when it closes.
        setTitleBarVisible(!visible);
        if (!visible) {
            ViewUtils.resetViews(this, new View[]{getTextEditorLayout()});
        }
    }


    @Override
    public boolean canEditLayer(Layer layer) {
        // Layers added by the user can be edited only while the text editor is shown; template
        // layers can always be edited.
        return isTextEditorShown() || !layer.isAddedByUser();
    }

    @Override
    public void showLayoutOptions() {
        setSaveButtonsVisible(false);
        ViewUtils.setVisible(false, new View[]{getPageTitleSpinner()});
        super.showLayoutOptions();
        changeTemplateShown = getProductOptionsView().isShown();
    }

    public void addTextLayer(CustomizeProductView view) {
        // A text layer is added to the space if needed before the list is read, so spaces that
        // support text always have one.
        view.getSpace().addTextLayerIfNecessary();

        List<Layer> textLayers = view.getTextLayers();
        if (!textLayers.isEmpty()) {

            EditText firstEditText = null;
            for (Layer layer : textLayers) {
                EditText editText = layer.getEditText();
                if (editText == null) {
                    // Layers without an EditText get one from the view, and the EditText is read
                    // again afterwards so a newly created one can receive focus.
                    view.addTextLayer(layer);
                }
                if (firstEditText == null)
                    firstEditText = layer.getEditText();
            }
            if (null != firstEditText) {
                firstEditText.requestFocus();
                ViewUtils.showKeyboard(this, firstEditText);
            }
            trackEvent("Tools - Add Text");
        } else
            Toast.makeText(getApplicationContext(), R.string.product_does_not_support_text, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDesignReady() {
        // The first auto-fill happens only on page 0, while that space is empty and no fill has
        // finished yet; later empty spaces are auto-arranged instead.
        if (!initialFillDone && getCustomizeProductView().getSpace().isEmpty() && getCurrentPage() == 0) {
            autoFillPhotos();
        } else {
            if (getCustomizeProductView().getSpace().isEmpty()) {
                autoArrangePhotos();
            }
            // Restores the drawer contents and layout options that were open when state was saved.
            if (replaceLayerId != null) {
                showReplacePhotoDrawer(getCustomizeProductView().getSpace().getLayerById(replaceLayerId));
            }
            if (changeTemplateShown) {
                showLayoutOptions();
            }
        }

        // Each space focuses a template text layer at most once; the flag is set before the posted
        // focus so later calls skip this.
        if (getCustomizeProductView().getFocusedTextLayer() == null && !getCustomizeProductView().getSpace().wasTextAutomaticallyFocused()) {
            List<Layer> textLayers = getCustomizeProductView().getTextLayers();
            if (!textLayers.isEmpty()) {
                for (final Layer layer : textLayers) {
                    if (!layer.isAddedByUser() && layer.getEditText() != null) {
                        getCustomizeProductView().getSpace().markTextAutomaticallyFocused();
                        // Focus and keyboard are posted to run after the view's pending work, and
                        // the method returns after the first suitable layer.
                        getCustomizeProductView().post(new Runnable() {

                            @Override
                            public void run() {
                                layer.getEditText().requestFocus();
                                ViewUtils.showKeyboard(ActivityCustomizePhotobook.this, layer.getEditText());
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    // Fills every image layer of every space with a randomly chosen photo
    private void autoFillPhotos() {
        // A second call while a fill is running returns at once, so layers are never populated by
        // two fills together.
        if (!autoFillRunning) {
            autoFillRunning = true;
            getCustomizeProductView().fadeOut();
        }
        else{
            return;
        }

        ViewUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                initializeView();
                // Margins are applied on both sides, hence the doubling; the remaining width and
                // height set each space's global scale.
                int margins = Math.round(getResources().getDimension(R.dimen.customize_product_view_margins) * 2.0F);
                int width = getCustomizeViewContainer().getWidth() - margins;
                int height = getCustomizeViewContainer().getHeight() - margins;
                // conteggo la quantità di layer su cui dover fare il populate
                List<Space> spaces = getCustomizeProduct().getSpaces();
                int total = 0;
                for (Space space : spaces) {
                    total += space.getImageLayersCount();
                }

                // inizializzo il counter che mi dice quando abbia eseguito il populate su tutti i layer
                final AtomicInteger counter = new AtomicInteger(total);

                ResultCallback2 populateCallback = new ResultCallback2() {
                    @Override
                    public void onComplete(boolean result) {
                        // Only the last of the total callbacks finishes the fill; earlier ones
                        // just count down.
                        if (counter.decrementAndGet() == 0) {
                            autoFillRunning = false;
                            initialFillDone = true;
                            getCustomizeProductView().postInvalidate();
                            // refresh final previews
                            loadLayerPreviews();
                        }
                    }
                };

                for (Space space : spaces) {

                    float globalScale = space.calculateGlobalScale(width, height);
                    space.setGlobalScale(globalScale);

                    if (!getPlacedPhotos().isEmpty()) {

                        for (Layer imageLayer : space.getLayers()) {
                            if (imageLayer.getType() == Layer.LayerType.IMAGE) {
                                // Each image layer gets an independent random pick, so one photo
                                // can fill several layers; for example with 3 photos a random
                                // value of 0.7 gives index 2.
                                int randomIndex = (int) (Math.random() * getPlacedPhotos().size());
                                GenericPhoto photo = getPlacedPhotos().get(randomIndex);
                                imageLayer.populateLayerWithImage(ActivityCustomizePhotobook.this, photo, globalScale, populateCallback);
                            }
                        }

                    }
                }

                // With no layers to fill or no photos to place, no callback arrives, so completion
                // is signalled here.
                if (total == 0 || getPlacedPhotos().isEmpty()) {
                    // Setting the counter to 1 makes the single manual call reach zero and run the
                    // completion steps.
                    counter.set(1);
                    populateCallback.onComplete(true);
                }
            }
        });
    }

    private void checkDefaultText(final ResultCallback2 callback) {
        List<Space> spaces = getCustomizeProduct().getSpaces();
        // The space's position in the list is the page opened when the user declines the dialog.
        for (int i = 0; i < spaces.size(); i++) {
            Space space = spaces.get(i);
            List<Layer> textLayers = space.getLayers(Layer.LayerType.TEXT);
            for (Layer layer : textLayers) {
                // A layer still showing its non-blank default text triggers the dialog; only the
                // first such layer is reported.
                if (StringUtils.isNotBlank(layer.getDefaultText()) && layer.getDefaultText().equals(layer.getText())) {
                    final int pageToGo = i;
                    DialogUtils.showMessageDialog(this, getString(R.string.default_text_not_changed), new ConfirmDialogFragment.Listener() {

                        @Override
                        public void onResult(StyledDialogFragment dialog, boolean result) {
                            if (!result) {
                                navigateToPage(pageToGo);
                            }
                            // The callback gets the dialog answer, so declining stops the save
                            // after moving to that page.
                            callback.onComplete(result);
                        }
                    });
                    return;
                }
            }
        }
        // Reached only when no default text is left, and the flow goes on with true.
        callback.onComplete(true);
    }

    private void checkSpaceFull(ResultCallback2 resultCallback) {
        // Reports not full while an auto-fill is running or when the view has no space.
        boolean full = !autoFillRunning && getCustomizeProductView().getSpace() != null && getCustomizeProductView().getSpace().isFull();
        resultCallback.onComplete(full);
    }

}
