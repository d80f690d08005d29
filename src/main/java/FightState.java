/**
 * Holds the layout of up to 16 fishing slots for the chosen spot and aim point. Each slot packs a
 * group field under 0xf0000, a type under 0xf000 and a 12-bit duration under 0xfff into one int of
 * slotMasks. computeMove works out left and right counts from the spot tables, interleaves them
 * into slots, then runs updateHighPressure, layoutSlots, updateBonus, refreshSlots and
 * updateSlotValues. updateSlotValues runs last because it reads highPressure, splitPoint, bonus
 * and slotCount set by the earlier steps. load and save use 52 bytes: four counts, then three
 * bytes per slot.
 */
public final class FightState {
    public static int spotIndex = 0, moveIndex = 0, leftSlots, rightSlots;
    public static boolean highPressure;
    public static int[] slotValues = new int[16], buffer;
    public static int splitPoint, bonus, hookedSlot;
    /**
     * Reached only through getSlot and setSlot, which ignore indexes outside 0 to 15.
     */
    private static int[] slotMasks = new int[16];
    public static int slotCount;
    public static MenuItemData[] spots;
    /**
     * mode picks the base bonus in updateBonus. Modes outside 2 to 11 keep the previous bonus and
     * add the table parts to it.
     */
    public static int ratingOffset = 0, mode = 5;
    /**
     * Builds three spots with six aim points each. computeMove reads each spot's level and cost
     * and each aim point's level and depth, and updateHighPressure reads the spot's slots.
     */
    public static final void initSpots() {
        spots = new MenuItemData[3];
        MenuItemData item = spots[0] = new MenuItemData(kor.getString(219), 5, 0, 1, -20);
        item.entries = new AimPoint[6];
        item.entries[0] = new AimPoint(kor.getString(222), 87, 130, true, 4, false, 3);
        item.entries[1] = new AimPoint(kor.getString(223), 62, 116, true, 1, false, 3);
        item.entries[2] = new AimPoint(kor.getString(224), 29, 62, true, 1, true, 2);
        item.entries[3] = new AimPoint(kor.getString(225), 53, 65, true, 1, false, 3);
        item.entries[4] = new AimPoint(kor.getString(226), 16, 34, true, 1, false, 3);
        item.entries[5] = new AimPoint(kor.getString(227), 21, 17, true, 1, true, 0);

        item = spots[1] = new MenuItemData(kor.getString(220), 4, 1, 2, 0);
        item.entries = new AimPoint[6];
        item.entries[0] = new AimPoint(kor.getString(228), 147, 15, true, 1, false, 2);
        item.entries[1] = new AimPoint(kor.getString(229), 115, 56, true, 2, false, 2);
        item.entries[2] = new AimPoint(kor.getString(230), 115, 117, true, 3, false, 2);
        item.entries[3] = new AimPoint(kor.getString(231), 75, 106, true, 2, false, 4);
        item.entries[4] = new AimPoint(kor.getString(232), 53, 61, true, 2, false, 4);
        item.entries[5] = new AimPoint(kor.getString(233), 44, 30, true, 2, false, 4);

        item = spots[2] = new MenuItemData(kor.getString(221), 1, 4, 0, -50);
        item.entries = new AimPoint[6];
        item.entries[0] = new AimPoint(kor.getString(234), 24, 14, true, 1, false, 2);
        item.entries[1] = new AimPoint(kor.getString(235), 40, 18, true, 3, true, 2);
        item.entries[2] = new AimPoint(kor.getString(236), 64, 47, true, 3, true, 1);
        item.entries[3] = new AimPoint(kor.getString(237), 74, 19, true, 1, true, 2);
        item.entries[4] = new AimPoint(kor.getString(238), 95, 45, true, 0, true, 1);
        item.entries[5] = new AimPoint(kor.getString(239), 142, 42, true, 1, true, 2);
    }
    public static final void load(byte[] src, int offset) {
        // Reads the same 52-byte layout that save writes, starting at offset.
        spotIndex = src[offset++];
        moveIndex = src[offset++];
        leftSlots = src[offset++];
        rightSlots = src[offset++];
        // each slot is stored as three bytes: group, type and duration
        for (int i = 0; i < 16; i++) {
            // The first byte goes into the group field, and only its low four bits survive the
            // 0xf0000 mask.
            setSlot(i, 0xf0000, src[offset++] << 16);
            int v = src[offset++] << 8;
            setSlot(i, 0xf000, v);
            // In the second byte, the high nibble becomes the type and the low nibble (v & 0xf00)
            // becomes the top four bits of the duration. A second byte of 0x20 gives v 0x2000, and
            // its duration is stored as -1 masked to 0xfff.
            int low = v & 0xf00 | src[offset++] & 0xff;
            if (v == 0x2000) {
                low = -1;
            }
            setSlot(i, 0xfff, low);
        }
        // The count is clamped at 16, the size of slotMasks.
        slotCount = leftSlots + rightSlots;
        if (slotCount > 16) {
            slotCount = 16;
        }
        updateHighPressure();
        // The saved counts are already shrunk, so the layout is rebuilt without shrinking again.
        layoutSlots(false);
        updateBonus();
        updateSlotValues();
    }

