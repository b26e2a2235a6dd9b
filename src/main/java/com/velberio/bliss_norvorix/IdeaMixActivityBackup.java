/*
 * Shows a year-by-year illustration of one or more insurance plans passed in through the launching
 * Intent, totals it on screen, and renders the same data as a multi-chapter A4 PDF with iText.
 * onCreate reads the plan model and the plan lists, then builds the on-screen rows with addRow,
 * which also adds into the static maxima and totals. It then shows the summary, writes XML and
 * starts the theme picker. The picker's result, or the SaveAs screen's result, sets the output
 * path and name and starts WSTask, which runs generatePdf off the main thread and then opens the
 * file in a PDF viewer. generatePdf sets the title with addHeading, adds a cover page chosen by
 * plan count, then addContent creates fresh iText tables in fields and fills chapters from the
 * intent extras and the static totals. The totals are static and are only ever added to, so they
 * are cleared in onCreate and onBackPressed, and addRow must run before anything reads them.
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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fenbetec.IdeaMixConstants;

import register.Info_Text;

import util.DBAdapter;
import util.TextFileReader;
import util.Utilities;
import util.XMLWriter;
import util.xirrCalc.Transaction;
import util.xirrCalc.Xirr;

/**
 * Everything is driven by launch extras. The "bun" bundle carries the IdeaMixModel under "model".
 * The "bundle" bundle carries the "planlist" and "planNolist" string lists plus "modePrem" and
 * "medical". Plain extras carry "plansDetails", "modeWisePremium", "whatIfScenario", "planInfo"
 * and the "Pension" flag. getIntent is read again while each PDF is being built, so these extras
 * are used for the whole life of the screen.
 */
public class IdeaMixActivityBackup extends Activity {
	private RelativeLayout complete_rl;
	/**
	 * Running sum of each preview row's purchase price, added in addRow. It appears on the
	 * single-plan cover when an annuity mode is set, and it is the premium of the extra pension
	 * row in the agent copy.
	 */
	private static long totalPurchasePrice;
	/**
	 * Created anew by addContent at the start of every PDF build and then filled by the Create and
	 * add helpers, which assume the objects already exist. Calling a helper outside addContent
	 * would find null on the first build, or append to the previous build's table afterwards.
	 */
	PdfPTable agentTable,Table,summaryTable,modePremTable,FeatureTable,modeWisePremiumTable,whatIfTable,
	whatIfTable845;
	/**
	 * table receives the data rows built by addRow; table1 only gets scrolling and padding
	 * settings here.
	 */
	private TableLayout table,table1;
	private LinearLayout content;
	private TableRow table_row;
	/**
	 * Twelve labels in the same order as the twelve cells addRow builds for each row: year, age,
	 * the two covers, the premium figures, the amounts received, then the loan and encashment
	 * values.
	 */
	private List<String> columnNames;
	/**
	 * Deserialised once in onCreate and the source of linkedMap, the starting age and the customer
	 * name. The PDF helpers read a fresh copy from the intent when they need the starting age
	 * again.
	 */
	private IdeaMixModel ideaMixModel;
	/**
	 * dbPath is the app's private databases directory, handed to DBAdapter.getAdapter for plan
	 * defaults and plan features. details holds the last feature text fetched by getPlanDetails.
	 */
	private String dbPath,details ;
	private TextView loan_tv,surrender_tv,loan_tv_tbl,surrender_tv_tbl,age_tv_head,rcn_tv_head,rca_tv_head,
	age_tv_tbl,rcn_tv_tbl,rca_tv_tbl;
	private TableRow summary_tr2,summary_tr3;
	/**
	 * Static age is a moving counter. onCreate seeds it from the model, the cover pages overwrite
	 * it from the plan details, and displayPreviewPdf and createWhatIfScenario reset it before
	 * their loops. That reset lets addRows and addWhatIfRows print it and post-increment it once
	 * per row.
	 */
	private static int age;
	/**
	 * maxRCN and maxRCA keep the largest normal and accidental cover over all rows. totalMAR and
	 * totalNetAmnt are the sums of the amount received and net amount received columns. addRow
	 * fills all four.
	 */
	private static long maxRCA,maxRCN,totalMAR,totalNetAmnt;
	private Button Email,SavePdf;
	/**
	 * Year or row number mapped to that row's figures. Every table in this class walks the map in
	 * its own iteration order, so row order on screen and in the PDF follows that order.
	 */
	private static Map<Integer, PreviewModel> linkedMap;
	/**
	 * Column sums for premium, net premium and tax saved, built in addRow and read by the
	 * on-screen summary, the XML writer and the PDF summary table.
	 */
	private static int totalPremium,totalNetPremium, totalTaxSaved;
	private static String name;
	/**
	 * Plan limits read from the database by getPlanDefaultsInfo, keyed by the IdeaMixConstants ids
	 * and read back through getPlanDef.
	 */
	private Map<Integer, String> planDefaults;
	/**
	 * Text forms of those limits. addFirstPage prints them in its criteria table, and getModeName
	 * turns modes, a string of mode letters, into display text.
	 */
	private String maxSum,maxAge,maxTerm,minSum,minAge,minTerm,modes;
	/**
	 * Output folder for the PDF. It stays empty until a picker result sets it, and the Email
	 * button's length check depends on that.
	 */
	private String path="";
	/**
	 * PDF base name without the .pdf suffix, normally the customer name, an underscore and the
	 * age.
	 */
	private String FileName ="";
	Bitmap selected_bitmap;
	final Context context = this;
	private int totalPlan=0;
	/**
	 * The two icon indexes pick from getDrawablesIcon's eight entries for the left and right logos
	 * of the agent strip. The total_ fields hold the premium and amount columns of the two what-if
	 * scenarios, summed by addWhatIfRows and printed by CreateWhatIfTableFooter.
	 */
	private int iconIndex_left=0,iconIndex_right=0,total_pp1 = 0,total_pp2= 0,total_ap1= 0,total_ap2= 0;
	private String secondIconImagePath=null,plan_no;
	/**
	 * Shown in WSTask.onPreExecute and dismissed in onPostExecute. It cannot be cancelled, so the
	 * user waits for the build to finish.
	 */
	private ProgressDialog myPd_ring=null;
	/**
	 * Agent details from Info_Text. onCreate reads positions 0 to 5 into the agent text block, 6
	 * and 7 as icon indexes and 8 as an image path.
	 */
	private String []infotextdata=null;
	private File file;
	/**
	 * Options from the theme picker and the agent info. A presentationTitle longer than one
	 * character replaces the computed subject, and agentCopy equal to "true", ignoring case, adds
	 * the agent chapter.
	 */
	private String agentName="",agentMobile="",agentInfo="",presentationTitle="",agentCopy = "false";
	private Info_Text infotxt;
	/**
	 * Whether the mode-wise premium tables go into the PDF. null, which is its value before any
	 * picker result, counts as true in addContent.
	 */
	private Boolean showModeWisePrem;

