/*
 * Builds a paged text list in the PDF by moving curY down one line at a time. checkNewPage runs
 * before each line, flushes the full page and opens a numbered continuation page under the same
 * header. Long strings wrap into continuation lines with a fixed indent and pin 5, and free text
 * is split into lines first, with the header placed only on the first line.
 */
package symeto.dayplanning.pdf;

import java.io.IOException;

import symeto.dayplanning.common.Cacheable;
import symeto.dayplanning.common.Shared;

import pdf.ui.CourierUtil;
import pdf.ui.PDRectangle;

abstract class PdfList extends PdfBase
{
	float curY;
	private int pageNumber;
	private String pageHeader;

	PdfList ( PdfMngr mngr, PDRectangle pageFormat, Cacheable dateCodeObject, boolean isStandardUserFont )
	{
		super ( mngr, pageFormat, dateCodeObject, isStandardUserFont );
	}

	void setPageHeader ( String title )
	{
		pageHeader = CourierUtil.ellipsizeTooLong ( title, 50 );
	}

	void endPage () throws IOException
	{
		curPage.flush ();
	}

	/**
	 * restart begins numbering at 1; later pages get " (n)" after the header.
	 */
	void newPage ( boolean restart ) throws IOException
	{
		if ( restart ) pageNumber = 1;
		else pageNumber++;

		String title =
				pageHeader + (( pageNumber == 1 ) ? "" : " (" + pageNumber + ")" );
		addDocPage ( title );

		curY = topData;

		setUserFont ( 0, 14f );

		setStrokingColor ( 255 );
	}

	/**
	 * A labelled line is 28 points tall and preceded by a full-width rule; other lines are 18.48
	 * points. The page break happens when the next line would pass bottomData.
	 */
	void checkNewPage ( boolean bigFont ) throws IOException
	{
		float curLineHeight = (bigFont ? 28f : 18.480001f);
		if ( curY < bottomData + curLineHeight )
		{
			endPage ();
			newPage ( false );
		}
		if ( bigFont ) curPage.drawLine( centerBox.getLowerLeftX(), curY, centerBox.getUpperRightX(), curY );
		curY -= curLineHeight;
	}

	void addLine ( String label, int pinIndex, String line, int backCode ) throws IOException
	{
		addLineWithOffset ( 0, label, pinIndex, line, backCode );
	}

	private void addLineWithOffset ( float offset, String label, int pinIndex, String line, int backCode ) throws IOException
	{
		checkNewPage ( (label != null) );
		drawHeaderedLine ( curY, offset, label, line, pinIndex, backCode );
	}

	void addLongLine ( String label, int pinIndex, String longLine, int backCode ) throws IOException
	{
		addLongLine ( 0, label, pinIndex, longLine, backCode );
	}

	/**
	 * The first chunk fits after the header, pin and offset. Each later chunk starts at the
	 * position just past the previous one and is indented by 19.6 plus the offset.
	 */
	private void addLongLine ( float offset, String header, int pinIndex, String longLine, int backCode ) throws IOException
	{
		float width = getHeaderLength ( header, true ) + getSizeForPin ( pinIndex ) + offset;
		String ext = extractNextText ( longLine, 0, width);
		addLineWithOffset ( offset, header, pinIndex, ext, backCode );
		for ( int i = ext.length(); i < longLine.length(); i += ext.length() )
		{
			ext = extractNextText ( longLine, i, 19.6f + offset);
			addLineWithOffset ( offset, null, 5, ext, backCode );
		}
	}

	private void addBlaBla ( String header, String text ) throws IOException
	{
		boolean first = true;
		for ( String line : normalCourier.splitBlaBla ( text, 1e6f, getHeaderLength ( header, true ) ) )
		{
			if ( first )
				addLongLine( header, 0, line, -1 );
			else
				addLongLine( null, 0, line, -1 );
			first = false;
		}
	}

	void addNotEmptyBlaBla ( int descriptionStringId, String blaBla ) throws IOException
	{
		addNotEmptyBlaBla( getHeader ( descriptionStringId ), blaBla );
	}

	/**
	 * Null or empty text adds no lines at all.
	 */
	void addNotEmptyBlaBla ( String prompt, String blaBla ) throws IOException
	{
		if ( ! Shared.isNullOrEmpty ( blaBla ))
		{
			addBlaBla ( prompt, blaBla );
		}
	}

}
