/*
 * Parses one avatar entry from JSON text, keeping only its Url, and carries a selected flag that
 * starts false.
 */
package com.free.hot.novel.newversion.adapter.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One avatar offered by GetHeadImages ({"Id": .., "Url": ..}), and whether it is the user's
 * current one.
 */
public class UserAvatar {

    private String imageUrl = "";
    private boolean selected;

    /**
     * @param json one entry of the GetHeadImages list, as JSON text
     */
    public UserAvatar(String json) {
        try {
            // optString gives "" when Url is missing; the Id field is not kept.
            imageUrl = new JSONObject(json).optString("Url", "");
        } catch (JSONException e) {
            // Text that is not a JSON object leaves an empty URL instead of failing construction.
            imageUrl = "";
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
