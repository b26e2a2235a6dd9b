/*
 * Collects insurance plan quotes for one person and turns the checked ones into a combined
 * presentation. A plan number picked from the spinner opens that plan's entry activity with
 * request code 0. The BIMData it returns is appended to premiumData and drawn as a table row whose
 * CustomCheckBox toggles the entry's preview flag, while et_tpp shows the total premium of the
 * checked rows. Save and Load go through SavedPlans with request codes 1 and 2 and store
 * premiumData as a serialized ArrayList in a .btp file. Preview starts WSTask, which shows a
 * progress dialog, runs calculatePreviewData off the main thread through IdeaMixCalculator and
 * then opens IdeaMixActivity; the dialog views, task, calculator and progress text lists are
 * static so the static setters reach them and a running task carries over a configuration change.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import android.widget.TextView;

import norvorix.BIMData;
import norvorix.IMC_Model;
import norvorix.IdeaMixCalculator;
import norvorix.IdeaMixModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import register.AppStatus;

import util.CustomAlert;

public class MainActivity extends Activity {

    /**
     * Spinner adapter over plan_nos; every closed and dropped-down row is drawn by its
     * getCustomView, which reads the three parallel plan arrays by position.
     */
    private MyAdapter adapter;

    /**
     * Set to this activity in onCreate and passed to CustomAlert for the alert shown to registered
     * users on the grouped plan numbers.
     */
    private Context mContext;

    private RelativeLayout rl_import_option;

    private String fileLocation;

    private Button plan_selected, btnPreview, btnSave, btnLoad, btnDelete;
    private Spinner mySpinner;
    /**
     * A spinner position indexes plan_nos, plan_names and plan_images together, because
     * getCustomView and the plan button both read them by the same position. An entry added or
     * removed here has to be added or removed at the same position in the other two arrays, or the
     * button and the row will show another plan's name.
     */
    private final String[] plan_nos = {"914", "915", "916", "917", "920", "921", "932", "933", "934", "936", "943", "944", "945", "947", "948", "951", "858", "855", "856", "857", "859", "860", "861", "862", "863", "905"};
    /**
     * Read only by MyAdapterPension, position for position with plan_names_for_pension and
     * plan_images_for_pension; unlike plan_nos it has no 856 and no 905.
     */
    private final String[] plan_nos_for_pension = {"914", "915", "916", "917", "920", "921", "932", "933", "934", "936", "943", "944", "945", "947", "948", "951", "858", "855", "857", "859", "860", "861", "862", "863"};
    private final String[] plan_names = {"914 (New Endowment Plan)", "915 (New Jeevan Anand)", "916 (New Bima Bachat)", "917 (Single Premium Endowment Plan)", "920 (New Money Back-20Year)", "921 (New Money Back-25Year)", "932 (New Children’s Money Back Plan)", "933 (Jeevan Lakshya)", "934 (Jeevan Tarun)", "936 (Jeevan Labh)", "943 (Aadhaar Stambh)", "944 (Aadhaar Shila)", "945 (Jeevan Umang)", "947 (Jeevan Shiromani)", "948 (Bima Shree)", "951 (Micro Bachat)", "858 (Jeevan Shanti)", "855 (Jeevan Amar)", "856 (PMV Vandana Yojana)", "857 (Jeevan Akshay-VII)", "859 (Saral Jeevan Bima)", "860 (Bima Jyoti)", "861 (Bachat Plus)", "862 (Saral Pension)", "863 (Dhan Rekha)", "905 (Cancer Cover)"};
    private final String[] plan_names_for_pension = {"914 (New Endowment Plan)", "915 (New Jeevan Anand)", "916 (New Bima Bachat)", "917 (Single Premium Endowment Plan)", "920 (New Money Back-20Year)", "921 (New Money Back-25Year)", "932 (New Children’s Money Back Plan)", "933 (Jeevan Lakshya)", "934 (Jeevan Tarun)", "936 (Jeevan Labh)", "943 (Aadhaar Stambh)", "944 (Aadhaar Shila)", "945 (Jeevan Umang)", "947 (Jeevan Shiromani)", "948 (Bima Shree)", "951 (Micro Bachat)", "858 (Jeevan Shanti)", "855 (Jeevan Amar)", "857 (Jeevan Akshay-VII)", "859 (Saral Jeevan Bima)", "860 (Bima Jyoti)", "861 (Bachat Plus)", "862 (Saral Pension)", "863 (Dhan Rekha)"};
    private final int[] plan_images = {R.drawable.e149, R.drawable.c102, R.drawable.sp164, R.drawable.money, R.drawable.sp162, R.drawable.sp165, R.drawable.j903, R.drawable.c90, R.drawable.sp190, R.drawable.m179, R.drawable.m108, R.drawable.m107, R.drawable.c184, R.drawable.m178, R.drawable.sp167, R.drawable.e133, R.drawable.e91, R.drawable.sp162, R.drawable.e89, R.drawable.m179, R.drawable.e807, R.drawable.e88, R.drawable.sp162, R.drawable.e89, R.drawable.j903, R.drawable.m106, R.drawable.m107, R.drawable.m178, R.drawable.e133, R.drawable.sp162, R.drawable.c102, R.drawable.c103, R.drawable.j903};
    private final int[] plan_images_for_pension = {R.drawable.e149, R.drawable.c102, R.drawable.sp164, R.drawable.money, R.drawable.sp162, R.drawable.sp165, R.drawable.j903, R.drawable.c90, R.drawable.sp190, R.drawable.m179, R.drawable.m108, R.drawable.m107, R.drawable.c184, R.drawable.m178, R.drawable.sp167, R.drawable.e133, R.drawable.e91, R.drawable.sp162, R.drawable.e89, R.drawable.m179, R.drawable.e807, R.drawable.e88, R.drawable.sp162, R.drawable.m108, R.drawable.m107, R.drawable.m178, R.drawable.e133, R.drawable.sp162, R.drawable.c102, R.drawable.c103};
    /**
     * The plans added so far, in the order they were added. The table rows, the checkboxes, the
     * running total, the saved file and the preview calculation all read this one list, and a
     * checkbox's index is a position in it.
     */
    private ArrayList<BIMData> premiumData;
    /**
     * Table that displayTable appends rows to; looked up again on each call.
     */
    private TableLayout tl;
    /**
     * Row most recently built by displayTable.
     */
    private TableRow tr;
    /**
     * Filled by the CustomCheckBox constructor, which inserts each new box at its own index.
     */
    private ArrayList<CustomCheckBox> listChkBox;
    /**
     * Number of rows drawn by displayTable. displayTable binds the new row's checkbox to count
     * before incrementing it for the label, so it expects count to equal the position of the entry
     * just appended: with two rows already shown, the third plan gets index 2 and label "3". The
     * delete handler decrements it once for each entry it removes.
     */
    private int count = 0;
    /**
     * Set by onBackPressed and carried through onSaveInstanceState and onCreate.
     */
    private boolean isBackPressed;
    /**
     * Once true, every plan entry activity launched by the plan button also receives the
     * combination's AGE and NAME. A restored list, a loaded file and a returned plan all set it.
     */
    private boolean isPlanAdded;
    private BIMData bimData;
    /**
     * Static and hidden in onCreate, but onPostExecute still reads its checked state and sends it
     * to IdeaMixActivity as the "agntCpy" string.
     */
    private static CheckBox agentCpy_cb;
    /**
     * Tax limit, total premium and tax fields. et_tpp is rewritten by every table draw and
     * checkbox change; the other two are parsed by getTaxLimit and getTax when Preview is pressed.
     */
    private EditText et_taxLimit, et_tpp, et_Tax;
    private String filePath = null, fileName = null;
    /**
     * Annuity options table, made visible only for the "Pension" type.
     */
    private TableLayout pension_tl;
    /**
     * Item texts of the language dialog; the click handler matches the chosen text, not the
     * position.
     */
    private String[] options;
    /**
     * Persisted by onSaveInstanceState, so onCreate reopens the language dialog after a
     * configuration change while it is open.
     */
    private boolean isOptionDlgShowing;
    private static Spinner annuity_opt_sp, annuity_mode_sp;
    /**
     * The "type" string from the launching intent's "bun" bundle. "Pension" makes the annuity
     * table visible in onCreate and makes calculatePreviewData run the pension calculation.
     */
    private static String penOpt = "";
    /**
     * Age and name handed to the next plan entry screen. For some plan numbers the age is taken
     * from the entry's parent age; see onActivityResult and showSavedData.
     */
    private int ideaMixAge;
    private String ideaMixName;
    private ScrollView sc;
    /**
     * The progress dialog most recently built by showProgressDialog. onPostExecute and the Cancel
     * button dismiss whichever dialog this holds when they run.
     */
    private static Dialog dialog;
    /**
     * The running preview task. It is returned from onRetainNonConfigurationInstance, read back in
     * onCreate and cleared by Cancel.
     */
    private static WSTask wsTask;
    /**
     * Assigned inside calculatePreviewData on the task's background thread and read by the Cancel
     * button on the main thread; this shared field is how a cancel reaches a calculation in
     * progress.
     */
    private static IdeaMixCalculator calculator;
    public static ProgressDialog myPd_ring;
    /**
     * Shows the import hint built by getSavedPlansText.
     */
    private TextView tv_count_saved_plans;

    /**
     * Set from plan_names when the plan button is pressed and stamped onto the BIMData that comes
     * back under request code 0, so it has to survive from the launch to the result.
     */
    private String selectedPlanName;

    // Progress
    public static ProgressBar progressBarPlan, progressBarTerm;
    /**
     * Created in onCreate on the main thread, so every runnable posted through it by the static
     * setters and the progress methods runs on the main thread, where views may be changed.
     */
    public static Handler progressBarHandler;
    /**
     * Set by Cancel. onPostExecute checks it and skips opening IdeaMixActivity after a stopped
     * calculation; onPreExecute clears it for each new run.
     */
    private static boolean isStopped;
    /**
     * Reset to 0 by the Preview button and by onPreExecute before each run.
     */
    public static int progressStatusPlan;
    public static int progressStatusTerm;
    /**
     * Plan numbers reported through setPlanNo during a calculation. showProgressDialog recreates
     * it empty, and onPostExecute sends it as "planNolist".
     */
    private static ArrayList<String> myPlanNoArray;

    /**
     * Static text views owned by the current progress dialog; showProgressDialog rebinds them each
     * time it builds a dialog.
     */
    public static TextView tvPlan;
    public static TextView tvTerm;
    public static TextView tvCommon;
    /**
     * Texts reported through setCommonText during a calculation. showProgressDialog recreates it
     * empty, and onPostExecute sends it as "planlist".
     */
    private static ArrayList<String> myPlanArray;

    /**
     * Read once in onCreate. The plan button compares it with "demo" ignoring case, while Save and
     * Load need exactly "Register".
     */
    private String appStatus;



    /**
     * Posts the update so it can be called from any thread. With percent "40" and detail "2/5" the
     * label becomes " 40%\t\t 2/5". progressBarHandler must exist (onCreate) and tvPlan must be
     * bound (showProgressDialog) before the first call.
     */
    public static void setPlanText(String percent, String detail) {
        progressBarHandler.post(() -> tvPlan.setText(" " + percent + "%\t\t " + detail));
    }

    /**
     * Follows the same posting rule as setPlanText. planNo "914", percent "60" and progress "3/5"
     * give "Plan : 914\t\t 60%\t\t 3/5".
     */
    public static void setTermText(String planNo, String percent, String progress) {
        progressBarHandler.post(() -> tvTerm.setText("Plan : " + planNo + "\t\t "
                + percent + "%\t\t " + progress));
    }

    /**
     * Unlike the text setters, this appends at once on the calling thread instead of posting. It
     * needs showProgressDialog to have created the list first.
     */
    public static void setPlanNo(int planNo) {
        myPlanNoArray.add(String.valueOf(planNo));
    }

    /**
     * The list append happens inside the posted runnable, so myPlanArray grows on the main thread,
     * in the order the texts were posted.
     */
    public static void setCommonText(String text) {
        progressBarHandler.post(() -> {
            tvCommon.setText(" " + text);
            myPlanArray.add(" " + text);
        });
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must exist before any static setter or progress method posts, including those of a task
        // carried over from a previous instance.
        progressBarHandler = new Handler();

        mContext = this;

        // Status string read once here; Save, Load and the plan button use this copy, while Delete
        // and getPlanColor read the status again.
        appStatus = new AppStatus(getApplicationContext()).getAppStatus();

        fileLocation = null;


        // The spinner and the tax-limit field are set up inside this try, and an exception here is
        // only printed.
        try {
            mySpinner = (Spinner) findViewById(R.id.plans_list_spinner);
            adapter = new MyAdapter(MainActivity.this, R.layout.row,
                    plan_nos);

            mySpinner.setAdapter(adapter);
            et_taxLimit = (EditText) findViewById(R.id.taxLimit_etxt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        et_tpp = (EditText) findViewById(R.id.tpp_etxt);
        // Total premium starts at 0 until a table is drawn.
        et_tpp.setText("0");

        rl_import_option = (RelativeLayout) findViewById(R.id.rl_import_option);
        tv_count_saved_plans = (TextView) findViewById(R.id.tv_count_saved_plans);

        // getSavedPlansText returns null when the save folder does not exist, which leaves this
        // label empty.
        tv_count_saved_plans.setText(getSavedPlansText());


        sc = (ScrollView) findViewById(R.id.scrollView1);
        // Each new instance starts with an empty checkbox list; rows rebuilt below refill it.
        listChkBox = new ArrayList<>();

        // Restoring after a configuration change. "list" exists only if premiumData was non-empty
        // when state was saved, so the spinner position, isPlanAdded and ideaMixAge are restored
        // only together with rows. The age is taken from the first entry.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("list") != null) {
                int selectedPlan = savedInstanceState.getInt("selectedPlan");
                mySpinner.setSelection(selectedPlan);
                premiumData = (ArrayList<BIMData>) savedInstanceState.getSerializable("list");
                isPlanAdded = true;
                ideaMixAge = premiumData.get(0).getAge();
                // The views are new after recreation, so every row is rebuilt from the restored
                // list.
                displayTblOnOrientationChange(premiumData);
            } else {
                premiumData = new ArrayList<>();
            }
            if (savedInstanceState.getBoolean("isOptionDlgShowing"))
                showOptionDlg();
            if (savedInstanceState.getBoolean("isBackPressed"))
                isBackPressed = true;
        } else {
            // Fresh start: the tax limit defaults to 45000 and the tax to 30, and the static plan
            // counter in BIMData starts again from 0 for this screen.
            et_taxLimit.setText("45000");
            BIMData.setTotalPlans(0);
            BIMData.setTax(30);
            premiumData = new ArrayList<>();
        }

        et_Tax = (EditText) findViewById(R.id.tax_etxt);
        // On a fresh start this shows 30. After a configuration change it shows whatever the
        // static tax holds, which Preview last set from this field.
        et_Tax.setText(String.valueOf(BIMData.getTax()));
        et_Tax.setFocusableInTouchMode(true);

        agentCpy_cb = (CheckBox) findViewById(R.id.agentCpy_checkBox);
        // Hidden, but onPostExecute still reads its checked state.
        agentCpy_cb.setVisibility(View.GONE);

        pension_tl = (TableLayout) findViewById(R.id.pension_tl);
        Bundle bun = getIntent().getBundleExtra("bun");
        // The launching intent must carry a "bun" bundle with a "type" string. Only the exact
        // value "Pension" makes the annuity options visible.
        penOpt = bun.getString("type");
        if (penOpt.equals("Pension"))
            pension_tl.setVisibility(View.VISIBLE);

        TableRow agent_tr = (TableRow) findViewById(R.id.agentCpy_tr);

        annuity_opt_sp = (Spinner) findViewById(R.id.ann_opt_spinner);
        // The annuity option spinner starts on its sixth entry (position 5).
        annuity_opt_sp.setSelection(5);
        annuity_mode_sp = (Spinner) findViewById(R.id.ann_mod_spinner);

        plan_selected = (Button) findViewById(R.id.button1);
        plan_selected.requestFocus();

        // Plan button. Every case except 917 first checks for demo status and shows the
        // registration prompt instead of launching; 917 launches in any status. Each launch sends
        // PLAN_ADDED and, once a plan is in the list, the combination's age and name. The launch
        // waits for request code 0, which onActivityResult handles.
        plan_selected.setOnClickListener(v -> {
            String plan_no = mySpinner.getSelectedItem().toString();
            int selectedItemPosition = mySpinner.getSelectedItemPosition();
            // plan_names is indexed by the spinner position, so this depends on plan_names staying
            // aligned with plan_nos.
            selectedPlanName = plan_names[selectedItemPosition];

            switch (plan_no) {
                case "914": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_914.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "915": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_915.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "916": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Si_916.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "917": {
                    Intent i = new Intent(getBaseContext(), Si_917.class);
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

                case "920": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Mb_920.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "921": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Mb_921.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "932": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), Ci_932.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "933": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_933.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "934": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), Mb_934.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "936": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_936.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "943": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_943.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "944": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_944.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "945": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Mb_945.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;
                case "947": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Mb_947.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "948": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), Mb_948.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "951": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_951.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                // These plan numbers open no entry screen; a registered user gets the alert from
                // CustomAlert.getWithdrawAlert instead.
                case "189":
                case "807":
                case "809":
                case "812":
                case "813":
                case "818":
                case "822":
                case "823":
                case "826":
                case "827":
                case "828":
                case "830":
                case "831":
                case "837":
                case "838":
                case "841":
                case "846":
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        CustomAlert.getWithdrawAlert(mContext);
                    }
                    break;
                case "905": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), He_905.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;
                case "858": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Pe_858.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "855": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), Sp_855.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "856": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Pe_856.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "857": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Pe_857.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "859": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), Sp_859.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "860": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_860.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "861": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_861.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "862": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), Pe_862.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "863": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {

                        Intent i = new Intent(getBaseContext(), Mb_863.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "850": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), Pe_850.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "853": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
                    } else {
                        Intent i = new Intent(getBaseContext(), En_853.class);
                        Bundle b = new Bundle();

                        b.putBoolean("PLAN_ADDED", isPlanAdded);
                        if (isPlanAdded) {
                            b.putInt("AGE", ideaMixAge);
                            b.putString("NAME", ideaMixName);
                        }

                        i.putExtra("bundle", b);
                        startActivityForResult(i, 0);
                    }
                }
                break;

                case "179": {
                    if (appStatus.equalsIgnoreCase("demo")) {
                        showDialog("Please Register Your Application For Full Features!", MainActivity.this);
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
                }
                break;
            }
        });

        btnPreview = (Button) findViewById(R.id.preview_button);

        // Preview needs at least one added plan and a positive static plan count in BIMData. The
        // tax fields are copied into BIMData first so the calculation reads the values now on
        // screen; a field that fails to parse is copied as 0.
        btnPreview.setOnClickListener(v -> {

            try {

                if (!premiumData.isEmpty()) {
                    if (BIMData.getTotalPlans() > 0) {

                        BIMData.setTax(getTax());
                        BIMData.setTaxLimit(getTaxLimit());

                        progressStatusPlan = 0;
                        progressStatusTerm = 0;
                        // Each press creates a new task. attach must come before execute, because
                        // onPreExecute and doInBackground read the attached activity.
                        wsTask = new WSTask();
                        wsTask.attach(MainActivity.this);
                        wsTask.execute();

                    } else {

                        showDialog("Please Select Plans for Presentation.",
                                MainActivity.this);
                    }
                } else {
                    showDialog("Please Add Plans for Presentation.",
                            MainActivity.this);
                }

            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
        });// end of preview button

        btnSave = (Button) findViewById(R.id.btnSave);
        // Save needs exact "Register" status and a non-empty list. SavedPlans returns the chosen
        // folder and file name under request code 1, where onActivityResult writes the file.
        btnSave.setOnClickListener(v -> {
            if (appStatus.equals("Register")) {
                if (!premiumData.isEmpty()) {
                    Intent i = new Intent(MainActivity.this,
                            SavedPlans.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "Save");
                    i.putExtras(bundle);
                    startActivityForResult(i, 1);
                } else {
                    showDialog("Please Add Plans for Presentation.",
                            MainActivity.this);
                }
            } else {
                showDialog("Please Register Your Application For Full Features!", MainActivity.this);
            }
        });
        btnLoad = (Button) findViewById(R.id.btnLoad);
        // Load needs registration only. The file chosen in SavedPlans comes back under request
        // code 2 and is read by showSavedData.
        btnLoad.setOnClickListener(v -> {
            if (appStatus.equals("Register")) {
                Intent i = new Intent(MainActivity.this, SavedPlans.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "Open");
                i.putExtras(bundle);
                startActivityForResult(i, 2);
            } else {
                showDialog("Please Register Your Application For Full Features!", MainActivity.this);
            }

        });

        btnDelete = (Button) findViewById(R.id.btnDelete);
        // Delete reads the registration status again instead of using appStatus.
        btnDelete.setOnClickListener(v -> {

            if (new AppStatus(getApplicationContext()).getAppStatus().equals("Register")) {
                if (!premiumData.isEmpty()) {
                    try {
                        // Walks backwards so that removing an entry does not shift the positions
                        // still to be visited. With three entries and the first and third checked,
                        // index 2 and then index 0 are removed, and a count of 3 drops to 1,
                        // matching the one row left.
                        for (int i = premiumData.size() - 1; i >= 0; i--) {
                            if (premiumData.get(i).isPreviewSelected()) {
                                premiumData.remove(i);
                                count--;
                            }
                        }
                        // Rebuilds every row, so the remaining entries are renumbered from 1 and
                        // their checkboxes rebound to their new positions.
                        displayTblOnOrientationChange(premiumData);
                    } catch (Exception e) {
                        e.getMessage();
                    }

                } else {
                    showDialog("Please Add Plans for Presentation.",
                            MainActivity.this);
                }
            } else {
                showDialog("Please Register Your Application For Full Features!", MainActivity.this);
            }
        });

        // Re-show the progress dialog if a calculation survived a configuration change
        wsTask = (WSTask) getLastNonConfigurationInstance();
        // The new progress dialog rebinds the static bars and text views to this instance's
        // window, so the carried-over task's setters update views that are on screen.
        if (wsTask != null && !wsTask.isFinished()) {
            showProgressDialog(premiumData, MainActivity.this);
        }

    }// end of oncreate

    /**
     * Counts the files ending in lower-case ".btp" in the "Bliss Tab Plus" folder under
     * FileManager's current directory and picks the hint text by that count. One file gives the
     * singular text, three give "You have 3 different combination of plans…", and none gives the
     * save hint. A null listFiles result counts as none; a missing folder returns null.
     */
    private String getSavedPlansText() {
        FileManager fm = new FileManager();
        String sdCardPath = fm.getCurrentDir();
        File file = new File(sdCardPath + File.separator + "Bliss Tab Plus");
        String planDirText = null;
        if (file.exists()) {
            File[] files = file.listFiles();
            int result = 0;
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".btp")) {
                        result++;
                    }
                }
            }

            if (result == 1) {
                planDirText = "You have a combination of plans, which you can import directly through here.";
            } else {
                if (result > 1)
                    planDirText = "You have " + result + " different combination of plans, which you can import directly through here.";
                else
                    planDirText = "You can save your plan combination & import directly from here.";
            }

        }


        return planDirText;
    }

    /**
     * Sums getTotalPremium over the checked entries only: checked premiums of 1200 and 800 beside
     * an unchecked 500 give 2000. Any exception is swallowed and the sum reached so far is
     * returned.
     */
    private int showTotalPrem() {
        int result = 0;
        try {
            for (int i = 0; i < premiumData.size(); i++) {
                if (premiumData.get(i).isPreviewSelected()) {
                    result += premiumData.get(i).getTotalPremium();
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Clears premiumData and replaces it with the ArrayList read from the file, then rebuilds the
     * table and takes the combination's age and name from the first entry. A missing file shows
     * "No Saved Records.", and any read or cast failure is only printed.
     */
    private void showSavedData(File file) {
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream is = new ObjectInputStream(fis);
                premiumData.clear();
                if (premiumData.isEmpty()) {
                    // Assigns a new list object to the field, so later reads through
                    // getPremiumData see the loaded list.
                    premiumData = (ArrayList<BIMData>) is.readObject();
                    // setTotalPlans receives a running count each time a checked entry is seen, so
                    // it ends equal to the number of checked entries: checked, unchecked, checked
                    // sets 1 and then 2. With no checked entries the static count keeps its old
                    // value.
                    int totalPlan = 1;
                    for (int i = 0; i < premiumData.size(); i++) {
                        if (premiumData.get(i).isPreviewSelected()) {
                            BIMData.setTotalPlans(totalPlan);
                            totalPlan += 1;
                        }
                    }
                    isPlanAdded = true;
                    displayTblOnOrientationChange(premiumData);
                    // For plan numbers 832 and 834 the first entry's parent age is used instead of
                    // its own age.
                    if (premiumData.get(0).getPlan() == 832 || premiumData.get(0).getPlan() == 834) {
                        ideaMixAge = premiumData.get(0).getParentAge();
                        ideaMixName = premiumData.get(0).getName();
                    } else {
                        ideaMixAge = premiumData.get(0).getAge();
                        ideaMixName = premiumData.get(0).getName();
                    }

                } else {

                    ArrayList<BIMData> tempPremiumData = (ArrayList<BIMData>) is
                            .readObject();

                    int age = premiumData.get(0).getAge();
                    int newAge = tempPremiumData.get(0).getAge();

                    if (age == newAge) {
                        for (int i = 0; i < tempPremiumData.size(); i++) {
                            if (tempPremiumData.get(i).isPreviewSelected()) {
                                BIMData.setTotalPlans(BIMData.getTotalPlans() + 1);
                            }
                        }
                        premiumData.addAll(tempPremiumData);
                        displayTblOnOrientationChange(tempPremiumData);
                        if (premiumData.get(0).getPlan() == 832 || premiumData.get(0).getPlan() == 834) {
                            ideaMixAge = premiumData.get(0).getParentAge();
                        } else {
                            ideaMixAge = premiumData.get(0).getAge();
                        }
                        ideaMixName = premiumData.get(0).getName();
                    } else {
                        showDialog("Age(" + newAge + ") given in saved plan(s) is not matching to age(" + age + ") of already added plan(s).", MainActivity.this);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDialog("No Saved Records.", MainActivity.this);
        }

    }

    /**
     * Dispatches on the request codes used by the buttons: 1 writes premiumData to the chosen
     * file, 2 loads a file through showSavedData, and 0 appends the plan returned by an entry
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Asks the runtime for garbage collection on every result before handling it.
        System.gc();
        FileOutputStream fos;
        // Save: ".btp" is appended unless the name already ends with it in any letter case, so
        // "family" becomes "family.btp" and "Family.BTP" is kept as typed.
        if (requestCode == 1) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("bundle");
                filePath = bundle.getString("filepath");
                fileName = bundle.getString("filename");
                if (fileName.toUpperCase().endsWith(".BTP")) {
                    File file = new File(filePath + File.separator + fileName);
                    try {
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        // Java serialization of the whole list. Each element must be Serializable,
                        // and a NotSerializableException is an IOException, so it lands in the
                        // catch below.
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(premiumData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    File file = new File(filePath + File.separator + fileName + ".btp");
                    try {
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(premiumData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 2) {
            // Load applies the same naming rule before reading. The try also catches a null result
            // intent.
            try {
                Bundle bundle = data.getBundleExtra("bundle");
                filePath = bundle.getString("filepath");
                fileName = bundle.getString("filename");
                File file;
                if (fileName.toUpperCase().endsWith(".BTP"))
                    file = new File(filePath + File.separator + fileName);
                else
                    file = new File(filePath + File.separator + fileName + ".btp");
                showSavedData(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 0) {
            // A null intent adds nothing. Otherwise the "bim" entry is read from the result's
            // "bundle" extra.
            if (data != null) {
                Bundle bundle = data.getBundleExtra("bundle");
                bimData = (BIMData) bundle.get("bim");
                // The spinner name chosen at launch is stored on the entry, so it travels with the
                // list into saved files.
                bimData.setPlanName(selectedPlanName);

                // For 832, 834, 932 and 934 the parent age becomes the combination's age; other
                // plans use the entry's own age. showSavedData checks only 832 and 834.
                if (bimData.getPlan() == 832 || bimData.getPlan() == 834 || bimData.getPlan() == 932 || bimData.getPlan() == 934) {
                    ideaMixAge = bimData.getParentAge();
                } else {
                    ideaMixAge = bimData.getAge();
                }

                ideaMixName = bimData.getName();

                sc.setVisibility(View.VISIBLE);
                // The entry is appended before displayTable runs, because displayTable draws only
                // the last entry of the list.
                premiumData.add(bimData);
                displayTable();
                isPlanAdded = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, which is the condition onCreate uses to restore rows,
        // age and spinner position.
        if (!premiumData.isEmpty()) {
            outState.putSerializable("list", premiumData);
            outState.putInt("selectedPlan", mySpinner.getSelectedItemPosition());
        }
        outState.putBoolean("isOptionDlgShowing", isOptionDlgShowing);
        outState.putBoolean("isBackPressed", isBackPressed);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the next instance across a configuration change; onCreate
        // reads it back.
        return wsTask;
    }

    /**
     * Returns the field itself. WSTask reads it through this method from its background thread,
     * and a load in showSavedData swaps in a new list.
     */
    public ArrayList<BIMData> getPremiumData() {
        return premiumData;
    }

    /**
     * Language picker. Hindi sets the application resources' locale to "hi" and English sets an
     * empty locale. Either way the flag is cleared and the activity finishes and restarts itself
     * with the same intent, so its layouts are inflated again in the chosen language. The dialog
     * can't be cancelled, so one of the two items has to be picked.
     */
    private void showOptionDlg() {
        isOptionDlgShowing = true;
        Dialog dialog = new Dialog(MainActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setCancelable(false);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.setContentView(R.layout.options);

        ListView listView1 = (ListView) dialog.findViewById(R.id.listView1);
        options = new String[2];
        options[0] = "English";
        options[1] = "Hindi";

        listView1.setAdapter(new ArrayAdapter<>(MainActivity.this,
                android.R.layout.simple_list_item_1, options));
        listView1.setBackgroundColor(Color.WHITE);

        listView1.setOnItemClickListener((a, v, position, id) -> {
            if (options[position].equals("Hindi")) {
                Resources resources = getApplicationContext().getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                android.content.res.Configuration conf = resources.getConfiguration();
                conf.locale = new Locale("hi");
                resources.updateConfiguration(conf, dm);

                isOptionDlgShowing = false;

                dialog.dismiss();
                finish();
                startActivity(getIntent());

            } else if (options[position].equals("English")) {
                Resources resources = getApplicationContext().getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                android.content.res.Configuration conf = resources.getConfiguration();
                conf.locale = new Locale("");
                resources.updateConfiguration(conf, dm);
                dialog.dismiss();
                isOptionDlgShowing = false;
                finish();
                startActivity(getIntent());
            }
        });

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialog.show();
        // The left icon is set after show(), once the window has been requested with
        // FEATURE_LEFT_ICON.
        dialog.setFeatureDrawableResource (Window.FEATURE_LEFT_ICON,
                R.drawable.ic_launcher);

    }// end of show options

    /**
     * Appends one row for the last entry instead of redrawing every row, so it must be called
     * right after an append. The age column shows the child age when it is positive and the
     * entry's age otherwise. The black row background shows through the 1-pixel cell margins as
     * grid lines.
     */
    private void displayTable() {

        if (premiumData.size() > 0) {
            BIMData bimData = premiumData.get(premiumData.size() - 1);
            int age;
            if (bimData.getChildAge() > 0) {
                age = bimData.getChildAge();
            } else {
                age = bimData.getAge();
            }

            tl = (TableLayout) findViewById(R.id.table);
            tl.setHorizontalScrollBarEnabled(true);
            tl.setPadding(5, 5, 5, 15);
            TableRow.LayoutParams tbrparm = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            tbrparm.setMargins(1, 1, 1, 1);
            tr = new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT));

            // Bound to count before the increment below, which is the position of the entry just
            // appended when count matches the list size.
            CustomCheckBox ck = new CustomCheckBox(MainActivity.this, count, tr);
            TextView tv_index = new TextView(this);
            TextView tv_date = new TextView(this);
            TextView tv_age = new TextView(this);
            TextView tv_plan_no = new TextView(this);
            TextView tv_term_ppt = new TextView(this);
            TextView tv_mode = new TextView(this);
            TextView tv_sum_asr = new TextView(this);
            TextView tv_basic_prem = new TextView(this);
            TextView tv_rop_prem = new TextView(this);
            TextView tv_total_prem = new TextView(this);

            tv_index.setTextSize(20);
            tv_date.setTextSize(20);
            tv_age.setTextSize(20);
            tv_plan_no.setTextSize(20);
            tv_term_ppt.setTextSize(20);
            tv_mode.setTextSize(20);
            tv_sum_asr.setTextSize(20);
            tv_basic_prem.setTextSize(20);
            tv_rop_prem.setTextSize(20);
            tv_total_prem.setTextSize(20);

            tv_index.setHeight(30);
            tv_date.setHeight(30);
            tv_age.setHeight(30);
            tv_plan_no.setHeight(30);
            tv_term_ppt.setHeight(30);
            tv_mode.setHeight(30);
            tv_sum_asr.setHeight(30);
            tv_basic_prem.setHeight(30);
            tv_rop_prem.setHeight(30);
            tv_total_prem.setHeight(30);

            tv_index.setGravity(Gravity.CENTER);
            tv_date.setGravity(Gravity.CENTER);
            tv_age.setGravity(Gravity.CENTER);
            tv_plan_no.setGravity(Gravity.CENTER);
            tv_term_ppt.setGravity(Gravity.CENTER);
            tv_mode.setGravity(Gravity.CENTER);
            tv_sum_asr.setGravity(Gravity.CENTER);
            tv_basic_prem.setGravity(Gravity.CENTER);
            tv_rop_prem.setGravity(Gravity.CENTER);
            tv_total_prem.setGravity(Gravity.CENTER);

            count++;

            ck.setText(String.valueOf(count));
            ck.setGravity(Gravity.CENTER);
            ck.setLines(1);
            ck.setTextSize(22);
            ck.setLayoutParams(new TableRow.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1f));

            tv_date.setText(bimData.getStrDate());
            tv_age.setText(String.valueOf(age));
            tv_plan_no.setText(String.valueOf(bimData.getPlan()));
            tv_term_ppt.setText(bimData.getTerm() + "/" + bimData.getPpt());
            tv_mode.setText(bimData.getMode());
            tv_sum_asr.setText(String.valueOf(bimData.getSumAssured()));
            tv_basic_prem.setText(String.valueOf(bimData.getBasicPremium()));
            tv_rop_prem.setText(String.valueOf(bimData.getRiderPremium()));
            tv_total_prem.setText(String.valueOf(bimData.getTotalPremium()));

            // Rows alternate by label number: label 3 gets white cells and label 4 gets the
            // gradient drawable.
            if (count % 2 != 0) {
                ck.setBackgroundColor(Color.WHITE);
                tv_date.setBackgroundColor(Color.WHITE);
                tv_age.setBackgroundColor(Color.WHITE);
                tv_plan_no.setBackgroundColor(Color.WHITE);
                tv_term_ppt.setBackgroundColor(Color.WHITE);
                tv_mode.setBackgroundColor(Color.WHITE);
                tv_sum_asr.setBackgroundColor(Color.WHITE);
                tv_basic_prem.setBackgroundColor(Color.WHITE);
                tv_rop_prem.setBackgroundColor(Color.WHITE);
                tv_total_prem.setBackgroundColor(Color.WHITE);
            } else {
                ck.setBackgroundResource(R.drawable.gradient);
                tv_date.setBackgroundResource(R.drawable.gradient);
                tv_age.setBackgroundResource(R.drawable.gradient);
                tv_plan_no.setBackgroundResource(R.drawable.gradient);
                tv_term_ppt.setBackgroundResource(R.drawable.gradient);
                tv_mode.setBackgroundResource(R.drawable.gradient);
                tv_sum_asr.setBackgroundResource(R.drawable.gradient);
                tv_basic_prem.setBackgroundResource(R.drawable.gradient);
                tv_rop_prem.setBackgroundResource(R.drawable.gradient);
                tv_total_prem.setBackgroundResource(R.drawable.gradient);
            }

            tr.addView(ck, tbrparm);
            tr.addView(tv_date, tbrparm);
            tr.addView(tv_age, tbrparm);
            tr.addView(tv_plan_no, tbrparm);
            tr.addView(tv_term_ppt, tbrparm);
            tr.addView(tv_mode, tbrparm);
            tr.addView(tv_sum_asr, tbrparm);
            tr.addView(tv_basic_prem, tbrparm);
            tr.addView(tv_rop_prem, tbrparm);
            tr.addView(tv_total_prem, tbrparm);
            tr.setBackgroundColor(Color.BLACK);

            tl.addView(tr, new TableLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }// END OF IF
        // The total is refreshed even when the list is empty and no row was drawn.
        et_tpp.setText(String.valueOf(showTotalPrem()));
    }

    /**
     * Rebuilds the whole table from mPremiumData: each entry gets a row with checkbox index i and
     * label i+1, in the same style as displayTable.
     */
    private void displayTblOnOrientationChange(ArrayList<BIMData> mPremiumData) {

        TableLayout tl = (TableLayout) findViewById(R.id.table);

        // Keep the header row, drop all data rows
        int childCount = tl.getChildCount();
        // With four data rows childCount is 5 and views 1 to 4 are removed. With only the header,
        // childCount is 1 and nothing is removed.
        if (childCount > 1) {
            tl.removeViews(1, childCount - 1);
        }

        if (mPremiumData.size() > 0) {

            TableRow tableRow;
            int index = 0;
            for (int i = 0; i < mPremiumData.size(); i++) {
                tl.setHorizontalScrollBarEnabled(true);

                tl.setPadding(5, 5, 5, 15);

                TableRow.LayoutParams tbrparm = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                tbrparm.setMargins(1, 1, 1, 1);

                BIMData bimData = mPremiumData.get(i);
                int age;
                if (bimData.getChildAge() > 0) {
                    age = bimData.getChildAge();
                } else {
                    age = bimData.getAge();
                }

                tableRow = new TableRow(this);
                tableRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));

                // The checkbox index i is a position in premiumData, because the constructor reads
                // and writes premiumData at that index whatever list was passed in.
                CustomCheckBox ck = new CustomCheckBox(MainActivity.this, i, tableRow);
                TextView tv_index = new TextView(this);
                TextView tv_date = new TextView(this);
                TextView tv_age = new TextView(this);
                TextView tv_plan_no = new TextView(this);
                TextView tv_term_ppt = new TextView(this);
                TextView tv_mode = new TextView(this);
                TextView tv_sum_asr = new TextView(this);
                TextView tv_basic_prem = new TextView(this);
                TextView tv_rop_prem = new TextView(this);
                TextView tv_total_prem = new TextView(this);

                tv_index.setTextSize(20);
                tv_date.setTextSize(20);
                tv_age.setTextSize(20);
                tv_plan_no.setTextSize(20);
                tv_term_ppt.setTextSize(20);
                tv_mode.setTextSize(20);
                tv_sum_asr.setTextSize(20);
                tv_basic_prem.setTextSize(20);
                tv_rop_prem.setTextSize(20);
                tv_total_prem.setTextSize(20);

                tv_index.setHeight(30);
                tv_date.setHeight(30);
                tv_age.setHeight(30);
                tv_plan_no.setHeight(30);
                tv_term_ppt.setHeight(30);
                tv_mode.setHeight(30);
                tv_sum_asr.setHeight(30);
                tv_basic_prem.setHeight(30);
                tv_rop_prem.setHeight(30);
                tv_total_prem.setHeight(30);

                tv_index.setGravity(Gravity.CENTER);
                tv_date.setGravity(Gravity.CENTER);
                tv_age.setGravity(Gravity.CENTER);
                tv_plan_no.setGravity(Gravity.CENTER);
                tv_term_ppt.setGravity(Gravity.CENTER);
                tv_mode.setGravity(Gravity.CENTER);
                tv_sum_asr.setGravity(Gravity.CENTER);
                tv_basic_prem.setGravity(Gravity.CENTER);
                tv_rop_prem.setGravity(Gravity.CENTER);
                tv_total_prem.setGravity(Gravity.CENTER);

                index++;

                ck.setText(String.valueOf(index));
                ck.setGravity(Gravity.CENTER);
                ck.setLines(1);
                ck.setTextSize(22);
                ck.setLayoutParams(new TableRow.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1f));

                tv_date.setText(bimData.getStrDate());
                tv_age.setText(String.valueOf(age));
                tv_plan_no.setText(String.valueOf(bimData.getPlan()));
                tv_term_ppt.setText(bimData.getTerm() + "/" + bimData.getPpt());
                tv_mode.setText(bimData.getMode());
                tv_sum_asr.setText(String.valueOf(bimData.getSumAssured()));
                tv_basic_prem.setText(String.valueOf(bimData
                        .getBasicPremium()));
                tv_rop_prem.setText(String.valueOf(bimData.getRiderPremium()));
                tv_total_prem
                        .setText(String.valueOf(bimData.getTotalPremium()));

                if (index % 2 != 0) {
                    ck.setBackgroundColor(Color.WHITE);
                    tv_date.setBackgroundColor(Color.WHITE);
                    tv_age.setBackgroundColor(Color.WHITE);
                    tv_plan_no.setBackgroundColor(Color.WHITE);
                    tv_term_ppt.setBackgroundColor(Color.WHITE);
                    tv_mode.setBackgroundColor(Color.WHITE);
                    tv_sum_asr.setBackgroundColor(Color.WHITE);
                    tv_basic_prem.setBackgroundColor(Color.WHITE);
                    tv_rop_prem.setBackgroundColor(Color.WHITE);
                    tv_total_prem.setBackgroundColor(Color.WHITE);
                } else {
                    ck.setBackgroundResource(R.drawable.gradient);
                    tv_date.setBackgroundResource(R.drawable.gradient);
                    tv_age.setBackgroundResource(R.drawable.gradient);
                    tv_plan_no.setBackgroundResource(R.drawable.gradient);
                    tv_term_ppt.setBackgroundResource(R.drawable.gradient);
                    tv_mode.setBackgroundResource(R.drawable.gradient);
                    tv_sum_asr.setBackgroundResource(R.drawable.gradient);
                    tv_basic_prem.setBackgroundResource(R.drawable.gradient);
                    tv_rop_prem.setBackgroundResource(R.drawable.gradient);
                    tv_total_prem.setBackgroundResource(R.drawable.gradient);
                }

                tableRow.addView(ck, tbrparm);
                tableRow.addView(tv_date, tbrparm);
                tableRow.addView(tv_age, tbrparm);
                tableRow.addView(tv_plan_no, tbrparm);
                tableRow.addView(tv_term_ppt, tbrparm);
                tableRow.addView(tv_mode, tbrparm);
                tableRow.addView(tv_sum_asr, tbrparm);
                tableRow.addView(tv_basic_prem, tbrparm);
                tableRow.addView(tv_rop_prem, tbrparm);
                tableRow.addView(tv_total_prem, tbrparm);
                tableRow.setBackgroundColor(Color.BLACK);

                tl.addView(tableRow, new TableLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // The total is recomputed from premiumData's checked entries after the rebuild.
        et_tpp.setText(String.valueOf(showTotalPrem()));
    }

    /**
     * Builds one 17-field String array for each checked entry, sent to IdeaMixActivity as
     * "plansDetails". The first field is the 1-based position in the whole list, so with the first
     * and third entries checked the rows carry "1" and "3". The age field is the entry's own age,
     * not the child age shown in the table. An exception ends the loop and returns the rows built
     * so far.
     */
    private ArrayList<String[]> getTotalPlanDetails() {
        ArrayList<String[]> al = new ArrayList<>();
        try {
            for (int i = 0; i < premiumData.size(); i++) {
                if (premiumData.get(i).isPreviewSelected()) {
                    al.add(new String[]{String.valueOf(i + 1), String.valueOf(premiumData.get(i).getStrDate()), String.valueOf(premiumData.get(i).getAge()), String.valueOf(premiumData.get(i).getPlan()), String.valueOf(premiumData.get(i).getTerm()) + "/" + String.valueOf(premiumData.get(i).getPpt()), String.valueOf(premiumData.get(i).getMode()), String.valueOf(premiumData.get(i).getSumAssured()), String.valueOf(premiumData.get(i).getBasicPremium()), String.valueOf(premiumData.get(i).getRiderPremium()), String.valueOf(premiumData.get(i).getTotalPremium()), String.valueOf(premiumData.get(i).getSumDAB()), String.valueOf(premiumData.get(i).getSumTR()), String.valueOf(premiumData.get(i).getSecondPremium()), String.valueOf(premiumData.get(i).getJointLifeAge()), String.valueOf(premiumData.get(i).isPwbTaken()),String.valueOf(premiumData.get(i).getSumCIR()),String.valueOf(premiumData.get(i).getYieldOption())});
                }
            }
        } catch (Exception ignored) {
        }
        return al;
    }

    /**
     * A row's checkbox that writes its checked state straight into premiumData at its index and
     * keeps a reference to its row. Its index must be a valid position in premiumData and no
     * greater than listChkBox's current size, because the constructor reads the one and inserts
     * into the other.
     */
    public class CustomCheckBox extends CheckBox {

        private TableRow parentRow;
        private int index;

        public CustomCheckBox(Context context, int index, TableRow parentRow) {
            super(context);
            this.index = index;
            this.parentRow = parentRow;
            listChkBox.add(index, this);

            // The initial state is set before the listener is attached, so building a row does not
            // recompute the total on its own.
            setChecked(premiumData.get(index).isPreviewSelected());
            setOnCheckedChangeListener((buttonView, isChecked) -> {

                // A toggle changes whether the entry counts in showTotalPrem, getTotalPlanDetails
                // and the saved file's preview flags.
                premiumData.get(index).setPreviewSelected(isChecked);
                et_tpp.setText(String.valueOf(showTotalPrem()));
            });
        }

        /**
         * Row that holds this checkbox.
         */
        public TableRow getParentRow() {
            return parentRow;
        }

        /**
         * Position in premiumData this box reads and writes.
         */
        public int getIndex() {
            return index;
        }

    }

    /**
     * Returns the plan-number colour and then the plan-name colour. The number is red in every
     * case. The name turns red in exact "Demo" status for every plan other than 817 and 917, and
     * is black otherwise. A new AppStatus is built on each call, so each spinner row that is drawn
     * reads the status again.
     */
    public int[] getPlanColor(int plan) {
        int[] result = new int[2];
        int temp = Color.BLACK;
        if (new AppStatus(getApplicationContext()).getAppStatus().equals("Demo") && plan != 817 && plan != 917)
            temp = Color.RED;
        result[0] = Color.RED;
        result[1] = temp;
        return result;
    }

    /**
     * Draws the closed spinner and its drop-down the same way. getCustomView inflates a fresh row
     * on every call instead of reusing convertView, and parses the plan-number text to pick its
     * colours.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId,
                         String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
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
            TextView label = (TextView) row.findViewById(R.id.plan_txt);
            int[] color = getPlanColor(Integer.parseInt(plan_nos[position]));
            label.setText(plan_nos[position]);
            label.setTextColor(color[0]);
            TextView label1 = (TextView) row.findViewById(R.id.planname);
            label1.setText(plan_names[position]);
            label1.setTextColor(color[1]);
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(plan_images[position]);
            return row;
        }
    }// END OF ADAPTER

    /**
     * Same drawing as MyAdapter, over the three pension arrays by position.
     */
    public class MyAdapterPension extends ArrayAdapter<String> {

        public MyAdapterPension(Context context, int textViewResourceId,
                                String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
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
            TextView label = (TextView) row.findViewById(R.id.plan_txt);
            int[] color = getPlanColor(Integer
                    .parseInt(plan_nos_for_pension[position]));
            label.setText(plan_nos_for_pension[position]);
            label.setTextColor(color[0]);
            TextView label1 = (TextView) row.findViewById(R.id.planname);
            label1.setText(plan_names_for_pension[position]);
            label1.setTextColor(color[1]);
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(plan_images_for_pension[position]);
            return row;
        }
    }// END OF ADAPTER

    /**
     * Clears BIMData's static plan counter before finishing, because a static value outlives this
     * activity instance.
     */
    @Override
    public void onBackPressed() {
        isBackPressed = true;
        BIMData.setTotalPlans(0);
        System.gc();
        finish();
    }

    /**
     * "30" gives 30. An empty or non-numeric field gives 0 after logging.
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
     * "45000" gives 45000. An empty or non-numeric field gives 0 after logging.
     */
    private int getTaxLimit() {
        int edtTxt = 0;
        try {
            edtTxt = Integer.parseInt(et_taxLimit.getText().toString());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return edtTxt;
    }

    /**
     * Message box that can't be cancelled, with a single OK button and the app's icon and name as
     * title; used for every prompt and error on this screen.
     */
    private void showDialog(String message, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setIcon(R.drawable.ic_launcher);
        alert.setTitle(activity.getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * Called from calculatePreviewData during a pension preview; returns the text of the selected
     * spinner entry.
     */
    private String getAnnuityOption() {
        return annuity_opt_sp.getSelectedItem().toString();
    }

    private String getAnnuityMode() {
        return annuity_mode_sp.getSelectedItem().toString();
    }

    /**
     * Posted through progressBarHandler so it can be called off the main thread; it targets
     * whichever bar showProgressDialog bound last.
     */
    public void setPlanProgress(int progress) {
        progressBarHandler.post(() -> progressBarPlan.setProgress(progress));
    }

    public void setTermProgress(int progress) {
        progressBarHandler.post(() -> progressBarTerm.setProgress(progress));
    }

    /**
     * Runs the preview. onPreExecute, on the main thread, shows the progress dialog and resets the
     * counters and isStopped. doInBackground builds the IdeaMixActivity intent and fills it
     * through calculatePreviewData. onPostExecute shows the returned message or starts
     * IdeaMixActivity with the collected extras, unless Cancel set isStopped. attach has to be
     * called before execute.
     */
    public class WSTask extends AsyncTask<Void, Integer, Void> {

        private MainActivity activity = null;
        private String exception = null;
        private Intent intent = null;
        /**
         * Set in onPostExecute or by Cancel through setFinished; onCreate reads it to decide
         * whether to show the progress dialog again.
         */
        private boolean isFinished;

        public void attach(MainActivity activity) {
            this.activity = activity;
        }

        public void detach() {
            this.activity = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(activity.getPremiumData(), activity);
            progressBarPlan.setProgress(0);
            progressBarTerm.setProgress(0);
            progressStatusPlan = 0;
            progressStatusTerm = 0;
            isStopped = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            intent = new Intent(activity, IdeaMixActivity.class);
            // A null result means the calculation succeeded and the intent holds the model; any
            // string is the message to show.
            exception = calculatePreviewData(activity, intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            isFinished = true;

            if (!isStopped) {

                if (exception != null) {
                    showDialog(exception, activity);
                } else {
                    // The mode-wise premium is taken from every entry, checked or not, in list
                    // order. premiumData here is the list of the activity that created the task.
                    ArrayList<Object> mwtList = new ArrayList<>();
                    for (int i = 0; i < premiumData.size(); i++) {
                        mwtList.add(premiumData.get(i).getModeWisePremium());
                    }
                    Bundle bundle = new Bundle();

                    bundle.putStringArrayList("planlist", myPlanArray);
                    bundle.putStringArrayList("planNolist", myPlanNoArray);
                    bundle.putSerializable("modeWisePremium", mwtList);
                    bundle.putString("agntCpy", agentCpy_cb.isChecked() ? "true"
                            : "false");
                    // Plan details come from the attached activity and cover the checked entries
                    // only.
                    intent.putExtra("plansDetails", activity.getTotalPlanDetails());
                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);
                }
            }

            // The dialog is dismissed in every outcome, including after an error message or a
            // cancel.
            dialog.dismiss();
        }

        public boolean isFinished() {
            return isFinished;
        }

        /**
         * Called by Cancel so a stopped task is no longer treated as running when the activity is
         * recreated.
         */
        public void setFinished() {
            isFinished = true;
        }
    }

    /**
     * Builds the progress dialog, which can't be cancelled, and points the static bars and text
     * views at its views, so the static setters update this dialog. Both bars run from 0 to 100.
     * It also creates new empty plan and plan-number lists, so it must run before the calculation
     * reports anything, which onPreExecute ensures.
     */
    private void showProgressDialog(ArrayList<BIMData> mBimDatas,
                                    final MainActivity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setCancelable(false);
        dialog.setTitle("Calculating Please Wait...");
        dialog.setContentView(R.layout.progress_dlg);

        progressBarPlan = (ProgressBar) dialog.findViewById(R.id.progressBarPlan);
        progressBarTerm = (ProgressBar) dialog.findViewById(R.id.progressBarTerm);
        progressBarPlan.setMax(100);
        progressBarTerm.setMax(100);
        tvCommon = (TextView) dialog.findViewById(R.id.tvCommon);
        tvPlan = (TextView) dialog.findViewById(R.id.tvPlan);
        tvTerm = (TextView) dialog.findViewById(R.id.tvTerm);

        myPlanArray = new ArrayList<>();
        myPlanNoArray = new ArrayList<>();

        // The initial texts are filled only when there is at least one plan, because they read the
        // first entry.
        if (!activity.getPremiumData().isEmpty()) {

            tvCommon.setText(String.valueOf(mBimDatas.get(0).getPlan()));
            tvPlan.setText(String.format("0%%\t\t 1/%d%d", mBimDatas.size(), 1));
            // For a first plan of 914 the term line reads "Plan : 914\t\t 0% \t\t 0/0".
            tvTerm.setText(String.format("Plan : %s\t\t 0%% \t\t 0/0", String.valueOf(mBimDatas.get(0).getPlan())));

        }

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        // Only once the calculator exists does Cancel stop it, mark the task finished, clear the
        // calculator and task, and set isStopped so onPostExecute skips IdeaMixActivity. Pressed
        // before that, it only closes the dialog and the task carries on.
        btnCancel.setOnClickListener(view -> {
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
     * Runs inside doInBackground. It builds an IdeaMixModel from the first entry's name and age,
     * creates IdeaMixCalculator with the app's databases folder path and the whole list, and runs
     * calculate(). A positive result puts the model into the intent under "bun" and returns null;
     * any other result returns the "select plans" message. An empty list returns the "add plans"
     * message without calculating.
     */
    private String calculatePreviewData(MainActivity activitiy,
                                        Intent mIntent) {
        if (!activitiy.getPremiumData().isEmpty()) {
            Bundle bundle = new Bundle();

            IdeaMixModel imm = new IdeaMixModel(activitiy.getPremiumData()
                    .get(0).getName(), activitiy.getPremiumData().get(0)
                    .getAge());
            // The path is built from the package name under /data/data, ending in the databases
            // folder with a trailing slash.
            String path = "/data/data/" + activitiy.getPackageName()
                    + "/databases/";
            calculator = new IdeaMixCalculator(activitiy
                    .getApplicationContext(), path, activitiy.getPremiumData(), imm);

            int mode = calculator.calculate();

            IMC_Model imc_model = new IMC_Model();
            // The pension branch tests contains, while onCreate tests equals; for the exact value
            // "Pension" both agree.
            if (penOpt.contains("Pension")) {
                imc_model.setAnnuityMode(getAnnuityMode());
                imc_model.setAnnuityOption(getAnnuityOption());
                calculator.calculatePensionPlan("Pension");
                // Tells IdeaMixActivity to treat this preview as a pension presentation.
                mIntent.putExtra("Pension", true);
            } else
                imc_model.setAnnuityMode(null);

            // Only a positive mode from calculate() counts as success.
            if (mode > 0) {
                bundle.putSerializable("model", imm);

                mIntent.putExtra("bun", bundle);
                return null;
            } else {
                return "Please Select Plans for Presentation.";
            }
        }
        return "Please Add Plans for Presentation.";

    }

}// END Of Activity
