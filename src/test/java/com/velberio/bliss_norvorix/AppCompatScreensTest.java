/*
 * Drives the AppCompat screens under Robolectric. Each test sets the licence status where it
 * matters, builds a screen, clicks views by their shown text and checks which activity started,
 * what was saved or which dialog or toast appeared. The helpers at the end run the main looper so
 * posted work finishes. click returns the next started intent, or null when nothing started, which
 * is how a blocked item is detected. await polls up to ten seconds for work that goes through the
 * local server. Saved settings and files are checked through a freshly built screen or through
 * AppStatus and Info_Text.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.velberio.bliss_norvorix.blissPlans.BlissPlan;

import register.AppStatus;
import register.Info_Text;

/** The AppCompat screens that HomeActivity leads to. */
public class AppCompatScreensTest extends AppTestCase {

    /**
     * Each home title is clicked in turn and must start its own screen. The title is also the
     * assertion message, so a failure names the item.
     */
    @Test
    public void homeMenuItemsOpenTheirScreens() {
        status("Register");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[][] items = {{"Finance Calculator", FinanceCalculatorActivity.class.getName()},
                {"BLISS Plans", BLISSPlansActivity.class.getName()}, {"Specific Plans", SpecificProducts.class.getName()},
                {"BMI Calculator", BodyMassIndexCalculator.class.getName()},
                {"BLISS Family Protector", FamilyProtector.class.getName()}, {"LIC Forms", AppWebView.class.getName()}};
        for (String[] item : items) {
            assertEquals(item[0], item[1], click(home, item[0]).getComponent().getClassName());
        }
    }

