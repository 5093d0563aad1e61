/*
 * A PdfDocument that starts its pages as UserPage objects, lets its DataPage prepare each new page
 * with a title, and at the end writes and closes itself into a file. Calls go addUserPage, drawing
 * on the page, UserPage.finishPage, and then terminateDocument once.
 */
package symeto.dayplanning.pdflib;

import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import symeto.dayplanning.common.Debug;

public class UserDocument extends PdfDocument implements DocInterface
    {
    private final DataPage dataPage;


    public UserDocument(DataPage dataPage)
        {
        this.dataPage = dataPage;
        }


    @Override
    public DataPage getDataPage()
        {
        return dataPage;
        }


    @Override
    public UserPage addUserPage(TitleInterface pageTitle, int nbPageDoc)
        {
        // getPages() lists only finished pages, so with two pages finished the new one is number
        // 3; the previous page must be finished first, because PdfDocument refuses to start a page
        // while another is open.
        int pageNumber = getPages().size()+1;
        UserPage out = new UserPage(this,pageNumber);
        dataPage.preparePage(out, pageTitle, nbPageDoc);
        return out;
        }


    private void terminateDocument(OutputStream OS)
        {
        try 
            {
            writeTo(OS);
            // Closing releases the document, so no page can be added after this.
            close();
            }
        catch (Exception E)
            {
            Debug.error("UserDocument terminateDocument (OS) Exception "+E.getLocalizedMessage());
            }
        }


    public boolean terminateDocument(File file)
        {
        // The file is opened with append false, so an existing file is truncated; true only means
        // the stream opened, because write and close errors are logged inside the private
        // overload.
        try (OutputStream OS = new FileOutputStream(file, false))
            {
            terminateDocument(OS);
            return true;
            }
        catch (FileNotFoundException E)
            {
            Debug.error("UserDocument terminateDocument FileNotFoundException "+E.getLocalizedMessage());
            }
        catch (Exception E)
            {
            Debug.error("UserDocument terminateDocument (File) Exception "+E.getLocalizedMessage());
            }
        return false;
        }
    }
