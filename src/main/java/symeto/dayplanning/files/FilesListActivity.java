package symeto.dayplanning.files;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.OutputStream;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.adapters.SelectablesListActivity;
import symeto.dayplanning.adapters.TreeBase;
import symeto.dayplanning.adapters.TreeBaseTitle;
import symeto.dayplanning.adapters.TreeSimpleText;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.root.Global;

/** Classe mère des activités affichant une liste de fichiers (soit internes, soit externes)
 * classés par type de fichiers
 */
public abstract class FilesListActivity extends SelectablesListActivity {

    /** liste des fichiers internes et externes */
    private TreeSet<BaseFileObject> allFileObjects;

    /**
     * Counter for the uids given to file objects; reset to 100000 by each fillFilesMaps, so uids
     * are only unique within one filling of the map.
     */
    private int nextFileUid;

    /** lanceur permettant l'export via des requêtes demandant un accés au système de fichiers extérieur */
    private ActivityResultLauncher<Intent> exporter;

    /** path du file qu'on souhaite exporter via le système de fichiers extérieur
     * (mis en mémoire persistante et récupéré au retour de la requête ouverte) */
    private String fileToExportPath;
    /** répertoire interne privé à l'application */
    protected File privateDirectory;

    /** répertoire public pour download et import via le système de fichiers extérieurs */
    protected File publicDirectory;
    /** true si la permission d'accès au stockage externe a été accordée */
    private boolean canAccessPublic;

    /**
     * Adds the headers and file rows of the subclass to the tree and returns how many files were
     * listed; 0 makes populateTree show the "no files" line.
     */
    protected abstract int populateForFiles();
    /**
     * Builds the tree object for a file found on disk, or returns null to leave the file out of
     * the list.
     */
    protected abstract FileTreeObject getFileObject(File f, boolean myFile);

    /**
     * Permissions are requested at most once per process: the Global flag is set even when the
     * request was skipped, so later activities never ask again.
     */
    protected void startProcessing() {
        // les permissions d'accès au stockage externe ne sont demandées qu'une seule fois
        if (!Global.isPermsRequired())
            checkPermissions();
        Global.setPermsRequired(true);
        fillNewList();
        super.startProcessing(false);
    }

    @Override
    protected int[] getInitialExpanded() {
        // Types 1 and 2 are shifted by getFileTypeUid, so the expanded uids are 2 and 3, the same
        // uids used by the TreeBaseTitle headers in populate.
        return new int[] { getFileTypeUid(1), getFileTypeUid(2) };
    }

    protected void checkPublicAccess() {
        // publicDirectory is only assigned when access is granted; it keeps its previous value
        // (null at first) otherwise, so callers must also test it for null.
        canAccessPublic  = FilesUtil.canReadWritePublic(this);
        if (canAccessPublic)
            publicDirectory = TextFile.getDir(this, "DayPlanning", 2);
    }

    protected boolean hasPublicAccess() {
        return canAccessPublic;
    }

