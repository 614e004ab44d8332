/*
 * Shows an asset's image as the background of an auto-fitting edit text so the user can type a
 * caption over it, then shares the result as a PNG. onCreate reads the Asset and activity type
 * from the intent extras, sizes the editor and starts a Glide load. The load's callback applies
 * the font, colour, angle, size limits and padding from the asset's MisSpecs JSON. A text watcher
 * keeps the share button disabled while the text is empty. A share click snapshots the editor's
 * drawing cache to disk, opens a share chooser and sends an analytics event on a background
 * thread.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.welvario.android.swyftapi.util.GlobalUtil;
import com.welvario.android.swyftapi.util.Util;
import com.welvario.android.swyftapi.widgets.AutoFitEditTextUtil;
import com.welvario.android.swyftapi.widgets.MisStaticEditText;

import java.io.File;
import java.io.IOException;

public class MisStaticTextActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the "assetmodel" extra; onCreate dereferences it straight away, so that extra must
	 * be present.
	 */
	private Asset mAsset;
	private String mActivityType;
	

	private MisStaticEditText mAutoFitEditText;
	private Button shareBtn;
	private RelativeLayout mRootView;
	private MisSpecs misSpecs = null;
	/**
	 * Alpha for the share button while there is no text; mEnabledShareBtnAlpha is used once text
	 * is present.
	 */
	private final float mDisabledShareBtnAlpha = 0.3f;
    private float mEnabledShareBtnAlpha = 1.0f;
    private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mis_static_text);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("assetmodel")) {
			mAsset = (Asset) bundle.getSerializable("assetmodel");
		}
		if (bundle != null && bundle.containsKey("activity_type")) {
			mActivityType = getIntent().getStringExtra("activity_type");
		}

		mRootView = findViewById(R.id.root);
		mAutoFitEditText = findViewById(R.id.editText);
		// Width and height are stored as strings and parsed as pixel sizes for the editor's
		// FrameLayout params; a non-numeric value throws NumberFormatException, and if either is
		// empty the layout's own size is kept.
		if (!TextUtils.isEmpty(mAsset.getWidth()) && !TextUtils.isEmpty(mAsset.getHeight())) {
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mAutoFitEditText.getLayoutParams();
			param.width = Integer.parseInt(mAsset.getWidth());
			param.height = Integer.parseInt(mAsset.getHeight());
			mAutoFitEditText.setLayoutParams(param);
		}
		// The styling is applied from a Glide callback, which can arrive after the rest of
		// onCreate has run.
		setPropertiesToMisEditText();
		initAutoFitEditText();
		shareBtn = findViewById(R.id.shareMisBtn);
		shareBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.mis_ui_textfont)));
		// Starts disabled because the editor begins empty; the watcher added below enables it once
		// text is typed.
		shareBtn.setEnabled(false);
		shareBtn.setAlpha(mDisabledShareBtnAlpha);
		shareBtn.setOnClickListener(this);
		setTextWatcherToMisEditText();
		backBtn=findViewById(R.id.back_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	public void initAutoFitEditText() {
		mAutoFitEditText.requestFocus();
		AutoFitEditTextUtil.setNormalization(this, mRootView, mAutoFitEditText);
	}

	private void setPropertiesToMisEditText() {
		Glide.with(this).load(mAsset.getAssetUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
				Gson gon = new Gson();
				// 0.00625 is 1/160, so this is the density relative to the 160 dpi baseline,
				// rounded down: 480 dpi gives 3.0, 420 dpi gives 2.0.
				double scale=Math.floor(0.00625f*getResources().getDisplayMetrics().densityDpi);
				// Gson returns null for a null or empty JSON string, in which case only the font
				// and background are applied.
				misSpecs = gon.fromJson(mAsset.getMisSpecsJson(), MisSpecs.class);
				try{
					// A missing or unreadable font file only logs the exception and leaves the
					// default typeface.
					Typeface typeface = Typeface.createFromFile(mAsset.getMisFontPath());
					mAutoFitEditText.setTypeface(typeface);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				mAutoFitEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
				mAutoFitEditText.requestFocus();
				if (misSpecs != null) {
					mAutoFitEditText.setTextAngle(misSpecs.getTextAngle());
					// Spec font sizes are divided by four and then treated as sp: a max of 64
					// becomes 16 sp, which is 48 px at font scale 1.0 on a 3x screen.
					mAutoFitEditText.setMinTextSize(getSizeInUnit(misSpecs.getMinFontSize()/4));
					mAutoFitEditText.setTextSize(getSizeInUnit(misSpecs.getMaxFontSize()/4));
					// Padding is divided by four like the fonts but multiplied by the floored
					// scale above, e.g. 40 / 4 * 3.0 = 30 px.
					int left=(int) (misSpecs.getTextAreaPadding().left/4*scale);
					int top=(int) (misSpecs.getTextAreaPadding().top/4*scale);
					int right=(int) (misSpecs.getTextAreaPadding().right/4*scale);
					int bottom=(int) (misSpecs.getTextAreaPadding().bottom/4*scale);
					// The colour is stored without its leading hash, so one is added;
					// Color.parseColor throws IllegalArgumentException unless the rest is six or
					// eight hex digits.
					mAutoFitEditText.setTextColor(Color.parseColor("#" + misSpecs.getFontColor()));
					mAutoFitEditText.setLeftPadding(left);
					mAutoFitEditText.setTopPadding(top);
					mAutoFitEditText.setPadding(left, top, right,bottom);
				}
				// The loaded image becomes the editor's background, so the drawing-cache snapshot
				// taken on share includes it under the text.
				mAutoFitEditText.setBackground(new BitmapDrawable(getResources(), resource));
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				e.printStackTrace();
			}
		});
	}

	/**
	 * Converts an sp value to whole pixels with the current display metrics, truncating any
	 * fraction.
	 */
	private int getSizeInUnit(int size) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, r.getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareMisBtn:
			String misText = mAutoFitEditText.getText().toString();
			if (misText != null && misText.length() > 0) {
				// Focus and cursor are dropped before the capture so no cursor appears in the
				// shared image; both are restored after sharing.
				mAutoFitEditText.clearFocus();
				mAutoFitEditText.setCursorVisible(false);
				mAutoFitEditText.setText(misText);
				mAutoFitEditText.setDrawingCacheEnabled(true);
				// The cache bitmap is copied before the cache is disabled, because disabling it
				// releases the cached bitmap.
				Bitmap b = Bitmap.createBitmap(mAutoFitEditText.getDrawingCache());
				mAutoFitEditText.setDrawingCacheEnabled(false);
				try {
					// If saving fails the exception is only logged and no chooser opens; focus is
					// still restored below.
					String path = Util.saveBitmapToDisk(getApplicationContext(), b);
					Uri uri = Uri.fromFile(new File(path));
					Util.showShareChooser(getApplicationContext(), "image/png", uri);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mAutoFitEditText.setCursorVisible(true);
				// Puts the caret back at the end of the text.
				mAutoFitEditText.setSelection(mAutoFitEditText.getText().toString().length());
				mAutoFitEditText.setCursorVisible(true);
				mAutoFitEditText.requestFocus();
			}
			// The length record and the analytics event run on each click of the share button,
			// after the share attempt.
			GlobalUtil.getInstance().setMisCharLength(String.valueOf(misText.length()));
			Runnable r = new AnalyticsThread(getApplicationContext(), "sendAsset",
					mAsset.getAssetId(), AnalyticsConst.SEND_BATCH_ANALYTICS, mAsset.getAssetType(), mActivityType,
					mAsset.getPackName(), mAsset.getPackId(), null);
			new Thread(r).start();
			break;
		}
	}

	private void setTextWatcherToMisEditText() {
		mAutoFitEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each edit: any text enables the button at full alpha with its share
				// colour, empty text disables and dims it.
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

}
