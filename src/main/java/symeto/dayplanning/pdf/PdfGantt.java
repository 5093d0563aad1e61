/*
 * Draws a rotated Gantt chart of a day's items across as many PDF pages as the item count needs.
 * Time runs down the page, with the first hour at topItems, and each item gets a 24-point column
 * counted leftwards from graphRight. The required order is createGantt → fillGraphTimes (sizes the
 * time axis) → createPages (sets the horizontal geometry and pre-creates every page) → item
 * columns → links. Links can span pages: PagedPoint turns a global offset from the graph's right
 * edge into a page index plus an on-page x, and the draw helpers clip to the item band and split
 * segments per page.
 */
package symeto.dayplanning.pdf;

import java.io.IOException;
import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.GanttLinks;
import symeto.dayplanning.model.Item;

import pdf.ui.CourierUtil;
import pdf.ui.PDPage;
import pdf.ui.PDRectangle;

class PdfGantt extends PdfBase
{
	/**
	 * Maximum number of 13-point Courier characters fitting in 140 points; it caps the length of
	 * each column label.
	 */
	private static final int MAX_LABEL_CHARS = new CourierUtil ( 13f ).getMaxChars ( 140f );

	private int nbHours = 0;
	private int nbMinutes;
	private int firstHour;
	private int hourStep;
	private int itemsSize;
	private int itemsByPage;

	private float widthByHour;
	private float halfWidthByHour;
	private float topGrid;
	private float topItems;
	private float bottomItems;
	private float widthByMinute;

	private float graphRight;
	private float graphLeft;
	private float graphWidth;
	/**
	 * Horizontal position of the column being drawn; addTaskColumn, addEventColumn and the label
	 * placement all offset from it.
	 */
	private float curX;		// right edge of the current item column

	/**
	 * Both set to widthByHour/16. dRadius is the elbow curve size and dStep the stagger per link
	 * index, so parallel links do not overlap.
	 */
	private float dRadius;
	private float dStep;

	private String pageTitle;

	private PDPage[] pages;

	private Day curDay = null;

	PdfGantt ( PdfMngr mngr, PDRectangle pageFormat, Day day, boolean isStandardUserFont)
	{
		super ( mngr, pageFormat, day, isStandardUserFont);
		this.curDay = day;
		pageTitle = ctx.getString ( R.string.gantt );
	}

	/**
	 * Lays out one page of the pre-created set and relies on createPages having already set
	 * graphRight, topItems and pages. A page holds itemsByPage columns except the last, which
	 * holds the remainder: 25 items at 12 per page gives 12, 12 and 1.
	 */
	private PDPage newPage ( int pageNumber ) throws IOException
	{
		String title = pageTitle + (( pageNumber == 0 ) ? "" : " (" + (pageNumber + 1) + ")" );
		addDocPage ( title );

		int curNbItems;
		if ( pageNumber  < pages.length - 1 )
			curNbItems = itemsByPage;
		else
			curNbItems = itemsSize % itemsByPage;
		// a completely filled last page holds itemsByPage items
		if ( curNbItems == 0 && itemsSize > 0 )
			curNbItems = itemsByPage;
		// Shaded bands span one column more than the items on this page, so a sparse last page is
		// banded only over its own columns.
		float graphFullWidth = (curNbItems + 1) * 24f;

		float x0 = centerBox.getUpperRightX() - graphFullWidth;
		float y0 = centerBox.getLowerLeftY();
		float x1 = graphRight + 24f;

		Debug.trace( "PdfGantt newPage nbItems %d rectWidth %d x0 %d x1 %d y0 %d",
				curNbItems, (int)graphFullWidth, (int)x0, (int)graphRight, (int)y0 );

		setNonStrokingColor ( 0xcccccc );
		// Shades every other hour band across the column area.
		for ( int h = 0; h <= nbHours; h += 2 )
		{
			float ytop = topItems - (h + 1) * widthByHour;
			curPage.fillRect ( x0, ytop, graphRight - x0, widthByHour );
		}
		// Hour ticks sit only in the 24-point strip right of graphRight, which also holds the
		// labels.
		for ( int h = 0; h < nbHours; h += hourStep )
		{
			float yline = topItems - h * widthByHour;
			curPage.drawLine ( graphRight, yline, x1, yline );
		}
		setNonStrokingBlack ();

		curPage.setFont ( 4, 13f );
		float x = graphRight + 7.2f;
		// Skips the last step so a label is never drawn past the bottom of the grid.
		int maxHours = nbHours - hourStep;
		curPage.beginText();
		for ( int h = 0; h < maxHours; h += hourStep )
		{
			float y = topItems - h * widthByHour - 4;
			String hourStr = getHourString ( firstHour + h );
			curPage.setTextRotation( -Math.PI / 2, x, y);
			curPage.drawString( hourStr );
		}
		curPage.endText();

		return curPage;
	}

