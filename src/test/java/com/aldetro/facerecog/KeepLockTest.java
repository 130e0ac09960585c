/*
 * Checks how the app brings its lock screen back while the isLocked preference is true. It covers
 * the startup receiver, the relaunch alarm on leaving FaceRecog, the ringing-call receiver, and
 * the screen-off receiver together with FaceRecog's resume. Each test sets preferences directly
 * and either calls a receiver or drives the activity lifecycle. It then reads the started
 * activities, the alarms and the preferences.
 */
package com.aldetro.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class KeepLockTest extends AppTest {

  @Test
  public void startupReceiverBringsVlstartBackOnlyWhileLocked() {
    ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
    top.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    // Another app's activity is on top, so only isLocked decides whether vlstart comes back.
    shadowOf(am).setTasks(Collections.singletonList(top));

    new MyStartupIntentReceiver().onReceive(app, new Intent(app, MyStartupIntentReceiver.class));
    // Unlocked: nothing starts, even with another app in front.
    assertNull(shadowOf(app).getNextStartedActivity());

    prefs().edit().putBoolean("isLocked", true).commit();
    new MyStartupIntentReceiver().onReceive(app, new Intent(app, MyStartupIntentReceiver.class));
    assertStarted(vlstart.class);

    // Even with no running tasks at all, the receiver still starts vlstart while locked.
    shadowOf(am).setTasks(Collections.emptyList());
    new MyStartupIntentReceiver().onReceive(app, new Intent(app, MyStartupIntentReceiver.class));
    assertStarted(vlstart.class);
  }

  @Test
  public void leavingTheLockAfterBackingOutOfACheckArmsTheRelaunchAlarm() {
    addUser(1, "Administrator", true, "secret");
    prefs().edit().putBoolean("isLocked", true).commit();
    ActivityController<FaceRecog> faceRecog = start(FaceRecog.class);
    // The password button starts vlpassword. The pause and resume that follow are the return from
    // it, and leaving after that must schedule an alarm.
    faceRecog.get().findViewById(R.id.password_button).performClick();
    assertStarted(vlpassword.class);

    // userLeaving delivers onUserLeaveHint, as when the user presses Home.
    faceRecog.pause().resume().userLeaving();
    assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
  }

  @Test
  public void ringingCallIsRecordedOrReopensTheLockAsSet() {
    Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
    prefs().edit().putBoolean("isLocked", true).commit();
    // Without PREF_INCOMING_LOCK, the ring is only recorded in isPhoneRinging, and nothing starts
    // even after a second of looper time.
    new MyAnswerIntentReceiver().onReceive(app, ringing);
    assertTrue(prefs().getBoolean("isPhoneRinging", false));
    idle(1000);
    assertNull(shadowOf(app).getNextStartedActivity());

    // With PREF_INCOMING_LOCK set, the same broadcast leaves isPhoneRinging false and starts
    // vlstart within half a second.
    prefs().edit().putBoolean("isPhoneRinging", false).putBoolean("PREF_INCOMING_LOCK", true).commit();
    new MyAnswerIntentReceiver().onReceive(app, ringing);
    assertFalse(prefs().getBoolean("isPhoneRinging", false));
    idle(500);
    assertStarted(vlstart.class);
  }

  @Test
  public void screenOffThenOnWhileLockedHandsOffToTheDefaultScreen() {
    addUser(1, "Administrator", true, "secret");
    prefs().edit().putBoolean("isLocked", true).putString("PREF_DEFAULT_SCREEN", "1").commit();
    ActivityController<FaceRecog> faceRecog = start(FaceRecog.class);
    assertNull(shadowOf(app).getNextStartedActivity());

    // Sent through the application, so it reaches any registered ScreenOffIntentReceiver; idle
    // lets the receiver run.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    idle(10);
    assertTrue(prefs().getBoolean("wasScreenOff", false));
    // Resume reads wasScreenOff, starts default screen "1" (vlpassword in verify mode) and clears
    // the flag.
    faceRecog.pause().resume();
    assertEquals("verify", assertStarted(vlpassword.class).getStringExtra("passMode"));
    assertFalse(prefs().getBoolean("wasScreenOff", true));
  }
}
