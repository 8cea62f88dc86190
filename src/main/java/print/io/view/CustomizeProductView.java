/*
 * Renders a product Space as a scaled background, per-layer images with resolution warnings and a
 * highlight, an overlay and outline strokes, and hosts sibling text editors and image views in its
 * parent FrameLayout. init sets up gestures and paints, setCustomizeProductViewListener wires the
 * callbacks, and setProduct stores the space and calls reload, which queues every image download
 * against a latch that opens imagesLatch when the last one completes. onMeasure fits the view to
 * the print aspect ratio, sets globalScale and schedules measureCallback, which waits for
 * imagesLatch off the UI thread and then runs createDesignBitmaps on it. Until createDesignBitmaps
 * opens bitmapsLatch, postInvalidate holds redraws back, and touches go through a GestureDetector
 * to the tap, double-tap and swipe listeners.
 */
package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import print.io.CartUtils;
import print.io.DecodedImage;
import print.io.FontApplier;
import print.io.ImageLoader;
import print.io.ImageLoader.ImageLoadListener;
import print.io.R;
import print.io.StringUtils;
import print.io.TextGestureListener;
import print.io.ViewUtils;
import print.io.beans.CustomizeProduct;
import print.io.beans.producttemplate.Font;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Layer.FontHAlignment;
import print.io.beans.producttemplate.Layer.FontVAlignment;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageView;
import print.io.piopublic.ProductType;
import print.io.superactivities.SuperActivityCustomize;

/**
 * Must sit directly inside a FrameLayout: editors, overlay image views and the selection outline
 * are added to that parent as siblings, positioned in view pixels computed as layer coordinates
 * times globalScale.
 */
public class CustomizeProductView extends View
{
    /**
     * Called from onDoubleTap with the id of the IMAGE layer under the touch, found by
     * findImageLayerId; skipped while the listener reports busy or when no image layer is hit.
     */
    public interface DoubleTapListener
    {
        void onLayerDoubleTapped(CustomizeProductView customizeProductView, String id);
    }

    /**
     * Called from onSingleTapConfirmed, which GestureDetector fires only once the double-tap
     * window has passed without a second tap, so a double tap never also produces a single tap.
     */
    public interface SingleTapListener
    {
        void onLayerTapped(CustomizeProductView customizeProductView, String id);
    }

    /**
     * Driven by onFling on mostly horizontal flings: a positive x velocity (finger moving right)
     * calls previous, a negative one calls next.
     */
    public interface SwipeListener
    {
        void next();
        void previous();
    }

    /**
     * Static and shared by all instances; every constructor rewrites them from dp values using its
     * own context, so the last view created sets them for all.
     */
    public static float thinStroke, thickStroke;
    public static float selectionThickness;
    public static float selectionDashLength;
    public static float textSelectionThickness;
    public static float textSelectionDashLength;
    /**
     * Copied from the listener in setCustomizeProductViewListener; receives the touch events the
     * gesture detector does not consume, unless the listener reports busy.
     */
    public View.OnTouchListener touchListener;
    public CustomizeProductViewListener listener;
    /**
     * One-count latch created by reload and opened by createDesignBitmaps (or by the next reload);
     * while it is closed, postInvalidate keeps deferring redraws.
     */
    public CountDownLatch bitmapsLatch;
    /**
     * One-count latch opened once every queued download has reported, or at once when reload finds
     * nothing to download; measureCallback waits on it before building bitmaps.
     */
    public CountDownLatch imagesLatch;
    public DoubleTapListener doubleTapListener;
    public GestureDetector gestureDetector;
    public SingleTapListener singleTapListener;
    public SwipeListener swipeListener;
    /**
     * Reused on each onDraw to scale and centre the resolution warning icon inside a layer box.
     */
    public Matrix iconMatrix;
    public Paint clearPaint;
    public Paint resolutionWarningPaint;
    public Paint strokePaint;

    /**
     * View-sized copies made in createDesignBitmaps; the matching Source bitmaps below keep the
     * downloaded images so a new size can be rescaled from them.
     */
    public Bitmap backgroundBitmap;
    public Bitmap overlayBitmap;
    public Bitmap backgroundSource;
    public Bitmap overlaySource;
    public Bitmap resolutionWarningIcon;
    public boolean drawResolutionWarnings = true;

    /**
     * Size the last measureCallback run acted on; reload sets both to zero so the next run
     * rebuilds even if the measured size did not change.
     */
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Decode limits from ViewUtils, passed to every ImageLoader request.
     */
    public int maxImageWidth;
    public int maxImageHeight;
    public Layer focusedTextLayer;
    /**
     * Downloaded images for DESIGN layers that have exactly one URL, keyed by layer. reload
     * replaces both maps, and each download callback compares the map it captured with the current
     * field to tell whether its result still belongs to the current space.
     */
    public Map<Layer, Bitmap> backgroundImages;
    public Map<Layer, Bitmap> overlayImages;
    /**
     * selectedLayer is shown by a SelectedLayerView outline in the parent; highlightedLayer is
     * filled in onDraw with highlightPaint at animationAlpha.
     */
    public Layer selectedLayer;
    public Layer highlightedLayer;

    public FragmentActivity activity;
    /**
     * Wraps backgroundBitmap so prepareBackgroundCanvas can tint it; onDraw's parameter of the
     * same name hides this field there.
     */
    public Canvas canvas;
    public FrameLayout.LayoutParams originalLayoutParams; // Restore layout params when loading a new Space
    /**
     * View pixels per print unit, set in onMeasure; every layer coordinate is multiplied by it
     * before drawing, hit testing or placing child views.
     */
    public float globalScale = 1.0f;
    public RelativeLayout rootLayout;
    public ProductType productType;
    public Space space;
    public SelectedLayerView selectedLayerView;
    public Paint highlightPaint;
    /**
     * Ranges 0 to 64, stepped by fadeIn and fadeOut; at 0 the highlight, the layer strokes and the
     * outer border are all invisible.
     */
    public int animationAlpha;
    /**
     * Incremented by each createDesignBitmaps call and drained by measureCallback, one
     * onEditingStarted call per unit.
     */
    public int pendingRedraws;
    /**
     * Top-left of this view in its window, refreshed on size changes and on each ACTION_DOWN;
     * findImageLayerId adds it to layer bounds before comparing them with raw touch coordinates.
     */
    public int windowX;
    public int windowY;
    /**
     * Both fade threads hold this monitor for their whole loop, so a fade started while another
     * runs waits for it to finish instead of interleaving steps.
     */
    public Object lock = new Object();

