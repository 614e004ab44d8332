package com.welvario.android.swyftapi.customviews;

/**
 * The home screen's guide popup; the home screen only declares a field of this type.
 */
public class GuidePopup {
}
