package com.jaltaro.medicalrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jaltaro.medicalrecords.activity.etc.LoginScreenActivity;
import com.jaltaro.medicalrecords.activity.etc.MainActivity;
import com.jaltaro.medicalrecords.database.DatabaseHelper;
import com.jaltaro.medicalrecords.entity.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTest {

    @Test
    public void goodLoginStoresTheUserAndOpensThePatientList() {
        logInToPatientList();
        User user = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).readLoggedInUser();
        assertEquals("Dr. Anna Berg", user.getName());
        assertEquals("Riverside Clinic", user.getClinicName());
        assertTrue(user.isPatientsTabVisible());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("anna-pass") || item.msg.contains(user.getUserToken()));
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("anna@clinic.example", "wrong");
        device.waitFor("the error dialog", () -> "Wrong email or password.".equals(dialogMessage()));
        assertTrue(device.current() instanceof LoginScreenActivity);
        assertNull(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).readLoggedInUser());
    }

    @Test
    public void emailWithoutAtSignGetsTheClinicDomainAndIsPrefilledNextTime() {
        logIn("anna", "anna-pass");
        device.waitFor("the patient list", () -> device.current() instanceof MainActivity);
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).removeLoggedInUser();
        device.current().finish();
        device.launch(LoginScreenActivity.class);
        assertEquals("anna@clinic.example", ((EditText) device.view("login_email_edit")).getText().toString());
    }

    @Test
    public void startWithStoredUserGoesStraightToThePatientList() {
        logInToPatientList();
        device.current().finish();
        device.run(50);
        device.launch(LoginScreenActivity.class);
        assertTrue(device.current() instanceof MainActivity);
    }
}
