/*
 * Runs a camera screen that either trains on or recognizes a face, then hands control back to
 * vlstart. onCreate builds two stacked hidden views, copies missing assets to external storage and
 * starts accelerometer updates that keep side current. After one second it posts startProcessing,
 * which adds a TRAINProcessor or RECOGProcessor for preview frames based on the faceAction extra.
 * Recognition stores the matched face in preferences and starts vlstart; training schedules
 * saveHandler, which runs run() on a worker thread, and savedHandler then reports back on the UI
 * thread. The handedOff and saveState fields keep each handoff to one occurrence across many
 * frames and repeated messages.
 */
package com.aldetro.facerecog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortavel.camera.NativePreviewer;
import com.nortavel.camera.NativeProcessor;
import com.nortavel.jni.image_pool;
import com.nortavel.opengl.GL2CameraViewer;
import com.aldetro.facerecog.jni.Processor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Implements SensorEventListener so onSensorChanged can update side, and Runnable so run() can be
 * handed to the worker thread started in saveHandler.
 */
public class CVCamera extends Activity implements SensorEventListener, Runnable  {
	
	/**
	 * Screen density from DisplayMetrics, set in onCreate and passed to both native detection
	 * calls.
	 */
	int SCREEN_DPI;
	
	private GL2CameraViewer glview;
 	private NativePreviewer mPreview;
    /**
     * Callbacks handed to mPreview for frames; onCreate and startProcessing each build a fresh
     * list into this field.
     */
    LinkedList<NativeProcessor.PoolCallback> defaultcallbackstack;
	
    /**
     * Registered in onCreate for screen-off broadcasts, then unregistered and nulled in onDestroy
     * so a later onDestroy call skips it.
     */
    public BroadcastReceiver mReceiver;
    
	/**
	 * Read from the isLocked preference in onCreate; decides whether onUserLeaveHint arms the
	 * repeating alarm and what onKeyDown returns for keys other than back.
	 */
	boolean isLocked = false;
	
	/**
	 * 3 means training has not started saving. saveHandler replaces it once, so the save thread
	 * starts only once, and onPause redirects to vlstart only while it is still 3.
	 */
	int saveState = 3;

	/** Set once a frame's result has left for vlstart, so later frames start no second screen. */
	boolean handedOff = false;
	
	float[] inR = new float[16];
    float[] I = new float[16];
    float[] gravity = new float[3];
    float[] geomag = new float[3];
    float[] orientVals = new float[3];
    double azimuth = 0;
    double pitch = 0;
    double roll = 0;
    /**
     * Orientation bucket from onSensorChanged: 0 before the first accelerometer event, otherwise
     * 1, 2 or 3; passed to the native detection calls.
     */
    int side = 0;
	
    /**
     * One native processor shared by the frame callbacks, the save thread and the lifecycle
     * methods, several of which reset it through init().
     */
    final Processor processor= new Processor();
    
    /**
     * Posted once from onCreate, one second after start, and only when the launching intent
     * carried extras.
     */
    private Runnable startProcessing = new Runnable() {
		public void run() {
			
			defaultcallbackstack = new LinkedList<NativeProcessor.PoolCallback>();
	    	defaultcallbackstack.addFirst(glview.getDrawCallback());
	    	
	    	// Any faceAction other than "train" selects recognition; in both branches the
	    	// processor is pushed in front of the draw callback and both views become visible.
	    	if (faceAction.equals("train")) {
	    		defaultcallbackstack.addFirst(new TRAINProcessor());
	    		mPreview.setVisibility(View.VISIBLE);
 	    		glview.setVisibility(View.VISIBLE);
	    	} else {
	    		defaultcallbackstack.addFirst(new RECOGProcessor());
		    	mPreview.setVisibility(View.VISIBLE);
	 	    	glview.setVisibility(View.VISIBLE);
	    	}
    		
	    	// Hands the new stack to the previewer; until now it had only the draw-only stack from
	    	// onResume.
	    	mPreview.addCallbackStack(defaultcallbackstack);
		}
    };
	
