/*
 * Turns a gantt-ordered list of items into drawable link records and row labels. getGanttLinks
 * maps uids to items and to row positions, then builds one GanttLink per explicit link and per
 * chain link, running from the row of the item holding the link to the row of the item it names.
 * The links are sorted by source row, and the lines leaving each row are spread to fractional
 * offsets so they don't overlap. They are then sorted again by destination row and spread once
 * more for the arrivals. The fields items, mapItems and indexes are rebuilt on each call and
 * shared by the private steps.
 */
package symeto.dayplanning.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.items.ItemUtil;

public class GanttLinks {
    /**
     * One line of the chart; startIndex and endIndex begin as whole row numbers and later gain a
     * fraction in (0,1) that places the line inside the row, the D indexes hold each line's rank
     * from that spreading step, and times are in hours.
     */
    public static class GanttLink {
        public int startDIndex = 0;
        public int endDIndex   = 0;
        public float   startIndex;      // index de l'item source + ratio de répartition
        public float   endIndex;        // index de l'item destination + ratio de répartition
        public final float   startTime;
        public final float   endTime;
        private final int     extendedType;

        // usage interne pour la copie
        private GanttLink(float start, float end, float startTime, float endTime, int extType) {
            startIndex = start;
            endIndex = end;
            this.startTime = startTime;
            this.endTime = endTime;
            extendedType = extType;
        }

        public GanttLink(int start, int end, float startTime, float endTime,
                         boolean isChained, boolean isTaskSrc, boolean isTaskDst) {
            startIndex = start;
            endIndex = end;
            this.startTime = startTime;
            this.endTime = endTime;
            // Bit 1 marks a chain link, 2 a task at the source, 4 a task at the destination; e.g.
            // a chain link between two tasks gives 1+2+4 = 7.
            extendedType = (isChained?1:0) + (isTaskSrc?2:0) + (isTaskDst? 4:0);
        }

        /**
         * Copy shifted in time: the offsets are added to the source link's times, while the
         * fractional row indexes and ranks are kept unchanged.
         */
        public GanttLink(GanttLink link, float startTime, float endTime) {
            this(link.startIndex, link.endIndex, link.startTime + startTime, link.endTime + endTime, link.extendedType);
            startDIndex = link.startDIndex;
            endDIndex = link.endDIndex;
        }

        public boolean isChainLink() {return (extendedType & 1) != 0;}
        public boolean hasTaskStart() {return (extendedType & 2) != 0;}
        public boolean hasTaskEnd() {return (extendedType & 4) != 0;}

        // pour départ traits sur bord < et > bord
        public float getRationedStart() {return (int)startIndex * 0.25f + 0.125f + (startIndex) * (1 - 0.25f);}

        // pour les arrivées traits sur bord < et > bord
        public float getRationedEnd() {return (int)endIndex * 0.25f + 0.125f + (endIndex) * (1 - 0.25f);}
    }

    public static class GanttName {
         public final String ganttName;
         final boolean   isCritical;
         public final int      styleIndex;
         public final int      color;
         public final int      textIconId;

        GanttName(String name, boolean isCritical, int styleIndex, int color, int textIconId) {
            this.ganttName = name;
            this.isCritical = isCritical;
            this.styleIndex = styleIndex;
            this.color = color;
            this.textIconId = textIconId;
        }
    }

    //
    // --------- GanttLinks ----------------
    //

    private ArrayList<GanttLink> linksList;
    private ArrayList<Item> items;
    private SparseArray<Item>   mapItems;
    private TreeMap<Integer, Integer> indexes;      // map pour retrouver l'index d'un uid
                                    // optimisation de recherche

    public GanttLinks() {
        linksList = new ArrayList<>();
        indexes = new TreeMap<>();  // map pour retrouver l'index d'un uid
    }

    /**
     * Replaces any earlier result; the list is kept by reference, not copied, and the row numbers
     * in the links are positions in it, so it must already be in chart order.
     */
    public ArrayList<GanttLink> getGanttLinks(ArrayList<Item> items) {
        this.items = items;
        mapItems = new SparseArray<>();
        for (Item item : items)
            mapItems.put(item.getUid(), item);

        linksList = new ArrayList<>();
        processLinks();
        return linksList;
    }

    private Item getItem(int uid) {
        return mapItems.get(uid);
    }

