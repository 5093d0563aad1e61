/*
 * Turns an index-ordered item list into drawable dependency links. Each LinkData joins a successor
 * index to a predecessor index and carries a timing kind plus a chain-link flag. Ratios spread
 * several links meeting the same item evenly along its side. getLinkDatas must be called first: it
 * stores the list and a uid map, then processLinks builds the links.
 */
package symeto.dayplanning.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class DepLinks {
	private ArrayList<LinkData> linksList = new ArrayList<>();
	private final TreeMap<Integer, Integer> indexes = new TreeMap<>(); // key=uids value = indexes in current list
	private ArrayList<Item> items;
	private SparseArray<Item> mapItems;
	
	public static class LinkData {
		// idx start & end of the link in items
		public final int startIndex;
		public final int endIndex;

		// type of link
		private final int linkType;

		// ratios 0-1 for link starts and ends
		public float startRatio = 0.5f;
		public float endRatio = 0.5f;
		
		public boolean isChainLink() {return linkType > 2;}
		/**
		 * Values 0 to 2 are explicit links and 3 to 5 are chain links, so the remainder by 3 gives
		 * the timing kind.
		 */
		public int getLinkType() {return linkType % 3;} // 0 ok, 1 too much, 2 not enough
		
		LinkData(int startIndex, int endIndex, int linkType) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.linkType = linkType;
		}

	}
	
	public ArrayList<LinkData> getLinkDatas(ArrayList<Item> items) {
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

	private void processLinks() {
		// collects Successors & successor links with intermediate indexes
		int nbItems = items.size();
		// Maps each uid to its position so links can be stored as list indexes.
		for (int idx = 0; idx <nbItems; idx++) {
			Item item = items.get(idx);
			indexes.put(item.getUid(), idx);
		}

		for (int succIdx = 0; succIdx < nbItems; succIdx++) { // successor iteration
			// explicit predecessors
			Item succ = items.get(succIdx);
			for (int link : succ.getExplicitLinks()) {
				addLink(succIdx, succ, Item.getUidForlink(link), Item.getDelayForLink(link), false);
			}
			// implicit predecessor
			if (succ.hasChainLink())
				addLink(succIdx, succ, succ.getChainedUid(), succ.getChainedDelay(), true);
		}

		// Groups links by successor. In each group, links to lower indexes go to downList and the
		// rest to upList, and each list gets its own start ratios.
		sortLinksList(true);
		ArrayList<LinkData> downList = new ArrayList<>();
		ArrayList<LinkData> upList = new ArrayList<>();
		int lastSuccIdx = -1;
		for (LinkData linkData : linksList) { // same successors, collect downward link, then upward
			int currSuccIdx = linkData.startIndex;
			if (currSuccIdx != lastSuccIdx) {
				// Flushes the previous group's lists. On the first link both lists are still
				// empty.
				processRatios(downList, upList, true);
				lastSuccIdx = currSuccIdx;
			}
			if (linkData.endIndex < currSuccIdx) // downward
				downList.add(linkData);
			else
				upList.add(linkData);
		}
		processRatios(downList, upList, true);

		// Same pass keyed by predecessor, setting end ratios this time.
		sortLinksList(false);
		int lastPredIdx = -1;
		for (LinkData linkData : linksList) { // idem but for predecessor
			int currPredIdx = linkData.endIndex;
			if (currPredIdx != lastPredIdx ) {
				processRatios(downList, upList, false);
				lastPredIdx = currPredIdx;
			}
			if (currPredIdx < linkData.startIndex) // downward
				downList.add(linkData);
			else
				upList.add(linkData);
		}
		processRatios(downList, upList, false);
	}
	
	private void addLink(int succIdx, Item succ, int predUid, int delay, boolean isChainLink) {
		Integer predIdx = indexes.get(predUid);
		Item pred = getItem(predUid);
		// Links to uids that are not in the list are skipped.
		if (pred == null || predIdx == null) return;
		int intPredIdx = predIdx;

		// Example: start 600, active end 540 and delay 30 give 30, which is kind 1. A delay of 60
		// gives 0, which is kind 0, and a delay of 90 gives -30, which is kind 2.
		int delta = succ.getStartTime() - pred.getActiveEndTime() - delay;
		int linkKind = delta > 0 ? 1 : 0;
		if (delta < 0) linkKind = 2;
		if (isChainLink) linkKind += 3;
		linksList.add(new LinkData(succIdx, intPredIdx, linkKind));
	}
	
	private void sortLinksList(boolean bySuccessor) {
		// Links with the same ends and the same type compare as equal, so the TreeSet keeps only
		// one of them.
		TreeSet<LinkData> set = new TreeSet<>((ld1, ld2) -> {
			int diff;
			if (bySuccessor) {
				diff = ld1.startIndex - ld2.startIndex;
				if (diff == 0) diff = ld1.endIndex - ld2.endIndex;
			} else {
				diff = ld1.endIndex - ld2.endIndex;
				if (diff == 0) diff = ld1.startIndex - ld2.startIndex;
			}
			if (diff == 0) diff = ld1.linkType - ld2.linkType; 
			return diff;
		});
		set.addAll(linksList);
		linksList = new ArrayList<>(set);
	}

	private void processRatios(ArrayList<LinkData> downList, ArrayList<LinkData> upList, boolean isStart) {
		// downlist first, then uplist, ratios are refreshed
		for (int i = 0; i<downList.size(); i++) {
			// Spaces n link ends evenly at (i + 0.5) / n. For example, two links get 0.25 and
			// 0.75, and a single link gets 0.5.
			float ratio = (i + 0.5f)/downList.size();
			LinkData linkData = downList.get(i);
			if (isStart) 
				linkData.startRatio = ratio;
			else
				linkData.endRatio = ratio;
		}
		downList.clear();
		for (int i = 0; i<upList.size(); i++) {
			float ratio = (i + 0.5f)/upList.size();
			LinkData linkData = upList.get(i);
			if (isStart)
				linkData.startRatio = ratio;
			else
				linkData.endRatio = ratio;
		}
		upList.clear();
	}
}
