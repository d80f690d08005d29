/*
 * Runs a random per-tick state machine. Each tick, update takes an energy value and adjusts
 * tension and pacing values, which live in LureController and in this class's statics. It returns
 * state 0, 1 or 2, and state 2 is returned once fightDuration counts down to zero. In state 1,
 * pickFlags or computeFlags set direction bits by comparing LureController's position with its
 * target. getLeftMove and getRightMove then turn those bits into signed step sizes.
 */
import java.util.Random;

public final class CastingState {
    /**
     * Direction bits: 1 or 2 come from the X comparison and 4 or 8 from the Y comparison;
     * getLeftMove reads bits 1/2 and getRightMove reads bits 4/8.
     */
    public int flags;
    public int idleTicks = 8;
    public static final Random random = new Random();

    /**
     * These four values are static, so every instance shares them, and update changes them for all
     * instances.
     */
    public static int pace;
    public static int strength;
    public static int trend;
    public static int baseValue;

    public int state = 0;
    public int bonusWeight = 12;
    public int baseChance = 20;
    public int ticksSinceRoll = 0;
    public int streak = 0;
    public int penalty = 0;
    /**
     * Counts up from -15 while the position condition in update holds, and fires on the sixteenth
     * qualifying tick.
     */
    public int cooldown = -15;

    /**
     * Returns the state after this tick. The timed energy roll comes first, then the cooldown and
     * fightDuration check, and only then the state choice, so tension changes even on the tick
     * that ends with state 2.
     */
    public final int update(int anchorEnergy) {
        ++this.ticksSinceRoll;
        int roll = random.nextInt() & 0x7FFFFFFF;
        if (this.ticksSinceRoll >= pace) {
            if ((roll & 127) < 128) {
                int energyGain = 0;
                // deficit exceeds tension only when anchorEnergy is negative, and exceeds twice
                // tension when anchorEnergy < -tension. For example, tension 10 and anchorEnergy
                // -15 give deficit 25 > 20, so the gain is 4.
                int deficit = LureController.tension - anchorEnergy;
                if (deficit > LureController.tension) {
                    energyGain = 2;
                    if (deficit > LureController.tension << 1) {
                        energyGain = 4;
                    }
                }

                // Shifting reuses higher bits of the same random value; 32 of 128 outcomes, one in
                // four, add to reelDecay.
                roll >>= 4;
                if ((roll & 127) < 32) {
                    ++LureController.reelDecay;
                }

                if (baseValue > 2) {
                    --baseValue;
                    trend -= 5;
                }

                // Tested after the decrement, so pace shrinks only when baseValue started above 3.
                // Strength 96 takes 96 >> 5 = 3 off pace.
                if (baseValue > 2) {
                    int currentStrength = strength;
                    if (currentStrength >= 32) {
                        pace -= strength >> 5;
                    }
                }

                // Gain is capped at maxTension.
                LureController.tension += energyGain;
                if (LureController.tension > LureController.maxTension) {
                    LureController.tension = LureController.maxTension;
                }

                this.ticksSinceRoll = 0;
            }
        }

        // Positions are stored in thousandths, so posY / 1000 is the unscaled Y, offset by
        // bgOffsetY.
        if (FightScreen.bgOffsetY + (LureController.posY / 1000 | 0) < 80 && anchorEnergy > 0) {
            ++this.cooldown;
            if (this.cooldown > 0) {
                // Only a fightDuration that has already gone negative is restarted at 10, so a
                // running countdown is never extended.
                if (LureController.fightDuration < 0) {
                    LureController.fightDuration = 10;
                }

                this.cooldown = -15;
            }
        }

        --LureController.fightDuration;
        if (LureController.fightDuration == 0) {
            this.cooldown = -15;
            this.state = 2;
            return 2;
        } else {
            roll = random.nextInt() & 0x7FFFFFFF;
            boolean fightActive = SessionClock.changes > 0;
            if (fightActive) {
                // Chance is (changes * 2 + bonusWeight) out of 128; changes 3 with bonusWeight 12
                // gives 18/128.
                if ((roll & 127) < (SessionClock.changes << 1) + this.bonusWeight) {
                    if (Fishing.rollPercent(trend)) {
                        this.pickFlags();
                    } else {
                        this.computeFlags(true);
                    }

                    // Returns at once with state unchanged and skips the idle countdown below.
                    this.idleTicks = 5 + (strength >> 4);
                    return this.state;
                }

                // A failed roll clears changes, so the bonus chance applies only until its first
                // miss.
                SessionClock.changes = 0;
            }

            int streakValue;

            // baseChance of 20 gives a 20/128 chance of state 0; otherwise state 1 with fresh
            // flags and a hold of 5 + strength / 4 ticks.
            if (this.idleTicks <= 0) {
                SessionClock.changes = 0;
                roll = random.nextInt() & 127;
                int chance = this.baseChance;
                if (roll < chance) {
                    this.state = 0;
                    this.idleTicks = 3;
                    this.streak += baseValue;
                    streakValue = this.streak;
                    if (streakValue > 10) {
                        // Shift binds looser than minus, so this is (streak - 10) * 2; a streak of
                        // 13 gives penalty 6.
                        this.penalty = streakValue - 10 << 1;
                        this.streak = 0;
                    }
                } else {
                    this.state = 1;
                    this.pickFlags();
                    this.idleTicks = 5 + (strength >> 2);
                }

                return this.state;
            } else {
                streakValue = this.idleTicks - 1;
                this.idleTicks = streakValue;
                return this.state;
            }
        }
    }

