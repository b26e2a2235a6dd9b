/*
 * Drives each BLISS packaged plan end to end in Robolectric. pick clicks BlissPlan's grid and
 * takes the intent it started for a result, and open builds that plan's screen from it. choose and
 * type fill the inputs, and add presses the screen's button, feeds its result intent back to
 * BlissPlan with receiveResult, and checks BlissPlan's plan list, table and total. present then
 * presses Preview and checks the presentation intent and model. registered must run before each
 * test: it makes the screens' AsyncTasks run inline and sets the Register status, because Demo
 * blocks the grid, as refusals shows.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velberio.bliss_norvorix.blissPlans.BlissPlan;
import com.velberio.bliss_norvorix.blissPlans.EducationPlanner;
import com.velberio.bliss_norvorix.blissPlans.Estate_creation;
import com.velberio.bliss_norvorix.blissPlans.GoldenMonetBack;
import com.velberio.bliss_norvorix.blissPlans.HappyFamily;
import com.velberio.bliss_norvorix.blissPlans.JeevanKuber;
import com.velberio.bliss_norvorix.blissPlans.Kanyadan;
import com.velberio.bliss_norvorix.blissPlans.NewBimaShree;
import com.velberio.bliss_norvorix.blissPlans.NewJeevanShiksha;
import com.velberio.bliss_norvorix.blissPlans.RetireRich1;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import norvorix.BIMData;
import norvorix.IdeaMixModel;
import norvorix.PreviewModel;
import util.CustomMath;

/**
 * The BLISS packaged plans: each one from BlissPlan's menu, through its screen's calculation, back
 * to BlissPlan's table and on to the presentation; then the screens' refusals.
 */
public class BlissPlansTest extends AppTestCase {

	@Before
	public void registered() {
		// The screens' calculations run where the test can wait for them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without the Register status, clicking a grid item opens nothing and shows the
		// registration dialog instead.
		status("Register");
	}

	@Test
	public void retireRichBuysOnePlanPerYearOfIncome() {
		BlissPlan home = home();
		Intent request = pick(home, "Retire Rich-I");
		// BlissPlan passes the plan number in the "bundle" extra, and the screen builds plan 914
		// policies from it.
		assertEquals(914, request.getBundleExtra("bundle").getInt("plan_no"));
		RetireRich1 screen = open(RetireRich1.class, request);
		choose(screen, R.id.pro_age_spinner, "30");
		// The from-age and to-age are not chosen; they are read from whatever the screen selects
		// after the proposer age 30 is picked.
		int from = Integer.parseInt(selected(screen, R.id.fromage_spinner));
		int to = Integer.parseInt(selected(screen, R.id.toage_spinner));
		type(screen, R.id.desireIncome_etxt, "300000");
		type(screen, R.id.inflationRate_etxt, "5");

		List<BIMData> plans = add(home, request, screen);
		// One plan for each year of income, both ends included; for example, from-age 60 and
		// to-age 64 give five plans.
		assertEquals(to - from + 1, plans.size());
		for (int yr = 0; yr < plans.size(); yr++) {
			BIMData p = plans.get(yr);
			assertEquals(914, p.getPlan());
			// Plan yr runs from age 30 to from-age plus yr, so it matures in the year its income
			// is due, with premiums paid over the whole term.
			assertEquals(from - 30 + yr, p.getTerm());
			assertEquals(p.getTerm(), p.getPpt());
			// The income grows by the 5% inflation each year; year 2 must cover 300000 × 1.05² =
			// 330750.
			assertCovers(Math.round(300000 * Math.pow(1.05, yr)), p);
		}
		present(home, plans);
	}

	@Test
	public void newBimaShreeSpendsTheBudgetOnTwoTerms() {
		BlissPlan home = home();
		Intent request = pick(home, "New Bima Shree");
		NewBimaShree screen = open(NewBimaShree.class, request);
		// 41 lies between the two age bands of the budget's split.
		choose(screen, R.id.age_spinner, "41");
		type(screen, R.id.annual_budget_etxt, "100000");

		// The 100000 budget at age 41 becomes two plan 914 policies, terms 16 and 25, in that
		// order.
		List<BIMData> plans = add(home, request, screen);
		assertEquals(2, plans.size());
		assertEquals(16, plans.get(0).getTerm());
		assertEquals(25, plans.get(1).getTerm());
		for (BIMData p : plans) {
			assertEquals(914, p.getPlan());
			// Each sum assured comes out as a multiple of 5000, and the accident benefit equals
			// it.
			assertEquals(0, p.getSumAssured() % 5000);
			assertEquals(p.getSumAssured(), p.getSumDAB());
		}
		present(home, plans);
	}

