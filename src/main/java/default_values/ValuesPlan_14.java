/*
 * Loads one plan's limits from a database in the constructor and serves them through the
 * DefaultValues getters. It reads rider limits for rider ids 1 to 3 first, then the plan's own
 * age, term and sum-assured ranges, name, type, modes, mode rebates and service tax. Both loading
 * steps catch every exception and only print it, so a bad row leaves the remaining fields at their
 * declared defaults. Terms and ppt values are filled only when setTerms and setPpt are called, and
 * setTerms must come first for plan 2. Bonus and fab values are looked up on first request and
 * kept until reset, while the sum rebate is fetched again on every getSumRebate call.
 */
package default_values;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import fenbetec.IdeaMixConstants;
import fenbetec.PlanModel;

import util.DBAdapter;

/**
 * The PlanModel is kept by reference and read again by setTerms, setPpt, getSumRebate, getBonus
 * and getFab. Changes to its plan number, age, term, mode or sum assured after construction
 * therefore affect those later results, while the limits loaded in the constructor stay as first
 * read.
 */
public class ValuesPlan_14 implements DefaultValues {

    private Context context;
    /**
     * Passed to DBAdapter.getAdapter on each lookup; no adapter is kept in a field between calls.
     */
    private String dbPath;
    private PlanModel planModel;

    /**
     * The two loaders are private and run only here, so the rider and plan limits are read once
     * per instance.
     */
    public ValuesPlan_14(Context context, String dbPath, PlanModel planModel) {

        this.context = context;
        this.dbPath = dbPath;
        this.planModel = planModel;


        // Each loader gets its own adapter and has its own catch, so a failure while reading
        // riders does not stop the plan defaults from loading.
        setRiderDefaultValues();

        setPlanDefValues();

    }

    private void setRiderDefaultValues(){

        Map<Integer, Map<Integer, String>> riderDefaultsMap;
        try {
            DBAdapter myDbAdapter = DBAdapter.getAdapter(context, dbPath);
            // The map is keyed first by rider id, then by IdeaMixConstants keys such as MIN_SUM,
            // and holds string values that are parsed to int below.
            riderDefaultsMap = myDbAdapter.getRiderDefaults(planModel.getRiderDefTableName(), planModel.getPlanNo());

            // A null map leaves every rider field at 0. getCIRMax reads 0 as no cap, but getDABMax
            // and getTRMax read it as a cap of 0.
            if(riderDefaultsMap != null) {

                // Rider ids: 1 = DAB, 2 = TR, 3 = CIR
                for (int p = 1; p <= 3; p++){

                    // If a rider id is absent from the map, values is null and isEmpty throws
                    // NullPointerException. The catch below then ends the whole loop, so riders
                    // with higher ids are skipped as well.
                    Map<Integer, String> values = riderDefaultsMap.get(p);

                    // An empty map for a rider skips that rider only and keeps its fields at 0.
                    if(!values.isEmpty()) {
                        // The case labels are IdeaMixConstants values, so an id that matches none
                        // of them sets nothing.
                        switch (p) {

                            case IdeaMixConstants.RIDER_DAB:

                                // Each value must be a decimal integer string. A missing key gives
                                // null, Integer.parseInt(null) throws NumberFormatException, and
                                // that aborts every rider not yet read.
                                DABMin = Integer.parseInt(values.get(IdeaMixConstants.MIN_SUM));
                                DABMax = Integer.parseInt(values.get(IdeaMixConstants.MAX_SUM));

                                DABAgeMin = Integer.parseInt(values.get(IdeaMixConstants.MIN_AGE));
                                DABAgeMax = Integer.parseInt(values.get(IdeaMixConstants.MAX_AGE));
                                DABAgeTerm = Integer.parseInt(values.get(IdeaMixConstants.AGE_TERM));

                                break;

                            case IdeaMixConstants.RIDER_TERM:

                                TRMin = Integer.parseInt(values.get(IdeaMixConstants.MIN_SUM));
                                TRMax = Integer.parseInt(values.get(IdeaMixConstants.MAX_SUM));

                                TRAgeMin = Integer.parseInt(values.get(IdeaMixConstants.MIN_AGE));
                                TRAgeMax = Integer.parseInt(values.get(IdeaMixConstants.MAX_AGE));
                                TRAgeTerm = Integer.parseInt(values.get(IdeaMixConstants.AGE_TERM));

                                // Only this rider reads term bounds and a multiple. The DAB rider
                                // has no term limits in this class.
                                TRMinTerm = Integer.parseInt(values.get(IdeaMixConstants.MIN_TERM));
                                TRMaxTerm = Integer.parseInt(values.get(IdeaMixConstants.MAX_TERM));

                                TRMultiple = Integer.parseInt(values.get(IdeaMixConstants.MULTIPLES));
                                break;

                            case IdeaMixConstants.RIDER_CI:

                                CIRMin = Integer.parseInt(values.get(IdeaMixConstants.MIN_SUM));
                                CIRMax = Integer.parseInt(values.get(IdeaMixConstants.MAX_SUM));

                                CIRAgeMin = Integer.parseInt(values.get(IdeaMixConstants.MIN_AGE));
                                CIRAgeMax = Integer.parseInt(values.get(IdeaMixConstants.MAX_AGE));
                                CIRAgeTerm = Integer.parseInt(values.get(IdeaMixConstants.AGE_TERM));

                                // Term bounds are read last, so a bad MIN_TERM leaves CIRTermMin
                                // and CIRTermMax at 0 while the sums and ages above are already
                                // set.
                                CIRTermMin = Integer.parseInt(values.get(IdeaMixConstants.MIN_TERM));
                                CIRTermMax = Integer.parseInt(values.get(IdeaMixConstants.MAX_TERM));
                                break;

                        }
                    }

                }


            }
        } catch (Exception e) {
            // Errors are printed and not rethrown, so the constructor still completes, and callers
            // cannot tell a failed load from a plan whose stored values are zero.
            e.printStackTrace();
        }
    }

