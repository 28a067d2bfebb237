package com.jaltaro.medicalrecords.activity.etc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import com.jaltaro.medicalrecords.R;
import com.jaltaro.medicalrecords.activity.base.BaseActivity;
import com.jaltaro.medicalrecords.adapter.PatientsAdapter;
import com.jaltaro.medicalrecords.database.DatabaseHelper;
import com.jaltaro.medicalrecords.entity.Patient;
import com.jaltaro.medicalrecords.entity.User;
import com.jaltaro.medicalrecords.network.api.GetPatientsTask;
import com.jaltaro.medicalrecords.network.lib.DialogHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Patient list with paged download, pull-to-refresh and search. Tapping a patient starts an image
 * pick, then a crop, then opens ImageActivity for that patient.
 */
public class MainActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,
        GetPatientsTask.GetPatientsListener, PermissionCallback, AbsListView.OnScrollListener {

    /**
     * Paging: offset advances by limit after each successful page, giving 0, 20, 40 and so on.
     */
    int offset = 0;
    final int limit = 20;

    SwipeRefreshLayout swipeRefreshLayout;
    GetPatientsTask getPatientsTask;
    StickyListHeadersListView stickyList;
    PatientsAdapter patientsAdapter;
    public static MainActivity selfInstance;
    Toolbar toolbar;
    Patient patientPicked;
    /**
     * The adapter holds this exact list instance. Whenever patientList is replaced, a new adapter
     * must be set as well, as onRefresh and search do.
     */
    List<Patient> patientList = new ArrayList<>();
    String query;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        selfInstance = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        swipeRefreshLayout = findViewById(R.id.patients_swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        stickyList = findViewById(R.id.folders_recycler_view);
        stickyList.setFastScrollEnabled(true);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnScrollListener(this);
        user = DatabaseHelper.getInstance(this).readLoggedInUser();
        downloadPatients(user,null);
    }

    @Override
    public void onRefresh() {
        // Start again from the first page with an empty list and a new adapter, so the refreshed
        // page is not appended to the old rows.
        offset = 0;
        patientList = new ArrayList<>();
        patientsAdapter = new PatientsAdapter(this, patientList);
        stickyList.setAdapter(patientsAdapter);
        patientsAdapter.notifyDataSetChanged();
        // a refresh drops any active search
        query = null;
        downloadPatients(user, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept for the crop result, which arrives later in onActivityResult.
        patientPicked = (Patient) parent.getAdapter().getItem(position);
        CropImage.startPickImageActivity(this);
    }

    /**
     * Handles the picked image (asking for storage permission if needed) and
     * opens the image screen with the cropped result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // If reading the URI needs storage permission, the URI is kept and the crop resumes
            // from permissionGranted.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                Nammu.askForPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, this);
            } else {
                startCropImageActivity(imageUri);
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Read once for both branches: the URI on success, the error on failure. Any other
            // result code does nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                Intent i = new Intent(this, ImageActivity.class);
                i.putExtra("image",resultUri);
                i.putExtra("patient", patientPicked);
                startActivity(i);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(MainActivity.this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }


    private Uri mCropImageUri;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted() {
        if (mCropImageUri != null) {
            startCropImageActivity(mCropImageUri);
        }
    }

    @Override
    public void permissionRefused() {
    }

    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isEventHandled;

        //If its settings item clicked, handle click
        if (item.getItemId() == R.id.settings_menu_item) {
            startActivity(new Intent(this, SettingsActivity.class));
            // set return value to true that we handled the click
            isEventHandled = true;
        } else {
            // the click was not handled, let super handle it
            isEventHandled = super.onOptionsItemSelected(item);
        }

        return isEventHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();

        // inflate menu items
        menuInflater.inflate(R.menu.settings_menu, menu);

        MenuItem searchViewMenuItem = menu.findItem(R.id.action_search);

        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionView(searchViewMenuItem, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Same reset as onRefresh, but the query is kept so that later pages loaded by
                // scrolling are filtered too.
                query = s;
                offset = 0;
                patientList = new ArrayList<>();
                patientsAdapter = new PatientsAdapter(MainActivity.this, patientList);
                stickyList.setAdapter(patientsAdapter);
                patientsAdapter.notifyDataSetChanged();
                downloadPatients(user, query);
                // Returning false lets SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }


    private void downloadPatients(User loggedInUser, String query) {
        // start refresh anim programmatically, so user knows that
        // we are refreshing the content
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Each call fetches limit rows starting at the current offset. A null query fetches
        // without a filter. A page still loading belonged to the list that is being replaced, so
        // its reply is dropped.
        if (getPatientsTask != null)
            getPatientsTask.removeNetworkListener();
        getPatientsTask = new GetPatientsTask(this, this, loggedInUser.getUserToken(),offset,limit);
        if (query != null)
            getPatientsTask.setSearchKeyWord(query);
        addTaskForCallbackClearing(getPatientsTask);
        getPatientsTask.execute();
    }

    @Override
    public void handleGetPatients(String error, List<Patient> patients) {
        // patients request finished, no longer refresh
        swipeRefreshLayout.setRefreshing(false);
        if (error == null) {
            // Pages are appended. Offset only advances on success.
            patientList.addAll(patients);
            Log.i("size",""+patientList.size());
            offset += limit;
            if (patientsAdapter == null) {
                // set the adapter to the list view
                patientsAdapter = new PatientsAdapter(this, patientList);
                stickyList.setAdapter(patientsAdapter);

            } else {
                patientsAdapter.notifyDataSetChanged();
            }

        } else {
            // show the error
            DialogHelper.showError(this, error);
        }
        // Re-enables scroll paging, which onScroll switched off, only after a page with rows: while
        // the list's end is on screen, onScroll asks again at once, so after an error or an empty
        // last page it would ask without end. A refresh or a search starts paging again.
        if (error == null && !patients.isEmpty())
            stickyList.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // what is the bottom item that is visible
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // is the bottom item visible & not loading more already ? Load more !
        if ((lastInScreen == totalItemCount) && (totalItemCount != 0)) {
            // The listener is detached until the response arrives, so repeated scroll events at
            // the bottom start only one request.
            stickyList.setOnScrollListener(null);
            downloadPatients(user,query);
        }
    }
}
