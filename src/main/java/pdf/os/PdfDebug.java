/*
 * Static logging helper over android.util.Log whose tag and trace switch are shared by every
 * caller and can be changed at any time through configure. Errors are always written at error
 * level, while traces go out at info level only while tracing is on; the int overloads build their
 * text with String.format first.
 */
package pdf.os;

import android.util.Log;

/**
 * Logger class, based on android Log
 *
 */
public class PdfDebug {
	private static String TAG = "PdfTest";
	private static boolean traceOn = true;
	
	/**
	 * choose TAG and active trace
	 */
	public static void configure(String tag, boolean deb) {
		TAG = tag;
		traceOn = deb;
	}
	
	public static void error(String txt) {
		Log.e(TAG, "Error :" + txt);
	}

    public static void trace(String txt) {
        if (traceOn) {
            Log.i(TAG, "Logi :" + txt);
        }
    }

	public static void error(String txt, int a, int b) {
        // Formats and logs even when tracing is off, since errors ignore traceOn.
        String str = String.format(txt, a, b);
		error(str);
	}

	public static void trace(String txt, int a) {
		if (traceOn) {
			// A format with no int placeholder still shows the value, e.g. trace("count", 3) logs
			// "count : 3".
			if (!containsD(txt))
				txt += " : %d";
	        String str = String.format(txt, a);
			trace(str);
        }
	}
	
	public static void trace(String txt, int a, int b) {
		if (traceOn) {
	        String str = String.format(txt, a, b);
			trace(str);
		}
	}
	
	/**
	 * true if the format already holds an int placeholder
	 */
	private static boolean containsD(String s) {
		return s.contains("%d") || s.contains("%1$d");
	}
}
