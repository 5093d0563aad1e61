/*
 * Static helpers shared across the app: choosing tile backgrounds and colours by colour type and
 * enabled state, fitting text to a pixel width or a character count, small null-tolerant string
 * and number utilities, and a styled header-plus-text span. The only shared state is two constant
 * lookup tables, and the drawable table is laid out so that getBackIndex maps a colour type and an
 * enabled flag straight into it.
 */
package symeto.dayplanning.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;

import symeto.dayplanning.R;

public class Shared {
    /**
     * Fourteen entries: indices 0 to 6 serve enabled colour types and 7 to 13 disabled ones, so a
     * disabled type sits 7 positions later.
     */
    private static final int[] backResources = {
        R.drawable.back_type0,
        R.drawable.back_type1,
        R.drawable.back_type2,
        R.drawable.back_type3,
        R.drawable.back_type4,
        R.drawable.back_type5,
        R.drawable.back_type6,
        R.drawable.back_type0,
        R.drawable.back_type1_disabled,
        R.drawable.back_type2_disabled,
        R.drawable.back_type3_disabled,
        R.drawable.back_type4_disabled,
        R.drawable.back_type5_disablede,
        R.drawable.back_type6_disabled
    };
    /**
     * Seven colours, one per colour type 0 to 6, matching the enabled half of backResources.
     */
    private static final int[] colors = {
            Color.WHITE,
            Color.rgb(255, 193, 122),
            Color.rgb(130, 238, 255),
            Color.rgb(96, 255, 117),
            Color.rgb(255, 198, 198),
            Color.rgb(224, 193, 255),
            Color.rgb(200, 184, 176)
    };

    public static int getBackResource(int colorType, boolean enabled){
        return getBackResource(getBackIndex(colorType, enabled));
    }

    /**
     * An index outside the table gives 0 instead of throwing, e.g. colour type 7 when enabled.
     */
    public static int getBackResource(int index) {
        int res = 0;
        if (index >= 0  &&  index < backResources.length)
            res = backResources[index];
        return res;
    }

    public static int[] getBackColors() {
            return colors;
    }
    /**
     * An out-of-range index falls back to entry 0, white.
     */
    public static int getBackColor(int index) {
        if (index < 0 || index >= colors.length) index = 0;
        return colors[index];
    }

    public static float getTextLength(String str, Paint paint) {
        if (str == null) return 0;
        return paint.measureText(str);
    }

    /**
     * Counts how many leading characters of text fit within maxWidth pixels, measured forward with
     * paint.
     */
    public static int getMaxChars(String text, float maxWidth, Paint paint) {
        return paint.breakText(text, true, maxWidth, new float[1]);
    }

    /**
     * Gives text unchanged when it fits, null when text is null, the width is not positive or at
     * most 2 characters fit, else a middle ellipsis. With 10 of 20 characters fitting, sub is 5
     * and the first pass keeps 4 leading and 4 trailing characters, 9 in all; glyph widths differ,
     * so that is measured again and, if still too wide, a second pass keeps 3 on each side without
     * measuring again.
     */
    public static String ellipsizeTooLong(String text, float spaceWidth, Paint valuePaint) {
        String outText = text;
        if (text == null || spaceWidth <= 0){
            outText = null;
        }
        else {
            int maxCount = getMaxChars(text, spaceWidth, valuePaint);
            if (maxCount == text.length()) {
                //ok reste sur une seule ligne
            } else {
                if (maxCount <= 2) {
                    //vraiment pas assez de place
                    outText = null;
                } else {
                    int sub = maxCount / 2;
                    outText = text.substring(0, sub - 1) + "\u2026" + text.substring(text.length() - sub + 1);
                    maxCount = getMaxChars(outText, spaceWidth, valuePaint);
                    if (maxCount == outText.length()) {
                        //ok, on garde outText
                    } else {
                        //on tasse une 2eme fois car le 1er passage ne suffit pas
                        outText = text.substring(0, sub - 2) + "\u2026" + text.substring(text.length() - sub + 2);
                    }
                }
            }
        }
        return outText;
    }

    /**
     * Counts characters, not pixels: a 20-character name with maxSize 12 keeps its first 6, an
     * ellipsis and its last 4, i.e. maxSize minus 1 characters.
     */
    static public String ellipsize(String name, int maxSize) {
        String retStr = name;
        if (name != null && name.length() > maxSize) {
            retStr = name.substring(0, maxSize - 6) + "\u2026" + name.substring(name.length() - 4);
        }
        return retStr;
    }

