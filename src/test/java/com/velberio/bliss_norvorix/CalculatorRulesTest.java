/*
 * Drives premium calculator screens through CalculatorScreen the way a user would, and checks the
 * toasts, started intents, spinner states and preview rows that result. Most tests start from
 * en914, which opens plan 914 from the SpecificPlan grid with age 30 and term 20. They then type a
 * sum and press Preview. A refusal is checked by refused, which needs both the exact toast and no
 * started screen. Other tests open plans 948, 162 and 920 through the grid or through mix, which
 * builds the intent a plan mix would send.
 */
package com.velberio.bliss_norvorix;

import static com.velberio.bliss_norvorix.CalculatorScreen.fromList;
import static com.velberio.bliss_norvorix.CalculatorScreen.mix;
import static com.velberio.bliss_norvorix.CalculatorScreen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;

import norvorix.BIMData;
import util.CustomMath;

/**
 * The rules the calculators rest on, through En_914 and its siblings: the sum's limits and
 * multiples, the birth date's age range, the sum worked out from a premium or a maturity amount,
 * the riders' limits, the mix's fixed age and name, and where the info icon and the menu lead.
 */
public class CalculatorRulesTest extends AppTestCase {

	/**
	 * Runs before every test, so each calculator opens after status has been given "Register".
	 */
	@Before
	public void registered() {
		status("Register");
	}

	/**
	 * Each call builds a fresh SpecificPlan grid and a fresh En_914, so no screen state carries
	 * over between tests. Age and term are fixed first so that later checks compare against known
	 * values.
	 */
	private static CalculatorScreen<En_914> en914() {
		return fromList(SpecificPlan.class, "914", En_914.class).choose(R.id.age_spinner, "30")
				.choose(R.id.term_spinner, "20");
	}

	/**
	 * getNextStartedActivity consumes the queued intent, so a preview that did start would leave
	 * an intent here and fail assertNull even if the toast matched.
	 */
	private static void refused(CalculatorScreen<?> screen, String message) {
		screen.press(R.id.preview_btn);
		assertEquals(message, toast());
		assertNull(shadowOf(screen.activity).getNextStartedActivity());
	}

	@Test
	public void sumBelowThePlanMinimumIsRefused() {
		// 50000 is a multiple of 5000 but is under the minimum, so only the minimum message can
		// apply.
		refused(en914().type(R.id.sum_etxt, "50000"), "Invalid Sum Assured value.Minimum Sum Assured is 100000.");
	}

	@Test
	public void sumOffItsMultipleIsRefused() {
		// 102500 is above the minimum, but 102500 % 5000 = 2500, so the multiple rule is what
		// refuses it.
		refused(en914().type(R.id.sum_etxt, "102500"), "Invalid Sum Assured value.Sum Assured should be in multiple of 5000.");
		// Plan 948 uses a larger step: 1050000 % 100000 = 50000, so it is refused with its own
		// multiple named.
		refused(fromList(SpecificPlan.class, "948", Mb_948.class).type(R.id.sum_etxt, "1050000"),
				"Invalid Sum Assured value.Sum Assured should be in multiple of 100000.");
	}

	@Test
	public void previewBeforeAnySumFieldHadFocusIsRefused() {
		// No sum is typed, so the field never gains or loses focus, yet Preview still reports the
		// minimum; the check therefore runs when the button is pressed too.
		refused(en914(), "Invalid Sum Assured value.Minimum Sum Assured is 100000.");
	}

	@Test
	public void anEmptiedTaxFieldCountsAsNoTax() {
		// presents also checks that basic plus rider equals total and that there is a year row for
		// each year of the term.
		en914().type(R.id.sum_etxt, "200000").type(R.id.tax_edit_text, "").presents(914, 200000);
	}

	@Test
	public void amountsRoundToTheNearestWhole() {
		// 2.5 gives 3, so a half rounds up. -2.7 gives -3, so negatives go to the nearest whole
		// rather than toward zero.
		assertEquals(3.0, CustomMath.round(2.5, 0), 0);
		assertEquals(-3.0, CustomMath.round(-2.7, 0), 0);
	}

	@Test
	public void riderAboveItsLimitIsRefused() {
		// The message names 200000, the same value as the sum typed, for a rider sum of 300000.
		refused(en914().type(R.id.sum_etxt, "200000").type(R.id.dab_etxt, "300000"),
				"Invalid Rider Sum For This Plan, Maximum Rider Sum  should be 200000");
	}

