package util;

import android.graphics.Bitmap;

/**
 * One page of an image catalog: its position, its caption (the image's file name) and the image.
 */
public class ViewPage {

    private final int Index;
    private final String Caption;
    private final Bitmap Image;

    public ViewPage(int index, String caption, Bitmap image) {
        Index = index;
        Caption = caption;
        Image = image;
    }

    public String GetCaption() {
        return Caption;
    }

    public Bitmap GetBitmap() {
        return Image;
    }
}
