package kunal.com.calllimiter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

/**
 * Wrapper over the "BlackList" SQLite database. Call open() before any other method and close()
 * afterwards; every open() builds a new helper.
 */
public class Database_class{
  //These are all the static final fields that we need in our program
  private static final String DATABASE_NAME = "BlackList";
  private static final String DATABASE_TABLE = "NumberList";
  private static final String DATABASE_TABLE_NEW = "Log";
  private static final String DATABASE_TABLE_CONTACTS = "Contacts";
  private static final String DATABASE_TABLE_CALLPATTERN = "Call_patern";
  private static final String DATABASE_TABLE_SPECIFIC = "Specific";
  private static final String DATABASE_TABLE_EXCLUDE = "Exclude";
  private static final String DATABASE_TABLE_WHITELIST = "Whitelist";
  private static final int DATABASE_VERSION = 1;
  public static final String KEY_ROWID = "_id";
  public static final String KEY_NUMBER = "persons_number";
  public static final String KEY_NAME = "persons_name";
  public static final String KEY_TIME = "call_time";
  public static final String KEY_DURATION = "persons_duration";
  SQLiteDatabase ourDatabase;
  Context ourContext;
  DbHelper ourHelper;
  public Database_class open(){
    //open() is used to open the database
    Log.d("FLU", "Into open() Method");
    ourHelper = new DbHelper(ourContext);
    ourDatabase = ourHelper.getWritableDatabase();
    return this;
  }
  public void close(){
    //close() is used to close the database
    ourHelper.close();
  }

