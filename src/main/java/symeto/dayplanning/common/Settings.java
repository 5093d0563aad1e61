/*
 * A singleton holds two display settings, a duration step and a task line height. getSettings
 * loads it lazily from the shared preference file, with the line height defaulting to a pixel size
 * scaled from the px100 dimension resource. Each setter saves at once. cloneSettings takes a
 * snapshot, isClone compares against it, and restoreOldSettings writes it back.
 */
package symeto.dayplanning.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import symeto.dayplanning.R;

/*
** quelques paramètres pour le presentation et l'ergonomie
** timeStep : pas du réglage de la durée (1, 5 , 10, 15 mns)
** lineHeight : hauteur d'une ligne de tache
*/
public class Settings extends PrefsBase implements Serializable
{
    private int timeStep;
    private int lineHeight;
    private static Settings settings;
    
    private Settings(int timeStep, int lineHeight)
    {
        this.timeStep = timeStep;
        this.lineHeight = lineHeight;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // permet l'accès à la méthode protégée de higher class
        return super.clone();
    }


    public Settings cloneSettings()
    {
        try {
            return (Settings) clone();
        } catch (CloneNotSupportedException e) {
            Debug.error("Settings cloneSettings Exception " + e.getLocalizedMessage());
        }
        return null;
    }

    public boolean isClone(Settings other)
    {
        if (other == null) return false;
        return ((timeStep == other.timeStep) && (lineHeight == other.lineHeight));
    }
    
    public int getTimeStep() { return timeStep; }
    public int getLineHeight() { return lineHeight; }

    /**
     * Rounds down to an allowed step: 3 gives 1, 7 gives 5, 12 gives 10, 40 gives 15.
     */
    public void setTimeStep(Context context, int target)
    {
        if (target < 5) timeStep = 1;
        else if (target < 10) timeStep = 5;
        else if (target < 15) timeStep = 10;
        else timeStep = 15;
        saveParameter(context,"keyTimeStep", timeStep);
    }

    public void setLineHeight(Context context, int target)
    {
        // Stored without bounds; getMinLineHeight and getMaxLineHeight are not applied here.
        lineHeight = target;
        saveParameter(context,"keyLineHeight", target);
    }
    /**
     * Puts the old values back, in this instance and in storage.
     */
    public void restoreOldSettings(Context context, Settings old)
    {
        if (old != null) {
            timeStep = old.timeStep;
            lineHeight = old.lineHeight;
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt("keyTimeStep", old.timeStep);
            editor.putInt("keyLineHeight", old.lineHeight);
            editor.commit();
        } else Debug.error("Settinhs restoreOldSettings old null");
    }
    
    // facteur d'échelle : taille en pixels de la dimension px100, divisée par 100
    private static float getSizeFactor(Context context)
    {
        // Pixels per nominal unit: if px100 resolves to 150 pixels, the factor is 1.5.
        return context.getResources().getDimension(R.dimen.px100)/100;
    }

    private static int getDefaultLineHeight(Context context)
    {
        // Rounded to nearest, e.g. factor 1.5 gives 60.5, truncated to 60; the min and max below
        // truncate without rounding, giving 36 and 187 for the same factor.
        return (int)((40*getSizeFactor(context)+0.5F));
    }

    public int getMinLineHeight(Context context)
    {
        return (int)(24*getSizeFactor(context));
    }

    public int getMaxLineHeight(Context context)
    {
        return (int)(125*getSizeFactor(context));
    }

    private static void createSettings(Context context)
    {
        SharedPreferences sp = PrefsBase.getSharedPreferences(context);
        // The time step defaults to 5 when nothing is stored.
        int timeStep = sp.getInt("keyTimeStep", 5);
        int lineHeight = sp.getInt("keyLineHeight", getDefaultLineHeight(context));
        settings = new Settings(timeStep, lineHeight); 
    }

     public static Settings getSettings(Context context)
    {
        // Only the first call reads storage; later calls return the same instance.
        if (settings == null) createSettings(context);
        return settings;
     }
}
