/*
 * Drives the FamilyProtector screen and its dialogs under Robolectric, then checks what DBAdapter
 * stored and what Logic.ReportIllustration and App.FamilyResultHtml hold after a report. The
 * helpers at the end chain into whole flows. createFamily fills the new-family sheet. addPlan
 * picks a plan, opens its calculator from the Add Plan intent, types an amount and hands the
 * calculator's result back to the screen. report presses the two preview buttons. press resets the
 * toast before each click, so a toast read afterwards comes from that click.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import adapter.FamilyProtectorModal;
import adapter.Illustrtaion;
import norvorix.BIMData;
import util.DBAdapter;

/**
 * Family Protector: a family's members stored, edited, deleted and read back (also after the
 * database is copied afresh), a plan computed for each of two members and summed by year, the
 * family report made by the report service, shown, and turned into a PDF, and the plan refusals.
 */
public class FamilyProtectorTest extends AppTestCase {

    private DBAdapter db;

    @Before
    public void emptyFamilyTable() {
        // With Runnable::run as the executor, every background task the screen starts runs on the
        // calling thread, so it has finished by the time a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The family table is cleared here, before the test opens any screen.
        db = DBAdapter.getAdapter(RuntimeEnvironment.getApplication(), App.GetDataBasePath(RuntimeEnvironment.getApplication()));
        // The database stays open across tests, with the rows earlier tests stored.
        db.deleteFamily("FAMILYMEMBERS", null, null);
    }

    /** ImageDownloader polls its download until it ends, which Robolectric's DownloadManager never does. */
    @After
    public void endDownloads() {
        // Each queued request is marked failed so that its polling ends instead of running on. The
        // loop takes ids 0 up to the request count as the request ids, and the first test reads
        // request 0 the same way.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        }
    }

