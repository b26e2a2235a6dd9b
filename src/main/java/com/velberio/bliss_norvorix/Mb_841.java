/*
 * Runs the input form for plan 841. It collects age, term, premium paying term, mode, rider sums
 * and an amount whose meaning depends on the sum option, and it checks them through a
 * PlanValidator that writes flags into one shared PlanModel. Premiums come from a
 * PremiumCalculator built over that same model. Spinner selections and focus loss push values into
 * the model and enable or disable rider fields, while text edits clear the matching validated flag
 * so the next focus loss checks the value again. Back returns a serialized BIMData to the caller;
 * Preview fills one, prices every mode and runs WSTask to open IdeaMixActivity.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;
import norvorix.IdeaMixCalculator;
import norvorix.IdeaMixModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.GetMaturity;
import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;
import util.Utilities;

/**
 * This class gives plan view of plan no 841.
 * This class has all required user defined methods, to calculate Maturity
 * by using SumAssured and get SumAssured by Maturity, Premium etc.
 */
public class Mb_841 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Extras passed under "bundle"; enableDisabeAge reads PLAN_ADDED, AGE and NAME from it, and
	 * enableDisableButton reads PLAN_SPECIFIC.
	 */
	private Bundle bundle;
	private int plan;
	private Button btnPreview, btnBack;
	private int oldTerm = -1;
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode, spinnerStlmnt, spinnerSumOption, spinnerPreCount, spinnerAPYear,
	spinnerPWB, spinnerPolicyDuty;
	private PlanValidator validator;
	private PlanModel planModel;
	private DefaultValues defVal;
	private PremiumCalculator premiumCalculator;
	private DateCalc dateCalc;
	private MedicalReq medical_req;
	private String mode;
	/**
	 * Static so that the static WSTask can show it in onPreExecute and dismiss it in
	 * onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * Assigned on the background thread by calculatePreviewData for each preview.
	 */
	private static IdeaMixCalculator calculator;
	private ArrayAdapter<String> adapterAge;
	private String[] arrAge;
	/**
	 * minAge and maxAge come from defVal in initArrays; getProperAge also uses them as the bounds
	 * in its range message.
	 */
	private int spinnerPos, minAge, maxAge;
	private CheckBox chkContinuation;
	private ImageView img_info;
	private EditText txtSumDAB, txtSumTR, txtSumCIR;
	private TextView sumHead_tv;
	private GetMaturity maturity;
	/**
	 * Last sum assured that passed validation; -1 means none yet. validateSumAssured compares
	 * against it to skip checking an unchanged value again.
	 */
	private long oldSumAssured = -1;
	private int  year, month, day;
	private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
	private EditText txtSumAssured, txtDate, txtName, loyality, txtBonus, txtFab;
	/**
	 * Resolved basic sum assured, kept apart from the text field. CalculateSumAssured sets it,
	 * MyTextWatcher resets it to Long.MIN_VALUE on any edit and setSumOption sets it to 0, so
	 * getSumAssured is current only after CalculateSumAssured has run.
	 */
	private long sumAssured=Long.MIN_VALUE;
	private String oldMode = "";
	private TextView plan_tv;
	/**
	 * myPlanArray and myPlanNoArray hold the single plan entry; getModeWisePremium rebuilds
	 * modePremium. WSTask copies all three into the preview bundle.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	/**
	 * Filled by getMedicalReq; set to "N/A" when the result is one character or shorter.
	 */
	private static String medical_reqired;
	/**
	 * Passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	private int term = 0;
	private View focusedView;
	private LinearLayout sb_ll;
	private LinearLayout policyDuty_ll; 
	private ImageButton dateBtn;
	protected boolean isSumInitlized;
	/**
	 * Fraction of a year covered by one installment; both setModeYears overloads set it and pass
	 * it to planModel.
	 */
	private double years=1.0;
	/**
	 * modeFactor is installments per year (1, 2, 4 or 12). CalculateSumAssured uses it to scale an
	 * entered premium, and initBundle stores it in BIMData.
	 */
	private int modeFactor=1, yearly_pre=0, halfyearly_pre=0, 
			quarterly_pre=0, monthly_pre=0, sss_pre=0;
	/**
	 * Rebuilt by getPreview with exactly one BIMData; calculatePreviewData and getTotalPlanDetails
	 * read it from the background thread.
	 */
	private ArrayList<BIMData> premiumData;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loyality_form);
		bundle = getIntent().getBundleExtra("bundle");
		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("841 (Bima Diamond)");
		plan = 841;		
		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("841 (Bima Diamond)");
		myPlanNoArray.add("841");
		// App-private databases directory; the same string is rebuilt in calculatePreviewData.
		String path = "/data/data/" + this.getPackageName() + "/databases/";		
		// Table names plus plan number; this model is the shared state that validator, calculator
		// and this activity all read and write.
		planModel =  new PlanModel("RATES_MB", "CRITICAL", "TR836", "CRITICAL_PWB", "SLRIDERMAS", "PLANS" ,"REBATE",path, plan);
		// Construction order matters: defaults need the model, the validator needs both, and the
		// calculator needs all three.
		defVal = new ValuesPlan_14(getApplicationContext(), path, planModel);
		validator = new PlanValidator(getApplicationContext(), planModel, defVal);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
		dateCalc = new DateCalc();
		medical_req = new MedicalReq();
		maturity = new GetMaturity(getApplicationContext(), path); 
		// Must precede initFields, because the age adapter wraps arrAge.
		initArrays();
		initFields();
		addListeners();
		// Runs after the adapters exist, so the age position lookup can find the passed age.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);	
	}

	private void initArrays()
	{
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		// Inclusive range: for example, min 18 and max 50 gives 33 entries, "18" through "50".
		arrAge = new String[maxAge-minAge+1];
		for(int num=minAge, index=0; num<=maxAge; num++ , index++)
			arrAge[index] = String.valueOf(num);
	}

	private void initFields()
	{
		img_info = (ImageView) findViewById(R.id.info_imageView);		
		chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
		// Starts disabled; its selection is only changed in code, by validateCIR and by the PWB
		// branch of onItemSelected.
		spinnerPWB.setEnabled(false);
		spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
		// Enabled and disabled together with the DAB field by enableDisableDAB.
		spinnerPolicyDuty.setEnabled(false);
		policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
		policyDuty_ll.setVisibility(LinearLayout.VISIBLE);
		sb_ll = (LinearLayout)findViewById(R.id.sb_ll);
		sb_ll.setVisibility(LinearLayout.GONE);
		adapterAge = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrAge);
		adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Mode strings come from defVal; setModeYears recognises only six names, ignoring case,
		// and any other name leaves years and modeFactor as they were.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapterAge);	
		spinnerMode.setAdapter(adapter);
		txtDate = (EditText) findViewById(R.id.dob_eTxt);
		dateBtn = (ImageButton) findViewById(R.id.datePic);
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
		loyality = (EditText) findViewById(R.id.Loyality_etxt);
		loyality.setTextColor(Color.BLACK);
		// Starts at "0"; the term branch of onItemSelected overwrites it for terms 16, 20 and 24.
		loyality.setText("0");
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);
		txtSumTR.setTextColor(Color.BLACK);
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);
		txtBonus.setText("0");
		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");
		// Keeps the checkbox out of the focus chain; focus moves between the amount fields are
		// what trigger validation in onFocusChange.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		btnPreview = (Button) findViewById(R.id.preview_btn);
		btnBack = (Button) findViewById(R.id.button1);
	}

	private void addListeners()
	{
		// Text watchers clear validated flags on edit, focus listeners check values again on blur,
		// and spinners route through onItemSelected. The PPT and policy duty spinners get no
		// listener; their values are read when needed through getPpt and getPolicyDuty.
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
		spinnerStlmnt.setOnItemSelectedListener(this);
		spinnerSumOption.setOnItemSelectedListener(this);
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch listeners only recolour the button text; onTouch returns false, so the click still
		// reaches onClick.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);

	}

	/**
	 * Returns the form to the caller as a BIMData under "bim", inside a bundle stored as the
	 * "bundle" extra. If a flag fails, or age or sum is zero, it only shows a toast and stays
	 * open.
	 */
	private void goBack() 
	{
		// Clearing focus fires onFocusChange for the field still being edited, so its value is
		// checked before the flags below are read.
		if(focusedView != null)
			focusedView.clearFocus();
		// Pushed here because neither spinner has a selection listener.
		planModel.setPpt(getPpt());
		planModel.setPolicyDuty(getPolicyDuty());
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		BIMData data = new BIMData();
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge()!=0 && getSumAssured()!=0)
		{   
			// With a CIR sum below the defaults' minimum, the calculator is reset before
			// initBundle reads the premiums.
			if(getCIRSum() < defVal.getCIRMin())
				premiumCalculator.resetPremiumCalculator();
			planModel.setSumDAB( getDABSum());
			planModel.setSumCIR( getCIRSum());
			planModel.setSumTR( getTRSum());
			initBundle(data);
			bun.putSerializable("bim", data);
			intent.putExtra("bundle", bun);
			// The result code is RESULT_CANCELED even on success; the data travels in the intent's
			// "bundle" extra.
			setResult(RESULT_CANCELED, intent);
			finish();
		}else
		{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the preview. It synchronises the model with the form, fills one BIMData, prices every
	 * mode, then hands off to WSTask; if validation fails it only shows a toast.
	 */
	private void getPreview() {
		System.gc();
		if(focusedView != null)
			focusedView.clearFocus();
		planModel.setPpt(getPpt());
		planModel.setPolicyDuty(getPolicyDuty());
		// Sets years and modeFactor for the selected mode before that mode goes into the model, so
		// the premium getters in initBundle use matching values.
		setModeYears();
		planModel.setMode(getMode());
		// Resets the calculator so the premium getters recompute from the current model.
		premiumCalculator.resetPremiumCalc();
		BIMData data = new BIMData();
		// Runs before the validity check; its result lands in the static medical_reqired, which
		// WSTask reads.
		getMedicalReq();
		if(planModel.isSAValidated() && planModel.isAgeValidated() && getAge()!=0 && getSumAssured()!=0)
		{
			planModel.setSumDAB( getDABSum());
			planModel.setSumCIR( getCIRSum());
			planModel.setSumTR( getTRSum());
			initBundle(data);
			WSTask task = null;
			// Rebuilds modePremium a second time (initBundle already did). It leaves planModel's
			// mode, years and modeFactor set for "SSS", the last mode priced.
			getModeWisePremium();
			// These static settings overwrite the tax of 10 that initBundle stored through getTax.
			BIMData.setTax(30);
			BIMData.setTaxLimit(45000);
			// The list holds one entry; getTotalPlanDetails includes it only if its
			// isPreviewSelected returns true.
			premiumData = new ArrayList<BIMData>();
			premiumData.add(data);
			task = new WSTask();
			// Attach must come before execute, because onPreExecute and doInBackground use the
			// activity.
			task.attach(this); 
			task.execute();
		}
		else{
			Toast.makeText(getApplicationContext(), "Some values are Invalid.Enter right values.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies form values and calculator results into data. The premium getters reflect whatever
	 * mode and sums the caller put into planModel beforehand.
	 */
	private void initBundle(BIMData data)
	{
		data.setName(getName());
		data.setLoyality(getLoyality());
		data.setStrDate(getDate());
		data.setAge(getAge());
		data.setPlan(getPlan());
		data.setTerm(getTerm());
		data.setPpt(getPpt());
		data.setMode(getMode());	
		data.setSumAssured((int)getSumAssured());
		data.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider amount plus the RWB amount, rounded to the nearest integer;
		// for example, 120.4 + 35.3 = 155.7 gives 156.
		data.setRiderPremium((int)Math.round(premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB()));
		data.setTotalPremium(premiumCalculator.getTotalPremium());
		// Both the second-premium and sub-year fields take getSubYearPremium.
		data.setSecondPremium(premiumCalculator.getSubYearPremium());
		data.setSubYearPremium(premiumCalculator.getSubYearPremium());		
		data.setAdvPreContinuation(planModel.isAdvPreContinuation());
		data.setAdvPreYr(planModel.getAdvPreYear());
		data.setAdvPreCount(planModel.getAdvPreCount());		
		data.setBonus(getBonus());
		data.setFab(getFAB());
		data.setStlmntYr(getStlmntYr());
		data.setSumDAB((int)planModel.getSumDAB());
		data.setSumTR((int)planModel.getSumTR());
		// Static, so this value applies to every BIMData.
		BIMData.setTax(getTax());
		data.setModeFactor(modeFactor);
		data.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		data.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		data.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		// Runs after the per-rider premiums above are read, because it cycles planModel through
		// all six modes.
		getModeWisePremium();
		data.setModeWisePremium(modePremium);

	}

	private void getMedicalReq()
	{
		// Sends sum assured as both basic and, plus TR, as total, and the age twice; for example,
		// SA 500000 with TR 200000 sends "700000" as the total.
		medical_reqired = medical_req.MedicalRequirements(plan, String.valueOf(getSumAssured()), 
				String.valueOf(getSumAssured() + getTRSum()), String.valueOf(getAge()), String.valueOf(getAge()));
		if(medical_reqired.length()<=1)
		{
			medical_reqired = "N/A";
		}
	}

	private void initPPTSpinner()
	{
		// The PPT list depends on the term already set in planModel. Replacing the adapter resets
		// the spinner's selection.
		defVal.setPpt();
		String[] ppt = defVal.getPpt();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ppt);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapter);
	}

	private void initTermSpinner()
	{
		// The mode is pushed before the term list is computed. The new adapter makes the term
		// spinner report a selection, which runs the term branch of onItemSelected.
		planModel.setMode(getMode());
		defVal.setTerms();
		String[] terms = defVal.getTerms();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, terms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapter);
	}
	/**
	 * This method selects modeYears based on the Mode selected in the spinner:
	 * Yearly = modeYears =1; 
	 * Half Yearly = modeYears =0.5; 
	 * Quarterly = modeYears =0.25;
	 * Monthly = modeYears =0.08.
	 */
	private void setModeYears()
	{
		// The Monthly, Monthly ECS and SSS modes use 1/12.0, which is about 0.0833. An unmatched
		// mode keeps the previous years, which are still sent to the model.
		String strMode = spinnerMode.getSelectedItem().toString();
		if(strMode.equalsIgnoreCase("Yearly"))
		{
			years=1;
			modeFactor=1;
		}
		else if(strMode.equalsIgnoreCase("Half Yearly"))
		{
			years=0.5;
			modeFactor=2;
		}
		else if(strMode.equalsIgnoreCase("Quarterly"))
		{
			years=0.25;
			modeFactor=4;
		}
		else if(strMode.equalsIgnoreCase("Monthly"))
		{
			years=1/12.0;
			modeFactor=12;
		}
		else if(strMode.equalsIgnoreCase("Monthly ECS"))
		{
			years=1/12.0;
			modeFactor=12;
		}
		else if(strMode.equalsIgnoreCase("SSS"))
		{
			years=1/12.0;
			modeFactor=12;
		}
		planModel.setModeYears(years);
	}
	/**
	 * This method enables or disables Spinner Age.
	 * if plan is added to parent view then Age will be disabled else enabled.
	 * @param  Bundle bundle containing "PLAN_ADDED" parameter.
	 */
	private void enableDisabeAge(Bundle bun)
	{
		// getBoolean returns false when the key is absent, so the age and name stay editable.
		boolean isPlanAdded = bun.getBoolean("PLAN_ADDED");
		if(isPlanAdded)
		{
			try{
				int age = bun.getInt("AGE");
				// Failures in the lookup or selection are caught and printed, leaving the default
				// age.
				int pos = ((ArrayAdapter<String>)spinnerAge.getAdapter()).getPosition(String.valueOf(age));
				spinnerAge.setSelection(pos);
				txtName.setText(bun.getString("NAME"));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!isPlanAdded);
		txtName.setEnabled(!isPlanAdded);
		txtName.setFocusable(!isPlanAdded);
		txtName.setFocusableInTouchMode(!isPlanAdded);
	}
	/**
	 * This method disables TextView CIR.
	 * CIR is always disabled for this plan, whatever is passed.
	 * @param  boolean isEnabled
	 */
	private void enableDisableCIR(boolean isenabled)
	{
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}
	/**
	 * This method enables or disables TextView Term Rider.
	 * if Term Rider validated then Term Rider will be enabled else disabled.
	 * @param  boolean isEnabled
	 */
	private void enableDisableTR(boolean isenabled)
	{
		txtSumTR.setEnabled(isenabled);
		txtSumTR.setFocusable(isenabled);
		txtSumTR.setFocusableInTouchMode(isenabled);
	}
	/**
	 * This method enables or disables TextView DAB.
	 * if DAB validated then DAB will be enabled else disabled.
	 * @param  boolean isEnabled
	 */
	private void enableDisableDAB(boolean isenabled)
	{
		txtSumDAB.setEnabled(isenabled);
		txtSumDAB.setFocusable(isenabled);
		txtSumDAB.setFocusableInTouchMode(isenabled);
		// The policy duty spinner follows the DAB field's enabled state.
		spinnerPolicyDuty.setEnabled(isenabled);
	}
	/**
	 * This method enables or disables Advance Premium related spinners.
	 * if mode is Yearly or Half yearly then Advance Premium will be enabled else disabled.
	 * 
	 */
	private void enableDisableAdvPre()
	{
		String mode = getMode();
		// equals is case-sensitive, so only the exact strings YEARLY and HALF YEARLY take the
		// enabling branch.
		if(mode.equals("YEARLY") || mode.equals("HALF YEARLY"))
		{
			spinnerAPYear.setEnabled(true);
			spinnerPreCount.setEnabled(true);
			chkContinuation.setEnabled(true);
			// Enabling resets the advance premium count in the model to 0.
			planModel.setAdvPreCount(0);
		}else
		{
			spinnerAPYear.setEnabled(false);
			spinnerPreCount.setEnabled(false);
			chkContinuation.setEnabled(false);		
		}		
	}
	/**
	 * This method returns current Date.
	 * 	
	 */
	public String  getDate()
	{
		// Today's date, not the date of birth. The month gets +1 because Calendar months start at
		// 0, and neither part is zero-padded: day 5 of month index 2 gives "5/3/" followed by the
		// year.
		Calendar calendar=GregorianCalendar.getInstance();
		return calendar.get(Calendar.DATE)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.YEAR);

	}

	/**
	 * Checks the resolved sum only when it differs from the last accepted value and the term
	 * spinner has loaded. The failure branch posts requestFocus so it runs after the current focus
	 * change finishes. When the sum is unchanged, the validated flag cleared by MyTextWatcher is
	 * simply restored. If terms are not loaded and the value changed, nothing happens and the flag
	 * stays false.
	 */
	private void validateSumAssured() {
		long saSelected = getSumAssured();
		if(oldSumAssured != saSelected && spinnerTerm.getSelectedItem()!=null) {
			validator.validateSumAssured(saSelected);
			if(!planModel.isSAValidated())
			{
				txtSumAssured.post(new Runnable() {
					public void run(){
						txtSumAssured.requestFocus();
					}
				});
			}
			else
			{
				// The state set here is overwritten two lines below by planModel.isEnableTR, so
				// the model decides the final TR state.
				if(getSumAssured()<defVal.getTRMin()) 
					enableDisableTR(false);
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				planModel.setFABColumn(saSelected);
				// Once the basic sum is accepted, all three rider flags are set to validated.
				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);
				setFABValue();
				oldSumAssured = saSelected;
			}
		} else if(oldSumAssured == saSelected){
			planModel.setSAValidated(true);
		}
	}

	private void setBonusValue()
	{
		// Recomputes the bonus from defVal and shows it; getBonus parses it back later.
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}

	private void setFABValue()
	{
		// Recomputes the FAB, which depends on the FAB column set from the sum assured, and shows
		// it.
		defVal.resetFab();
		int fab = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
	}

	private void validateAge() 
	{

		// The validator sets the age and rider flags in planModel. Each rider flag is read before
		// its enable call and written back after it, so the flags end as the validator left them.
		int age = getAge();
		validator.validateAge(age);
		enableDisableDAB(planModel.isEnableDAB());
		boolean isDABValidated =planModel.isDABValidated();
		planModel.setDABValidated(isDABValidated);
		boolean isTRValidated =planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(isTRValidated);
		boolean isCIRValidated =planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(isCIRValidated);
	}

	private void enableDisableButton(Bundle bundle)
	{	
		// Reads the field rather than the parameter; onCreate passes the same object. When
		// PLAN_SPECIFIC is false, the layout's default visibility stays.
		if(this.bundle.getBoolean("PLAN_SPECIFIC"))
		{
			btnBack.setVisibility(Button.GONE);
			btnPreview.setVisibility(Button.VISIBLE);
		}	
	}

	private void validateCIR() 
	{
		long cirSum = getCIRSum();
		// The validator records the result in planModel's CIR flag, which the branches below read.
		validator.validateCIR(cirSum);
		//If Critical Illness rider sum assured is not validated
		if(!planModel.isCIRValidated())
		{
			// To set or focus on control
			txtSumCIR.post(new Runnable() {
				public void run(){
					txtSumCIR.requestFocus();
				}
			});
		}
		//If sum assured is changed and validated, remember it.
		else if(oldSumCIR != cirSum && planModel.isCIRValidated())
		{
			oldSumCIR = cirSum;
		}
		// A zero CIR forces the PWB spinner back to its first item.
		if(cirSum == 0)
			spinnerPWB.setSelection(0);

	}

	private void validateDAB() 
	{
		long dabSum = getDABSum();
		// The validator sets planModel's DAB flag; on success the accepted value is remembered in
		// oldSumDab.
		validator.validateDAB(dabSum);
		//If DAB sum assured is not validated
		if(!planModel.isDABValidated())
		{
			// To set or focus on control
			txtSumDAB.post(new Runnable() {
				public void run(){
					txtSumDAB.requestFocus();
				}
			});
		}
		//If sum assured is changed and validated, remember it.
		else if(oldSumDab != dabSum && planModel.isDABValidated())
		{
			oldSumDab = dabSum;
		}

	}

	private void validateTR() 
	{
		long trSum = getTRSum();
		// The validator sets planModel's TR flag; on success the accepted value is remembered in
		// oldSumTR.
		validator.validateTR(trSum);
		//If Term rider sum assured is not validated
		if(!planModel.isTRValidated())
		{
			// To set or focus on control
			txtSumTR.post(new Runnable() {
				public void run(){
					txtSumTR.requestFocus();
				}
			});
		}
		//If sum assured is changed and validated, remember it.
		else if(oldSumTR != trSum && planModel.isTRValidated())
		{
			oldSumTR = trSum;
		}

	}

	/**
	 * This method returns current Plan Number selected.
	 * 
	 */
	public int getPlan()
	{
		return plan;
	}

	/**
	 * This method returns currently selected premium mode.
	 * 
	 */
	public String  getMode()
	{
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * This method returns current age of the customer.
	 * 
	 */
	public int  getAge()
	{
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	/**
	 * This method returns current value of Loyality.
	 * 
	 */
	private int  getLoyality()
	{
		// Returns 0 when the text is empty or not an integer.
		int loyality = 0;
		try {
			loyality = Integer.parseInt(this.loyality.getText().toString());
		} catch (Exception ex) {
		}
		return loyality;
	}

	/**
	 * This method returns current value of Name. 
	 * 
	 */
	private String  getName()
	{
		String  name = "";
		if(txtName.getText()!=null)
			name = txtName.getText().toString();
		return name;
	}


	/**
	 * This method returns current selected value of Bonus. 
	 * 
	 */
	private int  getBonus()
	{
		int bonus = 0;
		try{
			bonus = Integer.parseInt(txtBonus.getText().toString());
		} catch(Exception ex){}
		return bonus;
	}

	/**
	 * This method returns FAB amount 
	 * @return fab -> total FAB 
	 * 
	 */
	private int  getFAB()
	{
		int fab = 0;
		try{
			fab = Integer.parseInt(txtFab.getText().toString());
		} catch(Exception ex){}

		return fab;
	}


	/**
	 * This method returns current selected value of Death Accidental Benefit
	 *  rider Sum Assured.
	 * 
	 */
	private long  getDABSum()
	{
		long dabSum = 0;
		try {

			// Returns 0 for empty or non-numeric text, such as "12,000".
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception ex) {
		}
		return dabSum;
	}

	/**
	 * This method returns current selected value of TermRider Sum Assured 
	 * 
	 */
	private long  getTRSum()

	{
		long trsum = 0;
		try {
			trsum=Long.parseLong(txtSumTR.getText().toString());;
		} catch (Exception ex) {
		}
		return trsum;
	}
	/**
	 * This method returns current selected value of Critical Illness
	 * Rider Sum Assured.
	 * 
	 */
	private long  getCIRSum()
	{
		long cirsum = 0;
		try {
			cirsum = Long.parseLong(txtSumCIR.getText().toString());
		} catch (Exception ex) {

		}
		return cirsum;
	}

	/**
	 * This method returns current selected value Policy Duty chargess(PDC)
	 * 
	 */
	public String getPolicyDuty()
	{
		return spinnerPolicyDuty.getSelectedItem().toString();
	}

	/**
	 * This method returns current selected value PPT 
	 * 
	 */
	private int getPpt()
	{
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	/**
	 * This method returns current selected value Term 
	 * 
	 */
	private int  getTerm()
	{
		// Throws if the term spinner has no adapter yet; validateSumAssured and the mode branch
		// check getSelectedItem for null before relying on it.
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}

	private int  getStlmntYr()
	{
		return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	/**
	 * This method sets DAB value to TextView.
	 * @param dABValue -> Death Accident Benefit amount.
	 * 
	 */
	private void setDABValue(String dABValue)
	{
		txtSumDAB.setText(dABValue);

	}
	/**
	 * This method sets Term Rider value to TextView.
	 * @param trValue -> Term Rider amount.
	 * 
	 */
	private void setTRValue(String trValue)
	{
		txtSumTR.setText(trValue);
	}
	/**
	 * This method resets the Critical Illness Rider amount to 0,
	 * whatever value is passed.
	 * 
	 */
	private void setCIRValue(String cirValue)
	{
		txtSumCIR.setText(String.valueOf(0));
		planModel.setSumCIR(0);
	}

	/**
	 * Back and Preview first resolve an unvalidated amount through CalculateSumAssured, so they
	 * use a converted sum assured. The info image opens PlanInfoDetails with plan "841".
	 */
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == btnBack.getId())
		{
			if(planModel.isSAValidated()){
				goBack();
			}
			else
			{
				CalculateSumAssured();
				goBack();
			}
		}
		else if(v.getId() == img_info.getId())
		{
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan",String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent );	
		}
		else if (v.getId() == btnPreview.getId()) {
			if(planModel.isSAValidated()){
				getPreview();
			}
			else
			{
				CalculateSumAssured();
				getPreview();
			}
		}
		else if(v.getId()== dateBtn.getId()){

			showDialog(DATE_DIALOG_ID);
		}


	}

	/**
	 * Red text while pressed and black on release; returning false lets the click be delivered.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) 
	{
		if(v.getId() == btnBack.getId())
		{

			if(e.getAction() == MotionEvent.ACTION_DOWN)
				btnBack.setTextColor(Color.RED);
			else if(e.getAction() == MotionEvent.ACTION_UP)
				btnBack.setTextColor(Color.BLACK);
		}
		else if(v.getId() == btnPreview.getId())
		{
			if(e.getAction() == MotionEvent.ACTION_DOWN)
				btnPreview.setTextColor(Color.RED);
			else if(e.getAction() == MotionEvent.ACTION_UP)
				btnPreview.setTextColor(Color.BLACK);
		}
		return false;
	}

	/**
	 * Dispatches on the spinner that fired. Age, term and mode changes cascade: a new age rebuilds
	 * the term list, and the resulting term selection rebuilds the PPT list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	{
		if(parent.getId() == spinnerMode.getId())
		{
			mode = getMode();
			planModel.setMode(mode);
			// The mode side effects wait until terms are loaded, so the initial selection during
			// setup does nothing beyond updating the model.
			if(oldMode != mode && spinnerTerm.getSelectedItem()!=null)
			{
				setModeYears();	
				enableDisableAdvPre();
				oldMode = mode;
			}
		}
		else if(parent.getId() == spinnerTerm.getId()){
			term = getTerm();
			// The term goes into the model before the PPT, bonus and FAB are recomputed, because
			// all three read it.
			planModel.setTerm(term);
			initPPTSpinner();
			setBonusValue();
			setFABValue();
			if(validator.isTRApplicable())
			{
				enableDisableTR(true);
				// If the amount field had focus, clearing it fires onFocusChange, which resolves
				// the sum through CalculateSumAssured when age is validated.
				txtSumAssured.clearFocus();
			}
			else
			{
				// Zeroing first keeps the TR flag: MyTextWatcher does not clear flags on "0".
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
			if(oldTerm != term)
			{
				oldTerm = term;
			}
			// Terms other than 16, 20 and 24 keep the previous loyalty text.
			if(term==16)
			{
				loyality.setText("350");
			}
			else if(term==20)
			{
				loyality.setText("400");
			}
			else if(term==24)
			{
				loyality.setText("450");
			}
			
		}
		else if(parent.getId()==spinnerPWB.getId())
		{
			boolean bln = false;
			// YES is accepted only with a non-zero CIR sum. With a CIR of 0, choosing YES snaps
			// back to item 0 and the flag stays false.
			if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
			{
				if(getCIRSum() == 0)
					spinnerPWB.setSelection(0);
				else
					bln = true;
			}
			planModel.setChkPWBSelected(bln);
		}
		else if(parent.getId() == spinnerAge.getId()){
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();
		}else if(parent.getId() == spinnerSumOption.getId())
		{
			setSumOption();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus on the amount field resolves the sum; on a rider field it checks the value.
		// Gaining focus records focusedView so Back and Preview can clear it.
		if(v.getId() == txtSumAssured.getId())
		{
			if(!hasFocus && planModel.isAgeValidated())
			{
				CalculateSumAssured();
			} 
			else if(hasFocus){
				focusedView=txtSumAssured;
			}
		}
		else if (v.getId() == txtSumDAB.getId()) 
		{
			if(!hasFocus) {
				validateDAB();
			}
			else if(hasFocus)
			{
				if(planModel.isDABValidated())
					setDABValue(String.valueOf(planModel.getSumDAB()));
				focusedView=txtSumDAB;
			}
		} else if (v.getId() == txtSumTR.getId()) {
			if(!hasFocus) {
				validateTR();
			}
			else if(hasFocus)
			{
				if(planModel.isTRValidated())
					setTRValue(String.valueOf(planModel.getSumTR()));
				focusedView=txtSumTR;
			}
		} 
		else if(v.getId() == txtSumCIR.getId()){
			if(!hasFocus) {
				validateCIR();
			}
			else if(hasFocus)
			{
				if(planModel.isCIRValidated())
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				focusedView=txtSumCIR;
			}
		}

	}

	private String getSumOptionValue()
	{
		return spinnerSumOption.getSelectedItem().toString();
	}

	private void setSumOption()
	{
		// The first label containing "Sum", "Premium" or "Maturity" wins; CalculateSumAssured uses
		// the same order.
		if (getSumOptionValue().contains("Sum"))
			sumHead_tv.setText(this.getResources().getString(R.string.sum_assured));
		else if(getSumOptionValue().contains("Premium"))
			sumHead_tv.setText(this.getResources().getString(R.string.premium));
		else if(getSumOptionValue().contains("Maturity"))
			sumHead_tv.setText(this.getResources().getString(R.string.maturity_amnt));
		// Clearing the text fires MyTextWatcher, which sets the sum to Long.MIN_VALUE; the next
		// line then leaves it at 0.
		txtSumAssured.setText("");
		setSumAssured(0);
	}

	/**
	 * This method returns current selected value Sum Assured 
	 * 
	 */
	private long getSumAssured()
	{
		// Long.MIN_VALUE after any edit to the amount field until CalculateSumAssured runs, and 0
		// right after the sum option changes.
		return sumAssured;
	}

	private void setSumAssured(long amnt)
	{
		sumAssured=amnt;
	}

	private long getEnteredSum()
	{
		long entdSum=0;
		try {
			// Raw typed amount; 0 when empty or non-numeric. Its meaning depends on the sum
			// option.
			entdSum = Long.parseLong(txtSumAssured.getText().toString());

		} catch (Exception ex) {
		}
		return entdSum;
	}

	/**
	 * Turns the typed amount into a sum assured by the selected option. "Sum" takes the amount as
	 * is. "Premium" reverses the calculator, and "Maturity" asks GetMaturity. The last two are
	 * raised to the defaults' minimum, and all paths refresh the FAB.
	 */
	private void CalculateSumAssured()
	{
		long SA =0;
		if (getSumOptionValue().contains("Sum"))
		{
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if(getSumOptionValue().contains("Premium"))
		{
			if(getMode().equalsIgnoreCase("All"))
			{
				// "All" is priced as Yearly, so modeFactor becomes 1.
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			}
			else 
			{
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// An entered premium is scaled to a yearly amount: 2000 with Monthly gives 2000 × 12 =
			// 24000.
			planModel.setEntered_sum(getEnteredSum()*modeFactor);
			SA = premiumCalculator.calculateReverseSum();
			// Floors the result at the minimum: a reverse sum of 80000 with a minimum of 100000
			// becomes 100000.
			setSumAssured(SA>defVal.getSumAssuredMin()?SA:defVal.getSumAssuredMin());
			validateSumAssured();
		} 
		else if(getSumOptionValue().contains("Maturity"))
		{
			
			SA=maturity.getSumFromMaturity(plan, getEnteredSum(),
					getTerm(),getBonus(),getFAB());
			setSumAssured(SA>defVal.getSumAssuredMin()?SA:defVal.getSumAssuredMin());
			validateSumAssured();
		}
		// Runs for every option, so the FAB shown matches the resolved sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();
	}


	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) 
		{
		// The picker opens on today's date; any other id returns null.
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, datePickerListener, year, month,day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener =new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String strDate, strMonth, strDay;
			strDate=String.valueOf(year);
			strMonth=String.valueOf(selectedMonth+1);
			strDay=String.valueOf(selectedDay);
			// selectedMonth is zero-based, so month < 9 means the shown month is below 10: index 2
			// becomes "03". A day of 7 becomes "07", giving dd/MM/yyyy.
			if(month<9)
			{
				strMonth="0"+strMonth;	
			}
			if(day<10)
			{
				strDay="0"+strDay;
			}
			txtDate.setText(strDay+"/"+strMonth+"/"+strDate);
			// Turns the date of birth into an age and selects it in the age spinner, which fires
			// the age branch of onItemSelected.
			getProperAge();
		}
	};

	public ArrayList<BIMData> getPremiumData()
	{
		return premiumData;
	}

	/**
	 * One row per BIMData whose isPreviewSelected is true. The row number starts at 1 and the term
	 * and PPT are joined, for example "16/12". An exception stops the loop but returns the rows
	 * built so far.
	 */
	private ArrayList<String[]> getTotalPlanDetails(){
		ArrayList<String[]> list = new ArrayList<String[]>();	
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if(premiumData.get(i).isPreviewSelected())
					list.add(new String[]{
							String.valueOf(i+1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm())
							+"/"+String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i).getBasicPremium()),
							String.valueOf(premiumData.get(i).getRiderPremium()),
							String.valueOf(premiumData.get(i).getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i).getSecondPremium())
					});
			}
		} catch (Exception e) {
		}
		return list;
	}

	private String getDateOfBirth()
	{
		return txtDate.getText().toString();
	}

	private void getProperAge()
	{
		// The age comes back as a string from DateCalc; an out-of-range age only produces a toast,
		// and the lookup below still runs.
		String strAge =dateCalc.getCurrentAge(plan, getDateOfBirth());
		if((Integer.parseInt(strAge) < minAge)  || (Integer.parseInt(strAge) > maxAge)){
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(strAge);
		spinnerAge.setSelection(spinnerPos);
	}

	private void getModeWisePremium(){
		// Starts a fresh list each call and resets the calculator before pricing the first mode.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();
		getpremium();
	}
	/**
	 * Prices six modes in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS and
	 * SSS. Each is stored with the first service tax rate applied, and the calculator is reset
	 * between modes so each total is recomputed. Consumers of modePremium depend on this index
	 * order.
	 */
	public void getpremium()
	{
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();		
		halfyearly_pre=getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();		
		quarterly_pre=getPremiumByMode("Quarterly");
		modePremium.add(Utilities.getPremiumWithST(quarterly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();		
		monthly_pre=getPremiumByMode("Monthly");
		modePremium.add(Utilities.getPremiumWithST(monthly_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();		
		sss_pre=getPremiumByMode("Monthly ECS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();
		sss_pre=getPremiumByMode("SSS");
		modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));		
		premiumCalculator.resetPremiumCalc();
	}	
	/**
	 * Puts the mode into the model and updates years and modeFactor before asking for the total,
	 * leaving the model in this mode afterwards.
	 */
	private int getPremiumByMode(String mode){
		planModel.setMode(mode);
		if(oldMode != mode)
		{
			setModeYears(mode);
			oldMode = mode;
		}	
		return premiumCalculator.getTotalPremium();
	}


	private void setModeYears(String mode)
	{
		if(mode.equalsIgnoreCase("Yearly"))
		{
			years=1;
			modeFactor=1;
		}
		else if(mode.equalsIgnoreCase("Half Yearly"))
		{
			years=0.5;
			modeFactor=2;
		}
		else if(mode.equalsIgnoreCase("Quarterly"))
		{
			years=0.25;
			modeFactor=4;
		}
		else if(mode.equalsIgnoreCase("Monthly"))
		{
			years=1/12.0;
			modeFactor=12;
		}
		else if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			years=1/12.0;
			modeFactor=12;
		}
		else if(mode.equalsIgnoreCase("SSS"))
		{
			years=1/12.0;
			modeFactor=12;
		}
		planModel.setModeYears(years);
	}

	public int getTax()
	{
		// Fixed value that initBundle stores as the static BIMData tax.
		return 10;
	}

	/**
	 * Reaches the activity only through attach, and reads the static fields myPd_ring,
	 * myPlanArray, myPlanNoArray, modePremium and medical_reqired.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void>
	{
		private String exception = null;
		private Mb_841 activity = null;
		private Intent intent = null;
		private boolean isFinished;

		public void attach(Mb_841 activity) 
		{
			this.activity = activity;
		}
		public void detach(){
			this.activity = null;
		}
		/**
		 * Runs on the main thread before the background work and shows a cancelable, indeterminate
		 * progress dialog.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring=ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);
		}

		/**
		 * Builds the IdeaMixActivity intent whether or not the calculation succeeds. It adds the
		 * plan lists, mode premiums, medical text, the agntCpy flag and the plan detail rows.
		 * calculatePreviewData adds the model under "bun" only on success.
		 */
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			Bundle args = new Bundle();
			args.putStringArrayList("planlist", myPlanArray);
			args.putStringArrayList("planNolist", myPlanNoArray);
			args.putStringArrayList("modePrem", modePremium);
			args.putString("medical", medical_reqired);		
			args.putString("agntCpy", "true");
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", args);			
			return null;
		}
		/**
		 * Back on the main thread, it dismisses the dialog, then either shows the error text or
		 * starts the preview screen.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			isFinished = true;
			myPd_ring.dismiss();
			if(exception!=null)
			{
				CustomAlert.getAlert(exception, activity);
			}
			else
			{
				activity.startActivity(intent);
			}
		}
		public boolean isFinished()
		{
			return isFinished;
		} 
		public void setFinished()
		{
			isFinished = true;
		}

	}
	/**
	 * Returns null on success and an error message otherwise. Empty premium data and a
	 * non-positive calculateSpecificPlan result are the two failure cases, and only the first
	 * BIMData's name and age seed the model.
	 */
	private static String calculatePreviewData(Mb_841 activity, Intent intent)
	{
		if(!activity.getPremiumData().isEmpty())
		{
			Bundle bun = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());
			String path  = "/data/data/" + activity.getPackageName() + "/databases/";
			calculator = new IdeaMixCalculator(activity.getApplicationContext(), path, activity.getPremiumData(), model);
			int retVal = calculator.calculateSpecificPlan();
			if(retVal>0)
			{
				bun.putSerializable("model", model);
				intent.putExtra("bun", bun);
				return null;
			}
			return "Please Correct your Values.";
		}
		return "Please Fill Full Details for Plan Presentation!";
	}

	 /**
	  * Marks values as needing validation again after edits. Any change to the amount field clears
	  * its flag and resets the resolved sum. A rider field clears its flag unless the new text is
	  * exactly "0", so zeroing a rider in code keeps it validated.
	  */
	 class MyTextWatcher implements TextWatcher{
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			if(view.getId()==txtSumAssured.getId()){
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
			}
			else if(view.getId()==txtSumDAB.getId()){
				if(!txtSumDAB.getText().toString().equals("0"))
					planModel.setDABValidated(false);
			}
			else if(view.getId()==txtSumTR.getId()){
				if(!txtSumTR.getText().toString().equals("0"))
					planModel.setTRValidated(false);
			}
			else if(view.getId()==txtSumCIR.getId()){
				if(!txtSumCIR.getText().toString().equals("0"))
					planModel.setCIRValidated(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	/**
	 * Returning false leaves editor actions to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		return false;
	}
}