    /**
     * Each button's start is taken with next() before the following click, so intents are matched
     * one for one.
     */
    @Test
    public void homeButtonsOpenProfileBuyAndSearch() throws Exception {
        status("Register");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.profileButton).performClick();
        assertEquals(ProfileActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.refreshButton).performClick();
        assertEquals(ActivityBuyOption.class.getName(), next().getComponent().getClassName());
        ((TextView) home.findViewById(R.id.searchProducts)).setText("Jee");
        Intent search = next();
        assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Jee", search.getStringExtra(util.Constants.PRODUCT_SEARCH));
        ImageView dashboard = home.findViewById(R.id.imageDashboard);
        // The dashboard image comes from the server through SvgLoader, which posts a
        // PictureDrawable; await runs the looper until that post has run.
        await(() -> dashboard.getDrawable() instanceof PictureDrawable);
    }

    @Test
    public void planGridNewPlansAndSearchResultsOpenTheCalculator() {
        status("Register");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 936 maps to En_936 in Products, and the bundle must carry PLAN_SPECIFIC true, as
        // OpenPlan sets it.
        Intent plan = click(home, "Jeevan Labh");
        assertEquals(En_936.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getBundleExtra("bundle").getBoolean("PLAN_SPECIFIC"));
        // 873 is both a new plan and a grid plan, and either view showing its name starts
        // Ulip_873.
        assertEquals(Ulip_873.class.getName(), click(home, "LIC's Index Plus").getComponent().getClassName());

        // The extra "Micro" prefills the search, so Micro Bachat (951) is among the results to
        // click.
        Activity search = Robolectric.buildActivity(ProductSearchActivity.class,
                new Intent().putExtra(util.Constants.PRODUCT_SEARCH, "Micro")).setup().get();
        assertEquals(En_951.class.getName(), click(search, "Micro Bachat").getComponent().getClassName());
    }

    @Test
    public void demoGetsTheRegistrationPromptExceptFor917() {
        status("Demo");
        Activity search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        // In Demo, 914 starts nothing (null) and shows the registration dialog from OpenPlan.
        assertNull(click(search, "New Endowment Plan"));
        assertEquals("Please Register Your Application For Full Features!", dialogMessage());
        ((TextView) search.findViewById(R.id.searchEditText)).setText("917");
        assertEquals(Si_917.class.getName(), click(search, "Single Premium Endowment Plan").getComponent().getClassName());
    }

    @Test
    public void searchNarrowsByTextAndCategory() {
        status("Register");
        Activity search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.productsRecyclerView);
        int all = results.getAdapter().getItemCount();
        ((TextView) search.findViewById(R.id.searchEditText)).setText("jeevan");
        int jeevan = results.getAdapter().getItemCount();
        assertTrue(jeevan > 0 && jeevan < all);
        ((com.google.android.material.chip.Chip) search.findViewById(R.id.chipRetirement)).setChecked(true);
        assertEquals(2, results.getAdapter().getItemCount());   // 857 Jeevan Akshay-VII, 858 Jeevan Shanti
        ((TextView) search.findViewById(R.id.searchEditText)).setText("");
        assertEquals(4, results.getAdapter().getItemCount());   // and 856, 862
        ((com.google.android.material.chip.Chip) search.findViewById(R.id.chipRetirement)).setChecked(false);
        // Unchecking the chip with empty text restores the full count taken at the start.
        assertEquals(all, results.getAdapter().getItemCount());
        ((TextView) search.findViewById(R.id.searchEditText)).setText("nothing like this");
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void blissAndFinanceItemsOpenTheOldMenusScreensWithTheirLicenceCheck() {
        status("Demo");
        // In Demo a BLISS plan still opens, and so does Hlv, one of the four finance items not
        // marked for registered apps. Late_fee is marked, so MenuData.Data.Open shows the alert
        // and starts nothing.
        Activity bliss = Robolectric.buildActivity(BLISSPlansActivity.class).setup().get();
        assertEquals(BlissPlan.class.getName(), click(bliss, "Golden Money Back").getComponent().getClassName());
        Activity finance = Robolectric.buildActivity(FinanceCalculatorActivity.class).setup().get();
        assertEquals(Hlv.class.getName(), click(finance, "Human Life Value").getComponent().getClassName());
        assertNull(click(finance, "Late Fee Revival"));
        assertEquals("Please Register Your App!", dialogMessage());
        status("Register");
        // A fresh finance screen under "Register" then opens Late_fee.
        finance = Robolectric.buildActivity(FinanceCalculatorActivity.class).setup().get();
        assertEquals(Late_fee.class.getName(), click(finance, "Late Fee Revival").getComponent().getClassName());
    }

    @Test
    public void specificProductsOpensThePlanOrOffersBuyingInDemo() {
        status("Register");
        Activity products = Robolectric.buildActivity(SpecificProducts.class).setup().get();
        // On this screen the name belongs to the brochure list's 749, not Products' 849, which has
        // the same name.
        Intent plan = click(products, "LIC's Nivesh Plus");
        assertEquals(Ulip_749.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getBundleExtra("bundle").getBoolean("PLAN_SPECIFIC"));

        status("Demo");
        AppCompatActivity demo = Robolectric.buildActivity(SpecificProducts.class).setup().get();
        assertNull(click(demo, "LIC's Nivesh Plus"));
        // In Demo the click opens the buy sheet under BUY_BOTTOM_SHEET instead of a plan, and its
        // buy button leads to ActivityBuyOption.
        Fragment sheet = demo.getSupportFragmentManager().findFragmentByTag(util.Constants.BUY_BOTTOM_SHEET);
        sheet.getView().findViewById(R.id.buyButton).performClick();
        assertEquals(ActivityBuyOption.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void profileCardsOpenTheirScreens() {
        // No status is set here; each card's target is checked the same way as the home menu's
        // items.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String[][] cards = {{"Signature", AgentProfileActivity.class.getName()}, {"License Info", License_info.class.getName()},
                {"Apps Setting", AppSettingsActivity.class.getName()}, {"About Us", AboutUsActivity.class.getName()},
                {"LIC Forms", AppWebView.class.getName()}, {"LIC Brochure", ActivitySalesBrochure.class.getName()},
                {"Privacy Policy", PrivacyPolicyActivity.class.getName()}};
        for (String[] card : cards) {
            assertEquals(card[0], card[1], click(profile, card[0]).getComponent().getClassName());
        }
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        AppStatus settings = new AppStatus(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        CompoundButton newInterface = screen.findViewById(R.id.uiModeSwitch);
        CompoundButton autoUpdate = screen.findViewById(R.id.autoUpdateSwitch);
        // The defaults are new interface off and auto update on; one click each flips both
        // switches.
        assertTrue(!newInterface.isChecked() && autoUpdate.isChecked());   // the defaults
        newInterface.performClick();
        autoUpdate.performClick();
        ((CompoundButton) screen.findViewById(R.id.colorHighlightTaxCheck)).performClick();
        // The keys "ApplyNewInterface" and "auto_update" hold the saved values. The defaults
        // passed are the opposite of the expected values, so a missing key fails the check.
        assertTrue(settings.getValue("ApplyNewInterface", false) && !settings.getValue("auto_update", true));
        // A new screen must read the saved values back into all three controls.
        screen = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        assertTrue(((CompoundButton) screen.findViewById(R.id.uiModeSwitch)).isChecked());
        assertTrue(!((CompoundButton) screen.findViewById(R.id.autoUpdateSwitch)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.colorHighlightTaxCheck)).isChecked());
        assertTrue(settings.getTaxSavedColor());   // the same flag as AppsSettings' tax colour
    }

    @Test
    public void bmiGivesTheBmiAndTheHealthyWeightRange() {
        Activity bmi = Robolectric.buildActivity(BodyMassIndexCalculator.class).setup().get();
        ((TextView) bmi.findViewById(R.id.txtAge)).setText("30");
        ((TextView) bmi.findViewById(R.id.feet)).setText("5");
        ((TextView) bmi.findViewById(R.id.inches)).setText("7");
        // 5 ft 7 in is 67 in, and 67 × 2.54 = 170.18 cm, shown as 170.
        assertEquals("170", ((TextView) bmi.findViewById(R.id.centimeter)).getText().toString());
        ((TextView) bmi.findViewById(R.id.txtWeight)).setText("70");
        bmi.findViewById(R.id.calcButton).performClick();
        // The ranges follow from 170 cm: 1.70² = 2.89, and 17 × 2.89 = 49.1 and 31 × 2.89 = 89.6
        // give "Min : 49 Max : 90".
        assertEquals("BMI : 24.20 (Min : 17.00 Max : 31.00)", text(bmi, R.id.bmiRange));
        assertEquals("Min : 49 Max : 90", text(bmi, R.id.weightRange));
        assertEquals("69", text(bmi, R.id.tvWeight));
        assertEquals("No", text(bmi, R.id.tvOverWeight));
        assertEquals("No", text(bmi, R.id.tvUnderWeight));
    }

    @Test
    public void bmiBandsAndInputChecks() {
        Activity bmi = Robolectric.buildActivity(BodyMassIndexCalculator.class).setup().get();
        ((TextView) bmi.findViewById(R.id.txtAge)).setText("30");
        ((TextView) bmi.findViewById(R.id.centimeter)).setText("170");
        ((TextView) bmi.findViewById(R.id.txtWeight)).setText("95");
        bmi.findViewById(R.id.calcButton).performClick();
        // 95 kg at 1.70 m is a BMI of about 32.9, above the 31 maximum shown for age 30; 45 kg
        // gives about 15.6, below 17.
        assertEquals("Yes", text(bmi, R.id.tvOverWeight));
        ((TextView) bmi.findViewById(R.id.txtWeight)).setText("45");
        bmi.findViewById(R.id.calcButton).performClick();
        assertEquals("Yes", text(bmi, R.id.tvUnderWeight));
        // A child's band: 10-year-old girl, 140 cm: BMI 14.5 to 22 gives 28 to 43 kg.
        ((TextView) bmi.findViewById(R.id.txtAge)).setText("10");
        ((AutoCompleteTextView) bmi.findViewById(R.id.genderDropdown)).setText("Female", false);
        ((TextView) bmi.findViewById(R.id.centimeter)).setText("140");
        bmi.findViewById(R.id.calcButton).performClick();
        assertEquals("Min : 28 Max : 43", text(bmi, R.id.weightRange));

        ((TextView) bmi.findViewById(R.id.txtAge)).setText("4");
        bmi.findViewById(R.id.calcButton).performClick();
        // An age under 5 gives a toast and leaves the previous range on screen.
        assertEquals("Age Is Less Than 5. Weight Chart Is Not Needed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Min : 28 Max : 43", text(bmi, R.id.weightRange));
        ((TextView) bmi.findViewById(R.id.txtWeight)).setText("");
        ((TextView) bmi.findViewById(R.id.txtAge)).setText("30");
        bmi.findViewById(R.id.calcButton).performClick();
        // An empty weight and a lone "." are each refused with their own toast.
        assertEquals("Enter Weight", ShadowToast.getTextOfLatestToast());
        ((TextView) bmi.findViewById(R.id.txtWeight)).setText(".");
        bmi.findViewById(R.id.calcButton).performClick();
        assertEquals("Invalid Input.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brochureOpensThePlansPdfFromTheServer() throws Exception {
        Activity brochures = Robolectric.buildActivity(ActivitySalesBrochure.class).setup().get();
        ((TextView) brochures.findViewById(R.id.searchEditText)).setText("index");
        // The text "index" narrows the brochure list so that plan's row can be clicked.
        Intent open = click(brochures, "LIC's Index Plus");
        assertEquals(ActivityPdfViewer.class.getName(), open.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(ActivityPdfViewer.class, open).setup().get();
        // The viewer saves the download in its external files folder under the plan number. The
        // two waits separate the file appearing from it being filled while the viewer stays open.
        File pdf = new File(viewer.getExternalFilesDir(null), "873.pdf");
        await(pdf::exists);
        await(() -> !viewer.isFinishing() && pdf.length() > 0);
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text without
        // decoding errors.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("Plan 873"));
        // The title joins number and name with " - ".
        assertEquals("873 - LIC's Index Plus", ((AppCompatActivity) viewer).getSupportActionBar().getTitle());
    }

    @Test
    public void formsAreListedFromTheServerAndOpenAsPdf() throws Exception {
        Activity forms = Robolectric.buildActivity(AppWebView.class).setup().get();
        RecyclerView list = forms.findViewById(R.id.recyclerView);
        // The list fills once the server's four forms arrive.
        await(() -> list.getAdapter().getItemCount() == 4);
        ((TextView) forms.findViewById(R.id.searchEditText)).setText("nomin");
        assertEquals(1, list.getAdapter().getItemCount());
        // The click may start the viewer at once or only after the form is fetched. The intent is
        // kept in a one-element array so the polling lambda can fill it, because a lambda cannot
        // assign a local variable.
        Intent[] open = {click(forms, "Nomination Form")};
        await(() -> open[0] != null || (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ActivityPdfViewer.class.getName(), open[0].getComponent().getClassName());
        File form = new File(open[0].getStringExtra(util.Constants.FORMS_DOCUMENT_PATH));
        // The saved file must begin with the PDF header "%PDF".
        assertTrue(new String(Files.readAllBytes(form.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // The viewer accepts the path extra and stays open.
        assertFalse(Robolectric.buildActivity(ActivityPdfViewer.class, open[0]).setup().get().isFinishing());
    }

    @Test
    public void buyOptionsShowTheServersPrices() throws Exception {
        status("Demo");
        Activity buy = Robolectric.buildActivity(ActivityBuyOption.class).setup().get();
        // Prices arrive from the server after the screen is built, so the test waits for text
        // first.
        await(() -> text(buy, R.id.originalPriceTextView).length() > 0);
        assertEquals("\u20B9 2999 ", text(buy, R.id.originalPriceTextView));
        assertEquals("(\u20B9 4999)", text(buy, R.id.discountTextView));
        // Buy Now starts no activity here and leaves the status at Demo.
        assertNull(click(buy, "Buy Now"));
        assertEquals("Demo", new AppStatus(buy).getAppStatus());
    }

    @Test
    public void aboutAndPrivacyShowTheirTextAndDialTheSupportNumber() {
        // Both screens show the support number from R.string.phone_number_1. Clicking it must give
        // ACTION_DIAL with a tel: URI of that number.
        for (Class<? extends Activity> screen : new Class[] {AboutUsActivity.class, PrivacyPolicyActivity.class}) {
            Activity page = Robolectric.buildActivity(screen).setup().get();
            Intent dial = click(page, page.getString(R.string.phone_number_1));
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + page.getString(R.string.phone_number_1), dial.getData().toString());
        }
        assertNotNull(find(Robolectric.buildActivity(AboutUsActivity.class).setup().get().getWindow().getDecorView(),
                "BLISS TAB PLUS ver 2022-05-31"));
    }

    @Test
    public void demoUsersGetTheTermsAndRejectingClosesTheApp() {
        status("Demo");
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The greeting and the terms sheet need looper work before they can be checked.
        idle();
        assertEquals("Welcome Guest", text(home, R.id.welcomeText));
        Fragment terms = home.getSupportFragmentManager().findFragmentByTag("TermsAndConditionsBottomSheet");
        // Rejecting the terms must finish the home screen.
        terms.getView().findViewById(R.id.rejectButton).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void agentProfileIsSavedReadBackAndReset() throws Exception {
        Activity profile = Robolectric.buildActivity(AgentProfileActivity.class).setup().get();
        ((TextView) profile.findViewById(R.id.agent_name_et)).setText("Asha Rao");
        ((TextView) profile.findViewById(R.id.agent_no_eTxt)).setText("98765");
        // A five-digit number is refused with an error on its layout, and nothing is stored, so
        // the record reads null.
        profile.findViewById(R.id.save_button).performClick();
        assertEquals("Enter A Valid Mobile Number",
                ((TextInputLayout) profile.findViewById(R.id.mobileInputLayout)).getError().toString());
        assertNull(new Info_Text().getAgentInfoFromText());

        ((TextView) profile.findViewById(R.id.agent_no_eTxt)).setText("9876543210");
        // An 8 by 8 PNG in the cache folder is returned as the picked photo's URI through the
        // camera button's activity result.
        File picked = new File(profile.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.camera_button).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The picked image is saved as signature_icon.jpeg in the external files folder.
        assertTrue(new File(profile.getExternalFilesDir(null), "signature_icon.jpeg").exists());
        profile.findViewById(R.id.save_button).performClick();
        // Field 0 of the saved record is the name and field 5 the mobile number.
        String[] record = new Info_Text().getAgentInfoFromText();
        assertEquals("Asha Rao", record[0]);
        assertEquals("9876543210", record[5]);

        profile = Robolectric.buildActivity(AgentProfileActivity.class).setup().get();
        assertEquals("Asha Rao", text(profile, R.id.agent_name_et));
        // Reset must clear the field, the stored record and the signature file.
        profile.findViewById(R.id.reset_button).performClick();
        assertEquals("", text(profile, R.id.agent_name_et));
        assertNull(new Info_Text().getAgentInfoFromText());
        assertTrue(!new File(profile.getExternalFilesDir(null), "signature_icon.jpeg").exists());
    }

    @Test
    public void theClubIconListShowsItsRowAfterTheScreenIsRecreated() {
        ActivityController<AgentProfileActivity> profile = Robolectric.buildActivity(AgentProfileActivity.class).setup();
        ((AutoCompleteTextView) profile.get().findViewById(R.id.icon1_spinner)).setText("3", false);
        // The restored text "3" filters the list to its one row.
        profile.recreate();
        ListAdapter icons = ((AutoCompleteTextView) profile.get().findViewById(R.id.icon1_spinner)).getAdapter();
        assertEquals(1, icons.getCount());
        // The single row must show the number 3 and its club name.
        View row = icons.getView(0, null, new FrameLayout(profile.get()));
        assertEquals("3", ((TextView) row.findViewById(R.id.plan_txt)).getText().toString());
        assertEquals("Chaiman's Club", ((TextView) row.findViewById(R.id.planname)).getText().toString());
    }

    @Test
    public void imageCategoryPagesThePurposesPicturesAndKeepsThreeChoices() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // These two values choose the folder PlanImages/<folder>/<purpose> under the pictures
        // directory that ImageCategory reads.
        App.ImageFolderName = "MixCoverPage";
        App.CustomerPurpose = "Child Future";
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PlanImages/MixCoverPage/Child Future");
        assertTrue(folder.mkdirs());
        for (String name : new String[] {"a.png", "b.png", "c.png", "d.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ImageCategory pictures = new ImageCategory(app);
        ImageCategoryAdapter pages = new ImageCategoryAdapter(app, pictures);
        assertEquals(4, pages.getCount());
        // The static selection list is reset first, so choices left by earlier code do not count.
        Logic.SelectedPlanImages = new ArrayList<>();
        FrameLayout pager = new FrameLayout(app);
        // Clicking all four pages selects the first three; the fourth is refused with a toast.
        for (int i = 0; i < pages.getCount(); i++) {
            ((View) pages.instantiateItem(pager, i)).findViewById(R.id.SelectedImages).performClick();
        }
        assertEquals(3, Logic.SelectedPlanImages.size());
        // Entries are stored as folder/purpose/caption, where the caption is the file name.
        assertEquals("MixCoverPage/Child Future/" + pictures.Get(0).GetCaption(), Logic.SelectedPlanImages.get(0));
        assertEquals("You Can Not Select More Than 3 Images.", ShadowToast.getTextOfLatestToast());
    }

    static Intent next() {
        // Idles first so that starts posted to the looper are recorded.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks the view that shows text (or its nearest clickable parent); returns the screen it started. */
    static Intent click(Activity activity, String text) {
        idle();
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // Climbs from the view with the text to its nearest clickable ancestor, such as the list
        // row or card that holds the label.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
        // Returns null when the click started nothing, which tests use to detect a blocked item.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work from the local server), at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. Each round idles the looper so posted results,
        // such as SvgLoader's image, run on the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The condition is checked again here, so a timeout fails the test instead of passing
        // silently.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
