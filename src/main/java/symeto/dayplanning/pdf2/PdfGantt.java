/*
 * Builds the Gantt pages for a day, with hours on the horizontal axis counted from the day's start
 * hour and item rows split across pages. createGantt must run first: it sets firstHour,
 * diamondHalfWidth, the grayed intervals, hourStep, the hour labels and the link wrappers.
 * fillTimes, fillItems and prepareLinks then read those fields. Link paths are computed once for
 * the whole day, then drawn on every page with that page's number.
 */
package symeto.dayplanning.pdf2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.GanttLinks;
import symeto.dayplanning.model.Item;
import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.PdfGanttBase;
import symeto.dayplanning.pdflib.PdfUtil;
import symeto.dayplanning.pdflib.UserDocument;

/** document contenant les gantts PDF*/
public class PdfGantt extends PdfGanttBase {
	private final PaintersServer paintersServer = new PaintersServer();
	private final Paint lTGrayFiller = PdfUtil.getFillPainter(Color.LTGRAY);
	private final Paint linkPainter = PdfUtil.getStrokePainter(-11184811, 1.0F);
	private final Paint hourPainter = paintersServer.getItalicTextPainter();
	private int hourStep;
	private int firstHour;
	private float diamondHalfWidth;
	private ArrayList<Point> intervals;
	private ArrayList<String> hourStrings;
	private ArrayList<GanttLinkWraper> wrapers;
	
	/**
	 * Static estimate from the item count and the data width minus the 27.0F label column,
	 * matching the 27.0F values given to the constructor.
	 */
	static int getPagesCount(DataPage dataPage, Day day) {
		return computeNbPages(day.getItems().size(), dataPage.getDataRect().width()-27.0F, 27.0F);
	}
	
	public PdfGantt(UserDocument pdfDoc) {
		super(pdfDoc, 180.0F, 27.0F, 27.0F);
	}
	
	void createGantt(Day day, boolean isPdf24h) {
		// Minutes are divided by 60 with truncation. Example: start 510 (8:30) gives 8, and end
		// 1030 gives 17 + 1 = 18, so 10 hours. That is raised to the minimum of 13, giving a scale
		// of 1.0; a 26-hour span gives 0.5.
		firstHour = day.getDayStartTime() / 60;
		int lastHour = day.getAllItemsEnd() / 60 + 1;
		int dayHoursCount = lastHour - firstHour;
		int hoursCount = Math.max(13, dayHoursCount);
		float scale = 13.0F / hoursCount;
		String title = res.getString(R.string.gantt);
		// The floor of 1.6875 takes over once scale drops below 0.5.
		diamondHalfWidth = Math.max(3.375F * scale, 1.6875F);			
		startGraph(new TitleDrawer(title), hoursCount, 0.0F, diamondHalfWidth);
		// Marks every other hour from 0: (0,1), (2,3) and so on, up to (12,13) for 13 hours.
		intervals = new ArrayList<>();
		for (int t=0; t<hoursCount; t+=2)
			intervals.add(new Point(t, t+1));
		
		//hours
		float widthByHour = getWidthByTimeUnit();
		float mrgHourWidth = getMarginedTimeWidth(isPdf24h);
		// The number of hours one label needs, truncated after adding 1, so it is at least 1.
		// Example: a 30-wide label at 20 per hour gives 1.5 + 1, truncated to 2.
		hourStep = (int)(mrgHourWidth / widthByHour + 1.0F);
		int maxHours = hoursCount - hourStep;
		Debug.trace("PdfGantt createGantt firstHour " + firstHour + " hourStep " + hourStep + " maxHours " + maxHours + " widthByHour " + widthByHour + " widthByHourMini " + mrgHourWidth);
		hourStrings = new ArrayList<>();
		// Labels fall at hours 0, hourStep, 2*hourStep and so on, stopping so the last label keeps
		// a full step before hoursCount.
		for (int h=0; h<=maxHours; h+=hourStep)
			hourStrings.add(getHourString(firstHour + h,  isPdf24h));
		
		//values
		ArrayList<Item> items = day.getSortedItems();
		int size = items.size();
		prepareLinks(items, widthByHour, scale);
		int pagesCount = getPagesCount(size), itemsByPage = getItemsByPage();
		for (int pageNum=0; pageNum<pagesCount; pageNum++) {
			int fromNum = pageNum*itemsByPage, toNum = Math.min(size, fromNum+itemsByPage);
			// Also receives the row count of this page, which is shorter on the last page.
			newPage(pageNum, toNum-fromNum);
			fillTimes();
			fillItems(items, fromNum, toNum);
			for (GanttLinkWraper wraper: wrapers) {
				Paint strokePainter = wraper.isChainLink() ? paintersServer.getChainStrokePainter() : linkPainter;
				drawLink(pageNum, wraper.scaledPath, strokePainter);
			}
			finishCurPage();
		}
	}
	
