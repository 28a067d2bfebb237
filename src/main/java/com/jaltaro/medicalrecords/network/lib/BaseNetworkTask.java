/*
 * Runs one multipart POST request as an AsyncTask in three phases. onPreExecute runs on the UI
 * thread: it shows an optional progress dialog, asks the subclass for the URL and parameters,
 * turns File parameters into resized JPEG uploads and builds the request with the stored bearer
 * token. doInBackground executes the request on a worker thread and reads the JSON envelope.
 * onPostExecute deletes the recorded files, dismisses the dialog and calls onAPISuccess or
 * onAPIError. The phases share state through instance fields such as request, params,
 * jsonObjectAPISuccess and errorMessage, so each instance carries exactly one request.
 */
package com.jaltaro.medicalrecords.network.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltaro.medicalrecords.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetworkTask extends AsyncTask<Void, Void, String> {

    private String TAG = "BaseAsyncTask";

    private boolean LOGGING = true;

    /**
     * Builds a separate OkHttpClient for each task, reading the static TIMEOUT_SECONDS at
     * construction time, so setTimeoutSeconds only affects tasks created after it is called.
     */
    public BaseNetworkTask(Context ctx, NetworkResponseListener networkResponseListener) {
        if (APP_API_IDENTIFIER == null)
            throw new RuntimeException("Api header identifier is null.\nIt should be the following:\n<app_name>/<api_version_number>(Android)\n" +
                    "Please call <initApiVersionHeader(String)> at app start.");

        this.ctx = ctx;
        this.networkResponseListener = networkResponseListener;

        // OKHTTP setup settings
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        clientBuilder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client = clientBuilder.build();

        multipartBuilder = new MultipartBody.Builder();
        // The multipart/form-data type lets plain values and image files travel in the same body,
        // each as its own named part.
        multipartBuilder.setType(MediaType.parse("multipart/form-data"));

        requestBuilder = new Request.Builder();
    }

    /**
     * log and logWarning do nothing once setLogging(false) is called, and the per-task LOGGING
     * flag defaults to true.
     */
    private void log(Object o) {
        if (LOGGING) {
            Log.v(TAG, o.toString());
        }
    }

    private void logWarning(Object o) {
        if (LOGGING) {
            Log.w(TAG, o.toString());
        }
    }

    public void setLogging(boolean logging) {
        LOGGING = logging;
    }

    private static final String APP_API_IDENTIFIER = "Flexi-Dent/(Android)";
    /**
     * Static and shared by every task; it is read only in the constructor.
     */
    static int TIMEOUT_SECONDS = 30;
    /**
     * These keys describe the expected envelope: a boolean "success"; on success an object under
     * "response"; otherwise an object under "error" that holds a "message" string.
     */
    private final String SUCCESS_KEY_LABEL = "success";
    private final String ERROR_DESCRIPTION_INDICATOR = "error";
    private final String JSON_RESPONSE_KEY = "response";

    ProgressDialog progressDialog;
    protected Context ctx;

    /**
     * * * * * *
     * Logging
     * * * * * *
     */
    private void logLongResponse(String str) {
        // Logs the text in 1024-character slices. For example, a 2500-character response logs
        // 0–1023 and 1024–2047 with the "response: " prefix, then 2048–2499 without it.
        int maxLogSize = 1024;
        for (int i = 0; i < str.length(); i += maxLogSize) {
            if (i + maxLogSize < str.length()) {
                log("response: " + str.substring(i, i + maxLogSize));
            } else {
                log("" + str.substring(i, str.length()));
            }
        }
    }
    public static void initApiVersionHeader(String header) {
    }

    private NetworkResponseListener networkResponseListener;

    /**
     * Returns null after removeNetworkListener, so subclasses must check before using it.
     */
    protected NetworkResponseListener getNetworkResponseListener() {
        return networkResponseListener;
    }

    public void removeNetworkListener() {
        networkResponseListener = null;
    }

    OkHttpClient client;
    MultipartBody.Builder multipartBuilder;
    RequestBody requestBody;
    Request.Builder requestBuilder;
    Request request;
    Response response;

    String url;
    Map<String, Object> params;
    /**
     * Writes the request body into an okio Buffer and reads it back as UTF-8. On IOException it
     * returns the fixed placeholder text instead, so only the logged length is affected.
     */
    private static String bodyToString(final Request request) {
        String body = "did not work";
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();

            copy.body().writeTo(buffer);
            body = buffer.readUtf8();
        } catch (IOException e) {
        }
        return body;
    }

    String errorMessage;
    /**
     * jsonObject holds the whole parsed reply. jsonObjectAPISuccess holds the "response" object
     * passed to onAPISuccess and stays null if that object could not be read.
     */
    JSONObject jsonObject, jsonObjectAPISuccess;
    /**
     * Read in onPreExecute, so it must be set before execute() is called.
     */
    boolean showLoading = true;

    MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    public void setLoadingDialog(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * These supply the default dialog title and message from string resources, and subclasses may
     * override them.
     */
    protected String initAndGetLoadingTitle() {
        return ctx.getResources().getString(R.string.loading);
    }

    protected String initAndGetLoadingDescription() {
        return ctx.getResources().getString(R.string.loading_desc);
    }

    public static void setTimeoutSeconds(int timeoutSecondsParam) {
        TIMEOUT_SECONDS = timeoutSecondsParam;
    }

    /**
     * The target for the shorter side of every uploaded image, passed to BitmapResizer.shrink.
     */
    int maxImageDimension = 500;

    public void setMaxImageDimension(int maxImageDimension) {
        // Zero or negative sizes are rejected here rather than failing later during resizing.
        if (maxImageDimension <= 0)
            throw new RuntimeException("maxImageDimension cannot be " + maxImageDimension + ".");
        this.maxImageDimension = maxImageDimension;
    }

    List<File> fileCleanupList = new ArrayList<>();

    @Override
    protected void onPreExecute() {
        // Every File parameter and its resized copy are recorded here and deleted in
        // onPostExecute.
        fileCleanupList = new ArrayList<>();
        // Loading dialog init
        if (showLoading) {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setTitle(initAndGetLoadingTitle());
            progressDialog.setMessage(initAndGetLoadingDescription());
            progressDialog.show();
        }

        // Request url
        this.url = getCalledUrl();

        // Request parameters
        params = getDefinedParameters();
        // A null result from the subclass is treated the same as having no parameters.
        if (params == null) {
            params = new HashMap<>();
        }
        // OkHttp's MultipartBody.Builder.build throws IllegalStateException when there are no
        // parts, so an empty map gets one placeholder field.
        if (params.size() == 0) {
            params.put("prevent_crash_param", "prevent_crash");
        }
        // Multipart form data setup
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Entries with null values are skipped and never appear in the request.
            if (entry.getValue() != null) {
                // File values are treated as images. Each is decoded, shrunk, re-encoded into a
                // cache temp file, and that temp file is uploaded in its place. All other values
                // are sent as their toString() text.
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    try {
                        // The original is recorded before decoding, so it is deleted in
                        // onPostExecute even if the conversion below fails.
                        fileCleanupList.add(file);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        bitmap = BitmapResizer.shrink(bitmap, maxImageDimension);
                        File tmpFile = FileReaderUtil.bitmapToTempFile(ctx, bitmap);
                        fileCleanupList.add(tmpFile);
                        multipartBuilder.addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\"; filename=\"image.jpg\""),
                                RequestBody.create(MEDIA_TYPE_JPEG, tmpFile));
                    } catch (Exception e) {
                        // If decoding fails, decodeFile returns null and shrink then throws; that
                        // parameter is left out and the request is still sent without it.
                        logWarning(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        requestBody = multipartBuilder.build();

        // header() replaces any earlier value for the same name.
        requestBuilder.header("User-Agent", APP_API_IDENTIFIER);
        requestBuilder.url(url);
        requestBuilder.post(requestBody);
        // The token comes from TokenCache; without one, the request is sent with no Authorization
        // header.
        String token = TokenCache.getLoggedInToken(ctx);
        if (token != null) {
            requestBuilder.header("Authorization", "Bearer " + token);
        } else {
            logWarning("token-message: " + this.getClass().getSimpleName() + "' token is @null");
        }

        // The request is built once here, and doInBackground only executes it.
        request = requestBuilder.build();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Returns null on success and an error text otherwise; that value becomes onPostExecute's
        // argument.
        try {
            log("request url: " + url);
            // The Authorization header is removed from the logged copy so the token never reaches
            // logcat. The body and the parameters are logged without their values, which hold the
            // password and the user token.
            log("request-headers:" + request.headers().newBuilder().removeAll("Authorization").build().toString());
            log("request-body: " + bodyToString(request).length() + " chars");
            log("request params: " + LoggingUtils.getHumanReadableParameters(this.params, true));

            // Blocks the worker thread; a connect or read timeout surfaces as
            // SocketTimeoutException in the catch below.
            response = this.client.newCall(request).execute();
            // The body is read before the status check so that it can be logged on success.
            String receivedString = response.body().string();
            // Convert to JSONObject >>
            if (response.isSuccessful()) {

                // logging >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
                logLongResponse(receivedString);
                // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

                jsonObject = new JSONObject(receivedString);
                // getBoolean throws JSONException when "success" is missing or not a boolean,
                // which ends in the parse-error message.
                if (jsonObject.getBoolean(SUCCESS_KEY_LABEL)) {
                    log("API: success");
                    try {
                        // A missing or non-object "response" is only logged here. errorMessage
                        // stays null, so onAPISuccess is called with null.
                        jsonObjectAPISuccess = jsonObject.getJSONObject(JSON_RESPONSE_KEY);
                    } catch (JSONException jsonEx) {
                        Log.e("Warning", "A response value nem valid JSON object. API szinten annak kéne lenni. Server válasz hiba. ");
                        jsonEx.printStackTrace();
                    }
                } else {
                    // Needs an "error" object with a "message" string; if either is absent, a
                    // JSONException is thrown and the parse-error text is used.
                    errorMessage = jsonObject.getJSONObject(ERROR_DESCRIPTION_INDICATOR).getString("message");
                    log("API: failed");
                    log("API: " + errorMessage);
                }
            } else {
                log("Server: response code: " + response.code());
                log("Server: HTTP response code not [200-300)");
                // For a non-2xx status the body is not parsed, and the error text carries only the
                // status code.
                errorMessage = "Server errorMessage : Response: " + response.code();
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
            errorMessage = ctx.getString(R.string.api_error_parse_error);
        } catch (SocketTimeoutException timeoutEx) {
            timeoutEx.printStackTrace();
            log("Timeout Exception: " + timeoutEx.getMessage());
            errorMessage = ctx.getString(R.string.api_error_timeout);
        } catch (UnknownHostException unknownHostException) {
            unknownHostException.printStackTrace();
            log("unknownHostException: " + unknownHostException.getMessage());
            errorMessage = ctx.getString(R.string.exception_unknown_host_check_net);
        } catch (Exception ex) {
            ex.printStackTrace();
            log("Exception: " + ex.getMessage());
            // Catch-all for any other failure; it falls back to toString() when the exception has
            // no message.
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            Log.i("CLOSING", "!!!!!!!!!!!");
            // The response is non-null only if execute() returned; its body is closed to release
            // the connection.
            if (response != null) {
                response.body().close();
            }
        }

        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {

        // Runs on the UI thread before any callback, whatever the outcome. It removes the caller's
        // original image files as well as the temp copies, and delete() results are ignored.
        for (File file : this.fileCleanupList) {
            log("Deleting sent param file: " + file.getName());
            file.delete();
        }

        // progressDialog is null when showLoading was false.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (errorMessage == null) {
            try {
                // JSONException and ParseException thrown while the subclass reads the reply are
                // turned into onAPIError calls, so callers see a single error path.
                onAPISuccess(jsonObjectAPISuccess);
            } catch (JSONException e) {
                e.printStackTrace();
                onAPIError(ctx.getString(R.string.api_error_parse_error));
            } catch (ParseException e) {
                e.printStackTrace();
                onAPIError(ctx.getString(R.string.api_error_parse) + "\n" + e.getMessage());
            }
        } else {
            onAPIError(errorMessage);
        }
    }

    /**
     * Called on the UI thread from onPreExecute.
     */
    protected abstract String getCalledUrl();

    /**
     * May return null or an empty map. File values are uploaded as JPEGs, null values are omitted,
     * and anything else is sent as text.
     */
    protected abstract Map<String, Object> getDefinedParameters();

    /**
     * Runs on the UI thread, and responseJson may be null as noted in doInBackground.
     */
    protected abstract void onAPISuccess(JSONObject responseJson) throws JSONException, ParseException;

    /**
     * Receives the server's error message, a status-code text, an exception message or a localized
     * resource string.
     */
    protected abstract void onAPIError(String errorMessage);

}
