/*
 * Message dialog with an optional header, icon and single OK button; it reports OK or cancel to
 * the host with no value.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;

public class ConfirmCommand extends BaseCommand {

    /**
     * The mere presence of "Key title" selects the layout with a header, even when its value is 0.
     */
    private boolean hasHdr(){	return argsContainsKey( "Key title"); }

    @Override
    protected int getLayoutId() {
        return hasHdr()? R.layout.command_confirm : R.layout.command_confirm_no_hdr;
    }

    @Override
    protected float getPanelRatio() {  return 0.30f;    }

    @Override
    protected void processCreateView( Bundle savedInstanceState) {
        int resText = getIntArg( "Key title", 0);
        TextView tv = frame.findViewById(R.id.textView_hdr);
        if( tv!= null && resText> 0)
            tv.setText( resText);
        String sText = getStringArg( "Msg", "");
        ((TextView) frame.findViewById(R.id.textView_text)).setText( sText);
        resText = getIntArg( "Key icon", 0);
        if( resText> 0) {
            ImageView iv = frame.findViewById( R.id.imageView_line_icon);
            iv.setImageResource( resText);
        }
        // With "Key single" the cancel button is hidden, leaving OK as the only choice.
        if( argsContainsKey( "Key single"))
            maskCancel();
    }

    @Override
    protected Object getCurData() {   return null;    }

    public static void showConfirm(SelectablesListActivity userActivity, String msg, int code){
        Bundle extras = new Bundle();
        extras.putString(  "Msg", msg);
        userActivity.showCommandFragment( new ConfirmCommand(), code, extras);
    }

    /**
     * Adds the message to the caller's bundle, which can also carry the title, icon and
     * single-button keys.
     */
    public static void showConfirm(SelectablesListActivity userActivity, String message, int code, Bundle extras){
        extras.putString(  "Msg", message);
        userActivity.showCommandFragment( new ConfirmCommand(), code, extras);
    }

    /**
     * OK is never turned into a cancel, so it is reported as OK with a null value.
     */
    @Override
    protected boolean cancelOnOk( Object newValue){ return false;    }

}