    /**
     * Replaces each ASCII space with U+00A0, the no-break space, so layout does not wrap the text
     * there.
     */
    public static String setInsecable(String resu) {
        StringBuilder sb = new StringBuilder(resu);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == ' ') {
                sb.setCharAt(i, (char) 160);
            }
        }
        return sb.toString();
    }


    /**
     * Keeps only the first line and appends " .../" to show more follows; single-line text and
     * null come back as given.
     */
    static public CharSequence packText(CharSequence name) {
        if (name == null) return name;
        CharSequence retStr = name;
        int idx = name.toString().indexOf("\n");
        if (idx >= 0) {
            retStr = name.subSequence(0, idx) + " .../";
        }
        return retStr;
    }

    public static boolean isMultilines(CharSequence name) {
        boolean res = false;
        if (name != null) {
            int idx = name.toString().indexOf("\n");
            if (idx >= 0) res = true;
        }
        return res;
    }
    public static String[] copyOf(String[] original, int newLength) {
        String[] copy = new String[newLength];
        System.arraycopy(original, 0, copy, 0, newLength);
        return copy;
    }

    /**
     * Gives 0 for null or blank text, the parsed value of the trimmed text, or null after a trace
     * when parsing fails, so callers must check for null; " 42 " gives 42.
     */
    public static Integer number(String text){
        Integer value = 0;
        if (text == null) return value;
        String strExtend = text.trim();
        if (strExtend.length() == 0) return value;
        try{
            value = Integer.parseInt(strExtend);
        } catch (NumberFormatException nfe){
            Debug.trace("NumberFormatexception for : " + strExtend + " - msg "+ nfe.getLocalizedMessage());
            value = null;
        }
        return value;
    }

    /**
     * Negatives and unparsable text give -1, while null or blank text gives 0 because number
     * returns 0 for them.
     */
    public static int positiveNumber(String text) {
        Integer value = number(text);
        if (value == null  ||  value < 0) value = -1;
        return value;
    }

    public static boolean isNullOrEmpty(String str) {
        if (str == null  ||  str.length() == 0) return true;
        return false;
    }

    public static String concat(String s1, String s2) {
        if (s1 == null) return s2;
        if (s2 == null) return s1;
        return s1 + s2;
    }

    /**
     * Null and empty count as equal, so equals(null, "") is true but equals(null, "a") is false.
     */
    public static boolean equals(String s1, String s2) {
        boolean s1empty = s1 == null || s1.length() == 0;
        boolean s2empty = s2 == null || s2.length() == 0;
        if (s1empty || s2empty) return s1empty == s2empty;
        return s1.equals(s2);
    }

    /**
     * Null sorts before any non-null string; two nulls are equal.
     */
    public static int compare(String note1, String note2) {
        if (note1 == null) return (note2 == null) ? 0 : -1;
        if (note2 == null) return 1;
        return note1.compareTo(note2);
    }

    /**
     * Only pieces closed by a semicolon are collected and empty pieces are kept: "a;;b;c" gives
     * "a", "", "b".
     */
    public static ArrayList<String> extractStrings(String rawString) {
        ArrayList<String> output = new ArrayList<>();
        if (rawString != null) {
            int pos = 0;
            int next = rawString.indexOf(";");
            while (next >= 0) {
                output.add(rawString.substring(pos, next));
                pos = next + 1;
                next = rawString.indexOf(";", pos);
            }
        }
        return output;
    }

    /**
     * Not now gives grey whatever the other flags; otherwise selected wins over red.
     */
    public static int getTextColor(boolean isNow, boolean isSelected, boolean isRed) {
        int color;
        if (!isNow) color = Color.GRAY;
        else {
            if (isSelected) {
                color = Color.rgb(127, 0, 255);
            } else {
                if (isRed) color = Color.RED;
                else color = Color.BLACK;
            }
        }
        return color;
    }

    /**
     * mainStr becomes an italic header in the header colour and size and must not be null, since
     * its length bounds those spans; insertedText follows in the normal size. Dimensions are cut
     * to whole pixels for AbsoluteSizeSpan.
     */
    public static SpannableString spanHeaderedText(Context context, String mainStr, CharSequence insertedText) {

        int headerColor;
        int mainLength;
        int sizeHeader;
        int sizeMain;
        headerColor = context.getResources().getColor(R.color.HeaderTextColor);
        mainLength = mainStr.length();
        sizeHeader = (int) context.getResources().getDimension(R.dimen.header_text);
        sizeMain = (int) context.getResources().getDimension(R.dimen.normal_text);
        String extend;
        if (insertedText != null) extend = mainStr + insertedText;
        else extend = mainStr;
        SpannableString spannable = new SpannableString(extend);
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, mainLength, 0);
        spannable.setSpan(new ForegroundColorSpan(headerColor), 0, mainLength, 0);
        //define text zize
        spannable.setSpan(new AbsoluteSizeSpan(sizeHeader), 0, mainLength, 0);
        if (insertedText != null) {
            spannable.setSpan(new AbsoluteSizeSpan(sizeMain), mainLength, spannable.length(), 0);
        }
        return spannable;
    }

    /**
     * Disabled types are offset by 7 into the disabled half of backResources: type 3 disabled
     * gives 10, back_type3_disabled.
     */
    public static int getBackIndex(int colorIndex, boolean enabled) {
        int index = 0;
        if (enabled) index = colorIndex;
        else index = colorIndex + 6 + 1;
        return index;
    }
}
