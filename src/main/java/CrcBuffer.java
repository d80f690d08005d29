import javax.microedition.media.MediaException;

public final class CrcBuffer {
   /**
    * The buffer containing the data to manage
    */
   private byte[] data;

   /**
    * The offset of the palette ("PLTE") chunk in the data buffer
    */
   private int headerOffset;

   /**
    * The offset of the start of the payload in the data buffer
    */
   private int dataStart;

   /**
    * The length of the payload
    */
   private int dataLength;

   /**
    * The number of colors in the chunk
    */
   public int count;

   /**
    * Whether the data has changed since it was last committed (updated the checksum)
    */
   private boolean dirty;

   /**
    * The current CRC checksum
    */
   private int crc;

   /**
    * Locates the palette chunk in the archive's data, which is edited in place.
    * @param archive the archive holding the data
    * @throws MediaException if the chunk is missing
    */
   public CrcBuffer(ImageArchive archive) throws MediaException {
      this.data = archive.data;
      // The chunk layout is a 4-byte length followed by the type and data. The data starts 8 bytes
      // after the chunk, and the CRC follows the data.
      this.headerOffset = archive.findChunk(1347179589);
      if (this.headerOffset == -1) {
         throw new MediaException();
      } else {
         this.dataStart = this.headerOffset + 8;
         this.dataLength = ByteCodec.readInt(this.data, this.headerOffset);
         // Each colour takes 3 bytes, so a 48-byte chunk holds 16 colours.
         this.count = this.dataLength / 3;
      }
   }

   /**
    * Commits the modified data by recalculating the checksum.
    */
   public final void commit() {
      if (this.dirty) {
         this.initCrc();
         // The CRC covers the 4 type bytes and the data, but not the length, and is written
         // straight after the data.
         this.updateCrc(this.data, this.dataStart - 4, this.dataLength + 4);
         ByteCodec.writeInt(this.data, this.dataStart + this.dataLength, this.getCrc());
         this.dirty = false;
      }
   }

   /**
    * Reads the nth color from the chunk.
    * @param index a zero-based index of the color to read
    * @return the color stored in the buffer, or 0 if the index is out of range
    */
   public final int getColor(int index) {
      if (index >= 0 && index < this.count) {
         int offset = this.dataStart + index * 3;
         // Colours are packed as 0xRRGGBB, most significant byte first.
         return (this.data[offset] & 255) << 16 | (this.data[offset + 1] & 255) << 8 | this.data[offset + 2] & 255;
      } else {
         return 0;
      }
   }

   /**
    * Sets the nth color in the chunk.
    * @param index a 0-based index of the color to write
    * @param color the color to store in the buffer
    */
   public final void setColor(int index, int color) {
      if (index >= 0 && index < this.count) {
         int offset = this.dataStart + index * 3;
         // Only the low 24 bits of the colour are kept; any alpha is dropped.
         this.data[offset] = (byte) (color >>> 16);
         this.data[offset + 1] = (byte) (color >>> 8);
         this.data[offset + 2] = (byte) color;
         this.dirty = true;
      }
   }

   private void initCrc() {
      if (crcTable == null) {
         buildCrcTable();
      }

      this.resetCrc();
   }

   private void resetCrc() {
      this.crc = -1;
   }

   private int getCrc() {
      // The CRC register starts at all ones and is inverted on output, as in the standard CRC-32.
      return ~this.crc;
   }

   private void updateCrc(byte[] bytes, int start, int length) {
      int end = start + length;

      for (int pos = start; pos < end; ++pos) {
         this.crc = crcTable[(this.crc ^ bytes[pos]) & 255] ^ this.crc >>> 8;
      }
   }

   private static void buildCrcTable() {
      crcTable = new int[256];

      for (int n = 0; n < 256; ++n) {
         int value = n;

         for (int bit = 0; bit < 8; ++bit) {
            if ((value & 1) != 0) {
               // The reflected CRC-32 polynomial 0xEDB88320, written as a signed int.
               value = -306674912 ^ value >>> 1;
            } else {
               value >>>= 1;
            }

            // The table entry is overwritten on every bit; only the value left after the 8th bit
            // matters.
            crcTable[n] = value;
         }
      }
   }

   public static int[] crcTable;
}
