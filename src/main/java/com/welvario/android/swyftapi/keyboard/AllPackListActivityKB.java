/*
 * Adapts the pack list to the keyboard screen by supplying its layouts, highlight colour and
 * return intent. It shows the pack icon passed under the extra "icon" and keeps it, so the return
 * intent can carry it back. A tap outside the list leaves the way back does.
 */
package com.welvario.android.swyftapi.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.AllPackListActivity;
import com.welvario.android.swyftapi.util.Util;

/**
 * AllPackListActivity for the sticker screen used over other apps: it returns to
 * ActivePackListActivityKB, handing on the pack icon it was given.
 */
public class AllPackListActivityKB extends AllPackListActivity {

    /**
     * Null or empty when the starter passed no icon; the return intent then carries that value
     * unchanged.
     */
    private String iconUrl;

    @Override
    protected Intent getReturnIntent() {
        Intent intent = new Intent(getApplicationContext(), ActivePackListActivityKB.class);
        // The same "icon" extra key that HomeScreenforKB sends, so the icon travels back and forth
        // between the screens.
        intent.putExtra("icon", iconUrl);
        return intent;
    }

    @Override
    protected int getListLayout() {
        return R.layout.listfor_kb;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.checked_listitemfor_kb;
    }

    @Override
    protected int getActiveColor() {
        return R.color.theme_keyboard_secondary_color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, once the inherited screen has been set up.
        iconUrl = getIntent().getStringExtra("icon");
        ImageButton buttonTeamIcon = findViewById(R.id.buttonTeamIcon);
        // A missing or empty URL falls back to the app icon instead of starting a Glide load.
        if (iconUrl == null || iconUrl.length() == 0) {
            buttonTeamIcon.setImageResource(R.drawable.icon);
        } else {
            Util.loadImageByGlide(this, iconUrl, buttonTeamIcon, "stickers", R.drawable.icon,
                    (int) getResources().getDimension(R.dimen.pack_icon_width),
                    (int) getResources().getDimension(R.dimen.pack_icon_height));
        }
        // A tap on this layout acts as a back press, so the list closes the same way either way.
        RelativeLayout rlBlank = findViewById(R.id.rlBlank);
        rlBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
