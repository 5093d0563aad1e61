package symeto.dayplanning.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import symeto.dayplanning.cals.CalendarItem;
import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Event;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.PeriodicItem;
import symeto.dayplanning.model.Task;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** asynchrone restore d'un document XML vers la base Days et les paramètres
 * compte et enregistre autant d'erreurs qu'il y a d'incohérences
 * compte et enregistre les erreurs de XML et les erreurs DB
 *  callback onDatabaseUpdate en fin de traitement asynch
 * **/
public class DataRestore extends AsyncTask<Void, Void, Boolean> {
    private final CacheableCreated caller;
    private final Document        docu;
    private SQLiteDatabase        database;
    private Preferences           prefs;
    private int defaultDuration;
    private int defaultType;
    private int errDb;
    private int errXml;
    // temporärement pour le chargement d'items
    private boolean booleanResult;
    private int intResult;
    private String stringResult;

    // instancie et exécute la classe ASYNC pour charger d'un doc XML vers la DB
    public static void restore(CacheableCreated caller, Document docu) {
        new DataRestore(caller, docu).execute();
    }

    private DataRestore(CacheableCreated caller, Document docu) {
        this.caller = caller;
        this.docu   = docu;
    }

    private Context getContext() { return caller.getCurrentContext(); }

    /**
     *   Ajouter tous les éléments XML dans la base
     *     commencer par effacer les données de la DB
     *
     * @param params             bidon
     * @return                    Boolean.TRUE  si software ok
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Debug.trace("Restore project ");

        // The four tables are emptied before anything is inserted. A restore replaces all data
        // rather than merging with it, and the prefs are reset to local defaults in the same way.
        database = Model.getDataHelper().getWritableDatabase();
        deleteAllRecords();
        prefs = Preferences.getPrefs(getContext()) ;
        prefs.reInitWithLocalDefault(getContext());  // tout remettre à l'origine
        errDb = errXml = 0;

        // XML de tout le projet, boucle sur les dates pour en extraire les éléments
        Element project  = docu.getDocumentElement();
        // item(0) is null when the PREFS tag is absent, and processPrefs would then fail on
        // element.getChildNodes.
        Element _prefs = (Element)project.getElementsByTagName("PREFS").item(0);
        processPrefs(_prefs);
        // valeurs par défaut de l'application
        defaultDuration = prefs.getDefaultDuration();
        defaultType     = prefs.getDefaultType();

        NodeList dates = project.getElementsByTagName("DT");
        // Each DT element is cast directly to Element. getElementsByTagName searches all
        // descendants, not just direct children.
        for (int date=0; date<dates.getLength(); date++)
            processDate((Element)dates.item(date));

        // Always TRUE. Problems are reported only through the error counters passed to the caller.
        return Boolean.TRUE;
    }
    
    /**  terminé;   return value in boolean param result
     *     on renvoie aussi le nombre d'erreurs
     * */
    @Override
    protected void onPostExecute(Boolean result) {
        // onPostExecute runs on the UI thread. The caller receives the combined count of XML and
        // DB errors.
        int errTot  = errDb + errXml;
        Debug.trace("DataRestore onPostExecute errDb %d errXML %d", errDb, errXml);
        caller.onDatabaseUpdate(result, errTot);
    }

    /**
     * Efface tout le contenu de la DB  (4 tables)
     */
    private void deleteAllRecords() {
        database.delete("Days",  null, null);
        database.delete("Items", null, null);
        database.delete("Links", null, null);
        database.delete("Notes", null, null);
    }

    // ----------------------------  protected of "RESTORE" gestion du format DT / PT / LK / TK / NT / EV  ---------------------------------

    /** Preferences contient tout sous le tag "PREFS"
     *   Periodiques & Calendriers ...
     * si les tags n'existent pas ca ne fait rien, donc les prefs sont inchangées
     */
    private void processPrefs(Element element) {
        Element elem;

        processPrefsOptions(element);
        NodeList elems  = element.getChildNodes();
        for (int p=0; p<elems.getLength(); p++) {
            // Every child node is cast to Element. Whitespace text or comment nodes between tags
            // would throw ClassCastException. Tags not listed in the switch are ignored without
            // being counted.
            elem = (Element)elems.item(p);
            String name = elem.getTagName();
            switch (name) {
                case "PT":
                    processPeriodic(elem, true);  // tasks
                    break;
                case "PE":
                    processPeriodic(elem, false);  // events
                    break;
                case "CI":
                    processCal(elem, true);   // CI  add to current cal
                    break;
                case "DC":
                    processCal(elem, false);   // DC   delete KY from current cal
                    break;
                }
            }
        // sauve les nouveaux ensembles des PeriodicItem et CalendarItem sélectionnés
        prefs.savePeriodics(getContext());
        prefs.saveCurrentCalSet(getContext());
        }

