import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font renderer. Glyph metrics are read from a metrics chunk inside an
 * ImageArchive. Supports fixed-width and proportional fonts, line wrapping,
 * and aligned text drawing.
 */
public final class BitmapFont {

	public Image image;

	/** Top offset read from the font header; used for anchor 3 and to derive {@link #baselineOffset}. */
	public int topOffset;

	/** Extra letter spacing added on top of the baked-in {@link #spacing}. */
	public int extraSpacing;

	/** Glyph cell height in pixels. */
	public int glyphHeight;

	/** Number of glyphs present in the font. */
	public int glyphCount;

	/** Average glyph cell width. */
	public int averageWidth;

	/** Maximum glyph width. */
	public int maxWidth;

	/** Per-glyph source X offset within the font image (indexed by char code). */
	public short[] glyphOffsets;

	/** Per-glyph horizontal advance width (indexed by char code). */
	public byte[] glyphWidths;

	/** True when every glyph has the same advance width. */
	public boolean fixedWidth;

	/** Default baseline offset (glyph drawn with this lifted from its y). */
	public int baselineOffset;

	/** Default inter-glyph spacing. */
	public int spacing;

	/** Declared box height (used for anchors 2 and 4). */
	public int bottomOffset;

	public static Hashtable fonts;

	/** Registers the font under {@code name}, lazily creating the registry. */
	public static final void register(String name, BitmapFont font) {
		if (fonts == null) {
			fonts = new Hashtable();
		}
		fonts.put(name, font);
	}

	/** Retrieves a previously registered font by name. */
	public static final BitmapFont getFont(String name) {
		return (BitmapFont) fonts.get(name);
	}

	/** Loads the font bitmap and metric table from an ImageArchive. */
	public BitmapFont(ImageArchive archive) {
		this.glyphOffsets = new short[256];
		this.image = archive.createImage();
		try {
			DataInputStream glyphData = archive.openChunk(1716473428);
			glyphData.readUnsignedByte();
			this.glyphHeight = glyphData.readUnsignedByte();
			this.spacing = glyphData.readByte();
			this.bottomOffset = glyphData.readUnsignedByte();
			this.topOffset = glyphData.readUnsignedByte();
			// Rows from the top down to the baseline; e.g. glyphHeight 12 with topOffset 2 gives
			// baselineOffset 9.
			this.baselineOffset = this.glyphHeight - this.topOffset - 1;
			// This count of bytes is skipped unread, so the presence bitmap always starts right
			// after it.
			int reservedByte = glyphData.readUnsignedByte();
			int index = 0;
			while (index < reservedByte) {
				glyphData.readByte();
				index++;
			}
				// One bit per char code, most significant bit first, 32 bytes for codes 0 to 255.
				// Bytes 0-3 and 16-19 are never read, so codes 0-31 and 128-159 stay absent.
				byte[] presenceBitmap = new byte[32];
			index = 4;
			while (index < 16) {
				presenceBitmap[index] = glyphData.readByte();
				index++;
			}
			index = 20;
			while (index < 32) {
				presenceBitmap[index] = glyphData.readByte();
				index++;
			}
			this.fixedWidth = glyphData.readByte() == 1;
			if (this.fixedWidth) {
				this.glyphWidths = new byte[256];
				byte cellWidth = glyphData.readByte();
				this.maxWidth = cellWidth;
				// Slot 0 holds the cell width so the fixed-width measuring paths can read it
				// without knowing any present code.
				this.glyphWidths[0] = cellWidth;
				int sourceOffset = 0;
				index = 0;
				while (index < 256) {
					// For code 65, byte 8 and mask 128 >>> 1 = 64 select its bit.
					byte bitMask = (byte) (128 >>> (index & 7));
					// Present glyphs sit side by side in the image in code order, so each offset
					// is the sum of the widths of all earlier present glyphs.
					if ((presenceBitmap[index >>> 3] & bitMask) == bitMask) {
						this.glyphOffsets[index] = (short) sourceOffset;
						this.glyphWidths[index] = cellWidth;
						sourceOffset += cellWidth;
						this.glyphCount++;
					}
					index++;
				}
			} else {
				this.glyphWidths = new byte[256];
				int sourceOffset = 0;
				this.maxWidth = 0;
				index = 0;
				while (index < 256) {
					byte bitMask = (byte) (128 >>> (index & 7));
					if ((presenceBitmap[index >>> 3] & bitMask) == bitMask) {
						this.glyphOffsets[index] = (short) sourceOffset;
						byte cellWidth;
						// Widths are signed bytes, so a cell wider than 127 reads as negative.
						if ((cellWidth = glyphData.readByte()) > this.maxWidth) {
							this.maxWidth = cellWidth;
						}
						this.glyphWidths[index] = cellWidth;
						sourceOffset += this.glyphWidths[index];
						this.glyphCount++;
					}
					index++;
				}
			}
			glyphData.close();
		} catch (IOException ioe) {
		}
		// Divides by glyphCount, so a font with no present glyphs throws ArithmeticException here.
		this.averageWidth = this.image.getWidth() / this.glyphCount;
	}

