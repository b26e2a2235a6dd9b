/*
 * Collects the inputs for one insurance plan quote (age, term, payment mode, sum assured and rider
 * sums), checks them through a PlanValidator, and either returns the result to the calling screen
 * or builds a preview. onCreate creates one PlanModel and hands it to the default-value provider,
 * the validator and the premium calculator, so every later step reads and writes that shared
 * model. Spinner selections and focus changes push values into the model and run validation. Text
 * edits clear the model's validated flags, so Back and Preview go ahead only after leaving a field
 * has revalidated it. Preview fills one BIMData, works out premiums for each payment mode, and
 * hands off to WSTask, which runs the calculator in the background and starts the result screen.
 * Static fields carry the progress dialog, plan lists, mode premiums and medical text between the
 * activity and the static task.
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
import android.view.Menu;
import android.view.MenuItem;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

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
 * The activity is its own listener for focus, spinner, touch, click and editor events, and each
 * handler picks its branch by comparing view ids.
 */
public class Sp_859 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,View.OnTouchListener,View.OnClickListener, TextView.OnEditorActionListener
{
	
	/**
	 * Rider sum inputs; like the sum assured field, each is validated when it loses focus.
	 * enableDisableTR and enableDisableCIR disable the TR and CIR fields whatever argument they
	 * receive.
	 */
	private EditText txtSumDAB,txtSumTR,txtSumCIR;
	
	/**
	 * Bonus and FAB are filled from defVal and read back by getBonus and getFAB, which give 0 when
	 * the text does not parse; the tax field starts at 30.
	 */
	private EditText txtFab,txtBonus,etTax;
	private ImageButton dateBtn;
	private ImageView img_info;
	
	private LinearLayout linLayoutTax;
	 
	private Spinner spinnerPreCount,spinnerAPYear;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	private PlanModel planModel;
	private EditText txtDate;
	protected boolean isSumInitlized;
	private GetMaturity maturity;
	private PremiumCalculator premiumCalculator;
	private DefaultValues defVal;
	private EditText txtName;
	private PlanValidator validator;
	private String mode;
	private MedicalReq medical_req;
	private TextView sumHead_tv;
	private Spinner spinnerPWB,spinnerMode;
	
	/**
	 * Filled by getpremium with the total premium for each mode it computes.
	 */
	private int yearly_pre=0,halfyearly_pre=0,quarterly_pre=0,monthly_pre=0,sss_pre=0;
	/**
	 * Static and replaced on each preview by calculatePreviewData, which runs on the WSTask
	 * background thread.
	 */
	private static IdeaMixCalculator calculator;
	private EditText txtSumAssured;
	
	
	/**
	 * Last sum assured that passed validation; -1 means none has passed yet.
	 */
	private long oldSumAssured=-1;
	private int oldTerm=-1;
	private int term=0;

	private TextView plan_tv;
	private View focusedView;

	/**
	 * Fraction of a year covered by one installment, set by setModeYears: 1 for yearly, 0.5 half
	 * yearly, 0.25 quarterly, 1/12 for the monthly modes.
	 */
	private double years = 1.0;
	/**
	 * Last rider sums that passed validation; -1 means none yet.
	 */
	private long oldSumDab=-1,oldSumTR=-1,oldSumCIR=-1;
	
	/**
	 * Last mode handled, shared by the mode spinner handler and getPremiumByMode, so a preview
	 * leaves it at the last mode whose premium was computed.
	 */
	private String oldMode="";
	private int plan;

	 /**
	  * Raw date picker values; month is zero-based as the picker delivers it.
	  */
	 private int year,month,day;
	 private CheckBox chkContinuation;
 	 private Bundle bundle;
 	 
 	 /**
 	  * Built in getPreview with exactly one BIMData and read by WSTask through getPremiumData.
 	  */
 	 private ArrayList<BIMData> premiumData;
	   
	   private String[] arrAge;
		private ArrayAdapter<String> adapterAge;
		private Spinner spinnerAge;
		private Spinner spinnerTerm;
		private Spinner spinnerPPT;
	
   private Button btnBack,btnPreview;
	private Spinner spinnerAgeExtra;
	private long sumAssured = Long.MIN_VALUE;
	/**
	 * Static list built by getModeWisePremium: yearly, half yearly, two "N/A", Monthly ECS, "N/A"
	 * in that order, or empty in Single mode; WSTask sends it under "modePrem".
	 */
	private static ArrayList<String> modePremium;
	
	private Spinner spinnerPremiumOption;
	private int minAge;
	private int maxAge;
	
