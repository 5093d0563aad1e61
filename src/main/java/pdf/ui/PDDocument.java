/*
 * Builds a PDF object tree in memory and writes it out. The constructor links the trailer to a
 * Catalog, and the Catalog to a Pages node carrying Kids, Count, shared Resources, MediaBox and
 * CropBox. addPage creates each page on those shared resources and links it both ways: into Kids,
 * and through a Parent entry back to the Pages node. save must run after all pages are added: it
 * flushes Count and every page, resolves fonts in the shared resources, then serializes the tree
 * through COSWriter.
 */
package pdf.ui;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import pdf.cos.COSArray;
import pdf.cos.COSDictionary;
import pdf.cos.COSDocument;
import pdf.cos.COSNumber;
import pdf.cos.COSVisitorException;
import pdf.cos.COSWriter;
import pdf.cos.PDResources;
import pdf.os.PdfDebug;

public class PDDocument implements Closeable {
    private PDRectangle docMediaBox;
    private PDRectangle docCropBox;
    private COSDocument document;
    private COSDictionary rootDictionary;
    private COSDictionary pages;
    private COSArray kidsArray;
    private ArrayList<PDPage> allPages;

    private PDResources docResources;

    public PDDocument(PDRectangle docMediaBox, PDRectangle docCropBox) {
	this.docMediaBox = docMediaBox;
	this.docCropBox = docCropBox;

	document = new COSDocument();
	COSDictionary trailer = new COSDictionary();
	document.setTrailer(trailer);
	rootDictionary = new COSDictionary();
	trailer.setItem("Root", rootDictionary);
	rootDictionary.setNameItem("Type", "Catalog");
	rootDictionary.setNameItem("Version", "1.4");
	pages = new COSDictionary();
	rootDictionary.setItem("Pages", pages);
	pages.setNameItem("Type", "Pages");
	kidsArray = new COSArray();
	pages.setItem("Kids", kidsArray);
	// Placeholder only; the real count is written by updateCount when flush runs.
	pages.setItem("Count", COSNumber.fromInt(0));
	allPages = new ArrayList<PDPage>();

	docResources = new PDResources();
	// Resources, MediaBox and CropBox are inheritable in PDF, so pages that do not set them take
	// these values from this Pages node.
	pages.setItem("Resources", docResources.getCOSDictionary());
	pages.setItem("MediaBox", docMediaBox.getCOSArray());
	pages.setItem("CropBox", docCropBox.getCOSArray());

    }

    public PDDocument() {
	this(PDPageFormat.getDefaultMediaBox(), PDPageFormat.getDefaultCropBox());
    }

    public PDRectangle getDocCropBox() {
	return docCropBox;
    }

    public int getNumberOfPages() {
	return allPages.size();
    }

    private void updateCount() {
	int count = getNumberOfPages();
	pages.setInt("Count", count);
    }

    public PDPage addPage() throws IOException {
	// Every page writes into the same resource dictionary, so fonts and images are gathered in one
	// place for the whole document.
	PDPage page = new PDPage(this.docResources, this.docMediaBox, this.docCropBox);

	allPages.add(page);
	kidsArray.add(page);
	// The Parent back-reference is required by PDF for every page in the tree.
	page.getCOSDictionary().setItem("Parent", this.pages);

	return page;
    }

    public void flush() throws IOException {
	updateCount();
	for (PDPage page : allPages) {
	    page.flush();
	}
    }

    public void save(File file) throws IOException, COSVisitorException {
	// try-with-resources closes the file even when writing throws.
	try (FileOutputStream output = new FileOutputStream(file)) {
	    save(output);
	}

    }

    public void save(OutputStream output) throws IOException, COSVisitorException {
	// Flushing first makes Count and each page's content final before anything is serialized.
	flush();
	// Fonts are resolved after every page has been flushed and before the tree is written.
	docResources.resolveFonts();

	PdfDebug.trace("PDDocument save nb pages " + getNumberOfPages());
	PdfDebug.trace("PDDocument save nb objets resources " + docResources.getCOSDictionary().size());

	COSWriter writer = null;
	try {
	    writer = new COSWriter(output);
	    writer.write(document);
	    writer.close();
	} finally {
	    if (writer != null) {
		writer.close();
	    }
	}

    }

    @Override
    public void close() throws IOException {
	rootDictionary = null;
	// Guarded so a second close does nothing.
	if (document != null) {
	    document.close();
	    document = null;
	}
    }

    public static void configureDebug(String directory, boolean dumpPdf) {
	PdfDebug.configure(directory, dumpPdf);
    }

}