    /**
     * Reads the plan row in field order inside one try. The first bad value stops all later
     * assignments: an unparsable MAX_AGE, for example, leaves the sum bounds, terms, name, type,
     * modes, rebates and service tax unset, with modeRebate, planModes and serviceTax still null.
     */
    private void setPlanDefValues(){
        Map<Integer, String> planDefValues ;
        try {
            DBAdapter myDbAdapter = DBAdapter.getAdapter(context, dbPath);

            planDefValues = myDbAdapter.getPlanDefaults(planModel.getPlanDefTableName(), planModel.getPlanNo());
            // A null row leaves every plan field at its declared default, including the sum
            // ceiling of 1999999999.
            if(planDefValues != null) {

                // Age and term bounds are parsed strictly, so null or non-numeric values throw
                // here. The rebates below fall back to 0 instead.
                ageMin = Integer.parseInt(planDefValues.get(IdeaMixConstants.MIN_AGE));
                ageMax = Integer.parseInt(planDefValues.get(IdeaMixConstants.MAX_AGE));

                sumAssuredMin = Integer.parseInt(planDefValues.get(IdeaMixConstants.MIN_SUM));
                // A MAX_SUM of 0 or less keeps the declared ceiling of 1999999999, so
                // getSumAssuredMax then reports that ceiling.
                int max = Integer.parseInt(planDefValues.get(IdeaMixConstants.MAX_SUM));
                if(max > 0) sumAssuredMax = max;

                minTerm = Integer.parseInt(planDefValues.get(IdeaMixConstants.MIN_TERM));
                maxTerm = Integer.parseInt(planDefValues.get(IdeaMixConstants.MAX_TERM));

                // Stored as read; null when the key is missing, with no exception.
                planName = planDefValues.get(IdeaMixConstants.PLAN_NAME);

                planType = planDefValues.get(IdeaMixConstants.PLAN_TYPE);

                ArrayList<String> modes = new ArrayList<>();
                // Both rebate strings go through convertToDouble, so a missing or malformed rebate
                // becomes 0 and does not abort the load.
                double biModal = convertToDouble(planDefValues.get(IdeaMixConstants.H_REBATE));
                double triModal = convertToDouble(planDefValues.get(IdeaMixConstants.Y_REBATE));

                // Index 0 holds the Y_REBATE percentage and index 1 the H_REBATE percentage, both
                // negated and divided by 100. Index 2 is 0 and index 3 is a fixed 0.05. For
                // example, a Y_REBATE of "2" and an H_REBATE of "1" give {-0.02, -0.01, 0.0,
                // 0.05}.
                modeRebate = new double[4];
                modeRebate[0]= -1*triModal/100;
                modeRebate[1]= -1*biModal/100;
                modeRebate[2]= 0d;
                modeRebate[3]= 0.05d;

                // A null APPLICABLE_MODES throws at toUpperCase, which leaves planModes and
                // serviceTax null.
                String planModesString = planDefValues.get(IdeaMixConstants.APPLICABLE_MODES);

                // Letters are tested with contains after upper-casing, and names are added in this
                // fixed order whatever the order of the letters. For example, "mqY" yields YEARLY,
                // QUARTERLY, MONTHLY, and a repeated letter adds nothing extra.
                if (planModesString.toUpperCase().contains("Y")) modes.add("YEARLY");
                if (planModesString.toUpperCase().contains("H")) modes.add("HALF YEARLY");
                if (planModesString.toUpperCase().contains("Q")) modes.add("QUARTERLY");
                if (planModesString.toUpperCase().contains("M")) modes.add("MONTHLY");
                // The letter P adds two entries, so "YP" yields YEARLY, MONTHLY ECS, SSS.
                if (planModesString.toUpperCase().contains("P")){
                    modes.add("MONTHLY ECS");
                    modes.add("SSS");
                    }
                if (planModesString.toUpperCase().contains("S")) modes.add("SINGLE");

                // A string with none of these letters gives an empty array, not null.
                planModes = modes.toArray(new String[modes.size()]);

                String srvcTax = planDefValues.get(IdeaMixConstants.SERVICE_TAX);

                // The array is created before parsing. If the string has no "/", indexOf returns
                // -1, substring throws, and serviceTax stays {0, 0} rather than null.
                serviceTax = new double[2];

                // Splits at the first "/" and divides each side by 100, so "4.5/2.25" gives
                // {0.045, 0.0225}. With more than one slash the second part keeps the rest:
                // "1/2/3" leaves "2/3", which fails to parse and becomes 0.
                serviceTax[0] = getDoubleValue(srvcTax.substring(0, srvcTax.indexOf("/"))) / 100.0;
                serviceTax[1] = getDoubleValue(srvcTax.substring(srvcTax.indexOf("/") +1)) / 100.0;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 when parsing fails and logs the exception message, so a bad service tax part does
     * not stop the load.
     */
    private double getDoubleValue(String string){
        double value = 0;
        try{
            value = Double.parseDouble(string);
        }catch(Exception e){
            Log.e("Exception",e.getMessage());
        }
        return value;
    }

    /**
     * Fetches the rebate for the current plan, sum assured, mode and term. Plan 855 has its own
     * query taking the whole PlanModel. Plan 863 passes "S" when the mode equals "single" in any
     * case and "O" otherwise. Plan 861 adds a term band, 20 for terms up to 20 and 25 above, plus
     * the same S or O flag. Plan numbers containing 816 or 916 pass the term, and all others pass
     * the mode string.
     */
    private void setRebateValues(){
        DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);

        // The sum assured is cast to int, dropping any fraction. The 816/916 test uses contains,
        // so any plan number with those digits anywhere takes that branch, not only exact matches.
        if(planModel.getPlanNo().equals("855"))
        {sumRebate = dbAdapter.getSumRebateValues855(planModel);
        }
        else if(planModel.getPlanNo().equals("863"))
            if(planModel.getMode().equalsIgnoreCase("single"))
                sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), "S");
            else
                sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), "O");
        else if(planModel.getPlanNo().equals("861"))
            if(planModel.getMode().equalsIgnoreCase("single"))
                if(planModel.getTerm() <= 20)
                sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), 20, "S");
                else
                    sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), 25, "S");
            else
            if(planModel.getTerm() <= 20)
                sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), 20, "O");
            else
                sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), 25, "O");
        else if(planModel.getPlanNo().contains("816") || planModel.getPlanNo().contains("916"))
            sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), planModel.getTerm());
        else
            sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int)planModel.getSumAssured(), planModel.getMode());

        // Every branch's result is divided by 1000, so a stored 25 becomes 0.025.
        sumRebate = sumRebate/1000;
    }

    /**
     * These limits are set only by the RIDER_CI case of setRiderDefaultValues and stay 0 when that
     * rider has no row.
     */
    private int CIRMin;
    private int CIRMax;
    private int CIRAgeMin;
    private int CIRAgeMax;
    private int CIRAgeTerm;
    private int CIRTermMin;
    private int CIRTermMax;

    /**
     * From MIN_AGE and MAX_AGE of the plan row; 0 until setPlanDefValues reaches them.
     */
    private int ageMin, ageMax;

    /**
     * Filled by the RIDER_DAB case; DABMax is the cap applied in getDABMax.
     */
    private int DABMin;
    private int DABMax;
    private int DABAgeMin;
    private int DABAgeMax;
    private int DABAgeTerm;

    /**
     * Sum and term bounds for the TR rider share declaration lines; all stay 0 without a TR row.
     */
    private int TRMin, TRMinTerm;
    private int TRMax, TRMaxTerm;
    private int TRAgeMin;
    private int TRAgeMax;
    private int TRAgeTerm;

    private int sumAssuredMin;
    /**
     * Kept when the plan row's MAX_SUM is not positive or the load fails before reaching it.
     */
    private int sumAssuredMax = 1999999999;

    /**
     * Fixed multiples not read from the database. The Lakh, Twenty and TenLakh values can be
     * changed through their setters.
     */
    private int sumAssuredMultiple = 5000;
    private int sumAssuredMultipleTen = 10000;
    private int sumAssuredMultipleTwenty = 20000;
    private int sumAssuredMultipleTwentyFive = 25000;
    private int sumAssuredMultipleLakh = 100000;
    private int sumAssuredMultipleTenLakh = 1000000;

    /**
     * Filled by either setPpt method or the array setter; null until one of them runs.
     */
    private String[] ppt;
    private int sumAssured = 0;


    /**
     * From MIN_TERM and MAX_TERM of the plan row; 0 if loading stopped earlier.
     */
    private int maxTerm, minTerm;

    /**
     * Built in setPlanDefValues in its fixed letter order; null if loading stopped before that
     * step.
     */
    private String[] planModes;

    /**
     * Filled by setTerms, either computed for plans 2, 5, 8 and 807 or read from the database.
     * setPpt reads its first entry for plan 2.
     */
    private String[] terms;

    private String planName, planType;

    /**
     * Integer.MIN_VALUE marks a value not yet looked up. getBonus and getFab compute on first use,
     * and the reset methods restore the mark.
     */
    private int bonus = Integer.MIN_VALUE;
    private int fab = Integer.MIN_VALUE;

    private int TRMultiple;

    /**
     * Laid out in setPlanDefValues. The CIR array beside it is fixed at construction and not read
     * from the database.
     */
    private double[] modeRebate;
    private double[] modeRebateCIR = new double[]{-0.02,-0.01,0,0.05};

    /**
     * Two fractions taken from the SERVICE_TAX string, one from each side of "/".
     */
    private double[] serviceTax;

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number. getSumRebate
     * overwrites this field on each call, including any value given to setSumRebate.
     */
    private double sumRebate = Double.MIN_VALUE;

    /**
     * Plans 853 and 861 look up terms by policy option, and every other plan by mode. The
     * PlanModel's age is passed as a string.
     */
    private void getTermsFromDB(){
        DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
        if(planModel.getPlanNo().equalsIgnoreCase("853") || planModel.getPlanNo().equalsIgnoreCase("861") )
            terms = dbAdapter.getTermValue(planModel.getPlanNo(),String.valueOf(planModel.getAge()), planModel.getBPTableName(), planModel.getPolicyOption());
        else
            terms = dbAdapter.getTermValue(planModel.getPlanNo(),String.valueOf(planModel.getAge()), planModel.getBPTableName(), planModel.getMode());
    }
    /**
     * Returns the stored array itself, null before setTerms, so edits to its entries change this
     * object's terms.
     */
    @Override
    public String[] getTerms(){
        return terms;
    }

    /**
     * Like getDoubleValue but silent: any parse failure, including a null input, yields 0 with
     * nothing logged.
     */
    private double convertToDouble(String value){

        double doubleValue = 0;
        try{
            doubleValue = Double.parseDouble(value);
        }
        catch (Exception ex){

        }
        return doubleValue;
    }

    /**
     * Uses the PlanModel's current term and mode as well as its age, so the term must already be
     * chosen. setPpt reaches this for every plan except 2 and 5.
     */
    private void getPptFromDB(){

        DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
        ppt = dbAdapter.getPPTValue(planModel.getPlanNo(),String.valueOf(planModel.getAge()), String.valueOf(planModel.getTerm()), planModel.getBPTableName(), planModel.getMode());
    }

    /**
     * Age-only lookup with no term or mode, which setPpt uses for plan 5 with the literal plan
     * "5".
     */
    private void getPptFromDB(String plan){

        DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
        ppt = dbAdapter.getPPTValue(plan,String.valueOf(planModel.getAge()), planModel.getBPTableName());
    }

    /**
     * Null until setPpt or the array setter runs.
     */
    @Override
    public String[] getPpt(){
        return ppt;
    }

    /**
     * Replaces the array directly, without the per-plan rules of the no-argument setPpt.
     */
    @Override
    public void setPpt(String[] ppt){
        this.ppt = ppt;
    }



    /**
     * Returns a whole-number bonus rate chosen by plan number and policy term. Plan numbers not
     * listed, and terms that a listed plan's case does not match, return 0. A non-numeric plnno
     * throws NumberFormatException. A table lookup that finds nothing returns "", and
     * Integer.parseInt then throws NumberFormatException to the caller.
     */
    public int BRatePPF(int poltrm, String plnno) {
        // A case that finds no matching term returns 0, as a plan number with no case does
        switch (Integer.parseInt(plnno)) {
            // Plans 2, 5, 136 and 159 return fixed rates with no table lookup.
            case 2:
            case 5:
                return 70;
            case 136:
                return 60;
            case 159:
                return 75;
            // Only the exact terms 25, 20, 10 and 15 reach a table, so a term such as 18 returns
            // 0.
            case 162:
                if (poltrm == 25) {
                    // Table values must be whole-number strings; a value such as "48.5" throws
                    // NumberFormatException out of this method.
                    return Integer.parseInt(bounsrate("M", "1"));
                } else if (poltrm == 20) {
                    return Integer.parseInt(bounsrate("M", "2"));
                } else if (poltrm == 10 || poltrm == 15) {
                    return Integer.parseInt(bounsrate("M", "3"));
                }
                return 0;
            case 167:
                if (poltrm == 25) {
                    return Integer.parseInt(bounsrate("R", "1"));
                } else if (poltrm == 20) {
                    return Integer.parseInt(bounsrate("R", "2"));
                } else if (poltrm == 10 || poltrm == 15) {
                    return Integer.parseInt(bounsrate("R", "3"));
                }
                return 0;
            // The four ranges cover every int, so this case always returns from its own branches
            // and never continues into case 169.
            case 168:
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("j", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("j", "2"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("j", "3"));
                } else if (poltrm < 11) {
                    return Integer.parseInt(bounsrate("j", "4"));
                }
            // Same four bands on table "Q"; they also cover every int, so control never continues
            // into case 171.
            case 169:
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("Q", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("Q", "2"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("Q", "3"));
                } else if (poltrm < 11) {
                    return Integer.parseInt(bounsrate("Q", "4"));
                }
            // Term 5 returns 50 and term 10 returns 55; any other term returns 0.
            case 171:
                if (poltrm == 5) {
                    return 50;
                } else if (poltrm == 10) {
                    return 55;
                }
                return 0;
            // Band order runs opposite to most plans here: term 10 reads band "3" and term 20
            // reads band "1".
            case 178:
                if (poltrm == 10) {
                    return Integer.parseInt(bounsrate("k", "3"));
                } else if (poltrm == 15) {
                    return Integer.parseInt(bounsrate("k", "2"));
                } else if (poltrm == 20) {
                    return Integer.parseInt(bounsrate("k", "1"));
                }
                return 0;
            // Only terms from 11 upward reach a table; a term of 10 or less returns 0.
            case 184:
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("o", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("o", "2"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("o", "3"));
                }
                return 0;
            case 185:
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("p", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("p", "2"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("p", "3"));
                }
                return 0;
            // The lowest band starts at 10 here, not 11 as in cases 184 and 185, so a term of 10
            // still gets band "3".
            case 186:
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("s", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("s", "2"));
                } else if (poltrm >= 10 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("s", "3"));
                }
                return 0;
            // Term 20 reads band "1" and term 15 band "2"; other terms return 0.
            case 192:
                if (poltrm == 15) {
                    return Integer.parseInt(bounsrate("t", "2"));
                } else if (poltrm == 20) {
                    return Integer.parseInt(bounsrate("t", "1"));
                }
                return 0;
            // Terms 6 to 20 pick bands "4" down to "2". Any other term, including 5 or below and
            // above 20, falls to band "1", so both 25 and 3 read band "1".
            case 812:
            case 818:
                if (poltrm > 5 && poltrm <= 10) {
                    return Integer.parseInt(bounsrate("Q", "4"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("Q", "3"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("Q", "2"));
                }
                return Integer.parseInt(bounsrate("Q", "1"));
            // Five bands: above 20, 16 to 20, 11 to 15, 6 to 10, and exactly 5. Terms under 5
            // return 0.
            case 149:
            case 815:
            case 845:
            case 915:
            case 945:
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("F", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("F", "2"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("F", "3"));
                } else if (poltrm >= 6 && poltrm <= 10) {
                    return Integer.parseInt(bounsrate("F", "4"));
                } else if (poltrm == 5) {
                    return Integer.parseInt(bounsrate("F", "5"));
                }
                return 0;
            // Terms 5 through 10 share band "3"; terms under 5 return 0.
            case 147:
                if (poltrm > 15) {
                    return Integer.parseInt(bounsrate("H", "1"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("H", "2"));
                } else if (poltrm >= 6 && poltrm <= 10) {
                    return Integer.parseInt(bounsrate("H", "3"));
                } else if (poltrm == 5) {
                    return Integer.parseInt(bounsrate("H", "3"));
                }
                return 0;
            // Same bands as plan 147 but on table "I", and a term under 5 returns 75 instead of 0.
            case 148:
                if (poltrm > 15) {
                    return Integer.parseInt(bounsrate("I", "1"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("I", "2"));
                } else if (poltrm >= 6 && poltrm <= 10) {
                    return Integer.parseInt(bounsrate("I", "3"));
                } else if (poltrm == 5) {
                    return Integer.parseInt(bounsrate("I", "3"));
                }
                return 75;
            case 14:
            case 41:
            case 90:
            case 91:
            case 102:
            case 103:
            case 814:
            case 832:
            case 834:
            case 838:
            case 914:
            case 932:
            case 934:
                // The four ranges cover every int, so this group never continues into the next
                // one.
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("b", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("b", "2"));
                } else if (poltrm >= 11 && poltrm <= 15) {
                    return Integer.parseInt(bounsrate("b", "3"));
                } else if (poltrm < 11) {
                    return Integer.parseInt(bounsrate("b", "4"));
                }
            case 48:
            case 88:
            case 89:
            case 830:
            case 833:
            case 933:
                // After the test for above 20, ">= 16" means 16 to 20, and with "<= 15" the three
                // tests cover every int.
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("e", "1"));
                } else if (poltrm >= 16) {
                    return Integer.parseInt(bounsrate("e", "2"));
                } else if (poltrm <= 15) {
                    return Integer.parseInt(bounsrate("e", "3"));
                }
            case 75:
            case 93:
            case 820:
            case 821:
            case 920:
            case 921:
                // Terms 12 and 15 share band "3"; every other term besides 25 and 20 returns 0.
                if (poltrm == 25) {
                    return Integer.parseInt(bounsrate("c", "1"));
                } else if (poltrm == 20) {
                    return Integer.parseInt(bounsrate("c", "2"));
                } else if (poltrm == 12 || poltrm == 15) {
                    return Integer.parseInt(bounsrate("c", "3"));
                }
                return 0;
            case 106:
            case 107:
            case 108:
                if (poltrm == 25) {
                    return Integer.parseInt(bounsrate("d", "1"));
                } else if (poltrm == 20) {
                    return Integer.parseInt(bounsrate("d", "2"));
                } else if (poltrm == 15) {
                    return Integer.parseInt(bounsrate("d", "3"));
                }
                return 0;
            // Only the exact terms 25, 21 and 16 reach a table.
            case 836:
            case 936:
                if (poltrm == 25) {
                    return Integer.parseInt(bounsrate("u", "1"));
                } else if (poltrm == 21) {
                    return Integer.parseInt(bounsrate("u", "2"));
                } else if (poltrm == 16) {
                    return Integer.parseInt(bounsrate("u", "3"));
                }
                return 0;
            case 133:
            case 817:
            case 917:
                // Terms up to 15, including zero or negative ones, read band "3".
                if (poltrm > 20) {
                    return Integer.parseInt(bounsrate("L", "1"));
                } else if (poltrm >= 16 && poltrm <= 20) {
                    return Integer.parseInt(bounsrate("L", "2"));
                } else if (poltrm <= 15) {
                    return Integer.parseInt(bounsrate("L", "3"));
                }
                return 60;
            // Any plan number not listed above returns 0 without touching a table.
            default:
                return 0;
        }

    }

    /**
     * Picks a table by plancode, which is case-sensitive ("F" and "f" differ). It takes the first
     * row whose flag column equals "True" and returns the column at bnid minus one. An unknown
     * code, a table with no flagged row, or a bnid the table does not handle gives "". A new
     * BonusRates is built on each call.
     */
    public  String bounsrate(String plancode, String bnid) {

        String bounsratevalue = "";
        BonusRates bonusRates = new BonusRates();
        if (plancode.equals("b")) {
            String[][] b = bonusRates.getbRates();

            for (int i = 0; i < b.length; i++) {

                // The flag is compared with equals, so "true" or "TRUE" does not match. The flag's
                // column index differs by table: 4 here, 3 for "d", 5 for "F", and 2 for "n" and
                // "t".
                if (b[i][4].equals("True")) {

                    // A bnid not handled here never breaks, so the loop scans the remaining rows
                    // without effect and the result stays "".
                    if (bnid.equals("1")) {
                        bounsratevalue = b[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = b[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = b[i][2];
                        break;
                    } else if (bnid.equals("4")) {
                        bounsratevalue = b[i][3];
                        break;
                    }
                }
            }

        } else if (plancode.equals("c")) {
            // Only three rate columns are read, but the flag is still at index 4, while "d" and
            // "u" read it at 3.
            String[][] c = bonusRates.getcRates();
            for (int i = 0; i < c.length; i++) {

                if (c[i][4].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = c[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = c[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = c[i][2];
                        break;
                    }
                }

            }
        } else if (plancode.equals("d")) {
            String[][] d = bonusRates.getdRates();
            for (int i = 0; i < d.length; i++) {

                if (d[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = d[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = d[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = d[i][2];
                        break;
                    }
                }

            }
        } else if (plancode.equals("u")) {
            String[][] u = bonusRates.getuRates();
            for (int i = 0; i < u.length; i++) {

                if (u[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = u[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = u[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = u[i][2];
                        break;
                    }
                }

            }
        } else if (plancode.equals("e")) {
            String[][] e = bonusRates.geteRates();
            for (int i = 0; i < e.length; i++) {

                if (e[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = e[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = e[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = e[i][2];
                        break;
                    }
                }

            }
        }
        else if (plancode.equals("F")) {
            // Five rate columns with the flag at index 5, matching the five term bands BRatePPF
            // uses for "F".
            String[][] f = bonusRates.getfRates();
            for (int i = 0; i < f.length; i++) {

                if (f[i][5].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = f[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = f[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = f[i][2];
                        break;
                    } else if (bnid.equals("4")) {
                        bounsratevalue = f[i][3];
                        break;
                    } else if (bnid.equals("5")) {
                        bounsratevalue = f[i][4];
                        break;
                    }
                }

            }

        } else if (plancode.equals("H")) {
            String[][] h = bonusRates.gethRates();
            for (int i = 0; i < h.length; i++) {

                if (h[i][4].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = h[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = h[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = h[i][2];
                        break;
                    } else if (bnid.equals("4")) {
                        bounsratevalue = h[i][3];
                        break;
                    }
                }

            }
        } else if (plancode.equals("I")) {
            String[][] i = bonusRates.getiRates();
            for (int i1 = 0; i1 < i.length; i1++) {

                if (i[i1][4].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = i[i1][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = i[i1][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = i[i1][2];
                        break;
                    } else if (bnid.equals("4")) {
                        bounsratevalue = i[i1][3];
                        break;
                    }
                }

            }
        }

        else if (plancode.equals("n")) {
            // Two rate columns with the flag at index 2.
            String[][] n = bonusRates.getnRates();
            for (int i = 0; i < n.length; i++) {

                if (n[i][2].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = n[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = n[i][1];
                        break;
                    }
                }

            }
        }

        else if (plancode.equals("M")) {
            String[][] m = bonusRates.getmRates();
            for (int i = 0; i < m.length; i++) {

                if (m[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = m[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = m[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = m[i][2];
                        break;
                    }
                }

            }
        }

        else if (plancode.equals("j")) {
            String[][] j = bonusRates.getjRates();
            for (int i = 0; i < j.length; i++) {

                if (j[i][4].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = j[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = j[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = j[i][2];
                        break;
                    } else if (bnid.equals("4")) {
                        bounsratevalue = j[i][3];
                        break;
                    }
                }

            }
        }

        else if (plancode.equals("k")) {
            String[][] k = bonusRates.getkRates();
            for (int i = 0; i < k.length; i++) {

                if (k[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = k[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = k[i][1];
                        break;
                    } else if (bnid.equals("3")) {
                        bounsratevalue = k[i][2];
                        break;
                    }
                }

            }
        }

        else if (plancode.equals("L")) {
            String[][] l = bonusRates.getlRates();
            for (int i = 0; i < l.length; i++) {

                if (l[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = l[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = l[i][1];
                        break;
                    }else if (bnid.equals("3")) {
                        bounsratevalue = l[i][2];
                        break;
                    }
                }

            }
        }

        else if (plancode.equals("o")) {
            String[][] o = bonusRates.getoRates();
            for (int i = 0; i < o.length; i++) {

                if (o[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = o[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = o[i][1];
                        break;
                    }else if (bnid.equals("3")) {
                        bounsratevalue = o[i][2];
                        break;
                    }
                }

            }
        }

        else if (plancode.equals("p")) {
            String[][] p = bonusRates.getpRates();
            for (int i = 0; i < p.length; i++) {

                if (p[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = p[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = p[i][1];
                        break;
                    }else if (bnid.equals("3")) {
                        bounsratevalue = p[i][2];
                        break;
                    }
                }

            }

        }

        else if (plancode.equals("Q")) {
            String[][] q = bonusRates.getqRates();
            for (int i = 0; i < q.length; i++) {

                if (q[i][4].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = q[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = q[i][1];
                        break;
                    }else if (bnid.equals("3")) {
                        bounsratevalue = q[i][2];
                        break;
                    }else if (bnid.equals("4")) {
                        bounsratevalue = q[i][3];
                        break;
                    }
                }

            }

        }

        else if (plancode.equals("R")) {
            String[][] r = bonusRates.getrRates();
            for (int i = 0; i < r.length; i++) {

                if (r[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = r[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = r[i][1];
                        break;
                    }else if (bnid.equals("3")) {
                        bounsratevalue = r[i][2];
                        break;
                    }
                }

            }

        }

        else if (plancode.equals("s")) {
            String[][] s = bonusRates.getsRates();
            for (int i = 0; i < s.length; i++) {

                if (s[i][3].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = s[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = s[i][1];
                        break;
                    }else if (bnid.equals("3")) {
                        bounsratevalue = s[i][2];
                        break;
                    }
                }

            }

        }
        else if (plancode.equals("t")) {
            // Two rate columns; BRatePPF maps term 20 to bnid "1" and term 15 to bnid "2".
            String[][] t = bonusRates.gettRates();
            for (int i = 0; i < t.length; i++) {

                if (t[i][2].equals("True")) {

                    if (bnid.equals("1")) {
                        bounsratevalue = t[i][0];
                        break;
                    } else if (bnid.equals("2")) {
                        bounsratevalue = t[i][1];
                        break;
                    }
                }

            }

        }

        // The cell is returned as read, without trimming, so a value with spaces fails
        // Integer.parseInt in BRatePPF.
        return bounsratevalue;
    }

    /**
     * 1999999999 unless the plan row supplied a positive MAX_SUM.
     */
    @Override
    public int getSumAssuredMax(){
        return sumAssuredMax;
    }

    @Override
    public int getSumAssuredMin(){
        return sumAssuredMin;
    }

    @Override
    public int getSumAssuredMultiple(){
        return sumAssuredMultiple;
    }

    @Override
    public int getSumAssuredMultipleTen(){
        return sumAssuredMultipleTen;
    }

    @Override
    public int getAgeMax(){
        return ageMax;
    }

    @Override
    public int getAgeMin(){
        return ageMin;
    }

    /**
     * Caps the requested sum at DABMax: with DABMax 500000, a sum of 800000 gives 500000 and
     * 300000 stays 300000. If the DAB limits never loaded, DABMax is 0 and every positive sum
     * returns 0.
     */
    @Override
    public long getDABMax(long sumAssured){
        long dabMax = DABMax;
        if (sumAssured > dabMax)
            return dabMax;
        else
            return sumAssured;
    }

    @Override
    public int getDABAgeMin(){
        return DABAgeMin;
    }

    @Override
    public int getDABAgeMax(){
        return DABAgeMax;
    }

    @Override
    public int getDABMin(){
        return DABMin;
    }

    /**
     * Same cap as getDABMax, but a CIRMax of 0 means no cap, so the sum is returned unchanged.
     */
    @Override
    public long getCIRMax(long sumAssured){
        long cirMax = CIRMax;
        if (cirMax == 0)
            return sumAssured;
        else if (sumAssured > cirMax)
            return cirMax;
        else
            return sumAssured;
    }

    @Override
    public int getCIRMin(){
        return CIRMin;
    }

    @Override
    public int getCIRAgeMax(){
        return CIRAgeMax;
    }

    @Override
    public int getCIRAgeMin(){
        return CIRAgeMin;
    }

    @Override
    public int getCIRAgeTerm(){
        return CIRAgeTerm;
    }

    @Override
    public int getCIRTermMax(){
        return CIRTermMax;
    }

    @Override
    public int getCIRTermMin(){
        return CIRTermMin;
    }

    /**
     * No zero check, so a TRMax of 0 caps every positive sum to 0.
     */
    @Override
    public long getTRMax(long sumAssured){
        long trMax = TRMax;
        if (sumAssured > trMax)
            return trMax;
        else
            return sumAssured;
    }

    @Override
    public int getTRMin(){
        return TRMin;
    }

    @Override
    public int getTRAgeMax(){
        return TRAgeMax;
    }

    @Override
    public int getTRAgeMin(){
        return TRAgeMin;
    }

    @Override
    public int getTRAgeTerm(){
        return TRAgeTerm;
    }

    @Override
    public int getTRMultiple(){
        return TRMultiple;
    }

    @Override
    public int getTRTermMin(){
        return TRMinTerm;
    }

    @Override
    public int getTRTermMax(){
        return TRMaxTerm;
    }

    /**
     * Null if the plan load stopped before the rebate step.
     */
    @Override
    public double[] getModeRebate(){
        return modeRebate;
    }

    /**
     * Runs a database query on each call, so the result follows the PlanModel's current plan,
     * mode, term and sum assured. setRebateValues has no catch, so a lookup exception reaches the
     * caller.
     */
    @Override
    public double getSumRebate(){
        setRebateValues();
        return sumRebate;
    }

    /**
     * The stored value lasts only until the next getSumRebate, which recomputes it.
     */
    @Override
    public void setSumRebate(double sumRebate){
        this.sumRebate = sumRebate;

    }

    /**
     * Returns the same array each time, so a caller's edits to it persist for later callers.
     */
    @Override
    public double[] getModeRebateCIR(){
        return modeRebateCIR;
    }

    public int getDABAgeTerm(){
        return DABAgeTerm;
    }

    @Override
    public int getMinTerm(){
        return minTerm;
    }

    @Override
    public int getMaxTerm(){
        return  maxTerm;
    }

    public String getPlanName(){
        return planName;
    }

    public String getPlanType(){
        return planType;
    }

    @Override
    public String[] getPlanModes(){
        return planModes;
    }

    /**
     * The first call computes from the PlanModel's term and plan number, and later calls return
     * the cached value even if those change, until resetBonus. An exception from BRatePPF leaves
     * the mark in place, so the next call tries again.
     */
    @Override
    public int getBonus(){

        if (bonus == Integer.MIN_VALUE)
            bonus =  BRatePPF(planModel.getTerm(), planModel.getPlanNo());

        return bonus;
    }

    @Override
    public void resetBonus(){
        bonus = Integer.MIN_VALUE;
    }

    /**
     * Cached the same way as getBonus, but the value comes from a database lookup by plan number,
     * term and the PlanModel's FAB column.
     */
    @Override
    public int getFab(){

        if (fab == Integer.MIN_VALUE) {
            DBAdapter database = DBAdapter.getAdapter(context, dbPath);

            fab = database.getFABValue(planModel.getPlanNo(), String.valueOf(planModel.getTerm()), planModel.getFABColumn());
        }


        return fab;
    }

    @Override
    public void resetFab(){
        fab = Integer.MIN_VALUE;
    }

    @Override
    public void setTerms() {

        ArrayList<String> terms = new ArrayList<>();


        // A non-numeric plan number throws NumberFormatException before any change, which leaves
        // the previous terms in place.
        int policy = Integer.parseInt(planModel.getPlanNo());
        int attainedAge = planModel.getAge();

        switch(policy){

            case 2 :
                // Plan 2 gets a single term of 80 minus age, never below 40: age 30 gives 50, and
                // age 45 gives 40.
                int temp = 80-attainedAge;
                if(temp > 40) terms.add(String.valueOf(80-attainedAge));
                else terms.add(String.valueOf(40));

                this.terms = terms.toArray(new String[terms.size()]);
                break;
            // Plan 5 gets every term from 80 minus age to 100 minus age inclusive: age 30 gives 50
            // to 70, which is 21 entries.
            case 5 :

                int max = 100-attainedAge;

                for(int i=80-attainedAge; i<=max; i++) terms.add(String.valueOf(i));

                this.terms = terms.toArray(new String[terms.size()]);
                break;

            // Plan 8 gets a single term of 80 minus age, so age 35 gives 45.
            case 8 :
                int attainedAgeParent = 80-attainedAge;
                terms.add(String.valueOf(attainedAgeParent));
                this.terms = terms.toArray(new String[terms.size()]);
                break;
            case 807 :
                // Plan 807 uses the child's age from the PlanModel, not the main age read above.
                int attainedAgeChild = planModel.getChildAge();
                terms = new ArrayList<>();
                int childPptMinTerm = 18-attainedAgeChild;
                int childPptMaxTerm = 25-attainedAgeChild;
                int i;

                // Shortest term is 8 years, or until the child turns 18 if that is longer
                if(childPptMinTerm > 8)
                    i = childPptMinTerm;
                else
                    i = 8;

                // Terms run up to the child turning 25
                for(int t=i ; t<=childPptMaxTerm ; t++)
                    terms.add(String.valueOf(t));
                // Child age 5 gives terms 13 to 20, and child age 12 gives 8 to 13. At child age
                // 18 the start of 8 is past the end of 7, so terms becomes an empty array.
                this.terms = terms.toArray(new String[terms.size()]);
                break;
            // Every other plan reads its terms from the database by policy option or mode.
            default :

                getTermsFromDB();
                break;
        }
    }

    /**
     * Plan 2 copies the first term from setTerms, so setTerms must run first; otherwise getTerms
     * returns null and this throws. Plan 5 uses the age-only lookup, and every other plan uses the
     * lookup that also takes term and mode.
     */
    @Override
    public void setPpt(){

        ArrayList<String> ppts =  new ArrayList<>();

        int policy = Integer.parseInt(planModel.getPlanNo());

        if(policy == 2){
            // setTerms always adds exactly one entry for plan 2, so index 0 exists once it has run
            // for this plan.
            ppts.add(getTerms()[0]);
            this.ppt = ppts.toArray(new String[ppts.size()]);
        }
        else if(policy == 5) getPptFromDB("5");
        else getPptFromDB();

    }

    /**
     * {0, 0} when SERVICE_TAX had no "/", and null when loading stopped before that step.
     */
    @Override
    public double[] getServiceTax(){
        return serviceTax;
    }

    @Override
    public int getSumAssuredMultipleLakh() {
        return sumAssuredMultipleLakh;
    }

    /**
     * Changes only the value this object reports; no other code in this class reads the field.
     */
    public void setSumAssuredMultipleLakh(int sumAssuredMultipleLakh) {
        this.sumAssuredMultipleLakh = sumAssuredMultipleLakh;
    }

    @Override
    public int getSumAssuredMultipleTwenty() {
        return sumAssuredMultipleTwenty;
    }

    public void setSumAssuredMultipleTwenty(int sumAssuredMultipleTwenty) {
        this.sumAssuredMultipleTwenty = sumAssuredMultipleTwenty;
    }

    @Override
    public int getSumAssuredMultipleTwentyFive() {
        return sumAssuredMultipleTwentyFive;
    }

    @Override
    public int getSumAssuredMultipleTenLakh() {
        return sumAssuredMultipleTenLakh;
    }

    public void setSumAssuredMultipleTenLakh(int sumAssuredMultipleTenLakh) {
        this.sumAssuredMultipleTenLakh = sumAssuredMultipleTenLakh;
    }


}
