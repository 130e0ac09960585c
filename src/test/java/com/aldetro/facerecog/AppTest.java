package com.aldetro.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: the app's preferences, users, activities and camera frames. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  /**
   * A fresh folder for each test, deleted afterwards; each frames call makes a new subfolder in
   * it.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();
  protected Application app;

  @Before
  public void setUpApp() {
    app = RuntimeEnvironment.getApplication();
  }

  protected SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app);
  }

  /** A user row as vlenroll inserts it, with the face flag and password that later steps set. */
  protected void addUser(int id, String name, boolean hasFace, String password) {
    // Each helper opens and closes its own adapter, so no connection stays open between helper
    // calls.
    ToDoDBAdapter db = new ToDoDBAdapter(app);
    db.open();
    db.insertTask(new ToDoItem(name), id);
    if (hasFace) {
      // The face flag is stored as the string "true" and looked up by name, so the name must match
      // the row just inserted.
      db.updateFace(name, "true");
    }
    if (password != null) {
      db.updatePassword(name, password);
    }
    db.close();
  }

  protected String userName(int id) {
    ToDoDBAdapter db = new ToDoDBAdapter(app);
    db.open();
    String name = db.getUserName(id);
    db.close();
    return name;
  }

  protected <T extends Activity> ActivityController<T> start(Class<T> activity, String... extras) {
    Intent intent = new Intent(app, activity);
    // extras are key, value pairs: start(CVCamera.class, "faceAction", "train") puts
    // faceAction=train. With an odd count, the last key reads past the end and throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    // setup runs create, start, postCreate, resume and visible, so the activity is on screen when
    // this returns.
    return Robolectric.buildActivity(activity, intent).setup();
  }

  /** Asserts that the next activity started is of the given class and gives its intent. */
  protected Intent assertStarted(Class<?> activity) {
    // Pops the oldest start the application recorded, so repeated calls walk the starts in order.
    // An unexpected earlier start fails the class check.
    Intent next = shadowOf(app).getNextStartedActivity();
    assertNotNull("nothing started", next);
    assertEquals(activity.getName(), next.getComponent().getClassName());
    return next;
  }

  protected void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Lets the main looper run until the condition holds (background threads meanwhile). */
  protected boolean runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
    // Each round advances the looper clock by 100 ms, then sleeps 10 ms of real time so worker
    // threads can post their results. maxMillis counts looper time: 20000 allows up to 200 rounds.
    // The condition is read again after the loop, so the result is the final state.
    for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 100) {
      idle(100);
      Thread.sleep(10);
    }
    return condition.getAsBoolean();
  }

  protected List<AlertDialog> showingAlertDialogs() {
    List<AlertDialog> showing = new ArrayList<AlertDialog>();
    // The shown list can include dialogs that have since been dismissed, so only those still
    // showing count.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog instanceof AlertDialog) {
        showing.add((AlertDialog) dialog);
      }
    }
    return showing;
  }

  protected List<String> dialogMessages() {
    List<String> messages = new ArrayList<String>();
    for (AlertDialog dialog : showingAlertDialogs()) {
      // Joined as "title: message" so a test can search one string for either part.
      messages.add(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
    }
    return messages;
  }

  /** Points the camera stand-in at a folder holding the given test faces. */
  protected void frames(String... faces) throws Exception {
    File folder = temp.newFolder();
    for (String face : faces) {
      // Faces come from the test classpath under /faces/<name>.jpg. An unknown name gives a null
      // stream, and Files.copy then throws.
      try (InputStream in = getClass().getResourceAsStream("/faces/" + face + ".jpg")) {
        Files.copy(in, new File(folder, face + ".jpg").toPath());
      }
    }
    // A new folder on each call, so the property names only this call's faces. The system property
    // stays set until it is set again.
    System.setProperty("camera.frames", folder.getPath());
  }

  protected File dataFolder() {
    // Folder under external storage where the tests look for saved face images such as
    // face_1_0.png.
    return new File(Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog");
  }

  /** Enrols a user as the app does: vlenroll's row, then CVCamera training on the faces. */
  protected void enrol(int id, String name, String... faces) throws Exception {
    addUser(id, name, false, null);
    frames(faces);
    ActivityController<CVCamera> camera = start(CVCamera.class, "faceAction", "train", "userName", name);
    // Fails the enrolment unless training sets CVCamState to 1 within 20000 ms of looper time.
    assertTrue(runUntil(() -> prefs().getInt("CVCamState", 0) == 1, 20000));
    camera.pause().stop().destroy();
    // Put back to 0 so the next enrol or recognize waits for a fresh value instead of seeing this
    // one.
    prefs().edit().putInt("CVCamState", 0).commit();
    // Drops the starts made during training, such as vlstart, so the test's own assertStarted sees
    // only later ones.
    shadowOf(app).clearNextStartedActivities();
  }
}
