/*
 * Abstract list screen that keeps its rows as BaseControl objects in a uid-keyed sorted map, which
 * the subclass's fillControls fills each time startProcessing runs. A separate set of uids marks
 * controls that must stay displayed; only those uids, not the objects, are carried through the
 * saved-instance bundle. Range queries over the map give subclasses uid-ordered groups to add to
 * the list. Commands, menu preparation and dialog results for the selected row go to that row's
 * BaseControl. The finishAction methods then refresh, replace or refill the list after a control
 * has changed its data.
 */
package symeto.dayplanning.central;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.adapters.TreeSelectable;
import symeto.dayplanning.common.Debug;

//**************************************************************
// Une classe générique "ControlsActivity" qui est une "table" de modules ou
// d'items,
// selon le modèle de la Tree
// - Repose sur la classe de base TreeSelectable
// - L'essentiel s'exécute dans les fonctions existantes
// - Certaines sont à définir

public abstract class ControlsActivity extends SelectablesListActivity

{

	// Fonctions à définir ou (rarement) à surcharger:
	protected abstract void fillControls();
	protected abstract void setPanelTitle();
	/**
	 * Drives canClickOk and the back-key confirmation below.
	 */
	protected abstract boolean isModified(); // Ok permis

	protected abstract void cancelChanges();

	/**
	 * Every control by uid; TreeMap keeps uid order, which the subMap range queries rely on.
	 */
	private TreeMap<Integer, BaseControl> mapModels;
	/**
	 * Uids that must be shown. They survive clearMapControls and are dropped only by
	 * removeControl.
	 */
	private TreeSet<Integer> mustBeDisplayed;
    // Note: on ne mémorise que le uid des items affichés, cela évite d'avoir
	// à mémoriser les objets en totalité.

	//**************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
	//**************************************************************
	{
		super.onCreate(savedInstanceState);
		mapModels = new TreeMap<Integer, BaseControl>();

		// savedState: état sauvegardé mémorisé par la classe de base
		if (savedState == null)
			mustBeDisplayed = new TreeSet<Integer>();

		else
		{
			// Restores the uids that onSaveInstanceState wrote under the same key.
			ArrayList<Integer> arr = savedState.getIntegerArrayList("Uid shown");
			mustBeDisplayed = new TreeSet<Integer>(arr);
		}

	} // ControlsActivity.onCreate

	//**************************************************************
	@Override
	protected void startProcessing(boolean sameData)
	//**************************************************************
	{
		// Runs on every start, so fillControls is called again each time and has to rebuild the
		// map, as PreferencesActivity does by clearing it first.
		fillControls();
		setPanelTitle();
		resetPanel(sameData);
		super.startProcessing(sameData);

	} // ControlsActivity.startProcessing

	//**************************************************************
	@Override
	public void onSaveInstanceState(Bundle outState)
	//**************************************************************
	{
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList because the bundle stores integer lists, not sets.
		ArrayList<Integer> arr = new ArrayList<Integer>(mustBeDisplayed);
		outState.putIntegerArrayList("Uid shown", arr);

	} // ControlsActivity.onSaveInstanceState

	//**************************************************************
	public boolean hasControl(int uid)
	//**************************************************************
	{
		// Checks membership in the map only; it says nothing about whether the uid is marked for
		// display.
		return mapModels.containsKey(uid);

	} // ControlsActivity.hasControl

	//**************************************************************
	public void putControl(BaseControl control, boolean mustDisplay)
	//**************************************************************
	{
		if (control != null)
		{
			int uid = control.getUid();
			// A control with an existing uid replaces the earlier one; uids are added to the
			// displayed set only here.
			mapModels.put(uid, control);
			if (mustDisplay)
				mustBeDisplayed.add(uid);
		}

	} // ControlsActivity.putControl

	//**************************************************************
	public void putControlChecking(BaseControl control, boolean mustDisplay)
	//**************************************************************
	{
		// On ne met que si déjà présent (mais peut avoir changé)
		// Ou si nouveau !!
		if (control != null)
		{
			int uid = control.getUid();
			// The control is stored only if its uid is already marked or the caller asks for it,
			// and it is then stored as marked; otherwise it is ignored and not even put in the
			// map.
			if (mustBeDisplayed.contains(uid) || mustDisplay)
				putControl(control, true);
		}

	} // ControlsActivity.putControlChecking

	//**************************************************************
	public void putControl(BaseControl control)
	//**************************************************************
		{ putControl(control, false); }

	//**************************************************************
	protected BaseControl getControl(int uid)
	//**************************************************************
		{ return mapModels.get(uid); }

	//**************************************************************
	protected void removeControl(int uid)
	//**************************************************************
	{
		// Removes both the control and its displayed mark; an unknown uid changes neither.
		mapModels.remove(uid);
		mustBeDisplayed.remove(uid);

	} // ControlsActivity.removeControl

	//**************************************************************
	protected void removeControl(TreeSelectable control)
	//**************************************************************
	{
		if (control != null)
			removeControl(control.getUid());
		else
			Debug.error("ControlsActivity removeControl control null");

	} // ControlsActivity.removeControl control

