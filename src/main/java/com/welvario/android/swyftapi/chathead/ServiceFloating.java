/*
 * Started service that puts a tappable icon in a system overlay window for as long as it runs.
 * onCreate adds the view to the WindowManager once, and each tap opens HomeScreenforKB in a new
 * task. onDestroy removes the view and clears the field, so the window is removed only once.
 */
package com.welvario.android.swyftapi.chathead;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;

/**
 * The chat head: a floating icon in an overlay window over other apps (Splash asks for the
 * overlay permission before it starts this service). Tapping it opens HomeScreenforKB; the window
 * goes when the service stops.
 */
public class ServiceFloating extends Service {

    private WindowManager windowManager;
    private ImageView chatHead;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service runs only through startService and stopService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatHead = new ImageView(this);
        chatHead.setImageResource(R.drawable.chathead);
        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeScreenforKB.class);
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK,
                // because there is no calling task to join.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // WRAP_CONTENT sizes the window to the icon, and FLAG_NOT_FOCUSABLE lets key input go to
        // the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP | LEFT, x and y count from the screen's top-left corner, so the icon starts at
        // the left edge, 100 px down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        windowManager.addView(chatHead, params);
    }

    @Override
    public void onDestroy() {
        // The null check keeps removeView from running for a view that was never added or was
        // already removed.
        if (chatHead != null) {
            windowManager.removeView(chatHead);
            chatHead = null;
        }
        super.onDestroy();
    }
}
