package com.canhub.cropper;

import android.net.Uri;

/**
 * Stand-in for the canhub image cropper's view (see CropImageContract); only its result type,
 * which the app reads.
 */
public class CropImageView {

    public static class CropResult {
        private final Uri uriContent;

        CropResult(Uri uriContent) {
            this.uriContent = uriContent;
        }

        public boolean isSuccessful() {
            return uriContent != null;
        }

        public Uri getUriContent() {
            return uriContent;
        }
    }
}
