/*
 * Shows the finance calculator entries as a tappable grid and opens whichever entry is tapped. It
 * reuses the plan screen's layout and recycler id. onCreate styles the status bar and toolbar,
 * then SetUpPages loads the entries from FinanceCalcee and sizes the grid from the screen width.
 */
package com.velberio.bliss_norvorix;

import adapter.FinanceCalcAdapter;
import adapter.OnMainMenuItemClickListener;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import util.FinanceCalcee;
import util.MenuData;

public class FinanceCalculatorActivity extends AppCompatActivity implements OnMainMenuItemClickListener {

    private RecyclerView BLISSPlanRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar color set next takes effect only when the window draws the system bar
        // backgrounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_bliss_plan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Finance Calculator");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        BLISSPlanRecycler = findViewById(R.id.blissPlanRecycler);
        SetUpPages();
    }

    private void SetUpPages() {
        FinanceCalcee financeCalcee = new FinanceCalcee();
        List<FinanceCalcee.FinanceData> data = financeCalcee.GetFinancePlans();
        int spanCount = CalculateSpanCount(300);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        BLISSPlanRecycler.setLayoutManager(layoutManager);
        BLISSPlanRecycler.setAdapter(new FinanceCalcAdapter(this, data, this));
    }

    /**
     * The column count is the screen width divided by the column width in pixels (dp times
     * density), truncated, with a floor of one. For example, a 1080 px screen at density 3 with
     * 300 dp columns gives 1080 / 900 = 1.2, so one column.
     */
    private int CalculateSpanCount(int columnWidthDp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int spanCount = (int) (displayMetrics.widthPixels / (columnWidthDp * displayMetrics.density));
        return Math.max(1, spanCount);
    }

    @Override
    public void OnItemClicked(MenuData.Data data) {
        data.Open(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
