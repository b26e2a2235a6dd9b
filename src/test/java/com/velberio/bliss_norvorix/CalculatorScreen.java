package com.velberio.bliss_norvorix;

import static com.velberio.bliss_norvorix.AppTestCase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norvorix.BIMData;
import norvorix.IdeaMixModel;
import norvorix.PreviewModel;

/**
 * Test helper: a premium calculator screen driven as its user drives it, opened with the intent
 * its plan list gives it (SpecificPlan / Withdrawal_planlist: PLAN_SPECIFIC; MainActivity's mix:
 * PLAN_ADDED, AGE, NAME under the "bundle" extra).
 */
public final class CalculatorScreen<T extends Activity> {

	public final T activity;

	private CalculatorScreen(T activity) {
		this.activity = activity;
	}

	/** Opens the calculator of a grid list (SpecificPlan, Withdrawal_planlist) by clicking the item whose label starts with planNo. */
	public static <T extends Activity> CalculatorScreen<T> fromList(Class<? extends Activity> list, String planNo, Class<T> type) {
		Activity screen = Robolectric.buildActivity(list).setup().get();
		GridView grid = screen.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (String.valueOf(grid.getAdapter().getItem(i)).startsWith(planNo)) {
				grid.performItemClick(null, i, i);
				Intent intent = shadowOf(screen).getNextStartedActivity();
				assertNotNull(planNo + " opened nothing", intent);
				assertEquals(type.getName(), intent.getComponent().getClassName());
				return open(type, intent);
			}
		}
		fail(planNo + " is not in " + list.getSimpleName());
		return null;
	}

	/** Opens the calculator with the intent MainActivity's mix gives it: PLAN_ADDED, and AGE/NAME when age is not null. */
	public static <T extends Activity> CalculatorScreen<T> mix(Class<T> type, Integer age, String name) {
		Bundle b = new Bundle();
		b.putBoolean("PLAN_ADDED", age != null);
		if (age != null) {
			b.putInt("AGE", age);
			b.putString("NAME", name);
		}
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("bundle", b));
	}

	/** Opens the calculator with the intent SpecificPlan and Withdrawal_planlist give it (PLAN_SPECIFIC true). */
	public static <T extends Activity> CalculatorScreen<T> specific(Class<T> type) {
		Bundle b = new Bundle();
		b.putBoolean("PLAN_ADDED", false);
		b.putBoolean("PLAN_SPECIFIC", true);
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("bundle", b));
	}

	private static <T extends Activity> CalculatorScreen<T> open(Class<T> type, Intent intent) {
		// The screens' background tasks run where the test can wait for them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CalculatorScreen<T> screen = new CalculatorScreen<>(Robolectric.buildActivity(type, intent).setup().get());
		idle();
		return screen;
	}

	/** Selects the spinner item with this text (fails if it is not offered) and lets the screen react. */
	public CalculatorScreen<T> choose(int spinnerId, String item) {
		AppTestCase.choose(activity.findViewById(spinnerId), item);
		return this;
	}

	/** Focuses the edit text, types into it and leaves it, so that its focus-loss check runs. */
	public CalculatorScreen<T> type(int editId, String text) {
		EditText field = activity.findViewById(editId);
		field.requestFocus();
		field.setText(text);
		field.clearFocus();
		idle();
		return this;
	}

	/** Picks, in the date picker that the date button opens, a birth date a month past this many years ago. */
	public static void pickBirthDate(Activity activity, int age) {
		activity.findViewById(R.id.datePic).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -age);
		born.add(Calendar.MONTH, -1);
		picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Clicks the view and lets the screen's work finish. */
	public CalculatorScreen<T> press(int id) {
		activity.findViewById(id).performClick();
		idle();
		return this;
	}

	/** Presses Preview and gives the intent that opened IdeaMixActivity (fails if nothing opened). */
	public Intent preview() {
		press(R.id.preview_btn);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no preview: " + toast(), next);
		assertEquals(IdeaMixActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Presses Back/Add (button1) and gives the BIMData the screen returned to the mix (fails if none). */
	public BIMData result() {
		press(R.id.button1);
		assertTrue("not returned: " + toast(), activity.isFinishing());
		return (BIMData) shadowOf(activity).getResultIntent().getBundleExtra("bundle").getSerializable("bim");
	}

	/** Presses Preview and checks that the presentation shows this plan and sum with a positive premium (basic + riders = total) and a yearly illustration; gives its plansDetails row. */
	public String[] presents(int plan, long sum) {
		Intent show = preview();
		String[] row = details(show);
		assertEquals(String.valueOf(plan), row[3]);
		assertEquals(String.valueOf(sum), row[6]);
		int basic = Integer.parseInt(row[7]);
		assertTrue("basic premium " + basic, basic > 0);
		assertEquals(basic + Integer.parseInt(row[8]), Integer.parseInt(row[9]));
		int term = Integer.parseInt(row[4].split("/")[0]);
		assertTrue(model(show).getLinkedMap().size() >= term);
		return row;
	}

	/** The plansDetails row of the first plan a preview intent shows (3 plan, 4 term/ppt, 5 mode, 6 sum, 7 basic, 8 rider, 9 total premium). */
	public static String[] details(Intent preview) {
		return (String[]) ((List<?>) preview.getSerializableExtra("plansDetails")).get(0);
	}

	/** The illustration a preview intent shows: its year rows, keyed by year. */
	public static IdeaMixModel model(Intent preview) {
		return (IdeaMixModel) preview.getBundleExtra("bun").getSerializable("model");
	}

	/** The preview's year rows, in order. */
	public static List<PreviewModel> rows(Intent preview) {
		return new ArrayList<>(model(preview).getLinkedMap().values());
	}

	/** The preview's mode-wise amounts (yearly first). */
	public static List<String> modes(Intent preview) {
		return preview.getBundleExtra("bundle").getStringArrayList("modePrem");
	}

	/** Presses Back/Add and checks that the BIMData returned to the mix has this plan and sum with a positive premium (total >= basic); gives it. */
	public BIMData returns(int plan, long sum) {
		BIMData bim = result();
		assertEquals(plan, bim.getPlan());
		assertEquals(sum, bim.getSumAssured());
		assertTrue("basic premium " + bim.getBasicPremium(), bim.getBasicPremium() > 0);
		assertTrue(bim.getTotalPremium() >= bim.getBasicPremium());
		return bim;
	}

	/** The selected item's text of a spinner. */
	public String selected(int spinnerId) {
		return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
	}

	/** The text of a text view or edit text. */
	public String text(int id) {
		return AppTestCase.text(activity, id);
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
