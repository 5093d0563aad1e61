package symeto.dayplanning.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;

/**
 * Runs one database change on a background thread, selected by the numeric code, and reports
 * success to the caller through onDatabaseUpdate on the UI thread.
 */
public class DataItem extends AsyncTask<Void,Void,Boolean>
{
  /**
   * The uid passed on is newItem's, so oldItem only serves as the link backup read by
   * processLinks; prevUid and prevChaining feed the second chaining update.
   */
  static public void updateItem ( int code , int curDate , Item oldItem , Item newItem ,
    int prevUid , int prevChaining , int nextUid , int nextChaining , CacheableCreated caller )
  {
    // nextUid becomes extra, which processChainings uses as the uid of the first item whose
    // chaining is rewritten.
    DataItem di = new DataItem ( code , newItem , curDate , newItem.getUid ( ) , nextUid , caller ) ;
    di.extraItem = oldItem ;
    di.extra2 = nextChaining ;
    di.extra3 = prevUid ;
    di.extra4 = prevChaining ;
    di.execute ( ) ;
  }

  // Modification date/place/duration/chaînage d'item ou bien suppression d'item
  static public void modItem ( int code , Item curItem , int curDate , Item nextItem , int selectDate , CacheableCreated caller )
  {
    DataItem di = new DataItem ( code , curItem , curDate , curItem.getUid ( ) , selectDate , caller ) ;
    di.nextItem = nextItem ;
    di.execute ( ) ;
  }

  // Modification de la date d'un item et éventuellement de ses items chaînés
  static public void modItemDate ( Item item , int oldDate , Item nextItem , int newDate , int uid , CacheableCreated caller )
  {
    DataItem di = new DataItem ( 119 , item , oldDate , uid , newDate , caller ) ;
    di.nextItem = nextItem ;
    di.execute ( ) ;
  }

  /**
   * whereArgs is fixed here from curDate and curUid, so every update through it targets the row at
   * the old date even when the item is being moved.
   */
  private DataItem ( int code , Item curItem , int curDate , int curUid , int selectDate , CacheableCreated caller )
  {
    this.whereArgs = new String [] { Integer.toString ( curDate ) , Integer.toString (curUid ) } ;

    this.code = code ;
    this.curItem = curItem ;
    this.curDate = curDate ;
    this.extra = selectDate ;
    this.caller = caller ;
    this.curUid = curUid ;
  }

  /**
   * Returning false without touching the database happens for any code not listed in the second
   * switch.
   */
  @Override protected Boolean doInBackground ( Void... voids )
  {
    Debug.trace ( "DataItem doInBackgroud code %d curUid %d" , code , curUid ) ;

    database = Model.getDataHelper ( ).getWritableDatabase ( ) ;

    // Si c'est une activité périodique ajoutée à une autre date et pas encore enregistrée
    if ( curItem.isPeriodicInstance ( ) )
    {
      switch ( code )
      {
      // Cas spécifique du changement de date d'un item qui n'existe pas encore en base
      case 119 :
        // The date change of an unsaved periodic item is handled entirely here and never reaches
        // processModDate.
        return processPeriodicDateChange ( ) ;

      // Pour une suppression, inutile d'enregistrer l'item au préalable
      case 1003 :
        // Deleting a row that was never saved is harmless, so no save is done first.
        break ;

      // Sinon on vérifie d'abord si l'item existe en base à cette date là, sinon on l'ajoute
      default :
        if ( ! DataCommon.checkItem ( database , curItem , curDate ) )
        {
          if ( ! DataCommon.saveNewItem ( database , curItem , curDate ) )
            return false ;
          // Ses liens sont enregistrés avec lui, processLinks n'a plus à les ajouter
          extraItem = curItem ;
        }
      }
    }

    switch ( code )
    {
    // The link codes read extra as a packed link value holding both a predecessor uid and a delay,
    // not as a date.
    case 104 :        // Cas de la modification d'un lien
    case 111 :        // Cas de la suppression d'un lien
    case 112 :        // Cas de l'ajout d'un lien
      return updateLinks ( ) ;

    case 109 :
    case 110 :
    case 114 :
      return modChaining ( ) ;

    case 300 :          // Modification du type d'item
      return modNumber ( "Type" , curItem.getType ( ) ) ;

    case 1006 :          // Modification de l'heure
      return modNumber ( "Time" , curItem.getStartTime ( ) ) ;

    case 103 :
    case 1009 :        // Modification des indicateurs
      return modNumber ( "Indics" , curItem.getFlags ( ) ) ;

    case 119 :        // Modification de la date
      return processModDate ( ) ;

    case 116 :        // Modification de la fixité et/ou de l'heure
      return modFixed ( curItem.getFlags ( ) , curItem.getStartTime ( ) ) ;

    case 101 :      // Modification de la durée
      return modNumber ( "Duration" , curItem.getDuration ( ) ) ;

    case 106 :
    case 117 :        // Modifiction de la description de l'item
      return modText ( "Desc" , curItem.getDescription ( ) ) ;

    case 108 :          // Modifiction du nom de l'item
      return modText ( "Name" , curItem.getName ( ) ) ;

    case 105 :          // Modifiction du lieu de l'item
    case 107 :
      return modText ( "Place" , curItem.getPlace ( ) ) ;

    case 1003 :          // Suppression de l'item
      return deleteCurItem ( ) ;

    case 1022 :          // Ajout d'un item : on met à jour les autres items chaînés du même jour et les liens
      return processNewItem ( ) ;

    case 1023 :          // Mise à jour des données : on met à jour les autres items chaînés du même jour et les liens
      return processModItem ( ) ;
    }
    return false ;
  }

