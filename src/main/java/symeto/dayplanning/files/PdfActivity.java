/*
 * Exports one day, month or week, given as the "Date" intent extra, to a PDF file and lists the
 * PDF files next to it. The model object for the date is fetched from Model. If it is not ready
 * yet, the activity waits for onDayCreated, onMonthCreated or onWeekCreated. initialLaunch then
 * opens the PdfSelector dialog. A non-empty selection goes to a PdfMngr task writing a new private
 * file. onTaskDone then deletes that file or shows it as the result container. PDFs are listed in
 * two groups, mode 3 for private and mode 4 for public, and the current result file is kept out of
 * the plain entries.
 */
package symeto.dayplanning.files;

import android.os.Bundle;

import java.io.File;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.dialogs.PdfSelector;
import symeto.dayplanning.model.Day;
import symeto.dayplanning.model.DaysRange;
import symeto.dayplanning.model.Model;
import symeto.dayplanning.model.Month;
import symeto.dayplanning.model.Week;
import symeto.dayplanning.pdf2.PdfMngr;
import symeto.dayplanning.pdf2.PdfMngrInterface;

public class PdfActivity extends ExportingActivity implements PdfMngrInterface
{
	/**
	 * -1 when no "Date" extra was given; DaysRange sorts the code into a day or month code, and
	 * any other code is handled as a week code.
	 */
	private int dateCode;
	/**
	 * Selection returned by the PdfSelector dialog; it is kept under "Pdf sel" across recreation
	 * and given back to the dialog as its starting value and to PdfMngr.
	 */
	private int pdfSavedSelection;
	/**
	 * Day, Month or Week matching dateCode; it stays null until Model returns it or a creation
	 * callback supplies it.
	 */
	private Cacheable dateCodedObject;
	/**
	 * Target of the running PdfMngr, kept so onTaskDone can delete it on failure or show it on
	 * success.
	 */
	private File newResultFile;

	@Override
	protected String getActionBarTitle()
	{ return getString(R.string.pdf_export); }

