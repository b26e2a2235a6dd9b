/*
 * Collects an age, a range of retirement start ages, a desired yearly income and an inflation
 * rate, then works out, for each term in that range, a sum assured whose maturity value (sum
 * assured plus bonus and FAB per thousand) meets an inflated target, and records its premiums.
 * Picking the age fills the from-age spinner from the plan's terms, and picking a from-age fills
 * the to-age spinner and refreshes the bonus and FAB rates. The button starts a background task
 * that runs calculatepersonalpensionplan over every term, appending one BIMData per term to a list
 * shared with BlissValue. planModel, defVal_14 and premiumCalculator share state: a calculation
 * sets fields on the model, then resets the dependent values before reading them.
 */
package com.velberio.bliss_norvorix.blissPlans;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velberio.bliss_norvorix.BlissValue;
import com.velberio.bliss_norvorix.R;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;

/**
 * Serves as its own listener for focus, spinner, click and touch events, and each callback
 * branches on the id of the view that fired it.
 */
public class RetireRich1 extends Activity implements	OnFocusChangeListener,
													OnItemSelectedListener,
													OnClickListener,
													OnTouchListener 
{
	private View		focusedView;
	private EditText 	txtName,
						txtDesireIncome,
						txtInflation;
	private Spinner		spinnerToAge,
						spinnerFromAge,
						spinnerAge;
	private TextView	plan_tv;
	private String[]	toAge,
						frmAge,
						arrAge;
	
	private ArrayAdapter<String> 	ageAdapter;

	private Button		btnBack;
	private int 		term = 0;
	/**
	 * These start at Long.MIN_VALUE until first assigned; sumAssured is set by setSumAssured and
	 * desiredIncome by getDesiredIncome.
	 */
	private long 		sumAssured = Long.MIN_VALUE;
	private long 		minSumAssured = Long.MIN_VALUE;
	private long 		desiredIncome = Long.MIN_VALUE;
	private String 		mode;
	protected boolean	isSumInitlized;
	
	/**
	 * Gets one entry per term on every calculation run; entries are only ever added, so earlier
	 * runs stay in the list.
	 */
	private ArrayList<BIMData> bimDataList;
	private BIMData			bimData;
	private BlissValue		blissvalue;
	private String 			planName;		
	
	private PlanModel		planModel;
	private PlanValidator	validator;
	private PremiumCalculator premiumCalculator;
	
	private DefaultValues	defVal_14;
	/**
	 * BonusValue and FABValue are rates per thousand of sum assured, refreshed on each from-age
	 * change and used by getTotalMaturity for the minimum income check.
	 */
	private int 			plan,
							BonusValue,
							FABValue;
	private ProgressDialog 	myPd_ring;
	private Bundle 			bundle;
	
	
// Date Picker
	private ImageButton 	dateBtn_dob;
	private EditText 		txtDob;
	private int 			year;
	private int 			month;
	private int 			day;
	private int 			spinnerPos;
	private static final int DATE_DIALOG_ID = 0;
	private DateCalc 		dateCalc;
	/**
	 * years is the fraction of a year per instalment and modeFactor the number of instalments per
	 * year for the last mode set; oldMode is the last mode passed to getPremiumByMode.
	 */
	private double 			years = 1;
	private int 			modeFactor = 1;
	private String 			oldMode = "";
	
	/**
	 * Static, and replaced with a new list by each initBundle call; it holds six totals in the
	 * order Yearly, Half Yearly, Quarterly, Monthly, Monthly ECS, SSS.
	 */
	private static ArrayList<String> modePremium;
	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;
	/**
	 * Cleared before each run and set when the calculation throws, which picks the closing toast.
	 */
	private boolean calcFailed;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retire_rich);
		
		// The launching intent must carry a bundle under "bundle" holding the plan number under
		// "plan_no".
		bundle 		= getIntent().getBundleExtra("bundle");
		plan 		= bundle.getInt("plan_no");
		plan_tv 	= (TextView) findViewById(R.id.plan_no_txtv);
		
		// Plan 914 is titled "Retire Rich - I", and any other number "Retire Rich - II".
		if(plan == Integer.valueOf(914))
		{
			planName = "Retire Rich - I";
		}
		else
		{
			planName = "Retire Rich - II";
		}
		
		plan_tv.setText(planName);
		
		// Path to this app's databases directory; the table and column names below go to PlanModel
		// along with it.
		String DATABASE_PATH 	= "/data/data/" + this.getPackageName() + "/databases/";
		String RATE_TABLE_NAME 	= "RATES_ENDW";
		String RATE_SP_COLUMN 	= "CIR_NEW";
		String RATE_BP_COLUMN 	= "NEWTR";
		String CRITICAL_TABLE 	= "CRITICAL_PWB";
		String RIDER_TABLE 		= "SLRIDERMAS";
		String PLANS_TABLE 		= "PLANS";
		String REBATE_TABLE 	= "REBATE";
		
		planModel 				= new PlanModel(RATE_TABLE_NAME,RATE_SP_COLUMN,RATE_BP_COLUMN,CRITICAL_TABLE,
												RIDER_TABLE,PLANS_TABLE,REBATE_TABLE,DATABASE_PATH,plan);
		
		// Creation order matters: the defaults need the model, the validator needs both, and the
		// calculator needs all three. They share planModel, so setters on the model change what
		// the others return.
		defVal_14 				= new ValuesPlan_14(this.getApplicationContext(),DATABASE_PATH,planModel);
		validator 				= new PlanValidator(this.getApplicationContext(),planModel,defVal_14);
		premiumCalculator 		= new PremiumCalculator(this.getApplicationContext(),defVal_14,planModel,validator);
		
		bimDataList 			= new ArrayList<BIMData>();
		blissvalue 				= new BlissValue();
		
		dateCalc = new DateCalc();
		
		// initArrays must run before initFields, which builds an adapter from arrAge; listeners
		// are attached only after every view has been found.
		initArrays();
		initFields();
		addListeners();
	}
	
	private void initArrays()
	{
		int minAge = defVal_14.getAgeMin();
		int maxAge = defVal_14.getAgeMax();
		// One entry per age from the plan minimum to the maximum, inclusive; for example, a
		// minimum of 18 and a maximum of 20 gives {"18","19","20"}.
		arrAge = new String[(maxAge - minAge)+1];
		
		for(int i=0,j=minAge; j<=maxAge;i++,j++)
		{
			arrAge[i] = String.valueOf(j);
		}
	}
