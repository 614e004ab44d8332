/*
 * Stand-in for the Audience Network ad service's error, which the app receives and does not read.
 */
package com.facebook.ads;

public class AdError {

    /** The answer to every ad request here: the service had no ad to give. */
    public static final AdError NO_FILL = new AdError();
}
