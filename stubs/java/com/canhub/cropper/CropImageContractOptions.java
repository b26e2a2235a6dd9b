package com.canhub.cropper;

import android.net.Uri;

/**
 * Stand-in for the canhub image cropper's request (see CropImageContract): the picked image and
 * the crop options.
 */
public class CropImageContractOptions {

    final Uri uri;
    final CropImageOptions options;

    public CropImageContractOptions(Uri uri, CropImageOptions options) {
        this.uri = uri;
        this.options = options;
    }
}
