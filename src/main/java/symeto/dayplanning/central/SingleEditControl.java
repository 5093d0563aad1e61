/*
 * Base for list controls whose value is one piece of text. The 'M' shortcut opens an edit box,
 * with command id 1, on the current text. On OK the edited string is put in text, and the
 * subclass's updateField saves it and returns the code passed to finishAction. NoteControl edits
 * the text of a note for a date code, saves it through DataNote, expands when the note has several
 * lines and can delete the note. TypeLabel edits the label of a type in Preferences, can make that
 * type the default, and marks the default type with a styled suffix.
 */
package symeto.dayplanning.central;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;

import symeto.dayplanning.R;
import symeto.dayplanning.commands.BaseEditCommand;
import symeto.dayplanning.commands.TypeCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.database.DataNote;
import symeto.dayplanning.datecoded.DateCodedActivity;
import symeto.dayplanning.model.Note;

public abstract class SingleEditControl extends BaseControl {
	/**
	 * Holds the value from the last confirmed edit; NoteControl starts it as null and TypeLabel
	 * starts it from the stored label.
	 */
	protected String text;
	private final int dataType;
	protected int titleId;
	private final boolean isDeletable;
	
	@Override
	protected boolean canDelete() {
		return isDeletable;
	}

	/**
	 * Being private, it can only be called by the nested subclasses in this class.
	 */
	private SingleEditControl(boolean isLevel1, int dataType, int baseUid, String text, boolean deletable, int titleId) {
		super(isLevel1, baseUid, titleId);
		this.text = text;
		this.dataType = dataType;
		isDeletable = deletable;
		this.titleId = titleId;
	}
	

	@Override
	public void executeShortcutAction(ControlsActivity act, char key) {
		if (key == 'M') 
			BaseEditCommand.showEditBox(act, 1, dataType, getStringText(act), titleId, null, false);
 	}

	@Override
	public void onCommandOk(ControlsActivity act, int command, Object data) {
		if (command == 1) {
			// The edit box result must be a String; it is stored before updateField reads it.
			text = (String) data;
			act.finishAction(updateField(act), false);
		}
	}


	protected abstract int updateField(ControlsActivity act); 


	public static class NoteControl extends SingleEditControl {
		private final Note note;
		private final int dateCode;
		private final String hdr;
		
		public NoteControl(int dateCode, Note note) {
			// The control has no header override, so the base header is used.
			super(true, 3, getLineUid(dateCode, note), null, true, R.string.note);
			this.dateCode = dateCode;
			this.note = note;
			this.hdr = null;
		}
		
		public NoteControl(int dateCode, String header, Note note) {
			super(true, 3, getLineUid(dateCode, note), null, true, R.string.note);
			this.dateCode = dateCode;
			this.note = note;
			this.hdr = header;
		}

		private static int getLineUid(int dateCode, Note note) {
			// The line uid combines the date code and the note uid through DateCodedActivity, so
			// each note of a day gets its own uid.
			return DateCodedActivity.getNoteLineUid(dateCode, note.getUid());
		}

		@Override
		protected int getLayoutLine(Context context, int width, boolean extended) {
			// The extended layout is used only when extended display is asked for and the note
			// really has several lines.
			if (extended && isExpandable())
				return R.layout.note_extended_line;
			else
				return R.layout.range_date_line;
		}		
		
		@Override
		protected boolean isExpandable() {
			return Shared.isMultilines(note.getText());
		}

		@Override
		protected String getHeader(Context context) {
			if (hdr != null)
				return hdr;
			else
				return super.getHeader(context);
		}

		@Override
		public CharSequence getText(Context context, boolean extended) {
			CharSequence txt = note.getText();
			// In the collapsed view the text is packed by Shared.packText.
			if (!extended)
				txt = Shared.packText(txt);
			return txt;
		}

		@Override
		public void onPrepareActionMenu(ControlsActivity act, Menu menu) {
			updateInvertItem(menu, isExpandable(), isExpanded(act));
			super.onPrepareActionMenu(act, menu);
		}  
	
		@Override
		public void executeMainCommand(ControlsActivity act) {
			// Single-line notes open the editor at once, and multi-line notes toggle their
			// expansion instead.
			if (!isExpandable())
				executeShortcutAction(act, 'M');
			else 
				executeShortcutAction(act,  'I');
		}
		
