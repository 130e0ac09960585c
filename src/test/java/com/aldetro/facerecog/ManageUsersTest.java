/*
 * Exercises vlenroll, the user list. It covers the first start with no users, the list limited to
 * users with a face, the name checks on adding and the ten-user limit. It also covers removal,
 * which moves the last user and its saved face image into the freed id. The add helper opens the
 * add item, types a name and presses Enter.
 */
package com.aldetro.facerecog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ManageUsersTest extends AppTest {

  private void add(vlenroll activity, String name) {
    // Menu.FIRST is the add item; it shows the name box unless the limit is reached.
    activity.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
    EditText edit = (EditText) activity.findViewById(R.id.myEditText);
    assertEquals(View.VISIBLE, edit.getVisibility());
    edit.setText(name);
    edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
  }

  @Test
  public void listsUsersWithAFaceAndAddsNewNamesOnly() {
    vlenroll first = start(vlenroll.class).get();
    // With no users, vlenroll creates the Administrator row, asks for its password in store mode
    // and finishes.
    assertEquals("store", assertStarted(vlpassword.class).getStringExtra("passMode"));
    assertTrue(first.isFinishing());
    assertEquals("Administrator", userName(1));

    ToDoDBAdapter db = new ToDoDBAdapter(app);
    db.open();
    db.updateFace("Administrator", "true");
    db.close();
    addUser(2, "Bob", false, null);
    vlenroll activity = start(vlenroll.class).get();
    ListView list = (ListView) activity.findViewById(R.id.myListView);
    // Bob has no face, so he is left out of the list, and after this start the name at id 2 reads
    // as empty.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Administrator", ((ToDoItem) list.getAdapter().getItem(0)).getTask());
    assertEquals("", userName(2));

    // Blank and existing names get the same toast; the reset makes sure the second toast is a
    // fresh one.
    add(activity, " ");
    assertEquals("Invalid or duplicate username!", ShadowToast.getTextOfLatestToast());
    ShadowToast.reset();
    add(activity, "Administrator");
    assertEquals("Invalid or duplicate username!", ShadowToast.getTextOfLatestToast());
    // Surrounding spaces are trimmed: "Alice" takes the free id 2 and goes straight to training.
    add(activity, " Alice ");
    Intent camera = assertStarted(CVCamera.class);
    assertEquals("train", camera.getStringExtra("faceAction"));
    assertEquals("Alice", camera.getStringExtra("userName"));
    assertEquals("Alice", userName(2));
  }

  @Test
  public void tenUsersAreTheMaximum() {
    // Ten users fill every slot, so the add item only shows the limit toast and keeps the box
    // hidden.
    for (int id = 1; id <= 10; id++) {
      addUser(id, id == 1 ? "Administrator" : "User " + id, true, null);
    }
    vlenroll activity = start(vlenroll.class).get();
    activity.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
    assertEquals("You reached the maximum number of users!", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.findViewById(R.id.myEditText).getVisibility());
  }

  @Test
  public void removingAUserMovesTheLastUserIntoItsPlace() throws Exception {
    enrol(1, "Administrator", "person-a-1", "person-a-2");
    enrol(2, "Bob", "person-b-1", "person-b-2");
    enrol(3, "Carol", "person-c-1");
    long carolsPicture = new File(dataFolder(), "face_3_0.png").length();

    vlenroll activity = start(vlenroll.class).get();
    RoboMenuItem remove = new RoboMenuItem(Menu.FIRST + 1) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        // Context menu info for list position 1 with row id 2, Bob's row; Menu.FIRST + 1 is the
        // remove item.
        return new AdapterView.AdapterContextMenuInfo(null, 1, 2);
      }
    };
    assertTrue(activity.onContextItemSelected(remove));
    ListView list = (ListView) activity.findViewById(R.id.myListView);
    // Removal finishes off the main thread, so the looper runs until the list shrinks to two.
    assertTrue(runUntil(() -> list.getAdapter().getCount() == 2, 5000));

    assertEquals("Carol", userName(2));
    assertFalse(new File(dataFolder(), "face_3_0.png").exists());
    // Carol's image moves from id 3 to id 2, shown by its unchanged length, and id 3 is left
    // empty.
    assertEquals(carolsPicture, new File(dataFolder(), "face_2_0.png").length());
    assertEquals("", userName(3));
  }
}
