/*
 * Data holder for one pack: an id, an asset count kept as text, a name, and arrays of groups and
 * hero assets, each with a getter and setter.
 */
package com.dorvivio.swyftapisdk.model;

public class Packs {

	private String id;

	private String assetCount;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAssetCount() {
		return assetCount;
	}
	public void setAssetCount(String assetCount) {
		this.assetCount = assetCount;
	}

	private String name;

	private Groups[] groups;
	private HeroAssets[] hero_assets;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Groups[] getGroups() {
		return groups;
	}

	public void setGroups(Groups[] groups) {
		this.groups = groups;
	}

	public HeroAssets[] getHero_assets() {
		return hero_assets;
	}

	public void setHero_assets(HeroAssets[] hero_assets) {
		this.hero_assets = hero_assets;
	}

	@Override
	public String toString() {
		// The text shows id, asset count, name and the groups array reference under the label
		// ClassPojo; hero_assets is not included.
		return "ClassPojo [id = " + id + ", assetCount = " + assetCount + ", name = " + name + ", groups = " + groups + "]";
	}
}
