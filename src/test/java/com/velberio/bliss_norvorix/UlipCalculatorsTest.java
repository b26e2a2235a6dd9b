/*
 * Each test opens one unit-linked calculator through CalculatorScreen, either alone (specific) or
 * as a member's plan in the family mix (mix, which also takes an age and a name). It then picks
 * the age and runs fill. The outcome is read in one of two ways: from the sum assured the screen
 * writes back and the preview Intent (its yearly PreviewModel rows, details array, mode list or
 * bundle), or, on mix screens, from the BIMData that result hands back. The refusal checks read
 * toasts instead, so the toast log is reset between steps to keep an earlier message from
 * answering a later check.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import norvorix.BIMData;
import norvorix.PreviewModel;

/**
 * The unit-linked calculators: the premium typed per instalment gives the sum assured, and the
 * preview values the fund at the NAV and growth entered; then their refusals.
 */
public class UlipCalculatorsTest extends AppTestCase {

	/** Age 30, NAV 10 growing 8 % a year, and the premium, whose field is then left. */
	private static <T extends android.app.Activity> CalculatorScreen<T> fill(CalculatorScreen<T> s, String premium) {
		// The empty entry into the date-of-birth field comes last so that focus moves off the
		// premium. The refusal test shows a premium toast appearing from fill alone, so the
		// screen's premium checks run at that point.
		return s.type(R.id.initial_nav_etxt, "10").type(R.id.growth_nav_etxt, "8")
				.type(R.id.premium_etxt, premium).type(R.id.dob_eTxt, "");
	}

	/**
	 * The preview rows run year by year, so the last row is the maturity year; an empty list would
	 * make get(-1) throw.
	 */
	private static int maturity(Intent preview) {
		List<PreviewModel> rows = CalculatorScreen.rows(preview);
		return rows.get(rows.size() - 1).getAmountRecieved();
	}

	@Test
	public void newEndowmentPlusValuesTheFundAtMaturity() {
		CalculatorScreen<Ulip_835> s = CalculatorScreen.specific(Ulip_835.class).choose(R.id.age_spinner, "30");
		Intent preview = fill(s, "20000").preview();
		// 200000 is 10 × the 20000 annual premium.
		assertEquals("200000", s.text(R.id.sum_etxt));
		// ten premiums of 20000 grown at 8 % a year, less the charges
		assertTrue(maturity(preview) > 200000);
	}

	@Test
	public void newEndowmentPlus935GivesAChildATermToAge18() {
		CalculatorScreen<Ulip_935> s = CalculatorScreen.specific(Ulip_935.class).choose(R.id.age_spinner, "5");
		// 18 − 5 = 13 years for a five-year-old.
		assertEquals("13", s.selected(R.id.term_spinner));
		Intent preview = fill(s, "20000").preview();
		// A 13-year term gives 14 rows, so the preview holds one row more than the term's years.
		assertEquals(14, CalculatorScreen.rows(preview).size());
	}

	@Test
	public void siipValuesTheFundAtMaturity() {
		CalculatorScreen<Ulip_852> s = CalculatorScreen.specific(Ulip_852.class).choose(R.id.age_spinner, "30");
		Intent preview = fill(s, "40000").preview();
		// 400000 is 10 × 40000.
		assertEquals("400000", s.text(R.id.sum_etxt));
		assertTrue(maturity(preview) > 400000);
	}

	@Test
	public void niveshPlusSecondOptionCoversTenTimesThePremium() {
		CalculatorScreen<Ulip_849> s = CalculatorScreen.specific(Ulip_849.class);
		s.choose(R.id.sumOption_spinner, "Option 2").choose(R.id.age_spinner, "30");
		Intent preview = fill(s, "100000").preview();
		// Option 2 gives 10 × 100000 = 1000000.
		assertEquals("1000000", s.text(R.id.sum_etxt));
		assertTrue(maturity(preview) > 100000);
	}

	@Test
	public void niveshPlusEncashesTheFundItsCoverShows() {
		CalculatorScreen<Ulip_849> s = CalculatorScreen.specific(Ulip_849.class).choose(R.id.age_spinner, "30");
		// Year 7 is past the encashment years and has no loyalty addition: the cover and the
		// encashment value are both the fund after that year's charges.
		PreviewModel year7 = CalculatorScreen.rows(fill(s, "100000").preview()).get(6);
		// get(6) is the seventh year's row, since the list starts at index 0; 125000 is 1.25 × the
		// 100000 premium.
		assertTrue(year7.getRiskCoverNormal() > 125000);
		// A delta of 1 lets the two values differ by rounding.
		assertEquals(year7.getRiskCoverNormal(), year7.getSurrenderValue(), 1);
	}

	@Test
	public void niveshPlus749FirstOptionCoversOneAndAQuarterTimes() {
		CalculatorScreen<Ulip_749> s = CalculatorScreen.specific(Ulip_749.class).choose(R.id.age_spinner, "30");
		fill(s, "125000").preview();
		// 125000 × 1.25 = 156250.
		assertEquals("156250", s.text(R.id.sum_etxt));
	}

	@Test
	public void pensionPlusOpensItsPreview() {
		CalculatorScreen<Ulip_867> s = CalculatorScreen.specific(Ulip_867.class).choose(R.id.age_spinner, "30");
		Intent preview = fill(s, "30000").preview();
		// The plan number travels as a string, first in the bundle's planNolist.
		assertEquals("867", preview.getBundleExtra("bundle").getStringArrayList("planNolist").get(0));
	}

