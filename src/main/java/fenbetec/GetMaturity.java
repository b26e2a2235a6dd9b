/*
 * Calculates the projected maturity value of a policy from its product code, sum assured, term,
 * premium details and bonus rate, using bonus tables read through DBAdapter. maturitycalc maps the
 * product code to a bonus code. Products without a bonus code get a fixed per-product formula.
 * Products with one get the sum-assured share plus current, accrued and final bonuses, whose rates
 * come from the DFirst_min, DFirst_max, NewBonusRate, DFirst and FBonus lookups. DFirst_min loads
 * the shared MinMax_year array that DFirst_max then reads, so it must run first.
 * getSumFromMaturity works the other way, from a maturity amount back to a rounded sum assured.
 */
package fenbetec;

import android.content.Context;

import java.util.Calendar;

import util.CustomMath;
import util.DBAdapter;

public class GetMaturity {
    /**
     * Today's date as DDMMYYYY, rewritten on each maturitycalc call; characters 2–4 give the month
     * and 4–8 the year.
     */
    String ComDt;
    /**
     * Starts each maturitycalc call as the sum assured, but some products then scale it to the
     * part paid on maturity or set it to 0, so after a call it holds that adjusted figure.
     */
    public Double Amount;
    private Context context;
    private String dbPath;
    /**
     * Reset to "Not Applicable" on each calculation and set to "Not Declared" when a product code
     * has neither a bonus code nor a formula.
     */
    String LAStr;
    /**
     * Issue-year strings for one bonus code, filled by DFirst_min via getMinMaxYear and read by
     * DFirst_max; it is null until DFirst_min has run.
     */
    private String[] MinMax_year;

    /*
     * Constructor
     */
    public GetMaturity(Context context, String dbPath) {
        super();
        // context and dbPath are passed to every DBAdapter.getAdapter call, so each table lookup
        // uses the database given here.
        this.context = context;
        this.dbPath=dbPath;

    }

