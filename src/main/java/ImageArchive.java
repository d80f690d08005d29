/*
 * Reads images and raw bytes from two sources: a chunked buffer held in data, walked by length and
 * type fields, and a resource pack read forward using entries that hold an offset and a length in
 * one long. The public pack loaders sort a copy of the requested entries by offset, stream every
 * entry in one forward pass, then map the results back to the caller's order by matching offsets.
 * A static Hashtable caches decoded images by key and is created on the first put.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageArchive
{
    /**
     * Created by cacheImage, so getCachedImage expects at least one earlier cacheImage call.
     */
    public static Hashtable imageCache;
    public byte[] data;
    
    public static final void cacheImage(final String key, final Image image) {
        if (ImageArchive.imageCache == null) {
            ImageArchive.imageCache = new Hashtable();
        }
        ImageArchive.imageCache.put(key, image);
    }
    
    public static final Image getCachedImage(final String key) {
        return (Image)ImageArchive.imageCache.get(key);
    }
    
    public ImageArchive(final String path) {
        this.data = kor.loadBytes(path);
    }
    
    public ImageArchive(final byte[] data) {
        this.data = data;
    }
    
    public final Image createImage() {
        return Image.createImage(this.data, 0, this.data.length);
    }
    
    public final DataInputStream openChunk(final int chunkType) {
        int chunkOffset;
        if ((chunkOffset = this.findChunk(chunkType)) == -1) {
            return null;
        }
        // The payload starts 8 bytes past the chunk offset, after the length and type ints, and
        // the stream is bounded by the length field, so the trailing 4 bytes are left out.
        return new DataInputStream(new ByteArrayInputStream(this.data, chunkOffset + 8, ByteCodec.readInt(this.data, chunkOffset)));
    }
    
    public final int findChunk(final int chunkType) {
        // Starts at 8, the first chunk after an 8-byte header that is not itself a chunk.
        return this.findChunkFrom(chunkType, 8);
    }
    
    // Walks chunks laid out as [length][type][payload][4 bytes] until the IEND chunk.
    public final int findChunkFrom(final int chunkType, int i) {
        // Returns the offset of the matching chunk's length field; i must sit on a chunk boundary
        // and data must contain the terminating chunk. The terminator is tested only after the
        // match, so it can itself be found. Example: a chunk at 8 with length 13 puts the next one
        // at 8 + 13 + 12 = 33.
        while (true) {
            final int chunkLength = ByteCodec.readInt(this.data, i);
            final int currentType = ByteCodec.readInt(this.data, i + 4);
            if (currentType == chunkType) {
                break;
            }
            i = i + chunkLength + 12;
            if (currentType == 1229278788) {
                return -1;
            }
        }
        return i;
    }
    
    // Each entry holds the offset in the pack in its high 32 bits and the length in its low 32 bits.
    public static final Image[] loadImages(final long[] entries, final String path) {
        // Sorting a copy leaves the caller's array in its order, while loadEntries gets the
        // ascending offsets it needs.
        final long[] sorted = new long[entries.length];
        for (int i = 0; i < sorted.length; ++i) {
            sorted[i] = entries[i];
        }
        quickSort(sorted, 0, sorted.length - 1);
        final Object[] loaded = loadEntries(sorted, path, true);
        final Image[] images = new Image[loaded.length];
        // Example: entries {offset 500, offset 100} sort to {100, 500}, so loaded[1] fills
        // images[0] and loaded[0] fills images[1]. Entries that share an offset get the same
        // loaded object.
        for (int j = 0; j < entries.length; ++j) {
            for (int k = 0; k < sorted.length; ++k) {
                if (entries[j] >> 32 == sorted[k] >> 32) {
                    images[j] = (Image)loaded[k];
                    break;
                }
            }
        }
        return images;
    }
    
    public static final Image loadImage(final long entry, final String path) {
        final Object[] loaded;
        // A single entry needs no sorting; a null result comes from an IOException during loading.
        if ((loaded = loadEntries(new long[] { entry }, path, true)) != null) {
            return (Image)loaded[0];
        }
        return null;
    }
    
    /**
     * Same copy, sort and remap as loadImages, but each result is a byte array rather than an
     * Image.
     */
    public static final Object[] loadBlobs(final long[] entries, final String path) {
        final long[] sorted = new long[entries.length];
        for (int i = 0; i < sorted.length; ++i) {
            sorted[i] = entries[i];
        }
        quickSort(sorted, 0, sorted.length - 1);
        final Object[] loaded = loadEntries(sorted, path, false);
        final Object[] blobs = new Object[loaded.length];
        for (int j = 0; j < entries.length; ++j) {
            for (int k = 0; k < sorted.length; ++k) {
                if (entries[j] >> 32 == sorted[k] >> 32) {
                    blobs[j] = loaded[k];
                    break;
                }
            }
        }
        return blobs;
    }
    
    // Entries must be sorted by offset, since the stream is only read forward.
    private static Object[] loadEntries(final long[] entries, final String path, final boolean asImages) {
        // Returns null for null entries or on IOException. An IllegalArgumentException, such as
        // from undecodable image bytes, keeps the array but leaves that entry and all later ones
        // null. position counts the bytes consumed from the stream so far.
        Object[] results = null;
        if (entries != null) {
            int position = 0;
            InputStream inputStream = null;
            // Declared outside the try so the catch can report which entry failed.
            int k = 0;
            try {
                inputStream = kor.midlet.getClass().getResourceAsStream("/" + path);
                results = new Object[entries.length];
                for (k = 0; k < entries.length; ++k) {
                    int skipped;
                    // A zero entry gives null and leaves position unchanged.
                    if (entries[k] == 0L) {
                        results[k] = null;
                    }
                    else {
                        final long offset;
                        final long gap = (offset = entries[k] >> 32) - position;
                        final int length = (int)entries[k];
                        if (position != offset) {
                            // skip may skip fewer bytes than asked, so the rest are consumed one
                            // read at a time to land exactly on offset. Example: position 100,
                            // offset 500, skip returns 300, so 100 single reads follow.
                            if ((skipped = (int)inputStream.skip(gap)) < gap) {
                                for (int l = (int)gap - skipped; l > 0; --l) {
                                    inputStream.read();
                                }
                            }
                            position = (int)offset;
                        }
                        final byte[] buffer = new byte[length];
                        // A single read call may fill less than length bytes, so reads go on until
                        // the entry is full or the stream ends.
                        int filled = 0;
                        while (filled < length) {
                            final int read = inputStream.read(buffer, filled, length - filled);
                            if (read <= 0) {
                                break;
                            }
                            filled += read;
                        }
                        // position advances by the full length even if the stream ended early; the
                        // unread tail of buffer then stays zero.
                        position += length;
                        if (asImages) {
                            // A zero-length entry gives null instead of an image.
                            if (length > 0) {
                                results[k] = Image.createImage(buffer, 0, length);
                            }
                            else {
                                results[k] = null;
                            }
                        }
                        else {
                            // Each blob gets its own array of exactly length bytes.
                            final byte[] copy = new byte[length];
                            for (skipped = 0; skipped < length; ++skipped) {
                                copy[skipped] = buffer[skipped];
                            }
                            results[k] = copy;
                        }
                    }
                }
            }
            catch (IOException ioe) {
                results = null;
                System.out.println(ioe.getMessage());
            }
            catch (IllegalArgumentException ex) {
                System.out.println("IllegalArgumentException in korImage.loadDataFromPack: " + ex.getMessage());
                ex.printStackTrace();
                System.out.println("filename: " + path + ", j: " + k);
            }
            finally {
                // The stream is closed on every path, including after either caught exception.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    else {
                        System.out.println("input stream was null");
                    }
                }
                catch (Exception e) {
                    System.out.println("Error closing inputstream " + path);
                    e.printStackTrace();
                }
            }
        }
        return results;
    }
    
    // Sorts entries by their offset (high 32 bits).
    private static void quickSort(final long[] array, int i, int j) {
        // Sorts the inclusive range i..j in place, ordering by offset alone so the length bits
        // have no effect. Taking array[i] as pivot leaves a hole that values from the right and
        // left fill in turn; the pivot then drops into the last hole and each side is sorted
        // recursively.
        final int low = i;
        final int high = j;
        final long pivot = array[i];
        while (i < j) {
            while (array[j] >> 32 >= pivot >> 32 && i < j) {
                --j;
            }
            if (i != j) {
                array[i] = array[j];
                ++i;
            }
            while (array[i] >> 32 <= pivot >> 32 && i < j) {
                ++i;
            }
            if (i != j) {
                array[j] = array[i];
                --j;
            }
        }
        array[i] = pivot;
        if (low < i) {
            quickSort(array, low, i - 1);
        }
        if (high > i) {
            quickSort(array, i + 1, high);
        }
    }
}