  @Override protected void onPostExecute ( Boolean isSuccess )
  { caller.onDatabaseUpdate ( isSuccess , code ) ; }

  private void failureError ( String fonction )
  {
    Debug.error ( "DataItem echec " + fonction + " code " + code + " date " + curDate + " uid " + curUid ) ;
  }

  private boolean modText ( String field , String value )
  {
    ContentValues cv = new ContentValues( ) ;
    cv.put ( field , value ) ;
    // update returns the affected row count, so zero matched rows still counts as success; only a
    // negative result is a failure.
    if ( database.update ( "Items" , cv , "DateCode = ? AND Uid = ? " , whereArgs ) >= 0 )
      return true ;
    failureError ( "modText" ) ;
    return false ;
  }

  private boolean modNumber ( String field , int value )
  { return modText ( field , Integer.toString ( value ) ) ; }

  private boolean modFixed ( int flags , int time )
  {
    ContentValues cv = new ContentValues( ) ;
    cv.put ( "Indics" , flags ) ;
    cv.put ( "Time" , time ) ;
    if ( database.update ( "Items" , cv , "DateCode = ? AND Uid = ? " , whereArgs ) >= 0 )
      return true ;
    failureError ( "modFixed" ) ;
    return false ;
  }

  // Suppression de l'ancien chaînage et ajout du nouveau pour un changement de chaînage entre deux items d'un même jour
  private boolean modChaining ( )
  {
    // Maj du chaînage de l'item courant, et de son flag sauf pour le code 109
    boolean isOk = updateChaining ( curDate , curItem , code != 109 ) ;
    if ( ! isOk )
      failureError ( "modChaining phase 1" ) ;

    // Maj du chaînage du suivant s'il existe
    if ( isOk && ( code != 109 ) && ( nextItem != null ) )
    {
      isOk = updateChaining ( curDate , nextItem , false ) ;
      if ( ! isOk )
        failureError ( "modChaining phase 2" ) ;
    }
    return isOk ;
  }

  private boolean updateChaining ( int date , Item item , boolean withFlags )
  {
    String [] whereArgs2 = new String [] { Integer.toString ( date ) ,
      Integer.toString ( item.getUid ( ) ) } ;
    ContentValues cv = new ContentValues( ) ;
    if ( withFlags )
      cv.put ( "Indics" , Integer.toString ( item.getFlags ( ) ) ) ;
    cv.put ( "Chain" , item.getChainLink ( ) ) ;
    return ( database.update ( "Items" , cv , "DateCode = ? AND Uid = ? ", whereArgs2) >= 0 ) ;
  }

