/*
 * Page indicator contract: set and read the page count and highlighted page.
 */
package com.zalleria.alozh.emoticon;

public interface IPageControl {
	
	public abstract void setPageSize(int pageSize);

	public abstract int getPageSize();
	
	public abstract void setPageIndex(int idx);
	
	public abstract int getCurrentPageIndex();
}
