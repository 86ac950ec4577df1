/*
 * One drawn stroke: an ordered list of DrawingPointInfo entries plus the screen size it was drawn
 * on, its color, its line width and its start time.
 */
package com.zalleria.alozh.model;

import java.util.ArrayList;

public class DrawingPathInfo {
	
	private ArrayList<DrawingPointInfo> points = new ArrayList<DrawingPointInfo>();
	private int screenWidth;
	private int screenHeight;
	private int color;
	private float lineWidth;
	private long started;

	public DrawingPathInfo(int screenWidth, int screenHeight, int color, float lineWidth, long started) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.color = color;
		this.lineWidth = lineWidth;		
		this.started = started;
	}

	/**
	 * Returns the live list, so callers append points here directly, and clearing it empties this
	 * path.
	 */
	public ArrayList<DrawingPointInfo> getPoints() {
		return points;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getColor() {
		return color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public long getStarted() {
		return started;
	}
}
