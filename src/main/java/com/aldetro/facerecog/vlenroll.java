/*
 * Lets the user list, add and remove enrolled users, keeping the SQLite user table and the native
 * Processor's stored training data in step. The on-screen list is rebuilt from the table by
 * updateArray, which also deletes any row whose face flag is still "false". Adding a name inserts
 * a row and hands off to vlpassword for Administrator or CVCamera for training. Removal runs
 * removeItem on a worker thread behind a progress dialog, then the handler reacts to the result on
 * the UI thread. Table ids are treated as list position + 1, so rows must stay numbered 1..n.
 */
package com.aldetro.facerecog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.aldetro.facerecog.jni.Processor;

import java.util.ArrayList;
import java.util.Date;

/*
 * Add page. Manage users
 */
public class vlenroll extends Activity implements Runnable{

  private ListView myListView;
  private EditText myEditText;
  private ArrayList<ToDoItem> todoItems;
  private ToDoItemAdapter todoAdapter;  
  
  /**
   * REMOVE_TODO is shared by the options menu, where it cancels adding, and the context menu,
   * where it deletes a user.
   */
  private static final int ADD_NEW_TODO = Menu.FIRST; 
  private static final int REMOVE_TODO = Menu.FIRST + 1;
  
  
  ToDoDBAdapter toDoDBAdapter;
  Cursor toDoListCursor;
  
  private boolean addingNew = false;
  private boolean newuser = false;
  /**
   * Zero-based list position of the user chosen for removal; set on the UI thread before the
   * worker thread starts and read there by removeItem.
   */
  private int _index;
  private ProgressDialog pd;
  
  // handler for the result of removing a user
  private Handler handler = new Handler() {
      // The Handler is created as a field on the UI thread, so its messages arrive on the main
      // looper and may touch views and start activities.
      @Override public void handleMessage(Message msg) {

          pd.dismiss();
          
          ToDoDBAdapter tdba;
          tdba = new ToDoDBAdapter(getApplicationContext());
          tdba.open();
          boolean administratorhasface=tdba.gethasFace("Administrator");
          tdba.close();          
          
          // msg.what is the value deleteUsers returned; 0 stores CVCamState 2 in the default
          // preferences and returns to vlstart.
          if (msg.what==0){
              SharedPreferences settings;
              settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());       
              SharedPreferences.Editor editor = settings.edit();
              editor.putInt("CVCamState", 2);
              editor.commit();               
              
              Intent intent = new Intent(vlenroll.this, vlstart.class);  
              startActivity(intent);
   
              finish(); 
          
          }

          // gethasFace also reads false when the Administrator row is gone, so removing the admin
          // sends the screen back to vlstart instead of refreshing.
          if (administratorhasface==false){
              Intent intent = new Intent(vlenroll.this, vlstart.class);  
              startActivity(intent);
   
              finish();          
          }
           
         // After onPause the screen is finishing and its list cursor is closed.
         if (!isFinishing())
             updateArray(); 
      }
  };  

/**
 * Native processor, used only by removeItem on the worker thread.
 */
