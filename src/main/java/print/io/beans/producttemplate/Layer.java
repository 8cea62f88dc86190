/*
 * Models one rectangular region of a product template, which may be an image, design, text, bleed
 * or ignored layer, and moves it between JSON, Parcel and clone forms. Image layers keep their
 * photo, placement matrix and rendered preview in a LayerImageContainer. populateLayerWithImage
 * and loadPreview decode the photo asynchronously through ImageLoader, at the layer's size times a
 * global scale, and then draw it through the container's matrix into a preview bitmap. A single
 * static listener is shared by every layer; it is told when a photo is placed successfully or an
 * image is removed. exchange swaps the photos of two layers and reloads both.
 */
package print.io.beans.producttemplate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.EditText;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.DecodedImage;
import print.io.FileUtils;
import print.io.ImageLoader;
import print.io.Logger;
import print.io.ResultCallback2;
import print.io.ViewUtils;
import print.io.beans.GenericPhoto;
import print.io.view.CustomizeProductView;

/**
 * editText is held only at runtime: neither toJson nor writeToParcel stores it, so a layer rebuilt
 * from either form has a null editText.
 */
public class Layer implements Parcelable, Cloneable
{
	/**
	 * Rebuilds a layer through the Parcel constructor, which reads the fields back in exactly the
	 * order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<Layer> CREATOR = new Creator<Layer>()
	{
		@Override
		public Layer createFromParcel(Parcel source)
		{
			return new Layer(source);
		}

		@Override
		public Layer[] newArray(int size)
		{
			return new Layer[size];
		}
	};
	/**
	 * Static, so one listener serves every Layer instance, and registering a new one replaces the
	 * old one.
	 */
	public static OnLayersModifiedListener onLayersModifiedListener;
	public static Comparator<Layer> Z_INDEX_COMPARATOR = new Comparator<Layer>()
	{
		@Override
		public int compare(Layer layer1, Layer layer2)
		{
			// Orders layers by ascending zIndex: for zIndex 3 against 1 it returns 2, so the layer
			// with 1 sorts first.
			return layer1.zIndex - layer2.zIndex;
		}
	};

	public enum LayerType
	{
		IMAGE, DESIGN, TEXT, BLEED, IGNORE
	}

	@SuppressLint("RtlHardcoded")
	public enum FontHAlignment
	{
		LEFT, CENTER, RIGHT
	}

	public enum FontVAlignment
	{
		TOP, MIDDLE, BOTTOM
	}

	public String id = "";
	public LayerType type;
	public int zIndex;
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public String text;
	public String defaultText;
	public String color;
	public Font font;
	public int fontSize;
	public FontHAlignment fontHAlignment;
	public FontVAlignment fontVAlignment;
	public String backgroundImageUrl;
	public String overlayImageUrl;
	public String bleedImageUrl;
	/**
	 * Holds the placed photo, its placement matrix and the preview bitmap; a null container means
	 * the layer has no image.
	 */
	public LayerImageContainer container;
	public boolean addedByUser;
	public boolean resolutionWarningDismissed;
	public boolean includeInPrint = true;

	// Transient data
	public EditText editText;

	/**
	 * Builds a blank text layer created by the user; id keeps its "" initializer and
	 * includeInPrint stays true.
	 */
	public Layer(int x1, int y1, int x2, int y2, int zIndex)
	{
		type = LayerType.TEXT;

		this.zIndex = zIndex;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;

		text = "";
		defaultText = null;
		color = "#000000";
		font = Font.getFont("open sans");
		fontSize = 152;
		fontHAlignment = FontHAlignment.CENTER;
		fontVAlignment = FontVAlignment.MIDDLE;
		backgroundImageUrl = null;
		overlayImageUrl = null;
		bleedImageUrl = null;
		container = null;
		addedByUser = true;
	}

