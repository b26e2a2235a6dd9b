/*
 * Lets a user keep families of named members in a local database, pick one member and a plan, run
 * that plan's own input screen, and gather the returned figures into a combined family report that
 * is posted as JSON to a server. Members are entered in bottom-sheet dialogs, stored under one
 * FUNIQUE id per family, and mirrored to a JSON file in the app's external files folder that
 * SetData reads back when the database holds no family. Spinner choices are written into shared
 * static fields of App and Logic, which FillPlanDetails, WSTask and PreparePlanReport read in
 * turn. A plan result flows from onActivityResult through WSTask, which calculates off the UI
 * thread, into PreparePlanReport and DisplayPlanAdded, which add it to the grid and to
 * Logic.FamilyProtectorResults. FinalReport later sums the rows of every added plan by year and
 * hands the JSON to UploadJsonTask, whose reply opens the result screen.
 */
package com.velberio.bliss_norvorix;

import adapter.CustomSpinnerAdapter;
import adapter.ExtensionClass;
import adapter.FamilyCalendarReport;
import adapter.FamilyHeadReportDetails;
import adapter.FamilyProtectorMemberAdapter;
import adapter.FamilyProtectorModal;
import adapter.FamilyProtectorResultList;
import adapter.FamilyProtectorSpinnerAdapter;
import adapter.FamilyRiders;
import adapter.FamilySignature;
import adapter.FinalServerModal;
import adapter.GridViewAdapter;
import adapter.Illustrtaion;
import adapter.JsonHelper;
import adapter.OnFamilyItemClickListener;
import adapter.PlanListClass;
import adapter.PlanListGridItem;
import adapter.PlanMixList;
import adapter.PlanRiders;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.iosprogressbarforandroid.IOSProgressHUD;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import norvorix.BIMData;
import norvorix.FamilyMixCalculator;
import norvorix.IMC_Model;
import norvorix.IdeaMixModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

import util.DBAdapter;
import util.DateCalc;
import util.SvgLoader;

/**
 * The activity is the listener for all five spinners, told apart by reference in onItemSelected,
 * and receives OnDeleteClicked and OnEditClicked as OnFamilyItemClickListener for the member rows.
 */
public class FamilyProtector extends AppCompatActivity implements AdapterView.OnItemSelectedListener, OnFamilyItemClickListener {

    private final DateCalc IDateCalc = new DateCalc();
    private Button CreateNewFamily;
    private Button EditFamily;
    /**
     * The single BIMData returned by the last plan screen; onActivityResult replaces it,
     * CalculatePreviewData passes it to the calculator and PreparePlanReport reads its first
     * entry.
     */
    private ArrayList<BIMData> PremiumData = new ArrayList<>();
    private Spinner SelectFamily;
    private LinearLayout FamilyProtectorHolder;
    private DBAdapter MyDbAdapter;
    /**
     * Working member list of whichever member dialog is open; each dialog replaces it, and that
     * dialog's Done button writes its entries to the database.
     */
    private List<FamilyProtectorModal> FamilyProtectorModalList = new ArrayList<>();
    /**
     * Rows from MyDbAdapter.getFamily() that back SelectFamily by position; onItemSelected takes
     * the family id from the entry at the chosen index, so this list and the spinner's array must
     * be rebuilt together.
     */
    private List<FamilyProtectorModal> ExistingFamilyProtectorModalList;
    /**
     * Members of the family picked in SelectFamily, backing PreparePlanFor by position; null until
     * a family is picked, and while null or empty the edit button does nothing.
     */
    private List<FamilyProtectorModal> ExistingFamilyMember;
    /**
     * Adapter of the open member dialog; reset when a dialog opens, and OnDeleteClicked and
     * OnEditClicked act only while it is set.
     */
    public FamilyProtectorMemberAdapter IFamilyProtectorMemberAdapter;
    /**
     * Preview sheet, built on the first preview and reused afterwards; BottomDialogView is the
     * view inflated into it.
     */
    public BottomSheetDialog IBottomSheetDialog = null;
    public View BottomDialogView;
    /**
     * Maps a plan number, as cut from the text before the first dash in PlansList, to the activity
     * that collects that plan's inputs; a plan number without an entry cannot be added.
     */
    private Map<String, Class<?>> PlanActivityMap;
    private Spinner PreparePlanFor;
    private Spinner PlansTypeList;
    private Button AddPlan;
    private Spinner PlansList;
    /**
     * Arrays backing PlansTypeList and PlansList; onItemSelected indexes them with the selected
     * position, so each is replaced together with its spinner's adapter.
     */
    private String[] PlanTypesList;
    private String[] PlansListByType;
    private GridViewAdapter PlanGrid;
    private Spinner CustomerPurpose;
    private String[] PurposeString;
    /**
     * Every plan added on this screen, kept sorted by given age for the grid.
     */
    private List<PlanListClass> ListGrid;
    private Button PreviewFamilyProtector;
    private MaterialCardView PreviewFamilyProtectorHolder;
    /**
     * JSON of the last report built by FinalReport; empty until a report is built.
     */
    private String FinalArrayToPostAsJson;
    private FamilyMixCalculator FamilyCalculator;
    /**
     * One list of riders per added plan that had riders; plans without riders add nothing, so
     * positions here need not match Logic.FamilyProtectorResults, and each rider carries its
     * plan's UniquePlanId instead.
     */
    private List<List<FamilyRiders>> NewFamilyRiders;
    /**
     * Progress HUD shared by WSTask and UploadJsonTask: each shows a new one in onPreExecute and
     * dismisses it in onPostExecute.
     */
    private IOSProgressHUD IProgressDialog;
    /**
     * Index of the cover picture page last shown in the preview pager, set by
     * MyPageChangeListener.
     */
    public int Position = 0;
    /**
     * Preview controls, looked up again each time the preview opens and read by FinalReport when
     * OK is pressed.
     */
    public AppCompatCheckBox InAgCopy;
    public AppCompatCheckBox InCommCopy;
    public EditText MixName;
    public ImageCategory ImgCat;

    /**
     * Relations offered in the member dialogs; the text Head / Self must stay equal to the literal
     * the dialogs compare against to mark the family head, and FinalReport finds the head by the
     * word Head, which no other entry contains.
     */
    private List<String> InitializeRelation() {
        String[] stringArray = new String[]{"Head / Self", "Spouse", "Mother", "Father", "Grand Father", "Grand Mother", "Daughter", "Son", "Brother", "Sister", "Grand Son", "Grand Daughter", "Mother-In-Law", "Father-In-Law"};
        return new ArrayList<>(List.of(stringArray));
    }

    /**
     * Prefixes offered in the member dialogs; the first entry is empty, so by default no prefix is
     * joined to the name. The one-member edit dialog also uses this list to decide whether the
     * first word of a stored name is a prefix.
     */
    private List<String> InitializePrefix() {
        String[] stringArray = new String[]{"", "Mr.", "Mrs.", "Ms.", "Master", "Grand Mother", "Kr.", "Kum.", "Dr.", "Smt.", "Miss", "Shri"};
        return new ArrayList<>(List.of(stringArray));
    }

    /**
     * Returns the purpose texts and stores them in PurposeString, which onItemSelected indexes for
     * CustomerPurpose; the order must match PurposeImageArray.
     */
    private String[] PurposeArray() {
        return PurposeString = new String[]{"Retirement Planing", "Child's Future", "Wealth And Tax", "Financial Protection"};
    }

    /**
     * Pictures for the purposes, paired with PurposeArray by index.
     */
    private int[] PurposeImageArray() {
        return new int[]{R.drawable.retirement_planning, R.drawable.child_future, R.drawable.wealth_and_tax, R.drawable.money_protection};
    }

    /**
     * Only these plan numbers can be added; FillPlanDetails shows a toast for any other selection.
     */
    private void InitializePlanActivityMap() {
        PlanActivityMap = new HashMap<>();
        PlanActivityMap.put("735", Ulip_735.class);
        PlanActivityMap.put("749", Ulip_749.class);
        PlanActivityMap.put("752", Ulip_752.class);
        PlanActivityMap.put("857", Pe_857.class);
        PlanActivityMap.put("859", Sp_859.class);
        PlanActivityMap.put("867", Ulip_867.class);
        PlanActivityMap.put("873", Ulip_873.class);
    }

