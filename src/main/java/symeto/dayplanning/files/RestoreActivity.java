/*
 * Restores application data from a saved XML document. The document comes from the private or
 * public save file list (modes 1 and 2), from a document picked through the 'I' menu item, or from
 * a data uri in the launching intent. For a uri, processOpenUri reads its display name and passes
 * a stream to FilesHelpers.checkFile with type 101. A confirmed command 2001 brings back the type
 * and tag, the stream is opened again, parsed by Outline and handed to DataRestore.
 * onDatabaseUpdate reports the outcome. The result stays RESULT_CANCELED unless the restore
 * succeeds, and a launch from another application always finishes once the restore ends or fails.
 */
package symeto.dayplanning.files;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.io.InputStream;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Outline;
import symeto.dayplanning.database.DataRestore;

import org.w3c.dom.Document;

public class RestoreActivity extends FilesListActivity
{
	/**
	 * Reopened by getInputStreamFromUri each time a stream is needed; set from the intent, from
	 * the picker result or from saved state.
	 */
	private Uri uri;
	/**
	 * True only when the activity was started with a data uri; it makes the activity close after a
	 * failure or after the restore ends.
	 */
	private boolean uriExternal;
	private ActivityResultLauncher<Intent> importLauncher;
	private String uriName;

	@Override
	protected String getActionBarTitle()
	{ return getString(R.string.restoring); }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		importLauncher = createImportLauncher();
		// Only a successful onDatabaseUpdate replaces this with RESULT_OK.
		setResult(RESULT_CANCELED);
		if (savedInstanceState == null)
		{
			// launched with a file to open from another application
			uri = getIntent().getData();
			uriExternal = uri != null;
			if (uriExternal)
				activityFrame.post(this::processOpenUri);
		}
		else
		{
			// On recreation the uri and its name are restored but not processed again.
			uriExternal = savedInstanceState.getBoolean("Uri external",false);
			uriName = savedInstanceState.getString("Uri name key");
			uri   = savedInstanceState.getParcelable("Uri key");
		}
		startProcessing();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		state.putBoolean("Uri external",uriExternal);
		state.putString("Uri name key",uriName);
		state.putParcelable("Uri key",uri);
		super.onSaveInstanceState(state);
	}

	@Override
	protected int populateForFiles()
	{
		int nbFiles = 0;
		// Private save files use mode 1 and public ones mode 2, and the method returns the total
		// count.
		nbFiles += populate(R.string.private_files,1);
		nbFiles += populate(R.string.public_files,2);
		return nbFiles;
	}

	@Override
	protected FileTreeObject getFileObject(File file, boolean isPrivate)
	{
		if (FilesUtil.checkSaveFile(file))
		{
			int mode = isPrivate ? 1 : 2;
			// RestoreFileObject entries give save files the restore menu and the 'X' shortcut.
			return new RestoreFileObject
			(nextFileObjectUid(mode),file,mode);
		}
		return null;
	}

	private void processOpenUri()
	{
		uriName = null;
		// A null cursor, a missing DISPLAY_NAME column or an empty cursor all leave uriName null,
		// so the unknown_name string is used instead.
		Cursor cursor = getContentResolver().query(uri,null,null,null,null);
		if (cursor != null)
		{
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (nameIndex >= 0 && cursor.moveToFirst())
				uriName = cursor.getString(nameIndex);
			cursor.close();
		}
		if (uriName == null)
			uriName = getString(R.string.unknown_name);
		Debug.trace("RestoreActivity import name "+uriName);
		// Type 101 marks the stream as coming from the uri and returns later as the "Key type"
		// argument of command 2001; the stream may be null if opening failed.
		FilesHelpers.checkFile(this,getInputStreamFromUri(),101,uriName);
	}

	@Override
	protected void processCommandOk(int opCode, Object returnedValue, Bundle args)
	{
		switch (opCode)
		{
			case 2001:
				if (args != null)
				{
					// Args carry the source type and file name, and the document is read again
					// from that source.
					Document doc = getDocument(args.getInt("Key type"),args.getString("Key tag",null));
					if (doc != null)
					{
						showSablier(true);
						DataRestore.restore(this,doc);
					}
					else
					{
						Debug.trace("RestoreActivity processCommandOk restore doc null");
						failureFinish(R.string.request_failure);
					}
				}
				else
				{
					Debug.error("RestoreActivity OK_RESTORE args null");
					failureFinish(R.string.request_failure);
				}
				break;
			case 2002:
				failureFinish(R.string.request_failure);
				break;
		}
	}

	@Override
	public void onCommandCanceled(int opCode)
	{ failureFinish(opCode == 2001 ? R.string.canceled_command : 0); }

	private void failureFinish(int messageId)
	{
		if (messageId != 0)
			showToast(messageId);
		finishAction(0);
		// A launch from another application leaves at once with a canceled result.
		if (uriExternal)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private Document getDocument(int type, String tag)
	{
		// type 101 designates the file opened through the uri
		InputStream inputStream = (type == 101) ? getInputStreamFromUri() : getExtInputStream(type,tag);
		if (inputStream != null)
			return Outline.getDocument(inputStream);
		else
			Debug.trace("RestoreActivity getDocument inputStream null fileType "+type+" fileName "+tag);
		return null;
	}

	private InputStream getInputStreamFromUri()
	{
		try
		{
			return getContentResolver().openInputStream(uri);
		}
		catch (Exception exception)
		{
			Debug.error("RestoreActivity getInputStreamFromUri Exception "+exception.getLocalizedMessage());
			return null;
		}
	}

	private InputStream getExtInputStream(int type, String name)
	{
		TextFile textFile = new TextFile(getExtDirectory(type),name);
		return textFile.createInputStream();
	}

	@Override
	public void onDatabaseUpdate(boolean success, int nbErrors)
	{
		showSablier(false);
		// For example, nbErrors 3 appends " 3 " and the errors string to the toast, and 0 appends
		// nothing.
		String errors = (nbErrors == 0) ? "" : (" "+nbErrors+" "+getString(R.string.errors));
		if (!success)
		{
			Debug.error("RestoreActivity onDatabaseUpdate echec restauration nb erreurs",nbErrors);
			showToast(getString(R.string.restore_failure)+errors);
			finishAction(0);
		}
		else
		{
			showToast(getString(R.string.restore_success)+errors);
			Debug.trace("RestoreActivity onDatabase... succ\u00e8s restauration nb erreurs",nbErrors);
			setResult(RESULT_OK);
			// Success ends with finishAction(7) and RESULT_OK, while failure ends with
			// finishAction(0) and the result stays canceled.
			finishAction(7);
		}
		if (uriExternal)
			finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The import item is recognized by its numeric shortcut 'I', and the event still goes on
		// to the parent.
		if (item.getNumericShortcut() == 'I')
			importFile();
		return super.onOptionsItemSelected(item);
	}

	private void importFile()
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_MIME_TYPES,FilesUtil.getDataMimes());
		importLauncher.launch(intent);
	}

	private ActivityResultLauncher<Intent> createImportLauncher()
	{
		return createIntentLauncher
		(result ->
		{
			Intent data = result.getData();
			// The assignment in the condition stores the picked uri before processOpenUri reads
			// it, and uriExternal is left unchanged.
			if (result.getResultCode() == RESULT_OK && data != null && (uri = data.getData()) != null)
				processOpenUri();
			else
			{
				Debug.trace("RestoreActivity create importLauncher result non OK ou uri null");
				failureFinish(R.string.request_failure);
			}
		});
	}

	@Override
	protected boolean canViewOkButton()
	{ return false; }

	@Override
	protected int getMenuId()
	{ return R.menu.restore_menu; }
}