	/**
	 * Per-frame recognition: re-reads the flip preferences, loads training data and runs
	 * detection, leaving for vlstart on the first frame that finds a face or as soon as no
	 * training data loads.
	 */
	class RECOGProcessor implements NativeProcessor.PoolCallback {
		public void process(int idx, image_pool pool, long timestamp, NativeProcessor nativeProcessor) {
			if (handedOff)
				return;
			// Done on every frame before detection; this is the same external-storage directory
			// that onCreate copies the assets into.
			processor.initPaths(Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog");
 	    	processor.inithaar();	 
 	    	
 	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());    
 	        CameraFlipPreference = prefs.getBoolean("PREF_CAMERA_FLIP", false);
 	        
 	        String CameraNumPreference = prefs.getString("PREF_CAMERA_NUM", "0");    
 	        int numberOfCameras = Camera.getNumberOfCameras();
 	        // Camera number "0" on a device with more than one camera inverts the stored flip
 	        // choice: stored false with two cameras gives true, so setfliptrue is called.
 	        if(CameraNumPreference.equals("0") && numberOfCameras>1)
 	        	CameraFlipPreference=!CameraFlipPreference;

 	        if(CameraFlipPreference)
 	        	processor.setfliptrue();
 	        
 	        // Only a result of 1 leads to detection; any other value takes the no-training-data
 	        // branch.
 	        int loadStatus = processor.loadTrainingData();
 	        
 	        if(loadStatus == 1){
 	        	
 	        	// The confidence threshold is kept as a string preference, default "0.50", trimmed
 	        	// and parsed to a float before the native call.
 	        	String ConfidencePreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("PREF_CONFIDENCE", "0.50");  
 	        	
 	        	int iFace = processor.detectAndDrawFeatures3(idx, pool, Float.valueOf(ConfidencePreference.trim()), side, SCREEN_DPI);
 	        	
 	        	// A result of 1 or more is saved as recFace before leaving; 0 or less lets the
 	        	// next frame try again.
 	        	if (iFace >= 1) {
 	        		
 	 	 	        Intent intent = new Intent(CVCamera.this,vlstart.class);
 	        		
 	        		isLocked = false;
 					 
 					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 					SharedPreferences.Editor editor = preferences.edit();
 					// Recognition clears the lock both in memory and in the stored preference
 					// before vlstart starts.
 					editor.putBoolean("isLocked", false);
 					editor.putInt("recFace", iFace);
 					editor.commit();
 					
 					// Set before startActivity so any frame already queued returns at the top of
 					// process().
 					handedOff = true;
 	 	 	        startActivity(intent);
 	        	}
 	        	
 	        }else{
 	        	
 	        	SharedPreferences.Editor editor = prefs.edit();
 	 	        // CVCamState 2 is written when no training data loads; savedHandler writes 1 after
 	 	        // a successful save.
 	 	        editor.putInt("CVCamState", 2);
 	 	        editor.commit();
 	        	
				Intent intent = new Intent(CVCamera.this,vlstart.class);
				handedOff = true;
	        	startActivity(intent);
	        	
				// The shared processor is reset only after the new screen has been started.
				processor.init();

 	        }
		}
	}
	
	String calib_text = null;
	String calib_file_loc = null;
	String faceAction = null;
	String userName = null;

	boolean CameraFlipPreference = false;
	   
	/**
	 * Per-frame training: runs the capture-side detection and, depending on its result, schedules
	 * the save or leaves for vlstart.
	 */
	class TRAINProcessor implements NativeProcessor.PoolCallback {
		public void process(int idx, image_pool pool, long timestamp, NativeProcessor nativeProcessor) {
			if (handedOff)
				return;
			processor.initPaths(Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog");
 	    	processor.inithaar();	 
 	    	
 	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());    
 	        CameraFlipPreference = prefs.getBoolean("PREF_CAMERA_FLIP", false);
 	        
 	        String CameraNumPreference = prefs.getString("PREF_CAMERA_NUM", "0");    
 	        int numberOfCameras = Camera.getNumberOfCameras();
 	        if(CameraNumPreference.equals("0") && numberOfCameras>1)
 	        	CameraFlipPreference=!CameraFlipPreference;

 	        if(CameraFlipPreference)
 	        	processor.setfliptrue();
 			
 			// Result 1 schedules the save half a second later, 2 writes CVCamState 2 and leaves,
 			// and any other value just waits for the next frame.
 			int iReturn=processor.detectAndDrawFeatures2(idx, pool, side, SCREEN_DPI);
 			
 			if (iReturn==1) {
 				
 				// Frames can keep returning 1 before this fires. The saveState check in
 				// saveHandler keeps repeat messages from starting another save.
 				saveHandler.sendEmptyMessageDelayed(0, 500);
				
			}else if (iReturn==2){
				
				SharedPreferences.Editor editor = prefs.edit();
	 	        editor.putInt("CVCamState", 2);
	 	        editor.commit();
				
				Intent intent = new Intent(CVCamera.this,vlstart.class);
				handedOff = true;
				startActivity(intent);
				
				processor.init();

			}
 			
		}
	}

