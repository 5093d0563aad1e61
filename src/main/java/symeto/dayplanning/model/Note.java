package symeto.dayplanning.model;

/**
 * Une note d'un jour, d'une semaine ou d'un mois: son uid et son texte.
 */
public class Note {

    private final int uid;
    private String text;

    /**
     * Package-private: only classes of the model package create notes.
     */
    Note(int uid, String text) {
        this.uid = uid;
        this.text = text;
    }

    public int getUid() { return uid;}
    public String getText() { return text;}
    public void setText(String text) { this.text = text;}
}
