/*
 * Validates the age, sum assured and three rider sums that a user enters for a plan, using limits
 * from DefaultValues, and writes each result and its validated flag into the shared PlanModel. A
 * rejected value shows a short Toast. validateAge, and validateSumAssured when it accepts a sum,
 * both end in checkApplicableRiders. That method resets every rider sum either to its maximum for
 * the current sum assured or to 0, and turns each rider on or off. The rider checks read the
 * stored sum assured, so they must run after it is set; recheckRiders does this for sums the
 * caller still holds.
 */
package fenbetec;

import android.content.Context;
import android.widget.Toast;

import default_values.DefaultValues;

/**
 * Has no state of its own beyond three references; every result goes into planModel or defVals,
 * and messages go out through context.
 */
public class PlanValidator {

    /**
     * Used only to show Toast messages, so it must be a context that can display them.
     */
    private Context context;
    /**
     * Shared model that receives every value and flag; the rider checks also read age, term, ppt
     * and plan number from it.
     */
    private PlanModel planModel;
    /**
     * Source of every limit and multiple; also written to, since an accepted sum assured stores a
     * new rebate value here.
     */
    private DefaultValues defVals;

    /**
     * Keeps the given objects by reference, so writes made here are seen by any other holder of
     * the same model and defaults.
     */
    public PlanValidator(Context context, PlanModel planModel, DefaultValues defaultValues) {
        this.context = context;
        this.planModel = planModel;
        this.defVals = defaultValues;
    }

    /**
     * The age is stored first because checkApplicableRiders reads it back from the model to decide
     * rider eligibility; the age is then marked validated with no range check in this method.
     */
    public void validateAge(int age) {
        planModel.setAge(age);
        checkApplicableRiders();
        planModel.setAgeValidated(true);
    }