    /**
     * Writes 52 bytes from offset: the two indexes and two counts, then three bytes per slot taken
     * from the group, type and duration fields.
     */
    public static final void save(byte[] dst, int offset) {
        dst[offset++] = (byte) spotIndex;
        dst[offset++] = (byte) moveIndex;
        dst[offset++] = (byte) leftSlots;
        dst[offset++] = (byte) rightSlots;
        for (int i = 0; i < 16; i++) {
            dst[offset++] = (byte) (getSlot(i, 0xf0000) >> 16);
            int v = getSlot(i, 0xf000) << 4 | getSlot(i, 0xfff) >> 8;
            dst[offset++] = (byte) (v >> 12);
            dst[offset++] = (byte) (getSlot(i, 0xfff) & 0xff);
        }
    }

    /**
     * Both indexes must be valid for spots and its six entries, because computeMove indexes the
     * arrays directly. Changing the position rebuilds every slot.
     */
    public static final void setPosition(int spot, int move) {
        spotIndex = spot;
        moveIndex = move;
        computeMove();
        Cursor.targetIndex = 0;
    }

    /**
     * Returns -1 for indexes outside 0 to 15, so a caller comparing the result with a field value
     * finds no match.
     */
    public static final int getSlot(int i, int mask) {
        if (i < 0 || i >= 16) {
            return -1;
        }
        return slotMasks[i] & mask;
    }

    /**
     * Replaces only the bits under mask and leaves the slot's other fields alone. v is masked too,
     * so -1 fills the field with ones.
     */
    public static final void setSlot(int i, int mask, int v) {
        if (i >= 0 && i < 16) {
            slotMasks[i] &= ~mask;
            slotMasks[i] |= v & mask;
        }
    }

