/*
 * A page is both an inherited content-stream writer and a Page dictionary whose Contents entry
 * points at that stream. Drawing uses the crop box lower-left corner as its origin.
 * PDDocument.addPage sets the Parent entry.
 */
package pdf.ui;

import java.io.IOException;

import pdf.cos.COSBase;
import pdf.cos.COSDictionary;
import pdf.cos.COSObjectable;
import pdf.cos.PDResources;

public class PDPage extends PDPageContentStream implements COSObjectable {
    private COSDictionary page;

    protected PDPage(PDResources docResources, PDRectangle docMediaBox, PDRectangle docCropBox) throws IOException {
	super(docResources, docCropBox.getLowerLeftX(), docCropBox.getLowerLeftY());
	this.page = new COSDictionary();
	this.page.setNameItem("Type", "Page");
	// The stream field is inherited from PDPageContentStream, so what the page draws becomes its
	// content.
	this.page.setItem("Contents", this.stream);
    }

    @Override
    public COSBase getCOSObject() {
	return page;
    }

    public COSDictionary getCOSDictionary() {
	return page;
    }
}
