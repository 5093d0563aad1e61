/*
 * Shows one day as a line in a month or week list, with its task count, label, rest shading and
 * week number, and turns menu shortcuts into edits on that day. The main command and menu
 * shortcuts both go through executeShortcutAction. Direct edits such as the worked state or the
 * defaults are saved at once through setDayModified. Label editing, clearing and range changes
 * first open a dialog, and its result comes back to onCommandOk under the matching code constant.
 * Each save path shows the busy indicator, calls DataDay, then finishes the action on the
 * ControlsActivity with an action type number.
 */
package symeto.dayplanning.datecoded;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.commands.OffsettedCountCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.database.DataDay;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Week;

//--------------------------------------
class RangeUserObject extends BaseControl
//--------------------------------------
{ 
  /**
   * Request codes given to dialogs and to DataDay. onCommandOk switches on the values that come
   * back, so these constants must differ from one another.
   */
  private final static int
    DAY_LABEL = 102,
    DAY_UPDATED = 103,
    CONF_CLEAR_DAY = 104,
    RANGE_REST = 211,  // Plage de jours mis au repos
    RANGE_DEF = 212;   // Plage de jours remis à l'état par défaut

  /**
   * The day drawn by this line. Its date is cached in curDate when the line is built, and the line
   * uid comes from that same date.
   */
  private final Day curDay; 
  /**
   * True when the line sits in a month list. It turns on the week-number panel and decides which
   * other view (week or month) the menu offers.
   */
  private final boolean isForMonth;
  private final int curDate; 

  /**
   * A day with no enabled tasks has nothing to expand, so executeMainCommand opens the day view
   * instead of toggling expansion.
   */
  @Override protected boolean isExpandable()
  { return curDay.countEnabledTasks()>0; }

  //---------------------------------------------------
  RangeUserObject(Day _day, boolean isMonth )
  //---------------------------------------------------
  { super( true, getLineUid(_day), 0 );

    curDay= _day;
    isForMonth= isMonth;
    curDate= _day.getDate();
  }

  //-------------------------------------
  private static int getLineUid( Day _day)
  //-------------------------------------
  { return  DaysRangeActivity.getDateLineUId( _day.getDate());  }

  //--------------------------------------
  @Override public String getActionTitleString()
  //--------------------------------------
  {  return MyDateFormat. qualifiedDay( curDate); }


  //--------------------------------------
  @Override public int getActionSubTitle()
  //--------------------------------------
  {  return (curDay.isWorked())? R.string.worked : R.string.rest; }

  //-----------------------------------------------------
  @Override protected String getHeader(Context cx)
  //-----------------------------------------------------
  { return MyDateFormat.qualifiedDay(curDate); }

  //---------------------------------------------------------------------
  @Override protected CharSequence getText(Context cx, boolean isExpanded)
  //---------------------------------------------------------------------
  { String tasks;

    int nb= curDay.countEnabledTasks();
    tasks= (nb==0)? "": Util.tr( R.string.tasks)  +" : "+nb;

    String label= curDay.getLabel();
    int lenTasks;
    // Without a label the plain task string is returned, which is empty when the day has no
    // enabled tasks.
    if( Shared.isNullOrEmpty( label )){
      return tasks;
    } else{
      // lenTasks is measured on the string that setInsecable returns, so the italic span starts
      // exactly where the text placed before the label ends.
      tasks= Shared.setInsecable(tasks);
      lenTasks= tasks.length();
      // Example with 3 enabled tasks and label Gym: the translated tasks word plus " : 3", a
      // space, then "<Gym>". With no tasks the tasks part is empty and the text starts with the
      // space.
      CharSequence chSq= tasks+ " "+ Shared.setInsecable( "<" + label + ">" );
      SpannableString sRet= new SpannableString(chSq);        // Spannable the return
      // The italic span runs from lenTasks to the end, covering the separating space and the
      // bracketed label.
      sRet.setSpan (new StyleSpan(Typeface.ITALIC), lenTasks, sRet.length(), 0);
      return sRet;
    }
  } // end getText

  //----------------------------------------------------------------------------
  @Override protected void fillView(View view, boolean isExpanded,boolean isSelected)
  //----------------------------------------------------------------------------
  { if( !curDay.isWorked()) { view.setBackgroundResource( R.color.GreyRest ); }
    super.fillView(view, isExpanded, isSelected );

    // Afficher le numéro de semaine sur le premier jour de la semaine
    if( isForMonth
        && ( CalUtil.getDayOfWeek( curDate)==  Week.getFirstDayOfWeek())){
      // The week-number panel is shown only on month lines whose day is the configured first day
      // of the week.
      view.findViewById( R.id.week_number_panel).setVisibility( View.VISIBLE );

      // Week.getKey turns the date into a week key, and the week number in the year is read from
      // that key.
      int weekNum= Week.getWeekNumberInYear( Week.getKey(curDate));
      TextView tvWeekNum= view.findViewById( R.id.textView_week_num);
      tvWeekNum.setText( String.valueOf( weekNum));
    } // fin if

  }

  //---------------------------------------------------------------------------
  @Override public void onPrepareActionMenu(ControlsActivity cx, Menu menu)
  //---------------------------------------------------------------------------
  { updateInvertItem( menu, isExpandable(), cx.isExpanded(getUid()));
    // Only the items that apply to this day are made visible. The other-view entry is the one the
    // current list is not: week from a month list, month from a week list.
    updateItemVisibility( menu, R.id.item_edit_day, true );
    if( isForMonth) {
      updateItemVisibility( menu, R.id.item_edit_week, true );
    } else {
      updateItemVisibility( menu, R.id.item_edit_month, true );
    }
    // The worked item is relabelled with the state it would switch to: rest for a worked day,
    // worked for a rest day.
    updateMenuItem( menu, R.id.item_mod_worked, true,
                    cx.getString( curDay.isWorked()? R.string.rest: R.string.worked) );
    updateItemVisibility( menu, R.id.item_others, true );
    updateItemVisibility( menu, R.id.item_mod_label, true );
    updateItemVisibility( menu, R.id.item_rest_range, true );
    updateItemVisibility( menu, R.id.item_def_range, true );

    // The reset-to-default items appear only when the day differs from its default label or its
    // default worked state.
    if( !curDay.hasDefaultLabel())
    {  updateItemVisibility( menu, R.id.item_def_label, true ); }

    if(!curDay.isDefaultWorked())
    {  updateItemVisibility( menu, R.id.item_def_worked, true );
    }

    updateItemVisibility( menu, R.id.item_clear_day, true );
  } // end onPrepareActionMenu

  //----------------------------------------------
  @Override public int getMenuId()
  //----------------------------------------------
  {  return R.menu.day_range_action_menu;  }

  //================================
  // Implementation des Act Command
  //================================

  //----------------------------------------
  @Override public void executeMainCommand(ControlsActivity cx)
  //----------------------------------------
  {
    if(isExpandable())
    { executeShortcutAction(cx, '1'); }
    else
    { executeShortcutAction(cx, '2'); }
  } // end executeMainCommand

  //------------------------------------------------------------
  @Override public void executeShortcutAction( ControlsActivity cx, char car)
  //------------------------------------------------------------
  { switch( car)
    { case '1': { cx.finishActionInvertingExpansion( getUid()); }
      break;
      // Shortcuts '2' to '4' open the day, month or week that contains curDate. Each view is given
      // a different kind of code: the plain date, the month code or the week key.
      case '2': { startDatedActivity( cx, curDate); }   // Vue jour
        break;
      case '3': { startDatedActivity( cx, CalUtil.getMonthCode( curDate));} // Vue mois
        break;
      case '4': { startDatedActivity( cx, Week.getKey( curDate));} // Vue semaine
        break;
      // The worked state is flipped and saved at once with action type 6.
      case '5': { curDay.setWorkedState( cx, ! curDay.isWorked());
                    setDayModified( cx, DAY_UPDATED,  6);
                }
        break;
      // The edit box returns its text to onCommandOk under DAY_LABEL, where the label is stored
      // and saved.
      case '6': { BaseEditCommand.showEditBox( cx, DAY_LABEL, 2,
                                              curDay.getLabel(), R.string.day_label,
                                              null, false );
                }
        break;
      // This only asks for confirmation. The clearing itself runs from onCommandOk on
      // CONF_CLEAR_DAY.
      case '7': { confirmClearDay( cx, curDate ); }
        break;
      case '8':
      // '8' and '9' share one counter dialog, and the code passed in decides whether the range is
      // put at rest or reset to defaults. The chosen count returns to onCommandOk as an Integer
      // and goes to modRange.
      case '9': { OffsettedCountCommand.
                    showCounter(cx, (car =='8')? RANGE_REST : RANGE_DEF,
                                7, 1, 99, R.string.range_size, true); }
        break;
      // 'a' and 'b' reset the worked state or the label to its default and save with action type
      // 2.
      case 'a': { curDay.setDefaultWorked( cx );
                  setDayModified( cx, DAY_UPDATED, 2 );
                }
        break;
      case 'b': { curDay.setDefaultLabel( cx );
                  setDayModified( cx, DAY_UPDATED, 2 );
                }
        break;
    } // end switch

  } // end executeShortcutAction

  //-------------------------------------------------------
  private void startDatedActivity( ControlsActivity cx, int dateCode)
  //-------------------------------------------------------
  { try{ DaysRangeActivity act= (DaysRangeActivity) cx;
         // Only a DaysRangeActivity can open dated views. Any other ControlsActivity fails the
         // cast, and the request is only logged.
         act.startDatedActivity( dateCode);
       } catch( ClassCastException e ) {
         Debug.error("RanhgeUserObject startDatedActivity exception "+e.getLocalizedMessage());
       }
  }

  //-------------------------------------------
  private void confirmClearDay( ControlsActivity cx, int date)
  //-------------------------------------------
  {  String msg= Util.trSp( R.string.conf_clear_day) +
                    MyDateFormat.fullShortStringDate( date);
    ConfirmCommand.showConfirm( cx, msg, CONF_CLEAR_DAY );
  }

  //------------------------------------------------------------------
  private void setDayModified( ControlsActivity cx, int code, int typeAction)
  //------------------------------------------------------------------
  {  cx.showSablier( true );
     // The update is saved with the caller's code, then the titles are updated and the action
     // finishes with the given type of action.
     DataDay.updateDay( curDay, code, null, cx);
     cx.finishActionUpdatingTitles( typeAction, false );
  }

  //-------------------------------------------------------------------------
  @Override public void onCommandOk( ControlsActivity cx, int code, Object objData )
  //-------------------------------------------------------------------------
  { switch( code )
    {  case RANGE_REST :
       case RANGE_DEF: { modRange( cx, (Integer) objData, code ); }
                        break;

       // The edit box returns the new label as a String. It is stored on the day and saved with
       // DAY_LABEL as the update code.
       case DAY_LABEL:  {
                String label=(String)objData;
                curDay.setLabel( label );
                setDayModified( cx, code, 2 );
        } break;

       case CONF_CLEAR_DAY:{ clearDay( cx );   }
        break;
    } // end switch
  } // end onCommandOk

  //--------------------------------------------
  private void clearDay( ControlsActivity cx )
  //--------------------------------------------
  { curDay.clearDay( cx );
    // The day is recomputed after clearing and before saving, so both the save and the refresh
    // with action type 7 see the cleared day.
    cx. computeDay( curDay );
    setDayModified( cx, CONF_CLEAR_DAY,7);
  }

  //------------------------------------------------------------
  private void modRange( ControlsActivity cx, int nbJours, int code)
  //------------------------------------------------------------
  {
    // The local curDate and curDay shadow the fields. The loop walks date codes curDate to
    // curDate+nbJours-1; for example a count of 3 from date d touches d, d+1 and d+2.
    int curDate=  curDay.getDate(), boucle;
    Day curDay;
    boolean toRest= (code==RANGE_REST);

    for(boucle=0;boucle<nbJours;boucle++)
    { int newDate= curDate+boucle;

      curDay= Model.getDay( newDate, null );

      // A date for which Model.getDay returns null is skipped in memory, but DataDay.processRange
      // still receives the whole range.
      if( curDay!=null ) {
        if( toRest){ curDay.setWorkedState( cx, false);}
        else        { curDay.setDefaultWorked( cx); }
      }
    } // fin for
    // After the in-memory changes, the range is saved with the same code and the action finishes
    // with type 2.
    cx.showSablier( true);
    DataDay.processRange( curDate, nbJours, code, cx );
    cx.finishAction( 2, false );

  } // end modRange

  //-------------------------------------------------------------------------------
  @Override protected int getLayoutLine( Context cx, int width, boolean isExpanded)
  //-------------------------------------------------------------------------------
  { return R.layout.range_date_line; }

} // end RangeUserObject
