/*
 * Holds one asset record as strings: the pack and group it belongs to, its name, URL, local path,
 * type, display order, size, and spec and font data. Its getters and setters only store and return
 * the fields. Java serialization is replaced by writeObject and readObject, which write and read a
 * fixed sequence of UTF strings. The two methods must keep the same order, and fields they skip
 * come back null after reading.
 */
package com.welvario.android.swyftapi.model.dbmodels;

import android.text.TextUtils;

import com.welvario.android.swyftapi.db.TableAnnotationPK;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Asset implements Serializable {

	private String assetId;
	
	private String packId;
	
	@TableAnnotationPK(primaryKey = "groupId")
	private String groupId;
	
	private String packName;
	private String assetName;
	private String assetUrl;
	/**
	 * Serialized strings default to empty, and width and height to "0", because writeUTF throws on
	 * null; packId and the other fields without a default must be set before writing.
	 */
	private String asset_path = "";
	private String assetType;
	private String groupName;
	private String display_order;
	private String misSpecsJson = "";
	private String misSpecsUrl = "";
	private String misFontPath = "";
	private String misFontUrl = "";
	private String fonts = "";
	private String width = "0";
	private String height = "0";
	/**
	 * clickable_stickers, redirection_url and jsonTags are not written by writeObject, so a
	 * deserialized Asset has them null.
	 */
	String clickable_stickers;
	String redirection_url;
	private String jsonTags;
	
	public void setWidth(String width){
		this.width = width;
	}
	
	public String getWidth(){
		return this.width;
	}
	
	public void setHeight(String height){
		this.height = height;
	}
	
	public String getHeight(){
		return this.height;
	}
	
	public String getAsset_path() {
		return asset_path;
	}

	public void setAsset_path(String asset_path) {
		this.asset_path = asset_path;
	}

	public String getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(String display_order) {
		this.display_order = display_order;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public String getPackId() {
		return packId;
	}
	public void setPackId(String packId) {
		this.packId = packId;
	}
	
	public String getAssetId() {
		return assetId;
	}
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	public String getAssetName() {
		return assetName;
	}
	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}
	public String getAssetUrl() {
		return assetUrl;
	}
	public void setAssetUrl(String assetUrl) {
		this.assetUrl = assetUrl;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}

	@Override
	public String toString() {
		// Returns the URL, so concatenation or a list display shows the asset URL, or null if none
		// is set.
		return getAssetUrl();
	}

	@Override
	public boolean equals(Object obj) {
		// equals keeps Object identity, while hashCode hashes assetUrl. assetUrl must be non-null
		// before the asset is hashed, for example on entering a HashSet, or a NullPointerException
		// is thrown.
		return super.equals(obj);
	}


	@Override
	public int hashCode() {
		return getAssetUrl().hashCode();
	}

	public String getMisSpecsJson() {
		return misSpecsJson;
	}

	public void setMisSpecsJson(String misSpecsJson) {
		this.misSpecsJson = misSpecsJson;
	}

	public String getMisFontPath() {
		return misFontPath;
	}

	public void setMisFontPath(String misFontPath) {
		this.misFontPath = misFontPath;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getMisSpecsUrl() {
		return misSpecsUrl;
	}

	public void setMisSpecsUrl(String misSpecsUrl) {
		this.misSpecsUrl = misSpecsUrl;
	}

	public String getMisFontUrl() {
		return misFontUrl;
	}

	public void setMisFontUrl(String misFontUrl) {
		this.misFontUrl = misFontUrl;
	}

	public String getFonts() {
		return fonts;
	}

	public void setFonts(String fonts) {
		this.fonts = fonts;
	}



	/**
	 * Writes seventeen strings in a fixed order that readObject must match. A null or empty
	 * groupName or misSpecsUrl is written as a single space, which reads back as " " rather than
	 * empty. Each value is limited to 65535 bytes of modified UTF-8.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(this.packId);
		out.writeUTF(this.packName);
		out.writeUTF(this.assetId);
		out.writeUTF(this.assetName);
		out.writeUTF(this.asset_path);
		out.writeUTF(this.assetUrl);
		out.writeUTF(this.groupId);
		out.writeUTF(TextUtils.isEmpty(this.groupName) ? " " : this.groupName);
		out.writeUTF(this.display_order);
		out.writeUTF(this.misSpecsJson);
		out.writeUTF(TextUtils.isEmpty(this.misSpecsUrl) ? " " : this.misSpecsUrl);
		out.writeUTF(this.misFontPath);
		out.writeUTF(this.misFontUrl);
		out.writeUTF(this.assetType);
		out.writeUTF(this.fonts);
		out.writeUTF(this.width);
		out.writeUTF(this.height);
	}

	/**
	 * Reads the strings back in write order. Field initializers do not run for a deserialized
	 * Asset, so every field not read here stays null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.packId = in.readUTF();
		this.packName = in.readUTF();
		this.assetId = in.readUTF();
		this.assetName = in.readUTF();
		this.asset_path = in.readUTF();
		this.assetUrl = in.readUTF();
		this.groupId = in.readUTF();
		this.groupName = in.readUTF();
		this.display_order = in.readUTF();
		this.misSpecsJson = in.readUTF();
		this.misSpecsUrl = in.readUTF();
		this.misFontPath = in.readUTF();
		this.misFontUrl = in.readUTF();
		this.assetType = in.readUTF();
		this.fonts = in.readUTF();
		this.width = in.readUTF();
		this.height = in.readUTF();
	}

	public String getClickable_stickers() {
		return clickable_stickers;
	}

	public void setClickable_stickers(String clickable_stickers) {
		this.clickable_stickers = clickable_stickers;
	}

	public String getRedirection_url() {
		return redirection_url;
	}

	public void setRedirection_url(String redirection_url) {
		this.redirection_url = redirection_url;
	}


    public String getJsonTags() {
        return jsonTags;
    }

    public void setJsonTags(String jsonTags) {
        this.jsonTags = jsonTags;
    }
}