    /**
     * Sets the screen up in order: theme before any view is inflated, edge-to-edge window and
     * layout, then views, and last the listeners, whose SetData step fills the spinners.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The theme must be set before setContentView, since views take their style when they are
        // inflated.
        setTheme(Constants.APP_IS_DIGI_MITRA ? R.style.Theme_SalesSaathi_Digi : R.style.Theme_SalesSaathi);

        EnableEdgeToEdge();

        setContentView(R.layout.family_protector);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("BLISS Family Protector");
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Runs after setContentView, because it looks up the app bar and scroll views by id.
        ApplyInsets();

        // INITIALIZE VARIABLES
        MyDbAdapter = DBAdapter.getAdapter(this, App.GetDataBasePath(this));

        CreateNewFamily = findViewById(R.id.CreateNewFamily);
        EditFamily = findViewById(R.id.EditFamily);
        FamilyProtectorHolder = findViewById(R.id.FamilyProtectorHolder);
        SelectFamily = findViewById(R.id.SelectFamily);
        PlansTypeList = findViewById(R.id.PlansTypeList);
        PreparePlanFor = findViewById(R.id.PreparePlanFor);
        PlansList = findViewById(R.id.PlansList);
        CustomerPurpose = findViewById(R.id.CustomerPurpose);
        AddPlan = findViewById(R.id.AddPlan);
        PreviewFamilyProtector = findViewById(R.id.PreviewFamilyProtector);
        PreviewFamilyProtectorHolder = findViewById(R.id.PreviewFamilyProtectorHolder);
        PlanGrid = findViewById(R.id.PlanControler);
        PlanGrid.setExpanded(true);


        SvgLoader.LoadSvg(this, findViewById(R.id.familyProtector), "https://app.example/update/Images/Misc/FamilyProtector.svg");
        // The report preview offers the cover pictures under PlanImages, kept in step with the server.
        new ImageDownloader(this).CheckAndDownloadImages(true);

        // Listeners are attached before SetData sets the spinner adapters, so the first selection
        // each spinner reports once laid out reaches onItemSelected.
        SetListners();
    }

    /**
     * Lets the window draw behind the status and navigation bars, which become transparent;
     * passing false for the light-appearance flags asks for light bar icons. ApplyInsets then
     * keeps content out from under the bars.
     */
    private void EnableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    /**
     * Pads the app bar by the status bar height and the scroll view by the navigation bar height,
     * keeping their other padding; a view missing from the layout is skipped.
     */
    private void ApplyInsets() {
        View appBar = findViewById(R.id.AppBar);
        View scroll = findViewById(R.id.Scroll);

        if (appBar != null)
            ViewCompat.setOnApplyWindowInsetsListener(appBar, (target, insets) -> {
                Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                target.setPadding(target.getPaddingLeft(), statusBarInsets.top, target.getPaddingRight(), target.getPaddingBottom());
                // Insets are returned unconsumed, so other views in the hierarchy still receive
                // them.
                return insets;
            });

        if (scroll != null)
            ViewCompat.setOnApplyWindowInsetsListener(scroll, (target, insets) -> {
                Insets navigationBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), navigationBarsInsets.bottom);
                return insets;
            });
    }

    /**
     * Wires the buttons and all five spinners to this activity, then loads data through SetData.
     */
    private void SetListners() {
        CreateNewFamily.setOnClickListener(view -> DisplayFamilyCreateDialog());
        EditFamily.setOnClickListener(view -> DisplayFamilyEditDialog());
        // Each spinner registers this same activity; onItemSelected tells them apart by comparing
        // the AdapterView reference.
        SelectFamily.setOnItemSelectedListener(this);
        PlansTypeList.setOnItemSelectedListener(this);
        PreparePlanFor.setOnItemSelectedListener(this);
        PlansList.setOnItemSelectedListener(this);
        CustomerPurpose.setOnItemSelectedListener(this);
        PreviewFamilyProtector.setOnClickListener(view -> PreviewFamilyProtectorReport());
        AddPlan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FillPlanDetails();
            }
        });

        SetData();
    }

    /**
     * Clears the shared state of any earlier session, loads families, from the backup file when
     * the database has none, and fills the family, plan type and purpose spinners.
     */
    private void SetData() {
        App.FamilyProposerName = "";
        App.FamilyProposerAge = "";
        App.FamilyProposerDob = "";
        App.FamilyRelationWithProposer = "";
        // App and Logic fields are static state shared with other screens, so values left from an
        // earlier family or plan are cleared here before anything is selected.
        Logic.NewPlanRiders = new ArrayList<>();
        Logic.FamilyProtectorResults = new ArrayList<>();
        Logic.NewFamilyPlanList = new ArrayList<>();
        NewFamilyRiders = new ArrayList<>();
        ListGrid = new ArrayList<>();
        FinalArrayToPostAsJson = "";
        // The entries returned here fill SelectFamily in the same order, so positions in the list
        // and the spinner match.
        ExistingFamilyProtectorModalList = MyDbAdapter.getFamily();
        // An empty database is refilled from the FamilyData.json backup written by CreateBackup
        // and then read again; without a backup file it stays empty.
        if (ExistingFamilyProtectorModalList.isEmpty()) {
            RestoreBackup();
            ExistingFamilyProtectorModalList = MyDbAdapter.getFamily();
        }
        // A null or empty result both take the branch that shows only the Create New Family entry.
        if (ExistingFamilyProtectorModalList != null && !ExistingFamilyProtectorModalList.isEmpty()) {
            FamilyProtectorHolder.setVisibility(View.VISIBLE);
            String[] ArrayExistingFamilyMember = new String[ExistingFamilyProtectorModalList.size()];
            int Position = 0;
            for (FamilyProtectorModal member : ExistingFamilyProtectorModalList) {
                ArrayExistingFamilyMember[Position] = member.getProposerName();
                Position++;
            }
            FamilyProtectorSpinnerAdapter ISpinnerAdapter = new FamilyProtectorSpinnerAdapter(this, ArrayExistingFamilyMember, R.drawable.family2);
            SelectFamily.setAdapter(ISpinnerAdapter);
        } else {
            // With no family, SelectFamily shows a single Create New Family entry; onItemSelected
            // finds ExistingFamilyProtectorModalList empty and ignores its position 0.
            FamilyProtectorHolder.setVisibility(View.GONE);

            String[] ArrayExistingFamilyMember = new String[]{"Create New Family"};
            FamilyProtectorSpinnerAdapter ISpinnerAdapter = new FamilyProtectorSpinnerAdapter(this, ArrayExistingFamilyMember, R.drawable.family2);
            SelectFamily.setAdapter(ISpinnerAdapter);
        }

        // Plan types come from the database; with none, PlansTypeList gets no adapter and
        // PlansList is never filled.
        PlanTypesList = MyDbAdapter.getPlansType();
        if (PlanTypesList.length > 0) {
            FamilyProtectorSpinnerAdapter ISpinnerAdapter = new FamilyProtectorSpinnerAdapter(this, PlanTypesList, R.drawable.family5);
            PlansTypeList.setAdapter(ISpinnerAdapter);
        }

        CustomSpinnerAdapter ISpinnerCustomAdapter = new CustomSpinnerAdapter(this, PurposeImageArray(), PurposeArray());
        CustomerPurpose.setAdapter(ISpinnerCustomAdapter);

        // Rebuilt on each SetData call; FillPlanDetails reads it when Add Plan is pressed.
        InitializePlanActivityMap();
    }

    /**
     * Bottom sheet for entering a new family: members are collected one by one in
     * FamilyProtectorModalList and shown in the recycler, and Done writes them all to the database
     * under one new FUNIQUE, provided one of them is the head.
     */
    private void DisplayFamilyCreateDialog() {
        BottomSheetDialog modalBottomSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.add_family_member, null, false);

        modalBottomSheet.setContentView(bottomSheetView);

        // INITIALIZE SPINNER
        Spinner Prefix = bottomSheetView.findViewById(R.id.PrefixOptions);
        // Built from InitializePrefix, whose first entry is empty, so a member may be saved
        // without a prefix.
        ArrayAdapter<String> PrifixOptions = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, InitializePrefix());
        Prefix.setAdapter(PrifixOptions);

        Spinner Relation = bottomSheetView.findViewById(R.id.RelationOptions);
        ArrayAdapter<String> RelationOptions = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, InitializeRelation());
        Relation.setAdapter(RelationOptions);

        // INITIALIZE FIELDS
        EditText Name = bottomSheetView.findViewById(R.id.UserNameOptions);
        EditText Age = bottomSheetView.findViewById(R.id.AgeOptions);
        EditText DOB = bottomSheetView.findViewById(R.id.DOBOptions);

        DOB.setOnClickListener(v -> {

            // cldr starts at the current date, which the picker shows first; the same Calendar
            // then carries the chosen date to the formatter.
            final Calendar cldr = Calendar.getInstance();

            DatePickerDialog picker = new DatePickerDialog(FamilyProtector.this, R.style.MyDatePickerDialogTheme, (view, year, monthOfYear, dayOfMonth) -> {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                cldr.set(year, monthOfYear, dayOfMonth);
                DOB.setText(simpleDateFormat.format(cldr.getTime()));

            }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));
            picker.show();
        });
        // Every change of the date text recomputes the age field, so a date either typed or picked
        // fills Age.
        DOB.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped: the field is cleared after each member is added, and
                // parsing an empty string would raise ParseException and show the invalid date
                // toast.
                if (s.toString().isEmpty())
                    return;
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    // The parsed date is formatted again before DateCalc.getCurrentAge, so input
                    // such as 5/1/1990 reaches it as 05/01/1990.
                    Date textDate = simpleDateFormat.parse(s.toString());
                    if (textDate != null) {
                        String CalculateAge = IDateCalc.getCurrentAge(714, simpleDateFormat.format(textDate));
                        Age.setText(CalculateAge);
                    }
                } catch (ParseException ignored) {
                    // Text that does not parse as dd/MM/yyyy leaves Age as it was and only shows a
                    // toast.
                    Toast.makeText(getApplicationContext(), "Invalid Date Format", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A fresh list and a null adapter on each opening, so members from an earlier dialog are
        // not carried over.
        FamilyProtectorModalList = new ArrayList<>();
        IFamilyProtectorMemberAdapter = null;
        LinearLayout DoneAddingMemberHolder = bottomSheetView.findViewById(R.id.DoneAddingMemberHolder);
        Button AddingMember = bottomSheetView.findViewById(R.id.AddingMember);
        RecyclerView FamilyMemebrRecycler = bottomSheetView.findViewById(R.id.FamilyMemebrRecycler);
        Button DoneAddingMember = bottomSheetView.findViewById(R.id.DoneAddingMember);
        // Adds one member to the list and the recycler after checking that name and age are filled
        // and that no second head is entered, then clears the fields for the next member.
        AddingMember.setOnClickListener(v -> {

            if (Name.getText().toString().isEmpty()) {
                Name.setError("Name Required!");
                return;
            }

            if (Age.getText().toString().isEmpty()) {
                Age.setError("Age Required!");
                return;
            }

            // Only one member may carry the Head / Self relation; a second attempt is refused with
            // a toast and nothing is added.
            if ("Head / Self".equals(Relation.getSelectedItem().toString())) {
                for (FamilyProtectorModal currentMember : FamilyProtectorModalList)
                    if (currentMember.isFamilyHead()) {
                        Toast.makeText(this, "You Have Already Made A Head Entry.", Toast.LENGTH_SHORT).show();
                        return;
                    }
            }

            // getSelectedItem is null only when the spinner has no items; then no prefix is used.
            String selectedPrefix = "";
            if (Prefix.getSelectedItem() != null)
                selectedPrefix = Prefix.getSelectedItem().toString();

            FamilyProtectorModal FamilyProtectorMember = new FamilyProtectorModal();
            // Prefix and name are stored as one string, the prefix, a space and the name; the
            // one-member edit dialog later splits the first word back off.
            FamilyProtectorMember.setProposerName(!selectedPrefix.isEmpty() ? selectedPrefix + " " + Name.getText().toString() : Name.getText().toString());
            FamilyProtectorMember.setProposerAge(Age.getText().toString());
            FamilyProtectorMember.setProposerDob(DOB.getText().toString());
            FamilyProtectorMember.setProposerRelation(Relation.getSelectedItem() != null ? Relation.getSelectedItem().toString() : null);
            FamilyProtectorMember.setFamilyHead("Head / Self".equals(Relation.getSelectedItem().toString()));
            FamilyProtectorModalList.add(FamilyProtectorMember);
            // The adapter is created on the first member and reused for every later member of this
            // dialog.
            FamilyMemebrRecycler.setLayoutManager(new LinearLayoutManager(this));
            if (IFamilyProtectorMemberAdapter == null)
                IFamilyProtectorMemberAdapter = new FamilyProtectorMemberAdapter(FamilyProtector.this);

            IFamilyProtectorMemberAdapter.AddNewItem(FamilyProtectorMember);
            FamilyMemebrRecycler.setAdapter(IFamilyProtectorMemberAdapter);

            Name.setText("");
            Age.setText("");
            DOB.setText("");

            // The Done area appears once the list holds a member.
            DoneAddingMemberHolder.setVisibility(FamilyProtectorModalList.isEmpty() ? View.GONE : View.VISIBLE);
        });
        // Nothing is saved while the list is empty, and a list without a head is refused with a
        // toast.
        DoneAddingMember.setOnClickListener(view -> {
            if (!FamilyProtectorModalList.isEmpty()) {
                boolean HeadPresent = false;
                for (FamilyProtectorModal member : FamilyProtectorModalList) {
                    if (member.isFamilyHead()) {
                        HeadPresent = true;
                        break;
                    }
                }

                if (HeadPresent) {
                    // GetAppRandomId is called before App.AppRandomId is read, and every member of
                    // this family is stored under that one value as FUNIQUE.
                    App.GetAppRandomId();
                    for (FamilyProtectorModal member : FamilyProtectorModalList) {
                        ContentValues values = new ContentValues();
                        values.put("FUNIQUE", App.AppRandomId);
                        values.put("FNAME", member.getProposerName());
                        values.put("FAGE", member.getProposerAge());
                        values.put("FDOB", member.getProposerDob());
                        values.put("FREL", member.getProposerRelation());
                        values.put("FHEAD", member.isFamilyHead() ? 1 : 0);
                        // One row per member; FHEAD is stored as 1 for the head and 0 for the
                        // others.
                        MyDbAdapter.insertFamily("FAMILYMEMBERS", values);
                    }
                    // The next process start copies the database afresh from the assets, so the
                    // backup is renewed at once rather than only when the screen is destroyed.
                    CreateBackup();

                    // The family list is read back from the database and the spinner rebuilt, so
                    // SelectFamily positions keep matching ExistingFamilyProtectorModalList.
                    ExistingFamilyProtectorModalList = MyDbAdapter.getFamily();

                    String[] ArrayExistingFamilyMember = new String[ExistingFamilyProtectorModalList.size()];
                    for (int I = 0; I < ExistingFamilyProtectorModalList.size(); I++) {
                        ArrayExistingFamilyMember[I] = ExistingFamilyProtectorModalList.get(I).getProposerName();
                    }

                    FamilyProtectorSpinnerAdapter ISpinnerAdapter = new FamilyProtectorSpinnerAdapter(this, ArrayExistingFamilyMember);
                    SelectFamily.setAdapter(ISpinnerAdapter);
                    FamilyProtectorHolder.setVisibility(View.VISIBLE);
                    modalBottomSheet.dismiss();
                } else {
                    Toast.makeText(this, "You Must Select Head Of The Family.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The sheet opens fully expanded; a peek height of -1 is
        // BottomSheetBehavior.PEEK_HEIGHT_AUTO.
        final View bottomSheet = modalBottomSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(-1);
        }

        modalBottomSheet.show();
    }

    /**
     * Same sheet as the create dialog, prefilled with the members of the family chosen in
     * SelectFamily; Done replaces that family's rows in the database.
     */
    private void DisplayFamilyEditDialog() {
        // Does nothing until a family has been picked in SelectFamily, which is what fills
        // ExistingFamilyMember.
        if (ExistingFamilyMember == null || ExistingFamilyMember.isEmpty()) {
            return;
        }
        BottomSheetDialog modalBottomSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.add_family_member, null, false);

        modalBottomSheet.setContentView(bottomSheetView);

        // INITIALIZE SPINNER
        Spinner Prefix = bottomSheetView.findViewById(R.id.PrefixOptions);
        ArrayAdapter<String> PrifixOptions = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, InitializePrefix());
        Prefix.setAdapter(PrifixOptions);

        Spinner Relation = bottomSheetView.findViewById(R.id.RelationOptions);
        ArrayAdapter<String> RelationOptions = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, InitializeRelation());
        Relation.setAdapter(RelationOptions);

        // INITIALIZE FIELDS
        EditText Name = bottomSheetView.findViewById(R.id.UserNameOptions);
        EditText Age = bottomSheetView.findViewById(R.id.AgeOptions);
        EditText DOB = bottomSheetView.findViewById(R.id.DOBOptions);

        DOB.setOnClickListener(v -> {

            final Calendar cldr = Calendar.getInstance();

            DatePickerDialog picker = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                cldr.set(year, monthOfYear, dayOfMonth);
                DOB.setText(simpleDateFormat.format(cldr.getTime()));

            }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));
            picker.show();
        });
        // Same age recomputation from the date text as in the create dialog.
        DOB.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty())
                    return;
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    Date textDate = simpleDateFormat.parse(s.toString());
                    if (textDate != null) {
                        String CalculateAge = IDateCalc.getCurrentAge(714, simpleDateFormat.format(textDate));
                        Age.setText(CalculateAge);
                    }
                } catch (ParseException ignored) {
                    Toast.makeText(getApplicationContext(), "Invalid Date Format", Toast.LENGTH_SHORT).show();
                }
            }
        });
        IFamilyProtectorMemberAdapter = null;

        RecyclerView FamilyMemebrRecycler = bottomSheetView.findViewById(R.id.FamilyMemebrRecycler);
        FamilyMemebrRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The list is new, but its entries are the same objects as in ExistingFamilyMember, so the
        // one-member edit dialog changes them in place.
        FamilyProtectorModalList = new ArrayList<>(ExistingFamilyMember);

        // Unlike the create dialog, the adapter is built at once and filled with every existing
        // member before any is added.
        IFamilyProtectorMemberAdapter = new FamilyProtectorMemberAdapter(this);
        for (FamilyProtectorModal member : FamilyProtectorModalList) {
            IFamilyProtectorMemberAdapter.AddNewItem(member);
        }
        FamilyMemebrRecycler.setAdapter(IFamilyProtectorMemberAdapter);

        LinearLayout DoneAddingMemberHolder = bottomSheetView.findViewById(R.id.DoneAddingMemberHolder);
        DoneAddingMemberHolder.setVisibility(FamilyProtectorModalList.isEmpty() ? View.GONE : View.VISIBLE);
        Button AddingMember = bottomSheetView.findViewById(R.id.AddingMember);
        // Same checks as in the create dialog; the head check also covers members loaded from the
        // database.
        AddingMember.setOnClickListener(v -> {

            if (Name.getText().toString().isEmpty()) {
                Name.setError("Name Required!");
                return;
            }

            if (Age.getText().toString().isEmpty()) {
                Age.setError("Age Required!");
                return;
            }

            if ("Head / Self".equals(Relation.getSelectedItem().toString())) {
                for (FamilyProtectorModal currentMember : FamilyProtectorModalList)
                    if (currentMember.isFamilyHead()) {
                        Toast.makeText(this, "You Have Already Made A Head Entry.", Toast.LENGTH_SHORT).show();
                        return;
                    }
            }

            String selectedPrefix = "";
            if (Prefix.getSelectedItem() != null)
                selectedPrefix = Prefix.getSelectedItem().toString();

            FamilyProtectorModal FamilyProtectorMember = new FamilyProtectorModal();
            FamilyProtectorMember.setProposerName(!selectedPrefix.isEmpty() ? selectedPrefix + " " + Name.getText().toString() : Name.getText().toString());
            FamilyProtectorMember.setProposerAge(Age.getText().toString());
            FamilyProtectorMember.setProposerDob(DOB.getText().toString());
            FamilyProtectorMember.setProposerRelation(Relation.getSelectedItem() != null ? Relation.getSelectedItem().toString() : null);
            FamilyProtectorMember.setFamilyHead("Head / Self".equals(Relation.getSelectedItem().toString()));
            FamilyProtectorModalList.add(FamilyProtectorMember);

            // The adapter already exists here, so the new member is only appended to it.
            IFamilyProtectorMemberAdapter.AddNewItem(FamilyProtectorMember);

            Name.setText("");
            Age.setText("");
            DOB.setText("");

            DoneAddingMemberHolder.setVisibility(FamilyProtectorModalList.isEmpty() ? View.GONE : View.VISIBLE);
        });
        Button DoneAddingMember = bottomSheetView.findViewById(R.id.DoneAddingMember);
        // Same head rule as for a new family; an empty list, reached by deleting every member,
        // saves nothing and keeps the sheet open.
        DoneAddingMember.setOnClickListener(view -> {
            if (!FamilyProtectorModalList.isEmpty()) {

                boolean HeadPresent = false;
                for (FamilyProtectorModal member : FamilyProtectorModalList) {
                    if (member.isFamilyHead()) {
                        HeadPresent = true;
                        break;
                    }
                }

                if (HeadPresent) {
                    // The family is replaced as a whole: every row with this FUNIQUE is deleted
                    // and every entry of the list is reinserted under it. The stored id is taken
                    // from ExistingFamilyMember, since any entry of the list may have been deleted.
                    String UniqueId = ExistingFamilyMember.get(0).getFamilyUniqueId();
                    String[] UniqueArgument = {UniqueId};
                    // Deleting first means members removed in the dialog are gone from the
                    // database; the loop below writes back what remains.
                    MyDbAdapter.deleteFamily("FAMILYMEMBERS", "FUNIQUE = ?", UniqueArgument);

                    for (FamilyProtectorModal member : FamilyProtectorModalList) {
                        ContentValues values = new ContentValues();
                        values.put("FUNIQUE", UniqueId);
                        values.put("FNAME", member.getProposerName());
                        values.put("FAGE", member.getProposerAge());
                        values.put("FDOB", member.getProposerDob());
                        values.put("FREL", member.getProposerRelation());
                        values.put("FHEAD", member.isFamilyHead() ? 1 : 0);
                        MyDbAdapter.insertFamily("FAMILYMEMBERS", values);
                    }
                    // Renewed at once, as for a new family.
                    CreateBackup();

                    // Reloaded so the spinner and ExistingFamilyProtectorModalList match again
                    // after the rows were replaced.
                    ExistingFamilyProtectorModalList = MyDbAdapter.getFamily();

                    String[] ArrayExistingFamilyMember = new String[ExistingFamilyProtectorModalList.size()];
                    for (int I = 0; I < ExistingFamilyProtectorModalList.size(); I++) {
                        ArrayExistingFamilyMember[I] = ExistingFamilyProtectorModalList.get(I).getProposerName();
                    }

                    FamilyProtectorSpinnerAdapter ISpinnerAdapter = new FamilyProtectorSpinnerAdapter(this, ArrayExistingFamilyMember);
                    SelectFamily.setAdapter(ISpinnerAdapter);
                    FamilyProtectorHolder.setVisibility(View.VISIBLE);
                    modalBottomSheet.dismiss();
                } else {
                    Toast.makeText(this, "You Must Select Head Of The Family.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        final View bottomSheet = modalBottomSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(-1);
        }

        modalBottomSheet.show();
    }

    /**
     * Bottom sheet for one member of the open list: with existingMember set it is prefilled and
     * saved back into that object, and with null a new member is appended. Changes reach the
     * database only through the outer dialog's Done button.
     */
    private void DisplayFamilyEditDialog(FamilyProtectorModal existingMember, final int position) {
        // Initialize BottomSheetDialog
        BottomSheetDialog modalBottomSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.add_family_member, null, false);

        modalBottomSheet.setContentView(bottomSheetView);

        // Initialize Views
        Spinner Prefix = bottomSheetView.findViewById(R.id.PrefixOptions);
        ArrayAdapter<String> PrefixOptions = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, InitializePrefix());
        Prefix.setAdapter(PrefixOptions);

        Spinner Relation = bottomSheetView.findViewById(R.id.RelationOptions);
        ArrayAdapter<String> RelationOptions = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, InitializeRelation());
        Relation.setAdapter(RelationOptions);

        EditText Name = bottomSheetView.findViewById(R.id.UserNameOptions);
        EditText Age = bottomSheetView.findViewById(R.id.AgeOptions);
        EditText DOB = bottomSheetView.findViewById(R.id.DOBOptions);

        // Prefill Fields if Editing
        if (existingMember != null) {
            String fullName = existingMember.getProposerName();
            String selectedPrefix = "";
            // Example: Mr. X is split at the first space into prefix Mr. and name X; a name
            // without a space, or whose first word is not in the prefix list, stays whole in the
            // name field.
            if (fullName.contains(" ")) {
                int prefixIndex = fullName.indexOf(" ");
                String candidatePrefix = fullName.substring(0, prefixIndex);
                // Only split off the first word when it is one of the known prefixes
                if (InitializePrefix().contains(candidatePrefix)) {
                    selectedPrefix = candidatePrefix;
                    fullName = fullName.substring(prefixIndex + 1);
                }
            }

            Name.setText(fullName);
            Age.setText(existingMember.getProposerAge());
            DOB.setText(existingMember.getProposerDob());

            // Set Prefix and Relation selections
            if (!selectedPrefix.isEmpty()) {
                // Positions are looked up in the spinners' string adapters so the stored prefix
                // and relation appear selected.
                Prefix.setSelection(SpinnerAdapterUtils.requireStringAdapter(Prefix).getPosition(selectedPrefix));
            }
            if (existingMember.getProposerRelation() != null) {
                Relation.setSelection(SpinnerAdapterUtils.requireStringAdapter(Relation).getPosition(existingMember.getProposerRelation()));
            }
        }

        // DOB Picker
        DOB.setOnClickListener(v -> {
            final Calendar cldr = Calendar.getInstance();
            DatePickerDialog picker = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                cldr.set(year, monthOfYear, dayOfMonth);
                DOB.setText(sdf.format(cldr.getTime()));
            }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));
            picker.show();
        });

        // Add/Update Button Logic
        Button AddingMember = bottomSheetView.findViewById(R.id.AddingMember);
        // The same button serves both modes; its label shows which one is active.
        AddingMember.setText(existingMember != null ? "Update Member" : "Add Member");
        AddingMember.setOnClickListener(v -> {

            if (Name.getText().toString().isEmpty()) {
                Name.setError("Name Required!");
                return;
            }

            if (Age.getText().toString().isEmpty()) {
                Age.setError("Age Required!");
                return;
            }

            String selectedPrefix = "";
            if (Prefix.getSelectedItem() != null)
                selectedPrefix = Prefix.getSelectedItem().toString();

            // Combine Prefix and Name if prefix selected
            String finalName = !selectedPrefix.isEmpty() ? selectedPrefix + " " + Name.getText().toString() : Name.getText().toString();

            if (existingMember != null) {
                // Update existing member
                existingMember.setProposerName(finalName);
                existingMember.setProposerAge(Age.getText().toString());
                existingMember.setProposerDob(DOB.getText().toString());
                existingMember.setProposerRelation(Relation.getSelectedItem() != null ? Relation.getSelectedItem().toString() : null);
                existingMember.setFamilyHead("Head / Self".equals(Relation.getSelectedItem().toString()));

                // The member object was changed in place, so the adapter only needs to redraw the
                // row at position.
                IFamilyProtectorMemberAdapter.notifyItemChanged(position);
            } else {
                // Add new member
                FamilyProtectorModal newMember = new FamilyProtectorModal();
                newMember.setProposerName(finalName);
                newMember.setProposerAge(Age.getText().toString());
                newMember.setProposerDob(DOB.getText().toString());
                newMember.setProposerRelation(Relation.getSelectedItem() != null ? Relation.getSelectedItem().toString() : null);
                newMember.setFamilyHead("Head / Self".equals(Relation.getSelectedItem().toString()));

                // Add to lists
                FamilyProtectorModalList.add(newMember);
                // A new member goes to both the working list and the adapter, as in the outer
                // dialogs.
                IFamilyProtectorMemberAdapter.AddNewItem(newMember);
            }

            // Dismiss dialog after update/add
            modalBottomSheet.dismiss();
        });

        modalBottomSheet.show();
    }
    /**
     * Handles every spinner, telling them apart by reference; each branch reads the array or list
     * that backs that spinner at the given position.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int Position, long l) {
        if (adapterView == SelectFamily) {
            // With no families, the Create New Family entry is selected and nothing is loaded.
            if (!ExistingFamilyProtectorModalList.isEmpty()) {
                String FamilyUniqueId = ExistingFamilyProtectorModalList.get(Position).getFamilyUniqueId();
                // Loads the members of the chosen family; PreparePlanFor then lists their names,
                // and its own first selection sets the active member.
                ExistingFamilyMember = MyDbAdapter.getFamily(FamilyUniqueId);

                String[] ArrayExistingFamilyMember = new String[ExistingFamilyMember.size()];
                int i = 0;
                for (FamilyProtectorModal member : ExistingFamilyMember) {
                    ArrayExistingFamilyMember[i] = member.getProposerName();
                    i++;
                }

                FamilyProtectorSpinnerAdapter ISpinnerAdapter = new FamilyProtectorSpinnerAdapter(this, ArrayExistingFamilyMember, R.drawable.family4);
                PreparePlanFor.setAdapter(ISpinnerAdapter);
            }
        } else if (adapterView == PreparePlanFor) {
            // The chosen member becomes the active proposer in App; FillPlanDetails,
            // CalculatePreviewData, DisplayPlanAdded and PreparePlanReport read these fields.
            App.FamilyProposerName = ExistingFamilyMember.get(Position).getProposerName();
            App.FamilyProposerAge = ExistingFamilyMember.get(Position).getProposerAge();
            App.FamilyProposerDob = ExistingFamilyMember.get(Position).getProposerDob();
            App.FamilyRelationWithProposer = ExistingFamilyMember.get(Position).getProposerRelation();
        } else if (adapterView == PlansTypeList) {
            String SelectedPlanType = PlanTypesList[Position];
            if (SelectedPlanType != null && !SelectedPlanType.isEmpty()) {
                PlansListByType = MyDbAdapter.getPlansByType(SelectedPlanType);
                // MyDbAdapter.imageArray is read after getPlansByType and passed with the plan
                // names to the spinner adapter.
                int[] images = MyDbAdapter.imageArray;
                CustomSpinnerAdapter ISpinnerCustomAdapter = new CustomSpinnerAdapter(this, images, PlansListByType);
                PlansList.setAdapter(ISpinnerCustomAdapter);
            }
        } else if (adapterView == PlansList) {
            String SelectedPlan = PlansListByType[Position];
            if (SelectedPlan != null && !SelectedPlan.isEmpty()) {
                // Plan text is split on dashes: the first part is the plan number and the rest the
                // name. Example: 735-Alpha gives plan 735 and name Alpha, 735-Alpha-Beta gives
                // Alpha - Beta; parts past the third are dropped.
                String[] SelectedPlanSplit = PlansListByType[Position].split("-");
                Logic.SelectedPlan = SelectedPlanSplit[0].trim();

                if (SelectedPlanSplit.length == 3)
                    Logic.SelectedPlanName = (SelectedPlanSplit[1] + " - " + SelectedPlanSplit[2]).trim();
                else
                    Logic.SelectedPlanName = SelectedPlanSplit[1].trim();

                // Shared flags for the selected plan; onDestroy sets both back to false.
                Logic.IsMixPlan = false;
                Logic.IsFamilyProtectorPlan = true;
            }
        } else if (adapterView == CustomerPurpose) {
            // PurposeString was set by PurposeArray in SetData before this spinner received its
            // adapter.
            App.CustomerPurpose = PurposeString[Position];
        }
    }

    /**
     * Clears the shared proposer fields and plan flags so other screens do not see this session,
     * and writes the backup once more.
     */
    protected void onDestroy() {
        super.onDestroy();

        App.FamilyProposerName = "";
        App.FamilyProposerAge = "";
        App.FamilyProposerDob = "";
        App.FamilyRelationWithProposer = "";
        Logic.IsMixPlan = false;
        Logic.IsFamilyProtectorPlan = false;
        // Runs after the shared fields are cleared; the backup reads only the database.
        CreateBackup();
    }

    protected void onResume() {
        super.onResume();

    }

    /**
     * Moves the plan just prepared in Logic.NewPlanListPager into the grid,
     * Logic.FamilyProtectorResults and NewFamilyRiders, then starts fresh per-plan lists for the
     * next plan. Nothing happens when no plan is pending.
     */
    private void DisplayPlanAdded() {
        // runOnUiThread runs the block at once when already on the UI thread, as it is when
        // PreparePlanReport runs from WSTask.onPostExecute.
        runOnUiThread(new Runnable() {
            public void run() {
                if (Logic.NewPlanListPager != null && !Logic.NewPlanListPager.isEmpty()) {
                    ListGrid.addAll(Logic.NewPlanListPager);
                    // Given ages are parsed as integers for the order; for example plans for ages
                    // 45, 8 and 12 show as 8, 12, 45.
                    ListGrid.sort(Comparator.comparingInt(plc -> Integer.parseInt(plc.getGivenAge())));
                    PlanGrid.setAdapter(new PlanListGridItem(FamilyProtector.this, ListGrid));

                    FamilyProtectorResultList result = new FamilyProtectorResultList();
                    // The uid is the App.AppRandomId that PreparePlanReport stamped on the plan,
                    // and it links this result to its riders.
                    result.setUniqueId(Logic.NewPlanListPager.get(0).getUId());
                    result.setProposerAge(App.FamilyProposerAge);
                    result.setProposerDob(App.FamilyProposerDob);
                    result.setProposerName(App.FamilyProposerName);
                    result.setProposerRelation(App.FamilyRelationWithProposer);
                    // The result keeps a reference to the current NewPlanListPager list, which is
                    // why that list is replaced below rather than cleared.
                    result.setIPlanListClass(Logic.NewPlanListPager);
                    Logic.FamilyProtectorResults.add(result);

                    // Each rider is stamped with the plan's uid, number, terms and start date, so
                    // the report JSON can tie it to its plan.
                    if (Logic.NewPlanRiders != null && !Logic.NewPlanRiders.isEmpty()) {
                        List<FamilyRiders> NewRiders = new ArrayList<>();
                        for (PlanRiders IPlanRiders : Logic.NewPlanRiders) {
                            if (Logic.NewPlanListPager != null && !Logic.NewPlanListPager.isEmpty()) {
                                FamilyRiders Riders = new FamilyRiders();
                                Riders.setUniquePlanId(Logic.NewPlanListPager.get(0).getUId());
                                Riders.setFamilyName(App.FamilyProposerName);
                                Riders.setFamilyProposedPlan(Logic.NewPlanListPager.get(0).getPlanNumber());
                                Riders.setFamilyProposedTerm(Logic.NewPlanListPager.get(0).getPlanTerm());
                                Riders.setFamilyProposedPremiumPayingTerm(Logic.NewPlanListPager.get(0).getPayingTerm());
                                Riders.setFamilyProposedDateOfComm(Logic.NewPlanListPager.get(0).getGivenDoc());
                                Riders.setRidersName(IPlanRiders.getRidersName());
                                Riders.setRidersSum(IPlanRiders.getRidersSum());
                                Riders.setRidersPremium(IPlanRiders.getRidersPremium());
                                NewRiders.add(Riders);
                            }
                        }
                        NewFamilyRiders.add(NewRiders);
                    }
                    // New lists, not clear(): the stored result still holds the old pager list and
                    // must keep this plan in it.
                    Logic.NewPlanListPager = new ArrayList<>();
                    Logic.NewModeWisePremium = new ArrayList<>();
                    Logic.NewPlanRiders = new ArrayList<>();
                    PreviewFamilyProtectorHolder.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Starts the input screen of the selected plan for the active member, after checking that the
     * plan has a screen in PlanActivityMap and that the database allows it at that member's age.
     */
    private void FillPlanDetails() {
        if (PlanActivityMap.containsKey(Logic.SelectedPlan)) {
            // CanWeOfferThisPlanOnGivenAge gets the age as text; when it refuses, a toast names
            // the plan, member and age.
            if (MyDbAdapter.CanWeOfferThisPlanOnGivenAge(Logic.SelectedPlan, App.FamilyProposerAge)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("PLAN_ADDED", true);
                bundle.putBoolean("PLAN_SPECIFIC", false);
                bundle.putBoolean("PLAN_MIX", false);
                bundle.putBoolean("PLAN_FAMILY", true);
                // The bundle marks the request as a family plan and passes the member's age as a
                // number along with the name.
                bundle.putInt("AGE", Integer.parseInt(App.FamilyProposerAge));
                bundle.putString("NAME", App.FamilyProposerName);
                IMC_Model AnnuityMode = new IMC_Model();
                AnnuityMode.setAnnuityMode(null);
                Intent intent = new Intent(getBaseContext(), PlanActivityMap.get(Logic.SelectedPlan));
                intent.putExtra("bundle", bundle);

                // Request code 1001 is the one onActivityResult handles.
                startActivityForResult(intent, 1001);
            } else {
                Toast.makeText(this, String.format("Sorry, Plan No %s Can Not Be Offered To %s On Age %s.", Logic.SelectedPlan, App.FamilyProposerName, App.FamilyProposerAge), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "This Plan Has Not Been Implemented Yet.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Takes the BIMData returned by a plan screen, sets static tax values and starts WSTask, which
     * calculates off the UI thread and then builds the plan report. Other request codes and
     * replies without data are ignored.
     */
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        System.gc();
        if (i == 1001 && intent != null) {
            // A new App.AppRandomId for each returned plan; PreparePlanReport stamps it on the
            // plan and its rows.
            App.GetAppRandomId();
            Bundle extras = intent.getBundleExtra("bundle");
            PremiumData = new ArrayList<>();
            // The plan screen is expected to put its BIMData under bim inside the bundle extra.
            BIMData Bim = (BIMData) extras.get("bim");
            Bim.setPlanName(Logic.SelectedPlanName);
            PremiumData.add(Bim);
            // Static values on BIMData, set on each return before WSTask starts.
            BIMData.setTax(30);
            BIMData.setTaxLimit(45000);

            // Attach must come before execute, since doInBackground and onPostExecute call the
            // attached activity.
            WSTask StartTask = new WSTask();
            StartTask.Attach(this);
            StartTask.execute();
        }
    }

    /**
     * Writes every family member row from the database to FamilyData.json in the app's external
     * documents folder, overwriting the file. An empty database writes nothing, so an existing
     * backup is kept; any failure is logged and otherwise ignored.
     */
    private void CreateBackup() {
        List<FamilyProtectorModal> family = MyDbAdapter.getAllFamily();

        if (family != null && !family.isEmpty()) {
            try {
                // Step 1: Convert the family members to a JSONArray
                JSONArray jsonArray = new JSONArray();
                for (FamilyProtectorModal row : family) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ID", row.getId());
                    jsonObject.put("FHEAD", row.isFamilyHead() ? 1 : 0);
                    jsonObject.put("FAGE", row.getProposerAge());
                    jsonObject.put("FDOB", row.getProposerDob());
                    jsonObject.put("FNAME", row.getProposerName());
                    jsonObject.put("FREL", row.getProposerRelation());
                    jsonObject.put("FUNIQUE", row.getFamilyUniqueId());
                    jsonArray.put(jsonObject);
                }
                String jsonString = jsonArray.toString();

                // Step 2: Define the file name
                String fileName = "FamilyData.json";

                // Step 3: Write JSON string to file
                File directory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                // getExternalFilesDir returns null when that storage is unavailable; then no
                // backup is written.
                if (directory != null) {
                    File file = new File(directory, fileName);
                    // try-with-resources closes the writer even when writing fails.
                    try (FileWriter writer = new FileWriter(file)) {
                        writer.write(jsonString);
                        writer.flush();
                    }
                }
            } catch (Exception e) {
                Log.e("FileSave", "Error Saving Family Data: " + e.getMessage());
            }
        }
    }

    /**
     * Reads FamilyData.json back and inserts each stored row through insertFamilyMember, keeping
     * its ID and FUNIQUE. Called from SetData only when the database has no family; a missing file
     * or storage does nothing.
     */
    private void RestoreBackup() {
        File directory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (directory == null) {
            return;
        }
        File file = new File(directory, "FamilyData.json");

        if (file.exists()) {
            try {
                // Step 1: Read JSON from file
                StringBuilder jsonBuilder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    // Lines are joined without separators, which leaves the single-line JSON
                    // written by CreateBackup intact.
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                }
                String jsonString = jsonBuilder.toString();

                // Step 2: Insert every stored member back into the database
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FamilyProtectorModal row = new FamilyProtectorModal();
                    row.setId(jsonObject.getInt("ID"));
                    row.setFamilyHead(jsonObject.getInt("FHEAD") == 1);
                    row.setProposerAge(jsonObject.getString("FAGE"));
                    row.setProposerDob(jsonObject.getString("FDOB"));
                    row.setProposerName(jsonObject.getString("FNAME"));
                    row.setProposerRelation(jsonObject.getString("FREL"));
                    row.setFamilyUniqueId(jsonObject.getString("FUNIQUE"));
                    // A failure part way through is logged, and rows inserted before it stay in
                    // the database.
                    MyDbAdapter.insertFamilyMember(row);
                }
            } catch (Exception e) {
                Log.e("FileWrite", "Error Restoring Family Data: " + e.getMessage());
            }
        }
    }

    /**
     * Removes the row from the adapter by position and the same member from the working list; the
     * database is changed only when Done is pressed.
     */
    @Override
    public void OnDeleteClicked(int position, FamilyProtectorModal member) {
        if (IFamilyProtectorMemberAdapter != null) {
            IFamilyProtectorMemberAdapter.RemoveItem(position);
            // remove(Object) matches with equals, so the working list loses the member that the
            // tapped row showed.
            FamilyProtectorModalList.remove(member);
        }
    }

    /**
     * Opens the one-member dialog on the tapped member, which is then edited in place.
     */
    @Override
    public void OnEditClicked(int position, FamilyProtectorModal member) {
        if (IFamilyProtectorMemberAdapter != null) {
            DisplayFamilyEditDialog(member, position);
        }
    }

    /**
     * Opens the cover picture sheet once at least one plan was added; its OK button builds and
     * posts the report through FinalReport.
     */
    private void PreviewFamilyProtectorReport() {

        if (Logic.FamilyProtectorResults.size() > 0) {
            // The sheet and its view are made once and kept in IBottomSheetDialog, so
            // App.ImageFolderName is set only on the first opening.
            if (IBottomSheetDialog == null) {
                IBottomSheetDialog = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
                BottomDialogView = getLayoutInflater().inflate(R.layout.layout_image_preview, null);
                App.ImageFolderName = "MixCoverPage";
                IBottomSheetDialog.setContentView(BottomDialogView);
            }

            // Selected pictures start empty on each opening; FinalReport sends this list.
            Logic.SelectedPlanImages = new ArrayList<>();
            InAgCopy = BottomDialogView.findViewById(R.id.InAgCopy);
            InCommCopy = BottomDialogView.findViewById(R.id.InCommCopy);
            MixName = BottomDialogView.findViewById(R.id.MixName);

            BottomDialogView.findViewById(R.id.OkCancel).setOnClickListener(view -> IBottomSheetDialog.dismiss());
            // FinalReport runs before the sheet closes and reads the check boxes and name field
            // bound just above.
            BottomDialogView.findViewById(R.id.OkPreview).setOnClickListener(view -> {
                FinalReport();
                IBottomSheetDialog.dismiss();
            });

            ViewPager viewPager = BottomDialogView.findViewById(R.id.ImageViewPage);
            // A new ImageCategory and pager adapter are made on each opening.
            ImgCat = new ImageCategory(this);

            viewPager.setAdapter(new ImageCategoryAdapter(this, ImgCat));
            ScrollingPagerIndicator indicator = BottomDialogView.findViewById(R.id.ImagePageIndicator);
            // Page changes update Position; the indicator follows the same pager.
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
            indicator.attachToPager(viewPager);
            IBottomSheetDialog.show();
        } else {
            Toast.makeText(this, "No Plan To Preview. Add A Plan First.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the calculated plan into report data: riders from PremiumData, a PlanListClass
     * summary, one PlanMixList per illustration row and a calendar entry. The result is queued in
     * Logic.NewPlanListPager and shown by DisplayPlanAdded. Runs after CalculatePreviewData,
     * reading Logic.ReportIllustration as the calculation left it.
     */
    private void PreparePlanReport() {
        BIMData bim = PremiumData.get(0);
        Logic.NewPlanRiders = new ArrayList<>();
        String RiderNam = "";
        // Any non-empty rider type other than AD & DB is labelled Double Accident Benefit.
        if (bim.getDAB_TYPE() != null && !bim.getDAB_TYPE().isEmpty()) {
            switch (bim.getDAB_TYPE()) {
                case "DAB":
                    RiderNam = "Double Accident Benefit";
                    break;
                case "AD & DB":
                    RiderNam = "Accidental Death And Disability Rider";
                    break;
                default:
                    RiderNam = "Double Accident Benefit";
                    break;
            }
            double Perm = bim.getDabPremium();
            PlanRiders IPlanRiders = new PlanRiders();
            IPlanRiders.setRidersName(RiderNam);
            IPlanRiders.setRidersPremium(Perm);
            IPlanRiders.setRidersSum(bim.getSumDAB());
            Logic.NewPlanRiders.add(IPlanRiders);
        }

        // Term and critical illness riders are listed only when their sum is not zero.
        if (bim.getSumTR() != 0) {
            int Sum = bim.getSumTR();
            double Perm = bim.getTrPremium();
            PlanRiders IPlanRiders = new PlanRiders();
            IPlanRiders.setRidersName("Term Rider");
            IPlanRiders.setRidersPremium(Perm);
            IPlanRiders.setRidersSum(Sum);
            Logic.NewPlanRiders.add(IPlanRiders);
        }

        if (bim.getSumCIR() != 0) {
            int Sum = bim.getSumCIR();
            double Perm = bim.getCirPremium();
            PlanRiders IPlanRiders = new PlanRiders();
            IPlanRiders.setRidersName("Critical Illness Rider");
            IPlanRiders.setRidersPremium(Perm);
            IPlanRiders.setRidersSum(Sum);
            Logic.NewPlanRiders.add(IPlanRiders);
        }

        // Premium waiver shows the basic premium without tax as its sum and 0.0 as its premium.
        if (bim.isPwbTaken()) {
            int Sum = bim.getBasicPremiumWithoutTax();
            double Perm = 0.0;
            PlanRiders IPlanRiders = new PlanRiders();
            IPlanRiders.setRidersName("Premium Waiver Benefit");
            IPlanRiders.setRidersPremium(Perm);
            IPlanRiders.setRidersSum(Sum);
            Logic.NewPlanRiders.add(IPlanRiders);
        }

        // Main holds the plan's figures as text for the report: plan, ages, sum assured, terms and
        // the premium of each payment mode from BIMData.
        PlanListClass Main = new PlanListClass();
        // App.AppRandomId was drawn in onActivityResult for this plan; DisplayPlanAdded reads it
        // back from here to link results and riders.
        Main.setUId(App.AppRandomId);
        Main.setPlanNumber(String.valueOf(bim.getPlan()));
        Main.setPlanName(bim.getPlanName());
        Main.setGivenName(bim.getName());
        Main.setGivenAge(String.valueOf(bim.getAge()));
        Main.setGivenDob("");
        Main.setGivenGender(bim.getGender());
        Main.setProposerAge(String.valueOf(bim.getParentAge()));
        Main.setSumAssured(String.valueOf(bim.getSumAssured()));
        Main.setPlanTerm(String.valueOf(bim.getTerm()));
        Main.setPayingTerm(String.valueOf(bim.getPpt()));
        Main.setPremiumYear(String.valueOf(bim.getYearlyPremium()));
        Main.setPremiumHalfYear(String.valueOf(bim.gethalfYearlyPremium()));
        Main.setPremiumQuarter(String.valueOf(bim.getQuarterlyPremium()));
        Main.setPremiumMonth(String.valueOf(bim.getMonthlyPremium()));
        Main.setPremiumSingle(String.valueOf(bim.getSinglePremium()));

        List<FamilyCalendarReport> NewFamilyCalendar = new ArrayList<>();
        // From here to the end of this method the name Calendar refers to this list, not to
        // java.util.Calendar.
        List<Illustrtaion> Calendar = Logic.ReportIllustration;
        List<PlanMixList> PlanMixes = new ArrayList<>();
        String SMonth = "";
        String PremiumCurrent = "";
        for (Illustrtaion Calendars : Calendar) {
            PlanMixList Svg = new PlanMixList();
            Svg.setGivenUserName(Calendars.getGivenUser());
            Svg.setAppId(App.AppRandomId);
            Svg.setPlanType(Calendars.getPlanType());
            Svg.setCurrentYear(Calendars.getCurrentYear());
            Svg.setCurrentAge(Calendars.getCurrentAge());
            Svg.setCurrentPremium(Calendars.getCurrentPremium());
            // Covers are rounded to whole amounts; the other values are copied as they are.
            Svg.setNormalRiskCover(Math.round(Calendars.getNormalCover()));
            Svg.setAccidentalRiskCover(Math.round(Calendars.getAccidentalCover()));
            Svg.setReturns(Calendars.getLicReturns());
            Svg.setReinvestReturns(Calendars.getReinvestReturns());
            Svg.setOwnSource(Calendars.getOwnSource());
            Svg.setTaxSaved(Calendars.getTaxSaved());
            Svg.setSurrenderValue(Calendars.getSurrenderAmount());
            Svg.setLoanValue(Calendars.getLoanAmount());
            Svg.setNav(Calendars.getNav());
            Svg.setUlipCharges(Calendars.getChargesDeducted());
            // The month and premium of the first row that has a non-empty value are kept for the
            // calendar entry.
            if (SMonth == null || SMonth.isEmpty())
                SMonth = Calendars.getMonthName();

            if (PremiumCurrent == null || PremiumCurrent.isEmpty())
                PremiumCurrent = String.valueOf(Calendars.getCurrentPremium());
            PlanMixes.add(Svg);
        }

        // One calendar entry holds the active member's name and the first premium, which is also
        // placed in the month field named by SMonth.
        FamilyCalendarReport IFamilyCalendarReport = new FamilyCalendarReport();
        IFamilyCalendarReport.setPolicyHolderName(App.FamilyProposerName);
        IFamilyCalendarReport.setPolicyHolderPremium(PremiumCurrent);

        // The month name selects the report field that receives the premium
        Class<?> IClass = IFamilyCalendarReport.getClass();
        Field IField = null;
        try {
            // With no rows SMonth stays empty, no field matches and the exception is caught,
            // leaving NewFamilyCalendar empty; a month without a matching field ends the same way.
            IField = IClass.getDeclaredField(SMonth);
            IField.setAccessible(true);
            IField.set(IFamilyCalendarReport, PremiumCurrent);
            NewFamilyCalendar.add(IFamilyCalendarReport);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        Logic.NewPlanList = PlanMixes;
        // NewPlanList holds only this plan's rows. NewFamilyPlanList accumulates the rows of every
        // plan added since the screen started, and each summary sums them all.
        Logic.NewFamilyPlanList.addAll(PlanMixes);
        List<Illustrtaion> Locked = new ArrayList<>();
        // Maturity, bonus, rider sums and the other settings below are copied from a new
        // Illustration object.
        Illustration Sample = new Illustration();
        Main.setMaturtiyAmount(Sample.MaturityAmount);
        Main.setMaturityDate(Sample.MaturityDate);
        Main.setFinalBonus(Sample.FinalAddBonusAmount);
        Main.setLoyalityBonus(Sample.LoyalityBonusAmount);
        Main.setDABSum(String.valueOf(Sample.DoubleAccidentBenefitSumAssured));
        Main.setCIRSum(String.valueOf(Sample.CriticalIllnessRiderSumAssured));
        Main.setTRSum(String.valueOf(Sample.TermRiderSumAssured));
        Main.setTaxRate(App.GSTRate);
        Main.setRevBonusRate(String.valueOf(Sample.BonusRate));
        Main.setLoyalityBonusRate(String.valueOf(Sample.LoyalAdditionBonusRate));
        Main.setFinalBonusRate(String.valueOf(Sample.FinalBonusRate));
        Main.setGivenDoc(Sample.GetGivenDoc());
        Main.setPurchasePrice(String.valueOf(Sample.PurchasePrice));
        Main.setSelectedPensionType(Sample.SelectedPensionType);
        Main.setTaxPercentage(String.valueOf(Sample.TaxPercentage));
        Main.setSelectedMode(Sample.SelectedPensionMode);
        Main.setLoanPercentage(String.valueOf(Sample.LoanPercent));
        Main.setReinvestmentPercentage(String.valueOf(Sample.ReInvestPercentage));
        Main.setPlanMixList(PlanMixes);
        Main.setNewModeWisePremium(Logic.NewModeWisePremium);
        Main.setFamilyCalendarReports(NewFamilyCalendar);
        // Queued in Logic.NewPlanListPager, which DisplayPlanAdded moves into the grid and the
        // results.
        Logic.NewPlanListPager.add(Main);
        Logic.NewPlanListContainer.addAll(PlanMixes);
        DisplayPlanAdded();
    }

    /**
     * Builds the family report: a header from the head's result and the stored signature, the
     * yearly summary of all plans, the results and riders, and the preview choices. The model is
     * turned into JSON and posted by PostJsonToServer.
     */
    private void FinalReport() {
        if (Logic.FamilyProtectorResults.size() > 0) {
            // The head is the first result whose relation contains Head; if the head has no plan
            // of its own, the header stays null.
            Optional<FamilyProtectorResultList> FirstProposed = Logic.FamilyProtectorResults.stream().filter(ReportHead -> ReportHead.getProposerRelation().contains("Head")).findFirst();

            // FETCH USER HEAD FOR HEADER REPORT
            FamilyHeadReportDetails IFamilyHeadReportDetails = null;
            // Signature details from the database fill the header; without a signature the fixed
            // texts in the else branch are used.
            FamilySignature IFamilySignature = MyDbAdapter.getFamilySignature();
            if (FirstProposed.isPresent()) {
                FamilyProtectorResultList HeadDetails = FirstProposed.get();
                if (IFamilySignature != null) {
                    IFamilyHeadReportDetails = new FamilyHeadReportDetails();
                    IFamilyHeadReportDetails.setAgeOfProposedPerson(HeadDetails.getProposerAge());
                    IFamilyHeadReportDetails.setPreparedBy(IFamilySignature.getPreparedBy());
                    IFamilyHeadReportDetails.setPreparedByAddress(IFamilySignature.getPreparedByAddress());
                    IFamilyHeadReportDetails.setProposalFor(HeadDetails.getProposerName());
                    IFamilyHeadReportDetails.setPreparedByExtraLine1(IFamilySignature.getPreparedClub());
                    IFamilyHeadReportDetails.setPreparedByExtraLine2(IFamilySignature.getPreparedByAddress());
                    IFamilyHeadReportDetails.setPreparedByExtraLine3(IFamilySignature.getPreparedPhone());
                    IFamilyHeadReportDetails.setPreparedByExtraLine4(IFamilySignature.getPreparedMobile());
                    IFamilyHeadReportDetails.setPreparedByExtraLine5(IFamilySignature.getPreparedEmail());
                } else {
                    IFamilyHeadReportDetails = new FamilyHeadReportDetails();
                    IFamilyHeadReportDetails.setAgeOfProposedPerson(HeadDetails.getProposerAge());
                    IFamilyHeadReportDetails.setPreparedBy("Example Advisors Pvt Ltd.");
                    IFamilyHeadReportDetails.setPreparedByAddress("101, Sample Plaza, Sector 1 - Example City - 000000");
                    IFamilyHeadReportDetails.setProposalFor(HeadDetails.getProposerName());
                    IFamilyHeadReportDetails.setPreparedByExtraLine1("No Club Member");
                    IFamilyHeadReportDetails.setPreparedByExtraLine2("101, Sample Plaza, Sector 1 - Example City - 000000");
                    IFamilyHeadReportDetails.setPreparedByExtraLine3("+00 - 00000000");
                    IFamilyHeadReportDetails.setPreparedByExtraLine4("+00 00000 00000");
                    IFamilyHeadReportDetails.setPreparedByExtraLine5("info@company.example");
                }
            }
            // GENERATE CASH FLOW SUMMARY
            List<Illustrtaion> Summary = GenrateCashFlowSummary();

            // FILL FINAL DATA AND POST TO SERVER
            FinalServerModal IFinalServerModal = new FinalServerModal();
            IFinalServerModal.setIFamilyHeadReportDetails(IFamilyHeadReportDetails);
            // Results and riders are sent as gathered by DisplayPlanAdded for every added plan.
            IFinalServerModal.setIFamilyProtectorResultList(Logic.FamilyProtectorResults);
            IFinalServerModal.setIFamilyIllustrtaionList(Summary);
            // The check boxes and name field come from the preview sheet, bound before its OK
            // button could be pressed.
            IFinalServerModal.setAllowAgentCopy(InAgCopy.isChecked());
            IFinalServerModal.setAllowCommissionCopy(InCommCopy.isChecked());
            IFinalServerModal.setPresentationName(MixName.getText().toString());
            IFinalServerModal.setSelectedImages(Logic.SelectedPlanImages);
            IFinalServerModal.setIFamilyPlanRiders(NewFamilyRiders);
            IFinalServerModal.setIPlanLists(Logic.NewPlanListPager);
            // This is the same list as Summary, because GenrateCashFlowSummary stores its result
            // in Logic.ReportIllustration.
            IFinalServerModal.setIFamilyIllustrtaionList(Logic.ReportIllustration);


            // Nothing is posted if serialising returns null.
            FinalArrayToPostAsJson = JsonHelper.ToJson(IFinalServerModal);
            if (FinalArrayToPostAsJson != null) {
                AppContext.LogError("FinalArrayToPostAsJson", FinalArrayToPostAsJson);
                Log.d("FinalArrayToPostAsJson", FinalArrayToPostAsJson);
                PostJsonToServer(FinalArrayToPostAsJson);
            }
        }
    }

    /**
     * Sums the rows of every plan added since the screen started, Logic.NewFamilyPlanList, into
     * one Illustrtaion per year, ordered by year. It replaces Logic.ReportIllustration with the
     * result and returns that same list.
     */
    private List<Illustrtaion> GenrateCashFlowSummary() {
        List<PlanMixList> Mix = Logic.NewFamilyPlanList;
        Logic.ReportIllustration = new ArrayList<>();
        // Rows are sorted by year before grouping into a LinkedHashMap, so the map keeps that
        // ascending order.
        Map<Double, List<PlanMixList>> MixByCurrentYear = Mix.stream().sorted(Comparator.comparingDouble(PlanMixList::getCurrentYear)).collect(Collectors.groupingBy(PlanMixList::getCurrentYear, LinkedHashMap::new, Collectors.toList()));
        for (Map.Entry<Double, List<PlanMixList>> ExtractedMixByCurrentYear : MixByCurrentYear.entrySet()) {
            Illustrtaion Shell = new Illustrtaion();
            Shell.setCurrentYear(ExtractedMixByCurrentYear.getKey());
            // Each sum is cut to an int, dropping the fraction: premiums of 1000.6 and 2000.7 in
            // one year give 3001.
            Shell.setCurrentPremium((int) ExtractedMixByCurrentYear.getValue().stream().mapToDouble(PlanMixList::getCurrentPremium).sum());
            Shell.setLicReturns((int) ExtractedMixByCurrentYear.getValue().stream().mapToDouble(PlanMixList::getReturns).sum());
            Shell.setOwnSource((int) ExtractedMixByCurrentYear.getValue().stream().mapToDouble(PlanMixList::getOwnSource).sum());
            // A year gets the joined member names only when its summed returns are above zero;
            // otherwise its user text is empty.
            if (Shell.getLicReturns() > 0) {
                if (!ExtractedMixByCurrentYear.getValue().stream().map(PlanMixList::getGivenUserName).collect(Collectors.joining("")).isEmpty()) {
                    // Example: an empty name followed by B joins to " And B", which is then passed
                    // through TrimStart and TrimEnd with the same separator.
                    Shell.setGivenUser(ExtractedMixByCurrentYear.getValue().stream().map(PlanMixList::getGivenUserName).collect(Collectors.joining(" And ")));
                    Shell.setGivenUser(ExtensionClass.TrimStart(Shell.getGivenUser(), " And "));
                    Shell.setGivenUser(ExtensionClass.TrimEnd(Shell.getGivenUser(), " And "));
                } else {
                    Shell.setGivenUser("");
                }
            } else {
                Shell.setGivenUser("");
            }
            Logic.ReportIllustration.add(Shell);
        }
        return Logic.ReportIllustration;
    }

    /**
     * Starts an UploadJsonTask for the JSON; its onPostExecute opens the result screen or shows
     * the error.
     */
    public void PostJsonToServer(String JsonString) {
        try {
            new UploadJsonTask("https://app.example/profile/Presentation/FamilyProtector/CreateFamilyReport.php", JsonString).execute();
        } catch (Exception exception) {
            Log.d("PostJsonToServer", exception.getMessage());
        }
    }

    /**
     * Posts the report JSON in the background and, back on the UI thread, hands the reply text to
     * BLISSFamilyProtectorResult through App.FamilyResultHtml.
     */
    private class UploadJsonTask extends AsyncTask<Void, Void, String> {
        private final String ApiEndPoint;
        private final String JsonData;
        /**
         * Set only when the request throws. A reply other than 200 is returned as the text Error:
         * plus the code with this left null, so onPostExecute passes that text on like a reply.
         */
        private Exception Error;

        public UploadJsonTask(String apiUrl, String jsonData) {
            this.ApiEndPoint = apiUrl;
            this.JsonData = jsonData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancellable HUD with full dim, kept in the shared IProgressDialog field until
            // onPostExecute dismisses it.
            IProgressDialog = IOSProgressHUD.create(FamilyProtector.this).setStyle(IOSProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(1).setDimAmount(1).show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The body is sent as UTF-8 JSON with POST, and the connection is closed in finally
            // whatever the outcome.
            HttpURLConnection connection = null;

            try {
                // Create a URL object with the specified API endpoint
                URL url = new URL(ApiEndPoint);

                // Open a connection to the URL
                connection = (HttpURLConnection) url.openConnection();

                // Set the request method to POST
                connection.setRequestMethod("POST");

                // Set the content type of the request
                connection.setRequestProperty("Content-Type", "application/json");

                // Enable output (required for POST requests)
                connection.setDoOutput(true);

                // Write the JSON data to the output stream
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = JsonData.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                // Get the server response code (e.g., HTTP 200 for success)
                int responseCode = connection.getResponseCode();

                // Check if the response code indicates success
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Read the server response
                    StringBuilder response = new StringBuilder();
                    // Reply lines are trimmed and joined without line breaks.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        String responseLine;
                        while ((responseLine = reader.readLine()) != null) {
                            response.append(responseLine.trim());
                        }
                    }
                    return response.toString();
                } else {
                    // Handle error or unexpected response code
                    return "Error: " + responseCode;
                }

            } catch (Exception e) {
                // Handle exceptions
                Error = e;
                // A null result together with Error set marks a failed request.
                return null;
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        /**
         * Dismisses the HUD shown in onPreExecute, then opens the result screen without a
         * transition animation, or shows the exception message.
         */
        @Override
        protected void onPostExecute(String result) {
            IProgressDialog.dismiss();
            if (Error == null) {
                App.FamilyResultHtml = result;
                App.FamilyResultTitle = "BLISS Family Protector";
                // The reply reaches the result screen through the static App fields set just
                // above, not through Intent extras.
                startActivity(new Intent(FamilyProtector.this, BLISSFamilyProtectorResult.class));
                overridePendingTransition(0, 0);
            } else {
                App.ShowToast(FamilyProtector.this, Error.getMessage());
            }
            // The result is logged in both cases; it is null after an exception.
            AppContext.LogError("UploadJsonTask -> OnPostExecute", result);
        }
    }

    /**
     * Runs CalculatePreviewData off the UI thread and PreparePlanReport back on it, with the
     * shared HUD shown in between.
     */
    public class WSTask extends AsyncTask<Void, Integer, Void> {
        private FamilyProtector FamilActivity = null;
        private boolean IsFinished;
        private String MyException = null;

        /**
         * Must be called before execute; doInBackground and onPostExecute call the attached
         * activity.
         */
        public void Attach(FamilyProtector newActivity) {
            FamilActivity = newActivity;
        }

        public void Detach() {
            FamilActivity = null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            IProgressDialog = IOSProgressHUD.create(FamilyProtector.this).setStyle(IOSProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(1).setDimAmount(1).show();
        }

        /**
         * The calculation runs here on a background thread; all view work waits for onPostExecute.
         */
        protected Void doInBackground(Void... voidArr) {
            FamilActivity.CalculatePreviewData();
            return null;
        }

        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            IProgressDialog.dismiss();
            // PreparePlanReport runs on the UI thread here, so its DisplayPlanAdded can update
            // views directly.
            FamilActivity.PreparePlanReport();
        }
    }

    /**
     * Clears Logic.ReportIllustration and runs FamilyMixCalculator on PremiumData for the active
     * member; the caller ignores the null it returns. Does nothing when PremiumData is empty.
     */
    private String CalculatePreviewData() {
        if (!PremiumData.isEmpty()) {
            Logic.ReportIllustration = new ArrayList<>();
            // Parses App.FamilyProposerAge as an int, so an active member must have been chosen in
            // PreparePlanFor first.
            IdeaMixModel FrontModel = new IdeaMixModel(App.FamilyProposerName, Integer.parseInt(App.FamilyProposerAge));
            FamilyCalculator = new FamilyMixCalculator(FamilyProtector.this, Logic.DatabasePath, PremiumData, FrontModel);
            FamilyCalculator.calculateSpecificPlan();
        }
        return null;
    }


    /**
     * Records the shown cover page in Position.
     */
    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public void onPageSelected(int i) {
            Position = i;
        }
    }
}
