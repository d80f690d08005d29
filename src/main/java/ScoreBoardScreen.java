/*
 * Runs the end-of-day results screen through stages: 0 shows the paged results table with arrows,
 * 1 a trophy-round picture with text, 2 a trophy with an ordinal and the spot name, and 3 a
 * message panel. init, run on message 4096, builds the child layers, sets allCaught,
 * showNextRound, the starting stage and the soft keys. Message 2051 steps back through the stages
 * with goBack or leaves for another scene, 2050 returns to the main menu, and 4100 saves progress
 * through advance and drops the child references. updateScores writes best values into the shared
 * Fishing.scoreTable, at a point that depends on gameMode.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreBoardScreen extends ContainerScreen {
    public ArrowButton leftArrow, rightArrow;
    public TickerBar status;
    public ResultsPanel scoreBoard;
    public HeaderBar espn;
    /**
     * Set in init. textTop and textGap split the spare height below the header into thirds,
     * trophyY is the top of the stage 1 picture, and imageGap centres backgroundImage vertically
     * in sceneBuffer.
     */
    private int textTop, textGap, trophyY, imageGap;
    public InfoPanel text;

    public Image trophyImage, backgroundImage, sceneBuffer;
    public int stage;
    /**
     * allCaught is true when GameState2 cannot advance. showNextRound can be true only under
     * gameMode 2, in a trophy round.
     */
    public boolean allCaught, showNextRound;

    /**
     * scoreTable holds five ints per spot id, so id 2 uses slots 10 to 14. Under gameMode 2,
     * slots 0 and 1 keep the largest bestRecorded and cursor, and slot 2 keeps the smallest
     * activeCount. Under gameMode 1, slots 3 and 4 keep the largest bestRecorded and
     * totalScore. Other counter values change nothing.
     */
    public final void updateScores(int id)
    {
        SessionClock clock = SessionClock.getInstance();

        int index = 5 * id;
        int[] list = Fishing.scoreTable;

        if (Fishing.gameMode == 2) {
            final int count = GameState2.activeCount;
            final int high = clock.bestRecorded;

            // index is post-incremented, so each test reads one slot and the write to index - 1
            // goes back to that same slot.
            if (list[index++] < high) {
                list[index - 1] = high;
            }

            final int total = clock.cursor;
            if (list[index++] < total) {
                list[index - 1] = total;
            }

            if (list[index++] > count) {
                list[index - 1] = count;
            }
        } else if (Fishing.gameMode == 1) {
            int high = clock.bestRecorded;

            // gameMode 1 reaches the fourth and fifth slots by fixed offsets without moving index.
            if (list[index + 3] < high) {
                list[index + 3] = high;
            }

            final int score = clock.totalScore();
            if (list[index + 4] < score) {
                list[index + 4] = score;
            }
        }
    }

    public final boolean handleMessage(int type, int param, Object extra) {
        switch (type) {
            // 1024 is the periodic tick; the ticker and arrows are redrawn only when their own
            // timers report a step.
            case 1024:
                long now = Fishing.elapsedMillis();
                if (Fishing.advanceTick(now)) {
                    status.advance();
                    status.refreshLayer();
                }
                if (ArrowButton.tick(now)) {
                    leftArrow.refreshLayer();
                    rightArrow.refreshLayer();
                }
                break;
            case 2048:
                // Params 8 and 1024 page back and 16 and 4096 page forward through
                // LureController.clamp, with 1 and seasonTile as bounds. updateArrows then matches
                // arrow visibility to the new page.
                if (param == 8 || param == 1024) {
                    scoreBoard.pageStart = LureController.clamp(scoreBoard.pageStart, -1, 1, scoreBoard.seasonTile);
                    updateArrows();
                    scoreBoard.refreshLayer();
                } else if (param == 16 || param == 4096) {
                    scoreBoard.pageStart = LureController.clamp(scoreBoard.pageStart, 1, 1, scoreBoard.seasonTile);
                    updateArrows();
                    scoreBoard.refreshLayer();
                }
                break;
            case 2050:
                // Scores are recorded here only when allCaught is true, before leaving for the
                // main menu.
                if(allCaught) 
                    updateScores(FightState.spotIndex);
                kor.resetScenes("mainMenu", null);
                return true;
            case 2051:
                // While stage is not 0, goBack moves to an earlier stage. At stage 0 the screen
                // leaves for spot selection with the current mode, or for lake selection in a
                // trophy round. When everything was caught and there is no next round, goBack runs
                // for any stage, so stage 0 stays put.
                FightState.computeMove();
                if (!allCaught || showNextRound) {
                    if (stage != 0) {
                        goBack();
                    } else if (!showNextRound) {
                        kor.resetScenes("spotSelection", new Integer(GameState2.getInstance().mode));
                    } else {
                        kor.resetScenes("lakeSelection", null);
                    }
                } else if (allCaught && !showNextRound) {
                    goBack();
                }
                return true;
            case 4098:
                // Restarts the frame timers from the current time, so the next tick does not count
                // earlier time.
                Fishing.lastTickMillis = System.currentTimeMillis();
                Fishing.tickAccumulator = 0;
                ArrowButton.elapsed = 0;
                return true;
            case 4103:
                paintTrophy((Graphics) extra);
                return true;
            case 4096:
                init();
                return true;
            case 4100:
                // Under gameMode 2, the next round starts only when not everything was caught and
                // it is not a trophy round; advance then saves. The references are nulled so the
                // children and the trophy image can be collected.
                if (Fishing.gameMode == 2 && !showNextRound && !allCaught) {
                    GameState2.getInstance().nextRound();
                }
                advance();

                leftArrow = null;
                rightArrow = null;
                status = null;
                scoreBoard = null;
                espn = null;
                trophyImage = null;
                text = null;

                return true;
        }
        return false;
    }

    private void init() {
        setSize(kor.getScreenWidth(), kor.getUsableHeight()-18);
        createBuffer();
        Fishing.drawBackdrop(background.getGraphics(), width, height);

        GameState2 gs = GameState2.getInstance();
        SessionClock clock = SessionClock.getInstance();

        MapScreen.skipIntro = true;

        // allCaught must be set before isTrophyRound runs, because it reads this value.
        allCaught = !(gs.canAdvance());
        if (Fishing.gameMode == 2) {
            showNextRound = isTrophyRound();
        } else {
            // Under gameMode 1 scores are recorded on entry. Under 2 they are recorded on
            // leaving, in advance or on the main menu message.
            if (Fishing.gameMode == 1)updateScores(FightState.spotIndex);
            showNextRound = false;
        }
        scoreBoard = new ResultsPanel();
        addChild(scoreBoard, "scoreBoard");
        status = new TickerBar();
        addChild(status, "status");
        status.show();
        int arrowY = status.posY - ArrowButton.frameSize - 1;
        leftArrow = new ArrowButton(26, arrowY, 0);
        addChild(leftArrow, "leftArrow");
        leftArrow.show();
        int arrowX = kor.getScreenWidth() - 20 - ArrowButton.frameSize;
        rightArrow = new ArrowButton(arrowX, arrowY, 1);
        addChild(rightArrow, "rightArrow");
        rightArrow.show();

        if (Fishing.gameMode == 2) {
            GameState2 g = GameState2.getInstance();
            DayResult[] scores = GameState2.sortByScore(g.entries);
            int day = clock.day;
            // The day's total is added to clock.cursor before the entries are cleared. The row at
            // activeCount - 1 of the array sortByScore returned takes the new running total, and
            // that row's rank goes into the status text with the entry count and the day.
            clock.cursor += clock.totalScore();
            clock.clearEntries();

            int location = GameState2.activeCount - 1;

            scores[location].score = clock.cursor;
            status.setText(kor.getString(167) + " " + scores[location].rank + " " + kor.getString(168) + " " + (g.entries.length) + " " + kor.getString(169) + " " + day);
        } else {
            status.setText(TickerBar.labelFor(-1));
        }


        espn = new HeaderBar(0, 10, kor.getString(267), null);
        addChild(espn, "espn");
        try {
            trophyImage = Image.createImage("/trophysmall.png");
        } catch (Exception e) {
            System.out.println("destScoreBoard: Problem loading trophy");
            e.printStackTrace();
        }

        // Only a trophy round gets the 214 by 159 buffer and a picture chosen by unlockedLake.
        if (isTrophyRound()) {
            sceneBuffer = Image.createImage(214, 159);
            long imId = (Fishing.unlockedLake + 1) == 2 ? 25078314043478L : 3478;

            backgroundImage = ImageArchive.loadImage(imId, "res1");
        } else {
            backgroundImage = null;
        }

        text = new InfoPanel(0, 0, kor.getScreenWidth() - 10, 0);
        text.setTitle(kor.getString(1), "defaultfont");
        addChild(text, "text");
        // Order matters: updateStage reads allCaught and showNextRound, and updateText and
        // updateButtons read stage and the children created above.
        updateStage();
        updateText();
        updateButtons();

        // space left below the header once the trophy and text are placed
        int combinedHeight = height - espn.posY;
        // Example: height 280, header at 10 and 20 tall, trophy 60 and text 50 leave 140, so
        // textTop is 46 and textGap is 2.
        combinedHeight -= espn.height;
        combinedHeight -= trophyImage.getHeight();
        combinedHeight -= text.height;
        textGap = combinedHeight % 3;
        textTop = combinedHeight / 3;

        if (backgroundImage != null) {
            // trophyY places the picture half of textTop + textGap below the header, 5 pixels
            // higher.
            trophyY = espn.posY + espn.height + (textTop + textGap) / 2 - 5;
            imageGap = sceneBuffer.getHeight() - backgroundImage.getHeight() >> 1;

            Graphics g = sceneBuffer.getGraphics();
            // Copies the backdrop slice under the buffer's on-screen spot, horizontally centred at
            // trophyY, so the panel drawn next blends with the screen.
            g.drawImage(background, -(width - sceneBuffer.getWidth() >> 1), -trophyY, Graphics.TOP | Graphics.LEFT);

            LureController.drawPanel(sceneBuffer.getGraphics(), 0, 0, 214, 159, 12, 21, true, 214, 159);
        }

        // Stage 2 plays the trophy sound; every other stage plays the menu sound.
        if (stage == 2) {
            AudioController.playSound("trophy");
        } else {
            AudioController.playSound("menu");
        }
        String ls = kor.getString(170);
        // The right soft key is set only under gameMode 2; the left one is always set.
        if (Fishing.gameMode != 2) {
            ls = null;
        }

        updateArrows();
        rightSoftkey = ls;
        leftSoftkey = kor.getString(171);
    }

    private void advance() {
        // Only gameMode 2 continues past here. Each path saves once and returns.
        if (Fishing.gameMode != 2) {
            Fishing.saveData(false, true, false);
            return;
        }

        // When not everything was caught, a bait count other than -1 is refilled to 7 before
        // saving.
        if (!allCaught) {
            if (FishingScreen.baitCount != -1) {
                FishingScreen.baitCount = 7;
            }
            Fishing.saveData(false, true, true);
            return;
        }

        // When everything was caught without a trophy round, careerSaved is cleared and saveData
        // gets true as its first argument.
        if (!showNextRound) {
            Fishing.careerSaved = false;
            Fishing.saveData(true, true, false);
            return;
        }

        // Scores are recorded before unlockedLake and spotIndex advance, so they land under the
        // finished spot's id.
        updateScores(FightState.spotIndex);

        GameState2 gs = GameState2.getInstance();
        DayResult[] scores = GameState2.sortByScore(gs.entries);


        Fishing.unlockedLake++;

        // With lake 2 unlocked 7 ids are kept; otherwise 15.
        int c = Fishing.unlockedLake == 2 ? 8 : 16;
        c--;
        GameState2.savedIds = new int[c];

        // When the row at i2 is uncaught, the next row's weight is taken instead, and i2 stays one
        // ahead from then on.
        for (int i = 0, i2 = 0; i < c; i++, i2++) {
            if (!scores[i2].caught) {
                i2++;
            }
            GameState2.savedIds[i] = scores[i2].weight;
        }


        // Starts the next spot at day 1 with 7 baits and the intro skipped, then saves.
        SessionClock.getInstance().startDay(1);
        FightState.spotIndex++;
        gs.mode++;
        MapScreen.skipIntro = true;
        FishingScreen.baitCount = 7;
        LureController.resetFishing();
        Fishing.saveData(false, true, true);
    }

    private boolean isTrophyRound() {
        // A trophy round needs gameMode 2, everything caught, unlockedLake below 2 and equal to
        // spotIndex, and activeCount under half the entries. With 16 entries that means under 8.
        if (Fishing.gameMode == 2 && allCaught && Fishing.unlockedLake < 2 && FightState.spotIndex == Fishing.unlockedLake) {
            GameState2.sortByScore(GameState2.getInstance().entries);
            if (GameState2.activeCount < (GameState2.getInstance().entries.length >> 1)) {
                return true;
            }
        }
        return false;
    }

    private void updateStage() {
        // Stage 2 is checked first: with everything caught and activeCount 3 or less, it wins even
        // in a trophy round.
        if (allCaught && GameState2.activeCount <= 3) {
            stage = 2;
        } else if (allCaught && !showNextRound) {
            stage = 3;
        } else if (isTrophyRound()) {
            stage = 1;
        } else {
            stage = 0;
        }
    }

    private void goBack() {
        // Stage 1, and stage 2 in a trophy round, step down by one, so stage 2 reaches 0 through
        // 1. Outside a trophy round, stages 2 and 3 jump straight to 0 and may clear the right
        // soft key. Stage 0 is ignored.
        switch (stage) {
            case 1:
                stage--;
                updateText();
                updateButtons();
                break;
            case 2:
                if (isTrophyRound()) {
                    stage--;
                } else {
                    stage = 0;
                    if (FightState.spotIndex == 2) {
                        rightSoftkey = null;
                        kor.requestRepaint();
                    }
                }
                updateText();
                updateButtons();
                break;
            case 3:
                stage = 0;
                rightSoftkey = null;
                updateText();
                updateButtons();
                kor.requestRepaint();
                break;
        }
    }

    /**
     * Stage 0 leaves the text as it is, since updateButtons hides the panel then. Stages 1 and 2
     * set the panel 5 pixels above the bottom, and stage 3 centres it vertically.
     */
    private void updateText() {
        GameState2 gs = GameState2.getInstance();
        String l1;
        switch (stage) {
            case 0:
                break;
            case 1:
                l1 = kor.getString(2) + "\n";

                if (Fishing.unlockedLake + 1 == 2) {
                    l1 += kor.getString(221);
                } else {
                    l1 += kor.getString(220);
                }

                text.setBodyAligned(l1, "defaultfont", 0);
                text.fitHeight();

                text.setPosition(0, height - text.height - 5);
                break;
            case 2:
                l1 = InfoScreen2.formatOrdinal(GameState2.activeCount) + " " + kor.getString(266) + "\n";
                l1 += FightState.spots[gs.mode].name;

                text.setBodyAligned(l1, "defaultfont", 1);
                text.fitHeight();
                text.setPosition(0, height - text.height - 5);
                break;
            case 3:
                l1 = kor.getString(277);
                text.setBodyAligned(l1, "defaultfont", 1);
                text.fitHeight();
                text.setPosition(0, height - text.height >> 1);
                break;

        }
    }

    private void updateButtons() {
        // Stage 0 shows the table and arrows. Every other stage hides them and shows the header
        // and text panel, and stage 3 also retitles the panel.
        switch (stage) {
            case 0:
                leftArrow.show();
                rightArrow.show();
                espn.hide();
                text.hide();
                scoreBoard.show();
                break;
            case 1:
                leftArrow.hide();
                rightArrow.hide();
                espn.show();
                text.show();
                scoreBoard.hide();
                break;
            case 2:
                leftArrow.hide();
                rightArrow.hide();
                espn.show();
                text.show();
                scoreBoard.hide();
                break;
            case 3:

                leftArrow.hide();
                rightArrow.hide();
                espn.show();
                text.setTitle(kor.getString(276), "defaultfont");

                text.show();
                scoreBoard.hide();
                break;
        }
    }

    /**
     * Runs on message 4103. It draws the trophy centred below the header for stage 2, or the
     * framed buffer with the picture centred inside it at trophyY for stage 1.
     */
    private void paintTrophy(Graphics g2) {
        if (trophyImage != null && stage == 2) {
            g2.drawImage(trophyImage, width - trophyImage.getWidth() >> 1, espn.posY + espn.height + textTop + textGap, Graphics.TOP | Graphics.LEFT);
        } else if (stage == 1 && backgroundImage != null && sceneBuffer != null) {
            g2.drawImage(sceneBuffer, width - sceneBuffer.getWidth() >> 1, trophyY, Graphics.TOP | Graphics.LEFT);
            g2.drawImage(backgroundImage, width - backgroundImage.getWidth() >> 1, trophyY + imageGap, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The left arrow shows beyond page 1 and the right arrow before seasonTile, so a single page
     * hides both.
     */
    public final void updateArrows() {
        if (scoreBoard.pageStart > 1) {
            leftArrow.visible = true;
        } else {
            leftArrow.visible = false;
        }

        if (scoreBoard.pageStart < scoreBoard.seasonTile) {
            rightArrow.visible = true;
        } else {
            rightArrow.visible = false;
        }

        leftArrow.refreshLayer();
        rightArrow.refreshLayer();
    }
}
