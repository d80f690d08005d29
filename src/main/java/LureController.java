/*
 * Runs one fish fight, in which a lure is held in fixed-point (pixels times 1000) and pulled
 * around the boat centre target while tension and angle change with the lure's distance from that
 * target. update runs once per tick: it colours the aim marker, applies the SessionClock penalty,
 * moves and clamps the lure, flips sprite frames, and then either raises angle toward a catch or
 * decays it toward losing the fish. reset has to run before a fight because it seeds tension,
 * maxTension and the CastingState tuning from the hooked slot and the bite scale. The static
 * helpers compute integer distance and square root, clamp values and draw a panel with a cut
 * corner and a tick that travels around its outline.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LureController
{

	public static boolean caught;
	/**
	 * Fixed-point lure position; divide by 1000 to get pixels.
	 */
	public static int posX = 0;
	public static int posY = 0;
	public FightScene game;
	public int tickCounter;
	/**
	 * Ranges from 0 to 360: a lure outside the tension radius pushes it up, and reaching 360 lands
	 * the fish; inside the radius it decays, and reaching 0 loses the fish.
	 */
	public static int angle;
	/**
	 * Radius around the target; overshoot in update is distance minus tension.
	 */
	public static int tension = 40;
	public static int reelDecay;
	public static int pullRate;
	public static Image diamondBlack, diamondBlue, cornerImage, cornerImageAlt;
	public static int cycleLimit = 2;
	public static int targetX = 0;
	public static int targetY = 0;
	public static int returnMenu;
	public CastingState fish;
	public static int maxTension;
	public static int defaultTension = tension;
	public static boolean finished;

	public LureController(FightScene scene)
	{
		// Starts the lure on the boat centre with angle already at its 360 ceiling.
		fish = new CastingState();
		game = scene;
		targetX = scene.boat.centerX;
		targetY = scene.boat.centerY;
		posX = targetX * 1000;
		posY = targetY * 1000;
		angle = 360;
		caught = false;
		tickCounter = 0;
		finished = false;
	}

	public final void adjustReel(boolean reeling)
	{
		// Reeling adds 3 and slack subtracts 2, clamped to 5..70 and then to maxTension; at
		// tension 69 with maxTension 50, reeling gives 72, then 70, then 50.
		tension += (reeling ? 3 : -2);
		if(tension < 5)
			tension = 5;
		else
			if(tension > 70)
				tension = 70;
		if(tension > maxTension)
			tension = maxTension;
		// Once angle has hit 0, reeling pins it there, switches the boat screen to reeling state 2
		// and skips computeFlags; slack instead restarts angle at 360 with minimum tension.
		if(angle <= 0)
		{
			if(reeling)
			{
				angle = 0;
				game.boat.setReeling(2);
				return;
			} else
			{
				angle = 0x168;
				tension = 5;
			}
		}
		fish.computeFlags(reeling);
	}

	public final void update()
	{
		if(finished)
			return;
		if(game.waitingForStatus)
			return;
		FightScreen fightscreen = game.boat;
		SessionClock sessionclock = SessionClock.getInstance();
		int lureX = posX / 1000;
		int lureY = posY / 1000;
		int dist = distance(lureX, lureY, targetX, targetY);
		// A positive value means the lure lies outside the tension radius.
		int overshoot = dist - tension;
		FightScreen.aimColor = 0xff2222;
		// Red outside, yellow inside, green when inside by more than half the tension: with
		// tension 40, distance 15 gives -25 and 50 > 40, so green; distance 25 gives -15 and 30 <=
		// 40, so yellow.
		if(overshoot <= 0)
		{
			FightScreen.aimColor = 0xdddd55;
			if((-overshoot << 1) > tension)
				FightScreen.aimColor = 0x33ff33;
		}
		// Values change only on the stage-0 tick; later ticks count stage up to 5, which clears
		// finished.
		if(sessionclock.finished)
		{
			if(sessionclock.stage == 0)
				if(overshoot >  0)
				{
					// Outside the radius, angle rises by 30 and tension drops by 10 plus a quarter
					// of the overshoot; an overshoot of 20 gives -15.
					int tensionDelta = -10 - (overshoot >> 2);
					angle = clamp(angle, 30, 0, 360);
					tension = clamp(tension, tensionDelta, 5, 70);
				} else
				{
					int tensionDelta = -4;
					// Inside the radius by at least a quarter of the tension doubles the drop from
					// 4 to 8.
					if(-overshoot >= (tension >> 2))
						tensionDelta = -8;
					angle = clamp(angle, -35, 0, 360);
					tension = clamp(tension, tensionDelta, 5, 70);
				}
			sessionclock.stage++;
			if(sessionclock.stage == 5)
				sessionclock.finished = false;
		}
		int prevState = fish.state;
		int prevFlags = fish.flags;
		int newState = fish.update(overshoot);
		boolean directionChanged = false;
		// Flags a change of flags while the fish stays in state 1; toggleSprite then forces frame
		// [0][1].
		if(prevState == 1 && newState == prevState && prevFlags != fish.flags)
			directionChanged = true;
		int moveX = 1000 * fish.getLeftMove() / 1;
		// The sign of the horizontal move also nudges lineX one pixel within the screen's clamp
		// bounds.
		if(moveX >= 0)
		{
			if(moveX != 0)
				fightscreen.lineX = clamp(fightscreen.lineX, 1, FightScreen.clampMinX, FightScreen.clampMaxX);
		} else
		{
			fightscreen.lineX = clamp(fightscreen.lineX, -1, FightScreen.clampMinX, FightScreen.clampMaxX);
		}
		posX += moveX;
		int moveY = 1000 * fish.getRightMove() / 1;
		posY += moveY;
		// Vertical bounds are applied before the drift below is added.
		if(posY < fightscreen.minY * 1000)
			posY = fightscreen.minY * 1000;
		else
			if(posY > fightscreen.maxY * 1000)
				posY = fightscreen.maxY * 1000;
		if(!caught)
		{
			int driftX = 1000 * sessionclock.sinkCounter() / 1;
			posX += driftX;
			int driftY = 1000 * sessionclock.riseCounter() / 1;
			posY += driftY;
		} else
		{
			// A caught fish is swept 6 pixels per tick toward the screen side it is already on.
			posX += lureX >= (kor.getScreenWidth() >> 1) ? 6000 : -6000;
		}
		lureX = posX / 1000;
		lureY = posY / 1000;
		if((lureX + 55 < kor.getScreenWidth() || lureX > 0) && lureY <= 0)
			game.endFight();
		toggleSprite(directionChanged);
		if(overshoot > 0)
		{
			// In state 2 a free fish toggles the fight when bgOffsetY plus lureY leaves 80..240;
			// other states raise angle by pullRate instead.
			if(newState == 2)
			{
				if(!caught)
				{
					if(FightScreen.bgOffsetY + lureY < 80)
						game.toggleFight(0);
					if(FightScreen.bgOffsetY + lureY > 240)
						game.toggleFight(0);
				}
			} else
			{
				angle += pullRate;
			}
			if(Fishing.hintsOn)
			{
				fightscreen.hasTarget = true;
				// The hint key follows the axis with the larger gap, and ties go horizontal: lure
				// (10,50) with target (40,20) has gaps 30 and 30, so lureX <= targetX picks 16.
				if((lureY > targetY ? lureY - targetY : targetY - lureY) > (lureX <= targetX ? targetX
						- lureX : lureX - targetX))
					fightscreen.activeKey = lureY <= targetY ? 4 : 2;
				else
					fightscreen.activeKey = lureX <= targetX ? 16 : 8;
			}
			// Lands the fish: the boat screen goes to reeling state 1, modes other than 0 write
			// the hooked slot, and caught switches update to the sideways sweep.
			if(angle >= 360 && !FightScene.loaded)
			{
				fightscreen.setReeling(1);
				if(Fishing.gameMode != 0)
					FightState.setSlot(FightState.hookedSlot, 0xf000, 8192);
				caught = true;
			}
			if(lureY < targetY)
				fightscreen.scrollBackground(0, -2);
			else
				fightscreen.scrollBackground(0, 2);
		} else
		{
			// tickCounter cycles 0..cycleLimit, so angle drops by reelDecay once per cycle; with
			// cycleLimit 2 that is every third tick.
			tickCounter++;
			if(tickCounter > cycleLimit)
				tickCounter = 0;
			if(tickCounter == 0)
				angle -= reelDecay;
			// Angle exhausted: the fish goes idle and the scene is asked to show its status, which
			// stops further updates while waitingForStatus is set.
			if(angle <= 0)
			{
				fish.state = 0;
				game.queueStatus();
			}
			if(fightscreen.hasTarget)
				fightscreen.hasTarget = false;
		}
		fightscreen.refreshLayer();
	}

	public final void toggleSprite(boolean directionChanged)
	{
		// An idle fish alternates frames [0][0] and [0][1].
		if(fish.state == 0)
		{
			if(FightScreen.currentImage == FightScreen.frames[0][0])
				FightScreen.currentImage = FightScreen.frames[0][1];
			else
				FightScreen.currentImage = FightScreen.frames[0][0];
			return;
		}
		if(directionChanged)
		{
			FightScreen.currentImage = FightScreen.frames[0][1];
			return;
		}
		// Otherwise the row comes from the fish flags, which are also copied to the boat's slot,
		// and the row's two frames alternate.
		int index = FightScreen.keyToIndex(fish.flags);
		game.boat.slot = fish.flags;
		if(FightScreen.currentImage == FightScreen.frames[index][0])
			FightScreen.currentImage = FightScreen.frames[index][1];
		else
			FightScreen.currentImage = FightScreen.frames[index][0];
	}

	public static final void resetFishing()
	{
		ColorTable colortable = ColorTable.getInstance();
		colortable.currentIndex = 0;
		// Nonzero game modes use difficulty 1, mode 0 uses difficulty 0.
		if(Fishing.gameMode != 0)
			Settings.setDifficulty(1);
		else
			Settings.setDifficulty(0);
	}

	// x1, y1 - базовая точка    x2, y2 - конечная точка  
	public static final int distance(int x1, int y1, int x2, int y2)
	{
		return isqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	// Integer square root; returns -1 for negative input.
	public static final int isqrt(int i)
	{
		int long_to_int_value;
		// From 100 up, Newton iteration is seeded with the root of the leading digits scaled by a
		// power of ten.
		if(i >= 100)
		{
			int digits = new StringBuffer().append("").append(i).toString().length();
			int halfDigits = digits >> 1;
			if((digits & 1) == 1)
				halfDigits++;
			// Keeps one leading digit for an odd digit count and two for an even one; for 1000
			// that is 10, whose root 3 times 10 gives a seed of 30.
			int shift = digits - ((digits & 1) == 1 ? 1 : 2);
			int divisor = 1;
			for(int n = 0; n < shift; n++)
				divisor *= 10;

			int sqrt_of_new_i = isqrt(i / divisor);
			if(sqrt_of_new_i == -1)
				return sqrt_of_new_i;
			int h = 1;
			for(int n = 0; n < halfDigits; n++)
				h *= 10;

			long_to_int_value = sqrt_of_new_i * (h / 10);
			int test = 0;
			int newI, newNewI;
			do
			{
				newI = i / long_to_int_value;
				// Addition binds tighter than the shift, so this is the average of estimate and
				// quotient.
				newNewI = newI + long_to_int_value >> 1;
				// A quotient exactly one above the estimate counts as converged, which stops
				// swinging between n and n+1; 1000 goes 30, 31, then 32 becomes 31 and the result
				// is 31.
				if(newI - long_to_int_value == 1)
					newI--;
				long_to_int_value = newNewI;
				test = newNewI;
			} while(newNewI != newI);
			test = newI;
		} else
		{
			// Below 100 the nested tests pick the largest k from 0 to 9 with k*k <= i.
			long_to_int_value = 9;
			if(i < 81)
			{
				long_to_int_value = 8;
				if(i < 64)
				{
					long_to_int_value = 7;
					if(i < 49)
					{
						long_to_int_value = 6;
						if(i < 36)
						{
							long_to_int_value = 5;
							if(i < 25)
							{
								long_to_int_value = 4;
								if(i < 16)
								{
									long_to_int_value = 3;
									if(i < 9)
									{
										long_to_int_value = 2;
										if(i < 4)
										{
											long_to_int_value = 1;
											if(i < 1)
												long_to_int_value = 0;
										}
										if(i < 0)
											long_to_int_value = -1;
									}
								}
							}
						}
					}
				}
			}
		}
		return long_to_int_value;
	}

	public static final int clamp(int value, int delta, int min, int max)
	{
		int result = value + delta;
		// The minimum is checked first, so when min exceeds max the result is max.
		if(result < min)
			result = min;
		if(result > max)
			result = max;
		return result;
	}

	public static final void reset()
	{
		tension = 4;
		SessionClock.baseTime = 10;
		cycleLimit = 2;
		CastingState.pace = 60;
		pullRate = 3;
		reelDecay = 4;
		CastingState.trend = 50;
		// Fish strength comes from the hooked slot, replaced by overrideValue whenever that is
		// positive.
		int slot = FightState.getSlot(FightState.hookedSlot, 4095);
		if(overrideValue > 0)
			slot = overrideValue;
		CastingState.strength = slot;
		// Strength 160 gives a pace of 10 + 10*5 = 60.
		CastingState.pace = 10 + (CastingState.strength >> 4) * 5;
		// The shift applies to the whole sum; strength 160 at difficulty 1 gives (10-1+6)>>1 = 7,
		// and results are kept within 1..7.
		CastingState.baseValue = ((CastingState.strength >> 4) - Settings.difficulty) + 6 >> 1;
		if(CastingState.baseValue <= 0)
			CastingState.baseValue = 1;
		else
			if(CastingState.baseValue > 7)
				CastingState.baseValue = 7;
		int scaled = ((FishingScreen.biteScale / 5) * 2);
		if(scaled > 75)
			scaled = 75;
		else
			if(scaled < 10)
				scaled = 10;
		// With scaled in 10..75, tension comes out from 12 up to 70 after the cap; 75 gives 180>>1
		// = 90, which is capped to 70. It also becomes the ceiling used by adjustReel.
		tension = scaled * 240 / 100 >> 1;
		if(tension > 70)
			tension = 70;
		maxTension = tension;
		defaultTension = tension;
		fightDuration = -1;
	}

	// Draws a short white tick at distance count along the panel outline.
	public static final void drawTicks(Graphics g, int x, int y, int w, int h, int r, int count)
	{
		g.setColor(0xffffff);
		// Walks the cumulative edge lengths: top w-2, right h-2-r, diagonal r, bottom w-2-r, then
		// left; with w=100, h=40, r=10 and count 120, the tick lands on the right edge at offset
		// 22.
		int side = 0;
		int limit = w - 2;
		int offset = count;
		if(count > limit)
		{
			side++;
			offset = count - limit;
			limit += h - 2 - r;
			if(count > limit)
			{
				side++;
				offset = count - limit;
				limit += r;
				if(count > limit)
				{
					side++;
					offset = count - limit;
					limit += w - 2 - r;
					if(count > limit)
					{
						side++;
						offset = count - limit;
					}
				}
			}
		}
		switch(side)
		{
			case 0:
			{
				// Each tick is 8 pixels long; any part running past the end of a side is drawn
				// around the next corner instead.
				int overflow = (offset + 1 + 8) - (w - 2);
				if(overflow > 0)
				{
					g.drawLine(x + (w - 1), y, x + (w - 1), y + overflow);
					g.drawLine(x + offset + 1, y, x + (offset - overflow) + 1 + 8, y);
				} else
				{
					g.drawLine(x + offset + 1, y, x + offset + 1 + 8, y);
				}
				return;
			}

			case 1:
			{
				int overflow = (offset + 1 + 8) - (h - r - 2);
				if(overflow > 0)
				{
					g.drawLine(x + w - 1, y + h - r, x + (w - 1) - overflow, y
							+ (h - r) + overflow);
					g.drawLine(x + w - 1, y + offset + 1, x + w - 1, y
							+ (offset - overflow) + 2 + 8);
				} else
				{
					g.drawLine(x + w - 1, y + offset + 1, x + w - 1, y + offset + 1 + 8);
				}
				return;
			}

			case 4:
			{
				int overflow = (offset + 1 + 8) - (h - 2);
				if(overflow > 0)
				{
					g.drawLine(x, y, x + overflow, y);
					g.drawLine(x, y + ((h - 1) - offset), x, y);
				} else
				{
					g.drawLine(x, (y + (h - 1)) - offset, x, ((y + (h - 1)) - offset) - 8);
				}
				return;
			}

			case 2:
			{
				int overflow = (offset + 1 + 8) - r;
				if(overflow > 0)
				{
					g.drawLine((x + (w - 1)) - r - 1, y + h - 1, x + (w - 1) - r - overflow, y + h - 1);
					int tmp = offset;
					g.drawLine(x + (w - 1) - tmp, ((y + h) - r + tmp) - 1, ((x + (w - 1)) - r), y + h - 1);
				} else
				{
					int tmp = offset;
					g.drawLine(x + (w - 1) - tmp, (y + h) - r + tmp, x + (w - 1) - tmp - 8, ((y + h) - r + tmp) + 8);
				}
				return;
			}

			case 3:
			{
				int overflow = (offset + 1 + 8) - (w - 2 - r);
				if(overflow > 0)
				{
					g.drawLine(x, y + h - 1, x, y + h - 1 - overflow);
					g.drawLine((x + (w - 1)) - r - offset, y + h - 1, x, y + h - 1);
				} else
				{
					g.drawLine((x + (w - 1)) - r - offset, y + h - 1, (x + (w - 1)) - r - offset - 8, y + h - 1);
				}
				return;
			}
		}
	}

	public static final void drawPanel(Graphics g, int x, int y, int w, int h, int corner, int step, boolean selected, int clipW, 
			int clipH)
	{
		int innerX = x + 1;
		int innerY = y + 1;
		// The diamond images are loaded on the first call and then kept in static fields.
		if(diamondBlack == null)
		{
			diamondBlack = new ImageArchive("diamondblack.png").createImage();
			diamondBlue = new ImageArchive("diamondblue.png").createImage();
		}
		
		g.setClip(x, y, w, h);
		g.setColor(0);
		
		int bodyH = h - corner;
		int bodyW = w - corner;
		
		// Black body without the bottom-right corner square, which is filled by the black diamond
		// anchored bottom-centre (33) and clipped to that square.
		g.fillRect(x, y, w, bodyH);
		g.fillRect(x, y + bodyH, w - corner, corner);
		g.setClip(x + bodyW, y + bodyH, corner, corner);
		g.drawImage(diamondBlack, x + bodyW, y + h, 33);
		g.setClip(x, y, w, h);
		
		g.setColor(0x3877);
		// A selected panel gets a blue fill inside the clipW by clipH clip and a blue corner
		// diamond, and its hatch colour changes.
		if(selected)
		{
			int fillX = x + 1;
			int fillY = y + 1;
			g.setClip(fillX, fillY, clipW, clipH);
			g.setColor(186);
			g.fillRect(fillX, fillY, bodyW - 2, h - 2);
			g.fillRect((fillX - 2) + bodyW, fillY, corner, bodyH - 2);
			g.setClip((x + clipW) - corner - 3, (y + clipH) - corner - 3, corner, corner);
			g.drawImage(diamondBlue, (x + bodyW) - 1, (y + h) - 1, 33);
			g.setClip(x, y, w, h);
			g.setColor(0xa7ff);
		}
		// Hatch lines every step pixels, where step must be positive; rows and columns inside the
		// corner are shortened by one pixel per step to follow the cut diagonal.
		for(int row = 1; row < h - 1; row += step)
			if(row > (h - 1) - corner)
				g.drawLine(innerX, y + row, ((x + w) - 1) - 1 - (row - (bodyH - 1)), y + row);
			else
				g.drawLine(innerX, y + row, (x + w) - 2, y + row);

		for(int col = -2; col < w - 1; col += step)
			if(col > (w - 1) - corner)
				g.drawLine(x + col, innerY, x + col, ((y + h) - 1) - 1 - (col - ((w - 1) - corner)));
			else
				g.drawLine(x + col, innerY, x + col, (y + h) - 2);

		// Outline colour: yellow when selected, otherwise the hatch colour; the last line is the
		// cut corner's diagonal.
		if(selected)
			g.setColor(0xb1b100);
		g.drawLine(innerX, innerY, (x + w) - 2, innerY);
		g.drawLine(innerX, innerY, innerX, (y + h) - 2);
		g.drawLine((x + w) - 2, innerY, (x + w) - 2, (y + bodyH) - 2);
		g.drawLine(innerX, (y + h) - 2, (x + bodyW) - 2, (y + h) - 2);
		g.drawLine((x + bodyW) - 2, (y + h) - 2, (x + w) - 2, (y + bodyH) - 2);
	}

	public static int fightDuration = -1;

	static
	{
		int ai[] = {
				60, -60, 0, 0, 0, 0, 0, 0, 0, 0, 
				0, 0, 0, 0, 0, 0, 0, 0, 0
		};
	}

	/**
	 * When positive, reset uses it as the fish strength in place of the hooked slot value.
	 */
	public static int overrideValue = -1;

}