	/**
	 * Plan_no and Plan_name hold the last entries of the two plan lists, set by SetSuitableImage.
	 * They choose backgrounds, titles, headings and the family-cover layout.
	 */
	private String Plan_no =null;
	private String Plan_name =null;
	/**
	 * PDF title text, set by addHeading during each build. It is used again to pick the advantage
	 * and illustration text files and as the email subject.
	 */
	private String subject =null;
	/**
	 * Shared iText fonts: BigFont for the cover slogan, catFont for chapter and title anchors,
	 * semiFont for the yield line, FontSize for cover labels and FontSizePres for table body
	 * cells.
	 */
	private static Font BigFont = new Font(Font.FontFamily.TIMES_ROMAN, 22, Font.BOLD, BaseColor.BLUE);
	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD, BaseColor.BLACK);
	private static Font semiFont = new Font(Font.FontFamily.HELVETICA, 15, Font.NORMAL,BaseColor.BLACK);
	private static Font FontSize = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLD, BaseColor.BLACK);
	private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 14);
	private static Font FontSizePres = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL, BaseColor.BLACK);
	/**
	 * Mode-wise premium strings from the "modePrem" list. CreateMWPTable parses the number after
	 * an "=" in the first one. The field stays null when the list is missing, which keeps the
	 * per-mode premium table out of the PDF.
	 */
	private String []prem =null;     
	/**
	 * Set from plan detail position 16. "Not Opted" keeps the yield line out of the PDF, "Without
	 * Tax" or "Both" add a second figure, and any other value shows only the with-tax figure.
	 */
	private String yieldOption = "Not Opted";
	/**
	 * Service tax rate from plan detail position 17, set only by addFirstPage. addYieldOption
	 * passes it on when it computes premiums for the without-tax figure.
	 */
	private double serviceTax = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presentation);

		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDialog().build();
		StrictMode.setThreadPolicy(policy); 


		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		// Runtime.gc only asks the collector to run; nothing below depends on it having done so.
		Runtime.getRuntime().gc();

		// Built from the package name so that it points at this app's own databases directory.
		dbPath = "/data/data/" + this.getPackageName() + "/" + "databases" + "/";

		columnNames =new ArrayList<String>();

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

		infotxt = new Info_Text();
		infotextdata = infotxt.getAgentInfoFromText();

		// The totals are static and addRow only adds to them, so they are cleared here before
		// displayPreview runs. Otherwise a second visit in the same process would start from the
		// previous screen's sums.
		maxRCN = 0; maxRCA =0;

		totalPremium = 0;totalNetPremium = 0;totalTaxSaved=0;totalMAR=0;totalNetAmnt=0;totalPurchasePrice=0;

		// Any bad entry stops the rest of this block. With a missing or non-numeric position 6,
		// the name, mobile and text block are kept, both icon indexes stay 0 and the image path
		// stays null.
		if(infotextdata != null)
		{
			try
			{
				agentName = infotextdata[0];
				agentMobile	= infotextdata[5];
				agentInfo="Prepared By:\n"+infotextdata[0]+"\n"+infotextdata[1]+"\n"+infotextdata[2]+
						"\n"+infotextdata[3]+"\nCall: "+infotextdata[5]+"\n"+infotextdata[4];
				iconIndex_left	= Integer.parseInt(infotextdata[6]);
				iconIndex_right	= Integer.parseInt(infotextdata[7]);
				secondIconImagePath = infotextdata[8];
			}
			catch(Exception e)
			{
				e.getMessage();
			}
		}

		// The "bun" bundle must carry the model. Without it getSerializable is called on null and
		// the screen fails to start.
		Bundle b = getIntent().getBundleExtra("bun");
		ideaMixModel = (IdeaMixModel)b.getSerializable("model");
		linkedMap =ideaMixModel.getLinkedMap();
		age =ideaMixModel.getAge();
		name=ideaMixModel.getName();

		table = (TableLayout) findViewById(R.id.table);
		content = (LinearLayout) findViewById(R.id.plan_Layout);
		table1  = (TableLayout) findViewById(R.id.table1);
		complete_rl = (RelativeLayout) findViewById(R.id.complete_rl);
		SavePdf = (Button) findViewById(R.id.btn_SavePdf);
		Email = (Button) findViewById(R.id.btn_SendMail);

		// These heading views are relabelled later. SetSuitableImage renames the loan and
		// surrender headings for plan numbers containing 835, and addRow renames the age and cover
		// headings for the family-cover plan.
		loan_tv = (TextView)findViewById(R.id.loan_tv_head);
		surrender_tv = (TextView) findViewById(R.id.surrender_tv_head);

		loan_tv_tbl = (TextView)findViewById(R.id.loan_tv_tbl);
		surrender_tv_tbl = (TextView) findViewById(R.id.surr_tv_tbl);
		
		age_tv_head = (TextView) findViewById(R.id.age_tv_head);
		rcn_tv_head = (TextView) findViewById(R.id.rcn_tv_head);
		rca_tv_head = (TextView) findViewById(R.id.rca_tv_head);
		
		age_tv_tbl = (TextView) findViewById(R.id.age_tv_tbl);
		rcn_tv_tbl = (TextView) findViewById(R.id.rcn_tv_tbl);
		rca_tv_tbl = (TextView) findViewById(R.id.rca_tv_tbl);
		
		summary_tr2 = (TableRow) findViewById(R.id.summary_tr2);
		summary_tr3 = (TableRow) findViewById(R.id.summary_tr3);
		
		table_row = (TableRow)findViewById(R.id.table_row);
		
		table.setHorizontalScrollBarEnabled(true);
		table.setPadding(5, 0, 5, 15);
		table1.setHorizontalScrollBarEnabled(true);
		table1.setPadding(5, 5, 5, 0);

		// Order matters here. SetSuitableImage sets Plan_no and Plan_name, which addRow reads, and
		// displayPreview fills the static totals that dispSummary and the XML writer show.
		showPersonInfo();

		SetSuitableImage();

		displayPreview();

		dispSummary();

		// Fills prem, which addContent checks later before adding the per-mode premium table.
		setModeWisePremium();

		setMedicalReq();

		// The XML receives the totals just summed by displayPreview, so it has to come after it.
		new XMLWriter(linkedMap,name,""+age,maxRCA, maxRCN,totalPremium,totalTaxSaved,totalNetPremium,
				totalMAR).writeXML();

		// The theme picker opens straight away, and its result under request 101 is what builds
		// and opens the first PDF.
		callForImageSelection();

		// Saving again also goes through the picker, so every PDF build uses the latest theme
		// choice.
		SavePdf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try
				{
					callForImageSelection();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// With an output path and name from an earlier build, the PDF is emailed. Otherwise SaveAs
		// opens under request 1, and its result sets the path and name and starts a build instead.
		// Before any build, path and FileName are both "", so this check fails.
		Email.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				if((path.length()>=5)&&(FileName.length()>=2))
				{
					SendEmail();
				}
				else
				{
					try
					{
						Intent i = new Intent(IdeaMixActivityBackup.this, SaveAs.class);
						Bundle b = new Bundle();
						b.putString("type", "Save");
						i.putExtras(b);
						startActivityForResult(i,1);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			}
		});

		// Colours the label red while the finger is down and black on release. Returning false
		// leaves the event to the button, so its click listener still runs.
		SavePdf.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					SavePdf.setTextColor(Color.RED);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					SavePdf.setTextColor(Color.BLACK);
				}
				return false;
			}
		});

		// Same pressed-state colouring for the email button.
		Email.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Email.setTextColor(Color.RED);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					Email.setTextColor(Color.BLACK);
				}
				return false;
			}
		});

	}

	/**
	 * Adds number one-space paragraphs as blank lines; zero or a negative number adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}

	/**
	 * Request code 101 is handled in onActivityResult, which reads the chosen theme bitmap, title
	 * and options and then starts a build.
	 */
	private void callForImageSelection()
	{
		Intent it = new Intent(this, ThemeActivity.class);
		startActivityForResult(it, 101);
	}

	/**
	 * If the "bundle" bundle or its "modePrem" list is missing, the outer catch leaves the table
	 * hidden and prem null. The screen shows entries 0, 1, 2, 4 and 5 in the five text views. With
	 * fewer entries the inner catch stops at the first missing one, so a three-entry list fills
	 * only the first three views.
	 */
	private void setModeWisePremium()
	{
		try
		{
			Bundle b = getIntent().getBundleExtra("bundle");
			ArrayList<String> list = b.getStringArrayList("modePrem");

			int size	= list.size();

			if(size>0)
			{
				prem = new String[size];  
				prem= list.toArray(prem);

				TableLayout tv =  (TableLayout) findViewById(R.id.mode_pre_table);
				tv.setVisibility(View.VISIBLE);

				TextView yly = (TextView) findViewById(R.id.yly_txtV);
				TextView hly = (TextView) findViewById(R.id.hly_txtV);
				TextView qrly = (TextView) findViewById(R.id.qrly_txtV);
				TextView mly = (TextView) findViewById(R.id.mly_txtV);
				TextView sss = (TextView) findViewById(R.id.sss_txtV);

				try
				{
					yly.setText(prem[0]);
					hly.setText(prem[1]);
					qrly.setText(prem[2]);
					mly.setText(prem[4]);
					sss.setText(prem[5]);
				}
				catch(Exception e)
				{
					e.getMessage();
				}
			}
		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Reads both plan lists from "bundle". totalPlan is the size of the plan number list, and both
	 * array copies are sized to it.
	 */
	private void SetSuitableImage() {
		Bundle bundle = null;
		bundle = getIntent().getBundleExtra("bundle");

		ArrayList <String> list1 = bundle.getStringArrayList("planlist");
		ArrayList <String> list2 = bundle.getStringArrayList("planNolist");
		totalPlan = list2.size();
		String[] planList = new String[totalPlan];
		planList = list1.toArray(planList);
		String[] planNoList = new String[totalPlan];
		planNoList = list2.toArray(planNoList);

		int count;
		String strngName;

		// The loop keeps only the last plan's number and name, so with several plans every later
		// check uses the final entry. With empty lists the loop never runs, Plan_no stays null and
		// the contains call below throws, so at least one plan is required.
		for (count = 0; count < totalPlan;count++)
		{    
			strngName = planNoList[count];
			Plan_no=strngName;
			strngName = planList[count];
			Plan_name=strngName;
		}
		
		// Plan numbers containing 835 get NAV and encashment headings, in both the header copy and
		// the table copy.
		if(Plan_no.contains("835"))
		{
			loan_tv.setText(" NAV ");
			surrender_tv.setText("Encash. Val.");
			loan_tv_tbl.setText(" NAV ");
			surrender_tv_tbl.setText("Encash. Val.");
		}
		
		Runtime.getRuntime().gc();
		// For a mix, the background follows the last plan's name. The first four names must match
		// exactly apart from case, including their leading space; the rest only need to be
		// contained. The family-cover name also hides the second and third summary rows.
		if(totalPlan > 1)
		{
			if(Plan_name.equalsIgnoreCase(" Retire Rich - I"))
			{
				content.setBackgroundResource(R.drawable.retire1);
			}
			else if(Plan_name.equalsIgnoreCase(" Retire Rich - II"))
			{
				content.setBackgroundResource(R.drawable.retire2);
			}
			else if(Plan_name.equalsIgnoreCase(" New Bima Shree"))
			{
				content.setBackgroundResource(R.drawable.bp_bimashree);
			}
			else if(Plan_name.equalsIgnoreCase(" Crorpati Forever"))
			{
				content.setBackgroundResource(R.drawable.bp_cf);
			}
			else if(Plan_name.contains("New Jeevan Shiksha"))
			{
				content.setBackgroundResource(R.drawable.bp_jeevan_shiksha);
			}
			else if(Plan_name.contains(" Happy Family"))
			{
				content.setBackgroundResource(R.drawable.blisstabplus);
				summary_tr2.setVisibility(View.GONE);
				summary_tr3.setVisibility(View.GONE);
			}
			else
			{
				content.setBackgroundResource(R.drawable.blisstabplus);
			}
		}
		else
		{
			// For a single plan, one check by name comes first, then substrings of the plan number
			// are tested in order and the first hit wins. So 914 shares the 814 image and 935 the
			// 835 one, and a number matching none gets the default background.
			if(Plan_name.contains("Golden Money Back"))
			{
				content.setBackgroundResource(R.drawable.bc_golden_money_back);
			}
			else if(Plan_no.contains("189"))
			{
				content.setBackgroundResource(R.drawable.b189);
			}
			else if(Plan_no.contains("814")||Plan_no.contains("914"))
			{
				content.setBackgroundResource(R.drawable.b814);
			}
			else if(Plan_no.contains("815")||Plan_no.contains("915"))
			{
				content.setBackgroundResource(R.drawable.b815);
			}
			else if(Plan_no.contains("816")||Plan_no.contains("916"))
			{
				content.setBackgroundResource(R.drawable.b816);
			}
			else if(Plan_no.contains("817")||Plan_no.contains("917"))
			{
				content.setBackgroundResource(R.drawable.b817);
			}
			else if(Plan_no.contains("818"))
			{
				content.setBackgroundResource(R.drawable.b818);
			}
			else if(Plan_no.contains("820")||Plan_no.contains("920"))
			{
				content.setBackgroundResource(R.drawable.b820);
			}
			else if(Plan_no.contains("821")||Plan_no.contains("921"))
			{
				content.setBackgroundResource(R.drawable.b821);
			}
			else if(Plan_no.contains("822"))
			{
				content.setBackgroundResource(R.drawable.b822);
			}

			else if(Plan_no.contains("823"))
			{
				content.setBackgroundResource(R.drawable.b823);
			}
			else if(Plan_no.contains("826"))
			{
				content.setBackgroundResource(R.drawable.b826);
			}

			else if(Plan_no.contains("830"))
			{
				content.setBackgroundResource(R.drawable.b830);
			}
			else if(Plan_no.contains("827"))
			{
				content.setBackgroundResource(R.drawable.b827);
			}
			else if(Plan_no.contains("831"))
			{
				content.setBackgroundResource(R.drawable.b831);
			}

			else if(Plan_no.contains("832")||Plan_no.contains("932"))
			{
				content.setBackgroundResource(R.drawable.b832);
			}
			else if(Plan_no.contains("833")||Plan_no.contains("933"))
			{
				content.setBackgroundResource(R.drawable.b833);
			}
			else if(Plan_no.contains("834")||Plan_no.contains("934"))
			{
				content.setBackgroundResource(R.drawable.b834);
			}
			else if(Plan_no.contains("835")||Plan_no.contains("935"))
			{
				content.setBackgroundResource(R.drawable.b835);
			}
			else if(Plan_no.contains("836")||Plan_no.contains("936"))
			{
				content.setBackgroundResource(R.drawable.b836);
			}
			else if(Plan_no.contains("837"))
			{
				content.setBackgroundResource(R.drawable.b837);
			}
			else if(Plan_no.contains("838"))
			{
				content.setBackgroundResource(R.drawable.b838);
			}
			else if(Plan_no.contains("850"))
			{
				content.setBackgroundResource(R.drawable.b850);
			}
			else
			{
				content.setBackgroundResource(R.drawable.blisstabplus);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 1 comes from SaveAs, whose returned "bundle" gives the folder and the base name
		// before a build starts. A cancelled result with no intent throws on the first line, ends
		// in the catch, and no build happens.
		if(requestCode == 1)
		{
			try
			{
				Bundle b = intent.getBundleExtra("bundle");
				path = b.getString("filepath");
				FileName = b.getString("filename");
				new WSTask().execute();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(requestCode == 101)
		{
			try{
				int id = Integer.parseInt(intent.getStringExtra("BMP_id"));
				presentationTitle = intent.getStringExtra("title");
				agentCopy = intent.getStringExtra("agntCpy");
				showModeWisePrem = intent.getBooleanExtra("modeWisePrem", true);
				InputStream is = getResources().openRawResource(id);

				// inSampleSize 1 decodes the theme image at full resolution. decodeStream returns
				// null for undecodable data, and the cover page then has no theme image.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				try
				{
					selected_bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is,1024), null,options);				
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The resource stream is closed whether or not decoding worked.
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				// The app's folder is created if it is missing, because the signature image is
				// looked up there. The PDF itself goes to the storage root that path is set to
				// below.
				String path_ = Environment.getExternalStorageDirectory().getPath();
				File f = new File(path_ + File.separator + "Bliss Tab Plus");

				if (!f.exists()) {
					f.mkdir();
				}
				path = Environment.getExternalStorageDirectory().getPath();
				// The base name is the customer name, an underscore and the age, so name X with
				// age 35 gives X_35 and the file X_35.pdf.
				FileName = name+"_"+ideaMixModel.getAge();
				new WSTask().execute();
			}
			catch(Exception e)
			{
			}
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_norvorix, menu);
		return true;
	}

	/**
	 * Clears the static maxima and totals before closing, so a later visit in the same process
	 * starts from zero.
	 */
	@Override
	public void onBackPressed() {

		maxRCN = 0; maxRCA =0;

		totalPremium = 0;totalNetPremium = 0;totalTaxSaved=0;totalMAR=0;totalNetAmnt=0;

		totalPurchasePrice = 0;
		
		finish();
	}

	/**
	 * Tries a first preferred viewer package, then a second, then any app that handles ACTION_VIEW
	 * for PDFs. On Android N and later each branch shares a FileProvider content URI with a read
	 * grant; earlier versions get a plain file URI. The first two branches show a toast when the
	 * file is missing, and the last one only shows it when no app can open the file. Errors end
	 * silently in the catch.
	 */
	private void loadDocInReader(String path) {
		try
		{
			if(appInstalledOrNot("com.adobe.reader"))
			{
				File file = new File(path);
				if(file.exists())
				{
					Intent intent = new Intent();
					intent.setPackage("com.adobe.reader");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
					{
						// The authority must match a FileProvider declared for the app, and the
						// file must lie under one of its configured paths. Otherwise getUriForFile
						// throws and the catch ends the method.
						Uri pdfURI = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", file);
						
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(pdfURI, "application/pdf");
					}
					else
					{
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					}
					startActivity(intent);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Install PDF viewer to view this pdf file.", Toast.LENGTH_SHORT).show();
				}
			}
			else if(appInstalledOrNot("com.google.android.apps.pdfviewer"))
			{
				File file = new File(path);
				if(file.exists())
				{
					Uri path1 = Uri.fromFile(file);
					Intent intent = new Intent();
					intent.setPackage("com.google.android.apps.pdfviewer");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
					{
						Uri pdfURI = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", file);
						
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(pdfURI, "application/pdf");
					}
					else
					{
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					}
					
					startActivity(intent);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Install PDF viewer to view this pdf file.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				File file = new File(path);
				if(file.exists())
				{

					Intent intent = new Intent(Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
					{
						Uri pdfURI = FileProvider.getUriForFile(this, "com.velberio.bliss_norvorix.provider", file);
						
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(pdfURI, "application/pdf");
					}
					else
					{
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					}
					// Only this generic branch asks the package manager whether any app can open
					// the intent first, because startActivity with no handler throws.
					List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
					if(infos.size() > 0 )
					{
						startActivity(intent);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Install PDF viewer to view this pdf file.", Toast.LENGTH_SHORT).show();
						return;
					}

				}

			}

		}

		catch(Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * becomes false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed ;
	}

	/**
	 * Fills the name and age views from the fields set in onCreate.
	 */
	private void showPersonInfo()
	{
		TextView name_txtv = (TextView) findViewById(R.id.name_txtv);
		TextView age_txtv = (TextView) findViewById(R.id.age_txtv);
		name_txtv.setText(name);
		age_txtv.setText(String.valueOf(age));
	}

	/**
	 * Adds one on-screen row per map entry, passing the key as the row's year number and stripe
	 * selector. addRow also feeds the static totals, so this must run only once per screen.
	 */
	private void displayPreview() {
		Iterator<Integer> iterator = linkedMap.keySet().iterator();
		while (iterator.hasNext())
		{
			int key1 = iterator.next();
			PreviewModel model = linkedMap.get(key1);
			addRow(model, key1);
			// Hides the template row from the layout so that only the generated rows show.
			table_row.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Writes the header into Table, then one row per entry. The starting age is re-read from the
	 * intent model because the cover page has just overwritten the static age from the plan
	 * details; addRows then advances it row by row.
	 */
	private void displayPreviewPdf(Chapter cp) {
		CreateTable();
		Iterator<Integer> iterator = linkedMap.keySet().iterator();
		Bundle b = getIntent().getBundleExtra("bun");
		IdeaMixModel ideaMixModel1 = (IdeaMixModel)b.getSerializable("model");
		age = ideaMixModel1.getAge(); 
		while (iterator.hasNext())
		{
			int key1 = iterator.next();
			PreviewModel model = linkedMap.get(key1);
			addRows(model, key1);
		}

		cp.add(Table);

	}

	/**
	 * The four scenario totals and age are reset so that a second build does not carry over sums.
	 * j numbers the rows from 1 in map order, and addWhatIfRows uses it to choose each row's
	 * scenario values. The footer needs the finished totals, so it is added after the rows.
	 */
	private void createWhatIfScenario(Chapter cp) {
		CreateWhatIfTableHeader(cp);
		Iterator<Integer> iterator = linkedMap.keySet().iterator();
		Bundle b = getIntent().getBundleExtra("bun");
		IdeaMixModel ideaMixModel1 = (IdeaMixModel)b.getSerializable("model");
		age = ideaMixModel1.getAge(); 
		total_pp1 = 0; total_pp2 = 0; total_ap1 = 0; total_ap2 = 0;
		int j=1;
		while (iterator.hasNext())
		{
			int key1 = iterator.next();
			PreviewModel model = linkedMap.get(key1);
			addWhatIfRows(model, key1,j);
			j++;
		}

		cp.add(whatIfTable);
		CreateWhatIfTableFooter(cp);
	}

	/**
	 * One row per what-if model from the "whatIfScenario" extra, numbered from pay-up year 3. For
	 * each model the loop sums every amount received and keeps the first nonzero one and the last
	 * one. For example, amounts 0, 5000, 5000 and 200000 give 210000, 5000 and 200000. An empty
	 * list adds only the header; a model with no rows leaves cashval_moddel null, and the catch
	 * then ends the method without adding the table.
	 */
	private void createWhatIfScenario845(Chapter cp) {
		try 
		{
			CreateWhatIfTableHeader845(cp);
			ArrayList<IdeaMixModel> whatIfLst= (ArrayList<IdeaMixModel>) getIntent().getSerializableExtra("whatIfScenario");
			int pay_up_no= 3;
			
			for (IdeaMixModel whatIfModel: whatIfLst)
			{
				long survival_benefit =0;
				long trb_cover=0;
				long max_cash_value=0;
				PreviewModel cashval_moddel= null;
				
				Iterator<Integer> itr1= whatIfModel.getLinkedMap().keySet().iterator();
				
				while (itr1.hasNext()) 
				{
					cashval_moddel= whatIfModel.getLinkedMap().get(itr1.next());
					survival_benefit+=cashval_moddel.getAmountRecieved();
					if(trb_cover==0)
						trb_cover=cashval_moddel.getAmountRecieved();
				}
				max_cash_value = cashval_moddel.getAmountRecieved();
				addWhatIfRows845(pay_up_no, survival_benefit, max_cash_value, trb_cover);
				pay_up_no++;
			}

			cp.add(whatIfTable845);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}									
	}
	
	
	/**
	 * Builds one on-screen row of twelve centred text views inside a black TableRow; the one-pixel
	 * margins let the black show through as grid lines. Even indexes get the gradient drawable and
	 * odd ones white, so key 2 is shaded and key 3 is not. Besides displaying the row, it updates
	 * the static maxima and sums.
	 */
	private void addRow(PreviewModel model,int index) {

		LayoutParams lprams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lprams.setMargins(1,1, 1, 1);

		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		TextView tv1 =new TextView(this);
		TextView tv2 =new TextView(this);
		TextView tv3 =new TextView(this);
		TextView tv4 =new TextView(this);
		TextView tv5 =new TextView(this);
		TextView tv6 =new TextView(this);
		TextView tv7 =new TextView(this);
		TextView tv8 =new TextView(this);
		TextView tv9 =new TextView(this);
		TextView tv10 =new TextView(this);
		TextView tv11 =new TextView(this);
		TextView tv12 =new TextView(this);

		tv1.setTextSize(18);
		tv2.setTextSize(18);
		tv3.setTextSize(18);
		tv4.setTextSize(18);
		tv5.setTextSize(18);
		tv6.setTextSize(18);
		tv7.setTextSize(18);
		tv8.setTextSize(18);
		tv9.setTextSize(18);
		tv10.setTextSize(18);
		tv11.setTextSize(18);
		tv12.setTextSize(18);

		tv1.setGravity(Gravity.CENTER);
		tv2.setGravity(Gravity.CENTER);
		tv3.setGravity(Gravity.CENTER);
		tv4.setGravity(Gravity.CENTER);
		tv5.setGravity(Gravity.CENTER);
		tv6.setGravity(Gravity.CENTER);
		tv7.setGravity(Gravity.CENTER);
		tv8.setGravity(Gravity.CENTER);
		tv9.setGravity(Gravity.CENTER);
		tv10.setGravity(Gravity.CENTER);
		tv11.setGravity(Gravity.CENTER);
		tv12.setGravity(Gravity.CENTER);

		if(index%2==0)
		{
			tv1.setBackgroundResource(R.drawable.gradient);
			tv3.setBackgroundResource(R.drawable.gradient);
			tv2.setBackgroundResource(R.drawable.gradient);
			tv4.setBackgroundResource(R.drawable.gradient);
			tv5.setBackgroundResource(R.drawable.gradient);
			tv6.setBackgroundResource(R.drawable.gradient);
			tv7.setBackgroundResource(R.drawable.gradient);
			tv8.setBackgroundResource(R.drawable.gradient);
			tv9.setBackgroundResource(R.drawable.gradient);
			tv10.setBackgroundResource(R.drawable.gradient);
			tv11.setBackgroundResource(R.drawable.gradient);
			tv12.setBackgroundResource(R.drawable.gradient);
		}
		else
		{
			tv1.setBackgroundColor(Color.WHITE);
			tv3.setBackgroundColor(Color.WHITE);
			tv2.setBackgroundColor(Color.WHITE);
			tv4.setBackgroundColor(Color.WHITE);
			tv5.setBackgroundColor(Color.WHITE);
			tv6.setBackgroundColor(Color.WHITE);
			tv7.setBackgroundColor(Color.WHITE);
			tv8.setBackgroundColor(Color.WHITE);
			tv9.setBackgroundColor(Color.WHITE);
			tv10.setBackgroundColor(Color.WHITE);
			tv11.setBackgroundColor(Color.WHITE);
			tv12.setBackgroundColor(Color.WHITE);
		}

		int age =  model.getAge();
		

		int rcn = model.getRiskCoverNormal();


		int rca = model.getRiskCoverAccidential();

		int sum_assured1 = 0,sum_assured2 = 0,age2 = 0,rcn2 = 0;
		// For the family-cover plan the accidental column becomes two children's covers: the first
		// is the total minus the second. For example, 300000 and 100000 show as "200000,\n100000".
		if(Plan_name.equalsIgnoreCase(" Happy Family"))
		{
			sum_assured1 = (model.getRiskCoverAccidential() - model.getRiskCoverAccidential2());
			sum_assured2 = model.getRiskCoverAccidential2();
			age2 = model.getAge();
			rcn2 = model.getRiskCoverNormal();
		}

		int premium = model.getPremium();

		int tax_saved = model.getTaxSaved();

		int net_premium = model.getNetPremium(); 

		int amount_recieved = model.getAmountRecieved();

		int premium_own_source = model.getPremiumOwn();

		int net_amount_recieved = model.getNetAmountRecieved();

		int purchase_price = model.getPuchasePrice();

		tv1.setText(String.valueOf(index));
		int h;
		// Two-line family rows get twice the line height plus 5 pixels and other rows one line
		// plus 5. Every cell gets the same height so the row lines up. The headings are renamed on
		// every call, but only the first call changes anything.
		if(Plan_name.equalsIgnoreCase(" Happy Family"))
		{	
			tv2.setText(String.valueOf(age2));
			tv3.setText(String.valueOf(rcn2));
			tv4.setText(String.valueOf(sum_assured1)+",\n"+String.valueOf(sum_assured2));
			h = tv1.getLineHeight()*2+5;
			
			age_tv_head.setText("Proposer Risk Cover");
			age_tv_tbl.setText("Proposer Risk Cover");
			rcn_tv_head.setText("Spouse Risk Cover");
			rcn_tv_tbl.setText("Spouse Risk Cover");
			rca_tv_head.setText("Child-1 Risk Cover,\nChild-2 Risk Cover");
			rca_tv_tbl.setText("Child-1 Risk Cover,\nChild-2 Risk Cover");
		}
		else
		{
			tv2.setText(String.valueOf(age));
			tv3.setText(String.valueOf(rcn));
			tv4.setText(String.valueOf(rca));
			h = tv1.getLineHeight() + 5;
		}
		tv5.setText(String.valueOf(premium));
		tv6.setText(String.valueOf(tax_saved));
		tv7.setText(String.valueOf(net_premium));
		tv8.setText(String.valueOf(amount_recieved));
		tv9.setText(String.valueOf(premium_own_source));
		tv10.setText(String.valueOf(net_amount_recieved));
		tv11.setText(String.valueOf(model.getLoanValue()));
		tv12.setText(String.valueOf(model.getSurrenderValue()));

		tv1.setHeight(h);
		tv2.setHeight(h);
		tv3.setHeight(h);
		tv4.setHeight(h);
		tv5.setHeight(h);
		tv6.setHeight(h);
		tv7.setHeight(h);
		tv8.setHeight(h);
		tv9.setHeight(h);
		tv10.setHeight(h);
		tv11.setHeight(h);
		tv12.setHeight(h);

		// Maxima and sums use the row's plain normal and accidental covers in both layouts, so the
		// summary does not depend on which headings are shown.
		maxRCN = (maxRCN<rcn) ? rcn : maxRCN;
		maxRCA =(maxRCA<rca) ? rca : maxRCA;

		totalPremium = totalPremium+premium; 

		totalNetPremium = totalNetPremium+net_premium;

		totalTaxSaved = totalTaxSaved+tax_saved; 

		totalMAR = totalMAR+amount_recieved; 

		totalNetAmnt = totalNetAmnt+net_amount_recieved; 

		totalPurchasePrice+=purchase_price;
		
		tableRow.addView(tv1,lprams);
		tableRow.addView(tv2,lprams);
		tableRow.addView(tv3,lprams);
		tableRow.addView(tv4,lprams);
		tableRow.addView(tv5,lprams);
		tableRow.addView(tv6,lprams);
		tableRow.addView(tv7,lprams);
		tableRow.addView(tv8,lprams);
		tableRow.addView(tv9,lprams);
		tableRow.addView(tv10,lprams);
		tableRow.addView(tv11,lprams);
		tableRow.addView(tv12,lprams);
		tableRow.setBackgroundColor(Color.BLACK);

		table.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Copies the static maxima and totals into the summary views. The values only make sense after
	 * displayPreview has run addRow for every entry.
	 */
	private void dispSummary() {
		TextView max_rca = (TextView) findViewById(R.id.mrca_txtV);
		TextView max_rcn = (TextView) findViewById(R.id.mrcn_txtV);
		TextView total_pp = (TextView) findViewById(R.id.tpp_txtV);
		TextView total_ts = (TextView) findViewById(R.id.tts_txtV);
		TextView net_pp = (TextView) findViewById(R.id.npp_txtV);
		TextView surd_bnft = (TextView) findViewById(R.id.sb_txtV);
		TextView net_amnt = (TextView) findViewById(R.id.netAmnt_txtV);

		max_rca.setText(String.valueOf(maxRCA));
		max_rcn.setText(String.valueOf(maxRCN));
		total_pp.setText(String.valueOf(totalPremium));
		total_ts.setText(String.valueOf(totalTaxSaved));
		net_pp.setText(String.valueOf(totalNetPremium));
		surd_bnft.setText(String.valueOf(totalMAR));
		net_amnt.setText(String.valueOf(totalNetAmnt));
	}

	/**
	 * The mail and save items are consumed without any action. The feature item passes the same
	 * "bundle" on to PlanFeature.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		
		case R.id.menu_mail:
			return true;
		case R.id.menu_save:
			return true;
		case R.id.menu_feature:
			 intent = new Intent(IdeaMixActivityBackup.this, PlanFeature.class);
			Bundle bundle = getIntent().getBundleExtra("bundle");
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Writes path/file_name.pdf, creating the folder first. The art box and page event must be set
	 * before open, addHeading must set subject before either cover page uses it, and addContent
	 * follows the cover. Exceptions end here without reaching the caller, and the finally closes a
	 * document left open; loadDocInReader later decides by whether the file exists.
	 */
	public void generatePdf(String path,String file_name) {
		Document document = new Document(PageSize.A4);
		
		try {
			
			Runtime.getRuntime().gc();
			
			File pdfFolder = new File(path);


			if (!pdfFolder.exists()) {
				pdfFolder.mkdirs();
			}

			File pdfFile = new File(pdfFolder, file_name+".pdf");

			PdfWriter writer_ = PdfWriter.getInstance(document,
					new FileOutputStream(pdfFile));
			TableHeader event = new TableHeader();
			// TableHeader.onEndPage reads this "art" box to place its footer note: left 36 and
			// right 559 give a centre of 297.5, and bottom 54 puts the note at 34.
			writer_.setBoxSize("art", new Rectangle(36, 54, 559, 788));
			
			writer_.setPageEvent(event);

			document.open();
			// In iText, margins set after open take effect from the next page. Top and bottom
			// mirroring swaps those two margins on alternate pages.
			document.setMargins(30,20,50,70);
			document.setMarginMirroringTopBottom(true);
			addMetaData(document);
			addHeading();
			// More than one plan gets the combined cover with summed figures; a single plan gets
			// the cover with plan limits.
			if(totalPlan > 1)
			{
				addIdeaMixPage(document);
			}
			else
			{
				addFirstPage(document);
			}
			addContent(document);

			document.close();

		} catch (Exception e)
		{
			e.getMessage();
		}
		finally
		{
			if (document.isOpen())
			{
				try
				{
					document.close();
				}
				catch (Exception e)
				{
					e.getMessage();
				}
			}
		}
	}

	/**
	 * Opens the in-app viewer, passing the given path under "document_path".
	 */
	public void showPDF(String sFileName) {
		Intent target = new Intent(IdeaMixActivityBackup.this,
				PdfViewerActivity.class);
		target.putExtra("document_path", sFileName);

		startActivity(target);
	}

	/**
	 * Sends path/FileName.pdf as an attachment through a chooser. The empty address array leaves
	 * the recipient blank, and the subject comes from the last build. The plain file URI is only
	 * accepted because onCreate cleared the VM policy.
	 */
	public void SendEmail()
	{
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent
		.putExtra(android.content.Intent.EXTRA_TEXT,
				"Respected Sir/Madam, \n Please Find The Attachment File.");

		File file = new File(path + "/" + FileName+".pdf");

		Uri uri = Uri.fromFile(file);

		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

		// The second setType replaces this one, so only message/rfc822 reaches the chooser.
		emailIntent.setType("text/plain");
		emailIntent.setType("message/rfc822");

		startActivity(Intent.createChooser(emailIntent,
				"Choose an Email client :"));
	}
	
	
	/**
	 * Runs generatePdf on AsyncTask's background thread, between a blocking progress dialog and
	 * the viewer launch. It reads path and FileName from the activity when it runs, so both must
	 * be set before execute.
	 */
	private class WSTask extends AsyncTask<Void, Void, Void>  {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myPd_ring=ProgressDialog.show(IdeaMixActivityBackup.this, "Please wait", "Pdf generation is in process...", true);
			myPd_ring.setCancelable(false);
			myPd_ring.setInverseBackgroundForced(true);
			// Sensor rotation is turned off for the build, so turning the device does not recreate
			// the activity under the running task.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				generatePdf(path,FileName);
			} catch(Exception e) { 
				Log.e("Exception", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			try
			{
				// Opens the viewer from the main thread once the build is done; that method checks
				// whether the file exists.
				loadDocInReader(path + "/" + FileName+".pdf");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Sensor rotation also stays off after the build.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			Toast.makeText(getApplicationContext(), "Pdf Created Sucessfully", Toast.LENGTH_SHORT)
			.show();
		}

	}

	/**
	 * Puts fixed title, subject and creator strings into the PDF's document information.
	 */
	private static void addMetaData(Document document) {
		document.addTitle("Bliss Tab Plus");
		document.addSubject("Android");
		document.addCreator("Bliss Infosoft");

	}

	/**
	 * Builds the cover page for a plan mix as one paragraph: a title band with subject, the theme
	 * image, a customer line, a three-part block of input data, slogan and premium totals, an
	 * advantages text and the agent strip. The block's figures are summed over every plan in
	 * "plansDetails". The date of commencement and the age come from the last plan.
	 */
	private void addIdeaMixPage(Document document) throws DocumentException {
		
		Anchor anchor = new Anchor("", catFont);
		Paragraph ph = new Paragraph(anchor);

		addEmptyLine(ph, 1);
		
		Paragraph paragraph = new Paragraph();
		
		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");
		final BaseColor palePeachColor  = 	WebColors.getRGBColor("#ffdb9a");
		
		
		PdfPTable table = new PdfPTable(1);
		// When the table is added, the 100 percent width inside the margins is used; the total
		// width set just before only counts if the width is locked.
		table.setTotalWidth(PageSize.A4.getWidth());
		table.setWidthPercentage(100);
		table.setSpacingBefore(10f);
		
		
		PdfPCell cell = new PdfPCell(new Phrase(subject,catFont));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBackgroundColor(palePeachColor);
		cell.setFixedHeight(45f);
		table.addCell(cell);
		
		paragraph.add(table);
		
		ph.add(paragraph);
		
		
		Paragraph paragraph_img = new Paragraph();
		Image image =null;
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The theme bitmap is re-encoded as lossless PNG bytes that iText can read. A null
			// bitmap from a failed decode throws here, and the page then has no cover image.
			selected_bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			image = Image.getInstance(byteArray);
			image.setSpacingBefore(10f);
			image.setAlignment(Element.ALIGN_MIDDLE);
			// Border 15 combines all four side flags. scaleToFit keeps the aspect ratio within the
			// page width less 70 points, which is 525 for A4's 595.
			image.setBorder(15);
			image.scaleToFit(PageSize.A4.getWidth()-70, image.getHeight());
			image.setBorderWidth(1f);
			paragraph_img.add(image);
			ph.add(paragraph_img);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	
		Paragraph paragraph_table1 = new Paragraph();
		PdfPTable table1 = new PdfPTable(2);
		table1.setTotalWidth(PageSize.A4.getWidth());
		table1.setWidthPercentage(100);
		table1.setSpacingBefore(10f);
		
		String doc=null;	
		
		Intent intent =getIntent();
		// Each plan detail is a string array read by position: 1 commencement date, 2 age, 3 plan
		// number, 4 term/PPT and 5 mode. Then 6 is sum assured, 9 to 12 are the premium and rider
		// figures, and the optional 13 to 17 are joint age, PWB flag, CIR, yield option and
		// service tax. An empty list leaves planDetail null, and the DOC cell below throws.
		ArrayList<String[]> plandetailsLst = (ArrayList<String[]>)intent.getSerializableExtra("plansDetails");
		
		// totals over all plans of the mix
		int sa,basprem,addprem,accSa,tcSa;
		sa=basprem=addprem=accSa=tcSa=0;
		
		String[]planDetail=null;
		
		// Two plans with sum assured 100000 and 250000 print "SA : 350000". Every summed position
		// must parse as an int or the whole page fails. Only yield choices other than "Not Opted"
		// are kept, and the last one wins.
		for(int i=0;i<plandetailsLst.size();i++)
		{
			planDetail = plandetailsLst.get(i);
			doc=planDetail[1];
			age=Integer.parseInt(planDetail[2]);
			
			sa+=Integer.parseInt(planDetail[6]);
			basprem+=Integer.parseInt(planDetail[9]);
			addprem+=Integer.parseInt(planDetail[12]);
			accSa+=Integer.parseInt(planDetail[10]);
			tcSa+=Integer.parseInt(planDetail[11]);
			
			if(planDetail.length > 16)
			{
				if(planDetail[16] != null && !planDetail[16].equalsIgnoreCase("Not Opted"))
					setYieldOption(planDetail[16]);
			}
		}
		
		
		PdfPCell cell2 = new PdfPCell(new Phrase("Exclusively Prepared For: "+name,FontSize));
		cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell2.setBackgroundColor(white);
		cell2.setBorderWidthRight(0f);
		cell2.setFixedHeight(25f);
		cell2.setPadding(5f);
		table1.addCell(cell2);
		
		
		PdfPCell cell4 = new PdfPCell(new Phrase("DOC: "+doc+" |  Age: "+planDetail[2],FontSize));
		cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell4.setBorderWidthLeft(0f);
		cell4.setPadding(5f);
		cell4.setBackgroundColor(white);
		table1.addCell(cell4);
		paragraph_table1.add(table1);
		ph.add(paragraph_table1);
		
		// Loads the last plan's limits into the shared min/max fields.
		getPlanDefaultsInfo("PLANS",planDetail);
		
		Paragraph paragraph_table2 = new Paragraph();
		PdfPTable table2 = new PdfPTable(3);
		table2.setTotalWidth(PageSize.A4.getWidth());
		table2.setSpacingBefore(10f);
		table2.setWidthPercentage(100);
		
		// Each of the three outer cells holds a nested table, so each third of the block gets its
		// own heading and rows.
		PdfPCell cell06 = new PdfPCell();//top left
		PdfPTable tbl = new PdfPTable(1);
		tbl.setTotalWidth(20);
		tbl.setWidthPercentage(100);
		
		PdfPCell cell07 = new PdfPCell(new Phrase("Input Data",FontSize));
		cell07.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell07.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell07.setBackgroundColor(white);
		cell07.setFixedHeight(20f);
		tbl.addCell(cell07);
		
		PdfPCell cell08 = new PdfPCell();
		PdfPTable tbl2 = new PdfPTable(1);
		tbl2.setWidthPercentage(100);
		
		PdfPCell cell09 = new PdfPCell(new Phrase("Age : "+planDetail[2]));
		cell09.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell09.setBackgroundColor(white);
		cell09.setFixedHeight(20f);
		tbl2.addCell(cell09);
		
		PdfPCell cell10 = new PdfPCell(new Phrase("Term/PPT : "+planDetail[4]));
		cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell10.setBackgroundColor(white);
		cell10.setFixedHeight(20f);
		tbl2.addCell(cell10);
		
		PdfPCell cell11 = new PdfPCell(new Phrase("SA : "+String.valueOf(sa)));
		cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell11.setBackgroundColor(white);
		cell11.setFixedHeight(20f);
		tbl2.addCell(cell11);
		
		PdfPCell cell12 = new PdfPCell(new Phrase("Mode : Yearly"));
		cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell12.setBackgroundColor(white);
		cell12.setFixedHeight(20f);
		tbl2.addCell(cell12);
		
		cell08.addElement(tbl2);
		tbl.addCell(cell08);
		
		cell06.addElement(tbl);
		table2.addCell(cell06);//top left ends here
		
		PdfPCell cell13 = new PdfPCell(); // top middle
		
		PdfPTable tbl3 = new PdfPTable(1);
		tbl3.setTotalWidth(PageSize.A4.getWidth());
		tbl3.setWidthPercentage(100);
		
		PdfPCell cell14 = new PdfPCell(new Phrase("SAVING \n& \nSECURITY",BigFont));
		cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell14.setBackgroundColor(white);
		cell14.setBorder(PdfPCell.NO_BORDER);
		cell14.setFixedHeight(100f);
		tbl3.addCell(cell14);
		
		cell13.addElement(tbl3);
		table2.addCell(cell13);//top middle ends here
		
		PdfPCell cell15 = new PdfPCell(); // top right
		
		PdfPTable tbl4 = new PdfPTable(1);
		tbl4.setWidthPercentage(100);
		
		PdfPCell cell16 = new PdfPCell(new Phrase("Premium & Rider Details",FontSize));
		cell16.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell16.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell16.setBackgroundColor(white);
		cell16.setFixedHeight(20f);
		tbl4.addCell(cell16);
		
		PdfPCell cell17 = new PdfPCell();
		PdfPTable tbl5 = new PdfPTable(1);
		tbl5.setWidthPercentage(100);
		
		PdfPCell cell18 = new PdfPCell(new Phrase("First Yr Premium  : "+String.valueOf(basprem)));
		cell18.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell18.setBackgroundColor(white);
		cell18.setFixedHeight(20f);
		tbl5.addCell(cell18);
		
		PdfPCell cell19 = new PdfPCell(new Phrase("Sub. Yr Premium : "+String.valueOf(addprem)));
		cell19.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell19.setBackgroundColor(white);
		cell19.setFixedHeight(20f);
		tbl5.addCell(cell19);
		
		PdfPCell cell20 = new PdfPCell(new Phrase("Acc. Sum Assured  : "+String.valueOf(accSa)));
		cell20.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell20.setBackgroundColor(white);
		cell20.setFixedHeight(20f);
		tbl5.addCell(cell20);
		
		PdfPCell cell21 = new PdfPCell(new Phrase("TR Sum Assured: "+String.valueOf(tcSa)));
		cell21.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell21.setBackgroundColor(white);
		cell21.setFixedHeight(20f);
		tbl5.addCell(cell21);
		
		cell17.addElement(tbl5);
		tbl4.addCell(cell17);
		
		cell15.addElement(tbl4);
		table2.addCell(cell15);//top right ends here
		
		
		paragraph_table2.add(table2);
		ph.add(paragraph_table2);
		
		Paragraph paragraph_table3 = new Paragraph();
		PdfPTable table3 = new PdfPTable(1);
		table3.setTotalWidth(PageSize.A4.getWidth());
		table3.setWidthPercentage(100);
		table3.setSpacingBefore(10f);
		
		
		PdfPCell cell23 = new PdfPCell(new Phrase("ADVANTAGES",FontSize));
		cell23.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell23.setBackgroundColor(white);
		cell23.setFixedHeight(25f);
		cell23.setBorderWidthBottom(0f);
		table3.addCell(cell23);
		
		PdfPCell cell22 = null;
		
		// The advantages text is chosen by words in subject, so a custom presentationTitle without
		// those words uses the general mix text file.
		if(subject.contains("Golden Money Back"))
		{
			cell22 = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "advantage_golden_money_back.txt")));
		}
		else if(subject.contains("New Bima Shree"))
		{
			cell22 = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "advantage_new_beema_shree.txt")));
		}
		else if(subject.contains("New Jeevan Shiksha"))
		{
			cell22 = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "advantage_jeevan_shiksha.txt")));
		}
		else
		{
			cell22 = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "ideamix.txt")));
		}
		cell22.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell22.setBackgroundColor(white);
		cell22.setBorderWidthTop(0f);
		cell22.setPadding(5f);
		table3.addCell(cell22);
		
		paragraph_table3.add(table3);
		ph.add(paragraph_table3);
		
		Paragraph agntparagraph = new Paragraph();
		PdfPTable agnttable = new PdfPTable(3);
		agnttable.setTotalWidth(PageSize.A4.getWidth());
		agnttable.setWidthPercentage(100);
		agnttable.setSpacingBefore(10f);
		
		try
		{
			// Left logo: the raw drawable at iconIndex_left is decoded and re-encoded as PNG, and
			// image must be non-null for the cell below.
			Bitmap bitmap_agnt = BitmapFactory.decodeStream(getResources().openRawResource( 
					getDrawablesIcon(iconIndex_left)));
			
			ByteArrayOutputStream stream_leftlogo = new ByteArrayOutputStream();
			bitmap_agnt.compress(Bitmap.CompressFormat.PNG, 100, stream_leftlogo);
			image  = Image.getInstance(stream_leftlogo.toByteArray());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		image.setAlignment(Element.ALIGN_MIDDLE);
		image.scaleToFit(70, 100);
		// With fit set to true, the logo is scaled to fit the cell's 100-point height minus
		// padding.
		PdfPCell cell25 = new PdfPCell(image,true);
		cell25.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell25.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell25.setPadding(10f);
		cell25.setFixedHeight(100f);
		agnttable.addCell(cell25);

		
		// The middle cell shows the agent text block assembled in onCreate, which is empty when
		// there is no agent info.
		PdfPCell cell26 = new PdfPCell(new Phrase(agentInfo));
		cell26.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell26.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell26.setBackgroundColor(white);
		cell26.setFixedHeight(100f);
		cell26.setPadding(5f);
		agnttable.addCell(cell26);
		
		Bitmap bitmap_sign = null;
		try
		{
			// The signature is looked for as a JPEG in the app's folder on external storage.
			// decodeFile returns null for a missing or undecodable file, and the right logo is
			// used instead.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			File imgFile = new  File(path+"Bliss Tab Plus"+  File.separator+"signature_icon.jpeg");

			if(imgFile.exists())
			{
				bitmap_sign = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		boolean signatureLoaded = false;
		if(bitmap_sign != null)
		{
			try
			{
				ByteArrayOutputStream stream_sign = new ByteArrayOutputStream();
				bitmap_sign.compress(Bitmap.CompressFormat.PNG, 100, stream_sign);
				image  = Image.getInstance(stream_sign.toByteArray());
				signatureLoaded = true;
			}
			catch(Exception e)
			{
				// falls back to the right icon below
			}
		}
		// without a usable signature image the selected right icon is shown
		if(!signatureLoaded)
		{
			try
			{
				Bitmap bitmap_agnt = BitmapFactory.decodeStream(getResources().openRawResource( 
						getDrawablesIcon(iconIndex_right)));
				ByteArrayOutputStream stream_rightlogo = new ByteArrayOutputStream();
				bitmap_agnt.compress(Bitmap.CompressFormat.PNG, 100, stream_rightlogo);
				image  = Image.getInstance(stream_rightlogo.toByteArray());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		image.setAlignment(Element.ALIGN_MIDDLE);
		image.scaleToFit(70, 100);
		PdfPCell cell27 = new PdfPCell(image,true);
		cell27.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell27.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell27.setFixedHeight(100f);
		cell27.setPadding(10f);
		agnttable.addCell(cell27);
		
		agntparagraph.add(agnttable);
		ph.add(agntparagraph);
		
		document.add(ph);
	}

	/**
	 * Maps a saved position to a drawable: 0 to 6 are the presentation icons and 7 is the "none"
	 * image. Any other position throws IndexOutOfBoundsException, and in the callers' try blocks
	 * image then keeps its previous value.
	 */
	private Integer getDrawablesIcon(int position)
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		list.add(R.drawable.pres_icon_1);
		list.add(R.drawable.pres_icon_2);
		list.add(R.drawable.pres_icon_3);
		list.add(R.drawable.pres_icon_4);
		list.add(R.drawable.pres_icon_5);
		list.add(R.drawable.pres_icon_6);
		list.add(R.drawable.pres_icon_7);
		list.add(R.drawable.none);
		
		return list.get(position);
	}

	/**
	 * Builds the single-plan cover: title band, theme image, customer line, and a three-part block
	 * of plan limits, input data and premium details. Then come an advantages text named after the
	 * plan number and the agent strip. Plan details are read as on the mix cover but not summed,
	 * so the last array supplies every value shown.
	 */
	private void addFirstPage(Document document) throws DocumentException {
		
		Anchor anchor = new Anchor("", catFont);
		Paragraph ph = new Paragraph(anchor);

		addEmptyLine(ph, 1);
		
		Paragraph paragraph = new Paragraph();
		
		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");
		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");
		
		PdfPTable table = new PdfPTable(1);
		table.setTotalWidth(PageSize.A4.getWidth());
		table.setWidthPercentage(100);
		table.setSpacingBefore(10f);
		PdfPCell cell = new PdfPCell(new Phrase(subject,catFont));
		
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBackgroundColor(paleGoldColor);
		cell.setFixedHeight(45f);
		table.addCell(cell);
		
		paragraph.add(table);
		
		ph.add(paragraph);
		
		Paragraph paragraph_img = new Paragraph();
		Image image =null;
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			selected_bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			image = Image.getInstance(byteArray);
			image.setSpacingBefore(10f);
			image.setAlignment(Element.ALIGN_MIDDLE);
			image.setBorder(15);
			image.scaleToFit(PageSize.A4.getWidth()-70, image.getHeight());
			image.setBorderWidth(1f);
			paragraph_img.add(image);
			ph.add(paragraph_img);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Paragraph paragraph_table1 = new Paragraph();
		PdfPTable table1 = new PdfPTable(2);
		table1.setTotalWidth(PageSize.A4.getWidth());
		table1.setWidthPercentage(100);
		table1.setSpacingBefore(10f);
		
		String doc=null;
		
		Intent intent =getIntent();
		ArrayList<String[]> plandetailsLst= (ArrayList<String[]>)intent.getSerializableExtra("plansDetails");
		String[]planDetail=null;
		// Unlike the mix cover, any non-null yield option here replaces the current one, even "Not
		// Opted". Position 17 must parse as a double or the page fails.
		for(int i=0;i<plandetailsLst.size();i++)
		{
			planDetail=plandetailsLst.get(i);
			doc=planDetail[1];
			age=Integer.parseInt(planDetail[2]);
			if(planDetail.length > 16)
			{
				if(planDetail[16] != null)
					setYieldOption(planDetail[16]);
			}
			if(planDetail.length > 17)
			{
				if(planDetail[17] != null)
					setServiceTax(Double.parseDouble(planDetail[17]));
			}
		}
		
		PdfPCell cell2 = new PdfPCell(new Phrase("Exclusively Prepared For: "+name,FontSize));
		cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell2.setBackgroundColor(white);
		cell2.setBorderWidthRight(0f);
		cell2.setFixedHeight(25f);
		cell2.setPadding(5f);
		table1.addCell(cell2);
		
		
		PdfPCell cell4 = new PdfPCell(new Phrase("DOC: "+doc+" |  Age: "+planDetail[2],FontSize));
		cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell4.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell4.setBorderWidthLeft(0f);
		cell4.setPadding(5f);
		cell4.setBackgroundColor(white);
		table1.addCell(cell4);
		paragraph_table1.add(table1);
		ph.add(paragraph_table1);
		
		// Fills minAge through maxSum and modes from the database before the criteria cells below
		// read them; a failed lookup leaves the previous values in place.
		getPlanDefaultsInfo("PLANS",planDetail);
		
		Paragraph paragraph_table2 = new Paragraph();
		PdfPTable table2 = new PdfPTable(3);
		table2.setTotalWidth(PageSize.A4.getWidth());
		table2.setSpacingBefore(10f);
		table2.setWidthPercentage(100);
		
		PdfPCell cell06 = new PdfPCell();//top left
		PdfPTable tbl = new PdfPTable(1);
		tbl.setTotalWidth(PageSize.A4.getWidth());
		tbl.setWidthPercentage(100);
		
		PdfPCell cell07 = new PdfPCell(new Phrase("Plan Criteria",FontSize));
		cell07.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell07.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell07.setBackgroundColor(white);
		cell07.setFixedHeight(20f);
		tbl.addCell(cell07);
		
		
		PdfPCell cell08 = new PdfPCell();
		PdfPTable tbl2 = new PdfPTable(3);
		tbl2.setWidthPercentage(100);
		
		PdfPCell cell09 = new PdfPCell(new Phrase("Parameter"));
		cell09.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell09.setBackgroundColor(white);
		cell09.setBorder(PdfPCell.NO_BORDER);
		cell09.setFixedHeight(20f);
		tbl2.addCell(cell09);
		
		PdfPCell cell10 = new PdfPCell(new Phrase("Min"));
		cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell10.setBackgroundColor(white);
		cell10.setBorder(PdfPCell.NO_BORDER);
		cell10.setFixedHeight(20f);
		tbl2.addCell(cell10);
		
		PdfPCell cell11 = new PdfPCell(new Phrase("Max"));
		cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell11.setBackgroundColor(white);
		cell11.setBorder(PdfPCell.NO_BORDER);
		cell11.setFixedHeight(20f);
		tbl2.addCell(cell11);
		
		PdfPCell cell12 = new PdfPCell(new Phrase("Age"));
		cell12.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell12.setBackgroundColor(white);
		cell12.setBorder(PdfPCell.NO_BORDER);
		cell12.setFixedHeight(20f);
		tbl2.addCell(cell12);
		
		PdfPCell cell13 = new PdfPCell(new Phrase(minAge));
		cell13.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell13.setBackgroundColor(white);
		cell13.setBorder(PdfPCell.NO_BORDER);
		cell13.setFixedHeight(20f);
		tbl2.addCell(cell13);
		
		PdfPCell cell14 = new PdfPCell(new Phrase(maxAge));
		cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell14.setBackgroundColor(white);
		cell14.setBorder(PdfPCell.NO_BORDER);
		cell14.setFixedHeight(20f);
		tbl2.addCell(cell14);
		
		PdfPCell cell15 = new PdfPCell(new Phrase("Term"));
		cell15.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell15.setBackgroundColor(white);
		cell15.setBorder(PdfPCell.NO_BORDER);
		cell15.setFixedHeight(20f);
		tbl2.addCell(cell15);
		
		PdfPCell cell16 = new PdfPCell(new Phrase(minTerm));
		cell16.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell16.setBackgroundColor(white);
		cell16.setBorder(PdfPCell.NO_BORDER);
		cell16.setFixedHeight(20f);
		tbl2.addCell(cell16);
		
		PdfPCell cell17 = new PdfPCell(new Phrase(maxTerm));
		cell17.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell17.setBackgroundColor(white);
		cell17.setBorder(PdfPCell.NO_BORDER);
		cell17.setFixedHeight(20f);
		tbl2.addCell(cell17);
		
		PdfPCell cell18 = new PdfPCell(new Phrase("Sum "));
		cell18.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell18.setBackgroundColor(white);
		cell18.setBorder(PdfPCell.NO_BORDER);
		cell18.setFixedHeight(20f);
		tbl2.addCell(cell18);
		
		PdfPCell cell19 = new PdfPCell(new Phrase(minSum));
		cell19.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell19.setBackgroundColor(white);
		cell19.setBorder(PdfPCell.NO_BORDER);
		cell19.setFixedHeight(20f);
		tbl2.addCell(cell19);
		
		PdfPCell cell20 = new PdfPCell(new Phrase(maxSum));
		cell20.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell20.setBackgroundColor(white);
		cell20.setBorder(PdfPCell.NO_BORDER);
		cell20.setFixedHeight(20f);
		tbl2.addCell(cell20);
		
		PdfPCell cell21 = new PdfPCell(new Phrase("Mode"));
		cell21.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell21.setBackgroundColor(white);
		cell21.setBorder(PdfPCell.NO_BORDER);
		cell21.setFixedHeight(20f);
		tbl2.addCell(cell21);
		
		// getModeName turns the mode letters into a short list, and that value spans the Min and
		// Max columns.
		String m=getModeName(modes);
		PdfPCell cell22 = new PdfPCell(new Phrase(m));
		cell22.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell22.setBackgroundColor(white);
		cell22.setBorder(PdfPCell.NO_BORDER);
		cell22.setFixedHeight(20f);
		cell22.setColspan(2);
		tbl2.addCell(cell22);
		
		PdfPCell cell23 = new PdfPCell(new Phrase(""));
		cell23.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell23.setBackgroundColor(white);
		cell23.setBorder(PdfPCell.NO_BORDER);
		cell23.setColspan(0);
		cell23.setFixedHeight(20f);
		tbl2.addCell(cell23);
		
		cell08.addElement(tbl2);
		tbl.addCell(cell08);
		
		cell06.addElement(tbl);
		table2.addCell(cell06);//top left ends here
		
		PdfPCell cell41 = new PdfPCell();
		PdfPTable tbl11 = new PdfPTable(1);
		tbl11.setTotalWidth(20);
		tbl11.setWidthPercentage(100);
		
		PdfPCell cell42 = new PdfPCell(new Phrase("Input Data",FontSize));
		cell42.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell42.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell42.setBackgroundColor(white);
		cell42.setFixedHeight(20f);
		tbl11.addCell(cell42);
		
		
		PdfPCell cell43 = new PdfPCell();
		PdfPTable tbl12 = new PdfPTable(1);
		tbl12.setWidthPercentage(100);
		
		PdfPCell cell44=null;
		
		// For plan 850, a joint age at position 13 other than "0" is shown after the age with a
		// slash.
		if(planDetail[3].equalsIgnoreCase("850"))
		{
			if(planDetail[13].equalsIgnoreCase("0"))
			 cell44 = new PdfPCell(new Phrase("Age : "+planDetail[2]));
			else
			 cell44 = new PdfPCell(new Phrase("Age/JointAge : "+planDetail[2]+"/"+planDetail[13]));	
		}
		else
		{
			cell44 = new PdfPCell(new Phrase("Age : "+planDetail[2]));
		}	
		cell44.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell44.setBackgroundColor(white);
		cell44.setBorder(PdfPCell.NO_BORDER);
		cell44.setFixedHeight(20f);
		tbl12.addCell(cell44);
		
		PdfPCell cell45 = new PdfPCell(new Phrase("Term/PPT : "+planDetail[4]));
		cell45.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell45.setBackgroundColor(white);
		cell45.setBorder(PdfPCell.NO_BORDER);
		cell45.setFixedHeight(20f);
		tbl12.addCell(cell45);
		
		PdfPCell cell46 = new PdfPCell(new Phrase("SA : "+planDetail[6]));
		cell46.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell46.setBackgroundColor(white);
		cell46.setBorder(PdfPCell.NO_BORDER);
		cell46.setFixedHeight(20f);
		tbl12.addCell(cell46);
		
		PdfPCell cell47 = new PdfPCell(new Phrase("Mode : "+planDetail[5]));
		cell47.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell47.setBackgroundColor(white);
		cell47.setBorder(PdfPCell.NO_BORDER);
		cell47.setFixedHeight(20f);
		tbl12.addCell(cell47);
		
		// The fifth input row shows PWB "Yes" when position 14 is "true", otherwise CIR with the
		// position 15 value, otherwise nothing. The block therefore has five rows whichever case
		// applies.
		if((planDetail.length > 14) && (planDetail[14] != null) && (planDetail[14].equals("true")))
		{
			PdfPCell cell48 = new PdfPCell(new Phrase("PWB : Yes"));
			cell48.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell48.setBackgroundColor(white);
			cell48.setBorder(PdfPCell.NO_BORDER);
			cell48.setFixedHeight(20f);
			tbl12.addCell(cell48);
		}
		else if(planDetail.length > 15)
		{
			if(planDetail[15] != null)
			{
				PdfPCell cell48 = new PdfPCell(new Phrase("CIR : "+planDetail[15]));
				cell48.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell48.setBackgroundColor(white);
				cell48.setBorder(PdfPCell.NO_BORDER);
				cell48.setFixedHeight(20f);
				tbl12.addCell(cell48);
			}
			else
			{
				PdfPCell cell48 = new PdfPCell(new Phrase(""));
				cell48.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell48.setBackgroundColor(white);
				cell48.setBorder(PdfPCell.NO_BORDER);
				cell48.setFixedHeight(20f);
				tbl12.addCell(cell48);
			}
		}
		else
		{
			PdfPCell cell48 = new PdfPCell(new Phrase(""));
			cell48.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell48.setBackgroundColor(white);
			cell48.setBorder(PdfPCell.NO_BORDER);
			cell48.setFixedHeight(20f);
			tbl12.addCell(cell48);
		}
		
		
		
		cell43.addElement(tbl12);
		tbl11.addCell(cell43);
		
		cell41.addElement(tbl11);
		table2.addCell(cell41);//top middle ends here
		
		PdfPCell cell49 = new PdfPCell(); // top right
		
		PdfPTable tbl13 = new PdfPTable(1);
		tbl13.setWidthPercentage(100);
		
		PdfPCell cell50 = new PdfPCell(new Phrase("Premium & Rider Details",FontSize));
		cell50.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell50.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell50.setBackgroundColor(white);
		cell50.setFixedHeight(20f);
		tbl13.addCell(cell50);
		
		PdfPCell cell51 = new PdfPCell();
		PdfPTable tbl14 = new PdfPTable(1);
		tbl14.setWidthPercentage(100);
		
		PdfPCell cell52 = new PdfPCell(new Phrase("First Yr Premium  : "+planDetail[9]));
		cell52.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell52.setBackgroundColor(white);
		cell52.setBorder(PdfPCell.NO_BORDER);
		cell52.setFixedHeight(20f);
		tbl14.addCell(cell52);
		
		PdfPCell cell53 = new PdfPCell(new Phrase("Sub. Yr Premium : "+planDetail[12]));
		cell53.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell53.setBackgroundColor(white);
		cell53.setBorder(PdfPCell.NO_BORDER);
		cell53.setFixedHeight(20f);
		tbl14.addCell(cell53);
		
		PdfPCell cell54 = new PdfPCell(new Phrase("Acc. Sum Ass: "+planDetail[10]));
		cell54.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell54.setBackgroundColor(white);
		cell54.setBorder(PdfPCell.NO_BORDER);
		cell54.setFixedHeight(20f);
		tbl14.addCell(cell54);
		
		PdfPCell cell55 = new PdfPCell(new Phrase("TR Sum Ass: "+planDetail[11]));
		cell55.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell55.setBackgroundColor(white);
		cell55.setBorder(PdfPCell.NO_BORDER);
		cell55.setFixedHeight(20f);
		tbl14.addCell(cell55);
		
		PdfPCell cell56=null;
		
		// A new IMC_Model is asked for its annuity mode. When that is non-null the cell shows the
		// summed purchase price; otherwise plan 850 shows the amount received total and other
		// plans show that total as maturity amount.
		IMC_Model obj=new IMC_Model();
		
		
		if(obj.getAnnuityMode()!=null)
			cell56 = new PdfPCell(new Phrase("Purchase price: "+String.valueOf(totalPurchasePrice)));
		else
			if(planDetail[3].equalsIgnoreCase("850"))
			 cell56 = new PdfPCell(new Phrase("Amount Received: "+String.valueOf(totalMAR)));
			else
			 cell56 = new PdfPCell(new Phrase("Maturity Amount: "+String.valueOf(totalMAR)));
		cell56.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell56.setBackgroundColor(white);
		cell56.setBorder(PdfPCell.NO_BORDER);
		cell56.setFixedHeight(20f);
		tbl14.addCell(cell56);
		
		cell51.addElement(tbl14);
		tbl13.addCell(cell51);
		
		cell49.addElement(tbl13);
		table2.addCell(cell49);//top right ends here
		
		
		paragraph_table2.add(table2);
		ph.add(paragraph_table2);
		
		Paragraph paragraph_table3 = new Paragraph();
		PdfPTable table3 = new PdfPTable(1);
		table3.setTotalWidth(PageSize.A4.getWidth());
		table3.setWidthPercentage(100);
		table3.setSpacingBefore(10f);
		
		
		PdfPCell cell60 = new PdfPCell(new Phrase("ADVANTAGES",FontSize));
		cell60.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell60.setBackgroundColor(white);
		cell60.setFixedHeight(25f);
		cell60.setBorderWidthBottom(0f);
		table3.addCell(cell60);
		
		// The advantages text file is named after the plan number, so plan 814 reads "814.txt".
		PdfPCell cell61=new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), planDetail[3]+".txt")));
		cell61.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell61.setBackgroundColor(white);
		cell61.setBorderWidthTop(0f);
		cell61.setPadding(5f);
		table3.addCell(cell61);
		
		paragraph_table3.add(table3);
		ph.add(paragraph_table3);
		
		Paragraph agntparagraph = new Paragraph();
		PdfPTable agnttable = new PdfPTable(3);
		agnttable.setTotalWidth(PageSize.A4.getWidth());
		agnttable.setWidthPercentage(100);
		agnttable.setSpacingBefore(10f);
		
		try 
		{
			Bitmap bitmap_agnt = BitmapFactory.decodeStream(getResources().openRawResource( 
					getDrawablesIcon(iconIndex_left)));
			
			ByteArrayOutputStream stream_leftlogo = new ByteArrayOutputStream();
			bitmap_agnt.compress(Bitmap.CompressFormat.PNG, 100, stream_leftlogo);
			image  = Image.getInstance(stream_leftlogo.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		image.setAlignment(Element.ALIGN_MIDDLE);
		image.scaleToFit(70, 100);
		PdfPCell cell25 = new PdfPCell(image,true);
		cell25.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell25.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell25.setPadding(10f);
		cell25.setFixedHeight(100f);
		agnttable.addCell(cell25);


		PdfPCell cell26 = new PdfPCell(new Phrase(agentInfo));
		cell26.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell26.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell26.setBackgroundColor(white);
		cell26.setPadding(5f);
		cell26.setFixedHeight(100f);
		agnttable.addCell(cell26);
		
		Bitmap bitmap_sign = null;
		try
		{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			File imgFile = new  File(path+"Bliss Tab Plus"+  File.separator+"signature_icon.jpeg");

			if(imgFile.exists())
			{
				bitmap_sign = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		boolean signatureLoaded = false;
		if(bitmap_sign != null)
		{
			try
			{
				ByteArrayOutputStream stream_sign = new ByteArrayOutputStream();
				bitmap_sign.compress(Bitmap.CompressFormat.PNG, 100, stream_sign);
				image  = Image.getInstance(stream_sign.toByteArray());
				signatureLoaded = true;
			}
			catch(Exception e)
			{
				// falls back to the right icon below
			}
		}
		// without a usable signature image the selected right icon is shown
		if(!signatureLoaded)
		{
			try
			{
				Bitmap bitmap_agnt = BitmapFactory.decodeStream(getResources().openRawResource( 
						getDrawablesIcon(iconIndex_right)));
				ByteArrayOutputStream stream_rightlogo = new ByteArrayOutputStream();
				bitmap_agnt.compress(Bitmap.CompressFormat.PNG, 100, stream_rightlogo);
				image  = Image.getInstance(stream_rightlogo.toByteArray());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		image.setAlignment(Element.ALIGN_MIDDLE);
		image.scaleToFit(70, 100);
		PdfPCell cell27 = new PdfPCell(image,true);
		cell27.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell27.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell27.setPadding(10f);
		cell27.setFixedHeight(100f);
		agnttable.addCell(cell27);
		
		agntparagraph.add(agnttable);
		ph.add(agntparagraph);
		
		document.add(ph);
	}

	/**
	 * Letters are checked in a fixed order whatever the input order: "YHQE" gives "YHQ,M-ECS",
	 * "YHQEP" gives "YHQ,M-ECS,SSS", "S" alone gives "Single" and "YS" gives "Y,Single". Without
	 * Y, H or Q, a later part keeps its leading comma, so "E" gives ",M-ECS".
	 */
	private String getModeName(String mode)
	{
		// Mode letters: Y=Yearly, H=Half Yearly, Q=Quarterly, E=Monthly ECS, P=SSS, S=Single
		String str="";
		if(mode.contains("Y"))
			str="Y";
		if(mode.contains("H"))
			str+="H";
		if(mode.contains("Q"))
			str+="Q";
		if(mode.contains("E"))
			str+=",M-ECS";
		if(mode.contains("P"))
			str+=",SSS";
		if(mode.contains("S"))
		{
			if(str.isEmpty())
				str="Single";
			else
				str+=",Single";
		}
		return str;
	}
	
	
	/**
	 * Looks up limits for the plan number at position 3 in the table named by p_num, and a null
	 * result keeps the old fields. A zero maximum sum is shown as "No Limit". If the maximum-sum
	 * key is absent, getPlanDef returns null and equals throws, so maxSum and modes stay unchanged
	 * through the catch.
	 */
	private void getPlanDefaultsInfo(String p_num,String []planDefDetail)
	{
		try
		{
			DBAdapter adapter = DBAdapter.getAdapter(getApplicationContext(), dbPath);
			
			if(planDefDetail[3].equalsIgnoreCase("850")&&(!planDefDetail[4].equalsIgnoreCase("0/0")))
				planDefaults = adapter.getPlanDefaultsInfo(p_num, "850");
			else
				planDefaults = adapter.getPlanDefaultsInfo(p_num, planDefDetail[3]);

			if(planDefaults != null)
			{

					minAge=getPlanDef(IdeaMixConstants.MIN_AGE);
					maxAge=getPlanDef(IdeaMixConstants.MAX_AGE);
					
					minTerm=getPlanDef(IdeaMixConstants.MIN_TERM);
					maxTerm=getPlanDef(IdeaMixConstants.MAX_TERM);
					
					minSum=getPlanDef(IdeaMixConstants.MIN_SUM);
					String nol="No Limit";
					if(getPlanDef(IdeaMixConstants.MAX_SUM).equals("0"))
						maxSum=nol;
					else
					maxSum=getPlanDef(IdeaMixConstants.MAX_SUM);
					modes=getPlanDef(IdeaMixConstants.APPLICABLE_MODES);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored value for a key. "N/A" is only returned when the lookup itself throws; a
	 * missing key gives null.
	 */
	private String getPlanDef(int val)
	{
		String str= "N/A";
		try
		{
			str= planDefaults.get(val);
		}
		catch(Exception e)
		{
			e.getMessage();
		}
		return str;
	}

	/**
	 * Sets subject in stages. A mix is titled by the last plan's name; a single plan by name and
	 * then by plan-number substring, with a general mix title as fallback, and plans 850 and 855
	 * add details from the "planInfo" extra when present. After that, a theme title longer than
	 * one character overrides everything, otherwise the "Pension" extra forces a pension title. An
	 * exception leaves subject as it was.
	 */
	private void addHeading()
	{
		try 
		{
			if(totalPlan > 1)
			{
				if(Plan_name.equalsIgnoreCase(" Retire Rich - I"))
				{
					subject = "Retire Rich - I \n Presentation";
				}
				else if(Plan_name.equalsIgnoreCase(" Retire Rich - II"))
				{
					subject = "Retire Rich - II \n Presentation";
				}
				else if(Plan_name.contains("Crorepati"))
				{
					subject = "Crorepati Forever \n Presentation";
				}
				else if(Plan_name.contains("New Bima Shree"))
				{
					subject = "New Bima Shree \n Presentation";
				}
				else if(Plan_name.contains("Jeevan Shiksha"))
				{
					subject ="New Jeevan Shiksha \n Presentation";
				}
				else
					subject = "BLISS Idea Mix \n A unique solution to fulfil your financial needs.";
			}
			else
			{
				// Checks run in order and the first match wins, so a number containing two listed
				// codes gets the earlier code's title.
				if(Plan_name.contains("Golden Money Back"))
				{
					subject = "Golden Money Back \n Presentation";
				}
				else if(Plan_name.contains("Kanyadaan"))
				{
					subject = "Kanyadaan \n Presentation";
				}
				else if(Plan_name.contains("Estate Creation"))
				{
					subject = "Estate Creation \n Presentation";
				}
				else if(Plan_name.contains("Jeevan Kuber"))
				{
					subject = "Jeevan Kuber \n Presentation";
				}
				else if(Plan_no.contains("189"))
				{
					subject = "Jeevan Akshay-VI (189) \n Presentation";
				}
				else if(Plan_no.contains("814"))
				{
					subject = "New Endowment Plan (814) \n Presentation";
				}
				else if(Plan_no.contains("815"))
				{
					subject = "New Jeevan Anand (815) \n Presentation";
				}
				else if(Plan_no.contains("816"))
				{
					subject = "New Bima Bachat (816) \n Presentation";
				}
				else if(Plan_no.contains("817"))
				{
					subject = "Single Premium Endowment Plan (817) \n Presentation";
				}
				else if(Plan_no.contains("914"))
				{
					subject = "New Endowment Plan (914) \n Presentation";
				}
				else if(Plan_no.contains("915"))
				{
					subject = "New Jeevan Anand (915) \n Presentation";
				}
				else if(Plan_no.contains("916"))
				{
					subject = "New Bima Bachat (916) \n Presentation";
				}
				else if(Plan_no.contains("917"))
				{
					subject = "Single Premium Endowment Plan (917) \n Presentation";
				}
				else if(Plan_no.contains("818"))
				{
					subject = "New Jeevan Nidhi (818) \n Presentation";
				}
				else if(Plan_no.contains("820"))
				{
					subject = "New Money Back-20Year (820) \n Presentation";
				}
				else if(Plan_no.contains("821"))
				{
					subject = "New Money Back-25Year (821) \n Presentation";
				}
				else if(Plan_no.contains("920"))
				{
					subject = "New Money Back-20Year (920) \n Presentation";
				}
				else if(Plan_no.contains("921"))
				{
					subject = "New Money Back-25Year (921) \n Presentation";
				}
				else if(Plan_no.contains("822"))
				{
					subject = "Anmol Jeevan -II (822) \n Presentation";
				}

				else if(Plan_no.contains("823"))
				{
					subject = "Amulya Jeevan -II (823) \n Presentation";
				}
				else if(Plan_no.contains("826"))
				{
					subject = "Jeevan Shagun (826) \n Presentation";
				}

				else if(Plan_no.contains("830"))
				{
					subject = "Limited Premium Endowment (830) \n Presentation";
				}
				else if(Plan_no.contains("827"))
				{
					subject = "Jeevan Rakshak (827) \n Presentation";
				}
				else if(Plan_no.contains("831"))
				{
					subject = "Jeevan Sangam (831) \n Presentation";
				}


				else if(Plan_no.contains("832"))
				{
					subject = "New Children\u2019s Money Back Plan (832) \n Presentation";
				}
				else if(Plan_no.contains("833"))
				{
					subject = "Jeevan Lakshya (833) \n Presentation";
				}
				else if(Plan_no.contains("834"))
				{
					subject = "Jeevan Tarun (834) \n Presentation";
				}
				else if(Plan_no.contains("836"))
				{
					subject = "Jeevan Labh (836) \n Presentation";
				}
				else if(Plan_no.contains("932"))
				{
					subject = "New Children\u2019s Money Back Plan (932) \n Presentation";
				}
				else if(Plan_no.contains("933"))
				{
					subject = "Jeevan Lakshya (933) \n Presentation";
				}
				else if(Plan_no.contains("934"))
				{
					subject = "Jeevan Tarun (934) \n Presentation";
				}
				else if(Plan_no.contains("936"))
				{
					subject = "Jeevan Labh (936) \n Presentation";
				}
				else if(Plan_no.contains("837"))
				{
					subject = "Jeevan Shikher (837) \n Presentation";
				}
				else if(Plan_no.contains("838"))
				{
					subject = "Jeevan Pragati (838) \n Presentation";
				}
				else if(Plan_no.contains("841"))
				{
					subject = "Bima Diamond (841) \n Presentation";
				}
				else if(Plan_no.contains("843"))
				{
					subject = "Aadhaar Stambh (843) \n Presentation";
				}
				else if(Plan_no.contains("844"))
				{
					subject = "Aadhaar Shila (844) \n Presentation";
				}
				else if(Plan_no.contains("845"))
				{
					subject = "Jeevan Umang (845) \n Presentation";
				}
				else if(Plan_no.contains("847"))
				{
					subject = "Jeevan Shiromani (847) \n Presentation";
				}
				else if(Plan_no.contains("943"))
				{
					subject = "Aadhaar Stambh (943) \n Presentation";
				}
				else if(Plan_no.contains("944"))
				{
					subject = "Aadhaar Shila (944) \n Presentation";
				}
				else if(Plan_no.contains("945"))
				{
					subject = "Jeevan Umang (945) \n Presentation";
				}
				else if(Plan_no.contains("947"))
				{
					subject = "Jeevan Shiromani (947) \n Presentation";
				}
				else if(Plan_no.contains("853"))
				{
					subject = "Nav Jeevan (853) \n Presentation";
				}
				else if(Plan_no.contains("848"))
				{
					subject = "Bima Shree (848) \n Presentation";
				}
				else if(Plan_no.contains("849"))
				{
					subject = "LIC's Nivesh Plus (849) \n Presentation";
				}
				else if(Plan_no.contains("852"))
				{
					subject = "LIC's SIIP (852) \n Presentation";
				}
				else if(Plan_no.contains("948"))
				{
					subject = "Bima Shree (948) \n Presentation";
				}
				else if(Plan_no.contains("828"))
				{
					subject = "Varishtha Pension Bima Yojana (828) \n Presentation";
				}
				else if(Plan_no.contains("856"))
				{
					subject = "PMV Vandana Yojana (856) \n Presentation";
				}
				else if(Plan_no.contains("850"))
				{
					BIMData bimdata = (BIMData)getIntent().getSerializableExtra("planInfo");
					
					if(bimdata != null)
						subject = "Jeevan Shanti (850) \n for "+bimdata.getAnnuity_option_based_on();
					else
						subject = "Jeevan Shanti (850) \n Presentation";
				}
				else if(Plan_no.contains("855"))
				{
					BIMData bimdata = (BIMData)getIntent().getSerializableExtra("planInfo");
					
					if(bimdata != null)
						subject = "Jeevan Amar (855) \n Presentation for "+bimdata.getGender()+" "+bimdata.getSmokeStatus();
					else
						subject = "Jeevan Amar (855) \n Presentation";
				}
				else
					subject = "BLISS Idea Mix \n A unique solution to fulfil your financial needs.";
			}
			
			if(presentationTitle.length()>1)
			{
				subject = presentationTitle;
			}
			else if(getIntent().getBooleanExtra("Pension", false))
			{
				subject = "Pension"+"\n"+"Presentation";
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates every shared table fresh for this build, then adds the chapters in order. Chapter 1
	 * is the yearly table with an optional yield line, chapter 2 the summary, mode premiums,
	 * medical text and illustration, chapter 3 the agent copy when requested, and chapter 4 a
	 * what-if section for certain single plans.
	 */
	private void addContent(Document document) throws DocumentException {
		Table = new PdfPTable(10);
		agentTable=new PdfPTable(10);
		summaryTable = new PdfPTable(2);
		modePremTable = new PdfPTable(2);
		FeatureTable = new PdfPTable(1);
		modeWisePremiumTable = new PdfPTable(7);
		whatIfTable= new PdfPTable(6);
		whatIfTable845= new PdfPTable(4);
		
		Anchor anchor = new Anchor("Plan Presentation ", catFont);
		// iText prints each chapter's number in front of its title, so these numbers 1 to 4 appear
		// in the document.
		Chapter catPart = new Chapter(new Paragraph(anchor), 1);

		displayPreviewPdf(catPart);

		addYieldOption(catPart);
		document.add(catPart);
		
		Anchor anchor2 = new Anchor("Summary Of Presentation",catFont);
		Chapter catPart2 = new Chapter(new Paragraph(anchor2), 2);
		
		createSummaryCopy(catPart2);
		
		// A null flag, which it is before the picker has answered, counts as showing the mode
		// premium tables. The per-mode table also needs prem from setModeWisePremium.
		if(showModeWisePrem == null || showModeWisePrem)
		{
			createModeWisePremiumTable(catPart2);
			
			if(prem!= null && prem.length > 0)
				createMWPTable(catPart2);
		}
		
		addMedicalIntoPdf(catPart2);
			
		createIllustrate(catPart2);
		document.add(catPart2);
		
		if(agentCopy.equalsIgnoreCase("true"))
		{
			Anchor anchor3 = new Anchor("Agent Copy",catFont);
			Chapter catPart3 = new Chapter(new Paragraph(anchor3), 3);
			createAgentCopy(catPart3);
			document.add(catPart3);
		}
		
		
		Bundle b = getIntent().getBundleExtra("bundle");
		ArrayList<String> list2 = b.getStringArrayList("planNolist");
		
		// The what-if chapter is only for a single plan. 833 and 933 get the death-benefit
		// scenarios; 845 and 945 get the pay-up table, and only when the "whatIfScenario" extra is
		// present.
		if(list2!=null && list2.size()==1)
		{
			if(list2.get(0).equalsIgnoreCase("833") || list2.get(0).equalsIgnoreCase("933"))
			{
				Anchor anchor4 = new Anchor("'What if' Scenario", catFont);
				Chapter catPart4 = new Chapter(new Paragraph(anchor4), 4);
				
				Paragraph para= new Paragraph();
				para.add(new Phrase("The table below illustrates the scenarios where you can visualize how the policy will support your child in the unfortunate event of your death."));
				catPart4.add(para);
				createWhatIfScenario(catPart4);
				
				document.add(catPart4);
			}
			else if(list2.get(0).equalsIgnoreCase("845"))
			{
				if(getIntent().getSerializableExtra("whatIfScenario") !=null)
				{
					Anchor anchor4 = new Anchor("'What if' Scenario", catFont);
					Chapter catPart4 = new Chapter(new Paragraph(anchor4), 4);
					
					Paragraph para= new Paragraph();
					para.add(new Phrase("From the table below you will get the brief about the benefits you will get, if you pay for different limited payment options."));
					catPart4.add(para);
					createWhatIfScenario845(catPart4);
					
					document.add(catPart4);
				}
			}
			
			else if(list2.get(0).equalsIgnoreCase("945"))
			{
				if(getIntent().getSerializableExtra("whatIfScenario") !=null)
				{
					Anchor anchor4 = new Anchor("Assumption for Limited Payment", catFont);
					Chapter catPart4 = new Chapter(new Paragraph(anchor4), 4);
					
					Paragraph para= new Paragraph();
					para.add(new Phrase("From the table below you will get the brief about the benefits you will get, if you pay for different limited payment options."));
					catPart4.add(para);
					createWhatIfScenario845(catPart4);
					
					document.add(catPart4);
				}
			}
		}
	}

	/**
	 * Builds a summary page framed by two asset images. If either image cannot be read, the method
	 * returns before adding anything to the chapter.
	 */
	private void createList(Chapter catPart) {
		Paragraph p = new Paragraph();
		Image img = null;
		try 
		{
			Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("Summarytop.png"));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			img = Image.getInstance(stream.toByteArray());
		} catch (Exception e)
		{
			return;
		}

		img.setWidthPercentage(100);
		p.add(img);

		p.add(new Paragraph("  Maximum Risk Cover                    : " + String.valueOf(maxRCN),
				subFont));
		addEmptyLine(p, 1);
		p.add(new Paragraph("  Maximum Risk Cover Accidental : " + String.valueOf(maxRCA),
				subFont));
		addEmptyLine(p, 1);
		p.add(new Paragraph("  Total Premium Paid                       : " + String.valueOf(totalPremium),
				subFont));
		addEmptyLine(p, 1);
		p.add(new Paragraph("  Total Tax Saved                              : " + String.valueOf(totalTaxSaved),
				subFont));
		addEmptyLine(p, 1);
		p.add(new Paragraph("  Net Premium                                   : "+String.valueOf(totalNetPremium),
				subFont));
		addEmptyLine(p, 1);
		p.add(new Paragraph("  SB/Maturity Amount From Lic      : " + String.valueOf(totalMAR),
				subFont));

		Image img2 = null;
		try 
		{
			Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("Summarybottom.png"));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			img2 = Image.getInstance(stream.toByteArray());
		} catch (Exception e)
		{
			return;
		}

		img2.setWidthPercentage(100);
		p.add(img2);
		p.setAlignment(Element.ALIGN_CENTER);
		catPart.add(p);

	}

	/**
	 * Lists every plan detail array as a row of the agent table. With the "Pension" extra, each
	 * plan is followed by a computed single-premium plan 850 row. That row starts after the first
	 * number in position 4, so age 30 with term "20/15" gives age 50, and Utilities.addYearInDate
	 * moves the commencement date forward 20 years. Its premium cells carry the summed purchase
	 * price.
	 */
	private void createAgentCopy(Chapter agentCopy) {

		Paragraph paragraph = new Paragraph();
		paragraph = new Paragraph();
		CreateAgentTable(paragraph);
		Intent intent=getIntent();
		ArrayList<String[]> tabdata = (ArrayList<String[]>)intent.
		getSerializableExtra("plansDetails");
		String[] tabdataLst = null;
		Integer basPrem = 0;
		Integer netRec = 0;

		for (int i=0;i<tabdata.size();i++)
		{
			tabdataLst =tabdata.get(i);

			addAgentRows(tabdataLst);
			basPrem = basPrem+Integer.parseInt(tabdataLst[6]);
			netRec = netRec + Integer.parseInt(tabdataLst[9]);
			
			if(intent.getBooleanExtra("Pension", false))
			{
				// TableRowData is a copy of tabdataLst, so the plan details cached in the intent
				// keep their values when the extra pension row is filled in.
				String[] TableRowData=tabdata.get(i).clone();
					TableRowData[0]="2";
					TableRowData[1]=Utilities.addYearInDate(tabdataLst[1], Integer.parseInt(tabdataLst[4].split("/")[0]));
					TableRowData[2]=String.valueOf(Integer.parseInt(tabdataLst[2])+
							Integer.parseInt(tabdataLst[4].split("/")[0]));
					TableRowData[3]="850";
					TableRowData[4]="0/1";
					TableRowData[5]="Single";
					TableRowData[6]=String.valueOf(totalPurchasePrice);
					TableRowData[7]=String.valueOf(totalPurchasePrice);
					TableRowData[8]=String.valueOf("0");
					TableRowData[9]=String.valueOf(totalPurchasePrice);
					addAgentRows(TableRowData);
			}
		}

		addEmptyLine(paragraph, 1);
		agentCopy.add(paragraph);
	}


	/**
	 * Adds one row per plan from the "modeWisePremium" extra, paired by position with
	 * "planNolist", except for the plan numbers listed in the switch. A Total row follows when
	 * there are several plans. Any non-numeric entry ends in the catch before the paragraph is
	 * added, so the chapter then gets no table.
	 */
	private void createModeWisePremiumTable(Chapter modeWisePremium) {

		try
		{
			Paragraph paragraph = new Paragraph();
			CreateModeWisePremHeader(paragraph);
			Intent intent=getIntent();
			Bundle b = getIntent().getBundleExtra("bundle");
			ArrayList<ArrayList<String>> premList = (ArrayList<ArrayList<String>>)intent.
			getSerializableExtra("modeWisePremium");
			ArrayList<String>  planNoList = b.getStringArrayList("planNolist");

			Long yearly=0L;
			Long  half_yearly=0L;
			Long  quarterly=0L;
			Long  monthly=0L;
			Long  ecs=0L;
			Long  sss=0L;

			String stemp="";
			for (int i=0;i<premList.size();i++)
			{
				int planNo=0;
				ArrayList<String>  modePremuim =premList.get(i);
				String s=planNoList.get(i);
				planNo=Integer.parseInt(s);
				switch(planNo)
				{
				case 816:
				case 817:
				case 916:
				case 917:	case 837:
				case 189: case 850:
				break;
				default:
					addModeWisePremRows(modePremuim,planNoList.get(i));
					break;
				}

				// Each of the six entries is parsed as the trimmed text after its first "=", so
				// text ending in "= 12500" adds 12500. Entries are summed even for plans whose own
				// row was skipped.
				stemp=modePremuim.get(0);
				stemp=stemp.substring(stemp.indexOf("=")+1,stemp.length());
				stemp=stemp.trim();
				yearly=yearly+Long.parseLong(stemp);

				stemp=modePremuim.get(1);
				stemp=stemp.substring(stemp.indexOf("=")+1,stemp.length());
				stemp=stemp.trim();
				half_yearly=half_yearly+Long.parseLong(stemp);

				stemp=modePremuim.get(2);
				stemp=stemp.substring(stemp.indexOf("=")+1,stemp.length());
				stemp=stemp.trim();
				quarterly=quarterly+Long.parseLong(stemp);

				stemp=modePremuim.get(3);
				stemp=stemp.substring(stemp.indexOf("=")+1,stemp.length());
				stemp=stemp.trim();
				monthly=monthly+Long.parseLong(stemp);

				stemp=modePremuim.get(4);
				stemp=stemp.substring(stemp.indexOf("=")+1,stemp.length());
				stemp=stemp.trim();
				ecs=ecs+Long.parseLong(stemp);

				stemp=modePremuim.get(5);
				stemp=stemp.substring(stemp.indexOf("=")+1,stemp.length());
				stemp=stemp.trim();
				sss=sss+Long.parseLong(stemp);
			}

			// The Total row is written only for a mix; a single plan's row already shows its own
			// figures.
			if(premList.size()>1)
			{
				ArrayList<String>  modePremuim =new ArrayList<String> ();
				modePremuim.add(String.valueOf(yearly));
				modePremuim.add(String.valueOf(half_yearly));
				modePremuim.add(String.valueOf(quarterly));
				modePremuim.add(String.valueOf(monthly));
				modePremuim.add(String.valueOf(ecs));
				modePremuim.add(String.valueOf(sss));

				addModeWisePremRows(modePremuim,"Total");
			}

			addEmptyLine(paragraph, 1);
			modeWisePremium.add(paragraph);

		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Seven header cells: the plan number plus six modes, in the order addModeWisePremRows
	 * expects. The table goes into the paragraph before any row exists. This works because the
	 * paragraph holds the table object itself and iText lays it out only when the chapter is added
	 * to the document.
	 */
	private void CreateModeWisePremHeader(Paragraph paragraph) {

		modeWisePremiumTable.setTotalWidth(PageSize.A4.getWidth());
		modeWisePremiumTable.setSpacingBefore(15f);
		modeWisePremiumTable.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell(new Phrase("Plan"));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		modeWisePremiumTable.addCell(cell);

		PdfPCell cell1 = new PdfPCell(new Phrase("Yearly"));
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell1.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		modeWisePremiumTable.addCell(cell1);

		PdfPCell cell2 = new PdfPCell(new Phrase("Half Yearly"));
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell2.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		modeWisePremiumTable.addCell(cell2);

		PdfPCell cell3 = new PdfPCell(new Phrase("Quarterly"));
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell3.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		modeWisePremiumTable.addCell(cell3);

		PdfPCell cell4 = new PdfPCell(new Phrase("Monthly"));
		cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell4.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		modeWisePremiumTable.addCell(cell4);

		PdfPCell cell5 = new PdfPCell(new Phrase("ECS"));
		cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell5.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		modeWisePremiumTable.addCell(cell5);

		PdfPCell cell6 = new PdfPCell(new Phrase("SSS"));
		cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell6.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		modeWisePremiumTable.addCell(cell6);

		paragraph.add(modeWisePremiumTable);		
	}

	/**
	 * Writes a plan label and the first six strings as they are, so the list must have at least
	 * six entries.
	 */
	private void addModeWisePremRows(ArrayList<String> modePremuim ,String planNo)
	{
		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#FFFFFF");
		PdfPCell cell = new PdfPCell(new Phrase(planNo));
		cell.setBackgroundColor(paleGoldColor);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		modeWisePremiumTable.addCell(cell);

		PdfPCell cell1 = new PdfPCell(new Phrase(modePremuim.get(0)));
		cell1.setBackgroundColor(paleGoldColor);
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		modeWisePremiumTable.addCell(cell1);

		PdfPCell cell2 = new PdfPCell(new Phrase(modePremuim.get(1)));
		cell2.setBackgroundColor(paleGoldColor);
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		modeWisePremiumTable.addCell(cell2);

		PdfPCell cell3 = new PdfPCell(new Phrase(modePremuim.get(2)));
		cell3.setBackgroundColor(paleGoldColor);
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		modeWisePremiumTable.addCell(cell3);

		PdfPCell cell4 = new PdfPCell(new Phrase(modePremuim.get(3)));
		cell4.setBackgroundColor(paleGoldColor);
		cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
		modeWisePremiumTable.addCell(cell4);

		PdfPCell cell5 = new PdfPCell(new Phrase(modePremuim.get(4)));
		cell5.setBackgroundColor(paleGoldColor);
		cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
		modeWisePremiumTable.addCell(cell5);

		PdfPCell cell6 = new PdfPCell(new Phrase(modePremuim.get(5)));
		cell6.setBackgroundColor(paleGoldColor);
		cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
		modeWisePremiumTable.addCell(cell6);
	}

	/**
	 * Ten header cells, matching the ten cells addRows writes per row. The second to fourth
	 * headings switch to proposer, spouse and children for the family-cover plan, and plan numbers
	 * containing 835 get a NAV heading.
	 */
	private void CreateTable() {

		Table.setTotalWidth(PageSize.A4.getWidth());
		Table.setSpacingBefore(15f);
		Table.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell(new Phrase("Year"));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		Table.addCell(cell);

		if(Plan_name.equalsIgnoreCase(" Happy Family"))
		{
			PdfPCell cell12 = new PdfPCell(new Phrase("Proposer\nRisk Cover"));
			cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell12.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
			Table.addCell(cell12);

			PdfPCell cell1 = new PdfPCell(new Phrase("Spouse\nRisk Cover"));
			cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell1.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
			Table.addCell(cell1);

			PdfPCell cell2 = new PdfPCell(new Phrase("Risk Cover\nChild-1, Child-2"));
			cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell2.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
			Table.addCell(cell2);
		}
		else
		{
			PdfPCell cell12 = new PdfPCell(new Phrase("Age"));
			cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell12.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
			Table.addCell(cell12);

			PdfPCell cell1 = new PdfPCell(new Phrase("Risk Cover\nNormal"));
			cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell1.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
			Table.addCell(cell1);

			PdfPCell cell2 = new PdfPCell(new Phrase("Risk Cover\nAccidental"));
			cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell2.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
			Table.addCell(cell2);	
		}


		PdfPCell cell3 = new PdfPCell(new Phrase("Premium"));
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell3.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		Table.addCell(cell3);

		PdfPCell cell4 = new PdfPCell(new Phrase("Tax\nSaved"));
		cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell4.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		Table.addCell(cell4);

		PdfPCell cell5 = new PdfPCell(new Phrase("Net\nPremium"));
		cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell5.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		Table.addCell(cell5);

		PdfPCell cell6 = new PdfPCell(new Phrase("Amount\nReceived"));
		cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell6.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		Table.addCell(cell6);

		PdfPCell cell9;
		if(Plan_no.contains("835"))
		{
			cell9 = new PdfPCell(new Phrase("NAV\nValue"));
		}
		else
		{
			cell9 = new PdfPCell(new Phrase("Loan\nValue"));
		}
		cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell9.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		Table.addCell(cell9);

		PdfPCell cell10;
		if(Plan_no.contains("835"))
		{
			cell10 = new PdfPCell(new Phrase("Encash.\nValue"));
		}
		else
		{
			cell10 = new PdfPCell(new Phrase("Encash.\nValue"));
		}
		cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell10.setBackgroundColor(WebColors.getRGBColor("#ffdb9a"));
		Table.addCell(cell10);

		// Marks the first row as a header, so iText repeats it on every page the table runs onto.
		Table.setHeaderRows(1);
	}

	/**
	 * Puts a separate three-column caption table above the six-column what-if table. Both span the
	 * full width, so each caption sits over two of the six columns: the blank one over year and
	 * age, then one per scenario over its premium and amount columns.
	 */
	private void CreateWhatIfTableHeader(Chapter catPart) {

		whatIfTable.setTotalWidth(PageSize.A4.getWidth());
		whatIfTable.setSpacingBefore(1f);
		whatIfTable.setWidthPercentage(100);
		
		PdfPCell cell;
		
		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");
		
		PdfPTable table = new PdfPTable(3);
		table.setTotalWidth(PageSize.A4.getWidth());
		table.setSpacingBefore(20f);
		table.setWidthPercentage(100);
		
		cell = new PdfPCell(new Phrase(""));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(paleGoldColor);
		table.addCell(cell);
		
		PdfPCell cell1 = new PdfPCell(new Phrase("Accidental Death after 1st Year"));
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell1.setBackgroundColor(paleGoldColor);
		table.addCell(cell1);
		
		PdfPCell cell2 = new PdfPCell(new Phrase("Accidental Death after 5th Year"));
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell2.setBackgroundColor(paleGoldColor);
		table.addCell(cell2);
		
		catPart.add(table);

		cell = new PdfPCell(new Phrase("Year"));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell);

		PdfPCell cell_1 = new PdfPCell(new Phrase("Age"));
		cell_1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_1.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_1);

		PdfPCell cell_2 = new PdfPCell(new Phrase("Premium Paid"));
		cell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_2.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_2);

		PdfPCell cell_3 = new PdfPCell(new Phrase("Amount Paid"));
		cell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_3.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_3);

		PdfPCell cell_4 = new PdfPCell(new Phrase("Premium Paid"));
		cell_4.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_4.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_4);

		PdfPCell cell_5 = new PdfPCell(new Phrase("Amount Paid"));
		cell_5.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_5.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_5);
	}

	/**
	 * Four header cells for the pay-up table, whose rows are added by addWhatIfRows845.
	 */
	private void CreateWhatIfTableHeader845(Chapter catPart) {

		whatIfTable845.setTotalWidth(PageSize.A4.getWidth());
		whatIfTable845.setSpacingBefore(20f);
		whatIfTable845.setWidthPercentage(100);
		
		PdfPCell cell;
			
		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");			
		cell = new PdfPCell(new Phrase("Pay Upto Year"));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(paleGoldColor);
		whatIfTable845.addCell(cell);
		
		PdfPCell cell1 = new PdfPCell(new Phrase("Survival Benefit Applicable"));
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell1.setBackgroundColor(paleGoldColor);
		whatIfTable845.addCell(cell1);
		
		PdfPCell cell2 = new PdfPCell(new Phrase("Max Risk Cover"));
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell2.setBackgroundColor(paleGoldColor);
		whatIfTable845.addCell(cell2);
		
		PdfPCell cell3 = new PdfPCell(new Phrase("Max Cash Value"));
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell3.setBackgroundColor(paleGoldColor);
		whatIfTable845.addCell(cell3);
	}

	/**
	 * Appends a totals row from the sums collected by addWhatIfRows; the width settings repeat the
	 * header's values.
	 */
	private void CreateWhatIfTableFooter(Chapter catPart) {

		whatIfTable.setTotalWidth(PageSize.A4.getWidth());
		whatIfTable.setSpacingBefore(1f);
		whatIfTable.setWidthPercentage(100);
		
		PdfPCell cell;
		
		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");
		
		cell = new PdfPCell(new Phrase("Total"));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell);

		PdfPCell cell_1 = new PdfPCell(new Phrase(""));
		cell_1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_1.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_1);

		PdfPCell cell_2 = new PdfPCell(new Phrase(String.valueOf(total_pp1)));
		cell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_2.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_2);

		PdfPCell cell_3 = new PdfPCell(new Phrase(String.valueOf(total_ap1)));
		cell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_3.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_3);

		PdfPCell cell_4 = new PdfPCell(new Phrase(String.valueOf(total_pp2)));
		cell_4.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_4.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_4);

		PdfPCell cell_5 = new PdfPCell(new Phrase(String.valueOf(total_ap2)));
		cell_5.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell_5.setBackgroundColor(paleGoldColor);
		whatIfTable.addCell(cell_5);
	}
	
	/**
	 * Computes an internal rate of return over yearly cash flows and adds it as a shaded line. A
	 * year paying 10000 net and receiving nothing gives -10000, and a maturity year receiving
	 * 150000 with no premium gives 150000. The rate is printed as a percentage with two decimals,
	 * so 0.0634 becomes 6.34%. Any failure in Xirr drops the line.
	 */
	private void addYieldOption(Chapter catPart) 
	{
		if(!getYieldOption().equalsIgnoreCase("Not Opted"))
		{
			try
			{
				StringBuilder yOption = new StringBuilder();
				ArrayList<Transaction> txns = new ArrayList<Transaction>();
				ArrayList<Transaction> noTaxtxns = new ArrayList<Transaction>();
				
				for(int year : linkedMap.keySet())
				{
					PreviewModel obj = linkedMap.get(year);
					
					// A year whose amount received equals its net premium has a zero flow and is
					// left out of both lists.
					if(obj!=null && (obj.getAmountRecieved()-obj.getNetPremium() != 0))
					{
						txns.add(new Transaction(obj.getAmountRecieved()-obj.getNetPremium(), obj.getYear()+"-01-01"));
						if(getYieldOption().equalsIgnoreCase("Without Tax") || 
								getYieldOption().equalsIgnoreCase("Both"))
						{
							// The without-tax flow uses the premium returned by
							// Utilities.getPremiumWithoutTax for the stored service tax, in place
							// of the net premium.
							noTaxtxns.add(new Transaction(obj.getAmountRecieved()-
									Utilities.getPremiumWithoutTax(obj.getPremium(), getServiceTax()), obj.getYear()+"-01-01"));
						}
					}
				}
				
				yOption.append("Yield on Investment : ");
				
				Xirr xt = new Xirr(txns);
				
				StringBuilder yInvBuilder = new StringBuilder();
				// The with-tax figure is always shown once a yield option is chosen, and the
				// without-tax figure is appended only for "Without Tax" or "Both".
				yInvBuilder.append(String.format("With Tax(%.2f%%)", xt.xirr()*100));
				
				if(getYieldOption().equalsIgnoreCase("Without Tax") || 
						getYieldOption().equalsIgnoreCase("Both"))
				{
					xt = new Xirr(noTaxtxns);
					yInvBuilder.append(String.format(", Without Tax(%.2f%%)", xt.xirr()*100));
				}

				yOption.append(yInvBuilder.toString());
				
				PdfPTable table1 = new PdfPTable(1);
				table1.setTotalWidth(PageSize.A4.getWidth());
				table1.setWidthPercentage(100);
				table1.setSpacingBefore(5f);
				
				PdfPCell cell5 = new PdfPCell(new Phrase(yOption.toString(),semiFont));
				cell5.setBackgroundColor(WebColors.getRGBColor("#FBE8C4"));
				cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell5.setPadding(5f);
				table1.addCell(cell5);
				
				catPart.add(table1);
			}
			catch(Exception e)
			{
				e.getMessage();
			}
		}
			
	}

	/**
	 * Writes one ten-cell PDF row. Only bottom borders are drawn, except a 0.5 left edge on the
	 * first cell and a 0.5 right edge on the last, which close the table's sides.
	 */
	private void addRows(PreviewModel model, int year) {
		int rcn = model.getRiskCoverNormal();
		int rca = model.getRiskCoverAccidential();
		int premium = model.getPremium();
		int tax_saved = model.getTaxSaved();
		int net_premium = model.getNetPremium();
		int amount_recieved = model.getAmountRecieved();

		int sum_assured1 = 0,sum_assured2 = 0,age2 = 0,rcn2 = 0;
		// Same family-cover split as addRow; in this layout the static age is not advanced.
		if(Plan_name.equalsIgnoreCase(" Happy Family"))
		{
			sum_assured1 = (model.getRiskCoverAccidential() - model.getRiskCoverAccidential2());
			sum_assured2 = model.getRiskCoverAccidential2();
			age2 = model.getAge();
			rcn2 = model.getRiskCoverNormal();
		}

		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");
		float h = 25;

		PdfPCell cell1 = new PdfPCell(new Phrase(String.valueOf(year),FontSizePres));
		cell1.setBackgroundColor(white);
		cell1.setFixedHeight(h);
		cell1.setBorder(Rectangle.BOTTOM);
		cell1.setBorderWidthLeft(0.5f);
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		Table.addCell(cell1);

		if(Plan_name.equalsIgnoreCase(" Happy Family"))
		{
			PdfPCell cell2 = new PdfPCell(new Phrase(String.valueOf(age2),FontSizePres));
			cell2.setBackgroundColor(white);
			cell2.setFixedHeight(h);
			cell2.setBorder(Rectangle.BOTTOM);
			cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			Table.addCell(cell2);

			PdfPCell cell3 = new PdfPCell(new Phrase(String.valueOf(rcn2),FontSizePres));
			cell3.setBackgroundColor(white);
			cell3.setFixedHeight(h);
			cell3.setBorder(Rectangle.BOTTOM);
			cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
			Table.addCell(cell3);

			PdfPCell cell4 = new PdfPCell(new Phrase(String.valueOf(sum_assured1)+",\n"+String.valueOf(sum_assured2),
					FontSizePres));
			cell4.setBackgroundColor(white);
			cell4.setFixedHeight(h);
			cell4.setBorder(Rectangle.BOTTOM);
			cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
			Table.addCell(cell4);
		}
		else
		{
			// Printed and then incremented, so the rows show the starting age, then one more on
			// each row.
			PdfPCell cell2 = new PdfPCell(new Phrase(String.valueOf(age++),FontSizePres));
			cell2.setBackgroundColor(white);
			cell2.setFixedHeight(h);
			cell2.setBorderWidthRight(0f);
			cell2.setBorder(Rectangle.BOTTOM);
			cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			Table.addCell(cell2);

			PdfPCell cell3 = new PdfPCell(new Phrase(String.valueOf(rcn),FontSizePres));
			cell3.setBackgroundColor(white);
			cell3.setBorderWidthRight(0f);
			cell3.setFixedHeight(h);
			cell3.setBorder(Rectangle.BOTTOM);
			cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
			Table.addCell(cell3);

			PdfPCell cell4 = new PdfPCell(new Phrase(String.valueOf(rca),FontSizePres));
			cell4.setBackgroundColor(white);
			cell4.setFixedHeight(h);
			cell4.setBorderWidthRight(0f);
			cell4.setBorder(Rectangle.BOTTOM);
			cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
			Table.addCell(cell4);
		}

		PdfPCell cell5 = new PdfPCell(new Phrase(String.valueOf(premium),FontSizePres));
		cell5.setBackgroundColor(white);
		cell5.setFixedHeight(h);
		cell5.setBorderWidthRight(0f);
		cell5.setBorder(Rectangle.BOTTOM);
		cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
		Table.addCell(cell5);

		PdfPCell cell6 = new PdfPCell(new Phrase(String.valueOf(tax_saved),FontSizePres));
		cell6.setBackgroundColor(white);
		cell6.setFixedHeight(h);
		cell6.setBorderWidthRight(0f);
		cell6.setBorder(Rectangle.BOTTOM);
		cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
		Table.addCell(cell6);

		PdfPCell cell7 = new PdfPCell(new Phrase(String.valueOf(net_premium),FontSizePres));
		cell7.setBackgroundColor(white);
		cell7.setFixedHeight(h);
		cell7.setBorderWidthRight(0f);
		cell7.setBorder(Rectangle.BOTTOM);
		cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
		Table.addCell(cell7);

		PdfPCell cell8 = new PdfPCell(new Phrase(String.valueOf(amount_recieved),FontSizePres));
		cell8.setBackgroundColor(white);
		cell8.setBorderWidthRight(0f);
		cell8.setFixedHeight(h);
		cell8.setBorder(Rectangle.BOTTOM);
		cell8.setHorizontalAlignment(Element.ALIGN_CENTER);
		Table.addCell(cell8);

		PdfPCell cell9 = new PdfPCell(new Phrase(String.valueOf(model.getLoanValue()),FontSizePres));
		cell9.setBackgroundColor(white);
		cell9.setBorderWidthRight(0f);
		cell9.setFixedHeight(h);
		cell9.setBorder(Rectangle.BOTTOM);
		cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
		Table.addCell(cell9);

		PdfPCell cell10 = new PdfPCell(new Phrase(String.valueOf(model.getSurrenderValue()),FontSizePres));
		cell10.setBackgroundColor(white);
		cell10.setFixedHeight(h);
		cell10.setBorder(Rectangle.BOTTOM);
		cell10.setBorderWidthRight(0.5f);
		cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
		Table.addCell(cell10);
	}

	/**
	 * cover1 starts at 10% of the first plan's sum assured, so 500000 gives 50000, and cover5
	 * starts at the row's accidental cover. Row 1: both scenarios pay the premium with no cover.
	 * Row 2: scenario one gets the accidental cover while five pays. Rows 3 to 5: one gets the 10%
	 * figure, five pays. Row 6: one gets 10% and five the accidental cover. Later rows: both get
	 * 10%. Each amount paid adds the row's amount received.
	 */
	private void addWhatIfRows(PreviewModel model, int year, int index) {
		model.getRiskCoverNormal();
		// scenario 1: death after the 1st year, scenario 5: death after the 5th year
		int cover5 = model.getRiskCoverAccidential();
		int premium1 = model.getPremium();
		int amount_recieved = model.getAmountRecieved();
		int premium5 = 0;
		int cover1;
		try
		{
			ArrayList<String[]> plandetailsLst = (ArrayList<String[]>)getIntent().getSerializableExtra("plansDetails");
			// A missing or malformed first plan detail leaves the 10% figure at 0.
			cover1 = Integer.parseInt(plandetailsLst.get(0)[6]) * 10 / 100;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			cover1 = 0;
		}

		if(index == 1)
		{
			premium5 = premium1;
			cover5 = 0;
			cover1 = 0;
		}
		else
		{
			if(index <= 5)
			{
				if(index != 2)
					cover5 = cover1;
				cover1 = cover5;
				premium5 = premium1;
				cover5 = 0;
			}
			else if(index != 6)
			{
				cover5 = cover1;
			}
			premium1 = 0;
		}

		// Both totals grow with every row, so the footer shows whole-scenario sums.
		int amount_paid1 = cover1 + amount_recieved;
		int amount_paid5 = cover5 + amount_recieved;
		total_pp1 += premium1;
		total_pp2 += premium5;
		total_ap1 += amount_paid1;
		total_ap2 += amount_paid5;

		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");
		float h = 25;

		PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(year),FontSizePres));
		cell.setBackgroundColor(white);
		cell.setFixedHeight(h);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderWidthLeft(1f);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable.addCell(cell);

		PdfPCell cell_1 = new PdfPCell(new Phrase(String.valueOf(age++),FontSizePres));
		cell_1.setBackgroundColor(white);
		cell_1.setFixedHeight(h);
		cell_1.setBorder(Rectangle.BOTTOM);
		cell_1.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable.addCell(cell_1);

		PdfPCell cell_2 = new PdfPCell(new Phrase(String.valueOf(premium1),FontSizePres));
		cell_2.setBackgroundColor(white);
		cell_2.setFixedHeight(h);
		cell_2.setBorder(Rectangle.BOTTOM);
		cell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable.addCell(cell_2);

		PdfPCell cell_3 = new PdfPCell(new Phrase(String.valueOf(amount_paid1),FontSizePres));
		cell_3.setBackgroundColor(white);
		cell_3.setFixedHeight(h);
		cell_3.setBorder(Rectangle.BOTTOM);
		cell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable.addCell(cell_3);

		PdfPCell cell_4 = new PdfPCell(new Phrase(String.valueOf(premium5),FontSizePres));
		cell_4.setBackgroundColor(white);
		cell_4.setFixedHeight(h);
		cell_4.setBorder(Rectangle.BOTTOM);
		cell_4.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable.addCell(cell_4);

		PdfPCell cell_5 = new PdfPCell(new Phrase(String.valueOf(amount_paid5),FontSizePres));
		cell_5.setBackgroundColor(white);
		cell_5.setFixedHeight(h);
		cell_5.setBorder(Rectangle.BOTTOM);
		cell_5.setBorderWidthRight(1f);
		cell_5.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable.addCell(cell_5);
	}

	/**
	 * Writes the four cells in the order pay-up year, trb_cover, max_cash_value, survival_benefit,
	 * filling the header columns left to right.
	 */
	private void addWhatIfRows845(int pay_up_no, long survival_benefit, long max_cash_value, long trb_cover) {
		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");
		float h = 25;

		PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(pay_up_no),FontSizePres));
		cell.setBackgroundColor(white);
		cell.setFixedHeight(h);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderWidthLeft(1f);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable845.addCell(cell);

		PdfPCell cell1 = new PdfPCell(new Phrase(String.valueOf(trb_cover),FontSizePres));
		cell1.setBackgroundColor(white);
		cell1.setFixedHeight(h);
		cell1.setBorder(Rectangle.BOTTOM);
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable845.addCell(cell1);

		PdfPCell cell2 = new PdfPCell(new Phrase(String.valueOf(max_cash_value),FontSizePres));
		cell2.setBackgroundColor(white);
		cell2.setFixedHeight(h);
		cell2.setBorder(Rectangle.BOTTOM);
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable845.addCell(cell2);

		PdfPCell cell3 = new PdfPCell(new Phrase(String.valueOf(survival_benefit),FontSizePres));
		cell3.setBackgroundColor(white);
		cell3.setFixedHeight(h);
		cell3.setBorder(Rectangle.BOTTOM);
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		whatIfTable845.addCell(cell3);
	}

	/**
	 * Ten header cells matching the array positions 0 to 9 that addAgentRows prints.
	 */
	private void CreateAgentTable(Paragraph paragraph) {

		agentTable.setTotalWidth(PageSize.A4.getWidth());
		agentTable.setSpacingBefore(15f);
		agentTable.setWidthPercentage(100);

		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");

		PdfPCell cell = new PdfPCell(new Phrase("S.No."));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell);

		PdfPCell cell1 = new PdfPCell(new Phrase("D.O.C"));
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell1.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell1);

		PdfPCell cell2 = new PdfPCell(new Phrase("Age"));
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell2.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell2);

		PdfPCell cell3 = new PdfPCell(new Phrase("Plan"));
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell3.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell3);

		PdfPCell cell4 = new PdfPCell(new Phrase("Term/PPT"));
		cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell4.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell4);

		PdfPCell cell5 = new PdfPCell(new Phrase("Mode"));
		cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell5.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell5);

		PdfPCell cell6 = new PdfPCell(new Phrase("Sum Assured"));
		cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell6.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell6);

		PdfPCell cell7 = new PdfPCell(new Phrase("Basic\nPremium"));
		cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell7.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell7);

		PdfPCell cell8 = new PdfPCell(new Phrase("Rider\nPremium"));
		cell8.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell8.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell8);

		PdfPCell cell9 = new PdfPCell(new Phrase("Total\nPremium"));
		cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell9.setBackgroundColor(paleGoldColor);
		agentTable.addCell(cell9);

		paragraph.add(agentTable);
	}

	/**
	 * Prints positions 0 to 9 of a plan detail array as they are, except the date at position 1,
	 * which getSortYear shortens. Shorter arrays throw.
	 */
	private void addAgentRows(String[] rowData) {
		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");

		PdfPCell cell = new PdfPCell(new Phrase(rowData[0]));
		cell.setBackgroundColor(white);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell);

		PdfPCell cell1 = new PdfPCell(new Phrase(getSortYear(rowData[1])));
		cell1.setBackgroundColor(white);
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell1);

		PdfPCell cell2 = new PdfPCell(new Phrase(rowData[2]));
		cell2.setBackgroundColor(white);
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell2);

		PdfPCell cell3 = new PdfPCell(new Phrase(rowData[3]));
		cell3.setBackgroundColor(white);
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell3);

		PdfPCell cell4 = new PdfPCell(new Phrase(rowData[4]));
		cell4.setBackgroundColor(white);
		cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell4);

		PdfPCell cell5 = new PdfPCell(new Phrase(rowData[5]));
		cell5.setBackgroundColor(white);
		cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell5);

		PdfPCell cell6 = new PdfPCell(new Phrase(rowData[6]));
		cell6.setBackgroundColor(white);
		cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell6);

		PdfPCell cell7 = new PdfPCell(new Phrase(rowData[7]));
		cell7.setBackgroundColor(white);
		cell7.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell7);

		PdfPCell cell8 = new PdfPCell(new Phrase(String.valueOf(rowData[8])));
		cell8.setBackgroundColor(white);
		cell8.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell8);

		PdfPCell cell9 = new PdfPCell(new Phrase(rowData[9]));
		cell9.setBackgroundColor(white);
		cell9.setHorizontalAlignment(Element.ALIGN_CENTER);
		agentTable.addCell(cell9);
	}

	// shortens a dd/mm/yyyy date to dd/mm/yy
	private String getSortYear(String date)
	{
		// A third part that is not four characters long is returned unchanged. A string with fewer
		// than two slashes has no third part and throws.
		String[] parts = date.split("/");
		return parts[2].length() == 4 ? parts[0] + "/" + parts[1] + "/" + parts[2].substring(2, 4) : date;
	}

	/**
	 * The first plan number chooses the layout: 189 and 850 get the four-row pension table, and
	 * all others get the premium table with a daily estimate.
	 */
	private void createMWPTable(Chapter catPart) {
		try
		{

			Paragraph paragraph = new Paragraph();
			ArrayList<String>  planNoList = getIntent().
			getBundleExtra("bundle").getStringArrayList("planNolist");

			// A non-numeric plan number, or too few prem entries in the builders, ends in the
			// catch with nothing added.
			int planNo = Integer.parseInt(planNoList.get(0));
			if(planNo == 189|| planNo == 850)
				CreateMWPTable189(paragraph);
			else
				CreateMWPTable(paragraph);
			addEmptyLine(paragraph, 1);
			catPart.add(paragraph);
		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}
	
	/**
	 * Adds the medical heading and text only when the "medical" string exists and is not "N/A".
	 * The heading is part of the same paragraph, so it is left out too.
	 */
	private void addMedicalIntoPdf(Chapter catPart) {
		try
		{
			Anchor anchor = new Anchor("Medical Requirement", catFont);
			Paragraph paragraph = new Paragraph(anchor);
			Intent returnIntent = getIntent();
			Bundle b = returnIntent.getBundleExtra("bundle");
			String medical=b.getString("medical");
			if(medical != null)
			{
				if(!medical.equalsIgnoreCase("N/A"))
				{
					PdfPTable table1 = new PdfPTable(1);
					table1.setTotalWidth(PageSize.A4.getWidth());
					table1.setWidthPercentage(100);
					table1.setSpacingBefore(3f);
					PdfPCell cell05 = new PdfPCell(new Phrase(medical));
					cell05.setHorizontalAlignment(Element.ALIGN_LEFT);
					cell05.setPadding(5f);
					table1.addCell(cell05);
					paragraph.add(table1);
					catPart.add(paragraph);
				}
			}

		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Rows read prem positions 0, 1, 2, 4 and 5; position 3 is not shown, matching the on-screen
	 * mode table.
	 */
	private void CreateMWPTable(Paragraph paragraph) {

		modePremTable.setTotalWidth(PageSize.A4.getWidth());
		modePremTable.setSpacingBefore(15f);
		modePremTable.setWidthPercentage(100);
		modePremTable.setSplitRows(true);
		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");
		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");

		PdfPCell cell09 = new PdfPCell(new Phrase("Mode"));
		cell09.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell09.setBackgroundColor(paleGoldColor);
		cell09.setFixedHeight(25f);
		modePremTable.addCell(cell09);

		PdfPCell cell10 = new PdfPCell(new Phrase("Premium(Basic + GST = Total)"));
		cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell10.setBackgroundColor(paleGoldColor);
		modePremTable.addCell(cell10);

		// Added before its rows for the same reason as the mode premium header: the paragraph
		// keeps the table object, which is laid out later.
		paragraph.add(modePremTable);

		//Yearly
		PdfPCell cell11 = new PdfPCell(new Phrase("Yearly"));
		cell11.setBackgroundColor(white);
		cell11.setFixedHeight(30f);
		cell11.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell11.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell11);

		PdfPCell cell12 = new PdfPCell(new Phrase(String.valueOf(prem[0])));
		cell12.setBackgroundColor(white);
		cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell12.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell12);

		//Half yearly
		PdfPCell cell13 = new PdfPCell(new Phrase("Half yearly"));
		cell13.setBackgroundColor(white);
		cell13.setFixedHeight(30f);
		cell13.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell13.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell13);

		PdfPCell cell14 = new PdfPCell(new Phrase(String.valueOf(prem[1])));
		cell14.setBackgroundColor(white);
		cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell14.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell14);

		//Quarterly
		PdfPCell cell15 = new PdfPCell(new Phrase("Quarterly"));
		cell15.setBackgroundColor(white);
		cell15.setFixedHeight(30f);
		cell15.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell15.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell15);

		PdfPCell cell16 = new PdfPCell(new Phrase(String.valueOf(prem[2])));
		cell16.setBackgroundColor(white);
		cell16.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell16.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell16);

		//Monthly ecs
		PdfPCell cell17= new PdfPCell(new Phrase("Monthly ECS"));
		cell17.setBackgroundColor(white);
		cell17.setFixedHeight(30f);
		cell17.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell17.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell17);

		PdfPCell cell18 = new PdfPCell(new Phrase(String.valueOf(prem[4])));
		cell18.setBackgroundColor(white);
		cell18.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell18.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell18);

		//sss
		PdfPCell cell19= new PdfPCell(new Phrase("SSS"));
		cell19.setBackgroundColor(white);
		cell19.setFixedHeight(30f);
		cell19.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell19.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell19);

		PdfPCell cell20 = new PdfPCell(new Phrase(String.valueOf(prem[5])));
		cell20.setBackgroundColor(white);
		cell20.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell20.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell20);

		// The daily figure is the yearly premium after its "=" divided by 365 and rounded, so
		// 36500 gives 100. If there is no number there, NumberFormatException drops only this row.
		double dailyPrem=0;
		try
		{
			dailyPrem=Double.parseDouble(prem[0].substring(prem[0].indexOf("=")+1,prem[0].length()).
					trim());
			dailyPrem=dailyPrem/365;

			PdfPCell cell21= new PdfPCell(new Phrase("Daily(Approx.)"));
			cell21.setBackgroundColor(white);
			cell21.setFixedHeight(30f);
			cell21.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell21.setVerticalAlignment(Element.ALIGN_CENTER);
			modePremTable.addCell(cell21);

			PdfPCell cell22 = new PdfPCell(new Phrase(String.valueOf(((int) Math.round(dailyPrem)))));
			cell22.setBackgroundColor(white);
			cell22.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell22.setVerticalAlignment(Element.ALIGN_CENTER);
			modePremTable.addCell(cell22);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The pension layout uses prem positions 0 to 3 for yearly, half-yearly, quarterly and
	 * monthly.
	 */
	private void CreateMWPTable189(Paragraph paragraph) {

		modePremTable.setTotalWidth(PageSize.A4.getWidth());
		modePremTable.setSpacingBefore(15f);
		modePremTable.setWidthPercentage(100);
		modePremTable.setSplitRows(true);
		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");
		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");

		PdfPCell cell09 = new PdfPCell(new Phrase("Annuty Mode"));
		cell09.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell09.setBackgroundColor(paleGoldColor);
		cell09.setFixedHeight(25f);
		modePremTable.addCell(cell09);

		PdfPCell cell10 = new PdfPCell(new Phrase("Pension"));
		cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell10.setBackgroundColor(paleGoldColor);
		modePremTable.addCell(cell10);

		paragraph.add(modePremTable);

		//Yearly
		PdfPCell cell11 = new PdfPCell(new Phrase("Yearly"));
		cell11.setBackgroundColor(white);
		cell11.setFixedHeight(30f);
		cell11.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell11.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell11);

		PdfPCell cell12 = new PdfPCell(new Phrase(String.valueOf(prem[0])));
		cell12.setBackgroundColor(white);
		cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell12.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell12);

		//Half yearly
		PdfPCell cell13 = new PdfPCell(new Phrase("Half yearly"));
		cell13.setBackgroundColor(white);
		cell13.setFixedHeight(30f);
		cell13.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell13.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell13);

		PdfPCell cell14 = new PdfPCell(new Phrase(String.valueOf(prem[1])));
		cell14.setBackgroundColor(white);
		cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell14.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell14);

		//Quarterly
		PdfPCell cell15 = new PdfPCell(new Phrase("Quarterly"));
		cell15.setBackgroundColor(white);
		cell15.setFixedHeight(30f);
		cell15.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell15.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell15);

		PdfPCell cell16 = new PdfPCell(new Phrase(String.valueOf(prem[2])));
		cell16.setBackgroundColor(white);
		cell16.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell16.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell16);

		//Monthly
		PdfPCell cell17= new PdfPCell(new Phrase("Monthly "));
		cell17.setBackgroundColor(white);
		cell17.setFixedHeight(30f);
		cell17.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell17.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell17);

		PdfPCell cell18 = new PdfPCell(new Phrase(String.valueOf(prem[3])));
		cell18.setBackgroundColor(white);
		cell18.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell18.setVerticalAlignment(Element.ALIGN_CENTER);
		modePremTable.addCell(cell18);
	}

	/**
	 * Saves a picture of the plan layout as blissimage.png in a Documents folder on external
	 * storage. Before that it puts the agent name and mobile into the footer view, or a default
	 * line when the name is shorter than two characters.
	 */
	public void generateImage()
	{ 
		// call a view which we want to convert to image
		LinearLayout myview = (LinearLayout) findViewById(R.id.plan_Layout);
		TextView tv = (TextView)findViewById(R.id.textView3);
		if(agentName.length()<2)
			tv.setText(String.format("Prepared by :Bliss Infosoft"));
		else
			tv.setText(String.format(agentName+" ("+agentMobile+")"));
		try {
			myview.setDrawingCacheEnabled(true);
			Bitmap bitmap = myview.getDrawingCache();
			File file = null;
			File root  = Environment.getExternalStorageDirectory();
			File cacheDir = new File(root, "Documents");
			if(!cacheDir.exists()) cacheDir.mkdirs();
			file = new File(cacheDir, "blissimage"+ ".png");
			FileOutputStream ostream = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 10 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 10, ostream);
			ostream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the "medical" text from the launch bundle; a null value shows an empty view.
	 */
	private void setMedicalReq() 
	{
		Intent returnIntent = getIntent();
		Bundle b = returnIntent.getBundleExtra("bundle");
		String medical=b.getString("medical");
		TextView medicalV = (TextView) findViewById(R.id.medical_txtV);
		medicalV.setText(medical);
	}



	/**
	 * Adds a name row and a feature-text row per plan, and resets totalPlan to the count of plan
	 * names.
	 */
	private void addFeatureRow(Chapter catPart) 
	{

		FeatureTable.setTotalWidth(PageSize.A4.getBorderWidthLeft());
		FeatureTable.setSpacingBefore(15f);
		FeatureTable.setWidthPercentage(90);
		Bundle b = getIntent().getBundleExtra("bundle");
		ArrayList<String> list1 = b.getStringArrayList("planlist");
		ArrayList<String> list2 = b.getStringArrayList("planNolist");
		totalPlan = list1.size();

		String[] planList = new String[totalPlan];
		planList = list1.toArray(planList);
		String[] planNoList = new String[totalPlan];
		planNoList = list2.toArray(planNoList);
		int i;
		for (i = 0; i < totalPlan;i++)
		{    
			String strngName = planList[i];
			// getPlanDetails runs as an argument first, so the details field is already set when
			// addRow reads it.
			addRow(getPlanDetails(planNoList[i]),strngName);

		}
		catPart.add(FeatureTable);
	}

	/**
	 * The cell text comes from the details field that getPlanDetails has just set.
	 */
	private void addRow(String strngPlanNo,String strngPlanName) 
	{

		PdfPCell cell = new PdfPCell(new Phrase("Plan-:"+ strngPlanName));
		cell.setBackgroundColor(WebColors.getRGBColor("#90EE90"));
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		FeatureTable.addCell(cell);

		PdfPCell cell1 = new PdfPCell(new Phrase(String.valueOf(details)));
		cell1.setBackgroundColor(WebColors.getRGBColor("#E6FEE6"));
		FeatureTable.addCell(cell1);
	}

	/**
	 * Fetches the feature text for a plan number from the database and also stores it in details.
	 */
	private String getPlanDetails(String strngPlanNo)
	{
		DBAdapter adapter = DBAdapter.getAdapter(getBaseContext(), dbPath);
		details= adapter.getPlanFeature(strngPlanNo);

		return details;
	}

	/**
	 * Page event that draws a small header table at the top of every page and, from page 2 on, a
	 * note from the string resources at the bottom.
	 */
	class TableHeader extends PdfPageEventHelper {

		String header;
		PdfTemplate total;

		public void setHeader(String header) 
		{
			this.header = header;
		}

		@Override
		public void onOpenDocument(PdfWriter writer, Document document) 
		{
			// The 30 by 16 template is created once, when the document opens, before any page
			// ends.
			total = writer.getDirectContent().createTemplate(30, 16);
		}

		@Override
		public void onEndPage(PdfWriter writer, Document document) 
		{
			PdfPTable table = new PdfPTable(3);
			Rectangle pageSize = writer.getBoxSize("art");
			try 
			{
				// Column widths 26:26:2 of 527 points give about 253.7, 253.7 and 19.5. The rows
				// are written from x 34 at y 817, near the top of the 842-point A4 page.
				table.setWidths(new int[] { 26, 26, 2 });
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

			}
			catch (DocumentException de) 
			{
				throw new ExceptionConverter(de);
			}
			// The note is centred on the art box, at x (36 + 559) / 2 = 297.5 and y 54 - 20 = 34,
			// and left off the cover page.
			if(document.getPageNumber()!=1)
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, 
					new Phrase(String.valueOf(getResources().getString(R.string.note_tc)))
					, (pageSize.getLeft() + pageSize.getRight()) / 2, pageSize.getBottom() - 20, 0);
		}
	}
	
	/**
	 * Asks for a file name in a dialog that cannot be cancelled by tapping outside, and passes the
	 * name to captureWV on OK.
	 */
	private void getFileName() 
	{

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.alert, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, 3);

		alertDialogBuilder.setView(promptsView);
		TextView tv = (TextView) promptsView.findViewById(R.id.textView1);
		tv.setText("Enter File Name ");
		final EditText userInput = (EditText) promptsView.findViewById(R.id.UserInput);

		alertDialogBuilder

		.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				captureWV(userInput.getText().toString());
			}
		})

		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Captures the whole window through the root view's drawing cache, encodes it as JPEG at
	 * quality 90, writes it as filename.gif in the app's folder and then shares it. doShare runs
	 * even when capture or writing failed, and then shares whatever file the field last held.
	 */
	public void captureWV(String filename) 
	{

		// call a view which we want to convert to image
		View myview1 = complete_rl.getRootView();
		myview1.setDrawingCacheEnabled(true);
		Bitmap bitmap1 = myview1.getDrawingCache();
		if (bitmap1 != null) {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

			// Save the screenshot into a file defined by file parm.
			FileOutputStream output = null;

			try 
			{
				File sd = Environment.getExternalStorageDirectory();

				File dest = new File(sd, "/Bliss Tab Plus");
				if (!dest.exists()) 
				{
					dest.mkdir();
				}

				dest.setReadOnly();
				file=new File(dest, ( filename+".gif"));

				output = new FileOutputStream(file);
				output.write(bytes.toByteArray());
				output.close();
				Toast.makeText(getApplicationContext(), "Your File Save to "+dest, Toast.LENGTH_LONG).show();

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		doShare();
	}

	/**
	 * Shares the file held in the file field through a chooser. A null file makes Uri.fromFile
	 * throw, and the failure toast is shown.
	 */
	public void doShare() 
	{
		try
		{
			Uri outPutFileUri = Uri.fromFile(file);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/PNG");	
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			intent.putExtra(android.content.Intent.EXTRA_STREAM, outPutFileUri);
			startActivity(Intent.createChooser(intent, "Share via"));
		}
		catch(Exception e)
		{
			Toast.makeText(getApplicationContext(), "Share failed, please try again later!",Toast.LENGTH_LONG).show();
			e.getMessage();
		}
	} 

	/**
	 * Adds an illustration text chosen by words in subject; other subjects get a single empty
	 * padded cell.
	 */
	private void createIllustrate(Chapter catPart)
	{
		Paragraph paragraph = new Paragraph();
		
		PdfPTable table1 = new PdfPTable(1);
		table1.setTotalWidth(PageSize.A4.getWidth());
		table1.setWidthPercentage(100);
		table1.setSpacingBefore(10f);
		
		PdfPCell cell_ = null;
		
		if(subject.contains("Golden Money Back"))
		{
			cell_ = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "illustartiion_golden_money_back.txt")));
		}
		else if(subject.contains("New Bima Shree"))
		{
			cell_ = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "illustartiion_new_beema_shree.txt")));
		}
		else if(subject.contains("New Jeevan Shiksha"))
		{
			cell_ = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "illustartiion_jeevan_shiksha.txt")));
		}
		else if(subject.contains("Estate Creation"))
		{
			cell_ = new PdfPCell(new Phrase(new TextFileReader().readFileAsString(getApplicationContext(), "illustartiion_estate_creation.txt")));
		}
		else
		{
			cell_ = new PdfPCell(new Phrase(""));
		}
		
		cell_.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell_.setPadding(5f);
		table1.addCell(cell_);
		
		paragraph.add(table1);
		
		catPart.add(paragraph);
	}
	
	/**
	 * Two-column table of descriptions and amounts, with six rows taken from the static maxima and
	 * totals, so it must be built after addRow has run for every entry. The table enters the
	 * paragraph before its rows, as the mode premium header does.
	 */
	private void CreateSummaryTable(Paragraph paragraph) 
	{
		summaryTable.setTotalWidth(PageSize.A4.getWidth());
		summaryTable.setSpacingBefore(15f);
		summaryTable.setWidthPercentage(100);
		summaryTable.setSplitRows(true);

		final BaseColor paleGoldColor = 	WebColors.getRGBColor("#ffdb9a");
		final BaseColor white   = WebColors.getRGBColor("#FFFFFF");

		final BaseColor white1   = WebColors.getRGBColor("#FFFFFF");

		PdfPCell cell01 = new PdfPCell(new Phrase("Description"));
		cell01.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell01.setBackgroundColor(paleGoldColor);
		cell01.setFixedHeight(25f);
		summaryTable.addCell(cell01);

		PdfPCell cell02 = new PdfPCell(new Phrase("Ammount in INR"));
		cell02.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell02.setBackgroundColor(paleGoldColor);
		summaryTable.addCell(cell02);

		paragraph.add(summaryTable);

		//row1
		PdfPCell cell03 = new PdfPCell(new Phrase("Maximum Risk Cover"));
		cell03.setBackgroundColor(white);
		cell03.setFixedHeight(30f);
		cell03.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell03.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell03);

		PdfPCell cell04 = new PdfPCell(new Phrase(String.valueOf(maxRCN)));
		cell04.setBackgroundColor(white);
		cell04.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell04.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell04);

		//row2

		PdfPCell cell05 = new PdfPCell(new Phrase("Maximum Risk Cover Accidental"));
		cell05.setBackgroundColor(white1);
		cell05.setFixedHeight(30f);
		cell05.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell05.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell05);

		PdfPCell cell06 = new PdfPCell(new Phrase(String.valueOf(maxRCA)));
		cell06.setBackgroundColor(white1);
		cell06.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell06.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell06);

		//row3
		PdfPCell cell07 = new PdfPCell(new Phrase("Total Premium Paid "));
		cell07.setBackgroundColor(white);
		cell07.setFixedHeight(30f);
		cell07.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell07.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell07);

		PdfPCell cell08 = new PdfPCell(new Phrase(String.valueOf(totalPremium)));
		cell08.setBackgroundColor(white);
		cell08.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell08.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell08);

		//row4
		PdfPCell cell09 = new PdfPCell(new Phrase("Total Tax Saved"));
		cell09.setBackgroundColor(white1);
		cell09.setFixedHeight(30f);
		cell09.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell09.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell09);

		PdfPCell cell10 = new PdfPCell(new Phrase(String.valueOf(totalTaxSaved)));
		cell10.setBackgroundColor(white1);
		cell10.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell10.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell10);

		//row5

		PdfPCell cell11 = new PdfPCell(new Phrase("Net Premium "));
		cell11.setBackgroundColor(white);
		cell11.setFixedHeight(30f);
		cell11.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell11.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell11);

		PdfPCell cell12 = new PdfPCell(new Phrase(String.valueOf(totalNetPremium)));
		cell12.setBackgroundColor(white);
		cell12.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell12.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell12);


		//row6

		PdfPCell cell13 = new PdfPCell(new Phrase("SB/Maturity Amount From Lic"));
		cell13.setBackgroundColor(white1);
		cell13.setFixedHeight(30f);
		cell13.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell13.setVerticalAlignment(Element.ALIGN_CENTER);
		summaryTable.addCell(cell13);

		PdfPCell cell14 = new PdfPCell(new Phrase(String.valueOf(totalMAR)));
		cell14.setBackgroundColor(white1);
		cell14.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell14.setVerticalAlignment(Element.ALIGN_CENTER);		
		summaryTable.addCell(cell14);

	}

	private void createSummaryCopy(Chapter catPart) {

		Paragraph paragraph = new Paragraph();
		CreateSummaryTable(paragraph);
		catPart.add(paragraph);
	}
	
	/**
	 * Read by addYieldOption for the without-tax figure; it stays 0.0 until addFirstPage finds
	 * position 17.
	 */
	public double getServiceTax()
	{
		return serviceTax;
	}

	public void setServiceTax(double serviceTax)
	{
		this.serviceTax = serviceTax;
	}

	/**
	 * addYieldOption compares this value, ignoring case, with "Not Opted", "Without Tax" and
	 * "Both".
	 */
	public String getYieldOption() {
		return yieldOption;
	}

	public void setYieldOption(String yieldOption) {
		this.yieldOption = yieldOption;
	}

}
