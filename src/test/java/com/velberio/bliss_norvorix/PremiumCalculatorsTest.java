/*
 * Drives premium calculators on several layouts through CalculatorScreen, either opened from a
 * plan list to preview or opened from the mix to return a BIMData. Mix tests check that the plan
 * number and chosen fields come back and that a premium was priced. Preview tests tie the yearly
 * quote to the first illustration row and check the rows over the term. The shows helper searches
 * a view tree for a TextView with exactly a given text. The last test covers refusals: too small a
 * premium, a sum under the minimum and an age out of range.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import norvorix.BIMData;
import norvorix.PreviewModel;

/**
 * The endowment, single-premium, term and cancer-cover calculators on their own layouts, each
 * opened as its list opens it and priced from the rate database; then their refusals.
 */
public class PremiumCalculatorsTest extends AppTestCase {

	/**
	 * Opens the screen in the mix with no age or name, types one amount into the given field,
	 * types the name, and returns the result. The field id must exist on that plan's layout.
	 */
	private static BIMData back(Class<? extends android.app.Activity> type, int field, String value) {
		return CalculatorScreen.mix(type, null, null).type(field, value).type(R.id.name_etxt, "Ravi").result();
	}

	@Test
	public void plan43ReturnsItsPremiumToTheMix() {
		BIMData plan = back(En_43.class, R.id.sum_etxt, "200000");
		assertEquals(43, plan.getPlan());
		assertEquals(200000, plan.getSumAssured());
		assertTrue(plan.getTotalPremium() > 0);
	}

	@Test
	public void plan50ReturnsItsPremiumToTheMix() {
		// Here the age and name come with the mix, so only the sum is typed.
		BIMData plan = CalculatorScreen.mix(En_50.class, 30, "Ravi").type(R.id.sum_etxt, "200000").result();
		assertEquals(50, plan.getPlan());
		assertEquals(200000, plan.getSumAssured());
		assertTrue(plan.getTotalPremium() > 0);
	}

	@Test
	public void plan89ReturnsItsPremiumToTheMix() {
		CalculatorScreen<En_89> s = CalculatorScreen.mix(En_89.class, null, null);
		// This plan also needs the spouse's age before it can price.
		BIMData plan = s.type(R.id.et_spouseAge, "30").type(R.id.sum_etxt, "200000").type(R.id.name_etxt, "Ravi").result();
		assertEquals(89, plan.getPlan());
		assertTrue(plan.getTotalPremium() > 0);
	}

	@Test
	public void plan114ReturnsItsPremiumToTheMix() {
		BIMData plan = back(En_114.class, R.id.sum_etxt, "200000");
		assertEquals(114, plan.getPlan());
		assertTrue(plan.getTotalPremium() > 0);
	}

	@Test
	public void plan165ReturnsItsMonthlyPremiumPlanToTheMix() {
		// This plan takes a monthly premium and derives the sum assured, so the test checks the
		// sum instead of the premium.
		BIMData plan = back(Sp_165.class, R.id.monthly_pre_etxt, "1000");
		assertEquals(165, plan.getPlan());
		assertTrue(plan.getSumAssured() > 0);
	}

	@Test
	public void plan809ReturnsItsSinglePremiumToTheMix() {
		BIMData plan = back(Si_809.class, R.id.sum_etxt, "200000");
		assertEquals(809, plan.getPlan());
		assertTrue(plan.getTotalPremium() > 0);
	}

	@Test
	public void navJeevanPricesEveryModeOfOptionOne() {
		CalculatorScreen<En_853> s = CalculatorScreen.specific(En_853.class);
		// Option One and age 30 must be chosen before the sum, as on the screen.
		s.choose(R.id.policy_option_spinner, "Option One").choose(R.id.age_spinner, "30");
		Intent preview = s.type(R.id.sum_etxt, "200000").type(R.id.name_etxt, "Ravi").preview();
		List<PreviewModel> rows = CalculatorScreen.rows(preview);
		// the yearly quote ("premium + tax =total") is the first year's premium of the illustration
		assertTrue(rows.get(0).getPremium() > 0);
		assertTrue(CalculatorScreen.modes(preview).get(0).endsWith(" =" + rows.get(0).getPremium()));
		// The final row pays the 200000 sum assured.
		assertEquals(200000, rows.get(rows.size() - 1).getAmountRecieved());
	}

	@Test
	public void jeevanAmarReturnsTheSmokerRateToTheMix() {
		// Age 40 and the name come from the mix.
		CalculatorScreen<Sp_855> s = CalculatorScreen.mix(Sp_855.class, 40, "Ravi");
		s.choose(R.id.spinner_gender, "Female").choose(R.id.spinner_smoke_status, "Smoker");
		s.choose(R.id.sumOption_spinner, "Increasing Sum Assured");
		BIMData plan = s.type(R.id.sum_etxt, "2500000").result();
		assertEquals(40, plan.getAge());
		assertEquals("Female", plan.getGender());
		assertEquals("Smoker", plan.getSmokeStatus());
		// "Increasing Sum Assured" is returned as benefit option "I".
		assertEquals("I", plan.getBenefitOption());
		// The total must come out strictly above the basic premium.
		assertTrue(plan.getTotalPremium() > plan.getBasicPremium());
	}

