package com.aldetro.facerecog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Registered for ACTION_SCREEN_OFF. Records "wasScreenOff", which FaceRecog.onResume reads to
 * hand off to the default screen once the screen is on again.
 */
public class ScreenOffIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("wasScreenOff", true);
		editor.commit();
	}
}
