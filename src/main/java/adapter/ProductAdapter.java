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

import util.Products;

/**
 * The product search results: the products whose number or name holds the search text (any
 * case) and whose category is the chosen one ("All": any). A tap opens the plan's calculator.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private final List<Products> AllProducts;
    private final List<Products> Shown = new ArrayList<>();
    private String Query = "", Category = "All";

    public ProductAdapter(List<Products> products) {
        AllProducts = products;
        Shown.addAll(products);
    }

    public void Filter(String query) {
        Query = query.trim().toLowerCase(Locale.ROOT);
        Apply();
    }

    public void filterByCategory(String category) {
        Category = category;
        Apply();
    }

    private void Apply() {
        Shown.clear();
        for (Products product : AllProducts) {
            boolean textMatches = product.GetNumber().contains(Query)
                    || product.GetName().toLowerCase(Locale.ROOT).contains(Query);
            if (textMatches && ("All".equals(Category) || Category.equals(product.GetCategory()))) {
                Shown.add(product);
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
        Products product = Shown.get(position);
        holder.Number.setText(product.GetNumber());
        holder.Name.setText(product.GetName());
        holder.Category.setText(product.GetCategory());
        holder.Category.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> Products.OpenPlan(v.getContext(), product.GetNumber()));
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
