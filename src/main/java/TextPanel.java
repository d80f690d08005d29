/*
 * Shows wrapped text in a fixed area that scrolls a line at a time. cursor is the first visible
 * line, from 0 to maxScroll, and drawing starts there. Message 8192 works out how many whole lines
 * fit and the alignment offsets; setText wraps to the panel width and resets the cursor. A
 * listener, found by screen name through setTitle, hears 8224 with the scroll limit, 8226 with the
 * cursor and 8225 with the visible line count.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Layer
{
	public BitmapFont font;
	public int alignX, alignY, offsetX, offsetY;
	public char[][] lines;
	public int cursor, visibleLines, maxScroll;
	public String title;
	public MessageHandler listener;

	public TextPanel(String fontName, int alignX, int alignY)
	{
		font = BitmapFont.getFont( fontName );
		this.alignX = alignX;
		this.alignY = alignY;
	}

	public final void placeAt(int cols, int rows)
	{
		// The size uses the average glyph width, so wrapped lines may hold a different number of
		// characters.
		setSize( cols * font.averageWidth, rows * font.glyphHeight );
	}

	public final void setText(String text)
	{
		lines = font.wrapText( text, this.width );
		// This is negative when the text fits, such as 3 lines with 5 visible giving -2; scrolling
		// down then never moves. visibleLines is 0 until message 8192 runs, so the limit is the
		// full line count before that.
		maxScroll = lines.length - visibleLines;
		cursor = 0;
		if ( listener != null )
		{
			listener.handleMessage( 8224, maxScroll, null );
			listener.handleMessage( 8226, cursor, null );
			listener.handleMessage( 8225, visibleLines, null );
		}
		refreshLayer();
	}

	public final void setTitle(String title)
	{
		this.title = title;
		// setTitle should come before setText for the listener to hear the setText updates.
		this.listener = kor.getScreen( this.title );
	}

	public final boolean handleMessage(int msg, int arg, Object data)
	{
		switch ( msg )
		{
			case 8192: // 0x2000
			{
				tag = 16646;
				cursor = 0;
				maxScroll = 0;
				// Only whole lines count. Example: height 50 and glyph height 12 give 4 lines with
				// 2 pixels left, so alignY 1 gives offsetY 1.
				visibleLines = this.height / font.glyphHeight;
				int rem = this.height - visibleLines * font.glyphHeight;
				switch ( alignY )
				{
					case 0:
						offsetY = 0;
						break;
					case 1:
						offsetY = rem / 2;
						break;
					case 2:
						offsetY = rem;
						break;
				}
				switch ( alignX )
				{
					case 0:
						offsetX = 0;
						break;
					case 1:
						// offsetX is the anchor x that drawLines uses with alignX.
						offsetX = this.width / 2;
						break;
					case 2:
						offsetX = this.width;
						break;
				}
				if ( this.listener != null )
				{
					listener.handleMessage( 8225, visibleLines, null );
				}
				break;
			}
			case 8196: // 0x2004
			{
				font.drawLines( (Graphics) data, offsetX, offsetY, lines, alignX, cursor, visibleLines );
				return true;
			}
			case 2048: // 0x800
			{
				switch ( arg )
				{
					// Either key moves up one line and stops at 0.
					case 0x2:
					case 0x100:
						if ( cursor > 0 )
						{
							--cursor;
							if ( listener != null )
								listener.handleMessage( 8226, cursor, null );
							refreshLayer();
						}
						return true;
					// Either key moves down one line and stops at maxScroll.
					case 0x4:
					case 0x4000:
						if ( cursor < maxScroll )
						{
							++cursor;
							if ( listener != null )
								listener.handleMessage( 8226, cursor, null );
							refreshLayer();
						}
						return true;
					default:
						// Other keys return false so the caller can handle them.
						return false;
				}
			}
		}
		return false;
	}
}
