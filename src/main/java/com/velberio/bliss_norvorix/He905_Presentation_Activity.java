/*
 * Builds the plan 905 result screen in code: a two-column TableLayout of label and value rows
 * inside a ScrollView, filled from the intent extras. Each addRow call appends one row, so the
 * order of the calls is the order shown on screen.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Result screen of plan 905 (cancer cover): shows the proposal and the premiums that
 * He_905.Calculate() hands over in the intent extras.
 */
public class He905_Presentation_Activity extends Activity {

	private TableLayout table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with extras, since every value below is read from them.
		Bundle b = getIntent().getExtras();
		setTitle(b.getString("plan"));

		table = new TableLayout(this);
		table.setPadding(16, 16, 16, 16);
		// Column 1, the values, stretches to take the width the labels leave.
		table.setColumnStretchable(1, true);

		addRow("Plan", b.getString("plan"));
		addRow("Name", b.getString("name"));
		// Bundle.getInt gives 0 for a missing key, so any absent number shows as 0.
		addRow("Age", String.valueOf(b.getInt("ageTxt")));
		addRow("Gender", b.getString("gender"));
		addRow("Policy Term", String.valueOf(b.getInt("term")));
		addRow("Premium Paying Term", String.valueOf(b.getInt("ppt")));
		addRow("Sum Assured", String.valueOf(b.getInt("sum")));
		addRow("Benefit Option", b.getString("benefitOption"));
		addRow("Mode", b.getString("mode"));
		addRow("Basic Yearly Premium", String.valueOf(b.getInt("basic")));
		addRow("Yearly Premium", String.valueOf(b.getInt("yearlypremium")));
		// Only the modes the calculator priced are shown; the others come as 0.
		if (b.getInt("half_yearly") > 0)
			addRow("Half Yearly Premium", String.valueOf(b.getInt("half_yearly")));
		addRow("Daily Premium", String.valueOf(b.getInt("daily")));
		// Tax rates arrive as fractions and are shown as percentages with two decimals, so 0.045
		// shows as 4.50%.
		addRow("Tax First Year", String.format("%.2f%%", b.getDouble("taxFirstYr") * 100));
		addRow("Tax Subsequent Years", String.format("%.2f%%", b.getDouble("taxSubYr") * 100));

		ScrollView scroll = new ScrollView(this);
		scroll.addView(table);
		setContentView(scroll);
	}

	private void addRow(String label, String value) {
		TableRow row = new TableRow(this);
		TextView tvLabel = new TextView(this);
		tvLabel.setText(label);
		tvLabel.setPadding(0, 8, 24, 8);
		TextView tvValue = new TextView(this);
		tvValue.setText(value);
		row.addView(tvLabel);
		row.addView(tvValue);
		table.addView(row);
	}
}