    public CustomizeProductView(Context context)
    {
        this(context, null, 0);
    }

    public CustomizeProductView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so every instance sets the static stroke sizes;
     * activity, listener and the gesture detector stay null until init and
     * setCustomizeProductViewListener are called.
     */
    public CustomizeProductView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        thinStroke = ViewUtils.dpToPx(context, 1);
        thickStroke = ViewUtils.dpToPx(context, 2);
        selectionThickness = ViewUtils.dpToPx(context, 4);
        selectionDashLength = ViewUtils.dpToPx(context, 8);
        textSelectionThickness = ViewUtils.dpToPx(context, 1);
        textSelectionDashLength = ViewUtils.dpToPx(context, 4);
    }

    // Called when the view's measuring is complete.
    // Prepares the Canvas for future drawing.
    @SuppressLint("NewApi")
    private void createDesignBitmaps(final int width, final int height)
    {
        // Counted before the size check, so a zero-size call still yields one onEditingStarted in
        // measureCallback, while bitmapsLatch stays closed and redraws stay deferred.
        pendingRedraws++;
        if (width == 0 || height == 0)
        {
            return;
        }

        Log.i("CustomizeProductView", "createDesignBitmaps(" + width + ", " + height + ")");

        // Adjust the CustomizeProductView's size to the measured size.
        if (originalLayoutParams == null)
        {
            // Captured only on the first call, before the params are overwritten with a measured
            // size, so setProduct can restore the unconstrained params and let onMeasure fit a new
            // aspect ratio.
            originalLayoutParams = new FrameLayout.LayoutParams(getLayoutParams());
        }

        // Pins the view to the fitted size so the parent FrameLayout lays it out exactly as
        // measured.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutParams());
        params.width = width;
        params.height = height;
        setLayoutParams(params);

        Bitmap bitmapToRecycle;

        // Background bitmap
        bitmapToRecycle = backgroundBitmap;
        if (backgroundSource != null)
        {
            // Stretches the source to the view size; onMeasure already gave the view the print's
            // aspect ratio.
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundSource, width, height, true);
            // Tints the fresh copy with the space's background colour, if any.
            prepareBackgroundCanvas(width, height);
        }
        else
        {
            backgroundBitmap = null;
        }

        ViewUtils.recycle(bitmapToRecycle);

        // Overlay bitmap
        bitmapToRecycle = overlayBitmap;
        if (overlaySource != null)
        {
            overlayBitmap = Bitmap.createScaledBitmap(overlaySource, width, height, true);
        }
        else
        {
            overlayBitmap = null;
        }

        ViewUtils.recycle(bitmapToRecycle);

        final FrameLayout frameLayout;
        if (getParent() instanceof FrameLayout)
        {
            frameLayout = (FrameLayout) getParent();
        }
        else
        {
            Log.e("CustomizeProductView", "CustomizeProductView needs to be inside FrameLayout");
            frameLayout = null;
        }

        // Old editors and image views are removed first, so repeated measure passes do not stack
        // duplicates in the parent.
        removeLayerViews();

        for (Layer layer : space.getLayers())
        {
            // Draw layer images
            Bitmap layerBackground = backgroundImages.get(layer);
            if (layerBackground != null)
            {
                // Each layer with a downloaded background gets a fresh container whose bitmap is
                // scaled to the full view size; onDraw draws it at the layer's scaled top-left
                // corner.
                layer.setContainer(new LayerImageContainer());
                Bitmap result = layerBackground;
                layer.getContainer().bitmap = Bitmap.createScaledBitmap(result, width, height, true);
            }

            if (frameLayout != null)
            {
                // Create overlay images if appropriate
                Bitmap layerOverlay = overlayImages.get(layer);
                if (layerOverlay != null)
                {
                    // The unscaled overlay bitmap is shown in an image view sized to the layer
                    // box; FIT_XY stretches it to fill that box.
                    MyImageView imageView = createImageView(layer);

                    frameLayout.addView(imageView);
                    imageView.setImageBitmap(layerOverlay);
                }

                // Create layer EditTexts if appropriate
                else if (layer.getType() == Layer.LayerType.TEXT)
                {
                    EditText editText = createEditText(layer);
                    layer.setEditText(editText);
                    frameLayout.addView(editText);
                }
            }
        }

        // Add the select indicator view
        updateSelectionOverlay();

        // Bitmaps are ready; deferred redraws may run now
        bitmapsLatch.countDown();
        postInvalidate();
    }

    /**
     * Each download callback calls this exactly once, success or failure. With two downloads the
     * first leaves the count at 1, the second reaches 0, triggers a redraw and opens imagesLatch.
     */
    private void countDownAndRedraw(CountDownLatch latch)
    {
        latch.countDown();
        if (latch.getCount() == 0)
        {
            // Everything is done downloading. Force a redraw.
            postInvalidate();

            imagesLatch.countDown();
        }
    }

    /**
     * Builds an editor covering the layer's scaled box. Missing font size, alignment and colour
     * are written back into the layer itself (42, CENTER, MIDDLE, black), so the defaults persist
     * after this call.
     */
    @SuppressLint("RtlHardcoded")
    private EditText createEditText(final Layer layer)
    {
        int width = Math.round(layer.getWidth() * globalScale);
        int height = Math.round(layer.getHeight() * globalScale);
        int xPos = Math.round(layer.getX1() * globalScale);
        int yPos = Math.round(layer.getY1() * globalScale);

        Font font = layer.getFont();
        if (layer.getFontSize() < 1)
        {
            layer.setFontSize(42);
        }

        // The layer's size is in print units; ViewUtils scales it by globalScale to match the
        // shrunken view.
        float fontSize = ViewUtils.scaleFontSize(layer.getFontSize(), globalScale);
        if (layer.getFontHAlignment() == null)
        {
            layer.setFontHAlignment(FontHAlignment.CENTER);
        }
        FontHAlignment fha = layer.getFontHAlignment();

        if (layer.getFontVAlignment() == null)
        {
            layer.setFontVAlignment(FontVAlignment.MIDDLE);
        }
        FontVAlignment fva = layer.getFontVAlignment();

        if (StringUtils.isBlank(layer.getColor()))
        {
            layer.setColor("#000000");
        }

        String color = layer.getColor();
        String text = layer.getText();

        EditText editText = new EditText(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = xPos;
        params.topMargin = yPos;
        editText.setLayoutParams(params);
        // Keeps editing inline instead of switching to the full-screen extract editor in
        // landscape.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setPadding(0, 0, 0, 0);
        FontApplier.applyFont(editText, font);
        editText.setTextSize(fontSize);

        // Horizontal and vertical gravities are OR-ed together; the defaults give
        // CENTER_HORIZONTAL | CENTER_VERTICAL, and RIGHT with BOTTOM gives Gravity.RIGHT |
        // Gravity.BOTTOM.
        int align = 0;
        if (fha == FontHAlignment.LEFT)
        {
            align = Gravity.LEFT;
        }
        else if (fha == FontHAlignment.CENTER)
        {
            align = Gravity.CENTER_HORIZONTAL;
        }
        else if (fha == FontHAlignment.RIGHT)
        {
            align = Gravity.RIGHT;
        }

        if (fva == FontVAlignment.TOP)
        {
            align |= Gravity.TOP;
        }
        else if (fva == FontVAlignment.MIDDLE)
        {
            align |= Gravity.CENTER_VERTICAL;
        }
        else if (fva == FontVAlignment.BOTTOM)
        {
            align |= Gravity.BOTTOM;
        }

        editText.setGravity(align);
        // Color.parseColor throws IllegalArgumentException on an unparsable string; blank colours
        // were replaced with black above.
        editText.setTextColor(Color.parseColor(color));
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setText(text);

        // Every edit is copied into the layer, so the layer always holds the current text.
        editText.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                layer.setText(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void afterTextChanged(Editable s)
            {
            }
        });

        // Gaining focus selects the layer, refreshes the alignment buttons, sets the listener
        // loading and records the focused text layer; losing focus clears both the focused layer
        // and the selection. deselectAll sets loading back to false.
        editText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                setSelectedLayer(hasFocus ? layer : null);

                // Update the Alignment menu buttons if applicable
                if (hasFocus)
                {
                    if (activity instanceof SuperActivityCustomize)
                    {
                        ((SuperActivityCustomize) activity).updateAlignmentButtons(layer);
                    }

                    listener.setLoading(true);

                    // Finds the text layer whose editor is the focused view; for this editor that
                    // is the captured layer itself.
                    for (Layer childLayer : space.getLayers())
                    {
                        if (childLayer.getType() == Layer.LayerType.TEXT && v == childLayer.getEditText())
                        {
                            setFocusedTextLayer(childLayer);

                            break;
                        }
                    }
                }
                else
                {
                    setFocusedTextLayer(null);
                    clearSelectedLayer();
                }
            }
        });

        // One detector per editor; it decides which touches this view should also see.
        final GestureDetector touchGestureDetector = new GestureDetector(activity, new TextGestureListener());
        editText.setOnTouchListener(new OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Pass the event directly to this CustomizeProductView
                // if this layer is not editable
                if (!listener.canEditLayer(layer))
                {
                    event.offsetLocation(v.getLeft(), v.getTop());

                    return CustomizeProductView.this.onTouchEvent(event);
                }

                // For an editable layer, touches the detector handles are also fed to this view
                // unshifted. Returning false for the rest lets the EditText handle them normally
                // (focus, cursor).
                boolean handled = touchGestureDetector.onTouchEvent(event);
                if (handled)
                {
                    CustomizeProductView.this.onTouchEvent(event);
                }

                return handled;
            }
        });

        return editText;
    }

    /**
     * Needs the listener to be set.
     */
    public CustomizeProduct getCustomizeProduct()
    {
        return listener.getCustomizeProduct();
    }

    /**
     * Wraps backgroundBitmap in a Canvas and, when the space has a background colour, multiplies
     * it in: MULTIPLY keeps black pixels black and turns white pixels into the colour. An
     * unparsable colour is logged and the bitmap stays untinted.
     */
    private void prepareBackgroundCanvas(int width, int height)
    {
        if (backgroundBitmap == null)
        {
            // Creates a blank ARGB_8888 bitmap of the given size when there is none to tint.
            backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        canvas = new Canvas(backgroundBitmap);
        if (space.getBackgroundColor() != null)
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);

            try
            {
                int bgColor = Color.parseColor(space.getBackgroundColor());

                canvas.drawColor(bgColor, Mode.MULTIPLY);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
    }

    /**
     * Unlike the editors, which use margins, the image view is placed with setX/setY at the
     * scaled, unrounded layer origin and sized to the rounded, scaled layer box.
     */
    private MyImageView createImageView(Layer layer)
    {
        int width = Math.round(layer.getWidth() * globalScale);
        int height = Math.round(layer.getHeight() * globalScale);

        MyImageView result = new MyImageView(activity);
        result.setX(layer.getX1() * globalScale);
        result.setY(layer.getY1() * globalScale);
        result.setScaleType(ImageView.ScaleType.FIT_XY);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        result.setLayoutParams(params);

        return result;
    }

    /**
     * Rebuilds the outline view each time rather than moving it: image layers get a thick yellow
     * dash, text layers a thin red one, and other layer types keep SelectedLayerView's defaults.
     * With no selection the existing outline is removed; nothing happens when the parent is not a
     * FrameLayout.
     */
    private void updateSelectionOverlay()
    {
        if (getParent() instanceof FrameLayout)
        {
            FrameLayout frameLayout = (FrameLayout) getParent();
            Layer layer = selectedLayer;
            if (layer != null)
            {
                int xPos = Math.round(layer.getX1() * getGlobalScale());
                int yPos = Math.round(layer.getY1() * getGlobalScale());

                int width = Math.round(layer.getWidth() * getGlobalScale());
                int height = Math.round(layer.getHeight() * getGlobalScale());

                if (selectedLayerView != null)
                {
                    frameLayout.removeView(selectedLayerView);
                }

                selectedLayerView = new SelectedLayerView(activity);
                switch (layer.getType())
                {
                    case IMAGE:
                        selectedLayerView.setColor(Color.YELLOW);
                        selectedLayerView.setThickness(selectionThickness);
                        selectedLayerView.setDashLength(selectionDashLength);
                        break;

                    case TEXT:
                        selectedLayerView.setColor(Color.RED);
                        selectedLayerView.setThickness(textSelectionThickness);
                        selectedLayerView.setDashLength(textSelectionDashLength);
                        break;
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = xPos;
                params.topMargin = yPos;

                selectedLayerView.setLayoutParams(params);
                frameLayout.addView(selectedLayerView);
            }
            else if (selectedLayerView != null)
            {
                frameLayout.removeView(selectedLayerView);
            }
        }
    }

    private void updateWindowLocation()
    {
        int[] xy = new int[2];
        getLocationInWindow(xy);

        windowX = xy[0];
        windowY = xy[1];
    }

    /**
     * Resets all per-space state and starts the downloads for the current space. The new closed
     * bitmapsLatch suspends drawing until createDesignBitmaps runs; the old one is opened first so
     * anything still holding it is released.
     */
    private void reload()
    {
        if (bitmapsLatch != null)
        {
            bitmapsLatch.countDown();
        }

        bitmapsLatch = new CountDownLatch(1);

        // Clearing these makes per-layer callbacks from earlier loads see a different map and
        // recycle their bitmaps instead of storing them.
        backgroundSource = null;
        overlaySource = null;
        backgroundImages = null;
        overlayImages = null;

        // Remove all EditText and overlay image views
        removeLayerViews();

        // Zero forces measureCallback to rebuild even when the next measured size equals the old
        // one.
        canvasWidth = 0;
        canvasHeight = 0;

        if (space != null)
        {
            // Prepare the "Resolution warning" icon.
            if (resolutionWarningIcon == null || resolutionWarningIcon.isRecycled())
            {
                // Needed again after recycle(), which recycles the icon and sets it to null.
                resolutionWarningIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_resolution_warning_big);
            }

            // Add a default text layer to this space if possible
            if (CartUtils.isCustomizable(productType))
            {
                space.addTextLayerIfNecessary();
            }

            // Only the first layer can be the design layer; the space must have at least one
            // layer, since get(0) throws on an empty list.
            Layer designLayer = space.getLayers().get(0);
            designLayer = (designLayer.getType() == Layer.LayerType.DESIGN ? designLayer : null);
            // Counts exactly the requests queued below. The design layer adds one per non-blank
            // URL; every other DESIGN layer adds one only when exactly one URL is set. Example:
            // [D0 with both, D1 background only, D2 with both, a TEXT layer] gives 2 + 1 + 0 + 0 =
            // 3.
            int downloadCount = 0;
            if (designLayer != null)
            {
                if (StringUtils.isNotBlank(designLayer.getBackgroundImageUrl()))
                {
                    downloadCount++;
                }
                if (StringUtils.isNotBlank(designLayer.getOverlayImageUrl()))
                {
                    downloadCount++;
                }
            }

            for (Layer layer : space.getLayers())
            {
                if (layer.getType() == Layer.LayerType.DESIGN)
                {
                    String url = null;
                    if (StringUtils.isNotBlank(layer.getBackgroundImageUrl())
                            ^ StringUtils.isNotBlank(layer.getOverlayImageUrl()))
                    {
                        if (!StringUtils.isNotBlank(layer.getBackgroundImageUrl()))
                        {
                            url = layer.getOverlayImageUrl();
                        }
                        else
                        {
                            // A design layer with only a background URL is already counted above,
                            // so it is not counted twice; with only an overlay URL it is counted
                            // again and queued again below, into overlayImages.
                            url = layer.getBackgroundImageUrl();

                            if (layer == designLayer)
                            {
                                url = null;
                            }
                        }
                    }

                    if (url != null)
                    {
                        downloadCount++;
                    }
                }
            }

            // Maps are presized to the layer count and held in finals so the callbacks can later
            // tell whether reload has replaced them.
            imagesLatch = new CountDownLatch(1);
            final Map<Layer, Bitmap> backgroundImages = this.backgroundImages = new HashMap<Layer, Bitmap>(space.getLayers().size());
            final Map<Layer, Bitmap> overlayImages = this.overlayImages = new HashMap<Layer, Bitmap>(space.getLayers().size());

            if (downloadCount != 0)
            {
                // Shared by every request of this reload; because failures count down too,
                // imagesLatch opens even when some downloads fail.
                final CountDownLatch latch = new CountDownLatch(downloadCount);

                if (designLayer != null)
                {
                    if (StringUtils.isNotBlank(designLayer.getBackgroundImageUrl()))
                    {
                        ImageLoader.queueLoad(getContext(), designLayer.getBackgroundImageUrl(), maxImageWidth, maxImageHeight, new ImageLoadListener()
                                {
                                    @Override
                                    public void onImageLoadComplete(boolean success, final DecodedImage decodedImage)
                                    {
                                        // The design layer's images go straight into the Source
                                        // fields; on failure the listener is told editing ended
                                        // and the source stays null.
                                        ViewUtils.recycle(backgroundSource);
                                        backgroundSource = null;

                                        if (decodedImage != null)
                                        {
                                            backgroundSource = decodedImage.getBitmap();
                                        }
                                        else
                                        {
                                            Log.w("CustomizeProductView", "legacy background image download failed");
                                            listener.onEditingEnded();
                                        }

                                        countDownAndRedraw(latch);
                                    }
                                });
                    }
                    if (StringUtils.isNotBlank(designLayer.getOverlayImageUrl()))
                    {
                        ImageLoader.queueLoad(getContext(), designLayer.getOverlayImageUrl(), maxImageWidth, maxImageHeight, new ImageLoadListener()
                                {
                                    @Override
                                    public void onImageLoadComplete(boolean success, final DecodedImage decodedImage)
                                    {
                                        ViewUtils.recycle(overlaySource);
                                        overlaySource = null;

                                        if (decodedImage != null)
                                        {
                                            overlaySource = decodedImage.getBitmap();
                                        }
                                        else
                                        {
                                            Log.w("CustomizeProductView", "legacy overlay image download failed");
                                            listener.onEditingEnded();
                                        }

                                        countDownAndRedraw(latch);
                                    }
                                });
                    }
                }

                for (final Layer layer : space.getLayers())
                {
                    // Java's ^ binds tighter than &&, so this means DESIGN && (background XOR
                    // overlay), the same test as the counting loop.
                    if (layer.getType() == Layer.LayerType.DESIGN
                            && StringUtils.isNotBlank(layer.getBackgroundImageUrl())
                            ^ StringUtils.isNotBlank(layer.getOverlayImageUrl()))
                    {
                        String url = null;

                        // This local hides the listener field, so the callbacks below reach the
                        // field through CustomizeProductView.this.
                        ImageLoadListener listener = null;
                        if (StringUtils.isNotBlank(layer.getBackgroundImageUrl()))
                        {
                            if (layer == designLayer)
                            {
                                // Already queued into backgroundSource above.
                                continue;
                            }

                            url = layer.getBackgroundImageUrl();

                            listener = new ImageLoadListener()
                            {
                                @Override
                                public void onImageLoadComplete(boolean success, final DecodedImage decodedImage)
                                {
                                    if (decodedImage != null)
                                    {
                                        // put returns any earlier bitmap for this layer, which is
                                        // recycled; when the map has been replaced by a later
                                        // reload, the new image is recycled instead of stored.
                                        if (backgroundImages == CustomizeProductView.this.backgroundImages)
                                        {
                                            Log.d("CustomizeProductView", "design layer image loaded; waiting for measuring...");
                                            ViewUtils.recycle(backgroundImages.put(layer, decodedImage.getBitmap()));
                                        }
                                        else
                                        {
                                            ViewUtils.recycle(decodedImage);
                                        }
                                    }
                                    else
                                    {
                                        Log.w("CustomizeProductView", "design layer image download failed");
                                        CustomizeProductView.this.listener.onEditingEnded();
                                    }

                                    countDownAndRedraw(latch);
                                }
                            };
                        }
                        else
                        {
                            url = layer.getOverlayImageUrl();

                            listener = new ImageLoadListener()
                            {
                                @Override
                                public void onImageLoadComplete(boolean success, final DecodedImage decodedImage)
                                {
                                    // bitmap ends up as whatever must be freed: the previous map
                                    // entry, or the new bitmap itself when the result belongs to
                                    // an earlier reload.
                                    Bitmap bitmap = null;
                                    if (decodedImage != null)
                                    {
                                        if (overlayImages == CustomizeProductView.this.overlayImages)
                                        {
                                            Log.d("CustomizeProductView", "overlay layer image loaded; waiting for measuring...");

                                            bitmap = overlayImages.put(layer, decodedImage.getBitmap());
                                        }
                                        else
                                        {
                                            bitmap = decodedImage.getBitmap();
                                        }

                                        ViewUtils.recycle(bitmap);
                                    }
                                    else
                                    {
                                        Log.w("CustomizeProductView", "design layer image download failed");
                                        CustomizeProductView.this.listener.onEditingEnded();
                                    }

                                    countDownAndRedraw(latch);
                                }
                            };
                        }

                        ImageLoader.queueLoad(getContext(), url, maxImageWidth, maxImageHeight, listener);
                    }
                }
            }
            else
            {
                imagesLatch.countDown();
            }
        }
    }

    /**
     * Detaches editors from the text layers and removes every EditText and MyImageView child of
     * the parent, including ones not created here. After removeViewAt the next child shifts into
     * index i, so i and len step back: children [this, E, E, S] become [this, S] with both editors
     * removed.
     */
    private void removeLayerViews()
    {
        if (space != null)
        {
            for (Layer layer : space.getLayers())
            {
                if (layer.getType() == Layer.LayerType.TEXT)
                {
                    layer.setEditText(null);
                }
            }
        }

        if (getParent() instanceof FrameLayout)
        {
            FrameLayout frameLayout = (FrameLayout) getParent();

            for (int i = 0, len = frameLayout.getChildCount(); i < len; i++)
            {
                View child = frameLayout.getChildAt(i);
                if (child instanceof EditText || child instanceof MyImageView)
                {
                    frameLayout.removeViewAt(i);

                    len--;
                    i--;
                }
            }
        }
        else
        {
            Log.e("CustomizeProductView", "CustomizeProductView needs to be inside FrameLayout");
        }
    }

    public void setSelectedLayer(Layer layer)
    {
        selectedLayer = layer;
        updateSelectionOverlay();
    }

    /**
     * Clearing focus fires each editor's focus listener, which clears the focused text layer and
     * the selection.
     */
    private void clearTextFocus()
    {
        if (space != null)
        {
            for (Layer layer : space.getLayers())
            {
                if (layer.getType() == Layer.LayerType.TEXT && layer.getEditText() != null)
                {
                    layer.getEditText().clearFocus();
                }
            }
        }
    }

    /**
     * Supplied by the host. isBusy blocks taps and flings and makes this view swallow unconsumed
     * touches; canEditLayer decides whether an editor takes touches itself.
     */
    public interface CustomizeProductViewListener
    {
        DoubleTapListener getDoubleTapListener();
        OnTouchListener getTouchListener();
        SingleTapListener getSingleTapListener();
        SwipeListener getSwipeListener();
        ProductType getProductType();
        CustomizeProduct getCustomizeProduct();
        boolean isBusy();
        void setLoading(boolean b);
        boolean canEditLayer(Layer layer);
        void onEditingStarted();
        void onEditingEnded();
    }

    /**
     * Hit-tests IMAGE layers against a raw screen point, shifting the scaled layer bounds by the
     * view's window position. Edges are inclusive and the loop does not stop, so when boxes
     * overlap the last matching layer wins. Example: windowX 0, scale 0.5, x1 100, x2 300 covers x
     * 50 to 150.
     */
    public String findImageLayerId(PointF pointF)
    {
        String result = null;

        if (space != null && space.getLayers() != null)
        {
            for (Layer layer : space.getLayers())
            {
                if (layer.getType() == Layer.LayerType.IMAGE)
                {
                    float minX = windowX + layer.getX1() * getGlobalScale();
                    float minY = windowY + layer.getY1() * getGlobalScale();
                    float maxX = windowX + layer.getX2() * getGlobalScale();
                    float maxY = windowY + layer.getY2() * getGlobalScale();

                    if (minX <= pointF.x && maxX >= pointF.x && minY <= pointF.y && maxY >= pointF.y)
                    {
                        result = layer.getId();
                    }
                }
            }
        }

        return result;
    }

    /**
     * No redraw is requested; the change shows at the next draw.
     */
    public void clearHighlightedLayer()
    {
        highlightedLayer = null;
    }

    /**
     * Must run before touches or drawing: onTouchEvent ignores events while gestureDetector is
     * null, and onDraw uses the paints created here once a space is set.
     */
    public void init(FragmentActivity fragmentActivity, RelativeLayout root)
    {
        activity = fragmentActivity;
        rootLayout = root;

        clearHighlightedLayer();
        clearSelectedLayer();

        maxImageWidth = ViewUtils.getMaxImageWidth(activity);
        maxImageHeight = ViewUtils.getMaxImageHeight(activity);

        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        gestureDetector.setOnDoubleTapListener(new OnDoubleTapListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Uses raw coordinates, which findImageLayerId compares after adding the window
                // offset.
                boolean result = false;

                if (!listener.isBusy())
                {
                    PointF point = new PointF();
                    point.x = e.getRawX();
                    point.y = e.getRawY();

                    String layerId = findImageLayerId(point);
                    if (layerId != null && singleTapListener != null)
                    {
                        singleTapListener.onLayerTapped(CustomizeProductView.this, layerId);

                        result = true;
                    }
                }

                return result;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event)
            {
                // It needs to return true to detect double tap
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                boolean result = false;

                if (!listener.isBusy())
                {
                    PointF point = new PointF();
                    point.x = e.getRawX();
                    point.y = e.getRawY();

                    String layerId = findImageLayerId(point);
                    if (layerId != null && doubleTapListener != null)
                    {
                        doubleTapListener.onLayerDoubleTapped(CustomizeProductView.this, layerId);

                        result = true;
                    }
                }

                return result;
            }
        });

        clearPaint = new Paint();
        clearPaint.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, Mode.CLEAR));

        strokePaint = new Paint();
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(thinStroke);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.GREEN);
        highlightPaint.setStyle(Style.FILL);

        // resolution_warning_background fills the whole layer box under the icon.
        resolutionWarningPaint = new Paint();
        resolutionWarningPaint.setColor(getResources().getColor(R.color.resolution_warning_background));
        resolutionWarningPaint.setStyle(Style.FILL);

        resolutionWarningIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_resolution_warning_big);
        iconMatrix = new Matrix();
    }

    /**
     * For a text layer added after the bitmaps were built; positions it with the current
     * globalScale.
     */
    public void addTextLayer(Layer layer)
    {
        if (getParent() instanceof FrameLayout)
        {
            FrameLayout frameLayout = (FrameLayout) getParent();

            EditText editText = createEditText(layer);
            layer.setEditText(editText);
            frameLayout.addView(editText);
        }
        else
        {
            Log.e("CustomizeProductView", "CustomizeProductView needs to be inside FrameLayout");
        }
    }

    /**
     * Sets this view's product type and space and reloads its images.
     */
    public void setProduct(ProductType product, Space space)
    {
        // Restoring the unconstrained params lets the next onMeasure fit the new space's aspect
        // ratio; reload then starts the downloads and requestLayout triggers the measure pass that
        // schedules measureCallback.
        productType = product;
        this.space = space;

        if (originalLayoutParams != null)
        {
            setLayoutParams(originalLayoutParams);
        }

        reload();
        requestLayout();
    }

    public float getGlobalScale()
    {
        return globalScale;
    }

    public void clearSelectedLayer()
    {
        selectedLayer = null;

        updateSelectionOverlay();
    }

    /**
     * Empties every image layer of the current space, so they can be filled again.
     */
    public void resetLayers()
    {
        // Only IMAGE layers are emptied; containers of other layers keep their bitmaps.
        if (space != null)
        {
            for (Layer layer : space.getLayers(Layer.LayerType.IMAGE))
            {
                layer.setContainer(null);
            }
        }

        postInvalidate();
    }

    /**
     * Resolves the id from findImageLayerId, so only IMAGE layers are returned.
     */
    public Layer getLayerAt(PointF pointF)
    {
        Layer result = null;

        String id = findImageLayerId(pointF);
        if (id != null && space != null)
        {
            result = space.getLayerById(id);
        }

        return result;
    }

    /**
     * Only a text selection is cleared here; a selected image layer stays selected. clearTextFocus
     * then drops focus from every editor.
     */
    public void deselectAll()
    {
        if (selectedLayer != null && selectedLayer.getType() == Layer.LayerType.TEXT)
        {
            setSelectedLayer(null);
        }

        listener.setLoading(false);

        clearTextFocus();
    }

    public void fadeIn()
    {
        // Each call starts a new thread; the lock makes it wait for any running fade.
        synchronized (this)
        {
            new Thread()
            {
                public void run()
                {
                    synchronized (lock)
                    {
                        while (animationAlpha < 64)
                        {
                            // Steps of 2 every 5 ms: from 0, 32 steps and at least 160 ms to reach
                            // 64.
                            animationAlpha = Math.min(animationAlpha + 2, 64);
                            postInvalidate();

                            try
                            {
                                Thread.sleep(5);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    public void fadeOut()
    {
        synchronized (this)
        {
            new Thread()
            {
                public void run()
                {
                    synchronized (lock)
                    {
                        while (animationAlpha > 0)
                        {
                            // Mirrors fadeIn: from 64 down to 0 in 32 steps of 2.
                            animationAlpha = Math.max(animationAlpha - 2, 0);
                            postInvalidate();

                            try
                            {
                                Thread.sleep(5);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Frees every bitmap this view owns plus the space's layer bitmaps. The warning icon is
     * decoded again by the next reload; background and overlay are rebuilt only by the next
     * createDesignBitmaps.
     */
    @SuppressLint("NewApi")
    public void recycle()
    {
        // Clear out bitmaps
        ViewUtils.recycle(backgroundBitmap);
        backgroundBitmap = null;

        ViewUtils.recycle(overlayBitmap);
        overlayBitmap = null;

        ViewUtils.recycle(resolutionWarningIcon);
        resolutionWarningIcon = null;

        if (backgroundImages != null)
        {
            for (Layer layer : backgroundImages.keySet())
            {
                ViewUtils.recycle(backgroundImages.get(layer));
            }

            backgroundImages.clear();
        }

        if (overlayImages != null)
        {
            for (Layer layer : overlayImages.keySet())
            {
                ViewUtils.recycle(overlayImages.get(layer));
            }

            overlayImages.clear();
        }

        if (space != null)
        {
            space.stripBitmaps();
        }

        System.gc();
    }

    public int getCanvasHeight()
    {
        return canvasHeight;
    }

    public int getCanvasWidth()
    {
        return canvasWidth;
    }

    public Layer getFocusedTextLayer()
    {
        return focusedTextLayer;
    }

    public FragmentActivity getFragmentActivity()
    {
        return activity;
    }

    public Layer getHighlightedLayer()
    {
        return highlightedLayer;
    }

    public ProductType getProductType()
    {
        return listener.getProductType();
    }

    public RelativeLayout getRootLayout()
    {
        return rootLayout;
    }

    public Layer getSelectedLayer()
    {
        return selectedLayer;
    }

    public Space getSpace()
    {
        return space;
    }

    /**
     * Returns a new list on each call, empty when no space is set.
     */
    public List<Layer> getTextLayers()
    {
        List<Layer> result = new ArrayList<Layer>();

        if (space != null)
        {
            for (Layer layer : space.getLayers())
            {
                if (layer.getType() == Layer.LayerType.TEXT)
                {
                    result.add(layer);
                }
            }
        }

        return result;
    }

    /**
     * Draw order matters: background, then for each layer its bitmap, resolution warning and
     * highlight, then the single overlay above them all, then thin strokes around IMAGE layers and
     * a thick border around the view.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Need to be initialized first
        if (space == null)
        {
            return;
        }

        // _Always_ draw the background first
        if (backgroundBitmap != null)
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }

        // The same alpha dims the layer strokes and the outer border, so all of them stay
        // invisible until fadeIn has run.
        highlightPaint.setAlpha(animationAlpha);
        strokePaint.setAlpha(animationAlpha);

        // Draw layer images and highlights above the canvas background
        for (Layer layer : space.getLayers())
        {
            float minX = layer.getX1() * getGlobalScale();
            float maxX = layer.getX2() * getGlobalScale();
            float minY = layer.getY1() * getGlobalScale();
            float maxY = layer.getY2() * getGlobalScale();

            // Plot the image in the designated layer area
            LayerImageContainer container = layer.getContainer();
            boolean hasLayerBitmap = container != null && container.bitmap != null;
            if (hasLayerBitmap)
            {
                Bitmap layerBitmap = container.bitmap;

                // Rounded to whole pixels; the warning rectangles and strokes use the unrounded
                // bounds.
                canvas.drawBitmap(layerBitmap, Math.round(minX), Math.round(minY), null);
            }

            // Draw a resolution check icon if necessary
            if (hasLayerBitmap && layer.hasResolutionWarning(false) && drawResolutionWarnings
                    && resolutionWarningIcon != null && iconMatrix != null)
            {
                canvas.drawRect(minX, minY, maxX, maxY, resolutionWarningPaint);

                float width = maxX - minX;
                float height = maxY - minY;
                float iconWidth = resolutionWarningIcon.getWidth();
                float iconHeight = resolutionWarningIcon.getHeight();
                // Icon width is scaled to half the box's shorter side, capped at 2x. Example: box
                // 200x100 and icon 40 wide gives min(100/2/40, 2) = 1.25, a 50 px icon offset (200
                // - 50) / 2 = 75 px from the left edge.
                float scale = Math.min(Math.min(width, height) / 2 / iconWidth, 2);

                iconMatrix.reset();
                iconMatrix.postScale(scale, scale);
                iconMatrix.postTranslate((width - iconWidth * scale) / 2 + minX, (height - iconHeight * scale) / 2 + minY);

                canvas.drawBitmap(resolutionWarningIcon, iconMatrix, null);
            }

            // Highlight the layer if it is the highlighted one
            if (layer == highlightedLayer)
            {
                canvas.drawRect(minX, minY, maxX, maxY, highlightPaint);
            }
        }

        // Draw the single overlay above the layers
        if (overlayBitmap != null)
        {
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
        }

        // Draw stroke around image layers and the design page
        strokePaint.setStrokeWidth(thinStroke);
        for (Layer layer : space.getLayers())
        {
            if (layer.getType() == Layer.LayerType.IMAGE)
            {
                float minX = layer.getX1() * getGlobalScale();
                float minY = layer.getY1() * getGlobalScale();
                float maxX = layer.getX2() * getGlobalScale();
                float maxY = layer.getY2() * getGlobalScale();
                canvas.drawRect(minX, minY, maxX, maxY, strokePaint);
            }
        }

        strokePaint.setStrokeWidth(thickStroke);
        // Uses the measured size, which onMeasure already reduced to the print aspect ratio.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), strokePaint);
    }

    /**
     * Runs on the UI thread, posted 300 ms after the latest onMeasure; rebuilds only when the size
     * changed or both sides are zero.
     */
    public Runnable measureCallback = new Runnable()
    {
        public void run()
        {
            // Only run measuring when width/height actually changed or were never set
            if (space != null
                    && (canvasWidth != getMeasuredWidth() || canvasHeight != getMeasuredHeight() || canvasWidth == 0 && canvasHeight == 0))
            {
                // The size is recorded before waiting, so a later run with the same size is
                // skipped while this one waits.
                canvasWidth = getMeasuredWidth();
                canvasHeight = getMeasuredHeight();

                // When both sides are zero nothing is scheduled and the sizes stay zero, so the
                // next run tries again.
                if (canvasWidth != 0 && canvasHeight != 0)
                {
                    ViewUtils.runInBackground(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // If imagesLatch is null, nothing is built and bitmapsLatch stays
                                // open. If downloads take longer than 15 seconds, await returns
                                // false and the measure callback runs again with the size reset.
                                if (imagesLatch != null && imagesLatch.await(15, TimeUnit.SECONDS))
                                {
                                    // createDesignBitmaps changes views, so it runs on the UI
                                    // thread and reads canvasWidth and canvasHeight when it runs,
                                    // not when it was posted.
                                    post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            createDesignBitmaps(canvasWidth, canvasHeight);

                                            // Every createDesignBitmaps call adds one to
                                            // pendingRedraws, including the early return on a zero
                                            // size. This loop therefore calls onEditingStarted
                                            // once per call.
                                            while (pendingRedraws > 0)
                                            {
                                                --pendingRedraws;

                                                listener.onEditingStarted();
                                            }
                                        }
                                    });
                                }
                                else if (imagesLatch != null)
                                {
                                    post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            canvasWidth = 0;
                                            canvasHeight = 0;
                                            CustomizeProductView.this.measureCallback.run();
                                        }
                                    });
                                }
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Fits the print's aspect ratio inside the spec minus padding. Example: spec 1000x800, print
     * 3000x2000: ratio 1.5 beats 1.25, so height becomes round(1000 / 1.5) = 667 and globalScale
     * becomes 1000 / 3000 = 0.333.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (space != null)
        {
            int productWidth = space.getPrintWidth();
            int productHeight = space.getPrintHeight();

            newWidth = newWidth - getPaddingLeft() - getPaddingRight();
            newHeight = newHeight - getPaddingTop() - getPaddingBottom();

            float ratio = (float) productWidth / productHeight;
            float parentRatio = (float) newWidth / newHeight;
            if (ratio > parentRatio)
            {
                newHeight = Math.round(newWidth / ratio);
            }
            else
            {
                newWidth = Math.round(newHeight * ratio);
            }

            globalScale = newWidth / (float)productWidth;
            space.setGlobalScale(globalScale);
        }

        setMeasuredDimension(newWidth, newHeight);

        // Debounces: repeated measure passes only leave the callback from the last one pending.
        removeCallbacks(measureCallback);

        // Run the measure callback 300 ms after the last measure pass
        postDelayed(measureCallback, 300);
    }

    /**
     * Only the selected layer is restored; its outline appears when createDesignBitmaps calls
     * updateSelectionOverlay.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            selectedLayer = bundle.getParcelable("SELECTED_LAYER");

            state = bundle.getParcelable("PARENT_INSTANCE_STATE");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the parent's state with the selected layer; onRestoreInstanceState unwraps the same
     * two keys.
     */
    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("PARENT_INSTANCE_STATE", super.onSaveInstanceState());
        bundle.putParcelable("SELECTED_LAYER", selectedLayer);

        return bundle;
    }

    /**
     * Keeps the window position current for hit testing after layout moves or resizes the view.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        int[] xy = new int[2];
        getLocationInWindow(xy);

        windowX = xy[0];
        windowY = xy[1];
    }

    @SuppressLint({
            "ClickableViewAccessibility", "NewApi"
    })
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (gestureDetector == null)
        {
            // Not initialized yet
            return false;
        }

        // Refreshed at the start of each gesture, before the detector can report taps measured in
        // raw coordinates.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            updateWindowLocation();
        }

        // The detector gets first pick; what it leaves is swallowed while busy, otherwise passed
        // to touchListener.
        boolean result = gestureDetector.onTouchEvent(event);
        if (!result)
        {
            if (listener.isBusy())
            {
                result = true;
            }
            else if (touchListener != null)
            {
                result = touchListener.onTouch(this, event);
            }
        }

        return result;
    }

    /**
     * While bitmapsLatch is still open, meaning reload has run and createDesignBitmaps has not
     * finished, no frame is drawn. The request is re-posted every 500 ms until
     * createDesignBitmaps opens the latch. Each retry reads the current field, so a retry left
     * over from an earlier reload waits on the newest latch.
     */
    @Override
    public void postInvalidate()
    {
        if (bitmapsLatch != null
                && bitmapsLatch.getCount() != 0)
        {
            // Every blocked call posts its own retry, so several calls while the latch is closed
            // keep several retries cycling until createDesignBitmaps opens it.
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    CustomizeProductView.this.postInvalidate();
                }
            }, 500);
        }
        else
        {
            super.postInvalidate();
        }
    }

    /**
     * The four sub-listeners are fetched once here; if the host later hands out different ones,
     * this must be called again.
     */
    public void setCustomizeProductViewListener(CustomizeProductViewListener listener)
    {
        this.listener = listener;

        SwipeListener swipeListener;

        if (listener != null)
        {
            doubleTapListener = listener.getDoubleTapListener();
            singleTapListener = listener.getSingleTapListener();
            touchListener = listener.getTouchListener();
            swipeListener = listener.getSwipeListener();
        }
        else
        {
            doubleTapListener = null;
            singleTapListener = null;
            touchListener = null;
            swipeListener = null;
        }

        this.swipeListener = swipeListener;
    }

    public void setDrawResolutionWarnings(boolean draw)
    {
        drawResolutionWarnings = draw;
    }

    public void setFocusedTextLayer(Layer layer)
    {
        focusedTextLayer = layer;
    }

    /**
     * @param layer
     *            The layer to highlight, or null to deselect.
     **/
    public void setHighlightedLayer(Layer layer)
    {
        highlightedLayer = layer;
    }

    private class GestureListener implements OnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // GestureDetector returns this value for ACTION_DOWN, so without a touchListener this
            // view claims the whole gesture; with one, the down passes on to it.
            return touchListener == null;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;

            if (!listener.isBusy())
            {
                // Only mostly horizontal flings count. Example: velocityX -1200, velocityY 300
                // calls next.
                if (swipeListener != null && Math.abs(velocityX) > Math.abs(velocityY))
                {
                    if (velocityX > 0)
                    {
                        swipeListener.previous();
                    }
                    else
                    {
                        swipeListener.next();
                    }

                    result = true;
                }
            }

            return result;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Drags are never consumed here, so they reach touchListener.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }
    }
}
