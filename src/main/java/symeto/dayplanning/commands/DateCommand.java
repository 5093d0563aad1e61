/*
 * Date picker command on three pickers. It reads the title resource first, then lets the base
 * class build a DateCounter and apply the start date and bounds from the arguments.
 */
package symeto.dayplanning.commands;

import android.os.Bundle;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.counters.BasicCounterData;
import symeto.dayplanning.counters.BasicCounterInterface;
import symeto.dayplanning.counters.DateCounter;

public class DateCommand extends BaseCountCommand{
    private int titleId;

    @Override
    protected BasicCounterData getPickerData() {   return null; }

    @Override
    protected void processCreateView( Bundle savedInstanceState) {
        // Read before super.processCreateView, because createCounter runs inside it and passes
        // titleId to the counter.
        titleId = getIntArg( "Key title", R.string.date);
        super.processCreateView( savedInstanceState);
    }

    @Override
    BasicCounterInterface createCounter( int iniValue, int iniSpin) {
        return new DateCounter( frame, titleId);
    }

    @Override
    protected int getLayoutId() {   return R.layout.command_three_pickers; }

    /**
     * Min and max are always put, so the start date is clamped to both.
     */
    public static void showDateCommand( SelectablesListActivity listActivity, int code, int startDate,
                                        int minDate, int maxDate, int title, boolean isNew){
        Bundle extras = new Bundle();
        extras.putInt( "Value", startDate);
        extras.putInt( "Key min", minDate);
        extras.putInt( "Key max", maxDate);
        extras.putInt( "Key title", title);
        if( isNew)
            extras.putBoolean( "Key new", isNew);
        DateCommand command = new DateCommand();
        listActivity.showCommandFragment( command, code, extras);
    }

}
