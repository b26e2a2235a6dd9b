package adapter;

import android.view.View;

import java.util.List;

import util.Products;

/**
 * The product search results: the products whose number or name holds the search text (any
 * case) and whose category is the chosen one ("All": any). A tap opens the plan's calculator.
 */
public class ProductAdapter extends PlanItemAdapter<Products> {

    private String Category = "All";

    public ProductAdapter(List<Products> products) {
        super(products);
    }

    public void filterByCategory(String category) {
        Category = category;
        Apply();
    }

    @Override
    protected boolean Matches(Products product) {
        return super.Matches(product) && ("All".equals(Category) || Category.equals(product.GetCategory()));
    }

    @Override
    protected String NumberOf(Products product) {
        return product.GetNumber();
    }

    @Override
    protected String NameOf(Products product) {
        return product.GetName();
    }

    @Override
    protected void Bind(ViewHolder holder, Products product) {
        super.Bind(holder, product);
        holder.Category.setText(product.GetCategory());
        holder.Category.setVisibility(View.VISIBLE);
    }

    @Override
    protected void Open(View view, Products product) {
        Products.OpenPlan(view.getContext(), product.GetNumber());
    }
}
