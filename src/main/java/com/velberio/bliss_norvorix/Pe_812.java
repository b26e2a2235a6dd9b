/*
 * Drives an Android form for plan 812: the user picks age, mode, term and premium-paying term from
 * spinners and types a sum assured plus DAB, TR and CIR sums, and on Back the values and premiums
 * are packed into a BIMData result. One PlanModel is built in onCreate and shared by the default
 * values, the PlanValidator and the PremiumCalculator, so every setter call here changes what the
 * others read. Spinner selections write to the model and rebuild dependent lists: an age selection
 * refills the term list, and a term selection refills the PPT list and resets bonus and FAB. Text
 * fields are validated when they lose focus. A TextWatcher clears the matching validated flag on
 * each edit, so an earlier pass is not reused after the text changes.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;

@SuppressWarnings("deprecation")
public class Pe_812 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,View.OnTouchListener, View.OnClickListener,TextView.OnEditorActionListener
{

	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR,
			txtComm_amnt, txtBonus, txtFab;
	private Spinner spinnerAge, spinnerMode, spinnerPreCount, spinnerAPYear,
			spinnerAnn_mode, spinnerAnn_Option, spinnerTerm, spinnerPWB,
			spinnerPPT;
	private CheckBox chkContinuation;
	private Button btnBack;
	TextView plan_tv;
	/**
	 * Last sum field that gained focus; goBack clears its focus so the pending onFocusChange
	 * validation runs before the validated flags are read.
	 */
	private View focusedView;
	private DefaultValues defVal_14;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;
	private PlanModel planModel;
	/**
	 * Extra from the starting intent; enableDisabeAge reads PLAN_ADDED, AGE and NAME from it.
	 */
	private Bundle bundle;
	private String[] arrAge;
	private int plan;
	/**
	 * oldSumAssured holds the last accepted sum, with -1 meaning none yet; sumAssured is a parse
	 * cache where Long.MIN_VALUE means the text must be parsed again.
	 */
	private long oldSumAssured = -1, sumAssured;
	/**
	 * Fraction of a year per instalment, paired with modeFactor (instalments per year); both are
	 * set together by setModeYears.
	 */
	private double years;
	private int oldTerm = -1, term = 0, modeFactor;
	/**
	 * -1 means no rider sum has been accepted yet, so the first valid entry is always recorded.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	/**
	 * Starts empty so the first mode selection counts as a change.
	 */
	private String oldMode = "", mode;
	protected boolean isSumInitlized;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_pension);
		// Forces the first getSumAssured call to parse the field instead of using a cached value.
		sumAssured = Long.MIN_VALUE;
		// Yearly defaults, kept until setModeYears runs on a mode change.
		years = 1;
		modeFactor = 1;
		// The caller must supply a bundle extra named bundle; enableDisabeAge reads from it
		// directly.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("812 (Jeevan Nidhi)"); // plan name
		plan = 812;

		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		// The model is created first because the default values, validator and calculator below
		// all receive it and share its state.
		planModel = new PlanModel("RATES_812", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);
		defVal_14 = new ValuesPlan_14(
				getApplicationContext(), dbPath, planModel);

		validator = new PlanValidator(getApplicationContext(), planModel,
				defVal_14);
		premiumCalculator = new PremiumCalculator(
				getApplicationContext(), defVal_14, planModel, validator);
		// Order matters: arrAge must exist before initFields binds it to the age adapter, views
		// must be found before listeners attach, and enableDisabeAge needs the age adapter to find
		// the stored age's position.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	/**
	 * Fills arrAge with every age from the plan minimum to maximum as text; for a minimum of 18
	 * and maximum of 50 it holds 33 entries, "18" through "50".
	 */
	private void initArrays()
	{
		int minAge = defVal_14.getAgeMin(), maxAge = defVal_14.getAgeMax();
		arrAge = new String[maxAge - minAge + 1];
		int i = 0;
		while (minAge <= maxAge)
		{
			arrAge[i++] = String.valueOf(minAge++);
		}
	}

	/**
	 * Finds the views and sets the age and mode adapters; the term and PPT spinners are filled
	 * later by initTermSpinner and initPPTSpinner.
	 */
	private void initFields()
	{
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerAnn_Option = (Spinner) findViewById(R.id.annuity_option_spin);
		spinnerAnn_mode = (Spinner) findViewById(R.id.annuity_mode_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		ArrayAdapter<String> arrAgeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		arrAgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> arrModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		arrModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(arrAgeAdapter);
		spinnerMode.setAdapter(arrModeAdapter);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);

		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show 0 until a term selection fills them through setBonusValue and
		// setFABValue.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		txtComm_amnt = (EditText) findViewById(R.id.com_etxt);
		txtComm_amnt.setText("33.3");
		// The checkbox cannot take focus, so tapping it leaves focus on the sum field being
		// edited.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnBack = (Button) findViewById(R.id.button1);

	}

	

	/**
	 * All spinners route to onItemSelected and the four sum fields to onFocusChange, where the
	 * view id picks the branch; each text field gets its own watcher holding its view.
	 */
	private void addListeners()
	{
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);
		spinnerAPYear.setOnItemSelectedListener(this);
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerAnn_mode.setOnItemSelectedListener(this);
		spinnerAnn_Option.setOnItemSelectedListener(this);
		
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);

	}

	/**
	 * Builds the result only when all four validated flags are true and the sum assured is
	 * non-zero. If a flag is false it returns silently and the form stays open; a zero sum shows a
	 * toast.
	 */
	private void goBack()
	{
		// clearing focus triggers validation of the field being edited
		if (focusedView != null)
		{
			focusedView.clearFocus();
		}
		// Stores the current PPT selection in the model before the check and before premiums are
		// read.
		planModel.setPpt(getPpt());
		Intent i = new Intent();
		Bundle b = new Bundle();
		BIMData bim = new BIMData();
		if (planModel.isSAValidated() && planModel.isDABValidated()
				&& planModel.isTRValidated() && planModel.isCIRValidated())
		{
			// Rider sums are written to the model from the current field text; initBundle later
			// reads DAB and TR back from the model.
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());
			if (getSumAssured() != 0)
			{
				// A CIR sum below the plan's CIR minimum resets the calculator before its premiums
				// are copied into the result.
				if (getCIRSum() < defVal_14.getCIRMin())
				{
					premiumCalculator.resetPremiumCalculator();
				}
				initBundle(bim);
				b.putSerializable("bim", bim);
				i.putExtra("bundle", b);
				// The result is returned under RESULT_CANCELED, so the caller receives the bim
				// extra with that code.
				setResult(RESULT_CANCELED, i);
				finish();
			}
			else
				Toast.makeText(getApplicationContext(),
						"Sum Assured Value Should Not be Zero.",
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies form values and calculator premiums into bim. The rider premium is the rider total
	 * plus the RWB premium, rounded to whole units: 1234.4 + 100.2 = 1334.6 gives 1335. The sum
	 * assured and rider sums are narrowed to int, so a value above Integer.MAX_VALUE would wrap.
	 */
	private void initBundle(BIMData bim)
	{
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		bim.setAnnuity_mode(getAnnuityMode());
		bim.setAnnuity_option(getAnnuityOption());
		bim.setCommutation_amnt(getComm_amnt());
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		bim.setRiderPremium((int) Math.round(premiumCalculator
				.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// Tax is set through the class rather than this instance, using the fixed 10 from getTax.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		(bim).setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
	}

	/**
	 * Called from a term selection after the term is stored in the model; it asks the default
	 * values to rebuild the PPT list and swaps the spinner adapter.
	 */
	private void initPPTSpinner()
	{
		defVal_14.setPpt();
		String[] arrPTB = defVal_14.getPpt();
		ArrayAdapter<String> arrPPTbAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,arrPTB);
		arrPPTbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(arrPPTbAdapter);

	}

	/**
	 * Called on age and mode changes. The mode is stored in the model before setTerms runs. The
	 * new adapter normally makes spinnerTerm report a selection, which rebuilds PPT, bonus and
	 * FAB.
	 */
	private void initTermSpinner()
	{
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] terms = defVal_14.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);

	}

	/**
	 * Maps the mode label, ignoring case, to instalment length and count. Half Yearly gives 0.5
	 * years and factor 2, Quarterly 0.25 and 4, and the three monthly-type labels 1/12 and 12. Any
	 * other label, such as Single, keeps the previous pair, and that pair is then stored in the
	 * model.
	 */
	private void setModeYears()
	{
		String selString = (spinnerMode.getSelectedItem()).toString();
		if (selString.equalsIgnoreCase("Yearly"))
		{
			years = 1.0;
			modeFactor = 1;
		}
		else if (selString.equalsIgnoreCase("Half Yearly"))
		{
			years = 0.5;
			modeFactor = 2;
		}
		else if (selString.equalsIgnoreCase("Quarterly"))
		{
			years = 0.25;
			modeFactor = 4;
		}
		else if (selString.equalsIgnoreCase("Monthly"))
		{
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if (selString.equalsIgnoreCase("Monthly ECS"))
		{
			years = 0.08333333333333333;
			modeFactor = 12;
		}
		else if (selString.equalsIgnoreCase("SSS"))
		{
			years = 0.08333333333333333;
			modeFactor = 12;
		}

		planModel.setModeYears(years);
	}

	/**
	 * When the caller marks the plan as added, age and name are restored from the bundle and both
	 * controls are locked; otherwise they stay editable. A failure while restoring is printed and
	 * ignored, and the locking still happens.
	 */
	@SuppressWarnings("unchecked")
	private void enableDisabeAge(Bundle b)
	{
		boolean planAddedbyUser = b.getBoolean("PLAN_ADDED");
		if (planAddedbyUser)
		{
			try
			{
				int age = b.getInt("AGE");
				int pos = ((ArrayAdapter<String>) spinnerAge.getAdapter())
						.getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(b.getString("NAME"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!planAddedbyUser);
		txtName.setEnabled(!planAddedbyUser);
		txtName.setFocusable(!planAddedbyUser);
		txtName.setFocusableInTouchMode(!planAddedbyUser);
	}

	/**
	 * Disabling also removes focusability, so the field cannot be reached by keyboard or touch;
	 * the DAB and TR helpers below follow the same pattern.
	 */
	private void enableDisableCIR(boolean isEnable)
	{
		txtSumCIR.setEnabled(isEnable);
		txtSumCIR.setFocusable(isEnable);
		txtSumCIR.setFocusableInTouchMode(isEnable);
		
	}

	private void enableDisableTR(boolean isEnable)
	{
		txtSumTR.setEnabled(isEnable);
		txtSumTR.setFocusable(isEnable);
		txtSumTR.setFocusableInTouchMode(isEnable);
		
	}

	private void enableDisableDAB(boolean isEnable)
	{
		txtSumDAB.setEnabled(isEnable);
		txtSumDAB.setFocusable(isEnable);
		txtSumDAB.setFocusableInTouchMode(isEnable);
		
	}

	/**
	 * Advance premium controls apply only to the exact upper-case labels YEARLY and HALF YEARLY.
	 * For these, the advance count in the model is reset to 0; for other modes the controls are
	 * disabled and the model is left unchanged.
	 */
	private void enableDisableAdvPre()
	{
		String mode = getMode();
		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY"))
		{
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			planModel.setAdvPreCount(0);
		}
		else
		{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);
		}
	}

	public String getDate()
	{
		// Calendar months are zero-based, so 1 is added; the parts are not zero-padded.
		Calendar gCal = GregorianCalendar.getInstance();
		return (gCal.get(Calendar.DAY_OF_MONTH) + "/"
				+ (gCal.get(Calendar.MONTH) + 1) + "/" + gCal
				.get(Calendar.YEAR));
	}

	/**
	 * Runs when the sum assured field loses focus. It validates only when the sum differs from the
	 * last accepted one and the term spinner has a selection. An unchanged sum just restores the
	 * SA flag that the text watcher cleared.
	 */
	private void validateSumAssured()
	{
		long sum = getSumAssured();
		if (oldSumAssured != sum && spinnerTerm.getSelectedItem() != null)
		{
			validator.validateSumAssured(sum);
			if (!planModel.isSAValidated())
			{
				// Focus is requested through post, so it runs after the current focus change has
				// finished.
				txtSumAssured.post(new Runnable() {

					@Override
					public void run()
					{
						txtSumAssured.requestFocus();
					}
				});
			}
			else
			{
				// A sum below the TR minimum disables TR here, but for modes other than single the
				// branch below sets TR again from the model's enable flag.
				if (getSumAssured() < defVal_14.getTRMin())
				{
					enableDisableTR(false);
				}
				// Compared ignoring case, unlike the exact match in enableDisableAdvPre.
				if (getMode().equalsIgnoreCase("single"))
				{
					enableDisableDAB(false);
					setDABValue("0");
					enableDisableTR(false);
					setTRValue("0");
					enableDisableCIR(false);
					setCIRValue("0");
					
					// Single mode drops all riders and uses its own minimum; a sum below it is
					// refused and the field is refocused.
					if (sum < 150000)
					{
						planModel.setSAValidated(false);
						Toast.makeText(getApplicationContext(),"Minimum Sum Assured is Rs.150000.",
								Toast.LENGTH_SHORT).show();
						txtSumAssured.post(new Runnable() {
							@Override
							public void run()
							{
								txtSumAssured.requestFocus();
							}
						});
						return;
					}
				}
				else
				{
					enableDisableDAB(planModel.isEnableDAB());
					enableDisableTR(planModel.isEnableTR());
					enableDisableCIR(planModel.isEnableCIR());
				}

				// After acceptance, all three rider flags are set true, the FAB column and value
				// are refreshed for the new sum, and oldSumAssured records it so leaving the field
				// again unchanged skips validation.
				planModel.setFABColumn(sum);
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = sum;
			}
		}
		else
		{
			if (oldSumAssured == sum)
			{
				planModel.setSAValidated(true);
			}
		}
	}

	/**
	 * Recomputes the bonus and shows it; it runs on each term selection.
	 */
	private void setBonusValue()
	{
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue()
	{
		defVal_14.resetFab();
		int fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * The validator updates the model's enable flags for the age, and each rider field is enabled
	 * or disabled from them. Each validated flag is read before the toggle and written back after
	 * it.
	 */
	private void validateAge()
	{
		validator.validateAge(getAge());
		enableDisableDAB(planModel.isEnableDAB());
		boolean planVal = planModel.isDABValidated();
		planModel.setDABValidated(planVal);

		planVal = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(planVal);

		planVal = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(planVal);

	}

	/**
	 * A rejected CIR sum sends focus back to the field; an accepted one is stored in oldSumCIR. In
	 * every case, a sum of 0 (empty or non-numeric text too) sets the PWB spinner back to its
	 * first entry, because onItemSelected allows YES only with a non-zero CIR sum.
	 */
	private void validateCIR()
	{
		long sum = getCIRSum();
		validator.validateCIR(sum);
		if (!planModel.isCIRValidated())
			txtSumCIR.post(new Runnable() {

				@Override
				public void run()
				{
					txtSumCIR.requestFocus();
				}
			});
		else
		{

			if (oldSumCIR != sum && planModel.isCIRValidated())
			{
				oldSumCIR = sum;
			}
		}
		if (sum == 0)
		{
			spinnerPWB.setSelection(0);
		}
	}

	/**
	 * Same pattern as validateCIR, without the PWB reset; validateTR below follows it too.
	 */
	private void validateDAB()
	{
		long sum = getDABSum();
		validator.validateDAB(sum);
		if (!planModel.isDABValidated())
			txtSumDAB.post(new Runnable() {
				@Override
				public void run()
				{
					txtSumDAB.requestFocus();
				}
			});
		else
		{
			if (oldSumDab != sum && planModel.isDABValidated())
			{
				oldSumDab = sum;

			}
		}
	}

	private void validateTR()
	{
		long sum = getTRSum();
		validator.validateTR(sum);
		if (!planModel.isTRValidated())
		{
			txtSumTR.post(new Runnable() {

				@Override
				public void run()
				{
					txtSumTR.requestFocus();
				}
			});
		}
		else
		{
			if (oldSumTR != sum && planModel.isTRValidated())
			{
				oldSumTR = sum;
			}
		}
	}

	public int getPlan()
	{
		return plan;
	}

	/**
	 * Returns the label as shown; callers compare it both with and without case.
	 */
	public String getMode()
	{
		return (spinnerMode.getSelectedItem()).toString();
	}

	/**
	 * Throws if no age is selected; the age adapter holds only numeric labels.
	 */
	public int getAge()
	{
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	public String getAnnuityMode()
	{
		return (spinnerAnn_mode.getSelectedItem()).toString();
	}

	public String getAnnuityOption()
	{
		return (spinnerAnn_Option.getSelectedItem()).toString();
	}

	/**
	 * Empty or non-numeric text reads as 0 here and in the other field readers; "12a" gives 0.
	 */
	private double getComm_amnt()
	{
		double commAmnt = 0;
		try
		{
			commAmnt = Double.parseDouble(txtComm_amnt.getText().toString());
		}
		catch (Exception e)
		{
		}
		return commAmnt;
	}

	private String getName()
	{
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	// parsed value is cached until the sum assured text changes
	private long getSumAssured()
	{
		// Empty or non-numeric text, or a value beyond the long range, caches 0, so a blank field
		// reads as zero and goBack refuses it.
		if (sumAssured == Long.MIN_VALUE)
			try
			{
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			}
			catch (Exception e)
			{
				sumAssured = 0;
			}
		return sumAssured;
	}

	private int getBonus()
	{
		int bonus = 0;
		try
		{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		}
		catch (Exception e)
		{
		}
		return bonus;
	}

	private int getFAB()
	{
		int fab = 0;
		try
		{
			fab = Integer.parseInt(txtFab.getText().toString());
		}
		catch (Exception e)
		{
		}
		return fab;
	}

	private long getDABSum()
	{
		long dab = 0;
		try
		{
			dab = Long.parseLong(txtSumDAB.getText().toString());
		}
		catch (Exception e)
		{
		}
		return dab;

	}

	private long getTRSum()
	{
		long tr = 0;
		try
		{
			tr = Long.parseLong(txtSumTR.getText().toString());
		}
		catch (Exception e)
		{
		}
		return tr;
	}

	private long getCIRSum()
	{
		long cir = 0;
		try
		{
			cir = Long.parseLong(txtSumCIR.getText().toString());
		}
		catch (Exception e)
		{
		}
		return cir;
	}

	/**
	 * Throws when the PPT spinner has no selection, as before its adapter is set by a term
	 * selection.
	 */
	private int getPpt()
	{
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm()
	{
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String value)
	{
		txtSumDAB.setText(value);
	}

	private void setTRValue(String value)
	{
		txtSumTR.setText("0");
		planModel.setSumTR(0);
	}

	private void setCIRValue(String value)
	{
		txtSumCIR.setText("0");
		planModel.setSumCIR(0);
	}



	/**
	 * Back runs goBack; the checkbox copies its checked state into the model's
	 * advance-continuation flag.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == btnBack.getId())
		{
			goBack();
		}
		else if (v.getId() == chkContinuation.getId())
		{
			if (chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);
			}
			else
			{
				planModel.setAdvPreContinuation(false);
			}
		}
	}

	
	/**
	 * All spinners share this handler and are told apart by id. Mode: store it, and on a change
	 * with a term present recompute frequency, advance premium controls and terms; Single also
	 * zeroes DAB. Term: store it, rebuild PPT, refresh bonus and FAB, and enable TR and CIR by
	 * applicability, zeroing those that do not apply. PWB: keep YES only with a non-zero CIR sum.
	 * Age: store it, check age limits, rebuild the terms.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{

		if (parent.getId() == spinnerMode.getId())
		{

			mode = getMode();
			planModel.setMode(mode);
			// Because of the term check, frequency and terms are refreshed only once the term
			// spinner has entries, which first happens after an age selection.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null)
			{
				setModeYears();
				enableDisableAdvPre();
				initTermSpinner();
				oldMode = mode;
			}
			if (mode.equalsIgnoreCase("Single"))
			{
				setDABValue("0");
			}
		}
		else if (parent.getId() == spinnerTerm.getId())
		{
			term = getTerm();
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable())
			{
				enableDisableTR(true);
				// Clearing focus from the sum assured field runs its validation through
				// onFocusChange.
				txtSumAssured.clearFocus();
			}
			else
			{
				txtSumTR.setText("0");
				enableDisableTR(false);
			}

			if (validator.isCIRApplicable())
			{
				enableDisableCIR(true);
			}
			else
			{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if (oldTerm != term)
			{
				oldTerm = term;
			}

		}
		else if (parent.getId() == spinnerPWB.getId())
		{
			boolean isSelected = false;
			// Choosing YES with an empty CIR field sets the spinner back to position 0 and stores
			// false in the model.
			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES"))
			{
				if (getCIRSum() == 0)
				{
					spinnerPWB.setSelection(0);
					isSelected = false;
				}
				else
				{
					isSelected = true;
				}
			}
			planModel.setChkPWBSelected(isSelected);
		}
		else if (parent.getId() == spinnerAge.getId())
		{
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		}

	}

		/**
		 * Losing focus validates the field; gaining focus records it in focusedView for goBack. A
		 * validated rider value is rewritten into its field on focus, which fires the text
		 * watcher; a non-zero rewritten value clears the rider's flag, so the field must be left
		 * again to pass.
		 */
		@Override
	public void onFocusChange(View view, boolean hasFocus)
	{

		if (view.getId() == txtSumAssured.getId())
		{
			if (!hasFocus)
			{
				validateSumAssured();
			}
			else if (hasFocus)
			{
				focusedView = txtSumAssured;
			}
		}
		else if (view.getId() == txtSumDAB.getId())
		{
			if (!hasFocus)
			{
				validateDAB();
			}
			else if (hasFocus)
			{
				if (planModel.isDABValidated())
				{
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}
				focusedView = txtSumDAB;
			}
		}
		else if (view.getId() == txtSumTR.getId())
		{
			if (!hasFocus)
			{
				validateTR();
			}
			else if (hasFocus)
			{
				if (planModel.isTRValidated())
				{
					setTRValue(String.valueOf(planModel.getSumTR()));
				}
				focusedView = txtSumTR;
			}
		}
		else if (view.getId() == txtSumCIR.getId())
		{
			if (!hasFocus)
			{
				validateCIR();
			}
			else if (hasFocus)
			{
				if (planModel.isCIRValidated())
				{
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}
				focusedView = txtSumCIR;
			}
		}

	}

		/**
		 * Clears the matching validated flag on every edit, and for the sum assured also drops the
		 * parse cache. Rider text that is exactly "0" keeps its flag, so setting a rider to zero
		 * from code does not block goBack.
		 */
		class MyTextWatcher implements TextWatcher
	{

		private View view;

		public MyTextWatcher(View view)
		{
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s)
		{

			if (view.getId() == txtSumAssured.getId())
			{
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}
			else if (view.getId() == txtSumDAB.getId())
			{
				if (!txtSumDAB.getText().toString().equals("0"))
				{
					planModel.setDABValidated(false);
				}

			}
			else if (view.getId() == txtSumTR.getId())
			{
				if (!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}
			else if (view.getId() == txtSumCIR.getId())
			{
				if (!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

	}

	/**
	 * Fixed tax value that initBundle stores on BIMData.
	 */
	public int getTax()
	{
		return 10;
	}

	/**
	 * Returning false leaves the editor action to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		return false;
	}

	/**
	 * Returning false leaves the touch event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
		
	}

}
