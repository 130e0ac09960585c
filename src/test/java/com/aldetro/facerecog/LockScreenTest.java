/*
 * Covers the screens met before and during locking. These are vlstart's routing to FaceRecog or to
 * the home chooser, and FaceRecog's buttons and menu when unlocked and when locked. The settings
 * screen is covered too, with how its default screen value picks what locking starts. The last
 * test covers the version disclaimer. Tests seed users and preferences through AppTest and click
 * views directly.
 */
package com.aldetro.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class LockScreenTest extends AppTest {

  @Test
  public void vlstartOpensFaceRecogWhenItIsTheDefaultHome() {
    vlstart activity = start(vlstart.class).get();
    // In this default setup vlstart counts as the default home: it starts FaceRecog and finishes.
    assertStarted(FaceRecog.class);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void vlstartGuidesToTheHomeChooserWhenNoDefaultHomeIsSet() {
    Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
    ResolveInfo chooser = new ResolveInfo();
    chooser.activityInfo = new ActivityInfo();
    chooser.activityInfo.packageName = "android";
    chooser.activityInfo.name = "com.android.internal.app.ResolverActivity";
    // The home intent resolving to the system's chooser means no default home is set, so vlstart
    // shows its guide text and image instead.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, chooser);

    vlstart activity = start(vlstart.class).get();
    assertTrue(((TextView) activity.findViewById(R.id.label)).getText().toString().contains("Let me choose"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
    // OK starts a home-category intent so the user can choose a home, then finishes vlstart.
    activity.findViewById(R.id.ok).performClick();
    Intent chosen = shadowOf(app).getNextStartedActivity();
    assertTrue(chosen.hasCategory(Intent.CATEGORY_HOME));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void unlockedFaceRecogShowsItsButtonsGuideAndMenu() {
    FaceRecog activity = start(FaceRecog.class).get();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_button).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.exit).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsButton).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.scan_button).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.password_button).getVisibility());
    // Unlocked: lock, exit and settings show, while the scan and password buttons are gone. A
    // guide dialog mentions the 2 easy steps.
    assertTrue(dialogMessages().toString().contains("2 easy steps"));

    // Menu item ids 0 and 1 open Preferences and vlenroll, in that order.
    activity.onOptionsItemSelected(new RoboMenuItem(0));
    assertStarted(Preferences.class);
    activity.onOptionsItemSelected(new RoboMenuItem(1));
    assertStarted(vlenroll.class);
    activity.findViewById(R.id.exit).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void lockNeedsAnAdministratorWithAFaceAndHandsOffToTheDefaultScreen() {
    FaceRecog activity = start(FaceRecog.class).get();
    activity.findViewById(R.id.lock_button).performClick();
    // With no Administrator that has a face, locking is refused with a toast and isLocked stays
    // false.
    assertTrue(ShadowToast.getTextOfLatestToast().contains("not configured"));
    assertFalse(prefs().getBoolean("isLocked", false));

    addUser(1, "Administrator", true, "secret");
    // Default screen "1" makes locking start vlpassword in verify mode, and the buttons swap to
    // the locked set.
    prefs().edit().putString("PREF_DEFAULT_SCREEN", "1").commit();
    activity.findViewById(R.id.lock_button).performClick();
    assertTrue(prefs().getBoolean("isLocked", false));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_button).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.password_button).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.exit).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.settingsButton).getVisibility());
    assertEquals("verify", assertStarted(vlpassword.class).getStringExtra("passMode"));
  }

  @Test
  public void settingsAreShownAndTheirValuesAreUsed() {
    Preferences settings = start(Preferences.class).get();
    // Seven entries on the settings screen. Setting PREF_DEFAULT_SCREEN to "2" makes the later
    // lock start CVCamera in recognize mode.
    assertEquals(7, settings.getPreferenceScreen().getPreferenceCount());
    ((ListPreference) settings.findPreference("PREF_DEFAULT_SCREEN")).setValue("2");
    settings.findViewById(R.id.editTraining).performClick();
    assertStarted(vlenroll.class);

    addUser(1, "Administrator", true, "secret");
    FaceRecog activity = start(FaceRecog.class).get();
    activity.findViewById(R.id.lock_button).performClick();
    assertEquals("recognize", assertStarted(CVCamera.class).getStringExtra("faceAction"));
  }

  @Test
  public void disclaimerShowsUntilAcceptedAndDecliningCloses() {
    FaceRecog first = start(FaceRecog.class).get();
    // The disclaimer title is the app name, " v" and the version name.
    assertTrue(dialogMessages().toString().contains("FaceRecog v1.0"));
    AlertDialog eula = findEula();
    // Decline finishes the activity; idle lets the click's work run.
    eula.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle(10);
    assertTrue(first.isFinishing());

    start(FaceRecog.class);
    // Accept on a second start stores the flag, so a third start shows no disclaimer.
    findEula().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(10);
    start(FaceRecog.class);
    assertFalse(dialogMessages().toString().contains("FaceRecog v1.0"));
  }

  private AlertDialog findEula() {
    for (AlertDialog dialog : showingAlertDialogs()) {
      // String.valueOf covers a null title. Matching on the title prefix skips the guide dialog,
      // which is also showing.
      if (String.valueOf(shadowOf(dialog).getTitle()).startsWith("FaceRecog v")) {
        return dialog;
      }
    }
    throw new AssertionError("no disclaimer shown");
  }
}
