/*
 * Shows a rating prompt and routes the user by the stars chosen: three or fewer open the Feedback
 * screen, more open this app's store listing. A rating, a back press or either cancel control
 * sends an "interaction" analytics event on a background thread and closes the screen, so the
 * prompt handles one choice only.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;

public class RateMeNew extends Activity {
	Typeface avenirfont;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_me);
		// Loaded once and shared by the title and cancel labels.
		avenirfont=Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Book.otf");

		TextView textViewTitle=findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(avenirfont);
		ImageView img=findViewById(R.id.imageView1);
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so this close is also logged and animated.
				onBackPressed();
			}
		});
		RatingBar ratingBar1 = findViewById(R.id.ratingBar1);
		// Low ratings open the feedback screen, high ratings open the store page
		ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() 
		{

			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) 
			{

				System.out.println(" done "+rating);
			// The bound is inclusive: 3.0 opens feedback, 3.5 opens the store.
			if(rating<=3)
			{
				Intent i=new Intent(getApplicationContext(),Feedback.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up,0);
			}
				else
				{
					// The running app's own package name, so the store opens this app's page.
					String APP_PNAME =getApplicationContext().getPackageName();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+APP_PNAME)));
					} catch (ActivityNotFoundException e) {
						// no app store: the store's web listing
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+APP_PNAME)));
					}
					
				}
				
				// The rating is sent as its float string, e.g. "4.0"; the screen closes after the
				// first rating change whichever route was taken.
				Runnable r=new AnalyticsThread(getApplicationContext(),"interaction",Float.toString(rating),AnalyticsConst.SEND_BATCH_ANALYTICS,null,null,null,null, "ratingDone");
				new Thread(r).start();
				finish();

			}
		});
		TextView textViewCancel=findViewById(R.id.textViewCancel);
		textViewCancel.setTypeface(avenirfont);
		RelativeLayout relativeLayoutAppCancel=findViewById(R.id.relativeLayoutAppCancel);

		relativeLayoutAppCancel.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() 
	{
		// A null rating marks the prompt as dismissed without a rating.
		Runnable r=new AnalyticsThread(getApplicationContext(),"interaction",null ,AnalyticsConst.SEND_BATCH_ANALYTICS,null,null,null,null, "ratingDone");
		new Thread(r).start();
		finish();
		// Called after finish so the slide-down animation replaces the default closing transition.
		overridePendingTransition(0,R.anim.slide_in_down);
	}

}
