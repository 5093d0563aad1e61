/*
 * Preferences screen built on ControlsActivity. Each resume rebuilds the control map from the live
 * Preferences and from an UpdateCalsMngr that holds the editable calendar list, and populateTree
 * then lays the rows out under group titles. A copy of the preferences, taken at first creation
 * and kept across restarts in the bundle, is the baseline for detecting changes, for clearing
 * model caches on OK and for restoring on cancel. Menu shortcuts reset defaults or start
 * multi-step additions. Each step's dialog result comes back through processCommandOk under a
 * request code that leads to the next step.
 */
package symeto.dayplanning.central;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collection;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.adapters.TreeBaseTitle;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.cals.CalendarItem;
import symeto.dayplanning.cals.DatesCalControl;
import symeto.dayplanning.cals.MiscCalControl;
import symeto.dayplanning.cals.UpdateCalsMngr;
import symeto.dayplanning.commands.AnnualCommand;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.commands.EasterDayCommand;
import symeto.dayplanning.commands.NewItemCommand;
import symeto.dayplanning.commands.RankedDayCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.UidBase;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.items.ItemTimesControl;
import symeto.dayplanning.items.PeriodicControl;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.PeriodicItem;

//*****************************************************************
// Les préférences sont organisées en listes (avec Controls) de la façon suivante:
// - Les options horaires
// - Le libellé des types
// - Les périodiques
// - Les autres listes (cals) organisées par types
//*****************************************************************