	/**
	 * Goes through the JSON constructor, then starts the visible text from the template's default
	 * text; a missing DefaultText key makes both of them "".
	 */
	public Layer(LayerResponse response)
	{
		this(response.toJson());

		text = defaultText;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, so adding a field means
	 * changing both methods together; a null font name leaves font null.
	 */
	public Layer(Parcel source)
	{
		id = source.readString();
		type = (LayerType)source.readValue(null);
		zIndex = source.readInt();
		x1 = source.readInt();
		y1 = source.readInt();
		x2 = source.readInt();
		y2 = source.readInt();
		text = source.readString();
		defaultText = source.readString();
		color = source.readString();
		String fontName = source.readString();
		if (fontName != null) {
			font = Font.getFont(fontName);
		}
		fontSize = source.readInt();
		fontHAlignment = (FontHAlignment)source.readValue(null);
		fontVAlignment = (FontVAlignment)source.readValue(null);
		backgroundImageUrl = source.readString();
		overlayImageUrl = source.readString();
		bleedImageUrl = source.readString();
		includeInPrint = source.readByte() == 1;
		resolutionWarningDismissed = source.readByte() == 1;
		container = source.readParcelable(LayerImageContainer.class.getClassLoader());
		addedByUser = source.readByte() == 1;
	}

	/**
	 * Type names match case-insensitively, so the upper-case names that toJson writes are read
	 * back correctly, and a missing or unknown type becomes IGNORE; includeInPrint defaults to
	 * true only for image and text layers.
	 */
	public Layer(JSONObject json)
	{
		id = json.optString("Id");
		String typeString = json.optString("Type");
		if (typeString.equalsIgnoreCase("image")) {
			type = LayerType.IMAGE;
			includeInPrint = json.optBoolean("IncludeInPrint", true);
		}
		else if (typeString.equalsIgnoreCase("design")) {
			type = LayerType.DESIGN;
			includeInPrint = json.optBoolean("IncludeInPrint", false);
		}
		else if (typeString.equalsIgnoreCase("text")) {
			type = LayerType.TEXT;
			includeInPrint = json.optBoolean("IncludeInPrint", true);
		}
		else if (typeString.equalsIgnoreCase("bleed"))  {
			type = LayerType.BLEED;
			includeInPrint = json.optBoolean("IncludeInPrint", false);
		}
		else {
			type = LayerType.IGNORE;
			includeInPrint = json.optBoolean("IncludeInPrint", false);
		}
		zIndex = json.optInt("ZIndex");
		x1 = json.optInt("X1");
		y1 = json.optInt("Y1");
		x2 = json.optInt("X2");
		y2 = json.optInt("Y2");
		// Text, colour, font and alignment are read only for text layers; an alignment string that
		// matches none of the names leaves that alignment null.
		if (type == LayerType.TEXT) {
			text = json.optString("Text");
			defaultText = json.optString("DefaultText");
			color = json.optString("Color");
			font = Font.getFont(json.optString("FontName"));
			fontSize = json.optInt("FontSize");
			typeString = json.optString("FontHAlignment");
			if (typeString.equalsIgnoreCase("left")) {
				fontHAlignment = FontHAlignment.LEFT;
			}
			else if (typeString.equalsIgnoreCase("center")) {
				fontHAlignment = FontHAlignment.CENTER;
			}
			else if (typeString.equalsIgnoreCase("right")) {
				fontHAlignment = FontHAlignment.RIGHT;
			}
			typeString = json.optString("FontVAlignment");
			if (typeString.equalsIgnoreCase("top")) {
				fontVAlignment = FontVAlignment.TOP;
			}
			else if (typeString.equalsIgnoreCase("middle")) {
				fontVAlignment = FontVAlignment.MIDDLE;
			}
			else if (typeString.equalsIgnoreCase("bottom")) {
				fontVAlignment = FontVAlignment.BOTTOM;
			}
		}
		backgroundImageUrl = json.optString("BackgroundImageUrl", null);
		overlayImageUrl = json.optString("OverlayImageUrl", null);
		bleedImageUrl = json.optString("BleedImageUrl", null);
		JSONObject containerObj = json.optJSONObject("Container");
		if (containerObj != null) {
			container = new LayerImageContainer(containerObj);
		}
		// Missing flags read as false.
		resolutionWarningDismissed = json.optBoolean("ResolutionWarningDismissed");
		addedByUser = json.optBoolean("AddedByUser");
	}

	/**
	 * Returns without doing anything when both layers are the same or when layer1 has no decoded
	 * preview, because the decode scale comes from that preview. For example, a 300 px preview on
	 * a 600-unit-wide layer gives avgScale 0.5.
	 */
	public static void exchange(final Context context, final CustomizeProductView customizeProductView, final Layer layer1, final Layer layer2, final ResultCallback2 onComplete) {
		if (layer1 == layer2) {
			return;
		}
		if (layer1.getContainer() == null || layer1.getContainer().bitmap == null) {
			return;
		}
		float avgScale = (float)layer1.getContainer().bitmap.getWidth() / layer1.getWidth();
		LayerImageContainer layer2Container = layer2.getContainer();

		// Both preview bitmaps are cleared before the clone, so the copy handed to layer2 never
		// holds layer1's old preview.
		layer1.getContainer().bitmap = null;
		if (layer2Container != null) {
			layer2Container.bitmap = null;
		}

		layer2.setContainer((LayerImageContainer)layer1.getContainer().clone());
		if (layer2Container != null) {
			layer1.setContainer(layer2Container);
			// Each reload invalidates the view; the caller's callback fires once, with true, after
			// both loads report back, whether or not they succeeded. populateLayerWithImage
			// returns without calling back when photoData is null, and in that case the count
			// never reaches zero.
			final AtomicInteger pendingLoads = new AtomicInteger(2);
			ResultCallback2 complete = new ResultCallback2() {
				@Override
				public void onComplete(boolean success)
				{
					customizeProductView.postInvalidate();
					if (pendingLoads.decrementAndGet() == 0) {
						if (onComplete != null) {
							onComplete.onComplete(true);
						}
					}
				}
			};
			// populateLayerWithImage makes a new container on success, so only photoData is
			// carried over from the swapped containers, and each photo is fitted to its new layer
			// from scratch.
			layer1.populateLayerWithImage(context, layer1.getContainer().photoData, avgScale, complete);
			layer2.populateLayerWithImage(context, layer2.getContainer().photoData, avgScale, complete);
		} else {
			// layer2 was empty, so layer1 is left with no image, and the caller's callback goes
			// straight to the single load.
			layer1.setContainer(null);
			layer2.populateLayerWithImage(context, layer2.getContainer().photoData, avgScale, onComplete);
		}
	}

	/**
	 * Find the specified LayerType in the given collection of Layers.
	 *
	 * @param layers
	 * @param type
	 * @return null if not found
	 */
	public static Layer findByType(List<Layer> layers, LayerType type)
	{
		// A null list or null type gives null; otherwise it returns the first match in list order.
		if (layers == null || type == null)
			return null;
		for (Layer layer : layers) {
			if (layer.getType() == type) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * Needs a non-null container. The canvas is the layer size times the scale, rounded up; for
	 * example, a width of 601 at 0.5 gives 301 px.
	 */
	private Bitmap generatePreviewBitmap(Bitmap bitmap, float avgGlobalScale, int scaleFactor) {
		if (bitmap == null) {
			return null;
		}

		int width = (int)Math.ceil(getWidth() * avgGlobalScale);
		int height = (int)Math.ceil(getHeight() * avgGlobalScale);

		Bitmap preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(preview);

		// Draws through a copy of the matrix so the stored placement is not changed. scaleFactor
		// enlarges a bitmap decoded at a coarser sample size back to the pixel units the matrix
		// was built for.
		Matrix matrix = new Matrix(container.matrix);
		if (scaleFactor != 1) {
			float scale = (float)scaleFactor;
			matrix.preScale(scale, scale);
		}
		canvas.drawBitmap(bitmap, matrix, null);

		return preview;
	}

	public static void notifyLayersModified() {
		if (onLayersModifiedListener != null) {
			onLayersModifiedListener.onLayersModified();
		}
	}

	public static void setOnLayersModifiedListener(OnLayersModifiedListener onLayersModifiedListener) {
		Layer.onLayersModifiedListener = onLayersModifiedListener;
	}

	/**
	 * Sorts the given list in place, lowest zIndex first.
	 */
	public static void sortByZIndex(List<Layer> layers)
	{
		Collections.sort(layers, Z_INDEX_COMPARATOR);
	}

	/**
	 * Shallow copy, except that the clone gets a new container object filled by copyFrom, even
	 * when this layer's container is null; other references such as editText are shared. It
	 * returns null if cloning throws.
	 */
	@Override
	public Object clone()
	{
		Layer clone = null;

		try {
			clone = (Layer)super.clone();
			clone.container = new LayerImageContainer();
			clone.container.copyFrom(container);
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return clone;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void dismissResolutionWarnings() {
		resolutionWarningDismissed = true;
	}

	public String getBackgroundImageUrl()
	{
		return backgroundImageUrl;
	}

	public String getColor()
	{
		return color;
	}

	public LayerImageContainer getContainer()
	{
		return container;
	}

	public String getDefaultText()
	{
		return defaultText;
	}

	public EditText getEditText()
	{
		return editText;
	}

	public Font getFont()
	{
		return font;
	}

	public FontHAlignment getFontHAlignment() { return fontHAlignment; }

	public int getFontSize()
	{
		return fontSize;
	}

	public FontVAlignment getFontVAlignment() { return fontVAlignment; }

	public int getHeight()
	{
		return y2 - y1;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The minimum photo size is 66% of the layer side, truncated; for example, a height of 1000
	 * needs 660.
	 */
	public int getMinRequiredPhotoHeight() {
		return (int)((y2 - y1) * 0.66f);
	}

	public int getMinRequiredPhotoWidth() {
		return (int)((x2 - x1) * 0.66f);
	}

	public String getOverlayImageUrl() {
		return overlayImageUrl;
	}

	public String getText()
	{
		return text;
	}

	public LayerType getType()
	{
		return type;
	}

	public int getWidth()
	{
		return x2 - x1;
	}

	public int getX1()
	{
		return x1;
	}

	public int getX2()
	{
		return x2;
	}

	public int getY1()
	{
		return y1;
	}

	public int getY2()
	{
		return y2;
	}

	public int getZIndex()
	{
		return zIndex;
	}

	/**
	 * Reports no warning when the warning was dismissed, when there is no photo, or when the layer
	 * is too small to require anything.
	 */
	public boolean hasResolutionWarning(boolean canBeRotated) {
		if (resolutionWarningDismissed || container == null || container.photoData == null) {
			return false;
		}
		int minW = getMinRequiredPhotoWidth();
		int minH = getMinRequiredPhotoHeight();
		if (minW <= 0 || minH <= 0) {
			return false;
		}
		GenericPhoto photo = container.photoData;
		boolean warning = true;
		// With rotation allowed, the long side is compared with the long side and the short with
		// the short. For a 1000x600 layer (minimum 660x396), a 400x700 photo passes because
		// 700>=660 and 400>=396. Without rotation it warns, because 400<660.
		if (canBeRotated) {
			int minSizeBig = Math.max(minW, minH);
			int minSizeSmall = Math.min(minW, minH);
			int photoSizeBig = Math.max(photo.getOriginalWidth(), photo.getOriginalHeight());
			int photoSizeSmall = Math.min(photo.getOriginalWidth(), photo.getOriginalHeight());
			if (photoSizeBig >= minSizeBig && photoSizeSmall >= minSizeSmall) {
				warning = false;
			}
		}
		else if (photo.getOriginalWidth() >= minW && photo.getOriginalHeight() >= minH) {
			warning = false;
		}
		return warning;
	}

	public void incrementZIndex()
	{
		zIndex++;
	}

	public boolean isAddedByUser()
	{
		return addedByUser;
	}

	public boolean isIncludedInPrint() {
		return includeInPrint;
	}

	/**
	 * onComplete must not be null because it is called directly. An existing, unrecycled preview
	 * is reused without decoding again.
	 */
	public void loadPreview(Context context, final float avgGlobalScale, final ResultCallback2 onComplete) {
		if (container == null) {
			onComplete.onComplete(false);
			return;
		}
		if (container.bitmap != null) {
			if (!container.bitmap.isRecycled()) {
				onComplete.onComplete(true);
				return;
			}
		}

		String url = FileUtils.getImagePath(context, container.photoData);
		int width = (int)(getWidth() * avgGlobalScale);
		int height = (int)(getHeight() * avgGlobalScale);
		ImageLoader.loadAsync(context, url, width, height, new ImageLoader.ImageLoadListener() {
			@Override
			public void onImageLoadComplete(boolean success, DecodedImage decoded) {
				boolean created = false;
				try {
					if (decoded != null) {
						Bitmap bitmap = decoded.getBitmap();
						int scale = decoded.getScale();
						// The ratio of the new decode sample size to the one stored at placement
						// becomes the preview's enlargement factor; for example, placed at 2 and
						// decoded at 4 gives 2. Decoded at 1 against a stored 2, the integer
						// division gives 0, which triggers the shrink below.
						int bitmapManagerScale = scale / container.bitmapManagerScale;
						if (bitmapManagerScale == 0 && bitmap != null) {
							// Decoded finer than when placed: bring it down to the stored sample size.
							bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * scale / container.bitmapManagerScale,
								bitmap.getHeight() * scale / container.bitmapManagerScale, true);
							bitmapManagerScale = 1;
						}
						Bitmap preview = generatePreviewBitmap(bitmap, avgGlobalScale, bitmapManagerScale);
						if (preview != null) {
							container.bitmap = preview;
							created = true;
						}
						else {
							Logger.warn(Layer.class, "createPreview() Bitmap not created!");
						}
					}
					else {
						Logger.warn(Layer.class, "createPreview() Bitmap is null");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// The decoded image is released after its pixels have been drawn into the new
				// preview, whether or not that succeeded; unlike populateLayerWithImage, no
				// listener is told.
				ViewUtils.recycle(decoded);
				onComplete.onComplete(created);
			}
		});
	}

	public void populateLayerWithImage(Context context, final GenericPhoto photoData, final float globalScale, final ResultCallback2 onComplete)
	{
		// A newly placed photo must be checked again, so any earlier dismissal is cleared even
		// when photoData is null and the method returns without a callback.
		resolutionWarningDismissed = false;

		if (photoData == null) {
			return;
		}

		String url = FileUtils.getImagePath(context, photoData);
		int width = (int)(getWidth() * globalScale);
		int height = (int)(getHeight() * globalScale);
		ImageLoader.loadAsync(context, url, width, height, new ImageLoader.ImageLoadListener() {
			@Override
			public void onImageLoadComplete(boolean success, DecodedImage decoded)
			{
				boolean populated = false;
				try {
					if (decoded != null) {
						Bitmap bitmap = decoded.getBitmap();
						int scale = decoded.getScale();
						// A zero-sized layer or a failed decode leaves the layer as it was and
						// reports false.
						if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
							// Calculate the scale and translation
							float targetWidth = (float) Math.ceil(getWidth() * globalScale);
							float targetHeight = (float) Math.ceil(getHeight() * globalScale);
							float originalWidth = bitmap.getWidth();
							float originalHeight = bitmap.getHeight();
							// Replaces any earlier container, so the previous placement matrix and
							// preview are discarded.
							container = new LayerImageContainer();
							if (photoData != null) {
								container.photoData = ViewUtils.copy(photoData);
							}
							// The copied photo records the source's size: the decoded bitmap's
							// size times the sample scale it was decoded at.
							container.photoData.setWidth((int)originalWidth * scale);
							container.photoData.setHeight((int)originalHeight * scale);
							container.bitmapManagerScale = scale;

							// The cover scale is the larger of the two ratios, so the image fills
							// the whole rectangle and the overflow is cropped equally on both
							// sides. For example, for a 300x200 target and a 600x600 bitmap, the x
							// ratio is 0.5 and the y ratio 0.333, so the scale is 0.5. The scaled
							// height is 300, giving translateY (300-200)/2 = 50 and translateX 0.
							float xScale = targetWidth / originalWidth;
							float yScale = targetHeight / originalHeight;
							float coverScale = Math.max(xScale, yScale);
							int translateX;
							int translateY;
							// Need to scale up in the horizontal direction...
							if (xScale >= yScale) {
								float scaledOriginalWidth = originalWidth * targetWidth / originalWidth;
								translateX = (int)((scaledOriginalWidth - targetWidth) / 2);
								float scaledOriginalHeight = originalHeight * targetWidth / originalWidth;
								translateY = (int)((scaledOriginalHeight - targetHeight) / 2);
							}
							// Else, need to scale up in the vertical direction...
							else {
								float scaledOriginalWidth = originalWidth * targetHeight / originalHeight;
								translateX = (int)((scaledOriginalWidth - targetWidth) / 2);
								float scaledOriginalHeight = originalHeight * targetHeight / originalHeight;
								translateY = (int)((scaledOriginalHeight - targetHeight) / 2);
							}
							// The translation is set first, in bitmap pixels, and then scaled, so
							// it is divided by coverScale beforehand; -50/0.5 = -100 bitmap pixels
							// becomes -50 on the canvas after the 0.5 scale.
							container.matrix = new Matrix();
							container.matrix.setTranslate(-translateX / coverScale, -translateY / coverScale);
							container.matrix.postScale(coverScale, coverScale);
							// Factor 1, because the matrix was just built for this very bitmap.
							Bitmap preview = generatePreviewBitmap(bitmap, globalScale, 1);
							if (preview != null) {
								container.bitmap = preview;
								populated = true;
							}
							else {
								Logger.warn(Layer.class, "populateLayerWithImage() Bitmap not created!");
							}
						}
					}
					else {
						Logger.warn(Layer.class, "populateLayerWithImage() Bitmap is null");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				ViewUtils.recycle(decoded);
				// The shared listener is told only on success; onComplete may be null here.
				if (populated) {
					notifyLayersModified();
				}
				if (onComplete != null) {
					onComplete.onComplete(populated);
				}
			}
		});
	}

	public void removeImage() {
		container = null;
		notifyLayersModified();
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public void setContainer(LayerImageContainer container) {
		this.container = container;
	}

	public void setEditText(EditText editText)
	{
		this.editText = editText;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setFontHAlignment(FontHAlignment fontHAlignment) {
		this.fontHAlignment = fontHAlignment;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontVAlignment(FontVAlignment fontVAlignment) {
		this.fontVAlignment = fontVAlignment;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setZIndex(int zIndex)
	{
		this.zIndex = zIndex;
	}

	/**
	 * putOpt leaves out keys whose value is null. Text fields are written only for text layers,
	 * matching what the JSON constructor reads, and the type is written as the enum name. A
	 * JSONException is printed, and the object built up to that point is returned.
	 */
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try {
			json.putOpt("Id", id);
			json.putOpt("Type", type.name());
			json.putOpt("ZIndex", zIndex);
			json.putOpt("X1", x1);
			json.putOpt("Y1", y1);
			json.putOpt("X2", x2);
			json.putOpt("Y2", y2);
			if (type == LayerType.TEXT) {
				json.putOpt("Text", text);
				json.putOpt("DefaultText", defaultText);
				json.putOpt("Color", color);
				if (font != null) {
					// The font is stored by its server name, the same name the Parcel path passes
					// back to Font.getFont.
					json.putOpt("FontName", font.getServerName());
				}
				json.putOpt("FontSize", fontSize);
				if (fontHAlignment != null) {
					json.putOpt("FontHAlignment", fontHAlignment.name());
				}
				if (fontVAlignment != null) {
					json.putOpt("FontVAlignment", fontVAlignment.name());
				}
			}
			json.putOpt("BackgroundImageUrl", backgroundImageUrl);
			json.putOpt("OverlayImageUrl", overlayImageUrl);
			json.putOpt("BleedImageUrl", bleedImageUrl);
			json.putOpt("IncludeInPrint", includeInPrint);
			json.putOpt("ResolutionWarningDismissed", resolutionWarningDismissed);
			if (container != null) {
				json.putOpt("Container", container.toJson());
			}
			json.putOpt("AddedByUser", addedByUser);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Booleans are written as single bytes and the font as its server name; the order here must
	 * stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeValue(type);
		dest.writeInt(zIndex);
		dest.writeInt(x1);
		dest.writeInt(y1);
		dest.writeInt(x2);
		dest.writeInt(y2);
		dest.writeString(text);
		dest.writeString(defaultText);
		dest.writeString(color);
		dest.writeString(font != null ? font.getServerName() : null);
		dest.writeInt(fontSize);
		dest.writeValue(fontHAlignment);
		dest.writeValue(fontVAlignment);
		dest.writeString(backgroundImageUrl);
		dest.writeString(overlayImageUrl);
		dest.writeString(bleedImageUrl);
		dest.writeByte((byte)(includeInPrint ? 1 : 0));
		dest.writeByte((byte)(resolutionWarningDismissed ? 1 : 0));
		dest.writeParcelable(container, 0);
		dest.writeByte((byte)(addedByUser ? 1 : 0));
	}

	/**
	 * Receives a signal with no arguments whenever a layer's image is placed or removed, so
	 * listeners must look up which layer changed themselves.
	 */
	public interface OnLayersModifiedListener {
		void onLayersModified();
	}
}