    @Test
    public void openingTheScreenFetchesAndUnpacksThePlanImages() throws Exception {
        // This is a first start, so no plan images or version file exist yet.
        FamilyProtector screen = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        // No local version yet, so the zip is enqueued; the server's version is stored only once it is unpacked.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request is queued off the click path, so the test waits until exactly one request is
        // present.
        waitFor(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest zip = shadowOf(downloads.getRequest(0));
        assertEquals("https://downloads.example/update/beta/PlanImages.zip", zip.getUri().toString());
        File images = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PlanImages");
        // The version file must still be absent while only the download is queued.
        assertFalse(new File(images, "PlanImages.txt").exists());

        // The download is done here, then reported; the zip is unpacked where the preview looks.
        try (InputStream in = new URL(zip.getUri().toString()).openStream()) {
            // The shadow manager fetches nothing, so the test copies the file into the destination
            // the request named before marking it successful.
            Files.copy(in, new File(zip.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        zip.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File covers = new File(images, "MixCoverPage/" + App.CustomerPurpose);
        // Done means both that the cover image exists and that the zip file is gone, so the test
        // waits for unpacking and clean-up together.
        waitFor(() -> new File(covers, "Cover.png").exists() && !new File(zip.getDestination().getPath()).exists());
        // The stored version is "1.0", written only after the covers were in place.
        assertEquals("1.0", new String(Files.readAllBytes(new File(images, "PlanImages.txt").toPath())));
        // App.ImageFolderName is a static read by ImageCategory, so it is set before the page
        // count is asked for; one page is expected.
        App.ImageFolderName = "MixCoverPage";
        assertEquals(1, new ImageCategory(screen).GetNumberOfPages());
    }

    @Test
    public void membersAreStoredEditedDeletedAndRestored() {
        // The controller is kept so the screen can be paused, stopped and destroyed later to
        // trigger the backup.
        ActivityController<FamilyProtector> controller = Robolectric.buildActivity(FamilyProtector.class).setup();
        FamilyProtector screen = controller.get();
        // The third member has an empty prefix and is stored as the bare name, with no leading
        // space.
        createFamily(screen, new String[][] {{"Mr.", "Ravi Kumar", "40", "Head / Self"},
                {"Mrs.", "Sita Kumar", "35", "Spouse"}, {"", "Anu", "10", "Daughter"}});
        List<FamilyProtectorModal> families = db.getFamily();
        // Three members make a single family, listed under its head with the prefix joined to the
        // name.
        assertEquals(1, families.size());
        assertEquals("Mr. Ravi Kumar", families.get(0).getProposerName());
        String family = families.get(0).getFamilyUniqueId();
        // Only the Head / Self member has the head flag, and members come back in the order they
        // were entered.
        assertMembers(family, "Mr. Ravi Kumar|40|Head / Self|true", "Mrs. Sita Kumar|35|Spouse|false", "Anu|10|Daughter|false");

        press(screen, R.id.EditFamily);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.FamilyMemebrRecycler);
        // The edit sheet lists all three members, and row 0 is the head.
        assertEquals(3, rows.getAdapter().getItemCount());
        press(rows.getChildAt(0), R.id.MemberEdit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The stored prefix is split off the name again.
        assertEquals("Ravi Kumar", text(edit, R.id.UserNameOptions));
        assertEquals("Mr.", ((Spinner) edit.findViewById(R.id.PrefixOptions)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.AgeOptions)).setText("41");
        press(edit.findViewById(R.id.AddingMember), View.NO_ID);
        // Row 1 is the spouse; Done then keeps the same family id rather than creating a new
        // family.
        press(rows.getChildAt(1), R.id.MemberDelete);
        press(sheet.findViewById(R.id.DoneAddingMember), View.NO_ID);
        assertEquals(family, db.getFamily().get(0).getFamilyUniqueId());
        assertMembers(family, "Mr. Ravi Kumar|41|Head / Self|true", "Anu|10|Daughter|false");

        // Leaving the screen backs the family up; the next start finds the database copied afresh
        // from the assets, with no members, and restores them.
        controller.pause().stop().destroy();
        // Emptying the table leaves it as a fresh copy from the assets would be, with no members.
        db.deleteFamily("FAMILYMEMBERS", null, null);
        FamilyProtector again = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        idle();
        // The restored family is selected by its head's name and keeps the age of 41 and two
        // members under the same id.
        assertEquals("Mr. Ravi Kumar", ((Spinner) again.findViewById(R.id.SelectFamily)).getSelectedItem());
        assertMembers(family, "Mr. Ravi Kumar|41|Head / Self|true", "Anu|10|Daughter|false");
    }

    @Test
    public void aFamilyIsKeptWhenTheAppEndsWithTheScreenOpen() {
        FamilyProtector screen = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        createFamily(screen, new String[][] {{"Mr.", "Ravi Kumar", "40", "Head / Self"}});
        // The process ends without the screen being destroyed; the next process copies the
        // database afresh from the assets.
        db.close();
        // Clearing DBAdapter's static adapter field makes getAdapter build a new adapter, as a new
        // process would, and the table is then empty.
        ReflectionHelpers.setStaticField(DBAdapter.class, "adapter", null);
        db = DBAdapter.getAdapter(screen, App.GetDataBasePath(screen));
        assertTrue(db.getFamily().isEmpty());
        FamilyProtector again = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        idle();
        // The family still comes back even though no screen was destroyed, so the backup cannot
        // depend on onDestroy.
        assertEquals("Mr. Ravi Kumar", ((Spinner) again.findViewById(R.id.SelectFamily)).getSelectedItem());
    }

    @Test
    public void twoMembersPlansAreComputedAndSummedByYear() {
        FamilyProtector screen = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        BIMData[] plans = familyWithTwoPlans(screen);
        // The grid lists the plans by the member's age, youngest first.
        GridView grid = screen.findViewById(R.id.PlanControler);
        // The plan of the 35-year-old member comes first, being the younger one.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("857 - Jeevan Akshay - VII", text(grid.getAdapter().getView(0, null, grid), R.id.GridPlan));
        // A single-premium plan shows its premium after "Single: ".
        assertEquals("Single: 1018000", text(grid.getAdapter().getView(0, null, grid), R.id.GridPremium));
        assertEquals("859 - Saral Jeevan Bima", text(grid.getAdapter().getView(1, null, grid), R.id.GridPlan));

        report(screen);
        List<Illustrtaion> years = Logic.ReportIllustration;
        // Year 0 pays both members' total premiums and returns nothing yet.
        assertEquals(plans[0].getTotalPremium() + plans[1].getTotalPremium(), years.get(0).getCurrentPremium());
        assertEquals(0, years.get(0).getLicReturns());
        // A year with no returns names no one.
        assertEquals("", years.get(0).getGivenUser());
        // The annuity is paid from the second year; the names of the year's plans are listed.
        assertTrue(years.get(1).getLicReturns() > 0);
        assertEquals("Mr. Ravi Kumar And Mrs. Sita Kumar", years.get(1).getGivenUser());
        // These are running totals over all years, checked against the Total row of the HTML
        // table.
        long premiums = 0, returns = 0;
        for (Illustrtaion year : years) {
            premiums += year.getCurrentPremium();
            returns += year.getLicReturns();
        }
        String html = App.FamilyResultHtml;
        assertTrue(html, html.contains("<tr><th>Total</th><th>" + premiums + "</th><th>" + returns + "</th>"));
        // The head's row lists name, relation, age, plan and sum, in that order.
        assertTrue(html, html.contains("<td>Mr. Ravi Kumar</td><td>Head / Self</td><td>40</td><td>859 - Saral Jeevan Bima</td><td>500000</td>"));
        assertTrue(html, html.contains("<p>Proposal for Mr. Ravi Kumar, age 40</p>"));
    }

    @Test
    public void everyPreviewSumsThePlansAddedSinceTheScreenOpened() {
        // Plans added on an earlier visit that was left without a preview are not summed again.
        ActivityController<FamilyProtector> earlier = Robolectric.buildActivity(FamilyProtector.class).setup();
        // The earlier visit adds two plans and is destroyed without a preview.
        familyWithTwoPlans(earlier.get());
        earlier.pause().stop().destroy();
        FamilyProtector screen = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        BIMData saral = addPlan(screen, "Term", "859 - Saral Jeevan Bima", Sp_859.class, R.id.sum_etxt, "500000");
        report(screen);
        // Year 0 equals the one plan added on this visit, so the two plans from the earlier visit
        // are not in the sum.
        assertEquals(saral.getTotalPremium(), Logic.ReportIllustration.get(0).getCurrentPremium());
        int years = Logic.ReportIllustration.size();
        // A second preview sums the same plan again.
        report(screen);
        // The second preview gives the same number of years and the same year-0 premium, so a
        // preview does not add onto the totals of the one before.
        assertEquals(years, Logic.ReportIllustration.size());
        assertEquals(saral.getTotalPremium(), Logic.ReportIllustration.get(0).getCurrentPremium());
    }

    @Test
    public void theReportIsShownAndItsPdfMadeOnlineOnLandscapeA4() throws Exception {
        FamilyProtector screen = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        familyWithTwoPlans(screen);
        Intent result = report(screen);
        // The report opens the result screen with the intent checked below.
        assertEquals(BLISSFamilyProtectorResult.class.getName(), result.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(BLISSFamilyProtectorResult.class, result).setup().get();
        WebView page = shown.findViewById(R.id.familyWebView);
        // The web view shows exactly the HTML the report stored in App.FamilyResultHtml.
        assertEquals(App.FamilyResultHtml, shadowOf(page).getLastLoadDataWithBaseURL().data);
        press(shown, R.id.fabShare);
        // The share button opens an options dialog, where landscape and A4 are chosen before
        // Download Now.
        Dialog options = ShadowDialog.getLatestDialog();
        ((RadioButton) options.findViewById(R.id.OrientationLandscape)).setChecked(true);
        ((RadioButton) options.findViewById(R.id.PaperA4)).setChecked(true);
        press(options.findViewById(R.id.DownloadNow), View.NO_ID);

        // The one-element array lets the lambda keep the intent it polls for, because
        // getNextStartedActivity consumes it and a second call would return nothing.
        Intent[] viewer = {null};
        waitFor(() -> (viewer[0] = shadowOf(shown).getNextStartedActivity()) != null);
        assertEquals(PdfViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        // The PDF viewer gets the file's path as "document_path".
        File pdf = new File(viewer[0].getStringExtra("document_path"));
        assertEquals("FamilyProtectorOnline.pdf", pdf.getName());
        PdfReader reader = new PdfReader(pdf.getPath());
        Rectangle size = reader.getPageSizeWithRotation(1);
        // Width greater than height on page 1, with rotation applied, means the page is landscape.
        assertTrue(size.getWidth() + "x" + size.getHeight(), size.getWidth() > size.getHeight());
        // The spouse's name in the page text shows that the family table made it into the PDF.
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Mrs. Sita Kumar"));
    }

    @Test
    public void plansAreRefusedOutsideTheirAgesOrWithoutACalculator() {
        FamilyProtector screen = Robolectric.buildActivity(FamilyProtector.class).setup().get();
        // A single head aged 70, who is outside the first plan's range but inside the third's.
        createFamily(screen, new String[][] {{"Mr.", "Hari Lal", "70", "Head / Self"}});
        // Saral Jeevan Bima takes ages 18 to 65.
        pick(screen, "Term", "859 - Saral Jeevan Bima");
        press(screen, R.id.AddPlan);
        // The toast names the plan number, the member and the age, and nothing is started.
        assertEquals("Sorry, Plan No 859 Can Not Be Offered To Mr. Hari Lal On Age 70.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        pick(screen, "Endowment", "814 - New Endowment Plan");
        press(screen, R.id.AddPlan);
        // Plan 814 has no calculator, so it gets a different toast and still starts nothing.
        assertEquals("This Plan Has Not Been Implemented Yet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Jeevan Akshay-VII takes ages 30 to 85.
        pick(screen, "Pension", "857 - Jeevan Akshay-VII");
        press(screen, R.id.AddPlan);
        // Age 70 is within 30 to 85, so the calculator opens and the member's age is passed as AGE
        // in the "bundle" extra.
        Intent plan = shadowOf(screen).getNextStartedActivity();
        assertEquals(Pe_857.class.getName(), plan.getComponent().getClassName());
        assertEquals(70, plan.getBundleExtra("bundle").getInt("AGE"));
    }

    /** The members of the family as name|age|relation|head, in stored order. */
    private void assertMembers(String family, String... expected) {
        // getFamily with an id lists that family's members, while getFamily without one lists the
        // families.
        List<FamilyProtectorModal> members = db.getFamily(family);
        assertEquals(expected.length, members.size());
        for (int i = 0; i < expected.length; i++) {
            FamilyProtectorModal m = members.get(i);
            assertEquals(expected[i], m.getProposerName() + "|" + m.getProposerAge() + "|" + m.getProposerRelation() + "|" + m.isFamilyHead());
        }
    }

    /** New Family: each member {prefix, name, age, relation} added in the sheet, then saved. */
    static void createFamily(FamilyProtector screen, String[][] members) {
        // One sheet gathers all the members: each AddingMember press stores the fields as one
        // member, and Done saves the family.
        press(screen, R.id.CreateNewFamily);
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (String[] member : members) {
            // The spinners are set before the text fields for each member.
            choose(sheet.findViewById(R.id.PrefixOptions), member[0]);
            choose(sheet.findViewById(R.id.RelationOptions), member[3]);
            ((EditText) sheet.findViewById(R.id.UserNameOptions)).setText(member[1]);
            ((EditText) sheet.findViewById(R.id.AgeOptions)).setText(member[2]);
            press(sheet.findViewById(R.id.AddingMember), View.NO_ID);
        }
        press(sheet.findViewById(R.id.DoneAddingMember), View.NO_ID);
    }

    /** Ravi (40, head) with Saral Jeevan Bima of 5 lakh, Sita (35) with Jeevan Akshay-VII of 10 lakh. */
    static BIMData[] familyWithTwoPlans(FamilyProtector screen) {
        createFamily(screen, new String[][] {{"Mr.", "Ravi Kumar", "40", "Head / Self"}, {"Mrs.", "Sita Kumar", "35", "Spouse"}});
        BIMData saral = addPlan(screen, "Term", "859 - Saral Jeevan Bima", Sp_859.class, R.id.sum_etxt, "500000");
        // PreparePlanFor chooses whose plan the next Add Plan makes. The first plan went to the
        // head, who was selected at that point, as the report's head row shows.
        choose(screen.findViewById(R.id.PreparePlanFor), "Mrs. Sita Kumar");
        BIMData akshay = addPlan(screen, "Pension", "857 - Jeevan Akshay-VII", Pe_857.class, R.id.pre_bud_etxt, "1000000");
        return new BIMData[] {saral, akshay};
    }

    /** Adds the plan for the chosen member: its calculator, opened as Add Plan opens it, returns it. */
    static <T extends Activity> BIMData addPlan(FamilyProtector screen, String type, String plan, Class<T> calculator, int amountField, String amount) {
        // The type is chosen before the plan, so the plan list offers that type's plans.
        pick(screen, type, plan);
        press(screen, R.id.AddPlan);
        Intent start = shadowOf(screen).getNextStartedActivity();
        // A refused plan starts nothing, and the toast then becomes the failure message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), start);
        T calc = Robolectric.buildActivity(calculator, start).setup().get();
        // The amount field gets focus before its text is set, as it would when a user types into
        // it.
        calc.findViewById(amountField).requestFocus();
        ((EditText) calc.findViewById(amountField)).setText(amount);
        // button1 finishes the calculator with a result, which is checked before it is handed on.
        press(calc, R.id.button1);
        assertTrue(calc.isFinishing());
        Intent back = shadowOf(calc).getResultIntent();
        // receiveResult passes the calculator's result code and intent to the screen's
        // onActivityResult, which adds the plan for the chosen member.
        shadowOf(screen).receiveResult(start, shadowOf(calc).getResultCode(), back);
        idle();
        // The BIMData returned is the same one the screen received, so tests can compare premiums
        // with the report.
        return (BIMData) back.getBundleExtra("bundle").getSerializable("bim");
    }

    /** Preview Family Report, then Preview in its sheet; gives the screen that opened. */
    static Intent report(FamilyProtector screen) {
        // Preview Family Report opens a sheet, and OkPreview inside it runs the report and starts
        // the next screen.
        press(screen, R.id.PreviewFamilyProtector);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.OkPreview), View.NO_ID);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // If nothing started, the latest toast becomes the failure message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        return next;
    }

    static void pick(FamilyProtector screen, String type, String plan) {
        // The type list is set before the plan list, which offers only that type's plans.
        choose(screen.findViewById(R.id.PlansTypeList), type);
        choose(screen.findViewById(R.id.PlansList), plan);
    }

    /** Clicks the view (or its child with this id) and lets the screen's work finish. */
    static void press(Object root, int id) {
        // An Activity is searched by id. With View.NO_ID the object is the view itself; otherwise
        // the view's child with that id is used.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : id == View.NO_ID ? (View) root : ((View) root).findViewById(id);
        // Resetting first means a toast read after this click came from it, not from an earlier
        // step.
        ShadowToast.reset();
        view.performClick();
        idle();
    }

    static String text(Object root, int id) {
        // A Dialog is searched directly; anything else must be a View, or the cast fails.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
