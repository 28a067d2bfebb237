package com.jaltaro.medicalrecords.network.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapResizerTest {

    private static String shrunk(int width, int height) {
        Bitmap out = BitmapResizer.shrink(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), 500);
        return out.getWidth() + "x" + out.getHeight();
    }

    @Test
    public void theShorterSideComesDownToTheLimitKeepingTheRatio() {
        assertEquals("1000x500", shrunk(2000, 1000));
        assertEquals("500x666", shrunk(1000, 1333));
        assertEquals("500x500", shrunk(800, 800));
    }

    @Test
    public void aSmallerImageIsNeverEnlarged() {
        Bitmap small = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        assertSame(small, BitmapResizer.shrink(small, 500));
    }
}
