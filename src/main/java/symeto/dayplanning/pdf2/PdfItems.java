/*
 * Writes one detail list per item: a title, then name and status lines. Tasks add duration and
 * type. Place, description and time follow, then margins for enabled tasks, and finally the chain
 * and explicit links of any item that is not a start event. getItemsDetailsPageCount runs the same
 * layout against a BaseDocument built from the data page, to count pages before the real document
 * is produced. day resolves linked items by uid, and prefs supplies type labels.
 */
package symeto.dayplanning.pdf2;

import android.graphics.Paint;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.DocInterface;

/** document contenant les détails des éléments */
class PdfItems extends PdfListsBase {
	private final Day day;
	private final Preferences prefs;
	
	/**
	 * A throwaway PdfItems lays out each item of the day in turn. getPagesNumber is added after
	 * each item's list is finished.
	 */
	static int getItemsDetailsPageCount(DataPage dataPage, Day day, Preferences prefs) {
		int count=0;
		DocInterface itemsDoc = new BaseDocument(dataPage);
		PdfItems pdfItems = new PdfItems(itemsDoc, day, prefs);
		for(Item item: day.getItems()) {
			pdfItems.addItemDetails(item);
			count += pdfItems.getPagesNumber();
		}
		return count;
	}
	
	PdfItems(DocInterface doc, Day day, Preferences prefs) {
		super(doc);
		this.day = day;
		this.prefs = prefs;
	}

	void addItemsDetails() {
		ArrayList<Item> items = day.getSortedItems();
		for(Item item: items) {
			addItemDetails(item);
		}
	}
	
	/** crée les pages décrivant les détails des éléments*/ 
	private void addItemDetails(Item item) {
		String str = ItemUtil.getCheckedName(item);
		// The title is the item kind (task, event or their periodic forms) followed by the checked
		// name.
		startList(new TitleDrawer(getItemTitle(item)+" "+str));
		
		addStandardLine(R.string.name, str);
		fillIndics(item);
		if (item.isTask()) {
			// Only tasks show duration and type; events go straight to place.
			addStandardLine(R.string.duration, MyDateFormat.durationString(item.getDuration()));
			fillType(item);
		}
		addNotEmptyStandardLine(R.string.place, item.getPlace());
		addNotEmptyBlaBla(R.string.description, item.getDescription());
		fillStart(item);
		// Both margins share one line, the free margin then the total margin, formatted as
		// durations.
		if (item.isEnabledTask()) {
			str = Util.trSp(R.string.free)+MyDateFormat.durationString(item.getFreeMargin()) + " - " + Util.trSp(R.string.total)+MyDateFormat.durationString(item.getTotalMargin());
			addStandardLine(R.string.margins, str);
		}
		// Start events list no links. For other items the chain link comes first, then the count
		// of explicit links, then one line for each.
		if (! item.isStartEvent()) {
			if (item.hasChainLink()) {
				addLink(item.getChainedUid(), item.getChainedDelay(), true);
			}
			ArrayList<Integer> links = item.getExplicitLinks();
			if (!links.isEmpty()) {
				str = Integer.toString(links.size());
				addStandardLine(R.string.expl_links, str);
				for(int i: links) {
					// Each explicit link is one int, from which Item derives the target uid and
					// the delay.
					addLink(Item.getUidForlink(i), Item.getDelayForLink(i), false);
				}
			}
		}
		finishList();
	}
	
	private void fillIndics(Item item) {
		String str = Util.tr(item.isEnabled() ? R.string.enabled : R.string.disabled);
		if (item.isTask()) {
			str = str + " - " + Util.tr(item.isRealized() ? R.string.checked : R.string.unchecked);
		}
		addStandardLine(R.string.status, str);
	}
	
	private void fillType(Item item) {
		int typeIndex = item.getType();
		String str = prefs.getTypeLabel(typeIndex);
		Paint typePainter = getTextBackPainter(item);
		addStandardBackableLine(true, R.string.type, str, -1, typePainter);
	}
	
	private void fillStart(Item item) {
		String str = ItemUtil.getStartEnd(item);
		int pinIndex = getPinIndex(item);
		addStandardLine(R.string.time, str, pinIndex);
	}	
	
	private void addLink(int targetUid, int delay, boolean isChaining) {
		Item linkedItem = day.getItem(targetUid);
		// Only the chain link gets the chained_to label; explicit links pass 0 and are drawn as
		// non-chaining lines.
		int labelId = isChaining ? R.string.chained_to : 0;
		String str = ItemUtil.getLinkText(linkedItem.getName(), delay);
		// The line shows the linked item's pin and type background, not the current item's.
		int pinIndex = getPinIndex(linkedItem);
		Paint typePainter = getTextBackPainter(linkedItem);
		addStandardBackableLine(isChaining, labelId, str, pinIndex, typePainter);
	}	
	
	private String getItemTitle(Item item) {
		int typeStrRef;
		// Periodic instances get the periodic label for their kind; other items get the plain task
		// or event label.
		if (item.isPeriodicInstance())
			typeStrRef = item.isTask() ? R.string.periodic_task : R.string.periodic_event;
		else
			typeStrRef = item.isTask() ? R.string.task : R.string.event;
		return res.getString(typeStrRef);
	}
}
