/*
 * Keeps one shared standings table for a multi-day contest. setMode sizes the table and puts the
 * player's entry first, start fills the other slots with opponent ids and plays day one, and
 * nextRound sorts the table and plays each later day. readState rebuilds the same standings from a
 * saved seed, because each day's rolls come from a Random seeded with seed plus the day number.
 * sortByScore returns ranked copies and records in activeCount where the player's entry landed.
 * initialize must run before getInstance or copyIdTable.
 */
import java.util.Random;

public final class GameState2
{
	private static GameState2 instance;
	public int initialRounds = 6;

	public int maxRound = 15;

	public DayResult[] entries;

	public static int activeCount;

	public static int[] savedIds;

	public int seed = Fishing.randomInt(2147483647);

	public int power;

	public int slots;

	public int mode;

	public static final int[] idTable = new int[31];

	/**
	 * Rows are indexed by mode and columns by day minus one; canAdvance stops the day at 4, so
	 * columns 0 to 3 cover every reachable day.
	 */
	public static final int[][] outcomeTable =
	{
		{
			0, 2, 3, 1
		}
		, {
			0, 0, 1, 0
		}
		, {
			3, 2, 0, 2
		}
	};

	public static final void initialize()
	{
		if (instance == null)
		{
			instance = new GameState2();
		}

		idTable[0] = 89;
		idTable[1] = 90;
		idTable[2] = 91;
		idTable[3] = 92;
		idTable[4] = 93;
		idTable[5] = 94;
		idTable[6] = 95;
		idTable[7] = 96;
		idTable[8] = 97;
		idTable[9] = 98;
		idTable[10] = 99;
		idTable[11] = 100;
		idTable[12] = 101;
		idTable[13] = 102;
		idTable[14] = 103;
		idTable[15] = 104;
		idTable[16] = 105;
		idTable[17] = 106;
		idTable[18] = 107;
		idTable[19] = 108;
		idTable[20] = 109;
		idTable[21] = 110;
		idTable[22] = 111;
		idTable[23] = 112;
		idTable[24] = 113;
		idTable[25] = 114;
		idTable[26] = 115;
		idTable[27] = 116;
		idTable[28] = 117;
		idTable[29] = 118;
		idTable[30] = 119;
	}

	private GameState2()
	{
	}

	public final void simulate(int pRound, long pSeed, boolean pPrintLog)
	{
		// Seeding from pSeed makes the rolls repeat exactly for the same seed, which the replay in
		// readState depends on.
		Random lRandom = new Random(pSeed);
		int lCount = this.entries.length;
		for (int i = 0; i < lCount; i++)
		{
			if (this.entries[i].caught)
			{
				this.entries[i].score += (0 + rollScore(this.power, lRandom));
			}
		}

		// Gives 36, 24 and 12 to the first three entries, stepping past a non-caught entry when
		// one is met. Before the first sort the player sits at index 0, so entries 1, 2 and 3 get
		// the bonuses.
		int lBonusStart = 36;
		int lIndex = 0;

		for (int i = 0; i < 3; i++)
		{
			if (!this.entries[lIndex].caught)
			{
				lIndex++;
			}

			this.entries[lIndex++].score += lBonusStart;

			lBonusStart -= 12;
		}
	}

	/**
	 * Writes the seed as four bytes. In modes other than 0 each opponent id follows as one byte,
	 * its low eight bits. Mode 0 stores no ids because readState takes them from idTable.
	 */
	public final void writeState(byte[] pBuffer, int pOffset)
	{
		ByteCodec.writeInt(pBuffer, pOffset, this.seed);
		pOffset += 4;

		if (this.mode != 0)
		{
			int i = 0;

			for (int lCount = savedIds.length; i < lCount; i++)
			{
				pBuffer[pOffset] = ((byte)savedIds[i]);
				pOffset++;
			}
		}
	}

	/**
	 * setMode must have run first, because entries.length decides how many id bytes are read and
	 * entries[0] supplies the player's entry. Each replayed day runs simulate and then a sort, for
	 * days 1 to pRounds. The session total is then added to the player's entry, found through
	 * activeCount.
	 */
	public final void readState(byte[] pBuffer, int pOffset, int pRounds)
	{
		int i = pOffset;

		this.seed = ByteCodec.readInt(pBuffer, i);
		int lCount = this.entries.length;

		int lCount2 = 0;

		i += 4;

		if (this.mode == 0)
		{
			copyIdTable();
		}
		else
		{
			savedIds = new int[lCount2 = lCount - 1];
			for (int k = 0; k < lCount2; k++)
			{
				savedIds[k] = pBuffer[i];
				i++;
			}
		}

		for (i = 1; i < lCount; i++)
		{
			this.entries[i] = new DayResult(savedIds[(i - 1)], true);
		}

		for (int pRound = 1; pRound <= pRounds; pRound++)
		{
			simulate(this.mode, this.seed + pRound, pRound != 0);
			this.entries = sortByScore(this.entries);
		}

		this.entries[(activeCount - 1)].score += SessionClock.getInstance().totalScore();

		// pRounds must be 1 to 4 to stay inside the table's columns.
		FightState.ratingOffset = outcomeTable[this.mode][(pRounds - 1)];
	}

	public static final GameState2 getInstance()
	{
		return instance;
	}

	public final void setMode(int pMode)
	{
		this.mode = pMode;
		this.slots = 0;
		this.power = 0;
		switch (this.mode)
		{
			case 0:
				this.entries = new DayResult[32];
				this.slots = 32;
				this.power = 80;
				break;
			case 1:
				this.entries = new DayResult[16];
				this.slots = 16;
				this.power = 92;
				break;
			case 2:
				this.entries = new DayResult[8];
				this.slots = 8;
				this.power = 60;

		}

		this.entries[0] = new DayResult(141, false);
		this.entries[0].score = SessionClock.getInstance().cursor;

		activeCount = 1;
	}

