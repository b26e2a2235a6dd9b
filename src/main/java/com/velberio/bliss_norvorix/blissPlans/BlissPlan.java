/*
 * Shows insurance plans as an image grid and as a numbered spinner, and opens the chosen plan's
 * own activity for a result; each result fills rows of a table whose checkboxes decide which plans
 * count toward the total premium and toward the presentation. Preview runs WSTask, which shows a
 * progress dialog on the UI thread, runs IdeaMixCalculator in the background, and then starts
 * IdeaMixActivity with the plan details, the mode-wise premiums and the progress labels it
 * gathered. Much of the state is static: selected_plan, the calculator, the task, the dialog and
 * its progress views. This lets the static setters near the end post progress updates through
 * progressBarHandler, and lets the task outlive a configuration change through
 * onRetainNonConfigurationInstance. The dialog views exist only after showProgressDialog has run,
 * so the static setters that touch them must not be called before it.
 */
package com.velberio.bliss_norvorix.blissPlans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.velberio.bliss_norvorix.BlissValue;
import com.velberio.bliss_norvorix.GridviewAdapter;
import com.velberio.bliss_norvorix.IdeaMixActivity;
import com.velberio.bliss_norvorix.Old_Joy;
import com.velberio.bliss_norvorix.R;

import norvorix.BIMData;
import norvorix.IMC_Model;
import norvorix.IdeaMixCalculator;
import norvorix.IdeaMixModel;

import java.util.ArrayList;
import java.util.Arrays;

import register.AppStatus;

public class BlissPlan extends Activity {

	/**
	 * Plan rows shown in the table, in table order; a row's checkbox index is its position here.
	 * After each plan result this list is replaced by the one from blissvalue, and it is restored
	 * from the saved state on recreation.
	 */
	private ArrayList<BIMData> premiumData;
	private boolean isOptionDlgShowing;
	/**
	 * isBackPressed is set in onBackPressed and saved with the state; isPlanAdded becomes true
	 * once any plan rows exist.
	 */
	private boolean isBackPressed, isPlanAdded;
	private ArrayList<String> listMenu;
	private GridviewAdapter mAdapter;
	private GridView gridView;
	private Spinner mySpinner;
	/**
	 * Static plan code set by every launch branch and later passed to calculateBlissPlan, so
	 * Preview works with the code of the most recently launched plan. The codes are not the
	 * spinner numbers; for example, spinner "3" sets "4".
	 */
	private static String selected_plan;
	private String selectedPlanName;
	private int ideaMixAge;
	private String ideaMixName;

	// Plans Images
	private int plan_images[] = { R.drawable.money,
			R.drawable.sp162, R.drawable.sp164, R.drawable.sp167, R.drawable.sp190,
			R.drawable.e133, R.drawable.e149, R.drawable.m179, R.drawable.m178,
			R.drawable.sp165, };

	/**
	 * Filled by each CustomCheckBox constructor at the index it was given, so indexes must arrive
	 * in order starting at its current size.
	 */
	private ArrayList<CustomCheckBox> listChkBox;
	private ArrayList<Integer> listIcon;

