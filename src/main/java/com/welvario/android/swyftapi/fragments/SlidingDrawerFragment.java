/*
 * Builds the app's side-drawer menu. onCreateView inflates one of two layouts, chosen by the
 * isMinisonsApp and isPacificRime boolean resources, applies the two typefaces loaded in onCreate,
 * switches individual entries on or off, and attaches a click handler to each entry. Most handlers
 * start another activity, many with the slide-up animation from callAnimation, and several log an
 * AnalyticsThread event on a new background thread. The Home entry reports back through the
 * StartCommunication callback stored in onAttach, so the host activity must implement that
 * interface. The video entry delegates to an optional VideoIconOnClickListener supplied from
 * outside.
 */
package com.welvario.android.swyftapi.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvario.android.swyftapi.BaseActivity;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.Feedback;
import com.welvario.android.swyftapi.activities.LegalActivity;
import com.welvario.android.swyftapi.activities.NewSettings;
import com.welvario.android.swyftapi.activities.TutorialScreen;
import com.welvario.android.swyftapi.activities.WebViewCommon;
import com.welvario.android.swyftapi.activities.YouTubeActivity;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.util.AppRater;

public class SlidingDrawerFragment extends Fragment {
    /**
     * Both typefaces are created in onCreate, which runs before onCreateView reads them.
     */
    Typeface gizmo_font;
    Typeface avenir_font;
    /**
     * The text sendMessage passes to the host. The Home click sets it to "Hello" just before
     * sending, so it is null until that first click.
     */
    private String msg;
    private LinearLayout mainLayout;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stays null until setVideoIconClickListener is called. Both video click handlers check for
     * null, so a tap with no listener only logs analytics.
     */
    private VideoIconOnClickListener mVideoIconOnClickListener;

    /**
     * The listener is read when a click happens, so it can be set before or after the view is
     * created.
     */
    public void setVideoIconClickListener(VideoIconOnClickListener listener) {
        mVideoIconOnClickListener = listener;

    }