    /*
     * Maturity Value and other benefits calculator
     */
    public double maturitycalc(String txtProd, double sumAssured, int mobage, int term, String mode, double premium,
                        double OAPrem, int roap, double LaPrem, int bonusRate) {
        // Any exception inside the calculation, such as a non-numeric product code, an unparsable
        // date piece or a failed table read, is caught at the end and yields 0.
        int prodcode;
        double maturity = 0;
        ComDt = gettodaydate();
        try {
            Amount = sumAssured;
            String BonusCode = "";
            long lngterm;
            lngterm = term;
            LAStr = "Not Applicable";
            prodcode = Integer.parseInt(txtProd);
            // Product codes not listed here keep an empty bonus code and take the fixed-formula
            // branch below.
            switch (prodcode) {
                case 2:
                case 5:
                    BonusCode = "WL";
                    break;
                case 14:
                case 41:
                    BonusCode = "EN";
                    break;
                case 48:
                    BonusCode = "JMJS";
                    break;
                case 75:
                case 93:
                    BonusCode = "MB";
                    break;
                case 102:
                case 103:
                    BonusCode = "EN";
                    break;
                case 133:
                    BonusCode = "JMTC";
                    break;
                case 147:
                    BonusCode = "JSRK";
                    break;
                case 148:
                    BonusCode = "JD";
                    break;
                case 149:
                    BonusCode = "JA";
                    break;
                case 192:
                    BonusCode = "JB1";
                    break;
                case 168:
                    BonusCode = "JANU";
                    break;
                case 184:
                    BonusCode = "CC";
                    break;
                case 185:
                    BonusCode = "CF";
                    break;
                case 186:
                    BonusCode = "JA186";
                    break;
                case 88:
                case 89:
                    BonusCode = "JMJS";
                    break;
                case 90:
                case 91:
                    BonusCode = "EN";
                    break;
                case 106:
                case 107:
                case 108:
                    BonusCode = "JS";
                    break;
            }
            // product 5 runs up to age 80
            if (txtProd.equals("5")) {
                lngterm = 80 - mobage;
            }
            if (BonusCode.equals("")) {
                switch (Integer.parseInt(txtProd)) {
                    case 813:
                        // Tiered on the sum assured: 200000 falls in the middle band, giving
                        // 200000 + round(7000) = 207000.
                        if (Amount <= 150000) {
                            maturity = Amount;
                        } else if (150000 < Amount && Amount <= 399999) {
                            maturity = Amount + Math.round(Amount * 0.035);
                        } else if (399999 < Amount) {
                            maturity = Amount + Math.round(Amount * 0.045);
                        }
                        break;
                    case 812:
                        // Fixed 50 per thousand for the first five years, then bonusRate per
                        // thousand for the remaining years: 100000 over 10 years at rate 40 gives
                        // 100000 + 25000 + 20000 = 145000.
                        maturity = Amount + ((Amount / 1000) * 50 * 5
                                + ((bonusRate * (Amount / 1000)) * (lngterm - 5)));
                        break;
                    case 196:
                        // A 9-year term pays 60% of the sum plus 65 per thousand per year; other
                        // terms pay 40% plus 70 per thousand. For example, 100000 over 9 years
                        // gives 60000 + 58500 = 118500, and Amount is left at 60000.
                        if (lngterm == 9) {
                            double bonus = (65 * (Amount / 1000)) * lngterm;
                            Amount = Amount * 0.6;
                            maturity = Amount + bonus;
                        } else {
                            double bonus = (70 * (Amount / 1000)) * lngterm;
                            Amount = Amount * 0.4;
                            maturity = Amount + bonus;
                        }
                        break;
                    case 195:
                        if (lngterm == 5) {
                            // The base is one sixth of the sum, with 90 per thousand of that sixth
                            // per year on a 5-year term and 100 otherwise: 60000 over 5 years
                            // gives 10000 + 4500 = 14500.
                            maturity = (Amount / 6)
                                    + (Amount / 6 / 1000 * 90) * lngterm;
                        } else {
                            maturity = (Amount / 6)
                                    + (Amount / 6 / 1000 * 100) * lngterm;

                        }
                        break;
                    case 179:
                    case 841: {
                        // total premium paid and rebate rate by payment mode
                        double totPrem = 0;
                        double rebRate = 0;
                        double rebate = 0;
                        // Premiums paid over the term scale by the number of instalments per year,
                        // and rebRate shrinks in proportion. A single premium has no rebate rate,
                        // and an unrecognised mode leaves totPrem at 0.
                        if (mode.equals("Yearly")) {
                            totPrem = lngterm * premium;
                            rebRate = 0.001;
                        } else if (mode.equals("HalfYearly")) {
                            totPrem = lngterm * premium * 2;
                            rebRate = 0.0005;
                        } else if (mode.equals("Quarterly")) {
                            totPrem = lngterm * premium * 4;
                            rebRate = 0.00025;
                        } else if (mode.equals("Monthly") || mode.equals("SSS")) {
                            totPrem = lngterm * premium * 12;
                            rebRate = 8.3e-05;
                        } else if (mode.equals("Single")) {
                            totPrem = premium;
                        }
                        // The rebate applies only from age 18 and for a sum assured of at most
                        // 5000000; otherwise it stays 0.
                        if (mobage >= 18 && sumAssured <= 5000000) {
                            rebate = Math.round(sumAssured * rebRate);
                        }
                        double retained;
                        // The retained share depends on product and term. Any term not listed sets
                        // maturity to the premium, and the break leaves the switch without
                        // applying the formula below.
                        if (prodcode == 179 && lngterm == 12) {
                            retained = Amount * 0.3;
                        } else if (prodcode == 179 && lngterm == 16) {
                            retained = Amount * 0.45;
                        } else if (lngterm == 16) {
                            retained = Amount * 0.55;
                        } else if (lngterm == 20 || lngterm == 24) {
                            retained = Amount * 0.4;
                        } else {
                            maturity = premium;
                            break;
                        }
                        // Yearly premium 10000, term 20, Amount 100000, age 30, bonusRate 5 on
                        // product 841: 200000 − 40000 − 100×20 − 0.005×20×100000 = 148000.
                        maturity = totPrem - retained - rebate * lngterm
                                - (bonusRate / 1000.0) * (lngterm * Amount);
                        break;
                    }
                    case 178:
                    case 809:
                        maturity = Amount;
                        break;
                    case 807:
                        // One year of bonus at bonusRate per thousand on top of the sum assured.
                        maturity = Amount + bonusRate * Amount / 1000;
                        break;
                    case 175:
                        maturity = premium;
                        break;
                    case 171: {
                        // yearly additions compounded on the growing amount
                        maturity = 0;
                        // Each year's addition is 50 per thousand for a 5-year term, else 55, on a
                        // base that grows by the rounded addition, while the sum collects the
                        // unrounded value. For 100000 over 5 years the additions are 5000, then
                        // 5250 on 105000, and so on. A term of 0 or less leaves the result at
                        // Amount.
                        double base = Amount;
                        long n = 1;
                        while (n <= lngterm) {
                            double PBon = 0;
                            if (lngterm == 5) {
                                PBon = base / 1000 * 50;

                            } else {
                                PBon = base / 1000 * 55;

                            }
                            base = base + Math.round(PBon);
                            maturity = maturity + PBon;
                            n++;
                        }
                        maturity = Amount + maturity;
                        break;
                    }
                    case 162:
                    case 167:
                    case 169:
                        // 50 per thousand for each year of the term: 100000 over 10 years gives
                        // 150000.
                        maturity = Amount + (Amount / 1000 * 50) * lngterm;
                        break;
                    case 159:
                        // 75 per thousand per year plus a 20-per-thousand loyalty amount, with no
                        // sum assured added: 100000 over 10 years gives 75000 + 2000 = 77000.
                        // Amount is then zeroed.
                        maturity = (Amount / 1000 * 75) * lngterm + LOYALTY(lngterm, Amount, "159");
                        Amount = 0.0;
                        break;
                    default:
                        LAStr = "Not Declared"; // To Set Value
                        maturity = 0;
                        break;
                }
                return maturity;
            } else {
                {
                    // The calendar year taken from the DDMMYYYY string. If it is earlier than the
                    // first issue year on record for the bonus code, the result is 0.
                    long year = Integer.parseInt(ComDt.substring(4, 8));
                    if (year < DFirst_min(sumAssured, BonusCode))
                        return 0;

                    // A caller-supplied bonusRate replaces the table rate only when the table has
                    // a nonzero rate; a zero table rate stays zero.
                    double BR = NewBonusRate(ComDt, BonusCode, lngterm, Amount);
                    double BRate;
                    if (BR != 0) {
                        BRate = BR;
                        if (bonusRate != 0) {
                            BRate = bonusRate;
                        }
                    } else {
                        BRate = BR;
                    }

                    // Must follow DFirst_min, which loaded the MinMax_year array this reads.
                    long maxYear = DFirst_max(sumAssured, BonusCode);

                    long ct;
                    // Bonus years normally equal the term. A WL policy with age 0 uses 80 years,
                    // and JR uses years to age 100.
                    if (BonusCode.equals("WL") && mobage == 0) {
                        ct = 80 - mobage;
                    } else if ((BonusCode.equals("WL") && mobage != 0)
                            || !BonusCode.equals("JR")) {
                        ct = lngterm;
                    } else {
                        ct = 100 - mobage;
                    }

                    //number of bonus years, counted from April
                    long max;
                    if (Integer.parseInt(ComDt.substring(2, 4)) < 4) {
                        max = year + ct - maxYear - 1;
                    } else {
                        max = year + ct - maxYear;
                    }
                    // max is clamped to 0..ct. For example, with ct 10 and the current year three
                    // years before maxYear, max is 7 from April and 6 before April.
                    if (max < 0)
                        max = 0;
                    else if (max > ct)
                        max = ct;
                    double BRate_UC = 0;

                    // The accrued-bonus rate comes from BonusJM for maxYear, with term 0 for WL.
                    // As with BRate, a nonzero table rate is replaced by a nonzero bonusRate.
                    if (max != 0) {
                        double BR1;
                        if (BonusCode.equals("WL")) {
                            BR1 = DFirst(BonusCode, maxYear, 0, sumAssured);
                        } else {
                            BR1 = DFirst(BonusCode, maxYear, lngterm, sumAssured);
                        }

                        if ((BR1 != 0) && (bonusRate != 0)) {
                            BRate_UC = bonusRate;
                        } else {
                            BRate_UC = BR1;
                        }

                    }
                    if (BRate == 0 && max == 0) {
                        // neither a bonus rate nor accrued bonus years
                        return 0;
                    }

                    double MatF;
                    // Current-year bonus counts only while some bonus years remain outside max;
                    // once max reaches ct, all years are already in the accrued bonus.
                    if (max != ct) {
                        MatF = (Amount / 1000.0) * BRate;
                    } else {
                        MatF = 0;
                    }
                    double CurCalF = 0;
                    CurCalF = (Amount / 1000.0) * BRate_UC;

                    // Total Bonus in maturity or death
                    double Bon = (CurCalF * max);

                    // A final bonus is paid only on terms of 15 years or more and only for the
                    // listed bonus codes, with the per-thousand rate looked up by term and amount.
                    Double finalBonus = 0.0;

                    if (lngterm >= 15) {

                        if (BonusCode.equals("WL") || BonusCode.equals("EN")
                                || BonusCode.equals("JMJS")
                                || BonusCode.equals("JMTC")
                                || BonusCode.equals("JA")
                                || BonusCode.equals("JANU")
                                || BonusCode.equals("JT")
                                || BonusCode.equals("JB1")) {
                            finalBonus = FBonus(lngterm, Amount);

                        }

                    }
                    // For these products a fixed per-thousand table sets finalBonus by term and
                    // amount. Amounts up to 50000 on 15–19 year terms, and terms over 25, get 0.
                    if (txtProd.equals("75") || txtProd.equals("93") || txtProd.equals("106") || txtProd.equals("107") || txtProd.equals("108")) {
                        if (lngterm >= 15 && lngterm < 20) {

                            if ((Amount > 50000.00) && (Amount < 200000.00)) {
                                finalBonus = 20 * (Amount / 1000);
                            } else if (Amount >= 200000.00) {
                                finalBonus = 30 * (Amount / 1000);
                            }
                        } else if (lngterm >= 20 && lngterm < 25) {

                            if (Amount <= 25000.00) {
                                finalBonus = 40 * (Amount / 1000);

                            } else if ((Amount > 25000.00)
                                    && (Amount <= 50000.00)) {
                                finalBonus = Amount / 1000 * 50;
                            } else if ((Amount > 50000.00)
                                    && (Amount < 200000.00)) {
                                finalBonus = 75 * (Amount / 1000);
                            } else if (Amount >= 200000.00) {
                                finalBonus = 100 * (Amount / 1000);
                            }
                        } else if (lngterm == 25) {
                            if (Amount <= 25000.00) {
                                finalBonus = 60 * (Amount / 1000);
                            } else if ((Amount > 25000.00)
                                    && (Amount <= 50000.00)) {
                                finalBonus = 100 * (Amount / 1000);
                            } else if ((Amount > 50000.00)
                                    && (Amount < 200000.00)) {
                                finalBonus = 150 * (Amount / 1000);
                            } else if (Amount >= 200000.00) {
                                finalBonus = 200 * (Amount / 1000);
                            }
                        }
                    }

                    double basicBenefits = 0.0;
                    double cumulativeAmt = 0.0;

                    // part of the sum assured paid on maturity
                    if (BonusCode.equals("EN")) {
                        // The share of the sum assured paid on maturity depends on product or
                        // bonus code, and JS pays none of it. The scaled Amount also feeds the
                        // benefit sums below.
                        if (txtProd.equals("103")) {
                            Amount = Amount * 0.25;
                        } else if (txtProd.equals("168")) {
                            Amount = Amount * 0.4;
                        } else if (txtProd.equals("184")) {
                            Amount = Amount * 0.15;
                        } else if (txtProd.equals("185")) {
                            Amount = Amount * 0.5;
                        }
                    } else if (BonusCode.equals("MB")) {
                        Amount = Amount * 0.4;
                    } else if (BonusCode.equals("JS")) {
                        Amount = 0.0;
                    } else if (BonusCode.equals("JB1")) {
                        // JB1 replaces the table-based accrued bonus with bonusRate per thousand
                        // over max years, computed on the unscaled Amount before the 60% or 40%
                        // share is taken.
                        Bon = ((Amount / 1000.0) * bonusRate) * max;
                        if (lngterm == 15) {
                            Amount = Amount * 0.6;
                        } else {
                            Amount = Amount * 0.4;
                        }
                    } else if (BonusCode.equals("JA186")) {
                        // Yearly mode uses the premium once; every other mode doubles it.
                        double Init = mode.equals("Yearly") ? premium : premium * 2.0;
                        double LaInit = mode.equals("Yearly") ? LaPrem : LaPrem * 2.0;
                        // Starts from the first premium plus roap−1 later premiums, then adds
                        // bonus on each premium for the years it remains invested. With Init 1000,
                        // LaInit 500, roap 3, term 10 and rate 40: 2000 + 400 + 180 + 160 = 2740.
                        cumulativeAmt = Init + LaInit * (roap - 1);
                        for (int i = 1; i <= roap; i++) {
                            if (i == 1) {
                                cumulativeAmt += ((Init / 1000.0) * bonusRate) * lngterm;
                            } else {
                                cumulativeAmt += ((LaInit / 1000.0) * bonusRate) * (lngterm - i + 1);
                            }
                        }
                    }

                    // Products 184, 185 and 186 replace the general sum with their own rounded
                    // benefit. 184 adds 15% of the sum to its final bonus, and 185 adds half the
                    // sum, yearly survival bonus and final bonus.
                    if (txtProd.equals("184")) {
                        double HB, MAT;
                        MAT = Amount * 0.15;
                        HB = FBonus(lngterm, Amount);
                        basicBenefits = Math.round(MAT + HB);
                    } else if (txtProd.equals("185")) {
                        double SBC1 = FBonus(lngterm, Amount);
                        double DB = Amount * 0.5;
                        double SB = (Amount * bonusRate / 1000.0) * lngterm;
                        basicBenefits = Math.round(DB + SB + SBC1);
                    } else if (txtProd.equals("186")) {
                        basicBenefits = Math.round(cumulativeAmt);
                    } else {
                        // Sum assured part, current-year bonus, accrued bonus and final
                        // bonus.
                        basicBenefits = Amount + MatF + Bon + finalBonus;
                    }

                    return basicBenefits;

                }

            }
        } catch (Exception e) {
            // Every failure inside the calculation is reported as a maturity of 0, the same value
            // returned for products with no bonus.
            return 0;
        }

    }