    public static final void computeMove() {
        AimPoint aim = spots[spotIndex].entries[moveIndex];

        // The left count starts at twice the spot level and is adjusted by aim level and depth
        // only if it started above zero. For example, level 2 gives 4, aim level 2 adds 1 and
        // depth 1 subtracts 4, leaving 1.
        leftSlots = spots[spotIndex].level << 1;
        if (leftSlots > 0) {
            switch (aim.level) {
                case 1:
                    leftSlots += 2;
                    break;
                case 2:
                    leftSlots++;
                    break;
                case 3:
                    leftSlots += 0;
                    break;
                case 4:
                    leftSlots += 2;
                    break;
            }
            switch (aim.depth) {
                case 1:
                    leftSlots -= 4;
                    break;
                case 2:
                case 4:
                    leftSlots += 2;
                    break;
                case 3:
                    leftSlots += 2;
                    break;
            }
        }
        if (leftSlots < 0) {
            leftSlots = 0;
        }

        // The right count works the same way from twice the spot cost, with its own adjustments.
        // Here depth 3 subtracts 4, and a negative result clamps to 0.
        rightSlots = spots[spotIndex].cost << 1;
        if (rightSlots > 0) {
            switch (aim.level) {
                case 1:
                    rightSlots += 0;
                    break;
                case 2:
                    rightSlots += 2;
                    break;
                case 3:
                    rightSlots += 2;
                    break;
                case 4:
                    rightSlots += 0;
                    break;
            }
            switch (aim.depth) {
                case 1:
                    rightSlots += 2;
                    break;
                case 2:
                case 4:
                    rightSlots += 2;
                    break;
                case 3:
                    rightSlots -= 4;
                    break;
            }
        }
        if (rightSlots < 0) {
            rightSlots = 0;
        }

        // When gameMode is zero the right side is forced to 16 and no random reduction is
        // applied.
        if (Fishing.gameMode != 0) {
            // Each side is reduced by a random amount bounded by half its size. randomInt is
            // called with 1 plus half the count, for example 4 for 6 slots.
            rightSlots -= Fishing.randomInt(1 + (rightSlots >> 1));
            leftSlots -= Fishing.randomInt(1 + (leftSlots >> 1));
        } else {
            rightSlots = 16;
        }
        // Slots alternate a left type 0x1000 with a right type 0. For example, left 2 and right 3
        // give 0x1000, 0, 0x1000, 0, 0. Writes past index 15 are ignored by setSlot.
        if (leftSlots + rightSlots > 0) {
            slotCount = leftSlots + rightSlots;
            if (slotCount > 16) {
                slotCount = 16;
            }
            int j = 0;
            int left = leftSlots;
            int right = rightSlots;
            // interleave left and right slots
            do {
                if (left > 0) {
                    setSlot(j++, 0xf000, 4096);
                    left--;
                }
                if (right > 0) {
                    setSlot(j++, 0xf000, 0);
                    right--;
                }
            } while (left > 0 || right > 0);
        }

        // layoutSlots(true) may shrink slotCount, so refreshSlots then rolls durations only for
        // the remaining slots. The loop below marks slots from slotCount to 15 as type 8192.
        updateHighPressure();
        layoutSlots(true);
        updateBonus();
        refreshSlots();

        for (int i = slotCount; i < 16; i++) {
            setSlot(i, 0xf000, 8192);
        }

        updateSlotValues();
    }
    /**
     * Only the listed keys trigger a rebuild. Pressure, group split, bonus and values are
     * recomputed, but slot types and durations stay, because layoutSlots runs with initial false.
     */
    public static final void maybeRefresh(int key) {
        if (key == 6 || key == 7 || key == 9 || key == 11 || key == 13 || key == 15 || key == 17 || key == 19) {
            updateHighPressure();
            layoutSlots(false);
            updateBonus();
            updateSlotValues();
        }
    }
    /**
     * The base from mode peaks at 3 for modes 5 and 9. Column 1 of both lookup tables then adds a
     * rating part and an hour part: mode 5, ratingOffset 1 and hour 10 give 3 + 1 + 2 = 6.
     */
    public static final void updateBonus() {
        switch (mode) {
            case 2:
                bonus = 0;
                break;
            case 3:
                bonus = 1;
                break;
            case 4:
                bonus = 2;
                break;
            case 5:
                bonus = 3;
                break;
            case 6:
                bonus = 2;
                break;
            case 7:
                bonus = 1;
                break;
            case 8:
                bonus = 2;
                break;
            case 9:
                bonus = 3;
                break;
            case 10:
                bonus = 2;
                break;
            case 11:
                bonus = 1;
                break;
        }
        bonus += lookupDelta(ratingOffset, 1);
        SessionClock clock = SessionClock.getInstance();
        bonus += lookupLevelBonus(clock.hour, 1);
    }
    /**
     * highPressure is set when column 0 of the hour and rating tables, adjusted by one for spot
     * slots 0 or 2, sums to more than 4. For example, hour 6 gives 1, ratingOffset 3 gives 2 and
     * slots 2 add 1: the total is 4, which is not high.
     */
    public static final void updateHighPressure() {
        SessionClock clock = SessionClock.getInstance();
        int hour = clock.hour, increment = 0;
        increment += lookupLevelBonus(hour, 0);
        increment += lookupDelta(ratingOffset, 0);
        if (spots[spotIndex].slots == 0) {
            increment--;
        } else if (spots[spotIndex].slots == 2) {
            increment++;
        }
        highPressure = increment > 4;
    }

