package com.canhub.cropper;

/**
 * Stand-in for the canhub image cropper's options (see CropImageContract): the app uses the
 * defaults only, so it holds nothing.
 */
public class CropImageOptions {
}
