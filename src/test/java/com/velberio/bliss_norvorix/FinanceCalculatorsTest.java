/*
 * Drives each finance calculator the way a user reaches it. open sets the registration status,
 * builds FinanceMenu, clicks the item and builds the activity its intent names, keeping it in
 * screen. type and press then act on that screen, and result presses Calculate, builds the
 * Rna_result it starts and reads its one result text. Calls must follow that order, since every
 * helper works on whatever screen the last open left. The last test skips the screens and calls
 * Validator directly, with a Mediator whose setters supply the values each check compares against.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The finance calculators, each opened from FinanceMenu as the user opens it, up to Rna_result. */
public class FinanceCalculatorsTest extends AppTestCase {

	/**
	 * The calculator activity built by the latest open; every later helper looks its views up
	 * here, so a second open in one test replaces it.
	 */
	private Activity screen;

	@Test
	public void lateFeeRevivalChargesInterestOnEachPremiumDueSinceTheFup() {
		// Premium Due is the installment count times the premium, 2 × 1000 = 2000, and the payable
		// total adds the late fee: 2000 + 95 = 2095.
		open("Late Fee Revival", true);
		type(R.id.name_eTxt, "Ravi Kumar");
		type(R.id.plan_eTxt, "914");
		type(R.id.prem_amnt_eTxt, "1000");
		type(R.id.doc_eTxt, "01/01/2020");
		type(R.id.fup_eTxt, "01/01/2021");
		type(R.id.calc_date_eTxt, "01/01/2022");
		assertEquals("Installments Due : 2\nPremium Due : Rs. 2000\nLate Fee (Interest) : Rs. 95"
				+ "\nTotal Amount Payable : Rs. 2095", result());
	}

	@Test
	public void recurringDepositShowsTheMaturityValue() {
		open("Recuring Deposit", true);
		type(R.id.name_eTxt, "Ravi Kumar");
		type(R.id.open_bal_eTxt, "1000");
		type(R.id.instl_amnt_eTxt, "100");
		type(R.id.interest_rt_eTxt, "10");
		type(R.id.term_eTxt, "2");
		// The result screen shows only the maturity line; the name typed above does not appear in
		// it.
		assertEquals("Maturity Value : Rs. 1441", result());
	}

	@Test
	public void savingRequiredShowsTheMonthlySavingForTheGoal() {
		open("Saving Required", true);
		type(R.id.name_eTxt, "Ravi Kumar");
		type(R.id.goal_amnt_eTxt, "100000");
		type(R.id.saving_bal_eTxt, "0");
		type(R.id.mnthly_sav_eTxt, "1");
		type(R.id.int_rate_eTxt, "12");
		assertEquals("Monthly Saving Needed : Rs. 7885", result());
	}

	@Test
	public void yieldShowsTheRateOfReturnOfTheInvestments() {
		open("Yeild Calculation", true);
		type(R.id.name_eTxt, "Ravi Kumar");
		type(R.id.invst_prd_eTxt, "5");
		type(R.id.invst_amnt_eTxt, "10000");
		type(R.id.mat_yr_eTxt, "5");
		type(R.id.maturity_amnt_eTxt, "60000");
		assertEquals("Yield (IRR) % p.a. : 6.14", result());
	}

	@Test
	public void humanLifeValueDiscountsTheFamilysIncomeUntilRetirement() {
		// Registration is not needed here, so opening in Demo also shows this calculator is one of
		// the free ones.
		open("Human Life Value", false);
		fillEarner();
		type(R.id.inflation_eTxt, "5");
		type(R.id.int_rate_eTxt, "8");
		// The family's yearly income is what fillEarner's earner keeps after tax and own expenses:
		// 600000 − 50000 − 150000 = 400000.
		assertEquals("Yearly Income for the Family : Rs. 400000\nHuman Life Value : Rs. 7606625", result());
	}

	@Test
	public void wealthPotentialGrowsTheYearlySavingUntilRetirement() {
		open("Wealth Potential", false);
		fillEarner();
		type(R.id.family_exp_eTxt, "200000");
		type(R.id.int_rate_eTxt, "8");
		// The yearly saving also takes off the family expenses: 600000 − 50000 − 150000 − 200000 =
		// 200000.
		assertEquals("Yearly Saving : Rs. 200000\nWealth Potential at Retirement : Rs. 22656642", result());
	}

	@Test
	public void incomeTaxAppliesTheSlabsAndCess() {
		open("Income Tax Calc", true);
		type(R.id.income_eTxt, "1200000");
		type(R.id.deduction_eTxt, "150000");
		// Deductions come off before the slabs, 1200000 − 150000 = 1050000; the cess is 4% of the
		// tax, 127500 × 0.04 = 5100, and the total is 127500 + 5100 = 132600.
		assertEquals("Taxable Income : Rs. 1050000\nIncome Tax : Rs. 127500\nHealth & Education Cess (4%) : Rs. 5100"
				+ "\nTotal Tax Payable : Rs. 132600", result());
	}

