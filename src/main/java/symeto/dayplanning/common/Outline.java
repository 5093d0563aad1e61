/*
 * Parses an XML stream into a DOM and, when the root passes its checks, records summary figures
 * about the file: the begin and save dates, the span of dates it covers, how many periodic entries
 * its preferences hold, and how many date and task elements it has. fillOutline is the entry
 * point. It calls getDocument, then checkRoot (which also sets saveDate), then fillPrefsOutline
 * and fillDatesOutline. beginDate is read before the date pass because that pass clamps minDate to
 * it. The periodic, date and task counters are only ever added to, so a second fillOutline on the
 * same instance adds to the earlier counts.
 */
package symeto.dayplanning.common;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import symeto.dayplanning.database.XmlTags;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
** Outline du fichier
*/
public class Outline extends XmlTags implements Serializable
{
    /**
     * Starts true and is cleared only at the end of a successful fillOutline; setErroneous lets
     * callers mark the outline bad again.
     */
    public boolean isErroneous= true;
    public int beginDate= -1;
    /**
     * After fillDatesOutline, minDate stays -1 and maxDate stays 0 when the file has no DT
     * element.
     */
    public int minDate;
    public int maxDate;
    public int saveDate;
    public int periodics = 0;
    public int datesCount = 0;
    public int tasksCount = 0;

    public void setErroneous() { isErroneous= true; }
/*
** Remplissage de l'outline à partir du fichier
*/
    public Document fillOutline(InputStream in)
    {
        // set the outline file
        // set task count
        Document dom = getDocument(in);
        Element root;

        if (dom != null) {
            root= dom.getDocumentElement();
            if (checkRoot(root)) {
                // Must be set before fillDatesOutline, which clamps minDate to beginDate.
                beginDate= Shared.positiveNumber(root.getAttribute("BD"));
                // checkRoot has already required exactly one PREFS element under the root, so
                // item(0) is present here.
                fillPrefsOutline((Element)root.getElementsByTagName("PREFS").item(0));
                // getElementsByTagName collects every DT descendant of the root, not only its
                // direct children.
                fillDatesOutline(root.getElementsByTagName("DT"));
                isErroneous = false;
                return dom;
            } else Debug.error("Outline fillOutline fichierXML incorrect"); // test racine
        } else Debug.error("Outline FillOutline Document null");
        // Reached when parsing or the root check fails; isErroneous keeps whatever value it had
        // before.
        return null;
    }

    private boolean checkRoot(Element root)
    {
        // contrôle racine
        String pg= root.getAttribute("PG");
        String ed= root.getAttribute("ED");
        // saveDate is assigned as a side effect, even when the check then fails.
        saveDate= Shared.positiveNumber(root.getAttribute("DT"));
        int n= root.getElementsByTagName("PREFS").getLength();
        // A missing attribute reads as an empty string in DOM, so the root is accepted only when
        // PG is exactly "DayPlanning", ED is exactly "1" and exactly one PREFS element exists
        // anywhere below it.
        return ("DayPlanning".equals(pg) && "1".equals(ed) && (n==1));
    }

    private void fillPrefsOutline(Element prefs)
    {
        // énumérer les différents paramètres
        NodeList list= prefs.getChildNodes();
        int n= list.getLength();

        for (int i=0; i<n; i++) {
            Element el= (Element)list.item(i);
            String elementName= el.getTagName();
            // PT and PE children both count as periodics.
            if (elementName.equals("PT")) periodics++;
            else if (elementName.equals("PE")) periodics++;
        }
    }

    private void fillDatesOutline(NodeList list)
    {
        int n= list.getLength();
        // The -1 sentinel makes the first key become the minimum whatever its value.
        minDate= -1; maxDate= 0; int key;
        for (int i= 0; i<n; i++) {
            Element date = (Element) list.item(i);
            key= Shared.positiveNumber(date.getAttribute("KY"));
            ++datesCount;
            // Month and week codes are turned into their first day, so that every key compares as
            // a plain date.
            if (DaysRange.isMonthCode(key)) key= Month.getFirstOfMonthDate(key);
            else if (DaysRange.isWeekCode(key)) key= Week.getFirstOfWeekDate(key);
            if ((minDate<0) || (key<minDate)) minDate= key;
            if (key>maxDate) maxDate= key;
            // TK and PT elements under each DT both add to the task count.
            tasksCount = tasksCount + date.getElementsByTagName("TK").getLength();
            tasksCount = tasksCount + date.getElementsByTagName("PT").getLength();
        }
        // Clamps the span start, e.g. beginDate 100 with earliest key 80 gives minDate 100; when
        // no dates were found, minDate stays -1.
        if ( (minDate>=0) && (minDate<beginDate)) minDate= beginDate;
    }

    public static Document getDocument(InputStream inputStream)
    {
        Document doc= null;
        InputStream in= new BufferedInputStream(inputStream);
        // External general and parameter entities, external DTD loading and entity expansion are
        // all turned off before any parser is built.
        DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        factory.setExpandEntityReferences(false);

        try {
            DocumentBuilder parser= factory.newDocumentBuilder();
            doc= parser.parse(in);
            in.close();
            Debug.trace("Outline getDocument doc null ?", doc==null);
        } catch (SAXException ex) {
            Debug.error("Outline SAXException " + ex.getLocalizedMessage());
        } catch (IOException ex) {
            Debug.error("outline IOException " + ex.getLocalizedMessage());
        } catch (ParserConfigurationException ex) {
            Debug.error("outline ParserConfigException " + ex.getLocalizedMessage());
        } catch (DOMException ex) {
            Debug.error("Outline DomException " + ex.getLocalizedMessage());
        }
        // Null when any of the four caught exceptions occurs; the error is only logged.
        return doc;
    }

    private static void disableFeature(DocumentBuilderFactory factory, String feature)
    {
        try {
            // setFeature throws ParserConfigurationException when the parser implementation lacks
            // the feature; it is caught so that building the parser still goes ahead.
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException ex) {
            Debug.trace("Outline feature not supported : " + feature);
        }
    }
}
