/*
 * Collects the inputs for an illustration of plan 835, validates the premium and DAB amounts, and
 * turns them into one BIMData record that a background task sends through IdeaMixCalculator before
 * IdeaMixActivity is opened. Every listener interface is implemented by the activity itself, and
 * each callback tells its source views apart by id. The entered premium is annualised with the
 * mode factor. Validating it writes the sum assured and DAB fields and sets the validation flags
 * on the shared PlanModel. Text watchers clear those flags again, and getPreview checks them.
 * Static fields carry data to the static WSTask, which reads them on a worker thread.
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
import java.util.List;

import fenbetec.MedicalReq;
import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.DateCalc;

/**
 * A single instance serves as the focus, selection, touch, click and editor listener for its own
 * views, so each callback compares the source view's id against the fields below to decide which
 * branch applies.
 */
public class Ulip_835 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener, TextView.OnEditorActionListener {

	// Declaration of Buttons
	private Button btnBack, btnPreview;

	// Declaration of Form fields
	private EditText txtDate, txtName, txtSumAssured, txtSumDAB,
			txtSumPremium,  txt_initial_nav, txt_growth_nav;

	private ImageButton dateBtn;

	// Declaration of spinners used
	private Spinner spinnerAge, spinnerTerm, spinnerPPT, spinnerMode, spinnerFundType, spinnerStlmnt;

	// Declaration of ArrayAdapter
	private ArrayAdapter<String> adapterAge;

	// View that last gained focus
	private View focusedView;

	/**
	 * The validator and the model are built together in createPlanObject. The model holds the SA
	 * and DAB validation flags that getPreview checks before calculating.
	 */
	private PlanValidator validator;
	private PlanModel planModel;

	// Declaration of array used
	private String[] arrAge;

	// Field used to store age values of plan
	private int maxAge, minAge;

	/**
	 * Holds the spinner text from the latest mode selection in onItemSelected.
	 */
	private String mode;

	/**
	 * Set from the date picker callback with the zero-based month as given by DatePicker.
	 */
	private int year, month, day;
	private DateCalc dateCalc;

	/**
	 * The "bundle" extra from the launching intent. It is read by enableDisabeAge and
	 * enableDisableButton, so the activity must be started with that extra present.
	 */
	private Bundle bundle;

	/**
	 * Static so the static WSTask can show and dismiss it. onDestroy dismisses it and sets it to
	 * null.
	 */
	private static ProgressDialog myPd_ring; // Progress dialog
	private WSTask wsTask;
	private int spinnerPos;

	private ImageView img_info;
	private TextView plan_tv;

	/**
	 * These statics are shared with WSTask.doInBackground, which runs off the UI thread and puts
	 * them into the extras sent to the preview screen.
	 */
	private static IdeaMixCalculator calculator; // It is helpful to calculate the value on preview screen
	private static ArrayList<String> myPlanArray; // Plan list used in preview screen
	private static ArrayList<String> myPlanNoArray; // Plan no arraylist used in preview screen
	private static ArrayList<String> modePremium; // Mode-wise premium list used in preview screen
	private static String medical_reqired; // Field used to store medical requirements

	private int plan = 0; // Field used to store plan no
	private EditText etTax;
	private LinearLayout linLayoutTax;
	static final int DATE_DIALOG_ID = 0; // Field used to set date picker dialog id

	private DefaultValues defVal_14; // It is helpful to display Default values on GUI
	private MedicalReq medical_req; // It is helpful to display the medical requirements on preview
    private EditText txtFab, txtBonus; // Fab & Bonus Fields
    private int yearly_pre = 0, halfyearly_pre = 0, quarterly_pre = 0,
                monthly_pre = 0, sss_pre = 0;// Field used to store Modal Premium

    /**
     * Filled with exactly one BIMData in getPreview, then read by calculatePreviewData and
     * getTotalPlanDetails from the background task.
     */
    private ArrayList<BIMData> premiumData; // It is helpful to store the premium values

