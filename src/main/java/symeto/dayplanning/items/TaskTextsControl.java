/*
 * Read-only text lines tied to an item: the base class stores the item and refuses selection,
 * while each nested subclass builds its own text. Margins shows an item's free and total slack as
 * durations. DaysRangeLine draws one item on one day in the days range view, with its icon, its
 * type background and a grey tint on days not worked.
 */
package symeto.dayplanning.items;

import android.content.Context;
import android.view.View;

import symeto.dayplanning.R;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;
import symeto.dayplanning.datecoded.DaysRangeActivity;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.Item;

public abstract class TaskTextsControl extends BaseControl {

	protected Item curItem;

	@Override
	public boolean isSelectable() {
		// Lines built on this class display information only and cannot be selected.
		return false;
	}
	
	TaskTextsControl(boolean isFont, int uid, int labelID, Item curItem) {
		super(isFont, uid, labelID);
		this.curItem = curItem;
	}
	

	static class Margins extends TaskTextsControl
	{
		Margins(Item curItem) {
			super(true, 109, R.string.margins, curItem);
			this.curItem = curItem;
		}

		@Override protected CharSequence getText(Context context, boolean isExpanded) {
			// Both values come from margins stored on the item, formatted as durations and joined
			// by " - ".
			return Util.trSp(R.string.free) + MyDateFormat.durationString(curItem.getFreeMargin())
					+ " - "
					+ Util.trSp(R.string.total) + MyDateFormat.durationString(curItem.getTotalMargin())
					;
		}
		

	}

	public static class DaysRangeLine extends TaskTextsControl {

		public DaysRangeLine(Day curDay, Item curItem) {
			// The identifier combines the day's date with the item uid, so the same item gets a
			// distinct line on each day.
			super(false, DaysRangeActivity.getItemLineUId(curDay.getDate(), curItem.getUid()), 0, curItem);
			this.curDay = curDay;
		}

		private final Day curDay;

		@Override protected int getTextIconId() {
			// The icon depends on the item, as chosen by ItemUtil.getPinPerIcon.
			return ItemUtil.getPinPerIcon(curItem);
		}


		@Override protected CharSequence getText(Context context, boolean isExpanded) {
			return ItemUtil.getSpannedItemText(context, curItem);
		}

		@Override
		protected int getBackResource() {
			return Shared.getBackResource(curItem.getType(), true);
		}

		@Override
		protected void fillView(View vw, boolean bExpanded, boolean bSelected) {
			// Days not worked get the grey rest colour as background before the base class fills
			// the view.
			if (!curDay.isWorked()) {
				vw.setBackgroundResource(R.color.GreyRest);
			}
			super.fillView(vw, bExpanded, bSelected);
		}

		@Override protected boolean hasSpecialLineHeight() {
			return true;
		}
	}
}
