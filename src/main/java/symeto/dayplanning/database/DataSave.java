package symeto.dayplanning.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import symeto.dayplanning.cals.CalendarItem;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.common.CacheableCreated;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.PeriodicItem;
import symeto.dayplanning.model.Week;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Task is instantiated to asynchronously fill xml document with database information then write it to the output stream
 */
public class DataSave extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Xml text document
     */
    private Document doc = null;
    /**
     * Map of created Element dateCode nodes
     */
    private TreeMap<Integer, Element> dateNodes;
    /**
     * Output stream
     */
     private final OutputStream out;
    /**
     * Caller activity context
     */
     private final CacheableCreated caller;
    /**
     * The read only database
     */
    private SQLiteDatabase database;
    /**
     * The begin date
     */
    private final int beginDate;

    /**
     * Launch asynchronous save
     *
     * @param out       The output stream
     * @param beginDate The begin date
     * @param caller    The caller context
     */
    public static void save(OutputStream out, int beginDate, CacheableCreated caller)
    {
        // The task starts itself in its constructor, so the new instance needs no reference; the
        // result comes back through the caller's onDatabaseUpdate.
        new DataSave(out, beginDate, caller);
    }

    /**
     * Create asynchronous save task
     *
     * @param out        The output stream
     * @param beginDate  The begin date
     * @param caller     The caller context
     */
    private DataSave(OutputStream out, int beginDate, CacheableCreated caller)
    {
        this.out = out;
        this.beginDate = beginDate;
        this.caller = caller;
        // Start the task only after every final field is set, since doInBackground reads them on a
        // worker thread.
        this.execute();
    }

    /**
     * Asynchronous save
     *
     * @param  params    The array of parameters (not used)
     * @return           True if save done else false
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
        Debug.trace("Save project ");
        // The database is opened on the worker thread, so the query work stays off the UI thread.
        database = Model.getDataHelper().getReadableDatabase();
        if (newDocument() == false)
            return false;
        // The document is serialized twice: once to memory for the trace and once to the real
        // stream. Only the second result decides success.
        debugDoc(doc, "save");
        return transformDoc(doc, out);
    }

    /**
     * Callback the caller to signal save done
     *
     * @param result Result of save
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        // Runs on the UI thread; the second argument is always 0 for a save.
        caller.onDatabaseUpdate(result, 0);
    }

    /**
     * Transform document to text and write it to the stream, then close the stream
     *
     * @param doc Document
     * @param out Output stream
     * @return True if successful
     */
    private Boolean transformDoc(Document doc, OutputStream out)
    {
        try
        {
            // Closing the buffered wrapper also closes the caller's stream, so the stream cannot
            // be reused after a save. On an exception it is left open.
            BufferedOutputStream bos = new BufferedOutputStream(out);
            TransformerFactory transfoFact = TransformerFactory.newInstance();
            Transformer transformer = transfoFact.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(bos);
            transformer.transform(source, result);
            // The close must follow the transform so buffered bytes are flushed; without it the
            // output could be cut short.
            bos.close();
            return true;
        }
        catch(TransformerException e)
        {
            Debug.error("TransformerException " + e.getLocalizedMessage());
        }
        catch(IOException e)
        {
            Debug.error("SaveRestore transformDoc IOException closing" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Debug xml document
     *
     * @param doc Document
     * @param str Extra information
     */
    private void debugDoc(Document doc, String str)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Its boolean result is ignored; a failure here only leaves the trace text empty or
        // partial.
        transformDoc(doc, os);
        Debug.trace("Doc XML (" + str + ") : " + os);
    }

    /**
     * Create a new XML document
     *
     * @return True if successful
     */
    private boolean newDocument()
    {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;
        try
        {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();
            Element root = doc.createElement("Root");
            doc.appendChild(root);
            root.setAttribute("PG", "DayPlanning");
            root.setAttribute("ED", "1");
            // DT holds the save time in minutes as given by LocalCalendar, and BD holds the first
            // date code exported.
            root.setAttribute("DT", Integer.toString(LocalCalendar.getMinutesNow()));
            root.setAttribute("BD", Integer.toString(beginDate));
            // Preferences are appended before the date nodes, so PREFS is always the first child
            // of Root.
            Element prefs = getPrefsElement();
            root.appendChild(prefs);
            addDates(root);
            return true;
        }
        catch(ParserConfigurationException e)
        {
            Debug.error("DataSave ParserConfigurationException : " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Return Element for preferences
     *
     * @return Element for preferences
     */
    private Element getPrefsElement()
    {
        Element node = doc.createElement("PREFS");
        Preferences data = Preferences.getPrefs(caller.getCurrentContext());
        Preferences dataDef = Preferences.getDefaultPrefs(caller.getCurrentContext());
        // Only values that differ from the defaults are written, so a file saved with default
        // settings has an almost empty PREFS element.
        addBoolAttribute(node, data.isOnlyReportedSunday(), dataDef.isOnlyReportedSunday(), "RS");
        addIntAttribute(node, data.getDefaultDuration(), dataDef.getDefaultDuration(), "DD");
        addIntAttribute(node, data.getDefaultStartTime(), dataDef.getDefaultStartTime(), "DS");
        addIntAttribute(node, data.getDefaultType(), dataDef.getDefaultType(), "DT");
        addIntAttribute(node, data.getRestFlags().getFlags(), dataDef.getRestFlags().getFlags(), "RF");
        int i = 0;
        // Type labels are numbered from 1
        while (i < 5)
        {
            // Label numbers run from 1 to 5 while the attribute names are taken from TYPE_LABELS
            // indexes 0 to 4.
            addStringAttribute(node, data.getTypeLabel(i + 1), dataDef.getTypeLabel(i + 1), XmlTags.TYPE_LABELS[i]);
            i++;
        }
        addPeriodics(node, data);
        addCalItems(node, data, dataDef);
        return node;
    }

    /**
     * Add conditionally boolean attribute to element node
     *
     * @param node  Element note
     * @param value Value
     * @param def   Default value
     * @param name  Attribute name
     */
    private void addBoolAttribute(Element node, boolean value, boolean def, String name)
    {
        if (value != def)
            node.setAttribute(name, value ? "T" : "F");
    }

    /**
     * Add conditionally integer attribute to element node
     *
     * @param node  Element note
     * @param value Value
     * @param def   Default value
     * @param name  Attribute name
     */
    private void addIntAttribute(Element node, int value, int def, String name)
    {
        if (value != def)
            node.setAttribute(name, Integer.toString(value));
    }

    /**
     * Add conditionally string attribute to element node
     *
     * @param node  Element note
     * @param value Value
     * @param def   Default value
     * @param name  Attribute name
     */
    private void addStringAttribute(Element node, String value, String def, String name)
    {
        // The default label must not be null, because equals is called on it; a null current value
        // that differs from the default is passed on to setAttribute as is.
        if (def.equals(value) == false)
            node.setAttribute(name, value);
    }

    /**
     * Add user defined periodic items
     *
     * @param root Element node
     * @param data Preferences
     */
    private void addPeriodics(Element root, Preferences data)
    {
        for (PeriodicItem pit : data.getPeriodicItems())
        {
            String tag = pit.isTask() ? "PT" : "PE";
            Element ele = doc.createElement(tag);
            addBaseAttributes(ele, pit);
            ele.setAttribute("PY", Integer.toString(pit.getPeriodicity()));
            // Zero means no start or stop date, so the attribute is left out.
            if (pit.getStartDate() != 0)
                ele.setAttribute("SD", Integer.toString(pit.getStartDate()));
            if (pit.getStopDate() != 0)
                ele.setAttribute("ED", Integer.toString(pit.getStopDate()));
            root.appendChild(ele);
        }
    }

    /**
     * Add attributes common to periodictasks and events
     *
     * @param node Element node
     * @param bi   Base item
     */
    private void addBaseAttributes(Element node, BaseItem bi)
    {
        node.setAttribute("NM", bi.getName());
        node.setAttribute("ID", Integer.toString(bi.getUid()));
        // FT holds the start time only for fixed-time items.
        if (bi.isFixedTime())
            node.setAttribute("FT", Integer.toString(bi.getStartTime()));
        if (Shared.isNullOrEmpty(bi.getPlace()) == false)
            node.setAttribute("PL", bi.getPlace());
        if (bi.isTask())
        {
            // Duration and type are written only for tasks.
            node.setAttribute("DU", Integer.toString(bi.getDuration()));
            node.setAttribute("TY", Integer.toString(bi.getType()));
        }
    }

    /**
     * Check if user changed selected calendars
     *
     * @param root Root element
     * @param data Preferences
     * @param def  Default preferences
     */
    private void addCalItems(Element root, Preferences data, Preferences def)
    {
        TreeSet<CalendarItem> current = data.getCalSet();
        TreeSet<CalendarItem> initial = def.getCalSet();
        for (CalendarItem ci : initial)
        {
            // Default calendars are matched by key only, so an entry whose other fields changed is
            // not reported as deselected.
            if (containsKey(current, ci) == false)
            {
                Element ele = doc.createElement("DC");
                ele.setAttribute("KY", ci.toExtKey());
                root.appendChild(ele);
            }
        }
        for (CalendarItem ci : current)
        {
            // Added calendars are matched with the set's own ordering, unlike the key-only check
            // used above for deselected ones.
            if (initial.contains(ci) == false)
            {
                Element ele = doc.createElement("CI");
                ele.setAttribute("KY", ci.toExtKey());
                if (Shared.isNullOrEmpty(ci.label) == false)
                    ele.setAttribute("LB", ci.label);
                root.appendChild(ele);
            }
        }
    }

    /**
     * Check if CalendarItem corresponding to key is in the given set
     *
     * @param set List of CalendarItem
     * @param ci  CalendarItem to compare
     * @return True if match a key of the list
     */
    private boolean containsKey(TreeSet<CalendarItem> set, CalendarItem ci)
    {
        // This is a linear scan, so the cost is the size of the set for each default calendar.
        int key = ci.getKey();
        for (CalendarItem x : set)
        {
            if (key == x.getKey())
                return true;
        }
        return false;
    }

    /**
     * Add dates to root element
     *
     * @param root Root element
     */
    private void addDates(Element root)
    {
        // One DT node is kept per date key, so days, items, links and notes for the same key end
        // up under a single element.
        dateNodes = new TreeMap<>();
        fillDateInfos(root);
        fillItemsInfos(root);
        fillLinksInfos(root);
        // Notes are read in three key ranges, day, month and week, so notes stored under month or
        // week codes get their own DT nodes.
        fillNotesInfos(root, beginDate, DaysRange.getLastCodeForDate());
        fillNotesInfos(root, Month.getMonthCodeForDate(beginDate), DaysRange.getLastCodeForMonth());
        fillNotesInfos(root, Week.getKey(beginDate), DaysRange.getLastCodeForWeek());
    }

    /**
     * Add dates infos to root element node
     *
     * @param root Root element
     */
    private void fillDateInfos(Element root)
    {
        // Days are bounded by the last date code; items and links below have no upper bound.
        final String[] DAYS_WHERE_ARG = new String[]
                {Integer.toString(beginDate), Integer.toString(DaysRange.getLastCodeForDate())};
        final String DAYS_WHERE = "DateCode >= ? AND DateCode <= ?";
        Cursor cur = database.query("Days", null, DAYS_WHERE, DAYS_WHERE_ARG, null, null, null);
        if (cur.getCount() > 0)
        {
            int iDateCode = cur.getColumnIndex("DateCode");
            int iIndics = cur.getColumnIndex("Indics");
            int iLabel = cur.getColumnIndex("Label");
            // Loop on isLast with moveToNext first: the cursor starts before the first row, and
            // the count check above keeps isLast from being reached on an empty cursor.
            while (cur.isLast() == false)
            {
                cur.moveToNext();
                int dateCode = cur.getInt(iDateCode);
                Element dateNode = getDateNode(root, dateCode);
                Flags flags = new Flags(cur.getInt(iIndics));
                // Bit 2 set means the label is not saved; when it is clear, a null label is
                // written as an empty LB.
                if ( flags.isChecked(2) == false)
                {
                    String label = cur.getString(iLabel);
                    if (label == null)
                        label = "";
                    dateNode.setAttribute("LB", label);
                }
                // Bit 1 set means WK is left out; otherwise bit 0 gives its T or F value.
                if ( flags.isChecked(1) == false)
                    dateNode.setAttribute("WK", flags.isChecked(0) ? "T" : "F");
                Debug.trace("DataSave fillDateInfos date %d indics %d", dateCode, flags.getFlags());
            }
        }
        cur.close();
    }

    /**
     * Add events and recurrent events information to root element node
     *
     * @param root Root element
     */
    private void fillItemsInfos(Element root)
    {
        final String[] ITEMS_WHERE_ARG = new String[]
                {Integer.toString(beginDate)};
        final String ITEMS_WHERE = "DateCode >= ? ";
        Cursor cur = database.query("Items", null, ITEMS_WHERE, ITEMS_WHERE_ARG, null, null, null);
        if (cur.getCount() > 0)
        {
            int iDateCode = cur.getColumnIndex("DateCode");
            int iUid = cur.getColumnIndex("Uid");
            int iIndics = cur.getColumnIndex("Indics");
            int iName = cur.getColumnIndex("Name");
            int iDuration = cur.getColumnIndex("Duration");
            int iTime = cur.getColumnIndex("Time");
            int iType = cur.getColumnIndex("Type");
            int iChain = cur.getColumnIndex("Chain");
            int iPlace = cur.getColumnIndex("Place");
            int iDesc = cur.getColumnIndex("Desc");
            while (cur.isLast() == false)
            {
                cur.moveToNext();
                int dateCode = cur.getInt(iDateCode);
                Node dateNode = getDateNode(root, dateCode);
                Flags flags = new Flags(cur.getInt(iIndics));
                Element itemNode;
                String place = cur.getString(iPlace);
                // Bit 7 set marks a row tied to a periodic item. Its columns may be null and only
                // non-null values are written; UF=T marks a periodic row without a fixed time.
                if (flags.isChecked(7) == false)
                {
                    // Bit 0 chooses task versus event tags, both here and in the periodic branch.
                    itemNode = doc.createElement(flags.isChecked(0) ? "TK" : "EV");
                    itemNode.setAttribute("NM", cur.getString(iName));
                    if (flags.isChecked(4) == true)
                        itemNode.setAttribute("FT", cur.getString(iTime));
                    if (Shared.isNullOrEmpty(place) == false)
                        itemNode.setAttribute("PL", place);
                    if (flags.isChecked(0) == true)
                    {
                        itemNode.setAttribute("TY", cur.getString(iType));
                        itemNode.setAttribute("DU", cur.getString(iDuration));
                    }
                }
                else
                {
                    itemNode = doc.createElement(flags.isChecked(0) ? "PT" : "PE");
                    if (cur.isNull(iName) == false)
                        itemNode.setAttribute("NM", cur.getString(iName));
                    if (cur.isNull(iPlace) == false)
                        itemNode.setAttribute("PL", place);
                    if (flags.isChecked(4))
                    {
                        if (cur.isNull(iTime) == false)
                            itemNode.setAttribute("FT", cur.getString(iTime));
                    }
                    else
                        itemNode.setAttribute("UF", "T");
                    if (flags.isChecked(0) == true)
                    {
                        if (cur.isNull(iType) == false)
                            itemNode.setAttribute("TY", cur.getString(iType));
                        if (cur.isNull(iDuration) == false)
                            itemNode.setAttribute("DU", cur.getString(iDuration));
                    }
                }
                itemNode.setAttribute("ID", cur.getString(iUid));
                // DB is written when bit 1 is clear and RZ when bit 2 is set.
                if (flags.isChecked(1) == false)
                    itemNode.setAttribute("DB", "T");
                if (flags.isChecked(2) == true)
                    itemNode.setAttribute("RZ", "T");
                String desc = cur.getString(iDesc);
                if (Shared.isNullOrEmpty(desc) == false)
                    itemNode.setAttribute("DC", desc);
                // When bit 3 is set, the Chain column packs a linked uid and a delay that Item
                // splits apart. A zero delay is left out.
                if (flags.isChecked(3))
                {
                    int chain = cur.getInt(iChain);
                    itemNode.setAttribute("CU", Integer.toString(Item.getUidForlink(chain)));
                    int delay = Item.getDelayForLink(chain);
                    if (delay != 0)
                        itemNode.setAttribute("CD", Integer.toString(delay));
                }
                dateNode.appendChild(itemNode);
                Debug.trace("DataSave addItem dateCode " + dateCode + " uid " + cur.getString(iUid));
            }
        }
        cur.close();
    }

    /**
     * Add links information to root element node
     *
     * @param root Root element
     */
    private void fillLinksInfos(Element root)
    {
        final String[] LINKS_WHERE_ARG = new String[]
                {Integer.toString(beginDate)};
        final String LINKS_WHERE = "DateCode >= ? ";
        // Links are read in uid order, so the LK children are appended per date in ascending uid
        // order.
        final String LINKS_ORDER = "Uid ASC";
        Cursor cur = database.query("Links", null, LINKS_WHERE, LINKS_WHERE_ARG, null, null, LINKS_ORDER);
        if (cur.getCount() > 0)
        {
            int iDateCode = cur.getColumnIndex("DateCode");
            int iUid = cur.getColumnIndex("Uid");
            int iPredUid = cur.getColumnIndex("PredUid");
            int iPredDelay = cur.getColumnIndex("PredDelay");
            while (cur.isLast() == false)
            {
                cur.moveToNext();
                int dateCode = cur.getInt(iDateCode);
                Node dateNode = getDateNode(root, dateCode);
                Element linkNode = doc.createElement("LK");
                linkNode.setAttribute("PU", cur.getString(iPredUid));
                linkNode.setAttribute("ID", cur.getString(iUid));
                // A null or zero delay is left out of the output.
                if (cur.isNull(iPredDelay) == false)
                {
                    int delay = cur.getInt(iPredDelay);
                    if (delay != 0)
                        linkNode.setAttribute("DY", Integer.toString(delay));
                }
                dateNode.appendChild(linkNode);
            }
        }
        cur.close();
    }

    /**
     * Add notes information to root element node for key range
     *
     * @param root   Root element
     * @param minKey First key of the range
     * @param maxKey Last key of the range
     */
    private void fillNotesInfos(Element root, int minKey, int maxKey)
    {
        final String[] NOTES_WHERE_ARG = new String[]
                {Integer.toString(minKey), Integer.toString(maxKey)};
        final String NOTES_WHERE = "DateCode >= ? AND DateCode <= ?";
        Cursor cur = database.query("Notes", null, NOTES_WHERE, NOTES_WHERE_ARG, null, null, null);
        if (cur.getCount() > 0)
        {
            int iDateCode = cur.getColumnIndex("DateCode");
            int iUid = cur.getColumnIndex("Uid");
            int iDesc = cur.getColumnIndex("Desc");
            while (cur.isLast() == false)
            {
                cur.moveToNext();
                int dateCode = cur.getInt(iDateCode);
                Node dateNode = getDateNode(root, dateCode);
                Element noteNode = doc.createElement("NT");
                noteNode.setAttribute("ID", cur.getString(iUid));
                noteNode.setAttribute("DC", cur.getString(iDesc));
                dateNode.appendChild(noteNode);
            }
        }
        cur.close();
    }

    /**
     * Retrieve element node if it exists or create it if not and add to root element
     *
     * @param root    Root element
     * @param dateKey Date key
     * @return Date element
     */
    private Element getDateNode(Element root, int dateKey)
    {
        Element node = dateNodes.get(dateKey);
        if (node == null)
        {
            // DT nodes are appended in first-seen order rather than in key order, because the map
            // is used only for lookup.
            node = doc.createElement("DT");
            node.setAttribute("KY",  Integer.toString(dateKey));
            root.appendChild(node);
            dateNodes.put(dateKey, node);
        }
        return node;
    }
}