	@Test
	public void medicalRequirementComesFromTheDatabase() {
		// Position 45 of page_spinner is chosen by index, so the expected text depends on the
		// spinner's item order as well as on the sum.
		open("Medical Requirment", true);
		((Spinner) screen.findViewById(R.id.page_spinner)).setSelection(45);
		type(R.id.sum_eTxt, "2500000");
		assertEquals("Medical Requirement : Medical Examination, FBS, Lipidogram", result());
	}

	@Test
	public void backDatingInterestChargesThePremiumsFromTheBackDate() {
		open("Back Dating Interest", true);
		type(R.id.prem_amnt_eTxt, "1000");
		((Spinner) screen.findViewById(R.id.mode_spinner)).setSelection(3);
		type(R.id.doc_eTxt, "01/01/2022");
		type(R.id.calc_date_eTxt, "01/04/2022");
		assertEquals("Installments Due : 4\nPremium Due : Rs. 4000\nBack Dating Interest : Rs. 47"
				+ "\nTotal Amount Payable : Rs. 4047", result());
	}

	@Test
	public void goalAchievementShowsWhenTheSavingsReachTheGoal() {
		open("Goal Achievement", false);
		type(R.id.goal_amnt_eTxt, "100000");
		type(R.id.saving_bal_eTxt, "0");
		type(R.id.mnthly_sav_eTxt, "10000");
		type(R.id.int_rate_eTxt, "12");
		assertEquals("Goal Achieved in : 0 Years 10 Months\nAt Age : 18", result());
	}

	@Test
	public void retirementNeedShowsTheCorpusAndTheYearlySaving() {
		open("Retirement Need", true);
		((Spinner) screen.findViewById(R.id.page_spinner)).setSelection(12);
		type(R.id.retire_age_eTxt, "60");
		type(R.id.pension_eTxt, "120000");
		type(R.id.pension_yr_eTxt, "20");
		type(R.id.inflation_eTxt, "6");
		type(R.id.int_rate_eTxt, "8");
		assertEquals("Yearly Pension at Retirement : Rs. 689219\nCorpus Needed at Retirement : Rs. 11608791"
				+ "\nYearly Saving Needed : Rs. 102476", result());
	}

	@Test
	public void inflationShowsTheFutureCost() {
		open("Inflation Calc", false);
		type(R.id.amount_eTxt, "100000");
		type(R.id.years_eTxt, "10");
		type(R.id.inflation_eTxt, "6");
		// The future cost compounds inflation yearly: 100000 × 1.06^10 ≈ 179085.
		assertEquals("Cost after 10 Years : Rs. 179085", result());
	}

	@Test
	public void fixedDepositCompoundsByTheChosenMode() {
		open("Fixed Deposit", true);
		type(R.id.open_bal_eTxt, "10000");
		type(R.id.interest_rt_eTxt, "10");
		type(R.id.term_eTxt, "2");
		// With the default compounding choice, 10000 at 10% for 2 years gives 10000 × 1.1² =
		// 12100.
		assertEquals("Maturity Value : Rs. 12100", result());
		((Spinner) screen.findViewById(R.id.comp_every_spinner)).setSelection(1);
		assertEquals("Maturity Value : Rs. 12155", result());
	}

	@Test
	public void demoOpensOnlyTheFreeCalculators() {
		status("Demo");
		Activity menu = Robolectric.buildActivity(FinanceMenu.class).setup().get();
		// In Demo the paid item starts nothing and shows the register dialog, while the same menu
		// still starts Hlv for a free item.
		assertNull(clickItem(menu, "Late Fee Revival"));
		assertEquals("Please Register Your App!", dialogMessage());
		assertEquals(Hlv.class.getName(), clickItem(menu, "Human Life Value").getComponent().getClassName());
	}

