package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import default_values.ValuesPlan_14;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

/**
 * The rate database (premium_db built from src/main/sql) read through the calculators' shared
 * core, wired as En_914 wires it.
 */
public class RateDatabaseTest extends AppTestCase {

    private static final String DB_PATH = "/data/data/com.velberio.bliss_norvorix/databases/";

    private Context context;
    private PlanModel model;
    private ValuesPlan_14 values;
    private PlanValidator validator;
    private PremiumCalculator calculator;

    @Before
    public void newEndowmentPlan() {
        context = RuntimeEnvironment.getApplication();
        model = new PlanModel("RATES_ENDW", "CIR_NEW", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS",
                "PLANS", "REBATE", DB_PATH, 914);
        values = new ValuesPlan_14(context, DB_PATH, model);
        validator = new PlanValidator(context, model, values);
        calculator = new PremiumCalculator(context, values, model, validator);
    }

    @Test
    public void basicPremiumOfNewEndowmentPlan() {
        assertEquals(8, values.getAgeMin());
        assertEquals(55, values.getAgeMax());
        model.setMode("Yearly");
        validator.validateAge(30);
        values.setTerms();
        // terms 12..35 while age + term stays within 75
        assertEquals("12", values.getTerms()[0]);
        assertEquals("35", values.getTerms()[values.getTerms().length - 1]);
        model.setTerm(20);
        values.setPpt();
        assertArrayEquals(new String[] {"20"}, values.getPpt());
        model.setPpt(20);
        validator.validateSumAssured(100000);
        // 1000 * 1.30 / (20 * 1.6) = 40.63 per 1000, less 2 % yearly rebate, on 100000 = 3981,
        // no sum rebate below 200000, plus 4.5 % tax
        assertEquals(4160, calculator.getBasicPremium());
    }
}
