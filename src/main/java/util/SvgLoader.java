package util;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an SVG image from a web address in an ImageView: fetched and parsed off the main thread
 * (AndroidSVG), then drawn as a picture. An image that cannot be fetched leaves the view as it is.
 */
public class SvgLoader {

    public static void LoadSvg(Context context, ImageView imageView, String url) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream input = connection.getInputStream()) {
                    SVG svg = SVG.getFromInputStream(input);
                    PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
                    imageView.post(() -> {
                        // A picture is drawn in software only.
                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        imageView.setImageDrawable(drawable);
                    });
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.d("SvgLoader", url + ": " + e);
            }
        }).start();
    }

    /** As above, and the image answers taps with the listener. */
    public static void LoadSvg(Context context, ImageView imageView, String url, View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
        LoadSvg(context, imageView, url);
    }
}
