package print.io.beans.producttemplate;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.CartUtils;
import print.io.StringUtils;
import print.io.ViewUtils;
import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer.LayerType;
import print.io.piopublic.ProductType;

/**
 * One page or side of a product being customized: the template space's bounds and layers, plus
 * what the user chose for it (photos in the image layers, texts, background colour, how many
 * copies). Layer coordinates are print pixels from the space's top left; globalScale maps them to
 * screen pixels. Kept as JSON in the cart and passed through Parcels.
 */
public class Space implements Parcelable, Cloneable {

    public String id;
    public int index;
    public int finalX1;
    public int finalX2;
    public int finalY1;
    public int finalY2;
    public int defaultRotation;
    public String description;
    public String backgroundColor;
    public List<Layer> layers;
    public int quantity = 1;
    public float globalScale = 1.0f;

    // Transient data
    public boolean textAutomaticallyFocused;

    /**
     * A space from the template starts with no chosen photos, a quantity of 1 and a scale of 1.
     */
    public Space(SpaceResponse response) {
        this.id = response.getId();
        this.index = response.getIndex();
        this.finalX1 = response.getFinalX1();
        this.finalX2 = response.getFinalX2();
        this.finalY1 = response.getFinalY1();
        this.finalY2 = response.getFinalY2();
        this.defaultRotation = response.getDefaultRotation();
        this.description = response.getDescription();
        this.backgroundColor = response.getBackgroundColor();
        this.layers = new ArrayList<Layer>();
        if (response.getLayerResponses() != null) {
            for (LayerResponse layerResponse : response.getLayerResponses()) {
                this.layers.add(new Layer(layerResponse));
            }
        }
    }

