/*
 * Holds one folder parsed from a JSON object, plus a selection flag that the JSON does not set and
 * that callers toggle.
 */
package com.jaltaro.medicalrecords.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Folder {
    String id;
    String name;
    int filesCount;
    boolean selected;

    /**
     * Each getter throws JSONException when its key is missing or has the wrong type, so no Folder
     * is returned; selected starts false.
     */
    public Folder(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("pfolder_id");
        name = jsonObject.getString("pfolder_name");
        filesCount = jsonObject.getInt("pfolder_imagecount");
    }

    public String getName() {
        return name;
    }

    public int getFilesCount() {
        return filesCount;
    }

    public String getId() {
        return id;
    }

    /**
     * Two folders are equal when their ids match, whatever their names, counts or selection.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Folder) {
            return ((Folder) other).getId().equals(getId());
        } else {
            return false;
        }
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }
    public boolean isSelected() {
        return selected;
    }
}