    private void processLinks() {      // calcul du gantt linking

        int nbItems = items.size();                 // nb d'items triés selon présentation gantt
        Debug.trace("GantLinks processLinks nbItems ", nbItems);

        // préparation indexes optimisation de recherche uid<->index dans liste items
        indexes = new TreeMap<>();
        int index = 0;
        // These positions are the row numbers stored in the links; a uid repeated in the list
        // keeps its last position.
        for (BaseItem bi : items) {indexes.put(bi.getUid(), index++);}

        // génération de la liste de base à traiter
        int iItem = 0;
        for (Item item : items) {
            // Each stored link packs a uid and a delay; only the uid is used here, so the delay
            // has no effect on the drawing.
            for (int l : item.getExplicitLinks()) {
                addLink(iItem, item, Item.getUidForlink(l), false);
            }
            // The chain link is added as a separate line even when an explicit link already names
            // the same uid; the sort keeps both because their chain flags differ.
            if (item.hasChainLink())
                addLink(iItem, item, item.getChainedUid(), true);
            iItem++;
        }

        // The TreeSet sort also drops any link equal to another in source row, destination row and
        // chain flag.
        sortLinksList(true);

        // calcul du ratio des verticales de départ pour rationner les départs
        ArrayList<GanttLink> sortedList = new ArrayList<>();
        // Links now come in source-row order, so each run with the same integer start row is
        // gathered and spread at once; the first call gets an empty list and does nothing.
        int startIndex = -1;
        int endIndex = -1;
        for (GanttLink link : linksList) {
            int linkStart = (int) link.startIndex;
            if (linkStart != startIndex) {
                processRatios(sortedList, true);
                startIndex = linkStart;
            }
            sortedList.add(link);
        }
        // Flushes the last group, which has no following row to trigger it.
        processRatios(sortedList, true);

            // calcul du ratio des verticales d'arrivée pour rationner les arrivées
        sortLinksList(false);
        sortedList = new ArrayList<>();
        endIndex = -1;
        for (GanttLink link: linksList) {
            int linkEnd = (int) link.endIndex;
            if (linkEnd != endIndex) {
                processRatios(sortedList, false);
                endIndex = linkEnd;
            }
            sortedList.add(link);
        }
        processRatios(sortedList, false);
    }

    /**
     * A destination uid missing from the item list is skipped without error; times are divided by
     * 60, using the source's start and the destination's active end, which equals its start when
     * disabled.
     */
    private void addLink(int iSrc, Item src, int uidDst, boolean isChainLink) {
        Integer index = indexes.get(uidDst);
        Item dst = getItem(uidDst);

        if (dst != null && index != null) {
            float startTime = src.getStartTime() / 60.0f;
            float endTime = dst.getActiveEndTime() / 60.0f;

            linksList.add(new GanttLink(iSrc, index, startTime, endTime, isChainLink, src.isTask(), dst.isTask()));
        }
    }

    private void sortLinksList(boolean bySource) {
        TreeSet<GanttLink> sortedLinks = new TreeSet<>(  (o1, o2) -> {
            float orderDiff;
            if (bySource) {
                orderDiff = o1.startIndex - o2.startIndex;
                if (orderDiff == 0) orderDiff = o1.endIndex - o2.endIndex;
            } else {
                orderDiff = o1.endIndex - o2.endIndex;
                if (orderDiff == 0) orderDiff = o1.startIndex - o2.startIndex;
            }
            if (orderDiff == 0)
                return o1.isChainLink() == o2.isChainLink()? 0: !o2.isChainLink()? -1: 1;
            return orderDiff > 0? 1: -1;
        });

        sortedLinks.addAll(linksList);
        linksList = new ArrayList<>(sortedLinks);
    }

    /**
     * Spreads one group of links sharing a row: link n of nb gets offset (n+0.5)/nb, e.g. 2 links
     * give 0.25 and 0.75. cutIndex is the first link whose destination row is above its source; on
     * the arrival side, links from that point on fill the row from the far end, e.g. nb 3 and cut
     * 1 give 0.17, 0.83 and 0.5. The list is cleared so the caller can refill it.
     */
    private void processRatios(ArrayList<GanttLink> list, boolean selectSrc) {
        int   nbLines = list.size();
        int   cutIndex = 999999;    // index du premier lien dont la destination précède la source

        for (int i =0; i < nbLines; i++) {
            if (list.get(i).endIndex < list.get(i).startIndex) {cutIndex = i; break;}
        }

        int   nIndex = 0;
        for (GanttLink link : list) {
            float ratio = (nIndex + 0.5f) / nbLines;
            if (selectSrc) {
                link.startIndex += ratio;
                // Departure ranks count down before the cut and up after it, e.g. 3, 2, 1 for
                // three links with no cut; arrival ranks mirror this.
                link.startDIndex = nIndex >= cutIndex? nIndex + 1: nbLines - nIndex;
            } else {
                link.endIndex += (nIndex >= cutIndex? 1 - (nIndex + 0.5f - cutIndex) / nbLines: ratio);
                link.endDIndex = nIndex < cutIndex ? nIndex + 1 : nbLines - nIndex;
            }
            nIndex++;
        }
        list.clear();
    }

    public static ArrayList<GanttName> getGanttNames(ArrayList<Item> items, int nbCharMax, char ellipsis) {
        ArrayList<GanttName> wnames = new ArrayList<>();
        for (Item i : items) {
            // Style index 0 marks a task and 2 any other item; the name is shortened by ItemUtil
            // using nbCharMax.
            int         identType = i.isTask()? 0: 2;
            int         color = Shared.getTextColor(i.isEnabled(), i.isErroneous(), i.isCritical());
            int         iconId = ItemUtil.getPinPerIcon(i);
            String      name = ItemUtil.getCheckedEllipsizedName(i, nbCharMax);

            wnames.add(new GanttName(name, i.isCritical(), identType, color, iconId));
        }

        return wnames;
    }
}
