/*
 * Lays out single-font text by assuming every character is 0.6 times the font size wide. The width
 * helpers feed the positioning and max-character methods, and those limits drive the line
 * wrapping. splitBlaBla trims the text and splits it on newlines, dropping blank lines. It hands
 * each line to enter, which breaks the line at the last space that fits. Only the first output
 * line of the whole result uses the narrower first-line limit.
 */
package pdf.ui;

import java.util.ArrayList;

public class CourierUtil {
	private float fontSize;

	public CourierUtil(float fontSize) {
		this.fontSize = fontSize;
	}

	public float getTextWidth(int nbCharacters) {
		return nbCharacters * this.fontSize * 0.6f;
	}

	public float getTextWidth(String text) {
		return text.length() * this.fontSize * 0.6f;
	}

	/**
	 * Returns the offset inside the area, not an absolute x. For example, font size 10 and "abc"
	 * give a width of 18; with an area of 100 and no spacing, centered yields 41 and right-aligned
	 * yields 82.
	 */
	public float getXOffset(float charSpacing, String text, float areaWidth, boolean centered) {
		float blocWidth = getTextWidth(text) + charSpacing;
		if (centered) {
			return (areaWidth - blocWidth) / 2;
		} else {
			return areaWidth - blocWidth;
		}
	}

	public float getXForText(float charSpacing, String text, float startX, float endX, boolean centered) {
		return startX + getXOffset(charSpacing, text, endX - startX, centered);
	}

	public int getMaxChars(float areaWidth) {
		// Rounds down, so the count never overflows the area: font size 10 and width 100 give 100
		// / 6 = 16.67, which becomes 16.
		return (int) (areaWidth / (this.fontSize * 0.6f));
	}

	/**
	 * Null or short strings come back unchanged. Otherwise the result is exactly maxLen long, with
	 * the ellipsis in the middle: maxLen 7 turns "abcdefghij" into "abc…hij".
	 */
	public static String ellipsizeTooLong(String s, int maxLen) {
		if (s != null && s.length() > maxLen) {
			int lenLeft = maxLen / 2;
			int lenRight = maxLen - lenLeft - 1;
			s = s.substring(0, lenLeft) + "…" + s.substring(s.length() - lenRight);
		}
		return s;
	}


	public ArrayList<String> splitBlaBla(String textToMesure, float areaWidth, float firstLineCutSizeCharacters) {
		// A first line with no room stays empty; the others take at least one character each.
		int firstlineMaxCharacters = Math.max(0, getMaxChars(areaWidth - firstLineCutSizeCharacters));
		int otherlineMaxCharacters = Math.max(1, getMaxChars(areaWidth));
		ArrayList<String> finaList = new ArrayList<String>();
		String data = textToMesure.trim();
		int pos;
		while (data.length() > 0) {
			pos = data.indexOf("\n");
			if (pos >= 0) {
				String line = data.substring(0, pos);
				// Strips the carriage return of a CRLF line end.
				if (line.endsWith("\r")) {
					line = line.substring(0, pos - 1).trim();
				}
				enter(finaList, line, firstlineMaxCharacters, otherlineMaxCharacters);
				if (pos < data.length() - 1) {
					// Trimming the remainder also skips any run of blank lines, so empty lines
					// never reach the output.
					data = data.substring(pos + 1).trim();
				} else {
					data = "";
				}
			} else {
				enter(finaList, data, firstlineMaxCharacters, otherlineMaxCharacters);
				data = "";
			}

		}
		return finaList;
	}

	private void enter(ArrayList<String> finaList, String textToMesure, int firstlineMaxCharacters, int otherlineMaxCharacters) {
		int pos;
		while (textToMesure.length() > 0) {
			int maxC;
			// The list is shared across all source lines, so this limit applies only to the very
			// first line of the whole result.
			if (finaList.isEmpty()) {
				maxC = firstlineMaxCharacters;
			} else {
				maxC = otherlineMaxCharacters;
			}
			if (textToMesure.length() <= maxC) {
				finaList.add(textToMesure);
				textToMesure = "";
			} else {
				String mesure = textToMesure.substring(0, maxC);
				pos = mesure.lastIndexOf(' ');
				if (pos < 0) {
					// A run with no space inside the limit is cut hard at maxC characters.
					finaList.add(mesure);
					textToMesure = textToMesure.substring(maxC).trim();
				} else {
					// Breaks at the last space inside the limit. With maxC 8, "hello world foo"
					// becomes "hello", then "world", then "foo".
					finaList.add(textToMesure.substring(0, pos).trim());
					if (pos < textToMesure.length() - 1) {
						textToMesure = textToMesure.substring(pos + 1).trim();
					} else {
						textToMesure = "";
					}
				}
			}
		}

	}


}
