/*
 * A DocInterface that only holds a DataPage: addUserPage returns null and finishPage does nothing.
 * PdfDays uses it to run a layout solely to count pages.
 */
package symeto.dayplanning.pdf2;

import android.graphics.pdf.PdfDocument;

import symeto.dayplanning.pdflib.DataPage;
import symeto.dayplanning.pdflib.DocInterface;
import symeto.dayplanning.pdflib.TitleInterface;
import symeto.dayplanning.pdflib.UserPage;

public class BaseDocument implements DocInterface
{
    private final DataPage dataPage;

    public BaseDocument(DataPage dataPage) {
        this.dataPage = dataPage;
    }

    @Override
    public DataPage getDataPage() {
        return dataPage;
    }

    @Override
    public UserPage addUserPage(TitleInterface headerTitle, int pageNo){
        return null;
    }

    @Override
    public void finishPage(PdfDocument.Page page) { }
}
