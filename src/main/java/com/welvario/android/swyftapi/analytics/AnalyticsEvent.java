/*
 * Names the event and metadata strings used by the analytics code: event names, the APP and KB
 * origin markers, meta keys, and the interactionType values that an interaction event carries in
 * its meta object.
 */
package com.welvario.android.swyftapi.analytics;

/*
* This is event table where all events happening in the app can be defined and assigned with a name
* */
public interface AnalyticsEvent {
	String DOWNLOAD_PACK = "downloadPack";
	String DOWNLOAD_APP = "downloadApp";
	String PLAY_VIDEO_APP = "playVideo";
	String SETTINGS_OPEN = "settingsOpen";
	String SEND_ASSET = "sendAsset";
	String FROM_APP = "APP";
	String FROM_KB = "KB";
	/**
	 * createDataObject matches this name case-insensitively; such events put only the brand in
	 * serials and state their kind with an interactionType value below.
	 */
	String INTERACTION = "interaction";
	String META_KEY_INTERACTION_TYPE = "interactionType";
	String META_INTERACTION_TYPE_OPEN_KEYBOARD = "openKeyboard";
	String META_INTERACTION_TYPE_OPEN_APP = "openApp";
	String META_INTERACTION_TYPE_SETTINGS_OPEN = "settingsOpen";
	String META_INTERACTION_TYPE_LEGAL_OPEN = "legalOpen";
	String META_INTERACTION_TYPE_VIEW_INSTRUCTIONS = "viewInstructions";
	String META_INTERACTION_TYPE_SHARE_CLICKED = "shareClicked";
	String META_INTERACTION_TYPE_START_SESSION = "startSession";
	String META_INTERACTION_TYPE_END_SESSION = "endSession";
    String META_CHAR_LENGTH = "charLength";
    String META_INTERACTION_TYPE_RATING_DONE = "ratingDone";
    String META_INTERACTION_TYPE_FEEDBACK = "feedback";
	/**
	 * AnalyticsThread delays this type one second to drop stale tabs, and createDataObject adds
	 * groupId to meta only for it.
	 */
	String META_INTERACTION_TYPE_TAB_IMPRESSION = "tabimpression";
	String META_INTERACTION_TYPE_VIEW_TAB = "viewTab";


}