	/**
	 * Mode 0 copies its ids from idTable; other modes expect savedIds to already hold at least
	 * slots - 1 ids. Day one is simulated with seed + 1, matching the first day of readState's
	 * replay.
	 */
	public final void start(int pMode)
	{
		this.mode = pMode;
		if (this.mode == 0)
		{
			copyIdTable();
		}

 		this.seed = Fishing.randomInt(2147483647);
		SessionClock.getInstance().startDay(1);
		setMode(pMode);
		for (int i = 1; i < this.slots; i++)
		{
			this.entries[i] = new DayResult(savedIds[(i - 1)], true);
		}

		FightState.ratingOffset = outcomeTable[this.mode][0];
		simulate(this.mode, this.seed + 1, false);
	}

	/**
	 * Each pass adds pBase plus three signed terms taken from the masked bits: twice a lMantissa
	 * nibble (0 to 30), a lExponent nibble (0 to 15) and two lSign bits (0 to 3). Each sign comes
	 * from the next low bit of lFrac. A pass therefore adds pBase - 48 to pBase + 48, so with
	 * pBase 80 and five passes the result is 165 to 645.
	 */
	public final int rollScore(int pBase, Random pRandom)
	{
		int lScore = 5;
		int lMantissa = pRandom.nextInt() & 0xFFFFF;
		int lExponent = pRandom.nextInt() & 0xFFFFF;
		int lSign = pRandom.nextInt() & 0x3FF;
		int lFrac = pRandom.nextInt() & 0xFFFFFFF;

		// 47 of the 256 low-byte values give four passes instead of five; these same low bits also
		// supply the first signs.
		int lCount = (lFrac & 0xFF) < 47 ? 4 : 5;

		for (int i = 0; i < lCount; i++)
		{
			int lBase = pBase;

			boolean lSignE = (lFrac & 1) == 0;

			lFrac >>= 1;

			lBase += (((lMantissa & 0xF) << 1) * (lSignE ? 1 : -1));

			lMantissa >>= 4;

			boolean lSignM = (lFrac & 1) == 0;
			lFrac >>= 1;

			lBase += ((lExponent & 0xF) * (lSignM ? 1 : -1));

			lExponent >>= 4;

			boolean lSignS = (lFrac & 1) == 0;
			lFrac >>= 1;

			lBase += ((lSign & 0x3) * (lSignS ? 1 : -1));

			lSign >>= 2;

			lScore += lBase;
		}

		return lScore;
	}

	public final boolean canAdvance()
	{
		// True while the current day is 3 or less, so nextRound never pushes the day past 4.
		return SessionClock.getInstance().day + 1 <= 4;
	}

	/**
	 * Call only after canAdvance. The new day picks the outcomeTable column and offsets the seed,
	 * and power is reset to the value setMode uses for the mode.
	 */
	public final void nextRound()
	{
		SessionClock lClock = SessionClock.getInstance();

		lClock.day += 1;

		lClock.hour = this.initialRounds;

		lClock.minute = 0;

		this.entries = sortByScore(this.entries);

		switch (this.mode)
		{
			case 0:
				this.power = 80;
				break;
			case 1:
				this.power = 92;
				break;
			case 2:
				this.power = 60;
		}

		FightState.ratingOffset = outcomeTable[this.mode][(lClock.day - 1)];

		simulate(this.mode, lClock.day + this.seed, true);
	}

	/**
	 * Each entry is copied field by field and given a fresh rank, so the caller's array keeps its
	 * order. Null input returns null and leaves activeCount unchanged.
	 */
	public static final DayResult[] sortByScore(DayResult[] pEntries)
	{
		if (pEntries != null)
		{
			int lCount;

			DayResult[] lSorted = new DayResult[lCount = pEntries.length];
			for (int i = 0; i < lCount; i++)
			{
				DayResult lOrig = pEntries[i];

				lSorted[i] = new DayResult(lOrig.weight, lOrig.caught);
				lSorted[i].count = lOrig.count;
				lSorted[i].score = lOrig.score;
			}

			int[] lGaps =
			{
				21, 7, 3, 1
			};

			// Shell sort, highest score first
			for (int k = 0; k < lGaps.length; k++)
			{
				int lGap;

				int j = lGap = lGaps[k];

				for (j = lGap; j < lCount; j++)
				{
					DayResult lTemp = lSorted[j];
					int lIdx = j;
					for (lIdx = j; lIdx >= lGap; lIdx -= lGap)
					{
						// Stopping at an equal score means tied entries do not pass each other
						// within one insertion pass.
						if (lSorted[(lIdx - lGap)].score >= lTemp.score)
						{
							break;
						}

						lSorted[lIdx] = lSorted[(lIdx - lGap)];
					}

					lSorted[lIdx] = lTemp;
				}
			}

			for (int i = 0; i < lCount; i++)
			{
				lSorted[i].rank = ((short)(i + 1));
				// The entry setMode creates is the only non-caught one, so activeCount - 1 ends up
				// as the player's index.
				if (!lSorted[i].caught)
				{
					activeCount = i + 1;
				}
			}

			return lSorted;
		}

		return null;
	}

	public static final void copyIdTable()
	{
		// Mode 0 has 32 slots, so these 31 ids fill every opponent slot.
		savedIds = new int[31];
		for (int i = 0; i < 31; i++)
		{
			savedIds[i] = idTable[i];
		}
	}
}
