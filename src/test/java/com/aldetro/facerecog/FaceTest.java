/*
 * Drives CVCamera through training and recognition with face images from the test resources. The
 * tests check the preferences it leaves (CVCamState, isLocked, recFace), the activities it starts
 * and the messages FaceRecog shows afterwards. The recognize helper locks the app, points frames
 * at one face and waits until the lock clears or CVCamState becomes 2.
 */
package com.aldetro.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FaceTest extends AppTest {

  @Test
  public void enrolmentTrainsSavesAndReportsSuccess() throws Exception {
    // A frame with no face comes first. Training must keep waiting without changing CVCamState or
    // starting anything. Destroying the activity must leave no sensor listener and no
    // ScreenOffIntentReceiver registered.
    frames("no-face-1");
    addUser(1, "Administrator", false, "secret");
    ActivityController<CVCamera> waiting = start(CVCamera.class, "faceAction", "train", "userName", "Administrator");
    idle(3000);
    assertEquals(0, prefs().getInt("CVCamState", 0));
    assertNull(shadowOf(app).getNextStartedActivity());
    waiting.pause().stop().destroy();
    assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(waiting.get()));
    for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
      assertFalse(registered.broadcastReceiver instanceof ScreenOffIntentReceiver);
    }
    // Clears any starts from the waiting run, so the later assertStarted checks the training run's
    // own.
    shadowOf(app).clearNextStartedActivities();

    frames("person-a-1", "person-a-2");
    start(CVCamera.class, "faceAction", "train", "userName", "Administrator");
    assertTrue(runUntil(() -> prefs().getInt("CVCamState", 0) == 1, 20000));
    assertStarted(vlstart.class);
    // face_1_0.png belongs to the user inserted with id 1; the file existing shows the trained
    // faces were saved.
    assertTrue(new File(dataFolder(), "face_1_0.png").exists());
    ToDoDBAdapter db = new ToDoDBAdapter(app);
    db.open();
    assertTrue(db.gethasFace("Administrator"));
    db.close();

    start(FaceRecog.class);
    // FaceRecog reports the finished enrolment in a dialog on its next start.
    assertTrue(dialogMessages().toString().contains("Enrollment completed successfully!"));
  }

  private void recognize(String face) throws Exception {
    prefs().edit().putBoolean("isLocked", true).commit();
    frames(face);
    start(CVCamera.class, "faceAction", "recognize");
    // The result is ignored: for a stranger neither condition comes true, and the caller checks
    // the state after the 3000 ms itself.
    runUntil(() -> !prefs().getBoolean("isLocked", true) || prefs().getInt("CVCamState", 0) == 2, 3000);
  }

  @Test
  public void anEnrolledFaceUnlocksAndAStrangerDoesNot() throws Exception {
    enrol(1, "Administrator", "person-a-1", "person-a-2");
    enrol(2, "Bob", "person-b-1");

    // A stranger leaves the app locked, and recFace keeps its default 0.
    recognize("person-c-1");
    assertTrue(prefs().getBoolean("isLocked", false));
    assertEquals(0, prefs().getInt("recFace", 0));
    shadowOf(app).clearNextStartedActivities();

    recognize("person-a-3");
    assertFalse(prefs().getBoolean("isLocked", true));
    // recFace holds the recognised user's id: 1 for the Administrator, enrolled first.
    assertEquals(1, prefs().getInt("recFace", 0));
    assertStarted(vlstart.class);
    start(FaceRecog.class);
    assertEquals("Phone unlocked! Welcome back, Administrator !", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void recognitionWithoutTrainingDataReportsStorage() throws Exception {
    recognize("person-a-3");
    // With nothing enrolled, CVCamState ends at 2 and the lock stays on. FaceRecog then explains
    // the failure as a storage problem.
    assertEquals(2, prefs().getInt("CVCamState", 0));
    assertTrue(prefs().getBoolean("isLocked", false));
    assertStarted(vlstart.class);
    start(FaceRecog.class);
    assertTrue(dialogMessages().toString().contains("external storage could not be accessed"));
  }
}
