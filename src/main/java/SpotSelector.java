/*
 * Shows three fishing spot slots: two side by side on top and one below on the left. Keys move the
 * selection, and the selected slot is painted with animated border ticks and an alternate image
 * revealed from its top-left corner. updateAnimation advances the ticks and the reveal and must
 * keep being called, because confirming a slot requires the reveal to be complete. In game mode 2
 * only Fishing.unlockedLake reveals and can be confirmed, and the icons mark slots before and
 * after it. Confirming starts GameState2 in mode 2, then replaces the scene with "spotSelection"
 * and the slot index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpotSelector extends Layer {
    /**
     * The images of the three spots; entries 3 to 5 are revealed over the selected spot as it slides in
     */
    public Image[] images;

    /**
     * The icon shown over spots above the unlocked lake
     */
    public Image lockedIcon;

    /**
     * The icon shown over spots below the unlocked lake
     */
    public Image activeIcon;
    /**
     * The x-coordinate of each fishing spot slot
     */
    public int[] xOffsets;

    /**
     * The y-coordinate of each fishing spot slot
     */
    public int[] yOffsets;

    /**
     * The x-coordinate offset of each fishing spot's image
     */
    public int[] iconXOffsets;

    /**
     * The y-coordinate offset of each fishing spot's image
     */
    public int[] iconYOffsets;

    /**
     * The animation offset of the current selection
     */
    public int animOffset;

    /**
     * The longest the selection animation can go before it's restarted
     */
    public int animLimit;

    /**
     * The currently selected fishing spot slot
     */
    public int selectedSlot;

    /**
     * The animation state of the x-offset
     */
    public int slideX;

    /**
     * The animation state of the y-offset
     */
    public int slideY;

    /**
     * The width of a fishing spot selection slot
     */
    public int slotWidth;

    /**
     * The height of a fishing spot selection slot
     */
    public int slotHeight;

    /**
     * The slots sit at (7, 38), (121, 38) and (7, 121), so slot 0 is top-left, slot 1 top-right
     * and slot 2 bottom-left.
     */
    public SpotSelector(int x, int y) {
        this.xOffsets = new int[]{7, 121, 7};
        this.yOffsets = new int[]{38, 38, 121};
        this.iconXOffsets = new int[]{0, -2, -2};
        this.iconYOffsets = new int[]{-2, -2, 0};
        this.selectedSlot = 0;
        this.images = new Image[6];
        this.slotWidth = 107;
        this.slotHeight = 81;
        // The diamond images are static on LureController, so they load only for the first
        // selector.
        if (LureController.diamondBlack == null) {
            LureController.diamondBlack = new ImageArchive("diamondblack.png").createImage();
            LureController.diamondBlue = new ImageArchive("diamondblue.png").createImage();
        }

        long[] images;
        Image[] imageArray = ImageArchive.loadImages(images = new long[]{14937896256217L, 18068927415674L, 34243774251416L, 35996120908638L, 50053548868127L, 52385716110286L, 56569014255778L, 24090471563494L}, "res1");
        // The archive order is not slot order: indices 4, 0 and 2 are the base images of slots 0
        // to 2, and 5, 1 and 3 their revealed images.
        this.images[0] = imageArray[4];
        this.images[1] = imageArray[0];
        this.images[2] = imageArray[2];
        this.images[3] = imageArray[5];
        this.images[4] = imageArray[1];
        this.images[5] = imageArray[3];
        this.activeIcon = imageArray[6];
        this.lockedIcon = imageArray[7];
        this.slideX = 0;
        this.slideY = 0;
        this.setContent(1, null);
        this.setSize(kor.getScreenWidth(), kor.getScreenHeight() - 40);
        this.setPosition(x, y);
        this.animOffset = 197;
        // The tick cycle length is (107 + 81) * 2 - 12 - 8 = 356, and the ticks start at 197.
        this.animLimit = (this.slotWidth + this.slotHeight << 1) - 12 - 8;
        // The selection opens on the unlocked lake.
        this.selectedSlot = Fishing.unlockedLake;
        this.tag = 23871;
    }

    /**
     * Always returns true. Message 2048 carries a key code, and message 8196 carries the Graphics.
     */
    public final boolean handleMessage(int message, int key, Object extra) {
        switch (message) {
            case 2048:
                // In mode 2 the slot at the unlocked lake cannot be left until its slide-in
                // reveal has finished.
                boolean locked = (Fishing.gameMode == 2 && this.selectedSlot == Fishing.unlockedLake);
                switch (key) {
                    case 1:
                    case 32:
                    case 2048:
                        // In mode 2 only the unlocked lake slot can be confirmed, and only after its
                        // reveal is complete.
                        if (Fishing.gameMode == 2 && this.selectedSlot != Fishing.unlockedLake) break;
                        // Any mode needs the full reveal, slideX 107 and slideY 81, before
                        // confirming.
                        if (this.slideX == this.slotWidth && this.slideY == this.slotHeight) {
                            if (Fishing.gameMode == 2) {
                                // Each branch passes the selected slot itself to start.
                                if (this.selectedSlot == 0) {
                                    GameState2.getInstance().start(0);
                                } else if (this.selectedSlot == 1) {
                                    GameState2.getInstance().start(1);
                                } else if (this.selectedSlot == 2) {
                                    GameState2.getInstance().start(2);
                                }
                            }

                            kor.replaceScene("spotSelection", new Integer(this.selectedSlot));
                        }
                        break;
                    // Moves from slot 2 up to slot 0; other slots ignore the key.
                    case 2:
                    case 256:
                        if (this.selectedSlot < 2) break;
                        if (!locked || this.slideX == this.slotWidth && this.slideY == this.slotHeight) {
                            this.selectedSlot = LureController.clamp(this.selectedSlot, -2, 0, 2);
                            // Every move restarts the reveal of the new slot from nothing.
                            this.slideX = this.slideY = 0;
                            if (Fishing.gameMode == 2 && this.selectedSlot == Fishing.unlockedLake) {
                                AudioController.playSound("slide");
                            }
                        }
                        break;
                    // Moves from slot 0 or 1 to slot 2, since 1 + 2 is clamped to 2.
                    case 4:
                    case 16384:
                        if (this.selectedSlot == 2) break;
                        if (!locked || this.slideX == this.slotWidth && this.slideY == this.slotHeight) {
                            this.selectedSlot = LureController.clamp(this.selectedSlot, 2, 0, 2);
                            this.slideX = this.slideY = 0;
                            if (Fishing.gameMode == 2 && this.selectedSlot == Fishing.unlockedLake) {
                                AudioController.playSound("slide");
                            }
                        }
                        break;
                    // Moves from slot 1 to slot 0 only.
                    case 8:
                    case 1024:
                        if (this.selectedSlot == 0 || this.selectedSlot == 2) break;
                        if (!locked || this.slideX == this.slotWidth && this.slideY == this.slotHeight) {
                            this.selectedSlot = LureController.clamp(this.selectedSlot, -1, 0, 1);
                            this.slideX = this.slideY = 0;
                            if (Fishing.gameMode == 2 && this.selectedSlot == Fishing.unlockedLake) {
                                AudioController.playSound("slide");
                            }
                        }
                        break;
                    // Moves from slot 0 to slot 1 only.
                    case 16:
                    case 4096:
                        if (this.selectedSlot > 0) break;
                        if (!locked || this.slideX == this.slotWidth && this.slideY == this.slotHeight) {
                            this.selectedSlot = LureController.clamp(this.selectedSlot, 1, 0, 1);
                            this.slideX = this.slideY = 0;
                            if (Fishing.gameMode == 2 && this.selectedSlot == Fishing.unlockedLake) {
                                AudioController.playSound("slide");
                            }
                        }
                }

                // The layer refreshes after any key, even when the key did not change the
                // selection.
                this.refreshLayer();
                break;
            case 8196:
                this.paintSlots((Graphics) extra);
        }

        return true;
    }

    /**
     * The ticks advance 6 per call and wrap to 0 on reaching 356. The reveal grows 12 and 9 per
     * call, so both sides fill on the ninth call: slideX goes 96 then 107, and slideY reaches 81
     * exactly.
     */
    public final void updateAnimation() {
        this.animOffset = LureController.clamp(this.animOffset, 6, 0, this.animLimit);

        if (this.animOffset == this.animLimit) {
            this.animOffset = 0;
        }

        // In mode 2 only the unlocked lake slot reveals; the others stay at 0. The reveal grows by 12
        // across and 9 down until it fills the slot.
        if (Fishing.gameMode != 2 || this.selectedSlot == Fishing.unlockedLake) {
            if (this.slideX < this.slotWidth) {
                this.slideX = LureController.clamp(this.slideX, 12, 0, this.slotWidth);
            }

            if (this.slideY < this.slotHeight) {
                this.slideY = LureController.clamp(this.slideY, 9, 0, this.slotHeight);
            }
        }

        this.refreshLayer();
    }

    public final void paintSlots(Graphics g) {
        long savedClip = Layer.packClip(g);

        for (int slot = 0; slot < 3; ++slot) {
            this.paintSlot(g, this.xOffsets[slot], this.yOffsets[slot], slot);
        }

        Layer.applyClip(g, savedClip);
    }

    public final void paintSlot(Graphics g, int x, int y, int slot) {
        // A slot is disabled when it is not Fishing.unlockedLake, whatever the mode.
        boolean selected = this.selectedSlot == slot;
        boolean disabled = slot != Fishing.unlockedLake;
        int deltaX = 3;
        int deltaY = 3;
        if (selected) {
            // The selected slot uses the full size with the reveal values; unselected slots are
            // inset 2 pixels and show no reveal.
            LureController.drawPanel(g, x, y, this.slotWidth, this.slotHeight, 12, 21, true, this.slideX, this.slideY);

            // The two tick markers run in opposite directions, at animOffset and animLimit -
            // animOffset; in mode 2 they show only on the unlocked lake.
            if (!disabled || Fishing.gameMode != 2) {
                LureController.drawTicks(g, x, y, this.slotWidth, this.slotHeight, 12, this.animOffset);
                LureController.drawTicks(g, x, y, this.slotWidth, this.slotHeight, 12, this.animLimit - this.animOffset);
            }

            // The base image is clipped to the area inset 3 pixels, then the revealed image is
            // clipped to slideX by slideY from the same corner.
            g.setClip(x + deltaX, y + deltaY, this.slotWidth - 5, this.slotHeight - 5);
            g.drawImage(this.images[slot], x + deltaX + (this.slotWidth >> 1) + this.iconXOffsets[slot], y + deltaY + (this.slotHeight >> 1) + this.iconYOffsets[slot], 3);

            g.setClip(x + deltaX, y + deltaY, this.slideX, this.slideY);
            g.drawImage(this.images[slot + 3], x + deltaX + (this.slotWidth >> 1) + this.iconXOffsets[slot], y + deltaY + (this.slotHeight >> 1) + this.iconYOffsets[slot], 3);

            g.setClip(x, y, this.slotWidth, this.slotHeight);
            // Leading edges show while the reveal grows. Near the end they shorten: slideX 96
            // passes 107 - 3 - 12 = 92, so the vertical line loses 4 pixels and ends 77 pixels
            // down.
            if (this.slideX < this.slotWidth) {
                g.setColor(10066431);
                int threshold = 0;
                if (this.slideX > this.slotWidth - deltaX - 12) {
                    threshold = this.slideX - (this.slotWidth - deltaX - 12);
                }

                g.drawLine(x + this.slideX, y, x + this.slideX, y + this.slotHeight - threshold);
            }

            // For the horizontal edge the point is 81 - 3 - 12 = 66, so slideY 72 shortens the
            // line by 6, to 101 pixels.
            if (this.slideY < this.slotHeight) {
                g.setColor(10066431);
                int threshold = 0;
                if (this.slideY > this.slotHeight - deltaY - 12) {
                    threshold = this.slideY - (this.slotHeight - deltaY - 12);
                }

                g.drawLine(x, y + this.slideY, x + this.slotWidth - threshold, y + this.slideY);
            }
        } else {
            LureController.drawPanel(g, x + 2, y + 2, this.slotWidth - 4, this.slotHeight - 4, 12, 21, false, 0, 0);

            g.setClip(x + deltaX, y + deltaY, this.slotWidth - 5, this.slotHeight - 5);
            g.drawImage(this.images[slot + (selected ? 3 : 0)], x + deltaX + (this.slotWidth >> 1) + this.iconXOffsets[slot], y + deltaY + (this.slotHeight >> 1) + this.iconYOffsets[slot], 3);
        }

        if (disabled && Fishing.gameMode == 2) {
            // In mode 2, slots below the unlocked lake show activeIcon and slots above it show
            // lockedIcon.
            g.drawImage(slot < Fishing.unlockedLake ? this.activeIcon: this.lockedIcon, x + (this.slotWidth >> 1), y + (this.slotHeight >> 1), 3);
        }
    }
}
