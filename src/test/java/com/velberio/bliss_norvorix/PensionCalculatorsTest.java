/*
 * Prices the annuity and pension screens through CalculatorScreen. CalculatorScreen.specific opens
 * a calculator as a plan list would, and CalculatorScreen.mix opens it as the mix would, with an
 * optional age and name. choose, type and press drive the screen. preview returns the started
 * intent, whose quoted modes and yearly rows are read with modes and rows. result returns the
 * BIMData handed back to the mix. Expected amounts are worked from the class rule plus each plan's
 * tax and incentive. The last test checks that bad input shows a toast and starts nothing.
 */
package com.velberio.bliss_norvorix;

import static com.velberio.bliss_norvorix.CalculatorScreen.modes;
import static com.velberio.bliss_norvorix.CalculatorScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import norvorix.BIMData;
import norvorix.PreviewModel;

/**
 * The annuity and pension calculators, each opened as its list opens it, priced from the rate
 * database (annuity placeholder rule: 40 + age/2 per 1000 of price a year; 1.8 % tax), then the
 * refusals they share.
 */
public class PensionCalculatorsTest extends AppTestCase {

	@Test
	public void jeevanShantiPaysTheImmediateAnnuityFromTheSecondYear() {
		CalculatorScreen<Pe_850> s = CalculatorScreen.specific(Pe_850.class);
		// These defaults are what a plan list opens the screen with.
		assertEquals("30", s.selected(R.id.age_spinner));
		assertEquals("A - Immediate Annuity for life.", s.selected(R.id.ann_based_on_spinner));
		Intent preview = s.type(R.id.pre_bud_etxt, "1000000").preview();
		// 55 per 1000 at age 30, plus the 2.1 per 1000 incentive of a 10 lakh price
		assertEquals("57100.0", modes(preview).get(0));
		// Rows are one per policy year, starting with the purchase year.
		List<PreviewModel> rows = rows(preview);
		// The first row's premium is the price plus 1.8 % tax: 1000000 + 18000 = 1018000.
		assertEquals(1018000, rows.get(0).getPremium());
		// Row 1, the second year, is the first row to pay the annuity, the same 57100 quoted
		// above.
		assertEquals(57100, rows.get(1).getAmountRecieved());
	}

	@Test
	public void jeevanShantiJointLifeTakesTheJointRate() {
		CalculatorScreen<Pe_858> s = CalculatorScreen.specific(Pe_858.class);
		s.choose(R.id.ann_based_on_spinner, "H - Joint Life Immediate Annuity for life with 50% to the surviving spouse.");
		// With a 10 lakh price this gives 49500 + 2100 = 51600 a year.
		s.choose(R.id.join_life_age_spinner, "40").type(R.id.pre_bud_etxt, "1000000");
		// 0.9 of 55 per 1000, plus 2.1 per 1000
		assertEquals("51600.0", modes(s.preview()).get(0));
	}

	@Test
	public void jeevanAkshayReturnsTheDeferredJointAnnuityToTheMix() {
		// Passing null for age and name leaves the screen's own defaults in place.
		CalculatorScreen<Pe_857> s = CalculatorScreen.mix(Pe_857.class, null, null);
		s.choose(R.id.ann_opt_spinner, "Deferred Annuity");
		s.choose(R.id.ann_based_on_spinner, "B - Deferred Annuity For Joint Life");
		s.choose(R.id.def_term_spinner, "5").choose(R.id.join_life_age_spinner, "45");
		s.choose(R.id.ann_mod_spinner, "Monthly").type(R.id.pre_bud_etxt, "1000000");
		BIMData plan = s.result();
		assertEquals(857, plan.getPlan());
		assertEquals("Deferred Annuity", plan.getAnnuity_option());
		assertEquals("Monthly", plan.getAnnuity_mode());
		assertEquals("B - Deferred Annuity For Joint Life", plan.getAnnuity_option_based_on());
		assertEquals(5, plan.getDeferredTerm());
		assertEquals(45, plan.getJointLifeAge());
		// The mix receives the price with its 1.8 % tax, as the specific preview of the same rate
		// shows.
		assertEquals(1018000, plan.getTotalPremium());
	}

	@Test
	public void saralPensionJointLifeIllustratesTheAnnuityItQuotes() {
		CalculatorScreen<Pe_862> s = CalculatorScreen.specific(Pe_862.class);
		s.choose(R.id.ann_based_on_spinner, "Option II - Joint Life annuity with return of Purchase Price");
		// Option II is the joint life option, whose rate is 0.9 of the single life rate.
		Intent preview = s.choose(R.id.join_life_age_spinner, "45").type(R.id.pre_bud_etxt, "1000000").preview();
		// 0.9 of 60 per 1000 at age 40, plus the 1.45 per 1000 incentive of a 10 lakh price
		assertEquals("55450.0", modes(preview).get(0));
		// The illustration's first paying row uses the quoted 55450 (54000 + 1450), not the single
		// life figure.
		assertEquals(55450, rows(preview).get(1).getAmountRecieved());
	}