	/**
	 * Keeps formatted hours longer than two characters unchanged and appends " h" to short ones.
	 */
	private String getHourString ( int hour )
	{
		String hourStr = MyDateFormat.hoursString ( ctx, hour, true );
		if ( hourStr.length () > 2 )
			return hourStr;
		else
			return hourStr + " h";
	}

	/**
	 * Must run before createPages, because topItems, dRadius and the page grid all derive from
	 * widthByHour. Example: available height 600 and a 10-hour span give widthByHour = 600/11.5 ≈
	 * 52.2, which yields 11 drawable hours and 660 minutes.
	 */
	private void fillGraphTimes ()
	{
		//noinspection UnnecessaryLocalVariable
		int startTime = firstHour = curDay.getDayStartTime () / 60;

		//noinspection UnnecessaryLocalVariable
		int endTime = curDay.getAllItemsEnd () / 60 + 1;

		// The local span only sizes the hour height. The field this.nbHours is then recomputed
		// from what the height can hold, which can exceed the span.
		int nbHours = endTime - startTime;

		float availHeight = centerBox.getHeight () - 144f;

		widthByHour = Math.min( availHeight / ( nbHours + 1.5f ), 80f );

		halfWidthByHour = 0.5f * widthByHour;
		widthByMinute = widthByHour / 60;
		this.nbHours = (int) (( availHeight - halfWidthByHour ) / widthByHour);
		nbMinutes = this.nbHours * 60;

		// Spaces hour labels at least about 39 points apart: 52.2 points per hour gives a step of
		// 1, and 20 points per hour gives (int)2.95 = 2.
		hourStep = (int) ( 39f / widthByHour + 1 );
	}

	private void addItemColumn ( Item item, GanttLinks.GanttName gn, int itemIndex ) throws IOException
	{
		// Item 25 with 12 items per page lands on page 2.
		int pageIndex = itemIndex / itemsByPage;
	    setCurPage ( pages[ pageIndex ] );
		// Column position within its page: index 13 at 12 per page is slot 1, so it sits 24 points
		// left of graphRight.
		curX = graphRight - (itemIndex - pageIndex * itemsByPage) * 24f;

		// Times in minutes relative to the chart's first whole hour; a negative value means the
		// item starts before the grid.
		int start = item.getStartTime () - firstHour * 60;
		int end = item.getEndTime () - firstHour * 60;
		boolean isTask = item.isTask ();
		if ( isTask )
		{
			addTaskColumn ( start, end, item.isEnabled (), PdfBase.getBackColorForPdf ( item.getType() ) );
		} else
		{
			addEventColumn ( start );
		}

		// The label is drawn rotated at the top of the page, above the grid area left free by the
		// 144-point top margin.
		float txtYTop = centerBox.getUpperRightY () - 4;
		float txtYOffset = curX - 16.8f;

		setNonStrokingColor ( PdfBase.getColorForPdf ( gn.color ) );

		curPage.beginText();
		setUserFont ( gn.styleIndex, 13f );
		curPage.setTextRotation( -Math.PI / 2, txtYOffset, txtYTop);
		curPage.drawString( gn.ganttName );
		curPage.endText();
	}

	/**
	 * Clamps the bar so that items starting before firstHour begin at topGrid and items ending
	 * beyond nbMinutes run to the page bottom. Enabled items are filled and disabled ones are
	 * outlined with a 3-point line, after which the width is reset to 1 for later strokes.
	 */
	private void addTaskColumn ( int start, int end, boolean fill, int color ) throws IOException
	{
		float yBottom = ( end < nbMinutes ) ? topItems - end * widthByMinute : centerBox.getLowerLeftY();
		float yTop = ( start >= 0 ) ? topItems - start * widthByMinute : topGrid;
		float colHeight = yTop - yBottom;

		float colLeft = curX - 21f;
		float colWidth = 18f;
		if ( fill )
		{
			setNonStrokingColor ( color );
			curPage.fillRect ( colLeft, yBottom, colWidth, colHeight );
		}
		else
		{
			curPage.setLineWidth ( 3f );
			setStrokingColor ( color );
			curPage.drawRect(colLeft, yBottom, colWidth, colHeight );
			curPage.setLineWidth ( 1f );
		}
	}