		@Override
		public void executeShortcutAction(ControlsActivity act, char key) {
			// 'D' deletes and 'I' toggles expansion; any other key, including 'M', goes to the
			// base edit handling.
			if (key == 'D')
				deleteNote(act);
			else if (key == 'I')
				act.finishActionInvertingExpansion(getUid());
			else
				super.executeShortcutAction(act, key);
		}
		
		@Override
		protected int updateField(ControlsActivity act) {
			// The in-memory note gets the new text before DataNote.updateNote (code 1012) saves
			// it.
			note.setText(text);
			DataNote.updateNote(1012, dateCode, note, 0,  act);
			act.showSablier(true);
			return 2;
		}
		

		private void deleteNote(ControlsActivity act) {
			try {
				((DateCodedActivity) act).getNotes(dateCode).deleteNote(note.getUid());
				DataNote.updateNote(1010, dateCode, note, 0,  act);
				act.showSablier(true);
				act.finishActionDeleting(this,  false);
			} catch (ClassCastException exc) {
				Debug.error("NoteControl ClassCastException " + exc.getLocalizedMessage());
				act.finishAction(0, false);
			}
		}
		

		@Override
		public int getMenuId() {
			return R.menu.inv_mod_del_menu;
		}	
	}
	

	public static class TypeLabel extends SingleEditControl {
		private final int type;

		public TypeLabel(Context context, int type) {
			// The uid is the type plus 200, so type 3 gives uid 203. The control is not level 1,
			// cannot be deleted and starts with the label from preferences.
			super(false, 8, type + 200, getText(context, type), false, R.string.label_for_type);
			this.type = type;
		}
		

		/**
		 * This static helper is told apart from the instance getText(Context, boolean) by its
		 * parameter count.
		 */
		private static String getText(Context context, int type) {		
			Preferences prefs = Preferences.getPrefs(context);
			return prefs.getTypeLabel(type);
		}

		
		@Override
		protected String getStringText(Context context) {
			return getText(context, type);
		}

		@Override
		public CharSequence getText(Context context, boolean extended) {
			String label = getText(context, type);
			// Only the default type gets the styled suffix.
			if  (!isDefaultType(context))
				return label;
			
			String extra = "      " + context.getString( R.string.default_for_type);
			String full = label + extra;
			// The suffix starts with six spaces, so the styled range starts at the sixth space.
			// For a label "Work" (length 4), iStart is 9 and covers the last space and the default
			// text. The label itself gets the normal size, and the suffix gets the header size,
			// italic and the header colour.
			int iStart = label.length() + 5;
			int iEnd = full.length();
			int color = context.getResources().getColor(R.color.HeaderTextColor);
			int normalSize = (int) context.getResources().getDimension(R.dimen.normal_text);
			int headerSize = (int) context.getResources().getDimension(R.dimen.header_text);
			SpannableString spans = new SpannableString(full);
			spans.setSpan(new StyleSpan(Typeface.ITALIC),  iStart, iEnd, 0);
			spans.setSpan(new ForegroundColorSpan(color), iStart, iEnd, 0);
			spans.setSpan(new AbsoluteSizeSpan(headerSize), iStart, iEnd, 0);
			spans.setSpan(new AbsoluteSizeSpan(normalSize), 0, label.length(), 0);
			return spans;
		}

		
		@Override
		protected int getBackResource() {
			return Shared.getBackResource(type, true);
		}	
		

		@Override
		protected int updateField(ControlsActivity act) {
			Preferences prefs = Preferences.getPrefs(act);
			prefs.setTypeLabel(act, type, text);
			return 2;
		}	
		
		
		private boolean isDefaultType(Context context) {
			return type == Preferences.getPrefs(context).getDefaultType();
		}	
		
		
		@Override
		public void onPrepareActionMenu(ControlsActivity act, Menu menu) {
			super.onPrepareActionMenu(act, menu);
			// The first menu item offers to set this type as default only when it is not the
			// default already; otherwise the item is hidden.
			if (!isDefaultType(act)) 
				setupFirstItem(menu, R.string.set_def, 0);
			else
				updateItemVisibility(menu, R.id.item_first, false);
		}		

		@Override
		public void executeShortcutAction(ControlsActivity act, char key) {
			// 'F' makes this type the default, and 'M' opens the type label box with command 1,
			// which the base onCommandOk handles. Other keys are ignored and not passed on.
			if (key == 'F') {
				Preferences prefs = Preferences.getPrefs(act);
				prefs.setDefaultType(act, type);
				act.finishAction(2, false);
			} else if (key == 'M') {
				TypeCommand.showTypeLabelBox(act, 1, type);
			}
		}
	}
}