    /** restore des paramètres de type simple (nombre ou valeur fixe)
     */
    private void processPrefsOptions(Element element) {
        Context context = getContext();
        if (checkBooleanPar(element, "RS"))
            prefs.setReportOption(context, booleanResult);
        // Range 0..2160 is the same upper bound used for the fixed times FT.
        if (checkIntPar(element, "DS", 0, 2160, "Prefs def_start"))
            prefs.setDefaultStartTime(context, intResult);
        if (checkIntPar(element, "DD", 1, 1440, "Prefs def_dur"))
            prefs.setDefaultDuration(context, intResult);
        // RF must fit in 7 bits (0..0x7F).
        if (checkIntPar(element, "RF", 0, 0x7F, "Prefs rest_flags"))
            prefs.setRestFlags(context, new Flags(intResult));
        if (checkIntPar(element, "DT", 1, 5, "Prefs def_type"))
            prefs.setDefaultType(context, intResult);
        // Type labels are numbered 1..5 and XmlTags.TYPE_LABELS is indexed from 0, so attribute i-1
        // holds label i.
        for(int i= 1; i <= 5; i++)  // set type_labels
           if (checkStringPar(element, XmlTags.TYPE_LABELS[i-1], "Prefs type_label " + i))
            prefs.setTypeLabel(context, i,  stringResult);

        }

    /** une tâche ou un évènement périodique
     *  si erreur ignoré  ***/
    private void processPeriodic(Element element, boolean task) {
       String name   = (checkStringPar(element, "NM", "Periodic empty name"))? stringResult : null;
       int    uid    = (checkIntPar(element, "ID", 2, 1000, "Periodic err uid"))? intResult: 0;
       int    period = (checkIntPar(element, "PY", 0, 6, "Periodic err periodicity"))? intResult: -1;
       // The type is checked only for tasks. Events keep type 0, and the condition below accepts
       // that when task is false.
       int    type   = (task && checkIntPar(element, "TY", 1, 5, "Periodic err type"))? intResult: 0;
       if ((name != null) && (uid !=0) && (period >= 0)  && (!task || (type > 0)) ) {    // vérifier les exigences
         PeriodicItem item = PeriodicItem.createPeriodic(name, uid, type, period) ;
         if ( checkIntPar(element, "FT", 0, 2160, "Periodic err fixed") )
           item.setFixedTime(intResult);
         if (task && checkIntPar(element, "DU", 1, 1440, "Periodic err duration"))
           item.setDuration(intResult);
         item.setPlace(element.getAttribute("PL"));
         if (checkIntPar(element, "SD", 0, 47481, "Periodic err Start date"))
           item.setStartDate(intResult);
         if (checkIntPar(element, "ED", 0, 47481, "Periodic err end date"))
           item.setStopDate(intResult);

         // A periodic item is stored only if it has a fixed time. A task must also have a type and
         // duration that are not 0, so a task without a valid DU is dropped.
         if (item.isFixedTime() && (!task || (item.getType() != 0 &&  item.getDuration() != 0))) {
           if (!prefs.addRestoredPeriodic(item))
              xmlError("Periodic fail adding to Prefs");
           }
         else
           Debug.trace("DataRestore processPeriodic err fixed or type or duration");
        }
       else
         Debug.trace("DataRestore processPeriodic err name or uid or periodicity or type");

    }

    /** restore d'un calendrier séléctionné : ajout ou suppression dans l'ensemble courant */
    private void processCal(Element element,  boolean add) {
     if (checkIntPar(element, "KY", 600, 41257, "CalItem err code")) {
       String key   = Integer.toString(intResult);
       CalendarItem item = CalendarItem.fromExtKey(key, element.getAttribute("LB")) ;
       // An unknown key is counted as an error and skipped.
       if (item == null)
          xmlError("CalItem err code " + key);
       else if (add)
         prefs.addCal(item);
       else
         prefs.delKeyCal(item);
        }
    }

    // ---------------------------------------------  methodes pour l'analyse des attributs en INT ou String -------
    private boolean checkBooleanPar(Element  element, String parName) {
        if (!element.hasAttribute(parName))  return false;
        // Only "T" means true. Any other value, including an empty one, gives false but is still
        // reported as present.
        booleanResult = element.getAttribute(parName).equals("T");     
        return true;
        }

    /**
     * A missing attribute returns false and counts no error. A non-numeric or out-of-range value
     * counts an XML error only when message is not null. intResult is written only on success.
     */
    private boolean checkIntPar(Element  element, String parName, int min, int max, String message) { // attribute missing returnok false et pas d'erreur
        if (!element.hasAttribute(parName))  return false;
        String value = element.getAttribute(parName) ;
        Integer number = Shared.number(value);
        if (number == null || number < min || number > max) {
          if (message != null)
             xmlError(message + " bad int " + value);
            return false;
        }
        intResult = number;
        return true;
    }

