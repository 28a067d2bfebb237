/*
 * Uploads one image file into a patient's folder with a date and a description, using the user's
 * token. The constructor captures everything, and getDefinedParameters maps it to request fields,
 * with the file under Filedata. The reply body is ignored: success reports a null message and
 * failure reports the server's message, both through handleImageUploaded.
 */
package com.jaltaro.medicalrecords.network.api;

import android.content.Context;

import com.jaltaro.medicalrecords.entity.Folder;
import com.jaltaro.medicalrecords.entity.Patient;
import com.jaltaro.medicalrecords.entity.User;
import com.jaltaro.medicalrecords.network.lib.BaseNetworkTask;
import com.jaltaro.medicalrecords.network.lib.NetworkResponseListener;
import com.jaltaro.medicalrecords.settings.URLS;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageTask extends BaseNetworkTask {

    /**
     * Callers implement this interface to receive upload results.
     */
    public interface UploadImageListener extends NetworkResponseListener {
        public void handleImageUploaded(String errorMessage);
    }
    /**
     * user, patient and folder are dereferenced when the parameters are built, so they must not be
     * null; file, date and description are passed on as they are.
     */
    Patient patient;
    User user;
    Folder folder;
    File file;
    String date;
    String description;

    public UploadImageTask(Context ctx, NetworkResponseListener networkResponseListener, Patient patient, User user, Folder folder, File file, String date, String description) {
        super(ctx, networkResponseListener);
        this.patient = patient;
        this.user = user;
        this.folder = folder;
        this.file = file;
        this.date = date;
        this.description = description;
    }

    @Override
    public String getCalledUrl() {
        return URLS.UPLOAD_IMAGE_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("user_token", user.getUserToken());
        params.put("pt_id", patient.getPatientId());
        params.put("pfolder_id", folder.getId());
        // This is the only entry that holds a File rather than a text or number value.
        params.put("Filedata", file);
        params.put("date", date);
        params.put("description", description);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException {
        if (getNetworkResponseListener() != null) {
            ((UploadImageListener) getNetworkResponseListener()).handleImageUploaded(null);
        }
    }

    @Override
    public void onAPIError(String errorMessage) {
        if (getNetworkResponseListener() != null) {
            ((UploadImageListener) getNetworkResponseListener()).handleImageUploaded(errorMessage);
        }
    }
}