//	------------------------------------------------------- INITIALIZE FIELDS METHOD BODY ------------------------------------------
	private void initFields() 
	{
		spinnerAge 			= (Spinner) 	this.findViewById(R.id.pro_age_spinner);
		spinnerFromAge 		= (Spinner) 	this.findViewById(R.id.fromage_spinner);
		spinnerToAge 		= (Spinner) 	this.findViewById(R.id.toage_spinner);
		txtDesireIncome 	= (EditText) 	this.findViewById(R.id.desireIncome_etxt);
		txtInflation 		= (EditText) 	this.findViewById(R.id.inflationRate_etxt);
		btnBack 			= (Button) 		this.findViewById(R.id.button1);
		
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		ArrayAdapter<String> adp_mode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
		adp_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The plan-range adapter is set first, then addItemsOnAgeSpinner replaces it with the
		// fixed 18 to 55 list, and getProperAgeDob searches that list.
		spinnerAge.setAdapter(adp);
		addItemsOnAgeSpinner(spinnerAge);
		
		txtDob 				= (EditText) this.findViewById(R.id.dob_eTxt);
		dateBtn_dob 		= (ImageButton) this.findViewById(R.id.datePic);
		txtName 			= (EditText) this.findViewById(R.id.name_etxt);
		txtInflation.setTextColor(Color.BLACK);
	}
//	--------------------------------------------------- ADD LISTENERS METHOD BODY --------------------------------------------
	private void addListeners() 
	{
		// The to-age spinner gets no listener; its value is read only when a calculation starts.
		spinnerFromAge.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		txtDesireIncome.setOnFocusChangeListener(this);
		txtInflation.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
		txtDob.setOnFocusChangeListener(this);
		dateBtn_dob.setOnClickListener(this);	
	}
