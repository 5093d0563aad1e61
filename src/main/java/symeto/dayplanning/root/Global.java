/*
 * Static holder of app-wide state: the Resources set from within this package, a permissions flag,
 * and a list of strings for Easter weeks. The list is extracted by Shared.extractStrings from the
 * translated easter_weeks string on the first call, then cached and reused.
 */
package symeto.dayplanning.root;

import android.content.res.Resources;

import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;

public class Global
    {
    private static Resources resources;
    private static boolean permsRequired;
    private static ArrayList<String> easterWeeksArray;


    public static Resources getResources()
        {
        return resources;
        }


    public static boolean isPermsRequired()
        {
        return permsRequired;
        }


    public static void setPermsRequired(boolean permsRequired)
        {
        Global.permsRequired = permsRequired;
        }


    public static ArrayList<String> getEasterWeeksArray()
        {
        if( easterWeeksArray==null)
            easterWeeksArray= Shared.extractStrings(Util.tr(R.string.easter_weeks));
        return easterWeeksArray;
        }


    static void setResources(Resources resources)
        {
        Global.resources = resources;
        }


    }
