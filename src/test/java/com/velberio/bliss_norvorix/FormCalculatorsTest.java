/*
 * Opens each plan calculator through CalculatorScreen, either from a plan list (fromList with the
 * list activity, the item label and the expected calculator class) or straight from a mix intent
 * (mix). Each test then chains choose for spinner entries and type for fields, and ends with
 * presents for plans reached from a list or returns for plans reached only through the mix. Every
 * test runs as registered. The preview test instead holds the preview's background work and runs
 * it only after its screen has been destroyed.
 */
package com.velberio.bliss_norvorix;

import static com.velberio.bliss_norvorix.CalculatorScreen.fromList;
import static com.velberio.bliss_norvorix.CalculatorScreen.mix;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The 44 calculators on the form layout, each opened as its list opens it (SpecificPlan for the
 * current plans, Withdrawal_planlist for the withdrawn ones, MainActivity's mix intent for the
 * plans no list names): age, term, mode and sum in, the premium and the presentation or the
 * plan returned to the mix out.
 */
public class FormCalculatorsTest extends AppTestCase {

	@Before
	public void registered() {
		// The plan lists open calculators for a registered app only.
		status("Register");
	}

	// ---- current plans, from SpecificPlan

	@Test
	public void en914NewEndowment() {
		// The list item is found by its label "914" and the activity built from it must be En_914;
		// choose matches spinner entries by their text, so "30" must be one of the age spinner's
		// items.
		fromList(SpecificPlan.class, "914", En_914.class).choose(R.id.age_spinner, "30")
				.choose(R.id.term_spinner, "20").type(R.id.sum_etxt, "500000").presents(914, 500000);
	}

	@Test
	public void en915NewJeevanAnand() {
		// Besides age, this plan's mode is chosen by the text "HALF YEARLY", so the premium is
		// worked for that mode rather than the spinner's starting one.
		fromList(SpecificPlan.class, "915", En_915.class).choose(R.id.age_spinner, "40")
				.choose(R.id.mode_spinner, "HALF YEARLY").type(R.id.sum_etxt, "200000").presents(915, 200000);
	}

	@Test
	public void en933JeevanLakshya() {
		fromList(SpecificPlan.class, "933", En_933.class).choose(R.id.age_spinner, "35")
				.type(R.id.sum_etxt, "300000").presents(933, 300000);
	}

	@Test
	public void en936JeevanLabh() {
		// This plan also takes a value in dab_etxt, here the same amount as the sum.
		fromList(SpecificPlan.class, "936", En_936.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "400000").type(R.id.dab_etxt, "400000").presents(936, 400000);
	}

	@Test
	public void en951MicroBachat() {
		fromList(SpecificPlan.class, "951", En_951.class).choose(R.id.age_spinner, "25")
				.type(R.id.sum_etxt, "100000").presents(951, 100000);
	}

