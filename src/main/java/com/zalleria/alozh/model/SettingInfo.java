/*
 * Describes one settings row: title, subtitle, URL, priority, an event kind from TypeEvent, a view
 * kind from TypeView and a checked state. A new row defaults to VIEW, NOTEXIST and unchecked.
 * Nothing here sorts rows by priority or acts on either kind.
 */
package com.zalleria.alozh.model;

public class SettingInfo {
	
	
	public static enum TypeEvent {
		VIEW, POPUP, INTERNAL_WEB, EXTERNAL_WEB, CLICK, INFOMATION, REMARK 
	}
	
	public static enum TypeView {
		CHECKBOX, RADIO, ARROW, NOTEXIST;
	}
	
	String title;
	String subTitle;
	String url;
	int priority;
	/**
	 * These defaults apply to any row whose kinds are never set.
	 */
	TypeEvent eventType = TypeEvent.VIEW;
	TypeView viewType = TypeView.NOTEXIST;
	boolean checked = false;
	
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public TypeEvent getEventType() {
		return eventType;
	}
	
	public void setEventType(TypeEvent eventType) {
		this.eventType = eventType;
	}
	
	public TypeView getViewType() {
		return viewType;
	}
	
	public void setViewType(TypeView typeView) {
		this.viewType = typeView;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}	
	
}
