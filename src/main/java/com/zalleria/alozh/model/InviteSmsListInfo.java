/*
 * Holds an active flag, star and max numbers and a list of strings; clear resets them to false,
 * zero and empty.
 */
package com.zalleria.alozh.model;

import java.util.ArrayList;

public class InviteSmsListInfo {
	boolean active;
	int star;
	int max;
	ArrayList<String> list = new ArrayList<String>();
	
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public ArrayList<String> getList() {
		return list;
	}
	public void setList(ArrayList<String> list) {
		this.list = list;
	}
	
	public void clear() {
		active = false;
		star = 0;
		max = 0;
		// The list is emptied in place, so a list passed in through setList is emptied for its
		// other holders too.
		list.clear();
	}
}
