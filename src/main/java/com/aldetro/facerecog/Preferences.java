/*
 * Shows the settings screen, built from the preference resource inside a custom layout. The back
 * key and the Edit Training button both leave by starting another screen, vlstart or vlenroll, and
 * finishing this one.
 */
package com.aldetro.facerecog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class Preferences extends PreferenceActivity {

	SharedPreferences prefs;
	/**
	 * Sets only the fullscreen flags, with no title-bar request.
	 */
	public void setFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens vlstart instead of returning to the previous screen, and returning true stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, vlstart.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setFullscreen();
		addPreferencesFromResource(R.layout.preferences);
		// Load the form resource
		setContentView(R.layout.settings);
		
        Button button =(Button) findViewById(R.id.editTraining);      
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Intent intent = new Intent(Preferences.this, vlenroll.class);
				startActivity(intent);	
				finish();
			}
        	
        });		  
		

	}	

}
