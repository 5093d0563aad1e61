/*
 * Writes one details page per item. Each page lists labelled lines for name and status, duration
 * and type for tasks, place, description, time, margins for enabled tasks, and links. The
 * constructor keeps the day so link targets can be found by uid. addItemsDetails sets the page
 * header, opens a page, adds the lines through small helpers and closes the page. The helpers
 * differ in how the label id becomes text and whether a pin index or back index from an item is
 * passed on to addLine or addLongLine.
 */
package symeto.dayplanning.pdf;

import java.io.IOException;
import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;

import pdf.ui.PDRectangle;

class PdfDetails extends PdfList {
    private Day day;
    private Preferences prefs;

    PdfDetails(PdfMngr parent, PDRectangle rect,  Day day, boolean isStandardUserFont) {
        super(parent, rect, day,isStandardUserFont);
        this.day = day;
        prefs = Preferences.getPrefs(ctx);
    }

    /**
     * Only a positive label id is turned into text; the other overloads test for non-zero instead.
     */
    private void addStandardLine(int label, String value) throws IOException {
        String left = null;
        if (label > 0) left = ctx.getString(label);
        addLine(left, 0, value, -1);  
    }

    /**
     * A label id of 0 means the line has no label.
     */
    private void addStandardLine(int label, String value, int pinIndex) throws IOException {
        addStandardLine((label != 0) ? ctx.getString(label) : null, value, pinIndex);
    }

    private void addStandardLine(String label, String value, int pinIndex) throws IOException {
        addLine(label, pinIndex, value, -1); 
    }

    private void addBackedLine(int label, String value, int backInd) throws IOException {
        String left = (label != 0) ? ctx.getString(label) : null;
        addLine(left, 0, value, backInd);
    }

    private void addLongLine(int label, int pin, String value,int backInd) throws IOException {
        String left = getHeader(label);
        addLongLine(left, pin, value, backInd); 
    }

    private void addLongLine(int label, String value) throws IOException {
        String left = getHeader(label);
        addLongLine(left, 0, value, -1); 
    }

    /**
     * Null or empty values are skipped, so no line with a bare label is written.
     */
    private void addNotEmptyLongLine(int label, String value) throws IOException {
         if(!Shared.isNullOrEmpty(value))addLongLine(label, value);
    }

    /**
     * Each item has its own try block, so an IOException is logged, the loop goes on to the next
     * item, and the result is false if any item failed.
     */
    boolean addItemsDetails(ArrayList<Item> items) {
        boolean ok = true;
        for (Item item : items) {
            String name = ItemUtil.getCheckedName(item);
            setPageHeader(getItemTitle(item) + " " + name);
            try {
                newPage(true);
                addLongLine(R.string.name, name);
                fillIndics(item);
                if (item.isTask()) {
                    addStandardLine(R.string.duration, MyDateFormat.durationString(item.getDuration()));
                    fillType(item);
                }
                addNotEmptyLongLine(R.string.place, item.getPlace());
                addNotEmptyBlaBla(R.string.description, item.getDescription());
                fillStart(item);
                if(item.isEnabledTask()) {
                    // The margins value puts the free margin and the total margin side by side,
                    // separated by " - ".
                    StringBuilder sb = new StringBuilder();
                    sb.append(Util.trSp(R.string.free)).append(MyDateFormat.durationString(item.getFreeMargin()));
                    sb.append(" - ").append(Util.trSp(R.string.total));
                    sb.append(MyDateFormat.durationString(item.getTotalMargin()));
                    addStandardLine(R.string.margins, sb.toString());
                }
                // Start events list no links; otherwise the chained link comes first, then the
                // count of explicit links, then one unlabelled line per explicit link.
                if (!item.isStartEvent()) {
                    if (item.hasChainLink()) {
                        addLink(item.getChainedUid(), item.getChainedDelay(), true);
                    }
                    ArrayList<Integer> explicitLinks = item.getExplicitLinks();
                    if (!explicitLinks.isEmpty()) {
                        addStandardLine(R.string.expl_links, Integer.toString(explicitLinks.size()));
                        for (int uidDelay : explicitLinks) {
                            // Each entry packs a uid and a delay into one int, and the two Item
                            // helpers split it apart.
                            addLink(Item.getUidForlink(uidDelay), Item.getDelayForLink(uidDelay), false);
                        }
                    }
                }
                endPage();
            } catch (IOException e) {
                Debug.trace("PdfDetails addItemsDetails for " + name + " IOException " + e.getLocalizedMessage());
                ok = false;
            }
        }
        return ok;
    }

    private void fillIndics(Item item) throws IOException {
        String str = Util.tr(item.isEnabled() ? R.string.enabled : R.string.disabled);
        if (item.isTask()) str += " - " + Util.tr(item.isRealized() ? R.string.checked : R.string.unchecked);
        addStandardLine(R.string.status, str);
    }

    private void fillType(Item item) throws IOException {
        int typ = item.getType();
        addBackedLine(R.string.type, prefs.getTypeLabel(typ), PdfBase.getBackIndex(item));
    }

    private void fillStart(Item item) throws IOException {
        String str = ItemUtil.getStartEnd(item);
        addStandardLine(R.string.time, str,PdfBase.getPinIndex(item));
    }

    private void addLink(int uid, int delay, boolean isChain) throws IOException {
        // The target is found by uid in the day, and its pin index and back index style the line.
        Item it = day.getItem(uid);
        String name = it.getName();
        String line = ItemUtil.getLinkText(name, delay);
        // Only a chain link gets the chained_to label; explicit links pass label 0 to getHeader.
        addLongLine(isChain ? R.string.chained_to : 0, PdfBase.getPinIndex(it), line, PdfBase.getBackIndex(it));
    }

  

    private String getItemTitle(Item it) {
        int id = it.isTask() ? R.string.task : R.string.event;
        return ctx.getString(id);
    }
}
