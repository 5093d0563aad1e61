/*
 * Callback through which PdfMngr reports the save outcome and document completeness.
 */
package symeto.dayplanning.pdf;

public interface PdfMngrInterface {

    void onTaskDone(boolean isSavingOk, boolean isDocComplete);
}
