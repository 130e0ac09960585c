/*
 * Tests vlpassword in its two modes through the entry and entry2 boxes and the OK button. In
 * verify mode it unlocks only for the Administrator's stored password. In store mode it saves a
 * password only when both boxes match, then starts face training for the Administrator.
 */
package com.aldetro.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PasswordTest extends AppTest {

  private void type(vlpassword activity, String first, String second) {
    ((EditText) activity.findViewById(R.id.entry)).setText(first);
    ((EditText) activity.findViewById(R.id.entry2)).setText(second);
    activity.findViewById(R.id.ok).performClick();
  }

  @Test
  public void theAdministratorsPasswordUnlocksAndAWrongOneIsRefused() throws Exception {
    addUser(1, "Administrator", true, "secret");
    prefs().edit().putBoolean("isLocked", true).commit();
    vlpassword activity = start(vlpassword.class, "passMode", "verify").get();

    // A wrong password shows a toast and clears the box, keeping the lock and starting nothing.
    type(activity, "wrong", "");
    assertEquals("Incorrect password!", ShadowToast.getTextOfLatestToast());
    assertEquals("", ((EditText) activity.findViewById(R.id.entry)).getText().toString());
    assertTrue(prefs().getBoolean("isLocked", false));
    assertNull(shadowOf(app).getNextStartedActivity());

    // A device id is set, and the 32-digit lowercase MD5 hex of it is typed; %032x keeps leading
    // zeros. The test expects it to be refused like any wrong password.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    byte[] digest = MessageDigest.getInstance("MD5").digest("356938035643809".getBytes());
    type(activity, String.format("%032x", new BigInteger(1, digest)), "");
    assertTrue(prefs().getBoolean("isLocked", false));
    assertNull(shadowOf(app).getNextStartedActivity());

    // Only the stored password clears isLocked and returns to vlstart.
    type(activity, "secret", "");
    assertFalse(prefs().getBoolean("isLocked", true));
    assertStarted(vlstart.class);
  }

  @Test
  public void storingTheAdministratorsPasswordNeedsTwoEqualBoxes() {
    addUser(1, "Administrator", false, null);
    vlpassword activity = start(vlpassword.class, "passMode", "store").get();

    // Empty boxes and differing boxes get the same toast and start nothing.
    type(activity, "", "");
    assertEquals("Empty password or passwords don't match!", ShadowToast.getTextOfLatestToast());
    ShadowToast.reset();
    type(activity, "one", "two");
    assertEquals("Empty password or passwords don't match!", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(app).getNextStartedActivity());

    type(activity, "secret", "secret");
    Intent camera = assertStarted(CVCamera.class);
    assertEquals("train", camera.getStringExtra("faceAction"));
    assertEquals("Administrator", camera.getStringExtra("userName"));
    ToDoDBAdapter db = new ToDoDBAdapter(app);
    db.open();
    // getPassword takes no name and returns the password that store mode wrote.
    assertEquals("secret", db.getPassword());
    db.close();
  }
}
