/*
 * Lists products in a RecyclerView and narrows them as the user types or picks a category chip.
 * onCreate fills a ProductAdapter with the full product list and attaches the listeners. It then
 * copies any search text passed in the launching Intent into the search box. Both filters go
 * straight to the adapter: each text change calls Filter with the whole current text, and each
 * chip change calls filterByCategory with one category label. The listeners must be attached
 * before the incoming text is set, because setting that text is what triggers the first Filter
 * call.
 */
package com.velberio.bliss_norvorix;

import adapter.ProductAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;

import util.Constants;
import util.Products;

public class ProductSearchActivity extends AppCompatActivity {

    // UI Components
    private RecyclerView ProductsRecyclerView;
    private EditText SearchEditText;
    private ChipGroup FilterChipGroup;


    // Adapter
    private ProductAdapter ProdAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_product_search);

        // Set up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize views
        ProductsRecyclerView = findViewById(R.id.productsRecyclerView);
        SearchEditText = findViewById(R.id.searchEditText);
        FilterChipGroup = findViewById(R.id.filterChipGroup);


        // Setup RecyclerView
        ProductsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts out holding every product; the search and chip listeners then narrow
        // what it shows.
        ProdAdapter = new ProductAdapter(new Products("", "", "").GetAllProducts());
        ProductsRecyclerView.setAdapter(ProdAdapter);

        // Setup search and filters
        SetupListeners();

        // Runs after SetupListeners, so the setText below fires onTextChanged and filters the list
        // by the passed-in text right away.
        Intent IncomingIntent = getIntent();
        if (IncomingIntent != null && IncomingIntent.getExtras() != null) {
            if(IncomingIntent.getExtras().containsKey(Constants.PRODUCT_SEARCH)) {
                String SearchText = IncomingIntent.getExtras().getString(Constants.PRODUCT_SEARCH);
                SearchEditText.setText(SearchText);
                // Puts the cursor after the passed-in text, so further typing appends to it.
                SearchEditText.setSelection(SearchText.length());
            }
        }
    }

    private void SetupListeners() {
        // Search functionality
        SearchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the full box contents on every change, including an empty string once the
                // box is cleared.
                ProdAdapter.Filter(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // Category filters
        FilterChipGroup.setOnCheckedChangeListener((group, checkedId) -> { java.util.List<Integer> checkedIds = group.getCheckedChipIds();
            // With no chip checked the label stays "All". When several are checked, the first
            // match in this chain wins; for example, chipTerm and chipChild both checked gives
            // "Term Insurance".
            String SelectedCategory = "All";
            if (checkedIds.contains(R.id.chipUnitLinked)) SelectedCategory = "Market Linked Plans";
            else if (checkedIds.contains(R.id.chipTerm)) SelectedCategory = "Term Insurance";
            else if (checkedIds.contains(R.id.chipRetirement)) SelectedCategory = "Retirement Plans";
            else if (checkedIds.contains(R.id.chipEndowment)) SelectedCategory = "Endowment Plans";
            else if (checkedIds.contains(R.id.chipWholeLife)) SelectedCategory = "Whole Life Plans";
            else if (checkedIds.contains(R.id.chipMicro)) SelectedCategory = "Micro Insurance Plans";
            else if (checkedIds.contains(R.id.chipMoneyBack)) SelectedCategory = "Money Back Plans";
            else if (checkedIds.contains(R.id.chipChild)) SelectedCategory = "Children Plans";


            // The chosen label text is handed to the adapter as written above.
            ProdAdapter.filterByCategory(SelectedCategory);
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow finishes this screen; returning true marks the navigation handled.
        finish();
        return true;
    }
}
