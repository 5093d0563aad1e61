/*
 * Shared base for Preferences and Settings. Both read and write the same private SharedPreferences
 * file, "dayPlanningPrefs". saveParameter writes one int or boolean and commits it synchronously,
 * and Cloneable lets the subclasses' super.clone succeed.
 */
package symeto.dayplanning.common;

import android.content.Context;
import android.content.SharedPreferences;

abstract class PrefsBase implements Cloneable
{
    static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences("dayPlanningPrefs", Context.MODE_PRIVATE);
    }

    SharedPreferences.Editor getEditor(Context context)
    {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.edit();
    }

    void saveParameter(Context context, String keyName, int value)
    {
        SharedPreferences.Editor editor= getEditor(context);
        editor.putInt(keyName, value);
        editor.commit();
    }

    void saveParameter(Context context, String keyName, boolean value)
    {
        SharedPreferences.Editor editor= getEditor(context);
        editor.putBoolean(keyName, value);
        editor.commit();
    }


}
