/*
 * Turns image data into what the PDF layer can embed: decodeAndroidResource decodes a drawable
 * resource, flattens transparency onto white, scales it to a given pixel height and JPEG-encodes
 * it into a PDJpeg, while jpgDimensions reads only the size of an encoded image. Both use the
 * BitmapFactory bounds-only decode so no pixels are allocated when only sizes are needed.
 */
package pdf.os;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pdf.cos.IntPair;
import pdf.ui.PDJpeg;

/**
 *  Utility class for building jpeg image
 */
public class JpegFactory {
	
	public static PDJpeg decodeAndroidResource(Context context, int rid, int nbp) throws IOException {
		Resources res = context.getResources();
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // First pass reads only the resource's size, so the real decode below can pick a sample
	    // size.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, rid, options);
	    int height = options.outHeight;
	    int width = options.outWidth;
	    if ((height < 1) || (width < 1)) {
	    	PdfDebug.error("JpegFactory decodeAndroidResource bad image sizes w %d h %d", width, height);
			return null;
	    }
	    BitmapFactory.Options options2 = new BitmapFactory.Options();
	    // Coarse shrink at decode time, e.g. height 1000 and nbp 100 give a sample size of 10; the
	    // exact size comes later from createScaledBitmap.
	    options2.inSampleSize = height / nbp;
	    Bitmap bitmap  = BitmapFactory.decodeResource(res, rid, options2);
	    if (bitmap != null) {
		    // Decoded bitmaps are not mutable, so a mutable ARGB_8888 copy is needed before
		    // filterTransparency can call setPixel.
		    Bitmap bat = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		    if (bat != null) {
		    	filterTransparency(bat);
		    	// Keeps the aspect ratio with integer math, e.g. width 800, height 400, nbp 100
		    	// gives 200.
		    	int tw = nbp * width / height;
		        Bitmap bmp = Bitmap.createScaledBitmap(bat, tw, nbp, true);
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			    byte[] jpimage = bos.toByteArray();
			    return new PDJpeg(jpimage);
		    } else
			    PdfDebug.error("JpegFactory decodeAndroidResource rgbImage null");
	    }
	    // Reached when the decode gave no bitmap, and also after the copy failure logged above.
	    PdfDebug.error("JpegFactory decodeAndroidResource image problem");
		return null;
	}

	/**
	 * pdf jpeg do not deal with transparency so we turn it into white
	 */
	public static void filterTransparency(Bitmap bmp) {
	    int w = bmp.getWidth();
	    int h = bmp.getHeight();
        for (int x = 0; x < w; x++) {
	    	for (int y = 0; y < h; y++) {
	    		int pix = bmp.getPixel(x, y);
	    		int alpha = Color.alpha(pix);
	    		// Fully transparent pixels become white and fully opaque ones are left as they
	    		// are.
	    		if (alpha == 0) {
	    			bmp.setPixel(x, y, Color.WHITE);
	    		} else if (alpha < 255) {
	    			// Blends the color over white in proportion to alpha, e.g. red 0 at alpha 128
	    			// gives 255 - 255*128/255 = 127.
	    			int r = 255 - (255 - Color.red(pix)) * alpha / 255;
	    			int g = 255 - (255 - Color.green(pix)) * alpha / 255;
	    			int b = 255 - (255 - Color.blue(pix)) * alpha / 255;
	    			bmp.setPixel(x, y, Color.argb(255, r, g, b));
	    		}
	    	}
	    }
	}
	 
	/**
	 * returns width and height of an encoded image
	 */
	public static IntPair jpgDimensions(byte[] bytes) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;    
		// Only the bounds are decoded; the sizes are returned as reported, without the check done
		// in decodeAndroidResource.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int height = options.outHeight;
		int width = options.outWidth;
		return new IntPair(width, height);
	}

}