final Processor processor = new Processor();   
  
    // function to make activity fullscreen 
    public void setFullscreen()
    {
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    } 

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes explicitly to vlstart and finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          Intent intent = new Intent(vlenroll.this, vlstart.class);
          startActivity(intent);
          finish();
          return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }    
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // set fullscreen
    setFullscreen();
    
    // disable screen time out when active
    disableScreenTurnOff();     
    
    setContentView(R.layout.vlenroll);
    
    myListView=(ListView)findViewById(R.id.myListView);
    myEditText=(EditText)findViewById(R.id.myEditText);
    
    // The adapter is given this same list, so later changes show up after notifyDataSetChanged.
    todoItems = new ArrayList<ToDoItem>();
    
    todoAdapter = new ToDoItemAdapter(this, R.layout.todolist_item, todoItems);
    myListView.setAdapter(todoAdapter);
    
    myEditText.setOnKeyListener(new OnKeyListener() {
       @Override
       public boolean onKey(View v, int keyCode, 
                            KeyEvent event) {

         // Only key-down Enter submits; every other event returns false so the EditText keeps
         // handling typing.
         if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_ENTER) { 
            // get database reference
        	ToDoDBAdapter tdba;
        	tdba = new ToDoDBAdapter(getApplicationContext());
            tdba.open();
            
            // check if id valid
            if (!myEditText.getText().toString().trim().equals("")){
                // gethasFace also returns false when no row has that name, so this admits new
                // names and names whose earlier row never got a face flag, rejecting only names
                // already flagged.
                if (tdba.gethasFace(myEditText.getText().toString().trim())==false){
                      // New ToDoItem
                      ToDoItem newItem = new ToDoItem(myEditText.getText().toString().trim());
      
                      // Insert into database 
                      toDoDBAdapter.insertTask(newItem,todoItems.size() + 1);
      
                      newuser = true;
                }
                else{
                    newuser = false;
                    Toast.makeText(getBaseContext(), "Invalid or duplicate username!", Toast.LENGTH_LONG).show();
                }
            }
            else{
                newuser = false;
                Toast.makeText(getBaseContext(), "Invalid or duplicate username!", Toast.LENGTH_LONG).show();
            }
                             
              
            tdba.close();
            
            // Notify the array adapter of a change.
            todoAdapter.notifyDataSetChanged();
  
            // Hide the EditText on the UI.
            cancelAdd();  
            
            // Only an accepted name leaves the screen; a rejected one just hides the field after
            // the toast. myEditText still holds the text here because cancelAdd only hides it.
            if (newuser){
            // close database
            toDoDBAdapter.close();
            
            // enter details, go to camera or predefined face selection for face scan
            if (myEditText.getText().toString().trim().equals("Administrator")){
                 // Administrator goes to vlpassword in store mode to set the admin password
                 // instead of to the camera.
                 Intent intent = new Intent(vlenroll.this, vlpassword.class);   
                   intent.putExtra("passMode","store");
                 startActivity(intent); 
                   finish();
            }
            else{
                 // start activity for feature acquisition
                 Intent intent = new Intent(vlenroll.this, CVCamera.class);  
                 // CVCamera receives the trimmed name as userName, with faceAction "train".
                 intent.putExtra("faceAction","train");
                 intent.putExtra("userName",myEditText.getText().toString().trim());
                 startActivity(intent); 
               
                 finish();				
                 
            }            
  
            finish();
            }
            // done with event
            return true;
            
          }  
         }
         
         return false;
       }
    }); 

    // Long-pressing a row opens the menu built in onCreateContextMenu.
    registerForContextMenu(myListView);
    
    // open the data base
    toDoDBAdapter = new ToDoDBAdapter(getApplicationContext());
    // Must be open before populateTodoList, which queries through it, and before the Administrator
    // insert below.
    toDoDBAdapter.open();    
    
    // populate the list
    populateTodoList();    
    
    // check if the admin account exists, if not create it and jump to the add passwd page
    ToDoDBAdapter tdba;
    tdba = new ToDoDBAdapter(getApplicationContext());
    tdba.open();
    // A missing Administrator row also reads as false, so a fresh database gets its Administrator
    // row created here.
    boolean administratorhasface=tdba.gethasFace("Administrator");
    
    if (administratorhasface==false){
        // create the admin account
        ToDoItem newItem = new ToDoItem("Administrator");
        // updateArray has already deleted unflagged rows, including any old unflagged
        // Administrator row, so this row takes the next id, e.g. 1 on an empty table.
        toDoDBAdapter.insertTask(newItem,todoItems.size() + 1);       
    
        Intent intent = new Intent(this, vlpassword.class);   
          intent.putExtra("passMode","store");
        startActivity(intent); 
        
        finish();
    }
    
    tdba.close();    
    
  }    
  
  
  // open text message toast
  void toasts(String t)
  {
      Toast toast = Toast.makeText(this, t, Toast.LENGTH_LONG);
      toast.show();
  } 
  
  private void populateTodoList() {
    // Get all of the rows from the database and create the item list
    toDoListCursor = toDoDBAdapter.getAllToDoItemsCursor();
    // The activity manages this cursor with its lifecycle; updateArray still requeries it on each
    // refresh.
    startManagingCursor(toDoListCursor);
    updateArray();
  }

  
  private void updateArray() {
    // Requery picks up inserts and deletions made through other adapter instances since the cursor
    // was opened.
    toDoListCursor.requery();
    todoItems.clear();
    int cntr=0;
    if (toDoListCursor.moveToFirst()){
      do {
        String task = toDoListCursor.getString(toDoListCursor.getColumnIndex(ToDoDBAdapter.KEY_TASK));

        // get database reference
    	ToDoDBAdapter tdba;
    	tdba = new ToDoDBAdapter(getApplicationContext());
        tdba.open();
        
        // check if user has face data
        if (tdba.gethasFace(task)==false){
        	// Rows without face data are purged here, so an enrollment abandoned before its flag
        	// was set is gone after the next refresh. Deleting by name removes every row with that
        	// name and renumbers nothing.
        	tdba.removeTask(task);
        	tdba.close();
        }
        else{
        	tdba.close();
        
            long created = toDoListCursor.getLong(toDoListCursor.getColumnIndex(ToDoDBAdapter.KEY_CREATION_DATE));

            ToDoItem newItem = new ToDoItem(task,new Date(created));
            // cntr counts only kept rows, so list positions stay contiguous when rows are skipped.
            todoItems.add(cntr++,newItem);
        }       
      } while(toDoListCursor.moveToNext());
    }
    todoAdapter.notifyDataSetChanged();
  }  
  
  @Override
  protected void onPause() {
    super.onPause();
    
    // The screen finishes whenever it loses the foreground, so it never resumes; the handler's
    // isFinishing check depends on this.
    toDoDBAdapter.close();
    finish();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    
    MenuItem itemAdd = menu.add(0, ADD_NEW_TODO, 0, R.string.add_new);
    MenuItem itemRem = menu.add(0, REMOVE_TODO, 0, R.string.remove);
    
    itemAdd.setIcon(R.drawable.add_new_item);
    itemRem.setIcon(R.drawable.remove_item);

    itemAdd.setShortcut('0', 'a');
    itemRem.setShortcut('1', 'r');

    return true;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    //dynamic menu
    int idx = myListView.getSelectedItemPosition();
    // While adding, the remove entry is relabelled Cancel; it shows only when adding or when a row
    // is selected (position above -1).
    String removeTitle = getString(addingNew ? R.string.cancel : R.string.remove);

    MenuItem removeItem = menu.findItem(REMOVE_TODO);
    removeItem.setTitle(removeTitle);
    removeItem.setVisible(addingNew || idx > -1);
    
    return true;
  }  
  
  @Override
  public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
      super.onCreateContextMenu(menu, v, menuInfo);
      menu.setHeaderTitle("Selected User");  
      
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      
  	   // get database reference
  	   ToDoDBAdapter tdba;
  	   tdba = new ToDoDBAdapter(getApplicationContext());
       tdba.open();
       
       // Relies on the row id equalling list position + 1; position 2 reads id 3.
       String usrname = tdba.getUserName(info.position+1);
       tdba.close();       

      menu.add(0, REMOVE_TODO, 0, "Remove " + usrname);  
  }  
 
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    
    boolean handled = false;
    
    switch(item.getItemId()) {
      case (ADD_NEW_TODO) : {  	  
    	// Caps users at ten: the entry field opens only while fewer than ten are listed.
    	if (todoItems.size()<10){
            addNewItem();
            handled = true;
    	}
    	else{
    		toasts("You reached the maximum number of users!");
            handled = true;    		
    	}
        break;
      }
      case (REMOVE_TODO) : {
        // From the options menu, remove only cancels an add in progress; deleting users goes
        // through the context menu.
        if (addingNew) {
          cancelAdd();
        }
        handled = true;
        break;
      }
    }
    
    return handled;
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) 
  {
      super.onContextItemSelected(item);

      boolean rv = false;

      switch(item.getItemId()) 
      {
	 	case (REMOVE_TODO) :
	 	{ 						 	
	 		// get id of user         	
	         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	         _index = info.position;
	  
	         // The dialog is indeterminate and not cancelable, so the user waits until the handler
	         // dismisses it.
	         pd = ProgressDialog.show(this, "Please wait!", "Removing training data..", true, false);
	         // The activity is itself the Runnable, so the thread executes run(), which calls
	         // removeItem.
	         Thread thread = new Thread(this);
	         thread.start(); 
	          
	         rv = true;	 		
	        	break;	  
	 	}         
      }    
      
      return rv;
  } 

  @Override
  public void onDestroy() {
    super.onDestroy();
  
    // close the database
    toDoDBAdapter.close();
  }  

  private void cancelAdd() {
    addingNew = false;
    myEditText.setVisibility(View.GONE);
  }  

  /**
   * addingNew drives the Cancel title in onPrepareOptionsMenu and the REMOVE_TODO branch in
   * onOptionsItemSelected.
   */
  private void addNewItem() {
    addingNew = true;
    myEditText.setVisibility(View.VISIBLE);
    myEditText.requestFocus();
  } 
  
  /**
   * Runs on the worker thread, so it touches no views and passes the result to handler as the
   * message's what.
   */
  @Override
  public void run() {
          
          // remove the selected user's training data
          int result = removeItem();
          
          // let the main thread respond to the result
          handler.sendEmptyMessage(result);
      }  
  
  
    
    // disable screen time out when active
    public void disableScreenTurnOff(){
  	  this.getWindow().setFlags(
  			  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
  			  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }     
  
  /**
   * Deletes the stored training data first and changes the table only when deleteUsers returns 1;
   * the result is returned for the handler either way.
   */
  private int removeItem() {
          
	  // set final paths
	  String cvdata_path = Environment.getExternalStorageDirectory() + "/Android/data/com.aldetro.facerecog";
	  // Training data lives under the app's folder on external storage, and paths must be set
	  // before deleteUsers.
	  processor.initPaths(cvdata_path);
      int result = processor.deleteUsers(_index + 1, todoItems.size());
      
      // With three users and _index 0: deleteUsers(1, 3) runs, then removeTask(1, 3) deletes id 1
      // and moves the row with id 3 to id 1.
      if(result == 1)
      {
    	  // Passes the same id and size so the last row moves into the freed id, matching the
    	  // processor's renumbering. Its own adapter, as onPause may close toDoDBAdapter meanwhile.
    	  ToDoDBAdapter tdba = new ToDoDBAdapter(getApplicationContext());
    	  tdba.open();
    	  tdba.removeTask(_index + 1,todoItems.size());
    	  tdba.close();
      }
      
      return result;
  }  
  
  
}
