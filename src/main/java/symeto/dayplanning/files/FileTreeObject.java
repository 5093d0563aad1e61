/*
 * List entry backed by a File on disk, whose display name is the file's own name. It chooses which
 * actions its menu shows and maps shortcut letters to display, delete, move to the paired type,
 * rename, send and export. Delete and rename first open a dialog with a request code (3 for
 * delete, 8 for rename). onCommandOk then receives that code, performs the change and tells the
 * activity how it ended. A successful move or rename replaces the held File and type in place.
 */
package symeto.dayplanning.files;

import android.content.Context;
import android.view.Menu;

import java.io.File;
import java.util.ArrayList;

import symeto.dayplanning.R;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.commands.FileNameCommand;
import symeto.dayplanning.commands.OutlineCommand;
import symeto.dayplanning.common.Outline;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;

public class FileTreeObject extends BaseFileObject {
    /**
     * Package-visible, and replaced after every successful move or rename.
     */
    File file;

    FileTreeObject(boolean isTitle, int uid, File file, int fileType) {
        super(isTitle, uid, fileType);
        this.file = file;
    }

    @Override
    public CharSequence getText(Context context, boolean expanded) {
        // The size is read from the file on every call and passed as an int.
        return FilesUtil.insecableFileText(context, getDisplayName(), (int) file.length());
    }

    @Override
    String getFileName() {
        return file.getName();
    }

    @Override
    String getDisplayName() {
        return getFileName();
    }

    String getPath() {
        return (file == null) ? null : file.getPath();
    }

    @Override
    public String getActionTitleString() {
        return getDisplayName();
    }

    @Override
    public int getLineIconId(boolean expanded) {
        // Result types 3 and 4 get the pdf icon, and all other types get the xml one.
        return isResultFile() ? R.mipmap.pdf : R.mipmap.xml;
    }

    boolean hasPublicAccess(Context context)
    {
        return FilesUtil.canReadWritePublic(context);
    }

    public void onPrepareActionMenu(FilesListActivity activity, Menu menu)
    {
        updateItemVisibility(menu, R.id.item_display, true);
        updateItemVisibility(menu, R.id.item_delete, true);
        // Only a non-private file can be made private, and making a file public also needs public
        // read/write access.
        updateItemVisibility(menu, R.id.item_private,  ! isPrivateFile());
        updateItemVisibility(menu, R.id.item_public, hasPublicAccess(activity) && isPrivateFile());
        updateItemVisibility(menu, R.id.item_rename, true);
        updateItemVisibility(menu, R.id.item_export, true);
    }

    @Override
    public int getMenuId() {
        return R.menu.files_menu;
    }

    // keyCode is the shortcut letter
    void executeShortcutAction(FilesListActivity activity, int keyCode)
    {
        switch (keyCode)
        {
            case 'V' :
                onDisplay(activity);
                break;
            case 'D' :
                showConfirmDelete(activity);
                break;
            case 'P' :
            case 'Q' :
                // P and Q both move the file to the paired type under its current name. For
                // example, a type 1 file goes to type 2 and a type 2 file to type 1.
                processMoveOrRename(activity, BaseFileObject.altFileType(getFileType()), getFileName());
                break;
            case 'R' :
                setupRename(activity);
                break;
            case 'E' :
                FilesHelpers.sendFile(activity, file);
                break;
            case 'F' :
                // Export is handed to the activity with the file and its name.
                activity.prepareExporting(file, getFileName());
                break;
        }
    }

    void executeMainCommand(FilesListActivity activity)
    {
        onDisplay(activity);
    }

    private void onDisplay(FilesListActivity activity) {
        if (isResultFile()) {
            FilesHelpers.displayPdf(activity, file);
        } else {
            // Non-result files are parsed and shown as an outline under request code 6, with false
            // meaning the dialog is not for choosing.
            getAndShowOutline(activity, 6, false);
        }
    }

    private void getAndShowOutline(FilesListActivity activity, int requestCode, boolean forChoice)
    {
        Outline outline = FilesHelpers.getOutline(file);
        if (outline == null)
            activity.showRequestFailure("FileHelpers outline null");
        else
            showOutline(activity, outline, requestCode, forChoice);
    }

    private void showOutline(FilesListActivity activity, Outline outline, int requestCode, boolean forChoice) {
        OutlineCommand.showOutline(activity, outline, requestCode, Shared.setInsecable(activity.getString(R.string.outline_file) +
                " " + file.getName()), forChoice);
    }

    private void showConfirmDelete(FilesListActivity activity)
    {
        String header = Util.trSp(R.string.conf_del_file) + getFileName();
        showConfirm(activity, header, 3);
    }

    protected void showConfirm(FilesListActivity activity, String header, int requestCode)
    {
        ConfirmCommand.showConfirm(activity, header, requestCode);
    }

    private void processMoveOrRename(FilesListActivity activity, int newFileType, String newName)
    {
        // A null means every attempt failed, so the object keeps its old file and type.
        File newFile = FilesHelpers.processMoveOrRename(activity, file, newName, newFileType);
        if (newFile != null)
        {
            file = newFile;
            setFileType(newFileType);
            // Code 8 is used for both moves and renames, together with the uid returned for the
            // new type.
            activity.finishActionExpanding(8, FilesListActivity.getFileTypeUid(newFileType));
        }
        else
        {
            activity.showRequestFailure("FileTreeObject processMoveOrRename echec fileType " +
                    getFileType() + " fileName " + getFileName() + " newName " + newName);
        }
    }

    private void setupRename(FilesListActivity activity)
    {
        ArrayList<String> existingFileNames = getExistingFileNames(activity);
        // The dialog gets the current name and the lowered names already in use, and answers
        // through onCommandOk with state 8.
        FileNameCommand.showFileNameBox(activity, 8,
                getFileName(), R.string.rename, existingFileNames);
    }

    public void onCommandOk(FilesListActivity activity, int state, Object parameter)
    {
        switch (state)
        {
            case 8 :
                // A rename keeps the current type and takes the new name from the dialog's
                // parameter.
                processMoveOrRename(activity, getFileType(), (String) parameter);
                break;
            case 3 :
                // On success the activity removes this entry. In an ExportingActivity that also
                // drops the result link when this entry is the result.
                if (FilesHelpers.deleteFile(file))
                    activity.finishActionDeleting(this);
                else
                    activity.finishActionFailure("file delete non ok");
                break;
            // Any other state just ends the action with 0.
            default : activity.finishAction(0);
        }

    }

    private ArrayList<String> getExistingFileNames(FilesListActivity activity)
    {
        ArrayList<String> list = new ArrayList<>();
        // Private files are checked against the names of types 3 and 1, and public ones against
        // types 4 and 2. A new name is thus compared with both the result and non-result files on
        // the same side.
        if (isPrivateFile()) {
            list.addAll(activity.getLoweredFileNames(3));
            list.addAll(activity.getLoweredFileNames(1));
        } else {
            list.addAll(activity.getLoweredFileNames(4));
            list.addAll(activity.getLoweredFileNames(2));
        }
        return list;
    }
}
