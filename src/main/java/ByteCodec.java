/**
 * Reads and writes 32-bit ints in big-endian order at a byte offset; ImageArchive uses readInt to
 * parse chunk lengths and types.
 */
public final class ByteCodec
{
    public static final int readInt(final byte[] bytes, final int index) {
        // Masking each byte with 0xFF stops sign extension, so bytes above 127 do not set the
        // upper bits.
        return (bytes[index] & 0xFF) << 24 | (bytes[index + 1] & 0xFF) << 16 | (bytes[index + 2] & 0xFF) << 8 | (bytes[index + 3] & 0xFF);
    }
    
    public static final void writeInt(final byte[] bytes, final int index, final int value) {
        bytes[index] = (byte)(value >>> 24);
        bytes[index + 1] = (byte)(value >>> 16);
        bytes[index + 2] = (byte)(value >>> 8);
        bytes[index + 3] = (byte)value;
    }
}
