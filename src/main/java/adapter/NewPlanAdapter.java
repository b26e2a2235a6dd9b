package adapter;

import android.content.Context;

import java.util.List;

import util.NewPlanData;

/**
 * The "What's new" plans; a tap opens the plan's calculator, as in the plan grid.
 */
public class NewPlanAdapter extends LICPlanAdapter {

    public NewPlanAdapter(Context context, List<NewPlanData.PlanData> plans) {
        super(context, plans);
    }
}
