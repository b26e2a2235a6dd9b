/*
 * Computes ages and date differences from dd/MM/yyyy strings. getCurrentAge passes today's date
 * from getCurrentDate to Datediff, which fills the shared year, month and day fields with the
 * elapsed years, months and days. It then reports either completed years or years rounded up once
 * six or more extra months have passed. getCurrentDate writes today's parts into those same
 * fields, so they hold a difference only when Datediff runs after it.
 */
package util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateCalc {
    private String ageType;
    private String age;
    private int yr;
    private int mnth;
    private int dy;
    private Context context;
    private DBAdapter myAdapter;
    private double factor = Double.MIN_VALUE;
    private int year, month, day;
    private String Table = "Plan";
    private String dbPath = "/data/data/"
            + "com.bliss.bliss_pre_ad" + "/databases/";


    /**
     * Listed product codes use completed years ("L"); all others round to the nearer birthday, so
     * 30 years 7 months gives 31 and 30 years 5 months gives 30. A birthdate Datediff cannot parse
     * propagates as IllegalArgumentException.
     */
    public String getCurrentAge(int prdctID, String birthdate) {
        ageType = "N";
        Datediff(getCurrentDate(), birthdate);
        // Takes copies of what Datediff just stored, because any later getCurrentDate call would
        // overwrite those fields.
        yr = year;
        mnth = month;
        dy = day;
        if (prdctID == 904 || prdctID == 905 || prdctID == 832 || prdctID == 834 || prdctID == 932 || prdctID == 934 || prdctID == 189
                || prdctID == 850 || prdctID == 853 || prdctID == 855) {
            ageType = "L";
        }
        if (ageType.contains("L")) {
            age = String.valueOf(yr);
        } else {
            if (mnth >= 6) {
                yr = yr + 1;
            } else {
                yr = yr;
            }

            age = String.valueOf(yr);
        }

        return age;
    }

    /**
     * Counts calendar months between the two dates from their year and month parts only, ignoring
     * the day, and adds one. Birth in January and today in March of the same year gives 2 + 1 = 3.
     * getYear counts from 1900, which cancels in the subtraction. A parse failure is caught and
     * whatever totals were already set are used.
     */
    private int getDateDiff(String current, String birthdate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        long birthMonths = 0;
        long currentMonths = 0;
        try {

            Date date1 = myFormat.parse(birthdate);
            Date date2 = myFormat.parse(current);
            int years = date1.getYear();
            int months = date1.getMonth();
            long years1 = years * 12;
            birthMonths = months + years1;


            int currentYear = date2.getYear();
            int currentMonth = date2.getMonth();

            long curryear = currentYear * 12;
            currentMonths = currentMonth + curryear;
        } catch (Exception e) {
            String ex1 = e.getMessage();
        }
        return (int) (currentMonths - birthMonths) + 1;
    }

    /**
     * Whole days from date1 to justCurrentDate, truncated, and negative when date1 is later.
     * Returns 0 when either string fails to parse.
     */
    public int getDaysDiff(String justCurrentDate, String date1) {

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        long diff = 0;
        int days = 0;
        try {

            Date date11 = format.parse(date1);

            // Get msec from each, and subtract.
            diff = (format.parse(justCurrentDate).getTime() - date11.getTime())
                    / (1000 * 60 * 60 * 24);
            days = (int) diff;

        } catch (Exception e) {
            String ex1 = e.getMessage();
        }

        return days;
    }

    /**
     * Formats today as zero-padded dd/MM/yyyy. Calendar.MONTH is zero-based, so month < 9 covers
     * months 1 to 9. Also overwrites the year, month and day fields.
     */
    public String getCurrentDate() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        String syear = String.valueOf(year);
        String smonth = String.valueOf(month + 1);
        String sday = String.valueOf(day);
        String currendate;
        if (month < 9) {
            smonth = "0" + smonth;
        }
        if (day < 10) {
            sday = "0" + sday;
        }

        currendate = sday + "/" + smonth + "/" + syear;
        return currendate;

    }


    /**
     * Days per month, indexed by zero-based month. -1 marks February, which Datediff resolves with
     * a leap-year test.
     */
    private int[] monthDay = {31, -1, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private Date toDate;
    private Date fromDate;

    /**
     * Stores the years, months and days between the birth date and the current date
     * in the year, month and day fields.
     */
    public void Datediff(String currentDate, String BirthDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        try {

            fromDate = formatter.parse(BirthDate);
            toDate = formatter.parse(currentDate);

        } catch (ParseException e) {

            // Unparseable input becomes an unchecked IllegalArgumentException, which getCurrentAge
            // does not catch.
            throw new IllegalArgumentException(e);

        }

        // Subtraction with borrowing, as done by hand. If the birth day-of-month exceeds today's,
        // the length of the birth month is borrowed and one month is carried. Birth on day 20 of
        // January and today on day 5 gives day = 5 + 31 - 20 = 16.
        int fromDay = fromDate.getDate();
        int toDay = toDate.getDate();
        int carry = 0;
        if (fromDay > toDay) {
            // (getMonth() + 1) - 1 is simply the zero-based birth month used as the index.
            carry = monthDay[(fromDate.getMonth() + 1) - 1];
        }
        // February: the birth year decides 28 or 29. getYear counts from 1900, hence the +1900
        // before the Gregorian leap rules.
        if (carry == -1) {
            if ((fromDate.getYear() + 1900) % 400 == 0
                    || ((fromDate.getYear() + 1900) % 4 == 0 && (fromDate.getYear() + 1900) % 100 != 0))
                carry = 29; // is a leap year
            else
                carry = 28; // isn't leap year
        }
        if (carry != 0) {
            day = toDay + carry - fromDay;
            carry = 1;
        } else
            day = toDay - fromDay;
        // If the birth month plus any carry passes today's month, a year is borrowed. Birth in
        // November (10) and today in February (1) with equal days gives month = 13 - 10 = 3, and
        // the year difference loses one.
        if ((fromDate.getMonth() + carry) > toDate.getMonth()) {
            month = (toDate.getMonth() + 12) - (fromDate.getMonth() + carry);
            carry = 1;
        } else {
            month = toDate.getMonth() - (fromDate.getMonth() + carry);
            carry = 0;
        }
        year = toDate.getYear() - (fromDate.getYear() + carry);

    }
}
