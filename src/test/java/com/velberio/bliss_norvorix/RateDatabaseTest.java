package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import default_values.ValuesPlan_14;
import fenbetec.GetMaturity;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;
import norvorix.BIMData;
import norvorix.IdeaMixCalculator;
import norvorix.IdeaMixModel;
import norvorix.PreviewModel;
import util.DBAdapter;
import util.Utilities;

/**
 * The rate database (premium_db, built from src/main/sql) read through the calculators' shared
 * core, wired as En_914 wires it: PlanModel, ValuesPlan_14, PlanValidator, PremiumCalculator,
 * GetMaturity and the Idea Mix engine. Expected amounts follow the placeholder rules of
 * 00_schema.sql.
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

    /** Age 30, yearly, 20 years paid for 20, as the screen's spinners offer them. */
    private void choose(long sumAssured) {
        model.setMode("Yearly");
        validator.validateAge(30);
        values.setTerms();
        model.setTerm(20);
        values.setPpt();
        model.setPpt(Integer.parseInt(values.getPpt()[0]));
        model.setGender("Male");
        model.setTakenDABRider("AD & DB");
        model.setFABColumn(sumAssured);
        validator.validateSumAssured(sumAssured);
    }

    @Test
    public void basicPremiumOfNewEndowmentPlan() {
        assertEquals(8, values.getAgeMin());
        assertEquals(55, values.getAgeMax());
        choose(100000);
        // terms 12..35 while age + term stays within 75, paid for the whole term
        String[] terms = values.getTerms();
        assertEquals("12", terms[0]);
        assertEquals("35", terms[terms.length - 1]);
        assertArrayEquals(new String[] {"20"}, values.getPpt());
        // 1000 * 1.30 / (20 * 1.6) = 40.63 per 1000, less 2 % yearly rebate, on 100000 = 3981,
        // no sum rebate below 200000, plus 4.5 % tax
        assertEquals(4160, calculator.getBasicPremium());
    }

    @Test
    public void largerSumCrossingIntoTheNextRebateBandPaysLess() {
        choose(495000);
        // 39.8174 per 1000 on 495000 = 19709, rebate 1 per 1000 = 495, plus tax
        assertEquals(20079, calculator.getBasicPremium());
        calculator.resetPremiumCalc();
        choose(500000);
        // 19908, rebate 1.5 per 1000 = 750, plus tax
        assertEquals(20020, calculator.getBasicPremium());
    }

    @Test
    public void criticalIllnessRiderIsReadByPlanListAndGender() {
        choose(100000);
        assertTrue(validator.isCIRApplicable());
        assertEquals(100000, model.getSumCIR());
        // CIR_NEW lists 814 (which 914 maps to): (0.5 + 0.9) * 20 / 20 = 1.4 per 1000, 2 % yearly
        // rebate, on 100000 = 137, plus 4.5 % tax
        assertEquals(143.165, calculator.getPremiumCIR(), 1e-6);
    }

    @Test
    public void sumAssuredFromMaturityUsesTheFinalBonusTable() {
        choose(500000);
        // bonus 39 for a 20-year term (BonusRates); final bonus 75 from NEWFINALBONUS (FAB4, terms
        // 20 to 24)
        assertEquals(39, values.getBonus());
        assertEquals(75, values.getFab());
        long sum = new GetMaturity(context, DB_PATH).getSumFromMaturity(914, 500000, 20,
                values.getBonus(), values.getFab());
        // 500000000 / (39 * 20 + 1000 + 75) = 269541, to the nearest 5000
        assertEquals(270000, sum);
    }

    @Test
    public void specificPlanPreviewGivesOneRowAYear() {
        choose(100000);
        BIMData bim = new BIMData();
        bim.setName("Test");
        bim.setAge(30);
        bim.setPlan(914);
        bim.setTerm(20);
        bim.setPpt(20);
        bim.setMode("Yearly");
        bim.setSumAssured(100000);
        bim.setBasicPremium(calculator.getBasicPremium());
        bim.setTotalPremium(calculator.getTotalPremium());
        bim.setSecondPremium(calculator.getSubYearPremium());
        bim.setBonus(values.getBonus());
        bim.setFab(values.getFab());
        bim.setStlmntYr(1);
        bim.setModeFactor(1);
        bim.setServiceTax(values.getServiceTax());
        BIMData.setTax(30);
        BIMData.setTaxLimit(45000);
        ArrayList<BIMData> list = new ArrayList<>();
        list.add(bim);
        IdeaMixModel mix = new IdeaMixModel("Test", 30);

        assertEquals(1, new IdeaMixCalculator(context, DB_PATH, list, mix).calculateSpecificPlan());

        // years 1..20 of premium and year 21 of maturity
        assertEquals(21, mix.getLinkedMap().size());
        PreviewModel first = mix.getLinkedMap().values().iterator().next();
        assertEquals(bim.getTotalPremium(), first.getPremium());
        // cover: the sum assured and the first year's bonus (39 per 1000)
        assertEquals(103900, first.getRiskCoverNormal());
        PreviewModel last = null;
        for (PreviewModel row : mix.getLinkedMap().values()) {
            last = row;
        }
        assertEquals(0, last.getPremium());
        // maturity: 100000 + bonus 39 per 1000 for 20 years + final bonus 60 per 1000 (FAB3)
        assertEquals(184000, last.getAmountRecieved());
    }

    @Test
    public void optionScreensReadTheirOwnRateKeys() {
        DBAdapter db = DBAdapter.getAdapter(context, DB_PATH);
        // 934 (Jeevan Tarun, read as 834) at age 5: term 20, ppt 15, survival benefit option "3"
        // in PREMIUM2; 1000 * 1.05 / (15 * 1.6) = 43.75 per 1000
        assertEquals(43.75, db.getBasicPremiumFactor("934", "5", "20", "15", " RATES_MB", "3"),
                1e-9);
        // 863 (Dhan Rekha) by the gender's aperiod "2": 1000 * 1.2 / (10 * 1.6) = 75
        assertEquals(75.0, db.getBasicPremiumFactor("863", "20", "20", "10", "RATES_863", "2"),
                1e-9);
        // 853 option two from its own PREMIUM2 column: 1000 * 1.5 / (5 * 1.3) = 230.77
        assertEquals(230.77, db.getBasicPremiumFactor("853", "50", "10", "5", " RATE_853",
                "Option Two"), 1e-9);
        // 859 (Saral Jeevan Bima) regular premium: terms from the limited rows, ppt from 3 or 4
        String[] terms = db.getTermValue("859", "30", "RATE_859", "Yearly");
        assertEquals("5", terms[0]);
        assertEquals("40", terms[terms.length - 1]);
        assertArrayEquals(new String[] {"20", "10", "5", "1"},
                db.getPPTValue("859", "30", "20", "RATE_859", "Yearly"));
    }

    @Test
    public void aClosedAdapterIsOpenedAgainByTheNextScreen() {
        DBAdapter.getAdapter(context, DB_PATH).close();
        assertEquals(70.0, DBAdapter.getAdapter(context, DB_PATH).getPensionFactor850("60", "A", "I", "", "", "YLY"), 1e-9);
    }

    @Test
    public void annuityRatesByJointLifeAndDeferment() {
        DBAdapter db = DBAdapter.getAdapter(context, DB_PATH);
        // immediate life annuity at 60: 40 + 60 / 2 = 70 per 1000 a year, 0.98 of it half-yearly
        assertEquals(70.0, db.getPensionFactor850("60", "A", "I", "", "", "YLY"), 1e-9);
        assertEquals(68.6, db.getPensionFactor850("60", "A", "I", "", "", "HLY"), 1e-9);
        // deferred 5 years, joint life 55: 70 * 0.9 * 1.25; other modes a percent of the yearly
        assertEquals(78.75, db.getPensionFactor850("60", "B", "D", "5", "55", "YLY"), 1e-9);
        assertEquals(98.0, db.getPensionFactor850("60", "B", "D", "5", "55", "HLY"), 1e-9);
        // a joint life option asked without the second life's age has no rate
        assertEquals(0.0, db.getPensionFactor850("60", "H", "I", "", "", "YLY"), 1e-9);
        // 862 holds 400 times the rate (its screen and engine divide by 400)
        assertEquals(28000.0, db.getPensionFactor862("60", "F", "", "YLY"), 1e-9);
    }

    @Test
    public void outsideTheLimitsTheValidatorRefuses() {
        choose(100000);
        assertTrue(model.isSAValidated());
        validator.validateSumAssured(95000);
        assertFalse(model.isSAValidated());

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -60);
        assertFalse(Utilities.isDateValidate(914, format.format(born.getTime()),
                values.getAgeMin(), values.getAgeMax()));
        born.add(Calendar.YEAR, 30);
        assertTrue(Utilities.isDateValidate(914, format.format(born.getTime()),
                values.getAgeMin(), values.getAgeMax()));
    }
}
