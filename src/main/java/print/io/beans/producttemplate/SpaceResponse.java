/*
 * Holds one space of a product template parsed from a JSON object: its bounding coordinates,
 * default rotation, description, background colour and a list of LayerResponse children. The
 * constructor reads each field with org.json opt getters, so missing keys fall back to defaults
 * instead of throwing. toJson writes the same key names back, so a parsed instance can be
 * serialised again. Layers are handled by passing each array element to the LayerResponse
 * constructor and, on the way out, calling each layer's own toJson.
 */
package print.io.beans.producttemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceResponse {

    public int finalX1;
    public int finalX2;
    public int finalY1;
    public int finalY2;
    public int defaultRotation;
    public String description;
    public String backgroundColor;
    public ArrayList<LayerResponse> layerResponses;

    public String id;
    public int index;

    public SpaceResponse(JSONObject spaceResponseJson) {

        this.id = spaceResponseJson.optString("Id");
        this.index = spaceResponseJson.optInt("Index");
        this.finalX1 = spaceResponseJson.optInt("FinalX1");
        this.finalX2 = spaceResponseJson.optInt("FinalX2");
        this.finalY1 = spaceResponseJson.optInt("FinalY1");
        this.finalY2 = spaceResponseJson.optInt("FinalY2");
        // Unlike the other strings, a missing BackgroundColor stays null rather than becoming an
        // empty string, so toJson then omits the key.
        this.backgroundColor = spaceResponseJson.optString("BackgroundColor", null);
        this.defaultRotation = spaceResponseJson.optInt("DefaultRotation");
        this.description = spaceResponseJson.optString("Description");

        // layerResponses stays null when Layers is absent or not an array, and toJson then writes
        // no Layers entry; an empty array gives an empty list instead.
        JSONArray layerArray = spaceResponseJson.optJSONArray("Layers");
        if (layerArray != null) {
            this.layerResponses = new ArrayList<>(layerArray.length());

            for (int i = 0 ; i < layerArray.length(); i++) {
                JSONObject layerResponseJson = layerArray.optJSONObject(i);
                LayerResponse layerResponse = new LayerResponse(layerResponseJson);
                this.layerResponses.add(layerResponse);
            }
        }
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getDefaultRotation() {
        return defaultRotation;
    }

    public String getDescription() {
        return description;
    }

    public int getFinalX1() {
        return finalX1;
    }

    public int getFinalX2() {
        return finalX2;
    }

    public int getFinalY1() {
        return finalY1;
    }

    public int getFinalY2() {
        return finalY2;
    }

    public String getId() {
        return id;
    }

    /**
     * Starts from the total layer count and subtracts one for each layer whose type is not IMAGE;
     * for example, three layers with one IMAGE give 3 - 2 = 1. It reads layerResponses directly,
     * so it needs a space built from JSON that had a Layers array.
     */
    public int getImageLayersCount() {
        int imageLayers = this.layerResponses.size();
        for (LayerResponse layerResponse : this.layerResponses) {
            if (layerResponse.getType() != Layer.LayerType.IMAGE) {
                imageLayers--;
            }
        }
        return imageLayers;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<LayerResponse> getLayerResponses() {
        return layerResponses;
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
            // put with a null value removes the key, so a null background colour produces no
            // BackgroundColor entry; the putOpt calls likewise skip a null Id or Description.
            jsonObject.put("BackgroundColor", this.backgroundColor);
            jsonObject.putOpt("DefaultRotation", this.defaultRotation);
            jsonObject.putOpt("Description", this.description);

            if (this.layerResponses != null) {
                JSONArray layerJsonArray = new JSONArray();
                for (LayerResponse layerResponse : layerResponses) {
                    JSONObject layerJson = layerResponse.toJson();
                    layerJsonArray.put(layerJson);
                }
                jsonObject.putOpt("Layers", layerJsonArray);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
        return jsonObject;
    }
}
