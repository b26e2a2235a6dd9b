/*
 * Collects the inputs for insurance plan 107 on a form screen and hands them back to the calling
 * activity, together with the computed premiums. onCreate builds one PlanModel, a ValuesPlan_14 of
 * plan defaults, a PlanValidator and a PremiumCalculator, and all of them share that same model.
 * Spinner selections and focus changes write values into the model and call the validator, then
 * read its validated and enable flags to switch the rider fields on or off. Text edits clear those
 * flags again. The back button returns a BIMData only once every flag is set and both age and sum
 * assured are nonzero.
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
 * The activity acts as its own listener. Each callback tells its views apart by comparing view ids
 * with the fields found in initFields.
 */
public class En_107 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	private Spinner spinnerTerm, spinnerPreCount, spinnerMode, spinnerAPYear, spinnerPWB, spinnerAge, spinnerPPT;
	private String arrAge[];
	private EditText txtSumAssured, txtName, txtBonus, txtFab, txtSumDAB, txtSumCIR, txtSumTR;
	
	private CheckBox chkContinuation;
	private Button btnBack;
	private String mode;
	private PlanModel planModel;
	private DefaultValues defVal_14;
	
	private Bundle bundle;
	private View focusedView;

	/**
	 * A value of -1 means no sum assured has passed validation yet. Long.MIN_VALUE in sumAssured
	 * marks the cached value as stale, so getSumAssured parses the text field again.
	 */
	private long oldSumAssured = -1, sumAssured;
	private int oldTerm = -1, plan, term = 0;
	/**
	 * These hold the last rider sums that passed validation. A value of -1 means none has passed
	 * yet.
	 */
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1  ;
	private String oldMode = "";

	private PremiumCalculator calc;
	/**
	 * years is the fraction of a year covered by one installment, and modeFactor is the number of
	 * installments per year. The defaults match the Yearly mode.
	 */
	private double years = 1;
	private int modeFactor = 1;
	
	private PlanValidator validator;
	TextView plan_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller must pass a Bundle extra under "bundle", because enableDisabeAge reads
		// PLAN_ADDED, AGE and NAME from it.
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("107 (Jeevan Surabhi-20Year)");

		// Marks the cache as stale, so the first call to getSumAssured reads the text field.
		sumAssured = Long.MIN_VALUE;
		plan = 107;
		// This path points to the app's private databases directory. It goes to the PlanModel and
		// to the defaults object.
		String url = "/data/data/" + this.getPackageName() + "/databases/";

		this.planModel = new PlanModel("RATES", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", url, plan);

		// makes instance of DefaultValues, a plan is passed for which record is
		// to be fetched
		this.defVal_14 = new ValuesPlan_14(this.getApplicationContext(), url, planModel);

		// The validator and the calculator get the same PlanModel and defaults instances. Flags
		// and values written through one of them are therefore seen by the others and by this
		// screen.
		this.validator = new PlanValidator(this.getApplicationContext(), this.planModel, this.defVal_14);

		calc = new PremiumCalculator(getApplicationContext(), this.defVal_14, this.planModel, this.validator);
		
		// The order of these calls matters. arrAge must be filled before initFields builds the age
		// adapter, and listeners can only be attached to views that initFields has already found.
		// enableDisabeAge runs last, after the listeners exist.
		initArrays();
		initFields();
		addListeners();
		enableDisabeAge(bundle);
	}

	private void initArrays() {
		// Builds one entry per whole age, both ends included. For example, a minimum of 18 and a
		// maximum of 20 gives a size of 3 and the entries "18", "19", "20".
		int ageMin = this.defVal_14.getAgeMin(), ageMax = this.defVal_14.getAgeMax(), cntr = 0;
		arrAge = new String[ageMax - ageMin + 1];

		for (; ageMin <= ageMax; ++ageMin, ++cntr)
			arrAge[cntr] = String.valueOf(ageMin);

	}

	protected boolean isSumInitlized;
	/**
	 * One watcher is attached to each sum field. An edit to the sum assured clears its validated
	 * flag and marks the cache stale. An edit to a rider sum clears that rider's flag unless the
	 * new text is exactly "0".
	 */
	class MyTextWatcher implements TextWatcher {

		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			if (this.view.getId() == txtSumAssured.getId()) {

				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				// This flag is set here on the first edit of the sum assured.
				isSumInitlized = true;
				
				return;
			} else if (this.view.getId() == txtSumDAB.getId()) {

				// Text that is exactly "0" keeps the DAB flag as it is. Code that writes "0" into
				// a rider field therefore does not make the form invalid.
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			} else if (this.view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);

			} else if (this.view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
	}

	private void initFields() {

		this.chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		this.spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		this.spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		this.spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		this.spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		this.spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		this.spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		this.spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		this.spinnerPWB.setEnabled(false);

		ArrayAdapter<String> arrAdptAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		arrAdptAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> arrPlanModeAdpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.defVal_14.getPlanModes());
		arrPlanModeAdpt
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.spinnerAge.setAdapter(arrAdptAge);
		this.spinnerMode.setAdapter(arrPlanModeAdpt);

		this.txtName = (EditText) findViewById(R.id.name_etxt);
		this.txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		this.txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		this.txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		this.txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		
		this.txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		// Bonus and FAB start at "0". setBonusValue and setFABValue later replace them with values
		// from the defaults object.
		this.txtBonus.setText("0");
		this.txtFab = (EditText) findViewById(R.id.fab_etxt);
		this.txtFab.setText("0");

		// The checkbox is made non-focusable, so tapping it never takes focus away from a sum
		// field.
		this.chkContinuation.setFocusable(false);
		this.chkContinuation.setFocusableInTouchMode(false);

		this.btnBack = (Button) findViewById(R.id.button1);

	}

	private void addListeners() {

		// The watchers keep the validated flags in step with typing. The focus listeners
		// registered below run the real validation when a field loses focus.
		this.txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		this.txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		this.txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		this.txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		this.spinnerTerm.setOnItemSelectedListener(this);
		this.spinnerMode.setOnItemSelectedListener(this);
		this.spinnerAPYear.setOnItemSelectedListener(this);
		this.spinnerPreCount.setOnItemSelectedListener(this);
		this.spinnerAge.setOnItemSelectedListener(this);

		this.txtSumAssured.setOnFocusChangeListener(this);
		this.txtSumDAB.setOnFocusChangeListener(this);
		this.btnBack.setOnClickListener(this);
		this.chkContinuation.setOnClickListener(this);

	}

	/**
	 * Clearing focus first makes the focused field lose focus. Its onFocusChange handler then
	 * validates it before the flags below are checked.
	 */
	private void goBack() {
		if (focusedView != null)
			focusedView.clearFocus();
		this.planModel.setPpt(getPpt());
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		BIMData data = new BIMData();
		// The result is sent only when the sum assured, the age and the rider sums passed
		// validation and the sum assured and age are nonzero. Otherwise the screen stays open.
		if (this.planModel.isSAValidated() && this.planModel.isAgeValidated() && getAge() != 0 && getSumAssured() != 0
				&& this.planModel.isDABValidated() && this.planModel.isTRValidated() && this.planModel.isCIRValidated()) {
			// The rider sums are copied into the model only after every flag has passed.
			this.planModel.setSumDAB(getDABSum());
			this.planModel.setSumCIR(getCIRSum());
			this.planModel.setSumTR(getTRSum());
			if(this.getCIRSum() < this.defVal_14.getCIRMin())
				this.calc.resetPremiumCalculator();
			
			// The BIMData is stored under "bim" inside a new Bundle, and that Bundle is attached
			// as the extra "bundle". The result code used is RESULT_CANCELED.
			initBundle(data);
			bundle.putSerializable("bim", data);
			intent.putExtra("bundle", bundle);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		else
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies the form values, and the premiums from the calculator, into the BIMData. Long sums
	 * are cast to int. The rider premium is the rider premium plus the RWB premium, rounded. For
	 * example, 1234.5 plus 10.2 gives 1244.7, which rounds to 1245.
	 */
	private void initBundle(BIMData data) {
		
		data.setName(this.getName());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(this.getPpt());
		data.setMode(getMode());
		data.setSumAssured((int) getSumAssured());
		data.setBasicPremium(this.calc.getBasicPremium());
		data.setRiderPremium((int) Math.round((this.calc.getRiderPremium()+this.calc.getPremiumRWB())));
		data.setTotalPremium(this.calc.getTotalPremium());		
		data.setAdvPreContinuation(this.planModel.isAdvPreContinuation());
		data.setAdvPreYr(this.planModel.getAdvPreYear());
		data.setAdvPreCount(this.planModel.getAdvPreCount());

		data.setBonus(this.getBonus());
		data.setFab(this.getFAB());
		data.setSumDAB((int) planModel.getSumDAB());
		data.setSumTR((int) planModel.getSumTR());
		// Tax is set through a static method, so it is stored on the BIMData class rather than on
		// this data object.
		BIMData.setTax(this.getTax());		
		data.setModeFactor(this.modeFactor);
		data.setDabPremium((int) CustomMath.round(calc.getPremiumDAB(),0));
		data.setCirPremium((int) CustomMath.round(calc.getPremiumCIR(),0));
		data.setTrPremium((int) CustomMath.round(calc.getPremiumTermRider(),0));
	}

	/**
	 * This runs right after the term is stored in the model. setPpt then works on the same shared
	 * model that now holds the new term.
	 */
	private void initPPTSpinner() {

		String arrTemp[];
		this.defVal_14.setPpt();
		arrTemp = this.defVal_14.getPpt();
		ArrayAdapter<String> arrAdptPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTemp);
		arrAdptPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerPPT.setAdapter(arrAdptPPT);

	}

	private void initTermSpinner() {
		String arrTemp[];
		// The current mode is stored in the shared model before setTerms is called.
		this.planModel.setMode(getMode());
		this.defVal_14.setTerms();
		arrTemp = this.defVal_14.getTerms();
		ArrayAdapter<String> arrAdptTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrTemp);
		arrAdptTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerTerm.setAdapter(arrAdptTerm);
	}

	/**
	 * Maps the selected mode text, ignoring case, to a year fraction and installment count. For
	 * example, "Quarterly" gives 0.25 and 4. All three monthly variants give 1/12 and 12. Any
	 * other text leaves the previous values unchanged, and those values are still passed to the
	 * model.
	 */
	private void setModeYears() {
		String selectedMode = this.spinnerMode.getSelectedItem().toString();

		if (selectedMode.equalsIgnoreCase("Yearly")) {
			this.years = 1;
			this.modeFactor = 1;
		} else if (selectedMode.equalsIgnoreCase("Half Yearly")) {
			this.years = 0.5;
			this.modeFactor = 2;
		} else if (selectedMode.equalsIgnoreCase("Quarterly")) {
			this.years = 0.25;
			this.modeFactor = 4;
		} else if (selectedMode.equalsIgnoreCase("Monthly")) {
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("Monthly ECS")) {
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		} else if (selectedMode.equalsIgnoreCase("SSS")) {
			this.years = 0.08333333333333333;
			this.modeFactor = 12;
		}
		
		this.planModel.setModeYears(this.years);		
	}

	/**
	 * When the caller sets PLAN_ADDED, the age and name are filled in from the bundle and both
	 * fields are locked. Otherwise they stay editable. A failure while filling them is only
	 * printed, and the fields are still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {

		boolean state = bundle.getBoolean("PLAN_ADDED");
		if (state) {
			try {

				int age = bundle.getInt("AGE");
				ArrayAdapter<String> arrAdptAge = (ArrayAdapter<String>) this.spinnerAge
						.getAdapter();
				this.spinnerAge.setSelection(arrAdptAge.getPosition(String
						.valueOf(age)));
				this.txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				
				e.printStackTrace();
			}

		}
		this.spinnerAge.setEnabled(!state);		
		this.txtName.setEnabled(!state);
		this.txtName.setFocusable(!state);
		this.txtName.setFocusableInTouchMode(!state);
	}

	
	private void enableDisableCIR(boolean isEnable) {
		
		// CIR field stays disabled for this plan
        	txtSumCIR.setEnabled(false);
		    txtSumCIR.setFocusable(false);
			txtSumCIR.setFocusableInTouchMode(false);        
	}

	private void enableDisableTR(boolean isEnable) {
		
		// TR field stays disabled for this plan
			txtSumTR.setEnabled(false);
			txtSumTR.setFocusable(false);
			txtSumTR.setFocusableInTouchMode(false);
	}

	private void enableDisableDAB(boolean isEnable) {
		
		this.txtSumDAB.setEnabled(isEnable);
		this.txtSumDAB.setFocusable(isEnable);
		this.txtSumDAB.setFocusableInTouchMode(isEnable);
	}

	/**
	 * The mode is compared here with case-sensitive upper-case names. Advance premium controls are
	 * turned on only for YEARLY and HALF YEARLY, and turning them on resets the advance premium
	 * count to 0.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();

		if (mode.equals("YEARLY") || mode.equals("HALF YEARLY")) {
			this.spinnerAPYear.setEnabled(true);
			this.spinnerPreCount.setEnabled(true);
			this.chkContinuation.setEnabled(true);
			this.planModel.setAdvPreCount(0);
		} else {

			this.spinnerAPYear.setEnabled(false);
			this.spinnerPreCount.setEnabled(false);
			this.chkContinuation.setEnabled(false);
		}
	}

	/**
	 * Builds day/month/year with no zero padding. One is added to Calendar.MONTH because its
	 * months start at 0.
	 */
	public String getDate() {
		Calendar c = GregorianCalendar.getInstance();

		return c.get(Calendar.DAY_OF_MONTH) + "/"
				+ (c.get(Calendar.MONTH)+1) + "/" + c.get(Calendar.YEAR);
	}
	
	/**
	 * The watcher clears the validated flag on every edit. If the parsed value equals the last one
	 * that passed, the flag is simply restored, without calling the validator again.
	 */
	private void validateSumAssured() {
		
		long newSumAssured = getSumAssured();

		// If the user has changed the sum assured amount
		// then it must be validated
		if (this.oldSumAssured != newSumAssured) {

			// validation needs a selected term
				if(this.spinnerTerm.getSelectedItem()== null)
					return ;
			this.validator.validateSumAssured(newSumAssured);
			
			if (!this.planModel.isSAValidated()) {
				
			
				// The focus request is posted, so it runs after the current focus change has
				// finished. oldSumAssured is not updated, so the next time the field loses focus
				// the value is checked again.
				txtSumAssured.post(new Runnable() {
			         public void run() {
				    	 txtSumAssured.requestFocus();
			         }
			    });
				return;
			}
			else {
				
				if(getSumAssured() < this.defVal_14.getTRMin())
					enableDisableTR(false);
				enableDisableDAB(this.planModel.isEnableDAB());
				enableDisableTR(this.planModel.isEnableTR());
				enableDisableCIR(this.planModel.isEnableCIR());
				// Once the sum assured passes, the rider fields are switched to match the model,
				// the FAB column is set for this sum, the rider flags are set, and the FAB field
				// is refreshed.
				planModel.setFABColumn(newSumAssured);
				this.planModel.setDABValidated(true);
				this.planModel.setTRValidated(true);
				this.planModel.setCIRValidated(true);
				setFABValue();
			
				this.oldSumAssured = newSumAssured;
			}
			
		}
		else if (this.oldSumAssured == newSumAssured) {
			this.planModel.setSAValidated(true);
		}
	}
	
	
	private void setBonusValue(){
		
			// resetBonus is called before getBonus, so the bonus shown matches the current term.
			defVal_14.resetBonus();
			int bonus = 0;	
			bonus = defVal_14.getBonus();
			txtBonus.setText(String.valueOf(bonus));
			
	}
	
	private void setFABValue(){
		
		defVal_14.resetFab();
		int fab = 0;
		fab = defVal_14.getFab();
		txtFab.setText(String.valueOf(fab));			
}
	
	/**
	 * Runs the age validation, then switches each rider field to match the model's enable flags.
	 * Each rider's validated flag is read and written back around its toggle.
	 */
	private void validateAge(){

	this.validator.validateAge(getAge());
	
		enableDisableDAB(this.planModel.isEnableDAB());
		boolean dabValid = this.planModel.isDABValidated();
		this.planModel.setDABValidated(dabValid);
		
		boolean trValid= this.planModel.isTRValidated();
		enableDisableTR(this.planModel.isEnableTR());
		this.planModel.setTRValidated(trValid); 
		
		boolean cirValid = this.planModel.isCIRValidated();
		enableDisableCIR(this.planModel.isEnableCIR());
		
		this.planModel.setCIRValidated(cirValid);			
}	
	
	
	/**
	 * This validates on every loss of focus, whatever the old value was. oldSumCIR only records
	 * the last CIR sum that passed. A CIR sum of 0 resets the PWB spinner to its first item.
	 */
	private void validateCIR() {
	
		long newCIR = getCIRSum();
		this.validator.validateCIR(newCIR);
		
			if (!this.planModel.isCIRValidated()) {
				
				txtSumCIR.post(new Runnable() {
			         public void run() {
			        	 txtSumCIR.requestFocus();
			         }
			    });
			}
			else if(this.oldSumCIR != newCIR) {
					
					if(this.planModel.isCIRValidated())
						this.oldSumCIR = newCIR;
				}		
		if(newCIR==0){
			spinnerPWB.setSelection(0);
		}		
	}
	
	/**
	 * Validates on every loss of focus. A failure posts a focus request back to the DAB field, and
	 * a pass records the sum in oldSumDab.
	 */
	private void validateDAB(){
		
		long dabSum = getDABSum();
		this.validator.validateDAB(dabSum);		
			
			if (!this.planModel.isDABValidated()) {
				txtSumDAB.post(new Runnable() {
			         public void run() {
			        	 txtSumDAB.requestFocus();
			         }
			    });
			}
			
			else if (this.oldSumDab != dabSum)
				if (this.planModel.isDABValidated()) {
					this.oldSumDab = dabSum;
				}
	}
	
	/**
	 * Works the same way as validateDAB, but for the TR field and oldSumTR.
	 */
	private void validateTR() {

		long trSum = getTRSum();
		this.validator.validateTR(trSum);
				
			if (!this.planModel.isTRValidated()) {
				txtSumTR.post(new Runnable() {
			         public void run() {
			        	 txtSumTR.requestFocus();
			         }
			    });
			}
			
			else if (this.oldSumTR != trSum)
				if (this.planModel.isTRValidated()) 
					this.oldSumTR = trSum;
	}
	
	
	
	/* ######################## Setter and Getter ######################## */

	public int getPlan() {
		return plan;
	}

	public String getMode() {
		return this.spinnerMode.getSelectedItem().toString();
	}

	/**
	 * The age text always comes from arrAge, so it parses as an int.
	 */
	public int getAge() {
		return Integer.parseInt(this.spinnerAge.getSelectedItem().toString());
	}

	private String getName() {
		return (this.txtName.getText() != null) ? this.txtName.getText()
				.toString() : "";
	}

	/**
	 * Parses the field only when the cache is stale. Empty or non-numeric text gives 0, and that 0
	 * stays cached until the next edit marks the cache stale again.
	 */
	private long getSumAssured() {
		if (this.sumAssured == Long.MIN_VALUE) {
			try {
				this.sumAssured = Long.parseLong(this.txtSumAssured.getText()
						.toString());
			} catch (Exception e) {

				this.sumAssured = 0;
			}
		}
		return this.sumAssured;
	}

	/**
	 * Empty or non-numeric text in the bonus field gives 0.
	 */
	private int getBonus() {
		int bonus = 0;		
		try {
			bonus = Integer.parseInt(this.txtBonus.getText().toString());
		}
		catch(Exception e) {
			
			bonus = 0;
		}
		
		return bonus;
	}

	private int getFAB() {
		int fab = 0;
		try {
			fab = Integer.parseInt(this.txtFab.getText().toString());
		}
		catch(Exception e) {
			
			fab = 0;
		}
		
		return fab;
	}
	
	
	
	
	/**
	 * Empty or non-numeric text gives 0 here, and the same holds for the TR and CIR getters below.
	 */
	private long getDABSum() {
		long dabSum = 0;

		try {
			dabSum = Long.parseLong(this.txtSumDAB.getText().toString());
		} catch (Exception e) {

			dabSum = 0;
		}
		return dabSum;
	}
	private long getTRSum() {
		long trSum = 0;

		try {
			trSum = Long.parseLong(this.txtSumTR.getText().toString());
		} catch (Exception e) {

			trSum = 0;
		}
		return trSum;
	}
	
	private long getCIRSum() {
		long cirSum = 0;

		try {
			cirSum = Long.parseLong(this.txtSumCIR.getText().toString());
		} catch (Exception e) {

			cirSum = 0;
		}
		return cirSum;
	}

	/**
	 * The PPT and term values come from the adapters filled by the defaults object.
	 */
	private int getPpt() {
		return Integer
				.parseInt(this.spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer
				.parseInt(this.spinnerTerm.getSelectedItem().toString());
	}

	private void setDABValue(String sum) {
		this.txtSumDAB.setText(sum);
	}
	
	private void setTRValue(String sum) {
		this.txtSumTR.setText(String.valueOf(0));
		this.planModel.setSumTR(0L);
	}
	
	private void setCIRValue(String sum) {
		this.txtSumCIR.setText(String.valueOf(0));
		this.planModel.setSumCIR(0L);
	}
	
	/* ######################## Setter and Getter Ends ######################## */

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		
		// The continuation checkbox's checked state is copied straight into the model.
		if (v.getId() == this.btnBack.getId()) {
			goBack();
		} else if (v.getId() == this.chkContinuation.getId()) {

			if (this.chkContinuation.isChecked())
				this.planModel.setAdvPreContinuation(true);
			else
				this.planModel.setAdvPreContinuation(false);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

		// The mode years and advance premium controls are updated only once a term is selected.
		// Until then oldMode stays unchanged, so a later mode event tries again.
		if (parent.getId() == this.spinnerMode.getId()) {
			
			this.mode = getMode();
			this.planModel.setMode(this.mode);

			if (this.oldMode != this.mode) {
				if (this.spinnerTerm.getSelectedItem() != null) {
					setModeYears();
					enableDisableAdvPre();
					this.oldMode = this.mode;
				}
			}
		}
		else if (parent.getId() == this.spinnerTerm.getId()) {
			
			// The term is stored in the model first. The PPT list, bonus and FAB that follow are
			// all built from that stored term.
			this.term = getTerm();
			this.planModel.setTerm(this.term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();

			if(this.validator.isTRApplicable()) {
				enableDisableTR(true);
				txtSumAssured.clearFocus();
			}
			else {
						
				// A rider that does not apply is set to "0", which the watcher ignores, and its
				// field is turned off.
				this.txtSumTR.setText("0");
				enableDisableTR(false);
			}
			
			if(this.validator.isCIRApplicable())
				enableDisableCIR(true);
			else {
						
				this.txtSumCIR.setText("0");
				enableDisableCIR(false);
			}	
			if (this.oldTerm != this.term) {
				this.oldTerm = this.term;
			}
			
		}
		else if(parent.getId() == this.spinnerPWB.getId()) {
						
			// "YES" is accepted only when the CIR sum is nonzero. Otherwise the spinner is reset
			// to its first item and PWB stays off.
			boolean activatePWB = false;
			if(this.spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")){
				
				if(getCIRSum()==0)
					this.spinnerPWB.setSelection(0);
				else
					activatePWB = true;
			} else
				activatePWB = false;
			
			this.planModel.setChkPWBSelected(activatePWB);
		}
		else if(parent.getId() == this.spinnerAge.getId()) {
			
			// The age must reach the model before validateAge runs and before initTermSpinner
			// rebuilds the term list for the new age.
			this.planModel.setAge(getAge());
			
			validateAge();
			initTermSpinner();
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// The sum assured is validated on loss of focus only after the age has passed. Gaining
		// focus records the view, so goBack can clear its focus.
		if (v.getId() == this.txtSumAssured.getId()) {			
			
			if (!hasFocus && this.planModel.isAgeValidated())
				validateSumAssured();
			else if(hasFocus)
				focusedView = txtSumAssured;				
		} 		
		
		else if (v.getId() == this.txtSumDAB.getId()) {
			if(!hasFocus)
				validateDAB();
			
			else if(hasFocus) {
				// When the DAB field gains focus after passing validation, it is refilled with the
				// sum stored in the model.
				if (this.planModel.isDABValidated()) {
					setDABValue(String.valueOf(this.planModel.getSumDAB()));
				}				
				focusedView = txtSumDAB;
			}
		}
		
		else if (v.getId() == this.txtSumTR.getId()) {
			
			if(!hasFocus)
				validateTR();
				
			else if(hasFocus) {
				
				if (this.planModel.isTRValidated()) {
					setTRValue(String.valueOf(this.planModel.getSumTR()));
				}				
				focusedView = txtSumTR;
			}
		}
		
		else if (v.getId() == this.txtSumCIR.getId()) {
			
			if(!hasFocus)
				validateCIR();
			else if(hasFocus) {
							
				if (this.planModel.isTRValidated()) {
					setTRValue(String.valueOf(this.planModel.getSumTR()));
				}				
				focusedView = txtSumCIR;
			}
		}
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	
	/**
	 * Returns a fixed tax value of 10. initBundle stores it through the static BIMData.setTax.
	 */
	public int getTax( ) {
		
		return 10;
	
	}

}
