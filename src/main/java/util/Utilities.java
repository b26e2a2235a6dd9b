/*
 * Static helpers for age-range checks through DateCalc, for splitting a premium into its pre-tax
 * amount and tax, for formatting and shifting date strings, and for rendering a ScrollView's
 * content to a bitmap that is also saved as a PNG. The date helpers use different formats, so a
 * string from one cannot be passed to another without conversion.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ScrollView;

import com.velberio.bliss_norvorix.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utilities {

    /**
     * An empty birth date counts as valid. Otherwise the age from DateCalc.getCurrentAge must lie
     * between minAge and maxAge inclusive, so with 18 to 60 an age of 18 passes and 61 fails. A
     * birth date DateCalc cannot parse throws IllegalArgumentException.
     */
    public static boolean isDateValidate(int productCode, String birthDate, int minAge, int maxAge) {

        DateCalc dateCalc = new DateCalc();
        String age = "";
        boolean status = true;
        if (!birthDate.isEmpty()) {
            age = dateCalc.getCurrentAge(productCode, birthDate);
        }

        if (age.equalsIgnoreCase("")) {
            status = true;
        } else if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
            status = false;
        } else {
            status = true;
        }

        return status;
    }

    /**
     * st is a rate fraction. The pre-tax part is premium / (1 + st), truncated, and the tax is the
     * remainder, so the two always add up to premium. For 1250 at 0.25 the result is "1000 + 250
     * =1250".
     */
    public static String getPremiumWithST(int premium, double st) {
        double tax = 1 + st;
        double premiumWithST = premium;
        int premiumWOST = (int) (premiumWithST / tax);
        int premiumST = premium - premiumWOST;
        return premiumWOST + " + " + premiumST + " =" + premium;
    }

    /**
     * Same truncated pre-tax amount as getPremiumWithST: 1250 at 0.25 gives 1000.
     */
    public static int getPremiumWithoutTax(int premium, double st) {
        double tax = 1 + st;
        double premiumWithST = premium;
        return (int) (premiumWithST / tax);
    }

    /**
     * Day and month are not zero-padded, unlike DateCalc.getCurrentDate.
     */
    public static String getDate() {
        Calendar c = GregorianCalendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        return "" + day + "/" + month + "/" + year;

    }

    /**
     * The height is the sum of the children's heights, so the bitmap covers the whole scrolled
     * content, not just the visible part. Each child gets a white background so the capture is not
     * transparent. Call this only after layout, since a zero width or height makes createBitmap
     * throw. If the PNG file cannot be opened, the bitmap is still returned.
     */
    public static Bitmap getBitmapByView(ScrollView sv) {
// get bitmap of screen
        int iHeight = 0;
        for (int i = 0; i < sv.getChildCount(); i++) {
            iHeight += sv.getChildAt(i).getHeight();
            sv.getChildAt(i).setBackgroundResource(R.color.white);
        }
        Bitmap bitmap = Bitmap.createBitmap(sv.getWidth(), iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        sv.draw(canvas);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream("/sdcard/screen_test.png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != fos) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Parses and formats with the same pattern, adds iYear years, and throws
     * IllegalArgumentException on unparseable input.
     */
    public static String addYearInDate(String strOldDate, int iYear) {
        Calendar calOld = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/mm/yy", Locale.getDefault());
        try {
            calOld.setTime(sdf.parse(strOldDate));
            calOld.add(Calendar.YEAR, iYear);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Unparsable date: " + strOldDate, e);
        }

        return sdf.format(calOld.getTime());
    }

    /**
     * Today as yyyy-MM-dd, the format getDateDifferenceInDay expects.
     */
    public static String getCurrentDate() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(cal.getTime());
    }

    /**
     * Whole days from strFromDate to strToDate, truncated toward zero. The result is negative when
     * the first date is later and 0 when either string fails to parse.
     */
    public static Long getDateDifferenceInDay(String strFromDate, String strToDate) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Long count = 0l;
        try {
            Date date1 = dateFormat.parse(strFromDate);
            Date date2 = dateFormat.parse(strToDate);

            long difference = date2.getTime() - date1.getTime();
            count = (difference / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }
}
