/*
 * Helpers that turn planning items into display text, icons and a sort order. The text helpers
 * build labels from an item's name, place and times, and getSpannedItemText styles the time header
 * apart from the name. compareItems orders two items of the same day: first by start time, then,
 * for equal times, by the same-time chains that checkChain and predSameTimeChained follow through
 * the day.
 */
package symeto.dayplanning.items;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import symeto.dayplanning.R;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.model.BaseItem;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;

public class ItemUtil {

    /**
     * A null or empty name is replaced by a fixed placeholder, so the caller always gets text it
     * can show.
     */
    public static String getCheckedName(BaseItem baseItem) {
        String name = baseItem.getName();
        return Shared.isNullOrEmpty(name) ? "? ? ?" : name;
    }

    public static String getCheckedEllipsizedName(BaseItem baseItem, int nbchar) {
        return Shared.ellipsize(getCheckedName(baseItem), nbchar);
    }


    /**
     * A task shows its start and end times; any other item shows only its start time.
     */
    public static String getStartEnd(Item item) {
        if (item.isTask())
            return MyDateFormat.getStartEnd(item.getStartTime(), item.getEndTime());
        else
            return MyDateFormat.timeInDayString(item.getStartTime());
    }

    /**
     * The place is appended in angle brackets only when it is non-empty; a null name is
     * concatenated as it stands.
     */
    public static String getNameAndPlace(Item item) {
        String name = item.getName();
        String place = item.getPlace();
        return !Shared.isNullOrEmpty(place) ? name + " <" + place + ">" : name;
    }

    public static CharSequence getSpannedItemText(Context ctx, Item item) {
        // The non-breaking space keeps the time header and the name from being split across two
        // lines at that point.
        return spanHeaderItalicText(ctx, getStartEnd(item), "\u00a0" + getNameAndPlace(item));
    }

    private static SpannableString spanHeaderItalicText(Context ctx, String smallText, CharSequence text) {
        int sizeStartItem = smallText.length();
        int smallSize = (int)ctx.getResources().getDimension(R.dimen.small_text);
        int startColor = ctx.getResources().getColor(R.color.HeaderTextColor);
        int normalSize = (int)ctx.getResources().getDimension(R.dimen.normal_text);
        // A null text leaves only the header, so the normal-size span is skipped below.
        String resultText = text != null ? smallText + text : smallText;
        SpannableString spanText = new SpannableString(resultText);
        spanText.setSpan(new StyleSpan(Typeface.ITALIC), 0, sizeStartItem, 0);
        spanText.setSpan(new ForegroundColorSpan(startColor), 0, sizeStartItem, 0);
        spanText.setSpan(new AbsoluteSizeSpan(smallSize), 0, sizeStartItem, 0);
        if (text != null) {
            spanText.setSpan(new AbsoluteSizeSpan(normalSize), sizeStartItem, spanText.length(), 0);
        }
        return spanText;
    }

    /**
     * A delay of 0 returns the text unchanged; otherwise the translated delay label and the
     * formatted duration are appended in angle brackets.
     */
    public static String getLinkText(String text, int delay) {
        if (delay != 0)
            return text + " <" + Util.trMin(R.string.delay) + " " + MyDateFormat.durationString(delay) + ">";
        else
            return text;
    }

    /**
     * Two flags pick one of four icons: fixed time gives a pin and periodic instance gives the
     * periodic variant.
     */
    public static int getPinPerIcon(BaseItem item) {
        if(item.isFixedTime())
            return item.isPeriodicInstance() ? R.mipmap.pin_per : R.mipmap.pin_noper;
        else
            return item.isPeriodicInstance() ? R.mipmap.nopin_per : R.mipmap.nopin_noper;
    }

    /**
     * Negative puts item1 first. With equal start times, an item whose same-time chain reaches the
     * other item sorts after it, a chained item goes before an unchained one, and the uid breaks
     * any remaining tie.
     */
    public static int compareItems(Day day, Item item1, Item item2) {
        int result = item1.getStartTime() - item2.getStartTime();
        if (result == 0) {
            // The start-event check looks only at item2: a day holds one start event, uid 1, which
            // the rules below also put first when it is item1.
            if (item2.isStartEvent()) {
                return 333;
            }
            // A positive 222 means item1's chain reaches item2, so item1 goes after it; the
            // reversed call is negated, so item1 goes first when item2's chain reaches item1.
            result = checkChain(day ,item1, item2);
            if (result == 0) result = -checkChain(day, item2, item1);
            if (result == 0) {
                // Only a chained item1 against an unchained item2 is decided here; the opposite
                // case and the case where both or neither are chained fall to the uid difference.
                if (item1.hasChainLink() && !item2.hasChainLink()) {
                    return -111;
                } else
                    result = item1.getUid() - item2.getUid();
            }
        }
        return result;
    }

    /**
     * Walks back from item through links that keep the same start time and returns 222 if itemRef
     * is met, 0 if the walk ends first.
     */
    private static int checkChain(Day day, Item item, Item itemRef) {
        Item nextSameTime = predSameTimeChained(day, item);
        int nbLoop = 0;
        // The cap of 1000 steps ends the walk even if the links form a cycle.
        while (nextSameTime != null && nbLoop < 1000) {
            if (nextSameTime == itemRef)
                return 222;
            nbLoop++;
            nextSameTime = predSameTimeChained(day, nextSameTime);
        }
        return 0;
    }

    /**
     * A link counts only if its target exists in the day and starts at the same time; otherwise
     * null ends the walk.
     */
    private static Item predSameTimeChained(Day day, Item item) {
        if (item.hasChainLink()) {
            Item nextInChain = day.getItem(item.getChainedUid());
            if (nextInChain != null && nextInChain.getStartTime() == item.getStartTime())
                return nextInChain;
            else
                return null;
        } else
            return null;
    }


}
