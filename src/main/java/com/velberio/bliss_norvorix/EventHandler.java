package com.velberio.bliss_norvorix;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The file browser's handler for SaveAs and SavedPlans: holds the names listed for the current
 * folder of a FileManager, shows them through its list adapter (TableRow), and moves between
 * folders on the back, home and forward buttons.
 */
public class EventHandler implements View.OnClickListener {

	private final Context mContext;
	private final FileManager mFileMang;
	private final ArrayList<String> mDataSource = new ArrayList<String>();
	/** Folders left with the back button, the most recent on top, for the forward button. */
	private final Stack<String> mForwardDirs = new Stack<String>();
	private TableRow mDelegate;
	private TextView mPathLabel;

	public EventHandler(Context context, FileManager manager) {
		mContext = context;
		mFileMang = manager;
		// Naming the current folder lists it again without moving.
		mDataSource.addAll(manager.getNextDir(manager.getCurrentDir(), false));
	}

	public void setListAdapter(TableRow adapter) {
		mDelegate = adapter;
	}

	/** The label that shows the current folder after each button. */
	public void setUpdateLabels(TextView path) {
		mPathLabel = path;
	}

	public String getData(int position) {
		return mDataSource.get(position);
	}

	/** Shows the given folder content; FileManager reuses its list, so the names are copied. */
	public void updateDirectory(ArrayList<String> content) {
		ArrayList<String> names = new ArrayList<String>(content);
		mDataSource.clear();
		mDataSource.addAll(names);
		if (mDelegate != null) {
			mDelegate.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			String left = mFileMang.getCurrentDir();
			updateDirectory(mFileMang.getPreviousDir());
			if (!left.equals(mFileMang.getCurrentDir())) {
				mForwardDirs.push(left);
			}
		} else if (id == R.id.home_btn) {
			mForwardDirs.clear();
			// Home is where a new FileManager starts.
			updateDirectory(mFileMang.setHomeDir(new FileManager().getCurrentDir()));
		} else if (id == R.id.forword_btn) {
			if (!mForwardDirs.isEmpty()) {
				updateDirectory(mFileMang.getNextDir(mForwardDirs.pop(), true));
			}
		}
		if (mPathLabel != null) {
			mPathLabel.setText(mFileMang.getCurrentDir());
		}
	}

	/** The browser's list: one row per name. */
	public class TableRow extends ArrayAdapter<String> {

		public TableRow() {
			super(mContext, android.R.layout.simple_list_item_1, mDataSource);
		}
	}
}
