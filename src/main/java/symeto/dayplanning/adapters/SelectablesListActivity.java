/*
 * Base activity for a tree list whose lines can be selected, tying a row touch handler, a support
 * action mode and a command fragment overlay together. Touches arrive through TouchLineProcess: a
 * selectable row becomes the single selection and starts or refreshes the action mode, whose menu
 * comes from the selected object. A command fragment added under the tag "Command tag" counts as
 * an overlay while it is active. During it the list is disabled and action items are hidden and
 * ignored, and both back and the end of the action mode ask it to cancel. Subclasses supply the
 * main command, the menu actions and the command results.
 */
package symeto.dayplanning.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import symeto.dayplanning.R;
import symeto.dayplanning.commands.BaseCommand;
import symeto.dayplanning.common.Debug;

public abstract class SelectablesListActivity
        extends TreeListActivity
        implements OnListTouch.TouchLineProcess, ActionMode.Callback {

    @Override
    protected int getLayoutId() {return R.layout.activity_actions;}

    /**
     * Non-null only between startTheActionMode and onDestroyActionMode, and used as the flag for
     * an active action mode.
     */
    private ActionMode nMode;           // mode action (menu contextuel)
    private OnListTouch toucher;
    private FloatingActionButton btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nMode = null;

        btnOk = findViewById(getBtnOkId());
        if (btnOk != null) {
            btnOk.setOnClickListener(view -> okClicked());
            if (getBtnOkImage() > 0)
                btnOk.setImageResource(getBtnOkImage());
        }
        // Horizontal swipes start disabled and selection is allowed; row touches come back through
        // this activity's TouchLineProcess methods.
        toucher = new OnListTouch(activityFrame, getMngr(), getList(), false, this, true);
    }

    protected void startProcessing(boolean sameData) {
        // Reopens the action mode only when there is a saved state and the manager still holds a
        // selection.
        if (savedState != null && getMngr().hasSelection())
            startTheActionMode();
    }

    protected abstract void executeObjectMainCommand();
    protected abstract void executeObjectAction(MenuItem item);

    @Override
    protected void onResume() {
        callUpdateControlsEnabling(true);
        setActionBarTitle();
        setActionBarSubTitle();
        super.onResume();
    }

    @Override
    public void onDatabaseUpdate(boolean bSuccess, int iRetCode) {
        // The busy indicator is hidden on both success and failure, and the controls are
        // re-enabled either way.
        showSablier(false);
        if (!bSuccess) {
            Debug.trace("SelectablesListActivity onDatabaseUpdate erreur code", iRetCode);
            showToast(R.string.data_update_failure);
        }
        callUpdateControlsEnabling(true);
    }

    //----- Titres de l'activité --------
    @Nullable
    protected CharSequence getActionBarTitle() {
        return null;
    }

    protected String getActionBarSubTitle() {return null;}

    protected void setActionBarTitle() {
        setActionBarTitle(getActionBarTitle());
    }

    protected void setActionBarSubTitle() {
        setActionBartSubtitle(getActionBarSubTitle());
    }

    protected boolean canClickOk() { return true;}
    protected boolean canViewOkButton() { return true;}
    protected int getBtnOkId() {return R.id.fab;}
    protected int getBtnOkImage() {return 0;}

    private void updateOkButtonEnabling(boolean bEnable) {   // aussi appellé pour les commandes
        if (btnOk != null)
            btnOk.setEnabled(bEnable && canClickOk());
        updateOkButtonVisibility(bEnable);
    }

    private void updateOkButtonVisibility(boolean bEnable) {
        if (btnOk != null) {
            if (bEnable && canViewOkButton())
                btnOk.show();
            else
                btnOk.hide();
        }
    }

    protected void updateControlsEnabling(boolean bApp, boolean bCmdFields) {
        invalidateActionMenu();
        updateOkButtonEnabling(bApp);
        invalidateOptionsMenu();
        // The list accepts touches only when the app is enabled and no command fields are shown.
        enableList(bApp && !bCmdFields);
    }

    protected void callUpdateControlsEnabling(boolean bApp) {
        updateControlsEnabling(bApp, hasCommandOverlay());
    }

    protected void enableHorizontalMove(boolean bEnable) {
        toucher.enableHorizontalMove(bEnable);
    }

    private boolean hasMngrSelection() {
        return getMngr().hasSelection();
    }

    protected void okClicked() {};

    @Override       // from interface TouchLineProcess
    public void clearSelection(boolean bRefresh) {
        // The action mode is ended first; the refresh happens only if something was actually
        // selected.
        finishActionMode();
        if (hasMngrSelection()) {
            getMngr().clearSelection();
            if (bRefresh)
                refreshLines();
        }
    }

    protected TreeSelectable getTreeSelectable(TreeBase obj) {
        TreeSelectable objSel = null;
        // Returns null when obj is not a TreeSelectable, so callers check for null.
        try      {objSel =  (TreeSelectable)obj;}
        catch (ClassCastException e)       {Debug.error("SelectablesListActivity getTreeSelectable ClassCastException " + e.getLocalizedMessage());}
        return objSel;
    }

    //------- sélection ou désélection --------------
    protected void replaceListSelecting(int uid) {
        // The object is looked up again after replaceList, then selected as a plain touch without
        // running the main command.
        replaceList();
        TreeBase obj = getMngr().getObjectForUid(uid);
        if (obj!= null)
            onSelectableTouch(false, obj);
        else
            Debug.error("SelectableListActivity replaceListSelecting object null pour uid", uid);
    }

    protected void replaceListExpandingSelecting(int expandUid, int selectUid) {
        replaceListExpanding(expandUid);
        TreeBase obj = getMngr().getObjectForUid(selectUid);
        if (obj!= null)
            onSelectableTouch(false, obj);
        else
            Debug.error("SelectableListActivity replaceListExpandingSelecting object null pour uid", selectUid);
    }

    @Override       // from interface TouchLineProcess
    public void onSelectableTouch(boolean bMainCommand, TreeBase base) {
        TreeSelectable obj = getTreeSelectable(base);
        if (obj != null) {
            // Touching the already selected object skips reselection and only decides on the main
            // command.
            if (!getMngr().isSelectedObject(base)) {
                if (hasMngrSelection()) {
                    // Cleared without a refresh, since refreshLines runs once below after the new
                    // selection.
                    clearSelection(false);
                }
                getMngr().setSelected(obj);
                startTheActionMode();
                refreshLines();
            }
            // The && binds first, so the main command runs when asked for, or for an expandable
            // object once an action mode exists; a tap on an expandable selected object at a small
            // x still runs it.
            boolean bExpandableCommand = bMainCommand || obj.isExpandable() && nMode != null;
            if (bExpandableCommand)
                executeObjectMainCommand();             // obj is currentActionObject if action started
        }
        else
            Debug.error("SelectablesListActivity onSelectableTouch object null");
    }

    //--------- Action mode -----------------------
    private void startTheActionMode() {
        TreeSelectable obj = getSelectedObject();
        if (obj != null) {
            if (nMode == null)
                nMode = startSupportActionMode(this);
            else
                invalidateActionMenu();
            setActionTitles(obj);
        }
        else
            Debug.error("SelectablesListActivity startActionMode currentActionObject null");
    }

    protected void setActionTitles(TreeSelectable obj) {
        if (nMode != null) {
            String title = obj.getActionTitleString();
            nMode.setTitle(title);
            String subtitle = obj.getActionSubTitleString();
            nMode.setSubtitle(subtitle);
        }
    }

    public void finishActionMode() {
        if (nMode != null)
            nMode.finish();
    }


    //---------------- ActionMode.Callback --------------------
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        TreeSelectable obj = getSelectedObject();
        if (obj != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(obj.getMenuId(), menu);
        } else {
            // Without a selected object no menu can be built, so the mode is refused.
            Debug.error("SelectablesSequenceActivity onCreateActionMode currentActionObject null");
            finishActionMode();
            return false;
        }
        return true;
    }

    public void invalidateActionMenu() {
        if (nMode != null)
            nMode.invalidate();
    }

    public TreeSelectable getSelectedObject() {
        TreeSelectable obj = null;
        try      {obj =  (TreeSelectable)getMngr().getSelectedObject();}
        catch (ClassCastException e)       {Debug.error("SelectablesListActivity getCurrentObject ClassCastException " + e.getLocalizedMessage());}
        return obj;
    }

    protected boolean maskActions(Menu menu) {
        // Returns false when there is no overlay, so the object's own preparation runs; otherwise
        // every item is hidden and true is returned.
        if (!hasCommandOverlay())
            return false;
        for (int i=0; i<menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null)
                item.setVisible(false);
        }
        return true;
    }

    protected abstract void onObjectPrepareActionMenu(Menu menu);

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared before clearSelection, whose finishActionMode call would otherwise finish this
        // mode again.
        nMode = null;           // nMode devient null
        clearSelection(true);
        // Ending the action mode also cancels an active command and re-enables the list.
        requestCommandCancel();
        enableList(true);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (!maskActions(menu))
            onObjectPrepareActionMenu(menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Menu items are ignored while a command overlay is active.
        if (!hasCommandOverlay())
            executeObjectAction(item);
        return true;
    }

    //---------- Commandes ------------------
    @SuppressWarnings("unused")
    public void showCommandFragment(BaseCommand fragment, int cmdCode, Bundle args) {
        // args must be non-null; the code is stored under "Code" before the bundle is attached to
        // the fragment.
        args.putInt("Code", cmdCode);
        addCommandFragment(fragment, args);
    }

    protected void addCommandFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentManager fragMngr = getSupportFragmentManager();
        FragmentTransaction fragTr = fragMngr.beginTransaction();
        fragTr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The tag must match the one getCurrentCommandFragment searches for, or the overlay is
        // never seen.
        fragTr.add(R.id.command_frame, fragment, "Command tag");
        fragTr.commit();

        final Handler handler = new Handler();
        // Posted because commit is asynchronous; running later lets hasCommandOverlay find the new
        // fragment when the controls are disabled.
        handler.post(() -> callUpdateControlsEnabling(false));
    }

    private BaseCommand getCurrentCommandFragment() {
        BaseCommand fragment = null;
        // Returns null when no fragment has the tag or when it is not a BaseCommand.
        try      {fragment =  (BaseCommand)getSupportFragmentManager().findFragmentByTag("Command tag");}
        catch (ClassCastException e)       {Debug.error("SelectablesListActivity getCurrentCommandFragment ClassCastException " + e.getLocalizedMessage());}
        return fragment;
    }

    public abstract void onCommandObjectOk(int cmdCode, Object obj, Bundle args);

    public void onCommandCanceled(int cmdCode) {
        callUpdateControlsEnabling(true);
    }

    public void requestCommandCancel() {
        BaseCommand cmd = getCurrentCommandFragment();
        if (cmd != null && cmd.isActive())
            cmd.requestCancel();
    }

    @Override
    public void onBackPressed() {
        // Any active command is asked to cancel and the list is re-enabled before the normal back
        // handling.
        requestCommandCancel();
        enableList(true);
        super.onBackPressed();
    }

    public static Bundle getBaseWithArgs(String sKey, int iKey) {
        Bundle args = new Bundle();
        // Every bundle gets the "Key with args" flag; the int is added only when the key is
        // non-null.
        args.putBoolean("Key with args", true);
        if (sKey != null)
            args.putInt(sKey, iKey);
        return args;
    }

    public static Bundle getBaseWithArgs(boolean bNew) {
        Bundle args = new Bundle();
        // The "Key new" flag is added only when bNew is true and is absent otherwise.
        args.putBoolean("Key with args", true);
        if (bNew)
            args.putBoolean("Key new", true);
        return args;
    }

    protected boolean hasCommandOverlay() {
        BaseCommand cmd = getCurrentCommandFragment();
        return cmd != null && cmd.isActive();
    }

    public float getTouchRatio() {
        return toucher.getTouchRatio();
    }
}
