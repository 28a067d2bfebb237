/*
 * Signs the user in and hands off to MainActivity. If a logged-in user is already stored, it
 * starts MainActivity and finishes; otherwise it shows the form and reveals the fields after a
 * short delay. Pressing the button completes the email, saves it to preferences and runs a
 * LoginTask. The task reports back through handleLogin, which on success stores the returned user
 * and replaces this screen, and otherwise shows an error dialog.
 */
package com.jaltaro.medicalrecords.activity.etc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaltaro.medicalrecords.R;
import com.jaltaro.medicalrecords.activity.base.BaseActivity;
import com.jaltaro.medicalrecords.database.DatabaseHelper;
import com.jaltaro.medicalrecords.entity.User;
import com.jaltaro.medicalrecords.network.api.LoginTask;
import com.jaltaro.medicalrecords.network.lib.DialogHelper;
import com.jaltaro.medicalrecords.util.SharedPreffer;
import com.orm.SugarContext;

public class LoginScreenActivity extends BaseActivity
        implements View.OnClickListener, LoginTask.LoginListener {

    Button logInBtn;
    EditText emailEditText;
    EditText passEditText;
    LoginTask loginTask;
    Toolbar toolbar;
    /**
     * Test credentials, copied into the form fields only when debug is true.
     */
    String testUser = "admin@maker.example";
    String testPass = "TEST_PASSWORD";
    boolean debug = false;
    SharedPreffer sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the Sugar ORM context before this screen reads the stored user below.
        SugarContext.init(this);
        sp = new SharedPreffer(this);
        // is the user already logged in?
        User loggedInUser = DatabaseHelper.getInstance(this).readLoggedInUser();
        if (loggedInUser != null) {
            // user is logged in, go directly to the main screen
            startMainActivity();
        }

        // set content view to activity
        setContentView(R.layout.activity_login);

        // set the toolbar as the ActionBar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // set title
        setTitle(getString(R.string.log_in));

        // set up 'back navigation' on the left side of the toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // get references to UI components
        logInBtn = findViewById(R.id.log_in_btn);
        logInBtn.setOnClickListener(this);
        emailEditText = findViewById(R.id.login_email_edit);
        passEditText = findViewById(R.id.pass_email_edit);
        // The button and both fields start hidden, and the Handler posted below makes them visible
        // 1500 ms later.
        logInBtn.setVisibility(View.INVISIBLE);
        emailEditText.setVisibility(View.INVISIBLE);
        passEditText.setVisibility(View.INVISIBLE);
        // Pre-fills the email saved by the last log-in attempt in onClick.
        emailEditText.setText(sp.loadPreferences("email"));
        if (debug) {
            emailEditText.setText(testUser);
            passEditText.setText(testPass);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logInBtn.setVisibility(View.VISIBLE);
                emailEditText.setVisibility(View.VISIBLE);
                passEditText.setVisibility(View.VISIBLE);
            }
        }, 1500);

    }

    @Override
    public void onClick(View v) {

        if (v.equals(logInBtn)) {

            String email = emailEditText.getText().toString();
            String pass = passEditText.getText().toString();

            if (!email.contains("@")) {
                emailEditText.setText(emailEditText.getText().toString() + "@clinic.example");
            }
            // Re-read from the field so that the saved and sent email both include any appended
            // domain.
            email = emailEditText.getText().toString();
            sp.savePreferences("email",email);
            // create a new login task reporting back to this activity
            loginTask = new LoginTask(this, this, email, pass);
            // add this task for callback clearing
            addTaskForCallbackClearing(loginTask);
            // start the login request
            loginTask.execute();
        }

    }

    /**
     * Starts the main activity.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the log-in screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    /**
     * A null errorMessage means success. Storing the user is what lets a later launch skip the
     * form in onCreate.
     */
    @Override
    public void handleLogin(String errorMessage, User loggedInUser) {
        if (errorMessage == null) {
            DatabaseHelper.getInstance(this).insertLoggedInUser(loggedInUser);
            startMainActivity();
        } else {
            DialogHelper.showError(this, errorMessage);
        }
    }

}
