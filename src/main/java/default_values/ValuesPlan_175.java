/*
 * Holds the default limits and lookups for one plan described by a PlanModel and serves them
 * through the DefaultValues getters. The constructor reads the plan row and then the rider rows
 * from the database through DBAdapter, and stores ages, sum assured limits, terms, pay modes,
 * rebates and service tax in fields. Terms, premium-paying terms, sum rebate, bonus and FAB are
 * worked out later, on demand, from the PlanModel's current values. Bonus and FAB are cached until
 * reset, while sum rebate is read again on every get. The caller must run setTerms before setPpt,
 * because plan 2 builds its ppt from the stored terms.
 */
package default_values;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import fenbetec.IdeaMixConstants;
import fenbetec.PlanModel;

import util.DBAdapter;

public class ValuesPlan_175 implements DefaultValues {

    /**
     * Context and dbPath are kept only to obtain a DBAdapter each time a lookup runs. planModel is
     * read at call time, so later changes to its age, term or mode affect the next lookup.
     */
    private Context context;
    private String dbPath;
    private PlanModel planModel;

    /**
     * Used as the upper limit unless the plan row holds a positive maximum. A zero or negative
     * value from the database leaves this default in place.
     */
    private int sumAssuredMax = 1999999999;
    private int sumAssuredMin;

    /**
     * These multiples are fixed in the code and are not read from the database. Only the lakh,
     * twenty and ten-lakh values have setters.
     */
    private int sumAssuredMultiple = 5000;

    private int sumAssuredMultipleTen = 10000;
    private int sumAssuredMultipleTwenty = 20000;
    private int sumAssuredMultipleTwentyFive = 25000;
    private int sumAssuredMultipleLakh = 100000;
    private int sumAssuredMultipleTenLakh = 1000000;

    private int sumAssured = 0;
    /**
     * Integer.MIN_VALUE marks "not yet computed" for bonus and fab. getBonus and getFab compute
     * and cache a value only while the field holds this mark, and the reset methods put it back.
     */
    private int bonus = Integer.MIN_VALUE;
    private int fab = Integer.MIN_VALUE;
    private int ageMax;
    private int ageMin;
    /**
     * Stays null until setPlanDefValues gets as far as building it, so a failed plan read leaves
     * getModeRebate returning null.
     */
    private double[] modeRebate;

    /**
     * The rider fields hold 0 until setRiderDefaultValues fills them, and they stay 0 for any
     * rider whose map is empty or whose read fails.
     */
    private int DABMax;
    private int DABMin;
    private int DABAgeMax;
    private int DABAgeMin;
    private int DABAgeTerm;
    private int CIRMax;
    private int CIRMin;
    private int CIRAgeMax;
    private int CIRAgeMin;
    private int CIRAgeTerm;

    private int CIRTermMin;
    private int CIRTermMax;
    private int TRMax;
    private int TRMin;
    private int TRAgeMax;
    private int TRAgeMin;
    private int TRAgeTerm;
    private int TRMinTerm;
    private int TRMaxTerm;
    private int TRMultiple;
    /**
     * Fixed rebate fractions, in the same four-slot order that setPlanDefValues uses for
     * modeRebate. They are not loaded from the database.
     */
    private double[] modeRebateCIR = {-0.02, -0.01, 0, .05};
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number. getSumRebate
     * replaces this field with a fresh lookup before returning it.
     */
    private double sumRebate = Double.MIN_VALUE;

    /**
     * terms and ppt are not filled by the constructor, so they stay null until setTerms, setPpt or
     * setPpt(String[]) runs.
     */
    private String[] terms;
    private String[] ppt;
    /**
     * Built from the mode letters in the plan row and left null if that read fails before reaching
     * it.
     */
    private String[] planModes;
    private int maxTerm;
    private int minTerm;
    private String planName;
    private String planType;
    /**
     * Two fractions: index 0 holds the basic rate and index 1 the second rate. Both are taken from
     * one "a/b" text.
     */
    private double[] serviceTax;

    /**
     * Plan defaults load before rider defaults. Each loader catches its own exceptions, so a
     * failure in one still lets the other run.
     */
    public ValuesPlan_175(Context context, String dbPath, PlanModel planModel) {
        this.context = context;
        this.dbPath = dbPath;
        this.planModel = planModel;

        setPlanDefValues();
        setRiderDefaultValues();

    }

