/*
 * Renders a dependency chart of items across one or more PDF pages. Each item becomes a
 * 144-point-wide box on a diagonal, one 32-point row per item, and each dependency becomes an
 * arrow between two boxes. addGraph calls drawGraph, which sizes rows and pages, creates every
 * page up front, draws all boxes and then all links. Positions are worked out in one tall graph
 * space whose y grows downward, and PagedPoint maps them to a page, so the layout fields set in
 * drawGraph must be ready before any point is built.
 */
package symeto.dayplanning.pdf;

import java.io.IOException;
import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DepLinks;
import symeto.dayplanning.model.Item;

import pdf.ui.CourierUtil;
import pdf.ui.PDPage;
import pdf.ui.PDRectangle;

 class PdfDependances extends PdfBase {
     private PDPage[] pages;
     /**
      * Longest name, in characters, that fits in 130 points, which leaves a margin inside the
      * 144-point box.
      */
     private int maxNameChars =  normalCourier.getMaxChars(130.0f);
     /**
      * Horizontal distance between the left edges of consecutive boxes; set in drawGraph.
      */
     private float hStep;
     private float widthPoints = centerBox.getWidth();
     private float graphHeight;
     private float graphTop;
     private float graphBottom;
     private float radius;
     /**
      * Largest horizontal inset of a link's end point from the box edge; scaled by the link's
      * endRatio in drawLink.
      */
     private float hRatioStep;

     PdfDependances(PdfMngr parent, PDRectangle rect, Day day, boolean isStandardUserFont) {
         super(parent, rect, day, isStandardUserFont);
     }

     private void drawItemRect(Item item, PagedPoint pp) throws IOException {
         if (item.isTask())  setUserFont(0, 14.0f);
         else setUserFont(2, 13.0f);
         setCurPage(pages[pp.pageNumber]);
         
         int col = 0;
         if(item.isTask()) col = PdfBase.getBackColorForPdf(item.getType());
         
         if (item.isEnabledTask()) {
             setNonStrokingColor(col);
             // The box runs from 4 to 28 points below the row top, leaving 4 points free above and
             // below inside the 32-point row.
             curPage.fillRect(pp.x,pp.y-28.0f,144.0f, 24.0f);
             setNonStrokingBlack();
         } else {
             setStrokingColor(col);
             // Disabled items get an outline in their colour; tasks get a 3-point outline,
             // non-task items keep colour 0 and a 1-point outline.
             curPage.setLineWidth(item.isTask() ? 3.0f : 1.0f);
             curPage.drawRect(pp.x,pp.y-28.0f,144.0f, 24.0f);
         }
         int txtCol = Shared.getTextColor(item.isEnabled(), item.isErroneous(), item.isCritical()); 
         setNonStrokingColor(PdfBase.getColorForPdf(txtCol));
         
         drawCenteredText(ItemUtil.getCheckedName(item), pp);
     }
 

    private void drawCenteredText(String text, PagedPoint pp) throws IOException {
         curPage.beginText();
         text = CourierUtil.ellipsizeTooLong(text, maxNameChars);
         // Centres the clipped text between the box's left and right edges; the baseline sits 20.8
         // points below the row top, inside the box.
         float xx = normalCourier.getXForText(0, text, pp.x,pp.x+ 144.0f, true);
         curPage.moveTextPositionTo(xx, pp.y - 20.8f);
         curPage.drawString(text);
          curPage.endText();
     }

     // draws a vertical line which may span several pages
     private void drawVertLine(PagedPoint start, PagedPoint end) throws IOException {
         float xx = start.x;
         
         // A forward span goes down through the pages, so it runs from start.y to the graph
         // bottom, crosses whole intermediate pages, and ends at end.y; the backward branch
         // mirrors this upward.
         if (start.pageNumber <= end.pageNumber) {
             for(int ii = start.pageNumber; ii <= end.pageNumber;ii++) {
                 setCurPage(pages[ii]);
                 float y1 = (ii == start.pageNumber) ? start.y : graphTop;
                 float y2 = (ii == end.pageNumber) ? end.y : graphBottom;
                 curPage.drawLine(xx, y1, xx, y2);
             }
         } else {
             for(int ii = start.pageNumber; ii >= end.pageNumber;ii--) {
                 setCurPage(pages[ii]);
                 float y1 = (ii == start.pageNumber) ? start.y : graphBottom;
                 float y2 = (ii == end.pageNumber) ? end.y : graphTop;
                 curPage.drawLine(xx, y1, xx, y2);
             }             
         }
         
     }
     
     private void drawGraph(ArrayList<Item> items) throws IOException {
         int nbItems = items.size();
         // Whole rows that fit in the data area; for example a 650-point area gives 20 rows and
         // graphHeight 640, and the 10-point remainder stays unused.
         int itemsPerPage = (int) ((topData - bottomData)/ 32.0f);
         graphTop = topData;
         graphHeight = itemsPerPage * 32.0f;
         graphBottom = graphTop - graphHeight;
         // Ceiling division; 41 items at 20 per page give 3 pages.
         int nbPages = (nbItems + itemsPerPage -1) / itemsPerPage;
         String title = ctx.getString(R.string.dependences);
         pages = new PDPage[nbPages];
         for(int ii = 0; ii < nbPages; ii++) {
            String txt = title + ((ii == 0) ? "" : " (" + (ii + 1) + ")");
             addDocPage(txt);
             pages[ii] = curPage;
         }
         // With no items the loop made no pages, so one titled blank page is added and flushed
         // instead.
         if (nbPages == 0) {
             addDocPage(title);
             curPage.flush();
             return;
         }
         
         float colWidth = (widthPoints - 144.0f);
         // Spreads nbItems+1 steps over the width left after the last box; with 500 points and 10
         // items, hStep is about 32.4 and the last box ends near 451.5.
         hStep = colWidth / (nbItems + 1);
         // Keeps the corner radius at most half a step, so curves fit between neighbouring
         // columns.
         radius = (4.0f < (hStep/2)) ? 4.0f : hStep / 2; 
         hRatioStep = Math.min(hStep - radius, 144.0f);
         for(int ii = 0; ii < items.size(); ii++) {
             PagedPoint pp = new PagedPoint(hStep*(ii+0.5f), ii*32.0f);
             Item item = items.get(ii);
             drawItemRect(item,pp);
         }
         // drawItemRect may leave a 3-point width, so every page is reset before any link is
         // drawn.
         for(PDPage pp:pages) pp.setLineWidth(1);
         DepLinks dep = new DepLinks();
         for(DepLinks.LinkData data:dep.getLinkDatas(items)) {
            drawLink(data);
         }
         // Pages are flushed only after all links, because any link may draw on any page.
         for(PDPage pp:pages) pp.flush();
     }

    private void drawLink(DepLinks.LinkData data) throws IOException {
         setLineProperties(data.isChainLink(), data.getLinkType());
         int start = data.startIndex;
         int end = data.endIndex;
         boolean inverted = start > end;
         
         float startX = hStep*(start+0.5f);
         if (!inverted) startX += 144.0f;
         // 0.875 of a row is the box bottom (28 of 32), so startRatio 0 starts at the bottom edge
         // and 1 at the top edge (4 of 32).
         float startY = (start + 0.875f - 0.75f*data.startRatio)*32.0f;
         PagedPoint pStart = new PagedPoint(startX,startY);
         
         float endX = hStep*(end+0.5f);
         endX += inverted ? hRatioStep * (1 - data.endRatio) : 144.0f - hRatioStep * (1 - data.endRatio);
         float endY = (end + 0.875f)*32.0f;
         // Forward links go to a box lower down and enter its top edge; backward links enter the
         // bottom edge.
         if (!inverted) endY -= 24.0f;
         PagedPoint pEnd = new PagedPoint(endX,endY);
         
         setCurPage(pages[pStart.pageNumber]);
         PagedPoint middle;
         if(inverted) {
             middle = new PagedPoint(endX,startY-radius);
             curPage.moveTo(pStart.x, pStart.y);
             curPage.lineTo(pEnd.x+radius, pStart.y);
             curPage.addBezier32(pEnd.x, pStart.y, middle.x, middle.y);
             curPage.stroke();
             // drawVertLine leaves curPage on the end point's page, so the arrowhead below lands
             // on that page.
             drawVertLine(middle,pEnd);
             // Wings 3 points below the tip make the arrow point up, toward the earlier item.
             curPage.moveTo(pEnd.x-1, pEnd.y-3);
             curPage.lineTo(pEnd.x, pEnd.y);
             curPage.lineTo(pEnd.x+1, pEnd.y-3);
             curPage.stroke();
         } else {
             middle = new PagedPoint(endX,startY+radius);
             curPage.moveTo(pStart.x, pStart.y);
             curPage.lineTo(middle.x-radius, pStart.y);
             curPage.addBezier32(pEnd.x, pStart.y, middle.x, middle.y);
             curPage.stroke();
             drawVertLine(middle,pEnd);
             // Wings 3 points above the tip make the arrow point down, into the top of the later
             // box.
             curPage.moveTo(pEnd.x-1, pEnd.y+3);
             curPage.lineTo(pEnd.x, pEnd.y);
             curPage.lineTo(pEnd.x+1, pEnd.y+3);
             curPage.stroke();
         }
         
         
     }

     private void setLineProperties(boolean isChainLink, int type) throws IOException {
         float[] dash = {}; 
         if(isChainLink) dash = new float[] {2,1}; 
         float lineWidth = 1;
         if (isChainLink) lineWidth = 2;
         int stroke = isChainLink ? 11550720 : PdfDependances.this.getStrokeColor(type);
         // Set on every page because one link can cross pages; this leaves curPage on the last
         // page, which is why drawLink sets it again.
         for (PDPage ppp:pages) {
          curPage = ppp;
          curPage.setLineDashPattern(dash, 0);
          curPage.setLineWidth(lineWidth);
          setStrokingColor(stroke);
         }
     }

     boolean addGraph(ArrayList<Item> items) {
         try {
             drawGraph(items);
             return true;
         } catch (IOException e) {
             Debug.error("PdfDependances addGantt IOException " + e.getLocalizedMessage());
             return false;
         }
     }


    private int getStrokeColor(int type) {
        if(type == 2) return 8323327;
        if(type == 0) return 16711680;
        return 0;
    }

    // point in graph coordinates, mapped to its page and the y position on that page
    private class PagedPoint {
         final int pageNumber;
         public final float x;
         public final float y;

         PagedPoint(float xx,float yy) {
             x = xx;
             // With graphHeight 640, graph y 672 falls on page 1 and maps to graphTop - 32.
             pageNumber = (int) (yy/graphHeight);
             y = (graphTop - yy) + pageNumber * graphHeight;
         }

         
     }
}
