/*
 * Shows a 200 by 25 loading bar centred on screen while another scene is prepared. Message 4096
 * sets the bar up and records the target scene name; setProgress moves an icon along the bar, and
 * painting draws dots left of the icon that rise a little each frame. run sends message 4101 to
 * the target scene, then resets the scene stack to it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingBar extends ContainerScreen
{
	public String targetScene;
	public static int progress;
	public static LoadingBar instance;
	public Image barIcon;
	/**
	 * Thirty-three dot positions share by every instance.
	 */
	public static int[] dropX = new int[33], dropY = new int[33];
	public static boolean running = false;

	public final boolean handleMessage(int msg, int arg, Object data)
	{
		switch ( msg )
		{
			case 4096:
			{
				try
				{
					barIcon = Image.createImage( "/d1s.png" );
				}
				catch ( Exception ex )
				{
				}

				this.rightSoftkey = "";
				this.leftSoftkey = "";
				setSize( 200, 25 );
				setOffset( ( kor.getScreenWidth() - 200 ) >> 1, ( kor.getScreenHeight() - 25 ) >> 1 );
				progress = 0;
				// setProgress relies on this static instance, so it must follow this message.
				instance = this;
				targetScene = (String) data;
				BitmapFont.getFont( "defaultfont" );
				Random rand = new Random();
				int x = 0;
				for ( int u = 0 ; u < dropX.length ; u++ )
				{
					// Each dot sits 1 to 16 pixels right of the last, so positions can reach 528;
					// dots past the bar are never shown.
					x += 1 + ( rand.nextInt() & 0x0f );
					dropX[u] = x;
					dropY[u] = 12;
				}
				break;
			}
			case 4103: // 0x1007
			{
				paintProgress( (Graphics) data );
				break;
			}
			case 4104: // 0x1008
			{
				return true;
			}
			case 1024: // 0x400
			{
				return false;
			}
			case 2050: // 0x802
			case 2051: // 0x803
			case 2048: // 0x800
			{
				// These return true, so they count as handled while the bar shows.
				return true;
			}
			default:
			{
				break;
			}
		}
		return false;
	}

	public final static void setProgress(int progress)
	{
		LoadingBar.progress = progress;
		instance.invalidate();
	}

	public final void paintProgress(Graphics g)
	{
		final Image barIcon = this.barIcon;
		g.setColor( 0xf80011 );
		int dx;
		// Progress is a percentage of the 200-pixel width; 50 gives x 100.
		dx = ( progress * 200 / 100 );
		g.fillRect( 0, 0, 200, 25 );
		g.setColor( 0xb1b100 );
		g.drawRect( 0, 0, 200, 25 );
		if ( barIcon != null )
		{
			// The clip keeps the icon inside the one-pixel border.
			g.setClip( 1, 1, 200 - 2, 25 - 2 );
			g.drawImage( barIcon, dx, 12, 0x4 | 0x2 );
		}
		g.setColor( 0xffcccc );
		int x, y;
		for ( int u = 0 ; u < dropX.length ; u++ )
		{
			x = dropX[u];
			if ( x < dx )
			{
				y = dropY[u];
				g.drawLine( x + 1, y, x + 2, y );
				g.drawLine( x, y + 1, x, y + 2 );
				g.drawLine( x + 1, y + 3, x + 2, y + 3 );
				g.drawLine( x + 3, y + 1, x + 3, y + 2 );
				// Dots at even x rise 4 pixels per paint and the others 2.
				if ( ( x & 1 ) == 0 )
					dropY[u] -= 2;
				dropY[u] -= 2;
			}
		}
	}

	public final void run()
	{
		// The static flag stops a second run from preparing a scene while one is in progress.
		if ( !running )
		{
			running = true;
			kor.getScreen( targetScene ).handleMessage( 4101, 0, null );
			kor.resetScenes( targetScene, null );
			running = false;
		}
	}
}
