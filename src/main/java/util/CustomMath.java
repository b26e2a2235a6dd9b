/*
 * Rounding helpers. round rounds a double to a number of decimal places by scaling it, rounding
 * half up and rebuilding a decimal string. Each RoundMe method snaps an amount to the nearest
 * multiple of a fixed step and returns a long.
 */
package util;

public class CustomMath {
    /**
     * Scales value by 10 once per place, rounds half up with floor(x + 0.5), then puts the decimal
     * point back into the digit string. Example: round(3.14159, 2) scales to 314.159,
     * floor(314.659) is 314, and "3.14" parses to 3.14.
     */
    public static double round(double value, int places) {

        for (int i = 0; i < places; i++) {
            value = value * 10;
        }


        long val = (long) Math.floor(value + 0.5);

        double result = (double) val;

        String number = String.valueOf(Math.abs(val));
        // Pads with zeros until at least one digit precedes the point: val 5 with places 2 becomes
        // "005", then "0.05". With places 0 the string ends in "." and parses as a whole number.
        while (number.length() <= places) {
            number = "0" + number;
        }
        if (val < 0) {
            number = "-" + number;
        }

        try
        {
            String str1 =
                    number.substring(0, number.length() - places) + "." +
                            number.substring(number.length() - places, number.length());

            result = Double.parseDouble(str1);
        }
        catch (Exception e) {
            System.out.println(e);
        }
        return result;
    }

    /**
     * A remainder up to 2500 rounds down and anything above rounds up: 12400 has remainder 2400
     * and gives 10000, while 12600 gives 15000. For negative num the remainder is negative, so it
     * is subtracted and the result moves toward zero.
     */
    public static long RoundMe5000(double num) {

        // round to the nearest multiple of 5000
        double rem = (num % 5000);
        if (rem <= 2500)
            num -= rem;
        else
            num += (5000 - rem);

        return (long) num;
    }

    /**
     * Same rule as RoundMe5000 with a 10000 step: 14999 gives 10000 and 15001 gives 20000.
     */
    public static long RoundMe10000(double num) {

        double rem = (num % 10000);
        if (rem <= 5000)
            num -= rem;
        else
            num += (10000 - rem);

        return (long) num;
    }

    /**
     * Same rule with a 20000 step and a threshold of 10000.
     */
    public static long RoundMe20000(double num) {

        double rem = (num % 20000);
        if (rem <= 10000)
            num -= rem;
        else
            num += (20000 - rem);

        return (long) num;
    }

    /**
     * Same rule with a 25000 step and a threshold of 12500.
     */
    public static long RoundMe25000(double num) {

        double rem = (num % 25000);
        if (rem <= 12500)
            num -= rem;
        else
            num += (25000 - rem);

        return (long) num;
    }

    /**
     * Same rule with a 50000 step and a threshold of 25000.
     */
    public static long RoundMe50000(double num) {

        double rem = (num % 50000);
        if (rem <= 25000)
            num -= rem;
        else
            num += (50000 - rem);

        return (long) num;
    }

    /**
     * Same rule with a 100000 step and a threshold of 50000.
     */
    public static long RoundMe100000(double num) {

        double rem = (num % 100000);
        if (rem <= 50000)
            num -= rem;
        else
            num += (100000 - rem);

        return (long) num;
    }
}
