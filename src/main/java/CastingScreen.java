/*
 * Map panel for choosing one of six spots on a lake, unfolding from the top-left corner before it
 * accepts keys. update grows revealWidth and revealHeight until they reach the box size and cycles
 * the selection ring; paint draws the panel, the map clipped to the revealed area, the moving edge
 * lines and the spots. Direction keys move the selection through findNeighbor. Confirming checks
 * LakeSelectScreen.available, may advance the session clock, sets FishingScreen dialog flags and
 * pushes the "load" scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CastingScreen extends Layer {
	public Image mapImage;
	public int selected;
	/**
	 * Indexed by lake and loaded from "res1" in the constructor.
	 */
	public long[] mapImageIds = {39698382719339L, 3478L, 25078314043478L};
	public int boxWidth = 214;
	public int boxHeight = 159;
	public int lake;
	public AimPoint[] spots;
	/**
	 * Extra radius of the selection ring; update steps it through LureController.clamp and wraps
	 * it to 0 when it reaches 8.
	 */
	public int pulse;
	public int revealWidth;
	public int revealHeight;

	public CastingScreen(int lake, int x, int y) {
		this.lake = lake;
		mapImage = ImageArchive.loadImage(mapImageIds[lake], "res1");
		// Starts on the spot stored in FightState.moveIndex.
		selected = FightState.moveIndex;
		spots = LakeSelectScreen.lakeData.entries;
		pulse = 2;
		revealWidth = 1;
		revealHeight = 1;
		// 23871 is the OR of every key code handled below (1, 2, 4, 8, 16, 32, 256, 1024, 2048,
		// 4096, 16384), so ContainerScreen.dispatchEvent passes each of them here.
		tag = 23871;
		setSize(boxWidth, boxHeight);
		setPosition(x, y);
	}

	public final boolean handleMessage(int event, int key, Object data) {
		switch (event) {
			case 2048:
				// keys are ignored until the map has been fully revealed
				if (revealWidth == boxWidth && revealHeight == boxHeight) {
					switch (key) {
						case 1:
						case 32:
						case 2048:
							{
								// An unavailable spot swallows the confirm key and stays on this
								// screen.
								if (!LakeSelectScreen.available[lake][selected]) {
									return true;
								}
								// When coming back from casting, confirming the same spot returns
								// at once with pending menu 3 and no time cost, while a different
								// spot costs 15 on the clock first.
								if (LakeSelectScreen.fromCasting && LakeSelectScreen.ready) {
									LakeSelectScreen.ready = false;
									if (FightState.moveIndex == selected) {
										Fishing.pendingMenu = 3;
										kor.pushScene("load", "casting");
										return true;
									}
									SessionClock.getInstance().advanceTime(15);
								}
								if (FishingScreen.trophyDialog) {
									FishingScreen.trophyDialog = false;
									FishingScreen.fishingTipDialog = true;
								}
								SessionClock clock = SessionClock.getInstance();
								// The intro dialog appears only in game mode 2 at day 1, 6:00.
								if (Fishing.gameMode == 2 && clock.day == 1 && clock.hour == 6 && clock.minute == 0) {
									FishingScreen.introDialog = true;
								} else {
									FishingScreen.introDialog = false;
								}
								kor.pushScene("load", "casting");
								FightState.setPosition(lake, selected);
								break;
							}
						case 2:
						case 256:
							{
								int next = findNeighbor(2);
								// A direction with no candidate leaves the selection unchanged.
								selected = next >= 0 ? next : selected;
								break;
							}
						case 4:
						case 16384:
							{
								int next = findNeighbor(4);
								selected = next >= 0 ? next : selected;
								break;
							}
						case 8:
						case 1024:
							{
								int next = findNeighbor(8);
								selected = next >= 0 ? next : selected;
								break;
							}
						case 16:
						case 4096:
							{
								int next = findNeighbor(16);
								selected = next >= 0 ? next : selected;
								break;
							}
						default:
							break;
					}
					refreshLayer();
				}
				break;
			case 8196:
				paint((Graphics) data);
				break;
			default:
				break;
		}
		return true;
	}

	public final void paint(Graphics graphics) {
		long clip = Layer.packClip(graphics);
		graphics.setClip(0, 0, boxWidth, boxHeight);
		LureController.drawPanel(graphics, 0, 0, boxWidth, boxHeight, 12, 18, true, revealWidth, revealHeight);
		graphics.setClip(0, 0, revealWidth, revealHeight);
		// Anchor 3 (HCENTER|VCENTER) centres the map in the box; the clip hides what is not yet
		// revealed.
		graphics.drawImage(mapImage, boxWidth >> 1, boxHeight >> 1, 3);
		graphics.setClip(0, 0, boxWidth, boxHeight);
		if (revealWidth < boxWidth) {
			graphics.setColor(10066431);
			int shorten = 0;
			if (revealWidth > boxWidth - 3 - 12) {
				shorten = revealWidth - (boxWidth - 3 - 12);
			}
			graphics.drawLine(revealWidth, 0, revealWidth, boxHeight - shorten - 1);
		}
		if (revealHeight < boxHeight) {
			graphics.setColor(10066431);
			int shorten = 0;
			if (revealHeight > boxHeight - 3 - 12) {
				shorten = revealHeight - (boxHeight - 3 - 12);
			}
			graphics.drawLine(1, revealHeight, boxWidth - shorten - 1, revealHeight);
		}
		graphics.setClip(0, 0, revealWidth, revealHeight);
		// Top-left of the centred map, since spot coordinates are relative to the map image.
		int originX = (boxWidth >> 1) - (mapImage.getWidth() >> 1);
		int originY = (boxHeight >> 1) - (mapImage.getHeight() >> 1);
		// Exactly six spots are drawn, so spots must hold at least six entries.
		for (int spot = 0; spot < 6; spot++) {
			if (spot == selected) {
				graphics.setColor(3399730);
				graphics.fillArc(originX + spots[spot].x - 8, originY + spots[spot].y - 8, 16, 16, 0, 360);
				// Ring is pulse pixels wider than the 16-pixel disc on every side.
				graphics.drawArc(originX + spots[spot].x - 8 - pulse, originY + spots[spot].y - 8 - pulse, 16 + (pulse << 1), 16 + (pulse << 1), 0, 360);
			} else {
				graphics.setColor(14492177);
				graphics.fillArc(originX + spots[spot].x - 5, originY + spots[spot].y - 5, 10, 10, 0, 360);
			}
		}
		Layer.applyClip(graphics, clip);
	}

	public final void update() {
		pulse = LureController.clamp(pulse, 2, 0, 8);
		if (pulse == 8) {
			pulse = 0;
		}
		if (revealWidth < boxWidth) {
			revealWidth = LureController.clamp(revealWidth, 17, 0, boxWidth);
		}
		if (revealHeight < boxHeight) {
			revealHeight = LureController.clamp(revealHeight, 13, 0, boxHeight);
		}
		// Refreshes every call so the reveal and the pulse keep animating.
		refreshLayer();
	}

	// Returns the nearest spot lying in the given key direction, or -1 if there is none.
	public final int findNeighbor(int direction) {
		boolean[] excluded;
		(excluded = new boolean[6])[selected] = true;
		int fromX = spots[selected].x;
		int fromY = spots[selected].y;
		switch (direction) {
			// Key 2 searches upward: spots at or below the current y are dropped, and so are those
			// more sideways than vertical (|dy| < |dx|); exact diagonals stay.
			case 2:
				for (int spot = 0; spot < 6; spot++) {
					if (!excluded[spot]) {
						if (spots[spot].y >= fromY) {
							excluded[spot] = true;
						} else {
							int dy = spots[spot].y - fromY;
							int dx = spots[spot].x - fromX;
							if ((dy > 0 ? dy : -dy) < (dx > 0 ? dx : -dx)) {
								excluded[spot] = true;
							}
						}
					}
				}
				break;
			case 4:
				for (int spot = 0; spot < 6; spot++) {
					if (!excluded[spot]) {
						if (spots[spot].y <= fromY) {
							excluded[spot] = true;
						} else {
							int dy = spots[spot].y - fromY;
							int dx = spots[spot].x - fromX;
							if ((dy > 0 ? dy : -dy) < (dx > 0 ? dx : -dx)) {
								excluded[spot] = true;
							}
						}
					}
				}
				break;
			// For the horizontal keys the test flips, dropping spots more vertical than sideways.
			case 8:
				for (int spot = 0; spot < 6; spot++) {
					if (!excluded[spot]) {
						if (spots[spot].x >= fromX) {
							excluded[spot] = true;
						} else {
							int dy = spots[spot].y - fromY;
							int dx = spots[spot].x - fromX;
							if ((dy > 0 ? dy : -dy) > (dx > 0 ? dx : -dx)) {
								excluded[spot] = true;
							}
						}
					}
				}
				break;
			case 16:
				for (int spot = 0; spot < 6; spot++) {
					if (!excluded[spot]) {
						if (spots[spot].x <= fromX) {
							excluded[spot] = true;
						} else {
							int dy = spots[spot].y - fromY;
							int dx = spots[spot].x - fromX;
							if ((dy > 0 ? dy : -dy) > (dx > 0 ? dx : -dx)) {
								excluded[spot] = true;
							}
						}
					}
				}
				break;
			default:
				break;
		}
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int spot = 0; spot < 6; spot++) {
			int distance;
			// The nearest remaining spot by LureController.distance wins; on equal distances the
			// lower index is kept because the comparison is strict.
			if (!excluded[spot] && (distance = LureController.distance(fromX, fromY, spots[spot].x, spots[spot].y)) < bestDistance) {
				best = spot;
				bestDistance = distance;
			}
		}
		return best;
	}
}
