/*
 * Drives the main menu and the screens it leads to, checking which activity each label starts and
 * what that screen then shows. Each test builds an activity with Robolectric's setup, clicks a
 * label or view, and reads the next started intent from the activity's shadow. It then either
 * compares the intent's target class or builds the target with that intent to check its views.
 * Tests that depend on registration call status first. The knowledge-centre and offer tests call
 * idle or waitFor before asserting on work that finishes after the click.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;

import register.AppStatus;
import util.DBAdapter;

/** The main menu's plan lists, plan information, knowledge centre, settings, forms, about and offer. */
public class MainMenuScreensTest extends AppTestCase {

	@Test
	public void mainMenuItemsOpenTheirScreens() {
		// Demo mode is set before the menu is built so the test runs in the same state as
		// demoOpensOnly917And817.
		status("Demo");
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Each row pairs the visible label with the activity class its click must start. Labels
		// must match exactly, including the newline inside "Knowledge\nCenter".
		String[][] items = { { "Specific Plan", SpecificPlan.class.getName() },
				{ "Withdrawal Plans", Withdrawal_planlist.class.getName() }, { "Plan Info", Plan_info.class.getName() },
				{ "Forms", AppWebView.class.getName() }, { "Knowledge\nCenter", Know_center.class.getName() },
				{ "Finance Calc", FinanceMenu.class.getName() }, { "Setting", Setting_list.class.getName() },
				{ "About Us", About_us.class.getName() } };
		for (String[] item : items) {
			// The label is passed as the assertion message, so a failure names the menu item that
			// went to the wrong screen.
			assertEquals(item[0], item[1], clickItem(menu, item[0]).getComponent().getClassName());
		}
	}

