/*
 * Lets the user type a message onto a speech-bubble image loaded for the passed asset, then shares
 * a PNG snapshot of that text field. onCreate reads the asset and activity type from the intent,
 * blurs the shared home background into the root background, and starts an asynchronous Glide
 * load. When the bitmap arrives, the asset's JSON specs are parsed and used to style the field as
 * a nine-patch with scaled insets, padding, colour and font size. A text watcher records the text
 * before each edit, rolls back any edit that pushes the line count past the specs' maximum, and
 * enables sharing only while text is present. Sharing draws the field into a bitmap, saves it,
 * opens a share chooser and sends an analytics event on a separate thread.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.swyftapiresponsemodels.MisSpecs;
import com.welvario.android.swyftapi.util.BlurBuilder;
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * <b>Class Description :</b><br>
 * Activity class for MIS creation<br>
 * If the maximum lines limit is reached it restores the previous text of the MIS
 * <br>
 */
public class CreateMisActivity extends Activity implements View.OnClickListener {
    private EditText misEditText;
    private Asset assetModel;

    /**
     * Captured before every edit so that checkForTextLimit can put it back when an edit exceeds
     * the line limit.
     */
    private String previousMisText;                 // hold previous text in MIS
    /**
     * Alpha applied to the share button while text is present.
     */
    private float mEnabledShareBtnAlpha = 1.0f;
    private final float mDisabledShareBtnAlpha = 0.3f; // hold disabled share button alpha
    private Button shareBtn;
    /**
     * Stays null until the image callback parses the specs, so no line limit is applied before
     * then and none at all if the load fails.
     */
    private MisSpecs misSpecs = null;
    private boolean isMaxReached = false;           //is max line reached in MIS

    private ScrollView scrollView;
    /**
     * Kept so displayToast can cancel the toast already showing before it shows a new one.
     */
    private Toast toast;
    /**
     * Taken from the launching intent and only passed on to the analytics event sent on share.
     */
    private String activityType;

