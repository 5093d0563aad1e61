/*
 * Base for the entries of a file list tree, each holding an integer file type beside the uid and
 * title flag passed to its parent. Ordering and equality both go first by type, then by the
 * lower-cased display name. Types come in odd/even pairs: odd ones are private, and 3 and 4 are
 * result files. altFileType maps a type to its partner. getKeyObject builds a bare instance that
 * carries a type and nothing else.
 */
package symeto.dayplanning.files;

import android.content.Context;

import symeto.dayplanning.adapters.TreeSelectable;
import symeto.dayplanning.common.Shared;

abstract class BaseFileObject extends TreeSelectable
        implements Comparable<BaseFileObject>
        {
    private int fileType;

    /**
     * Odd types map to the next number and even ones to the previous, so 1 gives 2, 2 gives 1, 3
     * gives 4 and 4 gives 3.
     */
    static int altFileType(int fileType) // sibling
    {
        return (fileType % 2 == 1) ? fileType + 1 : fileType - 1;
    }

    BaseFileObject(boolean isTitle, int uid, int fileType) {
        super(isTitle, uid);
        this.fileType = fileType;
    }

    int getFileType() {
        return fileType;
    }

    void setFileType(int fileType) {
        this.fileType = fileType;
    }

    abstract String getDisplayName();

    abstract String getFileName();

    boolean isPrivateFile() {
        return isPrivateFile(fileType);
    }

    boolean isResultFile() {
        return isResultFile(fileType);
    }

    String getLoweredFileName() {
        String s = getFileName();
        return (s == null) ? null : s.toLowerCase();
    }

    private String getLoweredDisplayName() {
        String s = getDisplayName();
        return (s == null) ? null : s.toLowerCase();
    }

    @Override
    public int compareTo(BaseFileObject o) {
        // Lower types sort first whatever the names. For example, type 1 sorts before type 2,
        // since 1 - 2 = -1.
        int i = fileType - o.fileType;
        if (i == 0) {
            // Names are only compared within one type, and both are lowered first so case does not
            // affect the order.
            String s = getLoweredDisplayName();
            String os = o.getLoweredDisplayName();
            return Shared.compare(s, os);
        }
        return i;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseFileObject)) return false;
        BaseFileObject of = (BaseFileObject) o;
        if (fileType != of.fileType) return false;
        // Two null display names count as equal, while a null against a non-null is unequal. Only
        // after these checks are the lowered names compared.
        if (getDisplayName() == null) return (of.getDisplayName() == null);
        if (of.getDisplayName() == null) return false;
        return getLoweredDisplayName().equals(of.getLoweredDisplayName());
    }

    /**
     * The anonymous instance has uid 0, no title, and null name, file name and text, so only its
     * type is meaningful.
     */
    static BaseFileObject getKeyObject(int fileType) {
        return new BaseFileObject(false, 0, fileType) {
            @Override
            String getDisplayName() {
                return null;
            }

            @Override
            String getFileName() {
                return null;
            }

            @Override
            protected CharSequence getText(Context context, boolean expanded) {
                return null;
            }
        };
    }

    // file types 1 and 3 are the private ones
    static boolean isPrivateFile(int fileType) {
        return (fileType == 1) ||
                (fileType == 3);
    }

    // file types 3 and 4 are the result ones
    static boolean isResultFile(int fileType) {
        return (fileType == 3) ||
                (fileType == 4);
    }

}
