/*
 * Shows one week in the day-range screen, with the current week kept as an integer code. The code
 * comes from the launching intent or the saved state and moves by one on horizontal swipes. On
 * each resume or move, setWeek refreshes the title and asks Model for the week. If the week is not
 * ready yet, the busy indicator is shown, and onWeekCreated later computes its days and fills the
 * panel. The panel lists the week's own notes, then notes for the other codes the week carries.
 */
package symeto.dayplanning.datecoded;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Week;

//-------------------------------------------
public class WeekActivity extends DaysRangeActivity
//-------------------------------------------
{
  private final static int CONF_CLEAR_WEEK = 220;

  /**
   * Null until Model supplies the week, either directly in setWeek or later through onWeekCreated.
   */
  private Week curWeek;
  /**
   * oldWeekCode is the code last shown in the panel. resetWeekPanel compares it with curWeekCode
   * to tell a refresh of the same week from a change of week.
   */
  private int curWeekCode, oldWeekCode; // = last computed Key


  @Override DaysRange getDaysRange(){ return curWeek; }

  @Override int getDateCode(){ return curWeekCode; }

  //-------------------------------------------------------
  @Override public void onCreate(Bundle savedInstanceState)
  //-------------------------------------------------------
  { super.onCreate(savedInstanceState);
    curWeek= null; // Initialized at first resume

    Intent intent= getIntent();
    if( savedInstanceState == null) {
      // If the "Date" extra is missing, the week code is 0.
      curWeekCode= intent.getIntExtra("Date", 0);
    } else {
      curWeekCode= savedInstanceState.getInt("Week code");
    }
    oldWeekCode= curWeekCode;
    loadAdsWithConsent( false);
  }

  //--------------------------
  @Override public void onResume()
  //--------------------------
  { super.onResume();
    setWeek();
  }

  //----------------------------
  @Override public void onSaveInstanceState(Bundle savedInstanceState)
  //----------------------------
  { super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("Week code", curWeekCode);
  }

  //----------------------
  private void setWeek()
  //----------------------
  { setPanelTitle();
    // A null result means the week will be built later and handed to onWeekCreated, so only the
    // busy indicator is shown here.
    if( (curWeek= Model.getWeek( curWeekCode, this)) != null)
    { resetWeekPanel();
    } else
    { showSablier( true);
    }
  }//-----

  //------------------------------------------------------------
  @Override public void onWeekCreated( Week week)
  //------------------------------------------------------------
  {
    curWeek= week;
    // Each day is computed before the panel is rebuilt, so the lines show computed values.
    for( Day day: curWeek.getDays()) { computeDay( day); }

    resetWeekPanel();
    super.onWeekCreated( week);
  }

  //----------------------------------
  private void resetWeekPanel( )
  //----------------------------------
  { startProcessing( oldWeekCode==curWeekCode );
    // startProcessing gets true only when the week has not changed since the last fill. Updating
    // oldWeekCode afterwards makes the next call compare against this week.
    oldWeekCode= curWeekCode;
  }

  //-----------------------------
  @Override public void setPanelTitle()
  //-----------------------------
  { String titre;
    // The title shows the week number, and the label shows the month of the week's first day.
    int weekNum= Week.getWeekNumberInYear( curWeekCode),
        monthCode= Week.getFirstOfWeekMonthCode( curWeekCode);
    titre= Util.trSp( R.string.week) + weekNum;
    textViewDate.setText( titre);

    titre= Util.trMin( R.string.begin_in)+" "+MyDateFormat.shortYearMonthForMonthCode( monthCode );
    textViewLabel.setText( titre);
  }

    //----------------------------------------------------------------
    @Override protected void fillControls()
    //----------------------------------------------------------------
    { super.fillControls();
      int code;
      // The week's own note comes first. The other note codes are formatted as year-month codes,
      // and the week code is skipped so its note is not listed twice.
      ArrayList<Integer> noteCodes= curWeek.getNotesCodes();
      String label= getString( R.string.week_note);
      addNotesControl( curWeek.getNotes(curWeekCode),
                       curWeekCode, label);
      for(Integer integer: noteCodes)
      { code= integer.intValue();
        if( code != curWeekCode)
        { label= Util.trSp( R.string.note_for) +
            MyDateFormat.shortYearMonthForMonthCode( code );
          addNotesControl( curWeek.getNotes(code), code, label);
        }
      } // fin for

    } // end fillControls()

  //----------------------------------------------------
  @Override public boolean onOptionsItemSelected(MenuItem item)
  //----------------------------------------------------
  {
    // The base handler runs first for every item. Only the clear-week item adds a confirmation
    // here.
    super.onOptionsItemSelected( item );
    switch( item.getItemId()) {
      case R.id.item_clear_week: {
        showConfirm(R.string.conf_clear_week, CONF_CLEAR_WEEK);
      }
    } // end switch
    return true;
  } // onOptionsItemSelected

  //-----------------------------------------------------
  @Override public void horizontalMove(boolean moveRight)
  //-----------------------------------------------------
  {

    super.horizontalMove(moveRight);
    // Moving right goes back one week code and moving left goes forward one, then the week is
    // reloaded.
    curWeekCode+= (moveRight) ? -1 : 1;
    setWeek();
  }

  //----------------------------------
  @Override protected int getLayoutId()
  //----------------------------------
  { return R.layout.activity_day; }

  @Override protected int getMenuId()
  { return R.menu.week_menu; }

} // end WeekActivity
