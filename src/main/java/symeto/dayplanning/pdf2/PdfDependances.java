/*
 * Draws the dependency graph pages for a day. Each item becomes a labelled rectangle, and each
 * dependency link becomes a line whose stroke depends on the kind of link. addGraph takes the
 * day's sorted items and gets page and per-page counts from the base class after startGraph. For
 * each page it draws that page's slice of rectangles and every link, then closes the page. The red
 * and violet painters are built on first use and kept for later links.
 */
package symeto.dayplanning.pdf2;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DepLinks;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.PdfDepsBase;
import symeto.dayplanning.pdflib.PdfUtil;
import symeto.dayplanning.pdflib.UserDocument;

/** document contenant les PDF de dependances*/
public class PdfDependances extends PdfDepsBase {
	private final PaintersServer paintersServer = new PaintersServer();
	private Paint redStrokePainter;
	private Paint violetStrokePainter;
	
	/**
	 * Static estimate from the data rectangle height and the item count, using the same 32.0F the
	 * constructor passes to the base class.
	 */
	static int getPagesCount(DataPage dataPage, Day day) {
		return computeNbPages(dataPage.getDataRect().height(), day.getItems().size(), 32.0F);
	}
	
	public PdfDependances(UserDocument doc) {
		super(doc, 32.0F, 144.0F);
	}
	
	/**
	 * Tasks use normal text and other items italic, on background variant 2; num is the item's
	 * index in the whole sorted list, not its row on the page.
	 */
	private void drawItemRect(Item item, int num) {
		String str = ItemUtil.getCheckedName(item);
		Paint textPainter = item.isTask() ? paintersServer.getNormalTextPainter() : paintersServer.getItalicTextPainter();
		fillItemRectangle(num, paintersServer.getBackPainter(item, 2), str, textPainter);
	}	

	/**
	 * A chain link always takes the chain stroke, whatever its link type; otherwise type 0 is red,
	 * type 2 is violet and any other type uses the default stroke.
	 */
	private void drawLink(DepLinks.LinkData link, int pageNum) {
		Paint strokePainter;
		if (link.isChainLink())
			strokePainter = paintersServer.getChainStrokePainter();
		else
			switch (link.getLinkType()) {
			// lien incorrect : rouge
			case 0 : {
				// Created on first use and kept in the field, so later links reuse it.
				if (redStrokePainter == null)
					redStrokePainter = PdfUtil.getStrokePainter(Color.RED, 1.0F);
				strokePainter = redStrokePainter;
			} break;
			// lien à risque : violet
			case 2 : {
				if (violetStrokePainter == null)
					violetStrokePainter = PdfUtil.getStrokePainter(-8453889, 1.0F);
				strokePainter = violetStrokePainter;
			} break;
			default : strokePainter = paintersServer.getDefautStrokePainter();			
			}
		drawLink(link, pageNum, strokePainter);
	}	
	
	/** crée et génère tous les documents associés aux dépendances*/
	void addGraph(Day day) {
		ArrayList<Item> items = day.getSortedItems();
		int size = items.size();
		startGraph(size, 4.0F);
		// Read only after startGraph, which receives the item count.
		int pagesCount = getPagesCount();
		int itemsByPage = getNbItemsByPage();
		String title = res.getString(R.string.dependences);
		TitleDrawer titleDrawer = new TitleDrawer(title);		
		for (int pageNum=0; pageNum<pagesCount; pageNum++) {
			addDocPage(titleDrawer, pageNum+1);
			// Example: 25 items at 10 per page give page 2 the range 20 to 25, so min keeps the
			// last page short.
			int fromNum = pageNum*itemsByPage, toNum = Math.min(size, fromNum + itemsByPage);
			for (int itemNum=fromNum; itemNum<toNum; itemNum++) {
				drawItemRect(items.get(itemNum), itemNum);
			}
			// Links come from the full sorted list and are passed the page number for drawing.
			ArrayList<DepLinks.LinkData> links = new DepLinks().getLinkDatas(items);
			for (DepLinks.LinkData link : links) {
				drawLink(link, pageNum);
			}
			finishCurPage();
		}
		finishGraph();
	}
}
