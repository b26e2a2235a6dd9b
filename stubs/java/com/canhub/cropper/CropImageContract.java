package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for the canhub Android Image Cropper (its package is not served with the AndroidX
 * versions this build links): the crop screen is not rebuilt, so the contract answers at once
 * with the picked image, whole. A request without an image gives an unsuccessful result.
 */
public class CropImageContract extends ActivityResultContract<CropImageContractOptions, CropImageView.CropResult> {

    @Override
    public SynchronousResult<CropImageView.CropResult> getSynchronousResult(Context context, CropImageContractOptions input) {
        return new SynchronousResult<>(new CropImageView.CropResult(input.uri));
    }

    /** Not used: getSynchronousResult always answers. */
    @Override
    public Intent createIntent(Context context, CropImageContractOptions input) {
        return new Intent(Intent.ACTION_VIEW, input.uri);
    }

    @Override
    public CropImageView.CropResult parseResult(int resultCode, Intent intent) {
        return new CropImageView.CropResult(intent == null ? null : intent.getData());
    }
}
