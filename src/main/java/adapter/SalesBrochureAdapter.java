package adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import util.LICSalesBrochure;

/**
 * The plans of LICSalesBrochure, narrowed to those whose number or name holds the search text
 * (any case); a tap goes to the host.
 */
public class SalesBrochureAdapter extends PlanItemAdapter<LICSalesBrochure.PlanData> {

    public interface OnPlanClickListener {
        void OnPlanClick(LICSalesBrochure.PlanData plan);
    }

    private final OnPlanClickListener Listener;

    public SalesBrochureAdapter(Context context, List<LICSalesBrochure.PlanData> plans, OnPlanClickListener listener) {
        super(plans);
        Listener = listener;
    }

    @Override
    protected String NumberOf(LICSalesBrochure.PlanData plan) {
        return plan.GetPlanNumber();
    }

    @Override
    protected String NameOf(LICSalesBrochure.PlanData plan) {
        return plan.GetPlanName();
    }

    @Override
    protected void Open(View view, LICSalesBrochure.PlanData plan) {
        Listener.OnPlanClick(plan);
    }
}
