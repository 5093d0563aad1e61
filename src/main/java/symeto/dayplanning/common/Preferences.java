/*
 * A process-wide singleton holds the user's preferences: calendar special days, the report option,
 * default duration, type and start time, five type labels, rest weekdays and periodic item
 * definitions. getPrefs builds it lazily from SharedPreferences, and each setter writes its value
 * straight back. createPrefs loads periodics first, then reads the stored values, or writes locale
 * defaults through resetFromDefault when no "keyCodes" entry exists yet. clonePrefs takes a
 * snapshot; isClone and isCloneForCaches compare against it, and restoreOldPrefs puts it back.
 * Changes call Model.invalidateCalendar or Model.clearCaches. getPeriodicInstances expands the
 * periodic definitions for one date into Items.
 */
package symeto.dayplanning.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.CalendarItem;
import symeto.dayplanning.database.DataDelete;
import symeto.dayplanning.model.Event;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.PeriodicItem;

public class Preferences extends PrefsBase implements Serializable
{
    //** collection des préférences
    private TreeSet<CalendarItem> calSet;
    /**
     * Stored under "keyReport"; by default true for every country code except "GB".
     */
    private boolean isOnlyReportedSunday;
    /**
     * Minutes, judging by setDefaultDuration's 1 to 1440 bound and the 8*60+30 default start time.
     */
    private int defaultDuration;
    private int defaultType;
    private int defaultStartTime;
    /**
     * Always five entries as built by getTypeLabels; type numbers are 1-based, so type 1 is index
     * 0.
     */
    private String[] typeLabels;
    /**
     * Flags indexed by java.util.Calendar weekday constants; by default Saturday and Sunday are
     * set.
     */
    private Flags restWeekDays;
    //** table des périodics
    private TreeMap<Integer,PeriodicItem> perMap;

    /**
     * The shared instance, created on the first getPrefs call.
     */
    private static Preferences prefs;

