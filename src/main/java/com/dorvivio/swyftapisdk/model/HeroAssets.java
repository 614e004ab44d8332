package com.dorvivio.swyftapisdk.model;

/**
 * A pack's hero image.
 */
public class HeroAssets {

	private String url;

	public String getUrl() {
		return url;
	}
}
