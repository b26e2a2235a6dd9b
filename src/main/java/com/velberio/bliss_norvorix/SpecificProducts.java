/*
 * A screen that lists plans from LICSalesBrochure.GetNewPlans in a RecyclerView, with a search box
 * that filters the list as the user types. Taps on a plan come back through OnPlanClick. Its path
 * depends on the app status read once in onCreate: demo status shows a buy-or-register bottom
 * sheet. Any other status maps the plan number to one of four plan screens, or shows a "Not
 * Available" banner. The activity also implements the sheet's listener interface, whose two
 * callbacks open the purchase and licensing screens.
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

import norvorix.IMC_Model;

import java.util.List;

import org.aviran.cookiebar2.CookieBar;

import register.AppStatus;

import util.BuyRegisterBottomSheet;
import util.LICSalesBrochure;

public class SpecificProducts extends AppCompatActivity implements SalesBrochureAdapter.OnPlanClickListener,
        BuyRegisterBottomSheet.BuyRegisterListener {

    private EditText SearchEditText;
    private RecyclerView RecyclerViewPlans;
    private SalesBrochureAdapter BrochureAdapter;
    /**
     * This status string is read once in onCreate and compared on every plan tap, so a status
     * change while the screen is open is not seen until it is recreated.
     */
    private String AppStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));
        setContentView(R.layout.activity_lic_plans);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Specific Plans");
        }
        // The type named here is the imported register.AppStatus, not the field of the same name.
        AppStatus = new AppStatus(SpecificProducts.this).getAppStatus();
        RecyclerViewPlans = findViewById(R.id.recyclerViewPlans);
        SearchEditText = findViewById(R.id.searchEditText);
        LICSalesBrochure licSalesBrochure = new LICSalesBrochure();
        List<LICSalesBrochure.PlanData> array = licSalesBrochure.GetNewPlans();
        // The activity is passed as the click listener, which is how taps on a row reach
        // OnPlanClick.
        BrochureAdapter = new SalesBrochureAdapter(SpecificProducts.this, array,this);
        RecyclerViewPlans.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewPlans.setAdapter(BrochureAdapter);

        LayoutAnimationController controller
                = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        // The layout animation plays when the list is first laid out with its items.
        RecyclerViewPlans.setLayoutAnimation(controller);

        SearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full current text is passed on each change, not only the changed characters,
                // so Filter always sees the whole query.
                BrochureAdapter.Filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void OnPlanClick(LICSalesBrochure.PlanData plan) {
        // The match ignores case, so any casing of the demo status constant sends the tap to the
        // bottom sheet instead of a plan screen.
        if(AppStatus.equalsIgnoreCase(util.Constants.APP_STATUS_DEMO)) {
            BuyRegisterBottomSheet buyRegisterBottomSheet = new BuyRegisterBottomSheet();
            buyRegisterBottomSheet.show(getSupportFragmentManager(), util.Constants.BUY_BOTTOM_SHEET);
        } else {
            Bundle bundle = new Bundle();
            // The two flags travel in a nested bundle under APP_PLAN_BUNDLE, so the target screen
            // reads them from that bundle rather than from the intent's own extras.
            bundle.putBoolean("PLAN_ADDED", false);
            bundle.putBoolean("PLAN_SPECIFIC", true);
            IMC_Model model = new IMC_Model();
            model.setAnnuityMode(null);
            Intent intent = null;
            // Only plan numbers 749, 857, 867 and 873 have a screen. For example, "857" opens
            // Pe_857, while any other number leaves intent null and falls to the banner below.
            switch (plan.GetPlanNumber()) {
                case "749":
                    intent = new Intent(this, Ulip_749.class);
                    break;
                case "857":
                    intent = new Intent(this, Pe_857.class);
                    break;
                case "867":
                    intent = new Intent(this, Ulip_867.class);
                    break;
                case "873":
                    intent = new Intent(this, Ulip_873.class);
                    break;
            }
            if (intent != null) {
                intent.putExtra(util.Constants.APP_PLAN_BUNDLE, bundle);
                startActivity(intent);
            } else {
                // The banner stays for 5000 ms. Nothing is started, and the user stays on this
                // list.
                CookieBar.build(this)
                        .setTitle("Not Available")
                        .setBackgroundColor(R.color.login_top)
                        .setTitleColor(R.color.white)
                        .setIcon(R.drawable.ic_add_alert)
                        .setMessage("This Plan Is Not Avialable Yet.")
                        .setDuration(5000)
                        .show();
            }
        }
    }

    @Override
    public void OnBuyClicked() {
        startActivity(new Intent(this, ActivityBuyOption.class));
    }

    @Override
    public void OnRegisterClicked() {
        startActivity(new Intent(this, Licensing.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this activity instead of navigating to a declared parent, so the user returns
        // to whatever screen lies beneath it.
        finish();
        return true;
    }
}