	/**
	 * Events are drawn as a diamond only when their start falls inside the visible minute range;
	 * otherwise nothing is drawn.
	 */
	private void addEventColumn ( int start ) throws IOException
	{
		if ( start >= 0 && start <= nbMinutes )
		{
			float x = curX - 12f;
			float y = topItems - start * widthByMinute;
			setNonStrokingBlack();
			fillDiamond ( x, y );
		}
	}

	/**
	 * The diamond is 18 points wide and as tall as 6 minutes of the current time scale.
	 */
	private void fillDiamond ( float x, float y ) throws IOException
	{
		float halfHeight = 3 * widthByMinute;
		float halfWidth = 9f;
		float[] xPoints = { x        , x - halfWidth, x        , x + halfWidth };
		float[] yPoints = { y + halfHeight, y          , y - halfHeight, y };
		curPage.fillPolygon ( xPoints, yPoints );
	}

	/**
	 * Link times are in hours (scaled by widthByHour) and the rationed positions are in columns
	 * (scaled by 24). A larger topX is further left on the page, so +3 in topX equals -3 in page
	 * x.
	 */
	private void drawLink ( GanttLinks.GanttLink link ) throws IOException
	{
		setLineDash ( link.isChainLink );

		float l_startY = topItems - ( link.startTime - firstHour ) * widthByHour;
		float l_endY = topItems - ( link.endTime - firstHour ) * widthByHour;
		float l_startTopX = link.getRationedStart () * 24f;
		float l_endTopX = link.getRationedEnd () * 24f;

		boolean isLeftTurn = ( l_startTopX > l_endTopX );

		PagedPoint start = new PagedPoint ( l_startY, l_startTopX );
		PagedPoint stop = new PagedPoint ( l_endY, l_endTopX );

		// The start elbow sits above the start point by the radius plus this link's stagger.
		float startElbowY = l_startY + dRadius + link.startDIndex * dStep;

		drawStartStroke ( start, startElbowY, isLeftTurn );

		float xOffset = isLeftTurn ? -3 : 3;
		PagedPoint startElbow = new PagedPoint ( start, startElbowY - l_startY, xOffset);

		float endElbowY = l_endY - dRadius - link.endDIndex * dStep;

		// Equivalent to endElbowY < startElbowY. When the two elbows cannot share a height, the
		// route becomes a horizontal run, an oblique and a second horizontal run; otherwise a
		// single horizontal at startElbowY is used.
		if ( l_endY < l_startY + 2 * dRadius + ( link.startDIndex + link.endDIndex) * dStep )
		{
			xOffset = -xOffset;
			// Snaps the midpoint down to a column boundary: topX 60 and 150 average 105, giving
			// 96.
			float midX = (int)( ( start.topX + stop.topX ) / 2 / 24f ) * 24f;
			float deltaRight = Math.abs ( midX - start.topX );
			// Keeps the bend 3 points off the boundary, or closer when the endpoint lies within 6
			// points of it.
			float rightOffset = ( deltaRight < 2 * 3 ) ? deltaRight - 3 : 3;
			if ( ! isLeftTurn )
				rightOffset = -rightOffset;
			float deltaLeft = Math.abs ( midX - stop.topX );
			float leftOffset = ( deltaLeft < 2 * 3 ) ? deltaLeft - 3 : 3;
			if ( ! isLeftTurn )
				leftOffset = -leftOffset;
			PagedPoint midLeft = new PagedPoint ( startElbowY, rightOffset + midX );
			PagedPoint midRight = new PagedPoint ( endElbowY, midX - leftOffset );
			PagedPoint stopElbow = new PagedPoint ( stop, endElbowY - l_endY, xOffset );

			drawHorizontal ( startElbow, midLeft );
			drawOblique ( midLeft, midRight );
			drawHorizontal ( midRight, stopElbow );
			drawStopStroke ( stop, endElbowY, isLeftTurn );
		} else
		{
			PagedPoint stopElbow = new PagedPoint ( stop, startElbowY - l_endY, -xOffset );

			drawHorizontal ( startElbow, stopElbow );
			drawStopStroke ( stop, startElbowY, isLeftTurn );
		}
	}

