/*
 * Collects age, mode, policy term, premium paying term (PPT) and premium for plan 886, derives the
 * sum assured as a chosen multiple of the annualized premium, and either hands a filled BIMData
 * back to the caller or runs a background preview. The spinners cascade: age caps the term (term
 * plus age at most 85), term decides the allowed PPTs, and PPT bounds both the age range and the
 * sum assured multiples. The isUpdatingSpinners flag is raised while adapters are swapped in code,
 * so onItemSelected ignores selections made that way. Premium rules are checked when the premium
 * field loses focus, and the sum assured and DAB fields are then rewritten from the selected
 * multiple. Preview starts the static nested WSTask, which shares the static dialog, calculator,
 * plan lists, modePremium and medical_reqired with the activity and opens the results screen once
 * calculatePreviewData succeeds.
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
import android.view.WindowManager;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DateCalc;
import util.Utilities;

/**
 * Acts as the single listener for its own spinners, focus changes, clicks and touches, and each
 * callback tells its sources apart by comparing view ids.
 */
public class Ulip_886 extends Activity implements View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener{
    /**
     * Built in onCreate from planModel and defVal_14; the no-argument validateAge passes the
     * selected age to it.
     */
    private PlanValidator validator;
    // ppt and policy term
    private static final int[] TERM_OPTIONS_886 = {10, 15, 20, 25};

    /**
     * Allowed PPT values for each policy term, returned by getAllowedPptByPolicyTerm; a term of 10
     * offers no PPT of 15, which would be longer than the term.
     */
    private static final int[] PPT_FOR_TERM_10 = {5, 7, 10};
    private static final int[] PPT_FOR_TERM_15 = {5, 7, 10, 15};
    private static final int[] PPT_FOR_TERM_20 = {5, 7, 10, 15};
    private static final int[] PPT_FOR_TERM_25 = {5, 7, 10, 15};
    

    private ImageButton dateBtn;
    private EditText txtName, txtSumAssured, txtDate, txtSumDAB, txtSumPremium,txtBonus,txtFab;
    private Spinner spinnerAge, spinnerMode, spinnerPPT, spinnerTerm,spinnerFundType,
            sumAssuredOptions, spinnerStlmnt, spinnerChargesDeduction;

    private Button btnBack, btnPreview;

    /**
     * day, month and year are set by the date picker, while minAge and maxAge hold the bounds of
     * the age spinner now shown and are refreshed whenever the PPT changes.
     */
    private int day, minAge, maxAge, year, month;
    private DateCalc dateCalc;

    private Bundle bundle;

    private LinearLayout linLayoutTax;
    private ImageView img_info;


    private TextView plan_tv;
    private EditText etTax;
    private int spinnerPos;
    private String mode;

    /**
     * Static so the static WSTask can reach it. It is created in onPreExecute and dismissed in
     * onPostExecute or onDestroy.
     */
    private static ProgressDialog myPd_ring = null;
    private WSTask wsTask;
    /**
     * Replaced on every preview run by calculatePreviewData.
     */
    private static IdeaMixCalculator calculator;
    private ArrayList<BIMData> premiumData;

    // constants for spinner selection
    static final int DATE_DIALOG_ID = 0;

    /**
     * Single-entry lists with the plan label and plan number, forwarded to the preview screen as
     * "planlist" and "planNolist".
     */
    private static ArrayList<String> myPlanArray, myPlanNoArray;
    private MedicalReq medical_req;
    /**
     * Set by getMedicalReq, which stores "N/A" when the result is one character or shorter; WSTask
     * passes the current value under "medical".
     */
    private static String medical_reqired;

    private final long oldSumAssured = -1, oldSumDab = -1, oldSumTR = -1,
            oldSumCIR = -1;

    private PremiumCalculator premiumCalculator;
    /**
     * Rebuilt by getModeWisePremium during initBundle with six entries in this order: Yearly, Half
     * Yearly, Quarterly, Monthly, Monthly ECS, SSS.
     */
    private static ArrayList<String> modePremium;
    /**
     * Raw per-mode premiums recorded by getpremium before each is formatted into modePremium.
     */
    private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
            monthly_pre = 0, sss_pre = 0;
    private ArrayAdapter<String> adapterAge;
    private LinearLayout ll_charges_deduction;

    private PlanModel planModel;
    private DefaultValues defVal_14;
    private int oldTerm = -1;
    private int plan, term = 0;
    private String oldMode = "";
    /**
     * Reset to Long.MIN_VALUE by MyTextWatcher whenever the sum assured text changes.
     */
    private long sumAssured = Long.MIN_VALUE;
    /**
     * years is the fraction of a year covered by one instalment and modeFactor the number of
     * instalments per year; both start at the yearly values and are set by setModeYears.
     */
    private double years = 1;
    private int modeFactor = 1;

    /**
     * Last selected positions, compared in onItemSelected so that a repeated selection of the same
     * entry does nothing.
     */
    private int oldSumOptionPos = -1;
    private int oldPptPos = -1;
    /**
     * Last fallback for getPptSafe when neither the PPT spinner nor planModel supplies a positive
     * PPT.
     */
    private int CurrentPpt = 15;  // default PPT until spinner loads
    private int oldTermPos = -1;

    /**
     * Raised around each adapter swap and programmatic setSelection; onItemSelected returns at
     * once while it is true, so the cascade does not re-enter itself.
     */
    private boolean isUpdatingSpinners = false;

    /**
     * Set to true by MyTextWatcher on every change to the sum assured text.
     */
    protected boolean isSumInitlized;
    private EditText txt_initial_nav, txt_growth_nav;
    /**
     * Holds the last of the sum assured, DAB or premium fields to gain focus; clearing its focus
     * in getPreview and goBack runs that field's focus-loss validation before the data is read.
     */
    private View focusedView;

    /**
     * Builds the plan model and its helpers, then fills the spinners in order, because each step
     * reads selections made by the one before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, because a theme only applies to views inflated
        // after it is set.
        int theme = (Constants.APP_IS_DIGI_MITRA) ? R.style.DigiAppTheme : R.style.AppTheme;
        setTheme(theme);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(Constants.STATUS_BAR_COLOR));

        setContentView(R.layout.activity_ulip_886);

        // get bundle coming from above activity
        Intent intent = getIntent();
        // The caller's extras under "bundle"; PLAN_ADDED, AGE, NAME and PLAN_SPECIFIC are read
        // from it below.
        bundle = intent.getBundleExtra("bundle");

        plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
        plan_tv.setText("886 (LIC's Protection Plus)");
        plan = 886;

        myPlanArray = new ArrayList<String>();
        myPlanNoArray = new ArrayList<String>();
        myPlanArray.add("886 (LIC's Protection Plus)");
        myPlanNoArray.add("886");

        // App-private database directory, passed to PlanModel and ValuesPlan_14 here and built
        // again in calculatePreviewData for the calculator.
        String path = "/data/data/" + getPackageName() + "/databases/";

        // Plan Model Object
        planModel = new PlanModel("RATES_ENDW", "CRITICAL", "NEWTR","CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path,plan);
        // defVal_14 supplies the plan modes, bonus, FAB and service tax used by the rest of this
        // class.
        defVal_14 = new ValuesPlan_14(getApplicationContext(), path, planModel);
        validator = new PlanValidator(getApplicationContext(), planModel,defVal_14);
        premiumCalculator = new PremiumCalculator(getApplicationContext(),defVal_14, planModel, validator);

        dateCalc = new DateCalc();

        // medical requirements pdf
        medical_req = new MedicalReq();

        // initArrays sets minAge and maxAge, which initFields needs to fill the age spinner; the
        // term spinner then reads that age and fills the PPT spinner, and the sum options need
        // both age and PPT. Listeners are attached before enableDisabeAge, so a preset age
        // selected there reaches onItemSelected.
        initArrays();
        initFields();
        initTermSpinner();
        addItemsToSumOption();
        addListeners();
        enableDisabeAge(bundle);
        enableDisableButton(bundle);

    }
    /**
     * Fills arrAge with every entry age from minAge to maxAge. The spinners do not exist yet, so
     * getPptSafe falls back to planModel or CurrentPpt; with PPT 15 this gives ages 18 to 65,
     * which is 48 entries.
     */
    private void initArrays() {
        minAge = getMinAgeAtEntry();
        maxAge = getMaxAgeAtEntryByPpt(getPptSafe());
        arrAge = new String[(maxAge - minAge) + 1];

        int index = 0;
        for(int age = minAge; age <= maxAge; age++) {
            arrAge[index++] = String.valueOf(age);
        }
    }

