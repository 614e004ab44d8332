package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvario.android.swyftapi.R;

/**
 * App-wide state: the build's feature flags (from res/values/bools.xml), the home-screen
 * snapshot handed to the MIS editors, the store's currency code and the length of the last MIS
 * text for analytics.
 */
public class GlobalUtil {
    private static final String PACK_LOCK_STATUS = "PackLockStatus";
    private static GlobalUtil instance;

    private boolean featuredInAppBilling;
    private Bitmap homeBackground;
    private String mCurrencyCode;
    private String misCharLength;

    public static synchronized GlobalUtil getInstance() {
        if (instance == null) {
            instance = new GlobalUtil();
        }
        return instance;
    }

    public boolean isAgeGate(Context context) {
        return context.getResources().getBoolean(R.bool.isAgeGate);
    }

    public boolean isInAppBilling(Context context) {
        return context.getResources().getBoolean(R.bool.isInAppBilling);
    }

    public boolean isMultiPackVisible(Context context) {
        return context.getResources().getBoolean(R.bool.isMultiPackVisible);
    }

    public boolean isAppIndexable(Context context) {
        return context.getResources().getBoolean(R.bool.isAppIndexable);
    }

    /** Set by Util.setAdminPreferencesInGlobal. */
    public boolean isFeaturedInAppBilling() {
        return featuredInAppBilling;
    }

    public void setFeaturedInAppBilling(boolean featuredInAppBilling) {
        this.featuredInAppBilling = featuredInAppBilling;
    }

    /**
     * Remembers a group's lock type (Free, Paid, ...) after it changes, in the preferences named
     * PackLockStatus, keyed by group id.
     */
    public void savePackLockStatus(Context context, String groupId, String type) {
        context.getSharedPreferences(PACK_LOCK_STATUS, Context.MODE_PRIVATE).edit()
                .putString(groupId, type).commit();
    }

    public Bitmap getHomeBackground() {
        return homeBackground;
    }

    public void setHomeBackground(Bitmap homeBackground) {
        this.homeBackground = homeBackground;
    }

    public String getmCurrencyCode() {
        return mCurrencyCode;
    }

    public void setmCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public String getMisCharLength() {
        return misCharLength;
    }

    public void setMisCharLength(String misCharLength) {
        this.misCharLength = misCharLength;
    }
}