	/**
	 * Applied to every page because one link may cross several; curPage is left on the last page,
	 * so each later draw calls setCurPage first.
	 */
	private void setLineDash ( boolean isChainLink ) throws IOException
	{
		float[] dash;
		float lineWidth;
		int dashColor;
		if ( isChainLink )
		{
			dash = new float[] { 2f, 1f };
			lineWidth = 2f;
			dashColor = 0xb04000;
		} else
		{
			dash = new float[0];
			lineWidth = 1;
			dashColor = 0x555555;
		}
		for ( PDPage page : pages )
		{
			curPage = page;
			curPage.setLineDashPattern ( dash, 0 );
			curPage.setLineWidth ( lineWidth );
			setStrokingColor( dashColor );
		}
	}

	/**
	 * Draws only when the vertical leg overlaps the item band, clamping its ends to topItems and
	 * bottomItems. The curve is added only if the elbow lies within the band.
	 */
	private void drawStartStroke ( PagedPoint start, float elbowY, boolean isLeftTurn ) throws IOException
	{
		if ( elbowY > bottomItems &&  start.y < topItems )
		{
			setCurPage ( pages[ start.pageNumber ] );

			curPage.moveTo(start.x, Math.max( start.y, bottomItems ) );

			float elbowStartY = Math.min ( elbowY - dRadius, topItems);
			float xOffset = isLeftTurn ? 3 : -3;
			curPage.lineTo( start.x, elbowStartY );

			if (( elbowY - dRadius <= topItems ))
			{
				elbowY = Math.min ( elbowY, topItems );
				curPage.addBezier32(start.x, elbowY, start.x + xOffset, elbowY);
			}
			curPage.stroke ();
		}
	}

	/**
	 * Mirrors drawStartStroke at the stop end and adds a small arrowhead at stop.y when it fits
	 * entirely within the band.
	 */
	private void drawStopStroke ( PagedPoint stop, float startElbowY, boolean isLeftTurn ) throws IOException
	{
		if ( stop.y >= bottomItems &&  startElbowY < topItems )
		{
			setCurPage ( pages[ stop.pageNumber ] );

			curPage.moveTo( stop.x, Math.min ( stop.y, topItems ));

			float yEnd = startElbowY + dRadius;
			curPage.lineTo( stop.x, Math.max( yEnd, bottomItems ) );

			if ( startElbowY > bottomItems)
			{
				float xOffset = isLeftTurn ? -3 : 3;
				float yOffset = Math.min ( startElbowY, topItems );

				curPage.addBezier32(stop.x, yOffset, stop.x + xOffset, yOffset);
			}

			float arrowTop = stop.y - 3;
			if ( stop.y <= topItems && arrowTop >= bottomItems )
			{
				curPage.moveTo( stop.x - 1, arrowTop );
				curPage.lineTo( stop.x, stop.y );
				curPage.lineTo( stop.x + 1, arrowTop );
			}
			curPage.stroke();
		}
	}

	/**
	 * A horizontal run is drawn only strictly inside the band. When it crosses pages, the middle
	 * pages get the full width from graphRight to graphLeft.
	 */
	private void drawHorizontal ( PagedPoint start, PagedPoint stop ) throws IOException
	{
		float y = start.y;
		if ( y < topItems && y > bottomItems )
		{
			PagedPoint left, right;
			if ( start.pageNumber <= stop.pageNumber )
			{
				left = start;
				right = stop;
			} else
			{
				left = stop;
				right = start;
			}
			for ( int i = left.pageNumber; i <= right.pageNumber; i++ )
			{
				setCurPage ( pages[ i ] );
				float x1 = (( i == left.pageNumber ) ? left.x : graphRight );
				float x2 = (( i == right.pageNumber ) ? right.x : graphLeft );
				curPage.drawLine( x1, y, x2, y );
			}
		}
	}