	@Test
	public void refusedInputShowsTheCheckAndNoResult() {
		open("Retirement Need", true);
		((Spinner) screen.findViewById(R.id.page_spinner)).setSelection(12);
		type(R.id.retire_age_eTxt, "75");
		press();
		assertEquals("Maximum Retirement Age is 70 years!", dialogMessage());
		// A refused check starts no Rna_result, so only the dialog carries the refusal.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The second open replaces screen with a fresh Saving Required screen; only goal and rate
		// are typed before the press.
		open("Saving Required", true);
		type(R.id.goal_amnt_eTxt, "500");
		type(R.id.int_rate_eTxt, "12");
		press();
		assertEquals("Please Enter Correct Values!", dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void validatorRefusals() {
		Mediator m = new Mediator();
		// The Validator gets a null first argument and reads its comparison values from m, so each
		// setter must come before the check that depends on it.
		Validator v = new Validator(null, m);
		assertEquals("Please Enter Your Name !", v.validateName("R"));
		// Goal amount bounds: 999 is refused, 1000 passes with an empty string, and 10000001 is
		// refused as too large.
		assertEquals("Goal Amount should be Greater than 1000 !", v.validateGoalAmnt(999));
		assertEquals("Goal Amount should be Less than 1,00,00,00,00 !", v.validateGoalAmnt(10000001));
		assertEquals("", v.validateGoalAmnt(1000));
		m.setGoalAmnt(5000);
		assertEquals("Saving Balance should not be Greater than Goal Amount !", v.validateSavingBal(5000));
		m.setAge(35);
		// With age 35 set just above, 65 goal years pass and 66 are refused.
		assertEquals("Goal Years should be between 0 to 65!", v.validateGoalYr(66));
		assertEquals("", v.validateGoalYr(65));
		m.setRetire_age(60);
		assertEquals("Maximum No. of Years Pension Needed is 40!", v.validatePensionYr(41));
		assertEquals("Minimum Annual Pension is 12000 !", v.validatePensionValue(11999));
		m.setRetire_age(34);
		// validateRage takes no argument and compares the stored retirement age 34 with the stored
		// age 35.
		assertEquals("Retirement Age cannot be less than Present Age!", v.validateRage());
		m.setInflationRate(6);
		assertEquals("Savings Interest Rate should be greater than Inflation Rate!", v.validateSavingIntrestRate(5));
		m.setInvest_amnt(10000);
		m.setInvest_period(5);
		assertEquals("Maturity year should be greater than Investment Year!", v.validateMaturityYr(4));
		assertEquals("Maturity Amount should be greater than 50000!", v.validateMaturityAmnt(50000));
		m.setAnnual_income(500000);
		m.setAnnual_tax(100000);
		assertEquals("Self Expenses should be less than or equal to Annual Income!", v.validateSelfExp(500001));
		assertEquals("Addition of Annual Tax & Self Expenses cannot be greater than Annual Income!", v.validateSelfExp(400000));
		assertEquals("Term Value can not be 0!", v.validateTermYr(0));
		assertEquals("Installment Amount should be greater than zero!", v.validateInstlAmnt(0));
		assertEquals("Please Enter Valid Amount!", v.validateFamilyExp(0));
		assertEquals("Monthly Saving can not be 0!", v.validateMonthlySaving(0));
		// The flags hold the outcome of the latest check of each field: goal amount last passed at
		// 1000 and goal years at 65, while saving balance and maturity amount were last refused.
		assertTrue(m.isGoalAmntValid() && m.isGoalYrValid());
		assertTrue(!m.isSavingBalValid() && !m.isMaturityAmntValid());
	}

	/** Age 30, retiring at 60, earning 6 lakh a year with 50,000 tax and 1.5 lakh own expenses. */
	private void fillEarner() {
		type(R.id.name_eTxt, "Ravi Kumar");
		((Spinner) screen.findViewById(R.id.page_spinner)).setSelection(12);
		type(R.id.retire_age_eTxt, "60");
		type(R.id.income_eTxt, "600000");
		type(R.id.tax_eTxt, "50000");
		type(R.id.self_exp_eTxt, "150000");
	}

	/** Opens the calculator of FinanceMenu's item, registered or in Demo (where only the free ones open). */
	private void open(String label, boolean needsRegistration) {
		// The status is set before FinanceMenu is built, so the menu opens under it; in Demo only
		// a free calculator yields an intent.
		status(needsRegistration ? "Register" : "Demo");
		Activity menu = Robolectric.buildActivity(FinanceMenu.class).setup().get();
		Intent intent = clickItem(menu, label);
		assertNotNull(label + " opened nothing", intent);
		// The calculator is built from the very intent the menu item produced, so the extras it
		// carries reach the screen.
		screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		idle();
	}

	/** Focuses the field and types into it; its focus-loss check runs when the next field takes over. */
	private void type(int id, String text) {
		EditText field = screen.findViewById(id);
		field.requestFocus();
		field.setText(text);
		idle();
	}

	private void press() {
		// Focusing the button first takes focus off the last typed field, so that field's
		// focus-loss check runs before the click calculates.
		screen.findViewById(R.id.button1).requestFocus();
		screen.findViewById(R.id.button1).performClick();
		idle();
	}

	/** Presses Calculate and gives the result line of the Rna_result it opens. */
	private String result() {
		press();
		// The Rna_result intent is the next activity the screen started; when a check refused the
		// input there is none.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The failure message includes the dialog text, which names the check that refused.
		assertNotNull("no result: " + dialogMessage(), intent);
		Activity result = Robolectric.buildActivity(Rna_result.class, intent).setup().get();
		// Only result_txtV is read; results with several lines join them with newline characters.
		return ((TextView) result.findViewById(R.id.result_txtV)).getText().toString();
	}
}
