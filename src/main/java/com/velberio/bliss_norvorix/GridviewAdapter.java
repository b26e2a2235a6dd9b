/*
 * Adapts two parallel lists, labels and icon resource ids, to a grid of grid_item views, reusing
 * views the grid hands back.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** The grid menus' adapter: item i shows icon i above label i; getItem gives the label. */
public class GridviewAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<String> listLabel;
	/**
	 * Must hold at least as many entries as listLabel, because getCount uses only the label count
	 * while getView indexes both lists.
	 */
	private final ArrayList<Integer> listIcon;

	public GridviewAdapter(Activity activity, ArrayList<String> listLabel, ArrayList<Integer> listIcon) {
		this.activity = activity;
		this.listLabel = listLabel;
		this.listIcon = listIcon;
	}

	@Override
	public int getCount() {
		return listLabel.size();
	}

	@Override
	public String getItem(int position) {
		return listLabel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated only when there is no view to reuse. attachToRoot is false because the grid
			// adds the view itself.
			view = LayoutInflater.from(activity).inflate(R.layout.grid_item, parent, false);
		}
		((TextView) view.findViewById(R.id.grid_item_label)).setText(listLabel.get(position));
		((ImageView) view.findViewById(R.id.grid_item_icon)).setImageResource(listIcon.get(position));
		return view;
	}
}
