/*
 * Builds integer identifiers in separate numeric bands. Periodic items start at 1000, calendar
 * groups at 2000 plus 1000 per group, and selections at 20000.
 */
package symeto.dayplanning.common;

import java.io.Serializable;

import symeto.dayplanning.model.PeriodicItem;

public class UidBase implements Serializable {

	public static int UID_PERS_GROUP = 1000;
	public static int UID_LAST_PER = UID_PERS_GROUP + 1000;

	public static int getCalItemUid(int calGroup, int calItem) {
		// Example: group 1 and item 0 give 3000 + 0 + 1 = 3001.
		return UidBase.getCalGroupUid(calGroup) + calItem + 1;
	}

	public static int getPerControlUid(PeriodicItem item) {
		return UID_PERS_GROUP + item.getUid();
	}

	public static int getCalGroupUid(int calGroup) {
		return 2000 + calGroup * 1000;
	}

	public static int getSelecUid(int radio) {
		return 20000 + radio;
	}

}