    /*********************************************************************************************
     * Function to get Minimum Date of Issue from database table and storing in
     * array.
     **********************************************************************************************/
    public int DFirst_min(double Amount, String ProdCode) {

        // Loads MinMax_year for the bonus code and returns its first entry as an int, or 0 when
        // the array is empty. A non-numeric entry throws NumberFormatException to the caller.
        int result = 0;
        getMinMaxYear(ProdCode);
        int i = 0;
        String Temp = "0";
        for (i = 0; i < MinMax_year.length; i++) {
            Temp = MinMax_year[0];
        }
        for (i = 0; i < MinMax_year.length; i++) {

            if (Integer.parseInt(MinMax_year[0]) <= Integer.parseInt(Temp)) {
                result = Integer.parseInt(MinMax_year[0]);
                return result;

            }
        }
        return result;
    }

    /*********************************************************************************************
     * Function to get the maximum year of issue from the stored array.
     **********************************************************************************************/
    public int DFirst_max(double Amount, String ProdCode) {
        // Reads the array loaded by DFirst_min and returns the first entry whose value is at least
        // the last entry's value, or 0 if it is empty. For example, {"a"=5, 9, 7} style values 5,
        // 9, 7 give 9, the first value not below 7.
        int result = 0;
        String Temp = "0";
        for (int j = 0; j < MinMax_year.length; j++) {
            Temp = MinMax_year[j];
        }

        for (int k = 0; k < MinMax_year.length; k++) {

            if (Integer.parseInt(MinMax_year[k]) >= Integer.parseInt(Temp)) {
                result = Integer.parseInt(MinMax_year[k]);
                return result;

            }
        }
        return result;
    }

