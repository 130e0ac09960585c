/*
 * Runs the home-screen lock. onCreate builds the screen from stored preferences, shows one-time
 * dialogs left by other screens, and wires buttons that lock, start a face or password check, open
 * settings, or disable this component and leave. Lock state lives in the shared "isLocked"
 * preference, so every screen and receiver reading it agrees, and the field is only a cached copy.
 * While locked, keys and menu items are swallowed, and leaving without a check in progress arms a
 * repeating alarm that onCreate cancels again. Speech goes through a TextToSpeech engine whose
 * asynchronous start decides, together with PREF_SOUNDS, whether noText mutes it.
 */
package com.aldetro.facerecog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Home-screen lock activity. The "isLocked" preference holds the lock state, and onCreate and
 * onResume reread it into the field. isAuth is set whenever this screen hands off to a face or
 * password check, so leaving for that check does not arm the relaunch alarm. onResume clears it,
 * since this screen is back in front and no check is in progress any more.
 */
public class FaceRecog extends Activity implements TextToSpeech.OnInitListener {
	
	/**
	 * Screen-off receiver registered at the end of onCreate.
	 */
	BroadcastReceiver mReceiver;
	/**
	 * Speech engine created in onCreate with this activity as its init listener, and stopped and
	 * shut down in onDestroy.
	 */
	private TextToSpeech mTts; 
	boolean isLocked=false;
	boolean isAuth=false;
	/**
	 * True mutes every speak call here. It is set when the engine fails to start or lacks US
	 * English, or when PREF_SOUNDS is true.
	 */
	boolean noText=false;
	/**
	 * Static, so one keyguard lock is shared across instances. disableKG creates it once, and the
	 * back key and exit button use it to turn the system keyguard back on.
	 */
	public static KeyguardManager.KeyguardLock lock;
	
    @Override
    