    /**
     * Records wasScreenOff when the activity is destroyed with the screen off, then releases the
     * screen-off receiver and every sensor listener registered on this object.
     */
    @Override
    public void onDestroy() {
		PowerManager pm  = (PowerManager)getSystemService(POWER_SERVICE);
    	boolean isScreenOn = pm.isScreenOn();
    	
    	if (!isScreenOn) {
    		
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putBoolean("wasScreenOff", true);
    		editor.commit();
    		
    	}
    	
    	if (mReceiver!=null) {
			unregisterReceiver(mReceiver);
			mReceiver=null;
		}
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
		
        super.onDestroy();
    }
	
	/**
	 * Runs on the UI thread once run() finishes: closes the progress dialog, writes CVCamState 1
	 * and replaces this screen with vlstart.
	 */
	private Handler savedHandler = new Handler() {
        public void handleMessage(Message msg) {
        	
    		pd.dismiss();
    		
    		Intent intent = new Intent(CVCamera.this,vlstart.class);
    		
  	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());    
  	        SharedPreferences.Editor editor = prefs.edit();
  	        editor.putInt("CVCamState", 1);
  	        editor.commit();
    		
        	startActivity(intent);
        	finish();

        };
    };
	
	/**
	 * The first message moves saveState from 3 to msg.what (0 for the message sent by
	 * TRAINProcessor), hides both views, requests portrait, shows the dialog and starts run() on a
	 * new thread.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (saveState==3) {
				
				saveState=msg.what;

				mPreview.setVisibility(View.INVISIBLE);
				glview.setVisibility(View.INVISIBLE);
				
			    setOrientation();
		    	// pd is assigned here, before the thread starts, so savedHandler always has a dialog to
		    	// dismiss.
		    	pd = ProgressDialog.show(CVCamera.this, "Please wait!",	"Processing and storing training data..", true, false);
		    	Thread thread = new Thread(CVCamera.this);
		    	thread.start();
				
			}

		};
	};
	
	/**
	 * Runs off the UI thread: saves the captured pictures, marks the user's face in the database,
	 * then hands back to savedHandler.
	 */
	public void run() {
		
		// userName comes from the launching intent's extras, read in onCreate.
		processor.savePictures(userName);
		
		// The database is opened, the user's face flag set to "true" and closed before the UI
		// thread is notified, so the write is complete when vlstart starts.
		ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
		tdba.open();
		tdba.updateFace(userName, "true");
		tdba.close();
		
		// Posting to savedHandler moves the rest of the work back to the UI thread, where the
		// dialog can be dismissed.
		savedHandler.sendEmptyMessage(0);
		
    }
	
	private ProgressDialog pd;
	
	/**
	 * When locked, arms a wakeup alarm that broadcasts to MyStartupIntentReceiver every 500 ms
	 * starting 500 ms from now; onCreate cancels that same PendingIntent. Either way the processor
	 * is reset and the activity finishes.
	 */
	@Override
	public void onUserLeaveHint(){
		
		if (isLocked) {
			
			Intent alarmIntent= new Intent(getApplicationContext(), MyStartupIntentReceiver.class);
		    PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0);
		 
		    long firstTime = SystemClock.elapsedRealtime();
		    firstTime += (1000/2);
			
		    AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		    am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
		                firstTime, (1000/2), sender);
			
		}
		
		processor.init();	
		finish();
		
	}
	
    /**
     * Back always goes to vlstart and finishes this screen; for any other key the result is
     * isLocked, so a locked screen reports the key as handled and super is not called.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		// Back key returns to vlstart.
    		Intent intent = new Intent(this,vlstart.class);
    		
    		startActivity(intent);
    		finish();
    		
    		return true;
    	}
    	
    	return isLocked;
    }
	
	/**
	 * Shows the toast for DIALOG_TRAIN or DIALOG_RECOGNIZE; any other id shows nothing.
	 */
	void toasts(int id) {

		switch (id) {
		case DIALOG_TRAIN:
			Toast.makeText(this, "Training in progress...", Toast.LENGTH_LONG).show();
			break;
		case DIALOG_RECOGNIZE:
			Toast.makeText(this, "Recognizing face...", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	public void disableScreenTurnOff() {
   		getWindow().setFlags(
   				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
   				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }
   
   public void setOrientation() {
   		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   }
   
   /**
    * requestWindowFeature has to run before setContentView, which is why onCreate calls this
    * first.
    */
   public void setFullscreen() {
   		requestWindowFeature(Window.FEATURE_NO_TITLE);
   		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
   				WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
   
   public void setNoTitle() {
   		requestWindowFeature(Window.FEATURE_NO_TITLE);
   }
   
	private static final int DIALOG_TRAIN = 4;
	private static final int DIALOG_RECOGNIZE = 5;
	
	public void onAccuracyChanged(Sensor s, int i) {}
    
    /**
     * Pauses both views and resets the processor on every pause. onCreate writes isPhoneRinging as
     * false, so this screen stays open only if that flag is set true while it runs or a save has
     * begun.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	mPreview.onPause();
    	glview.onPause();
    	processor.init();
    	
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    boolean isPhoneRinging = preferences.getBoolean("isPhoneRinging", false);
	    
    	if (!isPhoneRinging && saveState == 3) {
    		Intent intent = new Intent(CVCamera.this,vlstart.class);
    		startActivity(intent);
    		
    		finish();
    		
    	}
    	
    	
    }
	
	/**
	 * Restores the GL view, reloads camera parameters from preferences and installs a draw-only
	 * stack before restarting the preview.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	glview.onResume();
    	mPreview.setParamsFromPrefs(getApplicationContext());
    	
    	LinkedList<NativeProcessor.PoolCallback> cbstack = new LinkedList<NativeProcessor.PoolCallback>();
    	// Shows camera frames only. The processing stack comes from startProcessing.
    	cbstack.add(glview.getDrawCallback());
    	mPreview.addCallbackStack(cbstack);

	    
		mPreview.onResume(); 
    }
	
	
	/**
	 * Only accelerometer events change side; magnetic field events also arrive here but are
	 * ignored.
	 */
	public void onSensorChanged(SensorEvent evt) {
		
       if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { 
    	   
    	   float x = -evt.values[0];
    	   float y = -evt.values[1];
    	   float z = -evt.values[2];
            // This local float hides the azimuth field; its large starting value stays when the
            // test below fails and then falls into side 3.
            float azimuth=999999999;
            float mag = x*x + y*y;
            // The angle is only meaningful when the device is not lying flat.
            if (4 * mag >= z*z) {
                // 57.29578 converts radians to degrees. Raw readings (0, 9.8, 0) give x 0, y -9.8,
                // angle atan2(9.8, 0) = 90, azimuth 0 and side 2; raw (-9.8, 0, 0) gives azimuth
                // 90 and side 1; raw (9.8, 0, 0) gives azimuth -90 and side 3.
                float compassAngle = (float) Math.atan2(-y, x);
                azimuth = 90 - Math.round(compassAngle * 57.29578f);
            }
            // Azimuth in (-45, 45] gives side 2, in (45, 150) side 1, and anything else side 3.
            if (azimuth > -45 && azimuth < 150) {
            	if (azimuth > -45 && azimuth <= 45) {
            		side = 2;
            	}else if(azimuth > 45 || azimuth < 150 ){
            		side = 1;
            	}
            }else{
            	side = 3;
            }
       }

	}
	
	/**
	 * Copies each top-level asset into the app's external data directory; onCreate calls it only
	 * after that directory exists.
	 */
	private void CopyAssets() {
        
		AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
        }
        // Files already on external storage are skipped, and a failure on one file moves on to the
        // next. Both streams are closed whatever happens.
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
              in = assetManager.open(filename);
              File outfile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog/" + filename);
              if (!outfile.exists()) {
              out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog/" + filename);
              copyFile(in, out);
              in.close();
              in = null;
              out.flush();
              out.close();
              out = null;
            }
            } catch(Exception e) {
              // A failed copy leaves no partial file, so the next launch copies it again.
              if (out != null)
                new File(Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog/" + filename).delete();
            } finally {
              try { if (in != null) in.close(); } catch (IOException e) { }
              try { if (out != null) out.close(); } catch (IOException e) { }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time;
     * closing both streams is left to the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	    
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView below because it requests a window feature.
        setFullscreen();
    	disableScreenTurnOff();
    	
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_DPI = dm.densityDpi;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());    
        CameraFlipPreference = prefs.getBoolean("PREF_CAMERA_FLIP", false);
        
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		// isPhoneRinging starts false on every create, so onPause redirects unless the flag is set
		// true later.
		editor.putBoolean("isPhoneRinging", false);
		editor.commit();
		
		isLocked = preferences.getBoolean("isLocked", false);
		
		Intent alarmIntent= new Intent(getApplicationContext(), MyStartupIntentReceiver.class);
	    PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0);
	 
	    AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
	    // Cancels any alarm armed by onUserLeaveHint; the intent and request code 0 match, so it
	    // is the same PendingIntent.
	    am.cancel(sender);
		
		if (isLocked) {
		
			PackageManager localPackageManager = getPackageManager();
			ComponentName faceRecogComponent = new ComponentName(getApplicationContext(), FaceRecog.class);
			
			// With the lock on, the FaceRecog component is enabled without killing the app.
			localPackageManager.setComponentEnabledSetting(faceRecogComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
		}		
    		
    	FrameLayout frame = new FrameLayout(this);
    	
    	String CameraNumPreference = prefs.getString("PREF_CAMERA_NUM", "0");
    	// Both views start hidden and become visible when startProcessing installs a processor.
    	mPreview = new NativePreviewer(getApplication(),640,480, CameraNumPreference);
    	mPreview.setVisibility(View.INVISIBLE);
    		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = getWindowManager().getDefaultDisplay().getHeight();
		// Both views share these params: full display height and width height * 4.0 / 2.88, so a
		// 480 pixel height gives a width of 666 (666.67 truncated).
		params.width = (int)(params.height * 4.0/2.88);
    	    	
    	LinearLayout vidlay = new LinearLayout(getApplication());
    	vidlay.setGravity(Gravity.CENTER);
    	vidlay.addView(mPreview, params);
    	frame.addView(vidlay);
    	
    	// The GL view sits over the camera preview as a media overlay, in a second centered layout
    	// added after the first.
    	mPreview.setZOrderMediaOverlay(false);
    	glview = new GL2CameraViewer(getApplication(),true,0,0);
    	glview.setZOrderMediaOverlay(true);
    	glview.setVisibility(View.INVISIBLE);
    	
    	LinearLayout gllay = new LinearLayout(getApplication());
    	gllay.setGravity(Gravity.CENTER);
    	gllay.addView(glview, params);
    	frame.addView(gllay);
    	
    	setContentView(frame);

    	File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog/");
        dir.mkdirs();
    	// The mkdirs result is ignored; the copy runs only if the directory exists afterwards.
    	if (dir.exists() && dir.isDirectory()) {
    		CopyAssets();
        }    	

		SensorManager sm = (SensorManager) getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                
        sm.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
	
		
		// SCREEN OFF INTENT RECEIVER
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ScreenOffIntentReceiver();
		
		registerReceiver(mReceiver, intentFilter);
		   
        // Draw-only stack; startProcessing later replaces this field with a stack that includes a
        // processor.
        defaultcallbackstack = new LinkedList<NativeProcessor.PoolCallback>();
    	defaultcallbackstack.addFirst(glview.getDrawCallback());
    	
    	Bundle extras = getIntent().getExtras();
		
		// Without extras faceAction stays null, startProcessing is never posted and both views
		// stay hidden.
		if (extras != null) {
			faceAction = extras.getString("faceAction");
			userName = extras.getString("userName");
							
			Handler myHandler = new Handler();
			myHandler.postDelayed(startProcessing,1000);
		}
    	
    	
    }
}
