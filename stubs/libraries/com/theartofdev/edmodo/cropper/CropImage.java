/*
 * Stand-in for the image cropper library's CropImage (com.theartofdev.edmodo.cropper), which no
 * registry here serves. Only the members the app calls. It picks an image through the system's
 * ACTION_GET_CONTENT and "crops" in CropImageActivity, which keeps the whole image and writes it
 * as a new JPEG file; the library's crop view is not rebuilt.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import java.io.InputStream;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 2001;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2002;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 2003;
    static final String EXTRA_ERROR = "crop_image_error";

    private CropImage() {
    }

    /** Starts a pick of one image; the reply comes to onActivityResult with the request code above. */
    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Null data gives null here, where the library returns its camera capture's output uri.
        return data == null ? null : data.getData();
    }

    /** True when storage permission is not granted and the image cannot be opened without it. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        // The library answers false below the Android release that brought runtime permissions;
        // here no release is checked.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null;
        } catch (Exception e) {
            return true;
        }
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop's outcome, read from the data that CropImageActivity returns; null without data. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null
                : new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** A display option of the crop view, which the stand-in does not draw. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** A display option of the crop view, which the stand-in does not draw. */
        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class).setData(source);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