    /**
     * Reads the rider limits of this plan from the database:
     * 1 = DAB, 2 = term rider, 3 = CIR.
     */
    private void setRiderDefaultValues() {
        // Looks up the rider table and plan number from planModel and expects an outer map keyed
        // by rider number. Each inner map goes from a column constant to the text value of that
        // column.
        Map<Integer, Map<Integer, String>> riderDefValuesMap;
        try {
            DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
            riderDefValuesMap = dbAdapter.getRiderDefaults(planModel.getRiderDefTableName(), planModel.getPlanNo());
            if (riderDefValuesMap != null) {
                // Walks rider numbers 1 to 3 and picks the fields for each one by matching the
                // number against the IdeaMixConstants rider codes. A number that matches no case
                // is skipped.
                for (int i = 1; i <= 3; i++) {
                    Map<Integer, String> riderDefValueMap = riderDefValuesMap.get(i);
                    // If the outer map has no entry for a rider number, get returns null and
                    // isEmpty throws. The catch below then ends the loop, so later riders keep
                    // their zero defaults.
                    if (!riderDefValueMap.isEmpty()) {
                        switch (i) {
                            case IdeaMixConstants.RIDER_DAB:
                                // Each value is parsed in order. A missing or non-numeric column
                                // throws partway through a rider, leaving the fields already set
                                // and the rest at 0.
                                DABMin = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_SUM));
                                DABMax = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_SUM));
                                DABAgeMin = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_AGE));
                                DABAgeMax = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_AGE));
                                DABAgeTerm = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.AGE_TERM));
                                break;
                            case IdeaMixConstants.RIDER_TERM:
                                TRMin = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_SUM));
                                TRMax = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_SUM));
                                TRAgeMin = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_AGE));
                                TRAgeMax = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_AGE));
                                TRAgeTerm = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.AGE_TERM));
                                TRMinTerm = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_TERM));
                                TRMaxTerm = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_TERM));
                                TRMultiple = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MULTIPLES));
                                break;
                            case IdeaMixConstants.RIDER_CI:
                                CIRMin = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_SUM));
                                CIRMax = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_SUM));
                                CIRAgeMin = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_AGE));
                                CIRAgeMax = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_AGE));
                                CIRAgeTerm = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.AGE_TERM));
                                CIRTermMin = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MIN_TERM));
                                CIRTermMax = Integer.parseInt(riderDefValueMap.get(IdeaMixConstants.MAX_TERM));
                                break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is only printed. The object is still built, with whatever rider fields
            // were assigned before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Reads the single default row for planModel's plan number and table, and derives the ages,
     * sum assured limits, terms, name, type, mode rebates, pay modes and service tax from it. The
     * fields are set one after another, so an exception part way through leaves the later ones at
     * their initial values.
     */
    private void setPlanDefValues() {
        Map<Integer, String> defaultValuesMap;
        try {
            DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
            defaultValuesMap = dbAdapter.getPlanDefaults(planModel.getPlanDefTableName(), planModel.getPlanNo());
            if (defaultValuesMap != null) {

                // Keys are column positions of the plan default row: 0 and 1 are the sum assured
                // limits, 2 and 3 the age limits, 5 and 6 the term limits, 8 the mode letters, 9
                // the name, 10 the type, 11 and 12 the half-yearly and yearly rebate percents, and
                // 13 the service tax. A null or non-numeric value throws here, and the catch
                // leaves all later fields at their defaults.
                ageMin = Integer.parseInt(defaultValuesMap.get(IdeaMixConstants.MIN_AGE));
                ageMax = Integer.parseInt(defaultValuesMap.get(IdeaMixConstants.MAX_AGE));
                sumAssuredMin = Integer.parseInt(defaultValuesMap.get(IdeaMixConstants.MIN_SUM));
                // A maximum of 0 or below counts as "no limit given", and the 1999999999 default
                // is kept. For example, a stored "0" leaves sumAssuredMax at 1999999999, while
                // "5000000" replaces it.
                int SAmax = Integer.parseInt(defaultValuesMap.get(IdeaMixConstants.MAX_SUM));
                if (SAmax > 0)
                    sumAssuredMax = SAmax;
                minTerm = Integer.parseInt(defaultValuesMap.get(IdeaMixConstants.MIN_TERM));
                maxTerm = Integer.parseInt(defaultValuesMap.get(IdeaMixConstants.MAX_TERM));
                planName = defaultValuesMap.get(IdeaMixConstants.PLAN_NAME);
                planType = defaultValuesMap.get(IdeaMixConstants.PLAN_TYPE);
                // Both rebate percents go through convertToDouble, so a null, empty or non-numeric
                // value becomes 0 instead of stopping the read.
                double H_Rebate = convertToDouble(defaultValuesMap.get(IdeaMixConstants.H_REBATE));
                double Y_Rebate = convertToDouble(defaultValuesMap.get(IdeaMixConstants.Y_REBATE));
                modeRebate = new double[4];
                // The index order is yearly, half-yearly, then two fixed entries, matching
                // modeRebateCIR. Rebate percents become negative fractions, so a yearly rebate
                // of "2" gives -0.02. An unparsable percent gives 0 through convertToDouble.
                modeRebate[0] =  - Y_Rebate/100;
                modeRebate[1] =  - H_Rebate/100;
                modeRebate[2] = 0;
                modeRebate[3] = 0.05;
                // A null modes text throws on toUpperCase. The catch then leaves planModes and
                // serviceTax null.
                String modesList = defaultValuesMap.get(IdeaMixConstants.APPLICABLE_MODES);
                ArrayList<String> modesArrList = new ArrayList<>();
                // Each letter is tested with contains on the upper-cased text, so letter order and
                // case in the stored text do not matter. The output order is always the order of
                // these checks, so "mqy" gives YEARLY, QUARTERLY, MONTHLY.
                if (modesList.toUpperCase().contains("Y")) {
                    modesArrList.add("YEARLY");
                }
                if (modesList.toUpperCase().contains("H")) {
                    modesArrList.add("HALF YEARLY");
                }
                if (modesList.toUpperCase().contains("Q")) {
                    modesArrList.add("QUARTERLY");
                }
                if (modesList.toUpperCase().contains("M")) {
                    modesArrList.add("MONTHLY");
                }
                // One letter "P" adds two entries, so the array can be longer than the number of
                // letters in the stored text.
                if (modesList.toUpperCase().contains("P")) {
                    modesArrList.add("MONTHLY ECS");
                    modesArrList.add("SSS");
                }
                if (modesList.toUpperCase().contains("S")) {
                    modesArrList.add("SINGLE");
                }
                planModes = new String[modesArrList.size()];
                planModes = modesArrList.toArray(planModes);
                // The text is split at its first "/": for "12/3", basicST is "12" and EduCess is
                // "3", which become 0.12 and 0.03 below. A text with no "/" makes substring(0, -1)
                // throw, and serviceTax stays null.
                String serviceTaxText = defaultValuesMap.get(IdeaMixConstants.SERVICE_TAX);
                String basicST = serviceTaxText.substring(0, serviceTaxText.indexOf("/"));
                String EduCess = serviceTaxText.substring(serviceTaxText.indexOf("/") + 1);
                double basicSTValue = convertToDouble(basicST);
                double EduCessValue = convertToDouble(EduCess);
                // Percents are turned into fractions by dividing by 100. A part that does not
                // parse becomes 0 through convertToDouble.
                serviceTax = new double[2];
                serviceTax[0] = basicSTValue / 100;
                serviceTax[1] = EduCessValue / 100;

            }

        } catch (Exception e) {
            // Like the rider loader, this only prints the exception, so the object is built with
            // partial plan defaults.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for any value that Double.parseDouble rejects, including null, which throws inside
     * the try and is caught there.
     */
    private double convertToDouble(String value) {
        double d = 0;
        try {
            d = Double.parseDouble(value);
        } catch (Exception ignored) {

        }
        return d;
    }

    /**
     * Fetches the sum-based rebate for the current sum assured. The sum assured is narrowed to int
     * with a cast before it is passed to the database.
     */
    private void setRebateValues() {
        DBAdapter dbAdapter;
        dbAdapter = DBAdapter.getAdapter(context, dbPath);
        // Plan numbers that contain "816" are looked up by term. All others are looked up by
        // payment mode.
        if (planModel.getPlanNo().contains("816")) {
            sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int) planModel.getSumAssured(), planModel.getTerm());
        } else {
            sumRebate = dbAdapter.getSumRebateValues(planModel.getSumRebateTableName(), planModel.getPlanNo(), (int) planModel.getSumAssured(), planModel.getMode());
        }
        // The stored value is scaled down by 1000, so a table value of 2 becomes 0.002.
        sumRebate /= 1000;
    }

    /**
     * Loads term choices for the current plan number, age and mode from the basic premium table
     * named by planModel, replacing whatever terms held before.
     */
    private void getTermsFromDB() {
        DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
        terms = dbAdapter.getTermValue(planModel.getPlanNo(), String.valueOf(planModel.getAge()), planModel.getBPTableName(), planModel.getMode());
    }

    @Override
    public String[] getTerms() {
        return terms;
    }

    /**
     * Loads premium-paying term choices for the current plan, age, term and mode.
     */
    private void getPptFromDB() {
        DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
        ppt = dbAdapter.getPPTValue(planModel.getPlanNo(), String.valueOf(planModel.getAge()), String.valueOf(planModel.getTerm()), planModel.getBPTableName(), planModel.getMode());
    }

    /**
     * Uses the given text in place of the plan number and leaves out term and mode, so the choices
     * depend only on that value, age and the basic premium table.
     */
    private void getPptFromDB(String value) {
        DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
        ppt = dbAdapter.getPPTValue(value, String.valueOf(planModel.getAge()), planModel.getBPTableName());
    }

    @Override
    public String[] getPpt() {
        return ppt;
    }

    /**
     * Bonus rate for the given term and plan number. When no term range of a plan
     * matches, the lookup falls through to the next case.
     */
    public int BRatePPF(int term, String planNumber) {

        // The plan number must be numeric text. A non-numeric value makes Integer.parseInt throw,
        // and this method does not catch it.
        switch (Integer.parseInt(planNumber)) {

            case 2:
                return 70;

            case 5:
                return 70;

            // These plans split terms into four bands. For example, a term of 18 falls in 16 to 20
            // and reads code "2" from the "b" table.
            case 14:
            case 41:
            case 90:
            case 91:
            case 102:
            case 103:
                // Each branch parses the text returned by bounsrate into an int. The first
                // condition that holds decides which band code is used.
                if (term > 20)
                    return Integer.parseInt(bounsrate("b", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("b", "2"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("b", "3"));
                else if (term < 11)
                    return Integer.parseInt(bounsrate("b", "4"));


            case 48:
            case 88:
            case 89:
                if (term > 20)
                    return Integer.parseInt(bounsrate("e", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("e", "2"));
                else if (term == 5 || term == 10 || term == 15)
                    return Integer.parseInt(bounsrate("e", "3"));

            case 75:
            case 93:
                if (term == 25)
                    return Integer.parseInt(bounsrate("c", "1"));
                else if (term == 20)
                    return Integer.parseInt(bounsrate("c", "2"));
                else if (term == 12 || term == 15)
                    return Integer.parseInt(bounsrate("c", "3"));

            case 106:
            case 108:
            case 107:

                if (term == 25)
                    return Integer.parseInt(bounsrate("d", "1"));
                else if (term == 20)
                    return Integer.parseInt(bounsrate("d", "2"));
                else if (term == 15)
                    return Integer.parseInt(bounsrate("d", "3"));

            case 133:
                if (term > 20)
                    return Integer.parseInt(bounsrate("L", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("L", "2"));
                else if (term <= 15)
                    return Integer.parseInt(bounsrate("L", "3"));

            // A few plans return a fixed rate and never consult the bonus tables.
            case 136:
                return 60;
            // Five bands. For example, a term of 8 falls in 6 to 10 and reads code "4" from the
            // "F" table, and a term of exactly 5 reads code "5".
            case 149:
                if (term > 20)
                    return Integer.parseInt(bounsrate("F", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("F", "2"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("F", "3"));
                else if (term >= 6 && term <= 10)
                    return Integer.parseInt(bounsrate("F", "4"));
                else if (term == 5)
                    return Integer.parseInt(bounsrate("F", "5"));
            case 147:
                if (term > 15)
                    return Integer.parseInt(bounsrate("H", "1"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("H", "2"));
                else if (term >= 6 && term <= 10)
                    return Integer.parseInt(bounsrate("H", "3"));
                else if (term == 5)
                    return Integer.parseInt(bounsrate("H", "3"));

            // The final else returns 75 for any term the bands do not cover, so this case never
            // passes control to the next label.
            case 148:
                if (term > 15)
                    return Integer.parseInt(bounsrate("I", "1"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("I", "2"));
                else if (term >= 6 && term <= 10)
                    return Integer.parseInt(bounsrate("I", "3"));
                else if (term == 5)
                    return Integer.parseInt(bounsrate("I", "3"));
                else
                    return 75;

            case 159:
                return 75;

            case 162: {
                if (term == 25)
                    return Integer.parseInt(bounsrate("M", "1"));
                else if (term == 20)
                    return Integer.parseInt(bounsrate("M", "2"));
                else if (term == 10 || term == 15)
                    return Integer.parseInt(bounsrate("M", "3"));
            }

            case 167: {
                if (term == 25)
                    return Integer.parseInt(bounsrate("R", "1"));
                else if (term == 20)
                    return Integer.parseInt(bounsrate("R", "2"));
                else if (term == 10 || term == 15)
                    return Integer.parseInt(bounsrate("R", "3"));

            }

            // Because the first test is term >= 20, a term of 20 reads code "1", and the second
            // branch only catches 16 to 19.
            case 168: {
                if (term >= 20)
                    return Integer.parseInt(bounsrate("j", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("j", "2"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("j", "3"));
                else if (term < 11)
                    return Integer.parseInt(bounsrate("j", "4"));
            }

            case 169: {
                if (term >= 20)
                    return Integer.parseInt(bounsrate("Q", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("Q", "2"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("Q", "3"));
                else if (term < 11)
                    return Integer.parseInt(bounsrate("Q", "4"));
            }

            // Fixed rates by term: 5 gives 50 and 10 gives 55, with no table lookup.
            case 171: {
                if (term == 5)
                    return 50;
                else if (term == 10)
                    return 55;
            }

            // The band codes run the other way here: a term of 10 reads code "3" and a term of 20
            // reads code "1".
            case 178: {
                if (term == 10)
                    return Integer.parseInt(bounsrate("k", "3"));
                else if (term == 15)
                    return Integer.parseInt(bounsrate("k", "2"));
                else if (term == 20)
                    return Integer.parseInt(bounsrate("k", "1"));
            }

            case 184: {
                if (term > 20)
                    return Integer.parseInt(bounsrate("o", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("o", "2"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("o", "3"));
            }

            case 185: {
                if (term > 20)
                    return Integer.parseInt(bounsrate("p", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("p", "2"));
                else if (term >= 11 && term <= 15)
                    return Integer.parseInt(bounsrate("p", "3"));
            }

            case 186: {
                if (term > 20)
                    return Integer.parseInt(bounsrate("s", "1"));
                else if (term >= 16 && term <= 20)
                    return Integer.parseInt(bounsrate("s", "2"));
                else if (term >= 10 && term <= 15)
                    return Integer.parseInt(bounsrate("s", "3"));
            }

            case 192: {
                if (term == 15)
                    return Integer.parseInt(bounsrate("n", "1"));
                else if (term == 20)
                    return Integer.parseInt(bounsrate("n", "1"));
            }

        }
        // Reached when the plan number matches no case label, for example plan 8. The rate is then
        // 0.
        return 0;


    }

    /**
     * Maps a table letter and a band code to a rate string. For the chosen letter it takes that
     * table from BonusRates, finds the first row whose flag column holds "True", and returns the
     * column that matches the band code. Band "1" is column 0, "2" is column 1, and so on. Letters
     * are case-sensitive, so "F" and "f" are different keys.
     */
    public String bounsrate(String plan, String term) {
        // A new BonusRates object is made on each call, and the tables are read from it for this
        // call only.
        BonusRates objBonusRates = new BonusRates();

        if (plan.equals("b")) {
            String[][] bRates = objBonusRates.getbRates();
            // In this table the flag is column 4, right after the four band columns 0 to 3. The
            // other tables follow the same layout, with the flag in the column after their last
            // band.
            for (int i = 0; i <= bRates.length; i++) {
                if (bRates[i][4].equals("True")) {
                    if (term.equals("1"))
                        return bRates[i][0];
                    else if (term.equals("2"))
                        return bRates[i][1];
                    else if (term.equals("3"))
                        return bRates[i][2];
                    else if (term.equals("4"))
                        return bRates[i][3];
                }
            }
        } else if (plan.equals("c")) {
            String[][] cRates = objBonusRates.getcRates();
            for (int i = 0; i <= cRates.length; i++) {
                if (cRates[i][4].equals("True")) {
                    if (term.equals("1"))
                        return cRates[i][0];
                    else if (term.equals("2"))
                        return cRates[i][1];
                    else if (term.equals("3"))
                        return cRates[i][2];
                }
            }
        } else if (plan.equals("d")) {
            String[][] dRates = objBonusRates.getdRates();
            for (int i = 0; i <= dRates.length; i++) {
                if (dRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return dRates[i][0];
                    else if (term.equals("2"))
                        return dRates[i][1];
                    else if (term.equals("3"))
                        return dRates[i][2];
                }
            }
        } else if (plan.equals("e")) {
            String[][] eRates = objBonusRates.geteRates();
            for (int i = 0; i <= eRates.length; i++) {
                if (eRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return eRates[i][0];
                    else if (term.equals("2"))
                        return eRates[i][1];
                    else if (term.equals("3"))
                        return eRates[i][2];
                }
            }
        } else if (plan.equals("F")) {
            // The "F" table has five band columns, so its flag is column 5.
            String[][] fRates = objBonusRates.getfRates();
            for (int i = 0; i <= fRates.length; i++) {
                if (fRates[i][5].equals("True")) {
                    if (term.equals("1"))
                        return fRates[i][0];
                    else if (term.equals("2"))
                        return fRates[i][1];
                    else if (term.equals("3"))
                        return fRates[i][2];
                    else if (term.equals("4"))
                        return fRates[i][3];
                    else if (term.equals("5"))
                        return fRates[i][4];
                }
            }
        } else if (plan.equals("H")) {
            String[][] hRates = objBonusRates.gethRates();
            for (int i = 0; i <= hRates.length; i++) {
                if (hRates[i][4].equals("True")) {
                    if (term.equals("1"))
                        return hRates[i][0];
                    else if (term.equals("2"))
                        return hRates[i][1];
                    else if (term.equals("3"))
                        return hRates[i][2];
                    else if (term.equals("4"))
                        return hRates[i][3];
                }
            }
        } else if (plan.equals("I")) {
            String[][] iRates = objBonusRates.getiRates();
            for (int i = 0; i <= iRates.length; i++) {
                if (iRates[i][4].equals("True")) {
                    if (term.equals("1"))
                        return iRates[i][0];
                    else if (term.equals("2"))
                        return iRates[i][1];
                    else if (term.equals("3"))
                        return iRates[i][2];
                    else if (term.equals("4"))
                        return iRates[i][3];
                }
            }
        } else if (plan.equals("n")) {
            // The "n" table has two band columns, with its flag in column 3.
            String[][] nRates = objBonusRates.getnRates();
            for (int i = 0; i <= nRates.length; i++) {
                if (nRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return nRates[i][0];
                    else if (term.equals("2"))
                        return nRates[i][1];
                }
            }
        } else if (plan.equals("M")) {
            String[][] mRates = objBonusRates.getmRates();
            for (int i = 0; i <= mRates.length; i++) {
                if (mRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return mRates[i][0];
                    else if (term.equals("2"))
                        return mRates[i][1];
                    else if (term.equals("3"))
                        return mRates[i][2];
                }
            }
        } else if (plan.equals("j")) {
            String[][] jRates = objBonusRates.getjRates();
            for (int i = 0; i <= jRates.length; i++) {
                if (jRates[i][4].equals("True")) {
                    if (term.equals("1"))
                        return jRates[i][0];
                    else if (term.equals("2"))
                        return jRates[i][1];
                    else if (term.equals("3"))
                        return jRates[i][2];
                    else if (term.equals("4"))
                        return jRates[i][3];
                }
            }
        } else if (plan.equals("k")) {
            String[][] kRates = objBonusRates.getkRates();
            for (int i = 0; i <= kRates.length; i++) {
                if (kRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return kRates[i][0];
                    else if (term.equals("2"))
                        return kRates[i][1];
                    else if (term.equals("3"))
                        return kRates[i][2];
                }
            }
        } else if (plan.equals("L")) {
            String[][] lRates = objBonusRates.getlRates();
            for (int i = 0; i <= lRates.length; i++) {
                if (lRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return lRates[i][0];
                    else if (term.equals("2"))
                        return lRates[i][1];
                    else if (term.equals("3"))
                        return lRates[i][2];
                }
            }
        } else if (plan.equals("o")) {
            String[][] oRates = objBonusRates.getoRates();
            for (int i = 0; i <= oRates.length; i++) {
                if (oRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return oRates[i][0];
                    else if (term.equals("2"))
                        return oRates[i][1];
                    else if (term.equals("3"))
                        return oRates[i][2];
                }
            }
        } else if (plan.equals("p")) {
            String[][] pRates = objBonusRates.getpRates();
            for (int i = 0; i <= pRates.length; i++) {
                if (pRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return pRates[i][0];
                    else if (term.equals("2"))
                        return pRates[i][1];
                    else if (term.equals("3"))
                        return pRates[i][2];
                }
            }
        } else if (plan.equals("Q")) {
            String[][] qRates = objBonusRates.getqRates();
            for (int i = 0; i <= qRates.length; i++) {
                if (qRates[i][4].equals("True")) {
                    if (term.equals("1"))
                        return qRates[i][0];
                    else if (term.equals("2"))
                        return qRates[i][1];
                    else if (term.equals("3"))
                        return qRates[i][2];
                    else if (term.equals("4"))
                        return qRates[i][3];
                }
            }
        } else if (plan.equals("R")) {
            String[][] rRates = objBonusRates.getrRates();
            for (int i = 0; i <= rRates.length; i++) {
                if (rRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return rRates[i][0];
                    else if (term.equals("2"))
                        return rRates[i][1];
                    else if (term.equals("3"))
                        return rRates[i][2];
                }
            }
        } else if (plan.equals("s")) {
            String[][] sRates = objBonusRates.getsRates();
            for (int i = 0; i <= sRates.length; i++) {
                if (sRates[i][3].equals("True")) {
                    if (term.equals("1"))
                        return sRates[i][0];
                    else if (term.equals("2"))
                        return sRates[i][1];
                    else if (term.equals("3"))
                        return sRates[i][2];
                }
            }
        }

        // Returned when the letter matches none of the tables.
        return "";

    }

    @Override
    public int getSumAssuredMax() {
        return sumAssuredMax;
    }

    @Override
    public int getSumAssuredMin() {
        return sumAssuredMin;
    }

    @Override
    public int getSumAssuredMultiple() {
        return sumAssuredMultiple;
    }

    @Override
    public int getSumAssuredMultipleTen() {
        return sumAssuredMultipleTen;
    }

    @Override
    public int getAgeMax() {
        return ageMax;
    }

    @Override
    public int getAgeMin() {
        return ageMin;
    }

    @Override
    public long getDABMax(long value) {
        // Clamps the requested amount to the rider maximum: with DABMax 200000, a request of
        // 500000 returns 200000 and a request of 150000 returns 150000. A DABMax left at 0 turns
        // every positive request into 0.
        if (value > DABMax)
            return DABMax;
        else
            return value;
    }

    @Override
    public int getDABAgeMin() {
        return DABAgeMin;
    }

    @Override
    public int getDABAgeMax() {
        return DABAgeMax;
    }

    @Override
    public int getDABMin() {
        return DABMin;
    }

    @Override
    public long getCIRMax(long value) {
        // Unlike the DAB and term rider caps, a CIRMax of 0 is treated as "no cap", and the
        // request is returned unchanged.
        if (CIRMax == 0)
            return value;
        else {
            if (value > CIRMax)
                return CIRMax;
            else
                return value;
        }
    }

    @Override
    public int getCIRMin() {
        return CIRMin;
    }

    @Override
    public int getCIRAgeMax() {
        return CIRAgeMax;
    }

    @Override
    public int getCIRAgeMin() {
        return CIRAgeMin;
    }

    @Override
    public int getCIRAgeTerm() {
        return CIRAgeTerm;
    }

    @Override
    public int getCIRTermMax() {
        return CIRTermMax;
    }

    @Override
    public int getCIRTermMin() {
        return CIRTermMin;
    }

    @Override
    public long getTRMax(long value) {
        // Same clamp as getDABMax, with no special case for a zero maximum.
        if (value > TRMax)
            return TRMax;
        else
            return value;
    }

    @Override
    public int getTRMin() {
        return TRMin;
    }

    @Override
    public int getTRAgeMax() {
        return TRAgeMax;
    }

    @Override
    public int getTRAgeMin() {
        return TRAgeMin;
    }

    @Override
    public int getTRAgeTerm() {
        return TRAgeTerm;
    }

    @Override
    public int getTRMultiple() {
        return TRMultiple;
    }

    @Override
    public int getTRTermMin() {
        return TRMinTerm;
    }

    @Override
    public int getTRTermMax() {
        return TRMaxTerm;
    }

    @Override
    public double[] getModeRebate() {
        // Returns the field's own array, so a caller that changes an element changes it for every
        // later caller.
        return modeRebate;
    }

    @Override
    public double getSumRebate() {
        // The rebate is looked up again on every call, so a value stored through setSumRebate is
        // replaced here before it is returned.
        setRebateValues();
        return sumRebate;
    }

    @Override
    public void setSumRebate(double sumRebate) {
        this.sumRebate = sumRebate;
    }

    @Override
    public double[] getModeRebateCIR() {
        // Returns the shared fixed array itself.
        return modeRebateCIR;
    }

    public int getDABAgeTerm() {
        return DABAgeTerm;
    }

    @Override
    public int getMinTerm() {
        return minTerm;
    }

    @Override
    public int getMaxTerm() {
        return maxTerm;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanType() {
        return planType;
    }

    @Override
    public String[] getPlanModes() {
        return planModes;
    }

    @Override
    public int getBonus() {
        // Computes the bonus once from the current term and plan number and caches it. A later
        // change of term in planModel has no effect until resetBonus is called.
        if (bonus == Integer.MIN_VALUE)
            bonus = BRatePPF(planModel.getTerm(), planModel.getPlanNo());
        return bonus;
    }

    @Override
    public void resetBonus() {
        bonus = Integer.MIN_VALUE;
    }

    @Override
    public int getFab() {
        // Cached the same way as bonus. The lookup uses the plan number, the term as text and the
        // FAB column named by planModel.
        if (fab == Integer.MIN_VALUE) {
            DBAdapter dbAdapter = DBAdapter.getAdapter(context, dbPath);
            // The database value is stored as is, and a later call returns it without a new lookup
            // until resetFab runs.
            fab = dbAdapter.getFABValue(planModel.getPlanNo(), String.valueOf(planModel.getTerm()), planModel.getFABColumn());
        }
        return fab;
    }

    @Override
    public void resetFab() {
        fab = Integer.MIN_VALUE;
    }


    /**
     * Builds the term choices for the current plan and age. The local list shadows the terms
     * field, and the field is only replaced through this.terms or getTermsFromDB.
     */
    @Override
    public void setTerms() {
        ArrayList<String> terms = new ArrayList<>();
        int planNo = Integer.parseInt(planModel.getPlanNo());
        int age = planModel.getAge();
        // Plan 2 gets a single term of 80 minus age, but never less than 40. Age 30 gives 50,
        // while age 45 gives 35, which is raised to 40.
        if (planNo == 2) {
            int temp = 80 - age;
            if (temp > 40)
                terms.add(String.valueOf(temp));
            else
                terms.add(String.valueOf(40));
            this.terms = new String[terms.size()];
            this.terms = terms.toArray(this.terms);
        } else if (planNo == 5) {
            // Plan 5 gets every term from 80 minus age to 100 minus age inclusive. Age 30 gives 50
            // through 70, which is 21 choices.
            int max = 100 - age;
            int min = 80 - age;
            for (int i = min; i <= max; i++)
                terms.add(String.valueOf(i));
            this.terms = new String[terms.size()];
            this.terms = terms.toArray(this.terms);
        } else if (planNo == 8) {
            // Plan 8 gets the single term 80 minus age, with no lower bound, so age 30 gives 50.
            terms.add(String.valueOf(80 - age));
            this.terms = new String[terms.size()];
            this.terms = terms.toArray(this.terms);
        } else {
            // Every other plan reads its terms from the database for the current age and mode.
            getTermsFromDB();
        }
    }

    /**
     * Builds premium-paying term choices. This must run after setTerms for plan 2, which reads the
     * first stored term.
     */
    @Override
    public void setPpt() {
        ArrayList<String> ppt = new ArrayList<>();
        int plan = Integer.parseInt(planModel.getPlanNo());
        if (plan == 2) {
            // For plan 2 the paying term equals the single term set by setTerms. If terms is still
            // null, this throws.
            ppt.add(getTerms()[0]);
            this.ppt = new String[ppt.size()];
            this.ppt = ppt.toArray(this.ppt);
        } else if (plan == 5) {
            // Plan 5 passes "5" as the plan value, so the result ignores the current term and
            // mode.
            getPptFromDB("5");
        } else {
            getPptFromDB();
        }
    }

    @Override
    public void setPpt(String[] pptValue) {
        // Replaces the choices with the given array as is. It is not copied, so later changes to
        // it by the caller show through getPpt.
        this.ppt = pptValue;
    }

    @Override
    public double[] getServiceTax() {
        // Null when the plan row could not be fully read, since the array is created last in
        // setPlanDefValues.
        return serviceTax;
    }

    @Override
    public int getSumAssuredMultipleLakh() {
        return sumAssuredMultipleLakh;
    }

    /**
     * Changes the value returned by getSumAssuredMultipleLakh for this instance only. The other
     * multiples are unaffected.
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
