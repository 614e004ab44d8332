/*
 * Data holder for guideline values: three int flags, app and keyboard color strings, a master
 * brand and a device IP. All string fields have getters and setters, but among the flags only
 * is_coppa can be set through a method.
 */
package com.dorvivio.swyftapisdk.model.guidelines;

public class Data {

	/**
	 * Held as an int rather than a boolean; an instance whose flag is never assigned reads 0.
	 */
	private int is_coppa;

	private int is_brandcoppa;

	private int is_retargeted;

	public int getIs_coppa() {
		return is_coppa;
	}
	public int getIs_brandcoppa() {
		return is_brandcoppa;
	}
	public int getIs_retargeted() {
		return is_retargeted;
	}

	/**
	 * No setters exist for is_brandcoppa or is_retargeted, so those two can only be filled without
	 * going through a method.
	 */
	public void setIs_coppa(int is_coppa) {
		this.is_coppa = is_coppa;
	}

	/**
	 * Colors are kept as plain strings; nothing here checks their format.
	 */
	private String app_secondary_color;

	private String master_brand;

	private String kb_primary_color;

	private String app_primary_color;

	private String kb_secondary_color;

	private String device_ip;

	public String getApp_secondary_color ()
	{
		return app_secondary_color;
	}

	public void setApp_secondary_color (String app_secondary_color)
	{
		this.app_secondary_color = app_secondary_color;
	}

	public String getMaster_brand ()
	{
		return master_brand;
	}

	public void setMaster_brand (String master_brand)
	{
		this.master_brand = master_brand;
	}

	public String getKb_primary_color ()
	{
		return kb_primary_color;
	}

	public void setKb_primary_color (String kb_primary_color)
	{
		this.kb_primary_color = kb_primary_color;
	}

	public String getApp_primary_color ()
	{
		return app_primary_color;
	}

	public void setApp_primary_color (String app_primary_color)
	{
		this.app_primary_color = app_primary_color;
	}

	public String getKb_secondary_color ()
	{
		return kb_secondary_color;
	}

	public void setKb_secondary_color (String kb_secondary_color)
	{
		this.kb_secondary_color = kb_secondary_color;
	}

	public String getDevice_ip ()
	{
		return device_ip;
	}

	public void setDevice_ip (String device_ip)
	{
		this.device_ip = device_ip;
	}

	@Override
	public String toString()
	{
		// The text covers is_coppa and every string field, but not is_brandcoppa or is_retargeted.
		return "ClassPojo [is_coppa = "+is_coppa+", app_secondary_color = "+app_secondary_color+", master_brand = "+master_brand+", kb_primary_color = "+kb_primary_color+", app_primary_color = "+app_primary_color+", kb_secondary_color = "+kb_secondary_color+", device_ip = "+device_ip+"]";
	}
}
