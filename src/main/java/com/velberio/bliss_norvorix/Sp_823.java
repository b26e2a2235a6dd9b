/*
 * Drives the data-entry screen for plan 823. The user picks an age or date of birth, a mode, a
 * term and a premium paying term, and enters a sum as a sum assured, a premium or a maturity
 * amount, plus rider sums. Focus, spinner and text-change callbacks validate each value as it
 * changes, through a shared PlanModel whose flags PlanValidator sets and this activity reads. Back
 * packs one BIMData into the result intent and finishes. Preview adds mode-wise premiums and
 * medical requirements, then a background task builds the presentation and opens IdeaMixActivity.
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
 * One object handles every listener type for its views, so each callback tells the views apart by
 * comparing view ids.
 */
public class Sp_823 extends Activity implements View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * The id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * The last date the picker delivered, with a zero-based month.
	 */
	private int year;
	private int month;
	private int day;
	
	private Button btnBack, btnPreview;

	/**
	 * Static so the static WSTask can show the dialog in onPreExecute and dismiss it in
	 * onPostExecute.
	 */
	private static ProgressDialog myPd_ring;
	/**
	 * The sum field that last gained focus; clearing its focus before Back or Preview forces its
	 * pending focus-loss validation to run first.
	 */
	private View focusedView;
	/**
	 * Age labels from the plan minimum to the maximum, which back the age spinner.
	 */
	private String[] arrAge;
	private DefaultValues defVal;
	private PlanModel planModel;
	private PremiumCalculator premiumCalculator;
	private Spinner spinnerSumOption, spinnerAge, spinnerAgeExtra,
			spinnerTerm, spinnerPPT, spinnerMode, spinnerAPYear, spinnerPWB,
			spinnerPreCount;
	private EditText txtDate;
	private ImageButton dateBtn;
	private CheckBox chkContinuation;
	private EditText txtSumAssured, etTax, txtBonus, txtFab, txtName, txtSumDAB,
			txtSumTR, txtSumCIR;
	private ArrayAdapter<String> adapterAge;
	private GetMaturity maturity;
	private PlanValidator validator;
	private Bundle bundle;
	private ImageView img_info;
	private TextView plan_tv, sumHead_tv;
	private LinearLayout linLayoutTax;

	/**
	 * Static lists shared with WSTask; they are rebuilt in onCreate and getModeWisePremium and
	 * read while the preview intent is built.
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray, modePremium;
	/**
	 * Set by getMedicalReq during preview, then read by WSTask on its background thread.
	 */
	private static String medical_reqired;
	private static IdeaMixCalculator calculator;

	// ************************variables **********************

	private int yearly_pre = 0;
	private int halfyearly_pre = 0;
	private int quarterly_pre = 0;
	private int monthly_pre = 0;
	private int sss_pre = 0;

	
	/**
	 * Age bounds read from the plan defaults, used for the age list and every out-of-range
	 * message.
	 */
	private int maxAge, minAge;
	/**
	 * Adapter position of the age that dateCalc derived from the picked birth date.
	 */
	private int spinnerPos;
	private int plan;

	/**
	 * Values of -1 and "" cannot match a real selection, so the first term or mode always counts
	 * as a change.
	 */
	private int oldTerm = -1, term = 0;
	private String mode, oldMode = "";
	/**
	 * Last rider sums that passed validation; -1 marks none accepted yet.
	 */
	private long oldSumTR = -1, oldSumDab = -1, oldSumCIR = -1;
	/**
	 * The last sum assured that passed validation; validateSumAssured skips the validator while
	 * the sum equals it.
	 */
	private long oldSumAssured = -1;
	private MedicalReq medical_req;
	private DateCalc dateCalc;

	/**
	 * Set when the sum text is first edited.
	 */
	protected boolean isSumInitlized;

	// ************************variables **********************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);

		// The caller's "bundle" extra is required: enableDisabeAge and enableDisableButton read
		// flags from it without a null check.
		bundle = getIntent().getBundleExtra("bundle");

		plan_tv = (TextView) findViewById(R.id.plan_no_txtv);
		plan_tv.setText("823 (Amulya Jeevan -II)");

		this.plan = 823;

		myPlanArray = new ArrayList<String>();
		myPlanNoArray = new ArrayList<String>();
		myPlanArray.add("823 (Amulya Jeevan -II)");
		myPlanNoArray.add("823");

		// Every helper below reads the app's private databases folder.
		String dbPath = "/data/data/" + getPackageName() + "/databases/";
		this.planModel = new PlanModel("RATES_TERM", "CRITICAL", "TR",
				"CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE", dbPath,
				plan);

		// The calculator, validator and defaults all share this one PlanModel, so a value one of
		// them stores is seen by the others.
		this.defVal = new ValuesPlan_14(getApplicationContext(), dbPath,
				planModel);

		this.validator = new PlanValidator(getApplicationContext(), planModel,
				defVal);

		this.premiumCalculator = new PremiumCalculator(getApplicationContext(),
				defVal, planModel, validator);

		this.dateCalc = new DateCalc();

		this.medical_req = new MedicalReq();

		this.maturity = new GetMaturity(getApplicationContext(), dbPath);

		// Order matters: the age list must exist before initFields builds the age adapter, and the
		// views must be bound before listeners are attached.
		initArrays();
		initFields();
		addListeners();

		// Runs after listeners are attached, so preselecting an age fires onItemSelected and fills
		// the term list.
		enableDisabeAge(bundle);
		enableDisableButton(bundle);

	}

	/**
	 * Fills arrAge with one label per whole year; for bounds 18 and 20 it holds "18", "19" and
	 * "20".
	 */
	private void initArrays() {
		minAge = defVal.getAgeMin();
		maxAge = defVal.getAgeMax();
		// The array has max minus min plus one slots, so the loop index k ends exactly at its end.
		arrAge = new String[(maxAge - minAge) + 1];
		int k = 0;
		for (int j = minAge; j <= maxAge; j++) {
			arrAge[k] = String.valueOf(j);
			k++;
		}
	}

	/**
	 * Binds the form's views and gives the age and mode spinners their lists. The term and PPT
	 * spinners get theirs later, from the age and term callbacks.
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
		spinnerSumOption = (Spinner) findViewById(R.id.sumOption_spinner);
		sumHead_tv = (TextView) findViewById(R.id.sum_txtv);
		spinnerPWB = (Spinner) findViewById(R.id.pwb_cir_spinner);

		// Spinner Code Start

		adapterAge = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrAge);
		adapterAge
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, defVal.getPlanModes());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerAge.setAdapter(adapterAge);
		spinnerMode.setAdapter(adapter);

		txtName = (EditText) findViewById(R.id.name_etxt);

		txtSumAssured = (EditText) findViewById(R.id.sum_etxt);

		linLayoutTax = (LinearLayout) findViewById(R.id.tax_ll);
		etTax = (EditText) findViewById(R.id.tax_edit_text);
		// The tax field starts at 30.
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
		// Bonus and FAB start at "0" until a term selection loads the plan's values.
		txtBonus.setText("0");

		txtFab = (EditText) findViewById(R.id.fab_etxt);
		txtFab.setText("0");

		// Making the checkbox unfocusable keeps a tap on it from taking focus away from a sum
		// field.
		chkContinuation.setFocusable(false);
		chkContinuation.setFocusableInTouchMode(false);

		btnBack = (Button) findViewById(R.id.button1);
		btnPreview = (Button) findViewById(R.id.preview_btn);
	}

	/**
	 * Each sum field gets its own watcher instance, which holds the field so one class can branch
	 * on it.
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
		
		// Touch listeners only recolour the buttons; the click listeners do the work.
		btnBack.setOnTouchListener(this);
		btnPreview.setOnTouchListener(this);
		
		chkContinuation.setOnClickListener(this);
	}

	/**
	 * Returns the form as a BIMData to the calling activity. Validation must have passed for the
	 * sum assured and all three riders, and the sum assured must be nonzero.
	 */
	private void goBack() {

		// Clearing focus runs onFocusChange for the field being edited, so its sum is validated
		// before the flags below are read.
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());

		Intent resultIntent = new Intent();
		Bundle sendBundle = new Bundle();
		BIMData bd = new BIMData();

		// Each failing flag ends the method silently; the failing field has already been handed
		// focus by its validate method.
		if (planModel.isSAValidated()) {

			if (planModel.isDABValidated()) {

				if (planModel.isTRValidated()) {

					if (planModel.isCIRValidated()) {

						planModel.setSumDAB(getDABSum());
						planModel.setSumCIR(getCIRSum());
						planModel.setSumTR(getTRSum());

						if (getSumAssured() != 0) {

							// A CIR sum below the plan minimum clears the calculator's state
							// before its premiums are copied.
							if (getCIRSum() < defVal.getCIRMin()) {
								premiumCalculator.resetPremiumCalculator();
							}

							initBundle(bd);
							sendBundle.putSerializable("bim", bd);
							resultIntent.putExtra("bundle", sendBundle);
							// The data goes out under RESULT_CANCELED, inside the "bim" entry of
							// the "bundle" extra.
							setResult(RESULT_CANCELED, resultIntent);

							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"Sum Assured Value Should Not be Zero.",
									Toast.LENGTH_SHORT).show();
						}

					}

				}

			}

		}
	}

	/**
	 * The entries that WSTask turns into the preview; getPreview fills it with one entry.
	 */
	private ArrayList<BIMData> premiumData;

	/**
	 * Same checks as goBack, but instead of returning it computes mode-wise premiums and medical
	 * requirements, then starts WSTask to build the preview.
	 */
	private void getPreview() {
		System.gc();
		if (focusedView != null) {
			focusedView.clearFocus();
		}

		planModel.setPpt(getPpt());
		planModel.setAgeExtra(getExtraAge());
		// Sets modeFactor and years from the selected mode before the calculator is reset and
		// read.
		setModeYears();
		planModel.setMode(getMode());

		premiumCalculator.resetPremiumCalc();

		getMedicalReq();

		Intent resultIntent = new Intent();
		Bundle sendBundle = new Bundle();
		BIMData bd = new BIMData();

		if (planModel.isSAValidated()) {

			if (planModel.isDABValidated()) {

				if (planModel.isTRValidated()) {

					if (planModel.isCIRValidated()) {

						planModel.setSumDAB(getDABSum());
						planModel.setSumCIR(getCIRSum());
						planModel.setSumTR(getTRSum());

						if (getSumAssured() != 0) {

							initBundle(bd);
							getModeWisePremium();
							// Tax limit on BIMData is static, like the tax set in initBundle, so
							// it applies to every entry.
							BIMData.setTaxLimit(45000);
							premiumData = new ArrayList<BIMData>();
							premiumData.add(bd);

							// attach must come before execute, because onPreExecute shows the
							// progress dialog on the attached activity.
							WSTask task = new WSTask();
							task.attach(this);
							task.execute();
						} else {
							Toast.makeText(getApplicationContext(),
									"Sum Assured Value Should Not be Zero.",
									Toast.LENGTH_SHORT).show();
						}

					}

				}

			}

		}
	}

	/**
	 * Copies form values and calculator results into bd. The rider sums in the model are set to
	 * zero first.
	 */
	private void initBundle(BIMData bd) {

		planModel.setSumCIR(0);
		planModel.setSumDAB(0);
		planModel.setSumTR(0);

		bd.setName(getName());
		bd.setStrDate(getDate());
		bd.setAge(getAge());
		bd.setPlan(getPlan());
		bd.setTerm(getTerm());

		bd.setPpt(getPpt());

		bd.setMode(getMode());
		bd.setSumAssured((int) getSumAssured());

		bd.setBasicPremium(premiumCalculator.getBasicPremium());
		// Rider premium is the rider total plus the PWB premium, rounded to an int; 120.4 plus
		// 30.3 gives 151.
		bd.setRiderPremium((int) Math.round(premiumCalculator.getRiderPremium()
				+ premiumCalculator.getPremiumRWB()));
		bd.setTotalPremium(premiumCalculator.getTotalPremium());
		bd.setSecondPremium(premiumCalculator.getSubYearPremium());
		bd.setSubYearPremium(premiumCalculator.getSubYearPremium());

		bd.setBonus(getBonus());
		bd.setFab(getFAB());

		bd.setSumDAB((int) planModel.getSumDAB());
		bd.setSumTR((int) planModel.getSumTR());

		// Tax is stored statically on BIMData, not on this entry.
		BIMData.setTax(getTax());
		bd.setModeFactor(this.modeFactor);

		bd.setDabPremium((int) CustomMath.round(premiumCalculator.getPremiumDAB(), 0));
		bd.setCirPremium((int) CustomMath.round(premiumCalculator.getPremiumCIR(), 0));
		bd.setTrPremium((int) CustomMath.round(premiumCalculator.getPremiumTermRider(), 0));
		
		// Rebuilds the static modePremium list, so the entry points to a list made from the
		// current model state.
		getModeWisePremium();
		bd.setModeWisePremium(modePremium);
	}

	/**
	 * Asks MedicalReq for the requirements for this plan, sum assured, TR sum and age; the age is
	 * passed in both age arguments.
	 */
	private void getMedicalReq() {
		medical_reqired = medical_req.MedicalRequirements(this.plan, String
				.valueOf(this.getSumAssured()), String.valueOf(this.getTRSum()),
				String.valueOf(this.getAge()), String.valueOf(this.getAge()));

		// A result of at most one character is shown as "N/A".
		if (medical_reqired.length() <= 1) {
			medical_reqired = "N/A";
		}
	}

	/**
	 * PPT choices are rebuilt after the model's term has been set, so the list matches the chosen
	 * term.
	 */
	private void initPPTSpinner() {

		defVal.setPpt();
		String pptArray[] = defVal.getPpt();

		ArrayAdapter<String> adapterPPT = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pptArray);
		adapterPPT
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPPT.setAdapter(adapterPPT);
	}

	/**
	 * Stores the current mode in the model before asking the defaults for terms. Setting a new
	 * adapter normally makes the term spinner report a selection, which runs the term branch of
	 * onItemSelected.
	 */
	private void initTermSpinner() {

		planModel.setMode(getMode());

		defVal.setTerms();
		String termArray[] = defVal.getTerms();

		ArrayAdapter<String> adapterTerm = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termArray);
		adapterTerm
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTerm.setAdapter(adapterTerm);
	}

	/**
	 * Turns the mode spinner's text into a fraction of a year and instalments per year: Half
	 * Yearly gives 0.5 and 2, and all three monthly kinds give 1/12 and 12. An unknown mode keeps
	 * the previous values, which are still pushed to the model.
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
			years = (double) (1 / 12.0);
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) (1 / 12.0);
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("SSS")) {
			years = (double) (1 / 12.0);
			modeFactor = 12;

		}
		planModel.setModeYears(years);
	}

	/**
	 * When the caller marks the plan as already added, its age and name are fixed: they are filled
	 * from the bundle and locked. A failure while filling them is printed, and the fields are
	 * still locked.
	 */
	private void enableDisabeAge(Bundle bundle) {
		boolean addplan = bundle.getBoolean("PLAN_ADDED");
		if (addplan) {
			try {
				int i = bundle.getInt("AGE");

				
				// Selects the spinner row whose label equals the passed age.
				spinnerAge.setSelection(((ArrayAdapter<String>) spinnerAge
						.getAdapter()).getPosition(String.valueOf(i)));
				txtName.setText(bundle.getString("NAME"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spinnerAge.setEnabled(!addplan);
		txtName.setEnabled(!addplan);
		txtName.setFocusable(!addplan);
		txtName.setFocusableInTouchMode(!addplan);
	}

	/**
	 * A plan-specific launch shows Preview and the tax row in place of Back.
	 */
	private void enableDisableButton(Bundle bundle) {
		Bundle bun = bundle;
		boolean isPlanSpecific = bun.getBoolean("PLAN_SPECIFIC");

		if (isPlanSpecific) {
			btnBack.setVisibility(View.GONE);
			btnPreview.setVisibility(View.VISIBLE);
			linLayoutTax.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Disables the CIR sum field and removes its focus, so it can't be edited.
	 */
	private void enableDisableCIR(boolean cir) {
		txtSumCIR.setEnabled(false);
		txtSumCIR.setFocusable(false);
		txtSumCIR.setFocusableInTouchMode(false);
	}

	private void enableDisableTR(boolean tr) {
		txtSumTR.setEnabled(false);
		txtSumTR.setFocusable(false);
		txtSumTR.setFocusableInTouchMode(false);
	}

	private void enableDisableDAB(boolean dab) {
		txtSumDAB.setEnabled(false);
		txtSumDAB.setFocusable(false);
		txtSumDAB.setFocusableInTouchMode(false);
	}

	/**
	 * Advance premium controls are enabled only for yearly and half-yearly modes; enabling them
	 * also sets the model's advance premium count to 0.
	 */
	private void enableDisableAdvPre() {
		String mode = getMode();
		// These comparisons are case-sensitive, while setModeYears ignores case.
		if ((mode.equals("YEARLY")) || (mode.equals("HALF YEARLY"))) {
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
	 * Today's date as day/month/year; day and month are not zero-padded and the month is made
	 * one-based.
	 */
	public String getDate() {

		String strDate;
		Calendar c = GregorianCalendar.getInstance();

		int yr, mnth, day;

		day = c.get(Calendar.DATE);
		mnth = c.get(Calendar.MONTH);
		yr = (int) c.get(Calendar.YEAR);

		strDate = day + "/" + (mnth + 1) + "/" + yr;
		return strDate;
	}

	/**
	 * Runs the validator only when the sum has changed and a term is selected. If the sum fails,
	 * focus is handed back to the sum field; if it passes, the rider fields, FAB and rider flags
	 * are refreshed.
	 */
	private void validateSumAssured() {

		long newSumAssured = getSumAssured();

		// Without a selected term the validator is skipped, and the validation flag stays as the
		// text watcher left it.
		if (oldSumAssured != newSumAssured && spinnerTerm.getSelectedItem() != null) {

			validator.validateSumAssured(newSumAssured);

			if (!planModel.isSAValidated()) {
				// Posting the focus request lets the current focus change finish first, so focus
				// lands back on the sum field.
				txtSumAssured.post(new Runnable() {
					public void run() {
						txtSumAssured.requestFocus();
					}
				});

			} else {

				// A sum below the TR minimum disables the TR field.
				if (getSumAssured() < defVal.getTRMin()) {
					enableDisableTR(false);
				}
				enableDisableDAB(planModel.isEnableDAB());
				enableDisableTR(planModel.isEnableTR());
				enableDisableCIR(planModel.isEnableCIR());
				// The FAB column depends on the sum assured, so it is set before setFABValue
				// reloads the FAB figure.
				planModel.setFABColumn(newSumAssured);

				planModel.setDABValidated(true);
				planModel.setTRValidated(true);
				planModel.setCIRValidated(true);

				setFABValue();

				oldSumAssured = newSumAssured;
			}

		} else if (oldSumAssured == newSumAssured) {
			// Re-entering the accepted sum restores the flag that the text watcher cleared.
			planModel.setSAValidated(true);
		}

	}

	/**
	 * Reloads the plan's bonus for the current model state and shows it in the bonus field.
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
	 * Checks the age with the validator, then refreshes the rider fields. Each rider flag is read
	 * before its field is refreshed and written back after.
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
	 * Validates the CIR sum; on failure focus goes back to the CIR field, and on success the sum
	 * is remembered.
	 */
	private void validateCIR() {

		long newSumCIR = getCIRSum();
		validator.validateCIR(newSumCIR);

		if (!planModel.isCIRValidated()) {
			txtSumCIR.post(new Runnable() {
				public void run() {
					txtSumCIR.requestFocus();
				}
			});
		} else if (oldSumCIR != newSumCIR && planModel.isCIRValidated()) {
			oldSumCIR = newSumCIR;
		}

		// A zero CIR sum sets the PWB spinner back to its first item.
		if (newSumCIR == 0) {
			spinnerPWB.setSelection(0);
		}

	}

	/**
	 * Same pattern as validateCIR, for the DAB sum.
	 */
	private void validateDAB() {
		long newSumDAB = getDABSum();
		validator.validateDAB(newSumDAB);

		if (!planModel.isDABValidated()) {
			txtSumDAB.post(new Runnable() {
				public void run() {
					txtSumDAB.requestFocus();
				}
			});
		} else if (oldSumDab != newSumDAB && planModel.isDABValidated()) {
			oldSumDab = newSumDAB;
		}

	}

	/**
	 * Same pattern as validateCIR, for the TR sum.
	 */
	private void validateTR() {

		long newSumTR = getTRSum();
		validator.validateTR(newSumTR);

		if (!planModel.isTRValidated()) {
			txtSumTR.post(new Runnable() {
				public void run() {
					txtSumTR.requestFocus();
				}
			});

		} else if (oldSumTR != newSumTR && planModel.isTRValidated()) {

			oldSumTR = newSumTR;

		}

	}

	// Functions which send information to model.
	public int getPlan() {
		return this.plan;
	}

	public String getMode() {
		return spinnerMode.getSelectedItem().toString();
	}

	/**
	 * Empty or non-numeric text gives 0. The field starts at 30.
	 */
	public int getTax() {
		int tax = 0;
		try {
			tax = Integer.parseInt(etTax.getText().toString());
		} catch (Exception e) {
		}
		return tax;
	}

	/**
	 * Throws if the age spinner has no selection or its label is not a number.
	 */
	public int getAge() {
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());

	}

	public String getExtraAge() {
		return spinnerAgeExtra.getSelectedItem().toString();
	}

	private String getName() {
		String str = "";
		if (txtName.getText() != null) {
			str = txtName.getText().toString();
		}
		return str;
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
	 * The rider sum getters return 0 for empty or non-numeric text, so an empty rider field counts
	 * as no cover.
	 */
	private long getDABSum() {

		long dabSum = 0;
		try {
			dabSum = Long.parseLong(txtSumDAB.getText().toString());
		} catch (Exception e) {
		}

		return dabSum;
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

	/**
	 * Writes "0" whatever string is passed; the text watcher treats "0" as no change, so the DAB
	 * flag stays set.
	 */
	private void setDABValue(String string) {

		txtSumDAB.setText("0");

	}

	private void setTRValue(String string) {
		txtSumTR.setText("0");
	}

	private void setCIRValue(String string) {
		txtSumCIR.setText("0");
	}

	// Menu

	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_plan_details, menu);

		return true;
	}

	/**
	 * The home button acts like the system back button; either way the superclass result is
	 * returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.plan_details:
			Intent intent = new Intent(getBaseContext(),
					PlanDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Back and Preview first check the typed birth date against the age bounds. A sum not yet
		// validated is worked out from the entered figure before going on.
		if (v.getId() == btnBack.getId()) {
			if (Utilities.isDateValidate(this.plan, getDateOfBirth(), minAge,
					maxAge)) {
				if (planModel.isSAValidated()) {
					goBack();
				} else {
					CalculateSumAssured();
					goBack();
				}
			}

			else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == chkContinuation.getId()) {
			// Copies the checkbox state into the model's advance premium continuation flag.
			if (chkContinuation.isChecked()) {
				planModel.setAdvPreContinuation(true);
			} else {
				planModel.setAdvPreContinuation(false);
			}
		} else if (v.getId() == img_info.getId()) {

			Intent intent = new Intent(getBaseContext(),
					PlanInfoDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("plan", String.valueOf(plan));
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v.getId() == btnPreview.getId()) {
			if (Utilities.isDateValidate(this.plan, getDateOfBirth(), minAge,
					maxAge)) {
				if (planModel.isSAValidated()) {
					getPreview();
				} else {
					CalculateSumAssured();
					getPreview();
				}
			}

			else {
				Toast.makeText(
						getApplicationContext(),
						"Please select age between " + String.valueOf(minAge)
								+ " to " + String.valueOf(maxAge),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == dateBtn.getId()) {
			showDialog(DATE_DIALOG_ID);
		}

	}
	
	

	/**
	 * Shows the pressed state by turning the text red until the finger lifts. Returning false
	 * passes the touch on, so onClick still fires.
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

		// Each branch is chosen by comparing ids, so every spinner must have its own id.
		if (parent.getId() == spinnerMode.getId()) {

			mode = getMode();
			planModel.setMode(mode);

			// The mode branch waits until the term list exists; before that it only stores the
			// mode in the model.
			if (oldMode != mode && spinnerTerm.getSelectedItem() != null) {

				setModeYears();
				enableDisableAdvPre();
				oldMode = mode;
			}

		} else if (parent.getId() == spinnerTerm.getId()) {
			// Term changes rebuild the PPT list and reload bonus and FAB. TR and CIR are zeroed
			// when the validator says they do not apply.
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

		} else if (parent.getId() == spinnerPWB.getId()) {
			// PWB is recorded as chosen only when YES is picked and the CIR sum is nonzero;
			// otherwise the spinner returns to its first item.
			boolean chkPWB = false;

			if (spinnerPWB.getSelectedItem().toString()
					.equalsIgnoreCase("YES")) {
				if (getCIRSum() == 0) {
					spinnerPWB.setSelection(0);
				} else {
					chkPWB = true;
				}
			}
			planModel.setChkPWBSelected(chkPWB);

		} else if (parent.getId() == spinnerAge.getId()) {

			// The age is stored in the model before validation and before terms are loaded, since
			// both follow the model's age.
			planModel.setAge(getAge());
			validateAge();
			initTermSpinner();

		}

		else if (parent.getId() == spinnerSumOption.getId()) {
			setSumOption();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Losing focus validates a field: the sum field runs CalculateSumAssured and each rider runs
	 * its own validate method. Gaining focus records the field for Back and Preview; a rider that
	 * was already validated has its text reset to "0".
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (view.getId() == txtSumAssured.getId()) {

			if (!hasFocus) {

				CalculateSumAssured();

			} else if (hasFocus) {
				focusedView = (EditText) txtSumAssured;
			}

		}

		else if (view.getId() == txtSumDAB.getId()) {

			if (!hasFocus) {
				validateDAB();
			} else if (hasFocus) {
				if (planModel.isDABValidated()) {
					setDABValue(String.valueOf(planModel.getSumDAB()));
				}

				focusedView = (EditText) txtSumDAB;
			}

		}

		else if (view.getId() == txtSumTR.getId()) {
			if (!hasFocus) {
				validateTR();
			} else if (hasFocus) {

				if (planModel.isTRValidated()) {
					setTRValue(String.valueOf(planModel.getSumTR()));
				}

				focusedView = (EditText) txtSumTR;
			}

		}

		else if (view.getId() == txtSumCIR.getId()) {

			if (!hasFocus) {
				validateCIR();
			} else if (hasFocus) {

				if (planModel.isCIRValidated()) {
					setCIRValue(String.valueOf(planModel.getSumCIR()));
				}

				focusedView = (EditText) txtSumCIR;
			}
		}

	}

	/**
	 * Long.MIN_VALUE marks a sum not yet worked out from the entered figure; CalculateSumAssured
	 * and setSumOption replace it.
	 */
	private long sumAssured = Long.MIN_VALUE;

	private String getSumOptionValue() {
		return spinnerSumOption.getSelectedItem().toString();
	}

	/**
	 * Switches the heading to match the option the user picked, then clears the entered figure.
	 */
	private void setSumOption() {

		if (getSumOptionValue().contains("Sum")) {
			sumHead_tv.setText(getResources().getString(R.string.sum_assured));
		} else if (getSumOptionValue().contains("Premium")) {
			sumHead_tv.setText(getResources().getString(R.string.premium));
		} else if (getSumOptionValue().contains("Maturity")) {
			sumHead_tv.setText(getResources().getString(R.string.maturity_amnt));
		}
		// Clearing the text fires the watcher, which sets sumAssured to Long.MIN_VALUE; the next
		// line then sets it to 0.
		txtSumAssured.setText("");
		setSumAssured(0L);

	}

	private long getSumAssured() {

		return sumAssured;

	}

	/**
	 * The raw figure typed in the sum field, read as a sum, a premium or a maturity amount
	 * depending on the option; empty or non-numeric text gives 0.
	 */
	private long getEnteredSum() {

		long sum = 0;
		try {
			sum = Long.parseLong(txtSumAssured.getText().toString());
		} catch (Exception e) {
		}
		return sum;

	}

	/**
	 * Turns the entered figure into a sum assured according to the option spinner, then validates
	 * it and refreshes FAB. Premium and maturity results below the plan minimum are raised to that
	 * minimum.
	 */
	private void CalculateSumAssured() {

		if (getSumOptionValue().contains("Sum")) {
			setSumAssured(getEnteredSum());
			validateSumAssured();
		} else if (getSumOptionValue().contains("Premium")) {
			// With mode "All", a premium is read as a yearly one.
			if (getMode().equalsIgnoreCase("All")) {
				setModeYears("Yearly");
				planModel.setMode("Yearly");
			} else {
				setModeYears(getMode());
				planModel.setMode(getMode());
			}
			planModel.setPpt(getPpt());
			// The premium is made yearly before the reverse calculation: 5000 entered in Half
			// Yearly mode has modeFactor 2 and becomes 10000.
			planModel.setEntered_sum(getEnteredSum() * modeFactor);
			Long reverseSum = premiumCalculator.calculateReverseSum();

			if (reverseSum <= defVal.getSumAssuredMin()) {
				reverseSum = (long) defVal.getSumAssuredMin();
			}

			setSumAssured(reverseSum);
			validateSumAssured();

		} else if (getSumOptionValue().contains("Maturity")) {

			long sum = maturity.getSumFromMaturity(plan,
					getEnteredSum(), getTerm(), getBonus(), getFAB());
			if (sum <= defVal.getSumAssuredMin()) {
				sum = (long) defVal.getSumAssuredMin();
			}
			setSumAssured(sum);
			validateSumAssured();

		}

		// Runs for every option, so the FAB column follows the latest sum.
		planModel.setFABColumn(getSumAssured());
		setFABValue();

	}

	private void setSumAssured(long sum) {

		sumAssured = sum;

	}

	/**
	 * Runs on WSTask's background thread. It returns null on success, after putting the built
	 * model into the intent as "bun", or the message to show. Only the first entry's name and age
	 * go into IdeaMixModel.
	 */
	private static String calculatePreviewData(Sp_823 sp_823, Intent intent) {

		if (!(sp_823.getPremiumData().isEmpty())) {

			String modelPreviewName = sp_823.getPremiumData().get(0).getName();
			int modelPreviewAge = sp_823.getPremiumData().get(0).getAge();

			IdeaMixModel model = new IdeaMixModel(modelPreviewName,
					modelPreviewAge);

			Bundle bundle = new Bundle();
			String dbPath = "/data/data/" + sp_823.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(sp_823.getApplicationContext(),
					dbPath, sp_823.getPremiumData(), model);

			int val = 0;

			// A result of zero or less means the values could not be calculated, and the user is
			// asked to correct them.
			val = calculator.calculateSpecificPlan();

			if (val > 0) {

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

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Builds one text row of 13 columns per entry marked for preview: a one-based index, then
	 * date, age, plan, term/PPT, mode, sum assured, basic, rider and total premiums, DAB, TR and
	 * second premium. An exception ends the loop, and the rows built so far are returned.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> elements = new ArrayList<String[]>();
		try {
			for (int i = 0; i < premiumData.size(); i++) {

				if (premiumData.get(i).isPreviewSelected()) {
					elements.add(new String[] {
							String.valueOf(i + 1),
							String.valueOf(premiumData.get(i).getStrDate()),
							String.valueOf(premiumData.get(i).getAge()),
							String.valueOf(premiumData.get(i).getPlan()),
							String.valueOf(premiumData.get(i).getTerm()) + "/"
									+ String.valueOf(premiumData.get(i).getPpt()),
							String.valueOf(premiumData.get(i).getMode()),
							String.valueOf(premiumData.get(i).getSumAssured()),
							String.valueOf(premiumData.get(i)
									.getBasicPremium()),
							String.valueOf(premiumData.get(i)
									.getRiderPremium()),
							String.valueOf(premiumData.get(i)
									.getTotalPremium()),
							String.valueOf(premiumData.get(i).getSumDAB()),
							String.valueOf(premiumData.get(i).getSumTR()),
							String.valueOf(premiumData.get(i)
									.getSecondPremium()) });
				}
			}
		} catch (Exception e) {
		}

		return elements;

	}

	/**
	 * Tracks edits to one sum field. Any edit clears that field's validation flag, so Back and
	 * Preview must revalidate it.
	 */
	class MyTextWatcher implements android.text.TextWatcher {
		private View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		public void afterTextChanged(Editable editable) {

			// Start Sum Assured Validation
			if (view.getId() == txtSumAssured.getId()) {

				// The sum goes back to the Long.MIN_VALUE mark until the user leaves the field or
				// presses a button.
				planModel.setSAValidated(false);
				sumAssured = Long.MIN_VALUE;
				isSumInitlized = true;
				if (getSumAssured() >= defVal.getSumAssuredMin()) {
					validateSumAssured();
				}

			}

			// DAB
			else if (view.getId() == txtSumDAB.getId()) {
				// Rider text of exactly "0" leaves the flag alone, so the "0" written by
				// setDABValue and the term branch doesn't force revalidation.
				if (!txtSumDAB.getText().toString().equals("0")) {
					planModel.setDABValidated(false);
				}
			}

			// TR
			else if (view.getId() == txtSumTR.getId()) {
				if (!txtSumTR.getText().toString().equals("0")) {
					planModel.setTRValidated(false);
				}
			}

			// CIR
			else if (view.getId() == txtSumCIR.getId()) {
				if (!txtSumCIR.getText().toString().equals("0")) {

					planModel.setCIRValidated(false);

				}

			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * The birth date as shown in the field, day/month/year, or empty if none has been picked.
	 */
	private String getDateOfBirth() {

		return txtDate.getText().toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case DATE_DIALOG_ID:

			// open the picker on today's date
			Calendar cal = Calendar.getInstance();
			int curYear = cal.get(Calendar.YEAR);
			int curMonth = cal.get(Calendar.MONTH);
			int curDay = cal.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, curYear, curMonth,
					curDay);
		}
		return null;
	}

	/** Listener for the date of birth picker */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()

	{

		// Writes the picked date into the field as dd/MM/yyyy, then derives the age and selects it
		// in the age spinner.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay)

		{
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			String sYear = String.valueOf(year);
			String sMonth = String.valueOf(selectedMonth + 1);
			String sDay = String.valueOf(selectedDay);

			// The month is zero-based, so index 8 is shown as "09" and index 9 as "10"; padding
			// below 9 gives two digits for every month.
			if (month < 9) {
				sMonth = "0" + sMonth;
			}

			if (day < 10) {
				sDay = "0" + sDay;
			}

			txtDate.setText(sDay + "/" + sMonth + "/" + sYear);
			// Selecting the derived age fires the age branch of onItemSelected, which revalidates
			// and reloads terms.
			getProperAge();

		}

	};

	/**
	 * Asks dateCalc for the age under this plan's rules for the entered birth date. An age outside
	 * the bounds only shows a message; the spinner is then set to the row for that age.
	 */
	private void getProperAge() {

		String age = dateCalc.getCurrentAge(plan, getDateOfBirth());

		if (Integer.parseInt(age) >= minAge
				&& Integer.parseInt(age) <= maxAge) {

		} else {
			Toast.makeText(
					getApplicationContext(),
					"Please select age between " + String.valueOf(minAge)
							+ " to " + String.valueOf(maxAge), Toast.LENGTH_SHORT).show();
		}
		spinnerPos = adapterAge.getPosition(age);
		spinnerAge.setSelection(spinnerPos);

	}

	// Work started in thread

	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Static, so the task holds the activity only through this field set by attach. The intent
		 * and message made in the background are kept for onPostExecute.
		 */
		private Sp_823 activity = null;
		private String exception = null;
		private boolean isFinished;
		private Intent intent = null;

		public void attach(Sp_823 activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is kept in the static field so onPostExecute can dismiss it.
			myPd_ring = ProgressDialog.show(activity, "Please wait",
					"Calculation in Process....", true);
			myPd_ring.setCancelable(true);
			myPd_ring.setInverseBackgroundForced(true);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Builds the preview intent off the main thread; its extras are filled even when
			// calculatePreviewData returns a message.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);

			Bundle fbundle = new Bundle();

			// The static plan lists, mode premiums and medical text are read here as set by
			// onCreate and getPreview.
			fbundle.putStringArrayList("planlist", myPlanArray);
			fbundle.putStringArrayList("planNolist", myPlanNoArray);
			fbundle.putStringArrayList("modePrem", modePremium);

			fbundle.putString("medical", medical_reqired);
			fbundle.putString("agntCpy", "true");

			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("bundle", fbundle);

			return null;

		}

		/**
		 * On the main thread: dismisses the dialog, then shows the message or opens the preview.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			isFinished = true;
			myPd_ring.dismiss();

			if (exception != null) {
				CustomAlert.getAlert(exception, activity);
			} else {

				activity.startActivity(intent);

			}

		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}

	}

	// Start Getting All Modes Premium

	private int modeFactor = 1;
	/**
	 * Fraction of a year per instalment; with modeFactor (instalments per year) it starts at the
	 * yearly values 1 and 1.
	 */
	private double years = (double) 1.0;

	/**
	 * Starts a new mode premium list and fills it from a freshly reset calculator.
	 */
	private void getModeWisePremium() {

		modePremium = new ArrayList<String>();

		premiumCalculator.resetPremiumCalc();
		this.getpremium();

	}

	/**
	 * Fills modePremium in a fixed order of six: yearly and half-yearly premiums with service tax,
	 * then four "N/A" entries. The calculator is reset between modes so one mode's figures do not
	 * carry into the next.
	 */
	public void getpremium() {

		yearly_pre = getPremiumByMode("Yearly");
		modePremium.add(Utilities.getPremiumWithST(yearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		halfyearly_pre = getPremiumByMode("Half Yearly");
		modePremium.add(Utilities.getPremiumWithST(halfyearly_pre,
				defVal.getServiceTax()[0]));
		premiumCalculator.resetPremiumCalc();

		modePremium.add("N/A");
		modePremium.add("N/A");
		modePremium.add("N/A");
		modePremium.add("N/A");

	}

	/**
	 * Sets the model to the given mode and returns the calculator's total premium for it. This
	 * leaves the model and oldMode on the last mode asked for, Half Yearly after getpremium.
	 */
	private int getPremiumByMode(String string) {

		planModel.setMode(string);

		if (this.oldMode != string) {
			setModeYears(string);
			this.oldMode = string;
		}

		return premiumCalculator.getTotalPremium();

	}

	/**
	 * Same mapping as setModeYears(), but from a given mode name, so premiums can be worked out
	 * for modes other than the selected one.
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
			years = (double) (1 / 12.0);
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("Monthly ECS")) {
			years = (double) (1 / 12.0);
			modeFactor = 12;

		} else if (mode.equalsIgnoreCase("SSS")) {
			years = (double) (1 / 12.0);
			modeFactor = 12;

		}
		planModel.setModeYears(years);
	}

}
