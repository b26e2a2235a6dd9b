/*
 * Builds a plan mix on one screen. A plan number picked in the spinner starts that plan's entry
 * activity for a result, and each BIMData it returns is appended to premiumData and drawn as a
 * table row whose checkbox marks it for preview. Preview runs WSTask, which shows a progress
 * dialog, runs IdeaMixCalculator off the UI thread and then starts IdeaMixActivity. The static
 * setters write into views and lists that showProgressDialog creates, so that method must run
 * before they are called, and progressBarHandler moves their updates onto the main thread. The mix
 * is saved and reloaded as .btp files through Java object streams.
 */
package com.velberio.bliss_norvorix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import norvorix.BIMData;
import norvorix.IMC_Model;
import norvorix.IdeaMixCalculator;
import norvorix.IdeaMixModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import register.AppStatus;

import util.CustomAlert;

/**
 * Several fields are static, so they outlive one instance of the screen: the background
 * calculation reaches the progress views and the annuity spinners through them, and the running
 * task is carried across a configuration change.
 */
@SuppressLint("DefaultLocale")
public class ULIPMixActivity extends Activity {
    /**
     * Spinner items, and the keys of the plan button's switch; each entry is also parsed with
     * Integer.parseInt in the adapter, so entries must stay numeric.
     */
    private String[] plan_nos = { "849", "852", "859", "860", "861", "863",
            "867", "873",
            "905","914","915","916","917","920",
            "921","932","933","934","935","936","943","944","945",
            "947","948","951" };
    /**
     * Read at the same spinner position as plan_nos, so this array, plan_nos and plan_images must
     * keep the same length and order; each holds 26 entries here.
     */
    private String[] plan_names = { "849 (Nivesh Plus)", "852 (SIIP)", "859 (Saral Jeevan Bima)",
            "860 (Bima Jyoti)", "861 (Bachat Plus)", "863 (Dhan Rekha)",
            "867 (New Pension Plus)",
            "873 (Index Plus)",
            "905 (Cancer Cover)",
            "914 (New Endowment Plan)","915 (New Jeevan Anand)","916 (New Bima Bachat)",
            "917 (Single Premium Endowment Plan)", "920 (New Money Back-20Year)","921 (New Money Back-25Year)",
            "932 (New Children’s Money Back Plan)", "933 (Jeevan Lakshya)", "934 (Jeevan Tarun)",
            "935 (New Endowment Plus)","936 (Jeevan Labh)","943 (Aadhaar Stambh)","944 (Aadhaar Shila)",
            "945 (Jeevan Umang)","947 (Jeevan Shiromani)","948 (Bima Shree)","951 (Micro Bachat)" };

    /**
     * Row icon for the plan at the same spinner position; an array shorter than plan_nos would
     * throw when the adapter draws the later rows.
     */
    private int[] plan_images = { R.drawable.sp164, R.drawable.sp162,
            R.drawable.e91, R.drawable.sp162,
            R.drawable.e89, R.drawable.m179,
            R.drawable.sp164,
            R.drawable.j903,
            R.drawable.sp162,
            R.drawable.e149,R.drawable.c102,R.drawable.sp164,
            R.drawable.money,R.drawable.sp162,R.drawable.sp165,
            R.drawable.j903,R.drawable.c90, R.drawable.sp190, R.drawable.m179, R.drawable.m108,
            R.drawable.m107, R.drawable.c184,
            R.drawable.m178, R.drawable.sp167,
            R.drawable.e133, R.drawable.j903 };
	
	/**
	 * Adapter that draws plan_nos with their labels, icons and colours in the plan spinner.
	 */
	private MyAdapter adapter;
    private MyAdapterPension adapterPension;
	/**
	 * Every entry in the mix, in table order; each row's checkbox holds an index into this list
	 * and writes its preview flag there.
	 */
	private ArrayList<BIMData> premiumData;
	/**
	 * Table filled by displayTable; tr is the row that method built most recently.
	 */
	private TableLayout tl;
	private TableRow tr;
	/**
	 * Static and hidden in onCreate, yet onPostExecute still reads its checked state to send the
	 * agent copy flag.
	 */
	private static CheckBox agentCpy_cb;
	/**
	 * Mix type from the launching intent; an exact "Pension" shows the pension table, and any
	 * value containing "Pension" switches calculatePreviewData into its pension branch.
	 */
	private static String penOpt="";
	private TableRow Agent_tr;
	private BIMData bimData;

	/**
	 * Calculator of the running preview; static so the progress dialog's Cancel button can stop it
	 * and then clear it.
	 */
	private static IdeaMixCalculator calculator;

	private Spinner mySpinner;
	/**
	 * Static so calculatePreviewData, running inside the background task, can read the annuity
	 * choices.
	 */
	private static Spinner annuity_opt_sp;
	private static Spinner annuity_mode_sp;
	/**
	 * Checkboxes by row index, filled from CustomCheckBox's constructor.
	 */
	private ArrayList<CustomCheckBox> listChkBox;
	private EditText et_tpp;
	private EditText et_taxLimit;
    private TextView tv_count_saved_plans;
	private EditText et_Tax;
    private RelativeLayout rl_import_option;
	private static ArrayList<String> myPlanArray;
	private static ArrayList<String> myPlanNoArray;
	/**
	 * Set once any entry is added or loaded; from then on entry screens also receive AGE and NAME.
	 */
	private boolean isPlanAdded;
	/**
	 * Number of rows drawn by displayTable; it is the next row's checkbox index, and its value
	 * after increment gives the 1-based label and the stripe colour.
	 */
	private int count = 0;
    /**
     * Age recorded from the most recently added or loaded entry, or that entry's parent age for
     * the plan numbers special-cased where it is set.
     */
    private int ideaMixAge;
	private String ideaMixName;
	private Context mContext;
	private String fileLocation;
	private String filePath = null;
	private String fileName = null;
    private ScrollView sc;
	private String[] options;
    /**
     * Label of the spinner item at click time; attached to the BIMData that comes back under
     * request code 0.
     */
    private String selectedPlanName;
	/**
	 * Written into saved state so onCreate can reopen the language dialog after recreation.
	 */
	private boolean isOptionDlgShowing;
	private boolean isBackPressed;
    private TableLayout pension_tl;

	/**
	 * Static and returned from onRetainNonConfigurationInstance, so the next instance can find a
	 * calculation that is still running.
	 */
	private static WSTask wsTask;
	public static ProgressDialog myPd_ring=null;
    /**
     * Set by Cancel; onPostExecute then neither shows a message nor starts the next screen.
     */
    private static boolean isStopped;
	private static Dialog dialog;

	/**
	 * These widgets live in the dialog built by showProgressDialog and stay null until that method
	 * first runs.
	 */
	public static ProgressBar progressBarPlan;
	public static ProgressBar progressBarTerm;
	public static TextView tvCommon;
	public static TextView tvPlan;
	public static TextView tvTerm;

	public static int progressStatusPlan;
	public static int progressStatusTerm;
	/**
	 * Created in onCreate on the main thread, so every Runnable posted through it runs on that
	 * thread.
	 */
	public static Handler progressBarHandler;

	private Button btnPreview;
	private Button plan_selected;

	private Button btnSave;

	private Button btnLoad;
	private Button btnDelete;

	/**
	 * Read once in onCreate; "demo" in any case blocks plan entry, and an exact "Register" is
	 * required for save and load.
	 */
	private String appStatus;

	/**
	 * Posts to the main thread so it can be called from the calculation; msg "40" with planMode
	 * "2/3" shows " 40%\t\t 2/3". tvPlan must already have been set by showProgressDialog.
	 */
	public static void setPlanText(String msg,String planMode) {
		progressBarHandler.post(() -> tvPlan.setText(" " + msg +"%\t\t " + planMode));
	}
	
