package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.chathead.ServiceFloating;
import com.welvario.android.swyftapi.util.PreferenceUtil;

/**
 * Asks the user's age before the app opens. 13 or over stores KEY_AGEGATECROSSED = "true", which
 * Splash checks, and goes on where Splash would have gone: the tutorial on a new app version
 * (extra showTutorial), else HomeScreen. Under 13 the app closes; an empty answer is refused.
 */
public class AgeGateActivity extends Activity {
    public static final String EXTRA_SHOW_TUTORIAL = "showTutorial";
    private static final int MINIMUM_AGE = 13;

    private EditText editTextAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.age_gate);

        editTextAge = findViewById(R.id.editTextAge);
        Button buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAge();
            }
        });
    }

    private void submitAge() {
        String age = editTextAge.getText().toString().trim();
        if (TextUtils.isEmpty(age)) {
            Toast.makeText(this, R.string.age_gate_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Integer.parseInt(age) < MINIMUM_AGE) {
            Toast.makeText(this, R.string.age_gate_refused, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        PreferenceUtil.set(getApplicationContext(), "KEY_AGEGATECROSSED", "true");
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_SHOW_TUTORIAL, false)) {
            intent = new Intent(this, TutorialScreen.class);
            intent.putExtra("openText", "Start using the app");
        } else {
            intent = new Intent(this, HomeScreen.class);
        }
        startActivity(intent);
        // as Splash does after the tutorial or the home screen is started
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isServiceOn", true)) {
            startService(new Intent(getApplicationContext(), ServiceFloating.class));
        }
        finish();
    }
}
