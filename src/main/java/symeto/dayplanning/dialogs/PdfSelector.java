/*
 * Dialog of checkboxes that choose what goes into a PDF, packing the choice into a mask of the
 * BUTTON_ flags. The mask starts from the "Int data" argument, or from the saved "Sel" value after
 * recreation, and returns through getData on OK. Without the "Key option" argument, the third and
 * fourth boxes are hidden and left out of the result.
 */
package symeto.dayplanning.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import symeto.dayplanning.R;
import symeto.dayplanning.pdf2.PdfMngr;
import symeto.dayplanning.root.RootActivity;

//=================================
public class PdfSelector extends BaseFragment
//=================================
/* Sans l'option "Key option", les cases du diagramme de Gantt
   et des dépendances sont cachées
 */

{
  /**
   * Distinct single-bit values, so each box maps to its own flag in the mask.
   */
  private final static int
    BUTTON_TASKS = 1,     // Liste des tâches
    BUTTON_DETAILS = 16,  // Détails des tâches
    BUTTON_GANTT = 4,    // Tracé du diagramme de Gantt
    BUTTON_DEPENDS = 8 ; // Ajoute au diagramme les contraintes de dépendance

  /**
   * buttonIds and buttonValues are parallel arrays: index i pairs a checkbox with its flag. exec
   * hides indexes 2 and 3 by position, so the order matters.
   */
  private final int[] buttonIds=
    { R.id.checkBox_list, R.id.checkBox_details, R.id.checkBox_gantt,
      R.id.checkBox_dependences
    };
  private final int[] buttonValues=
    { BUTTON_TASKS, BUTTON_DETAILS, BUTTON_GANTT, BUTTON_DEPENDS};
  private CheckBox[] checks;

  //-----------------------------------------
  @Override protected Object getData()
  //-----------------------------------------
  { return getSelection();  }

  //-------------------------------------------
  @Override protected void exec(Bundle savedInstanceState)
  //-------------------------------------------
  {  int charge;

     checks= new CheckBox[buttonIds.length];
     for( int boucle=0;boucle<buttonIds.length; boucle++)
     { checks[boucle]= frame.findViewById( buttonIds[boucle]); }
     if( !argsContainsKey("Key option") && buttonIds.length > 3){
        checks[2].setVisibility( View.INVISIBLE);  // Diagramme de Gantt
        checks[3].setVisibility( View.INVISIBLE); // Liaisons de dépendence
     }
    // A restored selection overrides the initial argument, so the user's changes survive
    // recreation.
    charge= savedInstanceState==null
            ? getIntArg("Int data", 0)
            : savedInstanceState.getInt("Sel");

    for( int boucle=0;boucle<buttonIds.length; boucle++)
    { if( PdfMngr.isFlagSetted( charge, buttonValues[boucle]))
      { checks[boucle].setChecked( true); }
    } // fin for
  } // end exec

  //----------------------------------------------------------------
  @Override public void onSaveInstanceState(Bundle savedInstanceState)
  //----------------------------------------------------------------
  { savedInstanceState.putInt("Sel",getSelection());
    super.onSaveInstanceState(savedInstanceState);
  } // end onSaveInstanceState

  //--------------------------------
  private int getSelection()
  //--------------------------------
  { int selection=0;

    // Hidden boxes are ignored even when checked. An initial value with the Gantt flags, for
    // example, yields no Gantt flags without the option.
    for( int boucle=0;boucle<checks.length; boucle++)
    {  if( checks[boucle].isChecked() && checks[boucle].getVisibility() == View.VISIBLE)
       { selection= PdfMngr.setFlag(selection , buttonValues[boucle]); }
    } // end for
    return selection;
  } // end getSelection

  //-----------------------------------------------------------------------------------
  public static void showPdfselector(RootActivity root, int code, boolean withOption,
                                     String msg, int iniVal)
  //-----------------------------------------------------------------------------------
  { Bundle args= new Bundle();
    // These keys must match the ones read in BaseFragment and exec. "Key option" is put only when
    // true, because exec tests whether it is present, not its value.
    args.putInt("Code", code);
    args.putString("Msg", msg);
    args.putInt("Int data", iniVal);
    if( withOption ) { args.putBoolean("Key option",true); }
    DialogFragment pdfselector= new PdfSelector();
    pdfselector.setArguments( args);
    pdfselector.show(root.getSupportFragmentManager(), "pdf");
  }

  //----------------------------------
  @Override protected int getLayoutId()
  //----------------------------------
  { return R.layout.pdf_selector; }
} // end PdfSelector
