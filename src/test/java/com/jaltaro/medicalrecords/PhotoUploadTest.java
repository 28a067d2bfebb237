package com.jaltaro.medicalrecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.jaltaro.medicalrecords.activity.etc.ImageActivity;
import com.jaltaro.medicalrecords.activity.etc.MainActivity;
import com.jaltaro.medicalrecords.activity.etc.UploadActivity;
import com.jaltaro.medicalrecords.entity.Patient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.ClinicApiServer;

public class PhotoUploadTest extends AppTest {

    /** Logs in, taps the second patient (Alvarez, Marco), picks a photo made for the run, crops it. */
    private ImageActivity pickAndCrop() throws Exception {
        logInToPatientList().getWrappedList().performItemClick(null, 1, 1);
        device.run(100);
        assertTrue(device.isPickPending());
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        device.pick(photo);
        device.waitFor("the image screen", () -> device.current() instanceof ImageActivity);
        return (ImageActivity) device.current();
    }

    @Test
    public void anUnreadableImageAsksForStoragePermissionAndOnlyAGrantGoesOnToTheCrop() throws Exception {
        StickyListHeadersListView list = logInToPatientList();
        File unreadable = new File("/nonexistent/photo.jpg");
        for (boolean allow : new boolean[]{false, true}) {
            list.getWrappedList().performItemClick(null, 0, 0);
            device.run(100);
            device.pick(unreadable);
            assertTrue("asked " + allow, device.isPermissionAsked());
            device.answerPermission(allow);
            device.run(300);
            assertTrue(device.current() instanceof MainActivity);
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: "));
    }

    private RecyclerView openFolders() throws Exception {
        pickAndCrop();
        device.menu("upload_menu_item");
        device.waitFor("the folders", () -> device.current() instanceof UploadActivity
                && ((RecyclerView) device.view("folders_recycler_view")).getChildCount() == 2);
        return (RecyclerView) device.view("folders_recycler_view");
    }

    @Test
    public void cropResultOpensTheImageScreenForThePatient() throws Exception {
        ImageActivity imageActivity = pickAndCrop();
        Patient patient = (Patient) imageActivity.getIntent().getSerializableExtra("patient");
        assertEquals("102", patient.getPatientId());
        Uri image = imageActivity.getIntent().getParcelableExtra("image");
        File cropped = new File(image.getPath());
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), cropped.getParentFile());
        assertTrue(cropped.length() > 0);
    }

    @Test
    public void uploadIntoTheChosenFolderReachesTheServerThenReturnsToTheList() throws Exception {
        RecyclerView folders = openFolders();
        int before = server.records("1022").size();
        folders.getChildAt(1).performClick();
        device.menu("upload_menu_item");
        device.waitFor("the success dialog", () -> "The image was added to the patient's records.".equals(dialogMessage()));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.waitFor("the patient list", () -> device.current() instanceof MainActivity);

        assertEquals(before + 1, server.records("1022").size());
        ClinicApiServer.Record record = server.records("1022").get(before);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), record.date);
        assertTrue(record.description.startsWith("cropped_"));
        assertTrue(record.file.length > 0);
    }

    @Test
    public void uploadWithoutAFolderAsksForOne() throws Exception {
        openFolders();
        device.menu("upload_menu_item");
        assertEquals("Please select a folder first.", dialogMessage());
        assertTrue(device.current() instanceof UploadActivity);
    }
}
