/*
 * Collects an age, a from-age, a desired income and an inflation rate, then searches for the sum
 * assured whose projected maturity covers that income for three consecutive terms, and hands the
 * last result back to the calling activity. onCreate builds one PlanModel and passes it to
 * ValuesPlan_14, PlanValidator and PremiumCalculator, so any setTerm or setSumAssured on it
 * changes what the bonus, FAB and premium getters return next. Choosing an age fills the from-age
 * spinner, and choosing a from-age sets the term and caches per-thousand bonus and FAB rates.
 * Pressing the button runs WSCalculate, which calls calculatepersonalpensionplan off the UI
 * thread, builds one BIMData per term and then calls goBack.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import default_values.DefaultValues;
import default_values.ValuesPlan_14;

import norvorix.BIMData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import fenbetec.PlanModel;
import fenbetec.PlanValidator;
import fenbetec.PremiumCalculator;

import util.CustomAlert;
import util.CustomMath;

public class Old_Joy extends Activity implements OnFocusChangeListener,OnItemSelectedListener,OnClickListener,OnTouchListener{

	/**
	 * term is from-age minus age; FABValue and BonusValue are per-thousand rates cached when a
	 * from-age is chosen and read by getTotalMaturity.
	 */
	private int term=0,FABValue,BonusValue;
	private long sumAssured=Long.MIN_VALUE,minSumAssured=Long.MIN_VALUE,desiredIncome=Long.MIN_VALUE;
	private Spinner spinnerAge,spinnerFromAge,spinnerToAge;
	private EditText txtName,txtDesireIncome,txtInflation;
	private TextView plan_tv;
	private int plan;
	private String arrAge[],frmAge[],toAge[];
	private DefaultValues defVal_14;
	/**
	 * Static, so each call of getModeWisePremium replaces the list for every instance of this
	 * activity.
	 */
	private static ArrayList<String> modePremium;
	private View focusedView;
	private PremiumCalculator premiumCalculator;
	private PlanModel planModel;
	private PlanValidator validator;
	private BIMData bimData;
	private ArrayList<BIMData> bimDataList;
	private BlissValue blissvalue;
	private Button btnBack;
	private Bundle bundle;
	private ProgressDialog myPd_ring;
	private String planName;
	protected boolean isSumInitlized;
	//Mode Premium var
	private int yearly_pre=0, halfyearly_pre=0, quarterly_pre=0, monthly_pre=0,sss_pre=0 ;
	
	//mode
	 private double years   = 1; // default year period is Yearly
	 /**
	  * modeFactor is installments per year and years is the share of a year per installment;
	  * setModeYears sets both.
	  */
	 private int    modeFactor = 1; // default mode is Yearly
	 private String mode,oldMode="";

	/**
	 * Sets the mode on planModel, refreshes the mode factor only when the mode differs from
	 * oldMode, then reads the calculator's total; getpremium resets the calculator between modes.
	 */
	private int getPremiumByMode(String mode)
	{	
		{
			planModel.setMode(mode);
			// This compares references; callers pass string literals, which are interned, so
			// repeating a literal skips setModeYears.
			if(this.oldMode!=mode)
			{
				setModeYears(mode);	
				this.oldMode=mode;	
			}
		}
		return premiumCalculator.getTotalPremium();
	}
	
	/**
	 * Always "Yearly", so the age handler, initBundle and every BIMData mode field use yearly
	 * payment.
	 */
	public String getMode()
	{
		return "Yearly";
	}
	/**
	 * Maps a mode name to installments per year and year fraction, e.g. "Quarterly" gives 4 and
	 * 0.25; an unmatched name keeps the previous values, which are still pushed to planModel.
	 */
	private void setModeYears(String mode)
	{
		
		if(mode.equalsIgnoreCase("Yearly"))
		{
			years = 1;
			modeFactor = 1;
		}
		else if(mode.equalsIgnoreCase("Half Yearly"))
		{
			modeFactor  = 2;
			years = 0.5 ;
		}
		else if(mode.equalsIgnoreCase("Quarterly"))
		{
			modeFactor  = 4;
			years = 0.25;
		}
		else if(mode.equalsIgnoreCase("Monthly"))
		{
			modeFactor  = 12;
			years = 1/12.0;
		}
		else if(mode.equalsIgnoreCase("Monthly ECS"))
		{
			modeFactor  = 12;
			years = 1/12.0;
		}
		else if(mode.equalsIgnoreCase("SSS"))
		{
			modeFactor  = 12;
			years       = 1/12.0;
		}
		planModel.setModeYears(years);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old__joy);
		// The launching intent must carry a bundle extra "bundle" holding "plan_no".
		bundle=getIntent().getBundleExtra("bundle");
		plan_tv=(TextView) findViewById(R.id.plan_no_txtv);
		plan = bundle.getInt("plan_no");
		// planName is set only for plan 914; any other plan leaves it null.
		if(plan==914)planName="Old & Joy";
		plan_tv.setText(planName);
		String dbPath = "/data/data/"+getPackageName()+"/databases/";
		
		// The same planModel goes to all three helpers, so later changes to it reach them.
		planModel = new PlanModel("RATES_ENDW", "CIR_NEW", "NEWTR", "CRITICAL_PWB", "SLRIDERMAS", "PLANS", "REBATE",dbPath,plan);
		defVal_14  = new ValuesPlan_14(getApplicationContext(), dbPath, planModel);
    	validator = new PlanValidator(getApplicationContext(), planModel, defVal_14);
		premiumCalculator = new PremiumCalculator(getApplicationContext(), defVal_14, planModel, validator);
		bimDataList=new ArrayList<BIMData>();
		blissvalue=new BlissValue();
		// initArrays must run before initFields because the age adapter is built from arrAge.
		initArrays();
		initFields();
		addListeners();
	}
	
	/**
	 * One entry per age from min to max inclusive, e.g. min 18 and max 20 give {"18","19","20"}.
	 */
	private void initArrays()
	{
		int min_age=defVal_14.getAgeMin();
		int max_age=defVal_14.getAgeMax();
		arrAge=new String[max_age-min_age+1];
        for(int i=0,j=min_age;j<=max_age;i++,j++)
        {
        	arrAge[i]=String.valueOf(j);
        }
	}
	private void initFields()
	{
		spinnerAge=(Spinner) findViewById(R.id.pro_age_spinner);
		spinnerFromAge=(Spinner) findViewById(R.id.fromage_spinner);
		spinnerToAge=(Spinner) findViewById(R.id.toage_spinner);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAge);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter <String> adapter1 = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item,defVal_14.getPlanModes());
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAge.setAdapter(adapter);
		txtName=(EditText) findViewById(R.id.name_etxt);
		txtDesireIncome=(EditText) findViewById(R.id.desireIncome_etxt);
		txtInflation=(EditText) findViewById(R.id.inflationRate_etxt);
		txtInflation.setTextColor(Color.BLACK);
		btnBack=(Button) findViewById(R.id.button1);
	}
	private void addListeners()
	{
		spinnerFromAge.setOnItemSelectedListener(this);
		spinnerAge.setOnItemSelectedListener(this);
		txtDesireIncome.setOnFocusChangeListener(this);
		txtInflation.setOnFocusChangeListener(this);
		btnBack.setOnClickListener(this);
		btnBack.setOnTouchListener(this);
	}
	
	/**
	 * Finds the chosen from-age in frmAge by substring match, where a later match overwrites an
	 * earlier one, and sizes toAge to the entries after it. The list holds consecutive ages, not
	 * frmAge values: frmAge {"40","45","50"} with from-age 45 gives index 1, length 1 and {"46"}.
	 */
	private void initToAgeSpinner()
	 {
	  for(int i=0;i<frmAge.length;i++)
	  {
	   if(frmAge[i].contains(String.valueOf(getFromAge())))
	   {
	    toAge=new String[frmAge.length-i-1];
	   }
	  }
	  for(int j=0;j<toAge.length;j++)
	  {
	   toAge[j]=String.valueOf(getFromAge()+j+1);
	  }
	  @SuppressWarnings("unchecked")
	  ArrayAdapter<String> adapter=new ArrayAdapter(this, android.R.layout.simple_spinner_item, toAge);
	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  spinnerToAge.setAdapter(adapter);
	 }
	
	/**
	 * The mode is set on planModel before defVal_14 rebuilds its term list. Each from-age is a
	 * term plus the current age, e.g. age 30 with terms {"10","15"} gives {"40","45"}.
	 */
	private void initFromAgeSpinner()
	{
		planModel.setMode(getMode());
		defVal_14.setTerms();
		String terms[]=defVal_14.getTerms();
		frmAge=new String[terms.length];
        for(int i=0;i<terms.length;i++)
        {
        	int term=Integer.parseInt(terms[i]);
            frmAge[i]=String.valueOf(term+getAge());
        }
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frmAge);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFromAge.setAdapter(adapter);
        
	}

	/**
	 * Day and month are unpadded and the year keeps only its last two digits, giving d/m/yy.
	 */
	public String getDate()
	{
		Calendar c= GregorianCalendar.getInstance();
		StringBuilder sb=new StringBuilder();
		sb.append(c.get(Calendar.DAY_OF_MONTH));
		sb.append("/");
		sb.append(c.get(Calendar.MONTH)+1);
		sb.append("/");
		String year=String.valueOf(c.get(Calendar.YEAR));
		year=year.substring(2, 4);
		sb.append(year);
		return sb.toString();
	}
	
	/**
	 * The age is passed to the validator, then the DAB flag is read from planModel and written
	 * back.
	 */
	private void validateAge()
	{
		validator.validateAge(getAge());
		boolean result=planModel.isDABValidated();
		planModel.setDABValidated(result);
	}
	/**
	 * The minimum income is the maturity of the minimum sum assured at the cached rates and
	 * current term. The alert and text reset are posted, so they run after the current
	 * focus-change callback returns.
	 */
	private void validateDesiredIncome()
	{
		
		minSumAssured=getMinSumAssured();
		if(getDesiredIncome()<getTotalMaturity((int)minSumAssured))
		{
		
			txtDesireIncome.post(new Runnable() {
				
				@Override
				public void run()
				{
					txtDesireIncome.requestFocus();
					CustomAlert.getAlert("Minimum Desired income should be"+ String.valueOf(getTotalMaturity((int)minSumAssured))+" !", Old_Joy.this);
					txtDesireIncome.setText(String.valueOf(getTotalMaturity((int)minSumAssured)));
					txtInflation.requestFocus();
				}
			});
			
		
		}
		
	}
	
	/**
	 * Integer division truncates the sum to whole thousands, e.g. 12500 counts as 12.
	 */
	private int getTotalBonus(int sumassured)
	{
		return (sumassured/1000)*getTerm()*BonusValue;
	}
	private int getTotalFab(int sumassured)
	{
		return (sumassured/1000)*FABValue;
	}
	/**
	 * E.g. sum 100000, term 10, bonus 40, FAB 20 gives 100000 + 40000 + 2000 = 142000.
	 */
	private int getTotalMaturity(int sumassured)
	{
		return sumassured+(getTotalBonus(sumassured)+getTotalFab(sumassured));
	}
	
	private long getMinSumAssured()
	{
		return defVal_14.getSumAssuredMin();
	}
	
	private void setBonusValue()
	{
		defVal_14.resetBonus();
		BonusValue=defVal_14.getBonus();
	}
	private void setFABValue()
	{
		defVal_14.resetFab();
		FABValue=defVal_14.getFab();
	}
	
	public int getPlan()
	{
		return plan;
	}
	private String getName() {

		return txtName.getText() != null ? txtName.getText().toString() : "";
	}
	public int getAge()
	{
		return Integer.parseInt(spinnerAge.getSelectedItem().toString());
	}
	
	
	private void setSumAssured(long sumassured)
	{
		this.sumAssured=sumassured;
	}
	
	/**
	 * Empty or non-numeric text gives 0, which onClick treats as missing input; the result is also
	 * kept in desiredIncome.
	 */
	private long getDesiredIncome()
	{
		try
		{
			desiredIncome=Long.parseLong(txtDesireIncome.getText().toString());
		}
		catch(Exception e)
		{
			desiredIncome=0;
		}
		return desiredIncome;
	}
	
	/**
	 * Bad or empty text gives 0.0, which makes the search use the flat desired income.
	 */
	private double getInflationRate()
	{
		double rate=0.0;
		try
		{
			rate=Double.parseDouble(txtInflation.getText().toString());
		}
		catch(Exception e)
		{
			return rate;
		}
		return rate;
	}
	private int getTerm()
	{
		return getFromAge()-getAge();
	}
	
	private int getToAge()
	{
		return Integer.parseInt(spinnerToAge.getSelectedItem().toString());
	}
	
	private int getFromAge()
	{
		return Integer.parseInt(spinnerFromAge.getSelectedItem().toString());
	}
	/**
	 * Three consecutive terms from the current one, e.g. term 15 gives {15,16,17}.
	 */
	private int[] getTermArray()
	{
		int[] TermArray = new int[3];
		int k=0,FirstTerm=getFromAge()-getAge();
		
		for(int i=FirstTerm;k<3;i++,k++)
		{
			TermArray[k]=i; 
		}
		return TermArray;
	}
	@Override
	public void onClick(View v)
	{
		// Only a positive desired income starts the background calculation; otherwise a toast is
		// shown.
		if(v.getId()==btnBack.getId())
		{
			
			if(getDesiredIncome()>0)
			{
				
				new WSCalculate().execute();
			}
			else
			{
				
				Toast.makeText(getApplicationContext(), "Please Enter Correct Details !", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * An age change updates planModel and rebuilds the from-age list. A from-age change sets the
	 * term first, because the bonus and FAB lookups that follow read it from planModel. The to-age
	 * spinner has no listener, so it only displays ages.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3)
	{
		if(arg0.getId()==spinnerAge.getId())
		{
			planModel.setAge(getAge());
			validateAge();
			initFromAgeSpinner();
			mode=getMode();
			planModel.setMode(mode);
			
			
		}
		else if(arg0.getId()==spinnerFromAge.getId())
		{
			term=getTerm();
			planModel.setTerm(term);
			initToAgeSpinner();
			setBonusValue();
			setFABValue();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
	/**
	 * Losing focus on the income field checks it against the minimum; gaining focus on either
	 * field records it so goBack can clear it.
	 */
	@Override
	public void onFocusChange(View arg0, boolean arg1)
	{

		if(arg0.getId()==txtDesireIncome.getId())
		{
			if(!arg1)
			{
				validateDesiredIncome();
			}
			else if(arg1)
			{
				focusedView=txtDesireIncome;
			}
		}
		else if(arg0.getId()==txtInflation.getId())
		{
			if(arg1)
			{
				if(arg1)
				{
					focusedView=txtInflation;
				}
			}
		}
	}
	/**
	 * For each term at index i, the income is inflated for i years, then two bisections over sums
	 * in steps of 5000 pick the sum assured. The first brackets the inflated income between the
	 * minimum sum and the income. The second raises the target by a tax-adjusted premium amount
	 * times the remaining terms. Each result becomes a BIMData appended to bimDataList.
	 */
	public void calculatepersonalpensionplan(String PlanNo,int Age,int[] Term_array,int Ppt,double Sum_assured,double desired_income,double Infationrate)
	{
		double BonusValuePerth=0,FABVALUEPerth=0,sum_tmp=0,infrateamt=0,dur=0,mat_temp=0,annal_mat_temp=0,annal_mat_infamt_temp=0,taxValue_temp=0;
		double Suma_low=0,sumassplus=0,Suma1=0,Suma2=0,Matamt1=0,Matamt2=0,Matamt3=0,fa2=0,ba2=0;
		int pass=0;
		try
		{
		
			for(int i=0;i<Term_array.length;i++)
			{
				if(Infationrate!=0)
				{
					infrateamt=getinflatedamount(desired_income, i, Infationrate);
				}
				else
				{
					infrateamt=desired_income;
				}
				sum_tmp=infrateamt;
				// The upper bound starts at the larger of the minimum sum and the inflated income,
				// rounded to the nearest 5000.
				sumassplus=RoundMe5000(sum_tmp<Sum_assured?Sum_assured:sum_tmp);
				if(Term_array[i]<=Ppt)
				{
					infrateamt=sum_tmp;
				}
				Suma_low=Sum_assured;
				Matamt1=0;
				Matamt2=0;
				Matamt3=0;
				pass=0;
				// bisect between Suma_low and sumassplus until the maturity brackets the inflated income
				while(true)
				{
					// When the bounds are one step apart the search ends and the upper value
					// becomes the chosen sum.
					if(sumassplus-Suma_low==5000)
					{
						Suma_low=sumassplus;
						break;
					}
					// The midpoint is rounded to the nearest 5000.
					Suma1=RoundMe5000(Math.round((sumassplus+Suma_low)/2.0));

					// The first pass values the low, mid and high sums into Matamt1 to Matamt3;
					// later passes value only the midpoint, because the end values carry over from
					// the previous bracket.
					for(int j=0;j<=2;j++)
					{
						if(pass==0)
						{
							if(j==0)
							{
								Suma2 = Suma_low;
							}
							else if(j==1)
							{
								Suma2 = Suma1;
							}
							else if(j==2)
							{
								Suma2 = sumassplus;
							}
						}
						else
						{
							Suma2 = Suma1;
						}
						// Term and sum go into planModel before the resets so the bonus and FAB
						// rates match this sum. Maturity is sum + thousands × term × bonus +
						// thousands × FAB, e.g. 200000, term 15, bonus 40, FAB 25 gives 320000 +
						// 5000 = 325000.
						planModel.setTerm(Term_array[i]);
						planModel.setSumAssured((long)Suma2);
						planModel.setFABColumn((long)Suma2);
						defVal_14.resetBonus();
						defVal_14.resetFab();
						BonusValuePerth	=	defVal_14.getBonus();
						FABVALUEPerth		=	defVal_14.getFab();
						fa2=FABVALUEPerth*(Suma2/1000);
						ba2=Suma2 + (( Suma2 / 1000 ) * Term_array[i]) * BonusValuePerth;
						
						if(pass==0)
						{
							if(j==0)
							{
								Matamt1=Math.round(ba2 + fa2);
							}
							else if(j==1)
							{ 
								Matamt2=Math.round(ba2 + fa2);
							}
							else if(j==2)
							{
								Matamt3=Math.round(ba2 + fa2);
							}
						}
						else
						{
							Matamt2=Math.round(ba2 + fa2);
						}
					}
					pass++;
					// A target in the lower half moves the upper bound to the midpoint, one in the
					// upper half moves the lower bound, and any other case stops with Suma_low
					// unchanged.
					if(infrateamt >= Matamt1 && infrateamt <= Matamt2)
					{
						Matamt3=Matamt2;
						sumassplus=Suma1;
					}
					else if(infrateamt >= Matamt2 && infrateamt <= Matamt3)
					{
						Matamt1=Matamt2;
						Suma_low=Suma1;
					}
					else
					{
						break;
					}
				}
				planModel.setTerm(Term_array[i]);
				planModel.setPpt(Term_array[i]);
				planModel.setSumAssured((long)Suma_low);
				
				premiumCalculator.resetPremiumCalc();
				mat_temp	=	premiumCalculator.getBasicPremium();
				// Basic premium plus one per thousand of sum, fixed at 5000 once the sum is above
				// 5,000,000.
				annal_mat_temp=mat_temp + (Suma_low > 5000000 ? 5000 : Suma_low/1000);
				taxValue_temp= TAX_val(30, 30000, annal_mat_temp);
				// dur counts the terms left including this one: 3, 2, then 1.
				dur	=	Term_array.length	- 	i;
				// The income needed for this term is rounded up to the next 500.
				annal_mat_infamt_temp=	RoundMeU500(getinflatedamount(desired_income, i, Infationrate) + taxValue_temp*dur);
				
				// The lower bound stays at the first search's result and the new target becomes
				// the upper bound.
				sumassplus=annal_mat_infamt_temp;
				Matamt1=0;
				Matamt2=0;
				Matamt3=0;
				pass=0;
				// bisect again so the sum assured also covers the tax-adjusted remaining income
				while((sumassplus-Suma_low) != 5000 )
				{
					// Unlike the first search, the midpoint is rounded up to the next 5000.
					Suma1=RoundMeU5000( Math.round( (sumassplus+Suma_low)/2.0 ) );

					for(int j = 0;j<=2;j++)					
					{
						if(pass==0)
						{
							if(j==0)
							{
								Suma2 = Suma_low;
							}
							else if(j==1)
							{
								Suma2 = Suma1;
							}
							else if(j==2)
							{
								Suma2 = sumassplus;
							}
						}
						else
						{
							Suma2 = Suma1;
						}
						planModel.setTerm(Term_array[i]);
						planModel.setSumAssured((long)Suma2);
						planModel.setFABColumn((long)Suma2);
						defVal_14.resetFab();
						defVal_14.resetBonus();
						BonusValuePerth	=	defVal_14.getBonus();
						FABVALUEPerth		=	defVal_14.getFab();
						fa2=FABVALUEPerth*(Suma2/1000);
						ba2=Suma2 + (( Suma2 / 1000 ) * Term_array[i] ) * BonusValuePerth;
						if(pass==0)
						{
							if(j==0)
							{
								Matamt1 = Math.round(ba2 + fa2);
							}
							else if(j==1)
							{
								Matamt2 = Math.round(ba2 + fa2);
							}
							else if(j==2)
							{
								Matamt3 = Math.round(ba2 + fa2);
							}
						}
						else
						{
							Matamt2 = Math.round(ba2 + fa2);
						}
					}
					pass++;
					// If the target falls in neither half, the result falls back to the lower
					// bound.
					if(annal_mat_infamt_temp >= Matamt1 && annal_mat_infamt_temp <= Matamt2)
					{
						sumassplus	=	Suma1;
						Matamt3		=	Matamt2;
					}
					else if(annal_mat_infamt_temp >=Matamt2 && annal_mat_infamt_temp <=Matamt3)
					{
						Suma_low	=	Suma1;
						Matamt1		=	Matamt2;
					}
					else
					{
						sumassplus	=	Suma_low;
						break;
					}
				}
				
				setSumAssured((long)sumassplus);
				planModel.setTerm(Term_array[i]);
				planModel.setPpt(Term_array[i]);
				planModel.setSumAssured((long)sumassplus);
				// The DAB sum is capped at 5,000,000.
				planModel.setSumDAB((long) (sumassplus> 5000000? 5000000 : sumassplus));
				// A new BIMData is made for each term, so the bimData field ends on the last term;
				// blissvalue is given the whole list after each append.
				bimData=new BIMData();
				premiumCalculator.resetPremiumCalc();
				initBundle(bimData,Term_array[i]);
				bimDataList.add(bimData);
				blissvalue.setBimvalue(bimDataList);

			}
		
		}
		catch(Exception e)
		{
			String str=e.getMessage();
		}
	}
	/**
	 * Returns the last BIMData under key "bim" inside bundle extra "bundle", with RESULT_CANCELED.
	 */
	private void goBack()
	{
		// focusedView is assigned only when the income or inflation field gains focus, so it may
		// still be null.
		if(focusedView!=null)
		{
			focusedView.clearFocus();
		}
		Intent mIntent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("bim", bimData);
		mIntent.putExtra("bundle", bundle);
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}
	
	/**
	 * Forces yearly mode and the ADDB rider, then copies sums and premiums from planModel and the
	 * calculator. getModeWisePremium runs last because it leaves planModel in SSS mode.
	 */
	private void initBundle(BIMData bimData,int term)
	{
		premiumCalculator.resetPremiumCalc();
		planModel.setMode(getMode());
		planModel.setTakenDABRider("ADDB");
		setModeYears(getMode());
		bimData.setName(getName());
		bimData.setStrDate(getDate());
		bimData.setAge(getAge());
		bimData.setPlan(getPlan());
		bimData.setPlanName(planName);
		bimData.setTerm(term);
		bimData.setPpt(term);
		bimData.setMode(getMode());
		
		bimData.setSumAssured((int) planModel.getSumAssured());
		bimData.setBasicPremium(premiumCalculator.getBasicPremium());
		bimData.setRiderPremium((int)Math.round((premiumCalculator.getRiderPremium()+premiumCalculator.getPremiumRWB())));
		bimData.setTotalPremium(premiumCalculator.getTotalPremium());
		bimData.setSecondPremium(premiumCalculator.getSubYearPremium());
		bimData.setSubYearPremium(premiumCalculator.getSubYearPremium());
		bimData.setStlmntYr(1);
		bimData.setAdvPreContinuation(planModel.isAdvPreContinuation());
		bimData.setAdvPreYr(planModel.getAdvPreYear());
		bimData.setAdvPreCount(planModel.getAdvPreCount());
		bimData.setBonus( defVal_14.getBonus());
		bimData.setFab(defVal_14.getFab());
		bimData.setSumDAB((int) planModel.getSumDAB());
		bimData.setSumTR((int) planModel.getSumTR());
		bimData.setModeFactor(modeFactor);
		bimData.setDabPremium((int )CustomMath.round( premiumCalculator.getPremiumDAB(),0));
		bimData.setCirPremium((int )CustomMath.round( premiumCalculator.getPremiumCIR(),0));
		bimData.setTrPremium((int )CustomMath.round( premiumCalculator.getPremiumTermRider(),0));
		getModeWisePremium();
		bimData.setModeWisePremium(modePremium);
	}
	
	/**
	 * Rounded compound growth, e.g. 20000 at 6 for 2 gives 20000 × 1.1236 = 22472.
	 */
	public Double getinflatedamount( double desired_income,int IncomeBenefitCounter,double inflationrate1)
	{
		double amt1=0.0;
		try
		{
			amt1 = Math.round(desired_income * Math.pow( 1 + inflationrate1 / 100 , IncomeBenefitCounter ));
		}
		catch(Exception e)
		{
			String str=e.getMessage();
		}
		return amt1;
	}
	/**
	 * Rounds to the nearest 5000, with a remainder of exactly 2500 rounding down: 12500 gives
	 * 10000 and 12600 gives 15000.
	 */
	public Double RoundMe5000(double sumass)
	{
		double x1;
		if(sumass % 5000 <= 2500)
			x1	=	sumass	-	(sumass % 5000);
		else
			x1	=	sumass	+	(5000	-	(sumass % 5000));
		return x1;
	}
	/**
	 * Rounds up to the next 5000: 10001 gives 15000, while 10000 stays.
	 */
	public Double RoundMeU5000(double x)
	{
		double y;
		if(   x % 5000  !=0)
			y	=	x	+	 (5000	-	(x % 5000));
		else
			y	=	x;
		return y;
	}
	
/**
 * Rounds up to the next 500, e.g. 22472 gives 22500.
 */
public Double RoundMeU500(double x)
  {
   double y;
   if(   x % 500  !=0)
    y = x + (500-(x % 500));           
   else
    y =  x;          
   return y;
 }
	/**
	 * Returns the amount after deduction: tax_basic percent is taken off, or tax_lim if that
	 * percentage is larger. With 30 and 30000, an amount of 50000 gives 35000 and 200000 gives
	 * 170000.
	 */
	public Double   TAX_val( double tax_basic,double tax_lim,double mat_temp_tax)
	{
		double tax;
		double tax1=0.0;
		tax=(tax_basic * mat_temp_tax) /100;
		tax1=tax > tax_lim?  Math.round(mat_temp_tax-tax_lim) : Math.round((mat_temp_tax-tax));
		return tax1;
	}
	
	/**
	 * Changes the text colour while the button is pressed; returning false still lets the click
	 * reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(v.getId()==btnBack.getId())
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				btnBack.setTextColor(Color.RED);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				btnBack.setTextColor(Color.BLACK);
			}
		}
		return false;
	}

	 private void getModeWisePremium(){
		 
			
			 modePremium = new ArrayList<String>();
			 premiumCalculator.resetPremiumCalc();
			 getpremium();
			 
		 }

		 /**
		  * Records six totals in a fixed order: Yearly, Half Yearly, Quarterly, Monthly, Monthly
		  * ECS, SSS. The reset after each one makes the next mode's total be recalculated.
		  */
		 public void getpremium(){
				yearly_pre = getPremiumByMode("Yearly");			
				modePremium.add(String.valueOf(yearly_pre));
				premiumCalculator.resetPremiumCalc();
				
				halfyearly_pre = getPremiumByMode("Half Yearly");
				modePremium.add(String.valueOf(halfyearly_pre));
				premiumCalculator.resetPremiumCalc();
				

				quarterly_pre = getPremiumByMode("Quarterly");
				modePremium.add(String.valueOf(quarterly_pre));
				premiumCalculator.resetPremiumCalc();
				
				
				monthly_pre = getPremiumByMode("Monthly");	
				modePremium.add(String.valueOf(monthly_pre));
				premiumCalculator.resetPremiumCalc();
				
				
				sss_pre = getPremiumByMode("Monthly ECS");	
				modePremium.add(String.valueOf(sss_pre));
				premiumCalculator.resetPremiumCalc();
				sss_pre = getPremiumByMode("SSS");
				modePremium.add(String.valueOf(sss_pre));
				premiumCalculator.resetPremiumCalc();
			}
		 
		 
		 /**
		  * Shows a dialog that cannot be cancelled, runs the search in the background, and then
		  * returns the result.
		  */
		 private class WSCalculate extends AsyncTask<Void, Void, Void>
			{
				
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					myPd_ring=ProgressDialog.show(Old_Joy.this, "Please wait", "Calculation is in process...", true);
					myPd_ring.setCancelable(false);
					myPd_ring.setInverseBackgroundForced(true);
					// Stops sensor-driven rotation while the calculation runs.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}

				@Override
				protected Void doInBackground(Void... params)
				{
					// The minimum sum assured is the search's starting lower bound, and the
					// current term is passed as Ppt.
					calculatepersonalpensionplan(String.valueOf(plan),getAge(),getTermArray(),getTerm(),defVal_14.getSumAssuredMin(),getDesiredIncome(),getInflationRate());
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
					myPd_ring.dismiss();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
					// bimDataList is never cleared, so results from earlier presses count toward
					// this size check.
					if(bimDataList.size()>1)
					{
					goBack();
					}
					Toast.makeText(getApplicationContext(),"Plan"+ " Added Sucessfully",3000).show();
					
										
				}
			}
	
}