	//**************************************************************
	protected void removeControlClearing(TreeSelectable control)
	//**************************************************************
	{
		removeControl(control);
		// Selection is cleared too, so no later action reaches the removed control through
		// getControlObject.
		clearSelection(false);

	} // ControlsActivity.removeControlClearing

	//**************************************************************
	protected Set<Integer> sortedKeySet(int uidMin, int uidMaxi)
	//**************************************************************
	{
		// subMap includes uidMin and excludes uidMaxi, e.g. (200, 300) covers 200 to 299. The key
		// set is a view backed by the map, so later puts and removals show through it.
		SortedMap<Integer, BaseControl> sortedMap =
								mapModels.subMap(uidMin, uidMaxi);
		return sortedMap.keySet();

	} // ControlsActivity.sortedKeySet

	//**************************************************************
	// On utilise version TreeSet plutôt que List...
	protected TreeSet<BaseControl> sortedValuesSet(int uidMin, int uidMaxi)
	//**************************************************************
	{
		SortedMap<Integer, BaseControl> sortedMap =
								mapModels.subMap(uidMin, uidMaxi);
		// Copies the range into a set ordered by BaseControl.compareTo, which also sorts by uid,
		// so the result is a detached snapshot rather than a view.
		TreeSet<BaseControl> sortedSet = new TreeSet<BaseControl>();
		sortedSet.addAll(sortedMap.values());
		return sortedSet;

	} // ControlsActivity.sortedValuesSet

	//**************************************************************
	protected Collection<BaseControl> valuesSet()
	//**************************************************************
		{ return mapModels.values(); }

	//**************************************************************
	protected Collection<BaseControl> valuesSet(int uidMin, int uidMaxi)
	//**************************************************************
	{
		SortedMap<Integer, BaseControl> sortedMap =
										mapModels.subMap(uidMin, uidMaxi);
		// Live view of the range in uid order, with the same bounds as sortedKeySet.
		return sortedMap.values();

	} // ControlsActivity.valuesSet

	//**************************************************************
	protected void clearMapControls()
	//**************************************************************
		{ mapModels.clear(); }

	//**************************************************************
	protected void addToList(int uid)
	//**************************************************************
	{
		// Uids missing from the map are skipped silently, so callers may name uids that
		// fillControls did not create.
		BaseControl control = mapModels.get(uid);
		if (control != null)
			addObject(control);

	} // ControlsActivity.addToList

	//**************************************************************
	protected void addToList(int uidMin, int uidMaxi)
	//**************************************************************
	{
		Collection<BaseControl> objects = valuesSet(uidMin, uidMaxi);
		for (BaseControl object : objects)
		{
			if (object != null)
				addObject(object);
		}

	} // ControlsActivity.addToList minui maxui

	//**************************************************************
	private BaseControl getControlObject()
	//**************************************************************
	{
		try
		{
			// A null selection casts to null without an exception. A selected object of another
			// type is logged and also yields null, which the dispatchers below treat as no
			// control.
			return (BaseControl)getSelectedObject();
		} // try

		catch (ClassCastException cce)
		{
			Debug.error("ControlActivity getControlObject ClassCastExcerption "
						+ cce.getLocalizedMessage());
			return null;
		} // catch ClassCastException

	} // private ControlsActivity.getControlObject

	// Ci-dessous pour être surchargées dans les classes dérivées:

	//**************************************************************
	protected void compute()
	//**************************************************************

	{} // ControlsActivity.compute

	//**************************************************************
	public void onCommandObjectOk(int nbRequest, Object obj, Bundle baseinfos)
	//**************************************************************
	{
		// With a BaseControl selected, the result goes to that control; otherwise the activity's
		// processCommandOk handles it.
		BaseControl control = getControlObject();
		if (control != null)
			control.onCommandOk(this, nbRequest, obj);
		else
			processCommandOk(nbRequest, obj, baseinfos);

	} // ControlsActivity.onCommandObjectOk

	//**************************************************************
	protected void executeObjectAction(MenuItem item)
	//**************************************************************
	{
		BaseControl control = getControlObject();
		if (control != null)
			control.executeAction(this, item);
		else
			showRequestFailure("ControlsActivity executeObjectAction control null");

	} // ControlsActivity.executeObjectAction

	//**************************************************************
	protected void onObjectPrepareActionMenu(Menu menu)
	//**************************************************************
	{
		BaseControl control = getControlObject();
		if (control != null)
			control.onPrepareActionMenu(this, menu);
		else
			showRequestFailure(
					"ControlsActivity onObjectPrepareActionMenu control null");

	} // ControlsActivity.onObjectPrepareActionMenu

	//**************************************************************
	protected void executeObjectMainCommand()
	//**************************************************************
	{
		BaseControl control = getControlObject();
		if (control != null)
			control.executeMainCommand(this);
		else
			showRequestFailure("ControlsActivity executeMainCommand control null");

	} // ControlsActivity.executeObjectMainCommand

	//**************************************************************
	protected void processCommandOk(int nbRequest, Object obj,
		Bundle baseinfos)
	//**************************************************************
	{

	} // ControlsActivity.processCommandOk

