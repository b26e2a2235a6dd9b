/*
 * Shows a year-by-year illustration of one or more insurance plans passed in through the launching
 * Intent, both as an on-screen table and as an A4 PDF built with iText. onCreate reads the
 * IdeaMixModel from the "bun" bundle and the plan lists from the "bundle" bundle, fills the
 * screen, and sums the totals into static fields while the rows are added. It then opens
 * ThemeActivity; the result for request code 101 supplies the cover image, title and options and
 * starts WSTask, which runs generatePdf off the UI thread and opens the finished file in a viewer.
 * The PDF builders share many fields with the screen code (Plan_name, Plan_no, subject, the
 * totals, the PdfPTable fields), so the screen must be filled before any PDF is built, and
 * addHeading must run before the first page. The Email button shares a PDF that already has a
 * path, or else asks SaveAs for one (request code 1), which triggers a new generation.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import norvorix.BIMData;
import norvorix.IMC_Model;
import norvorix.IdeaMixModel;
import norvorix.PreviewModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fenbetec.IdeaMixConstants;
import fenbetec.MedicalReq;

import register.Info_Text;

import util.DBAdapter;
import util.TextFileReader;
import util.Utilities;
import util.XMLWriter;
import util.xirrCalc.Transaction;
import util.xirrCalc.Xirr;

public class IdeaMixActivity extends Activity{


    /**
     * Header and body copies of some column titles; for the spouse-and-child plan, addRow rewrites
     * the age, rcn and rca ones so both copies of the screen table agree.
     */
    private TextView rcn_tv_tbl, rca_tv_tbl,age_tv_tbl,loan_tv_tbl,surrender_tv_tbl;
    private TextView rcn_tv_head, rca_tv_head,age_tv_head,loan_tv, surrender_tv;
    private Button SavePdf, Email;

    private LinearLayout content;
    private TableLayout table1,table;
    private RelativeLayout complete_rl;
    private TableRow  summary_tr2,summary_tr3,table_row;
    /**
     * Tax rate read from index 17 of a plan's detail array in addFirstPage; addYieldOption passes
     * it to Utilities.getPremiumWithoutTax for the without-tax yield.
     */
    private double serviceTax =0;
    /**
     * totalPlan counts the plan numbers, and any value above 1 selects the combined multi-plan
     * layout. The icon indices point into getDrawablesIcon's list (0 to 8). The total_pp/total_ap
     * sums hold the what-if table's column totals and are reset in createWhatIfScenario.
     */
    private int totalPlan = 0,iconIndex_left=0,iconIndex_right=0,
            total_pp1=0, total_pp2=0, total_ap1=0, total_ap2=0;
    /**
     * After SetSuitableImage, Plan_no and Plan_name hold the last entries of the plan lists.
     * subject is the PDF title chosen by addHeading and is also used as the email subject.
     */
    private String secondIconImagePath = null,Plan_no=null, Plan_name=null, subject = null, details;
    /**
     * yieldOption starts at "Not Opted", which turns the yield row off. The min/max/modes strings
     * come from getPlanDefaultsInfo and stay null if no plan defaults were found.
     */
    private String yieldOption="Not Opted",minAge, maxAge,minTerm,maxTerm,minSum,maxSum,modes;
    /**
     * path and FileName locate the PDF as path/FileName.pdf; the Email button treats a path under
     * 5 characters or a name under 2 as "not saved yet". chargesDeduction starts at "No", which
     * selects the NAV/Encash columns for plans 849 and 852.
     */
    private String path = "", FileName = "",chargesDeduction="No";
    /**
     * agentInfo is the multi-line block printed in the middle of the first page's footer table.
     * presentationTitle replaces the computed subject when it has more than one character, and
     * agentCopy must equal "true" (ignoring case) to add the agent chapter.
     */
    private String agentName ="",agentMobile = "", agentInfo = "",presentationTitle = "",agentCopy="false";
    private Info_Text infotxt;
    /**
     * Agent fields by index: 0 name, 1 to 4 address lines, 5 mobile, 6 and 7 icon indices, 8 a
     * second image path.
     */
    private String[] infotextdata =null;
    private Bitmap selected_bitmap;
    private ProgressDialog myPd_ring;
    private File file;
    private Context mContext;

    /**
     * These totals are static, so they outlive a single activity instance; onCreate resets them
     * before addRow adds to them. age also serves as a running counter: the PDF row builders
     * increment it per row, so their callers reload it from the intent first.
     */
    private static int  age, totalPremium, totalNetPremium, totalTaxSaved;
    private static String name;
    /**
     * Year-to-row map taken from the model; every table (screen, PDF, what-if, yield) walks it in
     * its own iteration order.
     */
    private static Map<Integer, PreviewModel> linkedMap;
    private static long  maxRCN, maxRCA, totalMAR, totalNetAmnt, totalPurchasePrice;
    private IdeaMixModel ideaMixModel;
    /**
     * Mode premiums by index: 0 yearly, 1 half-yearly, 2 quarterly, 3 monthly, 4 ECS, 5 SSS.
     * Ordinary plans write each entry as "basic+GST=total"; the annuity table prints entries as
     * they are.
     */
    private String[] modeWisePremium = null;
    /**
     * Set from the theme result; when false, addContent leaves out both mode-wise premium tables.
     */
    private Boolean showModeWisePrem = true;
    private String dbPath;
    /**
     * Plan limits keyed by IdeaMixConstants codes, as returned by DBAdapter for one plan number.
     */
    private Map<Integer, String> planDefaults;
    /**
     * addContent creates these tables anew on every generation, so a second PDF does not carry
     * rows from the first. documentTable is replaced once more inside CreateDisclaimerDocTable.
     */
    private PdfPTable Table,agentTable,summaryTable,annuityTable,modePremTable, FeatureTable, modeWisePremiumTable,
            whatIfTable, whatIfTable845,rememberTable,documentTable;
    private List<String> columnNames;
    private MedicalReq medical_req;
    private String medicalRequired = null;

    /**
     * Fonts shared by every cell helper, from 22pt bold blue (the first-page "SAVING & SECURITY"
     * cell) down to 10pt for presentation table cells and the footer note.
     */
    private static final Font BigFont = new Font(Font.FontFamily.TIMES_ROMAN, 22,
            Font.BOLD, BaseColor.BLUE);
    private static final Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD, BaseColor.BLACK);
    private static final Font semiFont = new Font(Font.FontFamily.HELVETICA, 15,
            Font.NORMAL, BaseColor.BLACK);
    private static final Font FontSize = new Font(Font.FontFamily.TIMES_ROMAN, 13,
            Font.BOLD, BaseColor.BLACK);
    private static final Font subFont = new Font(Font.FontFamily.TIMES_ROMAN,
            11,Font.NORMAL, BaseColor.BLACK);
    private static final Font FontSizePres = new Font(Font.FontFamily.TIMES_ROMAN, 10,
            Font.NORMAL, BaseColor.BLACK);


    /**
     * Fills the PDF's title, subject and creator fields; generatePdf calls it right after opening
     * the document.
     */
    private static void addMetaData(Document document) {
        document.addTitle("Bliss Tab Plus");
        document.addSubject("Android");
        document.addCreator("Example Software");
    }


    /**
     * Appends `number` paragraphs that each hold one space, giving vertical gaps; zero or a
     * negative count adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }


    /**
     * Order in onCreate: read agent info, read the model, bind the views, fill the screen, write
     * the XML, then open the theme picker, whose result builds the PDF.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation);
        mContext = this;

        // Network calls on the main thread show a dialog under this policy instead of running
        // silently.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDialog()
                .build();
        StrictMode.setThreadPolicy(policy);
        // A plain VM policy, so file:// URIs can be shared.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Only a request to the VM to collect garbage; it has no effect on the logic.
        System.gc();


        String packageName = getPackageName();
        // Folder of the app's databases, handed to DBAdapter by getPlanDefaultsInfo and
        // getPlanDetails.
        dbPath = "/data/data/" + packageName + "/databases/";
        columnNames = new ArrayList<String>();

        columnNames.add(0,"Year");
        columnNames.add(1,"AGE");
        columnNames.add(2,"Risc Cover Normal");
        columnNames.add(3,"Risc Cover Accidential");
        columnNames.add(4,"Premium");
        columnNames.add(5,"Tax Saved");
        columnNames.add(6,"Net Premium");
        columnNames.add(7,"Amount Received");
        columnNames.add(8,"Premium From Own Source");
        columnNames.add(9,"Net Amount Received");
        columnNames.add(10,"Loan Value");
        columnNames.add(11,"Encashment Value");


        infotxt =new Info_Text();
        // Can return null; agentName, agentMobile and agentInfo then stay empty and both icon
        // indices stay 0 (the "none" drawable).
        infotextdata = infotxt.getAgentInfoFromText();

        // The static totals keep the values of any earlier presentation; without this reset,
        // addRow would add the new plan's figures on top of the old ones.
        maxRCN = maxRCA = totalPremium = totalNetPremium = totalTaxSaved = 0;
        totalMAR = totalNetAmnt = totalPurchasePrice = 0;

        if(infotextdata!=null){

            // One try covers every read, so any failure stops the rest: with only six entries,
            // agentInfo is filled, then reading index 6 throws and both icon indices stay 0.
            // Non-numeric icon indices fail the same way.
            try{
                agentName  = infotextdata [0];
                agentMobile = infotextdata [5];
                agentInfo = "Prepared By:"+"\n"+
                        infotextdata [0] +"\n"+
                        infotextdata [1] +"\n"+
                        infotextdata [2] +"\n"+
                        infotextdata [3] +"\n"+
                        "Mobile: "+infotextdata [5] +"\n"+
                        infotextdata [4];

                iconIndex_left = Integer.parseInt(infotextdata[6]);
                iconIndex_right = Integer.parseInt(infotextdata[7]);
                secondIconImagePath = infotextdata[8];
            }catch (Exception e) {
                e.getMessage();
            }
        }

        // Receive Bundle from UI, Init Views and instantiate the Objects.
        Bundle bundle = getIntent().getBundleExtra("bun");
        // The "bun" bundle and its "model" entry are required; there is no null check, and
        // onCreate fails without them.
        ideaMixModel =(IdeaMixModel) bundle.getSerializable("model");

        // Receive the Map Object of PreviewModel.
        linkedMap = ideaMixModel.getLinkedMap();
        // Get Age and name Of the end user.
        age = ideaMixModel.getAge();
        name = ideaMixModel.getName();

        // Initialize all Views.
        table = (TableLayout) findViewById(R.id.table);
        content =(LinearLayout) findViewById(R.id.plan_Layout);
        table1 =(TableLayout) findViewById(R.id.table1);

        complete_rl =(RelativeLayout) findViewById(R.id.complete_rl);
        // Button Save To PDF and Send Email.
        SavePdf=(Button) findViewById(R.id.btn_SavePdf);
        Email=(Button) findViewById(R.id.btn_SendMail);
        // TextView of Loan and Surrender Value, Column Name.
        loan_tv=(TextView) findViewById(R.id.loan_tv_head);
        surrender_tv=(TextView) findViewById(R.id.surrender_tv_head);

        loan_tv_tbl=(TextView)findViewById(R.id.loan_tv_tbl);
        surrender_tv_tbl=(TextView)findViewById(R.id.surr_tv_tbl);

        age_tv_head=(TextView)findViewById(R.id.age_tv_head);
        rcn_tv_head=(TextView)findViewById(R.id.rcn_tv_head);
        rca_tv_head=(TextView)findViewById(R.id.rca_tv_head);

        age_tv_tbl=(TextView)findViewById(R.id.age_tv_tbl);
        rcn_tv_tbl=(TextView)findViewById(R.id.rcn_tv_tbl);
        rca_tv_tbl=(TextView)findViewById(R.id.rca_tv_tbl);

        summary_tr2 = (TableRow)findViewById(R.id.summary_tr2);
        summary_tr3 = (TableRow)findViewById(R.id.summary_tr3);
        table_row = (TableRow)findViewById(R.id.table_row);

        // Set scrollbar for tables.
        table.setHorizontalScrollBarEnabled(true);
        table.setPadding(5, 0, 5, 15);
        table1.setHorizontalScrollBarEnabled(true);
        table1.setPadding(5, 5, 5, 0);


        // Order matters. SetSuitableImage sets Plan_name, which addRow reads. displayPreview fills
        // the totals that dispSummary and XMLWriter print.
        medical_req = new MedicalReq();
        showPersonInfo();
        SetSuitableImage();
        displayPreview();
        dispSummary();
        setModeWisePremium();
        setMedicalReq();


        // Receives the totals only after displayPreview has added them up.
        XMLWriter xmlWriter  = new XMLWriter(linkedMap, name, String.valueOf(age), maxRCA,
                maxRCN, totalPremium, totalTaxSaved, totalNetPremium, totalMAR);
        xmlWriter.writeXML();


        // The theme picker opens as soon as the screen is built; its result (request code 101)
        // starts the first PDF generation.
        callForImageSelection();

        /*
         * 'Save PDF' opens the theme selection again, which then generates the PDF.
         */
        SavePdf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Saving goes back through the theme picker, so each save may pick a new
                    // image, title and options before the PDF is rebuilt.
                    callForImageSelection();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });


		/*
		 * Sends the generated PDF by email, or asks for a file name first
		 * when no PDF has been saved yet.
		 * */

        Email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a theme result, path is the storage root and FileName is name_age, so both
                // checks normally pass and the existing PDF is sent.
                if (path.length() >= 5 && FileName.length() >= 2) {

                    SendEmail();
                } else {
                    try {

                        // SaveAs returns a folder and file name under request code 1, and
                        // onActivityResult then builds the PDF there.
                        Intent i = new Intent(IdeaMixActivity.this, SaveAs.class);
                        Bundle bd = new Bundle();
                        bd.putString("type", "Save");
                        i.putExtras(bd);
                        startActivityForResult(i, 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });


		/*
		 * for touch event.
		 * whenever click on button color of text changes to RED.
		 * */
        SavePdf.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                // Only changes the text color while the button is pressed; returning false lets
                // the click listener still receive the click.
                if (me.getAction() == MotionEvent.ACTION_DOWN)
                    SavePdf.setTextColor(Color.RED);
                else if (me.getAction() == MotionEvent.ACTION_UP)
                    SavePdf.setTextColor(Color.BLACK);
                // false leaves the event unconsumed, so onClick still fires.
                return false;
            }
        });

			/*
			 * for touch event.
			 * whenever click on button color of text changes to RED.
			 * */
        Email.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent me) {
                if (me.getAction() == MotionEvent.ACTION_DOWN)
                    Email.setTextColor(Color.RED);
                else if (me.getAction() == MotionEvent.ACTION_UP)
                    Email.setTextColor(Color.BLACK);
                // Same as the save button: the event is not consumed, so the email click still
                // happens.
                return false;
            }
        });
    } //  End Of onCreate.


    /**
     * The result comes back to onActivityResult under request code 101.
     */
    private void callForImageSelection() {

        Intent themeIntent = new Intent(IdeaMixActivity.this, ThemeActivity.class);
        startActivityForResult(themeIntent,101);
    }

    /**
     * Reads the "modePrem" list, keeps it in the modeWisePremium field for the PDF, and shows it
     * on screen. A missing bundle or list ends in the outer catch, leaving the field null, so
     * addContent skips createMWPTable.
     */
    private void setModeWisePremium() {
        try {
            Bundle modeBundle = getIntent().getBundleExtra("bundle");
            ArrayList<String> modeWisePremium = modeBundle.getStringArrayList("modePrem");
            int len = modeWisePremium.size();
            if (len > 0) {
                this.modeWisePremium = new String[len];
                TextView yly_txtV, hly_txtV, qrly_txtV, mly_txtV, sss_txt;
                // The list is copied into the field array; the PDF tables read this copy later.
                this.modeWisePremium = modeWisePremium.toArray(this.modeWisePremium);
                ((TableLayout)findViewById(R.id.mode_pre_table)).setVisibility(View.VISIBLE);

                yly_txtV = (TextView)findViewById(R.id.yly_txtV);
                hly_txtV = (TextView)findViewById(R.id.hly_txtV);
                qrly_txtV = (TextView)findViewById(R.id.qrly_txtV);
                mly_txtV = (TextView)findViewById(R.id.mly_txtV);
                sss_txt = (TextView)findViewById(R.id.sss_txtV);
                try {
                    // The monthly view (mly_txtV) shows index 4 (ECS) and index 3 is not shown on
                    // screen. With fewer than six entries, the views filled before the missing
                    // index keep their text and the rest stay empty.
                    yly_txtV.setText(this.modeWisePremium[0]);
                    hly_txtV.setText(this.modeWisePremium[1]);
                    qrly_txtV.setText(this.modeWisePremium[2]);
                    mly_txtV.setText(this.modeWisePremium[4]);
                    sss_txt.setText(this.modeWisePremium[5]);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Chooses the screen background from the plan lists in the "bundle" extra. Both lists must be
     * present and non-empty: the loop keeps only the last entry, and an empty list leaves
     * Plan_name null for the equalsIgnoreCase call below.
     */
    private void SetSuitableImage() {
        Bundle modeBundle = getIntent().getBundleExtra("bundle");
        ArrayList<String> planlist = modeBundle.getStringArrayList("planlist");
        ArrayList<String> planNolist = modeBundle.getStringArrayList("planNolist");
        String[] plan_List_arr, plan_no_List_arr;

        totalPlan = planNolist.size();

        plan_List_arr = new String[totalPlan];
        plan_no_List_arr = new String[totalPlan];


        plan_List_arr = planlist.toArray(plan_List_arr);
        plan_no_List_arr = planNolist.toArray(plan_no_List_arr);
        // Each pass overwrites the previous one, so with several plans only the last plan's name
        // and number are kept for the background, the heading and the table layout.
        for (int iv = 0; iv < totalPlan; iv++) {
            Plan_no = plan_no_List_arr[iv];
            Plan_name = plan_List_arr[iv];
        }

        // Multi-plan presentations match by name, some with an exact comparison that includes a
        // leading space; single plans match by name and then by substrings of the plan number, and
        // the first match wins. For example, Plan_no "915" fails "189" and "814"/"914", then
        // matches "915" and gets b815.
        if (totalPlan > 1) {

            if(Plan_name.equalsIgnoreCase(" Retire Rich - I")){
                content.setBackgroundResource(R.drawable.retire1);
            } else if(Plan_name.equalsIgnoreCase(" Retire Rich - II")){
                content.setBackgroundResource(R.drawable.retire2);
            } else if(Plan_name.equalsIgnoreCase(" New Bima Shree")){
                content.setBackgroundResource(R.drawable.bp_bimashree);
            } else if(Plan_name.equalsIgnoreCase(" Crorpati Forever")){
                content.setBackgroundResource(R.drawable.bp_cf);
            }else if(Plan_name.contains("New Jeevan Shiksha")){
                content.setBackgroundResource(R.drawable.bp_jeevan_shiksha);
            }else if(Plan_name.contains(" Happy Family")){
                content.setBackgroundResource(R.drawable.blisstabplus);
                // For the spouse-and-child plan, the second and third summary rows are hidden on
                // screen.
                summary_tr2.setVisibility(View.GONE);
                summary_tr3.setVisibility(View.GONE);
            }else
                content.setBackgroundResource(R.drawable.blisstabplus);
        } else {
            if(Plan_name.contains("Golden Money Back")){
                content.setBackgroundResource(R.drawable.bc_golden_money_back);
            }else if(Plan_no.contains("189"))
                content.setBackgroundResource(R.drawable.b189);
            else if(Plan_no.contains("814")||Plan_no.contains("914"))
                content.setBackgroundResource(R.drawable.b814);
            else if(Plan_no.contains("815")||Plan_no.contains("915"))
                content.setBackgroundResource(R.drawable.b815);
            else if(Plan_no.contains("816")||Plan_no.contains("916"))
                content.setBackgroundResource(R.drawable.b816);
            else if(Plan_no.contains("817")||Plan_no.contains("917"))
                content.setBackgroundResource(R.drawable.b817);
            else if(Plan_no.contains("818"))
                content.setBackgroundResource(R.drawable.b818);
            else if(Plan_no.contains("820")||Plan_no.contains("920"))
                content.setBackgroundResource(R.drawable.b820);
            else if(Plan_no.contains("821")||Plan_no.contains("921"))
                content.setBackgroundResource(R.drawable.b821);
            else if(Plan_no.contains("822"))
                content.setBackgroundResource(R.drawable.b822);
            else if(Plan_no.contains("823"))
                content.setBackgroundResource(R.drawable.b823);
            else if(Plan_no.contains("826"))
                content.setBackgroundResource(R.drawable.b826);
            else if(Plan_no.contains("830"))
                content.setBackgroundResource(R.drawable.b830);
            else if(Plan_no.contains("827"))
                content.setBackgroundResource(R.drawable.b827);
            else if(Plan_no.contains("831"))
                content.setBackgroundResource(R.drawable.b831);
            else if(Plan_no.contains("832")||Plan_no.contains("932"))
                content.setBackgroundResource(R.drawable.b832);
            else if(Plan_no.contains("833")||Plan_no.contains("933"))
                content.setBackgroundResource(R.drawable.b833);
            else if(Plan_no.contains("834")||Plan_no.contains("934"))
                content.setBackgroundResource(R.drawable.b834);
            else if(Plan_no.contains("835")||Plan_no.contains("935"))
                content.setBackgroundResource(R.drawable.b835);
            else if(Plan_no.contains("836")||Plan_no.contains("936"))
                content.setBackgroundResource(R.drawable.b836);
            else if(Plan_no.contains("837"))
                content.setBackgroundResource(R.drawable.b837);
            else if(Plan_no.contains("838"))
                content.setBackgroundResource(R.drawable.b838);
            else if(Plan_no.contains("850")||Plan_no.contains("857")||
                    Plan_no.contains("858")||Plan_no.contains("862"))
                content.setBackgroundResource(R.drawable.b850);
            else
                content.setBackgroundResource(R.drawable.blisstabplus);
        }
    }


    /**
     * Handles two requests: 1 from SaveAs, which sets a chosen path and file name, and 101 from
     * ThemeActivity, which sets the image and options and writes to the default folder. Both start
     * WSTask. A cancelled picker returns null data, and the resulting exception is caught, so
     * nothing is generated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            try {
                // SaveAs returns a nested "bundle" with "filepath" and "filename"; these replace
                // the theme defaults before the new generation.
                Bundle bundle = data.getBundleExtra("bundle");
                path = bundle.getString("filepath");
                FileName = bundle.getString("filename");
                new WSTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == 101) { //theme activity request code
            try {
                // The theme sends the drawable id as a string. It is parsed and opened as a raw
                // resource so the bitmap can later be turned into PNG bytes for iText.
                int drawable_id = Integer.parseInt(data.getStringExtra("BMP_id"));
                presentationTitle = data.getStringExtra("title");
                agentCopy = data.getStringExtra("agntCpy");
                showModeWisePrem = data.getBooleanExtra("modeWisePrem", true);
                InputStream image_stream;
                image_stream = getResources().openRawResource(drawable_id);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution; this bitmap is reused for the
                // first-page cover image.
                options.inSampleSize = 1;

                try {
                    selected_bitmap  =
                            BitmapFactory.decodeStream(new BufferedInputStream(image_stream, 1024),
                                    null, options);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not decoding succeeded.
                    try { image_stream.close(); } catch (Exception e) { e.printStackTrace(); }
                }

                //SD  card
                File sdCard = null;
                // From API level 30, files go to the app-specific external folder (scoped
                // storage); below that, to the root of external storage.
                if (Build.VERSION.SDK_INT>=30   ) {
                    sdCard= AppContext.context.getExternalFilesDir(null);//using scoped storage and write files to app's external directory.
                }else{ sdCard = Environment.getExternalStorageDirectory();}
                File dest = new File(sdCard + File.separator + "Bliss Tab Plus");
                if (!dest.exists()) {
                    dest.mkdir();
                }
                // The PDF goes into the storage root itself; the sub-folder created just above
                // only has to exist.
                path =  sdCard.getPath();
                // The default file name is the customer name, an underscore and the age, so a name
                // "A" at age 35 gives A_35.pdf; regenerating for the same customer overwrites the
                // file.
                FileName = name+"_"+ideaMixModel.getAge();
                new WSTask().execute();
            } catch (Exception e) {
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of running the default back handling.
        finish();
    }

    /**
     * Shows the name and age stored in the static fields by onCreate.
     */
    private void showPersonInfo() {
        TextView name_txtv = (TextView)findViewById(R.id.name_txtv);
        TextView age_txtv = (TextView)findViewById(R.id.age_txtv);
        name_txtv.setText(name);
        age_txtv.setText(String.valueOf(age));
    }

    /**
     * Adds one on-screen row per map entry through addRow, which also adds up the totals. The
     * template row in the layout is hidden; setting it again on each pass makes no difference.
     */
    private void displayPreview() {
        for (Integer year : linkedMap.keySet()) {
            addRow(linkedMap.get(year), year);
            table_row.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the year table for the PDF: header, one row per year, then a total row, and adds it
     * to the chapter. age is reloaded from the intent because addPresentationRows increments it
     * per row, and the what-if table or an earlier generation may have moved it.
     */
    private void displayPreviewPdf(Chapter chapterPreview) {
        CreatePresentationTableHead();
        Iterator<Integer> years = linkedMap.keySet().iterator();
        age = ((IdeaMixModel) getIntent().getBundleExtra("bun").getSerializable("model")).getAge();
        while (years.hasNext()) {
            int year = years.next();
            addPresentationRows(linkedMap.get(year), year);
        }
        addPresentationRowsTotal();
        chapterPreview.add(Table);
    }

    /**
     * Fills the what-if table. The first map entry is scenario 1, the second scenario 2, and so
     * on, and addWhatIfRows chooses each year's payouts from that count. The column totals are
     * reset so repeated generations do not add up, and the footer is added after the table with
     * those totals.
     */
    private void createWhatIfScenario(Chapter chapterWhatIf) {
        CreateWhatIfTableHeader(chapterWhatIf);
        Iterator<Integer> years = linkedMap.keySet().iterator();
        age = ((IdeaMixModel) getIntent().getBundleExtra("bun").getSerializable("model")).getAge();
        total_pp1 = 0; total_pp2 = 0; total_ap1 = 0; total_ap2 = 0;
        int scenario = 1;
        while (years.hasNext()) {
            int year = years.next();
            addWhatIfRows(linkedMap.get(year), year, scenario);
            scenario++;
        }
        chapterWhatIf.add(whatIfTable);
        CreateWhatIfTableFooter(chapterWhatIf);
    }

    /**
     * Builds one row per scenario from the "whatIfScenario" extra, a list of models for different
     * payment terms. Row labels start at 3 and go up by one per scenario, so the first scenario is
     * "3" and the second "4".
     */
    @SuppressWarnings("unchecked")
    private void createWhatIfScenario845(Chapter chapterWhatIf) {
        try {
            CreateWhatIfTableHeader845(chapterWhatIf);
            ArrayList<IdeaMixModel> scenarios =
                    (ArrayList<IdeaMixModel>) getIntent().getSerializableExtra("whatIfScenario");
            // Scenarios start with paying up to year 3.
            int payUptoYear = 3;
            for (IdeaMixModel scenario : scenarios) {
                Iterator<Integer> years = scenario.getLinkedMap().keySet().iterator();
                PreviewModel pm = null;
                // For each scenario: totalReceived is the sum of all years, firstReceived is the
                // first non-zero amount, and pm ends on the last entry. With amounts 0, 0, 5000,
                // 5000, 100000 the row gets 110000, 5000 and 100000.
                long totalReceived = 0;
                long firstReceived = 0;
                while (years.hasNext()) {
                    pm = scenario.getLinkedMap().get(years.next());
                    totalReceived += pm.getAmountRecieved();
                    if (firstReceived == 0) {
                        firstReceived = pm.getAmountRecieved();
                    }
                }
                // Passed as (max_risk, max_surv, max_cash), so addWhatIfRows845 prints the first
                // non-zero amount under "Survival Benefit Applicable", the last year's amount
                // under "Max Risk Cover" and the total under "Max Cash Value". A scenario with an
                // empty map leaves pm null; the outer catch then ends the method and the table is
                // not added.
                addWhatIfRows845(payUptoYear, totalReceived, pm.getAmountRecieved(), firstReceived);
                payUptoYear++;
            }
            chapterWhatIf.add(whatIfTable845);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one twelve-cell row to the on-screen table and folds the year into the static totals.
     * The row background is black and each cell has 1px margins, so the black shows through as
     * grid lines.
     */
    private void addRow(PreviewModel p, int year) {
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        cellParams.setMargins(1, 1, 1, 1);
        TableRow row = new TableRow(this);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT));

        TextView[] cells = new TextView[12];
        for (int c = 0; c < cells.length; c++) {
            cells[c] = new TextView(this);
            cells[c].setTextSize(18);
            cells[c].setGravity(Gravity.CENTER);
            // Alternate row backgrounds.
            if (year % 2 == 0) {
                cells[c].setBackgroundResource(R.drawable.gradient);
            } else {
                cells[c].setBackgroundColor(Color.WHITE);
            }
        }

        int risk_cover_norm = p.getRiskCoverNormal();
        int risk_cover_acc = p.getRiskCoverAccidential();
        int premium = p.getPremium();
        int taxSaved = p.getTaxSaved();
        int netPremium = p.getNetPremium();
        int amountRecieved = p.getAmountRecieved();
        int premiumOwn = p.getPremiumOwn();
        int netAmountRecieved = p.getNetAmountRecieved();
        int purchasePrice = p.getPuchasePrice();

        cells[0].setText(String.valueOf(year));
        int rowHeight;
        // For the spouse-and-child plan, the three cover columns hold proposer, spouse and both
        // children. Child 1 is the accidental cover minus cover 2: with 300000 and 100000 this
        // shows "200000,\n100000". The row is two lines tall, and the header views are relabelled
        // on every row, which gives the same result each time.
        if (Plan_name.equalsIgnoreCase(" Happy Family")) {
            // Proposer, spouse and both children covers take the age and risk cover columns.
            int child1Cover = p.getRiskCoverAccidential() - p.getRiskCoverAccidential2();
            int child2Cover = p.getRiskCoverAccidential2();
            cells[1].setText(String.valueOf(p.getAge()));
            cells[2].setText(String.valueOf(p.getRiskCoverNormal()));
            cells[3].setText(child1Cover + ",\n" + child2Cover);
            rowHeight = cells[0].getLineHeight() * 2 + 5;
            age_tv_head.setText("Proposer Risk Cover");
            age_tv_tbl.setText("Proposer Risk Cover");
            rcn_tv_head.setText("Spouse Risk Cover");
            rcn_tv_tbl.setText("Spouse Risk Cover");
            rca_tv_head.setText("Child-1 Risk Cover,\nChild-2 Risk Cover");
            rca_tv_tbl.setText("Child-1 Risk Cover,\nChild-2 Risk Cover");
        } else {
            cells[1].setText(String.valueOf(p.getAge()));
            cells[2].setText(String.valueOf(risk_cover_norm));
            cells[3].setText(String.valueOf(risk_cover_acc));
            rowHeight = cells[0].getLineHeight() + 5;
        }
        cells[4].setText(String.valueOf(premium));
        cells[5].setText(String.valueOf(taxSaved));
        cells[6].setText(String.valueOf(netPremium));
        cells[7].setText(String.valueOf(amountRecieved));
        cells[8].setText(String.valueOf(premiumOwn));
        cells[9].setText(String.valueOf(netAmountRecieved));
        cells[10].setText(String.valueOf(p.getLoanValue()));
        cells[11].setText(String.valueOf(p.getSurrenderValue()));
        // Every cell gets the same height so the row stays level; the spouse-and-child plan uses
        // two line heights plus 5.
        for (TextView cell : cells) {
            cell.setHeight(rowHeight);
        }

        // TO AGGREGATE THE TOTAL VALUES
        maxRCN = maxRCN < risk_cover_norm ? risk_cover_norm : maxRCN;
        maxRCA = maxRCA < risk_cover_acc ? risk_cover_acc : maxRCA;
        totalPremium += premium;
        totalNetPremium += netPremium;
        totalTaxSaved += taxSaved;
        totalMAR += amountRecieved;
        totalNetAmnt += netAmountRecieved;
        totalPurchasePrice += purchasePrice;

        for (TextView cell : cells) {
            row.addView(cell, cellParams);
        }
        row.setBackgroundColor(Color.BLACK);
        table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the totals added up by addRow, so it must run after displayPreview.
     */
    private void dispSummary() {
        TextView mrca_txtV = (TextView)findViewById(R.id.mrca_txtV);
        TextView mrcn_txtV = (TextView)findViewById(R.id.mrcn_txtV);
        TextView tpp_txtV = (TextView)findViewById(R.id.tpp_txtV);
        TextView tts_txtV = (TextView)findViewById(R.id.tts_txtV);
        TextView npp_txtV = (TextView)findViewById(R.id.npp_txtV);
        TextView sb_txtV = (TextView)findViewById(R.id.sb_txtV);
        TextView netAmnt_txtV = (TextView)findViewById(R.id.netAmnt_txtV);
        mrca_txtV.setText(String.valueOf(maxRCA));
        mrcn_txtV.setText(String.valueOf(maxRCN));
        tpp_txtV.setText(String.valueOf(totalPremium));
        tts_txtV.setText(String.valueOf(totalTaxSaved));
        npp_txtV.setText(String.valueOf(totalNetPremium));
        sb_txtV.setText(String.valueOf(totalMAR));
        netAmnt_txtV.setText(String.valueOf(totalNetAmnt));
    }

    /* ----------------------------------------------------------------------------------
     * --------------[Start of PDF Generation Method]---------------
     * -----------------------------------------------------------------------------------
     */
    class TableHeader extends PdfPageEventHelper {

        /**
         * The header text comes from setHeader; total is a 30x16 template drawn into the header's
         * second cell.
         */
        String header;
        PdfTemplate total;

        public void setHeader(String header){
            this.header = header;
        }

        /**
         * Initialize one of the headers.
         * for creating Template of 30px Width and 16 px height.

         * @see com.itextpdf.text.pdf.PdfPageEventHelper#onOpenDocument(
         com.itextpdf.text.pdf.PdfWriter, com.itextpdf.text.Document)
         */
        @Override
        public void onOpenDocument(PdfWriter writer, Document document) {

            // Created once when the document opens; the same template object is placed on every
            // page.
            total = writer.getDirectContent().createTemplate(30, 16);
        }

        /**
         * Adds a header to every page

         * @see com.itextpdf.text.pdf.PdfPageEventHelper#onEndPage(com.itextpdf.text.pdf.PdfWriter,
         * com.itextpdf.text.Document)
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // Runs at the end of every page: it turns the presentation_bg drawable into PNG bytes,
            // scales it to the full A4 size at (0,0) and draws it on the under-content layer, so
            // the page text prints on top. A failure skips only the background.
            try {
                //Create Background on pdf.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.presentation_bg);
                Bitmap bitmap = bitmapDrawable.getBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image background = Image.getInstance(stream.toByteArray());
                background.scaleAbsolute(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                background.setAbsolutePosition(0, 0);
                writer.getDirectContentUnder().addImage(background);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The three relative widths 26:26:2 split a fixed 527pt; writeSelectedRows places the
            // table at x=34, y=817, near the top of the 842pt-high A4 page.
            PdfPTable table = new PdfPTable(3);

            // The "art" box set in generatePdf is (36,54)-(559,788), so the footer is centred at
            // x=(36+559)/2=297.5 and y=54-30=24.
            Rectangle rect = writer.getBoxSize("art");
            try {
                table.setWidths(new int[]{26, 26, 2});
                table.setTotalWidth(527);

                table.setLockedWidth(true);
                table.getDefaultCell().setFixedHeight(20);
                table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table.addCell(header);
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell = new PdfPCell(Image.getInstance(total));
                cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell);
                table.writeSelectedRows(0, -1, 34, 817, writer.getDirectContent());
            } catch(DocumentException de) {
                throw new ExceptionConverter(de);
            }

            // it will place footer on every page except the first

            if (document.getPageNumber() != 1) {

                // The note from R.string.note_tc prints at the foot of every page after the first.
                ColumnText.showTextAligned(writer.getDirectContent(),
                        Element.ALIGN_CENTER, new Phrase(getResources().getString(R.string.note_tc),FontSizePres),
                        (rect.getLeft() + rect.getRight()) / 2, rect.getBottom() - 30, 0);}

        }
    }

    /**
     * Writes path/FileName.pdf, creating the folders first. The order matters: addHeading sets
     * subject before the first page uses it, and addFirstPage sets yieldOption, serviceTax,
     * chargesDeduction and medicalRequired before addContent reads them. Exceptions stop here
     * without being rethrown.
     */
    public void generatePdf(String path, String FileName) {
        Document document = new Document(PageSize.A4);
        try {
            System.gc();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, FileName + ".pdf");

            PdfWriter writer = PdfWriter.getInstance(document,
                    new FileOutputStream(file));
            TableHeader event = new TableHeader();

            // The page event reads this "art" box to place the footer, so it is set before the
            // event fires.
            writer.setBoxSize("art", new Rectangle(36, 54, 559, 788));
            writer.setPageEvent(event);
            document.open();
            document.setMargins(20,20,50,50);
            document.setMarginMirroringTopBottom(true);
            addMetaData(document);
            addHeading();

            // More than one plan gets the combined summary first page; a single plan gets the page
            // with plan limits and input data.
            if(totalPlan>1){

                addIdeaMixPage(document);
            }else{

                addFirstPage(document);
            }

            addContent(document);
            // The finally block closes the document only if it is still open, which happens when
            // an exception stopped the code before this call.
            document.close();


        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }



    /* ----------------------------------------------------------------------------------
     * --------------[Start of Email Method]---------------
     * -----------------------------------------------------------------------------------
     */
    public void SendEmail() {

        // Shares path/FileName.pdf with no preset recipient and subject as the email subject.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT,
                "Respected Sir/Madam, \n Please Find The Attachment File.");

        File pdfFile = new File(path + "/" + FileName + ".pdf");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));

        i.setType("text/plain");
        // This call replaces the type set just above, so the intent goes out as message/rfc822.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, "Choose an Email client :"));
    }



    /**
     * First page for several plans: the title cell, the theme image, customer details, an input,
     * rider and premium summary added up across all plans, an advantages text and the agent
     * footer. "plansDetails" must hold at least one plan, since DOC, age and the term read below
     * come from the last array in the loop.
     */
    private void addIdeaMixPage(Document document) throws DocumentException {
        final Anchor a = new Anchor("", catFont);
        Paragraph paragraph = new Paragraph(a);
        addEmptyLine(paragraph, 1);

        /*-----------[top image or title]---------*/
        Paragraph blankParagraph = new Paragraph();
        // The same light-blue fill is used for every header cell in the PDF.
        BaseColor colorWhite = WebColors.getRGBColor("#FFFFFF");
        BaseColor colorTresuryCd = WebColors.getRGBColor("#afdfe6");


        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(PageSize.A4.getWidth());
        table.setWidthPercentage(100f);
        table.setSpacingBefore(10f);

        PdfPCell cell = new PdfPCell(new Phrase(subject, catFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(45);
        table.addCell(cell);

        blankParagraph.add(table);
        paragraph.add(blankParagraph);

        // top Image
        Paragraph logoPara = new Paragraph();
        Image image = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Uses the bitmap decoded from the theme result; if that failed, the exception is
            // printed and the page is built without a cover image.
            selected_bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());


            image.setSpacingBefore(10f);
            image.setAlignment(Element.ALIGN_MIDDLE);

            image.setBorder(15);

            // Scaled to the page width minus 70pt while keeping its own height as the upper limit.
            image.scaleToFit(PageSize.A4.getWidth() - 70, image.getHeight());
            image.setBorderWidth(1f);
            logoPara.add(image);
            paragraph.add(logoPara);

        }  catch (Exception e) {
            e.printStackTrace();
        }

        /*---------------[Person Details]---------------------*/

        Paragraph personDetails = new Paragraph();


        PdfPTable table2 = new PdfPTable(2);
        table2.setTotalWidth(PageSize.A4.getWidth());
        table2.setWidthPercentage(100f);
        table2.setSpacingBefore(10f);

        @SuppressWarnings("unchecked")
        ArrayList<String[]> plans2 = (ArrayList<String[]>) getIntent().getSerializableExtra("plansDetails");
        String[] str2 =null;
        String doc = null;
        int sumAss=0, firstYear=0, subsYear=0, accSa=0, tcSa =0;
        // Detail array indices: 1 DOC, 2 age, 4 term/PPT, 6 sum assured, 9 first-year premium, 10
        // accident SA, 11 term-rider SA, 12 later-year premium, 16 yield option. Sums are added
        // across plans, e.g. sum assured 100000 plus 200000 shows as 300000.
        for(int i=0; i < plans2.size(); i++){
            str2 = plans2.get(i);
            doc = str2[1];
            age = Integer.parseInt(str2[2]);
            sumAss += Integer.parseInt(str2[6]);
            firstYear += Integer.parseInt(str2[9]);
            subsYear += Integer.parseInt(str2[12]);
            accSa += Integer.parseInt(str2[10]);
            tcSa += Integer.parseInt(str2[11]);
            // A later plan marked "Not Opted" cannot clear a yield option chosen by an earlier
            // one, because only other values are stored.
            if(str2.length>16) {
                if (str2[16] != null && !str2[16].equalsIgnoreCase("Not Opted"))
                    setYieldOption(str2[16]);
            }
        }
        // The medical requirement comes from the summed rider sums and the last plan's age, passed
        // as both of the two age arguments.
        setMedicalRequired(medical_req.MedicalRequirements(String.valueOf(accSa)
                ,String.valueOf(tcSa),String.valueOf(age), String.valueOf(age)));

        cell = new PdfPCell(new Phrase("Exclusively Prepared For: "+name, FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(colorWhite);
        cell.setBorderWidthRight(0f);
        cell.setFixedHeight(30);
        cell.setPadding(5);
        table2.addCell(cell);


        // DOC and age come from the last plan in the loop.
        cell = new PdfPCell(new Phrase("DOC: "+doc+" | Age: "+str2[2], FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBorderWidthLeft(0f);
        cell.setPadding(5);
        cell.setBackgroundColor(colorWhite);
        table2.addCell(cell);

        personDetails.add(table2);
        paragraph.add(personDetails);

        /*------------------[Plan Details Table]---------------------*/

        getPlanDefaultsInfo("PLANS", str2);

        // Three equal columns: input data, a large title cell, and premium and rider figures.
        Paragraph PlanDetails = new Paragraph();


        PdfPTable table3 = new PdfPTable(3);
        table3.setTotalWidth(PageSize.A4.getWidth());
        table3.setSpacingBefore(10f);
        table3.setWidthPercentage(100f);

        //Column - 1
        PdfPCell outerCellL = new PdfPCell();
        PdfPTable planCriTable = new PdfPTable(1);
        planCriTable.setTotalWidth(20);
        planCriTable.setWidthPercentage(100f);

        cell = new PdfPCell(new Phrase("Input Data",FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(20);
        planCriTable.addCell(cell);

        PdfPCell cellL = new PdfPCell();

        PdfPTable planCriTableNested = new PdfPTable(1);
        planCriTableNested.setWidthPercentage(100f);

        cell = getCellWithNoBorder("Age : "+str2[2], Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Term/PPT : "+str2[4], Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("SA : "+sumAss, Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Mode : Yearly", Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cellL.addElement(planCriTableNested);

        planCriTable.addCell(cellL);
        outerCellL.addElement(planCriTable);
        table3.addCell(outerCellL);

        //Column - 2
        PdfPCell table31 = new PdfPCell();
        PdfPTable table38 = new PdfPTable(1);
        table38.setTotalWidth(PageSize.A4.getWidth());
        table38.setWidthPercentage(100f);

        cell = new PdfPCell(new Phrase("SAVING \n& \nSECURITY",BigFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(0);
        cell.setFixedHeight(100);
        table38.addCell(cell);
        table31.addElement(table38);

        table3.addCell(table31);

        //Column - 3
        PdfPCell outerCellR = new PdfPCell();

        PdfPTable planRateTable = new PdfPTable(1);
        planRateTable.setWidthPercentage(100f);
        cell = new PdfPCell(new Phrase("Premium & Rider Details",FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(20);
        planRateTable.addCell(cell);

        PdfPCell cellR = new PdfPCell();

        PdfPTable planRateTableNested = new PdfPTable(1);
        planRateTableNested.setWidthPercentage(100f);


        cell = getCellWithNoBorder("First Yr Premium"+"  : "+firstYear ,Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);

        cell = getCellWithNoBorder("Sub. Yr Premium"+"  : "+subsYear, Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);

        cell = getCellWithNoBorder("Acc. Sum Assured"+"  : "+accSa, Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);

        cell = getCellWithNoBorder("TR Sum Assured"+"  : "+tcSa, Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);

        cellR.addElement(planRateTableNested);

        planRateTable.addCell(cellR);

        outerCellR.addElement(planRateTable);
        table3.addCell(outerCellR);


        PlanDetails.add(table3);
        paragraph.add(PlanDetails);

        /*----------[ADVANTAGES]------------------*/
        Paragraph pointToRemember = new Paragraph();


        PdfPTable table32 = new PdfPTable(1);
        table32.setTotalWidth(PageSize.A4.getWidth());
        table32.setWidthPercentage(100f);
        table32.setSpacingBefore(10f);

        cell = new PdfPCell(new Phrase("ADVANTAGES",FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(25);
        cell.setBorderWidthBottom(0);
        table32.addCell(cell);


        // Chooses the advantages text by substrings of subject; any other title uses ideamix.txt.
        if(subject.contains("Golden Money Back")){
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "advantage_golden_money_back.txt")));
        }else if(subject.contains("New Bima Shree")){
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "advantage_new_beema_shree.txt")));
        }else if(subject.contains("New Jeevan Shiksha")){
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "advantage_jeevan_shiksha.txt")));
        }else{
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "ideamix.txt")));
        }

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(colorWhite);
        cell.setPaddingLeft(7);
        cell.setPaddingRight(7);
        cell.setPaddingBottom(7);
        table32.addCell(cell);
        pointToRemember.add(table32);

        paragraph.add(pointToRemember);

        /*-----------------[Agent Copy Details]------------*/
        Paragraph finalDesc = new Paragraph();
        PdfPTable table4 = new PdfPTable(3);
        table4.setTotalWidth(PageSize.A4.getWidth());
        table4.setWidthPercentage(100f);
        table4.setSpacingBefore(10f);
        //First Cell
        try {

            // If this decode fails, image still holds the theme picture from above, and that
            // picture fills the left cell.
            Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                    .openRawResource(getDrawablesIcon(iconIndex_left).intValue()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
        } catch (Exception e) {

            e.printStackTrace();
        }
        image.setAlignment(Element.ALIGN_MIDDLE);
        image.scaleToFit(70, 100);
        // true tells iText to fit the image to the cell, here a fixed 100pt with 10pt padding.
        PdfPCell cellI = new PdfPCell(image, true);
        cellI.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellI.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellI.setPadding(10);
        cellI.setFixedHeight(100);
        table4.addCell(cellI);

        // Middle Cell - CUSTOM centered text for header
        cell = new PdfPCell(
                new Phrase(agentInfo)
        );
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorWhite);
        cell.setFixedHeight(100);
        cell.setPadding(5);
        table4.addCell(cell);

        //Last Cell: signature image if present, otherwise the right-hand icon
        boolean hasImage = false;

        // The signature file lives in the app-specific folder from API level 30, otherwise in the
        // app folder at the root of external storage. hasImage becomes true only once the file
        // exists.
        try {
            File imgFile = null;
            if (Build.VERSION.SDK_INT>=30   ) {
                imgFile = new File(AppContext.context.getExternalFilesDir(null),"signature_icon.jpeg");//using scoped storage and write files to app's external directory.
            }else{ imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Bliss Tab Plus" + File.separator + "signature_icon.jpeg");}

            Bitmap bitmap = null;
            if (imgFile.exists()) {
                hasImage = true;
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
            }
        } catch (Exception e) {
            hasImage = false;
            e.printStackTrace();
        }

        // Without a usable signature, the icon chosen by iconIndex_right fills the cell instead.
        if (!hasImage) {
            try {

                Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                        .openRawResource(getDrawablesIcon(iconIndex_right).intValue()));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        image.setAlignment(Element.ALIGN_MIDDLE);
        image.scaleToFit(70, 100);

        PdfPCell cell0 = new PdfPCell(image, true);
        cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell0.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell0.setFixedHeight(100);
        cell0.setPadding(10);
        table4.addCell(cell0);
        finalDesc.add(table4);

        paragraph.add(finalDesc);

        document.add(paragraph);


    }

    /**
     * Maps an icon index to a drawable: 0 is the "none" image, 1 to 7 the presentation icons and 8
     * the final logo. An index outside 0 to 8 throws, and each caller's catch leaves image
     * unchanged.
     */
    private Integer getDrawablesIcon(int i) {
        List<Integer> drawablesRs =new ArrayList<Integer>();
        drawablesRs.add(R.drawable.none);
        drawablesRs.add(R.drawable.pres_icon_1);
        drawablesRs.add(R.drawable.pres_icon_2);
        drawablesRs.add(R.drawable.pres_icon_3);
        drawablesRs.add(R.drawable.pres_icon_4);
        drawablesRs.add(R.drawable.pres_icon_5);
        drawablesRs.add(R.drawable.pres_icon_6);
        drawablesRs.add(R.drawable.pres_icon_7);
        drawablesRs.add(R.drawable.lic_new);

        return drawablesRs.get(i);
    }

    /**
     * First page for a single plan: title and theme image, customer details, plan limits from the
     * database, input data, premium and rider figures, the plan's own advantages text and the
     * agent footer. Each plan array also sets the yield option, tax rate and charges choice that
     * addContent reads later.
     */
    private void addFirstPage(Document document) throws DocumentException {
        final Anchor a = new Anchor("", catFont);
        Paragraph paragraph = new Paragraph(a);
        addEmptyLine(paragraph, 1);

        /*-----------[top image or title]---------*/
        Paragraph blankParagraph = new Paragraph();
        BaseColor colorWhite = WebColors.getRGBColor("#FFFFFF");
        BaseColor colorTresuryCd = WebColors.getRGBColor("#afdfe6");

        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(PageSize.A4.getWidth());
        table.setWidthPercentage(100f);
        table.setSpacingBefore(10f);

        PdfPCell cell = new PdfPCell(new Phrase(subject, catFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(45);
        table.addCell(cell);

        blankParagraph.add(table);
        paragraph.add(blankParagraph);

        // top Image
        Paragraph logoPara = new Paragraph();
        Image image = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            selected_bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());


            image.setSpacingBefore(10f);
            image.setAlignment(Element.ALIGN_MIDDLE);

            image.setBorder(15);

            image.scaleToFit(PageSize.A4.getWidth() - 70, image.getHeight());
            image.setBorderWidth(1f);
            logoPara.add(image);
            paragraph.add(logoPara);

        }  catch (Exception e) {
            e.printStackTrace();
        }

        /*---------------[Person Details]---------------------*/

        Paragraph personDetails = new Paragraph();


        PdfPTable table2 = new PdfPTable(2);
        table2.setTotalWidth(PageSize.A4.getWidth());
        table2.setWidthPercentage(100f);
        table2.setSpacingBefore(10f);

        @SuppressWarnings("unchecked")
        ArrayList<String[]> plans2 = (ArrayList<String[]>) getIntent().getSerializableExtra("plansDetails");
        String[] str2 =null;
        String doc = null;
        for(int i=0; i < plans2.size(); i++){
            str2 = plans2.get(i);
            doc = str2[1];
            age = Integer.parseInt(str2[2]);
            if(str2.length>16) {
                if (str2[16] != null)
                    setYieldOption(str2[16]);
            }
            // Index 17 holds the tax rate later used for the without-tax yield.
            if(str2.length>17) {
                if (str2[17] != null)
                    setServiceTax(Double.parseDouble(str2[17]));
            }
            // Index 18 is the charges choice, read only for plans 849 and 852. The two blocks have
            // the same shape and differ only in the plan number.
            if(str2.length>18) {
                if (str2[18] != null)
                    if (str2[3].equals("849"))
                        setChargesDeduction(str2[18]);
            }
            if(str2.length>18) {
                if (str2[18] != null)
                    if (str2[3].equals("852"))
                        setChargesDeduction(str2[18]);
            }
        }
        cell = new PdfPCell(new Phrase("Exclusively Prepared For: "+name, FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(colorWhite);
        cell.setBorderWidthRight(0f);
        cell.setFixedHeight(30);
        cell.setPadding(5);
        table2.addCell(cell);


        cell = new PdfPCell(new Phrase("DOC: "+doc+" | Age: "+str2[2], FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setBorderWidthLeft(0f);
        cell.setPadding(5);
        cell.setBackgroundColor(colorWhite);
        table2.addCell(cell);

        personDetails.add(table2);
        paragraph.add(personDetails);

        /*------------------[Plan Details Table]---------------------*/

        getPlanDefaultsInfo("PLANS", str2);

        // Three columns: the plan's minimum and maximum limits, the input data, and premium and
        // rider details.
        Paragraph PlanDetails = new Paragraph();


        PdfPTable table3 = new PdfPTable(3);
        table3.setTotalWidth(PageSize.A4.getWidth());
        table3.setSpacingBefore(10f);
        table3.setWidthPercentage(100f);

        //Column - 1
        PdfPCell outerCellL = new PdfPCell();
        PdfPTable planCriTable = new PdfPTable(1);
        planCriTable.setTotalWidth(PageSize.A4.getWidth());
        planCriTable.setWidthPercentage(100f);

        cell = new PdfPCell(new Phrase("Plan Criteria",FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(20);
        planCriTable.addCell(cell);

        PdfPCell cellL = new PdfPCell();

        // A three-column grid of parameter, min and max. The mode row shows getModeName's result
        // and leaves the max cell blank.
        PdfPTable planCriTableNested = new PdfPTable(3);
        planCriTableNested.setWidthPercentage(100f);

        cell = getCellWithNoBorder("Parameter", Element.ALIGN_LEFT);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Min", Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Max", Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Age", Element.ALIGN_LEFT);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder(minAge, Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder(maxAge, Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Term", Element.ALIGN_LEFT);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder(minTerm, Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder(maxTerm, Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Sum", Element.ALIGN_LEFT);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder(minSum, Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder(maxSum, Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("Mode", Element.ALIGN_LEFT);
        planCriTableNested.addCell(cell);

        // modes is set only when getPlanDefaultsInfo found defaults; a null modes ends in
        // generatePdf's catch.
        cell = getCellWithNoBorder(getModeName(modes), Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cell = getCellWithNoBorder("",Element.ALIGN_CENTER);
        planCriTableNested.addCell(cell);

        cellL.addElement(planCriTableNested);

        planCriTable.addCell(cellL);
        outerCellL.addElement(planCriTable);
        table3.addCell(outerCellL);

        //Column - 2
        PdfPCell table31 = new PdfPCell();
        PdfPTable table38 = new PdfPTable(1);
        table38.setTotalWidth(20);
        table38.setWidthPercentage(100f);

        cell = new PdfPCell(new Phrase("Input Data",FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(20);
        table38.addCell(cell);


        PdfPCell cellA = new PdfPCell();

        PdfPTable planProp = new PdfPTable(1);
        planProp.setWidthPercentage(100f);

        // For plans 850, 857, 858 and 862, a non-zero index 13 is a joint life age, shown as
        // "age/joint age".
        if((str2[3].equalsIgnoreCase("850"))||(str2[3].equalsIgnoreCase("857"))||
                (str2[3].equalsIgnoreCase("858")||(str2[3].equalsIgnoreCase("862")))){
            if(str2[13].equalsIgnoreCase("0")){
                cell =  getCellWithNoBorder("Age : "+str2[2], Element.ALIGN_CENTER);
                planProp.addCell(cell);
            }else{
                cell =  getCellWithNoBorder("Age/JointAge : "+str2[2]
                        +"/"+str2[13], Element.ALIGN_CENTER);
                planProp.addCell(cell);
            }

        }else{
            cell =  getCellWithNoBorder("Age : "+str2[2], Element.ALIGN_CENTER);
            planProp.addCell(cell);
        }


        cell = getCellWithNoBorder("Term/PPT : "+str2[4], Element.ALIGN_CENTER);
        planProp.addCell(cell);

        cell = getCellWithNoBorder("SA : "+str2[6], Element.ALIGN_CENTER);
        planProp.addCell(cell);

        cell = getCellWithNoBorder("Mode : "+str2[5], Element.ALIGN_CENTER);
        planProp.addCell(cell);

        // Index 14 equal to "true" shows PWB; otherwise a non-null index 15 shows the CIR value;
        // otherwise the cell is blank so the column keeps its five rows.
        if (str2.length > 14 && str2[14] != null && str2[14].equals("true")) {
            cell = getCellWithNoBorder("PWB : Yes", Element.ALIGN_CENTER);
        } else if (str2.length > 15 && str2[15] != null) {
            cell = getCellWithNoBorder("CIR : " + str2[15], Element.ALIGN_CENTER);
        } else {
            cell = getCellWithNoBorder("",Element.ALIGN_CENTER);
        }
        planProp.addCell(cell);

        cellA.addElement(planProp);

        table38.addCell(cellA);
        table31.addElement(table38);

        table3.addCell(table31);

        //Column - 3
        PdfPCell outerCellR = new PdfPCell();

        PdfPTable planRateTable = new PdfPTable(1);
        planRateTable.setWidthPercentage(100f);
        cell = new PdfPCell(new Phrase("Premium & Rider Details",FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(20);
        planRateTable.addCell(cell);

        PdfPCell cellR = new PdfPCell();

        PdfPTable planRateTableNested = new PdfPTable(1);
        planRateTableNested.setWidthPercentage(100f);


        cell = getCellWithNoBorder("First Yr Premium"+"  : "+str2[9] ,Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);

        cell = getCellWithNoBorder("Sub. Yr Premium"+"  : "+str2[12], Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);

        cell = getCellWithNoBorder("Acc. Sum Ass:"+"  : "+str2[10], Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);

        cell = getCellWithNoBorder("TR Sum Ass:"+"  : "+str2[11], Element.ALIGN_LEFT);
        planRateTableNested.addCell(cell);


        // This overload also takes the plan number, parsed from index 3, unlike the multi-plan
        // page.
        medicalRequired = medical_req.MedicalRequirements(Integer.parseInt(String.valueOf(str2[3])),
                String.valueOf(str2[10]),String.valueOf(str2[11]), String.valueOf(age),String.valueOf(age));


        // A new IMC_Model decides the row: a non-null annuity mode shows the summed purchase
        // price, otherwise the summed amount received.
        if(new IMC_Model().getAnnuityMode()!=null){
            cell = getCellWithNoBorder("Purchase price"+": "+totalPurchasePrice ,Element.ALIGN_LEFT);
            planRateTableNested.addCell(cell);
        }else{
            cell = getCellWithNoBorder("Maturity Amount"+": "+totalMAR ,Element.ALIGN_LEFT);
            planRateTableNested.addCell(cell);
        }



        cellR.addElement(planRateTableNested);

        planRateTable.addCell(cellR);

        outerCellR.addElement(planRateTable);
        table3.addCell(outerCellR);


        PlanDetails.add(table3);
        paragraph.add(PlanDetails);

        /*----------[ADVANTAGES]------------------*/
        Paragraph pointToRemember = new Paragraph();


        PdfPTable table32 = new PdfPTable(1);
        table32.setTotalWidth(PageSize.A4.getWidth());
        table32.setWidthPercentage(100f);
        table32.setSpacingBefore(10f);

        cell = new PdfPCell(new Phrase("ADVANTAGES",FontSize));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(25);
        cell.setBorderWidthBottom(0);
        table32.addCell(cell);


        // The advantages text is read from a file named after the plan number, e.g. 836.txt.
        cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                str2[3]+".txt")));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(colorWhite);
        cell.setPaddingLeft(7);
        cell.setPaddingRight(7);
        cell.setPaddingBottom(7);
        table32.addCell(cell);
        pointToRemember.add(table32);

        paragraph.add(pointToRemember);

        /*-----------------[Agent Copy Details]------------*/
        Paragraph finalDesc = new Paragraph();
        PdfPTable table4 = new PdfPTable(3);
        table4.setTotalWidth(PageSize.A4.getWidth());
        table4.setWidthPercentage(100f);
        // Relative widths 1:3:1 give the agent text three fifths of the row and each image one
        // fifth.
        table4.setWidths(new float[] { 1, 3, 1 });
        table4.setSpacingBefore(10f);
        //First Cell
        try {

            Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                    .openRawResource(getDrawablesIcon(iconIndex_left).intValue()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
            image.setAlignment(Element.ALIGN_MIDDLE);
            image.scaleToFit(70, 100);
        } catch (Exception e) {

            e.printStackTrace();
        }

        PdfPCell cellI = new PdfPCell(image, true);
        cellI.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellI.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellI.setPadding(10);
        cellI.setFixedHeight(100);
        table4.addCell(cellI);

        // Middle Cell - CUSTOM centered text for header
        cell = new PdfPCell(
                new Phrase(agentInfo)
        );
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorWhite);
        cell.setPadding(5);
        cell.setFixedHeight(100);
        table4.addCell(cell);

        //Last Cell: a missing signature file ends in the right-hand icon fallback
        try {
            File imgFile = null;
            if (Build.VERSION.SDK_INT>=30   ) {
                imgFile = new File(AppContext.context.getExternalFilesDir(null),"signature_icon.jpeg");//using scoped storage and write files to app's external directory.
            }else{ imgFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Bliss Tab Plus" + File.separator + "signature_icon.jpeg");}

            Bitmap bitmap = null;
            if (imgFile.exists()) {
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
            image.setAlignment(Element.ALIGN_MIDDLE);
            image.scaleToFit(70, 100);
        } catch (Exception e) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getResources()
                        .openRawResource(getDrawablesIcon(iconIndex_right).intValue()));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
                image.setAlignment(Element.ALIGN_MIDDLE);
                image.scaleToFit(70, 100);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        PdfPCell cell0 = new PdfPCell(image, true);
        cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell0.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell0.setPadding(10);
        cell0.setFixedHeight(100);
        table4.addCell(cell0);


        finalDesc.add(table4);

        paragraph.add(finalDesc);

        document.add(paragraph);


    }

    /**
     * Turns a mode code string into a label. Y, H and Q are joined with no separator, E adds
     * ",M-ECS", P adds ",SSS", and S adds "Single" (with a leading comma if anything came before).
     * For example, "YHQE" gives "YHQ,M-ECS", "S" gives "Single", and "YS" gives "Y,Single".
     */
    private String getModeName(String modes2) {
        String modename="";
        if(modes2.contains("Y")) {
            modename += "Y";
        }
        if(modes2.contains("H")) {
            modename += "H";
        }
        if(modes2.contains("Q")) {
            modename += "Q";
        }
        if(modes2.contains("E")) {
            modename += ",M-ECS";
        }
        if(modes2.contains("P")) {
            modename += ",SSS";
        }
        if(modes2.contains("S")) {
            if(modename.isEmpty()) {
                modename += "Single";
            }else {
                modename += ",Single";
            }
        }
        return modename;
    }

    /**
     * Loads the plan's limits from the named table by the plan number in str2[3], where index 4 is
     * term/PPT.
     */
    private void getPlanDefaultsInfo(String tableName, String[] str2) {

        try {
            DBAdapter dbAdapter =DBAdapter.getAdapter(getApplicationContext(),dbPath);
            if((str2[3].equalsIgnoreCase("850")&& !str2[4].equalsIgnoreCase("0/0"))){
                planDefaults =dbAdapter.getPlanDefaultsInfo(tableName,"850");
            }else if((str2[3].equalsIgnoreCase("858")&& !str2[4].equalsIgnoreCase("0/0"))){
                planDefaults =dbAdapter.getPlanDefaultsInfo(tableName,"858");
            }else if((str2[3].equalsIgnoreCase("857")&& !str2[4].equalsIgnoreCase("0/0"))){
                planDefaults =dbAdapter.getPlanDefaultsInfo(tableName,"857");
            }else if((str2[3].equalsIgnoreCase("862")&& !str2[4].equalsIgnoreCase("0/0"))){
                planDefaults =dbAdapter.getPlanDefaultsInfo(tableName,"862");
            }else
                planDefaults =dbAdapter.getPlanDefaultsInfo(tableName,str2[3]);




            // If no defaults come back, the previous min/max/modes values stay as they were.
            if(planDefaults!=null){
                minAge = getPlanDef(IdeaMixConstants.MIN_AGE);
                maxAge = getPlanDef(IdeaMixConstants.MAX_AGE);

                minTerm = getPlanDef(IdeaMixConstants.MIN_TERM);
                maxTerm = getPlanDef(IdeaMixConstants.MAX_TERM);

                minSum = getPlanDef(IdeaMixConstants.MIN_SUM);
                // A stored maximum sum of "0" prints as "No Limit". A null maximum throws here, so
                // maxSum and modes keep their earlier values.
                if (getPlanDef(IdeaMixConstants.MAX_SUM).equals("0")){
                    maxSum ="No Limit"; }
                else{
                    maxSum = getPlanDef(IdeaMixConstants.MAX_SUM);}

                modes = getPlanDef(IdeaMixConstants.APPLICABLE_MODES);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the map value for an IdeaMixConstants code; a missing key gives null. "N/A" comes
     * back only when the lookup throws, as when planDefaults is null.
     */
    private String  getPlanDef(int i) {
        try {
            return planDefaults.get(i);

        } catch (Exception e) {
            e.getMessage();
            return "N/A";
        }

    }


    /*------------[presentation title from the selected plan]-----------------*/
    private void addHeading() {
        // Chooses subject. Multi-plan titles come from the last plan's name, single-plan titles
        // from its name or from substrings of its number, and the first match wins. For the
        // annuity numbers 850, 857, 858 and 862, a "planInfo" extra adds its annuity option to the
        // title.
        try{
            if(totalPlan>1){
                if(Plan_name.equalsIgnoreCase(" Retire Rich - I")){
                    subject = "Retire Rich - I \n Presentation";
                } else if(Plan_name.equalsIgnoreCase(" Retire Rich - II")){
                    subject = "Retire Rich - II \n Presentation";
                }else if(Plan_name.contains("Crorepati")){
                    subject = "Crorepati Forever \n Presentation";
                }else if(Plan_name.contains("New Bima Shree")){
                    subject = "New Bima Shree \n Presentation";
                }else if(Plan_name.contains("Jeevan Shiksha")){
                    subject = "New Jeevan Shiksha \n Presentation";
                }else {
                    subject = "BLISS Idea Mix \n A unique solution to fulfil your financial needs.";
                }
            }else{
                if(Plan_name.contains("Golden Money Back")){
                    subject = "Golden Money Back \n Presentation";
                }else if(Plan_name.contains("Kanyadaan")){
                    subject = "Kanyadaan \n Presentation";
                }else if(Plan_name.contains("Estate Creation")){
                    subject = "Estate Creation \n Presentation";
                }else if(Plan_name.contains("Jeevan Kuber")){
                    subject = "Jeevan Kuber \n Presentation";
                }else if(Plan_no.contains("189")){
                    subject = "Jeevan Akshay-VI (189) \n Presentation";
                }else if(Plan_no.contains("814")){
                    subject = "New Endowment Plan (814) \n Presentation";
                }else if(Plan_no.contains("815")){
                    subject = "New Jeevan Anand (815) \n Presentation";
                }else if(Plan_no.contains("816")){
                    subject = "New Bima Bachat (816) \n Presentation";
                }else if(Plan_no.contains("817")){
                    subject = "Single Premium Endowment Plan (817) \n Presentation";
                }else if(Plan_no.contains("914")){
                    subject = "New Endowment Plan (914) \n Presentation";
                }else if(Plan_no.contains("915")){
                    subject = "New Jeevan Anand (915) \n Presentation";
                }else if(Plan_no.contains("916")){
                    subject = "New Bima Bachat (916) \n Presentation";
                }else if(Plan_no.contains("917")){
                    subject = "Single Premium Endowment Plan (917) \n Presentation";
                }else if(Plan_no.contains("818")){
                    subject = "New Jeevan Nidhi (818) \n Presentation";
                }else if(Plan_no.contains("820")){
                    subject = "New Money Back-20Year (820) \n Presentation";
                }else if(Plan_no.contains("821")){
                    subject = "New Money Back-25Year (821) \n Presentation";
                }else if(Plan_no.contains("920")){
                    subject = "New Money Back-20Year (920) \n Presentation";
                }else if(Plan_no.contains("921")){
                    subject = "New Money Back-25Year (921) \n Presentation";
                }else if(Plan_no.contains("822")){
                    subject = "Anmol Jeevan -II (822) \n Presentation";
                }else if(Plan_no.contains("823")){
                    subject = "Amulya Jeevan -II (823) \n Presentation";
                }else if(Plan_no.contains("826")){
                    subject = "Jeevan Shagun (826) \n Presentation";
                }else if(Plan_no.contains("830")){
                    subject = "Limited Premium Endowment (830) \n Presentation";
                }else if(Plan_no.contains("827")){
                    subject = "Jeevan Rakshak (827) \n Presentation";
                }else if(Plan_no.contains("831")){
                    subject = "Jeevan Sangam (831) \n Presentation";
                }else if(Plan_no.contains("832")){
                    subject = "New Children’s Money Back Plan (832) \n Presentation";
                }else if(Plan_no.contains("833")){
                    subject = "Jeevan Lakshya (833) \n Presentation";
                }else if(Plan_no.contains("834")){
                    subject = "Jeevan Tarun (834) \n Presentation";
                }else if(Plan_no.contains("836")){
                    subject = "Jeevan Labh (836) \n Presentation";
                }else if(Plan_no.contains("932")){
                    subject = "New Children’s Money Back Plan (932) \n Presentation";
                }else if(Plan_no.contains("933")){
                    subject = "Jeevan Lakshya (933) \n Presentation";
                }else if(Plan_no.contains("934")){
                    subject = "Jeevan Tarun (934) \n Presentation";
                }else if(Plan_no.contains("936")){
                    subject = "Jeevan Labh (936) \n Presentation";
                }else if(Plan_no.contains("837")){
                    subject = "Jeevan Shikher (837) \n Presentation";
                }else if(Plan_no.contains("838")){
                    subject = "Jeevan Pragati (838) \n Presentation";
                }else if(Plan_no.contains("841")){
                    subject = "Bima Diamond (841) \n Presentation";
                }else if(Plan_no.contains("843")){
                    subject = "Aadhaar Stambh (843) \n Presentation";
                }else if(Plan_no.contains("844")){
                    subject = "Aadhaar Shila (844) \n Presentation";
                }else if(Plan_no.contains("845")){
                    subject = "Jeevan Umang (845) \n Presentation";
                }else if(Plan_no.contains("847")){
                    subject = "Jeevan Shiromani (847) \n Presentation";
                }else if(Plan_no.contains("943")){
                    subject = "Aadhaar Stambh (943) \n Presentation";
                }else if(Plan_no.contains("944")){
                    subject = "Aadhaar Shila (944) \n Presentation";
                }else if(Plan_no.contains("945")){
                    subject = "Jeevan Umang (945) \n Presentation";
                }else if(Plan_no.contains("947")){
                    subject = "Jeevan Shiromani (947) \n Presentation";
                }else if(Plan_no.contains("853")){
                    subject = "Nav Jeevan (853) \n Presentation";
                }else if(Plan_no.contains("861")){
                    subject = "Bachat Plus (861) \n Presentation";
                }else if(Plan_no.contains("863")){
                    subject = "Dhan Rekha (863) \n Presentation";
                }else if(Plan_no.contains("848")){
                    subject = "Bima Shree (848) \n Presentation";
                }else if(Plan_no.contains("860")){
                    subject = "Bima Jyoti (860) \n Presentation";
                }else if(Plan_no.contains("849")){
                    subject = "LIC's Nivesh Plus (849) \n Presentation";
                }else if(Plan_no.contains("852")){
                    subject = "LIC's SIIP (852) \n Presentation";
                }else if(Plan_no.contains("948")){
                    subject = "Bima Shree (948) \n Presentation";
                }else if(Plan_no.contains("828")){
                    subject = "Varishtha Pension Bima Yojana (828) \n Presentation";
                }else if(Plan_no.contains("856")){
                    subject = "PMV Vandana Yojana (856) \n Presentation";
                }else if(Plan_no.contains("850")){
                    BIMData bd = (BIMData) getIntent().getSerializableExtra("planInfo");
                    if(bd!=null){
                        subject = "Jeevan Shanti (850) \n for "+bd.getAnnuity_option_based_on();
                    }else {
                        subject = "Jeevan Shanti (850) \n Presentation";
                    }
                }else if(Plan_no.contains("858")){
                    BIMData bd = (BIMData) getIntent().getSerializableExtra("planInfo");
                    if(bd!=null){
                        subject = "Jeevan Shanti (858) \n for "+bd.getAnnuity_option_based_on();
                    }else {
                        subject = "Jeevan Shanti (858) \n Presentation";
                    }
                }else if(Plan_no.contains("857")){
                    BIMData bd = (BIMData) getIntent().getSerializableExtra("planInfo");
                    if(bd!=null){
                        subject = "Jeevan Akshay-VII (857) \n for "+bd.getAnnuity_option_based_on();
                    }else {
                        subject = "Jeevan Akshay-VII (857) \n Presentation";
                    }
                }else if(Plan_no.contains("862")){
                    BIMData bd = (BIMData) getIntent().getSerializableExtra("planInfo");
                    if(bd!=null){
                        subject = "Saral Pension (862) \n for "+bd.getAnnuity_option_based_on();
                    }else {
                        subject = "Saral Pension (862) \n Presentation";
                    }
                }else if(Plan_no.contains("855")){
                    BIMData bd = (BIMData) getIntent().getSerializableExtra("planInfo");
                    if(bd!=null){
                        subject = "Jeevan Amar (855) \n Presentation for "+bd.getGender()+" "+bd.getSmokeStatus();
                    }else {
                        subject = "Jeevan Amar (855) \n Presentation";
                    }
                }else if(Plan_no.contains("859")){
                    BIMData bd = (BIMData) getIntent().getSerializableExtra("planInfo");
                    if(bd!=null){
                        subject = "Saral Jeevan Bima (859) \n Presentation for "+bd.getPolicyOption();
                    }else {
                        subject = "Saral Jeevan Bima (859) \n Presentation";
                    }
                } else {
                    subject = "BLISS Idea Mix \n A unique solution to fulfil your financial needs.";
                }
            }

            // A theme title longer than one character always wins; otherwise the "Pension" extra
            // replaces the computed title.
            if(presentationTitle.length()>1){
                subject = presentationTitle;
            }else if(getIntent().getBooleanExtra("Pension",false))
                subject = "Pension\nPresentation";
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This function add the ideamix plan whole detailed information
     * risk cover normal, risk cover accidential, age, total premium, total tax saved, total net premium.
     * @param document
     * @throws DocumentException
     */

    private void addContent(Document document) throws DocumentException {

        // Chapters are numbered 1 for the presentation and 2 for the summary, 3 for the agent copy
        // if enabled, then an optional what-if chapter, and last the reminders. With the agent
        // copy and plan 833, what-if is 4 and reminders 5; with neither, reminders are 3.
        Table = new PdfPTable(10);
        agentTable = new PdfPTable(10);
        int chapterNo = 2;
        summaryTable = new PdfPTable(2);
        annuityTable = new PdfPTable(2);
        modePremTable = new PdfPTable(4);
        FeatureTable = new PdfPTable(1);
        modeWisePremiumTable = new PdfPTable(7);
        whatIfTable = new PdfPTable(6);
        whatIfTable845 = new PdfPTable(4);
        rememberTable = new PdfPTable(5);
        documentTable = new PdfPTable(1);
        final Anchor catPart = new Anchor("Plan Presentation ", catFont);
        Chapter catPlan = new Chapter(new Paragraph(catPart), 1);
        displayPreviewPdf(catPlan);
        // The yield row reads the yield option and tax rate stored by the first-page builder, so
        // the first page must be built first.
        addYieldOption(catPlan);
        document.add(catPlan);



        /*-----------------------[SUMMARY TABLE]-----------------------*/

        final Anchor catPart3 = new Anchor("Summary of Presentation",catFont);
        Chapter catPlan3 = new Chapter(new Paragraph(catPart3), 2);
        createSummaryCopy(catPlan3);

        if(showModeWisePrem){
            createModeWisePremiumTable(catPlan3);
            // The GST or pension breakdown needs the "modePrem" data read by setModeWisePremium;
            // if that data was missing, only the per-plan mode table is printed.
            if(modeWisePremium!=null&&modeWisePremium.length>0)
                createMWPTable(catPlan3);
        }

        addMedicalIntoPdf(catPlan3);
        createIllustrate(catPlan3);
        document.add(catPlan3);

        if(agentCopy.equalsIgnoreCase("true")){
            /* AGENT COPY */
            final Anchor catPart2 = new Anchor("Agent Copy", catFont);
            Chapter catPlan2= new Chapter(new Paragraph(catPart2), 3);
            createAgentCopy(catPlan2);
            document.add(catPlan2);

            chapterNo = 3;
        }



        Bundle modeBundle = getIntent().getBundleExtra("bundle");
        ArrayList<String> planNolist = modeBundle.getStringArrayList("planNolist");

        // What-if chapters exist only for a single plan: 833 and 933 use the yearly death-scenario
        // table, while 845 and 945 use the payment-term table and need the "whatIfScenario" extra.
        if(planNolist!=null && planNolist.size()==1){

            if(planNolist.get(0).equalsIgnoreCase("833")
                    ||planNolist.get(0).equalsIgnoreCase("933")){
                /*-----------------------[What if Scenario]------------------------*/
                final Anchor titleChap = new Anchor("'What if' Scenario",catFont);
                Chapter chapterWhatIf = new Chapter(new Paragraph(titleChap), ++chapterNo);
                Paragraph whatIf = new Paragraph();
                addEmptyLine(whatIf, 1);
                Phrase p = new Phrase("The table below illustrates the scenarios where you can visualize"
                        + " how the policy will support your child in the unfortunate event of your death.");
                whatIf.add(p);
                chapterWhatIf.add(whatIf);
                createWhatIfScenario(chapterWhatIf);
                document.add(chapterWhatIf);
            }else if(planNolist.get(0).equalsIgnoreCase("845")){
                if(getIntent().getSerializableExtra("whatIfScenario")!=null){
                    final Anchor titleChap = new Anchor("'What if' Scenario",catFont);
                    Chapter chapterWhatIf = new Chapter(new Paragraph(titleChap), ++chapterNo);
                    Paragraph whatIf = new Paragraph();
                    addEmptyLine(whatIf, 1);
                    Phrase p = new Phrase("From the table below you will get the brief about " +
                            "the benefits you will get, if you pay for different limited payment options.");
                    whatIf.add(p);
                    chapterWhatIf.add(whatIf);
                    createWhatIfScenario845(chapterWhatIf);
                    document.add(chapterWhatIf);
                }
            }else if(planNolist.get(0).equalsIgnoreCase("945")){
                if(getIntent().getSerializableExtra("whatIfScenario")!=null){
                    final Anchor titleChap = new Anchor("Assumption for Limited Payment",catFont);
                    Chapter chapterWhatIf = new Chapter(new Paragraph(titleChap), ++chapterNo);
                    Paragraph whatIf = new Paragraph();
                    addEmptyLine(whatIf, 1);
                    Phrase p = new Phrase("From the table below you will get the brief about " +
                            "the benefits you will get, if you pay for different limited payment options.");
                    whatIf.add(p);
                    chapterWhatIf.add(whatIf);
                    createWhatIfScenario845(chapterWhatIf);
                    document.add(chapterWhatIf);
                }
            }


        }
        /*-----------------------[Point to Remember]----------------------------*/
        final Anchor document1 = new Anchor("Point to Remember", catFont);
        // Always the last chapter, numbered one after whatever came before it.
        Chapter chapterDocument = new Chapter(new Paragraph(document1), chapterNo + 1);

        Paragraph textrem = new Paragraph();
        CreateRememberTable(textrem);
        chapterDocument.add(textrem);

        Paragraph docRequired = new Paragraph();
        CreateRequiredDocTable(docRequired);
        chapterDocument.add(docRequired);

        Paragraph disclaimer = new Paragraph();
        CreateDisclaimerDocTable(disclaimer);
        chapterDocument.add(disclaimer);

        document.add(chapterDocument);
    }


    /**
     * Adds one agent table row per plan. For a pension presentation, each plan also gets a second
     * row for a single-premium 857 annuity bought at the end of the term: for age 40 and term
     * "20/20", its age is 60, its DOC is 20 years later, and its amounts equal the summed purchase
     * price.
     */
    private void createAgentCopy(Chapter catPlan2) {
        Integer sumAs=0, firstYear=0;
        Paragraph table= new Paragraph();
        CreateAgentTable(table);
        Intent in= getIntent();
        @SuppressWarnings("unchecked")
        ArrayList<String[]> plans = (ArrayList<String[]>) in.getSerializableExtra("plansDetails");
        for(int i=0; i < plans.size(); i++){
            String[] str2 = plans.get(i);
            addAgentRows(str2);
            sumAs =sumAs+ Integer.parseInt(str2[6]);
            firstYear =firstYear+ Integer.parseInt(str2[9]);
            if(in.getBooleanExtra("Pension",false)){
                // Works on a clone so the plan's original array, still read elsewhere, stays
                // unchanged.
                str2 = plans.get(i).clone();
                str2[0] =  "2";
                str2[1] =  Utilities.addYearInDate(plans
                        .get(i)[1],Integer.parseInt(plans.get(i)[4].split("/")[0]));
                str2[2] =  String.valueOf(Integer.parseInt(plans.get(i)[2])
                        +Integer.parseInt(plans.get(i)[4].split("/")[0]));
                str2[3] =  "857";
                str2[4] =  "0/1";
                str2[5] =  "Single";
                str2[6] =  String.valueOf(totalPurchasePrice);
                str2[7] =  String.valueOf(totalPurchasePrice);
                str2[8] =  "0";
                str2[9] =  String.valueOf(totalPurchasePrice);
                addAgentRows(str2);
            }
        }
        addEmptyLine(table, 1);
        catPlan2.add(table);
    }


    /**
     * Prints a row per plan with premiums for each mode, plus a total row. Each entry is parsed
     * after its "=", so "10000+450=10450" counts as 10450. A null bundle returns before the table
     * is added; any parse failure ends in the catch, and the whole table is left out.
     */
    @SuppressWarnings("unchecked")
    private void createModeWisePremiumTable(Chapter modeWisePremiumIdeaMix_t) {

        try{
            Paragraph modePrems = new Paragraph();
            CreateMixModeWisePremiumHeader(modePrems);
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if(bundle==null) return;
            ArrayList<ArrayList<String>> modeWisePremiumlist = (ArrayList<ArrayList<String>>) bundle.getSerializable("modeWisePremium");

            if(modeWisePremiumlist!=null){
                ArrayList<String> planNos = bundle.getStringArrayList("planNolist");
                long yearly_total=0, halfyearly_total=0, quaterly_total=0,
                        monthly_total=0, ecs_total=0;

                for(int i = 0; i < modeWisePremiumlist.size(); i++){
                    ArrayList<String> mpp = modeWisePremiumlist.get(i);
                    int pno = Integer.parseInt(planNos.get(i));
                    // These plan numbers get no row, but their premiums still count towards the
                    // totals below.
                    if(pno==816||
                            pno==817||
                            pno==916||
                            pno==917||
                            pno==837||
                            pno==189||
                            pno==850||
                            pno==858||
                            pno==857||
                            pno==862){
                        // no row for these plans, they still count towards the totals
                    }
                    else{
                        AddMixModeWisePremiumRows(mpp, planNos.get(i));}

                    yearly_total+=Long.parseLong(mpp.get(0).substring(mpp.get(0)
                            .indexOf("=")+1).trim());
                    halfyearly_total+=Long.parseLong(mpp.get(1).substring(mpp.get(1)
                            .indexOf("=")+1).trim());
                    quaterly_total+=Long.parseLong(mpp.get(2).substring(mpp.get(2)
                            .indexOf("=")+1).trim());
                    monthly_total+=Long.parseLong(mpp.get(3).substring(mpp.get(3)
                            .indexOf("=")+1).trim());
                    ecs_total+=Long.parseLong(mpp.get(4).substring(mpp.get(4)
                            .indexOf("=")+1).trim());
                    // The sixth value is parsed and then discarded; a malformed entry still throws
                    // and drops the table.
                    Long.parseLong(mpp.get(5).substring(mpp.get(5)
                            .indexOf("=")+1).trim());
                }
                // A total row appears only with two or more plans. Its entries have no "=", so
                // indexOf returns -1, the substring starts at 0, and the daily column parses the
                // whole yearly total: 36500 gives 100.
                if(modeWisePremiumlist.size()>1){
                    ArrayList<String> total = new ArrayList<String>();
                    total.add(String.valueOf(yearly_total));
                    total.add(String.valueOf(halfyearly_total));
                    total.add(String.valueOf(quaterly_total));
                    total.add(String.valueOf(monthly_total));
                    total.add(String.valueOf(ecs_total));
                    total.add(String.valueOf((int)(yearly_total/365)));
                    AddMixModeWisePremiumRows(total, "Total");
                }


                addEmptyLine(modePrems, 1);
                modeWisePremiumIdeaMix_t.add(modePrems);
            }
        }catch (Exception e) {

            e.getMessage();

        }

    }


    /**
     * Seven headers that match the table's seven columns; every row must add seven cells in the
     * same order.
     */
    private void CreateMixModeWisePremiumHeader(Paragraph modePremiumMix) {
        modeWisePremiumTable.setTotalWidth(PageSize.A4.getWidth());
        modeWisePremiumTable.setSpacingBefore(15f);
        modeWisePremiumTable.setWidthPercentage(100f);
        PdfPCell cell = getHeadCenteredCell("Plan");
        modeWisePremiumTable.addCell(cell);

        cell = getHeadCenteredCell("Yearly");
        modeWisePremiumTable.addCell(cell);

        cell = getHeadCenteredCell("Half Yearly");
        modeWisePremiumTable.addCell(cell);

        cell = getHeadCenteredCell("Quarterly");
        modeWisePremiumTable.addCell(cell);

        cell = getHeadCenteredCell("Monthly");
        modeWisePremiumTable.addCell(cell);

        cell = getHeadCenteredCell("ECS/SSS");
        modeWisePremiumTable.addCell(cell);

        cell = getHeadCenteredCell("Daily");
        modeWisePremiumTable.addCell(cell);


        modePremiumMix.add(modeWisePremiumTable);
    }

    /**
     * Adds one row: the plan label, five mode strings exactly as given, and a daily figure. The
     * daily figure is the total after "=" divided by 365 and rounded, so "10000+450=10450" gives
     * 28.63, which rounds to 29.
     */
    private void AddMixModeWisePremiumRows(ArrayList<String> mpp, String planNo) {
        PdfPCell cell;

        cell = getCenteredCell(planNo);
        modeWisePremiumTable.addCell(cell);

        cell = getCenteredCell(mpp.get(0));
        modeWisePremiumTable.addCell(cell);

        cell = getCenteredCell(mpp.get(1));
        modeWisePremiumTable.addCell(cell);

        cell = getCenteredCell(mpp.get(2));
        modeWisePremiumTable.addCell(cell);

        cell = getCenteredCell(mpp.get(3));
        modeWisePremiumTable.addCell(cell);

        cell = getCenteredCell(mpp.get(4));
        modeWisePremiumTable.addCell(cell);

        // Daily premium from the yearly total.
        try {
            double dailyPremium = Double.parseDouble(mpp.get(0)
                    .substring(mpp.get(0).indexOf("=")+1).trim())/365;

            cell = getCenteredCell(String.valueOf((int)Math.round(dailyPremium)));
            modeWisePremiumTable.addCell(cell);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * This function is use to create the head of the table
     */
    private void CreatePresentationTableHead() {
        // Ten headers for the ten-column year table; the last two depend on the plan and the
        // charges choice. setHeaderRows(1) repeats the header on every page the table spans.
        Table.setTotalWidth(PageSize.A4.getWidth());
        Table.setSpacingBefore(20f);
        Table.setWidthPercentage(100f);

        Table.addCell(getPpHeadCenteredCell("Year"));

        // For the spouse-and-child plan, the age and cover headers are replaced to match the
        // values addPresentationRows puts in those columns.
        if(Plan_name.equalsIgnoreCase(" Happy Family")){
            Table.addCell(getPpHeadCenteredCell("Proposer\nRisk Cover"));
            Table.addCell(getPpHeadCenteredCell("Spouse\nRisk Cover"));
            Table.addCell(getPpHeadCenteredCell("Risk Cover\nChild-1, Child-2"));
        }else{
            Table.addCell(getPpHeadCenteredCell("Age"));
            Table.addCell(getPpHeadCenteredCell("Risk Cover\nNormal"));
            Table.addCell(getPpHeadCenteredCell("Risk Cover\nAccident"));
        }


        Table.addCell(getPpHeadCenteredCell("Premium"));
        Table.addCell(getPpHeadCenteredCell("Tax\nSaved"));
        Table.addCell(getPpHeadCenteredCell("Net\nPremium"));
        Table.addCell(getPpHeadCenteredCell("Amount\nReceived"));

        if(Plan_no.contains("835")){
            Table.addCell(getPpHeadCenteredCell("NAV\nValue"));
            Table.addCell(getPpHeadCenteredCell("Encash.\nValue"));
        }else if((Plan_no.contains("849")||Plan_no.contains("852"))&&
                (getChargesDeduction().equalsIgnoreCase("Yes"))){
            Table.addCell(getPpHeadCenteredCell("NAV\nValue"));
            Table.addCell(getPpHeadCenteredCell("Charges\nDeducted"));
        }else if((Plan_no.contains("849")||Plan_no.contains("852"))&&
                (getChargesDeduction().equalsIgnoreCase("No"))){
            Table.addCell(getPpHeadCenteredCell("NAV\nValue"));
            Table.addCell(getPpHeadCenteredCell("Encash.\nValue"));
        } else {
            Table.addCell(getPpHeadCenteredCell("Loan\nValue"));
            Table.addCell(getPpHeadCenteredCell("Encash.\nValue"));
        }

        Table.setHeaderRows(1);
    }

    /**
     * Adds a three-cell title band to the chapter, then the six column headers. Columns 3 and 4
     * belong to the first scenario and 5 and 6 to the second, and the footer's totals follow the
     * same order.
     */
    private void CreateWhatIfTableHeader(Chapter previewIdeaMix_t) {
        PdfPCell cell;
        whatIfTable.setTotalWidth(PageSize.A4.getWidth());
        whatIfTable.setSpacingBefore(1f);
        whatIfTable.setWidthPercentage(100f);

        PdfPTable borderlessTable = new PdfPTable(3);
        borderlessTable.setTotalWidth(PageSize.A4.getWidth());
        borderlessTable.setSpacingBefore(20f);
        borderlessTable.setWidthPercentage(100f);

        cell = getHeadCenteredCell("");
        borderlessTable.addCell(cell);

        cell = getHeadCenteredCell("Accidental Death after 1st Year");
        borderlessTable.addCell(cell);

        cell = getHeadCenteredCell("Accidental Death after 5th Year");
        borderlessTable.addCell(cell);

        previewIdeaMix_t.add(borderlessTable);

        cell = getHeadCenteredCell("Year");
        whatIfTable.addCell(cell);

        cell = getHeadCenteredCell("Age");
        whatIfTable.addCell(cell);

        cell = getHeadCenteredCell("Premium Paid");
        whatIfTable.addCell(cell);

        cell = getHeadCenteredCell("Amount Paid");
        whatIfTable.addCell(cell);

        cell = getHeadCenteredCell("Premium Paid");
        whatIfTable.addCell(cell);

        cell = getHeadCenteredCell("Amount Paid");
        whatIfTable.addCell(cell);
    }

    /**
     * Four headers; addWhatIfRows845 fills them with the pay-up year, the first non-zero amount,
     * the last amount and the total.
     */
    private void CreateWhatIfTableHeader845(Chapter previewIdeaMix_t) {
        PdfPCell cell;
        whatIfTable845.setTotalWidth(PageSize.A4.getWidth());
        whatIfTable845.setSpacingBefore(20f);
        whatIfTable845.setWidthPercentage(100f);

        cell = getHeadCenteredCell("Pay Upto Year");
        whatIfTable845.addCell(cell);

        cell = getHeadCenteredCell("Survival Benefit Applicable");
        whatIfTable845.addCell(cell);

        cell = getHeadCenteredCell("Max Risk Cover");
        whatIfTable845.addCell(cell);

        cell = getHeadCenteredCell("Max Cash Value");
        whatIfTable845.addCell(cell);
    }

    /**
     * Adds the total row after the year rows, using the sums collected by addWhatIfRows.
     */
    private void CreateWhatIfTableFooter(Chapter previewIdeaMix_t) {
        PdfPCell cell;
        whatIfTable.setTotalWidth(PageSize.A4.getWidth());
        whatIfTable.setSpacingBefore(1f);
        whatIfTable.setWidthPercentage(100f);

        cell = getCenteredCell("Total");
        whatIfTable.addCell(cell);

        cell = getCenteredCell("");
        whatIfTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(total_pp1));
        whatIfTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(total_ap1));
        whatIfTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(total_pp2));
        whatIfTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(total_ap2));
        whatIfTable.addCell(cell);
    }


    /**
     * Builds yearly cash flows dated 1 January of each year, as amount received minus net premium,
     * and solves them with Xirr. For example, -10000 each year followed by +150000 at the end
     * gives the yield printed as "With Tax(x.xx%)". Any exception while building or solving leaves
     * the chapter without this row.
     */
    private void addYieldOption(Chapter chapterPreview){
        if(!getYieldOption().equalsIgnoreCase("Not Opted")){
            try {
                StringBuilder str = new StringBuilder();

                List<Transaction> xt = new ArrayList<>();
                List<Transaction> xt2 = new ArrayList<>();
                for(Integer year : linkedMap.keySet()) {
                    PreviewModel pm = linkedMap.get(year);
                    // Years where the difference is zero are left out of both flow lists.
                    if(pm!=null && pm.getAmountRecieved()-pm.getNetPremium()!=0) {
                        xt.add(new Transaction(pm.getAmountRecieved()-pm.getNetPremium(), pm.getYear()+"-01-01"));
                        // The second list replaces the net premium with the premium without tax,
                        // using the stored tax rate; it is used only for the "Without Tax" and
                        // "Both" options.
                        if(getYieldOption().equalsIgnoreCase("Without Tax")
                                ||getYieldOption().equalsIgnoreCase("Both"))
                            xt2.add(new Transaction(pm.getAmountRecieved()
                                    -Utilities.getPremiumWithoutTax(pm.getPremium(),getServiceTax()), pm.getYear()+"-01-01"));
                    }
                }

                str.append("Yield on Investment : ");

                Xirr xirr = new Xirr(xt);
                double result = xirr.xirr();
                str.append(String.format("With Tax(%.2f%%)",(result*100.0)));


                if(getYieldOption().equalsIgnoreCase("Without Tax")
                        ||getYieldOption().equalsIgnoreCase("Both")){
                    xirr = new Xirr(xt2);
                    result = xirr.xirr();

                    str.append(String.format(", Without Tax(%.2f%%)",(result*100.0)));
                }

                PdfPTable table = new PdfPTable(1);
                table.setTotalWidth(PageSize.A4.getWidth());
                table.setWidthPercentage(100f);
                table.setSpacingBefore(5f);

                PdfPCell cell = new PdfPCell(new Phrase(str.toString(), semiFont));
                cell.setBackgroundColor(WebColors.getRGBColor("#FBE8C4"));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setPadding(5);
                table.addCell(cell);

                chapterPreview.add(table);

            }catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * This function add the data rows into the table.
     * @param p
     * @param year
     */
    private void addPresentationRows(PreviewModel p, int year) {

        // Adds ten cells for one year. Every cell has only a bottom border; the first adds a 0.5pt
        // left edge and the last a 0.5pt right edge, framing the row. Column order must match
        // CreatePresentationTableHead.
        PdfPCell cell;
        // Year

        cell = getPpCenteredCell(String.valueOf(year), 0.5f,0f);
        Table.addCell(cell);

        // Age
        if(Plan_name.equalsIgnoreCase(" Happy Family")){
            int risk_cover_acc2 = p.getRiskCoverAccidential()-p.getRiskCoverAccidential2();
            int risk_cover_acc3 = p.getRiskCoverAccidential2();
            int age2 = p.getAge();
            int risk_cover_norm2 = p.getRiskCoverNormal();
            cell = getPpCenteredCell(String.valueOf(age2), 0f,0f);
            Table.addCell(cell);

            cell = getPpCenteredCell(String.valueOf(risk_cover_norm2), 0f,0f);
            Table.addCell(cell);

            cell = getPpCenteredCell(risk_cover_acc2+",\n"+risk_cover_acc3, 0f,0f);
            Table.addCell(cell);
        }else{
            // The age column counts up from the start age, one per row, regardless of the year
            // key.
            cell = getPpCenteredCell(String.valueOf(age++), 0f,0f);
            Table.addCell(cell);

            cell = getPpCenteredCell(String.valueOf(p.getRiskCoverNormal()), 0f,0f);
            Table.addCell(cell);

            cell = getPpCenteredCell(String.valueOf(p.getRiskCoverAccidential()), 0f,0f);
            Table.addCell(cell);
        }

        // Premium
        cell = getPpCenteredCell(String.valueOf(p.getPremium()), 0f,0f);
        Table.addCell(cell);

        // Tax Saved
        cell = getPpCenteredCell(String.valueOf(p.getTaxSaved()), 0f,0f);
        Table.addCell(cell);

        // Net Premium
        cell = getPpCenteredCell(String.valueOf(p.getNetPremium()), 0f,0f);
        Table.addCell(cell);

        // Amount Received
        cell = getPpCenteredCell(String.valueOf(p.getAmountRecieved()), 0f,0f);
        Table.addCell(cell);
        // The same plan and charges test as the header picks the last two columns. "NO" and "No"
        // match alike because the comparison ignores case.
        if((Plan_no.contains("849")||Plan_no.contains("852"))&&
                (getChargesDeduction().equalsIgnoreCase("Yes"))){
            // NAV Value
            cell = getPpCenteredCell(String.format("%.2f",p.getNavValue()), 0f,0f);
            Table.addCell(cell);

            // Charges Deducted
            cell = getPpCenteredCell(String.format("%.2f",p.getChargesDeducted()), 0f,0.5f);
            Table.addCell(cell);
        }else if((Plan_no.contains("849")||Plan_no.contains("852"))&&
                (getChargesDeduction().equalsIgnoreCase("NO"))){
            // NAV Value
            cell = getPpCenteredCell(String.format("%.2f",p.getNavValue()), 0f,0f);
            Table.addCell(cell);

            // Surrender Value
            cell = getPpCenteredCell(String.valueOf(p.getSurrenderValue()), 0f,0.5f);
            Table.addCell(cell);
        } else{
            // Loan Value
            cell = getPpCenteredCell(String.valueOf(p.getLoanValue()), 0f,0f);
            Table.addCell(cell);

            // Surrender Value
            cell = getPpCenteredCell(String.valueOf(p.getSurrenderValue()), 0f,0.5f);
            Table.addCell(cell);
        }

    }

    /**
     * The total row still adds ten cells to keep the columns aligned, leaving the age, cover and
     * last two columns blank.
     */
    private void addPresentationRowsTotal() {

        PdfPCell cell;
        // Year

        cell = getPpCenteredCell("Total", 0.5f,0f);
        Table.addCell(cell);

        cell = getPpCenteredCell("", 0f,0f);
        Table.addCell(cell);

        cell = getPpCenteredCell("", 0f,0f);
        Table.addCell(cell);

        cell = getPpCenteredCell("", 0f,0f);
        Table.addCell(cell);


        cell = getPpCenteredCell(String.valueOf(totalPremium), 0f,0f);
        Table.addCell(cell);

        // Tax Saved
        cell = getPpCenteredCell(String.valueOf(totalTaxSaved), 0f,0f);
        Table.addCell(cell);

        // Net Premium
        cell = getPpCenteredCell(String.valueOf(totalNetPremium), 0f,0f);
        Table.addCell(cell);

        // Amount Received
        cell = getPpCenteredCell(String.valueOf(totalMAR), 0f,0f);
        Table.addCell(cell);

        // Loan Value
        cell = getPpCenteredCell("", 0f,0f);
        Table.addCell(cell);

        // Surrender Value
        cell = getPpCenteredCell("", 0f,0.5f);
        Table.addCell(cell);
    }


    /**
     * Adds one year of the two death scenarios: the first pair of columns is
     * accidental death after the 1st year, the second after the 5th year.
     */
    private void addWhatIfRows (PreviewModel p, int i,int scenario) {

        // Fills one year of the two death scenarios. Year 1: both columns pay the premium. Years 2
        // to 5: column one stops paying; it receives the accidental cover in year 2 and 10% of the
        // first plan's sum assured in years 3 to 5, while column two keeps paying. From year 6,
        // column two receives the accidental cover in year 6 and then 10% yearly, and neither
        // column pays.
        PdfPCell cell;

        int risk_cover_acc = p.getRiskCoverAccidential();
        int premium = p.getPremium();
        int amount_received = p.getAmountRecieved();

        int risk1, risk2, premium1, premium2;

        // 10% of the sum assured of the first plan
        try {
            @SuppressWarnings("unchecked")
            ArrayList<String[]> plans = (ArrayList<String[]>) getIntent().getSerializableExtra("plansDetails");
            // With a sum assured of 500000, risk1 is 50000. If parsing fails it is 0.
            risk1=Integer.parseInt(plans.get(0)[6])*10/100;
        } catch (Exception e) {
            e.printStackTrace();
            risk1=0;
        }

        if(scenario == 1) {
            premium1 = premium; premium2 = premium; risk1 = 0; risk2 = 0;
        }else if(scenario<=5) {
            if(scenario==2) risk1 = risk_cover_acc;
            risk2 = 0;
            premium1 = 0; premium2 = premium;
        }else if(scenario==6) {
            risk2 = risk_cover_acc;
            premium1 = 0; premium2 = 0;
        }else {
            risk2 = risk1;
            premium1 = 0; premium2 = 0;
        }

        // Each payout is added to the plan's own amount received for that year; for example, 50000
        // + 0 = 50000 in scenario 3.
        int amount_received1 = risk1+amount_received;
        int amount_received2 = risk2+amount_received;

        total_pp1 += premium1; total_pp2 += premium2;
        total_ap1 += amount_received1; total_ap2 += amount_received2;

        cell = getPpCenteredCell(String.valueOf(i), 0.5f,0f);
        whatIfTable.addCell(cell);

        // age counts up per row; createWhatIfScenario reloads it before the first row.
        cell = getPpCenteredCell(String.valueOf(age++), 0f,0f);
        whatIfTable.addCell(cell);

        cell = getPpCenteredCell(String.valueOf(premium1), 0f,0f);
        whatIfTable.addCell(cell);

        cell = getPpCenteredCell(String.valueOf(amount_received1), 0f,0f);
        whatIfTable.addCell(cell);

        cell = getPpCenteredCell(String.valueOf(premium2), 0f,0f);
        whatIfTable.addCell(cell);

        cell = getPpCenteredCell(String.valueOf(amount_received2), 0f,0.5f);
        whatIfTable.addCell(cell);

    }

    /**
     * Prints one scenario row. The values are written in the order max_cash, max_surv, max_risk,
     * which puts the caller's first-received, last-year and total amounts under the three headers.
     */
    private void addWhatIfRows845 (int year,long max_risk,long max_surv, long max_cash) {

        PdfPCell cell;
        // Year
        cell = getPpCenteredCell(String.valueOf(year), 0.5f,0f);
        whatIfTable845.addCell(cell);

        cell = getPpCenteredCell(String.valueOf(max_cash), 0f,0f);
        whatIfTable845.addCell(cell);

        cell = getPpCenteredCell(String.valueOf(max_surv), 0f,0f);
        whatIfTable845.addCell(cell);

        cell = getPpCenteredCell(String.valueOf(max_risk), 0f,0.5f);
        whatIfTable845.addCell(cell);

    }


    /**
     * This function use for create the Head of Agent Table
     * @param modePremiumAgent_t
     */
    private void CreateAgentTable(Paragraph modePremiumAgent_t) {

        // Ten headers; addAgentRows fills the same ten columns from indices 0 to 9 of a plan
        // array.
        PdfPCell cell;
        agentTable.setTotalWidth(PageSize.A4.getWidth());
        agentTable.setSpacingBefore(20f);
        agentTable.setWidthPercentage(100f);

        cell = getHeadCenteredCell("S.No.");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("DOC");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Age");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Plan");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Term/\nPPT");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Mode");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Sum Assured");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Basic\nPremium");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Rider\nPremium");
        agentTable.addCell(cell);

        cell = getHeadCenteredCell("Total\nPremium");
        agentTable.addCell(cell);

        modePremiumAgent_t.add(agentTable);
    }

    /**
     * Writes plan array indices 0 to 9: serial number, short DOC, age, plan number, term/PPT,
     * mode, sum assured, basic, rider and total premium.
     */
    private void addAgentRows(String[] plans) {
        PdfPCell cell;

        cell = getCenteredCell(plans[0]);
        agentTable.addCell(cell);

        cell = getCenteredCell(getSortYear(plans[1]));
        agentTable.addCell(cell);

        cell = getCenteredCell(plans[2]);
        agentTable.addCell(cell);

        cell = getCenteredCell(plans[3]);
        agentTable.addCell(cell);

        cell = getCenteredCell(plans[4]);
        agentTable.addCell(cell);

        cell = getCenteredCell(plans[5]);
        agentTable.addCell(cell);

        cell = getCenteredCell(plans[6]);
        agentTable.addCell(cell);

        cell = getCenteredCell(plans[7]);
        agentTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(plans[8]));
        agentTable.addCell(cell);

        cell = getCenteredCell(plans[9]);
        agentTable.addCell(cell);



    }


    /**
     * Five header cells, then five multi-line body cells that fill one row under them.
     */
    private void CreateRememberTable(Paragraph table) {
        PdfPCell cell;

        rememberTable.setTotalWidth(PageSize.A4.getWidth());
        rememberTable.setSpacingBefore(20f);
        rememberTable.setWidthPercentage(100f);

        cell = getHeadCenteredCell("Age Proof\n(any one)");
        rememberTable.addCell(cell);

        cell = getHeadCenteredCell("Address Proof\n(any one)");
        rememberTable.addCell(cell);

        cell = getHeadCenteredCell("Photo ID\n(any one)");
        rememberTable.addCell(cell);

        cell = getHeadCenteredCell("Income Proof\n(any one)");
        rememberTable.addCell(cell);

        cell = getHeadCenteredCell("For Child Policy\n(any one)");
        rememberTable.addCell(cell);

        cell = getCenteredCellMultiLine("Passport\nPan Card\n"
                +"Driving License\nSchool Certificate\n"+"Birth Certificate");
        rememberTable.addCell(cell);

        cell = getCenteredCellMultiLine("Voter's Card\nPassport\nElectric/Phone Bill\n"
                +"Ration Card\nRent Agreement\nBank Passbook\n"+
                "Driving License");
        rememberTable.addCell(cell);

        cell = getCenteredCellMultiLine("Voter's Card\nPassport\nPan Card\nDriving License");
        rememberTable.addCell(cell);

        cell = getCenteredCellMultiLine("Salary Slip\nForm 16\nIncome Tax Return\n"
                +"(If total premium exceed Rupees One Lakh)");
        rememberTable.addCell(cell);

        cell = getCenteredCellMultiLine("School Id Card\nFee Receipt\nProgress Card");
        rememberTable.addCell(cell);

        table.add(rememberTable);
    }


    /**
     * A single-column table with a heading and one multi-line cell of documents to bring.
     */
    private void CreateRequiredDocTable(Paragraph table) {

        PdfPCell cell;
        documentTable.setTotalWidth(PageSize.A4.getWidth());
        documentTable.setSpacingBefore(20f);
        documentTable.setWidthPercentage(100f);


        cell = getHeadCenteredCell("Please be ready with below documents");
        documentTable.addCell(cell);

        String redocuments = "\nOne Passport size photograph\n"
                +"For ECS Mode fill NACH FORM, For SB & Maturity fill NEFT FORM\n"
                +"For Monthly ECS mode required 2 monthly premium cheques\n"
                + "\n"+"Account payee cheque towards the premium in favour of\n"
                +"\"LIFE INSURANCE CORPORATION OF INDIA\"\n"
                + "\n"+"*If the SUC is more than  50 Lakh. Don't forget to fill FORM 3251(A & B)\n"
                +"PAN Card is mandatory if total premium payable during the year\n"
                +"under all policies is more than INR 50000.\n"
                +"Nominee ID Proof is Compulsory\n ";

        cell = getCenteredCellMultiLine(redocuments);
        documentTable.addCell(cell);

        table.add(documentTable);
    }


    private void CreateDisclaimerDocTable(Paragraph table) {

        PdfPCell cell;
        // A new table is needed because documentTable was already added to the required-documents
        // paragraph; adding more cells to it would append them there.
        documentTable = new PdfPTable(1);
        documentTable.setTotalWidth(PageSize.A4.getWidth());
        documentTable.setSpacingBefore(20f);
        documentTable.setWidthPercentage(100f);


        cell = getHeadCenteredCell("Disclaimer");
        documentTable.addCell(cell);

        String disc = "\nThis personalized illustration contains guaranteed and non-guaranteed benefits. "
                +"The purpose of this illustration is solely to help you understand the projected "
                +"benefits that may be possible in future. The presenter in no manner "
                + "is promising or giving a guarantee about such projected benefits."
                +" The actual non-guaranteed benefits will depend upon the future performance"
                +" of L.I.C. of India with respect to this product.\n\n";

        cell = getCenteredCellMultiLine(disc);
        documentTable.addCell(cell);

        table.add(documentTable);
    }

    /**
     * Shortens a slash-separated value whose third part has four characters to its last two, so
     * ab/cd/wxyz becomes ab/cd/yz. Any other third part is returned unchanged, and fewer than
     * three parts throws.
     */
    private String getSortYear(String year) {
        String[] darr = year.split("/");
        if(darr[2].length()==4) return darr[0]+"/"+darr[1]+"/"+darr[2].substring(2,4);
        else return year;
    }


    /**
     * Wraps the summary table in a paragraph and adds it to the chapter.
     */
    private void createSummaryCopy(Chapter dailKeypadIdeaMix_t) {
        Paragraph summaryPara = new Paragraph();
        CreateSummaryTable(summaryPara);
        dailKeypadIdeaMix_t.add(summaryPara);
    }

    /**
     * Adds an illustration note only when subject contains one of four plan titles; any other
     * subject adds nothing.
     */
    private void createIllustrate(Chapter chapIllustrate) {

        Paragraph blankParagraph = new Paragraph();
        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(PageSize.A4.getWidth());
        table.setWidthPercentage(100f);
        table.setSpacingBefore(10f);

        PdfPCell cell = null;

        if(subject.contains("Golden Money Back")){
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "illustartiion_golden_money_back.txt")));
        }else if(subject.contains("New Bima Shree")){
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "illustartiion_new_beema_shree.txt")));
        }else if(subject.contains("New Jeevan Shiksha")){
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "illustartiion_jeevan_shiksha.txt")));
        }else if(subject.contains("Estate Creation")){
            cell = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(),
                    "illustartiion_estate_creation.txt")));
        }

        if(cell!=null){
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setPadding(5);
            table.addCell(cell);

            blankParagraph.add(table);
            chapIllustrate.add(blankParagraph);
        }
    }

    /**
     * This function create the summary of PDF. in this risk cover (Normal), Risk Cover(Accidential),
     * totalPremium,  totalTaxSaved, totalNetPremium, totalMAR.
     * @param summary_t
     */
    private void CreateSummaryTable(Paragraph summary_t) {

        // The table goes into the paragraph before its rows are added. The paragraph holds the
        // same table object, so the later rows are still printed.
        PdfPCell cell;
        summaryTable.setTotalWidth(PageSize.A4.getWidth());
        summaryTable.setSpacingBefore(15f);
        summaryTable.setWidthPercentage(100f);
        summaryTable.setSplitRows(true);

        cell = getHeadCenteredCell("Description");
        summaryTable.addCell(cell);

        cell = getHeadCenteredCell("Amount in INR");
        summaryTable.addCell(cell);

        summary_t.add(summaryTable);

        cell = getLeftAlignedCell("Maximum Risk Cover");
        summaryTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(maxRCN));
        summaryTable.addCell(cell);

        cell = getLeftAlignedCell("Maximum Risk Cover Accidental");
        summaryTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(maxRCA));
        summaryTable.addCell(cell);

        cell = getLeftAlignedCell("Total Premium Paid");
        summaryTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(totalPremium));
        summaryTable.addCell(cell);

        cell = getLeftAlignedCell("Total Tax Saved");
        summaryTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(totalTaxSaved));
        summaryTable.addCell(cell);

        cell = getLeftAlignedCell("Net Premium");
        summaryTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(totalNetPremium));
        summaryTable.addCell(cell);

        cell = getLeftAlignedCell("SB/Maturity Amount");
        summaryTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(totalMAR));
        summaryTable.addCell(cell);
    }

    /**
     * Create Mode wise premium table and get the value from the modeWisePremium
     * string array.
     * @param modePremium_t
     */
    private void createMWPTable(Chapter modePremium_t) {
        // Only the first plan number is checked: annuity plans 189, 850, 857, 858 and 862 get the
        // pension table, and all others get the GST breakdown. Any exception drops the section.
        try{
            Paragraph modePrem = new Paragraph();
            Bundle modeBundle = getIntent().getBundleExtra("bundle");
            ArrayList<String> planNolist = modeBundle.getStringArrayList("planNolist");
            int planNo = Integer.parseInt(planNolist.get(0));
            if(planNo==189||planNo==850||planNo==858||planNo==857||planNo==862){
                CreateMWPTable189(modePrem);
            }else{
                CreateMWPTable(modePrem);
            }

            addEmptyLine(modePrem, 1);
            modePremium_t.add(modePrem);
        } catch (Exception e) {

            e.getMessage();

        }
    }

    /**
     * The "medical" text from the bundle is preferred. When that text is null or "N/A", the
     * requirement computed on the first page is used, and if both are missing the section is left
     * out.
     */
    private void addMedicalIntoPdf(Chapter medicalInfo) {
        try {
            final Anchor cPart = new Anchor("Medical Requirement", catFont);
            Paragraph medical =new Paragraph(cPart);
            Bundle bundle = getIntent().getBundleExtra("bundle");
            String medicalM =  bundle.getString("medical");
            if(medicalM==null||medicalM.equalsIgnoreCase("N/A")){
                if(getMedicalRequired()!=null) {

                    PdfPTable table = new PdfPTable(1);
                    table.setTotalWidth(PageSize.A4.getWidth());
                    table.setWidthPercentage(100f);
                    table.setSpacingBefore(3f);

                    PdfPCell cell = new PdfPCell(new Phrase(getMedicalRequired()));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPadding(5);
                    table.addCell(cell);

                    medical.add(table);
                    medicalInfo.add(medical);
                }
            }else{


                PdfPTable table = new PdfPTable(1);
                table.setTotalWidth(PageSize.A4.getWidth());
                table.setWidthPercentage(100f);
                table.setSpacingBefore(3f);

                PdfPCell cell = new PdfPCell(new Phrase(medicalM));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setPadding(5);
                table.addCell(cell);

                medical.add(table);
                medicalInfo.add(medical);

            }
        } catch (Exception e) {

            e.getMessage();
        }

    }


    /**
     * Fills the Mode Wise Premium table: each entry is "basic+GST=total".
     * @param modePremiumTable_t
     */
    private void CreateMWPTable(Paragraph modePremiumTable_t) {
        // Splits each "basic+GST=total" entry: "10000+450=10450" prints as 10000, 450 and 10450.
        // Index 3 (monthly) is not printed. An entry without "+" or "=" throws, and createMWPTable
        // then drops the table.
        PdfPCell cell;

        modePremTable.setTotalWidth(PageSize.A4.getWidth());
        modePremTable.setSpacingBefore(15f);
        modePremTable.setWidthPercentage(100f);
        modePremTable.setSplitRows(true);

        cell = getHeadCenteredCell("Mode");
        modePremTable.addCell(cell);

        cell = getHeadCenteredCell("Basic Premium");
        modePremTable.addCell(cell);

        cell = getHeadCenteredCell("GST");
        modePremTable.addCell(cell);

        cell = getHeadCenteredCell("Total Premium");
        modePremTable.addCell(cell);

        modePremiumTable_t.add(modePremTable);

        //-----------------[YEARLY]----------------------
        cell = getLeftAlignedCell("Yearly");
        modePremTable.addCell(cell);

        cell = getCenteredCell(modeWisePremium[0].substring(0,modeWisePremium[0].indexOf("+")));
        modePremTable.addCell(cell);

        cell = getCenteredCell(modeWisePremium[0].substring(modeWisePremium[0].indexOf("+")+1
                ,modeWisePremium[0].indexOf("=")));
        modePremTable.addCell(cell);

        cell = getCenteredCell(modeWisePremium[0].substring(modeWisePremium[0].indexOf("=")+1));
        modePremTable.addCell(cell);

        //------------------[HALF-YEARLY]---------------------
        cell = getLeftAlignedCell("Half Yearly");
        modePremTable.addCell(cell);

        cell = getCenteredCell(modeWisePremium[1].substring(0,modeWisePremium[1].indexOf("+")));
        modePremTable.addCell(cell);

        cell = getCenteredCell(modeWisePremium[1]
                .substring(modeWisePremium[1].indexOf("+")+1,modeWisePremium[1].indexOf("=")));
        modePremTable.addCell(cell);

        cell = getCenteredCell(modeWisePremium[1]
                .substring(modeWisePremium[1].indexOf("=")+1));
        modePremTable.addCell(cell);

        //-----------------[QUARTERLY]----------------------
        cell = getLeftAlignedCell("Quarterly");
        modePremTable.addCell(cell);

        // Quarterly, ECS and SSS may be "N/A", which fills three "N/A" cells; yearly and
        // half-yearly have no such check.
        if(!modeWisePremium[2].equalsIgnoreCase("N/A")){
            cell = getCenteredCell(modeWisePremium[2].substring(0,modeWisePremium[2].indexOf("+")));
            modePremTable.addCell(cell);

            cell = getCenteredCell(modeWisePremium[2]
                    .substring(modeWisePremium[2].indexOf("+")+1,modeWisePremium[2].indexOf("=")));
            modePremTable.addCell(cell);

            cell = getCenteredCell(modeWisePremium[2]
                    .substring(modeWisePremium[2].indexOf("=")+1));
            modePremTable.addCell(cell);
        }else{
            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);

            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);

            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);
        }

        //----------------------[ECS]---------------------
        cell = getLeftAlignedCell("Monthly ECS");
        modePremTable.addCell(cell);

        if(!modeWisePremium[4].equalsIgnoreCase("N/A")){
            cell = getCenteredCell(modeWisePremium[4].substring(0,modeWisePremium[4].indexOf("+")));
            modePremTable.addCell(cell);

            cell = getCenteredCell(modeWisePremium[4]
                    .substring(modeWisePremium[4].indexOf("+")+1,modeWisePremium[4].indexOf("=")));
            modePremTable.addCell(cell);

            cell = getCenteredCell(modeWisePremium[4]
                    .substring(modeWisePremium[4].indexOf("=")+1));
            modePremTable.addCell(cell);
        }else{
            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);

            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);

            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);
        }

        cell = getLeftAlignedCell("SSS");
        modePremTable.addCell(cell);

        if(!modeWisePremium[5].equalsIgnoreCase("N/A")){
            cell = getCenteredCell(modeWisePremium[5].substring(0,modeWisePremium[5].indexOf("+")));
            modePremTable.addCell(cell);

            cell = getCenteredCell(modeWisePremium[5]
                    .substring(modeWisePremium[5].indexOf("+")+1,modeWisePremium[5].indexOf("=")));
            modePremTable.addCell(cell);

            cell = getCenteredCell(modeWisePremium[5]
                    .substring(modeWisePremium[5].indexOf("=")+1));
            modePremTable.addCell(cell);
        }else{
            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);

            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);

            cell = getCenteredCell("N/A");
            modePremTable.addCell(cell);
        }

        //--------------------[DAILY]---------------------
        try {
            // The daily row divides the yearly total by 365 and rounds it, putting it in both the
            // basic and total columns with "-" for GST; 10450 gives 29.
            double yearlyPremium = Double.parseDouble(modeWisePremium[0]
                    .substring(modeWisePremium[0].indexOf("=")+1).trim());

            double dailyPremium = yearlyPremium/365;

            cell = getLeftAlignedCell("Daily(Approx.)");
            modePremTable.addCell(cell);

            cell = getCenteredCell(String.valueOf((int)Math.round(dailyPremium)));
            modePremTable.addCell(cell);

            cell = getCenteredCell("-");
            modePremTable.addCell(cell);

            cell = getCenteredCell(String.valueOf((int)Math.round(dailyPremium)));
            modePremTable.addCell(cell);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }


    /**
     * Annuity plans print the first four entries as they are, as pension amounts for yearly,
     * half-yearly, quarterly and monthly payment.
     */
    private void CreateMWPTable189(Paragraph modePremiumTable_t) {
        PdfPCell cell;

        annuityTable.setTotalWidth(PageSize.A4.getWidth());
        annuityTable.setSpacingBefore(15f);
        annuityTable.setWidthPercentage(100f);
        annuityTable.setSplitRows(true);

        cell = getHeadCenteredCell("Annuity Mode");
        annuityTable.addCell(cell);

        cell = getHeadCenteredCell("Pension");
        annuityTable.addCell(cell);

        modePremiumTable_t.add(annuityTable);

        //-----------------[YEARLY]----------------------
        cell = getLeftAlignedCell("Yearly");
        annuityTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(modeWisePremium[0]));
        annuityTable.addCell(cell);

        //-----------------[Half Yearly]----------------------
        cell = getLeftAlignedCell("Half Yearly");
        annuityTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(modeWisePremium[1]));
        annuityTable.addCell(cell);

        //-----------------[QUARTERLY]----------------------
        cell = getLeftAlignedCell("Quarterly");
        annuityTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(modeWisePremium[2]));
        annuityTable.addCell(cell);

        //-----------------[Monthly]----------------------
        cell = getLeftAlignedCell("Monthly");
        annuityTable.addCell(cell);

        cell = getCenteredCell(String.valueOf(modeWisePremium[3]));
        annuityTable.addCell(cell);

    }



    /**
     * Light-blue header cell with a fixed 35pt height; text longer than that is clipped.
     */
    private PdfPCell getHeadCenteredCell(String text) {

        BaseColor colorTresuryCd = WebColors.getRGBColor("#afdfe6");
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setFixedHeight(35);
        return cell;
    }

    /**
     * Header for the year table with no fixed height, so the two-line labels grow the row.
     */
    private PdfPCell getPpHeadCenteredCell(String text) {

        BaseColor colorTresuryCd = WebColors.getRGBColor("#afdfe6");
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(colorTresuryCd);
        cell.setPaddingTop(2);
        cell.setPaddingBottom(3);
        return cell;
    }


    /**
     * Body cell in 11pt with a fixed 25pt height.
     */
    private PdfPCell getCenteredCell(String text) {

        PdfPCell cell = new PdfPCell(new Phrase(text, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(25);
        return cell;
    }

    /**
     * Borderless 20pt cell used inside the first page's nested tables; the caller chooses the
     * alignment.
     */
    private PdfPCell getCellWithNoBorder(String text, int alignment) {

        PdfPCell cell = new PdfPCell(new Phrase(text,subFont));
        cell.setHorizontalAlignment(alignment);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(0);
        cell.setFixedHeight(20);
        return cell;
    }



    /**
     * No fixed height, so long multi-line text makes the row as tall as needed.
     */
    private PdfPCell getCenteredCellMultiLine(String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }


    /**
     * Year-table cell in 10pt with only a bottom border, plus left and right border widths chosen
     * by the caller; a 0.5pt value draws that side's edge.
     */
    private PdfPCell getPpCenteredCell(String text, float left_w, float right_w) {

        PdfPCell cell = new PdfPCell(new Phrase(text, FontSizePres));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(2);
        cell.setFixedHeight(25);
        cell.setBorderWidthLeft(left_w);
        cell.setBorderWidthRight(right_w);

        return cell;
    }

    private PdfPCell getLeftAlignedCell(String text) {

        PdfPCell cell = new PdfPCell(new Phrase(text, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setFixedHeight(25);
        return cell;
    }


    /**
     * Shows the "medical" string from the bundle; a missing bundle throws, and onCreate does not
     * catch it.
     */
    private void setMedicalReq() {
        Bundle modeBundle = getIntent().getBundleExtra("bundle");
        String medical = modeBundle.getString("medical");
        TextView med_txtV = (TextView)findViewById(R.id.medical_txtV);
        med_txtV.setText(medical);
    }

    /*-----------------------------------------------------------------------------------
	-----------[END OF PDF GENERATION METHOD]---------
	-----------------------------------------------------------------------------------*/


    private void addFeatureRow(Chapter chapter) {
        // Lists each plan's name with its feature text from the database, two cells per plan in a
        // one-column table. It also sets totalPlan to the number of plan names.
        FeatureTable.setTotalWidth(PageSize.A4.getBorderWidthLeft());
        FeatureTable.setSpacingBefore(15f);
        FeatureTable.setWidthPercentage(90f);
        Bundle modeBundle = getIntent().getBundleExtra("bundle");
        ArrayList<String> planlist = modeBundle.getStringArrayList("planlist");
        ArrayList<String> planNolist = modeBundle.getStringArrayList("planNolist");
        String[] plan_List_arr, plan_no_List_arr;
        totalPlan = planlist.size();

        plan_List_arr = new String[totalPlan];
        plan_no_List_arr = new String[totalPlan];

        plan_List_arr = planlist.toArray(plan_List_arr);
        plan_no_List_arr = planNolist.toArray(plan_no_List_arr);

        for(int iv = 0; iv<totalPlan; iv++){
            String planFeature = plan_List_arr[iv];
            String planNo = plan_no_List_arr[iv];
            addRow(getPlanDetails(planNo),planFeature);
        }
        chapter.add(FeatureTable);
    }

    /**
     * The second cell prints the details field, which getPlanDetails has just set to the same text
     * it returned.
     */
    private void addRow(String planDetail, String planFeature) {
        PdfPCell cell2 = new PdfPCell(new Phrase("Plan-:"+planFeature));
        cell2.setBackgroundColor(WebColors.getRGBColor("#90EE90"));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        FeatureTable.addCell(cell2);

        cell2 = new PdfPCell(new Phrase(String.valueOf(details)));
        cell2.setBackgroundColor(WebColors.getRGBColor("#E6FEE6"));
        FeatureTable.addCell(cell2);
    }

    /**
     * Looks up the feature text for a plan number and also stores it in details.
     */
    private String getPlanDetails(String pno) {
        DBAdapter db =DBAdapter.getAdapter(this.getBaseContext(),dbPath);
        details = db.getPlanFeature(pno);
        return details;
    }


    /**
     * Shows a dialog asking for a file name; OK passes the text to captureWV, and Cancel closes
     * the dialog.
     */
    private void getFileName() {
        //Get the Layout File
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.alert, null);

        //Create the Alert Object
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setView(promptsView);

        //Initialise the components
        TextView header = (TextView)promptsView.findViewById(R.id.textView1);
        header.setText("Enter File Name ");
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.UserInput);


        //Set the Button and the Dialog
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                                        int id) {

                                captureWV(userInput
                                        .getText().toString());
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                                        int id) {
                                dialog.cancel();
                            }
                        });

        //Display the file name dialog.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Takes the drawing cache of the whole window, compresses it as JPEG at quality 90, writes it
     * as fileName.png into the app folder and shows where it went. doShare runs even when the
     * bitmap was null or writing failed, and then shares whatever file holds.
     */
    public void captureWV(String fileName){
        View v1 = complete_rl.getRootView();

        v1.setDrawingCacheEnabled(true);

        Bitmap bmp = null;

        bmp = v1.getDrawingCache();

        if(bmp != null){

            FileOutputStream fos = null;
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            //saving the Bitmap to a byte array in JPEG
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytearrayoutputstream);

            try {

                File root = Environment.getExternalStorageDirectory();
                File dir = null;
                // The folder follows the same API-level-30 split as the PDF path.
                if (Build.VERSION.SDK_INT>=30   ) {
                    dir= new File(AppContext.context.getExternalFilesDir(null),"/Bliss Tab Plus");//using scoped storage and write files to app's external directory.
                }else{dir = new File(root, "/Bliss Tab Plus");}
                if (!dir.exists()) {
                    dir.mkdir();
                }
                dir.setReadOnly();
                file = new File(dir, fileName+".png");
                fos = new FileOutputStream(file);
                fos.write(bytearrayoutputstream.toByteArray());
                fos.close();

                Toast.makeText(getApplicationContext(),
                        "Your File Save to "+dir,
                        Toast.LENGTH_LONG).show();

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        doShare();
    }

    /**
     * Sends the file last stored by captureWV to a share chooser as an image stream; any failure
     * shows a toast.
     */
    public void doShare(){
        try {

            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/PNG");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent,"Share via"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Share failed, please try again later!",
                    Toast.LENGTH_LONG).show();
            e.getMessage();
        }
    }

    /**
     * Read by addYieldOption: "Not Opted" turns the row off, and "Without Tax" or "Both" add the
     * second yield.
     */
    public String getYieldOption() {
        return yieldOption;
    }

    public void setYieldOption(String yieldOption) {
        this.yieldOption = yieldOption;
    }

    /**
     * Rate from the first page's plan data; 0 until it is set.
     */
    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    /**
     * "Yes" or "No" for plans 849 and 852, read by the year-table header and rows.
     */
    public String getChargesDeduction() {
        return chargesDeduction;
    }

    public void setChargesDeduction(String chargesDeduction) {
        this.chargesDeduction = chargesDeduction;
    }

    /**
     * Text from MedicalReq, set while the first page is built and printed by addMedicalIntoPdf
     * when the bundle has no medical text.
     */
    public String getMedicalRequired() {
        return medicalRequired;
    }

    public void setMedicalRequired(String medicalRequired) {
        this.medicalRequired = medicalRequired;
    }

    /**
     * Runs generatePdf off the UI thread with a blocking progress dialog, then opens the result.
     * Orientation is locked first so turning the device does not rotate and recreate the activity
     * while the task still uses it.
     */
    private class WSTask  extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myPd_ring=ProgressDialog.show(IdeaMixActivity.this, "Please wait",
                    "Pdf generation is in process...", true);
            myPd_ring.setCancelable(false);
            myPd_ring.setInverseBackgroundForced(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        /**
         * Builds path/FileName.pdf on the worker thread; generatePdf handles its own exceptions,
         * so this catch rarely runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                generatePdf(path,FileName);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            return null;
        }

        /**
         * Back on the UI thread: dismisses the dialog and offers the PDF to a viewer. Orientation
         * stays locked to NOSENSOR after the task, and the success toast shows even if opening
         * fails.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myPd_ring.dismiss();

            try {
                loadDocInReader(path + "/" + FileName+".pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            Toast.makeText(getApplicationContext(),
                    "Pdf Created Successfully", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open generated pdf file in pdf reader
     * @param pathPdf
     */
    private void loadDocInReader(String pathPdf) {
        // Opens the PDF through the FileProvider authority, which must match the provider declared
        // for the app. Read and write access go with the URI to the chosen viewer, and a missing
        // file only shows a toast.
        try {

            File file = new File(pathPdf);


            if (file.exists()) {

                Intent target = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider",file);

                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                target.setDataAndType(fileUri, "application/pdf");

                startActivity(Intent.createChooser(target, "Open With..."));
            } else {
                Toast.makeText(getApplicationContext(),
                        "File not found!", Toast.LENGTH_SHORT)
                        .show();

            }

        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * Reports whether a package with the given name is installed, by asking PackageManager for its
     * info and treating NameNotFoundException as "not installed".
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

}
