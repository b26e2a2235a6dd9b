/*
 * Drives the start-up, login, one-time-password, licensing, referral and SMS registration screens
 * under Robolectric. The login, OTP, licensing and licence-file tests check that the app status is
 * still "Demo" at the end. A per-test setup stores a fixed Android ID in secure settings and then
 * builds an AppStatus, which each test reads after its flow. Several tests call
 * LicenseValidator.validate first, so the status is settled before a screen opens. Screen changes
 * are read from the next started intent through startedBy, and asynchronous replies are awaited
 * with the inherited waitFor.
 */
package com.velberio.bliss_norvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import register.AppStatus;
import register.Info_Text;
import register.SimpleCrypto;
import util.License;
import util.LicenseReader;

/** Licence, registration and login against the local licence server (which grants no licence). */
public class LicensingTest extends AppTestCase {

    /**
     * Written as ANDROID_ID before each test; its first five characters, "a1b2c", appear in the
     * SMS text and in the licence plain text below.
     */
    private static final String DEVICE_ID = "a1b2c3d4e5f60718";

    /**
     * Rebuilt for every test after the id is stored; each flow's outcome is read through it.
     */
    private AppStatus status;

    @Before
    public void setUpDevice() {
        // Stored before AppStatus and any activity are built, so every object a test creates sees
        // the same id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        status = new AppStatus(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newInstallStartsInDemoAtTheLoginAndSkipOpensTheMainMenu() {
        // A fresh install goes from the splash screen to LoginActivity.
        Intent next = startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Demo", status.getAppStatus());

        // Built from the splash screen's intent, so login receives whatever that intent carries.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Skip needs no mobile number and goes straight to the main menu.
        login.findViewById(R.id.text_skip).performClick();
        next = startedBy(login);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        GridView grid = menu.findViewById(R.id.gridView1);
        // More than five tiles show the menu is filled in demo; clickItem, from the base class,
        // yields the intent whose target is checked.
        assertTrue(grid.getAdapter().getCount() > 5);
        assertEquals(Licensing.class.getName(), clickItem(menu, "License App").getComponent().getClassName());
        assertEquals("Demo", status.getAppStatus());
    }