	/** Draws a string at (x, y) with left alignment. */
	public final void drawString(Graphics g, int x, int y, String text) {
		// endIndex is inclusive, hence length - 1; an empty string draws nothing.
		drawChars(g, x, y, text.toCharArray(), 0, text.length() - 1);
	}

	/** Draws text horizontally aligned: 1 centres, 2 right-aligns, anything else left-aligns. */
	public final void drawStringAligned(Graphics g, int x, int y, String text, int alignment) {
		char[] chars = text.toCharArray();
		int endIndex = text.length() - 1;
		switch (alignment) {
			case 1:
				x -= measureChars(chars, 0, endIndex) / 2;
				break;
			case 2:
				x -= measureChars(chars, 0, endIndex);
				break;
		}
		// y is lifted by baselineOffset, so the caller's y names the baseline and not the glyph
		// top.
		drawChars(g, x, y - this.baselineOffset, chars, 0, endIndex);
	}

	/** Draws a string anchored at (x, y) using the specified anchor. */
	public final void drawStringAnchored(Graphics g, int x, int y, String text, int alignment, int anchor) {
		switch (anchor) {
			case 1:
				y += this.baselineOffset;
				break;
			case 2:
				y += this.bottomOffset - 1;
				break;
			case 3:
				y -= this.topOffset;
				break;
			case 4:
				y += this.bottomOffset / 2;
				break;
		}
		drawStringAligned(g, x, y, text, alignment);
	}

