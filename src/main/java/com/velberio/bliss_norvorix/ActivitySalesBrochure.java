/*
 * Lists plans from LICSalesBrochure in a RecyclerView, filters them as the user types, and opens
 * the chosen plan's sales document in ActivityPdfViewer. The activity passes itself to the adapter
 * as the click listener, so taps on plans arrive in OnPlanClick.
 */
package com.velberio.bliss_norvorix;

import adapter.SalesBrochureAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import util.LICSalesBrochure;

public class ActivitySalesBrochure extends AppCompatActivity implements SalesBrochureAdapter.OnPlanClickListener
{
    private EditText SearchEditText;
    private RecyclerView RecyclerViewPlans;
    private SalesBrochureAdapter BrochureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_lic_plans);

        Toolbar Tb = findViewById(R.id.toolbar);
        setSupportActionBar(Tb);
        if(getSupportActionBar() != null)
        {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Sales Brochure");
        }

        SearchEditText = findViewById(R.id.searchEditText);
        RecyclerViewPlans = findViewById(R.id.recyclerViewPlans);

        // Initialize data
        LICSalesBrochure licSalesBrochure = new LICSalesBrochure();
        // GetNewPlans supplies the full list; the adapter filters its own copy as the search text
        // changes.
        List<LICSalesBrochure.PlanData> plans = licSalesBrochure.GetNewPlans();

        // Setup adapter
        BrochureAdapter = new SalesBrochureAdapter(this ,plans, this);
        RecyclerViewPlans.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewPlans.setAdapter(BrochureAdapter);

        // Setup animations
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        // The fall-down layout animation plays when the list is first laid out after the adapter
        // is attached.
        RecyclerViewPlans.setLayoutAnimation(animation);
        SetupListeners();
    }

    private void SetupListeners()
    {
        // Search functionality
        SearchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every change passes the whole current text to Filter, so clearing the field
                // passes an empty string.
                BrochureAdapter.Filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void OnPlanClick(LICSalesBrochure.PlanData Plan)
    {
        Intent intent = new Intent(this, ActivityPdfViewer.class);
        // These extras take ActivityPdfViewer's download branch. A plan numbered 914 named X is
        // cached as "914.pdf" and titled "914 - X", so reopening the same plan reuses the
        // downloaded file.
        intent.putExtra(util.Constants.DOCUMENT_PATH, Plan.GetSalesUrl());
        intent.putExtra(util.Constants.DOCUMENT_NAME ,Plan.GetPlanNumber() + ".pdf");
        intent.putExtra(util.Constants.DOCUMENT_TITLE ,Plan.GetPlanNumber() +
                " - " + Plan.GetPlanName());
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // finish() returns to the screen that opened the brochure list.
        finish();
        return true;
    }
}
