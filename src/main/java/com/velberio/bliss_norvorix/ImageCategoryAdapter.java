/*
 * Feeds the images of an ImageCategory to a ViewPager, inflating one page per entry. Each page
 * carries a radio button through which the user can pick up to three images. The inflated page
 * view doubles as the pager's key object, which is why isViewFromObject compares identity and
 * destroyItem casts the key back to View. Picks are stored as folder/purpose/caption strings in
 * Logic.SelectedPlanImages.
 */
package com.velberio.bliss_norvorix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import util.ViewPage;

public class ImageCategoryAdapter extends PagerAdapter
{
    private final Context CurrentContext;
    private final LayoutInflater ILayoutInflater;
    private final ImageCategory PageCatalog;

    public ImageCategoryAdapter(Context context, ImageCategory PageCatalog)
    {
    	CurrentContext = context;

        this.PageCatalog = PageCatalog;

        ILayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return PageCatalog.GetNumberOfPages();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // attachToRoot is false because a PagerAdapter must add the view itself, which happens
        // just before returning it.
        View itemView = ILayoutInflater.inflate(R.layout.selected_image_view, container, false);

        ImageView IBitmapImageView = itemView.findViewById(R.id.ImageViewMain);
        RadioButton ISelectedImages = itemView.findViewById(R.id.SelectedImages);

        IBitmapImageView.setImageBitmap(PageCatalog.Get(position).GetBitmap());

        ISelectedImages.setOnClickListener(new OnImageSelected(CurrentContext, PageCatalog.Get(position)));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return PageCatalog.Get(position).GetCaption();
    }

    public static class OnImageSelected implements View.OnClickListener
    {
        private final ViewPage ImgCat;
        private final Context CurrentContext;

        public OnImageSelected(Context context, ViewPage ImgCat)
        {
            CurrentContext = context;
            this.ImgCat = ImgCat;
        }

        @Override
        public void onClick(View v)
        {
            // Each click appends a new entry while fewer than three are stored, so clicking the
            // same image twice uses two slots. A null list also falls through to the toast.
            if(Logic.SelectedPlanImages != null && Logic.SelectedPlanImages.size() < 3)
            {
                // Builds the path from App's folder and purpose as they are at click time, not
                // from the values used when the images were loaded.
                Logic.SelectedPlanImages.add(App.ImageFolderName + "/" + App.CustomerPurpose + "/" + ImgCat.GetCaption());
            }
            else
            {
                App.ShowToast(CurrentContext, "You Can Not Select More Than 3 Images.");
            }
        }
    }
}
