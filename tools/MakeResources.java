/*
 * Builds placeholder resource files under OUT. The outputs are one-colour indexed PNGs, pack files
 * made of PNG blobs each padded to an exact byte length, bitmap-font PNGs that carry an extra fONT
 * chunk, a string table read from a tab-separated text file, fixed config and property bytes,
 * binary lake maps, empty MIDI files and an AMR file. main drives every step. Each image goes
 * through flat or font, which build the raw filtered scanlines and pass them to png. png then
 * emits the chunks one after another through chunk. Every output passes through write, so OUT has
 * to exist before the first write; main creates it first.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Makes the placeholder resources in src/main/resources: blank flat-colour art, the packs with
 * each blob padded to its exact length, the three bitmap fonts, en.lcs from tools/en.txt,
 * device.cfg, jad.props, the lake maps and silent sounds.
 * Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {
    /**
     * A relative path, so it resolves against the working directory, as does tools/en.txt in
     * strings().
     */
    static final File OUT = new File("src/main/resources");

    // Stand-alone images: name, width, height, colour.
    static final Object[][] IMAGES = {
        {"title_scrn.png", 240, 320, 0x1d4f7a}, {"button.png", 80, 18, 0x303030},
        {"widget.png", 60, 22, 0x2a3a4a}, {"iclear.png", 16, 16, 0xf0c020},
        {"icloud.png", 16, 16, 0x9098a0}, {"irain.png", 16, 16, 0x4060a0},
        {"popradar.png", 60, 60, 0x103020}, {"radarfish.png", 6, 4, 0x60ff60},
        {"radarfish2.png", 6, 4, 0xff6060}, {"boat-3.png", 60, 24, 0x8a5a2a},
        {"top_lifebar.png", 100, 10, 0x404040}, {"bttm_fight_widget-3.png", 240, 30, 0x283848},
        {"right_lifebar.png", 12, 100, 0x404040}, {"skybright.png", 120, 70, 0x6aa0d8},
        {"horibright.png", 120, 20, 0x3a6a3a}, {"watertexture.png", 120, 200, 0x1f5b8f},
        {"fish_shadow01.png", 20, 8, 0x143c5c}, {"fish_shadow02.png", 20, 8, 0x143c5c},
        {"pop2.png", 120, 16, 0x2a2a4a}, {"pop3.png", 60, 19, 0x303850},
        {"pop4.png", 240, 36, 0x5a1010}, {"pop5.png", 60, 19, 0x605020},
        {"diamondblack.png", 8, 8, 0x202020}, {"diamondblue.png", 8, 8, 0x2040c0},
        {"diamondwhite.png", 8, 8, 0xe0e0e0}, {"menu_bg.png", 240, 300, 0x7a0a0a},
        {"unselected_left_end.png", 8, 18, 0x502020}, {"unselected_right_end.png", 8, 18, 0x502020},
        {"selected_right_end.png", 8, 18, 0xc03030}, {"menu_banner.png", 84, 60, 0x5a1010},
        {"menu_corner.png", 20, 20, 0x5a1010}, {"tickerespn.png", 40, 16, 0xa01818},
        {"trophysmall.png", 30, 30, 0xd0a020}, {"d1s.png", 10, 10, 0xffffff},
        {"more.png", 72, 18, 0xe0e0e0},
    };

    // Packs: each entry is length, width, height, colour, in offset order with no gaps. The
    // font blobs are marked with width 0 and made by font().
    static final int[][] RES = {
        {611, 56, 56, 0x3a7a3a}, {649, 56, 56, 0x7a3a7a}, {902, 56, 56, 0x7a7a3a}, {736, 56, 56, 0x3a3a7a},
        {684, 56, 56, 0x7a3a3a}, {466, 56, 56, 0x3a7a7a}, {561, 56, 56, 0x5a5a5a}, {494, 56, 56, 0x8a6a2a},
        {306, 56, 56, 0x6a4a2a}, {296, 56, 56, 0x6a5a2a}, {327, 56, 56, 0x6a6a2a}, {420, 56, 56, 0x6a7a2a},
    };
    /**
     * Four-element entries are {length, width, height, colour}; pack sends them to flat, which
     * pads each PNG to exactly that length.
     */
    static final int[][] RES1 = {
        {3478, 200, 150, 0x2a6a9a}, {729, 107, 81, 0x2a5a8a}, {1402, 107, 81, 0x3a7aaa}, {230, 12, 12, 0x808080},
        {2134, 200, 150, 0x2a7a8a}, {408, 107, 81, 0x2a5a8a}, {862, 107, 81, 0x3a7aaa}, {2411, 200, 150, 0x2a5a9a},
        {543, 107, 81, 0x2a5a8a}, {974, 107, 81, 0x3a7aaa}, {162, 12, 12, 0x40c040},
    };
    /**
     * One-element entries give only a length; pack draws each as a 24x24 image whose colour steps
     * through a running shade.
     */
    static final int[][] RES2 = {
        {580}, {420}, {5312}, {3480}, {135}, {140}, {137}, {125}, {801}, {618}, {1749}, {359}, {405}, {337},
        {304}, {2180}, {1501}, {1679}, {1175}, {1808}, {1276}, {2118}, {1482}, {692}, {507}, {372}, {295},
        {253}, {217}, {1576}, {1209}, {8588}, {6158}, {633}, {366},
    };
    static final int[][] RES3 = {
        {133, 40, 90, 0x5a3a1a}, {151, 40, 90, 0x5a3a1a}, {148, 40, 90, 0x5a3a1a},
        {173, 30, 60, 0xd0d0d0}, {274, 30, 60, 0xd0d0d0}, {300, 30, 60, 0xd0d0d0}, {244, 30, 60, 0xd0d0d0},
        {236, 30, 60, 0xd0d0d0},
    };
    /**
     * Two-element entries are {length, kind} and go to font(): kind 0 makes the arrows, 1 the bold
     * font and 2 the plain font.
     */
    static final int[][] RES4 = {
        {1136, 0}, {1561, 200, 60, 0xc02020}, {173, 20, 10, 0x60a0c0}, {219, 20, 10, 0x60a0c0},
        {361, 20, 10, 0x60a0c0}, {487, 20, 10, 0x60a0c0}, {934, 16, 16, 0xe0e0e0}, {822, 16, 16, 0xc0c0c0},
        {539, 16, 16, 0xa0a0a0}, {849, 16, 16, 0x808080}, {1003, 16, 16, 0x606060}, {757, 1}, {647, 2},
    };
    static final int[][] RES5 = {
        {151, 8, 8, 0x404040}, {10352, 240, 143, 0x3a3028}, {2977, 240, 49, 0x4a4038},
        {255, 8, 20, 0x2a5a2a}, {296, 8, 20, 0x2a5a2a}, {308, 8, 20, 0x2a5a2a}, {320, 8, 20, 0x2a5a2a},
    };
    static final int[][] RES6 = {
        {368}, {362}, {511}, {493}, {453}, {468}, {608}, {700}, {723}, {585}, {825}, {663}, {685}, {763},
        {674}, {741}, {720}, {601},
    };
    static final int[][] RES7 = {
        {6745, 150, 180, 0x2a4a2a}, {2956, 60, 30, 0x4a4a2a}, {472, 60, 60, 0x3a6a3a}, {481, 70, 70, 0x3a6a3a},
        {493, 80, 80, 0x3a6a3a},
    };
    static final int[][] RES9 = {
        {592, 200, 30, 0x5a1010}, {1016, 80, 40, 0xd0a020}, {366, 30, 30, 0x404060}, {532, 30, 30, 0x404060},
        {647, 30, 30, 0x404060}, {506, 30, 30, 0x404060}, {631, 30, 30, 0x404060}, {484, 30, 30, 0x404060},
        {3709, 220, 120, 0x202838}, {1355, 60, 30, 0x303030}, {1328, 60, 30, 0x303030}, {1421, 60, 30, 0x303030},
    };

    // 5x7 glyphs for codes 32..126, five column bytes each, bit 0 the top row.
    static final String GLYPHS =
        "0000000000" + "00005f0000" + "0007000700" + "147f147f14" + "242a7f2a12" + "2313086462" + "3649552250"
        + "0005030000" + "001c224100" + "0041221c00" + "082a1c2a08" + "08083e0808" + "0050300000" + "0808080808"
        + "0060600000" + "2010080402" + "3e5149453e" + "00427f4000" + "4261514946" + "2141454b31" + "1814127f10"
        + "2745454539" + "3c4a494930" + "0171090503" + "3649494936" + "064949291e" + "0036360000" + "0056360000"
        + "0814224100" + "1414141414" + "0041221408" + "0201510906" + "324979413e" + "7e1111117e" + "7f49494936"
        + "3e41414122" + "7f4141221c" + "7f49494941" + "7f09090101" + "3e41415132" + "7f0808087f" + "00417f4100"
        + "2040413f01" + "7f08142241" + "7f40404040" + "7f0204027f" + "7f0408107f" + "3e4141413e" + "7f09090906"
        + "3e4151215e" + "7f09192946" + "4649494931" + "01017f0101" + "3f4040403f" + "1f2040201f" + "7f2018207f"
        + "6314081463" + "0304780403" + "6151494543" + "00007f4141" + "0204081020" + "41417f0000" + "0402010204"
        + "4040404040" + "0001020400" + "2054545478" + "7f48444438" + "3844444420" + "384444487f" + "3854545418"
        + "087e090102" + "081454543c" + "7f08040478" + "00447d4000" + "2040443d00" + "007f102844" + "00417f4000"
        + "7c04180478" + "7c08040478" + "3844444438" + "7c14141408" + "081414187c" + "7c08040408" + "4854545420"
        + "043f444020" + "3c4040207c" + "1c2040201c" + "3c4030403c" + "4428102844" + "0c5050503c" + "4464544c44"
        + "0008364100" + "00007f0000" + "0041360800" + "0804081008";

    public static void main(String[] args) throws IOException {
        // FileOutputStream in write() fails if the directory is missing, so this must run before
        // any file is written.
        OUT.mkdirs();
        for (Object[] image : IMAGES) {
            // A length of 0 turns padding off, so each stand-alone image keeps its natural
            // compressed size.
            write((String) image[0], flat((Integer) image[1], (Integer) image[2], (Integer) image[3], 0));
        }
        // Each pack file is only its blobs written back to back, with no index, so blob offsets
        // come purely from the listed lengths.
        pack("res", RES);
        pack("res1", RES1);
        pack("res2", RES2);
        pack("res3", RES3);
        pack("res4", RES4);
        pack("res5", RES5);
        pack("res6", RES6);
        pack("res7", RES7);
        pack("res9", RES9);
        write("en.lcs", strings());
        // unused int, left soft key -6, right soft key -7, no extra key; sound, music, no vibration,
        // pause through pauseApp/startApp, soft keys not swapped
        write("device.cfg", new byte[] {0, 0, 0, 0, -1, -1, -1, -6, -1, -1, -1, -7, 0, 0, 0, 0, 1, 1, 0, 0, 0});
        // ISO-8859-1 writes each character as exactly one byte.
        write("jad.props", "korRoot: Fishing\nMIDlet-Version: 1.0.0\n".getBytes(StandardCharsets.ISO_8859_1));
        // The three maps differ only through the lake argument, which shifts every cast slot 4
        // pixels right per lake.
        write("toho.map", map(0));
        write("castaic.map", map(1));
        write("oneida.map", map(2));
        // A minimal standard MIDI file: an MThd header of length 6 giving format 0, one track and
        // 0x60 ticks per quarter note, then a 4-byte MTrk holding only delta 0 and the
        // end-of-track meta event FF 2F 00.
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0};
        // Every tune file receives the same bytes.
        String[] tunes = {"f1_theme.mid", "cast.mid", "menu.mid", "winner.mid", "slide.mid", "toggle.mid", "trophy3.mid"};
        for (String tune : tunes) {
            write(tune, midi);
        }
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        // The AMR-NB magic header, which begins the single-channel AMR file format.
        amr.write("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int frame = 0; frame < 5; frame++) {
            // 0x3c is the AMR-NB frame header for the 12.2 kbit/s mode, whose frames carry 31 data
            // bytes, so each frame here takes 32 bytes and the file 6 + 5 * 32 = 166.
            amr.write(0x3c);
            amr.write(new byte[31]);
        }
        write("water.amr", amr.toByteArray());
    }

    static void write(String name, byte[] data) throws IOException {
        // Replaces any existing file of that name; try-with-resources closes the stream even when
        // the write fails.
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
            out.write(data);
        }
    }

    static void pack(String name, int[][] blobs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // shade lives only within one call, so every pack's length-only blobs start from the same
        // colour sequence.
        int shade = 0;
        for (int[] blob : blobs) {
            byte[] png;
            if (blob.length == 2) {
                png = font(blob[1], blob[0]);
            } else if (blob.length == 1) {
                // Steps each channel by 0x13 and keeps it at or below 0x7f, so adding 0x404040
                // never carries between channels: per channel 0x13, 0x26, and so on up to 0x72,
                // and then the seventh step gives 0x85 & 0x7f = 0x05.
                shade = (shade + 0x131313) & 0x7f7f7f;
                png = flat(24, 24, 0x404040 + shade, blob[0]);
            } else {
                png = flat(blob[1], blob[2], blob[3], blob[0]);
            }
            out.write(png);
        }
        write(name, out.toByteArray());
    }

    /** A one-colour image, padded to length bytes when length is not 0. */
    static byte[] flat(int w, int h, int rgb, int length) throws IOException {
        // Bit depth 1 with one filter byte (0, None) per row, followed by ceil(w / 8) data bytes,
        // all zero, so every pixel is palette index 0, the given colour. Example: 80x18 gives (1 +
        // 10) * 18 = 198 bytes.
        byte[] rows = new byte[(1 + (w + 7) / 8) * h];
        // transparent is -1, so no tRNS chunk is written and the image stays opaque.
        return png(w, h, 1, new int[] {rgb}, -1, rows, null, length);
    }

    /**
     * Font 0 is the arrows (codes 'F' to 'P'), 1 the header font (bold) and 2 the default font,
     * its glyphs in palette entry 1, white, so the red variant can be made from it.
     */
    static byte[] font(int kind, int length) throws IOException {
        // Arrows cover codes 'F' to 'P', which is 11 cells; the text fonts cover printable ASCII
        // 32 to 126, which is 95 cells.
        int first = kind == 0 ? 'F' : 32;
        int last = kind == 0 ? 'P' : 126;
        // The bold font needs one extra column because each lit pixel is also set one to the
        // right.
        int cell = kind == 0 ? 16 : kind == 1 ? 6 : 5;
        int height = kind == 0 ? 16 : 8;
        // The arrows use 2 bits per pixel so they can reach four palette entries; text needs only
        // index 0 or 1.
        int depth = kind == 0 ? 2 : 1;
        int count = last - first + 1;
        // Strip widths: plain 95 * 5 = 475, bold 95 * 6 = 570 and arrows 11 * 16 = 176 pixels.
        int w = count * cell;
        int[][] pixels = new int[height][w];
        for (int c = first; c <= last; c++) {
            int x0 = (c - first) * cell;
            if (kind == 0) {
                arrow(pixels, x0, c);
                continue;
            }
            for (int col = 0; col < 5; col++) {
                // Each glyph takes 10 hex characters, two per column, so for code 33 column 2
                // reads characters 14 to 16.
                int bits = Integer.parseInt(GLYPHS.substring((c - 32) * 10 + col * 2, (c - 32) * 10 + col * 2 + 2), 16);
                for (int row = 0; row < 7; row++) {
                    if ((bits >> row & 1) != 0) {
                        pixels[row][x0 + col] = 1;
                        if (kind == 1) {
                            // col is at most 4, so x0 + col + 1 stays within the 6-wide bold cell
                            // and never reaches the next glyph.
                            pixels[row][x0 + col + 1] = 1;
                        }
                    }
                }
            }
        }
        // Bytes per row before the filter byte: the plain font gives (475 + 7) / 8 = 60 and the
        // arrows give (176 * 2 + 7) / 8 = 44.
        int stride = (w * depth + 7) / 8;
        byte[] rows = new byte[(stride + 1) * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < w; x++) {
                int bit = x * depth;
                // PNG packs pixels from the most significant bit down. At depth 2 pixel x = 1
                // starts at bit 2 and is shifted left by 8 - 2 - 2 = 4. The filter byte at the
                // start of each row stays 0.
                rows[y * (stride + 1) + 1 + bit / 8] |= pixels[y][x] << (8 - depth - bit % 8);
            }
        }
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        chunk.write(0);
        chunk.write(height);
        chunk.write(1);
        chunk.write(height);
        chunk.write(1);
        chunk.write(0);
        // 24 bytes hold 192 flags, one per code from 32 to 223. For 'F' (70) the byte is 70 >> 3 -
        // 4 = 4 and the mask is 0x80 >>> 6 = 0x02.
        byte[] present = new byte[24];
        for (int c = first; c <= last; c++) {
            present[(c >> 3) - 4] |= 0x80 >>> (c & 7);
        }
        chunk.write(present);
        chunk.write(1);
        chunk.write(cell);
        // Index 0 is made fully transparent by the tRNS chunk that png writes when transparent is
        // 0, so only the glyph pixels show.
        int[] palette = kind == 0 ? new int[] {0, 0xffffff, 0xffe020, 0xe02020} : new int[] {0, 0xffffff};
        return png(w, height, depth, palette, 0, rows, chunk.toByteArray(), length);
    }

    /** Up, down, left, right, fire; F to J drawn in yellow, K to O in white, P a red cross. */
    static void arrow(int[][] p, int x0, int c) {
        // The % 5 gives 'F' to 'J' and 'K' to 'O' the same five shapes, so 'L' is (76 - 70) % 5 =
        // 1, a down arrow. Colours 1 to 3 are indexes into the arrow palette in font().
        int kind = c == 'P' ? 5 : (c - 'F') % 5;
        int colour = c == 'P' ? 3 : c < 'K' ? 2 : 1;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int u = x - 8, v = y - 8;
                boolean on;
                switch (kind) {
                    // Up arrow: from row 2 to row 7 the head's half-width grows as y - 2, and rows
                    // 8 to 13 form a shaft of half-width 2. Cases 1 to 3 mirror or transpose this
                    // shape.
                    case 0: on = y >= 2 && y < 14 && Math.abs(u) <= (y < 8 ? y - 2 : 2); break;
                    case 1: on = y >= 2 && y < 14 && Math.abs(u) <= (y >= 8 ? 13 - y : 2); break;
                    case 2: on = x >= 2 && x < 14 && Math.abs(v) <= (x < 8 ? x - 2 : 2); break;
                    case 3: on = x >= 2 && x < 14 && Math.abs(v) <= (x >= 8 ? 13 - x : 2); break;
                    // A disc of radius 6 centred on (8, 8).
                    case 4: on = u * u + v * v <= 36; break;
                    // Two diagonals, each three pixels thick, crossing at the centre between
                    // columns 2 and 13.
                    default: on = x > 1 && x < 14 && (Math.abs(x - y) <= 1 || Math.abs(x + y - 15) <= 1);
                }
                if (on) {
                    p[y][x0 + x] = colour;
                }
            }
        }
    }

    static byte[] png(int w, int h, int depth, int[] palette, int transparent, byte[] rows, byte[] font, int length)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        // Colour type 3 means palette-indexed; compression, filter and interlace are 0, the only
        // standard compression and filter method and no interlacing.
        d.write(new byte[] {(byte) depth, 3, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        byte[] plte = new byte[palette.length * 3];
        for (int i = 0; i < palette.length; i++) {
            plte[i * 3] = (byte) (palette[i] >> 16);
            plte[i * 3 + 1] = (byte) (palette[i] >> 8);
            plte[i * 3 + 2] = (byte) palette[i];
        }
        chunk(out, "PLTE", plte);
        if (transparent == 0) {
            // A single alpha of 0 for palette index 0; any other transparent value writes no tRNS
            // chunk.
            chunk(out, "tRNS", new byte[] {0});
        }
        if (font != null) {
            // Under PNG's case rules the lowercase first letter makes fONT an ancillary chunk,
            // which standard decoders skip.
            chunk(out, "fONT", font);
        }
        // Deflater's default zlib wrapping is the format IDAT requires; level 9 is maximum
        // compression.
        Deflater deflater = new Deflater(9);
        deflater.setInput(rows);
        deflater.finish();
        byte[] buf = new byte[rows.length + 64];
        int n = deflater.deflate(buf);
        byte[] idat = new byte[n];
        // Trims the buffer down to the n compressed bytes actually produced.
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        if (length > 0) {
            // The 24 covers the 12 bytes of paDd overhead and the 12-byte IEND chunk, so the blob
            // ends exactly at length. Example: 100 bytes so far with length 611 gives pad 487,
            // then 100 + 499 + 12 = 611.
            int pad = length - out.size() - 24;
            if (pad < 0) {
                // The padding cannot shrink an image, so a listed length below its natural size
                // stops the whole run.
                throw new IOException("blob of " + length + " bytes is too small for a " + w + "x" + h + " image");
            }
            // paDd is ancillary, private and safe-to-copy under the PNG chunk-name case rules, so
            // decoders ignore the filler.
            chunk(out, "paDd", new byte[pad]);
        }
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        // Each chunk is a big-endian length, the four-byte type, the data and a CRC-32 taken over
        // the type and data only.
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The cast keeps the low 32 bits of the unsigned CRC value that writeInt needs.
        d.writeInt((int) crc.getValue());
    }

    static byte[] strings() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (String line : Files.readAllLines(new File("tools/en.txt").toPath(), StandardCharsets.ISO_8859_1)) {
            // Lines starting with # and blank lines are skipped.
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            // A line that has no tab makes indexOf return -1, and substring then throws.
            int tab = line.indexOf('\t');
            // Each entry is a big-endian short id followed by writeUTF's two-byte length and
            // modified UTF-8 text.
            d.writeShort(Integer.parseInt(line.substring(0, tab)));
            // A literal backslash-n in the source text becomes a real newline.
            d.writeUTF(line.substring(tab + 1).replace("\\n", "\n"));
        }
        // A short 0 closes the list.
        d.writeShort(0);
        return out.toByteArray();
    }

    /** Six maps, one a spot: no fish-type nibbles, eight cast slots over the water, no sprites. */
    static byte[] map(int lake) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        // Layout: an int 0, the count 6, six record offsets, then six records each made of an int
        // 0, the slot count 8 and eight packed positions.
        d.writeInt(0);
        d.writeInt(6);
        for (int i = 0; i < 6; i++) {
            // Offsets skip the two header ints and the six offset ints (8 + 24), and each record
            // then takes (2 + 8) * 4 = 40 bytes, so record 2 starts at 112.
            d.writeInt(8 + 6 * 4 + i * 40);
        }
        for (int i = 0; i < 6; i++) {
            d.writeInt(0);
            d.writeInt(8);
            for (int slot = 0; slot < 8; slot++) {
                // Lake 1, slot 3 gives x = 30 + 126 + 4 = 160; the largest value is 30 + 294 + 8 =
                // 332.
                int x = 30 + slot * 42 + lake * 4;
                // y cycles through 150, 175 and 200, with the phase shifted per record: record 1,
                // slot 0 gives 175.
                int y = 150 + (slot + i) % 3 * 25;
                // y goes in the high 16 bits and x in the low 16; both stay well under 65536, so
                // the halves never overlap.
                d.writeInt(y << 16 | x);
            }
        }
        return out.toByteArray();
    }
}
