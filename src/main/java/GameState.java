/*
 * Runs a bar meter whose cursor rises toward and falls back from a target, and paints it as fifty
 * coloured cells. configure(true, ...) picks the target from the cast strength and level, marks a
 * zone of cells around it, and sets the motion mode. After that, update() moves the cursor
 * according to state, and configure(false, ...) or stop() ends the run. The paint message colours
 * the cursor's cell and those before it with the first palette row and the rest with the second.
 * Because cursor, target and cells are static, cellAtCursor reads them without an instance.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A meter of 50 two-pixel cells in a 100 by 11 layer. cursor is the position at double resolution, so
 * its cell is cursor >> 1. cursor, target and cells are static and shared by every instance, and
 * each constructor replaces cells.
 */
public final class GameState extends Layer {

    public static int cursor = 0;
    private static byte[] cells;
    /**
     * Signed movement per update: negative while falling, positive while rising. It starts at -3,
     * and configure makes it positive for a manual rise.
     */
    private int step;

    public boolean autoMove = true;
    /**
     * When the cursor is at or below this value, a fall ends and the cursor snaps back to target.
     */
    private int limit;

    public int state, prevState;
    public static int target;

    public int difficulty;

    private int baseTarget, maxTarget;
    public boolean stopped = false;

    /**
     * tick counts updates toward tickDelay; a manual rise moves the cursor only when tick reaches
     * tickDelay.
     */
    private int tick = 0, tickDelay = 0;

    public int zoneWidth;
    public int zoneIndex, zoneStep, zoneStart;

    private boolean reachedTop = false;
    /**
     * Row 0 colours cells up to the cursor and row 1 the rest. A cell value v of 4, 5 or 6 picks
     * column v-4 for the top pixel, v for the middle and v+4 for the bottom. Columns 3, 7 and 11
     * colour each cell's second pixel column.
     */
    public static int[][] colors = {
        {0x9ee39e, 0xe1bc9e, 0xcf6f6f, 0x9e9e9e, 0x00ff00, 0xff6e00, 0xff0300, 0x000000, 0x01b600, 0xb04e00, 0x880a0a, 0x000000},
        {0x043404, 0x441c00, 0x5d0600, 0x000000, 0x006100, 0x612700, 0x7c0400, 0x000000, 0x043404, 0x441c00, 0x5d0600, 0x000000},};

    public GameState() {
        setSize(100, 11);
        // Anchors the layer one pixel from the right edge and 18 pixels above the usable bottom.
        setPosition(kor.getScreenWidth() - width - 1, kor.getUsableHeight() - 18 - height + 1);

        baseTarget = 0;
        difficulty = 6;
        cells = new byte[50];
        // maxTarget is 98, the last cell's position at double resolution.
        maxTarget = (cells.length - 1) << 1;
        reset();
        step = -3;

        state = -1;
        prevState = state;
    }

    public final void reset() {
        int i = cells.length;
        while (i-- != 0) {
            // 6 is the plain cell value. configure writes 5 for the zone and 4 for the inner band.
            cells[i] = 6;
        }
    }

    public final boolean handleMessage(int type, int param, Object extra) {

        switch (type) {
            case 8196:
                paintCells((Graphics) extra);
                return true;
        }
        return false;
    }

    private void paintCells(Graphics g) {
        int x = 0;
        final int len = this.height;
        int h = 4;
        // If cursor is 0 or below, every cell is painted with the second palette row.
        int c = (cursor > 0) ? 0 : 1;

        final int listLen = cells.length;
        // Each bar grows one pixel taller every eight cells, from 4 to 10, inside the 11-pixel layer.
        for (int i = 0; i < listLen; i++, x += 2) {
            int y = len - h;

            g.setColor(colors[c][cells[i] - 4]);
            g.fillRect(x, y, 1, 1);
            g.setColor(colors[c][cells[i]]);
            g.fillRect(x, y + 1, 1, h - 2);
            g.setColor(colors[c][cells[i] + 4]);
            g.fillRect(x, y + h - 2, 1, 1);

            g.setColor(colors[c][3]);
            g.fillRect(x + 1, y, 1, 1);
            g.setColor(colors[c][7]);
            g.fillRect(x + 1, y + 1, 1, h - 2);
            g.setColor(colors[c][11]);
            g.fillRect(x + 1, y + h - 2, 1, 1);


            // The switch happens after a cell is painted, so the cursor's own cell keeps the first
            // row.
            if (i >= cursor >> 1) {
                c = 1;
            }
            if (i > 0 && (i & 7) == 0) {
                h++;
            }
        }
    }

    private void moveCursor() {
        // Falls by the step size each call until at or below limit or 0. It then jumps back to target,
        // vibrates, and sets a new limit of target + 1 - Fishing.randomInt(difficulty).
        if (step > 0) {
            // Makes the step negative so the cursor falls even when a manual rise left it
            // positive.
            step = -step;
        }

        if (cursor <= limit || cursor <= 0) {
            cursor = target;
            AudioController.vibrate(150);
            limit = target - Fishing.randomInt(difficulty) + 1;
        } else {
            cursor += step;
        }
    }