	//**************************************************************
	@Override
	protected boolean canClickOk()
	//**************************************************************
		{ return isModified(); }

	//**************************************************************
	protected void refillReplace()
	//**************************************************************
	{
		fillControls();
		// Same effect as finishAction code 7.
		replaceList();

	} // ControlsActivity.refillReplace

	//**************************************************************
	public void finishAction(int typeAction, boolean mustCompute)
	//**************************************************************
	{
		// compute runs before the enabling update and the display step, so any recomputed data is
		// in place before the rows are redrawn.
		if (mustCompute)
			compute();

		callUpdateControlsEnabling(true);
		finishAction(typeAction);

	} // ControlsActivity.finishAction

	//**************************************************************
	public void finishActionDeleting(BaseControl control, boolean mustCompute)
	//**************************************************************
	{
		if (mustCompute)
			compute();

		callUpdateControlsEnabling(true);
		// The menu is invalidated, and the control is removed from the map and the selection,
		// before the list is replaced.
		invalidateOptionsMenu();
		removeControlClearing(control);
		replaceList();

	} // ControlsActivity.finishActionDeleting

	//**************************************************************
	public void finishActionRefillingSelecting(boolean mustCompute,
		int selectedUid, int expandUid)
	//**************************************************************
	{
		if (mustCompute)
			compute();

		// The map is rebuilt before the list is replaced. A positive expandUid expands that group
		// and selects selectedUid; otherwise only the selection is made.
		fillControls();
		callUpdateControlsEnabling(true);
		if (expandUid > 0)
			replaceListExpandingSelecting(expandUid, selectedUid);
		else
			replaceListSelecting(selectedUid);

	} // ControlsActivity.finishActionRefillingSelecting

	//**************************************************************
	private void finishAction(int typeAction)
	//**************************************************************
	{
		// Codes: 2 refreshes the lines, 6 first invalidates the action menu and then refreshes, 3
		// replaces the list, 9 invalidates the menu and then replaces, and 7 refills the map and
		// then replaces. Any other code, such as 0, does nothing beyond what the public overload
		// already did.
		switch(typeAction)
		{
			// Le refresh permet de rafraîchir l'affichage des lignes
			case (2) :
				refreshLines();
				break;

			// Idem, avec rafraîchissement du menu d'action
			case (6) :
				invalidateActionMenu();
				refreshLines();
				break;

			case (3) :
				replaceList();
				break;

			case (9) :
				invalidateActionMenu();
				replaceList();
				break;

			case (7) :
				refillReplace();
				break;

		} // switch index

	} // ControlsActivity.finishAction

	//**************************************************************
	public void finishActionExpanding(boolean mustCompute, int uid)
	//**************************************************************
	{
		// Used after adding an item, to expand the group with the given uid once the controls are
		// enabled again.
		if (mustCompute)
			compute();

		callUpdateControlsEnabling(true);
		replaceListExpanding(uid);

	} // ControlsActivity.finishActionExpanding

	//**************************************************************
	public void finishActionInvertingExpansion(int uid)
	//**************************************************************
	{
		callUpdateControlsEnabling(true);
		replaceListInvertingExpansion(uid);
		// The action menu is rebuilt after the expansion changes.
		invalidateActionMenu();

	}

	//**************************************************************
	public
	void finishActionUpdatingTitles(int typeAction, boolean mustCompute)
	//**************************************************************
	{
		// Titles come from the selected control, if there is one, before the usual finish steps.
		BaseControl control = getControlObject();
		if (control != null)
			setActionTitles(control);

		finishAction(typeAction, mustCompute);

	} // ControlsActivity.finishActionUpdatingTitle

	//**************************************************************
	@Override
	public void onBackPressed()
	//**************************************************************
	{
		// Confirmation applies only when checkForCancelOnBack allows it and no command overlay is
		// open. An unmodified screen closes at once; a modified one asks first under request 1030.
		if (checkForCancelOnBack() && ! hasCommandOverlay())
		{
			if (! isModified())
				super.onBackPressed();

			else
				showConfirm(R.string.cancel_modifs, 1030);
		} // if checkForCancelOnBack

		else
			super.onBackPressed();

	} // ControlsActivity.onBackPressed

	//**************************************************************
	@Override
	public void onDialogOk(int nbcmd, Object obj)
	//**************************************************************
	{
		// Confirming the 1030 dialog hands off to cancelChanges; other codes are ignored here.
		if (nbcmd == 1030)
			cancelChanges();

	} // ControlsActivity.onDialogOk

	//**************************************************************
	protected boolean checkForCancelOnBack()
	//**************************************************************
		{ return true; }

	//**************************************************************
	@Override
	protected int getMenuId()
	//**************************************************************
	{
		return R.menu.help_menu;

	} // ControlsActivity.getMenuId

	//**************************************************************
	@Override
	public void horizontalMove(boolean moveRight)
	//**************************************************************
	{

	 } // ControlsActivity.horizontalMove

} // ControlsActivity
//**************************************************************
