/*
 * Turns every row of Products into a number-and-name pair for the plan grid, keeping the table's
 * order.
 */
package util;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's plan grid: every plan of Products.
 */
public class LICPlanData {

    public List<LICData> GetNewPlans() {
        List<LICData> plans = new ArrayList<>();
        // The empty Products only serves to reach GetAllProducts, which reads the static table and
        // ignores its own fields.
        for (Products product : new Products("", "", "").GetAllProducts()) {
            plans.add(new LICData(product.GetNumber(), product.GetName()));
        }
        return plans;
    }

    public static class LICData {
        private final String PlanNumber, PlanName;

        public LICData(String planNumber, String planName) {
            PlanNumber = planNumber;
            PlanName = planName;
        }

        public String GetPlanNumber() {
            return PlanNumber;
        }

        public String GetPlanName() {
            return PlanName;
        }
    }
}