    /**
     * Instances come only from createPrefs, getDefaultPrefs and clone.
     */
    private Preferences() {}

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields one by one, so calSet stays the same object in both. perMap
        // gets a new TreeMap holding the same PeriodicItem objects, and typeLabels and
        // restWeekDays are replaced, so that setters on the live instance leave the snapshot's
        // map, labels and flags alone.
        Preferences clone = (Preferences) super.clone();
        clone.perMap = new TreeMap<>(perMap);
        clone.typeLabels = Shared.copyOf(typeLabels,typeLabels.length);
        clone.restWeekDays = new Flags(restWeekDays.getFlags());
        return clone;
    }

    public Preferences clonePrefs()
    {
        try {
            return (Preferences) clone();
        } catch (CloneNotSupportedException e) {
            Debug.error("Preferences clonePrefrs exception");
        }
        // Null when clone throws.
        return null;
    }
    
    /**
     * Puts back the snapshot's references as they are, and stores them again.
     */
    public void restoreOldPrefs(Context context, Preferences oldPrefs)
    {
        if (oldPrefs != null) {
            calSet= oldPrefs.calSet;
            perMap= oldPrefs.perMap;
            isOnlyReportedSunday= oldPrefs.isOnlyReportedSunday;
            defaultDuration= oldPrefs.defaultDuration;
            defaultType= oldPrefs.defaultType;
            defaultStartTime= oldPrefs.defaultStartTime;
            typeLabels= oldPrefs.typeLabels;
            restWeekDays= oldPrefs.restWeekDays;
            // Scalars go out in one commit; labels, calendar set and periodics then each commit on
            // their own.
            SharedPreferences.Editor editor= getEditor(context);
            putValues(editor);
            editor.commit();
            saveTypeLabels(context);
            saveCalSet(context, calSet);
            savePeriodics(context);
        }
    }

    public boolean isClone(Preferences other)
    {
        // Builds on isCloneForCaches and also compares default duration, default type and type
        // labels.
        if ((other == null) || (! isCloneForCaches(other))) return false;
        return ((defaultDuration==other.defaultDuration)
            && (defaultType==other.defaultType)
            && Arrays.equals(typeLabels,other.typeLabels)
        );
    }

    /**
     * Compares the periodic map, report option, default start time and rest days; calSet,
     * duration, type and labels are not part of this check.
     */
    public boolean isCloneForCaches(Preferences other)
    {
        if (other == null) return false;
        return ((perMap.equals(other.perMap))
            && (isOnlyReportedSunday==other.isOnlyReportedSunday)
            && (defaultStartTime==other.defaultStartTime)
            && (restWeekDays.isClone(other.restWeekDays))
        );
    }
    
    public TreeSet<CalendarItem> getCalSet() { return calSet; }
    public boolean isOnlyReportedSunday() { return isOnlyReportedSunday; }
    public int getDefaultDuration() { return defaultDuration; }
    public int getDefaultType() { return defaultType; }
    /**
     * type runs from 1 to 5; type 1 reads typeLabels[0].
     */
    public String getTypeLabel(int type) { return typeLabels[type-1]; }
    public String[] getAllTypeLabels() { return typeLabels; }
    public int getDefaultStartTime() { return defaultStartTime; }
    public Flags getRestFlags() { return restWeekDays; }

    public void setReportOption(Context context, boolean reported)
    {
        isOnlyReportedSunday = reported;
        saveParameter(context, "keyReport", reported);
        Model.invalidateCalendar();
    }

    public void setDefaultDuration(Context context, int duration)
    {
        // A value outside 1 to 1440 is dropped without saving or any error.
        if ((duration>0) && (duration<=1440)) {
            defaultDuration= duration;
            saveParameter(context, "keyDefDur",duration);
        }
    }

    public void setDefaultType(Context context, int type)
    {
        defaultType= type;
        saveParameter(context, "keyDefType",type);
    }

    public void setTypeLabel(Context context, int type, String label)
    {
        typeLabels[type-1]= label;
        saveTypeLabels(context);
    }

    public void setDefaultStartTime(Context context, int startTime)
    {
        defaultStartTime= startTime;
        saveParameter(context, "keyDefStartTime", startTime);
        // A start-time change clears Model caches, because periodic instances are created at this
        // time.
        Model.clearCaches();
    }

    public void setRestFlags(Context context, Flags flags)
    {
        restWeekDays= flags;
        saveParameter(context, "keyRestDays", flags.getFlags());
        Model.invalidateCalendar();
    }

    private void saveTypeLabels(Context context)
    {
        StringBuilder strb= new StringBuilder();
        // Writes all five labels, each ending in ';', e.g. "a;b;c;d;e;", which getTypeLabels
        // splits again.
        for (int i=0; i<5; ++i) {
            strb.append(typeLabels[i]).append(";");
        }
        SharedPreferences.Editor editor= getEditor(context);
        editor.putString("keyDefTypeLabels", strb.toString());
        editor.commit();
    }

    public void addCal(CalendarItem ci) { calSet.add(ci); }
    public void delKeyCal(CalendarItem ci)
    {
        // A save names a removed calendar day by its key alone, so the label is not compared.
        for (CalendarItem item : calSet)
            if (item.getKey() == ci.getKey()) { calSet.remove(item); break; }
    }
    public void saveCurrentCalSet(Context context)
    {
        saveCalSet(context,getCalSet());
    }
    public void saveCalSet(Context context, TreeSet<CalendarItem> set)
    {
        // The passed set becomes the live calSet before it is written.
        calSet= set;
        SharedPreferences.Editor editor= getEditor(context);
        StringBuilder slabels, skeys;
        slabels= new StringBuilder(); skeys= new StringBuilder();
        for (CalendarItem item : calSet) {
            String key= item.toExtKey();
            // Items whose toExtKey is null are skipped together with their label, so keys and
            // labels stay paired by position.
            if (key != null) {
                String label= (item.label==null) ? "" : item.label;
                slabels.append(label).append(";");
                skeys.append(key).append(";");
            }
        }
        editor.putString("keyCodes", skeys.toString());
        editor.putString("keyLabel", slabels.toString());
        editor.commit();
        Model.invalidateCalendar();
    }

    private static TreeSet<CalendarItem> getCalSet (String skeys,String slabels)
    {
        // Keys and labels are paired by index; a key with no label at that index gets "".
        ArrayList<String> keys= Shared.extractStrings(skeys);
        ArrayList<String> labels= Shared.extractStrings(slabels);
        TreeSet<CalendarItem> set= new TreeSet<>();
        for (int i=0; i<keys.size(); ++i) {
            String label= (i<labels.size()) ? labels.get(i) : "";
            // A label that fails Util.checkLabel is replaced by "".
            if (! Util.checkLabel(label)) label= "";
            CalendarItem calItem= CalendarItem.fromExtKey(keys.get(i), label);
            // Keys that CalendarItem.fromExtKey cannot turn into an item are logged and dropped.
            if (calItem != null) set.add(calItem);
            else Debug.error("Preferences getCalendarSet calItem null");
        }
        return set;
    }

    private static String getDefaultCodes (String countryCode)
    {
        String s;
        // Country codes other than FR, US and GB get the default list; each list uses the same
        // ';'-ended format that saveCalSet writes under "keyCodes".
        switch (countryCode) {
            case "FR"  :
                s= "1101;1501;1508;1714;1815;11101;11111;11225;649;687;698;748;797;";
                break;
            case "US"  :
                s="3101;3704;31111;31225;4132;4232;4552;4912;41022;41145;748;797;";
                break;
            case "GB"  :
                s="3101;31225;31226;646;649;4512;4552;4852;748;797;";
                break;
            default :
                s="3101;3501;31101;31111;31225;646;649;748;797;";
                break;
        }
        return s;
    }

    private static int getDefaultLabelsId (String countryCode)
    {
        int id;
        switch (countryCode) {
            case "FR"  : id= R.string.cal_labels_fr; break;
            case "US"  : id= R.string.cal_labels_us; break;
            case "GB"  : id= R.string.cal_labels_uk; break;
            default    : id= R.string.cal_labels_other; break;
        }
        return id;
    }

    private static String getDefaultTypeString(Context context)
    {
        return context.getString(R.string.types_labels);
    }

    private static boolean getDefaultReport (String countryCode)
    {
        // The report option is false only for "GB".
        return ! countryCode.equals("GB");
    }

    private static String[] getTypeLabels(String strLabels)
    {
        ArrayList<String> list= Shared.extractStrings(strLabels);
        String[] typeLabels= new String[5];
        for (int i=0; i<5; ++i) {
            // Missing labels are filled with "???", so the array is always five long.
            typeLabels[i]= (i<list.size()) ? list.get(i) : "???";
        }
        return typeLabels;
    }

    private static Flags getDefaultRestFlags()
    {
        Flags  flags= new Flags();
        flags.setChecked(Calendar.SUNDAY);
        flags.setChecked(Calendar.SATURDAY);
        return flags;
    }

    private static void createPrefs(Context context)
    {
        prefs = new Preferences();
        // perMap is loaded before the branch because resetFromDefault does not set it, so both
        // branches end with a map in place.
        prefs.extractPeriodics(context);   // périodics en premier
        SharedPreferences sp = PrefsBase.getSharedPreferences(context);
        String strKeys = sp.getString("keyCodes", null);
        // A stored "keyCodes" entry marks that preferences were saved before; without it, locale
        // defaults are built and written.
        if (strKeys != null) {
            String strLabels = sp.getString("keyLabel", null);
            prefs.calSet = getCalSet(strKeys,strLabels);
            prefs.isOnlyReportedSunday= sp.getBoolean("keyReport", true);
            prefs.defaultDuration = sp.getInt("keyDefDur", 30);
            prefs.defaultType = sp.getInt("keyDefType", 1);
            // 8*60+30 = 510 minutes after midnight, i.e. 08:30.
            prefs.defaultStartTime = sp.getInt("keyDefStartTime", 8*60+30);
            String sLabels= sp.getString("keyDefTypeLabels", getDefaultTypeString(context));
            prefs.typeLabels= getTypeLabels(sLabels);
            // Without a stored value, rest days default to the Saturday and Sunday flags.
            prefs.restWeekDays = new Flags(sp.getInt("keyRestDays", getDefaultRestFlags().getFlags()));
        }
        else {
            String countryCode= Locale.getDefault().getCountry();
            Debug.trace("Preferences new Prefs - local country :" + countryCode);
            prefs.resetFromDefault(context,countryCode); 
       }
    }

    public void reInitWithLocalDefault(Context context)
    {
        resetFromDefault(context,Locale.getDefault().getCountry());
        // Also drops every periodic; savePeriodics on an empty map removes "keyPeriodics" from
        // storage.
        perMap= new TreeMap<Integer,PeriodicItem>();
        savePeriodics(context);
    }

    public void resetFromDefault(Context context, String countryCode)
    {
        Debug.trace("Preferences resetFromdefault country : " + countryCode);
        // Fields are set first; the same defaults are then written out so that the next
        // createPrefs finds "keyCodes" and loads them.
        fillDefaultPrefs(context,countryCode);
        String codes= getDefaultCodes(countryCode);
        String labels= context.getString(getDefaultLabelsId(countryCode));
        String typeLabels= getDefaultTypeString(context);
        SharedPreferences.Editor editor= getEditor(context);
        editor.putString("keyCodes", codes);
        editor.putString("keyLabel", labels);
        editor.putString("keyDefTypeLabels",typeLabels);
        putValues(editor);
        editor.commit();
        Model.invalidateCalendar();
    }

    /**
     * Writes the five scalar fields; the caller must commit.
     */
    private void putValues(SharedPreferences.Editor editor)
    {
        editor.putBoolean("keyReport", isOnlyReportedSunday);
        editor.putInt("keyDefDur", defaultDuration);
        editor.putInt("keyDefType", defaultType);
        editor.putInt("keyDefStartTime", defaultStartTime);
        editor.putInt("keyRestDays", restWeekDays.getFlags());
    }

    public static Preferences getPrefs(Context context)
    {
        // Only the first call reads storage with its context; later calls return the same
        // instance.
        if (prefs == null) createPrefs(context);
        return prefs;
    }

    public static Preferences getDefaultPrefs(Context context)
    {
        // A separate instance, not the singleton, with nothing written to storage; its periodic
        // map is never set.
        Preferences pref= new Preferences();
        pref.fillDefaultPrefs(context, Locale.getDefault().getCountry());
        return pref;
    }

    private void fillDefaultPrefs(Context context, String countryCode)
    {
        String codes= getDefaultCodes(countryCode);
        String labels= context.getString(getDefaultLabelsId(countryCode));
        String typeLabels= getDefaultTypeString(context);
        initWithDefaults(countryCode,codes,labels,typeLabels);
    }

    private void initWithDefaults(String countryCode, String strKeys, String strLabels, String sLabels)
    {
        Debug.trace("PrefsData resetFromdefault country : " + countryCode);
        calSet = getCalSet(strKeys,strLabels);
        isOnlyReportedSunday= getDefaultReport(countryCode);
        defaultDuration= 30;
        defaultType= 1;
        defaultStartTime= 8*60+30;
        typeLabels= getTypeLabels(sLabels);
        restWeekDays = getDefaultRestFlags();
    }

    public static int getDefaultSpinIndex(Context context, String tag)
    {
        SharedPreferences sp = PrefsBase.getSharedPreferences(context);
        // -1 when no index was stored for this tag.
        return sp.getInt("SPIN_"+tag,-1);
    }
    
    public static void setCurrentSpinIndex(Context context, String tag, int pos)
    {
		SharedPreferences sp= PrefsBase.getSharedPreferences(context);
		SharedPreferences.Editor editor= sp.edit();
		editor.putInt("SPIN_"+tag, pos);
		// apply writes in the background, unlike the commit calls used elsewhere in this class.
		editor.apply();
    }
    
