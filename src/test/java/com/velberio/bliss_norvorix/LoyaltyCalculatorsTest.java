/*
 * Opens each premium calculator and drives it through CalculatorScreen's chain: choose spinner
 * values, type a sum assured, then check the outcome. Current and withdrawn plans are opened with
 * fromList, by plan number from SpecificPlan or Withdrawal_planlist, and end in presents. Older
 * plans are built directly with mix and two null arguments, and end in returns, the plan handed
 * back by Add. Both checks take the plan number and the sum typed. One test instead presses Add
 * after a refused rider sum and expects the screen to stay open.
 */
package com.velberio.bliss_norvorix;

import static com.velberio.bliss_norvorix.CalculatorScreen.fromList;
import static com.velberio.bliss_norvorix.CalculatorScreen.mix;

import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/**
 * The 34 calculators on the loyalty, common and child layouts (loyality_form, form_common,
 * form_child_pro, form_child_pl, form_loyality, form_pro_loyality), each opened as its list opens
 * it: inputs in, the premium and the presentation or the plan returned to the mix out.
 */
public class LoyaltyCalculatorsTest extends AppTestCase {

	/**
	 * status is the base-class helper that sets the stored app status before any list is opened.
	 */
	@Before
	public void registered() {
		// The plan lists open calculators for a registered app only.
		status("Register");
	}

	// ---- current plans, from SpecificPlan

	@Test
	public void ci932NewChildrensMoneyBack() {
		// Children's plans choose age 5 and adult plans age 30; the age is chosen before the sum
		// is typed.
		fromList(SpecificPlan.class, "932", Ci_932.class).choose(R.id.age_spinner, "5")
				.type(R.id.sum_etxt, "200000").presents(932, 200000);
	}

	@Test
	public void en943AadhaarStambh() {
		fromList(SpecificPlan.class, "943", En_943.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "150000").presents(943, 150000);
	}

	@Test
	public void en944AadhaarShila() {
		fromList(SpecificPlan.class, "944", En_944.class).choose(R.id.age_spinner, "25")
				.type(R.id.sum_etxt, "200000").presents(944, 200000);
	}

	@Test
	public void mb934JeevanTarun() {
		// This plan also needs a choice on sb_spinner before the sum is accepted.
		fromList(SpecificPlan.class, "934", Mb_934.class).choose(R.id.age_spinner, "5")
				.choose(R.id.sb_spinner, "10% of Sum Assured Every Year").type(R.id.sum_etxt, "150000")
				.presents(934, 150000);
	}

	@Test
	public void si916NewBimaBachat() {
		fromList(SpecificPlan.class, "916", Si_916.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "70000").presents(916, 70000);
	}

	// ---- withdrawn plans, from Withdrawal_planlist

	@Test
	public void ci832NewChildrensMoneyBack() {
		// Withdrawn plans are reached through Withdrawal_planlist by their own plan number, with
		// the same age and sum pattern.
		fromList(Withdrawal_planlist.class, "832", Ci_832.class).choose(R.id.age_spinner, "5")
				.type(R.id.sum_etxt, "200000").presents(832, 200000);
	}

	@Test
	public void en827JeevanRakshak() {
		fromList(Withdrawal_planlist.class, "827", En_827.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "150000").presents(827, 150000);
	}