  // Mise à jour du lien suite à modification
  private boolean updateLinks ( )
  {
    boolean isOk = false ;
    // For example, if extra packs predecessor uid 5 with some delay, the Links row keyed by
    // (curDate, curUid, 5) is the one inserted, deleted or updated.
    int predUid = Item.getUidForlink ( extra ) ;
    int predDelay = Item.getDelayForLink ( extra ) ;

    String [] whereArgs2 = new String [] { whereArgs [ 0 ] , whereArgs [ 1 ] , Integer.toString ( predUid ) } ;
    ContentValues cv = new ContentValues( ) ;
    switch ( code )
    {
    case 112 :
      cv.put ( "DateCode" , curDate ) ;
      cv.put ( "Uid" , curUid ) ;
      cv.put ( "PredUid" , predUid ) ;
      cv.put ( "PredDelay" , predDelay ) ;
      isOk = database.insert ( "Links" , null , cv ) >= 0 ;
      break ;

    case 111 :
      // Deletion must remove exactly one row; removing none is reported as a failure, unlike
      // updates.
      isOk = database.delete ( "Links" , "DateCode = ? AND Uid = ? AND PredUid = ? " , whereArgs2 ) == 1 ;
      break ;

    case 104 :
      cv.put ( "PredDelay" , predDelay ) ;
      isOk = database.update ( "Links" , cv , "DateCode = ? AND Uid = ? AND PredUid = ? " , whereArgs2 ) >= 0 ;
    }

    if ( ! isOk )
      failureError ( "updateLink pour predUid " + predUid ) ;
    return isOk ;
  }

  // Suppression d'un item avec réajustement de la séquence de chainage et des liens
  private boolean deleteCurItem ( )
  {
    // S'il ya un ajustement de chaînage à faire
    boolean isOk = true ;
    // The next item takes over the chaining and flags before the current one is removed, so the
    // sequence does not point at a deleted row.
    if ( nextItem != null )
    {
      ContentValues cv = new ContentValues( ) ;
      cv.put ( "Indics" , Integer.toString ( nextItem.getFlags ( ) ) ) ;
      cv.put ( "Chain" , nextItem.getChainLink() ) ;
      String [] whereArgs2 = new String [] { Integer.toString ( curDate ) , Integer.toString ( nextItem.getUid ( ) ) } ;
      isOk = database.update ( "Items" , cv , "DateCode = ? AND Uid = ? " , whereArgs2 ) >= 0 ;
      if ( ! isOk )
        failureError ( "deleteCurItem modChainage nextUid " + nextItem.getUid ( ) ) ;
    }

    // Suppression d'un item et des éventuels liens associés à l'item
    int count1 = database.delete ( "Items" , "DateCode = ? AND Uid = ? " , whereArgs ) ;
    int count2 = database.delete ( "Links" , "DateCode = ? AND Uid = ? " , whereArgs ) ;

    Debug.trace ( "DataItem deleteCurItem curUid %d count1 %d count2 %d" , curUid , count1 , count2 ) ;
    if ( ( count1 < 0 ) || ( count2 < 0 ) )
      isOk = false ;

    return isOk ;
  }

  // Déplacement d'un item suite à une modification de date d'item
  private boolean processModDate ( )
  {
    // Premier test -> Ajustement du chainage
    boolean isOk = true ;
    if ( nextItem != null )
      isOk = updateChaining ( curDate , nextItem , true ) ;

    // Suppression des éventuels liens associés à l'item
    if ( isOk )
      isOk = database.delete ( "Links" , "DateCode = ? AND Uid = ? " , whereArgs ) >= 0 ;

    // Report de l'item sur la nouvelle date
    if ( isOk )
    {
      ContentValues cv = new ContentValues( ) ;
      // The row keeps its primary key uid but moves to the new date held in extra; this fails if
      // that date already holds the same uid.
      cv.put ( "DateCode" , extra ) ;
      cv.put ( "Uid" , curItem.getUid ( ) ) ;
      cv.put ( "Name" , curItem.getName ( ) ) ;
      cv.put ( "Indics" , curItem.getFlags ( ) ) ;
      cv.put ( "Time" , curItem.getStartTime ( ) ) ;
      isOk = database.update ( "Items" , cv , "DateCode = ? AND Uid = ? " , whereArgs ) >= 0 ;
    }

    return isOk ;
  }

