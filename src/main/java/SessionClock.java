/**
 * Day clock and the day's five catch entries, held in one shared instance.
 */
public final class SessionClock {

    /*** Value the timer is reloaded with on each mode change. ***/
    public static int baseTime;
    public static int timer;
    public static int mode = 1;
    /*** Increments each time mode changes. ***/
    public static int changes = 0;
    public static SessionClock instance;

    /*** Ensures the singleton SessionClock exists, building it on first
         call.  Does nothing once created. ***/
    public static final void ensureInstance() {
        if (instance == null)
            instance = new SessionClock();
    }

    /*** set once by markFinished ***/
    public boolean finished = false;
    /*** day stage - 5 = start, 0 = end ***/
    public int stage = 5;
    /*** hour minute ***/
    public int hour = 6, minute = 0;
    /*** day starting at 1 ***/
    public int day = 1;
    /*** Ids of the day's entries (0 or 4096), -1 where empty; kept in
         ascending score order. ***/
    public short[] entryIds;
    /*** Scores backing entryIds; entryScores[i] belongs to entryIds[i]. ***/
    public int[] entryScores;
    /*** Saved and restored with the clock; reset to 0 by startDay. ***/
    public int cursor;
    /*** Number of filled entries, 0..5. ***/
    public int entryCount;
    /*** highest score recorded since startDay ***/
    public int bestRecorded = 0;

    private SessionClock() {
        kor.getString(141);
        startDay(1);
    }

    public static final SessionClock getInstance() {
        return instance;
    }

    /*** Writes the clock, the cursor and the five entries into `out`
         starting at `offset`, big-endian. ***/
    public final void write(byte[] out, int offset) {
        // Minutes counted from day 1 at 0:00, stored in 16 bits. For example, day 2 at 7:30 is 30
        // + (7 + 24) * 60 = 1890. The whole record is 19 bytes: 2 for time, 2 for cursor and 3 per
        // entry.
        int t = minute + (hour + (day - 1) * 24) * 60;
        out[offset++] = (byte)(t >>> 8);
        out[offset++] = (byte) t;
        out[offset++] = (byte)(cursor >>> 8);
        out[offset++] = (byte)(cursor & 0xFF);

        for (int i = 0; i < 5; i++) {
            if (entryIds[i] != -1) {
                // Id 0 is written as 0 and any other id as 1. An empty entry is three bytes of -1.
                out[offset++] = (byte)(entryIds[i] == 0 ? 0 : 1);
                out[offset++] = (byte)(entryScores[i] >>> 8);
                out[offset++] = (byte)(entryScores[i] & 0xFF);
            }
            else {
                out[offset++] = -1;
                out[offset++] = -1;
                out[offset++] = -1;
            }
        }
    }

    /*** Restores the clock, the cursor and the five entries from `src`
         starting at `offset`.  Recomputes day/hour/minute from the saved
         minute count and recounts the filled entries. ***/
    public final void read(byte[] src, int offset) {
        // For example, 1890 reads back as day 2, hour 7, minute 30.
        int ticks = (src[offset] & 0xFF) << 8 | src[offset + 1] & 0xFF;
        offset += 2;
        day = ticks / 1440;
        ticks -= day * 1440;
        ++day;
        hour = ticks / 60;
        minute = (ticks - hour * 60) % 60;
        cursor = (src[offset++] & 0xFF) << 8;
        cursor |= src[offset++] & 0xFF;
        entryCount = 0;

        for (int i = 0; i < 5; i++) {
            // A first byte above 0 restores id 4096, 0 restores id 0, and a negative byte marks
            // the entry empty.
            if (src[offset] > 0) {
                entryIds[i] = 4096;
                entryScores[i] = (src[offset + 1] & 0xFF) << 8 | src[offset + 2] & 0xFF;
                entryCount++;
            }
            else if (src[offset] == 0) {
                entryIds[i] = 0;
                entryScores[i] = (src[offset + 1] & 0xFF) << 8 | src[offset + 2] & 0xFF;
                entryCount++;
            }
            else if (src[offset] <= -1) {
                entryIds[i] = -1;
                entryScores[i] = -1;
            }
            offset += 3;
        }
    }

    /*** Resets the clock to 6:00 on `day` and empties the entries,
         allocating the tables on first use and resetting the best score
         and the cursor. ***/
    public final void startDay(int day) {
        this.day = day;
        this.hour = 6;
        this.minute = 0;

        // The tables are allocated once and reused by later days.
        if (entryIds == null && entryScores == null) {
            entryScores = new int[5];
            entryIds = new short[5];
        }
            
        clearEntries();
        cursor = 0;
        bestRecorded = 0;
    }

