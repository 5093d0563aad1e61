/*
 * Base for dialog fragments that build an AlertDialog from their arguments: "Code" identifies the
 * request and "Msg" is shown as the message, both sized from a dimension resource. Subclasses
 * supply an optional layout inflated into frame, a setup step exec that runs once the dialog is
 * built, and the data returned on OK. OK sends the code and getData() to the host's onDialogOk,
 * and cancelling sends the code to onDialogsCanceled. The host activity must therefore be a
 * RootActivity.
 */
package symeto.dayplanning.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import symeto.dayplanning.R;
import symeto.dayplanning.root.RootActivity;

//==========================================================================
public abstract class BaseFragment extends DialogFragment
//==========================================================================
{ protected Context ctx;
  /**
   * Request code sent back to the host on OK or cancel. It is 0 when the argument is absent.
   */
  protected int code;
  protected String msg;

  /**
   * Inflated custom content, set only when getLayoutId() is positive. Subclasses look up their
   * views in it during exec.
   */
  protected View frame;

  //-------------------------------------------------------------------
  abstract protected Object getData();
  abstract protected int getLayoutId();
  abstract protected void exec( Bundle savedInstanceState);
  //-------------------------------------------------------------------

  //----------------------
  private String getTitle()
  //----------------------
  { return msg; }

  //--------------------------------------------------------------
  @Override public Dialog onCreateDialog(Bundle savedState)
  //--------------------------------------------------------------
  { ctx= getActivity();

    // Arguments are read again on every dialog creation, so the fragment's arguments bundle
    // carries them across recreation.
    code= getIntArg("Code", 0);
    msg= getStringArg("Msg", "?");

    AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());
    String titreDialogs= getTitle();
    if( titreDialogs !=null){builder.setMessage( span( titreDialogs )); }

    if( hasPositiveButton())
    { String title= "OK";
      builder.setPositiveButton( span( title),
                                ( dialog, id) -> onPositiveOk() );
    }

    // A layout id of 0 gives a plain message dialog with no frame.
    if( getLayoutId() > 0 && getActivity()!=null ) {
      frame= getActivity().getLayoutInflater().inflate( getLayoutId(), null );
      builder.setView( frame );
    }

    AlertDialog myAlert= builder.create();

    // exec runs after create(), when frame is already inflated, so subclasses can find their
    // views. savedState is passed on so they can restore their own state.
    exec( savedState);

    return myAlert;
  }

    //-----------------------------------------------------
   int getIntArg( String key, int defVal )
   //-----------------------------------------------------
  { Bundle bundle= getArguments();
    if( bundle != null ) {
      return bundle.getInt( key, defVal );
    }
    return defVal;
  }

    //----------------------------------------------------------------------------------
    String getStringArg( String key, String defVal)
    //----------------------------------------------------------------------------------
  { Bundle bundle= getArguments();
    if( bundle != null ) {
      return bundle.getString( key, defVal );
    }
    return defVal;
  }

  //-----------------------------------------------
  boolean argsContainsKey( String key )
  //-----------------------------------------------
  { Bundle bundle= getArguments();
    return bundle != null && bundle.containsKey( key );
  }

  //------------------------------------------------------
  private SpannableString span(CharSequence text )
  //------------------------------------------------------
  { if( text == null) { return null; }
    // getDimension returns pixels, and the AbsoluteSizeSpan applies that pixel size over the whole
    // text.
    int dpSize=(int) ctx.getResources().getDimension(R.dimen.edit_text);
    //recreate the SpannableString
    SpannableString newss = new SpannableString( text);

    //set the absoluteSizeSpan (This setting replaces the font size)
    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(dpSize);

    //Apply the obtained AbsoluteSizeSpan on the new SpannableString
    newss.setSpan(ass, 0, newss.length(), 0);
    return newss;
  }  // end span

  //--------------------------------------
  private void onPositiveOk()
  //--------------------------------------
  { getRoot().onDialogOk( code, getData()); }

  //---------------------------------------------
  @Override public void onCancel(DialogInterface dialog)
  //---------------------------------------------
  { getRoot().onDialogsCanceled( code ); }
  //---------------------------------------------
  protected RootActivity getRoot()
  //---------------------------------------------
  { return ( RootActivity) getActivity(); }

  //----------------------------------------
  private boolean hasPositiveButton()
  //----------------------------------------
  { return true; }

} // BaseFragment
