/*
 * Creates and versions the SQLite file holding the planner's four tables: Items, Days, Links and
 * Notes. Items and Notes rows are keyed by date code and uid, Links rows additionally by the
 * predecessor uid, and Days rows by date code alone. An upgrade rebuilds only Days and leaves the
 * other tables' rows in place. SQL errors in either step are logged rather than thrown.
 */
package symeto.dayplanning.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import symeto.dayplanning.common.Debug;

public class DataOpenHelper extends SQLiteOpenHelper
{
  /**
   * Schema version 3; raising it makes SQLiteOpenHelper call onUpgrade on an existing file the
   * next time it is opened.
   */
  public DataOpenHelper ( Context context )
  { super ( context, "dayplanning.db", null, 3 ); }

  @Override public void onCreate ( SQLiteDatabase db )
  {
    final String cr_table_items =  "CREATE TABLE Items " +
      "( DateCode SMALLINT, Uid SMALLINT, Duration SMALLINT, Type SMALLINT, Indics SMALLINT, Time SMALLINT, Chain INT, "  +
      "Name VARCHAR, Place VARCHAR, Desc VARCHAR, PRIMARY KEY (DateCode , Uid ) )" ;

    final String cr_table_date = "CREATE TABLE Days " +
      "( DateCode SMALLINT PRIMARY KEY, Indics SMALLINT, Label VARCHAR ) ";

    // The composite key allows at most one link per item and predecessor on a given day.
    final String cr_table_links = "CREATE TABLE Links " +
      "( DateCode SMALLINT, Uid SMALLINT, PredUid SMALLINT, PredDelay SMALLINT, PRIMARY KEY (DateCode , Uid , PredUid ) )" ;

    final String cr_table_notes = "CREATE TABLE Notes " +
      "( DateCode SMALLINT, Uid SMALLINT, Desc VARCHAR, PRIMARY KEY (DateCode , Uid ) )" ;

    // A failing statement skips the tables after it, and because the exception is caught here, no
    // error reaches the code that opened the database.
    try
    {
      Debug.trace ( "DataOpenHelper Create table Items : " + cr_table_items ) ;
      db.execSQL ( cr_table_items ) ;
      Debug.trace ( "DataOpenHelper Create table Days : " + cr_table_date ) ;
      db.execSQL ( cr_table_date ) ;
      Debug.trace ( "DataOpenHelper Create table Links : " + cr_table_links ) ;
      db.execSQL ( cr_table_links ) ;
      Debug.trace ( "DataOpenHelper Create table Notes : " + cr_table_notes ) ;
      db.execSQL ( cr_table_notes ) ;
    }
    catch ( SQLException sqle )
    { Debug.error ( "DataOpenHelper onCreate SQL Exception : " + sqle.getLocalizedMessage () ) ; }
  }

  @Override public void onUpgrade ( SQLiteDatabase db , int oldVersion , int newVersion )
  {
    Debug.trace ( "DataOpenHelper onUpgrade oldVersion %d newVersion %d" , oldVersion , newVersion ) ;
    final String cr_table_date = "CREATE TABLE Days " +
    "( DateCode SMALLINT PRIMARY KEY, Indics SMALLINT, Label VARCHAR ) ";

    try
    {
      // Every older version loses all stored Days rows, their Indics and Label; if Days does not
      // exist, the drop throws and the recreation below is skipped.
      db.execSQL ( "DROP TABLE Days" ) ;
      Debug.trace ( "DataOpenHelper onUpgrade table Days supprim\u00e9e : DROP TABLE Days" ) ;
      db.execSQL ( cr_table_date ) ;
      Debug.trace ( "DataOpenHelper Create table Days : " + cr_table_date ) ;

    }
    catch ( SQLException sqle )
    { Debug.error ( "DataOpenHelper onUpgrade SQL Exception : " + sqle.getLocalizedMessage () ) ; }
  }
}