    /*** Records a catch with the given id and score.  A new best updates
         the lake's stored score and saves it.  The catch is inserted into
         the five entries in ascending order; when they are full the lowest
         is pushed out.  When Fishing.gameMode is 2 the catch is also added
         to the current roster entry.  Returns false when the entries were
         full and the catch itself was the one pushed out. ***/
    public final boolean addEntry(int id, int score) {
        // Fullness is sampled before insertion. It decides both the walk direction and the
        // pushed-out check.
        boolean boardFull = entryCount == 5;

        if (bestRecorded < score) {
            bestRecorded = score;

            // The best-score slot is spotIndex * 5 plus 0 in expert mode 2, or plus 3 otherwise.
            // Mode 0 never writes the table.
            int slot = Fishing.gameMode == 2 ? 0 : 3;
            slot = FightState.spotIndex * 5 + slot;

            if (Fishing.gameMode != 0 && score > Fishing.scoreTable[slot]) {
                Fishing.scoreTable[slot] = score;
                Fishing.saveData(false, true, false);
            }
        }

        boolean qualifies = true;
        int insertId = id;
        int insertScore = score;

        if (boardFull) {
            // On a full board, the walk goes down from the top and swaps the carried value with
            // every smaller entry. For example, adding 35 to 10,20,30,40,50 gives 20,30,35,40,50
            // and carries out 10.
            for (int i = entryCount - 1; i >= 0; i--) {
                if (insertScore > entryScores[i]) {
                    int tmp = entryScores[i];
                    short tmpId = entryIds[i];
                    entryScores[i] = insertScore;
                    entryIds[i] = (short) insertId;
                    insertScore = tmp;
                    insertId = tmpId;
                }
            }
        }
        else {
            // When not full, the walk goes up and swaps the carried value with every larger entry,
            // then appends whatever is carried. For example, adding 20 to 10,30 gives 10,20,30.
            for (int i = 0; i < entryCount; i++) {
                if (insertScore < entryScores[i]) {
                    int tmp = entryScores[i];
                    short tmpId = entryIds[i];
                    entryScores[i] = insertScore;
                    entryIds[i] = (short) insertId;
                    insertScore = tmp;
                    insertId = tmpId;
                }
            }

            entryScores[entryCount] = insertScore;
            entryIds[entryCount] = (short) insertId;
            entryCount++;
        }

        // The roster entry gains the new score and loses the pushed-out one. In the example above
        // that is +35 - 10, matching the change in totalScore.
        if (Fishing.gameMode == 2) {
            DayResult dr = GameState2.getInstance().entries[GameState2.activeCount - 1];
            dr.count++;
            dr.score += score;

            if (boardFull)
                dr.score -= insertScore;
        }

        // A catch no higher than every entry ends up carried out, including on a tie with the
        // lowest.
        if (boardFull && score == insertScore) {
            qualifies = false;
        }

        return qualifies;
    }

    /*** Sum of the scores of the filled entries. ***/
    public final int totalScore() {
        int total = 0;

        // Only the first entryCount slots are summed.
        for (int i = 0; i < entryCount; i++)
			if (entryScores[i] != -1)
				total += entryScores[i];

        return total;
    }

    /*** whether the hour has reached the session's limit ***/

    public final boolean isOver() {
        return hour >= GameState2.getInstance().maxRound;
    }

    /*** Empties the entries. ***/

    public final void clearEntries() {
        for (int i = 0; i < 5; i++) {
            entryScores[i] = -1;
            entryIds[i] = -1;
        }

        entryCount = 0;
    }

    public final void advanceTime(int minutes) {
    	// In expert mode 0 the clock stops at hour 14.
    	if (Fishing.gameMode == 0 && hour == 14)
    		return;
		
        minute += minutes;
        // Only one hour is carried per call, so minute + minutes should stay below 120.
        if (minute >= 60) {
            hour += 1;
            minute %= 60;
            if (hour == 24) {
                hour = 0;
                day++;
            }
        }

        // The refresh runs only when a step lands exactly on the hour. For example, 6:45 + 15
        // triggers it and 6:50 + 15 does not.
        if (minute == 0) {
        	FightState.maybeRefresh(hour);
        }
    }

    /*** Counts the timer down; returns it negated in modes 1, 5 and 9,
         as is in modes 2, 6 and 10, and 0 in any other mode. ***/
    public final int sinkCounter() {
        int value = 0;

        // Modes 9 and 10 are handled here and in riseCounter, so calling both in one step
        // decrements the timer twice. The timer never goes below 0 here.
        if (mode == 1 || mode == 5 || mode == 9) {
            if (timer > 0)
                timer--;
			
            value = -timer;
        }
        else if (mode == 2 || mode == 6 || mode == 10) {
            if (timer > 0)
                timer -= 1;
			
            value = timer;
        }

        return value;
    }

    /*** Counts the timer down; returns it as is in modes 8, 9 and 10,
         negated in modes 4, 5 and 6, and 0 in any other mode. ***/
    public final int riseCounter() {
        int value = 0;

        if (mode == 8 || mode == 10 || mode == 9) {
            if (timer > 0)
                timer--;
			
            value = timer;

        } else if (mode == 4 || mode == 5 || mode == 6) {
            if (timer > 0) {
                --timer;
            }

            value = -timer;
        }

        return value;
    }

    /*** Switches the mode, counts the change and reloads the timer from
         baseTime. ***/
    public final void setMode(int newMode) {
        // Every mode change restarts the timer, even a change to the same mode.
        mode = newMode;
        changes++;
		timer = baseTime;
    }

    /*** Marks the session finished once, setting stage to 0. ***/
    public final void markFinished() {
        // Later calls leave stage unchanged.
        if (!finished) {
            finished = true;
            stage = 0;
        }
    }
}
