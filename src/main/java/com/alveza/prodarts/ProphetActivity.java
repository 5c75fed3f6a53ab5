/*
 * Starts the game's Java side: onCreate stores the activity, context, orientation and the bottom
 * navigation bar and cutout insets in Prophet's statics, then creates the adverts and an
 * AmazonShop. Each later lifecycle callback goes on to the adverts; start and resume also go to
 * the shop, which is disposed on destroy. While the activity is resumed, a Runnable reposted every
 * 16 ms on the main looper gives the adverts the time elapsed since the last frame.
 */
package com.alveza.prodarts;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;

/**
 * The launcher. Fills Prophet's statics, owns the adverts and the shop, hands the lifecycle on to
 * both and runs the frame loop on the main thread while resumed.
 */
public class ProphetActivity extends Activity {

    /**
     * Requested gap between frames; the real gap can be longer, so the frame measures it rather
     * than assuming 16 ms.
     */
    private static final long gmFrameMillis = 16;

    ProphetShop shop = null;

    private final Handler frameHandler = new Handler(Looper.getMainLooper());
    private long lastFrameTime = 0;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is passed in seconds, e.g. a 16 ms gap gives 0.016f.
            long now = SystemClock.uptimeMillis();
            Prophet.adverts.update((now - lastFrameTime) / 1000.0f);
            lastFrameTime = now;
            frameHandler.postDelayed(this, gmFrameMillis);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Prophet.appActivity = this;
        Prophet.appContext = getApplicationContext();
        Prophet.isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The id is 0 when the platform has no such dimension, and the height then stays 0.
        int navigationBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        Prophet.navigationBarHeight = navigationBarId > 0 ? getResources().getDimensionPixelSize(navigationBarId) : 0;

        // Display.getCutout exists only from API 29, so older devices get a bottom inset of 0.
        DisplayCutout cutout = Build.VERSION.SDK_INT >= 29 ? getWindowManager().getDefaultDisplay().getCutout() : null;
        Prophet.displayBottomInset = cutout != null ? cutout.getSafeInsetBottom() : 0;

        Prophet.adverts = new ProphetAdvertising();
        shop = new AmazonShop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Prophet.adverts.onStart();
        shop.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Prophet.adverts.onResume();
        shop.onResume();

        // Reset here so the first update after a pause gets one frame's time and not the whole
        // pause.
        lastFrameTime = SystemClock.uptimeMillis();
        frameHandler.postDelayed(frame, gmFrameMillis);
    }

    @Override
    protected void onPause() {
        // Removed before the adverts are paused, so no frame reaches them while paused.
        frameHandler.removeCallbacks(frame);
        Prophet.adverts.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Prophet.adverts.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Prophet.adverts.onDestroy();
        shop.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The adverts get back first; the activity handles it, normally by finishing, only when
        // they return false.
        if (!Prophet.adverts.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
