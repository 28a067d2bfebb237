package com.jaltaro.medicalrecords.network.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltaro.medicalrecords.activity.etc.SettingsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class BaseNetworkTaskTest {

    private final MockWebServer server = new MockWebServer();

    /** A call to the mock server that records what reaches its listener. */
    static class ProbeTask extends BaseNetworkTask {
        final String url;
        String outcome;

        ProbeTask(NetworkResponseListener listener, String url) {
            super(RuntimeEnvironment.getApplication(), listener);
            this.url = url;
            setLoadingDialog(false);
        }

        @Override
        protected String getCalledUrl() {
            return url;
        }

        @Override
        protected Map<String, Object> getDefinedParameters() {
            return null;
        }

        @Override
        protected void onAPISuccess(JSONObject responseJson) {
            if (getNetworkResponseListener() != null) {
                outcome = "success " + responseJson;
            }
        }

        @Override
        protected void onAPIError(String errorMessage) {
            if (getNetworkResponseListener() != null) {
                outcome = errorMessage;
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private ProbeTask finish(ProbeTask task) throws Exception {
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    private String call(MockResponse reply) throws Exception {
        server.enqueue(reply);
        ProbeTask task = new ProbeTask(new NetworkResponseListener() {}, server.url("/api").toString());
        task.execute();
        return finish(task).outcome;
    }

    @Test
    public void repliesBecomeSuccessOrTheirErrorMessages() throws Exception {
        assertEquals("success {\"a\":1}", call(new MockResponse().setBody("{\"success\":true,\"response\":{\"a\":1}}")));
        assertEquals("Server errorMessage : Response: 500", call(new MockResponse().setResponseCode(500)));
        assertEquals("The server's reply could not be read.", call(new MockResponse().setBody("<html>")));
        assertEquals("Busy.", call(new MockResponse().setBody("{\"success\":false,\"error\":{\"message\":\"Busy.\"}}")));
        // a cut gzip body fails with an exception that has no message
        assertEquals("java.io.EOFException", call(new MockResponse().setHeader("Content-Encoding", "gzip").setBody("{}")));
    }

    @Test
    public void aScreenDestroyedDuringItsCallGetsNoCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"error\":{\"message\":\"Late.\"}}"));
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        ProbeTask task = new ProbeTask(new NetworkResponseListener() {}, server.url("/api").toString());
        screen.get().addTaskForCallbackClearing(task);
        task.execute();
        screen.pause().stop().destroy();
        assertNull(finish(task).outcome);
    }
}
