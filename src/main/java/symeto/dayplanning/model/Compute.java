/*
 * Computes, for one day, the start time of each item and its free and total margins from
 * predecessor links. A static map holds one Pair per uid with the pending predecessor count, the
 * computed end, the predecessor links and the successor margins. processSucc reads and updates
 * that same map, so it can only run from inside compute2. The steps run in order: build the pairs,
 * register successors, push end times forward pass by pass until every item is placed, write start
 * times and direct margins, then extend margins along successor chains and store them on each
 * item. It returns false when a cycle or too deep a chain stops the work.
 */
package symeto.dayplanning.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import symeto.dayplanning.common.Debug;

/** Algorithme de calcul des heures de début et des marges
 * 
 */
public class Compute {
	
	private static TreeMap<Integer, Pair> map;

    /**
     *
     * @param day : Le jour à calculer
     * @return true si ok, false en cas anormal
     */
	public static boolean compute2(Day day)
	{
        int defDayTimeGo = day.getDayStartTime();
		HashSet<Item> items = day.getItems();

        //étape 0: Initialisations map
        map = new TreeMap<>();
        for (Item ti : items) {

            int uid = ti.getUid();
            ArrayList<Integer> preds = ti.getAllLinks();
            // Fixed-time items wait for nothing, so their count starts at 0 and their end stays at
            // the fixed end; other items wait for each predecessor link and start with an end
            // equal to the day start plus their duration.
            int count = ti.isFixedTime() ? 0 : preds.size();
            int endItem = ti.isFixedTime() ? ti.getActiveEndTime() : defDayTimeGo + ti.getActiveDuration();
            map.put(uid, new Pair(count, endItem, preds));
        }

        // Etape 2: calcul des succs
        for (int curUid : map.keySet()) {
            Pair curPair = map.get(curUid);
            if (curPair != null) {
                for (Integer linkCurPred: curPair.preds) {
                    // Links are encoded values, so the predecessor uid is extracted before the
                    // lookup.
                    int predUid = Item.getUidForlink(linkCurPred);
                    Pair predPair = map.get(predUid);
                    if (predPair != null) {
                        // Each successor is first recorded with margin 0; step 4 replaces that
                        // with the real gap.
                        predPair.succsMap.put(curUid, 0);
                    } else {
                        Debug.error("Compute compute2 predUid inattendu succUid %d predUid %d", curUid, predUid);
                    }
                }
            } else {
                Debug.error("Compute comlpute2 étape 2 succPair null succUid", curUid);
            }
        }


        // Etape 3: calcul supprimer les anteriorités
        int nbPass = 0;
        int nbRestes;
        // Each pass releases the items whose predecessors are all placed, in uid order. Example:
        // day start 480, A lasts 30, B lasts 60 with A as predecessor and a delay of 10. A ends at
        // 510; B starts with an end of 540, which is raised to max(540, 510+10+60) = 580.
        do {
            nbRestes = 0;
            for (int curUid : map.keySet()) {
                Pair curPair = map.get(curUid);
                if (curPair != null) {
                    if (curPair.count >= 0) {
                        if (curPair.count == 0) {
                            for (Integer succUid : curPair.succsMap.keySet()) {
                                Pair succPair = map.get(succUid);
                                Item succItem = day.getItem(succUid);
                                if (succPair != null) {
                                    // A successor whose count is already 0, such as a fixed-time
                                    // item, is not pushed and keeps its own end.
                                    if (succPair.count > 0) {
                                        succPair.count--;
                                        int delay = succItem.getPredecessorDelay(curUid);
                                        int endItem = curPair.endItem+delay+succItem.getActiveDuration();
                                        succPair.endItem = Math.max(succPair.endItem, endItem);
                                    }
                                }
                            }
                            // Marking -1 stops a placed item from releasing its successors again
                            // in later passes.
                            curPair.count = -1; // Protection en cas de double passage
                        } else {
                            nbRestes++;
                        }
                    }
                    // else items déjà traités
                } else {
                    Debug.error("Compute compute2 étape 3 predPair null predUid", curUid);
                }
            }
            nbPass++;
            // More passes than items means that some counts can never reach zero, for instance
            // because of a cycle, so the computation stops.
            if (nbPass > map.size()) {
                Debug.error("Compute compute boucle infinie calcul des heures");
                map = null;
                return false ;
            }
        } while (nbRestes > 0);

        // Etape 4: renseigner les StartTime
        for (Item curItem : items) {
            int curUid = curItem.getUid();
            Pair curPair = map.get(curUid);
            if (curPair != null) {
                // The start is derived from the computed end; in the example B starts at 580 - 60
                // = 520.
                int startTime = curPair.endItem - curItem.getActiveDuration();
                if (!curItem.isFixedTime()) {
                    curItem.setStartTime(startTime);
                }
                if (curItem.isEnabledTask()) {
                    // defDayTimeGo grows to the latest end among enabled tasks, and step 5 uses it
                    // as the end of the day, so it must be complete before step 5 begins.
                    defDayTimeGo = Math.max(defDayTimeGo, curItem.getEndTime());
                }
                for (Integer linkCurPred: curPair.preds) {
                    int predUid = Item.getUidForlink(linkCurPred);
                    int delay = curItem.getPredecessorDelay(predUid);
                    Pair predPair = map.get(predUid);
                    if (predPair != null) {
                        // The margin is the idle gap between the predecessor's end and this start
                        // after the required delay: 520 - 510 - 10 = 0 in the example.
                        int margin = startTime - predPair.endItem - delay;
                        predPair.succsMap.put(curUid, margin);
                    } else {
                        Debug.error("Compute compute2 étape 4 predPair null predUid %d uid %d", predUid, curUid);
                    }
                }
            } else {
                Debug.error("Compute compute2 étape 4 Pair null pour uid", curUid);
            }
        }

        // Etape 5: calcul des marges
		for ( Item curItem : day.getItems() ) {
            int curUid = curItem.getUid();
            Pair curPair = map.get(curUid);
            if (curPair != null) {
                // Boucle d'ajustement des futures marges (verticalement)
                for (Integer succUid : new ArrayList<>(curPair.succsMap.keySet())) {
                    if (!processSucc(day, curUid, curUid, succUid, 0, 0)) {
                        Debug.error("Compute compute étape 4 boucle infinie processSucc");
                        return false;
                    }
                }
                // Calcul des marges (horizontalement)
                int free = defDayTimeGo - curPair.endItem;
                int total = free;
                for (int succUid : curPair.succsMap.keySet()) {
                    BaseItem succItem = day.getItem(succUid);
                    Integer succMrg = curPair.succsMap.get(succUid);
                    if (succMrg != null) {
                        // Free margin is capped by the gap to any fixed or task successor. Total
                        // margin is capped by a fixed successor's gap, or by a task successor's
                        // gap plus that successor's own room to the day end. With a day end of 600
                        // in the example, A gets free min(90, 0) = 0 and total min(90, 0 + 600 -
                        // 580) = 20.
                        if (succItem.isFixedTime() || succItem.isTask()) free = Math.min(free, succMrg);
                        if (succItem.isFixedTime()) {
                            total = Math.min(total, succMrg);
                        } else if (succItem.isTask()) {
                            Pair succPair = map.get(succUid);
                            if (succPair != null) {
                                total = Math.min(total, succMrg + defDayTimeGo - succPair.endItem);
                            } else {
                                Debug.error("Compute compute2 étape 4 succPair null succUid", succUid);
                            }
                        }
                    } else {
                        Debug.error("Compute compute2 étape 4 relMarge null succUid", succUid);
                    }
                }
                curItem.setMargins(free, total);
            }
        }
        map = null;
		return true;		
	}

