package com.aldetro.facerecog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class vlpassword extends Activity {
	/**
	 * Set only when the launching intent carries passMode "store"; while it is false, the unlocked
	 * branch can only show the mismatch toast.
	 */
	boolean storepasswordmode = false;
	/**
	 * Copy of the "isLocked" preference, read in onCreate and cleared only when the correct
	 * password is entered.
	 */
	boolean isLocked = false;
	BroadcastReceiver mReceiver; // Broadcast Receiver for screen off intents.

	@Override
	public void onDestroy(){
		// unregister Intent receiver.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
			// Clearing the reference keeps a repeat call from unregistering the same receiver
			// twice, which throws IllegalArgumentException.
			mReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// While locked, any pause reopens vlstart, except when isPhoneRinging is true: that lets
		// exactly one pause through and resets the flag, so the next pause relaunches again.
		if(isLocked){
			SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean isPhoneRinging = sharedPref.getBoolean("isPhoneRinging", false);

			if(!isPhoneRinging){
				Intent intent = new Intent(this,vlstart.class);
				startActivity(intent);
			}else{
				
                SharedPreferences.Editor settings=sharedPref.edit();
                settings.putBoolean("isPhoneRinging", false);
                settings.commit();
			}
			
		}

	}

	@Override
    public void onUserLeaveHint() {    	
		// While locked, a repeating wakeup alarm is armed to broadcast to MyStartupIntentReceiver
		// every 500 ms, starting 500 ms from now. It stops only when onCreate here or in vlstart
		// cancels the same PendingIntent (same target class, request code 0). The activity
		// finishes in either case.
		if(isLocked){
			Intent intent = new Intent(getApplicationContext(), MyStartupIntentReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0); 

			long firstTime = SystemClock.elapsedRealtime();
			firstTime += 500;
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstTime,500,sender);
		}
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While locked, every key is consumed, so Back does nothing. When unlocked, Back returns
		// to vlstart, and other keys return false to get default handling.
		if(isLocked)
			return true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,vlstart.class);
			startActivity(intent);
			finish();
			return true;
		}
		return false;
	}


	/**
	 * requestWindowFeature has to run before setContentView, which is why onCreate calls this
	 * first.
	 */
	public void setFullscreen() {
		//Hide Status WIndow
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void disableScreenTurnOff() {
		if (!isLocked) {
			// Keep the screen on while the user is not locked.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		setContentView(R.layout.vlpass);
		// Dim whatever is behind this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wp = getWindow().getAttributes();
		// 0.25 lets the content behind show through, darkened by a quarter.
		wp.dimAmount = 0.25f;
		getWindow().setAttributes(wp);

		// Reset the ringing state and read the lock state.
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());   
		SharedPreferences.Editor settings=sharedPref.edit();
        // Clears a stale ringing flag, so the first pause of this screen is not wrongly let
        // through.
        settings.putBoolean("isPhoneRinging", false);
        settings.commit();
        
        // A missing key reads as false, so a first run shows the set-password form.
        isLocked = sharedPref.getBoolean("isLocked", false);
		
        // Must follow reading isLocked, because disableScreenTurnOff checks that field.
        disableScreenTurnOff();
		// Cancel the pending relaunch alarm.
		Intent intent_alarm = new Intent(getApplicationContext(), MyStartupIntentReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent_alarm, 0); 
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Matches the alarm set in onUserLeaveHint by target class and request code 0, so opening
		// this screen stops the repeated relaunch broadcasts.
		am.cancel(sender);
		
		// Second entry box, used to confirm a new password.
		final EditText editText2 = (EditText) findViewById(R.id.entry2);

		final TextView noteText = (TextView) findViewById(R.id.label2);
		// Unlocking needs only one entry, so the confirmation box is hidden.
		if (isLocked) {
			// While locked, keep FaceRecog enabled as a home activity.
			PackageManager localPackageManager = getPackageManager();
			ComponentName faceRecogComponent = new ComponentName(getApplicationContext(), FaceRecog.class);
			localPackageManager.setComponentEnabledSetting(faceRecogComponent,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
        	editText2.setVisibility(View.GONE);
			noteText.setText("(This password was set by the first enrolled user or 'Administrator' user.)");

		}
		else {
			noteText.setText("(Please enter the new password in both Text boxes. Make sure that you " +
					"store this password safely as it will be the only means of unlocking the phone if face " +
					"recognition doesnt work. " +
					"NOTE: IT IS RECOMMENDED THAT YOU USE THIS APP IN A BRIGHT ROOM. " +
					"IF POSSIBLE, REMOVE GLASSES BEFORE TRAINING AND SCANNING FACE.)");
        	editText2.setVisibility(View.VISIBLE);
		}

		Bundle extras = getIntent().getExtras(); 
		if(extras != null)
		{
			String value = extras.getString("passMode");
			// getString gives null when the extra is absent; calling equals on the literal handles
			// that without a null check.
			if ("store".equals(value)) {
				storepasswordmode = true;
			}
		}

		final EditText editText = (EditText) findViewById(R.id.entry);

		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (!isLocked) {
						// The trimmed first entry must be non-empty, and the raw texts must match
						// exactly. For example, " abc" against "abc" is rejected, while "abc " in
						// both boxes passes and stores "abc".
						if (storepasswordmode && !editText.getText().toString().trim().equals("") && editText.getText().toString().equals(editText2.getText().toString())) {
							ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
							tdba.open();
							// Store the password for the Administrator user.
							tdba.updatePassword("Administrator", editText.getText().toString().trim());
							tdba.close();
							Intent intent = new Intent(vlpassword.this,CVCamera.class);
							intent.putExtra("faceAction", "train");
							intent.putExtra("userName", "Administrator");
				            startActivity(intent);
							finish();
						}
						else {
							Toast.makeText(vlpassword.this.getBaseContext(),"Empty password or passwords don't match!",Toast.LENGTH_LONG).show();
						}
					}

					// A separate if rather than else, because the branch above never changes
					// isLocked, so only one of the two branches ever runs.
					if (isLocked) {
						ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
						tdba.open();
						String pass = tdba.getPassword();
						tdba.close();

						// Only the typed text is trimmed before comparing; on a mismatch the field
						// is emptied for another try.
						if (!pass.equals(editText.getText().toString().trim())) {
							Toast.makeText(vlpassword.this.getBaseContext(),"Incorrect password!",Toast.LENGTH_LONG).show();
							editText.setText("");
						}
						else {
							// The preference and the field are cleared before starting vlstart, so
							// the onPause that starting it triggers sees isLocked false and does
							// not launch vlstart a second time.
							SharedPreferences.Editor settings1=sharedPref.edit();
							settings1.putBoolean("isLocked", false);
							settings1.commit();
							isLocked = false;
							Intent intent = new Intent(vlpassword.this,vlstart.class);
				            startActivity(intent);
						}
					}
					// Only Enter key-downs are consumed; returning false for the rest lets the
					// EditText handle normal typing.
					return true;
				}
				return false;
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				// When locked, cancelling still leads back to vlstart; when unlocked, it just
				// closes this screen.
				if (isLocked) {
					Intent intent = new Intent(vlpassword.this,vlstart.class);
					startActivity(intent);
				}
				finish();
			}
		});

		Button okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				// Same store and unlock logic as the Enter key handler, so the two must be kept in
				// step.
				if (!isLocked) {
					if (storepasswordmode && !editText.getText().toString().trim().equals("") && editText.getText().toString().equals(editText2.getText().toString())) {
						ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
						tdba.open();
						// Store the password for the Administrator user.
						tdba.updatePassword("Administrator", editText.getText().toString().trim());
						tdba.close();
						Intent intent = new Intent(vlpassword.this,CVCamera.class);
						intent.putExtra("faceAction", "train");
						intent.putExtra("userName", "Administrator");
			            startActivity(intent);
						finish();
					}
					else {
						Toast.makeText(vlpassword.this.getBaseContext(),"Empty password or passwords don't match!",Toast.LENGTH_LONG).show();
					}
				}

				if (isLocked) {
					ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
					tdba.open();
					String pass = tdba.getPassword();
					tdba.close();

					if (!pass.equals(editText.getText().toString().trim())) {
						Toast.makeText(vlpassword.this.getBaseContext(),"Incorrect password!",Toast.LENGTH_LONG).show();
						editText.setText("");
					}
					else {
						SharedPreferences.Editor settings1=sharedPref.edit(); 
						settings1.putBoolean("isLocked", false);
						settings1.commit();
						isLocked = false;
						Intent intent = new Intent(vlpassword.this,vlstart.class);
			            startActivity(intent);
					}
				}
			}
		});


		// Listens for the screen turning off for as long as this activity exists; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenOffIntentReceiver(); // Receives screen off intents.
        vlpassword.this.registerReceiver(mReceiver, intentFilter); // registering Intent filter.
	}
}
