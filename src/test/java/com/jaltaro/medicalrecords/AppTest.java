package com.jaltaro.medicalrecords;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.jaltaro.medicalrecords.activity.etc.LoginScreenActivity;
import com.jaltaro.medicalrecords.activity.etc.MainActivity;
import com.orm.SugarContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.ClinicApiServer;
import stubs.Device;

/**
 * Runs the app from its launcher on the device stand-in, against the clinic API stand-in serving
 * stubs/sample-clinic.txt (one server for the run: URLS reads its address once).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ClinicApiServer server;
    protected final Device device = new Device();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ClinicApiServer(new File("stubs/sample-clinic.txt"), 0);
            System.setProperty("medicalrecords.base_url", server.baseUrl());
        }
    }

    @After
    public void closeDatabase() {
        SugarContext.terminate();
    }

    /** Launches the app, waits for the login fields, fills them in and taps Log in. */
    protected void logIn(String email, String password) {
        device.launch(LoginScreenActivity.class);
        device.waitFor("the login fields", () -> device.view("log_in_btn").getVisibility() == View.VISIBLE);
        ((EditText) device.view("login_email_edit")).setText(email);
        ((EditText) device.view("pass_email_edit")).setText(password);
        assertTrue(device.view("log_in_btn").performClick());
    }

    /** Logs in as a doctor of the sample data and waits for the first page of patients. */
    protected StickyListHeadersListView logInToPatientList() {
        logIn("anna@clinic.example", "anna-pass");
        device.waitFor("the patient list", () -> device.current() instanceof MainActivity
                && ((StickyListHeadersListView) device.view("folders_recycler_view")).getCount() > 0);
        return (StickyListHeadersListView) device.view("folders_recycler_view");
    }

    /** The message of the alert dialog that shows now, or null. */
    protected static String dialogMessage() {
        Dialog dialog = Device.dialog();
        return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }
}
