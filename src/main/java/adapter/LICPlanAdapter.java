package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velberio.bliss_norvorix.R;

import java.util.List;

import util.LICPlanData;
import util.Products;

/**
 * A grid of plans (number and name); a tap opens the plan's calculator (Products.OpenPlan).
 */
public class LICPlanAdapter extends RecyclerView.Adapter<LICPlanAdapter.ViewHolder> {

    private final Context CurrentContext;
    private final List<? extends LICPlanData.LICData> Plans;

    public LICPlanAdapter(Context context, List<? extends LICPlanData.LICData> plans) {
        CurrentContext = context;
        Plans = plans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LICPlanData.LICData plan = Plans.get(position);
        holder.Number.setText(plan.GetPlanNumber());
        holder.Name.setText(plan.GetPlanName());
        holder.itemView.setOnClickListener(v -> Products.OpenPlan(CurrentContext, plan.GetPlanNumber()));
    }

    @Override
    public int getItemCount() {
        return Plans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView Number, Name;

        ViewHolder(View view) {
            super(view);
            Number = view.findViewById(R.id.planNumber);
            Name = view.findViewById(R.id.planName);
        }
    }
}
