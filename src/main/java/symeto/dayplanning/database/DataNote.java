/*
 * Runs one insert, update or delete on the Notes table off the UI thread, chosen by an operation
 * code, then hands the outcome to the caller's onDatabaseUpdate back on the UI thread. The static
 * entry point builds and executes the task in one step. Each row is located by its date code plus
 * note uid.
 */
package symeto.dayplanning.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Note;

public class DataNote extends AsyncTask<Void,Void,Boolean>
{
  static public void updateNote ( int code , int curDate , Note curNote , int curUid , CacheableCreated caller )
  {
    new DataNote ( code , curDate , curNote , curUid , caller ).execute ( ) ;
  }

  private DataNote ( int code , int curDate , Note curNote , int curUid , CacheableCreated caller )
  {
    this.dateCode = curDate ;
    this.curNote = curNote ;
    this.caller = caller ;
    this.code = code ;
    // Takes the uid from the note when one is given, else from curUid, so a delete can pass a null
    // note; add and modify read curNote's text and need a non-null note.
    this.noteUid = curNote != null ? curNote.getUid ( ) : curUid ;
  }

  @Override protected Boolean doInBackground ( Void... voids )
  {
    database = Model.getDataHelper ( ).getWritableDatabase ( ) ;

    switch ( code ) {
    case 1010 : return delNote ( ) ;
    case 1011 : return addNote ( ) ;
    case 1012 : return modNote ( ) ;
    }
    // Any other code does no database work and is reported as a failure.
    return false ;
  }

  @Override protected void onPostExecute ( Boolean isSuccess )
  { caller.onDatabaseUpdate ( isSuccess , code ) ; }

  private boolean delNote ( )
  {
    String [] whereArgs = new String [] { Integer.toString ( dateCode ) , Integer.toString ( noteUid ) } ;
    // A delete count of 0 still counts as success, so deleting a note that is not stored reports
    // true.
    return database.delete ( "Notes" , "DateCode = ? AND Uid = ? " , whereArgs ) >= 0 ;
  }

  private boolean addNote ( )
  {
    ContentValues cv = new ContentValues( ) ;
    cv.put ( "DateCode" , dateCode ) ;
    cv.put ( "Uid" , noteUid ) ;
    cv.put ( "Desc" , curNote.getText()) ;
    // SQLiteDatabase.insert returns -1 on error, such as a row already stored under the same date
    // code and uid, which maps to false here.
    return database.insert ( "Notes" , null , cv ) >= 0 ;
  }

  private boolean modNote ( )
  {
    String [] whereArgs = new String [] { Integer.toString ( dateCode ) , Integer.toString ( noteUid ) } ;
    ContentValues cv = new ContentValues( ) ;
    cv.put ( "Desc" , curNote.getText ( ) ) ;
    // Unlike delNote, at least one row must change, so modifying a note that is not stored reports
    // failure.
    return database.update ( "Notes" , cv , "DateCode = ? AND Uid = ? " , whereArgs ) > 0 ;
  }

  private SQLiteDatabase database ;
  private final Note curNote ;
  private final CacheableCreated caller ;
  private final int dateCode ;
  private final int noteUid ;
  private final int code ;

}
