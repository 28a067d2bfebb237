/*
 * Stand-in for the image cropper library's CropImageView: only the Guidelines option the app
 * names. The stand-in draws no crop view.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * The library also defines OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
