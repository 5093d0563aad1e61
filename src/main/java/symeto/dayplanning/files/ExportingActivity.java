/*
 * Files list screen that keeps one extra "result" entry, the file currently being produced, beside
 * the files read from the directories. setNewResultContainer creates the entry and
 * populateForFiles inserts it into the list. getSetToList filters the entry's uid out of the
 * directory listing of its type so it does not appear twice, and deleting the entry forgets it.
 * Its path, type and uid are kept across recreation through the saved instance state bundle. The
 * OK button shows only when the launching intent has a "Date" extra, and clicking it also needs
 * external file access.
 */
package symeto.dayplanning.files;

import android.os.Bundle;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;

public abstract class ExportingActivity extends FilesListActivity {
    private ResultContainer currentResultContainer;
    private boolean isForCreating;

    @Override
    protected boolean canViewOkButton() {
        return isForCreating;
    }

    @Override
    protected boolean canClickOk() {
        return canAccessExtFiles() && isForCreating;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_actions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The result is rebuilt before super.onCreate runs. A bundle without a saved path leaves
        // no result entry.
        currentResultContainer = null;
        if (savedInstanceState != null) {
            String pathName = savedInstanceState.getString("Res path");
            int fileType = savedInstanceState.getInt("Res type");
            if (pathName != null) {
                int uid = savedInstanceState.getInt("Res uid");
                File file = new File(pathName);
                currentResultContainer = new ResultContainer(uid, file, fileType);
            }
        }
        super.onCreate(savedInstanceState);
        // Creating mode depends only on whether the "Date" extra is present, not on its value.
        isForCreating = getIntent().hasExtra("Date");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Nothing is stored when there is no result. onCreate then reads a null path, because
        // getString returns null for a missing key, and so restores no result.
        if (currentResultContainer != null)
        {
            savedInstanceState.putString("Res path", currentResultContainer.getPath());
            savedInstanceState.putInt("Res type", currentResultContainer.getFileType());
            savedInstanceState.putInt("Res uid", currentResultContainer.getUid());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    ////// overriding FilesListActivity management of results file(s)

    @Override
    SortedSet<BaseFileObject> getSetToList(int filesType) {
        SortedSet<BaseFileObject> set = getObjectsSet(filesType);
        Debug.trace("ExportingActivity getSetToList set size %d filesType %d", set.size(), filesType);
        // When the listed type is the result's type, a copy without the result's uid is returned,
        // because populateForFiles adds the result itself.
        if (currentResultContainer != null) {
            if (currentResultContainer.getFileType() == filesType) {
                return expurge(set, currentResultContainer);
            }
        }
        return set;
    }

    private SortedSet<BaseFileObject> expurge(SortedSet<BaseFileObject> set, ResultContainer res)
    {
        int uid = res.getUid();
        // A new TreeSet is filled, so the given set is left unchanged, and the copy is ordered by
        // compareTo.
        TreeSet<BaseFileObject> returnedSet = new TreeSet<>();
        Debug.trace("ExportingActivity expurge result uid " + res.getUid() +
            " fileType " + res.getFileType() + " nom " + res.getDisplayName());
        for (BaseFileObject obj : set) {
            // Entries are matched by uid alone, not by type or name.
            if (obj.getUid() == uid) {
                Debug.trace("ExportingActivity expurge found uid " + obj.getUid() +
                        " fileType " + obj.getFileType() + " nom " + obj.getDisplayName());
                continue;
            }
            returnedSet.add(obj);
        }
        return returnedSet;
    }

    @Override
    protected int populateForFiles() {
        int count = 0;
        // Returns 1 when the result entry was added and 0 otherwise.
        if (currentResultContainer != null) {
            addObject(currentResultContainer);
            Debug.trace("ExportingActivity populateForFile add res cont fileType %d uid %d",
                    currentResultContainer.getFileType(), currentResultContainer.getUid());
            count = 1;
        }
        return count;
    }

    @Override
    protected void finishActionDeleting(FileTreeObject fileObject) {
        if (currentResultContainer != null) {
            // This is an identity check, so only the very same object clears the result link
            // before the base class handles the deletion.
            if (fileObject == currentResultContainer) {
                currentResultContainer = null;
            }
        }
        super.finishActionDeleting(fileObject);
    }

    protected ResultContainer getCurrentResultContainer() {
        return currentResultContainer;
    }

    protected void setNewResultContainer(File targetFile, int targetFileType) {
        // The previous result's special layout is cleared before it is replaced.
        if (currentResultContainer != null) {
            currentResultContainer.clearSpecialLayout();
        }
        // A fresh uid is taken for the target type, and the new entry is registered through
        // addToMap.
        int resUid = nextFileObjectUid(targetFileType);
        currentResultContainer = new ResultContainer(resUid, targetFile, targetFileType);
        addToMap(currentResultContainer);
        Debug.trace("ExportingActivity setNewResultContaziner fileType %d resUid %d",
                targetFileType, currentResultContainer.getUid());
    }

    protected File getFile(int targetFileType, String displayName) {
        // Returns null when the type has no directory. Otherwise it returns a File named by the
        // display name inside it, and that file need not exist yet.
        File directory = getExtDirectory(targetFileType);
        return (directory == null) ? null : new File(directory, displayName);
    }
}
