package symeto.dayplanning.dialogs;

import android.os.Bundle;

//======================================
public class ConfirmFragment extends BaseFragment
//======================================
{

  //-------------------------------------------------------
  @Override protected Object getData()
  //-------------------------------------------------------
  { return null;  }

  //-------------------------------------------------------
  @Override protected int getLayoutId()
  //-------------------------------------------------------
  { return 0; }

  //-------------------------------------------
  @Override protected void exec(Bundle savedInstanceState )
  //-------------------------------------------
  {  }


}
// end ConfirmFragment
