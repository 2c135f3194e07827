/* Stand-in for the Android Image Cropper library's CropImageView: only the Guidelines enum. */
package com.theartofdev.edmodo.cropper;

/**
 * Only a holder for the enum here, not a view like the library's CropImageView.
 */
public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
