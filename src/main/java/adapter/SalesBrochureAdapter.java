package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velberio.bliss_norvorix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import util.LICSalesBrochure;

/**
 * The plans of LICSalesBrochure, narrowed to those whose number or name holds the search text
 * (any case); a tap goes to the host.
 */
public class SalesBrochureAdapter extends RecyclerView.Adapter<SalesBrochureAdapter.ViewHolder> {

    public interface OnPlanClickListener {
        void OnPlanClick(LICSalesBrochure.PlanData plan);
    }

    private final List<LICSalesBrochure.PlanData> AllPlans;
    private final List<LICSalesBrochure.PlanData> Shown = new ArrayList<>();
    private final OnPlanClickListener Listener;

    public SalesBrochureAdapter(Context context, List<LICSalesBrochure.PlanData> plans, OnPlanClickListener listener) {
        AllPlans = plans;
        Shown.addAll(plans);
        Listener = listener;
    }

    public void Filter(String query) {
        String text = query.trim().toLowerCase(Locale.ROOT);
        Shown.clear();
        for (LICSalesBrochure.PlanData plan : AllPlans) {
            if (plan.GetPlanNumber().contains(text) || plan.GetPlanName().toLowerCase(Locale.ROOT).contains(text)) {
                Shown.add(plan);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LICSalesBrochure.PlanData plan = Shown.get(position);
        holder.Number.setText(plan.GetPlanNumber());
        holder.Name.setText(plan.GetPlanName());
        holder.itemView.setOnClickListener(v -> Listener.OnPlanClick(plan));
    }

    @Override
    public int getItemCount() {
        return Shown.size();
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
