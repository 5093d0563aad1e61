/*
 * Writes a data save to an XML file in the private directory and lists the private and public save
 * files (modes 1 and 2). On first creation okClicked asks for a start date through DateCommand
 * 2002. processCommandOk then names the file from that date, opens it and starts DataSave.
 * onDatabaseUpdate deletes a failed file or shows a successful one as the result container,
 * selected. As in the PDF export, the current result file is kept out of the plain entries.
 */
package symeto.dayplanning.files;

import android.os.Bundle;

import java.io.File;
import java.io.OutputStream;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.LocalCalendar;
import symeto.dayplanning.commands.DateCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.database.DataSave;

public class SaveActivity extends ExportingActivity
{
	/**
	 * File being written; it is set to null after a failed save.
	 */
	private TextFile saveFile;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		startProcessing();
		// The date dialog opens on its own only on first creation.
		if (savedState == null)
			okClicked();
	}

	@Override
	protected int populateForFiles()
	{ return super.populateForFiles()+populate(R.string.private_files,1)+populate(R.string.public_files,2); }

	@Override
	protected FileTreeObject getFileObject(File file, boolean isPrivate)
	{
		if (FilesUtil.checkSaveFile(file))
		{
			int mode = isPrivate ? 1 : 2;
			if (getCurrentResultContainer() != null && getCurrentResultContainer().isResultFile(file))
			{
				setNewResultContainer(file,mode);
				return null;
			}
			return new FileTreeObject(false,nextFileObjectUid(mode),file,mode);
		}
		return null;
	}

	@Override
	protected void okClicked()
	{
		DateCommand.showDateCommand
		(this,2002,LocalCalendar.getDateNow(),0,47481,R.string.start_date,true);
		clearSelection(true);
	}

	@Override
	protected void processCommandOk(int opCode, Object returnedValue, Bundle args)
	{
		switch (opCode)
		{
			case 2002:
				int code = (Integer)returnedValue;
				// The name is "DP", the date part and "+", with a suffix added when that name
				// already exists among the mode 1 files.
				saveFile = new TextFile(privateDirectory,getResultFileName(code));
				OutputStream outputStream = saveFile.createOutputStream();
				if (outputStream != null)
				{
					// The outcome arrives in onDatabaseUpdate, because this activity is passed to
					// DataSave.
					DataSave.save(outputStream,code,this);
					showSablier(true);
					callUpdateControlsEnabling(false);
				}
				else
				{
					showRequestFailure();
					// With no stream, no update will arrive, so controls are turned back on here.
					callUpdateControlsEnabling(true);
				}
		}
	}

	private String getResultFileName(int dateCode)
	{ return FilesUtil.getSuffixedFileName(getDefaultName(dateCode)+".xml",getLoweredFileNames(1)); }

	private String getDefaultName(int dateCode)
	{ return "DP"+FilesUtil.stringYearMonthDay(dateCode)+"+"; }

	@Override
	public void onDatabaseUpdate(boolean success,int nbErrors)
	{
		showSablier(false);
		if (!success)
		{
			Debug.error("SaveActivity onDatabaseUpdate echec sauvegarde");
			if (saveFile != null)
				saveFile.deleteFile();
			saveFile = null;
			showToast(R.string.save_failure);
		}
		else
		{
			// saveFile is non-null here because it was set before the save started.
			setNewResultContainer(saveFile.getFile(),1);
			replaceListSelecting(getCurrentResultContainer().getUid());
			showToast(R.string.save_success);
			Debug.trace("SaveActivity onDatabase... succ\u00e9s fichier "+saveFile.getName());
		}
		// The action ends with code 0 whether the save failed or succeeded.
		finishAction(0);
	}

	@Override
	protected boolean canViewOkButton()
	{ return true; }

	@Override
	protected boolean canClickOk()
	{ return true; }
}