    /**
     * Looks up the views and sets defaults: the settlement row is hidden, the charges deduction
     * row is shown, tax starts at 30, and bonus and FAB start at 0.
     */
    private void initFields() {
        img_info = (ImageView) findViewById(R.id.info_imageView);
        spinnerAge = (Spinner) findViewById(R.id.age_spinner);
        spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
        spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
        spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
        spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);

        spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
        spinnerChargesDeduction = (Spinner) findViewById(R.id.spinner_charges_deduction);
        TableLayout stlmntTr = (TableLayout) findViewById(R.id.stlmnt_tr);

        stlmntTr.setVisibility(View.GONE);
        ll_charges_deduction = (LinearLayout) findViewById(R.id.ll_charges_deduction);
        ll_charges_deduction.setVisibility(View.VISIBLE);

        // The mode labels come from defVal_14 and are compared case-insensitively with "Yearly",
        // "Half Yearly", "Quarterly", "Monthly", "Monthly ECS", "SSS" and "SINGLE" in setModeYears
        // and the premium rules.
        ArrayAdapter<String> spinnerModeNew = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
        spinnerModeNew.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sumAssuredOptions = (Spinner) findViewById(R.id.sum_assured_option);

        addItemsOnAgeSpinner(spinnerAge);

        spinnerMode.setAdapter(spinnerModeNew);

        txtName = (EditText) findViewById(R.id.name_etxt);
        txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
        txtDate = (EditText) findViewById(R.id.dob_eTxt);

        dateBtn = (ImageButton) findViewById(R.id.datePic);

        txt_initial_nav = (EditText) findViewById(R.id.initial_nav_etxt);
        txt_initial_nav.setTextColor(Color.BLACK);

        txt_growth_nav = (EditText) findViewById(R.id.growth_nav_etxt);
        txt_growth_nav.setTextColor(Color.BLACK);

        linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
        etTax = (EditText) findViewById(R.id.tax_edit_text);
        etTax.setText(String.valueOf(30));

        txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
        txtSumDAB.setTextColor(Color.BLACK);

        txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
        txtSumPremium.setTextColor(Color.BLACK);

        txtBonus = (EditText) findViewById(R.id.bonus_etxt);
        txtBonus.setText("0");

        txtFab = (EditText) findViewById(R.id.fab_etxt);
        txtFab.setText(String.valueOf(0));

