/*
 * Describes one product picture, built from a JSON object, from explicit values, or from a Parcel
 * when handed between Android components. The JSON constructor fills the url, description, fixed
 * size and type list, and sets the featured and grid flags by matching type names. toJson writes
 * back only the JSON fields, so index, id and isPrimary are lost on a JSON round trip, while the
 * two flags are derived again from the types. writeToParcel and the Parcel constructor must keep
 * the same field order, and CREATOR lets Android rebuild instances from a Parcel.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Contains an image related to the product
 *
 */
public class ProductImage implements Parcelable {

    // Image JSON fields
    public static final String JSON_URL = "Url";
    public static final String JSON_DESCRIPTION = "Description";
    public static final String JSON_IMAGE_TYPES = "ImageTypes";
    public static final String JSON_FIXED_HEIGHT = "FixedHeight";
    public static final String JSON_FIXED_WIDTH = "FixedWidth";
    public static final String JSON_APP_FEATURED = "AppFeatured";
    public static final String JSON_APP_GRID = "AppGrid";

    public String url;
    public String desc;
    public int index;
    public int id;
    public boolean isPrimary;
    public int fixedHeight;
    public int fixedWidth;
    public String[] types;
    public boolean isFeaturedImage;
    public boolean isGridImage;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * every field after the change.
     */
    public ProductImage(Parcel in) {
        url = in.readString();
        desc = in.readString();
        index = in.readInt();
        id = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, matching the writes in
        // writeToParcel.
        isPrimary = in.readByte() == 1;
        fixedHeight = in.readInt();
        fixedWidth = in.readInt();
        types = in.createStringArray();
        isFeaturedImage = in.readByte() == 1;
        isGridImage = in.readByte() == 1;
    }

    /**
     * Leaves types null, and index, id and both flags at zero or false; toJson then omits the
     * ImageTypes key.
     */
    public ProductImage(String url, String desc, boolean isPrimary, int fixedHeight, int fixedWidth) {
        this.url = url;
        this.desc = desc;
        this.isPrimary = isPrimary;
        this.fixedHeight = fixedHeight;
        this.fixedWidth = fixedWidth;
    }

    public ProductImage(JSONObject json) {
        url = json.optString(JSON_URL);
        desc = json.optString(JSON_DESCRIPTION);
        JSONArray typesArray = json.optJSONArray(JSON_IMAGE_TYPES);
        // A missing or non-array ImageTypes becomes an empty array, so types is never null after
        // this constructor.
        if (typesArray == null) {
            typesArray = new JSONArray();
        }
        types = new String[typesArray.length()];
        for (int i = 0; i < typesArray.length(); i++) {
            types[i] = typesArray.optString(i);
            // Matching ignores case, so "appfeatured" also sets the flag; a type equal to neither
            // name leaves both flags unchanged, and one list may set both.
            if (types[i].equalsIgnoreCase(JSON_APP_FEATURED)) {
                isFeaturedImage = true;
            } else if (types[i].equalsIgnoreCase(JSON_APP_GRID)) {
                isGridImage = true;
            }
        }
        // optInt gives 0 when the key is absent or not numeric, so a size of 0 means no fixed size
        // was supplied.
        fixedHeight = json.optInt(JSON_FIXED_HEIGHT);
        fixedWidth = json.optInt(JSON_FIXED_WIDTH);
    }

    public String getDesc() {
        return desc;
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String[] getTypes() {
        return types;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public boolean isFeaturedImage() {
        return isFeaturedImage;
    }

    public boolean isGridImage() {
        return isGridImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * putOpt skips null values, so a null url or desc leaves its key out of the result.
     */
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.putOpt(JSON_URL, url);
            ret.putOpt(JSON_DESCRIPTION, desc);
            if (types != null) {
                JSONArray typesArray = new JSONArray();
                for (String type : types) {
                    typesArray.put(type);
                }
                ret.putOpt(JSON_IMAGE_TYPES, typesArray);
            }
            ret.putOpt(JSON_FIXED_HEIGHT, fixedHeight);
            ret.putOpt(JSON_FIXED_WIDTH, fixedWidth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(desc);
        dest.writeInt(index);
        dest.writeInt(id);
        dest.writeByte((byte) (isPrimary ? 1 : 0));
        dest.writeInt(fixedHeight);
        dest.writeInt(fixedWidth);
        // The three values below must stay in this order to match the Parcel constructor.
        dest.writeStringArray(types);
        dest.writeByte((byte) (isFeaturedImage ? 1 : 0));
        dest.writeByte((byte) (isGridImage ? 1 : 0));
    }

    public static final Creator<ProductImage> CREATOR = new Creator<ProductImage>() {
        @Override
        public ProductImage createFromParcel(Parcel in) {
            return new ProductImage(in);
        }

        @Override
        public ProductImage[] newArray(int size) {
            return new ProductImage[size];
        }
    };
}
