// Stand-in for media.gif.encoder.core.AnimatedGifEncoder (an animated GIF encoder library in the
// style of Kevin Weiner's AnimatedGifEncoder). Writes GIF89a: the first frame's size is the screen
// size, each frame gets its own median-cut palette (the first one doubles as the global table), a
// graphic control extension with the frame delay, LZW-compressed pixels, and a NETSCAPE2.0 loop
// extension when a repeat count is set.
package media.gif.encoder.core;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public class AnimatedGifEncoder {

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    /** -1: play once (no loop extension); 0: loop forever; n: loop n times. */
    private int repeat = -1;
    /** Frame delay in hundredths of a second. */
    private int delay;

    /** Starts a GIF written to os (which the caller closes). */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /** How often the animation repeats: 0 forever, -1 (the default) not at all. */
    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /** Delay of the frames added from now on, in milliseconds. */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /** Adds one frame; frames of another size than the first are scaled to it. */
    public boolean addFrame(Bitmap image) {
        if (image == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = image.getWidth();
                height = image.getHeight();
            }
            Bitmap frame = image;
            if (image.getWidth() != width || image.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(image, width, height, true);
            }
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            if (frame != image) {
                frame.recycle();
            }
            writeFrame(argb);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes one frame of width x height ARGB pixels (the header blocks first, for the first one). */
    private void writeFrame(int[] argb) throws IOException {
        Quantized q = quantize(argb);
        if (firstFrame) {
            writeLogicalScreen(q);
            writePalette(q);
            if (repeat >= 0) {
                writeNetscapeExt();
            }
        }
        writeGraphicCtrlExt(q);
        writeImageDesc(q, !firstFrame);
        if (!firstFrame) {
            writePalette(q);
        }
        new LzwEncoder(q.indices, q.depth).encode(out);
        firstFrame = false;
    }

    /** Ends the GIF (trailer) and flushes the stream. */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            if (firstFrame) {
                // No frame was added: an empty 1x1 screen without images.
                width = 1;
                height = 1;
                writeShort(width);
                writeShort(height);
                out.write(0);
                out.write(0);
                out.write(0);
            }
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- palette ----

    /** A frame reduced to at most 256 palette entries. */
    private static final class Quantized {
        byte[] indices;
        /** Palette as r,g,b bytes, padded to 2^depth entries. */
        byte[] palette;
        /** Bits per palette index (1..8). */
        int depth;
        /** Palette index of fully transparent pixels, or -1. */
        int transIndex = -1;
    }

    /**
     * Median cut over a 5-bit-per-channel histogram: boxes of colour cells are split at the
     * pixel-count median of their longest side until there are enough boxes; each box's entry is the
     * pixel-weighted mean of its cells. Pixels with alpha below 128 get their own transparent entry.
     */
    private static Quantized quantize(int[] argb) {
        int[] hist = new int[32768];
        long[] sumR = new long[32768];
        long[] sumG = new long[32768];
        long[] sumB = new long[32768];
        boolean hasTransparent = false;
        for (int c : argb) {
            if ((c >>> 24) < 128) {
                hasTransparent = true;
                continue;
            }
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int cell = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
            hist[cell]++;
            sumR[cell] += r;
            sumG[cell] += g;
            sumB[cell] += b;
        }
        int used = 0;
        for (int h : hist) {
            if (h > 0) {
                used++;
            }
        }
        int[] cells = new int[used];
        int k = 0;
        for (int i = 0; i < hist.length; i++) {
            if (hist[i] > 0) {
                cells[k++] = i;
            }
        }

        int maxColors = hasTransparent ? 255 : 256;
        // Boxes are ranges [start, end) of the cells array.
        int[] boxStart = new int[maxColors];
        int[] boxEnd = new int[maxColors];
        int boxes = 0;
        if (used > 0) {
            boxStart[0] = 0;
            boxEnd[0] = used;
            boxes = 1;
        }
        while (boxes < maxColors) {
            // Split the box with the most pixels among those with more than one cell.
            int best = -1;
            long bestCount = 0;
            for (int i = 0; i < boxes; i++) {
                if (boxEnd[i] - boxStart[i] < 2) {
                    continue;
                }
                long count = 0;
                for (int j = boxStart[i]; j < boxEnd[i]; j++) {
                    count += hist[cells[j]];
                }
                if (count > bestCount) {
                    bestCount = count;
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            int s = boxStart[best], e = boxEnd[best];
            int[] min = {31, 31, 31};
            int[] max = {0, 0, 0};
            for (int j = s; j < e; j++) {
                for (int ch = 0; ch < 3; ch++) {
                    int v = channel(cells[j], ch);
                    if (v < min[ch]) min[ch] = v;
                    if (v > max[ch]) max[ch] = v;
                }
            }
            int axis = 0;
            for (int ch = 1; ch < 3; ch++) {
                if (max[ch] - min[ch] > max[axis] - min[axis]) {
                    axis = ch;
                }
            }
            sortByChannel(cells, s, e, axis);
            long half = bestCount / 2, acc = 0;
            int cut = s + 1;
            for (int j = s; j < e - 1; j++) {
                acc += hist[cells[j]];
                cut = j + 1;
                if (acc >= half) {
                    break;
                }
            }
            boxEnd[best] = cut;
            boxStart[boxes] = cut;
            boxEnd[boxes] = e;
            boxes++;
        }

        int entries = boxes + (hasTransparent ? 1 : 0);
        int depth = 1;
        while ((1 << depth) < entries) {
            depth++;
        }
        Quantized q = new Quantized();
        q.depth = depth;
        q.palette = new byte[3 * (1 << depth)];
        int[] cellIndex = new int[32768];
        for (int i = 0; i < boxes; i++) {
            long n = 0, r = 0, g = 0, b = 0;
            for (int j = boxStart[i]; j < boxEnd[i]; j++) {
                int cell = cells[j];
                n += hist[cell];
                r += sumR[cell];
                g += sumG[cell];
                b += sumB[cell];
                cellIndex[cell] = i;
            }
            q.palette[3 * i] = (byte) (r / n);
            q.palette[3 * i + 1] = (byte) (g / n);
            q.palette[3 * i + 2] = (byte) (b / n);
        }
        if (hasTransparent) {
            q.transIndex = boxes;
        }
        q.indices = new byte[argb.length];
        for (int p = 0; p < argb.length; p++) {
            int c = argb[p];
            if ((c >>> 24) < 128) {
                q.indices[p] = (byte) q.transIndex;
            } else {
                int cell = ((((c >> 16) & 0xff) >> 3) << 10) | ((((c >> 8) & 0xff) >> 3) << 5) | ((c & 0xff) >> 3);
                q.indices[p] = (byte) cellIndex[cell];
            }
        }
        return q;
    }

    private static int channel(int cell, int ch) {
        return (cell >> (10 - 5 * ch)) & 31;
    }

    private static void sortByChannel(int[] cells, int from, int to, final int axis) {
        Integer[] boxed = new Integer[to - from];
        for (int i = from; i < to; i++) {
            boxed[i - from] = cells[i];
        }
        java.util.Arrays.sort(boxed, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return channel(a, axis) - channel(b, axis);
            }
        });
        for (int i = from; i < to; i++) {
            cells[i] = boxed[i - from];
        }
    }

    // ---- blocks ----

    private void writeLogicalScreen(Quantized q) throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table present, 8 bits colour resolution, table size 2^depth
        out.write(0x80 | 0x70 | (q.depth - 1));
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicCtrlExt(Quantized q) throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        int transp = q.transIndex >= 0 ? 1 : 0;
        // disposal: 2 (restore to background) when the frame has see-through pixels, else 1 (leave)
        int disposal = transp == 1 ? 2 : 1;
        out.write((disposal << 2) | transp);
        writeShort(delay);
        out.write(transp == 1 ? q.transIndex : 0);
        out.write(0);
    }

    private void writeImageDesc(Quantized q, boolean localTable) throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(localTable ? (0x80 | (q.depth - 1)) : 0);
    }

    private void writePalette(Quantized q) throws IOException {
        out.write(q.palette, 0, q.palette.length);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    // ---- LZW ----

    /** GIF-flavoured LZW: variable code width up to 12 bits, clear code when the table is full. */
    private static final class LzwEncoder {
        private static final int MAX_BITS = 12;
        private static final int TABLE_SIZE = 1 << 14;

        private final byte[] pixels;
        private final int minCodeSize;
        private final int[] hashKeys = new int[TABLE_SIZE];
        private final int[] hashCodes = new int[TABLE_SIZE];

        private OutputStream os;
        private final byte[] block = new byte[255];
        private int blockLen;
        private int bitBuffer;
        private int bitCount;

        LzwEncoder(byte[] pixels, int depth) {
            this.pixels = pixels;
            this.minCodeSize = Math.max(2, depth);
        }

        void encode(OutputStream os) throws IOException {
            this.os = os;
            os.write(minCodeSize);
            int clear = 1 << minCodeSize;
            int eoi = clear + 1;
            int codeSize = minCodeSize + 1;
            int next = clear + 2;
            resetTable();
            writeCode(clear, codeSize);
            if (pixels.length > 0) {
                int prefix = pixels[0] & 0xff;
                for (int i = 1; i < pixels.length; i++) {
                    int k = pixels[i] & 0xff;
                    int key = (prefix << 8) | k;
                    int slot = find(key);
                    if (hashKeys[slot] == key) {
                        prefix = hashCodes[slot];
                        continue;
                    }
                    writeCode(prefix, codeSize);
                    if (next == (1 << codeSize) && codeSize < MAX_BITS) {
                        codeSize++;
                    }
                    if (next < (1 << MAX_BITS)) {
                        hashKeys[slot] = key;
                        hashCodes[slot] = next++;
                    } else {
                        writeCode(clear, codeSize);
                        resetTable();
                        codeSize = minCodeSize + 1;
                        next = clear + 2;
                    }
                    prefix = k;
                }
                writeCode(prefix, codeSize);
                if (next == (1 << codeSize) && codeSize < MAX_BITS) {
                    codeSize++;
                }
            }
            writeCode(eoi, codeSize);
            if (bitCount > 0) {
                addByte(bitBuffer & 0xff);
            }
            flushBlock();
            os.write(0); // block terminator
        }

        private void resetTable() {
            java.util.Arrays.fill(hashKeys, -1);
        }

        /** The slot holding key, or the empty slot where it belongs. */
        private int find(int key) {
            int slot = (key * 0x9E3779B1 >>> 18) & (TABLE_SIZE - 1);
            while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
                slot = (slot + 1) & (TABLE_SIZE - 1);
            }
            return slot;
        }

        private void writeCode(int code, int size) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                addByte(bitBuffer & 0xff);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void addByte(int b) throws IOException {
            block[blockLen++] = (byte) b;
            if (blockLen == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLen > 0) {
                os.write(blockLen);
                os.write(block, 0, blockLen);
                blockLen = 0;
            }
        }
    }
}
