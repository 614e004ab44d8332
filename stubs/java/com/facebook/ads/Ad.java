/*
 * Stand-in for the Audience Network ad service's Ad type (the ad SDK is not served by any
 * registry): a loadable ad that reports back through an AdListener.
 */
package com.facebook.ads;

public interface Ad {
}
