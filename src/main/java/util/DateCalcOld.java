/*
 * Computes an age from whole calendar months only. getCurrentAge counts the months between the
 * birth date and today's dd/MM/yyyy date through getDateDiff and splits them into years and
 * months. It rounds up to the next year from six extra months unless the product code selects
 * completed years.
 */
package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateCalcOld {
    private String ageType;
    private String age;
    private int yr;
    private int mnth;
    private int day;
    private Context context;
    private DBAdapter myAdapter;
    private double factor = Double.MIN_VALUE;
    private int year, month;
    private String Table = "Plan";
    private String dbPath = "/data/data/"
            + "com.bliss.bliss_pre_ad" + "/databases/";



    /**
     * Only product code 904 uses completed years here. getDateDiff already adds one month, so 366
     * counted months gives yr 30 and mnth 6, and the age becomes 31.
     */
    public String getCurrentAge(int prdctID, String birthdate){
        ageType = "N";
        int periodInMonth = 0;
        periodInMonth = getDateDiff(getCurrentDate(),birthdate);
        yr = periodInMonth/12;
        mnth = periodInMonth%12;
        if(prdctID == 904){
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
     * Uses only the year and month parts, so the day is ignored: the last day of one month to the
     * first of the next counts as 1 + 1 = 2. Unlike DateCalc, a parse failure is rethrown as
     * IllegalArgumentException carrying the birth date.
     */
    private int getDateDiff(String current,String birthdate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        long birthMonths = 0;
        long currentMonths = 0;
        try {

            Date date1 = myFormat.parse(birthdate);
            Date date2 = myFormat.parse(current);
            int years = date1.getYear();
            int months =  date1.getMonth();
            long  years1= years * 12;
            birthMonths= months + years1;


            int currentYear = date2.getYear();
            int currentMonth =  date2.getMonth();

            long  curryear= currentYear * 12;
            currentMonths= currentMonth + curryear;
        } catch (Exception e) {
            String ex1 = e.getMessage();
            throw new IllegalArgumentException("Unparsable date: " + birthdate, e);
        }
        return (int)(currentMonths-birthMonths)+ 1;
    }

    /**
     * Besides returning today as dd/MM/yyyy, this overwrites the year, month and day fields.
     */
    public String getCurrentDate(){

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        String syear = String.valueOf(year);
        String smonth = String.valueOf(month+1);
        String sday = String.valueOf(day);
        String currendate;
        // month is zero-based, so only months 1 to 9 need a leading zero
        if(month<9){
            smonth = "0" + smonth;
        }
        if(day<10){
            sday = "0" + sday;
        }

        currendate =  sday + "/" + smonth + "/" + syear;
        return currendate;

    }

}
