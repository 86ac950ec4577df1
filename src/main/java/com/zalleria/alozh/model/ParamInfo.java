/*
 * One selectable option, made of a display label, a value string, an optional type and a checked
 * flag.
 */
package com.zalleria.alozh.model;

public class ParamInfo {
	String display;
	String value;
	String type;
	boolean check;
	
	/**
	 * This constructor leaves type null, so options built with it must not reach the ParamListInfo
	 * methods that call getType() on every entry.
	 */
	public ParamInfo(String display, String value, boolean check) {
		this.display = display;
		this.value = value;
		this.check = check;
	}

	public ParamInfo(String display, String value, String type, boolean check) {
		this.display = display;
		this.value = value;
		this.type = type;
		this.check = check;
	}
	
	public String getDisplay() {
		return display;
	}
	
	public void setDisplay(String display) {
		this.display = display;
	}

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public boolean isCheck() {
		return check;
	}
	
	public void setCheck(boolean check) {
		this.check = check;
	}
}
