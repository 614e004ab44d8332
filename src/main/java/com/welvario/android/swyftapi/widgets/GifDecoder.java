package com.welvario.android.swyftapi.widgets;

import android.graphics.Bitmap;

/**
 * Reads the frames of a GIF held in memory: read(data), then for each frame advance(),
 * getNextFrame() and getNextDelay(). The decoding is Glide's GIF decoder.
 */
public class GifDecoder {

    private final com.bumptech.glide.gifdecoder.GifDecoder decoder =
            new com.bumptech.glide.gifdecoder.GifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
                }

                @Override
                public void release(Bitmap bitmap) {
                    // frames handed out may still be in use by the caller
                }
            });

    /**
     * Parses the GIF; returns Glide's decoder status (0 when it read correctly). Glide leaves its
     * pointer on the first frame, so it is put before it: the first advance() moves to it.
     */
    public int read(byte[] data) {
        int status = decoder.read(data);
        decoder.resetFrameIndex();
        return status;
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * Moves to the next frame; the first call moves to the first frame.
     */
    public void advance() {
        decoder.advance();
    }

    /**
     * The image of the current frame, drawn over the frames before it as the GIF says.
     */
    public Bitmap getNextFrame() {
        return decoder.getNextFrame();
    }

    /**
     * The display time of the current frame in milliseconds.
     */
    public int getNextDelay() {
        return decoder.getNextDelay();
    }
}
