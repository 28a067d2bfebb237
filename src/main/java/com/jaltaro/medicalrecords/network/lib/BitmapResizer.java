/*
 * Downscales a bitmap so that its shorter side matches a target size while keeping the aspect
 * ratio. Both shrink overloads delegate to one routine, and the no-argument overload uses a
 * default of 500.
 */
package com.jaltaro.medicalrecords.network.lib;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapResizer {

    private static final int DEFAULT_MIN_DIMENSION = 500;

    public static Bitmap shrink(Bitmap in, int minDimension) {
        return doShrinkToDimension(in, minDimension);
    }

    public static Bitmap shrink(Bitmap in) {
        return doShrinkToDimension(in, DEFAULT_MIN_DIMENSION);
    }

    // Scales the bitmap so its shorter side equals the given dimension, keeping the aspect ratio.
    // Returns the input unchanged if its shorter side is not bigger than the dimension.
    private static Bitmap doShrinkToDimension(Bitmap in, int minimumDimension) {

        Log.i("BitmapResizer", "bitmap in: " + in.getWidth() + ", " + in.getHeight());

        int shrinkedWidth = 0, shrinkedHeight = 0;

        Bitmap recreatedBitmap = null;
        int originalWidth = in.getWidth();
        int originalHeight = in.getHeight();

        // Example with target 500: a 1000x2000 bitmap gets width 500 and factor 2.0, giving height
        // 1000.
        if (originalHeight > originalWidth) {
            // Width is smaller
            if (originalWidth <= minimumDimension) {
                Log.i("BitmapResizer", "bitmap out: " + in.getWidth() + ", " + in.getHeight());
                return in;
            } else {
                shrinkedWidth = minimumDimension;
                float multFactor = ((float) originalHeight / originalWidth);
                // The cast truncates. A 1000x1333 bitmap gives 500 × 1.333 = 666.5, so the height
                // becomes 666.
                shrinkedHeight = (int) (shrinkedWidth * multFactor);
            }

        } else if (originalWidth > originalHeight) {
            // Height is smaller
            if (originalHeight <= minimumDimension) {
                Log.i("BitmapResizer", "bitmap out: " + in.getWidth() + ", " + in.getHeight());
                return in;
            } else {
                shrinkedHeight = minimumDimension;
                float multFactor = ((float) originalWidth / originalHeight);
                shrinkedWidth = (int) (shrinkedHeight * multFactor);
            }
        } else if (originalHeight == originalWidth) {
            // A square larger than the target becomes exactly target × target.
            if (originalWidth <= minimumDimension) {
                Log.i("BitmapResizer", "bitmap out: " + in.getWidth() + ", " + in.getHeight());
                return in;
            } else {
                shrinkedHeight = minimumDimension;
                shrinkedWidth = minimumDimension;
            }
        }

        // filter=false scales by nearest-neighbour sampling without smoothing.
        recreatedBitmap = Bitmap.createScaledBitmap(in, shrinkedWidth, shrinkedHeight, false);
        Log.i("BitmapResizer", "bitmap out: " + recreatedBitmap.getWidth() + ", " + recreatedBitmap.getHeight());
        return recreatedBitmap;
    }

}
