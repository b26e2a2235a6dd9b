/*
 * Runs the Android input form for plan 916: it gathers age, term, premium mode, a sum assured
 * (typed directly or derived from an entered premium or maturity amount) and rider sums, and
 * checks them through PlanValidator, which records its results as flags in one PlanModel also
 * shared by the default values and the premium calculator. Text watchers clear those flags when a
 * sum changes, losing focus on a field runs its validation, and spinner selections push age, term
 * and mode into the model. The back button copies the validated values into a BIMData and returns
 * it to the caller. The preview button puts that BIMData into premiumData and runs WSTask, which
 * calculates the preview off the main thread and then either shows an alert or opens
 * IdeaMixActivity. Static fields carry the plan lists, the medical text, the progress dialog and
 * the calculator between the activity and the static task.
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
 * The activity is its own listener for every widget, so each callback tells its sources apart by
 * comparing the view ids.
 */
public class Si_916 extends Activity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

    private EditText txtDate, txtName, loyality,
            txtSumCIR, txtSumDAB, txtSumTR, txtSumAssured, txtBonus, txtFab;
    private EditText etTax;
    private Spinner spinnerAge, spinnerAgeExtra, spinnerTerm,
            spinnerPPT, spinnerMode, spinnerPreCount,
            spinnerPWB, spinnerAPYear, spinnerStlmnt, spinnerSumOption;
    /**
     * sumAssured holds the computed sum, not the raw field text. Long.MIN_VALUE marks it as stale
     * after an edit, setSumOption resets it to 0, and the checks in goBack and getPreview read
     * this value through getSumAssured.
     */
    private long oldSumAssured = -1, sumAssured = Long.MIN_VALUE;
    /**
     * term mirrors the last selected term and oldTerm the previous one; -1 means no term has been
     * seen yet.
     */
    private int oldTerm = -1, term = 0;
    private Button btnPreview, btnBack;
    private Bundle bundle;
    /**
     * minAge and maxAge come from the plan defaults and bound both the age spinner and the
     * date-of-birth checks; spinnerPos keeps the last age position chosen from a picked date.
     */
    private int maxAge, minAge, spinnerPos;
    private PlanModel planModel;
    private PlanValidator validator;
    private PremiumCalculator premiumCalculator;
    private ImageButton dateBtn;
    private ArrayAdapter<String> adapterAge;
    /**
     * Each holds the last rider sum that passed validation, with -1 meaning none has passed yet.
     */
    private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
    private int plan;
    private TextView plan_tv, sumHead_tv;
    private CheckBox chkContinuation;
    private ImageView img_info;
    /**
     * Set only when a sum or rider field gains focus, so the buttons can clear focus and make that
     * field's validation run first.
     */
    private View focusedView;
    /**
     * mode is the latest mode spinner value, and oldMode is the last one for which the
     * per-installment factors were applied.
     */
    private String mode, oldMode = "";
    protected boolean isSumInitlized;
    private MedicalReq medical_req;
    private DateCalc dateCalc;
    /**
     * These fields are static because the static WSTask and calculatePreviewData read or write
     * them without a Si_916 reference of their own.
     */
    private static IdeaMixCalculator calculator;
    private static ArrayList<String> myPlanArray, myPlanNoArray;
    private ArrayList<BIMData> premiumData;
    private static ProgressDialog myPd_ring;
    private DefaultValues defVal;
    private String[] arrAge;
    /**
     * years is the fraction of a year per installment and modeFactor the number of installments
     * per year; both start at the yearly values.
     */
    private double years = 1.0;
    private int modeFactor = 1;
    private LinearLayout linLayoutTax;
    private GetMaturity maturity;
    /**
     * Static so WSTask.doInBackground can put it into the preview bundle; getMedicalReq fills it
     * before the task starts.
     */
    private static String medical_reqired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyality_form);
        // Extras from the caller; enableDisabeAge reads PLAN_ADDED, AGE and NAME from it, and
        // enableDisableButton reads PLAN_SPECIFIC.
        bundle = getIntent().getBundleExtra("bundle");
        plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
        String str = "916 (NEW BIMA BACHAT) ";
        plan_tv.setText(str);
        plan = 916;
        // Both lists hold one entry for this plan and go to the preview screen as "planlist" and
        // "planNolist".
        myPlanArray = new ArrayList<String>();
        myPlanNoArray = new ArrayList<String>();
        myPlanArray.add(str);
        myPlanNoArray.add("916");
        // The app's private databases directory, which the model, the defaults and the maturity
        // lookup all receive.
        String DB_PATH = "/data/data/" + getPackageName() + "/databases/";
        // This single model is passed to the defaults, the validator and the calculator, so flags
        // the validator sets are the ones this activity reads back.
        planModel = new PlanModel(" RATES_SINGLE", "CRITICAL", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS",
                "PLANS", "REBATE", DB_PATH, plan);
        defVal = new ValuesPlan_14(getApplicationContext(), DB_PATH, planModel);
        validator = new PlanValidator(getApplicationContext(), planModel, defVal);
        premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal, planModel, validator);
        dateCalc = new DateCalc();
        medical_req = new MedicalReq();

        maturity = new GetMaturity(getApplicationContext(), DB_PATH);
        // The order matters: initFields needs arrAge for the age adapter, and addListeners needs
        // the fields to exist. The term spinner gets its adapter only when the age spinner's first
        // selection reaches onItemSelected and calls initTermSpinner.
        initArrays();
        initFields();
        addListeners();
        enableDisabeAge(bundle);
        enableDisableButton(bundle);
    }

    /**
     * Fills arrAge with every whole age from minAge to maxAge inclusive; for example, 18 to 50
     * gives 33 entries, "18" through "50".
     */
    private void initArrays() {
        minAge = defVal.getAgeMin();
        maxAge = defVal.getAgeMax();
        arrAge = new String[(maxAge - minAge) + 1];
        int k = 0;
        for (int i = minAge; i <= maxAge; i++) {
            arrAge[k++] = String.valueOf(i);
        }
    }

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
        spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);
        spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);
        spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);

        // The PWB spinner cannot be changed by the user; the code shown only resets it to its
        // first entry.
        spinnerPWB.setEnabled(false);

        sumHead_tv = (TextView) findViewById(R.id.sum_txtv);

        TextView tv_dab = (TextView) findViewById(R.id.dab_txtV);
        tv_dab.setText(getString(R.string.ad_db));

        // The age adapter is kept in a field so getProperAge can look up a computed age's position
        // in it.
        adapterAge = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
        adapterAge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, defVal.getPlanModes());
        adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        initPPTSpinner();

        spinnerAge.setAdapter(adapterAge);
        spinnerMode.setAdapter(adapterMode);

        // The model gets the first plan mode now, so it holds a mode before any mode selection
        // event arrives.
        planModel.setMode(defVal.getPlanModes()[0]);

        txtDate = (EditText) findViewById(R.id.dob_eTxt);
        dateBtn = (ImageButton) findViewById(R.id.datePic);
        txtName = (EditText) findViewById(R.id.name_etxt);
        txtSumAssured = (EditText) findViewById(R.id.sum_etxt);
        linLayoutTax = (LinearLayout) this.findViewById(R.id.tax_ll);
        etTax = (EditText) findViewById(R.id.tax_edit_text);
        // getTax parses this field; empty or non-numeric text counts as 0.
        etTax.setText(String.valueOf(30));
        loyality = (EditText) findViewById(R.id.Loyality_etxt);
        loyality.setTextColor(Color.BLACK);
        // getLoyality parses this field and falls back to 0 if the text is not a number.
        loyality.setText("35");
        txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
        txtSumDAB.setTextColor(Color.BLACK);
        // DAB starts at "0", which the DAB text watcher treats as leaving the DAB validation flag
        // alone.
        txtSumDAB.setText("0");
        txtSumCIR = (EditText) findViewById(R.id.cir_etxt);
        txtSumCIR.setTextColor(Color.BLACK);
        txtSumTR = (EditText) findViewById(R.id.tr_etxt);
        txtSumTR.setTextColor(Color.BLACK);


        txtBonus = (EditText) findViewById(R.id.bonus_etxt);
        // getBonus and getFAB parse these two fields for the maturity-based sum; setBonusValue and
        // setFABValue overwrite them from the defaults.
        txtBonus.setText("0");
        txtFab = (EditText) findViewById(R.id.fab_etxt);
        txtFab.setText("0");

        // Tapping a checkbox that cannot take focus leaves focus, and any pending field
        // validation, on the current field.
        chkContinuation.setFocusable(false);
        chkContinuation.setFocusableInTouchMode(false);

        btnPreview = (Button) findViewById(R.id.preview_btn);
        btnBack = (Button) findViewById(R.id.button1);
    }

    /**
     * Text watchers go only on the sum and rider fields. txtDate also gets a focus listener, but
     * onFocusChange has no branch for it.
     */
    private void addListeners() {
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
        btnBack.setOnTouchListener(this);
        btnPreview.setOnTouchListener(this);
        chkContinuation.setOnClickListener(this);
    }

    private void goBack() {

        // focusedView is set only when a sum or rider field gains focus, so it may still be null
        // here. Clearing focus fires onFocusChange, which runs that field's pending validation
        // before the checks below.
        if (this.focusedView != null) {
            this.focusedView.clearFocus();
        }
        // The PPT and extra age are copied into the model before the validity checks, because
        // neither has a selection listener of its own.
        planModel.setPpt(getPpt());
        planModel.setAgeExtra(getExtraAge());
        Intent intent = new Intent();
        Bundle b = new Bundle();
        BIMData bimData = new BIMData();

        // The sum must be validated and nonzero, and the age must be validated and nonzero, before
        // any result is returned; otherwise a toast is shown and the screen stays open.
        if (planModel.isSAValidated() && planModel.isAgeValidated()
                && getAge() != 0 && getSumAssured() != 0) {

            planModel.setSumDAB(getDABSum());
            planModel.setSumCIR(getCIRSum());
            planModel.setSumTR(getTRSum());
            planModel.setTakenDABRider(getString(R.string.ad_db));

            // When the CIR sum is below the plan's CIR minimum, the premium calculator is reset
            // before its premiums are copied.
            if (getCIRSum() < defVal.getCIRMin()) {
                premiumCalculator.resetPremiumCalculator();
            }
            initBundle(bimData);

            b.putSerializable("bim", bimData);
            intent.putExtra("bundle", b);
            // The BIMData goes back under "bim" inside a "bundle" extra, with RESULT_CANCELED as
            // the result code.
            setResult(RESULT_CANCELED, intent);
            finish();
        } else
            Toast.makeText(getApplicationContext(),
                    "Some values are Invalid.Enter right values.",
                    Toast.LENGTH_SHORT).show();
    }

    private void getPreview() {
        // Same as in goBack. Clearing focus runs the focused field's validation first, and
        // focusedView is null until a focus change has set it.
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        planModel.setPpt(getPpt());
        planModel.setAgeExtra(getExtraAge());
        // Computes the medical text into the static field first, so WSTask can read it.
        getMedicalReq();
        Intent intent = new Intent();
        Bundle b = new Bundle();
        BIMData bimData = new BIMData();

        if (planModel.isSAValidated() && planModel.isAgeValidated()
                && getAge() != 0 && getSumAssured() != 0) {

            planModel.setSumDAB(getDABSum());
            planModel.setSumCIR(getCIRSum());
            planModel.setSumTR(getTRSum());
            planModel.setTakenDABRider(getString(R.string.ad_db));
            initBundle(bimData);
            // The tax limit is set on the BIMData class, not on this instance, so it holds for
            // every BIMData.
            BIMData.setTaxLimit(45000);
            // A new one-item list replaces earlier data; WSTask reads it through getPremiumData
            // and getTotalPlanDetails.
            premiumData = new ArrayList<BIMData>();
            premiumData.add(bimData);
            WSTask currentTask = new WSTask();
            // The activity is attached before execute because onPreExecute already needs it to
            // show the progress dialog.
            currentTask.attach(this);
            currentTask.execute();
        } else
            Toast.makeText(getApplicationContext(),
                    "Some values are Invalid.Enter right values.",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the form values, the calculator's premiums and the plan's rider age limits into
     * bimData; the calculator's results are read as they stand, with no recalculation here.
     */
    private void initBundle(BIMData bimData) {
        // The model's CIR sum is zeroed first, and no CIR sum is copied into bimData here.
        planModel.setSumCIR(0);
        bimData.setLoyality(getLoyality());
        bimData.setName(getName());
        bimData.setStrDate(getDate());
        bimData.setAge(getAge());
        bimData.setPlan(getPlan());
        bimData.setTerm(getTerm());
        bimData.setPpt(getPpt());
        bimData.setMode(getMode());
        bimData.setSumAssured((int) getSumAssured());
        bimData.setBasicPremium(premiumCalculator.getBasicPremium());
        // The rider premium is the rider premium plus the RWB premium, rounded to the nearest
        // whole number; for example, 1200.4 + 300.3 = 1500.7 gives 1501.
        bimData.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()
                + premiumCalculator.getPremiumRWB()));
        bimData.setTotalPremium(premiumCalculator.getTotalPremium());
        bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
        bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
        bimData.setAdvPreYr(planModel.getAdvPreYear());
        bimData.setAdvPreCount(planModel.getAdvPreCount());
        bimData.setBonus(0);
        bimData.setFab(defVal.getFab());
        bimData.setStlmntYr(getStlmntYr());
        bimData.setSumDAB((int) planModel.getSumDAB());
        bimData.setSumTR((int) planModel.getSumTR());
        bimData.setYieldOption(getYieldOption());
        bimData.setServiceTax(defVal.getServiceTax());
        // setTax is static, so the parsed tax value applies to every BIMData.
        BIMData.setTax(getTax());
        bimData.setModeFactor(modeFactor);

        bimData.setDabAgeMax(defVal.getDABAgeMax());
        bimData.setDabAgeMin(defVal.getDABAgeMin());
        bimData.setCirAgeMax(defVal.getCIRAgeMax());
        bimData.setCirAgeMin(defVal.getCIRAgeMin());
        bimData.setTrAgeMax(defVal.getTRAgeMax());
        bimData.setTrAgeMin(defVal.getTRAgeMin());
        // Each rider premium is rounded through CustomMath.round with zero places and then cast to
        // int.
        bimData.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
        bimData.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
        bimData.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
    }

    private String getYieldOption() {
        // The yield spinner is not kept in a field, so it is looked up again on each call.
        Spinner spinnerYield = (Spinner) findViewById(R.id.yield_spinner);
        return spinnerYield.getSelectedItem().toString();
    }

    private void getMedicalReq() {
        // The sum assured and the age are each passed twice, as strings.
        medical_reqired = medical_req.MedicalRequirements(
                String.valueOf(getSumAssured()), String.valueOf(getSumAssured()), String.valueOf(getAge()),
                String.valueOf(getAge()));

        // Results of zero or one character, including an empty string, become "N/A".
        if (medical_reqired.length() <= 1) {
            medical_reqired = "N/A";
        }
    }

    /**
     * This plan offers one PPT, "1". The same array goes to the defaults and to the spinner, so
     * both agree.
     */
    private void initPPTSpinner() {
        String ppt[] = new String[1];
        ppt[0] = "1";
        defVal.setPpt(ppt);
        ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ppt);
        adapterPPT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPPT.setAdapter(adapterPPT);
    }

    /**
     * Runs right after the age is stored in planModel, so whatever setTerms derives from the model
     * sees the new age. Replacing the adapter makes the term spinner select again, which reaches
     * onItemSelected.
     */
    private void initTermSpinner() {
        defVal.setTerms();
        String[] arrTerm = defVal.getTerms();
        ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrTerm);
        adapterTerm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTerm.setAdapter(adapterTerm);
    }

    /**
     * Maps a mode name, ignoring case, to the fraction of a year per installment and the
     * installments per year; for example, Quarterly gives 0.25 and 4. An unknown name, such as
     * "All", keeps the earlier values but still writes years into the model.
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
            years = 0.08333333333333333;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("Monthly ECS")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        }else if (mode.equalsIgnoreCase("SSS")) {
            years = 0.08333333333333333;
            modeFactor = 12;
        }
        planModel.setModeYears(years);
    }

    /**
     * When a plan was added earlier, the saved age and name are restored and both fields are
     * locked. Any exception during the restore is printed and ignored, and the fields are locked
     * either way.
     */
    private void enableDisabeAge(Bundle bundle) {
        boolean planAdded = bundle.getBoolean("PLAN_ADDED");
        if (planAdded) {
            try {
                int age = bundle.getInt("AGE");
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) spinnerAge
                        .getAdapter();
                int position = spinnerArrayAdapter.getPosition(String.valueOf(age));
                spinnerAge.setSelection(position);
                txtName.setText(bundle.getString("NAME"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        spinnerAge.setEnabled(!planAdded);
        txtName.setEnabled(!planAdded);
        txtName.setFocusable(!planAdded);
        txtName.setFocusableInTouchMode(!planAdded);
    }

    private void enableDisableButton(Bundle bundle) {
        // This reads the field this.bundle rather than the parameter, though onCreate passes the
        // same object.
        boolean isPreview = this.bundle.getBoolean("PLAN_SPECIFIC");
        // Only a plan-specific launch swaps the back button for preview and shows the tax input;
        // otherwise the layout defaults stay.
        if (isPreview) {
            btnBack.setVisibility(View.GONE);
            btnPreview.setVisibility(View.VISIBLE);
            linLayoutTax.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and the two helpers below switch enabled and both focusable flags together, so a
     * disabled rider field cannot take focus and run its validation.
     */
    private void enableDisableCIR(boolean value) {
        txtSumCIR.setEnabled(value);
        txtSumCIR.setFocusable(value);
        txtSumCIR.setFocusableInTouchMode(value);
    }

    private void enableDisableTR(boolean value) {
        txtSumTR.setEnabled(value);
        txtSumTR.setFocusable(value);
        txtSumTR.setFocusableInTouchMode(value);
    }

    private void enableDisableDAB(boolean value) {
        txtSumDAB.setEnabled(value);
        txtSumDAB.setFocusable(value);
        txtSumDAB.setFocusableInTouchMode(value);
    }

    /**
     * Builds today's date, not the birth date, as day/month/year with no zero padding.
     * Calendar.MONTH is zero-based, so 1 is added; day 5 of the third month gives "5/3/" followed
     * by the year.
     */
    public String getDate() {
        Calendar gc = GregorianCalendar.getInstance();
        String strDay = gc.get(Calendar.DAY_OF_MONTH) + "";
        String strMonth = (gc.get(Calendar.MONTH) + 1) + "";
        String strYear = gc.get(Calendar.YEAR) + "";
        String strDate = strDay + "/" + strMonth + "/" + strYear;
        return strDate;
    }

    /**
     * One watcher per sum field, remembering which view it serves; only afterTextChanged does any
     * work.
     */
    class MyTextWatcher implements TextWatcher {

        private View view;

        public MyTextWatcher(View v) {
            view = v;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the sum field marks the sum as unvalidated and stale. The full
            // recomputation happens in CalculateSumAssured, on focus loss or a button press.
            if (view.getId() == txtSumAssured.getId()) {
                planModel.setSAValidated(false);
                sumAssured = Long.MIN_VALUE;
                isSumInitlized = true;
                if (getSumAssured() >= defVal.getSumAssuredMin()) {

                    validateSumAssured();
                }
            } else if (view.getId() == txtSumDAB.getId()) {
                // The text "0" leaves the rider flag alone. Any other text, including empty,
                // clears it until validateDAB runs on focus loss; the TR and CIR branches below
                // work the same way.
                if (!txtSumDAB.getText().toString().equals("0")) {
                    planModel.setDABValidated(false);
                }
            } else if (view.getId() == txtSumTR.getId()) {
                if (!txtSumTR.getText().toString().equals("0")) {
                    planModel.setTRValidated(false);
                }
            } else if (view.getId() == txtSumCIR.getId()) {

                if (!txtSumCIR.getText().toString().equals("0")) {
                    planModel.setCIRValidated(false);

                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    /**
     * Needs a selected term, so before the term spinner is filled this does nothing and the SA
     * flag stays as it was.
     */
    private void validateSumAssured() {
        long sumAssured = getSumAssured();
        if (spinnerTerm.getSelectedItem() != null) {
            validator.validateSumAssured(sumAssured);
            if (!planModel.isSAValidated()) {
                // The focus request is posted so it runs after the current focus change finishes,
                // pulling the user back to the bad value.
                txtSumAssured.post(new Runnable() {
                    @Override
                    public void run() {
                        txtSumAssured.requestFocus();
                    }
                });
            } else {
                // Sums below the TR minimum first disable the TR field; the model's TR flag is
                // applied to it just after.
                if (getSumAssured() < defVal.getTRMin()) {
                    enableDisableTR(false);
                }
                enableDisableDAB(planModel.isEnableDAB());
                // Writing the DAB text fires the DAB watcher, which clears the DAB flag for
                // nonzero text, so the flags are set true only after this.
                setDABValue(String.valueOf(planModel.getSumDAB()));
                enableDisableTR(planModel.isEnableTR());
                enableDisableCIR(planModel.isEnableCIR());
                planModel.setFABColumn(sumAssured);
                planModel.setDABValidated(true);
                planModel.setTRValidated(true);
                planModel.setCIRValidated(true);
                setFABValue();
                // Records the sum that last passed validation.
                oldSumAssured = sumAssured;
            }
        }
    }

    /**
     * Both setters reset the cached default and then show its fresh value, which
     * CalculateSumAssured reads back through getBonus and getFAB.
     */
    private void setBonusValue() {
        defVal.resetBonus();
        int bonus = defVal.getBonus();
        txtBonus.setText(String.valueOf(bonus));
    }

    private void setFABValue() {
        defVal.resetFab();
        int fab = defVal.getFab();
        txtFab.setText(String.valueOf(fab));
    }

    /**
     * Each rider flag is read before its field is toggled and then written back, so the field
     * toggles leave the validator's flag as it was.
     */
    private void validateAge() {
        validator.validateAge(getAge());

        enableDisableDAB(planModel.isEnableDAB());
        boolean validated = planModel.isDABValidated();
        planModel.setDABValidated(validated);

        boolean triValidated = planModel.isTRValidated();
        enableDisableTR(planModel.isEnableTR());
        planModel.setTRValidated(triValidated);

        boolean cirValidated = planModel.isCIRValidated();
        enableDisableCIR(planModel.isEnableCIR());
        planModel.setCIRValidated(cirValidated);
    }

    private void validateCIR() {
        long cirSum = getCIRSum();
        validator.validateCIR(cirSum);
        if (!planModel.isCIRValidated()) {
            txtSumCIR.post(new Runnable() {
                @Override
                public void run() {
                    txtSumCIR.requestFocus();
                }
            });
        } else {
            // Records the last CIR sum that passed validation.
            if (oldSumCIR != cirSum && planModel.isCIRValidated()) {
                oldSumCIR = cirSum;
            }
        }
        // A zero CIR sum forces the PWB spinner back to its first entry; onItemSelected also
        // refuses YES while CIR is zero.
        if (cirSum == 0) {
            spinnerPWB.setSelection(0);
        }
    }

    private void validateDAB() {
        long dabSum = getDABSum();
        validator.validateDAB(dabSum);
        if (!planModel.isDABValidated()) {
            txtSumDAB.post(new Runnable() {
                @Override
                public void run() {
                    txtSumDAB.requestFocus();
                }
            });
        } else {
            // Records the last DAB sum that passed validation.
            if (oldSumDab != dabSum && planModel.isDABValidated()) {
                oldSumDab = dabSum;
            }
        }
    }

    private void validateTR() {
        long trSum = getTRSum();
        validator.validateTR(trSum);
        if (!planModel.isTRValidated()) {
            txtSumTR.post(new Runnable() {
                @Override
                public void run() {
                    txtSumTR.requestFocus();
                }
            });
        } else {
            // Records the last TR sum that passed validation.
            if (oldSumTR != trSum && planModel.isTRValidated()) {
                oldSumTR = trSum;
            }
        }
    }

    public int getPlan() {
        return plan;
    }

    public String getMode() {
        return spinnerMode.getSelectedItem().toString();
    }

    public int getTax() {
        // Empty or non-numeric text gives 0.
        try {
            return Integer.parseInt(etTax.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getAge() {
        // Ages come from the spinner's string items, which initArrays built as plain integers.
        return Integer.parseInt(spinnerAge.getSelectedItem().toString());
    }

    public String getExtraAge() {
        return spinnerAgeExtra.getSelectedItem().toString();
    }

    private String getName() {
        // The name field is looked up by id again rather than through txtName, which points to the
        // same view.
        EditText text = (EditText) findViewById(R.id.name_etxt);
        if (text.getText() != null)
            return text.getText().toString();
        else
            return "";
    }

    private int getLoyality() {
        EditText txt = (EditText) findViewById(R.id.Loyality_etxt);
        int loyality = 0;
        try {
            loyality = Integer.parseInt(txt.getText().toString());
        } catch (Exception e) {
        }
        return loyality;
    }

    /**
     * This and the next two return 0 for empty, non-numeric or out-of-range text, since any parse
     * exception is swallowed.
     */
    private long getDABSum() {
        long sum = 0;
        try {
            sum = Long.parseLong(txtSumDAB.getText().toString());
        } catch (Exception e) {
        }
        return sum;
    }

    private long getTRSum() {
        long sum = 0;
        try {
            sum = Long.parseLong(txtSumTR.getText().toString());
        } catch (Exception e) {
        }
        return sum;
    }

    private long getCIRSum() {
        long sum = 0;
        try {
            sum = Long.parseLong(txtSumCIR.getText().toString());
        } catch (Exception e) {
        }
        return sum;
    }

    private int getPpt() {
        return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
    }

    private int getTerm() {
        return Integer.parseInt(spinnerTerm.getSelectedItem().toString());
    }

    private int getBonus() {
        int bonus = 0;
        try {
            bonus = Integer.parseInt(txtBonus.getText().toString());
        } catch (Exception e) {

        }
        return bonus;
    }

    private int getFAB() {
        int fab = 0;
        try {
            fab = Integer.parseInt(txtFab.getText().toString());
        } catch (Exception e) {

        }
        return fab;
    }

    /**
     * Settlement years come straight from the spinner's items, which are parsed as integers.
     */
    private int getStlmntYr() {
        return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
    }

    private void setDABValue(String sum) {
        txtSumDAB.setText(sum);
    }

    private void setTRValue(String sum) {
        txtSumTR.setText(sum);
    }

    /**
     * Writes "0" whatever sum is passed in.
     */
    private void setCIRValue(String sum) {
        txtSumCIR.setText("0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plan_details, menu);
        return true;
    }

    /**
     * Plan details opens PlanDetailActivity with "916" under "plan", and home acts as back; both
     * then fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.plan_details) {
            Intent intent = new Intent(getBaseContext(), PlanDetailActivity.class);
            Bundle b = new Bundle();
            b.putString("plan", String.valueOf(plan));
            intent.putExtras(b);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // The birth date is checked against minAge and maxAge first. If the sum is not yet
        // validated, it is computed from the current sum option before goBack runs its own checks.
        if (v.getId() == btnBack.getId()) {
            if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
                if (planModel.isSAValidated()) {
                    goBack();
                } else {
                    CalculateSumAssured();
                    goBack();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "Please select age between " + String.valueOf(minAge) + " to "
                                + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == chkContinuation.getId()) {
            // The checkbox state is mirrored straight into the model's advance premium
            // continuation flag.
            if (chkContinuation.isChecked()) {
                planModel.setAdvPreContinuation(true);
            } else {
                planModel.setAdvPreContinuation(false);
            }
        } else if (v.getId() == img_info.getId()) {
            Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
            Bundle b = new Bundle();
            b.putString("plan", String.valueOf(plan));
            intent.putExtras(b);
            startActivity(intent);

        } else if (v.getId() == btnPreview.getId()) {
            // Same gate as the back button, leading to the preview instead.
            if (Utilities.isDateValidate(plan, getDateOfBirth(), minAge, maxAge)) {
                if (planModel.isSAValidated()) {
                    getPreview();
                } else {
                    CalculateSumAssured();
                    getPreview();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "Please select age between " + String.valueOf(minAge) + " to "
                                + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == dateBtn.getId()) {
            // Opens the managed dialog that onCreateDialog builds for this id.
            showDialog(DATE_DIALOG_ID);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The text turns red while pressed and black on release. Returning false lets the click
        // still reach onClick.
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

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The model's mode is updated on every selection. The per-installment factors are applied
        // only once a term has been selected.
        if (parent.getId() == spinnerMode.getId()) {
            mode = getMode();
            planModel.setMode(mode);
            if (oldMode != mode) {
                if (spinnerTerm.getSelectedItem() != null) {
                    setModeYears(getMode());
                    oldMode = mode;

                }
            }
        } else if (parent.getId() == spinnerTerm.getId()) {
            // A new term refreshes bonus and FAB and rechecks whether TR and CIR apply. A rider
            // that does not apply is set to "0" and disabled.
            term = getTerm();
            planModel.setTerm(term);
            setBonusValue();
            setFABValue();

            boolean isTRApplicable = validator.isTRApplicable();
            if (isTRApplicable) {
                enableDisableTR(true);
                txtSumAssured.clearFocus();
            } else {
                txtSumTR.setText("0");
                enableDisableTR(false);
            }
            boolean isCIRApplicable = validator.isCIRApplicable();
            if (isCIRApplicable) {
                enableDisableCIR(true);
            } else {
                txtSumCIR.setText("0");
                enableDisableCIR(false);
            }

            if (oldTerm != term) {
                oldTerm = term;
            }

        } else if (parent.getId() == spinnerPWB.getId()) {
            // YES counts only when a CIR sum exists; with CIR at 0, the spinner snaps back to its
            // first entry and the model flag is false.
            boolean show = true;
            if (spinnerPWB.getSelectedItem().toString().equalsIgnoreCase("YES")) {
                long cirSum = getCIRSum();
                if (cirSum == 0) {
                    spinnerPWB.setSelection(0);
                    show = false;
                }
            } else {
                show = false;
            }
            planModel.setChkPWBSelected(show);
        } else if (parent.getId() == spinnerAge.getId()) {
            // The age goes into the model before validation and before the term list is rebuilt,
            // since both depend on it.
            planModel.setAge(getAge());
            validateAge();
            initTermSpinner();
        } else if (parent.getId() == spinnerSumOption.getId()) {
            setSumOption();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the sum field recomputes the sum, but only after age validation. Entering it
        // records it as the focused view.
        if (v.getId() == txtSumAssured.getId()) {
            if (!hasFocus && planModel.isAgeValidated()) {
                CalculateSumAssured();
            } else if (hasFocus) {
                focusedView = txtSumAssured;
            }
        } else if (v.getId() == txtSumDAB.getId()) {
            // Leaving a rider field validates it. Entering it refills the text from the model's
            // sum if that sum is already validated.
            if (!hasFocus) {
                validateDAB();
            } else {
                if (planModel.isDABValidated()) {
                    setDABValue(String.valueOf(planModel.getSumDAB()));
                }
                focusedView = txtSumDAB;
            }
        } else if (v.getId() == txtSumTR.getId()) {
            if (!hasFocus) {
                validateTR();
            } else {
                if (planModel.isTRValidated()) {
                    setTRValue(String.valueOf(planModel.getSumTR()));
                }
                focusedView = txtSumTR;
            }
        } else if (v.getId() == txtSumCIR.getId()) {
            if (!hasFocus) {
                validateCIR();

            } else {
                if (planModel.isCIRValidated()) {
                    setCIRValue(String.valueOf(planModel.getSumCIR()));

                }
                focusedView = txtSumCIR;
            }
        }
    }


    private String getSumOptionValue() {
        return spinnerSumOption.getSelectedItem().toString();
    }

    /**
     * The heading is chosen by substring match on the option text. Clearing the field fires the
     * sum watcher, and the sum is then reset to 0.
     */
    private void setSumOption() {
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

    private long getSumAssured() {
        return sumAssured;
    }

    private void setSumAssured(long sumAssured) {
        this.sumAssured = sumAssured;
    }

    /**
     * Returns the raw typed number, 0 if unparsable, whereas getSumAssured returns the computed
     * sum.
     */
    private long getEnteredSum() {
        long sumAssured = 0;
        try {
            sumAssured = Long.parseLong(txtSumAssured.getText()
                    .toString());
        } catch (Exception e) {
        }
        return sumAssured;
    }

    /**
     * Turns the typed amount into a sum assured according to the selected option. An option that
     * matches none of the three leaves the sum unchanged, though FAB is still refreshed at the
     * end.
     */
    private void CalculateSumAssured() {
        if (getSumOptionValue().contains("Sum")) {
            setSumAssured(getEnteredSum());
            validateSumAssured();
        } else if (getSumOptionValue().contains("Premium")) {

            // "All" has no installment factor, so the yearly values are used.
            if (getMode().equalsIgnoreCase("All")) {
                setModeYears("Yearly");
                planModel.setMode("Yearly");
            } else {
                setModeYears(getMode());
                planModel.setMode(getMode());
            }
            planModel.setPpt(getPpt());
            // The typed premium is annualized; for example, 2000 in Monthly mode becomes 2000 × 12
            // = 24000.
            planModel.setEntered_sum(getEnteredSum() * modeFactor);
            Long sumAssured = premiumCalculator.calculateReverseSum();
            // A reverse sum at or below the plan minimum is raised to exactly the minimum before
            // validation.
            if (sumAssured <= defVal.getSumAssuredMin()) {
                setSumAssured(defVal.getSumAssuredMin());
            } else {
                setSumAssured(sumAssured);
            }

            validateSumAssured();
        } else if (getSumOptionValue().contains("Maturity")) {
            long sumAssured = (long) 0;
            int plan = getPlan();
            int term = getTerm();

            // The sum comes from the typed maturity amount, the term and the bonus and FAB values
            // shown in the fields; a term must be selected for getTerm to parse.
            sumAssured = maturity.getSumFromMaturity(plan, getEnteredSum(), term, getBonus(), getFAB());
            if (sumAssured <= defVal.getSumAssuredMin()) {
                setSumAssured(defVal.getSumAssuredMin());
            } else {
                setSumAssured(sumAssured);
            }
            validateSumAssured();
        }
        // The FAB column follows whichever sum was set above, and the FAB field is refreshed to
        // match.
        planModel.setFABColumn(getSumAssured());
        setFABValue();
    }

    public ArrayList<BIMData> getPremiumData() {
        return premiumData;
    }

    /**
     * A static nested task, so it holds the activity only through attach; detach clears that
     * reference.
     */
    public static class WSTask extends AsyncTask<Void, Integer, Void> {
        private Si_916 activity = null;
        private boolean isFinished;
        private String exception = null;
        private Intent intent = null;

        public void attach(Si_916 activity) {
            this.activity = activity;
        }

        public void detach() {
            this.activity = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is stored in a static field so onPostExecute can dismiss it.
            myPd_ring = ProgressDialog.show(activity, "Please wait",
                    "Calculation in Process....", true);
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // calculate the preview and build the intent that shows it
            intent = new Intent(activity, IdeaMixActivity.class);
            exception = calculatePreviewData(activity, intent);
            Bundle bund = new Bundle();
            bund.putStringArrayList("planlist", myPlanArray);
            bund.putStringArrayList("planNolist", myPlanNoArray);
            bund.putString("medical", medical_reqired);
            bund.putString("agntCpy", "true");
            // The plan list, the medical text and the row details all travel with the intent, even
            // when calculatePreviewData returned an error message.
            intent.putExtra("plansDetails", activity.getTotalPlanDetails());
            intent.putExtra("bundle", bund);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.isFinished = true;
            myPd_ring.dismiss();


            // A non-null message means the calculation failed or there was no data, so an alert is
            // shown instead of opening the preview.
            if (exception != null) {
                CustomAlert.getAlert(exception, activity);
            } else {
                activity.startActivity(intent);
            }

        }

        public boolean isFinished() {
            return this.isFinished;
        }

        public void setFinished() {
            this.isFinished = true;
        }
    }
    /**
     * Returns null on success, after putting the model into the intent as "bun", or else a message
     * for the user. The model is named and aged from the first premium entry.
     */
    private static String calculatePreviewData(Si_916 activity, Intent intent) {
        String exception = null;
        if (!activity.getPremiumData().isEmpty()) {

            Bundle bundle = new Bundle();

            IdeaMixModel model = new IdeaMixModel(activity.getPremiumData().get(0)
                    .getName(), activity.getPremiumData().get(0).getAge());

            String DB_PATH = "/data/data/" + activity.getPackageName() + "/databases/";
            calculator = new IdeaMixCalculator(activity.getApplicationContext(), DB_PATH,
                    activity.getPremiumData(), model);
            // Only a positive result from calculateSpecificPlan counts as success.
            if (calculator.calculateSpecificPlan() > 0) {
                bundle.putSerializable("model", model);
                intent.putExtra("bun", bundle);
            } else {
                exception = "Please Correct your Values.";
            }
        } else {
            exception = "Please Fill Full Details for Plan Presentation!";
        }

        return exception;

    }

    /**
     * Builds one string row for each entry whose preview flag is set, numbered from 1, with term
     * and PPT joined as "term/ppt"; for example, 10 and 1 give "10/1". Any exception ends the loop
     * and returns the rows built so far.
     */
    private ArrayList<String[]> getTotalPlanDetails() {

        ArrayList<String[]> list = new ArrayList<String[]>();

        try {
            for (int i = 0; i < premiumData.size(); i++) {

                if (premiumData.get(i).isPreviewSelected()) {

                    list.add(new String[]{
                            String.valueOf(i + 1),
                            String.valueOf(premiumData.get(i).getStrDate()),
                            String.valueOf(premiumData.get(i).getAge()),
                            String.valueOf(premiumData.get(i).getPlan()),
                            String.valueOf((premiumData.get(i).getTerm() + "/" + premiumData.get(i).getPpt())),
                            String.valueOf(premiumData.get(i).getMode()),
                            String.valueOf((premiumData.get(i).getSumAssured())),
                            String.valueOf((premiumData.get(i).getBasicPremium())),
                            String.valueOf((premiumData.get(i).getRiderPremium())),
                            String.valueOf((premiumData.get(i).getTotalPremium())),
                            String.valueOf((premiumData.get(i).getSumDAB())),
                            String.valueOf((premiumData.get(i).getSumTR())),
                            String.valueOf(premiumData.get(i).getSecondPremium()),
                            String.valueOf(premiumData.get(i).getJointLifeAge()),
                            String.valueOf(premiumData.get(i).isPwbTaken()),
                            String.valueOf(premiumData.get(i).getSumCIR()),
                            String.valueOf(premiumData.get(i).getYieldOption()),
                            String.valueOf(premiumData.get(i).getServiceTax()[1])
                    });
                }
            }
        } catch (Exception e) {

        }

        return list;
    }

    private String getDateOfBirth() {
        // The text as typed or as set by the date picker, in day/month/year form.
        return txtDate.getText().toString();
    }

    /**
     * The id onClick passes to showDialog and onCreateDialog matches.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * The last date picked; month is zero-based, as DatePicker reports it.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, datePickerListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            String yr = String.valueOf(year);
            String mon = String.valueOf(month + 1);
            String dt = String.valueOf(day);

            // Month index 2 shows as "03" and day 7 as "07", so the date reads "07/03/" plus the
            // year; month indexes below 9 are months 1 to 9.
            if (month < 9) {
                mon = "0" + mon;
            }
            if (day < 10) {
                dt = "0" + dt;
            }
            txtDate.setText(dt + "/" + mon + "/" + yr);
            getProperAge();

        }
    };

    private void getProperAge() {
        // The age for this plan is computed from the typed date of birth and used as a string, so
        // it must parse as an integer.
        String age = dateCalc.getCurrentAge(plan, getDateOfBirth());

        // An out-of-range age only triggers a toast; the code still looks up its spinner position.
        if (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge) {

            Toast.makeText(
                    getApplicationContext(),
                    "Please select age between " + String.valueOf(minAge) + " to "
                            + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
        }
        // ArrayAdapter.getPosition returns -1 for an age missing from the list.
        int pos = adapterAge.getPosition(age);
        spinnerPos = pos;
        spinnerAge.setSelection(pos);
    }

    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

}