    // Bonus rate from the BonusJM table
    public double DFirst(String Prod, long Yr, long pt, double sa) {

        // Rate for a bonus code, year, term and sum from the BonusJM table. Exceptions are printed
        // and turned into 0, so a 0 result also covers lookup failures.
        try {
            return getNB_Rate(Prod, Yr, pt, sa, "BonusJM");

        } catch (Exception wx) {
            System.out.println(wx.getMessage());
            return 0;
        }

    }

    // Function to get New Bonus Rate after First Date of Maturity for the
    // end of the year
    public double NewBonusRate(String Dt, String Prod, long Pt, double Amt) {
        // From April onward, the current year's rate comes from BonusAD, falling back to BonusJM
        // when that gives 0. Before April, only BonusJM is read. Both branches of each WL test
        // perform the same lookups.
        if (Integer.parseInt(Dt.substring(2, 4)) >= 4) {
            if (Prod.equals("WL")) {
                double BRate = getNB_Rate(Prod, Long.parseLong(Dt
                        .substring(4, 8)), Pt, Amt, "BonusAD");
                if (BRate == 0 && Integer.parseInt(Dt.substring(2, 4)) >= 4) {
                    BRate = getNB_Rate(Prod, Long.parseLong(Dt.substring(4, 8)), Pt, Amt, "BonusJM");

                    return BRate;
                }
                return BRate;
            } else {

                double BRate = getNB_Rate(Prod, Long.parseLong(Dt
                        .substring(4, 8)), Pt, Amt, "BonusAD");
                if (BRate == 0 && Integer.parseInt(Dt.substring(2, 4)) >= 4) {
                    BRate = getNB_Rate(Prod, Long.parseLong(Dt.substring(4, 8)), Pt, Amt, "BonusJM");
                    return BRate;
                }
                return BRate;

            }
        } else {

            if (Prod.equals("WL")) {
                double BRate_S = getNB_Rate(Prod, Long.parseLong(Dt
                        .substring(4, 8)), Pt, Amt, "BonusJM");
                return BRate_S;
            } else {
                double BRate_S = getNB_Rate(Prod, Long.parseLong(Dt
                        .substring(4, 8)), Pt, Amt, "BonusJM");
                return BRate_S;
            }

        }

    }

