/*
 * Reacts to phone-state broadcasts while the stored lock is on. With PREF_INCOMING_LOCK set, a
 * ringing state relaunches vlstart after 500 ms. Without it, ringing only records "isPhoneRinging"
 * in the shared preferences.
 */
package com.aldetro.facerecog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class MyAnswerIntentReceiver extends BroadcastReceiver {
	/**
	 * Context from the latest broadcast, kept for relaunchLock, which runs after onReceive
	 * returns.
	 */
	Context c;

	
	@Override
	public void onReceive(Context context, Intent intent) {
		c=context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		boolean isLocked = prefs.getBoolean("isLocked", false);
		boolean isICLocked = prefs.getBoolean("PREF_INCOMING_LOCK", false);
		Bundle bundle = intent.getExtras();    
		if (bundle !=null)
		{
			String state = bundle.getString(TelephonyManager.EXTRA_STATE);
			if (isLocked && isICLocked) {
				// Only the ringing state acts; other states are ignored.
				if ((state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))) {
					Handler myHandler = new Handler();
					myHandler.postDelayed(relaunchLock, 500);	
				}			
			} else {
				if (isLocked && !isICLocked) {
					if ((state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("isPhoneRinging", true);
						editor.commit();  
					}			
					
				}
			}
		}
	}
	  /**
	   * Posted 500 ms after ringing. A receiver context is not an activity, so the start needs
	   * FLAG_ACTIVITY_NEW_TASK.
	   */
	  private Runnable relaunchLock = new Runnable() {
		    public void run() {	    	  
				Intent myStarterIntent = new Intent(c, vlstart.class);
				myStarterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				c.startActivity(myStarterIntent);

		    }
		  };
}
