/*
 * Represents the logged-in doctor as a SugarRecord row, built from the doctor and clinic objects
 * of a JSON reply. The JSON constructor fills the identity, the token and the clinic name, and
 * derives patientsTabVisible from the doctor's rights. seeOnlySelfTreatment is set only through
 * its setter.
 */
package com.jaltaro.medicalrecords.entity;

import com.orm.SugarRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends SugarRecord {
    String email;
    String name;
    String userToken;
    String clinicName;
    boolean patientsTabVisible = false;
    String doctorId;

    boolean seeOnlySelfTreatment = false;

    public void setSeeOnlySelfTreatment(boolean seeOnlySelfTreatment) {
        this.seeOnlySelfTreatment = seeOnlySelfTreatment;
    }

    public boolean getSeeOnlySelfTreatment() {
        return seeOnlySelfTreatment;
    }

    /**
     * SugarRecord needs an empty constructor to create the objects for rows it reads back from the
     * database.
     */
    public User() {}

    public User(JSONObject jsonObject) throws JSONException{
        JSONObject doctor = jsonObject.getJSONObject("doctor");
        JSONObject clinic = jsonObject.getJSONObject("clinic");
        userToken = jsonObject.getString("usertoken");
        doctorId = doctor.getString("dr_id");
        name = doctor.getString("dr_name");
        email = doctor.getString("dr_email");
        clinicName = clinic.getString("clinic_name");
        JSONArray rights = doctor.getJSONArray("rights");
        // The loop stops at the first exact match. For example, rights ["view",
        // "patient_edit_masterdatas"] sets the flag at i = 1; without that right, the flag stays
        // false.
        for(int i=0;i<rights.length();i++) {
            if(rights.getString(i).equals("patient_edit_masterdatas")) {
                patientsTabVisible = true;
                break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getClinicName() {
        return clinicName;
    }

    public boolean isPatientsTabVisible() {
        return patientsTabVisible;
    }

    public String getDoctorId() {
        return doctorId;
    }
}
