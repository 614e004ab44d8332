package com.dorvivio.swyftapisdk.model;

/**
 * One group of a pack, as the packs response gives it.
 */
public class Groups {

	private String group_id;

	private String group_name;

	private String type;

	private String price;

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}
}