	@Test
	public void en837JeevanShikhar() {
		fromList(Withdrawal_planlist.class, "837", En_837.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").presents(837, 200000);
	}

	@Test
	public void en843AadhaarStambh() {
		fromList(Withdrawal_planlist.class, "843", En_843.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "150000").presents(843, 150000);
	}

	@Test
	public void en844AadhaarShila() {
		fromList(Withdrawal_planlist.class, "844", En_844.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "150000").presents(844, 150000);
	}

	@Test
	public void mb826JeevanShagun() {
		fromList(Withdrawal_planlist.class, "826", Mb_826.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "100000").presents(826, 100000);
	}

	@Test
	public void mb834JeevanTarun() {
		fromList(Withdrawal_planlist.class, "834", Mb_834.class).choose(R.id.age_spinner, "5")
				.type(R.id.sum_etxt, "150000").presents(834, 150000);
	}

	@Test
	public void mb841BimaDiamond() {
		fromList(Withdrawal_planlist.class, "841", Mb_841.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "200000").presents(841, 200000);
	}

	@Test
	public void si831JeevanSangam() {
		// The class name here is SI_831, with a capital I, unlike the other Si_ classes.
		fromList(Withdrawal_planlist.class, "831", SI_831.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "150000").presents(831, 150000);
	}

	@Test
	public void si816NewBimaBachat() {
		fromList(Withdrawal_planlist.class, "816", Si_816.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "70000").presents(816, 70000);
	}

	@Test
	public void si846JeevanUtkarsh() {
		fromList(Withdrawal_planlist.class, "846", Si_846.class).choose(R.id.age_spinner, "30")
				.type(R.id.sum_etxt, "150000").presents(846, 150000);
	}

	// ---- older plans that no list names: the mix's intent, the plan returned by Add

	@Test
	public void b171BimaNivesh() {
		// Opened without a list; returns checks the plan number and sum that Add hands back to the
		// mix.
		mix(B_171.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(171, 100000);
	}

	@Test
	public void b175BimaBachat() {
		mix(B_175.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(175, 100000);
	}

	@Test
	public void mb179NewBimaGold() {
		mix(Mb_179.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(179, 100000);
	}

	@Test
	public void ci90EducationAnnuity() {
		mix(Ci_90.class, null, null).choose(R.id.age_spinner, "5").type(R.id.sum_etxt, "100000").returns(90, 100000);
	}

	@Test
	public void ci90AndCi103ReturnNoRefusedRiderSum() {
		// the DAB field is open at the first age; Add after its sum was refused returns nothing
		CalculatorScreen<Ci_90> ci90 = mix(Ci_90.class, null, null).type(R.id.sum_etxt, "100000")
				.type(R.id.dab_etxt, "50000").choose(R.id.age_spinner, "5").press(R.id.button1);
		// The latest toast is the failure message, so a wrong result shows the calculator's
		// reason; not finishing means Add returned nothing.
		assertFalse(CalculatorScreen.toast(), ci90.activity.isFinishing());
		CalculatorScreen<Ci_103> ci103 = mix(Ci_103.class, null, null).type(R.id.sum_etxt, "100000")
				.type(R.id.dab_etxt, "50000").choose(R.id.age_spinner, "5").press(R.id.button1);
		assertFalse(CalculatorScreen.toast(), ci103.activity.isFinishing());
	}

	@Test
	public void ci103() {
		mix(Ci_103.class, null, null).choose(R.id.age_spinner, "5").type(R.id.sum_etxt, "100000").returns(103, 100000);
	}

	@Test
	public void ci168JeevanAnurag() {
		mix(Ci_168.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(168, 100000);
	}

	@Test
	public void en75MoneyBack() {
		mix(En_75.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(75, 100000);
	}

	@Test
	public void mb192JeevanBharti() {
		mix(Mb_192.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(192, 100000);
	}

	@Test
	public void sp164AnmolJeevan() {
		mix(Sp_164.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(164, 100000);
	}

	@Test
	public void sp190AmulyaJeevan() {
		// This plan uses a sum of 500000, where the other older plans use 100000.
		mix(Sp_190.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "500000").returns(190, 500000);
	}

	@Test
	public void ci41ChildrenDeferredEndowment() {
		mix(Ci_41.class, null, null).choose(R.id.age_spinner, "5").type(R.id.sum_etxt, "100000").returns(41, 100000);
	}

	@Test
	public void ci102JeevanKishore() {
		mix(Ci_102.class, null, null).choose(R.id.age_spinner, "5").type(R.id.sum_etxt, "100000").returns(102, 100000);
	}

	@Test
	public void ci184ChildCareer() {
		mix(Ci_184.class, null, null).choose(R.id.age_spinner, "5").type(R.id.sum_etxt, "100000").returns(184, 100000);
	}

	@Test
	public void ci185ChildFuture() {
		mix(Ci_185.class, null, null).choose(R.id.age_spinner, "5").type(R.id.sum_etxt, "100000").returns(185, 100000);
	}

	@Test
	public void ci159KomalJeevan() {
		mix(Ci_159.class, null, null).choose(R.id.age_spinner, "5").type(R.id.sum_etxt, "100000").returns(159, 100000);
	}

	@Test
	public void si813JeevanSugam() {
		mix(Si_813.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(813, 100000);
	}

	@Test
	public void en807JeevanAnkur() {
		// Besides the child's age, this plan needs a second age on pro_age_spinner, here 30.
		mix(En_807.class, null, null).choose(R.id.age_spinner, "5").choose(R.id.pro_age_spinner, "30").type(R.id.sum_etxt, "100000").returns(807, 100000);
	}

	@Test
	public void mb178JeevanTarang() {
		mix(Mb_178.class, null, null).choose(R.id.age_spinner, "30").type(R.id.sum_etxt, "100000").returns(178, 100000);
	}
}