    /**
     * With false, only state and cooldown change and flags keep their last value. With true, both
     * axes use the reverse bit of pickFlags: X bit 1 when posX is past the target and Y bit 8 when
     * posY is at or before it.
     */
    public final void computeFlags(boolean applyRandomVariance) {
        this.state = 1;
        this.cooldown = -15;
        if (applyRandomVariance) {
            int xFlag = LureController.posX;
            int xLimit = LureController.targetX * 1000;
            if (xFlag > xLimit) {
                xFlag = 1;
            } else {
                xFlag = 2;
            }

            int yFlag = LureController.posY;
            int yLimit = LureController.targetY * 1000;
            if (yFlag <= yLimit) {
                yFlag = 8;
            } else {
                yFlag = 4;
            }

            int combined = xFlag | yFlag;
            this.flags = combined;
            if (combined == 0) {
                this.flags = 6;
            }

        }
    }

    public final void pickFlags() {
        int xFlag = LureController.posX;
        int xLimit = LureController.targetX * 1000;
        if (xFlag <= xLimit) {
            xFlag = 1;
        } else {
            xFlag = 2;
        }

        int yFlag = LureController.posY;
        int yLimit = LureController.targetY * 1000;
        if (yFlag <= yLimit) {
            yFlag = 4;
        } else {
            yFlag = 8;
        }

        int combined = xFlag | yFlag;
        this.state = 1;
        this.flags = combined;
        // Values 0–7 of the 16 keep a single axis, even ones X and odd ones Y; values 8–15 keep
        // both bits.
        int pick = random.nextInt() & 15;
        if (pick < 8) {
            if ((pick & 1) == 0) {
                this.flags = xFlag;
            } else {
                this.flags = yFlag;
            }
        }

        if (this.flags == 0) {
            this.flags = 6;
        }

    }

    /**
     * Each call to either move method uses up one penalty tick even when state is not 1. A
     * penalised step is 2 * baseValue + 13, so baseValue 3 gives 19.
     */
    public final int getLeftMove() {
        int move = baseValue;
        if (this.penalty > 0) {
            --this.penalty;
            move = (move << 1) + 13;
        }

        if (this.state != 1) {
            return 0;
        } else {
            int currentFlags = this.flags;
            byte mask = 1;
            // Bit 1 set gives the negative step, bit 2 alone the positive step, and neither gives
            // 0.
            if ((currentFlags | mask) != currentFlags) {
                if ((currentFlags | 2) == currentFlags) {
                    move = move;
                } else {
                    move = 0;
                }
            } else {
                move = -move;
            }

            return move;
        }
    }

    /**
     * Same as getLeftMove, but it tests bit 4 for the negative step and bit 8 for the positive
     * one.
     */
    public final int getRightMove() {
        int move = baseValue;
        if (this.penalty > 0) {
            --this.penalty;
            move = (move << 1) + 13;
        }

        if (this.state != 1) {
            return 0;
        } else {
            int currentFlags = this.flags;
            byte mask = 4;
            if ((currentFlags | mask) != currentFlags) {
                if ((currentFlags | 8) == currentFlags) {
                    move = move;
                } else {
                    move = 0;
                }
            } else {
                move = -move;
            }

            return move;
        }
    }
}
