/*
 * Supplies PlanItemAdapter's hooks for plan data: the card and the search both use the plan number
 * and name, and a tap passes the plan number and the stored Context to Products.OpenPlan.
 */
package adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import util.LICPlanData;
import util.Products;

/**
 * A grid of plans (number and name); a tap opens the plan's calculator (Products.OpenPlan).
 */
public class LICPlanAdapter extends PlanItemAdapter<LICPlanData.LICData> {

    private final Context CurrentContext;

    public LICPlanAdapter(Context context, List<? extends LICPlanData.LICData> plans) {
        super(plans);
        CurrentContext = context;
    }

    @Override
    protected String NumberOf(LICPlanData.LICData plan) {
        return plan.GetPlanNumber();
    }

    @Override
    protected String NameOf(LICPlanData.LICData plan) {
        return plan.GetPlanName();
    }

    @Override
    protected void Open(View view, LICPlanData.LICData plan) {
        // The tapped view is ignored; the plan number alone decides which plan opens.
        Products.OpenPlan(CurrentContext, plan.GetPlanNumber());
    }
}
