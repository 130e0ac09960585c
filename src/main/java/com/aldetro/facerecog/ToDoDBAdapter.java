package com.aldetro.facerecog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/*
 * Opens and closes the database
 * Holds all the functions for interacting with it
 */
public class ToDoDBAdapter {
  
  // The index (key) column name for use in where clauses.
  public static final String KEY_ID="_id";

  // The name and column index of each column in your database.
  public static final String KEY_TASK="task";
  public static final String KEY_CREATION_DATE="creation_date";
  public static final String KEY_PASSWORD="password";
  public static final String KEY_FACE="hasFace";

  private static final String DATABASE_NAME = "veriLock.db";
  private static final String DATABASE_TABLE = "veriLock";
  /**
   * Raising this number makes onUpgrade drop the table, so every stored user, password and face
   * flag is lost.
   */
  private static final int DATABASE_VERSION = 1;

  private SQLiteDatabase db;


  /*
   * Creates a nested class (toDoDBOpenHelper) that extends SQLiteOpenHelper to help you manage 
   * database creation and version management
   * Available in the toDoDBOpenHelper class is access to the onCreate and onUpgrade events called when
   * DB is created and upgraded, respectively
   * */
  private static class toDoDBOpenHelper extends SQLiteOpenHelper{
    // The SQL to create a database table.
    private static final String DATABASE_CREATE = "create table " + 
      DATABASE_TABLE + " (" + KEY_ID + " integer primary key, " +
      KEY_TASK + " text not null, " + KEY_PASSWORD + " text not null, "  + KEY_FACE + " text not null, " +        KEY_CREATION_DATE + " long);";

    public toDoDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
    }
    
    @Override
    // called when database is created
    public void onCreate(SQLiteDatabase _db) {
      // The password and face columns are NOT NULL, so every insert must supply both; insertTask
      // fills them with placeholders.
      _db.execSQL(DATABASE_CREATE);
    }