// ------------------------------------------------- INITIALIZE DYNAMIC SPINNERS CONTENT METHOD BODY --------------------------
	private void initToAgeSpinner()
	{
		// Keeps the last index whose text contains the selected from-age and sizes toAge to the
		// entries after it, then fills it with consecutive ages from from-age plus one. For
		// example, with frmAge {"50","55","60"} and 55 selected, i is 1, so toAge has one slot
		// holding "56". If the last entry is selected, toAge is empty and onClick refuses to
		// calculate.
		for(int i=0;i<frmAge.length;i++)
		{
			if(frmAge[i].contains(String.valueOf(getFromAge())))
			{
				toAge = new String[frmAge.length - i - 1];
			}
			
		}
		
		for(int j=0;j<toAge.length;j++)
		{
			toAge[j] = String.valueOf( getFromAge()+j+1);
		}
		
		ArrayAdapter<String> adp_toage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, toAge);
		adp_toage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerToAge.setAdapter(adp_toage);
	}
//	------------------------------------------------------------------------------------------------------------------------------
	private void initFromAgeSpinner()
	{
		// The mode is set on the model before setTerms so the terms match it. Each term is added
		// to the current age: age 30 with terms {"10","15"} gives from-ages {"40","45"}.
		planModel.setMode(getMode());
		
		defVal_14.setTerms();
		
		String[] terms = defVal_14.getTerms();
		frmAge = new String[terms.length]; 
		
		for(int i=0;i<terms.length;i++)
		{
			frmAge[i] = String.valueOf(Integer.parseInt(terms[i]) + getAge());
		}
		
		ArrayAdapter<String> adp_frmage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frmAge);
		adp_frmage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFromAge.setAdapter(adp_frmage);
	}
