package adapter;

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

/**
 * A list of plans, one item_plan card each (number and name), narrowed by Filter to those whose
 * number or name holds the search text (any case); a tap opens the plan (Open). LICPlanAdapter,
 * SalesBrochureAdapter and ProductAdapter say what their items show and what a tap does.
 */
public abstract class PlanItemAdapter<T> extends RecyclerView.Adapter<PlanItemAdapter.ViewHolder> {

    private final List<? extends T> AllItems;
    private final List<T> Shown = new ArrayList<>();
    private String Query = "";

    protected PlanItemAdapter(List<? extends T> items) {
        AllItems = items;
        Shown.addAll(items);
    }

    protected abstract String NumberOf(T item);

    protected abstract String NameOf(T item);

    protected abstract void Open(View view, T item);

    public void Filter(String query) {
        Query = query.trim().toLowerCase(Locale.ROOT);
        Apply();
    }

    /** Whether the item is shown: its number or name holds the search text. */
    protected boolean Matches(T item) {
        return NumberOf(item).contains(Query) || NameOf(item).toLowerCase(Locale.ROOT).contains(Query);
    }

    protected void Apply() {
        Shown.clear();
        for (T item : AllItems) {
            if (Matches(item)) {
                Shown.add(item);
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
        T item = Shown.get(position);
        Bind(holder, item);
        holder.itemView.setOnClickListener(v -> Open(v, item));
    }

    protected void Bind(ViewHolder holder, T item) {
        holder.Number.setText(NumberOf(item));
        holder.Name.setText(NameOf(item));
    }

    @Override
    public int getItemCount() {
        return Shown.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView Number, Name, Category;

        ViewHolder(View view) {
            super(view);
            Number = view.findViewById(R.id.planNumber);
            Name = view.findViewById(R.id.planName);
            Category = view.findViewById(R.id.planCategory);
        }
    }
}