    /**
     * The fonts are read from the activity's assets, so the fragment must already be attached,
     * which it is because onAttach runs before onCreate. A recreated fragment loads both font
     * files again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Load the font

        gizmo_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/zz_gizmo.ttf");
        avenir_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirLTStd-Book.otf");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Either flag selects the alternate layout. Both layouts must contain every id looked up
        // below, because most of the views found here are used without a null check.
        if (getResources().getBoolean(R.bool.isMinisonsApp) || getResources().getBoolean(R.bool.isPacificRime)) {
            v = inflater.inflate(R.layout.fragment_sliding_drawerminions, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_sliding_drawer, container, false);
        }
        TextView textViewHome = v.findViewById(R.id.textViewHome);
        textViewHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                msg = "Hello";
                sendMessage();
            }
        });

        TextView textViewShare = v.findViewById(R.id.textViewShare);
        TextView textViewRateUs = v.findViewById(R.id.textViewRateUs);
        TextView textViewFeedBack = v.findViewById(R.id.textViewFeedback);
        TextView textViewLegal = v.findViewById(R.id.textViewLegal);
        TextView textTutorial = v.findViewById(R.id.textTutorial);
        TextView textViewPoweredLogo = v.findViewById(R.id.textViewPoweredLogo);
        TextView textViewSettings = v.findViewById(R.id.textViewSettings);
        TextView textViewContactUs = v.findViewById(R.id.textViewContactUs);
        TextView textVideo = v.findViewById(R.id.textViewVideo);
        TextView textVisitSite = v.findViewById(R.id.visit_site);

        // Only the two powered-by texts use the gizmo font. The menu entries use the avenir font.
        textViewPoweredLogo.setTypeface(gizmo_font);

        textViewHome.setTypeface(avenir_font);
        textViewShare.setTypeface(avenir_font);
        textViewRateUs.setTypeface(avenir_font);
        textViewFeedBack.setTypeface(avenir_font);
        textViewLegal.setTypeface(avenir_font);
        textTutorial.setTypeface(avenir_font);
        textViewSettings.setTypeface(avenir_font);
        textViewContactUs.setTypeface(avenir_font);

        TextView textViewGetTickets = v.findViewById(R.id.textViewGetTickets);
        TextView textViewChallenge = v.findViewById(R.id.textViewChallenge);

        // With isPacificRime, the challenge entry is hidden and the video entry shown. With
        // isMinisonsApp, the challenge, video and tickets entries are hidden and the visit-site
        // entry shown. If both flags are true, the second block runs last, so the video entry ends
        // up hidden. With neither flag, each layout's own visibility applies.
        if (getResources().getBoolean(R.bool.isPacificRime)) {
            textViewChallenge.setVisibility(View.GONE);
            textVideo.setVisibility(View.VISIBLE);
        }
        if (getResources().getBoolean(R.bool.isMinisonsApp)) {
            textViewChallenge.setVisibility(View.GONE);
            textVideo.setVisibility(View.GONE);
            textViewGetTickets.setVisibility(View.GONE);
            textVisitSite.setVisibility(View.VISIBLE);


        }
        // A thrown exception is printed and the remaining setup continues. A throw on the first
        // line here skips the other two lines of this block.
        try {
            textViewGetTickets.setTypeface(avenir_font);
            textViewChallenge.setTypeface(avenir_font);
            textVisitSite.setTypeface(avenir_font);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            textVideo.setTypeface(avenir_font);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View poweredBy = v.findViewById(R.id.rl1);
        // These string resources count as on when they end with "true", so a value such as
        // "nottrue" would also turn them on. Otherwise the layout's default visibility stays.
        if (getString(R.string.need_contact_us).endsWith("true")) {
            textViewContactUs.setVisibility(View.VISIBLE);
        }
        if (getString(R.string.need_powered_by).endsWith("true")) {
            poweredBy.setVisibility(View.VISIBLE);
        }
        mainLayout = v.findViewById(R.id.rlMain);
        textViewShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event runs on its own thread so the click does not wait for it.
                // AppRater.shareApp then receives a bare ACTION_SEND intent.
                Runnable r = new AnalyticsThread(getActivity(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, "shareClicked");

                new Thread(r).start();
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                AppRater.shareApp(getActivity(), null, intent);
            }
        });


        textViewRateUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme only resolves when a store app is installed. If none is,
                // ActivityNotFoundException is thrown and the handler falls back to the web
                // listing. The "ratingDone" event is sent as soon as a listing opens, whether or
                // not the user actually rates.
                final String APP_PNAME = getActivity().getPackageName();
                try {
                    getActivity().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    // no app store: the store's web listing
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
                }


                Runnable r = new AnalyticsThread(getActivity(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, null, null, null, "ratingDone");
                new Thread(r).start();

                // Called right after startActivity, so it applies to that transition: no enter
                // animation, and slide_in_down as the exit animation.
                getActivity().overridePendingTransition(0, R.anim.slide_in_down);
            }
        });
        textViewFeedBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        getActivity(),
                        Feedback.class);

                // Uses the same slide_in_up and stay animation pair as callAnimation, but built
                // from the activity context instead of the application context.
                getActivity().startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_in_up,
                        R.anim.stay).toBundle());
            }
        });

        textViewLegal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        getActivity(),
                        LegalActivity.class);
                // The animation bundle is passed only when the API level is above JELLY_BEAN. On
                // JELLY_BEAN and older, the activity opens with the default transition.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    Bundle bndlanimation = callAnimation();
                    getActivity().startActivity(intent, bndlanimation);
                } else {
                    getActivity().startActivity(intent);
                }

                Runnable r = new AnalyticsThread(getActivity(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, null, null, null, "legalOpen");
                new Thread(r).start();
            }
        });
        textTutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the tutorial starts, unlike Legal and Settings, which
                // log after starting their activity.
                Runnable r = new AnalyticsThread(getActivity(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, "viewInstructions");
                new Thread(r).start();
                Intent intent = new Intent(getActivity(), TutorialScreen.class);
                intent.putExtra("openText", "Done");
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    Bundle bndlanimation = callAnimation();
                    getActivity().startActivity(intent, bndlanimation);
                } else {
                    getActivity().startActivity(intent);
                }

            }
        });

        textViewSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewSettings.class);
                intent.putExtra("from", "app");
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    Bundle bndlanimation = callAnimation();
                    getActivity().startActivity(intent, bndlanimation);
                } else {
                    getActivity().startActivity(intent);
                }

                Runnable r = new AnalyticsThread(getActivity(), "interaction", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, "settingsOpen");
                new Thread(r).start();
            }
        });

        textViewContactUs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the same URL and TITLE extra keys as goPoweredBy, and builds its animation
                // inline with the same pair that callAnimation returns.
                Intent mainIntent = new Intent(getActivity(), WebViewCommon.class);
                mainIntent
                        .putExtra("URL", "http://keyboard-vendor.example/branded-keyboard/");
                mainIntent.putExtra("TITLE", "Contact");
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_in_up,
                                    R.anim.stay).toBundle();
                    getActivity().startActivity(mainIntent, bndlanimation);
                } else {
                    getActivity().startActivity(mainIntent);
                }
            }
        });


        TextView textViewpowerd = v.findViewById(R.id.textViewPoweredby);
        textViewpowerd.setTypeface(gizmo_font);

        // The powered-by text and the logo both route to goPoweredBy, so changing that one method
        // changes both entries.
        textViewpowerd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goPoweredBy();
            }
        });
        textViewPoweredLogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goPoweredBy();
            }
        });

        textVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This event is "playVideo", with a null final argument, whereas the other
                // handlers pass their action name in that final position.
                Runnable r = new AnalyticsThread(getActivity(), "playVideo", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, null);

                new Thread(r).start();
                if (mVideoIconOnClickListener != null) {
                    mVideoIconOnClickListener.showYouTubeVideo();
                }
            }
        });

        // One try covers all the remaining wiring, so an exception skips every handler after it,
        // but the view is still returned.
        try {
            // The tickets handler is attached only when textViewChallenge was found. It opens the
            // ticketsURL resource through ACTION_VIEW, using the fragment's own startActivity,
            // which requires the fragment to be attached when clicked.
            if (getResources().getBoolean(R.bool.isPacificRime) && textViewChallenge != null) {
                textViewGetTickets.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.ticketsURL)));
                        startActivity(browserIntent);
                    }
                });
            }

            // These handlers are attached to tickets and challenge entries that were hidden above,
            // so they only take effect if those views are made visible again.
            if (getResources().getBoolean(R.bool.isMinisonsApp)) {

                if (textViewChallenge != null && textViewGetTickets != null) {
                    textViewGetTickets.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getResources().getString(R.string.ticketsURL)));
                            startActivity(browserIntent);
                        }
                    });


                    textViewChallenge.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Opens YouTubeActivity with a fixed videoID extra.
                            Intent intent = new Intent(getActivity(), YouTubeActivity.class);
                            intent.putExtra("videoID", "iwgTtwJHoWQ");
                            startActivity(intent);

                        }
                    });

                }

                if (textVisitSite != null) {
                    textVisitSite.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Opens the visit_site_url resource in whatever app handles
                            // ACTION_VIEW.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getResources().getString(R.string.visit_site_url)));
                            startActivity(browserIntent);

                        }

                    });
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return v;
    }

    /**
     * Implemented by whatever object should play a video when the video entry is tapped, and
     * registered through setVideoIconClickListener.
     */
    public interface VideoIconOnClickListener {
        public void showYouTubeVideo();
    }

