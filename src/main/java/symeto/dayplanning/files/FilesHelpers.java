/*
 * Static file operations for the file list: moving or renaming with retries, deleting, sharing and
 * opening files through other apps, and parsing files into an Outline. Failures are logged and
 * reported by returning null or false rather than by throwing. Files handed to other apps go
 * through a FileProvider content URI on Android N and later, or a plain file URI before that. Read
 * permission is granted through intent flags. checkFile parses a stream and opens either an
 * outline dialog under request code 2001 or a dialog under 2002 for each failure case.
 */
package symeto.dayplanning.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.commands.ConfirmCommand;
import symeto.dayplanning.commands.OutlineCommand;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Outline;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;

class FilesHelpers {

    static File processMoveOrRename(FilesListActivity activity, File file, String fileName, int newFileType)
    {
        try
        {
            int tries, limit;
            TreeSet<String> names = activity.getLoweredFileNames(newFileType);
            File targetDirectory = activity.getExtDirectory(newFileType);
            String newFileName = fileName;
            // A private target gets one attempt with the name as given, and any other type gets up
            // to 20. From the second attempt on, true is passed so getSuffixedFileName can derive
            // another name against those already in the target.
            limit = (BaseFileObject.isPrivateFile(newFileType)) ? 1 : 20;
            for (tries = 0; tries < limit; tries++)
            {
                // newFileName feeds back into itself, so each retry starts from the name of the
                // previous attempt.
                newFileName = FilesUtil.getSuffixedFileName(newFileName, tries > 0, names);
                File newFile = new File(targetDirectory, newFileName);
                // renameTo both renames and moves between directories, and it signals failure by
                // returning false, which leads to the next attempt.
                if (file.renameTo(newFile))
                {
                    Debug.trace("FilesHelper processRename Ok newName " + newFileName +
                            " newFileType " + newFileType);
                    return newFile;
                }
            }
            Debug.trace("FilesHelpers processRename echec iter " + tries + " newName " +
                    newFileName + " newFileType " + newFileType);
        }
        catch (Exception e)
        {
            Debug.error("FileHelpers processMoveOrRename Exception " + e.getLocalizedMessage());
        }
        // Reached once all attempts fail or on any exception.
        return null;
    }

    static boolean deleteFile(File file)
    {
        try
        {
            boolean delete = file.delete();
            // A false from delete is logged as a warning and reported as false.
            if (delete) return true;
            Debug.warning("FileHelpers deleteFile echec name " + file.getName());
        }
        catch (Exception e)
        {
            Debug.error("FileHelpers deleteFile Exception " + e.getLocalizedMessage());
        }
        return false;
    }

    static void sendFile(FilesListActivity activity, File file)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String mimeType = FilesUtil.getMimeType(file.getName());
        intent.setType(mimeType);
        String title = activity.getString(R.string.send_file) + " " + mimeType;

        // The file goes as a stream extra, and the chooser lets the user pick the receiving app.
        intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(activity, file));
        intent.addFlags(getIntentFlags());

        activity.startActivity(Intent.createChooser(intent, title));
        // The action is ended right after the chooser starts, without waiting for the other app.
        activity.finishAction(0);
    }

    private static Uri getUriForFile(Context context, File file)
    {
        // The authority string must match a FileProvider declared for the app, and FileProvider
        // throws IllegalArgumentException for a file outside its configured paths, which sendFile
        // and startOpenFile do not catch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(context, "symeto.dayplanning.fileprovider", file);
        return Uri.fromFile(file);
    }

    static Outline getOutline(File file)
    {
        try
        {
            InputStream is = new FileInputStream(file);
            Outline outline = new Outline();
            // A null result means the syntax could not be parsed, and no outline is shown.
            if (outline.fillOutline(is) != null)
                return outline;
        }
        catch (Exception e)
        {
            Debug.error("FileHelpers getOutline Exception " + e.getLocalizedMessage());
        }
        return null;
    }

    static void displayPdf(FilesListActivity activity, File file)
    {
        String title = activity.getString(R.string.display_pdf);
        // A null file shows a failure instead of starting a viewer.
        if (file != null)
            startOpenFile(activity, file, "application/pdf", title);
        else
            activity.showRequestFailure("FileListActivity displayPdf");
    }

    private static void startOpenFile(FilesListActivity activity, File file, String mimeType, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(activity, file), mimeType);
        intent.addFlags(getIntentFlags());
        activity.startActivity(Intent.createChooser(intent, title));
    }

    static boolean checkFile(FilesListActivity activity, InputStream is, int fileSource, String fileName)
    {
        // With no name the suffix is empty. Otherwise it is a space, then a parenthesised label
        // and the name, and it is appended to every message below.
        String suffix = (fileName == null) ? "" : " (" + Util.trMin(R.string.file) + " " + fileName + ")";
        if (is != null) {
            Outline outline = new Outline();
            // A null from fillOutline means the syntax could not be parsed, so only a confirm
            // under code 2002 is shown.
            if (outline.fillOutline(is) == null)
            {
                String s = activity.getString(R.string.erroneous_syntax) + suffix;
                ConfirmCommand.showConfirm(activity, Shared.setInsecable(s), 2002);
                return false;
            }
            // This is the only path that returns true. The outline is shown under 2001, with the
            // source type and, when a name is known, the file name in the bundle.
            if (! outline.isErroneous) {
                String s = Shared.setInsecable(activity.getString(R.string.outline_data) + suffix);
                Bundle bundle = new Bundle();
                bundle.putInt("Key type", fileSource);
                if (fileName != null)
                    bundle.putString("Key tag", fileName);
                OutlineCommand.showOutline(activity, outline, 2001, s, bundle);
                return true;
            }
            // Content that parses but is marked erroneous is still shown as an outline, under 2002
            // and not for choosing.
            String s = activity.getString(R.string.erroneous_content) + suffix;
            OutlineCommand.showOutline(activity, outline, 2002, s, false);
            return false;
        }
        // A null stream means the file could not be opened, and the failure message replaces the
        // suffix as the confirm text.
        suffix = activity.getString(R.string.file_open_failure) + suffix;
        ConfirmCommand.showConfirm(activity, suffix, 2002);
        return false;
    }

    private static int getIntentFlags() {
        // Read URI permission lets the receiving app open the content URI, and the activity flags
        // control how the started chooser is placed and passes results on.
        return Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT;
    }
}