//	--------------------------------------------------------------------------------------------------------------------------
	
	private void addItemsOnAgeSpinner(Spinner spin) 
	{
		
		List<String> list1 = new ArrayList<String>();
		// The fixed 18 to 55 range matches the bounds getProperAgeDob checks.
		for(int i=18;i<=55;i++)
		{
			list1.add(String.valueOf(i));
		}
		ageAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list1);
		ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(ageAdapter);
	}
	
	public String getDate()
	{
		// Day and month are not zero-padded, and the year is cut to its last two digits by
		// substring(2,4).
		Calendar cal = GregorianCalendar.getInstance();
		return String.valueOf(cal.get(Calendar.DAY_OF_MONTH) 
				+ "/" + (cal.get(Calendar.MONTH)+1) 
				+ "/" + String.valueOf(cal.get(Calendar.YEAR)).substring(2,4));
	}
	private void validateAge()
	{
		// validateAge records its result in planModel; the DAB flag is read and stored back
		// unchanged, so the model keeps what the validator set.
		validator.validateAge(getAge());
		boolean minAge = planModel.isDABValidated();
		planModel.setDABValidated(minAge);
	}
	
	private void validateDesiredIncome()
	{
		// The minimum income is the maturity of the minimum sum assured at the current term and
		// rates. With a minimum of 100000, term 20, bonus 40 and FAB 10, that is 100000 +
		// 100*20*40 + 100*10 = 181000. The alert, the refilled value and the focus move are posted
		// so they run after the current focus change has finished; an empty field reads as 0 and
		// so falls below any positive minimum.
		minSumAssured = getMinSumAssured();
		if(getDesiredIncome() < getTotalMaturity((int) minSumAssured))
		{			
			
			   txtDesireIncome.post(new Runnable() 
			    {
			        @Override
			        public void run() 
			        {
			        	txtDesireIncome.requestFocus();
			        	CustomAlert.getAlert("Minimum Desired income should be" 
			        							+ String.valueOf(getTotalMaturity((int) minSumAssured)) 
			        							+ " !", RetireRich1.this);
			        	txtDesireIncome.setText(String.valueOf(getTotalMaturity((int) minSumAssured)));
			        	txtInflation.requestFocus();
			        }
			    });
		}
	}
	
	private int getTotalBonus(int sumAssured)
	{
		int totalBonus = 0;
		// Integer division drops any part below a thousand: a sum of 12500 counts as 12 thousands.
		totalBonus = (sumAssured / 1000) * getTerm() * BonusValue;
		return totalBonus;
	}
	
	private int getTotalFab(int sumAssured)
	{
		int totalFAB = 0;
		totalFAB = (sumAssured / 1000) * FABValue; 
		return totalFAB;
	}
	
	private int getTotalMaturity(int sumAssured)
	{
		return sumAssured + getTotalBonus(sumAssured) + getTotalFab(sumAssured);
	}
	
	private long getMinSumAssured()
	{
		return defVal_14.getSumAssuredMin();
	}
	
	private void setBonusValue()
	{
		// Each reset comes before its getter so the rate is worked out again for the term now set
		// on the model.
		defVal_14.resetBonus();
		BonusValue = defVal_14.getBonus();
	}
	
	private void setFABValue()
	{
		defVal_14.resetFab();
		FABValue = defVal_14.getFab();
	}
	
	public int getPlan()
	{
		return plan;
	}
	
	public String getMode()
	{
		// Always "Yearly", so the base calculations run in yearly mode.
		return "Yearly";
	}
		
	private String getName()
	{
		return txtName.getText() != null ? txtName.getText().toString() : "";
	}
	
	public int getAge()
	{
		// The spinner holds only numeric strings, so this parse succeeds once an item is selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	private void setSumAssured(long desiredIncome)
	{
		sumAssured = desiredIncome;
	}
	
	private long getDesiredIncome()
	{
		try
		{
			// Empty, decimal or non-numeric text fails parseLong and reads as 0; the parsed value
			// is also cached in desiredIncome.
			desiredIncome = Long.parseLong(txtDesireIncome.getText().toString());
		}
		catch(Exception excep)
		{
			desiredIncome = Long.valueOf(0);
		}
		
		
		return desiredIncome;
	}
	
	private double getInflationRate()
	{
		double value = 0.0;
		try
		{
			// Unparseable text leaves 0.0, which the calculation treats as no inflation.
			value = Double.parseDouble(txtInflation.getText().toString());
		}
		catch(Exception excep)
		{}
		return value;
	}
	
	private int getTerm()
	{
		// Years until income starts: age 30 with from-age 45 gives a term of 15.
		return getFromAge() - getAge();
	}
	
	private int getToAge()
	{
		return Integer.parseInt(spinnerToAge.getSelectedItem().toString());
	}
	
	private int getFromAge()
	{
		return Integer.parseInt(spinnerFromAge.getSelectedItem().toString());
	}
	
	private int[] getTermArray()
	{
		// One term per age from from-age to to-age, inclusive and consecutive: age 30, from 45, to
		// 48 gives size 4 and terms {15,16,17,18}.
		int size = getToAge() - getFromAge() + 1;
		int[] terms = new int[size];
		int term = getFromAge() - getAge();
		for(int i = 0; i<size; i++,term++)
		{
			terms[i] = term;
		}
		return terms;
	}
	
	public int getTax()
	{
		int taxRate = 10;
		return taxRate;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == btnBack.getId())
		{
			// Starts the calculation only for a positive income and a non-null to-age, which is
			// null when the to-age list is empty.
			if(getDesiredIncome() > 0l && spinnerToAge.getSelectedItem() != null)
			{
				new WSCalculate().execute();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == dateBtn_dob.getId())
		{
			showDialog(DATE_DIALOG_ID);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(v.getId() == btnBack.getId())
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				btnBack.setTextColor(Color.RED);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				btnBack.setTextColor(Color.BLACK);
			}
		}
		// Returning false lets the click still be delivered after the colour change.
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) {
		case DATE_DIALOG_ID:
			Calendar calCurrent = Calendar.getInstance();
			int curYear = calCurrent.get(Calendar.YEAR);
			int curMonth = calCurrent.get(Calendar.MONTH);
			int curDay = calCurrent.get(Calendar.DAY_OF_MONTH);
			// The picker opens on today's date.
			return new DatePickerDialog(this, datePickerListener, curYear, curMonth, curDay);
		default:
			break;
		}
		return null;
	}

	private OnDateSetListener datePickerListener = new OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) 
		{
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String strYear = String.valueOf(selectedYear);
			String strMonth = String.valueOf(selectedMonth + 1);
			String strDay = String.valueOf(selectedDay);
				
			// selectedMonth is zero-based, so values below 9 are months 1 to 9 and need a leading
			// zero; selectedMonth 2 becomes "03".
			if(month < 9)
			{
				strMonth = "0" + strMonth;
			}
			if(day < 10)
			{
				strDay = "0" + strDay;
			}
			
			// The text is dd/MM/yyyy, and the age spinner is then updated from it.
			txtDob.setText(new StringBuilder()
				.append(strDay).append("/").append(strMonth).append("/").append(strYear));
				getProperAgeDob();
		}
	};
	
	private String getDateOfBirth()
	{
		return txtDob.getText().toString();
	}
	
	private void getProperAgeDob()
	{
		// The age is worked out with the fixed plan code 914 whatever plan is open. An age outside
		// 18 to 55 only shows a warning; the selection is still attempted.
		String age = dateCalc.getCurrentAge(914, getDateOfBirth());
		if(Integer.parseInt(age) < 18 || Integer.parseInt(age) > 55)
		{
			Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(18) + " to " + String.valueOf(55),Toast.LENGTH_SHORT).show();
		}
		spinnerPos = ageAdapter.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
	{
		// A new age updates the model, validates it and rebuilds the from-age list. A new from-age
		// sets the term, rebuilds the to-age list and refreshes the bonus and FAB rates so the
		// minimum income check uses the new term.
		if(parent.getId() == spinnerAge.getId())
		{
			planModel.setAge(getAge());
			validateAge();
			initFromAgeSpinner();	
			mode = getMode();
			planModel.setMode(mode);
		}
		else if(parent.getId() == spinnerFromAge.getId())
		{
			term = getTerm();
			planModel.setTerm(term);
			initToAgeSpinner();
			
			setBonusValue();
			setFABValue();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		
		// Losing focus on the income field runs the minimum check. focusedView records which of
		// the two fields last gained focus, for goBack to clear; txtDob events match no branch and
		// are ignored.
		if(v.getId() == txtDesireIncome.getId())
		{
			if(!hasFocus)
			{
				validateDesiredIncome();
			}
			else if(hasFocus)
			{
				focusedView = txtDesireIncome;
			}
			
		}
		else if(v.getId() == txtInflation.getId())
		{
			if(hasFocus)
			{
				focusedView = txtInflation;
			}
		}
	}	
	
	private void goBack()
	{
		// Expects the income or inflation field to have gained focus at some point, since
		// focusedView is set nowhere else.
		focusedView.clearFocus();
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		// The most recently built BIMData goes back under "bim" inside a bundle named "bundle",
		// with RESULT_CANCELED.
		b.putSerializable("bim", bimData);
		i.putExtra("bundle",b);
		setResult(RESULT_CANCELED,i);
		finish();
	}
	
	/**
	 * Runs the calculation off the UI thread. A non-cancelable progress dialog and a locked
	 * orientation stay in place until it finishes.
	 */
	private class WSCalculate extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			myPd_ring=ProgressDialog.show(RetireRich1.this, "Please wait", "Calculation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			calcFailed = false;
		}
		@Override
		protected Void doInBackground(Void... params) 
		{		
			// Passes the plan number, age, the term list for the chosen range, the first term, the
			// minimum sum assured, the desired income and the inflation rate.
			calculatepersonalpensionplan(String.valueOf(plan),getAge(),getTermArray(),getTerm(),defVal_14.getSumAssuredMin(),getDesiredIncome(), getInflationRate());	
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			myPd_ring.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// The activity finishes only when the shared list holds more than one entry, counting
			// entries from earlier runs.
			if(bimDataList.size() > 1)
			{
				goBack();
			}
			if(calcFailed)
				Toast.makeText(getApplicationContext(), "Calculation could not be completed !", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "Plan Added Successfully", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * For each term index, inflates the income, then runs two narrowing searches over sums assured
	 * in steps of 5000. The first finds one whose maturity covers the income; the second raises
	 * the aim to the income plus the after-tax premium for the remaining terms. The resulting sum
	 * assured is set on the model and recorded as a BIMData. Any exception sets calcFailed and
	 * stops the remaining terms, and entries already added stay.
	 */
	public void calculatepersonalpensionplan(String plan, int age, int terms[], int term, double min_sa, double desired_inc, double infla_rate) {
		
		try {
			
		int[] yearLevel    = terms;
		int new_term     = term;
		
		for (int yr = 0; yr < yearLevel.length; yr++) {
			
			// yr is the index in the term list, so the income is inflated by yr years: 50000 at 6%
			// with yr 2 gives round(50000*1.1236) = 56180, and yr 0 leaves it unchanged.
			double DI_Inflated = 0;
			if (infla_rate !=0)
			{
				DI_Inflated = getinflatedamount(desired_inc, yr, infla_rate);
			}
			else
			DI_Inflated =desired_inc;
			
			double totalPremium = 0;
			totalPremium += DI_Inflated;
			
			double sa_p_s = DI_Inflated;
			if (yearLevel[yr] <= new_term)
			{
				sa_p_s = totalPremium;
			}
			
			double sa 		= 0d;
			double st 		= min_sa;
			// The upper bound is the larger of min_sa and the income, rounded to the nearest 5000:
			// 56180 has a remainder of 1180, so it becomes 55000.
			double end 		= RoundMe5000(totalPremium < min_sa ? min_sa : totalPremium);
			double e_st 	= 0d;
			double e_mid 	= 0d;
			double e_end 	= 0d;
			int pass 		= 0;
			
			//--------------------------------------- bisection on the sum assured until its maturity covers the desired income
			while (true)
			{
				// The search stops when the bracket is one 5000 step wide and takes its upper end.
				if (end - st == 5000)
				{
					st = end;
					break;
				}
				
				// Midpoint rounded to the nearest 5000: 50000 and 100000 give 75000, while 50000
				// and 65000 give 57500, whose remainder of 2500 rounds down to 55000.
				double mid = RoundMe5000((Math.round((end+st)/2)));
				
				// first pass evaluates start, middle and end; later passes only the middle
				for (int step = 0; step <= 2; step++)
				{
					if (pass == 0)
					{
						if (step == 0)
							sa = st;
						else if (step == 1)
							sa = mid;
						else
							sa = end;
					}
					else
					{
						sa = mid;
					}
					
					// Term, sum assured and FAB column must be set before the resets so bonus and
					// FAB are read for this sa. Maturity is sa + sa/1000*term*bonus + fab*sa/1000;
					// sa 100000, term 15, bonus 40 and fab 20 give 100000 + 60000 + 2000 = 162000.
					planModel.setTerm(yearLevel[yr]);
					planModel.setSumAssured((long) sa);
					planModel.setFABColumn((long) sa);
					defVal_14.resetBonus();
					defVal_14.resetFab();
					double bonus 	= defVal_14.getBonus();
					int fab 		= defVal_14.getFab();
					double fabAmount = fab * (sa / 1000);
					double maturity = Math.round(sa + (sa / 1000) * yearLevel[yr] * bonus + fabAmount);
					
					if (pass == 0)
					{
						if (step == 0)
							e_st = maturity;
						else if (step == 1)
							e_mid = maturity;
						else
							e_end = maturity;
					}
					else
					{
						e_mid = maturity;
					}
				}
				pass++;
				
				// A goal between the start and middle maturities moves the end down to mid, and
				// one between the middle and end moves the start up, each carrying over its known
				// maturity. A goal outside both halves ends the search with st unchanged.
				if (sa_p_s >= e_st && sa_p_s <= e_mid) 
				{
					end = mid;
					e_end = e_mid;
				} 
				else if (sa_p_s >= e_mid && sa_p_s <= e_end) 
				{
					st = mid;
					e_st = e_mid;
				}
				else
				{
					break;
				}
			}
			
			planModel.setTerm(yearLevel[yr]);
			planModel.setPpt(yearLevel[yr]);
			planModel.setSumAssured((long) st);
			premiumCalculator.resetPremiumCalc();
			// The basic premium is taken at the first search's result; extra is st/1000, fixed at
			// 5000 once st exceeds 5000000, so 200000 gives 200.
			double basic = premiumCalculator.getBasicPremium();
			double extra = st > 5000000 ? 5000 : st / 1000;
			
			// desired income plus the after-tax premium for the remaining years
			double target = RoundMeU500(getinflatedamount(desired_inc, yr, infla_rate) + TAX_val(30, 30000, basic + extra) * (yearLevel.length - yr));
			
			// The second search runs from the first result up to the target, with the saved
			// maturities and pass count cleared so its first pass evaluates all three points
			// again.
			end 	= target;
			sa 		= st;
			e_st 	= 0d;
			e_mid 	= 0d;
			e_end 	= 0d;
			pass 	= 0;
			
 			//------------------------------------Actual Sap1----------------------------------
			while (end - st != 5000) 
			{
				double mid = RoundMeU5000((Math.round((end+st)/2)));
				
				for (int step = 0; step <= 2; step++)
				{
					if (pass == 0)
					{
						if (step == 0)
							sa = st;
						else if (step == 1)
							sa = mid;
						else
							sa = end;
					}
					else
					{
						sa = mid;
					}
					
					planModel.setTerm(yearLevel[yr]);
					planModel.setSumAssured((long) sa);
					planModel.setFABColumn((long) sa);
					defVal_14.resetFab();
					defVal_14.resetBonus();
					double bonus 	= defVal_14.getBonus();
					int fab 		= defVal_14.getFab();
					double fabAmount = fab * (sa / 1000);
					double maturity = Math.round(sa + (sa / 1000) * yearLevel[yr] * bonus + fabAmount);
					
					if (pass == 0)
					{
						if (step == 0)
							e_st = maturity;
						else if (step == 1)
							e_mid = maturity;
						else
							e_end = maturity;
					}
					else
					{
						e_mid = maturity;
					}
				}
				pass++;
				
				if (target >= e_st && target <= e_mid) 
				{
					end = mid;
					e_end = e_mid;
				} 
				else if (target >= e_mid && target <= e_end) 
				{
					st = mid;
					e_st = e_mid;
				}
				else 
				{
					end = st;
					break;
				}
			}
			
			// The final sum assured is the upper end of the last bracket; the DAB sum is the same
			// figure capped at 5000000.
			long sasetpol = (long) end;			

			setSumAssured(sasetpol);					
			
			planModel.setTerm(yearLevel[yr]);
			planModel.setPpt(yearLevel[yr]);
			planModel.setSumAssured(sasetpol);
			planModel.setSumDAB((long) (end > 5000000 ? 5000000 : end));
			
			// A new BIMData per term; after each addition the whole list is handed to blissvalue
			// again.
			bimData 		= new BIMData();
			premiumCalculator.resetPremiumCalc();
			initBundle(bimData, yearLevel[yr]);
			
			bimDataList.add(bimData);
			blissvalue.setBimvalue(bimDataList);		

	   }										
		
		}catch (Exception e) {calcFailed = true;}
		
		}
	
	private void initBundle(BIMData bim, int term)
	{		
		// The mode, the "ADDB" rider and the mode years are set before any premium is read, so the
		// fields read here use yearly mode. getModeWisePremium runs last because it switches the
		// model through every mode and leaves it on "SSS".
		premiumCalculator.resetPremiumCalc();
		planModel.setMode(getMode());
		planModel.setTakenDABRider("ADDB");
		setModeYears(getMode());
		
		bim.setName(getName());
		bim.setStrDate(getDate());
		bim.setAge(getAge());
		bim.setPlan(getPlan());
		bim.setPlanName(planName);
		bim.setTerm(term);
		bim.setPpt(term);
		bim.setMode(getMode());
		bim.setSumAssured((int) planModel.getSumAssured());
		bim.setBasicPremium(premiumCalculator.getBasicPremium());
		bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
		bim.setTotalPremium(premiumCalculator.getTotalPremium());
		bim.setSecondPremium(premiumCalculator.getSubYearPremium());	
		bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bim.setStlmntYr(1);
		bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bim.setAdvPreYr(planModel.getAdvPreYear());
		bim.setAdvPreCount(planModel.getAdvPreCount());
		bim.setBonus(defVal_14.getBonus());
		bim.setFab(defVal_14.getFab());
		bim.setSumDAB((int) planModel.getSumDAB());
		bim.setSumTR((int) planModel.getSumTR());
		bim.setModeFactor(modeFactor);
		bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(),0));
		bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(),0));
		bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(),0));	
		
		getModeWisePremium();
		bim.setModeWisePremium(modePremium);
	}
	
	//****************************************************************
	
	public Double getinflatedamount( double amount,int done_terms,double infla_rate){
		// The factor is (1 + rate/100) raised to the number of years; a rate of 0 gives a factor
		// of 1 and returns the amount rounded.
		double pre_Round_4 = Math.pow((1+infla_rate/100), done_terms);
	     double amount_inf = amount;
		try {
			 amount_inf = (double) (Math.round(amount * pre_Round_4));

		} catch (Exception e) {
			e.getMessage();
			amount_inf = 0;
		}

		return amount_inf;
	}
	
	public Double RoundMe5000(double newsasap1)
	{
		double sasap1;

		// Rounds to the nearest 5000, with a remainder of exactly 2500 rounding down: 62500 gives
		// 60000 and 62501 gives 65000.
		double rembal = newsasap1 % 5000;
		if (rembal <= 2500)
			newsasap1 = newsasap1 - rembal;
		else
			newsasap1 = newsasap1 + (5000 - rembal);

		sasap1 = newsasap1;
		return sasap1;

	}

	public Double RoundMeU5000(double newsasap1)
	{	
		// Rounds up to the next multiple of 5000 unless already exact: 60001 gives 65000 and 60000
		// stays.
		double rembal = newsasap1 % 5000;
		if (rembal != 0)
			newsasap1 = newsasap1 + (5000 - rembal);

		return newsasap1;

	}
	
	public Double RoundMeU500(double newsasap1)
	{	
		// Rounds up to the next multiple of 500 unless already exact: 1200 gives 1500.
		double rembal = newsasap1 % 500;
		if (rembal != 0)
			newsasap1 = newsasap1 + (500 - rembal);

		return newsasap1;

	}
	
	
	public Double TAX_val(double taxrateper, double annlmax,double amount)
	{
		// Deducts taxrateper percent of the amount, or annlmax when that percentage is larger, and
		// returns the rounded rest. At 30% with a cap of 30000, 10000 gives 7000, and 200000 (tax
		// 60000) gives 170000.
		double tax = ((amount * taxrateper )/100);
		if(tax > annlmax)
			tax = Math.round(amount - annlmax);
		else
			tax = 	Math.round(amount - tax);
		
		return tax;
	}
	
	//****************************************************************
	private void getModeWisePremium()
	{
		// A fresh list each time, so each BIMData is handed its own list.
		modePremium = new ArrayList<String>();
		premiumCalculator.resetPremiumCalc();		
		getpremium();
	}
	
	public void getpremium()
	{
		// The calculator is reset after each mode so the next total is worked out for the newly
		// set mode; the six values are appended in a fixed order that readers of the list rely on.
		yearly_pre 		= getPremiumByMode("Yearly");
		modePremium.add(String.valueOf(yearly_pre));
		premiumCalculator.resetPremiumCalc();
		
		halfyearly_pre 	= getPremiumByMode("Half Yearly");
		modePremium.add(String.valueOf(halfyearly_pre));
		premiumCalculator.resetPremiumCalc();
		
		quarterly_pre 	= getPremiumByMode("Quarterly");
		modePremium.add(String.valueOf(quarterly_pre));
		premiumCalculator.resetPremiumCalc();
		
		monthly_pre 	= getPremiumByMode("Monthly");
		modePremium.add(String.valueOf(monthly_pre));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre 		= getPremiumByMode("Monthly ECS");	
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();
		
		sss_pre 		= getPremiumByMode("SSS");	
		modePremium.add(String.valueOf(sss_pre));
		premiumCalculator.resetPremiumCalc();
	}
	
	private int getPremiumByMode(String mode)
	{
		planModel.setMode(mode);
		
		// The mode years are pushed to the model only when the mode differs from the one last
		// requested here.
		if(oldMode != mode)
		{
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator.getTotalPremium();
	}
	
	private void setModeYears(String modeType)
	{
		// The three monthly variants all use one twelfth of a year and a factor of 12. An unknown
		// mode keeps the previous values, which are still passed to the model.
		if(modeType.equalsIgnoreCase("Yearly"))
		{
			years = 1.0;
			modeFactor = 1;
		}
		else if(modeType.equalsIgnoreCase("Half Yearly"))
		{
			years = 0.5;
			modeFactor = 2;
		}
		else if(modeType.equalsIgnoreCase("Quarterly"))
		{
			years = 0.25;
			modeFactor = 4;
		}
		else if(modeType.equalsIgnoreCase("Monthly"))
		{
			years = 0.0833333333333333333;
			modeFactor = 12;
		}
		else if(modeType.equalsIgnoreCase("Monthly ECS"))
		{
			years = 0.0833333333333333333;
			modeFactor = 12;
		}
		else if(modeType.equalsIgnoreCase("SSS"))
		{
			years = 0.0833333333333333333;
			modeFactor = 12;
		}
		planModel.setModeYears(years);
	}
	//****************************************************************
}