    //--------------------------------------------//
    //--------------- onCreate() -----------------//
    //------------------------------------------//

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_mis);
        // The asset must be present: the image load and the analytics event both read it without a
        // null check.
        assetModel = (Asset) getIntent().getSerializableExtra("assetmodel");
        activityType = getIntent().getStringExtra("activity_type");

        LinearLayout root = findViewById(R.id.root);
        // Any exception here, such as a missing home background, is logged and the root keeps its
        // layout background.
        try {
            // code to blur background Image
            root.setBackground(new BitmapDrawable(getResources(), BlurBuilder.blur(getApplicationContext(), GlobalUtil.getInstance().getHomeBackground())));
            // The shared home background is recycled and its reference cleared after the blurred
            // drawable is set, so its memory is released; this must follow the blur, which still
            // reads it.
            GlobalUtil.getInstance().getHomeBackground().recycle();
            GlobalUtil.getInstance().setHomeBackground(null);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        scrollView = findViewById(R.id.scrollView);
        misEditText = findViewById(R.id.misEditText);
        // Only starts the image load; the styling happens later in the callback, while the watcher
        // attached next is active at once.
        setPropertiesToMisEditText();
        setTextWatcherToMisEditText();

        shareBtn = findViewById(R.id.shareMisBtn);
        shareBtn.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/" + getString(R.string.mis_ui_textfont)));
        // Sharing starts disabled and is enabled by the text watcher once the field holds text.
        shareBtn.setEnabled(false);
        shareBtn.setAlpha(mDisabledShareBtnAlpha);
        shareBtn.setOnClickListener(this);
        final Button backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    /**
     * Loads the asset image as a bitmap, caching the source on disk, and does all styling inside
     * the callback so it runs only once the image is ready; on failure the field stays unstyled.
     */
    private void setPropertiesToMisEditText() {

        Glide.with(getApplicationContext()).load(assetModel.getAssetUrl()).asBitmap().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(final Bitmap resource, final GlideAnimation glideAnimation) {
                final Gson gson = new Gson();

                // Specs are parsed here, so misSpecs stays null until the image has arrived.
                misSpecs = gson.fromJson(assetModel.getMisSpecsJson(), MisSpecs.class);

                try {
                    // A font that fails to load leaves the field's default typeface in place.
                    final Typeface typeface = Typeface.createFromFile(assetModel.getMisFontPath());
                    misEditText.setTypeface(typeface);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }

                // Insets scale by the whole-number part of the density, e.g. 2.625 gives 2 and 1.5
                // gives 1.
                final float specMultiplier = (float) Math.floor(getResources().getDisplayMetrics().density); //Math.floor(1.0001) = 1.0

                // Spec insets are divided by 4 and scaled, e.g. a top of 40 on a 2.625 density
                // screen becomes 10 × 2 = 20; the parsed specs are changed in place.
                misSpecs.getMisInsets().top = (int) ((misSpecs.getMisInsets().top / 4) * specMultiplier);
                misSpecs.getMisInsets().left = (int) ((misSpecs.getMisInsets().left / 4) * specMultiplier);

                // The bubble image becomes a nine-patch stretched around these insets and is used
                // as the field background below.
                NinePatchDrawable ninePatchDrawable = Util.getNinePathBitmap(getApplicationContext(), resource, misSpecs.getMisInsets());
                misEditText.setHintTextColor(Color.GRAY);
                misEditText.setSingleLine(false);
                misEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                misEditText.requestFocus();

                // Padding uses the unrounded scale densityDpi / 160, e.g. 420 dpi gives 2.625, so
                // a left padding of 48 becomes 12 × 2.625 = 31.5, cast to 31.
                final double scale = getResources().getDisplayMetrics().densityDpi * (1.0f / DisplayMetrics.DENSITY_DEFAULT);
                final int left = (int) ((misSpecs.getTextAreaPadding().left / 4) * scale);
                final int top = (int) ((misSpecs.getTextAreaPadding().top / 4) * scale);
                final int right = (int) ((misSpecs.getTextAreaPadding().right / 4) * scale);
                final int bottom = (int) ((misSpecs.getTextAreaPadding().bottom / 4) * scale);

                //------ set padding ---------//
                misEditText.setTextColor(Color.parseColor("#"
                        + misSpecs.getFontColor()));
                // Font size also comes in spec units divided by 4 and is applied in scaled pixels.
                misEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (misSpecs.getFontSize() / 4));

                misEditText.setPadding(left, top, right, bottom);
                misEditText.setBackground(ninePatchDrawable);
            }

            // Only logs; the field keeps its plain look and misSpecs stays null.
            @Override
            public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                e.printStackTrace();
            }
        });
    }

    /**
     * Cancelling the previous toast keeps repeated limit warnings from queueing up.
     */
    public void displayToast(final String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    //method to set TextWatcher to MIS
    private void setTextWatcherToMisEditText() {
        misEditText.addTextChangedListener(mTextWatcher);
    }

    //creation of text-watcher for MIS
    private TextWatcher mTextWatcher = new TextWatcher() {
        //before change in text-field
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            System.out.println("before " + s);
            // The text is stored before every change, so it always holds the last version before
            // the current edit.
            if (null != s && s.length() >= 0) {
                previousMisText = s.toString();
            }
        }

        //after change in text-field
        @Override
        public void afterTextChanged(final Editable s) {
            System.out.println("after " + s.toString());
            // Any text scrolls the view to the bottom and makes the share button active and fully
            // opaque.
            if (s != null && s.length() > 0) {
                scrollView.scrollTo(0, scrollView.getBottom());
                shareBtn.setEnabled(true);
                shareBtn.setAlpha(mEnabledShareBtnAlpha);
                shareBtn.setBackgroundColor(getResources().getColor(R.color.mis_share_btn_bg));
            } else {
                if (misSpecs != null && misEditText.getLineCount() > misSpecs.getMaxLines()) {
                    displayToast("Maximum line reached.");
                }

                // An empty field disables sharing again and dims the button.
                shareBtn.setEnabled(false);
                shareBtn.setAlpha(mDisabledShareBtnAlpha);
            }
        }

        //when text in filed changes
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // The line limit is checked while each change is being applied.
            System.out.println("on " + s);
            //any real-time process to be perfomed
            checkForTextLimit();
        }
    };

    //method to check whether maximum limit is reached or not
    private void checkForTextLimit() {
        // Runs on every change. When the line count passes the spec limit, the edit is undone by
        // restoring the text captured before it. Before the specs have loaded there is no limit.
        if (misSpecs != null && misEditText.getLineCount() > misSpecs.getMaxLines()) {
            //removeListener
            misEditText.removeTextChangedListener(mTextWatcher);
            //on max line limit reached
            isMaxReached = true;
            //set last mis-text
            misEditText.setText(previousMisText);
            // The watcher is still detached here, so putting back the previous text raises no
            // nested check; e.g. with a limit of 6, typing a 7th line restores the 6-line text.
            misEditText.clearFocus();
            displayToast("Maximum line reached.");
            //setAgain the TextWatcher
            misEditText.addTextChangedListener(mTextWatcher);
        } else {
            // Under the limit, nothing is undone.
            isMaxReached = false;
        }
    }

    //---------------------------------------------//
    //---------------- onClick -------------------//
    //-------------------------------------------//

    @Override
    public void onClick(final View v) {
        // The share path hides the cursor, snapshots the field, shares it, then restores editing.
        if (v.getId() == R.id.shareMisBtn) {
            final String misText = misEditText.getText().toString();
            if ((null != misText) && (misText.length() > 0)) {
                // Focus and cursor are removed so they do not appear in the snapshot.
                misEditText.clearFocus();
                misEditText.setCursorVisible(false);
                //setText again to make sure selection remain unchanged
                misEditText.setText(misText);
                // The bitmap is copied from the drawing cache before caching is turned off,
                // because turning it off releases the cache.
                misEditText.setDrawingCacheEnabled(true);
                final Bitmap b = Bitmap.createBitmap(misEditText.getDrawingCache());
                misEditText.setDrawingCacheEnabled(false);
                try {
                    // The snapshot is saved to disk and offered to other apps as a PNG file URI; a
                    // failed save is only logged and editing is restored anyway.
                    final String path = Util.saveBitmapToDisk(getApplicationContext(), b);
                    final Uri uri = Uri.fromFile(new File(path));
                    Util.showShareChooser(getApplicationContext(), "image/png", uri);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                // The cursor returns at the end of the text and the field takes focus again.
                misEditText.setCursorVisible(true);
                misEditText.setSelection(misEditText.getText().toString().length());
                misEditText.setCursorVisible(true);
                misEditText.requestFocus();
            }

            // The length is stored and the analytics event sent on every share click, whether or
            // not a snapshot was shared.
            GlobalUtil.getInstance().setMisCharLength(String.valueOf(misText.length()));        //store the MIS character length

            final Runnable r = new AnalyticsThread(getApplicationContext(), "sendAsset", assetModel.getAssetId(),
                    AnalyticsConst.SEND_BATCH_ANALYTICS, assetModel.getAssetType(), activityType, assetModel.getPackName(),
                    assetModel.getPackId(), null);
            // The analytics runnable runs on its own thread, off the UI thread.
            new Thread(r).start();
        } else if (v.getId() == R.id.backBtn) {
            // The keyboard is hidden for whichever view has focus before going back.
            final View view = this.getCurrentFocus();
            if (view != null) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            onBackPressed();
        }
    }

    //---------------------------------------------//
    //------------- onDestroy() -----------------//
    //-----------------------------------------//
    @Override
    protected void onDestroy() {
        // Only calls the superclass; there is nothing of its own to release.
        super.onDestroy();
    }

    private void setFilterToMisEditText() {
        final InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
                                       final int dend) {
                for (int i = start; i < end; i++) {
                    if (misEditText.getLineCount() > 6) {
                        return "jane";
                    }
                }
                return null;
            }
        };
        misEditText.setFilters(new InputFilter[]{ filter });
    }
}
