/*
 * Resolves the launcher activity from the package manager's launch intent and builds it through
 * setup. It then drains the main looper and prints a text outline of the screen. The outline lists
 * the activity name, each visible text or app-identified view, the shown dialogs, the latest toast
 * and any activity started. print walks the view tree depth first.
 */
package com.aldetro.facerecog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (not part of the test run): launches the manifest's launcher activity in
 * Robolectric, as the system would, and prints what its screen shows.
 * Run with: mvn -q test -Dtest=Launch
 */
public class Launch extends AppTest {

  @Test
  public void start() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Runs work that the activity posted during setup, such as dialogs, before anything is
    // printed.
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("== " + launcher.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
    print(activity.getWindow().getDecorView());
    for (String message : dialogMessages()) {
      System.out.println("dialog: " + message);
    }
    if (ShadowToast.getTextOfLatestToast() != null) {
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    Intent next = shadowOf(activity).getNextStartedActivity();
    if (next != null) {
      System.out.println("started: " + next.getComponent().getShortClassName());
    }
  }

  private static void print(View view) {
    // A hidden view hides its whole subtree, so the walk stops here.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    } else if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
      System.out.println(view.getClass().getSimpleName() + ": "
          + view.getResources().getResourceEntryName(view.getId()));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