	@Test
	public void saralJeevanBimaOffersTheSinglePremium() {
		CalculatorScreen<Sp_859> s = CalculatorScreen.specific(Sp_859.class);
		// Choosing the Single mode switches the premium option spinner to Single Premium.
		s.choose(R.id.mode_spinner, "Single");
		assertEquals("Single Premium", s.selected(R.id.spinner_premium_option));
		Intent preview = s.type(R.id.sum_etxt, "500000").type(R.id.name_etxt, "Ravi").preview();
		// one premium, in the first year only, and no list of modes
		List<PreviewModel> rows = CalculatorScreen.rows(preview);
		assertTrue(rows.get(0).getPremium() > 0);
		// A single premium is paid only once: the second year's premium is 0.
		assertEquals(0, rows.get(1).getPremium());
		// No mode list is quoted for a single premium.
		assertTrue(CalculatorScreen.modes(preview).isEmpty());
	}

	@Test
	public void bachatPlusReturnsItsLimitedPremiumOptionToTheMix() {
		CalculatorScreen<En_861> s = CalculatorScreen.mix(En_861.class, null, null);
		// Limited Premium Option 1 forces the mode to Yearly.
		s.choose(R.id.policy_option_spinner, "Limited Premium Option 1");
		assertEquals("Yearly", s.selected(R.id.mode_spinner));
		s.choose(R.id.age_spinner, "30");
		BIMData plan = s.type(R.id.sum_etxt, "200000").type(R.id.name_etxt, "Ravi").result();
		assertEquals("Limited Premium Option 1", plan.getPolicyOption());
		// The option fixes a term of 10 with 5 years of premiums.
		assertEquals(10, plan.getTerm());
		assertEquals(5, plan.getPpt());
		assertTrue(plan.getTotalPremium() > 0);
	}

	@Test
	public void cancerCoverPresentsItsPremiums() {
		CalculatorScreen<He_905> s = CalculatorScreen.specific(He_905.class).choose(R.id.age_spinner, "50");
		// This layout's preview button has its own id, btnPreview.
		s.type(R.id.sum_etxt, "1000000").type(R.id.name_etxt, "Ravi").press(R.id.btnPreview);
		Intent next = shadowOf(s.activity).getNextStartedActivity();
		// The latest toast is the message, so a refused preview says why.
		assertNotNull(CalculatorScreen.toast(), next);
		int yearly = next.getIntExtra("yearlypremium", 0);
		// A priced cover must clear the 2400 yearly minimum.
		assertTrue(yearly > 2400);
		He905_Presentation_Activity result = Robolectric.buildActivity(He905_Presentation_Activity.class, next).setup().get();
		// The presentation must show the yearly premium and the sum assured as whole texts
		// somewhere in its view tree.
		assertTrue(shows(result.getWindow().getDecorView(), String.valueOf(yearly)));
		assertTrue(shows(result.getWindow().getDecorView(), "1000000"));
	}

	@Test
	public void cancerCoverReturnsAllModesToTheMix() {
		CalculatorScreen<He_905> s = CalculatorScreen.mix(He_905.class, 50, "Ravi");
		BIMData plan = s.type(R.id.sum_etxt, "1000000").result();
		assertEquals(905, plan.getPlan());
		// In the mix this plan returns all modes at once, under benefit option BO1.
		assertEquals("All", plan.getMode());
		assertEquals("BO1", plan.getBenefitOption());
		assertTrue(plan.getTotalPremium() > 2400);
	}

	/**
	 * Depth first over the tree. It is true at the first TextView whose whole text equals the
	 * given text and false for any other leaf view. An empty group yields false.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView)
			return text.equals(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void premiumScreensRefuseWhatTheirRulesForbid() {
		// a cancer cover whose yearly premium stays under 2400
		CalculatorScreen<He_905> cancer = CalculatorScreen.mix(He_905.class, 20, "Ravi");
		cancer.type(R.id.sum_etxt, "1000000").press(R.id.button1);
		assertEquals("Please increase your Sum Assured, Minimum annual premium should be greater than 2400.", CalculatorScreen.toast());
		// The mix screen stays open after the refusal.
		assertFalse(cancer.activity.isFinishing());
		// a sum assured below the plan's minimum
		CalculatorScreen<Sp_855> amar = CalculatorScreen.mix(Sp_855.class, null, null);
		// 1000000 is under this plan's 2500000 minimum sum.
		amar.type(R.id.sum_etxt, "1000000").press(R.id.button1);
		assertTrue(ShadowToast.showedToast("Invalid Sum Assured value.Minimum Sum Assured is 2500000."));
		assertFalse(amar.activity.isFinishing());
		// a date of birth outside the plan's ages
		CalculatorScreen<Sp_859> saral = CalculatorScreen.specific(Sp_859.class);
		// A 2015 birth date is under the 18 minimum age.
		saral.type(R.id.dob_eTxt, "01/01/2015").type(R.id.sum_etxt, "500000").press(R.id.preview_btn);
		assertEquals("Please select age between 18 to 65", CalculatorScreen.toast());
	}
}
