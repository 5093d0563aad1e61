/*
 * String-resource lookups with small text tweaks, checks of file names and labels for forbidden
 * characters, and checkNewItemName, which splits a proposed name into a base and a "#N" suffix and
 * picks a number not yet used in a set of names.
 */
package symeto.dayplanning.common;

import java.util.TreeSet;

import symeto.dayplanning.root.Global;

public class Util {
    /**
     * Looks up string resource res through the application-wide resources held by Global.
     */
    public static String tr(int res){
        return Global.getResources().getString(res);
    }
    public static String trSp(int res){
        String txt = tr(res);
        txt += " ";
        return txt;
    }

    /**
     * Lower-cases only the first character of the resource text.
     */
    public static String trMin(int res) {
        String txt = tr(res);
        char[] firstChar = new char[1];
        firstChar[0] = Character.toLowerCase(txt.charAt(0));
        String firstMin = new String(firstChar);
        return firstMin + txt.substring(1);
    }

    public static boolean checkFileName(String name) {
        if (Shared.isNullOrEmpty(name)) return false;
        // Rejects quotes, backslash, slash, * ? < > | : ; and control characters 0x00 to 0x1F
        // anywhere in the name.
        return name.matches("[^\"\\\\/*?<>|:;\\x00-\\x1F]*");
    }

    /**
     * Null and empty labels pass; only ; < > and control characters are rejected.
     */
    public static boolean checkLabel(String label) {
        if (label == null) return true;
        return label.matches("[^;<>\\x00-\\x1F]*");
    }

    public static boolean checkItemName(String nameProposal) {
        if (Shared.isNullOrEmpty(nameProposal)) return false;
        return checkLabel(nameProposal);
    }

    /**
     * Gives the suffix to use, or null when the base name is free. An unchanged name keeps its
     * suffix. A taken full name gets the next free number after its own: "Task#2" with Task,
     * Task#2 and Task#3 taken tries #3, then returns "#4".
     */
    public static String checkNewItemName(String newItemName, String oldItemName, TreeSet<String> allNames){
        String suffix = null;
        String baseName = getNameWithoutSuffix(newItemName);
        suffix = getSuffix(newItemName, baseName);
        if (newItemName.equals(oldItemName)){
            return suffix;
        }
        if (Shared.isNullOrEmpty(baseName) || checkDuplicate(baseName, allNames)){
            //test duplicate
            if (checkDuplicate(newItemName, allNames)){
                //il faut changer le suffixe "simplement"
                //chercher un suffixe unique
                int val = 0;
                if (suffix != null) {
                    if (suffix.length() > 1)
                        val = Shared.positiveNumber(suffix.substring(1));
                }
                do{
                    val++;
                    suffix = "#" + val;
                } while(checkDuplicate(baseName + suffix, allNames));
            }
        } else {
            return null;
        }
        return suffix;
    }

    private static boolean checkDuplicate(String sensNewItem, TreeSet<String> allNames) {
        if (allNames == null) return false;
        return allNames.contains(sensNewItem);
    }

    /**
     * Expects baseName to be a prefix of newItemName; the rest, e.g. "#3", is the suffix, or null
     * if nothing remains.
     */
    public static String getSuffix(String newItemName, String baseName) {
            int idx = baseName.length();
            String suffix = null;
        if (newItemName.length() == idx) suffix = null;
        else suffix = newItemName.substring(idx);
        return suffix;
    }

    /**
     * Strips "#N" only when N parses above 0, so "Task#3" gives "Task" but "Task#0", "Task#x" and
     * "Task#" stay whole.
     */
    public static String getNameWithoutSuffix(String newItemName) {
        int idx = newItemName.lastIndexOf("#");
        String firstPart = newItemName;
        if (idx >= 0  &&  idx < newItemName.length() -1){
            String name = newItemName.substring(idx + 1);
            if (Shared.positiveNumber(name) > 0) firstPart = newItemName.substring(0, idx);
        }
        return firstPart;
    }
}
