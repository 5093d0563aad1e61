/*
 * Draws a day's items as a staircase of labelled boxes, one row and one column step per item, with
 * arrows for the dependency links between them. setCurrentDay loads the items and rebuilds the
 * links, and setNewZooms derives the steps, radius and paints. setNameRect, onDraw and onMeasure
 * all read those values.
 */
package symeto.dayplanning.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;

import symeto.dayplanning.common.Shared;
import symeto.dayplanning.items.ItemUtil;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DepLinks;
import symeto.dayplanning.model.Item;

public class DependencesView extends GraphView
{
	public DependencesView(Context context)
	{
		super(context);
		eventPaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public void setCurrentDay(Day curDay)
	{
		super.setCurrentDay(curDay);
		if (nbItems>0)
		{
			DepLinks depLinks = new DepLinks();
			linksList = depLinks.getLinkDatas(items);
		}
		else linksList = new ArrayList<>(); // a day with no items draws no links of the one before
	}
	
	@Override
	public void setNewZooms(float hZoom, float vZoom)
	{
		vStep = getVstep(vZoom);
		if (nbItems > 0)
		{
			labelsWidth = getLabelsWidth(hZoom,0);
			// Integer share of the width left after the labels, raised to at least vStep; for
			// example, 1080 px, labels 300 and 10 items give 78, which is lifted to 90 when vStep
			// is 90.
			hStep = (widthPixels - labelsWidth) / nbItems;
			if (hStep<vStep) hStep = vStep;
			float minZoom = Math.min(hZoom,vZoom);
			zoomedWidthUnity = getWidthUnity(minZoom);
			radius = zoomedWidthUnity * 6; 
			textPaint.setTextSize(getSmallTextSize(minZoom));
			// Dashes are radius/3 long with gaps of radius/6, so chain links scale with the zoom.
			float dashes[] = {radius / 3, radius / 6};
			PathEffect effect = new DashPathEffect(dashes,0);
			dashPaint.setPathEffect(effect);
			dashPaint.setStrokeWidth(zoomedWidthUnity * 2);
			dashPaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(zoomedWidthUnity);
			linePaint.setStyle(Paint.Style.STROKE);
			eventPaint.setStrokeWidth(zoomedWidthUnity);
		}
		super.setNewZooms(hZoom,vZoom);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		for (int i=0; i<nbItems; i++)
		{
			//Place names rectangles
			Item item = items.get(i);
			
			textPaint.setColor(Shared.getTextColor(item.isEnabled(),
					item.isErroneous(),item.isCritical()));
			Paint paint;
			if (!item.isTask())
			{
				//Events
				paint = eventPaint;
				textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			}
			else
			{
				//Tasks
				textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				int type = item.getType();
				// Task types start at 1, hence the offset. Enabled tasks are filled and disabled
				// ones are only outlined.
				paint = typePaints[type-1];
				if (item.isEnabled()) paint.setStyle(Paint.Style.FILL);
				else
				{
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(zoomedWidthUnity * 2);
				}
			}
			
			setNameRect(i);
			canvas.drawRect(nameRect,paint);
			
			String name = ItemUtil.getCheckedEllipsizedName(item,13);	
			canvas.drawText(name,nameRect.left + vStep/12.f,
					nameRect.bottom - vStep * 3 / 40.f,textPaint);
		}

		float boxXWidth = 2 * radius;
		float boxYWidth = 2 * radius;
		
		float widthHeightUnits = getWidthUnity(Math.min(hZoom,vZoom));
		float arrowWidth = widthHeightUnits;
		float arrowHeight = 3 * widthHeightUnits;
		float startLinkWidth = Math.min(hStep,labelsWidth) * 3 / 4f;
		for (DepLinks.LinkData linkData : linksList)
		{	
			// A link to an earlier item leaves the left edge of its start box and climbs to the
			// bottom of the end box. Otherwise it leaves the right edge and drops to the top of
			// the later box. startRatio sets the height on the start box and endRatio the offset
			// inside the end box.
			boolean reverse = linkData.startIndex > linkData.endIndex;

			setNameRect(linkData.startIndex);
			float startX = reverse ? nameRect.left : nameRect.right;
			float startY = nameRect.bottom - vStep * 3 / 4f * linkData.startRatio;
			setNameRect(linkData.endIndex);
			float endX = reverse ? nameRect.left + (1.f - linkData.endRatio) * startLinkWidth :
					nameRect.right - (1.f - linkData.endRatio) * startLinkWidth;
			float endY = reverse ? nameRect.bottom : nameRect.top;
			path.reset();
			path.moveTo(startX,startY);
			if (reverse)
			{
				rectF.set(endX,startY-boxYWidth,endX+boxXWidth,startY);
				// The quarter arc runs from the bottom of the oval to its left side and turns the
				// horizontal run upward at endX. arcTo joins it to the current point with a
				// straight line, and then two strokes meet at an upward tip.
				path.arcTo(rectF,90,90);
				path.lineTo(endX,endY);
				path.lineTo(endX - arrowWidth,endY + arrowHeight);
				path.moveTo(endX + arrowWidth,endY + arrowHeight);
				path.lineTo(endX,endY);
			}
			else
			{
				rectF.set(endX-boxXWidth,startY,endX,startY+boxYWidth);
				// The quarter arc runs from the top of the oval to its right side and turns the
				// run downward at endX, ending in a downward arrowhead.
				path.arcTo(rectF,270,90);
				path.lineTo(endX,endY);
				path.lineTo(endX - arrowWidth,endY - arrowHeight);
				path.moveTo(endX + arrowWidth,endY - arrowHeight);
				path.lineTo(endX,endY);
			}
			
			// link type 2: erroneous, 0: critical
			int linkType = linkData.getLinkType();
			int linkColor = Shared.getTextColor(true,linkType==2,
					linkType==0);
			if (linkData.isChainLink())
			{
				dashPaint.setColor(linkColor);
				canvas.drawPath(path,dashPaint);
			}
			else
			{
				linePaint.setColor(linkColor);
				canvas.drawPath(path,linePaint);
			}
		}
	}
	
	/**
	 * Row i spans vStep*i to vStep*(i+1), inset by vStep/8; with vStep 80, hStep 100, labels 300
	 * and i 2, this gives left 250, top 170, right 550 and bottom 230.
	 */
	private void setNameRect(int i)
	{
		int bottom = vStep * (i+1);
		float left = hStep / 2.f + hStep * i;
		float right = left + labelsWidth;
		float top = bottom - vStep;
		nameRect.set(left,top + vStep / 8.f,right,bottom - vStep / 8.f);
	}
	
	@Override
	protected void onMeasure(int wms,int hms)
	{
		// Measure specs are ignored, and the height keeps one extra row.
		setMeasuredDimension(labelsWidth + hStep * nbItems,vStep * (nbItems + 1));
	}
	
	@Override
	protected PointF getDefaultZooms()
	{
		// At least 1, so an empty day never divides by zero; one zoom fits both the width and the
		// height less 140 width units.
		int nbUnits = Math.max(nbItems * getVstep(1.f),1);
		float zoom = Math.min(widthPixels / (labelsWidth + (float)nbUnits),
				(heightPixels - 140 * widthUnity) / nbUnits);
		return new PointF(zoom,zoom);
	}
	
	private float zoomedWidthUnity; 
	private float radius;
	/**
	 * Starts empty, so a draw before setCurrentDay draws no links.
	 */
	private ArrayList<DepLinks.LinkData> linksList = new ArrayList<>();
	private final RectF rectF = new RectF();
	private final RectF nameRect = new RectF();
	private int hStep;
	private int vStep;
	private final Paint eventPaint = new Paint();
	private final Paint dashPaint = new Paint();
	private final Paint linePaint = new Paint();
}