public class PreferencesActivity extends ControlsActivity
//*****************************************************************
{
	private Preferences prefs;
	/**
	 * Baseline snapshot, compared with prefs for isModified and handed to restoreOldPrefs on
	 * cancel.
	 */
	private Preferences initialPrefs;
	/**
	 * Replaced by a fresh manager when defaults are reset, so a reference kept from the getter may
	 * be stale after a reset.
	 */
	private UpdateCalsMngr updateCalsMngr;

	//*****************************************************************
	@Override
	protected String getActionBarTitle()
	//*****************************************************************
		{ return getString(R.string.preferences); }
	//*****************************************************************

	//*****************************************************************
	public UpdateCalsMngr getUpdateCalsMngr() { return updateCalsMngr; }
	//*****************************************************************

	//*****************************************************************
	@Override // Dialog
	protected void onCreate(Bundle savedInstanceState)
	//*****************************************************************
	{
		super.onCreate(savedInstanceState);
		prefs = Preferences.getPrefs(this);
		updateCalsMngr = new UpdateCalsMngr(this, savedInstanceState);

		// Only a first creation takes the snapshot; after a restart the earlier snapshot is
		// reused, so edits made before the restart still count as changes.
		if (savedInstanceState == null)
			initialPrefs = prefs.clonePrefs();

		else
			initialPrefs = (Preferences)savedInstanceState.getSerializable("Init prefs");

	} // PrefsActivity.onCreate

	//*****************************************************************
	@Override // ControlsActivity
	public void onSaveInstanceState(Bundle outState)
	//*****************************************************************
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("Init prefs", this.initialPrefs);
		updateCalsMngr.onSaveState(outState);

	} // PrefsActivity.onSaveInstanceState

	//*****************************************************************
	@Override
	protected void onResume()
	//*****************************************************************
	{
		super.onResume();
		// Rebuilds the map and the list on every resume, with sameData true.
		startProcessing(true);

	} // PrefsActivity.onResume

	//*****************************************************************
	@Override // ControlsActivity
	protected void fillControls()
	//*****************************************************************
	{
		// The map is cleared first so controls for removed periodics or calendars do not remain.
		clearMapControls();

		putControl(new ItemTimesControl.StartTime());
		putControl(new ItemTimesControl.Duration());

		// Les libellés des types
		putControl(new SingleEditControl.TypeLabel(this, 1));
		putControl(new SingleEditControl.TypeLabel(this, 2));
		putControl(new SingleEditControl.TypeLabel(this, 3));
		putControl(new SingleEditControl.TypeLabel(this, 4));
		putControl(new SingleEditControl.TypeLabel(this, 5));

		for (PeriodicItem item : prefs.getPeriodicItems())
		{
			PeriodicControl control = new PeriodicControl(item);
			putControl(control);
		} // for item

		putControl(new MiscCalControl.RestWeekdays());
		putControl(new MiscCalControl.ReportOption());
		// Calendar controls get their list index. Null entries are skipped but still use up an
		// index, so indices stay aligned with the manager's list.
		ArrayList<CalendarItem> arr = updateCalsMngr.getCals();

		for (int index = 0; index < arr.size(); index++)
		{
			CalendarItem item = arr.get(index);
			if (item != null)
			{
				DatesCalControl control = new DatesCalControl(item, index);
				putControl(control);
			} // if item

		} // for index

	} // PrefsActivity.fillControls

	//*****************************************************************
	@Override // ControlsActivity
	protected void populateTree()
	//*****************************************************************
	{
		// Uids not present in the map are skipped by addToList.
		addToList(108);
		addToList(104);

		TreeBaseTitle stitle =
				new TreeBaseTitle(200, 0, R.string.tasks_type_labels, "5");
		addObject(stitle);
		SingleEditControl editControl;

		// Type labels are added as new objects under a title with uid 200, not taken from the map.
		editControl = new SingleEditControl.TypeLabel(this, 1);
		addObject(editControl);
		editControl = new SingleEditControl.TypeLabel(this, 2);
		addObject(editControl);
		editControl = new SingleEditControl.TypeLabel(this, 3);
		addObject(editControl);
		editControl = new SingleEditControl.TypeLabel(this, 4);
		addObject(editControl);
		editControl = new SingleEditControl.TypeLabel(this, 5);
		addObject(editControl);

		// The upper bound is exclusive, so a control whose uid equals UID_LAST_PER is left out.
		// The group title reuses UID_PERS_GROUP and shows the count, and the whole group is
		// omitted when it is empty.
		Collection<BaseControl> perControls =
					valuesSet(UidBase.UID_PERS_GROUP, UidBase.UID_LAST_PER);
		if (!perControls.isEmpty())
		{
			TreeBaseTitle mTitle = new TreeBaseTitle(UidBase.UID_PERS_GROUP, 0, R.string.periodic_list,
											Integer.toString(perControls.size()));
			addObject(mTitle);
			for (BaseControl control : perControls)
				addObject(control);
		} // if perControls.isEmpty

		// Les options diverses de calendrier
		addToList(211);
		addToList(210);

		// Les autres sélections de dates
		for (int groupItemType = 1;
						groupItemType <= 7;
						groupItemType++)
		{
			// Each group's range ends where the next group's uid begins, so type 7 needs
			// UidBase.getCalGroupUid(8) as its upper bound.
			int minUi = UidBase.getCalGroupUid(groupItemType);
			int maxUi = UidBase.getCalGroupUid(groupItemType + 1);
			// Each non-empty calendar type gets a title carrying the group's own uid and its
			// count, followed by its controls in uid order.
			Collection<BaseControl> sortedValues = sortedValuesSet(minUi, maxUi);
			if (!sortedValues.isEmpty())
			{
				int labelId = CalUtil.getCalPluralId(groupItemType);
				TreeBaseTitle ldaTitle = new TreeBaseTitle(minUi, 0, labelId, Integer.toString(sortedValues.size()));
				addObject(ldaTitle);
				for (BaseControl control : sortedValues)
					addObject(control);
			} // if !sortedValues.isEmpty
		} // for groupItemType

	} // PrefsActivity.populateTree

	//*****************************************************************
	protected boolean isModified()
	//*****************************************************************
		{ return updateCalsMngr.isCalsetModified() || ! prefs.isClone(initialPrefs); }

	//*****************************************************************
	@Override // ControlsActivity
	protected void okClicked()
	//*****************************************************************
	{
		// Only the calendar set is saved explicitly in this method; preference edits are undone on
		// the cancel path through cancelChanges.
		checkForCaches();
		updateCalsMngr.saveUpdatedCalset(this);
		finish();

	} // PrefsActivity.okClicked

	//*****************************************************************
	private void checkForCaches()
	//*****************************************************************
	{
		// Si quoi que ce soit a été changé sauf l'affichage,
		// Clear les caches de Cal et Per pour réinitialiser immédiatement
		if (updateCalsMngr.isCalsetModified() || ! prefs.isCloneForCaches(initialPrefs))
		{
			// Either a modified calendar set or a difference under isCloneForCaches triggers the
			// clear; the isClone comparison used by isModified plays no part here.
			Debug.trace("PrefsActivity checkForCaches clear des caches");
			Model.clearCaches();
		} // if updateCalsMngr.isCalsetModified prefs.isCloneForCaches

	} // PrefsActivity.checkForCaches

	//*****************************************************************
	@Override
	protected void cancelChanges()
	//*****************************************************************
	{
		// Live and stored preferences are put back to the values taken at opening, so no edit
		// made here is kept.
		prefs.restoreOldPrefs(this, initialPrefs);
		finish();

	} // PrefsActivity.cancel

	//*****************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	//*****************************************************************
	{
		// The base handler runs first, then every path returns true, including shortcuts not
		// listed here.
		super.onOptionsItemSelected(item);
		char shortcut = (char)item.getNumericShortcut();

		// F, K, U and O reset to a regional default set given as a code string; A, B, C, R, S, X
		// and Y start a calendar addition with types 1 to 7 in that order.
		if (shortcut == 'F') // Défauts français
		{
			resetPrefsToDefaults("FR");
			return true;
		}

		if (shortcut == 'K') // défauts britanniques
		{
			resetPrefsToDefaults("GB");
			return true;
		}

		if (shortcut == 'U') // défauts US
		{
			resetPrefsToDefaults("US");
			return true;
		}

		if (shortcut == 'O') // défauts autres
		{
			resetPrefsToDefaults("other");
			return true;
		}

		if (shortcut == 'A')  // Ajouter Annual
		{
			addCalItem(1);
			return true;
		}

		if (shortcut == 'B')  // Ajouter Ranked Day
		{
			addCalItem(2);
			return true;
		}

		if (shortcut == 'C')  // Ajouter Easter day
		{
			addCalItem(3);
			return true;
		}

		if (shortcut == 'R')
		{
			addCalItem(4);
			return true;
		}

		if (shortcut == 'S')
		{
			addCalItem(5);
			return true;
		}

		if (shortcut == 'X')
		{
			addCalItem(6);
			return true;
		}

		if (shortcut == 'Y')
		{
			addCalItem(7);
			return true;
		}

		// 'T' asks for a timed periodic and 'E' for an untimed one.
		if (shortcut == 'E' || shortcut == 'T') //  Ajouter Périodique
		{
			Debug.trace("PrefsActivity onOptionsItemSelected new periodic");
			addPeriodic(shortcut == 'T');
			return true;
		}

		return true;

	} // PrefsActivity.onOptionsItemSelected

	//*****************************************************************
	private void resetPrefsToDefaults(String conType)
	//*****************************************************************
	{
		prefs.resetFromDefault(this, conType);
		// The calendar manager is recreated with no saved state, which drops its pending edits,
		// and code 7 refills the map and replaces the list.
		updateCalsMngr = new UpdateCalsMngr(this, null);
		finishAction(7, false);

	} // PrefsActivity.resetPrefsToDefaults

	//*****************************************************************
	private void addCalItem(int newType)
	//*****************************************************************
	{
		// A type accepted by none of the three checks in createNewCal gives null and ends in
		// finishError. Otherwise the counter dialog opens with request code 1, 2 or 3, which
		// processCommandOk sends on to processNewCalCount.
		CalendarItem newDay = createNewCal(newType);
		if (newDay != null)
		{
			if (CalendarItem.isAnnualDayItem(newType))
				AnnualCommand.showAnnualDayCounter(this, 1, newDay, true);

			else if (CalendarItem.isRankedDayItem(newType))
				RankedDayCommand.showRankedDayCounter(this, 2, newDay, true);

			else if (CalendarItem.isEasterDayItem(newType))
				EasterDayCommand.showEasterDayCounter(this, 3, newDay, true);
			else
				finishError();
		} // if newDay
		else
			finishError();

	} // PrefsActivity.addCalItem

	//*****************************************************************
	private CalendarItem createNewCal(int newType)
	//*****************************************************************
	{
		CalendarItem calendar = null;

		if (CalendarItem.isAnnualDayItem(newType))
			calendar = AnnualCommand.createDefaultCal(newType);

		else if (CalendarItem.isRankedDayItem(newType))
			calendar = RankedDayCommand.createDefaultCal(newType);

		else if (CalendarItem.isEasterDayItem(newType))
			calendar = EasterDayCommand.createDefaultCal(newType);

		return calendar;

	} // PrefsActivity.createNewCal

	//*****************************************************************
	private void finishError()
	//*****************************************************************
	{
		Debug.error("PrefencesActivity finishError");
		showRequestFailure();
		// Code 0 matches no case in finishAction, so only the controls' enabling is updated.
		finishAction(0, false);

	} // PreferencesActivity.finishError

	//*****************************************************************
	private
	void addPeriodic(boolean isTimed)
	//*****************************************************************
	{
		PeriodicItem item = Preferences.getPrefs(this).createNewPeriodic(isTimed);
		// Request 1022 returns the entered name in obj and the item in the bundle under "Key
		// item".
		NewItemCommand.showCommandForPeriodic(this, 1022, item, prefs.getPerItemNames());

	} // PrefsActivity.addPeriodic

	//*****************************************************************
	@Override // ControlsActivity
	protected
	void processCommandOk(int nbRequest, Object obj, Bundle baseinfos)
	//*****************************************************************
	{
		// Reached only when no BaseControl is selected, because onCommandObjectOk otherwise hands
		// the result to the selected control.
		switch (nbRequest)
		{
			case (5) : // Confirmation pour doublon de jour d'une catégorie
				// Aucune action
				break;

			case (1) :
			case (2) :
			case (3) : // Retour d'une création de nouveau CalItem
				processNewCalCount(nbRequest, (Integer)obj, baseinfos);
				break;

			case (1022) : // Ajout d'un périodique
				// Le nom du périodique est dans obj, l'item dans baseinfos
				PeriodicItem item = (PeriodicItem)baseinfos.getSerializable("Key item");
				addNewPeriodic(item, (String)obj);
				break;

			case (4) : // Retour du libellé d'un nouveau CalItem
				processNewCalLabel((String)obj, baseinfos);
				break;

			default :
				Debug.error("PreferencesActivity processCommandOk code inattendu", nbRequest);
				break;
		} // switch action

	} // PrefsActivity.processCommandOk

	//*****************************************************************
	private void addNewPeriodic(PeriodicItem newItem, String savedName)
	//*****************************************************************
	{
		if (newItem != null)
		{
			newItem.setName(savedName);
			prefs.savePeriodicItem(this, newItem, true);
			// After saving, the map is refilled and the new periodic's uid is selected, with the
			// periodic group named as the one to expand.
			int insertedUid = UidBase.getPerControlUid(newItem);
			finishActionRefillingSelecting(false, insertedUid, UidBase.UID_PERS_GROUP);
		} // if newItem

		else
			finishError();

	} // PrefsActivity.addNewPeriodic

	//*****************************************************************
	private void processNewCalCount(int nbRequest, int newCount, Bundle baseinfos)
	//*****************************************************************
	{
		// Note: on ne fait que demander le nom ici
		// La mise dans la liste est faite lors du retour processNewCalLabel
		CalendarItem newItem = null;

		// The base item arrives in the bundle under "Key item". A missing item, or a request code
		// other than 1 to 3, leaves newItem null and ends in finishError.
		CalendarItem baseItem = (CalendarItem)baseinfos.getSerializable("Key item");
		if (baseItem != null)
		{
			if (nbRequest == 1)
				newItem = AnnualCommand.createNewCal(baseItem, newCount);

			else if (nbRequest == 2)
				newItem = RankedDayCommand.createNewCal(baseItem, newCount);

			else if (nbRequest == 3)
				newItem = EasterDayCommand.createNewCal(baseItem, newCount);

		} // if baseItem

		if (newItem != null)
		{
			// Attention, il nous faut traiter le duplicate
			boolean isDuplicate = updateCalsMngr.checkDuplicate(newItem);
			// A duplicate stops the chain: the confirmation uses request 5, which processCommandOk
			// ignores, so nothing is added.
			if (isDuplicate)
				ConfirmCommand.showConfirm(this,  getString(R.string.duplicate_day), 5);

			else
			{
				// Définir le nom
				Bundle saveBundle = SelectablesListActivity.getBaseWithArgs(true);
				saveBundle.putSerializable("Key item", newItem);
				BaseEditCommand.showEditBox(this, 4, 2, null, R.string.label, saveBundle);
			} // else if isDuplicate
		} // if newItem

		else
			finishError();

	} // PrefsActivity.processNewCalCount

	//*****************************************************************
	private void processNewCalLabel(String newName, Bundle baseinfos)
	//*****************************************************************
	{
		CalendarItem baseItem = (CalendarItem)baseinfos.getSerializable("Key item");
		if (baseItem != null)
		{
			CalendarItem newItem = baseItem.newItemWithLabel(newName);
			// The item is appended at the manager's next index; a refused add ends in finishError.
			int index = updateCalsMngr.getNextIndex();
			boolean added = updateCalsMngr.addItemAtEnd(index, newItem);
			if (added)
			{
				DatesCalControl control = new DatesCalControl(newItem, index);
				// The control is put straight into the map, so no refill is needed before the list
				// is replaced with the item's calendar group expanded.
				putControl(control);
				int uid = UidBase.getCalGroupUid(newItem.getItemType());
				finishActionExpanding(false, uid);
			} // if added

			else
				finishError();

		} // if baseItem

		else
			finishError();

	} // PrefsActivity.processNewCalLabel

	//*****************************************************************
	@Override
	protected int getBtnOkImage()
	//*****************************************************************
		{ return R.drawable.ok_selector; }

	//*****************************************************************
	@Override
	protected int getMenuId()
	//*****************************************************************
		{ return R.menu.prefs_menu; }

	//*****************************************************************
	@Override // ControlsActivity
	protected void setPanelTitle()
	//*****************************************************************
		{ }

} // PreferencesActivity
//*****************************************************************
