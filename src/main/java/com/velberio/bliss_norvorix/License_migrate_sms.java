/*
 * Migrates an old registration to the new system by SMS. On start it prefills the old registration
 * code from the stored licence, and the name, mobile and email from saved agent text. It checks
 * each field as focus leaves it, and the SMS button sends one request message built from those
 * fields. Once the request is delivered, the user opens a key dialog with the Register button, or
 * it opens itself when an SMS from a sender containing "iBLISS" arrives while the activity is
 * resumed. A key is accepted only if it decrypts to text containing "BTABP". It is then turned
 * into a Base64 registration record, saved, and both this and the migration activity finish.
 */
package com.velberio.bliss_norvorix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import register.Info_Text;
import register.SimpleCrypto;

import util.CustomAlert;
import util.License;
import util.LicenseReader;

/**
 * Serves as its own focus, click and key listener, and as the Receiver that SmsReceiver forwards
 * incoming broadcasts to.
 */
public class License_migrate_sms extends Activity implements
		View.OnFocusChangeListener, View.OnClickListener, Receiver,
		View.OnKeyListener
{

	License license;
	private EditText firstName_et, mobile_et, email_et, key_et, pin_et;
	private TextView regcode_txt, regtyp_txt;
	private Button sms_btn, register_btn;
	private TableLayout name_tbl, mail_tbl, pin_tbl;
	/**
	 * Held so the dialog code in getRegistrationCode can inflate views and build the AlertDialog
	 * from this activity.
	 */
	final Context context = this;
	/**
	 * Set by onKey for the registration code field and read by MyTextWatcher, so no dash is
	 * appended while the user is deleting.
	 */
	private Boolean isBackBtnPressed = false;
	private View focusedView;
	private SimpleCrypto encrypt;
	private AutoCompleteTextView branch_et;
	private Branch_list branchList;

	// sms reader broadcaster

	private SmsReceiver mReceiver;
	private Info_Text info;

	private RadioGroup radioRegGroup;
	private RadioButton radioRegButton;

	// end sms reader broadcaster

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_sms);

		// sms reader broadcaster
		encrypt = new SimpleCrypto();
		info = new Info_Text();
		// The receiver hands each broadcast back to onReceive here; it is only registered between
		// onResume and onPause.
		mReceiver = new SmsReceiver();
		mReceiver.setReceiver(this);
		// end sms reader broadcaster
		branchList = new Branch_list();
		// initiate must run first, because addlistener attaches to the views that initiate looks
		// up.
		initiate();
		addlistener();
	}

	private void initiate()
	{
		regtyp_txt = (TextView) findViewById(R.id.regType_txt);
		regtyp_txt.setText("Migrate To New MIS :");

		regcode_txt = (TextView) findViewById(R.id.key_txt);
		regcode_txt.setText("Your Old Registration Code");

		firstName_et = (EditText) findViewById(R.id.first_name_etxt);
		mobile_et = (EditText) findViewById(R.id.mobile_etxt);
		email_et = (EditText) findViewById(R.id.mail_etxt);
		key_et = (EditText) findViewById(R.id.key_etxt);
		// 29 is five groups of five characters plus the four dashes MyTextWatcher inserts, e.g.
		// ABCDE-FGHIJ-KLMNO-PQRST-UVWXY.
		key_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(29) });
		pin_et = (EditText) findViewById(R.id.pin_etxt);

		branch_et = (AutoCompleteTextView) findViewById(R.id.branch_autoComTxtV);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				branchList.getBranchList());
		branch_et.setAdapter(adapter);
		// Branch suggestions appear only after two characters have been typed.
		branch_et.setThreshold(2);

		name_tbl = (TableLayout) findViewById(R.id.name_tl);
		mail_tbl = (TableLayout) findViewById(R.id.mail_tl);
		pin_tbl = (TableLayout) findViewById(R.id.pin_tl);
		// The PIN table and the registration-type radio group are hidden, since migration uses
		// neither.
		pin_tbl.setVisibility(View.GONE);

		radioRegGroup = (RadioGroup) findViewById(R.id.radioReg);
		radioRegGroup.setVisibility(View.GONE);

		sms_btn = (Button) findViewById(R.id.btn_sms);
		register_btn = (Button) findViewById(R.id.btn_register);
		checkForDetails();
	}

	private void checkForDetails()
	{
		// Any exception stops the prefill at that point, such as a missing licence, missing agent
		// text or fewer than three fields. Fields already set keep their values and the rest stay
		// empty.
		try
		{
			String[] agentinfo;

			license = new LicenseReader().readLicense();
			key_et.setText(license.getRegistrationCode());

			// Indexes 0, 1 and 2 follow the tab-separated order name, mobile, email that onClick
			// writes before sending.
			agentinfo = info.getAgentInfoFromText();
			firstName_et.setText(agentinfo[0]);
			mobile_et.setText(agentinfo[1]);
			email_et.setText(agentinfo[2]);

		}
		catch (Exception e)
		{

			String ex = e.getMessage();

		}

	}

	private void addlistener()
	{
		firstName_et.setOnFocusChangeListener(this);
		mobile_et.setOnFocusChangeListener(this);
		email_et.setOnFocusChangeListener(this);
		key_et.setOnFocusChangeListener(this);
		pin_et.setOnFocusChangeListener(this);
		sms_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		key_et.addTextChangedListener(new MyTextWatcher(key_et));
		key_et.setOnKeyListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Leaving a field runs its check and gaining focus records the field. The mobile and email
		// checks run only once the name is longer than one character.
		if (v.getId() == firstName_et.getId())
		{
			if (!hasFocus)
			{
				validateName();
			}
			else if (hasFocus)
			{
				focusedView = firstName_et;
			}
		}
		else if (v.getId() == mobile_et.getId())
		{
			if (!hasFocus && getName().length() > 1)
			{
				if (getMobile().length() < 10)
				{
					CustomAlert.getAlert(
							"Please Enter Your Valid Mobile Number.", this);
					focusTo(mobile_et);
				}
				else
				{
					try
					{
						// A mobile of ten or more characters fills the email field from the first
						// Google account, replacing anything typed there.
						email_et.setText(getUserEmail(getApplicationContext()));

					}
					catch (Exception e)
					{
						String ex = e.getMessage();
					}
				}

			}
			else if (hasFocus)
			{
				focusedView = mobile_et;
			}
		}
		else if (v.getId() == email_et.getId())
		{
			if (!hasFocus && getName().length() > 1)
			{
				validateMail();
			}
			else if (hasFocus)
			{
				focusedView = email_et;
			}
		}
		else if (v.getId() == key_et.getId())
		{
			// A short code only raises an alert here; the SMS button checks the exact length again
			// before sending.
			if (!hasFocus && getRegCode().length() < 29)
			{
				CustomAlert.getAlert("Please Enter Your Valid Registration Code.",
						this);
			}
			else if (hasFocus)
			{
				focusedView = email_et;
			}

		}

	}


	@Override
	public void onClick(View v)
	{
		if (v.getId() == sms_btn.getId())
		{
			if (getRegCode().length() == 29)
			{
				if (isBranchCodeValid())
				{
					String number = "5550100000";
					// The fields are joined with '!'. The last field is "1" directly followed by
					// the branch code, so branch "AB" ends the message with "!1AB".
					String msg = "BLISS migrate!" + getMachineId() + "!"
							+ getName() + "!" + getEmail() + "!" + getMobile()
							+ "!" + getRegCode() + "!" + "BTABP" + "!" + "1"
							+ "!" + "1" + getBranchCode();

					// 160 characters is the size of one standard SMS, so a longer request is
					// refused rather than split.
					if (msg.length() > 160)
					{
						CustomAlert.getAlert("Please Re-enter Correct Details.", this);

					}
					else
					{
						// Saved before sending so checkForDetails can prefill these fields next
						// time.
						info.generateAgentInfoText(getName() + "\t"
								+ getMobile() + "\t" + getEmail());
						sendSMS(number, msg);
					}
				}
				else
					CustomAlert.getAlert(
							"Please Enter Correct Branch Code.", this);

			}
			else
			{
				CustomAlert.getAlert("Please Re-enter Correct Registration Code.",
						this);
			}

		}
		else if (v.getId() == register_btn.getId())
		{
			// Opens the key dialog empty for manual entry of the received key.
			getRegistrationCode("");
		}

	}

	private boolean isBranchCodeValid()
	{
		String[] listOfBranchCode = branchList.getBranchList();
		for (int i = 0; i < listOfBranchCode.length; i++)
		{
			// Case-insensitive, so "ab" matches a list entry "AB".
			if (getBranchCode().equalsIgnoreCase(listOfBranchCode[i]))
			{

				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (v.getId() == key_et.getId())
		{
			// Any key other than delete clears the flag, so it reflects only the most recent key.
			isBackBtnPressed = (keyCode == KeyEvent.KEYCODE_DEL) ? true : false;
		}
		// Returning false leaves the key event to normal handling.
		return false;
	}

	private String getName()
	{
		// Inner spaces become underscores, e.g. " Ann Lee " gives "Ann_Lee", both in the SMS and
		// in the saved record.
		return firstName_et.getText().toString().trim().replace(" ", "_");
	}

	private String getMobile()
	{
		return mobile_et.getText().toString();
	}

	private String getEmail()
	{
		return email_et.getText().toString().trim();
	}

	private String getRegCode()
	{
		return key_et.getText().toString().trim();
	}

	private String getBranchCode()
	{
		return branch_et.getText().toString().trim();
	}

	private void validateMail()
	{
		// Only checks that '@' and '.' appear somewhere, so "a.b@c" passes and no message is
		// shown.
		if (getEmail().contains("@") && (getEmail().contains(".")))
		{

		}
		else
		{
			CustomAlert.getAlert("Please Enter Valid Email.", this);
		}
	}

	private String getMachineId()
	{
		String imeistring;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		try
		{
			// ANDROID_ID is tried first; only if reading it throws is the telephony device id
			// used.
			imeistring = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
			imeistring = telephonyManager.getDeviceId().toString(); // Requires
																	// READ_PHONE_STATE
		}
		// Only the first five characters go into the SMS request.
		return imeistring.substring(0, 5);
	}

	private static String getUserEmail(Context context)
	{
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		if (account == null)
		{
			return null;
		}
		else
		{
			return account.name;
		}
	}

	private static Account getAccount(AccountManager accountManager)
	{
		// Uses the first Google account, or null when the device has none.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0)
		{
			account = accounts[0];
		}
		else
		{
			account = null;
		}
		return account;
	}

	private void validateName()
	{
		if (getName().length() < 1)
		{
			CustomAlert.getAlert("Please Enter Your Name.", this);
			// Posting the request runs it after the current focus change finishes, so the move
			// back to the name field is not overridden.
			firstName_et.post(new Runnable()
			{
				public void run()
				{
					firstName_et.requestFocus();
				}
			});
		}

	}

	public void focusTo(final EditText et)
	{
		et.post(new Runnable()
		{
			public void run()
			{
				et.requestFocus();
			}
		});
	}

	private void sendSMS(String phoneNumber, String message)
	{
		// These action strings link the pending intents to the two receivers registered below.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context arg0, Intent arg1)
			{
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
					{
						Toast.makeText(getBaseContext(), "SMS Sent Successfully",
								Toast.LENGTH_SHORT).show();

					}
					break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					{
						Toast.makeText(getBaseContext(), "Generic failure",
								Toast.LENGTH_SHORT).show();
					}
					break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
					{
						Toast.makeText(getBaseContext(), "No service",
								Toast.LENGTH_SHORT).show();
					}
					break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
					{
						Toast.makeText(getBaseContext(), "Null PDU",
								Toast.LENGTH_SHORT).show();
					}
					break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					{
						Toast.makeText(getBaseContext(), "Radio off",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context arg0, Intent arg1)
			{
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
					{

						// Confirms delivery and tells the user to open the key dialog with the
						// Register button.
						CustomAlert.getAlert("Dear customer ,Please click on 'Register' Button and Enter Your Verification Code from Currently Received SMS ,Messege delivery may take upto 15 mins.",
								License_migrate_sms.this);
					}

					break;
					case Activity.RESULT_CANCELED:
					{
						Toast.makeText(getBaseContext(), "SMS not Delivered.",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		// Disabling the button stops a second request, and another pair of receivers, from the
		// same activity instance.
		sms_btn.setEnabled(false);

	}

	class MyTextWatcher implements TextWatcher
	{

		private View view;

		public MyTextWatcher(View view)
		{
			this.view = view;
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

			// inserts the dashes of the registration code while typing forward
			if (view.getId() == key_et.getId())
			{
				// Nothing is appended while deleting, so a dash can be erased.
				if (isBackBtnPressed)
				{

				}
				else
				{
					// Typing the fifth character turns "ABCDE" into "ABCDE-". The append calls
					// this method again with length 6, which matches no case, so it does not loop.
					if (getRegCode().length() == 5)
					{
						key_et.append("-");
					}
					else if (getRegCode().length() == 11)
					{
						key_et.append("-");
					}
					else if (getRegCode().length() == 17)
					{
						key_et.append("-");
					}
					else if (getRegCode().length() == 23)
					{
						key_et.append("-");
					}

				}

			}

		}
	}

	// sms reader broadcaster

	private void getRegistrationCode(String prefill)
	{
		// get alert.xml view
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.alert, null);

		String fill = "";
		fill = prefill;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set alert.xml to be the layout file of the alertdialog builder
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setTitle("BLISS TAB PLUS");

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.UserInput);
		// The text is the SMS body when opened from onReceive, or empty when opened from the
		// Register button.
		userInput.setText(fill);

		// set dialog message
		alertDialogBuilder
				.setMessage("Please Enter Your Received Key Here:")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int id)
					{
						// get user input and check that it decrypts to a valid key

						String regCode = userInput.getText().toString();
						// Spaces are turned into '+' before decrypting, e.g. "ab cd" becomes
						// "ab+cd".
						regCode = regCode.replaceAll(" ", "+");

						String dCode;

						try
						{
							dCode = encrypt.Decrypt(regCode.trim());
						}
						catch (Exception e)
						{
							// A failed decryption gives an empty string, which fails the "BTABP"
							// check and shows the retry alert.
							dCode = "";
							String ex = e.getMessage();
						}

						if (dCode.contains("BTABP"))
						{

							// Passes the ciphertext, not the decrypted text; registerYourApp
							// decrypts it again.
							registerYourApp(regCode.trim());
						}
						else
						{
							CustomAlert.getAlert("Please Enter Correct Massage and Try Again.",
									License_migrate_sms.this);

						}

					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	private void registerYourApp(String regCode)
	{
		String dcode, regInfo = "";
		String[] spldCode;

		String regId, lkey, encryp_lkey, mDate, encryp_Date, name, email, mobile, licGen, last_run_date;
		try
		{
			dcode = encrypt.Decrypt(regCode);

			// The decrypted text is split on '~'. Index 1 is used as the end date and index 3 as
			// the licence key, so fewer than four fields throws and leaves regInfo empty.
			spldCode = dcode.split("~");

			regId = regCode;
			lkey = spldCode[3];
			mDate = spldCode[1];

			encryp_lkey = encrypt.Encrypt(lkey);
			encryp_Date = encrypt.Encrypt(mDate);

			name = getName();
			email = getEmail();
			mobile = getMobile();

			licGen = spldCode[3];
			last_run_date = getTodayDate();

			// Each label line is followed by its value line. The licence key and end date are
			// stored re-encrypted, and the plain key is stored again under "License Key".
			regInfo = "Success - Register Software \n"
					+ " Register \nregistration_id \n" + regId
					+ "\nregistration_mode \n2 \nlicense_key \n" + encryp_lkey
					+ "\nend_date \n" + encryp_Date + "\nName: \n" + name
					+ "\nEmail: \n" + email + "\nMobile: \n" + mobile
					+ "\nLicense Key: \n" + licGen + "\nValidity: \n"
					+ "Last Rum Date : \n" + last_run_date + "\n";

		}
		catch (Exception e1)
		{
			regInfo = "";
			String ex = e1.getMessage();
		}

		// The record is saved and success is reported even when regInfo is empty after an
		// exception.
		String b64Enc = getBase64(regInfo);

		info.generateRegInfoText(b64Enc);
		Toast.makeText(getApplicationContext(),
				"Registration Successful.Please Restart Your App.",
				Toast.LENGTH_LONG).show();
		// Also closes the activity held in License_migrate.license_mig, so the whole migration
		// flow ends.
		License_migrate.license_mig.finish();
		finish();

	}

	private String getBase64(String info)
	{
		String base64 = "";

		try
		{
			byte[] data = info.getBytes("UTF-8");
			// Base64.DEFAULT wraps its output into lines and ends it with a newline.
			base64 = Base64.encodeToString(data, Base64.DEFAULT);

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			base64 = null;
		}

		return base64;

	}

	private String getTodayDate()
	{
		Calendar c = Calendar.getInstance();
		// The quoted ' T ' places a space-padded literal T between the date and the time, with
		// milliseconds at the end.
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd 'T' HH:mm:ss.SSS");
		return df.format(c.getTime());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Paired with onPause, so incoming SMS are only handled while this screen is in front.
		registerReceiver(mReceiver, filter);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		SmsMessage[] msgs = null;
		Bundle bundle = intent.getExtras();

		if (null != bundle)
		{

			// Each element of "pdus" is one raw message part, decoded into an SmsMessage below.
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];

			for (int i = 0; i < msgs.length; i++)
			{

				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

				String originatingAddress = msgs[i].getOriginatingAddress();

				// Each part whose sender contains "iBLISS" opens its own key dialog, prefilled
				// with that part's body.
				if (originatingAddress.contains("iBLISS"))
				{
					getRegistrationCode(msgs[i].getMessageBody().toString());

				}
			}

		}
	}
	// end sms reader broadcaster

}