    private boolean checkStringPar(Element  element, String parName, String message) {
        if (!element.hasAttribute(parName))  return false;
        String name = element.getAttribute(parName);
        // An empty value counts as invalid. stringResult is written only for a non-empty value.
        if (name.length() > 0) {
           stringResult = name;
           return true;
           }
        if (message != null)
          xmlError(message + " empty String");
        return false;
     }
 
    // comptage et enregistrement des erreurs dans le fichier XML
    private void xmlError(String message) {
        errXml += 1;
        Debug.trace("!!DataRestore " + message );
    }

    private void dbError(String message) {
        errDb += 1;
        Debug.trace("!!DataRestore " + message);
    }


    /**
     * analyse du contenu d'une dateCode
     *  traite aussi les éléments PT PE TK EV LK NT
     *  compte et trace
     */
    private void processDate(Element element) {
        String e_number = element.getAttribute("KY");
        // A negative result rejects the whole DT element and all of its children.
        int    code     = Shared.positiveNumber(e_number);
        if (code < 0) {
            xmlError("processDate erreur date : " + e_number);
            return;
            }
 
        if (element.hasAttribute("WK") || element.hasAttribute("LB"))
            fillDateInfos(element, code);
        
        NodeList elements  = element.getChildNodes();
        Element  child;
        int what;
        for (int p=0; p<elements.getLength(); p++) {
            child = (Element)elements.item(p);
            String name = child.getTagName();
            if (name.equals("NT")) {
                fillNoteInfos(child, code);
                // NT is accepted for any code. All other tags require DaysRange.isDate(code);
                // otherwise they count as an unexpected tag.
                what = 0;
                }
           else {  // task or event
              what = -1;
              if (DaysRange.isDate(code)) {
                  switch (name) {
                    case "TK":
                      what = 1;
                      break;
                    case "EV":
                      what = 2;
                      break;
                    case "PT":
                      what = 3;
                      break;
                    case "PE":
                      what = 4;
                      break;
                    case "LK":
                      fillLinkInfos(child, code);
                      what = 0;
                      break;
                  }
              }
              }

            if (what < 0)
              xmlError("processDate tag inattendu : " + name);
            if (what >  0)
              fillItemInfos(child, code, what%2 == 1, what > 2); // impair = tâche, > 2 = périodique
            }
    }

    /**
     * un enregistrement DAYS
      */
    private void fillDateInfos(Element element, int code) {
        // Flag bits: 0 is set when WK="T", 1 is set when WK is absent, and 2 is set when LB is
        // absent.
        Flags flags = new Flags();
        if (element.hasAttribute("WK"))  {
          if (element.getAttribute("WK").equals("T"))
            flags.setChecked(0) ;
          }
        else
           flags.setChecked(1) ;

        String label = null;
        if (element.hasAttribute("LB"))
          label  = element.getAttribute("LB");
        else
          flags.setChecked(2) ;

        if (!DataCommon.insertDayInfos(database, code, flags, label))
            dbError("fillDateInfos insertDayInfos error date " + code);
        }

    private void fillLinkInfos(Element element, int code) {
        if (checkIntPar(element, "ID", 1, 2000, "Link err uid")) {
           int uid = intResult;
           if (checkIntPar(element,"PU", 1, 2000, "link err Pred uid")) {
             int pred = intResult;
             // intResult is preset to 0 because checkIntPar leaves it unchanged when DY is missing
             // or rejected. The link is then stored with a 0 delay instead of a value left over
             // from an earlier parse.
             intResult = 0;  // délai par défaut
             checkIntPar(element, "DY", -2160, 2160, "Link err delay");
             if (!DataCommon.addLinkInfos(database, code, uid, pred, intResult))
                dbError("fillLinkInfos insert error date " + code + " uid " + uid + "pred " + pred);
            }       
        }
    }
    
    private void fillNoteInfos(Element element, int code) {
        // Note uids are accepted only from 1001 to 2000.
        if (checkIntPar(element, "ID", 1001, 2000, "Note err uid")) {
            String description = element.getAttribute("DC");
            if (!DataCommon.addNoteInfos(database, code, intResult, description))
                dbError("fillNoteInfos insert error date " + code + " uid " + intResult);
        }
    }

