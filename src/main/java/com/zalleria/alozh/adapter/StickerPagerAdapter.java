/*
 * Splits a flat list of sticker ids into pages of eight for a ViewPager, and shows each page as a
 * grid with its own StickerGridAdapter. Both instantiateItem overloads inflate the grid layout.
 * Each copies the ids for that page, hands them with the page index and the shared click listener
 * to the grid adapter, adds the page to the container and returns the page view itself.
 * isViewFromObject matches pages by identity against that returned view, and destroyItem removes
 * the same view.
 */
package com.zalleria.alozh.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalleria.alozh.R;
import com.zalleria.alozh.util.CustomLog;

import java.util.ArrayList;

/**
 * This class is Adapter to show pager of sticker
 *
 */
public class StickerPagerAdapter extends PagerAdapter {
	public static final String TAG = "StickerPagerAdapter";
	/**
	 * Page size used both for the page count and for each page's slice of ids.
	 */
	public  static final int	NO_OF_STICKER_PER_PAGE = 8;
	ArrayList<Integer> stickerIds;
	Activity activity;
	StickerGridAdapter.StickerKeyClickListener keyClickListener;
	
	public StickerPagerAdapter(Activity activity, ArrayList<Integer> stickerIds ,
							   StickerGridAdapter.StickerKeyClickListener keyClickListener) {
        this.stickerIds = stickerIds;
        this.activity = activity;
        this.keyClickListener = keyClickListener;
	}
	
	@Override
	public int getCount() {
		// The double cast keeps the division from truncating, so a partial last page still counts:
		// 17 ids give ceil(2.125) = 3 pages, while int division would give 2; an empty list gives
		// 0 pages.
		return (int) Math.ceil(stickerIds.size() / (double)NO_OF_STICKER_PER_PAGE);
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
		return container == object;
	}
	
	//PagerAdapter에서 사용 : 생성
	@Override
	public Object instantiateItem(View container, int position) {
		CustomLog.d(TAG, "StickerPagerAdapter instantiateItem View : " + position);
		LayoutInflater inflater = activity.getLayoutInflater();
		View gridPage = inflater.inflate(R.layout.view_sticker_grid, null);
		// First id index of this page, for example page 2 starts at index 16.
		int initialPosition = position * NO_OF_STICKER_PER_PAGE; 
		ArrayList<Integer> gridStickerIds = new ArrayList<Integer>();
		for(int i = initialPosition; i < initialPosition + NO_OF_STICKER_PER_PAGE ; i++){
			// The bounds check lets the last page hold fewer than eight stickers, such as one
			// sticker at index 16 when there are 17.
			if(i < stickerIds.size())
				gridStickerIds.add(stickerIds.get(i));
		}
		GridView grid = (GridView) gridPage.findViewById(R.id.sticker_grid);
		 // The grid adapter gets the application context rather than the activity.
		 grid.setAdapter(new StickerGridAdapter(activity.getApplicationContext(), gridStickerIds, position, keyClickListener));
		((ViewPager)container).addView(gridPage);
		return gridPage;
	}
		
	//PagerAdapter에서 사용 : 생성
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View gridPage = inflater.inflate(R.layout.view_sticker_grid, null);
		
		int initialPosition = position * NO_OF_STICKER_PER_PAGE;
		CustomLog.d(TAG, "StickerPagerAdapter instantiateItem ViewGroup page: " + position + "  initialPosition:"+initialPosition);
		ArrayList<Integer> gridStickerIds = new ArrayList<Integer>();
		for(int i = initialPosition; i < initialPosition + NO_OF_STICKER_PER_PAGE ; i++){
			if(i < stickerIds.size())
				gridStickerIds.add(stickerIds.get(i));
		}
		GridView grid = (GridView) gridPage.findViewById(R.id.sticker_grid);
		 grid.setAdapter(new StickerGridAdapter(activity.getApplicationContext(), gridStickerIds, position, keyClickListener));
		// The page is inflated without a parent and attached here, so it appears in the pager only
		// after this call.
		container.addView(gridPage);
		return gridPage;
	}
	
	//PagerAdapter 에서 사용: 삭제
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
