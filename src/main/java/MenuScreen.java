/*
 * Runs a settings menu screen that reacts to integer messages and key codes. Message 4096 builds
 * the header, status ticker, settings list and info panel over a painted background, and 4100
 * drops them again. Every other message uses those children, so a layout must come first. Timer
 * messages advance the ticker and list scrolling, navigation keys move the list and refill the
 * info panel from Settings tables, and confirm keys apply the selection and go back. handleMessage
 * returns true for every message.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends ContainerScreen {

	/** Selectable list of settings. */
	public ListBox list;

	/** Header bar at the top of the screen. */
	public HeaderBar titleBar;

	/** InfoPanel with the currently highlighted setting's title and detail. */
	public InfoPanel infoBox;

	/** Status ticker. */
	public TickerBar statusLabel;

	public final boolean handleMessage(int message, int data, Object obj) {
		switch (message) {
			case 1024:
				long nowMs;
				// The ticker and list scroll advance only on calls where Fishing.advanceTick
				// reports a step for the elapsed time.
				if (Fishing.advanceTick(nowMs = Fishing.elapsedMillis())) {
					this.statusLabel.advance();
					list.updateScroll();
				}
				return true;
			case 2048:
				switch (data) {
					case 1:
					case 32:
					case 2048:
						// A pending no-bait dialog is cleared first, switching on the rod dialog
						// and resetting the casting screen's round, before the selection is
						// applied.
						if (FishingScreen.noBaitDialog) {
							FishingScreen.noBaitDialog = false;
							FishingScreen.rodDialog = true;
							((FishingScreen) kor.getScreen("casting")).resetRound();
						}
						Settings.applySelection(list.getSelectedId());
						// Saves only when gameMode is exactly 2; other values leave without
						// saving.
						if (Fishing.gameMode == 2) {
							Fishing.saveData(false, false, true);
						}
						kor.goBack();
						return true;
					case 2:
					case 4:
					case 256:
					case 16384:
						// These keys reach the list only when wideLayout is set; otherwise they
						// are consumed with no effect.
						if (list.wideLayout) {
							list.handleKey(data);
							list.refreshLayer();
							int selectedIndex = list.getSelectedId();
							this.infoBox.setTitle(kor.getString(Settings.labelKeys[selectedIndex]), "headerfont");
							this.infoBox.setBody(Settings.bodyFor(selectedIndex), "defaultfont");
							this.infoBox.refreshLayer();
						}
						return true;
					case 8:
					case 16:
					case 1024:
					case 4096:
						// moveSelection gets true for 16 and 4096, and false for 8 and 1024.
						boolean prevItem = data == 16 || data == 4096;
						list.moveSelection(prevItem);
						list.refreshLayer();
						int selectedIndex = list.getSelectedId();
						this.infoBox.setTitle(kor.getString(Settings.labelKeys[selectedIndex]), "headerfont");
						this.infoBox.setBody(Settings.bodyFor(selectedIndex), "defaultfont");
						this.infoBox.refreshLayer();
						return true;
					default:
						return true;
				}
			case 2050:
				kor.goBack();
				return true;
			case 2051:
				// This re-enters as key 32, so it takes the full confirm path, including the save
				// check and goBack.
				handleMessage(2048, 32, null);
				return true;
			case 4096:
				this.layoutScreen((Cursor) obj);
				return true;
			case 4098:
				// This resets the tick baseline to now with an empty accumulator, so the next tick
				// measures from this moment.
				Fishing.lastTickMillis = System.currentTimeMillis();
				Fishing.tickAccumulator = 0L;
				return true;
			case 4100:
				// The fields stay null until message 4096 rebuilds them.
				this.list = null;
				this.titleBar = null;
				this.infoBox = null;
				this.statusLabel = null;
		}
		return true;
	}

	/** Builds the header, status ticker, and options list/ InfoPanel. */
	private void layoutScreen(Cursor cursor) {
		this.setSize(kor.getScreenWidth(), kor.getUsableHeight() - 18);
		this.createBuffer();
		Graphics g = this.background.getGraphics();
		cursor.paintWorld(g, this.width, this.height);
		Image cropped = ImageArchive.getCachedImage("menuCropped");
		// The world is painted first, then the leftmost 84 pixels are overdrawn with the cropped
		// menu image. The corner image is placed at x 84 using anchor 36 (BOTTOM 32 | LEFT 4), so
		// it sits on the bottom edge.
		g.setClip(0, 0, 84, this.height);
		g.drawImage(cropped, 0, 0, 20);
		g.setClip(0, 0, this.width, this.height);
		g.drawImage(LureController.cornerImageAlt, 84, this.height, 36);
		this.titleBar = new HeaderBar(0, 4, kor.getString(175), null);
		this.addChild(this.titleBar, "espn");
		this.statusLabel = new TickerBar();
		this.statusLabel.setText(TickerBar.labelFor(FightState.spotIndex));
		this.addChild(this.statusLabel, "status");
		this.list = new ListBox(45, 0);
		this.addChild(this.list, "list");
		this.infoBox = new InfoPanel(0, 200, this.width - 4, 75);
		this.addChild(this.infoBox, "infoBox");
		// The info panel starts from the list's initial selection, the same way the key handlers
		// refill it.
		int selectedIndex = this.list.getSelectedId();
		this.infoBox.setTitle(kor.getString(Settings.labelKeys[selectedIndex]), "headerfont");
		this.infoBox.setBody(Settings.bodyFor(selectedIndex), "defaultfont");
		this.leftSoftkey = kor.getString(208);
		this.rightSoftkey = kor.getString(178);
	}
}
