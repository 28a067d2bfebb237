/*
 * Fetches one page of patients for a user token, with an optional filter, and parses the reply's
 * patients array into Patient objects. offset and limit choose the page, and searchKeyWord sets
 * the filter. The keyword must be set before the parameters are built to take effect. Success and
 * error both end in handleGetPatients.
 */
package com.jaltaro.medicalrecords.network.api;

import android.content.Context;

import com.jaltaro.medicalrecords.entity.Patient;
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

public class GetPatientsTask extends BaseNetworkTask {

    String userToken;
    int limit;
    int offset;
    String searchKeyWord;

    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }

    public interface GetPatientsListener extends NetworkResponseListener {
        public void handleGetPatients(String errorMessage, List<Patient> patients);
    }

    /**
     * The argument order is offset, then limit; for example, (…, 20, 10) sends offset 20 and limit
     * 10.
     */
    public GetPatientsTask(Context ctx, NetworkResponseListener networkResponseListener, String userToken, int offset, int limit) {
        super(ctx, networkResponseListener);
        this.userToken = userToken;
        this.offset = offset;
        this.limit = limit;
        setLoadingDialog(false);
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_PATIENTS_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("ufok", 1);
        params.put("user_token", userToken);
        // filter stays null until setSearchKeyWord is called, and that null is still put into the
        // map.
        params.put("filter", searchKeyWord);
        params.put("limit", limit);
        params.put("offset", offset);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException {
        List<Patient> patients = new ArrayList<>();
        JSONArray jsonArray = response.getJSONArray("patients");
        for(int i=0;i<jsonArray.length();i++) {
            patients.add(new Patient(jsonArray.getJSONObject(i)));
        }

        if (getNetworkResponseListener() != null) {
            ((GetPatientsListener) getNetworkResponseListener()).handleGetPatients(null, patients);
        }
    }

    @Override
    public void onAPIError(String errorMessage) {
        if (getNetworkResponseListener() != null) {
            ((GetPatientsListener) getNetworkResponseListener()).handleGetPatients(errorMessage, null);
        }
    }
}
