/*
 * Base for commands driven by number pickers. processCreateView takes the starting value from the
 * arguments or from saved state, clamps it to optional bounds, builds the counter and passes the
 * bounds on. The command observes its own counter. onSaveInstanceState stores the counter value
 * and spinner index so a recreated view starts from them. Subclasses supply the layout and picker
 * data, or override createCounter and setInitialValues.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.counters.BasicCounter;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.PickNumbersObserverExt;
import symeto.dayplanning.counters.SpinnerData;
import symeto.dayplanning.counters.SpinneredCounter;
import symeto.dayplanning.counters.SpinneredInterface;

public abstract class BaseCountCommand extends BaseCommand implements PickNumbersObserverExt {
    private TextView tvTitle;
    private TextView tvTitleHeader;
    private BasicCounterInterface pickNumber;
    /**
     * Set only when createCounter builds a SpinneredCounter; otherwise it stays null and no
     * spinner index is saved, either in state or on OK.
     */
    private SpinneredInterface spinObject = null;

    @Override
    protected void processCreateView( Bundle savedInstanceState) {
        int iniValue, iniSpin;
        if (savedInstanceState == null) {
            iniValue = getInitialStartValue();
            // -1 is passed to the counter when there is no saved spinner index.
            iniSpin = -1;
        } else {
            iniValue = savedInstanceState.getInt("Key cur value");
            // If no spinner index was saved, Bundle.getInt returns 0 here.
            iniSpin = savedInstanceState.getInt("Key cur spin");
        }
        // A bound counts only when its key is present. For example, Value 120 with Key max 100
        // starts at 100, while without Key max the default of 100 is never applied.
        boolean hasMin = argsContainsKey("Key min");
        boolean hasMax = argsContainsKey("Key max");
        int minValue = getIntArg("Key min", 0);
        int maxValue = getIntArg("Key max", 100);
        if (hasMin)
            iniValue = Math.max(iniValue, minValue);
        if (hasMax)
            iniValue = Math.min( iniValue, maxValue);

        // The title views are looked up before createCounter because an overriding createCounter
        // may set the header text.
        tvTitle = frame.findViewById(R.id.textView_title);
        tvTitleHeader = frame.findViewById(R.id.textView_title_header);
        pickNumber = createCounter(iniValue, iniSpin);
        setInitialValues(iniValue, hasMin, minValue, hasMax, maxValue);
    }

    int getInitialStartValue(){ return getIntArg("Value", 0); }

    void setInitialValues( int curValue, boolean hasMin, int minValue, boolean hasMax, int maxValue){
        if (pickNumber != null)
            pickNumber.setValueMinMax(curValue, hasMin, minValue, hasMax, maxValue);
    }

    @Override
    protected Object getCurData() {    return getCurValue();  }

    int getCurValue(){
        return  pickNumber == null? 0 : pickNumber.getCurValue();
    }

    void setTitle(int resId){
        if(tvTitle != null && resId > 0)
            tvTitle.setText( resId);
    }

    void setTitle(CharSequence text){
        if(tvTitle != null)
            tvTitle.setText( text);
    }

    void setTvTitleHeader(int resId){
        if(tvTitleHeader != null && resId > 0)
            tvTitleHeader.setText( resId);
    }

    void setSpinObject( SpinneredInterface spinObject) {    this.spinObject = spinObject;   }

    BasicCounterInterface createCounter( int iniValue, int iniSpin){
        BasicCounterInterface theCounter;
        SpinnerData spinData = getSpinnerData();
        BasicCounterData pickData = getPickerData();
        if( spinData!=null) {
            SpinneredCounter spinner = new SpinneredCounter( this, frame, pickData, iniSpin, spinData);
            setSpinObject( spinner);
            theCounter = spinner;
        }
        else{
            // With neither spinner nor picker data, default counter data drives the first picker
            // frame.
            if( pickData==null)
                pickData = BasicCounterData.getDefaultCounterData(0);
            theCounter = new BasicCounter( this, frame, R.id.picker_frame1, pickData);
        }
        return theCounter;
    }

    @Override
    public void onValueChanged( int what, int value) { }
    @Override
    public void onWrapWheel( int what, boolean wrapAtEnd) { }
    @Override
    public String displayedValue( int what, int value) {    return String.valueOf( value);  }

    @Override
    public void onSaveInstanceState( Bundle outState){
        super.onSaveInstanceState( outState);
        if( pickNumber!=null) {
            outState.putInt( "Key cur value", pickNumber.getCurValue());
            if( spinObject != null)
                outState.putInt( "Key cur spin", spinObject.getCurrentSpinnerIndex());
        }
    }

    /**
     * Both bounds are put, so a command built from these arguments always clamps to min and max.
     */
    static Bundle getBaseExtraArgs( int value, int min, int max, int title){
        Bundle extras = new Bundle();
        extras.putInt( "Value", value);
        extras.putInt( "Key min", min);
        extras.putInt( "Key max", max);
        extras.putInt( "Key title", title);
        return extras;
    }

    protected abstract BasicCounterData getPickerData();
    protected SpinnerData getSpinnerData(){ return null; }

    /**
     * The spinner index is saved before the base OK reports and dismisses.
     */
    @Override
    protected void onOk( Object newValue) {
        if( spinObject!= null) spinObject.saveCurrentSpinnerIndex( ctx);
        super.onOk( newValue);
    }
}