  // Constructor for the class
  public Database_class(Context c){
    ourContext = c;
  }
  public long createEntry(String num,String name){
    Log.d("FLU", "Entered into Oldest database num is "+num+" name is "+name);
    ContentValues cv = new ContentValues();
    cv.put(KEY_NUMBER, num);
    cv.put(KEY_NAME, name);
    // The number is UNIQUE here, so CONFLICT_REPLACE swaps an existing row for a new one with a
    // new _id instead of adding a duplicate. Returns the new row id, or -1 if the insert fails,
    // for example for a null number.
    return ourDatabase.insertWithOnConflict(DATABASE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }
  public long createEntry_con(String num,String nam){
    Log.d("KIOP", "Entered into contacts database num is "+num);
    ContentValues cv = new ContentValues();
    cv.put(KEY_NUMBER, num);
    cv.put(KEY_NAME, nam);
    return ourDatabase.insertWithOnConflict(DATABASE_TABLE_CONTACTS, null, cv,SQLiteDatabase.CONFLICT_REPLACE);
  }
  /**
   * Log keeps one row per number. Logging a number again replaces its row, so only the latest time
   * is kept.
   */
  public long createEntry_Log(String num,String name, long time){
    Log.d("FLU","Entered into Database Table new database num is "+num+" name is "+name+" time is "+time);
    ContentValues cv = new ContentValues();
    cv.put(KEY_NUMBER, num);
    cv.put(KEY_NAME, name);
    cv.put(KEY_TIME, time);
    return ourDatabase.insertWithOnConflict(DATABASE_TABLE_NEW, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }
  /**
   * Call_patern has no UNIQUE number, so every call adds a row here. The time is stored as text in
   * this table.
   */
  public long createEntry_pattern(String num,String name,String time, int dura){
    ContentValues cv = new ContentValues();
    cv.put(KEY_NUMBER, num);
    cv.put(KEY_NAME, name);
    cv.put(KEY_TIME, time);
    cv.put(KEY_DURATION, dura);
    Log.d("FLU", "Entered into callpatteren database num is "+num+" name is "+name+" time is "+time+" dauration is "+dura);
    return ourDatabase.insertWithOnConflict(DATABASE_TABLE_CALLPATTERN, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }
  public long createEntry_specific(String num, String name){
    Log.d("FLU", "Entered into Specific database num is "+num+" name is "+name);
    ContentValues cv = new ContentValues();
    cv.put(KEY_NUMBER, num);
    cv.put(KEY_NAME, name);
    return ourDatabase.insertWithOnConflict(DATABASE_TABLE_SPECIFIC, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }
  public long createEntry_whitelist(String num, String name){
    Log.d("FLU", "Entered into Specific database num is "+num+" name is "+name);
    ContentValues cv = new ContentValues();
    cv.put(KEY_NUMBER, num);
    cv.put(KEY_NAME, name);
    return ourDatabase.insertWithOnConflict(DATABASE_TABLE_WHITELIST, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }
  public long createEntry_exclude(String num, String name){
    Log.d("The", "Entered into Exclude database num is "+num+" name is "+name);
    ContentValues cv = new ContentValues();
    cv.put(KEY_NUMBER, num);
    cv.put(KEY_NAME, name);
    return ourDatabase.insertWithOnConflict(DATABASE_TABLE_EXCLUDE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }
  public Cursor outquery(){
    Log.d("FLU", "inside outquery method... Call Patterens database");
    // All call rows, with names in descending order.
    return ourDatabase.rawQuery("select * from "+DATABASE_TABLE_CALLPATTERN +" order by "+KEY_NAME+" DESC",null);
  }
  public Cursor outquery_new(){
    Log.d("FLU", "inside outquery method... Call Patterens database");
    // Total duration per name, largest first; the sum is the third column. For example, rows
    // (A,30), (A,45), (B,60) give A 75, then B 60. For a name with several numbers, SQLite takes
    // the number from one of its rows.
    return ourDatabase.rawQuery("select "+KEY_NAME+","+KEY_NUMBER+", SUM("+KEY_DURATION+") from "+DATABASE_TABLE_CALLPATTERN+" group by "+KEY_NAME+" order by SUM("+KEY_DURATION+") DESC",null);
  }
  /**
   * The table name goes straight into the SQL, so pass one of the table names. The rows go but the
   * table stays, and AUTOINCREMENT ids keep counting from the old maximum.
   */
  public void delete_All_Row(String table){
    Log.d("FLU", "Deleting all rows table is "+table);
    ourDatabase.execSQL("DELETE FROM "+table);
  }
  public Cursor getCursor(){
    //getCursor() method returns a cursor of all the required columns or rows
    Log.d("FLU", "get Cursor method called Database Table");
    String[] columns = new String[]{KEY_ROWID, KEY_NUMBER, KEY_NAME};
    return ourDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null);
    }
  public Cursor getCursor_specific(){
    //getCursor() method returns a cursor of all the required columns or rows
    Log.d("FLU", "get Cursor method called Database Table");
    String[] columns = new String[]{KEY_ROWID, KEY_NUMBER, KEY_NAME};
    Cursor c = ourDatabase.query(DATABASE_TABLE_SPECIFIC, columns, null, null, null, null, null);
    Log.d("The", "the size of cursor is "+c.getCount());
    return c;
  }
  public Cursor getCursor_whitelist(){
    //getCursor() method returns a cursor of all the required columns or rows
    Log.d("FLU", "get Cursor method called Database Table");
    String[] columns = new String[]{KEY_ROWID, KEY_NUMBER, KEY_NAME};
    Cursor c = ourDatabase.query(DATABASE_TABLE_WHITELIST, columns, null, null, null, null, null);
    Log.d("The", "the size of cursor is "+c.getCount());
    return c;
  }
  public Cursor getCursor_exclude(){
    //getCursor() method returns a cursor of all the required columns or rows
    Log.d("FLU", "get Cursor method called Database Table");
    String[] columns = new String[]{KEY_ROWID, KEY_NUMBER, KEY_NAME};
    return ourDatabase.query(DATABASE_TABLE_EXCLUDE, columns, null, null, null, null, null);
  }
  public Cursor getCursor_Log(){

    //getCursor_Log() method returns a cursor of all the required columns or rows
    Log.d("FLU","get Cursor_log method called Database table new");
    String[] columns = new String[]{KEY_ROWID, KEY_NUMBER, KEY_NAME, KEY_TIME};
    return ourDatabase.query(DATABASE_TABLE_NEW, columns, null, null, null, null, null);
  }
  public Cursor getCursor_Con(){
    String[] columns = new String[]{KEY_ROWID, KEY_NUMBER, KEY_NAME};
    return ourDatabase.query(DATABASE_TABLE_CONTACTS, columns, null, null, null, null, KEY_NAME+" ASC");
  }
  public Cursor getCursor_pattern(){
    Log.d("FLU", "get cursor Pattern method Databse callpattern");
    // The time is TEXT in this table, so rows are ordered by string comparison.
    return ourDatabase.rawQuery("SELECT * FROM "+DATABASE_TABLE_CALLPATTERN+" ORDER BY "+KEY_TIME+" DESC",null);
  }
  /**
   * True when NumberList holds exactly this string; the same number written differently does not
   * match.
   */
  public boolean isBlacklisted(String number)
  {
    boolean ret = false;
    String selectString = "SELECT * FROM " + DATABASE_TABLE + " WHERE "
            + KEY_NUMBER + " =?";

    // Add the String you are searching by here.
    // Put it in an array to avoid an unrecognized token error
    Cursor t = ourDatabase.rawQuery(selectString, new String[] {number});

    // moveToFirst is true only when at least one row matched.
    if(t.moveToFirst())
    {
      ret = true;
      Log.d("Strong", "it is contact");
    }
    t.close();
    return ret;
  }
  public boolean isSpecific(String incomingNumber){
    boolean ret = false;
    String selectString = "SELECT * FROM " + DATABASE_TABLE_SPECIFIC + " WHERE "
            + KEY_NUMBER + " =?";

    // Add the String you are searching by here.
    // Put it in an array to avoid an unrecognized token error
    Cursor t = ourDatabase.rawQuery(selectString, new String[] {incomingNumber});

    if(t.moveToFirst())
    {
      ret = true;
    }
    t.close();
    return ret;
  }
  public boolean isWhitelist(String incomingNumber)
  {
    boolean ret = false;
    Log.d("DFS", "incoming number is "+incomingNumber);
    String selectString = "SELECT * FROM " + DATABASE_TABLE_WHITELIST + " WHERE "
            + KEY_NUMBER + " =?";

    // Add the String you are searching by here.
    // Put it in an array to avoid an unrecognized token error
    Cursor t = ourDatabase.rawQuery(selectString, new String[] {incomingNumber});

    if(t.moveToFirst()) ret = true;
    t.close();
    Log.d("DFS", "The number is "+ret);
    return ret;
  }

  public boolean isExclude(String incomingNumber)
  {
    boolean ret = false;
    Log.d("DFS", "incoming number is "+incomingNumber);
    String selectString = "SELECT * FROM " + DATABASE_TABLE_EXCLUDE + " WHERE "
            + KEY_NUMBER + " =?";

    // Add the String you are searching by here.
    // Put it in an array to avoid an unrecognized token error
    Cursor t = ourDatabase.rawQuery(selectString, new String[] {incomingNumber});

    if(t.moveToFirst()) ret = true;
    t.close();
    Log.d("DFS", "The number is "+ret);
    return ret;
  }

  public boolean isContact(String con){
    boolean tru = false;
    Log.d("Strong", "con is "+con);
    String selectString = "SELECT * FROM " + DATABASE_TABLE_CONTACTS +" WHERE "
            +KEY_NUMBER+" =?";

    // Add the String you are searching by here.
    // Put it in an array to avoid an unrecognized token error
    Cursor t = ourDatabase.rawQuery(selectString,new String[] {con});

    if(t.moveToFirst())
    {
      tru = true;
      Log.d("Strong", "it is a contact");
    }
    t.close();
    return tru;
  }
  /**
   * The caller owns the returned cursor and must close it.
   */
  public Cursor isContactDetails(String con){
    Log.d("Strong", "con is "+con);
    String selectString = "SELECT * FROM " + DATABASE_TABLE_CONTACTS +" WHERE "
            +KEY_NUMBER+" =?";

    // Add the String you are searching by here.
    // Put it in an array to avoid an unrecognized token error
    return ourDatabase.rawQuery(selectString,new String[] {con});
  }
  /**
   * The begins-with rows: BeginsWith stores each prefix under the name "0545", and the caller
   * tests the ringing number against each. Returns null when there are none, otherwise an open
   * cursor the caller must close.
   */
  public Cursor isBegin(String num){
    Log.d("Strong", "inside database ");
    String sel = "SELECT * FROM "+DATABASE_TABLE+" WHERE "
            +KEY_NAME+" =?";
    Cursor o = ourDatabase.rawQuery(sel, new String[]{"0545"});
    if(o.getCount()>0){
    return o;}
    o.close();
    return null;
  }
  /**
   * Removes rows with exactly this number from the given table. It shows the toast whether or not
   * a row matched, so it must run on a thread that can show a Toast.
   */
  public void delete_row(String num, String table){
    String whereClause = (KEY_NUMBER+"=?");
    ourDatabase.delete(table, whereClause, new String[]{num});
    Toast.makeText(ourContext, "Selection destroyed", Toast.LENGTH_LONG).show();
  }
  //the above mentioned delete method is used to delete....
  //.... elements of the table based upon the key_number.

  //its a private class
  private static class DbHelper extends SQLiteOpenHelper{

    /**
     * Raising DATABASE_VERSION makes the next open run onUpgrade, which wipes all tables.
     */
    public DbHelper(Context context) {
      //we only need to pass the context and some more values becuase we are calling the superclass(SQLiteOpenHelper)
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      Log.d("FLU", "Into Constructor databse");
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
      //this is the method that is called while creating the database , it is used to create the tables in the table
      Log.d("FLU", "Into onCreate databse");
      // The UNIQUE number column in this table and the list tables is what lets the createEntry
      // methods replace rows rather than duplicate them.
      String sqlCode = "CREATE TABLE " + DATABASE_TABLE +
              " (" +
              KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
              KEY_NUMBER + " TEXT UNIQUE NOT NULL , " + KEY_NAME +
              " TEXT ); ";
     db.execSQL(sqlCode);
      Log.d("FLU", "Into OnCreate database executed first command");
     sqlCode = "CREATE TABLE " + DATABASE_TABLE_NEW +
              " (" +
              KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
              KEY_NUMBER + " TEXT UNIQUE NOT NULL , " + KEY_NAME +
              " TEXT ," + KEY_TIME + " INTEGER NOT NULL ); ";

      db.execSQL(sqlCode);
      sqlCode = "CREATE TABLE " + DATABASE_TABLE_CONTACTS +
              " (" +
              KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
              KEY_NUMBER + " TEXT UNIQUE NOT NULL " + "," + KEY_NAME +
              " TEXT ); ";
      db.execSQL(sqlCode);
      // There is no UNIQUE on number here, so the table keeps one row per call, with the duration
      // in the last column.
      sqlCode = "CREATE TABLE " + DATABASE_TABLE_CALLPATTERN + " " + "(" + KEY_ROWID
              + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NUMBER + " TEXT NOT NULL, "
              + KEY_NAME + " TEXT , " + KEY_TIME +" TEXT NOT NULL, "
              +KEY_DURATION+ " INTEGER NOT NULL);";
      db.execSQL(sqlCode);
      sqlCode = "CREATE TABLE " + DATABASE_TABLE_EXCLUDE + " " + "(" + KEY_ROWID
              + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NUMBER + " TEXT UNIQUE NOT NULL , "
              + KEY_NAME + " TEXT);";
      db.execSQL(sqlCode);
      sqlCode = "CREATE TABLE " + DATABASE_TABLE_SPECIFIC + " " + "(" + KEY_ROWID
              + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NUMBER + " TEXT UNIQUE NOT NULL , "
              + KEY_NAME + " TEXT ); ";
      db.execSQL(sqlCode);
      sqlCode = "CREATE TABLE " + DATABASE_TABLE_WHITELIST + " " + "(" + KEY_ROWID
              + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NUMBER + " TEXT UNIQUE NOT NULL , "
              + KEY_NAME + " TEXT ); ";
      db.execSQL(sqlCode);

      Log.d("FLU", "Into OnCreate database executed all command");
    }
    /**
     * Drops all seven tables and recreates them empty, so every stored list and log is lost on a
     * version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      //this method drops all tables and creates them again
      Log.d("FLU", "Into onUpdate databse");
      String sql = "DROP TABLE IF EXISTS "+DATABASE_TABLE;
      db.execSQL(sql);
      Log.d("FLU", "Into OnUpdate database executed first command");
      sql = "DROP TABLE IF EXISTS "+DATABASE_TABLE_NEW;
      db.execSQL(sql);
      Log.d("FLU", "Into OnUpdate database executed first command");
      sql = "DROP TABLE IF EXISTS "+DATABASE_TABLE_CONTACTS;
      db.execSQL(sql);
      sql = "DROP TABLE IF EXISTS "+DATABASE_TABLE_CALLPATTERN;
      db.execSQL(sql);
      sql = "DROP TABLE IF EXISTS "+DATABASE_TABLE_SPECIFIC;
      db.execSQL(sql);
      sql = "DROP TABLE IF EXISTS "+DATABASE_TABLE_EXCLUDE;
      db.execSQL(sql);
      sql = "DROP TABLE IF EXISTS "+DATABASE_TABLE_WHITELIST;
      db.execSQL(sql);
      onCreate(db);
      Log.d("FLU", "Database upgrades");
    }
  }
}