	@Test
	public void goldenMoneyBackTakesTheSumAndTerm() {
		BlissPlan home = home();
		Intent request = pick(home, "Golden Money Back");
		GoldenMonetBack screen = open(GoldenMonetBack.class, request);
		choose(screen, R.id.age_spinner, "30");
		choose(screen, R.id.term_spinner, "25");
		type(screen, R.id.annual_budget_etxt, "800000");

		List<BIMData> plans = add(home, request, screen);
		// Rows are plan, term, paying term and sum assured: the 800000 typed in the budget field
		// comes back as the sum assured of one plan 921.
		assertPlans(plans, new int[][] { { 921, 25, 20, 800000 } });
		present(home, plans);
	}

	@Test
	public void newJeevanShikshaMakesAMoneyBackAndThreeEndowments() {
		BlissPlan home = home();
		Intent request = pick(home, "New Jeevan Shiksha Plan");
		NewJeevanShiksha screen = open(NewJeevanShiksha.class, request);
		choose(screen, R.id.age_spinner, "35");
		type(screen, R.id.annual_budget_etxt, "40000");

		List<BIMData> plans = add(home, request, screen);
		// A 40000 budget at 35 makes a plan 920 money back of 1000000 plus three plan 914
		// endowments of 200000, for 17, 18 and 19 years.
		assertPlans(plans, new int[][] { { 920, 20, 15, 1000000 }, { 914, 17, 17, 200000 },
				{ 914, 18, 18, 200000 }, { 914, 19, 19, 200000 } });
		present(home, plans);
	}

	@Test
	public void kanyadanSavesForTheMarriageAge() {
		BlissPlan home = home();
		Intent request = pick(home, "Kanyadaan");
		Kanyadan screen = open(Kanyadan.class, request);
		choose(screen, R.id.age_spinner, "30");
		choose(screen, R.id.child_age_spinner, "5");
		choose(screen, R.id.child_marriage_age_spinner, "21");
		type(screen, R.id.annual_budget_etxt, "500000");
		((android.widget.CheckBox) screen.findViewById(R.id.cb_dab_rider)).setChecked(true);

		List<BIMData> plans = add(home, request, screen);
		assertEquals(1, plans.size());
		BIMData p = plans.get(0);
		assertEquals(933, p.getPlan());
		// The term is 21 − 5 = 16 years until the marriage age, with premiums paid for 3 years
		// fewer.
		assertEquals(16, p.getTerm());
		assertEquals(13, p.getPpt());
		assertTrue(p.getSumDAB() > 0);
		// The DAB rider box was ticked, so an accident sum is set but no term rider.
		assertEquals(0, p.getSumTR());
		// The presentation's Age column counts the proposer's years.
		int age = 30;
		// The presentation's yearly rows are checked in order, and the ages count up from the
		// proposer's 30.
		for (PreviewModel year : present(home, plans).getLinkedMap().values()) {
			assertEquals(age++, year.getAge());
		}
	}

	@Test
	public void educationPlannerMakesOnePlanPerYearOfStudy() {
		BlissPlan home = home();
		Intent request = pick(home, "Education Planner");
		EducationPlanner screen = open(EducationPlanner.class, request);
		choose(screen, R.id.age_spinner, "35");
		choose(screen, R.id.child_age_spinner, "5");
		choose(screen, R.id.child_marriage_age_spinner, "18");
		type(screen, R.id.duration_etxt, "4");
		type(screen, R.id.annual_budget_etxt, "100000");

		List<BIMData> plans = add(home, request, screen);
		assertEquals(4, plans.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(933, plans.get(i).getPlan());
			// Study starts at 18 for a child of 5, so year i's plan matures after 13 + i years and
			// its premiums stop 3 years earlier.
			assertEquals(13 + i, plans.get(i).getTerm());
			assertEquals(10 + i, plans.get(i).getPpt());
		}
		present(home, plans);
	}

