/*
 * Stand-in for the image cropper library's crop screen. It shows no crop view: it decodes the
 * picked image, writes it whole as a new JPEG file in the app's cache and returns that file's
 * Uri, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error when the image cannot be read.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the intent's data Uri is read here; crop options passed as extras are ignored,
        // unlike the library, which applies them to its crop screen.
        Uri source = getIntent().getData();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + source);
            }
            File cropped = File.createTempFile("cropped_", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(cropped)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
