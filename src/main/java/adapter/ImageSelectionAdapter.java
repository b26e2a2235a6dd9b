/*
 * Pages a list of Drawables in a ViewPager. Each page is a new ImageView, built when the pager
 * asks for it, added to the container, and removed again when the pager drops it.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of pictures to choose from, one picture a page.
 */
public class ImageSelectionAdapter extends PagerAdapter {

    private final Context CurrentContext;
    /**
     * This is the caller's list itself. getCount reads its size each time it is called, so a
     * change to the list needs notifyDataSetChanged before the pager shows it.
     */
    private final ArrayList<Drawable> Images;

    public ImageSelectionAdapter(Context context, ArrayList<Drawable> images) {
        CurrentContext = context;
        Images = images;
    }

    @Override
    public int getCount() {
        return Images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a view belongs to a
        // page exactly when it is that same object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(CurrentContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageDrawable(Images.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