	@Test
	public void educationPlannerRaisesEachYearsBudgetByInflation() {
		BlissPlan home = home();
		Intent request = pick(home, "Education Planner");
		EducationPlanner screen = open(EducationPlanner.class, request);
		choose(screen, R.id.child_age_spinner, "5");
		choose(screen, R.id.child_marriage_age_spinner, "18");
		type(screen, R.id.duration_etxt, "3");
		type(screen, R.id.annual_budget_etxt, "1000000");
		type(screen, R.id.inflationRate_etxt, "10");

		List<BIMData> plans = add(home, request, screen);
		assertEquals(3, plans.size());
		for (int i = 0; i < 3; i++) {
			// Year i's plan matures at the budget raised by i years of inflation (within the
			// rounding of the sum to 10000).
			BIMData p = plans.get(i);
			// Maturity is the sum assured plus bonus and FAB, both counted per 1000 of the sum:
			// sum/1000 × (term × bonus + FAB).
			double maturity = p.getSumAssured() + p.getSumAssured() / 1000.0 * (p.getTerm() * p.getBonus() + p.getFab());
			double cost = 1000000 * Math.pow(1.1, i);
			// A 2% tolerance; for i = 2 the cost is 1210000, so maturity may be off by 24200.
			assertEquals(cost, maturity, cost * 0.02);
		}
	}

	@Test
	public void educationPlannerPressedTwiceForOneYearAddsItOnce() {
		BlissPlan home = home();
		Intent request = pick(home, "Education Planner");
		EducationPlanner screen = open(EducationPlanner.class, request);
		choose(screen, R.id.child_age_spinner, "5");
		choose(screen, R.id.child_marriage_age_spinner, "18");
		type(screen, R.id.duration_etxt, "1");
		type(screen, R.id.annual_budget_etxt, "100000");
		// The button is pressed once here and again inside add, yet only one plan must reach
		// BlissPlan's list.
		screen.findViewById(R.id.button1).performClick();
		idle();

		List<BIMData> plans = add(home, request, screen);
		assertPlansNoSum(plans, new int[][] { { 933, 13, 10 } });
	}

	@Test
	public void educationPlannerSetsTheHolderAgeFromTheBirthDate() {
		// Built straight from an empty intent; BlissPlan's grid is not involved.
		EducationPlanner screen = Robolectric.buildActivity(EducationPlanner.class, new Intent()).setup().get();
		// The child's age rebuilds the marriage-age list (16 to 28), which holds no 30.
		choose(screen, R.id.child_age_spinner, "3");
		// Only the outcome is checked: after the birth date for 30 years is picked, the age
		// spinner must show 30.
		CalculatorScreen.pickBirthDate(screen, 30);
		assertEquals("30", selected(screen, R.id.age_spinner));
	}

	@Test
	public void theMixListOpensWhatTheGridOpensForTheSameName() {
		BlissPlan home = home();
		Spinner list = home.findViewById(R.id.plans_list_spinner);
		// The mix spinner's entries are the numbers 1 to count, and position choice − 1 holds that
		// plan's name view.
		for (int choice = 1; choice <= list.getCount(); choice++) {
			TextView name = list.getAdapter().getView(choice - 1, null, list).findViewById(R.id.planname);
			Intent mixed = mix(home, choice);
			// selected_plan is read right after the mix press, because the grid pick that follows
			// sets it again.
			Object mixedPlan = ReflectionHelpers.getStaticField(BlissPlan.class, "selected_plan");
			Intent picked = pick(home, name.getText().toString());
			assertEquals(picked.getComponent(), mixed.getComponent());
			// Bundles are compared through their string forms, since Bundle does not override
			// equals.
			assertEquals(String.valueOf(picked.getBundleExtra("bundle")), String.valueOf(mixed.getBundleExtra("bundle")));
			assertEquals(ReflectionHelpers.getStaticField(BlissPlan.class, "selected_plan"), mixedPlan);
		}
	}

	@Test
	public void oldAndJoyFromTheGrid() {
		BlissPlan home = home();
		Intent request = pick(home, "Old & Joy");
		Old_Joy screen = open(Old_Joy.class, request);
		choose(screen, R.id.pro_age_spinner, "45");
		int from = Integer.parseInt(selected(screen, R.id.fromage_spinner));
		type(screen, R.id.desireIncome_etxt, "400000");

		List<BIMData> plans = add(home, request, screen);
		assertTrue(plans.size() > 1);
		// The first plan runs from the proposer's 45 to the from-age the screen chose.
		assertEquals(from - 45, plans.get(0).getTerm());
		for (BIMData p : plans) {
			assertEquals(914, p.getPlan());
			// No inflation rate is typed, so every plan covers the same flat 400000.
			assertCovers(400000, p);
		}
		present(home, plans);
	}