    @Override
    // called when the database is upgraded
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion,int _newVersion) {
      
      // destroy the old data in the database
      _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
      // The upgrade keeps no data: it drops the table and rebuilds it empty.
      onCreate(_db);
    }
  }

  //  declares the toDoDBOpenHelper instance
  private toDoDBOpenHelper dbHelper;
  private final Context context;

  public void close() {
    // Precondition: open() must have run first, or db is still null here.
    db.close();
  }

  public void open() throws SQLiteException {
    try {
      // opens the database for writing, falls back to read-only
      db = dbHelper.getWritableDatabase();
    }
    catch (SQLiteException ex) {
      // If this read-only fallback is taken, the insert, update and delete methods cannot write.
      db = dbHelper.getReadableDatabase();
    }
  }

  public ToDoDBAdapter(Context _context) {
    this.context = _context;
    // The constructor does not open the database; callers must call open() before any query.
    dbHelper = new toDoDBOpenHelper(context, DATABASE_NAME,null, DATABASE_VERSION);
  }
    
  // Insert a new task
  public long insertTask(ToDoItem _task, int _size) {

    ContentValues newTaskValues = new ContentValues();
  
    // Assign values for each row.
    newTaskValues.put(KEY_TASK, _task.getTask());
    newTaskValues.put(KEY_CREATION_DATE, _task.getCreated().getTime());
    // New rows start with an empty password and the face flag "false", so gethasFace reports them
    // as having no face data.
    newTaskValues.put(KEY_PASSWORD, "");
    newTaskValues.put(KEY_FACE,"false");
    // Ids are set explicitly as 1-based list positions (callers pass list size + 1). A duplicate
    // id makes insert return -1.
    newTaskValues.put(KEY_ID,_size);
    
    // Insert the row into your table
    return db.insert(DATABASE_TABLE, null, newTaskValues);
  }
  
  // Remove a task based on its index
  public boolean removeTask(long _rowIndex, long _size) {
      // After the delete, the row holding the last id (_size) is renumbered into the freed id, so
      // ids stay contiguous. Example: ids 1..4, remove 2, row 4 becomes 2, leaving ids 1..3.
      db.delete(DATABASE_TABLE, KEY_ID + "=" + _rowIndex, null);

      boolean rv = true;
      
      // With a single row there is nothing to renumber. When _rowIndex equals _size, the update
      // finds no row and false is returned.
      if (_size>1){
          
          // Move the last item into the deleted item's index
          ContentValues newValue = new ContentValues();
          newValue.put(KEY_ID, _rowIndex);
          long nItems = db.update(DATABASE_TABLE, newValue, KEY_ID + "=" +_size , null);     
          rv = nItems>0;
      }

      return rv;

  }
  
  public void removeTask(String _task) {
      // Deletes every row with this name, not just one.
      db.delete(DATABASE_TABLE, KEY_TASK + "= ?", new String[] {_task});
  }

  // Update a task
  public boolean updateTask(long _rowIndex, String _task) {
      ContentValues newValue = new ContentValues();
      newValue.put(KEY_TASK, _task);
      long nItems = db.update(DATABASE_TABLE, newValue, KEY_ID + "=" +_rowIndex , null);
      return nItems>0;
  }

  // Update the password of a task
  public boolean updatePassword(String _task, String _password) throws SQLiteException {
      boolean rv = false; 
      ContentValues newValue = new ContentValues();
      
      newValue.put(KEY_PASSWORD, _password);
      // Matches by name, so every row with this name gets the password.
      long nItems = db.update(DATABASE_TABLE, newValue, KEY_TASK + " = ?" , new String[] {_task});
      
      if(nItems>0) rv = true;
      
      return rv;
    }
  
  // update flag for face data
  public boolean updateFace(String _task, String _hasFace) {
 
      ContentValues newValue = new ContentValues();
      newValue.put(KEY_FACE,_hasFace );
      long nItems = db.update(DATABASE_TABLE, newValue, KEY_TASK + "= ?", new String[] {_task});
      return nItems>0;
  }
  
  // Return a cursor to all tasks
  public Cursor getAllToDoItemsCursor() {
    // Only id, name and date are returned; password and face flag are not in this cursor.
    return db.query(DATABASE_TABLE, 
                    new String[] { KEY_ID, KEY_TASK, KEY_CREATION_DATE },
                    null, null, null, null, null);
  }

  // Return a cursor to a specific row
  public Cursor setCursorToToDoItem(long _rowIndex) throws SQLException {
    // On success the cursor is left open on its first row, and the caller must close it.
    Cursor result = db.query(true, DATABASE_TABLE, new String[] {KEY_ID, KEY_TASK},KEY_ID + "=" + _rowIndex,null, null, null, null, null);
    if ((result.getCount() == 0) || !result.moveToFirst()) {
      result.close();
      throw new SQLException("No to do items found for row: " + _rowIndex);
    }
    return result;
  }
  
  /*
   * Gets name field for task
   */
  public ToDoItem getToDoItem(long _rowIndex) throws SQLException {
    Cursor cursor = db.query(true, DATABASE_TABLE,new String[] {KEY_ID, KEY_TASK, KEY_CREATION_DATE}, KEY_ID + "=" + _rowIndex, null, null, null, null, null);
    

    if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
      cursor.close();
      throw new SQLException("No to do item found for row: " + _rowIndex);
    }
    String task = cursor.getString(cursor.getColumnIndex(KEY_TASK));
    long created = cursor.getLong(cursor.getColumnIndex(KEY_CREATION_DATE));
    ToDoItem result = new ToDoItem(task, new Date(created));
    cursor.close();
    return result;
  }
  
  
  /*
   * Gets face or not flag field for task
   */
  public boolean gethasFace(String _task) throws SQLException {
      boolean rv=false;
      // cursor pointing to database data
      Cursor cursor = db.query(true, DATABASE_TABLE,
                      new String[] {KEY_FACE}, KEY_TASK + " = ?", new String[] {_task},
                       null, null, null, null);
      
      if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {        
        cursor.close();
      }
      else{ 
        String _hasFace = cursor.getString(cursor.getColumnIndex(KEY_FACE));
        cursor.close();
        // Any stored value other than the exact string "false" counts as having a face. A missing
        // row also gives false.
        rv = !_hasFace.equals("false");
      }
      
      return rv;
  }
    
  /*
   * Gets password field for task
   */
  public String getPassword() throws SQLException {
      String passwd="";
      // Reads only the row named "Administrator". Returns "" if that row is absent.
      Cursor cursor = db.query(true, DATABASE_TABLE,
                      new String[] {KEY_PASSWORD}, KEY_TASK + " = 'Administrator'" , null,
                       null, null, null, null);
      
      if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {        
        cursor.close();
      }
      else{ 
        passwd = cursor.getString(cursor.getColumnIndex(KEY_PASSWORD));
        cursor.close();
      }
      
      return passwd;
  }
  
  /*
   * Gets username field for task
   */  
  public String getUserName(int id) throws SQLException {
      String _user="";
      // Returns "" when no row has this id.
      Cursor cursor = db.query(true, DATABASE_TABLE,
                      new String[] {KEY_TASK}, KEY_ID + " = " + Integer.toString(id) , null,
                       null, null, null, null);
      
      if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {        
        cursor.close();
      }
      else{ 
          _user = cursor.getString(cursor.getColumnIndex(KEY_TASK));
          cursor.close();
      }
      
      return _user;
  }  
    
}