    //calculating Loyalty Benefit for product 159
    public double LOYALTY(long year, double amount, String prodcode) {
        // Loyalty is 20 per thousand of the amount for product "159" and 0 for any other code.
        double LB = 0;
        if (prodcode.equals("159")) {
            LB = (amount * 20) / 1000;
        }
        return LB;
    }

    //Query the database
    public double FBonus(long year, double Amount) {
        // The table gives a per-thousand final-bonus rate keyed by the term and the amount as
        // strings, with a double amount formatted like "100000.0". The result is that rate applied
        // to Amount/1000.
        double FB = (Amount / 1000.0) * DBAdapter.getAdapter(context,dbPath).getFinalBonus(
                String.valueOf(year), String.valueOf(Amount));
        double V = 0.0;
        return V = FB + V;
    }

    /*
     * getting minimum and maximum year or issuing policy
     */
    private void getMinMaxYear(String prodcode) {
        // Replaces the shared array on each call, so the values seen by DFirst_max are always from
        // the latest DFirst_min call.
        MinMax_year = DBAdapter.getAdapter(context,dbPath).getMinMax_yy(prodcode);
    }

    /*
     * getting New Bonus Rate
     */
    private double getNB_Rate(String Prod_Cd, long Start_Dt, long Pc,
                              double Amt, String FTable) {
        long Start = Start_Dt;

        try {
            // All arguments are passed to the adapter as strings. Any exception is printed and
            // gives a rate of 0, which callers treat as "no rate".
            return DBAdapter.getAdapter(context,dbPath).getnb_rate(Prod_Cd, String.valueOf(Start),
                    String.valueOf(Pc), String.valueOf(Amt), FTable);
        } catch (Exception wx) {
            wx.printStackTrace();
            return 0;
        }
    }


