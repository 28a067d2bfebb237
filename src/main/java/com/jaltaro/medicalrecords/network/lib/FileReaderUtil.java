/*
 * Writes a bitmap to a JPEG file in the app's cache directory, either from a given Bitmap or from
 * the one an ImageView shows. The caller owns the returned file and must delete it.
 */
package com.jaltaro.medicalrecords.network.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FileReaderUtil {

    public static File bitmapToTempFile(Context ctx, Bitmap bitmap) throws IOException {
        // The name is built from the current time in milliseconds.
        File f = new File(ctx.getCacheDir(), "tmp_" + (new Date().getTime()) + "_pic");
        Log.i("BITMAP-SIZE", bitmap.getWidth() + "x" + bitmap.getHeight());

        FileOutputStream fileOutputStream = new FileOutputStream(f);
        try {
            // JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);

            fileOutputStream.flush();
        } catch (IOException | RuntimeException e) {
            f.delete();
            throw e;
        } finally {
            fileOutputStream.close();
        }
        return f;
    }

    /**
     * Returns null when the view has no drawable. A drawable that is not a BitmapDrawable makes
     * the cast throw ClassCastException.
     */
    public static File getFileFromImageView(Context ctx, ImageView view) throws IOException {
        Drawable drawable = view.getDrawable();
        File f = null;
        if (drawable != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            f = bitmapToTempFile(ctx, bitmap);
        }
        return f;
    }

}