    private void fillItemInfos(Element element, int code, boolean isTask, boolean isPeriod) {
      // Uid ranges by kind: a periodic task takes 2..1000, a periodic event 1..1000, and a dated
      // task or event 1001..2002. The same bounds are passed as the minimum to checkIntPar on the
      // next lines.
      int base = (isPeriod)? (isTask)? 2: 1 : 1001;
      stringResult = "";
      // A periodic instance may have no name, so no error is counted for it. stringResult is reset
      // to "" just before, so name is empty rather than left over from an earlier element.
      boolean itemok = checkStringPar(element, "NM", (isPeriod)?null: "Item empty name");
      String name = stringResult;
      if ( checkIntPar(element, "ID", base, (isPeriod)? 1000: 2002, "Item err uid")
           && (itemok  || isPeriod)) {
          int uid = intResult;
          Item item;
          if (isTask) {
            if (!checkIntPar(element, "DU", 1, 1440, "Item err duration"))
              intResult = (isPeriod)? 0 :defaultDuration;
            item = new Task(uid, name, intResult);
            }
          else
              item = new Event(uid, name);
          if (isPeriod)
              item.setChecked(7);
          if (element.hasAttribute("DB"))
             item.setEnabled(false);
          if (element.hasAttribute("RZ"))
              item.setRealized(true);
          item.setPlace(element.getAttribute("PL"));
          item.setDescription(element.getAttribute("DC"));
          if (checkIntPar(element, "CU", 1, 2002, "Item err chained uid")) {
                 int chlink = intResult ;
                 // Same pattern as the link delay: when DY is missing or invalid, the chain delay
                 // stays 0. It must be reset after chlink has been copied out of intResult.
                 intResult = 0;   // délai par défaut
                 checkIntPar(element, "DY", 0, 1440, "Item err chain delay");
                 item.setChainLink(chlink, intResult);
              }
          if (checkIntPar(element, "FT", 0, 2160, "Item err fixed time"))
              item.setFixedTime(intResult);
             else {  // fix time unfixed
              // A periodic instance with neither FT nor UF is marked with fixed time -1. UF leaves
              // the item's own default untouched.
              if (isPeriod && (!element.hasAttribute("UF")))
                 item.setFixedTime(-1);
          }
          if (isTask) {
              // The default type is preset so that a missing or bad TY still gives the task a
              // valid type (1..5). A bad value is counted as an XML error but still falls back to
              // the default.
              intResult = defaultType;
              checkIntPar(element, "TY", 1, 5, "Item err type");
              item.setType(intResult);
          }

          // uid 1 can only reach here as a periodic event, because periodic tasks start at uid 2.
          if (isPeriod && uid == 1)
              item.setChecked(5);
          boolean added = (isPeriod)? addInstanceInfos(database, code, item)
                                    :DataCommon.addItemInfos(database, code, item);
          if (!added)
             dbError("fillItemInfos insert " + ((isPeriod)? "instance err":"Item err") + " date "
                          + code +" name " + name);
      }
    }
    
    /** une instance avec valeurs de l'original
     *
     * @param database       base ouverte en écriture
     * @param code          code de date
     * @param item           instance, utilise son uid comme uid et ses flags bruts
     * @return  résultat ok
    */
   private static boolean addInstanceInfos(SQLiteDatabase database, int code, Item item) {
     int uid = item.getUid() ;
     ContentValues cv = new ContentValues();
     cv.put("DateCode", code);
     cv.put("Uid",  uid);
     // The item's raw flags are stored as they are, including bits set by setChecked(7) and
     // setChecked(5).
     int indics = item.getFlags();
     cv.put("Indics", indics);
     if(item.isTask()) {
       addIfGreater(cv, "Duration", item.getDuration(), 1);
       addIfGreater(cv, "Type", item.getType(), 1);
     }
     int fixedTime = item.getStartTime();
     if (item.isFixedTime())
       addIfGreater(cv, "Time", fixedTime, 0);    // parsing fixedTime >=0
     if (item.hasChainLink())
       cv.put("Chain", item.getChainLink());
     String name = item.getName();
     addNotEmpty(cv, "Name", name);
     addNotEmpty(cv,  "Place", item.getPlace());
     addNotEmpty(cv, "Desc", item.getDescription());
     Debug.trace("Datacommon addInstanceInfos Name "+ name +" uid %d indics %d time %d chainLink %d",
                     uid, indics, fixedTime, item.getChainLink());
     // SQLiteDatabase.insert returns -1 on failure.
     return !(database.insert("Items", null, cv) < 0);
    }

    // pour ignorer les valeurs nulle dans le XML
    private static void addIfGreater(ContentValues cv, String columnName, int value, int min) {
      if (value >= min)
        cv.put(columnName, value);
    }

    private static void addNotEmpty(ContentValues cv, String columnName, String value) {
      if (!Shared.isNullOrEmpty(value))
         cv.put(columnName, value);
    }

}
