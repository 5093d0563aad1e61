/*
 * Base dialog fragment for a command panel. onCreateView inflates the subclass layout, wires OK
 * and cancel, lets the subclass fill the view, then sizes a spacer from the host list activity's
 * ratios. OK and cancel both end by reporting the command code to the host SelectablesListActivity
 * and dismissing, and isActive makes sure only the first of them is handled.
 */
package symeto.dayplanning.commands;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.common.Debug;

public abstract class BaseCommand extends DialogFragment {
	protected Context ctx;
	protected View frame;
	private View okButton, cancelButton;
	protected int code;
	/**
	 * Set when the view is created and cleared by the first OK or cancel, so a second click or a
	 * later requestCancel is ignored.
	 */
	private boolean isActive=false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isActive = true;
		code= getIntArg( "Code", 0);
		frame = inflater.inflate(getLayoutId(), container, false);
		ctx = frame.getContext();

		okButton = frame.findViewById( R.id.btn_ok);
		// The value is read from getCurData at click time, not when the view is built.
		if( okButton!=null) okButton.setOnClickListener( v -> onOk( getCurData()));
		cancelButton = frame.findViewById( R.id.btn_cancel);
		if( cancelButton!= null) cancelButton.setOnClickListener( v -> onCanceled());

		processCreateView( savedInstanceState);

		View spacer =  frame.findViewById(R.id.spacer2);
		SelectablesListActivity root = getRoot();		  // commande au-dessus du listfragment
		if( spacer!=null && root!=null) {
			final float minRatio = 0.01f, maxSpace=5.f; // L'épandage de space lorsque la commande est plus grande que nécessaire peut être sans excès
			// For example, a touch ratio of 0.2 and a panel ratio of 0.55 give 0.45 - 0.2 = 0.25
			// extra, so the weight is 0.25/0.2 = 1.25. A touch ratio of 0.05 would give 8, which
			// is capped at 5.
			float touchRatio = Math.max( minRatio, root.getTouchRatio());
			float listReducedRatio = Math.max( minRatio, 1.f-getPanelRatio()); // (1-commande);
			float extraSpace = listReducedRatio - touchRatio;
			float spaceRate = Math.min( Math.max( minRatio, extraSpace/touchRatio), maxSpace);
			spacer.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0 , spaceRate));
		}
		return frame;
	}

	protected abstract int getLayoutId();
	protected float getPanelRatio(){ return 0.55f ;}
	protected abstract Object getCurData();
	protected abstract void processCreateView( Bundle savedInstanceState);

	int getIntArg( String key, int defaultVal){
		Bundle args = getArguments();		// returns the arguments supplied to setArguments( Bundle), as Bundle
		return args != null? args.getInt( key, defaultVal) : defaultVal;	}

	String getStringArg( String key, String defaultVal){
		Bundle args = getArguments();
		return args != null? args.getString( key, defaultVal) : defaultVal;	}

	boolean argsContainsKey( String key){
		Bundle args = getArguments();
		return args != null && args.containsKey( key);	}

	void enableOk(boolean on){
		if(okButton != null)
			okButton.setEnabled(on);
	}

	void maskCancel(){
		if( cancelButton != null)
			cancelButton.setVisibility( View.INVISIBLE);
	}

	private void onCanceled(){
		if(isActive) {
			isActive= false;
			SelectablesListActivity listActivity = getRoot();
			if (listActivity != null)
				listActivity.onCommandCanceled(code);
			dismiss();
		}
		else
			Debug.error( "BaseCommand onCanceled appel avec isActive false");
	}

	/**
	 * Returns null when the host activity is not a SelectablesListActivity; callers then skip the
	 * report but still dismiss.
	 */
	private SelectablesListActivity getRoot(){
		SelectablesListActivity dayPlannerActivity = null;
		try{dayPlannerActivity = (SelectablesListActivity) getActivity(); } 
		catch(ClassCastException e){ Debug.error("BaseCommand getRoot ClassCastException "+ e.getLocalizedMessage()); }
		return dayPlannerActivity;
	}

	protected void onOk( Object newValue){
		if(isActive) {
			if( cancelOnOk( newValue ))
				onCanceled();
			else {
				isActive = false;
				SelectablesListActivity listActivity = getRoot();
				if (listActivity != null)
					listActivity.onCommandObjectOk(code, newValue, getArguments());
				dismiss();
			}
		}
		else
			Debug.error("BaseCommand onOk appel avec isActive false");
	}

	/**
	 * An OK on an existing item whose value equals the "Value" argument is handled as a cancel.
	 * Commands opened with "Key new" always report OK.
	 */
	protected boolean cancelOnOk( Object newValue){
		Bundle args = getArguments();
		return args != null
				&& !args.containsKey( "Key new")
				&& newValue != null
				&& newValue.equals( args.get( "Value"));
	}

	/**
	 * Can be called from outside; it does nothing once the command has finished.
	 */
	public void requestCancel(){
		if(isActive)
			onCanceled();
	}

	public boolean isActive() {		return isActive;	}

}