    @Test
    public void loginIsRefusedByTheServerAndTheAppStaysInDemo() throws Exception {
        // Validation runs before the login screen is built, so the login starts from a validated
        // demo state.
        new LicenseValidator(RuntimeEnvironment.getApplication(), null).validate();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile_no)).setText("9876543210");
        login.findViewById(R.id.txt_continue).performClick();

        // Waits for a dialog that is not the progress dialog; checking for non-null alone would
        // stop while the progress dialog is still up.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mobile number 9876543210 is not registered for BTABP.",
                shadowOf(refusal).getMessage().toString());
        assertEquals("Demo", status.getAppStatus());
        // A refused login leaves no stored registration record.
        assertNull(new Info_Text().getRegInfoFromText());

        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's handler runs and starts Licensing before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Licensing.class.getName(), startedBy(login).getComponent().getClassName());
    }

    @Test
    public void aShortMobileNumberGetsTheLoginsOwnMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile_no)).setText("987654321");
        login.findViewById(R.id.txt_continue).performClick();

        assertEquals("Please enter 10 digit mobile number to continue!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void otpScreenRejectsAShortPinAndTheServerRefusesAnIssuedLookingKey() throws Exception {
        new LicenseValidator(RuntimeEnvironment.getApplication(), null).validate();
        OneTimePasswordVerification otp = Robolectric.buildActivity(OneTimePasswordVerification.class).setup().get();
        EditText key = otp.findViewById(R.id.editLicenseKey);
        EditText pin = otp.findViewById(R.id.editPin);
        View verify = otp.findViewById(R.id.btnVerify);

        // The key field rewrites its input: "btabp-0123456789abcdefghij" becomes
        // "BTABP0123456789ABCDEFGHIJ", with the dash dropped and the letters upper-cased.
        key.setText("btabp-0123456789abcdefghij");
        assertEquals("BTABP0123456789ABCDEFGHIJ", key.getText().toString());
        // A three-digit pin is refused on the field itself; the error text is matched exactly,
        // spelling included.
        pin.setText("123");
        verify.performClick();
        assertEquals("Not A Valid Licnese Pin.", pin.getError().toString());

        // Five digits pass the pin check. The reply "No Record Found!" is then searched for among
        // all views of the window.
        pin.setText("12345");
        verify.performClick();
        waitFor(() -> find(otp.getWindow().getDecorView(), "No Record Found!") != null);
        assertEquals("Demo", status.getAppStatus());
        // After the refusal, no activity is started and no registration record is written.
        assertNull(startedBy(otp));
        assertNull(new Info_Text().getRegInfoFromText());
    }

    @Test
    public void licensingShowsTheServersPricesAndOpensTheLicenceScreens() throws Exception {
        new LicenseValidator(RuntimeEnvironment.getApplication(), null).validate();
        Licensing licensing = Robolectric.buildActivity(Licensing.class).setup().get();
        TextView sale = licensing.findViewById(R.id.sale_price_txt);
        TextView mrp = licensing.findViewById(R.id.mrp_price_txt);
        // The prices arrive asynchronously, so the test waits until the sale text is non-empty.
        waitFor(() -> sale.getText().length() > 0);
        // A new licence shows the sale price with a trailing space and the MRP in brackets: 2999
        // and 4999.
        assertEquals("\u20B9 2999 ", sale.getText().toString());
        assertEquals("(\u20B9 4999)", mrp.getText().toString());

        GridView grid = licensing.findViewById(R.id.gridView1);
        assertEquals(OneTimePasswordVerification.class.getName(), clickItem(licensing, "Register (Online)").getComponent().getClassName());
        assertEquals(License_migrate.class.getName(), clickItem(licensing, "Register (SMS)").getComponent().getClassName());
        assertEquals(ActivityBuyOption.class.getName(), clickItem(licensing, "Buy Now").getComponent().getClassName());
        // Item 4 is clicked by position because its label holds a line break; the getItem check
        // confirms which tile that was.
        grid.performItemClick(null, 4, 4);
        assertEquals("Mobile \n Re-register", grid.getAdapter().getItem(4));
        // Re-register answers with a dialog carrying the same "No Record Found!" reply.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No Record Found!", dialogMessage());
        assertEquals("Demo", status.getAppStatus());

        // The extra "Type" = "Renewal" switches to renewal prices, 1999 and 2999, and shows the
        // discount label.
        Licensing renewal = Robolectric.buildActivity(Licensing.class,
                new Intent(RuntimeEnvironment.getApplication(), Licensing.class).putExtra("Type", "Renewal")).setup().get();
        TextView renewalSale = renewal.findViewById(R.id.sale_price_txt);
        waitFor(() -> renewalSale.getText().length() > 0);
        assertEquals("\u20B9 1999 ", renewalSale.getText().toString());
        assertEquals("(\u20B9 2999)", ((TextView) renewal.findViewById(R.id.mrp_price_txt)).getText().toString());
        TextView label = renewal.findViewById(R.id.licenseTxt);
        assertEquals("Renewal Price (discounted)", label.getText().toString());
        assertTrue(label.isShown());
    }

    @Test
    public void referralShowsTheSchemesDays() throws Exception {
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        TextView forYou = referral.findViewById(R.id.benefit_1);
        // The benefit texts are filled asynchronously, so the test waits on the first one before
        // reading both.
        waitFor(() -> forYou.getText().length() > 0);
        assertEquals("> Extra 30 days validity for you.", forYou.getText().toString());
        assertEquals("> Extra 15 days validity for your friend.",
                ((TextView) referral.findViewById(R.id.benefit_2)).getText().toString());
    }

    @Test
    public void smsRegistrationGoesToTheLicenceNumber() {
        License_migrate_sms sms = Robolectric.buildActivity(License_migrate_sms.class).setup().get();
        ((EditText) sms.findViewById(R.id.first_name_etxt)).setText("Asha Rao");
        ((EditText) sms.findViewById(R.id.mobile_etxt)).setText("9876543210");
        ((EditText) sms.findViewById(R.id.mail_etxt)).setText("asha@mail.example");
        ((EditText) sms.findViewById(R.id.key_etxt)).setText("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
        ((EditText) sms.findViewById(R.id.branch_autoComTxtV)).setText("b002");
        // Sending goes through the shadow SmsManager, so the last message's parameters can be read
        // back.
        sms.findViewById(R.id.btn_sms).performClick();

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100000", sent.getDestinationAddress());
        // The fields are joined with "!": a prefix, the id part "a1b2c", the name with its space
        // turned into "_", mail, mobile, key, a code, "1", and the branch text prefixed by "1"
        // ("b002" becomes "1b002").
        assertEquals("BLISS migrate!a1b2c!Asha_Rao!asha@mail.example!9876543210!ABCDE-FGHIJ-KLMNO-PQRST-UVWXY!BTABP!1!1b002",
                sent.getText());
    }

    @Test
    public void simpleCryptoRoundTripsLicenceTextOnOneLineWithoutTilde() throws Exception {
        SimpleCrypto crypto = new SimpleCrypto();
        // The plain text uses "~" as its separator. The sealed form must hold neither "~" nor a
        // line break, so it fits inside the newline-separated record built below.
        String plain = "a1b2c~2030-03-31~x~BTABP0123456789ABCDEFGHIJ";
        String sealed = crypto.Encrypt(plain);
        assertFalse(sealed.contains("~") || sealed.contains("\n"));
        assertEquals(plain, crypto.Decrypt(sealed));
        // A malformed ciphertext must throw.
        assertThrows(Exception.class, () -> crypto.Decrypt("2x111"));
    }

    @Test
    public void licenceFilesThatDoNotMatchThisDeviceLeaveTheAppInDemo() throws Exception {
        // Validation with no licence present leaves Demo.
        new LicenseValidator(RuntimeEnvironment.getApplication(), null).validate();
        assertEquals("Demo", status.getAppStatus());

        License license = new License();
        license.setDate("45000");
        license.setUserCode("TABP1-45000-12345-67890-12345");
        license.setRegistrationCode("AAAAA-BBBBB-CCCCC-DDDDD-EEEEE");
        // Android/data is created on shadow external storage before the licence is saved.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        license.save();
        assertNotNull(new LicenseReader().readLicense());
        // Status is forced to Register; validating against a licence that does not match this
        // device must bring it back to Demo.
        status.setAppStatus("Register");
        new LicenseValidator(RuntimeEnvironment.getApplication(), null).validate();
        assertEquals("Demo", status.getAppStatus());

        SimpleCrypto crypto = new SimpleCrypto();
        // A server-style record with labels and values on alternating lines; its registration id
        // names device "ffff0" rather than "a1b2c", with an expiry in 2099.
        String record = "Success - Register Software \nRegister \nregistration_id \n"
                + crypto.Encrypt("ffff0~2099-12-31~x~BTABP0123456789ABCDEFGHIJ")
                + "\nregistration_mode \n2\nlicense_key \n" + crypto.Encrypt("BTABP0123456789ABCDEFGHIJ")
                + "\nend_date \n" + crypto.Encrypt("2099-12-31") + "\nName: \nAsha\n";
        new Info_Text().generateRegInfoText(Base64.encodeToString(record.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        // Even with that record stored, the splash screen still routes to login and the status
        // stays Demo.
        Intent next = startedBy(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Demo", status.getAppStatus());
    }

    /**
     * Robolectric's getNextStartedActivity takes the next intent off the queue, or returns null
     * when none was started; test 123 relies on the null.
     */
    private static Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
