/*
 * Encodes three 128x96 frames with AnimatedGifEncoder into memory, then decodes the bytes with
 * GifDecoder. Each decoded frame's delay, width and pixels are compared with the input. Frames 0
 * and 2 have few enough colours to come back exactly, transparency included. Frame 1 has too many
 * and is checked to within 12 per channel.
 */
package com.welvario.android.swyftapi.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welvario.android.swyftapi.widgets.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A GIF written by AnimatedGifEncoder reads back through GifDecoder (Glide's decoder) with its
 * frames, delays, transparency and colours.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    @Test
    public void framesRoundTripThroughGifDecoder() {
        int w = 128, h = 96;
        // frame 1: few colours and a transparent band, written exactly
        int[] first = new int[w * h];
        for (int i = 0; i < first.length; i++) {
            int x = i % w, y = i / w;
            // The top 10 rows are transparent. Elsewhere red steps from 0 to 210 every 16 px
            // across and blue from 0 to 200 every 16 px down, giving 8 x 6 = 48 colours plus
            // transparent.
            first[i] = y < 10 ? Color.TRANSPARENT : Color.rgb((x / 16) * 30, 200, (y / 16) * 40);
        }
        // frame 2: a gradient of 12288 colours, reduced to a palette; its LZW table fills up
        int[] second = new int[w * h];
        for (int i = 0; i < second.length; i++) {
            // Red runs from 0 to 254 across and green from 0 to 190 down, with blue fixed.
            second[i] = Color.rgb((i % w) * 2, (i / w) * 2, 128);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // Color.TRANSPARENT is 0, so the first frame's top band is written as transparent.
        encoder.setTransparent(0);
        assertTrue(encoder.start(out));
        // A delay holds for every later frame until it is changed, so the third frame keeps 50.
        encoder.setDelay(120);
        assertTrue(encoder.addFrame(bitmap(first, w, h)));
        encoder.setDelay(50);
        assertTrue(encoder.addFrame(bitmap(second, w, h)));
        assertTrue(encoder.addFrame(bitmap(first, w, h)));
        assertTrue(encoder.finish());

        GifDecoder decoder = new GifDecoder();
        // 0 is the decoder's success status.
        assertEquals(0, decoder.read(out.toByteArray()));
        assertEquals(3, decoder.getFrameCount());
        int[][] expected = {first, second, first};
        int[] delays = {120, 50, 50};
        for (int f = 0; f < 3; f++) {
            // advance() must come before getNextFrame() to move onto each frame, the first
            // included.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            assertEquals(delays[f], decoder.getNextDelay());
            assertEquals(w, frame.getWidth());
            int[] pixels = new int[w * h];
            frame.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                if (f != 1) {
                    assertEquals("frame " + f + " pixel " + i, expected[f][i], pixels[i]);
                } else {
                    // The gradient frame has no transparent pixel, so every pixel must be opaque,
                    // while colours may drift by up to 12 from palette rounding.
                    assertEquals(255, Color.alpha(pixels[i]));
                    assertTrue("pixel " + i, Math.abs(Color.red(pixels[i]) - Color.red(second[i])) <= 12
                            && Math.abs(Color.green(pixels[i]) - Color.green(second[i])) <= 12
                            && Math.abs(Color.blue(pixels[i]) - 128) <= 12);
                }
            }
        }
    }

    private static Bitmap bitmap(int[] pixels, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
