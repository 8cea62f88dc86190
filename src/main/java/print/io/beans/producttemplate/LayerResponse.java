/*
 * Parses one template layer from JSON into public fields. It maps the type and alignment strings
 * to Layer enums, whatever their case. toJson writes the fields back under the same keys.
 */
package print.io.beans.producttemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerResponse {

    public LayerResponse(JSONObject json) {
        id = json.optString("Id");
        String typeText = json.optString("Type");
        // Only image and text layers default to printed. An explicit "IncludeInPrint" value
        // overrides this default for every type.
        boolean defaultIncludeInPrint = false;
        if (typeText.equalsIgnoreCase("image")) {
            type = Layer.LayerType.IMAGE;
            defaultIncludeInPrint = true;
        }
        else if (typeText.equalsIgnoreCase("design")) {
            type = Layer.LayerType.DESIGN;
        }
        else if (typeText.equalsIgnoreCase("text")) {
            type = Layer.LayerType.TEXT;
            defaultIncludeInPrint = true;
        }
        else if (typeText.equalsIgnoreCase("bleed")) {
            type = Layer.LayerType.BLEED;
        } else {
            type = Layer.LayerType.IGNORE;
        }
        // Absent numeric keys become 0 and absent string keys become empty strings through optInt
        // and optString, so none of these fields end up null.
        includeInPrint = json.optBoolean("IncludeInPrint", defaultIncludeInPrint);
        zIndex = json.optInt("ZIndex");
        x1 = json.optInt("X1");
        y1 = json.optInt("Y1");
        x2 = json.optInt("X2");
        y2 = json.optInt("Y2");
        color = json.optString("Color");
        fontName = json.optString("FontName");
        fontSize = json.optInt("FontSize");
        // Unmatched or missing alignments leave the field null, unlike type, which always gets a
        // value.
        String fontHAlignmentText = json.optString("FontHAlignment");
        if (fontHAlignmentText.equalsIgnoreCase("left")) {
            fontHAlignment = Layer.FontHAlignment.LEFT;
        }
        else if (fontHAlignmentText.equalsIgnoreCase("center")) {
            fontHAlignment = Layer.FontHAlignment.CENTER;
        }
        else if (fontHAlignmentText.equalsIgnoreCase("right")) {
            fontHAlignment = Layer.FontHAlignment.RIGHT;
        }
        String fontVAlignmentText = json.optString("FontVAlignment");
        if (fontVAlignmentText.equalsIgnoreCase("top")) {
            fontVAlignment = Layer.FontVAlignment.TOP;
        }
        else if (fontVAlignmentText.equalsIgnoreCase("middle")) {
            fontVAlignment = Layer.FontVAlignment.MIDDLE;
        }
        else if (fontVAlignmentText.equalsIgnoreCase("bottom")) {
            fontVAlignment = Layer.FontVAlignment.BOTTOM;
        }
        defaultText = json.optString("DefaultText");
        backgroundImageUrl = json.optString("BackgroundImageUrl");
        overlayImageUrl = json.optString("OverlayImageUrl");
        bleedImageUrl = json.optString("BleedImageUrl");
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("Id", id);
            // Enum names are written in upper case, such as "IMAGE" or "MIDDLE". The constructor
            // compares case-insensitively, so a written object parses back to the same values.
            json.putOpt("Type", type.name());
            json.putOpt("ZIndex", zIndex);
            json.putOpt("X1", x1);
            json.putOpt("Y1", y1);
            json.putOpt("X2", x2);
            json.putOpt("Y2", y2);
            json.putOpt("Color", color);
            json.putOpt("FontName", fontName);
            json.putOpt("FontSize", fontSize);
            // Null alignments are skipped, so the key is simply absent and re-parsing leaves the
            // field null again.
            if (fontHAlignment != null) {
                json.putOpt("FontHAlignment", fontHAlignment.name());
            }
            if (fontVAlignment != null) {
                json.putOpt("FontVAlignment", fontVAlignment.name());
            }
            json.putOpt("DefaultText", defaultText);
            json.putOpt("BackgroundImageUrl", backgroundImageUrl);
            json.putOpt("OverlayImageUrl", overlayImageUrl);
            json.putOpt("BleedImageUrl", bleedImageUrl);
            // includeInPrint is always written, so a re-parsed layer keeps it even when it differs
            // from its type's default.
            json.putOpt("IncludeInPrint", includeInPrint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String id;
    public Layer.LayerType type;
    public int zIndex;
    public int x1, y1, x2, y2;
    public String color;
    public String fontName;
    public int fontSize;
    public Layer.FontHAlignment fontHAlignment;
    public Layer.FontVAlignment fontVAlignment;
    public String defaultText;
    public String backgroundImageUrl;
    public String overlayImageUrl;
    public String bleedImageUrl;
    public boolean includeInPrint;

    public String getDefaultText() {
        return defaultText;
    }

    public Layer.LayerType getType() {
        return type;
    }
}