	private void fillTimes() {
		fillGrayed(intervals, lTGrayFiller);
		Paint painter = paintersServer.getDefautStrokePainter();
		int hoursLength = hourStrings.size();
		for (int h=0; h<hoursLength; h++) {
			String hourString = hourStrings.get(h);
			// x is in hour units, so label h sits at hour h*hourStep.
			float x = h*hourStep;
			drawHorizontalLine(x, 0.0F, 27.0F, painter);
			drawTimeText(hourString, x + 0.03F, 8.1F, hourPainter);
		}
		// A closing tick one step after the last label.
		drawHorizontalLine(hourStep*hoursLength, 0.0F, 27.0F, painter);
	}	
	
	private float getMarginedTimeWidth(boolean isPdf24h) {
		// Hour 25 is formatted only as a sample, to measure a label's width, and 8 is added as a
		// margin.
		float hourWidth = Shared.getTextLength(getHourString(25, isPdf24h), hourPainter);
		return hourWidth + 8.0F;
	}	
	private String getHourString(int hour, boolean isPdf24h) {
		String str = MyDateFormat.hoursString(isPdf24h, hour, true);
		// Strings of two characters or fewer get " h", so "9" becomes "9 h".
		return str.length() > 2 ? str : str + " h";
	}

	private void fillItems(ArrayList<Item> items, int fromNum, int toNum) {
		for (int itemNum=fromNum; itemNum<toNum; itemNum++) {
			Item item = items.get(itemNum);
			Paint backPainter = paintersServer.getBackPainter(item, 0);
			// Times become hours relative to firstHour: a start of 570 with firstHour 8 gives 1.5.
			// Rows use itemNum-fromNum, so each page starts at row 0.
			float start = item.getStartTime()/60f - firstHour;
			if (item.isTask()) {	
				float end = item.getEndTime()/60f - firstHour;
				addTaskColumn(itemNum-fromNum, start, end, backPainter);
			} else {
				addEventColumn(itemNum-fromNum, start, backPainter);
			}
			Paint painter = paintersServer.getLabelPainter(item);
			String str = item.getName();
			int pinIndex = ProgramDataPage.getPinIndex(item);
			drawItemLabel(itemNum-fromNum, getDataPage().getTypeIcon(pinIndex), str, painter);
		}	
	}
	
	private void prepareLinks(ArrayList<Item> items, float widthByHour, float scale) {
		// Segment length scales with the chart. Dividing by widthByHour turns it, and the diamond
		// half width, into hour units.
		float segmentLength = scale*6.75F;
		float unitWidth = segmentLength / widthByHour;
		float unitWidthMini = unitWidth/2;
		float diamondUnitWidth = diamondHalfWidth / widthByHour;
		ArrayList<GanttLinks.GanttLink> links = new GanttLinks().getGanttLinks(items);
		wrapers = new ArrayList<>();
		for (GanttLinks.GanttLink link: links)
			wrapers.add(new GanttLinkWraper(link, firstHour, diamondUnitWidth));
		
		// Runs over the whole list once every wrapper exists and before any path is filled,
		// because it works across wrappers.
		GanttLinkWraper.processBreakings(wrapers, unitWidth, unitWidthMini);
		
		for (GanttLinkWraper wraper: wrapers) {
			// getTopItems and 27.0F give fillPath the vertical placement of the rows.
			wraper.fillPath(segmentLength, widthByHour, unitWidth, unitWidthMini, 27.0F, getTopItems());
		}
	}
}
