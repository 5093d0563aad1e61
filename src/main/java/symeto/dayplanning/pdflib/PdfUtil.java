/*
 * Factory helpers that each build and return a new android Paint, set up for text, filled shapes,
 * solid strokes or a 2:1 dashed stroke, plus a helper that decodes a drawable resource into a
 * Bitmap. No Paint is shared between calls, so a caller may change one returned painter without
 * affecting any other.
 */
package symeto.dayplanning.pdflib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

public class PdfUtil
    {
    public static Paint getBlackTextPainter(float size, int flags)
        {
        return getTextPainter(Color.BLACK, size, flags);
        }


    public static Paint getTextPainter(int colour,float  size, int flags)
        {
        Paint p = new Paint();
        p.setTextSize(size);
        // The flags are Typeface style constants such as Typeface.BOLD, applied to the default
        // typeface.
        p.setTypeface(Typeface.defaultFromStyle(flags));
        p.setColor(colour);
        return p;
        }


    public static Paint getFillPainter(int colour)
        {
        Paint p = new Paint();
        p.setColor(colour);
        p.setStyle(Style.FILL);
        return p;
        }


    public static Paint getBlackStrokePainter(float stroke)
        {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Style.STROKE);
        p.setStrokeWidth(stroke);
        return p;
        }


    public static Paint getStrokePainter(int colour, float stroke)
        {
        Paint p = new Paint();
        p.setColor(colour);
        p.setStyle(Style.STROKE);
        p.setStrokeWidth(stroke);
        return p;
        }


    public static Paint getDash21StrokePainter(int colour, float stroke, float step)
        {
        Paint p = getStrokePainter(colour, stroke);
        // The dash pattern draws 2×step, then leaves step blank, starting at phase 0; step 3 gives
        // 6-point dashes with 3-point gaps.
        p.setPathEffect(new DashPathEffect(new float[] { step*2, step }, 0));
        return p;
        }


    public static Bitmap getBitmap(Resources resources, int id)
        {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decodes the full pixels, not only the bounds; BitmapFactory returns null when the
        // resource cannot be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, id, options);
        }
    }
