/*
 * Shows and flips one boolean setting from the controls screen. getText displays the string for
 * the current value, and onPrepareActionMenu labels the first menu item with the opposite value,
 * which is what choosing it will switch to. executeAction inverts the setting and then closes the
 * action. Subclasses supply both string choices through getTextId and updateInvertItem.
 */
package symeto.dayplanning.central;

import android.content.Context;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Settings;

public abstract class MiscInvertControl extends BaseControl {

    private int actionTitleId;
    protected Settings prefs;

    protected MiscInvertControl(ControlsActivity act, int id, int nameId,
                                int actionTitleId) {
        super(true, id, nameId);
        this.prefs = Settings.getSettings(act);
        this.actionTitleId = actionTitleId;
    }

    @Override
    public int getActionTitle() {
        return actionTitleId;
    }

    @Override
    public int getMenuId() {
        return R.menu.mod_del_menu;
    }

    @Override
    public void executeMainCommand(ControlsActivity act) {
        ;
    }

    @Override
    protected CharSequence getText(Context ctx, boolean isExpanded) {
        return ctx.getString(getTextId());
    }

    abstract int getTextId();

    abstract void updateInvertItem(Menu cMenu);

    @Override
    public void onPrepareActionMenu(ControlsActivity act, Menu cMenu) {
        updateInvertItem(cMenu);
    }

    public static class PdfCharset extends MiscInvertControl {
        PdfCharset(ControlsActivity act) {
            super(act, R.id.pdf_def_charset, R.string.pdf_def_charsetr,
                    R.string.pdf_charset);
        }

        /**
         * The text names the font currently chosen as the PDF default.
         */
        int getTextId() {
            return prefs.isPdfDefaultStandardFont()
                    ? R.string.pdf_standard_font : R.string.pdf_extended_font;
        }

        /**
         * The item is labelled with the font not currently chosen, so the label always names what
         * executeAction will switch to.
         */
        void updateInvertItem(Menu cMenu) {
            setupFirstItem(cMenu,
                    prefs.isPdfDefaultStandardFont()
                            ? R.string.pdf_extended_font : R.string.pdf_standard_font, 0);
        }

        @Override
        public void executeAction(ControlsActivity act, int action) {
            // The new value is the inverse of the value read at the moment of the click, so two
            // clicks return the setting to where it started.
            prefs.setPdfDefaultFont(act, !prefs.isPdfDefaultStandardFont());
            act.finishAction(2, false);
        }

    }

}