	@Test
	public void planListsOpenEveryCalculatorAsAPlanSpecificCalculation() {
		// Registered mode is needed here because in demo mode most plan items open nothing, and
		// the null check below would fail.
		status("Register");
		// Both lists put their plans in a GridView with the same id, so one loop covers both.
		for (Class<? extends Activity> list : new Class[] { SpecificPlan.class, Withdrawal_planlist.class }) {
			Activity screen = Robolectric.buildActivity(list).setup().get();
			GridView grid = screen.findViewById(R.id.gridView1);
			// The loop walks the adapter's count rather than a fixed list, so any plan added to
			// either grid is checked too.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				String label = (String) grid.getAdapter().getItem(i);
				Intent intent = clickItem(screen, label);
				assertNotNull(label + " opened nothing", intent);
				Bundle bundle = intent.getBundleExtra("bundle");
				// Both flags travel inside the Bundle extra named "bundle". A flag that was never
				// put reads as false, so a missing PLAN_SPECIFIC fails the test.
				assertTrue(label, bundle.getBoolean("PLAN_SPECIFIC") && !bundle.getBoolean("PLAN_ADDED"));
			}
		}
	}

	@Test
	public void demoOpensOnly917And817() {
		status("Demo");
		Activity specific = Robolectric.buildActivity(SpecificPlan.class).setup().get();
		// In demo mode a locked plan starts no activity and shows the registration dialog instead.
		assertNull(clickItem(specific, "914 \n(New Endowment Plan)"));
		assertEquals("Please Register Your Application For Full Features!", dialogMessage());
		// Plan 917 stays open in demo mode and starts its own calculator.
		assertEquals(Si_917.class.getName(), clickItem(specific, "917 \n(Single Premium Plan)").getComponent().getClassName());

		Activity withdrawn = Robolectric.buildActivity(Withdrawal_planlist.class).setup().get();
		// The withdrawn-plans list follows the same rule: 816 is locked and 817 opens.
		assertNull(clickItem(withdrawn, "816 \n(New Bima Bachat)"));
		assertEquals(Si_817.class.getName(), clickItem(withdrawn, "817 \n(Single Premium Plan)").getComponent().getClassName());
	}

	@Test
	public void planInfoShowsThePlansLimitsAndItsTextIsShared() throws Exception {
		status("Demo");
		Activity info = Robolectric.buildActivity(Plan_info.class).setup().get();
		Intent intent = clickItem(info, "914 \n(New Endowment Plan)");
		// Plan info passes the plan number on as the string extra "plan", which PlanInfoDetails
		// reads.
		assertEquals("914", intent.getStringExtra("plan"));
		Activity details = Robolectric.buildActivity(PlanInfoDetails.class, intent).setup().get();
		// The database path is built from the package name, the same directory the app's rate
		// database lives in.
		DBAdapter db = DBAdapter.getAdapter(details, "/data/data/" + details.getPackageName() + "/databases/");
		// The limits come back keyed by column index. Key 9 must equal the shown name and key 2
		// the shown minimum age.
		Map<Integer, String> plan = db.getPlanDefaultsInfo("PLANS", "914");
		assertEquals(plan.get(9), text(details, R.id.p_name_txtV));
		assertEquals(plan.get(2), text(details, R.id.p_minAge_txtV));
		// Every plan the list offers has its limits in the rate database.
		GridView grid = info.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid label is clicked only to read the plan number it would pass on.
			String each = clickItem(info, (String) grid.getAdapter().getItem(i)).getStringExtra("plan");
			assertFalse(each, db.getPlanDefaultsInfo("PLANS", each).isEmpty());
		}

		// The detail page is built directly with the same "plan" extra, without going through the
		// list.
		Activity page = Robolectric.buildActivity(PlanDetailActivity.class,
				new Intent().putExtra("plan", "914")).setup().get();
		shadowOf(page).clickMenuItem(R.id.share_details);
		// The share goes through a chooser, so the send intent itself sits in EXTRA_INTENT of the
		// started intent.
		Intent shared = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		BufferedReader asset = new BufferedReader(new InputStreamReader(page.getAssets().open("Plan/Plan_914.txt")));
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		// The shared text starts with a newline followed by the first line of the plan's text
		// asset.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n" + asset.readLine()));
	}

	@Test
	public void knowledgeCentreSavesTheSlideAndSharesIt() throws Exception {
		Activity form = Robolectric.buildActivity(Know_center.class).setup().get();
		((EditText) form.findViewById(R.id.pr_for_name_etxt)).setText("Amit Shah");
		((EditText) form.findViewById(R.id.agent_name_etxt)).setText("Ravi Kumar");
		((EditText) form.findViewById(R.id.agent_mobile_etxt)).setText("9876543210");
		// Preview starts KC_present with the three typed fields.
		form.findViewById(R.id.preview_button).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();

		Activity slide = Robolectric.buildActivity(KC_present.class, intent).setup().get();
		// The client's name appears under a "Presentation For" line.
		assertEquals("Presentation For\nAmit Shah", text(slide, R.id.for_textView));
		// The agent's name is followed by the mobile number in brackets.
		assertEquals("Presentation By\nRavi Kumar [9876543210]", text(slide, R.id.by_textView));
		slide.findViewById(R.id.share_button).performClick();
		// Share first asks for a file name in a dialog.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.UserInput)).setText("amit");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending work is run here so the save and the share have happened before the started
		// intent is read.
		idle();
		Intent shared = shadowOf(slide).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		// The saved image must not be empty, and its name is the typed name with a .gif extension.
		assertTrue(new File(image.getPath()).length() > 0);
		assertTrue(image.getPath().endsWith("Bliss Tab Plus/amit.gif"));

		// a second save that fails is told, and the old slide is not shared in its place
		File folder = new File(image.getPath()).getParentFile();
		// The folder is replaced by a plain file of the same name so the next save has nowhere to
		// write. The image must be deleted before the folder can be, hence the chained order.
		assertTrue(new File(image.getPath()).delete() && folder.delete() && folder.createNewFile());
		slide.findViewById(R.id.share_button).performClick();
		name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.UserInput)).setText("ravi");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A failed save starts no share.
		assertNull(shadowOf(slide).getNextStartedActivity());
		assertEquals("Save failed, please try again later!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOpenTheSignatureAndToggleTheAds() {
		Activity settings = Robolectric.buildActivity(Setting_list.class).setup().get();
		assertEquals(AgentProfileActivity.class.getName(), clickItem(settings, "Signature").getComponent().getClassName());
		// Each click flips the ads flag, read back through a fresh AppStatus: the first click
		// gives "TRUE".
		clickItem(settings, "Hide/Show Ads ");
		assertEquals("TRUE", new AppStatus(settings).getAdds_visibility());
		// The second click sets the flag back to "FALSE" and shows the toast checked below.
		clickItem(settings, "Hide/Show Ads ");
		assertEquals("Ads Hide Feature Active.", ShadowToast.getTextOfLatestToast());
		assertEquals("FALSE", new AppStatus(settings).getAdds_visibility());
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity about = Robolectric.buildActivity(About_us.class).setup().get();
		// The version text ends with a newline.
		assertEquals("BLISS TAB PLUS ver 2022-05-31\n", text(about, R.id.Version_txtView));
	}

	@Test
	public void theOfferFromTheServerShowsAsHeaderThatOpensThePopUp() throws Exception {
		status("Demo");
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		TextView header = menu.findViewById(R.id.tv_offer_header);
		// The header stays hidden until the offer arrives, so the test polls rather than asserting
		// at once.
		waitFor(() -> header.getVisibility() == View.VISIBLE);
		assertEquals("Renew your licence at the renewal price", header.getText().toString());
		header.performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(OfferDialogActivity.class.getName(), intent.getComponent().getClassName());

		// A device creates the manifest's providers at start; Robolectric only on first use.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.velberio.bliss_norvorix.com.squareup.picasso");
		// The pop-up is built with the header's intent so it shows the same offer.
		Activity offer = Robolectric.buildActivity(OfferDialogActivity.class, intent).setup().get();
		assertEquals("Renew Now", text(offer, R.id.tv_btn_1));
		assertEquals("Know More", text(offer, R.id.tv_btn_2));
		ImageView image = offer.findViewById(R.id.img_popup);
		// The pop-up image loads asynchronously, so the test waits until a drawable is set.
		waitFor(() -> image.getDrawable() != null);
		offer.findViewById(R.id.tv_btn_2).performClick();
		// The second button opens a view intent whose data is the offer's address.
		assertEquals(Uri.parse("http://www.vendor.example"), shadowOf(offer).getNextStartedActivity().getData());
	}
}
