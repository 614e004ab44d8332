/*
 * Holds an array of packs; SwyftSDK passes this class to its data requests.
 */
package com.dorvivio.swyftapisdk.model;

public class Response {

	private Packs[] packs;

	public Packs[] getPacks() {
		return packs;
	}

	public void setPacks(Packs[] packs) {
		this.packs = packs;
	}
}
