package com.zalleria.alozh.model;

/**
 * A star label plus its selection state. Callers flip checked themselves; nothing here enforces
 * the toggle.
 */
public class GiftInfo {
	
	// properties
	private String star;		// 별
	private boolean checked;	// 별을 누를경우 true, 두번째 누를경우에 false
	
	// constructor
	public GiftInfo(String star, boolean checked) {
		this.star = star;
		this.checked = checked;
	}
	
	//getters and setters
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	} 
}