    /**
     * Runs one if-else chain in which the first matching branch decides the result, so branch
     * order matters. The minimum and maximum checks apply to every plan. Each plan-specific branch
     * only rejects; a sum that passes it falls through to the later branches. For plan 831, a sum
     * that is a multiple of getSumAssuredMultipleTen still reaches the final else and must also be
     * a multiple of getSumAssuredMultiple. A rejected sum is never stored, so the previous sum
     * assured stays in the model.
     */
    public void validateSumAssured(long sum) {
        if (sum < defVals.getSumAssuredMin()) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Minimum Sum Assured is " + defVals.getSumAssuredMin() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum > defVals.getSumAssuredMax()) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Maximum Sum Assured is " + defVals.getSumAssuredMax() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("831") && sum != 75000) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("832")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("932")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTwenty() != 0
                && planModel.getPlanNo().contains("837")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTwenty() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum < 300000 && sum % defVals.getSumAssuredMultiple() != 0
                && planModel.getPlanNo().contains("846")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultiple() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum >= 300000 && sum % defVals.getSumAssuredMultipleTwenty() != 0
                && planModel.getPlanNo().contains("846")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTwenty() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum < 300000 && sum % defVals.getSumAssuredMultiple() != 0
                && planModel.getPlanNo().contains("946")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultiple() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum >= 300000 && sum % defVals.getSumAssuredMultipleTwenty() != 0
                && planModel.getPlanNo().contains("946")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTwenty() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTwenty() != 0
                && planModel.getPlanNo().contains("841")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTwenty() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("836")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("936")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTwentyFive() != 0
                && planModel.getPlanNo().contains("845")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTwentyFive() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTwentyFive() != 0
                && planModel.getPlanNo().contains("945")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTwentyFive() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("838")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("834") && sum != 75000) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleTen() != 0
                && planModel.getPlanNo().contains("934") && sum != 75000) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleLakh() != 0
                && planModel.getPlanNo().contains("823")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleLakh() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleLakh() != 0
                && planModel.getPlanNo().contains("848")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleLakh() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % 25000 != 0
                && planModel.getPlanNo().contains("860")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + 25000 + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleLakh() != 0
                && planModel.getPlanNo().contains("948")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleLakh() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleLakh() != 0
                && planModel.getPlanNo().contains("905")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleLakh() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum % defVals.getSumAssuredMultipleLakh() != 0
                && planModel.getPlanNo().contains("822")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleLakh() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum >= 2500000 && sum <= 4000000 && sum % defVals.getSumAssuredMultipleLakh() != 0
                && planModel.getPlanNo().contains("855")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleLakh() + ".", Toast.LENGTH_SHORT).show();
        } else if (sum > 4000000 && sum % defVals.getSumAssuredMultipleTenLakh() != 0
                && planModel.getPlanNo().contains("855")) {
            planModel.setSAValidated(false);
            Toast.makeText(context, "Invalid Sum Assured value." +
                    "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTenLakh() + ".", Toast.LENGTH_SHORT).show();
        } else if (planModel.getPlanNo().contains("843") || planModel.getPlanNo().contains("844")
                || planModel.getPlanNo().contains("943") || planModel.getPlanNo().contains("944")) {
            // The rule depends on where the sum falls against the inclusive band 75000..150000.
            // Outside it, as with 200000, the sum must be a multiple of getSumAssuredMultipleTen.
            // Inside it, as with 100000, the sum must be a multiple of getSumAssuredMultiple.
            if (sum < 75000 || sum > 150000) {
                if (sum % (defVals.getSumAssuredMultipleTen()) != 0) {
                    planModel.setSAValidated(false);
                    Toast.makeText(context, "Invalid Sum Assured value." +
                            "Sum Assured should be in multiple of " + defVals.getSumAssuredMultipleTen() + ".", Toast.LENGTH_SHORT).show();
                } else {
                    planModel.setSAValidated(true);
                    planModel.setSumAssured(sum);
                    // Each accepted path stores Double.MIN_VALUE as the rebate and then recomputes
                    // the rider defaults from the new sum.
                    defVals.setSumRebate(Double.MIN_VALUE);
                    checkApplicableRiders();
                }
            } else {
                if (sum % (defVals.getSumAssuredMultiple()) != 0) {
                    planModel.setSAValidated(false);
                    Toast.makeText(context, "Invalid Sum Assured value." +
                            "Sum Assured should be in multiple of " + defVals.getSumAssuredMultiple() + ".", Toast.LENGTH_SHORT).show();
                } else {
                    planModel.setSAValidated(true);
                    planModel.setSumAssured(sum);
                    defVals.setSumRebate(Double.MIN_VALUE);
                    checkApplicableRiders();
                }
            }
        } else if (planModel.getPlanNo().contains("916")) {
            // Each level applies its minimum only when the term matches: term 9 needs
            // getSumAssuredMin, term 12 needs 50000 and term 15 needs 70000. Any other term skips
            // all three. For example, term 12 with 45000 is rejected with the 50000 message if it
            // passed the general minimum, while term 10 with 45000 goes on to the 5000 test.
            if (sum >= defVals.getSumAssuredMin() || planModel.getTerm() != 9) {
                if (sum >= 50000 || planModel.getTerm() != 12) {
                    if (sum >= 70000 || planModel.getTerm() != 15) {
                        // The 5000 multiple is a literal here and does not come from defVals.
                        if (sum % 5000 == 0) {
                            planModel.setSAValidated(true);
                            planModel.setSumAssured(sum);
                            defVals.setSumRebate(Double.MIN_VALUE);
                            checkApplicableRiders();
                        } else {
                            planModel.setSAValidated(false);
                            Toast.makeText(context, "Sum Assured should be Multiple of " + 5000 + ".", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        planModel.setSAValidated(false);
                        Toast.makeText(context, "Invalid Sum Assured value." +
                                "Minimum Sum Assured is 70000.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    planModel.setSAValidated(false);
                    Toast.makeText(context, "Invalid Sum Assured value." +
                            "Minimum Sum Assured is 50000.", Toast.LENGTH_SHORT).show();
                }
            } else {
                planModel.setSAValidated(false);
                Toast.makeText(context, "Invalid Sum Assured value." +
                        "Minimum Sum Assured is " + defVals.getSumAssuredMin() + ".", Toast.LENGTH_SHORT).show();
            }
        } else {
            // This is the default rule for every plan not matched above. Plan numbers containing
            // 189, 857 or 858 skip the multiple test, so any sum between the minimum and maximum
            // is accepted for them.
            if (sum % defVals.getSumAssuredMultiple() != 0 && !planModel.getPlanNo().contains("189")
                    && !planModel.getPlanNo().contains("857") && !planModel.getPlanNo().contains("858")) {
                planModel.setSAValidated(false);
                Toast.makeText(context, "Invalid Sum Assured value." +
                        "Sum Assured should be in multiple of " + defVals.getSumAssuredMultiple() + ".", Toast.LENGTH_SHORT).show();
            } else {
                planModel.setSAValidated(true);
                planModel.setSumAssured(sum);
                defVals.setSumRebate(Double.MIN_VALUE);
                checkApplicableRiders();
            }
        }
    }

    /**
     * Validates each rider sum again after a new sum assured. A sum of 0, which callers pass for
     * an empty or disabled field, is only marked as validated.
     */
    public void recheckRiders(long sumDAB, long sumTR, long sumCIR) {
        // A zero only sets the flag here. Unlike validateDAB(0), it does not clear the stored
        // rider sum, so a default written by checkApplicableRiders stays in the model.
        if (sumDAB != 0) {
            validateDAB(sumDAB);
        } else {
            planModel.setDABValidated(true);
        }
        if (sumTR != 0) {
            validateTR(sumTR);
        } else {
            planModel.setTRValidated(true);
        }
        if (sumCIR != 0) {
            validateCIR(sumCIR);
        } else {
            planModel.setCIRValidated(true);
        }
    }

    //Supplementary Riders
    public void validateDAB(long sumDAB) {
        // The maximum depends on the sum assured already in the model, so it changes whenever the
        // sum assured is accepted. The maximum is tested before the minimum, and a rejected value
        // leaves the previous stored sum in place.
        if (sumDAB == 0) {
            planModel.setDABValidated(true);
            planModel.setSumDAB(0);
        } else if (sumDAB > defVals.getDABMax(planModel.getSumAssured())) {
            planModel.setDABValidated(false);
            Toast.makeText(context, "Invalid Rider Sum For This Plan, " +
                    "Maximum Rider Sum  should be " + defVals.getDABMax(planModel.getSumAssured()), Toast.LENGTH_SHORT).show();
        } else if (sumDAB < defVals.getDABMin()) {
            planModel.setDABValidated(false);
            Toast.makeText(context, "Invalid Rider Sum For This Plan, " +
                    "Minimum Rider Sum  should be " + defVals.getDABMin(), Toast.LENGTH_SHORT).show();
        } else {
            planModel.setDABValidated(true);
            planModel.setSumDAB(sumDAB);
        }
    }

    /**
     * Same order as validateDAB, with a multiple test added at the end. For example, with a
     * multiple of 1000, 25500 fails only after it has passed both the maximum and the minimum.
     */
    public void validateTR(long sumTR) {
        if (sumTR == 0) {
            planModel.setTRValidated(true);
            planModel.setSumTR(sumTR);
        } else if (sumTR > defVals.getTRMax(planModel.getSumAssured())) {
            planModel.setTRValidated(false);
            Toast.makeText(context, "Invalid Rider Sum For This Plan, " +
                    "Maximum Rider Sum  should be " + defVals.getTRMax(planModel.getSumAssured()), Toast.LENGTH_SHORT).show();
        } else if (sumTR < defVals.getTRMin()) {
            planModel.setTRValidated(false);
            Toast.makeText(context, "Invalid Rider Sum For This Plan, " +
                    "Minimum Rider Sum  should be " + defVals.getTRMin(), Toast.LENGTH_SHORT).show();
        } else if (sumTR % defVals.getTRMultiple() != 0) {
            planModel.setTRValidated(false);
            Toast.makeText(context, "Invalid Rider Sum For This Plan, " +
                    "Rider Sum  should be in multiple of " + defVals.getTRMultiple(), Toast.LENGTH_SHORT).show();
        } else {
            planModel.setTRValidated(true);
            planModel.setSumTR(sumTR);
        }
    }

    /**
     * Zero also turns the CIR flag off and clears ChkPWBSelected in the model. A nonzero sum in
     * range sets only the sum and flag, and leaves the CIR flag as it was.
     */
    public void validateCIR(long sumCIR) {
        if (sumCIR == 0) {
            planModel.setCIRValidated(true);
            planModel.setCIR(false);
            planModel.setSumCIR(sumCIR);
            planModel.setChkPWBSelected(false);
        } else if (sumCIR > defVals.getCIRMax(planModel.getSumAssured())) {
            planModel.setCIRValidated(false);
            Toast.makeText(context, "Invalid Rider Sum For This Plan, " +
                    "Maximum Rider Sum should be " + defVals.getCIRMax(planModel.getSumAssured()), Toast.LENGTH_SHORT).show();
        } else if (sumCIR < defVals.getCIRMin()) {
            planModel.setCIRValidated(false);
            Toast.makeText(context, "Invalid Rider Sum For This Plan, " +
                    "Minimum Rider Sum should be " + defVals.getCIRMin(), Toast.LENGTH_SHORT).show();
        } else {
            planModel.setCIRValidated(true);
            planModel.setSumCIR(sumCIR);
        }
    }

    /**
     * Overwrites each rider sum with its maximum for the current sum assured, or 0 when the rider
     * does not apply, so values entered earlier are replaced. It should run after both age and sum
     * assured are stored. The DAB part tests only the age range, while isDABApplicable also
     * requires the sum assured to reach getDABMin.
     */
    private void checkApplicableRiders() {
        //DAB
        int age = planModel.getAge();
        if (age >= defVals.getDABAgeMin() && age <= defVals.getDABAgeMax()) {
            planModel.setSumDAB(defVals.getDABMax(planModel.getSumAssured()));
            planModel.setEnableDAB(true);
        } else {
            planModel.setSumDAB(0);
            planModel.setEnableDAB(false);
        }

        //CIR
        if (isCIRApplicable()) {
            planModel.setSumCIR(defVals.getCIRMax(planModel.getSumAssured()));
            planModel.setEnableCIR(true);
            // Enabling CIR also sets the CIR flag on, which matches validateCIR turning it off for
            // a zero sum.
            planModel.setCIR(true);
        } else {
            planModel.setSumCIR(0);
            planModel.setCIR(false);
            planModel.setEnableCIR(false);
        }

        //TR
        if (isTRApplicable()) {
            planModel.setSumTR(defVals.getTRMax(planModel.getSumAssured()));
            planModel.setEnableTR(true);
        } else {
            planModel.setSumTR(0);
            planModel.setEnableTR(false);
        }
    }

    /**
     * Eligibility is false as soon as any limit is broken: the age range, the minimum sum, age
     * plus term against getTRAgeTerm, or the term range.
     */
    public boolean isTRApplicable() {
        int age = planModel.getAge();
        long sum = planModel.getSumAssured();
        int term = planModel.getTerm();
        // Only the exact plan numbers 845 and 945 match here, because equals is used rather than
        // contains. For them, ppt replaces term in every term test. For example, age 40 with term
        // 20 and ppt 10 gives an age-plus-term of 50 there, against 60 for other plans.
        if (planModel.getPlanNo().equals("845") || planModel.getPlanNo().equals("945"))
            term = planModel.getPpt();
        return !(age < defVals.getTRAgeMin() || age > defVals.getTRAgeMax() || sum < defVals.getTRMin() ||
                age + term > defVals.getTRAgeTerm() || term < defVals.getTRTermMin() ||
                term > defVals.getTRTermMax());
    }

    public boolean isCIRApplicable() {
        int age = planModel.getAge();
        long sum = planModel.getSumAssured();
        int term = planModel.getTerm();
        // Plan 807 skips the maximum-term test, so a long term alone never makes CIR inapplicable
        // for it.
        if (planModel.getPlanNo().equals("807")) {
            return !(age < defVals.getCIRAgeMin() || age > defVals.getCIRAgeMax() || sum < defVals.getCIRMin() ||
                    age + term > defVals.getCIRAgeTerm() || term < defVals.getCIRTermMin());
        } else if (planModel.getPlanNo().equals("845") || planModel.getPlanNo().equals("945")) {
            // For 845 and 945, ppt is used only in the age-plus-term limit, while the minimum-term
            // test still uses term and the maximum-term test is skipped.
            return !(age < defVals.getCIRAgeMin() || age > defVals.getCIRAgeMax() || sum < defVals.getCIRMin() ||
                    age + planModel.getPpt() > defVals.getCIRAgeTerm() || term < defVals.getCIRTermMin());
        } else {
            return !(age < defVals.getCIRAgeMin() || age > defVals.getCIRAgeMax() || sum < defVals.getCIRMin() ||
                    age + term > defVals.getCIRAgeTerm() || term < defVals.getCIRTermMin() ||
                    term > defVals.getCIRTermMax());
        }
    }

    /**
     * Checks only the age range and that the sum assured reaches getDABMin; term is not
     * considered.
     */
    public boolean isDABApplicable() {
        int age = planModel.getAge();
        long sum = planModel.getSumAssured();
        return !(age < defVals.getDABAgeMin() || age > defVals.getDABAgeMax() || sum < defVals.getDABMin());
    }
}
