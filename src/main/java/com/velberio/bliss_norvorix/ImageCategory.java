/*
 * Loads every file in PlanImages/<ImageFolderName>/<CustomerPurpose> under the app's external
 * Pictures directory into a ViewPage array. Each entry holds the file's index, its name and its
 * decoded bitmap. The folder comes from App's static values once, at construction, and later calls
 * only read the array.
 */
package com.velberio.bliss_norvorix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

import util.ViewPage;

public class ImageCategory
{
    private final ViewPage[] IViewPages;

    public ImageCategory(Context context)
    {
        File ImagesPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PlanImages/" + App.ImageFolderName +"/" + App.CustomerPurpose);

        if(ImagesPath.exists() == true)
        {
            File[] Images = ImagesPath.listFiles();

            // listFiles returns null when the path is not a readable directory, and that case
            // gives zero pages, the same as a missing folder.
            if(Images != null)
            {
                IViewPages = new ViewPage[Images.length];

                for (int i = 0; i < IViewPages.length; i++)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // A file that BitmapFactory cannot decode yields a null bitmap but still gets
                    // its own page.
                    Bitmap bitmap = BitmapFactory.decodeFile(Images[i].getAbsolutePath(), options);

                    IViewPages[i] = new ViewPage(i, Images[i].getName(), bitmap);
                }
            }
            else
            {
                IViewPages = new ViewPage[0];
            }
        }
        else
        {
            IViewPages = new ViewPage[0];
        }
    }

    public ViewPage Get(int Index)
    {
        // An Index outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException.
        return IViewPages[Index];
    }

    public int GetNumberOfPages()
    {
        return IViewPages.length;
    }
}
