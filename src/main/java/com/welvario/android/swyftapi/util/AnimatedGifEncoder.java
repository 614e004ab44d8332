package com.welvario.android.swyftapi.util;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an animated GIF89a: start(stream), then per frame setDelay (for the frames that follow)
 * and addFrame, then finish. The first frame sets the image size; every frame carries its own
 * 256-entry colour table (the frame's exact colours, or a median-cut reduction of them) and
 * LZW-compressed pixels. The animation loops forever.
 */
public class AnimatedGifEncoder {

    private static final int MAX_CODES = 4096;

    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;
    private int width;
    private int height;
    private int delay = 0;                  // in hundredths of a second
    private boolean hasTransparent = false;
    private int transparent;

    /**
     * Sets the display time, in milliseconds, of the frames added after this call.
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /**
     * Pixels of this ARGB colour are written transparent; a colour with zero alpha stands for
     * every pixel under half opacity.
     */
    public void setTransparent(int color) {
        transparent = color;
        hasTransparent = true;
    }

    /**
     * Writes the GIF signature to os. Returns false if it could not be written.
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        started = true;
        return true;
    }

    /**
     * Appends one frame. Returns false if the encoder is not started or the frame could not be
     * written.
     */
    public boolean addFrame(Bitmap image) {
        if (image == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = image.getWidth();
                height = image.getHeight();
                writeLogicalScreenDescriptor();
                writeLoopExtension();
                firstFrame = false;
            }
            int w = Math.min(image.getWidth(), width);
            int h = Math.min(image.getHeight(), height);
            int[] pixels = new int[w * h];
            image.getPixels(pixels, 0, w, 0, 0, w, h);

            int[] palette = new int[256];
            byte[] indexed = new byte[pixels.length];
            int transIndex = quantize(pixels, palette, indexed);

            writeGraphicControlExtension(transIndex);
            writeImageDescriptor(w, h);
            for (int color : palette) {
                out.write((color >> 16) & 0xff);
                out.write((color >> 8) & 0xff);
                out.write(color & 0xff);
            }
            writeLzw(indexed);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Ends the GIF. Returns false if nothing was started or the trailer could not be written.
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            if (firstFrame) {
                writeLogicalScreenDescriptor();
            }
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isTransparent(int pixel) {
        if (!hasTransparent) {
            return false;
        }
        if ((transparent >>> 24) == 0) {
            return (pixel >>> 24) < 128;
        }
        return pixel == transparent;
    }

    /**
     * Fills palette and indexed from the pixels and returns the transparent index, or -1 when no
     * pixel is transparent.
     */
    private int quantize(int[] pixels, int[] palette, byte[] indexed) {
        boolean anyTransparent = false;
        Map<Integer, Integer> exact = new HashMap<>();
        for (int pixel : pixels) {
            if (isTransparent(pixel)) {
                anyTransparent = true;
            } else if (exact.size() <= 256) {
                exact.put(pixel & 0xffffff, 0);
            }
        }
        int maxColours = anyTransparent ? 255 : 256;
        int transIndex = -1;
        if (exact.size() <= maxColours) {
            int next = 0;
            for (Map.Entry<Integer, Integer> entry : exact.entrySet()) {
                palette[next] = entry.getKey();
                entry.setValue(next++);
            }
            if (anyTransparent) {
                transIndex = next;
            }
            for (int i = 0; i < pixels.length; i++) {
                indexed[i] = (byte) (isTransparent(pixels[i]) ? transIndex : exact.get(pixels[i] & 0xffffff));
            }
            return transIndex;
        }
        int[] bucketIndex = medianCut(pixels, palette, maxColours);
        if (anyTransparent) {
            transIndex = 255;
        }
        for (int i = 0; i < pixels.length; i++) {
            indexed[i] = (byte) (isTransparent(pixels[i]) ? transIndex : bucketIndex[bucket(pixels[i])]);
        }
        return transIndex;
    }

    /** 15-bit colour bucket: five bits of each of red, green and blue. */
    private static int bucket(int pixel) {
        return ((pixel >> 9) & 0x7c00) | ((pixel >> 6) & 0x3e0) | ((pixel >> 3) & 0x1f);
    }

    /**
     * Splits the colour buckets in use into at most maxColours boxes, each time halving (by pixel
     * count) the box with the widest channel range along that channel. Each box's colour is the
     * mean of its pixels. Returns the palette index of every bucket.
     */
    private int[] medianCut(int[] pixels, int[] palette, int maxColours) {
        int[] counts = new int[32768];
        long[] sums = new long[32768 * 3];
        for (int pixel : pixels) {
            if (isTransparent(pixel)) {
                continue;
            }
            int b = bucket(pixel);
            counts[b]++;
            sums[b * 3] += (pixel >> 16) & 0xff;
            sums[b * 3 + 1] += (pixel >> 8) & 0xff;
            sums[b * 3 + 2] += pixel & 0xff;
        }
        int[] ids = new int[32768];
        int used = 0;
        for (int b = 0; b < counts.length; b++) {
            if (counts[b] > 0) {
                ids[used++] = b;
            }
        }
        List<int[]> boxes = new ArrayList<>();      // {start, end, channel, range}
        boxes.add(measure(ids, 0, used));
        while (boxes.size() < maxColours) {
            int best = -1;
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i)[3] > 0 && (best < 0 || boxes.get(i)[3] > boxes.get(best)[3])) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            int[] box = boxes.get(best);
            sortByChannel(ids, box[0], box[1], box[2]);
            long total = 0;
            for (int i = box[0]; i < box[1]; i++) {
                total += counts[ids[i]];
            }
            long sum = 0;
            int split = box[0];
            while (split < box[1] - 1 && sum + counts[ids[split]] <= total / 2) {
                sum += counts[ids[split++]];
            }
            split = Math.max(split, box[0] + 1);
            boxes.set(best, measure(ids, box[0], split));
            boxes.add(measure(ids, split, box[1]));
        }
        int[] bucketIndex = new int[32768];
        for (int i = 0; i < boxes.size(); i++) {
            int[] box = boxes.get(i);
            long n = 0, r = 0, g = 0, bl = 0;
            for (int k = box[0]; k < box[1]; k++) {
                int b = ids[k];
                bucketIndex[b] = i;
                n += counts[b];
                r += sums[b * 3];
                g += sums[b * 3 + 1];
                bl += sums[b * 3 + 2];
            }
            palette[i] = (int) ((r / n) << 16 | (g / n) << 8 | (bl / n));
        }
        return bucketIndex;
    }

    private static int channel(int bucket, int channel) {
        return (bucket >> (10 - channel * 5)) & 0x1f;
    }

    private static int[] measure(int[] ids, int start, int end) {
        int bestChannel = 0, bestRange = 0;
        for (int c = 0; c < 3; c++) {
            int min = 31, max = 0;
            for (int i = start; i < end; i++) {
                int v = channel(ids[i], c);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            if (max - min > bestRange) {
                bestRange = max - min;
                bestChannel = c;
            }
        }
        return new int[]{start, end, bestChannel, end - start > 1 ? bestRange : 0};
    }

    /** Counting sort of ids[start, end) by one 5-bit channel. */
    private static void sortByChannel(int[] ids, int start, int end, int channel) {
        int[] position = new int[33];
        for (int i = start; i < end; i++) {
            position[channel(ids[i], channel) + 1]++;
        }
        for (int v = 1; v < 33; v++) {
            position[v] += position[v - 1];
        }
        int[] sorted = new int[end - start];
        for (int i = start; i < end; i++) {
            sorted[position[channel(ids[i], channel)]++] = ids[i];
        }
        System.arraycopy(sorted, 0, ids, start, sorted.length);
    }

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0x70);    // no global colour table, 8 bits of colour resolution
        out.write(0);       // background colour index
        out.write(0);       // no aspect ratio
    }

    private void writeLoopExtension() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(0);      // loop forever
        out.write(0);
    }

    private void writeGraphicControlExtension(int transIndex) throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // every frame is a whole image: it is cleared before the next one, whose transparent
        // pixels then stay transparent
        out.write((2 << 2) | (transIndex >= 0 ? 1 : 0));
        writeShort(delay);
        out.write(Math.max(transIndex, 0));
        out.write(0);
    }

    private void writeImageDescriptor(int w, int h) throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        out.write(0x87);    // local colour table of 256 entries, not interlaced
    }

    /**
     * GIF LZW with 8-bit symbols: codes grow from 9 to 12 bits, and a clear code restarts the
     * table once all 4096 codes are taken. Output goes in sub-blocks of up to 255 bytes.
     */
    private void writeLzw(byte[] indexed) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        out.write(8);
        BitWriter bits = new BitWriter();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int nextCode = endCode + 1;
        bits.write(clearCode, codeSize);
        if (indexed.length > 0) {
            int prefix = indexed[0] & 0xff;
            for (int i = 1; i < indexed.length; i++) {
                int k = indexed[i] & 0xff;
                Integer code = table.get((prefix << 8) | k);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                bits.write(prefix, codeSize);
                if (nextCode < MAX_CODES) {
                    table.put((prefix << 8) | k, nextCode++);
                    if (nextCode > (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                } else {
                    bits.write(clearCode, codeSize);
                    table.clear();
                    codeSize = 9;
                    nextCode = endCode + 1;
                }
                prefix = k;
            }
            bits.write(prefix, codeSize);
        }
        bits.write(endCode, codeSize);
        bits.flush();
        out.write(0);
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

    /** Packs codes least significant bit first into data sub-blocks. */
    private class BitWriter {
        private final byte[] block = new byte[255];
        private int blockLength = 0;
        private int accumulator = 0;
        private int count = 0;

        void write(int code, int size) throws IOException {
            accumulator |= code << count;
            count += size;
            while (count >= 8) {
                put(accumulator & 0xff);
                accumulator >>>= 8;
                count -= 8;
            }
        }

        void flush() throws IOException {
            if (count > 0) {
                put(accumulator & 0xff);
                accumulator = 0;
                count = 0;
            }
            if (blockLength > 0) {
                writeBlock();
            }
        }

        private void put(int value) throws IOException {
            block[blockLength++] = (byte) value;
            if (blockLength == 255) {
                writeBlock();
            }
        }

        private void writeBlock() throws IOException {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }
}