	@Override
	protected String getActionBarSubTitle()
	{
		// The subtitle format follows the kind of code, and there is no subtitle when no date was
		// passed.
		if (dateCode >= 0)
		{
			if (DaysRange.isDate(dateCode))
				return MyDateFormat.shortStringDate(dateCode);
			if (DaysRange.isMonthCode(dateCode))
				return MyDateFormat.yearMonthForMonthCode(dateCode);
			return MyDateFormat.stringYearWeek(dateCode);
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without a date, the branch below is skipped and pdfSavedSelection keeps its default of
		// 0.
		dateCode = getIntent().getIntExtra("Date",-1);
		if (dateCode >= 0)
		{
			// default pdf content selection on first launch
			if (savedInstanceState == null)
				pdfSavedSelection = 13;
			else
				pdfSavedSelection	= savedInstanceState.getInt("Pdf sel");
		}
		fillDateCodedObject();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		state.putInt("Pdf sel",pdfSavedSelection);
		super.onSaveInstanceState(state);
	}

	private void fillDateCodedObject()
	{
		dateCodedObject = null;
		if (DaysRange.isDate(dateCode))
			dateCodedObject = Model.getDay(dateCode,this);
		else if (DaysRange.isMonthCode(dateCode))
			dateCodedObject = Model.getMonth(dateCode,this);
		else
			dateCodedObject = Model.getWeek(dateCode,this);
		// object not yet available: wait for its creation callback
		if (dateCodedObject == null)
		{
			// Controls stay disabled until one of the creation callbacks below supplies the object
			// and calls initialLaunch.
			showSablier(true);
			callUpdateControlsEnabling(false);
		}
		else
			initialLaunch();
	}

	@Override
	public void onDayCreated(Day day)
	{
		// Stored before initialLaunch so the object is there when a later dialog OK builds the
		// PdfMngr.
		dateCodedObject = day;
		initialLaunch();
		super.onDayCreated(day);
	}

	@Override
	public void onMonthCreated(Month month)
	{
		dateCodedObject = month;
		initialLaunch();
		super.onMonthCreated(month);
	}

	@Override
	public void onWeekCreated(Week week)
	{
		dateCodedObject = week;
		initialLaunch();
		super.onWeekCreated(week);
	}

	private void initialLaunch()
	{
		// The selector opens on its own only when there is no saved state, so recreating the
		// activity does not show it again.
		startProcessing();
		if (savedState == null)
			okClicked();
	}

	private String getDefaultName()
	{
		// The name is "DP" followed by the date part, by year plus short month name for a month,
		// or by the first-of-week year, the week_short string and the week number for a week.
		if (DaysRange.isDate(dateCode))
			return "DP"+FilesUtil.stringYearMonthDay(dateCode);
		if (DaysRange.isMonthCode(dateCode))
		{
			int year = Month.getYear(dateCode);
			int month = Month.getMonth(dateCode);
			return "DP"+year+ MyDateFormat.getShortMonth(month);
		}
		int year = Week.getFirstOfWeekYear(dateCode);
		int weekInYear = Week.getWeekNumberInYear(dateCode);
		return "DP"+year+getString(R.string.week_short)+weekInYear;
	}

	@Override
	protected int[] getInitialExpanded()
	{ return new int[]{getFileTypeUid(3),getFileTypeUid(4)}; }

	@Override
	protected FileTreeObject getFileObject(File file, boolean isPrivate)
	{
		if (FilesUtil.checkFile(file.getName(),"pdf"))
		{
			int mode = isPrivate ? 3 : 4;
			// A file that is the current result is put into a new result container with the file's
			// own mode, and returning null keeps it out of the plain list.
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
	protected int populateForFiles()
	{
		// Returns the count from the parent plus the private and public PDF groups.
		return super.populateForFiles()
				+populate
				(R.string.private_files,3)
				+populate
				(R.string.public_files,4);
	}

	@Override
	protected void okClicked()
	{
		String title = getString(R.string.pdf_selecting_for)+" "+getDefaultName();
		// Request code 12 sends the chosen selection back to onDialogOk, and the boolean tells the
		// dialog whether the code is a single day.
		PdfSelector.showPdfselector
		(this,12,DaysRange.isDate(dateCode),title,pdfSavedSelection);
		clearSelection(true);
	}

	private void startPdf()
	{
		// New PDFs always go in the mode 3 directory, with a suffix added when the name is already
		// taken there.
		newResultFile = getFile(3,getResultFileName());
		if (newResultFile != null)
		{
			PdfMngr pdfMngr = new PdfMngr(this,this,dateCodedObject,pdfSavedSelection,newResultFile);
			showSablier(true);
			// The outcome comes back through onTaskDone, because this activity is passed in as the
			// PdfMngrInterface.
			pdfMngr.execute();
		}
		else
			showRequestFailure("ExportActivity startPdf");
	}

	private String getResultFileName()
	{ return FilesUtil.getSuffixedFileName(getDefaultName()+ ".pdf",getLoweredFileNames(3)); }

	@Override
	public void onDialogOk(int requestCode, Object object)
	{
		if (requestCode == 12)
		{
			// The selection is kept even when it is empty, so the next dialog starts from it.
			pdfSavedSelection = (Integer) object;
			if (!PdfMngr.isSelectionEmpty(pdfSavedSelection))
				startPdf();
			else
				showToast(R.string.pdf_empty_selection);
		}
	}

	@Override
	public void onTaskDone(boolean success, boolean complete)
	{
		showSablier(false);
		if (!success)
		{
			// A failed run deletes the file it was writing, while an incomplete but successful run
			// keeps the file and only warns.
			if (newResultFile != null)
				FilesHelpers.deleteFile(newResultFile);
			showToast(R.string.pdf_create_failure);
		}
		else
		{
			if (!complete)
				showToast(R.string.pdf_incomplete);
			// The new file becomes the mode 3 result container, and the list is rebuilt with it
			// selected.
			setNewResultContainer(newResultFile,3);
			replaceListSelecting(getCurrentResultContainer().getUid());
		}
	}
}
