/*
 * Holds one row of a settings change log as plain get/set fields with no logic of their own: the
 * setting's id, the value it was given, the time and the user id.
 */
package com.telvizo.cgh.dal.entity;

import java.util.Date;

/**
 * One entry of the log of changes to a setting of attributes (the review table's columns and
 * attributes, the sample attribute mapping template): which setting got which value, when and by
 * whom.
 */
public class AttributesLog {

	private String settingid;
	private String attributeValue;
	/**
	 * The setter stores and the getter returns the same mutable Date object, so a caller changing
	 * it changes this entry too.
	 */
	private Date date;
	private String userid;

	public String getSettingid() {
		return settingid;
	}

	public void setSettingid(String settingid) {
		this.settingid = settingid;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