	/**
	 * Same pattern for the term line, prefixed with the plan number; the update is skipped while
	 * tvTerm is null.
	 */
	public static void setTermText(String planno,String msg,String term) {
		progressBarHandler.post(() -> {
            if (tvTerm != null) tvTerm.setText("Plan : "+planno+"\t\t " + msg +"%\t\t " + term);
        });
	}
	
	/**
	 * Appends straight away on the calling thread, not through the handler; the list is created by
	 * showProgressDialog and later sent on as planNolist.
	 */
	public static void setPlanNo(int planno) {
		myPlanNoArray.add(String.valueOf(planno));
	}
	
	/**
	 * Shows the message and also records it in myPlanArray, which onPostExecute passes on as
	 * planlist; both steps run on the main thread.
	 */
	public static void setCommonText(String msg) {
		progressBarHandler.post(() -> {
            tvCommon.setText(" " + msg);
            myPlanArray.add(" " + msg);
        });
	}
	
    /**
     * Restores the mix from saved state when present and otherwise resets the static tax and plan
     * totals, reads the mix type from the intent, wires the plan, preview, save, load and delete
     * buttons, and last of all picks up a task retained from the previous instance.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.white));
		setContentView(R.layout.activity_main);

		progressBarHandler = new Handler();
		mContext = this;
		// Status is read once here; the button handlers compare against this copy, except delete,
		// which reads it again.
		appStatus = new AppStatus(getApplicationContext()).getAppStatus();

		fileLocation = null;

		try
        {
			mySpinner = (Spinner) findViewById(R.id.plans_list_spinner);
			adapter = new MyAdapter(this, R.layout.row, plan_nos);
			mySpinner.setAdapter(adapter);
			et_taxLimit = (EditText) findViewById(R.id.taxLimit_etxt);
		} catch (Exception e)
        {
			e.printStackTrace();
		}
		et_tpp = (EditText) findViewById(R.id.tpp_etxt);
		// The total premium field starts at 0 until a row is drawn.
		et_tpp.setText("0");
        rl_import_option = findViewById(R.id.rl_import_option);
        tv_count_saved_plans = findViewById(R.id.tv_count_saved_plans);
        // getSavedPlansText returns null when the save folder does not exist, which leaves this
        // view empty.
        tv_count_saved_plans.setText(getSavedPlansText());

        sc = (ScrollView) findViewById(R.id.scrollView1);
		listChkBox = new ArrayList<CustomCheckBox>();
		if (savedInstanceState != null) {

			// "list" is stored only when the mix was non-empty, so its presence guarantees a first
			// entry to read the age from.
			if (savedInstanceState.getSerializable("list") != null) {
				int selectedPlan = savedInstanceState.getInt("selectedPlan");
				mySpinner.setSelection(selectedPlan);
				// The restored entries are redrawn from scratch, since the table views are not
				// kept across recreation.
				premiumData = (ArrayList<BIMData>) SerializationUtils
						.uncheckedCast(savedInstanceState.getSerializable("list"));
				isPlanAdded = true;
                ideaMixAge = premiumData.get(0).getAge();
				displayTblOnOrientationChange(premiumData);
			} else {
				premiumData = new ArrayList<BIMData>();
			}

			// Reopens the language dialog if it was showing when the old instance was torn down.
			if (savedInstanceState.getBoolean("isOptionDlgShowing")) {
				showOptionDlg();
			}
			if (savedInstanceState.getBoolean("isBackPressed")) {
				isBackPressed = true;
			}
		} else {
			// first time run
			et_taxLimit.setText("45000");
			// BIMData keeps tax and total plans as statics; they are reset here only on a first
			// run, so after recreation the earlier values stay, and onBackPressed also clears the
			// plan total.
			BIMData.setTotalPlans(0);
			BIMData.setTax(30);
			premiumData = new ArrayList<BIMData>();
		}

		et_Tax = (EditText) findViewById(R.id.tax_etxt);
		// Shows the static tax, so a value copied in by Preview survives recreation.
		et_Tax.setText(String.valueOf(BIMData.getTax()));
		et_Tax.setFocusableInTouchMode(true);

		agentCpy_cb = (CheckBox) findViewById(R.id.agentCpy_checkBox);
		agentCpy_cb.setVisibility(View.GONE);
        pension_tl = (TableLayout) findViewById(R.id.pension_tl);
		Intent planListItent = getIntent();
		Bundle planListBundle = planListItent.getBundleExtra("bun");
		// A missing bundle "bun" or a missing type string makes this line throw before the rest of
		// the screen is wired.
		penOpt = planListBundle.getString("type");
		if (penOpt.equals("Pension"))
		{
			pension_tl.setVisibility(View.VISIBLE);

		}

		Agent_tr = (TableRow) findViewById(R.id.agentCpy_tr);
		annuity_opt_sp = (Spinner) findViewById(R.id.ann_opt_spinner);
		// Preselects position 5 of the annuity option spinner.
		annuity_opt_sp.setSelection(5);
		annuity_mode_sp = (Spinner) findViewById(R.id.ann_mod_spinner);

		plan_selected = (Button) findViewById(R.id.button1);
		plan_selected.requestFocus();
		// Number and label are taken from the same spinner position, so the label stored here
		// matches the entry that comes back.
		plan_selected.setOnClickListener(v -> {
            String planNo = mySpinner.getSelectedItem().toString();
            selectedPlanName = plan_names[mySpinner.getSelectedItemPosition()];
            // Each branch shows the register prompt when the status is demo; otherwise it starts
            // the plan's entry activity with request code 0 and a bundle "bundle" holding
            // PLAN_ADDED, plus AGE and NAME once an entry exists, and the result arrives in
            // onActivityResult.
            switch (planNo) {

			    case "849":
				    if(appStatus.equalsIgnoreCase("demo")) {
					    showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
				    } else {
					    Intent i1 = new Intent(getBaseContext(), Ulip_849.class);
					    Bundle b1 = new Bundle();
					    b1.putBoolean("PLAN_ADDED", isPlanAdded);
					    if (isPlanAdded) {
						    b1.putInt("AGE", ideaMixAge);
						    b1.putString("NAME", ideaMixName);
					    }
					    i1.putExtra("bundle", b1);
					    startActivityForResult(i1, 0);
				    }
				    break;
			    case "850":
				    if(appStatus.equalsIgnoreCase("demo")) {
					    showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
				    } else {
					    Intent i36 = new Intent(getBaseContext(), Pe_850.class);
					    Bundle b36 = new Bundle();
					    b36.putBoolean("PLAN_ADDED", isPlanAdded);
					    if (isPlanAdded) {
						    b36.putInt("AGE", ideaMixAge);
						    b36.putString("NAME", ideaMixName);
					    }
					    i36.putExtra("bundle", b36);
					    startActivityForResult(i36, 0);
				    }
				    break;
			    case "852":
				    if(appStatus.equalsIgnoreCase("demo")) {
					    showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
				    } else {
					    Intent i2 = new Intent(getBaseContext(), Ulip_852.class);
					    Bundle b2 = new Bundle();
					    b2.putBoolean("PLAN_ADDED", isPlanAdded);
					    if (isPlanAdded) {
						    b2.putInt("AGE", ideaMixAge);
						    b2.putString("NAME", ideaMixName);
					    }
					    i2.putExtra("bundle", b2);
					    startActivityForResult(i2, 0);
				    }
				    break;
			    case "853":
				    if(appStatus.equalsIgnoreCase("demo")) {
					    showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
				    } else {
					    Intent intent = new Intent(getBaseContext(), En_853.class);
					    Bundle bundle = new Bundle();
					    bundle.putBoolean("PLAN_ADDED", isPlanAdded);
					    if (isPlanAdded) {
						    bundle.putInt("AGE", ideaMixAge);
						    bundle.putString("NAME", ideaMixName);
					    }
					    intent.putExtra("bundle", bundle);
					    startActivityForResult(intent, 0);
				    }
				    break;
			    case "855":
				    if(appStatus.equalsIgnoreCase("demo")) {
					    showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
				    } else {
					    Intent intent = new Intent(getBaseContext(), Sp_855.class);
					    Bundle bundle = new Bundle();
					    bundle.putBoolean("PLAN_ADDED", isPlanAdded);
					    if (isPlanAdded) {
						    bundle.putInt("AGE", ideaMixAge);
						    bundle.putString("NAME", ideaMixName);
					    }
					    intent.putExtra("bundle", bundle);
					    startActivityForResult(intent, 0);
				    }
				    break;

				case "905":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent intent = new Intent(getBaseContext(), He_905.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							bundle.putInt("AGE", ideaMixAge);
							bundle.putString("NAME", ideaMixName);
						}
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 0);
					}
					break;
				// IDEA - NEW ENDOWMENT PLAN 914
				case "914":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent intent = new Intent(getBaseContext(), En_914.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							bundle.putInt("AGE", ideaMixAge);
							bundle.putString("NAME", ideaMixName);
						}
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 0);
					}
					break;
				case "915":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent intent = new Intent(getBaseContext(), En_915.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							bundle.putInt("AGE", ideaMixAge);
							bundle.putString("NAME", ideaMixName);
						}
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 0);
					}
					break;
				case "916":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent intent = new Intent(getBaseContext(), Si_916.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							bundle.putInt("AGE", ideaMixAge);
							bundle.putString("NAME", ideaMixName);
						}
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 0);
					}
					break;
				// This branch opens its entry activity without the demo check.
				case "917":
					Intent i4 = new Intent(getBaseContext(), Si_917.class);
					Bundle b4 = new Bundle();
					b4.putBoolean("PLAN_ADDED", isPlanAdded);
					if (isPlanAdded) {
						b4.putInt("AGE", ideaMixAge);
						b4.putString("NAME", ideaMixName);
					}
					i4.putExtra("bundle", b4);
					startActivityForResult(i4, 0);
					break;
				case "920":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent intent = new Intent(getBaseContext(), Mb_920.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							bundle.putInt("AGE", ideaMixAge);
							bundle.putString("NAME", ideaMixName);
						}
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 0);
					}
					break;
				case "921":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent intent = new Intent(getBaseContext(), Mb_921.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							bundle.putInt("AGE", ideaMixAge);
							bundle.putString("NAME", ideaMixName);
						}
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 0);
					}
					break;
				case "859":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i5 = new Intent(getBaseContext(), Sp_859.class);
						Bundle b5 = new Bundle();
						b5.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b5.putInt("AGE", ideaMixAge);
							b5.putString("NAME", ideaMixName);
						}
						i5.putExtra("bundle", b5);
						startActivityForResult(i5, 0);
					}
					break;
				case "860":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i6 = new Intent(getBaseContext(), En_860.class);
						Bundle b6 = new Bundle();
						b6.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b6.putInt("AGE", ideaMixAge);
							b6.putString("NAME", ideaMixName);
						}
						i6.putExtra("bundle", b6);
						startActivityForResult(i6, 0);
					}
					break;
				case "863":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i8 = new Intent(getBaseContext(), Mb_863.class);
						Bundle b8 = new Bundle();
						b8.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b8.putInt("AGE", ideaMixAge);
							b8.putString("NAME", ideaMixName);
						}
						i8.putExtra("bundle", b8);
						startActivityForResult(i8, 0);
					}
					break;
				case "856":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i15 = new Intent(getBaseContext(), Pe_856.class);
						Bundle b15 = new Bundle();
						b15.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b15.putInt("AGE", ideaMixAge);
							b15.putString("NAME", ideaMixName);
						}
						i15.putExtra("bundle", b15);
						startActivityForResult(i15, 0);
					}
					break;
				case "857":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i16 = new Intent(getBaseContext(), Pe_857.class);
						Bundle b16 = new Bundle();
						b16.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b16.putInt("AGE", ideaMixAge);
							b16.putString("NAME", ideaMixName);
						}
						i16.putExtra("bundle", b16);
						startActivityForResult(i16, 0);
					}
					break;
				case "858":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i17 = new Intent(getBaseContext(), Pe_858.class);
						Bundle b17 = new Bundle();
						b17.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b17.putInt("AGE", ideaMixAge);
							b17.putString("NAME", ideaMixName);
						}
						i17.putExtra("bundle", b17);
						startActivityForResult(i17, 0);
					}
					break;
				case "862":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i18 = new Intent(getBaseContext(), Pe_862.class);
						Bundle b18 = new Bundle();
						b18.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b18.putInt("AGE", ideaMixAge);
							b18.putString("NAME", ideaMixName);
						}
						i18.putExtra("bundle", b18);
						startActivityForResult(i18, 0);
					}
					break;
				case "861":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i25 = new Intent(getBaseContext(), En_861.class);
						Bundle b25 = new Bundle();
						b25.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b25.putInt("AGE", ideaMixAge);
							b25.putString("NAME", ideaMixName);
						}
						i25.putExtra("bundle", b25);
						startActivityForResult(i25, 0);
					}
					break;
				case "873":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i21 = new Intent(getBaseContext(), Ulip_873.class);
						Bundle b21 = new Bundle();
						b21.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b21.putInt("AGE", ideaMixAge);
							b21.putString("NAME", ideaMixName);
						}
						i21.putExtra("bundle", b21);
						startActivityForResult(i21, 0);
					}
					break;

				case "867":
					if(appStatus.equalsIgnoreCase("demo")) {
						showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
					} else {
						Intent i22 = new Intent(getBaseContext(), Ulip_867.class);
						Bundle b22 = new Bundle();
						b22.putBoolean("PLAN_ADDED", isPlanAdded);
						if (isPlanAdded) {
							b22.putInt("AGE", ideaMixAge);
							b22.putString("NAME", ideaMixName);
						}
						i22.putExtra("bundle", b22);
						startActivityForResult(i22, 0);
					}
					break;



					case "932":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), Ci_932.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "933":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), En_933.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "934":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), Mb_934.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "935":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), Ulip_935.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "936":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), En_936.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "943":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), En_943.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "944":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), En_944.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "945":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), Mb_945.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "947":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), Mb_947.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "948":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), Mb_948.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;
					case "951":
						if(appStatus.equalsIgnoreCase("demo")) {
							showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
						} else {
							Intent intent = new Intent(getBaseContext(), En_951.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("PLAN_ADDED", isPlanAdded);
							if (isPlanAdded) {
								bundle.putInt("AGE", ideaMixAge);
								bundle.putString("NAME", ideaMixName);
							}
							intent.putExtra("bundle", bundle);
							startActivityForResult(intent, 0);
						}
						break;

			// These numbers share one branch: outside demo status they show CustomAlert's withdraw
			// alert instead of starting an entry screen.
			case "189":
			case "809":
			case "823":
			case "828":
			case "837":
			case "827":
			case "831":
			case "830":
			case "841":
			case "846":
			case "822":
			case "838":
			case "813":
			case "807":
			case "812":
			case "818":
			case "826":
				if (appStatus.equalsIgnoreCase("demo")) {
					showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
				} else {
					CustomAlert.getWithdrawAlert(mContext);
				}
				break;

			case "179":
				if (appStatus.equalsIgnoreCase("demo")) {
					showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
				} else {
					Intent i = new Intent(getBaseContext(), Mb_179.class);
					Bundle b = new Bundle();
					b.putBoolean("PLAN_ADDED", isPlanAdded);
					if (isPlanAdded) {
						b.putInt("AGE", ideaMixAge);
						b.putString("NAME", ideaMixName);
					}
					i.putExtra("bundle", b);
					startActivityForResult(i, 0);
				}
				break;
			}
		});

		btnPreview = (Button) findViewById(R.id.preview_button);
		// Preview needs a non-empty list first and then a positive selected count in BIMData, so
		// an empty list gives the add-plans message before the select-plans one. Tax and limit are
		// copied into BIMData statics before the task starts, so the calculation sees the values
		// currently typed.
		btnPreview.setOnClickListener(v -> {
            try
            {
                if (!premiumData.isEmpty())
                {
                    if (BIMData.getTotalPlans() > 0)
                    {
                        // Text that does not parse becomes 0 through getTax and getTaxLimit.
                        BIMData.setTax(getTax());
                        BIMData.setTaxLimit(getTaxLimit());
                        progressStatusPlan = 0;
                        progressStatusTerm = 0;

                        // A new task is made on each click, as an AsyncTask instance can be
                        // executed only once.
                        wsTask = new WSTask();
                        wsTask.attach(ULIPMixActivity.this);

                        wsTask.execute();
                    } else showDialog("Please Select Plans for Presentation.", ULIPMixActivity.this);
                } else showDialog("Please Add Plans for Presentation.", ULIPMixActivity.this);

            }
            catch (Exception e)
            {
                Log.e("Exception",e.getMessage());
            }
        });

		btnSave = findViewById(R.id.btnSave);
		// Save needs an exact "Register" status and a non-empty mix. On API 33 and up the user
		// creates a document whose default name is the current time in milliseconds plus ".btp",
		// answered under code 4; below that SavedPlans is opened with type Save and answers under
		// code 1.
		btnSave.setOnClickListener(v -> {
            if (appStatus.equals("Register")) {
                if (!premiumData.isEmpty()) {
					if (Build.VERSION.SDK_INT >= 33) {
						Intent intent3 = new Intent(Intent.ACTION_CREATE_DOCUMENT);
						intent3.addCategory(Intent.CATEGORY_OPENABLE);
						intent3.setType("file/*");
						intent3.putExtra(Intent.EXTRA_TITLE, System.currentTimeMillis() + ".btp");
						startActivityForResult(intent3, 4);
					} else {
						Intent intent1 = new Intent(ULIPMixActivity.this, SavedPlans.class);
						Bundle b1 = new Bundle();
						b1.putString("type", "Save");
						intent1.putExtras(b1);
						startActivityForResult(intent1, 1);
					}
				} else
                    showDialog("Please Add Plans for Presentation.", ULIPMixActivity.this);
            } else showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
        });

        btnLoad = findViewById(R.id.btnLoad);
        // Load on API 33 and up lets the user open any document, answered under code 3; below that
        // SavedPlans is opened with type Open and answers under code 2.
        btnLoad.setOnClickListener(v -> {
            if (appStatus.equals("Register"))
			{
				if (Build.VERSION.SDK_INT >= 33) {
					Intent intentImport = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intentImport.addCategory(Intent.CATEGORY_OPENABLE);
					intentImport.setType("*/*");
					startActivityForResult(intentImport, 3);
				} else {
					Intent intent2 = new Intent(ULIPMixActivity.this, SavedPlans.class);
					Bundle b2 = new Bundle();
					b2.putString("type", "Open");
					intent2.putExtras(b2);
					startActivityForResult(intent2, 2);
				}
            }
            else
                showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
        });

        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(v -> {
            // Status is read again on each click rather than taken from the copy made in onCreate.
            AppStatus appStatus1 = new AppStatus(getApplicationContext());
            String appStatus2 = appStatus1.getAppStatus();
            if (appStatus2.equals("Register"))
			{
                if (!premiumData.isEmpty())
				{
                    try
					{
                        for (int i = 0; i < premiumData.size(); i++)
						{
                            if (premiumData.get(i).isPreviewSelected())
							{
                                premiumData.remove(i);
                                tl.removeView(tr);
                                count--;
                            }
                        }
                    }
					catch (Exception e)
					{
                        e.getMessage();
                    }
                }
				else
                    showDialog("Please Add Plans for Presentation.", ULIPMixActivity.this);
            }
            else
                showDialog("Please Register Your Application For Full Features!", ULIPMixActivity.this);
        });

		// If a retained task has not finished, the progress dialog is rebuilt so the static
		// progress views point at widgets on this screen.
		wsTask = (WSTask) getLastNonConfigurationInstance();
		if (wsTask != null && !wsTask.isFinished()) showProgressDialog(premiumData, ULIPMixActivity.this);
	}

    /**
     * Counts files ending in ".btp" in the save folder under FileManager's current directory and
     * picks a message by that count: 0 gives the save hint, 1 the single-combination text, and 3
     * gives "You have 3 different combination of plans...". Returns null when the folder does not
     * exist.
     */
    private String getSavedPlansText() {
        File folder, file = null;
        String text = null;
        int totalItems = 0;

        FileManager fm = new FileManager();
        folder = new File(fm.getCurrentDir() + File.separator + "Bliss Tab Plus");
        if (folder.exists()) {
            File[] fileArray = folder.listFiles();
            if (fileArray != null) {
                for (File value : fileArray) {
                    file = value;
                    if (file.getName().endsWith(".btp")) totalItems++;
                }
            }

            if (totalItems == 1) {
                text = "You have a combination of plans, which you can import directly through here.";
            } else if (totalItems > 1) {
                text = "You have " + String.valueOf(totalItems) + " different combination of plans, which you can import directly through here.";
            } else {
                text = "You can save your plan combination & import directly from here.";
            }
        }
        return text;
    }

    /**
     * Adds getTotalPremium of every entry marked for preview; with totals 1000, 2500 and 4000 and
     * the middle one unchecked the result is 5000. Any exception returns the sum reached so far.
     */
    private int showTotalPrem() {
		int totalPrem = 0;
		try {
			for (int i = 0; i < premiumData.size(); i++)
			{
				if (premiumData.get(i).isPreviewSelected()) {
					totalPrem += premiumData.get(i).getTotalPremium();
				}
			}
		} catch (Exception ignored) {

		}
		return totalPrem;
	}	
	
    /**
     * This function shows the saved plans record's.
     *
     * @param rec Plans record file.
     */
    private void showSavedData(File rec) {
        FileInputStream fis;
        ObjectInputStream ois;
        ArrayList<BIMData> list;
        // A missing file shows "No Saved Records." and leaves the current mix untouched.
        if (rec.exists()) {
            try {
                fis = new FileInputStream(rec);
                ois = new ObjectInputStream(fis);
                // Clearing first means the file's list replaces the current mix instead of being
                // added to it.
                premiumData.clear();
                if (premiumData.isEmpty()) {
                    // The file holds one serialized ArrayList; content of another type fails the
                    // cast or the read and ends in the catch below.
                    premiumData = (ArrayList<BIMData>) ois.readObject();
                    // set totalPlans for multiselection
                    int plans = 1;
                    // Each selected entry sets the static count to the next number, so after the
                    // loop it equals the number selected: flags true, false, true set it to 1 and
                    // then 2. With none selected the earlier count is left as it was.
                    for (int i = 0; i < premiumData.size(); i++) {
                        if (premiumData.get(i).isPreviewSelected()) {
                            BIMData.setTotalPlans(plans++);
                        }
                    }
                    isPlanAdded = true;
                    // Rows are rebuilt for the loaded list, which now is premiumData.
                    displayTblOnOrientationChange(premiumData);
                    // When the first entry is plan 832 or 834 its parent age becomes the mix age;
                    // for any other plan the entry's own age is used.
                    if (premiumData.get(0).getPlan() == 832 || premiumData.get(0).getPlan() == 834) {
                        ideaMixAge = premiumData.get(0).getParentAge();
                        ideaMixName = premiumData.get(0).getName();
                    } else {
                        ideaMixAge = premiumData.get(0).getAge();
                        ideaMixName = premiumData.get(0).getName();
                    }
                } else {
                    list = (ArrayList<BIMData>) ois.readObject();
                    int ageAdd = premiumData.get(0).getAge();
                    int ageAddSave = list.get(0).getAge();
                    // check if both age are same then import it otherwise not
                    if (ageAdd == ageAddSave) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isPreviewSelected()) {
                                BIMData.setTotalPlans(BIMData.getTotalPlans() + 1);
                            }
                        }
                        premiumData.addAll(list);
                        displayTblOnOrientationChange(list);
                        if (premiumData.get(0).getPlan() == 832 || premiumData.get(0).getPlan() == 834) {
                            ideaMixAge = premiumData.get(0).getParentAge();
                        } else {
                            ideaMixAge = premiumData.get(0).getAge();
                        }
                        ideaMixName = premiumData.get(0).getName();
                    } else {
                        showDialog("Age(" + ageAddSave + ") given in saved plan(s) is not matching to age(" + ageAdd + ") of already added plan(s).", ULIPMixActivity.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showDialog("No Saved Records.", ULIPMixActivity.this);
        }
    }

    /**
     * Same steps as the File overload, for a list already read from a picked document; that list
     * object itself becomes premiumData.
     */
    private void showSavedData(ArrayList<BIMData> list) {
        try {
            premiumData.clear();
            if (premiumData.isEmpty()) {
                premiumData = list;
                // set totalPlans for multiselection
                int plan = 1;
                // Same counting as in the File overload: the static total ends at the number of
                // selected entries.
                for (int i = 0; i < premiumData.size(); i++) {
                    if (premiumData.get(i).isPreviewSelected()) {
                        BIMData.setTotalPlans(plan++);
                    }
                }
                isPlanAdded = true;
                displayTblOnOrientationChange(premiumData);
                if (premiumData.get(0).getPlan() == 832 || premiumData.get(0).getPlan() == 834) {
                    ideaMixAge = premiumData.get(0).getParentAge();
                    ideaMixName = premiumData.get(0).getName();
                } else {
                    ideaMixAge = premiumData.get(0).getAge();
                    ideaMixName = premiumData.get(0).getName();
                }
            } else {
                int ageAdd = premiumData.get(0).getAge();
                int ageAddSave = list.get(0).getAge();
                // check if both age are same then import it otherwise not
                if (ageAdd == ageAddSave) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isPreviewSelected()) {
                            BIMData.setTotalPlans(BIMData.getTotalPlans() + 1);
                        }
                    }
                    premiumData.addAll(list);
                    displayTblOnOrientationChange(list);
                    if (premiumData.get(0).getPlan() == 832 || premiumData.get(0).getPlan() == 834) {
                        ideaMixAge = premiumData.get(0).getParentAge();
                    } else {
                        ideaMixAge = premiumData.get(0).getAge();
                    }
                    ideaMixName = premiumData.get(0).getName();
                } else {
                    showDialog("Age(" + ageAddSave + ") given in saved plan(s) is not matching to age(" + ageAdd + ") of already added plan(s).", ULIPMixActivity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on request code: 0 adds an entry from a plan screen, 1 and 4 write premiumData, 2
     * and 3 read a saved mix. Codes 1, 3 and 4 ignore a null result, while code 2 relies on its
     * catch.
     */
    @SuppressLint("Recycle")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle b = null;
        File file = null;
        System.gc();

        if (requestCode == 1) {
            if (data != null) {
                b = data.getBundleExtra("bundle");
                // SavedPlans returns the chosen folder and file name in bundle "bundle".
                filePath = b.getString("filepath");
                fileName = b.getString("filename");

                // The extension is appended unless already present in any case: "mix" becomes
                // "mix.btp", while "Mix.BTP" is kept as it is.
                if (fileName.toUpperCase().endsWith(".BTP")) {
                    file = new File(filePath + File.separator + fileName);
                } else {
                    file = new File(filePath + File.separator + fileName + ".btp");
                }
                FileOutputStream fos;
                ObjectOutputStream oos;
                try {
                    // createNewFile leaves an existing file in place and the output stream then
                    // truncates it, so saving under an existing name replaces that mix.
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    oos = new ObjectOutputStream(fos);
                    // The whole list is written as one object, the form both showSavedData
                    // overloads read back.
                    oos.writeObject(premiumData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            // data is not checked on this path; a null result throws inside the try and is only
            // printed.
            try {
                b = data.getBundleExtra("bundle");
                filePath = b.getString("filepath");
                fileName = b.getString("filename");

                if (fileName.toUpperCase().endsWith(".BTP")) {
                    file = new File(filePath + File.separator + fileName);
                } else {
                    file = new File(filePath + File.separator + fileName + ".btp");
                }
                showSavedData(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        ContentResolver resolver = getContentResolver();
                        InputStream inputStream = resolver.openInputStream(uri);
                        // Reads back the single ArrayList written under code 1 or 4.
                        ObjectInputStream ois = new ObjectInputStream(inputStream);
                        ArrayList<BIMData> list = (ArrayList<BIMData>) SerializationUtils.uncheckedCast(ois.readObject());
                        ois.close();
                        inputStream.close();
                        showSavedData(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 4) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        FileOutputStream fos;
                        ObjectOutputStream oos;

                        ContentResolver resolver = getContentResolver();
                        // Mode "w" opens the picked document for writing; the object stream is
                        // closed first so its buffered bytes reach the descriptor before that is
                        // closed.
                        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w");
                        fos = new FileOutputStream(pfd.getFileDescriptor());
                        oos = new ObjectOutputStream(fos);
                        oos.writeObject(premiumData);
                        oos.close();
                        fos.close();
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 0 && data != null) {
            // The entry screen returns its BIMData as "bim" inside bundle "bundle"; resultCode is
            // not checked, only that data is present.
            b = data.getBundleExtra("bundle");
            bimData = (BIMData) b.get("bim");
			// Label remembered from the click that started the entry screen.
			bimData.setPlanName(selectedPlanName);

            // For plans 832, 834, 932 and 934 the parent age is kept as the mix age; for other
            // plans the entry's own age.
            if (bimData.getPlan() == 832 || bimData.getPlan() == 834 || bimData.getPlan() == 932 || bimData.getPlan() == 934) {
                ideaMixAge = bimData.getParentAge();
                ideaMixName = bimData.getName();
            } else {
                ideaMixAge = bimData.getAge();
                ideaMixName = bimData.getName();
            }
            sc.setVisibility(View.VISIBLE);
            premiumData.add(bimData);
            // displayTable draws only the last entry of premiumData, so the entry must be appended
            // before this call.
            displayTable();
            isPlanAdded = true;
        }
	}
	
	/**
	 * List and spinner position are stored only for a non-empty mix, which is exactly what
	 * onCreate tests for; the two flags are stored every time.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState)	{
		super.onSaveInstanceState(outState);
		if (!premiumData.isEmpty()) {
			outState.putSerializable("list", premiumData);
			outState.putInt("selectedPlan", mySpinner.getSelectedItemPosition());
		}
				
		outState.putBoolean("isOptionDlgShowing", isOptionDlgShowing);
		outState.putBoolean("isBackPressed", isBackPressed);
	}	
	
    /**
     * Passes the task to the next instance, which reads it with getLastNonConfigurationInstance at
     * the end of onCreate.
     */
    @Override
	public Object onRetainNonConfigurationInstance() {
		return (wsTask);
	}
		
	/**
	 * WSTask and calculatePreviewData reach the mix through this getter on the activity they were
	 * given.
	 */
	public ArrayList<BIMData> getPremiumData(){
		return premiumData;
	}
	
    private void showOptionDlg() {
		// Set before the dialog is built, so a recreation while it is open stores the flag and
		// reopens it.
		isOptionDlgShowing = true;
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setCancelable(false);
		dialog.setTitle(getResources().getString(R.string.app_name));
		dialog.setContentView(R.layout.options);

		ListView lv = (ListView) dialog.findViewById(R.id.listView1);

		options = new String[] { "English", "Hindi" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, options);
		lv.setAdapter(adapter);
		lv.setBackgroundColor(Color.WHITE);

		lv.setOnItemClickListener((parent, view1, position, id) -> {
            if (options[position].equals("Hindi"))
			{
				Resources res = getApplicationContext().getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				// Changes the application's resource configuration, then finishes and restarts
				// this activity with its original intent so layouts load in the new locale; the
				// started instance begins without saved state.
				conf.locale = new Locale("hi");
				res.updateConfiguration(conf, dm);
				isOptionDlgShowing = false;
				dialog.dismiss();
				finish();
				startActivity(getIntent());
			}
			else if (options[position].equals("English"))
			{
				// The English entry takes the same reconfigure-and-restart steps with its own
				// locale.
				Resources res = getApplicationContext().getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration conf = res.getConfiguration();
				conf.locale = new Locale("");
				res.updateConfiguration(conf, dm); 
				dialog.dismiss();
				isOptionDlgShowing = false;
				finish();
				startActivity(getIntent());
			}
		});
		
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.ic_launcher);
	}

    /**
     * Adds one row for the last entry of premiumData, using the field count as checkbox index and
     * label, and then refreshes the total premium field, which also happens when the list is
     * empty.
     */
    private void displayTable() {
        if (premiumData.size() > 0) {
            tl = findViewById(R.id.table);
            tl.setHorizontalScrollBarEnabled(true);
            tl.setPadding(5, 5, 5, 15);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            final int borderInPx = 1;
            rowParams.setMargins(borderInPx, borderInPx, borderInPx, borderInPx);

            BIMData data = premiumData.get(premiumData.size() - 1);

            int age;
            // A positive child age is shown instead of the entry's age; child age 8 with age 35
            // shows 8.
            if (data.getChildAge() > 0) {
                age = data.getChildAge();
            } else {
                age = data.getAge();
            }

            tr = new TableRow(this);
            tr.setLayoutParams(new LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT));

            // The checkbox index is a position in premiumData; count equals that position only
            // while rows are added one per appended entry.
            final CustomCheckBox chkBox = new CustomCheckBox(this, count,
                    tr);

            TextView t2 = new TextView(this);
            TextView t3 = new TextView(this);
            TextView t4 = new TextView(this);
            TextView t5 = new TextView(this);
            TextView t6 = new TextView(this);
            TextView t7 = new TextView(this);
            TextView t8 = new TextView(this);
            TextView t9 = new TextView(this);
            TextView t10 = new TextView(this);

			int font_size = 20;
			t2.setTextSize(font_size);
			t3.setTextSize(font_size);
			t4.setTextSize(font_size);
			t5.setTextSize(font_size);
			t6.setTextSize(font_size);
			t7.setTextSize(font_size);
			t8.setTextSize(font_size);
			t9.setTextSize(font_size);
			t10.setTextSize(font_size);

			int height = 30;
			t2.setHeight(height);
			t3.setHeight(height);
			t4.setHeight(height);
			t5.setHeight(height);
			t6.setHeight(height);
			t7.setHeight(height);
			t8.setHeight(height);
			t9.setHeight(height);
			t10.setHeight(height);

			t2.setGravity(Gravity.CENTER);
			t3.setGravity(Gravity.CENTER);
			t4.setGravity(Gravity.CENTER);
			t5.setGravity(Gravity.CENTER);
			t6.setGravity(Gravity.CENTER);
			t7.setGravity(Gravity.CENTER);
			t8.setGravity(Gravity.CENTER);
			t9.setGravity(Gravity.CENTER);
			t10.setGravity(Gravity.CENTER);

			chkBox.setText(String.valueOf(count + 1));
			chkBox.setGravity(Gravity.CENTER);
			chkBox.setLines(1);
			chkBox.setTextSize(22);
			TableRow.LayoutParams params = new TableRow.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			chkBox.setLayoutParams(params);

			t2.setText(data.getStrDate());
			t3.setText(String.valueOf(age));
			t4.setText(String.valueOf(data.getPlan()));
			t5.setText(data.getTerm() + "/" + data.getPpt());
			t6.setText(data.getMode());
			t7.setText(String.valueOf(data.getSumAssured()));
			t8.setText(String.valueOf(data.getBasicPremium()));
			t9.setText(String.valueOf(data.getRiderPremium()));
			t10.setText(String.valueOf(data.getTotalPremium()));

			// After the increment odd values, rows 1, 3, 5 and so on, get a white background and
			// even rows get the gradient.
			count++;

			if (count % 2 != 0) {
				chkBox.setBackgroundColor(Color.WHITE);
				t2.setBackgroundColor(Color.WHITE);
				t3.setBackgroundColor(Color.WHITE);
				t4.setBackgroundColor(Color.WHITE);
				t5.setBackgroundColor(Color.WHITE);
				t6.setBackgroundColor(Color.WHITE);
				t7.setBackgroundColor(Color.WHITE);
				t8.setBackgroundColor(Color.WHITE);
				t9.setBackgroundColor(Color.WHITE);
				t10.setBackgroundColor(Color.WHITE);
			} else {
				chkBox.setBackgroundResource(R.drawable.gradient);
				t2.setBackgroundResource(R.drawable.gradient);
				t3.setBackgroundResource(R.drawable.gradient);
				t4.setBackgroundResource(R.drawable.gradient);
				t5.setBackgroundResource(R.drawable.gradient);
				t6.setBackgroundResource(R.drawable.gradient);
				t7.setBackgroundResource(R.drawable.gradient);
				t8.setBackgroundResource(R.drawable.gradient);
				t9.setBackgroundResource(R.drawable.gradient);
				t10.setBackgroundResource(R.drawable.gradient);
			}

			tr.addView(chkBox, rowParams);
			tr.addView(t2, rowParams);
			tr.addView(t3, rowParams);
			tr.addView(t4, rowParams);
			tr.addView(t5, rowParams);
			tr.addView(t6, rowParams);
			tr.addView(t7, rowParams);
			tr.addView(t8, rowParams);
			tr.addView(t9, rowParams);
			tr.addView(t10, rowParams);

            // The black row background shows through the 1 px cell margins as grid lines.
            tr.setBackgroundColor(Color.BLACK);

            TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tl.addView(tr, params1);
		}
		et_tpp.setText(String.valueOf(showTotalPrem()));
	}

    /**
     * Redraws the table from list: every row after the header at child 0 is removed, then one row
     * per entry is added with checkbox index i. The local count hides the field, so the field used
     * by displayTable is not changed here.
     */
    private void displayTblOnOrientationChange(ArrayList<BIMData> list) {
        TextView t2, t3, t4, t5, t6, t7, t8, t9, t10;
        TableLayout tl = findViewById(R.id.table);

        // keep the header row, drop the plan rows
        int count = tl.getChildCount();
        if (count > 1) {
            tl.removeViews(1, count - 1);
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {

				tl.setHorizontalScrollBarEnabled(true);
				tl.setPadding(5, 5, 5, 15);
				TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.MATCH_PARENT);
				final int borderInPx = 1;
				rowParams.setMargins(borderInPx, borderInPx, borderInPx, borderInPx);

				BIMData data = list.get(i);

                int age;
                if (data.getChildAge() > 0) {
                    age = data.getChildAge();
                } else {
                    age = data.getAge();
                }

                final TableRow tr = new TableRow(this);
                tr.setLayoutParams(new LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));

                // Index i is used as a position in premiumData by the checkbox, so the rows line
                // up with entries when list is premiumData.
                final CustomCheckBox chkBox = new CustomCheckBox(this, i,
                        tr);

                t2 = new TextView(this);
                t3 = new TextView(this);
                t4 = new TextView(this);
                t5 = new TextView(this);
                t6 = new TextView(this);
                t7 = new TextView(this);
                t8 = new TextView(this);
                t9 = new TextView(this);
                t10 = new TextView(this);

				int font_size = 20;
				t2.setTextSize(font_size);
				t3.setTextSize(font_size);
				t4.setTextSize(font_size);
				t5.setTextSize(font_size);
				t6.setTextSize(font_size);
				t7.setTextSize(font_size);
				t8.setTextSize(font_size);
				t9.setTextSize(font_size);
				t10.setTextSize(font_size);

				int height = 30;
				t2.setHeight(height);
				t3.setHeight(height);
				t4.setHeight(height);
				t5.setHeight(height);
				t6.setHeight(height);
				t7.setHeight(height);
				t8.setHeight(height);
				t9.setHeight(height);
				t10.setHeight(height);

				t2.setGravity(Gravity.CENTER);
				t3.setGravity(Gravity.CENTER);
				t4.setGravity(Gravity.CENTER);
				t5.setGravity(Gravity.CENTER);
				t6.setGravity(Gravity.CENTER);
				t7.setGravity(Gravity.CENTER);
				t8.setGravity(Gravity.CENTER);
				t9.setGravity(Gravity.CENTER);
				t10.setGravity(Gravity.CENTER);

				chkBox.setText(String.valueOf(i + 1));
				chkBox.setGravity(Gravity.CENTER);
				chkBox.setLines(1);
				chkBox.setTextSize(22);
				TableRow.LayoutParams params = new TableRow.LayoutParams(0,
						LayoutParams.WRAP_CONTENT, 1);
				chkBox.setLayoutParams(params);

				t2.setText(data.getStrDate());
				t3.setText(String.valueOf(age));
				t4.setText(String.valueOf(data.getPlan()));
				t5.setText(data.getTerm() + "/" + data.getPpt());
				t6.setText(data.getMode());
				t7.setText(String.valueOf(data.getSumAssured()));
				t8.setText(String.valueOf(data.getBasicPremium()));
				t9.setText(String.valueOf(data.getRiderPremium()));
				t10.setText(String.valueOf(data.getTotalPremium()));

				// Same striping as displayTable: row 1 white, row 2 gradient, and so on.
				count = i + 1;

				if (count % 2 != 0) {
					chkBox.setBackgroundColor(Color.WHITE);
					t2.setBackgroundColor(Color.WHITE);
					t3.setBackgroundColor(Color.WHITE);
					t4.setBackgroundColor(Color.WHITE);
					t5.setBackgroundColor(Color.WHITE);
					t6.setBackgroundColor(Color.WHITE);
					t7.setBackgroundColor(Color.WHITE);
					t8.setBackgroundColor(Color.WHITE);
					t9.setBackgroundColor(Color.WHITE);
					t10.setBackgroundColor(Color.WHITE);
				} else {
					chkBox.setBackgroundResource(R.drawable.gradient);
					t2.setBackgroundResource(R.drawable.gradient);
					t3.setBackgroundResource(R.drawable.gradient);
					t4.setBackgroundResource(R.drawable.gradient);
					t5.setBackgroundResource(R.drawable.gradient);
					t6.setBackgroundResource(R.drawable.gradient);
					t7.setBackgroundResource(R.drawable.gradient);
					t8.setBackgroundResource(R.drawable.gradient);
					t9.setBackgroundResource(R.drawable.gradient);
					t10.setBackgroundResource(R.drawable.gradient);
				}

				tr.addView(chkBox, rowParams);
				tr.addView(t2, rowParams);
				tr.addView(t3, rowParams);
				tr.addView(t4, rowParams);
				tr.addView(t5, rowParams);
				tr.addView(t6, rowParams);
				tr.addView(t7, rowParams);
				tr.addView(t8, rowParams);
				tr.addView(t9, rowParams);
				tr.addView(t10, rowParams);

				tr.setBackgroundColor(Color.BLACK);

				TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tl.addView(tr, params1);
			}
		}
		// The total is refreshed after the rebuild so it matches the entries now shown.
		et_tpp.setText(String.valueOf(showTotalPrem()));
	}
		
	/**
	 * Checkbox bound to one premiumData entry by index: the constructor registers it, shows the
	 * entry's preview flag and writes later changes back to that entry.
	 */
	public class CustomCheckBox extends CheckBox {
		private TableRow parentRow;
		private int index;
		
		public CustomCheckBox(Context context,int index,TableRow parentRow){
			super(context);

			this.parentRow = parentRow;
			this.index = index;
			// add at an index needs that index to be no larger than the list's current size, or it
			// throws IndexOutOfBoundsException.
			listChkBox.add(index, this);
			// The checked state is set before the listener is attached, so showing the stored flag
			// does not call postBack.
			this.setChecked(premiumData.get(index).isPreviewSelected());
			this.setOnCheckedChangeListener((buttonView, isChecked) -> {
                postBack(index, isChecked);
                // The total premium field is recomputed after each toggle so it tracks the
                // selected entries.
                et_tpp.setText(String.valueOf(showTotalPrem()));
            });

		}

		public TableRow getParentRow() {
			return this.parentRow;
		}
		
		public int getIndex(){
			return this.index;
		}
		
		private void postBack(int index,boolean isChecked){
			// The flag stored here is what showTotalPrem, getTotalPlanDetails and the
			// selected-plan counting read.
			premiumData.get(index).setPreviewSelected(isChecked);
		}
		
	}

    /**
     * Draws both the closed spinner and its dropdown items with the same custom row.
     */
    public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
                         String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView tvPlanNo = (TextView) row.findViewById(R.id.plan_txt);

            int[] color;
            // color[0] colours the plan number and color[1] the plan label.
            color = getPlanColor(Integer.parseInt(plan_nos[position]));

            tvPlanNo.setText(plan_nos[position]);
            tvPlanNo.setTextColor(color[0]);

            TextView tvPlanName = (TextView) row.findViewById(R.id.planname);
            tvPlanName.setText(plan_names[position]);
            tvPlanName.setTextColor(color[1]);

            ImageView iv = (ImageView) row.findViewById(R.id.image);
            iv.setImageResource(plan_images[position]);

            return row;
        }
    }

    public class MyAdapterPension extends ArrayAdapter<String> {

		public MyAdapterPension(Context context, int textViewResourceId,
                                String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			TextView tvPlanNo = (TextView) row.findViewById(R.id.plan_txt);

			return row;
		}
    }

    /**
     * The number is red; the label is black unless the status is exactly "Demo", in which case
     * only 817 and 917 stay black. With status "Demo", 917 gives black and 852 gives red; with
     * "Register" every label is black.
     */
    public int[] getPlanColor(int planNo) {
        int[] color = new int[2];

        color[0] = Color.RED;

        AppStatus appStatus = new AppStatus(getApplicationContext());
        String appMode = appStatus.getAppStatus();
        if (!appMode.equals("Demo") || planNo == 817 || planNo == 917) {
            color[1] = Color.BLACK;
        } else color[1] = Color.RED;

        return color;
    }

    /**
     * Clears the static plan total, which BIMData keeps beyond this activity, before finishing.
     */
    @Override
	public void onBackPressed() {
		isBackPressed = true;
		BIMData.setTotalPlans(0);
		System.gc();
		finish();
	}
			
	/**
	 * Parses the tax field; non-numeric text such as "abc" returns 0 after logging, and "30"
	 * returns 30.
	 */
	private int getTax(){
		int tax = 0;
		try {
			tax = Integer.parseInt(et_Tax.getText().toString());
		}
		catch(Exception e){
			Log.e("Exception", e.getMessage());
		}

		return tax;
	}
	
	/**
	 * Same parsing for the tax limit field, returning 0 on text that does not parse.
	 */
	private int getTaxLimit(){
		int taxlimit = 0;
		try {
			taxlimit = Integer.parseInt(et_taxLimit.getText().toString());
		}
		catch(Exception e){
			Log.e("Exception", e.getMessage());
		}

		return taxlimit;
	}
	
	/**
	 * Non-cancelable message box titled with the app name; only its Ok button closes it.
	 */
	private void showDialog(String msg, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("Ok",
                (dialog, id) -> dialog.cancel());
		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(activity.getResources().getString(R.string.app_name));
		alert.show();
    }

    private String getAnnuityOption() {
        // Read from the background task through calculatePreviewData; the spinner must have an
        // item selected.
        return annuity_opt_sp.getSelectedItem().toString();
    }

    private String getAnnuityMode() {
        return annuity_mode_sp.getSelectedItem().toString();
    }

    /**
     * Posts so the calculation can move the bar from another thread; progressBarPlan must already
     * exist.
     */
    @SuppressLint("SetTextI18n")
    public void setPlanProgress(int planProgress) {
        progressBarHandler.post(() -> progressBarPlan.setProgress(planProgress));
    }

    /**
     * Same pattern for the term progress bar.
     */
    public void setTermProgress(int termProgress) {
        progressBarHandler.post(() -> progressBarTerm.setProgress(termProgress));
    }

    /**
     * Builds the non-cancelable progress dialog and stores its widgets in statics for the setters.
     * The plan label and number lists are created fresh, so each run collects only its own values,
     * and the texts are seeded with the first plan number.
     */
    @SuppressLint("SetTextI18n")
    private void showProgressDialog(ArrayList<BIMData> premiumData, ULIPMixActivity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setCancelable(false);
        dialog.setTitle("Calculating Please Wait...");
        dialog.setContentView(R.layout.progress_dlg);

        progressBarPlan = dialog.findViewById(R.id.progressBarPlan);
        progressBarTerm = dialog.findViewById(R.id.progressBarTerm);

        progressBarPlan.setMax(100);
        progressBarTerm.setMax(100);

        tvCommon = dialog.findViewById(R.id.tvCommon);
        tvPlan = dialog.findViewById(R.id.tvPlan);
        tvTerm = dialog.findViewById(R.id.tvTerm);

        myPlanArray = new ArrayList<>();
        myPlanNoArray = new ArrayList<>();

        if (!activity.getPremiumData().isEmpty()) {
            tvCommon.setText(String.valueOf(premiumData.get(0).getPlan()));
            tvPlan.setText(String.format("0%%\t\t 1/%d%d", premiumData.size(), 1));
            tvTerm.setText(String.format("Plan : %s\t\t 0%% \t\t 0/0", String.valueOf(premiumData.get(0).getPlan())));
        }
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        // Cancel stops the calculator when one exists, marks the task finished and sets isStopped
        // so onPostExecute skips its result; the dialog closes in either case.
        btnCancel.setOnClickListener(v -> {
            if (calculator != null) {
                calculator.stopCalculation();
                wsTask.setFinished();
                calculator = null;
                wsTask = null;
                isStopped = true;
            }
            dialog.dismiss();
        });

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
    }

    /**
     * Runs inside doInBackground. The model takes the name and age of the first entry and the
     * calculator works over the whole list; a positive result from calculate puts the model in the
     * intent under "bun". Returns null on success, otherwise the message to show.
     */
    private String calculatePreviewData(ULIPMixActivity activity, Intent intent) {
        String msg = null;
        if (!activity.getPremiumData().isEmpty()) {
            Bundle b = new Bundle();
            IdeaMixModel ideaMixModel = new IdeaMixModel(activity.getPremiumData().get(0).getName(), activity.getPremiumData().get(0).getAge());

            // The databases folder is built from the package name.
            String dbPath = "/data/data/" + activity.getPackageName() + "/databases/";

            // Stored in the static field so Cancel can stop this calculation.
            calculator = new IdeaMixCalculator(activity.getApplicationContext(), dbPath, activity.getPremiumData(), ideaMixModel);
            int plan_exists = calculator.calculate();
			IMC_Model imcModel = new IMC_Model();
			// The pension branch reads the annuity choices from the spinners, runs
			// calculatePensionPlan and marks the intent with Pension set to true.
			if(penOpt.contains("Pension")) {

				imcModel.setAnnuityMode(getAnnuityMode());
				imcModel.setAnnuityOption(getAnnuityOption());

				calculator.calculatePensionPlan("Pension");

				intent.putExtra("Pension", true);

			} else {
				imcModel.setAnnuityMode(null);
			}

            // A result of 0 or less leaves the intent without the model and returns the
            // select-plans message.
            if (plan_exists > 0) {
                b.putSerializable("model", ideaMixModel);
                intent.putExtra("bun", b);
            } else msg = "Please Select Plans for Presentation.";

        } else msg = "Please Add Plans for Presentation.";

        return msg;
    }

    /**
     * One preview run; attach must be called before execute, since onPreExecute already uses the
     * activity.
     */
    public class WSTask extends AsyncTask<Void, Integer, Void> {
        private ULIPMixActivity activity = null;
        private String msg = null;
        private Intent intent = null;
		private boolean isFinished;

		public void attach(ULIPMixActivity activity)	{
			this.activity = activity;
		}
		
		public void detach() {
			this.activity = null;
		}
		
		@SuppressLint("SetTextI18n")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog and its widgets exist
            // before any progress is reported.
            showProgressDialog(activity.getPremiumData(), activity);
            progressBarPlan.setProgress(0);
			progressBarTerm.setProgress(0);
			progressStatusPlan = 0;
			progressStatusTerm = 0;
			isStopped = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The intent is built here and filled with extras in onPostExecute before it is
			// started.
			intent = new Intent(activity, IdeaMixActivity.class);

			msg = calculatePreviewData(activity, intent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Marked finished before the checks, so a retained task is not shown again even after
			// a cancel.
			isFinished = true;

			if (!isStopped) {
				if (msg != null)
					showDialog(msg, activity);
				else {
					// One mode-wise premium per entry, selected or not, in list order.
					ArrayList<Object> mwPremium = new ArrayList<>();

					for (int i = 0; i < premiumData.size(); i++) {
						mwPremium.add(premiumData.get(i).getModeWisePremium());
					}

					Bundle b = new Bundle();
					b.putStringArrayList("planlist", myPlanArray);
					b.putStringArrayList("planNolist", myPlanNoArray);
					b.putSerializable("modeWisePremium", mwPremium);
					// Sent as the string "true" or "false", not as a boolean.
					b.putString("agntCpy", agentCpy_cb.isChecked() ? "true" : "false");

					intent.putExtra("plansDetails", activity.getTotalPlanDetails());
					intent.putExtra("bundle", b);

					activity.startActivity(intent);
				}
			}
			// The dialog is dismissed on every path, including a stopped run.
			dialog.dismiss();
		}

		/**
		 * Read by onCreate of the next instance to decide whether to rebuild the progress dialog.
		 */
		public boolean isFinished() {
			return isFinished;
		}
		
		public void setFinished() {
			isFinished = true;
		}
    }

    /**
     * One row of 17 strings per entry marked for preview; the first field is the 1-based position
     * in the full list, so with entries 1 and 3 selected the rows start with "1" and "3". An
     * exception returns the rows built so far.
     */
    private ArrayList<String[]> getTotalPlanDetails() {
        ArrayList<String[]> plansDetails = new ArrayList<String[]>();

        try {
            for (int i = 0; i < premiumData.size(); i++) {
                if (premiumData.get(i).isPreviewSelected()) {
                    String temp[] = {
                            String.valueOf(i + 1),
                            String.valueOf(premiumData.get(i)
                                    .getStrDate()),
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
							String.valueOf(premiumData.get(i).getYieldOption())
                    };

					plansDetails.add(temp);
				}
			}
		} catch (Exception ignored) {

		}

		return plansDetails;
	}
}
