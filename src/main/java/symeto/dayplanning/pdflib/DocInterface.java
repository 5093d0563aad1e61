/*
 * Contract PdfBase uses to open user pages, finish them and reach the shared DataPage.
 */
package symeto.dayplanning.pdflib;

import android.graphics.pdf.PdfDocument;

public interface DocInterface {

    UserPage addUserPage(TitleInterface pageTitle, int nbPageDoc);

    void finishPage(PdfDocument.Page page);

    DataPage getDataPage();

}