	/**
	 * Static so the static WSTask can show and dismiss it; onDestroy dismisses it and sets it to
	 * null.
	 */
	private static ProgressDialog myPd_ring = null;
	/**
	 * Latest preview task, kept so onDestroy can cancel it.
	 */
	private WSTask wsTask;
	/**
	 * Medical requirement text from getMedicalReq, replaced by "N/A" when the lookup returns at
	 * most one character.
	 */
	private static String medical_reqired = null;
	/**
	 * Single-entry plan name and number lists created in onCreate; static so WSTask can put them
	 * in its bundle.
	 */
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	private DateCalc dateCalc;
	/**
	 * Installments per year (1, 2, 4 or 12), paired with years and stored into BIMData by
	 * initBundle.
	 */
	private int modeFactor = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_859);
		Intent it = getIntent();
		// The caller must supply a Bundle under "bundle": enableDisabeAge and enableDisableButton
		// both read flags from it.
		bundle = it.getBundleExtra("bundle");
		plan_tv=(TextView)findViewById(R.id.plan_no_txtv);
		plan_tv.setText("859 (Saral Jeevan Bima)");
        plan=859;
        myPlanArray = new ArrayList<String>();
        myPlanNoArray = new ArrayList<String>();
        myPlanArray.add("859 (Saral Jeevan Bima)");
        myPlanNoArray.add("859");

		// Database directory derived from the package name; the model, default values and maturity
		// helper all get this same path.
		String path = "/data/data/" + getPackageName() + "/databases/";
		// This model is the shared state: defVal, validator and premiumCalculator are each built
		// with this same instance.
		planModel =  new PlanModel("RATE_859","CRITICAL","TR","CRITICAL_PWB","SLRIDERMAS","PLANS","REBATE",path,plan);
		defVal = new ValuesPlan_14(getApplicationContext(),path,planModel);
        validator = new PlanValidator(getApplicationContext(),planModel,defVal); 
	    premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal,planModel,validator);
	    
	    dateCalc = new DateCalc();
	    medical_req = new MedicalReq();
	    
	    maturity = new GetMaturity(getApplicationContext(),path);
		// Order matters: initArrays must run before initFields, whose age adapter uses arrAge. The
		// views must exist before addListeners. enableDisabeAge looks up an age in the adapter, so
		// it comes after both.
		initArrays();
		initFields();
		addListeners();
		
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}
	
	private void initArrays() 
	{
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		
		// Inclusive count of ages; for example, bounds 18 and 65 give 48 entries, "18" through
		// "65".
		int totalAge = maxAge - minAge + 1;
		
		arrAge = new String[totalAge];
		int j = 0;
		for(int i = minAge; i <= maxAge; i++)
		{
			arrAge[j] = String.valueOf(i);
			j++;
		}
	}
	
	
	private void initFields() 
	{	
		img_info = (ImageView)findViewById(R.id.info_imageView);
		
		chkContinuation = (CheckBox)findViewById(R.id.conti_cb);
		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
		spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
		spinnerPremiumOption = (Spinner) findViewById(R.id.spinner_premium_option);
		sumHead_tv = (TextView)findViewById(R.id.sum_txtv);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);        
        
        // Backs the age spinner; getProperAge and enableDisabeAge find positions in it by the age
        // string.
        adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
        adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAge.setAdapter(adapterAge);        
        
		txtName = (EditText) findViewById(R.id.name_etxt);
		txtSumAssured=(EditText)findViewById(R.id.sum_etxt);
		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		etTax.setText(String.valueOf(30));
		
		
		txtDate=(EditText) findViewById(R.id.dob_eTxt);
		dateBtn=(ImageButton)findViewById(R.id.datePic);
		
		txtSumDAB = (EditText) findViewById(R.id.dab_etxt); 
		txtSumDAB.setTextColor(Color.BLACK);
		txtSumCIR = (EditText) findViewById(R.id.cir_etxt); 
		txtSumCIR.setTextColor(Color.BLACK);
		txtSumTR = (EditText) findViewById(R.id.tr_etxt);       
		txtSumTR.setTextColor(Color.BLACK);
		
		txtBonus = (EditText) findViewById(R.id.bonus_etxt);	
		// Bonus and FAB start at "0" until the term handler fills them from defVal.
		txtBonus.setText("0");
		
		txtFab = (EditText) findViewById(R.id.fab_etxt);	
		txtFab.setText("0");
		
		// Not focusable, so tapping the checkbox leaves focus on the current sum field and does
		// not trigger that field's validation.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);
		
		btnBack = (Button)findViewById(R.id.button1);
		btnPreview = (Button)findViewById(R.id.preview_btn);		
	}
	
	
	
	private void addListeners() 
	{
		// Watchers react to each edit by clearing or rechecking flags; the focus listeners added
		// below run the full validation when a field is left.
		txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
		txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
		txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
		txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));

		// The PPT and extra-age spinners get no listener; their values are read only when Back or
		// Preview runs.
		spinnerTerm.setOnItemSelectedListener(this);
		spinnerMode.setOnItemSelectedListener(this);		
		spinnerAPYear.setOnItemSelectedListener(this);		
		spinnerPreCount.setOnItemSelectedListener(this);
		spinnerPWB.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		spinnerPremiumOption.setOnItemSelectedListener(this);
		
		
		txtSumAssured.setOnFocusChangeListener(this);
		txtSumDAB.setOnFocusChangeListener(this);
		txtSumTR.setOnFocusChangeListener(this);
		txtSumCIR.setOnFocusChangeListener(this);
		txtDate.setOnFocusChangeListener(this);

		dateBtn.setOnClickListener(this);
		img_info.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnPreview.setOnClickListener(this);
		// Touch listeners only recolor the buttons; clicks still reach onClick because onTouch
		// returns false.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);	
		chkContinuation.setOnClickListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		// cancel(false) lets doInBackground finish, but AsyncTask then calls onCancelled instead
		// of onPostExecute, and onCancelled detaches the activity.
		if (wsTask != null) {
			wsTask.cancel(false);
		}
		// The dialog is static, so it is dismissed and cleared here so it does not outlive this
		// activity.
		if (myPd_ring != null && myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		myPd_ring = null;
		super.onDestroy();
	}

	private void goBack()
	{
		
		// This triggers onFocusChange on the field being edited so its validation runs before the
		// flags below are read. focusedView is set only once one of the four sum fields has gained
		// focus, so it stays null until then.
		if(focusedView != null)
			focusedView.clearFocus();
		
		// PPT and extra age have no listeners, so they are copied into the model here before the
		// flags are checked.
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		BIMData biMData = new BIMData();
	
		// If either flag is false nothing happens; the clearFocus above has already requested
		// focus back on the failing field.
		if(planModel.isSAValidated() && planModel.isDABValidated())
		{
			
	    	planModel.setSumDAB(getDABSum());
	    	planModel.setSumCIR(getCIRSum());
	    	planModel.setSumTR(getTRSum());
    	
    		
	    	if(getSumAssured() != 0)
	    	{
				initBundle(biMData);
				bundle.putSerializable("bim", biMData);
				returnIntent.putExtra("bundle",bundle);
				// The BIMData is returned under "bim" inside "bundle" with RESULT_CANCELED as the
				// result code, so the caller reads the data whatever the code.
				setResult(RESULT_CANCELED,returnIntent);
				finish();
			
	    	}
	    	else
			{
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
    	
		}
			
	}
	
	
	
	private void getPreview()
	{
		System.gc();
		// Clearing focus forces the pending field's validation before the flags below are read, as
		// in goBack.
		if(focusedView != null)
			focusedView.clearFocus();
		
		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		// years and modeFactor must match the spinner before the mode reaches the model and the
		// premiums are computed.
		setModeYears();
		planModel.setMode(getMode());

		// Reset so that premiums read in initBundle are computed fresh from the current model.
		premiumCalculator.resetPremiumCalc();
		// Computed now so WSTask can send the text under "medical".
		getMedicalReq();
		BIMData biMData = new BIMData();
		
		if(planModel.isSAValidated() && planModel.isDABValidated())
		{
			
	    	planModel.setSumDAB(getDABSum());
	    	planModel.setSumCIR(getCIRSum());
	    	planModel.setSumTR(getTRSum());
    	
    		
	    	if(getSumAssured() != 0)
	    	{
				initBundle(biMData);
				getModeWisePremium();
				// Static setter, so the limit applies to BIMData as a whole rather than only to
				// this instance.
				BIMData.setTaxLimit(45000);
				premiumData = new ArrayList<BIMData>();
				premiumData.add(biMData);
								
				// The task must be attached before execute, because onPreExecute uses the activity
				// to show the dialog.
				WSTask wSTask = new WSTask();
				wSTask.attach(this);
				wsTask = wSTask;
				wSTask.execute();
			
	    	}
	    	else
			{
				Toast.makeText(getApplicationContext(), "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
			}
    	
		}
		
			
	}
	
	/**
	 * Copies the form inputs and the calculator's current results into biMData. Every premium
	 * getter must be read before the getModeWisePremium call at the end, because that call changes
	 * the model's mode and resets the calculator.
	 */
	private void initBundle(BIMData biMData)
	{
		biMData.setPlanModel(planModel);
		biMData.setName(getName());
		biMData.setStrDate(getDate());
		biMData.setAge(getAge());
		biMData.setPlan(getPlan());
		biMData.setTerm(getTerm());
		biMData.setPpt(getPpt());
		biMData.setMode(getMode());
		biMData.setPolicyOption(getPremiumPayingOption());
		biMData.setSumRebate(defVal.getSumRebate()*1000.0);
		biMData.setSumAssured((int)getSumAssured());
		
		biMData.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider and RWB premiums are added and then rounded to the nearest int; for example, 120.4
		// + 30.3 = 150.7 becomes 151.
		biMData.setRiderPremium((int) Math.round( premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		biMData.setTotalPremium(premiumCalculator.getTotalPremium());
		// In Single mode there are no later installments, so both later premiums are 0; otherwise
		// both take the sub-year premium.
		if(planModel.getMode().equalsIgnoreCase("Single"))
		{
			biMData.setSubYearPremium(0);
			biMData.setSecondPremium(0);
		}
		else
		{
			biMData.setSubYearPremium(premiumCalculator.getSubYearPremium());
			biMData.setSecondPremium(premiumCalculator.getSubYearPremium());
		}
			
		biMData.setBonus(getBonus());
		biMData.setFab(getFAB());
		
		
		biMData.setSumDAB((int) planModel.getSumDAB());
		biMData.setSumTR((int) planModel.getSumTR());
		biMData.setYieldOption(getYieldOption());
		biMData.setServiceTax(defVal.getServiceTax());
	
		// Static, like the tax limit set in getPreview.
		BIMData.setTax(getTax());		
		biMData.setModeFactor(modeFactor);		
		// CustomMath.round with 0 places, then cast to int, for each rider premium.
		biMData.setDabPremium((int)CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		biMData.setCirPremium((int)CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		biMData.setTrPremium((int)CustomMath.round(premiumCalculator.getPremiumTermRider(),0));
		
		// Unless the mode is Single, this leaves the model's mode at the last mode priced (Monthly
		// ECS).
		getModeWisePremium();
		biMData.setModeWisePremium(modePremium);
		
	}
	private String getYieldOption()
	{
		return ((Spinner)findViewById(R.id.yield_spinner)).getSelectedItem().toString();
		
	}
	private void getMedicalReq()
	{
		// Minimum and maximum age are both the current age, so the lookup covers a single age.
		String min_age = String.valueOf(getAge()); 
		String max_age = String.valueOf(getAge());
		String sum_assured = String.valueOf(getSumAssured());
		String sum_tr = String.valueOf(getTRSum());
		medical_reqired = medical_req.MedicalRequirements(plan,sum_assured,sum_tr,min_age,max_age);
	   	if(medical_reqired.length()<=1)
		{
			medical_reqired="N/A";
		}
	}
	private void initPPTSpinner() 
	{
		// defVal rebuilds the PPT choices from the model, so the term must already be in
		// planModel; the term handler sets it first.
		defVal.setPpt();
		
		String[] arrPPt = defVal.getPpt();
		
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPPt);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPPT.setAdapter(adapter);
		
		
	}
	
	private void initTermSpinner()
	{
		// The mode goes into the model before defVal.setTerms so that the term list matches the
		// current mode.
		planModel.setMode(getMode());
		defVal.setTerms();
		
		String[] arrPayTerm = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrPayTerm);
		adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}
	
	/**
	 * Maps the spinner's mode to years and modeFactor; for example, Monthly gives 1/12 (about
	 * 0.0833) and 12. A mode that matches no branch, such as Single, leaves the previous values in
	 * place.
	 */
	private void setModeYears()
	{
		String mode = spinnerMode.getSelectedItem().toString();
		if(mode.equalsIgnoreCase("Yearly"))
		{
			years = 1;
			modeFactor = 1;		
		}
		else
			if(mode.equalsIgnoreCase("Half Yearly"))
			{
				years = 0.5;
				modeFactor = 2;
			}
			else
				if(mode.equalsIgnoreCase("Quarterly"))
				{
					years = 0.25;
					modeFactor = 4;
				}
				else
					if(mode.equalsIgnoreCase("Monthly"))
					{
						years = 0.08333333333333333;
						modeFactor = 12;
					}
					else
						if(mode.equalsIgnoreCase("Monthly ECS"))
							{
								years = 0.08333333333333333;
								modeFactor = 12;
							}
							else
								if(mode.equalsIgnoreCase("SSS"))
								{
									years = 0.08333333333333333;
									modeFactor = 12;
								}
		planModel.setModeYears(years);
	}
	private void enableDisabeAge(Bundle bun) 
	{	
		
		// When PLAN_ADDED is true, age and name come from the bundle and both fields are locked;
		// otherwise both stay editable.
		boolean status = bun.getBoolean("PLAN_ADDED");
		
		if(status == true)
		{
			try
			{
				int age = bun.getInt("AGE");
				
				ArrayAdapter a = (ArrayAdapter)spinnerAge.getAdapter();
				int index = a.getPosition(String.valueOf(age));
				spinnerAge.setSelection(index);
				txtName.setText(bun.getString("NAME"));
			}
			catch(Exception ex)
			{				
				// A failed age lookup is only logged; the lock below still applies.
				ex.printStackTrace();
			}
		}
		
		spinnerAge.setEnabled(!status);
		txtName.setEnabled(!status);
		txtName.setFocusable(!status);
		txtName.setFocusableInTouchMode(!status);
	}
	
	
	private void enableDisableButton(Bundle bun) 
	{	
		
		// Reads the field, which onCreate set to the same Bundle passed in. When PLAN_SPECIFIC is
		// false, the buttons and tax row keep their layout visibility.
		boolean status = bundle.getBoolean("PLAN_SPECIFIC");
		
		if(status == true)
		{			
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);		
			linLayoutTax.setVisibility(View.VISIBLE);
				
		}
		
		
		
	}
	
	private void enableDisableCIR(boolean status) 
	{
			// The argument is not used; the CIR field is disabled on every call.
			txtSumCIR.setEnabled(false);
			txtSumCIR.setFocusable(false);
			txtSumCIR.setFocusableInTouchMode(false);
		
	}
	private void enableDisableTR(boolean status) 
	{
		// The argument is not used; the TR field is disabled on every call.
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}
	
	private void enableDisableDAB(boolean status)
	{
		txtSumDAB.setEnabled(status);
		txtSumDAB.setFocusable(status);
		txtSumDAB.setFocusableInTouchMode(status);
	}
	
	
	
	/**
	 * Builds today's date as day/month/year with no zero padding; for example, the fifth of March
	 * gives "5/3/" followed by the year.
	 */
	public String getDate()
	{
		String str = "";
		Calendar gcal = GregorianCalendar.getInstance();
		int year = gcal.get(Calendar.YEAR);
		int month = gcal.get(Calendar.MONTH) + 1;
		int dat = gcal.get(Calendar.DAY_OF_MONTH);
		str = dat + "/" + month + "/" + year;
		return str;
	}

	
	private void validateSumAssured()
	{
		
		long sa = getSumAssured();
		
		// The validator records the result on planModel's SA flag, which is read on the next line.
		validator.validateSumAssured(sa);
		
		if(!planModel.isSAValidated())
		{
			// Posting the request defers it until the current focus change has finished, which
			// brings the cursor back to the rejected field.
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
			// In Single mode DAB is locked at 0; otherwise its field is enabled as the model
			// allows and filled with the model's DAB sum.
			if(getMode().equalsIgnoreCase("Single"))
			{
				enableDisableDAB(false);				
				setDABValue(String.valueOf(0));
			}
			else
			{
				enableDisableDAB(planModel.isEnableDAB());
				setDABValue(String.valueOf(planModel.getSumDAB()));
			}
					
			enableDisableTR(planModel.isEnableTR());
			enableDisableCIR(planModel.isEnableCIR());	
			
			// The flags are set to true only after the rider texts are written, because writing
			// DAB text fires the watcher that clears the DAB flag.
			planModel.setFABColumn(sa);
			planModel.setDABValidated(true);
			planModel.setTRValidated(true);
			planModel.setCIRValidated(true);
			setFABValue();
			oldSumAssured = sa;
				
		}
		
	}
	
	
		
	
	private void setBonusValue()
	{
		// defVal recomputes its bonus from the model before it is read.
		defVal.resetBonus();
		int bonus = defVal.getBonus();
		txtBonus.setText(String.valueOf(bonus));
	}
	
	private void setFABValue()
	{
		defVal.resetFab();
		int fab  = defVal.getFab();
		txtFab.setText(String.valueOf(fab));
		
	}
	
	private void validateAge()
	{
		// Each flag is saved before the matching field update and restored afterwards, because
		// setDABValue's text change runs the watcher, which would otherwise clear the DAB flag.
		validator.validateAge(getAge());		
		enableDisableDAB(planModel.isEnableDAB());		
		boolean dabStatus = planModel.isDABValidated();
		setDABValue(String.valueOf(planModel.getSumDAB()));
		planModel.setDABValidated(dabStatus);
		
		boolean trstatus = planModel.isTRValidated();
		enableDisableTR(planModel.isEnableTR());
		planModel.setTRValidated(trstatus);
		
		boolean cirStatus = planModel.isCIRValidated();
		enableDisableCIR(planModel.isEnableCIR());
		planModel.setCIRValidated(cirStatus);			
		
			
	}
	
	private void validateCIR()
	{
		long sumCIR = getCIRSum();		
		validator.validateCIR(sumCIR);
		
		// On failure focus is posted back to the CIR field; on success the accepted sum is
		// remembered.
		if(!planModel.isCIRValidated())
		{
			txtSumCIR.post(new Runnable() 
			{               
				    public void run() 
				    {
				    	txtSumCIR.requestFocus();
				    }
				});
		}
		else
		{
			if(oldSumCIR != sumCIR && planModel.isCIRValidated())	
				{
					oldSumCIR = sumCIR;
				}
		}
		
		// A zero CIR sum resets the PWB spinner to its first item, because the PWB handler accepts
		// YES only with a nonzero CIR sum.
		if(sumCIR == 0)
		{
			spinnerPWB.setSelection(0);
		}
			
			
	
	}
	
	
	private void validateDAB()
	{
		long sumDAB = getDABSum();
		
		validator.validateDAB(sumDAB);
		
		// On failure focus is posted back to the DAB field; on success the accepted sum is
		// remembered.
		if(!planModel.isDABValidated())
		{
			txtSumDAB.post(new Runnable() 
			{               
				    public void run() 
				    {
				    	txtSumDAB.requestFocus();
				    }
				});
		}
		
		else
		{
			if(oldSumDab != sumDAB && planModel.isDABValidated())	
				{
					oldSumDab = sumDAB;
				}
				
		
		}
			
			
	
	}
	
	private void validateTR()
	{
		long sumTR = getTRSum();		
		validator.validateTR(sumTR);
		
		// On failure focus is posted back to the TR field; on success the accepted sum is
		// remembered.
		if(!planModel.isTRValidated())
		{
			txtSumTR.post(new Runnable() 
			{               
				    public void run() 
				    {
				    	txtSumTR.requestFocus();
				    }
				});
		}
		else
		{
			if(oldSumTR != sumTR && planModel.isTRValidated())	
			{
				oldSumTR = sumTR;
			}
		}	
				
	}

	public int getPlan() 
	{
		return plan;
	}

	public String getMode() 
	{
		return spinnerMode.getSelectedItem().toString();
	}

	public int getTax() 
	{
		// An empty or non-numeric tax entry counts as 0.
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (NumberFormatException e) {
		}
		return tax;
	}
	
	public int getAge()
	{
		// Spinner items are the numeric strings from arrAge, so this parse succeeds whenever an
		// item is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
				
	}
	
	public String getExtraAge()
	{
		return spinnerAgeExtra.getSelectedItem().toString();
				
	}
	
	
	private String getName()
	{
		// Returns an empty string when the field has no text.
		if(txtName.getText() != null)
		{
			return txtName.getText().toString();
		}
		else
		{
			return "";
		}
		
	}
	
	private int getBonus()
	{
		int bonus = 0;
		// Empty or non-numeric text yields 0.
		try { bonus = Integer.parseInt(txtBonus.getText().toString());} catch(Exception ex) {}
		return bonus;
	}
	
	private int getFAB()
	{
		int fab = 0;
		try { fab = Integer.parseInt(txtFab.getText().toString());} catch(Exception ex) {}
		return fab;
	}
	
	private long getDABSum()
	{
		// Empty text, text that is not a number, or a value outside the long range all yield 0.
		long sumDAB = 0;		
		try
		{
			sumDAB = Long.parseLong(txtSumDAB.getText().toString());
		}
		catch(Exception ex)
		{
		
		}
		return sumDAB;
	}
	
	private long getTRSum()
	{
		// Empty text, text that is not a number, or a value outside the long range all yield 0.
		long sumTR = 0;		
		try
		{
			sumTR = Long.parseLong(txtSumTR.getText().toString());
		}
		catch(Exception ex)
		{
		
		}
		return sumTR;
	}
	
		private long getCIRSum()
	{
		// Empty text, text that is not a number, or a value outside the long range all yield 0.
		long sumCIR = 0;		
		try
		{
			sumCIR = Long.parseLong(txtSumCIR.getText().toString());
		}
		catch(Exception ex)
		{
		
		}
		return sumCIR;
	}
	

	private int getPpt() 
	{
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() 
	{
		return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
	}
	
	private void setDABValue(String dab)
	{
		txtSumDAB.setText(dab);
	}
	
	/**
	 * The argument is not used; the field is always set to "0".
	 */
	private void setTRValue(String tr)
	{
		txtSumTR.setText("0");
	}
	
	/**
	 * The argument is not used; the field is always set to "0".
	 */
	private void setCIRValue(String cir)
	{
		txtSumCIR.setText("0");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_plan_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		switch (item.getItemId()) 
		 {                       
			
		 // Opens the detail screen, passing the plan number as a string under "plan".
		 case R.id.plan_details:
	    	{
		 
		       Intent viewPdtImageActivity = new Intent(getBaseContext(),PlanDetailActivity.class);   
   			viewPdtImageActivity.putExtra("plan", String.valueOf(plan));
  			startActivity(viewPdtImageActivity);
	      	}
		    break;
			
		 // Home goes back, and the switch then falls through to the superclass handler.
		 case android.R.id.home:
	     {
		    onBackPressed();              
		    break;
	     }
		 }
	    
	    return super.onOptionsItemSelected(item);
	}
    @Override
    public void onClick(View v)
    {
    	 	// Back and Preview both go ahead only when Utilities.isDateValidate accepts the typed
    	 	// date of birth against the age bounds; otherwise a toast shows the range.
    	 	if(v.getId() == btnBack.getId())
		    {
		    	if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge))
		    			{
							    		
							    	if(planModel.isSAValidated())
							    		{
							    			goBack();
							    		}
									    else
									    {
									    			
									    			goBack();	    			
									    			
												}
							    	
					    		
		    			}
		    			else
		    			{
		    				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
		    			}
		    	
		    }
			else if(v.getId() == chkContinuation.getId())
			{
    			// Copies the checkbox state into the model.
    			if(chkContinuation.isChecked())
    			{
    				planModel.setAdvPreContinuation(true);
    			}
    			else
    			{
    				planModel.setAdvPreContinuation(false);
    			}
			}
			else if(v.getId() == img_info.getId())
		    {
				Intent planInfo = new Intent(getBaseContext(),PlanInfoDetails.class);
				Bundle b = new Bundle();
				b.putString("plan", String.valueOf(plan));
				planInfo.putExtras(b);	
				startActivity(planInfo);
	    			
		    }
		    else
		    	if(v.getId() == btnPreview.getId())
			    {
			    	if(Utilities.isDateValidate(plan,getDateOfBirth(),minAge,maxAge))
			    	{
			    		if(planModel.isSAValidated())
			    		{
			    			getPreview();
			    		}
					    else
					     {
					    			
					    			getPreview();
						    	
								 }
			    	}
		    	else
		    	{
    				Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge),Toast.LENGTH_SHORT).show();
    			}
			    			
		    }
		    else
		    	if(v.getId() == dateBtn.getId())
		    	{
		    		// Opens the date picker built in onCreateDialog.
		    		showDialog(DATE_DIALOG_ID);
		    	}
    	
    }
    
  
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Turns the pressed button's text red on press and black on release.
		if(v.getId() == btnBack.getId())
		{
			if(event.getAction()== MotionEvent.ACTION_DOWN)
			{
				btnBack.setTextColor(Color.RED);
			}
			else 
				if ( event.getAction() == MotionEvent.ACTION_UP )
				{							   
					btnBack.setTextColor(Color.BLACK);
				}
		}
		else
			if(v.getId() == btnPreview.getId())
			{
				if(event.getAction()== MotionEvent.ACTION_DOWN)
				{
					btnPreview.setTextColor(Color.RED);
				}
				else 
					if ( event.getAction() == MotionEvent.ACTION_UP )
					{							   
						btnPreview.setTextColor(Color.BLACK);
					}
			}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}

	private void addItemsOnPpoSpinner(Spinner spinner) 
	{
		List<String> list = new ArrayList<String>();
		
		// Single mode offers only "Single Premium"; every other mode offers Regular and Limited.
		// Setting a new adapter replaces the earlier choices.
		if(getMode().equals("Single"))
		{
			list.add("Single Premium");
		}
		else
		{
			list.add("Regular Premium");
			list.add("Limited Premium");
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) 
	{			
		if(parent.getId() == spinnerMode.getId())
		{
				mode = getMode();
				planModel.setMode(mode);
			
				// The lists are rebuilt only once the term spinner has a selection, so a mode
				// event that arrives before the term list is filled only updates the model.
				if(oldMode != mode && spinnerTerm.getSelectedItem() != null)
				{					
					oldMode = mode;
					planModel.setMode(getMode());
					addItemsOnPpoSpinner(spinnerPremiumOption);
					initTermSpinner();
				}								
		}
		else 
			if(parent.getId() == spinnerTerm.getId())
			{
				
				// The term goes into the model first, because the PPT list, bonus and FAB are all
				// derived from it.
				term = getTerm();			
				planModel.setTerm(term);
				initPPTSpinner();
				setBonusValue();
				setFABValue();	
								
				// Outside Single mode DAB is editable; in Single mode it is set to 0 and locked.
				if(!planModel.getMode().equalsIgnoreCase("Single"))
				{
					enableDisableDAB(true);
				}
				else
				{
					txtSumDAB.setText("0");
					enableDisableDAB(false);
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
				
			}
			else
				if(parent.getId() == spinnerPWB.getId())
				{
					boolean isPWBTaken = false;
					// YES counts only when a CIR sum has been entered; otherwise the spinner goes
					// back to its first item and the model records no PWB.
					if(spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES"))
					{
						if(getCIRSum() == 0)
						{
							spinnerPWB.setSelection(0);
							isPWBTaken = false;
						}
						else
						{
							isPWBTaken = true;
						}						

					}					
					
					planModel.setChkPWBSelected(isPWBTaken);					
				}
				else
					if(parent.getId() == spinnerAge.getId())
					{
						// A new age is stored, rider enablement is rechecked, and the term list is
						// rebuilt for that age.
						planModel.setAge(getAge());						
						validateAge();
						initTermSpinner();
					}

					else
						if(parent.getId() == spinnerPremiumOption.getId())
						{
							// Maps the option text to the model's index codes: Regular is "1",
							// Single is "2", Limited is "3"; the term list is then rebuilt for
							// that option.
							if(getPremiumPayingOption().contains("Regular"))
							{
								planModel.setSbIndex("1");
							}
							else if(getPremiumPayingOption().contains("Single"))
							{
								planModel.setSbIndex("2");
							}
							else if(getPremiumPayingOption().contains("Limited"))
							{
								planModel.setSbIndex("3");
							}
							initTermSpinner();
						
						}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		
	}
		
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// Leaving a sum field validates it; entering one records it in focusedView so Back and
		// Preview can clear focus and force that validation.
		if(v.getId() == txtSumAssured.getId())
		{
			if(!hasFocus)
			{				
					validateSumAssured();						
			}
			else
			{
				if(hasFocus)
				{
					focusedView = txtSumAssured;
				}
			}
		}
		else
			if(v.getId() == txtSumDAB.getId())
			{
				if(!hasFocus)
				{
					validateDAB();
				}
				else
				{
					if(hasFocus)
					{
						// On entry the DAB field is refilled from the model only if the model's
						// value passed validation.
						if(planModel.isDABValidated())
						setDABValue(String.valueOf(planModel.getSumDAB()));
						focusedView = txtSumDAB;						
					}
				}
				
			}	
			else
				if(v.getId() == txtSumTR.getId())
				{
					if(!hasFocus)
					{
						validateTR();
					}
					else
					{
						if(hasFocus)
						{
							if(planModel.isTRValidated())
							setTRValue(String.valueOf(planModel.getSumTR()));
							focusedView = txtSumTR;
						}
					}
									
				}
					else
						if(v.getId() == txtSumCIR.getId())
						{
							if(!hasFocus)
							{
								validateCIR();
							}
							else
							{
								if(hasFocus)
								{
									if(planModel.isCIRValidated())
									setCIRValue(String.valueOf(planModel.getSumCIR()));
									focusedView = txtSumCIR;
								}
							}
											
						}
		
					
	}
	
	public String getPremiumPayingOption()
	{
		return 	spinnerPremiumOption.getSelectedItem().toString();
	}
		
	private long getSumAssured()
	{
		long sumAss = 0;
		try
		{
			sumAss = Long.parseLong(txtSumAssured.getText().toString());
		}
		catch(Exception ex)
		{
			
		}
		return sumAss;
	}
	
	public ArrayList<BIMData> getPremiumData()
	{
		return premiumData;		
	}
	


	/**
	 * Builds one 18-string row for each BIMData whose preview flag is set, numbered from 1, with
	 * term and PPT joined as "term/ppt". Any exception stops the loop and returns the rows built
	 * so far.
	 */
	private ArrayList<String[]>  getTotalPlanDetails()
	{
		ArrayList<String []> bim = new ArrayList<String[]>();
		
		try
		{
			
				for(int i = 0 ; i < premiumData.size(); i++)
				{
					if(premiumData.get(i).isPreviewSelected())
					{
						bim.add(
							new String[] {String.valueOf(i+1),
										  String.valueOf(premiumData.get(i).getStrDate()),
										  String.valueOf(premiumData.get(i).getAge()),
										  String.valueOf(premiumData.get(i).getPlan()),
										  String.valueOf(premiumData.get(i).getTerm())+ "/" + String.valueOf(premiumData.get(i).getPpt()), 
								 		  String.valueOf(premiumData.get(i).getMode()),
										  String.valueOf(premiumData.get(i).getSumAssured()),
										  String.valueOf(premiumData.get(i).getBasicPremium()),
										  String.valueOf(premiumData.get(i).getRiderPremium()),
								 		  String.valueOf(premiumData.get(i).getTotalPremium()),
								 		  String.valueOf(premiumData.get(i).getSumDAB()),
										  String.valueOf(premiumData.get(i).getSumTR()),
										  String.valueOf(premiumData.get(i).getSubYearPremium()),
										  String.valueOf(premiumData.get(i).getJointLifeAge()),
										  String.valueOf(premiumData.get(i).isPwbTaken()),
										  String.valueOf(premiumData.get(i).getSumCIR()),
										  String.valueOf(premiumData.get(i).getYieldOption()),
										  String.valueOf(premiumData.get(i).getServiceTax()[1])
										  
						
					});
					
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return bim;			
			
		
	}
	
	 private String getDateOfBirth()
     {
             return txtDate.getText().toString();
     }
    
 
	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    switch (id)
        {
        case DATE_DIALOG_ID:      
           {
            	   // The picker opens on today's date.
            	   final Calendar c = Calendar.getInstance();
        		   int curYear = c.get(Calendar.YEAR);
        		   int curMonth = c.get(Calendar.MONTH);
        		   int curDay = c.get(Calendar.DAY_OF_MONTH);
        		   // picker opens on today's date
        		   return new DatePickerDialog(this,datePickerListener,curYear,curMonth,curDay);
           }
        }
	    return null;
	}
	
		private DatePickerDialog.OnDateSetListener datePickerListener 
        = new DatePickerDialog.OnDateSetListener()
        {       
		           // The picker's month is zero-based, so 1 is added for display. The padding test
		           // uses month < 9 for the same reason: picker month 8 is displayed as "09". For
		           // example, month 2 and day 5 give "05/03/" followed by the year.
		           public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		           {
                   year = selectedYear;
                   month = selectedMonth;
                   day = selectedDay; 
                            
                   String y = String.valueOf(selectedYear);
                   String m = String.valueOf(selectedMonth+1);
                   String d = String.valueOf(selectedDay);
                            
                   //Set selected date into text box
                   if( month < 9 )
                   {
                   	m = "0" + m;
                   }
                   if( day < 10)
                   {
                   	d = "0" + d;
                   }
                   
                   txtDate.setText(d + "/" + m + "/" + y);
                   // Recomputes the age from the new date and moves the age spinner to it.
                   getProperAge();
		           }
 		};
		
		private int spinnerPos;
		
		private void getProperAge() 
		{
			// DateCalc returns the age as a string, which is parsed for the range check and then
			// looked up in the age adapter.
			String d = dateCalc.getCurrentAge(plan,getDateOfBirth());
			
			// An age out of range only shows a toast; the spinner lookup below still runs.
			if( Integer.parseInt(d) < minAge || Integer.parseInt(d) > maxAge)
			{
				Toast.makeText(getApplicationContext(),"Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
			}
			spinnerPos = adapterAge.getPosition(d);
			spinnerAge.setSelection(spinnerPos);	
		}

		private void getModeWisePremium()
		{
			// A fresh list on each call, so earlier previews leave nothing behind; in Single mode
			// it stays empty.
			modePremium = new ArrayList<String>();	
			premiumCalculator.resetPremiumCalc();
			
			
			if(!planModel.getMode().equalsIgnoreCase("Single"))
			{
				getpremium();
			}
			else
			{
				modePremium = new ArrayList<String>();
			}
			
		}
		
		public void getpremium()
		{
			// Each mode is priced by setting it on the model and reading the calculator's total.
			// The calculator is reset between modes so the next total is computed again;
			// Utilities.getPremiumWithST adds the first service tax element to each total.
			yearly_pre = getPremiumByMode("Yearly");
			modePremium.add(Utilities.getPremiumWithST(yearly_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();
						
			
			halfyearly_pre = getPremiumByMode("Half Yearly");
			modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,defVal.getServiceTax()[0]));			
			premiumCalculator.resetPremiumCalc();
					
			
			// Quarterly and Monthly positions are filled with "N/A"; only yearly, half yearly and
			// Monthly ECS are priced.
			modePremium.add("N/A");			
			modePremium.add("N/A");
							
			sss_pre = getPremiumByMode("Monthly ECS");
			modePremium.add(Utilities.getPremiumWithST(sss_pre,defVal.getServiceTax()[0]));
			premiumCalculator.resetPremiumCalc();					
		
			modePremium.add("N/A");
						
		}
	
		private int getPremiumByMode(String mode)
		{
			// years and modeFactor are recomputed only when this mode differs from oldMode, which
			// then records it.
			planModel.setMode(mode);
			
			if(oldMode != mode)
			{
				setModeYears(mode);
				oldMode = mode;
			}
						
			return premiumCalculator.getTotalPremium();
					
		}
	
		/**
		 * Same mapping as the no-argument version, but for the mode passed in instead of the
		 * spinner's; an unmatched mode again keeps the previous values.
		 */
		private void setModeYears(String mode)
		{
			if(mode.equalsIgnoreCase("Yearly"))
			{
				years = 1;
				modeFactor = 1;		
			}
			else
				if(mode.equalsIgnoreCase("Half Yearly"))
				{
					years = 0.5;
					modeFactor = 2;
				}
				else
					if(mode.equalsIgnoreCase("Quarterly"))
					{
						years = 0.25;
						modeFactor = 4;
					}
					else
						if(mode.equalsIgnoreCase("Monthly"))
						{
							years = 0.08333333333333333;
							modeFactor = 12;
						}
						else
							if(mode.equalsIgnoreCase("Monthly ECS"))
								{
									years = 0.08333333333333333;
									modeFactor = 12;
								}
								else
									if(mode.equalsIgnoreCase("SSS"))
									{
										years = 0.08333333333333333;
										modeFactor = 12;
									}
			planModel.setModeYears(years);
		}
		

		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{			
			// Returning false leaves editor actions to the default handling.
			return false;
		}
		
		/**
		 * Keeps the validated flags in step with edits; the text filled in on focus is the model's
		 * own value and needs no recheck.
		 */
		class MyTextWatcher implements TextWatcher 
		{

			/**
			 * The sum field this watcher is attached to.
			 */
			private View view;

			public MyTextWatcher(View view) 
			{
				this.view = view;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				if(view.getId() == txtSumAssured.getId())
				{
					// Any sum assured edit invalidates it, and it is revalidated at once only when
					// the value reaches the plan minimum, so partial typing below the minimum
					// waits for focus loss.
					planModel.setSAValidated(false);
					sumAssured = Long.MIN_VALUE;
					
					isSumInitlized = true;	
					
					if(getSumAssured() >= defVal.getSumAssuredMin())
					{
						validateSumAssured();
					}
				}
				
				else
				{
					if(view.getId() == txtSumDAB.getId())
					{
						// Text of exactly "0", as written by the code itself, and any text in
						// Single mode, keep the DAB flag unchanged; anything else clears it until
						// focus loss revalidates.
						if(!txtSumDAB.getText().toString().equals("0") && !getMode().equalsIgnoreCase("Single"))
						planModel.setDABValidated(false);
					}

					else			
						if(view.getId() == txtSumTR.getId())
						{
							// A value of exactly "0" keeps the TR flag; any other text clears it.
							if(!txtSumTR.getText().toString().equals("0"))
							planModel.setTRValidated(false);
							
								
						}
						else
							if(view.getId() == txtSumCIR.getId())
							{
								// A value of exactly "0" keeps the CIR flag; any other text clears
								// it.
								if(!txtSumCIR.getText().toString().equals("0"))
								planModel.setCIRValidated(false);
								
							}
				}
			}

		}
		
		/**
		 * Runs on the WSTask background thread. It returns null on success, after putting the
		 * calculated model into the intent under "bun", or otherwise a message for the user: one
		 * when there is no premium data and one when the calculator reports a status of 0 or less.
		 */
		private static String calculatePreviewData(Sp_859 ideaMixAct,Intent it)
		{	
			
			if(!ideaMixAct.getPremiumData().isEmpty())
			{
					Bundle extras = new Bundle();

					// The name and age for the model come from the first and only BIMData built by
					// getPreview.
					IdeaMixModel model = new IdeaMixModel(ideaMixAct.getPremiumData().get(0).getName(),ideaMixAct.getPremiumData().get(0).getAge());
								
					String path = "/data/data/" + ideaMixAct.getPackageName() + "/databases/";
					calculator = new IdeaMixCalculator(ideaMixAct.getApplicationContext(),path,ideaMixAct.getPremiumData(),model);						
					
					int status = calculator.calculateSpecificPlan();
									
					if(status > 0)
					{
						extras.putSerializable("model", model);	
						it.putExtra("bun",extras);
					}
					else
					{
						return "Please Correct your Values.";
						
					}
			}
			else
				return "Please Fill Full Details for Plan Presentation!";
			return null;

			
		}
		
		
		
		
		/**
		 * A static nested class, so it holds the activity only through attach, and detach drops
		 * that reference when the task is cancelled.
		 */
		public static class WSTask extends AsyncTask<Void, Integer, Void> 
		{
		    private Sp_859 activity = null;
			private boolean isFinished;
		    private String exception = null;
		    private Intent it=null;

		    public void attach(Sp_859 activity) 
		    {
		        this.activity = activity;
		    }

		    public void detach() {
		        this.activity = null;
		    }

		    @Override
		    protected void onPreExecute()
		    {
		    	super.onPreExecute();

				// Stored in the activity's static field so that onDestroy can dismiss it.
				myPd_ring = ProgressDialog.show(activity, "Please wait", "Calculation in Process....", true);
				myPd_ring.setCancelable(true);
				myPd_ring.setInverseBackgroundForced(true);
		    }
		    
		    @Override
		    protected Void doInBackground(Void... params) 
		    {
		    	it = new Intent(activity, IdeaMixActivity.class);		    	
		    	// The result is a message string or null, not a thrown exception; onPostExecute
		    	// chooses the alert or the next screen from it.
		    	exception = calculatePreviewData(activity,it);
		    	Bundle b=new Bundle();
		    	b.putStringArrayList("planlist", myPlanArray);
		    	b.putStringArrayList("planNolist", myPlanNoArray);
		    	b.putStringArrayList("modePrem", modePremium);
				b.putString("medical", medical_reqired);
				b.putString("agntCpy", "true");
				// Rows come from getTotalPlanDetails; premiumData is known to hold one entry
				// because getPreview always adds one before execute.
				it.putExtra("plansDetails", activity.getTotalPlanDetails());
				it.putExtra("planInfo", (Serializable) activity.getPremiumData().get(0));
				it.putExtra("bundle", b);
				return null;
		    }

		    @Override
		    protected void onPostExecute(final Void unused) 
		    {
		    	super.onPostExecute(unused);
		    	isFinished=true;
		    	// Dismissed before branching, so the dialog closes whether the alert or the next
		    	// screen follows.
		    	myPd_ring.dismiss();
		    	
		        if (exception != null)
		        {
		        	CustomAlert.getAlert(exception, activity);
		        }
		        else
		        {
		            activity.startActivity(it);
		        }
		    }

		    @Override
		    protected void onCancelled()
		    {
		    	super.onCancelled();
		    	detach();
		    }

			public boolean isFinished() {
				return isFinished;
			}
			public void setFinished() {
				isFinished = true;
			}
		    

		}
		

	}
