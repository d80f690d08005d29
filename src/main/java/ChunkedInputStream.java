/*
 * Reads the whole source stream into memory when constructed, then serves all reads from that
 * copy. Data sits in 1024-byte arrays, so position >>> 10 picks the chunk and position & 1023 the
 * offset inside it. Every read, skip and available call moves or checks position against total,
 * the number of bytes buffered. close drops the chunks, after which both read methods throw
 * IOException.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {
    public int position;
    public Object[] chunks;
    public int total;

    public ChunkedInputStream(InputStream source) {
        this.fill(source);
    }

    // Buffers the whole source in 1024-byte chunks; the chunk table doubles when it is full.
    private void fill(InputStream source) {
        // 64 chunks hold 64 KiB before the table first doubles to 128.
        this.chunks = new Object[64];
        int remaining = 0;
        int chunkIdx = -1;
        int offset = 0;

        try {
            while (true) {
                if (remaining <= 0) {
                    if (++chunkIdx == this.chunks.length) {
                        Object[] grown = new Object[chunkIdx << 1];
                        System.arraycopy(this.chunks, 0, grown, 0, chunkIdx);
                        this.chunks = grown;
                    }
                    offset = 0;
                    // Each chunk is filled completely before the next is allocated, so every chunk
                    // but the last is full; shift-and-mask addressing in read depends on that.
                    remaining = 1024;
                    this.chunks[chunkIdx] = new byte[1024];
                }

                int read = source.read((byte[])this.chunks[chunkIdx], offset, remaining);
                // A read of 0 bytes adds nothing and loops again; only -1 ends the fill.
                if (read > 0) {
                    remaining -= read;
                    this.total += read;
                    offset += read;
                }

                if (read == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            // A failed source is not served as complete data: every read throws, as after close.
            this.chunks = null;
        }
    }

    public final int read() throws IOException {
        if (this.chunks == null) {
            throw new IOException();
        } else if (this.position >= this.total) {
            return -1;
        } else {
            int chunkIdx = this.position >>> 10;
            int offset = this.position & 1023;
            ++this.position;
            // Masking returns the byte as 0–255, so a stored byte never looks like the -1 end
            // marker.
            return ((byte[])this.chunks[chunkIdx])[offset] & 255;
        }
    }

    public final int read(byte[] buf) throws IOException {
        return this.read(buf, 0, buf.length);
    }

    public final int read(byte[] buf, int off, int len) throws IOException {
        if (buf == null) {
            throw new NullPointerException();
        } else if (this.chunks == null) {
            throw new IOException();
        } else {
            int remaining = this.total - this.position;
            if (remaining <= 0) {
                return -1;
            } else {
                if (len > remaining) {
                    len = remaining;
                }
                // A non-positive len returns 0 without moving position.
                if (len <= 0) {
                    return 0;
                }

                int chunkStart = this.position >>> 10;
                int offsetStart = this.position & 1023;
                // position is first moved to the last byte to be copied, to find the chunk and
                // offset where the copy ends. For example, position 1000 and len 100 end at 1099,
                // which is chunk 1, offset 75: 24 bytes come from chunk 0 and 76 from chunk 1.
                this.position += len - 1;
                int chunkEnd = this.position >>> 10;
                int offsetEnd = this.position & 1023;
                ++this.position;
                if (chunkEnd > chunkStart) {
                    int firstLen = 1024 - offsetStart;
                    System.arraycopy((byte[])this.chunks[chunkStart], offsetStart, buf, off, firstLen);
                    off += firstLen;

                    // Full chunks strictly between the first and last are copied whole.
                    for(int i = chunkStart + 1; i < chunkEnd; off += 1024) {
                        System.arraycopy((byte[])this.chunks[i], 0, buf, off, 1024);
                        ++i;
                    }

                    System.arraycopy((byte[])this.chunks[chunkEnd], 0, buf, off, offsetEnd + 1);
                } else {
                    System.arraycopy((byte[])this.chunks[chunkStart], offsetStart, buf, off, len);
                }

                return len;
            }
        }
    }

    public final long skip(long n) throws IOException {
        // A skip to or past the end stops at the end and returns the bytes really skipped.
        if (n > this.total - this.position) {
            n = this.total - this.position;
        }
        this.position = (int)((long)this.position + n);
        return n;
    }

    public final int available() throws IOException {
        // Computed from the counters alone, without touching the chunks.
        return this.total - this.position;
    }

    public final void close() throws IOException {
        this.chunks = null;
    }
}