	/** Low-level glyph blitter (text already converted to chars). */
	public final void drawChars(Graphics g, int x, int y, char[] chars, int startIndex, int endIndex) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int glyphH = this.glyphHeight;
		int totalSpacing = this.spacing + this.extraSpacing;
		int index = startIndex;
		while (index <= endIndex) {
			char ch = chars[index];
			byte glyphW = this.glyphWidths[ch];
			g.setClip(x, y, glyphW, glyphH);
			g.drawImage(this.image, x - this.glyphOffsets[ch], y, 20);
			x += glyphW + totalSpacing;
			index++;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Draws pre-wrapped lines starting at firstLine, up to lineCount lines. */
	public final void drawLines(Graphics g, int x, int y, char[][] lines, int alignment, int firstLine, int lineCount) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int glyphH = this.glyphHeight;
		int glyphSpacing = this.spacing + this.extraSpacing;
		int lastLine = firstLine + lineCount;
		if (lastLine > lines.length) {
			lastLine = lines.length;
		}
		int lineIndex = firstLine;
		while (lineIndex < lastLine) {
			char[] line;
			if ((line = lines[lineIndex]) != null) {
				int lineEnd = line.length - 1;
				int lineX = x;
				switch (alignment) {
					case 1:
						lineX -= measureChars(line, 0, lineEnd) / 2;
						break;
					case 2:
						lineX -= measureChars(line, 0, lineEnd);
						break;
				}
				int charIndex = 0;
				while (charIndex <= lineEnd) {
					char ch = line[charIndex];
					byte glyphW = this.glyphWidths[ch];
					g.setClip(lineX, y, glyphW, glyphH);
					g.drawImage(this.image, lineX - this.glyphOffsets[ch], y, 20);
					lineX += glyphW + glyphSpacing;
					charIndex++;
				}
			}
			y += this.glyphHeight;
			lineIndex++;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Pixel width of a string in this font. */
	public final int measureString(String text) {
		if (this.fixedWidth) {
			// An empty string gives -spacing and not zero.
			return (text.length() - 1) * (this.glyphWidths[0] + (this.spacing + this.extraSpacing)) + this.glyphWidths[0];
		}
		return measureChars(text.toCharArray(), 0, text.length() - 1);
	}

	/** Pixel width of a char slice in this font (no spacing after last). */
	public final int measureChars(char[] chars, int startIndex, int endIndex) {
		int total = 0;
		int totalSpacing = this.spacing + this.extraSpacing;
		// Only an empty array returns 0. An empty slice of a non-empty array does not.
		if (chars.length == 0) {
			return 0;
		}
		if (this.fixedWidth) {
			return (endIndex - startIndex) * (this.glyphWidths[0] + totalSpacing) + this.glyphWidths[0];
		}
		int index = startIndex;
		while (index < endIndex) {
			total += this.glyphWidths[chars[index]] + totalSpacing;
			index++;
		}
		return total + this.glyphWidths[chars[endIndex]];
	}

	/**
	 * Splits text into lines that fit maxWidth pixels. Embedded newlines force a
	 * wrap; returns a jagged char[][].
	 */
	public final char[][] wrapText(String text, int maxWidth) {
		char[] chars;
		int wordStart;
		int charEnd = (chars = text.toCharArray()).length;
		wordStart = 0;
		while (wordStart < charEnd) {
			int lineStart = wordStart;
			int lineWidth = 0;
			int i = wordStart;
			while (i < charEnd) {
				if (chars[i] == '\n') {
					wordStart = i + 1;
					break;
				}
				// Skips whitespace and control chars, then the next word. The segment measured
				// runs from the end of the previous word up to this word's last char.
				while (chars[i] <= ' ' && ++i < charEnd) {
				}
				if (i >= charEnd) {
					wordStart = charEnd;
					break;
				}
				while (chars[i] > ' ' && ++i < charEnd) {
				}
				if (i >= charEnd) {
					wordStart = charEnd;
				}
				i--;
				int segWidth = measureChars(chars, lineStart, i);
				// A word that overflows replaces the char at lineStart, the whitespace before the
				// word, with a newline. The first word of a line stays whole even when it is wider
				// than maxWidth.
				if (lineWidth + segWidth > maxWidth && lineWidth > 0) {
					chars[lineStart] = '\n';
					wordStart = lineStart + 1;
					break;
				}
				lineWidth += segWidth;
				lineStart = i + 1;
				i++;
			}
		}
		// A newline in the last position opens no extra line. Empty lines stay as zero-length
		// arrays.
		int lineCount = 1;
		int endIndex = chars.length - 1;
		int index = 0;
		while (index < endIndex) {
			if (chars[index] == '\n') {
				lineCount++;
			}
			index++;
		}
		char[][] result = new char[lineCount][0];
		wordStart = 0;
		charEnd = chars.length;
		index = 0;
		while (index < lineCount) {
			int searchPos = wordStart;
			while (searchPos < charEnd && chars[searchPos] != '\n') {
				searchPos++;
			}
			int segLen;
			if ((segLen = searchPos - wordStart) > 0) {
				char[] segChars = new char[segLen];
				System.arraycopy(chars, wordStart, segChars, 0, segLen);
				result[index] = segChars;
			}
			wordStart = searchPos + 1;
			index++;
		}
		return result;
	}
}
