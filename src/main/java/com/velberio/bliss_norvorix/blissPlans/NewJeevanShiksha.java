/*
 * Collects a customer's name, birth and commencement dates, age and annual education budget, then
 * works out four policy illustrations from that budget. A button press checks that the budget is
 * at least 20000 and starts the WSCalculate task, whose background step calls CalculatePlans. Each
 * of its four passes builds a fresh PlanModel, ValuesPlan_14, PlanValidator and PremiumCalculator,
 * copies the screen values in, and records the results in a new BIMData appended to bimDataList.
 * The plan, term, ppt, bonus and fab fields are shared state that each pass sets before initBundle
 * reads them, so those setters must run first. When the task ends with more than one entry, goBack
 * hands the last BIMData back to the caller and closes the screen.
 */
package com.velberio.bliss_norvorix.blissPlans;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import norvorix.IdeaMixCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomMath;
import util.DateCalc;

public class NewJeevanShiksha extends Activity implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Ids passed to showDialog and matched in onCreateDialog to choose the birth-date picker or
     * the commencement-date picker.
     */
    private static final int DATE_DIALOG_ID     = 0;
    private static final int DATE_DIALOG_ID_DOC = 1;

    private int         spinnerPos;
    /**
     * Last date chosen or computed. Both picker listeners and getCurrentDate write these fields,
     * so they hold whichever of them ran last.
     */
    private int         year;
    private int         month;
    private int         day;

    private View         focusedView;

    private BlissValue   blissvalue;
    private BIMData      bimData;
    private TextView     plan_tv;
    private TextView     budget_tv;
    private EditText     txtName;
    private EditText     txtDob;
    private ImageButton  dateBtn_dob;
    private EditText     txtDoc;
    private ImageButton  dateBtn_doc;
    private EditText     prem_budget_et;
    private Spinner      spinnerPresentAge;
    private ArrayAdapter<String> ageAdapter;

    private DateCalc     dateCalc;

    private Bundle       bundle;
    private Button       btnBack;
    private String       planName;

    private PlanModel    planModel;
    private DefaultValues defVal_14;
    private PlanValidator validator;
    private ProgressDialog myPd_ring;
    private PremiumCalculator premiumCalculator;

    private ArrayList<BIMData> bimDataList;
    private static IdeaMixCalculator calculator;

    private int          plan;
    private int          term;
    private int          ppt;

    private long         sumAssured = Long.MIN_VALUE;
    private double       fabrate;
    private double       bonusrate;
    private double       years      = 1.0;
    /**
     * Copied unchanged into every BIMData by initBundle; nothing in this class changes it.
     */
    private int          modeFactor = 1;

    String dbPath;
    /**
     * Table names handed to every PlanModel. CalculatePlans passes the base rate table for each
     * plan as a literal rather than BPTableName.
     */
    String BPTableName      = "RATES_ENDW";
    String CIRTableName     = "CIR_NEW";
    String TRTableName      = "NEWTR";
    String PWBTableName     = "CRITICAL_PWB";
    String riderDefTableName= "SLRIDERMAS";
    String planDefTableName = "PLANS";
    String sumRebateTableName = "REBATE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_new_bima_shree);

        // App-private databases directory, handed to each PlanModel and ValuesPlan_14.
        dbPath = "/data/data/" + getPackageName() + "/databases/";
        bimDataList = new ArrayList<BIMData>();
		// Receives the growing bimDataList again after each plan pass.
		blissvalue = new BlissValue();

        dateCalc = new DateCalc();
        // initFields must run before addListeners, because the listeners attach to the views it
        // looks up.
        initFields();
        addListeners();
    }

    private void initFields(){
        plan_tv = (TextView)findViewById(R.id.plan_no_txtv);
        planName = "New Jeevan Shiksha";
        plan_tv.setText(planName);

        budget_tv = (TextView)findViewById(R.id.budget_txtv);
        budget_tv.setText("Annual Shiksha Budget");

        txtName  = (EditText) findViewById(R.id.name_etxt);
        txtDob   = (EditText) findViewById(R.id.dob_eTxt);
        dateBtn_dob    =(ImageButton)findViewById(R.id.datePic);	
        txtDoc   = (EditText) findViewById(R.id.doc_eTxt);
        dateBtn_doc    =(ImageButton)findViewById(R.id.doc_datePic);
        // The commencement date defaults to today, as dd/MM/yyyy.
        txtDoc.setText(getCurrentDate());

        prem_budget_et = (EditText) findViewById(R.id.annual_budget_etxt);
        spinnerPresentAge = (Spinner) findViewById(R.id.age_spinner);
        addItemsOnAgeSpinner(spinnerPresentAge);
        btnBack         = (Button) findViewById(R.id.button1);
    }

    private void addItemsOnAgeSpinner(Spinner spinnerPresentAge2) {

        List<String> list = new ArrayList<String>();
        // Ages 18 to 55 inclusive, 38 entries, stored as strings so that getProperAgeDob can match
        // the computed age string with getPosition.
        for(int i=18;i<=55;i++){
            list.add(String.valueOf(i));
        }
        ageAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPresentAge2.setAdapter(ageAdapter);
    }

    private void addListeners(){
        txtDob.setOnFocusChangeListener(this);	
        dateBtn_dob.setOnClickListener(this);
        txtDoc.setOnFocusChangeListener(this);
        dateBtn_doc.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
	public void onClick(View v) {
		if (v.getId() == dateBtn_dob.getId()) {
		    showDialog(DATE_DIALOG_ID);
		}
		else if (v.getId() == dateBtn_doc.getId()) {
		    showDialog(DATE_DIALOG_ID_DOC);
		}
        else if(v.getId()== btnBack.getId()){
            // An empty field reads as 0 and fails this check. A budget of exactly 20000 passes and
            // later gives a sum assured of 500000 for plan 920 and 100000 for each plan 914
            // variant.
            if(getAnnualBudget()>=20000) {
                new WSCalculate().execute();
            }else{
                Toast.makeText(getApplicationContext(), "Minimum shiksha budget is 20000 for this plan!",
                        Toast.LENGTH_SHORT).show();
            }
        }
	}

    private int getAge() {
        // The spinner text is always numeric, because its items are built from ints.
        int age = Integer.parseInt(spinnerPresentAge.getSelectedItem().toString());
        return age;
    }
    private void CalculatePlans() {
        // Four passes: i=0 is plan 920 with term 20, ppt 15 and a sum assured of 25 times the
        // budget; i=1 to 3 is plan 914 with term equal to ppt at 17, 18 and 19 and a sum assured
        // of 5 times the budget.
        for(int i=0;i<4;i++) {
            if(i==0){ // plan 920
                setPlan(920); setTerm(20); setPpt(15);

                //Creating plan instance
                planModel =new PlanModel("RATES_MB" ,CIRTableName,TRTableName,PWBTableName,riderDefTableName,
                        planDefTableName,sumRebateTableName,dbPath,getPlan());
                // The values helper, validator and calculator each take planModel at construction,
                // so they are rebuilt around the new model on every pass.
                defVal_14=new ValuesPlan_14(getApplicationContext(), dbPath, planModel );

                validator = new PlanValidator(getApplicationContext(),planModel,defVal_14);
                premiumCalculator=new PremiumCalculator(getApplicationContext(),defVal_14,planModel,validator);

                //adding screen values to PlanModel
                planModel.setPlanNo(String.valueOf(getPlan()));
                planModel.setAge(getAge());
                planModel.setMode(getMode());
                planModel.setTerm(getTerm());
                planModel.setPpt(getPpt());
                planModel.setTakenDABRider("ADDB");

                // Example: a budget of 30000 gives 750000; the cast to long drops any fraction.
                double SA_ST = getAnnualBudget() * 25;
                planModel.setSumAssured((long) SA_ST);
                planModel.setSumDAB((long) SA_ST);
                planModel.setFABColumn((long) SA_ST);

                //calling values util
                defVal_14.resetFab();
                defVal_14.resetBonus();

                setBonus(defVal_14.getBonus());
                setFab(defVal_14.getFab());

                // A new BIMData is needed on each pass, because the list stores references;
                // reusing one object would make every entry show the last plan.
                bimData = new BIMData();
                // resetPremiumCalc runs just before initBundle reads the premium getters.
                premiumCalculator.resetPremiumCalc();
                initBundle(bimData,1);
                bimDataList.add(bimData);
                blissvalue.setBimvalue(bimDataList);
            }else { // plan 914 with terms 17, 18 and 19
                setPlan(914);
                if(i==1) {
                    setTerm(17);
                    setPpt(17);
                }else if(i==2){
                    setTerm(18); setPpt(18);
                }else if(i==3){
                    setTerm(19); setPpt(19);}

                //Creating plan instance
                planModel =new PlanModel("RATES_ENDW" ,CIRTableName,TRTableName,PWBTableName,riderDefTableName,
                        planDefTableName,sumRebateTableName,dbPath,getPlan());
                defVal_14=new ValuesPlan_14(getApplicationContext(), dbPath, planModel );

                validator = new PlanValidator(getApplicationContext(),planModel,defVal_14);
                premiumCalculator=new PremiumCalculator(getApplicationContext(),defVal_14,planModel,validator);

                //adding screen values to PlanModel
                planModel.setPlanNo(String.valueOf(getPlan()));
                planModel.setAge(getAge());
                planModel.setMode(getMode());
                planModel.setTerm(getTerm());
                planModel.setPpt(getPpt());
                planModel.setTakenDABRider("ADDB");

                // Example: a budget of 30000 gives 150000 for each of the three term variants.
                double SA_ST = getAnnualBudget() * 5;
                planModel.setSumAssured((long) SA_ST);
                planModel.setSumDAB((long) SA_ST);
                planModel.setFABColumn((long) SA_ST);

                //calling values util
                defVal_14.resetFab();
                defVal_14.resetBonus();

                setBonus(defVal_14.getBonus());
                setFab(defVal_14.getFab());

                bimData = new BIMData();
                premiumCalculator.resetPremiumCalc();
                initBundle(bimData,1);
                bimDataList.add(bimData);
                blissvalue.setBimvalue(bimDataList);
            }
        }
    }

    /**
     * Puts the last BIMData under "bim" in a Bundle stored as the "bundle" extra and returns it
     * with RESULT_CANCELED, so the caller has to read the extras whatever the result code is.
     */
    private void goBack() {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putSerializable("bim", bimData);
        intent.putExtra("bundle", args);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * CalculatePlans always passes 1 as the settlement year.
     */
    private void initBundle(BIMData bimData,int settlementYear) {//passing 1 as default automatically value
        // The CIR and term rider sums are zeroed on planModel before they are read, so the sumTR
        // copied below is 0.
        planModel.setSumCIR(0L);
        planModel.setSumTR(0L);
        bimData.setName(getName());			
        bimData.setStrDate(getDateOfCom());
        bimData.setPlanName(planName);
        bimData.setAge(getAge());
        bimData.setPlan(getPlan());
        bimData.setTerm(getTerm());
        bimData.setPpt(getPpt());
        bimData.setMode(getMode());
        bimData.setDAB_TYPE("ADDB");
        // Long sums are cast to int here; values above Integer.MAX_VALUE would wrap.
        bimData.setSumAssured((int)planModel.getSumAssured());
        bimData.setBasicPremium(premiumCalculator.getBasicPremium());
        // Rider and RWB premiums are added, then rounded to the nearest int; for example, 120.4
        // plus 30.3 gives 151.
        bimData.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium() + premiumCalculator.getPremiumRWB()));
        bimData.setTotalPremium(premiumCalculator.getTotalPremium());
        bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
        bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
        bimData.setStlmntYr(settlementYear);
        bimData.setBonus((int)getBonus());
        bimData.setFab((int)getFab());
        bimData.setSumDAB((int)planModel.getSumDAB());
        bimData.setSumTR((int)planModel.getSumTR());
        // This setter is static, so the fixed tax of 10 is set on the class and not per record.
        BIMData.setTax(getTax());
        bimData.setModeFactor(modeFactor);
        // Rounded to zero decimals by CustomMath, then narrowed to int.
        bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
        bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
        bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
    }

    private String getName(){
        String strName = "";
        // A null text yields an empty name instead of failing.
        if(txtName.getText() != null){
            strName=txtName.getText().toString();
        }
        return strName;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Calendar cal;
        int yr, month, date;
        Dialog dialog=null;
        // Both pickers open at today's date; any other id returns null. Dialogs shown through
        // showDialog are created once per id and reused afterwards.
        switch (id) {
            case DATE_DIALOG_ID:
                cal = Calendar.getInstance();
                yr = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                date = cal.get(Calendar.DAY_OF_MONTH);
                dialog = new DatePickerDialog(this, datePickerListener, yr, month, date);
                break;
            case DATE_DIALOG_ID_DOC:
                cal = Calendar.getInstance();
                yr = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                date = cal.get(Calendar.DAY_OF_MONTH);
                dialog = new DatePickerDialog(this, datePickerListener_doc, yr, month, date);
                break;
        }
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // selectedMonth is zero-based, so month+1 is the calendar month and month<9 means a
            // single-digit month.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            //Convert selected date to string
            String sYear = String.valueOf(year);
            String sMonth = String.valueOf(month+1); //as month starts from 0
            String sDay = String.valueOf(day);

            //if date is preceding by 0
            if(month<9)
                sMonth = "0"+sMonth;
            if(day<10)
                sDay = "0"+sDay;

            // Example: day 5 with month index 2 gives "05/03/" followed by the year.
            txtDob.setText(sDay +"/"+ sMonth +"/"+ sYear );
            // Recomputes the age from the new birth date and moves the spinner to it.
            getProperAgeDob();
        }
    };

    private DatePickerDialog.OnDateSetListener datePickerListener_doc = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            //Convert selected date to string
            String sYear = String.valueOf(year);
            String sMonth = String.valueOf(month+1); //as month starts from 0
            String sDay = String.valueOf(day);

            //if date is preceding by 0
            if(month<9)
                sMonth = "0"+sMonth;
            if(day<10)
                sDay = "0"+sDay;

            // Only the text changes here; the commencement date is not used to recompute the age.
            txtDoc.setText(sDay +"/"+ sMonth +"/"+ sYear );
        }
    };

    /**
     * Rounds to the nearest multiple of 5000, with an exact half rounding down: 12400 has
     * remainder 2400 and gives 10000; 12600 has remainder 2600 and gives 15000; 12500 gives 10000.
     */
    public Double RoundMe5000(double n) {
        double remainder = n % 5000;
        return remainder <= 2500
                ? n - remainder
                : n + (5000 - remainder);
    }

    private String getDateOfBirth(){
        String dateOfBirth = txtDob.getText().toString();
        return dateOfBirth;
    }

    private String getDateOfCom(){
        String dateOfCom = txtDoc.getText().toString();
        return dateOfCom;
    }

    private double getAnnualBudget(){
        // Surrounding spaces are trimmed; non-numeric text makes parseDouble throw
        // NumberFormatException.
        String annBudget = prem_budget_et.getText().toString().trim();
        if(annBudget.isEmpty()){
            return 0.0;
        }else{
            return Double.parseDouble(annBudget);
        }
    }

    private void getProperAgeDob() {
        String dob = getDateOfBirth();
        // The age is always computed with plan number 914, whichever variant is later calculated;
        // parseInt throws if the result is not numeric.
        int plan=914; String strAge = dateCalc.getCurrentAge(plan,dob);
        // An out-of-range age only shows a toast and does not stop the spinner update;
        // ArrayAdapter.getPosition returns -1 for an age that is not in the 18 to 55 list.
        if(Integer.parseInt(strAge)<18 || Integer.parseInt(strAge)>55){
            Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(18) + " to " + String.valueOf(55),
                    Toast.LENGTH_SHORT).show();
        }
        spinnerPos = ageAdapter.getPosition(strAge);
        spinnerPresentAge.setSelection(spinnerPos);
    }

    /**
     * Besides returning today's date as dd/MM/yyyy, this overwrites the shared year, month and day
     * fields.
     */
    public String getCurrentDate() {
        //Get the Calendar object
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        //Convert selected date to string
        String sYear = String.valueOf(year);
        String sMonth = String.valueOf(month+1); //as month starts from 0
        String sDay = String.valueOf(day);

        //if date is preceding by 0
        if(month<9)
            sMonth = "0"+sMonth;
        if(day<10)
            sDay = "0"+sDay;

        return sDay +"/"+ sMonth +"/"+ sYear;
    }

    public int getPlan(){
        return plan;
    }

	public void setPlan(int plan) {
		this.plan = plan;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getPpt() {
		return ppt;
	}

	public void setPpt(int ppt) {
		this.ppt = ppt;
	}

	public long getSumAssured() {
		return sumAssured;
	}

	public void setSumAssured(long sumAssured) {
		this.sumAssured = sumAssured;
	}

	public double getFab() {
		return fabrate;
	}

	public void setFab(double fabrate) {
		this.fabrate = fabrate;
	}

	public double getBonus() {
		return bonusrate;
	}

	public void setBonus(double bonusrate) {
		this.bonusrate = bonusrate;
	}
	
	/**
	 * Mode and tax are fixed values copied into each BIMData by initBundle.
	 */
	public String getMode() {
		return "Yearly";
	}
	
	public int getTax() {
		return 10;
	}

    /**
     * Runs CalculatePlans off the UI thread, with a blocking progress dialog shown before it and
     * removed after it.
     */
    private class WSCalculate extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            myPd_ring=ProgressDialog.show(NewJeevanShiksha.this, "Please wait", "Calculation is in process...", true);
            myPd_ring.setCancelable(false);
            myPd_ring.setInverseBackgroundForced(true);
            // Stops sensor-driven rotation while the task runs, since a rotation would normally
            // recreate the activity during the calculation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; every BIMData is added to bimDataList from here.
            CalculatePlans();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myPd_ring.dismiss();
            // Sets the same NOSENSOR value again, so rotation stays locked after the calculation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            // A completed run adds four entries, so this holds, and goBack finishes the activity
            // before the toast below is shown with the application context.
            if(bimDataList.size()>1)
                goBack();

            Toast.makeText(getApplicationContext(), "Plan Added Successfully", Toast.LENGTH_SHORT).show();
        }
    }
}