  // Sauvegarde de l'item tel quel en base après sa modification de Date périodique
  private boolean processPeriodicDateChange( )
  {
    // Premier test -> Item recurent doit être enregistré à la date choisie
    // Assure sa cohérence
    boolean isOk = true ;
    // The original occurrence is stored at the old date before the copy is saved at the new one,
    // so both dates end up with explicit rows.
    if ( ! DataCommon.checkItem ( database , curItem , curDate ) )
      isOk = DataCommon.saveNewItem ( database , curItem , curDate ) ;
    else
      // Récurent déjà enregistré à cette date, il faut juste mettre à jour ses indicateurs
      isOk = modNumber ( "Indics" , curItem.getFlags ( ) ) ;

    // Second test -> Ajout de l'item sur la nouvelle date
    if ( isOk )
      isOk = DataCommon.saveNewItem ( database , nextItem , extra ) ;

    return isOk ;
  }

  // Ajout des infos principales des items et mise à jour des chaînages
  private boolean processNewItem ( )
  {
    // Short-circuit order: if one step fails, the later steps do not run, and the earlier writes
    // are not rolled back.
    return DataCommon.addItemInfos ( database , curDate , curItem ) &&
      processChainings ( ) && DataCommon.addLinks ( database , curDate , curItem ) ;
  }

  // Mise en base des chainages pour items en cours d'ajout ou de modif d'un item
  private boolean processChainings ( )
  {
    boolean isOk = true ;
    // A value of zero in extra or extra3 means no item, so uid 0 can never have its chaining
    // rewritten this way.
    if ( extra != 0 )
      isOk = updateChaining ( curDate , extra , extra2 ) ;
    // Seconde mise à jour de chaînage
    if ( isOk && ( extra3 != 0 ) )
      isOk = updateChaining ( curDate , extra3 , extra4 ) ;
    return isOk ;
  }

  // Mise à jour du chainage d'un item du même jour
  private boolean updateChaining ( int selectDate , int uid , int newChaînage )
  {
    boolean isOk ;
    String [] whereArgs2 = new String [] { Integer.toString ( selectDate ) , Integer.toString ( uid ) } ;
    ContentValues cv = new ContentValues( ) ;
    cv.put ( "Chain" , newChaînage ) ;
    isOk = ( database.update ( "Items" , cv , "DateCode = ? AND Uid = ? " , whereArgs2 ) >= 0 ) ;
    if ( ! isOk )
      Debug.trace (
        "DataItem updateChaining problem date %d curUid %d nextUid %d oldLink %d" ,
        curDate , curUid , extra , extra2 ) ;

    return isOk ;
  }

  // Modification des infos principales des items et mise à jour des chaînages
  private boolean processModItem ( )
  {
    return DataCommon.updateItemInfos ( database , curDate , curItem ) && processChainings ( ) && processLinks ( ) ;
  }

  private boolean processLinks ( )
  {
    // Constitution d'un backup des liens de l'item avant modification
    ArrayList<Integer> backLinks = new ArrayList<> ( ) ;
    if ( extraItem != null )
      backLinks = extraItem.getExplicitLinks ( ) ;

    boolean isOk = true ;
    ArrayList<Integer> curLinks = curItem.getExplicitLinks ( ) ;

    // Parcours des anciens liens
    for ( int link : backLinks )
    {
      // S'il n'est plus dans la liste courante -> il faut le supprimer
      if ( ! containLinkUid ( curLinks , link ))
      {
        // Once isOk is false, short-circuiting skips all remaining link writes.
        isOk = isOk && delLink ( link ) ;
      }
    }

    // Parcours des nouveaux liens
    for ( int link : curLinks )
    {
      // Exact packed values are compared first, so a link with an unchanged uid and delay is
      // skipped; a changed delay with the same uid becomes an update.
      if ( ! backLinks.contains ( link ) )
      {
        // S'il était déjà en base de données on fait juste une modification
        if ( containLinkUid ( backLinks , link ) )
          isOk = isOk && modLink ( link ) ;

        // S'il n'est pas déjà en base de données, on fait juste une ajout
        else
          isOk = isOk && addLink ( link ) ;
      }
    }
    return isOk ;
  }

