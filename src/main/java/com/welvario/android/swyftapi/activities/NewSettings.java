/*
 * Settings screen that ties one switch to the isServiceOn preference and keeps the chat-head
 * service matching it. onCreate puts the stored value on the switch before the listener is
 * attached, so that first setChecked starts or stops nothing. After that, each toggle writes the
 * preference and then starts or stops ServiceFloating.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.CompoundButton;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.chathead.ServiceFloating;

/**
 * Settings screen. Its one setting, isServiceOn in the default shared preferences (on unless
 * switched off, as Splash reads it), shows or removes the chat head.
 */
public class NewSettings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_settings);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        CompoundButton switchChatHead = findViewById(R.id.switchChatHead);
        // A missing key reads as true, so the switch shows on until the user turns it off.
        switchChatHead.setChecked(pref.getBoolean("isServiceOn", true));
        switchChatHead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes in the background, but later preference reads in this process
                // already see the new value.
                pref.edit().putBoolean("isServiceOn", isChecked).apply();
                Intent service = new Intent(getApplicationContext(), ServiceFloating.class);
                if (isChecked) {
                    startService(service);
                } else {
                    stopService(service);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Enter animation 0 shows the screen returned to without animation, while this one leaves
        // with slide_in_down.
        overridePendingTransition(0, R.anim.slide_in_down);
    }
}
