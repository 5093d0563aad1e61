/*
 * Text entry command. processCreateView reads the starting text, title and data type from the
 * arguments, and processStart fills the edit box and starts watching it. Every change runs
 * checkValidity; the field shows any error and OK is enabled only when there is none. For data
 * type 1 the check also recomputes a suffix, which is shown beside the field and appended to the
 * returned text. The excluded names from "Key map" feed both the suffix check and
 * hasNameDuplicate.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.central.ControlsActivity;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;

public class BaseEditCommand extends BaseCommand implements TextWatcher {
    private String initialText, theSuffix;
    private EditText edit1;
    private TextView tvSuffix;
    /**
     * Read from "Key data type", falling back to the command code when that key is absent.
     */
    int dataType;
    /**
     * Null unless the arguments carry "Key map".
     */
    protected TreeSet<String> excluded;

    @Override
    protected int getLayoutId() {
        // Data type 3 gets the free-text layout. isFreeText falls back to 0, not to the code, when
        // the key is missing.
        return isFreeText()? R.layout.command_free_text : R.layout.command_name;
    }

    @Override
    protected void processCreateView( Bundle savedInstanceState) {
        String value = getStringArg( "Value", "").trim();
        initialText = getInitialText( value);
        // After recreation the edit shows the text saved then; initialText stays the name it replaces.
        String text = savedInstanceState== null? initialText : savedInstanceState.getString( "Key name");
        tvSuffix = frame.findViewById(R.id.textView_suffix);
        // Reset before processStart, which sets it again for data type 1.
        theSuffix = null;

        edit1 = frame.findViewById( R.id.edit1);
        int resTitle = getIntArg( "Key title", 0);
        if( resTitle != 0) {
            TextView tv = frame.findViewById(R.id.textView_title_header);
            if(tv!= null)
                tv.setText( resTitle);
        }
        // Must be set before processStart, which branches on it.
        dataType = getIntArg( "Key data type", code);
        Debug.trace( "BaseEditCommand processCreatreView initialText "+initialText);
        processStart( text);
    }

    private boolean isFreeText(){
        int dataType = getIntArg( "Key data type", 0);
        return dataType == 3;    // free text type
    }

    @Override
    protected Object getCurData() {   return getCurrentText();    }

    @Override
    public void onSaveInstanceState( Bundle outState){
        super.onSaveInstanceState( outState);
        outState.putString( "Key name", getEditText());
    }

    protected void processStart( String text){
        Bundle args = getArguments();
        ArrayList<String> stringList = null;
        if( args!=null)
            stringList = args.getStringArrayList( "Key map");
        if( stringList!=null)
            excluded = new TreeSet<>( stringList);
        // The text is split into a base name and a suffix: only the base goes into the edit box,
        // and the suffix is shown in its own view.
        if( dataType == 1){    // list items needing a suffix
            String withoutSuffix = Util.getNameWithoutSuffix( text);
            theSuffix = Util.getSuffix( text, withoutSuffix);
            setSuffix( theSuffix);
            text = withoutSuffix;
        }
        // The listener is added after setText so the initial text does not trigger
        // afterTextChanged; textChange then validates it once explicitly.
        edit1.setText( text);
        edit1.addTextChangedListener( this);
        textChange();
    }

    private String getEditText(){   return edit1.getText().toString().trim();    }
    private String getCurrentText(){
        // getCurData returns this text, so the suffix is part of the value sent on OK and compared
        // by cancelOnOk.
        return  theSuffix==null? getEditText() : getEditText()+ theSuffix;
    }

    void setSuffix(String newSuffix) {
        theSuffix = newSuffix;
        if(tvSuffix != null)
            tvSuffix.setText( newSuffix);
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after) { }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    private void textChange(){
        String text = getEditText();
        int error = checkValidity( dataType, text);
        // A non-zero result is a string resource id; null clears the error and re-enables OK.
        setError( error > 0? ctx.getString( error) : null);
    }
    private void setError(String text){
        edit1.setError( text);
        enableOk( text== null);
    }

    @Override
    public void afterTextChanged(Editable s) {  textChange(); }

    /** retourne 0 si ok
     * @param dataType items de listes qui ont des caractères spéciaux et ont besoin d'un suffixe
     * */
    protected int checkValidity( int dataType, String text){
        int error = 0;	// nombre de ressource du texte d'erreur de validité si nom non en blanc
        switch( dataType){
            case 1:    // list items with special characters
                // Type 1 needs a non-empty, valid name, and only then recomputes the suffix. Every
                // type other than 1 and 2 accepts any text, blanks included.
                if( ! checkNotEmpty( text))
                    error = R.string.empty_name;
                else if( !Util.checkItemName(text))
                    error = R.string.label_error;
                else
                    checkForSuffix();    // calcul éventuelle l'ajout de suffixe
                break;
            case 2:    // labels
                if( ! Util.checkLabel(text))
                    error = R.string.label_error;
                break;
            default: break;        // methods others to LABELS und SPECIAL_ITEMS generally accept blanks and anything
        }
        return error;
    }

    static boolean checkNotEmpty(String theText){   return theText!=null && theText.trim().length()>0;  }

    private void checkForSuffix(){
        // Computed from the current text with its present suffix, the initial name and the
        // excluded set.
        theSuffix = Util.checkNewItemName(getCurrentText(), initialText, excluded);
        setSuffix( theSuffix);
    }

    boolean hasNameDuplicate( String theName){
        // Keeping the initial name never counts as a duplicate, even when it is in the excluded
        // set.
        if (excluded == null || Shared.equals( theName, initialText))
            return false;
        return excluded.contains( theName);
    }

    protected String getInitialText(String ini){ return ini;	}
    public static void showEditBox( ControlsActivity userActivity, int code, int dataType, String curText, int resTitle, ArrayList<String> excluded, boolean isNew){
        Bundle extras = new Bundle();
        extras.putInt( "Key data type", dataType);
        extras.putString( "Value", curText);
        extras.putInt( "Key title", resTitle);
        if( excluded != null)
            extras.putStringArrayList( "Key map", excluded);
        if(isNew)
            extras.putBoolean( "Key new", true);
        BaseEditCommand editCommand = new BaseEditCommand();
        userActivity.showCommandFragment( editCommand, code, extras);
    }

    /**
     * Writes into the caller's bundle, so any "Key new" or "Key map" entries must already be in
     * it.
     */
    public static void showEditBox( ControlsActivity userActivity, int code, int dataType, String curText, int resTitle, Bundle extras){
        extras.putInt( "Key data type", dataType);
        extras.putString( "Value", curText);
        extras.putInt( "Key title", resTitle);
        BaseEditCommand editCommand = new BaseEditCommand();
        userActivity.showCommandFragment( editCommand, code, extras);
    }

    /**
     * Smaller than the base 0.55, which gives the spacer in onCreateView more weight.
     */
    @Override
    protected float getPanelRatio(){ return 0.3f; }

}