    private void checkPermissions() {
        checkPublicAccess();
        if (!hasPublicAccess()) {
            Debug.trace("FileListActivity checkPermissions request permissions");
            // Request code 1 is passed, but onRequestPermissionsResult does not check requestCode;
            // any permission result goes through the same handling.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else
            Debug.trace("FileListActivity checkPermissions permissions ok");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On s'assure que grantResults est bien de taille 2 avant de considérer les permissions accordées
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Debug.trace("FillListActivity onRequestPermissionResult permissions accordées");
            // The order matters: the public directory must be resolved before the maps are filled,
            // otherwise its files would be skipped.
            checkPublicAccess();
            // false keeps the current selection while the list is refilled with the public files.
            fillFilesMaps(false);
            replaceList();
        } else
            Debug.warning("FileListActivity onRequestPermissionResult permissions refusèes nb results " + grantResults.length +
                    " R" + (grantResults.length == 2? (grantResults[0] + grantResults[1]) : "--") );
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** renvoie le répertoire extérieur public ou privé suivant le type de fichier
      * @param uid uid du fichier recherché
     */
    protected File getExtDirectory(int uid) {
        // Private uids resolve to privateDirectory; any other uid returns publicDirectory, which
        // is null while public access is not granted.
        return (BaseFileObject.isPrivateFile(uid) ? privateDirectory : publicDirectory);
    }

    protected boolean canAccessExtFiles() {
        // Only the private directory decides whether files can be listed; the public one is
        // optional.
        return privateDirectory != null;
    }

    void addToMap(FileTreeObject f) {
        allFileObjects.add(f);
    }

    @Override
    protected void onCreate(Bundle ib) {
        super.onCreate(ib);
        exporter = createLauncher();
        // Must run before fillFilesMaps so that the public files are included on creation.
        checkPublicAccess();
        privateDirectory = TextFile.getDir(this, "DayPlanning", 1);

        if (ib != null) {
            // Restores the pending export path so the launcher callback still knows which file to
            // copy after the activity is recreated.
            fileToExportPath = ib.getString("Export path");
        }
        // A fresh start (no saved state) clears the selection; a recreation keeps it.
        fillFilesMaps((ib == null));
    }

    @Override
    public void onSaveInstanceState(Bundle ob) {
        super.onSaveInstanceState(ob);
        if (fileToExportPath != null) {
            ob.putString("Export path", fileToExportPath);
        }
    }

    /** Récupère la liste des fichiers réels (.xml, .pdf, etc) du répertoire extérieur privé
     * et du répertoire public
    */
    protected void fillFilesMaps(boolean enablePermissions) {
        allFileObjects = new TreeSet<>();
        // uids start above 100000, presumably so they stay clear of the small type and header
        // uids.
        nextFileUid = 100000;
        if (enablePermissions)
            clearSelection(false);
        try {
            if (canAccessExtFiles()) {
                addFiles(privateDirectory.listFiles(), true);
                if (hasPublicAccess() && publicDirectory != null)
                    addFiles(publicDirectory.listFiles(), false);
                // Reaching this return means success; every other path, exception included, falls
                // through to the toast.
                return;
            }
        } catch (Exception ePublic) {
            Debug.error("FileListActivity fillFilesMap Exception " + ePublic.getLocalizedMessage());
        }
        showToast(R.string.no_files_access);
    }

    int nextFileObjectUid(int uidParent) {
       return ++nextFileUid;
    }

    /** ajout dans la table des fichiers de la liste des fichiers du répertoire privé ou public
     * @param files liste des fichiers issus du répertoire concerné
     * @param forPrivate true si les files doivent être considérés comme privés
     */
    void addFiles(File[] files, boolean forPrivate) throws Exception {
        // listFiles returns null when the directory cannot be read; that case and null entries are
        // skipped instead of failing.
        if (files != null) for (File f : files) {
            if (f != null) {
                FileTreeObject fo = getFileObject(f, forPrivate);
                if (fo != null) addToMap(fo);
            }
        }
     }

    private void resortFilesMap() {
        fillFilesMaps(true);
    }



    @Override
    protected void populateTree() {
        if (populateForFiles() == 0)
            addObject(new TreeSimpleText("*** " + getString(R.string.no_files) + " ***",  0, false));
    }


    /** recherche sous map pour rendre l'ensemble des objets du typeUid donné
     * @param typeUid numero qui identifie le type de fichier (private, public, etc)
     */
    SortedSet<BaseFileObject> getObjectsSet(int typeUid) {
        BaseFileObject lowerObject = BaseFileObject.getKeyObject(typeUid);

        // The half-open range [key(typeUid), key(typeUid + 1)) selects all objects of one type;
        // this relies on BaseFileObject ordering by type first.
        BaseFileObject higherObject = BaseFileObject.getKeyObject(typeUid + 1);
        // subSet is a view backed by allFileObjects; it becomes stale once fillFilesMaps replaces
        // the set.
        return allFileObjects.subSet(lowerObject, higherObject);
    }

    /** renvoie l'ensemble des objets concernés par typeUid trié pour être listé
     * @param typeUid type de fichier recherché
     */
    SortedSet<BaseFileObject> getSetToList(int typeUid) {
        return getObjectsSet(typeUid);
    }


    /**
     * @param idHeader ressource identifiant le nom de la liste
     * @param fileTypeUid uid du type de fichier
     * @return nombre de fichiers du type concerné
     */
    protected int populate(int idHeader, int fileTypeUid) {
        Set<BaseFileObject> set = getSetToList(fileTypeUid);
        int nb = set.size();
        if (nb > 0) {
            // The header carries the count as text, for example "3" when three files of this type
            // exist; it is only added when at least one file is present.
            addObject(new TreeBaseTitle(getFileTypeUid(fileTypeUid), 0, idHeader, Integer.toString(nb)));
            Debug.trace("FileListActivity populate hdr " + getString(idHeader) );
            for (BaseFileObject fo : set)
                addObject(fo);
        }
        return nb;
    }

    /** Renvoie l'ensemble des noms de fichiers en minuscule pour un type de fichier donné
     * @param uidType type de fichier recherché
     */
    protected TreeSet<String> getLoweredFileNames(int uidType) {
        TreeSet<String> set = new TreeSet<>();
        for (BaseFileObject f : getObjectsSet(uidType))
            set.add(f.getLoweredFileName());
        return set;
    }


    void finishActionFailure(String msg) {
        showRequestFailure(msg);
        callUpdateControlsEnabling(true);
    }

    @Override
    public void onCommandObjectOk(int command, Object newPath, Bundle data) {
        // A selected file handles the command itself; with no file selected (or a selected row
        // that is not a file), the list-level handler runs.
        FileTreeObject f = getCurrentFileTreeObject();
        if (f != null) {
            f.onCommandOk(this, command, newPath);
        } else
            processCommandOk(command, newPath, data);
    }

    protected FileTreeObject getCurrentFileTreeObject() {
        // Returns null when nothing is selected or when the selected row is a title or text row
        // rather than a file object.
        return getFileObject(getSelectedObject());
    }

    /** appelée pour traiter la validation de commandes de niveau liste
     * (quand aucun fichier n'est sélectionné), à surcharger dans les sous classes
     */
    protected void processCommandOk(int command, Object newPath, Bundle data) {

    }

    /** Supprime l'objet de la liste courante après effacement du fichier de stockage
     */
    protected void finishActionDeleting(FileTreeObject f) {
        // Only the in-memory entry is removed; the file on disk is expected to be deleted already.
        allFileObjects.remove(f);
        clearSelection(false);
        replaceList();
        callUpdateControlsEnabling(true);
    }

    public void finishAction(int action) {
        switch (action) {
            // Actions 8 and 7 both rebuild the map from disk; 3 only redraws the list; 2 refreshes
            // the lines in place; other values just re-enable the controls.
            case 8:
                resortFilesMap();
                replaceList();
                break;
            case 7:
                fillFilesMaps(true);
                replaceList();
                break;
            case 3:
                replaceList();
                break;
            case 2:
                refreshLines();
                break;
        }
        callUpdateControlsEnabling(true);
    }

    void finishActionExpanding(int action, int newCurrentPos) {
        switch (action) {
            case 8:
                resortFilesMap();
                replaceListExpanding(newCurrentPos);
                break;
            case 7:
                fillFilesMaps(true);
                replaceListExpanding(newCurrentPos);
                break;
            case 3:
                 replaceListExpanding(newCurrentPos);
                break;
        }
        callUpdateControlsEnabling(true);
    }

    private FileTreeObject getFileObject(TreeBase b) {
        try {
            // A failed cast is logged and turned into null, so callers only need a null check.
            return (FileTreeObject) b;
        } catch (ClassCastException e) {
            Debug.error("FileListActivity getFileObject ClassCastException " + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    protected void executeObjectAction(MenuItem item) {
        FileTreeObject ftbo = getCurrentFileTreeObject();
        if (ftbo != null)
            ftbo.executeShortcutAction(this, item.getNumericShortcut());
        else
            showRequestFailure("FileTreeActivity executeObjectAction control null");
    }

    @Override
    protected void onObjectPrepareActionMenu(Menu inputMenu) {
        FileTreeObject ftbo = getCurrentFileTreeObject();
        if (ftbo != null)
            ftbo.onPrepareActionMenu(this, inputMenu);
        else
            showRequestFailure("FileTreeActivity onObjectPrepareActionMenu control null");
    }

    @Override
    protected int getMenuId() { return R.menu.help_menu; }

    @Override
    protected void executeObjectMainCommand() {
        FileTreeObject ftbo = getCurrentFileTreeObject();
        if (ftbo != null)
            ftbo.executeMainCommand(this);
        else
            showRequestFailure("FileTreeActivity executeMainCommand control null");
    }

    /** definit le lanceur servant aux demandes d'export vers le systéme de fichiers extérieur
     */
    private ActivityResultLauncher<Intent> createLauncher(){
        return createIntentLauncher(result -> {
            Intent data = result.getData();
            // A cancelled picker or missing data leaves the file unexported; the pending path is
            // cleared in every case.
            if (result.getResultCode() == RESULT_OK && data != null) {
                exportFile(data.getData(), fileToExportPath);
            } else Debug.trace("FileListActivity onActivityTResult CREATE_DOCUMENT echec return non OK ou data null ? " + (data == null));
            fileToExportPath = null;
        });
    }

    @Override
    public void horizontalMove(boolean forward) {

    }

    /** déclenche export d'un fichier via une requête vers le système de fichiers extérieur
     * ce qui met en attente de la réponse l'appli
     * @param baseFile fichier de base à copier vers le fichier externe après création par le système extérieur
     * @param dateToUse titre proposé pour le fichier à créer
    */
    void prepareExporting(File baseFile, String dateToUse) {
        // The path is stored before launching because the result arrives asynchronously, possibly
        // after the activity has been recreated.
        fileToExportPath = baseFile.getPath();
        String mime = FilesUtil.getMimeType(baseFile.getName());
        Debug.trace("FileListActivity prepareExporting mime " + mime + " path " + fileToExportPath + " title " + dateToUse);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_TITLE, dateToUse);
        exporter.launch(intent);
    }

    private void exportFile(Uri createdFileUri, String exportedPath) {
        try {
            // The Uri is the document created by the system picker; any failure to open or copy is
            // reported to the user.
            OutputStream stream = getContentResolver().openOutputStream(createdFileUri);
            if (!TextFile.copyToStream(exportedPath, stream)) {
                showRequestFailure("echec exportFile pour path " + exportedPath);
            }
        } catch (Exception e) {
            Debug.error("FileListActivity exportFile Exception pour created uri " + e.getLocalizedMessage());
            showRequestFailure("echec exportFile pour path " + exportedPath);
        }
    }


    /**
     * Maps a type number to the uid of its header row, e.g. 1 gives 2.
     */
    public static int getFileTypeUid(int uidParent) { return uidParent + 1; }

}
