package adapter;

import android.content.Context;

import java.util.List;

import util.BLISSPlan;

/**
 * The BLISS plans grid: menu items whose taps go to the host.
 */
public class BLISSPlanAdapter extends MainMenuAdapter {

    public BLISSPlanAdapter(Context context, List<BLISSPlan.BLISSPlanData> plans, OnMainMenuItemClickListener listener) {
        super(context, plans, listener);
    }
}