        btnBack = (Button) findViewById(R.id.button1);
        btnPreview = (Button) findViewById(R.id.preview_btn);
    }
    /**
     * Returns the PPT array for a term of 10, 15, 20 or 25, so a term of 10 gives 5, 7 and 10. Any
     * other term gives an empty array, which leaves the PPT spinner empty unless the mode is
     * SINGLE.
     */
    private int[] getAllowedPptByPolicyTerm(int pt) {
        if(pt == 10) {
            return PPT_FOR_TERM_10;
        }
        if(pt == 15) {
            return PPT_FOR_TERM_15;
        }
        if(pt == 20) {
            return PPT_FOR_TERM_20;
        }
        if(pt == 25) {
            return PPT_FOR_TERM_25;
        }
        return new int[0];
    }
    /**
     * Returns the selected term, or 15 when the spinner is missing, has no selection or holds
     * non-numeric text, so it can run before the term adapter exists.
     */
    private int getTermSafe() {
        try{
            if(spinnerTerm != null && spinnerTerm.getSelectedItem() != null)
                return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
        }catch(Exception ignore) {}
        return 15;
    }
    /**
     * Reads the PPT in three steps: the spinner selection first, then a positive PPT from
     * planModel, then CurrentPpt, and 15 if all three fail.
     */
    private int getPptSafe() {
        try {
            if (spinnerPPT != null && spinnerPPT.getSelectedItem() != null)
                return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
        } catch (Exception ignore) {
        }
        if (planModel != null && planModel.getPpt() > 0) return planModel.getPpt();
        return (CurrentPpt > 0) ? CurrentPpt : 15;
    }
    /**
     * Fills the spinner from the minAge and maxAge fields, so those must already be set. The
     * adapter is kept in adapterAge so getProperAge can find a position by age text.
     */
    private void addItemsOnAgeSpinner(Spinner spinner) {
        List<String> arr;
        arr = new ArrayList<String>();
        for (int i = minAge; i <= maxAge; i++) {
            arr.add(String.valueOf(i));
        }
        adapterAge = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arr);
        adapterAge
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterAge);
    }
    /**
     * Rebuilds the sum assured multiple options. The lowest multiple is 7 below age 50 and 5 from
     * age 50, and the highest comes from getMaxBasicSumAssuredMultiple. For example, age 35, PPT
     * 15 and an annualized premium of 60000 give 7 to 25, which is 19 options.
     */
    private void addItemsToSumOption() {
        if (sumAssuredOptions == null) return;

        try {
            isUpdatingSpinners = true;

            int age = getAge();
            int ppt = getPptSafe();
            // Annualized premium, that is the typed instalment times modeFactor; for example 5000
            // entered under Monthly gives 60000.
            long premium = getPremiumAmount();
            int minMultiple = (age < 50) ? 7 : 5;
            int maxMultiple = getMaxBasicSumAssuredMultiple(premium, age, ppt);

            List<String> arr = new ArrayList<String>();
            // When the table allows nothing or less than the floor, a single option at the floor
            // is shown; for example age 52 with PPT 5 gets max 0 and only "5 Times Of Annual
            // Premium".
            if (maxMultiple <= 0 || maxMultiple < minMultiple) {
                maxMultiple = minMultiple;
            }
            for (int i = minMultiple; i <= maxMultiple; i++) {
                arr.add(i + " Times Of Annual Premium");
            }
            // Preserve previous selection
            int previousMultiple = getSelectedSumAssuredMultiple();

            ArrayAdapter<String> sumOptionAdapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    arr
            );
            sumOptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sumAssuredOptions.setAdapter(sumOptionAdapter);
            sumAssuredOptions.setEnabled(true);

            int selectPos = 0;
            if (previousMultiple > 0) {
                for (int i = 0; i < arr.size(); i++) {
                    String item = arr.get(i);
                    // The trailing space keeps a previous multiple of 2 from matching "20 Times Of
                    // Annual Premium".
                    if (item.startsWith(String.valueOf(previousMultiple) + " ")) {
                        selectPos = i;
                        break;
                    }
                }
            }
            // oldSumOptionPos is updated along with the selection, so a callback for this same
            // position is ignored by the check in onItemSelected.
            sumAssuredOptions.setSelection(selectPos, false);
            oldSumOptionPos = selectPos;

        } catch (Exception ignore) {
        } finally {
            // The guard is lowered in finally, so an exception swallowed above cannot leave every
            // later spinner callback ignored.
            isUpdatingSpinners = false;
        }

        // Auto calculate Sum Assured + Populate premium
        updateSumAssured(false);
    }

    /**
     * Both text watchers share MyTextWatcher and every spinner shares onItemSelected; the Back and
     * Preview buttons get a touch listener for their pressed colour as well as a click listener.
     */
    private void addListeners() {
        // sum etxt listener
        txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
        txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));

        spinnerTerm.setOnItemSelectedListener(this);
        spinnerPPT.setOnItemSelectedListener(this);
        sumAssuredOptions.setOnItemSelectedListener(this);

        spinnerMode.setOnItemSelectedListener(this);
        spinnerFundType.setOnItemSelectedListener(this);
        spinnerAge.setOnItemSelectedListener(this);
        spinnerStlmnt.setOnItemSelectedListener(this);
        spinnerChargesDeduction.setOnItemSelectedListener(this);

        txtSumAssured.setOnFocusChangeListener(this);
        txtSumDAB.setOnFocusChangeListener(this);
        txtSumPremium.setOnFocusChangeListener(this);

        img_info.setOnClickListener(this);
        txtDate.setOnFocusChangeListener(this);

        dateBtn.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        btnPreview.setOnClickListener(this);

        btnBack.setOnTouchListener(this);
        btnPreview.setOnTouchListener(this);
    }
    /**
     * Clears focus first so any pending field validation runs, then pushes mode, modeFactor and
     * PPT into planModel. Only when the sum assured was validated and is non-zero does it build
     * one BIMData and start WSTask; if the flag is false it returns without a message.
     */
    private void getPreview() {
        System.gc();
        focusedView.clearFocus();
        setModeYears();

        planModel.setMode(getMode());
        planModel.setPpt(getPpt());

        BIMData data = new BIMData();

        if (planModel.isSAValidated()) {
            planModel.setSumDAB(getDABSum());

            if (getSumAssured() != 0) {
                initBundle(data);
                // The tax limit is set on the BIMData class rather than on this instance, so it
                // applies to every BIMData.
                BIMData.setTaxLimit(45000);
                premiumData = new ArrayList<BIMData>();
                premiumData.add(data);

                // attach must come before execute, because onPreExecute opens the progress dialog
                // on the attached activity.
                WSTask myTask = new WSTask();
                myTask.attach(this);
                // Kept in wsTask so onDestroy can cancel a run that is still going.
                wsTask = myTask;
                myTask.execute();

            } else {
                Toast.makeText(getApplicationContext(),
                        "Sum Assured Value Should Not be Zero.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Copies the form into data. Basic, total and second premium all receive the annualized
     * premium (typed amount times modeFactor), and DAB and term rider sums are read back from
     * planModel.
     */
    private void initBundle(BIMData data) {

        data.setName(getName());
        data.setStrDate(getDate());
        data.setAge(getAge());
        data.setPlan(getPlan());
        data.setPlanName(getPlanName());
        data.setTerm(getTerm());
        data.setPpt(getPpt());
        data.setMode(getMode());
        data.setSumAssured((int) getSumAssured());
        data.setBasicPremium((int) getPremiumAmount());
        data.setTotalPremium((int) getPremiumAmount());
        data.setSecondPremium((int) getPremiumAmount());

        data.setInitial_NAV(getInitialNav());
        data.setGrowth_NAV(getGrowthNav());
        data.setFundType(getFundType());
        data.setBonus(getBonus());
        data.setYieldOption(getYieldOption());
        data.setChargesDeduction(getChargesDeduction());
        data.setServiceTax(defVal_14.getServiceTax());
        // setTax is static, so the tax percentage typed in etTax applies to the BIMData class as a
        // whole.
        BIMData.setTax(getTax());

        data.setFab(getFAB());
        data.setStlmntYr(getStlmntYr());
        data.setSumDAB((int) planModel.getSumDAB());
        data.setSumTR((int) planModel.getSumTR());

        data.setModeFactor(modeFactor);

        // Rebuilds the static modePremium list; the same list is attached to data, passed to Logic
        // and later read by WSTask.
        this.getModeWisePremium();
        data.setModeWisePremium(modePremium);
        Logic.SetModeWisePremium(modePremium);
    }
    private String getPlanName() {
        return "LIC's Protection Plus";
    }
    /**
     * The yield spinner is looked up on every call instead of being kept in a field.
     */
    private String getYieldOption() {
        Spinner yieldSpinner = (Spinner) this.findViewById(R.id.yield_spinner);
        return yieldSpinner.getSelectedItem().toString();
    }
    /**
     * Refills the PPT spinner for the current term: SINGLE mode offers only "1", and other modes
     * offer the term's allowed list. The previous PPT is kept if still offered, otherwise the
     * first entry is used; for example PPT 15 with the term changed to 10 becomes 5.
     */
    private void initPPTSpinner() {
        // Read before the adapter is replaced, because after setAdapter the selection refers to
        // the new list.
        int prevPpt = getPptSafe();
        int targetTerm = getTermSafe();
        int[] allowed = getAllowedPptByPolicyTerm(targetTerm);
        List<String> opts = new ArrayList<String>();
        if ("SINGLE".equalsIgnoreCase(getMode())) {
            opts.add("1");
        } else {
            for (int v : allowed) opts.add(String.valueOf(v));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, opts);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        try {
            isUpdatingSpinners = true;
            spinnerPPT.setAdapter(adapter);
            if (!opts.isEmpty()) {
                int pos = adapter.getPosition(String.valueOf(prevPpt));
                if (pos < 0) pos = 0;  // fallback to first item
                spinnerPPT.setSelection(pos, false);
                oldPptPos = pos;
                // Keep CurrentPpt as integer for other calculations
                CurrentPpt = Integer.parseInt(opts.get(pos));
                planModel.setPpt(CurrentPpt);
            }
        } finally {
            isUpdatingSpinners = false;
        }
    }
    // Term should be changed first, then dependent dropdowns will follow
    private void initTermSpinner() {
        int prevTerm = getTermSafe();
        int maxTerm = 85 - getAge(); // max term + age = 85 rule

        List<String> opts = new ArrayList<String>();

        // Only terms that fit the age cap are offered. Age 65 gives a cap of 20 and the options
        // 10, 15 and 20; age 18 gets all four. Since the age spinner never offers more than 65, at
        // least three terms remain.
        for (int value : TERM_OPTIONS_886) {
            if (value <= maxTerm) {
                opts.add(String.valueOf(value));
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, opts);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        try {
            isUpdatingSpinners = true;
            spinnerTerm.setAdapter(adapter);
            if (!opts.isEmpty()) {
                int pos = adapter.getPosition(String.valueOf(prevTerm));
                if (pos < 0) pos = 0;
                spinnerTerm.setSelection(pos, false);
                oldTermPos = pos;
            }
        } finally {
            isUpdatingSpinners = false;
        }

        // The PPT spinner is rebuilt after the term, because its options depend on the term
        // selected; when no term fits, it keeps its previous adapter.
        if (!opts.isEmpty()) {
            initPPTSpinner();
        }
    }
    /**
     * Asks MedicalReq for the medical requirement text, passing the same age as both the age and
     * the basic age argument.
     */
    private void getMedicalReq() {
        String sumpremium = String.valueOf(getPremiumAmount());
        String sumAssured = String.valueOf(getSumAssured());
        String age = String.valueOf(getAge());
        String basicAge = String.valueOf(getAge());
        medical_reqired = medical_req.MedicalRequirements(plan, sumAssured,
                sumpremium, age, basicAge);

        if (medical_reqired.length() <= 1) {
            medical_reqired = "N/A";
        }
    }
    /**
     * Sets years and modeFactor from the selected mode and stores years in planModel; a mode label
     * not listed leaves both values as they were. For example Quarterly gives 0.25 and 4.
     */
    private void setModeYears() {
        String mode = spinnerMode.getSelectedItem().toString();
        if (mode.equalsIgnoreCase("Yearly")) {
            years = 1;
            modeFactor = 1;
        } else if (mode.equalsIgnoreCase("SINGLE")) {
            years = 1;
            modeFactor = 1;
        } else if (mode.equalsIgnoreCase("Half Yearly")) {
            years = 0.5;
            modeFactor = 2;
        } else if (mode.equalsIgnoreCase("Quarterly")) {
            years = 0.25;
            modeFactor = 4;
        } else if (mode.equalsIgnoreCase("Monthly")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("Monthly ECS")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("SSS")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        }

        planModel.setModeYears(years);
    }
    /**
     * When the caller marks the plan as already added, the age from AGE and the name from NAME are
     * applied and both fields are locked; otherwise both stay editable. A failure while applying
     * them is printed, and the lock is still set.
     */
    private void enableDisabeAge(Bundle bun) {
        int age = 0;
        boolean isAdded = bun.getBoolean("PLAN_ADDED");
        if (isAdded) {
            try {
                age = bun.getInt("AGE");
                ArrayAdapter<String> agAdapt = SpinnerAdapterUtils
                        .requireStringAdapter(spinnerAge);
                int spinnerPos = agAdapt.getPosition(String.valueOf(age));
                spinnerAge.setSelection(spinnerPos);
                txtName.setText(bun.getString("NAME"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        spinnerAge.setEnabled(!isAdded);
        txtName.setEnabled(!isAdded);
        txtName.setFocusable(!isAdded);
        txtName.setFocusableInTouchMode(!isAdded);
    }
    private void enableDisableButton(Bundle bun) {
        // Reads PLAN_SPECIFIC from the bundle field, not from the bun argument. When it is true,
        // Back is hidden and Preview and the tax row are shown; when false, the layout's own
        // visibility stays.
        boolean isPlanSpecific = bundle.getBoolean("PLAN_SPECIFIC");

        if (isPlanSpecific) {
            btnBack.setVisibility(View.GONE);
            btnPreview.setVisibility(View.VISIBLE);
            linLayoutTax.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Enabling and focusability are switched together so a disabled DAB field cannot be focused by
     * touch.
     */
    private void enableDisableDAB(boolean condition) {
        txtSumDAB.setEnabled(condition);
        txtSumDAB.setFocusable(condition);
        txtSumDAB.setFocusableInTouchMode(condition);
    }
    /**
     * Formats today's date as day/month/year with no zero padding; the month is incremented
     * because Calendar.MONTH counts from zero.
     */
    public String getDate() {
        Calendar calendar = GregorianCalendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        month++;
        int year = calendar.get(Calendar.YEAR);
        return String.valueOf(day) + "/" + String.valueOf(month) + "/"
                + String.valueOf(year);
    }

    /**
     * Checks the selected age against 18 and the PPT-based maximum, so PPT 5 allows 18 to 50 and
     * the other PPTs allow 18 to 65. The toast is shown only when asked for.
     */
    private boolean validateAge(boolean showToast) {
        int age = getAge();
        int ppt = getPptSafe();

        int minAge = getMinAgeAtEntry();
        int maxAge = getMaxAgeAtEntryByPpt(ppt);

        boolean isValid = (age >= minAge && age <= maxAge);

        if (!isValid && showToast) {
            Toast.makeText(
                    getApplicationContext(),
                    "Age should be between " + minAge + " and " + maxAge + " for PPT " + ppt + ".",
                    Toast.LENGTH_SHORT
            ).show();
        }
        return isValid;
    }

    /*
     *  Premium value useful for sum assured calculation
     */
    private void validatePremiumAmount() {

        // Annualized amount: the typed premium times the modeFactor from the last setModeYears
        // call.
        long premiumAmount = getPremiumAmount();
        String mode = getMode();

        // Each failure path below clears the sum assured and DAB text and marks the sum assured
        // unvalidated, so Preview and Back refuse until the premium is fixed.
        if (premiumAmount <= 0) {
            planModel.setSAValidated(false);
            setSumAssured("0");
            setDABSum("0");
            return;
        }

        // Builds the term and PPT adapters if they are missing, because the PPT read next comes
        // from the spinner.
        if (spinnerTerm.getAdapter() == null) {
            initTermSpinner();
        }
        if (spinnerPPT.getAdapter() == null) {
            initPPTSpinner();
        }

        int ppt = getPptSafe();

        long minimumPremium = getMinimumPremiumByPptAndMode(ppt, mode);
        int allowedMultiple = getPremiumMultipleByMode(mode);

        // A minimum of 0 (an unlisted PPT or mode) skips this check. For example Yearly with PPT
        // 15 needs at least 36000.
        if (minimumPremium > 0 && premiumAmount < minimumPremium) {
            Toast.makeText(
                    getApplicationContext(),
                    "Minimum premium for PPT " + ppt + " in " + mode + " is ₹" + minimumPremium + ".",
                    Toast.LENGTH_SHORT
            ).show();

            // The focus request is posted so it runs after the focus change already in progress,
            // rather than being overridden by it.
            txtSumPremium.post(new Runnable() {
                @Override
                public void run() {
                    txtSumPremium.requestFocus();
                }
            });

            planModel.setSAValidated(false);
            setSumAssured("0");
            setDABSum("0");
            return;
        }

        // Yearly premiums must be whole thousands, so 60000 passes and 60500 is rejected; a
        // multiple of 1 (an unlisted mode) skips this check.
        if (allowedMultiple > 1 && premiumAmount % allowedMultiple != 0) {
            Toast.makeText(
                    getApplicationContext(),
                    "Premium should be in multiple of ₹" + allowedMultiple + " for " + mode + ".",
                    Toast.LENGTH_SHORT
            ).show();

            txtSumPremium.post(new Runnable() {
                @Override
                public void run() {
                    txtSumPremium.requestFocus();
                }
            });

            planModel.setSAValidated(false);
            setSumAssured("0");
            setDABSum("0");
            return;
        }

        // Term and PPT are rebuilt before the age check, because the allowed age range depends on
        // the PPT now selected.
        initTermSpinner();
        initPPTSpinner();

        if (!validateAge(true)) {
            planModel.setSAValidated(false);
            setSumAssured("0");
            setDABSum("0");
            return;
        }

        // Refreshes the multiple options for the current age, PPT and premium; the sum assured is
        // then computed again from the multiple selected.
        addItemsToSumOption();

        long sumAssured = getSumAssured();
        if (sumAssured <= 0) {
            Toast.makeText(
                    getApplicationContext(),
                    "Invalid Sum Assured combination for selected Age, Term, PPT and Premium.",
                    Toast.LENGTH_SHORT
            ).show();
            planModel.setSAValidated(false);
            setSumAssured("0");
            setDABSum("0");
            return;
        }

        setSumAssured(String.valueOf(sumAssured));

        // From age 18 the DAB field is enabled and filled with the sum assured; below 18 it is
        // disabled and set to 0. DAB is marked validated in both cases.
        if (getAge() >= 18) {
            enableDisableDAB(true);
            setDABSum(String.valueOf(sumAssured));
            planModel.setDABValidated(true);
        } else {
            enableDisableDAB(false);
            setDABSum("0");
            planModel.setDABValidated(true);
        }
        // This must come after setSumAssured, because MyTextWatcher clears the validated flag each
        // time the sum assured text changes.
        planModel.setSAValidated(true);
    }

    /**
     * Minimum premium by PPT and mode; PPT 5, 7 and 10 share one set of values, and PPT 15 has
     * lower ones. Any other PPT or mode returns 0, and the caller treats 0 as no minimum.
     */
    private long getMinimumPremiumByPptAndMode(int ppt, String mode) {
        if ((ppt == 5 || ppt == 7 || ppt == 10)) {
            if (mode.equalsIgnoreCase("Monthly"))       return 5000L;
            if (mode.equalsIgnoreCase("Monthly ECS"))   return 5000L;
            if (mode.equalsIgnoreCase("SSS"))           return 5000L;
            if (mode.equalsIgnoreCase("Quarterly"))     return 15000L;
            if (mode.equalsIgnoreCase("Half Yearly"))   return 30000L;
            if (mode.equalsIgnoreCase("Yearly"))        return 60000L;
        }
        if(ppt == 15) {
            if (mode.equalsIgnoreCase("Monthly"))       return 3000L;
            if (mode.equalsIgnoreCase("Monthly ECS"))   return 3000L;
            if (mode.equalsIgnoreCase("SSS"))           return 3000L;
            if (mode.equalsIgnoreCase("Quarterly"))     return 9000L;
            if (mode.equalsIgnoreCase("Half Yearly"))   return 18000L;
            if (mode.equalsIgnoreCase("Yearly"))        return 36000L;
        }
        return 0L;
    }
    /**
     * Step that the premium must be a multiple of; any mode not listed returns 1, which the caller
     * treats as no step.
     */
    private int getPremiumMultipleByMode(String mode) {
        if (mode.equalsIgnoreCase("Yearly"))        return 1000;
        if (mode.equalsIgnoreCase("Half Yearly"))   return 500;
        if (mode.equalsIgnoreCase("Quarterly"))     return 250;
        if (mode.equalsIgnoreCase("Monthly"))       return 250;
        if (mode.equalsIgnoreCase("Monthly ECS"))   return 250;
        if (mode.equalsIgnoreCase("SSS"))           return 250;
        return 1;
    }
    private String getSumOption() {
        return sumAssuredOptions.getSelectedItem().toString();
    }
    /**
     * resetBonus is called before getBonus so the value shown is read fresh from defVal_14 for the
     * current term.
     */
    private void setBonusValue() {
        // get database values
        defVal_14.resetBonus();

        int bonus = defVal_14.getBonus();
        txtBonus.setText(String.valueOf(bonus));
    }
    /**
     * Same reset-then-read order as setBonusValue, applied to the FAB value.
     */
    private void setFABValue() {
        // get database values
        defVal_14.resetFab();

        int fab = defVal_14.getFab();
        txtFab.setText(String.valueOf(fab));

    }
    /**
     * Passes the age to the plan validator, warns when the age is below 1, and enables the DAB
     * field only from age 18.
     */
    private void validateAge() {

        // logic to validate age
        validator.validateAge(getAge());

        if (getAge() < 1)
            Toast.makeText(getApplicationContext(),
                    "Minimum entry should be 3 months.", Toast.LENGTH_SHORT)
                    .show();

        enableDisableDAB((getAge() >= 18) ? true : false);
    }

    /**
     * DAB must be a multiple of 5000 and at most 10000000; the first failed check returns after
     * its toast. For example 12500 fails the first check, and 0 passes both.
     */
    private void validateDAB() {
        long dab = getDABSum();

        if (dab % 5000 != 0) {
            Toast.makeText(getApplicationContext(),
                    "DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT).show();

            txtSumDAB.post(new Runnable() {
                @Override
                public void run() {
                    txtSumDAB.requestFocus();
                }
            });
            return;
        }
        if (dab > 10000000) {
            Toast.makeText(getApplicationContext(),
                    "DAB amount should be less than 10000000 .", Toast.LENGTH_SHORT)
                    .show();

            txtSumDAB.post(new Runnable() {
                @Override
                public void run() {
                    txtSumDAB.requestFocus();
                }
            });
        }
    }

    public int getPlan() {
        return plan;
    }

    public String getMode() {
        return spinnerMode.getSelectedItem().toString();
    }

    /**
     * Empty or non-numeric tax text gives 0.
     */
    public int getTax() {
        int tax = 0;
        try {
            tax = Integer.parseInt(etTax.getText().toString());
        } catch (NumberFormatException e) {
        }
        return tax;
    }

    /**
     * Parses the selected age with no fallback, so callers need the age spinner to have a numeric
     * selection.
     */
    public int getAge() {
        return Integer.parseInt(spinnerAge.getSelectedItem().toString());
    }

    private String getName() {
        if (txtName.getText() != null) {
            return txtName.getText().toString();
        }
        return "";
    }

    /**
     * Takes the leading number of an option such as "25 Times Of Annual Premium", which gives 25.
     * A missing selection, blank text, "N/A" or text that does not parse gives 0.
     */
    private int getSelectedSumAssuredMultiple() {
        if (sumAssuredOptions == null) return 0;

        Object selected = sumAssuredOptions.getSelectedItem();
        if (selected == null) return 0;

        String text = String.valueOf(selected).trim();
        if (text.length() == 0) return 0;

        if (text.equalsIgnoreCase("N/A")) return 0;

        try {
            String[] parts = text.split("\\s+");
            return Integer.parseInt(parts[0]);
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * Annualized premium times the selected multiple; for example 5000 Monthly gives 60000, and at
     * 25 times that is 1500000. Gives 0 when either factor is not positive.
     */
    private long getSumAssured() {
        long basicAnnualPremium = getPremiumAmount();
        if (basicAnnualPremium <= 0) return 0;

        int multiple = getSelectedSumAssuredMultiple();
        if (multiple <= 0) return 0;

        return basicAnnualPremium * (long) multiple;
    }

    /**
     * Writes the sum assured and DAB from the current premium and multiple without the premium
     * rules of validatePremiumAmount; a zero result clears both fields and marks the sum assured
     * unvalidated.
     */
    private void updateSumAssured(boolean showToast) {

        long sumAssureds = getSumAssured();
        if (sumAssureds <= 0) {
            planModel.setSAValidated(false);

            if (showToast) {
                Toast.makeText(
                        getApplicationContext(),
                        "Invalid Sum Assured combination for selected Age, Term, PPT and Premium.",
                        Toast.LENGTH_SHORT
                ).show();
            }

            setSumAssured("0");
            setDABSum("0");
            return;
        }

        setSumAssured(String.valueOf(sumAssureds));

        if (getAge() >= 18) {
            enableDisableDAB(true);
            setDABSum(String.valueOf(sumAssureds));
            planModel.setDABValidated(true);
        } else {
            enableDisableDAB(false);
            setDABSum("0");
            planModel.setDABValidated(true);
        }

        // Set last for the same reason as in validatePremiumAmount: the text watcher clears this
        // flag when setSumAssured changes the text.
        planModel.setSAValidated(true);
    }

    private void setSumAssured(String txt) {
        txtSumAssured.setText(txt);
    }

    private int getBonus() {
        try {
            return Integer.parseInt(txtBonus.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }
    private int getFAB() {
        try {
            return Integer.parseInt(txtFab.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }
    /**
     * Blank or non-numeric DAB text gives 0, which validateDAB accepts.
     */
    private long getDABSum() {
        try {
            return Long.parseLong(txtSumDAB.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }
    private void setDABSum(String DabSum) {
        txtSumDAB.setText(DabSum);
    }

    private long getPremiumAmount() {
        // can be monthly, quarterly, half yearly and yearly don't get again &
        // again from UI
        try {
            // For example 30000 under Half Yearly gives 60000; any failure gives 0, which every
            // caller treats as no premium.
            return getTextPremiumAmount() * modeFactor;
        } catch (Exception ex) {
            return 0;
        }
    }

    private long getTextPremiumAmount() {
        // basic premium amount as enter in TxtView
        try {
            return Long.parseLong(txtSumPremium.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }

    private double getInitialNav() {
        try {
            return Double.parseDouble(txt_initial_nav.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }

    private double getGrowthNav() {
        try {
            return Double.parseDouble(txt_growth_nav.getText().toString());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Unlike getPptSafe this has no fallback, so it needs a numeric PPT selection.
     */
    private int getPpt() {
        return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
    }

    private int getTerm() {
        return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
    }
    private String getChargesDeduction() {
        return spinnerChargesDeduction.getSelectedItem().toString();
    }

    /**
     * Still read from the settlement spinner, even though initFields hides its row.
     */
    private int getStlmntYr() {
        return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
    }

    private void setDABValue(String string) {
        txtSumDAB.setText(string);
    }

    /**
     * Does the same checks as getPreview, but returns the BIMData to the caller as "bim" inside
     * "bundle" and finishes. The result code is RESULT_CANCELED, so the caller has to read the
     * extras whatever the result code.
     */
    private void goBack() {
        System.gc();

        // clears the focus from current EditText View
        focusedView.clearFocus();

        setModeYears();
        planModel.setMode(getMode());
        planModel.setPpt(getPpt());

        Bundle bun = new Bundle();
        Intent i = new Intent();
        BIMData data = new BIMData();

        if (planModel.isSAValidated()) {
            planModel.setSumDAB(getDABSum());

            if (getSumAssured() != 0) {
                initBundle(data);
                BIMData.setTaxLimit(45000);
                premiumData = new ArrayList<BIMData>();
                premiumData.add(data);

                initBundle(data);
                bun.putSerializable("bim", data);
                i.putExtra("bundle", bun);
                setResult(RESULT_CANCELED, i);
                finish();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sum Assured Value Should Not be Zero.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back and Preview act only when the sum assured is positive. The info icon opens
     * PlanInfoDetails with the plan number as text, and the date button opens the dialog built in
     * onCreateDialog.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == btnBack.getId()) {
            if (getSumAssured() > 0) {
                goBack();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Please Enter Correct Details !", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.getId() == img_info.getId()) {
            Intent showInfo = new Intent(getBaseContext(),
                    PlanInfoDetails.class);

            Bundle info = new Bundle();
            info.putString("plan", String.valueOf(plan));

            showInfo.putExtras(info);
            startActivity(showInfo);
        } else if (v.getId() == btnPreview.getId()) {
            if (getSumAssured() > 0) {
                getPreview();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Please Enter Correct Details !", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.getId() == dateBtn.getId()) {
            showDialog(DATE_DIALOG_ID);
        }
    }

    /**
     * Turns the button text red on press and black on release. It returns false, so the click is
     * still delivered to onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == btnBack.getId()) {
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
    /**
     * Rebuilds the age spinner for the current PPT and clamps the old age into the new range; for
     * example age 60 with PPT 5 (range 18 to 50) becomes 50. The old age is read before the
     * adapter is replaced.
     */
    private void refreshAgeSpinnerByPpt() {
        int oldAge = 0;
        try {
            oldAge = getAge();
        } catch (Exception ignore) {
        }

        try {
            isUpdatingSpinners = true;
            int ppt = getPptSafe();
            minAge = getMinAgeAtEntry();
            maxAge = getMaxAgeAtEntryByPpt(ppt);

            List<String> arr = new ArrayList<String>();
            for (int i = minAge; i <= maxAge; i++) {
                arr.add(String.valueOf(i));
            }

            adapterAge = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    arr
            );
            adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerAge.setAdapter(adapterAge);
            int selectAge = oldAge;
            if (selectAge < minAge) selectAge = minAge;
            if (selectAge > maxAge) selectAge = maxAge;

            int pos = adapterAge.getPosition(String.valueOf(selectAge));
            if (pos >= 0) spinnerAge.setSelection(pos, false);
        } catch (Exception ignore) {
        } finally {
            isUpdatingSpinners = false;
        }
    }

    /**
     * Runs the cascade for whichever spinner changed. Changes to the fund type, settlement and
     * charges deduction spinners match no branch and do nothing here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (isUpdatingSpinners) return;

        if (parent.getId() == spinnerMode.getId()) {
            mode = getMode();
            planModel.setMode(mode);
            // modeFactor has to be updated before the multiples are rebuilt, because the
            // annualized premium they use depends on it; SINGLE then reduces the PPT list to "1".
            setModeYears(mode);

            initPPTSpinner();
            refreshAgeSpinnerByPpt();
            addItemsToSumOption();
            updateSumAssured(false);
            return;
        }
        if (parent.getId() == spinnerTerm.getId()) {
            // A term change rebuilds the PPT list and reloads the bonus and FAB values before the
            // multiples and sum assured are refreshed.
            term = getTerm();
            planModel.setTerm(term);

            initPPTSpinner();
            setBonusValue();
            setFABValue();

            addItemsToSumOption();
            updateSumAssured(false);

            if (oldTerm != term) oldTerm = term;
            return;
        }
        if (parent.getId() == spinnerPPT.getId()) {
            // The position check works because initPPTSpinner records oldPptPos for every
            // selection it makes in code.
            if (pos == oldPptPos) return;
            oldPptPos = pos;

            planModel.setPpt(getPpt());
            refreshAgeSpinnerByPpt();

            addItemsToSumOption();
            validateAge(true);
            updateSumAssured(false);
            return;
        }
        // An age change rebuilds the term spinner, which in turn rebuilds the PPT spinner, before
        // the multiples are refreshed.
        if (parent.getId() == spinnerAge.getId()) {
            planModel.setAge(getAge());
            initTermSpinner();
            addItemsToSumOption();
            validateAge(true);
            updateSumAssured(false);
            return;
        }
        if (parent.getId() == sumAssuredOptions.getId()) {
            if (isUpdatingSpinners) return;

            if (pos == oldSumOptionPos) return;
            oldSumOptionPos = pos;

            updateSumAssured(false);
        }
    }


    private String getFundType() {
        return spinnerFundType.getSelectedItem().toString();
    }
    
    /**
     * Gaining focus records the field in focusedView. Losing focus validates the DAB or the
     * premium; the sum assured field only records focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v.getId() == txtSumAssured.getId()) {

            if (hasFocus) {
                if (hasFocus) {
                    focusedView = txtSumAssured;
                }
            }

        } else if (v.getId() == txtSumDAB.getId()) {

            if (!hasFocus) {
                validateDAB();
            } else {
                if (hasFocus) {
                    focusedView = txtSumDAB;
                }
            }

        } else if (v.getId() == txtSumPremium.getId()) {

            if (!hasFocus) {
                validatePremiumAmount();
            } else {
                if (hasFocus) {
                    focusedView = txtSumPremium;
                }
            }
        }
    }

    /**
     * Above an annualized 20000 it sets the sum assured and DAB to ten times the premium, so 30000
     * gives 300000. Otherwise it warns and moves focus back to the premium field.
     */
    private void validatePremium() {
        // if data is valid

        if (getPremiumAmount() > 20000) {
            if ((getPremiumAmount() * 10) > (getPremiumAmount() * 1.05)) {
                setSumAssured(String.valueOf(getPremiumAmount() * 10));
                setDABSum(String.valueOf(getPremiumAmount() * 10));

            } else {

                setSumAssured(String.valueOf(getPremiumAmount() * 1.05));
                setDABSum(String.valueOf(getPremiumAmount() * 1.05));
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "Minimum premium amount is 20000.", Toast.LENGTH_SHORT)
                    .show();

            // request focus
            txtSumPremium.post(new Runnable() {

                @Override
                public void run() {
                    txtSumPremium.requestFocus();
                }
            });
        }

    }

    /**
     * Set by getPreview and goBack and null before either has run; calculatePreviewData reads it
     * from WSTask.
     */
    public ArrayList<BIMData> getPremiumData() {
        return premiumData;
    }

    /**
     * Builds one row of 19 text columns for each entry flagged for preview, numbered from 1, with
     * term and PPT joined as "term/ppt" and the service tax taken from index 1. Rows built before
     * an exception are kept.
     */
    private ArrayList<String[]> getTotalPlanDetails() {
        ArrayList<String[]> details = new ArrayList<String[]>();
        try {
            for (int i = 0; i < premiumData.size(); i++) {
                BIMData data = premiumData.get(i);
                if (data.isPreviewSelected()) {
                    details.add(new String[]{
                            String.valueOf(i + 1),
                            String.valueOf(data.getStrDate()),
                            String.valueOf(data.getAge()),
                            String.valueOf(data.getPlan()),
                            data.getTerm() + "/" + data.getPpt(),
                            String.valueOf(data.getMode()),
                            String.valueOf(data.getSumAssured()),
                            String.valueOf(data.getBasicPremium()),
                            String.valueOf(data.getRiderPremium()),
                            String.valueOf(data.getTotalPremium()),
                            String.valueOf(data.getSumDAB()),
                            String.valueOf(data.getSumTR()),
                            String.valueOf(data.getSecondPremium()),
                            String.valueOf(data.getJointLifeAge()),
                            String.valueOf(data.isPwbTaken()),
                            String.valueOf(data.getSumCIR()),
                            String.valueOf(data.getYieldOption()),
                            String.valueOf(data.getServiceTax()[1]),
                            String.valueOf(data.getChargesDeduction())});
                }
            }
        } catch (Exception ignore) {
        }
        return details;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

    /**
     * Shared by the sum assured and DAB fields, and tells them apart by view id in
     * afterTextChanged.
     */
    class MyTextWatcher implements TextWatcher {
        private final View view;

        public MyTextWatcher(View view) {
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
        public void afterTextChanged(Editable s) {
            if (view.getId() == txtSumAssured.getId()) {
                // Any edit, including setSumAssured from code, marks the sum assured unvalidated,
                // so code that sets the flag to true must do so after writing the text.
                planModel.setSAValidated(false);
                sumAssured = Long.MIN_VALUE;
                isSumInitlized = true;
            } else if (view.getId() == txtSumDAB.getId()) {
                // Text of exactly "0" leaves the DAB validated flag as it was, so clearing the
                // field to 0 does not mark the DAB unvalidated.
                if (!txtSumDAB.getText().toString().equals("0")) {
                    planModel.setDABValidated(false);
                }
            }
        }

    }

    /**
     * Cancels a running preview without interrupting it, dismisses the dialog and clears the
     * static field so it does not keep the destroyed activity's dialog reachable.
     */
    @Override
    protected void onDestroy() {
        if (wsTask != null) {
            wsTask.cancel(false);
        }
        if (myPd_ring != null && myPd_ring.isShowing()) {
            myPd_ring.dismiss();
        }
        myPd_ring = null;
        super.onDestroy();
    }

    /**
     * Static task that reaches the activity only through attach. onPreExecute shows the dialog and
     * doInBackground computes and packs the preview intent. onPostExecute then shows the error or
     * starts the screen, and onCancelled detaches, since AsyncTask skips onPostExecute after a
     * cancel.
     */
    public static class WSTask extends AsyncTask<Void, Integer, Void> {
        private Ulip_886 activity = null;
        private String exception = null;
        private Intent intent = null;
        private boolean isFinished;

        public WSTask() {
        }

        public void attach(Ulip_886 activity) {
            this.activity = activity;

        }

        public void detach() {
            this.activity = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // display progress dialog to the user
            myPd_ring = ProgressDialog.show(activity, "Please wait",
                    "Calculation in Process....", true);
            // The dialog can be dismissed by the user; the task keeps running if it is.
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);

        }

        @Override
        protected Void doInBackground(Void... params) {
            intent = new Intent(activity, IdeaMixActivity.class);
            // Returns null on success, otherwise a message that onPostExecute shows instead of
            // starting the preview.
            exception = calculatePreviewData(activity, intent);

            Bundle bun = new Bundle();
            // add the name
            bun.putStringArrayList("planlist", myPlanArray);
            bun.putStringArrayList("planNolist", myPlanNoArray);
            // The static list filled by initBundle before the task was started.
            bun.putStringArrayList("modePrem", modePremium);
            bun.putString("medical", medical_reqired);
            bun.putString("agntCpy", "false");
            bun.putString("fundType", activity.getFundType());

            // The detail rows are attached as a serializable list of String arrays.
            intent.putExtra("plansDetails", activity.getTotalPlanDetails());
            intent.putExtra("bundle", bun);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            this.isFinished = true;
            // The dialog is dismissed before either the alert or the next screen appears.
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
            detach();
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setFinished() {
            this.isFinished = true;
        }

    }

    /**
     * Builds an IdeaMixModel from the first entry's name and age and runs the calculator over all
     * entries. It returns null and stores the model under "bun" when calculateSpecificPlan is
     * positive, and otherwise returns a message; an empty list returns a different message.
     */
    private static String calculatePreviewData(Ulip_886 activity,
                                               Intent intent) {
        // calculate the bliss values

        if (!activity.getPremiumData().isEmpty()) {

            Bundle bun = new Bundle();

            // Create a Customer Model
            IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0)
                    .getName(), activity.getPremiumData().get(0).getAge());

            String Path = "/data/data/" + activity.getPackageName()
                    + "/databases/";

            calculator = new IdeaMixCalculator(activity.getApplicationContext(),
                    Path, activity.getPremiumData(), model);

            if (calculator.calculateSpecificPlan() > 0) {
                bun.putSerializable("model", model);
                intent.putExtra("bun", bun);
                return null;
            } else {
                return "Please Correct your Values.";
            }

        } else {
            return "Please Fill Full Details for Plan Presentation!";
        }

    }

    private String getDateOfBirth() {
        return txtDate.getText().toString();

    }

    /**
     * Writes the chosen date as dd/MM/yyyy and then moves the age spinner to the age it gives. The
     * month is zero-based, so "month < 9" pads the displayed months 1 to 9; for example a
     * selectedMonth of 2 shows "03".
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            String dayTemp = String.valueOf(day);
            String monthTemp = String.valueOf(month + 1);
            String yearTemp = String.valueOf(year);

            // set selected date into textview
            if (month < 9)
                monthTemp = "0" + monthTemp;
            if (day < 10)
                dayTemp = "0" + dayTemp;

            txtDate.setText(dayTemp + "/" + monthTemp + "/" + yearTemp);

            getProperAge();
        }

    };

    /**
     * Only DATE_DIALOG_ID is handled, and the picker opens on today's date; any other id returns
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, datePickerListener, year,
                        month, day);

        }
        return null;
    }

    /**
     * Filled by initArrays with every entry age as text.
     */
    private String arrAge[];

    /**
     * Gets the age for the typed birth date from DateCalc, warns when it is outside minAge to
     * maxAge, and still tries to select it; an age outside the range has no position in
     * adapterAge.
     */
    private void getProperAge() {
        String age = dateCalc.getCurrentAge(plan, getDateOfBirth());
        if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {
            Toast.makeText(
                    getApplicationContext(),
                    "Please select age between " + minAge + " to " + maxAge,
                    Toast.LENGTH_SHORT).show();
        }
        spinnerPos = adapterAge.getPosition(age);
        spinnerAge.setSelection(spinnerPos, false);
    }
    /**
     * Starts a new modePremium list and resets the premium calculator before getpremium fills the
     * list.
     */
    private void getModeWisePremium() {
        modePremium = new ArrayList<String>();
        premiumCalculator.resetPremiumCalc();
        getpremium();
    }

    /**
     * Adds six formatted premiums to modePremium in a fixed order (Yearly, Half Yearly, Quarterly,
     * Monthly, Monthly ECS, SSS) and resets the calculator after each one, so readers of the list
     * depend on that order.
     */
    public void getpremium() {
        int yearly = getPremiumByMode("Yearly");
        yearly_pre = yearly;
        modePremium.add(Utilities.getPremiumWithST(yearly, 0));
        premiumCalculator.resetPremiumCalc();

        int halfyearly = getPremiumByMode("Half Yearly");
        halfyearly_pre = halfyearly;
        modePremium.add(Utilities.getPremiumWithST(
                halfyearly, 0));
        premiumCalculator.resetPremiumCalc();

        int quarterly = getPremiumByMode("Quarterly");
        quarterly_pre = quarterly;
        modePremium.add(Utilities.getPremiumWithST(quarterly,
                0));
        premiumCalculator.resetPremiumCalc();

        int monthly = getPremiumByMode("Monthly");
        monthly_pre = monthly;
        modePremium.add(Utilities.getPremiumWithST(monthly,
                0));
        premiumCalculator.resetPremiumCalc();

        int monthly_ecs = getPremiumByMode("Monthly ECS");
        sss_pre = monthly_ecs;
        modePremium.add(Utilities.getPremiumWithST(
                monthly_ecs, 0));
        premiumCalculator.resetPremiumCalc();

        int sss = getPremiumByMode("SSS");
        sss_pre = sss;
        modePremium.add(Utilities.getPremiumWithST(sss, 0));
        premiumCalculator.resetPremiumCalc();
    }

    /**
     * Converts the typed premium from planModel's mode to the target mode by the ratio of
     * instalments per year, using integer division. For example, 60000 under YEARLY (1) becomes
     * 5000 for Monthly (12), and 5000 under MONTHLY becomes 60000 for Yearly.
     */
    private int getPremiumByMode(String mode) {
        Map<String, Integer> modeFactors = new HashMap<String, Integer>();
        modeFactors.put("YEARLY", 1);
        modeFactors.put("HALF YEARLY", 2);
        modeFactors.put("QUARTERLY", 4);
        modeFactors.put("MONTHLY", 12);
        modeFactors.put("MONTHLY ECS", 12);
        modeFactors.put("SSS", 12);
        // The stored mode is looked up exactly against the upper-case keys, while the target below
        // is upper-cased first; a name not among the keys maps to 12.
        int modeFactor = modeFactors.getOrDefault(planModel.getMode(), 12); // base premium
        int premFactor = modeFactors.getOrDefault(mode.toUpperCase(Locale.ENGLISH), 12); // target premium
        int basicPremium = (int) getTextPremiumAmount();
        if (premFactor == modeFactor) {
            return basicPremium;
        }
        // target mode has fewer installments per year than the base mode
        if (premFactor < modeFactor) {
            return (basicPremium * (modeFactor / premFactor));
        }
        return (basicPremium / (premFactor / modeFactor));
    }
    /**
     * Same table as the no-argument setModeYears, but it takes the mode as text, which is how
     * onItemSelected applies a mode change.
     */
    private void setModeYears(String mode) {
        if (mode.equalsIgnoreCase("Yearly")) {
            years = 1;
            modeFactor = 1;
        } else if (mode.equalsIgnoreCase("SINGLE")) {
            years = 1;
            modeFactor = 1;
        } else if (mode.equalsIgnoreCase("Half Yearly")) {
            years = 0.5;
            modeFactor = 2;
        } else if (mode.equalsIgnoreCase("Quarterly")) {
            years = 0.25;
            modeFactor = 4;
        } else if (mode.equalsIgnoreCase("Monthly")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("SSS")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        }
        planModel.setModeYears(years);
    }
    // As per plan: ppt (5→50, 7/10/15→65)
    private int getMaxAgeAtEntryByPpt(int ppt) {
        // Used both for the age spinner's upper bound and for validateAge; every PPT other than 5,
        // including 1 for SINGLE, allows entry up to 65.
        if (ppt == 5) return 50;
        return 65;
    }
    /*
     * Maximum multiple of annual premium allowed for the sum assured
     */
    private int getMaxBasicSumAssuredMultiple(long currentModePremium, int age, int ppt) {
        // less than 60,000 premium: only ppt 15 allowed
        if (currentModePremium < 60000) {
            // For example a 36000 annual premium at age 25 with PPT 15 allows up to 30 times; any
            // other PPT below 60000 gets 0, which leaves only the minimum multiple offered.
            if (ppt == 15) {
                if (age >= 18 && age <= 30) return 30;
                if (age >= 31 && age <= 40) return 20;
                if (age >= 41 && age <= 45) return 15;
                if (age >= 46 && age <= 50) return 10;
                if (age >= 51 && age <= 55) return 7;
                if (age >= 56 && age <= 65) return 7;
            }
            // Ages under 18 or over 65 also reach this 0.
            return 0;
        }

        // 60,000 premium and above
        if (age >= 18 && age <= 30) {
            // For example age 25, PPT 15 and premium 60000 allow up to 40 times, so the options
            // run from 7 to 40.
            if (ppt == 5) return 20;
            if (ppt == 7) return 22;
            if (ppt == 10) return 22;
            if (ppt == 15) return 40;
        }
        if (age >= 31 && age <= 40) {
            if (ppt == 5) return 12;
            if (ppt == 7) return 12;
            if (ppt == 10) return 12;
            if (ppt == 15) return 25;
        }
        if (age >= 41 && age <= 45) {
            if (ppt == 5) return 12;
            if (ppt == 7) return 12;
            if (ppt == 10) return 12;
            if (ppt == 15) return 20;
        }
        if (age >= 46 && age <= 50) {
            // At ages 46 to 49 the floor is 7, so a maximum of 8 offers only 7 and 8; at 50 the
            // floor drops to 5, which offers 5 to 8.
            if (ppt == 5) return 8;
            if (ppt == 7) return 8;
            if (ppt == 10) return 8;
            if (ppt == 15) return 10;
        }
        if (age >= 51 && age <= 55) {
            // PPT 5 returns 0 from age 51; addItemsToSumOption then offers only the floor of 5
            // times.
            if (ppt == 5) return 0;
            if (ppt == 7) return 7;
            if (ppt == 10) return 7;
            if (ppt == 15) return 10;
        }
        if (age >= 56 && age <= 65) {
            if (ppt == 5) return 0;
            if (ppt == 7) return 7;
            if (ppt == 10) return 7;
            if (ppt == 15) return 7;
        }
        return 0;
    }
    /**
     * The single lower age bound, shared by the age spinner, validateAge and initArrays.
     */
    private int getMinAgeAtEntry() {
        return 18;
    }
    /**
     * Nothing selected leaves every value unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
