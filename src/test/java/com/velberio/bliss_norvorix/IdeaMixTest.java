/*
 * Runs MainActivity's mix from plan choice to report. mix builds MainActivity for a type and
 * registration status, addPlan runs a plan calculator for result and hands its answer back, and
 * preview clicks Preview and builds the IdeaMixActivity it starts. From the presentation the theme
 * and SaveAs screens lead to PDFs read back with iText, and saving or loading goes through
 * SavedPlans. Results pass back by hand with receiveResult, since the built activities share no
 * stack, and idle follows each click whose result waits on the main looper.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import norvorix.BIMData;
import norvorix.PreviewModel;

import static com.velberio.bliss_norvorix.CalculatorScreen.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Idea Mix and the pension mix: plans added through their calculators in MainActivity, the
 * presentation and its PDF report in IdeaMixActivity, and mixes saved and loaded through
 * SavedPlans.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeaMixTest extends AppTestCase {

    /**
     * The test Application, used to build the mix intent and to find the external files folder the
     * report is written to.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The mix's and the presentation's AsyncTasks run at once; their results still go
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void twoPlanMixReachesThePresentationWithItsTotals() {
        MainActivity main = mix("Mixing", "Register");
        addPlan(main, "914", "Ravi Kumar", "500000");
        addPlan(main, "915", null, "300000");

        // The mix table holds a header row plus one row per added plan, so two plans give three
        // children.
        TableLayout table = main.findViewById(R.id.table);
        assertEquals(3, table.getChildCount());
        // Column 9 of each plan row is its total premium; the total field must equal their sum,
        // e.g. totals 5000 and 7000 give "12000".
        int first = rowTotal(table, 1), second = rowTotal(table, 2);
        assertTrue(first > 0 && second > 0);
        assertEquals(String.valueOf(first + second),
                ((EditText) main.findViewById(R.id.tpp_etxt)).getText().toString());

        IdeaMixActivity presentation = preview(main);
        Intent shown = presentation.getIntent();
        // planNolist in the presentation's bundle has one entry per added plan.
        assertEquals(2, shown.getBundleExtra("bundle").getStringArrayList("planNolist").size());
        Map<Integer, PreviewModel> years = model(shown).getLinkedMap();
        assertFalse(years.isEmpty());
        int premiums = 0;
        long received = 0;
        // The presentation's totals must match the model's year rows: all premiums against
        // tpp_txtV, all amounts received against sb_txtV.
        for (PreviewModel year : years.values()) {
            premiums += year.getPremium();
            received += year.getAmountRecieved();
        }
        assertTrue(premiums > 0);
        assertEquals(String.valueOf(premiums), text(presentation, R.id.tpp_txtV));
        assertEquals(String.valueOf(received), text(presentation, R.id.sb_txtV));
        // The name shown is the first plan's, since the second plan was added without one.
        assertEquals("Ravi Kumar", text(presentation, R.id.name_txtv));
        // the year table: its header row, then one row a year
        assertEquals(years.size() + 1, ((TableLayout) presentation.findViewById(R.id.table)).getChildCount());
    }

    @Test
    public void pdfReportIsWrittenWithTheClientAndOpenedThroughTheProvider() throws Exception {
        MainActivity main = mix("Mixing", "Register");
        addPlan(main, "914", "Meena Shah", "500000");
        addPlan(main, "915", null, "300000");
        IdeaMixActivity presentation = preview(main);
        // The model's age is needed to find the report, whose file name ends in it.
        int age = model(presentation.getIntent()).getAge();

        // The presentation asks for a theme first: the agent turns to the third cover, titles the
        // report and selects; the choice makes the report.
        ShadowActivity.IntentForResult theme = shadowOf(presentation).getNextStartedActivityForResult();
        // The theme screen is started for result with request code 101 as soon as the presentation
        // opens.
        assertEquals(101, theme.requestCode);
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, theme.intent).setup().get();
        ((ViewPager) themes.findViewById(R.id.viewpager)).setCurrentItem(2);
        ((EditText) themes.findViewById(R.id.title_et)).setText("Plan For Meena");
        themes.findViewById(R.id.select_button).performClick();
        Intent chosen = shadowOf(themes).getResultIntent();
        // The chosen cover comes back as a drawable id in text form under BMP_id; page 2 of the
        // pager gives e13.
        assertEquals(String.valueOf(R.drawable.e13), chosen.getStringExtra("BMP_id"));
        // The theme result is handed to the presentation by hand; idle then lets the report be
        // written.
        shadowOf(presentation).receiveResult(theme.intent, shadowOf(themes).getResultCode(), chosen);
        shadowOf(Looper.getMainLooper()).idle();

        // The report is named after the client and the age, e.g. a client aged 35 gives
        // "<name>_35.pdf" in the external files folder.
        File pdf = new File(app.getExternalFilesDir(null), "Meena Shah_" + age + ".pdf");
        assertTrue(pdf.length() > 0);
        String text = pdfText(pdf.getPath());
        assertTrue(text.contains("Meena Shah"));
        assertTrue(text.contains("Plan For Meena"));

        // After writing, the presentation starts a chooser whose EXTRA_INTENT is the view intent.
        Intent chooser = shadowOf(presentation).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        // The PDF is offered as a content URI from the app's provider rather than as a file path,
        // and the path ends in the PDF's name.
        assertEquals("content", uri.getScheme());
        assertEquals("com.velberio.bliss_norvorix.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(pdf.getName()));
    }

    @Test
    public void mailWithoutACoverSavesAWholePdfWithTheModeWiseTable() throws Exception {
        MainActivity main = mix("Mixing", "Register");
        addPlan(main, "914", "Suresh Nair", "500000");
        IdeaMixActivity presentation = preview(main);
        ShadowActivity.IntentForResult theme = shadowOf(presentation).getNextStartedActivityForResult();
        // The theme is cancelled with no data, so no cover is chosen before mailing.
        shadowOf(presentation).receiveResult(theme.intent, Activity.RESULT_CANCELED, null);

        presentation.findViewById(R.id.btn_SendMail).performClick();
        ShadowActivity.IntentForResult save = shadowOf(presentation).getNextStartedActivityForResult();
        // Mail first asks SaveAs for a file name, with request code 1.
        assertEquals(1, save.requestCode);
        SaveAs saver = Robolectric.buildActivity(SaveAs.class, save.intent).setup().get();
        ((EditText) saver.findViewById(R.id.filename)).setText("nair_mail");
        saver.findViewById(R.id.save_btn).performClick();
        Intent saved = shadowOf(saver).getResultIntent();
        shadowOf(presentation).receiveResult(save.intent, shadowOf(saver).getResultCode(), saved);
        shadowOf(Looper.getMainLooper()).idle();

        // The bundle's filepath plus the typed name and ".pdf" locate the saved file, and "Half
        // Yearly" in its text shows the mode-wise table was written.
        assertTrue(pdfText(saved.getBundleExtra("bundle").getString("filepath") + "/nair_mail.pdf").contains("Half Yearly"));
    }

    @Test
    public void savedMixLoadsBackWithTheSamePlans() {
        MainActivity main = mix("Mixing", "Register");
        addPlan(main, "914", "Anil Rao", "500000");
        addPlan(main, "915", null, "300000");

        main.findViewById(R.id.btnSave).performClick();
        // Saving a mix starts SavedPlans for result with request code 1.
        ShadowActivity.IntentForResult save = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, save.requestCode);
        SavedPlans saver = Robolectric.buildActivity(SavedPlans.class, save.intent).setup().get();
        ((EditText) saver.findViewById(R.id.filename)).setText("anil");
        saver.findViewById(R.id.save_btn).performClick();
        shadowOf(main).receiveResult(save.intent, shadowOf(saver).getResultCode(),
                shadowOf(saver).getResultIntent());
        // The mix lands in a fixed folder on /sdcard, named by the typed name plus ".btp".
        File saved = new File("/sdcard/Bliss Tab Plus/anil.btp");
        assertTrue(saved.length() > 0);

        // A second MainActivity starts empty, so any plans it later shows came from the file.
        MainActivity other = mix("Mixing", "Register");
        other.findViewById(R.id.btnLoad).performClick();
        ShadowActivity.IntentForResult open = shadowOf(other).getNextStartedActivityForResult();
        assertEquals(2, open.requestCode);
        // Loading uses SavedPlans with request code 2; visible() lets the list lay out child views
        // for getChildAt, and idle lets it fill.
        SavedPlans opener = Robolectric.buildActivity(SavedPlans.class, open.intent).setup().visible().get();
        ListView files = opener.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        int at = -1;
        // The loop keeps the last matching position; -1 means the file is not listed.
        for (int i = 0; i < files.getCount(); i++) {
            if ("anil.btp".equals(files.getItemAtPosition(i))) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        files.performItemClick(files.getChildAt(at), at, at);
        // Picking a file finishes SavedPlans at once, and its result is then given to the second
        // mix.
        assertTrue(opener.isFinishing());
        shadowOf(other).receiveResult(open.intent, shadowOf(opener).getResultCode(),
                shadowOf(opener).getResultIntent());

        ArrayList<BIMData> loaded = other.getPremiumData();
        ArrayList<BIMData> added = main.getPremiumData();
        assertEquals(2, loaded.size());
        // Plans load in the order they were added, each with the same plan, sum and total premium.
        for (int i = 0; i < 2; i++) {
            assertEquals(added.get(i).getPlan(), loaded.get(i).getPlan());
            assertEquals(added.get(i).getSumAssured(), loaded.get(i).getSumAssured());
            assertEquals(added.get(i).getTotalPremium(), loaded.get(i).getTotalPremium());
        }
        TableLayout table = other.findViewById(R.id.table);
        assertEquals(3, table.getChildCount());
        // Column 3 of a plan row shows its plan number; row 2 is the second plan.
        assertEquals("915", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(3)).getText().toString());
    }

    @Test
    public void deleteDropsTheTickedPlansAndTheirRows() {
        MainActivity main = mix("Mixing", "Register");
        addPlan(main, "914", "Kiran Joshi", "500000");
        addPlan(main, "915", null, "300000");
        TableLayout table = main.findViewById(R.id.table);
        // Only the ticked plans go: the second one is unticked.
        ((CheckBox) ((TableRow) table.getChildAt(2)).getChildAt(0)).setChecked(false);

        // Added rows start ticked, so with the second one unticked only the first plan is dropped.
        main.findViewById(R.id.btnDelete).performClick();

        // Only 915 remains, now in row 1 under the header.
        assertEquals(1, main.getPremiumData().size());
        assertEquals(915, main.getPremiumData().get(0).getPlan());
        assertEquals(2, table.getChildCount());
        assertEquals("915", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(3)).getText().toString());
    }

    @Test
    public void demoVersionRefusesToSaveAMix() {
        MainActivity main = mix("Mixing", "Demo");

        main.findViewById(R.id.btnSave).performClick();

        // In Demo, Save starts nothing and only shows the refusal dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refusal);
        assertEquals("Please Register Your Application For Full Features!",
                shadowOf(refusal).getMessage().toString());
    }

    @Test
    public void pensionMixBuysAnAnnuityAtMaturity() {
        MainActivity main = mix("Pension", "Register");
        // The pension type shows the annuity options, whose default is checked next.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pension_tl).getVisibility());
        Spinner option = main.findViewById(R.id.ann_opt_spinner);
        assertEquals("Returns of Purchase Price", option.getSelectedItem());
        addPlan(main, "914", "Lata Iyer", "500000");

        IdeaMixActivity presentation = preview(main);
        assertTrue(presentation.getIntent().getBooleanExtra("Pension", false));
        BIMData plan = main.getPremiumData().get(0);
        // The default option is stored on the plan as "F -", with yearly annuity payments.
        assertEquals("F -", plan.getAnnuity_option_based_on());
        assertEquals("Yearly", plan.getAnnuity_mode());

        // The maturity buys the annuity: the rows run on to age 100, each year after the term
        // pays the annuity, and the last one returns the purchase price.
        Map<Integer, PreviewModel> years = model(presentation.getIntent()).getLinkedMap();
        // With age 35 from addPlan, rows run from age 35 to 100: 100 − 35 + 1 = 66 rows.
        assertEquals(100 - plan.getAge() + 1, years.size());
        // The maturity year is the start year plus the term; that year's row holds the purchase
        // price.
        int maturityYear = plan.getYear(plan.getDate()) + plan.getTerm();
        int purchasePrice = years.get(maturityYear).getPuchasePrice();
        assertTrue(purchasePrice > 0);
        PreviewModel annuity = years.get(maturityYear + 1);
        assertEquals(0, annuity.getPremium());
        assertTrue(annuity.getAmountRecieved() > 0);
        // maturityYear − term is the start year, so adding 100 − 35 = 65 reaches the row for age
        // 100, the last one.
        assertEquals(purchasePrice, years.get(maturityYear - plan.getTerm() + 100 - plan.getAge())
                .getAmountRecieved());
    }

    @Test
    public void pensionMixTakesTheFifteenYearOptionAsItsOwn() {
        MainActivity main = mix("Pension", "Register");
        Spinner option = main.findViewById(R.id.ann_opt_spinner);
        // Position 3 is the "15 Year" option, which the plan stores as "D -", checked after the
        // preview as in the default case.
        option.setSelection(3);
        assertEquals("15 Year", option.getSelectedItem());
        addPlan(main, "914", "Lata Iyer", "500000");

        preview(main);
        assertEquals("D -", main.getPremiumData().get(0).getAnnuity_option_based_on());
    }

    private MainActivity mix(String type, String status) {
        // The status is set first so MainActivity is built under it.
        status(status);
        Bundle bun = new Bundle();
        // The kind of mix, "Mixing" or "Pension", goes under "type" in the bundle passed as "bun".
        bun.putString("type", type);
        Intent intent = new Intent(app, MainActivity.class).putExtra("bun", bun);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Picks the plan in the mix's list and adds it: its calculator opens, takes the client's name
     * and age 35 (first plan only; later plans take them from the mix) and the sum assured, and
     * hands its plan back to the mix.
     */
    private void addPlan(MainActivity main, String planNo, String name, String sum) {
        Spinner plans = main.findViewById(R.id.plans_list_spinner);
        // The plan is picked by its text; if no item matches, the earlier selection stays and that
        // plan is added instead.
        for (int i = 0; i < plans.getCount(); i++) {
            if (planNo.equals(plans.getItemAtPosition(i))) {
                plans.setSelection(i);
            }
        }
        main.findViewById(R.id.button1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Calculators are started for result with request code 0.
        assertEquals(0, started.requestCode);
        Activity calculator = Robolectric.buildActivity(activityClass(started.intent), started.intent)
                .setup().visible().get();
        // Only the first plan gets a name and age; later plans take them from the mix.
        if (name != null) {
            ((EditText) calculator.findViewById(R.id.name_etxt)).setText(name);
            Spinner age = calculator.findViewById(R.id.age_spinner);
            for (int i = 0; i < age.getCount(); i++) {
                if ("35".equals(age.getItemAtPosition(i))) {
                    age.setSelection(i);
                }
            }
        }
        EditText sumAssured = calculator.findViewById(R.id.sum_etxt);
        sumAssured.requestFocus();
        sumAssured.setText(sum);
        calculator.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing calculator shows its input passed; its result intent is then handed to the
        // mix by hand.
        assertTrue(calculator.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(calculator).getResultCode(),
                shadowOf(calculator).getResultIntent());
    }

    /** Preview: the mix is calculated and the presentation opens with it. */
    private IdeaMixActivity preview(MainActivity main) {
        main.findViewById(R.id.preview_button).performClick();
        // idle lets the mix's calculation result reach the main looper, which starts the
        // presentation.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IdeaMixActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(IdeaMixActivity.class, next).setup().get();
    }

    /** The PDF's text; iText's reader refuses a file that was not closed. */
    private static String pdfText(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs up to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page));
        }
        reader.close();
        return text.toString();
    }

    private static int rowTotal(TableLayout table, int row) {
        // Column 9 holds the row's total premium; parseInt fails the test if the text is not a
        // whole number.
        return Integer.parseInt(((TextView) ((TableRow) table.getChildAt(row)).getChildAt(9)).getText().toString());
    }
}
