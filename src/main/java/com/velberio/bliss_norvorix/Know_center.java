/*
 * Collects a presentation target name, an agent name, an agent number and a plan type from a
 * spinner. The Preview button copies these values into an intent for KC_present under the keys
 * "for", "by", "byno" and "type", which KC_present reads back to fill its captions and pick its
 * background. The spinner selection listener is registered but its callbacks are empty, so the
 * type is read only when Preview is clicked.
 */
package com.velberio.bliss_norvorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class Know_center extends Activity implements Button.OnClickListener, Spinner.OnItemSelectedListener{

	private EditText pr_for_name, agent_name, agent_no;
	private Spinner  kc_type; 
	private Button preview_btn;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_center);
		
		initializeElement();
		addListener();
		
	}

	private void initializeElement() {
		pr_for_name = (EditText) findViewById(R.id.pr_for_name_etxt);
		agent_name = (EditText) findViewById(R.id.agent_name_etxt);
		agent_no = (EditText) findViewById(R.id.agent_mobile_etxt);
		
		kc_type = (Spinner) findViewById(R.id.kc_spinner);
		
		preview_btn = (Button) findViewById(R.id.preview_button);
	}

	private void addListener() {
		kc_type.setOnItemSelectedListener(this);
		preview_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==preview_btn.getId()){
			
			Intent preview = new Intent(getApplicationContext(),KC_present.class);
			preview.putExtra("for", getPrForName());
			preview.putExtra("by", getAgentName());
			preview.putExtra("byno", getAgentNo());
			// The type is the spinner item's text, and KC_present chooses its background by
			// testing substrings of this exact string.
			preview.putExtra("type", getKcType());
			startActivity(preview);
			
						
		}
		
		
	}

	private String getPrForName() {
		return pr_for_name.getText().toString();
	}

	private String getAgentName() {
		
		return agent_name.getText().toString();
		
	}

	private String getAgentNo() {
		
		return agent_no.getText().toString();
	}

	private String getKcType(){
		
		// getSelectedItem returns null when the spinner has no items, and toString would then
		// throw inside onClick.
		return kc_type.getSelectedItem().toString();
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
