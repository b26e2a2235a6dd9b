/*
 * Collects the inputs for plan 855 on an Android form, checks them through PlanValidator as sum
 * fields lose focus or spinners change, and packs them into a BIMData record. Spinner selections
 * and field edits write into one shared PlanModel, which ValuesPlan_14, PlanValidator and
 * PremiumCalculator all read. A new age, and some mode changes, rebuild the term spinner, and a
 * new term rebuilds the PPT spinner and resets bonus and FAB. Back returns the record to the
 * caller. Preview computes the Yearly and Half Yearly premiums, then runs WSTask to pass the
 * record to IdeaMixCalculator off the UI thread and open IdeaMixActivity.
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

import fenbetec.GetMaturity;
import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;
import util.DateCalc;
import util.Utilities;

public class Sp_855 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * For non-Single modes this holds six entries: the Yearly and Half Yearly totals with service
     * tax, then four "N/A". It is empty for Single. It is rebuilt as a new list on each call to
     * getModeWisePremium, and the static WSTask reads it directly.
     */
    private static ArrayList<String> modePremium;
    /**
     * One-element lists filled in onCreate with the plan label and the plan number; WSTask sends
     * them as "planlist" and "planNolist".
     */
    private static ArrayList<String> myPlanArray;
    private static ArrayList<String> myPlanNoArray;
    /**
     * Set by getMedicalReq during preview and sent by WSTask under "medical".
     */
    private static String medical_reqired;
    protected boolean isSumInitlized;
    private String mode;
    private Spinner spinnerMode, spinnerAge, spinnerAgeExtra, spinnerTerm, spinnerPPT, spinnerAPYear,
            spinnerBenefitOption, spinnerPreCount, spinnerGender, spinnerSmokeStatus, spinnerPWB;
    private PlanModel planModel;
    private PlanValidator validator;
    private DefaultValues defVal;
    private TextView plan_tv, sumHead_tv;
    private EditText txtSumDAB, txtSumCIR, txtSumTR, txtBonus, txtFab, txtSumAssured, txtName, txtDate, etTax;
    private CheckBox chkContinuation;
    private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0, monthly_pre = 0, sss_pre = 0;
    /**
     * Last sum values that passed validation. They start at -1, so the first validated value
     * always differs from the stored one.
     */
    private long oldSumAssured = -1;
    private int oldTerm = -1;
    private int term = 0;
    private long oldSumDab = -1;
    private long oldSumTR = -1;
    private long oldSumCIR = -1;
    private Button btnBack, btnPreview;
    private ImageView img_info;
    private LinearLayout linLayoutTax;
    private Bundle bundle;
    private int plan;
    private String[] arrAge;
    private long sumAssured = Long.MIN_VALUE;
    private ArrayList<BIMData> premiumData;
    private PremiumCalculator premiumCalculator;
    private GetMaturity maturity;
    private MedicalReq medical_req;
    /**
     * Last of the four sum fields to gain focus. goBack and getPreview clear its focus so that
     * field's focus-loss validation runs before the flags are read.
     */
    private View focusedView;
    private int minAge, maxAge;
    private ImageButton dateBtn;
    private DateCalc dateCalc;
    private int year;
    private int month;
    private int day;
    private ArrayAdapter<String> adapterAge;
    private int spinnerPos;
    /**
     * Fraction of a year per installment, and installments per year, for the current mode.
     * Quarterly, for example, gives 0.25 and 4.
     */
    private double years = 1;
    private int modeFactor = 1;
    private static ProgressDialog myPd_ring;
    private static IdeaMixCalculator calculator;

    /**
     * Called when the date dialog is confirmed; it writes the date as dd/mm/yyyy and then moves
     * the age spinner to match.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // DatePicker months are zero-based, hence the +1. Padding is tested on the raw value:
            // selectedMonth 8 becomes "09", while 9 becomes "10" with no padding.
            String y = String.valueOf(year), m = String.valueOf(month + 1), d = String.valueOf(day);
            if (month < 9)
                m = "0" + m;
            if (day < 10)
                d = "0" + d;
            txtDate.setText(d + "/" + m + "/" + y);
            // Runs after the text is set because getProperAge reads the date back from txtDate.
            getProperAge();
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_855);

        // The caller must supply a "bundle" extra; enableDisabeAge and enableDisableButton read
        // flags from it directly.
        bundle = getIntent().getBundleExtra("bundle");

        plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
        plan_tv.setText("855 (Jeevan Amar)");
        plan = 855;
        myPlanArray = new ArrayList<String>();
        myPlanNoArray = new ArrayList<String>();
        myPlanArray.add("855 (Jeevan Amar)");
        myPlanNoArray.add("855");


        String packageName = this.getPackageName();
        // Database directory built from the package name and shared by PlanModel, ValuesPlan_14
        // and GetMaturity.
        String path = "/data/data/" + packageName + "/databases/";
        // This single PlanModel instance is handed to the default values, validator and calculator
        // below, so every setter called on it in this class changes what those objects compute
        // from.
        planModel = new PlanModel("RATE_855", "CRITICAL", "TR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", path, plan);

        // Construction order follows the dependencies: defVal needs planModel, the validator needs
        // both, and the calculator needs all three.
        defVal = new ValuesPlan_14(getApplicationContext(), path, planModel);
        // initialize PlanValidator
        validator = new PlanValidator(getApplicationContext(), planModel, defVal);
        // initialize PremiumCalculator
        premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
        dateCalc = new DateCalc();
        medical_req = new MedicalReq();

        maturity = new GetMaturity(getApplicationContext(), path);

        // initArrays must run before initFields, which builds the age adapter from arrAge.
        // Listeners are attached before enableDisabeAge picks an age, so that choice goes through
        // the normal age handler.
        initArrays();
        initFields();
        addListeners();

        enableDisabeAge(bundle);
        enableDisableButton(bundle);
    }

    /**
     * method to initialize arrays to be populated in spinners
     */
    private void initArrays() {
        // set age array -Data
        int age = 0;
        // Builds one string per whole age from min to max inclusive. A minimum of 18 and a maximum
        // of 65, for instance, give 48 entries, "18" through "65".
        minAge = defVal.getAgeMin();
        maxAge = defVal.getAgeMax();
        arrAge = new String[maxAge - minAge + 1];
        for (int i = minAge; i <= maxAge; i++) {
            arrAge[age] = String.valueOf(i);
            age++;
        }
    }

    /**
     * method to initialize fields of the layout
     */
    private void initFields() {
        img_info = (ImageView) findViewById(R.id.info_imageView);
        chkContinuation = (CheckBox) findViewById(R.id.conti_cb);
        spinnerAge = (Spinner) findViewById(R.id.age_spinner);
        spinnerAgeExtra = (Spinner) findViewById(R.id.age_ex_spinner);
        spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
        spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
        spinnerPreCount = (Spinner) findViewById(R.id.nop_spin);
        spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
        spinnerAPYear = (Spinner) findViewById(R.id.year_spin);
        spinnerBenefitOption = (Spinner) findViewById(R.id.sumOption_spinner);
        spinnerGender = (Spinner) findViewById(R.id.spinner_gender);
        spinnerSmokeStatus = (Spinner) findViewById(R.id.spinner_smoke_status);
        sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
        spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
        // adapter to populate Age
        adapterAge = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrAge);
        adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, defVal.getPlanModes());
        adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerAge.setAdapter(adapterAge);
        spinnerMode.setAdapter(adapterMode);

        txtName = (EditText) findViewById(R.id.name_etxt);
        txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
        linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
        etTax = (EditText) findViewById(R.id.tax_edit_text);
        // getTax parses this field and falls back to 0 when it holds no integer.
        etTax.setText(String.valueOf(30));

        txtDate = (EditText) findViewById(R.id.dob_eTxt);
        dateBtn = (ImageButton) findViewById(R.id.datePic);
        txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
        txtSumDAB.setTextColor(Color.BLACK);
        txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
        txtSumCIR.setTextColor(Color.BLACK);
        txtSumTR = (EditText) findViewById(R.id.tr_etxt);
        txtSumTR.setTextColor(Color.BLACK);
        txtBonus = (EditText) findViewById(R.id.bonus_etxt);
        // Bonus and FAB start at "0" and are replaced by the plan defaults whenever a term is
        // selected.
        txtBonus.setText("0");
        txtFab = (EditText) findViewById(R.id.fab_etxt);
        txtFab.setText("0");

        // Keeps the checkbox from taking focus when tapped, so a tap does not pull focus off a sum
        // field and fire that field's validation.
        chkContinuation.setFocusable(false);
        chkContinuation.setFocusableInTouchMode(false);

        btnBack = (Button) findViewById(R.id.button1);
        btnPreview = (Button) findViewById(R.id.preview_btn);
    }

    /**
     * method to set different listeners
     */
    private void addListeners() {

        // Each watcher is told which field it watches, and afterTextChanged branches on that
        // field's id.
        txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
        txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
        txtSumTR.addTextChangedListener(new MyTextWatcher(txtSumTR));
        txtSumCIR.addTextChangedListener(new MyTextWatcher(txtSumCIR));
        // The activity handles every spinner listed here in onItemSelected, branching on the
        // parent id. PPT, gender, smoke status and extra age get no selection listener; they are
        // read when the model and record are built.
        spinnerTerm.setOnItemSelectedListener(this);
        spinnerMode.setOnItemSelectedListener(this);
        spinnerAPYear.setOnItemSelectedListener(this);
        spinnerPreCount.setOnItemSelectedListener(this);
        spinnerPWB.setOnItemSelectedListener(this);
        spinnerAge.setOnItemSelectedListener(this);
        spinnerBenefitOption.setOnItemSelectedListener(this);

        // Validation of the sum fields happens on focus loss, in onFocusChange.
        txtSumAssured.setOnFocusChangeListener(this);
        txtSumDAB.setOnFocusChangeListener(this);
        txtSumTR.setOnFocusChangeListener(this);
        txtSumCIR.setOnFocusChangeListener(this);
        txtDate.setOnFocusChangeListener(this);

        dateBtn.setOnClickListener(this);
        img_info.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPreview.setOnClickListener(this);
        // The touch listeners only recolour the button text while it is pressed.
        btnBack.setOnTouchListener(this);
        btnPreview.setOnTouchListener(this);
        chkContinuation.setOnClickListener(this);
    }

    /**
     * method which will be called when the user clicks on backButton
     */
    private void goBack() {
        // focusedView is set only when one of the four sum fields gains focus, so it may still be
        // null here. Clearing it fires that field's focus-loss validation before the flags below
        // are read.
        if (focusedView != null) focusedView.clearFocus();
        // update model
        planModel.setPpt(getPpt());
        // Copies the current spinner values into the model before the validation flags are
        // checked.
        planModel.setAgeExtra(getExtraAge());
        planModel.setGender(getGender());
        planModel.setSmokeStatus(getSmokeStatus());
        setModeYears();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        BIMData data = new BIMData();
        // When the sum assured or DAB flag is false, the method returns silently and the form
        // stays open.
        if (planModel.isSAValidated() && planModel.isDABValidated()) {
            // update model
            planModel.setSumDAB(getDABSum());
            planModel.setSumCIR(getCIRSum());
            planModel.setSumTR(getTRSum());
            // Zero is rejected; getSumAssured also returns 0 for empty or non-numeric text.
            if (getSumAssured() != 0) {
                initBundle(data);
                bundle.putSerializable("bim", data);
                intent.putExtra("bundle", bundle);
                // The caller receives the record under "bim", inside the "bundle" extra, with
                // result code RESULT_CANCELED.
                setResult(RESULT_CANCELED, intent);
                finish();
            } else
                Toast.makeText(getApplicationContext(),
                        "Sum Assured Value Should Not be Zero.",
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * method to be called when user clicks on PreviewButton
     */
    private void getPreview() {
        System.gc();
        if (focusedView != null) focusedView.clearFocus();
        planModel.setPpt(getPpt());
        planModel.setAgeExtra(getExtraAge());
        setModeYears();
        // getModeWisePremium leaves the model's mode at "Half Yearly", so the spinner's mode is
        // restored before anything is computed.
        planModel.setMode(getMode());
        planModel.setGender(getGender());
        planModel.setSmokeStatus(getSmokeStatus());
        // Resets the calculator before initBundle reads its premiums for the current inputs.
        premiumCalculator.resetPremiumCalc();
        // Must run before WSTask, which reads medical_reqired in the background.
        getMedicalReq();
        BIMData data = new BIMData();
        if (planModel.isSAValidated() && planModel.isDABValidated()) {
            // update model
            planModel.setSumDAB(getDABSum());
            planModel.setSumCIR(getCIRSum());
            planModel.setSumTR(getTRSum());
            if (getSumAssured() != 0) {
                initBundle(data);
                // Rebuilds modePremium as a new list. The record keeps the list made inside
                // initBundle, while WSTask sends this newer one under "modePrem".
                getModeWisePremium();
                // A static setting on BIMData, so it applies to every record rather than just this
                // one.
                BIMData.setTaxLimit(45000);
                // Holds exactly this one record; calculatePreviewData and WSTask read element 0.
                premiumData = new ArrayList<BIMData>();
                premiumData.add(data);
                WSTask wsTask = new WSTask();
                // attach must come before execute, because onPreExecute uses the attached activity
                // to show the progress dialog.
                wsTask.attach(Sp_855.this);
                wsTask.execute();

            } else
                Toast.makeText(getApplicationContext(),
                        "Sum Assured Value Should Not be Zero.",
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * method to initialize bundle
     *
     * @param data BIMData instance
     */
    private void initBundle(BIMData data) {
        data.setPlanModel(planModel);
        data.setName(getName());
        data.setStrDate(getDate());
        data.setAge(getAge());
        data.setPlan(getPlan());
        data.setTerm(getTerm());
        data.setPpt(getPpt());
        data.setMode(getMode());
        data.setBenefitOption(planModel.getBenefitOption());
        // The rebate figure from the defaults is multiplied by 1000 before it is stored.
        data.setSumRebate(defVal.getSumRebate() * 1000.0);
        data.setGender(getGender());
        data.setSmokeStatus(getSmokeStatus());
        // set BasicSum assured
        data.setSumAssured((int) getSumAssured());
        // update model Basic Premium
        data.setBasicPremium(premiumCalculator.getBasicPremium());
        // update rider premium
        data.setRiderPremium((int) Math.round(premiumCalculator
                .getRiderPremium() + premiumCalculator.getPremiumRWB()));
        // update premium payable
        data.setTotalPremium(premiumCalculator.getTotalPremium());
        // Single mode has no later-year installment, so both later-premium fields are 0. Otherwise
        // both fields get the same sub-year premium.
        if (planModel.getMode().equalsIgnoreCase("Single")) {
            data.setSubYearPremium(0);
            data.setSecondPremium(0);
        } else {
            data.setSubYearPremium(premiumCalculator.getSubYearPremium());
            data.setSecondPremium(premiumCalculator.getSubYearPremium());
        }
        data.setBonus(getBonus());
        data.setFab(getFAB());
        data.setSumDAB((int) planModel.getSumDAB());
        data.setSumTR((int) planModel.getSumTR());
        data.setYieldOption(getYieldOption());
        data.setServiceTax(defVal.getServiceTax());
        // Tax comes from the tax field, which starts at 30, and is stored statically on BIMData.
        BIMData.setTax(getTax());
        data.setModeFactor(modeFactor);
        // Each rider premium is rounded to 0 decimals through CustomMath and then cast to int.
        data.setDabPremium((int) CustomMath.round(
                premiumCalculator.getPremiumDAB(), 0));
        data.setCirPremium((int) CustomMath.round(
                premiumCalculator.getPremiumCIR(), 0));
        data.setTrPremium((int) CustomMath.round(
                premiumCalculator.getPremiumTermRider(), 0));
        // Placed after every premium read, because getModeWisePremium resets the calculator and
        // switches the model's mode to Yearly and then Half Yearly.
        getModeWisePremium();
        data.setModeWisePremium(modePremium);

    }

    private String getYieldOption() {
        // The yield spinner is looked up on each call instead of being kept in a field.
        Spinner yield_spinner = (Spinner) findViewById(R.id.yield_spinner);
        return yield_spinner.getSelectedItem().toString();
    }

    /**
     * method to get the medical requirements for the entered values
     * <p/>
     * called when user clicks on PreviewButton
     */
    private void getMedicalReq() {
        // Sum assured, TR sum and age are passed as strings, with the age given twice; the
        // returned text is shown in the preview.
        medical_reqired = medical_req.MedicalRequirements(plan,
                String.valueOf(getSumAssured()),
                String.valueOf(getTRSum()),
                String.valueOf(getAge()),
                String.valueOf(getAge()));

        // An empty or one-character result is replaced with "N/A".
        if (medical_reqired.length() <= 1)
            medical_reqired = "N/A";

    }

    /**
     * method to initialize PPT spinner
     */
    private void initPPTSpinner() {
        // re-set PPT spinner

        defVal.setPpt();
        // setPpt has to run before getPpt. It is called from the term branch of onItemSelected
        // after the new term is stored on the model.
        String[] arrPPT = defVal.getPpt();
        ArrayAdapter<String> ppt_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrPPT);
        ppt_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPPT.setAdapter(ppt_adapter);

    }

    /**
     * method to initialize Term spinner
     */
    private void initTermSpinner() {
        // re-set Term spinner
        planModel.setMode(getMode());
        // The mode is stored on the model first, so the term list is built for the mode currently
        // in the spinner. The new adapter's selection event then drives the term branch of
        // onItemSelected.
        defVal.setTerms();
        String[] arrTerms = defVal.getTerms();
        ArrayAdapter<String> term_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrTerms);
        term_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTerm.setAdapter(term_adapter);

    }


    /**
     * Maps the spinner's mode to years and modeFactor. Monthly, Monthly ECS and SSS all give 1/12
     * and 12. A mode not listed, such as Single, leaves the previous values in place.
     */
    private void setModeYears() {
        String mode = spinnerMode.getSelectedItem().toString();
        if (mode.equalsIgnoreCase("Yearly")) {
            years = 1;
            modeFactor = 1;
        } else if (mode.equalsIgnoreCase("Half Yearly")) {
            years = 0.5;
            modeFactor = 2;
        } else if (mode.equalsIgnoreCase("Quarterly")) {
            years = 0.25;
            modeFactor = 4;
        } else if (mode.equalsIgnoreCase("Monthly")) {
            years = (double) 1 / 12;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("Monthly ECS")) {
            years = (double) 1 / 12;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("SSS")) {
            years = (double) 1 / 12;
            modeFactor = 12;
        }
        planModel.setModeYears(years);
    }

    private void enableDisabeAge(Bundle bundle) {
        // When PLAN_ADDED is true, age and name come from the bundle and those two fields are
        // locked; when false, both stay editable.
        boolean isDisabled = bundle.getBoolean("PLAN_ADDED");
        if (isDisabled)
            try {
                int age = bundle.getInt("AGE");
                int pos = ((ArrayAdapter<String>) spinnerAge.getAdapter())
                        .getPosition(String.valueOf(age));
                spinnerAge.setSelection(pos);
                String name = bundle.getString("NAME");
                txtName.setText(name);
            } catch (Exception e) {
                // Any exception while applying the bundle values is only printed, and the fields
                // are still locked below.
                e.printStackTrace();
            }
        spinnerAge.setEnabled(!isDisabled);
        txtName.setEnabled(!isDisabled);
        txtName.setFocusable(!isDisabled);
        txtName.setFocusableInTouchMode(!isDisabled);

    }

    private void enableDisableButton(Bundle bundle) {
        // When PLAN_SPECIFIC is true, Back is hidden and Preview and the tax row are shown;
        // otherwise the layout's own visibilities stay.
        boolean planSpecific = bundle.getBoolean("PLAN_SPECIFIC");
        if (planSpecific) {
            btnBack.setVisibility(View.GONE);
            btnPreview.setVisibility(View.VISIBLE);
            linLayoutTax.setVisibility(View.VISIBLE);
        }
    }

    /**
     * method to disable the CIR field; the value is ignored
     *
     * @param value boolean
     */
    private void enableDisableCIR(boolean value) {
        txtSumCIR.setEnabled(false);
        txtSumCIR.setFocusable(false);
        txtSumCIR.setFocusableInTouchMode(false);
    }

    /**
     * method to disable the TR field; the value is ignored
     *
     * @param value boolean
     */
    private void enableDisableTR(boolean value) {
        txtSumTR.setEnabled(false);
        txtSumTR.setFocusable(false);
        txtSumTR.setFocusableInTouchMode(false);
    }

    /**
     * method to enable Disable DAB
     *
     * @param value boolean
     */
    private void enableDisableDAB(boolean value) {
        txtSumDAB.setEnabled(value);
        txtSumDAB.setFocusable(value);
        txtSumDAB.setFocusableInTouchMode(value);
    }

    private void enableDisableAdvPre() {
        String mode = getMode();
        if (mode.equals("YEARLY") || mode.equals("HALF YEARLY")) {
            spinnerAPYear.setEnabled(true);
            spinnerPreCount.setEnabled(true);
            chkContinuation.setEnabled(true);
            planModel.setAdvPreCount(0);
        } else {
            spinnerAPYear.setEnabled(false);
            spinnerPreCount.setEnabled(false);
            chkContinuation.setEnabled(false);
        }
    }

    /**
     * method to return current date
     *
     * @return date (String)
     */
    public String getDate() {

        // Returns today's date, not the date of birth, as day/month/year without zero padding,
        // unlike the date picker text.
        Calendar c = GregorianCalendar.getInstance();
        int cMonth = c.get(Calendar.MONTH) + 1;
        return c.get(Calendar.DAY_OF_MONTH) + "/" + cMonth + "/"
                + c.get(Calendar.YEAR);
    }

    /**
     * method to validate Sum assured value
     */
    private void validateSumAssured() {
        long sumAssured = getSumAssured();
        // The validator records its verdict on the model, which the branch below reads.
        validator.validateSumAssured(sumAssured);
        if (!planModel.isSAValidated()) {
            // Posted so the focus request runs after the current focus change completes, pulling
            // focus back to the rejected field.
            txtSumAssured.post(new Runnable() {

                @Override
                public void run() {
                    txtSumAssured.requestFocus();
                }
            });
        } else {

            // set DAB field with suggested value
            if (getMode().equalsIgnoreCase("Single")) {
                enableDisableDAB(false);
                setDABValue(String.valueOf(0));
            } else {
                enableDisableDAB(planModel.isEnableDAB());
                setDABValue(String.valueOf(planModel.getSumDAB()));
            }

            enableDisableTR(planModel.isEnableTR());

            enableDisableCIR(planModel.isEnableCIR());
            // set fab column for suggested fab value depending on current Sum
            // Assured
            planModel.setFABColumn(sumAssured);
            // set DAB, TR and CIR validated to true
            planModel.setDABValidated(true);
            planModel.setTRValidated(true);
            planModel.setCIRValidated(true);
            // set fab value by default minimum
            setFABValue();
            oldSumAssured = sumAssured;
        }

    }

    /**
     * method to set bonus by default minimum
     */
    private void setBonusValue() {
        // set bonus to default value
        defVal.resetBonus();
        // resetBonus must run first so getBonus returns the default for the current model.
        int bonus = defVal.getBonus();
        txtBonus.setText(String.valueOf(bonus));
    }

    /**
     * method to set fab by default minimum
     */
    private void setFABValue() {
        // set fab
        defVal.resetFab();
        int minFAB = defVal.getFab();
        txtFab.setText(String.valueOf(minFAB));
    }

    /**
     * method to validate age in order to get DAB, CIR and TR values
     */
    private void validateAge() {
        // The validator updates the model's enable flags and suggested DAB for this age.
        validator.validateAge(getAge());
        enableDisableDAB(planModel.isEnableDAB());
        // The flag is saved and restored around setDABValue, because writing the field fires the
        // watcher that can clear it. TR and CIR are handled in the same save-and-restore way.
        boolean isValidated = planModel.isDABValidated();
        setDABValue(String.valueOf(planModel.getSumDAB()));
        planModel.setDABValidated(isValidated);

        isValidated = planModel.isTRValidated();
        enableDisableTR(planModel.isEnableTR());
        planModel.setTRValidated(isValidated);

        isValidated = planModel.isCIRValidated();
        enableDisableCIR(planModel.isEnableCIR());
        planModel.setCIRValidated(isValidated);

    }

    /**
     * method to validate CIR value
     */
    private void validateCIR() {
        long sum = getCIRSum();
        // On failure, focus returns to the field just as in validateSumAssured; on success, the
        // accepted sum is stored.
        validator.validateCIR(sum);
        if (!planModel.isCIRValidated()) {
            txtSumCIR.post(new Runnable() {

                @Override
                public void run() {
                    txtSumCIR.requestFocus();
                }
            });
        } else if (oldSumCIR != sum && planModel.isCIRValidated()) {
            oldSumCIR = sum;
        }
        // A CIR sum of zero forces the PWB spinner back to its first entry, matching the PWB rule
        // in onItemSelected.
        if (sum == 0)
            spinnerPWB.setSelection(0);

    }

    /**
     * method to validate DAB value
     */
    private void validateDAB() {
        // Same pattern as validateCIR, without the PWB reset.
        long sum = getDABSum();
        validator.validateDAB(sum);
        if (!planModel.isDABValidated()) {
            txtSumDAB.post(new Runnable() {

                @Override
                public void run() {
                    txtSumDAB.requestFocus();
                }
            });
        } else if (oldSumDab != sum && planModel.isDABValidated()) {
            oldSumDab = sum;
        }

    }

    /**
     * method to validate TR value
     */
    private void validateTR() {
        long sum = getTRSum();
        validator.validateTR(sum);
        if (!planModel.isTRValidated()) {
            txtSumTR.post(new Runnable() {

                @Override
                public void run() {
                    txtSumTR.requestFocus();
                }
            });

        } else if (oldSumTR != sum && planModel.isTRValidated()) {
            oldSumTR = sum;
        }

    }

    /**
     * method to get Plan number
     *
     * @return plan (int)
     */
    public int getPlan() {
        return plan;
    }

    /**
     * method to get Mode
     *
     * @return mode (String)
     */
    public String getMode() {
        return spinnerMode.getSelectedItem().toString();
    }

    /**
     * Reads the tax field, which initFields fills with 30.
     */
    public int getTax() {
        int tax = 0;
        try {
            tax = Integer.parseInt(etTax.getText().toString());
        } catch (NumberFormatException ex) {
            // empty or non-numeric text counts as 0
        }
        return tax;
    }

    /**
     * method to get Age
     *
     * @return age (int)
     */
    public int getAge() {
        // The spinner entries come from arrAge, so they always parse as integers.
        return Integer.parseInt(spinnerAge.getSelectedItem().toString());
    }

    /**
     * method to get Age Extra
     *
     * @return ageExtra (String)
     */
    public String getExtraAge() {
        return spinnerAgeExtra.getSelectedItem().toString();
    }

    /**
     * method to get Name
     *
     * @return name (String)
     */
    private String getName() {
        // Returns the name text, or an empty string when getText gives null.
        return txtName.getText() != null ? txtName.getText().toString() : "";
    }

    /**
     * method to get Bonus
     *
     * @return bonus (int)
     */
    private int getBonus() {
        // Bonus, FAB and the four sum getters all return 0 for empty, non-numeric or out-of-range
        // text instead of throwing.
        int bonus = 0;
        try {
            bonus = Integer.parseInt(txtBonus.getText().toString());
        } catch (Exception ex) {
            // do nothing
        }
        return bonus;
    }

    /**
     * method to get FAB
     *
     * @return fab (int)
     */
    private int getFAB() {
        int fab = 0;
        try {
            fab = Integer.parseInt(txtFab.getText().toString());
        } catch (Exception ex) {
            // do nothing
        }
        return fab;
    }

    /**
     * method to get DAB Sum
     *
     * @return sum (long)
     */
    private long getDABSum() {
        long sum = 0;
        try {
            sum = Long.parseLong(txtSumDAB.getText().toString());
        } catch (Exception ex) {
            // do nothing
        }
        return sum;
    }

    /**
     * method to get TR Sum
     *
     * @return sum (long)
     */
    private long getTRSum() {
        long sum = 0;
        try {
            sum = Long.parseLong(txtSumTR.getText().toString());
        } catch (Exception ex) {
            // do nothing
        }
        return sum;
    }

    /**
     * method to get CIR sum
     *
     * @return sum (long)
     */
    private long getCIRSum() {
        long sum = 0;
        try {
            sum = Long.parseLong(txtSumCIR.getText().toString());
        } catch (Exception ex) {
            // do nothing
        }
        return sum;
    }

    /**
     * method to get PPT
     *
     * @return ppt (int)
     */
    private int getPpt() {
        // getSelectedItem is null while the spinner has no adapter, so this needs the PPT spinner
        // to be populated already; the same holds for getTerm.
        return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
    }

    /**
     * method to get Term
     *
     * @return term (int)
     */
    private int getTerm() {
        return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
    }

    /**
     * set suggested DAB value
     */
    private void setDABValue(String sum) {
        txtSumDAB.setText(sum);
    }

    /**
     * set TR value; always resets to zero
     */
    private void setTRValue(String sum) {
        txtSumTR.setText("0");
    }

    /**
     * set CIR value; always resets to zero
     */
    private void setCIRValue(String sum) {
        txtSumCIR.setText("0");
    }


    // to create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plan_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Opens plan details, passing the plan number as the string extra "plan".
        if (itemId == R.id.plan_details) {
            Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
            Bundle b = new Bundle();
            b.putString("plan", String.valueOf(plan));
            intent.putExtras(b);
            startActivity(intent);
        } else if (itemId == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The date of birth must give an age inside minAge..maxAge before goBack runs; goBack then
        // applies its own flag checks.
        if (v.getId() == btnBack.getId()) {
            if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge))
                if (planModel.isSAValidated())
                    goBack();
                else
                    goBack();
            else
                Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == chkContinuation.getId()) {
            // The model's continuation flag follows the checkbox on every click.
            if (chkContinuation.isChecked())
                planModel.setAdvPreContinuation(true);
            else
                planModel.setAdvPreContinuation(false);
        } else if (v.getId() == img_info.getId()) {
            Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
            Bundle b = new Bundle();
            b.putString("plan", String.valueOf(plan));
            intent.putExtras(b);
            startActivity(intent);
        } else if (v.getId() == btnPreview.getId()) {
            {
                // Preview applies the same date-of-birth age check, and getPreview then checks the
                // validation flags.
                boolean isProperAge = Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge);
                if (isProperAge) {

                    if (planModel.isSAValidated()) {
                        getPreview();
                    } else {
                        getPreview();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == dateBtn.getId()) {
            // Opens the dialog built in onCreateDialog for DATE_DIALOG_ID.
            showDialog(DATE_DIALOG_ID);

        }

    }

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
        // Returning false lets the click listener still receive the tap after the colour change.
        return false;
    }

    /**
     * Last mode applied through the mode branch or getPremiumByMode, used to skip repeat work.
     */
    private String oldMode = "";

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent.getId() == spinnerMode.getId()) {

            // Mode branch. The term spinner is rebuilt only when it already has a selection, for
            // example once the age branch has built it.
            mode = getMode();
            planModel.setMode(mode);
            if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
                oldMode = mode;
                planModel.setMode(getMode());
                initTermSpinner();

            }

        } else if (parent.getId() == spinnerTerm.getId()) {
            // Term branch: stores the term, rebuilds PPT choices, and resets bonus and FAB to the
            // defaults for this term.
            term = getTerm();
            planModel.setTerm(term);
            initPPTSpinner();

            setBonusValue();
            setFABValue();
            // enable Disable DAB according to mode
            if (!planModel.getMode().equalsIgnoreCase("Single")) {
                enableDisableDAB(true);
            } else {
                txtSumDAB.setText("0");
                enableDisableDAB(false);
            }
            // enable Disable CIR according to term validation
            if (validator.isCIRApplicable()) {
                enableDisableCIR(true);
            } else {
                txtSumCIR.setText("0");
                enableDisableCIR(false);
            }

            if (oldTerm != term) {
                oldTerm = term;

            }
        } else if (parent.getId() == spinnerPWB.getId()) {
            // YES is accepted only while the CIR sum is non-zero. With a CIR sum of 0, choosing
            // YES snaps the spinner back to its first entry, and the model's PWB flag becomes
            // false.
            boolean chkPWB = true;
            if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
                if (getCIRSum() == 0) {
                    spinnerPWB.setSelection(0);
                    chkPWB = false;
                }
            } else
                chkPWB = false;
            planModel.setChkPWBSelected(chkPWB);
        } else if (parent.getId() == spinnerAge.getId()) {
            // Age branch: stores the age, refreshes the rider fields through validateAge, then
            // rebuilds the term list.
            int age = getAge();
            planModel.setAge(age);
            validateAge();
            initTermSpinner();

        } else if (parent.getId() == spinnerBenefitOption.getId()) {
            // A benefit-option change clears the sum assured; see setSumOption.
            setSumOption();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus validates the field. Gaining focus records it in focusedView so goBack and
        // getPreview can force that validation.
        if (v.getId() == txtSumAssured.getId()) {
            if (!hasFocus) {
                validateSumAssured();
            } else if (hasFocus) {
                focusedView = txtSumAssured;
            }

        } else if (v.getId() == txtSumDAB.getId()) {
            if (!hasFocus) {
                validateDAB();
            } else if (hasFocus) {
                // On focus, an already validated DAB field is refilled with the model's DAB sum.
                if (planModel.isDABValidated()) {
                    setDABValue(String.valueOf(planModel.getSumDAB()));
                }
                focusedView = txtSumDAB;
            }
        } else if (v.getId() == txtSumTR.getId()) {
            if (!hasFocus) {
                validateTR();
            } else if (hasFocus) {
                if (planModel.isTRValidated()) {
                    // setTRValue writes "0", which leaves the TR flag alone because the watcher
                    // skips "0"; the CIR branch below behaves the same way.
                    setTRValue(String.valueOf(planModel.getSumTR()));
                }
                focusedView = txtSumTR;
            }
        } else if (v.getId() == txtSumCIR.getId()) {
            if (!hasFocus) {
                validateCIR();
            } else if (hasFocus) {
                if (planModel.isCIRValidated()) {
                    setCIRValue(String.valueOf(planModel.getSumCIR()));
                }
                focusedView = txtSumCIR;
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    private String getGender() {
        return spinnerGender.getSelectedItem().toString();
    }

    private String getSmokeStatus() {
        return spinnerSmokeStatus.getSelectedItem().toString();
    }

    private String getBenefitOptionValue() {
        return spinnerBenefitOption.getSelectedItem().toString();
    }

    private void setSumOption() {
        // "Level" maps to L and "Increasing" to I; any other text leaves the model's option
        // unchanged.
        if (getBenefitOptionValue().contains("Level")) {
            planModel.setBenefitOption("L");
        } else if (getBenefitOptionValue().contains("Increasing")) {
            planModel.setBenefitOption("I");
        }
        // Clearing the field fires the sum-assured watcher, which resets the flag, so a sum must
        // be entered again for the new option.
        txtSumAssured.setText("");
    }

    /**
     * Clears a field's validation flag whenever its text changes, so goBack and getPreview stop
     * until that field is validated again.
     */
    class MyTextWatcher implements TextWatcher {
        private View view;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Any edit invalidates the sum assured. Validation runs at once as soon as the value
            // reaches the minimum, otherwise on focus loss. For example, with a minimum of 100000,
            // typing 250000 first validates at the sixth digit.
            if (view.getId() == txtSumAssured.getId()) {
                planModel.setSAValidated(false);
                sumAssured = Long.MIN_VALUE;
                isSumInitlized = true;
                if (getSumAssured() >= defVal.getSumAssuredMin())
                    validateSumAssured();

            } else if (view.getId() == txtSumDAB.getId()) {
                // A text of "0", or Single mode, keeps the DAB flag. That lets the code zero the
                // field without invalidating it.
                if (!txtSumDAB.getText().toString().equals("0"))
                    if (!getMode().equalsIgnoreCase("Single"))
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
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // do nothing

        }

    }

    /**
     * Returns 0 for empty, non-numeric or overflowing text, and both goBack and getPreview reject
     * 0.
     */
    private long getSumAssured() {
        long sum = 0;
        try {
            sum = Long.parseLong(txtSumAssured.getText().toString());
        } catch (Exception ex) {
            // do nothing
        }
        return sum;
    }

    /**
     * Stays null until the first preview creates the list.
     */
    public ArrayList<BIMData> getPremiumData() {
        return premiumData;
    }


    /**
     * Builds one 18-column row per record marked as preview-selected: a 1-based serial number,
     * then date, age, plan, term/ppt (for example "20/15"), mode, sums, premiums, joint-life age,
     * PWB flag, CIR, yield option and service tax element 1. Any exception returns the rows built
     * so far.
     */
    private ArrayList<String[]> getTotalPlanDetails() {

        ArrayList<String[]> values = new ArrayList<String[]>();
        try {

            for (int i = 0; i < premiumData.size(); i++) {
                if (premiumData.get(i).isPreviewSelected()) {
                    values.add(new String[]{
                            String.valueOf(i + 1), //SNO
                            String.valueOf(premiumData.get(i).getStrDate()), // Date
                            String.valueOf(premiumData.get(i).getAge()), // Age
                            String.valueOf(premiumData.get(i).getPlan()), // PLAN
                            String.valueOf(premiumData.get(i).getTerm()) + "/"
                                    + String.valueOf(premiumData.get(i).getPpt()),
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
        } catch (Exception e) {
            // do nothing
        }

        return values;
    }

    // get date of birth
    private String getDateOfBirth() {
        return txtDate.getText().toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on today's date; any other id gets no dialog.
        switch (id) {
            case DATE_DIALOG_ID:

                // set date picker as current date
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, datePickerListener, year, month, day);

        }
        return null;
    }

    private void getProperAge() {
        String dob = getDateOfBirth();
        // The age returned as a string is parsed for the range check and also used to look up the
        // spinner position.
        String age = dateCalc.getCurrentAge(plan, dob);
        // An out-of-range age shows a toast, but the spinner update below still runs. For an age
        // missing from the list, getPosition gives -1.
        if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {

            Toast.makeText(getApplicationContext(), "Please select age between " + String.valueOf(minAge) + " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
        }
        spinnerPos = adapterAge.getPosition(age);
        spinnerAge.setSelection(spinnerPos);
    }


    /**
     * Runs from doInBackground. It returns null on success, or the message to show.
     */
    private static String calculatePreviewData(Sp_855 obj, Intent intent) {

        if (!obj.getPremiumData().isEmpty()) {

            Bundle bundle = new Bundle();


            // The calculation model is keyed on the first record's name and age.
            IdeaMixModel model = new IdeaMixModel(obj.getPremiumData().get(0).getName(), obj.getPremiumData().get(0).getAge());
            String packageName = obj.getPackageName();
            String dbLocation = "/data/data/" + packageName + "/databases/";
            calculator = new IdeaMixCalculator(obj.getApplicationContext(), dbLocation, obj.getPremiumData(), model);
            // A status above 0 counts as success, and the model is then attached to the intent
            // under "model" inside "bun".
            int status = calculator.calculateSpecificPlan();
            if (status > 0) {
                bundle.putSerializable("model", model);
                intent.putExtra("bun", bundle);
                return null;
            } else {
                return "Please Correct your Values.";
            }

        } else {

            return "Please Fill Full Details for Plan Presentation!";
        }
    }

    /**
     * Starts a fresh list and reset, and fills the list only for non-Single modes.
     */
    private void getModeWisePremium() {
        modePremium = new ArrayList<String>();
        premiumCalculator.resetPremiumCalc();
        if (!planModel.getMode().equalsIgnoreCase("Single"))
            getpremium();
        else
            modePremium = new ArrayList<String>();
    }


    /**
     * Computes Yearly and then Half Yearly totals, adding service tax at rate element 0 to each.
     * The calculator is reset after each mode so the next one is recomputed. This leaves the
     * model's mode at "Half Yearly".
     */
    public void getpremium() {

        yearly_pre = getPremiumByMode("Yearly");
        modePremium.add(Utilities.getPremiumWithST(yearly_pre, defVal.getServiceTax()[0]));
        premiumCalculator.resetPremiumCalc();

        halfyearly_pre = getPremiumByMode("Half Yearly");
        modePremium.add(Utilities.getPremiumWithST(halfyearly_pre, defVal.getServiceTax()[0]));
        premiumCalculator.resetPremiumCalc();

        modePremium.add("N/A");
        modePremium.add("N/A");
        modePremium.add("N/A");
        modePremium.add("N/A");
    }

    // calculate premium by mode
    private int getPremiumByMode(String mode) {
        // The mode is set on the model first, and years and modeFactor are updated only when the
        // mode differs from the last one applied.
        planModel.setMode(mode);
        if (oldMode != mode) {
            setModeYears(mode);
            oldMode = mode;
        }
        return premiumCalculator.getTotalPremium();
    }

    /**
     * Same mapping as the no-argument version, but for a given mode name instead of the spinner's.
     */
    private void setModeYears(String mode) {
        if (mode.equalsIgnoreCase("Yearly")) {
            years = 1;
            modeFactor = 1;
        } else if (mode.equalsIgnoreCase("Half Yearly")) {
            years = 0.5;
            modeFactor = 2;
        } else if (mode.equalsIgnoreCase("Quarterly")) {
            years = 0.25;
            modeFactor = 4;
        } else if (mode.equalsIgnoreCase("Monthly")) {
            years = (double) 1 / 12;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("Monthly ECS")) {
            years = (double) 1 / 12;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("SSS")) {
            years = (double) 1 / 12;
            modeFactor = 12;
        }
        planModel.setModeYears(years);
    }

    /**
     * Call order: attach, then execute. onPreExecute shows the progress dialog on the UI thread,
     * doInBackground builds the IdeaMixActivity intent and runs the calculation, and onPostExecute
     * dismisses the dialog and shows either the alert or the next screen.
     */
    public static class WSTask extends AsyncTask<Void, Integer, Void> {
        private boolean isFinished;
        private Sp_855 obj = null;
        private String exceptionmsg = null;
        private Intent i = null;

        public void attach(Sp_855 activity) {
            obj = activity;
        }

        public void detach() {
            obj = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myPd_ring = ProgressDialog.show(
                    obj,
                    "Please wait",
                    "Calculation in Process....", true);
            // The dialog can be cancelled by the user, which does not stop the background work.
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The extras are added even when calculatePreviewData returns a message, but in that
            // case onPostExecute shows the alert instead of starting the activity.
            i = new Intent(obj, IdeaMixActivity.class);
            exceptionmsg = calculatePreviewData(obj, i);
            Bundle b = new Bundle();
            b.putStringArrayList("planlist", myPlanArray);
            b.putStringArrayList("planNolist", myPlanNoArray);
            b.putStringArrayList("modePrem", modePremium);
            b.putString("medical", medical_reqired);
            b.putString("agntCpy", "true");

            i.putExtra("plansDetails", obj.getTotalPlanDetails());
            // Sends the single preview record under "planInfo"; getPremiumData must hold at least
            // one entry here.
            i.putExtra("planInfo", (Serializable) obj.getPremiumData().get(0));
            i.putExtra("bundle", b);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isFinished = true;
            myPd_ring.dismiss();
            // A null message means the calculation succeeded.
            if (exceptionmsg != null) {
                CustomAlert.getAlert(exceptionmsg, obj);
            } else {
                obj.startActivity(i);
            }
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setFinished() {
            isFinished = true;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }

}