	/**
	 * left is the end with the larger topX. Y is interpolated linearly per unit of topX and
	 * clamped to the band on each page piece.
	 */
	private void drawOblique ( PagedPoint start, PagedPoint stop ) throws IOException
	{
		float yTop = Math.max( start.y, stop.y );
		float yBottom = Math.min ( start.y, stop.y );
		if ( yBottom < topItems && yTop > bottomItems )
		{
			PagedPoint left, right;
			if ( start.topX < stop.topX )
			{
				left = stop;
				right = start;
			} else
			{
				left = start;
				right = stop;
			}
			float y1;
			float y2;
			if ( right.y < left.y )
			{
				y1 = Math.min ( left.y, topItems );
				y2 = Math.max ( right.y, bottomItems );
			} else
			{
				y1 = Math.max ( left.y, bottomItems );
				y2 = Math.min ( right.y, topItems );
			}

			float deltaY = ( y2 - y1 ) / ( left.topX - right.topX );
			for ( int i = right.pageNumber; i <= left.pageNumber; i++ )
			{
				setCurPage ( pages[ i ] );
				float curX1 =  ( i == left.pageNumber ) ? left.x : graphLeft;
				float curX2 =  ( i == right.pageNumber ) ? right.x : graphRight;
				float deltaX = ( curX2 - curX1 );

				float curY1 = ( i == left.pageNumber ) ? y1 : y2 - deltaX * deltaY;
				curY1 = ( curY1 > topItems || curY1 < bottomItems ) ? ( curY1 > topItems ) ? topItems : bottomItems : curY1;
				float curY2 = ( i == right.pageNumber ) ? y2 : y1 + deltaX * deltaY;
				curY2 = ( curY2 > topItems || curY2 < bottomItems ) ? ( curY2 > topItems ) ? topItems : bottomItems : curY2;
				curPage.drawLine( curX1, curY1, curX2, curY2 );
			}
		}
	}

	/**
	 * Assumes fillGraphTimes already ran. With a 500-point box, (500-24)/24 gives 19 columns per
	 * page, and 25 items then need ceil(25/19) = 2 pages.
	 */
	private boolean createPages () throws IOException
	{
		topGrid = centerBox.getUpperRightY () - 144f;
		topItems = topGrid - halfWidthByHour;
		bottomItems = centerBox.getLowerLeftY ();

		graphRight = centerBox.getUpperRightX () - 24f;

		itemsByPage = (int)(( centerBox.getWidth () - 24f) / 24f);
		graphWidth = 24f * itemsByPage;
		graphLeft = graphRight - graphWidth;

	    dRadius = widthByHour / 16;
		dStep = widthByHour / 16;

		int pageNumber = ( itemsSize + itemsByPage - 1 ) / itemsByPage;

		pages = new PDPage[pageNumber];
		for ( int i = 0; i < pageNumber; i++ )
		{
			pages[ i ] = newPage ( i );
		}
		// With no items, one empty page is still produced and false stops createGantt from drawing
		// columns or links.
		if ( pageNumber == 0 )
		{
			// nothing to print except the frame and title
			newPage ( 0 );
			curPage.flush ();
			return false;
		}
		return true;
	}

	private void createGantt ( ArrayList<Item> items ) throws IOException
	{
		itemsSize = items.size ();

		ArrayList<GanttLinks.GanttLink> ganttLinks;
		ganttLinks = new GanttLinks().getGanttLinks ( items, ctx );
	    ArrayList<GanttLinks.GanttName> ganttNames =
			    GanttLinks.getGanttNames ( items, MAX_LABEL_CHARS, '\u0085' );
		fillGraphTimes ();
		if ( createPages() )
		{
			int index = 0;
			for ( Item item : items )
				addItemColumn ( item, ganttNames.get ( index ), index++ );
			for ( GanttLinks.GanttLink link : ganttLinks )
				drawLink ( link );

			for ( PDPage page : pages )
				page.flush ();
		}
	}

	/**
	 * Returns false only when an IOException escapes; an empty item list still returns true.
	 */
	boolean addGantt ( ArrayList<Item> items )
	{
		boolean res = true;
		try
		{
			createGantt ( items );
		} catch ( IOException e )
		{
			res = false;
			Debug.error( "PdfGantt addGantt IOException " + e.getLocalizedMessage () );
		}
		return res;
	}

	private class PagedPoint
	{
		public final float y;
		final float topX;
		public final float x;
		final int pageNumber;

		/**
		 * Example: graphWidth 456 and topX 500 give page 1 and x = graphRight - 44.
		 */
		PagedPoint ( float yy, float xx )
		{
			y = yy;
			topX = xx;
			pageNumber = (int)( topX / graphWidth );
			x = graphRight - topX + pageNumber * graphWidth;
		}

		PagedPoint ( PagedPoint start, float dy, float dx )
		{
			this ( start.y + dy, start.topX + dx );
		}
	}
}