	@Test
	public void indexPlusLeavesItsModeWisePremiumsForTheReport() {
		CalculatorScreen<Ulip_873> s = CalculatorScreen.specific(Ulip_873.class).choose(R.id.age_spinner, "30");
		Intent preview = fill(s, "30000").preview();
		assertEquals("300000", s.text(R.id.sum_etxt));
		List<String> modes = CalculatorScreen.modes(preview);
		assertEquals(6, modes.size());
		// Logic.NewModeWisePremium is a static list the screen fills; equality means the preview
		// carried the same six mode-wise premiums left there for the report.
		assertEquals(modes, Logic.NewModeWisePremium);
	}

	@Test
	public void protectionPlusOffersItsSumAssuredMultiples() {
		CalculatorScreen<Ulip_886> s = CalculatorScreen.specific(Ulip_886.class).choose(R.id.age_spinner, "30");
		// The multiple is chosen after the premium is in, and by the time preview returns the
		// field shows 10 × 36000 = 360000.
		fill(s, "36000").choose(R.id.sum_assured_option, "10 Times Of Annual Premium").preview();
		assertEquals("360000", s.text(R.id.sum_etxt));
	}

	@Test
	public void newEndowmentPlus735ReturnsToTheFamilyMix() {
		CalculatorScreen<Ulip_735> s = CalculatorScreen.mix(Ulip_735.class, 30, "Ravi");
		// A mix screen hands back a BIMData through result instead of opening a preview.
		BIMData plan = fill(s, "20000").result();
		assertEquals(30, plan.getAge());
		assertEquals(200000, plan.getSumAssured());
		// The total premium equals the typed annual premium, and the sum assured is 10 × it.
		assertEquals(20000, plan.getTotalPremium());
	}

	@Test
	public void siip752ReturnsToTheFamilyMix() {
		CalculatorScreen<Ulip_752> s = CalculatorScreen.mix(Ulip_752.class, 30, "Ravi");
		BIMData plan = fill(s, "40000").result();
		assertEquals(752, plan.getPlan());
		assertEquals(400000, plan.getSumAssured());
	}

	@Test
	public void ulipScreensTakeADabAmountTypedOverTheDefault() {
		CalculatorScreen<Ulip_835> s = CalculatorScreen.specific(Ulip_835.class).choose(R.id.age_spinner, "30");
		// Slot 10 of the preview's details array holds the DAB amount; because DAB is typed after
		// fill, the value seen is the typed one, not the default.
		assertEquals("100000", CalculatorScreen.details(fill(s, "20000").type(R.id.dab_etxt, "100000").preview())[10]);
		CalculatorScreen<Ulip_852> siip = CalculatorScreen.specific(Ulip_852.class).choose(R.id.age_spinner, "30");
		assertEquals("200000", CalculatorScreen.details(fill(siip, "40000").type(R.id.dab_etxt, "200000").preview())[10]);
		CalculatorScreen<Ulip_935> plus = CalculatorScreen.specific(Ulip_935.class).choose(R.id.age_spinner, "30");
		assertEquals("100000", CalculatorScreen.details(fill(plus, "20000").type(R.id.dab_etxt, "100000").preview())[10]);
		CalculatorScreen<Ulip_735> mixed = CalculatorScreen.mix(Ulip_735.class, 30, "Ravi");
		// On the mix screen the same typed amount comes back through getSumDAB.
		assertEquals(100000, fill(mixed, "20000").type(R.id.dab_etxt, "100000").result().getSumDAB());
	}

	@Test
	public void ulipScreensRefuseWhatTheirRulesForbid() {
		CalculatorScreen<Ulip_835> s = CalculatorScreen.specific(Ulip_835.class).choose(R.id.age_spinner, "30");
		fill(s, "15000");
		assertEquals("Minimum premium amount should be 20000 for Annual Premium.", CalculatorScreen.toast());
		// The refused premium leaves the sum field empty.
		assertEquals("", s.text(R.id.sum_etxt));
		// With no valid sum, preview gives the generic refusal, and the null next activity shows
		// no Intent was started.
		s.press(R.id.preview_btn);
		assertEquals("Please Enter Correct Details !", CalculatorScreen.toast());
		assertNull(shadowOf(s.activity).getNextStartedActivity());
		ShadowToast.reset();
		// 20500 clears the 20000 minimum, but 20500 mod 1000 = 500.
		fill(s, "20500");
		assertEquals("Premium amount should be multiple of 1000.", CalculatorScreen.toast());
		ShadowToast.reset();
		// 12345 mod 5000 = 2345; the date-of-birth field is typed again so focus leaves the DAB
		// field.
		fill(s, "20000").type(R.id.dab_etxt, "12345").type(R.id.dob_eTxt, "");
		assertEquals("DAB amount should be multiple of 5000.", CalculatorScreen.toast());

		CalculatorScreen<Ulip_849> nivesh = CalculatorScreen.specific(Ulip_849.class).choose(R.id.age_spinner, "30");
		fill(nivesh, "150000");
		// 150000 mod 100000 = 50000; showedToast matches any toast shown since the last reset, not
		// just the newest.
		assertTrue(ShadowToast.showedToast("Premium amount should be multiple of 100000."));
	}
}
