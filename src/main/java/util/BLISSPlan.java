package util;

import com.velberio.bliss_norvorix.Constants;
import com.velberio.bliss_norvorix.R;
import com.velberio.bliss_norvorix.blissPlans.BlissPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLISS packaged plans. Each opens BlissPlan, the screen that computes and presents them
 * (its own grid picks the plan and keeps the licence check).
 */
public class BLISSPlan {

    public List<BLISSPlanData> GetPlans() {
        // The titles and icons arrays are matched by index, so a new plan needs its icon at the
        // same position. The loop is bounded by titles, so a shorter icons array would throw.
        String[] titles = {Constants.RETIRE_RICH_ONE, Constants.RETIRE_RICH_TWO, Constants.NEW_BIMA_SHREE,
                Constants.GOLDEN_MONEY_BACK, Constants.JEEVAN_SHIKSHA, Constants.KANYADAN,
                Constants.EDUCATION_PLANNER, Constants.HAPPY_FAMILY, Constants.ESTATE_CREATION_PLAN,
                Constants.JEEVAN_KUBER};
        int[] icons = {R.drawable.money, R.drawable.sp162, R.drawable.sp164, R.drawable.sp167,
                R.drawable.sp190, R.drawable.e133, R.drawable.e149, R.drawable.m179, R.drawable.m178,
                R.drawable.sp165};
        List<BLISSPlanData> plans = new ArrayList<>();
        // The list keeps the arrays' order, which is the order the plans are offered in.
        for (int i = 0; i < titles.length; i++) {
            plans.add(new BLISSPlanData(titles[i], icons[i]));
        }
        return plans;
    }

    public static class BLISSPlanData extends MenuData.Data {
        public BLISSPlanData(String title, int icon) {
            // Every entry targets the same BlissPlan class and passes false as the fourth
            // argument.
            super(title, icon, BlissPlan.class, false);
        }
    }
}
