/*
 * Lets the user page through a fixed set of images, type a title and tick two boxes, then returns
 * the chosen image's resource id and those inputs to the calling activity as a result. onCreate
 * fills two parallel lists, drawables for display and image_id for the result, before building the
 * pager adapter. A page-change listener keeps focusedPage in step with the visible page. The
 * select button uses focusedPage to pick from image_id, so both lists must keep the same order and
 * length; cancel just closes the screen.
 */
package com.velberio.bliss_norvorix;

import adapter.ImageSelectionAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ThemeActivity extends Activity implements View.OnClickListener{

	private ViewPager viewPager;
	/**
	 * Starts at 0 so that selecting without swiping returns the first image's id.
	 */
	private int focusedPage = 0;
	private ArrayList<Drawable> drawables = new ArrayList<Drawable>();
	private ImageSelectionAdapter ImageSelectionAdapter;
	private Button select_btn,cancel_btn;
	private EditText present_title_et;
	private CheckBox agentCpy_cb,modeWisePrem_cb;
	/**
	 * Resource ids in the same order as drawables, so index i names the image shown on page i.
	 */
	private ArrayList<Integer> image_id = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_theme);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		System.gc();
		// Must run before the adapter is created, because it replaces the drawables list and the
		// adapter is given whatever list the field holds at that moment.
		getDrawablesList();
		ImageSelectionAdapter = new ImageSelectionAdapter(getApplicationContext(), drawables);
		viewPager.setAdapter(ImageSelectionAdapter);
		
		 viewPager.setOnPageChangeListener(new MyPageChangeListener());
		 
		 present_title_et = (EditText)findViewById(R.id.title_et);
		 select_btn = (Button)findViewById(R.id.select_button);
		 select_btn.setOnClickListener(this);
		 cancel_btn = (Button)findViewById(R.id.cancel_button);
		 cancel_btn.setOnClickListener(this);
		 agentCpy_cb = (CheckBox)findViewById(R.id.agentCpy_checkBox);
		 modeWisePrem_cb = (CheckBox)findViewById(R.id.modeWisePrem_checkBox);
	}
	private String getPresentationTitle(){
		return present_title_et.getText().toString();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.theme, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item falls through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Loads 27 images in a fixed order into drawables and their ids into image_id; for example,
	 * page 7 shows m12 and returns R.drawable.m12. Changing one list without the other makes
	 * select return the wrong id or index past the end.
	 */
	private void getDrawablesList(){
		
			drawables = new ArrayList<Drawable>();
			drawables.add(getResources().getDrawable(R.drawable.e11)); 
			drawables.add(getResources().getDrawable(R.drawable.e12)); 
			drawables.add(getResources().getDrawable(R.drawable.e13)); 
			drawables.add(getResources().getDrawable(R.drawable.e14)); 
			drawables.add(getResources().getDrawable(R.drawable.e17));
			drawables.add(getResources().getDrawable(R.drawable.e19)); 
			drawables.add(getResources().getDrawable(R.drawable.e20));
			drawables.add(getResources().getDrawable(R.drawable.m12)); 
			drawables.add(getResources().getDrawable(R.drawable.m17)); 
			drawables.add(getResources().getDrawable(R.drawable.m18));
			drawables.add(getResources().getDrawable(R.drawable.m19)); 
			drawables.add(getResources().getDrawable(R.drawable.m20)); 
			drawables.add(getResources().getDrawable(R.drawable.m21));
			drawables.add(getResources().getDrawable(R.drawable.m22)); 
			drawables.add(getResources().getDrawable(R.drawable.p1)); 
			drawables.add(getResources().getDrawable(R.drawable.p4));
			drawables.add(getResources().getDrawable(R.drawable.p5));
			drawables.add(getResources().getDrawable(R.drawable.p6));
			drawables.add(getResources().getDrawable(R.drawable.a18));
			drawables.add(getResources().getDrawable(R.drawable.a19));
			drawables.add(getResources().getDrawable(R.drawable.a20));
			drawables.add(getResources().getDrawable(R.drawable.a21));
			drawables.add(getResources().getDrawable(R.drawable.t11));
			drawables.add(getResources().getDrawable(R.drawable.t12));
			drawables.add(getResources().getDrawable(R.drawable.t18));
			drawables.add(getResources().getDrawable(R.drawable.t19));
			drawables.add(getResources().getDrawable(R.drawable.t20));
		
			
			image_id = new ArrayList<Integer>();
			image_id.add(R.drawable.e11);
			image_id.add(R.drawable.e12);
			image_id.add(R.drawable.e13);
			image_id.add(R.drawable.e14);
			image_id.add(R.drawable.e17);
			image_id.add(R.drawable.e19);
			image_id.add(R.drawable.e20);
			image_id.add(R.drawable.m12);
			image_id.add(R.drawable.m17);
			image_id.add(R.drawable.m18);
			image_id.add(R.drawable.m19);
			image_id.add(R.drawable.m20);
			image_id.add(R.drawable.m21);
			image_id.add(R.drawable.m22);
			image_id.add(R.drawable.p1);
			image_id.add(R.drawable.p4);
			image_id.add(R.drawable.p5);
			image_id.add(R.drawable.p6);
			image_id.add(R.drawable.a18);
			image_id.add(R.drawable.a19);
			image_id.add(R.drawable.a20);
			image_id.add(R.drawable.a21);
			image_id.add(R.drawable.t11);
			image_id.add(R.drawable.t12);
			image_id.add(R.drawable.t18);
			image_id.add(R.drawable.t19);
			image_id.add(R.drawable.t20);
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == select_btn.getId()){
			Intent intent = new Intent();
			// The resource id is sent as a decimal string, not an int, so the receiver must parse
			// it.
			intent.putExtra("BMP_id", String.valueOf(image_id.get(focusedPage)));
			intent.putExtra("title", getPresentationTitle());
			if(agentCpy_cb.isChecked()){
				// agntCpy is sent as the string "true" or "false", while modeWisePrem below is a
				// real boolean, so each needs its matching getter on the receiving side.
				intent.putExtra("agntCpy", "true");
			}else{
				intent.putExtra("agntCpy", "false");
			}
			if(modeWisePrem_cb.isChecked()){
				intent.putExtra("modeWisePrem", true);
			}else{
				intent.putExtra("modeWisePrem", false);
			}
			// Result code 10 marks a completed selection; cancel sets no result, which leaves the
			// activity's default cancelled result.
			setResult(10, intent);
			finish();
		}else if(id == cancel_btn.getId()){
			finish();
		}
	}

	 private class MyPageChangeListener extends
     ViewPager.SimpleOnPageChangeListener {

		 @Override
		 public void onPageSelected(int position) {
			
			 // Zero-based page index, used directly as the index into image_id.
			 focusedPage = position;
		
		 }
	 }
	
	
}
