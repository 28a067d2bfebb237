/*
 * Lets the user pick one of a patient's medical-record folders and upload a cropped image into it.
 * The patient and the image URI come from intent extras. Both the first load and swipe-to-refresh
 * fetch folders with GetMedicalRecordFoldersTask, whose reply in handleGetMedicalRecordFolders
 * fills the list and wires clicks that set selectedFolder. The upload menu item starts
 * UploadImageTask only once a folder is chosen. handleImageUploaded then either confirms and
 * finishes with RESULT_OK or shows the error.
 */
package com.jaltaro.medicalrecords.activity.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jaltaro.medicalrecords.R;
import com.jaltaro.medicalrecords.activity.base.BaseActivity;
import com.jaltaro.medicalrecords.adapter.FoldersAdapter;
import com.jaltaro.medicalrecords.adapter.ItemClickSupport;
import com.jaltaro.medicalrecords.database.DatabaseHelper;
import com.jaltaro.medicalrecords.entity.Folder;
import com.jaltaro.medicalrecords.entity.Patient;
import com.jaltaro.medicalrecords.entity.User;
import com.jaltaro.medicalrecords.network.api.GetMedicalRecordFoldersTask;
import com.jaltaro.medicalrecords.network.api.UploadImageTask;
import com.jaltaro.medicalrecords.network.lib.DialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UploadActivity extends BaseActivity implements GetMedicalRecordFoldersTask.GetMedicalRecordFoldersListener,
         SwipeRefreshLayout.OnRefreshListener, UploadImageTask.UploadImageListener {

    GetMedicalRecordFoldersTask getMedicalRecordFoldersTask;
    UploadImageTask uploadImageTask;
    LinearLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    FoldersAdapter foldersAdapter;
    /**
     * Null until a folder is tapped; it survives refreshes, so a reloaded list can re-mark it.
     */
    Folder selectedFolder;
    Patient patientPicked;
    Toolbar toolbar;
    Uri imageUri;

    /**
     * Formats the upload date as year-month-day digits for UploadImageTask.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload);

        // The caller must supply a Serializable "patient" and a Parcelable "image" URI in the
        // extras; onCreate reads both without checking.
        patientPicked = (Patient) getIntent().getExtras().getSerializable("patient");
        imageUri = getIntent().getExtras().getParcelable("image");

        // set the toolbar as the ActionBar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.select_folder));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set up 'back navigation' on the left side of the toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.folders_recycler_view);
        swipeRefreshLayout = findViewById(R.id.folders_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        // The first load shows a loading dialog; a pull-to-refresh passes false because the swipe
        // spinner already shows progress.
        downloadFolders(true);
    }

    @Override
    public void onRefresh() {
        downloadFolders(false);
    }


    private void downloadFolders(boolean needLoadingDialog) {
        // Reads the logged-in user from the database on each load rather than keeping it in a
        // field.
        User loggedInUser = DatabaseHelper.getInstance(this).readLoggedInUser();

        getMedicalRecordFoldersTask = new GetMedicalRecordFoldersTask(this, this, patientPicked, loggedInUser);
        getMedicalRecordFoldersTask.setLoadingDialog(needLoadingDialog);
        addTaskForCallbackClearing(getMedicalRecordFoldersTask);
        getMedicalRecordFoldersTask.execute();
    }

    private void uploadImage() {
        User loggedInUser = DatabaseHelper.getInstance(this).readLoggedInUser();
        // Builds the File from the URI's path component, and the file's name doubles as the upload
        // description.
        File file = new File(imageUri.getPath());
        // Stamps the upload with the current date in the sdf pattern.
        String dateString = sdf.format(new Date());
        String description = file.getName();
        uploadImageTask = new UploadImageTask(this, this, patientPicked, loggedInUser,
                selectedFolder, file, dateString, description);
        addTaskForCallbackClearing(uploadImageTask);
        uploadImageTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // inflate menu items
        menuInflater.inflate(R.menu.upload_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isEventHandled;

        //If its upload item clicked, handle click
        if (item.getItemId() == R.id.upload_menu_item) {
            // Uploading needs a chosen folder; without one the user only sees an error and no task
            // starts.
            if (selectedFolder != null)
                uploadImage();
            else
                DialogHelper.showError(this, getString(R.string.please_select_folder));
            // set return value to true that we handled the click
            isEventHandled = true;
        } else {
            // the click was not handled, let super handle it
            isEventHandled = super.onOptionsItemSelected(item);
        }

        return isEventHandled;
    }


    @Override
    public void handleGetMedicalRecordFolders(String error, final List<Folder> folderList) {
        // Stops the swipe spinner for both success and error replies.
        swipeRefreshLayout.setRefreshing(false);

        if (error == null) {

            // Each load returns fresh Folder objects, so the earlier choice is found again by
            // equals and flagged, keeping its highlight after a refresh.
            if (selectedFolder != null) {
                for (Folder folder : folderList) {
                    if (folder.equals(selectedFolder)) {
                        Log.i("Selected-ondl", selectedFolder.getId()+", "+selectedFolder.getName());
                        folder.setSelected(true);
                    }
                }
            }
            // instantiate the list's adapter
            foldersAdapter = new FoldersAdapter(this, folderList);
            // set the adapter to the list view
            recyclerView.setAdapter(foldersAdapter);

            // Registered after every successful load. The listener closes over this load's
            // folderList, so clicks update the flags of the list currently shown.
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // mark only the clicked folder as selected
                    selectedFolder = foldersAdapter.getItem(position);
                    for (Folder folder : folderList) {
                        Log.i("Selected-oncl", selectedFolder.getId()+", "+selectedFolder.getName());
                        // Every folder's flag is set from its equality with the new pick, which
                        // also clears the previous highlight.
                        folder.setSelected(folder.equals(selectedFolder));
                    }
                    // Redraws the rows so the changed selection flags show.
                    foldersAdapter.notifyDataSetChanged();


                }
            });
        } else {
            // show the error
            DialogHelper.showError(this, error);
        }
    }

    @Override
    public void handleImageUploaded(String error) {
        if (error == null) {
            // The dialog cannot be cancelled, so the user has to press OK, which sets RESULT_OK
            // for the caller and closes this screen.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.upload_success))
                    .setMessage(getString(R.string.upload_success_msg))
                    .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        } else {
            // show the error
            DialogHelper.showError(this, error);
        }
    }
}