	// Plans no
	private String plan_nos[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", };
	// Plans Name
	private String plan_names[] = { "Retire Rich-I", "Retire Rich-II", "New Bima Shree", "Golden Money Back",
			"New Jeevan Shiksha Plan","Kanyadaan","Education Planner","Happy Family",
			"Estate Creation Plan", "Jeevan Kuber", };
	/**
	 * tl and tr are reused by displayTable for each row it appends; displayTblOnOrientationChange
	 * uses locals instead.
	 */
	private TableLayout tl;
	private TableRow tr;
	/**
	 * Created fresh by each preview calculation; the dialog's Cancel button stops it and clears it
	 * to null.
	 */
	private static IdeaMixCalculator calculator;

	private Button btnPreview;
	private static WSTask wsTask;

	/**
	 * Set by Cancel and reset in onPreExecute; while it is true, onPostExecute neither shows a
	 * message nor launches the presentation.
	 */
	private static boolean isStopped;
	private static Dialog dialog;
	/**
	 * Assigned only inside showProgressDialog; the static setters below dereference them from
	 * posted runnables.
	 */
	public static ProgressBar progressBarPlan, progressBarTerm;
	public static TextView tvCommon, tvPlan, tvTerm;
	public static ProgressDialog myPd_ring;

	/**
	 * Created in onCreate on the main thread, so runnables posted to it update views on the UI
	 * thread, whichever thread calls the setters.
	 */
	public static Handler progressBarHandler;
	/**
	 * Both are reset to 0 before each preview run.
	 */
	public static int progressStatusPlan, progressStatusTerm;
	/**
	 * Recreated empty by each showProgressDialog, appended to by setCommonText and setPlanNo, and
	 * sent to IdeaMixActivity as "planlist" and "planNolist".
	 */
	private static ArrayList<String> myPlanArray, myPlanNoArray;
	/**
	 * Static so that the static WSTask can read it in onPostExecute to set the "agntCpy" extra.
	 */
	private static CheckBox agentCpy_cb;

	/**
	 * Builds the grid and the spinner, restores or initialises the plan rows and the tax values,
	 * wires the grid, spinner button and Preview handlers, and finally re-shows progress for a
	 * task carried over from the previous instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bliss_plan);

		progressBarHandler = new Handler();

		// DemoRegister
		AppStatus as = new AppStatus(getApplicationContext());
		// The click handlers compare this with "demo" ignoring case; in that status every plan
		// launch only shows the registration dialog.
		appStatus = as.getAppStatus();

		blissvalue = new BlissValue();
		// Must run before the adapter is built, because the adapter receives listMenu and
		// listIcon.
		prepareList();
		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = findViewById(R.id.gridView1);
		// Setting the Adapter with the grid view
		gridView.setAdapter(mAdapter);

		try {

			completeScrollView = findViewById(R.id.completeScrollView);
			// Stays hidden until onActivityResult receives a plan and swaps it in for the grid.
			completeScrollView.setVisibility(View.GONE);

			mySpinner = findViewById(R.id.plans_list_spinner);

			MyAdapter adapter = new MyAdapter(this, R.layout.row, plan_nos);
			mySpinner.setAdapter(adapter);
			et_taxLimit = findViewById(R.id.taxLimit_etxt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		et_tpp = findViewById(R.id.tpp_etxt);
		// Starts at "0" and is later overwritten by showTotalPrem whenever the table or a checkbox
		// changes.
		et_tpp.setText("0");
		head = findViewById(R.id.textView1);

		sc = findViewById(R.id.scrollView1);
		// Its visibility later decides whether onBackPressed restarts the screen or just finishes
		// it.
		sc.setVisibility(View.GONE);

		// Must exist before any table rows are built, because each CustomCheckBox registers itself
		// here in its constructor.
		listChkBox = new ArrayList<>();

		if (savedInstanceState != null) {
			// "list" is saved only when premiumData is non-empty, so get(0) below always has an
			// element.
			if (savedInstanceState.getSerializable("list") != null) {
				int position = savedInstanceState.getInt("selectedPlan");
				mySpinner.setSelection(position);
				premiumData = (ArrayList<BIMData>) savedInstanceState
						.getSerializable("list");
				isPlanAdded = true;
				ideaMixAge = premiumData.get(0).getAge();
				// Rebuilds the rows from the restored list; count starts at 0 in the new instance,
				// so the row labels run 1, 2, 3 and so on again.
				displayTblOnOrientationChange(premiumData);
			} else {
				premiumData = new ArrayList<>();
			}
		} else {

			// Fresh start only: the tax limit defaults to 45000, and the static BIMData plan total
			// and tax are reset to 0 and 30. On recreation these lines are skipped, so the static
			// values carry over.
			et_taxLimit.setText(String.valueOf(45000));
			// Static plan totals and tax
			BIMData.setTotalPlans(0);
			BIMData.setTax(30);

			premiumData = new ArrayList<>();
		}

		et_Tax = (EditText) findViewById(R.id.tax_etxt);
		// Shows 30 on a fresh start, or the value Preview last stored through BIMData.setTax.
		et_Tax.setText(String.valueOf(BIMData.getTax()));
		et_Tax.setFocusableInTouchMode(true);

		agentCpy_cb = (CheckBox) findViewById(R.id.agentCpy_checkBox);

		// Dispatches on the grid label text. In each non-demo branch, selected_plan is set and the
		// plan activity is started with request code 0, which onActivityResult filters on. Retire
		// Rich-I and II share RetireRich1 and differ only by the "plan_no" extra, 914 or 915.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(android.widget.AdapterView<?> parent,
					android.view.View v, int position, long id) {
				// Clicked item value
				String itemValue = (String) mAdapter.getItem(position);

				if (itemValue.equals("Retire Rich-I")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "1";
						Intent i = new Intent(getBaseContext(),
								RetireRich1.class);
						Bundle b = new Bundle();
						b.putInt("plan_no", 914);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				} else if (itemValue.equals("Retire Rich-II")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "2";
						Intent i = new Intent(getBaseContext(), RetireRich1.class);
						Bundle b = new Bundle();
						b.putInt("plan_no", 915);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				} else if (itemValue.equals("Crorepati Forever")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "3";
						Intent i = new Intent(getBaseContext(), Crorepati_plan.class);
						Bundle b = new Bundle();
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				} else if (itemValue.equals("New Bima Shree")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "4";
						Intent i = new Intent(getBaseContext(), NewBimaShree.class);
						Bundle b = new Bundle();
						b.putInt("plan_no", 914);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				} else if (itemValue.equals("Golden Money Back")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "5";
						Intent i = new Intent(getBaseContext(),
								GoldenMonetBack.class);
						startActivityForResult(i, 0);
					}
				} else if (itemValue.equals("New Jeevan Shiksha Plan")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "6";
						Intent i = new Intent(getBaseContext(), NewJeevanShiksha.class);
						startActivityForResult(i, 0);
					}
				}else if (itemValue.equals("Kanyadaan")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "7";
						Intent i = new Intent(getBaseContext(), Kanyadan.class);
						startActivityForResult(i, 0);
					}
				}else if (itemValue.equals("Education Planner")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "8";
						Intent i = new Intent(getBaseContext(), EducationPlanner.class);
						startActivityForResult(i, 0);
					}
				}else if (itemValue.equals("Happy Retirement")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "9";
						Intent i = new Intent(getBaseContext(), HappyRetirement.class);
						Bundle b = new Bundle();
						b.putInt("plan_no", 914);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				}else if (itemValue.equals("Old & Joy")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "10";
						Intent i = new Intent(getBaseContext(), Old_Joy.class);
						Bundle b = new Bundle();
						b.putInt("plan_no", 914);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				}else if (itemValue.equals("Happy Family")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "11";
						Intent i = new Intent(getBaseContext(), HappyFamily.class);
						startActivityForResult(i, 0);
					}
				}else if (itemValue.equals("Estate Creation Plan")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "12";
						Intent i = new Intent(getBaseContext(), Estate_creation.class);
						startActivityForResult(i, 0);
					}
				}else if (itemValue.equals("Jeevan Kuber")) {
					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",BlissPlan.this);
					} else {
						selected_plan = "13";
						Intent i = new Intent(getBaseContext(),JeevanKuber.class);
						startActivityForResult(i, 0);
					}
				}
			}

		});

		plan_selected = (Button) findViewById(R.id.button1);
		plan_selected.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View view) {
				// The spinner items are the number strings from plan_nos; selectedPlanName comes
				// from plan_names at the same position. Only this handler assigns it, and
				// onActivityResult stamps whatever value it holds onto the returned plan.
				String choice = mySpinner.getSelectedItem().toString();
				selectedPlanName = plan_names[mySpinner
						.getSelectedItemPosition()];

				// Each choice opens what the grid opens for the same name.
				if (choice.equals("1")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "1";
						Intent i = new Intent(getBaseContext(), RetireRich1.class);

						Bundle b = new Bundle();
						b.putInt("plan_no", 914);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("2")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {

						selected_plan = "2";
						Intent i = new Intent(getBaseContext(), RetireRich1.class);
						Bundle b = new Bundle();
						b.putInt("plan_no", 915);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("3")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						// Spinner numbers and plan codes differ after "2": "3" maps to code "4",
						// "8" to "11", "9" to "12" and "10" to "13".
						selected_plan = "4";
						Intent i = new Intent(getBaseContext(), NewBimaShree.class);
						Bundle b = new Bundle();
						b.putInt("plan_no", 914);
						i.putExtra("bundle", b);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("4")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog(
								"Please Register Your Application For Full Features!",
								BlissPlan.this);
					} else {
						selected_plan = "5";
						Intent i = new Intent(getBaseContext(),GoldenMonetBack.class);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("5")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", BlissPlan.this);
					} else {
						selected_plan = "6";
						Intent i = new Intent(getBaseContext(), NewJeevanShiksha.class);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("6")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",BlissPlan.this);
					} else {
						selected_plan = "7";
						Intent i = new Intent(getBaseContext(), Kanyadan.class);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("7")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",BlissPlan.this);
					} else {
						selected_plan = "8";
						Intent i = new Intent(getBaseContext(), EducationPlanner.class);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("8")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",BlissPlan.this);
					} else {
						selected_plan = "11";
						Intent i = new Intent(getBaseContext(), HappyFamily.class);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("9")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",BlissPlan.this);
					} else {
						selected_plan = "12";
						Intent i = new Intent(getBaseContext(), Estate_creation.class);
						startActivityForResult(i, 0);
					}
				} else if (choice.equals("10")) {

					if (appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!",BlissPlan.this);
					} else {
						selected_plan = "13";
						Intent i = new Intent(getBaseContext(), JeevanKuber.class);
						startActivityForResult(i, 0);
					}
				}
			};
		});

		// Colours the label red while the button is pressed; returning false lets the click still
		// reach the OnClickListener.
		plan_selected.setOnTouchListener(new Button.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					plan_selected.setTextColor(Color.RED);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					plan_selected.setTextColor(Color.BLACK);
				}
				return false;
			}
		});

		btnPreview = (Button) findViewById(R.id.preview_button);
		btnPreview.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				try
				{
					// There are two guards: rows must exist, and the static BIMData plan total
					// must be above 0. Otherwise a dialog explains which is missing and no task
					// starts.
					if (!premiumData.isEmpty()) {

						if (BIMData.getTotalPlans() > 0) {
							// The current tax fields are copied into static BIMData before the
							// calculation starts; an unparsable field is stored as 0.
							BIMData.setTax(getTax());
							BIMData.setTaxLimit(getTaxLimit());

							progressStatusPlan = 0;
							progressStatusTerm = 0;

							// A new task is made for every click and attached before execute,
							// because onPreExecute reads the activity at once.
							wsTask = new WSTask();
							wsTask.attach(BlissPlan.this);
							wsTask.execute();
						} else {
							showDialog("Please Select Plans for Presentation.",
									BlissPlan.this);
						}
					} else {
						showDialog("Please Add Plans for Presentation.",
								BlissPlan.this);
					}
				} catch (Exception e)
				{
					Log.e("Exception", e.getMessage());
				}
			}

		});
		btnPreview.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnPreview.setTextColor(Color.RED);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnPreview.setTextColor(Color.BLACK);
				}

				return false;
			}
		});

		// On recreation this returns the task handed over by onRetainNonConfigurationInstance. If
		// it is still running, a new dialog is built so that the static progress views point at
		// views of this instance.
		wsTask = (WSTask) getLastNonConfigurationInstance();

		if (wsTask != null && !wsTask.isFinished()) {
			showProgressDialog(premiumData, BlissPlan.this);
		}

	}

	// **** initialize the items of list **
	public void prepareList() {

		// Ten names from plan_names plus "Old & Joy" give 11 labels, and ten images plus the
		// pension icon give 11 icons, so the labels and icons stay aligned by index.
		listMenu = new ArrayList<>();
		listMenu = new ArrayList<>(Arrays.asList(plan_names));
		listIcon = new ArrayList<>();
		for (int j = 0; j < plan_images.length; j++) {
			listIcon.add(plan_images[j]);
		}
		// The grid's click handler opens Old_Joy on this label, which plan_names (shared with the
		// spinner) lacks.
		listMenu.add("Old & Joy");
		listIcon.add(R.drawable.pension);

	}

	/**
	 * Adds getTotalPremium of only the rows whose preview flag is set. For example, rows of 12000
	 * and 8000 with the second unchecked give 12000. An exception part way through is swallowed,
	 * and the sum so far is returned.
	 */
	private int showTotalPrem() {
		int total = 0;

		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {
					total += premiumData.get(i).getTotalPremium();
				}
			}
		} catch (Exception e) {
			// TODO: handle exception
		}