    public static final void layoutSlots(boolean initial) {
        AimPoint aim = spots[spotIndex].entries[moveIndex];
        int zone = 0;
        int hour;
        // zone counts the hour thresholds 7, 9, 11, 13 and 15 that have been reached, giving 0 to
        // 5. pressure starts at 3 and drops by one for each of ratingOffset above 0, 1 and 2.
        if ((hour = SessionClock.getInstance().hour) >= 7) {
            zone++;
            if (hour >= 9) {
                zone++;
                if (hour >= 11) {
                    zone++;
                    if (hour >= 13) {
                        zone++;
                        if (hour >= 15) {
                            zone++;
                        }
                    }
                }
            }
        }
        int pressure = 3;
        if (ratingOffset > 0) {
            pressure--;
            if (ratingOffset > 1) {
                pressure--;
                if (ratingOffset > 2) {
                    pressure--;
                }
            }
        }
        // The averaged value is capped at 2: pressure 2, zone 2 and spotIndex 1 give 5 / 3 = 1.
        // Zone 0 puts every slot in group 0, zone 1 splits the slots in half, and zone 2 puts
        // every slot in group 1.
        if ((zone = (pressure + zone + spotIndex) / 3) > 2) {
            zone = 2;
        }
        int oldCount = slotCount;
        if (zone == 0) {
            splitPoint = slotCount;
        }
        if (zone == 1) {
            splitPoint = slotCount >> 1;
            if (initial && !aim.enabled) {
                // On an initial layout with a disabled aim point, half of the slots past the split
                // are removed. With 10 slots the split is 5, (10 - 5) >> 1 removes 2, and 8 slots
                // remain with split 4. Left and right are then recounted from the 0x1000 types
                // kept.
                slotCount -= (slotCount - splitPoint >> 1);
                splitPoint = slotCount >> 1;
                leftSlots = 0;
                rightSlots = 0;
                for (int i = 0; i < slotCount; i++) {
                    if (getSlot(i, 0xf000) == 0x1000) {
                        leftSlots++;
                    } else {
                        rightSlots++;
                    }
                }
            }
        }
        if (zone == 2) {
            splitPoint = 0;
            if (initial && !aim.enabled) {
                // Halving rounds down, so 9 slots become 4.
                slotCount >>= 1;
                leftSlots = 0;
                rightSlots = 0;
                for (int i = 0; i < slotCount; i++) {
                    if (getSlot(i, 0xf000) == 0x1000) {
                        leftSlots++;
                    } else {
                        rightSlots++;
                    }
                }
            }
        }
        for (int i = 0; i < splitPoint; i++) {
            setSlot(i, 0xf0000, 0);
        }
        for (int i = splitPoint; i < slotCount; i++) {
            setSlot(i, 0xf0000, 65536);
        }
        // Slots dropped by shrinking are marked type 8192, just as computeMove marks unused slots.
        for (int i = slotCount; i < oldCount; i++) {
            setSlot(i, 0xf000, 8192);
        }
    }
    /**
     * Only active slots are rolled, so entries past slotCount keep their old values.
     */
    public static final void updateSlotValues() {
        if (slotMasks != null) {
            for (int i = 0; i < slotCount; i++) {
                slotValues[i] = rollSlotValue(i);
            }
        }
    }

