package util;

import java.util.ArrayList;
import java.util.List;

/**
 * "What's new" on the home screen: the newest plans, those of LICSalesBrochure.
 */
public class NewPlanData {

    public List<PlanData> GetNewPlans() {
        List<PlanData> plans = new ArrayList<>();
        for (LICSalesBrochure.PlanData plan : new LICSalesBrochure().GetNewPlans()) {
            plans.add(new PlanData(plan.GetPlanNumber(), plan.GetPlanName()));
        }
        return plans;
    }

    public static class PlanData extends LICPlanData.LICData {
        public PlanData(String planNumber, String planName) {
            super(planNumber, planName);
        }
    }
}
