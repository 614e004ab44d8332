/*
 * Records one analytics event on a worker thread. Each constructor fills the fields one kind of
 * event needs, and run records it. A batched operation appends the event to AnalyticsUtil's shared
 * list and asks AnalyticsUtil to send, which posts only at the threshold or at session end. Asset
 * sends and app downloads are also reported through KochavaUtilities when enabled, and asset sends
 * through R1Utilities when the isR1 resource is set. Any exception is printed and not rethrown.
 */
package com.welvario.android.swyftapi.analytics;

import android.content.Context;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.util.KochavaUtilities;
import com.welvario.android.swyftapi.util.R1Utilities;
import com.welvario.android.swyftapi.util.Util;

public class AnalyticsThread implements Runnable {
	private Context context = null;
	private int operationNumber;
	private String event = null;
	private String stickerID = null;
	private String assetType;
	private String from;
	private String teamName;
    private String interactionType;
    private String groupID;
    private String feedback;
	/**
	 * Last groupID given to the first constructor, shared by every instance. A newer tab
	 * impression overwrites it, which lets older pending ones see that they are stale.
	 */
	private static String changedGroupID;


	private String teamId;

	public AnalyticsThread(Context context, int _opNumber, String eventName,
                           String groupID, String interactionType) {
        super();
        this.context = context;
        this.event = eventName;
        this.operationNumber = _opNumber;
        this.interactionType = interactionType;
        this.groupID = groupID;
	    changedGroupID = groupID;
    }
    /*
    * context: App Context to be used for shares
    * _opNumber: analytics operation depending on thread usage
    * */
    public AnalyticsThread(Context context, String eventName, int _opNumber, String feedback, String interactionType) {
        super();
        this.context = context;
        this.event = eventName;
        this.operationNumber = _opNumber;
        this.feedback = feedback;
        this.interactionType = interactionType;
    }

	/*
	* context: App Context to be used for shares
	* _opNumber: analytics operation depending on thread usage
	* */
	public AnalyticsThread(Context _appContext, String _event, String _stickerID,
			int _opNumber, String interactionType) {
		super();
		this.context = _appContext;
		this.event = _event;
		this.stickerID = _stickerID;
		this.operationNumber = _opNumber;
        this.interactionType = interactionType;
	}

	/*
	* for analytics shares
	* */
	public AnalyticsThread(Context _appContext, String _event,
                           String _stickerID, int _opNumber, String assetType, String from, String teamName, String teamId, String interactionType) {
		super();
		this.context = _appContext;
		this.event = _event;
		this.stickerID = _stickerID;
		this.operationNumber = _opNumber;
		this.assetType = assetType;
		this.from = from;
		this.teamName = teamName;
		this.teamId = teamId;

        this.interactionType = interactionType;
	}

	@Override
	public synchronized void run() {
		try {
            // Debounces tab impressions: after one second, a thread whose groupID differs from the
            // latest one returns without recording. Example: tabs A and then B are opened within a
            // second; A's run finds changedGroupID set to B and stops, so only B is logged.
            // Instances from the other constructors keep groupID null and pass through.
            if (interactionType != null && interactionType.equals(AnalyticsEvent.META_INTERACTION_TYPE_TAB_IMPRESSION)) {
                Thread.sleep(1000);
	            if (changedGroupID != null && groupID != null && !changedGroupID.equals(groupID)) {
                    return;
                }
            }
            // Only SEND_BATCH_ANALYTICS operations reach the analytics server; other operation
            // numbers reach only the reporting below.
            if (operationNumber == AnalyticsConst.SEND_BATCH_ANALYTICS) {
				AnalyticsUtil.addAnalyticsInList(context, event, stickerID, assetType, from, teamName, teamId, groupID, feedback, interactionType);
				AnalyticsUtil.sendAnalytics(context, event, interactionType, AnalyticsUtil.analyticsList);
			}

			if (Util.isKochavaEnabled(context)) {
				if (event.equals("sendAsset")) {
					KochavaUtilities.SendEvent("asset_sent");
				} else if (event.equals("downloadApp")) {
					KochavaUtilities.SendEvent("app_installed");
				}
			}
			if (context.getResources().getBoolean(R.bool.isR1)) {
				if (event.equals("sendAsset")) {
					R1Utilities.SendShareEvent(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
