/*
 * Feeds a grid with one cell per PlanListClass in the given list, reading the list live so that
 * its size and order at each call decide what is drawn.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberio.bliss_norvorix.R;

import java.util.List;

/**
 * The plans added so far, one cell each: plan, member and yearly premium.
 */
public class PlanListGridItem extends BaseAdapter {

    private final Context CurrentContext;
    private final List<PlanListClass> Plans;

    /**
     * Keeps the list itself, not a copy, so after the caller changes it, notifyDataSetChanged must
     * be called for the grid to redraw.
     */
    public PlanListGridItem(Context context, List<PlanListClass> plans) {
        CurrentContext = context;
        Plans = plans;
    }

    @Override
    public int getCount() {
        return Plans.size();
    }

    @Override
    public Object getItem(int position) {
        return Plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever plans are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old text until the four setText calls below overwrite it, so
        // any new field in the layout must also be set here on every call.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(CurrentContext).inflate(R.layout.item_family_plan, parent, false);
        PlanListClass plan = Plans.get(position);
        ((TextView) cell.findViewById(R.id.GridPlan)).setText(plan.getPlanNumber() + " - " + plan.getPlanName());
        ((TextView) cell.findViewById(R.id.GridMember)).setText(plan.getGivenName() + ", Age " + plan.getGivenAge());
        ((TextView) cell.findViewById(R.id.GridTerm)).setText("Term " + plan.getPlanTerm() + " / PPT " + plan.getPayingTerm());
        // A single-premium plan has no yearly premium ("N/A").
        ((TextView) cell.findViewById(R.id.GridPremium)).setText("N/A".equals(plan.getPremiumYear()) ? "Single: " + plan.getPremiumSingle() : "Yearly: " + plan.getPremiumYear());
        return cell;
    }
}