    /**
     * Opens a fixed form page in WebViewCommon titled "Contact Us". Unlike most entries, it uses
     * no custom animation and logs no analytics.
     */
    protected void goPoweredBy() {


        String url = "http://keyboard-vendor.example/keyboard-form-submit.php";
        Intent i = new Intent(getActivity(), WebViewCommon.class);
        i.putExtra("URL", url);
        i.putExtra("TITLE", "Contact Us");
        startActivity(i);

    }

    /**
     * Built from the application context. The returned options give slide_in_up to the incoming
     * activity and stay to the current one, and callers pass them to startActivity.
     */
    protected Bundle callAnimation() {
        return ActivityOptions.makeCustomAnimation(getActivity().getApplicationContext(), R.anim.slide_in_up,
                        R.anim.stay).toBundle();
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the main thread. After 100 ms it casts the host to BaseActivity and calls
     * toggle. The host must be a BaseActivity and still attached at that moment, or the cast or
     * getActivity() call fails.
     */
    protected void callToggle() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ((BaseActivity) getActivity()).toggle();
            }
        }, 100);
    }

    /**********************
     * Communication interface through Fragment - > Activity..
     ****************************/
    public interface StartCommunication {
        /**
         * Receives the msg string forwarded by sendMessage.
         */
        public void setComm(String msg);
    }

    private StartCommunication mStartCommunicationListner;

    /**
     * The host must implement StartCommunication, otherwise a ClassCastException is thrown during
     * attach. The stored reference is not cleared here on detach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof StartCommunication)) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException();
        }
        mStartCommunicationListner = (StartCommunication) activity;
    }

    /**
     * Depends on onAttach having stored the listener, so calling it before attach throws a
     * NullPointerException. It sends the current value of msg, which may still be null.
     */
    public void sendMessage() {

        mStartCommunicationListner.setComm(msg);
    }

    /**
     * Makes the video entry visible and gives it the same font and click behavior that
     * onCreateView sets. It looks the view up in whichever root view is passed in.
     */
    private void enableTrailerMenu(View v) {

        TextView textViewVideo = v.findViewById(R.id.textViewVideo);
        textViewVideo.setVisibility(View.VISIBLE);
        textViewVideo.setTypeface(avenir_font);
        textViewVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Runnable r = new AnalyticsThread(getActivity(), "playVideo", null, AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP", null, null, null);
                new Thread(r).start();
                if (mVideoIconOnClickListener != null) {
                    mVideoIconOnClickListener.showYouTubeVideo();
                }
            }
        });
    }
}