	@Test
	public void birthDateGivesTheAgeAndOutsideTheRangeIsRefused() {
		CalculatorScreen<En_914> screen = en914().type(R.id.sum_etxt, "200000");
		// pickBirthDate sets a date one month past 40 years ago, so the age is 40 whatever today's
		// date is, and the age spinner must follow it.
		CalculatorScreen.pickBirthDate(screen.activity, 40);
		assertEquals("40", screen.selected(R.id.age_spinner));
		// The preview row carries the same age at index 2.
		assertEquals("40", screen.presents(914, 200000)[2]);

		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -60);
		// Calendar months start at 0, hence the +1. The date is typed as dd/MM/yyyy exactly 60
		// years back, which is outside 8 to 55.
		String date = String.format("%02d/%02d/%d", born.get(Calendar.DAY_OF_MONTH), born.get(Calendar.MONTH) + 1,
				born.get(Calendar.YEAR));
		refused(en914().type(R.id.sum_etxt, "200000").type(R.id.dob_eTxt, date), "Please select age between 8 to 55");
	}

	@Test
	public void premiumOptionWorksOutTheSumForThatPremium() {
		// Choosing Premium relabels the amount field, so the 20000 typed next is read as a
		// premium, not a sum.
		CalculatorScreen<En_914> screen = en914().choose(R.id.sumOption_spinner, "Premium");
		assertEquals("Premium", screen.text(R.id.sum_txtv));
		String[] row = CalculatorScreen.details(screen.type(R.id.sum_etxt, "20000").preview());
		// The sum found is a multiple of 5000 whose premium is within one multiple's premium.
		long sum = Long.parseLong(row[6]);
		// Index 6 of the row is the sum found and index 7 its basic premium.
		int premium = Integer.parseInt(row[7]);
		assertEquals(0, sum % 5000);
		// One step of 5000 in the sum moves the premium by about premium * 5000 / sum. For
		// example, premium 20000 on a sum of 400000 allows 250 either way.
		assertTrue(premium + " for " + sum, Math.abs(premium - 20000) <= premium * 5000 / sum);
	}

	@Test
	public void maturityOptionWorksOutTheSumForThatMaturity() {
		CalculatorScreen<En_914> screen = en914().choose(R.id.sumOption_spinner, "Maturity Amount");
		assertEquals("Maturity Amount", screen.text(R.id.sum_txtv));
		// Sum, its yearly bonus over the term and the final bonus, per 1000, as the fields show them
		// when the sum is worked out, give the maturity within one multiple of 5000.
		double perThousand = 1000 + 20 * Integer.parseInt(screen.text(R.id.bonus_etxt)) + Integer.parseInt(screen.text(R.id.fab_etxt));
		long sum = Long.parseLong(CalculatorScreen.details(screen.type(R.id.sum_etxt, "1000000").preview())[6]);
		assertEquals(0, sum % 5000);
		// The maturity sum * perThousand / 1000 must come within one step's maturity of 1000000.
		// With 1800 per 1000, that step is 5000 * 1.8 = 9000.
		assertEquals(1000000, sum * perThousand / 1000, 5000 * perThousand / 1000);
	}

	@Test
	public void aTermWithNoBonusRateOfItsPlanShowsNoBonus() {
		// Plan 162 has rates for terms 10, 15, 20 and 25 only, so term 16 shows no bonus rather than
		// the rate of a plan listed after it.
		CalculatorScreen<En_162> screen = mix(En_162.class, null, null).choose(R.id.age_spinner, "30");
		// bonus_etxt reads "0" once term 16 is chosen.
		assertEquals("0", screen.choose(R.id.term_spinner, "16").text(R.id.bonus_etxt));
	}

	@Test
	public void mixKeepsTheAgeAndNameItGave() {
		// An age of 40 makes mix send PLAN_ADDED true with AGE and NAME. The screen then locks the
		// age and hides Preview, leaving only Back/Add.
		CalculatorScreen<En_914> screen = mix(En_914.class, 40, "Asha");
		assertEquals("40", screen.selected(R.id.age_spinner));
		assertFalse(screen.activity.findViewById(R.id.age_spinner).isEnabled());
		assertEquals(View.GONE, screen.activity.findViewById(R.id.preview_btn).getVisibility());
		// returns presses button1 and checks plan 914 and sum 300000 in the BIMData the screen
		// hands back.
		BIMData plan = screen.type(R.id.sum_etxt, "300000").returns(914, 300000);
		assertEquals(40, plan.getAge());
		assertEquals("Asha", plan.getName());
	}

	@Test
	public void proposerAgeAndPwbOnlyForAChild() {
		// Age 10 marks a child: the proposer-age spinner appears and the PWB choice is enabled.
		CalculatorScreen<En_914> screen = en914().choose(R.id.age_spinner, "10");
		Spinner pwb = screen.activity.findViewById(R.id.pwb_cir_spinner);
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.pro_age_spinner).getVisibility());
		assertTrue(pwb.isEnabled());
		// PWB is set to YES first, so the checks below show that moving to an adult age resets it
		// to NO, not only disables it.
		screen.choose(R.id.pwb_cir_spinner, "YES").choose(R.id.age_spinner, "30");
		assertEquals(View.GONE, screen.activity.findViewById(R.id.pro_age_spinner).getVisibility());
		assertFalse(pwb.isEnabled());
		assertEquals("NO", screen.selected(R.id.pwb_cir_spinner));
	}

	@Test
	public void backWithoutAValidSumIsRefused() {
		// A sum of 0 is typed and focus leaves the field, and then Back/Add is pressed.
		CalculatorScreen<Mb_920> screen = mix(Mb_920.class, null, null).type(R.id.sum_etxt, "0");
		screen.press(R.id.button1);
		assertEquals("Some values are Invalid.Enter right values.", toast());
		// The screen stays open, so no result reaches the mix.
		assertFalse(screen.activity.isFinishing());
	}

	@Test
	public void infoIconAndMenuOpenThePlansDetails() {
		CalculatorScreen<En_914> screen = en914();
		// The info icon and the plan_details menu item open different screens, and both pass the
		// plan number as the "plan" extra.
		screen.press(R.id.info_imageView);
		Intent info = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(PlanInfoDetails.class.getName(), info.getComponent().getClassName());
		assertEquals("914", info.getStringExtra("plan"));
		// getNextStartedActivity consumed the info intent above, so the intent read next is the
		// menu's.
		shadowOf(screen.activity).clickMenuItem(R.id.plan_details);
		Intent details = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(PlanDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("914", details.getStringExtra("plan"));
	}
}
