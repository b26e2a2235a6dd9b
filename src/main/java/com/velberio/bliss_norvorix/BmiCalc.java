/*
 * Calculation helpers with no Android dependencies. getBmiRange picks a BMI band from age and
 * gender, and calculateBmiAndRanges combines that band with height, weight and a caller-supplied
 * weight range into a BmiResult.
 */
package com.velberio.bliss_norvorix;

import java.util.HashMap;
import java.util.Map;

public class BmiCalc {

    // gender: 0 = male, otherwise female
    public static Map<String, Double> getBmiRange(int age, int gender) {
        // Ages above 59 get 18 to 32 and ages 18 to 59 get 17 to 31. Ages 6 to 17 each have their
        // own band, some split by gender. Any other age, including 5 and below or a negative
        // value, falls to 13 to 17.5. Every branch puts both keys into the map.
        Map<String, Double> bmiRange = new HashMap<>();
        if (age > 59) {
            bmiRange.put("minBmi", 18.0);
            bmiRange.put("maxBmi", 32.0);
        } else if (age > 17) {
            bmiRange.put("minBmi", 17.0);
            bmiRange.put("maxBmi", 31.0);
        } else if (age == 17) {
            bmiRange.put("minBmi", 17.0);
            bmiRange.put("maxBmi", 27.0);
        } else if (age == 16) {
            bmiRange.put("minBmi", gender == 0 ? 17.0 : 16.5);
            bmiRange.put("maxBmi", 26.5);
        } else if (age == 15) {
            bmiRange.put("minBmi", gender == 0 ? 17.0 : 16.5);
            bmiRange.put("maxBmi", gender == 0 ? 25.0 : 26.0);
        } else if (age == 14) {
            bmiRange.put("minBmi", gender == 0 ? 16.5 : 16.0);
            bmiRange.put("maxBmi", gender == 0 ? 24.5 : 25.5);
        } else if (age == 13) {
            bmiRange.put("minBmi", gender == 0 ? 16.0 : 15.5);
            bmiRange.put("maxBmi", gender == 0 ? 23.5 : 25.0);
        } else if (age == 12) {
            bmiRange.put("minBmi", gender == 0 ? 15.5 : 15.0);
            bmiRange.put("maxBmi", gender == 0 ? 22.5 : 24.0);
        } else if (age == 11) {
            bmiRange.put("minBmi", gender == 0 ? 15.0 : 14.5);
            bmiRange.put("maxBmi", gender == 0 ? 21.5 : 23.0);
        } else if (age == 10) {
            bmiRange.put("minBmi", 14.5);
            bmiRange.put("maxBmi", gender == 0 ? 20.5 : 22.0);
        } else if (age == 9) {
            bmiRange.put("minBmi", gender == 0 ? 14.5 : 13.5);
            bmiRange.put("maxBmi", gender == 0 ? 19.5 : 21.0);
        } else if (age == 8) {
            bmiRange.put("minBmi", gender == 0 ? 14.0 : 13.5);
            bmiRange.put("maxBmi", gender == 0 ? 18.0 : 19.0);
        } else if (age == 7) {
            bmiRange.put("minBmi", gender == 0 ? 14.0 : 13.0);
            bmiRange.put("maxBmi", gender == 0 ? 18.0 : 18.5);
        } else if (age == 6) {
            bmiRange.put("minBmi", gender == 0 ? 14.0 : 13.0);
            bmiRange.put("maxBmi", 18.0);
        } else {
            bmiRange.put("minBmi", 13.0);
            bmiRange.put("maxBmi", 17.5);
        }
        return bmiRange;
    }

    /**
     * Plain holder for every figure the screens display. Its fields are public and mutable, and
     * minWeight and maxWeight hold the caller's values unchanged.
     */
    public static class BmiResult {
        public double bmi, minBmi, maxBmi;
        public int abdomen, expected, insurance, minWeight, maxWeight, centerWeight;
        public boolean isOverweight, isUnderWeight;

        public BmiResult(double bmi, double minBmi, double maxBmi, int abdomen, int expected, int insurance,
                         int minWeight, int maxWeight, int centerWeight, boolean isOverweight, boolean isUnderWeight) {
            this.bmi = bmi;
            this.minBmi = minBmi;
            this.maxBmi = maxBmi;
            this.abdomen = abdomen;
            this.expected = expected;
            this.insurance = insurance;
            this.minWeight = minWeight;
            this.maxWeight = maxWeight;
            this.centerWeight = centerWeight;
            this.isOverweight = isOverweight;
            this.isUnderWeight = isUnderWeight;
        }
    }

    /**
     * BMI is weight in kilograms over height in metres squared, rounded to one decimal. For
     * example, 65 kg at 170 cm gives 65 / 2.89 = 22.49; times 10 that is 224.9, which rounds to
     * 225, giving 22.5.
     */
    public static BmiResult calculateBmiAndRanges(int height, double weight, int age, int gender, int minAgeWeight, int maxAgeWeight) {
        double heightInMeters = height / 100.0;
        double bmi = Math.round((weight / (heightInMeters * heightInMeters)) * 10) / 10.0;
        Map<String, Double> bmiRanges = getBmiRange(age, gender);
        // The fallback to 0 is never reached with getBmiRange as written, since every branch fills
        // both keys.
        double minBmi = bmiRanges.get("minBmi") != null ? bmiRanges.get("minBmi") : 0;
        double maxBmi = bmiRanges.get("maxBmi") != null ? bmiRanges.get("maxBmi") : 0;
        int minWeight = minAgeWeight;
        int maxWeight = maxAgeWeight;
        // Integer division truncates the midpoint, so 50 and 67 give 58.
        int centerWeight = (minWeight + maxWeight) / 2;
        // Derived only from height: 170 cm gives (170 - 15) / 2 = 77.5, which Math.round takes up
        // to 78, so expected is 86 and insurance is 91.
        int abdomen = Math.round(((height - 15) / 2f));
        int expected = abdomen + 8;
        int insurance = abdomen + 13;
        // Both flags compare strictly, so a BMI exactly equal to a bound counts as neither
        // overweight nor underweight.
        return new BmiResult(bmi, minBmi, maxBmi, abdomen, expected, insurance, minWeight, maxWeight, centerWeight, bmi > maxBmi, bmi < minBmi);
    }
}
