/*
 * Sets up the game and keeps its persistent state. loadResources builds the fonts, including
 * recoloured red and black copies of the default font, mirrored rod and line images, a painted
 * menu backdrop and a composed fight background, and registers sounds; it then reads saved
 * settings and initialises the other game singletons. handleMessage answers application messages
 * by registering named screens, loading resources, loading or drawing the title and starting the
 * main menu with its tick timer. The flags, unlocked lake and 15-entry score table live in records
 * 1 and 2 of the "espn_fishing" store, and a 92-byte career snapshot in record 3.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class Fishing implements UpdateListener
{
	/**
	 * Holds the id from kor.addTimer; -1 means no timer is running.
	 */
	public static int tickTimer = -1;
	/**
	 * Baseline for elapsedMillis, replaced on every call.
	 */
	public static long lastTickMillis;
	/**
	 * Milliseconds carried toward the next 100 ms step of advanceTick.
	 */
	public static long tickAccumulator;
	public static BitmapFont defaultFont;
	public static Image tickerImage;
	public static Image headerImage;
	public static Image hudImage;
	public static Image scoreImage;
	public static Image[] rodImages;
	public static Image[] lineImages;
	private static Random random = new Random();
	public static boolean hintsOn = true;
	public static boolean careerSaved = false;
	public static boolean firstPlay = true;
	public static byte unlockedLake = 0;
	public static int gameMode = 0;
	public static int pendingMenu = -1;
	/**
	 * Three groups of five values; fields 0, 1, 3 and 4 are stored as 16 bits and field 2 as one
	 * byte in record 2.
	 */
	public static int[] scoreTable = new int[15];
	public Image titleScreen;
	
	public final void loadResources()
	{
		Object[] font1 = ImageArchive.loadBlobs( new long[]
		{
		    1136L, 34720515621621L, 37971805864583L
		}, "res4");
		// Blob 2 becomes the default font, blob 1 the header font and blob 0 the arrows font.
		BitmapFont im = new BitmapFont( new ImageArchive( (byte[]) font1[2] ) );
		defaultFont = im;
		BitmapFont.register( "defaultfont", defaultFont );
		im = new BitmapFont( new ImageArchive( (byte[]) font1[1] ) );
		BitmapFont.register( "headerfont", im );
		im = new BitmapFont( new ImageArchive( (byte[]) font1[0] ) );
		BitmapFont.register( "arrowsfont", im );

		// red variant of the default font: recolor its white palette entry
		try
		{
			// The archive is rebuilt from the default font bytes; if several palette entries are
			// white, the last one found is recoloured.
			ImageArchive archive = new ImageArchive( (byte[]) font1[2] );
			CrcBuffer buf = new CrcBuffer( archive );
			int nc = buf.count;
			int white = 0xffffff;
			int target = -1;
			for( int n = 0 ; n < nc ; n++ )
			{
				if ( buf.getColor( n ) == white )
					target = n;
			}
			if ( target != -1 )
			{
				buf.setColor( target, 0xe93a3a );
				buf.commit();
			}
			im = new BitmapFont( archive );
			BitmapFont.register( "redfont", im );
		}
		catch ( Exception font2 )
		{
			// Any failure still registers the name, so a later lookup of "redfont" finds the plain
			// default font.
			BitmapFont.register( "redfont", defaultFont );
		}

		// black variant of the default font: recolor the 0xe93a3a palette entry
		try
		{
			// Same search as the red variant with a different source and target colour; with no
			// match the palette is left unchanged and the font is registered as is.
			ImageArchive archive = new ImageArchive( (byte[]) font1[2] );
			CrcBuffer buf = new CrcBuffer( archive );
			int nc = buf.count;
			int red = 0xe93a3a;
			int target = -1;
			for( int n = 0 ; n < nc ; n++ )
			{
				if ( buf.getColor( n ) == red )
					target = n;
			}
			if ( target != -1 )
			{
				buf.setColor( target, 0x00000000 );
				buf.commit();
			}
			im = new BitmapFont( archive );
			BitmapFont.register( "blackfont", im );
		}
		catch ( Exception font2 )
		{
			BitmapFont.register( "blackfont", defaultFont );
		}

		// The backdrop is drawn clipped to this 84-pixel-wide image, so only the left 84 columns
		// of the full-screen pattern land in it.
		Image menuImage = Image.createImage( 84, kor.getScreenHeight() - 40 );
		drawBackdrop( menuImage.getGraphics(), menuImage.getWidth(), menuImage.getHeight() );
		ImageArchive.cacheImage( "menuCropped", menuImage );
		Image res3[];
		Image raw;
		long outputIds[] =
		{ 133L, 571230650519L, 1219770712212L, 1855425872045L, 2598455214354L, 3775276253484L, 5063766442228L, 6111738462444L };
		// Images 0 to 2 are rods and 3 to 7 are lines.
		res3 = ImageArchive.loadImages( outputIds, "res3" );
		// Slots 0 to 2 hold the originals and 3 to 5 the mirrors in reverse order: slot 3 mirrors
		// rod 2, slot 5 mirrors rod 0.
		rodImages = new Image[6];
		System.arraycopy( res3, 0, rodImages, 0, 3 );
		int idx = 3;
		try
		{
			for ( int i = 2 ; i >= 0 ; i-- )
			{
				// Transform 2 is the MIDP mirror transform; if it throws, the remaining mirror
				// slots stay null.
				raw = Image.createImage( res3[i], 0, 0, res3[i].getWidth(), res3[i].getHeight(), 2/* flip */);
				rodImages[idx++] = raw;
			}
		}
		catch ( Exception trans )
		{
			System.out.println( "Fishing: problems reflecting rods" );
			trans.printStackTrace();
		}
		// Slots 0 to 4 hold the originals and 5 to 9 their mirrors in the same order, so slot k
		// plus 5 mirrors slot k.
		lineImages = new Image[10];
		System.arraycopy( res3, 3, lineImages, 0, 5 );
		idx = 0;
		try
		{
			for ( ; idx < 5 ; idx++ )
			{
				raw = Image.createImage( res3[idx + 3], 0, 0, res3[idx + 3].getWidth(), res3[idx + 3].getHeight(), 2/* flip */);
				lineImages[idx + 5] = raw;
			}
		}
		catch ( Exception trans )
		{
			System.out.println( "Fishing: problems reflecting lines" );
			trans.printStackTrace();
		}

		try
		{
			// One failed load skips every later image in this block.
			ImageArchive.cacheImage( "widget", Image.createImage( "/widget.png" ) );
			ImageArchive.cacheImage( "iclear", Image.createImage( "/iclear.png" ) );
			ImageArchive.cacheImage( "icloud", Image.createImage( "/icloud.png" ) );
			ImageArchive.cacheImage( "irain", Image.createImage( "/irain.png" ) );
			ImageArchive.cacheImage( "popRadar", Image.createImage( "/popradar.png" ) );
			ImageArchive.cacheImage( "radarFish", Image.createImage( "/radarfish.png" ) );
		}
		catch ( Exception parts )
		{
			System.out.println( "Fishing: Exception trying to load widgetStatsImages" );
			parts.printStackTrace();
		}

		Image res5[];
		outputIds = new long[]
		{ 151L, 648540072048L, 45110041512865L, 57896159150335L, 58991375810856L, 60262686130484L, 61585536057664L };
		res5 = ImageArchive.loadImages( outputIds, "res5" );
		// Anchors 0x10 | 0x4 are top and left; rocks are tiled twice across, the gradient sits at
		// y 49, and reeds use fixed coordinates, so parts past the screen width fall outside the
		// image.
		Image fightBg = Image.createImage( kor.getScreenWidth(), 320 );
		final Graphics gfxIm = fightBg.getGraphics();
		final Image rock1 = res5[2], rock2 = res5[1];
		gfxIm.drawImage( rock1, 0, 0, 0x10 | 0x4 );
		gfxIm.drawImage( rock1, rock1.getWidth(), 0, 0x10 | 0x4 );
		final Image[] reedSprites =
		{ res5[5], res5[6], res5[3], res5[4] };
		final Image gradient = GradientImages.createGradientImage( kor.getScreenWidth(), 128, -13277556, -15390661, false );
		gfxIm.drawImage( gradient, 0, 49, 0x10 | 0x4 );
		gfxIm.drawImage( rock2, 0, 177, 0x10 | 0x4 );
		gfxIm.drawImage( rock2, rock2.getWidth(), 177, 0x10 | 0x4 );
		// Reeds are drawn in this order, so later ones cover earlier overlapping ones.
		gfxIm.drawImage( reedSprites[1], 14, 237, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[0], 15, 242, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[1], 55, 258, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[0], 79, 262, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[0], 116, 244, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[1], 150, 247, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[0], 259, 248, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[1], 291, 265, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[1], 342, 243, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[2], -6, 297, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[3], 3, 271, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[2], 25, 269, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[3], 36, 268, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[2], 69, 306, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[3], 96, 270, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[2], 118, 287, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[2], 196, 252, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[2], 224, 298, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[3], 250, 291, 0x10 | 0x4 );
		gfxIm.drawImage( reedSprites[2], 342, 274, 0x10 | 0x4 );
		AudioController.loadSound( "theme", "f1_theme.mid", "audio/midi", false );
		AudioController.loadSound( "water", "water.amr", "audio/amr", false );
		AudioController.loadSound( "cast", "cast.mid", "audio/midi", false );
		AudioController.loadSound( "menu", "menu.mid", "audio/midi", false );
		AudioController.loadSound( "winner", "winner.mid", "audio/midi", false );
		AudioController.loadSound( "slide", "slide.mid", "audio/midi", false );
		AudioController.loadSound( "togglesound", "toggle.mid", "audio/midi", false );
		AudioController.loadSound( "trophy", "trophy3.mid", "audio/midi", false );
		// Cached only after every layer has been drawn into it.
		ImageArchive.cacheImage( "fightbg", fightBg );
		loadSettings();
		FightScreen.loadFrames();
		FightState.initSpots();
		SessionClock.ensureInstance();
		ColorTable.ensureInstance();
		Settings.init();
		GameState2.initialize();
	}
	
	public final void startMainMenu()
	{
		titleScreen = null;
		// A -1 id is treated as no timer, and then none is started.
		tickTimer = kor.addTimer( null, null );
		if ( tickTimer != -1 )
			kor.startTimer( tickTimer, 10, 10 );
		kor.pushScene( "mainMenu", null );
	}

	public final boolean handleMessage(int msg, int arg, Object data)
	{
		// Messages handled here return true; the others, including the menu start and the screen
		// registration, fall through to false.
		switch ( msg )
		{
			case 33008: // 0x80f0
			{
				startMainMenu();
				break;
			}
			case 32768: // 0x8000
			{
				return true;
			}
			case 32800: // 0x8020
			{
				// startMainMenu pushes the "mainMenu" name registered in this block.
				kor.registerScreen( "fight", new FightScene() );
				kor.registerScreen( "lakeSelection", new MapScreen() );
				kor.registerScreen( "spotSelection", new LakeSelectScreen() );
				kor.registerScreen( "casting", new FishingScreen() );
				kor.registerScreen( "outcome", new OutcomeScreen() );
				kor.registerScreen( "scoreBoard", new ScoreBoardScreen() );
				kor.registerScreen( "rodSelection", new MenuScreen() );
				kor.registerScreen( "lureSelection", new ListScreen() );
				kor.registerScreen( "mainMenu", new MainScreen() );
				kor.registerScreen( "text", new InfoScreen() );
				kor.registerScreen( "records", new InfoScreen2() );
				kor.registerScreen( "load", new LoadingBar() );
				break;
			}
			case 32801: // 0x8021
			{
				loadResources();
				return true;
			}
			case 32803: // 0x8023
			{
				showStartButton();
				return true;
			}
			case 32769: // 0x8001
			{
				clearScreen( (Graphics) data );
				break;
			}
			case 32770: // 0x8002
			{
				try
				{
					// The title is loaded on one message and drawn by drawTitle on another; a
					// failed load only prints a message and the message still reports as handled.
					titleScreen = Image.createImage( "/title_scrn.png" );
				}
				catch ( IOException e )
				{
					System.out.println( "Exception in Fishing.message, can't load title_scrn" );
				}
				return true;
			}
			case 32772: // 0x8004
			{
				drawTitle( (Graphics) data );
				break;
			}
			default:
			{
				break;
			}
		}
		return false;
	}

	public final void showStartButton()
	{
		final Image bg = GradientImages.createGradientImage( kor.getScreenWidth(), 22, 8651014, 786432, false );
		Button bu = new Button();
		bu.setText( "headerfont" );
		bu.headerImage = bg;
		try
		{
			// If button.png fails to load, padding, margins and alignment are skipped but layout
			// still runs.
			Image buttonImage = Image.createImage( "/button.png" );
			bu.setImages( buttonImage, null );

			bu.textAlign = Button.JUST_LEFT;
			bu.setPadding( 3, 2 );
			bu.setMargins( 0, 0x2 );
			bu.alignment = Button.ALIGN_CENTER;
		}
		catch ( IOException e )
		{
		}
		bu.layout();
	}

	public final void clearScreen(Graphics lGfx)
	{
		final int csize = kor.getScreenWidth(), cs2 = kor.getScreenHeight();
		lGfx.setColor( 0 );
		lGfx.fillRect( 0, 0, csize, cs2 );
	}

	public final void drawTitle(Graphics lGfx)
	{
		Image titleScreen = this.titleScreen;
		lGfx.drawImage( titleScreen, 0, 0, 0x10 | 0x4 );
	}

	/**
	 * Restores record 3 only when careerSaved is set. The 92 byte layout is: colour index, saved
	 * settings index, FightState from offset 2, clock at 54, GameState2 at 73; it must match
	 * saveData.
	 */
	public final static void loadGameState()
	{
		RecordStore rs = null;
		byte[] rBuf;
		try
		{
			// Opening without creating makes a missing store throw, which the catch reports.
			rs = RecordStore.openRecordStore( "espn_fishing", false );
			if ( careerSaved )
			{
				int idx = 0;
				rBuf = rs.getRecord( 3 );
				// A record shorter than 92 bytes is treated as no saved career.
				if ( rBuf != null && rBuf.length >= 92 )
				{
					ColorTable.getInstance().currentIndex = rBuf[idx++];
					Settings.applySelection( rBuf[idx++] );
					FightState.load( rBuf, idx );
					final SessionClock clock = SessionClock.getInstance();
					// The clock is read before readState because readState is given clock.day.
					clock.read( rBuf, 54 );
					GameState2 state = GameState2.getInstance();
					// The mode is set from the spot index just restored by FightState.load, before
					// the state is read.
					state.setMode( FightState.spotIndex );
					state.readState( rBuf, 73, clock.day );
				}
				else
				{
					System.out.println( "NO GAME AVAILABLE" );
					// The store is closed here because this branch returns before the close below.
					rs.closeRecordStore();
					return;
				}
			}
			rs.closeRecordStore();
		}
		catch ( Exception e )
		{
			System.out.println( "Fishing: " + e.getMessage() );
			closeStore( rs );
		}
	}

	/**
	 * Reads record 1 (flags and unlockedLake) and record 2 (scores). A short or missing record, or
	 * any exception, resets to defaults and saves them.
	 */
	public final static void loadSettings()
	{
		RecordStore rs = null;
		byte[] rBuf;
		try
		{
			// A missing store throws here, which the catch turns into defaults written by
			// resetSettings.
			rs = RecordStore.openRecordStore( "espn_fishing", false );
			rBuf = rs.getRecord( 1 );
			// Flag byte bits: 1 sound, 2 vibration, 4 hintsOn, 8 careerSaved, 16 firstPlay; saveData
			// writes the same bits.
			if ( rBuf != null && rBuf.length >= 2 )
			{
				AudioController.setSoundEnabled( ( rBuf[0] & 1 ) != 0 );
				AudioController.setVibrationEnabled( ( rBuf[0] & 2 ) != 0 );
				hintsOn = ( rBuf[0] & 4 ) != 0;
				careerSaved = ( rBuf[0] & 8 ) != 0;
				firstPlay = ( rBuf[0] & 16 ) != 0;
				unlockedLake = rBuf[1];
			}
			else
			{
				rs.closeRecordStore();
				resetSettings( false );
				return;
			}
			rBuf = rs.getRecord( 2 );
			if ( rBuf != null && rBuf.length >= 2 )
			{
				int st;
				int idx = 0;
				// Each group is 9 bytes: two 16-bit values, one byte, two 16-bit values. Example:
				// bytes 0x01 and 0x2C give (1 << 8) | 44 = 300.
				for ( int n = 0 ; n < 3 ; n++ )
				{
					st = n * 5;
					idx = n * 9;
					// The high byte is sign-extended, so bytes 0xFF and 0x00 read back as -256.
					scoreTable[st + 0] = ( rBuf[idx] << 8 ) | ( rBuf[idx + 1] & 0xff );
					idx += 2;
					scoreTable[st + 1] = ( rBuf[idx] << 8 ) | ( rBuf[idx + 1] & 0xff );
					idx += 2;
					// Read as a signed byte, so 99 stays 99 but stored values above 127 come back
					// negative.
					scoreTable[st + 2] = rBuf[idx++];
					scoreTable[st + 3] = ( rBuf[idx] << 8 ) | ( rBuf[idx + 1] & 0xff );
					idx += 2;
					scoreTable[st + 4] = ( rBuf[idx] << 8 ) | ( rBuf[idx + 1] & 0xff );
				}
			}
			else
			{
				rs.closeRecordStore();
				resetSettings( false );
				return;
			}
			rs.closeRecordStore();
		}
		catch ( Exception snull )
		{
			closeStore( rs );
			resetSettings( false );
		}
	}

	public final static void saveData(boolean s, boolean h, boolean curr)
	{
		RecordStore rs = null;
		byte[] rBuf = null;
		try
		{
			// Here the store is created if missing, unlike the loaders.
			rs = RecordStore.openRecordStore( "espn_fishing", true );
			if ( s )
			{
				int idx = 0;
				rBuf = new byte[2];
				rBuf[idx++] = (byte) ( ( AudioController.isSoundEnabled() ? 1 : 0 )
						| ( AudioController.isVibrationEnabled() ? 2 : 0 )
						| ( hintsOn ? 4 : 0 )
						| ( careerSaved ? 8 : 0 ) | ( firstPlay ? 16 : 0 ) );
				rBuf[idx++] = unlockedLake;
				try
				{
					rs.setRecord( 1, rBuf, 0, rBuf.length );
				}
				catch ( InvalidRecordIDException e )
				{
					// setRecord throws when the ID does not exist; addRecord then takes the next
					// record ID, which is 1, 2 and 3 only when the records are first written in
					// that order, as resetSettings does.
					rs.addRecord( rBuf, 0, rBuf.length );
				}
			}
			if ( h )
			{
				int idx = 0;
				int st;
				// 27 bytes are three groups of 9, the same layout loadSettings reads.
				rBuf = new byte[27];
				for ( int n = 0 ; n < 3 ; n++ )
				{
					st = n * 5;
					idx = n * 9;
					// Only bits 8 to 15 survive the byte cast. Example: 70000 stores bytes 17 and
					// 112 and reads back as 4464.
					rBuf[idx++] = (byte) ( scoreTable[st + 0] >>> 8 );
					rBuf[idx++] = (byte) ( scoreTable[st + 0] );
					rBuf[idx++] = (byte) ( scoreTable[st + 1] >>> 8 );
					rBuf[idx++] = (byte) ( scoreTable[st + 1] );
					rBuf[idx++] = (byte) ( scoreTable[st + 2] );
					rBuf[idx++] = (byte) ( scoreTable[st + 3] >>> 8 );
					rBuf[idx++] = (byte) ( scoreTable[st + 3] );
					rBuf[idx++] = (byte) ( scoreTable[st + 4] >>> 8 );
					rBuf[idx] = (byte) ( scoreTable[st + 4] );
				}
				try
				{
					rs.setRecord( 2, rBuf, 0, rBuf.length );
				}
				catch ( InvalidRecordIDException e )
				{
					rs.addRecord( rBuf, 0, rBuf.length );
				}
			}
			if ( curr )
			{
				int idx = 0;
				// These offsets leave FightState 52 bytes, the clock 19 and GameState2 19.
				byte[] save = new byte[92];
				save[idx++] = (byte) ColorTable.getInstance().currentIndex;
				save[idx++] = (byte) Settings.savedIndex;
				FightState.save( save, idx );
				final SessionClock clock = SessionClock.getInstance();
				clock.write( save, 54 );
				GameState2.getInstance().writeState( save, 73 );
				try
				{
					rs.setRecord( 3, save, 0, save.length );
				}
				catch ( InvalidRecordIDException e )
				{
					rs.addRecord( save, 0, save.length );
				}
			}
			rs.closeRecordStore();
		}
		catch ( Exception nullP )
		{
			nullP.printStackTrace();
			// Any failure is printed and the store is closed if it was opened.
			closeStore( rs );
		}
	}

	/** Closes a store left open by a failed read or write; a store already closed is left as is. */
	private static void closeStore( RecordStore rs )
	{
		if ( rs != null )
		{
			try
			{
				rs.closeRecordStore();
			}
			catch ( Exception e )
			{
			}
		}
	}

	/**
	 * With false, the audio flags and unlockedLake are also reset; the scores are always cleared.
	 * Both records are then written.
	 */
	public final static void resetSettings(boolean clearSettings)
	{
		if ( !clearSettings )
		{
			AudioController.setSoundEnabled( false );
			AudioController.setVibrationEnabled( false );
			hintsOn = true;
			careerSaved = false;
			firstPlay = true;
			// A true argument keeps the current audio, hint, career and lake values and only
			// clears the scores.
			unlockedLake = 0;
		}
		for ( int n = 0 ; n < 3 ; n++ )
		{
			final int st = n * 5;
			scoreTable[st + 0] = 0;
			scoreTable[st + 1] = 0;
			// Field 2 starts at 99 while the other four fields start at 0.
			scoreTable[st + 2] = 99;
			scoreTable[st + 3] = 0;
			scoreTable[st + 4] = 0;
		}
		// Only records 1 and 2 are written; record 3 is left as it was.
		saveData( true, true, false );
	}

	public final static boolean rollPercent(int percent)
	{
		if ( percent == 100 )
			return true;
		// chance is the low 7 bits, 0 to 127. Example: 50 gives max 63, true for 64 of 128 values;
		// 0 gives max 0, still true 1 time in 128.
		final int max = 127 * percent / 100, chance = ( random.nextInt() & 0x7fffffff ) & 0x7f;
		return chance <= max;
	}

	public final static long elapsedMillis()
	{
		long currentTime = System.currentTimeMillis();
		// On the first call the baseline is 0, so the full current time is returned.
		long elapsed = currentTime - lastTickMillis;
		lastTickMillis = currentTime;
		return elapsed;
	}

	public final static boolean advanceTick(long frameMillis)
	{
		boolean arg = false;
		tickAccumulator += frameMillis;
		// Several whole steps can be consumed at once but the result only says at least one
		// passed. Example: 250 ms removes two steps, keeps 50 and returns true.
		while ( tickAccumulator >= 100 )
		{
			tickAccumulator -= 100;
			arg = true;
		}
		return arg;
	}

	public final static int randomInt(int max)
	{
		// The mask keeps the result in 0 to max - 1; a max of 0 throws ArithmeticException.
		return ( random.nextInt() & 0x7fffffff ) % max;
	}

	public final static void drawBackdrop(Graphics g, int width, int height)
	{
		// Column 84 is fixed while the other breaks scale with the screen. Example: width 240
		// gives x1 53, x2 184 and x3 216.
		final int x1 = 84 - kor.getScreenWidth() * 13 / 100;
		final int x2 = kor.getScreenWidth() * 77 / 100;
		final int x3 = kor.getScreenWidth() * 90 / 100;
		final int x4 = kor.getScreenWidth();
		final int y1 = kor.getScreenHeight() * 14 / 100;
		final int y2 = kor.getScreenHeight() * 36 / 100;
		final int y3 = kor.getScreenHeight() * 63 / 100;
		final int y4 = kor.getScreenHeight() * 84 / 100;
		final int y5 = kor.getScreenHeight();
		long oldClip;
		// The caller's clip is saved and restored at the end, so drawing is limited to the given
		// width and height without changing the caller's state.
		oldClip = Layer.packClip( g );
		g.setClip( 0, 0, width, height );
		// The screen is split into rectangles painted in three red shades.
		g.setColor( 0x00970000 );
		g.fillRect( 0, 0, x1, y1 );
		g.fillRect( x3, 0, x4 - x3, y2 );
		g.fillRect( 84, y3, x2 - 84, y5 - y3 );
		g.setColor( 0x00f20000 );
		g.fillRect( x1, y1, 84 - x1, y3 - y1 );
		g.fillRect( x2, y2, x3 - x2, y4 - y2 );
		g.setColor( 0x00d80008 );
		g.fillRect( x1, 0, x3 - x1, y1 );
		g.fillRect( 0, y1, x1, y3 - y1 );
		g.fillRect( 84, y1, x3 - 84, y2 - y1 );
		g.fillRect( 84, y2, x2 - 84, y3 - y2 );
		g.fillRect( x3, y2, x4 - x3, y4 - y2 );
		g.fillRect( 0, y3, 84, y5 - y3 );
		g.fillRect( x2, y4, x4 - x2, y5 - y4 );
		Layer.applyClip( g, oldClip );
	}
}
