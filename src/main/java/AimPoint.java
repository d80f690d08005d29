/**
 * Holds a named point with a position, an enabled flag, a level and a depth, plus static helpers
 * for reading packed data. getNibble takes 4-bit field i of the shared spotData value, counting
 * from the high end, so i = 0 gives bits 28 to 31 and i = 7 gives bits 0 to 3. readIntArray loads
 * one record from a file that keeps the record count as an int at byte 4 and a table of record
 * start offsets from byte 8. A record runs to the byte before the next record's start, or to the
 * file end for the last record, and is read as consecutive 4-byte ints; any trailing 1 to 3 bytes
 * are dropped.
 */
public final class AimPoint {
    public String name;

    public boolean enabled;

    public int level;
    public int depth;
    public int x, y;
    public static int spotData = 0;

    public AimPoint(String name, int posX, int posY,
            boolean enabled, int level, boolean state, int depth) {

        this.x = posX;
        this.y = posY;
        this.name = name;
        this.enabled = enabled;
        this.level = level;
        this.depth = depth;
    }

    final public static int getNibble(int i) {
        return ((spotData >> ((7 - i) * 4)) & 0xF);
    }

    public static final int[] readIntArray(String fileName, int spotIndex) {
        byte[] data = readMapBytes(fileName, spotIndex);
        int[] result = new int[data.length / 4];
        for (int i = 0; i < result.length; i++) {
            result[i] = ByteCodec.readInt(data, i * 4);
        }
        return result;
    }

    private static byte[] readMapBytes(String fileName, int index) {
        byte[] result = null;
        try {
            byte[] data = kor.loadBytes(fileName);
            int count = ByteCodec.readInt(data, 4);
            if (index < count) {
                int offset = ByteCodec.readInt(data, (index + 2) * 4);
                int finishedMapOffset;
                if (index == count - 1) {
                    finishedMapOffset = data.length - 1;
                } else {
                    finishedMapOffset = ByteCodec.readInt(data, (index + 3) * 4) - 1;
                }
                result = new byte[finishedMapOffset - offset + 1];
                for (int i = 0; i < result.length; i++) {
                    result[i] = data[offset + i];
                }
            } else {
                System.out.println("FishingSpot: **Error: Spot Index exceeds number of maps in file");
            }
        } catch (Exception e) {
            System.out.println("FishingSpot: **Read Error: " + e.getMessage());
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
