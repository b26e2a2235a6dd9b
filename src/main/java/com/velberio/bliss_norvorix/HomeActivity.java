/*
 * Runs the home screen: it fades in the main cards, fills the menu, what's-new and plan lists, and
 * wires search, profile and support actions. It also shows either the terms sheet or a welcome
 * name based on the stored app status, and checks for an app update. onCreate binds the views and
 * animation state, then SetUpPages runs the setup steps in a fixed order, ending with the terms
 * check and the update check. Menu taps come back through OnItemClicked, which opens a screen
 * chosen by the item's title, and rejecting the terms closes the whole task.
 */
package com.velberio.bliss_norvorix;

import adapter.LICPlanAdapter;
import adapter.MainMenuAdapter;
import adapter.NewPlanAdapter;
import adapter.OnMainMenuItemClickListener;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import register.AppStatus;
import register.Info_Text;

import util.AnimationHelper;
import util.LICPlanData;
import util.MenuData;
import util.NewPlanData;
import util.SvgLoader;

public class HomeActivity extends AppCompatActivity implements OnMainMenuItemClickListener, TermsAndConditionsBottomSheet.TermsAndConditionsListener {

    private InstallStateUpdatedListener UpdateListener;
    /**
     * This is the update type passed to the update flow. Flexible lets the user keep using the app
     * while the update downloads.
     */
    public int IAppUpdateType = AppUpdateType.FLEXIBLE;
    /**
     * Request code handed to startUpdateFlowForResult to identify the result of the update flow.
     */
    private static final int RequestCodeUpdate = 108;
    private RecyclerView MenusView;
    private RecyclerView NewProductsItems;
    private RecyclerView NewPlansView;

    private String AppStatus;
    private Info_Text UserInfoText;
    private ImageButton ProfileButton;
    private NestedScrollView INestedScrollView;
    private ImageButton RefreshButton;
    private MaterialButton ViewAll;
    private TextInputEditText SearchProducts;
    private TextView WelcomeText;
    /**
     * Index into PhoneNumbers of the number the call button dials next.
     */
    private int CallCounter = 0;

