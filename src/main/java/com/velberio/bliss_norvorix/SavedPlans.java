/*
 * Lets the user pick a saved ".btp" plan to open, or choose a folder and name to save one,
 * starting from a home folder created under FileManager's starting directory when missing.
 * FileManager holds the current directory, and EventHandler with its TableRow adapter lists it and
 * handles the back, home and forward buttons. In Open mode the save controls are hidden and
 * tapping a matching file returns it at once; in Save mode the button needs a name longer than two
 * characters. sendpath both posts the result and finishes, so every path through it closes the
 * screen.
 */
package com.velberio.bliss_norvorix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public final class SavedPlans extends ListActivity implements View.OnClickListener {
	/**
	 * Set back to true whenever a readable folder is opened; only touched in onListItemClick.
	 */
	private boolean mUseBackKey = true;
	private EditText mPathLabel;
	private EditText mFileName;
	private EventHandler mHandler;
	private EventHandler.TableRow mTable;
	private FileManager mFileMag;
	private Button save_bt, cancel_bt;
	private ImageButton cancelcross_bt, newfolder_bt;
	/**
	 * Written by the Yes and No buttons of the overwrite prompt in the new-folder dialog.
	 */
	private boolean isOverWrite;
	private TextView browserType;
	private String fileFilter, prem_data, type, homeDir;
	/**
	 * Row of save controls, hidden in Open mode where a tapped file is returned directly.
	 */
	private LinearLayout ll_save_action;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Set the view for this Activity.
		setContentView(R.layout.saved_plans);

		Bundle b = getIntent().getExtras();
		// Compared case-insensitively with tapped file extensions and handed to FileManager
		// through setFileFilter.
		fileFilter = ".btp";
		homeDir = "Bliss Tab Plus";
		mFileMag = new FileManager();
		mFileMag.setFileFilter(fileFilter);
		mHandler = new EventHandler(this, mFileMag);
		// TableRow is an inner class, so it is created from this EventHandler, and one adapter is
		// shared by the handler and the ListView.
		mTable = mHandler.new TableRow();
		mHandler.setListAdapter(mTable);
		setListAdapter(mTable);
		
		// Create the home directory if it does not exist
		String PATH = mFileMag.getCurrentDir();
		// The home folder is built under whatever directory a new FileManager reports as current;
		// mkdirs also creates any missing parents, and the folder is then made home and listed so
		// browsing starts inside it.
		File file = new File(PATH + File.separator + homeDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		mHandler.updateDirectory(mFileMag.setHomeDir(file.getPath()));

		mPathLabel = (EditText) findViewById(R.id.path_etxt);
		// Shows the home folder path chosen above rather than a fixed root.
		mPathLabel.setText(mFileMag.getCurrentDir());
		mFileName = (EditText) findViewById(R.id.filename);

		mHandler.setUpdateLabels(mPathLabel);

		int[] btns = { R.id.back_btn, R.id.home_btn, R.id.forword_btn };
		ImageButton buttons[] = new ImageButton[btns.length];
		for (int idx = 0; idx < buttons.length; ++idx) {
			buttons[idx] = (ImageButton) findViewById(btns[idx]);
			// Back, home and forward clicks are handled by EventHandler, not by this activity's
			// onClick.
			buttons[idx].setOnClickListener(mHandler);
		}
		ll_save_action = (LinearLayout) findViewById(R.id.ll_save_action);
		cancel_bt = (Button) findViewById(R.id.cancel_btn);
		cancelcross_bt = (ImageButton) findViewById(R.id.cancel_cross);
		newfolder_bt = (ImageButton) findViewById(R.id.newfolder_btn);
		save_bt = (Button) findViewById(R.id.save_btn);
		browserType = (TextView) findViewById(R.id.br_type_txtv);
		cancel_bt.setOnClickListener(this);
		cancelcross_bt.setOnClickListener(this);
		save_bt.setOnClickListener(this);
		newfolder_bt.setOnClickListener(this);
		// The starting Intent must carry extras with a "type" string; anything other than "Open"
		// (case ignored) selects Save mode.
		type = b.getString("type");
		if (type.equalsIgnoreCase("Open")) {
			browserType.setText("Select Your Plan Presentation");
			save_bt.setText("Open");
			// GONE also removes the row's space from the layout, unlike INVISIBLE.
			ll_save_action.setVisibility(View.GONE);
		} else {
			browserType.setText("Save As");
			save_bt.setText("Save");
			ll_save_action.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		File file;
		String filename = mHandler.getData(position);
		file = new File(mFileMag.getCurrentDir() + "/" + filename);
		String fExtension;

		try {
			// Takes the text from the last dot, so "Plan.BTP" gives ".BTP", which still matches
			// the filter. A name with no dot throws a StringIndexOutOfBoundsException, caught here
			// as an IndexOutOfBoundsException, and gets an empty extension.
			fExtension = filename.substring(filename.lastIndexOf("."),
					filename.length());
		} catch (IndexOutOfBoundsException e) {
			fExtension = "";
		}

		// If the user has clicked on a folder.
		if (file.isDirectory()) {

			if (file.canRead()) {
				// Entering a readable folder updates both the listing and the path label to the
				// new current directory.
				mHandler.updateDirectory(mFileMag.getNextDir(filename, false));
				mPathLabel.setText(mFileMag.getCurrentDir());
				if (!mUseBackKey)

					mUseBackKey = true;

			} else {
				Toast.makeText(this, "Can't read folder due to permissions",
						Toast.LENGTH_SHORT).show();
			}
		} else if (fExtension.equalsIgnoreCase(fileFilter)) {
			// In Open mode a tap on a .btp file fills the name field and returns it through
			// sendpath, which also closes the screen, so the Open button is not needed for that
			// case.
			if (type.equalsIgnoreCase("Open")) {
				mFileName.setText(filename);
				v.setSelected(true);
				sendpath();
			}
		}

	}

	// Action for Simple Button as Cancel, Open, Save
	@Override
	public void onClick(View v) {
		if (v.getId() == cancel_bt.getId()) {
			cancel_bt.setTextColor(Color.RED);
			finish();
		} else if (v.getId() == cancelcross_bt.getId()) {
			// Closes without setting a result, since only sendpath calls setResult.
			finish();
		} else if ((v.getId() == save_bt.getId())
				&& (mFileName.getText().length() > 2)) {
			// Needs at least three characters, e.g. "x.b"; shorter names fall to the Enter File
			// Name alert. sendpath already calls finish, so the home reset and finish that follow
			// run while the activity is closing.
			save_bt.setTextColor(Color.RED);
			sendpath();
			mHandler.updateDirectory(mFileMag.setHomeDir(mFileMag
					.getCurrentDir()));
			finish();
		} else if (v.getId() == save_bt.getId()) {
			AlertDialog.Builder SaveAlert = new AlertDialog.Builder(this);
			SaveAlert.setTitle(getResources().getString(R.string.app_name));
			SaveAlert.setIcon(R.drawable.ic_launcher);
			SaveAlert.setMessage("Enter File Name!")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert11 = SaveAlert.create();
			alert11.show();
		} else if (v.getId() == newfolder_bt.getId()) {
			final AlertDialog.Builder inputAlert = new AlertDialog.Builder(this);
			inputAlert.setTitle(getResources().getString(R.string.app_name));
			inputAlert.setIcon(R.drawable.ic_launcher);
			LinearLayout ll = new LinearLayout(getApplicationContext());
			// Orientation 1 is LinearLayout.VERTICAL, so the label sits above the input.
			ll.setOrientation(1);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setPadding(10, 0, 10, 0);
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			TextView fname = new TextView(getApplicationContext());
			fname.setText("Enter Folder Name :");
			ll.addView(fname);
			ll.addView(input);
			inputAlert.setView(ll);
			inputAlert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							final String input_value = input.getText()
									.toString();
							String pathcheck = mFileMag.getCurrentDir();

							// The folder is placed in the directory being browsed; an empty name
							// makes this path the current directory itself, which exists, so the
							// overwrite prompt appears.
							final File newdir_file = new File(pathcheck
									+ File.separator + input_value);
							if (newdir_file.exists()) {
								AlertDialog.Builder overwritealert = new AlertDialog.Builder(
										SavedPlans.this);
								overwritealert.setTitle(getResources()
										.getString(R.string.app_name));
								overwritealert.setIcon(R.drawable.ic_launcher);
								overwritealert
										.setMessage(
												"There is already a folder with the same name in this location. Do you want to overwrite it.")
										.setCancelable(false)
										.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														isOverWrite = true;
														dialog.cancel();
													}
												})
										.setNegativeButton(
												"No",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														isOverWrite = false;
														dialog.cancel();
													}
												});
								AlertDialog alert_overwrite = overwritealert
										.create();
								alert_overwrite.show();

								if (isOverWrite) {
									newdir_file.mkdirs();
									mHandler.updateDirectory(mFileMag
											.getNextDir(
													mFileMag.getCurrentDir(),
													false));
									dialog.cancel();
								} else {
									dialog.cancel();
								}
							} else {
								// mkdirs also creates missing parents, so "a/b" makes two levels.
								// The current directory then goes through getNextDir and
								// updateDirectory, the pair used when a folder is opened, to
								// redraw the list for this location.
								newdir_file.mkdirs();
								mHandler.updateDirectory(mFileMag.getNextDir(
										mFileMag.getCurrentDir(), false));
								dialog.cancel();
							}
						}
					});
			inputAlert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			inputAlert.show();
		}
	}

	public void sendpath() {
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("filepath", mFileMag.getCurrentDir());
		b.putString("filename", mFileName.getText().toString());
		// Add the set of extended data to the intent
		i.putExtra("bundle", b);
		// Result code 1; the caller reads "filepath" and "filename" from the Bundle stored under
		// the "bundle" extra.
		setResult(1, i);
		// Finishing here means any tap that sends a path, from the list or the button, also closes
		// the browser.
		finish();
	}

}
