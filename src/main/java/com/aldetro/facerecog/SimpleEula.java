/*
 * Shows a non-cancelable disclaimer dialog for an activity, once per app version code. show reads
 * the package info and checks the default preferences for a flag keyed by that version code,
 * returning early if the flag is set. Otherwise it builds the dialog: Accept commits the flag and
 * dismisses, and Decline finishes the activity. The activity given to the constructor supplies the
 * strings, the preferences and the dialog's window, and Decline finishes it.
 */
package com.aldetro.facerecog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Shows the disclaimer until it is accepted once for this version of the app. Acceptance is
 * recorded in the default preferences; declining closes the activity.
 */
public class SimpleEula {

	private static final String EULA_PREFIX = "eula_";
	private final Activity mActivity;

	public SimpleEula(Activity context) {
		mActivity = context;
	}

	private PackageInfo getPackageInfo() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Rethrows the checked lookup failure unchecked, so show never gets a null PackageInfo
			// to dereference.
			throw new IllegalStateException(e);
		}
	}

	public void show() {
		PackageInfo versionInfo = getPackageInfo();
		// One key per version code, so a new version asks again.
		final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Default false: a fresh install or a new version code shows the dialog, and once Accept
		// has committed true, show returns without one.
		if (prefs.getBoolean(eulaKey, false)) {
			return;
		}
		String title = mActivity.getString(R.string.app_name) + " v" + versionInfo.versionName;
		String message = mActivity.getString(R.string.updates) + "\n\n" + mActivity.getString(R.string.eula);

		// Not cancelable, so Back or a touch outside cannot close it unanswered; only Accept or
		// Decline close it.
		new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(eulaKey, true);
						editor.commit();
						dialogInterface.dismiss();
					}
				})
				.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				})
				.create().show();
	}
}
