/*
 * Callback through which the PDF task reports its saved and complete flags.
 */
package symeto.dayplanning.pdf2;

public interface PdfMngrInterface {
    void onTaskDone(boolean isSaved, boolean isComplete);
}