    /**
     * Reads what toJson writes: the template keys of SpaceResponse plus Quantity and GlobalScale.
     */
    public Space(JSONObject json) {
        this.id = json.optString("Id");
        this.index = json.optInt("Index");
        this.finalX1 = json.optInt("FinalX1");
        this.finalX2 = json.optInt("FinalX2");
        this.finalY1 = json.optInt("FinalY1");
        this.finalY2 = json.optInt("FinalY2");
        this.defaultRotation = json.optInt("DefaultRotation");
        this.description = json.optString("Description");
        // A missing background stays null rather than "", and toJson leaves a null one out again.
        this.backgroundColor = json.optString("BackgroundColor", null);
        // Missing values fall back to the field defaults: quantity 1 and scale 1.0.
        this.quantity = json.optInt("Quantity", 1);
        this.globalScale = (float) json.optDouble("GlobalScale", 1.0);
        this.layers = new ArrayList<Layer>();
        JSONArray layerArray = json.optJSONArray("Layers");
        for (int i = 0; layerArray != null && i < layerArray.length(); i++) {
            if (layerArray.optJSONObject(i) != null) {
                this.layers.add(new Layer(layerArray.optJSONObject(i)));
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public Space(Parcel in) {
        id = in.readString();
        index = in.readInt();
        finalX1 = in.readInt();
        finalX2 = in.readInt();
        finalY1 = in.readInt();
        finalY2 = in.readInt();
        defaultRotation = in.readInt();
        description = in.readString();
        backgroundColor = in.readString();
        // Pairs with writeTypedList in writeToParcel. A null list written there comes back null.
        layers = in.createTypedArrayList(Layer.CREATOR);
        quantity = in.readInt();
        globalScale = in.readFloat();
    }

    public static final Creator<Space> CREATOR = new Creator<Space>() {
        @Override
        public Space createFromParcel(Parcel in) {
            return new Space(in);
        }

        @Override
        public Space[] newArray(int size) {
            return new Space[size];
        }
    };

    /**
     * Copies the photos and texts of one space onto another, layer by layer in list order, where
     * both layers have the same type.
     */
    public static void copyLayers(Space from, Space to) {
        // Stops at the shorter list, so extra layers of either space are left untouched. Layers of
        // different types at one position are skipped.
        for (int i = 0; i < from.getLayers().size() && i < to.getLayers().size(); i++) {
            Layer source = from.getLayers().get(i);
            Layer target = to.getLayers().get(i);
            if (source.getType() == target.getType()) {
                if (source.getType() == LayerType.IMAGE) {
                    target.setContainer(source.getContainer());
                } else if (source.getType() == LayerType.TEXT) {
                    target.setText(source.getText());
                }
            }
        }
        // Called once after the loop, even when no layer was copied.
        Layer.notifyLayersModified();
    }

    /**
     * The first space with an image layer showing the photo of that URL, else null.
     */
    public static Space findSpaceByPhotoUrl(List<Space> spaces, String imageUrl) {
        // imageUrl must be non-null. Empty image layers and layers without photo data are passed
        // over.
        for (Space space : spaces) {
            for (Layer layer : space.getLayers(LayerType.IMAGE)) {
                if (layer.getContainer() != null && layer.getContainer().photoData != null
                        && imageUrl.equals(layer.getContainer().photoData.getImageUrl())) {
                    return space;
                }
            }
        }
        return null;
    }

    /**
     * A deep copy through a Parcel, so the copy shares no layers with this space.
     */
    @Override
    public Object clone() {
        return ViewUtils.copy(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds an empty text layer over the lower fifth of the first image layer when the space has
     * no text layer yet; it lies above every other layer.
     */
    public void addTextLayerIfNecessary() {
        Layer imageLayer = getFirstImageLayer();
        if (imageLayer != null && getLayers(LayerType.TEXT).isEmpty()) {
            // The new layer goes one above the highest z-index. For example, z-indexes 0, 2 and 5
            // give 6. The start value 0 keeps the result at 0 or more.
            int zIndex = 0;
            for (Layer layer : layers) {
                zIndex = Math.max(zIndex, layer.getZIndex() + 1);
            }
            // Integer division floors the fifth. For example, an image layer with a height of 500
            // ending at Y2 600 gets a text layer from 500 to 600.
            int y1 = imageLayer.getY2() - imageLayer.getHeight() / 5;
            layers.add(new Layer(imageLayer.getX1(), y1, imageLayer.getX2(), imageLayer.getY2(), zIndex));
        }
    }

    /**
     * The scale that fits the whole space into width x height pixels.
     */
    public float calculateGlobalScale(int width, int height) {
        // For example, a 3000 x 2000 print in 600 x 600 pixels gives min(0.2, 0.3) = 0.2, shown as
        // 600 x 400. A space without layers has a print size of 0, which makes the result infinite
        // or NaN.
        return Math.min(width / (float) getPrintWidth(), height / (float) getPrintHeight());
    }

    public void decrementQuantity() {
        quantity--;
    }

    /**
     * Nothing here stops quantity reaching zero or below.
     */
    public void decrementQuantityBy(int count) {
        quantity -= count;
    }

    /**
     * The settings the print server applies to build this space's print: a canvas of the print
     * size in the background colour, then each printed layer in z order (photos with their
     * placement matrix in print pixels, texts with their font), then a conversion to JPEG.
     * Context and product type are not needed for that.
     */
    public JSONObject exportImgManip(Context context, ProductType productType) {
        JSONObject imgManip = new JSONObject();
        try {
            imgManip.put("name", "canvas");
            JSONObject settings = new JSONObject();
            // The canvas size goes as strings, while layer coordinates go as JSON numbers.
            settings.put("width", Integer.toString(getPrintWidth()));
            settings.put("height", Integer.toString(getPrintHeight()));
            // A null or blank background leaves the canvas without a colour.
            if (StringUtils.isNotBlank(backgroundColor)) {
                settings.put("color", CartUtils.toHexColor(backgroundColor));
            }
            imgManip.put("settings", settings);

            JSONArray commands = new JSONArray();
            // Sorts a copy, so the order of layers, which toJson, the Parcel and copyLayers rely
            // on, is unchanged.
            List<Layer> sorted = new ArrayList<Layer>(layers);
            Layer.sortByZIndex(sorted);
            for (Layer layer : sorted) {
                JSONObject args = new JSONObject();
                args.put("x", layer.getX1());
                args.put("y", layer.getY1());
                args.put("width", layer.getWidth());
                args.put("height", layer.getHeight());
                String name = null;
                // An image layer without a photo adds no command.
                if (layer.getType() == LayerType.IMAGE && layer.getContainer() != null && layer.getContainer().photoData != null) {
                    GenericPhoto photo = layer.getContainer().photoData;
                    name = "image";
                    // Prefers the URL from the upload and falls back to the source's URL.
                    args.put("url", photo.getUploadedImageUrl() != null ? photo.getUploadedImageUrl() : photo.getImageUrl());
                    if (layer.getContainer().matrix != null) {
                        // The matrix places the photo at screen scale; undo that scale.
                        Matrix matrix = new Matrix(layer.getContainer().matrix);
                        // Works on a copy, so the on-screen matrix is unchanged. For example, at a
                        // scale of 0.2 a shift of 40 screen pixels becomes 200 print pixels.
                        matrix.postScale(1 / globalScale, 1 / globalScale);
                        float[] values = new float[9];
                        // The nine values come in row-major order: scale and skew, translation,
                        // then perspective.
                        matrix.getValues(values);
                        JSONArray matrixArray = new JSONArray();
                        for (float value : values) {
                            matrixArray.put(value);
                        }
                        args.put("matrix", matrixArray);
                    }
                } else if (layer.getType() == LayerType.TEXT && StringUtils.isNotEmpty(layer.getText())) {
                    name = "text";
                    args.put("text", layer.getText());
                    // JSONObject.put with a null value removes the key, so a missing font or
                    // alignment is left out of the command.
                    args.put("font", layer.getFont() != null ? layer.getFont().getServerName() : null);
                    args.put("size", layer.getFontSize());
                    args.put("color", layer.getColor());
                    args.put("halign", layer.getFontHAlignment() != null ? layer.getFontHAlignment().name() : null);
                    args.put("valign", layer.getFontVAlignment() != null ? layer.getFontVAlignment().name() : null);
                } else if (layer.getType() == LayerType.DESIGN && layer.isIncludedInPrint()
                        && StringUtils.isNotEmpty(layer.getBackgroundImageUrl())) {
                    name = "image";
                    args.put("url", layer.getBackgroundImageUrl());
                }
                if (name != null) {
                    JSONObject command = new JSONObject();
                    command.put("name", name);
                    // Commands are added in ascending z order, and the index repeats the layer's
                    // z-index.
                    command.put("index", layer.getZIndex());
                    command.put("args", args);
                    commands.put(command);
                }
            }
            JSONObject convert = new JSONObject();
            convert.put("name", "convert");
            // Index 999 and the last position put the JPEG conversion after every layer whose
            // z-index is below 999.
            convert.put("index", 999);
            convert.put("args", new JSONObject().put("format", "jpg"));
            commands.put(convert);
            imgManip.put("commands", commands);
        } catch (JSONException e) {
            // On a JSON error the object built so far is returned.
            e.printStackTrace();
        }
        return imgManip;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getDescription() {
        return description;
    }

    public Layer getFirstImageLayer() {
        return Layer.findByType(layers, LayerType.IMAGE);
    }

    public float getGlobalScale() {
        return globalScale;
    }

    public int getImageLayersCount() {
        return getLayers(LayerType.IMAGE).size();
    }

    public int getIndex() {
        return index;
    }

    public Layer getLayerById(String id) {
        for (Layer layer : layers) {
            // Every layer id must be non-null. The first match wins, and no match gives null.
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * The first layer with an overlay image, else null.
     */
    public Layer getLayerHoldingOverlay() {
        for (Layer layer : layers) {
            if (StringUtils.isNotEmpty(layer.getOverlayImageUrl())) {
                return layer;
            }
        }
        return null;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public List<Layer> getLayers(LayerType type) {
        List<Layer> result = new ArrayList<Layer>();
        for (Layer layer : layers) {
            if (layer.getType() == type) {
                result.add(layer);
            }
        }
        return result;
    }

    /**
     * The print height: the lowest edge of any layer.
     */
    public int getPrintHeight() {
        int height = 0;
        for (Layer layer : layers) {
            // Taken from the layers, not from the Final fields. For example, layers ending at 1200
            // and 1800 give 1800. Without layers the size is 0.
            height = Math.max(height, layer.getY2());
        }
        return height;
    }

    /**
     * The print width: the rightmost edge of any layer.
     */
    public int getPrintWidth() {
        int width = 0;
        for (Layer layer : layers) {
            width = Math.max(width, layer.getX2());
        }
        return width;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean hasImageApplied() {
        return !isEmpty();
    }

    public void incrementQuantity() {
        quantity++;
    }

    /**
     * A space the user can change: it has an image or a text layer.
     */
    public boolean isEditable() {
        // A space with only design layers is not editable.
        return getImageLayersCount() > 0 || !getLayers(LayerType.TEXT).isEmpty();
    }

    /**
     * No image layer holds a photo.
     */
    public boolean isEmpty() {
        // A space with no image layers counts as empty, and isFull calls it full as well.
        for (Layer layer : getLayers(LayerType.IMAGE)) {
            if (layer.getContainer() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every image layer holds a photo.
     */
    public boolean isFull() {
        for (Layer layer : getLayers(LayerType.IMAGE)) {
            if (layer.getContainer() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is written by neither writeToParcel nor toJson, so a parcelled or reloaded space
     * starts with it false.
     */
    public void markTextAutomaticallyFocused() {
        textAutomaticallyFocused = true;
    }

    /**
     * Empties every image layer showing this photo.
     */
    public void removePhoto(GenericPhoto photo) {
        for (Layer layer : getLayers(LayerType.IMAGE)) {
            // photo must be non-null, and the match uses PhotoData's equals.
            if (layer.getContainer() != null && photo.equals(layer.getContainer().photoData)) {
                layer.removeImage();
            }
        }
    }

    public void resetQuantity() {
        // Sets quantity back to 1, the value a new space starts with.
        quantity = 1;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setGlobalScale(float globalScale) {
        this.globalScale = globalScale;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Drops the preview bitmaps of the image layers; the photos and their placement stay.
     */
    public void stripBitmaps() {
        for (Layer layer : layers) {
            if (layer.getContainer() != null) {
                layer.getContainer().bitmap = null;
            }
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("Id", this.id);
            jsonObject.putOpt("Index", this.index);
            jsonObject.put("FinalX1", this.finalX1);
            jsonObject.put("FinalX2", this.finalX2);
            jsonObject.put("FinalY1", this.finalY1);
            jsonObject.put("FinalY2", this.finalY2);
            // putOpt leaves out a null background, and the JSON reader turns the missing key back
            // into null.
            jsonObject.putOpt("BackgroundColor", this.backgroundColor);
            jsonObject.putOpt("DefaultRotation", this.defaultRotation);
            jsonObject.putOpt("Description", this.description);
            jsonObject.putOpt("Quantity", this.quantity);
            // exportImgManip divides the photo matrices by this scale, so it must be kept with the
            // space.
            jsonObject.putOpt("GlobalScale", this.globalScale);
            JSONArray layerArray = new JSONArray();
            for (Layer layer : layers) {
                layerArray.put(layer.toJson());
            }
            jsonObject.putOpt("Layers", layerArray);
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
        return jsonObject;
    }

    public boolean wasTextAutomaticallyFocused() {
        return textAutomaticallyFocused;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(index);
        dest.writeInt(finalX1);
        dest.writeInt(finalX2);
        dest.writeInt(finalY1);
        dest.writeInt(finalY2);
        dest.writeInt(defaultRotation);
        dest.writeString(description);
        dest.writeString(backgroundColor);
        // The layer list sits between backgroundColor and quantity. The Parcel constructor reads
        // in this same order.
        dest.writeTypedList(layers);
        dest.writeInt(quantity);
        dest.writeFloat(globalScale);
    }
}