	@Test
	public void happyFamilyCoversEachMemberFromAQuarterOfTheBudget() {
		BlissPlan home = home();
		Intent request = pick(home, "Happy Family");
		HappyFamily screen = open(HappyFamily.class, request);
		choose(screen, R.id.proposer_age_spinner, "35");
		choose(screen, R.id.spouse_age_spinner, "30");
		choose(screen, R.id.firstChild_age_spinner, "5");
		choose(screen, R.id.secondChild_age_spinner, "3");
		// The term is read back from the field the screen filled after the ages were chosen.
		int term = Integer.parseInt(((EditText) screen.findViewById(R.id.term_et)).getText().toString());
		type(screen, R.id.annual_budget_etxt, "100000");

		List<BIMData> plans = add(home, request, screen);
		// Proposer and spouse get plan 933 with premiums paid 3 years short of the term; the
		// children of 5 and 3 get plan 932 for 20 and 22 years.
		assertPlansNoSum(plans, new int[][] { { 933, term, term - 3 }, { 933, term, term - 3 },
				{ 932, 20, 20 }, { 932, 22, 22 } });
		assertEquals(35, plans.get(0).getAge());
		assertEquals(30, plans.get(1).getAge());
		// The first child's plan carries no accident benefit.
		assertEquals(0, plans.get(2).getSumDAB());
		present(home, plans);
	}

	@Test
	public void estateCreationIsOneCroreOverTwentyOneYears() {
		BlissPlan home = home();
		Intent request = pick(home, "Estate Creation Plan");
		Estate_creation screen = open(Estate_creation.class, request);
		choose(screen, R.id.age_spinner, "40");

		List<BIMData> plans = add(home, request, screen);
		// At 40 the plan is a fixed 915 of 10000000 sum assured over 21 years, with a 5000000
		// accident benefit (half the sum).
		assertPlans(plans, new int[][] { { 915, 21, 21, 10000000 } });
		assertEquals(5000000, plans.get(0).getSumDAB());
		present(home, plans);
	}

	@Test
	public void jeevanKuberIsAFixedPlan() {
		BlissPlan home = home();
		Intent request = pick(home, "Jeevan Kuber");
		JeevanKuber screen = open(JeevanKuber.class, request);
		choose(screen, R.id.age_spinner, "40");

		List<BIMData> plans = add(home, request, screen);
		// Only the age is chosen; the screen always gives plan 936, term 25, paying term 16 and
		// 8350000 assured.
		assertPlans(plans, new int[][] { { 936, 25, 16, 8350000 } });
		assertEquals(8350000, plans.get(0).getSumDAB());
		present(home, plans);
	}