/*
** Les périodics sont enregistrés sous forme de 
**  String unique composé des périodics successives, terminées par > 
*/
    // ajoute les péridocis existantes à la collection
    private void extractPeriodics(Context context)
    {
        // Each periodic is stored as its toString text followed by '>'. For example "A>B>" yields
        // A and B, after which indexOf returns -1. The loop also stops on an empty segment (pos1
        // == pos) or after 100 items. Text that fromString cannot parse is skipped, and a repeated
        // uid keeps the later item.
        perMap= new TreeMap<Integer,PeriodicItem>();
        SharedPreferences sp = PrefsBase.getSharedPreferences(context);
        String string= sp.getString("keyPeriodics", "");
        int pos = 0;
        for (int i = 0; (pos >= 0) && (i<100); ++i) {
            int pos1= string.indexOf(">", pos);
            if (pos1 > pos) {
                PeriodicItem item = PeriodicItem.fromString(string.substring(pos, pos1));
                if (item != null) perMap.put(item.getUid(),item);
                pos= pos1 + 1;
            }
            else pos = -1;
        }
    }

    public ArrayList<PeriodicItem> getPeriodicItems()
    {
        // A fresh list ordered by ascending uid, so adding to or removing from it leaves perMap
        // unchanged.
        return new ArrayList<PeriodicItem>(perMap.values());
    }

    public PeriodicItem getPeriodicItem(int uid)
    {
        return perMap.get(uid);
    }

    public ArrayList<String> getPerItemNames()
    {
        ArrayList<String> names= new ArrayList<String>();
        for (PeriodicItem periodic : getPeriodicItems()) {
            names.add(periodic.getName());
        }
        return names;
    }

    private boolean addPeriodicItem(PeriodicItem item)
    {
        Integer uid = item.getUid();
        // An item whose uid is already present is refused and the map is left unchanged.
        if (perMap.containsKey(uid)) return false;
        perMap.put(uid,item);
        return true;
    }

    public PeriodicItem createNewPeriodic(boolean isWeekSunday)
    {
        int uid= getNextPeriodicUid();
        return new PeriodicItem(this,uid,isWeekSunday);
    }

    public boolean savePeriodicItem(Context context, PeriodicItem item, boolean isNew)
    {
        int uid= item.getUid();
        // A new item is stored even over an existing uid; an edited item is stored only when its
        // uid is already known.
        if (isNew || perMap.containsKey(uid)) {
            perMap.put(uid,item);
            savePeriodics(context);
            return true;
        }
        return false;
    }

    public void deletePeriodic(Context context, int uid)
    {
        if (perMap.remove(uid) != null) {
            // DataDelete.clearUid runs only when the uid was actually present.
            DataDelete.clearUid(uid);
            savePeriodics(context);
        }
    }


    // pour les restaurations partielles
    public boolean addRestoredPeriodic(PeriodicItem item)
    {
        return addPeriodicItem(item);
    }

    public void savePeriodics(Context context)
    {
        StringBuilder buf= new StringBuilder();
        for (PeriodicItem item : perMap.values()) {
            buf.append(item.toString()).append(">");
        }
        SharedPreferences.Editor editor = getEditor(context);
        // An empty map removes the key, so extractPeriodics then reads the "" default and finds
        // nothing.
        if (buf.length()>0) editor.putString("keyPeriodics", buf.toString());
        else editor.remove("keyPeriodics");
        editor.commit();
        Model.clearCaches();
    }

    private int getNextPeriodicUid()
    {
        // The first candidate is 2, since uid is incremented before the check; e.g. keys {2,3}
        // give 4 and {3} gives 2, so uid 1 is never handed out here.
        int uid= 1;
        do {
            ++uid;
        } while (perMap.containsKey(uid));
        return uid;
    }

    public ArrayList<Item> getPeriodicInstances(Context context, int date, boolean isWeekSunday)
    {
        ArrayList<Item> items = new ArrayList<>();
        // The list always starts with the start event, even when no periodic matches.
        items.add(Event.createStartEvent(context));
        int defaultStartTime= getDefaultStartTime();
        for (PeriodicItem item : perMap.values()) {
            boolean isAdding = false;
            // Only periodics whose range includes the date are tested against their periodicity.
            if (item.isInRange(date)) {
                int baseDate = item.getStartDate();
                switch (item.getPeriodicity()) {
                    case 0: // quotidien
                        isAdding = true;
                        break;
                    case 1:
                        // Cases 1 and 2 depend only on the isWeekSunday flag passed in, not on the
                        // date.
                        isAdding = isWeekSunday;
                        break;
                    case 2:
                        isAdding = !isWeekSunday;
                        break;
                    case 3: // hebdomadaire
                        // The day difference must be a multiple of 7, e.g. baseDate 100 matches
                        // 107 and 114 but not 110.
                        if ((date - baseDate) % 7 == 0) isAdding = true;
                        break;
                    case 4: // toutes les deux semaines
                        if ((date - baseDate) % 14 == 0) isAdding = true;
                        break;
                    case 5: // mensuel, même jour du mois
                        if (CalUtil.getDayOfMonth(date) == item.getStartDayOfMonth()) isAdding = true;
                        break;
                    case 6: // mensuel, même jour de la semaine et même rang
                        if (CalUtil.getDayOfWeek(date) == item.getStartDayOfWeek()) {
                            int rank = CalUtil.getDayOfWeekRank(date);
                            int baseRank = item.getStartDayOfWeekRank();
                            // A base rank below 4 must match exactly, e.g. 2 and 2. A base rank of
                            // 4 or more matches only when the date's rank is 5, so base 4 with
                            // date rank 4 is not added.
                            if (((baseRank == rank) && (baseRank < 4)) // jour normalement numéroté
                                    || ((rank == 5) && (baseRank >= 4)))// normalement dernier jour du mois (et il l'est...)
                                isAdding = true;
                        }
                        break;
                }
                if (isAdding) {
                    // Every instance uses the default start time read once before the loop.
                    Item instance = item.createInstance(defaultStartTime);
                    items.add(instance);
                }
            }
        }
        return items;
    }

}
