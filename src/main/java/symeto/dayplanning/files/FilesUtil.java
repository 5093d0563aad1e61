package symeto.dayplanning.files;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.TreeSet;

import symeto.dayplanning.R;
import symeto.dayplanning.cals.CalUtil;
import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.MyDateFormat;
import symeto.dayplanning.common.Shared;

public class FilesUtil {

    /** Determine si l'accès au stockage externe est possible :
     * toujours pour les versions antérieures à M ou à partir de T,
     * sinon seulement si la permission WRITE_EXTERNAL_STORAGE a été accordée
     */
    static boolean canReadWritePublic(Context context) {
        // From Android M to S the runtime WRITE_EXTERNAL_STORAGE permission is needed; before M it
        // is granted at install, and from Tiramisu on it is not checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


        /** Vérification de la cohérence entre le nom de fichier et son extension
          * @param fileName nom de fichier
          */
    static boolean checkFile(@Nullable String fileName, String suffix) {
        // The check is case sensitive: "x.XML" does not match suffix "xml".
        return (fileName != null && fileName.endsWith("." + suffix));
    }


    static boolean checkSaveFile(File f) {
        boolean result = false;
        if (checkFile(f.getName(), "xml")) {
            // Only the first 150 characters are read; the root element must appear within them,
            // its attributes in the order DataSave sets them or sorted by name, as the XML writer
            // of the platform puts them.
            String firstChars = TextFile.getXmlFirstChars(f, 150);
            result = (firstChars != null && (firstChars.contains("<Root PG=\"DayPlanning\" ED=\"1\"")
                    || firstChars.contains(" ED=\"1\" PG=\"DayPlanning\">")));
        }
        return result;
    }

    /** encode la date en un string composé de l'année, du mois abrégé et du numéro de jour dans le mois
     * @param date date de jour à exporter
     */
    static String stringYearMonthDay(int date) {
        int year = CalUtil.getYear(date);
        int month = CalUtil.getMonth(date);
        int dayInMonth = CalUtil.getDayOfMonth(date);
        // Example: year 2024, a short month label "Mar" and day 5 give "2024Mar5", with no padding
        // of the day.
        return (year + MyDateFormat.getShortMonth(month) + dayInMonth);
    }

    static String getMimeType(String fileName) {
        if (fileName.endsWith(".xml"))
            return "application/xml";
        else if (fileName.endsWith(".pdf"))
            return "application/pdf";
        else
            return "*/*";
    }

    static String[] getDataMimes() {
        return new String[] {"application/xml", "text/xml"};
    }

    /** Renvoie le suffixe à appliquer pour un fichier de niveau suffixNb
     * @param suffixNb numero du suffixe
     * @param extension extension d'origine qui sera ajoutée au suffixe
     */
    public static String getFileSuffix(int suffixNb, String extension) {
        // Number 1 means no suffix: (1, ".xml") gives ".xml", and (3, ".xml") gives "(3).xml".
        return (suffixNb > 1 ? "(" + Integer.toString(suffixNb) + ")" : "") + extension;
    }

    /** Renvoie le premier numéro de suffixe donnant un nom de fichier absent de excls
     * @param name nom de fichier sans suffixe ni extension
     */
    public static int suffixCount(String name, String extension, TreeSet<String> excls) {
        int nb = 1;
        // Names are compared lowercased, so excls must hold lowercase names (as
        // getLoweredFileNames provides); if "a.xml" and "a(2).xml" are taken, the result is 3.
        if (FilesUtil.lowerContains(name + extension, excls))
            do {
                nb++;
            } while (FilesUtil.lowerContains(name + getFileSuffix(nb, extension), excls));

        return nb;
    }

    /** renvoie l'indice du fichier multiple donné
     * @param prefix chaine de la forme (nn) suivie éventuellement de l'extension
     */
    private static int extractSuffixCount(String prefix) {
        if (prefix != null && prefix.length() >= 3) {
            int last = prefix.lastIndexOf(')');
            // Expects a leading '(': "(12).xml" gives 12; with no ')' after the first character
            // the result is 0.
            return last < 1 ? 0 : Shared.positiveNumber(prefix.substring(1, last));
        } else
            return 0;
    }

    /** renvoie l'indice du fichier multiple suivant fromSuffix (au moins 2)
     * en incrémentant le compte tant que le même nom avec suffixe existe
     * @param extension extension d'origine qui sera ajoutée au suffixe
     */
    private static int suffixCountIncreased(int fromSuffix, String name, String extension, TreeSet<String> excls) {
        // The result is always at least 2, even when fromSuffix is 0 or 1.
        int nb = Math.max(fromSuffix, 1);
        do {
            nb++;
        } while (FilesUtil.lowerContains(name + getFileSuffix(nb, extension), excls));
        return nb;
    }

    /** Calcule le nouveau suffixe (avec extension) pour un nom de fichier
     * @param name nom du fichier sans suffixe
     * @param suffix suffixe actuel, extension comprise
     * @param forceIncrement true si on doit incrémenter le suffixe actuel
     * @return le suffixe au format (nn) suivi de l'extension, ou l'extension seule si le nom n'a pas besoin d'être suffixé
     */
    private static String getSuffixForFileName(String name, String suffix, boolean forceIncrement, TreeSet<String> excls) {
        Debug.trace("FilesUtil getSuffixForFileName fileNameWithoutSuffix " + name + " suffix " + suffix + " excl count " + excls.size());
        String extension = getExtension(suffix); // on récupére aussi une éventuelle extension
        String result;
        // si name n'existe pas et qu'on ne force pas l'incrémentation du compteur : pas de suffixe
        if (!forceIncrement && !FilesUtil.lowerContains(name + extension, excls))
            result = extension;
        else {
            // When the increment is forced it starts from the current number: "(2).pdf" tries 3
            // first.
            int suffixNb = suffixCountIncreased(forceIncrement? extractSuffixCount(suffix) : 1, name, extension, excls);
            result = getFileSuffix(suffixNb, extension);
            Debug.trace("FilesUtil getSuffixForFileName fileNameWithoutSuffix " + name + " suffixNb " + suffixNb + " fileSuffix " + result);
        }
        return result;
    }

    /** renvoie le nom de fichier amputé de son suffixe (nn) s'il en a un, sinon de son extension
     * @param fileName nom d'un fichier
     */
    public static String getFileNameWithoutSuffix(String fileName) {
        int parenpos = fileName.lastIndexOf('(');
        // parenpos > 0 keeps a name that begins with '(' intact; "a(x).txt" has no valid number
        // and only loses its extension.
        if (parenpos > 0 && extractSuffixCount(fileName.substring(parenpos)) > 0)
            fileName = fileName.substring(0, parenpos);
        else
            fileName = getFileNameWithoutExtension(fileName);
        return fileName;
    }

    /** renvoie un nom de fichier garantissant l'absence de doublons
     * le nom est rendu tel quel si on ne force pas l'incrémentation et que la liste ne le contient pas déjà
     * @param fileName nom de fichier complet
     * @param forceIncrement true si on doit incrémenter le suffixe
     */
    public static String getSuffixedFileName(String fileName, boolean forceIncrement, TreeSet<String> excls) {
        if (forceIncrement || FilesUtil.lowerContains(fileName, excls)) {
            String oldFilerNameWithoutSuffix = getFileNameWithoutSuffix(fileName);
            // Whatever follows the base name, e.g. "(2).xml", or just ".xml".
            String oldSuffixCount = fileName.substring(oldFilerNameWithoutSuffix.length());
            String newSuffix = getSuffixForFileName(oldFilerNameWithoutSuffix, oldSuffixCount, forceIncrement, excls);
            Debug.trace("FilesUtil getSuffixedFileName oldFileName " + fileName + " name " + oldFilerNameWithoutSuffix + " oldSuffixCount "
                    + oldSuffixCount + " new Suffix " + newSuffix );
            fileName = oldFilerNameWithoutSuffix + newSuffix;
        } else
            Debug.trace("FilesUtil getSuffixedFileName fileName non modifiée " + fileName);
        return fileName;
    }

    /** renvoie un nom de fichier garantissant l'absence de doublons
     * @param fileName nom de fichier complet
     */
    static String getSuffixedFileName(String fileName, TreeSet<String> excls) {
        String result;
        if (!lowerContains(fileName, excls))
            result = fileName;
        else {
            String extension = getExtension(fileName); // on récupére aussi une extension éventuelle
            String fileNameWithoutSuffixe = getFileNameWithoutExtension(fileName);
            // si le nom de départ est suffixé (se termine par (n)), on le ramène au nom de base
            if (extractSuffix(fileNameWithoutSuffixe) > 1)
                fileNameWithoutSuffixe = fileNameWithoutSuffixe.substring(0, fileNameWithoutSuffixe.lastIndexOf('('));
            int nb = suffixCount(fileNameWithoutSuffixe, extension, excls);
            fileName = fileNameWithoutSuffixe + getFileSuffix(nb, extension);
            result = fileName;
        }
        return result;
    }

    /** donne le suffixe du nom : par exemple, rapport(2) donne l'entier 2, 0 si pas de suffixe
     * @param fileNameWithoutSuffixe nom de fichier sans extension
     */
    private static int extractSuffix(String fileNameWithoutSuffixe) {
        if (!fileNameWithoutSuffixe.endsWith(")"))
            return 0;
        int start = fileNameWithoutSuffixe.lastIndexOf('(');
        if (start < 0)
            return 0;
        return Shared.positiveNumber(fileNameWithoutSuffixe.substring(start + 1, fileNameWithoutSuffixe.length() - 1));
    }

    /** renvoie true si le set contient l'élément (comparé en minuscules)
     * @param fileNameLower nom de fichier, passé en minuscules avant la recherche
     */
    public static boolean lowerContains(String fileNameLower, TreeSet<String> fileNames) {
        if (fileNames == null)
            return false;
        else
            return fileNames.contains(fileNameLower.toLowerCase());
    }

    /** renvoie le nom de fichier sans son extension (simplement amputé de la portion après le point)
     * @param fileName nom du fichier avec son extension
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int pointPos = fileName.lastIndexOf(".");
        // A trailing dot ("name.") is kept, because there is nothing after it to remove.
        if (pointPos >= 0 && pointPos < fileName.length() - 1) fileName = fileName.substring(0,pointPos);
        return fileName;
    }

    /** renvoie l'extension du nom de fichier (point compris), null s'il n'en a pas
     * @param fileName nom de fichier avec extension
    */
    public static String getExtension(String fileName) {
        int pointPos = fileName.lastIndexOf(".");
        // A null extension gets concatenated by callers as the text "null".
        if (pointPos < 0)
            return null;
        else
            return fileName.substring(pointPos);
    }

    static CharSequence insecableFileText(Context context, String fileName, int fileSize) {
        String textToDisplay = fileName;
        if (fileSize >= 0)
            textToDisplay = fileName + " (" + (fileSize + 999) / 1000 + "\u00a0kb)";
        return insecablePath(context, textToDisplay);
    }

    /** Remplace les espaces, tirets et slashs par des insécables et les points par une image de point
     * (choisie suivant la taille de l'écran) dans un SpannableString, pour éviter les coupures de ligne
     */
    private static CharSequence insecablePath(Context context, String textToDisplay) {
        if (textToDisplay == null) return "";
        String computedPath = textToDisplay.replace(' ', '\u00A0').replace('-', '\u2011').replace('/', '\u2044');
        // Dots become spaces here and are then covered by a dot image, so the text cannot break at
        // them.
        computedPath = computedPath.replace('.', '\u00A0');
        SpannableString spannable = new SpannableString(computedPath);
        // The span positions are taken from the original text; this works because every
        // replacement keeps the string length.
        if (!computedPath.equals(textToDisplay)) {
            // The larger dot image is chosen on screens where px100 is more than 150 pixels.
            int imgId = (context.getResources().getDimension(R.dimen.px100) > 150F ? R.mipmap.point17 : R.mipmap.point14);
            int pos = -1;
            while ((pos = textToDisplay.indexOf('.', pos + 1)) >= 0) {
                spannable.setSpan(new ImageSpan(context, imgId, DynamicDrawableSpan.ALIGN_BASELINE), pos, pos + 1, 0);
            }
        }
        return spannable;
    }



}
