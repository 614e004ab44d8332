/*
 * Lets the user type text over an animated GIF asset and shares the result as a new GIF file.
 * onCreate reads the Asset from the intent, shows its GIF with Glide and styles the edit text from
 * the asset's JSON specs, while a text watcher enables the share button only while text is
 * present. Pressing share hides the cursor and keyboard, reloads the GIF as a GifDrawable and, in
 * a background task, decodes each frame into the shared bitmapFrames list, draws a bitmap of the
 * edit text over every frame at its top-left corner, encodes the frames into GIF bytes and writes
 * them under the app's external files folder. The file URI then goes to a share chooser, or a
 * toast appears when no file was written.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.model.Frame;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.MisSpecs;
import com.welvario.android.swyftapi.util.AnimatedGifEncoder;
import com.welvario.android.swyftapi.util.Util;
import com.welvario.android.swyftapi.widgets.GifDecoder;
import com.welvario.android.swyftapi.widgets.MisStaticEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MisGifTextActivity extends Activity implements View.OnClickListener {

    /**
     * Alpha of the share button while it is disabled; 1.0 is used once the edit text holds any
     * text.
     */
    private final float mDisabledShareBtnAlpha = 0.3f;
    private float mEnabledShareBtnAlpha = 1.0f;
    private static final String MIS_GIF_FOLDER_NAME = "misgifs";
    private View mLoadingView;
    private MisStaticEditText mEditText;
    private ImageView mGifImageView;
    private Button shareBtn;
    private Button backBtn;
    private RelativeLayout mContainer;
    private Asset mAsset;
    private String mActivityType;
    private Handler mHandler;
    private Typeface typeface;
    /**
     * Decoded frames and their delays; the field outlives a single share, so the share task clears
     * it before refilling it.
     */
    private List<Frame> bitmapFrames = new ArrayList<>();
    /**
     * Filled from the asset's JSON in prepareEditTextSpecs; font sizes, angle, padding and colour
     * all come from it.
     */
    private MisSpecs misSpecs = null;
    AsyncTask<GifDrawable, Integer, Uri> asyncTask = new AsyncTask<GifDrawable, Integer, Uri>() {

        @Override
        protected Uri doInBackground(GifDrawable... params) {
            GifDrawable resource = params[0];
            GifDecoder gifDecoder = new GifDecoder();
            gifDecoder.read(resource.getData());
            for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                gifDecoder.advance();
                Bitmap currentFrame = Bitmap.createBitmap(gifDecoder.getNextFrame());
                int delay = gifDecoder.getNextDelay();
                bitmapFrames.add(new Frame(currentFrame, delay));
            }

            //merge view to rendered frames
            Bitmap bitmap = captureTextViewScreenshot();
            ArrayList<Frame> frames = addTextBitmapToFrames(bitmap, bitmapFrames);
            String mGeneratedMisGIF = getMisGifPath(getApplicationContext(),
                    generateGIF(frames), getUniqueFileName());
            return Uri.fromFile(new File(mGeneratedMisGIF));
        }

        @Override
        protected void onPostExecute(Uri fileUri) {
            super.onPostExecute(fileUri);
            mLoadingView.setVisibility(View.GONE);
            Util.showShareChooser(MisGifTextActivity.this.getApplicationContext(), "image/gif", fileUri);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_text);

        // get extras
        Bundle bundle = getIntent().getExtras();
        // Without the "assetmodel" extra mAsset stays null, and the Glide load and specs setup
        // below both read it.
        if (bundle != null) {
            if (bundle.containsKey("assetmodel")) {
                mAsset = (Asset) bundle.getSerializable("assetmodel");
            }
            if (bundle.containsKey("activity_type")) {
                mActivityType = getIntent().getStringExtra("activity_type");
            }
        }

        mHandler = new Handler();
        // set gif image view
        mGifImageView = findViewById(R.id.gif_iv);
        // set editText mis control
        mEditText = findViewById(R.id.mis_gif_et);
        // set layout containing mis-control and image view.
        // This layout is on place, which contains
        // text snapshot and the gif
        mContainer = findViewById(R.id.gif_container);
        mLoadingView = findViewById(R.id.progress_bar);
        shareBtn = findViewById(R.id.shareMisBtn);
        shareBtn.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/" + getString(R.string.mis_ui_textfont)));
        // Sharing starts disabled and dimmed; the text watcher and onResume switch it on only once
        // the edit text is non-empty.
        shareBtn.setEnabled(false);
        shareBtn.setAlpha(mDisabledShareBtnAlpha);
        shareBtn.setOnClickListener(this);

        backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MisGifTextActivity.this.finish();
            }
        });

        // the target to set a gif over an image view
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(mGifImageView);
        // Only displays the GIF; the share path loads the same URL again as a GifDrawable, because
        // it needs the raw GIF bytes for decoding.
        Glide.with(this).load(mAsset.getAssetUrl()).into(imageViewTarget);
        prepareEditTextSpecs();
        setTextWatcherToMisEditText();
    }

    private void prepareEditTextSpecs() {
        final Gson gson = new Gson();
        // densityDpi is divided out by the 0.00625 factor (1/160), so the floor gives a
        // whole-number scale: 480 dpi gives 3, 320 gives 2, and 240 gives 1.5, which floors to 1.
        final float densityDpi = getResources().getDisplayMetrics().densityDpi;
        final float densityFactor = 0.00625f;
        final double densityScale = Math.floor(densityFactor * densityDpi);

        misSpecs = gson.fromJson(mAsset.getMisSpecsJson(),
                MisSpecs.class);

        try {
            // A font file that is missing or can't be read is only logged, and the edit text keeps
            // its default typeface.
            typeface = Typeface.createFromFile(mAsset.getMisFontPath());
            mEditText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        mEditText.requestFocus();

        // The asset's width and height are strings; the container takes them as raw pixel sizes
        // only when both are non-empty.
        if (!TextUtils.isEmpty(mAsset.getWidth()) &&
                !TextUtils.isEmpty(mAsset.getHeight())) {
            final RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            param.width = Integer.parseInt(mAsset.getWidth());
            param.height = Integer.parseInt(mAsset.getHeight());
            mContainer.setLayoutParams(param);
        }

        // set edit text mis specs
        mEditText.setMinTextSize(getSizeInUnit(misSpecs.getMinFontSize() / 4));
        mEditText.setTextSize(getSizeInUnit(misSpecs.getMaxFontSize() / 4));
        mEditText.setTextAngle(misSpecs.getTextAngle());

        // Each padding side is the spec value divided by 4 times the floored density scale: a left
        // padding of 40 at 480 dpi gives 10 × 3 = 30 px.
        final int paddingLeft = (int) (misSpecs.getTextAreaPadding().left / 4 * densityScale);
        final int paddingTop = (int) (misSpecs.getTextAreaPadding().top / 4 * densityScale);
        final int paddingRight = (int) (misSpecs.getTextAreaPadding().right / 4 * densityScale);
        final int paddingBottom = (int) (misSpecs.getTextAreaPadding().bottom / 4 * densityScale);

        mEditText.setLeftPadding(paddingLeft);
        mEditText.setTopPadding(paddingTop);
        // The spec colour has no leading '#', so one is added; a malformed value makes
        // Color.parseColor throw.
        mEditText.setTextColor(Color.parseColor("#" + misSpecs.getFontColor()));
        // The left and top values are also handed to the widget's own setters before setPadding.
        mEditText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Converts a size in sp to whole pixels using the current display metrics; the cast truncates
     * any fraction.
     */
    private int getSizeInUnit(int size) {
        final Resources resources = getResources();
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                size,
                resources.getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareMisBtn:
                // Disabling the button first blocks a second tap from starting another export; it
                // turns back on only through the text watcher or onResume.
                shareBtn.setEnabled(false);
                Util.hideKeyboard(this);
                // The cursor is hidden and the composing span cleared before capture, so neither
                // shows up in the edit text bitmap drawn onto the frames.
                mEditText.setCursorVisible(false);
                mEditText.clearComposingText();
                mLoadingView.setVisibility(View.VISIBLE);
                // Posting defers the export to a later main-thread message, after the keyboard,
                // cursor and loading-view changes above have been applied.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        createGifWithText();
                    }
                });

                break;
        }
    }

    private void createGifWithText() {
        // Loads the asset again as a GifDrawable so that its encoded bytes are available for
        // frame-by-frame decoding.
        Glide.with(this).load(mAsset.getAssetUrl()).asGif().into(new SimpleTarget<GifDrawable>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // On a failed load only the loading view is hidden; the share button stays
                // disabled until the text changes or the activity resumes.
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady(GifDrawable resource,
                                        GlideAnimation<? super GifDrawable> glideAnimation) {
                // Decoding, compositing and encoding run off the main thread. onPostExecute runs
                // back on it to touch views. The text is drawn here, on the main thread, and
                // copied, so the task reads no bitmap of the view's.
                final Bitmap bitmap = Bitmap.createBitmap(captureTextViewScreenshot());
                new AsyncTask<GifDrawable, Integer, Uri>() {

                    @Override
                    protected Uri doInBackground(GifDrawable... params) {
                        GifDrawable resource = params[0];
                        GifDecoder gifDecoder = new GifDecoder();
                        gifDecoder.read(resource.getData());
                        // Frames from any earlier share are removed first, so the new GIF does not
                        // repeat the old frames.
                        bitmapFrames.clear();
                        for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                            // The decoder is advanced before each frame is read, so the loop walks
                            // frame 0 up to getFrameCount() - 1, storing each bitmap with its own
                            // delay.
                            gifDecoder.advance();
                            Bitmap currentFrame = Bitmap.createBitmap(gifDecoder.getNextFrame());
                            int delay = gifDecoder.getNextDelay();
                            bitmapFrames.add(new Frame(currentFrame, delay));
                        }

                        //merge view to rendered frames
                        ArrayList<Frame> frames = addTextBitmapToFrames(bitmap, bitmapFrames);
                        String mGeneratedMisGIF = getMisGifPath(getApplicationContext(),
                                generateGIF(frames), getUniqueFileName());
                        // getMisGifPath returns null when storage is unmounted or the write
                        // throws; cancelling routes the task to onCancelled, which shows an error
                        // toast instead of the chooser.
                        if (mGeneratedMisGIF == null) {
                            cancel(false);
                            return null;
                        }
                        return Uri.fromFile(new File(mGeneratedMisGIF));
                    }

                    @Override
                    protected void onPostExecute(Uri fileUri) {
                        super.onPostExecute(fileUri);
                        // Runs on the main thread with the written file's URI; the chooser is
                        // started from the application context.
                        mLoadingView.setVisibility(View.GONE);
                        Util.showShareChooser(MisGifTextActivity.this.getApplicationContext(), "image/gif", fileUri);
                    }

                    // Runs only if the task is cancelled, as when the GIF could not be written, in
                    // place of onPostExecute.
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        mLoadingView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "opps something went wrong in creating asset", Toast.LENGTH_LONG).show();
                    }
                }.execute(resource);


            }
        });
    }


    private void deleteGifFile(String filePath) {
        final File fdelete = new File(filePath);
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                System.out.println("file Deleted :" + filePath);
            } else {
                System.out.println("file not Deleted :" + filePath);
            }
        }
    }

    /**
     * The drawing cache shows the edit text as currently laid out, with its padding, angle and
     * colour; the caller copies it before passing it to the background task.
     */
    private Bitmap captureTextViewScreenshot() {
        //prepare editText for frame merge
        mEditText.setDrawingCacheEnabled(true);
        return mEditText.getDrawingCache();
    }

    /**
     * Builds a new list in the same order as the input, with each composite frame keeping the
     * delay of the frame it came from.
     */
    private ArrayList<Frame> addTextBitmapToFrames(Bitmap bitmap, List<Frame> bitmapFrames) {
        final ArrayList<Frame> latestFrames = new ArrayList<>();
        for (Frame frame : bitmapFrames) {
            Bitmap updatedBitmap = mergeBitmaps(frame.getBitmap(), bitmap);
            final Frame updatedFrame = new Frame(updatedBitmap, frame.getDelay());
            latestFrames.add(updatedFrame);
        }
        return latestFrames;
    }


    /**
     * The result has b1's size and config; b2 is drawn over it at (0, 0), so any part of b2 beyond
     * b1's bounds is clipped.
     */
    private Bitmap mergeBitmaps(Bitmap b1, Bitmap b2) {
        Bitmap bmOverlay = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), b1.getConfig());
        Canvas combineImg = new Canvas(bmOverlay);
        combineImg.drawBitmap(b1, 0f, 0f, null);
        combineImg.drawBitmap(b2, 0f, 0f, null);
        return bmOverlay;
    }

    private void generateGifWithText(ArrayList<Frame> bitmapFrames) {
        String mGeneratedMisGIF = getMisGifPath(MisGifTextActivity.this,
                generateGIF(bitmapFrames), getUniqueFileName());
        final Uri fileUri = Uri.fromFile(new File(mGeneratedMisGIF));
        mLoadingView.setVisibility(View.GONE);
        Util.showShareChooser(MisGifTextActivity.this.getApplicationContext(), "image/gif", fileUri);
    }

    /**
     * Names files "mis_gif_" plus a random UUID, so each share writes a new file rather than
     * overwriting an earlier one.
     */
    private String getUniqueFileName() {
        StringBuilder sb = new StringBuilder();
        return sb.append("mis_gif_").append(UUID.randomUUID().toString()).toString();
    }

    public String getMisGifPath(final Context context, byte[] imageStream, String name) {
        String outputPath = null;
        // Strips any trailing ".ext" segments, apostrophes and exclamation marks, and then every
        // non-alphanumeric character, so "mis_gif_1a2b-3c" becomes "misgif1a2b3c".
        name = name.replaceAll("([.][^.]+)*$", "").replace("'", "").replace("!", "");
        name = name.replaceAll("[^a-zA-Z0-9]", "");
        // The file is written only when external storage is mounted; in every other case the
        // method returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = context.getExternalFilesDir(null).toString();
            File filedir = new File(path + "/" + MIS_GIF_FOLDER_NAME);
            if (filedir.exists()) {
                Log.i("filedir.exists ()", filedir.exists() + "");
            } else {
                Log.i("filedir.exists ()", filedir.exists() + "");
                filedir.mkdirs();
            }

            try {
                // The file goes to "misgifs" under the app's external files folder, and the ".gif"
                // extension is added back after the cleanup above.
                File file = new File(filedir, name + ".gif");
                String absolutePath = file.getAbsolutePath();
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    outStream.write(imageStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                // The path is set only after a successful write and close, so any exception leaves
                // the return value null.
                outputPath = absolutePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The share calls this from its background task, so the toast goes to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "SD card not available to write", Toast.LENGTH_LONG).show();
                }
            });
        }
        return outputPath;
    }

    /**
     * Encodes the frames in list order into an in-memory GIF, using each frame's own delay in
     * milliseconds.
     */
    private byte[] generateGIF(List<Frame> images) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        final AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.setTransparent(Color.TRANSPARENT);
        encoder.start(bos);

        long start = System.currentTimeMillis();
        for (Frame frame : images) {
            encoder.setDelay(frame.getDelay()); //ms
            encoder.addFrame(frame.getBitmap());
            // Each frame bitmap is recycled right after encoding, so the frames passed in cannot
            // be drawn or encoded again.
            frame.getBitmap().recycle();
        }
        long end = System.currentTimeMillis();
        // The timing log uses integer seconds, so a run under one second prints 0.
        System.out.println("delay total :: " + ((end - start) / 1000) + " sec");
        encoder.finish();
        return bos.toByteArray();
    }


    /**
     * text watcher
     */
    private void setTextWatcherToMisEditText() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button at full alpha with the share background
                // colour; the disabled branch changes the alpha but not the colour.
                if (s != null && s.length() > 0) {
                    shareBtn.setEnabled(true);
                    shareBtn.setAlpha(mEnabledShareBtnAlpha);
                    shareBtn.setBackgroundColor(getResources().getColor(R.color.mis_share_btn_bg));
                } else {
                    shareBtn.setEnabled(false);
                    shareBtn.setAlpha(mDisabledShareBtnAlpha);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables sharing on return, such as from the share chooser, since onClick left the
        // button disabled; the cursor hidden for capture is shown again.
        if (mEditText != null && mEditText.length() > 0) {
            shareBtn.setEnabled(true);
        } else {
            shareBtn.setEnabled(false);
        }
        if (mEditText != null)
            mEditText.setCursorVisible(true);
    }
}
