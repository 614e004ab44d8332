/*
 * Feedback screen. The text is trimmed and checked, then handed to an AnalyticsThread on a new
 * thread. The screen closes with a slide-down exit animation, the same one back uses.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsEvent;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;

/**
 * Feedback form. Send queues the text with a "feedback" interaction event and closes; an empty
 * text is not sent.
 */
public class Feedback extends Activity {

    private EditText editTextFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);

        editTextFeedback = findViewById(R.id.editTextFeedback);
        findViewById(R.id.textViewSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so text made only of spaces counts as empty.
                String feedback = editTextFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(getApplicationContext(), R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Runnable r = new AnalyticsThread(getApplicationContext(), AnalyticsEvent.INTERACTION,
                        AnalyticsConst.SEND_BATCH_ANALYTICS, feedback, AnalyticsEvent.META_INTERACTION_TYPE_FEEDBACK);
                // Runs on its own thread, so the screen closes at once without waiting for the
                // event to be sent.
                new Thread(r).start();
                finish();
                // 0 for the entering screen; only the leaving one animates.
                overridePendingTransition(0, R.anim.slide_in_down);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, which finishes the activity, for the exit animation to
        // apply.
        overridePendingTransition(0, R.anim.slide_in_down);
    }
}
