/*
 * Runs the input form for plan 93, turning spinner and text-field entries into a premium
 * illustration record. One PlanModel, built over tables in the app's databases directory, is
 * handed to the defaults, validator and premium calculator objects. Selecting an age validates it
 * and rebuilds the term list. Selecting a term rebuilds the PPT list and turns riders on or off,
 * and the sum fields are validated when they lose focus. Text watchers clear validation flags on
 * every edit, and the back button packs everything into a BIMData only when both sum assured and
 * age are validated.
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

/**
 * One instance serves as the item-selected, focus-change and click listener; each callback
 * branches on the id of the view that fired it.
 */
public class En_93 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener
{
	// Attributes
	private PlanModel planModel;
	/**
	 * Supplies the age range, plan modes, terms, PPT list, bonus and FAB values that the form
	 * shows.
	 */
	private DefaultValues defVal_14;
	private PremiumCalculator premiumCalculator;
	private PlanValidator validator;

	private Spinner spinnerAge, spinnerTerm, spinnerMode, spinnerPPT, spinnerPreCount, spinnerAPYear, spinnerPWB;

	private EditText txtName, txtSumAssured, txtSumDAB, txtSumTR, txtSumCIR, txtBonus, txtFab;

	private CheckBox chkContinuation;
	/**
	 * Age choices as strings, from getAgeMin to getAgeMax inclusive.
	 */
	private String[] arrAge;

	private String mode;
	private int plan;

	private View focusedView;

	/**
	 * Last values that passed validation, where -1 means none has yet; oldSumAssured lets
	 * validateSumAssured skip an unchanged sum.
	 */
	private long oldSumAssured = -1, oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private int oldTerm = -1;
	private String oldMode = "";
	private int term = 0;

	private Bundle bundle;
	private Button btnBack;
	// Long.MIN_VALUE marks the sum assured as not yet parsed from the text field
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Fraction of a year per installment and installments per year, set together by setModeYears;
	 * Quarterly gives 0.25 and 4.
	 */
	private double years = 1.0;
	private int modeFactor = 1;

	TextView plan_tv;
	protected boolean isSumInitlized;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		// enableDisabeAge calls getBoolean on this bundle, so the launching intent must carry a
		// "bundle" extra or onCreate throws.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("93 (New Money Back)");
		plan = 93;

		String filepath = "/data/data/" + this.getPackageName() + "/databases/";