	@Test
	public void en860BimaJyoti() {
		fromList(SpecificPlan.class, "860", En_860.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").presents(860, 200000);
	}

	@Test
	public void mb863DhanRekha() {
		fromList(SpecificPlan.class, "863", Mb_863.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "400000").presents(863, 400000);
	}

	@Test
	public void mb920NewMoneyBack20() {
		fromList(SpecificPlan.class, "920", Mb_920.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").presents(920, 200000);
	}

	@Test
	public void mb921NewMoneyBack25() {
		// The mode here is chosen by the text "QUARTERLY".
		fromList(SpecificPlan.class, "921", Mb_921.class).choose(R.id.age_spinner, "30")
				.choose(R.id.mode_spinner, "QUARTERLY").type(R.id.sum_etxt, "200000").presents(921, 200000);
	}

	@Test
	public void mb945JeevanUmang() {
		fromList(SpecificPlan.class, "945", Mb_945.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "400000").presents(945, 400000);
	}

	@Test
	public void mb947JeevanShiromani() {
		// A larger sum, 10000000, and an older age, 40, than most tests.
		fromList(SpecificPlan.class, "947", Mb_947.class).choose(R.id.age_spinner, "40")
				.type(R.id.sum_etxt, "10000000").presents(947, 10000000);
	}

	@Test
	public void mb948BimaShree() {
		fromList(SpecificPlan.class, "948", Mb_948.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "2000000").presents(948, 2000000);
	}

	@Test
	public void si917SinglePremiumEndowment() {
		// Like 936, this plan fills dab_etxt with the same amount as the sum.
		fromList(SpecificPlan.class, "917", Si_917.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "100000").type(R.id.dab_etxt, "100000").presents(917, 100000);
	}

	// ---- withdrawn plans, from Withdrawal_planlist

	@Test
	public void en814NewEndowment() {
		// Withdrawn plans come from Withdrawal_planlist with the same label and class lookup, so a
		// plan moved between lists needs its test moved too.
		fromList(Withdrawal_planlist.class, "814", En_814.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").presents(814, 200000);
	}

	@Test
	public void en815NewJeevanAnand() {
		fromList(Withdrawal_planlist.class, "815", En_815.class).choose(R.id.age_spinner, "35")
				.type(R.id.sum_etxt, "300000").presents(815, 300000);
	}

	@Test
	public void en830LimitedPremiumEndowment() {
		fromList(Withdrawal_planlist.class, "830", En_830.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "600000").presents(830, 600000);
	}

	@Test
	public void en833JeevanLakshya() {
		fromList(Withdrawal_planlist.class, "833", En_833.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").presents(833, 200000);
	}

	@Test
	public void previewClosesWithItsScreen() {
		// a screen turned while its preview is calculated: the old screen opens no preview
		CalculatorScreen<?>[] screens = {
				fromList(Withdrawal_planlist.class, "815", En_815.class).choose(R.id.age_spinner, "35")
						.type(R.id.sum_etxt, "300000"),
				fromList(Withdrawal_planlist.class, "833", En_833.class).choose(R.id.age_spinner, "30")
						.type(R.id.sum_etxt, "200000"),
				fromList(SpecificPlan.class, "951", En_951.class).choose(R.id.age_spinner, "25")
						.type(R.id.sum_etxt, "100000") };
		// Each screen is filled before the loop, so only the preview and the turn happen inside
		// it.
		for (CalculatorScreen<?> screen : screens) {
			List<Runnable> calculation = new ArrayList<>();
			// The executor now only collects the preview's background Runnable, so its work waits
			// until the old screen is gone; each screen gets a fresh list and a fresh override.
			ShadowPausedAsyncTask.overrideExecutor(calculation::add);
			screen.activity.findViewById(R.id.preview_btn).performClick();
			// recreate destroys this activity and builds a new one, while screen.activity still
			// refers to the destroyed one.
			screen.activity.recreate();
			idle();
			assertTrue(screen.activity.isDestroyed());
			// Running the held calculation now finishes it against a screen that no longer exists.
			calculation.forEach(Runnable::run);
			// idle lets the calculation's result reach the main looper, where a live screen would
			// start the preview.
			idle();
			// Nothing started from the old screen shows the finished calculation was dropped with
			// it.
			assertNull(shadowOf(screen.activity).getNextStartedActivity());
		}
	}

	@Test
	public void en836JeevanLabh() {
		// The dab field again takes the sum's amount, as for the current plan 936.
		fromList(Withdrawal_planlist.class, "836", En_836.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "400000").type(R.id.dab_etxt, "400000").presents(836, 400000);
	}

	@Test
	public void en838JeevanPragati() {
		fromList(Withdrawal_planlist.class, "838", En_838.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "300000").presents(838, 300000);
	}

	@Test
	public void mb820NewMoneyBack20() {
		// This plan also takes the dab field, set to the sum.
		fromList(Withdrawal_planlist.class, "820", Mb_820.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").type(R.id.dab_etxt, "200000").presents(820, 200000);
	}

	@Test
	public void mb821NewMoneyBack25() {
		fromList(Withdrawal_planlist.class, "821", Mb_821.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").presents(821, 200000);
	}

	@Test
	public void mb845JeevanUmang() {
		fromList(Withdrawal_planlist.class, "845", Mb_845.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "400000").presents(845, 400000);
	}

	@Test
	public void mb847JeevanShiromani() {
		// The largest sum here, 20000000, which the calculator must accept for the chain to
		// finish.
		fromList(Withdrawal_planlist.class, "847", Mb_847.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "20000000").presents(847, 20000000);
	}

	@Test
	public void mb848BimaShree() {
		fromList(Withdrawal_planlist.class, "848", Mb_848.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "2000000").presents(848, 2000000);
	}

	@Test
	public void si817SinglePremiumEndowment() {
		// Unlike 917, this plan is filled with age and sum only.
		fromList(Withdrawal_planlist.class, "817", Si_817.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "100000").presents(817, 100000);
	}

	@Test
	public void sp822AnmolJeevan() {
		fromList(Withdrawal_planlist.class, "822", Sp_822.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "1200000").presents(822, 1200000);
	}

	@Test
	public void sp823AmulyaJeevan() {
		// The sum 5000000 is well above the amounts most other tests use.
		fromList(Withdrawal_planlist.class, "823", Sp_823.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "5000000").presents(823, 5000000);
	}

	// ---- older plans that no list names: the mix's intent, the plan returned by Add

	@Test
	public void en2WholeLife() {
		// Plans no list names are built straight from the mix intent; returns takes the plan
		// number and sum, 2 and 100000, the latter repeating the typed sum.
		mix(En_2.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(2, 100000);
	}

	@Test
	public void en5LimitedPaymentWholeLife() {
		mix(En_5.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(5, 100000);
	}

	@Test
	public void en8SinglePremiumWholeLife() {
		mix(En_8.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(8, 100000);
	}

	@Test
	public void en14Endowment() {
		mix(En_14.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(14, 100000);
	}

	@Test
	public void en48LimitedPaymentEndowment() {
		mix(En_48.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(48, 100000);
	}

	@Test
	public void en88JeevanMitra() {
		mix(En_88.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(88, 100000);
	}

	@Test
	public void en91NewJanaraksha() {
		mix(En_91.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(91, 100000);
	}

	@Test
	public void en93NewMoneyBack() {
		mix(En_93.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(93, 100000);
	}

	@Test
	public void en106JeevanSurabhi15() {
		mix(En_106.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(106, 100000);
	}

	@Test
	public void en107JeevanSurabhi20() {
		mix(En_107.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(107, 100000);
	}

	@Test
	public void en108JeevanSurabhi25() {
		mix(En_108.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(108, 100000);
	}

	@Test
	public void en133() {
		mix(En_133.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(133, 100000);
	}

	@Test
	public void en136() {
		mix(En_136.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(136, 100000);
	}

	@Test
	public void en162JeevanShree() {
		// 162 and 167 use 500000 where the other older plans use 100000.
		mix(En_162.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "500000").returns(162, 500000);
	}

	@Test
	public void j149JeevanAnand() {
		mix(J_149.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(149, 100000);
	}

	@Test
	public void j167JeevanPramukh() {
		mix(J_167.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "500000").returns(167, 500000);
	}

	@Test
	public void j186JeevanAmrit() {
		// Like every mix test, the chain ends in returns rather than presents, since no
		// presentation opens for these plans.
		mix(J_186.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(186, 100000);
	}
}