		return total;
	}

	/**
	 * Acts only on request code 0 with a result Intent. The plan activity returns a Bundle
	 * "bundle" holding a BIMData under "bim".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
		if (requestCode == 0) {

			if (data != null) {
				gridView.setVisibility(View.GONE);
				completeScrollView.setVisibility(View.VISIBLE);

				Bundle bundle = data.getBundleExtra("bundle");
				// The returned plan supplies the age and name and receives the plan name, but the
				// rows shown come from blissvalue.getBimvalue(), which replaces premiumData.
				bimData = (BIMData) bundle.get("bim");
				bimData.setPlanName(selectedPlanName);
				ideaMixAge = bimData.getAge();
				ideaMixName = bimData.getName();
				premiumData = blissvalue.getBimvalue();

				sc.setVisibility(View.VISIBLE);

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

				displayTable();
				isPlanAdded = true;
				// Once a plan has been added, the spinner and its button are hidden and the grid
				// is gone too, so a return to the chooser goes through onBackPressed.
				mySpinner.setVisibility(View.GONE);
				plan_selected.setVisibility(View.GONE);
				head.setText("Click on Preview to Show Proper Presentation");

				return;
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saved only when non-empty; onCreate treats the presence of "list" as the sign that plans
		// were added.
		if (!premiumData.isEmpty()) {
			savedInstanceState.putSerializable("list", premiumData);
			savedInstanceState.putInt("selectedPlan",
					mySpinner.getSelectedItemPosition());
		}

		savedInstanceState.putBoolean("isOptionDlgShowing",
				isOptionDlgShowing);
		savedInstanceState.putBoolean("isBackPressed", isBackPressed);
	}

	/**
	 * Hands the running task to the next instance, which fetches it with
	 * getLastNonConfigurationInstance in onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return (wsTask);
	}

	public ArrayList<BIMData> getPremiumData() {
		return premiumData;
	}

	/**
	 * Appends one row per entry to R.id.table without removing the existing rows. The columns are
	 * checkbox/number, date, age, plan, term/ppt, mode, sum assured, basic, rider and total
	 * premium, and the total field is refreshed at the end.
	 */
	private void displayTable() {

		if (premiumData.size() > 0) {

			for (int i = 0; i < premiumData.size(); i++) {

				// ******************************Add Single Row in TABLE
				// LAYOUT*********************
				tl = (TableLayout) findViewById(R.id.table);
				tl.setHorizontalScrollBarEnabled(true);
				tl.setPadding(5, 5, 5, 15);
				// The 1-pixel margins on a row with a black background leave thin black lines
				// between the cells.
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.setMargins(1, 1, 1, 1);
				final BIMData data = premiumData.get(i);
				// A positive child age is shown in place of the proposer's age; for example, a
				// child age of 5 with an age of 35 displays 5.
				int age = (data.getChildAge() > 0) ? data.getChildAge() : data
						.getAge();

				tr = new TableRow(this);
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

				CustomCheckBox chk = new CustomCheckBox(this, count, tr);
				TextView tv0 = new TextView(this);
				TextView tv1 = new TextView(this);
				TextView tv2 = new TextView(this);
				TextView tv3 = new TextView(this);
				TextView tv4 = new TextView(this);
				TextView tv5 = new TextView(this);
				TextView tv6 = new TextView(this);
				TextView tv7 = new TextView(this);
				TextView tv8 = new TextView(this);
				TextView tv9 = new TextView(this);
				int txtSize = 20;
				tv1.setTextSize(txtSize);
				tv2.setTextSize(txtSize);
				tv3.setTextSize(txtSize);
				tv4.setTextSize(txtSize);
				tv5.setTextSize(txtSize);
				tv6.setTextSize(txtSize);
				tv7.setTextSize(txtSize);
				tv8.setTextSize(txtSize);
				tv9.setTextSize(txtSize);

				tv1.setHeight(30);
				tv2.setHeight(30);
				tv3.setHeight(30);
				tv4.setHeight(30);
				tv5.setHeight(30);
				tv6.setHeight(30);
				tv7.setHeight(30);
				tv8.setHeight(30);
				tv9.setHeight(30);

				tv1.setGravity(Gravity.CENTER);
				tv2.setGravity(Gravity.CENTER);
				tv3.setGravity(Gravity.CENTER);
				tv4.setGravity(Gravity.CENTER);
				tv5.setGravity(Gravity.CENTER);
				tv6.setGravity(Gravity.CENTER);
				tv7.setGravity(Gravity.CENTER);
				tv8.setGravity(Gravity.CENTER);
				tv9.setGravity(Gravity.CENTER);

				// count is shared across calls, so numbering continues. For example, a first call
				// with two rows gives checkbox indexes 0 and 1 and labels 1 and 2. Odd labels get
				// white cells and even labels get the gradient.
				int rowNo = ++count;
				chk.setText(String.valueOf(rowNo));
				chk.setGravity(Gravity.CENTER);
				chk.setLines(1);
				chk.setTextSize(22);
				chk.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

				tv1.setText(data.getStrDate());
				tv2.setText(String.valueOf(age));
				tv3.setText(String.valueOf(data.getPlan()));
				tv4.setText(data.getTerm() + "/" + data.getPpt());
				tv5.setText(data.getMode());
				tv6.setText(String.valueOf(data.getSumAssured()));
				tv7.setText(String.valueOf(data.getBasicPremium()));
				tv8.setText(String.valueOf(data.getRiderPremium()));

				tv9.setText(String.valueOf(data.getTotalPremium()));

				if (rowNo % 2 != 0) {

					chk.setBackgroundColor(Color.WHITE);
					tv1.setBackgroundColor(Color.WHITE);
					tv2.setBackgroundColor(Color.WHITE);
					tv3.setBackgroundColor(Color.WHITE);
					tv4.setBackgroundColor(Color.WHITE);
					tv5.setBackgroundColor(Color.WHITE);
					tv6.setBackgroundColor(Color.WHITE);
					tv7.setBackgroundColor(Color.WHITE);
					tv8.setBackgroundColor(Color.WHITE);
					tv9.setBackgroundColor(Color.WHITE);

				} else {
					chk.setBackgroundResource(R.drawable.gradient);
					tv1.setBackgroundResource(R.drawable.gradient);
					tv2.setBackgroundResource(R.drawable.gradient);
					tv3.setBackgroundResource(R.drawable.gradient);
					tv4.setBackgroundResource(R.drawable.gradient);
					tv5.setBackgroundResource(R.drawable.gradient);
					tv6.setBackgroundResource(R.drawable.gradient);
					tv7.setBackgroundResource(R.drawable.gradient);
					tv8.setBackgroundResource(R.drawable.gradient);
					tv9.setBackgroundResource(R.drawable.gradient);

				}

				tr.addView(chk, params);
				tr.addView(tv1, params);
				tr.addView(tv2, params);
				tr.addView(tv3, params);
				tr.addView(tv4, params);
				tr.addView(tv5, params);
				tr.addView(tv6, params);
				tr.addView(tv7, params);
				tr.addView(tv8, params);
				tr.addView(tv9, params);
				tr.setBackgroundColor(Color.BLACK);

				tl.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}

		et_tpp.setText(String.valueOf(showTotalPrem()));
	}

	/**
	 * Running row counter used for the row labels and, in displayTable, for the checkbox index; it
	 * is never reset within an instance.
	 */
	private int count = 0;

	/**
	 * Builds the same rows as displayTable, but takes the checkbox index from the loop position,
	 * uses local table variables, and leaves the total field untouched.
	 */
	private void displayTblOnOrientationChange(
			final ArrayList<BIMData> premiumData) {

		if (premiumData.size() > 0) {

			for (int i = 0; i < premiumData.size(); i++) {

				// ******************************Add Single Row in TABLE
				// LAYOUT*********************
				TableLayout tl = (TableLayout) findViewById(R.id.table);
				tl.setHorizontalScrollBarEnabled(true);
				tl.setPadding(5, 5, 5, 15);
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.setMargins(1, 1, 1, 1);
				final BIMData data = premiumData.get(i);
				int age = (data.getChildAge() > 0) ? data.getChildAge() : data
						.getAge();

				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

				int id = i;
				CustomCheckBox chk = new CustomCheckBox(this, id, tr);
				TextView tv0 = new TextView(this);
				TextView tv1 = new TextView(this);
				TextView tv2 = new TextView(this);
				TextView tv3 = new TextView(this);
				TextView tv4 = new TextView(this);
				TextView tv5 = new TextView(this);
				TextView tv6 = new TextView(this);
				TextView tv7 = new TextView(this);
				TextView tv8 = new TextView(this);
				TextView tv9 = new TextView(this);
				int txtSize = 20;
				tv1.setTextSize(txtSize);
				tv2.setTextSize(txtSize);
				tv3.setTextSize(txtSize);
				tv4.setTextSize(txtSize);
				tv5.setTextSize(txtSize);
				tv6.setTextSize(txtSize);
				tv7.setTextSize(txtSize);
				tv8.setTextSize(txtSize);
				tv9.setTextSize(txtSize);

				tv1.setHeight(30);
				tv2.setHeight(30);
				tv3.setHeight(30);
				tv4.setHeight(30);
				tv5.setHeight(30);
				tv6.setHeight(30);
				tv7.setHeight(30);
				tv8.setHeight(30);
				tv9.setHeight(30);

				tv1.setGravity(Gravity.CENTER);
				tv2.setGravity(Gravity.CENTER);
				tv3.setGravity(Gravity.CENTER);
				tv4.setGravity(Gravity.CENTER);
				tv5.setGravity(Gravity.CENTER);
				tv6.setGravity(Gravity.CENTER);
				tv7.setGravity(Gravity.CENTER);
				tv8.setGravity(Gravity.CENTER);
				tv9.setGravity(Gravity.CENTER);

				int rowNo = ++count;
				chk.setText(String.valueOf(rowNo));
				chk.setGravity(Gravity.CENTER);
				chk.setLines(1);
				chk.setTextSize(22);
				chk.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
				tv1.setText(data.getStrDate());
				tv2.setText(String.valueOf(age));
				tv3.setText(String.valueOf(data.getPlan()));
				tv4.setText(data.getTerm() + "/" + data.getPpt());
				tv5.setText(data.getMode());
				tv6.setText(String.valueOf(data.getSumAssured()));
				tv7.setText(String.valueOf(data.getBasicPremium()));
				tv8.setText(String.valueOf(data.getRiderPremium()));

				tv9.setText(String.valueOf(data.getTotalPremium()));

				if (rowNo % 2 != 0) {
					chk.setBackgroundColor(Color.WHITE);
					tv1.setBackgroundColor(Color.WHITE);
					tv2.setBackgroundColor(Color.WHITE);
					tv3.setBackgroundColor(Color.WHITE);
					tv4.setBackgroundColor(Color.WHITE);
					tv5.setBackgroundColor(Color.WHITE);
					tv6.setBackgroundColor(Color.WHITE);
					tv7.setBackgroundColor(Color.WHITE);
					tv8.setBackgroundColor(Color.WHITE);
					tv9.setBackgroundColor(Color.WHITE);
				} else {
					chk.setBackgroundResource(R.drawable.gradient);
					tv1.setBackgroundResource(R.drawable.gradient);
					tv2.setBackgroundResource(R.drawable.gradient);
					tv3.setBackgroundResource(R.drawable.gradient);
					tv4.setBackgroundResource(R.drawable.gradient);
					tv5.setBackgroundResource(R.drawable.gradient);
					tv6.setBackgroundResource(R.drawable.gradient);
					tv7.setBackgroundResource(R.drawable.gradient);
					tv8.setBackgroundResource(R.drawable.gradient);
					tv9.setBackgroundResource(R.drawable.gradient);
				}

				tr.addView(chk, params);
				tr.addView(tv1, params);
				tr.addView(tv2, params);
				tr.addView(tv3, params);
				tr.addView(tv4, params);
				tr.addView(tv5, params);
				tr.addView(tv6, params);
				tr.addView(tv7, params);
				tr.addView(tv8, params);
				tr.addView(tv9, params);
				tr.setBackgroundColor(Color.BLACK);

				tl.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}

	}

	/**
	 * Gives one 13-field string array per row selected for preview. Field 0 is the row's position
	 * plus 1, so with the middle of three rows unchecked the numbers are 1 and 3. Unlike the
	 * table, field 2 is always getAge. An exception ends the loop and returns what has been
	 * collected.
	 */
	private ArrayList<String[]> getTotalPlanDetails() {
		ArrayList<String[]> plansDetails = new ArrayList<>();

		try {
			for (int i = 0; i < premiumData.size(); i++) {
				if (premiumData.get(i).isPreviewSelected()) {

					String data[] = new String[13];

					data[0] = String.valueOf(i + 1);
					data[1] = String.valueOf(premiumData.get(i).getStrDate());
					data[2] = String.valueOf(premiumData.get(i).getAge());
					data[3] = String.valueOf(premiumData.get(i).getPlan());
					data[4] = String.valueOf(premiumData.get(i).getTerm()) + "/"
							+ String.valueOf(premiumData.get(i).getPpt());
					data[5] = String.valueOf(premiumData.get(i).getMode());
					data[6] = String
							.valueOf(premiumData.get(i).getSumAssured());
					data[7] = String.valueOf(premiumData.get(i)
							.getBasicPremium());
					data[8] = String.valueOf(premiumData.get(i)
							.getRiderPremium());
					data[9] = String
							.valueOf(premiumData.get(i).getTotalPremium());
					data[10] = String.valueOf(premiumData.get(i).getSumDAB());
					data[11] = String.valueOf(premiumData.get(i).getSumTR());
					data[12] = String.valueOf(premiumData.get(i)
							.getSecondPremium());

					plansDetails.add(data);

				}
			}
		} catch (Exception e) {
			// TODO: handle exception
		}

		return plansDetails;
	}

	/**
	 * Runs on the background thread. It returns null on success or a user message. On success the
	 * IdeaMixModel, built from the first row's name and age, is put into the Intent as Bundle
	 * "bun".
	 */
	private static String calculatePreviewData(BlissPlan activity, Intent i) {
		String exception = null;

		if (!activity.getPremiumData().isEmpty()) {
			Bundle b = new Bundle();
			IdeaMixModel imModel = new IdeaMixModel(activity.getPremiumData()
					.get(0).getName(), activity.getPremiumData().get(0)
					.getAge());
			// The calculator is given the app's private databases directory, built from the
			// package name.
			String dbPath = "/data/data/" + activity.getPackageName()
					+ "/databases/";

			calculator = new IdeaMixCalculator(
					activity.getApplicationContext(), dbPath,
					activity.getPremiumData(), imModel);

			// The returned count is the number of plans the calculator selected; 0 produces the
			// "select plans" message instead of the model.
			int plansSelected = calculator.calculateBlissPlan(selected_plan);

			// Plan code "5" also runs the pension calculation after the main one.
			if (selected_plan.equals("5")) {
				IMC_Model model = new IMC_Model();
				model.setAnnuityOption("Returns of Purchase Price");
				model.setAnnuityMode("Yearly");
				calculator.calculatePensionPlan(selected_plan);

			}

			if (plansSelected > 0) {
				b.putSerializable("model", imModel);
				i.putExtra("bun", b);
			}

			else {
				exception = "Please Select Plans for Presentation.";
			}
		} else {
			exception = "Please Add Plans for Presentation.";
		}

		return exception;
	}

	@SuppressWarnings("unused")
	private String getSpinnerValue() {
		return mySpinner.getSelectedItem().toString();
	}

	/**
	 * Returns {number colour, name colour}. The number is always red, and the name is red only
	 * when the status equals "Demo" exactly (case-sensitive, unlike the click handlers); otherwise
	 * it is black.
	 */
	public int[] getplanColor(int planNo) {
		int planNoColor,planNameColor,colors[] = new int[2];
		AppStatus as = new AppStatus(getApplicationContext());
		String status = as.getAppStatus();
		
		if(status.equals("Demo")) {
			planNoColor = Color.RED;
			planNameColor = Color.RED;
		} else {
			planNoColor = Color.RED;
			planNameColor = Color.BLACK;
		}
		
		colors[0] = planNoColor;
		colors[1] = planNameColor;
		return colors;
	}

	/**
	 * Resets the static plan total. When the table is showing, the activity finishes and restarts
	 * with its own Intent, which gives a fresh screen with the grid and an empty table; otherwise
	 * it just closes.
	 */
	@Override
	public void onBackPressed() {
		isBackPressed = true;
		BIMData.setTotalPlans(0);
		System.gc();

		if (sc.isShown()) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);

		} else {
			finish();
		}
	}

	/**
	 * Shows a dialog with an app title and icon that can only be closed with its Ok button.
	 */
	private static void showDialog(String message, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.cancel();
					}
				});
		AlertDialog alertdialog = builder.create();
		alertdialog.setIcon(R.drawable.ic_launcher);
		alertdialog.setTitle(activity.getResources().getString(R.string.app_name));
		alertdialog.show();
	}

	/**
	 * An empty or non-numeric field, such as "abc", is logged and read as 0.
	 */
	private int getTax() {
		int tax = 0;

		try {
			tax = Integer.parseInt(et_Tax.getText().toString());
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}

		return tax;
	}

	/**
	 * Same parsing as getTax: a bad value gives 0.
	 */
	private int getTaxLimit() {
		int taxLimit = 0;

		try {
			taxLimit = Integer.parseInt(et_taxLimit.getText().toString());
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}

		return taxLimit;
	}

	/**
	 * Gives one list per preview-selected row, in the same order as getTotalPlanDetails, so the
	 * two extras line up by position. Plans 816, 817 and 837 get an empty list so that the
	 * alignment holds.
	 */
	public ArrayList<ArrayList<String>> getModeWisePremiumDetails() {

		ArrayList<ArrayList<String>> modeWisePremiumDetails = new ArrayList<>();

		for (int i = 0; i < premiumData.size(); i++) {
			try {
				if (premiumData.get(i).isPreviewSelected()) {
					ArrayList<String> modeWisePremium = new ArrayList<>();

					int planNo = premiumData.get(i).getPlan();

					if (planNo == 816 || planNo == 817 || planNo == 837) {

					} else {
						modeWisePremium = premiumData.get(i)
								.getModeWisePremium();
					}

					modeWisePremiumDetails.add(modeWisePremium);
				}
			} catch (Exception e) {
				// TODO: handle exception
			}
		}

		return modeWisePremiumDetails;
	}

	/**
	 * Builds the non-cancelable progress dialog and binds every static progress view and list; it
	 * must run before any setPlan/setTerm/setCommon call. The left icon feature is requested
	 * before setContentView, as Window features require.
	 */
	private static void showProgressDialog(ArrayList<BIMData> premiumData,
								   BlissPlan activity) {
		dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setCancelable(false);
		dialog.setTitle("Calculating Please Wait...");
		dialog.setContentView(R.layout.progress_dlg);

		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);

		progressBarPlan = (ProgressBar) dialog.findViewById(R.id.progressBarPlan);
		progressBarPlan.setMax(100);
		progressBarTerm = (ProgressBar) dialog.findViewById(R.id.progressBarTerm);
		progressBarTerm.setMax(100);
		tvCommon = (TextView) dialog.findViewById(R.id.tvCommon);
		tvPlan = (TextView) dialog.findViewById(R.id.tvPlan);
		tvTerm = (TextView) dialog.findViewById(R.id.tvTerm);
		myPlanArray = new ArrayList<>();
		myPlanNoArray = new ArrayList<>();

		if (!activity.getPremiumData().isEmpty()) {
			tvCommon.setText("");
			String formattedStr = "0%\t\t 1/"
					+ premiumData.size() +"1";
			tvPlan.setText(formattedStr);
			formattedStr = "Plan : "
					+ String.valueOf(premiumData.get(0)
					.getPlan()) + "\t\t 0% \t\t 0/0";
			tvTerm.setText(formattedStr);
		}

		// Cancel stops a running calculator, marks the task finished and sets isStopped so
		// onPostExecute launches nothing. If no calculator exists yet, it only dismisses the
		// dialog.
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (calculator != null) {
					calculator.stopCalculation();
					wsTask.setFinished();
					calculator = null;
					wsTask = null;
					isStopped = true;
				}

				BlissPlan.dialog.dismiss();
			}
		});

		final Window window = dialog.getWindow();
		// The width is set after the content view so that the dialog spans the screen.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
	}

	/**
	 * Safe to call from the worker thread, because the text is set in a runnable on the UI
	 * handler. For example, ("40", "2/5") shows " 40%\t\t 2/5"; %% prints a literal percent sign.
	 */
	public static void setPlanText(String percent, String plan) {
		final String percentVal = percent;
		final String planVal = plan;

		progressBarHandler.post(new Runnable() {
			@Override
			public void run() {
				tvPlan.setText(String.format(" %s%%\t\t %s", percentVal, planVal));
			}
		});
	}

	/**
	 * For example, ("101", "25", "3/12") shows "Plan : 101\t\t 25%\t\t 3/12", posted to the UI
	 * thread like setPlanText.
	 */
	public static void setTermText(String planNo, String percent, String term) {
		final String planNoVal = planNo;
		final String percentVal = percent;
		final String termVal = term;

		progressBarHandler.post(new Runnable() {
			@Override
			public void run() {
				tvTerm.setText(String.format("Plan : %s\t\t %s%%\t\t %s", planNoVal, percentVal, termVal));
			}
		});
	}

	/**
	 * Unlike the others, this appends directly on the caller's thread without posting.
	 */
	public static void setPlanNo(int planNo) {
		myPlanNoArray.add(String.valueOf(planNo));
	}

	/**
	 * The label is shown and also recorded in myPlanArray inside the posted runnable, so each
	 * label joins the list on the UI thread.
	 */
	public static void setCommonText(String plan) {
		final String planVal = plan;

		progressBarHandler.post(new Runnable() {
			@Override
			public void run() {
				tvCommon.setText(String.format(" %s", planVal));
				myPlanArray.add(" " + planVal);
			}
		});
	}

	/**
	 * Bars have a maximum of 100, so progress is a percentage; the update is posted to the UI
	 * thread.
	 */
	public static void setPlanProgress(int progress) {
		final int progressVal = progress;

		progressBarHandler.post(new Runnable() {
			@Override
			public void run() {
				progressBarPlan.setProgress(progressVal);
			}
		});
	}

	public static void setTermProgress(int progress) {
		final int progressVal = progress;

		progressBarHandler.post(new Runnable() {
			@Override
			public void run() {
				progressBarTerm.setProgress(progressVal);
			}
		});
	}

	/**
	 * A checkbox bound to one premiumData index. Its checked state mirrors that row's preview
	 * flag, and toggling it updates the flag and recomputes the total premium field.
	 */
	public class CustomCheckBox extends AppCompatCheckBox {
		private TableRow parentRow;
		private int index;

		public CustomCheckBox(Context context, int i, TableRow tr) {
			super(context);
			this.index = i;
			this.parentRow = tr;

			// Inserting at i needs i no greater than the list's size, so boxes must be created in
			// index order.
			listChkBox.add(i, this);
			// The initial state is set before the listener is attached, so restoring it does not
			// fire the listener or recompute the total.
			setChecked(premiumData.get(i).isPreviewSelected());

			setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					premiumData.get(index).setPreviewSelected(isChecked);
					et_tpp.setText(String.valueOf(showTotalPrem()));
				}
			});
		}

		public TableRow getParentRow() {
			return parentRow;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * A static nested task holding an explicitly attached activity. onPreExecute shows the dialog,
	 * doInBackground computes and fills the Intent, and onPostExecute launches the presentation or
	 * shows the message, then dismisses the dialog.
	 */
	public static class WSTask extends AsyncTask<Void, Integer, Void> {
		private BlissPlan activity = null;
		private boolean isFinished;
		private String exception = null;
		private Intent intent = null;

		public void attach(BlissPlan activity) {
			this.activity = activity;
		}

		public void detach() {
			this.activity = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog must be shown first, because the following lines use the progress bars it
			// assigns.
			showProgressDialog(activity.getPremiumData(), activity);

			BlissPlan.progressBarPlan.setProgress(0);
			BlissPlan.progressBarTerm.setProgress(0);
			BlissPlan.progressStatusPlan = 0;
			BlissPlan.progressStatusTerm = 0;
			isStopped = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The plan details and mode-wise premiums are added even when calculatePreviewData
			// returns a message; onPostExecute decides whether the Intent is used.
			intent = new Intent(activity, IdeaMixActivity.class);
			exception = calculatePreviewData(activity, intent);
			intent.putExtra("plansDetails", activity.getTotalPlanDetails());
			intent.putExtra("modeWisePremium",activity.getModeWisePremiumDetails());

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// Marks the task finished so that a recreated activity does not re-show progress for
			// it.
			isFinished = true;

			if (!isStopped) {
				if (exception != null) {
					showDialog(exception, activity);
				} else {
					Bundle b = new Bundle();
					b.putStringArrayList("planlist", BlissPlan.myPlanArray);
					b.putStringArrayList("planNolist", BlissPlan.myPlanNoArray);

					// The agent-copy choice travels as the string "true" or "false", not as a
					// boolean extra.
					if (agentCpy_cb.isChecked()) {
						b.putString("agntCpy", "true");
					} else {
						b.putString("agntCpy", "false");
					}

					intent.putExtra("bundle", b);
					activity.startActivity(intent);
				}
			}

			dialog.dismiss();
		}

		public boolean isFinished() {
			return isFinished;
		}

		public void setFinished() {
			this.isFinished = true;
		}
	}

	/**
	 * A spinner adapter whose closed view and dropdown rows both come from getCustomView, each
	 * showing plan number, name and image for one position.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textviewid, String[] objects) {
			super(context, textviewid, objects);
		}

		@Override
		public View getDropDownView(int pos, View v, ViewGroup pa) {
			return getCustomView(pos, v, pa);
		}

		@Override
		public View getView(int pos, View v, ViewGroup pa) {
			return getCustomView(pos, v, pa);
		}

		public View getCustomView(int pos, View v, ViewGroup pa) {
			LayoutInflater ll = getLayoutInflater();
			// A new row is inflated on every call; the passed view is not reused.
			View arow = ll.inflate(R.layout.row, pa, false);

			TextView txt = (TextView) arow.findViewById(R.id.plan_txt);
			// pos indexes plan_nos, plan_names and plan_images together, so all three arrays must
			// keep the same length and order.
			int planNo = Integer.parseInt(plan_nos[pos]);
			int[] color = getplanColor(planNo);

			txt.setText(plan_nos[pos]);
			txt.setTextColor(color[0]);

			TextView planname = (TextView) arow.findViewById(R.id.planname);
			planname.setText(plan_names[pos]);
			planname.setTextColor(color[1]);

			ImageView img = (ImageView) arow.findViewById(R.id.image);
			img.setImageResource(plan_images[pos]);
			return arow;

		}

	}

	private TextView head;
	/**
	 * Plan table scroll area; shown once a plan result arrives, and tested by onBackPressed.
	 */
	private ScrollView sc;
	private BlissValue blissvalue;
	private Button plan_selected;
	private ScrollView completeScrollView;
	private EditText et_tpp, et_Tax;
	private EditText et_taxLimit;
	/**
	 * Registration status read once in onCreate; a value of "demo" (ignoring case) blocks plan
	 * launches.
	 */
	private String appStatus;
	/**
	 * Last plan returned by a plan activity; only its plan name, age and name are used here.
	 */
	private BIMData bimData;
}