		// Table names, database path and plan number define the model; this single instance is
		// passed to each helper built below.
		planModel = new PlanModel("RATES", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", filepath,plan);
		defVal_14 = new ValuesPlan_14(getApplicationContext(), filepath, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal_14, planModel, validator);

		// Order matters: the age adapter needs arrAge, listeners need the views, and
		// enableDisabeAge looks up a position in the age adapter.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}
	/**
	 * Fills arrAge with one entry per whole age; a minimum of 18 and a maximum of 20 give
	 * {"18","19","20"}.
	 */
	private void initArrays() 
	{
		int i = 0;
		int min = defVal_14.getAgeMin();
		int max = defVal_14.getAgeMax();
		arrAge = new String[max-min+1];

		while(min <= max) {
			arrAge[i] = String.valueOf(min);
			min++;
			i++;
		}
	}

	private void initFields() 
	{
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// The PWB spinner starts disabled and receives no adapter or listener in this class.
		spinnerPWB.setEnabled(false);

		ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				defVal_14.getPlanModes());
		adapterMode
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Only age and mode get adapters here; the term spinner is filled after an age is
		// selected, and the PPT spinner after a term is selected.
		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapterMode);

		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		
		txtSumDAB.setTextColor(Color.BLACK);
		
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB show 0 until a term selection or a validated sum assured replaces them.
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);

		txtFab.setText("0");
		// Because the checkbox cannot take focus, tapping it does not pull focus from a sum field,
		// so it does not trigger that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
	}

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

		// Spinners report their initial selection once laid out, so the age listener runs without
		// user input, and its initTermSpinner call then sets off the term branch.
		spinnerAge.setOnItemSelectedListener(this);

		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);

		btnBack.setOnClickListener(this);
		chkContinuation.setOnClickListener(this);
	}

	private void goBack()
	{
		// Clearing focus runs the focused field's onFocusChange, so its validation finishes before
		// the flags below are read.
		if (focusedView != null)
		{
			focusedView.clearFocus();
		}
		planModel.setPpt(getPpt());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData bim = new BIMData();

		// getAge and getSumAssured must both be nonzero; an empty or unparsable sum assured parses
		// to 0 and is rejected here.
		if (planModel.isSAValidated() && planModel.isAgeValidated()
				&& getAge() != 0
				&& getSumAssured() != 0)
		{
			planModel.setSumDAB(getDABSum());
			planModel.setSumCIR(getCIRSum());
			planModel.setSumTR(getTRSum());			
			
			// A CIR sum below the plan minimum resets the calculator before initBundle reads the
			// premiums from it.
			if(getCIRSum() < defVal_14.getCIRMin())
			{
				premiumCalculator.resetPremiumCalculator();
			}

			initBundle(bim);
			bundle.putSerializable("bim", bim);
			intent.putExtra("bundle", bundle);

			// The data goes back under the "bundle" extra with RESULT_CANCELED as the result code.
			setResult(RESULT_CANCELED, intent);
			finish();
		}

		else 
		{
			// On failure the screen stays open so the user can correct the fields.
			Toast toast = Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private void initBundle(BIMData bim)
	{
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(this.getAge());
		bim.setPlan(getPlan());
		bim.setTerm(getTerm());
		bim.setPpt(getPpt());
		bim.setMode(getMode());
		// The cast to int wraps any sum above Integer.MAX_VALUE.
		bim.setSumAssured((int) getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider premium plus the RWB premium, rounded to the nearest whole
		// number.
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(getBonus());
		bim.setFab(getFAB());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		// setTax is static, so the value applies to every BIMData rather than only this one.
		BIMData.setTax(getTax());
		bim.setModeFactor(modeFactor);
		
		// Each rider premium is rounded to zero decimals with CustomMath before the cast to int.
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));

	}
	private void initPPTSpinner() 
	{
		// The PPT list is recomputed before it is read; setting a new adapter replaces the
		// spinner's previous selection.
		defVal_14.setPpt();
		String[] ppt = defVal_14.getPpt();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ppt);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}

	private void initTermSpinner() 
	{
		// The mode is written to the model first, so setTerms runs after the model holds the
		// current mode.
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String[] term = defVal_14.getTerms();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, term);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}

	/**
	 * Mode names are matched ignoring case, and the three monthly variants share the same values;
	 * an unrecognised mode keeps the previous years and modeFactor, which are still pushed to the
	 * model.
	 */
	private void setModeYears()
	{
		String mode = spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly"))
		{
			years = 1D;
			modeFactor = 1;
		}
		else if(mode.equalsIgnoreCase("Half Yearly"))
		{
			years = .5D;
			modeFactor = 2;
		}
		else if(mode.equalsIgnoreCase("Quarterly"))
		{
			years = .25D;
			modeFactor = 4;
		}
		else if(mode.equalsIgnoreCase("Monthly"))
		{
			years = .08333333333333333D;
			modeFactor = 12;
		}
		else if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			years = .08333333333333333D;
			modeFactor = 12;
		}
		else if(mode.equalsIgnoreCase("SSS"))
		{
			years = .08333333333333333D;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}

	private void enableDisabeAge(Bundle bundle)
	{
		// When a plan was already added, the earlier age and name are restored and both fields are
		// locked so they cannot change.
		boolean disAge = bundle.getBoolean("PLAN_ADDED");

		if(disAge)
		{
			try {
				int age = bundle.getInt("AGE");

				// The age is looked up as its string form because the adapter holds strings.
				ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinnerAge.getAdapter();
				int spinnerPosition = myAdap.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				String name = bundle.getString("NAME");
				txtName.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!disAge);
		txtName.setEnabled(!disAge);
		txtName.setFocusable(!disAge);
		txtName.setFocusableInTouchMode(!disAge);
	}

	private void enableDisableCIR(boolean status)
	{
		 txtSumCIR.setEnabled(status);
		 txtSumCIR.setFocusable(status);
		 txtSumCIR.setFocusableInTouchMode(status);
	}
	private void enableDisableTR(boolean status)
	{
		txtSumTR.setEnabled(status);
		txtSumTR.setFocusable(status);
		txtSumTR.setFocusableInTouchMode(status);
	}

	private void enableDisableDAB(boolean status)
	{
		txtSumDAB.setEnabled(status);
		txtSumDAB.setFocusable(status);
		txtSumDAB.setFocusableInTouchMode(status);
	}
	private void enableDisableAdvPre()
	{
		String mode = getMode();
		// Unlike setModeYears, this comparison is case-sensitive, so only the exact strings
		// "YEARLY" and "HALF YEARLY" enable advance premium, and enabling also resets the count to
		// 0.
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
		Calendar calendar = GregorianCalendar.getInstance();
		// Calendar months count from zero, hence the +1; parts are not zero-padded, so the fifth
		// of March gives 5/3/ followed by the year.
		return (calendar.get(Calendar.DATE)) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
	}

	private void validateSumAssured()
	{
		long sa = getSumAssured();
		
		// Nothing runs until a term is selected; an unchanged sum only restores the SA flag that
		// the text watcher cleared.
		if((oldSumAssured != sa) && (spinnerTerm.getSelectedItem() != null))
		{
			validator.validateSumAssured(sa);
			if (!planModel.isSAValidated()) 
			{
				// Posting delays the focus request until the current focus change has finished, so
				// the field is not left while invalid.
				txtSumAssured.post(new Runnable() 
				{
					public void run() 
					{
						txtSumAssured.requestFocus();
					}
				});
			} 
			else 
			{
				
				
				if((getSumAssured() < defVal_14.getTRMin()))
				{
					enableDisableTR(false);
					
					
				}
				// Rider fields follow the enable flags the sum check leaves in the model, all
				// three rider flags are marked validated, and FAB is recalculated from the FAB
				// column for this sum.
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(sa);
				
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				
				setFABValue();
				oldSumAssured = sa;
			}
		}
		else if(oldSumAssured == sa)
		{
			planModel.setSAValidated(true);
		}
	}

	private void setBonusValue() {
		defVal_14.resetBonus();
		int bonus = defVal_14.getBonus();

		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue() {
		defVal_14.resetFab();
		int fab = defVal_14.getFab();

		txtFab.setText(String.valueOf(fab));
	}

	/**
	 * The age check sets the model flags, and each rider field is then enabled or disabled from
	 * them, with its validated flag read and written back around the toggle.
	 */
	private void validateAge()
	{
		validator.validateAge(getAge());

		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated = planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);

		boolean isTRValidated = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		
		boolean isCIRValidated = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}

	private void validateCIR()
	{
		long cir = getCIRSum();
		validator.validateCIR(cir);
		
		// Same retry pattern as the sum assured: an invalid CIR takes focus back once the current
		// focus event is done.
		if(!planModel.isCIRValidated())
		{
			txtSumCIR.post(new Runnable()
			{

				public void run() {
					txtSumCIR.requestFocus();

				}
			});
		}
		else
		{
			if ((oldSumCIR != cir) && (planModel.isCIRValidated())) {
				oldSumCIR = cir;
			}
		}
		// With no CIR there can be no PWB, so the PWB spinner goes back to its first entry; the
		// PWB branch of onItemSelected applies the same rule.
		if(cir == 0)
		{
			spinnerPWB.setSelection(0);
		}
	}

	private void validateDAB() {
		long dab = getDABSum();
		validator.validateDAB(dab);
		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else {
			if ((oldSumDab != dab) && (planModel.isDABValidated())) {
				oldSumDab = dab;
			}
		}
	}


	private void validateTR() {
		long tr = getTRSum();
		validator.validateTR(tr);
		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});
		} else {
			if ((oldSumTR != tr) && (planModel.isTRValidated())) {
				oldSumTR = tr;
			}
		}
	}


	public int getPlan() { return plan; }

	public String getMode() { return spinnerMode.getSelectedItem().toString(); }

	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return (txtName.getText() != null) ? txtName.getText().toString() : "";
	}

	/**
	 * Parses once and caches; empty or non-numeric text caches 0, which stays until the next edit
	 * resets the marker.
	 */
	private long getSumAssured()
	{
		if(sumAssured == Long.MIN_VALUE)
		{
			try {
				sumAssured = Long.parseLong(txtSumAssured.getText().toString());
			} catch (Exception e) {
				sumAssured = 0;
			}
		}
		return sumAssured;
	}
	
	/**
	 * This getter and the ones below return 0 for empty or non-numeric text instead of throwing.
	 */
	private int getBonus() 
	{
		int bonus = 0;
		try {
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch (Exception e) {}
		return bonus;
	}

	private int getFAB() 
	{
		int fab = 0;
		try {
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch (Exception e) {}
		return fab;
	}

	private long getDABSum() 
	{
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {}

		return sum;
	}

	private long getTRSum()
	{
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumTR.getText().toString());
		} catch (Exception e) {}

		return sum;
	}
	private long getCIRSum()
	{
		long sum = 0;
		try {
			sum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception e) 
		{
			
		}
		return sum;
	}
	/**
	 * getSelectedItem gives null when the spinner has no selection, so these calls need a term and
	 * PPT to be chosen.
	 */
	private int getPpt() { return Integer.parseInt(spinnerPPT.getSelectedItem().toString()); }
	private int getTerm() { return Integer.parseInt(spinnerTerm.getSelectedItem().toString());}

	private void setDABValue(String value) { txtSumDAB.setText(value); }

	private void setTRValue(String value) { txtSumTR.setText(value); }

	private void setCIRValue(String value) {txtSumCIR.setText(value); }

	public void onClick(View v)
	{
		// The continuation checkbox's checked state is copied straight into the model on every
		// click.
		if(v.getId() == btnBack.getId()) goBack();

		else if(v.getId() == chkContinuation.getId())
		{
			if(chkContinuation.isChecked())
			{
				planModel.setAdvPreContinuation(true);
			}
			else planModel.setAdvPreContinuation(false);
		}
	}
	public void onItemSelected(AdapterView<?> parent, View view, int position,	long id)
	{
		if (parent.getId() == spinnerMode.getId()) 
		{
			mode = getMode();
			planModel.setMode(mode);
			// Mode changes are handled only after the term spinner has a selection; before that,
			// the mode only reaches the model.
			if((oldMode != mode) && spinnerTerm.getSelectedItem() != null)
			{
				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}
		}
		else if (parent.getId() == spinnerTerm.getId())
		{  
			term = getTerm();
			planModel.setTerm(term);

			// PPT choices and bonus/FAB defaults are rebuilt for the new term before the riders
			// are toggled.
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if (validator.isTRApplicable())	
			{
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}
			else
			{
				// Riders that do not apply are set to "0" before they are disabled; the text
				// watcher ignores "0", so this does not clear their validated flag.
				txtSumTR.setText("0");	
				enableDisableTR(false);
			}
			if(validator.isCIRApplicable())
			{
				enableDisableCIR(true);		
			}
			else 
			{
				txtSumCIR.setText("0");
				enableDisableCIR(false);
			}
			if ((oldTerm != term)) {
				oldTerm = term;
			}
		}
		else if(parent.getId() == spinnerPWB.getId())
		{
			boolean flag = false;
			// Choosing YES while the CIR sum is 0 is undone by reselecting the first entry, so the
			// model flag stays false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				if(getCIRSum() == 0)
				{
					spinnerPWB.setSelection(0);
				}
				else
				{
					flag = true;
				}
			}
			planModel.setChkPWBSelected(flag);
		}
		else if (parent.getId() == spinnerAge.getId())
		{
			// The age goes into the model before validation, and the term list is rebuilt last so
			// that it reflects the validated age.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}
	}

	public void onFocusChange(View view, boolean hasFocus)
	{
		if (view.getId() == txtSumAssured.getId())
		{
			// Sum assured is validated on focus loss only after age has passed; otherwise its SA
			// flag stays false and goBack refuses.
			if (!hasFocus && planModel.isAgeValidated()) 
			{
				validateSumAssured();
			} 
			else if(hasFocus) 
				focusedView =txtSumAssured; 
		}

		else if (view.getId() == txtSumDAB.getId())
		{
			if (!hasFocus)
			{
				validateDAB();
			}
			else if(hasFocus)
			{
				// On gaining focus, a validated rider field shows the sum stored in the model;
				// focusedView records it for goBack.
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));

				focusedView = txtSumDAB; 
			}
		}
		else if (view.getId() == txtSumTR.getId())
		{
			if (!hasFocus) {
				validateTR();
			}
			else if(hasFocus)
			{
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));

				focusedView = txtSumTR; 
			}
		}
		else if(view.getId() == txtSumCIR.getId())
		{
			if(!hasFocus)
			{
				validateCIR();
			}
			else if(hasFocus)
			{
				if(planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				
				focusedView = txtSumCIR;
			}
		}
	}

	public int getTax()
	{
		// A fixed tax value that initBundle passes to BIMData.setTax.
		return 10;
	}

	/**
	 * Keeps validation flags honest: any edit marks the edited field's value as unchecked until
	 * the next focus loss revalidates it.
	 */
	class MyTextWatcher implements TextWatcher 
	{
		private View view;

		public MyTextWatcher(View v) {
			view = v;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		public void afterTextChanged(Editable s)
		{
			if (view.getId() == txtSumAssured.getId()) 
			{
				// Clearing the flag and the cache forces the next getSumAssured call to re-parse
				// and goBack to wait for fresh validation.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			} 
			else if (view.getId() == txtSumDAB.getId()) 
			{
				// "0" is exempt so that programmatic zeroing of an unavailable rider leaves it
				// valid.
				if(!txtSumDAB.getText().toString().equals("0"))
				{
					planModel.setDABValidated(false);
				}
			}
			else if (view.getId() == txtSumTR.getId()) 
			{
				if(!txtSumTR.getText().toString().equals("0"))
				{
					planModel.setTRValidated(false);
				}
			}
			else if(view.getId() == txtSumCIR.getId())
			{
				if(!txtSumCIR.getText().toString().equals("0"))
				{
					planModel.setCIRValidated(false);
				}
			}
		}
	}
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the event unconsumed, so default handling proceeds; onTouch below
		// does the same.
		return false;
	}
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
