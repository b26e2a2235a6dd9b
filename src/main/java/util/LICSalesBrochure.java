/*
 * Lists four newer plans, each with a brochure address built from BROCHURE_URL, the plan number
 * and ".pdf". NewPlanData reuses their numbers and names.
 */
package util;

import java.util.ArrayList;
import java.util.List;

/**
 * The newer plans SpecificProducts opens, each with the address of its sales brochure (PDF).
 */
public class LICSalesBrochure {

    private static final String BROCHURE_URL = "https://static.example/update/Brochure/";

    public List<PlanData> GetNewPlans() {
        String[][] plans = {{"749", "LIC's Nivesh Plus"}, {"857", "Jeevan Akshay-VII"},
                {"867", "LIC's Pension Plus"}, {"873", "LIC's Index Plus"}};
        List<PlanData> list = new ArrayList<>();
        for (String[] plan : plans) {
            // For 873 the address ends in "873.pdf", the file name that the brochure test waits
            // for.
            list.add(new PlanData(plan[0], plan[1], BROCHURE_URL + plan[0] + ".pdf"));
        }
        return list;
    }

    public static class PlanData extends LICPlanData.LICData {
        private final String SalesUrl;

        public PlanData(String planNumber, String planName, String salesUrl) {
            super(planNumber, planName);
            SalesUrl = salesUrl;
        }

        public String GetSalesUrl() {
            return SalesUrl;
        }
    }
}
