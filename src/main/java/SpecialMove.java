/*
 * Runs a timed key-sequence challenge on a layer drawn over a snapshot of the current cast.
 * setStage builds a random sequence whose length grows with CastingState.strength, and
 * handleMessage checks each key press against the next expected value. update drives four time
 * accumulators that animate the cue, refresh the countdown and end the round. In stage 0 a cue
 * image cycles at a random spot; in stage 1 banner and button art follow progress. Success or the
 * five-second timeout sets waiting, and the result is then reported through sendMessage or
 * resetScenes. Timers and flags are static, so stop and restart reset most of them between rounds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpecialMove extends Layer
{
	public static final String[] labels =
	{
		"A", "B", "C", "D", "E"
	};
	public static final int[] levelValues =
	{
		2, 4, 8, 16, 32
	};
	public static int progress;
	public static int rowCount;
	public static int baseTime;
	public int[] sequence;
	public int sequenceLength;
	public String message;
	private int inputIndex;
	public static boolean finished;
	private boolean waiting;
	private int outcome;
	public BitmapFont arrowFont;
	public BitmapFont headerFont;
	public int state;
	public int level;
	public final int[][] buttonOffsets;
	public final int[][] bannerOffsets;
	public final int[][] cellOffsets;
	public int originX;
	public int originY;
	public int stepX;
	public int stepY;
	public int drawX;
	public int drawY;
	public Image[] cellImages;
	public Image bannerImage;
	public Image backgroundImage;
	public Image[] buttonImages;
	private int selected;
	private int tickCount;
	public int bannerY;
	public static boolean wrongAnswer = false;
	public static long blinkTimer;
	public static long stepTimer;
	public static long frameTimer;
	/**
	 * Counts elapsed milliseconds up toward 5000 rather than down; the countdown shown is 5000
	 * minus this.
	 */
	public static long timeRemaining;

	public SpecialMove()
	{
		this.state = 0;
		this.buttonOffsets = new int[][]
		{
			{
				78, 52
			}
			, {
				78, 53
			}
			, {
				73, 52
			}
		};

		this.bannerOffsets = new int[][]
		{
			{
				130, 148
			}
			, {
				120, 104
			}
			, {
				110, 84
			}
		};

		this.cellOffsets = new int[][]
		{
			{
				19, 38
			}
			, {
				19, 13
			}
			, {
				5, 0
			}
			, {
				16, 0
			}
			, {
				9, 11
			}
			, {
				0, 13
			}
			, {
				10, 24
			}
			, {
				10, 34
			}
		};

		baseTime = 233;
		Image lCanvas = null;
		Cursor lActiveScreen;
		// The current cast's world is painted once into an offscreen image that becomes the layer
		// content.
		Image lBuffer = Image.createImage((lActiveScreen = FishingScreen.currentCast).width, lActiveScreen.height);
		lActiveScreen.paintWorld(lBuffer.getGraphics(), lBuffer.getWidth(), lBuffer.getHeight());
		lCanvas = lBuffer;
		if (lCanvas != null)
		{
			setSize(kor.getScreenWidth(), kor.getUsableHeight() - 18);
			setPosition(0, 0);
			setContent(3, lCanvas);
		}
		else
		{
			setSize(150, 100);
			setPosition(kor.getScreenWidth() - 150 >> 1, 30);
			setContent(2 , new Integer( 0 ) );
		}

		this.tag = 23870;

		this.inputIndex = 0;
		finished = false;

		this.arrowFont = BitmapFont.getFont("arrowsfont");

		BitmapFont.getFont("defaultfont");

		this.headerFont = BitmapFont.getFont("headerfont");

		this.message = "";

		this.selected = -1;
		this.cellImages = new Image[6];
		this.bannerImage = null;
		this.backgroundImage = null;
		this.buttonImages = new Image[3];

		long[] lImageIds =
		{
			592L, 6906307412334L, 8478265442836L,
			10763188044423L, 13542031884794L, 15715285336695L,
			18425409700324L, 20504173874813L, 36434207573323L,
			42253888259376L, 47957604828557L
		};

		// The eleven images are read in order: one banner, six cell images, one background and
		// three buttons.
		Image[] lImageCache = ImageArchive.loadImages(lImageIds, "res9");
		int lImageCacheIndex = 0;
		this.bannerImage = lImageCache[(lImageCacheIndex++)];
		int lCellCount = this.cellImages.length;

		for (int i = 0; i < lCellCount; i++)
		{
			this.cellImages[i] = lImageCache[(lImageCacheIndex++)];

		}

		this.backgroundImage = lImageCache[(lImageCacheIndex++)];
		int lButtonCount = this.buttonImages.length;

		for (int i = 0; i < lButtonCount; i++)
		{
			this.buttonImages[i] = lImageCache[(lImageCacheIndex++)];

		}

		// Rounds up: 233 / 200 is 1 with a remainder, so rowCount becomes 2.
		rowCount = baseTime / 200;

		if (baseTime % 200 != 0)
		{
			rowCount++;
		}

		// updateLayout places the cue within the middle half of the width, in a band one seventh
		// of the height tall that starts three sevenths down.
		this.originX = (this.width / 4);
		this.originY = (this.height * 3 / 7);
		this.stepX = (this.width / 2);
		this.stepY = (this.height * 1 / 7);

	}

	/**
	 * Other stage values are ignored and leave state unchanged.
	 */
	public final void setStage(int state)
	{
		if (state == 0)
		{
			this.state = state;
			generateSequence();
			updateLayout();
		}
		else if (state == 1)
		{
			this.state = state;

			generateSequence();

			updateLevel();
		}
	}

	private void updateLayout()
	{
		int lOffsetX = Fishing.randomInt(this.stepX);
		int lOffsetY = Fishing.randomInt(this.stepY);
		this.drawX = (this.originX + lOffsetX - 28);
		this.drawY = (this.originY + lOffsetY - 33);
	}

	public final boolean handleMessage(int event, int message, Object source)
	{
		switch (event)
		{
			case 2048:
				// Key presses are consumed but not checked while the fight has ended, a stage-1
				// special is pending or the wrong-answer blink runs.
				if ((FightScene.finished) || ((this.state == 1) && (FightScene.pendingSpecial)) || (wrongAnswer))
				{
					return true;
				}

				if ((this.state != 1) || (!finished))
				{
					// Stage 0 ignores keys until more than four cue steps have passed, at least 5
					// × 174 = 870 ms after restart.
					if ((this.state == 0) && (this.tickCount > 4) && (!finished))
					{
						if (this.inputIndex < this.sequence.length)
						{
							if (isKeyFor(message, this.sequence[this.inputIndex]))
							{
								this.inputIndex++;
								if (isSequenceComplete())
								{
									this.message = "";

									this.outcome = 1;
									startCountdown();
								}
							}
							else
							{
								// A wrong key keeps inputIndex; it blocks further input until
								// accumulateBlink passes 250 ms in update.
								wrongAnswer = true;
								blinkTimer = 0L;
							}
						}
						refreshLayer();
					}
					else if (this.state == 1)
					{
						if (this.inputIndex < this.sequence.length)
						{
							if (isKeyFor(message, this.sequence[this.inputIndex]))
							{
								this.inputIndex++;
								if (isSequenceComplete())
								{
									this.message = "";

									this.outcome = 1;
									startCountdown();
								}
							}
							else
							{
								wrongAnswer = true;
								blinkTimer = 0L;
							}
							// The level is recomputed after every press, right or wrong, so the
							// banner and button art track progress.
							updateLevel();
						}
						refreshLayer();
					}
				}

				return true;

			// Drops the image references; unlike the other cases this one ends in return false.
			case 8193:
				for (int i = 0; i < this.cellImages.length; i++)
				{
					this.cellImages[i] = null;

				}

				this.cellImages = null;
				this.bannerImage = null;
				this.backgroundImage = null;

				for (int i = 0; i < this.buttonImages.length; i++)
				{
					this.buttonImages[i] = null;

				}

				break;

			case 8194:
				blinkTimer = 0L;
				return true;

			case 8196:
				paintGame((Graphics) source);
				return true;
		}

		return false;
	}

	/**
	 * Each expected value also accepts one alternate code: 2 with 256, 4 with 16384, 8 with 1024,
	 * 16 with 4096, 32 with 2048. Any other expected value never matches.
	 */
	public final boolean isKeyFor(int pPressed, int pExpected)
	{
		boolean lMatches = false;
		switch (pExpected)
		{
			case 2:
				lMatches = (pPressed == pExpected) || (pPressed == 256);
				break;
			case 4:
				lMatches = (pPressed == pExpected) || (pPressed == 16384);
				break;
			case 8:
				lMatches = (pPressed == pExpected) || (pPressed == 1024);
				break;
			case 16:
				lMatches = (pPressed == pExpected) || (pPressed == 4096);
				break;
			case 32:
				lMatches = (pPressed == pExpected) || (pPressed == 2048);
		}

		return lMatches;
	}

	public final void paintGame(Graphics g)
	{
		long lClip = packClip(g);
		g.setClip(0, 0, this.width, this.height);
		// Stage 0 draws only the selected cue frame, offset by its own row from the random drawX
		// and drawY.
		if ((this.state == 0) && (this.selected != -1))
		{
			g.drawImage(this.cellImages[this.selected], this.drawX + this.cellOffsets[this.selected][0], this.drawY + this.cellOffsets[this.selected][1], 20);
		}

		if (this.state == 1)
		{
			int i = this.selected == -1 ? 0 : this.selected;
			// level (0 to 2) picks the offset rows. Anchors 24 and 40 are TOP|RIGHT and
			// BOTTOM|RIGHT, so offsets are measured from the right and bottom edges.
			g.drawImage(this.bannerImage, this.width - this.bannerOffsets[this.level][0], this.bannerY + this.bannerOffsets[this.level][1], 24);

			g.drawImage(this.backgroundImage, this.width, this.height, 40);

			g.drawImage(this.buttonImages[(this.level * 1 + i)], this.width - this.buttonOffsets[this.level][0], this.height - this.buttonOffsets[this.level][1], 40);
		}

		// The overlay is skipped before the first step tick (selected -1), after success or
		// timeout (waiting), and when no sequence message is set.
		if ((this.message.equals("")) || (this.waiting) || (FightScene.finished) || (this.selected == -1))
		{
			applyClip(g, lClip);
			return;
		}
		int lCount = this.sequenceLength;
		char[] lLabels = buildLabels(lCount);

		int lBottom = this.height;
		int lOffsetX = 0;
		int lBarLeft = 1;
		// The bar shrinks 2 px per 100 ms: timeRemaining 0 gives 100 px, 2500 gives 50, 5000 gives
		// 0.
		int lTimerHeight = (int) (2L * (5000L - timeRemaining) / 100L);
		int lScanY1 = 0;
		Image lWidget;
		int lDrainH = (lWidget = FightScreen.widget).getHeight() - 6;
		int lBarW = lWidget.getWidth();
		// The top cap, the bar and the bottom cap are stacked to end exactly at the bottom edge:
		// lY plus two caps plus the bar height equals lBottom.
		int lY = lBottom - lTimerHeight - (lDrainH << 1);
		int lTextCX = lBarLeft + (lBarW >> 1);
		long lTimerClip = packClip(g);
		g.setClip(lBarLeft, lY, lBarW, lDrainH);
		g.drawImage(lWidget, lBarLeft, lY, 20);
		// Shows whole seconds left plus one, rounded down: timeRemaining 2500 gives (2500 + 1000)
		// / 1000 = 3, and 0 gives 6.
		String lTimerStr = new StringBuffer().append(":0").append((5000L - timeRemaining + 1000L) / 1000L).toString();
		this.headerFont.drawStringAnchored(g, lTextCX, lY + 3, lTimerStr, 1, 1);
		applyClip(g, lTimerClip);

		int lTimerTop = lY + lDrainH;
		g.setColor(6921906);
		g.fillRect(lBarLeft, lTimerTop, lBarW, lTimerHeight);
		g.setColor(10473421);
		g.drawLine(lBarLeft, lTimerTop, lBarLeft, lTimerTop + lTimerHeight - 1);
		g.drawLine(lBarLeft + lBarW - 1, lTimerTop, lBarLeft + lBarW - 1, lTimerTop + lTimerHeight - 1);
		g.setColor(7584433);
		g.drawLine(lBarLeft + 2, lTimerTop + 1, lBarLeft + 2, lTimerTop + lTimerHeight - 2);
		// Tick marks go every 7 px from the bar's bottom upward, stopping short of its top rows.
		for (int lScanY = lTimerTop + lTimerHeight - 1; lScanY > lTimerTop + 1; lScanY -= 7)
		{
			g.setColor(10473421);
			g.drawLine(lBarLeft + 1, lScanY, lBarLeft + 4, lScanY);
			g.setColor(16777215);
			g.drawLine(lBarLeft + 2, lScanY, lBarLeft + 2, lScanY);
		}

		int lDrainY = lTimerTop + lTimerHeight;
		g.setClip(lBarLeft, lDrainY, lBarW, lDrainH);
		// Drawing 6 px higher inside a clip of lDrainH shows the lower rows of the widget image as
		// the bottom cap.
		g.drawImage(lWidget, lBarLeft, lDrainY - 6, 20);
		applyClip(g, lTimerClip);

		// Allows 28 px for each label after the current one; six labels with inputIndex 2 give 28
		// × 3 = 84 px.
		int lFillW = 28 * (this.sequenceLength - this.inputIndex - 1);
		int lLbHeight = FightScreen.rightLifebar.getHeight();
		int lFillX = lBarLeft + lBarW;
		// Centres the lifebar image vertically against the bottom cap.
		int lFillY = lDrainY + (lDrainH - lLbHeight >> 1);
		g.setColor(2403042);
		g.fillRect(lFillX, lFillY, lFillW, lLbHeight);
		g.setColor(7536126);
		g.drawLine(lFillX, lFillY, lFillX + lFillW - 1, lFillY);
		g.drawLine(lFillX, lFillY + lLbHeight - 1, lFillX + lFillW - 1, lFillY + lLbHeight - 1);
		g.setColor(6094830);
		g.drawLine(lFillX, lFillY + 2, lFillX + lFillW - 1, lFillY + 2);
		g.setColor(2669047);
		g.drawLine(lFillX, lFillY + 3, lFillX + lFillW - 1, lFillY + 3);
		g.drawImage(FightScreen.rightLifebar, lFillX + lFillW, lFillY, 20);

		StringBuffer lFeedbackSb = new StringBuffer("P");
		lFeedbackSb.setCharAt(0, lLabels[this.inputIndex]);
		// The current label sits over the widget's centre; later labels go 28 px apart along the
		// fill, starting 16 px in.
		drawLabel(g, this.inputIndex, lFeedbackSb.toString(), lTextCX, lFillY);
		int lCellX = lFillX + 12 + 4;
		int lCellY = lFillY + (lLbHeight >> 1) + 8;

		for (int i = this.inputIndex + 1; i < lCount; i++)
		{
			lFeedbackSb.setCharAt(0, lLabels[i]);
			drawLabel(g, i, lFeedbackSb.toString(), lCellX, lCellY);
			lCellX += 28;

		}

		applyClip(g, lClip);

	}

	private void drawLabel(Graphics g, int pIndex, String pText, int pX, int pY)
	{
		int lOffsetX = 0;
		int lOffsetY = 0;
		// Labels already entered are not drawn.
		if (pIndex < this.inputIndex)
		{
			return;
		}

		this.arrowFont.drawStringAnchored(g, pX + lOffsetX, pY + lOffsetY, pText, 1, 4);
	}

	/**
	 * Sequence values map to character codes 75 to 79, with 2 and any unknown value giving 75. The
	 * current position is shifted down by 5 to its highlighted code, or replaced by 'P' while a
	 * wrong press blinks.
	 */
	public final char[] buildLabels(int pCount)
	{
		char[] lLabels = new char[pCount];
		for (int i = 0; i < pCount; i++)
		{
			int lCode;
			switch (this.sequence[i])
			{
				default:
					lCode = 75;
					break;
				case 4:
					lCode = 76;
					break;
				case 8:
					lCode = 77;
					break;
				case 16:
					lCode = 78;
					break;
				case 32:
					lCode = 79;
			}

			lLabels[i] = ((char) lCode);

			if (i == this.inputIndex)
			{
				if (wrongAnswer)
				{
					lLabels[i] = 'P';
				}
				else
				{
					lLabels[i] -= 5;
				}
			}

		}

		return lLabels;
	}

	/**
	 * Clears the round flags only; restart clears the timers, inputIndex and selected.
	 */
	public final void stop()
	{
		finished = false;

		this.waiting = false;
		this.outcome = 0;
		wrongAnswer = false;
	}

	public final void restart()
	{
		this.message = "";

		// progress starts at baseTime, a full bar.
		progress = baseTime;
		frameTimer = 0L;
		timeRemaining = 0L;
		this.tickCount = 0;
		this.inputIndex = 0;
		this.selected = -1;
	}

	private boolean isSequenceComplete() {
		return inputIndex == sequence.length;
	}

	private void generateSequence() {

		int lLength;
		// Strength picks the length: up to 32 gives 3 and 100 gives 6, while anything above 192
		// gives 8. message is appended to here, not cleared.
		if( CastingState.strength <= 32)
			lLength = 3;
		else if( CastingState.strength <= 64)
			lLength = 4;
		else if( CastingState.strength <= 96)
			lLength = 5;
		else if( CastingState.strength <= 128)
			lLength = 6;
		else if( CastingState.strength <= 192)
			lLength = 7;
		else
			lLength = 8;

		sequenceLength = lLength;
		sequence = new int[lLength];

		for (int i = 0; i < lLength; i++) {

			int lIndex = Fishing.randomInt(levelValues.length);
			this.sequence[i] = levelValues[lIndex];

			this.message = (this.message + labels[lIndex] + " ");

		}
	}

	private void startCountdown()
	{
		// Setting the elapsed time to 5000 makes accumulateTime fire on the next update that is
		// not blocked, so after a success the result is reported one tick later.
		this.waiting = true;
		timeRemaining = 5000L;
	}

	private void updateLevel()
	{
		int lPercent = 0;
		if (this.sequenceLength > 0)
		{
			// With six labels 50 / 6 = 8, so inputIndex 3 gives bannerY 24 and 50 percent (level
			// 1), and inputIndex 5 gives 83 percent (level 2).
			lPercent = this.inputIndex * 100 / this.sequenceLength;

			this.bannerY = (0 + 50 / this.sequenceLength * (this.sequenceLength - this.inputIndex));
		}
		else
		{
			this.bannerY = 50;
		}

		if (lPercent > 68)
		{
			this.level = 2;
		}
		else if (lPercent > 34)
		{
			this.level = 1;
		}
		else
		{
			this.level = 0;
		}
	}

	public final void update(long pElapsed) {
		// After a timeout finished stays true, so nothing runs here until stop().
		if ((FightScene.pendingSpecial) || (finished)) {
			return;
		}
		if ((wrongAnswer) && (accumulateBlink(pElapsed))) {
			wrongAnswer = false;
		}

		// Steps come every 174 ms in stage 0 and every 200 ms in stage 1. Stage 0 cycles selected
		// through the six cell images and moves the cue on each wrap. Stage 1 holds selected at 0
		// after the first step.
		if ((!this.waiting) && (accumulateStep(pElapsed))) {
			this.selected += 1;
			this.tickCount += 1;

			if (this.state == 0) {
				if (this.selected == this.cellImages.length) {
					this.selected = 0;

					updateLayout();
				}
			} else {
				updateLevel();
				if (this.selected == 1) {
					this.selected = 0;
				}
			}
			refreshLayer();
		}

		if ((accumulateFrame(pElapsed)) && (!this.waiting)) {
			// Scales the remaining share to baseTime: timeRemaining 1000 gives 80 percent, and 80
			// × 233 / 100 = 186.
			progress = (int)((5000L - timeRemaining) * 100L) / 5000;

			progress = progress * baseTime / 100;
			refreshLayer();
		}

		if (accumulateTime(pElapsed)) {
			// Not waiting means the sequence was not finished in time, so the round ends as a
			// timeout; stage 1 sends its own message instead of the outcome.
			if (!this.waiting) {
				progress = 0;
				finished = true;
				refreshLayer();

				startCountdown();
				if (this.state == 1) {
					sendMessage(1073741830, 0, null);

					return;
				}

				sendMessage(1073741827, this.outcome, null);
				return;
			}
			// Reached on the update after a success. The round is reset, then a completed stage 1
			// moves to the outcome scene and stage 0 reports outcome.
			restart();

			if (this.state == 1) {
				if (this.outcome == 1) {
					kor.resetScenes("outcome", null);
					finished = true;
					return;
				}
			}
			else {
				sendMessage(1073741827, this.outcome, null);
			}
		}
	}

	/**
	 * Each accumulator subtracts whole intervals, keeps the remainder and returns true at most
	 * once per call. For example, a step timer at 400 ms drops to 52 but advances only one step.
	 */
	private final boolean accumulateBlink(long pElapsed) {
		boolean lTriggered = false;
		blinkTimer += pElapsed;

		while (blinkTimer >= 250L) {
			blinkTimer -= 250L;
			lTriggered = true;
		}

		return lTriggered;
	}

	private final boolean accumulateStep(long pElapsed) {
		boolean lTriggered = false;
		stepTimer += pElapsed;

		int lInterval = this.state == 0 ? 174 : 200;
		while (stepTimer >= lInterval) {
			stepTimer -= lInterval;
			lTriggered = true;
		}

		return lTriggered;
	}

	private final boolean accumulateFrame(long pElapsed) {
		boolean lTriggered = false;
		frameTimer += pElapsed;

		while (frameTimer >= 25L) {
			frameTimer -= 25L;
			lTriggered = true;
		}

		return lTriggered;
	}

	private final boolean accumulateTime(long pElapsed) {
		boolean lTriggered = false;
		timeRemaining += pElapsed;

		while (timeRemaining >= 5000L) {
			timeRemaining -= 5000L;
			lTriggered = true;
		}

		return lTriggered;
	}
}