	public void onInit(int status) {
    	// Called back after the constructor call in onCreate, so noText may turn true after
    	// onCreate has already read PREF_SOUNDS.
    	if (status == TextToSpeech.SUCCESS)
        {
            int result = mTts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED)
            {
                // Language data is missing or the language is not supported.
            	noText=true;
            }        
            
        } else
        {
            // Any failed engine start also mutes speech.
            noText=true;
        }
	}

	/**
	 * requestWindowFeature only works before content is set, so onCreate calls this before
	 * setContentView.
	 */
	public void setFullscreen() {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Item ids 0 and 1 are the ones onOptionsItemSelected switches on.
    	MenuItem itemSettings = menu.add(0, 0, 0,  "Settings");
    	MenuItem itemTraining = menu.add(0, 1, 0,  "Edit Training");
    	itemSettings.setShortcut('0','s');
    	itemTraining.setShortcut('1','u');
    	return true;
	}

    @Override
    public void onResume() {
        super.onResume();
        isAuth=false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        isLocked = preferences.getBoolean("isLocked", false);
        
        // When the key is missing, the default "0.60" comes back, so the write stores it
        // explicitly. Any other stored value is left alone.
        if(preferences.getString("PREF_CONFIDENCE", "0.60").equals("0.60")) {
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putString("PREF_CONFIDENCE","0.60");
    		editor.commit();
        }
    	// Resume starts a check only when the screen was recorded as off, the lock is on, and the
    	// screen is on now.
    	boolean wasScreenOff = preferences.getBoolean("wasScreenOff", false);
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
    	boolean isScreenOn = pm.isScreenOn();
        if(wasScreenOff && isLocked && isScreenOn) {
    		// The flag is cleared first, so returning here from the check does not start it again.
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putBoolean("wasScreenOff",false);
    		editor.commit();
			// Stored value "2" opens the camera check and "1" the password check. The default
			// "Home Screen" matches neither, so this screen stays.
			String DSPreference=preferences.getString("PREF_DEFAULT_SCREEN","Home Screen");
			if (DSPreference.equals("2")) {
				isAuth=true;
				Intent intent = new Intent(FaceRecog.this, CVCamera.class);	
				intent.putExtra("faceAction","recognize");
				startActivity(intent);		
			}
			if (DSPreference.equals("1")) {
				isAuth=true;
				Intent intent = new Intent(FaceRecog.this, vlpassword.class);	
				intent.putExtra("passMode","verify");
				startActivity(intent);		
			}
        } 
    }
	@Override
	public void onUserLeaveHint() {

		// While locked with no check in progress, leaving arms a broadcast to
		// MyStartupIntentReceiver that starts now and repeats every 50 ms to bring the lock screen
		// back. Cancelling first keeps a single alarm armed for this PendingIntent. Otherwise this
		// component is disabled.
		if (isLocked && !isAuth) {
			// Schedule a repeating broadcast that brings the lock screen back
			Intent intent = new Intent(getApplicationContext(), MyStartupIntentReceiver.class);
			// Request code 0 and the same explicit intent yield the same PendingIntent as in
			// onCreate, which lets the cancel there stop this alarm.
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
			// Get the AlarmManager service
			long firstTime = SystemClock.elapsedRealtime(); 
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(sender);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 50, sender);
		} else {
			// Disable the component
			PackageManager localPackageManager = getPackageManager();
			ComponentName faceRecogComponent = new ComponentName(getApplicationContext(),FaceRecog.class);
			// DONT_KILL_APP disables the component without stopping the process.
			localPackageManager.setComponentEnabledSetting(faceRecogComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		// The activity finishes in both branches, so any leave ends it.
		finish();  
    }
    

	/**
	 * Item 0 opens settings and item 1 opens enrollment. Any other id returns false.
	 */
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
    	super.onOptionsItemSelected(item);
    	// While locked, every menu item is consumed and nothing opens.
    	if (isLocked) {
    		return true;
    	}
  
        switch(item.getItemId())  
        {  
        case 0:
        	Intent intent = new Intent(this, Preferences.class);
        	startActivity(intent);
        	return true;
        case 1:
        	intent = new Intent(this, vlenroll.class);
        	startActivity(intent);
        	return true;
        }  
        return false;  
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
    	// Returning true consumes every key while locked, so back and menu do nothing.
    	if (isLocked) {
        	return true;
    	} else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {  
    	      // Back or menu while unlocked disables this component, then cycles the keyguard lock
    	      // so the system keyguard is on again. The key still goes on to the default handling.
    	      PackageManager localPackageManager = getPackageManager();
    	      ComponentName faceRecogComponent = new ComponentName(getApplicationContext(),FaceRecog.class);
    	      localPackageManager.setComponentEnabledSetting(faceRecogComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    	      if (lock != null) {
    	        lock.disableKeyguard();
    	        lock.reenableKeyguard();
    	      }	    	      
    	}
    	  
    	return super.onKeyDown(keyCode, event);  
    } 
    
    @Override
    public void onDestroy() {
        // mReceiver is registered in onCreate, and nulling it keeps the unregister to one call.
        if (mTts != null) {
           mTts.stop();
           mTts.shutdown();
        }
        if(mReceiver !=null) {
			 unregisterReceiver(mReceiver);  
			 mReceiver=null;
        }
        super.onDestroy();
      }
    
    /**
     * With isOn true the system keyguard stays disabled. With false it is disabled and at once
     * re-enabled, which leaves it on. The lock is made only on the first call and kept in the
     * static field.
     */
    public void disableKG(boolean isOn) {
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
    	
		  if (lock == null) {
			  lock = keyguardManager.newKeyguardLock("keyguard");
		  }
	      if (isOn) {
	    	  lock.disableKeyguard();
	      } else {
	        lock.disableKeyguard();
	        lock.reenableKeyguard();
	      }      	
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; see setFullscreen.
        setFullscreen();
        
        setContentView(R.layout.main);
        
        mTts = new TextToSpeech(this,this);
        //Check which home app is set as default
	    Intent intent_home = new Intent("android.intent.action.MAIN", null);
	    intent_home.addCategory("android.intent.category.HOME");
	    intent_home.addCategory("android.intent.category.DEFAULT");
	    // Resolves the current default home activity. When that activity belongs to package
	    // "android", vlstart is opened instead. finish() does not return, so the rest of onCreate
	    // still runs.
	    String userHomePackage = intent_home.resolveActivityInfo(getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY).packageName;
	    if(userHomePackage.equals("android")) {
			Intent intent3 = new Intent(FaceRecog.this, vlstart.class);	  
			startActivity(intent3);
			finish();
	    }
		// Dims the content behind the window with a dim amount of 0.25 on the 0 to 1 scale.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wp = getWindow().getAttributes();
		wp.dimAmount  = 0.25f;
		getWindow().setAttributes(wp);	    

        final PackageManager localPackageManager = getPackageManager();
        final ComponentName faceRecogComponent = new ComponentName(getApplicationContext(),FaceRecog.class);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        isLocked = preferences.getBoolean("isLocked", false);    
        // Keeps a true already set by onInit. Otherwise a true PREF_SOUNDS value mutes speech.
        if (!noText)
        	noText=preferences.getBoolean("PREF_SOUNDS", false);
        boolean isKeyGuardOn=preferences.getBoolean("PREF_KEYGUARD_LOCK", false);
        disableKG(isKeyGuardOn);
        // CVCamState 1 shows the enrollment-success dialog and speech, and 2 shows the storage
        // error. 0 and other values show nothing.
        int cvcamState=preferences.getInt("CVCamState",0);
        if (cvcamState ==1 || cvcamState == 2 ) {
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
			
			if (cvcamState ==2) {
				dlgAlert.setMessage("Unfortunately, your external storage could not be accessed. Turn off USB storage or make sure SD card is mounted.");
			}  else {
		        // Posted with a 1000 ms delay on a handler bound to the main thread, and skipped
		        // if noText is true by then.
		        final Runnable speakEnrolled = new Runnable() {
		            public void run() {
					if (!noText)
				    	mTts.speak("Enrollment completed successfully!",TextToSpeech.QUEUE_FLUSH, null);		            	
		            }
		        };        
		        Handler mHandler = new android.os.Handler();
		        mHandler.postDelayed(speakEnrolled,1000L);				
				
				dlgAlert.setMessage("Enrollment completed successfully! Tips: Train multiple profiles in different lighting conditions. Increase confidence score threshold from settings if others are wrongly recognized as you, decrease it if you are not being recognized.");			
			}
			dlgAlert.setTitle("FaceRecog");
			
			dlgAlert.setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		    	  }
		     });
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
        }  
    	// recFace is read just before both keys are reset to 0, so each dialog and welcome appears
    	// only once per value written.
    	SharedPreferences.Editor editor = preferences.edit();
        int iFace = preferences.getInt("recFace", 0);  
		editor.putInt("recFace",0);
        editor.putInt("CVCamState",0);
		editor.commit();  

		ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
		tdba.open();
  
		
	    //Speak and toast if authenticating successfully
		if (iFace >=1 ) {
	        final String _userName =tdba.getUserName(iFace);
			if (!_userName.equals("")) {
				
				
		        final Runnable speakWelcome = new Runnable() {
		            public void run() {
		            	if (!noText) {
		            		// Takes the first word of the name: "Sam Lee" gives spaceIndex 3 and
		            		// "Sam", and a name with no space is used whole. Administrator is
		            		// welcomed without a name.
		            		int spaceIndex=_userName.indexOf(' ');
		            		String firstName;
		            		
		            		if (spaceIndex == -1)
		            			firstName =_userName;
		            		else
		            			firstName =_userName.substring(0,spaceIndex);
		            		if (!_userName.equals("Administrator"))
		            			mTts.speak("Phone unlocked. Welcome back "+ firstName + " !",TextToSpeech.QUEUE_FLUSH, null);
		            		else
		            			mTts.speak("Phone unlocked. Welcome back!",TextToSpeech.QUEUE_FLUSH, null);
		            	}	           
		            }
		        };        
		        Handler mHandler = new android.os.Handler();
		        mHandler.postDelayed(speakWelcome,1000L);
				// The toast shows the full name at once, while the speech follows a second later.
				Toast.makeText(this, "Phone unlocked! Welcome back, " + _userName +" !", Toast.LENGTH_LONG).show();
			}
	          	
		}
	    
		// With no user 1 stored, the files directly inside the app's external folder are deleted,
		// and then the folder itself.
		if (tdba.getUserName(1).equals("")) {
			File dir = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.aldetro.facerecog/");
			 if (dir.isDirectory())
			 {
				 String[] children = dir.list();
				 for (int i = 0; i < children.length; i++)
				 {
					new File(dir, children[i]).delete();
				 }
			}
			dir.delete();
		}	
        // Read before close. An empty value triggers the first-run dialog below.
        String firstUserName =tdba.getUserName(1);
		tdba.close();

		Intent intent = new Intent(getApplicationContext(), MyStartupIntentReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancels the relaunch alarm armed by onUserLeaveHint, since this screen is showing again.
		am.cancel(sender);
		final Button passwordButton=(Button) findViewById(R.id.password_button);
		passwordButton.setTypeface(null, Typeface.BOLD);
		passwordButton.setOnClickListener(new View.OnClickListener() {		
		public void onClick(View _view) {
				isAuth=true;
				Intent intent = new Intent(FaceRecog.this, vlpassword.class);	
				intent.putExtra("passMode","verify");
				startActivity(intent);
			}
	    });	    
		
		final Button settingsButton=(Button) findViewById(R.id.settingsButton);
		settingsButton.setTypeface(null, Typeface.BOLD);
		// Sets no isAuth. This button is visible only while unlocked, and then onUserLeaveHint
		// takes the disable branch.
		settingsButton.setOnClickListener(new View.OnClickListener() {		
		public void onClick(View _view) {
					Intent intent = new Intent(FaceRecog.this, Preferences.class);
					startActivity(intent);
				}
		    });	
		
		final Button scanButton=(Button) findViewById(R.id.scan_button);
		scanButton.setTypeface(null, Typeface.BOLD);
		scanButton.setOnClickListener(new View.OnClickListener() {		
		public void onClick(View _view) {
				isAuth=true;
				Intent intent = new Intent(FaceRecog.this, CVCamera.class);
				intent.putExtra("faceAction","recognize");
				startActivity(intent);
			}
	    });	

		final Button exitButton=(Button) findViewById(R.id.exit);
		exitButton.setTypeface(null, Typeface.BOLD);
	    exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View _view) {   
					//Disable self
					localPackageManager.setComponentEnabledSetting(faceRecogComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					// Cycles the keyguard lock, if one exists, so the system keyguard is enabled
					// again before finishing.
					if (lock != null) {
	    	        lock.disableKeyguard();
	    	        lock.reenableKeyguard();
					}
					finish();
				}
		    });
		   
	     final ImageButton lockButton=(ImageButton) findViewById(R.id.lock_button);  
	     lockButton.setImageResource(R.drawable.lock_button);
	     
	     lockButton.setOnClickListener(new View.OnClickListener() {
	

			public void onClick(View _view) {
				// Check whether an Administrator has been enrolled
				ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
				tdba.open();
		        boolean _administratorhasface =tdba.gethasFace("Administrator");
				tdba.close();
	    		// Locking needs an Administrator with a stored face. Otherwise only a toast is
	    		// shown.
	    		if (_administratorhasface) { 
					//Toggle Locking
					// Speak 
					if (!noText)
						mTts.speak("Phone locked!",TextToSpeech.QUEUE_FLUSH, null);

					// Gives the same view state as the locked branch at the end of onCreate. With
					// the lock button disabled, unlocking only goes through the scan or password
					// buttons.
					lockButton.setImageResource(R.drawable.android_locked_green);
        			scanButton.setVisibility(View.VISIBLE);
        			passwordButton.setVisibility(View.VISIBLE);
        			lockButton.setEnabled(false);
        			exitButton.setVisibility(View.GONE);
        			settingsButton.setVisibility(View.GONE);

					// Committed synchronously, so receivers reading isLocked see the lock right
					// away.
					SharedPreferences.Editor editor = preferences.edit();
			        editor.putBoolean("isLocked", true);
					editor.commit();
					isLocked=true;
					// As in onResume, "2" or "1" starts the camera or password check right after
					// locking.
					String DSPreference=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("PREF_DEFAULT_SCREEN","Home Screen");
					if (DSPreference.equals("2")) {
						isAuth=true;
						Intent intent = new Intent(FaceRecog.this, CVCamera.class);	
						intent.putExtra("faceAction","recognize");
						startActivity(intent);		
					}
					if (DSPreference.equals("1")) {
						isAuth=true;
						Intent intent = new Intent(FaceRecog.this, vlpassword.class);	
						intent.putExtra("passMode","verify");
						startActivity(intent);		
					}
	    		}
	    		else {
		    	    Toast.makeText(FaceRecog.this, "Administrator password/faces not configured yet! Click menu and edit training to add an 'Administrator'.",Toast.LENGTH_LONG).show();	    		}

				
			}
		});		

	     // The initial layout follows the stored state. Locked shows scan and password, and
	     // unlocked shows exit and settings.
	     if (isLocked) {
	        	  lockButton.setImageResource(R.drawable.android_locked_green);
	        	  lockButton.setEnabled(false);
	    		  scanButton.setVisibility(View.VISIBLE);
	    		  passwordButton.setVisibility(View.VISIBLE);
	    		  exitButton.setVisibility(View.GONE);
	    		  settingsButton.setVisibility(View.GONE);
	     } else {
	    	  lockButton.setImageResource(R.drawable.lock_button);
	    	  lockButton.setEnabled(true);
	    	  scanButton.setVisibility(View.GONE);
	    	  passwordButton.setVisibility(View.GONE);
	    	  exitButton.setVisibility(View.VISIBLE);
	    	  settingsButton.setVisibility(View.VISIBLE);
	     }   
	    //Show disclaimer

		 SimpleEula eula = new SimpleEula(this);
	     eula.show();
		   // No user 1 means nothing is enrolled yet, so a first-run dialog offers settings or
		   // enrollment.
		   if (firstUserName.equals("")) {

		       //Ask for initial state
			   
		       
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
				dlgAlert.setMessage("You can finish configuring the App in 2 easy steps: \n\nStep 1: Make sure your camera settings are correct (you can do this later by pressing menu and choosing settings).\n\nStep 2: Enroll an Administrator user by setting a password and capturing your face (you can do this later by pressing menu and choosing edit training profiles).\n\nWhat would you like to do?");
				dlgAlert.setTitle("FaceRecog");
				// Step 1 opens settings and Step 2 opens enrollment. Cancel and back only close
				// the dialog.
				dlgAlert.setPositiveButton("Step 1",
			        
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(FaceRecog.this, Preferences.class);
							startActivity(intent);
			    	  }
			     });
				
				dlgAlert.setNeutralButton("Step 2",
				        
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(FaceRecog.this, vlenroll.class);
								startActivity(intent);
				            }
				     });
                dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //dismiss the dialog
	  }
                });
				

				dlgAlert.setCancelable(true);
				dlgAlert.create().show();   	    	   
	    	   
	       }   
	     // ACTION_SCREEN_OFF can only be received by a receiver registered in code, not one
	     // declared in the manifest.
	     IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);  
	     mReceiver = new ScreenOffIntentReceiver();
	     // Unregistered in onDestroy.
	     registerReceiver(mReceiver, intentFilter);
    }
    
    
}
