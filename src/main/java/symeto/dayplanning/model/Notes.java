/*
 * Keeps a lazily created list of notes for a week, with null standing for no notes.
 */
package symeto.dayplanning.model;

import java.util.ArrayList;

import symeto.dayplanning.common.Flags;

public class Notes extends Flags {  // gère les notes pour les semaines

    private ArrayList<Note> notes = null;

    private int getNextNoteUid() {
        // New uids start at 1001 and go one past the largest uid present, e.g. uids 1001 and 1004
        // give 1005.
        int uid = 1001;
        if (notes != null) {
            for (Note n : notes)
                uid = Math.max(uid, n.getUid() + 1);
        }
        return uid;
    }

    public Note addNote(String text) {
        Note n = new Note(getNextNoteUid(), text);
        if (notes == null) notes = new ArrayList<>();
        notes.add(n);
        return n;
    }

    public void addNote(int uid, String text) {
        if (notes == null) notes = new ArrayList<>();
        // The given uid is stored without a duplicate check.
        notes.add(new Note(uid, text));
    }

    public void deleteNote(int uid) {
        if (notes != null) {
            Note todel = null;
            // Only the last note with that uid is removed; an emptied list goes back to null, so
            // getNotes then returns null.
            for (Note n : notes) {
                if (n.getUid() == uid)
                    todel = n;
            }
            if (todel != null) notes.remove(todel);

            if (notes.size() == 0) notes = null;
        }
    }

    public ArrayList<Note> getNotes() { return notes;}
    void clearNotes() {notes = null;}
}
