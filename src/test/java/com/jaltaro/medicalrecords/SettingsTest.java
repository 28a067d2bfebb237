package com.jaltaro.medicalrecords;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltaro.medicalrecords.activity.etc.LoginScreenActivity;
import com.jaltaro.medicalrecords.activity.etc.SettingsActivity;
import com.jaltaro.medicalrecords.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

    @Test
    public void logOutFromSettingsLeadsToTheLoginScreenWithNoStoredUser() {
        logInToPatientList();
        device.menu("settings_menu_item");
        assertTrue(device.current() instanceof SettingsActivity);
        device.view("log_out_btn").performClick();
        device.waitFor("the login screen", () -> device.current() instanceof LoginScreenActivity);
        assertNull(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).readLoggedInUser());

        // the back stack was cleared: back leaves the app
        device.current().onBackPressed();
        device.run(50);
        assertNull(device.current());
    }
}