  // Contrôle si cet UID de lien est déjà enregistré dans la liste fournie
  private boolean containLinkUid ( ArrayList<Integer> liens , int uidToSearch )
  {
    int predUid ;
    // Comparison uses only the predecessor uid, ignoring the delay packed in the same value.
    uidToSearch = Item.getUidForlink ( uidToSearch ) ;

    // Contrôle si le lien courant est déjà en base ou non.
    for ( int link : liens )
    {
      predUid = Item.getUidForlink ( link ) ;
      if ( uidToSearch == predUid )
        return true ;
    }
    return false ;
  }

  // Suppression d'un lien à partir de son PredUid
  private boolean delLink ( int link )
  {
    boolean isOk = false ;
    int predUid = Item.getUidForlink ( link ) ;
    String [] whereArgs2 = new String [] { whereArgs [ 0 ] , whereArgs [ 1 ] , Integer.toString ( predUid ) } ;
    int nbDelete = database.delete ( "Links" , "DateCode = ? AND Uid = ? AND PredUid = ? " , whereArgs2 ) ;
    if ( nbDelete != 1 )
      Debug.trace ( "DataItem updateLinks DEL_LINK curDate %d curUid %d predUid %d nbDelete %d" ,
                    curDate , curUid , predUid , nbDelete ) ;
    else
      isOk = true ;
    return isOk ;
  }

  // Modification d'un lien à partir de son PredUid
  private boolean modLink ( int link )
  {
    int predUid = Item.getUidForlink ( link ) ;
    int predDelay = Item.getDelayForLink ( link ) ;
    String [] whereArgs2 = new String [] { whereArgs [ 0 ] , whereArgs [ 1 ] , Integer.toString ( predUid ) } ;
    ContentValues cv = new ContentValues( ) ;
    cv.put ( "PredDelay" , predDelay ) ;
    boolean isOk = database.update ( "Links" , cv , "DateCode = ? AND Uid = ? AND PredUid = ? " , whereArgs2 ) >= 0 ;
    if ( ! isOk )
    {
      Debug.trace ( "DataItem modLink problem date %d curUid %d predUid %d predDelay %d" ,
                    curDate , curUid , predUid , predDelay ) ;
      // A failed delay update is logged but deliberately not allowed to fail the whole operation.
      isOk = true ;
    }

    return isOk ;
  }

  // Ajout d'un lien à partir de son PredUid
  private boolean addLink ( int link )
  {
    int predUid = Item.getUidForlink ( link ) ;
    int predDelay = Item.getDelayForLink ( link ) ;
    return DataCommon.addLinkInfos ( database , curDate , curUid , predUid , predDelay ) ;
  }

  private SQLiteDatabase database ;
  private final CacheableCreated caller ;
  private final String [] whereArgs ;
  
  private final int curDate ;
  private final Item curItem ;
  private final int code ;
  private final int extra ;
  private final int curUid ;

  /**
   * This is the next item in the chaining sequence, except in processPeriodicDateChange, where it
   * is the copy saved at the new date.
   */
  private Item nextItem ;    // L'item suivant dans la séquence de chaînage
  private Item extraItem ;   // L'item avant modification pour récupérer les anciens liens
  private int extra2 ;       // Chaînage à enregistrer pour l'item d'uid extra
  private int extra3 ;       // Uid d'un second item dont le chaînage est à mettre à jour
  private int extra4 ;       // Chaînage à enregistrer pour l'item d'uid extra3

}