    /**
     * Support numbers kept in random order, which the call button walks through using CallCounter.
     */
    private final List<String> PhoneNumbers = new ArrayList<>();
    /**
     * Registration fields read from stored text; they are filled only when the status is register.
     */
    private String[] AppInfoText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.login_top));

        setContentView(R.layout.activity_home);

        // The local variable's type and the String field share the name AppStatus; the field keeps
        // only the status string.
        AppStatus appStatus = new AppStatus(this);
        AppStatus = appStatus.getAppStatus();
        UserInfoText = new Info_Text();

        MenusView = findViewById(R.id.menusView);
        INestedScrollView = findViewById(R.id.nestedScrollView);
        NewProductsItems = findViewById(R.id.newProductsContainer);
        NewPlansView = findViewById(R.id.plansView);
        ProfileButton = findViewById(R.id.profileButton);
        RefreshButton = findViewById(R.id.refreshButton);
        ViewAll = findViewById(R.id.viewAll);
        SearchProducts = findViewById(R.id.searchProducts);
        WelcomeText = findViewById(R.id.welcomeText);

        View heroCard = findViewById(R.id.heroCard);
        View projectInsightCard = findViewById(R.id.projectInsightCard);
        View NewPlansViews = findViewById(R.id.plansView);
        View MenusViews = findViewById(R.id.menusView);
        View NewProductsViews = findViewById(R.id.newProductsContainer);

        // The same five views are faded in at start and animated again whenever they scroll into
        // view.
        AnimatableViews = new View[]{heroCard, projectInsightCard, NewPlansViews, MenusViews, NewProductsViews};

        PhoneNumbers.add(getString(R.string.send_an_call_one));
        PhoneNumbers.add(getString(R.string.send_an_call_two));
        PhoneNumbers.add(getString(R.string.send_an_call_three));

        // Shuffling once here means each launch starts dialing from a randomly chosen support
        // number.
        Collections.shuffle(PhoneNumbers);

        AnimationHelper = new AnimationHelper();

        // Hiding the views first keeps the cards from showing before the entrance animation runs.
        for (View view : AnimatableViews) {
            view.setAlpha(0f);
        }

        // Posting queues the entrance animation on the UI thread until after onCreate returns, so
        // it runs once the views are attached and laid out.
        INestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                AnimationHelper.AnimateEntranceWithDelay(AnimatableViews);
            }
        });

        INestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // On every scroll event, each view that overlaps the visible area is animated
                // again, so the helper may be called many times for the same view.
                for (View view : AnimatableViews) {
                    if (IsViewVisible(view, INestedScrollView)) {
                        AnimationHelper.AnimateViewOnScroll(view);
                    }
                }
            }
        });

        SetUpPages();
    }

    /**
     * A view counts as visible if any part of it lies between the scroll offset and the offset
     * plus the viewport height, measured by its top and bottom in its parent's coordinates. For
     * example, scrollY 500 and height 1000 give a window from 500 to 1500, so a view spanning 1400
     * to 1700 counts.
     */
    private boolean IsViewVisible(View view, NestedScrollView nestedScrollView) {
        int scrollViewBottom = nestedScrollView.getScrollY() + nestedScrollView.getHeight();
        int viewTop = view.getTop();
        int viewBottom = view.getBottom();
        return viewTop < scrollViewBottom && viewBottom > nestedScrollView.getScrollY();
    }

    /**
     * The content is set up before the listeners, and the terms sheet and update check come last,
     * once the page is populated.
     */
    private void SetUpPages() {
        SetBlissDashboard();
        SetMenuPages();
        SetWhatsNewPages();
        SetPlansPages();
        SetUpListners();
        SetBlissSupport();
        SetUpSupport();

        SetTermAndConditions();
        CheckForAppUpdate();
    }

    /**
     * This field shares its class's name, and in this class the simple name AnimationHelper
     * resolves to the field wherever a field and a type could both fit.
     */
    private View[] AnimatableViews;
    private AnimationHelper AnimationHelper;

    private void SetUpListners() {
        ProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, com.velberio.bliss_norvorix.ProfileActivity.class));
            }
        });

        RefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button opens the buy option screen rather than reloading this page.
                startActivity(new Intent(HomeActivity.this, com.velberio.bliss_norvorix.ActivityBuyOption.class));
            }
        });

        ViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, com.velberio.bliss_norvorix.ProductSearchActivity.class);
                intent.putExtra(util.Constants.PRODUCT_SEARCH, "");
                startActivity(intent);
            }
        });

        SearchProducts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Search opens once the text is longer than two characters. It opens again, with
                // the full current text, on each later change while the text stays that long.
                if (charSequence.length() > 2) {
                    Intent intent = new Intent(HomeActivity.this, com.velberio.bliss_norvorix.ProductSearchActivity.class);
                    intent.putExtra(util.Constants.PRODUCT_SEARCH, charSequence.toString());
                    startActivity(intent);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void SetWhatsNewPages() {
        NewPlanData planData = new NewPlanData();
        List<NewPlanData.PlanData> data = planData.GetNewPlans();
        NewPlanAdapter adapter = new NewPlanAdapter(this, data);
        NewProductsItems.setAdapter(adapter);
    }

    private void SetPlansPages() {
        LICPlanData licPlanData = new LICPlanData();
        List<LICPlanData.LICData> data = licPlanData.GetNewPlans();
        // Plan tiles use 120 dp columns, so a 1080 px wide screen at density 3 fits 1080 / 360 = 3
        // columns.
        int spanCount = CalculateSpanCount(120);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        NewPlansView.setLayoutManager(layoutManager);
        LICPlanAdapter adapter = new LICPlanAdapter(this, data);
        NewPlansView.setAdapter(adapter);
    }

    private void SetMenuPages() {
        MenuData menuData = new MenuData();
        List<MenuData.Data> data = menuData.GetMenuData();
        // Menu tiles use wider 200 dp columns, so the same screen gets 1080 / 600 = 1.8, truncated
        // to one column.
        int spanCount = CalculateSpanCount(200);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        MenusView.setLayoutManager(layoutManager);
        MainMenuAdapter adapter = new MainMenuAdapter(this, data, this);
        MenusView.setAdapter(adapter);
    }

    private void SetBlissDashboard() {
        ImageView imageDashboard = findViewById(R.id.imageDashboard);
        String url = "https://static.example/update/Images/Misc/BlissDashboard.svg";
        SvgLoader.LoadSvg(this, imageDashboard, url);
    }

    private void SetBlissSupport() {
        ImageView BlissSupport = findViewById(R.id.supportImage);
        String url = "https://static.example/update/Images/Misc/BlissSupport.svg";
        SvgLoader.LoadSvg(this, BlissSupport, url);
    }

    private void SetUpSupport() {
        ImageView imageCall = findViewById(R.id.imageCall);
        String url = "https://static.example/update/Images/Misc/Call.svg";
        // This overload also attaches a click listener to the loaded image.
        SvgLoader.LoadSvg(this, imageCall, url, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                intent.setData(Uri.parse(PhoneNumbers.get(CallCounter)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // A failure to start the dialer is only printed, and the counter still
                    // advances below. For example, with three numbers and the counter at 2, it
                    // becomes 3, wraps to 0 and the list is reshuffled.
                    e.printStackTrace();
                }
                CallCounter++;
                // After every number has been used once, start over in a new random order
                if (CallCounter >= PhoneNumbers.size()) {
                    CallCounter = 0;
                    Collections.shuffle(PhoneNumbers);
                }
            }
        });

        ImageView imageEmail = findViewById(R.id.imageEmail);
        url = "https://static.example/update/Images/Misc/Email.svg";
        SvgLoader.LoadSvg(this, imageEmail, url, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with the address from resources limits the chooser to apps that
                // handle that URI, and the subject and body start empty.
                intent.setData(Uri.parse(getString(R.string.send_email_address)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });

        ImageView imageWhatsApp = findViewById(R.id.imageWhatsApp);
        url = "https://static.example/update/Images/Misc/WhatsApp.svg";
        SvgLoader.LoadSvg(this, imageWhatsApp, url, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The support chat link from resources opens in whichever app handles it, and any
                // failure is printed and ignored.
                intent.setData(Uri.parse(getString(R.string.open_whatsapp_support)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void SetTermAndConditions() {
        // Demo status is matched as a substring and register status by case-insensitive equality.
        // Any other status leaves the welcome text unchanged and shows no sheet.
        if (AppStatus.contains(util.Constants.APP_STATUS_DEMO)) {
            WelcomeText.setText("Welcome Guest");
            // The sheet reports the user's choice back through this activity's OnTermsAccepted and
            // OnTermsRejected.
            TermsAndConditionsBottomSheet sheet = TermsAndConditionsBottomSheet.newInstance();
            sheet.SetTcListener(this);
            sheet.show(getSupportFragmentManager(), "TermsAndConditionsBottomSheet");
        } else if (AppStatus.equalsIgnoreCase(util.Constants.APP_STATUS_REGISTER)) {
            try {
                AppInfoText = UserInfoText.getRegInfoFromText();
                // The name is read from index 11 only when the array has more than 11 entries. A
                // missing array, a shorter one or any exception falls back to Welcome Guest.
                if (AppInfoText != null && AppInfoText.length > 11) {
                    String fullName = AppInfoText[11];
                    // Only a name containing a space is shortened to its first word, so a two-word
                    // full name greets with the first word, while a single-word name is treated
                    // like no name.
                    if (!fullName.isEmpty() && fullName.contains(" ")) {
                        fullName = fullName.split(" ")[0];
                        WelcomeText.setText("Welcome " + fullName);
                    } else {
                        WelcomeText.setText("Welcome Guest");
                    }
                } else {
                    WelcomeText.setText("Welcome Guest");
                }
            } catch (Exception e) {
                WelcomeText.setText("Welcome Guest");
                Log.d("SetTermAndConditions", String.valueOf(e.getMessage()));
            }

        }
    }

    private int CalculateSpanCount(int columnWidthDp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int spanCount = (int) (displayMetrics.widthPixels / (columnWidthDp * displayMetrics.density));
        return Math.max(1, spanCount);
    }

    @Override
    public void OnItemClicked(MenuData.Data data) {
        // Titles must match exactly, and a title not listed here does nothing.
        switch (data.GetTitle()) {

            case "Finance Calculator": {
                Intent intent = new Intent(this, FinanceCalculatorActivity.class);
                startActivity(intent);
            }
            break;

            case "BLISS Plans": {
                Intent intent = new Intent(this, BLISSPlansActivity.class);
                startActivity(intent);
            }
            break;

            case "Specific Plans": {
                Intent intent = new Intent(this, SpecificProducts.class);
                startActivity(intent);
            }
            break;

            case "BMI Calculator": {
                Intent intent = new Intent(this, BodyMassIndexCalculator.class);
                startActivity(intent);
            }
            break;

            case "BLISS Family Protector": {
                Intent intent = new Intent(this, FamilyProtector.class);
                startActivity(intent);
            }
            break;

            case "LIC Forms": {
                Intent intent = new Intent(this, com.velberio.bliss_norvorix.AppWebView.class);
                startActivity(intent);
            }
            break;

        }
    }

    @Override
    public void OnTermsAccepted() {

    }

    @Override
    public void OnTermsRejected() {
        // This finishes this activity and every activity below it in the task, so the app closes.
        finishAffinity();
    }

    /**
     * Update info is requested asynchronously, and the prompt can appear only inside the success
     * callback.
     */
    private void CheckForAppUpdate() {
        try {
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // As the conditions are grouped, the prompt runs when an immediate update is
                // available, or whenever flexible updates are allowed.
                if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) ||
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    PromptUpdate(appUpdateManager, appUpdateInfo);
                }
            });
        } catch (Exception e) {
            Log.d("CheckForAppUpdate", String.valueOf(e.getMessage()));
        }
    }

    private void PromptUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        try {
            // Install status 11 means the update has been downloaded
            UpdateListener = state -> {
                if (state.installStatus() == 11)
                    appUpdateManager.completeUpdate();
            };
            // The listener is registered before the flow starts, so a finished download triggers
            // completeUpdate, which installs the update and restarts the app.
            appUpdateManager.registerListener(UpdateListener);
            // The flow always uses IAppUpdateType, which starts as flexible, whichever type passed
            // the check above.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IAppUpdateType, HomeActivity.this, RequestCodeUpdate);
        } catch (IntentSender.SendIntentException e) {
            Log.d("PromptUpdate", String.valueOf(e.getMessage()));
        }
    }
}