	/**
	 * Set true by the sum assured text watcher on every edit.
	 */
	protected boolean isSumInitlized;
	/**
	 * Long.MIN_VALUE serves as the "not computed" value, and the sum assured watcher resets to it
	 * after each edit.
	 */
	private long oldSumAssured = -1, sumAssured = Long.MIN_VALUE;
    private int oldTerm = -1, term = 0;
    private long oldSumDab = -1, oldSumTR = -1, oldSumCIR = -1;
    private String oldMode = "";
    /**
     * years is the fraction of a year per instalment and modeFactor is the number of instalments
     * per year. Both are written only by the two setModeYears methods. For example, Quarterly
     * gives 0.25 and 4, so an entered premium of 5000 is treated as 20000 a year.
     */
    private double years = 1;
    private int modeFactor = 1;
    private PremiumCalculator premiumCalculator;


	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ulip_835);
		bundle = getIntent().getBundleExtra("bundle");
        plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
        plan_tv.setText("835 (" + "New Endowment Plus" + ")");
        // The plan number must be set before createPlanObject, because the PlanModel constructor
        // receives it.
        plan = Integer.valueOf(835);
        // The order matters: createPlanObject creates defVal_14, which initFields needs for the
        // mode list. Listeners are attached only after the views are found. The bundle-driven age
        // and button states are applied last, once the spinners have adapters.
        createPlanObject();
        initFields();
		addListeners();
		enableDisabeAge(bundle);
		enableDisableButton(bundle);
	}

    private void createPlanObject() {
        myPlanArray = new ArrayList<String>();
        myPlanNoArray = new ArrayList<String>();

        myPlanArray.add("835 (New Endowment Plus)");
        myPlanNoArray.add("835");

        String dbPath = "/data/data/" + this.getPackageName() + "/databases/";
        // The model is given the rate and rider table names plus the app's database directory, and
        // the default values, the validator and the premium calculator below are all built on top
        // of it.
        planModel = new PlanModel("RATES_ENDW", "CRITICAL", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath, plan);

        // Construction order is a dependency chain: the defaults need the model, the validator
        // needs both, and the premium calculator needs all three.
        defVal_14 = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
        validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
        premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14 , planModel, validator);

        dateCalc = new DateCalc();
        medical_req = new MedicalReq();
        initArrays();
    }

    // Function which contains initialization of arrays
    private void initArrays() {
        // Fill the age array from the plan's minimum to maximum age
        minAge = defVal_14.getAgeMin();
        maxAge = defVal_14.getAgeMax();
        int i = 0;
        // There is one slot per whole age from minAge to maxAge inclusive. For example, minAge 8
        // and maxAge 55 give 48 entries. If maxAge were below minAge, the size would be negative
        // and array creation would throw.
        arrAge = new String[maxAge - minAge + 1];
        for (int j = minAge; j <= maxAge; j++)
            arrAge[i++] = String.valueOf(j);
    }

	private void initFields() {
		img_info = (ImageView) findViewById(R.id.info_imageView);

		spinnerAge = (Spinner) findViewById(R.id.age_spinner);
		spinnerTerm = (Spinner) findViewById(R.id.term_spinner);
		spinnerPPT = (Spinner) findViewById(R.id.ppt_spinner);
		spinnerMode = (Spinner) findViewById(R.id.mode_spinner);
        spinnerFundType = (Spinner) findViewById(R.id.fund_spinner);
        spinnerStlmnt = (Spinner) findViewById(R.id.stlmnt_spinner);

        // The payment modes come from the plan defaults, and getMode and setModeYears later match
        // their text against fixed names such as "Yearly" and "Half Yearly".
        ArrayAdapter<String> arrModeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, defVal_14.getPlanModes());
        arrModeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The age spinner is filled from a fixed 0 to 50 range, not from minAge and maxAge. Those
        // two bound only the warning in getProperAge.
        addItemsOnAgeSpinner(spinnerAge);
        spinnerMode.setAdapter(arrModeAdapter);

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
        // The default tax value is 30. getTax reads this field back and falls back to 0 if it
        // cannot be parsed.
        etTax.setText(String.valueOf(30));
        txtSumDAB = (EditText) findViewById(R.id.dab_etxt);
        txtSumDAB.setTextColor(Color.BLACK);
		txtSumPremium = (EditText) findViewById(R.id.premium_etxt);
        txtSumPremium.setTextColor(Color.BLACK);
        txtBonus =  (EditText) findViewById(R.id.bonus_etxt);
        txtBonus.setText(String.valueOf(0)); // Initial Bonus Value
        txtFab =  (EditText) findViewById(R.id.fab_etxt);
        txtFab.setText(String.valueOf(0)); //Initial FAB Value
		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

    private void addItemsOnAgeSpinner(Spinner spinner) {
        List<String> list = new ArrayList<String>();

        // Setting Age Values On Age Spinner
        for (int i = 0; i <= 50; i++)
            list.add(String.valueOf(i));

        // Setting Age Values and Setting Array into the drop down
        adapterAge = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        adapterAge
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterAge);
    }

	// Function which is used to set listeners to all views
	private void addListeners() {
        // The watchers clear the SA and DAB validation flags whenever those fields change, so a
        // later preview requires the amounts to be validated again.
        txtSumAssured.addTextChangedListener(new MyTextWatcher(txtSumAssured));
        txtSumDAB.addTextChangedListener(new MyTextWatcher(txtSumDAB));
        spinnerTerm.setOnItemSelectedListener(this);
        spinnerMode.setOnItemSelectedListener(this);
        spinnerFundType.setOnItemSelectedListener(this);
        spinnerAge.setOnItemSelectedListener(this);
        spinnerStlmnt.setOnItemSelectedListener(this);

        // Focus changes track which field is being edited. Losing focus on the DAB or premium
        // field triggers its validation.
        txtSumAssured.setOnFocusChangeListener(this);
        txtSumDAB.setOnFocusChangeListener(this);
        txtSumPremium.setOnFocusChangeListener(this);
        img_info.setOnClickListener(this);

        txtDate.setOnFocusChangeListener(this);
		dateBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);
        btnPreview.setOnClickListener(this);
		// Touch handling only recolours the button label. onTouch returns false, so the click
		// listener still runs.
		btnBack.setOnTouchListener(this);
        btnPreview.setOnTouchListener(this);
	}

    private void getPreview(){

        System.gc();
        // Clearing focus makes the field that last gained focus report a focus loss, so a pending
        // premium or DAB validation runs before the flags are checked. focusedView is set only by
        // the sum assured, DAB and premium fields.
        focusedView.clearFocus();
        // The mode factor is refreshed from the spinner first, so getPremiumAmount annualises with
        // the current mode.
        setModeYears();
        planModel.setMode(getMode());
        planModel.setPpt(getPpt());

        BIMData bimData = new BIMData();
        // Both flags are set only by a successful validatePremiumAmount or validateDAB, and any
        // later edit caught by the text watchers clears them. If either flag is false, nothing
        // happens here.
        if (planModel.isSAValidated() && planModel.isDABValidated()) {
            planModel.setSumDAB(getDABSum());
            if (getSumAssured() != 0) {
                initBundle(bimData); // Setting the values on BIMData Object
                // The tax limit is a static value on BIMData, so it is set before the task reads
                // the record.
                BIMData.setTaxLimit(45000);
                premiumData = new ArrayList<BIMData>();
                premiumData.add(bimData);

                // A new task is created for each preview. attach must come before execute, because
                // onPreExecute uses the activity as the dialog's context.
                WSTask ws_task = new WSTask();
                ws_task.attach(this);
                wsTask = ws_task;
                ws_task.execute();

            } else {
                Toast.makeText(
                        getApplicationContext(),
                        String.valueOf("Sum Assured Value Should Not be Zero."),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void initBundle(BIMData bimData){

        bimData.setName(getName());
        bimData.setStrDate(getDate());
        bimData.setAge(getAge());
        bimData.setPlan(getPlan());
        bimData.setTerm(getTerm());
        bimData.setPpt(getPpt());
        bimData.setMode(getMode());
        bimData.setSumAssured((int)getSumAssured());
        // Basic, total and second premium all receive the same annualised amount, which is the
        // entered premium times modeFactor, narrowed to int.
        bimData.setBasicPremium((int)getPremiumAmount());
        bimData.setTotalPremium((int)getPremiumAmount());
        bimData.setSecondPremium((int)getPremiumAmount());
        bimData.setInitial_NAV(getInitialNav());
        bimData.setGrowth_NAV(getGrowthNav());
        bimData.setFundType(getFundType());
        bimData.setBonus(getBonus());
        BIMData.setTax(getTax());
        bimData.setFab(getFAB());
        bimData.setStlmntYr(getStlmntYr());
        // The DAB and TR sums come from the model rather than from the text fields. getPreview
        // copies the DAB field into the model just before this runs.
        bimData.setSumDAB((int) planModel.getSumDAB());
        bimData.setSumTR((int) planModel.getSumTR());
        bimData.setModeFactor(modeFactor);

    }

    private void initPPTSpinner(){
        // The PPT list has a single entry equal to the selected term, so the premium paying term
        // always matches the policy term.
        String[] arr = new String[1];
        arr[0] = String.valueOf(getTerm());
        ArrayAdapter<String> arrlst = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arr);
        arrlst.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPPT.setAdapter(arrlst);
    }

    private void initTermSpinner() {
        // Setting values on Term spinner
        List<String> planTerm = new ArrayList<String>();
        // The shortest term is 10 years, raised by however far the age is below 8. For example,
        // age 5 gives 13, so the term list runs from 13 to 20. Any age of 8 or more gives 10 to
        // 20.
        int minTerm = 10;
        if(getAge() < 8){
            minTerm += (8 - getAge());
        }
        for (int j = minTerm; j <= 20; j++)
            planTerm.add(String.valueOf(j));
        ArrayAdapter<String> arrPlanTermAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, planTerm);
        arrPlanTermAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //setting term spinner value
        spinnerTerm.setAdapter(arrPlanTermAdapter);
    }

    private void getMedicalReq(){
        // Sum assured, annualised premium and age are passed as strings, with the age given twice.
        medical_reqired = medical_req.MedicalRequirements(
                plan,
                String.valueOf(getSumAssured()),
                String.valueOf(getPremiumAmount()),
                String.valueOf(getAge()),
                String.valueOf(getAge())
        );
        // A result of one character or less is shown as "N/A".
        if (medical_reqired.length() <= 1)
            medical_reqired = "N/A";
    }

    private void setModeYears() {
        // The mode is read from the spinner, and a mode that matches no branch leaves years and
        // modeFactor at their previous values. For example, "Half Yearly" gives years 0.5 and
        // factor 2, and all three monthly variants give 1/12 and 12.
        String mode = spinnerMode.getSelectedItem().toString();

        if (mode.equalsIgnoreCase("Yearly")) {
            years = 1;
            modeFactor = 1;
        }else if (mode.equalsIgnoreCase("Half Yearly")) {
            years = .5;
            modeFactor = 2;
        }else if (mode.equalsIgnoreCase("Quarterly")) {
            years = .25;
            modeFactor = 4;
        }else if (mode.equalsIgnoreCase("Monthly")) {
            years = 1.0 / 12;
            modeFactor = 12;
        }
        else if (mode.equalsIgnoreCase("Monthly ECS")) {
            years = 1.0 / 12;
            modeFactor = 12;
        }
        else if (mode.equalsIgnoreCase("SSS")) {
            years = 1.0 / 12;
            modeFactor = 12;
        }
        planModel.setModeYears(years);
    }

	private void enableDisabeAge(Bundle bundle) {
		// When PLAN_ADDED is set, the age and name are taken from the bundle and both fields are
		// locked. If restoring them throws, the exception is printed and the fields are still
		// disabled.
		boolean flag = bundle.getBoolean("PLAN_ADDED");
		if (flag) {
			try {
				int age = bundle.getInt("AGE");
				ArrayAdapter myAgeAdapter = (ArrayAdapter) spinnerAge.getAdapter();
				int spinnerPosition = myAgeAdapter
						.getPosition(String.valueOf(age));
				spinnerAge.setSelection(spinnerPosition);
				txtName.setText(bundle.getString("NAME"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!flag);
		txtName.setEnabled(!flag);
		txtName.setFocusable(!flag);
		txtName.setFocusableInTouchMode(!flag);
	}

	private void enableDisableButton(Bundle bundle) {
		// This reads the bundle field rather than the parameter. Both refer to the same object
		// passed from onCreate.
		if (this.bundle.getBoolean("PLAN_SPECIFIC")) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
            linLayoutTax.setVisibility(View.VISIBLE);
		}
	}

	private void enableDisableDAB(boolean isDABNeeded) {
		txtSumDAB.setEnabled(isDABNeeded);
		txtSumDAB.setFocusable(isDABNeeded);
		txtSumDAB.setFocusableInTouchMode(isDABNeeded);
	}

	public String getDate() {
		String systemdate = "";
		Calendar cal = GregorianCalendar.getInstance();
		int dd = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so 1 is added. The parts are not zero-padded, unlike the
		// text the date picker writes.
		int mm = cal.get(Calendar.MONTH) + 1;
		int yy = cal.get(Calendar.YEAR);
		systemdate = dd + "/" + mm + "/" + yy;
		return systemdate;
	}

	private void validatePremiumAmount() {
		// The checks use the annualised premium, which is the entered amount times the current
		// modeFactor, and the first failing check wins. For example, a quarterly entry of 1500
		// becomes 6000 and fails the 8000 minimum, while 2250 becomes 9000 and passes. Monthly and
		// SSS have no minimum here and reach only the multiple-of-1000 check.
		long premium = getPremiumAmount();
        if (premium < 20000 && getMode().equalsIgnoreCase("YEARLY")) {
            Toast.makeText(getApplicationContext(),
                    "Minimum premium amount should be 20000 for Annual Premium.", Toast.LENGTH_SHORT)
                    .show();
            // The focus request is posted to the message queue rather than made directly, so it
            // runs after the current focus change has finished.
            txtSumAssured.post(new Runnable() {

                public void run() {
                    txtSumPremium.requestFocus();
                }
            });
        } else if (premium < 13000 && getMode().equalsIgnoreCase("HALF YEARLY")) {
            Toast.makeText(getApplicationContext(),
                    "Minimum premium amount should be 13000 for half yearly Premium.", Toast.LENGTH_SHORT)
                    .show();
            txtSumAssured.post(new Runnable() {

                public void run() {
                    txtSumPremium.requestFocus();
                }
            });
        } else if (premium < 8000 && getMode().equalsIgnoreCase("QUARTERLY")) {
            Toast.makeText(getApplicationContext(),
                    "Minimum premium amount should be 8000 for quarterly Premium.", Toast.LENGTH_SHORT)
                    .show();
            txtSumAssured.post(new Runnable() {

                public void run() {
                    txtSumPremium.requestFocus();
                }
            });

        }else if (premium < 3000 && getMode().equalsIgnoreCase("MONTHLY ECS")) {
            Toast.makeText(getApplicationContext(),
                    "Minimum premium amount should be 3000 for monthly ecs Premium.", Toast.LENGTH_SHORT)
                    .show();
            txtSumAssured.post(new Runnable() {

                public void run() {
                    txtSumPremium.requestFocus();
                }
            });
        }
        else if ((premium % 1000) != 0) {
            Toast.makeText(getApplicationContext(),
                    "Premium amount should be multiple of 1000.", Toast.LENGTH_SHORT)
                    .show();
            txtSumAssured.post(new Runnable() {

                public void run() {
                    txtSumPremium.requestFocus();
                }
            });

        }
        else {
            // The sum assured is set to ten times the annualised premium, for example 25000 a year
            // gives 250000. The setText calls fire the text watchers, which clear the flags, so
            // the flags have to be set true only after both fields are written.
            setSumAssured(String.valueOf((int)getPremiumAmount() * 10));
            // DAB is allowed only from age 18. Below that it is disabled and set to "0", a value
            // the DAB watcher ignores when deciding whether to clear the DAB flag.
            if (getAge() >= 18) {
                enableDisableDAB(true);
                setDABSum(String.valueOf((int)getPremiumAmount() * 10));
            } else{
                enableDisableDAB(false);
                setDABSum(String.valueOf(0));
            }
            planModel.setSAValidated(true);
            planModel.setDABValidated(true);
        }
	}

    private void setBonusValue(){
        // The defaults object is reset before being read, so the bonus shown reflects the term
        // just set on the model. It runs on every term selection.
        defVal_14.resetBonus();
        int bonus = defVal_14.getBonus();
        txtBonus.setText(String.valueOf(bonus));
    }

    private void setFABValue(){
        defVal_14.resetFab();
        int fab = defVal_14.getFab();
        txtFab.setText(String.valueOf(fab));
    }

	private void validateAge() {
        validator.validateAge(getAge());
        // A spinner age of 0 is accepted but produces a warning. The DAB field is enabled only
        // from 18 upwards.
        if(getAge() < 1) {
            Toast.makeText(getApplicationContext(), "Minimum entry should be 3 months.", Toast.LENGTH_SHORT)
            .show();
        }
        if(getAge() >= 18){
            enableDisableDAB(true);
        }else{
            enableDisableDAB(false);
        }
	}

    private void validateDAB() {
        // A valid DAB is a multiple of 5000 and at most 10000000. For example, 250000 passes and
        // 252000 fails. An empty or unparsable field reads as 0, which passes the checks.
        long sumDAB = getDABSum();
        if ((sumDAB % 5000) != 0) {
            Toast.makeText(getApplicationContext(),
                    "DAB amount should be multiple of 5000.", Toast.LENGTH_SHORT)
                    .show();
            txtSumDAB.post(new Runnable() {

                public void run() {
                    txtSumDAB.requestFocus();
                }
            });
        }
        else if(sumDAB > 10000000){
            Toast.makeText(getApplicationContext(),"DAB amount should be less than 10000000 .", Toast.LENGTH_SHORT).show();
            txtSumDAB.post(new Runnable() {
                public void run() {
                    txtSumDAB.requestFocus();
                }
            });
        }
        else {
            planModel.setDABValidated(true);
        }
    }
	// Function which returns plan no
	public int getPlan() {
		return plan;
	}

    // Function which returns plan mode
    public String getMode() {
        return spinnerMode.getSelectedItem().toString();
    }

    public int getTax() {
        int tax = 0;
        try {
            // A blank or non-numeric tax field gives 0.
            tax = Integer.parseInt(etTax.getText().toString());
        } catch (NumberFormatException e) {
        }
        return tax;
    }

    // Function which returns age
	public int getAge() {
		// The age spinner holds only numeric strings, so this parse succeeds once an item is
		// selected.
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}

	// Function which returns name
	private String getName() {
		return txtName.getText() != null ? txtName.getText().toString()
				: "";
	}

	// Function which returns sum assured value
	private long getSumAssured() {
        // This and the other amount getters return 0 instead of throwing when the field is empty
        // or not a number.
        long SumAssured = 0;
        try {
            SumAssured = Long.parseLong(txtSumAssured.getText().toString());
        } catch (Exception e) {
        }
        return SumAssured;
    }

    // Function which returns bonus value
    private int getBonus() {
        int Bonus = 0;
        try {
            Bonus = Integer.parseInt(txtBonus.getText().toString());
        } catch (Exception e) {
        }
        return Bonus;
    }

    // Function which returns fab
    private int getFAB() {
        int fab = 0;
        try {
            fab = Integer.parseInt(txtFab.getText().toString());
        } catch (Exception e) {
        }
        return fab;
    }

	// Function which returns DAB sum value
	private long getDABSum() {
        long SumDAB = 0;
        try {
            SumDAB = Long.parseLong(txtSumDAB.getText().toString());
        } catch (Exception e) {
        }
        return SumDAB;
    }

    // Function which returns premium value
    private long getPremiumAmount() {
        long SumPremium = 0;
        try {
            // The amount is annualised by multiplying by modeFactor. For example, a monthly entry
            // of 2000 gives 24000.
            SumPremium = getTextPremiumAmount() * modeFactor;
        } catch (Exception e) {
        }
        return SumPremium;
    }

    private long getTextPremiumAmount(){
        long SumPremium = 0;
        try {
            SumPremium = Long.parseLong(txtSumPremium.getText().toString());
        } catch (Exception e) {
        }
        return SumPremium;
    }

    private long getInitialNav(){
        long initial_nav = 0;
        try {
            initial_nav = Long.parseLong(txt_initial_nav.getText().toString());
        } catch (Exception e) {
        }
        return initial_nav;
    }

    private double getGrowthNav(){
        double growth_nav = 0;
        try {
            growth_nav = Double.parseDouble(txt_growth_nav.getText().toString());
        } catch (Exception e) {
        }
        return growth_nav;
    }

	/**
	 * The PPT and term spinners are empty until an age selection builds them. Before that
	 * getSelectedItem returns null and the call throws.
	 */
	private int getPpt() {
		return Integer.parseInt(spinnerPPT.getSelectedItem().toString());
	}

	private int getTerm() {
		return Integer.parseInt(spinnerTerm.getSelectedItem()
				.toString());
	}

    private int getStlmntYr(){
        return Integer.parseInt(spinnerStlmnt.getSelectedItem().toString());
	}

	// function which sets the DAB sum.
	private void setDABValue(final String dabValue) {
		txtSumDAB.setText(dabValue);
	}

	/** Method which is works on click listener */
	public void onClick(final View arg0) {

		if (arg0.getId() == btnBack.getId()) {
            // Only warn when no positive sum assured has been entered
            if (getSumAssured() <= 0) {
                Toast.makeText(getApplicationContext(),
                        "Please Enter Correct Details !", Toast.LENGTH_SHORT)
                        .show();
            }
		} else if (arg0.getId() == img_info.getId()) {

			// The info screen receives the plan number as a string under the key "plan".
			Intent intent = new Intent(getBaseContext(), PlanInfoDetails.class);
			Bundle bun = new Bundle();
			bun.putString("plan", String.valueOf(plan));
			intent.putExtras(bun);
			startActivity(intent);
		} else if (arg0.getId() == btnPreview.getId()) {

            // Preview only when a positive sum assured has been entered
            if (getSumAssured() > 0) {
                getPreview();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Details !", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (arg0.getId() == dateBtn.getId()) {
			// The id is matched in onCreateDialog, which builds the date picker.
			showDialog(DATE_DIALOG_ID);
		}
	}

	/** Method which is work on touch listener */
	public boolean onTouch(final View arg0, final MotionEvent arg1) {
		if (arg0.getId() == btnBack.getId()) {
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				btnBack.setTextColor(Color.RED);
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				btnBack.setTextColor(Color.BLACK);
			}
        } else if (arg0.getId() == btnPreview.getId()) {
            if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                btnPreview.setTextColor(Color.RED);
            } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                btnPreview.setTextColor(Color.BLACK);
            }
        }
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// colour change.
		return false;
	}

	// To check whether the view has focus or not
	public void onFocusChange(final View arg0, final boolean arg1) {
		// The sum assured field is only recorded as focused. Validation on focus loss applies only
		// to the DAB and premium fields.
		if (arg0.getId() == txtSumAssured.getId()) {
            if (arg1) {
                focusedView = txtSumAssured;
            }
        } else if (arg0.getId() == txtSumDAB.getId()) {
            // Validate the DAB sum when the field loses focus
            if (!arg1) {
                validateDAB();

            } else if (arg1) {
                focusedView = txtSumDAB;
            }
        }else if (arg0.getId() == txtSumPremium.getId()) {
            // Validate the premium when the field loses focus
            if (!arg1) {
                    validatePremiumAmount();

            } else if (arg1) {
                focusedView = txtSumPremium;
            }
        }
	}

	private void validatePremium() {
		// A premium above 20000 sets sum assured and DAB to the larger of 10 and 1.05 times the
		// annualised premium. For example, 30000 gives 300000 for both. Note that the threshold
		// here is strictly greater than, unlike the check in validatePremiumAmount.
		if(getPremiumAmount() > 20000 ) {
            if((getPremiumAmount()*10) > getPremiumAmount()*1.05) {
                setSumAssured(String.valueOf((getPremiumAmount() * 10)));
                setDABSum(String.valueOf(getPremiumAmount() * 10));
            }else{
                setSumAssured(String.valueOf(getPremiumAmount() * 1.05));
                setDABSum(String.valueOf(getPremiumAmount() * 1.05));

            }
        }else{
			Toast.makeText(getApplicationContext(),
					"Minimum premium amount is 20000.", Toast.LENGTH_SHORT)
					.show();
			txtSumPremium.post(new Runnable() {

				public void run() {
                    txtSumPremium.requestFocus();
				}
			});
        }
    }

    private void setDABSum(String sumDAB) {
		txtSumDAB.setText(sumDAB);
	}

	/*Function which sets the sum assured value*/
	private void setSumAssured(String sumAssured) {
		txtSumAssured.setText(sumAssured);
	}

	/*Inner class of Ulip_835 which constructs TextWatcher per view*/
	class MyTextWatcher implements TextWatcher {

		/*Field of class which stores the watched View*/
		private View view;

		/*Function which sets the view on constructor
		 * @param view
		 */
		public MyTextWatcher(final View view) {
			this.view = view;
		}

		/*Callback function which is called after text changed in the view
		 */
		public void afterTextChanged(final Editable arg0) {
            // Editing the sum assured clears its validation flag and resets the cached sum. A DAB
            // edit clears the DAB flag unless the new text is exactly "0".
            if (view.getId() == txtSumAssured.getId()) {
                planModel.setSAValidated(false);
                sumAssured = Long.MIN_VALUE;
                isSumInitlized = true;
            } else if (view.getId() == txtSumDAB.getId()) {
                if (!txtSumDAB.getText().toString().equals("0"))
                    planModel.setDABValidated(false);
            }
		}

		public void beforeTextChanged(final CharSequence arg0,
				final int arg1, final int arg2, final int arg3) {

		}

		public void onTextChanged(final CharSequence arg0, final int arg1,
				final int arg2, final int arg3) {

		}

	}

	/**
	 * @param activity
	 * @param intent
	 * @Description It is helpful to calculate the preview GUI
	 * @return an error message, or null on success
	 */
	private static String calculatePreviewData(Ulip_835 activity, Intent intent) {
		// Runs on the task's worker thread. It reads the single BIMData built by getPreview and
		// returns an error message, or null when calculateSpecificPlan reports a positive status
		// and the model has been placed in the intent.
		if (!activity.getPremiumData().isEmpty()) { // Condition to check id BIM
													// data is not empty
			Bundle bun = new Bundle();
			IdeaMixModel model = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0)
					.getAge());
			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";
			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), model);
			int status = calculator.calculateSpecificPlan();
			if (status > 0) {
				bun.putSerializable("model", model);
				intent.putExtra("bun", bun);
			} else {
				return "Please Correct your Values.";
			}
		} else {
			return "Please Fill Full Details for Plan Presentation!";
		}
		return null;
	}

	// Function which returns BIM data object
	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * @Description Collects the details of the plans selected for preview
	 * @return
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		// Only records marked as preview-selected are included, numbered from 1, with term and PPT
		// joined as "term/ppt", for example "15/15". Any exception ends the loop early, and the
		// rows collected so far are returned.
		ArrayList<String[]> planDetails = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					planDetails
							.add(new String[] {
									String.valueOf(i + 1),
									String.valueOf(premiumData.get(i)
											.getStrDate()),
									String.valueOf(premiumData.get(i).getAge()),
									String.valueOf(premiumData.get(i).getPlan()),
									String.valueOf(premiumData.get(i).getTerm()) + "/"
											+ String.valueOf(premiumData.get(i).getPpt()),
									String.valueOf(premiumData.get(i).getMode()),
									String.valueOf(premiumData.get(i)
											.getSumAssured()),
									String.valueOf(premiumData.get(i)
											.getBasicPremium()),
									String.valueOf(premiumData.get(i)
											.getRiderPremium()),
									String.valueOf(premiumData.get(i).getTotalPremium()),
									String.valueOf(premiumData.get(i).getSumDAB()),
									String.valueOf(premiumData.get(i).getSumTR()),
                                    String.valueOf(premiumData.get(i).getSecondPremium())
							});
				}
			}
		} catch (Exception ex) {
		}
		return planDetails;
	}

	/**
	 * @Description It is helpful to get the value of date of birth
	 * @return
	 */
	private String getDateOfBirth() {
		return txtDate.getText().toString();
	}

	/**
	 * It is helpful to create Date picker dialog box
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// The picker opens on today's date. These locals shadow the fields of the same names,
		// which only the date callback writes.
		switch (id) {
		case DATE_DIALOG_ID:
			final Calendar c = Calendar.getInstance();
			final int year = c.get(Calendar.YEAR);
			final int month = c.get(Calendar.MONTH);
			final int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener,
					year, month, day);
		}
		return null;
	}

	/**
	 * It is helpful to display the date on textfield
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			String yy = String.valueOf(selectedYear);
			String mm = String.valueOf(selectedMonth + 1);
			String dd = String.valueOf(selectedDay);
			// The test uses the zero-based month, so values below 9 are displayed as months 1 to 9
			// and get a leading zero. For example, selectedMonth 2 gives "03", and day 7 gives
			// "07".
			if (month < 9) {
				mm = "0" + mm;
			}
			if (day < 10) {
				dd = "0" + dd;
			}
			txtDate.setText(dd + "/" + mm + "/" + yy);
			// The age is recalculated from the new date of birth, which moves the age spinner and
			// so triggers the age branch of onItemSelected.
			getProperAge();
		}
	};

	/**
	 * 
	 * @Description Function which set the age value on Spinner
	 */
	private void getProperAge() {
		// An age outside minAge to maxAge only produces a warning. The spinner is still moved to
		// that age's position.
		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(age) < minAge
				|| Integer.parseInt(age) > maxAge) {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge),
					Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);
	}

	/**
	 * It is helpful to show mode wise premium on GUI
	 */
	private void getModeWisePremium() {
		// A fresh list is started and the calculator is reset, so getpremium fills the list from
		// scratch.
		modePremium = new ArrayList<String>();
		premiumCalculator
				.resetPremiumCalc();
		getpremium();
	}

	/**
	 * It is helpful to get the specific plan premium
	 */
	public void getpremium() {
		// Premiums are added in the fixed order Yearly, Half Yearly, Quarterly, Monthly, Monthly
		// ECS, SSS, with the calculator reset between modes so that one mode's state does not
		// carry into the next. Afterwards the model's mode is left at "SSS".
		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(String.valueOf(yearly_pre));
		premiumCalculator
				.resetPremiumCalc();
		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(String.valueOf(halfyearly_pre));

		premiumCalculator
				.resetPremiumCalc();
		quarterly_pre = getPremiumByMode("Quarterly");
		modePremium.add(String.valueOf(quarterly_pre));

		premiumCalculator
				.resetPremiumCalc();
		monthly_pre = getPremiumByMode("Monthly");
		modePremium.add(String.valueOf(monthly_pre));

        premiumCalculator
                .resetPremiumCalc();
        sss_pre = getPremiumByMode("Monthly ECS");
        modePremium.add(String.valueOf(sss_pre));

        premiumCalculator
                .resetPremiumCalc();
        sss_pre = getPremiumByMode("SSS");
        modePremium.add(String.valueOf(sss_pre));
        premiumCalculator
                .resetPremiumCalc();
    }

	/**
	 * Returns the total premium for the given mode
	 */
	private int getPremiumByMode(String mode) {
		planModel.setMode(mode);
		// This compares references, not text, so setModeYears runs whenever a different String
		// object is passed. The literals in getpremium change on every call.
		if (oldMode != mode) {
			setModeYears(mode);
			oldMode = mode;
		}
		return premiumCalculator
				.getTotalPremium();
	}

	/**
	 * Sets the year fraction and mode factor for the given mode
	 */
	private void setModeYears(String mode) {
		// This mirrors the spinner-based overload but takes the mode text directly, so the premium
		// can be priced for modes other than the selected one.
		if (mode.equalsIgnoreCase("Yearly")) {
			years = 1;
			modeFactor = 1;
		} else if (mode.equalsIgnoreCase("Half Yearly")) {
			years = .5;
			modeFactor = 2;
		} else if (mode.equalsIgnoreCase("Quarterly")) {
			years = .25;
			modeFactor = 4;
		} else if (mode.equalsIgnoreCase("Monthly")) {
			years = 1.0 / 12;
			modeFactor = 12;
		} else if (mode.equalsIgnoreCase("MONTHLY ECS")) {
            years = 1.0 / 12;
            modeFactor = 12;
        } else if (mode.equalsIgnoreCase("SSS")) {
            years = 1.0 / 12;
            modeFactor = 12;
        }
		planModel.setModeYears(years);
	}

    @Override
    protected void onDestroy() {
        if (wsTask != null) {
            // cancel(false) lets doInBackground finish without interruption. Once it is cancelled,
            // onCancelled runs instead of onPostExecute and detaches the activity.
            wsTask.cancel(false);
        }
        // The dialog is static, so it is dismissed and cleared here to stop it outliving this
        // activity.
        if (myPd_ring != null && myPd_ring.isShowing()) {
            myPd_ring.dismiss();
        }
        myPd_ring = null;
        super.onDestroy();
    }

    /**
     * Being a static nested class, the task holds the activity only through attach, and detach
     * drops that reference.
     */
    public static class WSTask extends AsyncTask<Void, Integer, Void> {

        private Ulip_835 activity = null;
        private String exception = null;
        private boolean isFinished;
        private Intent intent = null;

        public void attach(Ulip_835 activity) {
            this.activity = activity;
        }

        public void detach() {
            activity = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the UI thread with the attached activity as its
            // context, and it can be cancelled by the user.
            myPd_ring = ProgressDialog.show(this.activity,
                    "Please wait",
                    "Calculation in Process....", true);
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The intent extras are filled even when calculation fails, but onPostExecute starts
            // the activity only when no error message was returned.
            intent = new Intent(activity, IdeaMixActivity.class);
            exception = calculatePreviewData(activity, intent);
            Bundle data = new Bundle();
            data.putStringArrayList("planlist", myPlanArray);
            data.putStringArrayList("planNolist", myPlanNoArray);
            data.putStringArrayList("modePrem", modePremium);
            data.putString("medical", medical_reqired);
            data.putString("agntCpy", "false");
            // The rows are sent as a Serializable extra, since ArrayList is Serializable.
            intent.putExtra("plansDetails", activity.getTotalPlanDetails());
            intent.putExtra("bundle", data);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isFinished = true;
            // onPostExecute runs on the UI thread after doInBackground completes, and it is
            // skipped if the task was cancelled.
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
	 * Routes selection events by spinner id. Fund type and settlement year are read only when the
	 * preview record is built.
	 */
	public void onItemSelected(final AdapterView<?> adapter,
			final View arg1, final int arg2, final long arg3) {

        if (adapter.getId() == spinnerMode.getId()) {
            mode = getMode();
            planModel.setMode(mode);
            // The year fraction is applied at once from the new mode text. The spinner is read
            // again only once a term is selected, and oldMode records the last mode applied.
            setModeYears(mode);
            if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {
                setModeYears();
                oldMode = mode;
            }

        } else if (adapter.getId() == spinnerTerm.getId()) {
            term = getTerm();
            planModel.setTerm(term);
            // A term change rebuilds the single-entry PPT list and reloads the bonus and FAB
            // defaults for the new term.
            initPPTSpinner();
            setBonusValue();
            setFABValue();
            if (oldTerm != term) {
                oldTerm = term;
            }

        } else if (adapter.getId() == spinnerFundType.getId()) {
            // Fund type is read when the preview is built
        }else if (adapter.getId() == spinnerAge.getId()) {
            planModel.setAge(getAge());
            validateAge();
            // The age sets the shortest allowed term, so each age change rebuilds the term list,
            // and the term selection then drives the PPT and defaults.
            initTermSpinner();
        }
	}

    private String getFundType() {
        return spinnerFundType.getSelectedItem().toString();
    }

    public void onNothingSelected(final AdapterView<?> arg0) {

	}

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Returning false lets the default editor action handling proceed.
        return false;
    }
}