    //get today's date
    public String gettodaydate() {
        // Builds today's date as zero-padded DDMMYYYY from the default Calendar. Day 5 of month 3
        // gives "0503" followed by the four-digit year, matching the substring positions used in
        // maturitycalc.
        String strdate, strmon, strCurrDT;
        Calendar currentDate = Calendar.getInstance();
        int date = currentDate.get(Calendar.DATE);
        int month = currentDate.get(Calendar.MONTH) + 1;
        int year = currentDate.get(Calendar.YEAR);
        strdate = String.valueOf(date);
        strmon = String.valueOf(month);
        if (month < 10) {
            strmon = "0" + strmon;
        }
        if (date < 10) {
            strdate = "0" + strdate;
        }
        return strCurrDT = strdate + strmon + String.valueOf(year);
    }

    //getting sum assured obtained from input maturity amount
    public long getSumFromMaturity(int pc, long mat, int DC, int term, int AD) {
        // Inverts maturity = sa × (1000 + DC×term + AD) / 1000, solving for sa with long integer
        // division before rounding. For example, mat 150000, DC 50, term 10 and AD 0 give
        // 150000000 / 1500 = 100000. A divisor of 0 throws ArithmeticException.
        long sa = 0;
        if (((pc == 833) || (pc == 832) || (pc == 836) || (pc == 933)
                || (pc == 932) || (pc == 936) || (pc == 838))) {
            // The product code only selects which CustomMath rounding helper is applied to the
            // same quotient.
            sa = CustomMath.RoundMe10000((mat * 1000)
                    / ((DC * term) + 1000 + AD));
        } else if (((pc == 822) || (pc == 823))) {
            sa = CustomMath.RoundMe100000((mat * 1000)
                    / ((DC * term) + 1000 + AD));
        } else {
            sa = CustomMath.RoundMe5000((mat * 1000)
                    / ((DC * term) + 1000 + AD));
        }
        return sa;
    }
}
