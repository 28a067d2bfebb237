package com.jaltaro.medicalrecords.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A patient parsed from server JSON. Serializable, so it travels between screens as an extra.
 */
public class Patient implements Serializable {
    String patientId;
    String name;

    /**
     * Throws JSONException if pt_id or pt_name is missing.
     */
    public Patient(JSONObject jsonObject) throws JSONException {
        patientId = jsonObject.getString("pt_id");
        name = jsonObject.getString("pt_name");
    }

    public String getPatientId() {
        return patientId;
    }

    public String getName() {
        return name;
    }
}