    public final boolean update() {
        switch (state) {
            default:
                if (cursor > 0) {
                    cursor = LureController.clamp(cursor, -5, 0, 100);
                }
                break;
            case 0:
                // In state 0 with autoMove, the cursor falls and snaps back as in state 3. Without
                // autoMove it first rises by step every tickDelay updates. Once it reaches target,
                // the step flips negative, a limit is drawn, and later updates fall through
                // moveCursor.
                if (autoMove) {
                    moveCursor();
                } else {
                    if (reachedTop) {
                        moveCursor();
                    } else {
                        tick++;
                        if (tick >= tickDelay) {
                            tick = 0;

                            if (cursor >= target) {
                                reachedTop = true;
                                limit = target - Fishing.randomInt(difficulty) + 1;
                                step = -step;
                            }

                            cursor += step;
                        }
                    }
                }

                break;
            case 3:
                moveCursor();

                break;
            case 2:
                // State 2 adds step only while the cursor is at or below target, then holds.
                if (cursor <= target) {
                    cursor += step;
                }
                break;

        }
        refreshLayer();
        return true;
    }

    public final void stop() {
        // Unlike configure(false), this keeps the cell marks and leaves stopped false.
        stopped = false;
        state = -1;
        prevState = state;
        target = baseTarget;
        cursor = target;
    }

    public final void configure(boolean begin, int startState, boolean auto, int t) {
        if (begin) {
            state = startState;
            prevState = state;
            reachedTop = false;
            stopped = false;

            if (state == 0) {
                difficulty = 15;
            }

            autoMove = auto;
            target = computeTarget() + baseTarget;
            if (target > maxTarget) {
                target = maxTarget;
            }
            limit = maxTarget;
            // zoneWidth is 5000 / biteScale clamped to 25..100 at double resolution. For example,
            // biteScale 100 gives 50, which is halved below to a 25-cell zone.
            zoneWidth = 5000 / FishingScreen.biteScale;

            if (zoneWidth > 100) {
                zoneWidth = 100;
            } else if (zoneWidth < 25) {
                zoneWidth = 25;
            }

            zoneWidth = (100 * zoneWidth) / 100;

            // Example with target 40 and zoneWidth 50: zoneStep is 16, zoneStart is 40 - 12 = 28,
            // and zoneIndex is 28 + 8 - 25 = 11. After halving, the zone covers cells 5 to 29 and
            // the inner band covers cells 14 to 21.
            zoneStep = zoneWidth / 3;
            zoneStart = (target - ((zoneStep * 3) / 4));
            zoneIndex = (zoneStart + (zoneStep >> 1)) - (zoneWidth >> 1);

            // positions are kept at double resolution, cells are two pixels wide
            zoneStart >>= 1;
            zoneStep >>= 1;
            zoneIndex >>= 1;
            zoneWidth >>= 1;

            if (zoneStart < 0) {
                zoneStart = 0;
            }
            if (zoneIndex < 0) {
                zoneIndex = 0;
            }
            if (zoneStep <= 0) {
                zoneStep = 1;
            }

            // Shifts the zone left so that it ends at the last cell.
            if (zoneWidth + zoneIndex > cells.length) {
                zoneIndex = cells.length - zoneWidth;
            }

            if (startState == 0) {
                for (int k = zoneIndex; k < zoneIndex + (zoneWidth); k++) {
                    if (k < cells.length) {
                        cells[k] = 5;
                    } else {
                        cells[cells.length - 1] = 4;
                    }
                }

                // The band of 4s is written after the zone of 5s, so it overwrites them.
                for (int k = zoneStart; k < zoneStep + zoneStart; k++) {
                    if (k < cells.length) {
                        cells[k] = 4;
                    }
                }
            }

            if (startState == 3) {
                // State 3 marks the three cells just below the target's cell, skipping any
                // negative index.
                int x = target >> 1;

                for (int k = x - 3; k < x; k++) {
                    if (k >= 0) {
                        cells[k] = 5;
                    }
                }
            }

            // With autoMove, the cursor starts at target and falls. Otherwise it starts where it
            // is and rises with a positive step, moving every update in state 0.
            if (autoMove) {
                cursor = target;
            } else {
                if (step < 0) {
                    step = -step;
                }

                if (startState == 0) {
                    tickDelay = 1;
                }
            }

        } else {
            // Clears the marks as reset() does and restores the constructor's difficulty; cursor
            // is left where it is.
            int i = cells.length;
            while (i-- != 0) {
                cells[i] = 6;
            }
            stopped = true;
            difficulty = 6;
            state = -1;
            target = baseTarget;

        }
    }

    public static final int cellAtCursor() {
        // cursor must be 0..99 here.
        return cells[cursor >> 1];
    }

    private int computeTarget() {
        // A percentage of maxTarget. Strength 32 and level 2 give 20, so 98 * 20 / 100 = 19. A
        // strength that is not a multiple of 16 adds a random bonus. configure caps the sum at
        // maxTarget.
        int result = ((CastingState.strength >> 4) + Settings.level) * 5;
        if (CastingState.strength % 16 != 0) {
            result += Fishing.randomInt(5);
        }
        return (maxTarget * result) / 100;
    }

    public final boolean isHolding() {
        if (state == 0) {
            return true;
        }
        return false;
    }
}
