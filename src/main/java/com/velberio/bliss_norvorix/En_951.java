/*
 * Collects the inputs for plan 951 (age, date of birth, term, paying term, mode, a target amount
 * and rider sums), checks them through PlanValidator and prepares either a result for the calling
 * screen or a premium preview. A single PlanModel instance is shared by the defaults, validator
 * and premium calculator, and every listener writes into it, so values set on it in one handler
 * are seen by the later calculations. Spinner selections cascade: a new age rebuilds the term
 * list, and a new term rebuilds the paying-term list and the bonus, FAB and loyalty values. The
 * sum field's text watcher marks the sum unvalidated, and losing focus turns the entered amount
 * into a sum assured and validates it. Preview fills one BIMData plus premiums for six modes, then
 * runs WSTask, which computes on a background thread and opens IdeaMixActivity or shows an alert;
 * static fields carry the shared lists and the progress dialog into that static task.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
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
 * Bliss Idea Mix Activity Class
 */
public class En_951 extends Activity implements View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * One twelfth of a year, used as the years-per-installment value for the Monthly, Monthly ECS
     * and SSS modes.
     */
    private static final double MONTH = 0.08333333333333333;
    //Ui fields
    private TextView plan_tv;
    private ImageView img_info;
    private EditText txtName, txtSumAssured, loyality;
    private Spinner spinnerAge, spinnerAgeExtra, spinnerProAge;
    private Spinner spinnerMode, spinnerPPT, spinnerTerm, spinnerPWB,
            spinnerCirGender;
    private TextView dab_txtV, sumHead_tv;
    private Spinner rider_option_spinner;
    private Spinner spinnerStlmnt, spinnerSumOption;
    private Spinner spinnerPolicyDuty;
    private LinearLayout linLayoutTax, policyDuty_ll;
    private EditText txtSumDAB, txtSumTR, txtSumCIR, txtBonus, txtFab;
    private EditText txtDate, etTax;
    private Button btnBack, btnPreview;
    private ImageButton dateBtn;
    //Others
    private PlanModel planModel;
    private PlanValidator validator;
    private PremiumCalculator premiumCalculator;
    private DefaultValues defVal_14;
    /**
     * Age labels from minAge to maxAge inclusive, built by initArrays; getProperAge finds an age's
     * spinner position by looking up its string in this adapter.
     */
    private String[] arrAge;
    private ArrayAdapter<String> adapterAge;
    private Bundle bundle;
    private DateCalc dateCalc;
    /**
     * Each holds one entry, added in onCreate, and is handed to the preview screen by WSTask; they
     * are static so the static task can read them, and onCreate replaces them with new lists.
     */
    private static ArrayList<String> myPlanArray, myPlanNoArray;
    private GetMaturity maturity;
    private TableLayout loyality_tbl;
    private MedicalReq medical_req;
    /**
     * Set by getMedicalReq during preview and read by WSTask when it packs the preview bundle.
     */
    private static String medical_reqired;
    //Temp Fields
    private View focusedView;
    private int plan;
    /**
     * Six premium strings including service tax, in the order Yearly, Half Yearly, Quarterly,
     * Monthly, Monthly ECS, SSS; getModeWisePremium builds a new list each time.
     */
    private static ArrayList<String> modePremium;
    private int minAge, maxAge, day, month, year;
    /**
     * Per-mode totals filled by getpremium; sss_pre receives the Monthly ECS total first and is
     * then overwritten with the SSS total.
     */
    private int yearly_pre = 0, halfyearly_pre = 0,
            quarterly_pre = 0, monthly_pre = 0, sss_pre = 0;
    private static IdeaMixCalculator calculator;
    /**
     * Progress dialog shown by WSTask.onPreExecute and dismissed in onPostExecute or onDestroy.
     */
    private static ProgressDialog myPd_ring;
    private WSTask wsTask;
    /**
     * The old values hold the last sums that passed validation, with -1 meaning none yet.
     * sumAssured is the computed sum assured rather than the typed text: it starts at
     * Long.MIN_VALUE, goes back to that value on every edit of the sum field, and is set by
     * CalculateSumAssured or setSumOption.
     */
    private long oldSumAssured = -1, sumAssured = Long.MIN_VALUE, oldSumDab = -1,
            oldSumTR = -1, oldSumCIR = -1;
    private int oldTerm = -1, term = 0;
    private int spinnerPos;
    /**
     * Last mode whose years and factor were applied; shared by the mode handler and
     * getPremiumByMode.
     */
    private String mode, oldMode = "";
    private ArrayList<BIMData> premiumData;
    /**
     * years is the fraction of a year one installment covers and modeFactor the number of
     * installments per year; both setModeYears versions set them together, e.g. Quarterly gives
     * 0.25 and 4.
     */
    private double years = 1;
    private int modeFactor = 1;
    /**
     * Passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    private static final int DATE_DIALOG_ID = 0;
    protected boolean isSumInitlized;

    /**
     * Stores the picked date, writes it as dd/MM/yyyy and then derives the age. Example: year
     * 1990, month 2, day 5 is shown as "05/03/1990", because the picker's month is zero-based and
     * one is added for display.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    year = selectedYear;
                    month = selectedMonth;

                    day = selectedDay;

                    String yr = String.valueOf(year);
                    String mn = String.valueOf(month + 1);
                    String dy = String.valueOf(day);

                    // The test uses the zero-based month, so month 8 (shown as 9) gets a leading
                    // zero while month 9 (shown as 10) does not.
                    if (month < 9)
                        mn = "0" + mn;
                    if (day < 10)
                        dy = "0" + dy;


                    txtDate.setText(dy + "/" + mn + "/" + yr);
                    // Recomputes the age from the new date and moves the age spinner, which starts
                    // the age-selection cascade.
                    getProperAge();
                }
            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of setup matters: planModel must exist before the defaults, validator and
        // calculator that receive it; initArrays must fill arrAge before initFields builds the age
        // adapter; listeners come after the views exist; and the bundle flags are applied last,
        // once the adapters are set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);

        // Later read by enableDisabeAge and enableDisableButton for the PLAN_ADDED, AGE, NAME and
        // PLAN_SPECIFIC entries.
        bundle = this.getIntent().getBundleExtra("bundle");

        plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
        plan_tv.setText("951 (Micro Bachat)");
        plan = 951;      // Plan NO.

        myPlanArray = new ArrayList<String>();
        myPlanNoArray = new ArrayList<String>();

        myPlanArray.add("951 (Micro Bachat)");
        myPlanNoArray.add("951");
        // The app's own databases directory; the same path goes to PlanModel, ValuesPlan_14,
        // GetMaturity and, in calculatePreviewData, IdeaMixCalculator.
        String dbPath = "/data/data/" + getPackageName() + "/databases/";

        /**
         * Table names: premium rates, CIR, term rider, critical illness,
         * clean rider, plans and rebate.
         */
        planModel = new PlanModel("RATE_951",
                "CIR_NEW",
                "NEWTR",
                "CRITICAL_PWB",
                "SLRIDERMAS",
                "PLANS",
                "REBATE",
                dbPath,
                plan);
        // The defaults, validator and calculator are all given the same planModel reference, so
        // whatever the listeners store in it is what they read.
        defVal_14 = new ValuesPlan_14(getApplicationContext(),
                dbPath,
                planModel);
        validator = new PlanValidator(getApplicationContext(),
                planModel,
                defVal_14);

        premiumCalculator = new PremiumCalculator(getApplicationContext(),
                defVal_14,
                planModel,
                validator);
        dateCalc = new DateCalc();
        medical_req = new MedicalReq();
        maturity = new GetMaturity(getApplicationContext(), dbPath);
        initArrays();
        initFields();
        addListeners();
        enableDisabeAge(bundle);
        enableDisableButton(bundle);
    }

    /**
     * Init Arrays..
     */
    private void initArrays() {
        minAge = defVal_14.getAgeMin();
        maxAge = defVal_14.getAgeMax();

        // The list is inclusive at both ends, hence size + 1 entries; with a minimum of 8 and a
        // maximum of 50 there would be 43 labels, "8" to "50".
        int size = maxAge - minAge;

        arrAge = new String[size + 1];
        int count = 0;

        for (int i = minAge; i <= maxAge; i++) {
            arrAge[count] = String.valueOf(i);
            count++;
        }
    }

    /**
     * Finds and prepares the form's views. Only the age, mode and parent-age spinners get adapters
     * here; the term spinner gets one when an age is selected and the paying-term spinner when a
     * term is selected. It also fills the defaults for tax (30), loyalty, bonus and FAB.
     */
    private void initFields() {

        img_info = (ImageView) findViewById(R.id.info_imageView);
        spinnerAge = (Spinner) findViewById(R.id.age_spinner);
        spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
        spinnerProAge = (Spinner) findViewById(R.id.pro_age_spinner);
        spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
        spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
        spinnerMode = (Spinner) findViewById(R.id.mode_spinner);

        spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
        spinnerPWB.setVisibility(View.VISIBLE);

        spinnerCirGender = (Spinner) findViewById(R.id.cir_gender_spinner);
        spinnerCirGender.setVisibility(View.VISIBLE);

        /** Hide Gender Layout..*/
        findViewById(R.id.gender_ll).setVisibility(View.GONE);

        /** Show AD & DB / DAB rider option..*/
        findViewById(R.id.ad_db_ll).setVisibility(View.VISIBLE);
        rider_option_spinner = (Spinner) findViewById(R.id.rider_option_spinner);
        dab_txtV = (TextView) findViewById(R.id.dab_txtV);


        findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
        spinnerProAge.setVisibility(View.VISIBLE);


        spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
        spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
        sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
        spinnerPolicyDuty = (Spinner) findViewById(R.id.policyDuty_spinner);
        // Stays disabled until enableDisableDAB(true) turns on the DAB rider.
        spinnerPolicyDuty.setEnabled(false);
        policyDuty_ll = (LinearLayout) findViewById(R.id.policyDuty_ll);
        policyDuty_ll.setVisibility(View.VISIBLE);

        adapterAge = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrAge);
        adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Android reports a spinner's initial selection after layout, not during setAdapter, so
        // the age listener registered later in addListeners still fires once and builds the term
        // list.
        spinnerAge.setAdapter(adapterAge);
        spinnerMode.setAdapter(modeAdapter);
        addItemsOnProAgeSpinner(spinnerProAge);
        txtName = (EditText) findViewById(R.id.name_etxt);
        txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
        txtDate = (EditText) findViewById(R.id.dob_eTxt);
        dateBtn = (ImageButton) findViewById(R.id.datePic);

        linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
        etTax = (EditText) findViewById(R.id.tax_edit_text);
        // getTax returns this 30 unless the user edits the field.
        etTax.setText(String.valueOf(30));

        loyality_tbl = (TableLayout) findViewById(R.id.loyality_tbl);
        loyality_tbl.setVisibility(View.VISIBLE);
        loyality = (EditText) findViewById(R.id.Loyality_etxt);
        loyality.setTextColor(Color.BLACK);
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

        btnBack = (Button) findViewById(R.id.button1);
        btnPreview = (Button) findViewById(R.id.preview_btn);


    }

    /**
     * Register Listeners..
     */
    private void addListeners() {
        // Text watchers only invalidate a field, focus-loss handlers validate it, and spinners
        // route through onItemSelected. The paying-term, policy-duty, CIR-gender and yield
        // spinners get no listener and are read only when needed.
        txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
        txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
        txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
        txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
        spinnerTerm.setOnItemSelectedListener(this);
        spinnerMode.setOnItemSelectedListener(this);
        spinnerPWB.setOnItemSelectedListener(this);
        spinnerAge.setOnItemSelectedListener(this);
        spinnerAgeExtra.setOnItemSelectedListener(this);
        spinnerStlmnt.setOnItemSelectedListener(this);
        spinnerSumOption.setOnItemSelectedListener(this);
        rider_option_spinner.setOnItemSelectedListener(this);
        spinnerProAge.setOnItemSelectedListener(this);

        txtSumAssured.setOnFocusChangeListener(this);
        txtSumDAB.setOnFocusChangeListener(this);
        txtSumTR.setOnFocusChangeListener(this);
        txtSumCIR.setOnFocusChangeListener(this);

        img_info.setOnClickListener(this);
        txtDate.setOnFocusChangeListener(this);
        dateBtn.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPreview.setOnClickListener(this);
        btnBack.setOnTouchListener(this);
        btnPreview.setOnTouchListener(this);
    }

    /**
     * Go Back..
     */
    private void goBack() {
        // Clearing focus triggers onFocusChange for the field being edited, so its value is
        // validated before the flags below are checked.
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        planModel.setPpt(getPpt());
        planModel.setPolicyDuty(getPolicyDuty());
        planModel.setAgeExtra(getExtraAge());
        planModel.setParentAge(getPAge());
        Intent backIntent = new Intent();
        Bundle backBundle = new Bundle();
        BIMData bim = new BIMData();

        // If any of the four flags is false nothing happens and the screen stays open with no
        // message.
        if (planModel.isSAValidated() && planModel.isDABValidated()
                && planModel.isTRValidated() && planModel.isCIRValidated()) {

            planModel.setSumDAB(getDABSum());
            planModel.setSumCIR(getCIRSum());
            planModel.setSumTR(getTRSum());
            planModel.setGender(getGender());
            planModel.setTakenDABRider(getDabRiderOption());

            if (getSumAssured() != 0) {
                // A CIR sum below the CIR minimum resets the calculator before initBundle reads
                // its premiums.
                if (getCIRSum() < defVal_14.getCIRMin()) {
                    premiumCalculator.resetPremiumCalculator();
                }
                initBundle(bim);
                backBundle.putSerializable("bim", bim);
                backIntent.putExtra("bundle", backBundle);
                // The BIMData goes back to the caller serialized under "bim" inside a "bundle"
                // extra, with RESULT_CANCELED as the result code.
                setResult(Activity.RESULT_CANCELED, backIntent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Get Preview..
     */
    private void getPreview() {
        // Applies the UI mode to planModel, resets the calculator, copies the remaining inputs and
        // sets the medical requirement; only then does it check the four validation flags.
        System.gc();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        setModeYears();

        planModel.setMode(getMode());
        premiumCalculator.resetPremiumCalc();
        planModel.setPpt(getPpt());
        planModel.setAgeExtra(getExtraAge());
        planModel.setParentAge(getPAge());
        planModel.setPolicyDuty(getPolicyDuty());
        planModel.setTakenDABRider(getDabRiderOption());
        getMedicalReq();
        BIMData bim = new BIMData();

        // Nothing happens when a flag is false; the zero-sum check below is the only case with a
        // message.
        if (planModel.isSAValidated() && planModel.isDABValidated()
                && planModel.isTRValidated() && planModel.isCIRValidated()) {

            planModel.setSumDAB(getDABSum());
            planModel.setSumCIR(getCIRSum());
            planModel.setSumTR(getTRSum());
            planModel.setGender(getGender());

            // initBundle reads the premiums for the mode on screen; the later getModeWisePremium
            // calls cycle planModel through all six modes and leave it on SSS.
            if (getSumAssured() != 0) {
                initBundle(bim);
                getModeWisePremium();
                // Set through the class, so the limit applies to every BIMData rather than only
                // this one.
                BIMData.setTaxLimit(45000);
                // The preview always works on a new one-entry list, which WSTask reads through
                // getPremiumData.
                premiumData = new ArrayList<BIMData>();
                premiumData.add(bim);

                // Kept in wsTask so onDestroy can cancel it; attach must come before execute
                // because onPreExecute uses the activity to show the dialog.
                WSTask wstask = new WSTask();
                wstask.attach(En_951.this);
                wsTask = wstask;
                wstask.execute();

            } else {
                Toast.makeText(getApplicationContext(),
                        "Sum Assured Value Should Not be Zero.", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    /**
     * Copies the UI inputs and the calculator's current results into bim. Premiums are read before
     * getModeWisePremium at the end, because that call switches planModel's mode and resets the
     * calculator.
     */
    private void initBundle(BIMData bim) {

        bim.setName(getName());
        bim.setLoyality(getLoyality());
        bim.setStrDate(getDate());
        bim.setAge(getAge());
        bim.setPlan(getPlan());
        bim.setTerm(getTerm());
        bim.setPpt(getPpt());
        bim.setMode(getMode());
        // The single age field serves both as the life age and as the child age.
        bim.setChildAge(getAge());
        bim.setParentAge(getPAge());
        bim.setDAB_TYPE(getDabRiderOption());
        bim.setSumAssured((int) getSumAssured());
        bim.setBasicPremium(premiumCalculator.getBasicPremium());

        // Rider and RWB premiums are added before rounding, e.g. 120.4 + 30.3 = 150.7 becomes 151.
        bim.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()
                + premiumCalculator.getPremiumRWB()));

        bim.setTotalPremium(premiumCalculator.getTotalPremium());
        bim.setSecondPremium(premiumCalculator.getSubYearPremium());
        // The second premium and the sub-year premium both take the calculator's sub-year value.
        bim.setSubYearPremium(premiumCalculator.getSubYearPremium());
        bim.setAdvPreContinuation(planModel.isAdvPreContinuation());
        bim.setAdvPreYr(planModel.getAdvPreYear());
        bim.setAdvPreCount(planModel.getAdvPreCount());
        bim.setBonus(getBonus());
        bim.setFab(getFAB());
        bim.setStlmntYr(getStlmntYr());
        bim.setSumDAB((int) planModel.getSumDAB());
        bim.setSumTR((int) planModel.getSumTR());
        bim.setSumCIR((int) planModel.getSumCIR());
        bim.setPwbTaken(planModel.isChkPWBSelected());
        bim.setYieldOption(getYieldOption());
        bim.setServiceTax(defVal_14.getServiceTax());
        // Stored through the class, so every BIMData shares the tax percentage read from etTax.
        BIMData.setTax(getTax());
        bim.setModeFactor(modeFactor);
        bim.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
        bim.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
        bim.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
        getModeWisePremium();
        bim.setModeWisePremium(modePremium);
    }

    /**
     * The yield spinner is not kept in a field; it is looked up on each call and must have a
     * selected item.
     */
    private String getYieldOption() {
        Spinner spinnerYield = (Spinner) findViewById(R.id.yield_spinner);

        String strYield = spinnerYield.getSelectedItem().toString();

        return strYield;
    }

    /**
     * Initializing PPT Spinner
     */
    private void initPPTSpinner() {
        // Called from the term branch just after planModel.setTerm, so the paying-term choices are
        // computed for the new term. Replacing the adapter resets the spinner's selection.
        defVal_14.setPpt();
        String[] _pptData = defVal_14.getPpt();

        ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, _pptData);
        adapterPPT.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerPPT.setAdapter(adapterPPT);
    }

    /**
     * Initializing Term Spinner
     */
    private void initTermSpinner() {
        // The mode goes into planModel before setTerms so the term list matches the current mode
        // and age. A new adapter makes the spinner report a new selection, which runs the term
        // branch of onItemSelected and rebuilds the paying-term list.
        planModel.setMode(getMode());
        defVal_14.setTerms();
        String[] terms = defVal_14.getTerms();

        ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, terms);
        adapterTerm.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerTerm.setAdapter(adapterTerm);
    }

    /**
     * To Set Medical Requirement..
     */
    private void getMedicalReq() {
        // The age is passed for both age parameters; the result is kept in the static field so
        // WSTask can send it to the preview.
        medical_reqired = medical_req.MedicalRequirements(plan,
                String.valueOf(getSumAssured()), String.valueOf(getTRSum()),
                String.valueOf(getAge()), String.valueOf(getAge()));

        // A result of zero or one character is replaced by "N/A".
        if (medical_reqired.length() <= 1) {
            medical_reqired = "N/A";
        }
    }

    /**
     * To Set Mode years..
     */
    private void setModeYears() {
        // Maps the mode chosen on screen to years and modeFactor; a label outside the six listed,
        // such as "All", keeps the previous pair but still writes years to planModel.
        String modeVal = spinnerMode.getSelectedItem().toString();

        if (modeVal.equalsIgnoreCase("Yearly")) {
            years = 1;
            modeFactor = 1;
        } else if (modeVal.equalsIgnoreCase("Half Yearly")) {
            years = 0.5;
            modeFactor = 2;
        } else if (modeVal.equalsIgnoreCase("Quarterly")) {
            years = 0.25;
            modeFactor = 4;
        } else if (modeVal.equalsIgnoreCase("Monthly")) {
            years = MONTH;
            modeFactor = 12;
        } else if (modeVal.equalsIgnoreCase("Monthly ECS")) {
            years = MONTH;
            modeFactor = 12;
        } else if (modeVal.equalsIgnoreCase("SSS")) {
            years = MONTH;
            modeFactor = 12;
        }
        planModel.setModeYears(years);
    }

    /**
     * To Disable Age & Set Proper Age..
     */
    private void enableDisabeAge(Bundle bundle) {
        // When the caller has already added a plan, the age and name come from its bundle and both
        // fields are locked; otherwise both stay editable.
        boolean isPlanAdded = bundle.getBoolean("PLAN_ADDED");

        if (isPlanAdded) {
            try {
                int age = bundle.getInt("AGE");

                // The age is matched by its label text in the age adapter; an exception here is
                // only logged and the fields are still locked.
                ArrayAdapter ad = (ArrayAdapter) spinnerAge.getAdapter();
                int indx = ad.getPosition(String.valueOf(age));

                spinnerAge.setSelection(indx);
                txtName.setText(bundle.getString("NAME"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        spinnerAge.setEnabled(!isPlanAdded);
        txtName.setEnabled(!isPlanAdded);
        txtName.setFocusable(!isPlanAdded);
        txtName.setFocusableInTouchMode(!isPlanAdded);
    }

    /**
     * To Show Preview Button & Tax Field for a Specific Plan..
     */
    private void enableDisableButton(Bundle bundle) {
        // This reads the bundle field, not the parameter, although onCreate passes the same object
        // to both. For a plan-specific launch the Back button is hidden and Preview and the tax
        // field are shown; otherwise the layout's own visibility is kept.
        boolean isSpecific = this.bundle.getBoolean("PLAN_SPECIFIC");

        if (isSpecific) {

            btnBack.setVisibility(View.GONE);
            btnPreview.setVisibility(View.VISIBLE);
            linLayoutTax.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enabled and focusable are toggled together, so a disabled rider field cannot take focus and
     * never reaches its focus-loss validation.
     */
    private void enableDisableCIR(boolean b) {
        txtSumCIR.setEnabled(b);
        txtSumCIR.setFocusable(b);
        txtSumCIR.setFocusableInTouchMode(b);
    }

    private void enableDisableTR(boolean b) {
        txtSumTR.setEnabled(b);
        txtSumTR.setFocusable(b);
        txtSumTR.setFocusableInTouchMode(b);
    }

    /**
     * The policy-duty spinner follows the DAB field, since it only applies when DAB is available.
     */
    private void enableDisableDAB(boolean b) {
        txtSumDAB.setEnabled(b);
        txtSumDAB.setFocusable(b);
        txtSumDAB.setFocusableInTouchMode(b);
        spinnerPolicyDuty.setEnabled(b);
    }

    /**
     * To Parse Current date..
     */
    public String getDate() {
        // Gives today's date, not the date of birth, with no zero padding: day 5 of month index 2
        // becomes "5/3/" followed by the year.
        String strDate;
        Calendar clndr;

        clndr = GregorianCalendar.getInstance();

        int day = clndr.get(Calendar.DAY_OF_MONTH);
        int month = clndr.get(Calendar.MONTH);
        int year = clndr.get(Calendar.YEAR);

        // Incrementing Months Cuz Calendar Class Behaviour
        month += 1;

        strDate = day + "/" + month + "/" + year;

        return strDate;
    }

    /**
     * To Validate Sum..
     */
    private void validateSumAssured() {

        // Validates the computed sum only when it differs from the last sum that passed and a term
        // is already selected; an unchanged sum is simply marked valid again. oldSumAssured is
        // updated only on success, so an invalid value is checked again on the next attempt.
        long currentSum = getSumAssured();
        if (oldSumAssured != currentSum && spinnerTerm.getSelectedItem() != null) {

            validator.validateSumAssured(currentSum);

            if (!planModel.isSAValidated()) {
                // The focus request is posted to the message queue so it runs after the current
                // focus change has finished.
                txtSumAssured.post(new Runnable() {

                    @Override
                    public void run() {
                        txtSumAssured.requestFocus();
                    }
                });
            } else {
                if (getSumAssured() < defVal_14.getTRMin()) {
                    enableDisableTR(false);
                }

                // Each rider field follows the enable flags the validator has just set for this
                // sum.
                enableDisableDAB(planModel.isEnableDAB());
                enableDisableTR(planModel.isEnableTR());
                enableDisableCIR(planModel.isEnableCIR());

                // A new valid basic sum may change the FAB row, and the enabled rider fields
                // holding a sum are validated again; the other rider sums are marked valid.
                planModel.setFABColumn(currentSum);
                validator.recheckRiders(txtSumDAB.isEnabled() ? getDABSum() : 0,
                        txtSumTR.isEnabled() ? getTRSum() : 0, txtSumCIR.isEnabled() ? getCIRSum() : 0);


                setFABValue();
                oldSumAssured = currentSum;
            }
        } else if (oldSumAssured == currentSum) {
            planModel.setSAValidated(true);
        }

    }

    /**
     * Setting Bonus Rate
     */
    private void setBonusValue() {
        // The rate is read after resetBonus and shown in txtBonus, which getBonus later parses for
        // the BIMData and for the maturity-to-sum conversion.
        defVal_14.resetBonus();

        int bonus = defVal_14.getBonus();
        txtBonus.setText(String.valueOf(bonus));
    }

    /**
     * Setting FAB Rate
     */
    private void setFABValue() {

        // Called after planModel.setFABColumn in the sum paths, so the displayed FAB follows the
        // sum; getFAB parses it back from the field.
        defVal_14.resetFab();
        int fab = defVal_14.getFab();

        txtFab.setText(String.valueOf(fab));
    }

    /**
     * Lets the validator update the rider enable flags for the new age, then enables or disables
     * the DAB, TR and CIR fields to match.
     */
    private void validateAge() {
        validator.validateAge(getAge());

        enableDisableDAB(planModel.isEnableDAB());

        boolean isValidated = planModel.isDABValidated();
        planModel.setDABValidated(isValidated);

        isValidated = planModel.isTRValidated();
        enableDisableTR(planModel.isEnableTR());
        planModel.setTRValidated(isValidated);

        isValidated = planModel.isCIRValidated();
        enableDisableCIR(planModel.isEnableCIR());
        planModel.setCIRValidated(isValidated);
    }

    /**
     * To Validate CIR..
     */
    private void validateCIR() {
        // Checks the CIR sum; if it fails, focus is sent back to the field, and if it passes, the
        // value is remembered in oldSumCIR.
        long currentcir = getCIRSum();
        validator.validateCIR(currentcir);

        if (!planModel.isCIRValidated()) {
            txtSumCIR.post(new Runnable() {

                @Override
                public void run() {
                    txtSumCIR.requestFocus();
                }
            });
        } else if (oldSumCIR != currentcir) {

            if (planModel.isCIRValidated()) {
                oldSumCIR = currentcir;
            }
        }
    }

    /**
     * To Validate DAB..
     */
    private void validateDAB() {
        // Same pattern as validateCIR: a failing DAB sum sends focus back to its field, and a
        // passing one is stored in oldSumDab.
        long currentDab = getDABSum();
        validator.validateDAB(currentDab);

        if (!planModel.isDABValidated()) {
            txtSumDAB.post(new Runnable() {
                @Override
                public void run() {
                    txtSumDAB.requestFocus();
                }
            });
        } else if (oldSumDab != currentDab) {
            if (planModel.isDABValidated()) {
                oldSumDab = currentDab;
            }
        }
    }

    /**
     * To Validate TR..
     */
    private void validateTR() {
        // Same pattern for the term rider: a failing sum sends focus back, and a passing one
        // becomes oldSumTR.
        long currentTR = getTRSum();
        validator.validateTR(currentTR);

        if (!planModel.isTRValidated()) {
            txtSumTR.post(new Runnable() {

                @Override
                public void run() {
                    txtSumTR.requestFocus();
                }
            });
        } else if (oldSumTR != currentTR) {
            if (planModel.isTRValidated()) {
                oldSumTR = currentTR;
            }
        }
    }

    /**
     * Get Plan..
     */
    public int getPlan() {
        return plan;
    }

    /**
     * Get Premium Paying Mode from UI..
     */
    public String getMode() {
        String strMode = spinnerMode.getSelectedItem().toString();

        return strMode;
    }

    /**
     * Get CIR Gender from UI..
     */
    private String getGender() {
        String strCirGender = spinnerCirGender.getSelectedItem().toString();

        return strCirGender;
    }

    /**
     * Get Tax
     */
    public int getTax() {
        // Empty or non-numeric text counts as 0, as in the sum getters.
        int tax = 0;
        try {
            tax = Integer.parseInt(etTax.getText().toString());
        } catch (NumberFormatException e) {
        }

        return tax;
    }

    /**
     * To Get Age..
     */
    public int getAge() {
        // The label always parses, since the adapter holds only the numeric strings from arrAge.
        int age = Integer.parseInt(spinnerAge.getSelectedItem().toString());

        return age;
    }

    /**
     * To Get Parent's Age..
     */
    public int getPAge() {
        // Labels come from addItemsOnProAgeSpinner, so the value lies between 18 and 55.
        int age = Integer.parseInt(spinnerProAge.getSelectedItem().toString());

        return age;
    }

    /**
     * To Get Extra Age..
     */
    public String getExtraAge() {
        String age = spinnerAgeExtra.getSelectedItem().toString();

        return age;
    }

    /**
     * To Get Loyal Bonus On Survival..
     */
    private int getLoyality() {
        // Empty or non-numeric loyalty text gives 0.
        int bonusLoy = 0;
        try {
            bonusLoy = Integer.parseInt(loyality.getText().toString());
        } catch (Exception ex) {
        }
        return bonusLoy;
    }

    /**
     * To Get User Name..
     */
    private String getName() {
        if (txtName.getText() != null)
            return txtName.getText().toString();
        else
            return "";
    }

    /**
     * To Get Policy Duty..
     */
    public String getPolicyDuty() {

        String strduty = spinnerPolicyDuty.getSelectedItem().toString();
        return strduty;

    }

    /**
     * To Get DAB Option..(AD&DB/DAB)
     */
    private String getDabRiderOption() {
        String val = rider_option_spinner.getSelectedItem().toString();
        return val;
    }

    /**
     * To Get Bonus..
     */
    private int getBonus() {
        int bns = 0;
        try {
            bns = Integer.parseInt(txtBonus.getText().toString());

        } catch (Exception ex) {

        }
        return bns;
    }

    /**
     * To Get FAB Value..
     */
    private int getFAB() {
        int fab = 0;
        try {
            fab = Integer.parseInt(txtFab.getText().toString());
        } catch (Exception ex) {
        }
        return fab;
    }

    /**
     * To Get DAB Sum..
     */
    private long getDABSum() {
        // Empty or non-numeric text, for example "1,000", gives 0; the TR and CIR getters below
        // behave the same way.
        long dabSum = 0;
        try {
            dabSum = Long.parseLong(txtSumDAB.getText().toString());
        } catch (Exception ex) {
        }

        return dabSum;
    }

    /**
     * To Get TR Sum..
     */
    private long getTRSum() {
        long trSum = 0;
        try {
            trSum = Long.parseLong(txtSumTR.getText().toString());
        } catch (Exception ex) {
        }

        return trSum;
    }

    /**
     * To Get CIR Sum..
     */
    private long getCIRSum() {
        long cirSum = 0;
        try {
            cirSum = Long.parseLong(txtSumCIR.getText().toString());
        } catch (Exception ex) {
        }

        return cirSum;
    }

    /**
     * To Get Premium Paying Term..
     */
    private int getPpt() {
        // Requires a selected item, which exists only after a term selection has filled the
        // paying-term spinner.
        int ppt = Integer.parseInt(spinnerPPT.getSelectedItem().toString());

        return ppt;
    }

    /**
     * To Get Policy Term..
     */
    private int getTerm() {
        int term = Integer.parseInt(spinnerTerm.getSelectedItem().toString());

        return term;
    }

    /**
     * To Get Settlement YEar..
     */
    private int getStlmntYr() {
        int stlmnt = Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());

        return stlmnt;
    }

    /**
     * To Set DAB Value..
     */
    private void setDABValue(String val) {
        txtSumDAB.setText(val);
    }

    /**
     * To Set TR Value..
     */
    private void setTRValue(String val) {
        txtSumTR.setText(val);
    }

    /**
     * To Set CIR Value..
     */
    private void setCIRValue(String val) {
        txtSumCIR.setText(val);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plan_details, menu);
        return true;
    }

    /**
     * Set Action Bar..Back & Plan Informtion
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Plan details opens PlanDetailActivity with the plan number as a string, and the home
        // button behaves like Back.
        int id = item.getItemId();
        if (id == R.id.plan_details) {
            Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("plan", String.valueOf(plan));
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Back and Preview share one path: the date of birth must give an age between minAge and
        // maxAge; if the sum is not yet validated, the entered amount is first converted and
        // validated, and goBack or getPreview then checks the flags again.
        if (v.getId() == btnBack.getId()) {

            if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {

                if (planModel.isSAValidated()) {
                    goBack();

                } else {
                    CalculateSumAssured();
                    goBack();

                }
            } else {
                Toast.makeText(getApplicationContext(), "Please select age between "
                        + String.valueOf(minAge) + " to "
                        + String.valueOf(maxAge), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.getId() == img_info.getId()) {
            Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
            Bundle bundle = new Bundle();
            bundle.putString("plan", String.valueOf(plan));
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v.getId() == btnPreview.getId()) {

            if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {

                if (planModel.isSAValidated()) {
                    getPreview();
                } else {
                    CalculateSumAssured();
                    getPreview();

                }
            } else {
                Toast.makeText(getApplicationContext(), "Please select age between "
                        + String.valueOf(minAge) + " to "
                        + String.valueOf(maxAge), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.getId() == dateBtn.getId()) {

            // An Activity-managed dialog is built once through onCreateDialog and reused on later
            // calls.
            showDialog(DATE_DIALOG_ID);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Gives colour feedback while pressed; returning false lets the click still reach onClick.
        if (v.getId() == btnBack.getId()) // when button touch down change text color
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btnBack.setTextColor(Color.RED);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btnBack.setTextColor(Color.BLACK);
            }
        } else if (v.getId() == btnPreview.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btnPreview.setTextColor(Color.RED);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btnPreview.setTextColor(Color.BLACK);
            }
        }

        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View arg1, int arg2,
                               long arg3) {
        // Mode years are updated only once a term is selected and the mode differs from the last
        // one applied.
        if (spinner.getId() == spinnerMode.getId()) {
            mode = getMode();
            planModel.setMode(mode);

            if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
                setModeYears();
                oldMode = mode;
            }
        } else if (spinner.getId() == spinnerTerm.getId()) {
            // planModel gets the new term first, because the paying-term list, bonus and FAB are
            // computed from it; riders that do not apply to the term are set to "0" and disabled.
            term = getTerm();
            planModel.setTerm(term);

            initPPTSpinner();
            setBonusValue();
            setFABValue();

            if (validator.isTRApplicable()) {
                enableDisableTR(true);
                txtSumAssured.clearFocus();
            } else {
                txtSumTR.setText("0");
                enableDisableTR(false);
            }

            if (validator.isCIRApplicable()) {
                enableDisableCIR(true);
            } else {
                txtSumCIR.setText("0");
                enableDisableCIR(false);
            }

            if (oldTerm != term) {


                oldTerm = term;

            }
            updateLoyalityValue();
        } else if (spinner.getId() == spinnerPWB.getId()) {
            // PWB counts as taken when the label equals "YES" in any case.
            boolean isSelected = spinnerPWB.getSelectedItem().toString()
                    .equalsIgnoreCase("YES");

            planModel.setChkPWBSelected(isSelected);
        } else if (spinner.getId() == spinnerAge.getId()) {
            // A new age revalidates the riders, rebuilds the term list (which cascades to term and
            // paying term), refreshes the rider options and shows or hides the parent-age and PWB
            // controls.
            planModel.setAge(getAge());
            validateAge();
            initTermSpinner();

            addItemsToRiderSpinner(rider_option_spinner);
            updatePwbRider();
        } else if (spinner.getId() == rider_option_spinner.getId()) {

            planModel.setTakenDABRider(getDabRiderOption());

            // The rider label reads "DAB" for the DAB option and "AD & DB" for any other.
            if (getDabRiderOption().equalsIgnoreCase("DAB"))
                dab_txtV.setText("DAB");
            else
                dab_txtV.setText("AD & DB");

        } else if (spinner.getId() == spinnerSumOption.getId()) {
            setSumOption();
        }
    }

    /**
     * To Update Loyalty value..
     */
    private void updateLoyalityValue() {

        // Terms 10 to 15 give ten times the term, e.g. 12 gives "120"; any other term keeps the
        // previous text, which starts as "0".
        if (term == 10) {
            loyality.setText("100");
        } else if (term == 11) {
            loyality.setText("110");
        } else if (term == 12) {
            loyality.setText("120");
        } else if (term == 13) {
            loyality.setText("130");
        } else if (term == 14) {

            loyality.setText("140");
        } else if (term == 15) {

            loyality.setText("150");
        }
    }

    /**
     * To Update PWB Rider..
     */
    private void updatePwbRider() {
        // Below age 18 the parent age and PWB are offered; from 18 up they are hidden and PWB goes
        // back to its first item.
        if (getAge() < 18) {
            findViewById(R.id.pro_age_txtV).setVisibility(View.VISIBLE);
            spinnerProAge.setVisibility(View.VISIBLE);
            spinnerPWB.setEnabled(true);
        } else {
            findViewById(R.id.pro_age_txtV).setVisibility(View.GONE);
            spinnerProAge.setVisibility(View.GONE);
            spinnerPWB.setEnabled(false);
            spinnerPWB.setSelection(0);
        }
    }

    /**
     * Add Parents Age..
     */
    private void addItemsOnProAgeSpinner(Spinner pAgeSpinner) {
        // Parent ages 18 to 55 inclusive, 38 labels.
        List<String> list = new ArrayList<String>();

        for (int i = 18; i <= 55; i++)
            list.add(String.valueOf(i));

        ArrayAdapter adapterIns = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        adapterIns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pAgeSpinner.setAdapter(adapterIns);
    }

    /**
     * Add Items to Rider Spinnner..
     */
    private void addItemsToRiderSpinner(Spinner spinnerRiderOption) {

        // Above 55 only DAB is offered; otherwise "AD & DB" comes first, so it is the default
        // after each age change.
        List<String> list = new ArrayList<String>();

        if (planModel.getAge() > 55)
            list.add("DAB");
        else {
            list.add("AD & DB");
            list.add("DAB");
        }

        ArrayAdapter adapterIns = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, list);
        adapterIns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRiderOption.setAdapter(adapterIns);
    }

    /**
     * Losing focus validates the field and gaining focus records it in focusedView. On gaining
     * focus, a validated rider field is rewritten with planModel's stored sum; that setText fires
     * MyTextWatcher, which clears the flag for any value other than "0", so the field is checked
     * again when focus leaves.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == txtSumAssured.getId()) {

            if (!hasFocus) {

                CalculateSumAssured();
            } else if (hasFocus) {
                focusedView = txtSumAssured;
            }
        } else if (view.getId() == txtSumDAB.getId()) {
            if (!hasFocus) {
                validateDAB();
            } else if (hasFocus) {

                if (planModel.isDABValidated()) {
                    setDABValue(String.valueOf(planModel.getSumDAB()));
                }
                focusedView = txtSumDAB;
            }
        } else if (view.getId() == txtSumTR.getId()) {
            if (!hasFocus) {
                validateTR();
            } else if (hasFocus) {

                if (planModel.isTRValidated()) {
                    setTRValue(String.valueOf(planModel.getSumTR()));
                }
                focusedView = txtSumTR;
            }
        } else if (view.getId() == txtSumCIR.getId()) {
            if (!hasFocus) {

                validateCIR();
            } else if (hasFocus) {

                if (planModel.isCIRValidated()) {
                    setCIRValue(String.valueOf(planModel.getSumCIR()));
                    // Sets the flag again after the rewrite because the text watcher has just
                    // cleared it, so focusing a valid CIR field keeps it valid.
                    planModel.setCIRValidated(true);
                }
                focusedView = txtSumCIR;
            }
        }

    }

    private String getSumOptionValue() {
        return spinnerSumOption.getSelectedItem().toString();
    }

    /**
     * To Set Sum option..Sum/Premium/Maturity
     */
    private void setSumOption() {
        // The header follows whichever of Sum, Premium or Maturity appears in the label. The field
        // and the computed sum are cleared so an amount entered under the old option is not
        // reused.
        if (getSumOptionValue().contains("Sum")) {
            sumHead_tv.setText(getResources().getString(R.string.sum_assured));
        } else if (getSumOptionValue().contains("Premium")) {
            sumHead_tv.setText(getResources().getString(R.string.premium));
        } else if (getSumOptionValue().contains("Maturity")) {
            sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
        }
        txtSumAssured.setText("");
        setSumAssured(0);
    }


    /**
     * Returns the computed sum assured, not the typed text; getEnteredSum parses the text.
     */
    private long getSumAssured() {
        return sumAssured;
    }

    private void setSumAssured(long sumAssured) {
        this.sumAssured = sumAssured;
    }

    /**
     * Empty or non-numeric text gives 0.
     */
    private long getEnteredSum() {
        long enteredSum = 0;

        try {
            enteredSum = Long.parseLong(txtSumAssured.getText().toString());
        } catch (Exception e) {
        }

        return enteredSum;
    }

    /**
     * To Calculate Sum Assured..
     */
    private void CalculateSumAssured() {
        // Turns the entered amount into a sum assured according to the option in use, then
        // validates it. A premium target is first annualised, e.g. 500 in Monthly mode with
        // modeFactor 12 gives 6000, before the reverse calculation. In both the premium and the
        // maturity case any result at or below the minimum becomes the minimum. A label matching
        // none of the three leaves the sum unchanged.
        if (getSumOptionValue().contains("Sum")) {
            setSumAssured(getEnteredSum());
            validateSumAssured();

        } else if (getSumOptionValue().contains("Premium")) {

            // The "All" mode is priced as Yearly; setModeYears must run before the multiplication
            // because it sets modeFactor.
            if (getMode().equalsIgnoreCase("All")) {
                setModeYears("Yearly");
                planModel.setMode("Yearly");
            } else {
                setModeYears(getMode());
                planModel.setMode(getMode());
            }
            planModel.setPpt(getPpt());
            planModel.setEntered_sum(getEnteredSum() * modeFactor);
            long returnSum = premiumCalculator.calculateReverseSum();
            if (returnSum <= defVal_14.getSumAssuredMin()) {
                returnSum = defVal_14.getSumAssuredMin();
            }
            setSumAssured(returnSum);
            validateSumAssured();

        } else if (getSumOptionValue().contains("Maturity")) {
            long sumAssured = maturity.getSumFromMaturity(plan, getEnteredSum(), getTerm(), getBonus(), getFAB());

            if (sumAssured <= defVal_14.getSumAssuredMin()) {
                sumAssured = defVal_14.getSumAssuredMin();
            }
            setSumAssured(sumAssured);
            validateSumAssured();
        }

        // Runs even when validation failed, so the FAB row and value follow whatever sum was
        // computed.
        planModel.setFABColumn(getSumAssured());

        /** To Update fab value..*/
        setFABValue();
    }

    /**
     * To Get Premium Data..
     */
    public ArrayList<BIMData> getPremiumData() {
        // Read by calculatePreviewData on WSTask's background thread.
        return premiumData;
    }

    /**
     * To Set Preview Data Values..
     */
    private ArrayList<String[]> getTotalPlanDetails() {

        // Builds one row per BIMData whose preview flag is set, numbered from 1, with term and
        // paying term joined as "term/ppt" and the second service-tax element last. Any exception
        // ends the loop and returns the rows built so far.
        ArrayList<String[]> arrList = new ArrayList<String[]>();

        try {
            for (int i = 0; i < premiumData.size(); i++) {

                if (premiumData.get(i).isPreviewSelected()) {
                    arrList.add(new String[]{
                            String.valueOf(i + 1),
                            String.valueOf(premiumData.get(i).getStrDate()),
                            String.valueOf(premiumData.get(i).getAge()),
                            String.valueOf(premiumData.get(i).getPlan()),
                            String.valueOf(premiumData.get(i).getTerm()) + "/"
                                    + String.valueOf(premiumData.get(i).getPpt()),
                            String.valueOf(premiumData.get(i).getMode()),
                            String.valueOf(premiumData.get(i).getSumAssured()),
                            String.valueOf(premiumData.get(i).getBasicPremium()),
                            String.valueOf(premiumData.get(i).getRiderPremium()),
                            String.valueOf(premiumData.get(i).getTotalPremium()),
                            String.valueOf(premiumData.get(i).getSumDAB()),
                            String.valueOf(premiumData.get(i).getSumTR()),
                            String.valueOf(premiumData.get(i).getSecondPremium()),
                            String.valueOf(premiumData.get(i).getJointLifeAge()),
                            String.valueOf(premiumData.get(i).isPwbTaken()),
                            String.valueOf(premiumData.get(i).getSumCIR()),
                            String.valueOf(premiumData.get(i).getYieldOption()),
                            String.valueOf(premiumData.get(i).getServiceTax()[1])});
                }
            }
        } catch (Exception ex) {
        }

        return arrList;
    }

    /**
     * To Get DOB from User..
     */
    private String getDateOfBirth() {
        // The raw field text, in the dd/MM/yyyy form the date picker writes.
        String dob = txtDate.getText().toString();

        return dob;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on today's date.
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(this, datePickerListener,
                        year, month, day);

        }
        // Any other id gets no dialog.
        return null;
    }

    /**
     * To Get Proper Age..
     */
    private void getProperAge() {
        // The age derived from the date of birth is checked against the plan's range; an
        // out-of-range age shows a message but the lookup still runs, and getPosition returns -1
        // for a label missing from the adapter.
        String strAge = dateCalc.getCurrentAge(plan, getDateOfBirth());

        if (Integer.parseInt(strAge) < minAge || Integer.parseInt(strAge) > maxAge) {

            Toast.makeText(getApplicationContext(),
                    "Please select age between " + String.valueOf(minAge)
                            + " to "
                            + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
        }

        spinnerPos = adapterAge.getPosition(strAge);

        spinnerAge.setSelection(spinnerPos);

    }

    /**
     * To Set Mode Wise Premium..
     */
    private void getModeWisePremium() {
        // A new list each time, so repeated previews do not accumulate entries; the calculator is
        // reset so the first mode is computed afresh.
        modePremium = new ArrayList<String>();

        premiumCalculator.resetPremiumCalc();
        getpremium();
    }

    /**
     * Get Premium Paying Modes' Premium..
     */
    public void getpremium() {

        /** yearly premium ... */
        yearly_pre = getPremiumByMode("Yearly");

        modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal_14.getServiceTax()[0]));

        premiumCalculator.resetPremiumCalc();


        /** half yearly premium ... */
        halfyearly_pre = getPremiumByMode("Half Yearly");

        modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal_14.getServiceTax()[0]));

        premiumCalculator.resetPremiumCalc();


        /** quarterly premium ... */
        quarterly_pre = getPremiumByMode("Quarterly");

        modePremium.add(Utilities.getPremiumWithST(quarterly_pre, defVal_14.getServiceTax()[0]));

        premiumCalculator.resetPremiumCalc();


        /** monthly premium ... */
        monthly_pre = getPremiumByMode("Monthly");

        modePremium.add(Utilities.getPremiumWithST(monthly_pre, defVal_14.getServiceTax()[0]));

        premiumCalculator.resetPremiumCalc();


        /** ECS premium ... */
        sss_pre = getPremiumByMode("Monthly ECS");

        modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal_14.getServiceTax()[0]));

        premiumCalculator.resetPremiumCalc();


        /** SSS premium ... */
        sss_pre = getPremiumByMode("SSS");

        modePremium.add(Utilities.getPremiumWithST(sss_pre, defVal_14.getServiceTax()[0]));

        premiumCalculator.resetPremiumCalc();


    }

    /**
     * Switches planModel to the given mode, updates years and modeFactor when the mode differs
     * from oldMode, and returns the calculator's total for that mode. It leaves oldMode on this
     * mode, and the spinner handler compares against the same field.
     */
    private int getPremiumByMode(String mode) {
        planModel.setMode(mode);

        if (oldMode != mode) {
            setModeYears(mode);
            oldMode = mode;
        }

        return premiumCalculator.getTotalPremium();
    }

    /**
     * Same mapping as the no-argument version but for the given label, e.g. "Half Yearly" gives
     * 0.5 and 2; an unknown label keeps the previous pair.
     */
    private void setModeYears(String modeval) {
        if (modeval.equalsIgnoreCase("Yearly")) {
            years = 1;
            modeFactor = 1;
        } else if (modeval.equalsIgnoreCase("Half Yearly")) {
            years = 0.5;
            modeFactor = 2;
        } else if (modeval.equalsIgnoreCase("Quarterly")) {
            years = 0.25;
            modeFactor = 4;
        } else if (modeval.equalsIgnoreCase("Monthly")) {
            years = MONTH;
            modeFactor = 12;
        } else if (modeval.equalsIgnoreCase("Monthly ECS")) {
            years = MONTH;
            modeFactor = 12;
        } else if (modeval.equalsIgnoreCase("SSS")) {
            years = MONTH;
            modeFactor = 12;
        }
        planModel.setModeYears(years);

    }

    /**
     * Returning false leaves editor actions to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Watches one field and acts only after a change. An edit to the sum field clears its
     * validated flag and the computed sum. An edit to a rider field clears its flag unless the
     * text is "0", the value written when a rider does not apply, so zeroing a rider does not
     * force revalidation.
     */
    class MyTextWatcher implements TextWatcher {

        private View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable arg0) {

            if (view.getId() == txtSumAssured.getId()) {

                planModel.setSAValidated(false);
                sumAssured = Long.MIN_VALUE;
                isSumInitlized = true;
                if (getSumAssured() >= defVal_14.getSumAssuredMin())
                    validateSumAssured();
            } else if (view.getId() == txtSumDAB.getId()) {

                if (!txtSumDAB.getText().toString().equals("0"))
                    planModel.setDABValidated(false);
            } else if (view.getId() == txtSumTR.getId()) {

                if (!txtSumTR.getText().toString().equals("0"))
                    planModel.setTRValidated(false);
            } else if (view.getId() == txtSumCIR.getId()) {

                if (!txtSumCIR.getText().toString().equals("0"))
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
     * Static, so it refers to the activity only through attach and detach. onPreExecute shows the
     * progress dialog on the UI thread, doInBackground builds the preview intent and its data, and
     * onPostExecute either starts the preview or shows the error.
     */
    public static class WSTask extends AsyncTask<Void, Integer, Void> {

        private En_951 activity = null;
        private String exception = null;
        private boolean isFinished;
        private Intent intent = null;


        /**
         * To Attach Context..
         */
        public void attach(En_951 context) {
            this.activity = context;
        }

        /**
         * To Detach Context..
         */
        public void detach() {
            activity = null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            myPd_ring = ProgressDialog.show(activity, "Please wait",
                    "Calculation in Process....", true);
            // Cancelling only closes the dialog; the task keeps running to onPostExecute.
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);

        }


        @Override
        protected Void doInBackground(Void... params) {

            intent = new Intent(activity, IdeaMixActivity.class);

            // A null result means the calculation succeeded; otherwise the text is shown as an
            // alert.
            exception = calculatePreviewData(activity, intent);

            Bundle mybundle = new Bundle();
            mybundle.putStringArrayList("planlist", myPlanArray);
            mybundle.putStringArrayList("planNolist", myPlanNoArray);
            mybundle.putStringArrayList("modePrem", modePremium);
            mybundle.putString("medical", medical_reqired);
            mybundle.putString("agntCpy", "true");
            // The rows go in as a serializable ArrayList of String arrays.
            intent.putExtra("plansDetails", activity.getTotalPlanDetails());
            intent.putExtra("bundle", mybundle);


            return null;
        }

        /**
         * Set On Post Execute..
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isFinished = true;
            // Runs on the UI thread after the background work; the dialog is always dismissed
            // before either outcome.
            myPd_ring.dismiss();

            if (exception != null) {
                CustomAlert.getAlert(exception, activity);
            } else {
                activity.startActivity(intent);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Drops the activity reference once the task is cancelled.
            detach();
        }

        /**
         * Check If it is finished..
         */
        public boolean isFinished() {
            return isFinished;
        }

        /**
         * To Set finished..
         */
        public void setFinished() {
            isFinished = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (wsTask != null) {
            // With cancel(false) a running doInBackground may finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so the preview does not start from a destroyed
            // activity.
            wsTask.cancel(false);
        }
        if (myPd_ring != null && myPd_ring.isShowing()) {
            myPd_ring.dismiss();
        }
        // Cleared so the static field does not keep the dialog of a destroyed activity.
        myPd_ring = null;
        super.onDestroy();
    }

    /**
     * Returns null on success and a message otherwise. An empty premium list gives the fill-in
     * message. Otherwise a model is built from the first entry's name and age and
     * IdeaMixCalculator works on the whole list; an index above 0 counts as success and the model
     * goes into the intent under "bun", while 0 or less gives the correction message.
     */
    private static String calculatePreviewData(En_951 activity, Intent intent) {

        String msg = null;

        if (!activity.getPremiumData().isEmpty()) {

            Bundle bundle = new Bundle();

            IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0).getName(),
                    activity.getPremiumData().get(0).getAge());
            String dbPath = "/data/data/" + activity.getPackageName() + "/databases/";

            calculator = new IdeaMixCalculator(activity.getApplicationContext(),
                    dbPath, activity.getPremiumData(), model);

            int index = calculator.calculateSpecificPlan();

            if (index > 0) {
                bundle.putSerializable("model", model);
                intent.putExtra("bun", bundle);
            } else {
                msg = "Please Correct your Values.";
            }
        } else {
            msg = "Please Fill Full Details for Plan Presentation!";
        }

        return msg;
    }

}
