/*
 * Supplies the thirteen finance calculator items that the finance menu shows. Each item holds a
 * title, an icon, the calculator screen to start and a flag that says whether it needs a
 * registered app. The host hands an item to MenuData.Data.Open, which starts the target or shows
 * the registration alert, so the flag here is the only per-item licence rule.
 */
package util;

import com.velberio.bliss_norvorix.BackDateInt;
import com.velberio.bliss_norvorix.Fixed_deposit;
import com.velberio.bliss_norvorix.Hfmg;
import com.velberio.bliss_norvorix.Hlv;
import com.velberio.bliss_norvorix.Income_tax;
import com.velberio.bliss_norvorix.Inflation;
import com.velberio.bliss_norvorix.Late_fee;
import com.velberio.bliss_norvorix.Medical;
import com.velberio.bliss_norvorix.R;
import com.velberio.bliss_norvorix.R_deposit;
import com.velberio.bliss_norvorix.Rna;
import com.velberio.bliss_norvorix.S_need;
import com.velberio.bliss_norvorix.Wpa;
import com.velberio.bliss_norvorix.Yeild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The finance calculators: FinanceMenu's items, each opening the same screen with the same
 * licence check.
 */
public class FinanceCalcee {

    /**
     * Builds a fresh, resizable list on each call. Four items (Human Life Value, Wealth Potential,
     * Goal Achievement, Inflation Calc) pass false and open in Demo; the other nine need the
     * "Register" status.
     */
    public List<FinanceData> GetFinancePlans() {
        return new ArrayList<>(Arrays.asList(
                new FinanceData("Human Life Value", R.drawable.si809, Hlv.class, false),
                new FinanceData("Wealth Potential", R.drawable.m179, Wpa.class, false),
                new FinanceData("Income Tax Calc", R.drawable.payment, Income_tax.class, true),
                new FinanceData("Late Fee Revival", R.drawable.late, Late_fee.class, true),
                new FinanceData("Medical Requirment", R.drawable.health, Medical.class, true),
                new FinanceData("Back Dating Interest", R.drawable.c90, BackDateInt.class, true),
                new FinanceData("Goal Achievement", R.drawable.e149, Hfmg.class, false),
                new FinanceData("Saving Required", R.drawable.endowment, S_need.class, true),
                new FinanceData("Retirement Need", R.drawable.ret, Rna.class, true),
                new FinanceData("Yeild Calculation", R.drawable.sp162, Yeild.class, true),
                new FinanceData("Inflation Calc", R.drawable.w5, Inflation.class, false),
                new FinanceData("Recuring Deposit", R.drawable.rmoney, R_deposit.class, true),
                new FinanceData("Fixed Deposit", R.drawable.single, Fixed_deposit.class, true)));
    }

    /**
     * Adds nothing to MenuData.Data; it only names the item type of this list.
     */
    public static class FinanceData extends MenuData.Data {
        public FinanceData(String title, int icon, Class<?> target, boolean registeredOnly) {
            super(title, icon, target, registeredOnly);
        }
    }
}
