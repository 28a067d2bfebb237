/*
 * Requests one patient's medical-record folders using the user's token and the patient id, and
 * turns the reply's folders array into Folder objects. The overrides supply the URL and the
 * parameters, and they receive either a parsed reply or an error message. Both outcomes are passed
 * to handleGetMedicalRecordFolders with either a list or a message, never both.
 */
package com.jaltaro.medicalrecords.network.api;

import android.content.Context;

import com.jaltaro.medicalrecords.entity.Folder;
import com.jaltaro.medicalrecords.entity.Patient;
import com.jaltaro.medicalrecords.entity.User;
import com.jaltaro.medicalrecords.network.lib.BaseNetworkTask;
import com.jaltaro.medicalrecords.network.lib.NetworkResponseListener;
import com.jaltaro.medicalrecords.settings.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMedicalRecordFoldersTask extends BaseNetworkTask {

    /**
     * Receives a null message with the folder list on success, or the message with a null list on
     * error.
     */
    public interface GetMedicalRecordFoldersListener extends NetworkResponseListener {
        public void handleGetMedicalRecordFolders(String errorMessage, List<Folder> folders);
    }
    Patient patient;
    User user;

    public GetMedicalRecordFoldersTask(Context ctx, NetworkResponseListener networkResponseListener, Patient patient, User user) {
        super(ctx, networkResponseListener);
        this.patient = patient;
        this.user = user;
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_MEDICAL_RECORDS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("user_token", user.getUserToken());
        params.put("pt_id", patient.getPatientId());
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException {
        List<Folder> foldersList = new ArrayList<>();
        JSONArray foldersJSONArray = response.getJSONArray("folders");
        for (int i = 0; i < foldersJSONArray.length(); i++) {
            JSONObject folderJSONObject = foldersJSONArray.getJSONObject(i);
            Folder folder = new Folder(folderJSONObject);

            foldersList.add(folder);
        }


        // The stored listener must implement GetMedicalRecordFoldersListener, or the cast throws
        // ClassCastException. With a null listener, the parsed result is dropped.
        if (getNetworkResponseListener() != null) {
            ((GetMedicalRecordFoldersListener) getNetworkResponseListener()).handleGetMedicalRecordFolders(null, foldersList);
        }
    }

    @Override
    public void onAPIError(String errorMessage) {
        if (getNetworkResponseListener() != null) {
            ((GetMedicalRecordFoldersListener) getNetworkResponseListener()).handleGetMedicalRecordFolders(errorMessage, null);
        }
    }
}