	@Test
	public void saralPensionJointLifeKeepsTheAgeLimitOfTheLifeAssured() {
		CalculatorScreen<Pe_862> s = CalculatorScreen.specific(Pe_862.class);
		s.choose(R.id.ann_based_on_spinner, "Option II - Joint Life annuity with return of Purchase Price");
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -83);
		// The date is the first of this month 83 years back, so the age is 83 whatever day the
		// test runs, above the limit of 80.
		s.type(R.id.dob_eTxt, String.format("01/%02d/%d", born.get(Calendar.MONTH) + 1, born.get(Calendar.YEAR)));
		s.type(R.id.pre_bud_etxt, "1000000").press(R.id.preview_btn);
		// the joint life age runs to 85, the age of the life assured only to 80
		assertEquals("Please select age between 40 to 80", CalculatorScreen.toast());
		// The refusal also starts no preview.
		assertNull(shadowOf(s.activity).getNextStartedActivity());
	}

	@Test
	public void jeevanAkshayVIReturnsThePriceAtTheEndOfItsOption() {
		CalculatorScreen<Pe_189> s = CalculatorScreen.specific(Pe_189.class);
		s.choose(R.id.ann_opt_spinner, "Returns of Purchase Price").type(R.id.pre_bud_etxt, "1000000");
		Intent preview = s.preview();
		// 55 per 1000 plus Pe_189's 4.35 per 1000 incentive of a 10 lakh price
		assertEquals("59350.0", modes(preview).get(0));
		List<PreviewModel> rows = rows(preview);
		// The quote is 55000 + 4350 = 59350, paid from the second year like the other annuities.
		assertEquals(59350, rows.get(1).getAmountRecieved());
		// The last row pays back the whole purchase price.
		assertEquals(1000000, rows.get(rows.size() - 1).getAmountRecieved());
	}

	@Test
	public void varishthaPaysItsFixedPensionRate() {
		Intent preview = CalculatorScreen.specific(Pe_828.class).type(R.id.pre_bud_etxt, "500000").preview();
		// 93.8069 per 1000 of the price
		assertEquals(46903, rows(preview).get(1).getAmountRecieved());
	}

	@Test
	public void vayaVandanaReturnsItsAnnuityModeToTheMix() {
		CalculatorScreen<Pe_856> s = CalculatorScreen.mix(Pe_856.class, null, null);
		// No term is chosen; the screen fixes it at 10.
		BIMData plan = s.choose(R.id.ann_mod_spinner, "Quarterly").type(R.id.pre_bud_etxt, "1000000").result();
		assertEquals(856, plan.getPlan());
		assertEquals("Quarterly", plan.getAnnuity_mode());
		assertEquals(10, plan.getTerm());
		// Unlike the annuity screens above, no tax is added here: the total equals the price.
		assertEquals(1000000, plan.getTotalPremium());
	}

	@Test
	public void jeevanNidhiReturnsTheDeferredPensionToTheMix() {
		CalculatorScreen<Pe_812> s = CalculatorScreen.mix(Pe_812.class, null, null);
		// This screen uses its own field ids (annuity_option_spin, sum_etxt) instead of the
		// annuity layout's.
		s.choose(R.id.annuity_option_spin, "Joint Life 50%").choose(R.id.annuity_mode_spin, "Half-Yearly");
		BIMData plan = s.type(R.id.sum_etxt, "200000").type(R.id.name_etxt, "Ravi").result();
		assertEquals(812, plan.getPlan());
		assertEquals("Joint Life 50%", plan.getAnnuity_option());
		assertEquals("Half-Yearly", plan.getAnnuity_mode());
		assertEquals(200000, plan.getSumAssured());
	}

	@Test
	public void newJeevanNidhiPricesEveryMode() {
		CalculatorScreen<Pe_818> s = CalculatorScreen.specific(Pe_818.class);
		Intent preview = s.type(R.id.sum_etxt, "200000").type(R.id.name_etxt, "Ravi").preview();
		// six modes, the yearly quote ("premium + tax =total") being the first year's premium
		assertEquals(6, modes(preview).size());
		int first = rows(preview).get(0).getPremium();
		assertTrue(first > 0);
		// The yearly quote ends with " =" and the total, and that total must equal row 0's
		// premium.
		assertTrue(modes(preview).get(0).endsWith(" =" + first));
	}

	@Test
	public void pensionScreensRefuseWhatTheirRulesForbid() {
		// a price below the plan's minimum
		CalculatorScreen<Pe_850> shanti = CalculatorScreen.specific(Pe_850.class);
		// 100000 is under the plan's 150000 minimum.
		shanti.type(R.id.pre_bud_etxt, "100000").press(R.id.preview_btn);
		// showedToast matches any toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("Invalid Sum Assured value.Minimum Sum Assured is 150000."));
		assertNull(shadowOf(shanti.activity).getNextStartedActivity());
		// no price at all
		shanti.type(R.id.pre_bud_etxt, "").press(R.id.preview_btn);
		assertEquals("Please Enter Correct Details !", CalculatorScreen.toast());
		// a date of birth outside the plan's ages
		shanti.type(R.id.dob_eTxt, "01/01/2015").type(R.id.pre_bud_etxt, "1000000").press(R.id.preview_btn);
		assertEquals("Please select age between 30 to 85", CalculatorScreen.toast());
		assertNull(shadowOf(shanti.activity).getNextStartedActivity());

		// a price too small for the minimum annuity of every mode
		CalculatorScreen<Pe_857> akshay = CalculatorScreen.mix(Pe_857.class, null, null);
		// In the mix the done button is button1. 150000 is too little to meet the minimum annuity
		// of every mode.
		akshay.type(R.id.pre_bud_etxt, "150000").press(R.id.button1);
		assertEquals("Minimum annuity should be\n12000 yearly, 6000 half-yearly, 3000 quarterly & 1000 monthly.\n\n"
				+ "So please increase purchase price to get annuity on each mode.", CalculatorScreen.toast());
		// The mix screen stays open so the price can be raised.
		assertFalse(akshay.activity.isFinishing());
	}
}
