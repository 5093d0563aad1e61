/*
 * Preferences rows that are not calendar entries: one switch for how weekend holidays are moved,
 * and the set of weekly rest days. Each row reads its state from Preferences whenever it draws its
 * text or menu, so no value is kept in the row itself. Actions write the new value back to
 * Preferences and then end the action through finishAction.
 */
package symeto.dayplanning.cals;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import symeto.dayplanning.R;
import symeto.dayplanning.central.BaseControl;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Preferences;

// element present dans le menu de preferences
abstract public class MiscCalControl extends BaseControl {
    /**
     * Menu resource handed back by getMenuId, so each nested row brings its own action menu.
     */
    private final int menuId;

    CalUtil calUtil = new CalUtil();

    @Override
    public int getMenuId() {
        return this.menuId;
    }

    /**
     * Private, so only the nested classes below can extend this one.
     */
    private MiscCalControl(boolean first, int menuId, int id, int titleId) {
        super(first, id, titleId);
        this.menuId = menuId;
    }

    public static class ReportOption extends MiscCalControl {
        public ReportOption() {
            super(true, R.menu.mod_del_menu, 210, R.string.report_option);
        }

        private boolean isOnlyReportedSunday(Context context) {
            return Preferences.getPrefs(context).isOnlyReportedSunday();
        }

        @Override
        protected CharSequence getText(Context context, boolean expanded) {
            // The row shows the current choice, while the menu's first item offers the other one.
            return isOnlyReportedSunday(context) ? calUtil.onlySunday() : calUtil.satAndSun();
        }

        @Override
        public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
            final boolean onlyReported = isOnlyReportedSunday(activity);
            setupFirstItem(menu, onlyReported ? calUtil.satAndSun() : calUtil.onlySunday());
        }

        @Override
        public void executeShortcutAction(ControlsActivity activity, char command) {
            if (command == 'F') {
                // Each 'F' flips the stored option, so two presses restore it.
                Preferences.getPrefs(activity).setReportOption(activity, !isOnlyReportedSunday(activity));
                activity.finishAction(6, false);
            }
        }
    }

    public static class RestWeekdays extends MiscCalControl {
        public RestWeekdays() {
            super(true, R.menu.cal_restday_menu, 211, R.string.rest_weekdays);
        }

        private Flags getRestFlags(Context context) {
            return Preferences.getPrefs(context).getRestFlags();
        }

        @Override
        protected CharSequence getText(Context context, boolean expanded) {
            final Flags restFlags = getRestFlags(context);

            return calUtil.restWeekDaysString(restFlags);
        }

        @Override
        public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
            final Flags restFlags = getRestFlags(activity);
            // Count of rest days: the add menu hides once all 7 are set, and the remove menu hides
            // when none are.
            final int nbSelected = restFlags.bitCount();

            updateItemVisibility(menu, R.id.item_add_restay, nbSelected < 7);
            updateItemVisibility(menu, R.id.item_remove_restay, nbSelected > 0);

            processSubMenu(menu, R.id.item_add_restay, true, restFlags);
            processSubMenu(menu, R.id.item_remove_restay, false, restFlags);
        }

        private void processSubMenu(Menu menu, int menuId, boolean enable, Flags restFlags) {
            MenuItem sub = menu.findItem(menuId);
            if (sub != null) {
                Menu subMenu = sub.getSubMenu();
                if (subMenu != null)
                    for (int i = 0; i < subMenu.size(); i++) {
                        // Submenu position i stands for week-day rank i + 1, so submenu items must
                        // be in rank order 1 to 7.
                        final int weekDay = i + 1; // index

                        boolean isChecked = restFlags.isChecked(weekDay);

                        // For the add menu (enable true) only unchecked days stay visible; for the
                        // remove menu only checked ones do.
                        updateMenuItemForIndex(i, subMenu, enable != isChecked, MyDateFormat.getLongDay(weekDay));
                    }
            }
        }

        void updateMenuItemForIndex(int i, Menu menu, boolean visible, String title) {
            MenuItem it = menu.getItem(i);

            if (it != null) {
                it.setVisible(visible);
                it.setTitle(title);
            }
        }

        @Override
        public void executeShortcutAction(ControlsActivity activity, char command) {
            // The cases fall through on purpose: '1' sets pos to 6 and the five decrements bring
            // it to 1, '2' starts from 7 and also takes five steps to reach 2, and '7' keeps 7;
            // 'a' to 'g' work the same way.
            int pos = 7;

            // TODO le jour de semaine doit etre dans le TAG
            final Flags restFlags = getRestFlags(activity);

            // '1'..'7' ajoutent et 'a'..'g' retirent le jour de rang 1 a 7
            switch (command) {
                case '1': pos = 6;
                case '2': pos -= 1;
                case '3': pos -= 1;
                case '4': pos -= 1;
                case '5': pos -= 1;
                case '6': pos -= 1;
                case '7':
                    restFlags.setChecked(pos);
                    Preferences.getPrefs(activity).setRestFlags(activity, restFlags);
                    activity.finishAction(6, false);
                    break;
                case 'a': pos = 6;
                case 'b': pos -= 1;
                case 'c': pos -= 1;
                case 'd': pos -= 1;
                case 'e': pos -= 1;
                case 'f': pos -= 1;
                case 'g':
                    restFlags.clearChecked(pos);
                    Preferences.getPrefs(activity).setRestFlags(activity, restFlags);
                    activity.finishAction(6, false);
                    break;
            }
        }
    }
}
