/*
 * Builds a Promotion from a JSON object: id and image URL are copied as-is, while the action URL
 * and update time are read only when present, and timestamps are parsed with the shared ServiceApi
 * date format.
 */
package de.vellalia.deeparteffects.app.model;

import de.vellalia.deeparteffects.app.utils.ServiceApi;

import java.util.Date;

import org.json.JSONObject;

public class Promotion {
    public String id;
    public String imageUrl;
    public String actionUrl;
    public Date insertTime;
    public Date updateTime;

    /**
     * Missing id, imageUrl or insertTime makes getString throw, so no partial Promotion is
     * returned.
     */
    public static Promotion fromJsonObject(JSONObject data) throws Exception {
        Promotion promotion = new Promotion();
        promotion.id = data.getString("id");
        promotion.imageUrl = data.getString("imageUrl");
        // isNull is true for both an absent key and JSON null, leaving actionUrl null.
        if (!data.isNull("actionUrl")) {
            promotion.actionUrl = data.getString("actionUrl");
        }
        // A date string that ServiceApi.dateFormat cannot parse throws, failing the whole
        // promotion.
        promotion.insertTime = ServiceApi.dateFormat.parse(data.getString("insertTime"));
        // When absent, updateTime stays null, so readers must handle a null date.
        if (!data.isNull("updateTime")) {
            promotion.updateTime = ServiceApi.dateFormat.parse(data.getString("updateTime"));
        }
        return promotion;
    }
}
