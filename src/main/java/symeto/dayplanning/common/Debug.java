/*
 * Logs to Android under the tag "DayPlanning". Errors and warnings are always logged, while traces
 * are logged only while traceOn is true. The overloads format their int or boolean arguments into
 * the message and then pass it to the single-string method.
 */
package symeto.dayplanning.common;

import android.util.Log;

public class Debug {

    public static boolean traceOn;

    public static void error(String message) {
        Log.e("DayPlanning", "Error :" + message);
    }

    public static void error(String message, int i) {
        String use = message;
        // A message without a "%1$d" slot gets " : %1$d" appended, so error("Bad index", 4) logs
        // "Bad index : 4".
        if (!message.contains("%1$d")) use += " : %1$d";
        error(String.format(use, i));
    }

    public static void error(String message, int i, int j) {
        error(String.format(message, i, j));
    }

    public static void error(String message, int i, int j, int k) {
        error(String.format(message, i, j, k));
    }

    /**
     * The boolean prints as "true" or "false" after " : ".
     */
    public static void error(String message, boolean b) {
        error(message + " : " + (b ? "true" : "false"));
    }


    public static void warning(String message) {
        Log.w("DayPlanning", "Warning :" + message);
    }

    public static void trace(String message) {
        if (traceOn)
            Log.i("DayPlanning", "Logi :" + message);
    }

    public static void trace(String message, int curIndex) {
        if (traceOn) {
            String use = message;
            // Same slot rule as the one-int error overload.
            if (!message.contains("%1$d")) use += " : %1$d";
            trace(String.format(use, curIndex));
        }
    }

    public static void trace(String message, int oldIndex, int curIndex) {
        // Checking traceOn here skips the formatting work when tracing is off. The inner call
        // checks it again.
        if (traceOn)
            trace(String.format(message, oldIndex, curIndex));
    }

    public static void trace(String message, int oldIndex, int curIndex, int i) {
        if (traceOn)
            trace(String.format(message, oldIndex, curIndex, i));
    }

    public static void trace(String message, int oldIndex, int curIndex, int i, int j) {
        if (traceOn)
            trace(String.format(message, oldIndex, curIndex, i, j));
    }

    public static void trace(String message, int oldIndex, int curIndex, int i, int j, int k) {
        if (traceOn)
            trace(String.format(message, oldIndex, curIndex, i, j, k));
    }

    public static void trace(String message, boolean b) {
        if (traceOn)
            trace(message + " : " + (b ? "true" : "false"));
    }

}