    public static final void refreshSlots() {
        for (int i = 0; i < slotCount; i++) {
            int v = rollDuration(getSlot(i, 0xf000), spotIndex);
            setSlot(i, 0xfff, v);
        }
    }
    /**
     * Starts at 5 plus bonus and adds one for each matching ColorTable flag. Flags 8 and 32 count
     * while bonus is at most 5, and 4 and 16 count above it. The value is halved when flag 1
     * applies to group-1 slots or flag 2 to group-0 slots. For example, bonus 3 with flags 8 and
     * 128 at low pressure gives 10.
     */
    private static int rollSlotValue(int i) {
        if (Fishing.gameMode == 0) {
            return 100;
        }
        int value = 0;
        ColorTable flags = ColorTable.getInstance();
        value += 5 + bonus;
        if (bonus <= 5) {
            if (flags.hasFlag(8)) {
                value++;
            }
            if (flags.hasFlag(32)) {
                value++;
            }
        } else {
            if (flags.hasFlag(4)) {
                value++;
            }
            if (flags.hasFlag(16)) {
                value++;
            }
        }
        if (highPressure) {
            if (flags.hasFlag(256)) {
                value++;
            }
        } else if (flags.hasFlag(128)) {
            value++;
        }
        if (flags.hasFlag(1) && i >= splitPoint || flags.hasFlag(2) && i < splitPoint) {
            value >>= 1;
        }
        // When gameMode is 1 the value grows by a quarter, rounded down; for example, 8
        // becomes 10.
        if (Fishing.gameMode == 1) {
            value += value >> 2;
        }
        return value;
    }
    /**
     * i is the slot type and j the spot index. A roll made with bound sum + 1, where the weights
     * sum to 1288, is reduced by successive weights until it reaches 0 or below, and v counts the
     * weights taken. A roll of 200 takes 180 and then 210, giving v 2, which becomes 32. Spot 2
     * scales this by 20/24 with integer division, type 0x1000 halves it rounding up, and the
     * result is never below 16.
     */
    private static final int rollDuration(int i, int j) {
        if (Fishing.gameMode == 0) {
            return 32;
        }
        // weighted random pick of a duration bucket
        int[] weights = {180, 210, 180, 170, 145, 120, 95, 70, 45, 20, 15, 13, 11, 9, 5};
        int k;
        int sum;
        int v;
        for (sum = 0, k = weights.length - 1; k >= 0; k--) {
            sum += weights[k];
        }
        for (k = Fishing.randomInt(sum + 1), v = 0; k > 0; v++) {
            k -= weights[v];
        }
        v <<= 4;
        if (j == 2) {
            v = v / 24;
            v *= 20;
        }
        v += Fishing.randomInt(17) - 8;
        if (i == 4096) {
            v = v + 1 >> 1;
        }
        if (v < 16) {
            v = 16;
        }
        return v;
    }
    /**
     * A table indexed by ratingOffset 0 to 3 and column 0 to 2. Any other index or column gives
     * -1.
     */
    private static int lookupDelta(int index, int column) {
        int delta = -1;
        switch (index) {
            case 0:
                if (column == 0) {
                    delta = 5;
                } else if (column == 1) {
                    delta = 0;
                } else if (column == 2) {
                    delta = 0;
                }
                break;
            case 1:
                if (column == 0) {
                    delta = 4;
                } else if (column == 1) {
                    delta = 1;
                } else if (column == 2) {
                    delta = -1;
                }
                break;
            case 2:
                if (column == 0) {
                    delta = 3;
                } else if (column == 1) {
                    delta = 2;
                } else if (column == 2) {
                    delta = -2;
                }
                break;
            case 3:
                if (column == 0) {
                    delta = 2;
                } else if (column == 1) {
                    delta = 1;
                } else if (column == 2) {
                    delta = 1;
                }
                break;
        }
        return delta;
    }
    /**
     * Hours are grouped in two-hour bands from 7 to 21. Hours below 7 use the first band, and 21
     * or later give 0. Column 0 peaks at 4 from 11 to 14, while column 1 falls to 0 at 13 and 14.
     */
    private static int lookupLevelBonus(int hour, int column) {
        int result = 0;
        if (hour < 6) {
            result = 0;
        }
        if (hour < 7) {
            if (column == 0) {
                result = 1;
            } else if (column == 1) {
                result = 4;
            }
        } else if (hour < 9) {
            if (column == 0) {
                result = 2;
            } else if (column == 1) {
                result = 3;
            }
        } else if (hour < 11) {
            if (column == 0) {
                result = 3;
            } else if (column == 1) {
                result = 2;
            }
        } else if (hour < 13) {
            if (column == 0) {
                result = 4;
            } else if (column == 1) {
                result = 1;
            }
        } else if (hour < 15) {
            if (column == 0) {
                result = 4;
            } else if (column == 1) {
                result = 0;
            }
        } else if (hour < 17) {
            if (column == 0) {
                result = 3;
            } else if (column == 1) {
                result = 1;
            }
        } else if (hour < 19) {
            if (column == 0) {
                result = 2;
            } else if (column == 1) {
                result = 2;
            }
        } else if (hour < 21) {
            if (column == 0) {
                result = 1;
            } else if (column == 1) {
                result = 3;
            }
        }
        return result;
    }
}
