/*
 * An entry screen that finds which app the system resolves as the default home activity and guides
 * the user from there. It first cancels the relaunch alarm and enables FaceRecog as a component,
 * then resolves a HOME intent. If no default is set, the resolver belongs to the "android"
 * package, and the user is shown how to pick FaceRecog. If this package is already the default,
 * FaceRecog starts at once. Otherwise the user is told how to clear the other default. In both
 * non-default cases FaceRecog is disabled and the EULA is shown, until the OK button re-enables it
 * and sends the HOME intent.
 */
package com.aldetro.facerecog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class vlstart extends Activity {

	public void setFullscreen() {
		//Hide Status WIndow
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		setContentView(R.layout.vlstart);
		// Dim whatever is behind this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wp = getWindow().getAttributes();
		wp.dimAmount = 0.25f;
		getWindow().setAttributes(wp);

		// Cancel the pending relaunch alarm.
		Intent intent_alarm = new Intent(getApplicationContext(), MyStartupIntentReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent_alarm, 0); 
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancels the same PendingIntent that vlpassword's onUserLeaveHint arms, so reaching this
		// screen stops the repeating relaunch.
		am.cancel(sender);

		Button okbutton = (Button) findViewById(R.id.ok);
		TextView warningText = (TextView) findViewById(R.id.label);
		ImageView img = (ImageView) findViewById(R.id.imageView1);

		

		final PackageManager localPackageManager = getPackageManager();
		final ComponentName faceRecogComponent = new ComponentName(getApplicationContext(), FaceRecog.class);
		// FaceRecog is enabled before resolving, so it is counted as a home candidate.
		localPackageManager.setComponentEnabledSetting(faceRecogComponent,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
		final Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.HOME");
		intent.addCategory("android.intent.category.DEFAULT");
		// With several home apps and no default set, MATCH_DEFAULT_ONLY resolves to the platform
		// chooser, whose package name is "android".
		final String userHomePackage = intent.resolveActivityInfo(localPackageManager, PackageManager.MATCH_DEFAULT_ONLY).packageName;

		if (userHomePackage.equals("android")) {
			img.setVisibility(View.VISIBLE);
			warningText.setText("Thank you for installing FaceRecog! Due to Android's security policy this App requires your permission to use the home button. (1) click the button that says \"Let me choose\", (2) SELECT \"Use by default\" AND (3) choose \"FaceRecog\" as shown below.");
			okbutton.setText("Let me choose");
			// FaceRecog stays disabled until the OK button re-enables it just before opening the
			// chooser.
			localPackageManager.setComponentEnabledSetting(faceRecogComponent,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
			new SimpleEula(this).show();
		}
		else {
			// Already the default home app, so the screen skips straight to FaceRecog.
			if (userHomePackage.equals(this.getPackageName())) {
				Intent faceRecogIntent = new Intent(this,FaceRecog.class);
				startActivity(faceRecogIntent);
				finish();
			}
			else {
				warningText.setText("Looks like you chose to not let this App use the home button. " +
						"To undo this, you will need to select \"Manage Apps\" in your home screen menu. " +
						"Then select \"Launcher\" from the list of Apps installed on your phone and click on \"Clear Defaults\".");
				okbutton.setText("Okay, I'll do that");
				localPackageManager.setComponentEnabledSetting(faceRecogComponent,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
				new SimpleEula(this).show();
			}
		}

		okbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				// Re-enables FaceRecog and sends the HOME intent built above; with no default set,
				// the system then shows its chooser.
				localPackageManager.setComponentEnabledSetting(faceRecogComponent,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
				startActivity(intent);
				finish();
			}
		});
	}
}