	@Test
	public void refusals() {
		// Demo: no plan opens.
		status("Demo");
		BlissPlan home = home();
		GridView grid = home.findViewById(R.id.gridView1);
		// Any grid item will do, because in Demo status no screen starts and only the dialog
		// appears.
		grid.performItemClick(null, 0, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertDialog("Please Register Your Application For Full Features!");

		Intent none = new Intent();
		// The screen gets an empty intent and an empty budget, so the press is refused.
		NewBimaShree bima = Robolectric.buildActivity(NewBimaShree.class, none).setup().get();
		refused(bima, "Please Enter Valid Annual Premium!");

		GoldenMonetBack gold = Robolectric.buildActivity(GoldenMonetBack.class, none).setup().get();
		// Age 46 is one above the maximum, and the 25-year term is valid.
		choose(gold, R.id.age_spinner, "46");
		choose(gold, R.id.term_spinner, "25");
		type(gold, R.id.annual_budget_etxt, "800000");
		refused(gold, "Maximum age for this plan is 45 years !");
		choose(gold, R.id.term_spinner, "20");
		type(gold, R.id.annual_budget_etxt, "400000");
		// With the age still 46, the 400000 at a 20-year term is now refused for its sum instead,
		// so the sum check's message wins here.
		refused(gold, "Minimum Sum Assured for this plan is 500000 !");

		NewJeevanShiksha shiksha = Robolectric.buildActivity(NewJeevanShiksha.class, none).setup().get();
		type(shiksha, R.id.annual_budget_etxt, "19999");
		// 19999 is one below the 20000 minimum, and 149999 below is one below 150000.
		refused(shiksha, "Minimum shiksha budget is 20000 for this plan!");

		Kanyadan kanya = Robolectric.buildActivity(Kanyadan.class, none).setup().get();
		type(kanya, R.id.annual_budget_etxt, "149999");
		refused(kanya, "Minimum marriage cost is 150000 for this plan!");

		EducationPlanner edu = Robolectric.buildActivity(EducationPlanner.class, none).setup().get();
		choose(edu, R.id.child_age_spinner, "10");
		choose(edu, R.id.child_marriage_age_spinner, "30");
		type(edu, R.id.duration_etxt, "7");
		type(edu, R.id.annual_budget_etxt, "100000");
		refused(edu, "Max duration of child's college education for selected age is 6");
		// The refusal also clears the duration field, so a second press cannot reuse the 7.
		assertEquals("", ((EditText) edu.findViewById(R.id.duration_etxt)).getText().toString());

		HappyFamily family = Robolectric.buildActivity(HappyFamily.class, none).setup().get();
		type(family, R.id.annual_budget_etxt, "10000");
		refused(family, "Minimum annual budget is 20000 for this plan!");

		Bundle b = new Bundle();
		b.putInt("plan_no", 914);
		Intent retire = new Intent().putExtra("bundle", b);
		// RetireRich1 needs a plan number in its bundle; pressed with nothing entered, it refuses.
		RetireRich1 rich = Robolectric.buildActivity(RetireRich1.class, retire).setup().get();
		refused(rich, "Please Enter Correct Details !");
		// An income below the least plan's maturity is raised to it when the field is left.
		EditText income = rich.findViewById(R.id.desireIncome_etxt);
		// Moving focus from the income field to the inflation field runs the screen's focus-lost
		// check, and idle lets its posted work finish.
		income.requestFocus();
		income.setText("1000");
		rich.findViewById(R.id.inflationRate_etxt).requestFocus();
		idle();
		// The field now holds the raised minimum, which must also appear in the dialog's text.
		long least = Long.parseLong(income.getText().toString());
		assertTrue(least > 1000);
		assertDialog("Minimum Desired income should be" + least + " !");
		// The last from-age leaves no to-age to choose.
		Spinner from = rich.findViewById(R.id.fromage_spinner);
		// Picks the last from-age in the list, after which no to-age remains.
		choose(rich, R.id.fromage_spinner, String.valueOf(from.getAdapter().getItem(from.getAdapter().getCount() - 1)));
		refused(rich, "Please Enter Correct Details !");
	}

	// ---- the flow

	private static BlissPlan home() {
		// setup takes the screen through create, start and resume, so its grid and table exist.
		return Robolectric.buildActivity(BlissPlan.class).setup().get();
	}

	/** Clicks the grid's item with this label and gives the intent BlissPlan started. */
	private static Intent pick(BlissPlan home, String label) {
		GridView grid = home.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
				// BlissPlan starts plan screens for a result, and add reuses this intent in
				// receiveResult to match it.
				return shadowOf(home).getNextStartedActivityForResult().intent;
			}
		}
		// fail throws, so the return below only satisfies the compiler.
		fail(label + " is not in the grid");
		return null;
	}

	/** Picks a choice of the mix list and presses its button. */
	private static Intent mix(BlissPlan home, int choice) {
		// The mix list's items read as the numbers 1, 2 and so on, so the choice is matched by its
		// string.
		choose(home, R.id.plans_list_spinner, String.valueOf(choice));
		home.findViewById(R.id.button1).performClick();
		return shadowOf(home).getNextStartedActivityForResult().intent;
	}

	private static <T extends Activity> T open(Class<T> type, Intent request) {
		// The grid must have opened the expected screen class before it is built from the same
		// intent.
		assertEquals(type.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/**
	 * Presses the screen's button, lets it calculate, hands its result to BlissPlan and gives the
	 * plans BlissPlan then lists.
	 */
	private static List<BIMData> add(BlissPlan home, Intent request, Activity screen) {
		screen.findViewById(R.id.button1).performClick();
		// The calculation runs inline, and idle delivers its posted result, after which the screen
		// must be finishing.
		idle();
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		BIMData returned = (BIMData) result.getBundleExtra("bundle").getSerializable("bim");
		// Hands the screen's result code and intent to BlissPlan as if the started screen had
		// returned; idle then lets the table rebuild.
		shadowOf(home).receiveResult(request, shadowOf(screen).getResultCode(), result);
		idle();

		ArrayList<BIMData> plans = home.getPremiumData();
		// The screen's returned plan must be the newest entry in BlissPlan's list.
		assertEquals(returned.getPlan(), plans.get(plans.size() - 1).getPlan());
		TableLayout table = home.findViewById(R.id.table);
		// The table has one header row plus one row for each plan.
		assertEquals(plans.size() + 1, table.getChildCount());
		int total = 0;
		for (BIMData p : plans) {
			assertTrue(p.getBasicPremium() > 0);
			assertTrue(p.getTotalPremium() >= p.getBasicPremium());
			total += p.getTotalPremium();
		}
		// The total-premium field shows the sum of every plan's total premium as a plain integer.
		assertEquals(String.valueOf(total), text(home, R.id.tpp_etxt));
		return plans;
	}

	/** Presses Preview: the presentation opens with a yearly illustration of every plan listed. */
	private static IdeaMixModel present(BlissPlan home, List<BIMData> plans) {
		home.findViewById(R.id.preview_button).performClick();
		idle();
		Intent show = shadowOf(home).getNextStartedActivity();
		assertNotNull("the presentation did not open", show);
		assertEquals(IdeaMixActivity.class.getName(), show.getComponent().getClassName());
		// The presentation gets one detail entry for each listed plan.
		List<?> details = (List<?>) show.getSerializableExtra("plansDetails");
		assertEquals(plans.size(), details.size());
		assertEquals("false", show.getBundleExtra("bundle").getString("agntCpy"));
		// The presentation's model is rebuilt from the started intent, and its age must be the
		// first plan's age.
		IdeaMixModel model = CalculatorScreen.model(show);
		assertEquals(plans.get(0).getAge(), model.getAge());
		assertFalse(model.getLinkedMap().isEmpty());
		PreviewModel first = model.getLinkedMap().values().iterator().next();
		assertTrue(first.getNormalAnnualPremium() > 0);
		// BlissPlan's tax fields: 30% of the premium (the first year's, after a last plan 815/915),
		// at most 45000.
		int last = plans.get(plans.size() - 1).getPlan();
		// The taxed premium is the first year's when the last plan is 915, and the normal annual
		// premium otherwise.
		int premium = last == 915 ? first.getPremium() : first.getNormalAnnualPremium();
		// Tax saved is 30% rounded, capped at 45000: a 100000 premium saves 30000, and a 200000
		// premium gives 60000, capped to 45000.
		assertEquals(Math.min((int) CustomMath.round(premium * 30 / 100.0, 0), 45000), first.getTaxSaved());
		return model;
	}

	// ---- checks

	/** Sum assured, bonus and FAB of the plan give a maturity that covers the income. */
	private static void assertCovers(long income, BIMData p) {
		double maturity = p.getSumAssured() + p.getSumAssured() / 1000.0 * (p.getTerm() * p.getBonus() + p.getFab());
		// The failure message shows the term and both amounts, so a failing year can be found.
		assertTrue(p.getTerm() + ": " + maturity + " < " + income, maturity >= income);
	}

	/** Each row: plan, term, paying term, sum assured. */
	private static void assertPlans(List<BIMData> plans, int[][] rows) {
		// The first three columns are checked first, then the sum assured in column four.
		assertPlansNoSum(plans, rows);
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][3], plans.get(i).getSumAssured());
		}
	}

	private static void assertPlansNoSum(List<BIMData> plans, int[][] rows) {
		// The counts must match exactly, so extra or missing plans fail even when every row
		// matches.
		assertEquals(rows.length, plans.size());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], plans.get(i).getPlan());
			assertEquals(rows[i][1], plans.get(i).getTerm());
			assertEquals(rows[i][2], plans.get(i).getPpt());
		}
	}

	private static void refused(Activity screen, String message) {
		// Clearing earlier toasts makes sure the message checked comes from this press.
		ShadowToast.reset();
		screen.findViewById(R.id.button1).performClick();
		idle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// A refused press must leave the screen open, with no result.
		assertFalse(screen.isFinishing());
	}

	private static void assertDialog(String message) {
		assertEquals(message, dialogMessage());
	}

	// ---- input

	private static void choose(Activity a, int id, String value) {
		// Uses the base class's choose, which fails on a missing item and idles after selecting.
		choose((Spinner) a.findViewById(id), value);
	}

	private static String selected(Activity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
	}

	private static void type(Activity a, int id, String value) {
		EditText field = a.findViewById(id);
		// Taking focus first means that moving focus away later, as in refusals, runs the screen's
		// focus-lost check for this field.
		field.requestFocus();
		field.setText(value);
	}
}