    /**
     * Records in the predecessor's successor map the accumulated margin to succUid along the path
     * through curUid, keeping the smaller value when succUid was already reached another way. It
     * then continues with each successor of succUid. The first call passes the same uid as
     * predecessor and current, which only rewrites the direct margin.
     */
    private static boolean processSucc(Day cal, int predUid, int curUid, int succUid, int incomingMrg, int level) {
        // A depth above 100 is treated as a loop and makes compute2 fail.
        if (level > 100) return false;

        Pair predPair = map.get(predUid);
        Pair curPair = map.get(curUid);
        Pair succPair = map.get(succUid);
        if ((predPair != null) && (curPair != null) && (succPair != null) ) {
            TreeMap<Integer, Integer> predSuccs = predPair.succsMap;
            Integer curSuccMrg = curPair.succsMap.get(succUid);
            if (curSuccMrg != null ) incomingMrg += curSuccMrg;
            if ((curUid != predUid) && predSuccs.containsKey(succUid)) {
                Integer theOldSuccMrg = predSuccs.get(succUid);
                if (theOldSuccMrg != null) incomingMrg = Math.min(incomingMrg, theOldSuccMrg);
            }
            predSuccs.put(succUid, incomingMrg);
            // Recursivité
            for (Integer newSucc : new ArrayList<>(succPair.succsMap.keySet())) {
                if (!processSucc(cal, predUid, succUid, newSucc, incomingMrg, level + 1)) return false;
            }
        } else {
            Debug.error("Compute processSucc predPair ou curPair ou succPair null predUid %d curUid %d succUid %d", predUid, curUid, succUid);
        }
        return true;
    }


	/**
	 * count is the number of predecessors not yet placed, or -1 once the item is placed. endItem
	 * is the computed end. succsMap maps each successor uid, sorted, to its margin.
	 */
	private static class Pair {
		int count;
		int endItem;
		ArrayList<Integer> preds;
        TreeMap<Integer, Integer> succsMap;

		Pair(int count, int endItem, ArrayList<Integer> preds) {
			this.count = count;
			this.endItem = endItem;
			this.preds = preds;
			this.succsMap = new TreeMap<>();
		}
	}

}
