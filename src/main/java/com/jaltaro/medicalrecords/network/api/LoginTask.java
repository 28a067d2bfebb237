/*
 * Logs a user in with an email and password, sends the device's ANDROID_ID and type along with
 * them, and builds a User from the reply. On success, the listener gets the new User, which is not
 * yet stored; on error, it gets only the message. The listener must implement LoginListener, or
 * the casts throw ClassCastException.
 */
package com.jaltaro.medicalrecords.network.api;

import android.content.Context;
import android.provider.Settings;

import com.jaltaro.medicalrecords.entity.User;
import com.jaltaro.medicalrecords.network.lib.BaseNetworkTask;
import com.jaltaro.medicalrecords.network.lib.NetworkResponseListener;
import com.jaltaro.medicalrecords.settings.URLS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseNetworkTask {

    public interface LoginListener extends NetworkResponseListener {
        public void handleLogin(String errorMessage, User user);
    }

    String password;
    String email;

    public LoginTask(Context ctx, NetworkResponseListener networkResponseListener, String email, String password) {
        super(ctx, networkResponseListener);
        this.password = password;
        this.email = email;
        // The reply holds the user token, so nothing of this call is logged.
        setLogging(false);
    }

    @Override
    public String getCalledUrl() {
        return URLS.LOGIN_URL();
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> params = new HashMap<>();
        // ANDROID_ID is read at request time through the base task's ctx, so the task needs a live
        // context when its parameters are built.
        params.put("device_id", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("device_type", "android");
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    @Override
    public void onAPISuccess(JSONObject response) throws JSONException {
        User user = new User(response);
        if (getNetworkResponseListener() != null) {
            ((LoginListener) getNetworkResponseListener()).handleLogin(null, user);
        }
    }

    @Override
    public void onAPIError(String errorMessage) {
        if (getNetworkResponseListener() != null) {
            ((LoginListener) getNetworkResponseListener()).handleLogin(errorMessage, null);
        }
    }
}
