package com.aldetro.facerecog;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Target of the repeating alarm. When the stored lock state is set and the top task belongs to
 * another package than the one named here, or no task is reported, vlstart is brought back.
 */
public class MyStartupIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		 
	    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Asks for at most one task. An empty list (newer platforms show no other app's task)
	    // counts as another package on top.
	    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
	    String currentActPackage = "";
	    if (!tasks.isEmpty()) {
	        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
	        ComponentName currentActActivity = taskInfo.topActivity;
	        currentActPackage = currentActActivity.getPackageName();
	    }

	    if (!currentActPackage.equals("com.aldetro.verlock")) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			boolean isLocked = prefs.getBoolean("isLocked", false);
			
			if(isLocked) {		        		
				// start the activity	
				Intent myStarterIntent = new Intent(context, vlstart.class);
				// NEW_TASK is required because a receiver context is not an activity.
				myStarterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(myStarterIntent);
			}
	    }
	}
}
