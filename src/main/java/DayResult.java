/**
 * Holds one entry's weight and caught flag; score and count start at 0, rank at -1.
 */
public final class DayResult {
    public int weight, score, count;
    public short rank;
    public boolean caught;

    public DayResult(int weight, boolean caught) {
        this.weight = weight;
        this.caught = caught;
        score = count = 0;
        rank = -1;
    }
}
