/*
 * Parses one build option of a product template from JSON, keeping its name, preview image URL,
 * default flag and its template spaces as SpaceResponse objects, and writes them back under the
 * same keys. findByName picks an option from a list by name. getTotalImageLayersCount adds up the
 * image layers of all the option's spaces to tell how many photos the option takes.
 */
package print.io.beans.producttemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One layout a variant can be built with (for instance "Single" or a collage): its name, a preview
 * image and the template spaces.
 */
public class ProductBuildOption {
    public static final String JSON_NAME = "Name";
    public static final String JSON_IMAGE_URL = "ImageUrl";
    public static final String JSON_IS_DEFAULT = "IsDefault";
    public static final String JSON_SPACES = "Spaces";

    public String name;
    public String imageUrl;
    public boolean isDefault;
    public List<SpaceResponse> spaceResponses;

    public ProductBuildOption(JSONObject json) {
        this.name = json.optString(JSON_NAME);
        this.imageUrl = json.optString(JSON_IMAGE_URL);
        // optBoolean gives false when IsDefault is missing.
        this.isDefault = json.optBoolean(JSON_IS_DEFAULT);
        // Always a list; the build-info response drops options whose list is empty.
        this.spaceResponses = new ArrayList<SpaceResponse>();
        JSONArray spaces = json.optJSONArray(JSON_SPACES);
        // A missing Spaces array gives no spaces, and entries that are not objects are skipped
        // rather than failing.
        for (int i = 0; spaces != null && i < spaces.length(); i++) {
            if (spaces.optJSONObject(i) != null) {
                this.spaceResponses.add(new SpaceResponse(spaces.optJSONObject(i)));
            }
        }
    }

    /**
     * Names compare ignoring case; the first match wins, and a null list or name gives null.
     */
    public static ProductBuildOption findByName(List<ProductBuildOption> options, String name) {
        if (options != null && name != null) {
            for (ProductBuildOption option : options) {
                if (name.equalsIgnoreCase(option.getName())) {
                    return option;
                }
            }
        }
        return null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public List<SpaceResponse> getSpaceResponses() {
        return spaceResponses;
    }

    /**
     * Sums each space's image layer count: two spaces with 1 and 3 image layers give 4, and no
     * spaces give 0.
     */
    public int getTotalImageLayersCount() {
        int count = 0;
        for (SpaceResponse spaceResponse : spaceResponses) {
            count += spaceResponse.getImageLayersCount();
        }
        return count;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(JSON_NAME, name);
            json.putOpt(JSON_IMAGE_URL, imageUrl);
            json.putOpt(JSON_IS_DEFAULT, isDefault);
            JSONArray spaces = new JSONArray();
            for (SpaceResponse spaceResponse : spaceResponses) {
                spaces.put(spaceResponse.toJson());
            }
            json.putOpt(JSON_SPACES, spaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
