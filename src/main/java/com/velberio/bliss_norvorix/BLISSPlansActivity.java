/*
 * Shows the plans returned by BLISSPlan().GetPlans() in a grid, fitting as many columns of about
 * 300 dp as the screen width allows. It opens a plan when the adapter reports a tap.
 */
package com.velberio.bliss_norvorix;

import adapter.BLISSPlanAdapter;
import adapter.OnMainMenuItemClickListener;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import util.BLISSPlan;
import util.MenuData;

public class BLISSPlansActivity extends AppCompatActivity implements OnMainMenuItemClickListener {

    private RecyclerView BLISSPlanRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_bliss_plan);

        Toolbar IPrivacyToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(IPrivacyToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        BLISSPlanRecycler = findViewById(R.id.blissPlanRecycler);
        SetUpPages();
    }

    private void SetUpPages() {
        List<BLISSPlan.BLISSPlanData> BLISSPlanData = new BLISSPlan().GetPlans();
        int BLISSColumn = CalculateSpanCount(300);
        GridLayoutManager IGridLayout = new GridLayoutManager(this, BLISSColumn);
        BLISSPlanRecycler.setLayoutManager(IGridLayout);
        // This activity is passed to the adapter as its click listener.
        BLISSPlanRecycler.setAdapter(new BLISSPlanAdapter(this, BLISSPlanData, this));
    }

    /**
     * Converts ItemWidth from dp to pixels using the screen density, then divides the screen width
     * by it and truncates. Example: 1080 px at density 2.75 gives 1080 / 825 = 1.3, so one column;
     * 2560 px at density 2.0 gives 2560 / 600 = 4.27, so four. Math.max keeps at least one column
     * on screens narrower than one item.
     */
    private int CalculateSpanCount(int ItemWidth) {
        DisplayMetrics IDisplayMetrics = getResources().getDisplayMetrics();
        float IDensity = IDisplayMetrics.density;
        return Math.max(1, (int) (IDisplayMetrics.widthPixels / (ItemWidth * IDensity)));
    }

    /**
     * The toolbar's Up arrow just finishes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void OnItemClicked(MenuData.Data IMenuData) {
        IMenuData.Open(this);
    }
}
